package valvonix.sg316;

/**
 * A box that toggles checked on each tap, with its caption to the right. The handler gets
 * actionId with the new state as a Boolean.
 */
public class GoiRong_CheckBox extends GoiRong_Button {
    public boolean checked;
    // a marked box is left out: not drawn and not tapped (the settings dialog's rows 9 and 12,
    // whose places the rows after them take)
    public boolean marked;
    public boolean hovered;

    public GoiRong_CheckBox(int x, int y, String caption, mScreen2 handler, int actionId) {
        super(x, y, 0, 0, caption, handler, actionId, 0);
        this.setSize(18 + (this.text.length() > 0 ? mFont.getWidth(mFont.defaultFont, this.text) + 6 : 0), 18);
    }

    @Override
    public void paint(Graphics g) {
        if (!this.isShown() || this.marked) {
            return;
        }
        this.hovered = this.isPressed();
        this.drawFrame(g, 0, 1, 16, 16, this.hovered ? 9 : 3, 0, 4, 1, 1);
        if (this.checked) {
            g.setImage(!this.isActive() ? 0xFF808080 : 0xFFFFE000);
            g.drawImage(4, 5, 8, 8);
        }
        if (this.text.length() > 0) {
            mFont.drawString(mFont.defaultFont, g, this.text, 22, 4, 0, !this.isActive() ? 0xFF808080 : -1);
        }
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion area, int x, int y) {
        if (!this.isActive() || this.marked || this.parent == null) {
            return;
        }
        this.checked = !this.checked;
        mSound.gI().playClick();
        this.parent.handleEvent(this.actionId, Boolean.valueOf(this.checked), this);
    }
}
