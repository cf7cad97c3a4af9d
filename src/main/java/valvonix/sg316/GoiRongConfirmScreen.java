package valvonix.sg316;

/**
 * A window that asked for a confirmation: when the alert on top of it is cancelled (10003), the
 * cancel is passed on to it.
 */
public abstract class GoiRongConfirmScreen extends UIScreen {
}
