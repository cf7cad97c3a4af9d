package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Shop list built from a server message. Each row has its own action button, whose event id is
 * 3000 plus the row index.
 */
public final class GoiRong_ShopListPanel extends GoiRong_Panel {
	private GoiRong_ScrollList listGrid;
	public GoiRong_Button[] buyButtons;
	private GoiRong_ScrollList[] rowCells;
	private GoiRong_Button buyButton;
	public GoiRong_ShopEntry[] shopEntries = new GoiRong_ShopEntry[0];
	
	public GoiRong_ShopListPanel(MainScreen mainScreen, Message request) {	
        try {
        	screen = mainScreen;
        	setPanelWidth(315);
        	hasCloseButton = false;
        	
        	// Read order must match the sender: a short count, then per entry the title, value,
        	// bonus, count, limit and id. If any read throws, the rest of the constructor is
        	// skipped, including the buttons and rows.
        	shopEntries = new GoiRong_ShopEntry[request.readShort()];

        	for (int i = 0; i < shopEntries.length; i++) {
        		shopEntries[i] = new GoiRong_ShopEntry();
        		// Order is 1-based.
        		shopEntries[i].order = i + 1;
        		shopEntries[i].title = request.reader.readUTF();
        		shopEntries[i].value = request.readInt();
        		// A bonus of 15 is stored as "15%" and painted as "value+15%".
        		shopEntries[i].bonusPercent = request.readInt() + "%";
        		shopEntries[i].count = request.readInt();
        		shopEntries[i].limit = request.readInt();
        		shopEntries[i].entryId = request.readUTF();
        	}
        	
        	this.buyButton = createButton(5, this.height - 26, Caption.buyItemLabel, this, 100, 15);
        	this.buildRows();
        }
        catch (Exception e) {}
	}

	private void buildRows() {
		this.listGrid = new GoiRong_ScrollList((byte) 1, 4, getHeaderHeight() + 32, this.width - 8, 154, 22, this.shopEntries.length);
		this.buyButtons = new GoiRong_Button[this.shopEntries.length];
		this.rowCells = new GoiRong_ScrollList[this.shopEntries.length];

		for (int i = 0; i < this.buyButtons.length; i++) {
			// Button y is row-relative: with 22-pixel rows, row 2 sits at y 46.
			this.buyButtons[i] = new GoiRong_Button(261, i * this.listGrid.itemSize + 2, 0, 0, Caption.shopActionLabel, this, 3000 + i, 15);
			this.buyButtons[i].setSize(37, 18);
			// Each row cell copies its button's bounds and serves as that button's hit area.
			this.rowCells[i] = new GoiRong_ScrollCell((byte) 1, this.buyButtons[i].x, this.buyButtons[i].y, this.buyButtons[i].width, this.buyButtons[i].height, this.buyButtons[i].height, 1, this.listGrid);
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

        // The label tracks whether item 301 is owned, matching what event 100 does.
        if (GoiRong_PlayerData.getInstance().findItem(301) != null) {
        	String label = Caption.useItemLabel;
        	this.buyButton.text = label;
        }
        else {
        	String label = Caption.buyItemLabel;
            this.buyButton.text = label;
        }

        if (GameScreen.getInstance().mouseX == 5 && GameScreen.getInstance().mouseY == 3)
        	onGuideStep();
        
        // While pendingEvent is set, the panel closes and sends slot clear 54.
        if (GoiRong_PlayerData.getInstance().pendingEvent != null) {
    		close();
    		GameScreen.getInstance();
    		GameScreen.sendSlotClear(54);
    	}
	}

	@Override
	public final void handleCommandFrom(int request, Object response, mScreen source) {
		processResult(request, response);
	}

	@Override
	public final void handleResult(int command, Object content) {
	}

	@Override
	public final Vector getRegions() {
		Vector items = super.getRegions();
		
		// Buttons get a touch region only when both corners lie inside the list viewport, after
		// subtracting the scroll offset. Partly scrolled rows cannot be pressed.
		for (int j = 0; j < this.buyButtons.length; j++) {
			int x = this.listGrid.x + this.buyButtons[j].x;
			int y = this.listGrid.y + this.buyButtons[j].y - this.listGrid.offset;
			if (Utils.isInside(this.listGrid.x, this.listGrid.y, this.listGrid.x + this.listGrid.width, this.listGrid.y + this.listGrid.height, x, y) && Utils.isInside(this.listGrid.x, this.listGrid.y, this.listGrid.x + this.listGrid.width, this.listGrid.y + this.listGrid.height, x + this.buyButtons[j].width, y + this.buyButtons[j].height)) {
				// The cell moves to the on-screen position used by the region.
				this.rowCells[j].x = (short) x;
				this.rowCells[j].y = (short) y;
				items.addElement(new GoiRong_TouchEvent(3000 + j, this.rowCells[j].x, this.rowCells[j].y, this.rowCells[j].x + this.rowCells[j].width, this.rowCells[j].y + this.rowCells[j].height, this.rowCells[j], this));
			}
		}

		items.addElement(this.listGrid.createRegion(1003, this));
		return items;
	}

	@Override
	public final void paint(Graphics g) {
        paintFrame(g, this.x, this.y, this.width, this.height, Caption.shopListTitle, (byte) 2, this.hasCloseButton);
        this.paintItem(g, this.listGrid);
        paintBox(g, 8, -24, this.listGrid.width - 16, 21, -11, 22, 23, 1, 1);
        mFont.drawStringz(mFont.fontHeader, g, Caption.shopColumnId, 36, -15, 2, -6488, -10275328);
        mFont.drawStringz(mFont.fontHeader, g, Caption.shopColumnValue, 90, -15, 2, -6488, -10275328);
        mFont.drawStringz(mFont.fontHeader, g, Caption.shopColumnCount, 158, -15, 2, -6488, -10275328);
        mFont.drawStringz(mFont.fontHeader, g, Caption.shopColumnTitle, 224, -15, 2, -6488, -10275328);
        mFont.drawStringz(mFont.fontHeader, g, Caption.shopColumnAction, 279, -15, 2, -6488, -10275328);
        this.paintObject(g, this.listGrid);
        // The translation is saved so it can be restored after each button is painted at its own
        // offset.
        int originX = g.translateX;
        int originY = g.translateY;

        for (int i = 0; i < this.listGrid.itemCount; i++) {
        	if (this.listGrid.isIndexVisible(i)) {
        		if (i == this.listGrid.pressedIndex) 
        		{
        			ImageCenter.fillHighlight(g, 3, i * this.listGrid.itemSize, this.listGrid.width - 6, this.listGrid.itemSize);
        		}

        		GoiRong_ShopEntry entry = this.shopEntries[i];
        		mFont.drawStringz(mFont.fontNormal, g, entry.entryId, 36, 10 + i * this.listGrid.itemSize, 2, -3604601, -16777216);

        		mFont.drawStringz(mFont.fontNormal, g, entry.value + "+" + entry.bonusPercent, 90, 10 + i * this.listGrid.itemSize, 2, -3604601, -16777216);

        		mFont.drawStringz(mFont.fontNormal, g, entry.count + "/" + entry.limit, 158, 10 + i * this.listGrid.itemSize, 2, -3604601, -16777216);

        		mFont.drawStringz(mFont.fontNormal, g, entry.title, 224, 10 + i * this.listGrid.itemSize, 2, -3604601, -16777216);

        		this.applyOffset(g, originX + this.buyButtons[i].x, originY + this.buyButtons[i].y);
        		this.buyButtons[i].paint(g);
        		this.applyOffset(g, originX, originY);
        	}
        }

        this.resetClip(g);
        this.listGrid.paintScrollbarWith(g, this);
	}

	@Override
	public final void handleEvent(GoiRong_TouchEvent event, int pointX, int pointY) {
		super.handleEvent(event, pointX, pointY);
		
		// Any id from 3000 to 3999 sends message -92 with that row's entryId and closes the panel.
		// Failures are swallowed.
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
			GoiRong_PlayerData model = GoiRong_PlayerData.getInstance();
			Item item;

			if ((item = model.findItem(301)) != null) {
				GameScreen.getInstance().sendUseItem(item);
			}
			 else {
				 (item = new Item(301)).idBuy = 8;
				 item.buyVang = 350;
				 this.screen.setScreen(new GoiRong_BuyItemScreen(this.screen, item, (byte) 40));
		        }

			break;
		case 1001:
			return;

		case 1003:
			if (event.owner.pressedIndex >= 0) {
				GoiRong_ShopEntry shopEntry = this.shopEntries[event.owner.pressedIndex];
				this.showTooltip(shopEntry.title, event.owner.pressedIndex, pointX, pointY);
			}
			break;
		}
	}

	@Override
	public final void onClosed() {
        try {
        	DataTemplateStep step;
			if ((step = GameScreen.getInstance().getCurrentStep()) != null) {
				// Guide step 43, when mouseX is 5 and mouseY is 3, sends slot clear 92, and step
				// 44 sends 93. Errors are swallowed, so super.onClosed always runs.
				if (step.stepId == 43 && GameScreen.getInstance().mouseX == 5 && GameScreen.getInstance().mouseY == 3) {
					GameScreen.getInstance();
					GameScreen.sendSlotClear(92);
				} else if (step.stepId == 44) {
					GameScreen.getInstance();
					GameScreen.sendSlotClear(93);
				}
			}
		}
		catch (Exception e) {}
        
        super.onClosed();
	}
}
