/*
 * Holds one item: its template id, type, slot index and options, plus the template text and stats
 * that copyExtra carries along. copy, copyInto and clone all copy the same fields. options is
 * copied as a reference, so copies share one options array.
 */
package valvonix.sg316;

public final class GoiRong_ItemEntry {

    public short templateId;
    public int type;
    public int index = 0;
    public GoiRong_ItemOption[] options;
    // the template record of DataCenter.itemTemplates (section [items] of the data file)
    public String name = "";
    public String detail = "";
    // level needed to use the item
    public int level;
    public short idIcon = -1;
    public short effectId = -1;
    // class that may wear it (1-based), 0 for every class
    public int charClass;
    public static int lastAssignedId;
    public static int instanceCount;

    public GoiRong_ItemEntry() {

    }

    /**
     * Returns a new entry; changing an option on it changes the source too, since the array is
     * shared.
     */
    public GoiRong_ItemEntry copy() {
        GoiRong_ItemEntry temp = new GoiRong_ItemEntry();
        temp.templateId = this.templateId;
        temp.type = this.type;
        temp.index = this.index;
        temp.options = this.options;
        this.copyExtra(temp);
        return temp;
    }

    /**
     * Writes the same fields into dst and returns it, so a caller can reuse an existing entry.
     */
    public GoiRong_ItemEntry copyInto(GoiRong_ItemEntry dst) {
        dst.templateId = this.templateId;
        dst.type = this.type;
        dst.index = this.index;
        dst.options = this.options;
        this.copyExtra(dst);
        return dst;
    }

    public boolean isTypeSix() {
        return type == 6;
    }

    public boolean isSpecialId() {
        return templateId == 743 || templateId == 744 || templateId == 754;
    }

    @Override
    public Object clone() {
        return copy();
    }

    private void copyExtra(GoiRong_ItemEntry dst) {
        dst.name = this.name;
        dst.detail = this.detail;
        dst.level = this.level;
        dst.idIcon = this.idIcon;
        dst.effectId = this.effectId;
        dst.charClass = this.charClass;
    }
}
