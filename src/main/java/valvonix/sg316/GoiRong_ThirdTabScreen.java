package valvonix.sg316;

import com.tgame.model.Caption;

/**
 * The panel of the third nav button of wide windows (id 5659, icon 676) and of the bottom
 * bar's button 510 (same icon).
 */
public final class GoiRong_ThirdTabScreen extends GoiRong_TitledWindow {
    public GoiRong_ThirdTabScreen(MainScreen screen) {
        super(screen, Caption.navButtonLabels[2], 240, 200);
    }
}
