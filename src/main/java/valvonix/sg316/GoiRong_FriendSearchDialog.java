/*
 * Lets the player pick a mail recipient from their friends. The constructor copies every enabled
 * friend from the game screen's friend list. It sorts them by where their names sit in the game
 * screen's chat list, but only when both lists are non-empty, and sizes a scroll view to that
 * count. Each update reruns a substring search when the typed text changes length, and the search
 * button steps to the next match. Tapping a row writes that friend's name into the owning compose
 * screen's recipient box and closes the dialog.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Collections;
import java.util.Vector;

public final class GoiRong_FriendSearchDialog extends UIScreen {

	private TextBox searchBox;
	private Vector items;
	private GoiRong_MailCompose owner;
	private GoiRong_ScrollView resultList;
	private int lastQueryLength = 0;

	public GoiRong_FriendSearchDialog(MainScreen main, GoiRong_MailCompose owner) {
		this.direction = 2;
		this.screen = main;
		this.owner = owner;
		hasHeader = false;
		show(180, 202);

		searchBox = new TextBox(10, 20, 115, Caption.searchHint, this, 0, 0);
		addWidget(searchBox);

		// The search button sits 7 pixels right of the text box's right edge and one pixel lower;
		// handleEvent matches its id 1002.
		addButton(searchBox.posX + searchBox.width + 7, searchBox.posY + 1, Caption.searchLabel, this,
				1002, -8).setSize(40, 20);
		
		items = new Vector();

		for (int i = 0; i < GameScreen.getInstance().friendList.size(); i++) {
			GoiRong_MenuItem f;
			if ((f = (GoiRong_MenuItem) GameScreen.getInstance().friendList
					.elementAt(i)).enabled) {
				items.add(f);
			}
		}

		// Names missing from the chat list rank -1, so they sort ahead of all listed ones. With
		// chat list [b, a] and friends a, b, c, the order becomes c, b, a. The sort is stable, so
		// friends with equal rank keep the friend list's order.
		if (GameScreen.getInstance().chatMessages.size() != 0
				&& items.size() != 0)
			Collections.sort(items, new GoiRong_FriendOrderComparator(this));

		// One row per friend, 21 pixels high. paint and both searches read items through the
		// scroll view's indices, so items has to keep this size.
		resultList = new GoiRong_ScrollView((byte) 1, 10, getContentY() + 18, width - 8 - 12, 147,
				21, items.size());
	}

	@Override
	public final void handleCommandFrom(int index, Object obj, mScreen popup) {

	}

	@Override
	public final void handleResult(int index, Object arg1) {

	}

	@Override
	public final void paint(Graphics g) {
		paintBackground(g);
		mFont.drawStringz(mFont.normalFont, g, Caption.friendListTitle, 10, 10, 0, -1, -16777216);
		try {
			paintObject(g, resultList);
			GoiRong_MenuItem f;
			for (int i = 0; i < resultList.itemCount; i++) {
				if (resultList.isIndexVisible(i)) {
					f = (GoiRong_MenuItem) items.elementAt(i);
					// Row i is drawn at i * itemSize inside the view, and the pressed row gets a
					// selection fill one pixel shorter than the row.
					if (i == resultList.pressedIndex) {
						ImageCenter.fillSelection(g, 0, i * resultList.itemSize,
								resultList.width, resultList.itemSize - 1);
					}
					if (f.enabled) {
						ImageCenter.drawImage(g, 302, 0, 5, 6
								+ i * resultList.itemSize, 20);
					} else if (f.priority == 1) {
						ImageCenter.drawImage(g, 304, 0, 5, 6
								+ i * resultList.itemSize, 20);
					} else {
						ImageCenter.drawImage(g, 303, 0, 5, 6
								+ i * resultList.itemSize, 20);
					}
					// The hovered row's name is drawn one pixel right and one pixel higher than a
					// normal row's name. Priority 2 appends a suffix to the name.
					if (i == resultList.hoverIndex) {
						mFont.drawStringz(mFont.normalFont, g, f.name
								+ (f.priority == 2 ? Caption.friendSuffix : ""), 20,
								9 + i * resultList.itemSize, 0,
								-3089954, -16777216);
					} else {
						mFont.drawStringz(mFont.normalFont, g, f.name
								+ (f.priority == 2 ? Caption.friendSuffix : ""), 19,
								10 + i * resultList.itemSize, 0,
								-3089954, -16777216);
					}
				}
			}
			resetClip(g);
		} catch (Exception e) {
		}
		resultList.paintAt(g, -15, -8, -16777216);
	}

	@Override
	public final void update() {
		try {
			resultList.animateScroll();
			
			// Only a change in length reruns the search, so an edit that keeps the length, such as
			// replacing one letter, leaves the selection as it was. The first friend whose
			// lower-cased name contains the trimmed, lower-cased query becomes pressed and is
			// scrolled to.
			if (lastQueryLength != searchBox.getString().length()) {
				String q = searchBox.getString().toLowerCase().trim();

				if (q != null && !q.trim().equals("")) {
					for (int i = 0; i < items.size(); i++) {
						if (((GoiRong_MenuItem) items.get(i)).name.toLowerCase()
								.contains(q)) {
							resultList.pressedIndex = i;
							resultList.setIndex(i);
							break;
						}
					}
				}

				lastQueryLength = searchBox.getString().length();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final Vector createEvents() {
		Vector buttons = super.createEvents();
		buttons.addElement(resultList.createRegion(1003, this));
		buttons.addElement(new GoiRong_TouchRegion(0, 0, 0, width, height, background, this));
		return buttons;
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion btn, int direction, int speed) {
		super.handleEvent(btn, direction, speed);
		switch (btn.type) {
		case 1001:
			break;
		case 1003:
			if (btn.owner.pressedIndex >= 0) {
				owner.recipientBox.setString(((GoiRong_MenuItem) items.elementAt(resultList.pressedIndex)).name);
				close();
			}
			break;
		case 1002:
			String query = searchBox.getString().toLowerCase().trim();
			// The scan starts at pressedIndex + 1, which is index 0 when nothing is pressed (-1),
			// and stops at the first match. With no later match the selection stays and the scan
			// does not wrap to the top.
			if (query != null && !query.trim().equals("")) {
				// Continues the search after the currently selected entry
				for (int i = resultList.pressedIndex + 1; i < items.size(); i++) {
					if (((GoiRong_MenuItem) items.get(i)).name.toLowerCase()
							.contains(query)) {
						resultList.pressedIndex = i;
						resultList.setIndex(i);
						break;
					}
				}
			}
			break;
		}
	}

	/**
	 * Position of the name in the game screen's chat list, or -1 if absent.
	 */
	static int indexOfName(GoiRong_FriendSearchDialog dialog, String name) {
		// The comparison is exact and case-sensitive, and the first matching position is returned.
		for (int i = 0; i < GameScreen.getInstance().chatMessages.size(); i++) {
			if (((String) GameScreen.getInstance().chatMessages.get(i)).equals(name)) {
				return i;
			}
		}
		return -1;
	}

}
