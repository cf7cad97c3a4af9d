package valvonix.sg316;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import valvonix.sg316.support.LoopbackServer;
import valvonix.sg316.support.TestApp;

/**
 * The tests of a class share one LoopbackServer, in the game from the subclass's own @BeforeClass
 * on (server = InGame.enter(name)); it closes after the last test.
 */
public abstract class InGameSuite {

    static LoopbackServer server;

    @BeforeClass
    public static void startClient() {
        TestApp.start();
    }

    @AfterClass
    public static void closeServer() throws Exception {
        server.close();
    }
}
