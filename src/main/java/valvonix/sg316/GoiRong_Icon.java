package valvonix.sg316;

/**
 * A character's icon (its avatar picture) in a list row: drawn from its top-left corner, scale
 * percent of the 24 px icon size.
 */
public final class GoiRong_Icon {
    public static final int SIZE = 24;

    public static void draw(Graphics g, int iconId, int transform, int x, int y, int scale) {
        Image img = ImageCenter.getImage(iconId);
        if (img == null) {
            return;
        }
        int size = SIZE * scale / 100;
        int z = Math.max(1, DataCenter.gI().zoomLevelGame);
        ImageCenter.drawImageScaled(g, iconId, transform, x, y, size * z, size * z, 0, 0, img.width, img.height, 20);
    }
}
