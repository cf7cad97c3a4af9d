package valvonix.sg316;

/**
 * A window the back key does not close.
 */
public abstract class GoiRong_ModalScreen extends UIScreen {
}
