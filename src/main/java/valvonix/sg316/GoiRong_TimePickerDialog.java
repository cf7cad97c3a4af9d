/*
 * Lets the player pick a time of day for the timer screen that opened it. It reads hour and minute
 * from the current screen, which must be a GoiRong_TimerScreen. It offers an hour box with 0 to 23
 * and a minute box with 0 to 55 in steps of 5. Pressing OK (id 100) sends message -9 with the two
 * selected ids as bytes, hour first, then closes the dialog.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_TimePickerDialog extends UIScreen {
	private GoiRong_ComboBox levelSpinner;
	private GoiRong_ComboBox rateSpinner;
	private GoiRong_TimerScreen parentScreen;

	public GoiRong_TimePickerDialog(MainScreen mainScreen) {
		// The cast throws ClassCastException if the current screen is of another type, so this
		// must open over the timer screen.
		parentScreen = (GoiRong_TimerScreen) mainScreen.currentScreen;
		direction = 2;
		screen = mainScreen;
		hasHeader = false;
		show(220, 110);
		addCommand(Caption.ok, 100);
		short i;
		short[] values = new short[24];
		String[] labels = new String[24];
		for (i = 0; i < 24; i++) {
			labels[i] = i + "";
			values[i] = i;
		}
		levelSpinner = addSpriteWidget(24, 40, 50, 5, new GoiRong_MenuData(100, values, labels), this, 0);
		// A negative hour leaves the box at its default selection.
		if (parentScreen.hour >= 0)
			levelSpinner.setSelectedIndex(parentScreen.hour);
		values = new short[12];
		labels = new String[12];
		for (i = 0; i < 12; i++) {
			// Minute values are i * 5, so index 7 holds 35.
			values[i] = (short) (i * 5);
			labels[i] = values[i] + "";
		}
		rateSpinner = addSpriteWidget(114, 40, 50, 5, new GoiRong_MenuData(101, values, labels), this, 0);
		if (parentScreen.minute >= 0)
			rateSpinner.setSelectedIndex(parentScreen.minute / 5);
	}

	@Override
	public final void handleCommandFrom(int id, Object data, mScreen source) {
	}

	@Override
	public final void handleResult(int id, Object data) {
	}

	@Override
	public final void paint(Graphics graphics) {
		paintBackground(graphics);
		mFont.drawStringz(mFont.normalFont, graphics, Caption.setTime, 10, 20, 0, -1, -16777216);
		// Both boxes sit at y 40, so using rateSpinner's posY keeps the hour label on the same
		// line.
		mFont.drawStringz(mFont.normalFont, graphics, Caption.hourLabel, levelSpinner.posX + levelSpinner.width + 5,
				rateSpinner.posY + 8, 0, -1, -16777216);
		mFont.drawStringz(mFont.normalFont, graphics, Caption.minuteLabel, rateSpinner.posX + rateSpinner.width + 5,
				rateSpinner.posY + 8, 0, -1, -16777216);
	}

	@Override
	public final void update() {
	}

	@Override
	public final Vector createEvents() {
		Vector commands;
		(commands = super.createEvents()).addElement(new GoiRong_TouchRegion(0, 0, 0, width, height, background, this));
		return commands;
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion action, int x, int y) {
		super.handleEvent(action, x, y);
		try {
			switch (action.type) {
			case 100:
				try {
					Message msg;
					(msg = Message.create((byte) -9)).writeByte(levelSpinner.getSelectedId());
					msg.writeByte(rateSpinner.getSelectedId());
					msg.sendMessage();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// close runs even when sending threw, after the stack trace is printed.
				close();
			}
		} catch (Exception localException) {
		}
	}
}
