package valvonix.sg316.support;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Base of the tests that talk to a server: the client is started (TestApp), each test begins on
 * the login screen with no session and a new LoopbackServer in {@code server}, closed after it.
 * A subclass's own @Before runs after this one (so it can log in), its @After before the close.
 */
public abstract class LoopbackTest {

    protected LoopbackServer server;

    @BeforeClass
    public static void startClient() {
        TestApp.start();
    }

    @Before
    public void openServer() throws IOException {
        TestApp.backToLogin();
        server = new LoopbackServer();
    }

    @After
    public void closeServer() throws IOException {
        server.close();
    }
}
