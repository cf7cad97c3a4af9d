/*
 * Exercises settings screens, mostly reached through group 5 of the function menu: system finds
 * the row of an id in FUNCTION_MENU_IDS[5], clicks it and returns the screen that opens. The stop
 * override deletes the key and channel records and reloads both before super.stop, so bindings and
 * hidden channels from one test do not carry into the next. Results are checked through mConfig,
 * Binary records and the requests the server receives.
 */
package valvonix.sg316;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.tgame.model.Caption;

import org.junit.Test;

import valvonix.sg316.support.TestApp;

/** Chat channels and toggles, the yes/no setting, the option choice, keys, guide, timer, screenshot, quit. */
public class SettingsTest extends InGameCase {

    @Override
    @org.junit.After
    public void stop() throws Exception {
        // Runs on the render thread before super.stop, while the app still exists.
        TestApp.onRender(() -> {
            Binary.deleteWithNameStart("arr_keys");
            Binary.deleteWithNameStart("chanels");
            InputHander.reloadKeys();
            GoiRong_SettingsDialog.loadChannels();
        });
        super.stop();
    }

    /** The function menu's System group, row id. */
    private static mScreen2 system(int id) {
        TestApp.onRender(() -> GameScreen.getInstance().openFunctionMenu(5));
        OptionMenu menu = TestApp.onRender(() -> (OptionMenu) TestApp.top());
        int row = 0;
        // The id must be in the group; otherwise the loop runs past the end of the array and
        // throws.
        while (GameScreen.FUNCTION_MENU_IDS[5][row] != id) {
            row++;
        }
        GoiRong_ScrollView list = TestApp.get(menu, "list");
        // Clicks the middle of the row: y = row * itemSize + itemSize / 2 inside the list.
        TestApp.click(menu.posX + list.posX + 20, menu.posY + list.posY + row * list.itemSize + list.itemSize / 2);
        TestApp.frames(2);
        return TestApp.top();
    }

    private static void toggle(GoiRong_SettingsDialog dialog, int box) {
        GoiRong_CheckBox[] toggles = TestApp.get(dialog, "toggles");
        TestApp.tap(toggles[box]);
    }

    @Test
    public void hiddenChannelKeepsItsLinesOutAndMusicOffIsKeptAcrossRuns() throws Exception {
        TestApp.onRender(() -> GameScreen.getInstance().openMainScreen());
        GoiRong_ChatPanel chat = TestApp.onRender(() -> (GoiRong_ChatPanel) TestApp.top());
        // Button 5004 opens the settings dialog; toggle 0 hides channel 0 (the chanels record's
        // first byte becomes -1) and toggle 11 clears config 1.
        TestApp.tap(TestApp.button(chat, 5004));
        GoiRong_SettingsDialog dialog = TestApp.onRender(() -> (GoiRong_SettingsDialog) TestApp.top());
        toggle(dialog, 0);
        toggle(dialog, 11);
        assertFalse(TestApp.onRender(() -> mConfig.gI().readBoolean(1)));
        assertEquals(-1, Binary.read("chanels")[0]);

        int before = TestApp.onRender(() -> GoiRong_ChatLog.channelFlags[0].entries.size());
        Writer w = new Writer();
        // A chat line on channel 0 is byte 0, the sender, the text and int 0; the entry count
        // stays unchanged because the channel is hidden.
        w.writeByte(0);
        w.writeUTF("Bea");
        w.writeUTF("world line");
        w.writeInt(0);
        InGame.push(server, GameScreen.CMD_CHAT, w);
        assertEquals(before, (int) TestApp.onRender(() -> GoiRong_ChatLog.channelFlags[0].entries.size()));

        // a later run reads the channels again from the record
        TestApp.onRender(() -> {
            // Resetting the in-memory flag and reloading shows that the hidden state comes from
            // the record.
            GoiRong_ChatChannels.channels[0] = 0;
            GoiRong_SettingsDialog.loadChannels();
        });
        assertFalse(TestApp.onRender(() -> GoiRong_ChatChannels.isShown(0)));
        toggle(dialog, 11);
        assertTrue(TestApp.onRender(() -> mConfig.gI().readBoolean(1)));
    }

    @Test
    public void yesNoSettingIsKeptAndOptionChoiceSendsOptionPlusBox() throws Exception {
        // Row 900 opens the yes/no setting; no writes byte 0 to config 9, and yes makes it true.
        GoiRong_SettingDialog yesNo = (GoiRong_SettingDialog) system(900);
        GoiRong_RadioButton no = TestApp.get(yesNo, "noButton");
        TestApp.tap(no);
        assertEquals(0, TestApp.onRender(() -> mConfig.gI().readByte(9)).byteValue());
        GoiRong_RadioButton yes = TestApp.get(yesNo, "yesButton");
        TestApp.tap(yes);
        assertTrue(TestApp.onRender(() -> mConfig.gI().readBoolean(9)));

        // the server asks: [B option + 2 x box][I cost]; state 3 = the second option with the box
        Writer w = new Writer();
        w.writeByte(3);
        w.writeInt(10000);
        InGame.push(server, -58, w);
        GoiRong_OptionDialog choice = TestApp.onRender(() -> (GoiRong_OptionDialog) TestApp.top());
        assertEquals(10000, choice.amount);
        GoiRong_CheckBox box = TestApp.get(choice, "checkBox");
        TestApp.tap(box);
        TestApp.tap(TestApp.button(choice, 1006));
        // With the box checked, button 1006 answers -58 with byte 1.
        assertEquals(1, server.expect(-58).message().readByte());
    }

    @Test
    public void reboundKeyIsKeptMovesThePlayerAndATakenKeyIsRefused() throws Exception {
        GoiRong_KeyConfigPanel keys = (GoiRong_KeyConfigPanel) system(906);
        GoiRong_Button[] buttons = TestApp.get(keys, "keyButtons");
        // slot 3 is "Right"; a key another slot has is refused
        TestApp.tap(buttons[3]);
        TestApp.type("d");
        TestApp.frames(2);
        // The new key is stored in slot 3 of Binary.getArrKeys at once.
        assertEquals(Input.Keys.D, Binary.getArrKeys()[3]);
        TestApp.tap(buttons[2]);
        TestApp.type("d");
        TestApp.frames(2);
        assertNotEquals(Input.Keys.D, Binary.getArrKeys()[2]);
        // The refusal message names the key with its text "D".
        assertTrue(InGame.shown(Utils.replaceAll(Caption.keyInUseMessage, "D")));
        TestApp.onRender(() -> keys.close());
        // Twenty frames after closing let the panel leave before the key input below reaches the
        // game.
        TestApp.frames(20);

        int x = TestApp.onRender(() -> GoiRong_Player.getInstance().posX);
        // Holding D for 15 frames moves the player right, showing that movement uses the new
        // binding.
        TestApp.onRender(() -> TestApp.input.keyDown(Input.Keys.D));
        TestApp.frames(15);
        TestApp.onRender(() -> TestApp.input.keyUp(Input.Keys.D));
        assertTrue(TestApp.onRender(() -> GoiRong_Player.getInstance().posX) > x);
    }

    @Test
    public void guideToggleTimerPickerAndScreenshotNotice() throws Exception {
        GoiRong_GuideDialog guide = (GoiRong_GuideDialog) system(904);
        GoiRong_CheckBox show = TestApp.get(guide, "toggle");
        boolean shown = show.checked;
        TestApp.tap(show);
        // The checkbox flips config 34 from whatever state it started in.
        assertEquals(!shown, TestApp.onRender(() -> mConfig.gI().readBoolean(34)));
        TestApp.onRender(() -> guide.close());
        TestApp.frames(20);

        GoiRong_TimerScreen timer = (GoiRong_TimerScreen) system(905);
        TestApp.tap(TestApp.button(timer, 1001));
        GoiRong_TimePickerDialog picker = TestApp.onRender(() -> (GoiRong_TimePickerDialog) TestApp.top());
        GoiRong_ComboBox hour = TestApp.get(picker, "levelSpinner");
        GoiRong_ComboBox minute = TestApp.get(picker, "rateSpinner");
        TestApp.onRender(() -> {
            // Hour index 7 is sent as 7 and minute index 3 as 15 in request -9; an answer of 7, 15
            // shows the time as "07:15".
            hour.setSelectedIndex(7);
            minute.setSelectedIndex(3);
        });
        TestApp.tap(TestApp.button(picker, 100));
        Message m = server.expect(-9).message();
        assertEquals(7, m.readByte());
        assertEquals(15, m.readByte());
        Writer w = new Writer();
        w.writeByte(7);
        w.writeByte(15);
        InGame.push(server, -9, w);
        assertEquals(Utils.replaceAll(Caption.timerSetFormat, "07:15"), TestApp.onRender(() -> timer.getTimeText()));

        // Both listener callbacks are called directly, and each one shows its notice.
        TestApp.onRender(() -> new GoiRong_ScreenshotListener(AppListener.gI()).onSaveSuccess());
        assertTrue(InGame.shown(Caption.screenshotSaved));
        TestApp.onRender(() -> new GoiRong_ScreenshotListener(AppListener.gI()).onSaveFailure());
        assertTrue(InGame.shown(Caption.screenshotFailed));
    }

    @Test
    public void quitAcceptedEndsTheProgram() throws Exception {
        AlertScreen confirm = (AlertScreen) system(902);
        Application app = Gdx.app;
        boolean[] exited = new boolean[1];
        // Gdx.app is swapped for a proxy that records exit and forwards every other call to the
        // real app, so the program is not ended by the quit.
        TestApp.onRender(() -> Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
                new Class[] { Application.class }, (p, m, args) -> {
                    if (m.getName().equals("exit")) {
                        exited[0] = true;
                        return null;
                    }
                    return m.invoke(app, args);
                }));
        // The finally block restores the real Gdx.app even if the tap throws, so later tests keep
        // the real app.
        try {
            TestApp.tap(TestApp.button(confirm, 2991));
        } finally {
            TestApp.onRender(() -> Gdx.app = app);
        }
        assertTrue(exited[0]);
    }
}
