/*
 * Shows lines of menu data in a box that is at least 60 px wide and clamped onto the display.
 * Paint and createEvents lay out the rows with the same top() and ROW values, so each touch region
 * covers the row it selects. A tap on a row stores that row's index in data.style, removes the
 * menu from its parent, plays a click and passes the id that the data gives for that row to the
 * parent screen.
 */
package valvonix.sg316;

import java.util.Vector;

/**
 * A list of command lines shown over a screen. Tapping line i removes the menu and sends the
 * line's id to the screen with the menu data, whose type tells the list apart.
 */
public class GoiRong_PopupMenu extends GoiRong_Widget {
    public static final int ROW = 20;
    public GoiRong_MenuData data;

    /** For popups that lay out their own content (item popups): no lines of menu data. */
    protected GoiRong_PopupMenu() {
        this.data = new GoiRong_MenuData(0);
    }

    public GoiRong_PopupMenu(mScreen2 screen, int x, int y, GoiRong_MenuData data) {
        this.parent = screen;
        this.data = data;
        // Width is the widest line plus 20 px of padding, but never less than 60.
        int w = 60;
        for (int i = 0; i < data.lines.length; i++) {
            int lw = mFont.getWidth(mFont.defaultFont, data.lines[i]) + 20;
            if (lw > w) {
                w = lw;
            }
        }
        // For example, three lines under a title give 3*20 + 20 + 4 = 84 px.
        int h = data.lines.length * ROW + (this.hasTitle() ? ROW : 0) + 4;
        this.setSize(w, h);
        // kept on the screen
        if (x + screen.posX + w > DataCenter.gI().width) {
            x = DataCenter.gI().width - w - screen.posX;
        }
        if (y + screen.posY + h > DataCenter.gI().height) {
            y = DataCenter.gI().height - h - screen.posY;
        }
        if (x + screen.posX < 0) {
            x = -screen.posX;
        }
        if (y + screen.posY < 0) {
            y = -screen.posY;
        }
        this.setPosition(x, y);
    }

    private boolean hasTitle() {
        return this.data.title != null && this.data.title.length() > 0;
    }

    private int top() {
        return this.hasTitle() ? ROW + 2 : 2;
    }

    @Override
    public void paint(Graphics g) {
        this.drawFrame(g, 0, 0, this.width, this.height, -1, 0, 4, 1, 1);
        if (this.hasTitle()) {
            mFont.drawString(mFont.defaultFont, g, this.data.title, this.width / 2, 6, 2, -2560);
        }
        // The row under a held touch is the region's hitIndex, or -1 when there is none.
        int pressed = this.eventList != null && this.eventList.hitIndex >= 0 ? this.eventList.hitIndex : -1;
        for (int i = 0; i < this.data.lines.length; i++) {
            int y = this.top() + i * ROW;
            if (i == pressed) {
                g.setImage(0x80FFFFFF);
                g.drawImage(2, y, this.width - 4, ROW);
            }
            mFont.drawString(mFont.defaultFont, g, this.data.lines[i], this.width / 2, y + 5, 2, -1);
        }
    }

    @Override
    public void update() {
    }

    @Override
    public Vector createEvents() {
        Vector events = new Vector();
        for (int i = 0; i < this.data.lines.length; i++) {
            int y = this.top() + i * ROW;
            events.addElement(new GoiRong_TouchRegion(i, 0, y, this.width, y + ROW, null, this));
        }
        return events;
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion area, int x, int y) {
        // Region types are row indexes, so any other value is ignored.
        if (area == null || area.type < 0 || area.type >= this.data.lines.length) {
            return;
        }
        this.data.style = area.type;
        this.close();
        mSound.gI().playClick();
        this.parent.handleEvent(this.data.idAt(area.type), this.data, this);
    }

    public void close() {
        this.parent.removeWidget(this);
    }
}
