package valvonix.sg316;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tgame.model.Caption;

import valvonix.sg316.support.TestApp;

/** The desktop login screen: the server list and the saved accounts. */
public class LoginScreenTest {

    /**
     * Replaced before every test by the screen TestApp.backToLogin leaves current.
     */
    private LoginPCScreen login;

    @BeforeClass
    public static void start() {
        TestApp.start();
    }

    @Before
    public void open() {
        TestApp.backToLogin();
        login = TestApp.onRender(() -> (LoginPCScreen) DataCenter.gI().currentScreen);
    }

    @After
    public void restore() {
        System.setProperty("sg316.server", "127.0.0.1:1");
        TestApp.onRender(() -> DataCenter.gI().loadArrServer());
    }

    /** The rows of the list's selected group: the player taps the n-th. */
    private static void tapRow(GoiRong_ServerList list, int group, int n) {
        // Clicks 40 px into the group's rows, halfway down row n: the y is n * itemSize + itemSize
        // / 2 from the rows' top, for example 45 for n = 1 when itemSize is 30. The list's own
        // position is added because the rows are placed inside it.
        GoiRong_ScrollView rows = TestApp.onRender(() -> TestApp.<GoiRong_ScrollView[]>get(list, "serverRows")[group]);
        TestApp.click(list.posX + rows.posX + 40, list.posY + rows.posY + n * rows.itemSize + rows.itemSize / 2);
    }

    @Test
    public void serverListComesFromTheSettingIsProbedAndKeepsThePickedServer() throws Exception {
        // The online socket stays open for the whole test, so the status probe finds it listening.
        try (ServerSocket online = new ServerSocket(0)) {
            int closed;
            // The second socket is opened only to get a free port and is closed at once, so the
            // probe is expected to report that port offline.
            try (ServerSocket s = new ServerSocket(0)) {
                closed = s.getLocalPort();
            }
            // Lists the online server first and the closed one second, while "arr_server" names
            // the online one, so loadArrServer makes it current.
            System.setProperty("sg316.server", "127.0.0.1:" + online.getLocalPort() + ",127.0.0.1:" + closed);
            Binary.writeUTF("arr_server", "127.0.0.1:" + online.getLocalPort());
            TestApp.onRender(() -> DataCenter.gI().loadArrServer());
            Server[] servers = DataCenter.gI().arrayServer[0].server;
            assertEquals(2, servers.length);
            assertEquals(online.getLocalPort(), DataCenter.gI().currentServer.portServer);

            TestApp.tap(TestApp.button(login, 1004));
            GoiRong_ServerList list = (GoiRong_ServerList) TestApp.top();
            // the recent group starts with the last server; the probe marks its servers
            ArrayServer recent = TestApp.onRender(() -> TestApp.<ArrayServer[]>get(list, "serverGroups")[0]);
            assertEquals(2, recent.server.length);
            assertEquals(online.getLocalPort(), recent.server[0].portServer);
            assertEquals(Caption.serverMessages[0], recent.server[0].message);
            TestApp.await("the status probe", () -> recent.server[0].status != null && recent.server[1].status != null);
            assertEquals(Caption.serverOnline, recent.server[0].status);
            assertEquals(Caption.serverOffline, recent.server[1].status);

            // the "Servers" group lists the setting's servers last first
            GoiRong_TabList menu = TestApp.onRender(() -> TestApp.get(list, "serverMenu"));
            // Clicks the middle of the menu grid, one and a half rows down, which is its second
            // row; that row selects style 1, the group of servers from the setting.
            TestApp.click(list.posX + menu.posX + menu.grid.posX + menu.grid.width / 2,
                    list.posY + menu.posY + menu.grid.posY + menu.grid.itemSize * 3 / 2);
            assertEquals(1, menu.data.style);
            // Row 0 of group 1 is the closed server, because that group shows the setting's last
            // server first; picking it closes the list and saves it to "arr_server".
            tapRow(list, 1, 0);
            TestApp.frames(5);
            assertFalse(TestApp.onRender(() -> login.vecScreen.contains(list)));
            assertEquals(closed, DataCenter.gI().portServer);
            assertEquals("127.0.0.1:" + closed, Binary.readUTF("arr_server"));

            // the next start picks it again
            TestApp.onRender(() -> DataCenter.gI().loadArrServer());
            assertEquals(closed, DataCenter.gI().currentServer.portServer);
        }
    }

    @Test
    public void savedAccountIsListedPickedAndDeleted() throws Exception {
        // Saves zed before amy and empties both boxes, so the checks below see the list's own
        // order and whatever the dialog fills in.
        TestApp.onRender(() -> {
            login.savedAccounts.clear();
            login.saveAccount("zed", "pz");
            login.saveAccount("amy", "pa");
            login.tbUser.setString("");
            login.tbPass.setString("");
        });
        TestApp.frames(1);
        TestApp.tap(TestApp.button(login, 1003));
        GoiRong_AccountDialog dialog = (GoiRong_AccountDialog) TestApp.top();
        // listed by name
        assertEquals("amy", ((String[]) login.savedAccounts.get(0))[0]);

        GoiRong_ScrollView rows = TestApp.onRender(() -> TestApp.get(dialog, "listView"));
        // One and a half rows down hits row 1, zed.
        TestApp.click(dialog.posX + rows.posX + 30, dialog.posY + rows.posY + rows.itemSize * 3 / 2);
        // the picked row stays highlighted
        assertEquals(1, (int) TestApp.onRender(() -> rows.pressedIndex));
        TestApp.frames(5);
        assertEquals("zed", login.tbUser.getString());
        assertEquals("pz", login.tbPass.getString());
        assertFalse(TestApp.top() instanceof GoiRong_AccountDialog);

        // delete "zed", the name in the box: the one before it is filled in when the list closes
        TestApp.tap(TestApp.button(login, 1003));
        GoiRong_AccountDialog again = (GoiRong_AccountDialog) TestApp.top();
        GoiRong_ScrollView rows2 = TestApp.onRender(() -> TestApp.get(again, "listView"));
        GoiRong_Button delete = again.rowButtons[1];
        // Clicks 2 px inside row 1's delete button; the rest of the list and the "arr_acc" file
        // keep only amy, stored as [S count] then an encoded name that Utils.decode reads back.
        TestApp.click(again.posX + rows2.posX + delete.posX + 2, again.posY + rows2.posY + delete.posY + 2);
        assertEquals(1, login.savedAccounts.size());
        Reader r = Binary.createReader("arr_acc");
        assertEquals(1, r.dis.readShort());
        assertEquals("amy", Utils.decode(r.readUTF()));
        // its row's places take no more taps
        TestApp.click(again.posX + rows2.posX + delete.posX + 2, again.posY + rows2.posY + delete.posY + 2);
        // Both the delete button and the row of the removed account are clicked again, and the
        // count stays at 1.
        TestApp.click(again.posX + rows2.posX + 30, again.posY + rows2.posY + rows2.itemSize * 3 / 2);
        TestApp.frames(5);
        assertEquals(1, login.savedAccounts.size());
        TestApp.onRender(() -> again.close());
        // The 60 frames let the closing dialog finish, after which amy, the entry before zed, is
        // in the user box.
        TestApp.frames(60);
        assertEquals("amy", login.tbUser.getString());
    }

    @Test
    public void typingASavedNameFillsItsPassword() throws Exception {
        TestApp.onRender(() -> {
            login.savedAccounts.clear();
            login.saveAccount("bea", "secret");
            login.tbUser.setString("");
            login.tbPass.setString("");
        });
        TestApp.tap(login.tbUser);
        // The partial name "be" fills nothing; the password appears only once the typed name
        // equals a saved one.
        TestApp.type("be");
        assertEquals("", login.tbPass.getString());
        TestApp.type("a");
        assertEquals("secret", login.tbPass.getString());
    }
}
