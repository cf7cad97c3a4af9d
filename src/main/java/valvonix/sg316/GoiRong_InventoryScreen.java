package valvonix.sg316;

/**
 * The bag window (its bag tab and the equipped items): the item popup counts an item's options
 * and points the task helper at it only on this, the character and the chest windows.
 */
public abstract class GoiRong_InventoryScreen extends GoiRong_TabPanel {
    public GoiRong_InventoryScreen(MainScreen screen, String[] tabTitles) {
        super(screen, tabTitles);
    }
}
