/*
 * A tab panel where the player places bag items into 16 slots and submits them with a confirm
 * button. Touches on the slot grid open an item popup, and the confirm button sends the server the
 * bag index of every filled slot. Items enter and leave the slots through putItem and takeItem,
 * and onClose puts each held item back into the player's bag array at its own index. Each update
 * can also move and show the shared task helper, based on GameScreen's mouseX and mouseY pairs and
 * on which items the slots or bag hold.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_MaterialSubmit extends GoiRong_TabPanel {
	private GoiRong_SlotGrid grid;
	private GoiRong_Button confirmButton;

	/**
	 * Sixteen submit slots, where null means empty; the grid, paint, countItem, the confirm
	 * message and onClose all walk this array.
	 */
	public Item[] items = new Item[16];

	public GoiRong_MaterialSubmit(MainScreen parent) {
		super(parent, Caption.materialSubmitTitle);
		// Centres the confirm button and places it 33 pixels above the bottom; a width of 300
		// gives x = 115.
		int centerX = (width / 2) - 35;
		int bottomY = height - 33;
		confirmButton = addLabelWidget(centerX, bottomY, Caption.confirm, this, 5002, -8);
		addToTab(confirmButton, 0);
		int itemsPerRow = 4;
		int itemSize = 32;
		// Sixteen slots at four per row gives four rows of 32-pixel cells.
		grid = new GoiRong_SlotGrid((byte) 1, 7, getContentTop()+3, 128, 128, itemSize, Utils.ceilDiv(items.length, itemsPerRow), itemsPerRow);
	}

	@Override
	public final void setItems(Item[] items) {
		// Appends to itemList only items whose id is in the fixed list; null entries and all other
		// ids are skipped.
		for(int i=0; i<items.length; i++) {
			Item item=items[i];
			if (items[i]!=null && (item.id==171 || item.id==172 || item.id==173 ||
				item.id==355 || item.id==356 || item.id==357 || item.id==358 || item.id==359 || item.id==360
				|| item.id==361 || item.id==362 || item.id==363)
				) {
					itemList.add(items[i]);
				}
		}
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion sender, int channel, int param) {
		// Tested before the base handler runs, so it sees the tab index as it was when the event
		// arrived.
		if (tabs.index == getTabCount() && sender.type == 0) {
			releaseHeldItems();
		}

		super.handleEvent(sender, channel, param);

		if (tabs.index == 0) {
			switch (sender.type) {
				case 5001:
					// Type 5001 is the grid region built in createEvents; the popup uses the slot
					// the grid reports as pressed.
					popupMenu = createItemPopup(sender, this, items[sender.owner.pressedIndex]);
					break;
				case 5002:
					GoiRong_MaterialSubmit t = this;
					try {
						// sends the count of filled slots followed by each item's inventory index
						Message m = Message.create((byte) -53);
						int c = 0; int i=0;
						// The two passes walk the slots in the same order, so the count byte
						// always matches the number of shorts. For example, filled slots 0 and 5
						// send 2, then slot 0's index, then slot 5's index.
						for(i=0; i<t.items.length; i++) if (t.items[i]!=null) c++;
						m.writeByte(c);
						for(i=0; i<t.items.length; i++) if (t.items[i]!=null) m.writeShort(t.items[i].index);
						m.sendMessage();
					} catch (Exception _ex) {
						Utils.printlnException(_ex);
					}
					break;
			}
		}
	}

	@Override
	public final void handleResult(int event, Object source) {
	}

	@Override
	public final void paint(Graphics g) {
		super.paint(g);

		if (tabs.index == 0) {
			mFont.drawStringz(mFont.normal, g, Caption.materialSubmitHint1, 144, getContentTop()+20, 0, 0xFFFFFFFF, 0xFF000000);
			mFont.drawStringz(mFont.normal, g, Caption.materialSubmitHint2, 144, getContentTop()+36, 0, 0xFFFFFFFF, 0xFF000000);
			mFont.drawStringz(mFont.normal, g, Caption.materialSubmitHint3, 144, getContentTop()+52, 0, 0xFFFFFFFF, 0xFF000000);
			mFont.drawStringz(mFont.normal, g, Caption.materialSubmitHint4, 144, getContentTop()+68, 0, 0xFFFFFFFF, 0xFF000000);
			paintObject(g, grid);

			for(int i=0;i<grid.itemCount;i++) {
				for(int j=0;j<grid.cellHeight;j++) {
					// Slot index is i * cellHeight + j, drawn at x = j * itemSize and y = i *
					// itemSize. With cellHeight 4 and 32-pixel cells, i = 2 and j = 1 draws slot 9
					// at (32, 64).
					if(grid.isIndexVisible(i)) this.paintItem(g,j * (grid.itemSize),
					i * (grid.itemSize), items[i * grid.cellHeight + j],
					i * grid.cellHeight + j == grid.pressedIndex);
				}
			}

			resetClip(g);
			applyOffset(g, posX + 4, posY + getContentTop());
		}
	}

	@Override
	public final void update() {
		super.update();
		if (tabs.index == 0) grid.animateScroll();
		else loadItems();
		{
			// The helper is left alone while DataCenter is busy or when this panel is not the last
			// screen in vecScreen.
			boolean skip_task_helper=DataCenter.gI().isBusy();
			if (!skip_task_helper) {
				if (!screen.vecScreen.lastElement().equals(this)) skip_task_helper=true;
			}
			if (!skip_task_helper) {
				if (GameScreen.getInstance().mouseX == 1 && GameScreen.getInstance().mouseY == 1) {
					showTaskHelperAt(378);
					return;
				}
				if (GameScreen.getInstance().mouseX == 2 && GameScreen.getInstance().mouseY == 1) {
					showTaskHelperAt(194);
					return;
				}
				if (GameScreen.getInstance().mouseX == 3 && GameScreen.getInstance().mouseY == 4) {
					showTaskHelperAt(379);
					return;
				}
				if (GameScreen.getInstance().mouseX == 6 && GameScreen.getInstance().mouseY == 3) {
					showTaskHelperAt(201);
					return;
				}
				if (GameScreen.getInstance().mouseX == 7 && GameScreen.getInstance().mouseY == 3) {
					// Like showTaskHelperAt, but on other tabs it looks for item 207 first and
					// falls back to 208.
					boolean skip_task_helper_free_stones=true;
					int x=0,y=0;
					if (tabs.index == 0) {
						if (countItem(207) > 0) {
							DataCenter.gI().taskHelper.setXY(posX + width / 2, posY + height -20);
						}
						else DataCenter.gI().taskHelper.setXY(posX + 160, posY + 10);
						DataCenter.gI().taskHelper.show = true;
					} else {
						if (popupMenu != null) return;
						if (GoiRong_Player.getInstance().getItemCount(207) > 0) {
							int[] xy = GoiRong_Player.getInstance().getItemPosition(207);
							if(xy!=null) {
								x=xy[0];
								y=xy[1];
								DataCenter.gI().taskHelper.setXY(posX + x+15, posY + 25+y + 15);
							}
						} else if (GoiRong_Player.getInstance().getItemCount(208) > 0) {
							int[] xy = GoiRong_Player.getInstance().getItemPosition(208);
							if(xy!=null) {
								x=xy[0];
								y=xy[1];
								DataCenter.gI().taskHelper.setXY(posX + x+15, posY + 25+y + 15);
							}
						} else DataCenter.gI().taskHelper.setXY(posX + 70, posY + 10);
						DataCenter.gI().taskHelper.show = true;
					}
					return;
				}
				if (GameScreen.getInstance().mouseX == 10 && GameScreen.getInstance().mouseY == 5) {
					showTaskHelperAt(381);
					return;
				}
				if (GameScreen.getInstance().mouseX == 11 && GameScreen.getInstance().mouseY == 5) {
					if (tabs.index == 0) {
						// On tab 0, the helper marks the lower left until item 382 is in a slot,
						// then the bottom centre.
						if (countItem(382) == 0) DataCenter.gI().taskHelper.setXY(posX + 40, posY + height - 35);
						else DataCenter.gI().taskHelper.setXY(posX + width / 2, posY + height - 20);
						DataCenter.gI().taskHelper.show = true;
						return;
					}
					DataCenter.gI().taskHelper.setXY(posX + 70, posY + 10);
					DataCenter.gI().taskHelper.show = true;
				}
			}
		}
	}

	/**
	 * Sums item quantities, not occupied slots, so one stack of 5 counts as 5.
	 */
	private int countItem(int id) {
		int count=0;
		for(int i=0; i<items.length; i++) {
			if(items[i]!=null && items[i].id==id) count+=items[i].getQuantity();
		}
		return count;
	}
	/**
	 * On tab 0 it points to the bottom centre, near the confirm button, once a slot holds the
	 * item; otherwise it points near the top. On other tabs it points at the item's bag cell,
	 * offset 15 right and 40 down. If the position is null, the helper is shown where it already
	 * was. An open popup stops it before show is set.
	 */
	private void showTaskHelperAt(int id) {
		if (tabs.index == 0) {
			if(countItem(id)>0) DataCenter.gI().taskHelper.setXY(posX+width/2, posY+height-20);
			else DataCenter.gI().taskHelper.setXY(posX + 160, posY + 10);
			DataCenter.gI().taskHelper.show = true;
		} else {
			if (popupMenu != null) return;
			if (GoiRong_Player.getInstance().getItemCount(id) > 0) {
				int[] xy = GoiRong_Player.getInstance().getItemPosition(id);
				if(xy!=null) {
					DataCenter.gI().taskHelper.setXY(posX + xy[0]+15, posY + 25+xy[1] + 15);
				}
			} else {
				DataCenter.gI().taskHelper.setXY(posX + 70, posY + 10);
			}
			DataCenter.gI().taskHelper.show = true;
		}
	}

	@Override
	public final Vector createEvents() {
		Vector v = super.createEvents();
		// The grid takes touches only on the first tab.
		if (tabs.index == 0) v.addElement(grid.createRegion(5001, this));
		return v;
	}

	@Override
	public final void onClose() {
		super.onClose();
		// Clearing each slot after returning its item leaves the panel empty, so an item is never
		// both back in the bag and still held here.
		for(int i=0; i<items.length;i++) {
			if (items[i] != null) {
				GoiRong_Player.getInstance().bagItems[items[i].index] = items[i];
				items[i] = null;
			}
		}
	}

	/** A bag item goes into the first free slot. */
	@Override
	public boolean putItem(Item item) {
		// A null item skips the loop. A null item or full slots fall through to the base class.
		for (int i = 0; item != null && i < items.length; i++) {
			if (items[i] == null) {
				hold(items, i, item);
				return true;
			}
		}
		return super.putItem(item);
	}

	@Override
	public void takeItem(Item item) {
		if (holds(items, item)) {
			release(items, item);
		} else {
			super.takeItem(item);
		}
	}

	@Override
	public boolean isHeld(Item item) {
		return holds(items, item) || super.isHeld(item);
	}
}
