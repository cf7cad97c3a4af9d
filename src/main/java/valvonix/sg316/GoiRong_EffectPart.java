/*
 * Plain record for one effect part: sprite, priority and draw offset.
 */
package valvonix.sg316;

public final class GoiRong_EffectPart {

    public short spriteId;
    public byte priority;
    public short offsetX;
    public short offsetY;
}
