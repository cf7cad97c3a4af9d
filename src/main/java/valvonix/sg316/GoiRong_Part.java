package valvonix.sg316;

/**
 * One drawn part of a character (type 0 head, 1 body, 2 leg, 3 the hand point weapons and
 * effects start from) with its offset for each pose frame.
 */
public final class GoiRong_Part {
    public static final int FRAME_COUNT = 160;

    public int type;
    public short imageId;
    public GoiRong_PartFrame[] options;

    public GoiRong_Part(int type, short imageId) {
        this.type = type;
        this.imageId = imageId;
        this.options = new GoiRong_PartFrame[FRAME_COUNT];
        // Standing pose offsets above the feet; every frame starts from them.
        int dx = type == 3 ? 10 : 0;
        int dy = type == 0 ? -42 : type == 1 ? -22 : type == 3 ? -30 : 0;
        for (int i = 0; i < options.length; i++) {
            options[i] = new GoiRong_PartFrame(dx, dy);
        }
    }

    public GoiRong_PartFrame getFrame(int frame) {
        if (frame < 0 || frame >= options.length) {
            frame = 0;
        }
        return options[frame];
    }
}
