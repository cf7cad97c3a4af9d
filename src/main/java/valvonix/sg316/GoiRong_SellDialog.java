/*
 * Builds a sell dialog for one product, where the player picks a quantity and sends a sell
 * request. The top quantity is derived from the product's total value and unit price. Three labels
 * step the quantity down, step it up, or jump to the maximum. paint draws the expected payout
 * after the 2% fee. The OK button sends the product name and quantity to the server in a message
 * of type -88.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_SellDialog extends UIScreen {
    private GoiRong_SlotGrid buttonPanel;
    private GoiRong_ProductInfo product;
    private TextBox quantityBox;

    public GoiRong_SellDialog(MainScreen mainScreen, GoiRong_ProductInfo data) {
        this.direction = 2;
        this.screen = mainScreen;
        this.product = data;
        this.hasHeader = false;
        this.show(240, 200);
        this.quantityBox = this.createTextBox(69, 90, 60, "", this, 2);
        // Integer division floors the result: a total of 1000 at a unit price of 30 gives 33, so
        // the box allows 2 digits and values from 1 to 33.
        int maxQuantity = data.totalValue / data.unitPrice;
        this.quantityBox.maxLength = ("" + maxQuantity).length();
        this.quantityBox.minValue = 1;
        this.quantityBox.maxValue = maxQuantity;
        this.quantityBox.setString("1");
        this.addWidget(this.quantityBox);
        // The three labels at offsets 65, 86 and 107 right of the box send ids 1001 (minus), 1002
        // (plus) and 1004 (maximum) to handleEvent.
        this.addLabelWidget(this.quantityBox.posX + 65, this.quantityBox.posY + 3, "", this, 1001, 58);
        this.addLabelWidget(this.quantityBox.posX + 86, this.quantityBox.posY + 3, "", this, 1002, 57);
        this.addLabelWidget(this.quantityBox.posX + 107, this.quantityBox.posY + 3, "", this, 1004, 59);
        GoiRong_Button button;
        (button = this.addButton(Caption.textOk, 1003)).setStyle(-8);
        button.setPosition(button.posX - 26, button.posY);
        (button = this.addButton(Caption.textClose, -7)).setStyle(-8);
        button.setPosition(button.posX + 40, button.posY);
        this.buttonPanel = new GoiRong_SlotGrid((byte)1, 9, 9, 30, 30, 30, 1, 1);
    }
    
    @Override
    public final void handleCommand(int buttonId, Object param) {
    }
    
    @Override
    public final void handleResult(int buttonId, Object param) {
    }

    @Override
    public final void handleCommandFrom(int buttonId, Object param, mScreen screen) {
    }

    @Override
    public final int getPanelOffset() {
        return 5;
    }

    @Override
    public final void paint(Graphics graphics) {
        this.paintBackground(graphics);
        mFont.drawStringz(mFont.normalFont, graphics, Caption.labelName + ":", 64, 20, 1, -1, -16777216);
        mFont.drawStringz(mFont.normalFont, graphics, Caption.labelTotal + ":", 64, 40, 1, -1, -16777216);
        mFont.drawStringz(mFont.normalFont, graphics, Caption.labelUnitPrice, 64, 60, 1, -1, -16777216);
        mFont.drawStringz(mFont.normalFont, graphics, Caption.labelOwned, 64, 80, 1, -1, -16777216);
        mFont.drawStringz(mFont.normalFont, graphics, Caption.labelQuantity, 64, 100, 1, -1, -16777216);
        mFont.drawStringLine(mFont.normalFont, graphics, Caption.labelReceive, 64, 120, 1, -1, -16777216);
        mFont.drawStringz(mFont.normalFont, graphics, this.product.name, 69, 20, 0, -1, -16777216);
        // The total line also shows the same floored maximum quantity that the constructor used.
        mFont.drawStringz(mFont.normalFont, graphics, Utils.formatNumber(this.product.totalValue) + Caption.moneyUnit + Utils.replaceAll(Caption.maxQuantityFormat, Utils.formatNumber(this.product.totalValue / this.product.unitPrice)), 69, 40, 0, -1, -16777216);
        mFont.drawStringz(mFont.normalFont, graphics, Utils.replaceAll(Caption.unitPriceFormat, Utils.formatNumber(this.product.unitPrice)), 69, 60, 0, -1, -16777216);
        mFont.drawStringLine(mFont.normalFont, graphics, Utils.formatNumber(GoiRong_Player.getInstance().itemBalance) + Caption.itemUnit, 69, 80, 0, -1, -16777216);
        mFont.drawStringLine(mFont.normalFont, graphics, Caption.quantityPrefix + Utils.formatNumber(this.quantityBox.getValue()) + Caption.itemUnit, 69, 120, 0, -1, -16777216);
        // payout keeps 98% after the 2% fee
        mFont.drawStringLine(mFont.normalFont, graphics, Caption.receivePrefix + Utils.formatNumber((long) this.quantityBox.getValue() * this.product.unitPrice * 98L / 100L) + Caption.moneyUnit, 69, 135, 0, -1, -16777216);
        mFont.drawStringLine(mFont.normalFont, graphics, "- " + Caption.labelFee + " 2%", 69, 150, 0, -1, -16777216);
    }

    @Override
    public final void update() {
    }

    @Override
    public final Vector createEvents() {
        Vector buttons = super.createEvents();
        // A touch region covering the whole dialog is appended after the inherited ones.
        buttons.addElement(new GoiRong_TouchRegion(0, 0, 0, this.width, this.height, this.background, this));
        return buttons;
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion event, int x, int y) {
        super.handleEvent(event, x, y);
        switch (event.type) {
            case 1003:
                GoiRong_SellDialog dialog = this;

                try {
                    Message message;
                    (message = Message.create((byte)-88)).writeUTF(dialog.product.name);
                    message.writeInt(dialog.quantityBox.getValue());
                    message.sendMessage();
                } catch (Exception e) {
                }
                break;
            case 1001:
                // Stepping down below the minimum is clamped back to minValue, so the quantity
                // never drops under 1.
                this.quantityBox.setValue(this.quantityBox.getValue() - 1);
                if (this.quantityBox.getValue() < this.quantityBox.minValue) {
                    this.quantityBox.setValue(this.quantityBox.minValue);
                }
                break;
            case 1002:
                // Stepping up is checked first, so the quantity never goes past maxValue.
                if (this.quantityBox.getValue() < this.quantityBox.maxValue) {
                    this.quantityBox.setValue(this.quantityBox.getValue() + 1);
                }
                break;
            case 1004:
                this.quantityBox.setValue(this.quantityBox.maxValue);
        }

    }

}
