/*
 * Drives SelectCharScreen against the loopback server, starting each test logged in with no
 * character listed. Button 2008 first enters create mode and, tapped again, sends -128 [B class
 * index][U name]; button 2009 sends -127 [B slot]. The tests read the screen's private fields
 * through TestApp.get inside TestApp.onRender. They check both what the client sends and how the
 * screen reacts to the server's answers: alerts, a new list, or the game screen.
 */
package valvonix.sg316;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import com.tgame.model.Caption;

import valvonix.sg316.support.LoopbackTest;
import valvonix.sg316.support.TestApp;

/** Create a character, choose it and enter the game, preview a skill. */
public class CharSelectTest extends LoopbackTest {

    private SelectCharScreen scs;

    /** Logged in, the server listing no character yet. */
    @Before
    public void open() throws Exception {
        // The login body given to server.logIn; with these two zero bytes the screen opens with an
        // empty character list.
        Writer w = new Writer();
        w.writeByte(0);
        w.writeByte(0);
        server.logIn("fay", w);
        // After login the current screen is the character select screen, kept for every test.
        scs = TestApp.onRender(() -> (SelectCharScreen) DataCenter.gI().currentScreen);
    }

    /**
     * The slot displayList holds at currentIndex, the one the carousel shows.
     */
    private GoiRong_CharSlot shown() {
        return TestApp.onRender(() -> {
            Vector list = TestApp.get(scs, "displayList");
            return (GoiRong_CharSlot) list.get(TestApp.<Integer>get(scs, "currentIndex"));
        });
    }

    /**
     * Outside create mode, button 2008 switches into it; the ten frames let the switch happen
     * before selectingMode is checked.
     */
    private void createMode() {
        TestApp.tap(TestApp.button(scs, 2008));
        TestApp.frames(10);
        assertTrue(TestApp.onRender(() -> TestApp.<Boolean>get(scs, "selectingMode")));
    }

    /**
     * Clears the first box before tapping and typing, so text from an earlier name does not prefix
     * the new one.
     */
    private void typeName(String name) {
        TextBox box = TestApp.boxes(scs)[0];
        TestApp.onRender(() -> box.setString(""));
        TestApp.tap(box);
        TestApp.type(name);
    }

    @Test
    public void createSendsClassAndNameAndTheServersAnswerDecides() throws Exception {
        createMode();
        // Captured before sending so it can be compared with the first byte of the -128 request.
        int typeIndex = shown().character.typeIndex;

        // the client sends what the box holds, empty or not: the server refuses an empty name
        TestApp.tap(TestApp.button(scs, 2008));
        Message m = server.expect(-128).message();
        assertEquals(typeIndex, m.readByte());
        assertEquals("", m.readUTF());
        // An answer with status byte 1 and a text shows that text in an AlertScreen;
        // removeAllScreens then clears it so later taps reach the screen.
        Writer refused = new Writer();
        refused.writeByte(1);
        refused.writeUTF("Enter a name for the character.");
        server.sendAndWait(-128, refused);
        assertEquals("Enter a name for the character.", ((AlertScreen) TestApp.top()).text);
        TestApp.onRender(() -> scs.removeAllScreens());

        // runs of spaces are collapsed before sending
        typeName(" Sky   Bo ");
        TestApp.tap(TestApp.button(scs, 2008));
        m = server.expect(-128).message();
        m.readByte();
        // Outer spaces are dropped as well: " Sky   Bo " goes out as "Sky Bo".
        assertEquals("Sky Bo", m.readUTF());
        Writer taken = new Writer();
        taken.writeByte(1);
        taken.writeUTF("The name Sky Bo is already taken.");
        server.sendAndWait(-128, taken);
        assertEquals("The name Sky Bo is already taken.", ((AlertScreen) TestApp.top()).text);
        TestApp.onRender(() -> scs.removeAllScreens());

        // the new list: create mode ends and the new character is shown
        server.sendAndWait(-128, LoginTest.charList(5, "Sky"));
        assertFalse(TestApp.onRender(() -> TestApp.<Boolean>get(scs, "selectingMode")));
        assertEquals("Sky", shown().character.name);

        // a second character in the same session is of the class shown
        TestApp.frames(200);
        createMode();
        // The first description line names the class shown; it must equal Caption.charNames
        // indexed by the byte sent.
        String[] shownClass = TestApp.onRender(() -> TestApp.get(scs, "descriptionLines"));
        typeName("Ivy");
        TestApp.tap(TestApp.button(scs, 2008));
        m = server.expect(-128).message();
        assertEquals(shownClass[0], Caption.charNames[m.readByte()]);
    }

    @Test
    public void startGameSendsTheSlotAndTheAnswerEntersGameScreenBehindLoadingMap() throws Exception {
        server.sendAndWait(-128, LoginTest.charList(5, "Sky"));
        TestApp.frames(200);
        TestApp.tap(TestApp.button(scs, 2009));
        // the enter animation plays first (15 steps of 5 frames), then -127 goes out
        for (int i = 0; i < 100 && server.frames().size() == 1; i++) {
            TestApp.frames(1);
        }
        // Slot 0 is the only character in the list.
        assertEquals(0, server.expect(-127).message().readByte());
        assertTrue(TestApp.top() instanceof WaitLoadingScreen);

        // The -127 answer: status 0, the character as LoginTest.character writes it, a short, the
        // map name and two more shorts.
        Writer w = new Writer();
        w.writeByte(0);
        LoginTest.character(w, 5, "Sky");
        w.writeShort(1);
        w.writeUTF("Starting Village");
        w.writeShort(240);
        w.writeShort(200);
        server.sendAndWait(-127, w);
        assertTrue(TestApp.onRender(() -> DataCenter.gI().currentScreen == GameScreen.getInstance()));
        assertTrue(TestApp.top() instanceof LoadingMapScreen);
        assertEquals("Sky", GoiRong_Player.getInstance().name);
        assertEquals("Starting Village", GameScreen.getInstance().currentMapName);
        // the bar fills and the map shows
        TestApp.await("the map", () -> {
            // Each poll advances the canvas one update, so loading progresses while the test
            // waits.
            AppListener.gI().canvas.update();
            return GameScreen.getInstance().isReady();
        });
    }

    @Test
    public void createModePreviewsASkillAndATapOnAnotherIconPlaysThatOne() throws Exception {
        createMode();
        GoiRong_CharSlot slot = shown();
        // In create mode the shown slot holds a skill preview at level 1, playing skills[1].
        GoiRong_SkillPreview first = TestApp.onRender(() -> slot.equipment);
        assertNotNull(first);
        assertEquals(1, slot.level);
        Skill[] skills = TestApp.onRender(() -> TestApp.get(scs, "skills"));
        assertEquals(skills[1].index, TestApp.<Skill>get(first, "skill").index);

        // the cast plays out on the dummy mob; a new one starts only after it
        TestApp.await("the cast to end", () -> {
            AppListener.gI().canvas.update();
            return first.player.skillCast == null;
        });
        ImageManager panel = TestApp.onRender(() -> TestApp.get(scs, "previewPanel"));
        // The point (15, 68) inside previewPanel is the icon of skills[0]; the tap sets level 0
        // and replaces the preview with a new one for that skill.
        TestApp.click(panel.posX + 15, panel.posY + 68);
        assertEquals(0, slot.level);
        assertNotSame(first, slot.equipment);
        assertEquals(skills[0].index, TestApp.<Skill>get(slot.equipment, "skill").index);
    }
}
