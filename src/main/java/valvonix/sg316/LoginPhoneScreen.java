/*
 * Runs a phone-based login screen. The constructor lays out a server-name label, a login button,
 * an input button and a column of side buttons whose codes appear as cases in handleCommandFrom.
 * That method and handleEvent turn those codes and the confirmation results into login, server
 * switching, forms, data clearing and logout. Each frame, update refreshes the label and button
 * visibility and drives auto-login retries, while paint draws the logo, version and title and
 * counts down the session-out counter. connectToServer hands the actual login to a
 * GoiRong_LoginTask thread.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class LoginPhoneScreen extends LoginScreen {

	/**
	 * Every constructor call overwrites this, so getInstance returns the most recently built
	 * screen, even one created directly with new.
	 */
	private static LoginPhoneScreen instance;
	
	private Vector menuItems;
	private GoiRong_Button labelNameLogin;
	private GoiRong_Button loginButton;
	private GoiRong_Button inputButton;
	private int h2;
	private int h1;
	private int x1;
	private int y1;
	/**
	 * paint draws the menuItems labels only when this is 2. Command 1010 toggles it between 1 and
	 * -1, and any other command or a touch on region 2000 sets it to -1.
	 */
	private int state = 0;
	private final GoiRong_Button alertButton;
	public LoginPhoneScreen() {
		instance = this;
		// h2 and h1 are half the width and half the height, which is the screen centre.
		h2 = width / 2;
		h1 = height / 2;
		x1 = h2 - 25;
		y1 = h1;
		labelNameLogin = createButton(h2 - 60, y1 + 10, "", this, 1004, -10);
		// Positioned 5 px right of labelNameLogin and 2 px lower, so the label must be created
		// first.
		loginButton = createButton(labelNameLogin.posX + labelNameLogin.width + 5, labelNameLogin.posY + 2, "", this, 1004, 12);
		inputButton = createButton(h2 - 40, y1 + 50, Caption.loginLabel, this, 1001, 7);
		menuItems = new Vector();
		DataCenter.gI().loadArrServer();
		// Side buttons are stacked in one column at scaled offsets of 30 to 180 from the bottom,
		// pulled in by half of sideInset. Only alertButton keeps a reference, because update
		// toggles it.
		createButton(width - Utils.scale(40 + AppListener.gI().sideInset / 2), height - Utils.scale(30), Caption.bottomButtonLabels[1], this,1011, 681);
		createButton(width - Utils.scale(40 + AppListener.gI().sideInset / 2), height - Utils.scale(90), Caption.bottomButtonLabels[2], this,1007, 680);
		createButton(width- Utils.scale(40 + AppListener.gI().sideInset / 2), height - Utils.scale(60), Caption.bottomButtonLabels[8], this, 1013, -52);
		alertButton = createButton(width - Utils.scale(40 + AppListener.gI().sideInset / 2), height - Utils.scale(120), Caption.bottomButtonLabels[5], this, 1008, -679);
		createButton(width - Utils.scale(40 + AppListener.gI().sideInset / 2), height - Utils.scale(150), Caption.bottomButtonLabels[9], this, 1009, 682);
		createButton(width - Utils.scale(40 + AppListener.gI().sideInset / 2), height - Utils.scale(180), Caption.bottomButtonLabels[10], this, 1012, 683);
	}

	@Override
	public final void clearFinishedTransition() {

	}

	
	@Override
	public final void update() {
		super.update();
		// The logout button shows only once a phone is known.
		alertButton.setHidden(AppListener.gI().getPhone() == null);
		String as = DataCenter.gI().currentServer.getName();
		this.labelNameLogin.text = as;
		if (DataCenter.liteMode) {
			loginButton.setHidden(true);

			labelNameLogin.setDisabled(true);
			// In lite mode the label is centred horizontally on h2, since the login button beside
			// it is hidden.
			labelNameLogin.setPosition(h2 - labelNameLogin.width / 2, labelNameLogin.posY);
		}	
		long systemTime = System.currentTimeMillis();
		// Auto-login: retry every 15 seconds and show the countdown in between
		if (DataCenter.autoLoginRetries > 0 && !DataCenter.gI().autoLoginStopped) {
			
			// startTime starts at 0, so the first frame with retries pending connects at once.
			// After that it retries whenever more than 15000 ms have passed, and the return skips
			// the countdown for that frame.
			if (systemTime - startTime > 15 * 1000) {
				startTime = systemTime;
				connectToServer();
				return;
			}
			
			// This fires at 3, 8 and 13 elapsed seconds, on every frame within that second. For
			// example, at 8 s it shows 16 - 8 = 8.
			if (((systemTime - startTime)/1000 + 2) % 5 == 0)
				showCountdownAlert(Caption.reconnectCountdown, (int)(16 - (systemTime - startTime)/1000));
		}
	}

	@Override
	public final void onEnter() {
	
	}

	
	@Override
	public final void paint(Graphics g) {
		// Counts down once per paint. On the frame it reaches zero, outLogin runs and nothing is
		// drawn.
		if (AppListener.gI().countOutSession > 0) {
			AppListener.gI().countOutSession--;
			if (AppListener.gI().countOutSession== 0) {
				DataCenter.gI().outLogin();
				return;
			}
		}
		super.paint(g);
		g.translate(posX, posY);
		Image logo = (Image)AppListener.hashImage.get(8);
		if (logo != null)
			g.drawImagez(logo, 0, 0, logo.width, logo.height, 0, inputButton.posX + inputButton.width/2, h1-30, logo.width/4*DataCenter.gI().zoomLevelGame, logo.height/4*DataCenter.gI().zoomLevelGame, 33);
		

		mFont.drawString(g, Caption.versionLabel + Utils.addDot(DataCenter.gI().ver2), width - 8 - AppListener.gI().sideInset / 2, 8, 1, -1);	
		if (DataCenter.liteMode) {
			mFont.drawStringz(mFont.titleFont,g, Caption.liteTitle, inputButton.posX + inputButton.width/2 , labelNameLogin.posY - 12, 2,  -2560, -16742145);
		}else{
			mFont.drawStringz(mFont.titleFont,g, Caption.loginTitle, inputButton.posX + inputButton.width/2 , labelNameLogin.posY - 12, 2, -2560, -16742145);
		}
		if (state == 2) {
			for (int i = 0; i < menuItems.size(); i++) {
				GoiRong_Button c = (GoiRong_Button) menuItems.elementAt(i);
				if (c.isPressed()) {
					mFont.drawStringz(mFont.normalFont,g, Caption.menuItemLabels[i], c.posX -4, c.posY + 9, 1, -1, -16777216);
				} else {
					mFont.drawStringz(mFont.normalFont,g, Caption.menuItemLabels[i], c.posX -5, c.posY + 8, 1, -1, -16777216);
				}
			}
		}
	
		mSound.gI().selectMusic(-1);
		if (ImageManager.showNotice) {
			mFont.drawString(mFont.normalFont, g, Caption.noticeText, 
							 DataCenter.gI().width / 2, DataCenter.gI().height - Utils.scale(45),
							 2, -2560, 2, 1);
		}
	}

	
	@Override
	public final Vector createEvents() {
		Vector v = super.createEvents();
		// A full-screen region, so a touch anywhere reaches handleEvent as type 2000 and closes
		// the menu state.
		GoiRong_TouchRegion btnEvent = new GoiRong_TouchRegion(2000,0, 0, width, height,(GoiRong_ScrollView)null, this);
		v.add(btnEvent);
		return v;
	}

	@Override
	public final void handleCommandFrom(int act, Object data, mScreen screenFrom) {
		if (act != 1010) {
			state = -1;
		}
		switch (act) {
			case 1001:// login
				DataCenter.gI().autoLoginStopped = false;
				if (AppListener.gI().getPhone() == null) {
					AppListener.gI().requestPhoneLogin();					
				} else {
					try {
						// Sleeps 100 ms only while still connected, at most 10 times, which is
						// about one second. If no connection remains, the current server's address
						// is copied into DataCenter before Session.gI().
						for (int i = 0; i < 10; i++) {
							if (Session.gI().isConnected())
								Utils.sleep(100);
						}
						if (!Session.gI().isConnected()) {
							DataCenter.gI().ipServer = DataCenter.gI().currentServer.ipServer;
							DataCenter.gI().portServer = DataCenter.gI().currentServer.portServer;
							Session.gI();
						}
					} catch (Exception e) {

					}				
					connectToServer();
				}
				break;
			case 1002:
				// Lite mode offers option indices 1, 2 and 5, and full mode offers 1 to 5. Labels
				// come from optionLabels at the same indices.
				short a[] = null;
				if (DataCenter.liteMode)
					a = new short[] { 1, 2, 5 };
				else
					a = new short[] { 1, 2, 3, 4, 5 };

				String[] s = new String[a.length];
				for (int i = 0; i < s.length; i++) {
					s[i] = Caption.optionLabels[a[i]];
				}
				this.setScreen( new GoiRong_MenuScreen(this, new GoiRong_MenuData(0, a, s), 0));
				break;
			case 1004:
				this.setScreen( new GoiRong_ServerList(DataCenter.gI().currentServer, this, 1005));
				break;
			case 1005:
				// Switching servers while connected first marks changingServer and cleans the
				// session, then setServer stores the choice.
				if (Session.gI().isConnected()) {
					DataCenter.gI().changingServer = true;
					Session.gI().clean();
				}
				DataCenter.gI().setServer((Server) data);			
				break;
			case 1006:
				setScreen( new GoiRong_LoginDialog(this));
				break;
			case 1007:
				setScreen( new GoiRong_LoginForm(this));
				break;
			case 1008:
				showAlertWithScreen(Caption.confirmLogout, 2003, this);
				break;
			case 1009:			
				try {
					Message msg = Message.create((byte) -121);
					msg.sendLogin();
				} catch (Exception e) {
					Utils.printlnException(e);
				}
				break;
			case 1010:
				if (state > 0) {
					state = -1;
					break;
				} else {
					state = 1;
				}
				break;
			case 1011: {
				// The confirmation carries code 2001, which handleEvent turns into
				// Binary.deleteAll. Code 2003 from case 1008 likewise leads to logout.
				DataCenter.gI().currentScreen.showAlertWithScreen(Caption.confirmClearData, 2001, this);
				break;
			}
			case 1012:
				setScreen(new GoiRong_SubmitForm(this));
				break;
			case 1013:
				if (AppListener.gI().bindService!=null) {
					AppListener.gI();
				}
				break;
		}
	}

	@Override
	public final void handleResult(int A, Object hashtbale) {}

	@Override
	public final void handleEvent(GoiRong_TouchRegion me, int x, int y) {
		super.handleEvent(me, x, y);
		switch (me.type) {
			case 2000:
				state = -1;
				break;
			case 2001:
				Binary.deleteAll();
				break;
			case 2003:
				AppListener.gI();
				AppListener.logout();
				break;
		}
	}
	

	public final void connectToServer() {
		// Without connectivity only an alert is shown. Otherwise a wait screen covers the login
		// running on a new thread.
		if (!Utils.isConnectedServer()) {
			showAlert(Caption.noConnectionText);
		} else {
			showWaitScreen();
			new Thread(new GoiRong_LoginTask(this)).start();
		}
	}
	private long startTime;
	/**
	 * Writes the phone, then ver1, then ver2, in that order. It returns null if Message.create
	 * throws, and a partly written message if a later write fails.
	 */
	public static Message buildLoginMessage() {
		Message msg = null;
		try {
			msg = Message.create((byte) -76);
			msg.writeUTF(AppListener.gI().getPhone());
			msg.writeInt(DataCenter.gI().ver1);
			msg.writeInt(DataCenter.gI().ver2);
		} catch (Exception e) {
			Utils.printlnException(e);
		}
		return msg;
	}

	public static LoginPhoneScreen getInstance() {
		if (instance == null) {
			instance = new LoginPhoneScreen();
		}
		return instance;
	}

}
