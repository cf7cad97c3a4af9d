package valvonix.sg316;

/**
 * A widget with a selection (active) that is cleared whenever a screen is shown.
 */
public abstract class GoiRong_ActivePanel extends GoiRong_Widget {
    public boolean active;
}
