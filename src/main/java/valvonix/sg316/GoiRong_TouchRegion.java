/*
 * Describes a touch rectangle by its edges, with a kind code, the screen it belongs to, an
 * optional tag and an optional owning scroll view. offsetX and offsetY hold the rectangle's
 * top-left relative to that owner's position and stay 0 when the owner is null.
 */
package valvonix.sg316;

public final class GoiRong_TouchRegion {
    public int type;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public GoiRong_ScrollView owner;
    public Object tag;
    public mScreen screen;
    public long time;
    public int offsetX;
    public int offsetY;

    public GoiRong_TouchRegion(int kind, int minX, int minY, int maxX, int maxY, GoiRong_ScrollView bar, mScreen screen) {
        this.type = kind;
        this.left = minX;
        this.top = minY;
        this.right = maxX;
        this.bottom = maxY;
        this.owner = bar;
        this.screen = screen;
        if (bar != null) {
            offsetX = minX - bar.posX;
            offsetY = minY - bar.posY;
        }
    }

    public GoiRong_TouchRegion(int kind, int minX, int minY, int maxX, int maxY, GoiRong_ScrollView bar, mScreen screen, Object payload) {
        this.type = kind;
        this.left = minX;
        this.top = minY;
        this.right = maxX;
        this.bottom = maxY;
        this.owner = bar;
        this.screen = screen;
        this.tag = payload;
        if (bar != null) {
            offsetX = minX - bar.posX;
            offsetY = minY - bar.posY;
        }
    }

    /**
     * Integer halving rounds down: left 10 and right 31 give 10 + 21/2 = 20.
     */
    public final int centerX() {
        return this.left + (this.right - this.left) / 2;
    }

    public final int centerY() {
        return this.top + (this.bottom - this.top) / 2;
    }

    public final int width() {
        return this.right - this.left;
    }

    public final int height() {
        return this.bottom - this.top;
    }
}
