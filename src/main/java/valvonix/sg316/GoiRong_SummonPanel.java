/*
 * Runs a ring-shaped summon screen: items read from the server message fill the 20 border cells of
 * a 6 by 6 grid, and one selected item is shown in the centre. Pressing the summon button either
 * starts a spin, when the player has a free slot and at least 40 of the item template at
 * selectedIndex, or sends request -35 at once. During a spin, update rotates the ring and picks a
 * random centre item every even tick until a random deadline passes, then sends -35. readResult
 * ends the spin and shows the won item or an alert.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_SummonPanel extends UIScreen {

public Item selectedItem;

/**
 * Items in ring order; entry i is drawn in cells[i], so paint needs at least as many items as the
 * 20 cells.
 */
public Item[] items;

private GoiRong_SlotGrid panel;
  private int gridOriginX;
  private int gridOriginY;
private GoiRong_Button summonButton;
private int cellSize;
/**
 * Last touch target: a ring cell index 0 to 19, -2 for any other touch including the centre, or -1
 * before any touch.
 */
private int hoveredCell;
/**
 * True from the summon tap until readResult; while set, closing and item popups are ignored and
 * the button stays disabled.
 */
private boolean summoning;
/**
 * Cleared when the deadline fires, so update sends the request only once per spin.
 */
private boolean awaitingRelease;

private long summonDeadline;
  /**
   * Item template index used for the 40-item check and the two text lines; the constructor sets it
   * to 160.
   */
  private int selectedIndex;
// Cells laid out clockwise around the border of a 6x6 grid
private GoiRong_GridCell[] cells = new GoiRong_GridCell[] { new GoiRong_GridCell(this, 0, 0), new GoiRong_GridCell(this, 1, 0), new GoiRong_GridCell(this, 2, 0), new GoiRong_GridCell(this, 3, 0), new GoiRong_GridCell(this, 4, 0), new GoiRong_GridCell(this, 5, 0), new GoiRong_GridCell(this, 5, 1), new GoiRong_GridCell(this, 5, 2), new GoiRong_GridCell(this, 5, 3), new GoiRong_GridCell(this, 5, 4), new GoiRong_GridCell(this, 5, 5), new GoiRong_GridCell(this, 4, 5), new GoiRong_GridCell(this, 3, 5), new GoiRong_GridCell(this, 2, 5), new GoiRong_GridCell(this, 1, 5), new GoiRong_GridCell(this, 0, 5), new GoiRong_GridCell(this, 0, 4), new GoiRong_GridCell(this, 0, 3), new GoiRong_GridCell(this, 0, 2), new GoiRong_GridCell(this, 0, 1) };

public GoiRong_SummonPanel(final MainScreen screen, final Message message) {
    this.cellSize = 32;
 this.hoveredCell = -1;
    this.summonDeadline = 0L;
    this.selectedIndex = 160;
    try {
        this.screen = screen;
        this.show(202, 230);
        this.hasHeader = false;
        // A short count is followed by that many items; each item records its read position in
        // index.
        this.items = new Item[message.readShort()];
        for (int i = 0; i < this.items.length; ++i) {
            final Item item = new Item();
            item.read(message);
            item.index = i;
            this.items[item.index] = item;
        }
        this.gridOriginX = 6;
        this.gridOriginY = this.getHeaderHeight() + 2;
        // The grid is 6 cells of 32 pixels each way, 192 by 192, at the same origin as the ring
        // cells.
        this.panel = new GoiRong_SlotGrid((byte)1, 6, this.getHeaderHeight() + 2, 192, 192, 32, 6, 6);
        // Places the button 87 pixels above the grid's bottom edge, inside the ring, then widens
        // it to 60.
        this.summonButton = this.createButton(this.width / 2 - 30, this.panel.posY + this.panel.height - 32 - 55, Caption.summonButtonText, this, 100, 15);
        this.summonButton.setSize(60, this.summonButton.height);
        this.removeCloseButton();
        // Replaces the default close button with one reporting id 1206, handled in handleEvent.
        this.createButton(this.width - 14, -7, "", this, 1206, 6);
    }
    catch (Exception ex) {}
}
    @Override
    public final void handleCommandFrom(final int id, final Object data, final mScreen mscreen) {
    }

    @Override
    public final void handleResult(final int id, final Object data) {
    }

    @Override
    public final void paint(final Graphics g) {
        this.paintFrame(g, this.posX, this.posY, this.width, this.height, Caption.summonTitle, (byte)2, this.hasHeader);
        this.applyOffset(g, this.posX, this.posY);
        GoiRong_GdxUtils.drawImageRect(g, 61, 0, 36, 61, 130, 130);
        for (int i = 0; i < this.cells.length; ++i) {
            final GoiRong_GridCell cell = this.cells[i];
            // For example cells[6], at column 5 and row 1, is drawn at gridOriginX + 160,
            // gridOriginY + 32.
            this.drawItemSlot(g, this.gridOriginX + cell.col * cellSize, this.gridOriginY + cell.row * cellSize, this.items[i], i == this.hoveredCell);
        }
        if (this.summoning || this.selectedItem != null) {
           // The centre slot is highlighted only when the last touch was not on a ring cell and no
           // spin runs.
           this.drawItemSlot(g, this.width / 2 - 14, this.height / 2 - 14, this.selectedItem, this.summoning ? false : (this.hoveredCell == -2));
            // Blinks an icon over the centre for four of every ten ticks, only when not spinning.
            if (DataCenter.gI().tick1 % 10 > 5 && !this.summoning) {
                g.setColor(-2560);
               ImageCenter.drawIcon(g, 40, 0, this.width / 2 - 15, this.height / 2 - 15, 0);
                g.cleanColor();
            }
        }
        mFont.drawString(mFont.textFont, g, "- " + Caption.ownedLabel + " " + Utils.formatNumber(GoiRong_Player.getInstance().getItemCount(this.selectedIndex)) + " " + DataCenter.gI().itemTemplates[this.selectedIndex].name, this.panel.posX + 35, this.panel.posY + 138, 0, -6488, -10275328);
        mFont.drawString(mFont.textFont, g, "- " + Utils.replaceAll(Caption.requirementText, DataCenter.gI().itemTemplates[this.selectedIndex].name), this.panel.posX + 35, this.panel.posY + 150, 0, -6488, -10275328);
    }
    
    @Override
    public final void update() {
        // A closing panel drops any spin and centre item and does nothing more.
        if (this.closing) {
            this.summoning = false;
            this.awaitingRelease = false;
            this.selectedItem = null;
            return;
        }
        final boolean deadlinePassed = this.awaitingRelease && Utils.currentTimeMillis() > this.summonDeadline;
        // Clearing awaitingRelease before sending makes the deadline fire only once.
        if (this.summoning && deadlinePassed) {
            this.awaitingRelease = false;
            sendSummonRequest();
        }
        if (!this.summoning && this.selectedItem == null) {
            return;
        }
        if (!this.summoning) {
            return;
        }
        // Rotate the ring by one cell and pick a random highlighted item
        if (DataCenter.gI().tick1 % 2 == 0) {
            final Vector<Item> vector = new Vector<Item>();
            for (int i = 0; i < this.items.length; ++i) {
                vector.add(this.items[i]);
            }
            // Moving the last item to the front shifts every item one cell clockwise, e.g. the
            // item in cell 19 moves to cell 0.
            final Item item = vector.lastElement();
            vector.remove(item);
            vector.insertElementAt(item, 0);
            final Item[] items = new Item[this.items.length];
            for (int j = 0; j < this.items.length; ++j) {
                items[j] = vector.get(j);
            }
            this.items = items;
            // The centre keeps changing to a random ring item until readResult replaces it.
            this.selectedItem = this.items[Utils.nextInt(this.items.length)];
        }
    }
    
    @Override
    public final void handleEvent(final GoiRong_TouchRegion hitArea, final int touchX, final int touchY) {
        super.handleEvent(hitArea, touchX, touchY);
        // Every touch first counts as a non-cell touch; a ring cell then overwrites this with its
        // index.
        this.hoveredCell = -2;
        // Types 3000 to 3999 are the ring cells built in createEvents.
        if (hitArea.type >= 3000 && hitArea.type < 4000) {
            this.hoveredCell = hitArea.type - 3000;
            if (!this.summoning && this.hoveredCell >= 0) {
                this.popupMenu = createItemPopup(hitArea, this, this.items[this.hoveredCell]);
                mSound.gI().playClip16();
            }
            return;
        }
        switch (hitArea.type) {
            case 1206: {
                if (!this.summoning) {
                    this.close();
                    break;
                }
                break;
            }
            case 100: {
                Utils.nextInt(this.items.length);
               int summons = GoiRong_Player.getInstance().getEmptySlotCount();
                // Without a free slot or 40 of the template no spin starts, and the request goes
                // out at once so readResult handles the answer.
                if (summons > 0 && GoiRong_Player.getInstance().getItemCount(this.selectedIndex) >= 40) {
                    this.summoning = true;
                    this.awaitingRelease = true;
                    // The deadline is now plus a random delay from Utils.nextInt(4000, 8000)
                    // milliseconds.
                    this.summonDeadline = Utils.currentTimeMillis() + Utils.nextInt(4000, 8000);
                    this.summonButton.setDisabled(true);
                    break;
                }
                sendSummonRequest();
                break;
            }
            case 1000: {
                if (!this.summoning && this.selectedItem != null) {
                    this.popupMenu = createItemPopup(hitArea, this, this.selectedItem);
                    mSound.gI().playClip16();
                    break;
                }
                break;
            }
        }
    }
    
    @Override
    public final Vector createEvents() {
        final Vector hitAreas = super.createEvents();
        for (int i = 0; i < this.cells.length; ++i) {
            final GoiRong_GridCell cell = this.cells[i];
            // Each area stops 3 pixels short of the cell's right and bottom edge, e.g. cell 5 at
            // column 5 spans x from 166 to 195.
            hitAreas.add(new GoiRong_TouchRegion(3000 + i, this.gridOriginX + cell.col * cellSize, this.gridOriginY + cell.row * cellSize, this.gridOriginX + cell.col * cellSize + cellSize - 3, this.gridOriginY + cell.row * cellSize + cellSize - 3, (GoiRong_ScrollView) null, this));
        }
        final int centerX = this.width / 2 - 14;
        final int centerY = this.height / 2 - 14;
        // The centre area is the 28 pixel square under the centre slot drawn in paint.
        hitAreas.add(new GoiRong_TouchRegion(1000, centerX, centerY, centerX + 28, centerY + 28, (GoiRong_ScrollView) null, this));
        return hitAreas;
    }
    
    private static void sendSummonRequest() {
        try {
            // Request -35 carries no payload; a send failure is only logged.
            Message.createMessage((byte)(-35)).sendMessage();
        }
        catch (Exception ex) {
            Utils.printlnException(ex);
        }
    }

    /**
     * The answer to -35 while the panel is open: [B status] 0 -> the item summoned (Item); 1 ->
     * [U text], the summon was refused. Either way the ring stops.
     */
    public final void readResult(final Message msg) throws java.io.IOException {
        this.summoning = false;
        this.awaitingRelease = false;
        // Re-enables the button that was disabled when the spin started.
        this.summonButton.setDisabled(false);
        if (msg.readByte() != 0) {
            this.selectedItem = null;
            this.screen.showAlert(msg.readUTF());
            return;
        }
        final Item won = new Item();
        won.read(msg);
        // A negative item id leaves the centre empty.
        this.selectedItem = won.id >= 0 ? won : null;
    }
}
