/*
 * A small button cycles through count values held in a shared choice object, shows the current
 * value's caption and reports each change to its owner. Each tap advances the value, plays a click
 * and then calls the owner.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * A button that shows one of count options (the chat window's send channel) and steps to the
 * next on a tap; the owner then hears its command id with the new value.
 */
public final class GoiRong_OptionBar extends GoiRong_Widget {
    {
        this.visible = this.enabled = true;
    }

    public GoiRong_Choice selection = new GoiRong_Choice();
    public int count;
    public int commandId;

    public GoiRong_OptionBar(int x, int y, int count, mScreen2 owner, int commandId) {
        this.parent = owner;
        this.count = count;
        this.commandId = commandId;
        this.setPosition(x, y);
        this.setSize(40, 20);
    }

    public final void select(int value) {
        // Values outside 0 to count - 1 are ignored, so the current value stays.
        if (value >= 0 && value < this.count) {
            this.selection.value = value;
        }
    }

    public final String getLabel() {
        int v = this.selection.value;
        // A value with no caption shows as its number, e.g. 7 shows "7".
        return v >= 0 && v < Caption.chatRankLabels.length ? Caption.chatRankLabels[v] : String.valueOf(v);
    }

    @Override
    public void paint(Graphics g) {
        if (!this.isShown()) {
            return;
        }
        this.drawFrame(g, 0, 0, this.width, this.height, 3, 0, 4, 1, 1);
        // The caption is grey when the button is inactive and white otherwise.
        mFont.drawString(mFont.smallFont, g, this.getLabel(), this.width / 2, 5, 2, !this.isActive() ? -7829368 : -1);
    }

    @Override
    public void update() {
    }

    @Override
    public Vector createEvents() {
        return GoiRong_Button.tapRegion(this, this.commandId);
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion area, int x, int y) {
        // The value wraps around: with count 3, a tap on 2 selects 0.
        this.select((this.selection.value + 1) % this.count);
        mSound.gI().playClick();
        // The owner receives the new value boxed as an Integer.
        this.parent.handleEvent(this.commandId, Integer.valueOf(this.selection.value), this);
    }
}
