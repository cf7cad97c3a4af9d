package valvonix.sg316;

import com.tgame.model.Caption;

/**
 * Handles what the server sends. Every server message carries the id of the client command it
 * answers (or whose button it asks for), and this class dispatches on that id. It runs on the
 * render thread (Session posts each message there). Layouts: stubs/PROTOCOL.md.
 */
public final class GameMessageHandler implements IMessageHandler {

    // Status byte of the replies to the login commands, to create (-128) and choose (-127).
    public static final byte STATUS_OK = 0;
    public static final byte STATUS_ALERT = 1;
    public static final byte STATUS_CAPTCHA = 2;
    public static final byte STATUS_RELOGIN = 3;

    private static GameMessageHandler instance;

    // Text of the last kick notice (-123); shown when the connection then ends.
    public String kickText;

    public static GameMessageHandler gI() {
        if (instance == null) {
            instance = new GameMessageHandler();
        }
        return instance;
    }

    public final void onMessage(Message msg) {
        try {
            switch (msg.command) {
                case -124: // login dialog
                case -76: // phone login
                case -121: // quick login
                    readLogin(msg);
                    break;
                case -128:
                    // At character select -128 is create-character; before that it is a login.
                    if (DataCenter.gI().currentScreen instanceof SelectCharScreen) {
                        readCreateChar(msg);
                    } else {
                        readLogin(msg);
                    }
                    break;
                case -127:
                    readSelectChar(msg);
                    break;
                case -122: // answer to re-login: the other session was closed
                    readRelogin(msg);
                    break;
                case -123: // this session was taken over by another login
                    readKick(msg);
                    break;
                case -125: // server notice, OK echoes -125
                case -126: // new version required, OK opens the download page
                    readServerAlert(msg);
                    break;
                case -114: // submit form result
                    readSubmitForm(msg);
                    break;
                case Session.CMD_USE_SKILL:
                    readUseSkill(msg);
                    break;
                case GameScreen.CMD_NPC_TALK: // talking: NPC talk, menu choices, quests, wishes
                case 53:
                case 4:
                case 5:
                case 10:
                case 11:
                case 12:
                case 7:
                case GameScreen.CMD_ACTION_48:
                case GameScreen.CMD_ACTION_49:
                case 32:
                case 19:
                case -104:
                case -105:
                case -5:
                case GameScreen.CMD_ADD_FRIEND:
                case GameScreen.CMD_CHAT_COMMAND:
                    GoiRong_TalkHandler.read(msg);
                    break;
                case GameScreen.CMD_MOVE: // another character walks
                    GameScreen.getInstance().readMove(msg);
                    break;
                case GameScreen.CMD_PICK_UP: // pick-up answer
                    GameScreen.getInstance().readPickUp(msg);
                    break;
                case 65: // use an item
                case 66: // equip
                case 67: // take off
                case 68: // item lists asked for
                case 118: // split a stack
                    readItemLists(msg);
                    break;
                case -83: // an amount to receive (GoiRong_CountDialog)
                    readCountDialog(msg);
                    break;
                case -84: // two offered items (GoiRong_ItemChoiceDialog)
                    openScreen(new GoiRong_ItemChoiceDialog(DataCenter.gI().currentScreen, msg));
                    break;
                case -85: // an item list with OK (GoiRong_ItemListDialog)
                    readItemListDialog(msg);
                    break;
                case 60: // answer to a numbered menu request (GameScreen.sendSlotClear)
                case 61: // answer to a page request (GameScreen.sendSlotPair)
                    readSlotAnswer(msg);
                    break;
                case -22: // rankings, events, rewards and the wheels (GoiRong_EventHandler)
                case -57:
                case -87:
                case -7:
                case -70:
                case -63:
                case 72:
                case 74:
                case -21:
                case -35:
                case -10:
                    GoiRong_EventHandler.read(msg);
                    break;
                case 121: // the shop, the market and the money dialogs (GoiRong_ShopHandler)
                case -88:
                case -98:
                case -95:
                case -94:
                case -92:
                case 98:
                case 99:
                case 100:
                case 101:
                case -19:
                    GoiRong_ShopHandler.read(msg);
                    break;
                case 69: // a message box
                    openScreen(new GoiRong_MessageDialog(msg.readUTF(), DataCenter.gI().currentScreen));
                    break;
                case -44: // item panels that change items (GoiRong_UpgradeHandler)
                case 107:
                case -46:
                case -69:
                case -42:
                case 13:
                case 14:
                case -24:
                case -43:
                case GoiRong_UpgradeHandler.CMD_UPGRADE_TWO:
                case -47: // a GoiRong_FusionPanel's (GoiRong_OptionRemovePanel's -47 and the mail's -50 go there when none is open)
                case -50:
                    // else the mailbox's bulk action
                    if (!GoiRong_UpgradeHandler.read(msg) && !GoiRong_ItemPanelHandler.read(msg)) {
                        GoiRong_SocialHandler.read(msg);
                    }
                    break;
                case 76: // friends, party, chat, mail and the prompted text dialogs (GoiRong_SocialHandler)
                case -18:
                case 43:
                case GameScreen.CMD_CHAT:
                case 96:
                case 88:
                case 95:
                case 87:
                case -111:
                case -110:
                case -93:
                case -106:
                case -33:
                case GameScreen.CMD_TEXT:
                case GameScreen.CMD_FRIEND_REQUEST:
                case GameScreen.CMD_PLAYER_INFO:
                case GameScreen.CMD_PRIVATE_CHAT:
                case 42: // the party panel's lock, its groups list and the gift dialog
                case 45:
                case -49:
                    GoiRong_SocialHandler.read(msg);
                    break;
                case -25: // a GoiRong_FusePanel's fuse, else a talk answer (the bag item menu)
                    if (!GoiRong_UpgradeHandler.read(msg)) {
                        GoiRong_TalkHandler.read(msg);
                    }
                    break;
                case GoiRong_ItemPanelHandler.CMD_COMBINE: // combine, inscribe, merge, renew, trade in, exchange
                case GoiRong_ItemPanelHandler.CMD_INSCRIBE_PREVIEW:
                case GoiRong_ItemPanelHandler.CMD_INSCRIBE:
                case GoiRong_ItemPanelHandler.CMD_MERGE:
                case GoiRong_ItemPanelHandler.CMD_RENEW:
                case GoiRong_ItemPanelHandler.CMD_RENEW_TAB:
                case GoiRong_ItemPanelHandler.CMD_TRADE_IN:
                case GoiRong_ItemPanelHandler.CMD_EXCHANGE:
                    GoiRong_ItemPanelHandler.read(msg);
                    break;
                case -53: // a GoiRong_MaterialSubmit's submit, else the top ranking's rows
                    if (!GoiRong_ItemPanelHandler.read(msg)) {
                        GoiRong_EventHandler.read(msg);
                    }
                    break;
                case -34: // a GoiRong_ItemExchangePanel's combine, else the shop's item
                    if (!GoiRong_ItemPanelHandler.read(msg)) {
                        GoiRong_ShopHandler.read(msg);
                    }
                    break;
                case -9: // the timer's time (GoiRong_TimerScreen)
                    GoiRong_TimerScreen.read(msg);
                    break;
                case -58: // the two-option choice with its cost (GoiRong_OptionDialog)
                    GoiRong_OptionDialog.open(msg);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Utils.printlnException(e);
        } finally {
            msg.close();
        }
    }

    /**
     * Reply to -124 / -128 (before login) / -76 / -121: [B status] 0 -> [B n] n x ([I id] + player);
     * 1 -> [U alert]; 2 -> [I len][PNG captcha]; 3 -> [U alert] with a re-login button.
     */
    private void readLogin(Message msg) throws Exception {
        MainScreen cur = DataCenter.gI().currentScreen;
        byte status = msg.readByte();
        switch (status) {
            case STATUS_OK: {
                saveLastServer();
                DataCenter.autoLoginRetries = 0;
                SelectCharScreen scs;
                if (cur instanceof SelectCharScreen) {
                    scs = (SelectCharScreen) cur;
                } else {
                    scs = new SelectCharScreen();
                }
                // the login screen's overlays (wait screen, captcha alert) go with it
                if (cur != null && cur != scs) {
                    cur.removeAllScreens();
                } else if (cur != null) {
                    cur.removeWaitScreen();
                }
                scs.readCharList(msg);
                DataCenter.gI().currentScreen = scs;
                break;
            }
            case STATUS_CAPTCHA:
                showCaptcha(cur, msg);
                break;
            case STATUS_RELOGIN: {
                String text = msg.readUTF();
                if (cur != null) {
                    cur.removeWaitScreen();
                    cur.showAlertWithButtons(text, 10006, 10001, null);
                }
                break;
            }
            default:
                showAlert(cur, msg.readUTF());
                break;
        }
    }

    /**
     * Reply to -128 at character select: same layout as the login reply.
     */
    private void readCreateChar(Message msg) throws Exception {
        SelectCharScreen scs = (SelectCharScreen) DataCenter.gI().currentScreen;
        byte status = msg.readByte();
        scs.removeWaitScreen();
        if (status == STATUS_OK) {
            scs.readCreatedChar(msg);
        } else {
            scs.showAlert(msg.readUTF());
        }
    }

    /**
     * Reply to -127: [B status] 0 -> [I charId] + player + [S mapId][U mapName][S x][S y];
     * 1 -> [U alert]; 2 -> [I len][PNG] a new captcha (the captcha alert's second button).
     */
    private void readSelectChar(Message msg) throws Exception {
        MainScreen cur = DataCenter.gI().currentScreen;
        byte status = msg.readByte();
        if (status == STATUS_OK) {
            if (cur != null) {
                cur.removeWaitScreen();
            }
            GameScreen gs = GameScreen.getInstance();
            gs.enterGame(msg);
            DataCenter.gI().currentScreen = gs;
        } else if (status == STATUS_CAPTCHA) {
            showCaptcha(cur, msg);
        } else {
            showAlert(cur, msg.readUTF());
        }
    }

    private void readRelogin(Message msg) throws Exception {
        GoiRong_UpgradeHandler.showText(msg.readUTF());
    }

    /**
     * [U text]: an alert whose only button disconnects (10008).
     */
    private void readKick(Message msg) throws Exception {
        kickText = msg.readUTF();
        MainScreen cur = DataCenter.gI().currentScreen;
        if (cur != null) {
            cur.removeWaitScreen();
            AlertScreen a = new AlertScreen(kickText, cur, 0);
            a.widgets.clear();
            a.addButton(Caption.ok, 10008);
            cur.setScreen(a);
        }
    }

    /**
     * [U text]: an alert whose OK (10002) sends the message's own id back.
     */
    private void readServerAlert(Message msg) throws Exception {
        String text = msg.readUTF();
        MainScreen cur = DataCenter.gI().currentScreen;
        // An empty text is the server's acknowledgement of the echo: nothing to show.
        if (cur != null && text.length() > 0) {
            cur.removeWaitScreen();
            AlertScreen a = new AlertScreen(text, cur, 0);
            a.messageId = msg.command;
            a.widgets.clear();
            a.addButton(Caption.ok, 10002);
            cur.setScreen(a);
        }
    }

    /**
     * Reply to -114: [B status][U text].
     */
    private void readSubmitForm(Message msg) throws Exception {
        msg.readByte();
        showAlert(DataCenter.gI().currentScreen, msg.readUTF());
    }

    /**
     * Reply to skill use: [B status] 0 ok, 1 too fast (shows Caption.tickSpeedNotice a while).
     */
    private void readUseSkill(Message msg) throws Exception {
        if (msg.readByte() == 1) {
            Session.tickSpeed = 60;
        } else if (msg.available() > 0) {
            // status 0: the hit and the target's hp (GameScreen.readSkillResult)
            GameScreen.getInstance().readSkillResult(msg);
        }
    }

    private void showCaptcha(MainScreen cur, Message msg) throws Exception {
        int len = msg.readInt();
        byte[] png = new byte[len];
        msg.reader.dis.readFully(png);
        if (cur != null) {
            cur.removeWaitScreen();
            cur.showTabCaptcha(Image.fromBytes(png, 0, len));
        }
    }

    private static void showAlert(MainScreen cur, String text) {
        if (cur != null) {
            cur.removeWaitScreen();
            cur.showAlert(text);
        }
    }

    // The server list puts the last server used first (record arr_server, "host:port").
    private static void saveLastServer() {
        Binary.writeUTF("arr_server", DataCenter.gI().ipServer + ":" + DataCenter.gI().portServer);
    }

    public final void onConnectOK() {
        kickText = null;
    }

    /**
     * The alert offers to try again (10007 logs in or connects again from the login screen).
     */
    public final void onConnectionFail() {
        MainScreen login = backToLogin();
        if (login != null) {
            AlertScreen a = new AlertScreen(Caption.noConnectionText, login, 0);
            a.widgets.clear();
            a.addLeftButton(Caption.reconnect, 10007);
            a.addRightButton(Caption.close, 10001);
            login.setScreen(a);
        }
    }

    /**
     * A server change ends quietly. A close the client asked for (logout, the disconnect button
     * 10008) only leaves the session screens. Anything else asks, at character select or in the
     * game, whether to go back to login or exit (GoiRong_LoginReturnDialog), and on the login
     * screen shows an alert.
     */
    public final void onDisconnected() {
        if (DataCenter.gI().changingServer) {
            DataCenter.gI().changingServer = false;
            return;
        }
        boolean requested = DataCenter.gI().disconnectRequested || Session.gI().closedByClient;
        DataCenter.gI().disconnectRequested = false;
        String text = kickText != null ? kickText : Caption.connectionLost;
        kickText = null;
        if (requested) {
            MainScreen cur = DataCenter.gI().currentScreen;
            if (cur instanceof SelectCharScreen || cur instanceof GameScreen) {
                backToLogin();
            }
            return;
        }
        MainScreen cur = DataCenter.gI().currentScreen;
        if (cur instanceof SelectCharScreen || cur instanceof GameScreen) {
            // the player chooses: back to the login screen, or exit
            cur.removeAllScreens();
            GoiRong_LoginReturnDialog d = new GoiRong_LoginReturnDialog();
            d.open(text, cur);
            cur.setScreen(d);
            return;
        }
        MainScreen login = backToLogin();
        if (login != null) {
            login.showAlert(text);
        }
        if (login instanceof LoginPhoneScreen && AppListener.gI().getPhone() != null) {
            // with a phone stored, the phone screen logs in again every 15 s (LoginPhoneScreen.update)
            DataCenter.autoLoginRetries++;
        }
    }

    /**
     * Makes the login screen current (the update check stays if it is showing) and returns it.
     */
    private MainScreen backToLogin() {
        MainScreen cur = DataCenter.gI().currentScreen;
        if (cur != null) {
            cur.removeWaitScreen();
        }
        if (cur instanceof CheckVersionScreen) {
            return cur;
        }
        MainScreen login = LoginPCScreen.getLoginScreen();
        if (login != null) {
            login.removeWaitScreen();
            DataCenter.gI().currentScreen = login;
        }
        return login;
    }

    /**
     * Answer to 65 / 66 / 67 / 68 / 118: [U notice][B n] n x ([B indexTemp][S size] size x item),
     * then the balances (GoiRong_Player.readMoney) when the message holds them. The lists replace
     * the bag, chest or equipment; open item panels list the bag again.
     */
    private void readItemLists(Message msg) throws Exception {
        String notice = msg.readUTF();
        GoiRong_Player.getInstance().readItems(msg);
        if (msg.available() > 0) {
            GoiRong_Player.getInstance().readMoney(msg);
        }
        GoiRong_UpgradeHandler.relist();
        GoiRong_UpgradeHandler.showText(notice);
    }

    /**
     * -83: [B 0][I amount] opens the count dialog (an open one shows the new amount); [B 1][U text]
     * answers its Receive.
     */
    private void readCountDialog(Message msg) throws Exception {
        if (msg.readByte() == 0) {
            GoiRong_CountDialog open = (GoiRong_CountDialog) GoiRong_UpgradeHandler.find(GoiRong_CountDialog.class);
            if (open != null) {
                open.count = msg.readInt();
            } else {
                openScreen(new GoiRong_CountDialog(DataCenter.gI().currentScreen, msg));
            }
        } else {
            closeTop(GoiRong_CountDialog.class, msg.readUTF());
        }
    }

    /** -85: [B 0][S n] n x item opens the item list; [B 1][U text] answers its OK. */
    private void readItemListDialog(Message msg) throws Exception {
        if (msg.readByte() == 0) {
            openScreen(new GoiRong_ItemListDialog(DataCenter.gI().currentScreen, msg));
        } else {
            closeTop(GoiRong_ItemListDialog.class, msg.readUTF());
        }
    }

    private static void openScreen(mScreen2 screen) {
        MainScreen cur = DataCenter.gI().currentScreen;
        if (cur != null) {
            cur.setScreen(screen);
        }
    }

    /** Closes the open dialog of the given class, then shows text when there is one. */
    private static void closeTop(Class type, String text) {
        UIScreen open = GoiRong_EventHandler.find(type);
        if (open != null) {
            open.close();
        }
        GoiRong_UpgradeHandler.showText(text);
    }

    /**
     * Answer to 60 / 61: [B kind]. Kind 2 is an item catalogue list: [B type][U title][B tab][S n]
     * n x item; the items go to GameScreen.buffs and the open catalogue of that type shows them
     * on its selected tab, else a catalogue opens on tab.
     */
    private void readSlotAnswer(Message msg) throws Exception {
        int kind = msg.readByte();
        if (kind == 2) {
            byte type = msg.readByte();
            String title = msg.readUTF();
            int tab = msg.readByte();
            java.util.Vector items = new java.util.Vector();
            int n = msg.readShort();
            for (int i = 0; i < n; i++) {
                Item item = new Item();
                item.read(msg);
                items.addElement(item);
            }
            GameScreen.getInstance().buffs = items;
            MainScreen cur = DataCenter.gI().currentScreen;
            if (cur.currentScreen instanceof GoiRong_ItemCatalog) {
                ((GoiRong_ItemCatalog) cur.currentScreen).onItemsArrived();
            } else {
                cur.setScreen(new GoiRong_ItemCatalog(cur, type, title, tab));
            }
        } else if (kind == GoiRong_ShopHandler.SLOT_SHOP) {
            // the shop, a shop category's goods or a money dialog
            GoiRong_ShopHandler.openPanel(msg);
        } else if (kind == GoiRong_EventHandler.SLOT_PANEL) {
            // a ranking, event or wheel panel
            GoiRong_EventHandler.openPanel(msg);
        } else if (kind == GoiRong_SocialHandler.SLOT_SOCIAL) {
            // friends, the mailbox, a request, the chat window
            GoiRong_SocialHandler.openPanel(msg);
        } else {
            // the other kinds: talk parts, the skill list... (GoiRong_TalkHandler)
            GoiRong_TalkHandler.readSlotAnswer(kind, msg);
        }
    }
}
