package valvonix.sg316;

/**
 * Sprites drawn at a scale or stretched to a size: the HUD's frames, bars and icons. Positions
 * are logical; (x, y) is the top-left corner unless an anchor says otherwise.
 */
public final class GoiRong_Sprites {

    /** Sprite id at (x, y), at percent of its own size (100 = as drawn everywhere else). */
    public static void drawScaled(Graphics g, int id, int transform, int x, int y, int percent) {
        drawScaled(g, id, transform, x, y, percent, 0, 20);
    }

    /**
     * The same placed by a J2ME anchor (3 centres it); mode is the draw mode of Graphics, whose
     * only mode draws normally.
     */
    public static void drawScaled(Graphics g, int id, int transform, int x, int y, int percent, int mode, int anchor) {
        Image img = ImageCenter.getImage(id);
        if (img == null || img == ImageCenter.imgClean || percent <= 0) {
            return;
        }
        g.drawImagez(img, 0, 0, img.width, img.height, transform, x, y, img.width * percent / 100,
                img.height * percent / 100, anchor);
    }

    /**
     * Sprite id stretched to w x h logical pixels at (x, y). A sprite with no picture is drawn as
     * a plain bar of its own colour, so bars keep showing their values.
     */
    public static void drawSized(Graphics g, int id, int transform, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        Image img = ImageCenter.getImage(id);
        if (img == null) {
            return;
        }
        if (img == ImageCenter.imgClean) {
            g.setImage(placeholderColor(id));
            g.drawImage(x, y, w, h);
            return;
        }
        int z = Math.max(1, DataCenter.gI().zoomLevelGame);
        g.drawImagez(img, 0, 0, img.width, img.height, transform, x, y, w * z, h * z, 20);
    }

    /** A bright colour that stays the same for one id. */
    private static int placeholderColor(int id) {
        int v = (id * 47) & 0x7F;
        return 0xFF000000 | ((0x60 + v) << 16) | ((0xA0 - v / 2) << 8) | (0x40 + v / 3);
    }
}
