/*
 * Shows a headerless 240 by 170 notice with two choice buttons and acts on their presses. Painting
 * shows GameScreen.pendingMessage between a prefix and a suffix, or a default line when it is
 * empty, with a footer line below. The first choice closes the dialog, calls sendAction48 and
 * deactivates the HUD. The second choice only opens a confirmation, and sendAction49 runs when
 * that confirmation comes back as event 2003.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

public final class GoiRong_ChoiceDialog extends UIScreen {

    public GoiRong_ChoiceDialog(MainScreen screen) {
        this.screen = screen;
        show(240, 170);
        hasHeader = false;

        // Both buttons sit 37 pixels left of the centre line, and their ids 101 and 102 are the
        // cases handled in handleEvent.
        addWidget(createButton(width / 2 - 37, 100, Caption.choiceLabels[1], this, 101, 7));
        addWidget(createButton(width / 2 - 37, 130, Caption.choiceLabels[2], this, 102, 7));
    }

    @Override
    public final void handleCommandFrom(int id, Object a, mScreen baseScreen) {

    }

    @Override
    public final void handleResult(int commandId, Object baseScreen) {

    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion buttonAction, int x, int y) {
        super.handleEvent(buttonAction, x, y);

        switch (buttonAction.type) {
            case 100:
                close();
                break;
            case 101:
                close();
                GameScreen.getInstance().sendAction48();
                GoiRong_Hud.getInstance().setActive(false);
                break;
            case 102:
                // The dialog stays open here, and passing this as the listener brings the answer
                // back as type 2003.
                DataCenter.gI().currentScreen.showConfirm(Caption.choiceConfirm, 2003, this);
                break;
            case 2003:
                GoiRong_Hud.getInstance().setActive(false);
                GameScreen.getInstance().sendAction49();
                break;
        }
    }

    @Override
    public final void paint(Graphics g) {
        paintFrame(g, posX, posY, width, height, Caption.notice, (byte) 2, hasHeader);
        applyOffset(g, posX, posY);

        // An empty pendingMessage falls back to Caption.defaultMessage.
        if (GameScreen.pendingMessage.length() > 0) {
            mFont.drawStringz(mFont.regular, g, Caption.messagePrefix + GameScreen.pendingMessage + Caption.messageSuffix, width / 2, 55, 2, -2560, -16777216);
        } else {
            mFont.drawStringz(mFont.regular, g, Caption.defaultMessage, width / 2, 55, 2, -2560, -16777216);
        }

        mFont.drawStringz(mFont.regular, g, Caption.messageFooter, width / 2, 68, 2, -2560, -16777216);

    }

    @Override
    public final void update() {
    }

}
