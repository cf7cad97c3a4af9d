package valvonix.sg316;

/**
 * Scroll panel that forwards every touch to a second panel so that both move together. Dragging
 * clears touchItem, so a drag never leaves an item selected here.
 */
public final class GoiRong_LinkedPanel extends GoiRong_ScrollPanel
{
    private GoiRong_ScrollPanel paging;
    
    public GoiRong_LinkedPanel(final byte type, final int x, final int y, final int width, final int height, final int visibleItems, final int itemCount, final GoiRong_ScrollPanel paging) {
        super((byte)1, x, y, width, height, visibleItems, 1);
        this.paging = paging;
    }
    
    @Override
    public final void update() {
        super.update();
    }
    
    @Override
    public final void onTouchDown(final int x, final int y) {
        super.onTouchDown(x, y);
        this.paging.onTouchDown(x, y);
    }
    
    @Override
    public final void onTouchDrag(final int x, final int y) {
        super.onTouchDrag(x, y);
        this.paging.onTouchDrag(x, y);
        this.touchItem = -1;
    }
    
    @Override
    public final void onTouchUp(final int x, final int y) {
        super.onTouchDown(x, y);
        this.paging.onTouchDown(x, y);
        this.touchItem = -1;
    }
}
