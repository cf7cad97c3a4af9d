package valvonix.sg316;

/**
 * An alert with a picture and an answer box (a captcha): the hint is shown under the picture and
 * the confirm button (190) sends the typed answer as message messageType.
 */
public final class GoiRong_ImageDialog extends AlertScreen {
    public String hintText;
    public byte messageType;
    public TextBox inputBox;

    public GoiRong_ImageDialog(String title, MainScreen screen, int type) {
        super(title, screen, type);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (this.hintText != null) {
            mFont.drawString(mFont.defaultFont, g, this.hintText, (this.width - 8) / 2, 60, 2, -1);
        }
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion event, int x, int y) {
        if (event.type != 190) {
            super.handleEvent(event, x, y);
            return;
        }
        try {
            Message msg = Message.newMessage(this.messageType);
            msg.writeUTF(this.inputBox == null ? "" : this.inputBox.getString());
            msg.sendMessage();
        } catch (Exception e) {
            Utils.printlnException(e);
        }
        this.close();
    }
}
