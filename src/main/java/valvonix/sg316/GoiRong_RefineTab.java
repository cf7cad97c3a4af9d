/*
 * Runs the refine screen of a two-tab panel: an equipment item goes in the first slot, an optional
 * charm (template 823) in the third and up to sixteen materials in a 4x4 grid, with a locked copy
 * one level higher, capped at 14, shown as the preview. Each update recomputes the fee, required
 * power, material power and success rate from the item's type, the preview level and the material
 * weights. paint shows these with blinking warnings timed by cooldowns. Touches open popups,
 * auto-add moves filtered bag items into the grid, and the button sends message 107 after checks
 * and optional confirmation. Closing returns the item, charm and materials to the bags, and
 * onResult applies the server's answer.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_RefineTab extends GoiRong_TabPanel {
	/**
	 * Index 0 holds the item to refine, 1 its locked preview copy, 2 the optional charm; only 0
	 * and 2 are written into the request.
	 */
	public Item[] materialSlots;
	public Item[] materials; // them nguyen lieu vao tab nay
	private GoiRong_SlotGrid[] slotWidgets;
	private GoiRong_Button mainButton;
	private GoiRong_Button listButton;

	/**
	 * Records the slot last touched, 1 to 4, set in handleEvent.
	 */
	public int selectedAction;
	// current refine factors
	private long totalPower = 0;
	/**
	 * requiredPower is read from a costTier table and cost from a powerTier table, both indexed by
	 * the preview level; successRate is totalPower as a percentage of requiredPower and maxRate
	 * the cap shown beside it.
	 */
	private long requiredPower = 0;
	private long successRate = 0;
	private long maxRate = 0;
	private int cost = 0;
	private boolean canProceed = false; // enough power and a refinable item
	private boolean needsRefresh;
	public int[] cooldowns;
	/**
	 * 1, 2 or 3 from onResult, choosing which result text paint blinks.
	 */
	public int effectState = 0;
	public GoiRong_Effect effect;
	public GoiRong_ComboBox itemSelector;
	/**
	 * Bag items whose template type is 21, gathered afresh on each setItems call.
	 */
	private Vector candidates;
	/**
	 * strData of the item the preview was last copied from; a change makes update copy it again.
	 */
	private String lastItemData = "";
	// the highest required level the auto-add accepts, per line of the level filter
	private static final short[] FILTER_LEVELS = { Short.MAX_VALUE, 10, 20, 30, 50 };

	public GoiRong_RefineTab(MainScreen screen) {
		super(screen, new String[] { Caption.tabTitles[1], Caption.secondTabTitle });
		this.materialSlots = new Item[3];
		this.materials = new Item[16];
		this.slotWidgets = new GoiRong_SlotGrid[4];
		this.cooldowns = new int[2]; // blink timers of the two warnings
		this.slotWidgets[0] = new GoiRong_SlotGrid((byte) 1, 162, getContentY() + 20, 30, 30, 30, 1, 1);
		this.slotWidgets[1] = new GoiRong_SlotGrid((byte) 1, 242, getContentY() + 20, 30, 30, 30, 1, 1);
		this.slotWidgets[2] = new GoiRong_SlotGrid((byte) 1, 202, getContentY() + 65, 30, 30, 30, 1, 1);
		this.slotWidgets[3] = new GoiRong_SlotGrid((byte) 1, 14, getContentY() + 20, 128, 128, 32, 4, 4);
		this.mainButton = addButton(width - 70, height - 33, Caption.tabTitles[1], this, 0, -8);
		addToTab(this.mainButton, 0);
		// Event 2002 is the auto-add case in handleEvent.
		this.listButton = addButton(109, height - 33, Caption.autoAddLabel, this, 2002, -8);
		addToTab(this.listButton, 0);
		// The selected id read in the auto-add case is compared with template levels, matching the
		// per-line bounds in FILTER_LEVELS; the initial line comes from config byte 7.
		GoiRong_MenuData menu = new GoiRong_MenuData(2000, FILTER_LEVELS, Caption.levelFilterOptions);
		int lineCount = menu.lines.length;
		this.itemSelector = addSpriteWidget(14, height - 32, 90, lineCount, menu, this, 1);
		this.itemSelector.setSelected(mConfig.gI().readByte(7));
		addToTab(this.itemSelector, 0);
	}

	@Override
	public final void setItems(Item[] items) {
		// Only items reporting isRefineCandidate are offered in the list; nulls and the rest are
		// skipped.
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null || items[i].isRefineCandidate() == false)
				continue ;
			itemList.add(items[i]);
		}
		this.candidates = new Vector();
		for (int i = 0; i < GoiRong_Player.getInstance().bagItems.length; i++) {
			if (GoiRong_Player.getInstance().bagItems[i] == null || GoiRong_Player.getInstance().bagItems[i].getItemTemplate().type != 21)
				continue ;
			this.candidates.add(GoiRong_Player.getInstance().bagItems[i]);
		}
	}

	@Override
	public final void update() {
		try {
			super.update();
			if (tabs.index != 0) {
				loadItems();
			} else {
				GoiRong_RefineTab refiner = this;
				// Every factor is reset before recomputing, so with no item in slot 0 canProceed
				// stays true and every number stays 0; sendRefineRequest then stops on the empty
				// slot instead.
				refiner.canProceed = true;
				refiner.cost = 0;
				refiner.requiredPower = 0;
				refiner.successRate = 0;
				refiner.totalPower = 0;
				// Material power sums itemWeights by item id, so weights 30 and 20 give 50; an id
				// past the table throws, and the silent catch skips the rest of this frame's work.
				for (int i = 0; i < refiner.materials.length; i++) {
					if (refiner.materials[i] == null)
						continue ;
					Item o = refiner.materials[i];
					refiner.totalPower += DataCenter.gI().itemWeights[o.id];
				}
				// Without an item the preview is cleared as well.
				if (refiner.materialSlots[0] == null) {
					refiner.materialSlots[1] = null;
				} else {
					// The preview is copied only when missing or when the item's strData changed;
					// its level rises by one up to 14, so 13 becomes 14 and 14 stays 14.
					if (refiner.materialSlots[1] == null || refiner.lastItemData.equals(refiner.materialSlots[0].strData) == false) {
						refiner.lastItemData = refiner.materialSlots[0].strData;
						refiner.materialSlots[1] = refiner.materialSlots[0].copy();
						refiner.materialSlots[1].lock = true;
						int tier = 0;
						if ((tier = refiner.materialSlots[1].level + 1) > 14) {
							tier = 14;
						}
						refiner.materialSlots[1].setLevel(tier);
					}
					// The preview level, at most 14 here, indexes the tables of the first matching
					// type; an item of none of the three types leaves cost and requiredPower at 0,
					// so successRate stays 0 and sending is refused as too low.
					if (refiner.materialSlots[0].isTypeA() == true && refiner.materialSlots[1].level <= 14) {
						refiner.cost = DataCenter.gI().powerTierA[refiner.materialSlots[1].level];
						refiner.requiredPower = DataCenter.gI().costTierA[refiner.materialSlots[1].level];
					} else if (refiner.materialSlots[0].isTypeB() == true && refiner.materialSlots[1].level <= 14) {
						refiner.cost = DataCenter.gI().powerTierB[refiner.materialSlots[1].level];
						refiner.requiredPower = DataCenter.gI().costTierB[refiner.materialSlots[1].level];
					} else if (refiner.materialSlots[0].isTypeC() == true && refiner.materialSlots[1].level <= 14) {
						refiner.cost = DataCenter.gI().powerTierC[refiner.materialSlots[1].level];
						refiner.requiredPower = DataCenter.gI().costTierC[refiner.materialSlots[1].level];
					}
					// Too little power blocks sending, and paint then shows the cost that is
					// lacking.
					if (GoiRong_Player.getInstance().power < refiner.cost) {
						refiner.canProceed = false;
					}
					// Guarded against a zero requirement; totalPower 50 over requiredPower 200
					// gives 50 * 100 / 200 = 25, and 50 over 300 truncates to 16.
					if (refiner.requiredPower > 0) {
						refiner.successRate = refiner.totalPower * 100 / refiner.requiredPower;
					}
					// maxRate grows with the item's own level, not the preview's, and reaches the
					// cap of 100 from level 20 up.
					refiner.maxRate = 80 + refiner.materialSlots[0].level; // +1=+81%
					if (refiner.maxRate > 100)
						refiner.maxRate = 100;
					// A non-refinable item keeps its slot but loses its preview and cannot be
					// sent.
					if (refiner.materialSlots[0].isRefinable() == false) {
						refiner.materialSlots[1] = null;
						refiner.canProceed = false;
					}
				}
				for (int i = 0; i < this.slotWidgets.length; i++)
					this.slotWidgets[i].update();
			}
			if (this.effect != null) {
				this.effect.advanceOnce();
				if (this.effect.isFinished())
					this.effect = null;
			}
		} catch (Exception e) {
		}
		// Outside the try, so the blink timers still count down by one per update when the refine
		// calculation throws.
		for (int i = 0; i < this.cooldowns.length; i++) {
			if (this.cooldowns[i] > 0)
				this.cooldowns[i] -= 1;
		}
	}

	@Override
	public final void paint(Graphics g) {
		try {
			if (getTabCount() <= 0) {
				paintFrame(g, posX, posY, width, height, Caption.lockedTitle, (byte) 2, hasHeader);
			} else {
				super.paint(g);
			}
			if (tabs.index == 0) {
				// While cooldowns[1] runs the header blinks, shown when the count mod 12 is 6 to
				// 11; it is set to 50 when the button is pressed with no item.
				if (this.cooldowns[1] == 0 || this.cooldowns[1] % 12 > 5)
					mFont.drawStringz(mFont.fontDefault, g, Caption.refineHeader, 14, getContentY() + 11, 0, 0xFF5AB9B4, 0xFF000000);
				paintItemSlot(g, this.slotWidgets[0].posX, this.slotWidgets[0].posY, this.materialSlots[0], this.slotWidgets[0].pressedIndex >= 0, Caption.refineItemLabel);
				paintItemSlot(g, this.slotWidgets[1].posX, this.slotWidgets[1].posY, this.materialSlots[1], this.slotWidgets[1].pressedIndex >= 0, Caption.resultLabel);
				paintItemSlot(g, this.slotWidgets[2].posX, this.slotWidgets[2].posY, this.materialSlots[2], this.slotWidgets[2].pressedIndex >= 0, Caption.extraSlotLabel);
				// animated image between the two slots
				ImageCenter.drawImage(g, 95, 0, 210 - DataCenter.gI().tick1 / 3 % 3, getContentY() + 25, 20);
				if (this.materialSlots[0] != null) {
					mFont.drawStringz(mFont.fontDefault, g, "(" + this.materialSlots[0].getLevelText() + ")", 177, getContentY() + 60, 2, 0xFFFFFFFF, 0xFF000000);
					if (this.materialSlots[1] != null)
						mFont.drawStringz(mFont.fontDefault, g, "(" + this.materialSlots[1].getLevelText() + ")", 257, getContentY() + 60, 2, 0xFFFFFFFF, 0xFF000000);
					// With sending blocked the warning is steady while cooldowns[0] is 0 and
					// blinks after a refused press, shown when the count mod 10 is 6 to 9; a
					// non-refinable item gets its own text, any other the lacking cost.
					if (this.canProceed == false) {
						if (this.cooldowns[0] == 0 || this.cooldowns[0] % 10 > 5) {
							if (this.materialSlots[0].isRefinable() == false) {
								mFont.drawMessage(mFont.fontDefault, g, Caption.notRefinable, 149, getContentY() + 108, 0, 0xFFFFF600, 0xFF000000);
							} else {
								mFont.drawStringz(mFont.fontDefault, g, Caption.lackCostPrefix + Utils.formatNumber(cost) + Caption.lackCostSuffix, 149, getContentY() + 108, 0, 0xFFFF0000, 0xFF000000);
							}
						}
					} else if (this.cooldowns[0] > 0) {
						// For 50 updates after onResult the text for effectState 1, 2 or 3 shows
						// while the remaining count mod 14 is 8 to 13.
						boolean flash = this.cooldowns[0] % 14 > 7;
						if (flash == true) {
							if (effectState == 1) {
								mFont.drawMessage(mFont.fontDefault, g, Caption.refineSuccess, 149, getContentY() + 108, 0, 0xFFFFF600, 0xFF000000);
								mFont.drawMessage(mFont.fontDefault, g, Caption.refineSuccessNote, 149, getContentY() + 124, 0, 0xFFFFF600, 0xFF000000);
							} else if (effectState == 2) {
								mFont.drawMessage(mFont.fontDefault, g, Caption.refineFail, 149, getContentY() + 108, 0, 0xFFFFFFFF, 0xFF000000);
								mFont.drawMessage(mFont.fontDefault, g, Caption.refineFailNote, 149, getContentY() + 124, 0, 0xFFFFFFFF, 0xFF000000);
							} else if (effectState == 3) {
								mFont.drawMessage(mFont.fontDefault, g, Caption.refineFail, 149, getContentY() + 108, 0, 0xFFFFFFFF, 0xFF000000);
								mFont.drawMessage(mFont.fontDefault, g, Caption.refineFailSevereNote, 149, getContentY() + 124, 0, 0xFFFFFFFF, 0xFF000000);
							}
						}
					} else {
						if (this.materialSlots[0].isRefinable() == false) {
							mFont.drawMessage(mFont.fontDefault, g, Caption.notRefinable, 149, getContentY() + 108, 0, 0xFFFFF600, 0xFF000000);
						} else {
							mFont.drawStringz(mFont.fontDefault, g, Utils.replaceAll(Caption.refineCostFormat, Utils.formatNumber(cost)), 149, getContentY() + 108, 0, 0xFFFFFFFF, 0xFF000000);
							// The shown rate is capped at maxRate: a raw 130 with maxRate 83 shows
							// 83 %.
							mFont.drawStringz(mFont.fontDefault, g, Caption.successRateLabel + " " + (this.successRate > this.maxRate ? this.maxRate : this.successRate) + " %", 149, getContentY() + 124, 0, 0xFFFFFFFF, 0xFF000000);
							mFont.drawStringz(mFont.fontDefault, g, Utils.replaceAll(Caption.maxRateFormat, "" + this.maxRate), 149, getContentY() + 140, 0, 0xFFFFE6A8, 0xFF000000);
						}
					}
				}
				paintObject(g, this.slotWidgets[3]);
				// Cell r, c shows materials[r * cellHeight + c], the same layout as the enhance
				// grid.
				for (int r = 0; r < this.slotWidgets[3].itemCount; r++) {
					for (int c = 0; c < this.slotWidgets[3].cellHeight; c++) {
						paintGridCell(g, c * this.slotWidgets[3].cellWidth, r * this.slotWidgets[3].cellWidth, this.materials[r * this.slotWidgets[3].cellHeight + c], (r * this.slotWidgets[3].itemCount + c) == this.slotWidgets[3].pressedIndex, "");
					}
				}
				resetClip(g);
				// The effect is centred on the item slot, not on the preview.
				if (this.effect != null)
					this.effect.paintAt(g, this.slotWidgets[0].posX + this.slotWidgets[0].cellWidth / 2, this.slotWidgets[0].posY + this.slotWidgets[0].cellWidth / 2);
			}
		} catch (Exception e) {
			Utils.printlnException(e);
		}
	}

	@Override
	public final Vector createEvents() {
		Vector result = super.createEvents();
		if (tabs.index == 0) {
			for (int i = 0; i < this.slotWidgets.length; i++)
				result.addElement(this.slotWidgets[i].createRegion(1001 + i, this));
		}
		return result;
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion event, int x, int y) {
		if (tabs.index == getTabCount() && event.type == 0) {
			releaseHeldItems();
		}
		super.handleEvent(event, x, y);
		if (tabs.index != 0)
			return;
		switch (event.type) {
		case 0:
			// The button sends with confirmation prompts; those dialogs answer with 2001, which
			// sends without them.
			sendRefineRequest(true);
			break;
		case 1001: // slot 1
			this.selectedAction = 1;
			selectSlot(event.owner, event.owner.pressedIndex);
			if (this.materialSlots[0] == null) {
				selectPanelTab(getTabCount());
				DataCenter.gI().currentScreen.showMessage(Caption.refineSelectItem, -1);
			} else {
				this.popupMenu = createItemPopup(event, this, this.materialSlots[0]);
			}
			break;
		case 1002: // slot 2
			this.selectedAction = 2;
			selectSlot(event.owner, event.owner.pressedIndex);
			this.popupMenu = createItemPopup(event, this, this.materialSlots[1]);
			break;
		case 1003: // slot 3
			this.selectedAction = 3;
			selectSlot(event.owner, event.owner.pressedIndex);
			if (this.materialSlots[2] == null) {
				// With the charm slot empty, the popup shows the description of item template 823,
				// placed 124 pixels left of the slot, instead of an item.
				int height = event.owner.posX - 124;
				this.popupMenu = createTextPopup(DataCenter.gI().itemTemplates[823].detail, this, height, event.owner.posY, 100);
			} else {
				this.popupMenu = createItemPopup(event, this, this.materialSlots[2]);
			}
			break;
		case 1004: // material grid
			try {
				this.selectedAction = 4;
				selectSlot(event.owner, event.owner.pressedIndex);
				// A pressedIndex outside materials throws here, and the catch leaves popupMenu
				// unchanged.
				this.popupMenu = createItemPopup(event, this, this.materials[event.owner.pressedIndex]);
			} catch (Exception e) {
			}
			break;
		case 2001:
			sendRefineRequest(false);
			break;
		case 2002: // move matching items from the inventory into the grid
			// x is reused for the selected level bound; null, non-selectable items and those whose
			// template level exceeds the bound are skipped.
			x = this.itemSelector.getSelectedId();
			// index counts items handed to addMaterial and stops at 16, the grid size; it also
			// counts items a full grid could not take, so the scan ends after 16 attempts.
			for (int i = 0, index = 0; i < GoiRong_Player.getInstance().bagItems.length && index < 16; i++) {
				if (GoiRong_Player.getInstance().bagItems[i] == null || GoiRong_Player.getInstance().bagItems[i].isSelectable() == false || GoiRong_Player.getInstance().bagItems[i].getItemTemplate().level > x)
					continue ;
				addMaterial(GoiRong_Player.getInstance().bagItems[i]);
				index++;
			}
			// update runs at once so the new totals are ready for the next paint.
			update();
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the first empty grid cell; item.index is taken as the item's slot in bagItems.
	 */
	private void addMaterial(Item item) {
		try {
			boolean placed = false;
			for (int i = 0; i < this.materials.length; i++) {
				if (this.materials[i] == null) {
					this.materials[i] = item;
					placed = true;
					break;
				}
			}
			// only take the item out of the inventory when the grid had room for it
			if (placed)
				GoiRong_Player.getInstance().bagItems[item.index] = null;
		} catch (Exception e) {
			Utils.printlnException(e);
		}
	}

	/**
	 * Clears the highlight on all four widgets so only the touched one stays marked.
	 */
	private void selectSlot(GoiRong_ScrollView button, int index) {
		for (int i = 0; i < this.slotWidgets.length; i++)
			this.slotWidgets[i].pressedIndex = -1;
		button.pressedIndex = index;
	}

	@Override
	public final void onTabChanged(int nextState) {
		super.onTabChanged(nextState);
		// Changing tabs sends a non-refinable item back to the bag chosen by its indexTemp, at its
		// index; a refinable item stays in the slot.
		if (this.materialSlots != null && this.materialSlots[0] != null && this.materialSlots[0].isRefinable() == false) {
			GoiRong_Player.getInstance().getBag(this.materialSlots[0].indexTemp)[this.materialSlots[0].index] = this.materialSlots[0];
			this.materialSlots[0] = null;
		}
	}

	@Override
	public final void onClose() {
		super.onClose();
		this.needsRefresh = false;
		// The item goes back to the bag named by its indexTemp, the charm always into bagItems,
		// each at its own index; buildGrid then does the same for the materials.
		if (this.materialSlots[0] != null) {
			GoiRong_Player.getInstance().getBag(this.materialSlots[0].indexTemp)[this.materialSlots[0].index] = this.materialSlots[0];
			this.materialSlots[0] = null;
		}
		if (this.materialSlots[2] != null) {
			GoiRong_Player.getInstance().bagItems[this.materialSlots[2].index] = this.materialSlots[2];
			this.materialSlots[2] = null;
		}
		buildGrid();
	}

	/**
	 * Puts every material back into bagItems at its own index and empties its cell; onClose calls
	 * it last.
	 */
	public final void buildGrid() {
		for (int i = 0; i < this.materials.length; i++) {
			if (this.materials[i] != null) {
				int index = this.materials[i].index;
				GoiRong_Player.getInstance().bagItems[index] = this.materials[i];
				this.materials[i] = null;
			}
		}
	}

	/**
	 * Checks run in order: blocked sending starts the cooldowns[0] blink, an empty item slot the
	 * header blink, and a rate under 10 shows a message.
	 */
	private void sendRefineRequest(boolean needAlert) {
		try {
			if (this.canProceed == false) {
				this.cooldowns[0] = 50;
				return;
			}
			if (this.materialSlots[0] == null) {
				this.cooldowns[1] = 50;
				return;
			}
			if (this.successRate < 10) { // < 10% doesn't work
				DataCenter.gI().currentScreen.showMessage(Caption.rateTooLow, -65536);
				return ;
			}
			if (needAlert == true) {
				// ask the user to confirm when the rate is above 120% or the power is short
				if (this.successRate > 120) {
					DataCenter.gI().currentScreen.showConfirm(Caption.rateOverConfirm, 2001, this);
					return;
				}
				if (this.cost > GoiRong_Player.getInstance().power) {
					DataCenter.gI().currentScreen.showConfirm(Caption.lackCostConfirm, 2001, this);
					return;
				}
			}
			Message m = null;
			// Message 107 carries the item's indexTemp as a byte and index as a short, the charm's
			// index or -1 when absent, the material count as a byte, then each material's index in
			// grid order.
			m = new Message((byte) 107);
			m.writeByte(this.materialSlots[0].indexTemp);
			m.writeShort(this.materialSlots[0].index);
			if (this.materialSlots[2] != null) {
				m.writeShort(this.materialSlots[2].index);
			} else {
				m.writeShort(-1);
			}
			// Counted in a first pass because the count byte must precede the indexes.
			int count = 0;
			for (int i = 0; i < this.materials.length; i++) {
				if (this.materials[i] != null)
					count += 1;
			}
			m.writeByte(count);
			for (int i = 0; i < this.materials.length; i++) {
				if (this.materials[i] != null)
					m.writeShort(this.materials[i].index);
			}
			m.sendMessage();
		} catch (Exception e) {
			Utils.printlnException(e);
		}
	}

	/**
	 * Refinable equipment goes into the item slot, the charm (template 823) into slot 3, refine
	 * materials into the grid.
	 */
	@Override
	public final boolean putItem(Item item) {
		if (item == null) {
			return false;
		}
		// Checks go in order, so a refinable item fills the item slot first and only goes on to
		// the charm or grid once that slot is taken; a non-selectable item never enters the grid
		// and ends at the full message.
		if (this.materialSlots[0] == null && item.isRefinable()) {
			hold(this.materialSlots, 0, item);
			return true;
		}
		if (this.materialSlots[2] == null && item.id == 823) {
			hold(this.materialSlots, 2, item);
			return true;
		}
		for (int i = 0; item.isSelectable() && i < this.materials.length; i++) {
			if (this.materials[i] == null) {
				hold(this.materials, i, item);
				return true;
			}
		}
		GameScreen.getInstance().showMessage(Caption.panelFullMessage, -65536);
		return false;
	}

	@Override
	public final void takeItem(Item item) {
		// The preview is a copy, so it is never released from the slots; the item is also released
		// from the material grid in any case.
		if (item != this.materialSlots[1]) {
			release(this.materialSlots, item);
		}
		release(this.materials, item);
	}

	@Override
	public final boolean isHeld(Item item) {
		// The preview is excluded so its copy never counts as held.
		return item != this.materialSlots[1] && (holds(this.materialSlots, item) || holds(this.materials, item));
	}

	/**
	 * The server's answer to 107 (the item lists are read): 1 success, 2 failure, 3 severe
	 * failure; the result text blinks and the slots show what the server left.
	 */
	public final void onResult(int status) {
		if (status < GoiRong_UpgradeHandler.SUCCESS || status > GoiRong_UpgradeHandler.SEVERE_FAILURE) {
			return;
		}
		this.effectState = status;
		// Fifty updates of result text, counted down at the end of update.
		this.cooldowns[0] = 50;
		// The preview is left in place here; update copies it again once the item's strData
		// changes.
		refreshHeld(this.materialSlots);
		refreshHeld(this.materials);
		this.effect = new GoiRong_Effect(GoiRong_UpgradeHandler.RESULT_EFFECT, 0, 0);
	}
}
