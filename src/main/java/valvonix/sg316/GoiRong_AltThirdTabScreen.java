package valvonix.sg316;

import com.tgame.model.Caption;

/**
 * The tasks window: the third button of the second nav row of wide windows (id 5653, icon 689)
 * and the bottom bar's button 1032 (same icon). It shows the task the player is on with its
 * steps (done, current, to come); on a step that asks for items, the items in the bag and a
 * button that opens the hand-in panel (GoiRong_QuestItemPanel).
 */
public final class GoiRong_AltThirdTabScreen extends GoiRong_TitledWindow {
    private static final int HAND_IN = 1;
    private GoiRong_Button handIn;

    public GoiRong_AltThirdTabScreen(MainScreen screen) {
        super(screen, Caption.navButtonLabels[7], 240, 200);
        handIn = addButton(Caption.taskHandIn, HAND_IN);
        refresh();
    }

    /** The text and the hand-in button, from GameScreen's current task and step. */
    public void refresh() {
        GameScreen gs = GameScreen.getInstance();
        DataTemplateTask task = gs.getCurrentQuestTask();
        DataTemplateStep current = gs.getCurrentStep();
        handIn.setHidden(current == null || !current.isItemStep());
        if (task == null) {
            setText(Caption.taskNone);
            return;
        }
        StringBuffer sb = new StringBuffer(task.name);
        for (int i = 0; i < task.vStep.size(); i++) {
            sb.append('\n').append(i < gs.mouseY ? "+ " : i == gs.mouseY ? "> " : "- ");
            sb.append(stepText((DataTemplateStep) task.vStep.elementAt(i)));
        }
        setText(sb.toString());
    }

    /** "Talk to X", "Bring n Y (have/n)" or "Read X's words". */
    static String stepText(DataTemplateStep step) {
        String npc = npcName(step.idNpc);
        if (step.isItemStep()) {
            int have = GoiRong_Player.getInstance().getItemCount(step.getItemId());
            return Utils.replaceAll(Caption.taskStepItems, step.requiredCount + " " + itemName(step.getItemId()))
                    + " (" + Math.min(have, step.requiredCount) + "/" + step.requiredCount + ")";
        }
        return Utils.replaceAll(step.type == 5 ? Caption.taskStepRead : Caption.taskStepTalk, npc);
    }

    private static String npcName(int id) {
        NpcTemplate[] all = DataCenter.gI().cooldown;
        return all != null && id >= 0 && id < all.length && all[id] != null ? all[id].name : "?";
    }

    private static String itemName(int id) {
        GoiRong_ItemEntry[] all = DataCenter.gI().itemTemplates;
        return all != null && id >= 0 && id < all.length && all[id] != null ? all[id].name : "?";
    }

    public void update() {
        refresh();
    }

    public void handleEvent(GoiRong_TouchRegion event, int x, int y) {
        if (event.type == HAND_IN) {
            close();
            screen.setScreen(new GoiRong_QuestItemPanel(screen));
            return;
        }
        super.handleEvent(event, x, y);
    }
}
