package valvonix.sg316;

/**
 * A skill at one level. isSkillTemplate is the skill animation (DataCenter.skillArray) it plays;
 * type says how it lands: 0 attack, 1 buff, 2 charged, 3 hits early (frame 10).
 */
public final class Skill {
    public int index;
    public String name = "";
    public int level;
    public int levelNeed;
    public int rangeDoc;
    public int isSkillTemplate;
    public int type;
    public int coolDown;
    public long time;
    public short iconId;

    public Skill copy() {
        Skill s = new Skill();
        s.index = index;
        s.name = name;
        s.level = level;
        s.levelNeed = levelNeed;
        s.rangeDoc = rangeDoc;
        s.isSkillTemplate = isSkillTemplate;
        s.type = type;
        s.coolDown = coolDown;
        s.time = time;
        s.iconId = iconId;
        return s;
    }

    public boolean isBuff() {
        return type == 1;
    }

    public boolean isCharged() {
        return type == 2;
    }

    public boolean isEarlyHit() {
        return type == 3;
    }

    /** The icon shown to the given character (a skill skin the character wears would change it). */
    public int getIconId(GoiRong_Player player) {
        if (player != null && player.skillSkin != null && player.skillSkin.isSkillTemplate == isSkillTemplate) {
            return player.skillSkin.iconId;
        }
        return iconId;
    }

    /** Milliseconds until the skill can be used again (time is that moment); 0 when ready. */
    public float getRemainingTime() {
        long left = time - Utils.currentTimeMillis();
        return left > 0 ? left : 0f;
    }
}
