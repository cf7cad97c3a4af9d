/*
 * Routes key, pointer, update and paint callbacks to the DataCenter's current MainScreen and its
 * current mScreen2, and each entry point returns at once when there is no current screen. Key
 * events go first to the screen's own handler; if it does not consume them, they fall back to the
 * screen's inputState. update moves the overlay singletons forward and then runs every screen in
 * vecScreen. paint draws those screens and then chooses which overlays to draw from the screen
 * type. Exceptions are logged rather than thrown, and click2 pairs each press with a release.
 */
package valvonix.sg316;

import java.util.Iterator;

public final class InputCanvas extends Canvas {
	/**
	 * Set by every key and pointer callback, but not by update or paint.
	 */
	public static long timeLastClick;

	/**
	 * Holds the last press that has not been released yet; it is read only while click2 is set.
	 */
	private MyXY xyclick2 = new MyXY();
	private boolean click2;

	@Override
	public final void keyTyped(char c) {
		try {
			timeLastClick = System.currentTimeMillis();
			if (DataCenter.gI().currentScreen == null)
				return;
			MainScreen ms = DataCenter.gI().currentScreen;
			// A false return means the screen did not consume the character, so it is appended to
			// the input buffer instead.
			if (!ms.currentScreen.typeChar(c)) {
				ms.currentScreen.inputState.addChar(c);
			}
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	@Override
	public final void keyPressed(int keyCode) {
		try {
			timeLastClick = System.currentTimeMillis();
			if (DataCenter.gI().currentScreen == null)
				return;
			MainScreen ms = DataCenter.gI().currentScreen;
			// keyReleased uses the same fallback with markKeyUp, so inputState sees matching press
			// and release codes.
			if (!ms.currentScreen.typeKey(keyCode)) {
				ms.currentScreen.inputState.press(keyCode);
			}
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}

	}

	@Override
	public final void keyReleased(int keyCode) {
		try {
			timeLastClick = System.currentTimeMillis();
			if (DataCenter.gI().currentScreen == null)
				return;
			MainScreen ms = DataCenter.gI().currentScreen;
			if (!ms.currentScreen.releaseKey(keyCode)) {
				ms.currentScreen.inputState.markKeyUp(keyCode);
			}
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	@Override
	public final void update() {
		try {
			if (DataCenter.gI().currentScreen == null)
				return;
			MainScreen ms = DataCenter.gI().currentScreen;

			try {
				GoiRong_NoticeBar layer = GoiRong_NoticeBar.getInstance();
				layer.update();

				GoiRong_MessageOverlay e = GoiRong_MessageOverlay.getInstance();
				// Recomputed on every frame so a new screen size applies: 200 narrower than the
				// screen, centred, and 120 above the bottom.
				e.setSize(DataCenter.gI().width - 200, 70);
				e.setPosition((DataCenter.gI().width / 2) - (e.width / 2), DataCenter.gI().height - 120);

				// At most one message moves from history to the visible list per call, and only if
				// 150 ms have passed and fewer than 10 are shown; three queued messages need three
				// calls spread over more than 300 ms.
				if (e.history.size() > 0 && System.currentTimeMillis() - e.lastTime > 150 && e.messages.size() < 10) {
					e.lastTime = System.currentTimeMillis();
					e.messages.add(e.history.firstElement());
					e.history.remove(e.history.firstElement());
				}
				// This is the divisor for the upward slide, so a longer backlog makes messages
				// leave faster: 10 queued gives 25 - 5 = 20, and 46 or more clamps to 2.
				e.messageCount = 25 - e.history.size() / 2;
				if (e.messageCount < 2) {
					e.messageCount = 2;
				}
				e.pendingMessages.clear();
				Iterator iter = e.messages.iterator();
				while (iter.hasNext()) {
					GoiRong_OverlayMessage msg = (GoiRong_OverlayMessage) iter.next();
					// The count builds up during the loop: each message over 100 characters adds 5
					// for itself and every later message, with a cap of 30.
					if (msg.text.length() > 100) {
						e.messageCount += 5;
					}
					if (e.messageCount > 30) {
						e.messageCount = 30;
					}
					int nextYPos = e.messageCount;
					// A message holds still while its lifetime counts down, and it counts twice as
					// fast when its owner has more than 5 messages.
					if (msg.lifetime > 0) {
						msg.lifetime--;
						if (GoiRong_MessageOverlay.messagesOf(msg.owner).size() > 5) {
							msg.lifetime--;
						}
					} else {
						// The message moves up by a fraction of its y; with y = 100 and divisor
						// 20, y becomes 95. Once the quotient is 0, for example y = 15, a fixed
						// step of 1 or 2 still carries it to 0.
						msg.y -= msg.y / nextYPos;
						if (msg.y / nextYPos == 0 && msg.y > 0) {
							msg.y -= GoiRong_MessageOverlay.messagesOf(msg.owner).size() > 5 ? 2 : 1;
						}
						// x stays at 100 until y enters the top third of the owner's height, and
						// then scales with y; with height 300 and y = 50, x is 50.
						msg.x = 100;
						if (msg.y <= msg.owner.height / 3) {
							msg.x = (int) ((msg.y / (msg.owner.height / 3F)) * 100);
						}
					}
					// Finished messages are collected here and removed after the loop, not during
					// the iteration.
					if (msg.y <= 0) {
						e.pendingMessages.add(msg);
					}
				}
				e.messages.removeAll(e.pendingMessages);

				GoiRong_NoticeBanner chatPopup = GoiRong_NoticeBanner.getInstance();
				chatPopup.advanceScroll();
				GoiRong_Overlay cl = GoiRong_Overlay.getInstance();
				cl.update();

				// Every frame, each screen runs resetAll, updateAll and stopAll in that order.
				for (int i = 0; i < ms.vecScreen.size(); i++) {
					mScreen2 cs = (mScreen2) ms.vecScreen.elementAt(i);
					cs.resetAll();
					cs.updateAll();
					cs.stopAll();
				}

				if (!(ms.currentScreen instanceof GoiRong_BuyDialog) && GoiRong_ItemIcon.active != null) {
					GoiRong_ItemIcon.active.close();
				}
			} catch (Exception ex) {
				Utils.printlnException(ex);
			}
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	@Override
	public final void paint(Graphics g) {
		try {
			if (DataCenter.gI().currentScreen == null)
				return;
			Graphics g2 = g;
			MainScreen ms = DataCenter.gI().currentScreen;

			try {
				for (int i = 0; i < ms.vecScreen.size(); i++) {
					mScreen2 cs = (mScreen2) ms.vecScreen.elementAt(i);
					cs.paintWidgets(g2);
				}
				// TaskPanelScreen gets no overlays; other screens that are not GameScreen get
				// three. GameScreen draws overlays only once ready, and it is the only one that
				// adds GoiRong_Overlay.
				if (!(ms instanceof GameScreen)) {
					if (!(ms instanceof TaskPanelScreen)) {
						GoiRong_NoticeBar.getInstance().paint(g2);
						GoiRong_MessageOverlay.getInstance().drawMessages(g2);
						GoiRong_NoticeBanner.getInstance().paintPanel(g2);
					}
					return;
				}
				if (GameScreen.getInstance().isReady()) {
					GoiRong_NoticeBar.getInstance().paint(g2);
					GoiRong_MessageOverlay.getInstance().drawMessages(g2);
					GoiRong_NoticeBanner.getInstance().paintPanel(g2);
					GoiRong_Overlay.getInstance().paint(g2);
				}
			} catch (Exception ex) {
				Utils.printlnException(ex);
			}
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	@Override
	public final void mouseDragged(int x, int y) {
		try {
			timeLastClick = System.currentTimeMillis();
			if (DataCenter.gI().currentScreen == null)
				return;
			DataCenter.gI().currentScreen.onPointerDragged(x, y);
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	@Override
	public final void mousePressed(int x, int y) {
		try {
			timeLastClick = System.currentTimeMillis();
			// a press without a matching release first releases the previous one
			if (click2) {
				mouseReleased(xyclick2.posX, xyclick2.posY);
			}
			click2 = true;
			xyclick2.setPosition(x, y);
			if (DataCenter.gI().currentScreen == null)
				return;
			DataCenter.gI().currentScreen.onPointerPressed(x, y);
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	@Override
	public final void mouseReleased(int x, int y) {
		try {
			timeLastClick = System.currentTimeMillis();
			// Clearing the flag here also covers the release that mousePressed sends for an
			// unpaired press.
			click2 = false;
			if (DataCenter.gI().currentScreen == null)
				return;
			DataCenter.gI().currentScreen.onPointerReleased(x, y);
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}
}
