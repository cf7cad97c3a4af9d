/*
 * Shows rewards in three top tabs, each with its own strip of sub-tabs, where every sub-tab is a
 * scrolling grid of item slots with a claim button per item. The constructor sizes the per-tab
 * arrays and then calls readData, which parses the message, groups items by their group id and
 * assigns fixed groups to sub-tabs. After that it builds one button and one linked scroll view per
 * item, plus four open buttons on the third top tab. paint, update and createEvents all work on
 * the current top tab and its selected sub-tab. handleEvent sends open and claim requests and
 * opens popups.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Hashtable;
import java.util.Vector;

public final class GoiRong_RewardPanel extends GoiRong_TabPanel {

	/**
	 * One sub-tab bar per top tab, indexed like the first dimension of items.
	 */
	private GoiRong_TabBar[] tabs;

	/**
	 * Indexed as [top tab][sub-tab][slot]; itemButtons and slots share this shape, and grids is
	 * [top tab][sub-tab].
	 */
	public GoiRong_ItemSlot items[][][] = null;

	public GoiRong_Button itemButtons[][][] = null;

	private GoiRong_ScrollView slots[][][] = null;

	private GoiRong_SlotGrid grids[][] = null;

	private int drawX;
	private int drawY;

	/**
	 * Grid layout is 5 cells per row, each cell 50 by 76, so a grid is 250 wide and shows 2 rows
	 * (152 pixels) at a time.
	 */
	private final static int grid_itemCountByRow = 5;
	private final static int grid_itemSizeX = 50;
	private final static int grid_itemSizeY = 76;

	private int timeOut;

	/**
	 * One flag per open button; update turns a true flag into a disabled "opened" button.
	 */
	private boolean isInfoPresent[] = new boolean[4];

	/**
	 * Event windows are millisecond times compared with Utils.currentTimeMillis, with the start
	 * inclusive and the end exclusive.
	 */
	private long firstEventStart;

	private long firstEventEnd;

	private long secondEventStart;

	private long secondEventEnd;

	private long nextDouble;

	private int countryPack;
	private int competitivePack;
	private int eliteDaily;
	private int strengthPoints;
	private int agility;
	private int stamina;
	private int zeni;
	private int soulStone;
	private GoiRong_Button buttons[] = new GoiRong_Button[4];

	private boolean isPremilum;

	/**
	 * Slot index whose item popup is open, or -1; it is passed to paintItemSlot to highlight that
	 * slot.
	 */
	private int selectedindex;

	// the top tab strip (the base's tabs)
	private GoiRong_TabBar currentZone;

	public GoiRong_RewardPanel(MainScreen j, Message m) {

		super(j);

		GoiRong_MenuData tabLabels = new GoiRong_MenuData(5000);
		tabLabels.lines = new String[] { Caption.rewardTabFirst, Caption.rewardTabSecond, Caption.rewardTabThird };

		// tabLabels has three lines, so every per-tab array here has length 3.
		grids = new GoiRong_SlotGrid[tabLabels.lines.length][];
		slots = new GoiRong_ScrollView[tabLabels.lines.length][][];
		itemButtons = new GoiRong_Button[tabLabels.lines.length][][];
		tabs = new GoiRong_TabBar[tabLabels.lines.length];
		items = new GoiRong_ItemSlot[tabLabels.lines.length][][];

		showAt(310);

		setupTabs(tabLabels, 170, 70, 5);
		currentZone = super.tabs;

		// Only the first three rows are used, because the loop below runs over itemButtons.length,
		// which is 3.
		String[][] s = { Caption.rewardSubTabsFirst, Caption.rewardSubTabsSecond, Caption.rewardSubTabsThird,
				Caption.rewardSubTabsExtra, Caption.rewardSubTabsExtra };

		GoiRong_MenuData label;
		for (int i = 0; i < itemButtons.length; ++i) {
			label = new GoiRong_MenuData(1001);
			label.lines = s[i];
			tabs[i] = new GoiRong_TabBar(label, this);
			// the sub-tab strip sits under the top tabs
			tabs[i].setPosition(4, getPanelOffset());
			label = new GoiRong_MenuData(1001);
			label.lines = s[i];
			// Sized by each bar's sub-tab count; the innermost arrays are left null for readData
			// to fill.
			grids[i] = new GoiRong_SlotGrid[tabs[i].getTabCount()];
			slots[i] = new GoiRong_ScrollView[tabs[i].getTabCount()][];
			itemButtons[i] = new GoiRong_Button[tabs[i].getTabCount()][];
			items[i] = new GoiRong_ItemSlot[tabs[i]
					.getTabCount()][];
		}

		// readData must run between sizing the arrays and the loop below, which sizes buttons from
		// items[i][j1].length; on failure readData fills empty arrays so that loop sees length 0
		// instead of null.
		readData(m);

		for (int i = 0; i < items.length; ++i) {

			for (int j1 = 0; j1 < items[i].length; ++j1) {

				selectedindex = -1;

				itemButtons[i][j1] = new GoiRong_Button[items[i][j1].length];

				slots[i][j1] = new GoiRong_ScrollView[items[i][j1].length];

				// Row count is ceilDiv(item count, 5), so 12 items give 3 rows, of which 2 are
				// visible at once.
				grids[i][j1] = new GoiRong_SlotGrid(
						(byte) 1, 14, getContentTop() + 34,
						grid_itemCountByRow * grid_itemSizeX, 2 * grid_itemSizeY, grid_itemSizeY, Utils.ceilDiv(
								items[i][j1].length, grid_itemCountByRow),
						grid_itemCountByRow);

				drawX = 0;
				drawY = 0;

				int itemPaintIndex = 0;
				// Walks rows, then columns, placing each button at column*50 + 6, row*76 + 48
				// inside the grid. It stops once itemPaintIndex reaches the item count, so 12
				// items fill rows of 5, 5 and 2.
				for (int i1 = 0; i1 < grids[i][j1].itemCount; ++i1) {

					drawY = i1
							* grid_itemSizeY;

					for (int k2 = 0; k2 < grids[i][j1].cellHeight; ++k2) {

						drawX = k2
								* grid_itemSizeX;

						itemButtons[i][j1][itemPaintIndex] = new GoiRong_Button(

								drawX + 6,
								drawY + grid_itemSizeY - 28,
								0,
								0,
								Caption.YES,
								this,
								1100, 7);

						itemButtons[i][j1][itemPaintIndex]
								.setSize(35, 20);

						slots[i][j1][itemPaintIndex] = new GoiRong_LinkedPanel(
								(byte) 1,
								0,
								0,
								itemButtons[i][j1][i1].width,
								itemButtons[i][j1][i1].height,
								itemButtons[i][j1][i1].height,
								1, grids[i][j1]);
						// The slot is a scroll view linked to the grid; update reads its
						// hoverIndex to highlight the matching button.
						slots[i][j1][itemPaintIndex].soundMode = 1;

						++itemPaintIndex;

						if (itemPaintIndex >= itemButtons[i][j1].length) {
							break;
						}

					}

					if (itemPaintIndex >= itemButtons[i][j1].length) {
						break;
					}
				}
			}
		}

		// All four open buttons share one spot near the bottom right and are added to top tab 2.
		// setButton ties button i to sub-tab i, and its event code is 1200 + i.
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = createButton(

					width - 74,
					height - 35,
					Caption.OPEN,
					this, 1200 + i, 7);
			buttons[i].setSize(60, 22);
			addToTab(
					buttons[i], 2);
			tabs[2].setButton(buttons[i], i);
		}

		// Starts on the first top tab.
		selectPanelTab(0);
	}

	/**
	 * Reads, in order: timeOut, competitivePack, countryPack, eliteDaily, nextDouble, three
	 * shorts, zeni, isPremilum, soulStone, four opened flags, and the two event windows. It then
	 * reads the item list. tabs and the per-tab items arrays must already be sized.
	 */
	public final void readData(Message m) {
		try {

			Hashtable ct = new Hashtable();

			timeOut = m.readInt();

			competitivePack = m.readByte();

			countryPack = m.readInt();

			eliteDaily = m.readInt();

			nextDouble = m.readLong();

			strengthPoints = m.readShort();
			agility = m.readShort();
			stamina = m.readShort();

			zeni = m.readInt();

			isPremilum = m.readBoolean();

			soulStone = m.readByte();

			for (int i = 0; i < isInfoPresent.length; i++) {

				isInfoPresent[i] = m.readBoolean();
			}

			firstEventStart = m.readLong();
			firstEventEnd = m.readLong();
			secondEventStart = m.readLong();
			secondEventEnd = m.readLong();

			// Sub-tabs 3 and 4 of the first top tab are always locked here.
			tabs[0].locked[3] = true;
			tabs[0].locked[4] = true;

			long currentTime = Utils.currentTimeMillis();

			// a window of -1 to -1 means the sub-tab is always open
			if (!(firstEventStart <= currentTime && currentTime < firstEventEnd)
					&& !(firstEventStart == -1 && firstEventEnd == -1)) {
				tabs[1].locked[1] = true;
			}
			if (!(secondEventStart <= currentTime && currentTime < secondEventEnd)
					&& !(secondEventStart == -1 && secondEventEnd == -1)) {
				tabs[1].locked[2] = true;
			}

			Vector v;
			// The item count is a short, and each record reads an index short, a label, a group
			// short, the item and a state byte.
			short amount = m.readShort();
			for (int i = 0; i < amount; i++) {

				GoiRong_ItemSlot item = new GoiRong_ItemSlot();

				item.index = m.readShort();
				item.label = m.readUTF();
				item.group = m.readShort();

				item.item = new Item();

				item.item.read(m);

				item.state = m.readByte();

				// Collects items into one vector per group, keeping their arrival order.
				v = (Vector) ct.get(item.group);

				if (v == null) {
					v = new Vector();
				}

				v.addElement(item);

				ct.put(item.group, v);

			}

			// each sub-tab shows the rewards of one group
			for (int i = 0; i < items.length; ++i) {

				for (int j1 = 0; j1 < items[i].length; ++j1) {

					v = null;

					switch (i) {
					case 0:
						switch (j1) {
						case 0:
							v = (Vector) ct
									.get(0);
							break;
						case 1:
							v = (Vector) ct
									.get(1);
							break;
						case 2:
							v = (Vector) ct
									.get(2);
							break;
						}
						break;
					case 1:
						switch (j1) {
						case 0:
							v = (Vector) ct
									.get(5);
							break;
						case 1:
							v = (Vector) ct
									.get(21);
							break;
						case 2:
							v = (Vector) ct
									.get(19);
							break;
						}
						break;
					case 2:
						switch (j1) {
						case 0:
							v = (Vector) ct
									.get(15);
							break;
						case 1:
							v = (Vector) ct
									.get(16);
							break;
						case 2:
							v = (Vector) ct
									.get(17);
							break;
						case 3:
							v = (Vector) ct
									.get(3);
							break;
						}
					}

					if (v == null) {
						v = new Vector();
					}

					items[i][j1] = new GoiRong_ItemSlot[v.size()];

					for (int i1 = 0; i1 < items[i][j1].length; ++i1) {
						items[i][j1][i1] = (GoiRong_ItemSlot) v
								.elementAt(i1);
					}

				}

			}

			// Resets every sub-tab bar after the locks above have been set.
			for (int i1 = 0; i1 < tabs.length; ++i1) {
				tabs[i1].reset();
			}

		} catch (Exception e1) {
			// After a failed read, any slot array not yet filled becomes empty so later loops see
			// length 0; fields read before the failure keep their values.
			for (int i = 0; i < items.length; ++i) {
				for (int j1 = 0; j1 < items[i].length; ++j1) {
					if (items[i][j1] == null) {
						items[i][j1] = new GoiRong_ItemSlot[0];
					}
				}
			}
		}

		refreshHighlights();
	}

	/**
	 * A sub-tab is highlighted when any of its items isActive, and a top tab's activeTiles entry
	 * is set when any of its sub-tabs is. GameScreen's isDead ends up true only if some item
	 * anywhere is active. Badges are refreshed after each sub-tab is checked.
	 */
	public final void refreshHighlights() {
		boolean flag = false;
		for (int i = 0; i < items.length; ++i) {

			this.activeTiles[i] = false;

			for (int j = 0; j < items[i].length; ++j) {

				tabs[i].highlighted[j] = false;

				for (int k = 0; k < items[i][j].length; ++k) {
					if (items[i][j][k].isActive()) {
						tabs[i].highlighted[j] = true;
						this.activeTiles[i] = true;
						flag = true;
						break;
					}
				}

				tabs[i].refreshBadges();
			}

		}

		GameScreen.getInstance().isDead = flag;
	}

	@Override
	public final void paint(Graphics g) {

		// Draws the base panel, then the current sub-tab bar, then footer text chosen by top tab
		// and sub-tab, and finally the grid and its items.
		super.paint(g);

		tabs[currentZone.index].paintBar(g);

		tabs[currentZone.index].paintLabels(g, this.posX, this.posY);
		tabs[currentZone.index].paintBadges(g, this.posX, this.posY);

		switch (currentZone.index) {
		case 0:

			switch (tabs[currentZone.index].getSelectedIndex()) {
			case 0:
				// timeOut is shown in whole minutes by integer division, so 125000 shows as 2.
				mFont.drawString(mFont.normalFont, g,

				Caption.timeOutPrefix + timeOut / 60000 + " "
						+ Caption.minutes, 14, height - 14,

				0, -1, 0);
				break;
			case 1:

				mFont.drawString(mFont.normalFont, g,

				Caption.competitivePackPrefix + competitivePack + " " + Caption.POWER_POINT[2], 14, height - 22,

				0, -1, 0);

				mFont.drawString(mFont.normalFont, g,

				Caption.competitivePackNote, 14, height - 14,

				0, -1, 0);
				break;
			case 2:

				mFont.drawString(mFont.normalFont, g,

				Caption.soulStonePrefix + soulStone, 14, height - 22,

				0, -1, 0);

				mFont.drawString(mFont.normalFont, g,

				Caption.soulStoneNote, 14, height - 14,

				0, -1, 0);

				break;
			}

			break;
		case 1:

			switch (tabs[currentZone.index].getSelectedIndex()) {
			case 0:

				mFont.drawString(mFont.normalFont, g,

				Caption.eliteDailyPrefix + Utils.formatNumber(eliteDaily) + " "
						+ Caption.time, 14, height - 14,

				0, -1, 0);

				mFont.drawString(mFont.normalFont, g,

				Caption.countryPackPrefix + Utils.formatNumber(countryPack) + " "
						+ Caption.time, 14, height - 22,

				0, -1, 0);

				break;
			case 1:

				mFont.drawString(mFont.normalFont, g,

				Caption.eventNoteTop, 14, height - 29,

				0, -1, 0);

				mFont.drawString(mFont.normalFont, g,

				Caption.eventNoteMiddle, 14, height - 21,

				0, -1, 0);

				mFont.drawString(mFont.normalFont, g,

				Caption.eventNoteBottom, 14, height - 13,

				0, -1, 0);

				// The date range is drawn only when firstEventEnd is not negative, so a -1 window
				// hides it.
				if (firstEventEnd >= 0) {
					mFont.drawString(mFont.normalFont, g,

					Caption.timeRangeLabel + ": " + Utils.formatDate(firstEventStart) + " - "
							+ Utils.formatDate(firstEventEnd), 14, height - 37,

					0, -2560, 0);
				}
				break;
			case 2:
				mFont.drawString(mFont.normalFont, g,

				Caption.zeniPrefix + zeni + " Zeni", 14, height - 14,

				0, -1, 0);
				break;
			}
			break;
		case 2:

			mFont.drawString(mFont.normalFont, g,

			Caption.openPackNote, 14, height - 22,

			0, -1, 0);

			switch (tabs[currentZone.index].getSelectedIndex()) {
			case 0:
				// nextDouble is shown in whole minutes, the same way as timeOut.
				mFont.drawString(mFont.normalFont, g,

				Utils.replaceAll(Caption.nextDoubleFormat,
						nextDouble / 60000),
						14, height - 14,

						0, -1, 0);
				break;
			case 1:
				mFont.drawString(mFont.normalFont, g,

				Utils.replaceAll(Caption.strengthFormat,
						Utils.formatNumber(strengthPoints)), 14, height - 14,

				0, -1, 0);
				break;
			case 2:
				mFont.drawString(mFont.normalFont, g,

				Utils.replaceAll(Caption.agilityFormat,
						Utils.formatNumber(agility)), 14, height - 14,

				0, -1, 0);

				break;
			case 3:
				mFont.drawString(mFont.normalFont, g,

				Utils.replaceAll(Caption.staminaFormat,
						Utils.formatNumber(stamina)), 14, height - 14,

				0, -1, 0);

				break;
			}

		}

		paintObject(g, grids[currentZone.index][tabs[currentZone.index].getSelectedIndex()]);

		this.paintItems(g);

		resetClip(g);

	}

	/**
	 * Uses the same row-then-column walk as the constructor, so itemPaintIndex matches the button
	 * built for that slot. Rows the grid reports as hidden are skipped, but the index still
	 * advances past them.
	 */
	private void paintItems(Graphics g) {

		drawX = 0;
		drawY = 0;

		int itemPaintIndex = 0;
		for (int i1 = 0; i1 < grids[currentZone.index][tabs[currentZone.index]
				.getSelectedIndex()].itemCount; ++i1) {

			drawY = i1 * grid_itemSizeY;

			for (int k2 = 0; k2 < grids[currentZone.index][tabs[currentZone.index]
					.getSelectedIndex()].cellHeight; ++k2) {

				drawX = k2 * grid_itemSizeX;

				if (grids[currentZone.index][tabs[currentZone.index].getSelectedIndex()]
						.isIndexVisible(i1)) {

					GoiRong_ItemSlot item = this.items[currentZone.index][tabs[currentZone.index]
							.getSelectedIndex()][itemPaintIndex];

					drawFrame(

							g,

							drawX,

							drawY,

							grid_itemSizeX - 3,

							grid_itemSizeY - 3,

							0xFFFFFFF5,

							22,

							23,

							1,

							1);

					mFont.drawString(mFont.normalFont, g, item.label,

					drawX + grid_itemSizeX / 2,

					drawY + 9, 2, -1, -10275328);

					paintItemSlot(

							g,

							drawX + 9,

							drawY + 16,

							item.item,

							selectedindex == itemPaintIndex);

					// Saves the current translation so it can be restored once the button is
					// painted in its own coordinates.
					int deltaX = g.translateX;
					int deltaY = g.translateY;

					// the button is painted relative to its cell
					setTranslate(

							g,

							deltaX + this.itemButtons[currentZone.index][tabs[currentZone.index]
									.getSelectedIndex()][itemPaintIndex].posX,

							deltaY + this.itemButtons[currentZone.index][tabs[currentZone.index]
									.getSelectedIndex()][itemPaintIndex].posY);

					// Button state is refreshed on every paint: disabled unless the item isActive.
					// State 2 switches to style 9 with no text, state 1 uses the active caption,
					// and state 0 uses the idle caption.
					this.itemButtons[currentZone.index][tabs[currentZone.index]
							.getSelectedIndex()][itemPaintIndex].setDisabled(!item.isActive());

					if (item.state == 2) {

						this.itemButtons[currentZone.index][tabs[currentZone.index]
								.getSelectedIndex()][itemPaintIndex].style = 9;

						itemButtons[currentZone.index][tabs[currentZone.index].getSelectedIndex()][itemPaintIndex].text = "";

					} else if (item.state == 1) {

						itemButtons[currentZone.index][tabs[currentZone.index].getSelectedIndex()][itemPaintIndex].text = Caption.itemStatusActive;

					} else if (item.state == 0) {

						itemButtons[currentZone.index][tabs[currentZone.index].getSelectedIndex()][itemPaintIndex].text = Caption.itemStatusIdle;

					}

					itemButtons[currentZone.index][tabs[currentZone.index]
							.getSelectedIndex()][itemPaintIndex].paint(g);

					setTranslate(g, deltaX, deltaY);
				}

				++itemPaintIndex;

				if (itemPaintIndex >= itemButtons[currentZone.index][tabs[currentZone.index]
						.getSelectedIndex()].length) {
					break;
				}

			}

			if (itemPaintIndex >= itemButtons[currentZone.index][tabs[currentZone.index]
					.getSelectedIndex()].length) {
				break;
			}

		}

	}

	/**
	 * Re-selects the sub-tab that currently has focus in the current bar.
	 */
	private void applySelection() {

		tabs[currentZone.index].selectTab(
				tabs[currentZone.index].getFocusIndex());
	}

	@Override
	public final void onTabChanged(int index) {
		super.onTabChanged(index);
		applySelection();
	}

	@Override
	public final void update() {

		// Advances the scroll of the current sub-tab bar and grid. Each item button is then
		// highlighted while its linked slot reports a hoverIndex other than -1.
		tabs[currentZone.index].updateScroll();

		grids[currentZone.index][tabs[currentZone.index]
				.getSelectedIndex()].animateScroll();

		int i;

		for (i = 0; i < itemButtons[currentZone.index][tabs[currentZone.index]
				.getSelectedIndex()].length; ++i) {

			itemButtons[currentZone.index][tabs[currentZone.index]
					.getSelectedIndex()][i].update();

			slots[currentZone.index][tabs[currentZone.index]
					.getSelectedIndex()][i].animateScroll();

			if (slots[currentZone.index][tabs[currentZone.index]
					.getSelectedIndex()][i].hoverIndex != -1) {
				itemButtons[currentZone.index][tabs[currentZone.index]
						.getSelectedIndex()][i].highlighted = true;
			} else {

				itemButtons[currentZone.index][tabs[currentZone.index]
						.getSelectedIndex()][i].highlighted = false;
			}

		}

		// Opened packs get the opened label, a disabled state and style 9; nothing here re-enables
		// them.
		for (i = 0; i < isInfoPresent.length; i++) {
			if (isInfoPresent[i]) {

				buttons[i].text = Caption.openedLabel;

				buttons[i].setDisabled(true);

				buttons[i].style = 9;

			}
		}

		if (GameScreen.getInstance().mouseX == 5
				&& GameScreen.getInstance().mouseY == 6) {
			this.close();
		}

	}

	@Override
	public final void handleCommandFrom(int state, Object p, mScreen screen) {
	}

	@Override
	public final void handleResult(int selectedIndex, Object p) {
	}

	/**
	 * Builds hit regions only for the current sub-tab. Each button's screen position is grid
	 * position plus button position, minus the grid's scroll offset. With a grid posY of 100, a
	 * button posY of 48 and an offset of 76, min_mY comes to 72, which falls above the grid and
	 * gets no region.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public final Vector createEvents() {

		Vector regions = super.createEvents();

		int min_mX = 0;
		int min_mY = 0;
		int max_mX = 0;
		int min_mX_mY = 0;
		int min_mX_top_mY = 0;

		for (int i = 0; i < items[currentZone.index][tabs[currentZone.index]
				.getSelectedIndex()].length; ++i) {

			min_mX = grids[currentZone.index][tabs[currentZone.index]
					.getSelectedIndex()].posX
					+ itemButtons[currentZone.index][tabs[currentZone.index]
							.getSelectedIndex()][i].posX;

			min_mY = grids[currentZone.index][tabs[currentZone.index]
					.getSelectedIndex()].posY
					+ itemButtons[currentZone.index][tabs[currentZone.index]
							.getSelectedIndex()][i].posY
					- grids[currentZone.index][tabs[currentZone.index]
							.getSelectedIndex()].offset;

			// only buttons fully inside the visible grid area get hit regions
			if (Utils.isPointInRect(

					grids[currentZone.index][tabs[currentZone.index]
							.getSelectedIndex()].posX,

					grids[currentZone.index][tabs[currentZone.index]
							.getSelectedIndex()].posY,

					grids[currentZone.index][tabs[currentZone.index]
							.getSelectedIndex()].posX
							+ grids[currentZone.index][tabs[currentZone.index]
									.getSelectedIndex()].width,

					grids[currentZone.index][tabs[currentZone.index]
							.getSelectedIndex()].posY
							+ grids[currentZone.index][tabs[currentZone.index]
									.getSelectedIndex()].height,

					min_mX,

					min_mY)

					&& Utils.isPointInRect(

							grids[currentZone.index][tabs[currentZone.index]
									.getSelectedIndex()].posX,

							grids[currentZone.index][tabs[currentZone.index]
									.getSelectedIndex()].posY,

							grids[currentZone.index][tabs[currentZone.index]
									.getSelectedIndex()].posX
									+ grids[currentZone.index][tabs[currentZone.index]
											.getSelectedIndex()].width,

							grids[currentZone.index][tabs[currentZone.index]
									.getSelectedIndex()].posY
									+ grids[currentZone.index][tabs[currentZone.index]
											.getSelectedIndex()].height,

							min_mX
									+ itemButtons[currentZone.index][tabs[currentZone.index]
											.getSelectedIndex()][i].width,

							min_mY
									+ itemButtons[currentZone.index][tabs[currentZone.index]
											.getSelectedIndex()][i].height))

			{

				// Stores the computed position in the slot so the 2000 region and the slot agree.
				slots[currentZone.index][tabs[currentZone.index]
						.getSelectedIndex()][i].posX = (short) min_mX;

				slots[currentZone.index][tabs[currentZone.index]
						.getSelectedIndex()][i].posY = (short) min_mY;

				regions
						.addElement(new GoiRong_TouchRegion(
								2000,

								slots[currentZone.index][tabs[currentZone.index]
										.getSelectedIndex()][i].posX,

								slots[currentZone.index][tabs[currentZone.index]
										.getSelectedIndex()][i].posY,

								slots[currentZone.index][tabs[currentZone.index]
										.getSelectedIndex()][i].posX
										+ slots[currentZone.index][tabs[currentZone.index]
												.getSelectedIndex()][i].width,

								slots[currentZone.index][tabs[currentZone.index]
										.getSelectedIndex()][i].posY
										+ slots[currentZone.index][tabs[currentZone.index]
												.getSelectedIndex()][i].height,

								slots[currentZone.index][tabs[currentZone.index]
										.getSelectedIndex()][i],
								this,
								items[currentZone.index][tabs[currentZone.index]
										.getSelectedIndex()][i]));

				// The 3000 region is a 28 by 28 box that starts 3 pixels right of the button and
				// 32 pixels above it; its tag is the slot index used to open the item popup.
				min_mX_mY = min_mX + 3;
				min_mX_top_mY = min_mY - 32;
				max_mX = min_mX_top_mY + 28;

				regions.addElement(new GoiRong_TouchRegion(3000,

				min_mX_mY,

				min_mX_top_mY,

				min_mX_mY + 28,

				max_mX,

				grids[currentZone.index][tabs[currentZone.index]
						.getSelectedIndex()],

				this,

				Integer.valueOf(i)));
			}
		}

		// After the item regions come the sub-tab bar's region and a 1002 region covering the
		// whole grid.
		regions.addElement(tabs[currentZone.index].createRegion());

		regions.addElement(

		new GoiRong_TouchRegion(1002, grids[currentZone.index][tabs[currentZone.index]
				.getSelectedIndex()].posX,

		grids[currentZone.index][tabs[currentZone.index]
				.getSelectedIndex()].posY,

		grids[currentZone.index][tabs[currentZone.index]
				.getSelectedIndex()].posX
				+ grids[currentZone.index][tabs[currentZone.index]
						.getSelectedIndex()].width,

		grids[currentZone.index][tabs[currentZone.index]
				.getSelectedIndex()].posY
				+ grids[currentZone.index][tabs[currentZone.index]
						.getSelectedIndex()].height,

		grids[currentZone.index][tabs[currentZone.index]
				.getSelectedIndex()],

		this));

		return regions;
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion ao, int mouseX, int mouseY) {
		super.handleEvent(ao, mouseX, mouseY);

		// The popup selection is cleared on every event; only case 3000 sets it again.
		selectedindex = -1;

		Message m;
		GoiRong_ItemSlot item;
		int i;

		switch (ao.type) {
		case 1001:
			// A press on the sub-tab bar with pressedIndex of 0 or more selects that sub-tab.
			if (ao.owner.pressedIndex >= 0) {
				tabs[currentZone.index].selectTab(
						ao.owner.pressedIndex);
				applySelection();
			}
			break;
		case 1200:
		case 1201:
		case 1202:
		case 1203:
			// Maps codes 1200 to 1203 onto pack indexes 0 to 3, which go out as the byte of
			// message -63; send failures are ignored.
			i = ao.type - 1200;
			try {
				m = Message.create((byte) -63);
				m.writeByte(i);
				m.sendMessage();

			} catch (Exception e1) {

			}
			break;
		case 1204:
			popupMenu = createTextPopup(Caption.packHelp, this, tabs[currentZone.index].width + 45, height - 124, 200);
			break;

		case 1206:
			this.close();
			break;
		case 1207:
			popupMenu = createTextPopup(Caption.rewardHelp,
					this, tabs[currentZone.index].width + 45, height - 160, 220);
			break;
		case 2000:
			item = (GoiRong_ItemSlot) ao.tag;

			try {

				// A claim is sent as message -70 with the item's index, and only when the item is
				// active; the sound plays either way.
				if (item.isActive()) {
					m = Message.create((byte) -70);
					m.writeShort(item.index);
					m.sendMessage();
				}
			} catch (Exception e1) {

			}
			mSound.gI().playClip16();

			break;

		case 3000:

			// The tag holds the slot index, which picks the item for the popup and marks that slot
			// as selected.
			selectedindex = ((Integer) ao.tag)
					.intValue();

			popupMenu = createItemPopup(ao, this,
					items[currentZone.index][tabs[currentZone.index]
							.getSelectedIndex()][selectedindex].item);
		}
	}

	/** A reward panel has no bag tab. */
	@Override
	public final int getTabCount() {
		return 0;
	}
}
