package valvonix.sg316;

/**
 * The timed action the player is doing (gathering, crafting...): it runs while its progress bar
 * (GoiRong_ProgressBar) is shown. Stopping it takes the bar away; the server is told by the bar
 * (message 7) or tells the client itself when the action ends.
 */
public final class GoiRong_TaskManager {
    private static GoiRong_TaskManager instance;

    public GoiRong_ProgressBar bar;
    public boolean running;

    public static GoiRong_TaskManager getInstance() {
        if (instance == null) {
            instance = new GoiRong_TaskManager();
        }
        return instance;
    }

    /** Shows the bar of a new action over the game screen; a bar still up is replaced. */
    public void start(GoiRong_ProgressBar progressBar) {
        setRunning(false);
        bar = progressBar;
        running = true;
        progressBar.screen.setScreen(progressBar);
    }

    public void setRunning(boolean run) {
        running = run;
        if (!run && bar != null) {
            GoiRong_ProgressBar old = bar;
            bar = null;
            if (old.screen.vecScreen.contains(old)) {
                old.close();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }
}
