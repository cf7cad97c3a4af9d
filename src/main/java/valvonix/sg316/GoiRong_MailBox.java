/*
 * Adds a mailbox tab (index 0) to the mail compose window. The tab shows a scrollable list of
 * GameScreen.friendList2 entries, each row with a check box, plus select-all, delete, delete-all
 * and a bulk-action button. Row check boxes and their touch selectors live in arrays that
 * buildRows builds, matched to friendList2 by index. createEvents registers a region for each
 * fully visible row and one for the list, and handleEvent routes those regions and the button
 * codes to toggling, the detail popup and deletion. Deletion skips entries with attachments and
 * sends message 88 listing each entry's level.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_MailBox extends GoiRong_MailCompose {

    /**
     * Scroll list with one row per friendList2 entry, 30 pixels per row; its pressedIndex and
     * hoverIndex drive row highlighting and the 1005 region.
     */
    private GoiRong_ScrollView rowPanel;
    /**
     * Per-row hit areas linked to rowPanel; createEvents moves each one to its row's scrolled
     * check box and registers it as region 8000 + row.
     */
    private GoiRong_ScrollView[] rowSelectors;
    /**
     * Row selection state, indexed like friendList2 as it was when buildRows ran; deletion reads
     * it, paint and update draw and animate it.
     */
    private GoiRong_CheckBox[] rowCheckBoxes;
    /**
     * Kept in step with the rows: checked only while every row is checked, and toggling it through
     * command 1000 sets or clears all rows.
     */
    private GoiRong_CheckBox selectAllBox;
    /**
     * Chooses between the inherited compose paint and a bare frame, and decides whether the first
     * inherited touch region is dropped; it starts true and replyTo sets it true.
     */
    private boolean composing = true;

    public GoiRong_MailBox(MainScreen screen) {
        super(screen, new String[]{Caption.mailBoxTitle});
        super.screen = screen;
        // Resizes after the compose constructor sized the window, so the button positions computed
        // below use this width.
        this.show(320, 222);
        hasHeader = false;
        selectAllBox = createCheckBox(12, contentTop() + 10, Caption.selectAllLabel, 1000);
        addToTab(selectAllBox, 0);
        Vector buttons = new Vector<>();
        GoiRong_Button button = createButton(0, 0, Caption.bulkActionLabel, this, 1004, 7);
        buttons.add(button);
        button = createButton(0, 0, Caption.deleteLabel, this, 1001, 7);
        buttons.add(button);
        button = createButton(0, 0, Caption.deleteAllLabel, this, 1002, 7);
        buttons.add(button);
        // Lays the three 60x20 buttons out right to left, 3 pixels apart: with width 320 the x
        // positions are 247, 184 and 121, so the bulk-action button, added first, sits rightmost.
        for (int i = 0; i < buttons.size(); i++) {
            ((GoiRong_Button) buttons.get(i)).setSize(60, 20);
            ((GoiRong_Button) buttons.get(i)).setPosition(GoiRong_MailBox.this.width - 8 - 2 - (i + 1) * (((GoiRong_Button) buttons.get(i)).width + 3), contentTop() + 7);
            addToTab((GoiRong_Widget) buttons.get(i), 0);
        }
        // the window's close button serves the mailbox tab too (the compose tab has its own)
        addToTab(closeButton, 0);
        // Rows come after selectAllBox because the list is placed 20 pixels under it.
        buildRows();
        setTabIndex(0);
    }

    @Override
    public final void setItems(Item[] items) {
        // Only non-null items whose lock flag is off are appended; itemList is not cleared first.
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && !items[i].lock) {
                itemList.add(items[i]);
            }
        }
    }

    public final void buildRows() {
        // The row count is read from friendList2 now; the arrays below get the same size, so rows
        // match entries by index.
        rowPanel = new GoiRong_ScrollView((byte)1, selectAllBox.posX, selectAllBox.posY + 20, GoiRong_MailBox.this.width - 8 - selectAllBox.posX - 5, 150, 30, GameScreen.getInstance().friendList2.size());
        rowCheckBoxes = new GoiRong_CheckBox[GameScreen.getInstance().friendList2.size()];
        rowSelectors = new GoiRong_ScrollView[GameScreen.getInstance().friendList2.size()];
        for (int i = 0; i < GameScreen.getInstance().friendList2.size(); i++) {
            // Each check box sits at the left of its row, 7 pixels down: with 30-pixel rows, row 2
            // lands at y 67 in list coordinates.
            rowCheckBoxes[i] = new GoiRong_CheckBox(0, i * rowPanel.itemSize + 7, "", this, 0);
            // The selector is a one-cell panel the size of the check box, tied to rowPanel so that
            // its hit area follows the list.
            rowSelectors[i] = new GoiRong_LinkedPanel((byte)1, 0, 0, rowCheckBoxes[i].width, rowCheckBoxes[i].height, rowCheckBoxes[i].height, 1, rowPanel);
        }
    }

    @Override
    public final void handleCommandFrom(int code, Object data, mScreen caller) {
        // the item popups' "Put in" (bag tab) and "Take out" (the compose form's attachment)
        super.handleCommandFrom(code, data, caller);
        // Command 1000 comes from selectAllBox; no other code is acted on here.
        if (tabs.index == 0) {
            switch (code) {
                case 1000:
                    code = 0;
                    for (int i = 0; i < rowCheckBoxes.length; i++) {
                        if (rowCheckBoxes[i].checked) {
                            code++;
                        }
                    }
                    // The code variable is reused as a counter. If any row is unchecked, every row
                    // becomes checked; otherwise all are cleared. With 3 rows and 2 checked, 2 !=
                    // 3 gives true, and with all 3 checked it gives false. An empty list gives
                    // false.
                    boolean allSelected = code != rowCheckBoxes.length;
                    selectAllBox.checked = allSelected;
                    for (code = 0; code < rowCheckBoxes.length; code++) {
                        rowCheckBoxes[code].checked = allSelected;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void handleResult(int code, Object data) {
    }

    @Override
    public final void paint(Graphics g) {
        GoiRong_RewardEntry msg;
        int offsetX;
        int offsetY;
        try {
            // While composing, the compose window's paint draws the frame and tabs; otherwise only
            // a bare frame with the mailbox title is drawn.
            if (composing) {
                super.paint(g);
            } else {
                paintFrame(g, posX, this.posY, width, height, Caption.mailBoxTitle, (byte)2, hasHeader);
            }
            if (tabs.index == 0) {
                paintObject(g, rowPanel);
                for (int i = 0; i < rowCheckBoxes.length; i++) {
                    // Each row is guarded on its own, so an entry that fails to read or cast, such
                    // as an index past the list's end, skips only that row.
                    try {
                        msg = (GoiRong_RewardEntry) GameScreen.getInstance().friendList2.elementAt(i);
                        // Only rows scrolled into view are drawn, in list coordinates, each
                        // itemSize high.
                        if (rowPanel.isIndexVisible(i)) {
                            drawFrame(g, 22, i * rowPanel.itemSize, rowPanel.width - 22, rowPanel.itemSize - 1, 46, 22, 23, 1, 1);
                            // A pressed row gets the selection highlight; a hovered row's tag is
                            // drawn one pixel right and down instead.
                            if (i == rowPanel.pressedIndex) {
                                ImageCenter.drawSelection(g, 23, i * rowPanel.itemSize + 1, rowPanel.width - 22 - 2, rowPanel.itemSize - 1 - 2);
                                mFont.drawString(mFont.primary, g, msg.tag, 55, i * rowPanel.itemSize + 7, 0, -1, -10275328);
                            } else if (i == rowPanel.hoverIndex) {
                                mFont.drawString(mFont.primary, g, msg.tag, 56, i * rowPanel.itemSize + 8, 0, -1, -10275328);
                            } else {
                                mFont.drawString(mFont.primary, g, msg.tag, 55, i * rowPanel.itemSize + 7, 0, -1, -10275328);
                            }
                            // enabled is set when an entry is opened (case 1005), so the icon
                            // tells opened rows from unopened ones.
                            if (msg.enabled) {
                                ImageCenter.drawImage(g, 418, 0, 40, i * rowPanel.itemSize + rowPanel.itemSize / 2 - 1, 3);
                            } else {
                                ImageCenter.drawImage(g, 83, 0, 40, i * rowPanel.itemSize + rowPanel.itemSize / 2 - 1, 3);
                            }
                            mFont.drawString(mFont.primary, g, msg.label, 55, 20 + i * rowPanel.itemSize, 0, -22360, -10275328);
                            // quality holds an end time in seconds; the remaining seconds are
                            // formatted, so quality equal to now plus 3600 passes 3600.
                            mFont.drawString(mFont.secondary, g, Caption.expiryPrefix + Utils.formatDuration((int)(msg.quality - Utils.currentTimeMillis() / 1000L)), rowPanel.width - 6, 20 + i * rowPanel.itemSize, 1, -6488, -10275328);
                            if (msg.hasContent()) {
                                mFont.drawStringz(mFont.primary, g, Caption.attachmentMark, rowPanel.width - 8, i * rowPanel.itemSize + 8, 1, -2560, -10275328);
                            }
                            // The check box paints at its own origin, so the graphics offset is
                            // moved to its row and restored right after.
                            offsetX = g.translateX;
                            offsetY = g.translateY;
                            applyOffset(g, offsetX + rowCheckBoxes[i].posX, offsetY + rowCheckBoxes[i].posY);
                            rowCheckBoxes[i].paint(g);
                            applyOffset(g, offsetX, offsetY);
                        }
                    } catch (Exception ex) {
                    }
                }
                // The list's clip is dropped before the count line is drawn at the window's
                // bottom.
                resetClip(g);
                mFont.drawString(mFont.tertiary, g, Caption.mailCountPrefix + GameScreen.getInstance().friendList2.size() + " " + Caption.mailCountSuffix, 12, height - 14, 0, -1);
                rowPanel.paintScrollbarWith(g, this);
            }
        } catch (Exception ex) {
            Utils.printlnException(ex);
        }
    }

    @Override
    public final void update() {
        try {
            super.update();
            if (tabs.index == 0) {
                // List and row animation run only while the mailbox tab is shown.
                rowPanel.animateScroll();
                for (int i = 0; i < rowCheckBoxes.length; i++) {
                    rowCheckBoxes[i].update();
                    rowSelectors[i].animateScroll();
                    if (rowSelectors[i].hoverIndex != -1) {
                        rowCheckBoxes[i].hovered = true;
                    } else {
                        rowCheckBoxes[i].hovered = false;
                    }
                }
            } else if (tabs.index == tabCount()) {
                loadItems();
            }
        } catch (Exception ex) {
            Utils.printlnException(ex);
        }
        if (GameScreen.getInstance().mouseX == 5 && GameScreen.getInstance().mouseY == 7) {
            close();
        }
    }

    @Override
    public final Vector createEvents() {
        Vector buttons = super.createEvents();
        try {
            // Without composing, the first region from the compose window is removed, in step with
            // paint drawing only a bare frame.
            if (!composing) {
                buttons.removeElementAt(0);
            }
            if (tabs.index == 0) {
                for (int i = 0; i < rowSelectors.length; i++) {
                    // Converts the check box position to window space, less the scroll offset:
                    // panel posY 50, box posY 67 and offset 40 give 77.
                    int buttonX = rowPanel.posX + rowCheckBoxes[i].posX;
                    int buttonY = rowPanel.posY + rowCheckBoxes[i].posY - rowPanel.offset;
                    // A row gets a region only when both its top-left and bottom-right corners lie
                    // inside the list, so partly scrolled rows get none.
                    if (Utils.inRect(rowPanel.posX, rowPanel.posY, rowPanel.posX + rowPanel.width, rowPanel.posY + rowPanel.height, buttonX, buttonY) && Utils.inRect(rowPanel.posX, rowPanel.posY, rowPanel.posX + rowPanel.width, rowPanel.posY + rowPanel.height, buttonX + rowCheckBoxes[i].width, buttonY + rowCheckBoxes[i].height)) {
                        // The selector is moved onto the box before its region is made, so the
                        // region covers where the box is drawn now.
                        rowSelectors[i].posX = (short)buttonX;
                        rowSelectors[i].posY = (short)buttonY;
                        buttons.addElement(rowSelectors[i].createRegion(8000 + i, this));
                    }
                }
                // The whole list becomes region 1005, which handleEvent reads through its
                // pressedIndex.
                buttons.addElement(rowPanel.createRegion(1005, this));
            }
        } catch (Exception ex) {
            Utils.printlnException(ex);
        }
        return buttons;
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion tab, int x, int y) {
        // The compose window handles the event first; the rest runs only on the mailbox tab.
        super.handleEvent(tab, x, y);
        if (tabs.index == 0) {
            // Codes 8000 to 8999 are row check boxes. After one is toggled, selectAllBox is
            // checked only if every row now is: 3 of 3 checked sets it, 2 of 3 clears it.
            if (tab.type >= 8000 && tab.type < 9000) {
                int index = tab.type - 8000;
                GoiRong_CheckBox box = rowCheckBoxes[index];
                boolean f = !rowCheckBoxes[index].checked;
                box.checked = f;
                int i = 0;
                for (int j = 0; j < rowCheckBoxes.length; j++) {
                    if (rowCheckBoxes[j].checked) {
                        ++i;
                    }
                }
                if (i == rowCheckBoxes.length) {
                    f = true;
                    selectAllBox.checked = f;
                } else {
                    f = false;
                    selectAllBox.checked = f;
                }
            }
            switch (tab.type) {
                // Delete all checks every row first, then goes through the same confirmation as
                // delete.
                case 1002:
                    selectAllBox.checked = true;
                    for (x = 0; x < rowCheckBoxes.length; x++) {
                        final GoiRong_CheckBox box = rowCheckBoxes[x];
                        final boolean checked = true;
                        box.checked = checked;
                    }
                    confirmDelete(true);
                    return;
                // Both delete buttons ask first. The confirmation answers with 2001, which runs
                // confirmDelete(false) on the selection as it stands at that time.
                case 1001:
                    confirmDelete(true);
                    return;
                case 1003:
                    replyTo((GoiRong_RewardEntry) null);
                    return;
                // The bulk action also asks first; its answer 2003 sends message -50, and a failed
                // send is ignored.
                case 1004:
                    screen.showConfirm(Caption.bulkActionConfirm, 2003, this);
                    return;
                case 2001:
                    confirmDelete(false);
                    return;
                case 1005:
                    // A negative pressedIndex means no row is pressed, so nothing opens.
                    if (tab.owner.pressedIndex >= 0) {
                        int index = tab.owner.pressedIndex;
                        try {
                            GoiRong_RewardEntry msg = (GoiRong_RewardEntry) GameScreen.getInstance().friendList2.elementAt(index);
                            // The detail popup starts 100 pixels above the touch, near the
                            // window's right side.
                            GoiRong_OfferDialog popup = new GoiRong_OfferDialog(this.width - 8 - 100, y - 100, 0, this, msg);
                            // keep the detail popup inside the screen
                            if (popup.posX > DataCenter.gI().width - popup.width - this.posX) {
                                // Popup positions are relative to the window, so the screen limits
                                // are shifted by the window's position: screen width 800, popup
                                // width 200 and window x 100 cap posX at 500.
                                popup.posX = (short) (DataCenter.gI().width - popup.width - this.posX);
                            }
                            if (popup.posX < -this.posX) {
                                popup.posX = (short) -this.posX;
                            }
                            if (popup.posY > DataCenter.gI().height - popup.height - this.posY) {
                                popup.posY = (short) (DataCenter.gI().height - popup.height - this.posY);
                            }
                            // Iterating backwards lets removeWidget drop earlier detail popups
                            // without skipping any, so only the new one stays open.
                            for (int i = widgets.size() - 1; i >= 0; i--) {
                                GoiRong_Widget child = (GoiRong_Widget) widgets.get(i);
                                if (child instanceof GoiRong_OfferDialog) {
                                    removeWidget(child);
                                }
                            }
                            addWidget(popup);
                            popupMenu = popup;
                            // A second clamp checks the popup position against the raw screen size
                            // and keeps it below the top edge.
                            if (popupMenu.posX + popupMenu.width > DataCenter.gI().width) {
                                popupMenu.posX = (short) (DataCenter.gI().width - popupMenu.width);
                            }
                            if (popupMenu.posY + popupMenu.height > DataCenter.gI().height) {
                                popupMenu.posY = (short) (DataCenter.gI().height - popupMenu.height);
                            }
                            if (popupMenu.posY < 0) {
                                popupMenu.posY = 0;
                            }
                            // The first opening sets the flag and sends message 96 with the
                            // entry's level, the same value sendDelete sends for each entry.
                            if (!msg.enabled) {
                                msg.enabled = true;
                                Message readMsg = new Message((byte) 96);
                                readMsg.writeShort(msg.level);
                                readMsg.sendMessage();
                            }
                        } catch (Exception ex) {
                            Utils.printlnException(ex);
                            return;
                        }
                    }
                    return;
                case 2002:
                    // Collects every opened entry that has no attachment; if none qualify, only a
                    // message is shown.
                    Vector items = new Vector();
                    for (x = 0; x < GameScreen.getInstance().friendList2.size(); x++) {
                        GoiRong_RewardEntry msg = (GoiRong_RewardEntry) GameScreen.getInstance().friendList2.elementAt(x);
                        if (msg.enabled && !msg.hasContent()) {
                            items.add(msg);
                        }
                    }
                    if (items.size() > 0) {
                        sendDelete(items);
                        return;
                    }
                    DataCenter.gI().currentScreen.showMessage(Caption.nothingToDeleteMessage, -65536);
                    return;
                case 2003:
                    try {
                        Message msg2 = Message.create((byte) -50);
                        msg2.sendMessage();
                    } catch (Exception ex) {
                    }
            }
        }
    }

    public final void replyTo(GoiRong_RewardEntry msg) {
        // Switches to the compose form tab, index tabCount() - 1; with a null entry the form keeps
        // whatever it held.
        composing = true;
        setTabIndex(tabCount() - 1);
        if (msg != null) {
            // The entry's label becomes the reply recipient.
            recipientBox.setString(msg.label);
            // A subject that already contains the prefix is not set, so a reply to "Re: Hi" never
            // becomes "Re: Re: Hi"; the subject box then keeps its previous text.
            if (!msg.tag.contains("Re: ")) {
                subjectBox.setString("Re: " + msg.tag);
            }
        }
    }

    private void confirmDelete(boolean forceConfirm) {
        Vector items = new Vector();
        // Counts checked entries that are held back because they carry an attachment.
        int safeCount = 0;
        for (int i = 0; i < GameScreen.getInstance().friendList2.size(); i++) {
            GoiRong_RewardEntry msg = (GoiRong_RewardEntry) GameScreen.getInstance().friendList2.elementAt(i);
            // Rows are read by friendList2 index, so rowCheckBoxes must match the list as
            // buildRows built it.
            if (rowCheckBoxes[i].checked) {
                if (!msg.hasContent()) {
                    items.add(msg);
                } else {
                    safeCount++;
                }
            }
        }
        // With nothing deletable, the message says why: attachments blocked the whole selection,
        // or nothing was selected.
        if (items.size() <= 0) {
            if (safeCount > 0) {
                DataCenter.gI().currentScreen.showMessage(Caption.cannotDeleteMessage, -65536);
            } else {
                DataCenter.gI().currentScreen.showMessage(Caption.nothingToDeleteMessage, -65536);
            }
        } else if (forceConfirm) {
            // The confirmation answers with 2001, which comes back here with forceConfirm false
            // and sends.
            DataCenter.gI().currentScreen.showConfirm(Caption.deleteConfirm, 2001, this);
        } else {
            sendDelete(items);
        }
    }

    @Override
    public final void onClose() {
        super.onClose();
    }

    /**
     * Static, so it takes any list of entries, as case 2002 passes one.
     */
    public static void sendDelete(Vector items) {
        try {
            // Message 88 holds a short count, then each entry's level as a short: levels 5 and 9
            // give 2, 5, 9. Any failure while building is logged and nothing is sent.
            Message msg = new Message((byte) 88);
            msg.writeShort(items.size());
            for (int i = 0; i < items.size(); i++) {
                GoiRong_RewardEntry item = (GoiRong_RewardEntry) items.elementAt(i);
                msg.writeShort(item.level);
            }
            msg.sendMessage();
        } catch (Exception ex) {
            Utils.printlnException(ex);
        }
    }

    public final void composeTo(String name) {
        // Opens the compose form, then fills in the given recipient.
        replyTo((GoiRong_RewardEntry) null);
        recipientBox.setString(name);
    }
}
