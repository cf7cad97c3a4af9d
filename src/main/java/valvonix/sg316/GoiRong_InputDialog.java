/*
 * A 180x112 dialog with one text box and confirm and cancel buttons. Confirm (event 1001) sends
 * the typed text through GameScreen.sendText and leaves the dialog open. Cancel (event 1002)
 * closes it. The player given to the constructor is kept in target.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_InputDialog extends UIScreen {
    private TextBox nameBox;
    /**
     * Player passed in by the creator and stored for outside use; nothing in this class reads it.
     */
    public GoiRong_Player target;

    public GoiRong_InputDialog(MainScreen owner, GoiRong_Player attacker) {
        this.direction = 2;
        this.screen = owner;
        this.hasHeader = false;
        this.target = attacker;
        this.show(180, 112);
        this.nameBox = this.addTextBox(10, 40, 100, "", this,
            0);
        this.addButton(26, this.height - 35, Caption.confirm, this,
            1001, -8);
        this.addButton(this.width - 86, this.height - 35, Caption.cancelText, this,
            1002, -8);
    }

    @Override
    public final void paint(Graphics g) {
        this.paintBackground(g);
        mFont.drawStringz(mFont.defaultFont, g, Caption.inputLabel, 10, 25, 0, -1, -16777216);
    }

    @Override
    public final void update() {
    }

    @Override
    public final Vector createEvents() {
        Vector vevent = super.createEvents();
        // A region with id 0 covering the whole dialog. handleEvent has no case for 0, so such
        // touches do nothing here.
        vevent.addElement(new GoiRong_TouchRegion(0, 0, 0, this.width, this.height, this.background, this));
        return vevent;
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion event, int x, int y) {
        super.handleEvent(event, x, y);
        switch (event.type) {
            case 1001: {
                try {
                    // Text that is only whitespace is not sent, but non-blank text is sent
                    // untrimmed.
                    if (this.nameBox.getString().trim().length() != 0) {
                        GameScreen.getInstance();
                        GameScreen.sendText(this.nameBox.getString());
                    }
                    break;
                } catch (Exception e) {
                    Utils.printlnException(e);
                    return;
                }
            }
            case 1002: {
                this.close();
                break;
            }
        }
    }

    @Override
    public final void handleCommandFrom(int id, Object data, mScreen caller) {
    }

    @Override
    public final void handleResult(int id, Object data) {
    }
}
