/*
 * Shows a social panel whose page 0 holds party members, open groups and nearby players under a
 * sub-tab bar, while pages 1 and 2 list friends and enemies with a tick box on each row. The
 * constructor builds every widget and list, and then reopens the page and sub-tab that were last
 * in use, which are kept in static fields. Each frame, update() enables buttons from the party
 * state, createEvents() turns visible rows into touch regions, and paint() draws the active page.
 * Touches reach handleEvent, which sends requests directly or opens an option menu. The command
 * the user then picks comes back through handleCommandFrom, which uses command.type as the row
 * index into the list that was showing.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Collections;
import java.util.Vector;

public final class GoiRong_PartyPanel extends GoiRong_ChatPanel {

    /**
     * Sits 57 pixels left of battleButton on sub-tab 0. update() hides it while the player is in a
     * non-empty party and shows it otherwise.
     */
    public GoiRong_Button challengeButton;
    /**
     * Bottom-right button of sub-tab 0 (region 101). update() switches its text between the
     * in-party and no-party captions each frame.
     */
    public GoiRong_Button battleButton;
    /**
     * Checkbox on sub-tab 0 that sends message 42 when toggled (command 104). buildMemberList
     * syncs its tick to party.isBound. update() disables it unless a party exists and
     * isAwaitingTarget() is true.
     */
    public GoiRong_CheckBox refreshButton;
    /**
     * Mirrors GameScreen.flagC in both directions: command 105 copies the tick into flagC, and
     * update() copies flagC back every frame.
     */
    public GoiRong_CheckBox autoFightToggle;
    /**
     * Groups shown on sub-tab 1 of page 0, each a GoiRong_PartyGroup whose first item is drawn as
     * its leader. This class only reads and sizes from it.
     */
    public Vector groupList = new Vector();
    /**
     * Rebuilt by buildNearbyList with the local player always at index 0, followed by every
     * character in GameScreen.vCharInMap.
     */
    public Vector nearbyPlayers = new Vector();
    /**
     * Filtered and sorted copy of GameScreen.friendList, rebuilt by applySelection. Row indices on
     * page 1 refer to this order, not to the source list.
     */
    public Vector friendList = new Vector();
    /**
     * Filtered and sorted copy of GameScreen.enemies, rebuilt by saveSlotStates. It backs page 2
     * through currentList.
     */
    public Vector enemyList = new Vector();
    /**
     * Shown on page 1 at 114 pixels left of battleButton. Region 1002 opens GoiRong_InviteScreen
     * with this panel as its owner.
     */
    public GoiRong_Button inviteButton;
    /**
     * Shared by pages 1 and 2; on either page it runs sendSelectedActions over the ticked rows.
     * update() disables it while no row on the current page is ticked.
     */
    private final GoiRong_Button applyButton;
    /**
     * Page 1 button for region 1005. update() enables it only while some friend has priority 2.
     */
    private final GoiRong_Button removeButton;
    /**
     * Indexed [page][sub-list]. Row 0 holds three views chosen by tabBar.getSelectedTab():
     * members, groups, nearby players. Rows 1 and 2 hold one view each for friends and enemies.
     * Every view is replaced whenever its list is rebuilt.
     */
    private GoiRong_ScrollView[][] tabLists;
    private GoiRong_TabBar tabBar;
    /**
     * Labels of the three sub-tabs of page 0. Their order fixes the sub-tab indices 0, 1 and 2
     * used across the class.
     */
    private String[] tabTitles = Caption.partyTabs;
    /**
     * While false, paint draws a plain frame instead of the parent's, and createEvents drops the
     * first region from the parent. update() sets it back to true whenever a party exists.
     */
    private boolean mainView = true;
    /**
     * Set when the player asks for groups (region 103). refreshLists clears it, after showing the
     * no-groups message once, if the group list is still empty.
     */
    private boolean waitingForGroups;
    /**
     * When ticked, page 1 lists only friends whose enabled flag is set. Its state is stored per
     * player under the key "friend" followed by the player's idEntity.
     */
    private GoiRong_CheckBox friendOnlyBox;
    /**
     * When ticked, page 2 lists only enemies whose selected flag is set. Its state is stored per
     * player under the key "enermy" followed by the player's idEntity.
     */
    private GoiRong_CheckBox enemyOnlyBox;
    /**
     * Row tick boxes: [0] for friends and [1] for enemies. Each array is sized to the unfiltered
     * source list in GameScreen, not to the filtered list.
     */
    private GoiRong_CheckBox[][] rowItems;
    /**
     * One panel per row tick box, used only as its touch target. createEvents moves each one to
     * the box's on-screen position before asking it for a region.
     */
    private GoiRong_ScrollView[][] rowCursors;

    /**
     * Row pitch used for the friend and enemy lists; both builders set it to 21 before sizing an
     * eight-row view, which is 168 pixels tall.
     */
    private int rowHeight;
    /**
     * Points to friendList on page 1 and to enemyList on page 2, as set by onTabChanged.
     * getEntryName and paint read row entries through it.
     */
    private Vector currentList;
    /**
     * Row pitch of the page 0 lists, which show five rows at a time: 5 × 28 = 140 pixels.
     */
    private int itemHeight = 28;
    /**
     * Static, so a newly built panel reopens on the page it was last closed on. onTabChanged
     * writes it on every switch.
     */
    public static int savedTab;
    /**
     * Last sub-tab chosen on page 0, kept across instances so the tab bar reopens on it.
     */
    private static int selectedIndex;

    /**
     * The order of steps matters. tabLists[0] is allocated before refreshLists fills it. Rows 1
     * and 2, rowItems and rowCursors exist before applySelection and saveSlotStates fill them.
     * Both filter boxes are created before those methods read their ticks.
     */
    public GoiRong_PartyPanel(MainScreen mainScreen) {
        super(mainScreen, 4, Caption.socialTabs);
        this.screen = mainScreen;
        this.hasHeader = false;
        this.setSize(300, 220);

        this.tabBar = new GoiRong_TabBar(new GoiRong_MenuData(1001, this.tabTitles), this);
        this.tabBar.setPosition(4, this.getTitleHeight());
        this.tabBar.contentHeight = this.getHeight() - 12;
        // With the width of 300 set above, this places the button's left edge at 300 − 8 − 57 =
        // 235, leaving an 8-pixel margin for a 57-pixel slot.
        int btnX = this.width - 8 - 57;
        // Keeps the buttons near the bottom edge: 25 pixels above the combined title and body
        // height.
        int btnY = this.getTitleHeight() + this.getHeight() - 25;

        // The trailing 101 and 15 are passed unchanged to addLabelWidget. 101 is also the region
        // id that handleEvent matches for this button.
        this.battleButton = this.addLabelWidget(btnX, btnY, Caption.partyLabels[2], this, 101, 15);
        this.battleButton.setSize(54, 20);

        // Shares battleButton's row, one 57-pixel slot further left, and copies its size so the
        // two line up.
        this.challengeButton = this.addLabelWidget(this.battleButton.posX - 57, this.battleButton.posY, Caption.partyButtonText, this, 102, 15);
        this.challengeButton.setSize(this.battleButton.width, this.battleButton.height);

        this.refreshButton = addButton(10, this.getTitleHeight() + this.getHeight() - 21, Caption.refreshLabel, this, 104);
        this.autoFightToggle = addButton(80, getTitleHeight() + getHeight() - 21, Caption.autoFightLabel, this, 105);
        this.autoFightToggle.checked = GameScreen.getInstance().flagC;
        GoiRong_Button extraButton;
        // Takes the same spot as battleButton, but it is attached to sub-tab 1 while battleButton
        // is on sub-tab 0, so only one of them shows at a time.
        extraButton = this.addLabelWidget(this.battleButton.posX, this.battleButton.posY, Caption.findGroupText, this, 103, 15);
        extraButton.setSize(this.battleButton.width, this.battleButton.height);

        // Tab bar slot 0 receives four widgets, so they show only on the members sub-tab.
        this.tabBar.addTab(this.battleButton, 0);
        this.tabBar.addTab(this.challengeButton, 0);
        this.tabBar.addTab(this.refreshButton, 0);
        this.tabBar.addTab(this.autoFightToggle, 0);

        this.tabBar.addTab(extraButton, 1);
        // Tab 0 of the bar is attached before the saved sub-tab index is restored below.
        this.tabBar.attach(0);

        this.tabLists = new GoiRong_ScrollView[3][];
        this.tabLists[0] = new GoiRong_ScrollView[3];
        // Restores the sub-tab from the last panel before the lists are built, so the first frame
        // shows the saved choice.
        this.tabBar.setSelectedIndex(selectedIndex);
        this.refreshLists();
        this.inviteButton = this.addLabelWidget(this.battleButton.posX - 114, this.battleButton.posY, Caption.inviteText, this, 1002, 7);
        this.inviteButton.setSize(this.battleButton.width, this.battleButton.height);
        // addWidgetAt(widget, page) ties a widget to one page. The invite button therefore appears
        // only on the friends page.
        this.addWidgetAt(this.inviteButton, 1);
        this.applyButton = this.addLabelWidget(this.battleButton.posX, this.battleButton.posY, Caption.applyText, this, 1004, 7);
        this.applyButton.setSize(this.battleButton.width, this.battleButton.height);
        this.addWidgetAt(this.applyButton, 1);

        // The same applyButton object is registered for page 2 after page 1. onTabChanged also
        // re-adds it whenever page 1 or 2 opens.
        this.addWidgetAt(this.applyButton, 2);
        this.removeButton = this.addLabelWidget(this.battleButton.posX - 57, this.battleButton.posY, Caption.removeText, this, 1005, 7);
        this.removeButton.setSize(this.battleButton.width, this.battleButton.height);
        this.addWidgetAt(this.removeButton, 1);
        // Both filter boxes take refreshButton's coordinates. They live on pages 1 and 2, so they
        // never show together with refreshButton on page 0.
        this.friendOnlyBox = createCheckBox(this.refreshButton.posX, this.refreshButton.posY, Caption.filterLabel, 100);
        // The tick is loaded before applySelection runs below, so the first friend list already
        // respects the stored filter.
        this.friendOnlyBox.checked = Binary.readBoolean("friend" + GoiRong_Player.getInstance().idEntity);
        this.addWidgetAt(this.friendOnlyBox, 1);
        this.enemyOnlyBox = this.createCheckBox(this.refreshButton.posX, this.refreshButton.posY, Caption.filterLabel, 101);
        this.enemyOnlyBox.checked = Binary.readBoolean("enermy" + GoiRong_Player.getInstance().idEntity);
        this.addWidgetAt(this.enemyOnlyBox, 2);

        this.rowItems = new GoiRong_CheckBox[2][];

        this.rowCursors = new GoiRong_ScrollView[2][];


        this.tabLists[1] = new GoiRong_ScrollView[1];
        this.tabLists[2] = new GoiRong_ScrollView[1];
        // Builds the friend and enemy lists with their tick boxes now that the filter boxes and
        // the array slots exist.
        this.applySelection();
        this.saveSlotStates();
        // Selects the saved page last, because onTabChanged reads tabBar, currentList's sources
        // and the sub-tab index set above.
        this.onTabChanged(savedTab);
        // Sends message 43 with no payload each time a panel is built.
        new Message((byte) 43).sendMessage();
    }

    /**
     * Rebuilds the friend list. It copies from GameScreen.friendList, keeping only enabled entries
     * when friendOnlyBox is ticked, and sorts by GoiRong_MenuItem.ORDER. It then replaces the
     * scroll view and creates fresh tick boxes, so any ticks from before are dropped.
     */
    public final void applySelection() {
        this.friendList.clear();
        int row;
        GoiRong_MenuItem friend;
        if (this.friendOnlyBox.checked) {
            for (row = 0; row < GameScreen.getInstance().friendList.size(); ++row) {
                if ((friend = (GoiRong_MenuItem) GameScreen.getInstance().friendList.elementAt(row)).enabled) {
                    this.friendList.add(friend);
                }
            }
        } else {
            this.friendList.addAll(GameScreen.getInstance().friendList);
        }

        // The sort fixes the row order that paint, the option menu and the tick box rows all
        // share.
        Collections.sort(this.friendList, GoiRong_MenuItem.ORDER);
        this.rowHeight = 21;
        // The view counts only filtered rows: with 30 friends of which 12 are enabled and the
        // filter on, it has 12 items and shows 8 at a time.
        this.tabLists[1][0] = new GoiRong_ScrollView((byte) 1, 7, this.getTitleHeight() + 5, this.width - 8 - 6, this.rowHeight * 8, this.rowHeight, this.friendList.size());
        // Sized from the unfiltered source. In the example above this makes 30 tick boxes for 12
        // drawn rows.
        this.rowItems[0] = new GoiRong_CheckBox[GameScreen.getInstance().friendList.size()];
        this.rowCursors[0] = new GoiRong_ScrollView[GameScreen.getInstance().friendList.size()];

        for (row = 0; row < GameScreen.getInstance().friendList.size(); ++row) {
            // Each box sits 3 pixels from the left and 2 pixels below the top of its row. Row 4
            // lands at y = 2 + 4 × itemSize in list coordinates, before scrolling.
            this.rowItems[0][row] = new GoiRong_CheckBox(3, 2 + row * this.tabLists[1][0].itemSize, "", this, 0);
            // Its last argument links the hit panel to the friends scroll view.
            this.rowCursors[0][row] = new GoiRong_LinkedPanel((byte) 1, 0, 0, this.rowItems[0][row].width, this.rowItems[0][row].height, this.rowItems[0][row].height, 1, this.tabLists[1][0]);
        }

    }

    /**
     * Does the same for enemies as applySelection does for friends. The filter keeps only entries
     * whose selected flag is set, the list is sorted by GoiRong_NameEntry.ORDER, and new tick
     * boxes under rowItems[1] replace the old ones.
     */
    public final void saveSlotStates() {
        this.enemyList.clear();
        int row;
        GoiRong_NameEntry enemy;
        if (this.enemyOnlyBox.checked) {
            for (row = 0; row < GameScreen.getInstance().enemies.size(); ++row) {
                if ((enemy = (GoiRong_NameEntry) GameScreen.getInstance().enemies.elementAt(row)).selected) {
                    this.enemyList.add(enemy);
                }
            }
        } else {
            this.enemyList.addAll(GameScreen.getInstance().enemies);
        }

        Collections.sort(this.enemyList, GoiRong_NameEntry.ORDER);
        this.rowHeight = 21;
        // Same geometry as the friends view: eight 21-pixel rows, 7 pixels in from the left and 5
        // below the title.
        this.tabLists[2][0] = new GoiRong_ScrollView((byte) 1, 7, this.getTitleHeight() + 5, this.width - 8 - 6, this.rowHeight * 8, this.rowHeight, this.enemyList.size());
        this.rowItems[1] = new GoiRong_CheckBox[GameScreen.getInstance().enemies.size()];
        this.rowCursors[1] = new GoiRong_ScrollView[GameScreen.getInstance().enemies.size()];

        for (row = 0; row < GameScreen.getInstance().enemies.size(); ++row) {
            this.rowItems[1][row] = new GoiRong_CheckBox(3, 2 + row * this.tabLists[2][0].itemSize, "", this, 0);
            this.rowCursors[1][row] = new GoiRong_LinkedPanel((byte) 1, 0, 0, this.rowItems[1][row].width, this.rowItems[1][row].height, this.rowItems[1][row].height, 1, this.tabLists[2][0]);
        }

    }

    /**
     * Sizes the members view from GameScreen.party.items and mirrors the party's bound flag onto
     * refreshButton. It needs party to be non-null.
     */
    private void buildMemberList() {
        // Starts 35 pixels below the title, which leaves room for the sub-tab bar above it.
        this.tabLists[0][0] = new GoiRong_ScrollView((byte) 1, 8, this.getTitleHeight() + 35, this.width - 18, this.itemHeight * 5, this.itemHeight, GameScreen.getInstance().party.items.size());
        this.refreshButton.checked = GameScreen.getInstance().party.isBound;
    }

    private void buildGroupList() {
        // Only sizes the view; groupList itself is left unchanged.
        this.tabLists[0][1] = new GoiRong_ScrollView((byte) 1, 8, this.getTitleHeight() + 35, this.width - 18, this.itemHeight * 5, this.itemHeight, this.groupList.size());
    }

    /**
     * Each call rebuilds nearbyPlayers from scratch, so the count shown on sub-tab 2 is always one
     * more than the number of other characters in the map.
     */
    private void buildNearbyList() {
        this.nearbyPlayers.clear();
        this.nearbyPlayers.add(GoiRong_Player.getInstance());
        this.nearbyPlayers.addAll(GameScreen.getInstance().vCharInMap);
        this.tabLists[0][2] = new GoiRong_ScrollView((byte) 1, 8, this.getTitleHeight() + 35, this.width - 8 - 10, this.itemHeight * 5, this.itemHeight, this.nearbyPlayers.size());
    }

    /**
     * Rebuilds all three page 0 views in member, group, nearby order.
     */
    public final void refreshLists() {
        this.buildMemberList();
        this.buildGroupList();
        this.buildNearbyList();
        // Reports an empty result only for a group search the player asked for, and only once per
        // request. The flag is cleared right after the message.
        if (this.waitingForGroups && this.groupList.size() == 0) {
            this.screen.showMessage(Caption.noGroupsMessage, -1);
            this.waitingForGroups = false;
        }

    }

    /**
     * Sends one request per ticked row on the current page and shows a warning when no row is
     * ticked.
     */
    private void sendSelectedActions() {
        int count = 0;
        // Page 1 uses tick array 0; every other page uses array 1.
        int listIndex = this.tabs.index == 1 ? 0 : 1;

        for (int row = 0; row < this.rowItems[listIndex].length; ++row) {
            if (this.rowItems[listIndex][row].checked) {
                // The row index is passed as a list position. selectRankForSlot resolves it
                // through currentList.
                this.selectRankForSlot(row);
                ++count;
            }
        }

        if (count == 0) {
            DataCenter.gI().currentScreen.showMessage(Caption.nothingSelectedMessage, -65536);
        }

    }

    /**
     * Looks up the name at the given row of the current page and sends it in one message: code 76
     * on page 1 and code −18 on page 2. On any other page nothing is sent. Send failures are
     * logged and not rethrown.
     */
    private void selectRankForSlot(int index) {
        try {
            if (this.tabs.index == 1) {
                Message message = new Message((byte) 76);
                message.writeUTF(this.getEntryName(index));
                message.sendMessage();
            } else if (this.tabs.index == 2) {
                Message message = new Message((byte) -18);
                message.writeUTF(this.getEntryName(index));
                message.sendMessage();
            }
        } catch (Exception ex) {
            Utils.printlnException(ex);
        }

    }

    /**
     * Returns the name at the given row of currentList, cast to the entry type of the current
     * page. It returns an empty string on other pages or when the lookup throws, for example when
     * the index is out of range.
     */
    private String getEntryName(int index) {
        try {
            if (this.tabs.index == 1) {
                return ((GoiRong_MenuItem) this.currentList.elementAt(index)).name;
            }

            if (this.tabs.index == 2) {
                return ((GoiRong_NameEntry) this.currentList.elementAt(index)).name;
            }
        } catch (Exception ex) {
            Utils.printlnException(ex);
        }

        return "";
    }

    @Override
    public final void onEnter() {
        super.onEnter();
    }

    @Override
    public final void handleCommandFrom(int i, Object o, mScreen screen) {
        super.handleCommandFrom(i, o, screen);
        if (this.tabs.index < this.getPages()) {
            // handleCommand runs before the switch for every command, including those the switch
            // also matches.
            this.handleCommand(i, o);
            switch (i) {
                case 55: {
                    GoiRong_MenuData command = (GoiRong_MenuData) o;
                    try {
                        // getEntryAt picks from groupList on sub-tab 1, so this joins the group's
                        // leader by name. A null member throws, and the exception is logged.
                        GoiRong_Player member = this.getEntryAt(command.type);
                        GameScreen.getInstance();
                        // The static joinParty is reached through the class; the getInstance()
                        // call above it has no result in use.
                        GameScreen.joinParty(member.name);
                    } catch (Exception ex) {
                        Utils.printlnException(ex);
                    }
                    break;
                }
                case 56: {
                    GoiRong_MenuData command = (GoiRong_MenuData) o;
                    try {
                        // Command 56 is offered only on sub-tab 0 while the party
                        // isAwaitingTarget(), so the index points into the party's own members.
                        GoiRong_Player member = this.getEntryAt(command.type);
                        Message message;
                        (message = new Message((byte) 46)).writeUTF(member.name);
                        message.sendMessage();
                    } catch (Exception ex) {
                        Utils.printlnException(ex);
                    }
                    break;
                }
                case 57: {
                    GoiRong_MenuData command = (GoiRong_MenuData) o;
                    try {
                        GoiRong_Player member = this.getEntryAt(command.type);
                        Message message;
                        (message = new Message((byte) 47)).writeUTF(member.name);
                        message.sendMessage();
                    } catch (Exception ex) {
                        Utils.printlnException(ex);
                    }
                    break;
                }
                case 100:
                    // The new tick is stored before the rebuild, so the next panel opens with the
                    // same friend filter.
                    Binary.writeBoolean("friend" + GoiRong_Player.getInstance().idEntity, this.friendOnlyBox.checked);
                    // Rebuilds the friend list with the new filter; this also clears every tick
                    // box on page 1.
                    this.applySelection();
                    return;
                case 101:
                    // The key uses the spelling "enermy", which the constructor also reads. Both
                    // places must match for the stored state to load.
                    Binary.writeBoolean("enermy" + GoiRong_Player.getInstance().idEntity, this.enemyOnlyBox.checked);
                    this.saveSlotStates();
                    return;
                // Command 104 comes from refreshButton. Only message 42 is sent here; the tick
                // itself is resynced from party.isBound by buildMemberList.
                case 104:
                    try {
                        new Message((byte) 42).sendMessage();
                    } catch (Exception ex) {
                        Utils.printlnException(ex);
                    }
                    break;
                case 105:
                    this.autoFightToggle.checked = this.autoFightToggle.checked;
                    // Only flagC holds the state; update() copies it back onto the checkbox each
                    // frame.
                    GameScreen.getInstance().flagC = this.autoFightToggle.checked;
                    return;
                // Offered only for friends with priority 2. It adds by the menu's title rather
                // than by row index.
                case 2000:
                    GameScreen.getInstance();
                    GameScreen.sendAddFriend(((GoiRong_MenuData) o).title);
                    break;
                // Repeats selectRankForSlot for the one row picked in the menu: 76 on page 1 and
                // −18 on page 2, with the name from currentList.
                case 2001: {
                    GoiRong_MenuData command = (GoiRong_MenuData) o;
                    try {
                        Message message;
                        if (this.tabs.index == 1) {
                            message = new Message((byte) 76);
                            message.writeUTF(this.getEntryName(command.type));
                            message.sendMessage();
                        } else if (this.tabs.index == 2) {
                            message = new Message((byte) -18);
                            message.writeUTF(this.getEntryName(command.type));
                            message.sendMessage();
                        }
                    } catch (Exception ex) {
                        Utils.printlnException(ex);
                    }
                    break;
                }
                case 2005: {
                    GoiRong_MenuData command = (GoiRong_MenuData) o;
                    try {
                        // On page 0 this option exists only on sub-tab 2, so the row index points
                        // into nearbyPlayers. On pages 1 and 2 the name comes from currentList
                        // instead.
                        if (this.tabs.index == 0) {
                            GoiRong_Player character = (GoiRong_Player) this.nearbyPlayers.elementAt(command.type);
                            GameScreen.getInstance();
                            GameScreen.sendAddFriend(character.name);
                        } else {
                            try {
                                GameScreen.getInstance();
                                GameScreen.sendAddFriend(this.getEntryName(command.type));
                            } catch (Exception ex) {
                                Utils.printlnException(ex);
                            }
                        }
                    } catch (Exception ex) {
                        Utils.printlnException(ex);
                    }
                    break;
                }
                case 2006: {
                    GoiRong_MenuData command = (GoiRong_MenuData) o;
                    try {
                        // Message 15 is created with Message.create rather than the constructor
                        // and carries the command's title string.
                        Message message = Message.create((byte) 15);
                        message.writeUTF(command.title);
                        message.sendMessage();
                    } catch (Exception ex) {
                        Utils.printlnException(ex);
                    }
                    break;
                }
                default:
                    break;
            }

        }
    }

    @Override
    public final void handleResult(int i, Object o) {
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion region, int x, int y) {
        super.handleEvent(region, x, y);
        if (this.tabs.index < this.getPages()) {
            // row checkbox regions use the ids 8000 + row
            if (region.type >= 8000 && region.type < 9000) {
                // Region 8005, for example, toggles row 5.
                int row = region.type - 8000;
                if (this.tabs.index == 1) {
                    // Only the box flips; the request is sent later by the apply button.
                    this.rowItems[0][row].checked = !this.rowItems[0][row].checked;
                } else {
                    this.rowItems[1][row].checked = !this.rowItems[1][row].checked;
                }

            } else {
                switch (region.type) {
                    case 101:
                        // With a non-empty party, this opens the page at getPages(), sets rankBar
                        // to 4 and selector to 3, then refreshes. Without a party it sends message
                        // 41 instead.
                        if (GameScreen.getInstance().party != null && !GameScreen.getInstance().party.isEmpty()) {
                            this.mainView = true;
                            // release() runs before the page switch, and refresh() runs last,
                            // after the selections have been set.
                            this.release();
                            this.onTabChanged(this.getPages());
                            this.rankBar.selection.value = 4;
                            this.selector.select(3);
                            this.refresh();
                        } else {
                            try {
                                new Message((byte) 41).sendMessage();
                            } catch (Exception ex) {
                                Utils.printlnException(ex);
                            }
                        }
                        break;
                    case 102:
                        try {
                            new Message((byte) 44).sendMessage();
                        } catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        break;
                    case 103:
                        // The flag stays set until refreshLists finds the group list empty.
                        this.waitingForGroups = true;
                        sendRefreshRequest();
                        break;
                    case 1001:
                        if (region.owner.pressedIndex >= 0) {
                            // Stored in the static field so the choice survives closing the panel.
                            selectedIndex = region.owner.pressedIndex;
                            this.tabBar.setSelectedIndex(region.owner.pressedIndex);
                            // Moving to sub-tab 1 sends a new group request.
                            this.onTabSelected();
                        }
                        break;
                    case 1002:
                        this.screen.setScreen(new GoiRong_InviteScreen(this.screen, this));
                        break;
                    case 1003:
                        // A negative pressedIndex means no row was hit, and then no menu opens.
                        // Otherwise the option list depends on the page, the sub-tab and the party
                        // state.
                        if (region.owner.pressedIndex >= 0) {
                            int index = region.owner.pressedIndex;
                            Vector options = new Vector();
                            String menuTitle = "";
                            if (this.tabs.index == 0) {
                                if (this.tabBar.getSelectedTab() == 2) {
                                    GoiRong_Player character;
                                    // Tapping yourself, which is always row 0 of the nearby list,
                                    // opens no menu because no options are added.
                                    if (!(character = (GoiRong_Player) this.nearbyPlayers.elementAt(index)).equals(GoiRong_Player.getInstance())) {
                                        // Without a party the player is offered to start one. In a
                                        // party that isAwaitingTarget(), the add option appears
                                        // only when canTarget(name) is false.
                                        if (!(GameScreen.getInstance().party != null && !GameScreen.getInstance().party.isEmpty())) {
                                            options.addElement(new GoiRong_MenuOption(2005, Caption.partyText));
                                        } else if (GameScreen.getInstance().party.isAwaitingTarget() && !GameScreen.getInstance().party.canTarget(character.name)) {
                                            options.addElement(new GoiRong_MenuOption(2005, Caption.partyAddText));
                                        }

                                        menuTitle = this.addCommonOptions(options, character.name);
                                    }
                                } else {
                                    GoiRong_Player member;
                                    // Your own row is skipped by name, not by object.
                                    if (!(member = this.getEntryAt(index)).name.equals(GoiRong_Player.getInstance().name)) {
                                        if (this.tabBar.getSelectedTab() == 0 && GameScreen.getInstance().party != null && GameScreen.getInstance().party.isAwaitingTarget()) {
                                            options.addElement(new GoiRong_MenuOption(56, Caption.promoteMemberText));
                                            options.addElement(new GoiRong_MenuOption(57, Caption.kickMemberText));
                                        }

                                        menuTitle = this.addCommonOptions(options, member.name);
                                        GoiRong_PartyGroup group;
                                        // Joining is offered only on the groups sub-tab, only when
                                        // the player has no party, and only for groups that are
                                        // neither isRare() nor bound.
                                        if (this.tabBar.getSelectedTab() == 1 && !(GameScreen.getInstance().party != null && !GameScreen.getInstance().party.isEmpty()) && !(group = (GoiRong_PartyGroup) this.groupList.elementAt(index)).isRare() && !group.isBound) {
                                            options.addElement(new GoiRong_MenuOption(55, Caption.joinGroupText));
                                        }
                                    }
                                }
                            } else if (this.tabs.index == 1) {
                                GoiRong_MenuItem friend = (GoiRong_MenuItem) this.friendList.elementAt(index);
                                // Priority 2 rows get accept (2000) and decline (2001). Rows below
                                // 2 get remove (2001). Since both use 2001, decline and remove
                                // send the same request.
                                if (friend.priority == 2) {
                                    options.addElement(new GoiRong_MenuOption(2000, Caption.acceptFriendText));
                                    options.addElement(new GoiRong_MenuOption(2001, Caption.declineFriendText));
                                }

                                if (friend.priority < 2) {
                                    options.addElement(new GoiRong_MenuOption(2001, Caption.removeFriendText));
                                }

                                if (!(GameScreen.getInstance().party != null && !GameScreen.getInstance().party.isEmpty())) {
                                    options.addElement(new GoiRong_MenuOption(2005, Caption.partyInviteText));
                                } else if (GameScreen.getInstance().party.isAwaitingTarget() && !GameScreen.getInstance().party.canTarget(friend.name)) {
                                    options.addElement(new GoiRong_MenuOption(2005, Caption.partyAddText));
                                }

                                options.addElement(new GoiRong_MenuOption(2006, Caption.chatText));
                                menuTitle = this.addCommonOptions(options, friend.name);
                            } else if (this.tabs.index == 2) {
                                // Enemy rows are read through currentList, which onTabChanged
                                // pointed at enemyList.
                                GoiRong_NameEntry enemy = (GoiRong_NameEntry) this.currentList.elementAt(index);
                                options.addElement(new GoiRong_MenuOption(2001, Caption.removeEnemyText));
                                if (!(GameScreen.getInstance().party != null && !GameScreen.getInstance().party.isEmpty())) {
                                    options.addElement(new GoiRong_MenuOption(2005, Caption.partyText));
                                } else if (GameScreen.getInstance().party.isAwaitingTarget() && !GameScreen.getInstance().party.canTarget(enemy.name)) {
                                    options.addElement(new GoiRong_MenuOption(2005, Caption.partyAddText));
                                }

                                menuTitle = this.addCommonOptions(options, enemy.name);
                            }

                            // The index is passed with the menu, and the chosen command brings it
                            // back as command.type.
                            this.showOptionMenu(options, menuTitle, index, x, y);
                        }
                        break;
                    case 1004:
                        this.sendSelectedActions();
                        break;
                    case 1005:
                        this.removeFlagged();
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * On the friends page, sends a request for each friend with priority 2 and then reports how
     * many were handled. When there are none, nothing is shown.
     */
    private void removeFlagged() {
        int count = 0;

        for (int row = 0; row < this.friendList.size(); ++row) {
            if (((GoiRong_MenuItem) this.friendList.get(row)).priority == 2) {
                // This passes the friendList position, while selectRankForSlot resolves names
                // through currentList, which is friendList only while page 1 is open.
                this.selectRankForSlot(row);
                ++count;
            }
        }

        if (count > 0) {
            // The count replaces the placeholder in the caption; with 3 pending friends, "3" is
            // put into the message.
            DataCenter.gI().currentScreen.showMessage(Utils.replaceAll(Caption.pendingHandledMessage, String.valueOf(count)), -1);
        }

    }

    @Override
    public final void onTabChanged(int tab) {
        this.tabs.selectTab(tab);
        super.onTabChanged(tab);
        // addToTab keeps a widget on one page only; the apply button serves pages 1 and 2
        if (tab == 1 || tab == 2) {
            this.addWidget(this.applyButton);
        }
        savedTab = tab;
        // tabBar is null while the constructor is still building widgets, and then only the page
        // and savedTab are recorded.
        if (this.tabBar != null) {
            if (this.tabs.index == 0) {
                this.tabBar.setSelectedIndex(selectedIndex);
                this.onTabSelected();
            } else if (this.tabs.index == this.getPages()) {
                this.selector.select(3);
                this.refresh();
            } else if (this.tabs.index == 1) {
                this.currentList = this.friendList;
            } else if (this.tabs.index == 2) {
                this.currentList = this.enemyList;
            }

        }
    }

    /**
     * Only sub-tab 1 (groups) triggers work: a fresh request through message 45.
     */
    private void onTabSelected() {
        if (this.tabBar != null) {
            switch (this.tabBar.getSelectedTab()) {
                case 1:
                    sendRefreshRequest();
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public final Vector createEvents() {
        Vector regions = super.createEvents();
        if (!this.mainView) {
            // The first region from the parent is dropped while the plain frame is drawn instead
            // of the main view.
            regions.removeElementAt(0);
        }

        if (this.tabs.index == 0) {
            regions.addElement(this.tabBar.createRegion());
            // Every list region uses id 1003, so handleEvent knows a row was tapped from the
            // owner's pressedIndex.
            regions.addElement(this.tabLists[0][this.tabBar.getSelectedTab()].createRegion(1003, this));
        } else {
            int row;
            int cellX;
            if (this.tabs.index == 1) {
                for (row = 0; row < this.rowCursors[0].length; ++row) {
                    // Converts the box to screen space by adding the list origin and subtracting
                    // the scroll offset. If itemSize is 21 and the offset is 40, row 3's box (y =
                    // 65) lands at posY + 25.
                    cellX = this.tabLists[1][0].posX + this.rowItems[0][row].posX;
                    int cellY = this.tabLists[1][0].posY + this.rowItems[0][row].posY - this.tabLists[1][0].offset;
                    // Both the top-left and the bottom-right corner must fall inside the list
                    // rectangle. A box that is half scrolled out gets no region and cannot be
                    // toggled.
                    if (Utils.inRect(this.tabLists[1][0].posX, this.tabLists[1][0].posY, this.tabLists[1][0].posX + this.tabLists[1][0].width, this.tabLists[1][0].posY + this.tabLists[1][0].height, cellX, cellY) && Utils.inRect(this.tabLists[1][0].posX, this.tabLists[1][0].posY, this.tabLists[1][0].posX + this.tabLists[1][0].width, this.tabLists[1][0].posY + this.tabLists[1][0].height, cellX + this.rowItems[0][row].width, cellY + this.rowItems[0][row].height)) {
                        // The hit panel is moved to the box's screen position, cast to short,
                        // before its region is taken.
                        this.rowCursors[0][row].posX = (short) cellX;
                        this.rowCursors[0][row].posY = (short) cellY;
                        regions.addElement(this.rowCursors[0][row].createRegion(8000 + row, this));
                    }
                }

                // The list region is added after the tick box regions.
                regions.addElement(this.tabLists[1][0].createRegion(1003, this));
            } else if (this.tabs.index == 2) {
                for (row = 0; row < this.rowCursors[1].length; ++row) {
                    cellX = this.tabLists[2][0].posX + this.rowItems[1][row].posX;
                    int cellY = this.tabLists[2][0].posY + this.rowItems[1][row].posY - this.tabLists[2][0].offset;
                    if (Utils.inRect(this.tabLists[2][0].posX, this.tabLists[2][0].posY, this.tabLists[2][0].posX + this.tabLists[2][0].width, this.tabLists[2][0].posY + this.tabLists[2][0].height, cellX, cellY) && Utils.inRect(this.tabLists[2][0].posX, this.tabLists[2][0].posY, this.tabLists[2][0].posX + this.tabLists[2][0].width, this.tabLists[2][0].posY + this.tabLists[2][0].height, cellX + this.rowItems[1][row].width, cellY + this.rowItems[1][row].height)) {
                        this.rowCursors[1][row].posX = (short) cellX;
                        this.rowCursors[1][row].posY = (short) cellY;
                        regions.addElement(this.rowCursors[1][row].createRegion(8000 + row, this));
                    }
                }

                regions.addElement(this.tabLists[2][0].createRegion(1003, this));
            }
        }

        return regions;
    }

    @Override
    public final void paint(Graphics g) {
        if (this.mainView) {
            super.paint(g);
        } else {
            byte frameStyle = 2;
            paintFrame(g, this.posX, this.posY, this.width, this.height, Caption.partyText, frameStyle, this.hasHeader);
        }

        if (this.tabs.index == 0) {
            this.applyOffset(g, this.posX + this.tabBar.posX, this.posY + this.tabBar.posY);
            this.tabBar.paint(g);
            // The list origin sits 22 pixels lower than the tab bar, in the space left for it.
            this.applyOffset(g, this.posX + 4, this.posY + this.getTitleHeight() + 22);
            this.paintObject(g, this.tabLists[0][this.tabBar.getSelectedTab()]);
            switch (this.tabBar.getSelectedTab()) {
                case 0:
                    // Only rows that isIndexVisible reports are drawn, and each row's body sits at
                    // row × itemSize inside the list.
                    for (int row = 0; row < this.tabLists[0][this.tabBar.getSelectedTab()].itemCount; ++row) {
                        if (this.tabLists[0][this.tabBar.getSelectedTab()].isIndexVisible(row)) {
                            try {
                                GoiRong_Player member = (GoiRong_Player) GameScreen.getInstance().party.items.elementAt(row);
                                this.drawSlotBackground(g, 2, row * this.tabLists[0][this.tabBar.getSelectedTab()].itemSize, this.tabLists[0][this.tabBar.getSelectedTab()].width - 2, this.tabLists[0][this.tabBar.getSelectedTab()].itemSize - 2, 46, 22, 23, 1, 1);
                                if (row == this.tabLists[0][this.tabBar.getSelectedTab()].pressedIndex) {
                                    ImageCenter.drawHighlight(g, 3, 1 + row * this.tabLists[0][this.tabBar.getSelectedTab()].itemSize, this.tabLists[0][this.tabBar.getSelectedTab()].width - 4, this.tabLists[0][this.tabBar.getSelectedTab()].itemSize - 3);
                                }

                                int textX = 32;
                                int textY = row * this.tabLists[0][this.tabBar.getSelectedTab()].itemSize + 8;
                                GoiRong_Icon.draw(g, member.getIconChar(), 0, 5, textY - 5, 100);
                                // −1 is opaque white for normal text, and pressed rows use the
                                // other colour.
                                int color = row == this.tabLists[0][this.tabBar.getSelectedTab()].pressedIndex ? -2560 : -1;
                                // A hovered row's text shifts by one pixel in each direction,
                                // except on your own row.
                                if (row == this.tabLists[0][this.tabBar.getSelectedTab()].hoverIndex && !member.name.equals(GoiRong_Player.getInstance().name)) {
                                    ++textX;
                                    ++textY;
                                }

                                mFont.drawString(mFont.textFont, g, Caption.partyLabels[3] + " " + member.name, textX, textY, 0, color);
                                StringBuilder powerText = new StringBuilder().append(Caption.partyLabels[5]).append(" ")
                                        .append(DataCenter.gI().getStrPowerWithLevel(member.power));
                                DataCenter.gI();
                                mFont.drawString(mFont.textFont,
                                        g,
                                        powerText.append(DataCenter.getStrPower(member.power)).toString(),
                                        textX,
                                        textY + 10,
                                        0,
                                        color);
                                // The first party item is labelled as leader, and a lock image is
                                // added when the party is bound.
                                if (row == 0) {
                                    mFont.drawString(mFont.textFont, g, "(" + Caption.leaderText + ")", this.width - 8 - 15, textY + this.tabLists[0][this.tabBar.getSelectedTab()].itemSize / 2 - 15, 1, -7812062);
                                    if (GameScreen.getInstance().party.isBound) {
                                        ImageCenter.drawImage(g, 44, 0, this.width - 8 - 28, textY + this.tabLists[0][this.tabBar.getSelectedTab()].itemSize / 2 - 9, 0);
                                    }
                                }
                            } catch (Exception ex) {
                                // a row that cannot be drawn is skipped
                            }
                        }
                    }
                    break;
                case 1:
                    this.paintGroupMembers(g);
                    break;
                case 2:
                    this.paintNearbyList(g);
                    break;
                default:
                    break;
            }

            this.resetClip(g);
            this.applyOffset(g, this.posX + 4, this.posY + this.getTitleHeight());
            if (this.tabBar.getSelectedTab() == 2) {
                mFont.drawString(mFont.textFont, g, Caption.nearbyCountLabel + this.nearbyPlayers.size(), 10, this.getHeight() - 10, 0, -1);
            }

            // The scrollbar is drawn after the clip is reset and the origin moved back to the
            // panel body.
            this.tabLists[0][this.tabBar.getSelectedTab()].paintScrollbarWith(g, this);
        } else if (this.tabs.index == 1) {
            this.applyOffset(g, this.posX + 4, this.posY + this.getTitleHeight());
            this.paintObject(g, this.tabLists[1][0]);

            for (int row = 0; row < this.tabLists[1][0].itemCount; ++row) {
                if (this.tabLists[1][0].isIndexVisible(row)) {
                    if (row == this.tabLists[1][0].pressedIndex) {
                        ImageCenter.drawHighlight(g, 0, row * this.tabLists[1][0].itemSize, this.tabLists[1][0].width, this.tabLists[1][0].itemSize - 1);
                    }

                    GoiRong_MenuItem friend = (GoiRong_MenuItem) this.currentList.elementAt(row);

                    try {
                        // Icon choice: enabled friends use image 302, friends with priority 1 use
                        // 304, and all others use 303.
                        if (friend.enabled) {
                            ImageCenter.drawImage(g, 302, 0, 24, 6 + row * this.tabLists[1][0].itemSize, 20);
                        } else if (friend.priority == 1) {
                            ImageCenter.drawImage(g, 304, 0, 24, 6 + row * this.tabLists[1][0].itemSize, 20);
                        } else {
                            ImageCenter.drawImage(g, 303, 0, 24, 6 + row * this.tabLists[1][0].itemSize, 20);
                        }

                        if (row == this.tabLists[1][0].hoverIndex) {
                            // Priority 2 names get the pending suffix, and hovered rows shift one
                            // pixel as on page 0.
                            mFont.drawStringz(mFont.textFont, g, friend.name + (friend.priority == 2 ? Caption.pendingSuffix : ""), 37, 11 + row * this.tabLists[1][0].itemSize, 0, -3089954, -16777216);
                        } else {
                            mFont.drawStringz(mFont.textFont, g, friend.name + (friend.priority == 2 ? Caption.pendingSuffix : ""), 36, 10 + row * this.tabLists[1][0].itemSize, 0, -3089954, -16777216);
                        }

                        // The current origin is saved so it can be restored after the tick box is
                        // drawn in its own coordinates.
                        int baseX = g.posX;
                        int baseY = g.posY;
                        this.applyOffset(g, baseX + this.rowItems[0][row].posX, baseY + this.rowItems[0][row].posY);
                        this.rowItems[0][row].paint(g);
                        this.applyOffset(g, baseX, baseY);
                    } catch (Exception ex) {
                        Utils.printlnException(ex);
                    }
                }
            }

            this.resetClip(g);
            // The count is anchored to refreshButton's coordinates, the spot that also holds the
            // filter box on this page.
            mFont.drawString(mFont.captionFont, g, Caption.countLabel + this.currentList.size(), this.refreshButton.posX, this.refreshButton.posY - 6, 0, -1);
            this.tabLists[1][0].paintScrollbarWith(g, this);
        } else if (this.tabs.index == 2) {
            this.applyOffset(g, this.posX + 4, this.posY + this.getTitleHeight());
            this.paintObject(g, this.tabLists[2][0]);

            for (int row = 0; row < this.tabLists[2][0].itemCount; ++row) {
                if (this.tabLists[2][0].isIndexVisible(row)) {
                    if (row == this.tabLists[2][0].pressedIndex) {
                        ImageCenter.drawHighlight(g, 0, row * this.tabLists[2][0].itemSize, this.tabLists[2][0].width, this.tabLists[2][0].itemSize - 1);
                    }

                    // Enemies with the selected flag use image 302 and the rest use 304.
                    GoiRong_NameEntry enemy = (GoiRong_NameEntry) this.currentList.elementAt(row);
                    if (enemy.selected) {
                        ImageCenter.drawImage(g, 302, 0, 24, 6 + row * this.tabLists[2][0].itemSize, 20);
                    } else {
                        ImageCenter.drawImage(g, 304, 0, 24, 6 + row * this.tabLists[2][0].itemSize, 20);
                    }

                    if (row == this.tabLists[2][0].hoverIndex) {
                        mFont.drawStringz(mFont.textFont, g, enemy.name, 37, 11 + row * this.tabLists[2][0].itemSize, 0, -1, -16777216);
                    } else {
                        mFont.drawStringz(mFont.textFont, g, enemy.name, 36, 10 + row * this.tabLists[2][0].itemSize, 0, -1, -16777216);
                    }

                    int baseX = g.posX;
                    int baseY = g.posY;
                    this.applyOffset(g, baseX + this.rowItems[1][row].posX, baseY + this.rowItems[1][row].posY);
                    this.rowItems[1][row].paint(g);
                    this.applyOffset(g, baseX, baseY);
                }
            }

            this.resetClip(g);
            mFont.drawString(mFont.captionFont, g, Caption.countLabel + this.currentList.size(), this.refreshButton.posX, this.refreshButton.posY - 6, 0, -1);
            this.tabLists[2][0].paintScrollbarWith(g, this);
        }

    }

    /**
     * Draws one row per group: the leader's icon, name and power, a lock when bound, and either
     * the full text or the member count on the right. A row that throws is skipped.
     */
    private void paintGroupMembers(Graphics g) {
        for (int row = 0; row < this.tabLists[0][this.tabBar.getSelectedTab()].itemCount; ++row) {
            if (this.tabLists[0][this.tabBar.getSelectedTab()].isIndexVisible(row)) {
                try {
                    GoiRong_PartyGroup group;
                    // The first item of each group is taken as its leader. A group with no items
                    // throws here, and that row is left out.
                    GoiRong_Player leader = (GoiRong_Player) (group = (GoiRong_PartyGroup) this.groupList.elementAt(row)).items.firstElement();
                    this.drawSlotBackground(g, 2, row * this.tabLists[0][this.tabBar.getSelectedTab()].itemSize, this.tabLists[0][this.tabBar.getSelectedTab()].width - 2, this.tabLists[0][this.tabBar.getSelectedTab()].itemSize - 2, 46, 22, 23, 1, 1);
                    if (row == this.tabLists[0][this.tabBar.getSelectedTab()].pressedIndex) {
                        ImageCenter.drawHighlight(g, 3, 1 + row * this.tabLists[0][this.tabBar.getSelectedTab()].itemSize, this.tabLists[0][this.tabBar.getSelectedTab()].width - 4, this.tabLists[0][this.tabBar.getSelectedTab()].itemSize - 3);
                    }

                    int textX = 32;
                    int textY = row * this.tabLists[0][this.tabBar.getSelectedTab()].itemSize + 8;
                    GoiRong_Icon.draw(g, leader.getIconChar(), 0, 5, textY - 5, 100);
                    int color = row == this.tabLists[0][this.tabBar.getSelectedTab()].pressedIndex ? -2560 : -1;
                    if (row == this.tabLists[0][this.tabBar.getSelectedTab()].hoverIndex && !leader.name.equals(GoiRong_Player.getInstance().name)) {
                        ++textX;
                        ++textY;
                    }

                    mFont.drawString(mFont.textFont, g, Caption.partyLabels[3] + " " + leader.name, textX, textY, 0, color);
                    if (group.isBound) {
                        ImageCenter.drawImage(g, 44, 0, this.width - 8 - 28, textY + this.tabLists[0][this.tabBar.getSelectedTab()].itemSize / 2 - 9, 0);
                    }

                    StringBuilder powerText = new StringBuilder().append(Caption.partyLabels[5]).append(" ")
                            .append(DataCenter.gI().getStrPowerWithLevel(leader.power));
                    DataCenter.gI();
                    mFont.drawString(mFont.textFont,
                            g,
                            powerText.append(DataCenter.getStrPower(leader.power))
                                    .toString(),
                            textX,
                            textY + 10,
                            0,
                            color);
                    // Groups that are isRare() show the full caption in red. Other groups show "("
                    // + stackCount + suffix.
                    if (group.isRare()) {
                        mFont.drawString(mFont.textFont, g, Caption.groupFullText, this.width - 8 - 15, textY + this.tabLists[0][this.tabBar.getSelectedTab()].itemSize / 2 - 15, 1, -65536);
                    } else {
                        mFont.drawString(mFont.textFont, g, "(" + group.stackCount + Caption.groupSizeSuffix, this.width - 8 - 15, textY + this.tabLists[0][this.tabBar.getSelectedTab()].itemSize / 2 - 15, 1, -7812062);
                    }
                } catch (Exception ex) {
                    // a row that cannot be drawn is skipped
                }
            }
        }

    }

    /**
     * Draws the nearby players with the same row layout as the member list. Power is read through
     * getPower() rather than a field.
     */
    private void paintNearbyList(Graphics g) {
        try {
            for (int row = 0; row < this.tabLists[0][this.tabBar.getSelectedTab()].itemCount; ++row) {
                if (this.tabLists[0][this.tabBar.getSelectedTab()].isIndexVisible(row)) {
                    GoiRong_Player character = (GoiRong_Player) this.nearbyPlayers.get(row);
                    this.drawSlotBackground(g, 2, row * this.tabLists[0][this.tabBar.getSelectedTab()].itemSize, this.tabLists[0][this.tabBar.getSelectedTab()].width - 2, this.tabLists[0][this.tabBar.getSelectedTab()].itemSize - 2, 46, 22, 23, 1, 1);
                    if (row == this.tabLists[0][this.tabBar.getSelectedTab()].pressedIndex) {
                        ImageCenter.drawHighlight(g, 3, 1 + row * this.tabLists[0][this.tabBar.getSelectedTab()].itemSize, this.tabLists[0][this.tabBar.getSelectedTab()].width - 4, this.tabLists[0][this.tabBar.getSelectedTab()].itemSize - 3);
                    }

                    int textX = 32;
                    int textY = row * this.tabLists[0][this.tabBar.getSelectedTab()].itemSize + 8;
                    GoiRong_Icon.draw(g, character.getIconChar(), 0, 5, textY - 5, 100);
                    int color = row == this.tabLists[0][this.tabBar.getSelectedTab()].pressedIndex ? -2560 : -1;
                    if (row == this.tabLists[0][this.tabBar.getSelectedTab()].hoverIndex && !character.name.equals(GoiRong_Player.getInstance().name)) {
                        ++textX;
                        ++textY;
                    }

                    mFont.drawString(mFont.textFont, g, Caption.partyLabels[3] + " " + character.name, textX, textY, 0, color);
                    StringBuilder powerText = new StringBuilder().append(Caption.partyLabels[5]).append(" ")
                            .append(DataCenter.gI().getStrPowerWithLevel(character.getPower()));
                    DataCenter.gI();
                    mFont.drawString(mFont.textFont,
                            g,
                            powerText.append(DataCenter.getStrPower(character.getPower()))
                                    .toString(),
                            textX,
                            textY + 10,
                            0,
                            color);
                }
            }
        } catch (Exception ex) {
            // drawing stops at the first row that fails
        }

    }

    @Override
    public final void update() {
        super.update();
        if (this.tabs.index == 0) {
            this.tabBar.updateTabs();

            // Runs once per party sub-list, and each pass advances the scroll of that list.
            for (int i = 0; i < this.tabLists[0].length; ++i) {
                this.tabLists[0][i].animateScroll();
            }

            // Without a party, both checkboxes are disabled. In a party they are enabled only
            // while isAwaitingTarget() is true.
            if (!(GameScreen.getInstance().party != null && !GameScreen.getInstance().party.isEmpty())) {
                boolean disabled = true;
                this.refreshButton.disabled = disabled;
                disabled = true;
                this.autoFightToggle.disabled = disabled;
            } else {
                // Having a party forces mainView back on, so the plain frame shows only while no
                // party exists.
                this.mainView = true;
                if (GameScreen.getInstance().party.isAwaitingTarget()) {
                    boolean disabled = false;
                    this.refreshButton.disabled = disabled;
                    disabled = false;
                    this.autoFightToggle.disabled = disabled;
                } else {
                    boolean disabled = true;
                    this.refreshButton.disabled = disabled;
                    disabled = true;
                    this.autoFightToggle.disabled = disabled;
                }
            }

            String caption;
            if (GameScreen.getInstance().party != null && !GameScreen.getInstance().party.isEmpty()) {
                // A one-member party gets the solo caption. The button is hidden in the same
                // block, so the caption shows only after the party is gone.
                if (GameScreen.getInstance().party.items.size() == 1) {
                    caption = Caption.partySoloButtonText;
                    this.challengeButton.text = caption;
                } else {
                    caption = Caption.partyButtonText;
                    this.challengeButton.text = caption;
                }

                this.challengeButton.setVisible(false);
                caption = Caption.inPartyButtonText;
                this.battleButton.text = caption;
            } else {
                this.challengeButton.setVisible(true);
                caption = Caption.noPartyButtonText;
                this.battleButton.text = caption;
            }
        } else if (this.tabs.index == 1) {
            this.tabLists[1][0].animateScroll();
            int count = 0;

            int row;
            // Counts pending friends (priority 2) so that removeButton is enabled only when there
            // is something to handle.
            for (row = 0; row < this.friendList.size(); ++row) {
                if (((GoiRong_MenuItem) this.friendList.get(row)).priority == 2) {
                    ++count;
                }
            }

            this.removeButton.setDisabled(count == 0);
            count = 0;

            // Any ticked box, even on a row outside the filtered list, enables the apply button.
            for (row = 0; row < this.rowItems[0].length; ++row) {
                if (this.rowItems[0][row].checked) {
                    ++count;
                }
            }

            this.applyButton.setDisabled(count == 0);
        } else if (this.tabs.index == 2) {
            this.tabLists[2][0].animateScroll();
            int count = 0;

            for (int row = 0; row < this.rowItems[1].length; ++row) {
                if (this.rowItems[1][row].checked) {
                    ++count;
                }
            }

            this.applyButton.setDisabled(count == 0);
        }

        // The panel closes itself when GameScreen's mouseX is 5 and mouseY is 2.
        if (GameScreen.getInstance().mouseX == 5 && GameScreen.getInstance().mouseY == 2) {
            this.close();
        }

        // Runs on every page, so a flagC change made elsewhere shows on the checkbox on the next
        // frame.
        this.autoFightToggle.checked = GameScreen.getInstance().flagC;
    }

    /**
     * Returns null for a negative index. On sub-tab 1 it returns the leader of the group at that
     * row; otherwise it returns the party member at that row. Callers here reach it only from
     * sub-tabs 0 and 1.
     */
    private GoiRong_Player getEntryAt(int index) {
        GoiRong_Player member = null;
        if (index >= 0) {
            if (this.tabBar.getSelectedTab() == 1) {
                member = (GoiRong_Player) ((GoiRong_PartyGroup) this.groupList.elementAt(index)).items.firstElement();
            } else {
                member = (GoiRong_Player) GameScreen.getInstance().party.items.elementAt(index);
            }
        }

        return member;
    }

    /**
     * Sends message 45 with no payload. Both the group search button and the switch to sub-tab 1
     * use it, and send failures are logged.
     */
    private static void sendRefreshRequest() {
        try {
            new Message((byte) 45).sendMessage();
        } catch (Exception ex) {
            Utils.printlnException(ex);
        }

    }
}
