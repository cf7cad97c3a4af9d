/*
 * A ranking window with a tab bar over a scrolling list. Choosing a tab sends request -22 with the
 * tab index. readEntries takes the reply, replaces items and rebuilds the list, and paint draws
 * one row per entry under four column titles. Tapping a row opens the options menu for that
 * entry's name. The tab choice is kept in a static field, so a new panel reopens the last tab and
 * asks for it again.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_RankingPanel extends UIScreen {
    public GoiRong_RankEntry[] items = new GoiRong_RankEntry[0];

    private GoiRong_TabBar header;

    private GoiRong_ScrollView list;

    /**
     * Static, so it outlives the panel: each constructor passes it to selectItem, which reselects
     * that tab and sends a fresh request.
     */
    private static int selectedIndex;

    public GoiRong_RankingPanel(MainScreen mainScreen) {
        screen = mainScreen;

        show(316, 213);

        hasHeader = false;

        header = new GoiRong_TabBar(new GoiRong_MenuData(1001, Caption.rankingTabs), this);

        // Must follow the header's creation, because the list's top is the header's bottom plus
        // 28.
        refreshList();

        selectItem(selectedIndex);
    }

    public final void refreshList() {
        // The scroll view is replaced by one built for items.length rows, so it must be rebuilt
        // whenever items changes, as readEntries and command 1002 do.
        list = new GoiRong_ScrollView((byte) 1, 4, header.getBottom() + 28, width - 8, 126, 18, items.length);
    }

    private void selectItem(int index) {
        header.selectTab(index);

        sendSelection();
    }

    private void sendSelection() {
        try {
            Message message = new Message((byte) -22);

            // The payload is two bytes, the tab index then 0. The top-ranking panel sends its
            // filter index in that second place.
            message.writeByte(header.getSelectedIndex());
            message.writeByte(0);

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
        mFont.drawStringz(mFont.titleFont, g, Caption.nameColumn, 95, -15, 2, -6488, -10275328);
        mFont.drawStringz(mFont.titleFont, g, Caption.valueColumn, 170, -15, 2, -6488, -10275328);
        mFont.drawStringz(mFont.titleFont, g, Caption.detailColumn, 245, -15, 2, -6488, -10275328);

        paintObject(g, list);

        // Rows sit at 8 + i * itemSize; for example, with an itemSize of 18 the third row (i = 2)
        // is drawn at y 44. The rank shown is the row's position plus one, not a value read from
        // the entry.
        for (int i = 0, j = list.itemCount; i < j; i++) {
            if (list.isIndexVisible(i)) {
                if (i == list.pressedIndex) {
                    g.setImage(13136426);
                    g.drawImage(0, i * list.itemSize, list.width, list.itemSize);
                }

                // Indexes items directly, which relies on list.itemCount matching items.length as
                // set up in refreshList.
                GoiRong_RankEntry item = items[i];

                mFont.drawStringz(mFont.textFont, g, "" + (i + 1), 20, 8 + i * list.itemSize, 2, -3604601, -16777216);
                mFont.drawStringz(mFont.textFont, g, item.name, 95, 8 + i * list.itemSize, 2, -3604601, -16777216);
                mFont.drawStringz(mFont.textFont, g, Utils.formatNumber(item.value), 170, 8 + i * list.itemSize, 2, -3604601, -16777216);
                mFont.drawStringz(mFont.textFont, g, item.detail, 245, 8 + i * list.itemSize, 2, -3604601, -16777216);
            }
        }

        endClip(g);
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion event, int x, int y) {
        super.handleEvent(event, x, y);

        switch (event.type) {
        // 1001 is the id given to the tab bar's menu data, and 1003 is the id the list region gets
        // in createEvents; a negative pressedIndex is ignored in both cases.
        case 1001:
            if (event.owner.pressedIndex >= 0) {
                selectedIndex = event.owner.pressedIndex;

                selectItem(event.owner.pressedIndex);
            }
            break;
        case 1003:
            if (event.owner.pressedIndex >= 0) {
                showOptions(items[event.owner.pressedIndex].name, event.owner.pressedIndex, x, y);
            }
            break;
        }
    }

    /** The answer to -22: the rows of the selected tab ([B n] n rows). */
    public final void readEntries(Message msg) throws java.io.IOException {
        // Rebuilding right after the read makes the list's row count match the new array.
        items = GoiRong_RankEntry.readList(msg);
        refreshList();
    }
}
