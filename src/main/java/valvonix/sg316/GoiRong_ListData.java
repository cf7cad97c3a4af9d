package valvonix.sg316;

/**
 * The contents of a list window: a title, the row texts and the command id of each row.
 */
public final class GoiRong_ListData {
    public String title;
    public String[] labels;
    public int[] ids;

    public GoiRong_ListData(String title, String[] labels, int[] ids) {
        this.title = title;
        this.labels = labels;
        this.ids = ids;
    }
}
