/*
 * Shows a 220 x 125 window with one name field of at most 20 characters and an add-friend command
 * with id 100. handleEvent hands every event to the base class first and then acts only on id 100:
 * it trims the name, reports an empty one on the owner's screen, and otherwise sends the request
 * and closes.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * The party panel's "Invite" (friends page, 1002): a player's name is typed and asked to be a
 * friend (GameScreen.sendAddFriend, 34). An empty name is not sent.
 */
public final class GoiRong_InviteScreen extends UIScreen {
    private TextBox nameInput;
    private GoiRong_PartyPanel owner;

    public GoiRong_InviteScreen(MainScreen mainScreen, GoiRong_PartyPanel owner) {
        direction = 2;
        screen = mainScreen;
        this.owner = owner;
        show(220, 125);
        nameInput = addTextField(10, 40, 170, "", this, 3);
        nameInput.maxLength = 20;
        addCommand(Caption.addFriend, 100);
    }

    @Override
    public final void handleCommandFrom(int id, Object data, mScreen source) {
    }

    @Override
    public final void handleResult(int id, Object data) {
    }

    @Override
    public final void paint(Graphics g) {
        paintBackground(g);
        mFont.drawStringz(mFont.normalFont, g, Caption.enterName, 10, 28, 0, -1, -16777216);
    }

    @Override
    public final void update() {
    }

    @Override
    public final Vector createEvents() {
        Vector events = super.createEvents();
        // This region spans the whole window with type 0 and is owned by background. handleEvent
        // passes it to the base class and then ignores it.
        events.addElement(new GoiRong_TouchRegion(0, 0, 0, width, height, background, this));
        return events;
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion event, int x, int y) {
        super.handleEvent(event, x, y);
        if (event.type != 100) {
            return;
        }
        // The name is trimmed, so one made only of spaces counts as empty.
        String name = nameInput.getString().trim();
        if (name.length() == 0) {
            owner.screen.showMessage(Caption.enterName, -65536);
            return;
        }
        GameScreen.sendAddFriend(name);
        // The window closes only after a request was sent. An empty name leaves it open for
        // another try.
        close();
    }
}
