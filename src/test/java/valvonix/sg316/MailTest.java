/*
 * Drives the in-game mail window against the loopback server. The static helpers encode a mail, an
 * item and the purse field by field in the order the client reads them, and openMailBox pushes
 * command 60 with two mails and returns the mailbox once it is the top screen. Each test acts on
 * the screen through TestApp, takes the client's request by command number, reads its fields in
 * order, then pushes the server's answer and checks the client state. Mail 11 carries 500 coins
 * and item 20 while mail 10 carries nothing, and the delete and take tests depend on that split.
 */
package valvonix.sg316;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tgame.model.Caption;

import org.junit.Test;

import valvonix.sg316.support.TestApp;

/** The mailbox, writing mail with money and an item, the recipient picker, one mail. */
public class MailTest extends InGameCase {

    /** One mail of GoiRong_RewardEntry.readFrom; item -1: none. */
    private static void writeMail(Writer w, int id, boolean read, String from, String subject, int money, int itemId) throws Exception {
        // Fields go in the exact order the reader consumes them, so inserting or dropping one
        // shifts every later field and breaks the whole message.
        w.writeShort(id);
        w.writeBoolean(read);
        w.writeUTF(from);
        w.writeUTF(subject);
        w.writeUTF("text of " + subject);
        w.writeInt(money);
        // Three ints and a long written as zero; no assertion in these tests reads them.
        w.writeInt(0);
        w.writeInt(0);
        w.writeInt(0);
        w.writeLong(0);
        // A time in seconds one day (86400 s) after now.
        w.writeInt((int) (System.currentTimeMillis() / 1000) + 86400);
        // The attachment is written with slot index 0 and quantity 3; an itemId of -1 writes only
        // the id short.
        writeItem(w, itemId, 0, 3);
    }

    private static void writeItem(Writer w, int id, int index, int quantity) throws Exception {
        w.writeShort(id);
        // A negative id marks an empty item: only the id short is written, and the reader has to
        // stop there too.
        if (id < 0) {
            return;
        }
        w.writeShort(index);
        w.writeByte(0);
        w.writeInt(quantity);
        w.writeByte(0);
        w.writeBoolean(false);
        w.writeLong(-1);
        w.writeUTF("");
    }

    /** The purse after a change: item lists (the bag: the given item at slot 0) and the six balances. */
    private static void writePurse(Writer w, int itemId, long coins) throws Exception {
        // Two bytes and the short 2 come before the bag's one item; the trailing -1 short is an
        // empty item record, the same bytes writeItem writes for a negative id.
        w.writeByte(1);
        w.writeByte(0);
        w.writeShort(2);
        writeItem(w, itemId, 0, 3);
        w.writeShort(-1);
        // Six balances follow, and only the first carries the coins that the tests read back as
        // visibleChars.
        for (int i = 0; i < 6; i++) {
            w.writeLong(i == 0 ? coins : 0);
        }
    }

    /** The mailbox as the server opens it: 60 [B 5][B 1] + the mails. */
    private GoiRong_MailBox openMailBox() throws Exception {
        Writer w = new Writer();
        w.writeByte(GoiRong_SocialHandler.SLOT_SOCIAL);
        w.writeByte(1);
        w.writeByte(2);
        // Mail 11 (unread, 500 coins, item 20) is written first, so it is row 0 and
        // friendList2.get(0); mail 10 (read, empty) is row 1.
        writeMail(w, 11, false, "Bea", "Potions", 500, 20);
        writeMail(w, 10, true, "Cid", "Hello", 0, -1);
        InGame.push(server, 60, w);
        // the bag tab asks for the item lists
        server.expect(68);
        // Waits for a render so the mailbox is already the top screen when it is cast and
        // returned.
        return TestApp.onRender(() -> (GoiRong_MailBox) TestApp.top());
    }

    @Test
    public void mailboxOpensAMailMarksItReadAndDeletesOnlyMailsWithoutAttachment() throws Exception {
        GoiRong_MailBox box = openMailBox();
        GoiRong_ScrollView rows = TestApp.get(box, "rowPanel");
        // A click 10 px into the row panel hits the first row, mail 11, which sends command 96
        // with its id and opens the mail dialog.
        TestApp.click(box.posX + rows.posX + 100, box.posY + rows.posY + 10);
        assertEquals(11, server.expect(96).message().readShort());
        assertTrue(TestApp.onRender(() -> box.popupMenu instanceof GoiRong_OfferDialog));
        TestApp.onRender(() -> ((GoiRong_OfferDialog) box.popupMenu).close());

        // both checked: the one holding money and an item stays, the other goes after a confirm
        GoiRong_CheckBox[] boxes = TestApp.get(box, "rowCheckBoxes");
        // The check flags are set inside onRender because the boxes belong to the render thread.
        TestApp.onRender(() -> {
            boxes[0].checked = true;
            boxes[1].checked = true;
        });
        // Button 1001 with confirm 2001 deletes the checked mails, but request 88 lists a count of
        // 1 and only id 10, because mail 11 still holds money and an item.
        TestApp.tap(TestApp.button(box, 1001));
        InGame.confirm(2001);
        Message m = server.expect(88).message();
        assertEquals(1, m.readShort());
        assertEquals(10, m.readShort());
        // The answer is byte 1 followed by the remaining mail 11, after which the client list
        // holds one entry.
        Writer w = new Writer();
        w.writeByte(1);
        writeMail(w, 11, true, "Bea", "Potions", 500, 20);
        InGame.push(server, 88, w);
        assertEquals(1, (int) TestApp.onRender(() -> GameScreen.getInstance().friendList2.size()));

        // "Take all" after its confirm (-50); the answer brings the text, the mails and the purse
        TestApp.tap(TestApp.button(box, 1004));
        InGame.confirm(2003);
        assertEquals(0, server.expect(-50).payload.length);
        w = new Writer();
        w.writeUTF("You took 500 coins and Red Potion.");
        w.writeByte(1);
        // Mail 11 comes back with money 0 and no item, so hasContent turns false, and the purse
        // sets the first balance to 1500.
        writeMail(w, 11, true, "Bea", "Potions", 0, -1);
        writePurse(w, 20, 1500);
        InGame.push(server, -50, w);
        assertEquals(1500L, (long) TestApp.onRender(() -> GoiRong_Player.getInstance().visibleChars));
        assertFalse(TestApp.onRender(() -> ((GoiRong_RewardEntry) GameScreen.getInstance().friendList2.get(0)).hasContent()));
    }

    @Test
    public void composeSendsMoneyAndTheBagItemAndKeepsTheRecipient() throws Exception {
        // Before the mailbox opens, a 68 answer (an empty string and then a purse with item 20 at
        // slot 0) fills the bag, and the balance is set to 1000.
        Writer w = new Writer();
        w.writeUTF("");
        writePurse(w, 20, 0);
        InGame.push(server, 68, w);
        TestApp.onRender(() -> GoiRong_Player.getInstance().visibleChars = 1000);
        GoiRong_MailBox box = openMailBox();
        Item potion = TestApp.onRender(() -> GoiRong_Player.getInstance().getBag(0)[0]);
        // the bag tab's item popup "Put in": the item leaves the bag and the form shows
        TestApp.onRender(() -> box.selectPanelTab(box.tabCount()));
        // PUT_IN moves the potion into attachedItem and empties bag slot 0.
        TestApp.onRender(() -> box.handleCommandFrom(GoiRong_ItemInfo.PUT_IN, potion, null));
        assertSame(potion, box.attachedItem);
        assertNull(TestApp.onRender(() -> GoiRong_Player.getInstance().getBag(0)[0]));

        TestApp.onRender(() -> {
            // With a balance of 1000, an amount of 995 is refused with the money limit message
            // naming 990; 300 then fails only because the recipient is empty.
            box.recipientBox.setString("");
            box.amountBox.setString("995");
        });
        GoiRong_Button send = TestApp.button(box, 1);
        TestApp.tap(send);
        assertTrue(InGame.shown(Utils.replaceAll(Caption.moneyLimitFormat, Utils.formatNumber(990))));
        TestApp.onRender(() -> box.amountBox.setString("300"));
        TestApp.tap(send);
        assertTrue(InGame.shown(Caption.emptyRecipientMessage));
        // Neither refusal sent a request to the server within 200 ms.
        assertNull(server.poll(200));

        TestApp.onRender(() -> box.recipientBox.setString("Bea"));
        TestApp.tap(send);
        // Request 87 carries the recipient, the default subject, an empty body, the amount 300 and
        // then a short 0.
        Message m = server.expect(87).message();
        assertEquals("Bea", m.readUTF());
        assertEquals(Caption.defaultSubject, m.readUTF());
        assertEquals("", m.readUTF());
        assertEquals(300, m.readInt());
        assertEquals(0, m.readShort());

        // The answer is byte 0, a text and a purse with an empty bag and 690 coins; the client
        // clears the attachment and the amount box and takes the new balance.
        w = new Writer();
        w.writeByte(0);
        w.writeUTF("Mail sent to Bea.");
        writePurse(w, -1, 690);
        InGame.push(server, 87, w);
        assertNull(box.attachedItem);
        assertEquals("", TestApp.onRender(() -> box.amountBox.getString()));
        assertEquals(690L, (long) TestApp.onRender(() -> GoiRong_Player.getInstance().visibleChars));
        // the recipient heads the recent names, kept for the character
        Reader r = Binary.createReader("mail_name_caches" + InGame.CHAR_ID);
        // The record starts with a count short, then the names, each read through Utils.decode.
        assertEquals(1, r.dis.readShort());
        assertEquals("Bea", Utils.decode(r.readUTF()));
        r.close();
    }

    /** The friends Bea, Cid and Dot (76); Cid is offline, the others as online says. */
    private void pushFriends(boolean online) throws Exception {
        // Three entries, each a name, a byte 0 and the online flag, end with a trailing byte 0.
        Writer w = new Writer();
        w.writeByte(3);
        for (String name : new String[] {"Bea", "Cid", "Dot"}) {
            w.writeUTF(name);
            w.writeByte(0);
            w.writeBoolean(online && !name.equals("Cid"));
        }
        w.writeByte(0);
        InGame.push(server, 76, w);
    }

    @Test
    public void recipientPickerListsOnlineFriendsRecentFirstAndSearches() throws Exception {
        pushFriends(false);
        GoiRong_MailBox box = openMailBox();
        TestApp.onRender(() -> box.selectPanelTab(1));
        TestApp.frames(1);
        // One frame after the push, the add button is disabled because no friend is online.
        assertTrue("no friend online: nobody to pick", box.addButton.disabled);
        pushFriends(true);
        // the recent recipients (the mailbox read them from the character's record)
        TestApp.onRender(() -> {
            GameScreen.getInstance().chatMessages.clear();
            GameScreen.getInstance().chatMessages.add("Dot");
            GameScreen.getInstance().chatMessages.add("Bea");
        });
        TestApp.frames(1);
        TestApp.tap(box.addButton);
        GoiRong_FriendSearchDialog picker = TestApp.onRender(() -> (GoiRong_FriendSearchDialog) TestApp.top());
        java.util.Vector items = TestApp.get(picker, "items");
        // Only Bea and Dot are listed because Cid is offline, and Dot heads the list because it is
        // first among the recent names.
        assertEquals(2, items.size());
        assertEquals("Dot", ((GoiRong_MenuItem) items.get(0)).name);
        TestApp.tap(TestApp.boxes(picker)[0]);
        // Typing "be" moves the pressed index to 1; a click 5 px into the second row (y = itemSize
        // + 5) copies Bea into the recipient box.
        TestApp.type("be");
        TestApp.frames(2);
        GoiRong_ScrollView list = TestApp.get(picker, "resultList");
        assertEquals(1, list.pressedIndex);
        TestApp.click(picker.posX + list.posX + 40, picker.posY + list.posY + list.itemSize + 5);
        assertEquals("Bea", TestApp.onRender(() -> box.recipientBox.getString()));
    }

    @Test
    public void oneMailTakesItsAttachmentRepliesAndRefusesToDeleteWhatItHolds() throws Exception {
        GoiRong_MailBox box = openMailBox();
        GoiRong_RewardEntry mail = TestApp.onRender(() -> (GoiRong_RewardEntry) GameScreen.getInstance().friendList2.get(0));
        // Builds the mail dialog for mail 11 directly and installs it as the mailbox's popup so
        // its regions can be fired without a click.
        GoiRong_OfferDialog dialog = TestApp.onRender(() -> {
            GoiRong_OfferDialog d = new GoiRong_OfferDialog(0, 0, 0, box, mail);
            box.addWidget(d);
            box.popupMenu = d;
            return d;
        });
        // Region 1002 (delete) is refused with deleteBlockedMessage because mail 11 holds money
        // and an item.
        TestApp.onRender(() -> dialog.handleEvent(new GoiRong_TouchRegion(1002, 0, 0, 0, 0, null, dialog), 0, 0));
        assertTrue(InGame.shown(Caption.deleteBlockedMessage));
        TestApp.onRender(() -> dialog.handleEvent(new GoiRong_TouchRegion(1003, 0, 0, 0, 0, null, dialog), 0, 0));
        // Region 1003 takes the attachment with request 95 carrying id 11.
        assertEquals(11, server.expect(95).message().readShort());

        GoiRong_OfferDialog again = TestApp.onRender(() -> new GoiRong_OfferDialog(0, 0, 0, box, mail));
        // Region 1000 replies: it switches to tab 1 and fills the recipient with the sender and
        // the subject with "Re: " before the old subject.
        TestApp.onRender(() -> again.handleEvent(new GoiRong_TouchRegion(1000, 0, 0, 0, 0, null, again), 0, 0));
        assertEquals(1, (int) TestApp.onRender(() -> box.tabs.getSelectedIndex()));
        assertEquals("Bea", TestApp.onRender(() -> box.recipientBox.getString()));
        assertEquals("Re: Potions", TestApp.onRender(() -> box.subjectBox.getString()));
    }
}
