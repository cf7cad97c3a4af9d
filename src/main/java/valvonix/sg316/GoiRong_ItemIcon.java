package valvonix.sg316;

/**
 * Item icons. drawIcon draws an item's icon; active is the icon currently held up over the
 * screen (an item being shown or moved), which close takes down.
 */
public final class GoiRong_ItemIcon {
    public static GoiRong_ItemIcon active;

    public int iconId;

    public GoiRong_ItemIcon(int iconId) {
        this.iconId = iconId;
    }

    public void close() {
        if (active == this) {
            active = null;
        }
    }

    /** Icon iconId at (x, y) by the anchor, with alpha on a 0-100 scale. */
    public static void drawIcon(Graphics g, int iconId, int transform, int x, int y, int alpha, byte anchor) {
        g.setAlpha(alpha);
        ImageCenter.drawImage(g, iconId, transform, x, y, anchor);
        g.colorA = 1f;
    }
}
