package valvonix.sg316;

import java.util.Vector;

/**
 * A strip of tabs, one per line of its menu data. Tapping a tab selects it; a tab panel that owns
 * the strip is then told through onTabChanged.
 */
public class GoiRong_TabBar extends GoiRong_Widget {
    {
        this.visible = this.enabled = true;
    }

    public static final int HEIGHT = 20;
    public GoiRong_MenuData data;
    public int index;

    public GoiRong_TabBar(GoiRong_MenuData data, mScreen2 owner) {
        this.parent = owner;
        this.data = data;
        this.setPosition(4, 30);
        this.setSize(owner.width - 8, HEIGHT);
    }

    public final int getSelectedIndex() {
        return this.index;
    }

    public final int getTabCount() {
        return this.data.lines.length;
    }

    public final void selectTab(int index) {
        if (index >= 0 && index < this.getTabCount()) {
            this.index = index;
        }
    }

    private int tabWidth() {
        int n = this.getTabCount();
        return n == 0 ? this.width : this.width / n;
    }

    @Override
    public void paint(Graphics g) {
        if (!this.isShown()) {
            return;
        }
        int w = this.tabWidth();
        for (int i = 0; i < this.getTabCount(); i++) {
            this.drawFrame(g, i * w, 0, w - 2, this.height, i == this.index ? 9 : 3, 0, 4, 1, 1);
            mFont.drawString(mFont.defaultFont, g, this.data.lines[i], i * w + w / 2, 5, 2,
                    i == this.index ? -2560 : -1);
        }
    }

    @Override
    public void update() {
    }

    @Override
    public Vector createEvents() {
        if (!this.isShown()) {
            return null;
        }
        Vector events = new Vector();
        int w = this.tabWidth();
        for (int i = 0; i < this.getTabCount(); i++) {
            events.addElement(new GoiRong_TouchRegion(i, i * w, 0, i * w + w, this.height, null, this));
        }
        return events;
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion area, int x, int y) {
        if (!this.isActive() || area == null || area.type == this.index) {
            return;
        }
        this.selectTab(area.type);
        mSound.gI().playClick();
        if (this.parent instanceof GoiRong_TabPanel) {
            ((GoiRong_TabPanel) this.parent).onTabChanged(this.index);
        }
    }

    // the strip as a horizontal list, for screens that paint the bar themselves (createRegion)
    public GoiRong_ScrollView list;

    /** A strip of w by h at (x, y) of owner; tabWidth is the width each tab gets. */
    public GoiRong_TabBar(GoiRong_MenuData data, int x, int y, int w, int h, int tabWidth, mScreen2 owner) {
        this(data, owner);
        this.setPosition(x, y);
        this.setSize(w, h);
    }

    /** The y just below the strip, in the owner's coordinates. */
    public final int getBottom() {
        return this.posY + this.height;
    }

    /**
     * One hit area over the whole strip for a screen that lists the bar among its own areas: its
     * type is the menu's id and its owner's pressedIndex is the tab touched.
     */
    public final GoiRong_TouchRegion createRegion() {
        return this.getList().createRegion(this.data.type, this.parent);
    }

    /** The strip as a horizontal list of its tabs (made on first use). */
    public final GoiRong_ScrollView getList() {
        if (this.list == null || this.list.itemCount != this.getTabCount()) {
            this.list = new GoiRong_ScrollView((byte) 0, this.posX, this.posY, this.width, this.height, this.tabWidth(),
                    this.getTabCount());
        }
        this.list.setPosition(this.posX, this.posY);
        return this.list;
    }

    public final int getSelected() {
        return this.getSelectedIndex();
    }

    /** The tabs' frames at the strip's place, for a screen painting the strip itself. */
    public final void paintBar(Graphics g) {
        int w = this.tabWidth();
        for (int i = 0; i < this.getTabCount(); i++) {
            this.drawFrame(g, this.posX + i * w, this.posY, w - 2, this.height, i == this.index ? 9 : 3, 0, 4, 1, 1);
        }
    }

    /** The tabs' captions, the owner being at (x, y) on the display. */
    public final void paintLabels(Graphics g, int x, int y) {
        int tx = g.translateX;
        int ty = g.translateY;
        this.applyOffset(g, x + this.posX, y + this.posY);
        int w = this.tabWidth();
        for (int i = 0; i < this.getTabCount(); i++) {
            mFont.drawString(mFont.defaultFont, g, this.data.lines[i], i * w + w / 2, 5, 2,
                    i == this.index ? -2560 : -1);
        }
        this.applyOffset(g, tx, ty);
    }

    /** getSelectedIndex under the name the ranking panel's option strip is read by. */
    public final int getSelectedOption() {
        return this.getSelectedIndex();
    }

    // by tab index: a locked tab cannot stay selected; a highlighted one has something to claim
    public boolean[] locked = new boolean[16];
    public boolean[] highlighted = new boolean[16];
    // set by refreshBadges: some tab other than the selected one is highlighted
    public boolean hasBadge;
    // widgets shown only while their tab is selected (setButton), and their tabs
    private Vector controls = new Vector();
    private Vector controlTabs = new Vector();

    /** The selected tab, or the first tab after it that is not locked when it is. */
    public final int getFocusIndex() {
        int n = this.getTabCount();
        for (int k = 0; k < n; k++) {
            int i = (this.index + k) % n;
            if (!this.locked[i]) {
                return i;
            }
        }
        return this.index;
    }

    /** Shows widget only while tab is selected (see updateScroll). */
    public final void setButton(GoiRong_Widget widget, int tab) {
        this.controls.addElement(widget);
        this.controlTabs.addElement(Integer.valueOf(tab));
        widget.setHidden(tab != this.index);
    }

    /** Frame update of a strip its screen drives: the list scrolls, the attached widgets follow the tab. */
    public final void updateScroll() {
        if (this.list != null) {
            this.list.animateScroll();
        }
        // a widget added for several tabs shows on each of them
        for (int i = 0; i < this.controls.size(); i++) {
            ((GoiRong_Widget) this.controls.elementAt(i)).setHidden(true);
        }
        for (int i = 0; i < this.controls.size(); i++) {
            if (((Integer) this.controlTabs.elementAt(i)).intValue() == this.index) {
                ((GoiRong_Widget) this.controls.elementAt(i)).setHidden(false);
            }
        }
    }

    /** Looks at the highlighted flags again after they changed. */
    public final void refreshBadges() {
        this.hasBadge = false;
        for (int i = 0; i < this.getTabCount() && i < this.highlighted.length; i++) {
            if (this.highlighted[i] && i != this.index) {
                this.hasBadge = true;
            }
        }
    }

    /** A dot on each highlighted tab, the owner being at (x, y) on the display. */
    public final void paintBadges(Graphics g, int x, int y) {
        int tx = g.translateX;
        int ty = g.translateY;
        this.applyOffset(g, x + this.posX, y + this.posY);
        int w = this.tabWidth();
        g.setImage(0xFFFF3030);
        for (int i = 0; i < this.getTabCount() && i < this.highlighted.length; i++) {
            if (this.highlighted[i]) {
                g.drawImage((i + 1) * w - 8, 2, 4, 4);
            }
        }
        this.applyOffset(g, tx, ty);
    }

    // a compact strip sits over the first tabs of its owner's main strip (attachHeader): the main
    // strip shows those tabs, so the compact one paints nothing of its own
    public boolean compactMode;

    /** Puts this strip over the first tabs of header, one of its tabs on each. */
    public final void attachHeader(GoiRong_TabBar header) {
        int n = header.getTabCount();
        this.setPosition(header.posX, header.posY);
        this.setSize(n == 0 ? header.width : header.width * this.getTabCount() / n, header.height);
    }

    /**
     * Adds widget to the owner, shown only while this strip's tab is selected. A strip inside a
     * tab panel stands for the panel's first tabs (the shop's market pair): the panel shows widget
     * only while its own tab of that index is selected, too.
     */
    public final void addWidget(GoiRong_Widget widget, int tab) {
        if (this.parent instanceof GoiRong_TabPanel) {
            ((GoiRong_TabPanel) this.parent).addToTab(widget, tab);
        } else {
            this.parent.addWidget(widget);
        }
        this.setButton(widget, tab);
    }

    /** Frame update of a strip its screen drives (updateScroll). */
    public final void updateTabs() {
        this.updateScroll();
    }

    /** Paints a strip its screen drives at the strip's place (the origin being the screen's corner). */
    public final void paintTabs(Graphics g) {
        if (this.compactMode) {
            return;
        }
        int tx = g.translateX;
        int ty = g.translateY;
        this.applyOffset(g, tx + this.posX, ty + this.posY);
        this.paint(g);
        this.applyOffset(g, tx, ty);
    }

    /** createRegion under the name the shop calls it by. */
    public final GoiRong_TouchRegion getTouchRegion() {
        return this.createRegion();
    }

    /** The tab last picked (selectTab applies a pick at once). */
    public final int getPendingIndex() {
        return this.getSelectedIndex();
    }

    // the height the content under a sub-tab strip has (set by the social panels)
    public int contentHeight;

    /** selectTab under the names the chat and social panels call it by. */
    public final void select(int index) {
        this.selectTab(index);
    }

    public final void setSelectedIndex(int index) {
        this.selectTab(index);
    }

    /** addWidget(widget, tab) under the names the social and party panels call it by. */
    /**
     * Adds widget to the owner, shown only while this strip's tab is selected (updateScroll); the
     * page of a tab panel the strip lives on is set by attach.
     */
    public final void addControl(GoiRong_Widget widget, int tab) {
        this.parent.addWidget(widget);
        this.setButton(widget, tab);
    }

    /**
     * The strip lives on page of its tab panel (a strip of sub-tabs): the widgets added so far
     * with addControl show only on that page.
     */
    public final void attach(int page) {
        if (!(this.parent instanceof GoiRong_TabPanel)) {
            return;
        }
        for (int i = 0; i < this.controls.size(); i++) {
            GoiRong_Widget w = (GoiRong_Widget) this.controls.elementAt(i);
            ((GoiRong_TabPanel) this.parent).addToTab(w, page);
        }
    }

    /** getSelectedIndex under the name the party panel reads its sub-tab strip by. */
    public final int getSelectedTab() {
        return this.getSelectedIndex();
    }

    /** addControl under the name the party panel calls it by (widgets of one of its sub-tabs). */
    public final void addTab(GoiRong_Widget widget, int tab) {
        this.addControl(widget, tab);
    }
}
