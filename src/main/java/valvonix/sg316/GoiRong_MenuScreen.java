package valvonix.sg316;

/**
 * The options menu of the phone login screen: a list window of the menu's lines; picking a line
 * closes it and sends the line's id to the screen.
 */
public final class GoiRong_MenuScreen extends GoiRong_ListScreen {

    public GoiRong_MenuScreen(MainScreen screen, GoiRong_MenuData menu, int direction) {
        super(new GoiRong_ListData(menu.title == null ? "" : menu.title, menu.lines, idsOf(menu)), screen,
                (byte) direction, true);
    }

    private static int[] idsOf(GoiRong_MenuData menu) {
        int[] ids = new int[menu.lines.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = menu.idAt(i);
        }
        return ids;
    }
}
