package valvonix.sg316;

/**
 * A widget whose taps go to the screen under it (in screen coordinates) instead of to itself.
 */
public abstract class GoiRong_PassThroughWidget extends GoiRong_Widget {
}
