/*
 * Shows the own character's skills from GameScreen's skillList in a scroll view of 28-pixel rows.
 * paint draws each visible row from the current list, update runs the scroll animation,
 * createEvents adds the list's touch region, and handleEvent turns a tap on a row into the
 * shortcut dialog for that skill.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * The own character's skills (GameScreen.skillList), one row each with its icon, name and level.
 * Tapping a skill opens the shortcut dialog (GoiRong_SkillSlotDialog) for it.
 */
public final class GoiRong_SkillPanel extends UIScreen {
    private static final int ROW_LIST = 1;
    private GoiRong_ScrollView list;

    public GoiRong_SkillPanel(MainScreen screen) {
        this.screen = screen;
        show(240, 200);
        // The row count comes from skillList's size when the panel is built, while paint and
        // handleEvent read the list's size again on each call.
        list = new GoiRong_ScrollView((byte) 1, 8, getPanelOffset() + 16, width - 16,
                height - getPanelOffset() - 24, 28, GameScreen.getInstance().skillList.size());
    }

    @Override
    public void paint(Graphics g) {
        paintFrame(g, posX, posY, width, height, Caption.skillPanelTitle, (byte) 2, hasHeader);
        applyOffset(g, posX, posY);
        Vector skills = GameScreen.getInstance().skillList;
        // With an empty skill list, the no-skill text takes the place of the hint.
        mFont.drawString(mFont.smallFont, g, skills.isEmpty() ? Caption.noSkillText : Caption.skillPanelHint, 10,
                getPanelOffset() + 2, 0, -1);
        paintObject(g, list);
        for (int i = 0; i < skills.size(); i++) {
            if (!list.isIndexVisible(i)) {
                continue;
            }
            Skill skill = (Skill) skills.elementAt(i);
            // Rows are 28 pixels apart, so row 3 starts at y 84.
            int y = i * list.itemSize;
            if (i == list.pressedIndex) {
                ImageCenter.drawSelection(g, 0, y, list.width, list.itemSize);
            }
            ImageCenter.drawImage(g, skill.getIconId(GoiRong_Player.getInstance()), 0, 2, y + 2, 20);
            mFont.drawString(mFont.normalFont, g, skill.name, 32, y + 3, 0, -1);
            mFont.drawString(mFont.smallFont, g, Caption.levelLabel + " " + skill.level, 32, y + 15, 0, 0xFFB0B0B0);
        }
        resetClip(g);
        list.paintScrollbarWith(g, this);
    }

    @Override
    public void update() {
        list.animateScroll();
    }

    @Override
    public Vector createEvents() {
        Vector events = super.createEvents();
        events.addElement(list.createRegion(ROW_LIST, this));
        return events;
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion area, int x, int y) {
        super.handleEvent(area, x, y);
        // Both type and owner are checked, so only the list's own region can open the dialog.
        if (area.type == ROW_LIST && area.owner == list) {
            Vector skills = GameScreen.getInstance().skillList;
            int row = list.pressedIndex;
            // pressedIndex can be -1 when no row is pressed, or past the end if the list has
            // shrunk, and the bounds check skips both cases.
            if (row >= 0 && row < skills.size()) {
                screen.setScreen(new GoiRong_SkillSlotDialog(screen, this, GoiRong_Player.getInstance(),
                        (Skill) skills.elementAt(row)));
            }
        }
    }

    @Override
    public void handleCommandFrom(int id, Object data, mScreen from) {
    }

    @Override
    public void handleResult(int id, Object result) {
    }
}
