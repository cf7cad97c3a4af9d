/*
 * Converts an option on one item. The input item sits in items[0] and slot 0, and a result preview
 * sits in slot 1. pickerA lists the item's own template plus the templates named by its type-14
 * options, and pickerB lists the ones among them with blank detail text. refreshOptions fills the
 * pickers and paint rebuilds a local preview whenever the item data changes. A tap on the result
 * slot sends message 13, whose reply arrives through showPreview; the convert button sends message
 * 14 with the same fields, answered through onResult. GameScreen's guildId, read as a seconds
 * timestamp, decides whether the convert or the activate button is shown.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_OptionConvertDialog extends UIScreen {
    /**
     * Index 0 is the input slot and index 1 the result slot; selectSlot keeps at most one of them
     * pressed.
     */
    public GoiRong_SlotGrid[] slots;
    /**
     * Single-entry array: items[0] is the input item, and it becomes null after a successful
     * conversion.
     */
    public Item[] items;
    private GoiRong_Button confirmButton;
    private GoiRong_Button lockedButton;
    /**
     * Set to 50 when convert is tapped while waiting and counted down in update; paint blinks the
     * processing text while it runs.
     */
    public int cooldown = 0;
    /**
     * Plays over the result slot after a success; update advances it once per frame and drops it
     * once it has finished.
     */
    public GoiRong_Effect effect;
    public GoiRong_ComboBox pickerA;
    public GoiRong_ComboBox pickerB;
    /**
     * Item shown in the result slot: either the local rebuild from paint, the server preview, or
     * the converted item after a success.
     */
    public Item previewItem;
    /**
     * Set after a successful result. It keeps the result shown while items[0] is null and makes
     * sendUpgrade start the cooldown instead of sending.
     */
    public boolean waiting;
    /**
     * The strData the preview was last built for; paint rebuilds the preview when the input's
     * strData differs.
     */
    private String lastData = "";
    private int pendingMode;
    /**
     * Number substituted into the activation price text and the activation confirm text.
     */
    private int timeLimit =60;


    public GoiRong_OptionConvertDialog(MainScreen mainScreen, Item sourceItem) {
        this.screen = mainScreen;
        this.direction = 2;
        this.show(240, 180);
        this.items = new Item[1];
        this.items[0] = sourceItem;
        this.slots = new GoiRong_SlotGrid[2];
        this.slots[0] = new GoiRong_SlotGrid((byte) 1, 14, this.getPanelOffset() - 5, 30, 30, 30, 1, 1);
        this.slots[1] = new GoiRong_SlotGrid((byte) 1, 104, this.getPanelOffset() - 5, 30, 30, 30, 1, 1);
        this.confirmButton = this.addButton(this.width - 70, this.height - 29, Caption.convert, this, 300, -8);
        this.lockedButton = this.addButton(this.width - 70, this.height - 29, Caption.activate, this, 301, -8);
        // Placeholder model with one empty line, so both pickers exist before refreshOptions gives
        // them real data.
        GoiRong_MenuData emptyModel = new GoiRong_MenuData(1003, new String[]{""});
        this.pickerA = this.addSpriteWidget(44, this.getPanelOffset() + 35, 180, emptyModel.lines.length, emptyModel, this, 0);
        this.pickerA.setHidden(true);
        this.pickerA.setSelected(0);
        this.pickerB = this.addSpriteWidget(44, this.getPanelOffset() + 57, 180, emptyModel.lines.length, emptyModel, this, 0);
        this.pickerB.setHidden(true);
        this.pickerB.setSelected(0);
        this.refreshOptions();
    }

    public final void refreshOptions() {
        // With no input item, both pickers are hidden.
        if (this.items[0] != null) {
            ItemOption[] options = this.items[0].getOptions();
            Vector templates;
            (templates = new Vector()).addElement(this.items[0].getItemTemplate());
            int i;
            for (i = 0; i < options.length; ++i) {
                // Each option whose template type is 14 adds the item template found under that
                // option's name, e.g. two such options give three entries in total.
                if (options[i].getTemplate().type == 14) {
                    templates.addElement(DataCenter.gI().findItemTemplate(options[i].getTemplate().name));
                }
            }

            Vector blankTemplates = new Vector();
            String[] names = new String[templates.size()];
            short[] ids = new short[templates.size()];

            int visibleCount;
            for (i = 0; i < templates.size(); ++i) {
                names[i] = ((GoiRong_ItemEntry) templates.elementAt(i)).name;
                ids[i] = ((GoiRong_ItemEntry) templates.elementAt(i)).templateId;
                GoiRong_ItemEntry template;
                // Entries whose template, looked up again by name, has blank detail text are also
                // collected for pickerB.
                if ((template = DataCenter.gI().findItemTemplate(names[i])) != null && template.detail.trim().length() == 0) {
                    blankTemplates.addElement(template);
                }
            }

            // At most 5 rows are visible: 3 entries give 3 rows, 7 entries give 5.
            visibleCount = (i = names.length) > 5 ? 5 : i;
            GoiRong_MenuData model = new GoiRong_MenuData(1003, ids, names);
            this.pickerA.framed = true;
            this.pickerA.setModel(model, visibleCount);
            this.pickerA.setSelected(0);
            this.pickerA.setHidden(false);
            if (blankTemplates.size() != 0) {
                names = new String[blankTemplates.size()];
                ids = new short[blankTemplates.size()];

                for (i = 0; i < blankTemplates.size(); ++i) {
                    // pickerB lines carry Caption.extraOptionPrefix before the name, so its lines
                    // never equal pickerA's plain names.
                    names[i] = Caption.extraOptionPrefix + ((GoiRong_ItemEntry) blankTemplates.elementAt(i)).name;
                    ids[i] = ((GoiRong_ItemEntry) blankTemplates.elementAt(i)).templateId;
                }

                visibleCount = (i = names.length) > 5 ? 5 : i;
                model = new GoiRong_MenuData(1003, ids, names);
                this.pickerB.framed = true;
                this.pickerB.setModel(model, visibleCount);
                this.pickerB.setSelected(0);
                this.pickerB.setHidden(false);
            } else {
                this.pickerB.setHidden(true);
            }

        } else {
            this.pickerB.setHidden(true);
            this.pickerA.setHidden(true);
        }
    }

    @Override
    public final void update() {

        // Both buttons share one spot; only the one matching the activation state is shown
        if (Utils.currentSeconds() <= GameScreen.getInstance().guildId) {
            this.confirmButton.setEnabled(true);
            this.lockedButton.setEnabled(false);
        } else {
            this.confirmButton.setEnabled(false);
            this.lockedButton.setEnabled(true);
        }
        this.confirmButton.visible = this.confirmButton.enabled;
        this.lockedButton.visible = this.lockedButton.enabled;

        if (this.items[0] != null) {
            this.pickerA.setHidden(false);
        } else {
            this.pickerA.setHidden(true);
        }

        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i].update();
        }

        if (this.effect != null) {
            this.effect.advanceOnce();
            if (this.effect.isFinished()) {
                this.effect = null;
            }
        }

        if (this.cooldown > 0) {
            --this.cooldown;
        }
    }

    @Override
    public final void paint(Graphics g) {
        this.paintBackground(g);
        // While waiting, the processing text is steady when cooldown is 0; while cooldown runs it
        // shows only when tick1 % 12 is 7 to 11.
        if (this.waiting && (this.cooldown > 0 && DataCenter.gI().tick1 % 12 > 6 || this.cooldown == 0)) {
            mFont.drawStringz(mFont.normalFont, g, Caption.processing, this.slots[0].posX, this.pickerA.posY, 0, -2560, -16777216);
        }

        String selectedName;
        int now;
        if (this.items[0] != null) {
            mFont.drawStringz(mFont.normalFont, g, Caption.optionLabel, this.slots[0].posX - 5, this.pickerA.posY + 9, 0, -10831436, -16777216);
            mFont.drawStringz(mFont.normalFont, g, Caption.extraOptionLabel, this.slots[0].posX - 5, this.pickerB.posY + 9, 0, -10831436, -16777216);
            now = Utils.currentSeconds();
            // A guildId later than now counts as active. The expiry is formatted from guildId ×
            // 1000 as milliseconds, and guildRank, if still in the future, is shown as a remaining
            // duration.
            if (GameScreen.getInstance().guildId > now) {
                mFont.drawStringz(mFont.normalFont, g, Caption.activeUntil + Utils.formatDateTime(GameScreen.getInstance().guildId * 1000L), this.pickerA.posX, this.pickerA.posY + 52, 0, -2560, -16777216);
                mFont.drawStringz(mFont.normalFont, g, Caption.activeHint, this.pickerA.posX, this.pickerA.posY + 66, 0, -30976, -16777216);
                if (GameScreen.getInstance().guildRank > now) {
                    mFont.drawStringz(mFont.normalFont, g, Caption.cooldownLeft + Utils.formatDuration(GameScreen.getInstance().guildRank - now), this.pickerA.posX, this.pickerA.posY + 80, 0, -30976, -16777216);
                }
            } else {
                // When not active, the price text has timeLimit (60, formatted) substituted in,
                // followed by the activation hint.
                mFont.drawStringz(mFont.normalFont, g,  Utils.replaceAll(Caption.activatePrice, Utils.formatNumber(this.timeLimit)), this.pickerA.posX, this.pickerA.posY + 52, 0, -30976, -16777216);
                mFont.drawStringz(mFont.normalFont, g, Caption.activateHint, this.pickerA.posX, this.pickerA.posY + 66, 0, -30976, -16777216);
            }

            // lastData and previewItem are set first, so an exception later in this block leaves
            // the partly changed copy shown until strData changes or previewItem is cleared.
            try {
                // Rebuild the preview: drop the chosen option, add the matching ones, switch the item id
                if (this.previewItem == null || !this.lastData.equals(this.items[0].strData)) {
                    this.lastData = this.items[0].strData;
                    this.previewItem = this.items[0].copy();
                    // The selected pickerA line, lowercased, names both the option that is removed
                    // and the template the preview switches to.
                    selectedName = this.pickerA.data.lines[this.pickerA.getSelectedIndex()].toLowerCase();
                    Vector keptOptions = new Vector();
                    ItemOption[] previewOptions = this.previewItem.getOptions();

                    int j;
                    for (j = 0; j < previewOptions.length; ++j) {
                        if (!previewOptions[j].getTemplate().name.toLowerCase().equals(selectedName)) {
                            keptOptions.addElement(previewOptions[j]);
                        }
                    }

                    // Every option template whose name matches the item's template name is added
                    // with the parameter string ",0,0".
                    for (j = 0; j < DataCenter.gI().itemOptionTemplates.length; ++j) {
                        if (DataCenter.gI().itemOptionTemplates[j].name.toLowerCase().equals(this.previewItem.getItemTemplate().name.toLowerCase())) {
                            keptOptions.addElement(new ItemOption(DataCenter.gI().itemOptionTemplates[j].id + ",0,0"));
                        }
                    }

                    // The first item template whose name matches the selection supplies the
                    // preview's id.
                    for (j = 0; j < DataCenter.gI().itemTemplates.length; ++j) {
                        if (DataCenter.gI().itemTemplates[j].name.toLowerCase().equals(selectedName)) {
                            this.previewItem.id = DataCenter.gI().itemTemplates[j].templateId;
                            break;
                        }
                    }

                    this.previewItem.strData = Item.encodeOptions(keptOptions);
                }
            } catch (Exception ignored) {
            }
        } else if (!this.waiting) {
            // With no input and not waiting, the result slot is emptied; while waiting, the
            // converted item stays shown.
            this.previewItem = null;
        }

        // The third argument cycles through 65, 64 and 63, changing every three ticks of tick1.
        ImageCenter.drawImage(g, 95, 0, 65 - DataCenter.gI().tick1 / 3 % 3, this.getPanelOffset(), 20);
        this.paintItemSlot(g, this.slots[0].posX, this.slots[0].posY, this.items[0], this.slots[0].pressedIndex >= 0, Caption.inputItem);
        this.paintItemSlot(g, this.slots[1].posX, this.slots[1].posY, this.previewItem, this.slots[1].pressedIndex >= 0, Caption.resultItem);
        if (this.effect != null) {
            int size = this.slots[1].itemSize;
            // The effect is centred on the result slot: its position plus half of itemSize on each
            // axis.
            this.effect.paintAt(g, this.slots[1].posX + size / 2, this.slots[1].posY + size / 2);
        }
    }

    @Override
    public final Vector createEvents() {
        Vector buttons = super.createEvents();

        for (int i = 0; i < this.slots.length; ++i) {
            // Slot 0 becomes region 1001 and slot 1 becomes region 1002.
            buttons.addElement(this.slots[i].createRegion(1001 + i, this));
        }

        buttons.addElement(new GoiRong_TouchRegion(0, 0, 0, this.width, this.height, this.background, this));
        return buttons;
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion region, int x, int y) {
        super.handleEvent(region, x, y);
        switch (region.type) {
            case 300:
                this.sendUpgrade(false);
                break;
            case 301:
                // The confirm is given id 2002, which case 2002 below handles by sending message
                // -24; this case then falls through to the default break.
                DataCenter.gI().currentScreen.showConfirm(Utils.replaceAll(Caption.activateConfirm,this.timeLimit+""), 2002, this);
            default:
                break;
            case 1001:
                this.pendingMode = 1;
                this.selectSlot(region.owner, region.owner.pressedIndex);
                this.popupMenu = this.createItemPopup(region, this, this.items[0]);
                // Tapping the input slot while it is empty ends the waiting state, clears the
                // shown result and asks for an item.
                if (this.items[0] == null) {
                    boolean slotCleared = true;
                    if (this.waiting) {
                        this.waiting = false;
                        this.previewItem = null;
                    }

                    DataCenter.gI().currentScreen.showMessage(Caption.selectItemFirst, -1);
                    return;
                }
                break;
            case 1002:
                this.pendingMode = 10;
                this.selectSlot(region.owner, region.owner.pressedIndex);

                try {
                    Message message;
                    (message = Message.create((byte) 13)).writeByte(this.items[0].indexTemp);
                    message.writeShort(this.items[0].index);
                    message.writeShort(this.pickerA.getSelectedId());
                    message.writeShort(this.pickerB.getSelectedId());
                    message.sendMessage();
                    return;
                } catch (Exception ex) {
                    Utils.printlnException(ex);
                    return;
                }
            case 2001:
                this.sendUpgrade(false);
                break;
            case 2002:
                try {
                    // Message -24 carries no payload, and a failure to send it is dropped without
                    // logging.
                    Message.create((byte) -24).sendMessage();

                } catch (Exception ex) {
                    return;
                }
        }
    }

    @Override
    public final void handleCommandFrom(int id, Object data, mScreen source) {
        // 1003 is the id the picker models are built with; clearing previewItem makes the next
        // paint rebuild the preview for the new selection.
        if (id == 1003) {
            this.previewItem = null;
        }
    }

    /**
     * Clears pressedIndex on both slots and then sets it on the tapped one, so paint highlights
     * only that slot.
     */
    private void selectSlot(GoiRong_ScrollView widget, int index) {
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i].pressedIndex = -1;
        }
        widget.pressedIndex = index;
    }

    /**
     * While waiting, nothing is sent and the cooldown starts the processing blink. With no
     * preview, the select-item prompt is shown. Otherwise message 14 goes out with the same four
     * fields as the preview request.
     */
    private void sendUpgrade(boolean confirmed) {
        try {
            Message message;
            if (this.waiting) {
                this.cooldown = 50;
            } else if (this.previewItem == null) {
                DataCenter.gI().currentScreen.showMessage(Caption.selectItemFirst, -65536);
            } else {
                (message = Message.create((byte) 14)).writeByte(this.items[0].indexTemp);
                message.writeShort(this.items[0].index);
                message.writeShort(this.pickerA.getSelectedId());
                message.writeShort(this.pickerB.getSelectedId());
                message.sendMessage();
            }
        } catch (Exception ex) {
            Utils.printlnException(ex);
        }
    }

    @Override
    public final void handleResult(int id, Object data) {
    }

    /** The server's preview of the conversion (answer to 13): shown in the result slot with its popup. */
    public final void showPreview(Item preview) {
        if (this.items[0] != null) {
            // Recording lastData before storing the preview stops paint from replacing this server
            // preview with a local rebuild.
            this.lastData = this.items[0].strData;
        }
        this.previewItem = preview;
        this.popupMenu = this.createItemPopup(this, this.slots[1].posX + 32, this.slots[1].posY, preview);
    }

    /**
     * The server's answer to 14 (the item lists are read): on success the source is used up and
     * the converted item (at its place) shows in the result slot until the input slot is tapped.
     */
    public final void onResult(int status) {
        if (status != GoiRong_UpgradeHandler.SUCCESS || this.items[0] == null) {
            return;
        }
        // The result is looked up by the source's indexTemp and index before items[0] is cleared,
        // since both values come from it.
        Item result = GoiRong_UpgradeHandler.findItem(this.items[0].indexTemp, this.items[0].index);
        this.items[0] = null;
        this.previewItem = result;
        this.waiting = true;
        // With items[0] now null, refreshOptions hides both pickers.
        this.refreshOptions();
        this.effect = new GoiRong_Effect(GoiRong_UpgradeHandler.RESULT_EFFECT, 0, 0);
    }
}
