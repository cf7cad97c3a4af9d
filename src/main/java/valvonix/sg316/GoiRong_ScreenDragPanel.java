/*
 * A drag area that moves its attached UIScreen by the drag distance, clamped so that part of the
 * screen stays on the display.
 */
package valvonix.sg316;

public final class GoiRong_ScreenDragPanel extends GoiRong_ScrollView
{
    public UIScreen screen;

    public GoiRong_ScreenDragPanel(final byte index, final int x, final int y, final int width, final int height, final int priority, final int index2) {
        super((byte)0, 0, 0, width, height, 1, 1);
    }
    
    // Drags the attached screen while keeping at least 50 px of it on the display.
    @Override
    public final void onDrag(final int dx, final int dy) {
        // dx and dy are added to the screen's current position. With a width of 200, the left
        // limit is 50 - 200 = -150.
        int x = dx + this.screen.posX;
        int y = dy + this.screen.posY;
        if (x < 50 - this.screen.width) {
            x = 50 - this.screen.width;
        }
        if (x > DataCenter.gI().width - 50) {
            x = DataCenter.gI().width - 50;
        }
        if (y < 50 - this.screen.height) {
            y = 50 - this.screen.height;
        }
        if (y > DataCenter.gI().height - 50) {
            y = DataCenter.gI().height - 50;
        }
        this.screen.setPosition(x, y);
        // After setPosition, a screen without allowAboveTop is held at a posY of -10 or more.
        if (!this.screen.allowAboveTop && this.screen.posY < -10) {
            this.screen.posY = -10;
        }
    }
}
