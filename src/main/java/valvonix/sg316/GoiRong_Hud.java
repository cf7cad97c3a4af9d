package valvonix.sg316;

/**
 * The event call of the game screen: while active, an event is waiting for the player's answer
 * (GameScreen.pendingMessage names it) and the two-choice notice (GoiRong_ChoiceDialog) is
 * opened for it. Answering the notice ends it.
 */
public final class GoiRong_Hud {
    private static GoiRong_Hud instance;

    public boolean active;

    public static GoiRong_Hud getInstance() {
        if (instance == null) {
            instance = new GoiRong_Hud();
        }
        return instance;
    }

    public void setActive(boolean on) {
        active = on;
        if (!on) {
            GameScreen.pendingMessage = "";
            GameScreen.getInstance().closeScreens(GoiRong_ChoiceDialog.class);
        }
    }

    public boolean isActive() {
        return active;
    }
}
