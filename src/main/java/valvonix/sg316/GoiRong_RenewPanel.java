/*
 * Extends an item's expiry by seven days. The player puts an item with an expiry into the source
 * slot, update builds a preview with the longer expiry in the result slot, and submit sends -40
 * with the source's place. paint shows a cost chosen by the item's template type, or the pending
 * line while waiting is set. Leaving the tab or command 200 drops the preview, and the next update
 * builds it again.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_RenewPanel extends GoiRong_TabPanel
{
	private GoiRong_Button button;
	/**
	 * Frame countdown for the pending line's blink, kept apart from the base class's cooldown,
	 * which handleEvent writes through super.
	 */
	public int cooldown = 0;
	public GoiRong_Effect effect;
	public Item item;
	/**
	 * While true, submit refuses and paint shows the pending line in place of the cost.
	 */
	public boolean waiting;
	private GoiRong_SlotGrid[] slots5;

	public GoiRong_RenewPanel(MainScreen mainScreen)
	{
		super(mainScreen, new String[] { Caption.renewTab, Caption.bagTab });
		
		// skillArray is the one-entry source slot.
		this.skillArray = new Item[1];
		this.slots5 = new GoiRong_SlotGrid[2];
		this.slots5[0] = new GoiRong_SlotGrid((byte)1, 14, contentTop() + 20, 30, 30, 30, 1, 1);
		this.slots5[1] = new GoiRong_SlotGrid((byte)1, 104, contentTop() + 20, 30, 30, 30, 1, 1);

		this.button = createButton(this.width - 70, this.height - 33, Caption.renewButton, this, 300, -8);
		addButton(this.button, 0);
	}
	
	@Override
	public final void setItems(Item[] items)
	{
		// the bag tab lists what the source slot takes: items with an expiry
		for (int i = 0; i < items.length; i++)
			if (items[i] != null && items[i].isTemporary())
				this.itemList.addElement(items[i]);
	}
	
	@Override
	public final void update()
	{
		super.update();
		int i;
		
		if (this.tabs.index == 0)
		{
			if (this.skillArray[0] != null)
			{
				// A preview is built only when none exists, so it stays until something clears
				// item. 604800000 ms is 7 × 24 × 3600 × 1000: a live expiry T becomes T +
				// 604800000, and an expired one becomes now + 604800000.
				if (this.item == null)
				{
					// preview the item with seven more days
					this.item = this.skillArray[0].copy();
					if (this.item.isExpired())
						this.item.expiry = Utils.currentTimeMillis() + 604800000L;
					else
						this.item.expiry += 604800000L;
				}
			} else if (!this.waiting) {
				this.item = null;
			}
			
			for (i = 0; i < this.slots5.length; i++)
				this.slots5[i].update();
		} else {
			loadItems();
		}
		
		if (this.effect != null)
		{
			this.effect.advanceOnce();
			if (this.effect.isFinished())
				this.effect = null;
		}
		if (this.cooldown > 0)
			this.cooldown -= 1;
	}
	
	@Override
	public final void paint(Graphics g)
	{
		if (getTabCount() <= 0)
			paintFrame(g, this.posX, this.posY, this.width, this.height, Caption.itemPanelTitle, (byte)2, this.hasHeader);
		else
			super.paint(g);
		
		if (this.tabs.index == 0)
		{
			mFont.drawStringz(mFont.regular, g, Caption.renewHint, 14, contentTop() + 11, 0, -10831436, -16777216);
			if (!this.waiting) {
				if (this.item != null)
				{
					// Type 14 shows 10 in the alternate format, type 0 shows 20000 and type 2
					// shows 10000; any other type shows no cost line.
					if (this.item.getItemTemplate().type == 14)
						mFont.drawStringz(mFont.regular, g, Utils.replaceAll(Caption.altCostFormat, Utils.formatNumber(10)), this.slots5[0].posX, this.slots5[0].posY + 60, 0, -30976, -16777216);
					else if (this.item.getItemTemplate().type == 0)
						mFont.drawStringz(mFont.regular, g, Utils.replaceAll(Caption.costFormat, Utils.formatNumber(20000)), this.slots5[0].posX, this.slots5[0].posY + 60, 0, -30976, -16777216);
					else if (this.item.getItemTemplate().type == 2)
						mFont.drawStringz(mFont.regular, g, Utils.replaceAll(Caption.costFormat, Utils.formatNumber(10000)), this.slots5[0].posX, this.slots5[0].posY + 60, 0, -30976, -16777216);
					
					mFont.drawStringz(mFont.regular, g, Caption.renewNote, this.slots5[0].posX, this.slots5[0].posY + 75, 0, -1, -16777216);
				}
			}
			else if (((this.cooldown > 0) && (DataCenter.gI().tick1 % 12 > 6)) || (this.cooldown == 0))
				mFont.drawStringz(mFont.regular, g, Caption.renewPending, this.slots5[0].posX, this.slots5[0].posY + 50, 0, -2560, -16777216);

			ImageCenter.paintIcon(g, 95, 0, 65 - DataCenter.gI().tick1 / 3 % 3, contentTop() + 25, 20);
			
			paintItemSlot(g, this.slots5[0].posX, this.slots5[0].posY, this.skillArray[0], this.slots5[0].pressedIndex >= 0, Caption.renewSourceLabel);
			
			paintItemSlot(g, this.slots5[1].posX, this.slots5[1].posY, this.item, this.slots5[1].pressedIndex >= 0, Caption.renewResultLabel);
			
			if (this.effect != null)
				this.effect.paintAt(g, this.slots5[1].posX + this.slots5[1].itemSize / 2, this.slots5[1].posY + this.slots5[1].itemSize / 2);
		}
	}

	@Override
	public final Vector createEvents()
	{
		Vector buttons = super.createEvents();
		int i;
		if (this.tabs.index == 0)
		{
			for (i = 0; i < this.slots5.length; i++)
				buttons.addElement(this.slots5[i].createRegion(1001 + i, this));

		}

		return buttons;
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion action, int x, int y)
	{
		if ((this.tabs.index == getTabCount()) && (action.type == 0))
		{
			releaseHeldItems();
		}
		
		super.handleEvent(action, x, y);
		if (this.tabs.index == 0)
		{
			switch (action.type)
			{
				case 300:
					submit(false);
					break;
					
				case 1001:
					// super.cooldown is the base panel's field, not the blink counter declared in
					// this class.
					super.cooldown = 1;
					selectSlot(action.owner, action.owner.pressedIndex);
					// The popup is made even for an empty source, before the tab switch below.
					this.popupMenu = createSlotPopup(action, this, this.skillArray[0]);
					// An empty source slot switches to the bag tab (index 1) so an item can be
					// picked, and shows the hint.
					if (this.skillArray[0] == null)
					{
						selectPanelTab(getTabCount());
						DataCenter.gI().currentScreen.showMessage(Caption.renewHint, -1);
					}
					break;
					
				case 1002:
					super.cooldown = 10;
					selectSlot(action.owner, action.owner.pressedIndex);
					this.popupMenu = createSlotPopup(action, this, this.item);
					break;
					
				case 2001:
					submit(false);
					break;
			}
		}
	}

	@Override
	public final void handleCommandFrom(int id, Object data, mScreen sourceScreen)
	{
		try {
			super.handleCommandFrom(id, data, sourceScreen);

			// After the base handling, command 200 drops the preview so that update builds it
			// again from the source.
			if (id == 200)
			{
				this.item = null;
			}
			
		} catch (Exception e) {
			Utils.printlnException(e);
		}
	}

	private void selectSlot(GoiRong_ScrollView widget, int index)
	{
		for (int i = 0; i < this.slots5.length; i++)
			this.slots5[i].pressedIndex = -1;
		widget.pressedIndex = index;
	}

	private void submit(boolean confirm)
	{
		try
		{
			// A pending request restarts the 50-frame blink of the pending line and sends nothing.
			if (this.waiting)
			{
				this.cooldown = 50;
				return;
			}

			if (this.item == null)
			{
				DataCenter.gI().currentScreen.showMessage(Caption.renewHint, -65536);
				return;
			}
			// The source's bag indexTemp goes as a byte and its index as a short.
			Message message = Message.create((byte)-40);
			message.writeByte(this.skillArray[0].indexTemp);
			message.writeShort(this.skillArray[0].index);
			message.sendMessage();
		} catch (Exception e) {
			Utils.printlnException(e);
		}
	}

	@Override
	public final void onTabChanged(int tab)
	{
		super.onTabChanged(tab);
		// Leaving the tab ends the wait and drops the preview.
		if (this.waiting)
		{
			this.waiting = false;
			this.item = null;
		}
	}
}
