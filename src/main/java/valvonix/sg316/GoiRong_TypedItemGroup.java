/*
 * Holds one byte type together with an array of group items, with no logic.
 */
package valvonix.sg316;

public final class GoiRong_TypedItemGroup {
    public byte type;
    public GoiRong_GroupItem[] items;
}
