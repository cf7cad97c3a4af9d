/*
 * Lets the player place one inscribable bag item in a source slot, shows a preview grid of up to
 * 20 result items, and sends the inscribe request to the server after a confirmation. putItem
 * holds the item and asks the server for data with message -52. Each update on tab 0 rebuilds
 * resultSlots, either from lockedResult or locally from the source item's options. The start
 * button opens a confirm dialog that reports back as region type 2001, which sends message -51.
 * onClose writes any held item back into its bag position.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_InscribePanel extends GoiRong_TabPanel {

    /**
     * Holds at most one item, placed by putItem and removed by takeItem, onTabChanged or onClose.
     */
    public Item[] sourceSlots = new Item[1];
    /**
     * Cleared and refilled on every update of tab 0 and painted into the grid of optionSlots[2];
     * entries may stay null.
     */
    public Item[] resultSlots = new Item[20];
    /**
     * When set and a source item is present, update copies each entry into resultSlots and locks
     * it, so it must have at most 20 non-null entries; putItem, takeItem and an empty source slot
     * reset it to null.
     */
    public Item[] lockedResult;

    /**
     * Index 0 is the source slot and index 2 is the result grid; createEvents gives touch regions
     * only to indices 0 and 2, as types 1001 and 1003.
     */
    private GoiRong_SlotGrid[] optionSlots = new GoiRong_SlotGrid[3];
    private GoiRong_Button confirmButton;

    /**
     * Set to 1 just before the source slot's menu is shown and to 0 before any other slot's menu.
     */
    public int mode4;
    public GoiRong_Effect effectAnim;
    /**
     * While true, update leaves resultSlots empty and paint blinks the processing text instead of
     * the info text.
     */
    public boolean waitingConfirm;

    public GoiRong_InscribePanel(MainScreen screen) {
        super(screen, new String[]{Caption.featureNames[7], Caption.inventoryTab});
        optionSlots[0] = new GoiRong_SlotGrid((byte) 1, 202, getTopOffset() + 20, 30, 30, 30, 1, 1);
        optionSlots[1] = new GoiRong_SlotGrid((byte) 1, 242, getTopOffset() + 20, 30, 30, 30, 1, 1);
        optionSlots[2] = new GoiRong_SlotGrid((byte) 0, 14, getTopOffset() + 20, 128, 128, 32, 4, 4);
        confirmButton = addLabelWidget(width - 70, height - 33, Caption.start, this, 0, -8);
        addToTab(confirmButton, 0);
    }

    @Override
    public final void setItems(Item[] items) {
        for (int i = 0; i < items.length; i++) {
            // Null entries and items whose canInscribe is false are left out of the inventory
            // list.
            if (items[i] != null && items[i].canInscribe()) {
                itemList.add(items[i]);
            }
        }
    }

    @Override
    public final void onTabChanged(int method) {
        super.onTabChanged(method);
        if (waitingConfirm) {
            waitingConfirm = false;
            sourceSlots[0] = null;
        }
    }

    @Override
    public final void update() {
        super.update();
        // Tab 0 is the inscribe view; any other tab only reloads the item list.
        if (tabs.index == 0) {
            int i;
            for (i = 0; i < resultSlots.length; i++) {
                resultSlots[i] = null;
            }
            if (!waitingConfirm) {
                // With no source item the locked result is dropped as well, so the next item
                // starts from a local preview.
                if (sourceSlots[0] == null) {
                    lockedResult = null;
                } else if (lockedResult != null) {
                    for (i = 0; i < lockedResult.length; i++) {
                        resultSlots[i] = lockedResult[i];
                        resultSlots[i].lock = true;
                    }
                } else {
                    // Slot 0 always shows a new item built from the source's id; option items
                    // follow from slot 1.
                    resultSlots[0] = new Item(sourceSlots[0].id);
                    ItemOption[] itemOptions = sourceSlots[0].getOptions();
                    if (itemOptions != null) {
                        for (int t = 0; t < itemOptions.length; t++) {
                            // Only options whose template type is 14 add an entry, matched to
                            // DataCenter's optionItems by trimmed, lower-cased name.
                            if (itemOptions[t].getTemplate().type == 14) {
                                for (int j = 0; j < resultSlots.length; j++) {
                                    if (resultSlots[j] == null) {
                                        for (int k = 0; k < DataCenter.gI().optionItems.length; k++) {
                                            if (DataCenter.gI().optionItems[k].name.trim().toLowerCase().equals(itemOptions[t].getTemplate().name.trim().toLowerCase())) {
                                                resultSlots[j] = new Item(DataCenter.gI().optionItems[k].itemId);
                                                resultSlots[j].lock = true;
                                                break;
                                            }
                                        }
                                        // This break ends the search for a free slot whether or
                                        // not a name matched, so an unmatched option leaves its
                                        // slot free. For example, matched A, unmatched B and
                                        // matched C fill slots 1 and 2 with A and C.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            for (i = 0; i < optionSlots.length; i++) {
                optionSlots[i].animateScroll();
            }
        } else {
            loadItems();
        }

        // The effect advances by one step on every update, on any tab, and is dropped once it
        // reports finished.
        if (effectAnim != null) {
            effectAnim.advanceOnce();
            if (effectAnim.isFinished()) {
                effectAnim = null;
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        if (getTabCount() <= 0) {
            paintFrame(g, posX, posY, width, height, Caption.panelTitle, (byte) 2, hasHeader);
        } else {
            super.paint(g);
        }
        if (tabs.index == 0) {
            int i, j;
            mFont.drawStringz(mFont.fontNormal, g, Caption.inscribeHint, 14, getTopOffset() + 11, 0, -10831436, 0xff000000);
            // The x position moves left by 0, 1 or 2 pixels, changing every 3 ticks, which makes
            // the image nudge back and forth.
            ImageCenter.drawImage(g, 95, -30 * 12, optionSlots[0].posX - 40 - DataCenter.gI().tick1 / 3 % 3, getTopOffset() + 25, 20);

            // Hiển thị thông báo dựa vào tick
            if (waitingConfirm) {
                // The processing text shows when tick1 % 20 is 13 to 19, which is 7 ticks out of
                // every 20, so it blinks.
                if (DataCenter.gI().tick1 % 20 > 12) {
                    mFont.drawStringz(mFont.fontNormal, g, Caption.processing, 149, getTopOffset() + 108, 0, -2560, 0xff000000);
                }
            } else {
                mFont.drawStringz(mFont.fontNormal, g, Caption.inscribeInfo, 149, getTopOffset() + 68, 0, 0xFFFFFFFF, 0xff000000);
            }

            paintItemSlot(g, optionSlots[0].posX, optionSlots[0].posY, sourceSlots[0], optionSlots[0].pressedIndex >= 0, Caption.itemSlot);
            paintObject(g, optionSlots[2]);
            for (i = 0; i < optionSlots[2].itemCount; i++) {
                for (j = 0; j < optionSlots[2].cellHeight; j++) {
                    // Cells are placed at multiples of itemSize, and the item shown is
                    // resultSlots[row * cellHeight + column].
                    paintGridCell(g, j * optionSlots[2].itemSize, i * optionSlots[2].itemSize, resultSlots[i * optionSlots[2].cellHeight + j], i * optionSlots[2].itemCount + j == optionSlots[2].pressedIndex, "");
                }
            }
            // The clip is reset after the grid cells, before the effect is drawn centred on the
            // source slot.
            resetClip(g);
            if (effectAnim != null) {
                effectAnim.paintAt(g, optionSlots[0].posX + optionSlots[0].itemSize / 2, optionSlots[0].posY + optionSlots[0].itemSize / 2);
            }
        }
    }

    @Override
    public final Vector createEvents() {
        Vector v = super.createEvents();
        if (tabs.index == 0) {
            for (int i = 0; i < optionSlots.length; i++) {
                if (i != 1) {
                    v.addElement(optionSlots[i].createRegion(1001 + i, this));
                }
            }
        }
        return v;
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion src, int x, int y) {
        // When tabs.index equals getTabCount() and the region type is 0, held items are released
        // before the superclass handles the event.
        if (tabs.index == getTabCount() && src.type == 0) {
            releaseHeldItems();
        }
        super.handleEvent(src, x, y);
        if (tabs.index == 0) {
            switch (src.type) {
                case 0:
                    // Type 0 is the start button; it only opens the confirm dialog, whose answer
                    // returns here as type 2001.
                    requestInscribe(true);
                    break;
                case 1001:
                    // Tapping the empty source slot switches to the last tab and shows a prompt,
                    // then returns without opening a menu.
                    if (sourceSlots[0] == null) {
                        selectPanelTab(getTabCount());
                        DataCenter.gI().currentScreen.showMessage(Caption.putItemFirst, -1);
                        return;
                    }
                    mode4 = 1;
                    selectSlot(src.owner, src.owner.pressedIndex);
                    popupMenu = showItemMenu(src, this, sourceSlots[0]);
                    break;
                case 1002:
                    mode4 = 0;
                    selectSlot(src.owner, src.owner.pressedIndex);
                    popupMenu = showItemMenu(src, this, sourceSlots[1]);
                    break;
                case 1003:
                    try {
                        mode4 = 0;
                        selectSlot(src.owner, src.owner.pressedIndex);
                        // Splits pressedIndex into row and column, and x * 4 + y rebuilds it; for
                        // example, 6 gives 1 and 2, which gives 6 again.
                        x = src.owner.pressedIndex / 4;
                        y = src.owner.pressedIndex % 4;
                        popupMenu = createItemPopup(src, this, resultSlots[x * 4 + y]);
                    } catch (Exception ex) {
                    }
                    break;
                case 2001:
                    requestInscribe(false);
                    break;
            }
        }
    }

    private void selectSlot(GoiRong_ScrollView owner, int index) {
        // Every grid's selection is cleared first, so only the touched slot stays highlighted.
        for (int i = 0; i < optionSlots.length; i++) {
            optionSlots[i].pressedIndex = -1;
        }
        owner.pressedIndex = index;
    }

    @Override
    public final void onClose() {
        super.onClose();
        for (int j = 0; j < sourceSlots.length; j++) {
            // Each held item with a bag index of 0 or more goes back to that index in bag
            // indexTemp, and the slot is emptied.
            if (sourceSlots[j] != null && sourceSlots[j].index >= 0) {
                GoiRong_Player.getInstance().getBag(sourceSlots[j].indexTemp)[sourceSlots[j].index] = sourceSlots[j];
                sourceSlots[j] = null;
            }
        }
    }

    private void requestInscribe(boolean needConfirm) {
        try {
            // Only a source item with level above 0 gets a request; otherwise the hint text is
            // shown as a message.
            if (sourceSlots[0] != null && sourceSlots[0].level > 0) {
                if (needConfirm) {
                    DataCenter.gI().currentScreen.showConfirm(Caption.inscribeConfirm, 2001, this);
                } else {
                    // The payload is the bag as one byte, followed by the item's position in it as
                    // a short.
                    Message msg = new Message((byte) -51);
                    msg.writeByte(sourceSlots[0].indexTemp);
                    msg.writeShort(sourceSlots[0].index);
                    msg.sendMessage();
                }
            } else {
                DataCenter.gI().currentScreen.showMessage(Caption.inscribeHint, 0xffff0000);
            }
        } catch (Exception e) {
            Utils.printlnException(e);
        }
    }

    public final void buildGrid() {
        // Sends the same bag/position payload as message -52; with no source item the null access
        // throws inside the try and nothing is sent.
        try {
            Message msg = new Message((byte) -52);
            msg.writeByte(sourceSlots[0].indexTemp);
            msg.writeShort(sourceSlots[0].index);
            msg.sendMessage();
        } catch (Exception e) {
        }
    }

    /** A bag item goes into the source slot (one at a time); the server is asked for its preview. */
    @Override
    public boolean putItem(Item item) {
        // A null item or an occupied source slot is passed to the superclass unchanged.
        if (item == null || sourceSlots[0] != null) {
            return super.putItem(item);
        }
        hold(sourceSlots, 0, item);
        // The old locked result is cleared so the new item's preview is rebuilt.
        lockedResult = null;
        buildGrid();
        return true;
    }

    @Override
    public void takeItem(Item item) {
        if (holds(sourceSlots, item)) {
            release(sourceSlots, item);
            // Clearing lockedResult lets update fall back to an empty preview.
            lockedResult = null;
        } else {
            super.takeItem(item);
        }
    }

    @Override
    public boolean isHeld(Item item) {
        return holds(sourceSlots, item) || super.isHeld(item);
    }
}
