package valvonix.sg316;

/**
 * A window that must be answered first: while one is on top, MainScreen.setScreen pushes nothing.
 */
public abstract class GoiRong_LockScreen extends UIScreen {
}
