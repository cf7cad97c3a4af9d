/*
 * Holds a kind code with optional lines, icons and caption. Every constructor sets cursor to -1
 * and leaves the fields it does not take null. None of them sets style, which stays 0.
 */
package valvonix.sg316;

public final class GoiRong_TextBlock {
    public String[] lines;
    public int type;
    public int style;
    public short[] icons;
    public String caption;
    public int cursor;

    public GoiRong_TextBlock(int kind, String[] lines) {
        this.cursor = -1;
        this.type = kind;
        this.lines = lines;
    }

    public GoiRong_TextBlock(int kind, short[] icons, String[] lines) {
        this.cursor = -1;
        this.type = kind;
        this.icons = icons;
        this.lines = lines;
    }

    public GoiRong_TextBlock(int kind) {
        this.cursor = -1;
        this.type = kind;
    }

    public GoiRong_TextBlock(int kind, short[] icons, String[] lines, String caption) {
        this.cursor = -1;
        this.type = kind;
        this.icons = icons;
        this.lines = lines;
        this.caption = caption;
    }
}
