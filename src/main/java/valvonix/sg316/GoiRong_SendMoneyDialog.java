/*
 * Dialog for sending an amount to a named player. It shows the receiver's name, a fixed 1% fee and
 * a numeric text box. Its confirm button (event 100) sends message -98 carrying the name and then
 * the amount. If building or sending the message throws, an error message is shown on the current
 * screen.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_SendMoneyDialog extends UIScreen {
    private String playerName;
    private TextBox amountBox;

    public GoiRong_SendMoneyDialog(MainScreen mainScreen, String name) {
        this.playerName = name;
        this.direction = 2;
        this.screen = mainScreen;
        this.hasHeader = false;
        this.show(220, 125);
        // The box at x 85 shares the value column with the name and fee text drawn in paint, and
        // its maximum length is set to 12 just after.
        this.amountBox = new TextBox(85, 50, 100, "", this, 0, 2, 0);
        byte maxLength = 12;
        this.amountBox.maxLength = maxLength;
        this.addWidget(this.amountBox);
        this.addButton(Caption.textConfirm, 100);
    }

    @Override
    public final void handleCommandFrom(int buttonId, Object param, mScreen screen) {
    }

    @Override
    public final void handleResult(int buttonId, Object param) {
    }

    @Override
    public final void paint(Graphics graphics) {
        this.paintBackground(graphics);
        mFont.drawStringz(mFont.normalFont, graphics, Caption.labelReceiver, 80, 20, 1, -1, -16777216);
        mFont.drawStringz(mFont.normalFont, graphics, this.playerName, 85, 20, 0, -1, -16777216);
        mFont.drawStringz(mFont.normalFont, graphics, Caption.labelFee, 80, 38, 1, -1, -16777216);
        // The fee is literal text, drawn in colour and then passed through drawTextEffect at the
        // same spot.
        mFont.drawStringz(mFont.normalFont, graphics, "1%", 85, 38, 0, -3089954, -16777216);
        this.drawTextEffect(graphics, 85, 38, "1%", (byte) 0);
        mFont.drawStringz(mFont.normalFont, graphics, Caption.labelAmount, 80, 56, 1, -1, -16777216);
    }

    @Override
    public final void update() {
    }

    @Override
    public final Vector createEvents() {
        Vector buttons = super.createEvents();
        // A type-0 region covering the whole dialog is added after the inherited regions.
        buttons.addElement(new GoiRong_TouchRegion(0, 0, 0, this.width, this.height, this.background, this));
        return buttons;
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion event, int x, int y) {
        super.handleEvent(event, x, y);

        // The outer catch swallows anything the inner one does not handle, so a touch never throws
        // out of this handler.
        try {
            switch(event.type) {
                case 100:
                    GoiRong_SendMoneyDialog dialog = this;

                    try {
                        Message message;
                        (message = Message.create((byte)-98)).writeUTF(dialog.playerName);
                        message.writeInt(dialog.amountBox.getValue());
                        message.sendMessage();
                    } catch (Exception e) {
                        DataCenter.gI().currentScreen.showMessage(Caption.sendFailed, -1);
                    }
            }
        } catch (Exception ex) {
        }
    }
}
