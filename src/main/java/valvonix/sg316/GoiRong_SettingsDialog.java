/*
 * A settings dialog with fourteen check boxes. Ids 0 to 7 switch chat channels in
 * GoiRong_ChatChannels.channels, and ids 8 to 13 mirror boolean keys in mConfig. Each toggle
 * writes its value, then refreshToggles reloads every box from stored state and saveChannels
 * writes the channel array to the "chanels" record. The channel state and box array are static, so
 * loadChannels can run when no boxes exist, and refreshToggles then skips them.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_SettingsDialog extends UIScreen {

	public static byte[] order;
	/**
	 * The index equals the checkbox id; the array is static so the static refresh can reach the
	 * open dialog's boxes.
	 */
	private static GoiRong_CheckBox[] toggles;

	public GoiRong_SettingsDialog(int left, MainScreen mainScreen) {
		direction = 2;
		screen = mainScreen;

		hasHeader = false;
		show(240, 196);

		GoiRong_Button button = addButton(Caption.defaultSettings, 2001);
		button.setPosition(button.posX, button.posY - 5);

		toggles = new GoiRong_CheckBox[14];
		// Seven rows fill all fourteen ids at 18 px per row: rows 0 to 3 hold ids i and 4+i side
		// by side, and rows 4 to 6 hold ids 2i and 2i+1 in a lower block starting at y 44, so row
		// 4 sits at 116.
		for (int i = 0; i < 7; i++) {
			switch (i) {
				case 0:
				case 1:
				case 2:
					toggles[i] = addCheckBox(20, 25 + i * 18, Caption.settingOptions[i], i);
					toggles[4 + i] = addCheckBox(135, 25 + i * 18, Caption.settingOptions[4 + i], 4 + i);
					break;
				case 3:
					toggles[4 + i] = addCheckBox(135, 25 + i * 18, Caption.settingOptions[i], 4 + i);
					toggles[i] = addCheckBox(20, 25 + i * 18, Caption.settingOptions[4 + i], i);
					break;
				case 4:
				case 5:
				case 6:
					toggles[i * 2] = addCheckBox(20, 44 + i * 18, Caption.settingOptions[i * 2], i * 2);
					// options 11 and 13 sit one row higher
					toggles[i * 2 + 1] = addCheckBox(135, 44 + (i * 2 + 1 != 11 && i * 2 + 1 != 13 ? i : i - 1) * 18, Caption.settingOptions[i * 2 + 1], i * 2 + 1);
					// Ids 9 and 12 start marked.
					if (i * 2 + 1 == 9) {
						toggles[i * 2 + 1].marked = true;
					} else if (i * 2 == 12) {
						toggles[i * 2].marked = true;
					}
					break;
			}
		}
		loadChannels();
	}

	@Override
	public final void handleResult(int left, Object obj) {
	}

	@Override
	public final void paint(Graphics g) {
		paintBackground(g);
		mFont.drawString(mFont.defaultFont, g, Caption.channelsTitle, 20, 15, 0, -1);
		mFont.drawString(mFont.defaultFont, g, Caption.otherSettingsTitle, 20, 105, 0, -1);
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion call, int hsBlock, int sm) {
		super.handleEvent(call, hsBlock, sm);
		switch (call.type) {
			case 2001:
				// Defaults turn key 8 on and keys 16, 23 and 24 off; keys 0 and 1, which hold
				// sound and music, are left unchanged.
				mConfig.gI().writeBoolean(8, true);
				mConfig.gI().writeBoolean(16, false);
				mConfig.gI().writeBoolean(23, false);
				mConfig.gI().writeBoolean(24, false);
				resetDefaults();
				saveChannels();
				break;
		}
	}

	@Override
	public final void handleCommandFrom(int left, Object obj, mScreen aScreen) {
		// left is the checkbox id; a channel stores its own id when checked and -1 when not, so
		// checking id 5 sets channels[5] to 5.
		if (left < 8) {
			GoiRong_ChatChannels.channels[left] = (byte) (toggles[left].checked ? left : -1);
		} else if (left == 8) {
			mConfig.gI().writeBoolean(8, toggles[left].checked);
		} else if (left == 10) {
			mConfig.gI().writeBoolean(24, toggles[left].checked);
		} else if (left == 12) {
			mConfig.gI().writeBoolean(23, toggles[left].checked);
		} else if (left == 9) {
			mConfig.gI().writeBoolean(16, toggles[left].checked);
		} else if (left == 11) {
			// Music and sound also take effect at once through mSound, after the canvas is
			// resumed.
			mConfig.gI().writeBoolean(1, toggles[left].checked);
			AppListener.gI().canvas.resume();
			mSound.gI().setMusicEnabled(toggles[left].checked);
		} else if (left == 13) {
			mConfig.gI().writeBoolean(0, toggles[left].checked);
			AppListener.gI().canvas.resume();
			mSound.gI().setSoundEnabled(toggles[left].checked);
		}
		// Reloads every box from stored state, then saves the channel array.
		refreshToggles();
		saveChannels();
	}

	@Override
	public final void update() {
	}

	public static void loadChannels() {
		try {
			// Defaults are set first, so a missing record, or one whose length is not the channel
			// count of 8, leaves the default channels.
			resetDefaults();
			byte[] data = Binary.read("chanels");
			if (data != null && data.length == GoiRong_ChatChannels.channels.length) {
				for (int i = 0; i < data.length; i++) {
					GoiRong_ChatChannels.channels[i] = data[i];
				}
			}
		} catch (Exception e) {
			Utils.printlnException(e);
		}
		refreshToggles();
	}

	private static void resetDefaults() {
		order = new byte[] { 0, 1, 6, 9, 3, 4, 5, 2 };
		// By default channels 0 to 2 are on and 3 to 7 are off.
		GoiRong_ChatChannels.channels = new byte[] { 0, 1, 2, -1, -1, -1, -1, -1 };
		refreshToggles();
	}

	private static void refreshToggles() {
		try {
			if (toggles != null) {
				// Boxes 0 to 7 read the channels, on when the value is 0 or more; boxes 8 to 13
				// read their mConfig keys, using the same mapping as handleCommandFrom.
				for (int i = 0; i < GoiRong_ChatChannels.channels.length; i++) {
					if (toggles[i] != null) {
						toggles[i].checked = GoiRong_ChatChannels.channels[i] >= 0;
					}
				}

				toggles[8].checked = mConfig.gI().readBoolean(8);
				toggles[10].checked = mConfig.gI().readBoolean(24);
				toggles[12].checked = mConfig.gI().readBoolean(23);
				toggles[9].checked = mConfig.gI().readBoolean(16);
				toggles[11].checked = mConfig.gI().readBoolean(1);
				toggles[13].checked = mConfig.gI().readBoolean(0);
			}
		} catch (Exception e) {
			Utils.printlnException(e);
		}
	}

	private static void saveChannels() {
		Binary.write("chanels", GoiRong_ChatChannels.channels);
	}

	@Override
	public final Vector createEvents() {
		Vector v = super.createEvents();
		// Adds a type-0 region covering the whole dialog.
		v.addElement(new GoiRong_TouchRegion(0, 0, 0, width, height, background, this));
		return v;
	}
}
