/*
 * Logs in as "hal" with two characters in @Before, then checks both ways back to the login screen:
 * a logout asked for at character select and a dropped connection. The login screen is captured
 * before logging in so the tests can check that the very same instance returns.
 */
package valvonix.sg316;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.tgame.model.Caption;

import valvonix.sg316.support.LoopbackTest;
import valvonix.sg316.support.TestApp;

/** Logout from character select, and back to login after the connection is lost. */
public class SessionEndTest extends LoopbackTest {

    private LoginPCScreen login;
    private SelectCharScreen scs;

    @Before
    public void open() throws Exception {
        // Captured before logIn so that the later identity checks against it prove the same screen
        // came back.
        login = TestApp.onRender(() -> (LoginPCScreen) DataCenter.gI().currentScreen);
        server.logIn("hal", LoginTest.charList(2, "Hal"));
        scs = TestApp.onRender(() -> (SelectCharScreen) DataCenter.gI().currentScreen);
    }

    @Test
    public void exitAtCharacterSelectLogsOutAfterItsNoticeHasShown() {
        TestApp.frames(200);
        // Button 4000 shows logoutAlert while the session is still connected; the disconnect and
        // the login screen come only after more rendering.
        TestApp.tap(TestApp.button(scs, 4000));
        assertEquals(Caption.logoutAlert, ((AlertScreen) TestApp.top()).text);
        assertTrue(Session.gI().isConnected());
        TestApp.render(50);
        TestApp.await("the login screen", () -> DataCenter.gI().currentScreen == login);
        assertFalse(Session.gI().isConnected());
        // After sync, no alert is left on top.
        TestApp.sync();
        // a logout asked for leaves no alert behind
        assertFalse(TestApp.top() instanceof AlertScreen);
    }

    @Test
    public void lostConnectionAsksBackToLoginOrExit() throws Exception {
        // A drop shows the LoginReturnDialog with connectionLost over character select; its 1001
        // returns to the login screen and sets state to loginState.
        server.dropClient();
        TestApp.await("the dialog", () -> DataCenter.gI().currentScreen.currentScreen instanceof GoiRong_LoginReturnDialog);
        GoiRong_LoginReturnDialog d = (GoiRong_LoginReturnDialog) TestApp.top();
        assertEquals(Caption.connectionLost, d.message);
        assertTrue(TestApp.onRender(() -> DataCenter.gI().currentScreen == scs));
        TestApp.tap(TestApp.button(d, 1001));
        assertTrue(TestApp.onRender(() -> DataCenter.gI().currentScreen == login));
        assertEquals(CheckVersionScreen.loginState, CheckVersionScreen.state);
    }
}
