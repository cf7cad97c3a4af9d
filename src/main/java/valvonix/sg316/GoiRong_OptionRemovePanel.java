/*
 * Takes option lines off an item on two tabs: the first holds a source slot, a result preview slot
 * and a 4x4 grid of what the removal gives back, and the second lists bag items. putItem puts a
 * bag item into lastActionTime[0] and fills optionDropdown with a remove-all line plus one line
 * per special-kind option. update rebuilds the preview through buildGrid whenever the source's
 * strData differs from lastSourceKey, and a drop-down choice (menu 1004) rebuilds it at once. An
 * event of type 0 opens a confirm dialog, and its command 2001 sends message -47. busy, effectAnim
 * and the two cooldowns drive the blinking texts and an effect over the result slot.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_OptionRemovePanel extends GoiRong_TabPanel {

    /**
     * Items shown in the 4x4 grid (slotButtons[2]). buildGrid fills them and clears them first;
     * update clears them when the source slot is empty.
     */
    public Item[] gridItems = new Item[16];

    /**
     * Three touch grids: 0 is the one-cell source slot, 1 the one-cell result slot, 2 the 4x4
     * grid. createEvents gives their regions the types 1001 to 1003.
     */
    private GoiRong_SlotGrid[] slotButtons;
    private GoiRong_Button confirmButton;

    /**
     * While true, update skips the preview rebuild and requestCombine refuses. Changing tab with
     * it set clears it and empties the held slots.
     */
    public boolean busy;
    public GoiRong_Effect effectAnim;
    
    /**
     * Price shown under the drop-down and checked against the player's gold; buildGrid derives it.
     */
    private int costGold;

    public GoiRong_ComboBox optionDropdown;
    public Vector optionChoices = new Vector();
    
    /**
     * Blink counters set to 50 by a refused requestCombine and lowered by one per update. paint
     * shows a text when its counter is 0 or counter % 12 > 5, so a refusal makes it flash for
     * about 50 ticks; index 0 flashes the cost or processing text, index 1 the hint.
     */
    public int[] cooldowns = new int[2];
    /**
     * The source's strData at the last build; update compares against it to notice a changed
     * source.
     */
    private String lastSourceKey = "";

    public GoiRong_OptionRemovePanel(MainScreen screen) {
        super(screen, new String[]{Caption.featureNames[5], Caption.inventoryTab});
        // Two held slots: [0] the source item, [1] the preview buildGrid makes from it.
        lastActionTime = new Item[2];
        slotButtons = new GoiRong_SlotGrid[3];
        slotButtons[0] = new GoiRong_SlotGrid((byte) 1, 14, getTopOffset() + 20, 30, 30, 30, 1, 1);
        slotButtons[1] = new GoiRong_SlotGrid((byte) 1, 104, getTopOffset() + 20, 30, 30, 30, 1, 1);
        // 128x128 area with 32-pixel cells, 4 by 4, matching the 16 entries of gridItems.
        slotButtons[2] = new GoiRong_SlotGrid((byte) 1, 162, getTopOffset() + 20, 128, 128, 32, 4, 4);
        confirmButton = addLabelWidget(width - 70, height - 33, Caption.start, this, 0, -8);
        addToTab(confirmButton, 0);

        // A single blank line until putItem sets the real model; a choice in this menu (id 1004)
        // reaches handleCommandFrom, which calls buildGrid.
        GoiRong_MenuData menu = new GoiRong_MenuData(1004, new String[]{""});
        optionDropdown = addSpriteWidget(14, getTopOffset() + 178, 100, menu.lines.length, menu, this, 1);
        optionDropdown.setEnabled(true);
        optionDropdown.setSelected(0);
        addToTab(optionDropdown, 0);
    }

    @Override
    public final void setItems(Item[] items) {
        for (int i = 0; i < items.length; i++) {
            // Only non-null items whose canCombine is true join the bag list.
            if (items[i] != null && items[i].canCombine()) {
                itemList.add(items[i]);
            }
        }
    }

    @Override
    public final void onTabChanged(int method) {
        super.onTabChanged(method);
        if (busy) {
            busy = false;
            for (int i = 0; i < skillArray.length; i++) {
                lastActionTime[i] = null;
            }
        }
    }

    /**
     * Needs lastActionTime[0] to be set, since it reads its strData first. The preview goes into
     * lastActionTime[1], built from lastActionTime[0].copy(); oldItemOptions gathers the lines the
     * preview keeps and _itemOptions the lines being taken off.
     */
    private void buildGrid() {
        int i;
        for (i = 0; i < gridItems.length; i++) {
            gridItems[i] = null;
        }
        costGold = 0;
        
        lastSourceKey = lastActionTime[0].strData;
        lastActionTime[1] = lastActionTime[0].copy();
        ItemOption[] itemOptions = lastActionTime[1].getOptions();
        if (itemOptions != null) {
            Vector _itemOptions = new Vector();
            Vector oldItemOptions = new Vector();
            
            ItemOption ngoc350 = null;
            ItemOption ngoc349 = null;
            ItemOption ngoc298 = null;
            
            ItemOption itemOption;
            //Add các chỉ số đặc biệt vào list cũ
            for (i = 0; i < itemOptions.length; i++) {
                itemOption = itemOptions[i];
                
                // Options of template type 2 or 50 are always kept.
                if (itemOption.getTemplate().type == 2 || itemOption.getTemplate().type == 50) {
                    oldItemOptions.add(itemOption);
                }
            }
            
            // Drop-down index 0 (remove all): every listed choice is taken off, and each
            // special-item option stays but with value 0.
            if (optionDropdown.getSelectedIndex() == 0) {
                //Tinh the tiem nang theo tong
                _itemOptions.addAll(optionChoices);
                
                for (int t = 0; t < itemOptions.length; t++) {
                    if (itemOptions[t].isSpecialItem()) {
                        itemOptions[t].setValue(0);
                        oldItemOptions.add(itemOptions[t]);
                    }
                }

            } else {
                //Tinh the tiem nang theo tung dong
                int tiemnangIndex = 0;
                // Drop-down line n (n >= 1) stands for optionChoices[n - 1]. The loop numbers the
                // special-kind options 1, 2, 3 in the item's order, the order putItem listed them.
                // Example: special lines A, B, C and index 2 keep A and C and take off B.
                _itemOptions.add(optionChoices.get(optionDropdown.getSelectedIndex() - 1));
                for (i = 0; i < itemOptions.length; i++) {
                    itemOption = itemOptions[i];
                    
                    if (itemOption.getTemplate().id == 349)
                        ngoc349 = itemOption;
                    
                    if (itemOption.getTemplate().id == 350)
                        ngoc350 = itemOption;
                    
                    if (itemOption.getTemplate().id == 298)
                        ngoc298 = itemOption;
                    
                    if (itemOption.isSpecialKind()) {
                        tiemnangIndex++;
                        if (tiemnangIndex != optionDropdown.getSelectedIndex()) {
                            oldItemOptions.add(itemOption);
                            continue;
                        }
                        
                        // For the removed line, the option with template id 349 (type 17), 350
                        // (stat type) or 298 (type 8) gets its value set to its data[1] minus one.
                        if (itemOption.getTemplate().type == 17) {
                            ngoc349.setValue(ngoc349.data[1] - 1);
                        } else if (itemOption.isStatType()) {
                            ngoc350.setValue(ngoc350.data[1] - 1);
                        } else if (itemOption.getTemplate().type == 8) {
                            ngoc298.setValue(ngoc298.data[1] - 1);
                        }
                        
                        continue;
                    }
                    
                    if (!oldItemOptions.contains(itemOption))
                        oldItemOptions.add(itemOption);
                }
            }
            
            // Options with data[0] 370 or template type 18 stay on the preview; contains keeps
            // them from being added twice.
            for (i = 0; i < itemOptions.length; i++) {
                itemOption = itemOptions[i];
                if (itemOption.data[0] == 370 || itemOption.getTemplate().type == 18) {
                    if (!oldItemOptions.contains(itemOptions[i]))
                        oldItemOptions.add(itemOptions[i]);
                }
            }
            
            // Each removed line with a related id of 0 or more becomes a grid item. Type 17 and
            // stat-type lines give that item carrying the line's data string. A type-8 line gives
            // an item holding the sum of levelCosts[0..lv] with lv = data[3]; lv 2 sums entries 0,
            // 1 and 2. Any other line gives nothing.
            Vector list = new Vector();
            //Add the tiem nang vao list chinh 
            for(int t = 0; t < _itemOptions.size(); t++) {
                itemOption = (ItemOption)_itemOptions.get(t);
                int relateItemId = itemOption.getRelatedId();
                if (relateItemId >= 0) {
                    if (itemOption.getTemplate().type == 17 || itemOption.isStatType()) {
                        Item item = new Item(relateItemId, true);
                        item.strData = itemOption.toDataString();
                        list.add(item);
                    } else if (itemOption.getTemplate().type == 8) {
                        int lv = itemOption.data[3];
                        int gold = 0;
                        for(int u = 0; u <= lv; u++)
                            gold += DataCenter.gI().levelCosts[u];
                        Item item = new Item(relateItemId, true, gold);
                        list.add(item);
                    } 
                }
            }
            
            // The preview's strData is rewritten from the kept lines only.
            lastActionTime[1].strData = Item.encodeOptions(oldItemOptions);
            
            //Add tat ca tiem nang vao bang
            int priGold = 0;
            // Type-32 items add to costGold, the rest to priGold, so costGold = typed sum / 200 +
            // the rest. Example: type-32 quantities 500 and 100 plus another item of 30 give 600 /
            // 200 + 30 = 33.
            for (i = 0; i < list.size(); i++) {
                Item temp = (Item)list.get(i);
                if (temp.getItemTemplate().type == 32) {
                    costGold += temp.getQuantity();
                } else {
                    priGold += temp.getQuantity();
                }
                
                // Only the first 16 items fit the grid.
                if (i >= gridItems.length)
                    break;
                gridItems[i] = temp;
            }
            costGold = costGold / 200 + priGold;
        }
    }

    @Override
    public final void update() {
        super.update();
        if (tabs.index == 0) {
            
            if (!busy)
            {
                // A rebuild happens only when no preview exists yet or the source changed. An
                // empty source clears the grid, cost and preview instead.
                if (lastActionTime[0] != null)
                {
                    if (lastActionTime[1] == null || !lastSourceKey.equals(lastActionTime[0].strData))
                    {
                        buildGrid();
                    }
                }
                else
                {
                    for (int i = 0; i < gridItems.length; i++)
                        gridItems[i] = null;
                    
                    costGold = 0;
                    lastActionTime[1] = null;

                    optionDropdown.setEnabled(true);
                }
            }
            else
                optionDropdown.setEnabled(true);
            
            for (int i = 0; i < slotButtons.length; i++) {
                slotButtons[i].animateScroll();
            }
        }

        // The effect advances one frame per update and is dropped once finished.
        if (effectAnim != null) {
            effectAnim.advanceOnce();
            if (effectAnim.isFinished()) {
                effectAnim = null;
            }
        }
        
        for(int index = 0; index < cooldowns.length; index++) {
            if (cooldowns[index] > 0)
                cooldowns[index] -= 1;
        }
    }

    @Override
    public final void paint(Graphics g) {
        // With no tabs, a plain titled frame stands in for the tab painting.
        if (getTabCount() <= 0) {
            paintFrame(g, posX, posY, width, height, Caption.panelTitle, (byte) 2, hasHeader);
        } else {
            super.paint(g);
        }
        if (tabs.index == 0) {
            if (cooldowns[1] == 0 || cooldowns[1] % 12 > 5) {
                mFont.drawStringz(mFont.fontNormal, g, Caption.combineHint, 14, getTopOffset() + 11, 0, -10831436, 0xff000000);
            }
            
            paintItemSlot(g, slotButtons[0].posX, slotButtons[0].posY, lastActionTime[0], slotButtons[0].pressedIndex >= 0, Caption.sourceSlot);
            paintItemSlot(g, slotButtons[1].posX, slotButtons[1].posY, lastActionTime[1], slotButtons[1].pressedIndex >= 0, Caption.resultSlot);
            // The arrow between the two slots steps through x 65, 64, 63 as tick1 / 3 cycles mod
            // 3.
            ImageCenter.drawImage(g, 95, 0, 65 - DataCenter.gI().tick1 / 3 % 3, getTopOffset() + 25, 20);

            if (busy) {
                if (cooldowns[0] == 0 || cooldowns[0] % 12 > 5) {
                    mFont.drawStringz(mFont.fontNormal, g, Caption.processing, optionDropdown.posX, getTopOffset() + 70, 0, -2560, 0xff000000);
                }
            } else {
                if (lastActionTime[0] != null) {
                    if (cooldowns[0] == 0 || cooldowns[0] % 12 > 5) {
                        // The cost is red when the player has less gold than costGold, otherwise
                        // orange.
                        if (GoiRong_Player.getInstance().gold < costGold) {
                            mFont.drawStringz(mFont.fontNormal, g, Utils.replaceAll(Caption.costFormat, Utils.formatNumber(costGold)), optionDropdown.posX, getTopOffset() + 70, 0, 0xFFFF0000, 0xff000000);
                        } else {
                            mFont.drawStringz(mFont.fontNormal, g, Utils.replaceAll(Caption.costFormat, Utils.formatNumber(costGold)), optionDropdown.posX, getTopOffset() + 70, 0, 0xFFFF8700, 0xff000000);
                        }
                    }
                } 
            }

            paintObject(g, slotButtons[2]);
            for (int i = 0; i < slotButtons[2].itemCount; i++) {
                for (int j = 0; j < slotButtons[2].cellHeight; j++) {
                    // Items are read at i * cellHeight + j, but the highlight compares
                    // pressedIndex with i * itemCount + j; the two agree when both counts are
                    // equal.
                    paintGridCell(g, j * slotButtons[2].itemSize, i * slotButtons[2].itemSize, gridItems[i * slotButtons[2].cellHeight + j], i * slotButtons[2].itemCount + j == slotButtons[2].pressedIndex, "");
                }
            }
            resetClip(g);

            if (effectAnim != null) {
                effectAnim.paintAt(g, slotButtons[1].posX + slotButtons[1].itemSize / 2, slotButtons[1].posY + slotButtons[1].itemSize / 2);
            }
        } else {
            // On the bag tab the item list is reloaded on every paint.
            loadItems();
        }
    }

    @Override
    public final Vector createEvents() {
        Vector v = super.createEvents();
        if (tabs.index == 0) {
            for (int i = 0; i < slotButtons.length; i++) {
                // Region types 1001, 1002 and 1003 are the source, result and grid, matched by
                // handleEvent.
                v.addElement(slotButtons[i].createRegion(1001 + i, this));
            }
        }
        return v;
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion src, int x, int y) {
        if (tabs.index == getTabCount() && src.type == 0) {
            super.releaseHeldItems();
        }
        super.handleEvent(src, x, y);
        if (tabs.index == 0) {
            switch (src.type) {
                case 0:
                    requestCombine(true);
                    break;
                // A tap on the source slot opens its item menu. With an empty source it switches
                // to the bag tab and asks for an item first.
                case 1001:
                    cooldown = 1;
                    selectSlot(src.owner, src.owner.pressedIndex);
                    popupMenu = showItemMenu(src, this, lastActionTime[0]);
                    if (lastActionTime[0] == null) {
                        selectPanelTab(getTabCount());
                        DataCenter.gI().currentScreen.showMessage(Caption.putSourceFirst, -1);
                        return;
                    }
                    break;
                case 1002:
                    cooldown = 10;
                    selectSlot(src.owner, src.owner.pressedIndex);
                    popupMenu = showItemMenu(src, this, lastActionTime[1]);
                    break;
                case 1003:
                    try {
                        cooldown = 10;
                        selectSlot(src.owner, src.owner.pressedIndex);
                        // An exception from the grid lookup or the menu is ignored, so the tap
                        // does nothing more.
                        popupMenu = showItemMenu(src, this, gridItems[src.owner.pressedIndex]);
                    } catch (Exception ex) {
                    }
                    break;
                // 2001 is the confirm dialog's command, so this call skips the dialog and sends.
                case 2001:
                    requestCombine(false);
                    break;
            }
        }
    }
    
    @Override
    public final void handleCommandFrom(int id, Object t, mScreen sender) {
        super.handleCommandFrom(id, t, sender);
        switch (id) {
            case 1004:
                // The drop-down changed, so the preview is rebuilt now; update alone rebuilds only
                // on a new source.
                buildGrid();
                break;
        }
    }

    /**
     * Clears the pressed cell on all three grids before marking the tapped one, so at most one
     * cell is highlighted.
     */
    private void selectSlot(GoiRong_ScrollView owner, int index) {
        for (int i = 0; i < slotButtons.length; i++) {
            slotButtons[i].pressedIndex = -1;
        }
        owner.pressedIndex = index;
    }

    @Override
    public final void onClose() {
        super.onClose();
    }

    private void requestCombine(boolean needConfirm) {
        try {
            // busy or too little gold flashes the cost text; an empty source flashes the hint.
            if (busy || GoiRong_Player.getInstance().gold < costGold) {
                cooldowns[0] = 50;
            } else {
                if (lastActionTime[0] == null) {
                    cooldowns[1] = 50;
                } else {
                    if (lastActionTime[0] == null) {
                        DataCenter.gI().currentScreen.showMessage(Caption.combineHint, 0xffff0000);
                    } else {
                        if (needConfirm) {
                            // The question holds the chosen drop-down text in lower case and the
                            // cost, and its answer comes back as command 2001.
                            DataCenter.gI().currentScreen.showConfirm(Utils.replaceAll(Caption.combineConfirm, optionDropdown.getSelectedText().toLowerCase()) + Utils.replaceAll(Caption.costConfirm, Utils.formatNumber(costGold)), 2001, this);
                        } else {
                            // Message -47: [B source indexTemp][S source index][B drop-down
                            // index], where 0 means all lines.
                            Message msg = new Message((byte) -47);
                            msg.writeByte(lastActionTime[0].indexTemp);
                            msg.writeShort(lastActionTime[0].index);
                            msg.writeByte(optionDropdown.getSelectedIndex());
                            msg.sendMessage();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.printlnException(e);
        }
    }

    /**
     * A bag item goes into the source slot (one at a time). The drop-down then lists all lines and
     * each line that can come off (optionChoices, in the item's order), and can be used.
     */
    @Override
    public boolean putItem(Item item) {
        // A null item, or a source slot already filled, goes to the parent's handling.
        if (item == null || lastActionTime[0] != null) {
            return super.putItem(item);
        }
        hold(lastActionTime, 0, item);
        // Dropping the old preview makes the next update rebuild it for the new source.
        lastActionTime[1] = null;
        optionChoices.removeAllElements();
        Vector lines = new Vector();
        lines.addElement(Caption.removeAllLines);
        ItemOption[] options = item.getOptions();
        for (int i = 0; options != null && i < options.length; i++) {
            if (options[i].isSpecialKind()) {
                optionChoices.addElement(options[i]);
                lines.addElement(Utils.replaceAll(Caption.removeLineFormat, options[i].getRangeText()));
            }
        }
        String[] text = new String[lines.size()];
        lines.copyInto(text);
        optionDropdown.setModel(new GoiRong_MenuData(1004, text), text.length);
        optionDropdown.setSelected(0);
        return true;
    }
}
