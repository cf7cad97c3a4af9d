package valvonix.sg316;

/**
 * The chest window (items stored at an NPC). The item popup tells these windows apart only by type (its task
 * helper hints); the window classes extend it.
 */
public abstract class GoiRong_ChestScreen extends GoiRong_TabPanel {
    public GoiRong_ChestScreen(MainScreen screen, String[] tabTitles) {
        super(screen, tabTitles);
    }
}
