package valvonix.sg316;

import java.util.Vector;

/**
 * A slot of the HUD's skill bar (GoiRong_WidgetGroup mode 5): the skill on shortcut key (1-5,
 * GameScreen.keyCodes), its first letters while its icon has no picture; a tap casts it as the key
 * does. The slot is enabled while the key holds no skill: the bar covers only the other slots
 * while their skills cool down (with the seconds left).
 */
public final class GoiRong_SkillSlot extends GoiRong_Widget {
    public final int key;

    public GoiRong_SkillSlot(mScreen2 parent, int key, int x, int y) {
        this.parent = parent;
        this.key = key;
        this.setPosition(x, y);
        this.setSize(24, 24);
        this.update();
    }

    @Override
    public void update() {
        this.enabled = GameScreen.getInstance().getShortcutSkill(this.key) == null;
    }

    @Override
    public void paint(Graphics g) {
        g.setImage(0xA0FFFFFF);
        g.drawImagez(0, 0, this.width - 1, this.height - 1);
        Skill skill = GameScreen.getInstance().getShortcutSkill(this.key);
        if (skill != null && skill.getRemainingTime() <= 0) {
            int icon = skill.getIconId(GoiRong_Player.getInstance());
            if (ImageCenter.getImage(icon) != ImageCenter.imgClean) {
                ImageCenter.drawImage(g, icon, 0, 2, 2, 20);
            } else {
                mFont.drawString(mFont.small, g, skill.name.substring(0, Math.min(3, skill.name.length())),
                        this.width / 2, 11, 2, -1);
            }
        }
        mFont.drawString(mFont.small, g, String.valueOf(this.key), 2, 0, 0, -6488);
    }

    @Override
    public Vector createEvents() {
        Vector events = new Vector();
        events.addElement(new GoiRong_TouchRegion(this.key, 0, 0, this.width, this.height, null, this));
        return events;
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion area, int x, int y) {
        mSound.gI().playClick();
        GameScreen.getInstance().useShortcut(this.key);
    }
}
