/*
 * Lets the player put up to sixteen items as fodder into a 4 by 4 grid, shows a server-priced
 * preview of the fused item in the result slot, and sends the fusion request. Each put or take
 * calls buildGrid, which sends the held places (-47). The answer comes back through onPrice, which
 * calls setCraftItem to rebuild the preview from the base and the rest of the fodder. submit sends
 * -50 with the same place list, and onResult empties the grid and shows the fused item with an
 * effect; onClose writes any fodder still held back into the player's bags.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_FusionPanel extends GoiRong_TabPanel
{
	/**
	 * One entry: the base item from the server's price answer, null until priced.
	 */
	public Item[] ingredients;
	/**
	 * Held fodder in grid order; it has 20 entries, but putItem fills only itemCount times
	 * cellHeight of them, 16 for the 4 by 4 grid.
	 */
	public Item[] fodder;
	/**
	 * [0] is the result slot, [1] a second small slot that gets no touch region, [2] the fodder
	 * grid.
	 */
	private GoiRong_SlotGrid[] slots6;
	private GoiRong_Button button;
	public int mode2;
	public GoiRong_Effect effect;
	public Item item;
	/**
	 * Set by a successful result and cleared on a tab change; while true, submit refuses and paint
	 * blinks the busy line in place of the cost.
	 */
	public boolean busy;
	/**
	 * Price from the server's -47 answer; zero means nothing is priced, and submit then blinks the
	 * hint instead of sending.
	 */
	public int cost;
	/**
	 * Frame countdowns: [0] blinks the busy or cost line, [1] blinks the hint; submit sets them to
	 * 50 and update counts them down to 0, where paint shows the text steadily.
	 */
	public int[] timers;

	public GoiRong_FusionPanel(MainScreen screen)
	{
		super(screen, new String[] { Caption.featureTitles[6], Caption.bagTab });
		this.ingredients = new Item[1];
		this.fodder = new Item[20];
		this.slots6 = new GoiRong_SlotGrid[3];
		this.timers = new int[2];
		
		this.slots6[0] = new GoiRong_SlotGrid((byte)1, 202, contentTop() + 20, 30, 30, 30, 1, 1);
		this.slots6[1] = new GoiRong_SlotGrid((byte)1, 242, contentTop() + 20, 30, 30, 30, 1, 1);
		this.slots6[2] = new GoiRong_SlotGrid((byte)0, 14, contentTop() + 20, 128, 128, 32, 4, 4);

		this.button = createButton(this.width - 70, this.height - 33, Caption.fuseButton, this, 0, -8);
		addButton(this.button, 0);
	}

	@Override
	public final void setItems(Item[] items)
	{
		for (int i = 0; i < items.length; i++)
			if (items[i] != null)
			{
				if (items[i].isFusable())
					this.itemList.add(items[i]);
			}
	}

	@Override
	public final void onTabChanged(int tab)
	{
		super.onTabChanged(tab);
		// Leaving the tab after a result drops the fused item, so the result slot is empty on
		// return.
		if (this.busy)
		{
			this.busy = false;
			this.item = null;
		}
	}

	@Override
	public final void update()
	{
		super.update();
		int i;
		
		if (this.tabs.index == 0)
		{
			for (i = 0; i < this.slots6.length; i++)
				this.slots6[i].update();
		} else {
			loadItems();
		}
		
		if (this.effect != null)
		{
			this.effect.advanceOnce();
			if (this.effect.isFinished())
				this.effect = null;
		}
		for (i = 0; i < this.timers.length; i++)
			if (this.timers[i] > 0)
				this.timers[i] -= 1;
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
			// Drawn when the timer is 0 or its value mod 12 is 6 to 11, so it blinks 6 of every 12
			// frames during the 50-frame countdown.
			if ((this.timers[1] == 0) || (this.timers[1] % 12 > 5))
				mFont.drawStringz(mFont.regular, g, Caption.fusionHint, 14, contentTop() + 11, 0, -10831436, -16777216);
			
			ImageCenter.paintIcon(g, 95, 0, 164 - DataCenter.gI().tick1 / 3 % 3, contentTop() + 25, 20);
			
			if (this.busy)
			{
				if ((this.timers[0] == 0) || (this.timers[0] % 12 > 5))
					mFont.drawStringz(mFont.regular, g, Caption.fusionBusy, 149, contentTop() + 108, 0, -2560, -16777216);
			}
			else if ((this.item != null) && (this.cost > 0))
			{
				if ((this.timers[0] == 0) || (this.timers[0] % 12 > 5))
				{
					// The cost line changes color when visibleChars is below the cost, the same
					// check that makes submit refuse.
					if (GoiRong_Player.getInstance().visibleChars < this.cost)
						mFont.drawStringz(mFont.regular, g, Utils.replaceAll(Caption.costFormat, Utils.formatNumber(this.cost)), 149, contentTop() + 108, 0, -65536, -16777216);
					else
						mFont.drawStringz(mFont.regular, g, Utils.replaceAll(Caption.costFormat, Utils.formatNumber(this.cost)), 149, contentTop() + 108, 0, -3089954, -16777216);
				}
			}
			mFont.drawStringz(mFont.secondary, g, Caption.fusionGridNote, this.slots6[2].posX, contentTop() + 155, 0, -6488, -16777216);

			paintItemSlot(g, this.slots6[0].posX, this.slots6[0].posY, this.item, this.slots6[0].pressedIndex >= 0, Caption.resultSlotLabel);

			paintObject(g, this.slots6[2]);
			// Row i and column j map to fodder[i*cellHeight+j] at offset (j*itemSize, i*itemSize);
			// with 32-pixel cells, row 1 column 2 is fodder[6] at (64, 32).
			for (int i = 0; i < this.slots6[2].itemCount; i++)
				for (int j = 0; j < this.slots6[2].cellHeight; j++)
					paintGridCell(g, j * this.slots6[2].itemSize, i * this.slots6[2].itemSize, this.fodder[(i * this.slots6[2].cellHeight + j)], i * this.slots6[2].itemCount + j == this.slots6[2].pressedIndex, "");
			
			resetClip(g);
			
			if (this.effect != null)
				this.effect.paintAt(g, this.slots6[0].posX + this.slots6[0].itemSize / 2, this.slots6[0].posY + this.slots6[0].itemSize / 2);
		}
	}

	@Override
	public final Vector createEvents()
	{
		Vector buttons = super.createEvents();
		int i;
		if (this.tabs.index == 0)
		{
			for (i = 0; i < this.slots6.length; i++)
			{
				// The middle slot gets no region, so only 1001 (result slot) and 1003 (grid) reach
				// handleEvent from here.
				if (i == 1)
					continue;
				buttons.addElement(this.slots6[i].createRegion(1001 + i, this));
			}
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
		{
			switch (action.type)
			{
				case 0:
					submit(false);
					break;
				case 1001:
					// With no ingredient, the result slot switches to the bag tab and shows the hint
					// instead of a popup.
					if (this.ingredients[0] == null)
					{
						selectPanelTab(getTabCount());
						DataCenter.gI().currentScreen.showMessage(Caption.fusionHint, -1);
						return;
					}
					
					this.mode2 = 1;
					selectSlot(action.owner, action.owner.pressedIndex);
					this.popupMenu = createSlotPopup(action, this, this.item);
					break;
				case 1002:
					this.mode2 = 0;
					selectSlot(action.owner, action.owner.pressedIndex);
					this.popupMenu = createSlotPopup(action, this, this.ingredients[1]);
					break;
				case 1003:
					try {
						this.mode2 = 0;
						selectSlot(action.owner, action.owner.pressedIndex);
						// Splits the pressed cell into row and column and joins them back:
						// pressedIndex 6 gives row 1, column 2, fodder[6]. An index of -1 reads
						// fodder[-1], whose exception is dropped, so no new popup is made.
						x = action.owner.pressedIndex / 4;
						y = action.owner.pressedIndex % 4;
						this.popupMenu = createItemPopup(action, this, this.fodder[(x * 4 + y)]);
					} catch (Exception e) {
					}
					break;
				case 2001:
					submit(false);
					break;
			}
		}
	}

	private void selectSlot(GoiRong_ScrollView widget, int index)
	{
		// Clears the pressed index on all three slots before marking one, so only one slot shows
		// as pressed.
		for (int i = 0; i < this.slots6.length; i++)
			this.slots6[i].pressedIndex = -1;
		widget.pressedIndex = index;
	}

	@Override
	public final void onClose()
	{
		super.onClose();
		for (int i = 0; i < this.fodder.length; i++)
		{
			if (this.fodder[i] == null)
				continue;
			// Each held item goes back to its own place, bag indexTemp at position index; emptying
			// the entry keeps it from being written back twice.
			GoiRong_Player.getInstance().getBag(this.fodder[i].indexTemp)[this.fodder[i].index] = this.fodder[i];
			this.fodder[i] = null;
		}
	}

	private void submit(boolean confirm)
	{
		try {
			// Checks run in order: busy or short of cost blinks the cost line, no base or no price
			// blinks the hint, and no preview shows the hint as a message.
			if ((this.busy) || (GoiRong_Player.getInstance().visibleChars < this.cost)) {
				this.timers[0] = 50;
			} else {
				if ((this.ingredients[0] == null) || (this.cost <= 0)) {
					this.timers[1] = 50;
					return;
				}
				if (this.item == null) {
					DataCenter.gI().currentScreen.showMessage(Caption.fusionHint, -65536);
					return;
				}
				Vector selected = new Vector();
				// Fodder with the preview's id moves to the front: with A (id 5) then B (id 9) and
				// a preview of id 9, the list sent is B, A.
				for (int i = 0; i < this.fodder.length; i++) {
					if (this.fodder[i] == null)
						continue;
					if (this.fodder[i].id == this.item.id)
						selected.insertElementAt(this.fodder[i], 0);
					else {
						selected.add(this.fodder[i]);
					}
				}

				if (selected.size() < 2) {
					DataCenter.gI().currentScreen.showMessage(Caption.fusionHint, -65536);
					return;
				}

				// One count byte, then for each item a byte indexTemp and a short index, in the
				// order built above.
				Message message = new Message((byte)-50);
				message.writeByte(selected.size());
				for (int j = 0; j < selected.size(); j++) {
					message.writeByte(((Item)selected.get(j)).indexTemp);
					message.writeShort(((Item)selected.get(j)).index);
				}
				message.sendMessage();
			}
		} catch (Exception e) {
			Utils.printlnException(e);
		}
	}

	public final void setCraftItem(Item craftItem)
	{
		this.ingredients[0] = craftItem;
		if (this.ingredients[0] == null)
		{
			this.item = null;
			this.cost = 0;
			return;
		}
		
		// The preview is a copy of the base reset to level 0, which then gets the merged options
		// of all the fodder.
		this.item = this.ingredients[0].copy();
		this.item.level = 0;
		
		Vector mergedOptions = new Vector();
		Vector extraOptions = new Vector();
		
		long expiry = -1L;
		ItemOption[] options;
		
		for (int i = 0; i < this.fodder.length; i++) {
			if (this.fodder[i] == null)
				continue;
			
			// Expiry becomes the latest of all the fodder, starting at -1, so with no fodder it
			// stays -1.
			if (this.fodder[i].expiry > expiry) {
				expiry = this.fodder[i].expiry;
			}
			
			if ((options = this.fodder[i].getOptions()) != null) {
				// Each fodder other than the base adds one extra option, with values 0,0, from the
				// first option template whose trimmed lower-case name equals the fodder
				// template's; no match adds nothing, and fodder with null options adds neither
				// this nor its options.
				if (!this.fodder[i].equals(this.ingredients[0]))
					for (int j = 0; j < DataCenter.gI().itemOptionTemplates.length; j++)
					{
						if (!DataCenter.gI().itemOptionTemplates[j].name.trim().toLowerCase().equals(this.fodder[i].getItemTemplate().name.trim().toLowerCase())) {
							continue;
						}
						extraOptions.add(new ItemOption(DataCenter.gI().itemOptionTemplates[j].id + ",0,0"));
						break;
					}

				// Options with the same id (data[0]) are summed by value (data[1]): A with (3,10)
				// and B with (3,5),(7,2) merge to (3,15),(7,2).
				for (int k = 0; k < options.length; k++) {
					boolean found = true;
					for (int j = 0; j < mergedOptions.size(); j++) {
						if (((ItemOption)mergedOptions.get(j)).data[0] != options[k].data[0]) {
							continue;
						}
						((ItemOption)mergedOptions.get(j)).setValue(((ItemOption)mergedOptions.get(j)).data[1] + options[k].data[1]);
						found = false;
						break;
					}
					if (found) {
						mergedOptions.add(options[k]);
					}
				}
			}
		}

		// Extras go after the merged options and are not merged, so two fodder of one template add
		// two entries.
		mergedOptions.addAll(extraOptions);
		this.item.strData = Item.encodeOptions(mergedOptions);
		this.item.lock = true;
		this.item.expiry = expiry;
	}

	public final void buildGrid()
	{
		try
		{
			Vector selected = new Vector();
			for (int i = 0; i < this.fodder.length; i++)
			{
				if (this.fodder[i] == null)
					continue;
				if ((this.item != null) && (this.fodder[i].id == this.item.id))
					selected.insertElementAt(this.fodder[i], 0);
				else {
					selected.add(this.fodder[i]);
				}
			}
			// An empty grid clears the preview and cost without asking the server.
			if (selected.size() <= 0)
			{
				this.item = null;
				this.cost = 0;
				return;
			}

			Message message = Message.create((byte)-47);
			message.writeByte(selected.size());
			for (int i = 0; i < selected.size(); i++)
			{
				message.writeByte(((Item)selected.get(i)).indexTemp);
				message.writeShort(((Item)selected.get(i)).index);
			}
			message.sendMessage();
		} catch (Exception e) {
			Utils.printlnException(e);
		}
	}

	/** Fodder goes into the first free cell of the 4 by 4 grid; the server then prices the fusion (-47). */
	@Override
	public final boolean putItem(Item item)
	{
		// 4 columns by 4 rows give 16 cells, fewer than the 20 entries of fodder.
		int cells = this.slots6[2].itemCount * this.slots6[2].cellHeight;
		for (int i = 0; item != null && i < cells && i < this.fodder.length; i++)
		{
			if (this.fodder[i] == null)
			{
				hold(this.fodder, i, item);
				buildGrid();
				return true;
			}
		}
		// A full grid, or a null item, which skips the loop, gets this message and false.
		GameScreen.getInstance().showMessage(Caption.panelFullMessage, -65536);
		return false;
	}

	@Override
	public final void takeItem(Item item)
	{
		release(this.fodder, item);
		buildGrid();
	}

	@Override
	public final boolean isHeld(Item item)
	{
		return holds(this.fodder, item);
	}

	/** The fodder item at a place, or null. */
	public final Item findFodder(int indexTemp, int index)
	{
		for (int i = 0; i < this.fodder.length; i++)
			if (this.fodder[i] != null && this.fodder[i].indexTemp == indexTemp && this.fodder[i].index == index)
				return this.fodder[i];
		return null;
	}

	/** The server's price of the fusion (answer to -47): its cost and the fodder item that is the base. */
	public final void onPrice(int cost, Item ingredient)
	{
		setCraftItem(ingredient);
		// For a null base, setCraftItem has already cleared the cost; the server's cost is kept
		// only when a base came back.
		this.cost = ingredient == null ? 0 : cost;
	}

	/**
	 * The server's answer to -50 (the item lists are read): on success the fodder is used up and
	 * the fused item (at the base's place) shows in the result slot.
	 */
	public final void onResult(int status)
	{
		// On failure the grid, base and preview stay as they were.
		if (status != GoiRong_UpgradeHandler.SUCCESS)
			return;
		Item base = this.ingredients[0];
		// Fodder is dropped without being written back to the bags, so onClose has nothing to
		// return afterwards.
		for (int i = 0; i < this.fodder.length; i++)
			this.fodder[i] = null;
		this.ingredients[0] = null;
		this.item = base == null ? null : GoiRong_UpgradeHandler.findItem(base.indexTemp, base.index);
		this.cost = 0;
		this.busy = true;
		this.effect = new GoiRong_Effect(GoiRong_UpgradeHandler.RESULT_EFFECT, 0, 0);
	}
}
