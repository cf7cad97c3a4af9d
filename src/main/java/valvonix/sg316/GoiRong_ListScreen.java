/*
 * Shows a titled window of text rows in a scroll view and, when it is selectable, turns a tap on a
 * row into a call to the main screen. The scroll view holds one 20-pixel row per label. Painting
 * draws only the visible rows and highlights the pressed one. A tap on the list is read through
 * the view's pressedIndex.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * A window listing rows of text in a scroll view. When selectable, tapping a row closes the
 * window and sends the row's id (with its text) to the main screen.
 */
public class GoiRong_ListScreen extends UIScreen {
    public GoiRong_ListData data;
    public boolean selectable;
    public GoiRong_ScrollView list;

    public GoiRong_ListScreen(GoiRong_ListData data, MainScreen screen, byte direction, boolean selectable) {
        this.screen = screen;
        this.data = data;
        this.selectable = selectable;
        // A direction of 0 keeps the inherited value; the plain-list constructor passes 4.
        if (direction != 0) {
            this.direction = direction;
        }
        this.show(220, 200);
        // The bounds are read from width, height and the panel offset after show(220, 200) has
        // run.
        this.list = new GoiRong_ScrollView((byte) 1, 8, this.getPanelOffset() + 4, this.width - 16,
                this.height - this.getPanelOffset() - 40, 20, data.labels.length);
        this.addButton(Caption.close, -7);
    }

    /** A plain list on the alerts' layer, so it opens above the window that asks for it. */
    public GoiRong_ListScreen(MainScreen screen, String[] labels, int[] ids) {
        this(new GoiRong_ListData("", labels, ids), screen, (byte) 4, false);
    }

    @Override
    public void paint(Graphics g) {
        this.paintFrame(g, this.posX, this.posY, this.width, this.height, this.data.title, (byte) 2, this.hasHeader);
        this.paintObject(g, this.list);
        for (int i = 0; i < this.data.labels.length; i++) {
            if (!this.list.isIndexVisible(i)) {
                continue;
            }
            // The pressed row gets a translucent white bar at y = i * itemSize, so row 3 with
            // 20-pixel rows starts at 60.
            if (i == this.list.pressedIndex) {
                g.setImage(0x60FFFFFF);
                g.drawImage(0, i * this.list.itemSize, this.list.width, this.list.itemSize);
            }
            // Text sits 4 pixels in and 5 pixels below its row's top.
            mFont.drawString(mFont.defaultFont, g, this.data.labels[i], 4, i * this.list.itemSize + 5, 0, -1);
        }
        this.resetClip(g);
        this.list.paintScrollbarWith(g, this);
    }

    @Override
    public void update() {
        this.list.animateScroll();
    }

    @Override
    public Vector createEvents() {
        Vector events = super.createEvents();
        // Region type 1, owned by the list, is the case handleEvent matches.
        events.addElement(this.list.createRegion(1, this));
        return events;
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion area, int x, int y) {
        if (area.type == 1 && area.owner == this.list) {
            int row = this.list.pressedIndex;
            // Both arrays are bounds-checked because ids may be null or shorter than labels; a
            // pressedIndex of -1 is ignored.
            if (this.selectable && row >= 0 && row < this.data.labels.length && this.data.ids != null
                    && row < this.data.ids.length) {
                // The window closes before the main screen hears the row's id and text.
                this.close();
                this.screen.handleEvent(this.data.ids[row], this.data.labels[row], this);
            }
            // List taps never reach the base handler, even when the window is not selectable.
            return;
        }
        super.handleEvent(area, x, y);
    }

    @Override
    public void handleCommandFrom(int id, Object data, mScreen from) {
    }

    @Override
    public void handleResult(int id, Object result) {
    }
}
