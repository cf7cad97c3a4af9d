/*
 * Holds four short fields and a flipped flag; getValue passes cost to Utils.cleanInt with true
 * when inverted differs from flipped.
 */
package valvonix.sg316;

public final class GoiRong_Node
{
    public short left;

    public short cost;

    public short right;

    public short bottom;

    public boolean flipped;

    public final int getValue(boolean inverted) {
        return Utils.cleanInt(inverted != flipped, cost);
    }
}
