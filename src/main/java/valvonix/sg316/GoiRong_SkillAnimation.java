/*
 * Animation data for one skill: frame rows, hit ids and mode.
 */
package valvonix.sg316;

public final class GoiRong_SkillAnimation
{
    public short id;
    public int hitAnimId;
    public int hitEffectId;
    public int mode;
    public GoiRong_SkillFrame[][] frames;
}
