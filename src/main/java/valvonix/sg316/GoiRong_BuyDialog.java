/*
 * Shows a purchase dialog for one item. The constructor picks the currency from the first positive
 * price field and sets up an amount box with minus, plus, buy and close buttons. Each update
 * multiplies the amount by the item price, reads the matching balance from GoiRong_Player or
 * GameScreen and sets canAfford. Paint uses canAfford for the total row, the balance row and a
 * blinking shortage line. handleEvent steps the amount or opens the item popup, and when the total
 * is positive and affordable it sends message 121 with the shop entry id and the amount.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_BuyDialog extends UIScreen {
    private TextBox amountInput;
    private Item item;
    /**
     * Currency code passed to paintMoney. The constructor sets it once from the first of buyVang,
     * buyVangKhoa, buyBac, buyBacKhoa and buyTienClan that is above zero, and it stays 0 if none
     * is.
     */
    private byte moneyType;
    private GoiRong_SlotGrid itemSlot;

    /**
     * Amount times unit price, recomputed on every update; handleEvent refuses to buy while it is
     * zero or below.
     */
    private int totalPrice;
    private boolean canAfford = true;
    private String balanceText = "";
    /**
     * A refused buy sets it to 50 and update counts it down; paint reads it to flash the shortage
     * line.
     */
    private int blinkTimer = 0;
    public byte kind;
    /**
     * True only after a tap on the item slot, so paint draws the item as picked; every other tap
     * in handleEvent resets it to false.
     */
    public boolean pickingItem;

    public GoiRong_BuyDialog(MainScreen mainScreen, Item buyItem, byte mode) {
        this.kind = mode;
        this.direction = 2;
        this.screen = mainScreen;
        this.item = buyItem;
        this.hasHeader = false;
        // The fields are tested in this order, so an item with prices in several currencies uses
        // the first match; update and paint test the same order when they pick the balance and the
        // colours.
        if (buyItem.buyVang > 0) {
            this.moneyType = 2;
        } else if (buyItem.buyVangKhoa > 0) {
            this.moneyType = 3;
        } else if (buyItem.buyBac > 0) {
            this.moneyType = 0;
        } else if (buyItem.buyBacKhoa > 0) {
            this.moneyType = 1;
        } else if (buyItem.buyTienClan > 0) {
            this.moneyType = 4;
        }

        this.show(220, 155);
        this.amountInput = this.addTextBox(54, 43, 60, "", this, 2);
        this.amountInput.inputMode = 4;
        this.amountInput.minValue = 1;
        // The amount starts at 1 within the range 1 to 999, and this range fits the short that the
        // buy message writes.
        this.amountInput.maxValue = 999;
        this.amountInput.setString("1");
        this.focusWidget(this.amountInput);
        GoiRong_Button minusButton = this.addButton(119, 46, "", this, 1001, 58);
        GoiRong_Button plusButton = this.addButton(140, 46, "", this, 1002, 57);
        GoiRong_Button command;
        (command = this.addButton(Caption.buy, 1003)).setStyle(-8);
        command.setPosition(command.posX - 26, command.posY);
        (command = this.addButton(Caption.close, -7)).setStyle(-8);
        command.setPosition(command.posX + 40, command.posY);
        // One-cell slot at 9, 9; paint draws the item at its position and createEvents turns it
        // into touch region 1000.
        this.itemSlot = new GoiRong_SlotGrid((byte) 1, 9, 9, 30, 30, 30, 1, 1);
        // Mode 40 with a positive quantityBuy and an idBuy from 196 to 200 caps the amount at
        // quantityBuy instead of 999. The other listed modes, and item id 826, set both step
        // buttons enabled and lock the text box.
        if (mode == 40 && buyItem.quantityBuy > 0 && buyItem.idBuy >= 196 && buyItem.idBuy <= 200) {
            this.amountInput.maxValue = buyItem.quantityBuy;
        } else if (mode == 40 || mode == 38 || mode == 18 || mode == 36 || mode == 32 || mode == 33 || mode == 34 || buyItem.id == 826) {
            minusButton.setEnabled(true);
            plusButton.setEnabled(true);
            this.amountInput.setLocked(true);
        }
    }

    @Override
    public final void handleCommand(int id, Object data) {
    }

    @Override
    public final void handleResult(int id, Object data) {
    }

    @Override
    public final void handleCommandFrom(int id, Object data, mScreen source) {
    }

    @Override
    public final int getPanelOffset() {
        return 5;
    }

    @Override
    public final void paint(Graphics g) {
        this.paintBackground(g);
        this.paintItem(g, this.itemSlot.posX, this.itemSlot.posY, this.item, this.pickingItem);
        mFont.drawStringz(mFont.normalFont, g, this.item.getItemTemplate().name, 44, 15, 0, -1, -16777216);
        mFont.drawStringz(mFont.normalFont, g, Caption.unitPrice, 44, 30, 0, -10831436, -16777216);
        // The unit price is drawn as text and is then passed to paintMoney at the same point, 64,
        // 30; the total and balance rows below follow the same pattern.
        mFont.drawStringz(mFont.normalFont, g, Utils.formatNumber(this.item.getPrice()), 64, 30, 0, -1, -16777216);
        this.paintMoney(g, 64, 30, Utils.formatNumber(this.item.getPrice()), this.moneyType);
        mFont.drawStringz(mFont.normalFont, g, Caption.quantity, 9, 55, 0, -10831436, -16777216);
        mFont.drawStringz(mFont.normalFont, g, Caption.totalPrice, 9, 75, 0, -10831436, -16777216);
        this.paintMoney(g, 54, 75, Utils.formatNumber(this.totalPrice), this.moneyType);
        mFont.drawStringz(mFont.normalFont, g, Caption.balance, 9, 95, 0, -10831436, -16777216);
        // The text colour of the total and balance rows depends on the currency: buyVang and
        // buyVangKhoa items get one colour, all other items another.
        if (this.item.buyVang > 0 || this.item.buyVangKhoa > 0) {
            mFont.drawStringz(mFont.normalFont, g, Utils.formatNumber(this.totalPrice), 54, 75, 0, -2560, -16777216);
            mFont.drawStringz(mFont.normalFont, g, Utils.formatNumber(this.balanceText), 54, 95, 0, -2560, -16777216);
        } else {
            mFont.drawStringz(mFont.normalFont, g, Utils.formatNumber(this.totalPrice), 54, 75, 0, -3089954, -16777216);
            mFont.drawStringz(mFont.normalFont, g, Utils.formatNumber(this.balanceText), 54, 95, 0, -3089954, -16777216);
        }

        this.paintMoney(g, 54, 95, Utils.formatNumber(this.balanceText), this.moneyType);
        // While canAfford is false the line is steady once blinkTimer is 0. While blinkTimer
        // counts down it shows only when blinkTimer % 10 is 6 to 9, e.g. shown at 49 and 46,
        // hidden from 45 to 40.
        if (!this.canAfford && (this.blinkTimer == 0 || this.blinkTimer % 10 > 5)) {
            mFont.drawStringz(mFont.normalFont, g, Caption.notEnough + " " + this.item.getCurrencyName(), 9, 113, 0, -65536, -16777216);
        }
    }

    @Override
    public final void update() {
        // canAfford is reset on each frame and is cleared only by the balance check below, so it
        // always follows the current amount and balance.
        this.canAfford = true;
        this.totalPrice = this.amountInput.getNumber() * this.item.getPrice();
        // A negative product means the int multiplication overflowed, e.g. 999 × 3,000,000 exceeds
        // 2,147,483,647. The amount is then reset to 0, which makes the next total 0 and blocks
        // the buy.
        if (this.totalPrice < 0) {
            this.amountInput.setNumber(0);
        } else {
            if (this.item.buyVang > 0) {
                this.balanceText = Utils.formatNumber(GoiRong_Player.getInstance().gold);
                if (GoiRong_Player.getInstance().gold < this.totalPrice) {
                    this.canAfford = false;
                }
            } else if (this.item.buyVangKhoa > 0) {
                this.balanceText = Utils.formatNumber(GoiRong_Player.getInstance().lockedGold);
                if (GoiRong_Player.getInstance().lockedGold < this.totalPrice) {
                    this.canAfford = false;
                }
            } else if (this.item.buyBac > 0) {
                this.balanceText = Utils.formatNumber(GoiRong_Player.getInstance().silver);
                if (GoiRong_Player.getInstance().silver < this.totalPrice) {
                    this.canAfford = false;
                }
            } else if (this.item.buyBacKhoa > 0) {
                this.balanceText = Utils.formatNumber(GoiRong_Player.getInstance().lockedSilver);
                if (GoiRong_Player.getInstance().lockedSilver < this.totalPrice) {
                    this.canAfford = false;
                }
            } else if (this.item.buyTienClan > 0) {
                // For buyTienClan the balance is GameScreen's pendingLevel, turned into text
                // without formatNumber.
                this.balanceText = "" + GameScreen.getInstance().pendingLevel;
                if (GameScreen.getInstance().pendingLevel < this.totalPrice) {
                    this.canAfford = false;
                }
            }

            if (this.blinkTimer > 0) {
                --this.blinkTimer;
            }

            // Point the task helper at the next control to press during the guided step
            if (!DataCenter.gI().isTutorialDone() && GameScreen.getInstance().mouseX == 3 && GameScreen.getInstance().mouseY == 0) {
                // This runs only while the tutorial is not done and GameScreen's mouseX is 3 and
                // mouseY is 0. A total of 3 or more moves the helper to posX+75, posY+140, low in
                // the dialog. A smaller total puts it at posX+150, posY+48, level with the plus
                // button added at 140, 46.
                if (this.totalPrice >= 3) {
                    int helperX = this.posX + 75;
                    DataCenter.gI().taskHelper.setXY(helperX, this.posY + 140);
                } else {
                    int helperX = this.posX + 150;
                    DataCenter.gI().taskHelper.setXY(helperX, this.posY + 48);
                }

                DataCenter.gI().taskHelper.show = true;
            }
        }
    }

    @Override
    public final Vector createEvents() {
        if (this.background != null) {
            this.background.width = 0;
        }
        Vector buttons;
        (buttons = super.createEvents()).addElement(this.itemSlot.createRegion(1000, this));
        buttons.addElement(new GoiRong_TouchRegion(0, 0, 0, this.width, this.height, this.background, this));
        return buttons;
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion region, int x, int y) {
        super.handleEvent(region, x, y);
        this.pickingItem = false;
        switch (region.type) {
            case 1000:
                this.pickingItem = true;
                this.popupMenu = this.createItemPopup(region, this, this.item);
            default:
                break;
            case 1001:
                // Minus steps down and then clamps at minValue, so this button never takes the
                // amount below 1; plus adds one with no check in this method.
                this.amountInput.setNumber(this.amountInput.getNumber() - 1);
                if (this.amountInput.getNumber() < this.amountInput.minValue) {
                    this.amountInput.setNumber(this.amountInput.minValue);
                }
                break;
            case 1002:
                this.amountInput.setNumber(this.amountInput.getNumber() + 1);
                break;
            case 1003:
                // A zero or negative total, such as after the overflow reset, sends nothing.
                if (this.totalPrice <= 0) {
                    return;
                }

                if (!this.canAfford) {
                    // Starts 50 update frames of blinking, after which the shortage line turns
                    // steady.
                    this.blinkTimer = 50;
                    return;
                }

                GoiRong_BuyDialog dialog = this;

                try {
                    // Buy request: shop entry id and amount
                    Message message = new Message((byte) 121);
                    // Both values go out as shorts: first the shop entry id idBuy, then the
                    // amount.
                    message.writeShort(dialog.item.idBuy);
                    message.writeShort(dialog.amountInput.getNumber());
                    message.sendMessage();
                } catch (Exception ex) {
                    // A failure to send is only logged.
                    Utils.printlnException(ex);
                }
        }
    }
}
