/*
 * Builds the compose window. Tab tabCount() - 1 holds a form with subject, recipient, content and
 * money fields, and tab tabCount() is a bag tab for choosing one item to attach. Sending writes
 * message 87 from the form fields and the attachment's bag index; the form is emptied only when
 * onMailSent runs. putItem takes an attached item out of its bag slot, and takeItem or onClose
 * puts it back. Recent recipient names live in GameScreen.chatMessages, read from a per-player
 * file in the constructor and written back by saveNameCache in the same format.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public class GoiRong_MailCompose extends GoiRong_TabPanel {

    /**
     * Opens the friend search dialog (command 2); update disables it while no friend is online.
     */
    public final GoiRong_Button addButton;
    public TextBox contentBox;
    public TextBox subjectBox;
    public TextBox recipientBox;
    public TextBox amountBox;
    /** khung vật phẩm***/
    private GoiRong_ScrollView itemSlot;
    /**
     * The item held out of its bag while attached; its indexTemp and index name the bag slot it
     * came from, and index is sent as the attachment.
     */
    public Item attachedItem;
    /**
     * Draws the slot as selected; a slot tap sets it and every handleEvent clears it first, so any
     * other tap clears it.
     */
    private boolean selectingItem;
    private GoiRong_Button backButton;

    public GoiRong_MailCompose(MainScreen mainScreen, String[] tabs) {
        super(mainScreen, tabs);
        hasHeader = false;
        // Sizes the window before any widget is placed, since contentTop() and height set their
        // positions.
        show(299, 212);
        GoiRong_MenuData tabSelector;
        (tabSelector = new GoiRong_MenuData(-1000)).lines = new String[3];
        int i = 0;
        while (i <= 0) {
            tabSelector.lines[i] = tabs[i];
            i++;
        }
        tabSelector.lines[1] = Caption.composeTitle;
        tabSelector.lines[2] = Caption.secondTabTitle;
        setupTabs(tabSelector, 210, 88, 3);
        // the bag tab lists the bag
        requestItems();
        // Subject and recipient fields take at most 26 characters; they and the content box belong
        // to the form tab.
        subjectBox = addTextField(65, this.contentTop() + 5, 204, "", this,0);
        byte inputLength = 26;
        subjectBox.maxLength = inputLength;
        subjectBox.setHint(Caption.subjectHint);
        subjectBox.setSize(204, 21);
        addToTab(subjectBox, tabCount() - 1);
        recipientBox = addTextField(65, this.contentTop() + 30, 204, "", this,0);
        inputLength = 26;
        recipientBox.maxLength = inputLength;
        recipientBox.setString("");
        recipientBox.setHint(Caption.recipientHint);
        recipientBox.setSize(204, 21);
        addToTab(recipientBox, tabCount() - 1);
        contentBox = addTextBox(65, this.contentTop() + 55, 204, Caption.contentHint, this,3);
        addToTab(contentBox, tabCount() - 1);
        // the bag tab's way back to the form
        backButton = createButton(8, height - 33, Caption.backLabel, this, 3, -8);
        // The bag tab gets the close and back buttons; back carries command 3, which handleEvent
        // turns into a switch to the form.
        addToTab(closeButton, tabCount());
        addToTab(backButton, tabCount());
        // Placed under the content box first, then moved to the money label's row below.
        this.amountBox = new TextBox(65, GoiRong_MailCompose.this.contentBox.posY + contentBox.height + 3, 92, "", this, 0, 2, 0);
        this.amountBox.setString("");
        addToTab(amountBox, tabCount() - 1);
        GoiRong_Button cancelBtn = createButton(width - 90, height - 33, Caption.closeLabel, this,0 ,-8);
        addToTab(cancelBtn, tabCount() - 1);
        GoiRong_Button sendBtn = createButton(width - 156, height - 33, Caption.sendLabel, this,1 ,-8);
        addToTab(sendBtn, tabCount() - 1);
        // Sits 5 pixels right of the recipient field and one pixel lower, as command 2.
        this.addButton = createButton(GoiRong_MailCompose.this.recipientBox.posX + GoiRong_MailCompose.this.recipientBox.width + 5, GoiRong_MailCompose.this.recipientBox.posY + 1, Caption.pickRecipientLabel, this, 2, -8);
        this.addButton.setSize(34, 20);
        addToTab(addButton, tabCount() - 1);
        // A single 28-pixel cell holds the attachment; region 2000 comes from it.
        itemSlot = new GoiRong_ScrollView((byte)1, 239, this.contentBox.posY + GoiRong_MailCompose.this.contentBox.height + 3, 28, 28, 28, 1);
        // the money box and the item slot stand on the row of their labels (paint)
        amountBox.setPosition(amountBox.posX, contentTop() + 106);
        itemSlot.posY = (short) (contentTop() + 103);
        // The recent-names list is replaced each time a window is built and refilled from the
        // saved cache; with no cache file it stays empty.
        GameScreen.getInstance().chatMessages = new Vector<>();
        Reader data = null;
        try {
            data = Binary.createReader("mail_name_caches" + GoiRong_Player.getInstance().idEntity);
            if (data != null) {
                // The file starts with a short count, followed by that many encoded strings, as
                // saveNameCache writes them.
                short n = data.dis.readShort();
                for (i = 0; i < n; i++) {
                    GameScreen.getInstance().chatMessages.add(Utils.decode(data.readUTF()));
                }
            }
        } catch (Exception ex) {
            Utils.printlnException(ex);
        } finally {
            // The reader is closed whether or not reading succeeded.
            if (data != null) {
                data.close();
            }
        }
    }

    @Override
    public void handleResult(int type, Object data) {
    }

    @Override
    public void update() {
        super.update();
        // The pick-recipient button stays disabled while no friend is online to pick.
        boolean online = false;
        // With an empty friend list the flag stays false, so the button is disabled.
        for (int i = 0; i < GameScreen.getInstance().friendList.size(); i++) {
            online |= ((GoiRong_MenuItem) GameScreen.getInstance().friendList.elementAt(i)).enabled;
        }
        this.addButton.setDisabled(!online);
        // The slot animates only while the form is shown.
        if (tabs.index == tabCount() - 1) {
            itemSlot.animateScroll();
        }
    }

    /** paint thư mới ***/
    @Override
    public void paint(Graphics g) {
        // Without tabs, only a plain titled frame is drawn.
        if (tabCount() <= 0) {
            paintFrame(g, this.posX, this.posY, width, height, Caption.composeTitle, (byte)2, hasHeader);
        } else {
            super.paint(g);
        }
        if (GoiRong_MailCompose.this.tabs.index == tabCount() - 1) {
            // Labels are right-aligned at x 60 and fields start at x 65; the money and item labels
            // sit on the rows the boxes were moved to.
            mFont.drawStringz(mFont.primary, g, Caption.subjectLabel, 60, this.contentTop() + 14, 1, -6488, -10275328);
            mFont.drawStringz(mFont.primary, g, Caption.recipientLabel, 60, this.contentTop() + 39, 1, -6488, -10275328);
            mFont.drawStringz(mFont.primary, g, Caption.contentLabel, 60, this.contentTop() + 63, 1, -6488, -10275328);
            mFont.drawStringz(mFont.primary, g, Caption.moneyLabel, 60, this.contentTop() + 114, 1, -6488, -10275328);
            mFont.drawStringz(mFont.primary, g, Caption.itemLabel, 233, this.contentTop() + 114, 1, -6488, -10275328);
            mFont.drawStringz(mFont.primary, g, Caption.feeLabel, 60, this.contentTop() + 153, 1, -6488, -10275328);
            // The flat fee of 10 is always shown; the 1% line appears only once an amount above
            // zero is entered.
            mFont.drawStringz(mFont.primary, g, "10", 65, this.contentTop() + 153, 0, -3089954, -16777216);
            paintMoney(g, 65, this.contentTop() + 153, "10", (byte)0);
            if (amountBox.getIntValue() > 0) {
                mFont.drawStringz(mFont.primary, g, "1%", 65, this.contentTop() + 170, 0, -3089954, -16777216);
                paintMoney(g, 65, this.contentTop() + 170, "1%", (byte)0);
            }
            paintItemSlot(g, itemSlot.posX, itemSlot.posY, attachedItem, selectingItem);
        }
    }

    @Override
    public Vector createEvents() {
        Vector buttons = super.createEvents();
        // Mirrors paint: without tabs, the first inherited region is dropped.
        if (tabCount() <= 0) {
            buttons.removeElementAt(0);
        }
        if (tabs.index == tabCount() - 1) {
            buttons.add(itemSlot.createRegion(2000,this));
            // The fee label area opens the fee tip (2002).
            buttons.addElement(new GoiRong_TouchRegion(2002, 35, 188, 95, 215, (GoiRong_ScrollView) null, this));
            // Region 2001 spans the whole screen in window coordinates; this class's switch has no
            // case for it, so a tap there only clears selectingItem here.
            buttons.add(new GoiRong_TouchRegion(2001, -posX, -posY, DataCenter.gI().width * 2, DataCenter.gI().height + posY * 2, (GoiRong_ScrollView) null, this));
        }
        return buttons;
    }

    /** các button củư thư ***/
    @Override
    public void handleEvent(GoiRong_TouchRegion tab, int x, int y) {
        selectingItem = false;
        // Closing from the bag tab releases held items before the base handling runs.
        if (tabs.index == tabCount() && tab.type == 0) {
            releaseHeldItems();
        }
        super.handleEvent(tab, x, y);
        if (tabs.index == tabCount() && tab.type == 3) {
            setTabIndex(tabCount() - 1);
            return;
        }
        if (tabs.index == tabCount() - 1) {
            switch (tab.type) {
                case 0:
                    close();
                    return;
                case 1:
                    try {
                        int money = this.amountBox.getIntValue();
                        // The money sent plus the flat fee of 10 must be covered: with
                        // visibleChars 500 and 495 entered, 500 < 505 refuses, and the message
                        // offers 490.
                        if (GoiRong_Player.getInstance().visibleChars < money + 10) {
                            DataCenter.gI().currentScreen.showMessage(Utils.replaceAll(Caption.moneyLimitFormat, Utils.formatNumber(GoiRong_Player.getInstance().visibleChars - 10)), -65536);
                            return;
                        }
                        String subject = this.subjectBox.getString().trim();
                        // An empty subject falls back to the default caption.
                        if (subject == null || subject.equals("")) {
                            subject = Caption.defaultSubject;
                        }
                        String recipient = this.recipientBox.getString().trim();
                        String content = this.contentBox.getString().trim();
                        if (subject.length() <= 0) {
                            DataCenter.gI().currentScreen.showMessage(Caption.emptySubjectMessage, -65536);
                            return;
                        }
                        if (recipient.length() <= 0) {
                            DataCenter.gI().currentScreen.showMessage(Caption.emptyRecipientMessage, -65536);
                            return;
                        }
                        // Message 87 carries recipient, subject and content as UTF, the money as
                        // an int, then the attachment's bag index, or -1 when there is none. The
                        // form is left as it is; onMailSent clears it.
                        Message msg = new Message((byte)87);
                        msg.writeUTF(recipient);
                        msg.writeUTF(subject);
                        msg.writeUTF(content);
                        msg.writeInt(money);
                        if (this.attachedItem == null) {
                            msg.writeShort(-1);
                        } else {
                            msg.writeShort(this.attachedItem.index);
                        }
                        msg.sendMessage();
                        return;
                    } catch (Exception ex) {
                        Utils.printlnException(ex);
                        return;
                    }
                case 2:
                    this.screen.setScreen(new GoiRong_FriendSearchDialog(this.screen, this));
                    return;
                case 2000:
                    selectingItem = true;
                    if (attachedItem == null) {
                        // An empty slot shows a hint; a filled one opens the item popup for the
                        // attachment.
                        popupMenu = createTextPopup(Caption.attachItemTip, this, itemSlot.posX + 32, itemSlot.posY, 32);
                    } else {
                        popupMenu = createItemPopup(this, tab, attachedItem);
                    }
                    return;
                case 2002:
                    popupMenu = createTextPopup(Utils.replaceAll(Caption.feeTipFormat, Utils.formatNumber(10)), this, x + 10, y, 10);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        // An attachment still held on close is written back into slot index of bag indexTemp
        // before the field is cleared.
        if (attachedItem != null) {
            GoiRong_Player.getInstance().getBag(attachedItem.indexTemp)[attachedItem.index] = attachedItem;
            attachedItem = null;
        }
    }

    /**
     * Writes a short count and the encoded names to the file keyed by the player's idEntity; the
     * writer is closed even when writing fails.
     */
    public static void saveNameCache() {
        Writer data = null;
        try {
            data = new Writer();
            data.writeShort(GameScreen.getInstance().chatMessages.size());
            for (int i = 0; i < GameScreen.getInstance().chatMessages.size(); i++) {
                data.writeUTF(Utils.encode((String) GameScreen.getInstance().chatMessages.elementAt(i)));
            }
            data.saveToFile("mail_name_caches" + GoiRong_Player.getInstance().idEntity);
        } catch (Exception ex) {
            Utils.printlnException(ex);
        } finally {
            if (data != null) {
                data.close();
            }
        }
    }

    /** An item put in from the bag tab is the attachment; one attached before goes back. */
    @Override
    public boolean putItem(Item item) {
        // A null item is refused; a new item replaces the current one, which takeItem first
        // returns to its bag.
        if (item == null) {
            return false;
        }
        if (attachedItem != null) {
            takeItem(attachedItem);
        }
        attachedItem = item;
        Item[] bag = GoiRong_Player.getInstance().getBag(item.indexTemp);
        // The bag slot is emptied only if the index is in range and the slot still holds this very
        // item.
        if (bag != null && item.index >= 0 && item.index < bag.length && bag[item.index] == item) {
            bag[item.index] = null;
        }
        // The bag list is reloaded and the form tab shown, so the filled slot is visible.
        loadItems();
        setTabIndex(tabCount() - 1);
        return true;
    }

    /** Takes the attachment off: it goes back to its bag slot. */
    @Override
    public void takeItem(Item item) {
        // Only the current attachment can be taken off; any other item is ignored.
        if (item == null || item != attachedItem) {
            return;
        }
        Item[] bag = GoiRong_Player.getInstance().getBag(item.indexTemp);
        // The item goes back only into an empty slot; if the slot was refilled meanwhile, the item
        // is not written to the bag, yet the attachment is still cleared.
        if (bag != null && item.index >= 0 && item.index < bag.length && bag[item.index] == null) {
            bag[item.index] = item;
        }
        attachedItem = null;
        loadItems();
    }

    /**
     * The server took the mail (answer to 87): the form empties, the attachment is gone with the
     * mail, and the recipient heads the recent names (kept by saveNameCache).
     */
    public final void onMailSent() {
        String recipient = recipientBox.getString().trim();
        // removeElement drops an earlier copy so a name is never listed twice; inserting at 0
        // makes it the newest.
        GameScreen.getInstance().chatMessages.removeElement(recipient);
        GameScreen.getInstance().chatMessages.insertElementAt(recipient, 0);
        // Trimming drops the oldest: with 10 names plus a new one, index 10 is removed, leaving
        // 10.
        while (GameScreen.getInstance().chatMessages.size() > MAX_RECENT) {
            GameScreen.getInstance().chatMessages.removeElementAt(MAX_RECENT);
        }
        saveNameCache();
        // Re-enabled here; update recomputes it on the next frame from the friends online.
        addButton.setDisabled(false);
        subjectBox.setString("");
        contentBox.setString("");
        amountBox.setString("");
        // The attachment left with the mail, so it is dropped without going back to the bag; the
        // recipient field is kept.
        attachedItem = null;
    }

    /** How many recent recipients are kept. */
    public static final int MAX_RECENT = 10;
}
