/*
 * Lets the player place up to four items and send them to the server as one combine request.
 * setItems admits only items whose id equals 683 into the item list. Tapping a slot or grid cell
 * marks it pressed and opens a popup. The combine button, type 0 or 2001, gathers the non-null
 * entries of skillArray and sends them in one -45 message. The public fields selectedIndex and
 * selectedItem decide which outcome text and slot picture are painted, and effect plays over the
 * selected slot until it finishes.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_CombinePanel extends GoiRong_TabPanel {

    /**
     * -1 means no outcome is shown. 0 paints the failure text. Any higher index paints the
     * received item's name, so selectedItem must be non-null then.
     */
    public int selectedIndex = -1;
    public Item selectedItem;
    /**
     * Indexes 0 to 3 are single input slots placed 42 pixels apart; index 4 is a larger grid built
     * at the left edge.
     */
    private GoiRong_SlotGrid[] slots2;

    private GoiRong_Button backButton3;

    public GoiRong_Effect effect;

    public GoiRong_CombinePanel(MainScreen mainScreen) {
        super(mainScreen, new String[] {Caption.panelTitles[8]});
        // skillArray holds the items that the combine request sends; lastActionTime gets an array
        // of the same length.
        skillArray = new Item[4];
        lastActionTime = new Item[4];
        slots2 = new GoiRong_SlotGrid[5];
        slots2[0] = new GoiRong_SlotGrid((byte) 1, 114, getPanelOffset() + 20, 30, 30, 30, 1, 1);
        slots2[1] = new GoiRong_SlotGrid((byte) 1, 156, getPanelOffset() + 20, 30, 30, 30, 1, 1);
        slots2[2] = new GoiRong_SlotGrid((byte) 1, 198, getPanelOffset() + 20, 30, 30, 30, 1, 1);
        slots2[3] = new GoiRong_SlotGrid((byte) 1, 240, getPanelOffset() + 20, 30, 30, 30, 1, 1);
        slots2[4] = new GoiRong_SlotGrid((byte) 0, 14, (getPanelOffset() + 20), 64, 64, 32, 2, 2);

        // The button's id is 0, which handleEvent treats like 2001 and turns into a submit.
        backButton3 = createButton(width - 70, height - 33, Caption.combine, this, 0, -8);
        addWidgetAt(backButton3, 0);
    }

    @Override
    public final void setItems(Item[] items) {
        for (int i = 0; i < items.length; i++) {
            // Null entries are skipped, and matches are appended to itemList, which this method
            // does not clear first.
            if (items[i] != null && items[i].id == 683) {
                itemList.add(items[i]);
            }
        }
    }

    @Override
    public final void onTabChanged(int index) {
        super.onTabChanged(index);
        // Resetting selectedIndex on a tab change hides any outcome text that was still showing.
        selectedIndex = -1;
    }

    @Override
    public final void update() {
        super.update();

        // Slot grids update only while tab 0 is shown; any other tab reloads the item list every
        // frame instead.
        if (tabs.index == 0) {
            for (int i = 0; i < slots2.length; i++) {
                slots2[i].update();
            }
        } else {
            loadItems();
        }
        // The effect advances one step per update and is dropped once finished, which also stops
        // paint from drawing it.
        if (effect != null) {
            effect.advanceOnce();
            if (effect.isFinished()) {
                effect = null;
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        if (getTabCount() <= 0) {
            paintFrame(g, posX, posY, width, height, Caption.itemPanelTitle, (byte) 2, hasHeader);
        } else {
            super.paint(g);
        }

        if (tabs.index == 0) {
            mFont.drawStringz(mFont.regular, g, Caption.combineHint, 14, getPanelOffset() + 11, 0, -10831436, -16777216);

            // The arrow's x shifts by 0, 1 or 2 pixels as tick1/3 cycles modulo 3; for example,
            // tick1 = 7 gives 7/3 = 2 and x = 85.
            ImageCenter.drawImage(g, 95, 0, 87 - (DataCenter.gI().tick1 / 3 % 3), getPanelOffset() + 25, 20);

            if (selectedIndex >= 0) {
                // The outcome text blinks: it is drawn only while tick1 % 20 is 13 to 19, which is
                // 7 of every 20 ticks.
                if (DataCenter.gI().tick1 % 20 > 12) {
                    if (selectedIndex == 0) {
                        mFont.drawStringz(mFont.regular, g, Caption.combineFailed, slots2[0].posX, getPanelOffset() + 90, 0, -6488, -16777216);
                    } else {
                        mFont.drawStringz(mFont.regular, g, Caption.combineReceived + " " + selectedItem.getItemTemplate().name, slots2[0].posX, getPanelOffset() + 90, 0, -2560, -16777216);
                    }
                }
            } else {
                // With no outcome shown, the cost line puts the formatted figure 100000 into
                // Caption.coinCost.
                mFont.drawStringz(mFont.regular, g, Utils.replaceAll(Caption.coinCost, Utils.formatNumber(100000)), slots2[0].posX, getPanelOffset() + 60, 0, -1, -16777216);
                mFont.drawStringz(mFont.regular, g, Caption.combineInfo, slots2[0].posX, getPanelOffset() + 75, 0, -1, -16777216);
                mFont.drawStringz(mFont.regular, g, Caption.combineNote, slots2[0].posX, getPanelOffset() + 90, 0, -16742145, -16777216);
            }

            int i;
            // Only the slot at selectedIndex shows selectedItem; the other slots are drawn empty,
            // and a slot looks pressed while its pressedIndex is 0 or more.
            for (i = 0; i < skillArray.length; i++) {
                if (selectedIndex == i) {
                    paintItemSlot(g, slots2[i].posX, slots2[i].posY, selectedItem, (slots2[i].pressedIndex) >= 0, Caption.slotLabels[i]);
                } else {
                    paintItemSlot(g, slots2[i].posX, slots2[i].posY, (Item) null, (slots2[i].pressedIndex) >= 0, Caption.slotLabels[i]);
                }
            }

            paintObject(g, slots2[4]);
            int j;
            for (i = 0; i < slots2[4].itemCount; i++) {
                for (j = 0; j < slots2[4].cellHeight; j++) {
                    paintGridCell(g, j * slots2[4].cellWidth, i * slots2[4].cellWidth, skillArray[i * slots2[4].cellHeight + j], ((i * slots2[4].itemCount + j) == slots2[4].pressedIndex), ("") );
                }
            }
            resetClip(g);

            // The effect is centred on the selected slot, which is why selectedIndex must be 0 or
            // more here.
            if (effect != null && selectedIndex >= 0) {
                effect.paintAt(g, slots2[selectedIndex].posX + slots2[selectedIndex].cellWidth / 2, slots2[selectedIndex].posY + slots2[selectedIndex].cellWidth / 2);
            }

        }
    }

    @Override
    public final Vector createEvents() {
        Vector vector = super.createEvents();
        if (tabs.index == 0) {
            for (int i = 0; i < slots2.length; i++) {
                // Region types 1001 to 1005 map in order to slots2[0] to slots2[4], and they exist
                // only on tab 0.
                vector.addElement(slots2[i].createRegion(1001 + i, this));
            }
        }

        return vector;
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion buttonAction, int x, int y) {
        // When the tab index equals getTabCount and the event type is 0, held items are released
        // before the superclass handles the event.
        if (tabs.index == getTabCount() && buttonAction.type == 0) {
            releaseHeldItems();
        }

        super.handleEvent(buttonAction, x, y);
        if (tabs.index == 0) {
            switch (buttonAction.type) {
                case 1001:
                case 1002:
                case 1003:
                case 1004:
                    selectSlot(buttonAction.owner, buttonAction.owner.pressedIndex);
                    // The cooldown grows with the slot: type 1003 gives n = 2 and a cooldown of
                    // 12.
                    int n = buttonAction.type - 1001;
                    cooldown = 10 + n;
                    // A tap on the slot that holds the outcome opens the item popup; any other tap
                    // shows that slot's description 32 pixels below it.
                    if (selectedIndex == n && selectedItem != null) {
                        popupMenu = createSlotPopup(buttonAction, this, selectedItem);
                    } else {
                        popupMenu = createTextPopup(Caption.slotDescriptions[n], this, slots2[n].posX, (slots2[n].posY + 32), 250);
                    }
                    break;
                case 1005:
                    try {
                        cooldown = 1;
                        selectSlot(buttonAction.owner, buttonAction.owner.pressedIndex);
                        // pressed grid cell index split into row and column
                        int j = buttonAction.owner.pressedIndex / 5;
                        int k = buttonAction.owner.pressedIndex % 5;
                        // For example, pressedIndex 1 gives j = 0 and k = 1, so the popup shows
                        // skillArray[1]. Any exception is swallowed and leaves popupMenu
                        // unchanged.
                        popupMenu = createItemPopup(buttonAction, this, skillArray[j * 4 + k]);
                    } catch (Exception ex) {
                    }
                    break;

                case 2001:
                case 0:
                    submitItems(false);
                    break;
            }
        }
    }

    /**
     * Clears the pressed mark in all five grids, then marks cell i in the given grid, so only one
     * cell looks pressed.
     */
    private void selectSlot(GoiRong_ScrollView grid, int i) {
        for (int j = 0; j < slots2.length; j++) {
            slots2[j].pressedIndex = -1;
        }
        grid.pressedIndex = i;
    }

    /**
     * If every slot is empty, the hint is shown as a message and nothing is sent. Otherwise the
     * -45 message carries a count byte and then each item's index as a short; two items give 1 + 2
     * × 2 = 5 bytes. Exceptions are printed and dropped.
     */
    private void submitItems(boolean b) {
        try {
            Vector vector = new Vector();
            int i;

            for (i = 0; i < skillArray.length; i++) {
                if (skillArray[i] != null) {
                    vector.add(skillArray[i]);
                }
            }

            if (vector.size() == 0) {
                DataCenter.gI().currentScreen.showMessage(Caption.combineHint, -65536);
            } else {
                Message message = Message.create((byte) -45);
                message.writeByte(vector.size());
                for (i = 0; i < vector.size(); i++) {
                    message.writeShort(((Item) vector.get(i)).index);
                }
                message.sendMessage();
            }
        } catch (Exception ex11) {
            Utils.printlnException(ex11);
        }
    }

}
