/*
 * Shows a shop list decoded from a server Message, with one row per entry holding its id, value
 * plus bonus, count over limit, title and a buy button. buildRows gives each entry a button with
 * event 3000 + index and a linked cell that createEvents moves to the button's on-screen position.
 * Pressing a row button sends message -92 with that entry's id and closes the panel. The bottom
 * button uses item 301 if the player owns it and otherwise opens a buy dialog for it. update and
 * onClose also send slot-clear requests for certain guide states.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_ShopListPanel extends UIScreen {
	private GoiRong_ScrollView listGrid;
	public GoiRong_Button[] buyButtons;
	private GoiRong_ScrollView[] rowCells;
	private GoiRong_Button buyButton;
	/**
	 * Starts empty, so buildRows and the loops never see null, even after a failed decode.
	 */
	public GoiRong_ShopEntry[] shopEntries = new GoiRong_ShopEntry[0];
	
	public GoiRong_ShopListPanel(MainScreen mainScreen, Message request) {	
        try {
        	screen = mainScreen;
        	showAt(315);
        	hasHeader = false;
        	
        	// Read order must match the sender: a short count, then per entry the title, value,
        	// bonus, count, limit and id. If any read throws, the list is left empty.
        	shopEntries = new GoiRong_ShopEntry[request.readShort()];

        	for (int i = 0; i < shopEntries.length; i++) {
        		shopEntries[i] = new GoiRong_ShopEntry();
        		// order is 1-based, while the array index is 0-based.
        		shopEntries[i].order = i + 1;
        		shopEntries[i].title = request.reader.readUTF();
        		shopEntries[i].value = request.readInt();
        		// Stored as text with a percent sign, so a read of 15 becomes "15%".
        		shopEntries[i].bonusPercent = request.readInt() + "%";
        		shopEntries[i].count = request.readInt();
        		shopEntries[i].limit = request.readInt();
        		shopEntries[i].entryId = request.readUTF();
        	}
        	
        }
        catch (Exception e) {
        	this.shopEntries = new GoiRong_ShopEntry[0];
        }
        // The bottom button sends event 100, and update switches its label between use and buy.
        this.buyButton = createButton(5, this.height - 26, Caption.buyItemLabel, this, 100, 15);
        this.buildRows();
	}

	private void buildRows() {
		this.listGrid = new GoiRong_ScrollView((byte) 1, 4, getHeaderHeight() + 32, this.width - 8, 154, 22, this.shopEntries.length);
		this.buyButtons = new GoiRong_Button[this.shopEntries.length];
		this.rowCells = new GoiRong_ScrollView[this.shopEntries.length];

		for (int i = 0; i < this.buyButtons.length; i++) {
			// Button i sits at x 261 and y = i * itemSize + 2 in list coordinates. Its event id
			// 3000 + i maps back to shopEntries[i], so the third row's button is 3002.
			this.buyButtons[i] = new GoiRong_Button(261, i * this.listGrid.itemSize + 2, 0, 0, Caption.shopActionLabel, this, 3000 + i, 15);
			this.buyButtons[i].setSize(37, 18);
			// The cell copies the button's rectangle and is linked to listGrid. Its hoverIndex
			// drives the button's highlight in update.
			this.rowCells[i] = new GoiRong_LinkedPanel((byte) 1, this.buyButtons[i].posX, this.buyButtons[i].posY, this.buyButtons[i].width, this.buyButtons[i].height, this.buyButtons[i].height, 1, this.listGrid);
		}
	}

	@Override
	public final void update() {
		this.listGrid.animateScroll();

		for (int i = 0; i < this.buyButtons.length; i++) {
			this.buyButtons[i].update();
			this.buyButtons[i].update();
			if (this.rowCells[i].hoverIndex != -1) {
				this.buyButtons[i].highlighted = true;
			} else {
				this.buyButtons[i].highlighted = false;
			}
		}

        // The label depends on whether the player holds item 301, which matches the branch taken
        // for event 100.
        if (GoiRong_Player.getInstance().findItem(301) != null) {
        	String label = Caption.useItemLabel;
        	this.buyButton.text = label;
        }
        else {
        	String label = Caption.buyItemLabel;
            this.buyButton.text = label;
        }

        // Guide state mouseX 5 and mouseY 3 points the task helper at the first row's button every
        // frame.
        if (GameScreen.getInstance().mouseX == 5 && GameScreen.getInstance().mouseY == 3)
        	onGuideStep();
        
        // A pending player event closes the list and sends slot clear 54.
        if (GoiRong_Player.getInstance().pendingEvent != null) {
    		close();
    		GameScreen.getInstance();
    		GameScreen.sendSlotClear(54);
    	}
	}

	@Override
	public final void handleCommandFrom(int request, Object response, mScreen source) {
		// Every command, including the title popup's, reaches the empty handleResult and changes
		// nothing.
		handleResult(request, response);
	}

	@Override
	public final void handleResult(int command, Object content) {
	}

	@Override
	public final Vector createEvents() {
		Vector items = super.createEvents();
		
		for (int j = 0; j < this.buyButtons.length; j++) {
			// Converts the button to screen coordinates as the list origin plus the button offset
			// minus the scroll offset. Both corners must lie inside the list, so a partly hidden
			// button gets no region; with itemSize 22 and offset 30, row 1's top is posY - 6, so
			// it gets none.
			int x = this.listGrid.posX + this.buyButtons[j].posX;
			int y = this.listGrid.posY + this.buyButtons[j].posY - this.listGrid.offset;
			if (Utils.isPointInRect(this.listGrid.posX, this.listGrid.posY, this.listGrid.posX + this.listGrid.width, this.listGrid.posY + this.listGrid.height, x, y) && Utils.isPointInRect(this.listGrid.posX, this.listGrid.posY, this.listGrid.posX + this.listGrid.width, this.listGrid.posY + this.listGrid.height, x + this.buyButtons[j].width, y + this.buyButtons[j].height)) {
				this.rowCells[j].posX = (short) x;
				this.rowCells[j].posY = (short) y;
				items.addElement(new GoiRong_TouchRegion(3000 + j, this.rowCells[j].posX, this.rowCells[j].posY, this.rowCells[j].posX + this.rowCells[j].width, this.rowCells[j].posY + this.rowCells[j].height, this.rowCells[j], this));
			}
		}

		// The list's own region, event 1003, is added after the button regions.
		items.addElement(this.listGrid.createRegion(1003, this));
		return items;
	}

	@Override
	public final void paint(Graphics g) {
        paintFrame(g, this.posX, this.posY, this.width, this.height, Caption.shopListTitle, (byte) 2, this.hasHeader);
        this.paintItem(g, this.listGrid);
        drawFrame(g, 8, -24, this.listGrid.width - 16, 21, -11, 22, 23, 1, 1);
        mFont.drawStringz(mFont.fontHeader, g, Caption.shopColumnId, 36, -15, 2, -6488, -10275328);
        mFont.drawStringz(mFont.fontHeader, g, Caption.shopColumnValue, 90, -15, 2, -6488, -10275328);
        mFont.drawStringz(mFont.fontHeader, g, Caption.shopColumnCount, 158, -15, 2, -6488, -10275328);
        mFont.drawStringz(mFont.fontHeader, g, Caption.shopColumnTitle, 224, -15, 2, -6488, -10275328);
        mFont.drawStringz(mFont.fontHeader, g, Caption.shopColumnAction, 279, -15, 2, -6488, -10275328);
        this.paintObject(g, this.listGrid);
        // The current translation is saved so that each button can be drawn at its own offset and
        // then restored.
        int originX = g.translateX;
        int originY = g.translateY;

        for (int i = 0; i < this.listGrid.itemCount; i++) {
        	if (this.listGrid.isIndexVisible(i)) {
        		// Only the pressed row gets the selection highlight.
        		if (i == this.listGrid.pressedIndex) 
        		{
        			ImageCenter.drawSelection(g, 3, i * this.listGrid.itemSize, this.listGrid.width - 6, this.listGrid.itemSize);
        		}

        		GoiRong_ShopEntry entry = this.shopEntries[i];
        		mFont.drawStringz(mFont.fontNormal, g, entry.entryId, 36, 10 + i * this.listGrid.itemSize, 2, -3604601, -16777216);

        		mFont.drawStringz(mFont.fontNormal, g, entry.value + "+" + entry.bonusPercent, 90, 10 + i * this.listGrid.itemSize, 2, -3604601, -16777216);

        		mFont.drawStringz(mFont.fontNormal, g, entry.count + "/" + entry.limit, 158, 10 + i * this.listGrid.itemSize, 2, -3604601, -16777216);

        		mFont.drawStringz(mFont.fontNormal, g, entry.title, 224, 10 + i * this.listGrid.itemSize, 2, -3604601, -16777216);

        		// Moves the origin to the button, paints it, and then returns to the saved origin.
        		this.applyOffset(g, originX + this.buyButtons[i].posX, originY + this.buyButtons[i].posY);
        		this.buyButtons[i].paint(g);
        		this.applyOffset(g, originX, originY);
        	}
        }

        this.resetClip(g);
        this.listGrid.paintScrollbarWith(g, this);
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion event, int pointX, int pointY) {
		super.handleEvent(event, pointX, pointY);
		
		// Types 3000 to 3999 are row buttons, and the index is type minus 3000. An exception while
		// sending is swallowed, and the switch below then matches no case.
		if (event.type >= 3000 & event.type < 4000) {
            try {			
            	mSound.gI().playClip16();
            	Message message;
            	(message = Message.create ((byte) -92)).writeUTF(this.shopEntries[event.type - 3000].entryId);
            	message.sendMessage();
        		close();
            	return;
            }
            catch (Exception e) {}
			
		}
		
		switch (event.type) {
		case 100:
			GoiRong_Player model = GoiRong_Player.getInstance();
			Item item;

			// If item 301 is owned, it is used directly.
			if ((item = model.findItem(301)) != null) {
				GameScreen.getInstance().sendUseItem(item);
			}
			 else {
				 (item = new Item(301)).idBuy = 8;
				 // Otherwise a new Item 301 with idBuy 8 and buyVang 350 goes to GoiRong_BuyDialog
				 // with byte 40.
				 item.buyVang = 350;
				 this.screen.setScreen(new GoiRong_BuyDialog(this.screen, item, (byte) 40));
		        }

			break;
		case 1001:
			return;

		case 1003:
			// A press on a list row opens a popup at the touch point showing that entry's title.
			if (event.owner.pressedIndex >= 0) {
				GoiRong_ShopEntry shopEntry = this.shopEntries[event.owner.pressedIndex];
				this.popupMenu = this.createTextPopup(shopEntry.title, this, pointX, pointY, 10);
			}
			break;
		}
	}

	@Override
	public final void onClose() {
        try {
        	DataTemplateStep step;
			// Step 43 with guide state 5/3 sends slot clear 92, and step 44 sends 93. Errors are
			// ignored so that super.onClose still runs.
			if ((step = GameScreen.getInstance().getCurrentStep()) != null) {
				if (step.id == 43 && GameScreen.getInstance().mouseX == 5 && GameScreen.getInstance().mouseY == 3) {
					GameScreen.getInstance();
					GameScreen.sendSlotClear(92);
				} else if (step.id == 44) {
					GameScreen.getInstance();
					GameScreen.sendSlotClear(93);
				}
			}
		}
		catch (Exception e) {}
        
        super.onClose();
	}

	/** The guide's step on this list: the task helper points at the first row's button. */
	private void onGuideStep() {
		// An empty list has no button to point at.
		if (this.buyButtons.length == 0) {
			return;
		}
		// Aims at the first button's centre on screen: the panel, list and button offsets plus
		// half the button's size, minus the scroll offset.
		DataCenter.gI().taskHelper.setXY(this.posX + this.listGrid.posX + this.buyButtons[0].posX + this.buyButtons[0].width / 2,
				this.posY + this.listGrid.posY + this.buyButtons[0].posY + this.buyButtons[0].height / 2 - this.listGrid.offset);
		DataCenter.gI().taskHelper.show = true;
	}
}
