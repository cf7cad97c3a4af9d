/*
 * Shows a ranking panel with three ranking tabs and an event tab. On a ranking tab, picking an
 * option in the strip or the drop-down sends message -22, built from the tab, the option and the
 * drop-down index; readEntries takes the answer and rebuilds the row list, and paint draws columns
 * chosen by tab and option. The event tab requests its groups with -57 only while none are loaded;
 * readGroups parses them, with items bucketed by category, and a tap on a group switches from the
 * group list (menus[0]) to a detail view (menus[1] text and items, menus[2] back row).
 * createEvents builds touch regions for whichever view is shown, and handleEvent dispatches them
 * by region type. The static lastTab and savedSelections carry the chosen tab and the per-tab
 * option over to later panels.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRongTabScreen extends GoiRong_TabPanel {

    /**
     * Option strip of the current ranking tab; onTabChanged builds a new one for tabs 0 to 2, and
     * update, paint and createEvents read it.
     */
    private GoiRong_TabBar tabController;
    /**
     * Drop-down built from Caption.rankingTabs; its selected index is the second byte of every -22
     * request, and its action 1002 resends that request.
     */
    private GoiRong_ComboBox tabMenu;
    /**
     * Scroll view of ranking rows with 18 px rows; its item count is taken from entries.length
     * when it is built, so it is rebuilt whenever entries changes.
     */
    private GoiRong_ScrollView listMenu;
    public GoiRong_RankEntry[] entries;
    /**
     * One remembered option per ranking tab (indices 0 to 2), static like lastTab, so it also
     * survives into a new panel.
     */
    private static int[] savedSelections;
    /**
     * Static, so a new panel reopens on the last ranking tab, or on the event tab after the event
     * alert (AlertScreen 10011) set it to 3; the panel itself does not store 3.
     */
    public static int lastTab;
    /**
     * True while the last answer had rows; when false, paint shows the no-data text and
     * createEvents adds no row region. Starts true.
     */
    public boolean showButton;
    /**
     * Text lines of the open event group, painted one per row of menus[1]; rebuilt on each 9980
     * tap.
     */
    private Vector lines;
    /**
     * Stays null until readGroups runs; once set, neither requestGroups nor readGroups does
     * anything again on this panel.
     */
    private GoiRong_EventGroup[] groups;
    private boolean detailMode;
    private int selectedGroup;
    /**
     * Index 0 is the group list (27 px rows), 1 the detail text with item slots (15 px rows), 2
     * the single back row of the detail view.
     */
    private GoiRong_ScrollView[] menus;
    /**
     * Line index in lines of the first category heading; paint and createEvents place item slots
     * from it.
     */
    private int scrollOffset;
    /**
     * Item whose slot is highlighted; cleared by every handleEvent call and set only by a 6000
     * tap.
     */
    private Item selectedItem;

    public GoiRongTabScreen(MainScreen mainScreen) {
        super(mainScreen);
        this.showButton = true;
        this.entries = new GoiRong_RankEntry[0];
        this.lines = new Vector();
        this.selectedItem = null;
        // Placeholders with zero rows, so update, paint and createEvents have views to use before
        // groups arrive; readGroups and the 9980 tap replace them.
        this.menus = new GoiRong_ScrollView[3];
        this.menus[0] = new GoiRong_ScrollView((byte)1, 13, this.getContentY() + 8, this.width - 8 - 18, 162, 27, 0);
        this.menus[1] = new GoiRong_ScrollView((byte)1, 13, this.getContentY() + 45, this.width - 8 - 18, 120, 15, 0);
        this.menus[2] = new GoiRong_ScrollView((byte)1, 13, this.getContentY() + 8, this.width - 8 - 18, 27, 27, 1);
        final GoiRong_MenuData command;
        (command = new GoiRong_MenuData(5000)).lines = Caption.helpLines;
        this.showAt(315);
        this.setupTabs(command, 170, 72, 4);
        this.hasHeader = false;
        this.tabMenu = this.addSpriteWidget(173, 64, 80, Caption.rankingTabs.length, new GoiRong_MenuData(1002, Caption.rankingTabs), this, 1002);
        this.addToTab(this.tabMenu, 0);
        // Opens on the tab kept in the static lastTab, so the first panel starts on tab 0 and
        // later ones on the last ranking tab used.
        this.selectPanelTab(GoiRongTabScreen.lastTab);
    }

    /**
     * Called after entries is replaced, so the row count matches; with an empty entries it makes
     * an empty list.
     */
    public final void createListMenu() {
        this.listMenu = new GoiRong_ScrollView((byte)1, 4, this.tabController.getBottom() + 30, this.width - 8, 144, 18, this.entries.length);
    }

    /**
     * Reads [B groups], then for each group two UTF texts, two longs (start, end), [B items] and,
     * per item, a UTF category followed by the item's own data; it runs only while groups is null.
     */
    public final void readGroups(final Message message) {
        try {
            if (this.groups == null) {
                this.groups = new GoiRong_EventGroup[message.readByte()];
                for (int i = 0; i < this.groups.length; ++i) {
                    this.groups[i] = new GoiRong_EventGroup();
                    this.groups[i].texts[0] = message.reader.readUTF();
                    this.groups[i].texts[1] = message.reader.readUTF();
                    this.groups[i].startTime = message.readLong();
                    this.groups[i].endTime = message.readLong();
                    this.groups[i].itemCategories = new String[message.readByte()];
                    Vector currentList = new Vector();
                    // Example: categories A, B, A give categories [A, B] and itemLists [[item0,
                    // item2], [item1]], because each item goes to the list at its category's
                    // index, whatever the order.
                    for (int j = 0; j < this.groups[i].itemCategories.length; ++j) {
                        this.groups[i].itemCategories[j] = message.readUTF().trim();
                        final Item item;
                        (item = new Item()).read(message);
                        // items are collected into one list per category, in order of first appearance
                        if (j == 0) {
                            this.groups[i].categories.add(this.groups[i].itemCategories[j]);
                            this.groups[i].itemLists.add(currentList);
                        }
                        else if (!this.groups[i].categories.contains(this.groups[i].itemCategories[j])) {
                            this.groups[i].categories.add(this.groups[i].itemCategories[j]);
                            currentList = new Vector();
                            this.groups[i].itemLists.add(currentList);
                        }
                        ((Vector)this.groups[i].itemLists.get(this.groups[i].categories.indexOf(this.groups[i].itemCategories[j]))).add(item);
                    }
                }
                // The list view is rebuilt with one row per group and a taller 189 px area; views
                // 1 and 2 are reset to their empty forms.
                final GoiRong_ScrollView[] menus = new GoiRong_ScrollView[3];
                menus[0] = new GoiRong_ScrollView((byte)1, 13, this.getContentY() + 8, this.width - 8 - 18, 189, 27, this.groups.length);
                menus[1] = new GoiRong_ScrollView((byte)1, 13, this.getContentY() + 45, this.width - 8 - 18, 120, 15, 0);
                menus[2] = new GoiRong_ScrollView((byte)1, 13, this.getContentY() + 8, this.width - 8 - 18, 27, 27, 1);
                this.menus = menus;
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Tab 3 is the event tab: it only asks for groups and leaves lastTab, tabController and
     * savedSelections untouched.
     */
    @Override
    public final void onTabChanged(final int tab) {
        super.onTabChanged(tab);
        if (tabs.index == 3) {
            this.requestGroups();
            return;
        }
        // For tabs 0 to 2 only, since savedSelections below has three slots and a tab past 2 would
        // leave tabController unchanged.
        GoiRongTabScreen.lastTab = tab;
        switch (tab) {
            case 0: {
                this.tabController = new GoiRong_TabBar(new GoiRong_MenuData(1001, Caption.firstTabOptions), this);
                break;
            }
            case 1: {
                this.tabController = new GoiRong_TabBar(new GoiRong_MenuData(1001, Caption.secondTabOptions), this);
                break;
            }
            case 2: {
                this.tabController = new GoiRong_TabBar(new GoiRong_MenuData(1001, Caption.thirdTabOptions), this);
                break;
            }
            default: {
                break;
            }
        }
        // the option strip sits under the tabs, left of the drop-down
        this.tabController.setPosition(4, this.getPanelOffset());
        this.tabController.setSize(165, GoiRong_TabBar.HEIGHT);
        // Restores the option this tab last had, which also sends a new -22 request.
        this.applyOption(GoiRongTabScreen.savedSelections[tab]);
    }

    /**
     * Clears the old rows first, so until the answer arrives the list is empty and paint shows the
     * column headers without rows.
     */
    private void applyOption(final int option) {
        this.entries = new GoiRong_RankEntry[0];
        this.createListMenu();
        this.tabController.selectTab(option);
        this.requestRanking();
        // Options past index 3 set the strip's list index to its line count, and the others to 0;
        // for example option 4 gives the count of data.lines.
        if (option > 3) {
            this.tabController.getList().setIndex(this.tabController.data.lines.length);
        }
        else {
            this.tabController.getList().setIndex(0);
        }
    }

    /**
     * -57 is sent only while no groups are loaded; failures are logged, not rethrown.
     */
    public final void requestGroups() {
        if (this.groups == null) {
            try {
                Message.create((byte)(-57)).sendMessage();
            }
            catch (Exception e) {
                Utils.printlnException(e);
            }
        }
    }

    /**
     * First byte is the option number shifted by tab: tab 0 uses it as is, tab 1 adds 6 and tab 2
     * adds 20, so tab 1 with option 2 sends 8; on any other tab the first byte is skipped and only
     * the drop-down byte is written.
     */
    private void requestRanking() {
        try {
            final Message message = new Message((byte)(-22));
            switch (tabs.index) {
                case 0: {
                    message.writeByte(this.tabController.getSelectedOption());
                    break;
                }
                case 1: {
                    message.writeByte(this.tabController.getSelectedOption() + 6);
                    break;
                }
                case 2: {
                    message.writeByte(this.tabController.getSelectedOption() + 20);
                    break;
                }
            }
            message.writeByte(this.tabMenu.getSelectedIndex());
            message.sendMessage();
        }
        catch (Exception e) {
            Utils.printlnException(e);
        }
    }

    @Override
    public final void update() {
        // The drop-down is enabled on every view except tab 0 with option 0, where it is greyed
        // out each frame.
        if (this.tabController != null) {
            this.tabController.update();
            if (this.tabMenu != null) {
                this.tabMenu.enabled = true;
                if (tabs.index == 0 && this.tabController.getSelectedOption() == 0) {
                    this.tabMenu.enabled = false;
                }
            }
        }
        // listMenu is made by the first ranking tab shown (applyOption); a panel opened on the
        // event tab (lastTab 3) has none yet.
        if (this.listMenu != null) {
            this.listMenu.animateScroll();
        }
        for (int i = 0; i < this.menus.length; ++i) {
            if (this.menus[i] != null) {
                this.menus[i].animateScroll();
            }
        }
        // The panel closes when the game screen reports mouseX 5 and mouseY 4.
        if (GameScreen.getInstance().mouseX == 5 && GameScreen.getInstance().mouseY == 4) {
            this.close();
        }
    }

    @Override
    public final void handleCommandFrom(final int actionId, final Object data, final mScreen screen) {
        // The base handler runs first; only action 1002 (the drop-down's) adds a new -22 request
        // with the new index.
        this.handleCommand2(actionId, data);
        switch (actionId) {
            case 1002: {
                this.requestRanking();
                return;
            }
        }
    }

    @Override
    public final void handleResult(final int actionId, final Object data) {
    }

    /**
     * Regions depend on the view: the event list, the event detail, or a ranking tab.
     */
    @Override
    public final Vector createEvents() {
        final Vector regions = super.createEvents();
        if (tabs.index == 3) {
            if (!this.detailMode) {
                // Group list: one region over menus[0]; a tap is handled as 9980 and opens that
                // group.
                regions.addElement(this.menus[0].createRegion(9980, this));
            }
            else {
                // Detail view: the header row gives 9981, which goes back to the list.
                regions.addElement(this.menus[2].createRegion(9981, this));
                // Two 1030 strips bound to menus[1]: one from 12 px above the header row down to
                // the text area, one 20 px tall just below it.
                regions.addElement(new GoiRong_TouchRegion(1030, this.menus[2].posX, this.menus[2].posY - 12, this.menus[2].posX + this.menus[2].width, this.menus[1].posY, this.menus[1], this));
                regions.addElement(new GoiRong_TouchRegion(1030, this.menus[1].posX, this.menus[1].posY + this.menus[1].height, this.menus[1].posX + this.menus[1].width, this.menus[1].posY + this.menus[1].height + 20, this.menus[1], this));
                final Vector<GoiRong_TouchRegion> vector = new Vector<GoiRong_TouchRegion>();
                for (int i = 0; i < this.groups[this.selectedGroup].itemLists.size(); ++i) {
                    for (int j = 0; j < ((Vector)this.groups[this.selectedGroup].itemLists.get(i)).size(); ++j) {
                        final Item item = (Item)((Vector)this.groups[this.selectedGroup].itemLists.get(i)).get(j);
                        // Slots are 35 px apart across and 28 px square; each category takes three
                        // text lines, and its items sit 15 px below its heading line.
                        final int itemX = this.menus[1].posX + 4 + j * 35 + 0;
                        // Example: scrollOffset 6, itemSize 15, category 1, item 2 gives x = posX
                        // + 74 and y = posY - offset + (6 + 3) * 15 + 15 = posY - offset + 150.
                        final int itemY = this.menus[1].posY + 0 - this.menus[1].offset + (this.scrollOffset + i * 3) * this.menus[1].itemSize + 15;
                        // A category's slots get regions only while line scrollOffset + i * 3 + 3
                        // is visible in menus[1].
                        if (this.menus[1].isIndexVisible(this.scrollOffset + i * 3 + 3)) {
                            vector.add(new GoiRong_TouchRegion(6000, itemX, itemY, itemX + 28, itemY + 28, this.menus[1], this, item));
                        }
                    }
                }
                // item regions starting below the visible list area are dropped
                for (int k = vector.size() - 1; k >= 0; --k) {
                    if (vector.get(k).top >= this.menus[1].posY + this.menus[1].height) {
                        vector.remove(k);
                    }
                }
                regions.addAll(vector);
                regions.add(this.menus[1].createRegion(1030, this));
            }
        }
        else {
            // Ranking tabs: the option strip always, and the rows (1003) only when there are
            // entries.
            regions.addElement(this.tabController.createRegion());
            if (this.showButton) {
                regions.addElement(this.listMenu.createRegion(1003, this));
            }
        }
        return regions;
    }

    /**
     * On the event tab it draws either the detail view or the group list and returns; otherwise it
     * draws the strip and the ranking table for the current tab and option.
     */
    @Override
    public final void paint(final Graphics graphics) {
        super.paint(graphics);
        if (tabs.index == 3) {
            final Graphics g = graphics;
            final GoiRongTabScreen panel = this;
            try {
                // Detail view: drawn only after a 9980 tap, which needs groups loaded.
                if (panel.detailMode) {
                    panel.beginClip(g, panel.menus[2]);
                    panel.drawFrame(g, 0, 0 * panel.menus[2].itemSize, panel.menus[2].width, 26, 46, 22, 23, 1, 1);
                    // While the back row is pressed, the title drops 1 px and image 398 is drawn
                    // at alpha 30, one pixel further right and down.
                    if (panel.menus[2].pressedIndex == 0) {
                        mFont.drawString(g, panel.groups[panel.selectedGroup].texts[0], 26, 13, 0, -1);
                        g.setAlpha(30);
                        ImageCenter.drawImage(g, 398, 0, panel.menus[2].width - 21, 5, 20);
                        g.resetAlpha();
                    }
                    else {
                        mFont.drawString(g, panel.groups[panel.selectedGroup].texts[0], 26, 12, 0, -1);
                        ImageCenter.drawImage(g, 398, 0, panel.menus[2].width - 22, 4, 20);
                    }
                    ImageCenter.drawImage(g, 396, 0, 15, 0 * panel.menus[2].itemSize + 13, 3);
                    panel.endClip(g);
                    panel.beginClip(g, panel.menus[1]);
                    // itemCount equals lines.size() because both are set together on the 9980 tap.
                    for (int i = 0; i < panel.menus[1].itemCount; ++i) {
                        mFont.drawTaggedString(mFont.smallFont, g, (String)panel.lines.get(i), 2, 6 + i * panel.menus[1].itemSize, 0, -1, -16777216);
                    }
                    for (int j = 0; j < panel.groups[panel.selectedGroup].itemLists.size(); ++j) {
                        for (int k = 0; k < ((Vector)panel.groups[panel.selectedGroup].itemLists.get(j)).size(); ++k) {
                            final Item item = (Item)((Vector)panel.groups[panel.selectedGroup].itemLists.get(j)).get(k);
                            // Same placement as the 6000 regions in createEvents, here relative to
                            // the clip of menus[1]; the slot equal to selectedItem is drawn as
                            // selected.
                            paintItemSlot(g, 4 + k * 35 + 0, (panel.scrollOffset + j * 3) * panel.menus[1].itemSize + 15, item, panel.selectedItem != null && panel.selectedItem.equals(item));
                        }
                    }
                    panel.endClip(g);
                    panel.menus[1].paintScrollBar(g, panel);
                }
                else {
                    panel.beginClip(g, panel.menus[0]);
                    // Until readGroups rebuilds menus[0], its item count is 0, so nothing is drawn
                    // before the groups arrive.
                    for (int l = 0; l < panel.menus[0].itemCount; ++l) {
                        if (panel.menus[0].isIndexVisible(l)) {
                            panel.drawFrame(g, 0, l * panel.menus[0].itemSize, panel.menus[0].width, 26, 46, 22, 23, 1, 1);
                            ImageCenter.drawImage(g, 395, 0, 15, l * panel.menus[0].itemSize + 13, 3);
                            // The pressed row's text moves down 1 px.
                            final int textY = (panel.menus[0].pressedIndex == l) ? (13 + l * panel.menus[0].itemSize) : (12 + l * panel.menus[0].itemSize);
                            mFont.drawString(g, panel.groups[l].texts[0], 26, textY, 0, -1);
                            final GoiRong_EventGroup group = panel.groups[l];
                            final long now = Utils.currentTimeMillis();
                            // event status from its start and end times; -1 means the time is not set
                            final String status = (group.startTime != -1L && now < group.startTime) ? Caption.statusNotStarted
                                    : (group.endTime != -1L && now >= group.endTime) ? Caption.statusEnded
                                    : (group.startTime != -1L && group.startTime <= now && group.endTime != -1L && now < group.endTime) ? Caption.statusRunning : "";
                            mFont.drawTaggedString(mFont.smallFont, g, status, panel.width - 35, textY, 1, -1, -16777216);
                        }
                    }
                    panel.endClip(g);
                    panel.menus[0].paintScrollBar(g, panel);
                }
            }
            catch (Exception ex) {}
            return;
        }
        this.tabController.paintWithOffset(graphics);
        // No rows in the last answer: only the no-data text is shown.
        if (!this.showButton) {
            mFont.drawString(mFont.boldFont, graphics, Caption.noDataText, this.width / 2, this.height / 2 + 10, 2, -2560, 3, 0);
        }
        else {
            this.paintListBackground(graphics, this.listMenu);
            graphics.setColor(-2965602);
            this.paintHeaderBar(graphics, 8, -24, this.listMenu.width - 16, 21, 61, 55, 56);
            graphics.cleanColor();
            // Header and rows share column x positions: rank at 22 to 24, then 70, 140, 208 and
            // 268.
            mFont.drawStringz(mFont.boldFont, graphics, Caption.headerRank, 24, -15, 2, -6488, -10275328);
            switch (tabs.index) {
                case 0: {
                    final Graphics canvas = graphics;
                    final GoiRongTabScreen owner = this;
                    // Option 4 of tab 0 is a group table with its own columns; every other option
                    // lists names.
                    if (owner.tabController.getSelectedOption() != 4) {
                        mFont.drawStringz(mFont.boldFont, graphics, Caption.headerName, 70, -15, 2, -6488, -10275328);
                        // The header at column 140 follows the option; options past 3 leave it
                        // blank.
                        switch (owner.tabController.getSelectedOption()) {
                            case 0: {
                                mFont.drawStringz(mFont.boldFont, graphics, Caption.headerValue, 140, -15, 2, -6488, -10275328);
                                break;
                            }
                            case 1: {
                                mFont.drawStringz(mFont.boldFont, graphics, Caption.firstTabOptions[1], 140, -15, 2, -6488, -10275328);
                                break;
                            }
                            case 2: {
                                mFont.drawStringz(mFont.boldFont, graphics, Caption.headerFirstTabThird, 140, -15, 2, -6488, -10275328);
                                break;
                            }
                            case 3: {
                                mFont.drawStringz(mFont.boldFont, graphics, Caption.headerFirstTabFourth, 140, -15, 2, -6488, -10275328);
                                break;
                            }
                        }
                        mFont.drawStringz(mFont.boldFont, graphics, Caption.headerClass, 208, -15, 2, -6488, -10275328);
                        mFont.drawStringz(mFont.boldFont, graphics, Caption.headerGroup, 268, -15, 2, -6488, -10275328);
                        beginClip(graphics, owner.listMenu);
                        for (int row = 0; row < owner.listMenu.itemCount; ++row) {
                            if (owner.listMenu.isIndexVisible(row)) {
                                final GoiRong_RankEntry entry = owner.entries[row];
                                // Ranks are row + 1, so the first row shows 1.
                                mFont.drawStringz(mFont.smallFont, canvas, new StringBuilder().append(row + 1).toString(), 22, 8 + row * owner.listMenu.itemSize, 2, -3604601, -16777216);
                                mFont.drawStringz(mFont.smallFont, canvas, entry.name, 70, 8 + row * owner.listMenu.itemSize, 2, -3604601, -16777216);
                                // Option 0 shows entry.getValueText(); the other options show the
                                // value through Utils.formatNumber.
                                if (owner.tabController.getSelectedOption() == 0) {
                                    mFont.drawStringz(mFont.smallFont, canvas, entry.getValueText(), 140, 8 + row * owner.listMenu.itemSize, 2, -3604601, -16777216);
                                }
                                else {
                                    mFont.drawStringz(mFont.smallFont, canvas, Utils.formatNumber(entry.value), 140, 8 + row * owner.listMenu.itemSize, 2, -3604601, -16777216);
                                }
                                // classId indexes DataCenter's class table here, so it must be a
                                // valid class index.
                                mFont.drawStringz(mFont.smallFont, canvas, DataCenter.gI().classes[entry.classId].name, 208, 8 + row * owner.listMenu.itemSize, 2, -3604601, -16777216);
                                mFont.drawStringz(mFont.smallFont, canvas, entry.groupName, 268, 8 + row * owner.listMenu.itemSize, 2, -3604601, -16777216);
                            }
                        }
                        owner.endClip(canvas);
                        owner.listMenu.paintWithScreen(canvas, owner);
                    }
                    else {
                        mFont.drawStringz(mFont.boldFont, graphics, Caption.headerGroupName, 70, -15, 2, -6488, -10275328);
                        mFont.drawStringz(mFont.boldFont, graphics, Caption.headerSecondaryValue, 140, -15, 2, -6488, -10275328);
                        mFont.drawStringz(mFont.boldFont, graphics, Caption.headerProgress, 208, -15, 2, -6488, -10275328);
                        mFont.drawStringz(mFont.boldFont, graphics, Caption.headerOwner, 268, -15, 2, -6488, -10275328);
                        beginClip(graphics, owner.listMenu);
                        for (int row = 0; row < owner.listMenu.itemCount; ++row) {
                            if (owner.listMenu.isIndexVisible(row)) {
                                // Only this table marks the pressed row, with a selection bar
                                // behind it.
                                if (row == owner.listMenu.pressedIndex) {
                                    ImageCenter.drawSelection(canvas, 3, row * owner.listMenu.itemSize, owner.listMenu.width - 6, owner.listMenu.itemSize);
                                }
                                final GoiRong_RankEntry entry = owner.entries[row];
                                mFont.drawStringz(mFont.smallFont, canvas, new StringBuilder().append(row + 1).toString(), 22, 8 + row * owner.listMenu.itemSize, 2, -3604601, -16777216);
                                mFont.drawStringz(mFont.smallFont, canvas, entry.groupName, 70, 8 + row * owner.listMenu.itemSize, 2, -3604601, -16777216);
                                mFont.drawStringz(mFont.smallFont, canvas, new StringBuilder().append(entry.secondaryValue).toString(), 140, 8 + row * owner.listMenu.itemSize, 2, -3604601, -16777216);
                                // Here classId is printed after value as the second number of a
                                // "value/classId" pair, not used as a class index.
                                mFont.drawStringz(mFont.smallFont, canvas, entry.value + "/" + entry.classId, 208, 8 + row * owner.listMenu.itemSize, 2, -3604601, -16777216);
                                mFont.drawStringz(mFont.smallFont, canvas, entry.name, 268, 8 + row * owner.listMenu.itemSize, 2, -3604601, -16777216);
                            }
                        }
                        owner.endClip(canvas);
                        // Draws only the scroll bar, where the other tables call paintWithScreen.
                        owner.listMenu.paintScrollBar(canvas, owner);
                    }
                    break;
                }
                case 1: {
                    this.paintSecondTab(graphics);
                    break;
                }
                case 2: {
                    this.paintThirdTab(graphics);
                    break;
                }
            }
        }
    }

    /**
     * Tab 1 table: same columns as tab 0's name table, with its own header at column 140.
     */
    private void paintSecondTab(final Graphics graphics) {
        mFont.drawStringz(mFont.boldFont, graphics, Caption.headerName, 70, -15, 2, -6488, -10275328);
        switch (this.tabController.getSelectedOption()) {
            case 0: {
                mFont.drawStringz(mFont.boldFont, graphics, Caption.headerValue, 140, -15, 2, -6488, -10275328);
                break;
            }
            case 1: {
                mFont.drawStringz(mFont.boldFont, graphics, Caption.headerSecondTabSecond, 140, -15, 2, -6488, -10275328);
                break;
            }
            case 2: {
                mFont.drawStringz(mFont.boldFont, graphics, Caption.secondTabOptions[2], 140, -15, 2, -6488, -10275328);
                break;
            }
            case 3: {
                mFont.drawStringz(mFont.boldFont, graphics, Caption.secondTabOptions[3], 140, -15, 2, -6488, -10275328);
                break;
            }
        }
        mFont.drawStringz(mFont.boldFont, graphics, Caption.headerClass, 208, -15, 2, -6488, -10275328);
        mFont.drawStringz(mFont.boldFont, graphics, Caption.headerGroup, 268, -15, 2, -6488, -10275328);
        beginClip(graphics, this.listMenu);
        for (int i = 0; i < this.listMenu.itemCount; ++i) {
            if (this.listMenu.isIndexVisible(i)) {
                final GoiRong_RankEntry entry = this.entries[i];
                mFont.drawStringz(mFont.smallFont, graphics, new StringBuilder().append(i + 1).toString(), 22, 8 + i * this.listMenu.itemSize, 2, -3604601, -16777216);
                mFont.drawStringz(mFont.smallFont, graphics, entry.name, 70, 8 + i * this.listMenu.itemSize, 2, -3604601, -16777216);
                if (this.tabController.getSelectedOption() == 0) {
                    mFont.drawStringz(mFont.smallFont, graphics, entry.getValueText(), 140, 8 + i * this.listMenu.itemSize, 2, -3604601, -16777216);
                }
                else {
                    mFont.drawStringz(mFont.smallFont, graphics, Utils.formatNumber(entry.value), 140, 8 + i * this.listMenu.itemSize, 2, -3604601, -16777216);
                }
                mFont.drawStringz(mFont.smallFont, graphics, DataCenter.gI().classes[entry.classId].name, 208, 8 + i * this.listMenu.itemSize, 2, -3604601, -16777216);
                mFont.drawStringz(mFont.smallFont, graphics, entry.groupName, 268, 8 + i * this.listMenu.itemSize, 2, -3604601, -16777216);
            }
        }
        this.endClip(graphics);
        this.listMenu.paintWithScreen(graphics, this);
    }

    /**
     * Tab 2 table: the header at column 140 comes from thirdTabHeaders by option, so the option
     * must index that array.
     */
    private void paintThirdTab(final Graphics graphics) {
        mFont.drawStringz(mFont.boldFont, graphics, Caption.thirdTabHeaders[this.tabController.getSelectedOption()], 140, -15, 2, -6488, -10275328);
        // Option 3 is a group table with no class column; value and secondaryValue are both
        // formatted.
        if (this.tabController.getSelectedOption() == 3) {
            mFont.drawStringz(mFont.boldFont, graphics, Caption.headerThirdTabGroup, 70, -15, 2, -6488, -10275328);
            mFont.drawStringz(mFont.boldFont, graphics, Caption.headerSecondaryValue, 208, -15, 2, -6488, -10275328);
            mFont.drawStringz(mFont.boldFont, graphics, Caption.headerOwner, 268, -15, 2, -6488, -10275328);
            beginClip(graphics, this.listMenu);
            for (int i = 0; i < this.listMenu.itemCount; ++i) {
                if (this.listMenu.isIndexVisible(i)) {
                    final GoiRong_RankEntry entry = this.entries[i];
                    mFont.drawStringz(mFont.smallFont, graphics, new StringBuilder().append(i + 1).toString(), 22, 8 + i * this.listMenu.itemSize, 2, -3604601, -16777216);
                    mFont.drawStringz(mFont.smallFont, graphics, entry.groupName, 70, 8 + i * this.listMenu.itemSize, 2, -3604601, -16777216);
                    mFont.drawStringz(mFont.smallFont, graphics, Utils.formatNumber(entry.value), 140, 8 + i * this.listMenu.itemSize, 2, -3604601, -16777216);
                    mFont.drawStringz(mFont.smallFont, graphics, Utils.formatNumber(entry.secondaryValue), 208, 8 + i * this.listMenu.itemSize, 2, -3604601, -16777216);
                    mFont.drawStringz(mFont.smallFont, graphics, entry.name, 268, 8 + i * this.listMenu.itemSize, 2, -3604601, -16777216);
                }
            }
            this.endClip(graphics);
            this.listMenu.paintWithScreen(graphics, this);
        }
        else {
            mFont.drawStringz(mFont.boldFont, graphics, Caption.headerName, 70, -15, 2, -6488, -10275328);
            mFont.drawStringz(mFont.boldFont, graphics, Caption.headerClass, 208, -15, 2, -6488, -10275328);
            mFont.drawStringz(mFont.boldFont, graphics, Caption.headerGroup, 268, -15, 2, -6488, -10275328);
            beginClip(graphics, this.listMenu);
            for (int j = 0; j < this.listMenu.itemCount; ++j) {
                if (this.listMenu.isIndexVisible(j)) {
                    final GoiRong_RankEntry entry = this.entries[j];
                    mFont.drawStringz(mFont.smallFont, graphics, new StringBuilder().append(j + 1).toString(), 22, 8 + j * this.listMenu.itemSize, 2, -3604601, -16777216);
                    mFont.drawStringz(mFont.smallFont, graphics, entry.name, 70, 8 + j * this.listMenu.itemSize, 2, -3604601, -16777216);
                    mFont.drawStringz(mFont.smallFont, graphics, Utils.formatNumber(entry.value), 140, 8 + j * this.listMenu.itemSize, 2, -3604601, -16777216);
                    mFont.drawStringz(mFont.smallFont, graphics, DataCenter.gI().classes[entry.classId].name, 208, 8 + j * this.listMenu.itemSize, 2, -3604601, -16777216);
                    mFont.drawStringz(mFont.smallFont, graphics, entry.groupName, 268, 8 + j * this.listMenu.itemSize, 2, -3604601, -16777216);
                }
            }
            this.endClip(graphics);
            this.listMenu.paintWithScreen(graphics, this);
        }
    }

    /**
     * Every event clears selectedItem first, so the slot highlight lasts only until the next tap
     * that is not on an item.
     */
    @Override
    public final void handleEvent(final GoiRong_TouchRegion region, final int x, final int y) {
        super.handleEvent(region, x, y);
        this.selectedItem = null;
        switch (region.type) {
            case 1001: {
                // A negative pressedIndex means no row was hit, and the tap is ignored.
                if (region.owner.pressedIndex < 0) {
                    break;
                }
                // Stored per tab before applying, so a later onTabChanged restores it.
                GoiRongTabScreen.savedSelections[tabs.index] = region.owner.pressedIndex;
                this.applyOption(region.owner.pressedIndex);
                break;
            }
            case 1003: {
                if (region.owner.pressedIndex < 0) {
                    break;
                }
                // Opens the options for the tapped row using its name, its row index and the tap
                // position.
                this.showOptions(this.entries[region.owner.pressedIndex].name, region.owner.pressedIndex, x, y);
                break;
            }
            case 9980: {
                if (region.owner.pressedIndex < 0) {
                    break;
                }
                this.selectedGroup = region.owner.pressedIndex;
                // Builds the detail text: optional time line, wrapped description, rewards title,
                // then three lines per category.
                final String[] parts = Utils.spilt(this.groups[this.selectedGroup].texts[1], "\\n");
                this.lines.clear();
                final String timeText;
                if ((timeText = this.groups[this.selectedGroup].getTimeText()).length() > 0) {
                    this.lines.add("c#yellow" + timeText);
                }
                for (int i = 0; i < parts.length; ++i) {
                    // Each part is wrapped to width - 8 - 35 px.
                    this.lines.addAll(mFont.splitToVector(mFont.smallFont, parts[i], this.width - 8 - 35));
                }
                this.lines.add("c#blue" + Caption.rewardsTitle);
                // item rows are drawn starting at this line index
                this.scrollOffset = this.lines.size();
                for (int j = 0; j < this.groups[this.selectedGroup].categories.size(); ++j) {
                    this.lines.add("c#cyan- " + this.groups[this.selectedGroup].categories.get(j));
                    // The two blank lines leave room for the 28 px item row under each heading.
                    this.lines.add("");
                    this.lines.add("");
                }
                // Rebuilt with one row per line and a taller 150 px area; the view sizes its
                // scrolling from this count.
                this.menus[1] = new GoiRong_ScrollView((byte)1, 13, this.getContentY() + 45, this.width - 8 - 18, 150, 15, this.lines.size());
                this.detailMode = true;
                break;
            }
            case 9981: {
                this.detailMode = false;
                break;
            }
            case 6000: {
                // The region's tag is the Item given when createEvents built the 6000 region.
                this.selectedItem = (Item)region.tag;
                this.popupMenu = createItemPopup(region, this, this.selectedItem);
                break;
            }
        }
    }

    static {
        // Starts every ranking tab on option 0.
        GoiRongTabScreen.savedSelections = new int[3];
    }

    /** The answer to -22: the rows of the selected ranking ([B n] n rows); none shows the no-data text. */
    public final void readEntries(final Message message) throws java.io.IOException {
        // Called when the -22 answer arrives.
        this.entries = GoiRong_RankEntry.readList(message);
        this.showButton = this.entries.length > 0;
        // Without this the list would keep the empty row count set by applyOption.
        this.createListMenu();
    }

    /** A ranking panel has no bag tab. */
    @Override
    public final int getTabCount() {
        return 0;
    }
}
