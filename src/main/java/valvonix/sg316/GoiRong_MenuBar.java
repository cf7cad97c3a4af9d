/*
 * Bottom menu bar that slides up into view, lays out eleven buttons in equal columns and turns
 * their command codes into game actions. Button commands arrive through handleCommandFrom, while
 * touch regions from createEvents arrive through handleEvent. handleEvent forwards codes between
 * 1000 and 1100 to the parent screen, and it acts on the alert codes 2003 and 2004 that this bar
 * raises. Closing takes two steps: startLoad sets loadRequested and slides the bar away, and
 * update calls close only once no dialog is open. update also places the shared task helper tip
 * beside a button chosen from GameScreen's mouseX and mouseY values.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_MenuBar extends UIScreen {

    /**
     * The order of the buttons matters, because update places the helper tip by index: index 9,
     * index 3, and indexes 0 to 8 through mouseY.
     */
    private GoiRong_Button[] buttons = new GoiRong_Button[11];

    public GoiRong_MenuBar(MainScreen screen) {
        super();
        this.screen = screen;
        show(DataCenter.gI().width, Utils.scale(31));
        // The target y is the display height minus the bar height, so the bar comes to rest flush
        // with the bottom edge.
        startSlideTransition(3, posX, DataCenter.gI().height - height, 10);

        initLayout();

        // The first coordinate given here is overwritten by the column loop below. The fifth
        // argument values match the switch cases in handleCommandFrom (508, 510, 511, 513, 514) or
        // fall in the 1000 to 1100 range that handleEvent forwards.
        buttons[0] = addButton(260, 11, Caption.menuLabels[5], this, 1035, 674);
        buttons[1] = addButton(300, 11, Caption.menuLabels[6], this, 508, 675);
        buttons[2] = addButton(40, 11, Caption.menuLabels[7], this, 510, 676);
        buttons[3] = addButton(80, 11, Caption.menuLabels[8], this, 511, 677);

        buttons[4] = addButton(220, 11, Caption.menuLabels[4], this, 1036, 673);
        buttons[5] = addButton(20, 11, Caption.menuLabels[0], this, 1067, 687);
        buttons[6] = addButton(60, 11, Caption.menuLabels[1], this, 1033, 688);
        buttons[7] = addButton(100, 11, Caption.menuLabels[2], this, 1032, 689);
        buttons[8] = addButton(140, 11, Caption.menuLabels[3], this, 1063, 690);

        buttons[9] = addButton(120, 11, Caption.menuLabels[9], this, 513, 680);
        buttons[10] = addButton(160, 11, Caption.menuLabels[10], this, 514, 679);

        // Spread the buttons evenly across the bar
        int colWidth = width / buttons.length;

        for (int i = 0; i < buttons.length; i++) {
            // Each button is centred in its column, then moved left by scale(10) and up by
            // scale(13) from the middle of the bar. For example, a width of 660 gives colWidth 60,
            // so button i sits at 30 - scale(10) + 60*i. The remainder of the integer division is
            // left empty at the right end.
            buttons[i].setPosition(colWidth / 2 - Utils.scale(10) + colWidth * i, height / 2 - Utils.scale(13));
        }

        mSound.gI().playClip1();
    }

    @Override
    public void handleCommandFrom(int cmd, Object arg, mScreen source) {
        // Every command plays the click first, including codes that match no case.
        mSound.gI().playClip1();

        switch (cmd) {
            case 508:
                GameScreen.getInstance();
                GameScreen.sendSlotClear(72);
                return;
            case 509:
                GameScreen.getInstance().openFunctionMenu(0);
                return;
            case 510:
                GameScreen.getInstance().openFunctionMenu();
                return;
            case 511:
                GameScreen.getInstance();
                GameScreen.sendSlotClear(54);
                return;
            case 512:
                screen.setScreen(new GoiRong_FunctionMenu(screen));
                return;
            // The chat panel is reset, set to its first tab and shown at its current size before
            // being swapped in. The GameScreen item cache is cleared afterwards.
            case 513:
                GoiRong_ChatPanel chatForm = GoiRong_ChatPanel.getInstance();
                chatForm.reset();
                chatForm.selectedTab = 0;
                chatForm.show(chatForm.width, chatForm.height);
                screen.setScreen(chatForm);
                GameScreen.getInstance().cachedItems.clear();
                return;
            case 514:
                // The confirmation alert carries code 2003 and this bar. handleEvent reacts to
                // that code by closing and showing the logout message.
                screen.showAlertWithScreen(Caption.logoutConfirm, 2003, this);
                return;
            case 515:
                GameScreen.getInstance().openFunctionMenu(5);
                break;
        }

    }

    @Override
    public void handleResult(int cmd, Object param) {
    }

    @Override
    public void paint(Graphics g) {
        // the bar draws in its own coordinates; the caller's translation is restored after
        int tx = g.translateX;
        int ty = g.translateY;
        applyOffset(g, posX, posY);
        // The background starts 6 pixels up and left of the bar's origin and is drawn at twice the
        // bar's height.
        ImageCenter.drawBackground(g, -6, -6, 0, 0, width, height * 2);
        applyOffset(g, tx, ty);
    }

    @Override
    public void update() {

        // Waiting for activeDialog to be null means an open alert keeps the bar alive even after
        // startLoad.
        if (loadRequested && activeDialog == null) {
            close();
        }

        // Show the task helper next to the matching button
        if (GameScreen.getInstance().mouseX == 3 && GameScreen.getInstance().mouseY == 0) {
            int tipX = posX + buttons[9].posX + 10;
            int tipY = posY + buttons[9].posY;
            DataCenter.gI().taskHelper.setXY(tipX, tipY + 10);
            DataCenter.gI().taskHelper.show = true;
        } else if (GameScreen.getInstance().mouseX == 5 && GameScreen.getInstance().mouseY < 9) {
            int tipX = posX + buttons[GameScreen.getInstance().mouseY].posX + 10;
            int tipY = posY + buttons[GameScreen.getInstance().mouseY].posY + 10;
            DataCenter.gI().taskHelper.setXY(tipX, tipY);
            DataCenter.gI().taskHelper.show = true;
        } else if (GameScreen.getInstance().mouseX == 17 && GameScreen.getInstance().mouseY == 0) {
            int tipX = posX + buttons[3].posX + 10;
            int tipY = posY + buttons[3].posY;
            DataCenter.gI().taskHelper.setXY(tipX, tipY + 10);
            DataCenter.gI().taskHelper.show = true;
        } else {
            // In every other case the tip is hidden, so it only stays visible while one of the
            // three conditions holds.
            DataCenter.gI().taskHelper.show = false;
        }
    }

    @Override
    public Vector createEvents() {
        Vector items = new Vector();

        // No touch regions are created while the task helper is visible. Region 1100 covers the
        // bar itself, and region 1102 triggers startLoad in handleEvent.
        if (!DataCenter.gI().taskHelper.isShow()) {
            items.add(new GoiRong_TouchRegion(1100, 0, 0, width, height, (GoiRong_ScrollView) null, this));
            items.add(new GoiRong_TouchRegion(1102, -DataCenter.gI().width * 2, -DataCenter.gI().height * 2, DataCenter.gI().width * 2, DataCenter.gI().height * 2, (GoiRong_ScrollView) null, this));
        }

        return items;
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion item, int x, int y) {
        super.handleEvent(item, x, y);

        // Every event is ignored while a dialog is open, even after the super call has handled it.
        if (activeDialog == null) {
            // Types 1001 to 1099 are passed to the parent screen's handleCommandFrom, with the
            // parent screen given as the source.
            if (item.type > 1000 && item.type < 1100) {
                screen.handleCommandFrom(item.type, null, screen);
                mSound.gI().playClip1();
            } else {
                switch (item.type) {
                    case 508:
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(72);
                        mSound.gI().playClip1();
                        return;
                    case 509:
                        GameScreen.getInstance().openFunctionMenu(0);
                        mSound.gI().playClip1();
                        return;
                    case 510:
                        GameScreen.getInstance().openFunctionMenu();
                        mSound.gI().playClip1();
                        return;
                    case 511:
                        GameScreen.getInstance();
                        GameScreen.sendSlotClear(54);
                        mSound.gI().playClip1();
                        return;
                    case 512:
                        screen.setScreen(new GoiRong_FunctionMenu(screen));
                        return;
                    case 513:
                        GameScreen.getInstance().openMainScreen();
                        mSound.gI().playClip1();
                        return;
                    case 514:
                        screen.showAlertWithScreen(Caption.logoutConfirm, 2003, this);
                        return;
                    case 515:
                        screen.showAlertWithScreen(Caption.quitConfirm, 2004, this);
                        return;
                    case 1102:
                        startLoad();
                        return;
                    // This is the logout confirmation. The bar closes, the logout message is shown
                    // with its widgets cleared, restartRequested is set and countOutSession
                    // becomes 50.
                    case 2003:
                        close();
                        screen.showAlert(Caption.logoutMessage).widgets.clear();
                        CheckVersionScreen.restartRequested = true;
                        AppListener.gI().countOutSession = 50;
                        return;
                    case 2004:
                        AppListener.gI();
                        AppListener.exitApp();
                        break;
                }

            }
        }
    }

    /**
     * Set only by startLoad. update reads it to decide when to close.
     */
    private boolean loadRequested;

    /** The bar closes by sliding away (startLoad), so it keeps no close button. */
    private void initLayout() {
        removeCloseButton();
    }

    /**
     * The bar slides to 20 pixels below the display height. After that, update closes it on the
     * first tick with no open dialog.
     */
    public void startLoad() {
        loadRequested = true;
        startSlideBack(3, posX, DataCenter.gI().height + 20);
        mSound.gI().playClip5();
    }

}
