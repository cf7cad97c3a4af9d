package valvonix.sg316;

import com.badlogic.gdx.files.FileHandle;

import java.util.Hashtable;

/**
 * Images by id. A picture is looked up in the local record store ("img" + id, filled by the
 * client packs) and then in the resources (img/&lt;id&gt;.png); an id with no picture answers the
 * shared blank image imgClean, so every draw below works on whatever image it gets.
 */
public final class ImageCenter {
    /** Shared blank image; never cleaned (see Image.clean). */
    public static Image imgClean;

    private static Hashtable images = new Hashtable();

    /** Makes the blank image and forgets loaded pictures so they are read again on use. */
    public static void initImages() {
        synchronized (images) {
            if (imgClean == null) {
                imgClean = Image.createBlank(1, 1);
            }
            images.clear();
        }
    }

    /** Sprites are the same pictures; this loads the ones the loading screens draw at once. */
    public static void initSprites() {
        getImage(459);
        getImage(857);
        getImage(419);
    }

    /** A client pack was unpacked: its pictures replace the ones in use. */
    public static void reloadClient() {
        initImages();
    }

    /** A character pack was unpacked. */
    public static void reloadChar() {
        initImages();
    }

    public static Image getImage(int id) {
        synchronized (images) {
            Integer key = new Integer(id);
            Image img = (Image) images.get(key);
            if (img == null || (img != imgClean && img.pixmap == null && img.texture == null)) {
                img = load(id);
                images.put(key, img);
            }
            return img;
        }
    }

    private static Image load(int id) {
        try {
            byte[] data = Binary.read("img" + id);
            if (data == null) {
                FileHandle f = Utils.internal("img/" + id + ".png");
                if (f != null && f.exists()) {
                    data = f.readBytes();
                }
            }
            if (data != null) {
                Image img = Image.fromBytes(data, 0, data.length);
                if (img != null) {
                    return img;
                }
            }
        } catch (Exception e) {
            Utils.printlnException(e);
        }
        if (imgClean == null) {
            imgClean = Image.createBlank(1, 1);
        }
        return imgClean;
    }

    /** Draws image id with a transform (see Graphics.drawImagez) at logical (x, y) by the anchor. */
    public static void drawImage(Graphics g, int id, int transform, int x, int y, int anchor) {
        Image img = getImage(id);
        if (img == null) {
            return;
        }
        if (g.rotateImages) {
            g.drawImageRotated(img, 0, 0, img.width, img.height, transform, x, y, img.width, img.height, anchor);
        } else {
            g.drawImagez(img, 0, 0, img.width, img.height, transform, x, y, anchor);
        }
    }

    /** Same as drawImage; in sprite mode the third value picks a frame of a vertical strip. */
    public static void drawImageFrame(Graphics g, int id, int frame, int x, int y, int anchor) {
        if (!g.spriteMode) {
            drawImage(g, id, frame, x, y, anchor);
            return;
        }
        Image img = getImage(id);
        if (img == null) {
            return;
        }
        int size = Math.min(img.width, img.height);
        int frames = Math.max(1, img.height / Math.max(1, size));
        int f = ((frame % frames) + frames) % frames;
        g.drawImagez(img, 0, f * size, img.width, size, 0, x, y, anchor);
    }

    public static void paintIcon(Graphics g, int id, int transform, int x, int y, int anchor) {
        drawImage(g, id, transform, x, y, anchor);
    }

    public static void drawIcon(Graphics g, int id, int transform, int x, int y, int anchor) {
        drawImage(g, id, transform, x, y, anchor);
    }

    /** Draws image id turned by angle degrees around the anchor point; answers its logical size. */
    public static short[] drawRotated(Graphics g, int id, int angle, int x, int y, int anchor) {
        Image img = getImage(id);
        if (img == null) {
            return null;
        }
        g.drawImageRotated(img, 0, 0, img.width, img.height, angle, x, y, img.width, img.height, anchor);
        int z = Math.max(1, DataCenter.gI().zoomLevelGame);
        return new short[] { (short) (img.width / z), (short) (img.height / z) };
    }

    public static void drawArc(Graphics g, int id, int angle, int x, int y, int anchor) {
        drawRotated(g, id, angle, x, y, anchor);
    }

    public static void drawSprite(Graphics g, int id, int angle, int x, int y, int anchor) {
        drawRotated(g, id, angle, x, y, anchor);
    }

    /**
     * Draws the region (sx, sy, sw, sh) of image id into a box of dw x dh screen pixels (callers
     * pass them already multiplied by zoomLevelGame).
     */
    public static void drawImageScaled(Graphics g, int id, int transform, int x, int y, int dw, int dh, int sx, int sy,
            int sw, int sh, int anchor) {
        Image img = getImage(id);
        if (img == null) {
            return;
        }
        if (img == imgClean) {
            sx = sy = 0;
            sw = sh = 1;
        }
        g.drawImagez(img, sx, sy, sw, sh, transform, x, y, dw, dh, anchor);
    }

    /** A map object's picture stretched to the template's logical w x h. */
    public static void drawObjectImage(Graphics g, int id, int transform, int x, int y, int w, int h, int anchor) {
        Image img = getImage(id);
        if (img == null) {
            return;
        }
        int z = Math.max(1, DataCenter.gI().zoomLevelGame);
        g.drawImagez(img, 0, 0, img.width, img.height, transform, x, y, w * z, h * z, anchor);
    }

    /** Background of a bar or panel: a dark translucent box with a light edge. */
    public static void drawBackground(Graphics g, int x, int y, int style, int flags, int w, int h) {
        g.setImage(0xC0101820);
        g.drawImage(x, y, w, h);
        g.setImage(0xFF5A6A80);
        g.drawImagez(x, y, w - 1, h - 1);
    }

    /** Frame around the focused text box. */
    public static void drawFocusFrame(Graphics g, int x, int y, int w, int h) {
        g.setImage(0xFFFFD24A);
        g.drawImagez(x, y, w - 1, h - 1);
    }

    /** Highlight behind the pressed or selected row. */
    public static void drawSelection(Graphics g, int x, int y, int w, int h) {
        g.setImage(0x60FFFFFF);
        g.drawImage(x, y, w, h);
        g.setImage(0xA0FFE08A);
        g.drawImagez(x, y, w - 1, h - 1);
    }

    /** drawSelection under the name the friend lists call it by. */
    public static void fillSelection(Graphics g, int x, int y, int w, int h) {
        drawSelection(g, x, y, w, h);
    }

    /** fillSelection under the name the party panel calls it by (the pressed row). */
    public static void drawHighlight(Graphics g, int x, int y, int w, int h) {
        fillSelection(g, x, y, w, h);
    }
}
