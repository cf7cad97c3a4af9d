/*
 * Asks for a quantity of one item using a numeric text box that starts at 1, with buttons for
 * minus one, plus one and the maximum. Accept closes the dialog and sends message 118 with the
 * item's index and the typed quantity. No command or result callbacks are used.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_QuantityDialog extends UIScreen {

    private TextBox quantityBox;
    private Item item;

    public GoiRong_QuantityDialog(MainScreen screen, Item item) {
        direction = 2;
        this.screen = screen;
        this.item = item;
        hasHeader = false;

        show(190, 120);
        quantityBox = addTextBox(54, 43, 60, "", this, 2);
        quantityBox.inputMode = 1;
        quantityBox.setString("1");
        // The maximum is one less than the stack size; for example, a stack of 10 lets the max
        // button set 9.
        quantityBox.maxValue = item.getQuantity() - 1;
        addWidget(quantityBox);
        // These three label widgets report region types 1001, 1002 and 1003, which handleEvent
        // maps to minus, plus and max.
        addLabelWidget(119, 46, "", this, 1001, 58);
        addLabelWidget(140, 46, "", this, 1002, 57);
        addLabelWidget(161, 46, "", this, 1003, 59);

        GoiRong_Button labelWidget = addButton(Caption.accept, 1004);
        labelWidget.setStyle(-8);
        labelWidget.setPosition(labelWidget.posX - 27, labelWidget.posY);

        labelWidget = addButton(Caption.cancel, -7);
        labelWidget.setStyle(-8);
        labelWidget.setPosition(labelWidget.posX + 40, labelWidget.posY);
    }

    @Override
    public final void handleCommand(int id, Object t) {

    }

    @Override
    public final void handleResult(int id, Object t) {
    }

    @Override
    public final void handleCommandFrom(int id, Object t, mScreen sender) {
    }

    @Override
    public final int getPanelOffset() {
        return 5;
    }

    @Override
    public final void paint(Graphics g) {
        paintBackground(g);
        mFont.drawStringz(mFont.fontTitle, g, Caption.quantityTitle, 9, 20, 0, 0xffffffff, 0xff000000);
        mFont.drawStringz(mFont.fontNormal, g, Caption.quantity, 9, 55, 0, -10831436, 0xff000000);
    }

    @Override
    public final void update() {
    }

    @Override
    public final Vector createEvents() {
        Vector v = super.createEvents();
        // A type 0 region covers the whole dialog area.
        v.addElement(new GoiRong_TouchRegion(0, 0, 0, width, height, background, this));
        return v;
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion src, int x, int y) {
        super.handleEvent(src, x, y);
        switch (src.type) {
            case 1001:
                // Decrement stops at 1: a value of 1 would become 0 and is reset to 1, while 5
                // becomes 4.
                int num = quantityBox.getIntValue() - 1;
                if (num <= 0) {
                    num = 1;
                }
                quantityBox.setInt(num);
                break;
            case 1002:
                // Increment applies no upper limit here.
                quantityBox.setInt(quantityBox.getIntValue() + 1);
                break;
            case 1003:
                quantityBox.setInt(quantityBox.maxValue);
                break;
            case 1004:
                // The dialog closes before the message is sent; a send failure is only logged.
                close();
                try {
                    Message msg = new Message((byte) 118);
                    msg.writeShort(item.index);
                    msg.writeInt(quantityBox.getIntValue());
                    msg.sendMessage();
                } catch (Exception e) {
                    Utils.printlnException(e);
                }
                break;
        }
    }
}
