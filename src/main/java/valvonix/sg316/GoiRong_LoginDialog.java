/*
 * A small login form with user, password and code boxes and an OK button. Pressing OK stores the
 * user and code, shows the wait screen and sends a -124 message carrying the three strings and two
 * version numbers from DataCenter. The most recently built dialog is kept in a static reference
 * for getCurrent.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

public final class GoiRong_LoginDialog extends UIScreen {
	private TextBox userBox;
	private TextBox passwordBox;
	private TextBox codeBox;

	private int labelX;
	private int labelY;

	public String user;
	public String code;

	/**
	 * Set by every constructor, so it refers to the most recently created dialog.
	 */
	private static GoiRong_LoginDialog current = null;

	public GoiRong_LoginDialog(MainScreen mainScreen) {
		screen = mainScreen;

		current = this;

		show(210, 147);

		labelX = 68;
		labelY = 35;
		// The boxes are 124 px wide at x 74, with rows about 25 px apart from labelY.
		userBox = createTextBox(74, labelY - 1, 124, "", this, 0);
		userBox.mode = 16;

		passwordBox = createTextBox(74, labelY + 25, 124, "", this, 1);
		codeBox = createTextBox(74, labelY + 51, 124, "", this, 1);

		addButton(Caption.ok, 1002);
	}

	public static GoiRong_LoginDialog getCurrent() {
		return current;
	}

	@Override
	public final void handleResult(int left, Object obj) {
	}

	@Override
	public final void handleCommandFrom(int left, Object obj, mScreen aScreen) {
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion call, int hsBlock, int sm) {
		super.handleEvent(call, hsBlock, sm);
		switch (call.type) {
			case 1002:// login
				screen.showWaitScreen();
				screen.showWaitScreen();

				// user and code are kept in fields because buildLoginMessage reads them there; the
				// password is read straight from its box.
				user = userBox.getString();
				code = codeBox.getString();
				LoginPCScreen.prepareLogin();

				Message msg = null;
				try {
					WaitLoadingScreen.sharedMessage = buildLoginMessage();
					msg = buildLoginMessage();
					msg.sendMessage();
				} catch (Exception e) {
					Utils.printlnException(e);
				} finally {
					if (msg != null) {
						// Closes the sent message whether or not sending threw.
						msg.close();
					}
				}
				break;
		}
	}

	@Override
	public final void paint(Graphics g) {
		paintFrame(g, posX, posY, width, height, Caption.loginTitle, (byte) 2, true);
		// Labels sit 53 px left of labelX and 10 px below each box row.
		mFont.drawString(mFont.defaultFont, g, Caption.accountLabels[0], labelX - 53, labelY + 10, 0, -1);
		mFont.drawString(mFont.defaultFont, g, Caption.passwordLabel, labelX - 53, labelY + 25 + 10, 0, -1);
		mFont.drawString(mFont.defaultFont, g, Caption.codeLabel, labelX - 53, labelY + 50 + 10, 0, -1);
	}

	@Override
	public final void update() {
	}

	/**
	 * Writes user, password, code, ver1 and ver2 in that order; on failure it logs the error and
	 * returns whatever was built, possibly null.
	 */
	private Message buildLoginMessage() {
		Message m = null;
		try {
			m = Message.create((byte) -124);
			m.writeUTF(user);
			m.writeUTF(passwordBox.getString());
			m.writeUTF(code);
			m.writeInt(DataCenter.gI().ver1);
			m.writeInt(DataCenter.gI().ver2);
		} catch (Exception e) {
			Utils.printlnException(e);
		}
		return m;
	}
}
