/*
 * Holds a titled array of items and a flag telling whether they can be selected; the constructor
 * stores all three arguments as given.
 */
package valvonix.sg316;

public final class GoiRong_ItemList {
    public String title;
    public Item[] items;
    public boolean selectable;

    public GoiRong_ItemList(String title, Item[] items, boolean isSelectable) {
        this.title = title;
        this.items = items;
        this.selectable = isSelectable;
    }
}
