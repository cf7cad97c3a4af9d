/*
 * Builds a 240 by 160 dialog from a message that carries, in order, two booleans and an int, then
 * shows a text box and three buttons whose enabled state depends on those booleans. Owners get
 * button 1002 and an enabled left and right pair; guests get button 1003 with the pair disabled. A
 * press either sends a choice at once or opens a confirm whose follow-up code comes back through
 * handleEvent. Each path ends in sendChoice, which posts the choice with the text box contents.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_GiftDialog extends UIScreen {

    private TextBox inputBox;
    private boolean isOwner;
    private boolean isPending;
    private int amount;

    /**
     * The reads must stay in the sender's order: isOwner, isPending, amount. Any exception from
     * reading or layout is caught and ignored, so the dialog keeps only what was set up before the
     * failure.
     */
    public GoiRong_GiftDialog(MainScreen mainScreen, Message msg) {
        try {
            isOwner = msg.readBoolean();
            isPending = msg.readBoolean();
            amount = msg.readInt();

            this.direction = 2;

            this.screen = mainScreen;

            show(240, 160);

            int textFieldX = 62;
            int textFieldY = 80;
            int textFieldWidth = 150;
            inputBox = createTextBox(textFieldX, textFieldY, textFieldWidth, "",
                    this, 0);

            GoiRong_Button button = null;

            if (isOwner) {

                button = addButton(Caption.giftOwnerButton,
                        1002);

                if (isPending) {
                    button.setDisabled(true);
                }

            } else {
                button = addButton(Caption.giftGuestButton,
                        1003);
            }

            // Centers the button horizontally and keeps its y: for a width of 240 and a button
            // width of 60, x = 120 - 30 = 90.
            button.setPosition(width / 2 - button.width / 2, button.posY);

            button = addLeftButton(Caption.giftLeftButton, 1004);

            // Moves the left button 30 pixels left of its default spot; the right button below is
            // moved 30 pixels right.
            button.setPosition(button.posX - 30, button.posY);

            button.setDisabled(!this.isOwner);

            // A pending owner gets the pending label on the left button, and it is disabled;
            // guests already have it disabled by the line above.
            if (isPending && isOwner) {

                button.text = Caption.giftPendingLabel;

                button.setDisabled(true);
            }

            button = addRightButton(Caption.giftRightButton, 1005);

            button.setPosition(button.posX + 30, button.posY);

            button.setDisabled(!this.isOwner);

        } catch (Exception e) {
        }
    }

    @Override
    public final void handleCommand(int selectedIndex, Object p) {
    }

    @Override
    public final void handleResult(int selectedIndex, Object p) {
    }

    @Override
    public final void handleCommandFrom(int selectedIndex, Object p, mScreen screen) {
    }

    @Override
    public final int getPanelOffset() {
        // Fixed offset of 5 reported to the base class.
        return 5;
    }

    @Override
    public final void paint(Graphics g) {

        paintBackground(g);

        if (amount > 0) {
            // amount is in seconds, the unit formatTime takes
            mFont.drawStringz(mFont.popupFont, g, Caption.giftTimePrefix + Utils.formatTime(amount), 12, 21, 20, -2560, -10275328);
        }

        // Text lines are spaced 16 pixels apart from y 21; the input hint sits lower at 91, near
        // the text box at y 80.
        mFont.drawStringz(mFont.popupFont, g, Caption.giftIntro, 12, 37, 20, -1, -10275328);
        mFont.drawStringz(mFont.popupFont, g, Caption.giftRuleTop, 12, 53, 20, -1, -10275328);
        mFont.drawStringz(mFont.popupFont, g, Caption.giftRuleBottom, 12, 69, 20, -1, -10275328);
        mFont.drawStringz(mFont.popupFont, g, Caption.giftInputHint, 12, 91, 20, -1, -10275328);
    }

    @Override
    public final void update() {
    }

    @Override
    public final Vector createEvents() {

        // Adds one type 0 region covering the full width and height on top of the base class
        // regions.
        Vector regions = super.createEvents();
        // the whole dialog area catches touches
        regions.addElement(new GoiRong_TouchRegion(
                0,
                0,
                0,
                width,
                height, background, this));
        return regions;
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion ao, int mouseX, int mouseY) {
        super.handleEvent(ao, mouseX, mouseY);

        MainScreen screen;

        // Codes 1002, 1003 and 1005 open a confirm with this dialog as listener, and the confirmed
        // codes 2012, 2013 and 2015 return here to send choices 0, 1 and 3. Code 1004 sends choice
        // 2 with no confirm, and 1001 does nothing.
        switch (ao.type) {
            case 1001:

                break;
            case 1002:
                screen = DataCenter.gI().currentScreen;

                screen.showConfirm(Caption.giftOwnerConfirm,
                        2012, this);
                break;
            case 1003:
                screen = DataCenter.gI().currentScreen;

                screen.showConfirm(
                        Caption.giftGuestConfirm, 2013,
                        this);
                break;
            case 1004:
                sendChoice(2);

                break;
            case 1005:
                
                screen = DataCenter.gI().currentScreen;

                screen.showConfirm( Caption.giftRightConfirm,
                        2015, this);
                break;
            case 2012:
                sendChoice(0);
                
                break;

            case 2013:
                sendChoice(1);
                
                break;
            case 2015:
                
                sendChoice(3);
                
                break;
        }
    }
    
    private void sendChoice(int choice) {
    	try {

            Message m;
            // Message -49 carries one choice byte, then the text box string as UTF; a failure to
            // build or send is ignored.
            m = Message.create((byte) -49);
            m.writeByte(choice);
            m.writeUTF(inputBox.getString());
            m.sendMessage();

        } catch (Exception e) {

        }
    }
}
