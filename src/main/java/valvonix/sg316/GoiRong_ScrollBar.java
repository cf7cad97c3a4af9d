package valvonix.sg316;

/**
 * Animates one side of a widget group's box toward a target: axis 2 is its width, 3 its height
 * (0 and 1 move it along x or y). step() moves once and answers true only on the step that
 * arrives; a target equal to the current value starts nothing.
 */
public final class GoiRong_ScrollBar {
    public ImageManager owner;
    public byte axis;
    public int target;
    private boolean animating;

    public GoiRong_ScrollBar(ImageManager owner, byte axis, int target) {
        this.owner = owner;
        this.axis = axis;
        this.setTarget(target);
    }

    public final void setTarget(int target) {
        this.target = target;
        this.animating = this.get() != target;
    }

    public final boolean isAnimating() {
        return this.animating;
    }

    /** A third of the remaining distance per step, at least one pixel. */
    public final boolean step() {
        if (!this.animating) {
            return false;
        }
        int pos = this.get();
        int d = (this.target - pos) / 3;
        if (d == 0) {
            d = this.target > pos ? 1 : -1;
        }
        pos += d;
        this.set(pos);
        if (pos == this.target) {
            this.animating = false;
            return true;
        }
        return false;
    }

    private int get() {
        switch (this.axis) {
            case 0:
                return this.owner.posX;
            case 1:
                return this.owner.posY;
            case 2:
                return this.owner.width;
            default:
                return this.owner.height;
        }
    }

    private void set(int v) {
        switch (this.axis) {
            case 0:
                this.owner.posX = (short) v;
                break;
            case 1:
                this.owner.posY = (short) v;
                break;
            case 2:
                this.owner.width = v;
                break;
            default:
                this.owner.height = v;
        }
    }
}
