/*
 * Shows a yes/no choice bound to config key 9; picking an option writes true for yes and false for
 * no.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

public final class GoiRong_SettingDialog extends UIScreen {

	private GoiRong_RadioButton yesButton, noButton;
	private GoiRong_EntryList settingSelector;

	public GoiRong_SettingDialog(MainScreen screen) {
		this.screen = screen;
		show(180, 100);
		// The initial selection is -1 (none) when the stored byte is negative, 0 when it reads
		// true, and 1 otherwise.
		this.settingSelector = new GoiRong_EntryList(1000, mConfig.gI().readByte(9) < 0 ? -1 : mConfig.gI().readBoolean(9) ? 0 : 1);
		this.yesButton = createRadioButton(15, 40, Caption.settingYes, this, settingSelector);
		this.noButton = createRadioButton(15, 65, Caption.settingNo, this, settingSelector);
	}

	@Override
	public void handleResult(int result, Object cmd) {
	}

	@Override
	public void handleCommandFrom(int command, Object data, mScreen sender) {
		switch (command) {
		case 1000:
			// extra 0 means the first (yes) button is selected.
			mConfig.gI().writeBoolean(9,
					settingSelector.extra == 0);
			break;
		}
	}

	@Override
	public void handleEvent(GoiRong_TouchRegion e, int x, int y) {
		super.handleEvent(e, x, y);
	}

	@Override
	public void paint(Graphics g) {
		paintFrame(g, posX, posY, width, height, Caption.settingTitles[1], (byte)2, false);
	}

	@Override
	public void update() {

	}

}
