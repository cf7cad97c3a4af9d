package valvonix.sg316;

/**
 * Moves a box along one axis (0: posX, 1: posY) or resizes it (2: width, 3: height) to a target,
 * easing in. Built with a second
 * value, it first runs to that point and then back to the target (a slide-in that overshoots).
 * step() moves once and returns true when the box has arrived.
 */
public class GoiRong_SlideEffect {
    public ImageManager owner;
    public byte axis;
    public int target;
    private int via;
    private boolean viaDone = true;
    // pixels per second at most
    public int duration = 1000;
    public boolean completed;
    public boolean closing;

    public GoiRong_SlideEffect(ImageManager owner, byte axis, int target) {
        this.owner = owner;
        this.axis = axis;
        this.target = target;
    }

    public GoiRong_SlideEffect(ImageManager owner, byte axis, int via, int target) {
        this(owner, axis, target);
        this.via = via;
        this.viaDone = false;
    }

    public void setTarget(int target) {
        this.target = target;
        this.completed = false;
    }

    public final boolean isAnimating() {
        return !this.completed;
    }

    public boolean step() {
        if (this.completed) {
            return true;
        }
        int goal = this.viaDone ? this.target : this.via;
        int pos = this.get();
        int d = (goal - pos) / 3;
        int max = this.duration / 25;
        if (max < 1) {
            max = 1;
        }
        if (d > max) {
            d = max;
        } else if (d < -max) {
            d = -max;
        }
        if (d == 0) {
            d = goal > pos ? 1 : (goal < pos ? -1 : 0);
        }
        pos += d;
        this.set(pos);
        if (pos == goal) {
            if (!this.viaDone) {
                this.viaDone = true;
            } else {
                this.completed = true;
            }
        }
        return this.completed;
    }

    /** The current value of the axis. */
    final int get() {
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
