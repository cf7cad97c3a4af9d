/*
 * A 230x150 message dialog that shows the text wrapped to 200 pixels and one OK button. Event 100
 * closes it, and update and the other handlers do nothing.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

public final class GoiRong_MessageDialog extends UIScreen {
    private String[] lines;

    public GoiRong_MessageDialog(String content, MainScreen owner) {
        this.direction = 2;
        this.screen = owner;
        this.show(230, 150);
        this.lines = mFont.splitLines(mFont.defaultFont, content, 200);
        this.addButton(Caption.okLabel, -7);
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion event, int x, int y) {
        super.handleEvent(event, x, y);
        switch (event.type) {
            case 100:
                this.close();
                break;
            default:
                break;
        }
    }

    @Override
    public final void paint(Graphics g) {
        this.paintFrame(g, posX, posY, width, height, Caption.messageTitle, (byte) 2, hasHeader);
        for (int i = 0; i < this.lines.length; ++i) {
            // Lines are 12 pixels apart, and the block is centred around getContentHeight() / 2 +
            // 20 by subtracting lines.length * 6. With three lines, the offsets are 2, 14 and 26
            // below the midpoint.
            mFont.drawStringBorder(mFont.defaultFont, g, lines[i], 14, getContentHeight() / 2 + 20 + i * 12 - this.lines.length * 6, 0, -1, -16777216);
        }
    }

    @Override
    public final void handleResult(int id, Object data) {
    }

    @Override
    public final void update() {
    }

    @Override
    public final void handleCommandFrom(int id, Object data, mScreen caller) {
    }
}
