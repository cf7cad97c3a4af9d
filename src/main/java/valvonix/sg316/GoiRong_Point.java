/*
 * An invisible marker entity. It holds only a position, reports tier 2, has no name and no
 * hit-point text, and paints nothing. It is visible by default unless the three-argument
 * constructor says otherwise.
 */
package valvonix.sg316;

public final class GoiRong_Point extends Entity
{
    public boolean visible = true;

    public GoiRong_Point(int x, int y) {
        setPosition(x, y);
    }

    public GoiRong_Point(int x, int y, boolean visible) {
        setPosition(x, y);
        this.visible = visible;
    }

    @Override
    public final String hpStr() {
        return null;
    }
    @Override
    public final int getTier() {
        return 2;
    }
    @Override
    public final String name() {
        return null;
    }

    @Override
    public final int getLeft()  { return posX - width / 2; }
    @Override
    public final int getRight() { return posX + width / 2; }
    @Override
    public final int getTop()   { return posY - height / 2; }
    @Override
    public final int getBottom(){ return posY + height / 2; }

    // This entity draws nothing.
    @Override
    public final void paint(Graphics g) {
    }

    @Override
    public final void paint2(Graphics g) {
    }
}
