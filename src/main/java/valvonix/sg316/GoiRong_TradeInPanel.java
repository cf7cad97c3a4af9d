/*
 * Holds up to sixteen items in a 4 by 4 grid, with the bag tab listing only items of id 310, and
 * sends their indexes to the server (-86). paint shows a fixed cost of 100000 with a note, or,
 * once selectedIndex is set, blinks the name of selectedItem above the result slot. Tab changes
 * clear that selection. Touches on the two slots open popups; the button or action 2001 calls
 * submit.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_TradeInPanel extends GoiRong_TabPanel
{
	private GoiRong_Button button;
	public GoiRong_Effect effect;
	private GoiRong_SlotGrid[] slots4;
	public Item selectedItem;
	/**
	 * -1 means no selection; at 0 or more, paint needs selectedItem to be non-null.
	 */
	public int selectedIndex = -1;
	
	public GoiRong_TradeInPanel(MainScreen mainScreen)
	{
		super(mainScreen, Caption.tradeInTab);
		
		// skillArray holds the 16 grid items in grid order.
		this.skillArray = new Item[16];
		this.lastActionTime = new Item[1];
		
		this.slots4 = new GoiRong_SlotGrid[2];
		// [0] is the result slot, [1] the 4 by 4 grid of 32-pixel cells.
		this.slots4[0] = new GoiRong_SlotGrid((byte)1, 202, contentTop() + 20, 30, 30, 30, 1, 1);
		this.slots4[1] = new GoiRong_SlotGrid((byte)0, 14, contentTop() + 20, 128, 128, 32, 4, 4);

		this.button = createButton(this.width - 70, this.height - 33, Caption.tradeInButton, this, 0, -8);
		addButton(this.button, 0);
	}
	
	@Override
	public final void setItems(Item[] items)
	{
		for (int i = 0; i < items.length; i++)
			if (items[i] != null)
			{
				if (items[i].id == 310) {
					this.itemList.add(items[i]);
				}
			}
	}

	@Override
	public final void onTabChanged(int tab)
	{
		super.onTabChanged(tab);
		this.selectedIndex = -1;
		this.selectedItem = null;
	}

	@Override
	public final void update()
	{
		super.update();
		int i;
		if (this.tabs.index == 0)
		{
			for (i = 0; i < this.slots4.length; i++)
				this.slots4[i].update();
		} else {
			loadItems();
		}
		if (this.effect != null)
		{
			this.effect.advanceOnce();
			if (this.effect.isFinished())
				this.effect = null;
		}
	}
	@Override
	public final void paint(Graphics g)
	{
		if (getTabCount() <= 0)
			paintFrame(g, this.posX, this.posY, this.width, this.height, Caption.itemPanelTitle, (byte)2, this.hasHeader);
		else
			super.paint(g);
		int i;
		int j;
		if (this.tabs.index == 0)
		{
			mFont.drawStringz(mFont.regular, g, Caption.tradeInHint, 14, contentTop() + 11, 0, -10831436, -16777216);
			ImageCenter.paintIcon(g, 95, 0, 164 - DataCenter.gI().tick1 / 3 % 3, contentTop() + 25, 20);
			if (this.selectedIndex >= 0)
			{
				// Drawn on 7 of every 20 ticks, when tick1 mod 20 is 13 to 19.
				if (DataCenter.gI().tick1 % 20 > 12)
					mFont.drawStringz(mFont.regular, g, Caption.selectedPrefix + " " + this.selectedItem.getItemTemplate().name, this.slots4[0].posX - 50, contentTop() + 90, 0, -2560, -16777216);
			} else {
				mFont.drawStringz(mFont.regular, g, Utils.replaceAll(Caption.costFormat, Utils.formatNumber(100000)), this.slots4[0].posX - 40, contentTop() + 60, 0, -1, -16777216);
				mFont.drawStringz(mFont.regular, g, Caption.tradeInNote, this.slots4[0].posX - 40, contentTop() + 75, 0, -1, -16777216);
			}
			
			paintItemSlot(g, this.slots4[0].posX, this.slots4[0].posY, this.selectedItem, this.slots4[0].pressedIndex >= 0, Caption.resultSlotLabel);
			
			paintObject(g, this.slots4[1]);
			// Row i and column j map to skillArray[i*cellHeight+j] at offset (j*itemSize,
			// i*itemSize): row 2, column 3 is skillArray[11] at (96, 64).
			for (i = 0; i < this.slots4[1].itemCount; i++)
				for (j = 0; j < this.slots4[1].cellHeight; j++)
					paintGridCell(g, j * this.slots4[1].itemSize, i * this.slots4[1].itemSize, this.skillArray[i * this.slots4[1].cellHeight + j], i * this.slots4[1].itemCount + j == this.slots4[1].pressedIndex, "");
			
			resetClip(g);
			if (this.effect != null)
				this.effect.paintAt(g, this.slots4[0].posX + this.slots4[0].itemSize / 2, this.slots4[0].posY + this.slots4[0].itemSize / 2);
		}
	}

	@Override
	public final Vector createEvents()
	{
		Vector buttons = super.createEvents();
		int i;
		if (this.tabs.index == 0)
		{
			// Both slots get regions: 1001 for the result slot and 1002 for the grid.
			for (i = 0; i < this.slots4.length; i++)
				buttons.addElement(this.slots4[i].createRegion(1001 + i, this));
		}
		return buttons;
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion action, int x, int y)
	{
		// On the tab with index getTabCount(), a type 0 action first releases held items before
		// the base class handles it.
		if ((this.tabs.index == getTabCount()) && (action.type == 0))
			releaseHeldItems();
			
		super.handleEvent(action, x, y);
		if (this.tabs.index == 0)
			switch (action.type)
			{
				case 0:
					submit(false);
					break;
				case 1001:
					selectSlot(action.owner, action.owner.pressedIndex);
					// cooldown here is the base panel's field.
					this.cooldown = 10;
					this.popupMenu = createSlotPopup(action, this, this.selectedItem);
					break;
				case 1002:
					try
					{
						this.cooldown = 1;
						selectSlot(action.owner, action.owner.pressedIndex);
						// the held item grid has four columns
						x = action.owner.pressedIndex / 4;
						y = action.owner.pressedIndex % 4;
						this.popupMenu = createItemPopup(action, this, this.skillArray[(x * 4 + y)]);
					} catch (Exception e) {
					}
					break;
				case 2001:
					submit(false);
					break;
			}
	}

	private void selectSlot(GoiRong_ScrollView widget, int index)
	{
		for (int i = 0; i < this.slots4.length; i++)
			this.slots4[i].pressedIndex = -1;
		widget.pressedIndex = index;
	}
	
	private void submit(boolean confirm)
	{
		try
		{
			// Held items are sent in grid order, skipping empty cells.
			Vector selected = new Vector();
			for (int i = 0; i < this.skillArray.length; i++)
			{
				if (this.skillArray[i] == null)
					continue;
				selected.add(this.skillArray[i]);
			}

			// An empty grid shows the hint as a message and sends nothing.
			if (selected.size() == 0)
			{
				DataCenter.gI().currentScreen.showMessage(Caption.tradeInHint, -65536);
				return;
			}
			
			// A count byte, then each item's index as a short, with no bag byte.
			Message message = Message.create((byte)-86);
			message.writeByte(selected.size());
			for (int i = 0; i < selected.size(); i++)
			{
				message.writeShort(((Item)selected.get(i)).index);
			}
			message.sendMessage();
			
		} catch (Exception e) {
			Utils.printlnException(e);
		}
	}
}
