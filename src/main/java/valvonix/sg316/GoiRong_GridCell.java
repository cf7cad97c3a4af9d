/*
 * Stores one column and row position of a summon panel grid, together with the panel that created
 * it.
 */
package valvonix.sg316;

final class GoiRong_GridCell {
   public int col;
   public int row;
   final GoiRong_SummonPanel owner;
   public GoiRong_GridCell(GoiRong_SummonPanel owner, int col, int row) {
      this.owner = owner;
      this.col = col;
      this.row = row;
   }

}
