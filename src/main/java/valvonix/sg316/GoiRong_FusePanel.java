/*
 * Builds the fuse tab, where a main item and a second piece of the same item type merge into a
 * preview. The main item sits in slots[0] and the second piece in materials[0]. While step is 0,
 * update rebuilds the preview in slots[1] every frame; paint draws the slots, costs and rules.
 * confirm checks that a preview exists and that the player has at least goldCost of item 829, asks
 * for confirmation (command 2001), then sends message -25. onResult applies the server's answer
 * and starts the result effect, and onClose returns both held items to the bag.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_FusePanel extends GoiRong_TabPanel {

	/**
	 * slots[0] is the main item and slots[1] the preview or result; materials[0] is the second
	 * piece.
	 */
	public Item[] slots = new Item[2], materials = new Item[1];
	/**
	 * step is 0 before fusing and is set by onResult after a successful answer; while it is above
	 * 0 the confirm button only resets it to 0.
	 */
	public int step, upgradeLevel;
	public GoiRong_Effect effect;
	/**
	 * Cells 0, 1 and 2 show slots[0], slots[1] and materials[0], and their touch regions get event
	 * types 1001, 1002 and 1003.
	 */
	private GoiRong_SlotGrid[] slotButtons = new GoiRong_SlotGrid[3];
	private GoiRong_Button confirmButton;
	/**
	 * Both radio buttons share swapSelector, and index 0 makes slots[0] the base of the fuse.
	 */
	private GoiRong_RadioButton[] optionButtons = new GoiRong_RadioButton[2];
	private GoiRong_EntryList swapSelector;
	public int mode3;
	private int goldCost = 150, scrollCost = 20;
	/**
	 * cooldowns[0] blinks the cost line after a short count, and cooldowns[1] blinks the hint
	 * after confirming with no preview. Each is set to 50, drops by one per update, and the text
	 * is hidden while value % 12 is 5 or less; for example 50 % 12 = 2 hides it and 47 % 12 = 11
	 * shows it.
	 */
	public int[] cooldowns = new int[2];
	
	public GoiRong_FusePanel(MainScreen screen) {
		super(screen, new String[]{Caption.fuseCaption, Caption.itemListTab});
		slotButtons[0] = new GoiRong_SlotGrid((byte)1, 64, getContentY() + 20, 30, 30, 30, 1, 1);
		slotButtons[1] = new GoiRong_SlotGrid((byte)1, 134, getContentY() + 20, 30, 30, 30, 1, 1);
		slotButtons[2] = new GoiRong_SlotGrid((byte)1, 204, getContentY() + 20, 32, 32, 32, 1, 1);
		this.confirmButton = createButton(width - 70, height - 33, Caption.fuseCaption, this, 0, -8);
		addToTab(confirmButton, 0);
		this.swapSelector = new GoiRong_EntryList(200, 0);
		optionButtons[0] = createRadioButton(104, getContentY() + 70, Caption.fuseOrderFirst, this, swapSelector);
		optionButtons[1] = createRadioButton(104, getContentY() + 90, Caption.fuseOrderSecond, this, swapSelector);
		addToTab(optionButtons[0], 0);
		addToTab(optionButtons[1], 0);
	}

	@Override
	public void setItems(Item[] items) {
		// Lists only unlocked, non-temporary gear of level 14 or higher with non-empty option
		// data; null entries are skipped.
		for (int i = 0; i < items.length; i++) {
			Item item;
			if (items[i] != null && !(item = items[i]).isLocked() && !item.isTemporary() && item.isGear()
					&& item.level >= 14 && item.strData.length() > 0)
				itemList.add(items[i]);
		}
	}

	/**
	 * Puts each held material back into the player's bagItems at its own index and empties the
	 * slot.
	 */
	private void buildGrid() {
		for (int i = 0; i < materials.length; i++) {
			if (materials[i] == null) continue;
			int slotIndex = materials[i].index;
			GoiRong_Player.getInstance().bagItems[slotIndex] = materials[i];
			materials[i] = null;
		}
	}

	// Adds the value to an option with the same id, or appends the option.
	private static void mergeOption(Vector options, ItemOption option) {
		for (int i = 0; i < options.size(); i++) {
			// Options match on their id in data[0]; the value in data[1] is then added to the
			// existing option.
			if (((ItemOption)options.get(i)).data[0] == option.data[0]) {
				((ItemOption)options.get(i)).addValue(option.data[1]);
				return;
			}
		}
		options.add(option);
	}

	// Builds the preview item: a copy of item1 whose type-18 options absorb those of item2.
	private void buildResult(Item item1, Item item2) {
		// All edits go to slots[1], the copy, and its strData is replaced at the end.
		slots[1] = item1.copy();
		Vector items1 = new Vector(), items2 = new Vector();
		ItemOption[] options1 = slots[1].getOptions();
		ItemOption option15 = null;
		for (int i = 0; i < options1.length; i++) {
			// When the base already has option 370, its value goes up by one; for example 2
			// becomes 3.
			if (options1[i].data[0] == 370) {
				option15 = options1[i];
				option15.setValue(option15.data[1] + 1);
			}
			if (options1[i].getTemplate().type == 18) items2.add(options1[i]);
			else items1.add(options1[i]);
		}
		// A base with no type-18 option starts the set with a new option 370 of value 1.
		if (items2.size() == 0) {
			option15 = new ItemOption("370,1,-1");
			items2.add(option15);
		}
		ItemOption[] opt2 = item2.getOptions();
		Vector list = new Vector();
		int l;
		// Gathers every type-18 template so that type-17 options of item2 can be matched by name.
		for (l = 0; l < DataCenter.gI().itemOptionTemplates.length; l++) {
			if (DataCenter.gI().itemOptionTemplates[l].type == 18) list.add(DataCenter.gI().itemOptionTemplates[l]);
		}
		// From item2, option 370 adds its value to the base's one (3 plus 4 gives 7). Type-17
		// options turn into the type-18 template of the same name, type-18 ones merge in, and any
		// other type is dropped.
		for (int ii = 0; ii < opt2.length; ii++) {
			if (opt2[ii].data[0] == 370 && option15 != null)
				option15.setValue(option15.data[1] + opt2[ii].data[1]);
			// Type-17 options are converted to the type-18 template of the same name.
			else if (opt2[ii].getTemplate().type == 17) {
				for (int i = 0; i < list.size(); i++) {
					if (((ItemOptionTemplate)list.get(i)).name.equals(opt2[ii].getTemplate().name)) {
						mergeOption(items2, new ItemOption((((ItemOptionTemplate)list.get(i)).id
								+ "," + opt2[ii].data[1]) + ",-1"));
						break;
					}
				}
			} else if (opt2[ii].getTemplate().type == 18) mergeOption(items2, opt2[ii]);
		}
		// The base's other options come first, followed by the merged type-18 set.
		items1.addAll(items2);
		slots[1].strData = Item.encodeOptions(items1);
	}

	@Override
	public void update() {
		super.update();
		if (tabs.index == 0) {
			// Clearing slots[1] first means the preview exists only while both pieces are held and
			// their templates share a type.
			if (step == 0) {
				slots[1] = null;
				// the level shown is the one after the chosen base piece's fuse level
				Item base = swapSelector.indexOfSelected() == 0 ? slots[0] : materials[0];
				upgradeLevel = base == null ? 0 : base.getFuseLevel();
				if (slots[0] != null && materials[0] != null
						&& slots[0].getItemTemplate().type == materials[0].getItemTemplate().type) {
					// The order buttons are disabled while a preview exists and enabled otherwise.
					for (int i = 0; i < optionButtons.length; i++) optionButtons[i].enabled = false;
					if (swapSelector.indexOfSelected() == 0) this.buildResult(slots[0], materials[0]);
					else this.buildResult(materials[0], slots[0]);
				} else {
					for (int i = 0; i < optionButtons.length; i++) optionButtons[i].enabled = true;
				}
			}
			String text = Caption.fuseCaption;
			confirmButton.text = text;
			// After a result, the button reads reset and the order buttons are enabled again.
			if (this.step > 0) {
				text = Caption.fuseResetButton;
				confirmButton.text = text;
				for (int i = 0; i < optionButtons.length; i++) optionButtons[i].enabled = true;
			}
			for(int i = 0; i < slotButtons.length; i++)
				slotButtons[i].update();
		} else loadItems();
		if (effect != null) {
			// The effect advances one step per update and is dropped once it has finished.
			effect.advanceOnce();
			if (effect.isFinished()) effect = null;
		}
		for (int i = 0; i < cooldowns.length; i++) {
			if (cooldowns[i] > 0) cooldowns[i]--;
		}
	}

	@Override
	public void paint(Graphics g) {
		// With no tabs, a plain frame with the default title is drawn in place of the tab frame.
		if (getTabCount() <= 0) paintFrame(g, posX, posY, width, height, Caption.defaultPanelTitle, (byte)2, hasHeader);
		else super.paint(g);
		if (tabs.index == 0) {
			if (cooldowns[1] == 0 || cooldowns[1] % 12 > 5)
				mFont.drawStringz(mFont.regular, g, Caption.fuseHint, width / 2, getContentY() + 11, 2, -10831436,
						-16777216);
			this.paintItemSlot(g, slotButtons[0].posX, slotButtons[0].posY, slots[0], slotButtons[0].pressedIndex >= 0,
					Caption.slotPlaceholder);
			this.paintItemSlot(g, slotButtons[1].posX, slotButtons[1].posY, slots[1], slotButtons[1].pressedIndex >= 0,
					Caption.resultPlaceholder);
			this.paintItemSlot(g, slotButtons[2].posX, slotButtons[2].posY, materials[0],
					slotButtons[2].pressedIndex >= 0, Caption.slotPlaceholder);
			mFont.drawStringz(mFont.small, g, Caption.fuseMainLabel, slotButtons[0].posX + 15, slotButtons[0].posY + 37, 2,
					-1, -16777216);
			mFont.drawStringz(mFont.small, g, Caption.fuseMaterialLabel, slotButtons[2].posX + 15,
					slotButtons[2].posY + 37, 2, -1, -16777216);
			if (effect != null) effect.paintAt(g, slotButtons[1].posX + slotButtons[1].itemSize / 2, slotButtons[1].posY
					+ slotButtons[1].itemSize / 2);
			// These two images move 0 to 2 pixels over time, in opposite directions; the second is
			// drawn with transform -360.
			ImageCenter.drawImage(g, 95, 0, 103 + DataCenter.gI().tick1 / 3 % 3,
					getContentY() + 25, 20);
			ImageCenter.drawImage(g, 95, -360, 174 - DataCenter.gI().tick1 / 3 % 3,
					getContentY() + 25, 20);
			int textY = getContentY() + 98;
			if (this.cooldowns[0] == 0 || this.cooldowns[0] % 12 > 5) {
				// Compared with goldCost, the player's count of item 829 picks red (-65536) or the
				// normal colour (-6488) for the cost line.
				int goldHave = GoiRong_Player.getInstance().getItemCount(829);
				if (step > 0) {
					if (step == 1) mFont.drawStringz(mFont.regular, g, Caption.fuseResultFirst, width / 2, textY, 2,
							-2560, -16777216);
					else mFont.drawStringz(mFont.regular, g, Caption.fuseResultOther, width / 2, textY, 2, -1,
							-16777216);
				} else if (slots[1] != null) {
					if (goldHave < this.goldCost) mFont.drawStringz(mFont.regular, g, Utils.replaceAll(Caption.costFormat,
							Utils.formatNumber(goldCost)) + Utils.replaceAll(Caption.ownedFormat, Utils.formatNumber(goldHave)),
							optionButtons[0].posX - 30, optionButtons[1].posY + 26, 0, -65536, -16777216);
					else mFont.drawStringz(mFont.regular, g, Utils.replaceAll(Caption.costFormat,
							Utils.formatNumber(goldCost)) + Utils.replaceAll(Caption.ownedFormat, Utils.formatNumber(goldHave)),
							optionButtons[0].posX - 30, optionButtons[1].posY + 26, 0, -6488, -16777216);
				} else mFont.drawStringz(mFont.regular, g,
						Utils.replaceAll(Caption.costFormat, Utils.formatNumber(goldCost)) + Utils.replaceAll(Caption.ownedFormat,
								Utils.formatNumber(goldHave)), optionButtons[0].posX - 30, optionButtons[1].posY + 26, 0,
						-6488, -16777216);
			}
			mFont.drawStringz(mFont.regular, g, Utils.replaceAll(Caption.scrollCostFormat, Utils.formatNumber(this.scrollCost)),
					optionButtons[0].posX - 30, optionButtons[1].posY + 40, 0, -6488, -16777216);
			mFont.drawStringz(mFont.regular, g, Caption.fuseRuleFirst, optionButtons[0].posX - 30,
					optionButtons[1].posY + 54, 0, -6488, -16777216);
			mFont.drawStringz(mFont.regular, g, Caption.fuseRuleSecond, optionButtons[0].posX - 30,
					optionButtons[1].posY + 68, 0, -6488, -16777216);
			mFont.drawStringz(mFont.regular, g, Caption.fuseRuleThird, optionButtons[0].posX - 30, optionButtons[1].posY + 82,
					0, -6488, -16777216);
			// Shows the level the fuse will reach, one above upgradeLevel.
			mFont.drawStringz(mFont.regular, g, Utils.replaceAll(Caption.fuseLevelFormat, (upgradeLevel + 1)),
					optionButtons[0].posX - 30, optionButtons[1].posY + 96, 0, -6488, -16777216);
		}
	}

	@Override
	public Vector createEvents() {
		Vector buttons = super.createEvents();
		if (tabs.index == 0) {
			// Slot regions are added only on the fuse tab, so slots can't be touched from the bag
			// tab.
			for (int i = 0; i < this.slotButtons.length; i++)
				buttons.addElement(this.slotButtons[i].createRegion(1001 + i, this));
		}
		return buttons;
	}

	@Override
	public void onTabChanged(int value) {
		super.onTabChanged(value);
		// Every state change resets step, including the switch to the bag tab made when a slot is
		// empty.
		this.step = 0;
	}

	@Override
	public void handleEvent(GoiRong_TouchRegion event, int x, int y) {
		// This close check runs before super.handleEvent, while the tab index still equals the tab
		// count.
		if (tabs.index == getTabCount() && event.type == 0) this.onClose();
		super.handleEvent(event, x, y);
		if (tabs.index != 0) return;
		switch (event.type) {
		// Type 0 is the fuse button, which only opens the confirm dialog; type 2001 comes back
		// from that dialog and sends the request.
		case 0:
			this.confirm(true);
			break;
		case 1001:
			mode3 = 1;
			this.selectSlot(event.owner, event.owner.pressedIndex);
			// A popup is created even for an empty slot; the panel then switches to the tab at
			// index getTabCount and shows the pick prompt.
			popupMenu = createItemPopup(event, this, slots[0]);
			if (slots[0] == null) {
				selectPanelTab(getTabCount());
				DataCenter.gI().currentScreen.showMessage(Caption.pickItemPrompt, -1);
			}
			break;
		case 1002:
			mode3 = 2;
			this.selectSlot(event.owner, event.owner.pressedIndex);
			popupMenu = createItemPopup(event, this, slots[1]);
			break;
		case 1003:
			// Any exception from this cell is caught and ignored, so the tap just has no effect.
			try {
				mode3 = 3;
				this.selectSlot(event.owner, event.owner.pressedIndex);
				if (materials[event.owner.pressedIndex] == null) {
					selectPanelTab(getTabCount());
					DataCenter.gI().currentScreen.showMessage(Caption.pickItemPrompt, -1);
				} else popupMenu = createItemPopup(event, this, materials[event.owner.pressedIndex]);
			} catch (Exception e) {
			}
			break;
		case 2001:
			this.confirm(false);
			break;
		}
	}

	private void selectSlot(GoiRong_ScrollView slot, int index) {
		// Clearing every cell first keeps at most one cell highlighted.
		for (int i = 0; i < slotButtons.length; i++) slotButtons[i].pressedIndex = -1;
		slot.pressedIndex = index;
	}

	@Override
	public void onClose() {
		super.onClose();
		// The main item goes back through getBag(indexTemp), while materials go back in buildGrid.
		if (slots[0] != null) {
			GoiRong_Player.getInstance().getBag(slots[0].indexTemp)
					[slots[0].index] = slots[0];
			slots[0] = null;
		}
		this.buildGrid();
	}

	/**
	 * The checks run in a fixed order: reset after a result, then a missing preview, then a short
	 * count, and only then the dialog or the send.
	 */
	private void confirm(boolean check) {
		try {
			if (step > 0) {
				step = 0;
				return;
			}
			if (slots[1] == null) {
				cooldowns[1] = 50;
				return;
			}
			if (GoiRong_Player.getInstance().getItemCount(829) < goldCost) {
				cooldowns[0] = 50;
				return;
			}
			if (!check) {
				// The payload is the bag byte and short index of the base piece, followed by those
				// of the other piece.
				Message msg = Message.create((byte)-25);
				if (swapSelector.indexOfSelected() == 0) {
					msg.writeByte(slots[0].indexTemp);
					msg.writeShort(slots[0].index);
					msg.writeByte(materials[0].indexTemp);
					msg.writeShort(materials[0].index);
				} else {
					msg.writeByte(materials[0].indexTemp);
					msg.writeShort(materials[0].index);
					msg.writeByte(slots[0].indexTemp);
					msg.writeShort(slots[0].index);
				}
				msg.sendMessage();
			} else {
				// The piece checked here is the one not chosen as base; both paths show the same
				// goldCost confirm text with command 2001.
				Item selected;
				if (swapSelector.indexOfSelected() == 0) selected = materials[0];
				else selected = slots[0];
				ItemOption[] opts = selected.getOptions();
				for (int i = 0; i < opts.length; i++) {
					if ((opts[i].data[0] == 298
							|| opts[i].data[0] == 350) && opts[i].data[1] > 0) {
						DataCenter.gI().currentScreen.showConfirm(
								Utils.replaceAll(Caption.fuseConfirmFormat,
										Utils.formatNumber(goldCost)),
								2001, this);
						return;
					}
				}
				DataCenter.gI().currentScreen.showConfirm(Utils.replaceAll(Caption.fuseConfirmFormat,
						Utils.formatNumber(goldCost)),
						2001, this);
			}
		} catch (Exception e) {
			// Exceptions are only logged, and no request is sent.
			Utils.printlnException(e);
		}
	}

	/** The main item goes into the first slot, the second piece into the material slot. */
	@Override
	public boolean putItem(Item item) {
		// A null item is refused before any slot is touched.
		if (item == null) {
			return false;
		}
		if (slots[0] == null) {
			hold(slots, 0, item);
			return true;
		}
		if (materials[0] == null) {
			hold(materials, 0, item);
			return true;
		}
		// When both slots are full, a red message is shown and the item is refused.
		GameScreen.getInstance().showMessage(Caption.panelFullMessage, -65536);
		return false;
	}

	@Override
	public void takeItem(Item item) {
		// The preview in slots[1] is never released; materials are always tried.
		if (item != slots[1]) {
			release(slots, item);
		}
		release(materials, item);
	}

	@Override
	public boolean isHeld(Item item) {
		// Only the main item and the material count as held, not the preview.
		return item != null && (item == slots[0] || item == materials[0]);
	}

	/**
	 * The server's answer to -25 (the item lists are read): step 1 first fuse of the base, 2 a
	 * later one; level is the base's fuse level before. The fused item shows in the result slot.
	 */
	public void onResult(int status, int step, int level) {
		// Held items are refreshed before the status check, so this also happens on failure.
		refreshHeld(slots);
		refreshHeld(materials);
		if (status != GoiRong_UpgradeHandler.SUCCESS) {
			return;
		}
		this.step = step;
		this.upgradeLevel = level;
		// The result slot shows the main item if present, otherwise the material.
		slots[1] = slots[0] != null ? slots[0] : materials[0];
		effect = new GoiRong_Effect(GoiRong_UpgradeHandler.RESULT_EFFECT, 0, 0);
	}
}
