/*
 * Runs a two-tab upgrade panel. Tab 0 shows three slots, two for items and one for a material, and
 * the other tab lists bag items that pass isUpgradable. putItem, takeItem and isHeld route to the
 * shared slot helpers over slots. The action button validates the slots, asks for confirmation
 * and, once confirmed, sends CMD_UPGRADE_TWO. onResult then marks the panel as waiting and starts
 * a flash effect. Closing puts each still-slotted item back at its bag position, but while waiting
 * the slots are emptied first.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Three-slot panel that checks two items of the same type and a material item
 * before asking for confirmation.
 */
public final class GoiRong_UpgradeDialog extends GoiRong_TabPanel {
	/**
	 * Slots 0 and 1 hold the items and slot 2 the material. Each item's indexTemp and index give
	 * its bag and position there.
	 */
	public Item[] slots;
	private GoiRong_SlotGrid[] slotGrids;
	private GoiRong_Button actionButton;

	/**
	 * Countdown set to 50 when the button is pressed during waiting. It makes the waiting text
	 * blink until it reaches 0.
	 */
	private int timeEffectBg = 0;
	public boolean waitResponse = false;
	/**
	 * Number 1 to 3 of the slot last tapped, set in handleEvent.
	 */
	public int slotIndex;

	public GoiRong_Effect flashEffect;

	public GoiRong_UpgradeDialog(MainScreen screen) {
		super(screen, new String[] { Caption.upgradeLabel, Caption.itemLabel });
		this.slots = new Item[3];
		this.slotGrids = new GoiRong_SlotGrid[3];
		this.slotGrids[0] = new GoiRong_SlotGrid((byte) 1, 94, getContentY() + 20, 30, 30, 30, 1, 1);
		this.slotGrids[1] = new GoiRong_SlotGrid((byte) 1, 174, getContentY() + 20, 30, 30, 30, 1, 1);
		this.slotGrids[2] = new GoiRong_SlotGrid((byte) 1, 134, getContentY() + 65, 30, 30, 30, 1, 1);
		actionButton = addButton(width - 70, height - 33, Caption.upgradeLabel, this, 0,
				-8);
		addToTab(actionButton, 0);
	}

	@Override
	public final void setItems(Item[] v) {
		// Null entries are skipped and only upgradable items are appended; entries already in
		// itemList stay.
		for (int i = 0; i < v.length; i++) {
			if (v[i] == null) {
				continue;
			}
			if (v[i].isUpgradable()) {
				itemList.add(v[i]);
			}
		}
	}

	@Override
	public final void update() {
		try {
			super.update();
			if (tabs.index == 0) {
				for (int i = 0; i < slotGrids.length; i++) {
					slotGrids[i].animateScroll();
				}
			} else {
				loadItems();
			}

			if (flashEffect != null) {
				flashEffect.advanceOnce();
				if (flashEffect.isFinished())
					flashEffect = null;
			}

			if (timeEffectBg > 0) {
				timeEffectBg--;
			}

		} catch (Exception e) {
			Utils.printlnException(e);
		}
	}

	@Override
	public final void paint(Graphics g) {
		try {
			if (bagTabIndex() <= 0) {
				paintFrame(g, posX, posY, width, height, Caption.inventoryTitle, (byte) 2, hasHeader);
			} else {
				super.paint(g);
			}
			if (tabs.index == 0) {
				mFont.drawStringz(mFont.normalFont, g, Caption.upgradeHint, 4
						+ (width - 8) / 2, getContentY() + 11, 2,
						-10831436, -16777216);
				paintItemSlot(g, slotGrids[0].posX, slotGrids[0].posY, slots[0],
						slotGrids[0].pressedIndex >= 0, Caption.itemLabel);
				paintItemSlot(g, slotGrids[1].posX, slotGrids[1].posY, slots[1],
						slotGrids[1].pressedIndex >= 0, Caption.itemLabel);
				paintItemSlot(g, slotGrids[2].posX, slotGrids[2].posY, slots[2],
						slotGrids[2].pressedIndex >= 0, Caption.materialLabel);
				// x cycles through 142, 141 and 140, moving every 3 ticks.
				ImageCenter.drawImage(g, 95, 0, 142 - (DataCenter.gI().tick1 / 3) % 3, getContentY()
						+ 25, 20);

				if (slots[0] != null)
					mFont.drawStringz(mFont.normalFont, g, "("
							+ ((slots[0].getLevelText())) + ")", 108, getContentY() + 60,
							33, -1, -16777216);
				if (slots[1] != null)
					mFont.drawStringz(mFont.normalFont, g, "("
							+ ((slots[1].getLevelText())) + ")", 188, getContentY() + 60,
							33, -1, -16777216);

				// The text is steady while timeEffectBg is 0. During the countdown it is drawn
				// only on ticks where tick1 % 12 is 7 to 11.
				if (waitResponse
						&& ((timeEffectBg > 0 && DataCenter.gI().tick1 % 12 > 6) || timeEffectBg == 0)) {
					mFont.drawStringz(mFont.normalFont, g, Utils.replaceAll(Caption.waitingText,
							Caption.upgradeLabel.toLowerCase()),
							this.width / 2, getContentY() + 108, 2, 0xfffff600, -16777216);
				}
				
				if (flashEffect != null) {
					flashEffect.paintAt(g, slotGrids[1].posX + slotGrids[1].itemSize / 2,
							slotGrids[1].posY + slotGrids[1].itemSize / 2);
				}

			}
		} catch (Exception e) {
			Utils.printlnException(e);
		}
	}

	@Override
	public final Vector createEvents() {
		Vector v = super.createEvents();
		if (tabs.index == 0) {
			for (int i = 0; i < slotGrids.length; i++) {
				v.addElement(slotGrids[i].createRegion(1001 + i, this));
			}
		}
		return v;
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion button, int option, int tabIndex) {
		if (tabs.index == bagTabIndex()) {
			if (button.type == 0) {
				releaseHeldItems();
			}
		}

		super.handleEvent(button, option, tabIndex);
		if (tabs.index != 0) {
			return;
		}

		// Type 0 only asks for confirmation, and 2001, the id given to showConfirm, runs the
		// checks again and sends. Types 1001 to 1003 are the slot regions from createEvents.
		switch (button.type) {
		case 0:
			tryMerge(true);
			break;
		case 2001:
			tryMerge(false);
			break;

		case 1001:
			slotIndex = 1;
			selectSlot(button.owner, button.owner.pressedIndex);
			if (slots[0] == null) {
				popupMenu = createTextPopup(Caption.firstSlotHint, this,
						button.owner.posX + 32, button.owner.posY,
						100);
			} else {
				popupMenu = createItemPopup(button, this, slots[0]);
			}
			break;

		case 1002:
			slotIndex = 2;
			selectSlot(button.owner, button.owner.pressedIndex);
			if (slots[1] == null) {
				popupMenu = createTextPopup(Caption.secondSlotHint, this,
						button.owner.posX + 32, button.owner.posY,
						100);
			} else {
				popupMenu = createItemPopup(button, this, slots[1]);
			}
			break;

		case 1003:
			slotIndex = 3;
			selectSlot(button.owner, button.owner.pressedIndex);
			if (slots[2] == null) {
				popupMenu = createTextPopup(Caption.materialSlotHint, this,
						button.owner.posX + 32, button.owner.posY,
						100);
			} else {
				popupMenu = createItemPopup(button, this, slots[2]);
			}
			break;
		}
	}

	/**
	 * Resets all three grids so only the tapped slot is shown as pressed.
	 */
	private void selectSlot(GoiRong_ScrollView button, int index) {
		for (int i = 0; i < slotGrids.length; i++) {
			slotGrids[i].pressedIndex = -1;
		}
		button.pressedIndex = index;
	}

	@Override
	public final void onTabChanged(int type) {
		super.onTabChanged(type);
		// A tab change while waiting empties the slots without writing them to the bag and ends
		// the waiting state.
		if (waitResponse) {
			waitResponse = false;
			for (type = 0; type < slots.length; type++)
				slots[type] = null;
		}
	}

	@Override
	public final void onClose() {
		// while waiting the server has the slotted items: they do not go back
		if (waitResponse) {
			for (int i = 0; i < slots.length; i++)
				slots[i] = null;
		}
		// This runs after the waiting case has emptied the slots, so the write-back below only
		// sees items when the panel was not waiting.
		super.onClose();
		// Puts the slotted items back into their bag positions
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				GoiRong_Player.getInstance()
						.getBag(slots[i].indexTemp)[slots[i].index] = slots[i];
				slots[i] = null;
			}
		}
	}

	private void tryMerge(boolean showConfirm) {
		try {
			if (waitResponse) {
				timeEffectBg = 50;
			} else {
				// The checks stop at the first failure with a red message. They run in order: all
				// slots filled, equal template types, then the level rules, which read only the
				// first item's level.
				if (slots[0] == null || slots[1] == null || slots[2] == null) {
					DataCenter.gI().currentScreen
							.showMessage(Caption.upgradeHint,
									0xffff0000);
					return;
				}
				if (slots[0].getItemTemplate().type != slots[1]
						.getItemTemplate().type) {
					DataCenter.gI().currentScreen.showMessage(Caption.typeMismatchText,
							0xffff0000);
					return;
				}

				// The stricter rule comes first. Level 15 with material 157 fails here. Level 12
				// with 157 passes the next check, while level 12 with any id other than 157 or 158
				// fails it.
				if (slots[0].level > 14 && slots[2].id != 158) {
					DataCenter.gI().currentScreen.showMessage(Caption.levelAbove14Text,
							0xffff0000);
					return;
				}

				if (slots[0].level > 10 && (slots[2].id != 158 && slots[2].id != 157)) {
					DataCenter.gI().currentScreen.showMessage(Caption.levelAbove10Text,
							0xffff0000);
					return;
				}

				// An unconfirmed press stops here. The 2001 path comes back with showConfirm
				// false, and all checks above run again before sending.
				if (showConfirm) {
					DataCenter.gI().currentScreen.showConfirm(Caption.itemLabel
							+ " "
							+ Utils.replaceAll(Caption.confirmText,
									Caption.upgradeLabel.toLowerCase()), 2001, this);
					return;
				}

				// confirmed: the two items and the material (places as the fusion dialog sends them)
				Message msg = Message.create(GoiRong_UpgradeHandler.CMD_UPGRADE_TWO);
				msg.writeByte(slots[0].indexTemp);
				msg.writeShort(slots[0].index);
				msg.writeByte(slots[1].indexTemp);
				msg.writeShort(slots[1].index);
				msg.writeShort(slots[2].index);
				msg.sendMessage();

			}
		} catch (Exception e) {
			Utils.printlnException(e);
		}

	}

	/** Equipment goes into the two item slots, anything else into the material slot. */
	@Override
	public final boolean putItem(Item item) {
		return holdGearOrMaterial(slots, item);
	}

	@Override
	public final void takeItem(Item item) {
		release(slots, item);
	}

	@Override
	public final boolean isHeld(Item item) {
		return holds(slots, item);
	}

	/** The server's answer to 70 (the item lists are read): the upgrade is under way. */
	public final void onResult(int status) {
		// Any other status leaves the panel not waiting, so the slots stay filled and closing
		// returns them to the bag.
		if (status == GoiRong_UpgradeHandler.SUCCESS) {
			waitResponse = true;
			flashEffect = new GoiRong_Effect(GoiRong_UpgradeHandler.RESULT_EFFECT, 0, 0);
		}
	}
}
