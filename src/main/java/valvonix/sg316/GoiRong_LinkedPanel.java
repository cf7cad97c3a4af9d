/*
 * A scroll view that forwards each press and drag to a second scroll view, paging, so the two move
 * together.
 */
package valvonix.sg316;

public final class GoiRong_LinkedPanel extends GoiRong_ScrollView
{
    private GoiRong_ScrollView paging;
    
    public GoiRong_LinkedPanel(final byte type, final int x, final int y, final int width, final int height, final int visibleItems, final int itemCount, final GoiRong_ScrollView paging) {
        super((byte)1, x, y, width, height, visibleItems, 1);
        this.paging = paging;
    }
    
    @Override
    public final void animateScroll() {
        super.animateScroll();
    }
    
    @Override
    public final void onPress(final int x, final int y) {
        super.onPress(x, y);
        this.paging.onPress(x, y);
    }
    
    /**
     * A drag clears any pressed item, so dragging never counts as a tap.
     */
    @Override
    public final void onDrag(final int x, final int y) {
        super.onDrag(x, y);
        this.paging.onDrag(x, y);
        this.pressedIndex = -1;
    }
    
    /**
     * Release repeats press handling on both views and clears pressedIndex, leaving no pressed
     * item afterwards.
     */
    @Override
    public final void onRelease(final int x, final int y) {
        super.onPress(x, y);
        this.paging.onPress(x, y);
        this.pressedIndex = -1;
    }
}
