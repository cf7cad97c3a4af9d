/*
 * Shows a login dialog that collects a user name, password and captcha code, and sends them as a
 * login packet when the login region (1002) is touched with the terms box checked. The help region
 * (1003) opens an alert instead. The name and password are copied into public fields before the
 * packet is built, because buildLoginMessage reads them from those fields.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

public final class GoiRong_LoginForm extends UIScreen {

	private TextBox usernameBox; // Username text input
	private TextBox passwordBox; // Password text input

	private GoiRong_CheckBox terms; // Must be checked before logging in
	private TextBox captchaBox;
	
	private int panelY;      // Y offset for content

	/**
	 * Each constructor call overwrites this, so getInstance returns the most recently built form,
	 * or null before any form is built.
	 */
	private static GoiRong_LoginForm instance;
	public String username;
	public String password;

	/**
	 * Three rows (user name, password, captcha) 25 px apart from panelY, the terms box under
	 * them, the login button (1002) and the help button (1003).
	 */
	public GoiRong_LoginForm(MainScreen screen) {
		this.screen = screen;
		instance = this;
		show(210, 175);
		this.panelY = 35;
		this.usernameBox = addTextBox(74, this.panelY - 1, 124, "", this, 0);
		this.passwordBox = addTextBox(74, this.panelY + 24, 124, "", this, 1);
		this.captchaBox = addTextBox(74, this.panelY + 50, 124, "", this, 0);
		this.terms = new GoiRong_CheckBox(15, this.panelY + 78, Caption.termsLabel, this, 1004);
		addWidget(this.terms);
		addLeftButton(Caption.ok, 1002);
		addRightButton(Caption.loginHelpTitle, 1003);
	}
	
	/**
	 * Writes command -128 with these fields in order: name, password, captcha text, the DataCenter
	 * abcdefg string, a platform byte, and the ver1 and ver2 ints. The platform byte is 5 for the
	 * alternate client and typeOS otherwise. If create throws, this returns null. If a later write
	 * throws, the error is logged and the partly written message is returned.
	 */
	private Message buildLoginMessage() {
		Message message = null;
		try {
			message = Message.create((byte)-128);
			message.writeUTF(this.username);
			message.writeUTF(this.password);
			message.writeUTF(this.captchaBox.getString());
			message.writeUTF(DataCenter.gI().abcdefg);
			if(DataCenter.gI().altClient) {
				message.writeByte(5);
			}else {
				message.writeByte(DataCenter.gI().typeOS);
			}
			message.writeInt(DataCenter.gI().ver1);
			message.writeInt(DataCenter.gI().ver2);
		} catch (Exception e1) {
			Utils.printlnException(e1);
		}
		return message;
	}

	public static GoiRong_LoginForm getInstance() {
		return instance;
	}

	@Override
	public final void handleResult(int res, Object data) {
	}

	@Override
	public final void handleCommandFrom(int npcId, Object data, mScreen screen) {
	}

	@Override
    public final void handleEvent(GoiRong_TouchRegion botton, int param1, int param2) {
		super.handleEvent(botton, param1, param2);
		switch (botton.type) {
		case 1002:
			if (!this.terms.checked) {
				DataCenter.gI().currentScreen.showMessage(Caption.termsRequired, -1);
			}else {
				this.screen.showWaitScreen();
				this.screen.showWaitScreen();
				// These two fields must be set before buildLoginMessage runs, since it reads them
				// rather than the text boxes.
				username = usernameBox.getString();
				password = passwordBox.getString();
				LoginPCScreen.prepareLogin();
				Message message = null;
				try {
					// Two separate messages are built from the same input. One is kept in
					// WaitLoadingScreen.sharedMessage, and the other is sent at once and is the
					// only one closed in finally.
					WaitLoadingScreen.sharedMessage = buildLoginMessage();
					message = buildLoginMessage();
					message.sendMessage();
            } catch (Exception e) {
            	Utils.printlnException(e);
            } finally {
                if (message != null) {
                    message.close();
                }
            }
			}
			break;
		case 1003:
			this.screen.showAlert(Caption.loginHelpText).title = Caption.loginHelpTitle;
			break;
		}
	}

	@Override
    public final void paint(Graphics g) {
		paintFrame(g, this.posX, this.posY, this.width, this.height, Caption.loginTitle, (byte) 2, true);
		mFont.drawString(mFont.primary, g, Caption.userLabels[0], 15, this.panelY + 10, 0, -1);
		mFont.drawString(mFont.primary, g, Caption.passwordLabels[0], 15, this.panelY + 25 + 10, 0, -1);
		mFont.drawString(mFont.primary, g, Caption.codeLabel, 15, this.panelY + 25 + 25 + 10, 0, -1);
	}

	@Override
    public final void update() {
    	
    }

}
