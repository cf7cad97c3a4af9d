/*
 * Drives the client's bag and item features against a loopback server after one game entry as
 * "Bagger". Each test runs UI steps on the render thread and checks the numbered messages the
 * client sends, field by field in wire order. It also checks how the windows react when the
 * server's replies are pushed back. Every test starts from the same three bag items restored by
 * Bags.reset, so tests may tap items by slot index: the sword in slot 0, five potions in slot 1
 * and one potion in slot 2.
 */
package valvonix.sg316;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import valvonix.sg316.support.LoopbackServer;
import valvonix.sg316.support.TestApp;

/** The bag window, the item popup, using and splitting, the catalogue and the server's item dialogs. */
public class ItemsTest extends InGameSuite {
    // an Iron Sword (a weapon, type 2), 5 Red Potions, 1 Blue Potion
    static final Item SWORD = Bags.item(1, 0, 0, 1, 0, "0,12,12");
    /**
     * Five units in slot 1, so its popup offers Use, Use several and Split; the split box allows
     * at most 4.
     */
    static final Item POTIONS = Bags.bag(20, 1, 5);
    /**
     * A single unit in slot 2, so its popup offers only Use.
     */
    static final Item ONE = Bags.bag(21, 2, 1);

    /**
     * Entering the game costs a full login, so it runs once for the class and leaves the shared
     * static server connected for every test.
     */
    @BeforeClass
    public static void enter() throws Exception {
        server = InGame.enter("Bagger");
    }

    @Before
    public void fresh() throws Exception {
        // Runs before each test, so that an equip, split or put-in from an earlier test cannot
        // change which item sits in which slot.
        Bags.reset(server, SWORD, POTIONS, ONE);
    }

    /** The bag button opens the bag window; Equip sends 66 and the equipment view shows the item. */
    @Test
    public void bagWindowEquipsAndShowsTheEquipment() throws Exception {
        // Command 1035 is handled as the bag button, with null arguments; the window it opens
        // first asks the server for the item lists with 68.
        TestApp.onRender(() -> GameScreen.getInstance().handleCommandFrom(1035, null, null));
        server.expect(68);
        GoiRong_EquipmentPanel panel = Bags.open(GoiRong_EquipmentPanel.class);
        assertEquals("the equipment tab first", 1, (int) TestApp.onRender(() -> ((GoiRong_TabPanel) panel).tabs.index));
        // Answers that 68 request with the three items, so the panel has something to tap in slot
        // 0.
        Bags.sendLists(server, 68, "", SWORD, POTIONS, ONE);
        GoiRong_ItemInfo info = Bags.tapBagItem(panel, 0);
        assertArrayEquals(new int[] {GoiRong_ItemInfo.EQUIP}, Bags.actions(info));
        Bags.run(info, GoiRong_ItemInfo.EQUIP);
        // Equip's 66 payload is [B 0] for the bag, then [S bag index]; the sword lies at index 0.
        Message m = server.expect(66).message();
        assertEquals("from the bag", 0, m.readByte());
        assertEquals(0, m.readShort());
        // The reply lists the sword again with index 2, and GoiRong_Player.autoMoving[2] is then
        // expected to hold it.
        Bags.sendLists(server, 66, "", Bags.item(1, 2, 2, 1, 0, "0,12,12"), POTIONS, ONE);
        Item worn = TestApp.onRender(() -> GoiRong_Player.getInstance().autoMoving[2]);
        assertEquals("the weapon row shows the sword", 1, worn.id);
        // Switching to tab 1 and listing the items for an index-2 item must not renumber the worn
        // sword; the index check below depends on this call.
        TestApp.onRender(() -> {
            panel.selectPanelTab(1);
            return panel.getItemsFor(Bags.item(0, 2, 0, 1, 0, ""));
        });
        assertEquals("each worn item keeps its own slot", 2, worn.index);
        // The popup is built directly on the worn item, and its content is the GoiRong_ItemInfo
        // whose actions are checked.
        GoiRong_ItemInfo off = TestApp.onRender(() -> ((GoiRong_ItemPopup) panel.createItemPopup(panel, 0, 0, worn)).content);
        assertArrayEquals(new int[] {GoiRong_ItemInfo.TAKE_OFF}, Bags.actions(off));
        Bags.run(off, GoiRong_ItemInfo.TAKE_OFF);
        // Take off sends 67 as [B equipment set][S slot], here 2 and 2.
        m = server.expect(67).message();
        assertEquals("from equipment set 2", 2, m.readByte());
        assertEquals("the weapon slot", 2, m.readShort());
    }

    /** The popup offers what can be done where the item lies. */
    @Test
    public void popupActionsFollowWhereTheItemLies() {
        GoiRong_EquipmentPanel bag = openBag();
        // Five potions in slot 1 offer three actions; the single potion in slot 2 offers Use only,
        // because one unit cannot be split.
        assertArrayEquals(new int[] {GoiRong_ItemInfo.USE, GoiRong_ItemInfo.USE_MANY, GoiRong_ItemInfo.SPLIT},
                Bags.actions(Bags.tapBagItem(bag, 1)));
        assertArrayEquals("one unit: no split", new int[] {GoiRong_ItemInfo.USE}, Bags.actions(Bags.tapBagItem(bag, 2)));
        // The copy is a different object from the one in the player's bag, so an info built on it
        // offers no action.
        Item copy = TestApp.onRender(() -> POTIONS.copy());
        GoiRong_ItemInfo notOwn = TestApp.onRender(() -> new GoiRong_ItemInfo(bag, copy));
        assertEquals("an item that is not the player's own: nothing to do", 0, Bags.actions(notOwn).length);
        Bags.closeAll();
        // The enhance tab is made the current screen on the render thread; like the bag, it asks
        // for the lists (68) when it opens.
        GoiRong_EnhanceTab panel = TestApp.onRender(() -> {
            GoiRong_EnhanceTab p = new GoiRong_EnhanceTab(GameScreen.getInstance());
            GameScreen.getInstance().setScreen(p);
            return p;
        });
        server.expect(68);
        GoiRong_ItemInfo in = Bags.tapBagItem(panel, 0);
        assertArrayEquals("a panel that takes items", new int[] {GoiRong_ItemInfo.PUT_IN}, Bags.actions(in));
        Bags.run(in, GoiRong_ItemInfo.PUT_IN);
        // After PUT_IN the panel keeps the item in lastActionTime[0] and bag slot 0 becomes null;
        // TAKE_OUT must return that same object, which assertSame checks.
        Item held = TestApp.onRender(() -> panel.lastActionTime[0]);
        assertEquals(1, held.id);
        assertNull("it left the bag", TestApp.onRender(() -> GoiRong_Player.getInstance().bagItems[0]));
        GoiRong_ItemInfo out = TestApp.onRender(() -> new GoiRong_ItemInfo(panel, held));
        assertArrayEquals(new int[] {GoiRong_ItemInfo.TAKE_OUT}, Bags.actions(out));
        Bags.run(out, GoiRong_ItemInfo.TAKE_OUT);
        assertSame("back in its bag slot", held, TestApp.onRender(() -> GoiRong_Player.getInstance().bagItems[0]));
    }

    /** The bag window as the bag button opens it (it asks for the lists: 68). */
    private static GoiRong_EquipmentPanel openBag() {
        // Opens the window on the render thread and consumes the 68 request, so callers' next
        // expect sees the message that follows.
        GoiRong_EquipmentPanel bag = TestApp.onRender(() -> GoiRong_EquipmentPanel.openInventory(GameScreen.getInstance()));
        server.expect(68);
        return bag;
    }

    /** The same item chosen twice within a second runs its first action (Use sends 65). */
    @Test
    public void sameItemTwiceWithinASecondRunsItsFirstAction() throws Exception {
        GoiRong_EquipmentPanel bag = openBag();
        // The first tap only opens the popup, so nothing reaches the server within 200 ms.
        Bags.tapBagItem(bag, 1);
        assertNull("one tap sends nothing", server.poll(200));
        Bags.tapBagItem(bag, 1);
        // Two frames let the second tap's action run before the 65 is read.
        TestApp.render(2);
        LoopbackServer.Frame f = server.expect(65);
        assertEquals(0, f.message().readByte());
    }

    /**
     * Use several sends one 65 per unit. Its box holds 1 up to the quantity; a count of 0,
     * or one above what the item holds by the time OK is pressed, is refused by the dialog.
     */
    @Test
    public void useSeveralSendsOneUsePerUnit() throws Exception {
        GoiRong_UseItemDialog d = useDialog();
        TextBox box = TestApp.boxes(d)[0];
        TestApp.onRender(() -> box.setString("0"));
        // 1004 is the OK button; a box holding 0 sends nothing.
        Bags.press(d, 1004);
        assertNull("0 is refused", server.poll(200));
        // Setting "6" on a stack of 5 reads back "5", so the box caps its value at the quantity.
        TestApp.onRender(() -> box.setString("6"));
        assertEquals("the box holds at most the quantity", "5", TestApp.onRender(() -> box.getString()));
        Item item = TestApp.get(d, "item");
        // Lowers the item to 2 behind the box's 5, so OK is refused and the dialog stays on top;
        // restoring 5 before "3" lets the next press go through.
        TestApp.onRender(() -> item.quantity = 2);
        Bags.press(d, 1004);
        assertNull("5 of 2 is refused", server.poll(200));
        assertSame("the dialog stays", d, TestApp.top());
        TestApp.onRender(() -> item.quantity = 5);
        TestApp.onRender(() -> box.setString("3"));
        Bags.press(d, 1004);
        // Three units give three 65 messages, each [B 0][S 1] for bag slot 1; the final poll
        // checks that no fourth one follows.
        for (int i = 0; i < 3; i++) {
            Message m = server.expect(65).message();
            assertEquals(0, m.readByte());
            assertEquals(1, m.readShort());
        }
        assertNull(server.poll(200));
    }

    /**
     * Opens the bag, runs Use several on the five potions in slot 1, and returns the dialog that
     * action opens.
     */
    private static GoiRong_UseItemDialog useDialog() {
        GoiRong_EquipmentPanel bag = openBag();
        Bags.run(Bags.tapBagItem(bag, 1), GoiRong_ItemInfo.USE_MANY);
        return Bags.open(GoiRong_UseItemDialog.class);
    }

    /** Split sends 118 [S index][I count]; the answer's lists show the new stack. */
    @Test
    public void splitSendsTheCount() throws Exception {
        GoiRong_EquipmentPanel bag = openBag();
        Bags.run(Bags.tapBagItem(bag, 1), GoiRong_ItemInfo.SPLIT);
        GoiRong_QuantityDialog d = Bags.open(GoiRong_QuantityDialog.class);
        // The cap is quantity minus one: 5 potions give 4, so the original stack always keeps at
        // least one.
        assertEquals("at most all but one", 4, (int) TestApp.onRender(() -> TestApp.boxes(d)[0].maxValue));
        TestApp.onRender(() -> TestApp.boxes(d)[0].setString("2"));
        Bags.press(d, 1004);
        Message m = server.expect(118).message();
        assertEquals(1, m.readShort());
        assertEquals(2, m.readInt());
        // The answer splits the stack into 3 left in slot 1 and 2 in a new slot 3; 3 + 2 keeps the
        // original 5.
        Bags.sendLists(server, 118, "", SWORD, Bags.bag(20, 1, 3), ONE, Bags.bag(20, 3, 2));
        assertEquals(2, (int) TestApp.onRender(() -> GoiRong_Player.getInstance().bagItems[3].quantity));
    }

    /** A tier of the function menu asks for a catalogue page; the answer opens it; another tab asks again. */
    @Test
    public void catalogueShowsTheServersPage() throws Exception {
        // Catalogue reply layout, as written here: [B 2][B 8][UTF title][B 0][S item count 2],
        // then the items; the 8 matches the first value the menu row sends.
        Writer w = new Writer();
        w.writeByte(2);
        w.writeByte(8);
        w.writeUTF("Tiers");
        w.writeByte(0);
        w.writeShort(2);
        Bags.write(w, Bags.item(1, 0, 0, 1, 0, ""));
        Bags.write(w, Bags.item(2, 0, 1, 1, 0, ""));
        // the "Tiers" menu's row "Tier 1" (OptionMenu 108)
        TestApp.onRender(() -> GameScreen.sendSlotPair(8, 1));
        // The menu row's 61 is consumed before the reply is pushed back on the same command.
        server.expect(61);
        server.sendAndWait(61, w);
        GoiRong_ItemCatalog cat = Bags.open(GoiRong_ItemCatalog.class);
        assertNotNull("the catalogue opens", cat);
        assertEquals(2, ((Item[][]) TestApp.get(cat, "items"))[0].length);
        TestApp.onRender(() -> {
            // A strip whose pressedIndex is 2 is passed in a 1001 touch event, as a tap on the
            // third tab would be; the catalogue asks for page index + 1 = 3 together with the 8 it
            // was opened with.
            GoiRong_ScrollView strip = new GoiRong_ScrollView((byte) 1, 0, 0, 1, 1, 1, 1);
            strip.pressedIndex = 2;
            cat.handleEvent(new GoiRong_TouchRegion(1001, 0, 0, 1, 1, strip, cat), 0, 0);
        });
        Message m = server.expect(61).message();
        assertEquals(8, m.readShort());
        assertEquals("tab 3 asks for page 3", 3, m.readShort());
    }

    /** -85 opens the item list; OK sends -85; the answer closes it. */
    @Test
    public void itemListReceivesOnOk() throws Exception {
        Writer w = new Writer();
        // -85 push: [B 0] opens the list, [S 2] gives the item count, then the items; a later [B
        // 1][UTF text] answer closes it.
        w.writeByte(0);
        w.writeShort(2);
        Bags.write(w, Bags.bag(20, 0, 6));
        Bags.write(w, Bags.bag(24, 1, 2));
        server.sendAndWait(-85, w);
        GoiRong_ItemListDialog d = (GoiRong_ItemListDialog) TestApp.top();
        assertEquals(2, d.items.length);
        assertEquals(6, d.items[0].quantity);
        // Button 100 is the OK that sends -85; the 30 frames afterwards let the answer close the
        // window before it is looked up again.
        Bags.press(d, 100);
        server.expect(-85);
        w = new Writer();
        w.writeByte(1);
        w.writeUTF("Received 6 Red Potion.");
        server.sendAndWait(-85, w);
        TestApp.frames(30);
        assertNull("closed", Bags.open(GoiRong_ItemListDialog.class));
    }

    /** -84 shows two offered items; its button goes to the purchase page and sends nothing to the game server. */
    @Test
    public void choiceShowsTwoOffers() throws Exception {
        Writer w = new Writer();
        // -84 carries just two items with no header; the test expects the first one, written with
        // 5 in that argument, to be read with level 10.
        Bags.write(w, Bags.item(1, 0, 0, 1, 5, "0,12,12"));
        Bags.write(w, Bags.bag(25, 1, 10));
        server.sendAndWait(-84, w);
        GoiRong_ItemChoiceDialog d = (GoiRong_ItemChoiceDialog) TestApp.top();
        Item[] items = TestApp.get(d, "items");
        assertEquals(1, items[0].id);
        assertEquals("the first offer shows at +10", 10, items[0].level);
        assertEquals(25, items[1].id);
        // Button 1000 leaves the game; nothing reaches the server within 200 ms, and the dialog is
        // gone.
        TestApp.tap(TestApp.button(d, 1000));
        assertNull("the purchase page is not the game server's", server.poll(200));
        assertNull("the dialog closed", Bags.open(GoiRong_ItemChoiceDialog.class));
    }

    /** -83 opens the count dialog (a second push updates it); Receive sends -83; the answer closes it. */
    @Test
    public void countDialogReceives() throws Exception {
        for (int amount : new int[] {1000, 2000}) {
            Writer w = new Writer();
            w.writeByte(0);
            w.writeInt(amount);
            server.sendAndWait(-83, w);
        }
        GoiRong_CountDialog d = (GoiRong_CountDialog) TestApp.top();
        assertEquals(2000, d.count);
        assertEquals("one dialog", 1, (int) TestApp.onRender(() -> countDialogs()));
        assertTrue(d.lines[0].contains("#"));
        Bags.press(d, 1000);
        server.expect(-83);
        Writer w = new Writer();
        w.writeByte(1);
        w.writeUTF("You received 2000 gold.");
        server.sendAndWait(-83, w);
        TestApp.frames(30);
        assertEquals(0, (int) TestApp.onRender(() -> countDialogs()));
    }

    /**
     * Counts GoiRong_CountDialog windows in GameScreen's vecScreen; callers run it on the render
     * thread, since that list is changed there.
     */
    private static int countDialogs() {
        int n = 0;
        for (Object o : GameScreen.getInstance().vecScreen) {
            n += o instanceof GoiRong_CountDialog ? 1 : 0;
        }
        return n;
    }

    /** 69 opens the message box with the text; an empty slot's tap shows the text popup. */
    @Test
    public void messageBoxAndTextPopup() throws Exception {
        // 69 carries only [UTF text]; the dialog wraps it into lines, and joining them with single
        // spaces gives the text back only if the breaks fell at spaces.
        Writer w = new Writer();
        w.writeUTF("Enhance Stone cannot be used by itself.");
        server.sendAndWait(69, w);
        GoiRong_MessageDialog d = (GoiRong_MessageDialog) TestApp.top();
        String[] lines = TestApp.get(d, "lines");
        assertEquals("Enhance Stone cannot be used by itself.", String.join(" ", lines));
        Bags.closeAll();
        GoiRong_UpgradeDialog u = TestApp.onRender(() -> {
            GoiRong_UpgradeDialog p = new GoiRong_UpgradeDialog(GameScreen.getInstance());
            GameScreen.getInstance().setScreen(p);
            return p;
        });
        // The upgrade dialog asks for the lists too; that request is consumed first.
        server.expect(68);
        // A 1001 touch with a fresh strip that has no pressed row stands for a tap on an empty
        // slot and opens a GoiRong_TextPopup holding Caption.firstSlotHint.
        TestApp.onRender(() -> u.handleEvent(new GoiRong_TouchRegion(1001, 0, 0, 1, 1,
                new GoiRong_ScrollView((byte) 1, 0, 0, 1, 1, 1, 1), u), 0, 0));
        GoiRong_TextPopup p = (GoiRong_TextPopup) u.popupMenu;
        assertEquals(com.tgame.model.Caption.firstSlotHint, String.join(" ", p.lines));
    }
}
