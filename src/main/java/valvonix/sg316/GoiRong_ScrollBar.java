package valvonix.sg316;

/**
 * Animates one side of a widget group's box toward a target: axis 2 is its width, 3 its height
 * (0 and 1 move it along x or y). step() moves once and answers true only on the step that
 * arrives; a target equal to the current value starts nothing.
 */
public final class GoiRong_ScrollBar extends GoiRong_SlideEffect {

    public GoiRong_ScrollBar(ImageManager owner, byte axis, int target) {
        super(owner, axis, target);
        // a third of the remaining distance per step (at least one pixel), with no speed limit
        this.duration = Integer.MAX_VALUE;
        this.setTarget(target);
    }

    public final void setTarget(int target) {
        super.setTarget(target);
        this.completed = this.get() == target;
    }

    public final boolean step() {
        return !this.completed && super.step();
    }
}
