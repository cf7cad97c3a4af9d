package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * A window with a tab strip in its title row (a panel of one tab shows its title). The last tab is the bag (getTabCount() is its
 * index): it lists the bag items the panel accepts (setItems picks them into itemList) in a
 * grid. An item put into the panel is taken out of the bag and held in skillArray (materials)
 * or lastActionTime (the main slots); closing the panel puts held items back (onClose).
 * Subclasses paint their tabs below getPanelOffset(), add widgets to a tab with addToTab, and
 * hear of tab changes through onTabChanged.
 */
public abstract class GoiRong_TabPanel extends UIScreen {
    public static final int BAG_GRID_ID = 9001;

    public GoiRong_TabBar tabs;
    public String title;
    // bag items listed on the bag tab (filled by setItems)
    public Vector itemList = new Vector();
    // items put into the panel: materials, and the main slots
    public Item[] skillArray = new Item[0];
    public Item[] lastActionTime = new Item[0];
    // the slot that opened the current item popup (set before createItemPopup), -1 the bag tab
    public int cooldown = -1;
    // what the item popup offers: 0 the plain bag actions (use, equip), else putting items in
    public int mode = 1;
    public GoiRong_SlotGrid bagGrid;
    // set when the panel shows the player's own items (the bag window): nothing is greyed out
    public boolean fromStock;
    private Vector tabWidgets = new Vector();
    private Vector widgetTabs = new Vector();

    public GoiRong_TabPanel(MainScreen screen, String[] tabTitles) {
        this.screen = screen;
        this.hasHeader = true;
        this.showAt(300);
        this.tabs = new GoiRong_TabBar(new GoiRong_MenuData(0, tabTitles), this);
        // a panel of one tab shows its title instead of the strip
        this.tabs.hidden = tabTitles.length <= 1;
        this.placeTabs(0);
        if (tabTitles.length > 0) {
            this.title = tabTitles[0];
        }
        this.addWidget(this.tabs);
        this.buildBagGrid();
        if (tabTitles.length > 1) {
            this.requestItems();
        }
    }

    /** A panel with one content tab and the bag tab. */
    public GoiRong_TabPanel(MainScreen screen, String title) {
        this(screen, new String[] {title, Caption.bagTab});
        this.title = title;
    }

    /** A panel that sets up its own tabs (setupTabs). */
    public GoiRong_TabPanel(MainScreen screen) {
        this(screen, new String[0]);
    }

    public GoiRong_TabPanel(MainScreen screen, int mode, String[] tabTitles) {
        this(screen, tabTitles);
        this.mode = mode;
    }

    /**
     * Replaces the tab strip: the first count lines of model, each tab tabWidth wide. The callers'
     * second value (170, 210) places nothing: the strip stands in the title row.
     */
    public void setupTabs(GoiRong_MenuData model, int frame, int tabWidth, int count) {
        this.removeWidget(this.tabs);
        if (count < model.lines.length) {
            String[] lines = new String[count];
            System.arraycopy(model.lines, 0, lines, 0, count);
            model.lines = lines;
        }
        this.tabs = new GoiRong_TabBar(model, this);
        this.tabs.hidden = count <= 1;
        this.placeTabs(tabWidth);
        this.addWidget(this.tabs);
        this.buildBagGrid();
    }

    /** The strip in the title row, left of the close button; tabWidth 0: the row's width shared out. */
    private void placeTabs(int tabWidth) {
        int room = this.width - 30;
        int w = tabWidth > 0 ? Math.min(room, tabWidth * this.tabs.getTabCount()) : room;
        this.tabs.setPosition(4, 5);
        this.tabs.setSize(Math.max(w, 1), GoiRong_TabBar.HEIGHT);
    }

    /**
     * Index of the bag tab: the last tab; -1 for a panel of one tab (it has none: its Combine or
     * Merge button must not put the held items back as the bag tab's button does).
     */
    public int getTabCount() {
        return this.tabs.getTabCount() > 1 ? this.tabs.getTabCount() - 1 : -1;
    }

    public int getMode() {
        return this.mode;
    }

    /** The content starts under the title row, which holds the strip. */
    @Override
    public int getPanelOffset() {
        return 29;
    }

    /** Shows widget only while tab is selected. */
    public void addToTab(GoiRong_Widget widget, int tab) {
        this.tabWidgets.addElement(widget);
        this.widgetTabs.addElement(new Integer(tab));
        this.syncTabWidgets();
    }

    private void syncTabWidgets() {
        int selected = this.tabs.getSelectedIndex();
        for (int i = 0; i < this.tabWidgets.size(); i++) {
            GoiRong_Widget w = (GoiRong_Widget) this.tabWidgets.elementAt(i);
            // a widget added to several tabs shows on each of them
            boolean shown = false;
            for (int j = 0; j < this.tabWidgets.size(); j++) {
                if (this.tabWidgets.elementAt(j) == w && ((Integer) this.widgetTabs.elementAt(j)).intValue() == selected) {
                    shown = true;
                }
            }
            if (shown && !this.widgets.contains(w)) {
                this.addWidget(w);
            } else if (!shown && this.widgets.contains(w)) {
                this.removeWidget(w);
            }
        }
    }

    /** Called after the user picks another tab. */
    public void onTabChanged(int index) {
        this.syncTabWidgets();
        this.cooldown = -1;
        if (this.popupMenu != null) {
            this.removeWidget(this.popupMenu);
            this.popupMenu = null;
        }
        if (index == this.getTabCount()) {
            this.loadItems();
        }
    }

    /** Asks the server for the bag and the equipment (the answer refills them). */
    public void requestItems() {
        try {
            Message.create((byte) 68).sendMessage();
        } catch (Exception e) {
            Utils.printlnException(e);
        }
    }

    /** Picks the items this panel lists; by default every item. */
    public void setItems(Item[] items) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                this.itemList.addElement(items[i]);
            }
        }
    }

    /**
     * Lists the bag again through setItems. A panel without a bag tab holds the listed items in
     * skillArray instead.
     */
    public void loadItems() {
        this.itemList.removeAllElements();
        Item[] bag = GoiRong_Player.getInstance().bagItems;
        if (bag != null) {
            this.setItems(bag);
        }
        if (this.getTabCount() <= 0 && this.skillArray.length > 0) {
            for (int i = 0; i < this.skillArray.length; i++) {
                this.skillArray[i] = i < this.itemList.size() ? (Item) this.itemList.elementAt(i) : null;
            }
        }
        if (this.bagGrid != null) {
            int cols = this.bagGrid.cellHeight;
            this.bagGrid.configure(1, this.bagGrid.itemSize, (this.itemList.size() + cols - 1) / cols);
        }
    }

    private void buildBagGrid() {
        int cols = (this.width - 28) / 32;
        if (cols < 1) {
            cols = 1;
        }
        int top = this.getPanelOffset() + 6;
        int rows = (this.getContentHeight() - top) / 32;
        if (rows < 1) {
            rows = 1;
        }
        this.bagGrid = new GoiRong_SlotGrid((byte) 1, (this.width - cols * 32) / 2, top, cols * 32, rows * 32, 32,
                0, cols);
    }

    /**
     * Puts a bag item into the panel: equipment into the first main slot when it is free, else
     * into the first free material slot. The item leaves the bag. False when there is no room.
     */
    public boolean putItem(Item item) {
        if (item == null) {
            return false;
        }
        Item[] target = null;
        int slot = -1;
        if (item.isGear() && this.lastActionTime.length > 0 && this.lastActionTime[0] == null) {
            target = this.lastActionTime;
            slot = 0;
        } else {
            for (int i = 0; i < this.skillArray.length; i++) {
                if (this.skillArray[i] == null) {
                    target = this.skillArray;
                    slot = i;
                    break;
                }
            }
        }
        if (target == null) {
            GameScreen.getInstance().showMessage(Caption.panelFullMessage, -65536);
            return false;
        }
        target[slot] = item;
        Item[] bag = GoiRong_Player.getInstance().getBag(item.indexTemp);
        if (bag != null && item.index >= 0 && item.index < bag.length && bag[item.index] == item) {
            bag[item.index] = null;
        }
        this.loadItems();
        return true;
    }

    /** Puts a held item back into its bag slot. */
    public void takeItem(Item item) {
        if (item == null) {
            return;
        }
        this.releaseFrom(this.skillArray, item);
        this.releaseFrom(this.lastActionTime, item);
        this.loadItems();
    }

    /** True when the item is held by the panel. */
    public boolean isHeld(Item item) {
        for (int i = 0; item != null && i < this.skillArray.length; i++) {
            if (this.skillArray[i] == item) {
                return true;
            }
        }
        for (int i = 0; item != null && i < this.lastActionTime.length; i++) {
            if (this.lastActionTime[i] == item) {
                return true;
            }
        }
        return false;
    }

    private void releaseFrom(Item[] held, Item only) {
        for (int i = 0; i < held.length; i++) {
            Item item = held[i];
            if (item == null || (only != null && item != only)) {
                continue;
            }
            held[i] = null;
            Item[] bag = GoiRong_Player.getInstance().getBag(item.indexTemp);
            // previews are copies of a held item: the slot is filled again by the item itself
            if (bag != null && item.index >= 0 && item.index < bag.length && bag[item.index] == null) {
                bag[item.index] = item;
            }
        }
    }

    /** The array the item lies in (its indexTemp): the bag unless a subclass says otherwise. */
    public Item[] getItemsFor(Item item) {
        return GoiRong_Player.getInstance().getBag(item.indexTemp);
    }

    /** Puts every held item back into the bag. */
    @Override
    public void onClose() {
        this.releaseFrom(this.lastActionTime, null);
        this.releaseFrom(this.skillArray, null);
        if (this.getTabCount() > 0) {
            this.itemList.removeAllElements();
        }
    }

    @Override
    public void paint(Graphics g) {
        // screens paint in screen coordinates; the content is drawn from the window's corner
        this.paintFrame(g, this.posX, this.posY, this.width, this.height, this.tabs.hidden ? this.title : null, (byte) 2,
                this.hasHeader);
        this.applyOffset(g, this.posX, this.posY);
        if (this.getTabCount() > 0 && this.tabs.getSelectedIndex() == this.getTabCount()) {
            this.paintBag(g);
        }
    }

    /** The bag tab: the listed items in the grid, or a note when there are none. */
    public void paintBag(Graphics g) {
        if (this.itemList.size() == 0) {
            mFont.drawString(mFont.defaultFont, g, Caption.emptyList, this.width / 2, this.bagGrid.posY + 20, 2, -1);
            return;
        }
        this.paintObject(g, this.bagGrid);
        int cols = this.bagGrid.cellHeight;
        for (int r = 0; r < this.bagGrid.itemCount; r++) {
            if (!this.bagGrid.isIndexVisible(r)) {
                continue;
            }
            for (int c = 0; c < cols; c++) {
                int i = r * cols + c;
                Item item = i < this.itemList.size() ? (Item) this.itemList.elementAt(i) : null;
                this.paintGridCell(g, c * 32, r * 32, item, i == this.bagGrid.pressedIndex, "");
            }
        }
        this.resetClip(g);
        this.bagGrid.paintScrollbarWith(g, this);
    }

    @Override
    public void update() {
        if (this.getTabCount() > 0 && this.tabs.getSelectedIndex() == this.getTabCount()) {
            this.bagGrid.animateScroll();
        } else if (this.getTabCount() < 0 && this.skillArray.length > 0) {
            // a panel of one tab shows what it lists of the bag in its own slots, as the bag is now
            this.loadItems();
        }
    }

    @Override
    public Vector createEvents() {
        Vector events = super.createEvents();
        if (this.getTabCount() > 0 && this.tabs.getSelectedIndex() == this.getTabCount() && this.itemList.size() > 0) {
            events.addElement(this.bagGrid.createRegion(BAG_GRID_ID, this));
        }
        return events;
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion event, int x, int y) {
        super.handleEvent(event, x, y);
        if (event.type == BAG_GRID_ID && event.owner != null) {
            int i = event.owner.pressedIndex;
            if (i >= 0 && i < this.itemList.size()) {
                this.cooldown = -1;
                this.popupMenu = this.createItemPopup(event, this, (Item) this.itemList.elementAt(i));
            }
        }
    }

    /** Item popup answers: put an item into the panel or take it out. */
    @Override
    public void handleCommandFrom(int id, Object data, mScreen from) {
        if (!(data instanceof Item)) {
            return;
        }
        if (id == GoiRong_ItemInfo.PUT_IN) {
            this.putItem((Item) data);
        } else if (id == GoiRong_ItemInfo.TAKE_OUT) {
            this.takeItem((Item) data);
        }
    }

    @Override
    public void handleResult(int id, Object result) {
    }

    /** Shows tab index as if the user had picked it. */
    public void selectPanelTab(int index) {
        this.tabs.selectTab(index);
        this.onTabChanged(this.tabs.getSelectedIndex());
    }

    // a badge on each tab (by index) that has something to do (a reward to claim...)
    public boolean[] activeTiles = new boolean[10];

    /** addToTab under the name the wheel panel calls it by. */
    public final void addButton(GoiRong_Widget widget, int tab) {
        this.addToTab(widget, tab);
    }

    public final int tabCount() {
        return this.getTabCount();
    }

    public final int bagTabIndex() {
        return this.getTabCount();
    }

    public final void addWidgetAt(GoiRong_Widget widget, int tab) {
        this.addToTab(widget, tab);
    }

    /** onClose under the name the item panels call it by before the bag tab's button. */
    public final void releaseHeldItems() {
        this.onClose();
    }

    /** Ends the guide of the current task step on this panel: its pointer is hidden. */
    public final void resetState() {
        DataCenter.gI().taskHelper.show = false;
    }

    /** Holds item in slots[i] (a panel's own slot array): it leaves its bag slot, the bag lists again. */
    public final void hold(Item[] slots, int i, Item item) {
        slots[i] = item;
        Item[] bag = GoiRong_Player.getInstance().getBag(item.indexTemp);
        if (bag != null && item.index >= 0 && item.index < bag.length && bag[item.index] == item) {
            bag[item.index] = null;
        }
        this.loadItems();
    }

    /** Puts the items of slots that are item back into their bag slots (when free) and empties those slots. */
    public final void release(Item[] slots, Item item) {
        for (int i = 0; item != null && i < slots.length; i++) {
            if (slots[i] == item) {
                slots[i] = null;
                Item[] bag = GoiRong_Player.getInstance().getBag(item.indexTemp);
                if (bag != null && item.index >= 0 && item.index < bag.length && bag[item.index] == null) {
                    bag[item.index] = item;
                }
            }
        }
        this.loadItems();
    }

    /** Holds equipment in the first free of slots 0 and 1, anything else in slot 2; false when full. */
    public final boolean holdGearOrMaterial(Item[] slots, Item item) {
        if (item == null) {
            return false;
        }
        int first = item.isGear() ? 0 : 2;
        int last = item.isGear() ? 1 : 2;
        for (int i = first; i <= last; i++) {
            if (slots[i] == null) {
                hold(slots, i, item);
                return true;
            }
        }
        GameScreen.getInstance().showMessage(Caption.panelFullMessage, -65536);
        return false;
    }

    /**
     * After the server sent the item lists again: each item held in slots becomes the bag's item at
     * its place (which leaves the bag again), or goes when that place no longer holds its template
     * (used up).
     */
    public final void refreshHeld(Item[] slots) {
        for (int i = 0; i < slots.length; i++) {
            Item held = slots[i];
            if (held == null) {
                continue;
            }
            Item[] bag = GoiRong_Player.getInstance().getBag(held.indexTemp);
            Item now = bag != null && held.index >= 0 && held.index < bag.length ? bag[held.index] : null;
            slots[i] = now != null && now.id == held.id ? now : null;
            if (slots[i] != null) {
                bag[held.index] = null;
            }
        }
    }

    /** True when slots holds item itself. */
    public static boolean holds(Item[] slots, Item item) {
        for (int i = 0; item != null && i < slots.length; i++) {
            if (slots[i] == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * Selects tab index from code: the strip moves and the tab's widgets show, as after a tap,
     * but onTabChanged is not called (a subclass overriding this does its own switching).
     */
    public void setTabIndex(int index) {
        this.tabs.selectTab(index);
        this.syncTabWidgets();
        this.cooldown = -1;
        if (this.popupMenu != null) {
            this.removeWidget(this.popupMenu);
            this.popupMenu = null;
        }
        if (index == this.getTabCount()) {
            this.loadItems();
        }
    }
}
