/*
 * Acts as a libGDX InputProcessor that turns raw key and touch events into calls on a Canvas. A
 * static Hashtable maps libGDX key codes to the canvas's own codes; it is built at class load from
 * fixed keys plus 14 configurable codes from Binary.getArrKeys, and reloadKeys rebuilds it.
 * allowedChars filters which typed characters are passed on. keyDown first applies screen-specific
 * handling for BACK/ESCAPE, TAB and ENTER, then forwards the mapped code unless that handling
 * returned early. Touch coordinates are shifted by fixed offsets and divided by the canvas zoom,
 * and only the pointer that went down last can release or drag.
 */
package valvonix.sg316;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.system.DialogText;

import java.util.Hashtable;
import java.util.Vector;

public final class InputHander implements InputProcessor {
	Canvas canvas;

	/**
	 * Only keyMap is cleared, so entries already in allowedChars remain across rebuilds.
	 */
	public static void initKeyMaps() {
		keyMap.clear();
		keyMap.put(Keys.TAB, -15);
		keyMap.put(Keys.ENTER, -16);
		keyMap.put(Keys.DEL, 8);
		keyMap.put(Keys.SPACE, 32);
		keyMap.put(Keys.HOME, 3);
		keyMap.put(Keys.END, 132);

		// These are added after the fixed keys, so a configured key equal to TAB, ENTER, DEL,
		// SPACE, HOME or END replaces the fixed mapping.
		addKeyMappings(Binary.getArrKeys());

		// characters accepted by keyTyped
		allowedChars.put(8, 8);
		allowedChars.put(22, 22);
		allowedChars.put(127, 127);
		for (int i = 0; i < mFont.str.length(); ++i) {
			char c = mFont.str.charAt(i);
			allowedChars.put((int) c, (int) c);
		}
	}

	/**
	 * The array needs at least 14 entries: indexes 0–3 map to -1 through -4 and 4–13 map to 15
	 * through 24. A shorter array throws, and when two entries are equal the later one wins.
	 */
	public static void addKeyMappings(short[] mapps) {
		keyMap.put((int) mapps[0], -1);
		keyMap.put((int) mapps[1], -2);
		keyMap.put((int) mapps[2], -3);
		keyMap.put((int) mapps[3], -4);
		keyMap.put((int) mapps[4], 15);
		keyMap.put((int) mapps[5], 16);
		keyMap.put((int) mapps[6], 17);
		keyMap.put((int) mapps[7], 18);
		keyMap.put((int) mapps[8], 19);
		keyMap.put((int) mapps[9], 20);
		keyMap.put((int) mapps[10], 21);
		keyMap.put((int) mapps[11], 22);
		keyMap.put((int) mapps[12], 23);
		keyMap.put((int) mapps[13], 24);
	}

	private int offsetX;

	private int offsetY;

	/**
	 * The offsets are added to raw touch coordinates before the zoom division in toCanvasX and
	 * toCanvasY.
	 */
	public InputHander(Canvas canvas, int offsetX, int offsetY) {
		this.canvas = canvas;
		this.offsetX = offsetX;
		this.offsetY = offsetY;

		Gdx.input.setCatchBackKey(true);
	}

	private static Hashtable keyMap = new Hashtable();
	private static Hashtable allowedChars = new Hashtable();

	static {
		// This block comes after the two map initializers in the source, so the maps exist when it
		// runs; static initialization follows source order.
		initKeyMaps();
	}

	@Override
	public final boolean keyDown(int i) {
		// Off Android, BACK is not handled here at all. DEL is never forwarded as a key press, but
		// typed backspace still passes keyTyped because 8 is allowed.
		if (i == Keys.BACK && Gdx.app.getType() != ApplicationType.Android)
			return false;
		if (i == Keys.DEL)
			return false;
		switch (i) {
		// Escape takes the same path as BACK.
		case Keys.ESCAPE:
		case Keys.BACK: {
			if (DialogText.handleKey(false)) {
				return false;
			}
			DataCenter gI = DataCenter.gI();
			MainScreen mainScr = gI.currentScreen;
			mScreen2 screen = mainScr.currentScreen;
			if (screen == null)
				break;
			// These screens keep BACK to themselves: nothing is done and no key code is forwarded.
			if (screen instanceof AlertLoginScreen || screen instanceof TabUpdateScreen
					|| screen instanceof GoiRong_ModalScreen) {
				return false;
			}
			// The checks run in order: a popup menu closes first; otherwise, if the screen has
			// widgets, a loading screen starts loading, a UIScreen closes, or else the MainScreen
			// gets onBackPressed. Falling through to break still forwards the key code.
			if (screen.popupMenu != null) {
				screen.removeWidget(screen.popupMenu);
				mSound.gI().playClick();
				return true;
			}
			if (screen.widgets.size() > 0) {
				if (screen instanceof GoiRong_LoadingScreen) {
					GoiRong_LoadingScreen scr = (GoiRong_LoadingScreen) screen;
					scr.startLoad();
					return true;
				}
				if (screen instanceof UIScreen) {
					((UIScreen) screen).close();
					return true;
				}
				DataCenter.gI().currentScreen.onBackPressed();
			}

			break;
		}
		case Keys.TAB: {
			if (GoiRong_ItemIcon.active != null)
				GoiRong_ItemIcon.active.close();

			DataCenter gI = DataCenter.gI();
			MainScreen mainScreen = gI.currentScreen;
			mScreen2 mScr = mainScreen.currentScreen;
			if (mScr == null)
				break;

			// Text boxes are gathered in widget order; if several have focus, the last one wins.
			Vector tb = new Vector();
			TextBox textBox = null;

			for (int tabIndex = 0; tabIndex < mScr.widgets.size(); tabIndex++) {
				GoiRong_Widget wgWrapper = (GoiRong_Widget) mScr.widgets.elementAt(tabIndex);
				if (wgWrapper instanceof TextBox) {
					TextBox current = (TextBox) wgWrapper;
					tb.add(current);
					if (current.isFocus) {
						textBox = current;
					}
				}
			}

			// move focus to the next text box, wrapping around
			if (tb.size() > 1) {
				// With no focused box, focus goes to the first box; otherwise it goes to the next
				// one, so with 3 boxes focus on index 2 moves to 0.
				int selectedIndex = 0;
				if (textBox != null) {
					textBox.isFocus = false;
					selectedIndex = tb.indexOf(textBox);
					selectedIndex++;
					if (selectedIndex >= tb.size()) {
						selectedIndex = 0;
					}
				}
				((TextBox) tb.get(selectedIndex)).isFocus = true;
				((TextBox) tb.get(selectedIndex)).handleEvent(new GoiRong_TouchRegion(-1001, 0, 0, 0, 0,
						new GoiRong_ScrollView((byte) 0, 0, 0, 0, 0, 0, 0), mScr), 0, 0);
			}
			break;
		}
		case Keys.ENTER: {
			if (DialogText.handleKey(true)) {
				return false;
			}
			if (GoiRong_ItemIcon.active != null)
				GoiRong_ItemIcon.active.close();

			DataCenter gI = DataCenter.gI();
			MainScreen mainScreen = gI.currentScreen;

			mScreen2 mScreen = mainScreen.currentScreen;
			if (mScreen != null) {
				// In these screens, the first TextBox with sendOnEnter sends its text, clears
				// focus on every widget of the current MainScreen, and returns without forwarding.
				// On desktop, each box visited loses focus, and the chat input is moved to (-200,
				// -200).
				if (mScreen instanceof GoiRong_ChatPanel || mScreen instanceof GameScreen) {
					for (int i1 = 0; i1 < mScreen.widgets.size(); i1++) {
						GoiRong_Widget wg = (GoiRong_Widget) mScreen.widgets.elementAt(i1);
						if (wg instanceof TextBox) {
							TextBox tb = (TextBox) wg;
							if (Gdx.app.getType() == ApplicationType.Desktop) {
								tb.isFocus = false;

								if (GameScreen.getInstance().chatInput != null
										&& GameScreen.getInstance().chatInput.equals(tb)) {
									tb.setPosition(-200, -200);
									tb.setEnabled(true);
								}
							}

							if (tb.sendOnEnter) {
								GameScreen.getInstance().sendChatInput(tb);
								for (i = 0; i < DataCenter.gI().currentScreen.widgets.size(); i++) {
									((GoiRong_Widget) DataCenter.gI().currentScreen.widgets.elementAt(i)).isFocus = false;
								}
								return true;
							}
						}
					}
				} else if (mScreen instanceof LoginPCScreen) {
					// Enter steps through the fields: with user focused and password empty, focus
					// moves to the password; with both filled, login runs. If the username is
					// empty, focus goes back to the username.
					LoginPCScreen lp = (LoginPCScreen) mScreen;
					if (lp.tbUser.isFocus) {
						if (lp.tbPass.getString().length() <= 0) {
							lp.tbUser.isFocus = false;
							lp.tbPass.isFocus = true;
							break;
						}
						if (lp.tbUser.getString().length() != 0) {
							lp.doLogin();
							break;
						}

					} else if (lp.tbUser.getString().length() > 0) {
						if (lp.tbPass.getString().length() == 0) {
							lp.tbUser.isFocus = false;
							lp.tbPass.isFocus = true;
							break;
						}
						lp.doLogin();
						break;
					}

					lp.tbUser.isFocus = true;
					lp.tbPass.isFocus = false;
				} else if (mScreen instanceof SelectCharScreen) {
					((SelectCharScreen) mScreen).submitName();
				}
			}
			break;
		}
		}
		// Any key that reaches this point, including those that broke out of the switch, is
		// forwarded; unmapped keys arrive as Integer.MIN_VALUE.
		canvas.keyPressed(mapKey(i));
		return true;
	}

	@Override
	public final boolean keyUp(int i) {
		// Every release is forwarded, mapped or not, and false is returned so other processors
		// also receive it.
		canvas.keyReleased(mapKey(i));
		return false;
	}

	@Override
	public final boolean keyTyped(char c) {
		// Only characters in allowedChars reach the canvas; false is returned in every case.
		if (allowedChars.get((int) c) != null)
			canvas.keyTyped(c);
		return false;
	}

	private int toCanvasX(int xGame) {
		// Integer division truncates: with offset 0 and zoom 2, x = 301 becomes 150.
		return (xGame + offsetX) / DataCenter.gI().zoomLevelCanvas;
	}

	private int toCanvasY(int yGame) {
		return (yGame + offsetY) / DataCenter.gI().zoomLevelCanvas;
	}

	int touchId;

	@Override
	public final boolean touchDown(int x, int y, int pointer, int button) {
		// Any pointer's press is forwarded and becomes the tracked pointer; later releases or
		// drags from other pointers are ignored.
		touchId = pointer;
		if (DataCenter.gI().taskHelper != null && DataCenter.gI().taskHelper.isShow()) {
			TaskHelperPoint ts = DataCenter.gI().taskHelper;

			// The hit test divides by the game zoom, not the canvas zoom, and shifts the point by
			// 25. A tap inside the 50×50 box stops the animation; any other tap restarts it from
			// initialState with speed 2 and progress 0.
			if (Utils.inRect(ts.x, ts.y, ts.x + 50, ts.y + 50, x / DataCenter.gI().zoomLevelGame + 25,
					y / DataCenter.gI().zoomLevelGame + 25)) {
				ts.animating = false;
			} else if (ts.isShow()) {
				ts.animating = true;
				ts.state = ts.initialState;
				ts.speed = 2;
				ts.progress = 0;
			}
		}
		canvas.mousePressed(toCanvasX(x), toCanvasY(y));
		return true;
	}

	@Override
	public final boolean touchUp(int x, int y, int pointer, int button) {
		if (touchId != pointer)
			return false;
		this.canvas.mouseReleased(toCanvasX(x), toCanvasY(y));
		return true;
	}

	@Override
	public final boolean touchDragged(int x, int y, int pointer) {
		if (touchId != pointer)
			return false;
		this.canvas.mouseDragged(toCanvasX(x), toCanvasY(y));
		return true;
	}

	@Override
	public final boolean mouseMoved(int arg0, int arg1) {
		return false;
	}

	@Override
	public final boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public final boolean touchCancelled(int x, int y, int pointer, int button) {
		// A cancelled touch ends like a release, so the screen does not keep a press.
		return touchUp(x, y, pointer, button);
	}

	private static int mapKey(int i) {
		Integer code = (Integer) InputHander.keyMap.get(i);
		if (code == null) {
			return Integer.MIN_VALUE;
		} else {
			return code.intValue();
		}
	}

	/** The keys were rebound (GoiRong_KeyConfigPanel): the key map is rebuilt from the stored keys. */
	public static void reloadKeys() {
		initKeyMaps();
	}
}
