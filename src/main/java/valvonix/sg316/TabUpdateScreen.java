package valvonix.sg316;

/**
 * A window shown while tab contents are being updated; the back key does not close it.
 */
public abstract class TabUpdateScreen extends UIScreen {
}
