/*
 * Runs the enhance screen of a two-tab panel: an item goes in the first slot, up to sixteen
 * materials sit in a 4x4 grid, and a locked copy one level higher is shown as the result preview.
 * update rebuilds that preview whenever the item's data string changes. paint derives the fee and
 * the success rate from the preview and item levels. handleEvent turns touches on the slots and
 * the button into popups or a -44 request. The server's reply arrives through onResult, which sets
 * state, refreshes held items and starts a result effect that update advances and paint draws.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_EnhanceTab extends GoiRong_TabPanel {

	/**
	 * Three single 30-pixel slots and one 4x4 grid; index i becomes touch event 1001 + i in
	 * createEvents, so this order fixes which case of handleEvent each widget reaches.
	 */
	private GoiRong_SlotGrid[] buttons;

	private GoiRong_Button actionButton;

	/**
	 * Multiplied by the preview level: an item at level 3 previews at 4, so paint shows a fee of 4
	 * * 50000 = 200000.
	 */
	private int costPerLevel = 50000; // 50k
	public int state = 0; // 0:wait user action, 1:success, 2:failure
	/**
	 * Result animation, advanced once per update and dropped once finished; paint centres it on
	 * the preview slot.
	 */
	public GoiRong_Effect effect;

	/**
	 * strData of the item the preview was last copied from; a different string makes update copy
	 * it again.
	 */
	private String lastItemData = "";

	public GoiRong_EnhanceTab(MainScreen screen) {
		super(screen, new String[] { Caption.enhanceTitle, Caption.secondTabTitle });
		// Sixteen material cells, one for each cell of the 4x4 grid in buttons[3].
		skillArray = new Item[16];
		// Entry 0 holds the item to enhance, entry 1 the locked preview copy built in update.
		lastActionTime = new Item[2];
		buttons = new GoiRong_SlotGrid[4];
		buttons[0] = new GoiRong_SlotGrid((byte) 1, 162, getContentY() + 20, 30, 30, 30, 1, 1);
		buttons[1] = new GoiRong_SlotGrid((byte) 1, 242, getContentY() + 20, 30, 30, 30, 1, 1);
		buttons[2] = new GoiRong_SlotGrid((byte) 1, 202, getContentY() + 65, 30, 30, 30, 1, 1);
		buttons[3] = new GoiRong_SlotGrid((byte) 1, 14, getContentY() + 20, 128, 128, 32, 4, 4);
		// Event id 0, which handleEvent turns into sendEnhanceRequest.
		actionButton = addButton(width - 70, height - 33, Caption.enhanceButton, this, 0, -8);
		addToTab(actionButton, 0);
	}

	@Override
	public final void setItems(Item[] items) {
		// Only non-null items that report isUsable are offered; the rest are skipped without a
		// message.
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null || items[i].isUsable() == false)
				continue ;
			itemList.add(items[i]);
		}
	}

	@Override
	public final void update() {
		try {
			super.update();
			if (tabs.index == 0) {
				for (int i = 0; i < buttons.length; i++)
					buttons[i].update();
				// The preview is copied only when missing or when the item's strData changed, so
				// an unchanged item is not copied every frame; its level rises by one up to 16, so
				// 15 becomes 16 and 16 stays 16.
				if (lastActionTime[0] != null && lastActionTime[0].isUsable() == true) {
					if (lastActionTime[1] == null || lastItemData.equals(lastActionTime[0].strData) == false) {
						lastItemData = lastActionTime[0].strData;
						lastActionTime[1] = lastActionTime[0].copy();
						lastActionTime[1].lock = true;
						int _level = 0;
						if ((_level = lastActionTime[1].level + 1) > 16) {
							_level = 16;
						}
						lastActionTime[1].setLevel(_level);
					}
				} else if (state == 0) {
					// Cleared only while state is 0; once a result is showing, an empty or
					// unusable item slot leaves the preview as it is until onTabChanged resets
					// state.
					lastActionTime[1] = null;
				}
			} else {
				// On any tab but the first, loadItems runs each frame instead of the slot logic.
				loadItems();
			}
			// The effect advances on every tab, so switching tabs does not pause it.
			if (effect != null) {
				effect.advanceOnce();
				if (effect.isFinished())
					effect = null;
			}
		} catch (Exception e) {
			Utils.printlnException(e);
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
				mFont.drawStringz(mFont.fontDefault, g, Caption.enhanceHint, 14, getContentY() + 11, 0, 0xFF5AB9B4, 0xFF000000);
				paintItemSlot(g, buttons[0].posX, buttons[0].posY, lastActionTime[0], buttons[0].pressedIndex >= 0, Caption.enhanceItemLabel);
				paintItemSlot(g, buttons[1].posX, buttons[1].posY, lastActionTime[1], buttons[1].pressedIndex >= 0, Caption.resultLabel);
				// animated image between the two slots
				ImageCenter.drawImage(g, 95, 0, 210 - DataCenter.gI().tick1 / 3 % 3, getContentY() + 25, 20);
				if (lastActionTime[1] != null)
					mFont.drawStringz(mFont.fontDefault, g, "(" + lastActionTime[1].getLevelText() + ")", 256, getContentY() + 60, 33, 0xFFFFFFFF, 0xFF000000);
				if (state == 1/* success */) {
					// Result text blinks: tick1 % 20 > 12 holds for 7 of every 20 ticks,
					// remainders 13 to 19.
					if (DataCenter.gI().tick1 % 20 > 12)
						mFont.drawMessage(mFont.fontDefault, g, Caption.enhanceSuccess, 149, getContentY() + 108, 0, 0xFFFFF600, 0xFF000000);
				} else if (state == 2/* failure */) {
					if (DataCenter.gI().tick1 % 20 > 12)
						mFont.drawMessage(mFont.fontDefault, g, Caption.enhanceFail, 149, getContentY() + 108, 0, 0xFFFFFFFF, 0xFF000000);
				} else if (lastActionTime[0] != null) {
					mFont.drawStringz(mFont.fontDefault, g, "(" + lastActionTime[0].getLevelText() + ")", 176, getContentY() + 60, 33, 0xFFFFFFFF, 0xFF000000);
					if (lastActionTime[0].isUsable() == true) {
						// The fee uses the preview level, the rate the item's own level: an item
						// at level 5 shows 64 - 5 * 2 = 54.
						mFont.drawStringz(mFont.fontDefault, g, Utils.replaceAll(Caption.enhanceCostFormat, Utils.formatNumber(lastActionTime[1].level * costPerLevel)), 147, getContentY() + 95, 0, 0xFFFFFFFF, 0xFF000000);
						mFont.drawStringz(mFont.fontDefault, g, Caption.enhanceInfo, 147, getContentY() + 110, 0, 0xFFFFFFFF, 0xFF000000);
						mFont.drawStringz(mFont.fontDefault, g, Utils.replaceAll(Caption.enhanceRateFormat, "" + (64 - lastActionTime[0].level * 2)), 147, getContentY() + 125, 0, 0xFFFFFFFF, 0xFF000000);
						mFont.drawStringz(mFont.fontDefault, g, Caption.enhanceNote, 147, getContentY() + 140, 0, 0xFFFFE6A8, 0xFF000000);
					} else {
						mFont.drawMessage(mFont.fontDefault, g, Caption.enhanceInvalidItem, 149, getContentY() + 108, 0, 0xFFFFF600, 0xFF000000);
					}
				}
				paintObject(g, buttons[3]);
				// Rows run over itemCount and columns over cellHeight; cell r, c shows
				// skillArray[r * cellHeight + c] and is placed at c and r times cellWidth.
				for (int r = 0; r < buttons[3].itemCount; r++) {
					for (int c = 0; c < buttons[3].cellHeight; c++) {
						paintGridCell(g, c * buttons[3].cellWidth, r * buttons[3].cellWidth, skillArray[r * buttons[3].cellHeight + c], (r * buttons[3].itemCount + c) == buttons[3].pressedIndex, "");
					}
				}
				resetClip(g);
				// draw special effects
				if (effect != null)
					effect.paintAt(g, buttons[1].posX + buttons[1].cellWidth / 2, buttons[1].posY + buttons[1].cellWidth / 2);
			}
		} catch (Exception e) {
			Utils.printlnException(e);
		}
	}

	@Override
	public final Vector createEvents() {
		Vector v = super.createEvents();
		if (tabs.index == 0) {
			for (int i = 0; i < buttons.length; i++)
				v.addElement(buttons[i].createRegion(1001 + i, this));
		}
		return v;
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion event, int x, int y) {
		// On the tab that selectPanelTab(getTabCount()) opens, button event 0 first releases the
		// held items before the superclass handles it.
		if (tabs.index == getTabCount() && event.type == 0) {
			super.releaseHeldItems();
		}
		super.handleEvent(event, x, y);
		if (tabs.index != 0)
			return;
		switch (event.type) {
		case 0:
			// The button sends at once; event 2001 reaches the same call.
			sendEnhanceRequest(false);
			break;
		case 1001: // slot 1
			cooldown = 1;
			selectSlot(event.owner, event.owner.pressedIndex);
			// An empty item slot switches to the tab at getTabCount() and asks for an item instead
			// of opening a popup.
			if (lastActionTime[0] == null) {
				selectPanelTab(getTabCount());
				DataCenter.gI().currentScreen.showMessage(Caption.enhanceSelectItem, -1);
			} else {
				popupMenu = createItemPopup(event, this, lastActionTime[0]);
			}
			break;
		case 1002: // slot 2
			cooldown = 10;
			selectSlot(event.owner, event.owner.pressedIndex);
			popupMenu = createItemPopup(event, this, lastActionTime[1]);
			break;
		case 1004: // item grid
			// A pressedIndex outside skillArray throws here, and the catch leaves popupMenu
			// unchanged.
			try {
				cooldown = 2;
				selectSlot(event.owner, event.owner.pressedIndex);
				popupMenu = createItemPopup(event, this, skillArray[event.owner.pressedIndex]);
			} catch (Exception e) {
			}
			break;
		case 2001:
			sendEnhanceRequest(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the highlight on all four widgets so only the touched one stays marked.
	 */
	private void selectSlot(GoiRong_ScrollView button, int index) {
		for (int i = 0; i < buttons.length; i++)
			buttons[i].pressedIndex = -1;
		button.pressedIndex = index;
	}

	@Override
	public final void onTabChanged(int nextState) {
		super.onTabChanged(nextState);
		// Resetting state stops the blinking result text and lets update clear the preview again
		// once the item slot empties.
		state = 0;
	}

	@Override
	public final void onClose() {
		super.onClose();
	}

	/**
	 * Needs an item and at least one material, else shows the hint; the -44 message carries the
	 * item's indexTemp as a byte and index as a short, the material count as a byte, then each
	 * material's index in grid order, skipping empty cells.
	 */
	private void sendEnhanceRequest(boolean confirm) {
		try {
			int count = 0;
			for (int i = 0; i < skillArray.length; i++)
				if (skillArray[i] != null)
					count++;
			if (lastActionTime[0] == null || count == 0) {
				DataCenter.gI().currentScreen.showMessage(Caption.enhanceHint, -65536);
				return ;
			}
			Message m = Message.create((byte) -44);
			m.writeByte(lastActionTime[0].indexTemp);
			m.writeShort(lastActionTime[0].index);
			m.writeByte(count);
			for (int i = 0; i < skillArray.length; i++) {
				if (skillArray[i] != null) {
					m.writeShort(skillArray[i].index);
				}
			}
			m.sendMessage();
		} catch (Exception e) {
			Utils.printlnException(e);
		}
	}

	/** The preview in slot 2 is a copy: it is shown, not held. */
	@Override
	public final boolean isHeld(Item item) {
		return item != lastActionTime[1] && super.isHeld(item);
	}

	/**
	 * The server's answer to -44 (the item lists are read): 1 success, 2 failure. The item slot
	 * shows the item as the server left it, used materials leave the grid.
	 */
	public final void onResult(int status) {
		if (status != GoiRong_UpgradeHandler.SUCCESS && status != GoiRong_UpgradeHandler.FAILURE) {
			return;
		}
		state = status;
		refreshHeld(lastActionTime);
		refreshHeld(skillArray);
		// Dropping the preview makes the next update copy it again from the item the server left,
		// as long as that item is still usable.
		lastActionTime[1] = null;
		effect = new GoiRong_Effect(GoiRong_UpgradeHandler.RESULT_EFFECT, 0, 0);
	}
}
