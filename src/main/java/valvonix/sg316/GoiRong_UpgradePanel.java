/*
 * Runs an equipment upgrade screen: one gear item and up to two material items are held in slots
 * taken out of the player's bag, and every update on tab 0 rebuilds a preview copy of the gear in
 * mainItems[1] by applying the material's option rules, which paint then describes with level,
 * cost and slot text. The confirm label (event 0) sends message -46 with the bag indexes once the
 * preview is valid, and onResult reacts to the server's status by refreshing the held items and
 * starting a notice and an effect. A combo box and the 2002 label fill the material slots from the
 * bag by template, after buildGrid has returned any earlier materials. Items go back to the bag
 * arrays in onClose, so slot contents and bag entries must stay in step.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Collections;
import java.util.Vector;

public final class GoiRong_UpgradePanel extends GoiRong_TabPanel {

    /**
     * Slot 0 holds the gear the player placed, taken out of its bag; slot 1 is never placed by the
     * player but is rebuilt by update as a modified copy of slot 0, or null when no valid upgrade
     * applies.
     */
    public Item[] mainItems = new Item[2];
    /**
     * Two material slots; update needs slot 0 filled before any preview, and the confirm message
     * includes slot 1 only when it is filled.
     */
    public Item[] materials = new Item[2];

    /**
     * Grids for the gear slot, the result slot and the materials; createEvents maps them, in this
     * order, to event types 1001, 1002 and 1003.
     */
    private GoiRong_SlotGrid[] slotWidgets = new GoiRong_SlotGrid[3];
    private GoiRong_Button confirmButton;

    /**
     * Set to 1, 2 or 3 by events 1001 to 1003 to record which of the three grids was touched last.
     */
    public int selectedSlot;

    // blink timers for the hint texts
    public int[] cooldowns = new int[3];

    /**
     * Animation started by a successful result; update advances it one step per call and drops it
     * once finished, and paint draws it centered on the gear slot.
     */
    public GoiRong_Effect effect;
    /**
     * Lists the names of the item templates of type 32; its selected index is used directly on
     * templateList, which is filled in the same order.
     */
    public GoiRong_ComboBox selection;

    /**
     * Template entries parallel to the combo box lines, filled once in the constructor.
     */
    private Vector templateList;

    /**
     * Result of getUpgradeInfo for the current preview, or null; paint reads index 0 as an option
     * template index, indexes 1 and 2 as the from and to levels, and index 3 as the shown cost.
     */
    private int[] previewInfo;
    /**
     * Sum of the quantities of the material stacks, recomputed from zero on every update; two
     * stacks of the same id with 3 and 5 give 8.
     */
    private int totalCount = 0;

    /**
     * Set to true each time paint shows the flash notice; no shown code resets it.
     */
    private boolean warningShown;

    public GoiRong_UpgradePanel(MainScreen screen) {
        super(screen, new String[]{Caption.tabTitles[4], Caption.itemsTab});
        // The three grids get fixed positions relative to the content top; their array order must
        // match the 1001+i event numbering in createEvents.
        this.slotWidgets[0] = new GoiRong_SlotGrid((byte) 1, 94, this.getContentTop() + 20, 30, 30, 30, 1, 1);
        this.slotWidgets[1] = new GoiRong_SlotGrid((byte) 1, 174, this.getContentTop() + 20, 30, 30, 30, 1, 1);
        this.slotWidgets[2] = new GoiRong_SlotGrid((byte) 1, 118, this.getContentTop() + 60, 64, 32, 32, 1, 2);
        // Event type 0 from this label is the confirm action handled in handleEvent.
        this.confirmButton = this.addLabelWidget(this.width - 70, this.height - 33, Caption.actionVerb, this, 0, -8);
        this.addWidgetAt(this.confirmButton, 0);
        // auto-fill (2002): the essences to choose from, and the button that puts them in
        this.templateList = new Vector();
        Vector names = new Vector();
        // Null template entries are skipped, so the combo lists only type 32 templates, in
        // template array order.
        for (int i = 0; i < DataCenter.gI().itemTemplates.length; i++) {
            GoiRong_ItemEntry t = DataCenter.gI().itemTemplates[i];
            if (t != null && t.type == 32) {
                this.templateList.addElement(t);
                names.addElement(t.name);
            }
        }
        String[] lines = new String[names.size()];
        names.copyInto(lines);
        // The line array is copied from names in the same order as templateList, which keeps the
        // selection index and the template index aligned.
        this.selection = this.addSpriteWidget(14, this.height - 32, 90, lines.length, new GoiRong_MenuData(2000, lines), this, 1);
        this.addToTab(this.selection, 0);
        // Label firing event 2002, which moves matching bag items into the material slots.
        this.addToTab(this.addLabelWidget(109, this.height - 33, Caption.autoFillLabel, this, 2002, -8), 0);
    }

    @Override
    public final void setItems(Item[] items) {
        // Adds to the inherited itemList without clearing it, keeping only non-null items for
        // which isUpgradable is true.
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].isUpgradable()) {
                this.itemList.add(items[i]);
            }
        }
    }

    /**
     * Puts each filled material back into the player's bag at the index stored on the item and
     * empties its slot; called before an auto-fill and on close so no material is left outside the
     * bag.
     */
    private void buildGrid() {
        for (int i = 0; i < this.materials.length; i++) {
            if (this.materials[i] != null) {
                int index = this.materials[i].index;
                GoiRong_Player.getInstance().bagItems[index] = this.materials[i];
                this.materials[i] = null;
            }
        }
    }

    @Override
    public final void update() {
        // The base update runs first; the preview below is then rebuilt from scratch on every call
        // while tab 0 is shown.
        super.update();
        if (this.tabs.index == 0) {
            // Clearing the preview state first means a stale result never outlives a change of
            // slot contents.
            this.mainItems[1] = null;
            this.previewInfo = null;
            this.totalCount = 0;
            // A preview needs both the gear and the first material; otherwise the result slot
            // stays null.
            if (this.mainItems[0] != null && this.materials[0] != null) {
                // Type 35 material: each option whose data[0] is 349 and whose value is below its
                // maximum is raised by one and followed by the material's first option, so a value
                // of 1 with maximum 3 becomes 2. Without such an option the result slot is
                // cleared.
                if (this.materials[0].getItemTemplate().type == 35) {
                    this.mainItems[1] = this.mainItems[0].copy();
                    byte level = this.mainItems[1].level;
                    // The copy's level is zeroed while its options are rebuilt and is put back
                    // only when an option was raised.
                    this.mainItems[1].setLevel(0);
                    ItemOption[] options;
                    // Requires the copy to have options and the material to carry non-empty option
                    // data; otherwise there is no result.
                    if ((options = this.mainItems[1].getOptions()) != null && this.materials[0].strData.length() > 0) {
                        Vector merged = new Vector();
                        boolean upgraded = false;
                        for (int i = 0; i < options.length; i++) {
                            ItemOption opt = options[i];
                            merged.add(opt);
                            if (opt.data[0] == 349) {
                                if (opt.data[1] < opt.getMaxValue()) {
                                    opt.setValue(opt.data[1] + 1);
                                    merged.add(this.materials[0].getOptions()[0]);
                                    upgraded = true;
                                }
                            }
                        }
                        if (upgraded) {
                            // The merged list, with the inserted material options, is encoded back
                            // into the copy's option data.
                            this.mainItems[1].strData = Item.encodeOptions(merged);
                            this.mainItems[1].setLevel(level);
                        } else {
                            this.mainItems[1] = null;
                        }
                    } else {
                        this.mainItems[1] = null;
                    }
                } else if (this.materials[0].getItemTemplate().type != 36) {
                    boolean valid = true;
                    int firstId = -1;
                    int j;
                    // All filled material slots must share one id; the first id seen is kept, and
                    // a different id marks the preview invalid and stops the sum. For two stacks
                    // of id 7 with quantities 2 and 4, firstId is 7 and totalCount is 6.
                    for (j = 0; j < this.materials.length; j++) {
                        if (this.materials[j] != null) {
                            if (firstId == -1) {
                                firstId = this.materials[j].id;
                            } else if (firstId != this.materials[j].id) {
                                valid = false;
                                break;
                            }
                            this.totalCount += this.materials[j].getQuantity();
                        }
                    }
                    this.mainItems[1] = this.mainItems[0].copy();
                    Vector merged = new Vector();
                    ItemOption match;
                    // findOption receives the empty merged vector together with firstId; when it
                    // returns an option, the preview is invalid once that option is at the limit
                    // for the copy's level cap.
                    if ((match = this.mainItems[1].findOption(merged, firstId)) != null) {
                        if (match.isAtLimit(this.mainItems[1].getLevelCap())) {
                            valid = false;
                        }
                    } else {
                        // When no option matches, the gear must carry an option with data[0] 298
                        // whose maximum bounds the merged count checked below.
                        int limit = 0;
                        ItemOption limitOpt = null;
                        ItemOption[] existing = this.mainItems[1].getOptions();
                        Vector list = new Vector();
                        if (existing != null) {
                            for (int k = 0; k < existing.length; k++) {
                                list.add(existing[k]);
                                if (existing[k].data[0] == 298) {
                                    limitOpt = existing[k];
                                    limit = existing[k].getMaxValue();
                                }
                            }
                        }
                        // Without an option 298, limit stays 0 and this test is always true, so
                        // limitOpt is never null in the branch below.
                        if (merged.size() >= limit) {
                            valid = false;
                        } else if (firstId >= 0) {
                            // The option built from firstId is inserted directly after the option
                            // 298, whose value then becomes the count of options in the new list
                            // whose template type is 8.
                            list.insertElementAt(ItemOption.fromId(firstId), list.indexOf(limitOpt) + 1);
                            int count = 0;
                            for (j = 0; j < list.size(); j++) {
                                if (((ItemOption) list.get(j)).getTemplate().type == 8) {
                                    count++;
                                }
                            }
                            limitOpt.setValue(count);
                            this.mainItems[1].strData = Item.encodeOptions(list);
                        }
                    }
                    // Upgrade info is requested only when at least one material unit is present.
                    if (this.totalCount > 0) {
                        this.previewInfo = this.mainItems[1].getUpgradeInfo(this.totalCount, firstId);
                    } else {
                        this.previewInfo = null;
                    }
                    // The result is dropped when invalid, when no info came back, or when indexes
                    // 1 and 2 of the info are equal.
                    if (!valid || this.previewInfo == null || this.previewInfo[1] == this.previewInfo[2]) {
                        this.mainItems[1] = null;
                    }
                } else {
                    // Type 36 material: the material's first option is added into the copy's
                    // socketed options next to an option 350 that is below its maximum.
                    this.mainItems[1] = this.mainItems[0].copy();
                    ItemOption[] rest;
                    if ((rest = this.mainItems[1].getOptions()) != null && this.materials[0].strData.length() > 0) {
                        Vector others = new Vector();
                        Vector selected = new Vector();
                        int targetIdx = -1;
                        int m;
                        for (m = 0; m < rest.length; m++) {
                            ItemOption o;
                            // Socketed options are collected apart from the rest; one whose
                            // template type equals that of the material's first option ends the
                            // scan with targetIdx -1, so an existing socket of that type always
                            // blocks the result.
                            if ((o = rest[m]).isSocketed()) {
                                if (o.getTemplate().type == this.materials[0].getOptions()[0].getTemplate().type) {
                                    targetIdx = -1;
                                    break;
                                }
                                selected.add(o);
                            } else {
                                others.add(o);
                            }
                            // When several options 350 are below their maximum, the last one found
                            // sets targetIdx.
                            if (o.data[0] == 350 && o.data[1] < o.getMaxValue()) {
                                targetIdx = m;
                            }
                        }
                        if (targetIdx < 0) {
                            this.mainItems[1] = null;
                        } else {
                            // The chosen option 350 is raised by one, from 2 to 3 for example, and
                            // the material's option joins the socketed list, which is then sorted
                            // with ItemOption.comparator.
                            rest[targetIdx].setValue(rest[targetIdx].data[1] + 1);
                            selected.add(this.materials[0].getOptions()[0]);
                            Collections.sort(selected, ItemOption.comparator);
                            // socketed options go right after the counter option
                            for (m = 0; m < selected.size(); m++) {
                                // Each insertion uses the same position, so each later element of
                                // the sorted list ends up before the earlier ones.
                                others.insertElementAt(selected.get(m), targetIdx + 1);
                            }
                            this.mainItems[1].strData = Item.encodeOptions(others);
                        }
                    } else {
                        this.mainItems[1] = null;
                    }
                }
            }
            // Grids scroll only while tab 0 is shown; on other tabs loadItems runs instead.
            for (int i = 0; i < this.slotWidgets.length; i++) {
                this.slotWidgets[i].animateScroll();
            }
        } else {
            this.loadItems();
        }
        if (this.effect != null) {
            this.effect.advanceOnce();
            if (this.effect.isFinished()) {
                this.effect = null;
            }
        }
        // Each timer drops by one per update down to zero, so a value of 50 set elsewhere lasts 50
        // updates.
        for (int i = 0; i < this.cooldowns.length; i++) {
            if (this.cooldowns[i] > 0) {
                this.cooldowns[i]--;
            }
        }
        DataCenter.gI();
        // The mouseX and mouseY values of GameScreen choose the branch: mouseX 5 with mouseY 11,
        // 12 or 13. Branches 11 and 12 place DataCenter's taskHelper at the next control to use,
        // show it and return early.
        if (!DataCenter.isHelperDisabled() && GameScreen.getInstance().mouseX == 5) {
            if (GameScreen.getInstance().mouseY == 11) {
                // In branch 11 a gear with a fusion level above zero resets the panel state
                // instead of showing a pointer.
                if (this.mainItems[0] != null && this.mainItems[0].getFusionLevel() > 0) {
                    this.resetState();
                    return;
                }
                // With no gear chosen, the pointer first targets tab 1, then the first list cell,
                // or a fixed point lower down when the list is empty; no pointer is placed while a
                // popup menu is open.
                if (this.mainItems[0] == null) {
                    if (this.tabs.index != 1) {
                        int tipX = this.posX + 145;
                        DataCenter.gI().taskHelper.setXY(tipX, this.posY + 14);
                        DataCenter.gI().taskHelper.show = true;
                        return;
                    }
                    if (this.popupMenu == null) {
                        if (this.itemList.size() != 0) {
                            int tipX = this.posX + 90;
                            DataCenter.gI().taskHelper.setXY(tipX, this.posY + 47);
                            DataCenter.gI().taskHelper.show = true;
                            return;
                        }
                        int tipX = this.posX + 65;
                        DataCenter.gI().taskHelper.setXY(tipX, this.posY + 80);
                        DataCenter.gI().taskHelper.show = true;
                        return;
                    }
                } else if (this.materials[0] == null) {
                    if (this.tabs.index != 2) {
                        int tipX = this.posX + 240;
                        DataCenter.gI().taskHelper.setXY(tipX, this.posY + 14);
                        DataCenter.gI().taskHelper.show = true;
                        return;
                    }
                    if (this.popupMenu == null) {
                        int[] pos;
                        if ((pos = this.findFusionSlot()) != null) {
                            int tipX = this.posX + pos[0] + 20;
                            DataCenter.gI().taskHelper.setXY(tipX, this.posY + 50 + pos[1] + 15);
                            DataCenter.gI().taskHelper.show = true;
                        }
                        return;
                    }
                } else {
                    if (this.tabs.index != 0) {
                        int tipX = this.posX + 80;
                        DataCenter.gI().taskHelper.setXY(tipX, this.posY + 14);
                        DataCenter.gI().taskHelper.show = true;
                        return;
                    }
                    if (this.popupMenu == null) {
                        DataCenter.gI().taskHelper.setXY(this.posX + this.confirmButton.posX + 25 + AppListener.gI().getOffset(), this.posY + this.confirmButton.posY + 14);
                        DataCenter.gI().taskHelper.show = true;
                    }
                }
            } else if (GameScreen.getInstance().mouseY == 12) {
                // Branch 12 follows branch 11 but checks the upgrade level and points at type 36
                // materials through findUpgradeSlot.
                if (this.mainItems[0] != null && this.mainItems[0].getUpgradeLevel() > 0) {
                    this.resetState();
                    return;
                }
                if (this.mainItems[0] == null) {
                    if (this.tabs.index != 1) {
                        int tipX = this.posX + 145;
                        DataCenter.gI().taskHelper.setXY(tipX, this.posY + 14);
                        DataCenter.gI().taskHelper.show = true;
                        return;
                    }
                    if (this.popupMenu == null) {
                        if (this.itemList.size() != 0) {
                            int tipX = this.posX + 90;
                            DataCenter.gI().taskHelper.setXY(tipX, this.posY + 47);
                            DataCenter.gI().taskHelper.show = true;
                            return;
                        }
                        int tipX = this.posX + 65;
                        DataCenter.gI().taskHelper.setXY(tipX, this.posY + 80);
                        DataCenter.gI().taskHelper.show = true;
                        return;
                    }
                } else if (this.materials[0] == null) {
                    if (this.tabs.index != 2) {
                        int tipX = this.posX + 240;
                        DataCenter.gI().taskHelper.setXY(tipX, this.posY + 14);
                        DataCenter.gI().taskHelper.show = true;
                        return;
                    }
                    if (this.popupMenu == null) {
                        int[] pos;
                        if ((pos = this.findUpgradeSlot()) != null) {
                            int tipX = this.posX + pos[0] + 20;
                            DataCenter.gI().taskHelper.setXY(tipX, this.posY + 50 + pos[1] + 15);
                            DataCenter.gI().taskHelper.show = true;
                        }
                        return;
                    }
                } else {
                    if (this.tabs.index != 0) {
                        int tipX = this.posX + 80;
                        DataCenter.gI().taskHelper.setXY(tipX, this.posY + 14);
                        DataCenter.gI().taskHelper.show = true;
                        return;
                    }
                    if (this.popupMenu == null) {
                        DataCenter.gI().taskHelper.setXY(this.posX + this.confirmButton.posX + 25 + AppListener.gI().getOffset(), this.posY + this.confirmButton.posY + 14);
                        DataCenter.gI().taskHelper.show = true;
                    }
                }
            } else if (GameScreen.getInstance().mouseY == 13) {
                // Branch 13 only resets the panel state.
                this.resetState();
            }
        }
    }

    /**
     * Returns the pixel offset of the first list entry of template type 35 in a grid of 9 columns
     * of 32 pixels, or null; index 10 gives column 1, row 1, that is 32 and 32.
     */
    private int[] findFusionSlot() {
        if (this.itemList.size() == 0) {
            return null;
        }
        int[] pos = null;
        for (int i = 0; i < this.itemList.size(); i++) {
            if (((Item) this.itemList.elementAt(i)).getItemTemplate().type == 35) {
                pos = new int[]{i % 9 * 32, i / 9 * 32};
                break;
            }
        }
        return pos;
    }

    /**
     * Same search as findFusionSlot for template type 36; an empty list or no match yields null.
     */
    private int[] findUpgradeSlot() {
        if (this.itemList.size() == 0) {
            return null;
        }
        int[] pos = null;
        for (int i = 0; i < this.itemList.size(); i++) {
            if (((Item) this.itemList.elementAt(i)).getItemTemplate().type == 36) {
                pos = new int[]{i % 9 * 32, i / 9 * 32};
                break;
            }
        }
        return pos;
    }

    @Override
    public final void paint(Graphics g) {
        // With no tabs a plain frame with the panel title is drawn in place of the tabbed frame.
        if (this.getTabCount() <= 0) {
            this.paintFrame(g, this.posX, this.posY, this.width, this.height, Caption.panelTitle, (byte) 2, this.hasHeader);
        } else {
            super.paint(g);
        }
        if (this.tabs.index == 0) {
            // The hint blinks while cooldowns[1] runs: it shows when the value modulo 12 is 6 to
            // 11, so 47 shows and 50 hides, and at 0 it stays visible.
            if (this.cooldowns[1] == 0 || this.cooldowns[1] % 12 > 5) {
                mFont.drawStringz(mFont.defaultFont, g, Caption.selectItemHint, this.width / 2, this.getContentTop() + 11, 2, -10831436, -16777216);
            }
            this.drawItemSlot(g, this.slotWidgets[0].posX, this.slotWidgets[0].posY, this.mainItems[0], this.slotWidgets[0].pressedIndex >= 0, Caption.itemSlotLabel);
            this.drawItemSlot(g, this.slotWidgets[1].posX, this.slotWidgets[1].posY, this.mainItems[1], this.slotWidgets[1].pressedIndex >= 0, Caption.resultSlotLabel);
            // The fourth argument cycles through 142, 141 and 140, changing every 3 counts of
            // tick1.
            ImageCenter.drawImage(g, 95, 0, 142 - DataCenter.gI().tick1 / 3 % 3, this.getContentTop() + 25, 20);
            int textY = this.getContentTop() + 98;
            // A running cooldowns[2], set on a successful result, takes priority over all material
            // text and blinks the flash notice.
            if (this.cooldowns[2] > 0) {
                this.warningShown = true;
                if (this.cooldowns[2] % 12 > 5) {
                    mFont.drawStringz(mFont.defaultFont, g, Caption.flashNotice, 92, textY, 0, -2560, -16777216);
                }
            } else if (this.mainItems[0] != null && this.materials[0] != null && (this.cooldowns[0] == 0 || this.cooldowns[0] % 12 > 5)) {
                if (this.materials[0].getItemTemplate().type == 35) {
                    int bonusValue;
                    // The labeled block yields the maximum value of the gear's first option 349,
                    // or 0 when there is none or the gear has no options.
                    findBonus:
                    {
                        ItemOption[] opts;
                        if ((opts = this.mainItems[0].getOptions()) != null) {
                            for (int i = 0; i < opts.length; i++) {
                                if (opts[i].data[0] == 349) {
                                    bonusValue = opts[i].getMaxValue();
                                    break findBonus;
                                }
                            }
                        }
                        bonusValue = 0;
                    }
                    int bonus = bonusValue;
                    if (bonusValue > 0) {
                        mFont.drawStringz(mFont.defaultFont, g, "- " + Utils.replaceAll(Caption.fusionSlotsFormat, "" + bonus), 92, textY, 0, -6488, -16777216);
                    } else {
                        mFont.drawStringz(mFont.defaultFont, g, Caption.noFusionSlots, 92, textY, 0, -6488, -16777216);
                    }
                } else if (this.materials[0].getItemTemplate().type == 36) {
                    int remaining;
                    // Type 36 shows the remaining upgrade slots, or a notice when none remain.
                    if ((remaining = this.mainItems[0].getUpgradeSlots()) > 0) {
                        mFont.drawStringz(mFont.defaultFont, g, "- " + Utils.replaceAll(Caption.upgradeSlotsFormat, "" + remaining), 92, textY, 0, -6488, -16777216);
                    } else {
                        mFont.drawStringz(mFont.defaultFont, g, Caption.noUpgradeSlots, 92, textY, 0, -6488, -16777216);
                    }
                } else if (this.materials[0].getItemTemplate().type == 32) {
                    // Type 32 shows the enhance slots, then lines that depend on the preview info.
                    if (this.previewInfo != null) {
                        int durability;
                        if ((durability = this.mainItems[0].getEnhanceSlots()) > 0) {
                            mFont.drawStringz(mFont.defaultFont, g, "- " + Utils.replaceAll(Caption.enhanceSlotsFormat, "" + durability), 92, textY, 0, -6488, -16777216);
                        } else {
                            mFont.drawStringz(mFont.defaultFont, g, Caption.noEnhanceSlots, 92, textY, 0, -6488, -16777216);
                        }

                        mFont font;
                        String text;
                        // A from level of 16 or more shows only the option name with the max-level
                        // suffix.
                        if (this.previewInfo[1] >= 16) {
                            mFont font2 = mFont.defaultFont;
                            String text2 = "- " + DataCenter.gI().itemOptionTemplates[this.previewInfo[0]].name + " " + Caption.maxLevelSuffix;
                            textY += 14;
                            mFont.drawStringz(font2, g, text2, 92, textY, 0, -2560, -16777216);
                        } else if (this.previewInfo[1] == this.previewInfo[2]) {
                            mFont font2 = mFont.defaultFont;
                            String text2 = "- " + Caption.actionVerb + " " + DataCenter.gI().itemOptionTemplates[this.previewInfo[0]].name;
                            textY += 14;
                            mFont.drawStringz(font2, g, text2, 92, textY, 0, -65536, -16777216);
                            font2 = mFont.defaultFont;
                            text2 = "- " + Caption.levelPrefix + previewInfo[1] + Caption.levelArrow + (previewInfo[1] + 1);
                            textY += 14;
                            mFont.drawStringz(font2, g, text2, 92, textY, 0, -65536, -16777216);
                            font2 = mFont.defaultFont;
                            StringBuilder sb = new StringBuilder("- ").append(Caption.costPrefix).append(" ");
                            int idx = previewInfo[1];
                            text2 = sb.append(Utils.formatNumber(DataCenter.gI().upgradeCosts[idx + 1])).append(" ").append(Caption.costSuffix).toString();
                            textY += 14;
                            mFont.drawStringz(font2, g, text2, 92, textY, 0, -65536, -16777216);
                        } else {
                            font = mFont.defaultFont;
                            text = "- " + Caption.actionVerb + " " + DataCenter.gI().itemOptionTemplates[this.previewInfo[0]].name;
                            textY += 14;
                            mFont.drawStringz(font, g, text, 92, textY, 0, -1, -16777216);
                            font = mFont.defaultFont;
                            text = "- " + Caption.levelPrefix + previewInfo[1] + Caption.levelArrow + previewInfo[2];
                            textY += 14;
                            mFont.drawStringz(font, g, text, 92, textY, 0, -1, -16777216);
                            font = mFont.defaultFont;
                            text = "- " + Caption.costPrefix + " " + Utils.formatNumber(previewInfo[3]) + " " + Caption.costSuffix;
                            textY += 14;
                            mFont.drawStringz(font, g, text, 92, textY, 0, -1, -16777216);
                            if (this.totalCount > previewInfo[3]) {
                                font = mFont.defaultFont;
                                text = "- " + Caption.excessWarning;
                                textY += 14;
                                mFont.drawStringz(font, g, text, 92, textY, 0, -30976, -16777216);
                            }
                        }
                        // A to level of 17 or more adds the cap notice below whichever branch ran.
                        if (previewInfo[2] >= 17) {
                            font = mFont.defaultFont;
                            text = "- " + Caption.capReachedNotice;
                            textY += 14;
                            mFont.drawStringz(font, g, text, 92, textY, 0, -2560, -16777216);
                        }
                    } else {
                        // Without preview info the enhance slot count is shown as a full fraction,
                        // such as 5/5.
                        int durability;
                        if ((durability = this.mainItems[0].getEnhanceSlots()) > 0) {
                            mFont.drawStringz(mFont.defaultFont, g, Utils.replaceAll(Caption.slotsFormat, durability + "/" + durability), 92, textY, 0, -6488, -16777216);
                        } else {
                            mFont.drawStringz(mFont.defaultFont, g, Caption.noEnhanceSlots, 92, textY, 0, -6488, -16777216);
                        }
                    }
                }
            }
            this.paintObject(g, this.slotWidgets[2]);
            int slotIndex = 0;
            // The outer loop runs once for row 0; textY is reused as the column counter, walking
            // cellHeight cells of the materials grid and highlighting the cell whose running index
            // equals the pressed index.
            for (int i = 0; i <= 0; i++) {
                for (textY = 0; textY < this.slotWidgets[2].cellHeight; textY++) {
                    this.paintGridCell(g, textY * this.slotWidgets[2].cellWidth, i * this.slotWidgets[2].cellWidth, this.materials[i * this.slotWidgets[2].cellHeight + textY], slotIndex == this.slotWidgets[2].pressedIndex, Caption.materialSlotLabel);
                    slotIndex++;
                }
            }
            // The clip set for the grid is reset before the effect is drawn over the gear slot.
            this.resetClip(g);
            if (this.effect != null) {
                this.effect.paintAt(g, this.slotWidgets[0].posX + this.slotWidgets[0].cellWidth / 2, this.slotWidgets[0].posY + this.slotWidgets[0].cellWidth / 2);
            }
        }
    }

    @Override
    public final Vector createEvents() {
        // Slot regions are added only on tab 0, so slot events come only from that tab.
        Vector buttons = super.createEvents();
        if (this.tabs.index == 0) {
            for (int i = 0; i < this.slotWidgets.length; i++) {
                buttons.addElement(this.slotWidgets[i].createRegion(1001 + i, this));
            }
        }
        return buttons;
    }

    @Override
    public final void onTabChanged(int index) {
        super.onTabChanged(index);
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion event, int x, int y) {
        // When the tab index equals the tab count, a confirm event first releases the held items,
        // before the base class handles it.
        if (this.tabs.index == this.getTabCount()) {
            if (event.type == 0) {
                this.releaseHeldItems();
            }
        }
        super.handleEvent(event, x, y);
        if (this.tabs.index == 0) {
            switch (event.type) {
                case 0:
                    GoiRong_UpgradePanel self = this;
                    try {
                        // Confirm needs both the gear and the first material; otherwise
                        // cooldowns[1] blinks the select hint for 50 updates.
                        if (self.mainItems[0] != null && self.materials[0] != null) {
                            // The level bound is 16, or 17 for gear with an extended cap; a null
                            // result, a from level at or above the bound, or equal from and to
                            // levels blinks cooldowns[0] and sends nothing.
                            byte requiredLevel = 16;
                            if (self.mainItems[0].hasExtendedCap()) {
                                requiredLevel = 17;
                            }
                            if (self.mainItems[1] == null) {
                                self.cooldowns[0] = 50;
                                break;
                            } else {
                                if (self.previewInfo != null) {
                                    if (self.previewInfo[1] >= requiredLevel || self.previewInfo[1] == self.previewInfo[2]) {
                                        self.cooldowns[0] = 50;
                                        break;
                                    }
                                }
                            }
                            // send the upgrade request with the item and material indexes
                            Message msg;
                            (msg = new Message((byte) -46)).writeByte(self.mainItems[0].indexTemp);
                            // The message holds the gear's indexTemp as a byte, then the bag
                            // indexes of the gear and the first material as shorts, and the second
                            // material's index only when that slot is filled.
                            msg.writeShort(self.mainItems[0].index);
                            msg.writeShort(self.materials[0].index);
                            if (self.materials[1] != null) {
                                msg.writeShort(self.materials[1].index);
                            }
                            msg.sendMessage();
                        } else {
                            self.cooldowns[1] = 50;
                        }
                    } catch (Exception ex) {
                        Utils.printlnException(ex);
                    }
                    break;
                case 1001:
                    // Touching the gear slot marks its cell pressed and opens the item menu; with
                    // no gear it switches to tab 2 through the base class and shows a message.
                    this.selectedSlot = 1;
                    this.selectSlot(event.owner, event.owner.pressedIndex);
                    this.popupMenu = this.showItemMenu(event, this, this.mainItems[0]);
                    if (this.mainItems[0] == null) {
                        byte code = 2;
                        super.onTabChanged(code);
                        DataCenter.gI().currentScreen.showMessage(Caption.selectItemFirst, -1);
                    }
                    break;
                case 1002:
                    // The result slot opens the item menu on the preview copy, which may be null.
                    this.selectedSlot = 2;
                    this.selectSlot(event.owner, event.owner.pressedIndex);
                    this.popupMenu = this.showItemMenu(event, this, this.mainItems[1]);
                    break;
                case 1003:
                    try {
                        this.selectedSlot = 3;
                        this.selectSlot(event.owner, event.owner.pressedIndex);
                        // An empty material cell gets a text popup 32 pixels right of the grid;
                        // any exception in this case is dropped without logging.
                        if (this.materials[event.owner.pressedIndex] == null) {
                            this.popupMenu = this.createTextPopup(Caption.emptyMaterialHint, this, event.owner.posX + 32, event.owner.posY, 100);
                        } else {
                            this.popupMenu = this.showItemMenu(event, this, this.materials[event.owner.pressedIndex]);
                        }
                    } catch (Exception ex) {
                    }
                    break;
                case 2001:
                    try {
                        // Sends message -69 with no payload; failures are only logged.
                        Message.create((byte) -69).sendMessage();
                    } catch (Exception ex) {
                        Utils.printlnException(ex);
                    }
                    break;
                case 2002:
                    // move the inventory items of the chosen template into the material slots
                    GoiRong_UpgradePanel self2 = this;
                    // Materials already in the slots go back to the bag first, so a refill neither
                    // loses nor duplicates them.
                    this.buildGrid();
                    // The selected combo index is used directly on templateList, which was filled
                    // in the same order.
                    short templateId = ((GoiRong_ItemEntry) this.templateList.get(this.selection.getSelectedIndex())).templateId;
                    // Each bag entry whose id equals the template id moves into the first empty
                    // material slot and is cleared from the bag at the item's own index; once both
                    // slots are full, later matches stay in the bag.
                    for (int slot = 0; slot < GoiRong_Player.getInstance().bagItems.length; slot++) {
                        if (GoiRong_Player.getInstance().bagItems[slot] != null && GoiRong_Player.getInstance().bagItems[slot].id == templateId) {
                            Item item = GoiRong_Player.getInstance().bagItems[slot];
                            GoiRong_UpgradePanel self3 = self2;
                            try {
                                for (int j = 0; j < self3.materials.length; j++) {
                                    if (self3.materials[j] == null) {
                                        self3.materials[j] = item;
                                        GoiRong_Player.getInstance().bagItems[item.index] = null;
                                        break;
                                    }
                                }
                            } catch (Exception ex) {
                                Utils.printlnException(ex);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Clears the pressed cell of all three grids before marking the touched one, so at most one
     * cell shows pressed.
     */
    private void selectSlot(GoiRong_ScrollView owner, int index) {
        for (int i = 0; i < this.slotWidgets.length; i++) {
            this.slotWidgets[i].pressedIndex = -1;
        }
        owner.pressedIndex = index;
    }

    @Override
    public final void onClose() {
        // On close the gear goes back into the bag array chosen by indexTemp at its index, and
        // materials return through buildGrid; slot 1 is not touched.
        super.onClose();
        if (this.mainItems[0] != null) {
            GoiRong_Player.getInstance().getBag(this.mainItems[0].indexTemp)[this.mainItems[0].index] = this.mainItems[0];
            this.mainItems[0] = null;
        }
        this.buildGrid();
    }

    /** Equipment goes into the item slot, upgrade materials into the two material slots. */
    @Override
    public final boolean putItem(Item item) {
        // Gear fills only an empty gear slot and other items take the first empty material slot;
        // gear offered while the gear slot is full, or any material when both slots are full,
        // shows the full message and returns false.
        if (item == null) {
            return false;
        }
        if (item.isGear()) {
            if (this.mainItems[0] == null) {
                this.hold(this.mainItems, 0, item);
                return true;
            }
        } else {
            for (int i = 0; i < this.materials.length; i++) {
                if (this.materials[i] == null) {
                    this.hold(this.materials, i, item);
                    return true;
                }
            }
        }
        GameScreen.getInstance().showMessage(Caption.panelFullMessage, -65536);
        return false;
    }

    @Override
    public final void takeItem(Item item) {
        // The preview copy in slot 1 is skipped, since it was never taken from the bag; the item
        // is then also released from the materials.
        if (item != this.mainItems[1]) {
            this.release(this.mainItems, item);
        }
        this.release(this.materials, item);
    }

    @Override
    public final boolean isHeld(Item item) {
        // && binds tighter than ||, so a null item counts only if holds reports it among the
        // materials; the preview slot is never counted.
        return item == this.mainItems[0] && item != null || holds(this.materials, item);
    }

    /** The server's answer to -46 / -69 (the item lists are read): 1 success, 2 failure. */
    public final void onResult(int status) {
        // Any status other than the two constants is ignored.
        if (status != GoiRong_UpgradeHandler.SUCCESS && status != GoiRong_UpgradeHandler.FAILURE) {
            return;
        }
        // Held items are refreshed for both outcomes; on success cooldowns[2] blinks the flash
        // notice for 50 updates and the effect plays over the gear slot.
        this.refreshHeld(this.mainItems);
        this.refreshHeld(this.materials);
        if (status == GoiRong_UpgradeHandler.SUCCESS) {
            this.cooldowns[2] = 50;
            this.effect = new GoiRong_Effect(GoiRong_UpgradeHandler.RESULT_EFFECT, 0, 0);
        }
    }
}
