/*
 * Drives the client's shop, market and money dialogs against a scripted server: each test pushes
 * server messages built with Writer and asserts the commands and fields the client sends back. The
 * class enters the game once as "Buyer", and fresh puts the shared state back before every test.
 * It closes panels, clears overlay messages, installs a default payment service, resends a -88
 * result holding the POTIONS bag and drains leftover traffic. The payload helpers (money, result,
 * shopItem, slot, category, sellOffer) write fields in a fixed order that must match what the
 * client reads. openShop is the common way in and returns the open shop screen, with the tab's
 * first request still queued.
 */
package valvonix.sg316;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tgame.model.Caption;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import valvonix.sg316.support.TestApp;

/** The shop, the market and the money dialogs (stubs/PROTOCOL.md, Shop). */
public class ShopTest extends InGameSuite {
    /**
     * The bag that fresh restores before each test and that several answers resend; bagItems[0]
     * taken from it is what the sell-slot tests put into the shop.
     */
    static final Item POTIONS = Bags.bag(20, 0, 20);

    @BeforeClass
    public static void enter() throws Exception {
        // One entry for the whole class, so server is shared by every test and must be left
        // drained between them.
        server = InGame.enter("Buyer");
    }

    @Before
    public void fresh() throws Exception {
        // Panels a previous test left open would otherwise be found by Bags.open and TestApp.top.
        Bags.closeAll();
        // Only the live messages are cleared here; shown also searches the overlay's history
        // field.
        TestApp.onRender(() -> GoiRong_MessageOverlay.getInstance().messages.clear());
        // purchasePageIsUnpaidUnlessTheServiceTakesThePayment swaps in an overriding service, so a
        // new default one is installed each time.
        GoiRong_PaymentService.current = new GoiRong_PaymentService();
        // A -88 result with ok true and 0 coins and gold resets balances and bag; result fixes
        // silver at 10_000 and diamonds at 100.
        server.sendAndWait(-88, result(true, "", 0, 0, POTIONS));
        // Polls in 50 ms steps until nothing arrives, so a command left unread by the previous
        // test cannot satisfy this test's expect.
        while (server.poll(50) != null) {
            // what the previous test left
        }
    }

    // ---- what the server sends ----

    /** The eight balances: coins, gold, bound gold, silver, bound silver, gems, clan coins, diamonds. */
    static void money(Writer w, long coins, long gold, long silver, long diamonds) throws Exception {
        // Bound gold, bound silver, gems and clan coins are always written as 0; money(w) thus
        // writes 10000, 10000, 0, 10000, 0, 0, 0, 100.
        long[] all = {coins, gold, 0, silver, 0, 0, 0, diamonds};
        for (long v : all) {
            w.writeLong(v);
        }
    }

    static void money(Writer w) throws Exception {
        // Most panels get these balances: 10_000 coins, gold and silver, and 100 diamonds.
        money(w, 10_000, 10_000, 10_000, 100);
    }

    /** [B 1][Z ok][U notice] + money + the bag: the answer to the dialogs' commands. */
    static Writer result(boolean ok, String notice, long coins, long gold, Item... bag) throws Exception {
        Writer w = new Writer();
        // The RESULT byte leads; the 99 answers in the listing tests are written by hand without
        // it.
        w.writeByte(GoiRong_ShopHandler.RESULT);
        w.writeBoolean(ok);
        w.writeUTF(notice);
        // Silver and diamonds stay at 10_000 and 100 in every result, so only coins and gold vary
        // between answers.
        money(w, coins, gold, 10_000, 100);
        Bags.writeLists(w, bag);
        return w;
    }

    /** item + [S idBuy][I stock][B currency][I price][I original price]. */
    static void shopItem(Writer w, int templateId, int idBuy, int stock, int currency, int price) throws Exception {
        Bags.write(w, Bags.bag(templateId, 0, 1));
        w.writeShort(idBuy);
        w.writeInt(stock);
        w.writeByte(currency);
        w.writeInt(price);
        // The same price also fills the original-price field.
        w.writeInt(price);
    }

    /** A 60 answer of kind 4 (the shop's panels). */
    static Writer slot(int what) throws Exception {
        Writer w = new Writer();
        // The kind byte first, then what picks the panel: SHOP_OPEN, SHOP_CATEGORY, SHOP_DIALOG or
        // SHOP_POOL in these tests.
        w.writeByte(GoiRong_ShopHandler.SLOT_SHOP);
        w.writeByte(what);
        return w;
    }

    static GoiRong_ShopScreen openShop(int tab) throws Exception {
        // Command 1067 is issued on the render thread, as all client calls in these tests are.
        TestApp.onRender(() -> GameScreen.getInstance().handleCommandFrom(1067, null, null));
        assertEquals("the shop button asks for panel 86", 86, server.expect(60).message().readShort());
        Writer w = slot(GoiRong_ShopHandler.SHOP_OPEN);
        // The tab byte decides the client's next request: 0 is followed by 101, 1 by 100 and 2 by
        // a 60 asking for 6.
        w.writeByte(tab);
        money(w);
        server.sendAndWait(60, w);
        // The 68 the client sends after the answer is consumed here, so a caller's next expect
        // sees the tab's own request.
        server.expect(68);
        // Bags.open gives null once a panel is closed, as the close checks below rely on.
        return Bags.open(GoiRong_ShopScreen.class);
    }

    static boolean shown(String text) {
        return TestApp.onRender(() -> {
            GoiRong_MessageOverlay o = GoiRong_MessageOverlay.getInstance();
            // A text counts if it is in the overlay's history or among its current messages.
            Vector history = TestApp.get(o, "history");
            for (Object m : history) {
                if (((GoiRong_OverlayMessage) m).text.equals(text)) {
                    return true;
                }
            }
            return o.containsMessage(text);
        });
    }

    static void typeInto(TextBox box, String text) {
        // Sets the text directly, without typing key by key.
        TestApp.onRender(() -> box.setString(text));
    }

    // ---- one test per job ----

    /** The shop opens on the goods tab, a category is asked for, and a bundle is bought with one confirm (121). */
    @Test
    public void shopShowsACategoryAndBuysABundle() throws Exception {
        GoiRong_ShopScreen shop = openShop(2);
        // The goods tab asks for category 6 as soon as it opens.
        assertEquals("the first category is asked for", 6, server.expect(60).message().readShort());
        TestApp.onRender(() -> {
            shop.categoryTabs.selectTab(2);
            // onCategoryChanged is called by hand after selectTab; the new request follows it.
            shop.onCategoryChanged();
        });
        assertEquals("the bundles", 39, server.expect(60).message().readShort());
        Writer w = slot(GoiRong_ShopHandler.SHOP_CATEGORY);
        w.writeByte(2);
        w.writeShort(1);
        // One entry in category 2: template 690, idBuy 20, unlimited stock (-1), currency 0, price
        // 1000, followed by the bundle's name and its two items.
        shopItem(w, 690, 20, -1, 0, 1000);
        w.writeUTF("Starter bundle");
        w.writeByte(2);
        Bags.write(w, Bags.bag(20, 0, 10));
        Bags.write(w, Bags.bag(21, 1, 10));
        server.sendAndWait(60, w);
        // items is indexed by category, so the entry lands in items[2].
        assertEquals(1, (int) TestApp.onRender(() -> shop.items[2].length));
        assertEquals("what the bundle holds", 2, (int) TestApp.onRender(() -> shop.skills[0].items.length));
        // 3000 opens the buy confirmation, and 2000 on the top panel confirms it.
        Bags.press(shop, 3000);
        TestApp.tap(TestApp.button(TestApp.top(), 2000));
        Message m = server.expect(121).message();
        assertEquals(20, m.readShort());
        // A bundle always goes as count 1, after its idBuy of 20.
        assertEquals("a bundle is bought once", 1, m.readShort());
        // The answer's coins are 10_000 minus the 1000 price, and its bag adds template 21 in the
        // second place.
        server.sendAndWait(121, result(true, "Bought Starter bundle.", 9_000, 10_000, POTIONS, Bags.bag(21, 1, 10)));
        assertTrue(shown("Bought Starter bundle."));
        // visibleChars follows the coins field of the answer: 9_000.
        assertEquals(9_000L, (long) TestApp.onRender(() -> GoiRong_Player.getInstance().visibleChars));
        assertEquals("the bag changed", 21, (int) TestApp.onRender(() -> GoiRong_Player.getInstance().bagItems[1].id));
    }

    /** The shop tab's Diamonds button opens the packs, whose order goes unpaid; the sale's Refresh asks for the shop (86), whose answer asks for the sale anew. */
    @Test
    public void shopOffersDiamondPacksAndRefreshesTheSale() throws Exception {
        GoiRong_ShopScreen shop = openShop(2);
        assertEquals(6, server.expect(60).message().readShort());
        // Answers the first category with one entry, so the screen is filled before the popup is
        // used.
        server.sendAndWait(60, category(0));
        TestApp.tap(TestApp.button(shop, 1000));
        GoiRong_ShopPopup packs = TestApp.onRender(() -> (GoiRong_ShopPopup) shop.popupMenu);
        // Picks an entry of the packs popup by touch; with the default service that fresh
        // installs, the order ends unpaid.
        TestApp.onRender(() -> packs.handleEvent(new GoiRong_TouchRegion(1, 0, 0, 1, 1, null, packs), 0, 0));
        assertTrue(shown(Caption.purchaseUnpaid));
        TestApp.onRender(() -> {
            shop.categoryTabs.selectTab(3);
            shop.onCategoryChanged();
        });
        assertEquals("the sale", 40, server.expect(60).message().readShort());
        Writer w = category(3);
        // The two times lie one second before and one hour after now, so the sale's window covers
        // the test.
        w.writeLong(System.currentTimeMillis() - 1000);
        w.writeLong(System.currentTimeMillis() + 3_600_000);
        server.sendAndWait(60, w);
        // 998 is the sale's Refresh, which asks for panel 86 again.
        TestApp.tap(TestApp.button(shop, 998));
        assertEquals(86, server.expect(60).message().readShort());
        w = slot(GoiRong_ShopHandler.SHOP_OPEN);
        // With tab -1 in this answer the screen asks for the sale (40) again instead of the first
        // category.
        w.writeByte(-1);
        money(w);
        server.sendAndWait(60, w);
        assertEquals("the sale is asked for anew", 40, server.expect(60).message().readShort());
    }

    /** A category of the shop tab holding one item. */
    static Writer category(int c) throws Exception {
        Writer w = slot(GoiRong_ShopHandler.SHOP_CATEGORY);
        w.writeByte(c);
        w.writeShort(1);
        // Template 20, idBuy 1, stock 10, currency 0, price 100; callers may append more fields,
        // as the sale appends two times.
        shopItem(w, 20, 1, 10, 0, 100);
        return w;
    }

    /** An item put into the sell slot is listed with its fee step and price (99); the slot empties. */
    @Test
    public void listingAnItemSendsItsFeeStepAndPrice() throws Exception {
        GoiRong_ShopScreen shop = openShop(1);
        // Tab 1 sends 100 on opening; it is consumed so the next expect sees 99.
        server.expect(100);
        Item potions = TestApp.onRender(() -> GoiRong_Player.getInstance().bagItems[0]);
        // putItem returns true once the item is taken into the sell slot.
        assertTrue(TestApp.onRender(() -> shop.putItem(potions)));
        typeInto(shop.quantityBox, "500");
        // The style of the second itemSlots combo is what goes out as the fee step: 2 here.
        TestApp.onRender(() -> ((GoiRong_ComboBox[]) TestApp.get(shop, "itemSlots"))[1].data.style = 2);
        Bags.press(shop, 1010);
        Message m = server.expect(99).message();
        // potions is bagItems[0], so its bag index is 0.
        assertEquals("bag index", 0, m.readShort());
        assertEquals("fee step", 2, m.readByte());
        assertEquals("the price", 500, m.readInt());
        // Unlike result, the 99 answer has no RESULT byte: ok, notice, money, then the bag lists.
        Writer w = new Writer();
        w.writeBoolean(true);
        w.writeUTF("Red Potion is for sale.");
        money(w);
        Bags.writeLists(w);
        server.sendAndWait(99, w);
        // Only a successful 99 answer empties the slot; refusalsKeepTheDialogAndTheSlot checks the
        // failing case.
        assertNull("the sell slot is empty", TestApp.onRender(() -> shop.selectedItem));
    }

    /** The market asks for page 0 of its kind and filter (101) and shows the server's page; the page buttons ask again. */
    @Test
    public void marketShowsTheServersPageAndPagesOn() throws Exception {
        GoiRong_ShopScreen shop = openShop(0);
        Message m = server.expect(101).message();
        assertEquals("all kinds", 0, m.readByte());
        // The filter byte is read past and not checked.
        m.readByte();
        assertEquals(0, m.readShort());
        Writer w = new Writer();
        // Page 0, then 2 rows: name, price 100 * i, a long i, an expiry one hour ahead in seconds,
        // and the item.
        w.writeShort(0);
        w.writeByte(2);
        for (int i = 1; i <= 2; i++) {
            w.writeUTF("Red Potion x" + i);
            w.writeInt(100 * i);
            w.writeLong(i);
            w.writeInt((int) (System.currentTimeMillis() / 1000) + 3600);
            Bags.write(w, Bags.bag(20, 0, i));
        }
        server.sendAndWait(101, w);
        // The page's rows go into GameScreen's effectSprites, each keeping its price in count: row
        // 1 has 100 * 2 = 200.
        assertEquals(2, (int) TestApp.onRender(() -> GameScreen.getInstance().effectSprites.length));
        assertEquals("the listing's price", 200, (int) TestApp.onRender(() -> GameScreen.getInstance().effectSprites[1].count));
        // 1013 asks for the next page, 0 + 1.
        Bags.press(shop, 1013);
        m = server.expect(101).message();
        m.readByte();
        m.readByte();
        assertEquals("next page", 1, m.readShort());
        Bags.press(shop, 1014);
        m = server.expect(101).message();
        m.readByte();
        m.readByte();
        // 1014 asks for page 32767, the largest short, rather than a counted last page.
        assertEquals("the last page", 32767, m.readShort());
    }

    /** Buying a listing sends 98 with its id; withdrawing one's own sends -19; a listing dearer than the gold is refused here. */
    @Test
    public void listingsAreBoughtOrWithdrawn() throws Exception {
        GoiRong_ShopScreen shop = openShop(0);
        server.expect(101);
        // Against the 10_000 gold openShop gave, 500 can be paid and 50_000 cannot.
        GoiRong_MailItem cheap = listing(42, 500);
        GoiRong_MailItem dear = listing(43, 50_000);
        TestApp.onRender(() -> shop.buyEntry(false, cheap));
        // buyEntry sends the listing's expireTime, where listing put the id.
        assertEquals(42L, server.expect(98).message().readLong());
        TestApp.onRender(() -> shop.buyEntry(false, dear));
        assertTrue(shown(Caption.notEnoughGold));
        TestApp.onRender(() -> shop.removeEntry(false, cheap));
        // Withdrawing sends the same id under -19.
        assertEquals(42L, server.expect(-19).message().readLong());
        // Only the two sends above came out; the dear purchase was refused without a command.
        assertNull("nothing else was sent", server.poll(100));
    }

    static GoiRong_MailItem listing(long id, int price) {
        GoiRong_MailItem x = new GoiRong_MailItem();
        x.name = "Red Potion";
        // The shop reads a listing's price from count and its id from expireTime, so both go
        // there.
        x.count = price;
        x.expireTime = id;
        x.item = Bags.bag(20, 0, 1);
        return x;
    }

    /** The quantity dialog buys N paid in silver (121); a total above the silver sends nothing. */
    @Test
    public void buyDialogBuysNInSilverWithinTheBalance() throws Exception {
        Writer w = new Writer();
        w.writeByte(GoiRong_ShopHandler.OPEN);
        // Item template 176, idBuy 12, unlimited stock, currency 2, price 100, with 1000 silver
        // and nothing else.
        w.writeByte(6);
        shopItem(w, 176, 12, -1, 2, 100);
        money(w, 0, 0, 1000, 0);
        server.sendAndWait(121, w);
        GoiRong_BuyDialog dialog = Bags.open(GoiRong_BuyDialog.class);
        assertNotNull(dialog);
        TextBox amount = TestApp.get(dialog, "amountInput");
        typeInto(amount, "20");
        TestApp.frames(1);
        Bags.press(dialog, 1003);
        // 20 x 100 = 2000 silver is over the 1000 held, so nothing is sent.
        assertNull("2000 silver is more than the 1000 held", server.poll(100));
        typeInto(amount, "5");
        TestApp.frames(1);
        Bags.press(dialog, 1003);
        Message m = server.expect(121).message();
        // 5 x 100 = 500 fits, so idBuy 12 and count 5 go out.
        assertEquals(12, m.readShort());
        assertEquals(5, m.readShort());
    }

    /** The server opens the diamond dialog over the shop (-34); it buys N in diamonds. */
    @Test
    public void diamondDialogBuysOverTheShop() throws Exception {
        openShop(2);
        // The goods tab's category request is consumed before the dialog opens over the shop.
        server.expect(60);
        Writer w = new Writer();
        w.writeByte(GoiRong_ShopHandler.OPEN);
        // Template 5, idBuy 4, currency 5, price 20, with 50 diamonds: 2 x 20 = 40 fits.
        shopItem(w, 5, 4, -1, 5, 20);
        money(w, 0, 0, 0, 50);
        server.sendAndWait(-34, w);
        GoiRong_ShopBuyDialog dialog = Bags.open(GoiRong_ShopBuyDialog.class);
        assertNotNull(dialog);
        typeInto(TestApp.get(dialog, "amountInput"), "2");
        TestApp.frames(1);
        Bags.press(dialog, 1003);
        Message m = server.expect(-34).message();
        assertEquals(4, m.readShort());
        assertEquals(2, m.readShort());
        server.sendAndWait(-34, result(true, "Bought 2 x Copper Ring.", 0, 0, POTIONS));
        // result always writes 100 diamonds, and pendingWidth takes that value.
        assertEquals("diamonds as the answer says", 100L, (long) TestApp.onRender(() -> GameScreen.getInstance().pendingWidth));
    }

    /** The sell dialog sells up to what the product allows (-88); the answer closes it. */
    @Test
    public void sellDialogSellsAProduct() throws Exception {
        // 2200 at 110 a unit allows 20 units.
        GoiRong_SellDialog dialog = sellOffer(2200);
        // 1004 raises the quantity to the most allowed; 1003 sends it.
        Bags.press(dialog, 1004);
        Bags.press(dialog, 1003);
        Message m = server.expect(-88).message();
        assertEquals("Red Potion", m.readUTF());
        assertEquals("the most the product allows", 20, m.readInt());
        server.sendAndWait(-88, result(true, "Sold.", 12_156, 10_000));
        // The dialog's closing is checked after three frames.
        TestApp.frames(3);
        assertNull("closed", Bags.open(GoiRong_SellDialog.class));
        // visibleChars takes the 12_156 coins from the answer.
        assertEquals(12_156L, (long) TestApp.onRender(() -> GoiRong_Player.getInstance().visibleChars));
        // 990 at 110 a unit allows 9, so the + button (1002) has nothing to add.
        GoiRong_SellDialog nine = sellOffer(990);
        Bags.press(nine, 1004);
        Bags.press(nine, 1002);
        assertEquals("+ at the most of 9 keeps 9", 9, (int) TestApp.onRender(() -> ((TextBox) TestApp.get(nine, "quantityBox")).getValue()));
    }

    /** The sell dialog for Red Potion at 110 a unit, worth total in all. */
    private GoiRong_SellDialog sellOffer(int total) throws Exception {
        Writer w = slot(GoiRong_ShopHandler.SHOP_DIALOG);
        // Under SHOP_DIALOG the next byte picks the dialog: -88 is the sell dialog.
        w.writeByte(-88);
        w.writeUTF("Red Potion");
        w.writeInt(110);
        w.writeInt(total);
        // The long 20 written after the total matches the 20 units that 2200 / 110 gives.
        w.writeLong(20);
        money(w);
        server.sendAndWait(60, w);
        return Bags.open(GoiRong_SellDialog.class);
    }

    /** The menu bar's offers button asks for the list (60 [S 54]); a row's button sends its id (-92) and closes it. */
    @Test
    public void shopListRowsSendTheirId() throws Exception {
        TestApp.onRender(() -> GameScreen.getInstance().menuBar.handleCommandFrom(511, null, null));
        assertEquals(54, server.expect(60).message().readShort());
        Writer w = slot(GoiRong_ShopHandler.SHOP_DIALOG);
        w.writeByte(-92);
        // Two rows, each a label, 1000 * i, 5 * i, 0, 3 and its id "D" + i.
        w.writeShort(2);
        for (int i = 1; i <= 2; i++) {
            w.writeUTF(i * 10 + " diamonds");
            w.writeInt(1000 * i);
            w.writeInt(5 * i);
            w.writeInt(0);
            w.writeInt(3);
            w.writeUTF("D" + i);
        }
        server.sendAndWait(60, w);
        GoiRong_ShopListPanel list = Bags.open(GoiRong_ShopListPanel.class);
        assertEquals(2, list.shopEntries.length);
        // The second row's third field, 5 * 2, is shown as "10%".
        assertEquals("10%", list.shopEntries[1].bonusPercent);
        // 3001 sends the second row's id, "D2".
        Bags.press(list, 3001);
        assertEquals("D2", server.expect(-92).message().readUTF());
        TestApp.frames(3);
        assertNull(Bags.open(GoiRong_ShopListPanel.class));
    }

    /** The server opens the send-money dialog for a name; it sends name and amount (-98); the answer closes it. */
    @Test
    public void sendMoneyDialogSendsToTheNamedPlayer() throws Exception {
        Writer w = new Writer();
        w.writeByte(GoiRong_ShopHandler.OPEN);
        // The name the money goes to comes before the balances.
        w.writeUTF("Ann");
        money(w);
        server.sendAndWait(-98, w);
        GoiRong_SendMoneyDialog dialog = Bags.open(GoiRong_SendMoneyDialog.class);
        typeInto(TestApp.get(dialog, "amountBox"), "1000");
        // 100 sends the dialog's name and amount.
        Bags.press(dialog, 100);
        Message m = server.expect(-98).message();
        assertEquals("Ann", m.readUTF());
        assertEquals(1000, m.readInt());
        server.sendAndWait(-98, result(false, "Not enough coins.", 10, 0));
        // A result with ok false leaves the dialog in place; only the success below closes it.
        assertNotNull("a refusal keeps it open", Bags.open(GoiRong_SendMoneyDialog.class));
        server.sendAndWait(-98, result(true, "Sent 1000 coins to Ann (fee 10).", 8_990, 0));
        TestApp.frames(3);
        assertNull(Bags.open(GoiRong_SendMoneyDialog.class));
    }

    /** The transfer dialog moves coins into the pool on the client; more than the coins held is refused by it. */
    @Test
    public void transferMovesCoinsIntoThePool() throws Exception {
        Writer w = slot(GoiRong_ShopHandler.SHOP_POOL);
        // The pool's name and its 1000 starting amount, then 500 coins.
        w.writeUTF("Ranking board");
        w.writeInt(1000);
        money(w, 500, 0, 0, 0);
        server.sendAndWait(60, w);
        GoiRong_TransferDialog dialog = Bags.open(GoiRong_TransferDialog.class);
        GoiRong_TransferTarget pool = TestApp.get(dialog, "owner");
        TextBox box = TestApp.get(dialog, "amountBox");
        // 600 is over the 500 coins, so the transfer is refused and the pool keeps 1000.
        typeInto(box, "600");
        Bags.press(dialog, 1001);
        assertTrue(shown(Caption.notEnoughAmount));
        assertEquals(1000, pool.effectList);
        typeInto(box, "200");
        Bags.press(dialog, 1001);
        // 200 moves: coins 500 - 200 = 300 and the pool's effectList 1000 + 200 = 1200.
        assertEquals(300L, (long) TestApp.onRender(() -> GoiRong_Player.getInstance().visibleChars));
        assertEquals(1200, pool.effectList);
        assertNull("nothing is sent", server.poll(100));
    }

    /** The amount dialog sends the amount typed (-95), against the balance it shows. */
    @Test
    public void amountDialogSendsTheAmount() throws Exception {
        Writer w = new Writer();
        w.writeByte(GoiRong_ShopHandler.OPEN);
        money(w);
        // -95 with OPEN and the balances opens the amount dialog.
        server.sendAndWait(-95, w);
        GoiRong_AmountDialog dialog = Bags.open(GoiRong_AmountDialog.class);
        typeInto(TestApp.get(dialog, "amountBox"), "50");
        Bags.press(dialog, 100);
        assertEquals(50, server.expect(-95).message().readInt());
        // A successful result closes the dialog, as checked after three frames.
        server.sendAndWait(-95, result(true, "You gave 50 coins.", 9_950, 10_000));
        TestApp.frames(3);
        assertNull(Bags.open(GoiRong_AmountDialog.class));
    }

    /** The rate dialog shows the sum at 1% and sends the amount typed (-94). */
    @Test
    public void rateDialogSendsTheAmount() throws Exception {
        Writer w = slot(GoiRong_ShopHandler.SHOP_DIALOG);
        w.writeByte(-94);
        // The 5000 after -94 is kept in the dialog's amount field; what is sent is the typed
        // amount, not a sum derived from it.
        w.writeInt(5000);
        money(w);
        server.sendAndWait(60, w);
        GoiRong_RateAmountDialog dialog = Bags.open(GoiRong_RateAmountDialog.class);
        assertEquals(5000, (int) TestApp.get(dialog, "amount"));
        typeInto(TestApp.get(dialog, "amountBox"), "1000");
        Bags.press(dialog, 100);
        assertEquals(1000, server.expect(-94).message().readInt());
    }

    /** The purchase page orders from the payment service: the desktop stand-in never takes a payment. */
    @Test
    public void purchasePageIsUnpaidUnlessTheServiceTakesThePayment() {
        TestApp.onRender(() -> GameScreen.openPurchasePage());
        // The service fresh installs leaves the order unpaid.
        assertTrue(shown(Caption.purchaseUnpaid));
        String[] order = new String[1];
        GoiRong_PaymentService.current = new GoiRong_PaymentService() {
            @Override
            public boolean pay(String o) {
                // Records the order text so its end can be checked, and accepts the payment.
                order[0] = o;
                return true;
            }
        };
        TestApp.onRender(() -> GameScreen.openPurchasePage());
        assertTrue(shown(Caption.purchasePaid));
        // The order string ends with ",-1".
        assertTrue("the order names the pack", order[0].endsWith(",-1"));
    }

    // ---- the rules the jobs rest on ----

    /** A shop entry's currency byte decides which price the dialogs read: 0..5 gold to diamonds. */
    @Test
    public void shopItemCurrencySetsItsPrice() throws Exception {
        int[] prices = new int[6];
        for (int currency = 0; currency < 6; currency++) {
            Writer w = new Writer();
            // Each currency gets its own price, 7 + currency, so a field set from the wrong
            // currency shows up.
            shopItem(w, 20, 1, -1, currency, 7 + currency);
            // A Message with command byte 0 wraps the bytes so readShopItem parses the entry
            // alone.
            Item it = GoiRong_ShopHandler.readShopItem(new Message((byte) 0, w.ba.toByteArray()));
            // The six price fields in currency order: the one at the currency's index is the one
            // set.
            int[] all = {it.buyVang, it.buyVangKhoa, it.buyBac, it.buyBacKhoa, it.buyTienClan, it.buyKimCuong};
            prices[currency] = all[currency];
            assertEquals("one price set", 7 + currency, it.getPrice());
        }
        // Currency 5 puts 7 + 5 = 12 in the last field.
        assertEquals(12, prices[5]);
    }

    /** A refused command's notice shows and its dialog stays; the 99 answer that fails keeps the sell slot. */
    @Test
    public void refusalsKeepTheDialogAndTheSlot() throws Exception {
        GoiRong_ShopScreen shop = openShop(1);
        server.expect(100);
        Item potions = TestApp.onRender(() -> GoiRong_Player.getInstance().bagItems[0]);
        TestApp.onRender(() -> shop.putItem(potions));
        Writer w = new Writer();
        // A 99 answer with ok false, in the same layout as the successful one.
        w.writeBoolean(false);
        w.writeUTF("You need 30 gold to pay the fee.");
        money(w);
        Bags.writeLists(w);
        server.sendAndWait(99, w);
        assertTrue(shown("You need 30 gold to pay the fee."));
        assertFalse("the item stays in the slot", TestApp.onRender(() -> shop.selectedItem == null));
    }
}
