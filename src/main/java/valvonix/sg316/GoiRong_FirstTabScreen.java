package valvonix.sg316;

import com.tgame.model.Caption;

/**
 * The panel of the first nav button of wide windows (id 5657, icon 674) and of the bottom
 * bar's first button (1035, same icon).
 */
public final class GoiRong_FirstTabScreen extends GoiRong_TitledWindow {
    public GoiRong_FirstTabScreen(MainScreen screen) {
        super(screen, Caption.navButtonLabels[0], 240, 200);
    }
}
