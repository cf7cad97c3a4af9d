package valvonix.sg316;

/**
 * A window that lays itself out for its width each time it is shown (MainScreen.setScreen calls
 * init with the width).
 */
public abstract class GoiRong_ResizableScreen extends UIScreen {
    public abstract void init(int width);
}
