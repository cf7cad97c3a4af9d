package valvonix.sg316;

/**
 * A widget that lasts until the next screen is shown: MainScreen.setScreen removes it.
 */
public abstract class GoiRong_TransientWidget extends GoiRong_Widget {
}
