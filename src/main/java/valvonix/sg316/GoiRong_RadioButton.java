/*
 * Radio button widget whose group's entries vector and extra index are state shared by every
 * button in the group. Buttons join the group in construction order, so a button's index is its
 * creation position. A touch while active reaches handleEvent, which selects the button, plays a
 * click and notifies the handler.
 */
package valvonix.sg316;

import java.util.Vector;

/**
 * One option of a radio group (GoiRong_EntryList). Selecting it clears the others, stores its
 * index in the group's extra and sends the group's kind to the handler, which reads the choice
 * from extra (ShopScreen, OptionUpgradePanel and SettingDialog all switch on the kind).
 */
public class GoiRong_RadioButton extends GoiRong_Widget {
    {
        this.visible = this.enabled = true;
    }

    public String caption;
    public boolean selected;
    public GoiRong_EntryList group;

    public GoiRong_RadioButton(int x, int y, String caption, mScreen2 handler, GoiRong_EntryList group) {
        this.parent = handler;
        this.caption = caption == null ? "" : caption;
        this.group = group;
        this.setPosition(x, y);
        // The 22 px leave room for the 16 px box before the caption, which paint draws at x 22.
        this.setSize(22 + mFont.getWidth(mFont.defaultFont, this.caption), 18);
        if (group != null) {
            group.entries.addElement(this);
            // The button was just appended, so size minus one is its index: the third one built
            // has index 2 and starts selected when extra is 2.
            this.selected = group.entries.size() - 1 == group.extra;
        }
    }

    public final void select() {
        if (this.group != null) {
            // Every entry is cast to a radio button, so the group must hold only these.
            for (int i = 0; i < this.group.entries.size(); i++) {
                ((GoiRong_RadioButton) this.group.entries.elementAt(i)).selected = false;
            }
            this.group.extra = this.group.entries.indexOf(this);
        }
        this.selected = true;
    }

    @Override
    public void paint(Graphics g) {
        if (!this.isShown()) {
            return;
        }
        this.drawFrame(g, 0, 1, 16, 16, this.isEventReady(0) ? 9 : 3, 0, 4, 1, 1);
        if (this.selected) {
            g.setImage(!this.isActive() ? 0xFF808080 : 0xFFFFE000);
            g.drawImage(5, 6, 6, 6);
        }
        mFont.drawString(mFont.defaultFont, g, this.caption, 22, 4, 0, !this.isActive() ? 0xFF808080 : -1);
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
        events.addElement(new GoiRong_TouchRegion(0, 0, 0, this.width, this.height, null, this));
        return events;
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion area, int x, int y) {
        if (!this.isActive()) {
            return;
        }
        // Selection runs before the handler call, so the handler reads the new extra.
        this.select();
        mSound.gI().playClick();
        if (this.parent != null && this.group != null) {
            this.parent.handleEvent(this.group.kind, this, this);
        }
    }
}
