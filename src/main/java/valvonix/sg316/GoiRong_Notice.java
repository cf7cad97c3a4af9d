package valvonix.sg316;

/**
 * One line of the message and notice logs: its text, font, colour and how long it stays.
 */
public final class GoiRong_Notice {
    public String text;
    public mFont font;
    public int color;
    public int duration;

    public GoiRong_Notice(String text, mFont font, int color) {
        this.text = text;
        this.font = font;
        this.color = color;
    }
}
