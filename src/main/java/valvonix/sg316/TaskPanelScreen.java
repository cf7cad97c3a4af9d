package valvonix.sg316;

/**
 * A main screen that shows the task pages in tabs. It draws the task pages itself, so the shared
 * notice layers are not painted over it (InputCanvas.paint) and TaskScreen draws nothing of its
 * own while it is the parent.
 */
public abstract class TaskPanelScreen extends MainScreen {
    /** Tab on show; tab 0 is the current task. */
    public int selectedTab;
}
