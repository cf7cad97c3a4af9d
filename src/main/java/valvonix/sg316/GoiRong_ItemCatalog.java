package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Tabbed item grid, three cells per row. A null items[tab] means the tab is not loaded;
 * itemsPending[tab] is true while its items are requested.
 */
public final class GoiRong_ItemCatalog extends GoiRong_TabPanel {
	private boolean[] itemsPending; // Loading state for each tab
	public byte itemType; // Type of items displayed in this popup
	public Item[][] items; // Items grouped by tab
	private byte[] tabTypes; // Item type for each tab

	// Tab selector widget
	private GoiRong_TabBar tabSelector;

	// Grid rendering for each tab
	private GoiRong_SlotGrid[] itemPanels; // Scrollable panels
	private GoiRong_ScrollView[][] itemSlots; // Touch slots for each cell
	private GoiRong_Button[][] itemCells; // Visual item cells

	// Grid configuration
	private String[] tabNames; // Names for each tab category
	/**
	 * With 3 columns the panel is 306 px wide and 150 px tall, showing 3 rows.
	 */
	private int cellWidth = 102; // Width of each item cell
	private int cellHeight = 50; // Height of each item cell

	// Selection tracking
	private int pressedItem = -1; // Item whose menu was opened
	private int openedItem = -1; // Item opened in detail view

	public GoiRong_ItemCatalog(MainScreen mainScreen, byte type, String title, int initialTab) {
		super(mainScreen, new String[] { title });
		this.showAt(323);
		this.itemType = type;

		// Determine tab configuration based on item type
		switch (type) {
		// Either type of a pair opens the same two tabs, one per type.
		case 4:
		case 5:
			this.tabNames = Caption.pairTabNames;
			this.tabTypes = new byte[] { (byte) 4, (byte) 5 };
			break;

		case 2:
		case 3:
			this.tabNames = Caption.pairTabNames;
			this.tabTypes = new byte[] { (byte) 2, (byte) 3 };
			break;

		case 0:
		case 1:
			this.tabNames = Caption.pairTabNames;
			this.tabTypes = new byte[] { (byte) 0, (byte) 1 };
			break;

		case 19:
		case 30:
		case 35:
		case 37:
		case 38:
			this.tabNames = Caption.groupTabNames;
			this.tabTypes = new byte[] { (byte) 37, (byte) 38, (byte) 19, (byte) 30, (byte) 35 };
			break;

		case 8:
		case 20:
			// A negative initial tab selects the alternative tab names
			if (initialTab < 0) {
				this.tabNames = Caption.altPageTabNames;
				initialTab = 0;
			} else {
				this.tabNames = Caption.pageTabNames;
			}
			// All five tabs share one type; buildGrid tells them apart by page number.
			this.tabTypes = new byte[] { (byte) type, (byte) type, (byte) type, (byte) type, (byte) type };
			break;

		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
			// Paged item tabs
			this.tabNames = Caption.pageTabNames;
			this.tabTypes = new byte[] { (byte) type, (byte) type, (byte) type, (byte) type, (byte) type };
			break;

		case 18:
			this.tabNames = new String[] { Caption.tabType18 };
			this.tabTypes = new byte[] { (byte) type };
			break;

		case 32:
			this.tabNames = new String[] { Caption.tabType32 };
			this.tabTypes = new byte[] { (byte) type };
			break;

		case 33:
			this.tabNames = new String[] { Caption.tabType33 };
			this.tabTypes = new byte[] { (byte) type };
			break;

		case 34:
			this.tabNames = new String[] { Caption.tabType34 };
			this.tabTypes = new byte[] { (byte) type };
			break;

		case 36:
			this.tabNames = new String[] { Caption.tabType36 };
			this.tabTypes = new byte[] { (byte) type };
			break;
		}

		// type must be one of the cases above; any other leaves tabNames null and the next line
		// throws.
		this.screen = mainScreen;
		this.hasHeader = false;

		this.tabSelector = new GoiRong_TabBar(new GoiRong_MenuData(1001, this.tabNames), this);

		this.itemsPending = new boolean[this.tabNames.length];
		this.items = new Item[this.tabNames.length][];
		this.itemCells = new GoiRong_Button[this.tabNames.length][];
		this.itemSlots = new GoiRong_ScrollView[this.tabNames.length][];
		this.itemPanels = new GoiRong_SlotGrid[this.tabNames.length];

		// The tab must be selected first, because loadItems and buildGrid read the selected index.
		this.tabSelector.selectTab(initialTab);
		this.loadItems(this.tabSelector.getSelectedIndex());
		// Items were just filled, so no request is sent here.
		this.buildGrid();
	}

	/**
	 * Fills the tab from GameScreen buffs in their order, one cell per item. The null check reads
	 * the selected tab, not tabIndex.
	 */
	public final void loadItems(int tabIndex) {
		if (this.items[this.tabSelector.getSelectedIndex()] == null) {
			this.itemsPending[tabIndex] = false;

			// Load items for this tab from game state
			this.items[tabIndex] = new Item[GameScreen.getInstance().buffs.size()];

			// Create scrollable grid panel for this tab (3 columns wide, 3 rows tall)
			this.itemPanels[tabIndex] = new GoiRong_SlotGrid(
					(byte) 1,
					10,
					this.getContentY() + 15 + 22,
					this.cellWidth * 3,
					this.cellHeight * 3,
					this.cellHeight,
					Utils.ceilDiv(this.items[tabIndex].length, 3),
					3);

			this.itemCells[tabIndex] = new GoiRong_Button[this.items[tabIndex].length];
			this.itemSlots[tabIndex] = new GoiRong_ScrollView[this.items[tabIndex].length];

			int itemIndex = 0;

			// Create visual cells for each item
			for (int row = 0; row < this.itemPanels[tabIndex].itemCount; row++) {
				int cellY = row * this.cellHeight;

				for (int col = 0; col < this.itemPanels[tabIndex].cellHeight; col++) {
					int cellX = col * this.cellWidth;

					this.items[tabIndex][itemIndex] = (Item) GameScreen.getInstance().buffs.elementAt(itemIndex);

					// Create cell with item image
					this.itemCells[tabIndex][itemIndex] = new GoiRong_Button(
							cellX + 40, cellY + 14, 0, 0, "", this, 1000,
							this.items[tabIndex][itemIndex].getIconId());

					// Create touch slot for the cell
					this.itemSlots[tabIndex][itemIndex] = new GoiRong_LinkedPanel(
							(byte) 1, 0, 0,
							this.itemCells[tabIndex][row].width,
							this.itemCells[tabIndex][row].height,
							this.itemCells[tabIndex][row].height,
							1, this.itemPanels[tabIndex]);

					itemIndex++;

					// Stops inside the last, partly filled row.
					if (itemIndex >= this.itemCells[tabIndex].length) {
						break;
					}
				}

				if (itemIndex >= this.itemCells[tabIndex].length) {
					break;
				}
			}
		}
	}

	@Override
	public final void onTabChanged(int param1) {
		super.onTabChanged(param1);

		// Reselect the current item tab when the first page is shown
		if (this.tabSelector != null && tabs.index == 0) {
			this.tabSelector.selectTab(this.tabSelector.getSelectedIndex());
			this.buildGrid();
		}
	}

	private void buildGrid() {
		this.pressedItem = -1;
		this.openedItem = -1;

		// Determine the item type for the current tab
		this.itemType = (byte) this.tabTypes[this.tabSelector.getSelectedIndex()];

		// Check if items of this tab still need to be requested
		if (this.items[this.tabSelector.getSelectedIndex()] == null) {
			this.itemsPending[this.tabSelector.getSelectedIndex()] = true;

			switch (this.itemType) {
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
				// Request the items of this tab page
				GameScreen.getInstance();
				// Paged types ask for page tab + 1: tab 0 requests page 1.
				GameScreen.sendSlotPair(this.itemType, this.tabSelector.getSelectedIndex() + 1);
				break;

			default:
				// Request the items of this type
				GameScreen.getInstance();
				GameScreen.sendSlotClear(this.itemType);
				break;
			}
		}
	}

	@Override
	public final void handleResult(int param1, Object param2) {
	}

	@Override
	public final void paint(Graphics graphics) {
		super.paint(graphics);

		if (tabs.index == 0) {
			// Paint tab selector
			this.tabSelector.paintWithOffset(graphics);

			// Nothing more to paint while items are loading
			if (this.itemsPending[this.tabSelector.getSelectedIndex()]) {
				return;
			}

			// Paint "empty" message if no items in this tab
			if (this.items[this.tabSelector.getSelectedIndex()].length == 0) {
				mFont.drawStringz(mFont.titleFont, graphics, Caption.emptyList,
						this.width / 2, this.height / 2 + 10,
						2, -2560, 2, 1);
				return;
			}

			// Paint the grid panel
			this.paintObject(graphics, this.itemPanels[this.tabSelector.getSelectedIndex()]);

			// Paint all visible item cells
			int itemIndex = 0;

			for (int row = 0; row < this.itemPanels[this.tabSelector.getSelectedIndex()].itemCount; row++) {
				int cellY = row * this.cellHeight;

				for (int col = 0; col < this.itemPanels[this.tabSelector.getSelectedIndex()].cellHeight; col++) {
					int cellX = col * this.cellWidth;

					// Hidden rows still advance itemIndex, so it always matches the cell's item.
					if (this.itemPanels[this.tabSelector.getSelectedIndex()].isIndexVisible(row)) {
						// Paint cell background
						graphics.setColor(-2965602);
						// The background is 2 px narrower than the cell, leaving a gap between
						// columns.
						this.drawFrame(graphics, cellX, cellY, this.cellWidth - 2, 47, 61, 55, 56, 1, 1);
						graphics.cleanColor();

						// Paint item
						this.paintItemSlot(graphics, cellX + 5, cellY + 5,
								this.items[this.tabSelector.getSelectedIndex()][itemIndex],
								this.pressedItem == itemIndex);

						// Paint item name
						int originalX = graphics.translateX;
						int originalY = graphics.translateY;
						mFont.drawString(mFont.smallFont, graphics,
								Utils.truncate(
										this.items[this.tabSelector.getSelectedIndex()][itemIndex].getItemTemplate().name,
										28),
								cellX + 5, cellY + 39,
								0, -6488, -10275328);
						// The amount label is drawn 6 px above the cell origin, then the saved
						// translation is restored.
						this.applyOffset(graphics,
								originalX + this.itemCells[this.tabSelector.getSelectedIndex()][itemIndex].posX,
								originalY + this.itemCells[this.tabSelector.getSelectedIndex()][itemIndex].posY);

						// Paint item amount
						mFont.drawString(mFont.smallFont, graphics,
								Caption.amountLabel + " "
										+ Utils.formatNumber(
												this.items[this.tabSelector.getSelectedIndex()][itemIndex].getQuantity()),
								0, -6,
								0, -1, -11184811);

						// Paint item cell
						this.itemCells[this.tabSelector.getSelectedIndex()][itemIndex].paint(graphics);
						this.applyOffset(graphics, originalX, originalY);
					}

					itemIndex++;

					if (itemIndex >= this.itemCells[this.tabSelector.getSelectedIndex()].length) {
						break;
					}
				}

				if (itemIndex >= this.itemCells[this.tabSelector.getSelectedIndex()].length) {
					break;
				}
			}

			// The clip is reset before the scrollbar so it is not cut off by the panel clip.
			this.resetClip(graphics);
			this.itemPanels[this.tabSelector.getSelectedIndex()].paintScrollbarWith(graphics, this);
		}
	}

	@Override
	public final void update() {
		super.update();

		if (tabs.index == 0) {
			this.tabSelector.update();

			// Skip update if items are still loading
			if (this.itemsPending[this.tabSelector.getSelectedIndex()]) {
				return;
			}

			this.itemPanels[this.tabSelector.getSelectedIndex()].animateScroll();

			// Update all item cells
			for (int i = 0; i < this.itemCells[this.tabSelector.getSelectedIndex()].length; i++) {
				this.itemCells[this.tabSelector.getSelectedIndex()][i].update();
				this.itemSlots[this.tabSelector.getSelectedIndex()][i].animateScroll();

				// Highlight cell if slot is hovered
				if (this.itemSlots[this.tabSelector.getSelectedIndex()][i].hoverIndex != -1) {
					this.itemCells[this.tabSelector.getSelectedIndex()][i].highlighted = true;
				} else {
					this.itemCells[this.tabSelector.getSelectedIndex()][i].highlighted = false;
				}
			}

			// Show the task helper for item types 4 and 5 in the matching game state
			if (GameScreen.getInstance().mouseX == 3 &&
					(this.itemType == 4 || this.itemType == 5)) {

				if (GameScreen.getInstance().mouseY == 0) {
					int taskHelperX = this.posX + 80;
					int taskHelperY = this.posY + 80;
					DataCenter.gI().taskHelper.setXY(taskHelperX, taskHelperY);
					DataCenter.gI().taskHelper.show = true;
				} else if (GameScreen.getInstance().mouseY == 1) {
					int taskHelperX = this.posX + this.width - 10;
					int taskHelperY = this.posY + 10;
					DataCenter.gI().taskHelper.setXY(taskHelperX, taskHelperY);
					DataCenter.gI().taskHelper.show = true;
				}
			}
		}
	}

	@Override
	public final Vector createEvents() {
		Vector buttons = super.createEvents();

		if (tabs.index == 0) {
			// If items are loading, only allow tab selector interaction
			if (this.itemsPending[this.tabSelector.getSelectedIndex()]) {
				buttons.addElement(this.tabSelector.createRegion());
				return buttons;
			}

			// Build interactive buttons for visible items
			for (int i = 0; i < this.itemCells[this.tabSelector.getSelectedIndex()].length; i++) {
				// Screen position is the panel origin plus the cell offset, minus the scroll.
				int cellX = this.itemPanels[this.tabSelector.getSelectedIndex()].posX
						+ this.itemCells[this.tabSelector.getSelectedIndex()][i].posX;
				int cellY = this.itemPanels[this.tabSelector.getSelectedIndex()].posY
						+ this.itemCells[this.tabSelector.getSelectedIndex()][i].posY
						- this.itemPanels[this.tabSelector.getSelectedIndex()].offset;

				// Check if cell is fully visible within panel
				if (Utils.inRect(this.itemPanels[this.tabSelector.getSelectedIndex()].posX,
						this.itemPanels[this.tabSelector.getSelectedIndex()].posY,
						this.itemPanels[this.tabSelector.getSelectedIndex()].posX + this.itemPanels[this.tabSelector.getSelectedIndex()].width,
						this.itemPanels[this.tabSelector.getSelectedIndex()].posY + this.itemPanels[this.tabSelector.getSelectedIndex()].height,
						cellX, cellY)
						&& Utils.inRect(this.itemPanels[this.tabSelector.getSelectedIndex()].posX,
								this.itemPanels[this.tabSelector.getSelectedIndex()].posY,
								this.itemPanels[this.tabSelector.getSelectedIndex()].posX + this.itemPanels[this.tabSelector.getSelectedIndex()].width,
								this.itemPanels[this.tabSelector.getSelectedIndex()].posY + this.itemPanels[this.tabSelector.getSelectedIndex()].height,
								cellX + this.itemCells[this.tabSelector.getSelectedIndex()][i].width,
								cellY + this.itemCells[this.tabSelector.getSelectedIndex()][i].height)) {

					// Position the slot button
					this.itemSlots[this.tabSelector.getSelectedIndex()][i].posX = (short) cellX;
					this.itemSlots[this.tabSelector.getSelectedIndex()][i].posY = (short) cellY;

					// Add item open button (2000 + index)
					buttons.addElement(new GoiRong_TouchRegion(
							2000 + i,
							this.itemSlots[this.tabSelector.getSelectedIndex()][i].posX,
							this.itemSlots[this.tabSelector.getSelectedIndex()][i].posY,
							this.itemSlots[this.tabSelector.getSelectedIndex()][i].posX + this.itemSlots[this.tabSelector.getSelectedIndex()][i].width,
							this.itemSlots[this.tabSelector.getSelectedIndex()][i].posY + this.itemSlots[this.tabSelector.getSelectedIndex()][i].height,
							this.itemSlots[this.tabSelector.getSelectedIndex()][i],
							this));

					// Add item menu button (3000 + index) for popup menu
					buttons.addElement(new GoiRong_TouchRegion(
							3000 + i,
							cellX - 35, cellY - 9,
							cellX - 35 + 28, cellY - 9 + 28,
							this.itemPanels[this.tabSelector.getSelectedIndex()],
							this));
				}
			}

			// Add tab selector button
			buttons.addElement(this.tabSelector.createRegion());

			// Add grid area region
			buttons.addElement(new GoiRong_TouchRegion(
					1002,
					this.itemPanels[this.tabSelector.getSelectedIndex()].posX,
					this.itemPanels[this.tabSelector.getSelectedIndex()].posY,
					this.itemPanels[this.tabSelector.getSelectedIndex()].posX + this.itemPanels[this.tabSelector.getSelectedIndex()].width,
					this.itemPanels[this.tabSelector.getSelectedIndex()].posY + this.itemPanels[this.tabSelector.getSelectedIndex()].height,
					this.itemPanels[this.tabSelector.getSelectedIndex()],
					this));
		}

		return buttons;
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion eventData, int param1, int param2) {
		// Any exception here, including a bad index, is swallowed.
		try {
			super.handleEvent(eventData, param1, param2);

			if (tabs.index == 0) {
				this.pressedItem = -1;
				this.openedItem = -1;

				if (!this.itemsPending[this.tabSelector.getSelectedIndex()]) {
					// 3000 is tested first because those types are also >= 2000.
					if (eventData.type >= 3000) {
						// Item menu button clicked - show popup menu
						this.pressedItem = eventData.type - 3000;
						this.popupMenu = createItemPopup(eventData, this,
								this.items[this.tabSelector.getSelectedIndex()][this.pressedItem]);

					} else if (eventData.type >= 2000) {
						// Item open button clicked - open detail view
						this.openedItem = eventData.type - 2000;
						this.screen.setScreen(
								new GoiRong_BuyDialog(
										this.screen,
										this.items[this.tabSelector.getSelectedIndex()][this.openedItem],
										this.itemType));
					}
				}

				switch (eventData.type) {
				case 1001:
					// Tab selector clicked - switch to different tab
					if (eventData.owner.pressedIndex >= 0) {
						this.tabSelector.selectTab(eventData.owner.pressedIndex);
						// Sends a request if the new tab has no items yet.
						this.buildGrid();
					}
					break;
				}
			}
		} catch (Exception ex) {
			// Silently handle exceptions
		}
	}

	/** The list the server sent for the selected tab is in GameScreen.buffs: show it. */
	public final void onItemsArrived() {
		this.loadItems(this.tabSelector.getSelectedIndex());
	}
}
