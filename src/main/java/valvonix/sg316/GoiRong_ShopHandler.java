package valvonix.sg316;

import java.io.IOException;

/**
 * Reads what the server sends for the shop, the market and the money dialogs, and gives it to the
 * screen that asked for it, or opens that screen. Layouts: stubs/PROTOCOL.md, Shop.
 */
public final class GoiRong_ShopHandler {

    /** Kind of the answers to 60/61 that open the shop, fill a shop category or open a dialog. */
    public static final int SLOT_SHOP = 4;
    public static final int SHOP_OPEN = 0;
    public static final int SHOP_CATEGORY = 1;
    public static final int SHOP_DIALOG = 2;
    public static final int SHOP_POOL = 3;

    /** First byte of the messages under the dialogs' ids: open the dialog, or the answer to it. */
    public static final int OPEN = 0;
    public static final int RESULT = 1;

    public static void read(Message msg) throws IOException {
        switch (msg.command) {
            case 100: { // the player's own listings
                GameScreen.getInstance().bossSprites = readListings(msg);
                GoiRong_ShopScreen shop = (GoiRong_ShopScreen) GoiRong_EventHandler.find(GoiRong_ShopScreen.class);
                if (shop != null) {
                    shop.buildSecondTab();
                }
                break;
            }
            case 101: { // a page of the market
                int page = msg.readShort();
                GameScreen.getInstance().effectSprites = readListings(msg);
                GoiRong_ShopScreen shop = (GoiRong_ShopScreen) GoiRong_EventHandler.find(GoiRong_ShopScreen.class);
                if (shop != null) {
                    shop.page = page;
                    shop.buildFirstTab();
                }
                break;
            }
            case 98: // bought a listing
            case -19: // withdrew a listing
                readResult(msg);
                break;
            case 99: { // put an item up for sale: the sell slot empties once it is listed
                if (readResult(msg)) {
                    GoiRong_ShopScreen shop = (GoiRong_ShopScreen) GoiRong_EventHandler.find(GoiRong_ShopScreen.class);
                    if (shop != null) {
                        shop.selectedItem = null;
                        shop.loadItems();
                    }
                }
                break;
            }
            default:
                if (msg.readByte() == OPEN) {
                    openDialog(msg.command, msg);
                } else if (readResult(msg)) {
                    closeDialog(msg.command);
                }
                break;
        }
    }

    /** Answer to a numbered request (60/61) of kind SLOT_SHOP: [B what] + its payload. */
    public static void openPanel(Message msg) throws IOException {
        MainScreen cur = DataCenter.gI().currentScreen;
        GoiRong_ShopScreen shop = (GoiRong_ShopScreen) GoiRong_EventHandler.find(GoiRong_ShopScreen.class);
        switch (msg.readByte()) {
            case SHOP_OPEN: {
                int tab = msg.readByte();
                readMoney(msg);
                if (shop == null) {
                    if (tab >= 0) {
                        GameScreen.getInstance().maxPending = tab;
                    }
                    cur.setScreen(new GoiRong_ShopScreen(cur));
                } else if (tab >= 0) {
                    shop.setTabIndex(tab);
                } else if (shop.tabs.index == 2) { // the sale's Refresh: the shown category is asked for anew
                    shop.items[shop.categoryTabs.getSelectedIndex()] = null;
                    shop.onCategoryChanged();
                }
                break;
            }
            case SHOP_CATEGORY: {
                int category = msg.readByte();
                Item[] items = new Item[msg.readShort()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = readShopItem(msg);
                }
                GoiRong_ItemList[] bundles = null;
                long from = -1L;
                long to = -1L;
                if (category == 2) {
                    bundles = new GoiRong_ItemList[items.length];
                    for (int i = 0; i < bundles.length; i++) {
                        String title = msg.readUTF();
                        Item[] content = new Item[msg.readByte()];
                        for (int k = 0; k < content.length; k++) {
                            content[k] = new Item();
                            content[k].read(msg);
                        }
                        bundles[i] = new GoiRong_ItemList(title, content, false);
                    }
                } else if (category == 3) {
                    from = msg.readLong();
                    to = msg.readLong();
                }
                if (shop != null && category >= 0 && category < shop.items.length) {
                    if (bundles != null) {
                        shop.skills = bundles;
                    }
                    if (category == 3) {
                        shop.fromTime = from;
                        shop.toTime = to;
                    }
                    shop.setCategory(category, items);
                }
                break;
            }
            case SHOP_DIALOG:
                openDialog(msg.readByte(), msg);
                break;
            case SHOP_POOL: { // [U name][I pool], money: coins go into the pool here, locally
                String name = msg.readUTF();
                int pool = msg.readInt();
                readMoney(msg);
                cur.setScreen(new GoiRong_TransferDialog(cur, new GoiRong_TransferTarget(name, pool)));
                break;
            }
        }
    }

    /** Opens the dialog of command id with what follows [B OPEN] in a message of that id. */
    private static void openDialog(int id, Message msg) throws IOException {
        MainScreen cur = DataCenter.gI().currentScreen;
        mScreen2 dialog = null;
        switch (id) {
            case 121: { // [B mode] shop item, money
                byte mode = msg.readByte();
                Item item = readShopItem(msg);
                readMoney(msg);
                dialog = new GoiRong_BuyDialog(cur, item, mode);
                break;
            }
            case -34: { // shop item, money: over the open shop
                Item item = readShopItem(msg);
                readMoney(msg);
                GoiRong_ShopScreen shop = (GoiRong_ShopScreen) GoiRong_EventHandler.find(GoiRong_ShopScreen.class);
                if (shop != null) {
                    dialog = new GoiRong_ShopBuyDialog(cur, item, (byte) 0, shop);
                }
                break;
            }
            case -88: { // [U name][I unitPrice][I totalValue][L held], money
                String name = msg.readUTF();
                int unitPrice = msg.readInt();
                int totalValue = msg.readInt();
                GoiRong_Player.getInstance().itemBalance = msg.readLong();
                readMoney(msg);
                dialog = new GoiRong_SellDialog(cur, new GoiRong_ProductInfo(name, unitPrice, totalValue));
                break;
            }
            case -98: { // [U receiver], money
                String name = msg.readUTF();
                readMoney(msg);
                dialog = new GoiRong_SendMoneyDialog(cur, name);
                break;
            }
            case -95: // money
                readMoney(msg);
                dialog = new GoiRong_AmountDialog(cur);
                break;
            case -94: { // [I amount], money
                int amount = msg.readInt();
                readMoney(msg);
                dialog = new GoiRong_RateAmountDialog(cur, amount);
                break;
            }
            case -92: // the shop list
                dialog = new GoiRong_ShopListPanel(cur, msg);
                break;
        }
        if (dialog != null) {
            cur.setScreen(dialog);
        }
    }

    /** Closes the dialog whose command was carried out. */
    private static void closeDialog(int id) {
        Class type = null;
        switch (id) {
            case -88:
                type = GoiRong_SellDialog.class;
                break;
            case -98:
                type = GoiRong_SendMoneyDialog.class;
                break;
            case -95:
                type = GoiRong_AmountDialog.class;
                break;
            case -94:
                type = GoiRong_RateAmountDialog.class;
                break;
        }
        UIScreen dialog = type == null ? null : GoiRong_EventHandler.find(type);
        if (dialog != null) {
            dialog.close();
        }
    }

    /**
     * The answer to a shop, market or money command: [Z ok][U notice] + money + item lists (the
     * bag and what else changed, GoiRong_Player.readItems). The open panels list the bag again;
     * the notice shows when not empty. Returns ok.
     */
    public static boolean readResult(Message msg) throws IOException {
        boolean ok = msg.readBoolean();
        String notice = msg.readUTF();
        readMoney(msg);
        GoiRong_Player.getInstance().readItems(msg);
        GoiRong_UpgradeHandler.relist();
        MainScreen cur = DataCenter.gI().currentScreen;
        if (cur != null && notice.length() > 0) {
            cur.showMessage(notice, ok ? -1 : -65536);
        }
        return ok;
    }

    /** The balances: the player's (GoiRong_Player.readMoney), then [L clan coins][L diamonds]. */
    public static void readMoney(Message msg) throws IOException {
        GoiRong_Player.getInstance().readMoney(msg);
        GameScreen.getInstance().pendingLevel = msg.readLong();
        GameScreen.getInstance().pendingWidth = msg.readLong();
    }

    /**
     * A shop entry: item, then [S idBuy][I quantityBuy (-1 no limit)][B currency][I price]
     * [I original price]; currency 0 gold, 1 bound gold, 2 silver, 3 bound silver, 4 clan coins,
     * 5 diamonds.
     */
    public static Item readShopItem(Message msg) throws IOException {
        Item item = new Item();
        item.read(msg);
        item.idBuy = msg.readShort();
        item.quantityBuy = msg.readInt();
        int currency = msg.readByte();
        int price = msg.readInt();
        switch (currency) {
            case 0:
                item.buyVang = price;
                break;
            case 1:
                item.buyVangKhoa = price;
                break;
            case 2:
                item.buyBac = price;
                break;
            case 3:
                item.buyBacKhoa = price;
                break;
            case 4:
                item.buyTienClan = price;
                break;
            case 5:
                item.buyKimCuong = price;
                break;
        }
        item.buyGoc = msg.readInt();
        return item;
    }

    /** [B n] n x listing: [U name][I price][L id][I ends (s since the epoch)] + item. */
    public static GoiRong_MailItem[] readListings(Message msg) throws IOException {
        GoiRong_MailItem[] list = new GoiRong_MailItem[msg.readByte() & 0xFF];
        for (int i = 0; i < list.length; i++) {
            GoiRong_MailItem entry = new GoiRong_MailItem();
            entry.name = msg.readUTF();
            entry.count = msg.readInt();
            entry.expireTime = msg.readLong();
            entry.quality = msg.readInt();
            entry.item = new Item();
            entry.item.read(msg);
            list[i] = entry;
        }
        return list;
    }
}
