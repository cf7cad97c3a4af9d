package valvonix.sg316;

import com.tgame.model.Caption;

/**
 * The sub-menu the bottom bar opens for id 512.
 */
public final class GoiRong_SubMenuScreen extends GoiRong_TitledWindow {
    public GoiRong_SubMenuScreen(MainScreen screen) {
        super(screen, Caption.subMenuTitle, 200, 160);
    }
}
