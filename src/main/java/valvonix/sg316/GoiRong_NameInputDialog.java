package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_NameInputDialog extends GoiRong_Dialog {
	private GoiRong_TextField nameInput;

	public GoiRong_NameInputDialog(MainScreen mainScreen) {
		dialogType = 2;
		screen = mainScreen;
		// Cannot be dismissed; only OK sends the name.
		closable = false;
		setSize(220, 125);
		nameInput = addTextField(10, 40, 170, "", this, 3);
		short width = 200;
		// The name is limited to 200 characters.
		nameInput.maxLength = width;
		addCommand(Caption.ok, 100);
	}

	@Override
	public final void onEvent(int id, Object data, mScreen source) {
	}

	@Override
	public final void onNotify(int id, Object data) {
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
	public final Vector getCommands() {
		Vector commands;
		(commands = super.getCommands()).addElement(new GoiRong_Region(0, 0, 0, width, height, regionType, this));
		return commands;
	}

	@Override
	public final void onAction(GoiRong_Region action, int x, int y) {
		super.onAction(action, x, y);
		try {
			switch (action.type) {
			case 100:
				try {
					Message msg;
					(msg = Message.create((byte) -93)).writeUTF(nameInput.getString());
					msg.sendMessage();
				} catch (Exception ex) {
					// If sending fails, a message is shown and the dialog stays open.
					DataCenter.gI().currentScreen.showMessage(Caption.sendFailed, -1);
				}
			}
		} catch (Exception localException) {
		}
	}
}
