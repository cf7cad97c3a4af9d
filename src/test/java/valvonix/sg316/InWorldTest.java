package valvonix.sg316;

import org.junit.After;
import org.junit.Before;

import valvonix.sg316.support.LoopbackServer;
import valvonix.sg316.support.LoopbackTest;
import valvonix.sg316.support.TestApp;

/** Base of the tests that start in the game on World's map (World.enter), with its server in game. */
public abstract class InWorldTest extends LoopbackTest {

    protected LoopbackServer game;
    protected GameScreen gs;
    protected GoiRong_Player me;

    @Before
    public void enter() throws Exception {
        enterWith();
    }

    /** Enters the map again, the -127 answer carrying these skills of the character. */
    protected void enterWith(int... skills) throws Exception {
        server.close();
        game = World.enter(skills);
        server = game;
        gs = TestApp.onRender(() -> GameScreen.getInstance());
        me = TestApp.onRender(() -> GoiRong_Player.getInstance());
    }

    @After
    public void leave() {
        TestApp.onRender(() -> {
            GoiRong_PathFinder.stop();
            gs.setQuest(null, -1);
            gs.skillList.removeAllElements();
            gs.reloadSkillSlots();
        });
    }

    /** The next message the client sends with command cmd (those of other commands are skipped). */
    protected Message next(int cmd) {
        for (int i = 0; i < 20; i++) {
            LoopbackServer.Frame f = game.next();
            if (f.cmd == (byte) cmd) {
                return f.message();
            }
        }
        throw new AssertionError("no command " + cmd);
    }
}
