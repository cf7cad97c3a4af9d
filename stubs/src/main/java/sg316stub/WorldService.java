package sg316stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The world of the game (stubs/PROTOCOL.md, World, and Fighting and NPCs): what stands on the map and what
 * the player does there. The map, its NPCs, mobs and items on the ground are shared by everyone
 * on it; moving, picking up, fighting (damage, death and experience), talking to NPCs, the quest,
 * the timed action, the event notice, the wish and the function menu's requests that name no
 * other area's panel are answered here.
 */
final class WorldService implements Service {

    // client commands
    static final byte MOVE = 1, PICK_UP = 2, USE_SKILL = 22, NPC_TALK = 20, MENU_ROW = 53, ITEM_MENU = -25,
            OPEN_MENU_ROW = 5, WISH_4 = 4, ACCEPT = 10, CONFIRM = 11, CLOSE_READ = 12, CANCEL_ACTION = 7,
            CHOICE_48 = 48, CHOICE_49 = 49, SLOT = 60, SLOT_PAIR = 61;
    /** The item lists (the item service's 68), pushed when a pick-up or a hand-in changed the bag. */
    static final byte BAG_LISTS = 68;
    /** The player menu's requests answered here (the friend request 34 is the social service's). */
    static final byte ASK_TRADE = 32, CHALLENGE = 19, GREET = 35, FOLLOW = -105, REPORT = -5;
    static final byte[] PLAYER_REQUESTS = {ASK_TRADE, CHALLENGE, GREET, FOLLOW, REPORT};

    // talk answer parts (GoiRong_TalkHandler)
    static final int PART_MENU = 0, PART_DIALOGUE = 1, PART_TEXT = 2, PART_QUEST = 3, PART_QUEST_ITEMS = 4,
            PART_PROGRESS = 5, PART_PROGRESS_END = 6, PART_CHOICE = 7, PART_WISH = 8, PART_STATS = 10,
            PART_NPC_SAYS = 11, PART_NOTICE = 12, PART_LOG = 13, PART_HINT = 14, PART_MOB = 15, PART_ITEM = 16,
            PART_RIDE = 17, PART_CHAR_APPEARS = 18, PART_CHAR_LEAVES = 19, PART_STAGE_TIMER = 20;
    // kinds of the 60/61 answers
    static final int SLOT_TALK = 0, SLOT_SKILLS = 1;

    // NPC templates on the map and the action codes of their menus
    static final int NPC_ELDER = 3, NPC_MERCHANT = 4, NPC_GUIDE = 59;
    static final int MENU_ELDER = 100, MENU_MERCHANT = 101, MENU_GUIDE = -2, MENU_OPEN_CLOSE = 102;
    static final int ITEM_MENU_CODE = 30000;
    /** claimType of the quest reward (TaskScreen's Confirm sends 53 [S claimType][B arg1][B arg2]). */
    static final int CLAIM_REWARD = 1000;

    /** The quest of the Elder (task 1) and the tutorial of the Guide (task 5, steps = menu bar buttons). */
    static final int TASK_HERBS = 1, TASK_TUTORIAL = 5;
    static final int HERB = 50, HERBS_NEEDED = 2;
    static final int STEP_ITEMS = 1, STEP_TALK = 0, STEP_READ = 5;
    /** The step of the tutorial (= the menu bar button the pointer shows): Skills, whose request (60 [S 88]) ends it. */
    static final int TUTORIAL_SKILLS = 6;
    static final String[] TUTORIAL_BUTTONS = {"Bag", "Ranking", "Menu", "Offers", "Map", "Shop", "Skills", "Tasks",
            "Requests"};

    static final long MIN_SKILL_INTERVAL_MS = 300;
    static final int PICK_RANGE = 40;
    static final long RESPAWN_MS = 20000;
    static final long MEDITATE_MS = 5000;
    /** From the event notice to the event's start (its countdown is the stage timer of those who join). */
    static final long EVENT_START_MS = 180000;
    /** How long a buff cast on oneself lasts. */
    static final int BUFF_MS = 30000;
    /** Item templates a wish may grant, one per wish option. */
    static final String[] WISH_OPTIONS = {"Strength", "Wisdom", "Fortune"};

    /** One skill of the skills table of arr_data: index|name|level|levelNeed|rangeDoc|anim|type|coolDown|icon. */
    static final class SkillInfo {
        int index;
        String name;
        int level;
        int levelNeed;
        int type;
    }

    static final class Mob {
        int id;
        int template;
        int hp;
        int hpFull;
        int x, y;
        int levelBoss;
    }

    static final class GroundItem {
        int id;
        int template;
        int x, y;
    }

    static final class Npc {
        int status;
        int template;
        int x, y;

        Npc(int template, int x, int y) {
            this.template = template;
            this.x = x;
            this.y = y;
        }
    }

    /** One map: its size, blocks (closed outlines) and walk lines, and what stands on it. */
    static final class GameMap {
        int id;
        int width, height;
        final List<int[]> blocks = new ArrayList<>();
        final List<int[]> lines = new ArrayList<>();
        final List<Npc> npcs = new ArrayList<>();
        final List<Mob> mobs = new ArrayList<>();
        final List<GroundItem> items = new ArrayList<>();
    }

    /** Per character: the quest (task 0 none), the reward waiting, the tutorial's step. */
    static final class Quest {
        int task;
        int step;
        boolean herbsDone;
        boolean rewardReady;
        boolean rewardTaken;
        int tutorialStep = -1;
    }

    /** Per connection: what it waits for (a wish, a notice, a timed action) and its flags. */
    static final class Talk {
        long lastSkillTime;
        String[] wish;
        String notice;
        long eventStart;
        ScheduledFuture<?> action;
        String actionTitle;
        boolean tradingOpen;
        boolean riding;
    }

    private final StandInServer server;
    private final Map<Integer, GameMap> maps = new HashMap<>();
    private final Map<Integer, SkillInfo> skills = new HashMap<>();
    private final List<SkillInfo> skillOrder = new ArrayList<>();
    private final Map<Integer, String> mobNames = new HashMap<>();
    private final Map<Integer, String> npcNames = new HashMap<>();
    private final Map<Integer, String> itemNames = new HashMap<>();
    private final Map<Integer, Quest> quests = new HashMap<>();
    private final Map<Connection, Talk> talks = new WeakHashMap<>();
    private final Map<Integer, Integer> reports = new HashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "world-timer");
        t.setDaemon(true);
        return t;
    });
    private int nextId = 1;

    WorldService(StandInServer server) {
        this.server = server;
        loadData();
        maps.put(StandInServer.START_MAP_ID, village());
    }

    // ---- data ----

    /** The skills, mob and NPC names of arr_data (the client's template file), when it is found. */
    private void loadData() {
        File f = ItemData.find();
        if (f == null) {
            System.out.println("[world] arr_data not found: skills deal the base damage");
            return;
        }
        try {
            String section = "";
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[")) {
                    section = line;
                    continue;
                }
                String[] p = line.split("\\|", -1);
                try {
                    if (section.equals("[skills]") && p.length >= 9) {
                        SkillInfo s = new SkillInfo();
                        s.index = Integer.parseInt(p[0]);
                        s.name = p[1];
                        s.level = Integer.parseInt(p[2]);
                        s.levelNeed = Integer.parseInt(p[3]);
                        s.type = Integer.parseInt(p[6]);
                        skills.put(s.index, s);
                        skillOrder.add(s);
                    } else if (section.equals("[mobs]") && p.length >= 2) {
                        mobNames.put(Integer.parseInt(p[0]), p[1]);
                    } else if (section.equals("[npcs]") && p.length >= 2) {
                        npcNames.put(Integer.parseInt(p[0]), p[1]);
                    } else if (section.equals("[items]") && p.length >= 3) {
                        itemNames.put(Integer.parseInt(p[0]), p[2]);
                    }
                } catch (NumberFormatException e) {
                    // a "size|..." line or a comment-like row: not a record
                }
            }
            System.out.println("[world] " + skills.size() + " skills, " + mobNames.size() + " mobs, "
                    + npcNames.size() + " NPCs from " + f);
        } catch (IOException e) {
            System.err.println("[world] cannot read " + f + ": " + e);
        }
    }

    /**
     * The starting village: a rock between the start point and the herbs, with a path over it, under
     * the sky no one walks in; the Elder, the Merchant and the Guide; a slime and a wolf; two herbs
     * and a potion on the ground.
     */
    private GameMap village() {
        GameMap m = new GameMap();
        m.id = StandInServer.START_MAP_ID;
        m.width = 1440;
        m.height = 320;
        m.blocks.add(new int[] {330, 170, 370, 170, 370, 250, 330, 250});
        // the sky: nobody walks above y 110
        m.blocks.add(new int[] {0, 0, 1440, 0, 1440, 110, 0, 110});
        m.lines.add(new int[] {300, 150, 400, 150});
        m.npcs.add(new Npc(NPC_ELDER, 140, 200));
        m.npcs.add(new Npc(NPC_MERCHANT, 560, 190));
        m.npcs.add(new Npc(NPC_GUIDE, 80, 230));
        addMob(m, 0, 720, 210);
        addMob(m, 1, 900, 190);
        addItem(m, HERB, 420, 200);
        addItem(m, HERB, 460, 230);
        addItem(m, 20, 620, 240);
        return m;
    }

    private synchronized int newId() {
        return nextId++;
    }

    private Mob addMob(GameMap m, int template, int x, int y) {
        Mob mob = new Mob();
        mob.id = newId();
        mob.template = template;
        mob.hpFull = mobHp(template);
        mob.hp = mob.hpFull;
        mob.x = x;
        mob.y = y;
        synchronized (m) {
            m.mobs.add(mob);
        }
        return mob;
    }

    /** A mob or an item came back: everyone on that map sees it (talk part 15 / 16). */
    private void respawned(GameMap m, Mob mob, GroundItem it) {
        Wire.Out o = new Wire.Out();
        if (mob != null) {
            writeMob(o.writeByte(PART_MOB), mob);
        } else {
            writeItem(o.writeByte(PART_ITEM), it);
        }
        for (Connection c : server.connections()) {
            if (c.character != null && c.character.mapId == m.id) {
                c.send(NPC_TALK, o);
            }
        }
    }

    private static void writeMob(Wire.Out o, Mob mob) {
        o.writeInt(mob.id).writeShort(mob.template).writeInt(mob.hp).writeInt(mob.hpFull).writeShort(mob.x)
                .writeShort(mob.y).writeByte(mob.levelBoss);
    }

    /** Another character on the map: [I charId] + player + [S x][S y]. */
    private static void writeCharacter(Wire.Out o, Store.Char ch) {
        o.writeInt(ch.id);
        Connection.writePlayer(o, ch);
        o.writeShort(ch.x).writeShort(ch.y);
    }

    private static void writeItem(Wire.Out o, GroundItem it) {
        o.writeInt(it.id).writeShort(it.template).writeShort(it.x).writeShort(it.y);
    }

    private GroundItem addItem(GameMap m, int template, int x, int y) {
        GroundItem it = new GroundItem();
        it.id = newId();
        it.template = template;
        it.x = x;
        it.y = y;
        synchronized (m) {
            m.items.add(it);
        }
        return it;
    }

    /** A mob's full hp: 80 for template 0, 80 more for each template after it. */
    static int mobHp(int template) {
        return 80 * (template + 1);
    }

    /**
     * Damage of a skill: 8 + 4 x level + power / 100 of the attacker, times the skill's own level
     * (+20 % each level over 1), charged skills (type 2) x 3/2, early hits (type 3) x 6/5; buffs
     * (type 1) deal none.
     */
    static int damage(Store.Char attacker, SkillInfo skill) {
        int base = 8 + 4 * attacker.level + (int) (attacker.power / 100);
        if (skill == null) {
            return base;
        }
        if (skill.type == 1) {
            return 0;
        }
        int d = base * (100 + 20 * Math.max(0, skill.level - 1)) / 100;
        if (skill.type == 2) {
            d = d * 3 / 2;
        } else if (skill.type == 3) {
            d = d * 6 / 5;
        }
        return d;
    }

    /**
     * The skills of a class (1-based): the table's first (the basic attack, which the client puts
     * on no shortcut key), then three per class in the order of the skills table.
     */
    List<SkillInfo> classSkills(int charClass) {
        List<SkillInfo> list = new ArrayList<>();
        for (int i = 3 * (charClass - 1) + 1; i > 0 && i <= 3 * charClass && i < skillOrder.size(); i++) {
            list.add(skillOrder.get(i));
        }
        if (!list.isEmpty()) {
            list.add(0, skillOrder.get(0));
        }
        return list;
    }

    private GameMap mapOf(Connection c) {
        return c.character == null ? null : maps.get(c.character.mapId);
    }

    private synchronized Talk talk(Connection c) {
        return talks.computeIfAbsent(c, k -> new Talk());
    }

    private Quest quest(Store.Char ch) {
        synchronized (quests) {
            return quests.computeIfAbsent(ch.id, k -> new Quest());
        }
    }

    /** Others in the game on the same map. */
    private List<Connection> others(Connection self) {
        List<Connection> list = new ArrayList<>();
        for (Connection o : server.connections()) {
            if (o != self && o.character != null && self.character != null && o.character.mapId == self.character.mapId) {
                list.add(o);
            }
        }
        return list;
    }

    // ---- entering ----

    /**
     * After [S x][S y] of the -127 reply: the map (size, blocks, walk lines), its NPCs, the living
     * mobs, the items on the ground, the other characters on it and the character's skills.
     */
    @Override
    public void enterGame(Connection c, Wire.Out o) {
        GameMap m = mapOf(c);
        if (m == null) {
            return;
        }
        synchronized (m) {
            o.writeShort(m.width).writeShort(m.height);
            writeShapes(o, m.blocks);
            writeShapes(o, m.lines);
            o.writeByte(m.npcs.size());
            for (Npc n : m.npcs) {
                o.writeByte(n.status).writeShort(n.template).writeShort(n.x).writeShort(n.y);
            }
            o.writeByte(m.mobs.size());
            for (Mob mob : m.mobs) {
                writeMob(o, mob);
            }
            o.writeByte(m.items.size());
            for (GroundItem it : m.items) {
                writeItem(o, it);
            }
        }
        List<Connection> others = others(c);
        o.writeByte(others.size());
        for (Connection other : others) {
            writeCharacter(o, other.character);
        }
        writeSkills(o, c.character);
    }

    /** [B k] k x [S skill index]: the skills of the character's class. */
    private void writeSkills(Wire.Out o, Store.Char ch) {
        List<SkillInfo> list = classSkills(ch.charClass);
        o.writeByte(list.size());
        for (SkillInfo s : list) {
            o.writeShort(s.index);
        }
    }

    /**
     * Right after the map: the quest the character is on (so its helpers show at once) and the
     * Guide's greeting over its head. The others on the map see the character appear.
     */
    @Override
    public void entered(Connection c) {
        Quest q = quest(c.character);
        Wire.Out o = questPart(new Wire.Out(), c.character, q);
        o.writeByte(PART_NPC_SAYS).writeShort(NPC_GUIDE).writeUTF("Welcome, " + c.character.name + "!");
        c.send(NPC_TALK, o);
        Wire.Out appears = new Wire.Out().writeByte(PART_CHAR_APPEARS);
        writeCharacter(appears, c.character);
        for (Connection other : others(c)) {
            other.send(NPC_TALK, appears);
        }
    }

    /** The connection closed: its timed action stops, and the others on the map see its character go. */
    @Override
    public void left(Connection c) {
        if (c.character != null) {
            Wire.Out leaves = new Wire.Out().writeByte(PART_CHAR_LEAVES).writeInt(c.character.id);
            for (Connection other : others(c)) {
                other.send(NPC_TALK, leaves);
            }
        }
        Talk t;
        synchronized (this) {
            t = talks.remove(c);
        }
        if (t != null && t.action != null) {
            t.action.cancel(false);
        }
    }

    private static void writeShapes(Wire.Out o, List<int[]> shapes) {
        o.writeByte(shapes.size());
        for (int[] s : shapes) {
            o.writeByte(s.length / 2);
            for (int v : s) {
                o.writeShort(v);
            }
        }
    }

    // ---- commands ----

    /** A wish closed with its X sends nothing: any other talk or panel (what the other areas answer too) drops it. */
    @Override
    public void heard(Connection c, Wire.Frame f) {
        if (f.cmd != WISH_4 && f.cmd != OPEN_MENU_ROW && f.cmd != ACCEPT && f.cmd != MOVE && f.cmd != PICK_UP
                && f.cmd != USE_SKILL) {
            talk(c).wish = null;
        }
    }

    @Override
    public boolean handle(Connection c, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        switch (f.cmd) {
            case MOVE:
                move(c, in.readShort(), in.readShort());
                return true;
            case PICK_UP:
                pickUp(c, in.readInt());
                return true;
            case USE_SKILL:
                useSkill(c, in.readShort(), in.readByte(), in.readInt());
                return true;
            case NPC_TALK:
                talkTo(c, in.readShort());
                return true;
            case MENU_ROW:
                menuRow(c, f);
                return true;
            case ITEM_MENU:
                if (f.data.length == 6) {
                    return false; // the fuse of two items
                }
                itemMenuRow(c, f);
                return true;
            case OPEN_MENU_ROW:
            case WISH_4:
                if (f.data.length != 1) {
                    return false;
                }
                if (talk(c).wish != null || f.cmd == WISH_4) {
                    wish(c, f.cmd, in.readByte());
                } else {
                    guideRow(c, in.readByte());
                }
                return true;
            case ACCEPT:
                if (talk(c).wish != null && f.data.length == 1) {
                    wish(c, f.cmd, in.readByte());
                } else if (f.data.length == 0) {
                    accept(c);
                } else {
                    handIn(c, in);
                }
                return true;
            case CONFIRM:
                confirm(c);
                return true;
            case CLOSE_READ:
                closeRead(c);
                return true;
            case CANCEL_ACTION:
                cancelAction(c);
                return true;
            case CHOICE_48:
            case CHOICE_49:
                choice(c, f.cmd);
                return true;
            case SLOT:
            case SLOT_PAIR:
                return slotRequest(c, f.cmd, in.readShort(), f.cmd == SLOT_PAIR ? in.readShort() : -1);
            default:
                for (byte b : PLAYER_REQUESTS) {
                    if (b == f.cmd) {
                        playerRequest(c, f.cmd, in.readUTF());
                        return true;
                    }
                }
                return false;
        }
    }

    /**
     * 1: the character stopped at (x, y); the others on the map see it walk there. A place inside
     * something that blocks walking is not taken.
     */
    private void move(Connection c, int x, int y) {
        GameMap m = mapOf(c);
        if (m == null || blocked(m, x, y)) {
            return;
        }
        c.character.x = Math.max(0, Math.min(m.width, x));
        c.character.y = Math.max(0, Math.min(m.height, y));
        server.store.save();
        Wire.Out push = new Wire.Out().writeInt(c.character.id).writeShort(c.character.x).writeShort(c.character.y);
        for (Connection o : others(c)) {
            o.send(MOVE, push);
        }
    }

    /**
     * 2: the item is picked up when the character's last position is within PICK_RANGE of it and
     * the bag has room: it goes into the bag (the new lists follow, 68), flies to the character on
     * every screen of the map and comes back after RESPAWN_MS.
     */
    private void pickUp(Connection c, int itemId) {
        GameMap m = mapOf(c);
        if (m == null) {
            c.send(PICK_UP, new Wire.Out().writeByte(1).writeInt(itemId).writeUTF("You are not in the game."));
            return;
        }
        GroundItem found = null;
        synchronized (m) {
            for (GroundItem it : m.items) {
                if (it.id == itemId) {
                    found = it;
                }
            }
            if (found == null) {
                c.send(PICK_UP, new Wire.Out().writeByte(1).writeInt(itemId).writeUTF("Someone else was faster."));
                return;
            }
            if (distance(c.character.x, c.character.y, found.x, found.y) > PICK_RANGE) {
                c.send(PICK_UP, new Wire.Out().writeByte(1).writeInt(itemId).writeUTF("It is too far away."));
                return;
            }
            if (c.character.inventory().add(found.template, 1) == null) {
                c.send(PICK_UP, new Wire.Out().writeByte(1).writeInt(itemId).writeUTF("Your bag is full."));
                return;
            }
            m.items.remove(found);
        }
        Wire.Out ok = new Wire.Out().writeByte(0).writeInt(itemId).writeInt(c.character.id);
        c.send(PICK_UP, ok);
        for (Connection o : others(c)) {
            o.send(PICK_UP, ok);
        }
        String name = itemNames.getOrDefault(found.template, "an item");
        Quest q = quest(c.character);
        if (found.template == HERB && q.task == TASK_HERBS && q.step == 0) {
            name += " (" + Math.min(herbs(c.character), HERBS_NEEDED) + "/" + HERBS_NEEDED + ")";
        }
        pushItems(c, "You picked up " + name + ".");
        final GroundItem gone = found;
        timer.schedule(() -> respawned(m, null, addItem(m, gone.template, gone.x, gone.y)), RESPAWN_MS,
                TimeUnit.MILLISECONDS);
    }

    /** True when (x, y) lies inside one of the map's blocks (their bounding boxes). */
    static boolean blocked(GameMap m, int x, int y) {
        for (int[] b : m.blocks) {
            int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE, top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
            for (int i = 0; i + 1 < b.length; i += 2) {
                left = Math.min(left, b[i]);
                right = Math.max(right, b[i]);
                top = Math.min(top, b[i + 1]);
                bottom = Math.max(bottom, b[i + 1]);
            }
            if (x > left && x < right && y > top && y < bottom) {
                return true;
            }
        }
        return false;
    }

    /** 68 [U notice] + the item lists: the bag changed. */
    static void pushItems(Connection c, String notice) {
        Wire.Out o = new Wire.Out().writeUTF(notice);
        c.character.inventory().writeLists(o);
        c.send(BAG_LISTS, o);
    }

    private static int herbs(Store.Char ch) {
        return ch.inventory().count(HERB);
    }

    static int distance(int x1, int y1, int x2, int y2) {
        return (int) Math.round(Math.hypot(x1 - x2, y1 - y2));
    }

    /**
     * 22 [S skill][B kind][I target]: 1 when not in game or sooner than MIN_SKILL_INTERVAL_MS after
     * the last one; else 0 + [I damage][I hp], and [I BUFF_MS] for a buff on oneself. A mob at 0 hp
     * leaves the map and comes back after RESPAWN_MS; the others on the map see the hit too.
     */
    private void useSkill(Connection c, int skillIndex, int kind, int targetId) {
        Talk t = talk(c);
        long now = System.currentTimeMillis();
        Wire.Out head = new Wire.Out().writeByte(1).writeShort(skillIndex).writeByte(kind).writeInt(targetId);
        if (c.character == null || now - t.lastSkillTime < MIN_SKILL_INTERVAL_MS) {
            c.send(USE_SKILL, head);
            return;
        }
        t.lastSkillTime = now;
        SkillInfo skill = skills.get(skillIndex);
        int dmg = damage(c.character, skill);
        int hp;
        GameMap m = mapOf(c);
        if (kind == 1) {
            Mob mob = null;
            synchronized (m) {
                for (Mob x : m.mobs) {
                    if (x.id == targetId) {
                        mob = x;
                    }
                }
                if (mob == null) {
                    dmg = 0;
                    hp = 0;
                } else {
                    mob.hp = Math.max(0, mob.hp - dmg);
                    hp = mob.hp;
                    if (hp == 0) {
                        m.mobs.remove(mob);
                        Wire.Out notice = new Wire.Out().writeByte(PART_NOTICE).writeUTF(c.character.name + " defeated the "
                                + mobNames.getOrDefault(mob.template, "monster") + ".");
                        c.send(NPC_TALK, notice);
                        for (Connection o : others(c)) {
                            o.send(NPC_TALK, notice);
                        }
                        gainExp(c, mob.hpFull);
                        final Mob dead = mob;
                        timer.schedule(() -> respawned(m, addMob(m, dead.template, dead.x, dead.y), null), RESPAWN_MS,
                                TimeUnit.MILLISECONDS);
                    }
                }
            }
        } else {
            // on a character: only buffs on oneself have an effect here (no fighting between players on this map)
            Store.Char target = c.character.id == targetId ? c.character : null;
            dmg = 0;
            hp = target != null ? target.hp : 0;
            if (target != null && skill != null && skill.type == 1) {
                target.hp = Math.min(target.maxHp, target.hp + 10 + (int) (target.power / 100));
                hp = target.hp;
            }
        }
        Wire.Out ok = new Wire.Out().writeByte(0).writeShort(skillIndex).writeByte(kind).writeInt(targetId)
                .writeInt(dmg).writeInt(hp);
        if (kind == 0 && c.character.id == targetId && skill != null && skill.type == 1) {
            ok.writeInt(BUFF_MS);
        }
        c.send(USE_SKILL, ok);
        if (kind == 1) {
            for (Connection o : others(c)) {
                o.send(USE_SKILL, ok);
            }
        }
    }

    // ---- NPC talk ----

    /** 20 [S npcTemplateId]: the NPC's menu or dialogue, from the quest the character is on. */
    private void talkTo(Connection c, int npc) {
        if (c.character == null) {
            return;
        }
        Store.Char ch = c.character;
        Quest q = quest(ch);
        Wire.Out o = new Wire.Out();
        switch (npc) {
            case NPC_ELDER:
                questPart(o, ch, q);
                if (q.task == 0 && !q.herbsDone) {
                    dialogue(o, -2, false, 0, npcName(NPC_ELDER), 0,
                            "Welcome to the village, " + ch.name + ". Our healer is ill. Will you bring me "
                                    + HERBS_NEEDED + " Healing Herbs? They grow east of the big rock.",
                            ch.name, 1, "I will find them.");
                } else if (q.task == TASK_HERBS && q.step == 0) {
                    menu(o, npcName(NPC_ELDER), new String[] {"Hand in the herbs", "What was the task?", "Goodbye"},
                            MENU_ELDER, -1);
                } else if (q.task == TASK_HERBS && q.step == 1) {
                    text(o, "The Merchant has a letter for me. Please fetch it.");
                } else if (q.task == TASK_HERBS && q.step == 2) {
                    dialogue(o, 2, false, 0, npcName(NPC_ELDER), 0,
                            "The letter says the healer's medicine is ready. Thank you, " + ch.name + "!", null, 0, null);
                } else if (q.rewardReady) {
                    dialogue(o, -1, true, CLAIM_REWARD, npcName(NPC_ELDER), 0,
                            "Here is your reward: one level, for your help.", null, 0, null);
                } else {
                    dialogue(o, -1, true, -1, npcName(NPC_ELDER), 0,
                            "The village is well again, " + ch.name + ". You are level " + ch.level + ".", null, 0, null);
                }
                break;
            case NPC_MERCHANT:
                questPart(o, ch, q);
                if (q.task == TASK_HERBS && q.step == 1) {
                    dialogue(o, -1, false, 0, npcName(NPC_MERCHANT), 0,
                            "The Elder sent you? Here is his letter. Confirm to take it.", null, 0, null);
                } else {
                    menu(o, npcName(NPC_MERCHANT), new String[] {"Goods,Red Potion,Blue Potion", "News", "Goodbye"},
                            MENU_MERCHANT, -1);
                }
                break;
            case NPC_GUIDE:
                questPart(o, ch, q);
                menu(o, npcName(NPC_GUIDE), new String[] {"Meditate", "Event notice", "Make a wish",
                        "Show me the menu bar", "Call a ride", "Goodbye"}, MENU_GUIDE, -1);
                break;
            default:
                text(o, "There is nobody to talk to.");
                break;
        }
        c.send(NPC_TALK, o);
    }

    private String npcName(int template) {
        String n = npcNames.get(template);
        return n != null ? n : template == NPC_GUIDE ? "Guide" : "NPC " + template;
    }

    /** 53: a row of a server menu ([S code][B row] / [S code][B sub][B row]) or the quest reward claim. */
    private void menuRow(Connection c, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        int code = in.readShort();
        int sub = -1;
        int row;
        if (f.data.length >= 4) {
            sub = in.readByte();
            row = in.readByte();
        } else {
            row = in.readByte();
        }
        if (c.character == null) {
            return;
        }
        Store.Char ch = c.character;
        Quest q = quest(ch);
        Wire.Out o = new Wire.Out();
        switch (code) {
            case CLAIM_REWARD:
                if (q.rewardReady) {
                    q.rewardReady = false;
                    q.rewardTaken = true;
                    levelUp(ch);
                    stats(o, ch);
                    text(o, "You reached level " + ch.level + ".");
                    o.writeByte(PART_NPC_SAYS).writeShort(NPC_ELDER).writeUTF("Well done, " + ch.name + "!");
                    Wire.Out log = new Wire.Out().writeByte(PART_LOG).writeUTF(ch.name + " reached level " + ch.level + ".");
                    for (Connection other : others(c)) {
                        other.send(NPC_TALK, log);
                    }
                } else {
                    text(o, "There is no reward for you.");
                }
                break;
            case MENU_ELDER:
                if (row == 0) {
                    partQuestItems(o);
                } else if (row == 1) {
                    dialogue(o, 0, false, 0, npcName(NPC_ELDER), 0, "Bring me " + HERBS_NEEDED
                            + " Healing Herbs. You have " + herbs(ch) + ".", null, 0, null);
                }
                break;
            case MENU_MERCHANT:
                if (sub == 0) {
                    String[] goods = {"Red Potion", "Blue Potion"};
                    text(o, row >= 0 && row < goods.length ? "The " + goods[row] + " is not for sale to level "
                            + ch.level + " travellers yet." : "");
                } else if (row == 1) {
                    GameMap m = mapOf(c);
                    int mobs;
                    synchronized (m) {
                        mobs = m.mobs.size();
                    }
                    text(o, mobs == 0 ? "All the monsters near the village are gone, for now."
                            : mobs + " monster" + (mobs == 1 ? " roams" : "s roam") + " east of the village.");
                }
                break;
            case MENU_OPEN_CLOSE:
                break;
            default:
                text(o, "Nothing happens.");
                break;
        }
        c.send(MENU_ROW, o);
    }

    /** -25 [S bagIndex][B row] / [S bagIndex][B sub][B row]: a row of an item menu. */
    private void itemMenuRow(Connection c, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        int bagIndex = in.readShort();
        int row = in.readByte();
        if (f.data.length >= 4) {
            row = in.readByte(); // the first byte was the sub-menu's row
        }
        c.send(ITEM_MENU, text(new Wire.Out(), "Row " + (row + 1) + " of the item in bag slot " + (bagIndex + 1) + "."));
    }

    /** 5 [B row]: the Guide's menu (actionCode -2, it stays open). */
    private void guideRow(Connection c, int row) {
        if (c.character == null) {
            return;
        }
        Talk t = talk(c);
        Wire.Out o = new Wire.Out();
        switch (row) {
            case 0: // meditate: a timed action that a tap cancels
                if (t.action != null) {
                    text(o, "You are already meditating.");
                    break;
                }
                t.actionTitle = "Meditating";
                o.writeByte(PART_PROGRESS).writeInt((int) MEDITATE_MS).writeUTF(t.actionTitle);
                t.action = timer.schedule(() -> actionDone(c), MEDITATE_MS, TimeUnit.MILLISECONDS);
                break;
            case 1: // the event notice: two choices
                t.notice = "The harvest festival starts at dusk";
                t.eventStart = System.currentTimeMillis() + EVENT_START_MS;
                o.writeByte(PART_CHOICE).writeUTF(t.notice);
                break;
            case 2: // a wish
                t.wish = WISH_OPTIONS;
                o.writeByte(PART_WISH).writeUTF("The well glows. Make a wish, " + c.character.name + ".");
                o.writeByte(WISH_OPTIONS.length);
                for (String w : WISH_OPTIONS) {
                    o.writeUTF(w);
                }
                break;
            case 3: { // the tutorial: the pointer shows the menu bar's Skills button until the skills are asked for
                Quest q = quest(c.character);
                q.tutorialStep = TUTORIAL_SKILLS;
                questPart(o, c.character, q);
                o.writeByte(PART_HINT).writeUTF("Open the menu bar (Menu) and tap its " + TUTORIAL_BUTTONS[q.tutorialStep]
                        + " button.");
                break;
            }
            case 4: { // a ride comes: to mount, or to dismount when riding; everyone on the map sees it
                t.riding = !t.riding;
                Wire.Out ride = new Wire.Out().writeByte(PART_RIDE).writeInt(c.character.id).writeByte(t.riding ? 1 : 0)
                        .writeByte((c.character.charClass - 1) % 7 + 1);
                o.writeBytes(ride.toByteArray());
                for (Connection other : others(c)) {
                    other.send(NPC_TALK, ride);
                }
                break;
            }
            default:
                break;
        }
        c.send(OPEN_MENU_ROW, o);
    }

    private void actionDone(Connection c) {
        Talk t = talk(c);
        synchronized (t) {
            if (t.action == null) {
                return;
            }
            t.action = null;
        }
        Store.Char ch = c.character;
        Wire.Out o = new Wire.Out().writeByte(PART_PROGRESS_END);
        if (ch != null) {
            ch.hp = ch.maxHp;
            stats(o, ch);
            text(o, t.actionTitle + " done: your HP is full (" + ch.hp + ").");
        }
        c.send(CANCEL_ACTION, o);
    }

    /** 7: the player tapped the timed action's bar: it stops. */
    private void cancelAction(Connection c) {
        Talk t = talk(c);
        ScheduledFuture<?> a;
        synchronized (t) {
            a = t.action;
            t.action = null;
        }
        Wire.Out o = new Wire.Out().writeByte(PART_PROGRESS_END);
        if (a != null) {
            a.cancel(false);
            text(o, t.actionTitle + " stopped.");
        }
        c.send(CANCEL_ACTION, o);
    }

    /** 48 / 49: the event notice's first or second (confirmed) choice; the stage timer counts down to the event (0: none). */
    private void choice(Connection c, byte cmd) {
        Talk t = talk(c);
        String notice = t.notice;
        t.notice = null;
        Wire.Out o = new Wire.Out();
        if (notice == null) {
            text(o, "There is no event to answer.");
        } else if (cmd == CHOICE_48) {
            text(o, "You will join: " + notice + ".");
            o.writeByte(PART_STAGE_TIMER).writeInt((int) Math.max(0, t.eventStart - System.currentTimeMillis()));
        } else {
            text(o, "You will not join: " + notice + ".");
            o.writeByte(PART_STAGE_TIMER).writeInt(0);
        }
        c.send(cmd, o);
    }

    /** 4 / 5 / 10 [B option]: the wish once its light faded (the command says which light played). */
    private void wish(Connection c, byte cmd, int option) {
        Talk t = talk(c);
        String[] options = t.wish;
        t.wish = null;
        Wire.Out o = new Wire.Out();
        if (options == null) {
            text(o, "Nothing was wished for.");
        } else if (option < 0 || option >= options.length) {
            text(o, "The light fades without a wish.");
        } else {
            String light = cmd == ACCEPT ? "golden" : cmd == OPEN_MENU_ROW ? "silver" : "pale";
            text(o, "The " + light + " light grants you " + options[option] + ".");
        }
        c.send(cmd, o);
    }

    // ---- the quest ----

    /** 10 (no payload): Accept of the Elder's dialogue: the herbs task starts. */
    private void accept(Connection c) {
        if (c.character == null) {
            return;
        }
        Quest q = quest(c.character);
        Wire.Out o = new Wire.Out();
        if (q.task == 0 && !q.herbsDone) {
            q.task = TASK_HERBS;
            q.step = 0;
            questPart(o, c.character, q);
            text(o, "New task: Herbs for the Elder.");
        } else {
            text(o, "You already have a task.");
        }
        c.send(ACCEPT, o);
    }

    /**
     * 10 [B n] n x [S bagIndex]: the quest items panel's OK. The herbs among the bag items given
     * count; with enough of them the Elder takes what the step needs (from those slots) and the
     * step is done. The panel's slots go back to the bag with the new lists either way.
     */
    private void handIn(Connection c, Wire.In in) throws IOException {
        if (c.character == null) {
            return;
        }
        Inventory inv = c.character.inventory();
        int n = in.readByte();
        List<Integer> slots = new ArrayList<>();
        int given = 0;
        for (int i = 0; i < n; i++) {
            int index = in.readShort();
            Inventory.Item it = inv.get(Inventory.BAG, index);
            if (it != null && it.id == HERB && !slots.contains(index)) {
                slots.add(index);
                given += it.quantity;
            }
        }
        Quest q = quest(c.character);
        Wire.Out o = new Wire.Out();
        if (q.task != TASK_HERBS || q.step != 0) {
            text(o, "Nobody asked you for items.");
        } else if (given < HERBS_NEEDED) {
            text(o, "The Elder needs " + HERBS_NEEDED + " Healing Herbs; you gave " + given + ".");
        } else {
            int left = HERBS_NEEDED;
            for (int index : slots) {
                left -= inv.use(Inventory.BAG, index, left);
            }
            q.step = 1;
            server.store.save();
            questPart(o, c.character, q);
            text(o, "The Elder takes the herbs. Fetch his letter from the Merchant.");
        }
        c.send(ACCEPT, o);
        pushItems(c, "");
    }

    /** 11: Confirm of a dialogue: the Merchant's letter. */
    private void confirm(Connection c) {
        if (c.character == null) {
            return;
        }
        Quest q = quest(c.character);
        Wire.Out o = new Wire.Out();
        if (q.task == TASK_HERBS && q.step == 1) {
            q.step = 2;
            questPart(o, c.character, q);
            text(o, "You have the letter. Bring it to the Elder.");
        } else {
            text(o, "There is nothing to confirm.");
        }
        c.send(CONFIRM, o);
    }

    /** 12: the reading step's dialogue was closed: the task is done and its reward waits at the Elder. */
    private void closeRead(Connection c) {
        if (c.character == null) {
            return;
        }
        Quest q = quest(c.character);
        Wire.Out o = new Wire.Out();
        if (q.task == TASK_HERBS && q.step == 2) {
            q.task = 0;
            q.herbsDone = true;
            q.rewardReady = true;
            questPart(o, c.character, q);
            text(o, "Task done: Herbs for the Elder. Talk to the Elder for your reward.");
        }
        c.send(CLOSE_READ, o);
    }

    /**
     * A kill gives the mob's full hp as experience. A level needs the experience arr_data's
     * [expLevels] gives for it (the last value past the table) to reach the next; each level won
     * brings the stats (part 10) and a text.
     */
    private void gainExp(Connection c, long exp) {
        Store.Char ch = c.character;
        long[] need = ItemData.get().expLevels;
        ch.exp += exp;
        Wire.Out o = new Wire.Out().writeByte(PART_LOG).writeUTF("You gain " + exp + " experience.");
        while (need.length > 0) {
            long n = need[Math.min(ch.level, need.length) - 1];
            if (ch.exp < n) {
                break;
            }
            ch.exp -= n;
            levelUp(ch);
            text(stats(o, ch), "You reached level " + ch.level + ".");
        }
        server.store.save();
        c.send(NPC_TALK, o);
    }

    private void levelUp(Store.Char ch) {
        ch.level++;
        ch.maxHp += 20;
        ch.hp = ch.maxHp;
        ch.power += 500;
        server.store.save();
    }

    // ---- the function menu's requests and the player menu ----

    /**
     * 60 [S n] / 61 [S t][S p]: the requests whose panels belong to no other area. 60 [S 88] is
     * the skill list (kind 1); the others get talk parts (kind 0). Other requests are left to the
     * services of their areas.
     */
    private boolean slotRequest(Connection c, byte cmd, int n, int p) {
        if (c.character == null || cmd != SLOT) {
            return false;
        }
        Store.Char ch = c.character;
        Wire.Out o = new Wire.Out();
        switch (n) {
            case 88: {
                writeSkills(o.writeByte(SLOT_SKILLS), ch);
                Quest q = quest(ch);
                if (q.tutorialStep == TUTORIAL_SKILLS) {
                    q.tutorialStep = -1;
                    Wire.Out done = questPart(new Wire.Out(), ch, q);
                    c.send(NPC_TALK, text(done, "Tutorial done: tap a skill to put it on a key (1-5)."));
                }
                break;
            }
            case 0:
            case 1: {
                Talk t = talk(c);
                boolean open = n == 0;
                o.writeByte(SLOT_TALK);
                text(o, t.tradingOpen == open ? "Trading with you is already " + (open ? "open." : "closed.")
                        : "Trading with you is now " + (open ? "open." : "closed."));
                t.tradingOpen = open;
                break;
            }
            case 57:
            case 82:
            case 83:
            case 103:
            case 111: {
                Quest q = quest(ch);
                o.writeByte(SLOT_TALK);
                questPart(o, ch, q);
                dialogue(o, -1, true, -1, npcName(NPC_GUIDE), 2, panelText(n, ch, q), null, 0, null);
                break;
            }
            default:
                return false;
        }
        c.send(cmd, o);
        return true;
    }

    /** What the panels of no other area show: the character's own record. */
    private String panelText(int n, Store.Char ch, Quest q) {
        switch (n) {
            case 57:
                return ch.name + ": level " + ch.level + ", power " + ch.power + ", HP " + ch.hp + "/" + ch.maxHp + ".";
            case 82:
                return q.rewardReady ? "A gift waits for you at the Elder." : "No gifts wait for you.";
            case 83:
                return q.herbsDone ? "Tasks done: Herbs for the Elder." : "No task is done yet.";
            case 103:
                return "You are in no guild, so there is no guild war for you.";
            default:
                return "Map " + StandInServer.mapName(ch.mapId) + " at " + ch.x + ", " + ch.y + ".";
        }
    }

    /**
     * 32 / 19 / 35 / -105 / -5 [U name]: the player menu's requests (ask to trade, challenge,
     * greet, follow, report). The asker gets a text, an online target a note of it; a trade
     * needs the target's trading open (function menu Trading, 60 [S 0] / [S 1]).
     */
    private void playerRequest(Connection c, byte cmd, String name) {
        Store.Char target = server.store.findChar(name);
        Connection online = null;
        for (Connection o : server.connections()) {
            if (o.character != null && o.character.name.equalsIgnoreCase(name)) {
                online = o;
            }
        }
        Wire.Out o = new Wire.Out();
        String me = c.character == null ? "" : c.character.name;
        String note = null;
        if (target == null) {
            text(o, "There is no player called " + name + ".");
        } else if (cmd == REPORT) {
            int n;
            synchronized (reports) {
                n = reports.merge(target.id, 1, Integer::sum);
            }
            text(o, "Your report on " + target.name + " was noted (" + n + " so far).");
        } else if (online == null || online == c) {
            text(o, online == c ? "That is you." : target.name + " is not online.");
        } else if (cmd == ASK_TRADE) {
            boolean open = talk(online).tradingOpen;
            text(o, open ? target.name + " is ready to trade with you." : target.name + " does not trade now.");
            note = open ? me + " wants to trade with you." : null;
        } else if (cmd == CHALLENGE) {
            text(o, "You challenged " + target.name + " to a duel.");
            note = me + " challenges you to a duel.";
        } else if (cmd == GREET) {
            text(o, "You greet " + target.name + ".");
            note = me + " greets you.";
        } else {
            text(o, "You follow " + target.name + ".");
            note = me + " follows you.";
        }
        c.send(cmd, o);
        if (note != null) {
            online.send(NPC_TALK, text(new Wire.Out(), note));
        }
    }

    // ---- talk parts ----

    /** Part 3: the task the character is on (the tutorial while it runs), or none. */
    Wire.Out questPart(Wire.Out o, Store.Char ch, Quest q) {
        o.writeByte(PART_QUEST);
        if (q.task == TASK_HERBS) {
            o.writeBoolean(true).writeShort(TASK_HERBS).writeUTF("Herbs for the Elder").writeShort(NPC_ELDER)
                    .writeBoolean(false).writeByte(3);
            writeStep(o, 1, STEP_ITEMS, NPC_ELDER, ch.mapId, HERB, HERBS_NEEDED);
            writeStep(o, 2, STEP_TALK, NPC_MERCHANT, ch.mapId, -1, 0);
            writeStep(o, 3, STEP_READ, NPC_ELDER, ch.mapId, -1, 0);
            o.writeByte(q.step);
        } else if (q.tutorialStep >= 0) {
            o.writeBoolean(true).writeShort(TASK_TUTORIAL).writeUTF("The menu bar").writeShort(NPC_GUIDE)
                    .writeBoolean(false).writeByte(TUTORIAL_BUTTONS.length);
            for (int i = 0; i < TUTORIAL_BUTTONS.length; i++) {
                writeStep(o, 10 + i, STEP_TALK, NPC_GUIDE, ch.mapId, -1, 0);
            }
            o.writeByte(q.tutorialStep);
        } else {
            o.writeBoolean(false);
        }
        return o;
    }

    private static void writeStep(Wire.Out o, int id, int type, int npc, int mapId, int itemId, int count) {
        o.writeShort(id).writeByte(type).writeShort(npc).writeShort(mapId).writeShort(0).writeShort(itemId)
                .writeShort(count);
    }

    /** Part 0: a menu; rows "A,B,C" open a sub-menu on the client. */
    static Wire.Out menu(Wire.Out o, String title, String[] rows, int actionCode, int bagIndex) {
        o.writeByte(PART_MENU).writeUTF(title).writeByte(rows.length);
        for (String r : rows) {
            o.writeUTF(r);
        }
        return o.writeShort(actionCode).writeShort(bagIndex);
    }

    /**
     * Part 1: a dialogue of one or two pages (speaker, side, text); the second page is the
     * player's answer when given. Portraits are left out (headId -1).
     */
    static Wire.Out dialogue(Wire.Out o, int stage, boolean claimable, int claimType, String speaker, int side,
            String text, String speaker2, int side2, String text2) {
        o.writeByte(PART_DIALOGUE).writeByte(stage).writeBoolean(claimable).writeShort(claimType)
                .writeByte(claimType == CLAIM_REWARD ? 1 : 0).writeByte(0).writeByte(text2 == null ? 1 : 2);
        page(o, speaker, side, text);
        if (text2 != null) {
            page(o, speaker2, side2, text2);
        }
        return o;
    }

    private static void page(Wire.Out o, String speaker, int side, String text) {
        o.writeUTF(speaker).writeByte(side).writeShort(-1).writeShort(-1).writeShort(-1).writeUTF(text);
    }

    /** Part 10: the character's level, power and hp. */
    static Wire.Out stats(Wire.Out o, Store.Char ch) {
        return o.writeByte(PART_STATS).writeInt(ch.level).writeLong(ch.power).writeInt(ch.hp).writeInt(ch.maxHp);
    }

    static Wire.Out text(Wire.Out o, String text) {
        return o.writeByte(PART_TEXT).writeUTF(text);
    }

    private static void partQuestItems(Wire.Out o) {
        o.writeByte(PART_QUEST_ITEMS);
    }
}
