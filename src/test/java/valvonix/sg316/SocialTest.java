/*
 * Exercises the client's social and party panels: friend and enemy lists pushed as message 76,
 * panels opened by a 60 message of kind SLOT_SOCIAL, and the commands their buttons and rows send
 * back. Before each test, enter runs the base entry and then pushes a 43 with a zero byte, so the
 * party panel starts with no party. pushLists and openPanel write the server's side. The tests
 * then tap buttons by id or click rows by screen position and read the client's commands from
 * server.
 */
package valvonix.sg316;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import valvonix.sg316.support.TestApp;

/** Friends, enemies and players nearby; the party panel. */
public class SocialTest extends InGameCase {

    @Override
    @org.junit.Before
    public void enter() throws Exception {
        // The base entry runs first, so server exists before the push.
        super.enter();
        // as the stand-in does on entering: no party yet
        Writer w = new Writer();
        w.writeByte(0);
        InGame.push(server, 43, w);
    }

    /** 76: friends (name, priority, online) then enemies (name, online). */
    private void pushLists(Object[][] friends, String... enemies) throws Exception {
        Writer w = new Writer();
        // A count byte, then per friend the name, a priority byte and the online flag; a friend
        // with priority 2 is listed first as a waiting request.
        w.writeByte(friends.length);
        for (Object[] f : friends) {
            w.writeUTF((String) f[0]);
            w.writeByte((Integer) f[1]);
            w.writeBoolean((Boolean) f[2]);
        }
        w.writeByte(enemies.length);
        for (String e : enemies) {
            w.writeUTF(e);
            // Every enemy is written as online.
            w.writeBoolean(true);
        }
        InGame.push(server, 76, w);
    }

    private void openPanel(int panel) throws Exception {
        Writer w = new Writer();
        // The kind byte, then the panel: 0 opens friends and enemies, 4 the party panel.
        w.writeByte(GoiRong_SocialHandler.SLOT_SOCIAL);
        w.writeByte(panel);
        InGame.push(server, 60, w);
    }

    @Test
    public void friendsPanelListsServerFriendsAndRemovesCheckedRows() throws Exception {
        // Three friends with different priority and online flags, so the sort order can be
        // checked.
        pushLists(new Object[][] {{"Bea", 0, false}, {"Cid", 0, true}, {"Dan", 2, false}}, "Zed");
        openPanel(0);
        GoiRong_SocialPanel panel = TestApp.onRender(() -> (GoiRong_SocialPanel) TestApp.top());
        // a request waiting for the player's answer first, then online before offline
        assertEquals("Dan", ((GoiRong_MenuItem) panel.friends.get(0)).name);
        assertEquals("Cid", ((GoiRong_MenuItem) panel.friends.get(1)).name);
        assertEquals("Bea", ((GoiRong_MenuItem) panel.friends.get(2)).name);

        // nothing checked: the panel says so and sends nothing
        TestApp.tap(TestApp.button(panel, 1004));
        assertNull(server.poll(200));
        GoiRong_CheckBox[][] rows = TestApp.get(panel, "rowButtons");
        // rows[0] is the friends list, and its third row is Bea after sorting.
        TestApp.onRender(() -> rows[0][2].checked = true);
        TestApp.tap(TestApp.button(panel, 1004));
        // Removing a friend sends 76, the same number the lists arrive under.
        assertEquals("Bea", server.expect(76).message().readUTF());

        // the answer lists them again; the row menu of a request accepts it (34)
        pushLists(new Object[][] {{"Cid", 0, true}, {"Dan", 2, false}});
        assertEquals(2, (int) TestApp.onRender(() -> panel.friends.size()));
        GoiRong_ScrollView list = ((GoiRong_ScrollView[]) TestApp.get(panel, "lists"))[0];
        // 80 px in and 8 px down lands on the first row, Dan.
        TestApp.click(panel.posX + list.posX + 80, panel.posY + list.posY + 8);
        InGame.pick(panel.popupMenu, com.tgame.model.Caption.acceptRequestLabel);
        // Accepting sends Dan's name under CMD_ADD_FRIEND.
        assertEquals("Dan", server.expect(GameScreen.CMD_ADD_FRIEND).message().readUTF());

        // the filter shows only Cid: the place below his row checks nothing
        TestApp.tap(TestApp.get(panel, "friendFilter"));
        assertEquals(1, (int) TestApp.onRender(() -> panel.friends.size()));
        // The click sits 11 px in and 2 + 21 + 9 = 32 px down the list, past the only row left;
        // 1004 then finds nothing checked.
        TestApp.click(panel.posX + list.posX + 11, panel.posY + list.posY + 2 + 21 + 9);
        TestApp.tap(TestApp.button(panel, 1004));
        assertNull(server.poll(200));
        TestApp.tap(TestApp.get(panel, "friendFilter"));
    }

    @Test
    public void enemiesTabRemovesWithItsOwnCommand() throws Exception {
        pushLists(new Object[0][], "Zed", "Yan");
        openPanel(0);
        GoiRong_SocialPanel panel = TestApp.onRender(() -> (GoiRong_SocialPanel) TestApp.top());
        GoiRong_TabBar bar = TestApp.get(panel, "tabBar");
        // The middle of the tab bar switches to the enemies tab, whose rows are rows[1].
        TestApp.click(panel.posX + bar.posX + bar.width / 2, panel.posY + bar.posY + 10);
        GoiRong_CheckBox[][] rows = TestApp.get(panel, "rowButtons");
        TestApp.onRender(() -> rows[1][0].checked = true);
        TestApp.tap(TestApp.button(panel, 1004));
        // enemies sort by name, last first
        assertEquals("Zed", server.expect(-18).message().readUTF());
    }

    @Test
    public void partyPanelAsksForThePartyAndSendsItsButtons() throws Exception {
        openPanel(4);
        GoiRong_PartyPanel panel = TestApp.onRender(() -> (GoiRong_PartyPanel) TestApp.top());
        // Opening the party panel asks for the party under 43.
        server.expect(43);
        // no party: the first button makes one
        TestApp.tap(panel.battleButton);
        // With no party, the button sends 41.
        server.expect(41);

        Writer w = new Writer();
        // Two members, each an id, a name, an int, a long and a short; the first has the player's
        // own CHAR_ID, and isLeader holds.
        w.writeByte(2);
        w.writeInt(InGame.CHAR_ID);
        w.writeUTF("Ann");
        w.writeInt(10);
        w.writeLong(1000);
        w.writeShort(1);
        w.writeInt(9);
        w.writeUTF("Bea");
        w.writeInt(3);
        w.writeLong(300);
        w.writeShort(2);
        InGame.push(server, 43, w);
        GoiRong_PartyGroup party = TestApp.onRender(() -> GameScreen.getInstance().party);
        assertTrue(TestApp.onRender(() -> party.isLeader()));
        assertEquals(2, party.items.size());
        // the leader closes the party to joiners
        TestApp.tap(panel.refreshButton);
        // The leader's button sends 42, and the 42 answer with true checks the button.
        server.expect(42);
        w = new Writer();
        w.writeBoolean(true);
        InGame.push(server, 42, w);
        assertTrue(TestApp.onRender(() -> panel.refreshButton.checked));
    }

    @Test
    public void partyPanelFriendButtonsTakeTapsWithSomethingToActOn() throws Exception {
        // Dan has priority 2, so he is a waiting request.
        pushLists(new Object[][] {{"Dan", 2, false}});
        openPanel(4);
        GoiRong_PartyPanel panel = TestApp.onRender(() -> (GoiRong_PartyPanel) TestApp.top());
        server.expect(43);
        // Tab 1 shows the friends, whose rows and buttons are tested below.
        TestApp.onRender(() -> panel.onTabChanged(1));
        // a request waits: Decline all answers it
        TestApp.tap(TestApp.button(panel, 1005));
        assertEquals("Dan", server.expect(76).message().readUTF());
        GoiRong_CheckBox[][] rows = TestApp.get(panel, "rowItems");
        // With Dan checked, 1004 also sends 76 with his name.
        TestApp.onRender(() -> rows[0][0].checked = true);
        TestApp.tap(TestApp.button(panel, 1004));
        assertEquals("Dan", server.expect(76).message().readUTF());
        TestApp.onRender(() -> panel.onTabChanged(0));
    }

    @Test
    public void groupsTabListsOpenPartiesAndJoinsOne() throws Exception {
        openPanel(4);
        GoiRong_PartyPanel panel = TestApp.onRender(() -> (GoiRong_PartyPanel) TestApp.top());
        server.expect(43);
        GoiRong_TabBar bar = TestApp.get(panel, "tabBar");
        // Switching tabs asks for the open groups under 45.
        TestApp.click(panel.posX + bar.posX + bar.width / 2, panel.posY + bar.posY + 10);
        server.expect(45);
        Writer w = new Writer();
        // One group holding one member, Bea, written in the same member layout as the 43 answer.
        w.writeByte(1);
        w.writeBoolean(false);
        w.writeByte(1);
        w.writeByte(5);
        w.writeByte(1);
        w.writeInt(9);
        w.writeUTF("Bea");
        w.writeInt(3);
        w.writeLong(300);
        w.writeShort(2);
        InGame.push(server, 45, w);
        Vector groups = panel.groupList;
        assertEquals(1, groups.size());
        // tabLists[0][1] is the list of groups on this tab.
        GoiRong_ScrollView list = ((GoiRong_ScrollView[][]) TestApp.get(panel, "tabLists"))[0][1];
        TestApp.click(panel.posX + list.posX + 80, panel.posY + list.posY + 10);
        InGame.pick(panel.popupMenu, com.tgame.model.Caption.joinGroupText);
        // Joining sends the listed member's name under CMD_JOIN_PARTY.
        assertEquals("Bea", server.expect(GameScreen.CMD_JOIN_PARTY).message().readUTF());
    }
}
