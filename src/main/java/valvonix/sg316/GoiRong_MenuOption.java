package valvonix.sg316;

/**
 * One entry of an options menu before it is turned into a popup: command id, caption and an
 * optional extra text.
 */
public final class GoiRong_MenuOption {
    public int id;
    public String caption;
    public String extra;

    public GoiRong_MenuOption(int id, String caption) {
        this.id = id;
        this.caption = caption;
    }

    public GoiRong_MenuOption(int id, String caption, String extra) {
        this.id = id;
        this.caption = caption;
        this.extra = extra;
    }
}
