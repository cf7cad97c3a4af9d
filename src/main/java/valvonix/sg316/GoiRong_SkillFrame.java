package valvonix.sg316;

/**
 * One frame of a skill animation: the character pose, an animation spawned at an offset from the
 * caster, and an effect launched at the target.
 */
public final class GoiRong_SkillFrame {
    public short charFrame;
    public short animId;
    public short animX;
    public short animY;
    public short effectId;
    public short effectX;
    public short effectY;
}
