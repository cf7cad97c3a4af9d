package valvonix.sg316;

import com.tgame.model.Caption;

/**
 * The paged panel the bottom bar opens for id 509, on the page it is given.
 */
public final class GoiRong_PagedScreen extends GoiRong_TitledWindow {
    public int page;

    public GoiRong_PagedScreen(MainScreen screen, int page) {
        super(screen, Caption.pagedScreenTitle, 240, 200);
        this.page = page;
    }
}
