package valvonix.sg316;

import java.io.IOException;
import java.util.Vector;

/**
 * Reads what the server answers to talking (NPC talk, menu choices, quest dialogue, wishes, the
 * event notice, timed actions) and to the function menu's numbered requests, and opens what it
 * names. Layouts: stubs/PROTOCOL.md, Fighting and NPCs.
 */
public final class GoiRong_TalkHandler {
    // parts of a talk answer: [B kind] + payload, repeated while bytes remain
    public static final byte MENU = 0;
    public static final byte DIALOGUE = 1;
    public static final byte TEXT = 2;
    public static final byte QUEST = 3;
    public static final byte QUEST_ITEMS = 4;
    public static final byte PROGRESS = 5;
    public static final byte PROGRESS_END = 6;
    public static final byte CHOICE = 7;
    public static final byte WISH = 8;
    /** The own character's values changed (a level won, hp restored). */
    public static final byte STATS = 10;
    /** Screen notices: an NPC's speech bubble, a notice line, a line of the message log, a hint. */
    public static final byte NPC_SAYS = 11;
    public static final byte NOTICE = 12;
    public static final byte LOG_LINE = 13;
    public static final byte HINT = 14;
    /** Something new on the map: a mob (as in the enter-game message), an item on the ground. */
    public static final byte MOB_APPEARS = 15;
    public static final byte ITEM_APPEARS = 16;
    /** A ride (GoiRong_DragonRide) comes for a character: mode 1 to mount, 0 to dismount. */
    public static final byte RIDE = 17;
    /** Another character enters the map (as in the enter-game message) or leaves it ([I charId]). */
    public static final byte CHAR_APPEARS = 18;
    public static final byte CHAR_LEAVES = 19;
    /** The HUD's stage timer. */
    public static final byte STAGE_TIMER = 20;

    /** Kinds of the answers to 60/61 read here (2 is the item catalogue, GameMessageHandler). */
    public static final int SLOT_TALK = 0;
    public static final int SLOT_SKILLS = 1;

    /** A talk answer: its parts in order. */
    public static void read(Message msg) throws IOException {
        while (msg.available() > 0) {
            readPart(msg);
        }
    }

    private static void readPart(Message msg) throws IOException {
        GameScreen gs = GameScreen.getInstance();
        byte kind = msg.readByte();
        switch (kind) {
            case MENU: {
                // [U title][B n] n x [U row][S actionCode][S bagIndex (-1: none)]
                String title = msg.readUTF();
                String[] rows = new String[msg.readByte() & 0xFF];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = msg.readUTF();
                }
                int actionCode = msg.readShort();
                int bagIndex = msg.readShort();
                if (bagIndex >= 0) {
                    gs.selectedItemIndex = bagIndex;
                }
                gs.setScreen(new OptionMenu(gs, title, rows, actionCode));
                break;
            }
            case DIALOGUE: {
                // [B stage][Z claimable][S claimType][B arg1][B arg2][B n] n x page (GoiRong_TaskPage.read)
                int stage = msg.readByte();
                boolean claimable = msg.readBoolean();
                int claimType = msg.readShort();
                int arg1 = msg.readByte();
                int arg2 = msg.readByte();
                Vector pages = new Vector();
                int n = msg.readByte() & 0xFF;
                int width = Math.min(400, DataCenter.gI().width - 20) - 80;
                for (int i = 0; i < n; i++) {
                    pages.addElement(GoiRong_TaskPage.read(msg, width));
                }
                if (pages.isEmpty()) {
                    break;
                }
                TaskScreen task = new TaskScreen(gs, pages, stage);
                task.claimable = claimable;
                task.claimType = claimType;
                task.claimArg1 = arg1;
                task.claimArg2 = arg2;
                gs.setScreen(task);
                break;
            }
            case TEXT: {
                // [U text]
                String text = msg.readUTF();
                if (text.length() > 0) {
                    gs.showMessage(text, -1);
                }
                break;
            }
            case QUEST: {
                // [Z has a task] then task (DataTemplateTask.read) + [B step]
                if (msg.readBoolean()) {
                    DataTemplateTask task = DataTemplateTask.read(msg);
                    gs.setQuest(task, msg.readByte());
                } else {
                    gs.setQuest(null, -1);
                }
                break;
            }
            case QUEST_ITEMS:
                gs.setScreen(new GoiRong_QuestItemPanel(gs));
                break;
            case PROGRESS: {
                // [I total ms][U title]
                int total = msg.readInt();
                String title = msg.readUTF();
                GoiRong_TaskManager.getInstance().start(new GoiRong_ProgressBar(gs, Math.max(1, total), title, 0));
                break;
            }
            case PROGRESS_END:
                GoiRong_TaskManager.getInstance().setRunning(false);
                break;
            case CHOICE: {
                // [U event]
                GameScreen.pendingMessage = msg.readUTF();
                GoiRong_Hud.getInstance().setActive(true);
                gs.setScreen(new GoiRong_ChoiceDialog(gs));
                break;
            }
            case WISH: {
                // [U text][B n] n x [U option]
                String text = msg.readUTF();
                String[] options = new String[msg.readByte() & 0xFF];
                for (int i = 0; i < options.length; i++) {
                    options[i] = msg.readUTF();
                }
                gs.setScreen(new GoiRong_WishDialog(gs, options, text));
                break;
            }
            case STATS: {
                // [I level][L power][I hp][I maxHp]
                GoiRong_Player me = GoiRong_Player.getInstance();
                me.level = msg.readInt();
                me.power = msg.readLong();
                me.hp = msg.readInt();
                me.maxHp = msg.readInt();
                break;
            }
            case NPC_SAYS: {
                // [S npcTemplateId][U text]: a bubble over that NPC
                Npc npc = gs.getNpcById(msg.readShort());
                String text = msg.readUTF();
                if (npc != null) {
                    npc.bubble = new GoiRong_ChatBubble(text);
                }
                break;
            }
            case NOTICE:
                // [U text]: the notice bar at the top (GoiRong_NoticeBar)
                gs.addNoticeLine(msg.readUTF(), 0);
                break;
            case LOG_LINE:
                // [U text]: a line of the message log (GoiRong_NoticeBanner)
                MainScreen.addMessageLine(msg.readUTF(), 0);
                break;
            case HINT:
                // [U text]: a hint near the top (GoiRong_Overlay)
                gs.showHint(msg.readUTF(), -1);
                break;
            case MOB_APPEARS:
                gs.readMob(msg);
                break;
            case ITEM_APPEARS:
                gs.readItemMap(msg);
                break;
            case CHAR_APPEARS:
                gs.readCharacter(msg);
                break;
            case CHAR_LEAVES:
                gs.vCharInMap.removeElement(gs.findCharacter(msg.readInt()));
                break;
            case RIDE: {
                // [I charId][B mode][B kind 1-7]
                GoiRong_Player rider = gs.findCharacter(msg.readInt());
                int mode = msg.readByte();
                int look = msg.readByte();
                if (rider != null && look >= 1 && look <= 7) {
                    gs.followers.addElement(new GoiRong_DragonRide(mode, rider, look));
                }
                break;
            }
            case STAGE_TIMER:
                // [I ms]: the timer counts down ms from now (0: none)
                gs.frameCount = msg.readInt();
                gs.lastEventTime = Utils.currentTimeMillis();
                break;
            case GoiRong_UpgradeHandler.OPEN_PANEL:
                // [B panel] (+ the item's place): an item panel
                GoiRong_UpgradeHandler.openPanel(msg.readByte(), msg);
                break;
            default:
                // an unknown part: the rest cannot be read
                msg.reader.dis.skip(msg.available());
                break;
        }
    }

    /** The own character's skills, [B k] k x [S skill index] (DataCenter.allSkills), and their keys. */
    public static void readSkills(Message msg) throws IOException {
        GameScreen gs = GameScreen.getInstance();
        gs.skillList.removeAllElements();
        int k = msg.readByte() & 0xFF;
        Skill[] all = DataCenter.gI().allSkills;
        for (int i = 0; i < k; i++) {
            int index = msg.readShort();
            if (all != null && index >= 0 && index < all.length && all[index] != null) {
                gs.skillList.addElement(all[index].copy());
            }
        }
        gs.reloadSkillSlots();
    }

    /**
     * Answer to a numbered request (GameScreen.sendSlotClear 60, sendSlotPair 61) after its
     * [B kind] (kind 2, an item catalogue, is read by GameMessageHandler): kind SLOT_TALK is
     * followed by talk parts (a text, a menu...), kind SLOT_SKILLS by the skill list
     * [B k] k x [S skill index] (DataCenter.allSkills), which opens GoiRong_SkillPanel.
     */
    public static void readSlotAnswer(int kind, Message msg) throws IOException {
        switch (kind) {
            case SLOT_TALK:
                read(msg);
                break;
            case SLOT_SKILLS: {
                GameScreen gs = GameScreen.getInstance();
                readSkills(msg);
                gs.setScreen(new GoiRong_SkillPanel(gs));
                break;
            }
        }
    }
}
