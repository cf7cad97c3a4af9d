/*
 * Runs a two-tab fusion panel. Tab 0 shows three slots, two for items and one for a material, and
 * the other tab lists the bag items that pass isFusable. The action button checks that all three
 * slots are filled and that both items share a template type. It then asks for confirmation and,
 * on the confirm command, sends message -43 naming the slots' bag positions. onResult then sets
 * waitResponse and starts a flash effect. While waiting, a second press only makes the waiting
 * text blink, and leaving the tab or closing the panel empties the slots.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Three-slot panel that combines two items of the same type with a material item.
 */
public final class GoiRong_FusionDialog extends GoiRong_TabPanel {
	private GoiRong_SlotGrid[] slotGrids;
	private GoiRong_Button actionButton;

	/**
	 * Countdown set to 50 by a press during waiting. While it is above zero, the waiting text
	 * blinks.
	 */
	private int timeEffectBg = 0;
	public boolean waitResponse = false;

	public GoiRong_Effect flashEffect;

	public GoiRong_FusionDialog(MainScreen screen) {
		super(screen, new String[] { Caption.fusionLabel, Caption.itemLabel });
		
		// Slots 0 and 1 hold the two items and slot 2 the material, and slotGrids uses the same
		// order.
		this.skillArray = new Item[3];
		this.slotGrids = new GoiRong_SlotGrid[3];
		this.slotGrids[0] = new GoiRong_SlotGrid((byte) 1, 94, getContentY() + 20, 30, 30, 30, 1, 1);
		this.slotGrids[1] = new GoiRong_SlotGrid((byte) 1, 174, getContentY() + 20, 30, 30, 30, 1, 1);
		this.slotGrids[2] = new GoiRong_SlotGrid((byte) 1, 134, getContentY() + 65, 30, 30, 30, 1, 1);
		actionButton = addButton(width - 70, height - 33, Caption.fusionLabel, this, 0,
				-8);
		addToTab(actionButton, 0);
	}

	@Override
	public final void setItems(Item[] v) {
		// Null entries are skipped and only fusable items are appended; entries already in
		// itemList stay.
		for (int i = 0; i < v.length; i++) {
			if (v[i] == null) {
				continue;
			}
			if (v[i].isFusable()) {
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
				// The effect is advanced once per update and dropped once finished, so paint stops
				// drawing it.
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
				mFont.drawStringz(mFont.normalFont, g, Caption.fusionHint, 4
						+ (width - 8) / 2, getContentY() + 11, 2,
						-10831436, -16777216);
				paintItemSlot(g, slotGrids[0].posX, slotGrids[0].posY, skillArray[0],
						slotGrids[0].pressedIndex >= 0, Caption.fusionItemLabel);
				paintItemSlot(g, slotGrids[1].posX, slotGrids[1].posY, skillArray[1],
						slotGrids[1].pressedIndex >= 0, Caption.fusionItemLabel);
				paintItemSlot(g, slotGrids[2].posX, slotGrids[2].posY, skillArray[2],
						slotGrids[2].pressedIndex >= 0, Caption.materialLabel);
				// The arrow moves left one pixel every 3 ticks over three positions. At tick1 = 7,
				// (7 / 3) % 3 = 2 gives x = 140.
				ImageCenter.drawImage(g, 95, 0, 142 - (DataCenter.gI().tick1 / 3) % 3, getContentY()
						+ 25, 20);

				if (skillArray[0] != null)
					mFont.drawStringz(mFont.normalFont, g, "("
							+ ((skillArray[0].getLevelText())) + ")", 108, getContentY() + 60,
							33, -1, -16777216);
				if (skillArray[1] != null)
					mFont.drawStringz(mFont.normalFont, g, "("
							+ ((skillArray[1].getLevelText())) + ")", 188, getContentY() + 60,
							33, -1, -16777216);

				// The text is drawn steadily when timeEffectBg is 0. During the 50-update
				// countdown it is drawn only when tick1 % 12 is 7 to 11, which is 5 ticks out of
				// 12.
				if (waitResponse
						&& ((timeEffectBg > 0 && DataCenter.gI().tick1 % 12 > 6) || timeEffectBg == 0)) {
					mFont.drawStringz(mFont.normalFont, g, Utils.replaceAll(Caption.waitingText,
							Caption.fusionLabel.toLowerCase()),
							this.width / 2, getContentY() + 108, 2, 0xfffff600, -16777216);
				}
				
				// Centred on the second item slot: the grid position plus half its item size.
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
		// On the bag tab, the action button (type 0) releases held items before the superclass
		// handles the event.
		if (tabs.index == bagTabIndex()) {
			if (button.type == 0) {
				super.releaseHeldItems();
			}
		}

		super.handleEvent(button, option, tabIndex);
		if (tabs.index != 0) {
			return;
		}

		// Type 0 is the action button and only asks for confirmation. 2001 is the id passed to
		// showConfirm, and it runs the same checks without asking, then sends.
		switch (button.type) {
		case 0:
			tryUpgrade(true);
			break;
		case 2001:
			tryUpgrade(false);
			break;

		// Types 1001 to 1003 are the regions createEvents made for slots 0 to 2. Each marks its
		// slot and stores its number 1 to 3 in cooldown. It then opens a hint if the slot is
		// empty, or the item's popup otherwise.
		case 1001:
			cooldown = 1;
			selectSlot(button.owner, button.owner.pressedIndex);
			if (skillArray[0] == null) {
				popupMenu = createTextPopup(Caption.fusionFirstSlotHint, this,
						button.owner.posX + 32, button.owner.posY,
						100);
			} else {
				popupMenu = createItemPopup(button, this, skillArray[0]);
			}
			break;

		case 1002:
			cooldown = 2;
			selectSlot(button.owner, button.owner.pressedIndex);
			if (skillArray[1] == null) {
				popupMenu = createTextPopup(Caption.fusionSecondSlotHint, this,
						button.owner.posX + 32, button.owner.posY,
						100);
			} else {
				popupMenu = createItemPopup(button, this, skillArray[1]);
			}
			break;

		case 1003:
			cooldown = 3;
			selectSlot(button.owner, button.owner.pressedIndex);
			if (skillArray[2] == null) {
				popupMenu = createTextPopup(Caption.fusionMaterialSlotHint, this,
						button.owner.posX + 32, button.owner.posY,
						100);
			} else {
				popupMenu = createItemPopup(button, this, skillArray[2]);
			}
			break;
		}
	}

	/**
	 * Clears the pressed index on all three grids, so only the tapped slot shows as selected.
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
		if (waitResponse) {
			waitResponse = false;
			for (type = 0; type < skillArray.length; type++)
				skillArray[type] = null;
		}
	}

	@Override
	public final void onClose() {
		// Only the superclass release runs. skillArray entries are not written back to the bag
		// here.
		// While waiting the server has them: they do not go back.
		if (waitResponse) {
			for (int i = 0; i < skillArray.length; i++)
				skillArray[i] = null;
		}
		super.onClose();
	}

	private void tryUpgrade(boolean showConfirm) {
		try {
			if (waitResponse) {
				timeEffectBg = 50;
			} else {
				// Checks run in order: all three slots filled, then equal template types for the
				// two items. The first failure shows a red message and nothing is sent.
				if (skillArray[0] == null || skillArray[1] == null || skillArray[2] == null) {
					DataCenter.gI().currentScreen
							.showMessage(Caption.fusionHint,
									0xffff0000);
					return;
				}
				if (skillArray[0].getItemTemplate().type != skillArray[1]
						.getItemTemplate().type) {
					DataCenter.gI().currentScreen.showMessage(Caption.typeMismatchText,
							0xffff0000);
					return;
				}

				if (showConfirm) {
					DataCenter.gI().currentScreen.showConfirm(Caption.fusionItemLabel
							+ " "
							+ Utils.replaceAll(Caption.confirmText,
									Caption.fusionLabel.toLowerCase()), 2001, this);
					return;
				}
				
				Message msg;
				(msg = Message.create((byte) -43)).writeByte(skillArray[0].indexTemp);
				msg.writeShort(skillArray[0].index);
				msg.writeByte(skillArray[1].indexTemp);
				msg.writeShort(skillArray[1].index);
				msg.writeShort(skillArray[2].index);
				msg.sendMessage();

			}
		} catch (Exception e) {
			Utils.printlnException(e);
		}

	}

	/** Equipment goes into the two item slots, anything else into the material slot. */
	@Override
	public final boolean putItem(Item item) {
		return holdGearOrMaterial(skillArray, item);
	}

	/** The server's answer to -43 (the item lists are read): the fusion is under way. */
	public final void onResult(int status) {
		// Other statuses leave waitResponse false, so the slotted items stay and can be sent
		// again.
		if (status == GoiRong_UpgradeHandler.SUCCESS) {
			waitResponse = true;
			flashEffect = new GoiRong_Effect(GoiRong_UpgradeHandler.RESULT_EFFECT, 0, 0);
		}
	}
}
