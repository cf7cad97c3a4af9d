/*
 * A chat window with channel tabs. The constructor builds header tabs from chatTabs plus one extra
 * label, a channel selector, an input box, a rank option bar, buttons and six logs, and it
 * registers the panel as GameScreen.chatScreen until onClose clears it. handleEvent,
 * handleCommandFrom and the selector parts of update and paint act only while the header's last
 * tab (getContentTab) is showing. Selector clicks, refresh, setTabIndex and a pending selectedTab
 * all go through onTabChanged. onTabChanged marks the chosen log read, rebuilds the unread counts
 * and sets rankBar for that channel. The checkbox state is shared with GameScreen.autoSkill and
 * mConfig key 6, and while it is set the logs scroll to their end.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public class GoiRong_ChatPanel extends GoiRong_TabPanel {

	/**
	 * Its state is copied to and from GameScreen.autoSkill. While checked, logs scroll to their
	 * end on the first paint, on a tab change and when the box is switched on.
	 */
	public GoiRong_CheckBox soundToggle;

	public GoiRong_TabBar selector;
	public GoiRong_OptionBar rankBar;
	/**
	 * Holds one log per selector line, indexed by selector.getSelectedIndex(). updateUnreadCounts
	 * reads slots[i] for every selector line, so there must be at least as many logs as lines.
	 */
	public GoiRong_ChatLog[] slots;
	public TextBox inputBox;
	private GoiRong_Button voiceButton;

	/**
	 * This field is static, so the last channel outlives any one panel, and setTabIndex reopens
	 * the selector on it.
	 */
	private static int lastSelected = 0;

	/**
	 * Set in the constructor and consumed by the next paint, which scrolls every log to its end
	 * once.
	 */
	private boolean pendingRefresh;
	
	public GoiRong_ChatPanel(MainScreen mainScreen, int rank, String[] chatTabs) {
		super(mainScreen);
		GameScreen.getInstance().chatScreen = this;
		hasHeader = false;
		showAt(300);

		GoiRong_MenuData cycle = new GoiRong_MenuData(5000);
		// The array has one label per chatTabs entry, with Caption.extraTabLabel written into the
		// final slot, so the extra label always comes last.
		cycle.lines = new String[chatTabs.length + 1];
		for (int i = 0; i < chatTabs.length; i++) {
			cycle.lines[i] = chatTabs[i];
		}
		cycle.lines[cycle.lines.length - 1] = Caption.extraTabLabel;
		// Up to three labels get 88 as setupTabs' third argument, and more get 66. For example,
		// two chatTabs give three labels and use 88.
		if (cycle.lines.length <= 3) {
			setupTabs(cycle, 170, 88, cycle.lines.length);
		} else {
			setupTabs(cycle, 170, 66, cycle.lines.length);
		}

		selector = new GoiRong_TabBar(new GoiRong_MenuData(5005, Caption.chatTabLabels), this);
		// Keeps the selector's x and moves it to 55 pixels above the panel's bottom edge.
		selector.setPosition(selector.posX, height - 55);

		// Uses event id 5002, the same id as the send button, so Enter and the button both reach
		// GameScreen.sendChatInput in handleEvent.
		inputBox = createTextBox(72, height - 30, width - 165, "", this, 5002, 0);
		inputBox.maxLength = 80;
		inputBox.height = 20;
		inputBox.sendOnEnter = true;
		addToTab(inputBox, getContentTab());

		// The bar has nine options, and a change comes back through handleCommandFrom as command
		// 6001. The starting value is the rank passed by the caller.
		rankBar = createOptionBar(10, height - 29, 9, this, 6001);
		rankBar.selection.value = rank;
		addComponent(rankBar);
		addToTab(rankBar, getContentTab());
		GoiRong_Button button = createButton(width - 88, height - 27, "", this, 5002, 33);
		addToTab(button, getContentTab());
		button = createButton(52, height - 27, "", this, 5003, 38);
		// Once Utils.currentTime() is past GameScreen.cameraY, the pending request id and chat
		// prefix are cleared. This is the same reset that case 5006 performs before it refuses.
		if (Utils.currentTime() > GameScreen.getInstance().cameraY) {
			GameScreen.getInstance().pendingRequestId = -1;
			GameScreen.getInstance().chatPrefix = "";
		}
		addToTab(button, getContentTab());
		
		// Event 5555 toggles RecorderVoice recording on and off.
		voiceButton = createButton(width - 68, height - 27, "", this, 5555, 90);
		addToTab(voiceButton, getContentTab());

		button = createButton(32, height - 27, "", this, 5006, -24);
		addToTab(button, getContentTab());

		button = createButton(width - 28, height - 27, "", this, 5004, 39);
		addToTab(button, getContentTab());

		soundToggle = createCheckBox(width - 48, height - 27, "", this, 6002);
		// The starting state is read from GameScreen.autoSkill rather than mConfig. Case 6002
		// writes both of them.
		soundToggle.checked = GameScreen.getInstance().autoSkill;
		addToTab(soundToggle, getContentTab());
		
		// All six logs share one rectangle and differ only in their byte index 0 to 5. update
		// leaves only the selected log unpaused.
		this.slots = new GoiRong_ChatLog[6];
		slots[0] = new GoiRong_ChatLog(6, getHeaderHeight() + 6, width - 8 - 7, 144, this, (byte) 0, 5006, 16);
		slots[1] = new GoiRong_ChatLog(6, getHeaderHeight() + 6, width - 8 - 7, 144, this, (byte) 1, 5006, 16);
		slots[2] = new GoiRong_ChatLog(6, getHeaderHeight() + 6, width - 8 - 7, 144, this, (byte) 2, 5006, 16);
		slots[3] = new GoiRong_ChatLog(6, getHeaderHeight() + 6, width - 8 - 7, 144, this, (byte) 3, 5006, 16);
		slots[4] = new GoiRong_ChatLog(6, getHeaderHeight() + 6, width - 8 - 7, 144, this, (byte) 4, 5006, 16);
		slots[5] = new GoiRong_ChatLog(6, getHeaderHeight() + 6, width - 8 - 7, 144, this, (byte) 5, 5006, 16);

		for (int i = 0; i < slots.length; i++) {
			addComponent(slots[i]);
		}

		try {
			// Asks the first paint to scroll the logs instead of scrolling them here.
			if (soundToggle.checked) {
				pendingRefresh = true;
			}

		} catch (Exception e) {
		}
	}

	@Override
	public void handleResult(int command, Object content) {
	}

	@Override
	public void paint(Graphics graphics) {
		super.paint(graphics);
		// The selector and the unread badges are drawn only while the chat tab is showing.
		if (tabs.index == getContentTab())
			selector.paintTabs(graphics);
		if (tabs.index == getContentTab())
			paintUnreadCounts(graphics);

		// Cleared before scrolling, so later paints skip this block.
		if (pendingRefresh) {
			pendingRefresh = false;
			for (int i = 0; i < slots.length; i++) {
				slots[i].scrollToEnd();
			}
		}

	}

	@Override
	public Vector createEvents() {
		Vector items = super.createEvents();
		// A content tab index of 0 or less means there is a single header tab, and then the first
		// region from the super class is dropped.
		if (getContentTab() <= 0) {
			items.removeElementAt(0);
		}
		if (tabs.index == getContentTab()) {
			items.addElement(selector.createRegion());
		}
		return items;
	}

	@Override
	public void handleEvent(GoiRong_TouchRegion event, int pointX, int pointY) {
		super.handleEvent(event, pointX, pointY);
		// On any other header tab, only the super class's handling runs.
		if (tabs.index != getContentTab())
			return;
		switch (event.type) {
		case 5000:
			break;
		case 5001:
			break;

		case 5002:
			GameScreen.getInstance().sendChatInput(inputBox);
			break;
		case 5003:
			// While the current time is past GameScreen.cameraY, the picker is refused with
			// chatBlockedMessage. Otherwise a text picker opens 88 pixels above the pressed
			// control, and its pick returns as command 6003 and is appended to the input.
			if (Utils.currentTime() > GameScreen.getInstance().cameraY) {
				screen.showMessage(Caption.chatBlockedMessage, -1);
				return;
			}
			popupMenu = new GoiRong_TextPickerPopup(event.screen.posX, event.screen.posY - 88, 6003, this);
			addComponent(popupMenu);
			break;

		case 5004:
			screen.setScreen(new GoiRong_SettingsDialog(5001, screen));
			break;

		case 5005:
			// pressedIndex below 0 means no selector line was hit, and then nothing changes.
			if (event.owner.pressedIndex >= 0) {
				selector.select(event.owner.pressedIndex);
				onTabChanged();

				// Channel 1 keeps a static GoiRong_ChatLog.selectedName. The loop leaves j equal
				// to entries.size() when no entry has that name.
				if (selector.getSelectedIndex() == 1) {
					int j;
					GoiRong_ChatLog slot = slots[selector.getSelectedIndex()];
					for (j = 0; j < slot.entries.size(); j++) {
						if (((GoiRong_ChatEntry) slot.entries.elementAt(j)).name.equals(GoiRong_ChatLog.selectedName)) {
							break;
						}
					}

					// the remembered entry is gone, fall back to the first one
					if (j >= slot.entries.size() && slot.entries.size() > 0) {
						GoiRong_ChatLog.selectedName = ((GoiRong_ChatEntry) slot.entries.firstElement()).name;
						slot.selectEntry(GoiRong_ChatLog.selectedName);
					}
				}

				// Both branches break here; the checked branch also scrolls the newly chosen log
				// to its end.
				if (soundToggle.checked) {
					slots[event.owner.pressedIndex].scrollToEnd();
					break;
				}
				break;
			}
			break;

		case 5006:
			// Same time gate as 5003, but it also clears the pending request id and chat prefix.
			// Otherwise an option popup opens, and its result comes back as command 6010.
			if (Utils.currentTime() > GameScreen.getInstance().cameraY) {
				GameScreen.getInstance().pendingRequestId = -1;
				GameScreen.getInstance().chatPrefix = "";
				screen.showMessage(Caption.chatBlockedMessage, -1);
				return;
			}
			popupMenu = new GoiRong_OptionPopup(event.screen.posX, event.screen.posY - 88, 6010, this);
			addComponent(popupMenu);
			break;
		case 5555:
			RecorderVoice.gI().toggleRecording();
			break;
		}
	}

	@Override
	public void handleCommandFrom(int command, Object content, mScreen owner) {
		if (tabs.index != getContentTab())
			return;

		// The shared handleCommand then sees every command. It acts only on GoiRong_MenuData
		// content with ids 4001 to 4004, which the switch below does not use.
		if (command != 6002 && command != 6009)
			releaseFocus(inputBox);

		handleCommand(command, content);

		switch (command) {
		case 6001:

			// On channel 0, only ranks 0, 1, 6, 7 and 8 are stored in GameScreen.actionId. For
			// example, choosing 5 there returns without storing anything, and other channels store
			// nothing here.
			if (selector.getSelectedIndex() == 0) {

				if (rankBar.selection.value != 1 && rankBar.selection.value != 7 && rankBar.selection.value != 6 && rankBar.selection.value != 0
						&& rankBar.selection.value != 8) {
					return;
				} else {
					GameScreen.getInstance().actionId = (byte) rankBar.selection.value;

				}
			}
			break;

		case 6002:
			// The toggle is saved under mConfig key 6 and copied to GameScreen.autoSkill, which
			// the next constructor reads.
			mConfig.gI().writeBoolean(6, soundToggle.checked);
			if (soundToggle.checked) {
				slots[selector.getSelectedIndex()].scrollToEnd();
				screen.showMessage(Caption.toggleOnMessage, -1);
			} else {
				screen.showMessage(Caption.toggleOffMessage, -1);
			}
			GameScreen.getInstance().autoSkill = soundToggle.checked;
			break;

		case 6003:
			inputBox.append(content.toString());
			break;

		case 6007:
			// selectedEntry is static on GoiRong_ChatLog, so it names the entry last picked in any
			// log.
			GameScreen.getInstance().requestPlayerInfo(GoiRong_ChatLog.selectedEntry.name);
			break;

		case 6008:
			try {
				GameScreen.getInstance();
				GameScreen.sendAddFriend(GoiRong_ChatLog.selectedEntry.name);
			} catch (Exception e) {
				Utils.printlnException(e);
			}
			break;
		}

	}

	@Override
	public void update() {
		super.update();
		// Each log is set paused and then updated. Afterwards only the selected log, and only on
		// the chat tab, is left unpaused until the next update.
		for (int i = 0; i < slots.length; i++) {
			slots[i].paused = true;
			slots[i].update();
		}
		// selectedTab is a one-shot request: it is applied on the chat tab and then reset to -1.
		if (selectedTab >= 0 && tabs.index == getContentTab()) {
			selector.select(selectedTab);
			onTabChanged();
			selectedTab = -1;
		}
		if (tabs.index == getContentTab()) {
			selector.updateTabs();
			slots[selector.getSelectedIndex()].paused = false;
			// Counts stay null until the first onTabChanged, and after that they are refreshed
			// every frame.
			if (selector.data.counts != null)
				updateUnreadCounts();
		}

	}

	@Override
	public void onClose() {
		super.onClose();
		GameScreen.getInstance().chatScreen = null;
	}

	private void onTabChanged() {
		slots[selector.getSelectedIndex()].markRead();

		// A new zeroed array with one count per selector line replaces the old one on every call.
		selector.data.counts = new short[selector.data.lines.length];
		updateUnreadCounts();
		try {
			if (soundToggle.checked) {
				// The channel's hasNew flag is static and shared, and it is cleared only when the
				// list actually scrolls.
				if (GoiRong_ChatLog.channelFlags[selector.getSelectedIndex()].hasNew) {
					GoiRong_ChatLog.channelFlags[selector.getSelectedIndex()].hasNew = false;
					slots[selector.getSelectedIndex()].scrollToEnd();
				}
			}

		} catch (Exception e) {
		}

		// Channel 0 shows the stored GameScreen.actionId, and the other channels get a fixed rank
		// from selectRankForSlot.
		if (selector.getSelectedIndex() == 0) {
			rankBar.select(GameScreen.getInstance().actionId);
		} else {
			selectRankForSlot(selector.getSelectedIndex());
		}

		lastSelected = selector.getSelectedIndex();
	}

	private void updateUnreadCounts(){
		for (int i = 0; i < selector.data.lines.length; i++) {
			selector.data.counts[i] = slots[i].getUnreadCount();
		}
	}


	private void selectRankForSlot(int slotIndex){
		// Maps 1→5, 2→3, 3→4 and 4→2. Any other index, such as 5, leaves rankBar unchanged.
		if (slotIndex == 1) {
			rankBar.select((byte) 5);
		} else if (slotIndex == 2) {
			rankBar.select((byte) 3);
		} else if (slotIndex == 3) {
			rankBar.select((byte) 4);
		} else if (slotIndex == 4) {
			rankBar.select((byte) 2);
		}
	}

	public final void refresh() {
		// The open popup is saved and added back after onTabChanged, and it is restored as
		// popupMenu.
		GoiRong_PopupMenu previous = popupMenu;
		selector.select(selector.getSelectedIndex());
		onTabChanged();
		if (previous != null) {
			addComponent(previous);
			popupMenu = previous;
		}
	}

	@Override
	public void setTabIndex(int level) {
		super.setTabIndex(level);

		if (tabs.index == getContentTab()) {
			// Reopens the channel last chosen in any panel.
			selector.select(lastSelected);
			onTabChanged();
		}
	}

	public final void release() {
		activeDialog = null;
		selector.reset();
	}

	/** The index of the chat tab: the last header tab. */
	public int getContentTab() {
		return tabs.getTabCount() - 1;
	}

	/** A chat window has no bag tab. */
	@Override
	public int getTabCount() {
		return -1;
	}

	/** The send-channel picker: count channels, command id sent on a change. */
	public final GoiRong_OptionBar createOptionBar(int x, int y, int count, mScreen2 owner, int id) {
		return new GoiRong_OptionBar(x, y, count, owner, id);
	}

	/** addWidget under the name this window calls it by. */
	public final void addComponent(GoiRong_Widget widget) {
		addWidget(widget);
	}

	/** The box stops taking typed keys (the chat box keeps them for 6002 and 6009). */
	public final void releaseFocus(TextBox box) {
		box.isFocus = false;
	}

	/** The unread count of each log, over its tab of the selector. */
	public final void paintUnreadCounts(Graphics g) {
		short[] counts = selector.data.counts;
		if (counts == null) {
			return;
		}
		int w = selector.width / Math.max(1, counts.length);
		for (int i = 0; i < counts.length; i++) {
			if (counts[i] > 0 && i != selector.getSelectedIndex()) {
				mFont.drawString(mFont.smallFont, g, String.valueOf(counts[i]), selector.posX + (i + 1) * w - 6,
						selector.posY - 4, 1, -65536);
			}
		}
	}

	/** getContentTab under the name the party panel calls it by: the page after its own pages. */
	public final int getPages() {
		return getContentTab();
	}
	/** The log the window is to show next (a line of the selector), -1 when none is asked for. */
	public int selectedTab = -1;

	/** The chat window: the one on screen, else a new one on the channel GameScreen.actionId. */
	public static GoiRong_ChatPanel getInstance() {
		GameScreen gs = GameScreen.getInstance();
		// A panel is reused only if the registered one is a GoiRong_SingleChatPanel still in
		// vecScreen. Otherwise a new one is built, and its constructor registers it as chatScreen.
		if (gs.chatScreen instanceof GoiRong_SingleChatPanel && gs.vecScreen.contains(gs.chatScreen)) {
			return gs.chatScreen;
		}
		return new GoiRong_SingleChatPanel(gs, gs.actionId);
	}

	/** The next lines go privately (rank 5) to the named player. */
	public final void setTarget(String name) {
		// targetName is static, so it applies to whichever chat panel sends next.
		GoiRong_ChatState.targetName = name;
		rankBar.select((byte) 5);
	}

	/** The rows mScreen2.addCommonOptions adds to a name's menu; the menu's title is the name. */
	@Override
	public void handleCommand(int command, Object content) {
		if (!(content instanceof GoiRong_MenuData)) {
			return;
		}
		String name = ((GoiRong_MenuData) content).title;
		GameScreen gs = GameScreen.getInstance();
		switch (command) {
		case 4001:
			GameScreen.sendRemoveFriend(name);
			break;
		case 4002:
			GameScreen.showTextInput(name);
			break;
		case 4003:
			GoiRong_ChatState.targetName = name;
			// Opens a new single chat panel on rank 5 addressed to the name.
			gs.showChatScreen(name, new GoiRong_SingleChatPanel(gs, 5));
			break;
		case 4004:
			gs.requestPlayerInfo(name);
			break;
		}
	}
}
