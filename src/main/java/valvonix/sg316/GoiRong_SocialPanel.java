/*
 * Shows a windowed panel with three tabs of people (friends, enemies, and the local player plus
 * the characters on the current map) and turns touches on them into server requests. The
 * constructor builds the tab bar, the buttons and two filter check boxes, whose state is stored
 * per player id through Binary. applySelection and saveSlotStates then copy GameScreen's friend
 * and enemy lists into filtered, sorted vectors, each with its own scroll view and per-row check
 * boxes. syncCurrentList points currentList at the selected tab's vector, and paint, createEvents,
 * handleEvent and getNameAt all read the tab index together with currentList, so the two must stay
 * in step. Row menus send command ids back to handleCommandFrom, which sends Message packets or
 * calls GameScreen.sendAddFriend.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Collections;
import java.util.Vector;

/**
 * The inner tab index used throughout is 0 for friends, 1 for enemies and 2 for the party; it
 * indexes lists, and for the first two tabs it also indexes rowButtons and listItemHits.
 */
public final class GoiRong_SocialPanel extends GoiRong_ChatPanel {
    private String[] tabTitles;

    private GoiRong_TabBar tabBar;

    /**
     * One scroll view per inner tab. The friend and enemy views are rebuilt whenever their vectors
     * are refilled, so their itemCount matches the filtered size at build time.
     */
    private GoiRong_ScrollView[] lists;

    /**
     * One LinkedPanel per row for tabs 0 and 1. createEvents moves each one onto its row's check
     * box before turning it into a touch region.
     */
    private GoiRong_ScrollView[][] listItemHits;

    /**
     * Holds the same vector object as friends, enemies or party, never a copy. Rows are read by
     * index from it, so it must match the selected tab.
     */
    private Vector currentList;

    private boolean useDefaultBackground;

    public Vector friends;

    public Vector enemies;

    public Vector party;

    private GoiRong_CheckBox friendFilter;

    private GoiRong_CheckBox enemyFilter;

    /**
     * Static, so the last inner tab chosen is kept across panel instances; onTabChanged restores
     * it.
     */
    private static int selectedTab;

    /**
     * Per-row check boxes for tabs 0 and 1. They are sized to GameScreen's full list, not the
     * filtered one, so every filtered index has a box.
     */
    private GoiRong_CheckBox[][] rowButtons;

    private int rowHeight;

    public GoiRong_SocialPanel(MainScreen mainScreen, int mode) {
        super(mainScreen, 4, new String[]{Caption.socialTitle});
        this.tabTitles = Caption.socialTabTitles;
        this.useDefaultBackground = true;
        this.friends = new Vector<>();
        this.enemies = new Vector<>();
        this.party = new Vector<>();
        screen = mainScreen;
        hasHeader = false;
        // Sets the panel size; width is read by every layout call after this, so it must come
        // first.
        show(300, 220);
        // The tab bar is inset by 20 pixels in total from the panel width. Its content height
        // leaves 12 pixels for the footer row.
        this.tabBar = new GoiRong_TabBar(new GoiRong_MenuData(1001, tabTitles), 10, getContentTop() + 6, width - 8 - 12, 23, 33, this);
        this.tabBar.contentHeight = getContentHeight() - 12;
        this.friendFilter = createCheckBox(34, getContentTop() + getContentHeight() - 20, Caption.filterLabel, 100);
        GoiRong_Button button;
        (button = createButton(width - 68, getContentTop() + getContentHeight() - 23, Caption.selectedActionLabel, this, 1004, 7)).setSize(60, 20);
        this.tabBar.addControl(button, 0);
        this.tabBar.addControl(button, 1);
        (button = createButton(width - 132, getContentTop() + getContentHeight() - 23, Caption.allActionLabel, this, 1005, 7)).setSize(60, 20);
        this.tabBar.addControl(button, 0);
        GoiRong_CheckBox filter = this.friendFilter;
        // The saved filter state is read before applySelection runs, so the first build already
        // honours it.
        boolean checked = Binary.readBoolean("friend" + GoiRong_Player.getInstance().idEntity);
        filter.checked = checked;
        this.tabBar.addControl(this.friendFilter, 0);
        this.enemyFilter = createCheckBox(9, getContentTop() + getContentHeight() - 20, Caption.filterLabel, 100);
        filter = this.enemyFilter;
        checked = Binary.readBoolean("enermy" + GoiRong_Player.getInstance().idEntity);
        filter.checked = checked;
        this.tabBar.addControl(this.enemyFilter, 1);
        // Button 1002 has an empty label; handleEvent returns at once for its id.
        this.tabBar.addControl(createButton(9, getContentTop() + getContentHeight() - 22, "", this, 1002, 65), 0);
        this.rowButtons = new GoiRong_CheckBox[2][];
        this.listItemHits = new GoiRong_ScrollView[2][];
        this.lists = new GoiRong_ScrollView[3];
        // Must run after both filters and the rowButtons, listItemHits and lists arrays exist,
        // since both builders read and fill them.
        applySelection();
        saveSlotStates();
        this.party.clear();
        // The local player always comes first in the party list. Touching that row is skipped when
        // building the option menu.
        this.party.add(GoiRong_Player.getInstance());
        this.party.addAll(GameScreen.getInstance().vCharInMap);
        // Party rows are 42 pixels tall in a 126-pixel view, so three rows show at a time.
        this.lists[2] = new GoiRong_ScrollView((byte) 1, 8, getContentTop() + 30, width - 8 - 8, 126, 42, this.party.size());
        checked = false;
        this.tabBar.attach(0);
        // Restores the inner tab from selectedTab and sets currentList; without this call, paint
        // would read a null currentList.
        onTabChanged(0);
    }

    /**
     * Refills friends in place (the vector object is kept), stores the filter state, sorts by
     * GoiRong_MenuItem.ORDER and rebuilds the friend scroll view and row controls.
     */
    private void applySelection() {
        this.friends.clear();
        // With the filter on, only entries whose enabled flag is set are kept; otherwise every
        // entry is copied.
        if (this.friendFilter.checked) {
            for (int i = 0; i < GameScreen.getInstance().friendList.size(); i++) {
                GoiRong_MenuItem friend;
                if ((friend = (GoiRong_MenuItem) GameScreen.getInstance().friendList.elementAt(i)).enabled) {
                    this.friends.add(friend);
                }
            }
        } else {
            this.friends.addAll(GameScreen.getInstance().friendList);
        }
        Binary.writeBoolean("friend" + GoiRong_Player.getInstance().idEntity, this.friendFilter.checked);
        Collections.sort(this.friends, GoiRong_MenuItem.ORDER);
        this.rowHeight = 21;
        // Six rows of 21 pixels give a 126-pixel view, the same height as the party view.
        this.lists[0] = new GoiRong_ScrollView((byte) 1, 8, getContentTop() + 30, width - 8 - 8, this.rowHeight * 6, this.rowHeight, this.friends.size());
        this.rowButtons[0] = new GoiRong_CheckBox[GameScreen.getInstance().friendList.size()];
        this.listItemHits[0] = new GoiRong_ScrollView[GameScreen.getInstance().friendList.size()];
        for (int i = 0; i < GameScreen.getInstance().friendList.size(); i++) {
            // Check boxes sit 2 pixels in, stacked by the row size: row 3 gets y = 2 + 3 * 21 =
            // 65, relative to the list.
            this.rowButtons[0][i] = new GoiRong_CheckBox(2, 2 + i * this.lists[0].itemSize, "", this, 0);
            // Each hit panel takes its check box's size; its position is left at 0,0 until
            // createEvents computes it.
            this.listItemHits[0][i] = new GoiRong_LinkedPanel((byte) 1, 0, 0, this.rowButtons[0][i].width, this.rowButtons[0][i].height, this.rowButtons[0][i].height, 1, this.lists[0]);
        }
    }

    /**
     * Same steps as applySelection for the enemy tab: the filter keeps only entries with selected
     * set, and sorting uses GoiRong_NameEntry.ORDER.
     */
    private void saveSlotStates() {
        this.enemies.clear();
        if (this.enemyFilter.checked) {
            for (int i = 0; i < GameScreen.getInstance().enemies.size(); i++) {
                GoiRong_NameEntry enemy;
                if ((enemy = (GoiRong_NameEntry) GameScreen.getInstance().enemies.elementAt(i)).selected) {
                    this.enemies.add(enemy);
                }
            }
        } else {
            this.enemies.addAll(GameScreen.getInstance().enemies);
        }
        Binary.writeBoolean("enermy" + GoiRong_Player.getInstance().idEntity, this.enemyFilter.checked);
        Collections.sort(this.enemies, GoiRong_NameEntry.ORDER);
        this.rowHeight = 21;
        this.lists[1] = new GoiRong_ScrollView((byte) 1, 8, getContentTop() + 30, width - 8 - 8, this.rowHeight * 6, this.rowHeight, this.enemies.size());
        this.rowButtons[1] = new GoiRong_CheckBox[GameScreen.getInstance().enemies.size()];
        this.listItemHits[1] = new GoiRong_ScrollView[GameScreen.getInstance().enemies.size()];
        for (int i = 0; i < GameScreen.getInstance().enemies.size(); i++) {
            this.rowButtons[1][i] = new GoiRong_CheckBox(2, 2 + i * this.lists[1].itemSize, "", this, 0);
            this.listItemHits[1][i] = new GoiRong_LinkedPanel((byte) 1, 0, 0, this.rowButtons[1][i].width, this.rowButtons[1][i].height, this.rowButtons[1][i].height, 1, this.lists[1]);
        }
    }

    @Override
    public final void onEnter() {
        super.onEnter();
    }

    @Override
    public final void handleCommandFrom(int commandId, Object data, mScreen source) {
        super.handleCommandFrom(commandId, data, source);
        GoiRong_MenuData command;
        // The outer tab index from the inherited tabs must be 0 before anything in the social view
        // reacts. paint, update, createEvents and handleEvent use the same gate.
        if (tabs.index == 0) {
            // Every command is first passed to handleCommand, and only then to the cases below.
            handleCommand(commandId, data);
            switch (commandId) {
                // Command 100 rebuilds both filtered lists from GameScreen.
                case 100:
                    applySelection();
                    saveSlotStates();
                    return;
                case 2001:
                    command = (GoiRong_MenuData) data;

                    try {
                        // Command 2001 comes from the decline, remove-friend and remove-enemy
                        // options. The data's type field is used as the row index, and the packet
                        // type follows the inner tab: 76 on tab 0, -18 on tab 1, nothing on tab 2.
                        if (this.tabBar.getSelectedIndex() != 0) {
                            if (this.tabBar.getSelectedIndex() == 1) {
                                Message msg;
                                (msg = new Message((byte) -18)).writeUTF(this.getNameAt(command.type));
                                msg.sendMessage();
                            }
                        } else {
                            Message msg;
                            (msg = new Message((byte) 76)).writeUTF(this.getNameAt(command.type));
                            msg.sendMessage();
                        }
                    } catch (Exception e) {
			Utils.printlnException(e);
                    }

                    return;
                // Accepts a friend request: the same request as the party panel's 2000.
                case 2000:
                    GameScreen.sendAddFriend(((GoiRong_MenuData) data).title);
                    return;
                // 2005 is the party entry offered on all three tabs. Here it resolves the row name
                // through getNameAt, which returns an empty string on a bad index.
                case 2005:
                    command = (GoiRong_MenuData) data;

                    try {
                        GameScreen.getInstance();
                        GameScreen.sendAddFriend(this.getNameAt(command.type));
                    } catch (Exception e) {
			Utils.printlnException(e);
                    }
                    return;
		case 2007:
		    return;
                case 2008:
                    command = (GoiRong_MenuData) data;
                    GameScreen.getInstance();
                    this.getNameAt(command.type);
            }

        }
    }

    /**
     * Sends one request per checked row of the current tab, through selectRankForSlot. If no box
     * is checked, a message is shown instead.
     */
    private void requestSelected() {
        int count = 0;
        for (int i = 0; i < this.rowButtons[this.tabBar.getSelectedIndex()].length; i++) {
            if (this.rowButtons[this.tabBar.getSelectedIndex()][i].checked) {
                selectRankForSlot(i);
                ++count;
            }
        }
        if (count == 0) {
            DataCenter.gI().currentScreen.showMessage(Caption.noSelectionMessage, -65536);
        }
    }

    @Override
    public final void handleResult(int eventId, Object data) {

    }

    @Override
    public final void paint(Graphics g) {
        // useDefaultBackground decides whether the inherited frame paints or a titled frame is
        // drawn here.
        if (useDefaultBackground) {
            super.paint(g);
        } else {
            paintFrame(g, posX, this.posY, width, height, Caption.socialTitle, (byte) 2, hasHeader);
        }
        if (tabs.index == 0) {
            try {
                // The tab bar is painted at its own offset first; the list area then starts 22
                // pixels below the content top.
                this.applyOffset(g, this.posX + this.tabBar.posX, this.posY + this.tabBar.posY);
                this.tabBar.paint(g);
                applyOffset(g, posX + 4, this.posY + getContentTop() + 22);
                paintObject(g, this.lists[this.tabBar.getSelectedIndex()]);
                // Only rows the scroll view reports as visible are drawn. Each row's y is its
                // index times itemSize, for example row 2 of the friend tab at 42.
                for (int i = 0; i < this.lists[this.tabBar.getSelectedIndex()].itemCount; i++) {
                    if (this.lists[this.tabBar.getSelectedIndex()].isIndexVisible(i)) {
                        // The party tab is left out here because its case draws a frame over the
                        // row and then fills the selection itself.
                        if (i == this.lists[this.tabBar.getSelectedIndex()].pressedIndex && this.tabBar.getSelectedIndex() != 2) {
                            ImageCenter.fillSelection(g, 0, i * this.lists[this.tabBar.getSelectedIndex()].itemSize, this.lists[this.tabBar.getSelectedIndex()].width, this.lists[this.tabBar.getSelectedIndex()].itemSize - 1);
                        }
                        switch (this.tabBar.getSelectedIndex()) {
                            case 0: {
                                GoiRong_MenuItem friend = (GoiRong_MenuItem) this.currentList.elementAt(i);
                                int index = i;
                                Graphics g2 = g;
                                try {
                                    // Icon 302 is used when enabled is set, 304 for priority 1,
                                    // and 303 otherwise. A priority-2 entry also gets the caption
                                    // suffix after its name.
                                    if (friend.enabled) {
                                        ImageCenter.drawImage(g2, 302, 0, 22, 6 + index * this.lists[this.tabBar.getSelectedIndex()].itemSize, 20);
                                    } else if (friend.priority == 1) {
                                        ImageCenter.drawImage(g2, 304, 0, 22, 6 + index * this.lists[this.tabBar.getSelectedIndex()].itemSize, 20);
                                    } else {
                                        ImageCenter.drawImage(g2, 303, 0, 22, 6 + index * this.lists[this.tabBar.getSelectedIndex()].itemSize, 20);
                                    }
                                    // The hovered row's text moves one pixel right and one up,
                                    // from (34, 11) to (35, 10).
                                    if (index == this.lists[this.tabBar.getSelectedIndex()].hoverIndex) {
                                        mFont.drawStringz(mFont.defaultFont, g2, friend.name + (friend.priority == 2 ? Caption.prioritySuffix : ""), 35, 10 + index * this.lists[this.tabBar.getSelectedIndex()].itemSize, 0, -3089954, -16777216);
                                    } else {
                                        mFont.drawStringz(mFont.defaultFont, g2, friend.name + (friend.priority == 2 ? Caption.prioritySuffix : ""), 34, 11 + index * this.lists[this.tabBar.getSelectedIndex()].itemSize, 0, -3089954, -16777216);
                                    }
                                    // The two values read here are handed back to applyOffset
                                    // after the check box paints, so the following rows draw at
                                    // the list offset again.
                                    int originX = g2.d;
                                    int originY = g2.e;
                                    this.applyOffset(g2, originX + this.rowButtons[this.tabBar.getSelectedIndex()][index].posX, originY + this.rowButtons[this.tabBar.getSelectedIndex()][index].posY);
                                    this.rowButtons[this.tabBar.getSelectedIndex()][index].paint(g2);
                                    this.applyOffset(g2, originX, originY);
                                } catch (Exception e) {
									Utils.printlnException(e);
                                }
                                break;

                            }
                            case 1: {
                                GoiRong_NameEntry enemy = (GoiRong_NameEntry) this.currentList.elementAt(i);
                                // Enemy rows use icon 302 when selected is set and 304 otherwise,
                                // with white text.
                                if (enemy.selected) {
                                    ImageCenter.drawImage(g, 302, 0, 22, 6 + i * this.lists[this.tabBar.getSelectedIndex()].itemSize, 20);
                                } else {
                                    ImageCenter.drawImage(g, 304, 0, 22, 6 + i * this.lists[this.tabBar.getSelectedIndex()].itemSize, 20);
                                }
                                if (i == this.lists[this.tabBar.getSelectedIndex()].hoverIndex) {
                                    mFont.drawStringz(mFont.defaultFont, g, enemy.name, 35, 10 + i * this.lists[this.tabBar.getSelectedIndex()].itemSize, 0, -1, -16777216);
                                } else {
                                    mFont.drawStringz(mFont.defaultFont, g, enemy.name, 34, 11 + i * this.lists[this.tabBar.getSelectedIndex()].itemSize, 0, -1, -16777216);
                                }
                                int originX = g.d;
                                int originY = g.e;
                                applyOffset(g, originX + rowButtons[tabBar.getSelectedIndex()][i].posX, originY + rowButtons[tabBar.getSelectedIndex()][i].posY);
                                rowButtons[tabBar.getSelectedIndex()][i].paint(g);
                                applyOffset(g, originX, originY);
                                break;
                            }
                            case 2: {
                                GoiRong_Player character = (GoiRong_Player) this.currentList.elementAt(i);
                                boolean selected = i == this.lists[this.tabBar.getSelectedIndex()].pressedIndex;
                                GoiRong_Player member = character;
                                drawFrame(g, 0, i * this.lists[this.tabBar.getSelectedIndex()].itemSize, this.lists[this.tabBar.getSelectedIndex()].width, 40, 46, 22, 23, 1, 1);
                                if (selected) {
                                    ImageCenter.fillSelection(g, 1, i * this.lists[this.tabBar.getSelectedIndex()].itemSize + 1, this.lists[this.tabBar.getSelectedIndex()].width - 2, 38);
                                }
                                GoiRong_Icon.draw(g, member.getAvatar(), 0, 10, i * this.lists[this.tabBar.getSelectedIndex()].itemSize + 5, 83);
                                // The pressed party row is drawn in a different text colour; the
                                // hover nudge of one pixel right and down is skipped for the local
                                // player's own row.
                                int color = i == this.lists[this.tabBar.getSelectedIndex()].pressedIndex ? -2560 : -1;
                                int textX = 46;
                                int textY = i * this.lists[this.tabBar.getSelectedIndex()].itemSize + 10;
                                if (i == this.lists[this.tabBar.getSelectedIndex()].hoverIndex && !member.name.equals(GoiRong_Player.getInstance().name)) {
                                    ++textX;
                                    ++textY;
                                }
                                // Three lines, 10 pixels apart, show name, level and class name.
                                // The class name is looked up by charClass in DataCenter's classes
                                // array.
                                mFont.drawString(mFont.defaultFont, g, Caption.characterInfoLabels[3] + " " + member.name, textX, textY, 0, color);
                                mFont.drawString(mFont.defaultFont, g, Caption.characterInfoLabels[5] + " " + member.getLevel(), textX, textY + 10, 0, color);
                                mFont.drawString(mFont.defaultFont, g, Caption.characterInfoLabels[4] + " " + DataCenter.gI().classes[member.charClass].name, textX, textY + 20, 0, color);
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }

            // The clip is cleared so the footer below the list can draw outside the scroll area.
            resetClip(g);
            applyOffset(g, posX + 4, this.posY + getContentTop());

            switch (this.tabBar.getSelectedIndex()) {
                case 0:
                    // The footer count uses the filtered vector's size, so it drops when a filter
                    // is on. The scroll bar is painted only for the friend and enemy tabs.
                    mFont.drawString(mFont.defaultFont, g, Caption.countLabel + this.currentList.size(), 112, getContentHeight() - 13, 0, -1);
                    this.lists[this.tabBar.getSelectedIndex()].paintScrollBar(g, this);
                    break;
                case 1:
                    mFont.drawString(mFont.defaultFont, g, Caption.countLabel + this.currentList.size(), 97, getContentHeight() - 13, 0, -1);
                    this.lists[this.tabBar.getSelectedIndex()].paintScrollBar(g, this);
                    break;
                case 2:
                    mFont.drawString(mFont.defaultFont, g, Caption.playerCountLabel + this.party.size(), 10, getContentHeight() - 10, 0, -1);
                    break;
            }
        }
    }

    @Override
    public final void update() {
        super.update();
        if (tabs.index == 0) {
            this.tabBar.update();
            this.tabBar.updateTabs();
            // All three scroll views animate every frame, including those of hidden tabs, so
            // switching tabs shows each list at its settled offset.
            for (int i = 0; i < this.lists.length; i++) {
                this.lists[i].animateScroll();
            }
        }

    }

    @Override
    public final Vector createEvents() {
        Vector actions = super.createEvents();
        if (!this.useDefaultBackground) {
            // When the inherited frame is not used, the first inherited event is dropped.
            actions.removeElementAt(0);
        }
        if (tabs.index == 0) {
            if (this.tabBar.getSelectedIndex() < 2) {
                for (int i = 0; i < this.lists[this.tabBar.getSelectedIndex()].itemCount; i++) {
                    // Converts a row's check box into panel coordinates by subtracting the scroll
                    // offset. Example: row 3 at y 65 in a list at contentTop + 30, scrolled by 40,
                    // gives contentTop + 55.
                    int hitX = this.lists[this.tabBar.getSelectedIndex()].posX + rowButtons[tabBar.getSelectedIndex()][i].posX;
                    int hitY = this.lists[this.tabBar.getSelectedIndex()].posY + rowButtons[tabBar.getSelectedIndex()][i].posY - this.lists[this.tabBar.getSelectedIndex()].offset;
                    // A region is added only when both the top-left and bottom-right corners of
                    // the box lie inside the list rectangle, so boxes partly scrolled out get no
                    // region.
                    if (Utils.inRect(this.lists[this.tabBar.getSelectedIndex()].posX, this.lists[this.tabBar.getSelectedIndex()].posY, this.lists[this.tabBar.getSelectedIndex()].posX + this.lists[this.tabBar.getSelectedIndex()].width, this.lists[this.tabBar.getSelectedIndex()].posY + this.lists[this.tabBar.getSelectedIndex()].height, hitX, hitY) && Utils.inRect(this.lists[this.tabBar.getSelectedIndex()].posX, this.lists[this.tabBar.getSelectedIndex()].posY, this.lists[this.tabBar.getSelectedIndex()].posX + this.lists[this.tabBar.getSelectedIndex()].width, this.lists[this.tabBar.getSelectedIndex()].posY + this.lists[this.tabBar.getSelectedIndex()].height, hitX + rowButtons[tabBar.getSelectedIndex()][i].width, hitY + rowButtons[tabBar.getSelectedIndex()][i].height)) {
                        this.listItemHits[this.tabBar.getSelectedIndex()][i].posX = (short) hitX;
                        this.listItemHits[this.tabBar.getSelectedIndex()][i].posY = (short) hitY;
                        // Row i gets id 8000 + i, which handleEvent maps back to the same index.
                        actions.addElement(this.listItemHits[this.tabBar.getSelectedIndex()][i].createRegion(8000 + i, this));
                    }
                }
            }
            actions.addElement(this.tabBar.createRegion());
            // The whole list becomes region 1003, whose pressedIndex picks the row for the option
            // menu.
            actions.addElement(this.lists[this.tabBar.getSelectedIndex()].createRegion(1003, this));
        }
        return actions;
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion hit, int touchX, int touchY) {
        super.handleEvent(hit, touchX, touchY);
        GoiRong_CheckBox button;
        boolean toggled;
        // ids 8000..8999 are the check boxes of the visible rows
        if (hit.type >= 8000 && hit.type < 9000) {
            // The index addresses rowButtons of the tab shown when the regions were built, so it
            // relies on the tab not changing in between.
            int index = hit.type - 8000;
            button = this.rowButtons[this.tabBar.getSelectedIndex()][index];
            toggled = !this.rowButtons[this.tabBar.getSelectedIndex()][index].checked;
            button.checked = toggled;
        } else {
            if (tabs.index == 0) {
                switch (hit.type) {
                    case 1001:
                        if (hit.owner.pressedIndex >= 0) {
                            // The choice is stored in the static field before the tab bar changes,
                            // so a new panel reopens on the same tab.
                            selectedTab = hit.owner.pressedIndex;
                            this.tabBar.setSelectedIndex(hit.owner.pressedIndex);
                            this.syncCurrentList();
                            return;
                        }
                        break;
                    case 1002:
                        return;
                    case 1003:
                        if (hit.owner.pressedIndex >= 0) {
                            // The parameters are reused from here on: touchX now holds the row
                            // index and touchY the original x. showOptionMenu receives index, x
                            // and y in that order.
                            int savedY = touchY;
                            touchY = touchX;
                            touchX = hit.owner.pressedIndex;
                            Vector options = new Vector<>();
                            String label = "";
                            GoiRong_MenuItem friend;
                            GoiRong_NameEntry enemy;
                            GoiRong_Player character;
                            if (this.tabBar.getSelectedIndex() == 0) {
                                // On tab 0, currentList is the same vector as friends, so indexing
                                // friends here matches the row that was touched.
                                if (((GoiRong_MenuItem) this.friends.elementAt(touchX)).priority == 2) {
                                    options.addElement(new GoiRong_MenuOption(2000, Caption.acceptRequestLabel));
                                    options.addElement(new GoiRong_MenuOption(2001, Caption.declineRequestLabel));
                                }

                                friend = (GoiRong_MenuItem) this.friends.elementAt(touchX);
                                if (friend.priority < 2) {
                                    options.addElement(new GoiRong_MenuOption(2001, Caption.removeFriendLabel));
                                }

                                // Inside a party, the 2005 option appears only for the leader and
                                // only for names not already in it; with no party, a different
                                // 2005 label is offered.
                                if (GameScreen.getInstance().party != null && !GameScreen.getInstance().party.isEmpty()) {
                                    if (GameScreen.getInstance().party.isLeader()) {
                                        if (!GameScreen.getInstance().party.hasMember(friend.name)) {
                                            options.addElement(new GoiRong_MenuOption(2005, Caption.partyMemberOption));
                                        }
                                    }
                                } else {
                                    options.addElement(new GoiRong_MenuOption(2005, Caption.friendPartyOption));
                                }
                                label = addCommonOptions(options, friend.name);
                            } else if (this.tabBar.getSelectedIndex() == 1) {
                                enemy = (GoiRong_NameEntry) this.currentList.elementAt(touchX);
                                options.addElement(new GoiRong_MenuOption(2001, Caption.removeEnemyLabel));
                                if (GameScreen.getInstance().party != null && !GameScreen.getInstance().party.isEmpty()) {
                                    if (GameScreen.getInstance().party.isLeader()) {
                                        if (!GameScreen.getInstance().party.hasMember(enemy.name)) {
                                            options.addElement(new GoiRong_MenuOption(2005, Caption.partyMemberOption));
                                        }
                                    }
                                } else {
                                    options.addElement(new GoiRong_MenuOption(2005, Caption.partyOption));
                                }
                                label = addCommonOptions(options, enemy.name);
                            } else if (this.tabBar.getSelectedIndex() == 2 && !(character = (GoiRong_Player) this.currentList.elementAt(touchX)).equals(GoiRong_Player.getInstance())) {
                                if (GameScreen.getInstance().party != null && !GameScreen.getInstance().party.isEmpty()) {
                                    if (GameScreen.getInstance().party.isLeader() && !GameScreen.getInstance().party.hasMember(character.name)) {
                                        options.addElement(new GoiRong_MenuOption(2005, Caption.partyMemberOption));
                                    }
                                } else {
                                    options.addElement(new GoiRong_MenuOption(2005, Caption.partyOption));
                                }
                                label = addCommonOptions(options, character.name);
                            }

                            showOptionMenu(options, label, touchX, touchY, savedY);
                        }

                        return;
                    case 1004:
                        this.requestSelected();
                        return;
                    case 1005:
                        this.requestAllOfKind();
                }

            }
        }
    }

    /**
     * Counts and requests every friend with priority 2, the entries that get accept and decline
     * options. It then shows the count in the result message: three such friends give "3".
     */
    private void requestAllOfKind() {
        int count = 0;

        for (int i = 0; i < this.friends.size(); i++) {
            if (((GoiRong_MenuItem) this.friends.get(i)).priority == 2) {
                // i indexes friends, while selectRankForSlot resolves the name through
                // currentList. The two agree because button 1005 exists only on tab 0.
                this.selectRankForSlot(i);
                ++count;
            }
        }

        DataCenter.gI().currentScreen.showMessage(Utils.replaceAll(Caption.countResultMessage, String.valueOf(count)), -1);
    }

    @Override
    public final void onTabChanged(int tab) {
        super.onTabChanged(tab);
        // tabBar is null until the constructor has built it, so earlier calls only run the
        // inherited handler.
        if (this.tabBar != null) {
            if (tabs.index == 0) {
                this.tabBar.setSelectedIndex(selectedTab);
                this.syncCurrentList();
            }

        }
    }

    /**
     * Any inner tab other than 0 to 2 leaves currentList unchanged.
     */
    private void syncCurrentList() {
        if (this.tabBar != null) {
            switch (this.tabBar.getSelectedIndex()) {
                case 0:
                    this.currentList = this.friends;
                    break;
                case 1:
                    this.currentList = this.enemies;
                    break;
                case 2:
                    this.currentList = this.party;
            }

        }
    }

    /**
     * Sends a packet carrying the row's name: type 76 on tab 0 and -18 on tab 1. Tab 2 sends
     * nothing, and send failures are only logged.
     */
    private void selectRankForSlot(int index) {
        try {
            if (this.tabBar.getSelectedIndex() != 0) {
                if (this.tabBar.getSelectedIndex() == 1) {
                    Message msg;
                    (msg = new Message((byte) -18)).writeUTF(this.getNameAt(index));
                    msg.sendMessage();
                }
            } else {
                Message msg;
                (msg = new Message((byte) 76)).writeUTF(this.getNameAt(index));
                msg.sendMessage();
            }
        } catch (Exception e) {
	    Utils.printlnException(e);
        }
    }

    /**
     * Tabs 0 and 1 read from currentList, while the party tab reads party directly. Any exception,
     * such as an index past the end, is logged and gives an empty string.
     */
    private String getNameAt(int index) {
        try {
            if (this.tabBar.getSelectedIndex() == 0) {
                return ((GoiRong_MenuItem) this.currentList.elementAt(index)).name;
            } else if (this.tabBar.getSelectedIndex() == 1) {
                return ((GoiRong_NameEntry) this.currentList.elementAt(index)).name;
            } else if (this.tabBar.getSelectedIndex() != 2) {
                return "";
            } else {
                return ((GoiRong_Player) this.party.elementAt(index)).name;
            }
        } catch (Exception e) {
	    Utils.printlnException(e);
            return "";
        }
    }

    /** The friend and enemy lists of GameScreen changed (the server sent them): both lists again. */
    public final void refreshLists() {
        // friends and enemies are refilled in place, so currentList keeps its vector; the party
        // list and its view are not rebuilt here.
        applySelection();
        saveSlotStates();
        syncCurrentList();
    }
}
