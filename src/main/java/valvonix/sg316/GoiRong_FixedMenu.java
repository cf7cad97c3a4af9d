package valvonix.sg316;

/**
 * A popup menu that stays when other widgets are added (the open list of a combo box).
 */
public class GoiRong_FixedMenu extends GoiRong_PopupMenu {
    public GoiRong_FixedMenu(mScreen2 screen, int x, int y, GoiRong_MenuData data) {
        super(screen, x, y, data);
    }
}
