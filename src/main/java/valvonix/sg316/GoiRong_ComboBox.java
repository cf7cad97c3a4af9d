package valvonix.sg316;

import java.util.Vector;

/**
 * Drop-down list: shows the selected line of its menu data; a tap opens the list (expanded) under
 * it, up to rows lines, and choosing a line selects it and sends the menu data's type with the
 * index to the handler (the id its handleCommandFrom waits for). The open list closes when the screen is pressed elsewhere (mScreen2.closeTransition).
 */
public class GoiRong_ComboBox extends GoiRong_Widget {
    {
        this.visible = this.enabled = true;
    }

    public static final int ROW = 18;
    public GoiRong_MenuData data;
    public int actionId;
    public int rows;
    public boolean expanded;
    public boolean framed;
    private GoiRong_ScrollView list;

    public GoiRong_ComboBox(int x, int y, int w, int rows, GoiRong_MenuData data, mScreen2 handler, int actionId,
            boolean framed) {
        this.parent = handler;
        this.data = data;
        this.rows = rows < 1 ? 1 : rows;
        this.actionId = actionId;
        this.framed = framed;
        this.setPosition(x, y);
        this.setSize(w, 22);
    }

    public final int getSelectedIndex() {
        return this.data.style;
    }

    public final void setSelectedIndex(int index) {
        if (index >= 0 && index < this.data.lines.length) {
            this.data.style = index;
        }
    }

    public final void open() {
        int shown = Math.min(this.rows, this.data.lines.length);
        this.list = new GoiRong_ScrollView((byte) 1, 0, this.height, this.width, shown * ROW, ROW,
                this.data.lines.length);
        this.expanded = true;
    }

    public final void close() {
        this.expanded = false;
        this.list = null;
    }

    @Override
    public void paint(Graphics g) {
        if (!this.isShown()) {
            return;
        }
        if (this.framed) {
            this.drawFrame(g, 0, 0, this.width, this.height, this.expanded ? 9 : 3, 0, 4, 1, 1);
        }
        int i = this.getSelectedIndex();
        if (i >= 0 && i < this.data.lines.length) {
            mFont.drawString(mFont.defaultFont, g, this.data.lines[i], 6, this.height / 2 - 5, 0,
                    !this.isActive() ? 0xFF808080 : -1);
        }
        g.setImage(-1);
        g.drawImagezz(this.width - 14, 9, this.width - 10, 13);
        g.drawImagezz(this.width - 10, 13, this.width - 6, 9);
        GoiRong_ScrollView list = this.list;
        if (list != null) {
            this.drawFrame(g, 0, this.height, this.width, list.height, -1, 0, 4, 1, 1);
            this.paintObject(g, list);
            for (int row = 0; row < this.data.lines.length; row++) {
                if (!list.isIndexVisible(row)) {
                    continue;
                }
                if (row == list.hoverIndex || row == this.getSelectedIndex()) {
                    g.setImage(row == list.hoverIndex ? 0x80FFFFFF : 0x40FFE000);
                    g.drawImage(0, row * ROW, list.width, ROW);
                }
                mFont.drawString(mFont.defaultFont, g, this.data.lines[row], 6, row * ROW + 4, 0, -1);
            }
            this.resetClip(g);
        }
    }

    @Override
    public void update() {
        if (this.list != null) {
            this.list.animateScroll();
        }
    }

    @Override
    public Vector createEvents() {
        if (!this.isShown()) {
            return null;
        }
        Vector events = new Vector();
        events.addElement(new GoiRong_TouchRegion(-1, 0, 0, this.width, this.height, null, this));
        if (this.list != null) {
            events.addElement(this.list.createRegion(0, this));
        }
        return events;
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion area, int x, int y) {
        if (!this.isActive() || area == null) {
            return;
        }
        if (area.type == -1) {
            if (this.expanded) {
                this.close();
            } else {
                this.open();
            }
            return;
        }
        if (this.list != null && this.list.pressedIndex >= 0 && this.list.pressedIndex < this.data.lines.length) {
            this.setSelectedIndex(this.list.pressedIndex);
            this.close();
            mSound.gI().playClick();
            this.parent.handleEvent(this.data.type, Integer.valueOf(this.getSelectedIndex()), this);
        }
    }

    /** setSelectedIndex under the name several screens call it by. */
    public final void setSelected(int index) {
        this.setSelectedIndex(index);
    }

    /** The command id of the selected line (MenuData.idAt). */
    public final int getSelectedId() {
        return this.data.idAt(this.getSelectedIndex());
    }

    /** Shows the lines of data, rows of them at a time when the list opens; the first is selected. */
    public final void setModel(GoiRong_MenuData data, int rows) {
        this.close();
        this.data = data;
        this.rows = rows < 1 ? 1 : rows;
    }

    /** The text of the selected line ("" when none is selected). */
    public final String getSelectedText() {
        int i = this.getSelectedIndex();
        return i >= 0 && i < this.data.lines.length ? this.data.lines[i] : "";
    }
}
