/*
 * Assigns a chosen skill to one of five numbered shortcut slots, drawn right to left above a
 * five-cell touch strip. paint shows icons only for slots 1 to 5 whose keys match a skill in the
 * game screen's skill list. Touching a cell selects a slot, and the assign button writes
 * GameScreen.keyCodes, reorders skillList to match, then closes both screens.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Collections;
import java.util.Vector;

public final class GoiRong_SkillSlotDialog extends UIScreen {

    private final int HEIGHT = 118;
    private final int WIDTH = 200;

    private int slotStartX;
    private int slotY;
    /**
     * Stays -1 until a cell is touched; assign changes nothing unless this is above 0.
     */
    private int selectedIndex = -1;

    private GoiRong_Player owner;

    private GoiRong_ScrollView scrollBar;
    /**
     * The skill being assigned.
     */
    private Skill dragSkill;

    private UIScreen previousScreen;

    public GoiRong_SkillSlotDialog(MainScreen screen, UIScreen previousScreen, GoiRong_Player owner, Skill selectedSkill) {
        direction = 2;
        this.screen = screen;
        this.owner = owner;
        hasHeader = false;
        this.dragSkill = selectedSkill;
        this.previousScreen = previousScreen;
        show(WIDTH, HEIGHT);
        addLabelWidget(width / 2 - 35, height - 25, Caption.assign, this, 1002, -8);
        // Slot i is drawn at slotStartX - (i - 1) * 32, so slot 1 is rightmost and slot 5 sits at
        // width / 2 - 62, inside the first scroll cell at width / 2 - 64.
        slotStartX = width / 2 + 32 * 2 + 2;
        slotY = 50;
        scrollBar = new GoiRong_ScrollView((byte) 0, width / 2 - 64, slotY, 160, 28, 32, 5);
    }

    @Override
    public final void handleCommandFrom(int id, Object t, mScreen sender) {
    }

    @Override
    public final void handleResult(int id, Object t) {
    }

    @Override
    public final void paint(Graphics g) {
        paintBackground(g);
        mFont.drawStringz(mFont.fontNormal, g, Caption.chooseSkillSlot, 10, 25, 0, 0xffffffff, 0xff000000);
        int skillHeight = GameScreen.getInstance().skillList.size();
        // At most six shortcut slots are shown
        if (skillHeight > 6) {
            skillHeight = 6;
        }
        for (int i = 0; i < skillHeight; i++) {
            for (int j = 0; j < GameScreen.getInstance().skillList.size(); j++) {
                Skill skill = (Skill) GameScreen.getInstance().skillList.get(j);
                if (skill.isSkillTemplate == GameScreen.getInstance().loadSkillSlots()[i]) {
                    if (i > 0) { //Bỏ qua ô đầu tiên
                        mFont.drawStringz(mFont.fontSmall, g, "" + i, slotStartX - (i - 1) * 32 + 16, slotY - 8, 2, -8847903, 0);
                        paintItemSlot(g, slotStartX - (i - 1) * 32, slotY, (Item) null, selectedIndex == i);
                        ImageCenter.drawImage(g, skill.getIconId(owner), 0, slotStartX - (i - 1) * 32 + 2, slotY + 2, 20);
                        // Skills with template 30 get an extra image drawn over their icon.
                        if (skill.isSkillTemplate == 30) {
                            GoiRong_GdxUtils.drawImageRect(g, -39, 0, slotStartX - (i - 1) * 32 + 1, slotY + 1, 26, 26);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void update() {
        scrollBar.animateScroll();
    }

    @Override
    public final Vector createEvents() {
        Vector v = super.createEvents();
        v.addElement(scrollBar.createRegion(3000, this));
        v.addElement(new GoiRong_TouchRegion(0, 0, 0, width, height, background, this));
        return v;
    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion src, int x, int y) {
        super.handleEvent(src, x, y);
        switch (src.type) {
            case 1002:
                if (selectedIndex > 0) {
                    int oldSlot = -1;
                    // Finds the first slot whose key already holds this skill; oldSlot stays -1 if
                    // none does.
                    for (int i = 0; i < GameScreen.getInstance().loadSkillSlots().length; i++) {
                        if (dragSkill.isSkillTemplate == GameScreen.getInstance().keyCodes[i]) {
                            oldSlot = i;
                            break;
                        }
                    }
                    // Only a skill already in a numbered slot, above 0, is swapped; otherwise it
                    // is placed as new.
                    if (oldSlot > 0) {    //Đổi vị trí với skill cũ
                        int oldSlotSkillId = GameScreen.getInstance().keyCodes[selectedIndex];
                        for (int i = 0; i < GameScreen.getInstance().skillList.size(); i++) {
                            // The swap happens only if the target slot's key matches a skill in
                            // skillList. For example, if the skill is in slot 2 and slot 4 holds
                            // X, slot 2 gets X, slot 4 gets the skill, and list positions 2 and 4
                            // swap when both are in range.
                            if (((Skill) GameScreen.getInstance().skillList.elementAt(i)).isSkillTemplate == oldSlotSkillId) {
                                GameScreen.getInstance().keyCodes[oldSlot] = oldSlotSkillId;
                                GameScreen.getInstance().keyCodes[selectedIndex] = dragSkill.isSkillTemplate;
                                if (oldSlot < GameScreen.getInstance().skillList.size() && selectedIndex < GameScreen.getInstance().skillList.size()) {
                                    Collections.swap(GameScreen.getInstance().skillList, oldSlot, selectedIndex);
                                }
                                break;
                            }
                        }
                    } else {    //Chưa tồn tại skill
                        GameScreen.getInstance().keyCodes[selectedIndex] = dragSkill.isSkillTemplate;
                        for (int i = 0; i < GameScreen.getInstance().skillList.size(); i++) {
                            if (((Skill) GameScreen.getInstance().skillList.elementAt(i)).isSkillTemplate == dragSkill.isSkillTemplate) {
                                // The skill's list entry is moved to position selectedIndex so
                                // list order follows the slot order.
                                if (selectedIndex < GameScreen.getInstance().skillList.size()) {
                                    Collections.swap(GameScreen.getInstance().skillList, i, selectedIndex);
                                }
                                break;
                            }
                        }
                    }
                    GameScreen.getInstance().resetAndClose();
                }
                // close runs even with no slot selected, so assign then just dismisses the dialog.
                close();
                break;
            case 3000:
                // Cells run left to right while slots run right to left, so cell 0 maps to slot 5
                // and cell 4 to slot 1; cell 5 would give 0 and is ignored.
                int index = 5 - src.owner.pressedIndex;
                if (index > 0) {
                    selectedIndex = index;
                }
                break;
        }
    }
}
