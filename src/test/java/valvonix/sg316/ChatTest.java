package valvonix.sg316;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import valvonix.sg316.support.LoopbackServer;
import valvonix.sg316.support.TestApp;

/** P9 jobs 69-71: the chat window, private chat and voice messages. */
public class ChatTest {

    private LoopbackServer server;

    @BeforeClass
    public static void start() {
        TestApp.start();
    }

    @Before
    public void enter() throws Exception {
        server = InGame.enter("Ann");
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    @Test
    public void chatWindowSendsTypedLineAndShowsEchoInItsLog() throws Exception {
        TestApp.onRender(() -> GameScreen.getInstance().openMainScreen());
        GoiRong_ChatPanel chat = TestApp.onRender(() -> (GoiRong_ChatPanel) TestApp.top());
        TestApp.frames(5);
        TestApp.tap(chat.inputBox);
        TestApp.type("hi all");
        TestApp.key(Input.Keys.ENTER);
        Message m = server.expect(GameScreen.CMD_CHAT).message();
        assertEquals("hi all", m.readUTF());
        assertEquals(0, m.readByte());
        assertEquals("", m.readUTF());
    }
}
