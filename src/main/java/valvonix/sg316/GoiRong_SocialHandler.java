package valvonix.sg316;

import com.tgame.model.Caption;

import java.io.IOException;

/**
 * What the server sends for friends, the party, chat and mail, and the answers to the text
 * dialogs it prompts for (stubs/PROTOCOL.md, Social and mail). GameMessageHandler hands these ids
 * here; each message carries the id of the command it answers or whose button it asks for.
 */
public final class GoiRong_SocialHandler {
    /** Kind of the answers to the numbered menu requests (60 / 61) that open these panels. */
    public static final int SLOT_SOCIAL = 5;
    /** Status byte of the answers to the text dialogs: open the dialog, done (it closes), not taken. */
    public static final int OPEN = 0;
    public static final int DONE = 1;
    public static final int KEEP = 2;

    private static int voiceCount;

    public static void read(Message msg) throws IOException {
        int status;
        switch (msg.command) {
            case 76: // friends and enemies (the answer to removing one, or sent when they change)
            case -18:
                readLists(msg);
                break;
            case 43: // the party
                GameScreen.getInstance().party.read(msg);
                refreshParty();
                break;
            case 42: // the party's lock after its leader toggled it: [Z closed]
                GameScreen.getInstance().party.isBound = msg.readBoolean();
                refreshParty();
                break;
            case 45: // the parties that take members: [B n] n x group (GoiRong_PartyGroup.readGroup)
                readGroups(msg);
                break;
            case -49: // the gift dialog; a done answer carries the purse
                if ((status = msg.readByte()) == OPEN) {
                    open(new GoiRong_GiftDialog(DataCenter.gI().currentScreen, msg));
                } else if (answer(status, msg, GoiRong_GiftDialog.class) == DONE) {
                    readPurse(msg);
                }
                break;
            case GameScreen.CMD_CHAT:
                readChat(msg);
                break;
            case 96: // the mailbox (answer to opening a mail)
            case 88: // answer to deleting mails
                readMails(msg);
                break;
            case -50: // answer to the mailbox's bulk action
            case 95: // answer to taking an attachment
                GoiRong_UpgradeHandler.showText(msg.readUTF());
                readMails(msg);
                readPurse(msg);
                break;
            case 87: { // answer to sending a mail
                status = msg.readByte();
                String text = msg.readUTF();
                GoiRong_MailCompose compose = (GoiRong_MailCompose) GoiRong_UpgradeHandler.find(GoiRong_MailCompose.class);
                if (status == 0) {
                    readPurse(msg);
                    if (compose != null) {
                        compose.onMailSent();
                    }
                }
                GoiRong_UpgradeHandler.showText(text.length() > 0 || status != 0 ? text : Caption.mailSentMessage);
                break;
            }
            case -111: // answer to a request
                answer(msg.readByte(), msg, GoiRong_RequestDialog.class);
                break;
            case -110:
                if ((status = msg.readByte()) == OPEN) {
                    open(new GoiRong_TextInputDialog(DataCenter.gI().currentScreen));
                } else if (answer(status, msg, GoiRong_TextInputDialog.class) == DONE) {
                    readPurse(msg);
                }
                break;
            case -93:
                if ((status = msg.readByte()) == OPEN) {
                    open(new GoiRong_NameInputDialog(DataCenter.gI().currentScreen));
                } else {
                    answer(status, msg, GoiRong_NameInputDialog.class);
                }
                break;
            case -106:
                if ((status = msg.readByte()) == OPEN) {
                    open(new GoiRong_PairInputDialog(DataCenter.gI().currentScreen));
                } else {
                    answer(status, msg, GoiRong_PairInputDialog.class);
                }
                break;
            case -33: // a prompt: [U text][B maxLength][S closeId][S slot]
                if ((status = msg.readByte()) == OPEN) {
                    GoiRong_PromptDialog d = new GoiRong_PromptDialog(DataCenter.gI().currentScreen, msg.readUTF(),
                            msg.readByte(), msg.readShort());
                    d.slot = msg.readShort();
                    open(d);
                } else {
                    answer(status, msg, GoiRong_PromptDialog.class);
                }
                break;
            case GameScreen.CMD_PLAYER_INFO: // [B 0][I charId] + player: that player's data in a message box; else [B 1][U text]
                if (msg.readByte() == OPEN) {
                    GoiRong_Player p = new GoiRong_Player(msg.readInt());
                    p.read(msg);
                    open(new GoiRong_MessageDialog(Caption.characterInfoLabels[3] + " " + p.name + "\n"
                            + Caption.characterInfoLabels[4] + " " + DataCenter.gI().classes[p.charClass].name + "\n"
                            + Caption.characterInfoLabels[5] + " " + p.level + "\n" + Caption.powerLabel + ": "
                            + GoiRong_Player.formatPower(p.power), DataCenter.gI().currentScreen));
                } else {
                    GoiRong_UpgradeHandler.showText(msg.readUTF());
                }
                break;
            case GameScreen.CMD_FRIEND_REQUEST: // answer to "Add friend" of a name's menu: [U text]
                GoiRong_UpgradeHandler.showText(msg.readUTF());
                break;
            case GameScreen.CMD_PRIVATE_CHAT: // [B 0][U name]: the private chat with that player; else [B 1][U text]
                if (msg.readByte() == OPEN) {
                    String name = msg.readUTF();
                    GameScreen gs = GameScreen.getInstance();
                    gs.showChatScreen(name, new GoiRong_SingleChatPanel(gs, 5));
                } else {
                    GoiRong_UpgradeHandler.showText(msg.readUTF());
                }
                break;
            case GameScreen.CMD_TEXT: // a text for a player: [I charId] (-1 none)
                if ((status = msg.readByte()) == OPEN) {
                    open(new GoiRong_InputDialog(DataCenter.gI().currentScreen, findChar(msg.readInt())));
                } else {
                    answer(status, msg, GoiRong_InputDialog.class);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Answer to a numbered menu request, kind SLOT_SOCIAL: [B panel] 0 friends and enemies, 1 the
     * mailbox (+ the mails), 2 a request ([B n] n x ([U option][I value])), 3 the chat window, 4 the party panel.
     */
    public static void openPanel(Message msg) throws IOException {
        GameScreen gs = GameScreen.getInstance();
        switch (msg.readByte()) {
            case 0:
                gs.setScreen(new GoiRong_SocialPanel(gs, 0));
                break;
            case 1:
                readMails(msg);
                gs.setScreen(new GoiRong_MailBox(gs));
                break;
            case 2: {
                int n = msg.readByte();
                String[] options = new String[n];
                int[] values = new int[n];
                for (int i = 0; i < n; i++) {
                    options[i] = msg.readUTF();
                    values[i] = msg.readInt();
                }
                gs.setScreen(new GoiRong_RequestDialog(gs, options, values));
                break;
            }
            case 3:
                gs.setScreen(new GoiRong_SingleChatPanel(gs, gs.actionId));
                break;
            case 4:
                gs.setScreen(new GoiRong_PartyPanel(gs));
                break;
            default:
                break;
        }
    }

    /**
     * [B n] n x friend ([U name][B priority][Z online]), [B n] n x enemy ([U name][Z online]).
     * Priority 2 is a request waiting for an answer, 1 a friend who asked.
     */
    private static void readLists(Message msg) throws IOException {
        GameScreen gs = GameScreen.getInstance();
        gs.friendList.removeAllElements();
        int n = msg.readByte();
        for (int i = 0; i < n; i++) {
            GoiRong_MenuItem f = new GoiRong_MenuItem();
            f.name = msg.readUTF();
            f.priority = msg.readByte();
            f.enabled = msg.readBoolean();
            gs.friendList.addElement(f);
        }
        gs.enemies.removeAllElements();
        n = msg.readByte();
        for (int i = 0; i < n; i++) {
            GoiRong_NameEntry e = new GoiRong_NameEntry();
            e.name = msg.readUTF();
            e.selected = msg.readBoolean();
            gs.enemies.addElement(e);
        }
        GoiRong_SocialPanel panel = (GoiRong_SocialPanel) GoiRong_UpgradeHandler.find(GoiRong_SocialPanel.class);
        if (panel != null) {
            panel.refreshLists();
        }
        GoiRong_PartyPanel party = (GoiRong_PartyPanel) GoiRong_UpgradeHandler.find(GoiRong_PartyPanel.class);
        if (party != null) {
            party.applySelection();
            party.saveSlotStates();
        }
    }

    /** An open party panel lists the party again. */
    private static void refreshParty() {
        GoiRong_PartyPanel panel = (GoiRong_PartyPanel) GoiRong_UpgradeHandler.find(GoiRong_PartyPanel.class);
        if (panel != null) {
            panel.refreshLists();
        }
    }

    /** The groups list of an open party panel (its groups tab). */
    private static void readGroups(Message msg) throws IOException {
        GoiRong_PartyPanel panel = (GoiRong_PartyPanel) GoiRong_UpgradeHandler.find(GoiRong_PartyPanel.class);
        if (panel == null) {
            return;
        }
        panel.groupList.removeAllElements();
        int n = msg.readByte();
        for (int i = 0; i < n; i++) {
            GoiRong_PartyGroup group = new GoiRong_PartyGroup();
            group.readGroup(msg);
            panel.groupList.addElement(group);
        }
        panel.refreshLists();
    }

    /** [B rank][U from][U text][I n][n bytes of a voice clip, 16-bit PCM at 8 kHz] */
    private static void readChat(Message msg) throws IOException {
        int rank = msg.readByte();
        String from = msg.readUTF();
        String text = msg.readUTF();
        int n = msg.readInt();
        GoiRong_ChatEntry entry = new GoiRong_ChatEntry(from, text, rank);
        if (n > 0) {
            byte[] clip = new byte[n];
            msg.reader.dis.readFully(clip);
            entry.voiceName = "chat" + (++voiceCount);
            Binary.write("voice_" + entry.voiceName, clip);
        }
        GoiRong_ChatLog.addMessage(entry);
    }

    /** [B n] n x mail (GoiRong_RewardEntry.readFrom), the newest first: the mailbox. */
    private static void readMails(Message msg) throws IOException {
        GameScreen gs = GameScreen.getInstance();
        gs.friendList2.removeAllElements();
        int n = msg.readByte();
        for (int i = 0; i < n; i++) {
            GoiRong_RewardEntry mail = new GoiRong_RewardEntry();
            mail.readFrom(msg);
            gs.friendList2.addElement(mail);
        }
        GoiRong_MailBox box = (GoiRong_MailBox) GoiRong_UpgradeHandler.find(GoiRong_MailBox.class);
        if (box != null) {
            box.buildRows();
        }
    }

    /**
     * After a change of the purse: the item lists (GoiRong_Player.readItems) and the balances
     * (GoiRong_Player.readMoney); the open tab panels list the bag again.
     */
    private static void readPurse(Message msg) throws IOException {
        GoiRong_UpgradeHandler.readItems(msg);
        GoiRong_UpgradeHandler.relist();
    }

    /**
     * [B status][U text], the status read already: DONE closes the open dialog of that class; the
     * text shows either way. Returns the status.
     */
    private static int answer(int status, Message msg, Class dialog) throws IOException {
        String text = msg.readUTF();
        UIScreen open = (UIScreen) GoiRong_UpgradeHandler.find(dialog);
        if (status == DONE && open != null) {
            open.close();
        }
        GoiRong_UpgradeHandler.showText(text);
        return status;
    }

    private static void open(UIScreen dialog) {
        DataCenter.gI().currentScreen.setScreen(dialog);
    }

    /** The character of that id on the map (the own one included), or null. */
    private static GoiRong_Player findChar(int charId) {
        GoiRong_Player me = GoiRong_Player.getInstance();
        if (me.idEntity == charId) {
            return me;
        }
        java.util.Vector chars = GameScreen.getInstance().vCharInMap;
        for (int i = 0; i < chars.size(); i++) {
            GoiRong_Player c = (GoiRong_Player) chars.elementAt(i);
            if (c.idEntity == charId) {
                return c;
            }
        }
        return null;
    }
}
