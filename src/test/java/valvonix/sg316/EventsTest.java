/*
 * Drives the rankings, the event list, the ranking board, the match list, the reward panel and the
 * wheel and ring panels against a scripted server session entered once for the class. Helpers
 * build server messages with Writer and send them with sendAndWait. A tap is made by setting a
 * list's pressedIndex and passing a GoiRong_TouchRegion of the region's type to handleEvent.
 * Client requests are read back in order with expect; poll returning null shows that nothing more
 * was sent. Before each test the bag is reset to 39 of item 160 and 10 of item 176, and minPending
 * and lastTab are zeroed.
 */
package valvonix.sg316;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tgame.model.Caption;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import valvonix.sg316.support.TestApp;

/** Rankings, events, rewards and the wheels (stubs/PROTOCOL.md, Rankings and events). */
public class EventsTest extends InGameSuite {

    @BeforeClass
    public static void enter() throws Exception {
        // Every test of the class shares this one session, entered under the name "Gambler".
        server = InGame.enter("Gambler");
    }

    @Before
    public void fresh() throws Exception {
        // 39 of item 160 is one short of the 40 that the roll and summon rings need for their
        // animation, so those tests see their request sent at once.
        Bags.reset(server, Bags.bag(160, 0, 39), Bags.bag(176, 1, 10));
        TestApp.onRender(() -> {
            GameScreen.getInstance().minPending = 0;
            // lastTab is static and outlives panels, as the event alert test shows, so without
            // this reset a tab left by an earlier test would be reopened.
            GoiRongTabScreen.lastTab = 0;
        });
    }

    // ---- what the server sends ----

    /** A 60 answer of kind 3 that opens panel n. */
    static void openPanel(int panel) throws Exception {
        Writer w = new Writer();
        // Kind 3 of the 60 answer, followed by the id of the panel to open.
        w.writeByte(GoiRong_EventHandler.SLOT_PANEL);
        w.writeByte(panel);
        server.sendAndWait(60, w);
    }

    /** A rank list: [B n] n x ([U name][L value][U detail][B kind][B classId][U group][L second]). */
    static void sendRanks(int cmd, int... kinds) throws Exception {
        Writer w = new Writer();
        // For example, kinds 6, 7, 6 give Player0 (kind 6, value 1000), Player1 (kind 7, 999) and
        // Player2 (kind 6, 998), each with i as its last long.
        w.writeByte(kinds.length);
        for (int i = 0; i < kinds.length; i++) {
            w.writeUTF("Player" + i);
            w.writeLong(1000 - i);
            w.writeUTF("Warrior");
            w.writeByte(kinds[i]);
            w.writeByte(1);
            w.writeUTF("Warriors");
            w.writeLong(i);
        }
        server.sendAndWait(cmd, w);
    }

    /** A tap on tab i of a tab bar of the panel (its 1001 region). */
    static void tapTab(mScreen2 panel, GoiRong_TabBar bar, int i) {
        TestApp.onRender(() -> {
            // Region 1001's handler reads the pressed index of the bar's list, so the index is set
            // before the event is passed.
            bar.getList().pressedIndex = i;
            panel.handleEvent(new GoiRong_TouchRegion(1001, 0, 0, 1, 1, bar.getList(), panel), 0, 0);
        });
    }

    /** A tap on row i of a list region of the panel. */
    static void tapRow(mScreen2 panel, GoiRong_ScrollView list, int type, int i) {
        TestApp.onRender(() -> {
            list.pressedIndex = i;
            panel.handleEvent(new GoiRong_TouchRegion(type, 0, 0, 1, 1, list, panel), 0, 0);
        });
    }

    /** Picks the row of the panel's popup menu that sends id. */
    static void pick(mScreen2 panel, int id) {
        TestApp.onRender(() -> {
            // Looks through the popup's lines for the row whose id matches and taps it by its row
            // index; a missing id fails the test.
            GoiRong_PopupMenu menu = panel.popupMenu;
            for (int i = 0; i < menu.data.lines.length; i++) {
                if (menu.data.idAt(i) == id) {
                    menu.handleEvent(new GoiRong_TouchRegion(i, 0, 0, 1, 1, null, menu), 0, 0);
                    return;
                }
            }
            throw new AssertionError("no row " + id);
        });
    }

    static int[] readTwo(int cmd) throws Exception {
        Message m = server.expect(cmd).message();
        // Two signed bytes: the tests read the first as the tab or option and the second as the
        // drop-down choice.
        return new int[] {m.readByte(), m.readByte()};
    }

    // ---- one test per job ----

    /** The bar's Ranking asks for it (60 [S 72]), the panel asks for its tab (-22), lists the rows, and a row's menu asks for that player's info. */
    @Test
    public void rankingPanelAsksPerTabAndOffersRowActions() throws Exception {
        // Command 508 is the menu bar's Ranking, which asks with a 60 carrying the short 72.
        TestApp.onRender(() -> GameScreen.getInstance().menuBar.handleCommandFrom(508, null, null));
        assertEquals(72, server.expect(60).message().readShort());
        openPanel(GoiRong_EventHandler.PANEL_RANKING);
        GoiRong_RankingPanel panel = Bags.open(GoiRong_RankingPanel.class);
        // The panel's request on opening is read first, so the next -22 read belongs to the tab
        // tap.
        readTwo(-22);
        sendRanks(-22, 0, 0);
        assertEquals(2, panel.items.length);
        tapTab(panel, TestApp.get(panel, "header"), 2);
        assertEquals("tab 2, no choice", 2, readTwo(-22)[0]);
        // Row 1 of list region 1003 opens a popup menu; its id 4004 sends 62 with that row's name.
        tapRow(panel, TestApp.get(panel, "list"), 1003, 1);
        pick(panel, 4004);
        assertEquals("the row's name", "Player1", server.expect(62).message().readUTF());
    }

    /** The tab panel asks per option and drop-down (-22 ids 0-4, 6-9, 20-23) and fetches the events once (-57). */
    @Test
    public void tabPanelRanksPerOptionAndListsEvents() throws Exception {
        openPanel(GoiRong_EventHandler.PANEL_RANKING_TABS);
        GoiRongTabScreen tabs = Bags.open(GoiRongTabScreen.class);
        readTwo(-22);
        sendRanks(-22);
        // An empty list leaves showButton false, the no-data state.
        assertFalse("no rows: the no-data text", tabs.showButton);
        TestApp.onRender(() -> tabs.selectPanelTab(1));
        readTwo(-22);
        tapTab(tabs, TestApp.get(tabs, "tabController"), 2);
        // Tab 1's options start at id 6, so option 2 is asked for as 6 + 2 = 8.
        assertEquals("tab 1 option 2", 8, readTwo(-22)[0]);
        GoiRong_ComboBox dropDown = TestApp.get(tabs, "tabMenu");
        TestApp.onRender(() -> {
            dropDown.setSelectedIndex(3);
            // Command 1002 with index 3 is what a drop-down choice sends; the -22 that follows
            // carries 3 as its second byte.
            tabs.handleCommandFrom(1002, Integer.valueOf(3), dropDown);
        });
        assertEquals("the drop-down's choice", 3, readTwo(-22)[1]);
        TestApp.onRender(() -> tabs.selectPanelTab(3));
        // Tab 3 is the event tab; selecting it asks for the events with -57.
        server.expect(-57);
        Writer w = new Writer();
        // One event follows: its name, its text, two longs of -1, then a count of two items, each
        // a label followed by a bag entry.
        w.writeByte(1);
        w.writeUTF("Lucky wheel week");
        // The escaped backslash puts a backslash and an n into the text, not a line break.
        w.writeUTF("Bet tickets.\\nEvery ticket is a point.");
        w.writeLong(-1);
        w.writeLong(-1);
        w.writeByte(2);
        w.writeUTF("Top 1");
        Bags.write(w, Bags.bag(176, 0, 100));
        w.writeUTF("Top 1");
        Bags.write(w, Bags.bag(682, 0, 1));
        server.sendAndWait(-57, w);
        GoiRong_EventGroup[] groups = TestApp.get(tabs, "groups");
        assertEquals(1, groups.length);
        // Both items carry the label "Top 1", so they end up in the same category list.
        assertEquals("one category holds both items", 2, ((java.util.Vector) groups[0].itemLists.get(0)).size());
        TestApp.onRender(() -> tabs.selectPanelTab(0));
        TestApp.onRender(() -> tabs.selectPanelTab(3));
        readTwo(-22);
        // Leaving tab 3 and coming back asks only for ranking rows; the events from the first
        // answer are kept.
        assertNull("the events are not asked for again", server.poll(100));
    }

    /** The server's event alert (-57 [B -1][U text]); its button 10011 opens the event tab, which the next panel keeps. */
    @Test
    public void eventAlertOpensTheEventTab() throws Exception {
        Writer w = new Writer();
        w.writeByte(GoiRong_EventHandler.EVENT_ALERT);
        w.writeUTF("An event runs");
        server.sendAndWait(-57, w);
        // Button 10011 opens the tab panel: one -22 for a ranking and two -57 requests, the second
        // sent by the alert itself.
        TestApp.tap(TestApp.button(TestApp.top(), 10011));
        readTwo(-22);
        server.expect(-57);
        assertEquals("asked for again by the alert", -57, server.expect(-57).cmd);
        GoiRongTabScreen tabs = Bags.open(GoiRongTabScreen.class);
        assertEquals("the event tab", 3, (int) TestApp.onRender(() -> tabs.tabs.index));
        // The panel stores its tab in the static lastTab, and the next panel opens on that tab.
        assertEquals(3, GoiRongTabScreen.lastTab);
        Bags.closeAll();
        openPanel(GoiRong_EventHandler.PANEL_RANKING_TABS);
        server.expect(-57);
        // A few frames let the panel opened by the 60 answer appear before it is looked up.
        TestApp.frames(3);
        GoiRongTabScreen next = Bags.open(GoiRongTabScreen.class);
        assertEquals("the event tab again", 3, (int) TestApp.onRender(() -> next.tabs.index));
        // a frame of the panel runs through (its lists scroll)
        TestApp.onRender(() -> next.update());
        TestApp.onRender(() -> next.selectPanelTab(0));
        assertEquals("a ranking tab asks for its rows", 0, readTwo(-22)[0]);
    }

    /** The top ranking asks for its tab and filter (-53) and keeps the rows of the filter's kind. */
    @Test
    public void topRankingFiltersByKind() throws Exception {
        GoiRong_TopRankingPanel top = TestApp.onRender(() -> {
            // The panel is built and set as the screen directly; it then asks for its tab and
            // filter with -53.
            GoiRong_TopRankingPanel p = new GoiRong_TopRankingPanel(GameScreen.getInstance());
            GameScreen.getInstance().setScreen(p);
            return p;
        });
        readTwo(-53);
        sendRanks(-53, 6, 7, 6);
        // With no filter chosen, all three rows are kept.
        assertEquals(3, top.filteredItems.length);
        GoiRong_ComboBox filter = TestApp.get(top, "filter");
        TestApp.onRender(() -> {
            filter.setSelectedIndex(1);
            // Filter 1 keeps kind 6, that is Player0 and Player2 in list order, so Player2 comes
            // second.
            top.handleCommandFrom(1002, Integer.valueOf(1), filter);
        });
        assertEquals("the heroes", 2, top.filteredItems.length);
        assertEquals("ranked within the filter", "Player2", top.filteredItems[1].name);
        TestApp.onRender(() -> {
            filter.setSelectedIndex(2);
            top.handleCommandFrom(1002, Integer.valueOf(2), filter);
        });
        // Filter 2 keeps kind 7 from the same rows, leaving only Player1.
        assertEquals("then the villains of the same list", "Player1", top.filteredItems[0].name);
    }

    /** The board (-87) shows Give or Refresh by its flag; a row opens its detail, Give the amount dialog, Refresh asks again. */
    @Test
    public void rankingBoardShowsRowsAndDetails() throws Exception {
        Writer w = new Writer();
        // The false flag leaves Give hidden; then comes one row: a name and three ints.
        w.writeBoolean(false);
        w.writeByte(1);
        w.writeUTF("Ann");
        w.writeInt(5);
        w.writeInt(5000);
        w.writeInt(0xFFFFD700);
        server.sendAndWait(-87, w);
        GoiRong_RankingDialog board = Bags.open(GoiRong_RankingDialog.class);
        assertFalse("Give hidden", TestApp.onRender(() -> ((GoiRong_Button) TestApp.get(board, "primaryButton")).visible));
        // Button 102 is Refresh and asks for the board again with -87.
        Bags.press(board, 102);
        server.expect(-87);
        // Button 3000 opens the row's detail; button 100, Give, opens the amount dialog.
        Bags.press(board, 3000);
        assertNotNull(Bags.open(GoiRong_RankDetailDialog.class));
        Bags.press(board, 100);
        assertNotNull("Give opens the amount dialog", Bags.open(GoiRong_AmountDialog.class));
    }

    /** The match list (-7) watches a match (-7 [B row]); the row being watched is not asked for again. */
    @Test
    public void matchListWatchesOnce() throws Exception {
        // -1 marks no row as the one being watched.
        sendMatches(-1);
        GoiRong_MatchListDialog list = Bags.open(GoiRong_MatchListDialog.class);
        watch(list, 1);
        // The watch request carries the row, and loading stays on until the next match list
        // arrives.
        assertEquals(1, server.expect(-7).message().readByte());
        assertTrue(GameScreen.loading);
        sendMatches(1);
        assertFalse(GameScreen.loading);
        // Once row 1 is marked as watched, picking it again sends nothing.
        watch(Bags.open(GoiRong_MatchListDialog.class), 1);
        assertNull("already watching row 1", server.poll(100));
    }

    static void sendMatches(int watching) throws Exception {
        Writer w = new Writer();
        // An int and a name, then a count of 2 and two rows of two names and a byte each; the
        // final byte is the watched row, -1 for none.
        w.writeInt(120);
        w.writeUTF("Ann");
        w.writeByte(2);
        w.writeUTF("Ann");
        w.writeUTF("Bob");
        w.writeByte(1);
        w.writeUTF("Cid");
        w.writeUTF("Dan");
        w.writeByte(0);
        w.writeByte(watching);
        server.sendAndWait(-7, w);
    }

    static void watch(GoiRong_MatchListDialog list, int row) {
        TestApp.onRender(() -> {
            GoiRong_ScrollView rows = TestApp.get(list, "rowList");
            rows.pressedIndex = row;
            // Region 1003 opens the row's popup, whose id 2005 sends the watch request.
            list.handleEvent(new GoiRong_TouchRegion(1003, 0, 0, 1, 1, rows, list), 100, 10);
        });
        pick(list, 2005);
    }

    /** A claimable reward is claimed (-70 [S id]), a locked one is not; a pack opens with -63. */
    @Test
    public void rewardsClaimAndPacksOpen() throws Exception {
        // Reward 1 has state 1 and reward 2 state 0; of the two, only the first can be claimed.
        server.sendAndWait(-70, rewardData(1, 0));
        GoiRong_RewardPanel panel = Bags.open(GoiRong_RewardPanel.class);
        GoiRong_ItemSlot[][][] items = TestApp.get(panel, "items");
        assertEquals("group 0 on the first sub-tab", 2, items[0][0].length);
        // The locked reward is tapped first, so any message it sent would be caught by the poll.
        claim(panel, items[0][0][1]);
        assertNull("locked: nothing sent", server.poll(100));
        claim(panel, items[0][0][0]);
        assertEquals(1, server.expect(-70).message().readShort());
        // Button 1201 opens pack 1 with -63.
        Bags.press(panel, 1201);
        assertEquals("pack 1", 1, server.expect(-63).message().readByte());
        // isDead serves as the panel's flag here; it drops once reward 1 moves to state 2, leaving
        // no reward in state 1.
        assertTrue("a claimable reward lights the panel", GameScreen.getInstance().isDead);
        server.sendAndWait(-70, rewardData(2, 0));
        assertFalse(GameScreen.getInstance().isDead);
    }

    /** Reward data with two rewards of group 0 (ids 1 and 2) in the given states. */
    static Writer rewardData(int state1, int state2) throws Exception {
        Writer w = new Writer();
        // The fields before the rewards are zero, false or -1, so only the two rewards vary
        // between calls.
        w.writeInt(60_000);
        w.writeByte(0);
        w.writeInt(0);
        w.writeInt(0);
        w.writeLong(0);
        w.writeShort(0);
        w.writeShort(0);
        w.writeShort(0);
        w.writeInt(0);
        w.writeBoolean(false);
        w.writeByte(0);
        for (int i = 0; i < 4; i++) {
            w.writeBoolean(false);
        }
        for (int i = 0; i < 4; i++) {
            w.writeLong(-1);
        }
        w.writeShort(2);
        int[] states = {state1, state2};
        for (int i = 0; i < 2; i++) {
            // Each reward has its id (1 or 2), a name, a zero short, one bag entry of item 20 and
            // its state byte.
            w.writeShort(i + 1);
            w.writeUTF("Reward " + (i + 1));
            w.writeShort(0);
            Bags.write(w, Bags.bag(20, 0, 3));
            w.writeByte(states[i]);
        }
        return w;
    }

    static void claim(GoiRong_RewardPanel panel, GoiRong_ItemSlot reward) {
        // Region 2000 carries the tapped slot as its extra argument.
        TestApp.onRender(() -> panel.handleEvent(new GoiRong_TouchRegion(2000, 0, 0, 1, 1, null, panel, reward), 0, 0));
    }

    /** The lucky wheel bets (72 [B bet]) and spins to the server's cell; a result is confirmed or cancelled (74 [B 0/1]), a reward claimed (74). */
    @Test
    public void luckyWheelBetsConfirmsAndClaims() throws Exception {
        // No result slot and no pending reward; on opening, the wheel also sends 68.
        server.sendAndWait(74, wheel(-1, -1, false));
        server.expect(68);
        GoiRong_LuckyWheel wheel = Bags.open(GoiRong_LuckyWheel.class);
        assertEquals("the second tab is the roll ring", Caption.rollTabTitle,
                TestApp.onRender(() -> wheel.tabs.data.lines[1]));
        // An extra of 1 picks the bet that is sent as byte 1, the bet of 10.
        TestApp.onRender(() -> wheel.betGroup.extra = 1);
        Bags.press(wheel, 1001);
        assertEquals("the bet of 10", 1, server.expect(72).message().readByte());
        server.sendAndWait(72, wheel(5, 1, false));
        // The slot of the 72 answer, 5, becomes the cell to spin to.
        assertEquals("spins to the cell", 5, (int) TestApp.get(wheel, "targetIndex"));
        assertTrue(TestApp.get(wheel, "spinning"));
        // Frames run until the spin stops, with a cap of 3000.
        for (int i = 0; i < 3000 && (boolean) TestApp.get(wheel, "spinning"); i++) {
            TestApp.frames(1);
        }
        assertEquals("stopped on the cell", 5, (int) TestApp.get(wheel, "highlightIndex"));
        // With a result shown, button 1002 confirms (74 [B 0]) and button 1003 cancels (74 [B 1]).
        Bags.press(wheel, 1002);
        assertEquals("confirm", 0, server.expect(74).message().readByte());
        Bags.press(wheel, 1003);
        assertEquals("cancel", 1, server.expect(74).message().readByte());
        server.sendAndWait(74, wheel(-1, -1, true));
        Bags.press(wheel, 1001);
        // With a reward pending, button 1001 claims with an empty 74.
        assertEquals("a claim carries nothing", 0, server.expect(74).payload.length);
    }

    /** 74 / 72: [B 0][B badges][B position][B resultSlot][B resultType][Z rewardPending]. */
    static Writer wheel(int slot, int type, boolean pending) throws Exception {
        Writer w = new Writer();
        w.writeByte(0);
        w.writeByte(0);
        // The position is fixed at 5; a slot and type of -1 mean there is no result.
        w.writeByte(5);
        w.writeByte(slot);
        w.writeByte(type);
        w.writeBoolean(pending);
        return w;
    }

    /** The wheel's controls follow the server's state: a pending reward, a result to choose, none. */
    @Test
    public void luckyWheelControlsFollowTheState() throws Exception {
        server.sendAndWait(74, wheel(-1, -1, true));
        GoiRong_LuckyWheel wheel = Bags.open(GoiRong_LuckyWheel.class);
        // The frames let the controls refresh from the new state.
        TestApp.frames(5);
        GoiRong_Button action = TestApp.get(wheel, "actionButton");
        assertEquals(Caption.actionTextPending, action.text);
        // Slot 6 of type 0 is a result to choose, which enables confirm.
        server.sendAndWait(74, wheel(6, 0, false));
        TestApp.frames(5);
        assertEquals(Caption.actionTextChoose, action.text);
        assertFalse("confirm enabled", ((GoiRong_Button) TestApp.get(wheel, "confirmButton")).disabled);
        server.sendAndWait(74, wheel(-1, -1, false));
        TestApp.frames(5);
        assertEquals(Caption.actionTextStart, action.text);
        assertTrue(((GoiRong_Button) TestApp.get(wheel, "confirmButton")).disabled);
    }

    /** The roll tab asks for its ring (-21); with fewer than 40 of item 160 a roll is sent at once and the refusal shows. */
    @Test
    public void rollTabSendsAtOnceWithoutTheItems() throws Exception {
        server.sendAndWait(74, wheel(-1, -1, false));
        server.expect(68);
        GoiRong_LuckyWheel wheel = Bags.open(GoiRong_LuckyWheel.class);
        // Tab 1 is the roll ring, which asks for its items with -21.
        TestApp.onRender(() -> wheel.selectPanelTab(1));
        server.expect(-21);
        Writer w = new Writer();
        // A byte, a count of 20, and 20 bag entries cycling through items 20, 21 and 22, then an
        // int.
        w.writeByte(2);
        w.writeShort(20);
        for (int i = 0; i < 20; i++) {
            Bags.write(w, Bags.bag(20 + i % 3, 0, 1));
        }
        w.writeInt(10);
        server.sendAndWait(-21, w);
        assertEquals(20, wheel.rollItems.length);
        // Holding 39 of item 160, button 100 skips the animation and sends -35 at once.
        Bags.press(wheel, 100);
        assertFalse("39 of item 160: no animation", wheel.rolling);
        server.expect(-35);
        w = new Writer();
        w.writeByte(1);
        w.writeUTF("You need 40 Renew Stone; you have 39.");
        server.sendAndWait(-35, w);
        // The value is non-null only when an AlertScreen is current.
        assertNotNull("the refusal shows", TestApp.onRender(() -> GameScreen.getInstance().currentScreen instanceof AlertScreen ? "" : null));
    }

    /** The spin wheel asks for its state (-10), spins (-10 [B 1]) and stops on the server's sector. */
    @Test
    public void spinWheelStopsOnTheServersSector() throws Exception {
        openPanel(GoiRong_EventHandler.PANEL_SPIN_WHEEL);
        // The first -10 asks for the state with an empty payload.
        assertEquals("the state is asked for", 0, server.expect(-10).payload.length);
        // State 0 with 3 tickets and sector -1, so there is no sector to stop on.
        server.sendAndWait(-10, spinState(0, 0, 3, -1));
        GoiRong_SpinWheel wheel = Bags.open(GoiRong_SpinWheel.class);
        assertEquals(3, wheel.ticketCount);
        Bags.press(wheel, 1001);
        // Button 1001 spins with -10 [B 1].
        assertEquals(1, server.expect(-10).message().readByte());
        // The answer's sector 2 becomes the target.
        server.sendAndWait(-10, spinState(1, 1, 2, 2));
        assertEquals("the sector to stop on", 2, wheel.targetIndex);
        for (int i = 0; i < 400 && (boolean) TestApp.get(wheel, "spinning"); i++) {
            TestApp.frames(1);
        }
        assertFalse(TestApp.get(wheel, "spinning"));
        // One more frame after the stop shows the win, counted once.
        TestApp.frames(1);
        assertEquals("the win shows once stopped", 1, wheel.shownCount);
    }

    /** -10: [B state][S prize][I wins][I tickets][B sector]. */
    static Writer spinState(int state, int wins, int tickets, int sector) throws Exception {
        Writer w = new Writer();
        w.writeByte(state);
        // The prize id is fixed at 164 in every state.
        w.writeShort(164);
        w.writeInt(wins);
        w.writeInt(tickets);
        w.writeByte(sector);
        return w;
    }

    /** The summon ring (-35 [S n] items) summons with 40 of item 160 after its animation; without them it sends at once. */
    @Test
    public void summonNeedsFortyOfTheItemForItsAnimation() throws Exception {
        Writer w = new Writer();
        w.writeShort(20);
        for (int i = 0; i < 20; i++) {
            Bags.write(w, Bags.bag(20, 0, 1));
        }
        server.sendAndWait(-35, w);
        GoiRong_SummonPanel ring = Bags.open(GoiRong_SummonPanel.class);
        assertEquals(20, ring.items.length);
        // With 39 held there is no animation, and the empty -35 is sent at once.
        Bags.press(ring, 100);
        assertEquals("39 held: sent at once", 0, server.expect(-35).payload.length);
        // A 68 list with 40 of item 160 raises the count to the threshold.
        Bags.sendLists(server, 68, "", Bags.bag(160, 0, 40));
        Bags.press(ring, 100);
        assertTrue("40 held: the ring turns first", TestApp.get(ring, "summoning"));
        // Nothing is sent while the ring turns.
        assertNull(server.poll(100));
        w = new Writer();
        // The result: a byte, item 23 and an int.
        w.writeByte(0);
        Bags.write(w, Bags.bag(23, 0, 1));
        w.writeInt(9);
        server.sendAndWait(-35, w);
        assertEquals("the item summoned", 23, ring.selectedItem.id);
        assertFalse(TestApp.get(ring, "summoning"));
    }
}
