package sg316stub;

import java.io.PrintWriter;

/**
 * A character's items and purse, kept with the account state (Store) and saved with it.
 * Places (the client's indexTemp): 0 bag, 1 chest, 2 and 3 the two equipment sets (an equipped
 * item stands at the index of its template type). Money: the six balances GoiRong_Player.readMoney
 * reads, then the clan coins and diamonds of the shop (GoiRong_ShopHandler.readMoney).
 * Wire layouts: stubs/PROTOCOL.md, Items (item, item lists) and Shop (money).
 */
final class Inventory {

    static final int BAG = 0, CHEST = 1, EQUIP = 2, EQUIP2 = 3;
    static final int BAG_SIZE = 48, CHEST_SIZE = 24, EQUIP_SIZE = 16;
    static final long DAY_MS = 24L * 3600 * 1000;

    /** One item on the server: the fields of the client's Item.read. */
    static final class Item {
        int id;
        int index;
        int place;             // indexTemp
        int quantity = 1;
        int level;
        boolean lock;
        long expiry = -1;      // ms since the epoch, -1 never
        String options = "";   // "optionId,value,max[,extra]" per option, joined by ";"

        Item(int id, int quantity) {
            this.id = id;
            this.quantity = quantity;
        }

        Item copy() {
            Item it = new Item(id, quantity);
            it.index = index;
            it.place = place;
            it.level = level;
            it.lock = lock;
            it.expiry = expiry;
            it.options = options;
            return it;
        }

        /** [S id][S index][B indexTemp][I quantity][B level][Z lock][L expiry][U strData]. */
        void write(Wire.Out o) {
            o.writeShort(id).writeShort(index).writeByte(place).writeInt(quantity).writeByte(level)
                    .writeBoolean(lock).writeLong(expiry).writeUTF(options == null ? "" : options);
        }

        boolean isEquipment() {
            return ItemData.get().isEquipment(id);
        }

        String name() {
            return ItemData.get().name(id);
        }

        /** Stacks with other: same template, not equipment, same binding and options, no expiry. */
        boolean stacksWith(Item other) {
            return other.id == id && !isEquipment() && other.lock == lock && expiry == -1 && other.expiry == -1
                    && options.equals(other.options);
        }

        String save() {
            return id + "\t" + place + "\t" + index + "\t" + quantity + "\t" + level + "\t" + (lock ? 1 : 0) + "\t"
                    + expiry + "\t" + options;
        }

        static Item parse(String[] p, int from) {
            Item it = new Item(Integer.parseInt(p[from]), Integer.parseInt(p[from + 3]));
            it.place = Integer.parseInt(p[from + 1]);
            it.index = Integer.parseInt(p[from + 2]);
            it.level = Integer.parseInt(p[from + 4]);
            it.lock = "1".equals(p[from + 5]);
            it.expiry = Long.parseLong(p[from + 6]);
            it.options = p.length > from + 7 ? p[from + 7] : "";
            return it;
        }
    }

    final Item[][] places = {new Item[BAG_SIZE], new Item[CHEST_SIZE], new Item[EQUIP_SIZE], new Item[EQUIP_SIZE]};

    long coins;         // GoiRong_Player.visibleChars
    long gold;
    long lockedGold;
    long silver;
    long lockedSilver;
    long gems;
    long clanCoins;     // GameScreen.pendingLevel (shop)
    long diamonds;      // GameScreen.pendingWidth (shop)

    /** A new character's bag and purse: a few items of each kind the item panels take. */
    static Inventory starting() {
        Inventory inv = new Inventory();
        long now = System.currentTimeMillis();
        inv.coins = 2_000_000;
        inv.gold = 1_000_000;
        inv.lockedGold = 10_000;
        inv.silver = 20_000;
        inv.lockedSilver = 5_000;
        inv.gems = 500_000;
        inv.clanCoins = 100;
        inv.diamonds = 50;
        inv.add(gear(1, 0, "0,12,12;298,0,4;349,0,4;350,0,7"));     // Iron Sword
        inv.add(gear(0, 0, "1,5,5"));                              // Wooden Helmet
        inv.add(gear(2, 3, "1,8,8;298,1,4;350,1,7;41,6,6;30,2,2")); // Cloth Armor +3 (a stat line, an attack bonus line)
        inv.add(gear(5, 1, "2,20,20;40,1,1"));                     // Copper Ring +1 with a fire rune line
        Item a = gear(1, 14, "0,30,30;349,1,4;350,2,7");           // two swords +14 for the fuse panel
        inv.add(a);
        inv.add(a.copy());
        Item cloak = gear(8, 0, "1,2,2");                          // Travel Cloak that expires in 2 days
        cloak.expiry = now + 2 * DAY_MS;
        inv.add(cloak);
        inv.add(gear(3, 0, "0,2,2"));                              // Leather Gloves, merge fodder
        inv.add(gear(4, 0, "1,3,3"));                              // Leather Boots
        Item charm = gear(12, 0, "2,10,10");                       // Spirit Charm (type 12) that expires in 3 days
        charm.expiry = now + 3 * DAY_MS;
        inv.add(charm);
        int[][] stacks = {{20, 20}, {21, 10}, {22, 3}, {23, 30}, {24, 20}, {25, 10}, {26, 5}, {27, 5}, {28, 5},
                {30, 20}, {157, 3}, {158, 3}, {823, 2}, {829, 300}, {160, 80}, {171, 5}, {172, 5}, {173, 5},
                {355, 5}, {310, 20}, {353, 3}, {565, 3}, {563, 3}, {567, 3}, {683, 8}, {700, 3}, {701, 2}};
        for (int[] s : stacks) {
            inv.add(stack(s[0], s[1]));
        }
        return inv;
    }

    /** quantity units of template id with the template's own options ("id,value" -> "id,value,value"). */
    static Item stack(int id, int quantity) {
        Item it = new Item(id, quantity);
        ItemData.ItemTemplate t = ItemData.get().items.get(id);
        StringBuilder sb = new StringBuilder();
        for (String op : t == null ? new String[0] : t.options.split(";")) {
            String[] v = op.trim().split(",");
            if (v.length >= 2) {
                sb.append(sb.length() == 0 ? "" : ";").append(v[0].trim()).append(',').append(v[1].trim()).append(',')
                        .append(v[1].trim());
            }
        }
        it.options = sb.toString();
        return it;
    }

    /** An unbound piece of equipment of template id at level with options. */
    static Item gear(int id, int level, String options) {
        Item it = new Item(id, 1);
        it.level = level;
        it.options = options;
        return it;
    }

    Item[] list(int place) {
        return place >= 0 && place < places.length ? places[place] : null;
    }

    /** The item at (place, index), or null. */
    Item get(int place, int index) {
        Item[] l = list(place);
        return l == null || index < 0 || index >= l.length ? null : l[index];
    }

    /** Puts it at (place, index) (null empties the slot); returns what stood there. */
    Item set(int place, int index, Item it) {
        Item[] l = list(place);
        Item old = l[index];
        l[index] = it;
        if (it != null) {
            it.place = place;
            it.index = index;
        }
        return old;
    }

    Item remove(int place, int index) {
        return get(place, index) == null ? null : set(place, index, null);
    }

    /** The first empty slot of place, -1 when full. */
    int firstFree(int place) {
        Item[] l = list(place);
        for (int i = 0; i < l.length; i++) {
            if (l[i] == null) {
                return i;
            }
        }
        return -1;
    }

    int freeSlots(int place) {
        int n = 0;
        for (Item it : list(place)) {
            if (it == null) {
                n++;
            }
        }
        return n;
    }

    /** Adds it to the bag: onto a stack it stacks with, else into the first free slot. Null when the bag is full. */
    Item add(Item it) {
        Item[] bag = places[BAG];
        for (Item b : bag) {
            if (b != null && b.stacksWith(it)) {
                b.quantity += it.quantity;
                return b;
            }
        }
        int i = firstFree(BAG);
        if (i < 0) {
            return null;
        }
        set(BAG, i, it);
        return it;
    }

    Item add(int templateId, int quantity) {
        return add(stack(templateId, quantity));
    }

    /** How many units of templateId the bag holds. */
    int count(int templateId) {
        int n = 0;
        for (Item it : places[BAG]) {
            if (it != null && it.id == templateId) {
                n += it.quantity;
            }
        }
        return n;
    }

    /** Takes n units of templateId from the bag (first stacks first); false (nothing taken) when short. */
    boolean removeCount(int templateId, int n) {
        if (count(templateId) < n) {
            return false;
        }
        Item[] bag = places[BAG];
        for (int i = 0; i < bag.length && n > 0; i++) {
            if (bag[i] != null && bag[i].id == templateId) {
                n -= use(BAG, i, n);
            }
        }
        return true;
    }

    /** Takes up to n units of the item at (place, index); the slot empties at 0. Returns the units taken. */
    int use(int place, int index, int n) {
        Item it = get(place, index);
        if (it == null || n <= 0) {
            return 0;
        }
        int k = Math.min(n, it.quantity);
        it.quantity -= k;
        if (it.quantity <= 0) {
            remove(place, index);
        }
        return k;
    }

    /** Item lists: [B n] n x ([B indexTemp][S size] size x item; an empty slot is [S -1]). */
    void writeLists(Wire.Out o, int... which) {
        o.writeByte(which.length);
        for (int place : which) {
            Item[] l = list(place);
            o.writeByte(place).writeShort(l.length);
            for (Item it : l) {
                if (it == null) {
                    o.writeShort(-1);
                } else {
                    it.write(o);
                }
            }
        }
    }

    /** All four lists. */
    void writeLists(Wire.Out o) {
        writeLists(o, BAG, CHEST, EQUIP, EQUIP2);
    }

    /** [L coin][L gold][L lockedGold][L silver][L lockedSilver][L gems] (GoiRong_Player.readMoney). */
    void writeMoney(Wire.Out o) {
        o.writeLong(coins).writeLong(gold).writeLong(lockedGold).writeLong(silver).writeLong(lockedSilver).writeLong(gems);
    }

    /** writeMoney, then [L clanCoins][L diamonds] (GoiRong_ShopHandler.readMoney). */
    void writeShopMoney(Wire.Out o) {
        writeMoney(o);
        o.writeLong(clanCoins).writeLong(diamonds);
    }

    /** Lines of the state file: "M" the purse, "I" one line per item, each after the character's id. */
    void save(PrintWriter w, int charId) {
        w.println("M\t" + charId + "\t" + coins + "\t" + gold + "\t" + lockedGold + "\t" + silver + "\t" + lockedSilver
                + "\t" + gems + "\t" + clanCoins + "\t" + diamonds);
        for (Item[] l : places) {
            for (Item it : l) {
                if (it != null) {
                    w.println("I\t" + charId + "\t" + it.save());
                }
            }
        }
    }

    /** Reads an "M" or "I" line written by save (p[1] is the character's id). */
    void load(String[] p) {
        if (p[0].equals("M")) {
            coins = Long.parseLong(p[2]);
            gold = Long.parseLong(p[3]);
            lockedGold = Long.parseLong(p[4]);
            silver = Long.parseLong(p[5]);
            lockedSilver = Long.parseLong(p[6]);
            gems = Long.parseLong(p[7]);
            clanCoins = Long.parseLong(p[8]);
            diamonds = Long.parseLong(p[9]);
        } else {
            Item it = Item.parse(p, 2);
            if (get(it.place, it.index) == null && list(it.place) != null && it.index >= 0 && it.index < list(it.place).length) {
                set(it.place, it.index, it);
            }
        }
    }

    /** Why amount coins cannot be paid out of the purse (not above 0, more than held), or null. */
    String coinsRefusal(int amount) {
        if (amount <= 0) {
            return "Enter an amount above 0.";
        }
        if (amount > coins) {
            return "You have only " + coins + " coins.";
        }
        return null;
    }
}
