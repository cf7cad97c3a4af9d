package valvonix.sg316;

/**
 * Plain panel boxes drawn without art: a translucent body in the style's colour and a lighter
 * edge, one logical pixel wide.
 */
public final class GoiRong_PanelPainter {

    /** Box of the given style at (x, y), w x h; a transform other than 0 draws the body only. */
    public static void drawBox(Graphics g, int style, int transform, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int v = (style * 29) & 0x1F;
        g.setImage(0xC8000000 | ((0x10 + v) << 16) | ((0x14 + v) << 8) | (0x20 + v));
        g.drawImage(x, y, w, h);
        if (transform == 0) {
            g.setImage(0xFF000000 | ((0x60 + v) << 16) | ((0x70 + v) << 8) | (0x88 + v));
            g.drawImagez(x, y, w - 1, h - 1);
        }
    }
}
