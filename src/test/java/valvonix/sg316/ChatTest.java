/*
 * Exercises the in-game chat panel against the loopback server. Outgoing lines go as
 * GameScreen.CMD_CHAT [U text][B rank][U partner]. Incoming lines are pushed through pushLine and
 * read back from GoiRong_ChatLog.channelFlags, one log per channel. Tapping a logged line either
 * opens a player menu or plays the line's voice clip. Private chat is opened by a server push, and
 * recorded voice is sent as RecorderVoice.CMD_VOICE.
 */
package valvonix.sg316;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.tgame.model.Caption;

import org.junit.Test;

import valvonix.sg316.support.TestApp;

/** The chat window, private chat and voice messages. */
public class ChatTest extends InGameCase {

    /** The HUD's chat button opens the window (GameScreen.openMainScreen). */
    private GoiRong_ChatPanel openChat() {
        TestApp.onRender(() -> GameScreen.getInstance().openMainScreen());
        // Three frames let the panel open before it is taken from the top of the screen stack.
        TestApp.frames(3);
        return TestApp.onRender(() -> (GoiRong_ChatPanel) TestApp.top());
    }

    /** 64 [B rank][U from][U text][I n][n bytes]. */
    private void pushLine(int rank, String from, String text, byte[] voice) throws Exception {
        Writer w = new Writer();
        w.writeByte(rank);
        w.writeUTF(from);
        w.writeUTF(text);
        // The length comes first and the clip follows byte by byte, so the client reads exactly
        // voice.length bytes.
        w.writeInt(voice.length);
        for (byte b : voice) {
            w.writeByte(b);
        }
        InGame.push(server, GameScreen.CMD_CHAT, w);
    }

    private static GoiRong_ChatEntry lastOf(int log) {
        // The newest entry of that log, since each pushed line is appended at the end.
        return TestApp.onRender(() -> (GoiRong_ChatEntry) GoiRong_ChatLog.channelFlags[log].entries.lastElement());
    }

    @Test
    public void chatWindowSendsTypedLineAndShowsTheRelayedLine() throws Exception {
        GoiRong_ChatPanel chat = openChat();
        TestApp.tap(chat.inputBox);
        TestApp.type("hi all");
        TestApp.key(Input.Keys.ENTER);
        Message m = server.expect(GameScreen.CMD_CHAT).message();
        assertEquals("hi all", m.readUTF());
        // Rank 0 with an empty partner is the general channel.
        assertEquals(0, m.readByte());
        assertEquals("", m.readUTF());
        // A sent line empties the box.
        assertEquals("", TestApp.onRender(() -> chat.inputBox.getString()));

        pushLine(0, "Bea", "hello Ann", new byte[0]);
        assertEquals("hello Ann", lastOf(0).text);
        // a blank line is not sent (GameScreen.sendChatInput's own check)
        TestApp.tap(chat.inputBox);
        TestApp.type("   ");
        TestApp.key(Input.Keys.ENTER);
        // Nothing reaches the server within 200 ms.
        assertNull(server.poll(200));
    }

    @Test
    public void emoticonPickerWritesIntoTheBoxAndOptionsOpenSettings() throws Exception {
        GoiRong_ChatPanel chat = openChat();
        // Button 5003 opens the emoticon picker, and picking an entry writes its text into the
        // empty box; 5004 opens the settings dialog.
        TestApp.tap(TestApp.button(chat, 5003));
        InGame.pick(chat.popupMenu, Caption.chatEmoticons[1]);
        assertEquals(Caption.chatEmoticons[1], TestApp.onRender(() -> chat.inputBox.getString()));
        TestApp.tap(TestApp.button(chat, 5004));
        assertTrue(TestApp.onRender(() -> TestApp.top() instanceof GoiRong_SettingsDialog));
    }

    @Test
    public void aPlayersLineOpensItsMenuOnTheWindowAndItsRowsAskTheServer() throws Exception {
        pushLine(0, "Bea", "hello", new byte[0]);
        GoiRong_ChatPanel chat = openChat();
        GoiRong_ChatLog log = chat.slots[0];
        TestApp.onRender(() -> log.scrollToEnd());
        // The last entry's row on screen: with 10 entries and list.index 6 it is row 3, clicked at
        // y = 3 × rowHeight + 5, inside that row.
        int row = TestApp.onRender(() -> log.entries.size() - 1 - log.list.index);
        TestApp.click(chat.posX + log.posX + 20, chat.posY + log.posY + row * log.rowHeight + 5);
        // the window sits at the top: the menu, asked for 88 above the line, is kept below the top edge
        assertTrue(TestApp.onRender(() -> chat.popupMenu.getOffsetY()) >= 0);
        InGame.pick(chat.popupMenu, "Player info");
        // "Player info" asks the server about the line's sender by name.
        assertEquals("Bea", server.expect(GameScreen.CMD_PLAYER_INFO).message().readUTF());
    }

    @Test
    public void privateChatOpensOnThePrivateLogAndSendsToThePartner() throws Exception {
        // the server's answer to a friend row's "Chat" (15)
        Writer w = new Writer();
        w.writeByte(0);
        w.writeUTF("Bea");
        // CMD_PRIVATE_CHAT [B 0][U partner] opens the panel itself, on selector tab 1, the private
        // log.
        InGame.push(server, GameScreen.CMD_PRIVATE_CHAT, w);
        GoiRong_ChatPanel chat = TestApp.onRender(() -> (GoiRong_ChatPanel) TestApp.top());
        assertEquals(1, (int) TestApp.onRender(() -> chat.selector.getSelectedIndex()));
        TestApp.tap(chat.inputBox);
        TestApp.type("psst");
        // Button 5002 sends the box's text, here with rank 5 and the partner's name.
        TestApp.tap(TestApp.button(chat, 5002));
        Message m = server.expect(GameScreen.CMD_CHAT).message();
        assertEquals("psst", m.readUTF());
        assertEquals(5, m.readByte());
        assertEquals("Bea", m.readUTF());
        pushLine(5, "Bea", "hi back", new byte[0]);
        // logOfRank maps the line's rank 5 to the log that holds private lines.
        assertEquals("hi back", lastOf(GoiRong_ChatLog.logOfRank(5)).text);
    }

    @Test
    public void receivedVoiceClipIsKeptAndPlaysAsLittleEndianPcm() throws Exception {
        // Six bytes become three 16-bit samples read low byte first: (1, 0) is 1, (0, 1) is 256,
        // and (-1, -1) is 0xFFFF, which is -1.
        pushLine(0, "Bea", "(voice)", new byte[] {1, 0, 0, 1, -1, -1});
        GoiRong_ChatEntry entry = lastOf(0);
        assertTrue(entry.hasVoice());
        GoiRong_ChatPanel chat = openChat();
        GoiRong_ChatLog log = chat.slots[0];
        TestApp.onRender(() -> log.scrollToEnd());
        int row = TestApp.onRender(() -> log.entries.size() - 1 - log.list.index);
        TestApp.click(chat.posX + log.posX + 20, chat.posY + log.posY + row * log.rowHeight + 5);
        // The click on a line with voice starts playback, which makes AudioVoice.gI() non-null.
        TestApp.await("the clip to play", () -> AudioVoice.gI() != null);
        short[] samples = TestApp.get(AudioVoice.gI(), "samples");
        assertEquals(3, samples.length);
        assertEquals(1, samples[0]);
        assertEquals(256, samples[1]);
        assertEquals(-1, samples[2]);
    }

    @Test
    public void voiceButtonRecordsWhereThereIsAMicrophoneElseSaysThereIsNone() throws Exception {
        GoiRong_ChatPanel chat = openChat();
        // Read first because button 5555 behaves differently with and without a microphone.
        boolean microphone = TestApp.onRender(() -> RecorderVoice.hasMicrophone());
        TestApp.tap(TestApp.button(chat, 5555));
        if (microphone) {
            // The second tap ends recording, and the clip goes out on rank 0.
            TestApp.tap(TestApp.button(chat, 5555));
            assertEquals(0, server.expect(RecorderVoice.CMD_VOICE).message().readByte());
        } else {
            assertTrue(InGame.shown(Caption.noMicrophoneMessage));
            assertNull(server.poll(200));
        }
        // a finished clip goes out on the window's channel: [B rank][I n][n bytes]
        TestApp.onRender(() -> RecorderVoice.sendVoice(new byte[] {1, 0, 2, 0}));
        Message m = server.expect(RecorderVoice.CMD_VOICE).message();
        assertEquals(0, m.readByte());
        assertEquals(4, m.readInt());
        assertEquals(1, m.readByte());
    }
}
