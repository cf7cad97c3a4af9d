/*
 * A two-tab panel that previews raising one option of a single placed item and asks the server to
 * apply the raise. On tab 0, each update works on skillArray[0].copy(): when the input changes it
 * rebuilds the option list for the mode chosen by radio button, then stores that preview as
 * selectedItem with a gem or coin cost. The upgrade button sends a -42 request. When onResult
 * reports success, confirming is set, and the same button then moves the result into the input
 * slot. timers make messages blink, and for some tutorial steps update moves the task pointer.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_OptionUpgradePanel extends GoiRong_TabPanel {

    public Item selectedItem;
    private GoiRong_SlotGrid[] slots3;
    public GoiRong_Effect effect;
    private GoiRong_Button confirmButton;
    /**
     * Countdowns that drop by one each update until 0. Index 0 blinks the preview text, 1 blinks
     * the hint and 2 blinks the success text, and each is set to 50 to start.
     */
    public int[] timers = new int[3];
    /**
     * Set only by onResult. It is cleared by taking the result or by a tab change, and while it is
     * set the button shows takeResult.
     */
    public boolean confirming;

    private int requiredGems;
    private int requiredCoins;
    /**
     * Holds the strData of the last input that was previewed. A different strData, or a null
     * selectedItem, triggers a rebuild.
     */
    private String lastItemData = "";
    /**
     * The option the preview raises. It is null once the item has reached the mode's limit, and a
     * null value blocks sending.
     */
    private ItemOption targetOption;

    public boolean locked;

    /**
     * All three buttons share optionMode, whose extra value of 0, 1 or 2 is the upgrade mode.
     */
    private GoiRong_RadioButton[] optionButtons = new GoiRong_RadioButton[3];
    private GoiRong_EntryList optionMode;

    public GoiRong_OptionUpgradePanel(MainScreen screen) {
        super(screen, new String[]{Caption.upgradeTab, Caption.bag});
        skillArray = new Item[1];
        slots3 = new GoiRong_SlotGrid[2];
        slots3[0] = new GoiRong_SlotGrid((byte) 1, 14, getPanelOffset() + 20, 30, 30, 30, 1, 1);
        slots3[1] = new GoiRong_SlotGrid((byte) 1, 104, getPanelOffset() + 20, 30, 30, 30, 1, 1);

        confirmButton = createButton(width - 70, height - 33, Caption.upgrade, this, 300, -8);
        addWidgetAt(confirmButton, 0);

        optionMode = new GoiRong_EntryList(200, 0);

        optionButtons[0] = createRadioButton(14, getPanelOffset() + 94, Caption.upgradeMode0, this, optionMode);
        optionButtons[1] = createRadioButton(14, getPanelOffset() + 112, Caption.upgradeMode1, this, optionMode);
        optionButtons[2] = createRadioButton(14, getPanelOffset() + 130, Caption.upgradeMode2, this, optionMode);

        addWidgetAt(optionButtons[0], 0);
        addWidgetAt(optionButtons[1], 0);
        addWidgetAt(optionButtons[2], 0);

    }

    @Override
    public final void setItems(Item[] items) {
        for (int i = 0; i < items.length; i++) {
            // Only items for which canAddOption is true are listed, and they are appended without
            // clearing itemList.
            if (items[i] != null && items[i].canAddOption()) {
                itemList.add(items[i]);
            }
        }
    }

    @Override
    public final void update() {

        super.update();
        GoiRong_OptionUpgradePanel self;
        if (tabs.index == 0) {
            self = this;
            for (int i = 0; i < self.optionButtons.length; i++) {
                // All modes are disabled each update and re-enabled only while the input slot
                // holds an item.
                self.optionButtons[i].disabled = true;
            }
            if (self.skillArray[0] == null) {
                // While confirming, the taken result stays in selectedItem even though the input
                // slot is empty.
                if (!self.confirming) {
                    self.selectedItem = null;
                }

            } else {
                for (int i = 0; i < self.optionButtons.length; i++) {
                    self.optionButtons[i].disabled = false;
                }

                // The rebuild runs only on a change, so repeated updates do not raise the same
                // option again.
                if (self.selectedItem == null || !(self.lastItemData.equals(self.skillArray[0].strData))) {
                    self.lastItemData = self.skillArray[0].strData;
                    self.selectedItem = self.skillArray[0].copy();
                    ItemOption[] options = self.selectedItem.getOptions();
                    self.targetOption = null;

                    // option id to raise and its value limits for the chosen mode
                    int targetType = 349;
                    // Mode 0 raises option 349 up to 4, mode 1 raises 350 up to 7 and mode 2
                    // raises 298 up to 5. A value below costThreshold costs gems, and any other
                    // value costs coins.
                    int maxValue = (byte) 4, costThreshold = (byte) 3;
                    switch (self.optionMode.extra) {
                        case 1:
                            targetType = 350;
                            maxValue = 7;
                            costThreshold = 6;
                            break;
                        case 2:
                            targetType = 298;
                            maxValue = 5;
                            costThreshold = 4;

                            break;
                        default:
                            break;
                    }

                    self.requiredCoins = 0;
                    self.requiredGems = 0;

                    ItemOption baseOption = null, trailingOption = null;
                    Vector nodes = new Vector();
                    if (options != null) {
                        for (int i = 0; i < options.length; i++) {
                            // Option 349 is recorded whatever the mode, because mode 1 places a
                            // new option after it.
                            if (options[i].data[0] == 349) {
                                baseOption = options[i];
                            }

                            if (options[i].data[0] == targetType) {
                                self.targetOption = options[i];
                            }

                            // these options are moved to the end of the list
                            ItemOption option;
                            // Options 159, 165, 163, 164 and 148 are held back. If several are
                            // present, only the last one found is kept and re-added at the end.
                            if ((option = options[i]).data[0] != 159 && option.data[0] != 165 && option.data[0] != 163 && option.data[0] != 164 && option.data[0] != 148) {
                                nodes.add(options[i]);
                            } else {
                                trailingOption = options[i];
                            }
                        }
                    }

                    if (self.targetOption == null) {
                        // A missing target is built from text such as "298,0,1" for mode 2.
                        self.targetOption = new ItemOption(targetType + ",0,1");

                        // Mode 0 puts the new option first and mode 2 puts it last. Mode 1 puts it
                        // after the last type-17 option at or after option 349, or first when the
                        // item has no 349.
                        if (self.optionMode.extra == 0) {
                            nodes.insertElementAt(self.targetOption, 0);
                        } else if (self.optionMode.extra == 1) {
                            if (baseOption == null) {
                                nodes.insertElementAt(self.targetOption, 0);
                            } else {
                                // For example, with nodes [349, A of type 17, B], insertAt ends at
                                // 1 and the new option goes in at index 2.
                                int insertAt = nodes.indexOf(baseOption);
                                for (int i = insertAt; i < nodes.size(); i++) {

                                    if (((ItemOption) nodes.elementAt(i)).getTemplate().type == 17) {
                                        insertAt = i;
                                    }

                                }

                                nodes.insertElementAt(self.targetOption, insertAt + 1);
                            }
                        } else if (self.optionMode.extra == 2) {
                            nodes.add(self.targetOption);

                        }
                    } else if (self.targetOption.getMaxValue() < maxValue) {
                        // An existing option below the limit is shown one higher; for example, in
                        // mode 0 a value of 3 previews as 4, and a value of 4 clears targetOption.
                        self.targetOption.setMaxValue(self.targetOption.getMaxValue() + 1);
                    } else {
                        self.targetOption = null;
                    }

                    if (self.targetOption != null) {
                        // For example, in mode 1 a value raised to 5 is below 6 and costs 100000
                        // gems, while a value raised to 6 costs 100000 coins.
                        if (self.targetOption.getMaxValue() < costThreshold) {
                            self.requiredGems = 100000;
                        } else {
                            self.requiredCoins = 100000;
                        }
                    }

                    if (trailingOption != null) {
                        nodes.add(trailingOption);
                    }

                    // Writing the reordered list back into the copy's strData is what paints the
                    // preview in the result slot.
                    self.selectedItem.strData = Item.encodeOptions(nodes);

                }
            }

            // Slot grids update only on tab 0; the bag tab reloads its item list every frame
            // instead.
            for (int i1 = 0; i1 < self.slots3.length; i1++) {
                self.slots3[i1].update();
            }
        } else {
            loadItems();
        }

        if (effect != null) {
            effect.advanceOnce();
            if (effect.isFinished()) {
                effect = null;
            }
        }

        for (int i = 0; i < timers.length; i++) {
            if (timers[i] > 0) {
                timers[i]--;
            }
        }

        // The button caption follows confirming on every update, so the same button both sends the
        // request and takes the result.
        if (confirming) {
            confirmButton.text = Caption.takeResult;
        } else {
            confirmButton.text = Caption.upgrade;
        }

        // tutorial pointer for the current task step
        if (GameScreen.getInstance().mouseX == 5) {
            // When mouseX is 5, steps 9 and 10 place the pointer according to whether the input
            // slot is filled, the current tab, and whether the step's radio button is selected.
            if (GameScreen.getInstance().mouseY == 9) {
                if (skillArray[0] == null) {
                    if (tabs.index != 1) {
                        DataCenter.gI().taskHelper.setXY((posX + 145), this.posY + 14);
                    } else {
                        if (popupMenu == null) {
                            if (itemList.size() != 0) {
                                DataCenter.gI().taskHelper.setXY(posX + 90, this.posY + 47);
                                DataCenter.gI().taskHelper.show = true;
                            } else {
                                DataCenter.gI().taskHelper.setXY(posX + 65, this.posY + 80);
                                DataCenter.gI().taskHelper.show = true;
                            }
                        }
                    }
                } else {
                    if (tabs.index != 0) {
                        DataCenter.gI().taskHelper.setXY(posX + 80, this.posY + 14);
                    } else if (!optionButtons[0].selected) {
                        DataCenter.gI().taskHelper.setXY(posX + optionButtons[0].posX + 25 + AppListener.gI().getOffsetX(), this.posY + optionButtons[0].posY + 9);
                    } else {
                        DataCenter.gI().taskHelper.setXY(posX + confirmButton.posX + 25 + AppListener.gI().getOffsetX(), this.posY + confirmButton.posY + 14);
                    }
                }
                DataCenter.gI().taskHelper.show = true;

            } else if (GameScreen.getInstance().mouseY == 10) {
                // This is the same as step 9, except that it checks and points at optionButtons[1]
                // instead of optionButtons[0].
                if (skillArray[0] == null) {
                    if (tabs.index != 1) {
                        DataCenter.gI().taskHelper.setXY((posX + 145), this.posY + 14);
                    } else {
                        if (popupMenu == null) {
                            if (itemList.size() != 0) {
                                DataCenter.gI().taskHelper.setXY(posX + 90, this.posY + 47);
                                DataCenter.gI().taskHelper.show = true;
                            } else {
                                DataCenter.gI().taskHelper.setXY(posX + 65, this.posY + 80);
                                DataCenter.gI().taskHelper.show = true;
                            }
                        }
                    }
                } else {
                    if (tabs.index != 0) {
                        DataCenter.gI().taskHelper.setXY(posX + 80, this.posY + 14);
                    } else if (!optionButtons[1].selected) {
                        DataCenter.gI().taskHelper.setXY(posX + optionButtons[1].posX + 25 + AppListener.gI().getOffsetX(), this.posY + optionButtons[1].posY + 9);
                    } else {
                        DataCenter.gI().taskHelper.setXY(posX + confirmButton.posX + 25 + AppListener.gI().getOffsetX(), this.posY + confirmButton.posY + 14);
                    }
                }
                DataCenter.gI().taskHelper.show = true;

            } else if (GameScreen.getInstance().mouseY == 11) {
                // Step 11 calls resetState instead of moving the pointer.
                resetState();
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
            // Text is drawn while the timer is 0 or the timer % 12 is 6 to 11; for example, 50
            // gives 2 and is hidden, and 47 gives 11 and is shown.
            if (timers[1] == 0 || (timers[1] % 12) > 5) {
                mFont.drawStringz(mFont.regular, g, Caption.upgradeHint, 14, (getPanelOffset() + 11), 0, -10831436, -16777216);
            }

            if (confirming) {
                if ((timers[2] % 12) > 5 || timers[2] == 0) {
                    mFont.drawStringz(mFont.regular, g, Caption.upgradeSuccess, slots3[0].posX, slots3[0].posY + 50, 0, -2560, -16777216);
                }
            } else if (selectedItem != null && (timers[0] == 0 || (timers[0] % 12) > 5)) {
                // With no target option, the text says which mode has reached its limit.
                if (targetOption != null) {
                    mFont.drawStringz(mFont.regular, g, Utils.replaceAll(Caption.optionLevel, "" + targetOption.getMaxValue()), slots3[0].posX, slots3[0].posY + 45, 0, -1, -16777216);
                } else {
                    switch (optionMode.extra) {
                        case 0:
                            mFont.drawStringz(mFont.regular, g, Caption.modeMaxed0, slots3[0].posX, slots3[0].posY + 50, 0, -2560, -16777216);
                            break;
                        case 1:
                            mFont.drawStringz(mFont.regular, g, Caption.modeMaxed1, slots3[0].posX, slots3[0].posY + 50, 0, -2560, -16777216);
                            break;
                        case 2:
                            mFont.drawStringz(mFont.regular, g, Caption.modeMaxed2, slots3[0].posX, slots3[0].posY + 50, 0, -2560, -16777216);
                            break;
                    }

                }

                int color = -1;

                // The colour changes when visibleChars is below requiredCoins or gems is below
                // requiredGems; at most one of these is non-zero after a rebuild.
                if (GoiRong_Player.getInstance().visibleChars < requiredCoins || GoiRong_Player.getInstance().gems < requiredGems) {
                    color = -65536;
                }

                if (requiredCoins > 0) {
                    mFont.drawStringz(mFont.regular, g, Utils.replaceAll(Caption.coinCost, Utils.formatNumber(requiredCoins)), slots3[0].posX, slots3[0].posY + 60, 0, color, -16777216);
                } else if (requiredGems > 0) {
                    mFont.drawStringz(mFont.regular, g, Utils.replaceAll(Caption.gemCost, Utils.formatNumber(requiredGems)), slots3[0].posX, slots3[0].posY + 60, 0, color, -16777216);
                }
            }

            // The arrow's x moves between 65 and 63 with tick1, as on the combine panel.
            ImageCenter.drawImage(g, 95, 0, 65 - (DataCenter.gI().tick1 / 3 % 3), getPanelOffset() + 25, 20);

            paintItemSlot(g, slots3[0].posX, slots3[0].posY, skillArray[0], (slots3[0].pressedIndex) >= 0, Caption.inputSlot);
            // The result slot shows the preview, or the result waiting to be taken while
            // confirming.
            paintItemSlot(g, slots3[1].posX, slots3[1].posY, (Item) selectedItem, (slots3[1].pressedIndex) >= 0, Caption.resultSlot);

            if (effect != null) {
                effect.paintAt(g, slots3[1].posX + slots3[1].cellWidth / 2, slots3[1].posY + slots3[1].cellWidth / 2);
            }

        }

    }

    @Override
    public final Vector createEvents() {
        Vector vector = super.createEvents();
        if (tabs.index == 0) {
            for (int i = 0; i < slots3.length; i++) {
                // Region 1001 is the input slot and 1002 is the result slot, and both exist only
                // on tab 0.
                vector.addElement(slots3[i].createRegion(1001 + i, this));
            }
        }

        return vector;

    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion buttonAction, int x, int y) {
        if (tabs.index == getTabCount() && buttonAction.type == 0) {
            releaseHeldItems();
        }

        super.handleEvent(buttonAction, x, y);
        if (tabs.index == 0) {
            switch (buttonAction.type) {
                case 300:
                    submitItem(true);
                    break;
                case 1001:
                    cooldown = 1;
                    selectSlot(buttonAction.owner, buttonAction.owner.pressedIndex);
                    popupMenu = createSlotPopup(buttonAction, this, skillArray[0]);
                    // Tapping an empty input slot selects the tab at index getTabCount and shows
                    // the hint.
                    if (skillArray[0] == null) {
                        selectPanelTab(getTabCount());
                        DataCenter.gI().currentScreen.showMessage(Caption.upgradeHint, -1);
                    }
                    break;
                case 1002:
                    cooldown = 10;
                    selectSlot(buttonAction.owner, buttonAction.owner.pressedIndex);
                    popupMenu = createSlotPopup(buttonAction, this, selectedItem);
                    break;
                case 2001:
                    submitItem(false);
                    break;
            }
        }

    }

    @Override
    public final void handleCommandFrom(int answer, Object ask, mScreen parent) {
        try {
            super.handleCommandFrom(answer, ask, parent);
            // Answer 200 drops the preview and its blink, so the next update rebuilds it.
            if (answer == 200) {
                selectedItem = null;
                timers[0] = 0;
            }
        } catch (Exception ex) {
            Utils.printlnException(ex);
        }
    }

    private void selectSlot(GoiRong_ScrollView grid, int i) {
        for (int j = 0; j < slots3.length; j++) {
            slots3[j].pressedIndex = -1;
        }
        grid.pressedIndex = i;
    }

    private void submitItem(boolean b) {
        try {
            // With no preview, the hint blinks. Otherwise the method either takes a waiting
            // result, sends the request when a target exists and both balances cover the costs, or
            // blinks the preview text.
            if (selectedItem == null) {
                timers[1] = 50;
            } else if (confirming) {
                // The bag entry at the result's indexTemp and index is cleared, and the result
                // becomes the new input, so the next update previews from it.
                GoiRong_Player.getInstance().getBag(selectedItem.indexTemp)[selectedItem.index] = null;
                skillArray[0] = selectedItem;
                confirming = false;
                selectedItem = null;
            } else if (targetOption != null && GoiRong_Player.getInstance().visibleChars >= requiredCoins && GoiRong_Player.getInstance().gems >= requiredGems) {

                if (selectedItem == null) {
                    DataCenter.gI().currentScreen.showMessage(Caption.upgradeHint, -65536);
                } else {
                    // The payload is the input's bag number as a byte, its index as a short and
                    // the mode as a byte.
                    Message message = Message.create((byte) -42);
                    message.writeByte(skillArray[0].indexTemp);
                    message.writeShort(skillArray[0].index);

                    message.writeByte(optionMode.extra);

                    message.sendMessage();

                }
            } else {
                timers[0] = 50;
            }
        } catch (Exception ex11) {
            Utils.printlnException(ex11);
        }
    }

    @Override
    public final void onTabChanged(int i) {
        super.onTabChanged(i);
        // A tab change while confirming drops the waiting result and leaves skillArray[0] as it
        // was.
        if (confirming) {
            confirming = false;
            selectedItem = null;
        }
    }

    /**
     * The server's answer to -42 (the item lists are read): on success the upgraded item (at the
     * input's place) waits in the result slot until "Take result".
     */
    public final void onResult(int status) {
        // A failed status or an empty input leaves the panel unchanged. findItem looks the item up
        // by the input's indexTemp and index, and nothing changes if it returns null.
        if (status != GoiRong_UpgradeHandler.SUCCESS || skillArray[0] == null) {
            return;
        }
        Item result = GoiRong_UpgradeHandler.findItem(skillArray[0].indexTemp, skillArray[0].index);
        if (result != null) {
            selectedItem = result;
            confirming = true;
            timers[2] = 50;
            effect = new GoiRong_Effect(GoiRong_UpgradeHandler.RESULT_EFFECT, 0, 0);
        }
    }
}
