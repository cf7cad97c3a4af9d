package valvonix.sg316;

/**
 * The character window (the player's stats and equipment). The item popup tells these windows apart only by type (its task
 * helper hints); the window classes extend it.
 */
public abstract class GoiRong_CharacterScreen extends GoiRong_TabPanel {
    public GoiRong_CharacterScreen(MainScreen screen, String[] tabTitles) {
        super(screen, tabTitles);
    }
}
