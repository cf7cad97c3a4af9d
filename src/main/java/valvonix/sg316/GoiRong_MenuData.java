package valvonix.sg316;

/**
 * The model of a list, menu or tab strip: its lines, the command id of each line, a title, the
 * list type and the selected line (style).
 */
public class GoiRong_MenuData {
    public int type;
    public String[] lines;
    public short[] ids;
    public String title;
    public int style;

    public GoiRong_MenuData(int type) {
        this.type = type;
        this.lines = new String[0];
    }

    public GoiRong_MenuData(int type, String[] lines) {
        this.type = type;
        this.lines = lines;
    }

    public GoiRong_MenuData(int type, short[] ids, String[] lines) {
        this.type = type;
        this.ids = ids;
        this.lines = lines;
    }

    public GoiRong_MenuData(int type, short[] ids, String[] lines, String title) {
        this.type = type;
        this.ids = ids;
        this.lines = lines;
        this.title = title;
    }

    /** The command id of line i: ids[i] when ids are given, else the line index. */
    public final int idAt(int i) {
        return this.ids != null && i < this.ids.length ? this.ids[i] : i;
    }

    // a number shown on each line (the chat selector's unread lines), or null
    public short[] counts;
}
