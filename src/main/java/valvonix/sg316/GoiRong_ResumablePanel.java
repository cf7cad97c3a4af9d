package valvonix.sg316;

/**
 * An active panel that is resumed (onResume) whenever a screen is shown.
 */
public abstract class GoiRong_ResumablePanel extends GoiRong_ActivePanel {
}
