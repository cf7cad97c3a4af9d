/*
 * Drives fights, skill shortcuts, NPC and function menus, player menus, quests, and the timed,
 * choice and wish dialogs of the world screen. Each test acts through the game screen or through
 * taps and keys, then reads the client's requests with next. It answers through talk, which pushes
 * a server message into the game session, and then checks screens and state. Menus are tapped at
 * points computed from their list's position and row height. Frames are run by count, or through
 * World.run until a condition holds, so delays, slides and animations can finish.
 */
package valvonix.sg316;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import com.badlogic.gdx.Input.Keys;

import valvonix.sg316.support.LoopbackServer;
import valvonix.sg316.support.TestApp;

/**
 * Fighting, skill shortcuts, NPC talk, the function menu, the player menus, quests, the
 * timed action, the event notice and the wish.
 */
public class FightTalkTest extends InWorldTest {

    /** Taps row of an OptionMenu and lets its three-update delay run out. */
    private static void pickRow(OptionMenu menu, int row) {
        // x is 20 pixels into the list and y the middle of the row: with an itemSize of 30, row 1
        // is clicked at list.posY + 45. Five frames outlast the three-update delay.
        GoiRong_ScrollView list = TestApp.get(menu, "list");
        TestApp.click(menu.posX + list.posX + 20, menu.posY + list.posY + row * list.itemSize + list.itemSize / 2);
        TestApp.frames(5);
    }

    private void talk(int cmd, Writer w) throws Exception {
        // The message reaches the game session as a server answer.
        InGame.push(game, cmd, w);
    }

    @Test
    public void attackingAMobSendsTheSkillItsHitsLowerItsHpAndAtZeroItDies() throws Exception {
        Mob slime = (Mob) gs.vMob.elementAt(0);
        TestApp.onRender(() -> {
            // Interacting with the focused mob starts an attack, whose request is read below.
            gs.setFocus(slime);
            gs.interactWithFocus();
        });
        World.run(200, () -> false);
        Message m = next(Session.CMD_USE_SKILL);
        // no skills known yet: the first attack skill of the table (Attack, 0), on mob 11
        assertEquals(0, m.readShort());
        // A target count of 1, then the mob's id as an int.
        assertEquals(1, m.readByte());
        assertEquals(World.MOB, m.readInt());
        // The answer sets hp from its last field: the slime goes from 80 to 53 after 27 damage and
        // stays on the map.
        talk(Session.CMD_USE_SKILL, hit(699, World.MOB, 27, 53));
        assertEquals(53, slime.hp);
        assertTrue(gs.vMob.contains(slime));
        // An hp of 0 removes the mob within 30 frames and clears the focus.
        talk(Session.CMD_USE_SKILL, hit(699, World.MOB, 53, 0));
        World.run(30, () -> !gs.vMob.contains(slime));
        assertFalse("a mob at 0 hp leaves the map", gs.vMob.contains(slime));
        assertNull(gs.focusEntity);
    }

    private static Writer hit(int skill, int target, int damage, int hp) throws Exception {
        Writer w = new Writer();
        w.writeByte(0);
        w.writeShort(skill);
        w.writeByte(1);
        w.writeInt(target);
        w.writeInt(damage);
        w.writeInt(hp);
        return w;
    }

    @Test
    public void hitsOnAnUnknownTargetOrTooFastAnswersChangeNothing() throws Exception {
        Mob slime = (Mob) gs.vMob.elementAt(0);
        // Target 999 is in no list, so nothing changes.
        talk(Session.CMD_USE_SKILL, hit(699, 999, 30, 0));
        assertEquals(80, slime.hp);
        // Kind 1 without damage fields is the too-fast answer; hp stays at 80 and
        // Session.tickSpeed at 60.
        Writer w = new Writer();
        w.writeByte(1);
        w.writeShort(699);
        w.writeByte(1);
        w.writeInt(World.MOB);
        talk(Session.CMD_USE_SKILL, w);
        assertEquals(80, slime.hp);
        assertEquals(60, Session.tickSpeed);
    }

    @Test
    public void skillListPutsASkillOnAShortcutThatItsKeyThenCasts() throws Exception {
        // Ice shard (row 2, key 2 by default) to shortcut 1: it trades places with Fire bolt
        GoiRong_SkillSlotDialog dialog = slotDialogFor(2);
        GoiRong_ScrollView slots = TestApp.get(dialog, "scrollBar");
        // cells run right to left: slot 1 is the rightmost of five
        TestApp.click(dialog.posX + slots.posX + 4 * slots.itemSize + 5, dialog.posY + slots.posY + 5);
        // Button 1002 confirms the chosen cell.
        TestApp.tap(TestApp.button(dialog, 1002));
        // a shortcut keeps the skill's animation id (Ice shard 13, Fire bolt 3)
        int[] keys = TestApp.onRender(() -> gs.loadSkillSlots());
        assertEquals(13, keys[1]);
        assertEquals(3, keys[2]);
        // The stored list starts with slot 0, which holds no skill (-1).
        assertTrue(Binary.readUTF("skill_slots" + World.CHAR_ID).startsWith("-1,13,3"));
        // slot i holds skillList's element i, as the dialog and the HUD's skill bar show them
        for (int i = 1; i < 4; i++) {
            assertEquals(keys[i], ((Skill) gs.skillList.elementAt(i)).isSkillTemplate);
        }
        // key 1 casts it on the focus
        TestApp.onRender(() -> gs.setFocus((Mob) gs.vMob.elementAt(0)));
        TestApp.key(Keys.NUM_1);
        World.run(200, () -> false);
        // 771 is Ice shard's skill id among the four sent in the slot answer.
        assertEquals(771, next(Session.CMD_USE_SKILL).readShort());
        // another character on this client, with none saved, has its own list's keys
        int[] others = TestApp.onRender(() -> {
            me.idEntity = World.OTHER;
            // Removing element 1 moves Fire bolt into element 1, so slot 1 gets its animation id,
            // 3.
            gs.skillList.removeElementAt(1);
            gs.reloadSkillSlots();
            return gs.loadSkillSlots();
        });
        assertEquals(3, others[1]);
    }

    @Test
    public void skillListPutsASkillOnAShortcutPastTheEndOfTheList() throws Exception {
        // Attack (row 0, on no key) to shortcut 5, the leftmost cell: four skills only
        GoiRong_SkillSlotDialog dialog = slotDialogFor(0);
        GoiRong_ScrollView slots = TestApp.get(dialog, "scrollBar");
        TestApp.click(dialog.posX + slots.posX + 5, dialog.posY + slots.posY + 5);
        TestApp.tap(TestApp.button(dialog, 1002));
        assertFalse(TestApp.top() instanceof GoiRong_SkillSlotDialog);
        // Slot 5 now holds key 6, both in memory and as the sixth stored value.
        assertEquals(6, (int) TestApp.onRender(() -> gs.loadSkillSlots()[5]));
        assertEquals("6", Binary.readUTF("skill_slots" + World.CHAR_ID).split(",")[5]);
    }

    /** Opens the skill panel on four skills and taps the skill in row: its slot dialog, slid in. */
    private GoiRong_SkillSlotDialog slotDialogFor(int row) throws Exception {
        Writer w = new Writer();
        // The SLOT_SKILLS kind of the slot answer: a count of 4, then skill ids 0, 755, 771 and
        // 777 in rows 0 to 3.
        w.writeByte(GoiRong_TalkHandler.SLOT_SKILLS);
        w.writeByte(4);
        w.writeShort(0);
        w.writeShort(755);
        w.writeShort(771);
        w.writeShort(777);
        talk(GameScreen.CMD_SLOT_CLEAR, w);
        assertTrue(TestApp.top() instanceof GoiRong_SkillPanel);
        assertEquals(4, gs.skillList.size());
        GoiRong_SkillPanel panel = (GoiRong_SkillPanel) TestApp.top();
        // The panel is tapped only after its slide effect has ended.
        World.run(60, () -> panel.slideEffect == null);
        GoiRong_ScrollView list = TestApp.get(panel, "list");
        // The click lands 5 pixels into the row.
        TestApp.click(panel.posX + list.posX + 20, panel.posY + list.posY + row * list.itemSize + 5);
        assertTrue(TestApp.top() instanceof GoiRong_SkillSlotDialog);
        GoiRong_SkillSlotDialog dialog = (GoiRong_SkillSlotDialog) TestApp.top();
        World.run(60, () -> dialog.slideEffect == null);
        return dialog;
    }

    @Test
    public void anEarlyHitAndABuffOnShortcutKeysEachReachTheServerOnceAndLand() throws Exception {
        // the skills come with the map, before the skill panel is ever opened
        enterWith(713, 743);
        Mob slime = (Mob) gs.vMob.elementAt(0);
        TestApp.onRender(() -> {
            // Shield bash (animation 12) hits at frame 10; War cry (2) is a buff, sent as its cast begins
            gs.loadSkillSlots();
            // Key codes are animation ids: slot 1 gets 12 and slot 2 gets 2.
            gs.keyCodes[1] = 12;
            gs.keyCodes[2] = 2;
            gs.setFocus(slime);
        });
        TestApp.key(Keys.NUM_1);
        // Runs until the approach and the cast are both over.
        World.run(200, () -> gs.pendingApproach == null && me.skillCast == null);
        assertEquals(713, next(Session.CMD_USE_SKILL).readShort());
        // 30 damage on the slime's 80 hp leaves 50.
        talk(Session.CMD_USE_SKILL, hit(713, World.MOB, 30, 50));
        assertEquals(50, slime.hp);
        TestApp.key(Keys.NUM_2);
        World.run(200, () -> me.skillCast == null);
        Message m = next(Session.CMD_USE_SKILL);
        assertEquals(743, m.readShort());
        // The buff targets no mob: target kind 0 and the player's own id.
        assertEquals(0, m.readByte());
        assertEquals(World.CHAR_ID, m.readInt());
        // the answer to a buff ends with the time it lasts: the buff icons of the HUD show it
        Writer w = new Writer();
        w.writeByte(0);
        w.writeShort(743);
        w.writeByte(0);
        w.writeInt(World.CHAR_ID);
        w.writeInt(0);
        w.writeInt(100);
        w.writeInt(30000);
        talk(Session.CMD_USE_SKILL, w);
        assertTrue(me.findEffect(743).endTime > Utils.currentTimeMillis());
        int sent = 0;
        // Counts every CMD_USE_SKILL frame the session received, expecting one per key press.
        for (LoopbackServer.Frame f : game.frames()) {
            sent += f.cmd == Session.CMD_USE_SKILL ? 1 : 0;
        }
        assertEquals("one 22 per cast", 2, sent);
    }

    @Test
    public void talkingToAnNpcOpensItsMenuWhoseRowsAndSubMenusSendTheirChoice() throws Exception {
        Npc elder = gs.getNpcById(3);
        TestApp.onRender(() -> {
            // The player is placed at (150, 200) before interacting with the elder.
            me.setPosition(150, 200);
            gs.setFocus(elder);
            gs.interactWithFocus();
        });
        // Talking sends the NPC's id, 3.
        assertEquals(3, next(GameScreen.CMD_NPC_TALK).readShort());
        Writer w = new Writer();
        // A title, code 101 and rows; the row "Goods,Red Potion,Blue Potion" has a sub-menu.
        World.menu(w, "Merchant", 101, "Goods,Red Potion,Blue Potion", "News");
        talk(GameScreen.CMD_NPC_TALK, w);
        OptionMenu menu = (OptionMenu) TestApp.top();
        pickRow(menu, 1);
        Message m = next(53);
        assertEquals(101, m.readShort());
        // Row 1 sends 53 with the code and the row.
        assertEquals(1, m.readByte());
        // a row "A,B,C" opens a sub-menu B, C; its rows send [S code][B row of A][B row]
        talk(GameScreen.CMD_NPC_TALK, w);
        pickRow((OptionMenu) TestApp.top(), 0);
        OptionMenu sub = (OptionMenu) TestApp.top();
        // The sub-menu is a new OptionMenu on top of the first one.
        assertTrue(sub != menu);
        pickRow(sub, 1);
        m = next(53);
        assertEquals(101, m.readShort());
        assertEquals(0, m.readByte());
        assertEquals(1, m.readByte());
        // code -2 answers with 5 [B row] and stays open
        w = new Writer();
        World.menu(w, "Guide", -2, "Meditate", "Event notice");
        talk(GameScreen.CMD_NPC_TALK, w);
        OptionMenu guide = (OptionMenu) TestApp.top();
        pickRow(guide, 1);
        assertEquals(1, next(5).readByte());
        assertTrue(gs.vecScreen.contains(guide));
    }

    @Test
    public void menuRowsKeepTheirLabelsTitlesAndTags() {
        TestApp.onRender(() -> {
            OptionMenu m = new OptionMenu(gs, "", new String[] {"Shop#Goods for sale#!", ":-shopNews", "Plain"}, 0);
            String[] items = TestApp.get(m, "items");
            String[] titles = TestApp.get(m, "subTitles");
            // name#sub#rest: "name" + "rest" is shown, "sub" titles its sub-menu
            assertEquals(":-chatShop!", items[0]);
            assertEquals("Goods for sale", titles[0]);
            // a tagged row keeps its tag; an untagged one gets the chat icon tag
            assertEquals(":-shopNews", items[1]);
            assertEquals(":-chatPlain", items[2]);
        });
    }

    @Test
    public void functionMenuGroupsOpenTheirRowsWhichSendRequestsOpenSubMenusOrPanels() throws Exception {
        TestApp.onRender(() -> gs.openFunctionMenu());
        GoiRong_FunctionMenu groups = (GoiRong_FunctionMenu) TestApp.top();
        GoiRong_ScrollView list = TestApp.get(groups, "list");
        // Clicks the first group's row at half a row height, then lets frames open its menu.
        TestApp.click(groups.posX + list.posX + 20, groups.posY + list.posY + list.itemSize / 2);
        TestApp.frames(3);
        OptionMenu main = (OptionMenu) TestApp.top();
        // The first group has 16 actions.
        assertEquals(16, ((int[]) TestApp.get(main, "actions")).length);
        pickRow(main, 1);
        // Row 1 asks with CMD_SLOT_CLEAR carrying 37.
        assertEquals(37, next(GameScreen.CMD_SLOT_CLEAR).readShort());
        // the answer kind 0 carries talk parts: a text
        Writer w = new Writer();
        w.writeByte(GoiRong_TalkHandler.SLOT_TALK);
        World.text(w, "Trading with you is now open.");
        talk(GameScreen.CMD_SLOT_CLEAR, w);
        // The text of the answer shows in the message overlay.
        assertTrue(TestApp.onRender(() -> GoiRong_MessageOverlay.getInstance().containsMessage("Trading with you is now open.")));
        // Buy or sell: a sub-menu; Trade in: its panel
        TestApp.onRender(() -> gs.openFunctionMenu(0));
        pickRow((OptionMenu) TestApp.top(), 2);
        // The sub-menu of group 0's row 2 holds actions 104 and 105.
        assertArrayEquals(new int[] {104, 105}, TestApp.get(TestApp.top(), "actions"));
        TestApp.onRender(() -> gs.openFunctionMenu(4));
        pickRow((OptionMenu) TestApp.top(), 2);
        assertTrue(TestApp.top() instanceof GoiRong_ItemExchangePanel);
    }

    private static void assertArrayEquals(int[] expected, Object actual) {
        // Compares the arrays through their text, since TestApp.get returns a plain Object.
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString((int[]) actual));
    }

    @Test
    public void playerMenuRowsSendTheirRequestsWithTheName() throws Exception {
        GoiRong_Player other = (GoiRong_Player) gs.vCharInMap.elementAt(0);
        TestApp.onRender(() -> gs.openPlayerMenu(other));
        OptionMenu menu = (OptionMenu) TestApp.top();
        // The menu keeps the player it was opened for.
        assertEquals(other, menu.target);
        pickRow(menu, 1);
        assertEquals("Other", next(32).readUTF());
        TestApp.onRender(() -> gs.openPlayerMenu(other));
        pickRow((OptionMenu) TestApp.top(), 6);
        // Row 1 sends 32 and row 6 sends -5, each with the player's name.
        assertEquals("Other", next(-5).readUTF());
    }

    @Test
    public void nameMenuOfAListShowsThePlayersInfoOrOpensAPrivateChat() throws Exception {
        GoiRong_RankingPanel panel = TestApp.onRender(() -> {
            GoiRong_RankingPanel p = new GoiRong_RankingPanel(gs);
            gs.setScreen(p);
            return p;
        });
        // Opens the name menu for "Other" at (100, 100).
        TestApp.onRender(() -> panel.showOptions("Other", 0, 100, 100));
        InGame.pick((GoiRong_PopupMenu) panel.popupMenu, "Info");
        assertEquals("Other", next(GameScreen.CMD_PLAYER_INFO).readUTF());
        Writer w = new Writer();
        // The answer is a byte 0, the player's id and their data, shown as lines for name, class
        // and level.
        w.writeByte(0);
        w.writeInt(World.OTHER);
        InGame.writePlayer(w, "Other");
        InGame.push(game, GameScreen.CMD_PLAYER_INFO, w);
        String[] lines = TestApp.get(TestApp.top(), "lines");
        assertEquals("Name: Other", lines[0]);
        assertEquals("Class: Warrior", lines[1]);
        assertEquals("Level: 10", lines[2]);
        // Button -7 closes the info before the menu is opened again.
        TestApp.tap(TestApp.button(TestApp.top(), -7));
        TestApp.onRender(() -> panel.showOptions("Other", 0, 100, 100));
        InGame.pick((GoiRong_PopupMenu) panel.popupMenu, "Private chat");
        assertTrue(TestApp.top() instanceof GoiRong_SingleChatPanel);
        // Private chat opens a single chat aimed at the chosen name.
        assertEquals("Other", GoiRong_ChatState.targetName);
    }

    private static Writer dialogue(int stage, boolean claimable, int claimType, int questStep) throws Exception {
        Writer w = new Writer();
        // The quest step comes first, then the dialogue: stage, claimable flag, claim type and
        // text.
        World.quest(w, questStep);
        World.dialogue(w, stage, claimable, claimType, "Bring me two herbs.");
        return w;
    }

    /** Taps through the dialogue until its buttons show. */
    private static TaskScreen readToEnd() {
        TaskScreen task = (TaskScreen) TestApp.top();
        // Four rounds of 40 frames and a click read through the text, and ten more frames let the
        // buttons show.
        for (int i = 0; i < 4; i++) {
            TestApp.frames(40);
            TestApp.click(240, 100);
        }
        TestApp.frames(10);
        return task;
    }

    @Test
    public void questDialogueAcceptsConfirmsClaimsAndClosesAReadingStep() throws Exception {
        talk(GameScreen.CMD_NPC_TALK, dialogue(-2, false, 0, -1));
        TaskScreen task = readToEnd();
        // At stage -2, button 202 sends an empty 10.
        TestApp.tap(TestApp.button(task, 202));
        assertEquals(0, next(10).available());
        talk(GameScreen.CMD_NPC_TALK, dialogue(-1, false, 0, 1));
        // At stage -1 with nothing to claim, button 201 sends an empty 11.
        TestApp.tap(TestApp.button(readToEnd(), 201));
        assertEquals(0, next(11).available());
        talk(GameScreen.CMD_NPC_TALK, dialogue(-1, true, 1000, -1));
        // When claimable with type 1000, button 201 claims with 53 [S 1000][B 4][B 5].
        TestApp.tap(TestApp.button(readToEnd(), 201));
        Message claim = next(53);
        assertEquals(1000, claim.readShort());
        assertEquals(4, claim.readByte());
        assertEquals(5, claim.readByte());
        // stage 2 names the reading step (type 5) of the task: closing it sends 12
        talk(GameScreen.CMD_NPC_TALK, dialogue(2, false, 0, 2));
        TestApp.onRender(() -> ((TaskScreen) TestApp.top()).close());
        assertEquals(0, next(12).available());
    }

    @Test
    public void questStepDecidesTheHelperTextAndWhenTheHandInPanelCloses() throws Exception {
        Writer w = new Writer();
        World.quest(w, 0);
        talk(GameScreen.CMD_NPC_TALK, w);
        // Step 0 sets mouseX to 1 and makes the current step an item step; step -1 below sets it
        // to -1 and leaves no task.
        assertEquals(1, gs.mouseX);
        assertTrue(gs.getCurrentStep().isItemStep());
        GoiRong_AltThirdTabScreen log = TestApp.onRender(() -> new GoiRong_AltThirdTabScreen(gs));
        // The log marks the current step with "> " and the herb count, 0 of 2 here, since no herbs
        // have been pushed.
        assertTrue(java.util.Arrays.toString(log.lines).contains("> Bring 2 Healing Herb (0/2)"));
        w = new Writer();
        World.quest(w, 1);
        talk(GameScreen.CMD_NPC_TALK, w);
        TestApp.onRender(() -> log.refresh());
        // After step 1 the herb step shows as done with "+", and the talk step is current.
        assertTrue(java.util.Arrays.toString(log.lines).contains("+ Bring"));
        assertTrue(java.util.Arrays.toString(log.lines).contains("> Talk to Merchant"));
        w = new Writer();
        World.quest(w, -1);
        talk(GameScreen.CMD_NPC_TALK, w);
        assertEquals(-1, gs.mouseX);
        assertNull(gs.getCurrentQuestTask());
    }

    @Test
    public void questItemsPanelChecksTheBagsHerbsAndHandsThemIn() throws Exception {
        // the bag (the item service's 68 lists): two herbs in slot 4
        Writer bag = new Writer();
        // A 68 list: an empty name, two bytes and 8 slots, each a short item id or -1; slot 4
        // holds the herb with its fields and an amount of 2.
        bag.writeUTF("");
        bag.writeByte(1);
        bag.writeByte(0);
        bag.writeShort(8);
        for (int i = 0; i < 8; i++) {
            bag.writeShort(i == 4 ? World.HERB : -1);
            if (i == 4) {
                bag.writeShort(4);
                bag.writeByte(0);
                bag.writeInt(2);
                bag.writeByte(0);
                bag.writeBoolean(false);
                bag.writeLong(-1);
                bag.writeUTF("");
            }
        }
        talk(68, bag);
        Writer w = new Writer();
        World.quest(w, 0);
        // The quest followed by the QUEST_ITEMS kind, sent as a 53 answer, opens the hand-in
        // panel.
        w.writeByte(GoiRong_TalkHandler.QUEST_ITEMS);
        talk(53, w);
        GoiRong_QuestItemPanel panel = (GoiRong_QuestItemPanel) TestApp.top();
        // with every slot taken the herb stays in the bag
        TestApp.onRender(() -> java.util.Arrays.fill(panel.slots, new Item(World.HERB, false, 1)));
        TestApp.tap(TestApp.button(panel, 2002));
        assertNotNull(me.bagItems[4]);
        TestApp.onRender(() -> java.util.Arrays.fill(panel.slots, null));
        // With free slots, button 2002 moves the herb from bag slot 4 to panel slot 0.
        TestApp.tap(TestApp.button(panel, 2002));
        assertEquals(World.HERB, panel.slots[0].id);
        assertNull(me.bagItems[4]);
        // Button 5002 hands in with 10 [B 1][S 4], where 4 is the bag slot.
        TestApp.tap(TestApp.button(panel, 5002));
        Message m = next(10);
        assertEquals(1, m.readByte());
        assertEquals(4, m.readShort());
        // the step moves on: the hand-in panel closes
        w = new Writer();
        World.quest(w, 1);
        // The step-1 quest arrives as the answer to 10.
        talk(10, w);
        World.run(10, () -> !gs.vecScreen.contains(panel));
        assertFalse(gs.vecScreen.contains(panel));
    }

    @Test
    public void timedActionBarShowsUntilTappedOrEnded() throws Exception {
        Writer w = new Writer();
        // PROGRESS: a duration of 5000 and a label.
        w.writeByte(GoiRong_TalkHandler.PROGRESS);
        w.writeInt(5000);
        w.writeUTF("Meditating");
        talk(5, w);
        assertTrue(TestApp.top() instanceof GoiRong_ProgressBar);
        // A tap ends the action early: an empty 7 is sent and the task manager stops.
        TestApp.click(240, 100);
        assertEquals(0, next(7).available());
        World.run(10, () -> !(TestApp.top() instanceof GoiRong_ProgressBar));
        assertFalse(GoiRong_TaskManager.getInstance().isRunning());
        // the server's end of an action takes the bar down too
        talk(5, w);
        w = new Writer();
        w.writeByte(GoiRong_TalkHandler.PROGRESS_END);
        // PROGRESS_END arrives as a 7 message.
        talk(7, w);
        World.run(10, () -> !(TestApp.top() instanceof GoiRong_ProgressBar));
        assertFalse(TestApp.top() instanceof GoiRong_ProgressBar);
    }

    @Test
    public void eventNoticeFirstChoiceSends48AndTheSecondAfterItsConfirm49() throws Exception {
        Writer w = new Writer();
        // CHOICE carries the notice text, which is kept in GameScreen.pendingMessage.
        w.writeByte(GoiRong_TalkHandler.CHOICE);
        w.writeUTF("The harvest festival");
        talk(5, w);
        GoiRong_ChoiceDialog dialog = (GoiRong_ChoiceDialog) TestApp.top();
        assertEquals("The harvest festival", GameScreen.pendingMessage);
        // Button 101 sends 48 at once.
        TestApp.tap(TestApp.button(dialog, 101));
        next(48);
        talk(5, w);
        mScreen2 second = TestApp.top();
        // Button 102 opens a confirm instead of sending.
        TestApp.tap(TestApp.button(second, 102));
        // the confirm's Accept: the notice closes too
        TestApp.tap(TestApp.button(TestApp.top(), 2003));
        next(49);
        assertFalse(gs.vecScreen.contains(second));
    }

    @Test
    public void wishIsSentAfterItsLightWithTheCommandOfTheEffectOnTheMap() throws Exception {
        Writer w = new Writer();
        // WISH: a prompt, then a count of 2 options.
        w.writeByte(GoiRong_TalkHandler.WISH);
        w.writeUTF("Make a wish");
        w.writeByte(2);
        w.writeUTF("Strength");
        w.writeUTF("Wisdom");
        talk(5, w);
        GoiRong_WishDialog wish = (GoiRong_WishDialog) TestApp.top();
        // The wish is tapped only after its animation can release and its slide has ended.
        World.run(300, () -> wish.animation.canRelease());
        TestApp.frames(2);
        World.run(100, () -> wish.slideEffect == null);
        // Button 101 sends 4 with the byte 1 once the light has run and the dialog has closed.
        TestApp.tap(TestApp.button(wish, 101));
        World.run(600, () -> !gs.vecScreen.contains(wish));
        Message m = next(4);
        assertEquals(1, m.readByte());
        // with the golden light (effect 450) playing the answer is 10
        talk(5, w);
        GoiRong_WishDialog second = (GoiRong_WishDialog) TestApp.top();
        // The effect is added before the dialog's animation ends, so it is still playing when
        // button 100 is tapped.
        TestApp.onRender(() -> gs.activeSkills.addElement(new GoiRong_Effect(450, 0, 0, -1)));
        World.run(300, () -> second.animation.canRelease());
        TestApp.frames(2);
        World.run(100, () -> second.slideEffect == null);
        TestApp.tap(TestApp.button(second, 100));
        World.run(600, () -> !gs.vecScreen.contains(second));
        assertEquals(0, next(10).readByte());
    }
}
