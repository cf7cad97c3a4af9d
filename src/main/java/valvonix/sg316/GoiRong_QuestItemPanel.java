/*
 * Stages quest items from the player's bag in a 16-slot grid before handing them in. Check (2002)
 * collects the item ids the current quest task needs, from every item step of a multi-step task or
 * from the current step otherwise, and moves matching bag items into free slots. OK (5002) sends
 * message 10 listing the bag indexes of the staged items. onClose puts every staged item back at
 * its bag index, so items the player did not hand in return to the bag. update and showHelper
 * place the shared task helper next to one button or the other, depending on GameScreen's mouseX
 * and mouseY values.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_QuestItemPanel extends GoiRong_TabPanel {
	/**
	 * 16 slots at 4 per row give Utils.ceilDiv(16, 4) = 4 grid rows.
	 */
	public Item[] slots = new Item[16];
	private GoiRong_SlotGrid slotGrid;
	private GoiRong_Button confirmButton;
	private GoiRong_Button checkButton;

	public GoiRong_QuestItemPanel(MainScreen mainScreen) {
		super(mainScreen, Caption.questItemsTitle);
		confirmButton = createButton(width / 2 - 35, height - 33, Caption.ok, this, 5002, -8);
		addToTab(confirmButton, 0);
		checkButton = createButton(6, height - 50, Caption.check, this, 2002, -8);
		addToTab(checkButton, 0);
		slotGrid = new GoiRong_SlotGrid((byte) 1, 7, getHeaderHeight() + 3, 128, 128, 32,
				Utils.ceilDiv(slots.length, 4), 4);
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion action, int x, int y) {
		// A tab index equal to the tab count, together with action type 0, closes the panel and
		// returns the staged items before super handles the event.
		if (tabs.index == getTabCount() && action.type == 0) {
			onClose();
		}
		super.handleEvent(action, x, y);
		// Only the first tab handles button and grid actions.
		if (tabs.index != 0) {
			return;
		}
		switch (action.type) {
		case 2002: {
			// moves the matching bag items into the slots, then checks whether the step counts are met
			boolean done = false;
			DataTemplateTask task;
			Vector ids = new Vector();
			if ((task = GameScreen.getInstance().getCurrentQuestTask()).isMultiStep()) {
				for (int i = 0; i < task.vStep.size(); i++) {
					DataTemplateStep step;
					if ((step = (DataTemplateStep) task.vStep.elementAt(i)).isItemStep()) {
						int itemId = step.getItemId();
						ids.add(Integer.valueOf(itemId));
					}
				}
			} else {
				DataTemplateStep step = GameScreen.getInstance().getCurrentStep();
				if (step != null) {
					int id = step.getItemId();
					ids.add(Integer.valueOf(id));
				}
			}
			int i;
			// addItem clears the bag entry at the item's index, so a moved item is not found again
			// in this loop. Once all 16 slots are full, further matches stay in the bag.
			for (i = 0; i < GoiRong_Player.getInstance().bagItems.length; i++)
				if (GoiRong_Player.getInstance().bagItems[i] != null
						&& ids.contains(GoiRong_Player.getInstance().bagItems[i].id))
					addItem(GoiRong_Player.getInstance().bagItems[i]);
			// A multi-step task needs every item step met; a step needing 5 with two slots holding
			// 3 and 2 of that id totals 5 and passes.
			if (task.isMultiStep()) {
				done = true;
				for (i = 0; i < task.vStep.size(); i++) {
					DataTemplateStep step;
					if ((step = (DataTemplateStep) task.vStep.elementAt(i)).isItemStep()) {
						int total = 0;
						// x, the touch coordinate, is reused as the slot index here and is not
						// read again.
						for (x = 0; x < slots.length; x++) {
							if (slots[x] != null && slots[x].id == step.getItemId())
								total += slots[x].getQuantity();
						}
						if (total < step.requiredCount) {
							done = false;
							break;
						}
					}
				}
			} else {
				DataTemplateStep step;
				// For a single step the summing stops as soon as the total reaches requiredCount.
				if ((step = GameScreen.getInstance().getCurrentStep()) != null) {
					int total = 0;
					for (int j = 0; j < slots.length; j++) {
						if (slots[j] != null && slots[j].id == step.getItemId()) {
							total += slots[j].getQuantity();
							if (total >= step.requiredCount) {
								done = true;
								break;
							}
						}
					}
				}
			}
			break;
		}
		case 5001:
			// The pressed slot may be empty, so createItemPopup can receive null.
			popupMenu = createItemPopup(action, this, slots[action.owner.pressedIndex]);
			break;
		case 5002:
			try {
				Message msg = new Message((byte) 10);
				// y is reused to count the filled slots. Slots 0 and 3 holding bag indexes 7 and
				// 12 give byte 2, then shorts 7 and 12, in slot order.
				y = 0;
				int i;
				for (i = 0; i < slots.length; i++) {
					if (slots[i] != null)
						y++;
				}
				msg.writeByte(y);
				for (i = 0; i < slots.length; i++) {
					if (slots[i] != null)
						msg.writeShort(slots[i].index);
				}
				msg.sendMessage();
			} catch (Exception ex) {
				Utils.printlnException(ex);
			}
			break;
		}
	}

	/**
	 * Puts the item in the first empty slot and clears bagItems at item.index. releaseHeldItems
	 * uses that same index to put the item back. Exceptions are only logged.
	 * With no empty slot the item stays in the bag.
	 */
	private void addItem(Item item) {
		try {
			for (int i = 0; i < slots.length; i++) {
				if (slots[i] == null) {
					slots[i] = item;
					GoiRong_Player.getInstance().bagItems[item.index] = null;
					break;
				}
			}
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	@Override
	public final void handleResult(int id, Object data) {
	}

	@Override
	public final void paint(Graphics graphics) {
		super.paint(graphics);
		if (tabs.index == 0) {
			paintObject(graphics, slotGrid);
			int y;
			// y walks rows and col walks cellHeight entries per row, so slot = y * cellHeight +
			// col; row 1, column 2 at 4 per row is slot 6, highlighted when it equals
			// pressedIndex.
			for (y = 0; y < slotGrid.itemCount; y++) {
				for (int col = 0; col < slotGrid.cellHeight; col++) {
					if (slotGrid.isIndexVisible(y))
						paintItemSlot(graphics, col * slotGrid.itemSize, y * slotGrid.itemSize,
								slots[y * slotGrid.cellHeight + col],
								y * slotGrid.cellHeight + col == slotGrid.pressedIndex);
				}
			}
			resetClip(graphics);
			// Moves the drawing origin into the panel body for the text beside the grid.
			applyOffset(graphics, posX + 4, posY + getHeaderHeight());
			byte titleY = 10;
			int titleX = slotGrid.width + 10;
			// y starts at 25 and each listed step adds 15 before drawing, so the first entry sits
			// at 40, the same y the single-step branch uses.
			y = titleY + 15;
			mFont.drawStringz(mFont.normalFont, graphics, Caption.requiredItems, titleX, 25, 0, -1, -16777216);
			DataTemplateTask task = GameScreen.getInstance().getCurrentQuestTask();
			// All item steps are listed when GameScreen.mouseY is at least the step count;
			// otherwise only the current step is listed.
			if (GameScreen.getInstance().mouseY >= task.vStep.size()) {
				for (int i = 0; i < task.vStep.size(); i++) {
					DataTemplateStep step;
					if ((step = (DataTemplateStep) task.vStep.elementAt(i)).isItemStep()) {
						int itemId = step.getItemId();
						mFont font = mFont.normalFont;
						// itemTemplates is indexed directly by the step's item id.
						String text = "- " + step.requiredCount + " " + DataCenter.gI().itemTemplates[itemId].name;
						titleX = slotGrid.width + 15;
						y += 15;
						mFont.drawStringz(font, graphics, text, titleX, y, 0, -1, -16777216);
					}
				}
			} else {
				DataTemplateStep step;
				if ((step = GameScreen.getInstance().getCurrentStep()) != null) {
					int itemId = step.getItemId();
					mFont.drawStringz(mFont.normalFont, graphics,
							"- " + step.requiredCount + " " + DataCenter.gI().itemTemplates[itemId].name,
							slotGrid.width + 15, 40, 0, -1, -16777216);
				}
			}
		}
	}

	@Override
	public final void update() {
		super.update();
		if (tabs.index == 0)
			slotGrid.animateScroll();
		DataCenter.gI();
		// The helper is placed only when helpers are enabled and this panel is the last screen in
		// vecScreen.
		if (!DataCenter.isHelperDisabled() && screen.vecScreen.lastElement().equals(this)) {
			if (GameScreen.getInstance().mouseX == 1 && GameScreen.getInstance().mouseY == 1) {
				showHelper(378);
			} else if (GameScreen.getInstance().mouseX == 2 && GameScreen.getInstance().mouseY == 1) {
				showHelper(194);
			} else if (GameScreen.getInstance().mouseX == 3 && GameScreen.getInstance().mouseY == 1) {
				showHelper(379);
			} else if (GameScreen.getInstance().mouseX == 13 && GameScreen.getInstance().mouseY == 2) {
				// This branch repeats showHelper(194)'s placement inline.
				boolean flag = true;
				flag = true;
				if (tabs.index != 0) {
					int helperX = posX + 70;
					DataCenter.gI().taskHelper.setXY(helperX, posY + 10);
					DataCenter.gI().taskHelper.show = true;
					return;
				}
				if (countItem(194) > 0) {
					int helperX = posX + width / 2;
					int helperY = posY + height;
					DataCenter.gI().taskHelper.setXY(helperX, helperY - 20);
				} else {
					int helperX = posX + 35;
					int helperY = posY + height;
					DataCenter.gI().taskHelper.setXY(helperX, helperY - 40);
				}
				DataCenter.gI().taskHelper.show = true;
			} else {
				if (GameScreen.getInstance().mouseX == 15 && GameScreen.getInstance().mouseY == 1) {
					showHelper(382);
					return;
				}
				if (GameScreen.getInstance().mouseX == 16 && GameScreen.getInstance().mouseY == 1) {
					showHelper(195);
					return;
				}
				// mouseX 19 shows helper 383 for mouseY 1 and helper 384 for mouseY 4.
				if ((GameScreen.getInstance().mouseX == 19)) {
					switch (GameScreen.getInstance().mouseY) {
					case 1:
						showHelper(383);
						return;
					case 4:
						showHelper(384);
						break;
					}
				}
			}
		}
	}

	/**
	 * With that item already staged, the helper sits at the bottom centre near the OK button
	 * (height - 20); otherwise it sits bottom left near Check (height - 40). On any other tab it
	 * goes near the top left.
	 */
	private void showHelper(int id) {
		if (tabs.index == 0) {
			if (countItem(id) > 0) {
				int helperX = posX + width / 2;
				int helperY = posY + height;
				DataCenter.gI().taskHelper.setXY(helperX, helperY - 20);
			} else {
				int helperX = posX + 35;
				int helperY = posY + height;
				DataCenter.gI().taskHelper.setXY(helperX, helperY - 40);
			}
			DataCenter.gI().taskHelper.show = true;
		} else {
			int helperX = posX + 70;
			DataCenter.gI().taskHelper.setXY(helperX, posY + 10);
			DataCenter.gI().taskHelper.show = true;
		}
	}

	/**
	 * Sums quantities over all staged slots holding the id, so an item split across slots counts
	 * in full.
	 */
	private int countItem(int itemId) {
		int count = 0;
		for (int i = 0; i < slots.length; i++)
			if (slots[i] != null && slots[i].id == itemId)
				count += slots[i].getQuantity();
		return count;
	}

	@Override
	public final Vector createEvents() {
		Vector regions = super.createEvents();
		// The grid region (5001) exists only while the first tab is shown.
		if (tabs.index == 0)
			regions.addElement(slotGrid.createRegion(5001, this));
		return regions;
	}

	@Override
	public final void onClose() {
		super.onClose();
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				int itemIndex = slots[i].index;
				// Each staged item goes back to the bag slot it was taken from, and its grid slot
				// is cleared.
				GoiRong_Player.getInstance().bagItems[itemIndex] = slots[i];
				slots[i] = null;
			}
		}
	}
}
