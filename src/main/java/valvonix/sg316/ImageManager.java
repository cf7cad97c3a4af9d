package valvonix.sg316;

/**
 * A positioned, sized box: the base of screens, widgets, scroll views and panels. The position is
 * posX/posY and the size width/height. They are the only fields for these values: callers that
 * name them x/y, left/top, screenX/screenY or width/height under other names (boxWidth,
 * boxHeight, popupWidth, popupHeight, screenWidth, screenHeight) read and write these.
 */
public class ImageManager {
    // set while a notice banner is shown on the phone login screen
    public static boolean showNotice;
    // set while startThreadDownloadImageDep runs
    public static boolean downloading;

    public short posX;
    public short posY;
    public int width;
    public int height;
    public boolean compact;

    public void setPosition(int x, int y) {
        this.posX = (short) x;
        this.posY = (short) y;
    }

    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    /**
     * Sets the graphics translation to (x, y), whatever it was before. Callers save
     * g.translateX/translateY first and pass them back here to restore.
     */
    public void applyOffset(Graphics g, int x, int y) {
        g.translate(-g.translateX, -g.translateY);
        g.translate(x, y);
    }

    public final void translate(Graphics g, int x, int y) {
        this.applyOffset(g, x, y);
    }

    public final void setTranslate(Graphics g, int x, int y) {
        this.applyOffset(g, x, y);
    }

    /** Per-frame hook run before update (key polling in widgets). */
    public void reset() {
    }

    /** Per-frame hook run after update. */
    public void stop() {
    }

    /**
     * Nine-part frame at (x, y), w by h. fill is the inner colour or image id (negative ids are
     * plain dark fills), corner and edge the border images; the last two are the border thickness
     * in pixels (0 leaves that border out).
     */
    public void drawFrame(Graphics g, int x, int y, int w, int h, int fill, int corner, int edge, int borderX,
            int borderY) {
        if (w <= 0 || h <= 0) {
            return;
        }
        g.setImage(frameColor(fill));
        g.drawImage(x, y, w, h);
        g.setImage(frameColor(edge) | 0xFF000000);
        if (borderY > 0) {
            g.drawImage(x, y, w, borderY);
            g.drawImage(x, y + h - borderY, w, borderY);
        }
        if (borderX > 0) {
            g.drawImage(x, y, borderX, h);
            g.drawImage(x + w - borderX, y, borderX, h);
        }
        if (corner != 0) {
            ImageCenter.drawImage(g, corner, 0, x, y, 20);
            ImageCenter.drawImage(g, corner, 0, x + w, y, 24);
            ImageCenter.drawImage(g, corner, 0, x, y + h, 36);
            ImageCenter.drawImage(g, corner, 0, x + w, y + h, 40);
        }
    }

    /**
     * Window frame with a title strip at (x, y): the body, a 28 px header holding the title, and a
     * border. hasHeader also marks the 32 px button strip at the bottom. The drawing origin is left
     * at the window's corner, so the window's contents are drawn next in its own coordinates.
     */
    public void paintFrame(Graphics g, int x, int y, int w, int h, String title, byte style, boolean hasHeader) {
        applyOffset(g, x, y);
        if (w <= 0 || h <= 0) {
            return;
        }
        g.setImage(style == 2 ? 0xF0202838 : 0xF0281C10);
        g.drawImage(0, 0, w, h);
        g.setImage(style == 2 ? 0xFF34506E : 0xFF6E4A20);
        g.drawImage(0, 0, w, 28);
        if (hasHeader) {
            g.setImage(0x60000000);
            g.drawImage(4, h - 32, w - 8, 28);
        }
        g.setImage(0xFFC8A050);
        g.drawImagez(0, 0, w - 1, h - 1);
        if (title != null && title.length() > 0) {
            mFont.drawString(mFont.defaultFont, g, title, w / 2, 8, 2, -2560);
        }
    }

    private static int frameColor(int id) {
        // Art ids have no picture here; each id gets a fixed muted colour.
        if (id < 0) {
            return 0xE0181410;
        }
        int v = (id * 37) & 0x3F;
        return 0xE0000000 | ((0x30 + v) << 16) | ((0x28 + v) << 8) | (0x20 + v / 2);
    }

    /**
     * Reloads the client image pack. The desktop build ships its images with the client, so
     * nothing is fetched; the reload runs on the render thread and the flag is set meanwhile.
     */
    public static void startThreadDownloadImageDep() {
        if (downloading) {
            return;
        }
        downloading = true;
        com.badlogic.gdx.Gdx.app.postRunnable(new Runnable() {
            public void run() {
                try {
                    ImageCenter.reloadClient();
                } catch (Exception e) {
                    Utils.printlnException(e);
                } finally {
                    downloading = false;
                }
            }
        });
    }

    /** drawFrame under the name the party panel calls it by (the box behind each row). */
    public final void drawSlotBackground(Graphics g, int x, int y, int w, int h, int fill, int corner, int edge,
            int borderX, int borderY) {
        drawFrame(g, x, y, w, h, fill, corner, edge, borderX, borderY);
    }
}
