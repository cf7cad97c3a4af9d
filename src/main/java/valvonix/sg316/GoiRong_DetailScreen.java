package valvonix.sg316;

/**
 * The window of an event the shop advertises: while one is set (GoiRong_ShopScreen.detailScreen),
 * the shop's hint line links to it and a tap there opens it at its size.
 */
public abstract class GoiRong_DetailScreen extends UIScreen {

    /** Lays the window out again at w by h before it is shown. */
    public final void resize(int w, int h) {
        this.show(w, h);
    }
}
