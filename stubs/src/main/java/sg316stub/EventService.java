package sg316stub;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Rankings, events, rewards and the wheels (stubs/PROTOCOL.md, Rankings and events). Rankings are computed
 * from the characters (power, level, gold, arena wins, the points they earn on the wheels and
 * the coins they give to the ranking board); rewards, the lucky wheel, the roll ring, the summon
 * ring and the five-sector wheel follow the rules below and use the characters' Inventory. The
 * per-character state is kept in a file next to the state file (state + ".events").
 */
final class EventService implements Service {

    // client commands
    static final byte RANKING = -22, TOP_RANKING = -53, EVENTS = -57, BOARD = -87, BOARD_GIVE = -95, MATCHES = -7,
            CLAIM = -70, OPEN_PACK = -63, BET = 72, WHEEL_CLAIM = 74, ROLL_RING = -21, ROLL = -35, SPIN = -10,
            SLOT = 60;
    /** Kind of the 60 answers that open a panel of this area, and the panels (the lucky wheel opens with 74). */
    static final int SLOT_PANEL = 3, PANEL_RANKING = 0, PANEL_RANKING_TABS = 1, PANEL_EVENTS = 2, PANEL_SPIN_WHEEL = 4;

    /** The count byte of the event alert (a -57 that is no event list), and the event that runs. */
    static final int EVENT_ALERT = -1;
    static final String RUNNING_EVENT = "Lucky wheel week";

    /** The lucky wheel: the four bets (tickets, item 176) and the ring of 22 cells (GoiRong_LuckyWheel.items). */
    static final int TICKET = 176;
    static final int[] BETS = {2, 10, 50, 100};
    static final int[] RING = {670, 678, 676, 682, 671, 676, 675, 673, 679, 670, 677, 673, 681, 679, 177, 674, 679,
            672, 670, 676, 673, 680};
    /** Prize row of a ring template (0 the best, 6 the least, -1 no prize) and its type (0 gold 1 gems 2 coins 3 items). */
    static final int[][] PRIZES = {{682, 0, 0}, {681, 1, 1}, {680, 2, 2}, {679, 3, 3}, {678, 4, 0}, {677, 5, 1},
            {676, 6, 2}, {675, 6, 0}, {674, 6, 1}, {673, 6, 2}, {672, 6, 3}, {671, 6, 0}, {670, -1, 0}, {177, -1, 0}};
    /** The client's DataCenter.rewardTable: amounts of the four types, and the points of each row. */
    static final int[][] REWARD_TABLE = {
            {1000000, 500000, 200000, 100000, 50000, 20000, 10000},
            {100, 50, 20, 10, 5, 2, 1},
            {5000000, 2000000, 1000000, 500000, 200000, 100000, 50000},
            {50, 20, 10, 5, 3, 2, 1},
            {100, 50, 20, 10, 5, 2, 1}};
    /** The item of the item prizes (type 3). */
    static final int ITEM_PRIZE = 23;

    /** The roll ring and the summon ring: 40 of item 160 a turn, 10 rolls a day. */
    static final int RING_ITEM = 160, RING_COST = 40, ROLLS_A_DAY = 10;
    static final int[] SUMMON_RING = {20, 21, 22, 23, 24, 25, 26, 27, 28, 30, 157, 158, 0, 1, 2, 3, 4, 5, 6, 9};

    /** The five-sector wheel: free tickets a day, the prize of each win in a row, the chance to lose. */
    static final int SPIN_TICKETS_A_DAY = 3;
    static final int[] SPIN_PRIZES = {164, 364, 217, 218, 219, 7};
    /** What the k-th win in a row gives (the two reward columns of GoiRong_SpinWheel show them added up). */
    static final int[][][] SPIN_GOODS = {{{164, 1}}, {{164, 1}, {364, 1}, {265, 1}, {4, 1}}, {{164, 1}, {217, 1}},
            {{164, 1}, {218, 1}}, {{164, 1}, {219, 1}}, {{164, 1}, {7, 1}}};
    static final int LOSE_SECTOR = 4;

    /** Rewards: {rewardId, group, template, quantity, goal kind, goal}. Goals below. */
    static final int GOAL_ONLINE_MIN = 0, GOAL_ARENA = 1, GOAL_LEVEL = 2, GOAL_DAILY = 3, GOAL_EVENT1 = 4,
            GOAL_EVENT2 = 5, GOAL_PACK = 6;
    static final Object[][] REWARDS = {
            {1, "1 min", 0, 20, 3, GOAL_ONLINE_MIN, 1},
            {2, "10 min", 0, 23, 2, GOAL_ONLINE_MIN, 10},
            {3, "30 min", 0, 22, 1, GOAL_ONLINE_MIN, 30},
            {11, "1 win", 1, 21, 3, GOAL_ARENA, 1},
            {12, "3 wins", 1, 23, 3, GOAL_ARENA, 3},
            {21, "Level 1", 2, 176, 2, GOAL_LEVEL, 1},
            {22, "Level 10", 2, 160, 40, GOAL_LEVEL, 10},
            {51, "Daily", 5, 20, 2, GOAL_DAILY, 0},
            {211, "Event", 21, TICKET, 5, GOAL_EVENT1, 0},
            {191, "Old event", 19, 160, 10, GOAL_EVENT2, 0},
            {151, "Double", 15, 22, 2, GOAL_PACK, 0},
            {161, "Strength", 16, 23, 3, GOAL_PACK, 1},
            {171, "Agility", 17, 21, 5, GOAL_PACK, 2},
            {31, "Stamina", 3, 20, 5, GOAL_PACK, 3}};
    /** Stat points a pack gives (packs 1-3: strength, agility, stamina). */
    static final int PACK_POINTS = 5;

    /** Arena rounds of the match list, in seconds. */
    static final int ROUND_S = 300;
    /** The match each connection watches: {round, row}. */
    private final Map<Connection, long[]> watching = new java.util.WeakHashMap<>();

    /** What the stand-in keeps of a character. */
    static final class State {
        int charId;
        long day;                  // dayStart of the counters below
        long onlineMs;             // online today before this session
        long sessionStart;         // ms, 0 while offline
        int rolls;                 // rolls/summons today
        int spinTickets = SPIN_TICKETS_A_DAY;
        int spinState;             // 0 ready, 1 won, 2 done
        int spinWins;
        int spinPrize = -1;
        int position;              // lucky wheel
        int resultSlot = -1;
        int resultType = -1;
        int bet;                   // tickets of the open result
        boolean rewardPending;
        int pendingSlot = -1, pendingType = -1;
        long points;               // season points (a point for each ticket bet)
        long dailyPoints, weeklyPoints;
        long week;                 // week start of weeklyPoints
        long given;                // coins given to the ranking board
        int arenaWins;
        long lastRoundCounted = -1;
        boolean[] packs = new boolean[4];
        int strength, agility, stamina;
        final Map<Integer, Integer> claimed = new HashMap<>();   // rewardId -> 2
    }

    final Map<Integer, State> states = new LinkedHashMap<>();
    final Random random;
    private final StandInServer server;
    private final File file;

    EventService(StandInServer server) {
        this(server, new Random());
    }

    EventService(StandInServer server, Random random) {
        this.server = server;
        this.random = random;
        File state = server.store.file();
        this.file = state == null ? null : new File(state.getPath() + ".events");
        load();
    }

    /** The session's online time starts; the event alert (-57 [B -1][U text]) tells of the event that runs. */
    public void entered(Connection c) {
        if (c.character != null) {
            State s = state(c.character);
            synchronized (this) {
                s.sessionStart = System.currentTimeMillis();
            }
            c.send(EVENTS, new Wire.Out().writeByte(EVENT_ALERT).writeUTF(RUNNING_EVENT
                    + " is on: every ticket bet on the lucky wheel is a point. See the events?"));
        }
    }

    public void left(Connection c) {
        if (c.character != null) {
            State s = state(c.character);
            synchronized (this) {
                if (s.sessionStart > 0) {
                    s.onlineMs += System.currentTimeMillis() - s.sessionStart;
                    s.sessionStart = 0;
                }
            }
            save();
        }
    }

    public boolean handle(Connection c, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        Store.Char ch = c.character;
        switch (f.cmd) {
            case SLOT:
                if (ch == null || in.remaining() < 2) {
                    return false;
                }
                return openSlot(c, ch, in.readShort());
            case RANKING:
            case TOP_RANKING:
            case EVENTS:
            case BOARD:
            case BOARD_GIVE:
            case MATCHES:
            case CLAIM:
            case OPEN_PACK:
            case BET:
            case WHEEL_CLAIM:
            case ROLL_RING:
            case ROLL:
            case SPIN:
                break;
            default:
                return false;
        }
        if (ch == null) {
            return true;
        }
        switch (f.cmd) {
            case RANKING:
                c.send(RANKING, writeRanks(new Wire.Out(), ranking(ch, in.readByte(), in.readByte())));
                break;
            case TOP_RANKING:
                c.send(TOP_RANKING, writeRanks(new Wire.Out(), topRanking(ch, in.readByte())));
                break;
            case EVENTS:
                c.send(EVENTS, events());
                break;
            case BOARD:
                c.send(BOARD, board(ch));
                break;
            case BOARD_GIVE:
                give(c, ch, in.readInt());
                break;
            case MATCHES:
                matches(c, ch, in.remaining() > 0 ? in.readByte() : -1);
                break;
            case CLAIM:
                claim(c, ch, in.readShort());
                break;
            case OPEN_PACK:
                openPack(c, ch, in.readByte());
                break;
            case BET:
                bet(c, ch, in.readByte());
                break;
            case WHEEL_CLAIM:
                wheelClaim(c, ch, in.remaining() > 0 ? in.readByte() : -1);
                break;
            case ROLL_RING:
                c.send(ROLL_RING, rollRing(ch));
                break;
            case ROLL:
                roll(c, ch);
                break;
            case SPIN:
                spin(c, ch, in.remaining() > 0 && in.readByte() == 1);
                break;
            default:
                break;
        }
        return true;
    }

    // ---- the numbered requests of the menus ----

    private boolean openSlot(Connection c, Store.Char ch, int n) {
        switch (n) {
            case 72: // bottom menu bar "Ranking"
                c.send(SLOT, new Wire.Out().writeByte(SLOT_PANEL).writeByte(PANEL_RANKING));
                return true;
            case 108: // function sub-menu "Rankings"
                c.send(SLOT, new Wire.Out().writeByte(SLOT_PANEL).writeByte(PANEL_RANKING_TABS));
                return true;
            case 81: // sub-menu "Events"
                c.send(SLOT, new Wire.Out().writeByte(SLOT_PANEL).writeByte(PANEL_EVENTS));
                return true;
            case 102: // "Lucky wheel": its state opens it (a result or reward left open shows at once)
                c.send(WHEEL_CLAIM, wheelState(ch, state(ch)));
                return true;
            case 99: // "Spin wheel"
                c.send(SLOT, new Wire.Out().writeByte(SLOT_PANEL).writeByte(PANEL_SPIN_WHEEL));
                return true;
            case 87: // "Rewards"
                c.send(CLAIM, rewardData(ch));
                return true;
            case 100: { // "Summon": the ring
                Wire.Out o = new Wire.Out().writeShort(SUMMON_RING.length);
                for (int id : SUMMON_RING) {
                    new Inventory.Item(id, 1).write(o);
                }
                c.send(ROLL, o);
                return true;
            }
            case 101: // "Match list"
                matches(c, ch, -1);
                return true;
            case 98: // "Ranking board"
                c.send(BOARD, board(ch));
                return true;
            default:
                return false;
        }
    }

    // ---- state ----

    synchronized State state(Store.Char ch) {
        State s = states.get(ch.id);
        if (s == null) {
            s = new State();
            s.charId = ch.id;
            states.put(ch.id, s);
        }
        long day = ShopService.dayStart(System.currentTimeMillis());
        if (s.day != day) {
            // a new day: the daily counters start again
            s.day = day;
            s.onlineMs = 0;
            if (s.sessionStart > 0) {
                s.sessionStart = Math.max(s.sessionStart, day);
            }
            s.rolls = 0;
            s.spinTickets = SPIN_TICKETS_A_DAY;
            s.dailyPoints = 0;
            s.claimed.remove(51);
        }
        long week = day - ((java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7) * Inventory.DAY_MS;
        if (s.week != week) {
            s.week = week;
            s.weeklyPoints = 0;
        }
        return s;
    }

    private long onlineMs(State s) {
        return s.onlineMs + (s.sessionStart > 0 ? System.currentTimeMillis() - s.sessionStart : 0);
    }

    /** The total of the coins given to the ranking board (the pool of the transfer dialog). */
    synchronized long boardTotal() {
        long t = 0;
        for (State s : states.values()) {
            t += s.given;
        }
        return t;
    }

    // ---- rankings ----

    /** One ranking row, as GoiRong_RankEntry.read reads it. */
    static final class Rank {
        String name = "";
        long value;
        String detail = "";
        int kind;
        int classId;
        String group = "";
        long secondary;
    }

    static String className(int charClass) {
        String[] names = {"", "Warrior", "Mage", "Archer", "Priest"};
        return charClass >= 0 && charClass < names.length ? names[charClass] : "";
    }

    /** The stand-in's two sides of the top ranking: Warriors and Archers are heroes (6), the others villains (7). */
    static int side(Store.Char c) {
        return c.charClass == 1 || c.charClass == 3 ? 6 : 7;
    }

    private Rank row(Store.Char c, long value) {
        Rank r = new Rank();
        r.name = c.name;
        r.value = value;
        r.detail = className(c.charClass);
        r.kind = side(c);
        r.classId = Math.max(0, c.charClass);
        r.group = className(c.charClass) + "s";
        r.secondary = c.level;
        return r;
    }

    /** The value of ranking id (GoiRongTabScreen: tab 0 options 0-4, tab 1 + 6, tab 2 + 20) of a character. */
    private long value(Store.Char c, int ranking) {
        State s = state(c);
        switch (ranking) {
            case 0:
            case 6:
                return c.power;
            case 1:
            case 7:
                return c.level;
            case 2:
                synchronized (server.store) {
                    return c.inventory().gold;
                }
            case 3:
            case 9:
                return s.arenaWins;
            case 8:
                return s.claimed.size();
            case 20:
                return s.dailyPoints;
            case 21:
                return s.weeklyPoints;
            case 22:
                return s.points;
            default:
                return -1;
        }
    }

    /**
     * The rows of ranking (see value) for choice (the drop-down: 0 everyone, k > 0 the characters of
     * class k); 4 and 23 rank the classes as groups. On the "class" tab (6-9) everyone is ranked
     * within the asker's class when the drop-down says 0.
     */
    List<Rank> ranking(Store.Char me, int ranking, int choice) {
        List<Store.Char> chars = server.store.allChars();
        int onlyClass = choice > 0 ? choice : (ranking >= 6 && ranking <= 9 ? me.charClass : 0);
        if (ranking == 4 || ranking == 23) {
            return groups(chars, ranking == 23);
        }
        List<Rank> rows = new ArrayList<>();
        for (Store.Char c : chars) {
            long v = value(c, ranking);
            if (v >= 0 && (onlyClass == 0 || c.charClass == onlyClass)) {
                rows.add(row(c, v));
            }
        }
        rows.sort(Comparator.comparingLong((Rank r) -> r.value).reversed().thenComparing(r -> r.name));
        return rows.size() > 100 ? rows.subList(0, 100) : rows;
    }

    /** The classes as groups: members, total level (or season points), and the best member as owner. */
    private List<Rank> groups(List<Store.Char> chars, boolean points) {
        Map<Integer, Rank> byClass = new LinkedHashMap<>();
        Map<Integer, Long> best = new HashMap<>();
        for (Store.Char c : chars) {
            Rank g = byClass.get(c.charClass);
            if (g == null) {
                g = new Rank();
                g.group = className(c.charClass) + "s";
                g.detail = className(c.charClass);
                g.kind = side(c);
                byClass.put(c.charClass, g);
            }
            g.secondary++;
            long v = points ? state(c).points : c.level;
            g.value += v;
            if (!best.containsKey(c.charClass) || c.power > best.get(c.charClass)) {
                best.put(c.charClass, c.power);
                g.name = c.name;
            }
        }
        List<Rank> rows = new ArrayList<>(byClass.values());
        for (Rank g : rows) {
            // the progress column shows value / classId: the members of a class out of all characters
            g.classId = chars.size();
        }
        rows.sort(Comparator.comparingLong((Rank r) -> r.value).reversed().thenComparing(r -> r.group));
        return rows;
    }

    /** The top ranking: tab 0 power, 1 level, 2 season points, 3 arena wins; all kinds (the client filters them). */
    List<Rank> topRanking(Store.Char me, int tab) {
        int[] rankings = {0, 1, 22, 3};
        return ranking(me, rankings[Math.max(0, Math.min(3, tab))], 0);
    }

    private static Wire.Out writeRanks(Wire.Out o, List<Rank> rows) {
        o.writeByte(rows.size());
        for (Rank r : rows) {
            o.writeUTF(r.name).writeLong(r.value).writeUTF(r.detail).writeByte(r.kind).writeByte(r.classId)
                    .writeUTF(r.group).writeLong(r.secondary);
        }
        return o;
    }

    // ---- events ----

    /** Three events: the lucky wheel week (running), the summon festival (soon) and the arena season (ended). */
    Wire.Out events() {
        long day = ShopService.dayStart(System.currentTimeMillis());
        Wire.Out o = new Wire.Out().writeByte(3);
        o.writeUTF(RUNNING_EVENT).writeUTF("Bet tickets on the lucky wheel.\\nEvery ticket bet is a point of the weekly ranking.")
                .writeLong(day - Inventory.DAY_MS).writeLong(day + 6 * Inventory.DAY_MS).writeByte(3);
        writeEventItem(o, "Top 1", TICKET, 100);
        writeEventItem(o, "Top 1", 682, 1);
        writeEventItem(o, "Top 2-10", TICKET, 20);
        o.writeUTF("Summon festival").writeUTF("Summons cost 40 Renew Stones.\\nThe festival doubles the prizes.")
                .writeLong(day + 2 * Inventory.DAY_MS).writeLong(day + 4 * Inventory.DAY_MS).writeByte(2);
        writeEventItem(o, "Every summon", RING_ITEM, 5);
        writeEventItem(o, "Every summon", 23, 1);
        o.writeUTF("Arena season").writeUTF("The season of the arena is over.").writeLong(day - 30 * Inventory.DAY_MS)
                .writeLong(day - 2 * Inventory.DAY_MS).writeByte(1);
        writeEventItem(o, "Champion", 9, 1);
        return o;
    }

    private static void writeEventItem(Wire.Out o, String category, int templateId, int quantity) {
        o.writeUTF(category);
        new Inventory.Item(templateId, quantity).write(o);
    }

    // ---- the ranking board: coins given ----

    Wire.Out board(Store.Char me) {
        List<Store.Char> chars = server.store.allChars();
        List<long[]> rows = new ArrayList<>();
        for (Store.Char c : chars) {
            State s = state(c);
            if (s.given > 0) {
                rows.add(new long[] {c.id, s.given});
            }
        }
        rows.sort((a, b) -> Long.compare(b[1], a[1]));
        boolean canGive;
        synchronized (server.store) {
            canGive = me.inventory().coins > 0;
        }
        Wire.Out o = new Wire.Out().writeBoolean(canGive).writeByte(Math.min(rows.size(), 50));
        int[] colours = {0xFFFFD700, 0xFFC0C0C0, 0xFFCD7F32};
        for (int i = 0; i < rows.size() && i < 50; i++) {
            Store.Char c = server.store.findChar((int) rows.get(i)[0]);
            long given = rows.get(i)[1];
            o.writeUTF(c.name).writeInt((int) Math.min(Integer.MAX_VALUE, given / 1000))
                    .writeInt((int) Math.min(Integer.MAX_VALUE, given)).writeInt(i < 3 ? colours[i] : 0);
        }
        return o;
    }

    private void give(Connection c, Store.Char ch, int amount) {
        State s = state(ch);
        String notice;
        boolean ok = false;
        synchronized (this) {
            synchronized (server.store) {
                Inventory inv = ch.inventory();
                notice = inv.coinsRefusal(amount);
                if (notice == null) {
                    inv.coins -= amount;
                    s.given += amount;
                    server.store.save();
                    ok = true;
                    notice = "You gave " + amount + " coins to the ranking board.";
                }
            }
        }
        if (ok) {
            save();
        }
        c.send(BOARD_GIVE, server.service(ShopService.class).dialogResult(ch, ok, notice));
        if (ok) {
            c.send(BOARD, board(ch));
        }
    }

    // ---- the match list (arena rounds) ----

    /** The pairs of the current round: the characters by power, paired in turn. */
    List<Store.Char[]> pairs() {
        List<Store.Char> chars = new ArrayList<>(server.store.allChars());
        chars.sort(Comparator.comparingLong((Store.Char x) -> x.power).reversed().thenComparingInt(x -> x.id));
        List<Store.Char[]> l = new ArrayList<>();
        for (int i = 0; i + 1 < chars.size(); i += 2) {
            l.add(new Store.Char[] {chars.get(i), chars.get(i + 1)});
        }
        return l;
    }

    /** 1 the first won, 2 the second, 0 not played yet: match i of n is played once i/n of the round is over. */
    static int result(Store.Char a, Store.Char b, int index, int count, long secondsIntoRound) {
        if ((long) (index + 1) * ROUND_S > secondsIntoRound * (count + 1)) {
            return 0;
        }
        return a.power > b.power || (a.power == b.power && a.id < b.id) ? 1 : 2;
    }

    private void matches(Connection c, Store.Char ch, int watch) {
        long now = System.currentTimeMillis() / 1000;
        long round = now / ROUND_S;
        long into = now % ROUND_S;
        List<Store.Char[]> pairs = pairs();
        String opponent = "";
        State s = state(ch);
        Wire.Out o = new Wire.Out();
        int n = Math.min(pairs.size(), 100);
        String watched = null;
        for (int i = 0; i < n; i++) {
            Store.Char[] p = pairs.get(i);
            int r = result(p[0], p[1], i, n, into);
            if (p[0] == ch || p[1] == ch) {
                opponent = (p[0] == ch ? p[1] : p[0]).name;
                synchronized (this) {
                    if (r == (p[0] == ch ? 1 : 2) && s.lastRoundCounted != round) {
                        s.lastRoundCounted = round;
                        s.arenaWins++;
                        save();
                    }
                }
            }
            if (i == watch) {
                watched = p[0].name + " - " + p[1].name + ": " + (r == 0 ? "the match starts in "
                        + ((long) (i + 1) * ROUND_S / (n + 1) - into) + " s." : (r == 1 ? p[0].name : p[1].name) + " won.");
            }
        }
        o.writeInt((int) (ROUND_S - into)).writeUTF(opponent.isEmpty() ? "nobody" : opponent).writeByte(n);
        for (int i = 0; i < n; i++) {
            Store.Char[] p = pairs.get(i);
            o.writeUTF(p[0].name).writeUTF(p[1].name).writeByte(result(p[0], p[1], i, n, into));
        }
        long[] w;
        synchronized (this) {
            if (watched != null) {
                watching.put(c, new long[] {round, watch});
            }
            w = watching.get(c);
        }
        o.writeByte(w != null && w[0] == round ? (int) w[1] : -1);
        c.send(MATCHES, o);
        if (watched != null) {
            c.send((byte) 69, new Wire.Out().writeUTF(watched));
        }
    }

    // ---- rewards ----

    /** 0 locked, 1 claimable, 2 claimed. */
    private int rewardState(Store.Char ch, State s, Object[] r) {
        int id = (Integer) r[0];
        if (s.claimed.containsKey(id)) {
            return 2;
        }
        int goal = (Integer) r[6];
        long now = System.currentTimeMillis();
        switch ((Integer) r[5]) {
            case GOAL_ONLINE_MIN:
                return onlineMs(s) >= goal * 60000L ? 1 : 0;
            case GOAL_ARENA:
                return s.arenaWins >= goal ? 1 : 0;
            case GOAL_LEVEL:
                return ch.level >= goal ? 1 : 0;
            case GOAL_DAILY:
                return 1;
            case GOAL_EVENT1:
                return inWindow(event1(now), now) ? 1 : 0;
            case GOAL_EVENT2:
                return inWindow(event2(now), now) ? 1 : 0;
            default: // a pack's content: given by opening the pack
                return s.packs[goal] ? 2 : 0;
        }
    }

    /** The event windows of the reward panel: event 1 runs today, event 2 ended yesterday. */
    static long[] event1(long now) {
        long day = ShopService.dayStart(now);
        return new long[] {day, day + Inventory.DAY_MS};
    }

    static long[] event2(long now) {
        long day = ShopService.dayStart(now);
        return new long[] {day - 3 * Inventory.DAY_MS, day - Inventory.DAY_MS};
    }

    static boolean inWindow(long[] w, long now) {
        return w[0] <= now && now < w[1];
    }

    Wire.Out rewardData(Store.Char ch) {
        State s = state(ch);
        long now = System.currentTimeMillis();
        Wire.Out o = new Wire.Out();
        synchronized (this) {
            int soulStones = 0;
            synchronized (server.store) {
                soulStones = Math.min(127, ch.inventory().count(RING_ITEM) / RING_COST);
                o.writeInt((int) Math.min(Integer.MAX_VALUE, onlineMs(s))).writeByte(Math.min(127, s.arenaWins))
                        .writeInt(0).writeInt(0)
                        .writeLong(ShopService.dayStart(now) + Inventory.DAY_MS - now)
                        .writeShort(s.strength).writeShort(s.agility).writeShort(s.stamina)
                        .writeInt((int) Math.min(Integer.MAX_VALUE, ch.inventory().coins)).writeBoolean(false)
                        .writeByte(soulStones);
            }
            for (boolean p : s.packs) {
                o.writeBoolean(p);
            }
            long[] e1 = event1(now);
            long[] e2 = event2(now);
            o.writeLong(e1[0]).writeLong(e1[1]).writeLong(e2[0]).writeLong(e2[1]);
            o.writeShort(REWARDS.length);
            for (Object[] r : REWARDS) {
                o.writeShort((Integer) r[0]).writeUTF((String) r[1]).writeShort((Integer) r[2]);
                new Inventory.Item((Integer) r[3], (Integer) r[4]).write(o);
                o.writeByte(rewardState(ch, s, r));
            }
        }
        return o;
    }

    private static Object[] reward(int id) {
        for (Object[] r : REWARDS) {
            if ((Integer) r[0] == id) {
                return r;
            }
        }
        return null;
    }

    private void claim(Connection c, Store.Char ch, int id) {
        State s = state(ch);
        String error = null;
        synchronized (this) {
            Object[] r = reward(id);
            synchronized (server.store) {
                Inventory inv = ch.inventory();
                if (r == null || (Integer) r[5] == GOAL_PACK) {
                    error = "There is no such reward.";
                } else if (rewardState(ch, s, r) != 1) {
                    error = rewardState(ch, s, r) == 2 ? "You have claimed it already." : "Its goal is not reached yet.";
                } else if (!ShopService.fits(inv, new int[][] {{(Integer) r[3], (Integer) r[4]}})) {
                    error = "The bag is full.";
                } else {
                    ShopService.give(inv, (Integer) r[3], (Integer) r[4]);
                    s.claimed.put(id, 2);
                    server.store.save();
                }
            }
        }
        if (error == null) {
            save();
        }
        c.send(CLAIM, rewardData(ch));
        WorldService.pushItems(c, error == null ? "" : error);
    }

    private void openPack(Connection c, Store.Char ch, int pack) {
        State s = state(ch);
        String error = null;
        synchronized (this) {
            synchronized (server.store) {
                Inventory inv = ch.inventory();
                List<int[]> goods = new ArrayList<>();
                for (Object[] r : REWARDS) {
                    if ((Integer) r[5] == GOAL_PACK && (Integer) r[6] == pack) {
                        goods.add(new int[] {(Integer) r[3], (Integer) r[4]});
                    }
                }
                if (pack < 0 || pack >= s.packs.length) {
                    error = "There is no such pack.";
                } else if (s.packs[pack]) {
                    error = "This pack is open already.";
                } else if (!ShopService.fits(inv, goods.toArray(new int[0][]))) {
                    error = "The bag is full.";
                } else {
                    for (int[] g : goods) {
                        ShopService.give(inv, g[0], g[1]);
                    }
                    s.packs[pack] = true;
                    if (pack == 1) {
                        s.strength += PACK_POINTS;
                    } else if (pack == 2) {
                        s.agility += PACK_POINTS;
                    } else if (pack == 3) {
                        s.stamina += PACK_POINTS;
                    }
                    server.store.save();
                }
            }
        }
        if (error == null) {
            save();
        }
        c.send(OPEN_PACK, rewardData(ch));
        WorldService.pushItems(c, error == null ? "" : error);
    }

    // ---- the lucky wheel ----

    static int[] prize(int template) {
        for (int[] p : PRIZES) {
            if (p[0] == template) {
                return p;
            }
        }
        return new int[] {template, -1, 0};
    }

    /** bit 1: the wheel tab has something to do (a result or a reward); bit 2: the roll tab (a roll is possible). */
    private int badges(Store.Char ch, State s) {
        int b = 0;
        if (s.resultSlot >= 0 || s.rewardPending) {
            b |= 1;
        }
        synchronized (server.store) {
            if (s.rolls < ROLLS_A_DAY && ch.inventory().count(RING_ITEM) >= RING_COST) {
                b |= 2;
            }
        }
        return b;
    }

    /** Whether prize row a beats row b (0 the best; -1 no prize). */
    static boolean better(int a, int b) {
        return a >= 0 && (b < 0 || a < b);
    }

    private Wire.Out wheelState(Store.Char ch, State s) {
        return new Wire.Out().writeByte(0).writeByte(badges(ch, s)).writeByte(s.position).writeByte(s.resultSlot)
                .writeByte(s.resultType).writeBoolean(s.rewardPending);
    }

    private void bet(Connection c, Store.Char ch, int betIndex) {
        State s = state(ch);
        String error = null;
        synchronized (this) {
            synchronized (server.store) {
                Inventory inv = ch.inventory();
                int tickets = betIndex >= 0 && betIndex < BETS.length ? BETS[betIndex] : -1;
                if (tickets < 0) {
                    error = "Choose a bet.";
                } else if (s.rewardPending) {
                    error = "Claim your reward first.";
                } else if (s.resultSlot >= 0) {
                    error = "Confirm or cancel the last result first.";
                } else if (inv.count(TICKET) < tickets) {
                    error = "You have " + inv.count(TICKET) + " tickets; the bet takes " + tickets + ".";
                } else {
                    inv.removeCount(TICKET, tickets);
                    // a bigger bet draws more cells and keeps the best: 1, 2, 3 or 4 draws
                    s.position = random.nextInt(RING.length);
                    for (int k = 0; k < betIndex; k++) {
                        int other = random.nextInt(RING.length);
                        if (better(prize(RING[other])[1], prize(RING[s.position])[1])) {
                            s.position = other;
                        }
                    }
                    int[] p = prize(RING[s.position]);
                    s.resultSlot = p[1];
                    s.resultType = p[1] < 0 ? -1 : p[2];
                    s.bet = tickets;
                    s.points += tickets;
                    s.dailyPoints += tickets;
                    s.weeklyPoints += tickets;
                    server.store.save();
                }
            }
        }
        if (error != null) {
            c.send(BET, new Wire.Out().writeByte(1).writeUTF(error));
            return;
        }
        save();
        c.send(BET, wheelState(ch, s));
        WorldService.pushItems(c, "");
    }

    /** 74: no byte claims the pending reward; 0 confirms the result (it becomes the reward), 1 cancels it (tickets back). */
    private void wheelClaim(Connection c, Store.Char ch, int choice) {
        State s = state(ch);
        String error = null;
        synchronized (this) {
            synchronized (server.store) {
                Inventory inv = ch.inventory();
                if (choice < 0) {
                    if (!s.rewardPending) {
                        error = "There is no reward to claim.";
                    } else if (s.pendingType == 3 && inv.firstFree(Inventory.BAG) < 0) {
                        error = "The bag is full.";
                    } else {
                        long amount = REWARD_TABLE[s.pendingType][s.pendingSlot];
                        switch (s.pendingType) {
                            case 0:
                                inv.gold += amount;
                                break;
                            case 1:
                                inv.gems += amount;
                                break;
                            case 2:
                                inv.coins += amount;
                                break;
                            default:
                                ShopService.give(inv, ITEM_PRIZE, (int) Math.min(MAX_ITEMS, amount));
                                break;
                        }
                        s.points += REWARD_TABLE[4][s.pendingSlot];
                        s.rewardPending = false;
                        s.pendingSlot = s.pendingType = -1;
                    }
                } else if (s.resultSlot < 0) {
                    error = "There is no result to choose.";
                } else if (choice == 0) {
                    s.rewardPending = true;
                    s.pendingSlot = s.resultSlot;
                    s.pendingType = s.resultType;
                    s.resultSlot = s.resultType = -1;
                } else {
                    inv.add(TICKET, s.bet);
                    s.resultSlot = s.resultType = -1;
                }
                if (error == null) {
                    server.store.save();
                }
            }
        }
        if (error != null) {
            c.send(WHEEL_CLAIM, new Wire.Out().writeByte(1).writeUTF(error));
            return;
        }
        save();
        c.send(WHEEL_CLAIM, wheelState(ch, s));
        WorldService.pushItems(c, "");
    }

    static final int MAX_ITEMS = 999;

    // ---- the roll ring and the summon ring ----

    private Wire.Out rollRing(Store.Char ch) {
        State s = state(ch);
        Wire.Out o = new Wire.Out().writeByte(badges(ch, s)).writeShort(SUMMON_RING.length);
        for (int id : SUMMON_RING) {
            new Inventory.Item(id, 1).write(o);
        }
        return o.writeInt(Math.max(0, ROLLS_A_DAY - s.rolls));
    }

    /** -35: 40 of item 160 for one item of the ring; 10 a day, a free bag slot needed. */
    private void roll(Connection c, Store.Char ch) {
        State s = state(ch);
        String error = null;
        int won = -1;
        synchronized (this) {
            synchronized (server.store) {
                Inventory inv = ch.inventory();
                if (s.rolls >= ROLLS_A_DAY) {
                    error = "No rolls are left today.";
                } else if (inv.count(RING_ITEM) < RING_COST) {
                    error = "You need " + RING_COST + " " + ItemData.get().name(RING_ITEM) + "; you have "
                            + inv.count(RING_ITEM) + ".";
                } else if (inv.firstFree(Inventory.BAG) < 0) {
                    error = "The bag is full.";
                } else {
                    inv.removeCount(RING_ITEM, RING_COST);
                    won = SUMMON_RING[random.nextInt(SUMMON_RING.length)];
                    ShopService.give(inv, won, 1);
                    s.rolls++;
                    server.store.save();
                }
            }
        }
        Wire.Out o = new Wire.Out();
        if (error != null) {
            o.writeByte(1).writeUTF(error);
        } else {
            save();
            o.writeByte(0);
            new Inventory.Item(won, 1).write(o);
            o.writeInt(Math.max(0, ROLLS_A_DAY - s.rolls));
        }
        c.send(ROLL, o);
        if (error == null) {
            WorldService.pushItems(c, "");
        }
    }

    // ---- the five-sector wheel ----

    /**
     * -10 without a byte: the state (a finished round starts again); [B 1]: spin. State 0 takes a
     * ticket (3 a day), state 1 spins again for free. A win gives the prize of that many wins in a
     * row; losing (sector 4) ends the round; after the sixth win it ends as well.
     */
    private void spin(Connection c, Store.Char ch, boolean spinning) {
        State s = state(ch);
        int sector = -1;
        int prize = -1;
        synchronized (this) {
            if (!spinning) {
                if (s.spinState == 2) {
                    s.spinState = 0;
                    s.spinWins = 0;
                    s.spinPrize = -1;
                }
            } else if (s.spinState == 2 || (s.spinState == 0 && s.spinTickets <= 0)) {
                sector = LOSE_SECTOR;
            } else {
                if (s.spinState == 0) {
                    s.spinTickets--;
                    s.spinWins = 0;
                }
                // the chance to lose grows with the wins in a row: 1 in 5, then 2 in 5...
                if (random.nextInt(5) < 1 + s.spinWins / 2) {
                    sector = LOSE_SECTOR;
                    s.spinState = 2;
                } else {
                    sector = random.nextInt(LOSE_SECTOR);
                    prize = SPIN_PRIZES[Math.min(s.spinWins, SPIN_PRIZES.length - 1)];
                    s.spinWins++;
                    s.spinPrize = prize;
                    s.spinState = s.spinWins >= SPIN_PRIZES.length ? 2 : 1;
                }
            }
        }
        if (prize >= 0) {
            String notice = "";
            synchronized (server.store) {
                Inventory inv = ch.inventory();
                int[][] goods = SPIN_GOODS[s.spinWins - 1];
                if (ShopService.fits(inv, goods)) {
                    for (int[] g : goods) {
                        ShopService.give(inv, g[0], g[1]);
                    }
                    server.store.save();
                } else {
                    notice = "The bag is full: the prize is lost.";
                }
            }
            WorldService.pushItems(c, notice);
        }
        if (spinning) {
            save();
        }
        c.send(SPIN, new Wire.Out().writeByte(s.spinState).writeShort(Math.max(0, s.spinPrize)).writeInt(s.spinWins)
                .writeInt(s.spinTickets).writeByte(sector));
    }

    // ---- the events file: one line per character ----

    private synchronized void save() {
        if (file == null) {
            return;
        }
        java.io.StringWriter text = new java.io.StringWriter();
        try (PrintWriter w = new PrintWriter(text)) {
            w.println("# sg316 stand-in: rewards, wheels and ranking points of the characters");
            for (State s : states.values()) {
                StringBuilder claimed = new StringBuilder();
                for (Integer id : s.claimed.keySet()) {
                    claimed.append(claimed.length() == 0 ? "" : ",").append(id);
                }
                long online = onlineMs(s);
                w.println("E\t" + s.charId + "\t" + s.day + "\t" + online + "\t" + s.rolls + "\t" + s.spinTickets + "\t"
                        + s.spinState + "\t" + s.spinWins + "\t" + s.spinPrize + "\t" + s.position + "\t" + s.resultSlot
                        + "\t" + s.resultType + "\t" + s.bet + "\t" + (s.rewardPending ? 1 : 0) + "\t" + s.pendingSlot
                        + "\t" + s.pendingType + "\t" + s.points + "\t" + s.dailyPoints + "\t"
                        + s.weeklyPoints + "\t" + s.week + "\t" + s.given + "\t" + s.arenaWins + "\t"
                        + s.lastRoundCounted + "\t" + (s.packs[0] ? 1 : 0) + (s.packs[1] ? 1 : 0) + (s.packs[2] ? 1 : 0)
                        + (s.packs[3] ? 1 : 0) + "\t" + s.strength + "\t" + s.agility + "\t" + s.stamina + "\t" + claimed);
            }
        }
        Store.write(file, text.toString());
    }

    private void load() {
        for (String[] p : Store.read(file)) {
            if (!p[0].equals("E") || p.length < 28) {
                continue;
            }
            try {
                State s = new State();
                int i = 1;
                s.charId = Integer.parseInt(p[i++]);
                s.day = Long.parseLong(p[i++]);
                s.onlineMs = Long.parseLong(p[i++]);
                s.rolls = Integer.parseInt(p[i++]);
                s.spinTickets = Integer.parseInt(p[i++]);
                s.spinState = Integer.parseInt(p[i++]);
                s.spinWins = Integer.parseInt(p[i++]);
                s.spinPrize = Integer.parseInt(p[i++]);
                s.position = Integer.parseInt(p[i++]);
                s.resultSlot = Integer.parseInt(p[i++]);
                s.resultType = Integer.parseInt(p[i++]);
                s.bet = Integer.parseInt(p[i++]);
                s.rewardPending = "1".equals(p[i++]);
                s.pendingSlot = Integer.parseInt(p[i++]);
                s.pendingType = Integer.parseInt(p[i++]);
                s.points = Long.parseLong(p[i++]);
                s.dailyPoints = Long.parseLong(p[i++]);
                s.weeklyPoints = Long.parseLong(p[i++]);
                s.week = Long.parseLong(p[i++]);
                s.given = Long.parseLong(p[i++]);
                s.arenaWins = Integer.parseInt(p[i++]);
                s.lastRoundCounted = Long.parseLong(p[i++]);
                String packs = p[i++];
                for (int k = 0; k < 4 && k < packs.length(); k++) {
                    s.packs[k] = packs.charAt(k) == '1';
                }
                s.strength = Integer.parseInt(p[i++]);
                s.agility = Integer.parseInt(p[i++]);
                s.stamina = Integer.parseInt(p[i++]);
                for (String id : p[i].split(",")) {
                    if (!id.isEmpty()) {
                        s.claimed.put(Integer.parseInt(id), 2);
                    }
                }
                states.put(s.charId, s);
            } catch (RuntimeException e) {
                System.err.println("[events] bad line in " + file + ": " + e);
            }
        }
    }
}
