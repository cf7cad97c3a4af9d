/*
 * Shows the player's worn equipment when the outer panel is on tab 1, using a second tab strip of
 * its own. The first inner tab draws two five-slot columns and the character, and the second draws
 * a five-slot accessory row. createEvents registers touch regions per slot group with types 1010
 * plus the group index, or 1020. handleEvent maps a pressed row back to a fixed index in the
 * player's equipment arrays and opens an item popup. selectMode records which grid was tapped, so
 * getItemsFor can answer with the matching array; other outer tabs fall back to the inherited
 * inventory screen.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public class GoiRong_EquipmentPanel extends GoiRong_InventoryScreen {
	/**
	 * Cell edge in pixels, used both for cell size and for strip lengths: five cells span 160 px.
	 */
	private int slotSize = 32;
	/**
	 * Indexed by inner tab, then by grid: [0] holds the left and right columns and [1] the single
	 * accessory row; paint and the handlers index it with tabs.getSelected().
	 */
	private GoiRong_SlotGrid[][] slotGroups;
	protected GoiRong_TabBar tabs;
	/**
	 * Which grid was last tapped: 0 for the left column, 1 for the right column, 3 for the
	 * accessory row; getItemsFor reads it.
	 */
	public int selectMode;

	public GoiRong_EquipmentPanel(MainScreen mainScreen, String[] titles) {
		super(mainScreen, titles);

		GoiRong_MenuData t = new GoiRong_MenuData(500);
		t.lines = Caption.equipTabLines;
		tabs = new GoiRong_TabBar(t, this);
		// the equipment view's own strip, under the panel's tabs
		tabs.setPosition(4, getPanelOffset() + 4);
		slotGroups = new GoiRong_SlotGrid[Caption.equipTabTitles.length][];

		slotGroups[0] = new GoiRong_SlotGrid[2];
		// Two columns of five 32 px cells, at x 49 and x 221, both starting 40 px below the panel
		// offset.
		slotGroups[0][0] = new GoiRong_SlotGrid((byte) 1, 49, getPanelOffset() + 40, slotSize, slotSize * 5, slotSize, 5, 1);
		slotGroups[0][1] = new GoiRong_SlotGrid((byte) 1, 221, getPanelOffset() + 40, slotSize, slotSize * 5, slotSize, 5, 1);

		slotGroups[1] = new GoiRong_SlotGrid[1];
		// One row of five cells, placed 128 px (four cells) below the top of the columns.
		slotGroups[1][0] = new GoiRong_SlotGrid((byte) 1, 70, getPanelOffset() + 40 + slotSize * 4, slotSize * 5, slotSize, slotSize, slotSize, 1, 5);
	}

	@Override
	public void update() {
		super.update();
	}

	@Override
	public void paint(Graphics g) {
		try {
			super.paint(g);
			// super.tabs is the panel's outer strip, not this class's tabs field; only outer tab 1
			// shows equipment.
			if (super.tabs.index != 1)
				return;
			tabs.paintBar(g);
			tabs.paintLabels(g, posX, posY);

			switch (tabs.getSelected()) {
				case 0:
					try {
						GoiRong_Player zone = GoiRong_Player.getInstance();
						String name = null;
						Item item = null;
						// Left column rows 0 to 4 read autoMoving at 2, 4, 6, 8 and 14;
						// handleEvent's 1010 branch uses the same mapping, so the two must change
						// together.
						for (int i = 0; i < slotGroups[tabs.getSelected()][0].itemCount; i++) {
							name = Caption.equipSlotNames[i];
							switch (i) {
								case 0:
									item = zone.autoMoving[2];
									break;
								case 1:
									// Class 4 shows caption entry 5 on row 1, while the item index
									// stays 4.
									if (zone.charClass == 4) {
										name = Caption.equipSlotNames[5];
									}
									item = zone.autoMoving[4];
									break;
								case 2:
									item = zone.autoMoving[6];
									break;
								case 3:
									item = zone.autoMoving[8];
									break;
								case 4:
									item = zone.autoMoving[14];
									break;
							}
							short posX = slotGroups[tabs.getSelected()][0].posX;
							// Row y is posY + i * cellWidth, so row 2 sits 64 px below the column
							// top.
							paintItemSlot(g, posX, slotGroups[tabs.getSelected()][0].posY + i * slotGroups[tabs.getSelected()][0].cellWidth, item, i == slotGroups[tabs.getSelected()][0].pressedIndex, name);
							// Unless the panel comes from stock, an equipped item missing from
							// itemList gets a 27x27 overlay inset 1 px into its slot.
							if (!fromStock && !itemList.contains(item)) {
								GoiRong_GraphicsHelper.drawOverlay(g, -23, 0, posX + 1, slotGroups[tabs.getSelected()][0].posY + i * slotGroups[tabs.getSelected()][0].cellWidth + 1, 27, 27);
							}
						}
						// The right column uses the same rows but reads hasAliveBoss, matching
						// handleEvent's 1011 branch.
						for (int i = 0; i < slotGroups[tabs.getSelected()][1].itemCount; i++) {
							name = Caption.equipSlotNames[i];
							switch (i) {
								case 0:
									item = zone.hasAliveBoss[2];
									break;
								case 1:
									if (zone.charClass == 4) {
										name = Caption.equipSlotNames[5];
									}
									item = zone.hasAliveBoss[4];
									break;
								case 2:
									item = zone.hasAliveBoss[6];
									break;
								case 3:
									item = zone.hasAliveBoss[8];
									break;
								case 4:
									item = zone.hasAliveBoss[14];
									break;
							}
							paintItemSlot(g, slotGroups[tabs.getSelected()][1].posX, slotGroups[tabs.getSelected()][1].posY + i * slotGroups[tabs.getSelected()][1].cellWidth, item, i == slotGroups[tabs.getSelected()][1].pressedIndex, name);
							if (!fromStock && !itemList.contains(item)) {
								GoiRong_GraphicsHelper.drawOverlay(g, -23, 0, slotGroups[tabs.getSelected()][1].posX + 1, slotGroups[tabs.getSelected()][1].posY + i * slotGroups[tabs.getSelected()][1].cellWidth + 1, 27, 27);
							}
						}
						// The character is centred at y 170, and its frame cycles 0 to 5,
						// advancing once every four ticks of tick1.
						GoiRong_Player.getInstance().paintCharacter(g, width / 2, 170, zone.getAppearance(zone.autoMoving), DataCenter.gI().tick1 / 4 % 6,
								zone.frameCounter, false, false);
						GoiRong_Player.getInstance().paintTitle(g, width / 2, 115);
					} catch (Exception e) {
						Utils.printlnException(e);
					}
					break;
				case 1:
					GoiRong_Player zone = GoiRong_Player.getInstance();
					Item item = null;
					// The accessory row runs horizontally, with cell i at posX + i * cellWidth,
					// reading autoMoving 0, 3, 7, 5 and 9 in the order handleEvent uses for 1020.
					for (int i = 0; i < slotGroups[tabs.getSelected()][0].cellHeight; i++) {
						switch (i) {
							case 0:
								item = zone.autoMoving[0];
								break;
							case 1:
								item = zone.autoMoving[3];
								break;
							case 2:
								item = zone.autoMoving[7];
								break;
							case 3:
								item = zone.autoMoving[5];
								break;
							case 4:
								item = zone.autoMoving[9];
								break;
						}
						paintItemSlot(g, slotGroups[tabs.getSelected()][0].posX + i * slotGroups[tabs.getSelected()][0].cellWidth, slotGroups[tabs.getSelected()][0].posY, item, i == slotGroups[tabs.getSelected()][0].pressedIndex, Caption.accessorySlotName);
						if (!fromStock && !itemList.contains(item)) {
							GoiRong_GraphicsHelper.drawOverlay(g, -23, 0, slotGroups[tabs.getSelected()][0].posX + i * slotGroups[tabs.getSelected()][0].cellWidth + 1, slotGroups[tabs.getSelected()][0].posY + 1, 27, 27);
						}
					}
					break;
			}
		} catch (Exception e) {
			Utils.printlnException(e);
		}
	}

	@Override
	public Vector createEvents() {
		Vector v = super.createEvents();
		if (super.tabs.index == 1) {
			// Regions are rebuilt from the current tab state, so slot regions exist only while
			// outer tab 1 is shown.
			v.addElement(tabs.createRegion());
			switch (tabs.getSelected()) {
				case 0:
					if (slotGroups[tabs.getSelected()] != null) {
						for (int i = 0; i < slotGroups[tabs.getSelected()].length; i++) {
							if (slotGroups[tabs.getSelected()][i] != null) {
								// The region type encodes the grid, 1010 for the left column and
								// 1011 for the right; handleEvent switches on these values.
								v.addElement(slotGroups[tabs.getSelected()][i].createRegion(1010 + i, this));
							}
						}
					}
				case 1:
					if (slotGroups[tabs.getSelected()] != null) {
						for (int i = 0; i < slotGroups[tabs.getSelected()].length; i++) {
							if (slotGroups[tabs.getSelected()][i] != null) {
								v.addElement(slotGroups[tabs.getSelected()][i].createRegion(1020 + i, this));
							}
						}
					}
					break;
			}
		}
		return v;
	}

	@Override
	public void handleEvent(GoiRong_TouchRegion call, int t, int pos) {
		try {
			// The base class handles the outer tabs first; everything below applies only on outer
			// tab 1.
			super.handleEvent(call, t, pos);
			if (super.tabs.index != 1)
				return;
			Item item = null;
			switch (call.type) {
				// 500 is the inner strip's type, given through its GoiRong_MenuData; a negative
				// pressed index means no tab was hit.
				case 500:
					if (call.owner.pressedIndex >= 0) {
						tabs.selectTab(call.owner.pressedIndex);
					}
					break;
				case 1010:
					// Recorded for getItemsFor, which picks the equipment array from it.
					selectMode = 0;
					selectSlot(call.owner, call.owner.pressedIndex);
					switch (call.owner.pressedIndex) {
						case 0:
							item = GoiRong_Player.getInstance().autoMoving[2];
							break;
						case 1:
							item = GoiRong_Player.getInstance().autoMoving[4];
							break;
						case 2:
							item = GoiRong_Player.getInstance().autoMoving[6];
							break;
						case 3:
							item = GoiRong_Player.getInstance().autoMoving[8];
							break;
						case 4:
							item = GoiRong_Player.getInstance().autoMoving[14];
							break;
					}
					// A slot whose item is not in itemList opens no popup unless fromStock is set,
					// matching the overlay drawn in paint.
					if (!fromStock && !itemList.contains(item))
						return;
					popupMenu = createItemPopup(call, this, item);
					break;
				case 1011:
					selectMode = 1;
					selectSlot(call.owner, call.owner.pressedIndex);
					switch (call.owner.pressedIndex) {
						case 0:
							item = GoiRong_Player.getInstance().hasAliveBoss[2];
							break;
						case 1:
							item = GoiRong_Player.getInstance().hasAliveBoss[4];
							break;
						case 2:
							item = GoiRong_Player.getInstance().hasAliveBoss[6];
							break;
						case 3:
							item = GoiRong_Player.getInstance().hasAliveBoss[8];
							break;
						case 4:
							item = GoiRong_Player.getInstance().hasAliveBoss[14];
							break;
					}
					if (!fromStock && !itemList.contains(item))
						return;
					popupMenu = createItemPopup(call, this, item);
					break;
				case 1020:
					selectMode = 3;
					selectSlot(call.owner, call.owner.pressedIndex);
					switch (call.owner.pressedIndex) {
						case 0:
							item = GoiRong_Player.getInstance().autoMoving[0];
							break;
						case 1:
							item = GoiRong_Player.getInstance().autoMoving[3];
							break;
						case 2:
							item = GoiRong_Player.getInstance().autoMoving[7];
							break;
						case 3:
							item = GoiRong_Player.getInstance().autoMoving[5];
							break;
						case 4:
							item = GoiRong_Player.getInstance().autoMoving[9];
							break;
					}
					if (!fromStock && !itemList.contains(item))
						return;
					popupMenu = createItemPopup(call, this, item);
					break;
			}
		} catch (Exception e) {
			Utils.printlnException(e);
		}
	}

	/**
	 * Clears the pressed index on every grid of every tab, then sets cell mode on hi, so at most
	 * one grid cell stays marked.
	 */
	private void selectSlot(GoiRong_ScrollView hi, int mode) {
		for (int i = 0; i < slotGroups.length; i++) {
			if (slotGroups[i] != null) {
				for (int j = 0; j < slotGroups[i].length; j++) {
					if (slotGroups[i][j] != null) {
						slotGroups[i][j].pressedIndex = -1;
					}
				}
			}
		}
		hi.pressedIndex = mode;
	}

	@Override
	public final Item[] getItemsFor(Item item) {
		Item[] items = GoiRong_Player.getInstance().bagItems;
		if (super.tabs.index == 1) {
			// On the first inner tab, the right column (selectMode 1) answers with hasAliveBoss
			// and tags the item 3; any other equipment selection uses autoMoving with tag 2, and
			// other outer tabs keep the bag array.
			if (tabs.getSelected() == 0 && selectMode != 0) {
				items = GoiRong_Player.getInstance().hasAliveBoss;
				item.indexTemp = 3;
			} else {
				items = GoiRong_Player.getInstance().autoMoving;
				item.indexTemp = 2;
			}
			// Every non-null item in the chosen array has its own template type (its slot) as its index.
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					items[i].index = items[i].getItemTemplate().type;
				}
			}
		} else if (super.tabs.index == getTabCount()) {
			item.indexTemp = 0;
		}
		return items;
	}

	@Override
	public final int getMode() {
		// Outer tab 1 forces mode 0; every other tab defers to the base class.
		return super.tabs.index == 1 ? 0 : super.getMode();
	}

	/**
	 * Opens the player's own bag window: the character and the equipment on tab 1, the bag on the
	 * last tab, with the plain item actions (use, equip, take off, split).
	 */
	public static GoiRong_EquipmentPanel openInventory(MainScreen screen) {
		GoiRong_EquipmentPanel panel = new GoiRong_EquipmentPanel(screen,
				new String[] {Caption.inventoryTitle, Caption.panelTitles[1], Caption.bagTab});
		panel.mode = 0;
		// With fromStock set, no slot gets the overlay and every slot can open a popup.
		panel.fromStock = true;
		panel.title = Caption.inventoryTitle;
		// Switches to the equipment tab before the panel becomes the active screen.
		panel.selectPanelTab(1);
		screen.setScreen(panel);
		return panel;
	}
}
