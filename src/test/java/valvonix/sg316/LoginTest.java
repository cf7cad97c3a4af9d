/*
 * Tests the login flows against the LoopbackServer that LoopbackTest provides. It checks the exact
 * fields of the client's login messages and how the client shows the server's replies and alerts.
 * Replies are built with Writer in the order the client reads them: charList writes [B 0][B 1]
 * before one character, and status writes [B status][UTF text]. Most tests first call
 * loginWithBoxes, which consumes the -124 login request so the test can push the reply it needs.
 * Alerts are read from the top window, and their buttons are found by id.
 */
package valvonix.sg316;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

import com.tgame.model.Caption;

import valvonix.sg316.support.LoopbackServer;
import valvonix.sg316.support.LoopbackTest;
import valvonix.sg316.support.TestApp;

/** The login dialog (-124), the login form (-128) and the server's alerts. */
public class LoginTest extends LoopbackTest {

    private LoginPCScreen login;

    @Before
    public void open() {
        login = TestApp.onRender(() -> (LoginPCScreen) DataCenter.gI().currentScreen);
    }

    /** Taps the box, then types into it as a player does. */
    static void fill(TextBox box, String text) {
        // Emptied first, so the typed text replaces what the box held instead of adding to it.
        TestApp.onRender(() -> box.setString(""));
        TestApp.tap(box);
        TestApp.type(text);
    }

    /** Taps the login screen's button that opens a window, then fills the window's boxes in order. */
    private mScreen2 openAndFill(int button, String... texts) {
        // The window the button opens is on top; its boxes get the texts in order, and any boxes
        // after the last text are left untouched.
        TestApp.tap(TestApp.button(login, button));
        mScreen2 window = TestApp.top();
        TextBox[] boxes = TestApp.boxes(window);
        for (int i = 0; i < texts.length; i++) {
            fill(boxes[i], texts[i]);
        }
        return window;
    }

    /** A login reply listing one character: [B 0][B 1] + character. */
    static Writer charList(int id, String name) throws Exception {
        Writer w = new Writer();
        w.writeByte(0);
        w.writeByte(1);
        character(w, id, name);
        return w;
    }

    /** [I id] + player (GoiRong_Player.read): a level 1 class 2 character of power 2000. */
    static void character(Writer w, int id, String name) throws Exception {
        w.writeInt(id);
        w.writeUTF(name);
        w.writeByte(2);
        w.writeInt(1);
        w.writeLong(2000);
        w.writeShort(0);
        w.writeShort(1);
        w.writeShort(2);
        w.writeInt(100);
        w.writeInt(100);
    }

    private static Writer status(int status, String text) throws Exception {
        Writer w = new Writer();
        w.writeByte(status);
        w.writeUTF(text);
        return w;
    }

    private static String alertText() {
        mScreen2 top = TestApp.top();
        // The failure message names the window that is on top instead, which helps when a reply
        // opened something else.
        assertTrue("an alert is shown, not " + top, top instanceof AlertScreen);
        return ((AlertScreen) top).text;
    }

    @Test
    public void loginDialogSendsAccountAndCodeThenOpensCharacterSelect() throws Exception {
        // Button 1006 opens the login dialog with three boxes: user, password and code.
        mScreen2 dialog = openAndFill(1006, "bob", "pw1", "1234");
        assertTrue(dialog instanceof GoiRong_LoginDialog);
        TestApp.tap(TestApp.button(dialog, 1002));

        // -124 carries, in order: user, password, code, then ver1 and ver2 from DataCenter.
        Message m = server.expect(-124).message();
        assertEquals("bob", m.readUTF());
        assertEquals("pw1", m.readUTF());
        assertEquals("1234", m.readUTF());
        assertEquals(DataCenter.gI().ver1, m.readInt());
        assertEquals(DataCenter.gI().ver2, m.readInt());
        // the wait spinner covers the screen until the answer
        assertTrue(TestApp.top() instanceof WaitLoadingScreen);
        assertEquals("bob", TestApp.onRender(() -> login.tbUser.getString()));

        // One character in the reply opens SelectCharScreen showing Hero; the address just used is
        // saved to "arr_server".
        server.sendAndWait(-124, charList(7, "Hero"));
        SelectCharScreen scs = TestApp.onRender(() -> (SelectCharScreen) DataCenter.gI().currentScreen);
        assertEquals("Hero", TestApp.onRender(() -> ((GoiRong_CharSlot) TestApp.<java.util.Vector>get(scs, "displayList").get(0)).character.name));
        assertEquals("127.0.0.1:" + server.port, Binary.readUTF("arr_server"));
    }

    @Test
    public void loginFormNeedsTheTermsBoxThenSendsCaptchaAndClientInfo() throws Exception {
        mScreen2 form = openAndFill(1007, "carol", "pw2", "9876");
        assertTrue(form instanceof GoiRong_LoginForm);
        // 1002 is the send button; before 1004 ticks the terms box, a tap on it leaves the form
        // open and sends nothing within 300 ms.
        TestApp.tap(TestApp.button(form, 1002));
        // not sent before the terms are accepted
        assertNull(server.poll(300));
        assertTrue(TestApp.top() instanceof GoiRong_LoginForm);

        TestApp.tap(TestApp.button(form, 1004));
        TestApp.tap(TestApp.button(form, 1002));
        // -128 carries user, password, code, then DataCenter's abcdefg string and its typeOS byte.
        Message m = server.expect(-128).message();
        assertEquals("carol", m.readUTF());
        assertEquals("pw2", m.readUTF());
        assertEquals("9876", m.readUTF());
        assertEquals(DataCenter.gI().abcdefg, m.readUTF());
        assertEquals(DataCenter.gI().typeOS, m.readByte());
        // the account is kept for the next start
        assertTrue(TestApp.onRender(() -> {
            String[] last = (String[]) login.savedAccounts.lastElement();
            return last[0].equals("carol") && last[1].equals("pw2");
        }));

        // Status 1 shows its text in an alert and removes the WaitLoadingScreen that covered the
        // screen.
        server.sendAndWait(-128, status(1, "Wrong password for account carol."));
        assertEquals("Wrong password for account carol.", alertText());
        assertFalse(TestApp.onRender(() -> login.vecScreen.toString().contains("WaitLoadingScreen")));
    }

    @Test
    public void serverNoticeOkEchoesItsMessageId() throws Exception {
        loginWithBoxes();
        Writer w = new Writer();
        w.writeUTF("Welcome!");
        server.sendAndWait(-125, w);
        assertEquals("Welcome!", alertText());
        // 10002 is the notice's OK; it answers -125 with an empty payload and closes the alert.
        TestApp.tap(TestApp.button(TestApp.top(), 10002));
        LoopbackServer.Frame f = server.expect(-125);
        assertEquals(0, f.payload.length);
        assertFalse(TestApp.top() instanceof AlertScreen);
    }

    @Test
    public void captchaAnswerGoesBackAsMinus128AndANewCodeIsAskedWithMinus127() throws Exception {
        loginWithBoxes();
        BufferedImage img = new BufferedImage(40, 16, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        Writer w = new Writer();
        w.writeByte(2);
        w.writeInt(png.size());
        w.dos.write(png.toByteArray());
        server.sendAndWait(-124, w);

        AlertScreen alert = (AlertScreen) TestApp.top();
        assertEquals(Caption.captchaTitle, alert.text);
        assertEquals(40, alert.image.width);
        // 10005 asks for a new code with -127 [UTF ""]; 10004 sends the typed answer as the first
        // string of -128.
        TestApp.tap(TestApp.button(alert, 10005));
        assertEquals("", server.expect(-127).message().readUTF());
        fill(TestApp.boxes(alert)[0], "5521");
        TestApp.tap(TestApp.button(alert, 10004));
        assertEquals("5521", server.expect(-128).message().readUTF());
    }

    @Test
    public void reloginSendsMinus122AndLogsInAgain() throws Exception {
        loginWithBoxes();
        // Status 3 offers 10006, which sends -122 and then a fresh -124 with the same user, dave.
        server.sendAndWait(-124, status(3, "Account dave is already playing."));
        assertEquals("Account dave is already playing.", alertText());
        TestApp.tap(TestApp.button(TestApp.top(), 10006));
        assertEquals(-122, server.next().cmd);
        assertEquals("dave", server.expect(-124).message().readUTF());
    }

    @Test
    public void aServerThatCannotBeReachedOffersToRetry() throws Exception {
        // With the server closed, the login attempt fails, and the alert appears some time later,
        // hence the await.
        server.close();
        TestApp.onRender(() -> {
            login.tbUser.setString("erin");
            login.tbPass.setString("pw");
        });
        TestApp.tap(TestApp.button(login, 1001));
        TestApp.await("the retry alert", () -> DataCenter.gI().currentScreen.currentScreen instanceof AlertScreen);
        assertEquals(Caption.noConnectionText, alertText());

        // A new server is listening before 10007 is tapped, so the retried -124 reaches it with
        // the user from the boxes.
        server = new LoopbackServer();
        TestApp.tap(TestApp.button(TestApp.top(), 10007));
        assertEquals("erin", server.expect(-124).message().readUTF());
    }

    @Test
    public void kickNoticeDisconnectsAndABrokenConnectionShowsConnectionLost() throws Exception {
        loginWithBoxes();
        server.sendAndWait(-124, charList(1, "Hero"));
        Writer w = new Writer();
        w.writeUTF("Logged in from another place.");
        server.sendAndWait(-123, w);
        assertEquals("Logged in from another place.", alertText());
        // its only button ends the session asked for: back to login without an alert
        TestApp.tap(TestApp.button(TestApp.top(), 10008));
        TestApp.await("the login screen", () -> DataCenter.gI().currentScreen == login);
        assertFalse(Session.gI().isConnected());
        assertFalse(TestApp.top() instanceof AlertScreen);

        // a connection broken while the login waits: the alert says so
        loginWithBoxes();
        // Dropping the client while the login waits for its answer shows Caption.connectionLost.
        server.dropClient();
        TestApp.await("the alert", () -> DataCenter.gI().currentScreen.currentScreen instanceof AlertScreen);
        assertEquals(Caption.connectionLost, alertText());
    }

    /** Logs in with the screen's own boxes (Enter), as LoginPCScreen.doLogin does: -124 arrives. */
    private void loginWithBoxes() {
        TestApp.onRender(() -> {
            // Windows left by an earlier step are removed first, so that button 1001 belongs to
            // the bare login screen.
            login.removeAllScreens();
            login.tbUser.setString("dave");
            login.tbPass.setString("pw");
        });
        TestApp.tap(TestApp.button(login, 1001));
        server.expect(-124);
    }
}
