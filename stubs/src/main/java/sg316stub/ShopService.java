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

/**
 * The shop, the market and money (stubs/PROTOCOL.md, Shop): the shop's catalogue and its
 * purchases, the market's listings (shared by every character), selling products, sending money
 * to another character, exchanging coins for gold and the shop list of gold-for-diamond offers.
 * Money and items are the characters' Inventory; the listings and the shop's stock are kept in a
 * file next to the state file (state + ".shop").
 */
final class ShopService implements Service {

    // client commands
    static final byte BUY = 121, BUY_DIAMOND = -34, SELL_PRODUCT = -88, SEND_MONEY = -98, EXCHANGE = -94,
            SHOP_LIST = -92, MARKET_BUY = 98, MARKET_LIST = 99, MARKET_MINE = 100, MARKET_PAGE = 101,
            MARKET_WITHDRAW = -19, PLAYER_MONEY = -104, SLOT = 60;
    /** First byte of the dialogs' messages: open the dialog, or the answer to it. */
    static final int OPEN = 0, RESULT = 1;
    /** Kind of the 60 answers of this area, and what they carry. */
    static final int SLOT_SHOP = 4, SHOP_OPEN = 0, SHOP_CATEGORY = 1, SHOP_DIALOG = 2, SHOP_POOL = 3;
    /** Currencies of a shop entry. */
    static final int GOLD = 0, BOUND_GOLD = 1, SILVER = 2, BOUND_SILVER = 3, CLAN_COINS = 4, DIAMONDS = 5;
    /** Bundles are paid in coins (GoiRong_Player.visibleChars): the shop shows their price with Caption.currencySuffix. */
    static final int COINS = 6;
    static final String[] CURRENCY = {"gold", "bound gold", "silver", "bound silver", "clan coins", "diamonds", "coins"};

    /** Market rules: fee (= deposit) and listing time of the five fee steps, tax on a sale, page size. */
    static final int[] FEES = {10, 20, 30, 60, 100};
    static final int[] HOURS = {2, 8, 24, 48, 72};
    static final int TAX_PERCENT = 1;
    static final int PAGE_SIZE = 10;
    static final int MAX_LISTINGS = 10;
    /** The fee of sending money, in percent (at least 1 coin). */
    static final int SEND_FEE_PERCENT = 1;
    /** The fee of selling a product, in percent. */
    static final int SELL_FEE_PERCENT = 2;
    /** The rate of exchanging coins for gold, in percent kept by the exchange. */
    static final int EXCHANGE_PERCENT = 1;
    static final int MAX_QUANTITY = 999;

    /** One entry of the shop's catalogue. */
    static final class Entry {
        int idBuy;
        int category;
        int templateId;
        int quantity = 1;          // units one purchase gives
        int currency;
        int price;
        int originalPrice;
        int stock = -1;            // sale stock left, -1 none
        String title = "";         // a bundle's title
        int[][] contents = {};     // a bundle's items {templateId, quantity}

        Entry(int idBuy, int category, int templateId, int currency, int price) {
            this.idBuy = idBuy;
            this.category = category;
            this.templateId = templateId;
            this.currency = currency;
            this.price = price;
            this.originalPrice = price;
        }
    }

    /** One listing of the market. */
    static final class Listing {
        long id;
        int sellerId;
        String seller;
        int price;
        long ends;                 // s since the epoch
        long listed;               // ms since the epoch
        Inventory.Item item;
    }

    /** A row of the shop list: gold for diamonds, a bonus, and a daily limit per character. */
    static final class Offer {
        String id;
        String title;
        int gold;
        int bonus;
        int limit;

        Offer(String id, String title, int gold, int bonus, int limit) {
            this.id = id;
            this.title = title;
            this.gold = gold;
            this.bonus = bonus;
            this.limit = limit;
        }
    }

    final Map<Integer, Entry> catalogue = new LinkedHashMap<>();
    final List<Offer> offers = new ArrayList<>();
    final List<Listing> listings = new ArrayList<>();
    /** Offers bought today: "charId offerId" -> count; cleared when the day changes. */
    final Map<String, Integer> offerCounts = new HashMap<>();
    private long offerDay;
    /** The market page each connection looked at last: {kind, filter, page}. */
    private final Map<Connection, int[]> lastPage = new java.util.WeakHashMap<>();
    private long nextListingId = 1;
    private final StandInServer server;
    private final File file;

    ShopService(StandInServer server) {
        this.server = server;
        File state = server.store.file();
        this.file = state == null ? null : new File(state.getPath() + ".shop");
        // equipment (category 0) and goods (1): BuyDialog, mode 6
        add(new Entry(1, 0, 1, GOLD, 500));
        add(new Entry(2, 0, 7, SILVER, 800));
        add(new Entry(3, 0, 9, BOUND_GOLD, 2000));
        add(new Entry(4, 0, 5, DIAMONDS, 20));
        add(new Entry(5, 0, 0, SILVER, 300));
        add(new Entry(6, 0, 2, BOUND_SILVER, 400));
        add(new Entry(7, 0, 4, GOLD, 250));
        add(new Entry(10, 1, 20, SILVER, 50));
        add(new Entry(11, 1, 21, SILVER, 60));
        add(new Entry(12, 1, 176, SILVER, 100));
        add(new Entry(13, 1, 160, CLAN_COINS, 5));
        add(new Entry(14, 1, 23, GOLD, 200));
        // the shop list's item (GoiRong_ShopListPanel buys template 301 as idBuy 8 for 350 gold)
        add(new Entry(8, 1, 301, GOLD, 350));
        // bundles (category 2): one confirm, quantity 1
        Entry b = add(new Entry(20, 2, 690, GOLD, 1000));
        b.title = "Starter bundle";
        b.contents = new int[][] {{20, 10}, {21, 10}, {23, 5}};
        b = add(new Entry(21, 2, 691, GOLD, 900));
        b.title = "Wheel bundle";
        b.contents = new int[][] {{176, 10}, {160, 40}};
        // the sale (category 3): BuyDialog mode 40; 196..200 are capped by their stock, and sold out
        // they stay in the sale with stock 0 (the shop shows them sold out, with no Buy)
        Entry s = add(new Entry(196, 3, 176, SILVER, 80));
        s.originalPrice = 100;
        s.stock = 50;
        s = add(new Entry(197, 3, 23, GOLD, 150));
        s.originalPrice = 200;
        s.stock = 20;
        offers.add(new Offer("D1", "10 diamonds", 1000, 0, 5));
        offers.add(new Offer("D2", "55 diamonds", 5000, 10, 3));
        offers.add(new Offer("D3", "250 diamonds", 20000, 25, 1));
        load();
    }

    private Entry add(Entry e) {
        catalogue.put(e.idBuy, e);
        return e;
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
            case BUY:
            case BUY_DIAMOND:
            case SELL_PRODUCT:
            case SEND_MONEY:
            case EXCHANGE:
            case SHOP_LIST:
            case MARKET_BUY:
            case MARKET_LIST:
            case MARKET_MINE:
            case MARKET_PAGE:
            case MARKET_WITHDRAW:
            case PLAYER_MONEY:
                break;
            default:
                return false;
        }
        if (ch == null) {
            return true;
        }
        switch (f.cmd) {
            case BUY:
            case BUY_DIAMOND:
                buy(c, ch, f.cmd, in.readShort(), in.readShort());
                break;
            case SELL_PRODUCT:
                sellProduct(c, ch, in.readUTF(), in.readInt());
                break;
            case SEND_MONEY:
                sendMoney(c, ch, in.readUTF(), in.readInt());
                break;
            case PLAYER_MONEY: // the player menu: send money to that character
                openSendMoney(c, ch, in.readUTF());
                break;
            case EXCHANGE:
                exchange(c, ch, in.readInt());
                break;
            case SHOP_LIST:
                buyOffer(c, ch, in.readUTF());
                break;
            case MARKET_PAGE:
                marketPage(c, ch, in.readByte(), in.readByte(), in.readShort());
                break;
            case MARKET_MINE:
                c.send(MARKET_MINE, writeListings(new Wire.Out(), mine(ch)));
                break;
            case MARKET_LIST:
                list(c, ch, in.readShort(), in.readByte(), in.readInt());
                break;
            case MARKET_BUY:
                buyListing(c, ch, in.readLong());
                break;
            case MARKET_WITHDRAW:
                withdraw(c, ch, in.readLong());
                break;
            default:
                break;
        }
        return true;
    }

    // ---- the numbered requests that open the shop and its dialogs ----

    private boolean openSlot(Connection c, Store.Char ch, int n) {
        Inventory inv = ch.inventory();
        Wire.Out o = new Wire.Out().writeByte(SLOT_SHOP);
        switch (n) {
            case 86: // the shop ("Shop" nav button, menu 1067, the shop's own 998), on the tab shown last
            case 4: // function menu "Buy or sell" -> "Buy": the shop's goods
                o.writeByte(SHOP_OPEN).writeByte(n == 4 ? 2 : -1);
                synchronized (server.store) {
                    inv.writeShopMoney(o);
                }
                break;
            case 6:
            case 7:
            case 39:
            case 40:
                writeCategory(o.writeByte(SHOP_CATEGORY), n == 6 ? 0 : n == 7 ? 1 : n == 39 ? 2 : 3);
                break;
            case 5: { // "Buy or sell" -> "Sell": the product to sell
                Inventory.Item product = product(inv);
                if (product == null) {
                    c.send(SELL_PRODUCT, dialogResult(ch, false, "You have nothing the merchant buys."));
                    return true;
                }
                o.writeByte(SHOP_DIALOG).writeByte(SELL_PRODUCT);
                int unit = unitPrice(product.id);
                synchronized (server.store) {
                    int held = inv.count(product.id);
                    o.writeUTF(product.name()).writeInt(unit).writeInt((int) Math.min(Integer.MAX_VALUE, (long) unit * held))
                            .writeLong(held);
                    inv.writeShopMoney(o);
                }
                break;
            }
            case 54: // menu bar 511 / nav 5660: the shop list
                o.writeByte(SHOP_DIALOG).writeByte(SHOP_LIST).writeShort(offers.size());
                synchronized (this) {
                    for (Offer of : offers) {
                        o.writeUTF(of.title).writeInt(of.gold).writeInt(of.bonus).writeInt(offerCount(ch, of))
                                .writeInt(of.limit).writeUTF(of.id);
                    }
                }
                break;
            case 19: // "Storage" menu -> "Exchange": coins for gold at 1%, the coins held shown
                o.writeByte(SHOP_DIALOG).writeByte(EXCHANGE);
                synchronized (server.store) {
                    o.writeInt((int) Math.min(Integer.MAX_VALUE, inv.coins));
                    inv.writeShopMoney(o);
                }
                break;
            case 30: // "Storage" menu -> "Transfer": coins into the ranking board's pool (moved on the client only)
                o.writeByte(SHOP_POOL).writeUTF("Ranking board").writeInt((int) Math.min(Integer.MAX_VALUE,
                        server.service(EventService.class).boardTotal()));
                synchronized (server.store) {
                    inv.writeShopMoney(o);
                }
                break;
            default:
                return false;
        }
        c.send(SLOT, o);
        return true;
    }

    /** [B category][S n] n x shop item, then the bundles' contents (2) or the sale window (3). */
    private void writeCategory(Wire.Out o, int category) {
        List<Entry> list = new ArrayList<>();
        synchronized (this) {
            for (Entry e : catalogue.values()) {
                if (e.category == category) {
                    list.add(e);
                }
            }
            o.writeByte(category).writeShort(list.size());
            for (Entry e : list) {
                writeShopItem(o, e);
            }
        }
        if (category == 2) {
            for (Entry e : list) {
                o.writeUTF(e.title).writeByte(e.contents.length);
                for (int[] it : e.contents) {
                    new Inventory.Item(it[0], it[1]).write(o);
                }
            }
        } else if (category == 3) {
            long day = dayStart(System.currentTimeMillis());
            o.writeLong(day).writeLong(day + Inventory.DAY_MS);
        }
    }

    /** item + [S idBuy][I stock (-1 none)][B currency][I price][I original price]. */
    private static void writeShopItem(Wire.Out o, Entry e) {
        new Inventory.Item(e.templateId, e.quantity).write(o);
        o.writeShort(e.idBuy).writeInt(e.stock).writeByte(e.currency).writeInt(e.price).writeInt(e.originalPrice);
    }

    // ---- the shop ----

    private void buy(Connection c, Store.Char ch, byte cmd, int idBuy, int qty) {
        Entry e;
        synchronized (this) {
            e = catalogue.get(idBuy);
        }
        if (e == null) {
            c.send(cmd, dialogResult(ch, false, "The shop does not sell that."));
            return;
        }
        if (cmd == BUY && e.currency == DIAMONDS) {
            // the quantity dialog of 121 cannot pay in diamonds: the diamond dialog opens over the shop
            Wire.Out o = new Wire.Out().writeByte(OPEN);
            writeShopItem(o, e);
            synchronized (server.store) {
                ch.inventory().writeShopMoney(o);
            }
            c.send(BUY_DIAMOND, o);
            return;
        }
        String error = null;
        if (qty < 1 || qty > MAX_QUANTITY || (e.category == 2 && qty != 1)) {
            error = "Buy between 1 and " + (e.category == 2 ? 1 : MAX_QUANTITY) + ".";
        }
        Inventory inv = ch.inventory();
        synchronized (this) {
            synchronized (server.store) {
                long total = (long) e.price * Math.max(qty, 0);
                if (error == null && e.stock >= 0 && qty > e.stock) {
                    error = e.stock == 0 ? "Sold out." : "Only " + e.stock + " left.";
                }
                int currency = e.category == 2 ? COINS : e.currency;
                if (error == null && balance(inv, currency) < total) {
                    error = "Not enough " + CURRENCY[currency] + ": " + total + " needed.";
                }
                int[][] goods = e.contents.length > 0 ? e.contents : new int[][] {{e.templateId, e.quantity * qty}};
                if (error == null && !fits(inv, goods)) {
                    error = "The bag is full.";
                }
                if (error == null) {
                    pay(inv, currency, total);
                    for (int[] g : goods) {
                        give(inv, g[0], g[1]);
                    }
                    if (e.stock > 0) {
                        e.stock -= qty;
                    }
                    server.store.save();
                }
            }
            if (error == null && e.stock >= 0) {
                save();
            }
        }
        String what = e.category == 2 ? e.title : qty + " x " + ItemData.get().name(e.templateId);
        c.send(cmd, dialogResult(ch, error == null, error == null ? "Bought " + what + "." : error));
    }

    static long balance(Inventory inv, int currency) {
        switch (currency) {
            case GOLD:
                return inv.gold;
            case BOUND_GOLD:
                return inv.lockedGold;
            case SILVER:
                return inv.silver;
            case BOUND_SILVER:
                return inv.lockedSilver;
            case CLAN_COINS:
                return inv.clanCoins;
            case COINS:
                return inv.coins;
            default:
                return inv.diamonds;
        }
    }

    static void pay(Inventory inv, int currency, long amount) {
        switch (currency) {
            case GOLD:
                inv.gold -= amount;
                break;
            case BOUND_GOLD:
                inv.lockedGold -= amount;
                break;
            case SILVER:
                inv.silver -= amount;
                break;
            case BOUND_SILVER:
                inv.lockedSilver -= amount;
                break;
            case CLAN_COINS:
                inv.clanCoins -= amount;
                break;
            case COINS:
                inv.coins -= amount;
                break;
            default:
                inv.diamonds -= amount;
                break;
        }
    }

    /** Whether the bag takes all of goods ({templateId, quantity}): stacks grow, the rest needs free slots. */
    static boolean fits(Inventory inv, int[][] goods) {
        int slots = 0;
        for (int[] g : goods) {
            Inventory.Item probe = new Inventory.Item(g[0], g[1]);
            boolean stacks = false;
            for (Inventory.Item b : inv.list(Inventory.BAG)) {
                if (b != null && b.stacksWith(probe)) {
                    stacks = true;
                    break;
                }
            }
            if (!stacks) {
                slots += probe.isEquipment() ? g[1] : 1;
            }
        }
        return slots <= inv.freeSlots(Inventory.BAG);
    }

    /** Puts quantity of templateId into the bag (equipment one piece a slot); call after fits. */
    static void give(Inventory inv, int templateId, int quantity) {
        if (ItemData.get().isEquipment(templateId)) {
            for (int i = 0; i < quantity; i++) {
                inv.add(templateId, 1);
            }
        } else {
            inv.add(templateId, quantity);
        }
    }

    // ---- selling a product, sending money, the exchange, the shop list ----

    /** The product the merchant buys from a bag: the non-equipment stack worth the most. */
    private static Inventory.Item product(Inventory inv) {
        Inventory.Item best = null;
        for (Inventory.Item it : inv.list(Inventory.BAG)) {
            if (it != null && !it.isEquipment() && !it.lock
                    && (best == null || (long) unitPrice(it.id) * it.quantity > (long) unitPrice(best.id) * best.quantity)) {
                best = it;
            }
        }
        return best;
    }

    /** What the merchant pays for one unit, in coins. */
    static int unitPrice(int templateId) {
        return 100 + 10 * Math.max(1, ItemData.get().items.containsKey(templateId) ? ItemData.get().items.get(templateId).level : 1);
    }

    private void sellProduct(Connection c, Store.Char ch, String name, int qty) {
        Inventory inv = ch.inventory();
        String notice;
        boolean ok = false;
        synchronized (server.store) {
            Inventory.Item it = null;
            for (Inventory.Item b : inv.list(Inventory.BAG)) {
                if (b != null && !b.isEquipment() && !b.lock && b.name().equals(name)) {
                    it = b;
                    break;
                }
            }
            if (it == null) {
                notice = "You have no " + name + ".";
            } else if (qty < 1 || qty > inv.count(it.id)) {
                notice = "You can sell 1 to " + inv.count(it.id) + ".";
            } else {
                long payout = (long) qty * unitPrice(it.id) * (100 - SELL_FEE_PERCENT) / 100;
                inv.removeCount(it.id, qty);
                inv.coins += payout;
                server.store.save();
                ok = true;
                notice = "Sold " + qty + " x " + name + " for " + payout + " coins.";
            }
        }
        c.send(SELL_PRODUCT, dialogResult(ch, ok, notice));
    }

    private void openSendMoney(Connection c, Store.Char ch, String name) {
        Store.Char to = server.store.findChar(name);
        if (to == null || to == ch) {
            c.send(SEND_MONEY, dialogResult(ch, false, to == null ? "There is no character " + name + "." : "You cannot send money to yourself."));
            return;
        }
        Wire.Out o = new Wire.Out().writeByte(OPEN).writeUTF(to.name);
        synchronized (server.store) {
            ch.inventory().writeShopMoney(o);
        }
        c.send(SEND_MONEY, o);
    }

    /** The fee of sending amount: 1%, at least 1 coin. */
    static long sendFee(long amount) {
        return Math.max(1, amount * SEND_FEE_PERCENT / 100);
    }

    private void sendMoney(Connection c, Store.Char ch, String name, int amount) {
        Store.Char to = name.trim().isEmpty() ? null : server.store.findChar(name.trim());
        String notice;
        boolean ok = false;
        synchronized (server.store) {
            Inventory inv = ch.inventory();
            long fee = sendFee(amount);
            if (to == null) {
                notice = "There is no character " + name + ".";
            } else if (to == ch) {
                notice = "You cannot send money to yourself.";
            } else if (amount <= 0) {
                notice = "Enter an amount above 0.";
            } else if (inv.coins < amount + fee) {
                notice = "Not enough coins: " + (amount + fee) + " needed with the fee.";
            } else {
                inv.coins -= amount + fee;
                to.inventory().coins += amount;
                server.store.save();
                ok = true;
                notice = "Sent " + amount + " coins to " + to.name + " (fee " + fee + ").";
            }
        }
        c.send(SEND_MONEY, dialogResult(ch, ok, notice));
        if (ok) {
            for (Connection other : server.connections()) {
                if (other != c && other.character == to) {
                    other.send(SEND_MONEY, dialogResult(to, true, ch.name + " sent you " + amount + " coins."));
                }
            }
        }
    }

    private void exchange(Connection c, Store.Char ch, int amount) {
        String notice;
        boolean ok = false;
        synchronized (server.store) {
            Inventory inv = ch.inventory();
            notice = inv.coinsRefusal(amount);
            if (notice == null) {
                long gold = (long) amount * (100 - EXCHANGE_PERCENT) / 100;
                inv.coins -= amount;
                inv.gold += gold;
                server.store.save();
                ok = true;
                notice = "Exchanged " + amount + " coins for " + gold + " gold.";
            }
        }
        c.send(EXCHANGE, dialogResult(ch, ok, notice));
    }

    private int offerCount(Store.Char ch, Offer of) {
        long day = dayStart(System.currentTimeMillis());
        if (day != offerDay) {
            offerDay = day;
            offerCounts.clear();
        }
        Integer n = offerCounts.get(ch.id + " " + of.id);
        return n == null ? 0 : n;
    }

    private void buyOffer(Connection c, Store.Char ch, String id) {
        String notice;
        boolean ok = false;
        synchronized (this) {
            Offer of = null;
            for (Offer o : offers) {
                if (o.id.equals(id)) {
                    of = o;
                }
            }
            synchronized (server.store) {
                Inventory inv = ch.inventory();
                if (of == null) {
                    notice = "There is no such offer.";
                } else if (offerCount(ch, of) >= of.limit) {
                    notice = "You bought " + of.title + " " + of.limit + " times today already.";
                } else if (inv.gold < of.gold) {
                    notice = "Not enough gold: " + of.gold + " needed.";
                } else {
                    long diamonds = (long) of.gold / 100 * (100 + of.bonus) / 100;
                    inv.gold -= of.gold;
                    inv.diamonds += diamonds;
                    offerCounts.put(ch.id + " " + of.id, offerCount(ch, of) + 1);
                    server.store.save();
                    ok = true;
                    notice = "Bought " + of.title + ": " + diamonds + " diamonds.";
                }
            }
        }
        c.send(SHOP_LIST, dialogResult(ch, ok, notice));
    }

    // ---- the market ----

    /** The market kind (Caption.marketKinds) of a template: 1 weapons ... 6 others. */
    static int kind(int templateId) {
        int type = ItemData.get().type(templateId);
        if (type == 2) {
            return 1;
        }
        if (type == 0 || type == 3 || type == 4 || type == 6 || type == 7 || type == 8 || type == 14) {
            return 2;
        }
        if (type == 5 || type == 9 || type == 12) {
            return 3;
        }
        if (type == 20) {
            return 4;
        }
        if (type == 22 || type == 23 || (type >= 31 && type <= 36)) {
            return 5;
        }
        return 6;
    }

    /** The listings of the market for kind (0 all) sorted by filter, that have not ended. */
    synchronized List<Listing> search(int kind, int filter) {
        long now = System.currentTimeMillis() / 1000;
        List<Listing> l = new ArrayList<>();
        for (Listing x : listings) {
            if (x.ends > now && (kind == 0 || kind(x.item.id) == kind)) {
                l.add(x);
            }
        }
        Comparator<Listing> order;
        switch (filter) {
            case 1: // oldest
                order = Comparator.comparingLong(x -> x.listed);
                break;
            case 2: // cheapest
                order = Comparator.comparingInt(x -> x.price);
                break;
            case 3: // dearest
                order = Comparator.comparingInt((Listing x) -> x.price).reversed();
                break;
            case 4: // most units
                order = Comparator.comparingInt((Listing x) -> x.item.quantity).reversed();
                break;
            case 5: // ending soon
                order = Comparator.comparingLong(x -> x.ends);
                break;
            default: // newest
                order = Comparator.comparingLong((Listing x) -> x.listed).reversed();
                break;
        }
        l.sort(order.thenComparingLong(x -> x.id));
        return l;
    }

    private void marketPage(Connection c, Store.Char ch, int kind, int filter, int page) {
        synchronized (this) {
            lastPage.put(c, new int[] {kind, filter, page});
        }
        List<Listing> all = search(kind, filter);
        int last = Math.max(0, (all.size() - 1) / PAGE_SIZE);
        page = Math.max(0, Math.min(page, last));
        List<Listing> shown = all.subList(page * PAGE_SIZE, Math.min(all.size(), (page + 1) * PAGE_SIZE));
        c.send(MARKET_PAGE, writeListings(new Wire.Out().writeShort(page), shown));
    }

    /** The page the connection looked at last, again (after the listings changed). */
    private void refreshPage(Connection c, Store.Char ch) {
        int[] p;
        synchronized (this) {
            p = lastPage.get(c);
        }
        if (p != null) {
            marketPage(c, ch, p[0], p[1], p[2]);
        }
    }

    synchronized List<Listing> mine(Store.Char ch) {
        List<Listing> l = new ArrayList<>();
        for (Listing x : listings) {
            if (x.sellerId == ch.id) {
                l.add(x);
            }
        }
        return l;
    }

    /** [B n] n x ([U name][I price][L id][I ends] + item). */
    private static Wire.Out writeListings(Wire.Out o, List<Listing> l) {
        o.writeByte(l.size());
        for (Listing x : l) {
            String name = x.item.name() + (x.item.level > 0 ? " +" + x.item.level : "")
                    + (x.item.quantity > 1 ? " x" + x.item.quantity : "");
            o.writeUTF(name).writeInt(x.price).writeLong(x.id).writeInt((int) x.ends);
            x.item.write(o);
        }
        return o;
    }

    private void list(Connection c, Store.Char ch, int bagIndex, int feeStep, int price) {
        String notice;
        boolean ok = false;
        synchronized (this) {
            synchronized (server.store) {
                Inventory inv = ch.inventory();
                Inventory.Item it = inv.get(Inventory.BAG, bagIndex);
                if (it == null) {
                    notice = "Put an item into the sell slot first.";
                } else if (it.lock) {
                    notice = "Bound items cannot be sold.";
                } else if (feeStep < 0 || feeStep >= FEES.length) {
                    notice = "Choose a fee.";
                } else if (price <= 0) {
                    notice = "Enter a price above 0.";
                } else if (inv.gold < FEES[feeStep]) {
                    notice = "You need " + FEES[feeStep] + " gold to pay the fee.";
                } else if (mine(ch).size() >= MAX_LISTINGS) {
                    notice = "You have " + MAX_LISTINGS + " items for sale already.";
                } else {
                    inv.gold -= FEES[feeStep];
                    inv.remove(Inventory.BAG, bagIndex);
                    Listing x = new Listing();
                    x.id = nextListingId++;
                    x.sellerId = ch.id;
                    x.seller = ch.name;
                    x.price = price;
                    x.listed = System.currentTimeMillis();
                    x.ends = x.listed / 1000 + HOURS[feeStep] * 3600L;
                    x.item = it;
                    listings.add(x);
                    server.store.save();
                    ok = true;
                    notice = it.name() + " is for sale for " + price + " gold, " + HOURS[feeStep] + " hours.";
                }
            }
            if (ok) {
                save();
            }
        }
        c.send(MARKET_LIST, result(ch, ok, notice));
        if (ok) {
            c.send(MARKET_MINE, writeListings(new Wire.Out(), mine(ch)));
            refreshPage(c, ch);
        }
    }

    private Listing find(long id) {
        for (Listing x : listings) {
            if (x.id == id) {
                return x;
            }
        }
        return null;
    }

    private void buyListing(Connection c, Store.Char ch, long id) {
        Listing x;
        synchronized (this) {
            x = find(id);
        }
        if (x != null && x.sellerId == ch.id) {
            // the tree's "My sales" rows send 98 too: one's own listing is withdrawn
            withdraw(c, ch, id);
            return;
        }
        String notice;
        boolean ok = false;
        Store.Char seller = null;
        synchronized (this) {
            synchronized (server.store) {
                Inventory inv = ch.inventory();
                if (x == null || find(id) == null) {
                    notice = "That item was sold or taken back.";
                } else if (x.ends <= System.currentTimeMillis() / 1000) {
                    notice = "That sale has ended.";
                } else if (inv.gold < x.price) {
                    notice = "Not enough gold: " + x.price + " needed.";
                } else if (inv.firstFree(Inventory.BAG) < 0) {
                    notice = "The bag is full.";
                } else {
                    seller = server.store.findChar(x.sellerId);
                    inv.gold -= x.price;
                    if (seller != null) {
                        seller.inventory().gold += x.price - (long) x.price * TAX_PERCENT / 100;
                    }
                    listings.remove(x);
                    inv.add(x.item);
                    server.store.save();
                    ok = true;
                    notice = "Bought " + x.item.name() + " for " + x.price + " gold.";
                }
            }
            if (ok) {
                save();
            }
        }
        c.send(MARKET_BUY, result(ch, ok, notice));
        refreshPage(c, ch);
        if (ok && seller != null) {
            for (Connection other : server.connections()) {
                if (other.character == seller) {
                    other.send(MARKET_BUY, result(seller, true, ch.name + " bought your " + x.item.name() + " for "
                            + x.price + " gold (" + TAX_PERCENT + "% tax)."));
                    other.send(MARKET_MINE, writeListings(new Wire.Out(), mine(seller)));
                }
            }
        }
    }

    private void withdraw(Connection c, Store.Char ch, long id) {
        String notice;
        boolean ok = false;
        synchronized (this) {
            synchronized (server.store) {
                Listing x = find(id);
                Inventory inv = ch.inventory();
                if (x == null || x.sellerId != ch.id) {
                    notice = "That item is not yours for sale.";
                } else if (inv.firstFree(Inventory.BAG) < 0) {
                    notice = "The bag is full.";
                } else {
                    listings.remove(x);
                    inv.add(x.item);
                    server.store.save();
                    ok = true;
                    notice = x.item.name() + " is back in the bag.";
                }
            }
            if (ok) {
                save();
            }
        }
        c.send(MARKET_WITHDRAW, result(ch, ok, notice));
        c.send(MARKET_MINE, writeListings(new Wire.Out(), mine(ch)));
        refreshPage(c, ch);
    }

    // ---- answers ----

    /** [Z ok][U notice] + money (8 balances) + the bag: the answer to the market's commands. */
    Wire.Out result(Store.Char ch, boolean ok, String notice) {
        return writeResult(new Wire.Out(), ch, ok, notice);
    }

    /** [B 1] + result: the answer to the dialogs' commands (121, -34, -88, -98, -95, -94, -92). */
    Wire.Out dialogResult(Store.Char ch, boolean ok, String notice) {
        return writeResult(new Wire.Out().writeByte(RESULT), ch, ok, notice);
    }

    private Wire.Out writeResult(Wire.Out o, Store.Char ch, boolean ok, String notice) {
        o.writeBoolean(ok).writeUTF(notice);
        synchronized (server.store) {
            Inventory inv = ch.inventory();
            inv.writeShopMoney(o);
            inv.writeLists(o, Inventory.BAG);
        }
        return o;
    }

    static long dayStart(long ms) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(ms);
        cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
        cal.set(java.util.Calendar.MINUTE, 0);
        cal.set(java.util.Calendar.SECOND, 0);
        cal.set(java.util.Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    // ---- the shop file: "L" listings, "S" stock left, "N" the next listing id ----

    private synchronized void save() {
        if (file == null) {
            return;
        }
        java.io.StringWriter text = new java.io.StringWriter();
        try (PrintWriter w = new PrintWriter(text)) {
            w.println("# sg316 stand-in: the market's listings and the shop's stock");
            w.println("N\t" + nextListingId);
            for (Entry e : catalogue.values()) {
                if (e.stock >= 0) {
                    w.println("S\t" + e.idBuy + "\t" + e.stock);
                }
            }
            for (Listing x : listings) {
                w.println("L\t" + x.id + "\t" + x.sellerId + "\t" + x.seller + "\t" + x.price + "\t" + x.ends + "\t"
                        + x.listed + "\t" + x.item.save());
            }
        }
        Store.write(file, text.toString());
    }

    private void load() {
        for (String[] p : Store.read(file)) {
            try {
                switch (p[0]) {
                    case "N":
                        nextListingId = Long.parseLong(p[1]);
                        break;
                    case "S": {
                        Entry e = catalogue.get(Integer.parseInt(p[1]));
                        if (e != null) {
                            e.stock = Integer.parseInt(p[2]);
                        }
                        break;
                    }
                    case "L": {
                        Listing x = new Listing();
                        x.id = Long.parseLong(p[1]);
                        x.sellerId = Integer.parseInt(p[2]);
                        x.seller = p[3];
                        x.price = Integer.parseInt(p[4]);
                        x.ends = Long.parseLong(p[5]);
                        x.listed = Long.parseLong(p[6]);
                        x.item = Inventory.Item.parse(p, 7);
                        listings.add(x);
                        nextListingId = Math.max(nextListingId, x.id + 1);
                        break;
                    }
                    default:
                        break;
                }
            } catch (RuntimeException e) {
                System.err.println("[shop] bad line in " + file + ": " + e);
            }
        }
    }
}
