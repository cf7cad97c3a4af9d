/*
 * Shows a server-sent list of items in a 6 by 4 grid, opens an item's popup on a press, and blinks
 * a highlight on the item chosen through setSelection. The constructor reads a short count and
 * then that many items, numbering each by its position. OK sends -85 with no data; Close clears
 * the selection and swaps which button is enabled.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_ItemListDialog extends UIScreen
{
	public Item[] items;
	private GoiRong_SlotGrid grid;
	private GoiRong_Button okButton;
	private GoiRong_Button cancelButton;
	
	/**
	 * Id and variant of the item to highlight; setSelection sets them and Close resets them.
	 */
	private int selectedId       = -1;
	private int selectedOption = 0;

	public GoiRong_ItemListDialog(MainScreen screen, Message message)
	{
		try
		{
			this.screen = screen;
			show(208, 200);
			this.hasHeader = false;
			this.okButton = addLeftButton(Caption.confirmButton, 100);
			this.cancelButton = addRightButton(Caption.closeButton, 101);
			this.cancelButton.setEnabled(true);

			this.items = new Item[message.readShort()];
			for (int i = 0; i < this.items.length; i++)
			{
				Item item = new Item();
				item.read(message);
				// Each item's index is its position in the list, so items[i].index equals i.
				item.index = i;
				this.items[item.index] = item;
			}
			// 192 by 128 with 32-pixel cells gives 6 columns and 4 rows, 24 cells; paint shows no
			// item past the 24th.
			this.grid = new GoiRong_SlotGrid((byte)1, 9, getPanelOffset() + 5, 192, 128, 32, 6, 4);

		} catch (Exception e) {
		}
	}
	
	public final void setSelection(int id, int option)
	{
		this.selectedId = id;
		this.selectedOption = option;
		// While a selection is set, OK is enabled and Close disabled; the Close handler reverses
		// both.
		this.okButton.setEnabled(true);
		this.cancelButton.setEnabled(false);
	}
	
	@Override
	public final void handleCommandFrom(int id, Object data, mScreen sourceScreen)
	{}
	
	@Override
	public final void handleResult(int id, Object data)
	{}
	
	@Override
	public final void paint(Graphics g)
	{
		paintFrame(g, this.posX, this.posY, this.width, this.height, Caption.itemListTitle, (byte)2, this.hasHeader);
		paintObject(g, this.grid);
		int i = 0;
		boolean highlighted = false;
		// i counts cells row by row, so it equals k*itemCount+m, the same index the pressed check
		// uses.
		for (int k = 0; k < this.grid.cellHeight; k++)
			for (int m = 0; m < this.grid.itemCount; m++)
			{
				if (i < this.items.length)
					paintGridCell(g, m * this.grid.itemSize, k * this.grid.itemSize, this.items[i], k * this.grid.itemCount + m == this.grid.pressedIndex, "");
				else
					paintGridCell(g, m * this.grid.itemSize, k * this.grid.itemSize, (Item)null, k * this.grid.itemCount + m == this.grid.pressedIndex, "");

				// Only the first item matching both id and variant is highlighted, and only on
				// ticks whose value mod 10 is 6 to 9.
				if (!highlighted && (i < this.items.length) && (this.items[i].id == this.selectedId) && (this.items[i].getVariant() == this.selectedOption) && (DataCenter.gI().tick1 % 10 > 5))
				{
					highlighted = true;
					g.setImage(-2560);
					g.drawImagez(m * this.grid.itemSize, k * this.grid.itemSize, 28, 28);
				}
				i++;
			}
		resetClip(g);
	}

	@Override
	public final void update()
	{}

	@Override
	public final void handleEvent(GoiRong_TouchRegion action, int x, int y)
	{
		super.handleEvent(action, x, y);
		Message message;
		switch (action.type)
		{
			case 100:
				try
				{
					message = Message.create((byte)-85);
					message.sendMessage();
				} catch (Exception e) {
				}
				break;
			case 101:
				this.selectedId = -1;
				this.selectedOption = 0;
				this.okButton.setEnabled(false);
				this.cancelButton.setEnabled(true);
				break;
			case 5001:
				GoiRong_SlotGrid ownerGrid;
				int i = action.owner.pressedIndex;
				GoiRong_ScrollView owner = action.owner;
				// Clears and then sets the pressed cell on the grid, which is the only region
				// here.
				this.grid.pressedIndex = -1;
				owner.pressedIndex = i;
				if (action.owner.pressedIndex >= 0)
				{
					Item item = action.owner.pressedIndex < this.items.length ? this.items[action.owner.pressedIndex] : null;
					GoiRong_PopupMenu popup = null;
					if ((item != null) && ((ownerGrid = (GoiRong_SlotGrid)action.owner).pressedIndex >= 0) && (ownerGrid.pressedIndex < ownerGrid.itemCount * ownerGrid.cellHeight))
					{
						ownerGrid.clampIndex();
						// The popup goes at the right edge of the pressed cell: pressedIndex 8
						// with 6 columns, scroll index 0 and orientation other than 0 gives column
						// 2 and row 1, so x is 2*32+32 plus posX and y is 32 plus posY.
						x = ownerGrid.pressedIndex % ownerGrid.itemCount;
						y = ownerGrid.pressedIndex / ownerGrid.itemCount - (ownerGrid.index >= 0 ? ownerGrid.index : 0);
						if (ownerGrid.orientation == 0)
						{
							x = ownerGrid.pressedIndex % ownerGrid.itemCount - (ownerGrid.index >= 0 ? ownerGrid.index : 0);
							y = ownerGrid.pressedIndex / ownerGrid.itemCount;
						}
						x = x * ownerGrid.itemSize + ownerGrid.itemSize + ownerGrid.posX;
						y = y * ownerGrid.itemSize + ownerGrid.posY;
						popup = createItemPopup(this, x, y, item);
					}
					// A press on a cell with no item sets popupMenu to null, closing any open
					// popup.
					this.popupMenu = popup;
				}
				break;
		}
	}

	@Override
	public final Vector createEvents()
	{
		Vector buttons = super.createEvents();
		buttons.addElement(this.grid.createRegion(5001, this));
		return buttons;
	}
}
