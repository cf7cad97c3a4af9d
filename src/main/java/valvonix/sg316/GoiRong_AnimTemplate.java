package valvonix.sg316;

/**
 * A template animation (GoiRong_Effect): the particles it spawns, each at its start tick and
 * offset. type is the draw tier.
 */
public final class GoiRong_AnimTemplate {
    public int id;
    public int type;
    public GoiRong_EffectPart[] items = new GoiRong_EffectPart[0];
}
