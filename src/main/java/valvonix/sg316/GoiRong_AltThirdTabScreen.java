package valvonix.sg316;

import com.tgame.model.Caption;

/**
 * The panel of the third button of the second nav row of wide windows (id 5653, icon 689) and
 * of the bottom bar's button 1032 (same icon).
 */
public final class GoiRong_AltThirdTabScreen extends GoiRong_TitledWindow {
    public GoiRong_AltThirdTabScreen(MainScreen screen) {
        super(screen, Caption.navButtonLabels[7], 240, 200);
    }
}
