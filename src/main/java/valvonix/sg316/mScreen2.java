package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Base screen that owns its widget list, its slide effect and its popup menu, and routes key input
 * to a focused text box.
 */
public abstract class mScreen2 extends mScreen {

	// slide effect
	public byte direction;
	public GoiRong_SlideEffect slideEffect;
	// widgets
	public Vector widgets;

	// menu
	public GoiRong_PopupMenu popupMenu;

	// transition screen
	public mScreen transitionScreen;

	public mScreen parentScreen;
	public mScreen childScreen;
	public int state;
	
	public static boolean skipWidgetPaint;
	
	public GoiRong_ScreenHelper screenHelper;
	
	public mScreen2() {
		widgets = new Vector();
	}

	public static String addCommonOptions(Vector options,
			String nameTxt) {
		// adding a friend is only offered for someone who is not a friend yet
		if (!GameScreen.getInstance().isFriend(
				nameTxt))
			options.addElement(new GoiRong_MenuOption(4001,
					Caption.addFriend));

		options.addElement(new GoiRong_MenuOption(4002,
				Caption.logout));
		options.addElement(new GoiRong_MenuOption(4003,
				Caption.back));
		options.addElement(new GoiRong_MenuOption(4004,
				Caption.notBack));

		// nameTxt is returned unchanged.
		return nameTxt;
	}

	public final void showOptionMenu(Vector options, String menuTitle,
			int ang, int x, int y) {
		// no menu without options
		if (options.size() > 0) {

			String[] bts = new String[options.size()];
			String[] extra = new String[options.size()];
			short[] ids = new short[options.size()];
			for (int i = 0; i < options.size(); i++) {
				GoiRong_MenuOption o = (GoiRong_MenuOption) options.elementAt(i);
				bts[i] = o.caption;
				extra[i] = o.extra;
				ids[i] = (short) o.id;
			}

			// The menu opens 25 px right of the given x.
			popupMenu = createPopupMenu(this, x + 25, y,
					new GoiRong_ItemList(ang, ids, bts, menuTitle));
		}
	}

	public final void showOptions(String name, int ang, int x, int y) {
		Vector options = new Vector();
		if (!GameScreen.getInstance().isFriend(name))
			options.addElement(new GoiRong_MenuOption(4001,
					Caption.addFriend));

		options.addElement(new GoiRong_MenuOption(4002,
				Caption.logout));
		options.addElement(new GoiRong_MenuOption(4003,
				Caption.back));
		options.addElement(new GoiRong_MenuOption(4004,
				Caption.notBack));

		showOptionMenu(options, name, ang, x, y);
	}

	/**
	 * Slides from the current position to (x, y). setPosition is applied first so posX/posY hold
	 * the target, then the old coordinate is restored as the start. ang 0/1 is horizontal and ang
	 * 2/3 is vertical. Any other ang leaves the screen at (x, y) without a slide.
	 */
	public final void startSlideBack(int ang, int x, int y) {
		short bsx = posX;
		short bsy = posY;

		setPosition(x, y);

		switch (ang) {
		case 0:
		case 1:
			slideEffect = new GoiRong_SlideEffect(this, (byte) 0,
					(short) posX);
			posX = bsx;
			break;
		case 2:
		case 3:
			slideEffect = new GoiRong_SlideEffect(this, (byte) 1,
					(short) posY);
			posY = bsy;
			break;
		}
	}

	/**
	 * ang must be 0 to 3, because duration is set unconditionally at the end. The screen starts a
	 * full screen width or height off-screen. Example: ang 0, x=10, w=50 gives an effect built
	 * with (60, 10), and posX starts at -width.
	 */
	public final void startSlideTransition(int ang, int x, int y, int w) {
		setPosition(x, y);

		switch (ang) {
		case 0:
			slideEffect = new GoiRong_SlideEffect(this, (byte) 0,
					x + w, x);
			posX = (short) -DataCenter.gI().width;
			break;
		case 1:
			slideEffect = new GoiRong_SlideEffect(this, (byte) 0,
					x - w, x);
			posX = (short) DataCenter.gI().width;
			break;

		case 2:
			slideEffect = new GoiRong_SlideEffect(this, (byte) 1,
					y + w, y);
			posY = (short) -DataCenter.gI().height;
			break;
		case 3:
			slideEffect = new GoiRong_SlideEffect(this, (byte) 1,
					y - w, y);
			posY = (short) DataCenter.gI().height;
			break;
		}

		slideEffect.duration = 100;
	}

	/**
	 * Starts 1000 px off-screen on a random side and slides back to the current position.
	 */
	public final void startRandomSlide(int len) {
		switch ((byte) Utils.nextInt(4)) {
		case 0:
			slideEffect = new GoiRong_SlideEffect(this, (byte) 0,
					(short) posX);
			posX = 1000;
			break;
		case 1:
			slideEffect = new GoiRong_SlideEffect(this, (byte) 0,
					(short) posX);
			posX = -1000;
			break;
		case 2:
			slideEffect = new GoiRong_SlideEffect(this, (byte) 1,
					(short) posY);
			posY = 1000;
			break;
		case 3:
			slideEffect = new GoiRong_SlideEffect(this, (byte) 1,
					(short) posY);
			posY = -1000;
			break;
		}
		slideEffect.duration = 100;
	}

	@Override
	public final void setSize(int gW, int gH) {
		super.setSize(gW, gH);
	}

	public abstract void handleEvent(int eventType, Object sender,
			mScreen eventFrom);

	public abstract void handleCommand(int id, Object data);

	public abstract void handleCommandFrom(int id, Object data, mScreen from);

	public abstract void handleResult(int id, Object result);

	/** Event from keys*/
	public final boolean typeChar(char c) {
		try {
			for (int i = 0; i < widgets.size(); i++)
				try {
					GoiRong_Widget widget = (GoiRong_Widget) widgets.elementAt(i);
					if (widget.isFocus && widget instanceof TextBox) {
						widget.inputState.onChar(c);
						return true;
					}
				} catch (Exception ex1) {
				}

		} catch (Exception ex) {
		}

		return false;
	}

	/** Event from keys */
	public final boolean typeKey(int k) {
		try {
			for (int i = 0; i < widgets.size(); i++)
				try {
					GoiRong_Widget widget = (GoiRong_Widget) widgets.elementAt(i);
					if (widget.isFocus && widget instanceof TextBox) {
						widget.inputState.onKeyPressed(k);
						return true;
					}
				} catch (Exception ex1) {
				}

		} catch (Exception ex) {
		}

		return false;
	}

	/** Event from keys */
	public final boolean releaseKey(int k) {
		try {
			for (int i = 0; i < widgets.size(); i++)
				try {
					GoiRong_Widget widget = (GoiRong_Widget) widgets.elementAt(i);
					if (widget.isFocus && widget instanceof TextBox) {
						widget.inputState.onKeyReleased(k);
						return true;
					}
				} catch (Exception ex1) {
				}
		} catch (Exception ex) {
		}

		return false;
	}

	public final void resetAll() {
		try {
			for (int i = 0; i < widgets.size(); i++)
				try {
					((GoiRong_Widget) widgets.elementAt(i)).reset();
				} catch (Exception ex1) {
				}

			reset();
		} catch (Exception ex) {
		}
	}

	public final void updateAll() {
		try {
			updateSlide();

			for (int i = 0; i < widgets.size(); i++)
				try {
					((GoiRong_Widget) widgets.elementAt(i)).update();
				} catch (Exception ex0) {
				}
			update();
		} catch (Exception ex) {
		}
	}

	/** Update the slide transition */
	private void updateSlide() {
		if (slideEffect != null) {
			if (slideEffect.step()) {
				slideEffect = null;
				return;
			}

			// When the effect reports completed but step() returned false, one more step runs in
			// the same frame so it can finish now.
			if (slideEffect.completed && slideEffect.step()) {
				slideEffect = null;
			}
		}
	}

	protected final boolean isTransitionRunning() {
		return ((slideEffect != null) && (slideEffect.isRunning()));
	}

	/**
	 * Also clears pending input on every widget and on the screen.
	 */
	public final void stopAll() {
		try {
			for (int z = 0; z < widgets.size(); z++) {
				try {
					GoiRong_Widget widget = (GoiRong_Widget) widgets
							.elementAt(z);
					widget.stop();
					widget.inputState.clear();
				} catch (Exception ex1) {
				}
			}
			stop();

			inputState.clear();
		} catch (Exception ex) {
		}
	}

	/**
	 * The screen itself is painted first, and widgets are then drawn over it in vector order.
	 */
	public final void paintWidgets(Graphics g) {
		paint(g);

		if (!skipWidgetPaint) {
			try {
				for (int i = 0; i < widgets.size(); i++) {
					GoiRong_Widget widget = (GoiRong_Widget) widgets
							.elementAt(i);
					// grouped widgets and widgets inside a scroll view are painted by their owner
					if (widget.group == null
							&& !(widget.container instanceof GoiRong_ScrollView))
						widget.paint(g);
				}
			} catch (Exception ex) {
				Utils.printlnException(ex);
			}
		}
	}

	/**
	 * Every id starts as 873+i, and indices 0 to 7 are then overridden. Index 8 keeps 881, the
	 * same id as index 6.
	 */
	public static GoiRong_ImageBar createImageBar(int x, int y, int value,
			mScreen2 commandHandler, int ang) {
		GoiRong_ItemList bs = new GoiRong_ItemList(ang);
		bs.title = Caption.barTitle;
		bs.ids = new short[9];
		for (int i = 0; i < bs.ids.length; i++) {
			bs.ids[i] = (short) (873 + i);

			switch (i) {
			case 0:
				bs.ids[i] = 873;
				break;
			case 1:
				bs.ids[i] = 874;
				break;
			case 2:
				bs.ids[i] = 876;
				break;
			case 3:
				bs.ids[i] = 877;
				break;
			case 4:
				bs.ids[i] = 878;
				break;
			case 5:
				bs.ids[i] = 879;
				break;
			case 6:
				bs.ids[i] = 881;
				break;
			case 7:
				bs.ids[i] = 875;
				break;
			}
		}

		GoiRong_ImageBar bar = new GoiRong_ImageBar(x, y, (int) 100, 20, value, bs,
				commandHandler, true);
		return bar;
	}

	/**
	 * Moves focus to the next TextBox in reading order: top to bottom, then left to right,
	 * wrapping to the start. If no other TextBox exists, focus is cleared and nothing gets it.
	 */
	public final void focusNextTextBox() {
		GoiRong_Widget target = null;
		boolean focusTxt = false;
		for (int i = 0; i < widgets.size(); i++) {
			target = (GoiRong_Widget) widgets.elementAt(i);
			if (target.isFocus) {
				// remove current focus
				target.isFocus = false;

				// re-sort
				sortWidgets(widgets);

				int idx = widgets.indexOf(target);

				idx++;
				while (true) {

					if (idx >= widgets.size()) {
						idx = 0;
					}

					if (widgets.elementAt(idx).equals(target)) {
						// break all, you have only one textbox
						break;
					}

					if (widgets.elementAt(idx) instanceof TextBox) {
						target = (GoiRong_Widget) widgets
								.elementAt(idx);
						focusTxt = true;
						break;
					}

					idx++;
				}

				// Leaving target null makes focusWidget do nothing, so the old box stays
				// unfocused.
				if (!focusTxt)
					target = null;

				break;
			}
		}

		focusWidget(target);
	}

	public final GoiRong_Label addLabelWidget(int x, int y, String cap,
			mScreen2 commandHandler, int alignment, int width) {
		GoiRong_Label label = new GoiRong_Label(x, y, 0, 0, cap, commandHandler,
				alignment, width);

		addWidget(label);

		return label;
	}

	public final GoiRong_Icon addIconWidget(int x, int y, String cap,
			mScreen2 commandHandler, int animId, int w, int h) {
		GoiRong_Icon icon = new GoiRong_Icon(x, y, 0, 0, cap,
				commandHandler, 1011, 20, 19);

		addWidget(icon);
		return icon;
	}

	public final TextBox addTextBox(int x, int y, int w,
			String exText, mScreen2 commandHandler, int id,
			int textLoseFocusAlignment) {
		TextBox tb = new TextBox(x, y, w, exText, commandHandler, id,
				textLoseFocusAlignment);
		addWidget(tb);
		return tb;
	}

	public final TextBox addTextBox(int x, int y, int w,
			String exText, mScreen2 commandHandler,
			int textLoseFocusAlignment) {
		// This overload gives the box id -11.
		TextBox tb = new TextBox(x, y, w, exText, commandHandler, -11,
				textLoseFocusAlignment);
		addWidget(tb);
		return tb;
	}

	public final GoiRong_TextField addTextField(int x, int y, int w,
			String exText, mScreen2 commandHandler,
			int textLoseFocusAlignment) {
		GoiRong_TextField tb = new GoiRong_TextField(x, y, w, exText, commandHandler, -11,
				textLoseFocusAlignment);
		addWidget(tb);
		return tb;
	}

	public final GoiRong_Button addButton(int x, int y, String cap,
			mScreen2 commandHandler, int id) {
		GoiRong_Button button = new GoiRong_Button(x, y, cap, commandHandler, id);
		addWidget(button);
		return button;
	}

	public final GoiRong_OptionWidget addOptionWidget(int x, int y, String cap,
			mScreen2 commandHandler, GoiRong_OptionItem it) {
		GoiRong_OptionWidget icon = new GoiRong_OptionWidget(x, y, cap, commandHandler, it);
		addWidget(icon);
		return icon;
	}

	public final GoiRong_SpriteWidget addSpriteWidget(int x, int y, int aniId,
			int id, GoiRong_ItemList bs, mScreen2 commandHandler,
			int transType) {
		GoiRong_SpriteWidget image = new GoiRong_SpriteWidget(x, y, aniId, id, bs,
				commandHandler, transType, true);
		addWidget(image);
		return image;
	}

	/* Close transition screen */
	public final void closeTransition() {
		if (transitionScreen != null) {
			((GoiRong_SpriteWidget) transitionScreen).close();
			transitionScreen = null;
		}
	}

	public final void addWidget(GoiRong_Widget widget) {
		if (widget == null)
			return;

		// Duplicates are ignored. Adding any new widget drops the first popup menu that is not a
		// GoiRong_FixedMenu.
		if (!widgets.contains(widget)) {
			// only one plain popup menu is kept at a time
			for (int i = 0; i < widgets.size(); i++)
				if ((widgets.get(i) instanceof GoiRong_PopupMenu)
						&& !(widgets.get(i) instanceof GoiRong_FixedMenu)) {
					widgets.remove(i);
					break;
				}

			widgets.addElement(widget);
		}
	}

	public final void removeWidget(GoiRong_Widget widget) {
		if (widget != null) {
			widgets.removeElement(widget);
			// Clears the popupMenu reference when the menu itself is removed.
			if (popupMenu != null && widget.equals(popupMenu))
				popupMenu = null;
		}
	}

	/**
	 * Moving the widget to the end of the vector paints it last, so it is drawn on top. A grouped
	 * widget's host is moved after it so the host ends up topmost.
	 */
	public final void focusWidget(GoiRong_Widget widget) {
		if (widget != null) {
			widgets.removeElement(widget);
			widgets.addElement(widget);
			widget.isFocus = true;
			if (widget.group != null) {
				widget.group.select(widget);
				widgets.removeElement(widget = widget.group.getHost());
				widgets.addElement(widget);
			}
		}
	}

	/* Help to sort */
	private static void sortWidgets(Vector tmps) {
		try {

			for (int i = 0; i < tmps.size() - 1; i++) {
				GoiRong_Widget tmpWi = (GoiRong_Widget) tmps
						.elementAt(i);

				for (int j = i + 1; j < tmps.size(); j++) {
					GoiRong_Widget tmpW = (GoiRong_Widget) tmps
							.elementAt(j);

					if (tmpW.posY < tmpWi.posY ) {

						GoiRong_Widget tmpX = tmpW;
						tmpW = tmpWi;
						tmpWi = tmpX;

						tmps.setElementAt(tmpX, i);
						tmps.setElementAt(tmpW, j);

					} else if (tmpW.posY == tmpWi.posY
							&& tmpW.posX < tmpWi.posX ) {
						GoiRong_Widget tmpX = tmpW;
						tmpW = tmpWi;
						tmpWi = tmpX;

						tmps.setElementAt(tmpX, i);
						tmps.setElementAt(tmpW, j);

					}
				}
			}
		} catch (Exception ex) {
		}
	}
}
