/*
 * Checks the item upgrade panels against a loopback server. Each test opens a panel the way the
 * server does and fills it from the bag. It then presses the panel's action, reads the request
 * field by field and sends back an answer whose effect it checks. The connection is made once for
 * the class as "Smith", and the bag in ALL is restored before every test. open() answers the bag
 * request (68) that each panel sends on opening.
 */
package valvonix.sg316;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import valvonix.sg316.support.TestApp;

/** Enhance, refine, option upgrades, convert, fuse, fusion and the two-item dialogs, with the server's answers. */
public class UpgradeTest extends InGameSuite {
    /**
     * The tests read Bags.bag arguments back as template, bag index and quantity. STONES sits at
     * index 1, and after one enhance it drops from 3 to 2.
     */
    static final Item POTIONS = Bags.bag(20, 0, 5);
    static final Item STONES = Bags.bag(23, 1, 3);
    /**
     * For Bags.item, the third argument comes back as the bag index and the fifth as the level.
     * SWORD is index 2 at level 0, and the answer to -44 raises it to 1.
     */
    static final Item SWORD = Bags.item(1, 0, 2, 1, 0, "0,12,12;298,0,4;349,0,4;350,0,7");
    static final Item REFINE_STONES = Bags.bag(24, 3, 10);
    /**
     * SWORD14 and SWORD14B are the pair of level-14 pieces used at bag indices 4 and 5 by the
     * fuse, fusion and upgrade-dialog tests. Only SWORD14 carries the 370 line, so it is the base.
     */
    static final Item SWORD14 = Bags.item(1, 0, 4, 1, 14, "0,30,30;349,1,4;370,1,-1");
    static final Item SWORD14B = Bags.item(1, 0, 5, 1, 14, "0,30,30;349,1,4");
    static final Item FUSE_GOLD = Bags.bag(829, 6, 300);
    static final Item CRYSTAL = Bags.item(26, 0, 7, 5, 0, "0,5,5");
    static final Item FUSION_STONE = Bags.bag(28, 8, 2);
    static final Item UPGRADE_STONE = Bags.bag(157, 9, 2);
    static final Item RING = Bags.item(5, 0, 10, 1, 0, "2,20,20;40,1,1");
    static final Item ARMOR = Bags.item(2, 0, 11, 1, 3, "1,8,8;298,1,4;30,2,2");
    static final Item ESSENCES = Bags.bag(30, 12, 5);
    /**
     * Bags.reset restores this bag before each test, and open() sends it as the answer to 68.
     */
    static final Item[] ALL = {POTIONS, STONES, SWORD, REFINE_STONES, SWORD14, SWORD14B, FUSE_GOLD, CRYSTAL, FUSION_STONE,
            UPGRADE_STONE, RING, ARMOR, ESSENCES};

    @BeforeClass
    public static void enter() throws Exception {
        server = InGame.enter("Smith");
    }

    /**
     * The panels take items out of the bag (the auto-fill test checks this), so each test needs
     * the bag reset.
     */
    @Before
    public void fresh() throws Exception {
        Bags.reset(server, ALL);
    }

    /** Opens item panel n the way the server does (talk part 9); the panel asks for the bag (68). */
    private static <T> T open(int panel, Class<T> type, Item place) throws Exception {
        // The server side opens the panel. The panel then asks for the bag with 68, and items can
        // be put in only after that answer arrives.
        Bags.openPanel(server, panel, place);
        T p = Bags.open(type);
        assertNotNull(type.getSimpleName() + " opens", p);
        server.expect(68);
        Bags.sendLists(server, 68, "", ALL);
        return p;
    }

    /**
     * "Upgrade items" (60 [S 37]) opens the server's menu; its row opens the enhance tab,
     * which lists the equipment and the Enhance Stones. Nothing is sent without materials; with
     * them -44 carries the item and the grid; the answer shows the item one level up.
     */
    @Test
    public void enhanceFromTheUpgradeMenu() throws Exception {
        // Pressing slot 37 must send command 60 with the short 37.
        TestApp.onRender(() -> GameScreen.sendSlotClear(37));
        assertEquals(37, server.expect(60).message().readShort());
        // After a leading zero byte, the reply has the layout World.menu writes: part 0, the
        // title, one row, action code 37 and bag index -1.
        Writer w = new Writer();
        w.writeByte(0);
        w.writeByte(0);
        w.writeUTF("Upgrade items");
        w.writeByte(1);
        w.writeUTF("Enhance and refine,Enhance,Refine");
        w.writeShort(37);
        w.writeShort(-1);
        server.sendAndWait(60, w);
        assertTrue(TestApp.top() instanceof OptionMenu);
        // The menu is closed because open() brings up the enhance tab directly, as the menu row
        // would.
        Bags.closeAll();
        GoiRong_EnhanceTab tab = open(0, GoiRong_EnhanceTab.class, null);
        // Bags.listed turns a bag index into the item's position in the tab's list.
        Bags.putIn(tab, Bags.listed(tab, SWORD.index));
        Bags.press(tab, 0);
        // Without stones the press must not send anything within the poll window.
        assertNull("no materials: nothing is sent", server.poll(200));
        Bags.putIn(tab, Bags.listed(tab, STONES.index));
        TestApp.frames(1);
        // Slot 1 holds the preview: the sword at level 0 shows as level 1.
        assertEquals("the preview is one level up", 1, (int) TestApp.onRender(() -> tab.lastActionTime[1].level));
        Bags.press(tab, 0);
        // The request for -44 is a zero byte, the sword's index 2, a byte 1 and the stones' index
        // 1.
        Message m = server.expect(-44).message();
        assertEquals(0, m.readByte());
        assertEquals(2, m.readShort());
        assertEquals(1, m.readByte());
        assertEquals(1, m.readShort());
        Item after = Bags.item(1, 0, 2, 1, 1, SWORD.strData);
        // The answer has status 1 and no text. It carries the sword at level 1, the stones reduced
        // to 2 and the potions. The tab must show all three.
        server.sendAndWait(-44, Bags.result(1, "", after, Bags.bag(23, 1, 2), POTIONS));
        assertEquals(1, tab.state);
        assertEquals(1, (int) TestApp.onRender(() -> tab.lastActionTime[0].level));
        assertEquals(2, (int) TestApp.onRender(() -> tab.skillArray[0].quantity));
    }

    /** The enhance preview stops at +16. */
    @Test
    public void enhancePreviewStopsAt16() throws Exception {
        // The +16 sword is sent here and again after open(), whose own answer lists ALL. The
        // second list is the last one the panel reads, so index 0 is the +16 item.
        Bags.sendLists(server, 68, "", Bags.item(1, 0, 0, 1, 16, ""), STONES);
        GoiRong_EnhanceTab tab = open(0, GoiRong_EnhanceTab.class, null);
        Bags.sendLists(server, 68, "", Bags.item(1, 0, 0, 1, 16, ""), STONES);
        Bags.putIn(tab, 0);
        TestApp.frames(1);
        // The preview stays at 16 instead of 17.
        assertEquals(16, (int) TestApp.onRender(() -> tab.lastActionTime[1].level));
    }

    /** Refine sends 107 (item, no charm, materials) after its confirm; rates below 10 % are refused. */
    @Test
    public void refineSendsItemAndMaterials() throws Exception {
        GoiRong_RefineTab tab = open(1, GoiRong_RefineTab.class, null);
        Bags.putIn(tab, 0); // the sword (the first refinable item listed)
        TestApp.frames(1);
        Bags.press(tab, 0);
        // With no stones listed in the panel, the rate is 0, which falls below the 10 % floor.
        assertNull("no materials: rate 0, refused", server.poll(200));
        Bags.putIn(tab, 0); // the refine stones
        TestApp.frames(1);
        // Slot 1 is the preview here too: the level-0 sword shows as +1.
        assertEquals("the preview is +1", 1, (int) TestApp.onRender(() -> tab.materialSlots[1].level));
        Bags.press(tab, 0);
        // The confirm may or may not appear, so it is accepted only when it is on top.
        if (TestApp.top() instanceof AlertScreen) {
            Bags.accept(2001);
        }
        // The request for 107 is a zero byte, the sword's index 2, -1 for no charm, a byte 1 and
        // the refine stones' index 3.
        Message m = server.expect(107).message();
        assertEquals(0, m.readByte());
        assertEquals(2, m.readShort());
        assertEquals("no charm", -1, m.readShort());
        assertEquals(1, m.readByte());
        assertEquals(3, m.readShort());
        Writer w = Bags.result(1, "Refined.", Bags.item(1, 0, 2, 1, 1, SWORD.strData), Bags.bag(24, 3, 9));
        // A long after the result carries the new power, which the player must show as 900.
        w.writeLong(900);
        server.sendAndWait(107, w);
        assertEquals(1, TestApp.onRender(() -> tab.effectState).intValue());
        assertEquals(900, TestApp.onRender(() -> GoiRong_Player.getInstance().power).longValue());
        assertEquals(1, (int) TestApp.onRender(() -> tab.materialSlots[0].level));
    }

    /** -46 carries the item and the material; a confirm the server asks for sends -69. */
    @Test
    public void upgradeOptionWithConfirm() throws Exception {
        GoiRong_UpgradePanel p = open(2, GoiRong_UpgradePanel.class, null);
        Bags.putIn(p, 0); // the sword
        // The crystal is found by its bag index 7, not by its list position.
        int crystal = Bags.listed(p, 7);
        Bags.putIn(p, crystal);
        TestApp.frames(1);
        assertNotNull("a preview", TestApp.onRender(() -> p.mainItems[1]));
        Bags.press(p, 0);
        // The request for -46 is a zero byte, the sword's index 2 and the crystal's index 7.
        Message m = server.expect(-46).message();
        assertEquals(0, m.readByte());
        assertEquals(2, m.readShort());
        assertEquals(7, m.readShort());
        Writer w = new Writer();
        // Status 4 with a question text stands in place of a result. The panel must show it as a
        // confirm, and accepting that confirm sends -69.
        w.writeByte(4);
        w.writeUTF("The materials are bound. Upgrade?");
        server.sendAndWait(-46, w);
        Bags.accept(2001);
        server.expect(-69);
        // The answer to -69 gives the sword an extra line, "0,5,5", and the crystal drops from 5
        // to 4.
        server.sendAndWait(-69, Bags.result(1, "", Bags.item(1, 0, 2, 1, 0, "0,12,12;298,0,4;349,1,4;0,5,5;350,0,7"),
                Bags.item(26, 0, 7, 4, 0, "0,5,5")));
        assertEquals("the item shows its new option", "0,12,12;298,0,4;349,1,4;0,5,5;350,0,7",
                TestApp.onRender(() -> p.mainItems[0].strData));
    }

    /** A line the item has already is raised: the preview counts from its level, and -46 is sent. */
    @Test
    public void upgradeRaisesALineTheItemHas() throws Exception {
        GoiRong_UpgradePanel p = open(2, GoiRong_UpgradePanel.class, null);
        Bags.putIn(p, Bags.listed(p, ARMOR.index));
        Bags.putIn(p, Bags.listed(p, ESSENCES.index));
        TestApp.frames(1);
        // TestApp.get reads the private previewInfo array by its field name.
        int[] info = TestApp.get(p, "previewInfo");
        assertEquals("the attack bonus line from its level 2", 2, info[1]);
        assertEquals("to 4 for 5 essences", 4, info[2]);
        Bags.press(p, 0);
        Message m = server.expect(-46).message();
        assertEquals(0, m.readByte());
        // The armor is at index 11 and the essences at index 12.
        assertEquals(11, m.readShort());
        assertEquals(12, m.readShort());
    }

    /** Auto fill puts the bag's units of the essence chosen in the panel into the material slots. */
    @Test
    public void autoFillTakesTheChosenEssence() throws Exception {
        GoiRong_UpgradePanel p = open(2, GoiRong_UpgradePanel.class, null);
        // Three stacks of template 30 sit at indices 12, 13 and 14. Only two material slots fill,
        // so the third stack stays in the bag.
        Bags.sendLists(server, 68, "", ESSENCES, Bags.bag(30, 13, 5), Bags.bag(30, 14, 5));
        TestApp.frames(1);
        // Button 2002 is the auto-fill button.
        TestApp.tap(TestApp.button(p, 2002));
        assertEquals(30, (int) TestApp.onRender(() -> p.materials[0].id));
        assertNull("it left the bag", TestApp.onRender(() -> GoiRong_Player.getInstance().bagItems[ESSENCES.index]));
        assertEquals("the second stack fills the other slot", 13, (int) TestApp.onRender(() -> p.materials[1].index));
        assertNotNull("the third stack stays in the bag", TestApp.onRender(() -> GoiRong_Player.getInstance().bagItems[14]));
    }

    /** -42 carries the item and the mode; the answer's item waits in the result slot. */
    @Test
    public void optionUpgradeSendsTheMode() throws Exception {
        // This sword has no 298 or 350 lines, only 349,0,2. It is listed before and after open()
        // so that it alone is at index 0.
        Item sword = Bags.item(1, 0, 2, 1, 0, "0,12,12;349,0,2");
        Bags.sendLists(server, 68, "", sword);
        GoiRong_OptionUpgradePanel p = open(3, GoiRong_OptionUpgradePanel.class, null);
        Bags.sendLists(server, 68, "", sword);
        Bags.putIn(p, 0);
        TestApp.frames(2);
        // Button 300 sends -42 with the chosen mode.
        Bags.press(p, 300);
        Message m = server.expect(-42).message();
        assertEquals(0, m.readByte());
        assertEquals(2, m.readShort());
        assertEquals("mode 0: fusion slots", 0, m.readByte());
        server.sendAndWait(-42, Bags.result(1, "", Bags.item(1, 0, 2, 1, 0, "0,12,12;349,0,3")));
        // After the answer, the panel keeps the result in its slot with confirming set, waiting
        // for the item to be taken.
        assertTrue("the result waits to be taken", (Boolean) TestApp.get(p, "confirming"));
    }

    /** The converter opens on the server's item; the result slot asks for a preview (13), Convert sends 14, Activate -24. */
    @Test
    public void convertPreviewAndConvert() throws Exception {
        // Panel 4 opens on the ring, whose template 5 must be in the dialog's first slot.
        Bags.openPanel(server, 4, RING);
        GoiRong_OptionConvertDialog d = Bags.open(GoiRong_OptionConvertDialog.class);
        assertEquals(5, d.items[0].id);
        // A scroll view of type 1 stands as the source of the tap region. Id 1002 is handled as a
        // tap on the result slot.
        GoiRong_ScrollView slot = new GoiRong_ScrollView((byte) 1, 0, 0, 1, 1, 1, 1);
        TestApp.onRender(() -> d.handleEvent(new GoiRong_TouchRegion(1002, 0, 0, 1, 1, slot, d), 0, 0));
        // The preview request for 13 is a zero byte, the ring's index 10 and the ring's own
        // template 5.
        Message m = server.expect(13).message();
        assertEquals(0, m.readByte());
        assertEquals(10, m.readShort());
        assertEquals("the own template first", 5, m.readShort());
        Writer w = new Writer();
        w.writeByte(1);
        // Status 1 is followed by the preview item, which the dialog must show as it is.
        Bags.write(w, Bags.item(5, 0, 10, 1, 0, "2,20,20;41,5,5"));
        server.sendAndWait(13, w);
        assertEquals("2,20,20;41,5,5", TestApp.onRender(() -> d.previewItem.strData));
        // not active: only Activate takes the tap; its answer activates Convert
        TestApp.frames(2);
        // While the converter is not active, only Activate (301) responds. Its confirm is accepted
        // with button 2002.
        TestApp.tap(TestApp.button(d, 301));
        Bags.accept(2002);
        server.expect(-24);
        w = new Writer();
        // The answer to -24 is status 1, a text, an expiry one hour after now in seconds, an int 0
        // and six longs.
        w.writeByte(1);
        w.writeUTF("Activated");
        w.writeInt(Utils.currentSeconds() + 3600);
        w.writeInt(0);
        for (int i = 0; i < 6; i++) {
            w.writeLong(100);
        }
        server.sendAndWait(-24, w);
        TestApp.frames(2);
        // Once active, Convert (300) takes the tap and sends 14.
        TestApp.tap(TestApp.button(d, 300));
        assertEquals(14, server.next().cmd);
    }

    /** Fuse sends -25 base first after its confirm; the answer shows the fused item. */
    @Test
    public void fuseTwoPieces() throws Exception {
        GoiRong_FusePanel p = open(5, GoiRong_FusePanel.class, null);
        // The second piece is relisted with 370,2,-1, so the preview can add its 2.
        Bags.sendLists(server, 68, "", SWORD14, Bags.item(1, 0, 5, 1, 14, "0,30,30;349,1,4;370,2,-1"), FUSE_GOLD);
        Bags.putIn(p, Bags.listed(p, 4));
        TestApp.frames(1);
        // SWORD14 already carries 370 with value 1, so the next fuse is to level 2.
        assertEquals("the base was fused once: Fuse to level 2", 1, (int) TestApp.get(p, "upgradeLevel"));
        Bags.putIn(p, Bags.listed(p, 5));
        TestApp.frames(2);
        // Worked: the base's 1, plus 1, plus the other piece's 2 gives 4, while the other lines
        // stay as on the base.
        assertEquals("the base's 370 + 1, plus the other piece's 2 once", "0,30,30;349,1,4;370,4,-1",
                TestApp.onRender(() -> p.slots[1].strData));
        Bags.press(p, 0);
        Bags.accept(2001);
        // The request for -25 is a zero byte, base index 4, a zero byte and index 5. The base
        // always comes first.
        Message m = server.expect(-25).message();
        assertEquals(0, m.readByte());
        assertEquals("the first piece is the base", 4, m.readShort());
        assertEquals(0, m.readByte());
        assertEquals(5, m.readShort());
        // After the result, two bytes (1 and 0) follow. The panel then moves to step 1 and shows
        // the fused base at index 4.
        Writer w = Bags.result(1, "", Bags.item(1, 0, 4, 1, 14, "0,60,60;349,2,8;370,1,-1"), Bags.bag(829, 6, 150));
        w.writeByte(1);
        w.writeByte(0);
        server.sendAndWait(-25, w);
        assertEquals(1, (int) TestApp.get(p, "step"));
        assertEquals(4, (int) TestApp.onRender(() -> p.slots[1].index));
    }

    /** Fodder asks for the price (-47); Fuse sends -50; the answer shows the fused item. */
    @Test
    public void fusionPricesAndFuses() throws Exception {
        GoiRong_FusionPanel p = open(6, GoiRong_FusionPanel.class, null);
        Bags.putIn(p, Bags.listed(p, 4));
        // Each piece put in asks for a price with -47, carrying the piece count, first 1 and then
        // 2.
        Message m = server.expect(-47).message();
        assertEquals(1, m.readByte());
        Bags.putIn(p, Bags.listed(p, 5));
        m = server.expect(-47).message();
        assertEquals(2, m.readByte());
        Writer w = new Writer();
        // The price answer is status 1, cost 40000, a zero byte and the short 4.
        w.writeByte(1);
        w.writeInt(40000);
        w.writeByte(0);
        w.writeShort(4);
        server.sendAndWait(-47, w);
        assertEquals(40000, (int) TestApp.get(p, "cost"));
        Bags.press(p, 0);
        if (TestApp.top() instanceof AlertScreen) {
            Bags.accept(2001);
        }
        // The request for -50 starts with the count 2.
        m = server.expect(-50).message();
        assertEquals(2, m.readByte());
        server.sendAndWait(-50, Bags.result(1, "", Bags.item(1, 0, 4, 1, 0, "0,60,60;349,2,8")));
        // busy stays set after the answer while the fused item is shown.
        assertTrue((Boolean) TestApp.get(p, "busy"));
    }

    /** The fusion dialog sends -43 (two items, the stone) after its confirm. */
    @Test
    public void fusionDialogSendsAfterConfirm() throws Exception {
        GoiRong_FusionDialog d = open(7, GoiRong_FusionDialog.class, null);
        Bags.putIn(d, Bags.listed(d, 4));
        Bags.putIn(d, Bags.listed(d, 5));
        // Index 8 is the fusion stone, the third item the dialog needs.
        Bags.putIn(d, Bags.listed(d, 8));
        Bags.press(d, 0);
        assertNull("it asks first", server.poll(200));
        Bags.accept(2001);
        // The request for -43 is a zero byte and 4, a zero byte and 5, and then the stone's index
        // 8.
        Message m = server.expect(-43).message();
        assertEquals(0, m.readByte());
        assertEquals(4, m.readShort());
        assertEquals(0, m.readByte());
        assertEquals(5, m.readShort());
        assertEquals(8, m.readShort());
        server.sendAndWait(-43, Bags.result(1, "", Bags.item(1, 0, 4, 1, 14, "0,60,60;349,2,8")));
        assertTrue((Boolean) TestApp.get(d, "waitResponse"));
    }

    /**
     * The upgrade dialog checks the two items' kind and the stone for the level, asks,
     * and on Yes sends the two items and the stone (70) — what the confirm implies, nothing more.
     */
    @Test
    public void upgradeDialogChecksThenSends() throws Exception {
        GoiRong_UpgradeDialog d = open(8, GoiRong_UpgradeDialog.class, null);
        Bags.putIn(d, Bags.listed(d, 4));
        // A sword (4) with a ring (10) must be refused quietly: nothing is sent and no alert
        // appears.
        Bags.putIn(d, Bags.listed(d, 10));
        Bags.putIn(d, Bags.listed(d, 9));
        Bags.press(d, 0);
        assertNull("a sword and a ring: refused", server.poll(200));
        assertTrue(!(TestApp.top() instanceof AlertScreen));
        Bags.closeAll();
        // A new dialog is opened because the refused one is closed with all the others.
        GoiRong_UpgradeDialog d2 = open(8, GoiRong_UpgradeDialog.class, null);
        Bags.putIn(d2, Bags.listed(d2, 4));
        Bags.putIn(d2, Bags.listed(d2, 5));
        Bags.putIn(d2, Bags.listed(d2, 9));
        Bags.press(d2, 0);
        assertNull("it asks first", server.poll(200));
        Bags.accept(2001);
        // CMD_UPGRADE_TWO must carry exactly the two pieces and the upgrade stone (9). available()
        // being 0 shows nothing follows, and the second poll shows no further message.
        Message m = server.expect(GoiRong_UpgradeHandler.CMD_UPGRADE_TWO).message();
        assertEquals(0, m.readByte());
        assertEquals(4, m.readShort());
        assertEquals(0, m.readByte());
        assertEquals(5, m.readShort());
        assertEquals(9, m.readShort());
        assertEquals("nothing beyond", 0, m.available());
        assertNull(server.poll(200));
    }
}
