/*
 * Shows the startup spinner and percent over a dimmed background. The progress comes from an owned
 * LoadingMapScreen whose total is 200. Once that counter reaches total, finished is set. On the
 * next update, the current screen switches to the login screen, and off desktop AppListener either
 * handles its pending item or gets onLoaded. If the percent stalls, the counter is switched into
 * its faster loading mode.
 */
package valvonix.sg316;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.tgame.model.Caption;

import java.util.Vector;

public final class LoadingScreen extends UIScreen {
	public LoadingMapScreen loadingMap;
	
	public boolean finished;
	public long lastChangeTime;
	public int lastPercent;
	
	public LoadingScreen(MainScreen mainScreen) {
		screen = mainScreen;
		setSize((DataCenter.gI().width - 240) / 14 * 14 + 192, 26);
		setPosition(DataCenter.gI().width / 2 - width / 2, DataCenter.gI().height - 30);
		
		loadingMap = new LoadingMapScreen(mainScreen);
		loadingMap.setSize(width, height);
		// With total 200, progress climbs 1 per update up to 100, or by 20 per update in loading
		// mode.
		loadingMap.total = 200;
		
		// This is the baseline for the stall check in update.
		lastPercent = loadingMap.resetFlags();
		lastChangeTime = Utils.currentTimeMillis();
	}
	
	public final void setLoading(boolean value) {
		loadingMap.loading = value;
	}
	
	@Override
	public final void paint(Graphics g) {
		// Spinner first grows to 40, then swings between 40 and 360
		if (loadingMap.pulse < 40) {
			loadingMap.pulse += 4;
		} else {
			if (!loadingMap.reverse) {
				loadingMap.pulse += 8;
				// The equality checks rely on the step sizes. 0 reaches 40 in steps of 4, 40
				// reaches 360 in steps of 8, and 360 falls back to 40 in steps of 16.
				if (loadingMap.pulse == 360)
					loadingMap.reverse = true;
			} else {
				loadingMap.pulse -= 16;
				if (loadingMap.pulse == 40)
					loadingMap.reverse = false;
			}
			// Nothing is drawn until pulse reaches 40, so the first ten paints are blank.
			g.reset();
			g.setAlpha(70);
			g.setImage(0);
			g.drawImage(0, 0, DataCenter.gI().width, DataCenter.gI().height);
			g.smooth = true;
			ImageCenter.drawArc(g, 459, loadingMap.pulse, DataCenter.gI().width / 2, DataCenter.gI().height / 2, 3);
			g.smooth = false;
			mFont.drawString(g, Caption.loadingText, DataCenter.gI().width / 2, DataCenter.gI().height / 2 - 5, 2, -48128);
			mFont.drawString(g, loadingMap.resetFlags() + "%", DataCenter.gI().width / 2, DataCenter.gI().height / 2 + 5, 2, -48128);
			g.colorA = 1.0F;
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
	
	/**
	 * When set, one completion skips the AppListener step and clears the flag.
	 */
	public static boolean skipNext;
	
	@Override
	public final void update() {
		loadingMap.update();

		if (finished) {
			DataCenter.loaded = true;
			LoginScreen loginScreen = LoginPCScreen.getLoginScreen();
			DataCenter.gI().currentScreen = loginScreen;
			
			if (skipNext)
				skipNext = false;
			else {
				// On desktop, nothing is sent to AppListener.
				if (Gdx.app.getType() == Application.ApplicationType.Desktop)
					return;

				if (AppListener.gI().getPending() != null) {
					AppListener.gI().handlePending();
	     			// Clearing the pending value after handling keeps it from being handled again.
	     			AppListener.gI().setPending((String)null);
				} else AppListener.gI().onLoaded();
			}
		} else {
			if (loadingMap.progress >= loadingMap.total) {
				// Completion is acted on in the next update, not this one.
				finished = true;
			}

			if (loadingMap.resetFlags() != lastPercent) {
				lastPercent = loadingMap.resetFlags();
				lastChangeTime = Utils.currentTimeMillis();
			}
			// Speed up when progress has been stuck for a minute
			if (lastPercent > 0 && lastPercent < 100 && Utils.currentTimeMillis() - lastChangeTime > 60000)
				setLoading(true);
		}
	}

}
