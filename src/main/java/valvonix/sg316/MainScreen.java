/*
 * Keeps a stack of screens layered over this root screen and sends pointer input to whichever one
 * sorts last. setScreen pushes a screen after dropping any earlier one with the same nonzero
 * direction. refreshCurrentScreen re-sorts the stack by layer and takes its last element as
 * currentScreen, and the remove methods take entries out again. Press, drag and release share
 * per-screen fields: press clears them, drag records which widget and owner are scrolling, and
 * release hands the hit region to the widget and may mark an open combo box or text box. The show
 * helpers build alert, image or wait screens and push them through setScreen, while the message
 * helpers merge lines into shared overlay lists.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public abstract class MainScreen extends mScreen2 {

    /**
     * The top of vecScreen after the last sort by layer. Every pointer handler reads it, so it has
     * to be refreshed whenever vecScreen changes.
     */
    public mScreen2 currentScreen;
    /**
     * Open screens, including this root screen, which the constructor pushes. lastElement throws
     * on an empty vector. removeScreenType only removes directions 1 to 5, so it never takes out
     * the root, whose direction is 0.
     */
    public Vector vecScreen = new Vector();
    public static Vector cachedScreens = new Vector();
    /**
     * Millisecond time of the last message shown by showMessage. It sets the start of the
     * five-minute hold on the throttled caption.
     */
    private long lastMessageTime;


    public final mScreen2 getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Pushes o as a new screen unless a lock screen is on top or o is already in the stack. Either
     * way, this root's panels are deactivated first.
     */
    public final void setScreen(mScreen2 o) {
        // While a lock screen is current, every screen change is ignored, even setting the lock
        // screen again.
        if (currentScreen instanceof GoiRong_LockScreen) {
            return;

        }

        if (this instanceof GameScreen) {
            ((GameScreen) this).refreshInput();
        }
        // A resizable screen is initialised with its own width before it joins the stack.
        if (o instanceof GoiRong_ResizableScreen) {
            ((GoiRong_ResizableScreen) o).init(o.width);
        }

        int i;
        // Every active panel of this root is deactivated and its hitIndex reset to -1, so no stale
        // highlight stays once another screen is on top. Resumable panels get onResume. This runs
        // even when o then turns out to be already stacked.
        for (i = 0; i < widgets.size(); i++) {
            if (widgets.get(i) instanceof GoiRong_ActivePanel) {
                ((GoiRong_ActivePanel) widgets.get(i)).active = false;
                if (((GoiRong_ActivePanel) widgets.get(i)).eventList != null) {
                    ((GoiRong_ActivePanel) widgets.get(i)).eventList.hitIndex = -1;
                }
                if (widgets.get(i) instanceof GoiRong_ResumablePanel) {
                    ((GoiRong_ResumablePanel) widgets.get(i)).onResume();
                }
            }
        }
        // A screen already in the stack is not added twice, and its place in the layer order stays
        // as it was.
        if (vecScreen.contains(o)) {
            return;
        }
        // A current screen with direction 5 is cast to UIScreen and closed, and all direction-5
        // screens are dropped before anything new is pushed.
        if ((currentScreen != null) && (currentScreen.direction == 5)) {
            ((UIScreen) currentScreen).onClose();
            removeScreenType(5);
        }
        // Only one screen per nonzero direction stays: pushing a direction-3 screen first removes
        // any earlier direction-3 screen. Direction-0 screens stack freely.
        if (o.direction != 0) {
            removeScreenType(o.direction);
        }
        vecScreen.addElement(o);
        refreshCurrentScreen();
        // Transient widgets are stripped from every stacked screen. Counting down keeps each
        // removal from shifting indexes that have not been visited yet.
        for (i = 0; i < vecScreen.size(); i++) {
            mScreen2 p = (mScreen2) this.vecScreen.get(i);
            for (int j = p.widgets.size() - 1; j >= 0; j--) {
                if (p.widgets.get(j) instanceof GoiRong_TransientWidget) {
                    p.widgets.remove(j);
                }
            }
        }
    }

    /**
     * Removes o by equals and re-sorts, so currentScreen moves to whichever remaining screen now
     * sorts last.
     */
    private void removeScreen(mScreen2 o) {
        o.unusedCounter = 0;
        vecScreen.removeElement(o);
        refreshCurrentScreen();
    }

    /**
     * The root covers the whole display and pushes itself through setScreen. The stack therefore
     * starts with it, and it stays current until another screen is set.
     */
    public MainScreen() {
        this.direction = 0;
        this.setPosition(0, 0);
        this.setSize(DataCenter.gI().width, DataCenter.gI().height);
        this.setScreen(this);
    }

    /**
     * Captcha alert: the alert's last default widget gives way to Confirm (10004) and option
     * (10005) buttons and a 50-wide text box in mode 4.
     */
    public final void showTabCaptcha(Image img) {
        AlertScreen d = new AlertScreen(Caption.captchaTitle, this, 0);
        d.image = img;
        // removeElementAt throws if the new alert has no widgets, so this relies on the alert
        // adding at least one by default.
        d.widgets.removeElementAt(d.widgets.size() - 1);
        d.addLeftButton(Caption.confirm, 10004);
        d.addRightButton(Caption.captchaOption, 10005);
        TextBox t = d.createTextBox(74, 75, 50, "", 0);
        t.mode = 4;
        this.setScreen(d);
    }

    /**
     * Only the alert's last default widget is removed, so any earlier default widgets stay. Accept
     * sends id, Cancel always sends 10003, and p is kept as nextScreen2.
     */
    public final void showAlertWithScreen(String s, int id, mScreen p) {
        AlertScreen d = new AlertScreen(s, this, 0);
        d.nextScreen2 = p;
        d.widgets.removeElementAt(d.widgets.size() - 1);
        d.addLeftButton(Caption.accept, id);
        d.addRightButton(Caption.cancel, 10003);
        this.setScreen(d);
    }

    /**
     * All default widgets are cleared, so only the two buttons remain, and the caller chooses both
     * of their ids.
     */
    public final void showAlertWithButtons(String s, int id1, int id2, mScreen p) {
        AlertScreen d = new AlertScreen(s, this, 0);
        d.nextScreen2 = p;
        d.widgets.clear();
        d.addLeftButton(Caption.accept, id1);
        d.addRightButton(Caption.cancel, id2);
        this.setScreen(d);
    }

    /**
     * Same layout as showAlertWithScreen, with a title set apart from the message and both button
     * ids chosen by the caller.
     */
    public final void showAlertWithTitle(String s, String t, int id1, int id2, mScreen p) {
        AlertScreen d = new AlertScreen(s, this, 0);
        d.title = t;
        d.nextScreen2 = p;
        d.widgets.removeElementAt(d.widgets.size() - 1);
        d.addLeftButton(Caption.accept, id1);
        d.addRightButton(Caption.cancel, id2);
        this.setScreen(d);
    }


    /**
     * Keeps all default widgets and returns the alert, which is already on the stack, so the
     * caller can still change it.
     */
    public final AlertScreen showAlert(String s) {
        AlertScreen d = new AlertScreen(s, this, 0);
        this.setScreen(d);
        return d;
    }

    /**
     * t goes into countdownSeconds. All default widgets are replaced by one button that sends
     * 10010.
     */
    public final void showCountdownAlert(String s, int t) {
        AlertScreen d = new AlertScreen(s, this, 3);
        d.countdownSeconds = t;
        d.widgets.clear();
        d.addButton(Caption.countdownButton, 10010);
        this.setScreen(d);
    }

    /**
     * Drops every screen with directions 5 down to 1. The root and any other direction-0 screens
     * stay.
     */
    public final void removeAllScreens() {
        this.removeScreenType(5);
        this.removeScreenType(4);
        this.removeScreenType(3);
        this.removeScreenType(2);
        this.removeScreenType(1);
    }

    /**
     * Each matching screen has unusedCounter reset, and a UIScreen also has closing cleared,
     * before it leaves the stack.
     */
    public final void removeScreenType(int direction) {
        // Thử lại cho đến khi xóa xong mà không có lỗi
        while (true) {
            try {
                mScreen2 o;
                // The scan goes from the top down so that removeElementAt never shifts an entry
                // that has not been checked yet.
                for (int i = this.vecScreen.size() - 1; i >= 0; i--) {
                    o = (mScreen2) this.vecScreen.elementAt(i);
                    if (o.direction == direction) {
                        o.unusedCounter = 0;
                        // a window removed while closing no longer removes its successor later
                        if (o instanceof UIScreen) {
                            ((UIScreen) o).closing = false;
                        }
                        this.vecScreen.removeElementAt(i);
                    }
                }
                // The top screen is recomputed once, after all removals, and only then does the
                // loop exit.
                refreshCurrentScreen();
                return;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The screen sortByLayer puts last becomes current. The vector must not be empty here.
     */
    public final void refreshCurrentScreen() {
        sortByLayer(vecScreen);
        currentScreen = (mScreen2) vecScreen.lastElement();
    }

    /**
     * Records the press point and clears focus on every widget of the current screen. Then, from
     * the topmost widget down, it focuses the first one whose event list reports a hit at the
     * widget-relative point.
     */
    public void onPointerPressed(int x, int y) {
        mScreen2 m = currentScreen;

        if (m.eventList != null) {
            m.eventList.pressPoint = MyXY.of(x, y);
        }
        GoiRong_Widget focusWidget = null;
        try {
            for (int i = m.widgets.size() - 1; i >= 0; i--) {
                focusWidget = (GoiRong_Widget) m.widgets.elementAt(i);
                focusWidget.isFocus = false;
            }
            // i outlives the loop and is -1 only when no widget was hit.
            int i = m.widgets.size() - 1;
            for (; i >= 0; i--) {
                focusWidget = (GoiRong_Widget) m.widgets.elementAt(i);
                if (focusWidget.eventList != null) {
                    int idx = focusWidget.eventList.findHitIndex(x - focusWidget.posX, y - focusWidget.posY);
                    if (idx >= 0) {
                        m.focusWidget(focusWidget);
                        break;
                    }
                }
            }
            // Không trúng widget nào và cũng không trúng màn hình
            if ((i < 0) && ((m.eventList == null) || (m.eventList.findHitIndex(x - m.posX, y - m.posY) < 0))) {
                // Otherwise focusWidget would still hold the last widget checked, the one at index
                // 0. With null, the cleanup below closes the popup menu and transition.
                focusWidget = null;
            }
        } catch (Exception e) {
        } finally {
            // A press anywhere except on the open popup menu removes it, and the same goes for the
            // transition widget. The gesture fields are then cleared, so every press starts fresh.
            if ((m.popupMenu != null) && ((focusWidget == null) || (!m.popupMenu.equals(focusWidget)))) {
                m.removeWidget(m.popupMenu);
            }
            if ((m.transitionScreen != null) && ((focusWidget == null) || (!m.transitionScreen.equals(focusWidget)))) {
                m.closeTransition();
            }
            if (m.screenHelper != null) {
                m.screenHelper.clearSelection();
            }
            m.transitionScreen = null;
            m.nextScreen = null;
            m.backScreen = null;
            m.screenHelper = null;
        }
    }

    /**
     * Release goes to the topmost widget that took a hit on press. Its event list resolves the
     * region at the release point, and the event fires unless the region's owner commits a
     * selection instead.
     */
    public void onPointerReleased(int x, int y) {
        mScreen2 m = currentScreen;
        try {
            if (m.eventList != null) {
                m.eventList.currentPoint = MyXY.of(x, y);
            }
            m.inputState.repeating = false;
            // Widgets
            int i = m.widgets.size() - 1;
            for (; i >= 0; i--) {
                GoiRong_Widget ui;
                ui = (GoiRong_Widget) m.widgets.elementAt(i);
                if (ui.eventList != null && ui.eventList.hitIndex >= 0) {
                    GoiRong_TouchRegion hs = ui.eventList.releaseAt(x - ui.posX, y - ui.posY);
                    // A pass-through widget hands the region to the screen with screen-relative
                    // coordinates and returns before the combo box and text box marks and before
                    // onResume.
                    if (ui instanceof GoiRong_PassThroughWidget) {
                        m.handleEvent(hs, x - m.posX, y - m.posY);
                        return;
                    }
                    // The handler gets coordinates relative to getOffsetX and getOffsetY, not the
                    // posX and posY used for the hit test.
                    if ((hs != null) && ((hs.owner == null) || !hs.owner.commitSelection())) {
                        ui.handleEvent(hs, x - ui.getOffsetX(), y - ui.getOffsetY());
                    }
                    // An expanded combo box is kept in transitionScreen, so the next press
                    // elsewhere closes it. A text box is kept in nextScreen until that next press
                    // clears it.
                    if ((ui instanceof GoiRong_ComboBox) && (((GoiRong_ComboBox) ui).expanded)) {
                        m.transitionScreen = ui;
                    } else if (ui instanceof TextBox) {
                        m.nextScreen = ui;
                    }
                    ui.onResume();
                    return;
                }
            }
            // No widget was pressed, so the screen's own event list takes the release if it
            // recorded a hit.
            if (m.eventList != null && m.eventList.hitIndex >= 0) {
                GoiRong_TouchRegion hs = m.eventList.releaseAt(x - m.posX, y - m.posY);
                if ((hs != null) && ((hs.owner == null) || !hs.owner.commitSelection())) {
                    m.handleEvent(hs, x - m.posX, y - m.posY);
                }
                return;
            }
            // Reached only when neither a widget nor the screen itself had a hit.
            m.onResume();
        } catch (Exception e) {
            Utils.printlnException(e);
        } finally {
            // The drag capture ends with every release, even when handling threw.
            if (m.screenHelper != null) {
                m.screenHelper.clearSelection();
            }
            m.backScreen = null;
            m.screenHelper = null;
        }
    }

    /**
     * Once a drag is captured, backScreen and screenHelper send every later drag straight to that
     * region's owner to scroll.
     */
    public void onPointerDragged(int x, int y) {
        mScreen2 m = currentScreen;
        try {
            if (m.backScreen != null) {
                m.backScreen.eventList.dragScroll(m.screenHelper, x - m.backScreen.posX, y - m.backScreen.posY);
                return;
            }
            int i = m.widgets.size() - 1;
            for (; i >= 0; i--) {
                mScreen ui = (mScreen) m.widgets.elementAt(i);
                // Only the topmost widget holding a hit is checked. Whether or not its region has
                // an owner, the other widgets and the screen are skipped.
                if (ui.eventList != null && ui.eventList.hitIndex >= 0) {
                    GoiRong_TouchRegion hs = ui.eventList.dragAt(x - ui.posX, y - ui.posY);
                    if (hs != null && hs.owner != null) {
                        m.backScreen = ui;
                        m.screenHelper = hs.owner;
                        return;
                    }
                    return;
                }
            }
            // When no widget was pressed, the screen itself can capture the drag for its own
            // region owner.
            if (m.eventList != null && m.eventList.hitIndex >= 0) {
                GoiRong_TouchRegion hs = m.eventList.dragAt(x - m.posX, y - m.posY);
                if (hs != null && hs.owner != null) {
                    m.backScreen = m;
                    m.screenHelper = hs.owner;
                }
            }
        } catch (Exception ex) {
            Utils.printlnException(ex);
        }
    }

    @Override
    public final void handleEvent(int actionID, Object actionObj, mScreen sender) {
        try {
            // Negative ids manage the stack. -1 clears directions 1 to 5, -2 to -6 remove
            // directions 5 down to 1, -7 removes the given screen, -8 opens a list screen and -11
            // focuses the next text box. Every other id goes to handleCommandFrom.
            switch (actionID) {
                case -11:
                    this.focusNextTextBox();
                    break;
                case -8:
                    GoiRong_ListData list = (GoiRong_ListData) actionObj;
                    // For -8, actionObj has to be a GoiRong_ListData, and for -7 a stacked screen.
                    // Any other type throws, and the catch below ignores it.
                    setScreen(new GoiRong_ListScreen(list, this, (byte) 0, true));
                    break;
                case -7:
                    removeScreen((mScreen2)actionObj);
                    break;
                case -1:
                    removeAllScreens();
                    break;
                case -2:
                    removeScreenType(5);
                    break;
                case -3:
                    removeScreenType(4);
                    break;
                case -4:
                    removeScreenType(3);
                    break;
                case -5:
                    removeScreenType(2);
                    break;
                case -6:
                    removeScreenType(1);
                    break;
                default:
                    this.handleCommandFrom(actionID, actionObj, sender);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void handleCommand(int actionID, Object actionObj) {
        // Commands reaching the root are passed on unchanged to handleResult.
        this.handleResult(actionID, actionObj);
    }

    public abstract void clearFinishedTransition();

    public abstract void onBackPressed();

    @Override
    public Vector createEvents() {
        return null;
    }

    /**
     * A wait screen on top is taken down first, so the hint is not hidden behind it.
     */
    public final void showHint(String message, int time) {
        removeWaitScreen();
        GoiRong_Overlay.getInstance().addHint(message, mFont.highlight, time);
    }

    public final void showImageDialog(String s, Image i, byte imageW) {
        GoiRong_ImageDialog d = new GoiRong_ImageDialog(Caption.captchaTitle, this, 0);
        d.image = i;
        d.hintText = s;
        d.messageType = imageW;
        d.widgets.clear();
        d.addButton(Caption.confirm, 190);
        d.inputBox = d.createTextBox(d.width / 2 - 25, 75, 50, "", 0);
        d.inputBox.mode = 4;
        this.setScreen(d);
    }

    /**
     * Shows s in the shared message overlay for time.
     */
    public final void showMessage(String s, int time) {
        long time_now = System.currentTimeMillis();
        // Drops a message with the throttled caption if the last shown message was under 300000 ms
        // (five minutes) ago and config flag 10 is on. Every message shown resets that time.
        if (s.contains(Caption.throttledMessage) && (time_now - lastMessageTime) < 300000 && mConfig.gI().readBoolean(10)) {
            return;
        }
        // The last five characters of the duplicate template are cut off, so only its leading part
        // has to match. Such messages, and those with the duplicate key, are dropped while the
        // overlay already holds the same text.
        if (s.contains(Caption.duplicateTemplate.substring(0, Caption.duplicateTemplate.length() - 5)) || s.contains(Caption.duplicateKey)) {
            if (GoiRong_MessageOverlay.getInstance().containsMessage(s)) {
                return;
            }
        }
        lastMessageTime = time_now;
        removeWaitScreen();
        GoiRong_MessageOverlay.getInstance().addMessage(s, mFont.normal, time);
    }

    public static void addMessageLine(String s, int id) {
        // Config flag 16 turns off every banner line.
        if (mConfig.gI().readBoolean(16)) {
            return;
        }
        int color = -7812062;
        mFont font = mFont.normal;
        GoiRong_NoticeBanner list = GoiRong_NoticeBanner.getInstance();
        // An empty banner has slideHeight reset to 10 before its first line.
        if (list.lines.size() == 0) {
            list.slideHeight = 10;
        }
        if (font == null) {
            font = mFont.normal;
        }
        int idx = 0;
        for (int i = 0; i < list.lines.size(); i++) {
            GoiRong_Notice t = (GoiRong_Notice) list.lines.elementAt(i);
            // Only lines with the same font and colour and under 80 characters can absorb the new
            // line.
            if (t.font.equals(font) && t.color == color && (t.text != null) && (t.text.length() < 80)) {
                if ((t.text.startsWith(Caption.amountPrefix)) && (s.startsWith(Caption.amountPrefix))) {
                    // Gộp tiền: "<tiền tố> <số> <loại>"
                    int start = Caption.amountPrefix.length() + 1;
                    // Both lines start with the amount prefix and are merged by the amount that
                    // follows it.
                    int currValue = 0, oldValue = 0;
                    String oldString_0 = t.text + " ";
                    String currString = s + " ";
                    int c;

                    // Reads the number after the prefix one character longer each pass, dropping
                    // dots, until a space. For "P 1.000 gold" the last parse is "1.000", which
                    // gives 1000, and the rest trims to "gold".
                    for (c = start; c < oldString_0.length(); c++) {
                        try {
                            oldValue = Integer.parseInt(GoiRong_NoticeBanner.replaceAll(oldString_0.substring(start, c), ".", "").trim());
                        } catch (Exception ex) {
                        }
                        if (oldString_0.charAt(c) == ' ') {
                            break;
                        }
                    }

                    // An amount that cannot be parsed also counts as 1.
                    if (oldValue <= 0) {
                        oldValue = 1;
                    }// doi khi so tien <= 0
                    oldString_0 = oldString_0.substring(c).trim();

                    for (c = start; c < currString.length(); c++) {
                        try {
                            currValue = Integer.parseInt(GoiRong_NoticeBanner.replaceAll(currString.substring(start, c), ".", "").trim());
                        } catch (Exception ex) {
                        }
                        if (currString.charAt(c) == ' ') {
                            break;
                        }
                    }

                    if (currValue <= 0) {
                        currValue = 1;
                    }// doi khi so tien <= 0
                    currString = currString.substring(c).trim();

                    // Same kind: "P 1.000 gold" plus "P 500 gold" becomes the prefix,
                    // formatNumber(1500) and "gold". A different kind is appended after a comma
                    // instead.
                    if (currString.equals(oldString_0)) { // Thêm số tiền cùng loại vào mảng cũ
                        t.text = Caption.amountPrefix + " " + Utils.formatNumber(oldValue + currValue) + " " + currString;
                    } else {
                        t.text = t.text + ", " + Utils.formatNumber(currValue) + " " + currString;
                    }
                    if (i == 0) {
                        list.prepareNext();
                    }
                    return;
                }

                //// Gộp đồ vật ////
                if (t.text.equals(s) || t.text.indexOf(s) >= 0) {
                    // s already appears inside this line, so the banner is left as it is.
                    if (i == 0) {
                        list.prepareNext();
                    }
                    return;
                } else {
                    // Lines sharing their first 8 characters merge by appending s from its first
                    // differing character, searched from index 7. "Picked up axe" then "Picked up
                    // bow" becomes "Picked up axe, bow".
                    if (t.text.length() >= 8 && s.length() >= 8) {
                        String substring = s.substring(0, 8);
                        String substring2 = t.text.substring(0, 8);
                        if (substring.equals(substring2)) {
                            for (int c = 7; c < s.length(); c++) {
                                if ((c >= t.text.length()) || (s.charAt(c) != t.text.charAt(c))) {
                                    idx = c;
                                    break;
                                }
                            }
                            String u = s.substring(idx, s.length());
                            t.text = t.text + ", " + u;
                            if (i == 0) {
                                list.prepareNext();
                            }
                            return;
                        }
                    }
                }
            }
        }
        // No line merged. The oldest line is dropped when there are more than 15, so the banner
        // holds at most 16.
        if (list.lines.size() > 15) {
            list.lines.removeElementAt(0);
        }
        list.lines.addElement(new GoiRong_Notice(s, font, color));
    }

    /**
     * Applies addMessageLine's merge rules to the notice bar in its own colour and calls
     * layoutCurrent in place of prepareNext. Unlike that method, it first removes a wait screen
     * and has no config switch.
     */
    public final void addNoticeLine(String s, int id) {
        removeWaitScreen();
        int color = -2560;
        mFont font = mFont.normal;
        GoiRong_NoticeBar list = GoiRong_NoticeBar.getInstance();

        if (font == null) {
            font = mFont.normal;
        }
        int idx = 0;
        for (int i = 0; i < list.notices.size(); i++) {
            GoiRong_Notice t = (GoiRong_Notice) list.notices.elementAt(i);
            if (t.font.equals(font) && t.color == color && (t.text != null) && (t.text.length() < 80)) {
                // The amount merge works as in addMessageLine, using replaceText to drop the dots.
                if ((t.text.startsWith(Caption.amountPrefix)) && (s.startsWith(Caption.amountPrefix))) {
                    // Gộp tiền: "<tiền tố> <số> <loại>"
                    int start = Caption.amountPrefix.length() + 1;
                    int currValue = 0, oldValue = 0;
                    String oldString_0 = t.text + " ";
                    String currString = s + " ";
                    int c;

                    for (c = start; c < oldString_0.length(); c++) {
                        try {
                            oldValue = Integer.parseInt(GoiRong_NoticeBar.replaceText(oldString_0.substring(start, c), ".", "").trim());
                        } catch (Exception ex) {
                        }
                        if (oldString_0.charAt(c) == ' ') {
                            break;
                        }
                    }

                    if (oldValue <= 0) {
                        oldValue = 1;
                    }// doi khi so tien <= 0
                    oldString_0 = oldString_0.substring(c).trim();

                    for (c = start; c < currString.length(); c++) {
                        try {
                            currValue = Integer.parseInt(GoiRong_NoticeBar.replaceText(currString.substring(start, c), ".", "").trim());
                        } catch (Exception ex) {
                        }
                        if (currString.charAt(c) == ' ') {
                            break;
                        }
                    }

                    if (currValue <= 0) {
                        currValue = 1;
                    }// doi khi so tien <= 0
                    currString = currString.substring(c).trim();

                    if (currString.equals(oldString_0)) { // Thêm số tiền cùng loại vào mảng cũ
                        t.text = Caption.amountPrefix + " " + Utils.formatNumber(oldValue + currValue) + " " + currString;
                    } else {
                        t.text = t.text + ", " + Utils.formatNumber(currValue) + " " + currString;
                    }
                    if (i == 0) {
                        list.layoutCurrent();
                    }
                    return;
                }

                //// Gộp đồ vật ////
                if (t.text.equals(s) || t.text.indexOf(s) >= 0) {
                    if (i == 0) {
                        list.layoutCurrent();
                    }
                    return;
                } else {
                    // The 8-character prefix merge works as in addMessageLine.
                    if (t.text.length() >= 8 && s.length() >= 8) {
                        String substring = s.substring(0, 8);
                        String substring2 = t.text.substring(0, 8);
                        if (substring.equals(substring2)) {
                            for (int c = 7; c < s.length(); c++) {
                                if ((c >= t.text.length()) || (s.charAt(c) != t.text.charAt(c))) {
                                    idx = c;
                                    break;
                                }
                            }
                            String u = s.substring(idx, s.length());
                            t.text = t.text + ", " + u;
                            if (i == 0) {
                                list.layoutCurrent();
                            }
                            return;
                        }
                    }
                }
            }
        }
        // Caps the notice bar at 16 entries, the same way as the banner.
        if (list.notices.size() > 15) {
            list.notices.removeElementAt(0);
        }
        list.notices.addElement(new GoiRong_Notice(s, font, color));
    }

    public final void removeWaitScreen() {
        mScreen2 s = this.currentScreen;
        // Only a wait screen that is current is removed. One buried under another screen stays.
        if (s instanceof WaitLoadingScreen) {
            WaitLoadingScreen w = (WaitLoadingScreen) s;
            removeScreen(w);
        }
    }

    public final void showWaitScreen() {
        this.setScreen(new WaitLoadingScreen(this));
    }




    /**
     * A wait screen has been up for 15 s: it is taken down so the screen can be used again.
     */
    public void onWaitTimeout() {
        removeWaitScreen();
    }

    /** Yes/no question: Accept sends id to p (its handleEvent), Cancel closes it. */
    public final void showConfirm(String s, int id, mScreen p) {
        showAlertWithScreen(s, id, p);
    }
}
