/*
 * Tab list panel built from menu data. It creates a scroll view and a header sized to the number
 * of lines, an empty widget vector for each line, and display lines for each label. Rows are 33
 * pixels tall, and the scroll view sits 10 pixels from the left.
 */
package valvonix.sg316;

import java.util.Vector;

public final class GoiRong_TabList extends ImageManager {

    private short initialWidth = 307;
    public mScreen2 screen;

    public GoiRong_MenuData data;

    private int originX;

    public GoiRong_ScrollView grid;
    public GoiRong_TabHeader header;
    public Vector[] rows;
    public boolean[] expanded;
    public boolean[] selected;
    public String[][] wrappedLines;

    public GoiRong_TabList(GoiRong_MenuData tabData, int originXArg, int row, int y, int word, int panelHeight, int listHeight, mScreen2 scrArg) {
        super();
        setPosition(1, y);

        setSize(87, panelHeight);

        originX = originXArg;
        screen = scrArg;
        data = tabData;

        // Only as many 33-pixel rows as fit in panelHeight - 20 are shown. For example,
        // panelHeight 200 gives 180/33 = 5 rows, so 165 pixels, while a menu of 2 lines gets 66.
        if (tabData.lines.length * 33 > panelHeight - 20) {
            listHeight = ((panelHeight - 20) / 33 * 33);
        } else {
            listHeight = tabData.lines.length * 33;
        }

        grid = new GoiRong_ScrollView((byte) 1, 10, 10, 87 - 18, listHeight, 33, tabData.lines.length);
        grid.pressedIndex = -1;

        header = new GoiRong_TabHeader(0, 0, 0, 16, (byte) 0, tabData.lines.length);

        rows = new Vector[tabData.lines.length];
        wrappedLines = new String[tabData.lines.length][];
        expanded = new boolean[tabData.lines.length];
        selected = new boolean[tabData.lines.length];

        for (row = 0; row < rows.length; row++) {
            rows[row] = new Vector();

            String[] words = tabData.lines[row].trim().split(" ");

            // A label of three or more words with no newline becomes exactly two lines. With four
            // or more words, the first two words go on the first line, for example "Open the main
            // menu" becomes "Open the" and "main menu". With three words only the first word goes
            // there. Any other label is wrapped by the font to 77 pixels.
            if (words.length >= 3 && !tabData.lines[row].contains("\n")) {
                wrappedLines[row] = new String[2];

                if (words.length >= 4) {
                    wrappedLines[row][0] = words[0] + " " + words[1];
                    wrappedLines[row][1] = "";

                    for (word = 2; word < words.length; ++word) {
                        wrappedLines[row][1] = wrappedLines[row][1] + words[word] + " ";
                    }

                    wrappedLines[row][1] = wrappedLines[row][1].trim();
                } else {
                    wrappedLines[row][0] = words[0];
                    wrappedLines[row][1] = "";

                    for (word = 1; word < words.length; ++word) {
                        wrappedLines[row][1] = wrappedLines[row][1] + words[word] + " ";
                    }

                    wrappedLines[row][1] = wrappedLines[row][1].trim();
                }
            } else {
                wrappedLines[row] = mFont.splitToArray(mFont.defaultFont, tabData.lines[row], 87 - 10);
            }
        }
    }
}
