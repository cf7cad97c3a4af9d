/*
 * Hit-tests touches on a grid of square cells, each itemSize pixels wide, inside a scroll view.
 * onPress works out the cell under the touch from the point and the scroll offset. onRelease keeps
 * that cell as pressedIndex only if the release lands on the same cell. clampIndex keeps index
 * inside the scrolled range and runs first in both touch handlers.
 */
package valvonix.sg316;

public final class GoiRong_SlotGrid extends GoiRong_ScrollView {
    public int cellWidth;
    public int cellHeight;
    public int hoverCell = -1;

    public GoiRong_SlotGrid(byte orientation, int x, int y, int width, int height, int itemSize, int itemCount, int cellHeight) {
        super(orientation, x, y, width, height, itemSize, itemCount);
        this.cellWidth = itemSize;
        this.cellHeight = cellHeight;
    }

    /**
     * Always builds a vertical view (orientation 1) holding one item, whatever orientation and
     * itemCount are passed; cellWidth is stored apart from itemSize.
     */
    public GoiRong_SlotGrid(byte orientation, int x, int y, int width, int height, int itemSize, int cellWidth, int itemCount, int cellHeight) {
        super((byte)1, x, y, width, height, itemSize, 1);
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    @Override
    public final void onPress(int x, int y) {
        this.pressedIndex = -1;
        this.clampIndex();
        this.startIndex = this.index;
        if (this.orientation == 1 && this.itemSize != 0) {
            this.hoverIndex = (this.offset + y) / this.itemSize;
            // Row-major over width / itemSize columns: with itemSize 40, width 200, offset 60, x
            // 90 and y 30, the cell is 2 + (90 / 40) * 5 = 12.
            this.hoverCell = x / this.itemSize + (y + this.offset) / this.itemSize
                * (this.width / this.itemSize);
        } else if (this.orientation == 0 && this.itemSize != 0) {
            this.hoverIndex = (this.offset + x) / this.itemSize;
            // Rows are y / itemSize and columns come from the scrolled x; with itemSize 40,
            // itemCount 10, y 50 and hoverIndex 2, the cell is 1 * 10 + 2 = 12.
            this.hoverCell = y / this.itemSize * this.itemCount + this.hoverIndex;
        }

    }

    @Override
    public final void onRelease(int x, int y) {
        this.clampIndex();
        if (!Utils.inRect(0, 0, this.width, this.height, x, y)) {
            this.pressedIndex = -1;
            this.hoverIndex = -1;
        } else if (this.startIndex != this.index) {
            this.pressedIndex = -1;
        } else if ((this.orientation != 1 || this.itemSize == 0 || this.hoverIndex >= this.itemCount
            || this.hoverIndex != (this.offset + y) / this.itemSize)
            && (this.orientation != 0 || this.itemSize == 0 || this.hoverIndex >= this.itemCount
            || this.hoverIndex != (this.offset + x) / this.itemSize)) {
            ;
        } else {
            this.pressedIndex = this.hoverIndex;
        }

        // The pressed cell becomes the result here, whatever the branches above decided.
        this.pressedIndex = this.hoverCell;
        int releasedCell = -1;
        if (this.orientation == 1 && this.itemSize != 0) {
            releasedCell = x / this.itemSize + (y + this.offset) / this.itemSize
                * (this.width / this.itemSize);
        } else if (this.orientation == 0 && this.itemSize != 0) {
            // The column comes from the press, so only the release row is compared.
            releasedCell = y / this.itemSize * this.itemCount + this.hoverIndex;
        }

        if (this.hoverCell != releasedCell) {
            this.hoverCell = this.pressedIndex = -1;
        }

        this.playSelectSound();
    }

    @Override
    public final void clampIndex() {
        // If itemSize is 0, the division below throws ArithmeticException, which is logged here
        // and leaves index unchanged from that point.
        try {
            if (this.index < 0) {
                this.index = 0;
            }

            // The last index is maxOffset / itemSize - 1; for example, maxOffset 400 and itemSize
            // 40 allow at most 9.
            if (this.index > this.maxOffset / this.itemSize - 1) {
                this.index = this.maxOffset / this.itemSize - 1;
            }

            if (this.orientation == 1 && this.itemSize != 0 && this.cellHeight <= 0) {
                this.index = 0;
            }
        } catch (Exception ex) {
            Utils.printlnException(ex);
        }

    }
}
