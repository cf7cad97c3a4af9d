package valvonix.sg316;

import com.tgame.model.Caption;

/**
 * The top of the function menu: its groups in a list. Picking one opens the group's menu
 * (OptionMenu with the group's ids, GameScreen.openFunctionMenu(int)).
 */
public final class GoiRong_FunctionMenu extends GoiRong_ListScreen {

    public GoiRong_FunctionMenu(MainScreen screen) {
        super(new GoiRong_ListData(Caption.functionMenuTitle, Caption.functionMenuGroups,
                new int[Caption.functionMenuGroups.length]), screen, (byte) 0, true);
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion area, int x, int y) {
        if (area.type == 1 && area.owner == this.list) {
            int group = this.list.pressedIndex;
            if (group >= 0 && group < this.data.labels.length) {
                this.close();
                GameScreen.getInstance().openFunctionMenu(group);
            }
            return;
        }
        super.handleEvent(area, x, y);
    }
}
