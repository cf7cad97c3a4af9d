/*
 * Drives the program through a loopback server to check three things. The first test runs the
 * start chain to the desktop login screen, types a user and a password into its boxes and checks
 * the login message the server receives. The second checks that the wait spinner takes itself off
 * the screen once its start time is more than 15 seconds old. The third checks that strings
 * survive a round trip through Writer.writeUTF and Reader.readUTF.
 */
package valvonix.sg316;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import valvonix.sg316.support.LoopbackTest;
import valvonix.sg316.support.TestApp;

/**
 * The start chain (AppListener -> CheckVersionScreen -> loading bar -> the desktop login screen),
 * the wait spinner and the string encoding every message rests on.
 */
public class StartChainTest extends LoopbackTest {

    @Test
    public void startReachesLoginScreenWhoseBoxesLogIn() throws Exception {
        // The start chain must end on the desktop login screen; if it stops anywhere else, this
        // cast fails with a ClassCastException.
        LoginPCScreen login = TestApp.onRender(() -> (LoginPCScreen) DataCenter.gI().currentScreen);
        assertTrue(DataCenter.loadDone());
        assertEquals(480, DataCenter.gI().width);
        // Both boxes are emptied first, so the typed text is the whole value and is not appended
        // to anything left in them.
        TestApp.onRender(() -> {
            login.tbUser.setString("");
            login.tbPass.setString("");
        });
        // Each click lands 5 px inside the box's corner, which gives the box focus before typing
        // starts.
        TestApp.click(login.tbUser.posX + 5, login.tbUser.posY + 5);
        TestApp.type("alice");
        TestApp.click(login.tbPass.posX + 5, login.tbPass.posY + 5);
        TestApp.type("secret");
        TestApp.key(com.badlogic.gdx.Input.Keys.ENTER);
        // Command -124 must carry the user name and then the password as UTF strings, in that
        // order.
        Message m = server.expect(-124).message();
        assertEquals("alice", m.readUTF());
        assertEquals("secret", m.readUTF());
    }

    @Test
    public void waitSpinnerComesDownByItselfAfterFifteenSeconds() {
        LoginPCScreen login = TestApp.onRender(() -> (LoginPCScreen) DataCenter.gI().currentScreen);
        TestApp.onRender(() -> login.showWaitScreen());
        WaitLoadingScreen wait = (WaitLoadingScreen) TestApp.top();
        // Five frames are far short of 15 seconds, so the spinner must still be the top screen.
        TestApp.frames(5);
        assertTrue(TestApp.top() == wait);
        // The start time is moved back 15001 ms rather than waiting, so the next frame sees one
        // millisecond past the 15-second limit.
        TestApp.onRender(() -> wait.startTime -= 15001);
        TestApp.frames(1);
        assertTrue(TestApp.top() == login);
    }

    @Test
    public void writeUtfAndReadUtfRoundTrip() throws Exception {
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            longText.append((char) ('a' + i % 26));
        }
        // The empty string covers zero length. The 300-letter string covers a long text. The last
        // string holds a character outside mFont.str.
        String[] texts = { "", "Hero 1: (ok)!", longText.toString(), "caf\u00e9" };
        Writer w = new Writer();
        for (String t : texts) {
            w.writeUTF(t);
        }
        Reader r = new Reader(w.ba.toByteArray());
        assertEquals("", r.readUTF());
        assertEquals("Hero 1: (ok)!", r.readUTF());
        assertEquals(longText.toString(), r.readUTF());
        // a character outside mFont.str becomes its first character
        assertEquals("caf?", r.readUTF());
    }
}
