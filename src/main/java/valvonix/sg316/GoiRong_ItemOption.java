/*
 * Holds one item option; the constructor sets only optionId, and the other fields start at zero or
 * false.
 */
package valvonix.sg316;

public final class GoiRong_ItemOption {

    public GoiRong_ItemOption(short id) {
        optionId = id;
    }

    public short optionId;
    public short optionValue;
    public byte optionType;
    public short minValue;
    public short maxValue;
    public boolean locked;
}
