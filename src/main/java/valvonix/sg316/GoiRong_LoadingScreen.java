package valvonix.sg316;

/**
 * A window that loads on request: the back key starts the load instead of closing it.
 */
public abstract class GoiRong_LoadingScreen extends UIScreen {
    public abstract void startLoad();
}
