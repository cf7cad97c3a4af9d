/*
 * Holds one ring cell's grid column and row, which the wheel multiplies by cellSize for drawing
 * and touch.
 */
package valvonix.sg316;

final class GoiRong_WheelCell {
    public int column;
    public int row;
    final GoiRong_LuckyWheel owner;

    public GoiRong_WheelCell(GoiRong_LuckyWheel owner, int column, int row) {
        this.owner = owner;
        this.column = column;
        this.row = row;
    }

}
