/*
 * Shows a 200 by 140 notice with a multi-line message and two buttons, first closing the screen's
 * popups and its transition. open must run before paint, since it fills lines. The left button
 * returns to the login screen, and the right button exits the app.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

public final class GoiRong_LoginReturnDialog extends UIScreen {

    private String[] lines;
    public String title = Caption.notice, message;

    public final void open(String msg, MainScreen screen) {
        screen.closePopup(screen.popupMenu);

        // currentScreen may be null, so its popup is closed only when it exists.
        if (screen.currentScreen != null) {
            screen.currentScreen.closePopup(screen.currentScreen.popupMenu);
        }

        screen.closeTransition();

        direction = 4;
        this.screen = screen;

        message = msg;

        show(200, 140);
        // Widgets are cleared after show, so reopening the dialog leaves only the two buttons
        // added next.
        widgets.clear();

        lines = message.split("\n");
        addLeftButton(Caption.backToLogin, 1001);
        addRightButton(Caption.exitGame, 1002);

    }

    @Override
    public final void handleCommandFrom(int id, Object a, mScreen baseScreen) {

    }

    @Override
    public final void handleResult(int commandId, Object baseScreen) {

    }

    @Override
    public final void paint(Graphics g) {

        paintFrame(g, posX, posY, width, height, title, (byte) 2, hasHeader);
        applyOffset(g, posX + 4, posY + getPanelOffset());

        // message lines centred vertically in the body
        for (int i = 0; i < lines.length; i++) {
            // For example, three lines with a content height of 100 start at y = 50 - 6 - 18 = 26
            // and then go on to 38 and 50.
            mFont.drawString(g, lines[i], (width - 8) / 2, (getContentHeight() / 2) - 6 + i * 12 - (lines.length * 6), 2, -1);
        }
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion buttonAction, int x, int y) {
        super.handleEvent(buttonAction, x, y);
        switch (buttonAction.type) {
            case 1001:
                close();
                // The version-check state is set to loginState before the current screen is
                // swapped for the login screen.
                CheckVersionScreen.state = CheckVersionScreen.loginState;
                DataCenter.gI().currentScreen = LoginPCScreen.getInstance();
                break;
            case 1002:
                close();
                // Close runs before the app exit, as in the other branch.
                AppListener.gI().exitApp();
                break;
        }
    }

    @Override
    public final void update() {
    }

}
