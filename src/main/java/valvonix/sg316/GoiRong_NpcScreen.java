package valvonix.sg316;

/**
 * A window opened from an NPC that takes the player's items. The item popup tells these windows apart only by type (its task
 * helper hints); the window classes extend it.
 */
public abstract class GoiRong_NpcScreen extends GoiRong_TabPanel {
    public GoiRong_NpcScreen(MainScreen screen, String[] tabTitles) {
        super(screen, tabTitles);
    }
}
