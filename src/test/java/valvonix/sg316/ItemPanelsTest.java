/*
 * Drives the game screen's item panels against one LoopbackServer shared by the whole class and
 * logged in as "Crafter", checking both the messages the client sends and how each panel reacts to
 * the server's answer. Setup enters the game once and gives two items expiry times relative to
 * now, and Bags.reset is called with ALL before every test. Most tests follow one order: a panel
 * is opened by the server (Bags.openPanel or a 53 message) or built as the function menu would,
 * the client's 68 bag request is answered with the items, an item is put in, a button is pressed,
 * and the command's fields are read before the answer goes back built with Bags.result. Tests that
 * expect silence poll for 200 ms and require that nothing arrives.
 */
package valvonix.sg316;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tgame.model.Caption;

import valvonix.sg316.support.TestApp;

/** Combine, remove option lines, inscribe, merge, renew, trade in, submit and exchange, with the server's answers. */
public class ItemPanelsTest extends InGameSuite {
    /**
     * One day in milliseconds, 86,400,000, the unit of System.currentTimeMillis, so 7 * DAY in the
     * renew test is 604,800,000.
     */
    static final long DAY = 24L * 3600 * 1000;
    /**
     * The second number of Bags.bag and the third of Bags.item is the bag place, 0 to 9 here with
     * none repeated; the tests read these places back from the client's messages, such as 7 for
     * the tokens in -86, 8 for the essence in -53 and 9 for the ingots in -20.
     */
    static final Item SHARDS = Bags.bag(683, 0, 8);
    /**
     * The fifth number is the level the inscribe and merge tests depend on: the armor and the ring
     * are above 0, while the helmet and the gloves are at 0.
     */
    static final Item ARMOR = Bags.item(2, 0, 1, 1, 3, "1,8,8;298,1,4;350,1,7;41,6,6;30,2,2");
    static final Item RING = Bags.item(5, 0, 2, 1, 1, "2,20,20;40,1,1");
    static final Item HELMET = Bags.item(0, 0, 3, 1, 0, "1,5,5");
    static final Item GLOVES = Bags.item(3, 0, 4, 1, 0, "0,2,2");
    static final Item CLOAK = Bags.item(8, 0, 5, 1, 0, "1,2,2");
    static final Item CHARM = Bags.item(12, 0, 6, 1, 0, "2,10,10");
    static final Item TOKENS = Bags.bag(310, 7, 20);
    static final Item ESSENCE = Bags.bag(171, 8, 5);
    static final Item INGOTS = Bags.bag(353, 9, 3);
    static final Item[] ALL = {SHARDS, ARMOR, RING, HELMET, GLOVES, CLOAK, CHARM, TOKENS, ESSENCE, INGOTS};

    @BeforeClass
    public static void enter() throws Exception {
        server = InGame.enter("Crafter");
        // These items are static and shared by every test, so the two expiries set here, two days
        // and one day from now, hold for the whole class.
        CLOAK.expiry = System.currentTimeMillis() + 2 * DAY;
        CHARM.expiry = System.currentTimeMillis() + DAY;
    }

    @Before
    public void fresh() throws Exception {
        // Runs before each test so that one test's consumed or changed items do not carry into the
        // next.
        Bags.reset(server, ALL);
    }

    /** A panel the game screen shows (the server's talk part 9, or a function menu row); tab panels ask for the bag. */
    private static <T extends GoiRong_TabPanel> T shown(Class<T> type, boolean asksForBag) throws Exception {
        // Panels opened by the server need not ask for the bag; for those that do, the 68 request
        // is awaited and answered with all ten items under an empty string.
        T p = Bags.open(type);
        assertNotNull(type.getSimpleName() + " opens", p);
        if (asksForBag) {
            server.expect(68);
            Bags.sendLists(server, 68, "", ALL);
        }
        return p;
    }

    private static <T extends GoiRong_TabPanel> T fromMenu(T p) throws Exception {
        // Menu-built panels are put on the screen on the render thread, after which the client
        // always asks for the bag with 68.
        TestApp.onRender(() -> GameScreen.getInstance().setScreen(p));
        server.expect(68);
        Bags.sendLists(server, 68, "", ALL);
        return p;
    }

    /** The combine grid takes the shards (683) of the bag; -45 carries them; the prize shows. */
    @Test
    public void combineShards() throws Exception {
        // COMBINE is opened without a bag request, so loadItems works from the bag the client
        // already holds; of the ten items only the shards (683) land in the grid.
        Bags.openPanel(server, GoiRong_ItemPanelHandler.COMBINE, null);
        GoiRong_CombinePanel p = shown(GoiRong_CombinePanel.class, false);
        TestApp.onRender(() -> p.loadItems());
        assertEquals(683, (int) TestApp.onRender(() -> p.skillArray[0].id));
        assertNull("only the shards", TestApp.onRender(() -> p.skillArray[1]));
        Bags.press(p, 0);
        Message m = server.expect(-45).message();
        // The 1 and 0 that follow are the count and the shards' bag place.
        assertEquals(1, m.readByte());
        assertEquals(0, m.readShort());
        // The answer carries the shards with 4 left, then a byte 2 and the prize 158 at place 11;
        // the assertions below find that 2 as selectedIndex and the prize as selectedItem.
        Writer w = Bags.result(1, "", Bags.bag(683, 0, 4));
        w.writeByte(2);
        Bags.write(w, Bags.bag(158, 11, 1));
        server.sendAndWait(-45, w);
        assertEquals(2, p.selectedIndex);
        assertEquals(158, p.selectedItem.id);
        assertEquals("the shards left stay in the grid", 4, (int) TestApp.onRender(() -> p.skillArray[0].quantity));
    }

    /** An empty combine grid sends nothing. */
    @Test
    public void combineWithoutShardsSendsNothing() throws Exception {
        // The bag is replaced by one holding only the armor, so loadItems finds no 683 and the
        // press has nothing to send.
        Bags.sendLists(server, 68, "", ARMOR);
        Bags.openPanel(server, GoiRong_ItemPanelHandler.COMBINE, null);
        GoiRong_CombinePanel p = shown(GoiRong_CombinePanel.class, false);
        TestApp.onRender(() -> p.loadItems());
        Bags.press(p, 0);
        assertNull(server.poll(200));
    }

    /**
     * The drop-down's choice (0 all lines, n the n-th) shapes the preview, the items given
     * back and the cost; -47 sends it after the confirm; the answer marks the panel busy.
     */
    @Test
    public void removeOptionLines() throws Exception {
        Bags.openPanel(server, GoiRong_ItemPanelHandler.OPTION_REMOVE, null);
        GoiRong_OptionRemovePanel p = shown(GoiRong_OptionRemovePanel.class, true);
        Bags.putIn(p, Bags.listed(p, ARMOR.index));
        // With the drop-down at its first choice, 0 for all lines, the preview gives a 793 back
        // and costs 1 gold.
        assertEquals("all lines: a Stat Gem back", 793, (int) TestApp.onRender(() -> p.gridItems[0].id));
        assertEquals(1, (int) TestApp.get(p, "costGold"));
        TestApp.onRender(() -> {
            // Setting the index alone does not act; the 1004 event carrying 2 is what makes the
            // panel rebuild its preview for the second line.
            p.optionDropdown.setSelectedIndex(2);
            p.handleEvent(1004, Integer.valueOf(2), p.optionDropdown);
        });
        assertEquals("the attack bonus line goes, its counter drops", "1,8,8;298,0,4;350,1,7;41,6,6",
                TestApp.onRender(() -> p.lastActionTime[1].strData));
        assertNull("no gem for it", TestApp.onRender(() -> p.gridItems[0]));
        assertEquals(0, (int) TestApp.get(p, "costGold"));
        Bags.press(p, 0);
        // The press only opens the confirm; 2001 accepts it, and only then is -47 sent.
        Bags.accept(2001);
        Message m = server.expect(-47).message();
        assertEquals(0, m.readByte());
        assertEquals(1, m.readShort());
        // After 0 and the armor's place 1 comes the chosen line, 2.
        assertEquals("line 2", 2, m.readByte());
        // The answer returns the armor already changed, which empties the source slot and leaves
        // the panel busy.
        server.sendAndWait(-47, Bags.result(1, "", Bags.item(2, 0, 1, 1, 3, "1,8,8;298,0,4;350,1,7;41,6,6")));
        assertTrue(p.busy);
        assertNull("the source went back changed", TestApp.onRender(() -> p.lastActionTime[0]));
    }

    /** A source asks for the preview (-52); the answer's items show; inscribing needs +1 and sends -51. */
    @Test
    public void inscribePreviewAndInscribe() throws Exception {
        Bags.openPanel(server, GoiRong_ItemPanelHandler.INSCRIBE, null);
        GoiRong_InscribePanel p = shown(GoiRong_InscribePanel.class, true);
        Bags.putIn(p, Bags.listed(p, RING.index));
        // Putting the ring in is enough to send the preview request, carrying 0 and the ring's
        // place 2.
        Message m = server.expect(-52).message();
        assertEquals(0, m.readByte());
        assertEquals(2, m.readShort());
        Writer w = new Writer();
        w.writeByte(1);
        // This 2 is followed by the two items written below, the same count that
        // lockedResult.length must show.
        w.writeByte(2);
        Bags.write(w, Bags.item(5, 0, 0, 1, 1, "2,20,20"));
        Bags.write(w, Bags.bag(801, 1, 1));
        server.sendAndWait(-52, w);
        assertEquals(2, p.lockedResult.length);
        assertEquals(801, p.lockedResult[1].id);
        Bags.press(p, 0);
        Bags.accept(2001);
        m = server.expect(-51).message();
        assertEquals(0, m.readByte());
        assertEquals(2, m.readShort());
        // Inscribing sends -51 with the same 0 and place 2; the answer clears lockedResult and
        // sets waitingConfirm.
        server.sendAndWait(-51, Bags.result(1, "", Bags.item(5, 0, 2, 1, 0, "2,20,20"), Bags.bag(801, 11, 1)));
        assertTrue(p.waitingConfirm);
        assertNull(p.lockedResult);
    }

    /** An item at +0 is not inscribed: the panel refuses before asking. */
    @Test
    public void inscribeRefusesLevelZero() throws Exception {
        // The same ring at level 0 and alone in the bag, so it is list entry 0 of the panel.
        Item ring0 = Bags.item(5, 0, 2, 1, 0, "2,20,20;40,1,1");
        Bags.sendLists(server, 68, "", ring0);
        Bags.openPanel(server, GoiRong_ItemPanelHandler.INSCRIBE, null);
        GoiRong_InscribePanel p = Bags.open(GoiRong_InscribePanel.class);
        server.expect(68);
        Bags.sendLists(server, 68, "", ring0);
        Bags.putIn(p, 0);
        // Putting it in still sends the preview request, which is taken here and left unanswered;
        // only the press is refused, with no confirm alert and no message.
        server.expect(-52);
        Bags.press(p, 0);
        assertFalse(TestApp.top() instanceof AlertScreen);
        assertNull(server.poll(200));
    }

    /**
     * Auto-fill takes the bag's mergeable items of the radio's binding up to the level
     * filter; Merge sends 108 with them; the merged item shows.
     */
    @Test
    public void mergeAutoFillsAndMerges() throws Exception {
        Item lockedRing = Bags.item(5, 0, 2, 1, 0, "2,20,20");
        // A locked ring is kept out when the radio picks the unbound items.
        lockedRing.lock = true;
        Bags.sendLists(server, 68, "", HELMET, GLOVES, lockedRing, TOKENS);
        GoiRong_MergeScreen p = openMergeForUnboundItems();
        // extra 0 on the lock mode is how the first radio button's choice, the unbound items,
        // shows.
        assertEquals("the unbound items", 0, ((GoiRong_EntryList) TestApp.get(p, "lockMode")).extra);
        TestApp.onRender(() -> p.levelSelector.setSelectedIndex(0));
        // 2002 is the auto-fill button; with the level filter at index 0 it fills nothing, since
        // filter 0 takes only items of level 0 or less.
        Bags.press(p, 2002);
        assertNull("filter 0: no item of level 0 or less", TestApp.onRender(() -> p.mergeItems[0]));
        TestApp.onRender(() -> p.levelSelector.setSelectedIndex(1));
        Bags.press(p, 2002);
        // Counts the non-null grid slots after the fill with filter 1.
        int filled = TestApp.onRender(() -> {
            int n = 0;
            for (Item it : p.mergeItems) {
                n += it == null ? 0 : 1;
            }
            return n;
        });
        // the helmet and the gloves: ids 0-9 merge (expTable); the bound ring is left out
        assertEquals(2, filled);
        // a grid item's popup takes it back to the bag; auto fill takes it again
        GoiRong_SlotGrid grid = ((GoiRong_SlotGrid[]) TestApp.get(p, "slots8"))[1];
        GoiRong_ItemInfo out = TestApp.onRender(() -> {
            // pressedIndex is set before the 1002 touch so the popup opens for the grid's second
            // slot, the gloves, whose only action is TAKE_OUT.
            grid.pressedIndex = 1;
            p.handleEvent(new GoiRong_TouchRegion(1002, 0, 0, 1, 1, grid, p), 0, 0);
            return ((GoiRong_ItemPopup) p.popupMenu).content;
        });
        assertArrayEquals(new int[] {GoiRong_ItemInfo.TAKE_OUT}, Bags.actions(out));
        Bags.run(out, GoiRong_ItemInfo.TAKE_OUT);
        assertNull(TestApp.onRender(() -> p.mergeItems[1]));
        assertNotNull("back in the bag", TestApp.onRender(() -> GoiRong_Player.getInstance().bagItems[GLOVES.index]));
        Bags.press(p, 2002);
        TestApp.frames(2);
        Bags.press(p, 0);
        // Merge sends 108 with false for unbound, the count 2 and the places 3 and 4 of the helmet
        // and the gloves.
        Message m = server.expect(108).message();
        assertFalse("unbound", m.readBoolean());
        assertEquals(2, m.readByte());
        assertEquals(3, m.readShort());
        assertEquals(4, m.readShort());
        // The answer carries the merged helmet at level 5 twice; the panel shows it as
        // selectedItem and empties its grid.
        Writer w = Bags.result(1, "", Bags.item(0, 0, 3, 1, 5, "1,5,5"));
        Bags.write(w, Bags.item(0, 0, 3, 1, 5, "1,5,5"));
        server.sendAndWait(108, w);
        assertEquals(5, p.selectedItem.level);
        assertNull(TestApp.onRender(() -> p.mergeItems[0]));
    }

    /** The server's talk part opens the merge panel (no fill at once); its radio picks the unbound items. */
    private static GoiRong_MergeScreen openMergeForUnboundItems() throws Exception {
        Writer open = new Writer();
        open.writeByte(GoiRong_UpgradeHandler.OPEN_PANEL);
        open.writeByte(GoiRong_ItemPanelHandler.MERGE);
        // false is the flag that leaves the grid empty when the panel opens, as the merge test's
        // first assertion relies on.
        open.writeBoolean(false);
        server.sendAndWait(53, open);
        GoiRong_MergeScreen p = shown(GoiRong_MergeScreen.class, false);
        // The first lock button picks the unbound items; mergeAutoFillsAndMerges checks this as
        // lockMode's extra 0.
        TestApp.tap(((GoiRong_Widget[]) TestApp.get(p, "lockButtons"))[0]);
        return p;
    }

    /** Auto fill into a full grid leaves the bag's items in the bag. */
    @Test
    public void mergeAutoFillKeepsWhatAFullGridCannotTake() throws Exception {
        Bags.sendLists(server, 68, "", HELMET, GLOVES);
        GoiRong_MergeScreen p = openMergeForUnboundItems();
        // Every grid slot holds the same item at place 50, so none is null and auto-fill has no
        // free slot for the helmet.
        TestApp.onRender(() -> java.util.Arrays.fill(p.mergeItems, Bags.bag(0, 50, 1)));
        TestApp.onRender(() -> p.levelSelector.setSelectedIndex(1));
        Bags.press(p, 2002);
        assertNotNull("still in the bag", TestApp.onRender(() -> GoiRong_Player.getInstance().bagItems[HELMET.index]));
    }

    /** The renew panel lists expiring items, previews 7 more days and sends -40; the renewed item shows. */
    @Test
    public void renewSevenDays() throws Exception {
        Bags.openPanel(server, GoiRong_ItemPanelHandler.RENEW, CLOAK);
        GoiRong_RenewPanel p = shown(GoiRong_RenewPanel.class, true);
        // Taking the cloak out first empties the source slot, so the 1001 touch below lands on an
        // empty source.
        TestApp.onRender(() -> p.takeItem(p.skillArray[0]));
        GoiRong_SlotGrid source = ((GoiRong_SlotGrid[]) TestApp.get(p, "slots5"))[0];
        TestApp.onRender(() -> p.handleEvent(new GoiRong_TouchRegion(1001, 0, 0, 1, 1, source, p), 0, 0));
        // A touch on the empty source slot switches to the tab whose index equals getTabCount and
        // shows the renew hint in the message overlay.
        assertEquals("the empty source slot shows the bag tab", p.getTabCount(), (int) TestApp.onRender(() -> p.tabs.index));
        assertTrue(InGame.shown(Caption.renewHint));
        TestApp.onRender(() -> p.selectPanelTab(1));
        // The two listed items are the cloak and the charm, the only items of ALL given an expiry
        // in setup.
        assertEquals("the bag tab lists what expires", 2, (int) TestApp.onRender(() -> p.itemList.size()));
        Bags.putIn(p, Bags.listed(p, CLOAK.index));
        TestApp.frames(1);
        // Putting the cloak in previews its expiry pushed 7 days on, CLOAK.expiry + 604,800,000
        // ms.
        assertEquals(CLOAK.expiry + 7 * DAY, (long) TestApp.onRender(() -> p.item.expiry));
        Bags.press(p, 300);
        // Button 300 sends -40 with 0 and the cloak's place 5.
        Message m = server.expect(-40).message();
        assertEquals(0, m.readByte());
        assertEquals(5, m.readShort());
        Item renewed = Bags.item(8, 0, 5, 1, 0, "1,2,2");
        renewed.expiry = CLOAK.expiry + 7 * DAY;
        Writer w = Bags.result(1, "", renewed);
        // The renewed cloak goes twice, inside the result and once more after it; the panel then
        // waits and shows the new expiry.
        Bags.write(w, renewed);
        server.sendAndWait(-40, w);
        assertTrue(p.waiting);
        assertEquals(renewed.expiry, p.item.expiry);
    }

    /** The renew tab takes a type-12 item with an expiry and sends -41; the answer locks it. */
    @Test
    public void renewTypeTwelve() throws Exception {
        Bags.openPanel(server, GoiRong_ItemPanelHandler.RENEW_TAB, null);
        GoiRong_RenewTab p = shown(GoiRong_RenewTab.class, true);
        // Of the two items with an expiry, only the charm has type 12, so the tab lists just it.
        assertEquals("only the type-12 charm", 1, (int) TestApp.onRender(() -> p.itemList.size()));
        Bags.putIn(p, 0);
        TestApp.frames(1);
        Bags.press(p, 300);
        Message m = server.expect(-41).message();
        assertEquals(0, m.readByte());
        // -41 carries 0 and the charm's place 6; the answer, again the item twice, sets locked.
        assertEquals(6, m.readShort());
        Writer w = Bags.result(1, "", CHARM);
        Bags.write(w, CHARM);
        server.sendAndWait(-41, w);
        assertTrue(p.locked);
    }

    /** The trade-in panel (function menu row 14) takes only tokens (310) and sends -86. */
    @Test
    public void tradeInTokens() throws Exception {
        GoiRong_TradeInPanel p = fromMenu(TestApp.onRender(() -> new GoiRong_TradeInPanel(GameScreen.getInstance())));
        TestApp.onRender(() -> p.selectPanelTab(1));
        // Of the ten items only the tokens (310) are listed on the bag tab.
        assertEquals(1, (int) TestApp.onRender(() -> p.itemList.size()));
        Bags.press(p, 0);
        // A press before anything is put in sends nothing within 200 ms.
        assertNull("no tokens put in: nothing sent", server.poll(200));
        Bags.putIn(p, 0);
        Bags.press(p, 0);
        // The second press sends -86 with 1 and the tokens' place 7; the answer's 25 becomes
        // selectedItem and the tokens' slot empties.
        Message m = server.expect(-86).message();
        assertEquals(1, m.readByte());
        assertEquals(7, m.readShort());
        Writer w = Bags.result(1, "", Bags.bag(25, 11, 5));
        Bags.write(w, Bags.bag(25, 11, 5));
        server.sendAndWait(-86, w);
        assertEquals(25, p.selectedItem.id);
        assertNull("the tokens are used", TestApp.onRender(() -> p.skillArray[0]));
    }

    /** The submit panel (function menu row 15) takes the essences and sends -53. */
    @Test
    public void submitMaterials() throws Exception {
        GoiRong_MaterialSubmit p = fromMenu(TestApp.onRender(() -> new GoiRong_MaterialSubmit(GameScreen.getInstance())));
        TestApp.onRender(() -> p.selectPanelTab(1));
        assertEquals(1, (int) TestApp.onRender(() -> p.itemList.size()));
        Bags.putIn(p, 0);
        // 5002 is the button that hands in; -53 carries 1 and the essence's place 8.
        Bags.press(p, 5002);
        Message m = server.expect(-53).message();
        assertEquals(1, m.readByte());
        assertEquals(8, m.readShort());
        // The answer carries only a text and no item, and still empties the first slot.
        server.sendAndWait(-53, Bags.result(1, "5 materials handed in."));
        assertNull(TestApp.onRender(() -> p.items[0]));
    }

    /** The exchange (mode 78) lists the currency items; Confirm sends -20 with their places; mode 106 sends -34. */
    @Test
    public void exchangeForCurrencies() throws Exception {
        GoiRong_ItemExchangePanel p = fromMenu(TestApp.onRender(
                () -> new GoiRong_ItemExchangePanel(GameScreen.getInstance(), Caption.inputPrompt78, (byte) 78)));
        // The tab at index getTabCount lists only the gold ingots for mode 78.
        TestApp.onRender(() -> p.selectPanelTab(p.getTabCount()));
        assertEquals("only the gold ingots", 1, (int) TestApp.onRender(() -> p.itemList.size()));
        Bags.putIn(p, 0);
        Bags.press(p, 5002);
        // -20 carries 1, 0 and the ingots' place 9; an answer with no items empties the first
        // slot.
        Message m = server.expect(-20).message();
        assertEquals(1, m.readByte());
        assertEquals(0, m.readByte());
        assertEquals(9, m.readShort());
        server.sendAndWait(-20, Bags.result(1, ""));
        assertNull("the ingots are used", TestApp.onRender(() -> p.slots[0]));
        // The mode-78 panel is closed before the mode-106 one is put on the screen.
        Bags.closeAll();
        GoiRong_ItemExchangePanel c = fromMenu(TestApp.onRender(
                () -> new GoiRong_ItemExchangePanel(GameScreen.getInstance(), Caption.inputPrompt106, (byte) 106)));
        // Nothing is put in before the press, yet mode 106 sends -34 as the next command.
        Bags.press(c, 5002);
        assertEquals(-34, server.next().cmd);
    }
}
