package valvonix.sg316;

/**
 * A plain window of the game screen: a titled frame with a close button and lines of text.
 * The in-game panels that have no contents of their own yet are these.
 */
public abstract class GoiRong_TitledWindow extends UIScreen {
    public String title;
    public String[] lines = new String[0];

    public GoiRong_TitledWindow(MainScreen screen, String title, int w, int h) {
        this.screen = screen;
        this.title = title;
        show(w, h);
    }

    public void setText(String text) {
        lines = mFont.splitText(mFont.normalFont, text, width - 16);
    }

    public void paint(Graphics g) {
        int tx = g.translateX;
        int ty = g.translateY;
        paintFrame(g, posX, posY, width, height, title, (byte) 2, hasHeader);
        applyOffset(g, posX + 4, posY + getPanelOffset());
        for (int i = 0; i < lines.length; i++) {
            mFont.drawString(mFont.normalFont, g, lines[i], 4, 4 + i * 14, 0, -1, 0);
        }
        applyOffset(g, tx, ty);
    }

    public void update() {
    }

    public void handleCommandFrom(int id, Object data, mScreen from) {
    }

    public void handleResult(int id, Object result) {
    }
}
