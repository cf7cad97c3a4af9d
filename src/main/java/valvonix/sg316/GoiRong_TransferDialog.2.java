package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_TransferDialog extends GoiRong_Dialog {
    private String playerName;
    private GoiRong_NumberBox amountBox;

    public GoiRong_TransferDialog(MainScreen mainScreen, String name) {
        this.playerName = name;
        this.frameType = 2;
        this.screen = mainScreen;
        this.closable = false;
        this.setSize(220, 125);
        // The amount box takes up to 12 characters.
        this.amountBox = new GoiRong_NumberBox(85, 50, 100, "", this, 0, 2, 0);
        byte maxLength = 12;
        this.amountBox.maxLength = maxLength;
        this.addInput(this.amountBox);
        // Button id 100 is the case in handleAction that sends the transfer.
        this.addButton(Caption.textConfirm, 100);
    }

    @Override
    public final void onEnterScreen(int buttonId, Object param, mScreen screen) {
    }

    @Override
    public final void onExit(int buttonId, Object param) {
    }

    @Override
    public final void paint(Graphics graphics) {
        this.paintBackground(graphics);
        mFont.drawStringz(mFont.normalFont, graphics, Caption.labelReceiver, 80, 20, 1, -1, -16777216);
        mFont.drawStringz(mFont.normalFont, graphics, this.playerName, 85, 20, 0, -1, -16777216);
        mFont.drawStringz(mFont.normalFont, graphics, Caption.labelFee, 80, 38, 1, -1, -16777216);
        // The fee text is only drawn here. No amount in this class is reduced by it.
        mFont.drawStringz(mFont.normalFont, graphics, "1%", 85, 38, 0, -3089954, -16777216);
        this.paintTextEffect(graphics, 85, 38, "1%", (byte) 0);
        mFont.drawStringz(mFont.normalFont, graphics, Caption.labelAmount, 80, 56, 1, -1, -16777216);
    }

    @Override
    public final void update() {
    }

    @Override
    public final Vector getTouchAreas() {
        Vector buttons = super.getTouchAreas();
        // The full-dialog area is added after the areas returned by the superclass.
        buttons.addElement(new GoiRong_TouchArea(0, 0, 0, this.width, this.height, this.scrollView, this));
        return buttons;
    }

    @Override
    public final void handleAction(GoiRong_TouchArea event, int x, int y) {
        super.handleAction(event, x, y);

        try {
            switch(event.id) {
                case 100:
                    GoiRong_TransferDialog dialog = this;

                    // Sends the receiver name and the amount as typed. On a send exception the
                    // current screen shows sendFailed and the dialog stays open.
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
