package valvonix.sg316;

/** Offset of a character part in one pose frame. */
public final class GoiRong_PartFrame {
    public int dx;
    public int dy;

    public GoiRong_PartFrame(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }
}
