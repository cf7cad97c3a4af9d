package valvonix.sg316;

public final class GoiRong_ItemEntry {

    public int templateId;
    public int type;
    public int index = 0;
    public GoiRong_ItemOption[] options;
    public static int lastAssignedId;
    public static int instanceCount;

    public GoiRong_ItemEntry() {

    }

    /**
     * Shallow copy: the options array is shared, so editing an option changes both entries.
     */
    public GoiRong_ItemEntry copy() {
        GoiRong_ItemEntry temp = new GoiRong_ItemEntry();
        temp.templateId = this.templateId;
        temp.type = this.type;
        temp.index = this.index;
        temp.options = this.options;
        return temp;
    }

    /**
     * Overwrites every field of dst and returns it; options is shared as in copy.
     */
    public GoiRong_ItemEntry copyInto(GoiRong_ItemEntry dst) {
        dst.templateId = this.templateId;
        dst.type = this.type;
        dst.index = this.index;
        dst.options = this.options;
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
}
