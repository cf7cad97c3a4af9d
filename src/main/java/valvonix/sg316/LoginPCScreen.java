package valvonix.sg316;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Desktop login: account and password boxes over the login backdrop, the saved-accounts list,
 * a login button (Enter does the same) and the server button. The login dialog (-124, with a
 * code) and the login form (-128, with captcha and terms) open from here too.
 */
public final class LoginPCScreen extends LoginScreen {

    private static LoginPCScreen instance;

    public TextBox tbUser;
    public TextBox tbPass;
    // saved accounts, each {name, password}, kept in the record arr_acc
    public Vector savedAccounts = new Vector();

    private GoiRong_Button loginButton;
    private GoiRong_Button serverButton;
    private GoiRong_Button accountButton;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;

    public LoginPCScreen() {
        instance = this;
        loadAccounts();
        DataCenter.gI().loadArrServer();
        panelWidth = 230;
        panelHeight = 150;
        panelX = DataCenter.gI().width / 2 - panelWidth / 2;
        panelY = DataCenter.gI().height / 2 - panelHeight / 2 + 20;
        int boxX = panelX + 75;
        tbUser = new TextBoxUserName(this, boxX, panelY + 30, 122, "", this, -11, 0);
        addWidget(tbUser);
        tbPass = addTextBox(boxX, panelY + 58, 122, "", this, 1);
        accountButton = new GoiRong_Button(boxX + 126, panelY + 30, 24, 22, "...", this, 1003, 0);
        addWidget(accountButton);
        serverButton = new GoiRong_Button(panelX + 10, panelY + 88, panelWidth / 2 - 15, 24, "", this, 1004, 0);
        addWidget(serverButton);
        loginButton = new GoiRong_Button(panelX + panelWidth / 2 + 5, panelY + 88, panelWidth / 2 - 15, 24,
                Caption.loginLabel, this, 1001, 7);
        addWidget(loginButton);
        addWidget(new GoiRong_Button(panelX + 10, panelY + panelHeight - 30, panelWidth / 2 - 15, 22,
                Caption.loginCodeLabel, this, 1006, 0));
        addWidget(new GoiRong_Button(panelX + panelWidth / 2 + 5, panelY + panelHeight - 30, panelWidth / 2 - 15, 22,
                Caption.loginFormLabel, this, 1007, 0));
        // the last account used is filled in
        if (savedAccounts.size() > 0) {
            String[] last = (String[]) savedAccounts.lastElement();
            tbUser.setString(last[0]);
            tbPass.setString(last[1]);
        }
        tbUser.isFocus = true;
    }

    public static LoginPCScreen getInstance() {
        if (instance == null) {
            instance = new LoginPCScreen();
        }
        return instance;
    }

    /**
     * The login screen of this platform: the phone screen on Android and iOS (and with the phone
     * setting that stands in for one), this one elsewhere.
     */
    public static LoginScreen getLoginScreen() {
        if (Gdx.app != null && (Gdx.app.getType() == Application.ApplicationType.Android
                || Gdx.app.getType() == Application.ApplicationType.iOS) || AppListener.phoneSetting() != null) {
            return LoginPhoneScreen.getInstance();
        }
        return getInstance();
    }

    static TextBox getUserBox(LoginPCScreen screen) {
        return screen.tbUser;
    }

    /**
     * Reads arr_acc: a short count, then name and password of each account, both encoded.
     */
    private void loadAccounts() {
        savedAccounts.removeAllElements();
        Reader reader = null;
        try {
            if ((reader = Binary.createReader("arr_acc")) == null) {
                return;
            }
            int count = reader.dis.readShort();
            for (int i = 0; i < count; i++) {
                String name = Utils.decode(reader.readUTF());
                String pass = Utils.decode(reader.readUTF());
                savedAccounts.addElement(new String[] { name, pass });
            }
        } catch (Exception e) {
            Utils.printlnException(e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Keeps the account (a name already saved gets its new password and moves to the end, so the
     * last one used comes first next time) and rewrites arr_acc as GoiRong_AccountDialog does.
     */
    public final void saveAccount(String name, String pass) {
        if (name == null || name.length() == 0) {
            return;
        }
        for (int i = 0; i < savedAccounts.size(); i++) {
            if (((String[]) savedAccounts.elementAt(i))[0].equals(name)) {
                savedAccounts.removeElementAt(i);
                break;
            }
        }
        savedAccounts.addElement(new String[] { name, pass == null ? "" : pass });
        Writer writer = null;
        try {
            writer = new Writer();
            writer.writeShort(savedAccounts.size());
            for (int i = 0; i < savedAccounts.size(); i++) {
                String[] e = (String[]) savedAccounts.elementAt(i);
                writer.writeUTF(Utils.encode(e[0]));
                writer.writeUTF(Utils.encode(e[1]));
            }
            writer.saveToFile("arr_acc");
        } catch (Exception e) {
            Utils.printlnException(e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Runs before a login message is sent: the account being logged in with is kept, and the
     * session is connected to the current server.
     */
    public static void prepareLogin() {
        final LoginPCScreen screen = instance;
        if (screen != null) {
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    GoiRong_LoginForm form = GoiRong_LoginForm.getInstance();
                    GoiRong_LoginDialog dialog = GoiRong_LoginDialog.getCurrent();
                    if (form != null && screen.vecScreen.contains(form)) {
                        screen.saveAccount(form.username, form.password);
                    } else if (dialog != null && screen.vecScreen.contains(dialog)) {
                        // the dialog's password stays in its box, so only the name is carried over
                        screen.tbUser.setString(dialog.user);
                    } else {
                        screen.saveAccount(screen.tbUser.getString(), screen.tbPass.getString());
                    }
                }
            });
        }
        if (!Session.gI().isConnected()) {
            DataCenter.gI().ipServer = DataCenter.gI().currentServer.ipServer;
            DataCenter.gI().portServer = DataCenter.gI().currentServer.portServer;
            Session.gI().connect();
        }
    }

    /**
     * Logs in with the two boxes (-124: user, password, code, ver1, ver2). Connecting can take a
     * while, so it runs on its own thread behind the wait screen.
     */
    public final void doLogin() {
        if (isDelayed()) {
            return;
        }
        final String user = tbUser.getString().trim();
        final String pass = tbPass.getString();
        if (user.length() == 0) {
            tbUser.isFocus = true;
            tbPass.isFocus = false;
            return;
        }
        if (pass.length() == 0) {
            tbUser.isFocus = false;
            tbPass.isFocus = true;
            return;
        }
        showWaitScreen();
        new Thread(new Runnable() {
            public void run() {
                Message msg = null;
                try {
                    prepareLogin();
                    WaitLoadingScreen.sharedMessage = buildLoginMessage(user, pass);
                    msg = buildLoginMessage(user, pass);
                    msg.sendMessage();
                } catch (Exception e) {
                    Utils.printlnException(e);
                } finally {
                    if (msg != null) {
                        msg.close();
                    }
                }
            }
        }).start();
    }

    private static Message buildLoginMessage(String user, String pass) {
        Message m = null;
        try {
            m = Message.create((byte) -124);
            m.writeUTF(user);
            m.writeUTF(pass);
            m.writeUTF("");
            m.writeInt(DataCenter.gI().ver1);
            m.writeInt(DataCenter.gI().ver2);
        } catch (Exception e) {
            Utils.printlnException(e);
        }
        return m;
    }

    @Override
    public final void update() {
        super.update();
        if (DataCenter.gI().currentServer != null) {
            serverButton.text = DataCenter.gI().currentServer.getName();
        }
        accountButton.setHidden(savedAccounts.size() == 0);
    }

    @Override
    public final void paint(Graphics g) {
        super.paint(g);
        // panel behind the boxes
        g.setAlpha(60);
        g.setImage(0xFF000000);
        g.drawImage(panelX, panelY, panelWidth, panelHeight);
        g.colorA = 1.0F;
        g.setImage(0xFFFFFFFF);
        g.drawImagez(panelX, panelY, panelWidth, panelHeight);
        Image logo = (Image) AppListener.hashImage.get(8);
        if (logo != null) {
            g.drawImagez(logo, 0, 0, logo.width, logo.height, 0, DataCenter.gI().width / 2, panelY - 6,
                    logo.width / 4 * DataCenter.gI().zoomLevelGame, logo.height / 4 * DataCenter.gI().zoomLevelGame, 33);
        }
        mFont.drawString(mFont.titleFont, g, Caption.loginTitle, panelX + panelWidth / 2, panelY + 8, 2, -2560);
        mFont.drawString(mFont.defaultFont, g, Caption.accountLabels[0], panelX + 10, panelY + 36, 0, -1);
        mFont.drawString(mFont.defaultFont, g, Caption.passwordLabel, panelX + 10, panelY + 64, 0, -1);
        mFont.drawString(g, Caption.versionLabel + Utils.addDot(DataCenter.gI().ver2), DataCenter.gI().width - 8, 8, 1, -1);
    }

    @Override
    public final void handleCommandFrom(int id, Object data, mScreen from) {
        switch (id) {
            case 1001:
                doLogin();
                break;
            case 1003:
                if (savedAccounts.size() > 0) {
                    setScreen(new GoiRong_AccountDialog(savedAccounts, this, 0, tbUser.getString()));
                }
                break;
            case 1004:
                setScreen(new GoiRong_ServerList(DataCenter.gI().currentServer, this, 1005));
                break;
            case 1005:
                if (Session.gI().isConnected()) {
                    DataCenter.gI().changingServer = true;
                    Session.gI().clean();
                }
                DataCenter.gI().setServer((Server) data);
                break;
            case 1006:
                setScreen(new GoiRong_LoginDialog(this));
                break;
            case 1007:
                setScreen(new GoiRong_LoginForm(this));
                break;
            case 1014:
                // an account picked in the list; null when the list was emptied
                if (data == null) {
                    tbUser.setString("");
                    tbPass.setString("");
                } else {
                    String[] entry = (String[]) data;
                    tbUser.setString(entry[0]);
                    tbPass.setString(entry[1]);
                }
                break;
        }
    }
}
