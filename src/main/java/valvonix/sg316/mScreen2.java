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
	
	public GoiRong_ScrollView screenHelper;
	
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
					new GoiRong_MenuData(ang, ids, bts, menuTitle));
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
						widget.inputState.addChar(c);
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
						widget.inputState.press(k);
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
						widget.inputState.markKeyUp(k);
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
		return ((slideEffect != null) && (slideEffect.isAnimating()));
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
					widget.inputState.reset();
				} catch (Exception ex1) {
				}
			}
			stop();

			inputState.reset();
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
					if (widget.focusHandler == null
							&& !(widget.container instanceof GoiRong_ScrollView))
						widget.paintWithOffset(g);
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
		GoiRong_MenuData bs = new GoiRong_MenuData(ang);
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

	public final GoiRong_Button addLabelWidget(int x, int y, String cap,
			mScreen2 commandHandler, int alignment, int width) {
		GoiRong_Button label = new GoiRong_Button(x, y, 0, 0, cap, commandHandler,
				alignment, width);

		addWidget(label);

		return label;
	}

	public final GoiRong_Button addIconWidget(int x, int y, String cap,
			mScreen2 commandHandler, int animId, int w, int h) {
		GoiRong_Button icon = new GoiRong_Button(x, y, 0, 0, cap,
				commandHandler, animId, w, h);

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

	public final TextBox addTextField(int x, int y, int w,
			String exText, mScreen2 commandHandler,
			int textLoseFocusAlignment) {
		TextBox tb = new TextBox(x, y, w, exText, commandHandler, -11,
				textLoseFocusAlignment);
		addWidget(tb);
		return tb;
	}

	public final GoiRong_CheckBox addButton(int x, int y, String cap,
			mScreen2 commandHandler, int id) {
		GoiRong_CheckBox button = new GoiRong_CheckBox(x, y, cap, commandHandler, id);
		addWidget(button);
		return button;
	}

	public final GoiRong_RadioButton addOptionWidget(int x, int y, String cap,
			mScreen2 commandHandler, GoiRong_EntryList it) {
		GoiRong_RadioButton icon = new GoiRong_RadioButton(x, y, cap, commandHandler, it);
		addWidget(icon);
		return icon;
	}

	public final GoiRong_ComboBox addSpriteWidget(int x, int y, int aniId,
			int id, GoiRong_MenuData bs, mScreen2 commandHandler,
			int transType) {
		GoiRong_ComboBox image = new GoiRong_ComboBox(x, y, aniId, id, bs,
				commandHandler, transType, true);
		addWidget(image);
		return image;
	}

	/* Close transition screen */
	public final void closeTransition() {
		if (transitionScreen != null) {
			((GoiRong_ComboBox) transitionScreen).close();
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
			if (widget.focusHandler != null) {
				widget.focusHandler.bringToFront(widget);
				widgets.removeElement(widget = widget.focusHandler.topWidget());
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

	// the screen that last got the pointer in a drag, and the text box last released on
	public mScreen backScreen;
	public mScreen nextScreen;
	// countdown of a closing window (see UIScreen.close)
	public int unusedCounter;

	/**
	 * Opens a popup menu of the given lines at (x, y) on screen; a chosen line is sent to screen
	 * with the menu data.
	 */
	public final GoiRong_PopupMenu createPopupMenu(mScreen2 screen, int x, int y,
			GoiRong_MenuData data) {
		GoiRong_PopupMenu menu = new GoiRong_PopupMenu(screen, x, y, data);
		screen.addWidget(menu);
		return menu;
	}

	public final void closePopup(GoiRong_Widget widget) {
		removeWidget(widget);
	}

	public final GoiRong_Button createButton(int x, int y, String cap,
			mScreen2 commandHandler, int id, int style) {
		return addLabelWidget(x, y, cap, commandHandler, id, style);
	}

	public final GoiRong_Button addButton(int x, int y, String cap,
			mScreen2 commandHandler, int id, int style) {
		return addLabelWidget(x, y, cap, commandHandler, id, style);
	}

	public final TextBox createTextBox(int x, int y, int w, String exText,
			mScreen2 commandHandler, int textLoseFocusAlignment) {
		return addTextBox(x, y, w, exText, commandHandler, textLoseFocusAlignment);
	}

	/**
	 * A 30 px item slot at (x, y): its frame, lit while pressed, and the item's icon when there is
	 * one, with its level and quantity.
	 */
	public final void paintItemSlot(Graphics g, int x, int y, Item item,
			boolean pressed) {
		drawFrame(g, x, y, 30, 30, pressed ? 9 : -1, 0, 4, 1, 1);
		if (item != null) {
			ImageCenter.paintIcon(g, item.getIconId(), 0, x + 15, y + 15, 3);
			paintItemMarks(g, x, y, 30, item);
		}
	}

	/**
	 * A 30 px item slot with its label in it (shown while the slot is empty: the equipment view
	 * stacks its slots, and panels write their own captions under theirs), the item's level and
	 * quantity.
	 */
	public final void paintItemSlot(Graphics g, int x, int y, Item item,
			boolean pressed, String label) {
		paintItemSlot(g, x, y, item, pressed);
		if (item == null && label != null && label.length() > 0) {
			String[] lines = mFont.splitLines(mFont.smallFont, label, 30);
			int h = mFont.getHeight(mFont.smallFont);
			for (int i = 0; i < lines.length; i++) {
				mFont.drawString(mFont.smallFont, g, lines[i], x + 15, y + 15 - lines.length * h / 2 + i * h, 2, -1);
			}
		}
	}

	/** One 32 px cell of an item grid (drawn inside the grid's clip), lit while pressed. */
	public final void paintGridCell(Graphics g, int x, int y, Item item,
			boolean pressed, String label) {
		drawFrame(g, x + 1, y + 1, 30, 30, pressed ? 9 : -1, 0, 4, 1, 1);
		if (item == null) {
			return;
		}
		ImageCenter.paintIcon(g, item.getIconId(), 0, x + 16, y + 16, 3);
		paintItemMarks(g, x + 1, y + 1, 30, item);
		if (label != null && label.length() > 0) {
			mFont.drawString(mFont.smallFont, g, label, x + 16, y + 20, 2, -1);
		}
	}

	/**
	 * What a slot shows besides the icon: the name's first letters while the icon has no
	 * picture, the level (+n) and the quantity.
	 */
	private void paintItemMarks(Graphics g, int x, int y, int size, Item item) {
		if (ImageCenter.getImage(item.getIconId()) == ImageCenter.imgClean) {
			String name = item.getItemTemplate().name;
			mFont.drawString(mFont.smallFont, g, name.length() > 3 ? name.substring(0, 3) : name,
					x + size / 2, y + size / 2 - 6, 2, -1);
		}
		if (item.level > 0) {
			mFont.drawString(mFont.smallFont, g, "+" + item.level, x + 2, y + 1, 0, -2560);
		}
		if (item.quantity > 1) {
			mFont.drawString(mFont.smallFont, g, "" + item.quantity, x + size - 2, y + size - 12, 1, -1);
		}
	}

	/** A price: the amount and the currency's icon (type: 0 gold, 1 bound gold, 2 silver...). */
	public final void paintMoney(Graphics g, int x, int y, String amount, byte type) {
		ImageCenter.paintIcon(g, 600 + type, 0, x - 2, y + 6, 10);
		mFont.drawString(mFont.defaultFont, g, amount, x, y, 0, -1);
	}

	/**
	 * Opens the item popup of item next to the touched area (next to the pressed cell of a grid)
	 * on screen; the popup closes an earlier one. Null when there is no item.
	 */
	public final GoiRong_PopupMenu createItemPopup(GoiRong_TouchRegion hit, mScreen2 screen, Item item) {
		int x = hit.right + 2;
		int y = hit.top;
		GoiRong_ScrollView owner = hit.owner;
		if (owner != null && owner.pressedIndex >= 0 && owner.itemSize > 0) {
			int cols = owner.orientation == 1 ? Math.max(1, owner.width / owner.itemSize) : 1;
			int col = owner.pressedIndex % cols;
			int row = owner.pressedIndex / cols;
			x = owner.posX + (col + 1) * owner.itemSize + 2;
			y = owner.posY + row * owner.itemSize - (owner.orientation == 1 ? owner.offset : 0);
		}
		return createItemPopup(screen, x, y, item);
	}

	/** Opens the item popup of item at (x, y) of screen. */
	public final GoiRong_PopupMenu createItemPopup(mScreen2 screen, int x, int y, Item item) {
		if (screen.popupMenu != null) {
			screen.removeWidget(screen.popupMenu);
			screen.popupMenu = null;
		}
		if (item == null || item.id < 0) {
			return null;
		}
		GoiRong_ItemPopup popup = new GoiRong_ItemPopup(x, y, new GoiRong_ItemInfo(screen, item));
		// a popup that already ran its item's first action (chosen twice) removes itself when painted
		screen.popupMenu = popup;
		screen.addWidget(popup);
		return popup;
	}

	/** A dialog widget (such as the skill preview) open over this screen, or null. */
	public GoiRong_Widget activeDialog;

	/** Closes a dialog widget of this screen. */
	public final void removeDialog(GoiRong_Widget dialog) {
		removeWidget(dialog);
		if (activeDialog == dialog) {
			activeDialog = null;
		}
	}

	/**
	 * Opens a popup of text at (x, y) of screen (w is the width the caller leaves it; the popup
	 * keeps its own); it closes an earlier popup.
	 */
	public final GoiRong_PopupMenu createTextPopup(String text, mScreen2 screen, int x, int y, int w) {
		if (screen.popupMenu != null) {
			screen.removeWidget(screen.popupMenu);
			screen.popupMenu = null;
		}
		GoiRong_TextPopup popup = new GoiRong_TextPopup(x, y, screen, text);
		screen.addWidget(popup);
		return popup;
	}

	/** paintItemSlot under the names other screens call it by. */
	public final void drawItemSlot(Graphics g, int x, int y, Item item, boolean pressed) {
		paintItemSlot(g, x, y, item, pressed);
	}

	public final void drawItemSlot(Graphics g, int x, int y, Item item, boolean pressed, String label) {
		paintItemSlot(g, x, y, item, pressed, label);
	}

	public final void paintItem(Graphics g, int x, int y, Item item, boolean pressed) {
		paintItemSlot(g, x, y, item, pressed);
	}

	public final GoiRong_RadioButton createRadioButton(int x, int y, String cap, mScreen2 commandHandler,
			GoiRong_EntryList group) {
		return addOptionWidget(x, y, cap, commandHandler, group);
	}

	public final GoiRong_PopupMenu showItemMenu(GoiRong_TouchRegion hit, mScreen2 screen, Item item) {
		return createItemPopup(hit, screen, item);
	}

	public final GoiRong_PopupMenu createSlotPopup(GoiRong_TouchRegion hit, mScreen2 screen, Item item) {
		return createItemPopup(hit, screen, item);
	}

	/** paintItemSlot under the name the shop calls it by. */
	public final void drawItem(Graphics g, int x, int y, Item item, boolean pressed) {
		paintItemSlot(g, x, y, item, pressed);
	}

	/** createItemPopup with the screen first, the order the shop passes them in. */
	public final GoiRong_PopupMenu createItemPopup(mScreen2 screen, GoiRong_TouchRegion hit, Item item) {
		return createItemPopup(hit, screen, item);
	}

	/** addButton(x, y, cap, handler, id): a check box, under the names the panels call it by. */
	public final GoiRong_CheckBox createCheckBox(int x, int y, String cap, mScreen2 commandHandler, int id) {
		return addButton(x, y, cap, commandHandler, id);
	}

	public final GoiRong_CheckBox addCheckBox(int x, int y, String cap, mScreen2 commandHandler, int id) {
		return addButton(x, y, cap, commandHandler, id);
	}

	/** A check box that reports to this screen. */
	public final GoiRong_CheckBox addCheckBox(int x, int y, String cap, int id) {
		return addButton(x, y, cap, this, id);
	}

	public final GoiRong_CheckBox createCheckBox(int x, int y, String cap, int id) {
		return addCheckBox(x, y, cap, id);
	}

	/** addTextBox with an id, under the name the chat window and the input dialogs call it by. */
	public final TextBox createTextBox(int x, int y, int w, String exText,
			mScreen2 commandHandler, int id, int textLoseFocusAlignment) {
		return addTextBox(x, y, w, exText, commandHandler, id, textLoseFocusAlignment);
	}
}
