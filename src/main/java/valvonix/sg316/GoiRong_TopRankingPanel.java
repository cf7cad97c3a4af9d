/*
 * A ranking window with a tab bar, a filter combo and a scrolling list. Choosing a tab sends
 * request -53 with the tab index and the filter index. readEntries stores the reply in items, and
 * refreshList copies into filteredItems either all of them or only one kind. Painting and row taps
 * use filteredItems only. The filter is visible only on tab 0, and changing it refilters the rows
 * already held without sending anything. As in the plain ranking panel, a static field reopens the
 * last chosen tab.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_TopRankingPanel extends UIScreen {
    public GoiRong_RankEntry[] items = new GoiRong_RankEntry[0];
    /**
     * With filter 0 this is the same array object as items, not a copy.
     */
    public GoiRong_RankEntry[] filteredItems = new GoiRong_RankEntry[0];

    private GoiRong_TabBar header;

    private GoiRong_ScrollView list;

    private GoiRong_ComboBox filter;

    private static int selectedIndex;

    public GoiRong_TopRankingPanel(MainScreen mainScreen) {
        screen = mainScreen;

        show(316, 213);

        hasHeader = false;

        header = new GoiRong_TabBar(new GoiRong_MenuData(1001, Caption.rankingTabs), 4, getContentTop(), width - 8, 23, 76, this);

        filter = addSpriteWidget(225, header.getBottom() + 4, 80, 3, new GoiRong_MenuData(1002, Caption.rankingFilters), this, 1002);

        // The filter combo has to exist before this call, because refreshList reads its selected
        // index.
        refreshList();

        selectItem(selectedIndex);
    }

    public final void refreshList() {
        // Example: with kinds [6, 7, 6], filter 0 shows all three, filter 1 keeps the first and
        // third, and filter 2 keeps only the second. Server order is kept in each case.
        if (filter.getSelectedIndex() == 0) {
            filteredItems = items;
        } else if (filter.getSelectedIndex() == 1) {
            Vector tmp = new Vector();
            GoiRong_RankEntry item;
            int i;

            for (i = 0; i < items.length; i++) {
                item = items[i];

                if (item.kind == 6) {
                    tmp.add(item);
                }
            }

            // The Vector is copied into an array sized to the matches, so filteredItems.length
            // equals the number of kept entries and can be 0.
            filteredItems = new GoiRong_RankEntry[tmp.size()];
            for (i = 0; i < filteredItems.length; i++) {
                filteredItems[i] = (GoiRong_RankEntry)tmp.get(i);
            }
        } else if (filter.getSelectedIndex() == 2) {
            Vector tmp = new Vector();
            GoiRong_RankEntry item;
            int i;

            for (i = 0; i < items.length; i++) {
                item = items[i];

                if (item.kind == 7) {
                    tmp.add(item);
                }
            }

            filteredItems = new GoiRong_RankEntry[tmp.size()];
            for (i = 0; i < filteredItems.length; i++) {
                filteredItems[i] = (GoiRong_RankEntry)tmp.get(i);
            }
        }

        // The list is sized from filteredItems rather than items, because paint and row taps index
        // filteredItems.
        list = new GoiRong_ScrollView((byte) 1, 4, header.getBottom() + 28, width - 8, 126, 18, filteredItems.length);
    }

    private void selectItem(int index) {
        header.selectTab(index);

        // Hiding the combo on other tabs does not reset it, so sendSelection still sends whatever
        // filter index it last had.
        switch (index) {
        case 0:
            filter.hidden = false;
            break;
        default:
            filter.hidden = true;
            break;
        }

        sendSelection();
    }

    private void sendSelection() {
        try {
            Message message = new Message((byte) -53);

            // Two bytes: the tab index, then the filter index.
            message.writeByte(header.getSelectedIndex());
            message.writeByte(filter.getSelectedIndex());

            message.sendMessage();
        } catch (Exception e) {
            Utils.printlnException(e);
        }
    }

    @Override
    public final void update() {
        header.update();
        list.animateScroll();
    }

    @Override
    public final void handleCommandFrom(int id, Object data, mScreen from) {
        handleCommand2(id, data);

        switch (id) {
        // 1002 is the id given to the filter combo, so a filter change only refilters items
        // locally; no new request goes out.
        case 1002:
            refreshList();
            break;
        }
    }

    @Override
    public final void handleResult(int id, Object data) {
    }

    @Override
    public final Vector createEvents() {
        Vector components = super.createEvents();

        components.addElement(header.createRegion());
        components.addElement(list.createRegion(1003, this));

        return components;
    }

    @Override
    public final void paint(Graphics g) {
        paintFrame(g, posX, posY, width, height, Caption.rankingTitle, (byte) 2, hasHeader);
        applyOffset(g, posX, posY);

        header.paintWithOffset(g);

        paintListBackground(g, list);

        mFont.drawStringz(mFont.titleFont, g, Caption.rankColumn, 20, -15, 2, -6488, -10275328);
        mFont.drawStringz(mFont.titleFont, g, Caption.playerColumn, 70, -15, 2, -6488, -10275328);
        // The score column title, like the score value in each row, is drawn only on tab 0.
        if (header.getSelectedIndex() == 0) {
            mFont.drawStringz(mFont.titleFont, g, Caption.scoreColumn, 130, -15, 2, -6488, -10275328);
        }
        mFont.drawStringz(mFont.titleFont, g, Caption.detailColumn, 190, -15, 2, -6488, -10275328);

        paintObject(g, list);

        // The rank shown is i + 1 within the filtered list. Under a filter, the numbers count only
        // the kept rows.
        for (int i = 0, j = list.itemCount; i < j; i++) {
            if (list.isIndexVisible(i)) {
                if (i == list.pressedIndex) {
                    g.setImage(13136426);
                    g.drawImage(0, i * list.itemSize, list.width, list.itemSize);
                }

                GoiRong_RankEntry item = filteredItems[i];

                mFont.drawStringz(mFont.textFont, g, "" + (i + 1), 20, 8 + i * list.itemSize, 2, -3604601, -16777216);
                mFont.drawStringz(mFont.textFont, g, item.name, 70, 8 + i * list.itemSize, 2, -3604601, -16777216);
                if (header.getSelectedIndex() == 0) {
                    mFont.drawStringz(mFont.textFont, g, Utils.formatNumber(item.value), 130, 8 + i * list.itemSize, 2, -3604601, -16777216);
                }
                mFont.drawStringz(mFont.textFont, g, item.detail, 190, 8 + i * list.itemSize, 2, -3604601, -16777216);
                // A kind label is drawn at x 255 only for kinds 6 and 7, the same two kinds the
                // filter can select.
                if (item.kind == 6) {
                    mFont.drawStringz(mFont.textFont, g, Caption.firstKindLabel, 255, 8 + i * list.itemSize, 2, -3604601, -16777216);
                } else if (item.kind == 7) {
                    mFont.drawStringz(mFont.textFont, g, Caption.secondKindLabel, 255, 8 + i * list.itemSize, 2, -3604601, -16777216);
                }
            }
        }

        endClip(g);
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion event, int x, int y) {
        super.handleEvent(event, x, y);

        switch (event.type) {
        case 1001:
            if (event.owner.pressedIndex >= 0) {
                selectedIndex = event.owner.pressedIndex;

                selectItem(event.owner.pressedIndex);
            }
            break;
        case 1003:
            if (event.owner.pressedIndex >= 0) {
                // The index refers to filteredItems, because the list was built from that array.
                showOptions(filteredItems[event.owner.pressedIndex].name, event.owner.pressedIndex, x, y);
            }
            break;
        }
    }

    /** The answer to -53: the rows of the selected tab ([B n] n rows), shown through the filter. */
    public final void readEntries(Message msg) throws java.io.IOException {
        // refreshList runs again at once, so the current filter is applied to the new rows.
        items = GoiRong_RankEntry.readList(msg);
        refreshList();
    }
}
