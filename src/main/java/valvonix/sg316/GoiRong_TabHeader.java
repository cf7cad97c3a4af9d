package valvonix.sg316;

/**
 * The marker of a side list's expanded rows: an arrow that swings between min and max pixels.
 * enabled keeps the list in its scrolling layout.
 */
public final class GoiRong_TabHeader {
    public int x;
    public int y;
    public int min;
    public int max;
    public byte direction;
    public int count;
    public int offset;
    public boolean enabled;

    public GoiRong_TabHeader(int x, int y, int min, int max, byte direction, int count) {
        this.x = x;
        this.y = y;
        this.min = min;
        this.max = max;
        this.direction = direction;
        this.count = count;
        this.offset = min;
    }

    /** Moves the arrow one pixel per frame, turning at min and max. */
    public final void animate() {
        if (this.direction == 0) {
            if (++this.offset >= this.max) {
                this.direction = 1;
            }
        } else if (--this.offset <= this.min) {
            this.direction = 0;
        }
    }

    public final int getIndicatorX(int row) {
        return this.x + this.offset;
    }
}
