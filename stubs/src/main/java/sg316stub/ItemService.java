package sg316stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Items (stubs/PROTOCOL.md, Items and Upgrades): the bag and the equipment (use, equip, take
 * off, split), the item catalogue, the gift dialogs, and the item panels that enhance, refine,
 * upgrade, convert, fuse, combine, take option lines off, inscribe, merge, renew, trade in, take
 * materials and exchange. Every answer is computed from the character's Inventory; the outcome
 * of a chance (enhance, refine, combine) comes from a random source seeded by --item-seed
 * (system property sg316.itemSeed) when one is given, so a run can be repeated.
 */
final class ItemService implements Service {

    // client commands: the bag
    static final byte USE = 65, EQUIP = 66, TAKE_OFF = 67, LISTS = 68, SPLIT = 118, RECEIVE = -83, OFFER = -84,
            LIST_OK = -85, MESSAGE_BOX = 69, SLOT = 60, SLOT_PAIR = 61, MENU_ROW = 53;
    // the item panels: enhance, refine, upgrades, convert, fuse, fusion
    static final byte ENHANCE = -44, REFINE = 107, UPGRADE = -46, UPGRADE_OK = -69, OPTION_UPGRADE = -42,
            CONVERT_PREVIEW = 13, CONVERT = 14, ACTIVATE = -24, FUSE = -25, FUSION_PRICE = -47, FUSION = -50,
            FUSION_TWO = -43, UPGRADE_TWO = 70;
    // the item panels: combine, remove lines, inscribe, merge, renew, trade in, submit, exchange
    static final byte COMBINE = -45, REMOVE_LINES = -47, INSCRIBE_PREVIEW = -52, INSCRIBE = -51, MERGE = 108,
            RENEW = -40, RENEW_TAB = -41, TRADE_IN = -86, SUBMIT = -53, EXCHANGE = -20, EXCHANGE_COMBINE = -34;

    /** The function menu's "Upgrade items" request (60 [S 37]) and the action code of its menu. */
    static final int UPGRADE_MENU = 37;
    /** Talk part: open an item panel [B panel] (GoiRong_UpgradeHandler.OPEN_PANEL). */
    static final int PART_MENU = 0, PART_OPEN_PANEL = 9;
    /** Kinds of the 60/61 answers: 0 talk parts, 2 an item catalogue list. */
    static final int SLOT_TALK = 0, SLOT_CATALOGUE = 2;
    /** The item panels, by their number in the talk part (and the row of the "Upgrade items" menu). */
    static final String[] PANELS = {"Enhance", "Refine", "Upgrade options", "Option slots", "Convert an option",
            "Fuse two pieces", "Fusion", "Fuse two items", "Upgrade two items", "Combine shards",
            "Remove option lines", "Inscribe", "Merge items", "Renew an item", "Renew (type 12)"};
    /** The menu's rows: groups whose sub-menus list the panels from GROUP_FIRST[g] on. */
    static final String[] GROUPS = {"Enhance and refine", "Fusing", "More item panels"};
    static final int[] GROUP_FIRST = {0, 5, 9, PANELS.length};
    static final int P_CONVERT = 4, P_FUSE = 5, P_FUSION = 6, P_OPTION_REMOVE = 10, P_MERGE = 12, P_RENEW = 13;

    // result status
    static final int REFUSED = 0, SUCCESS = 1, FAILURE = 2, SEVERE = 3, CONFIRM = 4;

    // templates and options the rules name
    static final int GOLD_BAG = 22, GIFT_BOX = 700, OFFER_LETTER = 701, CHARM = 823, FUSE_GOLD = 829, SHARD = 683,
            TOKEN = 310, RENEW_STONE = 160;
    static final int OPT_FUSION_SLOTS = 349, OPT_UPGRADE_SLOTS = 350, OPT_ENHANCE_SLOTS = 298, OPT_FUSED = 370;

    static final int ENHANCE_CAP = 16, REFINE_CAP = 14, FUSE_LEVEL = 14, FUSE_GOLD_NEEDED = 150;
    static final long ENHANCE_COST_PER_LEVEL = 50_000, OPTION_UPGRADE_COST = 100_000, CONVERT_COST = 50_000,
            COMBINE_COST = 100_000, TRADE_IN_COST = 100_000, GOLD_BAG_AMOUNT = 1_000, FUSION_COST_PER_ITEM = 20_000,
            RENEW_TAB_COST = 200_000;
    static final int ACTIVATE_GEMS = 60, ACTIVATE_DAYS = 60;
    static final long RENEW_MS = 7 * Inventory.DAY_MS, RENEW_TAB_MS = 1_864_000_000L;

    /** What the server keeps of one connection between two commands. */
    static final class Session {
        int panel = -1;                         // the item panel the server opened last
        long pendingGold;                       // the amount GoiRong_CountDialog receives
        List<Inventory.Item> gift;              // the items GoiRong_ItemListDialog receives
        int[] pendingUpgrade;                   // the -46 that waits for its confirm (-69)
        long activeUntil, nextActivation;       // the converter's activation (s since the epoch)
        long lastBox;                           // the last message box (69), ms
    }

    private final StandInServer server;
    private final Random random;
    private final Map<Connection, Session> sessions = new ConcurrentHashMap<>();

    ItemService(StandInServer server) {
        this.server = server;
        String seed = System.getProperty("sg316.itemSeed", "");
        this.random = seed.isEmpty() ? new Random() : new Random(Long.parseLong(seed));
    }

    private Session session(Connection c) {
        return sessions.computeIfAbsent(c, k -> new Session());
    }

    @Override
    public void left(Connection c) {
        sessions.remove(c);
    }

    /** The bag and the equipment, as soon as the character is in the game. */
    @Override
    public void entered(Connection c) {
        lists(c, LISTS, "");
    }

    /** A chance of percent in 100. */
    private boolean chance(int percent) {
        synchronized (random) {
            return random.nextInt(100) < percent;
        }
    }

    private int roll(int n) {
        synchronized (random) {
            return random.nextInt(n);
        }
    }

    @Override
    public boolean handle(Connection c, Wire.Frame f) throws IOException {
        if (c.character == null) {
            return false;
        }
        Store.Char ch = c.character;
        Inventory inv = ch.inventory();
        Wire.In in = f.in();
        Session s = session(c);
        switch (f.cmd) {
            case LISTS:
                lists(c, LISTS, "");
                return true;
            case USE:
                use(c, s, ch, inv, in.readByte(), in.readShort());
                return true;
            case EQUIP:
                equip(c, ch, inv, in.readByte(), in.readShort());
                return true;
            case TAKE_OFF:
                takeOff(c, inv, in.readByte(), in.readShort());
                return true;
            case SPLIT:
                split(c, inv, in.readShort(), in.readInt());
                return true;
            case RECEIVE:
                receive(c, s, inv);
                return true;
            case LIST_OK:
                receiveGift(c, s, inv);
                return true;
            case SLOT:
            case SLOT_PAIR:
                return slotRequest(c, f.cmd, in.readShort(), f.cmd == SLOT_PAIR ? in.readShort() : -1);
            case MENU_ROW:
                return menuRow(c, s, inv, f);
            case ENHANCE:
                enhance(c, inv, in);
                return true;
            case REFINE:
                refine(c, ch, inv, in);
                return true;
            case UPGRADE:
                upgrade(c, s, inv, in, f.data.length);
                return true;
            case UPGRADE_OK:
                upgradeConfirmed(c, s, inv);
                return true;
            case OPTION_UPGRADE:
                optionUpgrade(c, inv, in);
                return true;
            case CONVERT_PREVIEW:
            case CONVERT:
                convert(c, inv, f.cmd, in);
                return true;
            case ACTIVATE:
                activate(c, s, inv);
                return true;
            case FUSE:
                if (f.data.length != 6) {
                    return false; // a row of the bag item menu
                }
                fuse(c, inv, in);
                return true;
            case FUSION_PRICE: // also REMOVE_LINES: the panel the server opened last tells them apart
                if (s.panel == P_OPTION_REMOVE && f.data.length == 4) {
                    removeLines(c, inv, in);
                } else {
                    fusion(c, inv, f.cmd, in);
                }
                return true;
            case FUSION:
                if (f.data.length == 0) {
                    return false; // the mailbox's bulk action
                }
                fusion(c, inv, f.cmd, in);
                return true;
            case FUSION_TWO:
            case UPGRADE_TWO:
                fuseTwo(c, inv, f.cmd, in);
                return true;
            case COMBINE:
                combine(c, inv, in);
                return true;
            case INSCRIBE_PREVIEW:
            case INSCRIBE:
                inscribe(c, inv, f.cmd, in);
                return true;
            case MERGE:
                merge(c, inv, in);
                return true;
            case RENEW:
            case RENEW_TAB:
                renew(c, inv, f.cmd, in);
                return true;
            case TRADE_IN:
                tradeIn(c, inv, in);
                return true;
            case SUBMIT:
                if (f.data.length % 2 == 0) {
                    return false; // [B tab][B filter]: the top ranking's rows
                }
                submit(c, inv, in);
                return true;
            case EXCHANGE:
                exchange(c, inv, f.cmd, in);
                return true;
            case EXCHANGE_COMBINE:
                if (!isPlaceList(f.data)) {
                    return false; // [S idBuy][S qty]: the shop's purchase
                }
                exchange(c, inv, f.cmd, in);
                return true;
            default:
                return false;
        }
    }

    // ---- answers ----

    /** [U notice] + the item lists + the balances (the answer to 65 / 66 / 67 / 68 / 118). */
    static void lists(Connection c, byte cmd, String notice) {
        Wire.Out o = new Wire.Out().writeUTF(notice);
        c.character.inventory().writeLists(o);
        c.character.inventory().writeMoney(o);
        c.send(cmd, o);
    }

    /** [B status][U text], and unless status is 0 (or 4) the item lists and the balances. */
    private static Wire.Out result(Inventory inv, int status, String text) {
        Wire.Out o = new Wire.Out().writeByte(status).writeUTF(text);
        if (status != REFUSED && status != CONFIRM) {
            inv.writeLists(o);
            inv.writeMoney(o);
        }
        return o;
    }

    private static void refuse(Connection c, byte cmd, String text) {
        c.send(cmd, new Wire.Out().writeByte(REFUSED).writeUTF(text));
    }

    /** A bag index of the payload as the bag's item, or null. */
    private static Inventory.Item bagItem(Inventory inv, int index) {
        return inv.get(Inventory.BAG, index);
    }

    /** The items at distinct bag indexes read from in (n of them); null when one is missing or repeated. */
    private static List<Inventory.Item> bagItems(Inventory inv, Wire.In in, int n) throws IOException {
        List<Inventory.Item> l = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Inventory.Item it = bagItem(inv, in.readShort());
            if (it == null || l.contains(it)) {
                return null;
            }
            l.add(it);
        }
        return l;
    }

    /** [B n] n x [B indexTemp][S index]. */
    private static boolean isPlaceList(byte[] data) {
        return data.length >= 1 && data.length == 1 + 3 * (data[0] & 0xFF);
    }

    // ---- the bag ----

    /** 65: use one unit of a bag item. */
    private void use(Connection c, Session s, Store.Char ch, Inventory inv, int place, int index) {
        Inventory.Item it = inv.get(place, index);
        if (it == null || place != Inventory.BAG) {
            lists(c, USE, "That item is not in the bag.");
            return;
        }
        ItemData.ItemTemplate t = ItemData.get().items.get(it.id);
        if (t == null || it.isEquipment()) {
            lists(c, USE, it.name() + " is worn, not used.");
            return;
        }
        if (t.level > ch.level) {
            lists(c, USE, "You need level " + t.level + " to use " + t.name + ".");
            return;
        }
        if (it.expiry != -1 && it.expiry < System.currentTimeMillis()) {
            lists(c, USE, t.name + " has expired.");
            return;
        }
        String notice;
        if (t.type == 20) {
            // potions: the red one heals 100 HP
            inv.use(place, index, 1);
            if (it.id == 20) {
                ch.hp = Math.min(ch.maxHp, ch.hp + 100);
            }
            notice = "You used " + t.name + ". HP " + ch.hp + "/" + ch.maxHp + ".";
        } else if (it.id == GOLD_BAG) {
            inv.use(place, index, 1);
            s.pendingGold += GOLD_BAG_AMOUNT;
            notice = "";
            c.send(RECEIVE, new Wire.Out().writeByte(0).writeInt((int) s.pendingGold));
        } else if (it.id == GIFT_BOX) {
            if (s.gift != null) {
                lists(c, USE, "Receive the items of the open gift first.");
                return;
            }
            inv.use(place, index, 1);
            s.gift = giftOf(ch);
            Wire.Out o = new Wire.Out().writeByte(0).writeShort(s.gift.size());
            for (Inventory.Item g : s.gift) {
                g.write(o);
            }
            c.send(LIST_OK, o);
            notice = "";
        } else if (it.id == OFFER_LETTER) {
            inv.use(place, index, 1);
            Wire.Out o = new Wire.Out();
            offerOf(ch, 0).write(o);
            offerOf(ch, 1).write(o);
            c.send(OFFER, o);
            notice = "";
        } else {
            // a material: a message box says where it goes (once a second at most)
            long now = System.currentTimeMillis();
            if (now - s.lastBox > 1000) {
                s.lastBox = now;
                c.send(MESSAGE_BOX, new Wire.Out().writeUTF(t.name + " cannot be used by itself: put it into an item panel"
                        + " (function menu, Upgrade items)."));
            }
            lists(c, USE, "");
            return;
        }
        server.store.save();
        lists(c, USE, notice);
    }

    /** What a gift box holds: potions and stones, more for higher levels. */
    static List<Inventory.Item> giftOf(Store.Char ch) {
        List<Inventory.Item> l = new ArrayList<>();
        l.add(Inventory.stack(20, 5 + ch.level));
        l.add(Inventory.stack(24, 2));
        l.add(Inventory.stack(SHARD, 1));
        return l;
    }

    /** The two items an offer letter shows: the class's weapon at +5, and a bag of great refine stones. */
    static Inventory.Item offerOf(Store.Char ch, int which) {
        Inventory.Item it;
        if (which == 0) {
            it = Inventory.gear(ch.charClass == 2 ? 7 : 1, 5, ch.charClass == 2 ? "0,10,10" : "0,12,12");
        } else {
            it = Inventory.stack(25, 10);
        }
        it.index = which;
        return it;
    }

    /** 66: a bag item goes into equipment set 2 at the slot of its type; what was there goes back to the bag. */
    private void equip(Connection c, Store.Char ch, Inventory inv, int place, int index) {
        Inventory.Item it = inv.get(place, index);
        if (it == null || place != Inventory.BAG) {
            lists(c, EQUIP, "That item is not in the bag.");
            return;
        }
        ItemData.ItemTemplate t = ItemData.get().items.get(it.id);
        if (t == null || !it.isEquipment()) {
            lists(c, EQUIP, it.name() + " cannot be worn.");
            return;
        }
        if (t.level > ch.level) {
            lists(c, EQUIP, "Not enough level: " + t.name + " needs level " + t.level + ".");
            return;
        }
        String[] classes = {"every class", "warriors", "mages", "class 3", "class 4"};
        int cls = Math.max(0, readClass(it.id));
        if (cls != 0 && cls != ch.charClass) {
            lists(c, EQUIP, t.name + " is for " + classes[Math.min(cls, classes.length - 1)] + ".");
            return;
        }
        if (it.expiry != -1 && it.expiry < System.currentTimeMillis()) {
            lists(c, EQUIP, t.name + " has expired.");
            return;
        }
        inv.remove(place, index);
        Inventory.Item old = inv.set(Inventory.EQUIP, t.type, it);
        if (old != null) {
            inv.set(Inventory.BAG, index, old);
        }
        server.store.save();
        lists(c, EQUIP, "");
    }

    /** The class a template is for (arr_data's class field), 0 every class. */
    private static int readClass(int id) {
        ItemData.ItemTemplate t = ItemData.get().items.get(id);
        return t == null ? 0 : t.charClass;
    }

    /** 67: an equipped item back into the bag's first free slot. */
    private void takeOff(Connection c, Inventory inv, int place, int index) {
        Inventory.Item it = inv.get(place, index);
        if (it == null || (place != Inventory.EQUIP && place != Inventory.EQUIP2)) {
            lists(c, TAKE_OFF, "That item is not worn.");
            return;
        }
        int free = inv.firstFree(Inventory.BAG);
        if (free < 0) {
            lists(c, TAKE_OFF, "The bag is full.");
            return;
        }
        inv.remove(place, index);
        inv.set(Inventory.BAG, free, it);
        server.store.save();
        lists(c, TAKE_OFF, "");
    }

    /** 118 [S index][I count]: count units of a bag stack move to a new bag slot. */
    private void split(Connection c, Inventory inv, int index, int count) {
        Inventory.Item it = bagItem(inv, index);
        if (it == null) {
            lists(c, SPLIT, "That item is not in the bag.");
            return;
        }
        if (count < 1 || count >= it.quantity) {
            lists(c, SPLIT, "Split 1 to " + (it.quantity - 1) + " of " + it.quantity + ".");
            return;
        }
        int free = inv.firstFree(Inventory.BAG);
        if (free < 0) {
            lists(c, SPLIT, "The bag is full.");
            return;
        }
        Inventory.Item part = it.copy();
        part.quantity = count;
        it.quantity -= count;
        inv.set(Inventory.BAG, free, part);
        server.store.save();
        lists(c, SPLIT, "");
    }

    /** -83: Receive of the count dialog: the gold waiting is added. */
    private void receive(Connection c, Session s, Inventory inv) {
        String text;
        if (s.pendingGold <= 0) {
            text = "There is nothing to receive.";
        } else {
            inv.gold += s.pendingGold;
            text = "You received " + s.pendingGold + " gold. Gold: " + inv.gold + ".";
            s.pendingGold = 0;
            server.store.save();
        }
        c.send(RECEIVE, new Wire.Out().writeByte(1).writeUTF(text));
    }

    /** -85: OK of the item list: the gift's items go into the bag (as many as fit). */
    private void receiveGift(Connection c, Session s, Inventory inv) {
        String text;
        if (s.gift == null) {
            text = "There is nothing to receive.";
        } else {
            int left = 0;
            StringBuilder sb = new StringBuilder();
            for (Inventory.Item g : s.gift) {
                if (inv.add(g.copy()) == null) {
                    left++;
                } else {
                    sb.append(sb.length() == 0 ? "" : ", ").append(g.quantity).append(" ").append(g.name());
                }
            }
            s.gift = null;
            server.store.save();
            text = sb.length() == 0 ? "The bag is full." : "Received " + sb + "." + (left > 0 ? " The bag is full." : "");
        }
        c.send(LIST_OK, new Wire.Out().writeByte(1).writeUTF(text));
        lists(c, LISTS, "");
    }

    // ---- the function menu's requests: the item catalogue, the "Upgrade items" menu ----

    /**
     * 60 [S 37]: the menu of the item panels. 61 [S type][S page] (types 8-17, 20-29) and 60 [S 18]:
     * a page of the item catalogue.
     */
    private boolean slotRequest(Connection c, byte cmd, int n, int page) {
        Wire.Out o = new Wire.Out();
        if (cmd == SLOT && n == UPGRADE_MENU) {
            // a row "group,panel,panel..." opens a sub-menu of its panels (OptionMenu)
            o.writeByte(SLOT_TALK).writeByte(PART_MENU).writeUTF("Upgrade items").writeByte(GROUPS.length);
            for (int g = 0; g < GROUPS.length; g++) {
                StringBuilder row = new StringBuilder(GROUPS[g]);
                for (int p = GROUP_FIRST[g]; p < GROUP_FIRST[g + 1]; p++) {
                    row.append(',').append(PANELS[p]);
                }
                o.writeUTF(row.toString());
            }
            o.writeShort(UPGRADE_MENU).writeShort(-1);
            c.send(cmd, o);
            return true;
        }
        boolean paged = (n >= 8 && n <= 17) || (n >= 20 && n <= 29);
        if ((cmd == SLOT_PAIR && paged) || (cmd == SLOT && n == 18)) {
            // page 0 of the tiers opens the catalogue with its other tab names (tab -1)
            int tab = cmd == SLOT_PAIR ? page - 1 : 0;
            List<Inventory.Item> items = catalogue(n, Math.max(1, page), c.character);
            o.writeByte(SLOT_CATALOGUE).writeByte(n).writeUTF(catalogueTitle(n)).writeByte(tab).writeShort(items.size());
            for (Inventory.Item it : items) {
                it.write(o);
            }
            c.send(cmd, o);
            return true;
        }
        return false;
    }

    static String catalogueTitle(int type) {
        if (type == 8) {
            return "Tiers";
        } else if (type >= 9 && type <= 13) {
            return "Task " + (type - 8) + " goods";
        } else if (type >= 14 && type <= 17) {
            return "Area " + (type - 13) + " goods";
        } else if (type == 18) {
            return "Quest items";
        }
        return "Goods " + type;
    }

    /**
     * A catalogue page: tiers (type 8) show every piece of equipment at +3 per tier above the
     * first; tasks (9-13) and areas (14-17) the equipment of the page's class (0: all) with
     * (type - 8) or (type - 13) levels; quest items (18) the materials handed in; others nothing.
     */
    static List<Inventory.Item> catalogue(int type, int page, Store.Char ch) {
        List<Inventory.Item> l = new ArrayList<>();
        ItemData d = ItemData.get();
        List<Integer> ids = new ArrayList<>(d.items.keySet());
        java.util.Collections.sort(ids);
        for (int id : ids) {
            ItemData.ItemTemplate t = d.items.get(id);
            Inventory.Item it = null;
            if (type == 18) {
                if ((id >= 171 && id <= 173) || (id >= 355 && id <= 363)) {
                    it = Inventory.stack(id, 5);
                }
            } else if (d.isEquipment(id)) {
                if (type == 8) {
                    it = Inventory.gear(id, 3 * (page - 1), Options.encode(Options.parse(t.options)).replace(",-1", ""));
                } else if (type >= 9 && type <= 17 && (t.charClass == 0 || t.charClass == page)) {
                    it = Inventory.gear(id, type <= 13 ? type - 8 : type - 13, "");
                }
            }
            if (it != null) {
                it.index = l.size();
                l.add(it);
            }
        }
        return l;
    }

    /** 53 [S 37][B group][B row]: a row of the "Upgrade items" sub-menus opens that panel (talk part 9). */
    private boolean menuRow(Connection c, Session s, Inventory inv, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        if (f.data.length != 4 || in.readShort() != UPGRADE_MENU) {
            return false;
        }
        int group = in.readByte();
        int row = group >= 0 && group < GROUPS.length ? GROUP_FIRST[group] + in.readByte() : -1;
        if (row < GROUP_FIRST[Math.max(0, group)] || row >= GROUP_FIRST[Math.min(group + 1, GROUPS.length)]) {
            return false;
        }
        Wire.Out o = new Wire.Out().writeByte(PART_OPEN_PANEL).writeByte(row);
        if (row == P_CONVERT) {
            Inventory.Item it = firstWith(inv, 14);
            if (it == null) {
                c.send(MENU_ROW, new Wire.Out().writeByte(2).writeUTF("You have no item with a rune line to convert."));
                return true;
            }
            o.writeByte(it.place).writeShort(it.index);
        } else if (row == P_MERGE) {
            o.writeBoolean(false);
        } else if (row == P_RENEW) {
            Inventory.Item it = firstExpiring(inv);
            o.writeByte(it == null ? 0 : it.place).writeShort(it == null ? -1 : it.index);
        }
        s.panel = row;
        c.send(MENU_ROW, o);
        return true;
    }

    /** The first bag or worn item with an option line of that option type. */
    private static Inventory.Item firstWith(Inventory inv, int optionType) {
        for (Inventory.Item[] l : inv.places) {
            for (Inventory.Item it : l) {
                if (it != null) {
                    for (int[] op : Options.parse(it.options)) {
                        if (ItemData.get().optionType(op[0]) == optionType) {
                            return it;
                        }
                    }
                }
            }
        }
        return null;
    }

    private static Inventory.Item firstExpiring(Inventory inv) {
        for (Inventory.Item it : inv.list(Inventory.BAG)) {
            if (it != null && it.expiry != -1) {
                return it;
            }
        }
        return null;
    }

    // ---- the item panels: enhance, refine, upgrades, convert, fuse, fusion ----

    /** -44 it [B n] n x material: +1 level (cap 16) at (level after) x 50 000 gold, rate 64 - 2 x level %. */
    private void enhance(Connection c, Inventory inv, Wire.In in) throws IOException {
        Inventory.Item it = inv.get(in.readByte(), in.readShort());
        List<Inventory.Item> mats = bagItems(inv, in, in.readByte());
        if (it == null || mats == null || mats.isEmpty() || mats.contains(it)) {
            refuse(c, ENHANCE, "Put an item and at least one material in.");
            return;
        }
        if (it.level >= ENHANCE_CAP) {
            refuse(c, ENHANCE, it.name() + " is at +" + ENHANCE_CAP + " already.");
            return;
        }
        long cost = (it.level + 1) * ENHANCE_COST_PER_LEVEL;
        if (inv.gold < cost) {
            refuse(c, ENHANCE, "Enhancing costs " + cost + " gold.");
            return;
        }
        inv.gold -= cost;
        useOne(inv, mats);
        int status;
        if (chance(64 - 2 * it.level)) {
            it.level++;
            status = SUCCESS;
        } else {
            status = FAILURE;
        }
        server.store.save();
        c.send(ENHANCE, result(inv, status, status == SUCCESS ? it.name() + " is now +" + it.level + "."
                : "The enhancement failed; the materials are used."));
    }

    /** One unit of each material. */
    private static void useOne(Inventory inv, List<Inventory.Item> mats) {
        for (Inventory.Item m : mats) {
            inv.use(m.place, m.index, 1);
        }
    }

    /** The refine tier of a piece of equipment: A weapons (type 2), C jewellery (5, 9), B the rest. */
    static String refineTier(int templateId) {
        int type = ItemData.get().type(templateId);
        return type == 2 ? "A" : type == 5 || type == 9 ? "C" : "B";
    }

    /** The refine rate in percent: material weight x 100 / costTier[level after], at most 80 + level. */
    static int refineRate(Inventory.Item it, List<Inventory.Item> mats) {
        int after = Math.min(REFINE_CAP, it.level + 1);
        int[] need = ItemData.get().table("costTier" + refineTier(it.id));
        long weight = 0;
        for (Inventory.Item m : mats) {
            Integer w = ItemData.get().weights.get(m.id);
            weight += w == null ? 0 : w;
        }
        long rate = after < need.length && need[after] > 0 ? weight * 100 / need[after] : 0;
        return (int) Math.min(rate, Math.min(100, 80 + it.level));
    }

    /**
     * 107 it [S charm] [B n] n x material: +1 level (cap 14) at the rate the panel shows, costing
     * powerTier[level after] power. A failure loses a level from +5 on (severe), unless the charm
     * 823 was put in (it is used instead).
     */
    private void refine(Connection c, Store.Char ch, Inventory inv, Wire.In in) throws IOException {
        Inventory.Item it = inv.get(in.readByte(), in.readShort());
        int charmIndex = in.readShort();
        List<Inventory.Item> mats = bagItems(inv, in, in.readByte());
        Inventory.Item charm = charmIndex < 0 ? null : bagItem(inv, charmIndex);
        if (it == null || !it.isEquipment() || mats == null || mats.isEmpty()) {
            refuse(c, REFINE, "Put a piece of equipment and refine materials in.");
            return;
        }
        if (it.level >= REFINE_CAP) {
            refuse(c, REFINE, it.name() + " is refined to +" + REFINE_CAP + " already.");
            return;
        }
        if (charm != null && charm.id != CHARM) {
            refuse(c, REFINE, "Only a Refine Charm goes into the charm slot.");
            return;
        }
        int rate = refineRate(it, mats);
        if (rate < 10) {
            refuse(c, REFINE, "The success rate is below 10%: add materials.");
            return;
        }
        int[] costs = ItemData.get().table("powerTier" + refineTier(it.id));
        int cost = it.level + 1 < costs.length ? costs[it.level + 1] : 0;
        if (ch.power < cost) {
            refuse(c, REFINE, "Refining to +" + (it.level + 1) + " takes " + cost + " power.");
            return;
        }
        ch.power -= cost;
        useOne(inv, mats);
        int status;
        String text;
        if (chance(rate)) {
            it.level++;
            status = SUCCESS;
            text = it.name() + " is refined to +" + it.level + ".";
        } else if (charm != null) {
            inv.use(charm.place, charm.index, 1);
            status = FAILURE;
            text = "The refine failed; the charm kept the level.";
        } else if (it.level >= 5) {
            it.level--;
            status = SEVERE;
            text = "The refine failed badly: " + it.name() + " fell to +" + it.level + ".";
        } else {
            status = FAILURE;
            text = "The refine failed; the materials are used.";
        }
        server.store.save();
        c.send(REFINE, result(inv, status, text).writeLong(ch.power));
    }

    /**
     * -46 it [S mat1] [[S mat2]]: the material's type decides. 35: each fusion-slot line (349)
     * below its max gains 1 and the material's first option is added after it; 36: the last
     * upgrade-slot line (350) below its max gains 1 and the material's option is set in after it
     * (socketed: its fourth field 1), not twice of one option type; 32 / 31: the material's id is
     * an option raised by the levels the materials pay for (upgradeCosts), up to 16 (17 fused),
     * added after the enhance-slot line (298) when the item lacks it. Bound materials on an
     * unbound item ask first (status 4; OK sends -69).
     */
    private void upgrade(Connection c, Session s, Inventory inv, Wire.In in, int length) throws IOException {
        int place = in.readByte();
        int index = in.readShort();
        int m1 = in.readShort();
        int m2 = length >= 7 ? in.readShort() : -1;
        Inventory.Item it = inv.get(place, index);
        Inventory.Item mat = bagItem(inv, m1);
        if (it == null || !it.isEquipment() || mat == null) {
            refuse(c, UPGRADE, "Put a piece of equipment and a material in.");
            return;
        }
        Inventory.Item mat2 = m2 < 0 ? null : bagItem(inv, m2);
        if ((m2 >= 0 && (mat2 == null || mat2.id != mat.id || mat2 == mat))) {
            refuse(c, UPGRADE, "Both materials must be the same.");
            return;
        }
        int[] pending = {place, index, m1, m2};
        if ((mat.lock || (mat2 != null && mat2.lock)) && !it.lock) {
            s.pendingUpgrade = pending;
            c.send(UPGRADE, result(inv, CONFIRM, "The materials are bound: " + it.name()
                    + " will be bound too. Upgrade it?"));
            return;
        }
        doUpgrade(c, UPGRADE, inv, pending);
    }

    private void upgradeConfirmed(Connection c, Session s, Inventory inv) {
        int[] p = s.pendingUpgrade;
        s.pendingUpgrade = null;
        if (p == null) {
            refuse(c, UPGRADE_OK, "There is no upgrade to confirm.");
            return;
        }
        doUpgrade(c, UPGRADE_OK, inv, p);
    }

    private void doUpgrade(Connection c, byte cmd, Inventory inv, int[] p) {
        Inventory.Item it = inv.get(p[0], p[1]);
        Inventory.Item mat = bagItem(inv, p[2]);
        Inventory.Item mat2 = p[3] < 0 ? null : bagItem(inv, p[3]);
        if (it == null || mat == null) {
            refuse(c, cmd, "The items are gone.");
            return;
        }
        int type = ItemData.get().type(mat.id);
        List<int[]> ops = Options.parse(it.options);
        String error = null;
        int used = 1;
        if (type == 35 || type == 36) {
            List<int[]> matOps = Options.parse(mat.options.isEmpty() ? ItemData.get().items.get(mat.id).options : mat.options);
            if (matOps.isEmpty()) {
                error = mat.name() + " holds no option.";
            } else if (type == 35) {
                error = Options.addAfterSlots(ops, OPT_FUSION_SLOTS, matOps.get(0)) ? null
                        : it.name() + " has no free fusion slot.";
            } else {
                error = Options.socket(ops, OPT_UPGRADE_SLOTS, matOps.get(0));
            }
        } else if (type == 31 || type == 32) {
            int count = mat.quantity + (mat2 == null ? 0 : mat2.quantity);
            int cap = Options.value(ops, OPT_FUSED) > 0 ? 17 : 16;
            int[] op = Options.find(ops, mat.id);
            if (op == null) {
                int[] slots = Options.find(ops, OPT_ENHANCE_SLOTS);
                int type8 = Options.countType(ops, 8);
                if (slots == null || type8 >= Math.max(0, slots[2])) {
                    error = it.name() + " has no free enhance slot.";
                } else {
                    op = new int[] {mat.id, 0, -1};
                    ops.add(ops.indexOf(slots) + 1, op);
                    slots[1] = type8 + 1;
                }
            }
            if (error == null) {
                int[] costs = ItemData.get().table("upgradeCosts");
                int spent = 0;
                int level = op[1];
                while (level < cap && level + 1 < costs.length && spent + costs[level + 1] <= count) {
                    spent += costs[level + 1];
                    level++;
                }
                if (level == op[1]) {
                    error = level >= cap ? "The option is at its top level." : "Not enough materials for the next level.";
                } else {
                    op[1] = level;
                    used = spent;
                }
            }
        } else {
            error = mat.name() + " is not an upgrade material.";
        }
        if (error != null) {
            refuse(c, cmd, error);
            return;
        }
        it.options = Options.encode(ops);
        it.lock |= mat.lock;
        int fromFirst = Math.min(used, mat.quantity);
        inv.use(mat.place, mat.index, fromFirst);
        if (mat2 != null && used > fromFirst) {
            inv.use(mat2.place, mat2.index, used - fromFirst);
        }
        server.store.save();
        c.send(cmd, result(inv, SUCCESS, it.name() + " is upgraded."));
    }

    /**
     * -42 it [B mode]: mode 0 raises the max of the fusion-slot line 349 (up to 4), 1 of 350 (up
     * to 7), 2 of 298 (up to 5), adding the line at 0 when missing. 100 000 gems while the max is
     * below 3 / 6 / 4, else 100 000 coins.
     */
    private void optionUpgrade(Connection c, Inventory inv, Wire.In in) throws IOException {
        Inventory.Item it = inv.get(in.readByte(), in.readShort());
        int mode = in.readByte();
        int[] ids = {OPT_FUSION_SLOTS, OPT_UPGRADE_SLOTS, OPT_ENHANCE_SLOTS};
        int[] tops = {4, 7, 5};
        int[] gemsBelow = {3, 6, 4};
        if (it == null || !it.isEquipment() || mode < 0 || mode > 2) {
            refuse(c, OPTION_UPGRADE, "Put a piece of equipment in.");
            return;
        }
        List<int[]> ops = Options.parse(it.options);
        int[] op = Options.find(ops, ids[mode]);
        int max = op == null ? 0 : op[2];
        if (max >= tops[mode]) {
            refuse(c, OPTION_UPGRADE, "That line is at its top already.");
            return;
        }
        boolean gems = max < gemsBelow[mode];
        if ((gems ? inv.gems : inv.coins) < OPTION_UPGRADE_COST) {
            refuse(c, OPTION_UPGRADE, "It costs " + OPTION_UPGRADE_COST + (gems ? " gems." : " coins."));
            return;
        }
        if (gems) {
            inv.gems -= OPTION_UPGRADE_COST;
        } else {
            inv.coins -= OPTION_UPGRADE_COST;
        }
        if (op == null) {
            op = new int[] {ids[mode], 0, 0};
            ops.add(op);
        }
        op[2] = max + 1;
        it.options = Options.encode(ops);
        server.store.save();
        c.send(OPTION_UPGRADE, result(inv, SUCCESS, ""));
    }

    /**
     * 13 / 14 it [S optA][S optB]: converting into template optA (the item's own template or one
     * named like a rune line of it, GoiRong_OptionConvertDialog): the lines named like optA go,
     * a line "id,0,0" comes for each option named like the item's own template, and the item
     * becomes template optA. 13 answers [B 1] + that item as a preview, 14 does it for 50 000
     * coins. Converting into its own template changes nothing and is refused.
     */
    private void convert(Connection c, Inventory inv, byte cmd, Wire.In in) throws IOException {
        Inventory.Item it = inv.get(in.readByte(), in.readShort());
        int optA = in.readShort();
        in.readShort();
        ItemData d = ItemData.get();
        String error = it == null ? "The item is gone." : optA == it.id || !d.items.containsKey(optA)
                ? "Choose a rune line to convert." : null;
        List<int[]> ops = new ArrayList<>();
        if (error == null) {
            String target = d.name(optA);
            for (int[] op : Options.parse(it.options)) {
                ItemData.OptionTemplate t = d.options.get(op[0]);
                if (t == null || !t.name.equalsIgnoreCase(target)) {
                    ops.add(op);
                }
            }
            for (ItemData.OptionTemplate t : d.options.values()) {
                if (t.name.equalsIgnoreCase(it.name())) {
                    ops.add(new int[] {t.id, 0, 0});
                }
            }
        }
        if (cmd == CONVERT_PREVIEW) {
            if (error != null) {
                c.send(cmd, new Wire.Out().writeByte(0).writeUTF(error));
            } else {
                Inventory.Item preview = it.copy();
                preview.id = optA;
                preview.options = Options.encode(ops);
                Wire.Out o = new Wire.Out().writeByte(1);
                preview.write(o);
                c.send(cmd, o);
            }
            return;
        }
        if (error == null && inv.coins < CONVERT_COST) {
            error = "Converting costs " + CONVERT_COST + " coins.";
        }
        if (error != null) {
            refuse(c, cmd, error);
            return;
        }
        inv.coins -= CONVERT_COST;
        String from = it.name();
        it.id = optA;
        it.options = Options.encode(ops);
        server.store.save();
        c.send(cmd, result(inv, SUCCESS, from + " is converted into " + it.name() + "."));
    }

    /** -24: the converter's activation, 60 gems for 60 days (the dialog's confirm), once a day. */
    private void activate(Connection c, Session s, Inventory inv) {
        long now = System.currentTimeMillis() / 1000;
        if (now < s.nextActivation) {
            refuse(c, ACTIVATE, "The converter can be activated again in " + ((s.nextActivation - now) / 60 + 1) + " minutes.");
            return;
        }
        if (inv.gems < ACTIVATE_GEMS) {
            refuse(c, ACTIVATE, "Activating costs " + ACTIVATE_GEMS + " gems.");
            return;
        }
        inv.gems -= ACTIVATE_GEMS;
        s.activeUntil = now + ACTIVATE_DAYS * 24 * 3600;
        s.nextActivation = now + 24 * 3600;
        server.store.save();
        Wire.Out o = new Wire.Out().writeByte(SUCCESS).writeUTF("The converter is active for " + ACTIVATE_DAYS + " days.")
                .writeInt((int) s.activeUntil).writeInt((int) s.nextActivation);
        inv.writeMoney(o);
        c.send(ACTIVATE, o);
    }

    /**
     * -25 it base, it other: two unlocked, lasting pieces of equipment of one type at +14 or more,
     * with options; 150 Fuse Gold. The base gains the other's options (values added by id) and
     * its fused line 370 goes up by one; the other is used up. Answer: result + [B step][B level].
     */
    private void fuse(Connection c, Inventory inv, Wire.In in) throws IOException {
        Inventory.Item base = inv.get(in.readByte(), in.readShort());
        Inventory.Item other = inv.get(in.readByte(), in.readShort());
        String error = null;
        if (base == null || other == null || base == other) {
            error = "Put two pieces of equipment in.";
        } else if (!base.isEquipment() || ItemData.get().type(base.id) != ItemData.get().type(other.id)) {
            error = "Both pieces must be equipment of one kind.";
        } else if (base.level < FUSE_LEVEL || other.level < FUSE_LEVEL) {
            error = "Both pieces must be +" + FUSE_LEVEL + " or more.";
        } else if (base.lock || other.lock || base.expiry != -1 || other.expiry != -1) {
            error = "Bound or temporary pieces cannot be fused.";
        } else if (base.options.isEmpty() || other.options.isEmpty()) {
            error = "Both pieces need options.";
        } else if (inv.count(FUSE_GOLD) < FUSE_GOLD_NEEDED) {
            error = "Fusing takes " + FUSE_GOLD_NEEDED + " Fuse Gold.";
        }
        if (error != null) {
            refuse(c, FUSE, error);
            return;
        }
        inv.removeCount(FUSE_GOLD, FUSE_GOLD_NEEDED);
        List<int[]> ops = Options.parse(base.options);
        Options.addAll(ops, Options.parse(other.options));
        int[] fused = Options.find(ops, OPT_FUSED);
        if (fused == null) {
            fused = new int[] {OPT_FUSED, 0, -1};
            ops.add(fused);
        }
        fused[1]++;
        base.options = Options.encode(ops);
        inv.remove(other.place, other.index);
        server.store.save();
        c.send(FUSE, result(inv, SUCCESS, base.name() + " is fused (" + fused[1] + ").")
                .writeByte(fused[1] == 1 ? 1 : 2).writeByte(fused[1] - 1));
    }

    /**
     * -47 [B n] n x it (the price) and -50 (the fusion): the fodder of the highest level is the
     * base; the result is the base at +0 with all fodder options summed by id, bound, with the
     * latest expiry; it costs 20 000 coins per piece.
     */
    private void fusion(Connection c, Inventory inv, byte cmd, Wire.In in) throws IOException {
        int n = in.readByte();
        List<Inventory.Item> fodder = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Inventory.Item it = inv.get(in.readByte(), in.readShort());
            if (it == null || fodder.contains(it) || !it.isEquipment()) {
                fodder = null;
                break;
            }
            fodder.add(it);
        }
        String error = fodder == null ? "A piece is gone." : cmd == FUSION && fodder.size() < 2 ? "Put two pieces in at least."
                : fodder.isEmpty() ? "Put the pieces in." : null;
        long cost = fodder == null ? 0 : FUSION_COST_PER_ITEM * fodder.size();
        if (error == null && cmd == FUSION && inv.coins < cost) {
            error = "The fusion costs " + cost + " coins.";
        }
        if (error != null) {
            c.send(cmd, new Wire.Out().writeByte(REFUSED).writeUTF(error));
            return;
        }
        Inventory.Item base = fodder.get(0);
        for (Inventory.Item it : fodder) {
            if (it.level > base.level) {
                base = it;
            }
        }
        if (cmd == FUSION_PRICE) {
            c.send(cmd, new Wire.Out().writeByte(1).writeInt((int) cost).writeByte(base.place).writeShort(base.index));
            return;
        }
        List<int[]> ops = new ArrayList<>();
        long expiry = -1;
        for (Inventory.Item it : fodder) {
            Options.addAll(ops, Options.parse(it.options));
            expiry = it.expiry == -1 ? expiry : Math.max(expiry, it.expiry);
            if (it != base) {
                inv.remove(it.place, it.index);
            }
        }
        inv.coins -= cost;
        base.level = 0;
        base.lock = true;
        base.expiry = expiry;
        base.options = Options.encode(ops);
        server.store.save();
        c.send(cmd, result(inv, SUCCESS, "The fusion made " + base.name() + "."));
    }

    /**
     * -43 / 70 it, it, [S material]: two pieces of one type. -43 (a fusion stone, type 34): the
     * first gains the second's options; 70 (stones 157 / 158; above +10 only those, above +14
     * only 158): the first goes up a level (cap 16). The second piece and one material are used.
     */
    private void fuseTwo(Connection c, Inventory inv, byte cmd, Wire.In in) throws IOException {
        Inventory.Item a = inv.get(in.readByte(), in.readShort());
        Inventory.Item b = inv.get(in.readByte(), in.readShort());
        Inventory.Item mat = bagItem(inv, in.readShort());
        String error = null;
        if (a == null || b == null || mat == null || a == b) {
            error = "Put two items and a material in.";
        } else if (ItemData.get().type(a.id) != ItemData.get().type(b.id) || !a.isEquipment()) {
            error = "Both items must be equipment of one kind.";
        } else if (cmd == FUSION_TWO && ItemData.get().type(mat.id) != 34) {
            error = "A fusion needs a Fusion Stone.";
        } else if (cmd == UPGRADE_TWO && mat.id != 157 && mat.id != 158) {
            error = "An upgrade needs an Upgrade Stone.";
        } else if (cmd == UPGRADE_TWO && (a.level > 14 && mat.id != 158 || a.level > 10 && mat.id != 157 && mat.id != 158)) {
            error = "This level needs a Great Upgrade Stone.";
        } else if (cmd == UPGRADE_TWO && a.level >= ENHANCE_CAP) {
            error = a.name() + " is at +" + ENHANCE_CAP + " already.";
        }
        if (error != null) {
            refuse(c, cmd, error);
            return;
        }
        if (cmd == FUSION_TWO) {
            List<int[]> ops = Options.parse(a.options);
            Options.addAll(ops, Options.parse(b.options));
            a.options = Options.encode(ops);
        } else {
            a.level++;
        }
        inv.remove(b.place, b.index);
        inv.use(mat.place, mat.index, 1);
        server.store.save();
        c.send(cmd, result(inv, SUCCESS, cmd == FUSION_TWO ? a.name() + " took the options of the other piece."
                : a.name() + " is upgraded to +" + a.level + "."));
    }

    // ---- the item panels: combine, remove lines, inscribe, merge, renew, trade in, submit, exchange ----

    /**
     * -45 [B n] n x bag index: four Combine Shards (683) from the stacks put in and 100 000 coins;
     * 80 % of the time one of three prizes (answer: result + [B prize slot 1-3] + item), else
     * nothing (status 2).
     */
    private void combine(Connection c, Inventory inv, Wire.In in) throws IOException {
        List<Inventory.Item> l = bagItems(inv, in, in.readByte());
        int units = 0;
        boolean onlyShards = l != null;
        for (int i = 0; l != null && i < l.size(); i++) {
            units += l.get(i).quantity;
            onlyShards &= l.get(i).id == SHARD;
        }
        if (l == null || l.isEmpty() || l.size() > 4 || !onlyShards) {
            refuse(c, COMBINE, "Put Combine Shards in.");
            return;
        }
        if (units < 4) {
            refuse(c, COMBINE, "Four Combine Shards are needed.");
            return;
        }
        if (inv.coins < COMBINE_COST) {
            refuse(c, COMBINE, "Combining costs " + COMBINE_COST + " coins.");
            return;
        }
        inv.coins -= COMBINE_COST;
        int need = 4;
        for (Inventory.Item it : l) {
            need -= inv.use(it.place, it.index, need);
        }
        if (!chance(80)) {
            server.store.save();
            c.send(COMBINE, result(inv, FAILURE, "The shards crumbled."));
            return;
        }
        int slot = 1 + roll(3);
        int[][] prizes = {{25, 3}, {158, 1}, {823, 1}};
        Inventory.Item prize = Inventory.stack(prizes[slot - 1][0], prizes[slot - 1][1]);
        Inventory.Item got = inv.add(prize);
        server.store.save();
        Wire.Out o = result(inv, SUCCESS, got == null ? "The bag is full: the prize is lost." : "").writeByte(slot);
        prize.write(o);
        c.send(COMBINE, o);
    }

    /** Stat types of option lines (ItemOption.isStatType). */
    static boolean isStatType(int type) {
        return type == 19 || type == 3 || type == 11 || type == 4 || type == 12 || type == 5 || type == 6 || type == 7
                || type == 10;
    }

    /** A line the option-removing panel takes off: types 8, 17 and the stat types. */
    static boolean isRemovable(int[] op) {
        int type = ItemData.get().optionType(op[0]);
        return type == 8 || type == 17 || isStatType(type);
    }

    /** The item a removed line gives back, as ItemOption.getRelatedId: by its type, else by its id; -1 none. */
    static int relatedId(int[] op) {
        switch (ItemData.get().optionType(op[0])) {
            case 17:
                return 791;
            case 3:
                return 793;
            case 11:
                return 794;
            case 19:
                return 792;
            case 4:
                return 795;
            case 12:
                return 796;
            case 5:
                return 797;
            case 6:
                return 798;
            default:
                return op[0] >= 199 && op[0] <= 206 ? op[0] + 207 : -1;
        }
    }

    /**
     * -47 it [B line]: line 0 takes every removable line off (the slot counters 349 / 350 / 298
     * drop to 0), line n the n-th (the counter of its kind drops by 1). As the panel's preview, each
     * line with an item (relatedId) gives it back bound and carrying the line, a type-8 line its worth
     * in gold (levelCosts[0..extra field]); the cost is each item's quantity (a type-8 line: its worth),
     * those of a type-32 item summed and divided by 200.
     */
    private void removeLines(Connection c, Inventory inv, Wire.In in) throws IOException {
        Inventory.Item it = inv.get(in.readByte(), in.readShort());
        int line = in.readByte();
        if (it == null) {
            refuse(c, REMOVE_LINES, "Put an item in.");
            return;
        }
        List<int[]> ops = Options.parse(it.options);
        List<int[]> removable = new ArrayList<>();
        for (int[] op : ops) {
            if (isRemovable(op)) {
                removable.add(op);
            }
        }
        if (removable.isEmpty() || line < 0 || line > removable.size()) {
            refuse(c, REMOVE_LINES, "That line cannot be removed.");
            return;
        }
        List<int[]> taken = line == 0 ? removable : List.of(removable.get(line - 1));
        List<Inventory.Item> given = new ArrayList<>();
        long gold = 0, worthInType32 = 0, cost = 0;
        long[] levelCosts = ItemData.get().levelCosts;
        for (int[] op : taken) {
            int related = relatedId(op);
            if (related < 0) {
                continue;
            }
            long quantity = 1;
            if (ItemData.get().optionType(op[0]) == 8) {
                quantity = 0;
                for (int i = 0; i <= (op.length > 3 ? op[3] : 0) && i < levelCosts.length; i++) {
                    quantity += levelCosts[i];
                }
                gold += quantity;
            } else {
                Inventory.Item back = new Inventory.Item(related, 1);
                back.lock = true;
                back.options = Options.encode(List.of(op));
                given.add(back);
            }
            ItemData.ItemTemplate t = ItemData.get().items.get(related);
            if (t != null && t.type == 32) {
                worthInType32 += quantity;
            } else {
                cost += quantity;
            }
        }
        cost += worthInType32 / 200;
        if (inv.gold < cost) {
            refuse(c, REMOVE_LINES, "Removing costs " + cost + " gold.");
            return;
        }
        if (inv.freeSlots(Inventory.BAG) < given.size()) {
            refuse(c, REMOVE_LINES, "The bag is full.");
            return;
        }
        ops.removeAll(taken);
        // as the panel's preview: the line's kind names its counter (17: 349, 8: 298, a stat: 350);
        // all lines keep only types 2, 50, 18, option 370 and the counters
        int kind = ItemData.get().optionType(taken.get(0)[0]);
        int counter = kind == 17 ? OPT_FUSION_SLOTS : kind == 8 ? OPT_ENHANCE_SLOTS : OPT_UPGRADE_SLOTS;
        for (int[] op : new ArrayList<>(ops)) {
            int type = ItemData.get().optionType(op[0]);
            if (op[0] == OPT_FUSION_SLOTS || op[0] == OPT_UPGRADE_SLOTS || op[0] == OPT_ENHANCE_SLOTS) {
                op[1] = line == 0 ? 0 : Math.max(0, op[1] - (op[0] == counter ? 1 : 0));
            } else if (line == 0 && type != 2 && type != 50 && type != 18 && op[0] != OPT_FUSED) {
                ops.remove(op);
            }
        }
        it.options = Options.encode(ops);
        inv.gold += gold - cost;
        for (Inventory.Item back : given) {
            inv.add(back);
        }
        server.store.save();
        c.send(REMOVE_LINES, result(inv, SUCCESS, taken.size() + " line(s) removed from " + it.name() + "."));
    }

    /** The items inscribing gives: per rune line (type 14) the [optionItems] item of its name. */
    static List<Inventory.Item> inscribeItems(Inventory.Item it) {
        List<Inventory.Item> l = new ArrayList<>();
        for (int[] op : Options.parse(it.options)) {
            ItemData.OptionTemplate t = ItemData.get().options.get(op[0]);
            Integer id = t == null || t.type != 14 ? null : ItemData.get().optionItems.get(t.name);
            if (id != null) {
                l.add(Inventory.stack(id, Math.max(1, op[1])));
            }
        }
        return l;
    }

    /**
     * -52 it: the preview ([B 1][B n] n x item: the source without its rune lines, then the items
     * they give); -51 it: does it (the source must be +1 or more; the rune lines leave it and
     * their items go into the bag; the level drops by one).
     */
    private void inscribe(Connection c, Inventory inv, byte cmd, Wire.In in) throws IOException {
        Inventory.Item it = inv.get(in.readByte(), in.readShort());
        List<Inventory.Item> gives = it == null ? new ArrayList<>() : inscribeItems(it);
        String error = it == null ? "Put an item in." : gives.isEmpty() ? it.name() + " has no rune line."
                : cmd == INSCRIBE && it.level < 1 ? it.name() + " must be +1 or more." : null;
        if (error == null && cmd == INSCRIBE && inv.freeSlots(Inventory.BAG) < gives.size()) {
            error = "The bag is full.";
        }
        if (error != null) {
            c.send(cmd, new Wire.Out().writeByte(REFUSED).writeUTF(error));
            return;
        }
        List<int[]> ops = Options.parse(it.options);
        ops.removeIf(op -> ItemData.get().optionType(op[0]) == 14);
        if (cmd == INSCRIBE_PREVIEW) {
            Inventory.Item result = it.copy();
            result.options = Options.encode(ops);
            Wire.Out o = new Wire.Out().writeByte(1).writeByte(1 + gives.size());
            result.write(o);
            for (int i = 0; i < gives.size(); i++) {
                gives.get(i).index = i + 1;
                gives.get(i).write(o);
            }
            c.send(cmd, o);
            return;
        }
        it.options = Options.encode(ops);
        it.level--;
        for (Inventory.Item g : gives) {
            inv.add(g);
        }
        server.store.save();
        c.send(cmd, result(inv, SUCCESS, it.name() + " is inscribed."));
    }

    /**
     * 108 [Z locked][B n] n x bag index: at least two items that merge (expTable[template] > 0)
     * become one: the first at the level the summed experience reaches (the highest i with
     * expTable[i] < total, shown as i + 2), for costTable[i + 1] coins (a third for unlocked).
     */
    private void merge(Connection c, Inventory inv, Wire.In in) throws IOException {
        boolean locked = in.readBoolean();
        List<Inventory.Item> l = bagItems(inv, in, in.readByte());
        long[] exp = ItemData.get().expTable;
        long[] costs = ItemData.get().costTable;
        if (l == null || l.size() < 2) {
            refuse(c, MERGE, "Put two items in at least.");
            return;
        }
        long total = 0;
        for (Inventory.Item it : l) {
            if (it.id < 0 || it.id >= exp.length || exp[it.id] <= 0) {
                refuse(c, MERGE, it.name() + " does not merge.");
                return;
            }
            total += exp[it.id] * it.quantity;
        }
        int level = -1;
        for (int i = exp.length - 1; i >= 0; i--) {
            if (exp[i] < total) {
                level = i;
                break;
            }
        }
        if (level < 0 || level + 1 >= exp.length) {
            refuse(c, MERGE, "The merge is at the top level already.");
            return;
        }
        long cost = level + 1 < costs.length ? costs[level + 1] : 0;
        if (!locked) {
            cost /= 3;
        }
        if (inv.coins < cost) {
            refuse(c, MERGE, "The merge costs " + cost + " coins.");
            return;
        }
        inv.coins -= cost;
        Inventory.Item first = l.get(0);
        for (Inventory.Item it : l) {
            if (it != first) {
                inv.remove(it.place, it.index);
            }
        }
        first.level = level + 2;
        first.quantity = 1;
        first.lock = locked;
        server.store.save();
        Wire.Out o = result(inv, SUCCESS, first.name() + " reached level " + first.level + ".");
        first.write(o);
        c.send(MERGE, o);
    }

    /**
     * -40 it: an expiring item lasts 7 days more (an expired one: from now), for 10 Renew Stones
     * (160). -41 it: a type-12 item with an expiry gets now + 1 864 000 000 ms for 200 000 coins.
     * Answer: result + the renewed item.
     */
    private void renew(Connection c, Inventory inv, byte cmd, Wire.In in) throws IOException {
        Inventory.Item it = inv.get(in.readByte(), in.readShort());
        long now = System.currentTimeMillis();
        String error = it == null ? "Put an item in." : it.expiry == -1 ? it.name() + " does not expire." : null;
        if (error == null && cmd == RENEW_TAB && ItemData.get().type(it.id) != 12) {
            error = "Only type-12 items renew here.";
        }
        int stones = 10;
        if (error == null && cmd == RENEW && inv.count(RENEW_STONE) < stones) {
            error = "Renewing takes " + stones + " Renew Stones.";
        }
        if (error == null && cmd == RENEW_TAB && inv.coins < RENEW_TAB_COST) {
            error = "Renewing costs " + RENEW_TAB_COST + " coins.";
        }
        if (error != null) {
            refuse(c, cmd, error);
            return;
        }
        if (cmd == RENEW) {
            inv.removeCount(RENEW_STONE, stones);
            it.expiry = Math.max(it.expiry, now) + RENEW_MS;
        } else {
            inv.coins -= RENEW_TAB_COST;
            it.expiry = now + RENEW_TAB_MS;
        }
        server.store.save();
        Wire.Out o = result(inv, SUCCESS, it.name() + " is renewed.");
        it.write(o);
        c.send(cmd, o);
    }

    /** -86 [B n] n x bag index: Trade-in Tokens (310), up to 16 units, for 100 000 coins: a Great Refine Stone per 4 tokens. */
    private void tradeIn(Connection c, Inventory inv, Wire.In in) throws IOException {
        List<Inventory.Item> l = bagItems(inv, in, in.readByte());
        int units = 0;
        for (int i = 0; l != null && i < l.size(); i++) {
            if (l.get(i).id != TOKEN) {
                l = null;
                break;
            }
            units += l.get(i).quantity;
        }
        units = Math.min(units, 16);
        if (l == null || units < 4) {
            refuse(c, TRADE_IN, "Put four Trade-in Tokens in at least.");
            return;
        }
        if (inv.coins < TRADE_IN_COST) {
            refuse(c, TRADE_IN, "Trading in costs " + TRADE_IN_COST + " coins.");
            return;
        }
        int used = units / 4 * 4;
        int need = used;
        for (Inventory.Item it : l) {
            need -= inv.use(it.place, it.index, need);
        }
        inv.coins -= TRADE_IN_COST;
        Inventory.Item got = Inventory.stack(25, used / 4);
        inv.add(got);
        server.store.save();
        Wire.Out o = result(inv, SUCCESS, used + " tokens traded in.");
        got.write(o);
        c.send(TRADE_IN, o);
    }

    /** -53 [B n] n x bag index: the materials handed in (171-173, 355-363), 100 coins a unit. */
    private void submit(Connection c, Inventory inv, Wire.In in) throws IOException {
        List<Inventory.Item> l = bagItems(inv, in, in.readByte());
        if (l == null || l.isEmpty()) {
            refuse(c, SUBMIT, "Put the materials in.");
            return;
        }
        int units = 0;
        for (Inventory.Item it : l) {
            if (!((it.id >= 171 && it.id <= 173) || (it.id >= 355 && it.id <= 363))) {
                refuse(c, SUBMIT, it.name() + " is not asked for.");
                return;
            }
            units += it.quantity;
        }
        for (Inventory.Item it : l) {
            inv.remove(it.place, it.index);
        }
        inv.coins += 100L * units;
        server.store.save();
        c.send(SUBMIT, result(inv, SUCCESS, units + " materials handed in: " + (100 * units) + " coins."));
    }

    /**
     * -20 [B n] n x it: exchange (mode 78): each item put in (types 40 gold, 41 gems, 42 rubies,
     * 43 buff charms) gives one unit for 400 of that balance (rubies and charms: silver), as the
     * panel shows.
     * -34: combine (mode 106): stacks of one template become one stack.
     */
    private void exchange(Connection c, Inventory inv, byte cmd, Wire.In in) throws IOException {
        int n = in.readByte();
        List<Inventory.Item> l = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Inventory.Item it = inv.get(in.readByte(), in.readShort());
            if (it == null || l.contains(it)) {
                refuse(c, cmd, "An item is gone.");
                return;
            }
            l.add(it);
        }
        if (l.isEmpty()) {
            refuse(c, cmd, "Put the items in.");
            return;
        }
        if (cmd == EXCHANGE) {
            long gold = 0, gems = 0, silver = 0;
            for (Inventory.Item it : l) {
                int type = ItemData.get().type(it.id);
                long worth = 400L;
                if (type == 40) {
                    gold += worth;
                } else if (type == 41) {
                    gems += worth;
                } else if (type == 42 || type == 43) {
                    silver += worth;
                } else {
                    refuse(c, cmd, it.name() + " cannot be exchanged.");
                    return;
                }
            }
            for (Inventory.Item it : l) {
                inv.use(it.place, it.index, 1);
            }
            inv.gold += gold;
            inv.gems += gems;
            inv.silver += silver;
            server.store.save();
            c.send(cmd, result(inv, SUCCESS, "Exchanged for " + gold + " gold, " + gems + " gems and " + silver + " silver."));
            return;
        }
        Inventory.Item first = l.get(0);
        if (l.size() < 2) {
            refuse(c, cmd, "Put two stacks in at least.");
            return;
        }
        for (Inventory.Item it : l) {
            if (it.id != first.id || it.isEquipment()) {
                refuse(c, cmd, "Only stacks of one kind combine.");
                return;
            }
        }
        for (Inventory.Item it : l) {
            if (it != first) {
                first.quantity += it.quantity;
                first.lock |= it.lock;
                inv.remove(it.place, it.index);
            }
        }
        server.store.save();
        c.send(cmd, result(inv, SUCCESS, first.quantity + " " + first.name() + " in one stack."));
    }

    /** Option lines "id,value,max[,extra]" joined by ";". */
    static final class Options {
        static List<int[]> parse(String s) {
            List<int[]> l = new ArrayList<>();
            if (s == null) {
                return l;
            }
            for (String part : s.split(";")) {
                if (part.trim().isEmpty()) {
                    continue;
                }
                String[] v = part.trim().split(",");
                int[] op = new int[Math.max(3, v.length)];
                op[2] = -1;
                for (int i = 0; i < v.length; i++) {
                    op[i] = Integer.parseInt(v[i].trim());
                }
                l.add(op);
            }
            return l;
        }

        static String encode(List<int[]> l) {
            StringBuilder sb = new StringBuilder();
            for (int[] op : l) {
                if (sb.length() > 0) {
                    sb.append(';');
                }
                for (int i = 0; i < op.length; i++) {
                    sb.append(i == 0 ? "" : ",").append(op[i]);
                }
            }
            return sb.toString();
        }

        static int[] find(List<int[]> l, int id) {
            for (int[] op : l) {
                if (op[0] == id) {
                    return op;
                }
            }
            return null;
        }

        static int value(List<int[]> l, int id) {
            int[] op = find(l, id);
            return op == null ? 0 : op[1];
        }

        static int countType(List<int[]> l, int type) {
            int n = 0;
            for (int[] op : l) {
                if (ItemData.get().optionType(op[0]) == type) {
                    n++;
                }
            }
            return n;
        }

        /** Adds the values (and maxes) of more to the lines of l with the same id; new ids are appended. */
        static void addAll(List<int[]> l, List<int[]> more) {
            for (int[] op : more) {
                int[] mine = find(l, op[0]);
                if (mine == null) {
                    l.add(op.clone());
                } else if (op[0] != OPT_FUSED) {
                    mine[1] += op[1];
                    if (mine[2] >= 0 && op[2] >= 0) {
                        mine[2] += op[2];
                    }
                }
            }
        }

        /** Each slot line `slots` below its max gains one and is followed by a copy of op. False when none could. */
        static boolean addAfterSlots(List<int[]> l, int slots, int[] op) {
            boolean done = false;
            for (int i = 0; i < l.size(); i++) {
                int[] s = l.get(i);
                if (s[0] == slots && s[1] < s[2]) {
                    s[1]++;
                    l.add(i + 1, op.clone());
                    i++;
                    done = true;
                }
            }
            return done;
        }

        /** The last slot line below its max gains one and op is set in after it (socketed); null or the reason it cannot. */
        static String socket(List<int[]> l, int slots, int[] op) {
            int target = -1;
            int type = ItemData.get().optionType(op[0]);
            for (int i = 0; i < l.size(); i++) {
                int[] s = l.get(i);
                if (s.length > 3 && s[3] > 0 && ItemData.get().optionType(s[0]) == type) {
                    return "A line of that kind is socketed already.";
                }
                if (s[0] == slots && s[1] < s[2]) {
                    target = i;
                }
            }
            if (target < 0) {
                return "No free upgrade slot.";
            }
            l.get(target)[1]++;
            l.add(target + 1, new int[] {op[0], op[1], op[2] < 0 ? op[1] : op[2], 1});
            return null;
        }
    }
}
