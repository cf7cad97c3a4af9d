/*
 * Adds vertical, row-snapped scrolling to the horizontal index, offset and itemSize scrolling of
 * its parent view. configure picks the active axes by orientation and calls setPaging, which turns
 * the row step (rows) and row count (cols) into the pixel range minScroll..maxScroll. onPress
 * records the starting index and row, onDrag shifts them by whole cells, and onRelease turns a
 * gesture that moved nothing into a selection. animateScroll then eases the pixel position
 * currentRow2 toward the target row.
 */
package valvonix.sg316;

public final class GoiRong_GridPanel extends GoiRong_ScrollView
{
    private int scrollDelta;
    private int scrollRemainder;
    private int offsetX2;
    private int minScroll;
    private int maxScroll;
    public int currentRow2;
    public int rows;
    public int cols;
    public int currentRow;
    public int selectedRow = -1;
    public int touchRow = -1;
    public int startRow = -1;
    
    public GoiRong_GridPanel(final byte type, final int orientation, final int panelWidth, final int panelHeight, final int direction, final int alignment, final int spacing) {
        super(type, orientation, panelWidth, panelHeight, direction, alignment, spacing);
        this.configure(0, alignment, spacing);
    }
    
    @Override
    public final void configure(final int padding, final int columnCount, final int rowCount) {
        // padding is stored in direction, which setPaging uses as extra rows of margin at both
        // ends of the range; any other orientation value changes neither axis.
        this.direction = padding;
        if (this.orientation == 1) {
            this.setLayout(0, 0);
            this.setPaging(1, rowCount);
        }
        else if (this.orientation == 0) {
            this.setLayout(1, columnCount);
            // setPaging(0, 0) makes rows 0, so the row division in animateScroll and clampIndex
            // throws and their catch skips the vertical part.
            this.setPaging(0, 0);
        }
        else if (this.orientation == 2) {
            this.setLayout(1, columnCount);
            this.setPaging(1, rowCount);
        }
    }
    
    @Override
    public final void animateScroll() {
        try {
            super.animateScroll();
            // The target row is clamped to the pixel range divided by rows, then turned back into
            // the pixel target offsetX2 and clamped again.
            if (this.currentRow < this.minScroll / this.rows) {
                this.currentRow = this.minScroll / this.rows;
            }
            if (this.currentRow > this.maxScroll / this.rows) {
                this.currentRow = this.maxScroll / this.rows;
            }
            this.offsetX2 = this.currentRow * this.rows;
            if (this.offsetX2 < this.minScroll) {
                this.offsetX2 = this.minScroll;
            }
            if (this.offsetX2 > this.maxScroll) {
                this.offsetX2 = this.maxScroll;
            }
            // Each tick moves a quarter of the remaining gap, counted in sixteenths: a gap of 40
            // gives delta 160, so currentRow2 advances 10 and the low four bits stay in
            // scrollRemainder.
            if (this.currentRow2 != this.offsetX2) {
                // eases toward the target position in 1/16 pixel steps
                this.scrollDelta = this.offsetX2 - this.currentRow2 << 2;
                this.scrollRemainder += this.scrollDelta;
                this.currentRow2 += this.scrollRemainder >> 4;
                this.scrollRemainder &= 0xF;
            }
        }
        catch (Exception ex) {}
    }
    
    @Override
    public final void onPress(final int x, final int y) {
        this.selectedRow = -1;
        this.pressedIndex = -1;
        this.clampIndex();
        this.startIndex = this.index;
        this.startRow = this.currentRow;
        // Both divisions are guarded, so an axis with zero size keeps its previous cell. Example:
        // currentRow2 40, y 25 and rows 20 give touchRow 3.
        if (this.itemSize != 0) {
            this.hoverIndex = (this.offset + x) / this.itemSize;
        }
        if (this.rows != 0) {
            this.touchRow = (this.currentRow2 + y) / this.rows;
        }
    }
    
    @Override
    public final void onDrag(final int x, final int y) {
        if (this.itemSize != 0) {
            // x and y are offsets from the press point, and Java division truncates: with rows 20,
            // a drag of y = -45 moves currentRow to startRow + 2.
            this.index = this.startIndex - x / this.itemSize;
        }
        if (this.rows != 0) {
            this.currentRow = this.startRow - y / this.rows;
        }
    }
    
    @Override
    public final void onRelease(final int x, final int y) {
        this.clampIndex();
        // Releasing outside the panel cancels everything. Inside, a gesture that moved no index or
        // row is a tap, which counts only if one axis still sees the cell it was pressed on,
        // within itemCount or cols.
        if (!Utils.inRect(0, 0, this.width, this.height, x, y)) {
            this.hoverIndex = -1;
            this.pressedIndex = -1;
            this.touchRow = -1;
            this.selectedRow = -1;
        }
        else if (this.startIndex == this.index && this.startRow == this.currentRow) {
            if ((this.itemSize != 0 && this.hoverIndex < this.itemCount && this.hoverIndex == (this.offset + x) / this.itemSize) || (this.rows != 0 && this.touchRow < this.cols && this.touchRow == (this.currentRow2 + y) / this.rows)) {
                this.pressedIndex = this.hoverIndex;
                this.selectedRow = this.touchRow;
            }
        }
        else {
            this.selectedRow = -1;
            this.pressedIndex = -1;
        }
        // The click sound needs both pressedIndex and selectedRow to be 0 or more.
        if (this.pressedIndex >= 0 && this.selectedRow >= 0) {
            mSound.gI().playClip16();
        }
    }
    
    @Override
    public final boolean commitSelection() {
        // Returns true when the gesture scrolled and false for a tap; both paths clear the
        // tracking fields for the next press.
        if (this.startIndex == this.index && this.startRow == this.currentRow) {
            this.hoverIndex = -1;
            this.startIndex = -1;
            this.touchRow = -1;
            this.startRow = -1;
            return false;
        }
        this.hoverIndex = -1;
        this.startIndex = -1;
        this.touchRow = -1;
        this.startRow = -1;
        return true;
    }
    
    @Override
    public final void clampIndex() {
        try {
            super.clampIndex();
            if (this.currentRow < 0) {
                this.currentRow = 0;
            }
            if (this.currentRow > this.maxScroll / this.rows - 1) {
                this.currentRow = this.maxScroll / this.rows - 1;
            }
        }
        catch (Exception ex) {}
    }
    
    private void setPaging(final int rows, final int cols) {
        this.rows = rows;
        this.cols = cols;
        // Content taller than the panel gets a range rounded up to whole rows, plus direction rows
        // at each end. Example: rows 20, cols 7, height 90 and direction 0 give 140 - 90 = 50,
        // rounded up to 60.
        if (this.height < cols * rows) {
            this.minScroll = -(rows * this.direction);
            this.maxScroll = cols * rows - this.height;
            if (this.maxScroll % rows != 0) {
                this.maxScroll = this.maxScroll / rows * rows + rows;
            }
            this.maxScroll += rows * this.direction;
        }
        else {
            this.minScroll = 0;
            this.maxScroll = cols * rows - this.height;
        }
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }
    
    @Override
    public final void paintClipped(final Graphics graphics, final int clipX, final int clipY, final int clipWidth, final int clipHeight) {
        super.paintClipped(graphics, clipX, clipY, clipWidth, clipHeight);
        // Only orientation 2 shifts drawing by both the item offset and the row scroll.
        if (this.orientation == 2) {
            graphics.translate(-this.offset, -this.currentRow2);
        }
    }
}
