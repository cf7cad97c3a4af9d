/*
 * Quantity dialog for a shop purchase that follows GoiRong_BuyDialog step for step. The currency
 * comes from the first positive price field, buyKimCuong included; each update recomputes the
 * total and checks it against a balance, and a shortage line blinks when the buy is refused. It
 * differs in a few ways: kind is fixed at 0, the amount box is not focused, item id 820 gets the
 * step-button setup, and a note line is drawn for buyBac and buyKimCuong prices. The buy tap sends
 * message -34 with the entry id and the amount.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Quantity dialog for buying one shop item, opened over the shop screen that offers it; diamond
 * prices are handled here.
 */
public final class GoiRong_ShopBuyDialog extends UIScreen {
    private TextBox amountInput;
    private Item item;
    /**
     * Set in the order buyVang, buyVangKhoa, buyBac, buyBacKhoa, buyKimCuong, buyTienClan; the
     * first positive price wins, and the code stays 0 if none is positive.
     */
    private byte moneyType;
    private GoiRong_SlotGrid itemSlot;

    private int totalPrice;
    private boolean canAfford = true;
    private String balanceText = "";
    /**
     * A refused buy sets it to 50 and update counts it down; paint reads it to flash the shortage
     * line.
     */
    private int blinkTimer = 0;
    public byte kind;
    private GoiRong_ShopScreen shop;

    public GoiRong_ShopBuyDialog(MainScreen mainScreen, Item buyItem, byte mode, GoiRong_ShopScreen shopScreen) {
        this.shop = shopScreen;
        // kind is fixed at 0 for every dialog of this type.
        this.kind = 0;
        this.direction = 2;
        this.screen = mainScreen;
        this.item = buyItem;
        this.hasHeader = false;
        if (buyItem.buyVang > 0) {
            this.moneyType = 2;
        } else if (buyItem.buyVangKhoa > 0) {
            this.moneyType = 3;
        } else if (buyItem.buyBac > 0) {
            this.moneyType = 0;
        } else if (buyItem.buyBacKhoa > 0) {
            this.moneyType = 1;
        } else if (buyItem.buyKimCuong > 0) {
            this.moneyType = 7;
        } else if (buyItem.buyTienClan > 0) {
            this.moneyType = 4;
        }
        // This dialog is 13 pixels taller than GoiRong_BuyDialog, which leaves room for the note
        // line at y 110; the shortage line moves down to y 123.
        this.show(220, 168);
        this.amountInput = this.addTextBox(54, 43, 60, "", this, 2);
        this.amountInput.inputMode = 4;
        this.amountInput.minValue = 1;
        this.amountInput.maxValue = 999;
        this.amountInput.setString("1");
        GoiRong_Button minusButton = this.addButton(119, 46, "", this, 1001, 58);
        GoiRong_Button plusButton = this.addButton(140, 46, "", this, 1002, 57);
        GoiRong_Button command;
        (command = this.addButton(Caption.buy, 1003)).setStyle(-8);
        command.setPosition(command.posX - 26, command.posY);
        (command = this.addButton(Caption.close, -7)).setStyle(-8);
        command.setPosition(command.posX + 40, command.posY);
        this.itemSlot = new GoiRong_SlotGrid((byte) 1, 9, 9, 30, 30, 30, 1, 1);
        // For item id 820, both step buttons are set enabled and the amount box is locked.
        if (buyItem.id == 820) {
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
        this.paintItem(g, this.itemSlot.posX, this.itemSlot.posY, this.item, false);
        mFont.drawStringz(mFont.normalFont, g, this.item.getItemTemplate().name, 44, 15, 0, -1, -16777216);
        mFont.drawStringz(mFont.normalFont, g, Caption.unitPrice, 44, 30, 0, -10831436, -16777216);
        mFont.drawStringz(mFont.normalFont, g, Utils.formatNumber(this.item.getPrice()), 64, 30, 0, -1, -16777216);
        this.paintMoney(g, 64, 30, Utils.formatNumber(this.item.getPrice()), this.moneyType);
        mFont.drawStringz(mFont.normalFont, g, Caption.quantity, 9, 55, 0, -10831436, -16777216);
        mFont.drawStringz(mFont.normalFont, g, Caption.totalPrice, 9, 75, 0, -10831436, -16777216);
        this.paintMoney(g, 54, 75, Utils.formatNumber(this.totalPrice), this.moneyType);
        mFont.drawStringz(mFont.normalFont, g, Caption.balance, 9, 95, 0, -10831436, -16777216);
        // The note line at y 110 is drawn only for buyBac or buyKimCuong prices.
        if (this.item.buyBac > 0) {
            mFont.drawStringz(mFont.normalFont, g, Caption.silverNote, 9, 110, 0, -6488, -16777216);
        } else if (this.item.buyKimCuong > 0) {
            mFont.drawStringz(mFont.normalFont, g, Caption.diamondNote, 9, 110, 0, -6488, -16777216);
        }

        if (this.item.buyVang > 0 || this.item.buyVangKhoa > 0) {
            mFont.drawStringz(mFont.normalFont, g, Utils.formatNumber(this.totalPrice), 54, 75, 0, -2560, -16777216);
            mFont.drawStringz(mFont.normalFont, g, Utils.formatNumber(this.balanceText), 54, 95, 0, -2560, -16777216);
        } else {
            mFont.drawStringz(mFont.normalFont, g, Utils.formatNumber(this.totalPrice), 54, 75, 0, -3089954, -16777216);
            mFont.drawStringz(mFont.normalFont, g, Utils.formatNumber(this.balanceText), 54, 95, 0, -3089954, -16777216);
        }

        // balanceText already holds formatted text when it reaches paintMoney here.
        this.paintMoney(g, 54, 95, this.balanceText, this.moneyType);
        // The line is steady once blinkTimer is 0; while it counts down it shows when blinkTimer %
        // 10 is 6 to 9, e.g. shown at 48, hidden at 44.
        if (!this.canAfford && (this.blinkTimer == 0 || this.blinkTimer % 10 > 5)) {
            mFont.drawStringz(mFont.normalFont, g, Caption.notEnough + " " + this.item.getCurrencyName(), 9, 123, 0, -65536, -16777216);
        }
    }

    @Override
    public final void update() {
        this.canAfford = true;
        // A negative product means the int multiplication overflowed, e.g. 999 × 3,000,000 exceeds
        // 2,147,483,647. The amount is then reset to 0, which makes the next total 0 and blocks
        // the buy.
        this.totalPrice = this.amountInput.getNumber() * this.item.getPrice();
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
            } else if (this.item.buyKimCuong > 0) {
                // buyKimCuong balances come from GameScreen's pendingWidth and buyTienClan
                // balances from pendingLevel, both as plain text without formatNumber.
                this.balanceText = "" + GameScreen.getInstance().pendingWidth;
                if (GameScreen.getInstance().pendingWidth < this.totalPrice) {
                    this.canAfford = false;
                }
            } else if (this.item.buyTienClan > 0) {
                this.balanceText = "" + GameScreen.getInstance().pendingLevel;
                if (GameScreen.getInstance().pendingLevel < this.totalPrice) {
                    this.canAfford = false;
                }
            }

            if (this.blinkTimer > 0) {
                --this.blinkTimer;
            }

            // Point the task helper at the next control to press during the guided step
            if (!DataCenter.gI().isTutorialDone()) {
                // In this state, a total of 3 or more moves the helper to posX+75, posY+140; a
                // smaller total puts it at posX+150, posY+48, level with the plus button at 140,
                // 46.
                if (GameScreen.getInstance().mouseX == 3 && GameScreen.getInstance().mouseY == 0) {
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
        switch (region.type) {
            case 1000:
                this.popupMenu = this.createItemPopup(region, this, this.item);
                break;
            case 1001:
                // Minus steps down and clamps at minValue, so this button never takes the amount
                // below 1; plus adds one with no check in this method.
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

                GoiRong_ShopBuyDialog dialog = this;

                try {
                    // Buy request: shop entry id and amount
                    Message message;
                    (message = Message.create((byte) -34)).writeShort(dialog.item.idBuy);
                    message.writeShort(dialog.amountInput.getNumber());
                    message.sendMessage();
                } catch (Exception ex) {
                    // A failure to send is only logged.
                    Utils.printlnException(ex);
                }
            default:
        }
    }
}
