package valvonix.sg316;

/**
 * A window that upgrades items. The item popup tells these windows apart only by type (its task
 * helper hints); the window classes extend it.
 */
public abstract class GoiRong_UpgradeScreen extends GoiRong_TabPanel {
    public GoiRong_UpgradeScreen(MainScreen screen, String[] tabTitles) {
        super(screen, tabTitles);
    }
}
