package valvonix.sg316;

/**
 * The tutorial pointer: a hand icon at (x, y) with a ring that shrinks onto it. The ring animation
 * runs through states 2 (shrink to 65), 3, 4 and 5 (shrink to 35 while fading) and rests in 1
 * (see Canvas.paintTaskHelper).
 */
public final class TaskHelperPoint {
    public int x;
    public int y;
    public int size;
    public int state = 1;
    public int initialState = 2;
    public int speed;
    public int progress;
    public boolean animating;
    public boolean show;
    public float fade;

    public boolean isShow() {
        return show;
    }

    /** Points at a new place; the ring plays again from full size when the place changes. */
    public void setXY(int x, int y) {
        if (this.x == x && this.y == y && size != 0) {
            return;
        }
        this.x = x;
        this.y = y;
        this.size = 200;
        this.fade = 0f;
        this.state = initialState;
        this.speed = 2;
        this.progress = 0;
        this.animating = true;
    }
}
