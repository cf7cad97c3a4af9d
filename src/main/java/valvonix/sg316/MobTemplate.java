package valvonix.sg316;

/** What a kind of mob looks like: size, image, speed; type 7 mobs take every hit as a push. */
public final class MobTemplate {
    public int id;
    public String name = "";
    public int type;
    public int width = 30;
    public int height = 30;
    public int speedMoveByte = 1;
    public short imageId = -1;
    public short idIconChar = -1;
    public int sizeIcon;
}
