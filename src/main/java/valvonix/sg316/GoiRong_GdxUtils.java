package valvonix.sg316;

import com.badlogic.gdx.graphics.Pixmap;

import java.text.Normalizer;

/**
 * Pixmap helpers for Image, a stretched-image draw, and the tables that merge a base letter and a
 * following combining accent (as some phone keyboards send them) into one character.
 */
public final class GoiRong_GdxUtils {
    private static final String FIRST = "aeiouyAEIOUYăâêôơưĂÂÊÔƠƯ";
    private static final String SECOND = "\u0300\u0301\u0303\u0309\u0323";
    private static char[][] combined;
    private static boolean inputDialogOpen;

    /** Copies a w x h block of src at (sx, sy) to dst at (dx, dy) with the given blending. */
    public static void copyPixmapRegion(Pixmap dst, Pixmap src, int dx, int dy, int sx, int sy, int w, int h,
            Pixmap.Blending blending) {
        Pixmap.Blending old = dst.getBlending();
        dst.setBlending(blending);
        dst.drawPixmap(src, sx, sy, w, h, dx, dy, w, h);
        dst.setBlending(old);
    }

    /** Writes one RGBA8888 pixel without blending. */
    public static void setPixel(Image image, int x, int y, int rgba) {
        Pixmap.Blending old = image.pixmap.getBlending();
        image.pixmap.setBlending(Pixmap.Blending.None);
        image.pixmap.drawPixel(x, y, rgba);
        image.pixmap.setBlending(old);
    }

    /** Image id stretched over the logical box (x, y, w, h). */
    public static void drawImageRect(Graphics g, int id, int transform, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        Image img = ImageCenter.getImage(id);
        if (img == null) {
            return;
        }
        int z = Math.max(1, DataCenter.gI().zoomLevelGame);
        g.drawImagez(img, 0, 0, img.width, img.height, transform, x, y, w * z, h * z, 20);
    }

    public static void setInputDialogOpen(boolean open) {
        inputDialogOpen = open;
    }


    public static char[] getFirstChars() {
        return FIRST.toCharArray();
    }

    public static char[] getSecondChars() {
        return SECOND.toCharArray();
    }

    /** combined[i][j] is first char i with accent j, composed. */
    public static char[][] getCombinedChars() {
        if (combined == null) {
            char[][] t = new char[FIRST.length()][SECOND.length()];
            for (int i = 0; i < FIRST.length(); i++) {
                for (int j = 0; j < SECOND.length(); j++) {
                    String s = Normalizer.normalize("" + FIRST.charAt(i) + SECOND.charAt(j), Normalizer.Form.NFC);
                    t[i][j] = s.length() == 1 ? s.charAt(0) : FIRST.charAt(i);
                }
            }
            combined = t;
        }
        return combined;
    }

    /**
     * Opens the platform's text entry for a text box. A desktop has none: the box keeps the focus
     * and takes the typed keys itself.
     */
    public static void openInputDialog(TextBox box, String text, String hint, int maxLength, int mode,
            boolean multiline) {
        box.isFocus = true;
    }
}
