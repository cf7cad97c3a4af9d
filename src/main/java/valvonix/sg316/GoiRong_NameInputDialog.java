/*
 * Asks the player for a name in a single text field with an OK command. Pressing OK (id 100) sends
 * message -93 carrying the field's text as UTF. If sending throws, the current screen shows
 * Caption.sendFailed instead. The dialog is not closed here after sending.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_NameInputDialog extends UIScreen {
	private TextBox nameInput;

	public GoiRong_NameInputDialog(MainScreen mainScreen) {
		direction = 2;
		screen = mainScreen;
		hasHeader = false;
		show(220, 125);
		nameInput = addTextField(10, 40, 170, "", this, 3);
		// The local width shadows the dialog's width field and only sets the field's 200-character
		// limit.
		short width = 200;
		nameInput.maxLength = width;
		addCommand(Caption.ok, 100);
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
		mFont.drawStringz(mFont.normalFont, graphics, Caption.enterName, 10, 28, 0, -1, -16777216);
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
					(msg = Message.create((byte) -93)).writeUTF(nameInput.getString());
					msg.sendMessage();
				} catch (Exception ex) {
					DataCenter.gI().currentScreen.showMessage(Caption.sendFailed, -1);
				}
			}
		} catch (Exception localException) {
		}
	}
}
