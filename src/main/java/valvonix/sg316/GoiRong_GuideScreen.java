package valvonix.sg316;

/**
 * A tutorial window: it stays open on outside taps while the task helper points into it.
 */
public abstract class GoiRong_GuideScreen extends UIScreen {
}
