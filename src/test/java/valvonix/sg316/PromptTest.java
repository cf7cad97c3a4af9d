/*
 * Opens server-driven dialogs by pushing a command with a Writer payload and checking the dialog
 * type that lands on top. It fills the dialog's boxes by tapping and typing, then checks the
 * request the client sends and whether the dialog closes on the server's answer. status writes the
 * leading status byte and an optional text, used for both the opening pushes and the answers; a
 * DONE answer closes a dialog and a KEEP answer leaves it open.
 */
package valvonix.sg316;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tgame.model.Caption;

import org.junit.Test;

import valvonix.sg316.support.TestApp;

/** The gift request, the request dialog and the server-prompted text dialogs. */
public class PromptTest extends InGameCase {

    /**
     * A null text writes only the status byte, which is the form used for the opening payloads.
     */
    private static Writer status(int status, String text) throws Exception {
        Writer w = new Writer();
        w.writeByte(status);
        if (text != null) {
            w.writeUTF(text);
        }
        return w;
    }

    /**
     * Checks the pushed command against the top screen; on a mismatch the assert message names the
     * class that opened instead.
     */
    private <T> T opened(int cmd, Writer w, Class<T> type) throws Exception {
        InGame.push(server, cmd, w);
        mScreen2 top = TestApp.top();
        assertTrue(top.getClass().getName(), type.isInstance(top));
        return type.cast(top);
    }

    /** -33 [B 0][U text][B maxLength][S closeId][S slot]: a prompt whose confirm is closeId. */
    private GoiRong_PromptDialog prompt(String text, int maxLength, int closeId, int slot) throws Exception {
        // The prompt layout is status 0, the text, the maximum length as a byte, then closeId and
        // slot as shorts.
        Writer w = status(0, null);
        w.writeUTF(text);
        w.writeByte(maxLength);
        w.writeShort(closeId);
        w.writeShort(slot);
        return opened(-33, w, GoiRong_PromptDialog.class);
    }

    private static boolean isOpen(mScreen2 dialog) {
        // A dialog counts as open while the current screen's vecScreen list contains it.
        return TestApp.onRender(() -> DataCenter.gI().currentScreen.vecScreen.contains(dialog));
    }

    private static void typeInto(TextBox box, String text) {
        // The tap focuses the box so that the typed keys go into it.
        TestApp.tap(box);
        TestApp.type(text);
    }

    @Test
    public void giftDialogLeavesAGiftWithANoteAfterItsConfirm() throws Exception {
        // The opening payload is status 0, two booleans and an int; true, false, 0 leaves button
        // 1002 enabled, while true, true, 3000 below disables it and relabels 1004.
        Writer w = status(0, null);
        w.writeBoolean(true);
        w.writeBoolean(false);
        w.writeInt(0);
        GoiRong_GiftDialog gift = opened(-49, w, GoiRong_GiftDialog.class);
        TextBox note = TestApp.boxes(gift)[0];
        typeInto(note, "for Bea");
        assertEquals("the note shows as typed", "for Bea", TestApp.onRender(() -> note.displayText));
        // Button 1002 and then confirm 2012 send -49 with byte 0 and the note.
        TestApp.tap(TestApp.button(gift, 1002));
        InGame.confirm(2012);
        Message m = server.expect(-49).message();
        assertEquals(0, m.readByte());
        assertEquals("for Bea", m.readUTF());

        // done: the dialog closes and the purse comes with the answer
        w = status(GoiRong_SocialHandler.DONE, "Your gift of 100 coins waits one hour for a friend.");
        // After the DONE text come byte 0 and six balances, of which the first is 900.
        w.writeByte(0);
        for (int i = 0; i < 6; i++) {
            w.writeLong(i == 0 ? 900 : 0);
        }
        InGame.push(server, -49, w);
        assertFalse(isOpen(gift));
        assertEquals(900L, (long) TestApp.onRender(() -> GoiRong_Player.getInstance().visibleChars));

        // an owner whose gift waits may neither leave another nor ask
        w = status(0, null);
        w.writeBoolean(true);
        w.writeBoolean(true);
        w.writeInt(3000);
        GoiRong_GiftDialog pending = opened(-49, w, GoiRong_GiftDialog.class);
        assertTrue(TestApp.button(pending, 1002).disabled);
        assertEquals(Caption.giftPendingLabel, TestApp.button(pending, 1004).text);
    }

    @Test
    public void requestDialogSendsTheChosenOptionsValueAndItsFields() throws Exception {
        Writer w = new Writer();
        // The same command 60 as the mailbox opens a request dialog here, with second byte 2
        // instead of 1 and one option, "Gift code", with value 3.
        w.writeByte(GoiRong_SocialHandler.SLOT_SOCIAL);
        w.writeByte(2);
        w.writeByte(1);
        w.writeUTF("Gift code");
        w.writeInt(3);
        GoiRong_RequestDialog dialog = opened(60, w, GoiRong_RequestDialog.class);
        GoiRong_ComboBox combo = TestApp.get(dialog, "combo");
        // Selecting index 1 picks the option whose value 3 leads request -111, followed by both
        // box texts.
        TestApp.onRender(() -> combo.setSelectedIndex(1));
        TextBox[] boxes = TestApp.boxes(dialog);
        typeInto(boxes[0], "code");
        typeInto(boxes[1], "please");
        TestApp.tap(TestApp.button(dialog, 1002));
        Message m = server.expect(-111).message();
        assertEquals(3, m.readShort());
        assertEquals("code", m.readUTF());
        assertEquals("please", m.readUTF());
        InGame.push(server, -111, status(GoiRong_SocialHandler.DONE, "Enter the gift code."));
        assertFalse(isOpen(dialog));
    }

    @Test
    public void promptedTextDialogsSendTheirTextAndCloseOnlyWhenDone() throws Exception {
        // Request -110 carries the typed text; a KEEP answer leaves the dialog open and shows its
        // text.
        GoiRong_TextInputDialog text = opened(-110, status(0, null), GoiRong_TextInputDialog.class);
        typeInto(TestApp.boxes(text)[0], "BAD");
        TestApp.tap(TestApp.button(text, 1001));
        assertEquals("BAD", server.expect(-110).message().readUTF());
        InGame.push(server, -110, status(GoiRong_SocialHandler.KEEP, "The code BAD is not known."));
        assertTrue(isOpen(text));
        assertTrue(InGame.shown("The code BAD is not known."));

        // Button 100 sends -93 with the name, and the DONE answer closes the dialog.
        GoiRong_NameInputDialog name = opened(-93, status(0, null), GoiRong_NameInputDialog.class);
        typeInto(TestApp.boxes(name)[0], "Annie");
        TestApp.tap(TestApp.button(name, 100));
        assertEquals("Annie", server.expect(-93).message().readUTF());
        InGame.push(server, -93, status(GoiRong_SocialHandler.DONE, "Ann is now called Annie."));
        assertFalse(isOpen(name));

        // the pair: a name of at most 12 and a value of at most 3 characters
        GoiRong_PairInputDialog pair = opened(-106, status(0, null), GoiRong_PairInputDialog.class);
        TextBox[] boxes = TestApp.boxes(pair);
        // The prompt is drawn from x 10 with the regular font, so its width plus 10 must stay left
        // of the name box.
        assertTrue("the prompt ends left of the name box", 10 + mFont.getWidth(mFont.regular, Caption.pairInputPrompt) < boxes[0].posX);
        typeInto(boxes[0], "Bea");
        typeInto(boxes[1], "bc");
        // a tap at the code box's left edge puts the cursor before the code
        TestApp.click(boxes[1].getOffsetX() + 1, boxes[1].getOffsetY() + 10);
        TestApp.type("adef");
        TestApp.tap(TestApp.button(pair, 100));
        Message m = server.expect(-106).message();
        assertEquals("Bea", m.readUTF());
        assertEquals("abc", m.readUTF());
    }

    @Test
    public void promptSendsByItsCloseIdAndInputDialogSkipsBlankText() throws Exception {
        // closeId 101 sends -92 with the text as an int (42) and closes the prompt; closeId 300
        // below sends -33 with the text and slot 7 and stays open.
        GoiRong_PromptDialog number = prompt("Pick a number from 1 to 99.", 2, 101, 0);
        typeInto(TestApp.boxes(number)[0], "42");
        TestApp.tap(TestApp.button(number, 101));
        assertEquals(42, server.expect(-92).message().readInt());
        assertFalse(isOpen(number));

        GoiRong_PromptDialog slot = prompt("Name the slot.", 10, 300, 7);
        typeInto(TestApp.boxes(slot)[0], "left");
        TestApp.tap(TestApp.button(slot, 300));
        Message m = server.expect(-33).message();
        assertEquals("left", m.readUTF());
        assertEquals(7, m.readShort());
        assertTrue(isOpen(slot));

        Writer w = status(0, null);
        w.writeInt(InGame.CHAR_ID);
        // Opened with the character id; a tap with the box still blank sends nothing within 200
        // ms, and a typed "away" is sent and closed by DONE.
        GoiRong_InputDialog input = opened(GameScreen.CMD_TEXT, w, GoiRong_InputDialog.class);
        TestApp.tap(TestApp.button(input, 1001));
        assertNull(server.poll(200));
        typeInto(TestApp.boxes(input)[0], "away");
        TestApp.tap(TestApp.button(input, 1001));
        assertEquals("away", server.expect(GameScreen.CMD_TEXT).message().readUTF());
        InGame.push(server, GameScreen.CMD_TEXT, status(GoiRong_SocialHandler.DONE, "Your status: away"));
        assertFalse(isOpen(input));
    }
}
