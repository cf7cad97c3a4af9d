/*
 * Side tab list for a menu. It builds a scroll view and a header sized to the menu's lines, keeps
 * one widget vector per line, and splits each line's label into display lines. addItem and
 * addItems fill the per-line groups without touching the screen. selectRow removes every group's
 * widgets from the screen, adds back only the chosen group and records its index in data.style.
 * clearItems removes all groups from the screen.
 */
package valvonix.sg316;

import java.util.Vector;

public final class GoiRong_SideTabList extends ImageManager {

    public mScreen2 screen;

    public GoiRong_MenuData data;

    private int originX;

    public GoiRong_ScrollView grid;
    public GoiRong_TabHeader header;
    private Vector[] rows;
    public boolean active;
    public boolean[] expanded;
    public boolean[] selected;
    public String[][] wrappedLines;

    public GoiRong_SideTabList(GoiRong_MenuData dData, int originXArg, int row, int y, int word, int panelHeight, int listHeight, mScreen2 scr) {
        super();
        boolean isActive = true;
        setPosition(1, y);

        setSize(87, panelHeight);

        originX = originXArg;
        screen = scr;
        data = dData;

        // Only as many 31-pixel rows as fit in panelHeight - 20 are shown. For example,
        // panelHeight 200 gives 180/31 = 5 rows, so 155 pixels, while a menu of 3 lines gets 93.
        if (dData.lines.length * 31 > panelHeight - 20) {
            listHeight = (panelHeight - 20) / 31 * 31;
        } else {
            listHeight = dData.lines.length * 31;
        }

        grid = new GoiRong_ScrollView((byte) 1, scr.width - 4, 10, 87 - 40, listHeight, 31, dData.lines.length);
        grid.pressedIndex = -1;

        header = new GoiRong_TabHeader(0, 0, 0, 16, (byte) 0, dData.lines.length);

        rows = new Vector[dData.lines.length];
        wrappedLines = new String[dData.lines.length][];
        expanded = new boolean[dData.lines.length];
        selected = new boolean[dData.lines.length];

        for (row = 0; row < rows.length; row++) {
            rows[row] = new Vector();

            String[] words = dData.lines[row].trim().split(" ");

            // Labels with fewer than three words, or containing a newline, are wrapped by the font
            // to 77 pixels. Words come from splitting on single spaces, so consecutive spaces
            // produce empty words that count toward this threshold.
            if (words.length < 3 || dData.lines[row].contains("\n")) {
                wrappedLines[row] = mFont.splitToArray(mFont.defaultFont, dData.lines[row], 87 - 10);
                continue;
            }
            wrappedLines[row] = new String[2];

            // Labels of four or more words put the first two words on the first line: "Buy big red
            // hat" becomes "Buy big" and "red hat". A three-word label keeps only one word on the
            // first line: "Buy red hat" becomes "Buy" and "red hat".
            if (words.length >= 4) {
                wrappedLines[row][0] = words[0] + " " + words[1];
                wrappedLines[row][1] = "";

                for (word = 2; word < words.length; ++word) {
                    wrappedLines[row][1] = wrappedLines[row][1] + words[word] + " ";
                }

                wrappedLines[row][1] = wrappedLines[row][1].trim();
                continue;
            }
            wrappedLines[row][0] = words[0];
            wrappedLines[row][1] = "";

            for (word = 1; word < words.length; ++word) {
                wrappedLines[row][1] = wrappedLines[row][1] + words[word] + " ";
            }

            wrappedLines[row][1] = wrappedLines[row][1].trim();
        }
    }

    public final void refresh() {
        grid.animateScroll();
        header.animate();
    }

    public final void selectRow(int rowIndex) {
        // Does nothing when the row is already marked selected.
        if (!selected[rowIndex]) {
            data.style = rowIndex;

            for (rowIndex = 0; rowIndex < rows.length; rowIndex++) {
                for (int childIndex = 0; childIndex < rows[rowIndex].size(); childIndex++) {
                    screen.widgets.removeElement(rows[rowIndex].elementAt(childIndex));
                }
            }

            for (rowIndex = 0; rowIndex < rows[data.style].size(); rowIndex++) {
                screen.widgets.addElement(rows[data.style].elementAt(rowIndex));
            }

            // Only the first popup menu found on the screen is removed, and the method returns
            // straight after.
            for (rowIndex = 0; rowIndex < screen.widgets.size(); rowIndex++) {
                if (screen.widgets.get(rowIndex) instanceof GoiRong_PopupMenu) {
                    screen.widgets.remove(rowIndex);
                    return;
                }
            }

        }
    }

    /**
     * The widget only joins the row's group. It reaches the screen when selectRow picks that row.
     */
    public final void addItem(GoiRong_Widget widget, int rowIndex) {
        rows[rowIndex].addElement(widget);
    }

    public final void addItems(Vector widgetList, int rowIndex) {
        for (int widgetIndex = 0; widgetIndex < widgetList.size(); widgetIndex++) {
            rows[rowIndex].addElement((GoiRong_Widget) widgetList.elementAt(widgetIndex));
        }

    }

    /**
     * The widgets are taken off the screen but stay in their groups, so a later selectRow can add
     * them back.
     */
    public final void clearItems() {
        for (int rowIndex = 0; rowIndex < rows.length; rowIndex++) {
            for (int colIndex = 0; colIndex < rows[rowIndex].size(); colIndex++) {
                screen.widgets.removeElement(rows[rowIndex].elementAt(colIndex));
            }
        }

    }
}
