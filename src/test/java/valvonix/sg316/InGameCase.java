package valvonix.sg316;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

import valvonix.sg316.support.LoopbackServer;
import valvonix.sg316.support.TestApp;

/** Each test starts in the game as "Ann" (InGame.enter) against a fresh LoopbackServer. */
public abstract class InGameCase {

    protected LoopbackServer server;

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
}
