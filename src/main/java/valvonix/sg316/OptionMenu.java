/*
 * Builds and runs a tap-driven pop-up menu. init turns the option strings into row labels, per-row
 * titles and a window size; paint draws the wrapped title and the rows; a tap on a row arms a
 * short countdown that update runs down before acting on that row. What happens next depends on
 * actionCode. Zero or above sends the row to the server or opens a nested OptionMenu of its
 * comma-separated sub-options; -2, -3 and -4 send a message and leave the menu open; any other
 * value closes the menu and switches on the row's entry in actions. While the menu is the topmost
 * screen, update also places the shared task-helper pointer over it.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class OptionMenu extends UIScreen 
{
    /**
     * Row labels, one per non-empty option. A label may carry comma-separated sub-options after
     * its visible text, and paint shows only the part before the first comma.
     */
    private String[] items;
    /**
     * Title wrapped to the window width minus 18; each line takes 14 px in paint.
     */
    private Vector lines;
    /**
     * Scrolling row list; its pressedIndex is the row acted on, and its hoverIndex changes how a
     * row is drawn.
     */
    private GoiRong_ScrollView list;
    /**
     * Frames left before a tapped row is acted on: handleEvent sets it to 3, update counts it
     * down, and 0 means nothing is pending.
     */
    private int selectDelay;
    /**
     * Local action code per row, read by the switch in update only when actionCode is negative and
     * not -2, -3 or -4.
     */
    private int[] actions;
    /**
     * Entity the menu acts on. The player actions cast it to GoiRong_Player and read its name, so
     * a non-player or null target ends in a logged exception.
     */
    public Entity target;
    /**
     * Row chosen in the parent menu when this is a nested menu, and -1 in a top-level menu. It is
     * sent alongside the row and also moves the task-helper pointer.
     */
    public int subIndex = -1;
    /**
     * Menu code: -1 selects the local switch over actions, 30000 sends the choice together with
     * the selected bag slot, and other values of zero or more send it with message 53.
     */
    public int actionCode = -1;
    /**
     * Title for each row's nested menu, taken from the middle part of a three-part '#' option; it
     * stays empty when the option had no such part.
     */
    private String[] subTitles;
    /**
     * True when title lines plus options reach ten rows. The list then starts just under the
     * content top and runs toward the bottom edge, and the close button is hidden.
     */
    private boolean largeList;
    private GoiRong_Button closeButton;

    /**
     * Must run before items, list or actions are used, since each constructor sizes its actions
     * from items. Empty option strings are dropped, so row i of the list is the i-th non-empty
     * option.
     */
    private void init(MainScreen mainScreen, String title, String[] options) {

        screen = mainScreen;
        hasHeader = false;
        // Every row starts with an empty nested-menu title, so subTitles never holds null.
        subTitles = new String[options.length];
        int index=0;
        for (index = 0; index < options.length; index++) {
            subTitles[index] = "";
        }
        Vector optionList = new Vector();
        index = 0;
        for (index = 0; index < options.length; index++) {
            if (options[index].length() > 0) {
                String[] parts;
                // An option with two '#' marks gives the label parts[0]+parts[2], and its subtitle
                // goes under the row index the label is about to get. Example: 'Buy#Pick
                // one#,Sword,Shield' yields label 'Buy,Sword,Shield' and subtitle 'Pick one'.
                String optioName = (parts = Utils.spilt( options[index],"#"))[0];
                // With fewer than three parts the label is just parts[0] and the row keeps its
                // empty subtitle.
                if (parts.length > 2) {
                    optioName = parts[0] + parts[2];
                    subTitles[optionList.size()] = parts[1];
                }

                // Labels that DataFont.lookup does not find get a fixed prefix added before being
                // stored; labels it finds are stored as they are.
                if (DataFont.lookup(optioName) == null) {
                    optionList.addElement(":-chat" + optioName);
                } else {
                    optionList.addElement(optioName);
                }
            }
        }
        this.items = new String[optionList.size()];
        for (index = 0; index < optionList.size(); index++) {
            this.items[index] = (String)optionList.elementAt(index);
        }
        // Sized to the row count so update can index it by row even when a constructor does not
        // fill it.
        this.actions = new int[this.items.length];
        for (index = 0; index < this.actions.length; index++) {
            int[] array = this.actions;
            array[index] = array[index];
        }
        // Starts at 160 by 200; the loop below only ever widens it.
        setSize(160, 200);
        index = 0;
        // Width follows the widest option text plus 50 px, measured on the part before the first
        // comma. Options whose first part contains '#' are skipped and never widen the window.
        for (index = 0; index < options.length; index++) {
            String name;
            if ((name = Utils.spilt(options[index],",")[0]).contains("#")) {
                continue;
            }

        int font = mFont.getWidth(mFont.defaultFont, name) + 50;
        if(font>width){
          setSize(font, height);
        }
            }
        // Floor of 230 px, whatever the option text.
        if (width < 230) {
            width=230;
        }
        // Wrapped 18 px narrower than the window, so text drawn from x 10 stays inside the frame.
        if (title.length() > 0) {
            this.lines = mFont.splitToVector(mFont.defaultFont,title,width - 18);
        } else {
            this.lines = new Vector();
        }
        // index counts rows (every original option plus every title line); size is the number of
        // title lines to reserve above the list.
        index = options.length + this.lines.size();
        int size = this.lines.size();
        // with ten or more rows the title lines are not counted into the list height
        if (index >= 10) {
            size = 0;
            this.lines.size();
            this.largeList = true;
        }
        // Small-layout example: 3 options and 2 title lines give 5 rows, so index becomes 3 and
        // size stays 2. The list then starts 2 * 14 + 8 = 36 px below the content top and is 17 *
        // 3 = 51 px tall.
        index-=size;
        updateLayout();
        showAt(width);
        if (this.largeList) {
            // In the large layout the list starts 8 px below the content top, and its height
            // covers all counted rows but one. Example: 8 options and 3 title lines give 11 rows,
            // so the list is 17 * 10 = 170 px tall.
            // It stops at the window's bottom; the rows below it scroll into view.
            this.list = new GoiRong_ScrollView((byte)1, 15, getContentTop() + size * 14 + 8, width - 20, Math.min(17 * (index - 1), height - getContentTop() - 16), 17, options.length);
        } else {
            // Rows are 17 px each, and the list is built with one slot per original option.
            this.list = new GoiRong_ScrollView((byte)1, 15, getContentTop() + size * 14 + 8, width - 20, 17 * index, 17, options.length);
        }
        // Sits 70 px in from the right and 29 px up from the bottom; its id 1000 is the region
        // type handleEvent closes on.
        this.closeButton = createButton(width - 70, height - 29, Caption.close, this, 1000, -8);
        // Hidden in the large layout, where the list can reach down to 8 px above the window's
        // bottom edge.
        this.closeButton.setHidden(this.largeList);

        mSound.gI().playClip1();
    }

    /**
     * Menu whose rows map to local action codes. intdata[i] becomes the action of the i-th
     * non-empty option, so intdata needs at least that many entries and any extra entries are
     * unused. actionCode stays -1, so a tap runs the switch in update.
     */
    public OptionMenu(MainScreen screen_, String title, String[] options, int[] intdata) {
        init(screen_, title, options);
        this.actions = new int[this.items.length];
        for (int i = 0; i < this.actions.length; i++) {
            this.actions[i] = intdata[i];
        }
    }

    /**
     * Same as the intdata constructor, but also records the entity whose name the player actions
     * (50 to 63 and 4001 to 4004) read.
     */
    public OptionMenu(MainScreen screen_, String title, String[] options, int[] actions, Entity owner) {
        this.init(screen_, title, options);
        this.target = owner;
        this.actions = new int[this.items.length];
        for (int i = 0; i < this.actions.length; i++) {
            this.actions[i] = actions[i];
        }
    }

    /**
     * Server-driven menu with no local actions set. A tap sends actionCode with the row (or, for
     * 30000, with the selected bag slot), unless the row carries comma sub-options.
     */
    public OptionMenu(MainScreen screen_, String title, String[] options, int actionCode_) {
        this.init(screen_, title, options);
        this.actionCode = actionCode_;
    }

    /**
     * Nested menu opened from update for a row with sub-options; subIndex records the parent row,
     * so the final message carries both indexes.
     */
    private OptionMenu(MainScreen screen_, String title, String[] options, int trigger, int subIndex_) {
        this.init(screen_, title, options);
        this.subIndex = subIndex_;
        this.actionCode = trigger;
    }

    /**
     * Commands and results from other screens are ignored; the menu reacts only to touch regions
     * and its per-frame update.
     */
    @Override
    public final void handleCommandFrom(final int id, final Object data, final mScreen owner) {
    }

    @Override
    public final void handleResult(final int type, final Object data) {
    }

    /**
     * Draws in window coordinates after applyOffset: the frame, the wrapped title at x 10 with 14
     * px spacing, then each visible row. resetClip undoes the clipping at the end.
     */
    @Override
    public final void paint(final Graphics g) {
        paintFrame(g, posX, posY, width, height, "", (byte)2, hasHeader);
        applyOffset(g, posX, posY);
        int textY=0;
        textY = getContentTop() + 10;
        // In the large layout the title starts at a fixed y of 15 instead of 10 px below the
        // content top.
        if (largeList) {
            textY = 15;
        }
        int line = 0;
        while (line < lines.size()) {
            mFont.drawString(mFont.defaultFont, g, (String)lines.elementAt(line), 10, textY + line * 14, 0, -1, -16777216);
            ++line;
        }
        paintObject(g, list);
        int row = 0;
        while (row < items.length) {

            // Only rows the scroll view reports as visible are drawn, each at row * itemSize.
            if (list.isIndexVisible(row)) {
                if (row == list.pressedIndex) {
                    // The pressed row gets a highlight rectangle 25 px narrower than the list.
                    GoiRong_GdxUtils.drawImageRect(g, -7, 0, 20, row * list.itemSize, list.width - 25, list.itemSize);
                }
                final String s;
                // The hovered row is drawn one pixel right and one pixel lower (x 1, y 8 instead
                // of 0, 7), which shifts it slightly as feedback.
                if (row == list.hoverIndex) {
                    mFont.drawString(mFont.defaultFont, g, s = Utils.spilt( items[row],",")[0], 1, 8 + row * list.itemSize, 0, -1, -16777216);
                }
                else {
                    mFont.drawString(mFont.defaultFont, g, s = Utils.spilt(items[row],",")[0], 0, 7 + row * list.itemSize, 0, -1, -16777216);
                }
            }
            ++row;
        }
        resetClip(g);

    }

    /**
     * Runs once per frame. It advances the list's scroll animation, positions the task helper,
     * then counts down selectDelay and acts on the pressed row on the tick it reaches zero.
     * Everything sits in one try, so an exception in any handler is logged and the frame
     * continues.
     */
    @Override
    public final void update() {
        String[] parts;
        try {
            list.animateScroll();
            // The helper is moved only while helpers are enabled and this menu is the last entry
            // of vecScreen, so a menu covered by another screen leaves it alone.
            if (!DataCenter.isHelperDisabled() && screen.vecScreen.lastElement().equals(this)) {
                int helperX;
                // With no rows, the helper points at the centre of the close button in screen
                // coordinates (window position plus button position).
                if (items.length == 0) {
                    DataCenter.gI().taskHelper.setXY(posX + closeButton.posX + closeButton.width / 2, posY + closeButton.posY + closeButton.height / 2);
                    DataCenter.gI().taskHelper.show = true;
                }
                else {
                    // The NPC to check comes from the current step. It falls back to the current
                    // quest task when there is no step or the step's idNpc is -1, and stays -1
                    // when neither gives one.
                    int npcID = -1;
                    final DataTemplateStep step;
                    if ((step = GameScreen.getInstance().getCurrentStep()) != null) {
                        npcID = step.idNpc;
                    }
                    if (npcID == -1) {
                        final DataTemplateTask currentQuestTask;
                        if ((currentQuestTask = GameScreen.getInstance().getCurrentQuestTask()) != null) {
                            npcID = currentQuestTask.idNpc;
                        }
                    }
                    final Npc npc;
                    // Offsets inside the menu apply only when that NPC is loaded and within 40
                    // units of the player. The mouseX and mouseY pair on GameScreen then picks the
                    // y offset, and subIndex picks a different one in nested menus.
                    if ((npc = GameScreen.getInstance().getNpcById(npcID)) != null && Utils.getRangePositive(GoiRong_Player.getInstance().posX, GoiRong_Player.getInstance().posY, npc.posX, npc.posY) < 40) {
                        if (GameScreen.getInstance().mouseX == 5 && (GameScreen.getInstance().mouseY == 9 || GameScreen.getInstance().mouseY == 10)) {
                            helperX = posX + 60;
                            DataCenter.gI().taskHelper.setXY(helperX, posY + 110);
                            DataCenter.gI().taskHelper.show = true;
                        }
                        else if (GameScreen.getInstance().mouseX == 5 && (GameScreen.getInstance().mouseY == 11 || GameScreen.getInstance().mouseY == 12)) {
                            helperX = posX + 60;
                            DataCenter.gI().taskHelper.setXY(helperX, posY + 125);
                            DataCenter.gI().taskHelper.show = true;
                        }
                        else if (GameScreen.getInstance().mouseX == 5 && GameScreen.getInstance().mouseY == 13) {
                            if (subIndex == -1) {
                                helperX = posX + 90;
                                DataCenter.gI().taskHelper.setXY(helperX, posY + 110);
                            }
                            else {
                                helperX = posX + 60;
                                DataCenter.gI().taskHelper.setXY(helperX, posY + 45);
                            }
                            DataCenter.gI().taskHelper.show = true;
                        }
                        else if (GameScreen.getInstance().mouseX == 14 && GameScreen.getInstance().mouseY == 0) {
                            if (subIndex == -1) {
                                helperX = posX + 60;
                                DataCenter.gI().taskHelper.setXY(helperX, posY + 80);
                            }
                            else {
                                helperX = posX + 60;
                                DataCenter.gI().taskHelper.setXY(helperX, posY + 45);
                            }
                            DataCenter.gI().taskHelper.show = true;
                        }
                        else if (!lines.isEmpty()) {
                            helperX = posX + 60;
                            DataCenter.gI().taskHelper.setXY(helperX, posY + 60);
                            DataCenter.gI().taskHelper.show = true;
                        }
                        else {
                            helperX = posX + 60;
                            DataCenter.gI().taskHelper.setXY(helperX, posY + 45);
                            DataCenter.gI().taskHelper.show = true;
                        }
                    }
                    else if (GameScreen.getInstance().focusEntity instanceof GoiRong_Player && GameScreen.getInstance().mouseX == 10 && GameScreen.getInstance().mouseY == 2) {
                        helperX = posX + 60;
                        DataCenter.gI().taskHelper.setXY(helperX, posY + 80);
                        DataCenter.gI().taskHelper.show = true;
                    }
                    else if (GameScreen.getInstance().mouseX == 10 && GameScreen.getInstance().mouseY == 1) {
                        helperX = posX + 60;
                        DataCenter.gI().taskHelper.setXY(helperX, posY + 60);
                        DataCenter.gI().taskHelper.show = true;
                    }
                }
            }
            // the chosen row is handled once the delay set in handleEvent runs out
            if (selectDelay <= 0) {
                return;
            }
            // Example: handleEvent sets 3, so the next two calls go 3 to 2 and 2 to 1 and return.
            // The third call after the tap takes it to 0 and goes on to act.
            --selectDelay;
            // Nothing is done either if the list has no pressed row or that row lies outside
            // items.
            if (selectDelay != 0 || list.pressedIndex < 0 || list.pressedIndex >= items.length) {
                return;
            }
            
            if (actionCode >= 0) {
                // The menu closes before sending a message or opening the nested menu.
                close();
                if (subIndex >= 0) {
                    // Nested choice on a bag item: message -25 carries the selected bag slot as a
                    // short, then the parent row and this row as bytes.
                    if (actionCode == 30000) {
                        final Message msg;
                        (msg = new Message((byte)(-25))).writeShort(GameScreen.getInstance().getSelectedItemIndex());
                        msg.writeByte(subIndex);
                        msg.writeByte(list.pressedIndex);
                        msg.sendMessage();
                        // A single-use item in that slot triggers a bag refresh and clears
                        // healthBar right away; an empty slot skips this.
                        if (GoiRong_Player.getInstance().bagItems[GameScreen.getInstance().getSelectedItemIndex()] != null && GoiRong_Player.getInstance().bagItems[GameScreen.getInstance().getSelectedItemIndex()].isSingleUse()) {
                            GoiRong_Player.getInstance().updateBag();
                            GameScreen.getInstance().healthBar = null;
                        }
                        return;
                    }
                    // Other nested choices send message 53 with actionCode, parent row and row.
                    // Example: parent row 2 and row 1 under code 40 send 40, 2, 1.
                    final Message msg2;
                    (msg2 = new Message((byte)53)).writeShort(actionCode);
                    msg2.writeByte(subIndex);
                    msg2.writeByte(list.pressedIndex);
                    msg2.sendMessage();
                    return;
                }
                else {
                    // A top-level row whose label has no comma sub-options is sent directly,
                    // without a subIndex byte.
                    if ((parts = Utils.spilt(items[list.pressedIndex],",")).length < 2) {
                        if (actionCode != 30000) {
                            final Message msg3;
                            (msg3 = new Message((byte)53)).writeShort(actionCode);
                            msg3.writeByte(list.pressedIndex);
                            msg3.sendMessage();
                            return;
                        }
                        // Code 30000 sends only the bag slot and the row, then does the same
                        // single-use check.
                        final Message msg4;
                        (msg4 = new Message((byte)(-25))).writeShort(GameScreen.getInstance().getSelectedItemIndex());
                        msg4.writeByte(list.pressedIndex);
                        msg4.sendMessage();
                        if (GoiRong_Player.getInstance().bagItems[GameScreen.getInstance().getSelectedItemIndex()] != null && GoiRong_Player.getInstance().bagItems[GameScreen.getInstance().getSelectedItemIndex()].isSingleUse()) {
                            GoiRong_Player.getInstance().updateBag();
                            GameScreen.getInstance().healthBar = null;
                        }
                        return;
                    }
                    else {
                        // Otherwise the parts after the first comma become the nested menu's
                        // options, titled with that row's subtitle. Example: row 0 labelled
                        // 'Buy,Sword,Shield' opens a menu of 'Sword' and 'Shield' whose choice
                        // later sends subIndex 0.
                        final String[] subOptions = new String[parts.length - 1];
                        int i = 0;
                        while (i < subOptions.length) {
                            subOptions[i] = parts[i + 1];
                            ++i;
                        }
                        GameScreen.getInstance().setScreen(new OptionMenu(screen, subTitles[list.pressedIndex], subOptions, actionCode, list.pressedIndex));
                        return;
                    }
                }
            }
            else {
                // Codes -2, -3 and -4 send their message and return before close(), so the menu
                // stays open after the choice.
                if (actionCode == -2) {
                    final Message msg5;
                    (msg5 = new Message((byte)5)).writeByte(list.pressedIndex);
                    msg5.sendMessage();
                    return;
                }
                if (actionCode == -3 || actionCode == -4) {
                    final Message msg6;
                    (msg6 = new Message((byte)53)).writeShort(actionCode);
                    msg6.writeByte(list.pressedIndex);
                    msg6.sendMessage();
                    return;
                }
                
                // Every other negative actionCode, including the default -1, closes the menu and
                // runs the row's local action. actions holds zeros when no constructor filled it,
                // which selects case 0.
                close();
                // Cases that open a submenu build a new OptionMenu whose action array lists codes
                // handled further down. Cases that need a level call checkLevel, which shows its
                // own message and does nothing else on failure.
                switch (actions[list.pressedIndex]) {
                    case 0: {
                        try {
                            if (checkLevel(3)) {
                                // Needs level 3; the two submenu rows map to 100 and 101, which
                                // clear slots 0 and 1.
                                screen.setScreen(new OptionMenu(screen, "", Caption.menuOptions100, new int[] { 100, 101 }));
                            }
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }
                    case 1: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(37);
                        return;
                    }
                    case 2: {
                        try {
                            screen.setScreen(new OptionMenu(screen, "", Caption.menuOptions104, new int[] { 104, 105 }));
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }
                    case 3: {
                        try {
                            if (checkLevel(1)) {
                                // Needs level 1; rows map to 106, 107 and 127, which clear slots
                                // 18, 19 and 30.
                                screen.setScreen(new OptionMenu(screen, "", Caption.menuOptions106, new int[] { 106, 107, 127 }));
                            }
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }
                    case 4: {
                        try {
                            // Rows map to 108 to 112, each sending slot pair 8 with a value from 1
                            // to 5.
                            screen.setScreen(new OptionMenu(screen, Caption.menuTitle108, Caption.menuOptions108, new int[] { 108, 109, 110, 111, 112 }));
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }
                    case 5: {
                        try {
                            // Rows map to 113 to 117, which send slot pairs 9 to 13 with the
                            // player's charClass.
                            screen.setScreen(new OptionMenu(screen, Caption.menuTitle113, Caption.menuOptions113, new int[] { 113, 114, 115, 116, 117 }));
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }
                    case 6: {
                        try {
                            // Rows map to 118 to 121, which send slot pairs 14 to 17 with
                            // charClass.
                            screen.setScreen(new OptionMenu(screen, Caption.menuTitle118, Caption.menuOptions118, new int[] { 118, 119, 120, 121 }));
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }
                    case 7: {
                        // Cases 7 and 9 do the same thing: they clear slot 50 with no level check,
                        // unlike 201.
                        openPanelFifty();
                        return;
                    }
                    case 8: {
                        GameScreen.getInstance();
                        // Slot pair 8 with 0, just below the values used by 108 to 112.
                        GameScreen.sendSlotPair(8, 0);
                        return;
                    }
                    case 9: {
                        openPanelFifty();
                        return;
                    }
                    case 10: {
                        // Cases 10 and 206 both open the level-5 submenu.
                        openMenuList();
                        return;
                    }
                    case 11: {
                        try {
                            GameScreen.getInstance();
                            GameScreen.sendSlotClear(86);
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }
                    case 12: {
                      // Cases 12 and 602 both go through openPanel57, and 13 and 601 both go
                      // through openJoinDialog.
                      openPanel57();
                      return;
                    }
                    case 13: {
                        openJoinDialog();
                        return;
                    }
         
                    case 14: {
                        try {
                            screen.setScreen(new GoiRong_TradeInPanel(screen));
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }
                    case 15: {
                        try {
                          screen.setScreen(new GoiRong_MaterialSubmit(screen));
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }
           
                    case 16: {
                        // Finds the first loaded NPC with templateId 59 and requests an
                        // interaction with it; if none is loaded, nothing happens.
                        int i = 0;
                        while (i < GameScreen.getInstance().vNpc.size()) {
                            final Npc npc;
                            if ((npc = (Npc) GameScreen.getInstance().vNpc.get(i)).templateId == 59) {
                                GameScreen.getInstance();
                                GameScreen.requestNpcInteract(npc);
                                return;
                            }
                            ++i;
                        }
                        return;
                    }

                    case 50: {
                        try {
                            // The player cases read only target's name. The cast and name lookup
                            // sit inside the try, so a non-player or null target is logged and the
                            // action is skipped.
                            final GoiRong_Player player = (GoiRong_Player)target;
                            GameScreen.getInstance();
                            GameScreen.sendAddFriend(player.name);
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }

                    case 52: {
                        try {
                            final GoiRong_Player player = (GoiRong_Player)target;
                            final Message msg;
                            (msg = new Message((byte)32)).writeUTF(player.name);
                            msg.sendMessage();
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }

                    case 54: {
                        try {
                            final GoiRong_Player player = (GoiRong_Player)target;
                            GameScreen.getInstance().sendChatCommand(player.name);
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }
                    case 58: {
                        try {
                            final GoiRong_Player player = (GoiRong_Player)target;
                            final Message msg;
                            (msg = new Message((byte)19)).writeUTF(player.name);
                            msg.sendMessage();
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }
                    case 60: {
                        try {
                            final GoiRong_Player player = (GoiRong_Player)target;
                            final Message msg;
                            (msg = Message.newSubMessage((byte)(-104))).writeUTF(player.name);
                            msg.sendMessage();
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }
                    case 61: {
                        try {
                            final GoiRong_Player player = (GoiRong_Player)target;
                            final Message msg;
                            (msg = Message.newSubMessage((byte)(-105))).writeUTF(player.name);
                            msg.sendMessage();
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }

                    case 63: {
                        try {
                            final GoiRong_Player player = (GoiRong_Player)target;
                            final Message mm;
                            (mm = Message.newSubMessage((byte)(-5))).writeUTF(player.name);
                            mm.sendMessage();
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }
                    // Cases 100 to 105 clear slots 0 to 5, that is, the action minus 100.
                    case 100: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(0);
                        return;
                    }
                    case 101: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(1);
                        return;
                    }
                    case 102: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(2);
                        return;
                    }

                    case 103: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(3);
                        return;
                    }
                    case 104: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(4);
                        return;
                    }
                    case 105: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(5);
                        return;
                    }
                    case 106: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(18);
                        return;
                    }
                    case 107: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(19);
                        return;
                    }
                    // Cases 108 to 112 send pair 8 with the action minus 107, so 110 sends (8, 3).
                    case 108: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotPair(8, 1);
                        return;
                    }
                    case 109: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotPair(8, 2);
                        return;
                    }
                    case 110: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotPair(8, 3);
                        return;
                    }
                    case 111: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotPair(8, 4);
                        return;
                    }
                    case 112: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotPair(8, 5);
                        return;
                    }
                    // Cases 113 to 121 send the pair (action minus 104, charClass), so 116 sends
                    // (12, charClass).
                    case 113: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotPair(9, GoiRong_Player.getInstance().charClass);
                        return;
                    }
                    case 114: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotPair(10, GoiRong_Player.getInstance().charClass);
                        return;
                    }
                    case 115: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotPair(11, GoiRong_Player.getInstance().charClass);
                        return;
                    }
                    case 116: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotPair(12, GoiRong_Player.getInstance().charClass);
                        return;
                    }
                    case 117: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotPair(13, GoiRong_Player.getInstance().charClass);
                        return;
                    }
                    case 118: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotPair(14, GoiRong_Player.getInstance().charClass);
                        return;
                    }
                    case 119: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotPair(15, GoiRong_Player.getInstance().charClass);
                        return;
                    }
                    case 120: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotPair(16, GoiRong_Player.getInstance().charClass);
                        return;
                    }
                    case 121: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotPair(17, GoiRong_Player.getInstance().charClass);
                        return;
                    }
                    // Cases 122 to 124 clear slots 81 to 83, while 125 and 126 clear 108 and 102.
                    case 122: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(81);
                        return;
                    }
                    case 123: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(82);
                        return;
                    }
                    case 124: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(83);
                        return;
                    }
                    case 125: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(108);
                        return;
                    }
                    case 126: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(102);
                        return;
                    }
                    case 127: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(30);
                        return;
                    }
                    case 200: {
                        GameScreen.getInstance().setScreen(new GoiRong_TopRankingPanel(GameScreen.getInstance()));
                        return;
                    }
                    case 201: {
                        try {
                            // Same slot 50 as cases 7 and 9, but only at level 4 or above.
                            if (checkLevel(4)) {
                                GameScreen.getInstance();
                                GameScreen.sendSlotClear(50);
                            }
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }
                    case 202: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(87);
                        return;
                    }
                    case 203: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(90);
                        return;
                    }
                    case 204: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(94);
                        return;
                    }
                    case 205: {
                        try {
                            // Rows map to 501 to 504, which clear slots 99, 100, 101 and 103.
                            screen.setScreen(new OptionMenu(screen, "", Caption.menuOptions501, new int[] { 501, 502, 503, 504 }));
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }
                    case 206: {
                        openMenuList();
                        return;
                    }
                    case 207: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(99);
                        return;
                    }
                    case 208: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(100);
                        return;
                    }
                    case 209: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(101);
                        return;
                    }
                    // Several codes send the same slot: 301 and 126 both clear 102, 302 and 202
                    // clear 87, 303 and 203 clear 90, 401 and 204 clear 94, and 501 to 503 match
                    // 207 to 209.
                    case 301: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(102);
                        return;
                    }
                    case 302: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(87);
                        return;
                    }
                    case 303: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(90);
                        return;
                    }
                    case 401: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(94);
                        return;
                    }
                    case 402: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(98);
                        return;
                    }
                    case 501: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(99);
                        return;
                    }
                    case 502: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(100);
                        return;
                    }
                    case 503: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(101);
                        return;
                    }
                    case 504: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(103);
                        return;
                    }

                    case 601: {
                        openJoinDialog();
                        return;
                    }
                    case 602: {
                       openPanel57();
                       return;
                    }
                    case 603: {
                        try {
                            screen.setScreen(new GoiRong_ItemExchangePanel(screen, Caption.inputPrompt106, (byte)106));
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }
                    case 900: {
                        screen.setScreen(new GoiRong_SettingDialog(screen));
                        return;
                    }
                    case 901: {
                        // Clears the alert's widgets, sets logoutRequested and sets
                        // countOutSession to 50; whatever reads those fields carries out the rest.
                        GameScreen.getInstance().showAlert(Caption.logoutAlert).widgets.clear();
                        CheckVersionScreen.logoutRequested = true;
                        AppListener.gI().countOutSession = 50;
                        return;
                    }
                    case 902: {
                        // The confirmation carries id 2991 and goes to DataCenter's current screen
                        // rather than to this closed menu.
                        DataCenter.gI().currentScreen.showConfirm(Caption.confirm2991, 2991, DataCenter.gI().currentScreen);
                        return;
                    }
                    case 903: {
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(56);
                        return;
                    }
                    case 904: {
                        screen.setScreen(new GoiRong_GuideDialog(screen));
                        return;
                    }
                    case 905: {
                        // the picker needs the timer as the current screen: the timer opens it
                        screen.setScreen(new GoiRong_TimerScreen(screen));
                        return;
                    }
                    case 906: {
                        screen.setScreen(new GoiRong_KeyConfigPanel(screen));
                        return;
                    }
                    case 4001: {
                        // Unlike the other player cases, this one has no try of its own; a bad
                        // target is caught by the try around update.
                        final GoiRong_Player player = (GoiRong_Player)target;
                        GameScreen.getInstance();
                        GameScreen.sendRemoveFriend(player.name);
                        return;
                    }

                    case 4002: {
                        try {
                            final GoiRong_Player player = (GoiRong_Player)target;
                            GameScreen.getInstance();
                            GameScreen.showTextInput(player.name);
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }
                    case 4003: {
                        try {
                            GoiRong_Player player;
                            // The chat target name is stored in the shared GoiRong_ChatState
                            // before the chat panel is built and shown.
                            GoiRong_ChatState.targetName = (player = (GoiRong_Player)target).name;
                            final GoiRong_SingleChatPanel chatTab = new GoiRong_SingleChatPanel(GameScreen.getInstance(), 5);
                            GameScreen.getInstance().showChatScreen(player.name, chatTab);
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }
                    case 4004: {
                        try {
                            final GoiRong_Player player = (GoiRong_Player)target;
                            GameScreen.getInstance().requestPlayerInfo(player.name);
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }
                    case 4005: {
                        try {
                            GameScreen.getInstance();
                        }
                        catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
                        return;
                    }
                    // Unknown codes close the menu and do nothing else.
                    default: {
                        return;
                    }
                }
            }
        }
        catch (Exception ex) {
            Utils.printlnException(ex);
        }
    }

    /**
     * Clears slot 57 when the player has at least level 1; reached from cases 12 and 602.
     */
    private void openPanel57() {
          try {
              if (checkLevel(1)) {
                  GameScreen.getInstance();
                  GameScreen.sendSlotClear(57);
              }
          }
          catch (Exception ex) {
                            Utils.printlnException(ex);
                        }
    }
    /**
     * Returns whether the player's level reaches level. On failure it shows a required-level
     * message chosen by level (1 to 2, 3 to 4, or 5), and any other level fails silently. Example:
     * a level-2 player calling checkLevel(3) sees the levelText3 message and gets false.
     */
    private static boolean checkLevel(int level) {
        if (GoiRong_Player.getInstance().level < level) {
            switch (level) {
                case 1:
                case 2: {
                    DataCenter.gI().currentScreen.showMessage(Utils.replaceAll(Caption.levelRequired, Caption.levelText1), -1);
                    break;
                }
                case 3:
                case 4: {
                    DataCenter.gI().currentScreen.showMessage(Utils.replaceAll(Caption.levelRequired, Caption.levelText3), -1);
                    break;
                }
                case 5: {
                    DataCenter.gI().currentScreen.showMessage(Utils.replaceAll(Caption.levelRequired, Caption.levelText5), -1);
                    break;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Adds the list as a touch region of type 1001 after the parent's regions; this is how row
     * taps reach handleEvent.
     */
    @Override
    public final Vector createEvents() {
        final Vector events;
        (events = super.createEvents()).addElement(list.createRegion(1001, this));
        return events;
    }

    /**
     * The parent handler runs first. Type 1000 (the close button) then closes the menu, and 1001
     * arms the three-frame countdown only when the list has a pressed row. A new tap before the
     * countdown ends restarts it at 3.
     */
    @Override
    public final void handleEvent(final GoiRong_TouchRegion region, final int px, final int py) {
        super.handleEvent(region, px, py);
        switch (region.type) {
            case 1000:
                close();
                break;
            case 1001:
                if (region.owner.pressedIndex >= 0) {
                    selectDelay = 3;
                    break;
                }
                break;
        }
    }

    /**
     * Needs level 1; opens the exchange panel with input prompt 78 and code 78.
     */
    private void openJoinDialog() {
        try {
            if (checkLevel(1)) {
                screen.setScreen(new GoiRong_ItemExchangePanel(screen, Caption.inputPrompt78, (byte)78));
            }
        }
        catch (Exception ex) {
            Utils.printlnException(ex);
        }
    }

    /**
     * Static because it uses no menu state; it clears slot 50.
     */
    private static void openPanelFifty() {
        try {
            GameScreen.getInstance();
            GameScreen.sendSlotClear(50);
        }
        catch (Exception ex) {
            Utils.printlnException(ex);
        }
    }

    /**
     * Level-5 submenu whose rows map in order to 122, 123, 125, 126, 202, 203 and 204, so code 124
     * is never reached from it.
     */
    private void openMenuList() {
        try {
            if (checkLevel(5)) {
                screen.setScreen(new OptionMenu(screen, "", Caption.menuOptions122, new int[] { 122, 123, 125, 126, 202, 203, 204 }));
            }
        }
        catch (Exception ex) {
            Utils.printlnException(ex);
        }
    }

    /**
     * The menu keeps the size worked out in init: it is shown centred (showAt then only picks
     * where it slides in from), and a tap outside it closes it.
     */
    private void updateLayout() {
        centered = true;
    }
}
