package valvonix.sg316;

import com.tgame.model.Caption;

/**
 * The extra menu the bottom bar opens for id 515.
 */
public final class GoiRong_ExtraMenuScreen extends GoiRong_TitledWindow {
    public GoiRong_ExtraMenuScreen(MainScreen screen) {
        super(screen, Caption.extraMenuTitle, 200, 160);
    }
}
