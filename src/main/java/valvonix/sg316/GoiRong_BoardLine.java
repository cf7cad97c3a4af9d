/*
 * Holds one line of text for its owning board, with the font, the pixel width and a sort position.
 */
package valvonix.sg316;

final class GoiRong_BoardLine {

    public mFont font;
    public String text;
    public int lineWidth;
    public int sortOrder;
    final GoiRong_TextBoard owner;

    public GoiRong_BoardLine(GoiRong_TextBoard parent, String textArg, mFont fontArg, int widthArg) {
        owner = parent;
        font = fontArg;
        text = textArg;
        lineWidth = widthArg;
        // The sort position starts at Integer.MAX_VALUE, the largest int, until something assigns
        // one.
        sortOrder = Integer.MAX_VALUE;
    }
}
