package valvonix.sg316;

import com.tgame.model.Caption;

/**
 * Shows a small dialog with one text box of up to 30 characters. Its OK button sends the entered
 * text to the server in a message of type -110.
 */
public final class GoiRong_TextInputDialog extends GoiRong_Dialog {
    private TextBox inputBox;
    private int labelX;
    private int labelY;

    public GoiRong_TextInputDialog(MainScreen mainScreen) {
        this.screen = mainScreen;
        this.setSize(210, 120);
        this.inputBox = this.createTextBox(88, 44, 100, "", this, 0);
        byte maxLength = 30;
        this.inputBox.maxLength = maxLength;
        this.inputBox.setString("");
        // The OK button sits 35 px left of centre and 28 px above the bottom, with action id 1001.
        this.addIconButton(this.width / 2 - 35, this.height - 28, Caption.textOk, this, 1001, 15);
    }

    @Override
    public final void onExit(int buttonId, Object param) {
    }

    @Override
    public final void onEnterScreen(int buttonId, Object param, mScreen screen) {
    }

    @Override
    public final void handleAction(GoiRong_TouchArea event, int x, int y) {
        super.handleAction(event, x, y);
        switch(event.id) {
            case 1001:
                GoiRong_TextInputDialog dialog = this;

                try {
                    Message message;
                    (message = Message.create((byte)-110)).writeUTF(dialog.inputBox.getString());
                    message.sendMessage();
                } catch (Exception e) {
                }
            default:
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        byte rgb = 2;
        paintFrame(graphics, this.x, this.y, this.width, this.height, Caption.titleInput, rgb, false);
        // labelX and labelY are reset on every paint. The label is drawn at y = 35 + 20 = 55,
        // beside the input box at y=44.
        this.labelX = 68;
        this.labelY = 35;
        mFont.drawString(mFont.normalFont, graphics, Caption.labelInput, 15, this.labelY + 20, 0, -1);
    }

    @Override
    public final void update() {
    }
}
