/*
 * Runs a fake progress counter from 0 toward total while rotating loading tips. Each update adds
 * progress; when progress reaches total and the owning screen is a GameScreen, its loadingScreen
 * is cleared. LoadingScreen uses it as its counter and spinner state.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class LoadingMapScreen extends UIScreen {
	boolean reverse;
	int pulse;
	
	public int progress;
	public int total;
	private String tip;
	private int tipIndex;
	private long tipTime;
	
	public LoadingMapScreen(MainScreen gameScreen) {
		screen = gameScreen;
		// Width is rounded down to a multiple of 14 before 192 is added.
		setSize((DataCenter.gI().width - 240) / 14 * 14 + 192, 26);
		setPosition(DataCenter.gI().width / 2 - width / 2, DataCenter.gI().height - 35);
		progress = 0;
		total = 120;
		tipIndex = Utils.nextInt(Caption.loadingTips.length);
		// tipTime starts at 0, so this first call always sets a tip, one step after the random
		// start index.
		rotateTip();
	}
	
	// Switches to the next tip at most every 3 seconds
	private void rotateTip() {
		if (System.currentTimeMillis() - tipTime > 3000) {
			tipTime = System.currentTimeMillis();
			tipIndex++;
			if (tipIndex > Caption.loadingTips.length - 1)
				tipIndex = 0;
			tip = Caption.loadingTips[tipIndex];
		}
	}

	public final void createCloseButton() {
		// Progress stops at 99% of total. With total 120 that is 118.
		progress++;
		if (progress > total * 99 / 100)
			progress = total * 99 / 100;
	}

	@Override
	public final void paint(Graphics g) {
        g.reset();
    	GameScreen.drawBackground(g);
	}
	
	public final int resetFlags() {
		// This returns the whole percent, so 60 of 120 gives 50.
		return progress * 100 / total;
	}
	
	@Override
	public final void update() {
		rotateTip();
		// Below half, progress advances 1 per update. When loading is set, each update adds
		// total/10, clamped to total.
		if (progress < total / 2)
			progress++;
		if (progress >= total) {
			if (screen instanceof GameScreen)
				((GameScreen)screen).loadingScreen = null;
		} else {
			if (loading)
				progress += total / 10;
			if (progress > total)
				progress = total;
		}
	}

	@Override
	public final Vector createEvents() { return new Vector(); }
	@Override
	public final void handleCommandFrom(int cmd, Object arg, mScreen screen) {}
	@Override
	public final void handleEvent(GoiRong_TouchRegion arg0, int arg1, int arg2) { super.handleEvent(arg0, arg1, arg2); }
	@Override
	public final void handleResult(int id, Object arg) {}

	public boolean loading;
}
