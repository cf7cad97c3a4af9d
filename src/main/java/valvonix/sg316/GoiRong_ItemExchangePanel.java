/*
 * Lets the player lay up to 16 bag items into a 4-by-4 grid on tab 0 and send them all in one
 * message when confirmed. mode chooses the request: 78 for an exchange, whose rewards are listed
 * beside the grid, and 106 for a combine. Items enter and leave the slots through putItem and
 * takeItem, which defer to the inherited panel when the slots are full or do not hold the item. On
 * close, each item still held goes back into the bag chosen by its indexTemp at its index.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_ItemExchangePanel extends GoiRong_EquipmentPanel {

	/**
	 * Held items, with null marking a free slot; grid cell r * cellHeight + c shows slots[r *
	 * cellHeight + c].
	 */
	public Item[] slots = new Item[16];

	private GoiRong_SlotGrid itemGrid;

	/**
	 * A byte field hiding the inherited mode; 78 and 106 select the message sent on confirm.
	 */
	public byte mode;

	private GoiRong_Button confirmButton;

	public GoiRong_ItemExchangePanel(MainScreen mainScreen, String[] titles, byte nameIndex) {
		super(mainScreen, titles);
		mode = nameIndex;

		// The confirm button carries region type 5002, which is handled on tab 0.
		confirmButton = createButton(width / 2 - 35, height - 33, Caption.confirm, this, 5002, -8);
		addButton(confirmButton, 0);

		// A 128x128 area of 32 px cells: ceilDiv(16, 4) gives 4 rows of 4.
		itemGrid = new GoiRong_SlotGrid((byte) 1, 7, getPanelOffset() + 3, 128, 128, 32, Utils.ceilDiv(slots.length, 4), 4);
	}

	@Override
	public final void setItems(Item[] items) {
		// the bag tab lists what the slots take: for an exchange (78) the items its rewards count
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null && (mode != 78 || items[i].isGoldItem() || items[i].isGemItem() || items[i].isRubyItem()
					|| items[i].isBuffItem())) {
				itemList.addElement(items[i]);
			}
		}
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion call, int t, int pos) {
		// On the bag tab, a type-0 region releases the held items before the base class handles
		// the touch.
		if (((GoiRong_TabPanel) this).tabs.index == bagTabIndex() && call.type == 0) {
			releaseHeldItems();
		}
		super.handleEvent(call, t, pos);
		if (((GoiRong_TabPanel) this).tabs.index == 0) {
			switch (call.type) {
				case 5001:
					try {
						// 5001 is the grid's region, and the pressed cell index doubles as the
						// slot index.
						popupMenu = showItemMenu(call, this, slots[call.owner.pressedIndex]);
					} catch (Exception e) {}
					break;
				case 5002:
					try {
						Message m = null;
						// The opcode depends on mode: -20 for an exchange, -34 for a combine.
						if (mode == 78) {
							m = new Message((byte) -20);
						} else if (mode == 106) {
							m = new Message((byte) -34);
						}
						// Occupied slots are counted first because the count byte precedes the
						// items; with items in slots 0 and 5 it sends 2, then each item's
						// indexTemp byte and index short in slot order.
						int count = 0;

						for (int i = 0; i < slots.length; i++) {
							if (slots[i] != null) {
								count++;
							}
						}
						m.writeByte(count);
						for (int i = 0; i < slots.length; i++) {
							if (slots[i] != null) {
								m.writeByte(slots[i].indexTemp);
								m.writeShort(slots[i].index);
							}
						}
						m.sendMessage();
					} catch (Exception e) {
						Utils.printlnException(e);
					}
					break;
			}
		}
	}

	@Override
	public final void handleResult(int left, Object obj) {
	}

	@Override
	public final void paint(Graphics g) {
		super.paint(g);
		if (((GoiRong_TabPanel) this).tabs.index == 0) {
			beginClip(g, itemGrid);
			// i walks rows and j columns; slot i * cellHeight + j is drawn at (j * cellWidth, i *
			// cellWidth) inside the clip.
			for (int i = 0; i < itemGrid.itemCount; i++) {
				for (int j = 0; j < itemGrid.cellHeight; j++) {
					if (itemGrid.isIndexVisible(i)) {
						paintItem(g, j * itemGrid.cellWidth, i * itemGrid.cellWidth, slots[i * itemGrid.cellHeight + j], i * itemGrid.cellHeight + j == itemGrid.pressedIndex);
					}
				}
			}

			endClip(g);
			applyOffset(g, posX + 4, posY + getPanelOffset());

			// This local posY hides the field and is the text baseline, stepping 15 px per reward
			// line.
			int posY = 11;
			if (mode == 78) {
				int goldNumber = 0;
				int gemNumber = 0;
				int ruby = 0;
				int buffNumber = 0;
				// each matching item counts for 400
				for (int i = 0; i < slots.length; i++) {
					if (slots[i] != null) {
						// The checks are independent, so an item matching two kinds adds 400 to
						// each, and three gold items give 1200.
						if (slots[i].isGoldItem()) {
							goldNumber += 400;
						}
						if (slots[i].isGemItem()) {
							gemNumber += 400;
						}
						if (slots[i].isRubyItem()) {
							ruby += 400;
						}
						if (slots[i].isBuffItem()) {
							buffNumber += 400;
						}
					}
				}

				mFont.drawStringz(mFont.defaultFont, g, Caption.exchangeTitle, itemGrid.width + 10, posY, 0, -1, 0xFF000000);
				if (goldNumber > 0) {
					// Each line names a fixed item template and is drawn only when its total is
					// positive, so the lines shown stay packed 15 px apart.
					mFont.drawStringz(mFont.defaultFont, g, "- " + Utils.formatNumber(goldNumber) + " " + DataCenter.gI().itemTemplates[353].name + " " + Caption.rewardSuffix, itemGrid.width + 10, posY + 15, 0, -1, 0xFF000000);
					posY += 15;
				}
				if (gemNumber > 0) {
					mFont.drawStringz(mFont.defaultFont, g, "- " + Utils.formatNumber(gemNumber) + " " + DataCenter.gI().itemTemplates[565].name + " " + Caption.rewardSuffix, itemGrid.width + 10, posY + 15, 0, -1, 0xFF000000);
					posY += 15;
				}
				if (ruby > 0) {
					mFont.drawStringz(mFont.defaultFont, g, "- " + Utils.formatNumber(ruby) + " " + DataCenter.gI().itemTemplates[563].name + " " + Caption.rewardSuffix, itemGrid.width + 10, posY + 15, 0, -1, 0xFF000000);
					posY += 15;
				}
				if (buffNumber > 0) {
					mFont.drawStringz(mFont.defaultFont, g, "- " + Utils.formatNumber(buffNumber) + " " + DataCenter.gI().itemTemplates[567].name + " " + Caption.rewardSuffix, itemGrid.width + 10, posY + 15, 0, -1, 0xFF000000);
					posY += 15;
				}
			} else if (mode == 106) {
				mFont.drawStringz(mFont.defaultFont, g, Caption.combineTitle, itemGrid.width + 10, posY, 0, -1, 0xFF000000);
			}
		}
	}

	@Override
	public final void update() {
		super.update();
		if (((GoiRong_TabPanel) this).tabs.index == 0) {
			itemGrid.update();
		} else {
			// Off tab 0, the bag list is reloaded on every update.
			loadItems();
		}
	}

	@Override
	public final Vector createEvents() {
		Vector v = super.createEvents();
		if (((GoiRong_TabPanel) this).tabs.index == 0) {
			// Grid touches on tab 0 arrive as type 5001.
			v.addElement(itemGrid.createRegion(5001, this));
		}
		return v;
	}

	@Override
	public final void onClose() {
		super.onClose();
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				// Puts each held item back at position index of the bag chosen by its indexTemp,
				// then frees the slot.
				GoiRong_Player.getInstance().getBag(slots[i].indexTemp)[slots[i].index] = slots[i];
				slots[i] = null;
			}
		}
	}

	/** A bag item goes into the first free slot. */
	@Override
	public boolean putItem(Item item) {
		// A null item skips the loop and goes to the base class, as does any item when all 16
		// slots are taken.
		for (int i = 0; item != null && i < slots.length; i++) {
			if (slots[i] == null) {
				hold(slots, i, item);
				return true;
			}
		}
		return super.putItem(item);
	}

	@Override
	public void takeItem(Item item) {
		// Removal goes through the slots when they hold the item, otherwise through the base
		// class.
		if (holds(slots, item)) {
			release(slots, item);
		} else {
			super.takeItem(item);
		}
	}

	@Override
	public boolean isHeld(Item item) {
		return holds(slots, item) || super.isHeld(item);
	}
}
