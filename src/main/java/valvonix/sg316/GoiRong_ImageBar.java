/*
 * Lays out one 24 px cell per id of the menu data and highlights the cell whose id equals value.
 * createEvents gives each cell a touch region whose type is that cell's index. handleEvent turns
 * the index back into an id, stores it in value, plays a click and passes the data's type with the
 * id to parent.
 */
package valvonix.sg316;

import java.util.Vector;

/**
 * A row of pictures, one per id of its menu data, with one of them chosen (value). Tapping a
 * picture chooses it and sends the data's type with the chosen id to the handler.
 */
public class GoiRong_ImageBar extends GoiRong_Widget {
    {
        this.visible = this.enabled = true;
    }

    public static final int CELL = 24;
    public GoiRong_MenuData data;
    public int value;
    public boolean framed;

    public GoiRong_ImageBar(int x, int y, int w, int h, int value, GoiRong_MenuData data, mScreen2 handler,
            boolean framed) {
        this.parent = handler;
        this.data = data;
        this.value = value;
        this.framed = framed;
        this.setPosition(x, y);
        int count = data.ids == null ? 0 : data.ids.length;
        // The box grows to fit every cell, and is at least one cell tall; for example 5 ids with w
        // = 100 give width 120. Null ids count as zero cells.
        this.setSize(w > count * CELL ? w : count * CELL, h > CELL ? h : CELL);
    }

    @Override
    public void paint(Graphics g) {
        if (!this.isShown()) {
            return;
        }
        if (this.framed) {
            this.drawFrame(g, 0, 0, this.width, this.height, -1, 0, 4, 1, 1);
        }
        for (int i = 0; this.data.ids != null && i < this.data.ids.length; i++) {
            if (this.data.ids[i] == this.value) {
                // The half-transparent fill is drawn before the picture, so the picture stays on
                // top of its highlight.
                g.setImage(0x80FFE000);
                g.drawImage(i * CELL, 0, CELL, CELL);
            }
            // Each picture is placed at its cell's middle point, x = i * 24 + 12 and y = 12.
            ImageCenter.drawImage(g, this.data.ids[i], 0, i * CELL + CELL / 2, CELL / 2, 3);
        }
    }

    @Override
    public void update() {
    }

    @Override
    public Vector createEvents() {
        if (!this.isShown()) {
            return null;
        }
        Vector events = new Vector();
        for (int i = 0; this.data.ids != null && i < this.data.ids.length; i++) {
            events.addElement(new GoiRong_TouchRegion(i, i * CELL, 0, i * CELL + CELL, CELL, null, this));
        }
        return events;
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion area, int x, int y) {
        // area.type is the cell index from createEvents, so an index outside ids is dropped.
        if (!this.isActive() || area == null || area.type < 0 || area.type >= this.data.ids.length) {
            return;
        }
        // value changes before the forward, so the next paint already highlights the new cell.
        this.value = this.data.ids[area.type];
        mSound.gI().playClick();
        this.parent.handleEvent(this.data.type, Integer.valueOf(this.value), this);
    }
}
