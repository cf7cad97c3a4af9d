package valvonix.sg316;

/**
 * The light of a wish (GoiRong_WishDialog): it swells in the middle of the screen until the wish
 * can be made (canRelease), keeps glowing while the player chooses, and fades out once released;
 * isFinished then tells the dialog to send the choice.
 */
public final class GoiRong_WishAnimation {
    // frames of the swell before the options may show, and of the fade after the choice
    public static final int RISE_FRAMES = 40;
    public static final int FADE_FRAMES = 30;

    public boolean released;
    private int tick;
    private int fadeTick;

    public final void nextFrame() {
        tick++;
        if (released) {
            fadeTick++;
        }
    }

    public final boolean canRelease() {
        return tick >= RISE_FRAMES;
    }

    public final boolean isFinished() {
        return released && fadeTick >= FADE_FRAMES;
    }

    /** Concentric glowing boxes around the centre, pulsing while the wish waits. */
    public final void paint2(Graphics g) {
        int cx = DataCenter.gI().width / 2;
        int cy = DataCenter.gI().height / 2 - 30;
        int size = tick >= RISE_FRAMES ? 60 + (tick % 20 < 10 ? tick % 10 : 10 - tick % 10) : tick * 60 / RISE_FRAMES;
        int alpha = 100;
        if (released) {
            alpha = 100 - fadeTick * 100 / FADE_FRAMES;
            size += fadeTick * 2;
        }
        if (size <= 0 || alpha <= 0) {
            return;
        }
        for (int i = 3; i >= 1; i--) {
            int s = size * i / 3;
            g.setAlpha(alpha * (4 - i) / 4);
            g.setImage(i == 1 ? 0xFFFFF6C0 : 0xFFFFC040);
            g.drawImage(cx - s, cy - s, s * 2, s * 2);
        }
        g.resetAlpha();
    }
}
