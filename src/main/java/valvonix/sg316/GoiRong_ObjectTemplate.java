/*
 * Data read by map objects: size for bounds, level for tier, type to allow pauses, and monsterId
 * to choose an effect or a mob.
 */
package valvonix.sg316;

public final class GoiRong_ObjectTemplate {
    public short width;
    public short height;
    public byte level;
    public short type;
    public short monsterId;
    public GoiRong_Collision image;
}
