package valvonix.sg316;

/**
 * Small drawing helpers for panels.
 */
public final class GoiRong_GraphicsHelper {
    private GoiRong_GraphicsHelper() {
    }

    /**
     * Greys out a w by h box at (x, y) (a slot that cannot be used): a half-transparent fill of
     * the frame colour fill (negative ids are dark), with a border when border is not 0.
     */
    public static void drawOverlay(Graphics g, int fill, int border, int x, int y, int w, int h) {
        g.setImage(fill < 0 ? 0x99000000 : 0x99000000 | (fill & 0xFFFFFF));
        g.drawImage(x, y, w, h);
        if (border != 0) {
            g.setImage(0xFF000000 | border);
            g.drawImagez(x, y, w - 1, h - 1);
        }
    }
}
