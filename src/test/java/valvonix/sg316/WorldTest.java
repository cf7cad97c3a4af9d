/*
 * Checks the world screen as World.enter builds it, using the inherited gs, me, game and next().
 * It covers the parsed map and its collision, walking by key, joystick and tap, and path finding
 * around the rock. It also covers picking items up, the HUD and bottom-bar buttons, and the
 * tutorial pointer. The rest covers talk parts that show notices, bring mobs, items, characters or
 * a ride, and the sound switch. Server messages are pushed in with InGame.push, and requests the
 * game sends are read back with next().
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

import valvonix.sg316.support.TestApp;

/**
 * The map and what is on it, moving, the HUD, the bottom bar, notices, the ride and sound,
 * entered the way the stand-in's world sends it.
 */
public class WorldTest extends InWorldTest {

    @Test
    public void enteringShowsTheMapsNpcsMobsItemsAndOtherCharacters() {
        // 1440 is the map width World.enter writes first.
        assertEquals(1440, gs.mapWidth);
        assertEquals(1, gs.mapCollision.polygons.length);
        // a block given in either turn is closed, clockwise on screen
        GoiRong_Polygon rock = gs.mapCollision.polygons[0];
        // Four corners plus the first point repeated give 5 points.
        assertEquals(5, rock.points.length);
        assertEquals(330, rock.left);
        assertEquals(250, rock.bottom);
        assertEquals(3, gs.vNpc.size());
        assertEquals(1, gs.vMob.size());
        assertEquals(80, ((Mob) gs.vMob.elementAt(0)).hp);
        assertEquals(1, gs.vItemMap.size());
        assertEquals("Other", ((GoiRong_Player) gs.vCharInMap.elementAt(0)).name);
        assertEquals(240, me.posX);
        // Worked: the segment from x 300 to 400 at y 200 crosses the rock (x 330-370, y 170-250).
        // The same segment at y 140 lies above the rock's top at 170.
        assertTrue(TestApp.onRender(() -> gs.hasEdge(MyXY.of(300, 200), MyXY.of(400, 200))));
        assertFalse(TestApp.onRender(() -> gs.hasEdge(MyXY.of(300, 140), MyXY.of(400, 140))));
    }

    @Test
    public void movementKeyAndJoystickWalkTheCharacterAndItsStopIsReported() throws Exception {
        // One LEFT press must leave the character at x 210, 30 px left of 240, with no pending
        // action.
        TestApp.key(Keys.LEFT);
        World.run(120, () -> me.pendingAction == null && me.posX == 210);
        assertEquals(210, me.posX);
        // The stop is reported as CMD_MOVE with the new x and y.
        Message m = next(GameScreen.CMD_MOVE);
        assertEquals(210, m.readShort());
        assertEquals(200, m.readShort());
        // the joystick: press its knob, drag right, hold
        GoiRong_JoystickPad pad = gs.joystick;
        // The pad's position is multiplied by zoomLevelCanvas to give the coordinates passed to
        // the input handler.
        int z = DataCenter.gI().zoomLevelCanvas;
        int kx = pad.posX + pad.width / 2;
        int ky = pad.posY + pad.height / 2;
        TestApp.onRender(() -> TestApp.input.touchDown(kx * z, ky * z, 0, 0));
        TestApp.frames(1);
        TestApp.onRender(() -> TestApp.input.touchDragged((kx + 30) * z, ky * z, 0));
        TestApp.frames(30);
        TestApp.onRender(() -> TestApp.input.touchUp((kx + 30) * z, ky * z, 0, 0));
        TestApp.frames(30);
        assertTrue("the joystick walks right", me.posX > 210);
    }

    @Test
    public void aTapWalksRoundTheRockAlongAFoundRoute() throws Exception {
        // (440, 180) lies past the rock's right side at 370, so a straight walk from 240 would
        // cross it.
        World.tapWorld(440, 180);
        // Either a found path or a pending action shows that the tap was handled.
        TestApp.await("a route", () -> GoiRong_PathFinder.hasPath() || me.pendingAction != null);
        Vector route = TestApp.onRender(() -> new Vector(GoiRong_PathFinder.getPath()));
        // Each leg between consecutive route points must stay clear of the rock.
        for (int i = 0; i + 1 < route.size(); i++) {
            MyXY a = (MyXY) route.elementAt(i);
            MyXY b = (MyXY) route.elementAt(i + 1);
            assertFalse("no leg crosses the rock", TestApp.onRender(() -> gs.hasEdge(a, b)));
        }
        World.run(600, () -> me.posX == 440 && me.pendingAction == null);
        assertEquals(440, me.posX);
    }

    @Test
    public void pathFinderGoesStraightRoundACornerOrOverTheTopAndGivesUpWhenWalledIn() {
        TestApp.onRender(() -> {
            // nothing in the way: straight
            Vector direct = GoiRong_PathFinder.findPath(MyXY.of(100, 200), MyXY.of(200, 260), true);
            assertEquals(2, direct.size());
            // the rock between: a detour over it (four points, its legs clear of the rock)
            Vector over = GoiRong_PathFinder.findPath(MyXY.of(300, 200), MyXY.of(400, 200), false);
            assertEquals(4, over.size());
            assertTrue(((MyXY) over.elementAt(1)).posY < 170);
            // walled in above: no route (null)
            gs.mapCollision = new GoiRong_Collision(new GoiRong_Polygon[] {gs.mapCollision.polygons[0],
                    box(0, 100, 1440, 160)});
            assertNull(GoiRong_PathFinder.findPath(MyXY.of(300, 200), MyXY.of(400, 200), false));
        });
    }

    /**
     * The box is built like the parsed rock: four corners with the first repeated to close it, and
     * bounds matching the corners.
     */
    private static GoiRong_Polygon box(int l, int t, int r, int b) {
        GoiRong_Polygon p = new GoiRong_Polygon();
        p.points = new MyXY[] {MyXY.of(l, t), MyXY.of(r, t), MyXY.of(r, b), MyXY.of(l, b), MyXY.of(l, t)};
        p.left = (short) l;
        p.top = (short) t;
        p.right = (short) r;
        p.bottom = (short) b;
        return p;
    }

    @Test
    public void walkingOntoAnItemPicksItUpAndItFliesAwayOrStaysWithTheServersText() throws Exception {
        TestApp.onRender(() -> {
            // The character is placed at (415, 150), above the herb at (420, 200), and the herb's
            // world point is clicked.
            me.setPosition(415, 150);
            gs.handleWorldClick(420, 200, false);
        });
        World.run(300, () -> me.posY == 200 && me.pendingAction == null);
        // the position comes first, then the pick-up
        next(GameScreen.CMD_MOVE);
        assertEquals(World.HERB_ITEM, next(GameScreen.CMD_PICK_UP).readInt());
        Writer w = new Writer();
        // Status 1 with the item id and a text leaves the item on the map and shows the text.
        w.writeByte(1);
        w.writeInt(World.HERB_ITEM);
        w.writeUTF("It is too far away.");
        InGame.push(game, GameScreen.CMD_PICK_UP, w);
        assertEquals(1, gs.vItemMap.size());
        assertTrue(TestApp.onRender(() -> GoiRong_MessageOverlay.getInstance().containsMessage("It is too far away.")));
        w = new Writer();
        // Status 0 with the item id and the picker's id starts the item collecting. It then leaves
        // vItemMap within 120 frames.
        w.writeByte(0);
        w.writeInt(World.HERB_ITEM);
        w.writeInt(World.CHAR_ID);
        InGame.push(game, GameScreen.CMD_PICK_UP, w);
        ItemMap item = (ItemMap) gs.vItemMap.elementAt(0);
        assertTrue(item.collecting);
        World.run(120, () -> gs.vItemMap.isEmpty());
        assertTrue("the item left the map", gs.vItemMap.isEmpty());
    }

    @Test
    public void hudButtonsFocusTheNearestAndActOnIt() throws Exception {
        GoiRong_Button target = gs.captionButtons[1];
        TestApp.click(target.posX + 2, target.posY + 2);
        // nearest first: the other character, 40 px away (the Slime is 60 px away)
        assertEquals(World.OTHER, gs.focusEntity.idEntity);
        // captionButtons[3] acts on the focused entity. For another character it opens a menu
        // aimed at that character.
        GoiRong_Button act = gs.captionButtons[3];
        TestApp.click(act.posX + 2, act.posY + 2);
        // another character (no fighting on this map): its menu
        assertTrue(TestApp.top() instanceof OptionMenu);
        assertEquals(gs.focusEntity, ((OptionMenu) TestApp.top()).target);
    }

    @Test
    public void hudHasASkillBarOfTheShortcutsAStageTimerAndBuffAndCloseButtonsThatRespond() throws Exception {
        // Skill 699 is copied into the skill list and the slots are reloaded. keyCodes[1] is set
        // to 1.
        TestApp.onRender(() -> {
            gs.skillList.addElement(DataCenter.gI().allSkills[699].copy());
            gs.loadSkillSlots();
            gs.keyCodes[1] = 1;
        });
        TestApp.frames(2);
        // one slot per key; the bar covers only the slots with a skill (not enabled) while it cools down
        Vector slots = gs.skillBar.skills;
        assertEquals(6, slots.size());
        assertFalse(((GoiRong_Widget) slots.elementAt(1)).enabled);
        assertTrue(((GoiRong_Widget) slots.elementAt(2)).enabled);
        // the buff icon and the close button stand down the right edge
        assertEquals(gs.width - 24, gs.buffIcon.posX);
        assertEquals(gs.buffIcon.posX, gs.buttonClose.posX);
        // After the tap, the effect panel must not be expanded.
        TestApp.tap(gs.buffIcon);
        assertFalse(gs.effectPanel.isExpanded());
        // The close button must clear a focus set on the Slime.
        TestApp.onRender(() -> gs.setFocus((Mob) gs.vMob.elementAt(0)));
        TestApp.frames(1);
        TestApp.tap(gs.buttonClose);
        assertNull(gs.focusEntity);
        Writer w = new Writer();
        // STAGE_TIMER carries 60000, which must end up in frameCount.
        w.writeByte(GoiRong_TalkHandler.STAGE_TIMER);
        w.writeInt(60000);
        InGame.push(game, GameScreen.CMD_NPC_TALK, w);
        assertEquals(60000, gs.frameCount);
    }

    /** Taps the bottom bar's button id, bringing the bar up first as the HUD's Menu button does. */
    private void barButton(int id) {
        // Screens are cleared first so the Menu click brings the bar up fresh. The 15 frames let
        // it come up before the tap.
        TestApp.onRender(() -> gs.removeAllScreens());
        GoiRong_Button menuButton = gs.captionButtons[0];
        TestApp.click(menuButton.posX + 2, menuButton.posY + 2);
        TestApp.frames(15);
        TestApp.tap(TestApp.button(gs.menuBar, id));
    }

    @Test
    public void menuBarButtonsOpenTheirWindowsSendTheirRequestsAndAskBeforeLogout() throws Exception {
        // Bar buttons 510, 1032 and 1035 open their windows. 508 sends CMD_SLOT_CLEAR with 72, and
        // 514 asks with an alert before logging out.
        barButton(510);
        assertTrue(TestApp.top() instanceof GoiRong_FunctionMenu);
        barButton(1032);
        assertTrue(TestApp.top() instanceof GoiRong_AltThirdTabScreen);
        // a wide window's nav buttons work: 5659 (the same icon as 510) opens the function menu
        barButton(1035);
        assertTrue(TestApp.top() instanceof GoiRong_EquipmentPanel);
        TestApp.frames(20);
        TestApp.tap(TestApp.button(TestApp.top(), 5659));
        assertTrue(TestApp.top() instanceof GoiRong_FunctionMenu);
        barButton(508);
        Message m = next(GameScreen.CMD_SLOT_CLEAR);
        assertEquals(72, m.readShort());
        barButton(514);
        assertTrue(TestApp.top() instanceof AlertScreen);
    }

    @Test
    public void tutorialPointerShowsTheBarButtonOfTheTaskStepAndGoesWithTheTask() throws Exception {
        // The task has 9 empty steps and is set on step 2. HUD_MENU then opens the bar that holds
        // the button the pointer points at.
        TestApp.onRender(() -> {
            DataTemplateTask task = new DataTemplateTask();
            task.id = 5;
            for (int i = 0; i < 9; i++) {
                task.vStep.addElement(new DataTemplateStep());
            }
            gs.setQuest(task, 2);
            gs.handleHudCommand(GameScreen.HUD_MENU);
        });
        TestApp.frames(20);
        TaskHelperPoint helper = DataCenter.gI().taskHelper;
        GoiRong_MenuBar bar = gs.menuBar;
        GoiRong_Button menu = TestApp.button(bar, 510);
        assertTrue(helper.isShow());
        // The pointer's x is the bar's x, plus the button's x inside the bar, plus 10.
        assertEquals(bar.posX + menu.posX + 10, helper.x);
        // it goes with the bar, comes back with it, and goes with the task
        TestApp.onRender(() -> gs.removeAllScreens());
        TestApp.frames(2);
        assertFalse(helper.isShow());
        TestApp.onRender(() -> gs.handleHudCommand(GameScreen.HUD_MENU));
        TestApp.frames(20);
        assertTrue(helper.isShow());
        TestApp.onRender(() -> gs.setQuest(null, -1));
        TestApp.frames(2);
        assertFalse(helper.isShow());
    }

    @Test
    public void escapeClosesTheTopPanel() {
        TestApp.onRender(() -> gs.openFunctionMenu());
        mScreen2 menu = TestApp.top();
        TestApp.key(Keys.ESCAPE);
        // The panel may leave over several frames, so up to 60 frames are run.
        World.run(60, () -> !gs.vecScreen.contains(menu));
        assertFalse(gs.vecScreen.contains(menu));
    }

    @Test
    public void noticePartsShowABubbleANoticeALogLineAndAHintThatGoAfterTheirTime() throws Exception {
        Writer w = new Writer();
        // One message carries four parts in a row: the NPC's bubble, a notice, a log line and a
        // hint.
        w.writeByte(GoiRong_TalkHandler.NPC_SAYS);
        w.writeShort(59);
        w.writeUTF("Welcome!");
        w.writeByte(GoiRong_TalkHandler.NOTICE);
        w.writeUTF("Hero defeated the Slime.");
        w.writeByte(GoiRong_TalkHandler.LOG_LINE);
        w.writeUTF("Other reached level 2.");
        w.writeByte(GoiRong_TalkHandler.HINT);
        w.writeUTF("Tap the Skills button.");
        InGame.push(game, GameScreen.CMD_NPC_TALK, w);
        assertNotNull(gs.getNpcById(59).bubble);
        assertEquals("Hero defeated the Slime.", GoiRong_NoticeBar.getInstance().current.text);
        GoiRong_Notice line = (GoiRong_Notice) GoiRong_NoticeBanner.getInstance().lines.lastElement();
        assertEquals("Other reached level 2.", line.text);
        assertEquals("Tap the Skills button.", GoiRong_Overlay.getInstance().current.text);
        // Up to 400 frames are run for both the hint and the notice to time out.
        World.run(400, () -> GoiRong_Overlay.getInstance().current == null
                && GoiRong_NoticeBar.getInstance().current == null);
        assertNull(GoiRong_Overlay.getInstance().current);
        assertNull(GoiRong_NoticeBar.getInstance().current);
    }

    @Test
    public void aRideComesForTheCharacterAndLeavesAgain() throws Exception {
        Writer w = new Writer();
        // RIDE carries the character id and two bytes. One follower is expected, owned by this
        // character, and it is gone within 400 frames.
        w.writeByte(GoiRong_TalkHandler.RIDE);
        w.writeInt(World.CHAR_ID);
        w.writeByte(1);
        w.writeByte(2);
        InGame.push(game, GameScreen.CMD_NPC_TALK, w);
        assertEquals(1, gs.followers.size());
        assertEquals(me, ((GoiRong_DragonRide) gs.followers.elementAt(0)).owner);
        World.run(400, () -> gs.followers.isEmpty());
        assertTrue(gs.followers.isEmpty());
    }

    @Test
    public void aMobOrItemThatComesBackAppearsOnTheMap() throws Exception {
        Writer w = new Writer();
        // Mob 12 (template 1, hp 160, at 900, 190) and item 22 (template 20, at 620, 240) are
        // added to the end of their lists.
        w.writeByte(GoiRong_TalkHandler.MOB_APPEARS);
        World.mob(w, 12, 1, 160, 900, 190);
        w.writeByte(GoiRong_TalkHandler.ITEM_APPEARS);
        World.item(w, 22, 20, 620, 240);
        InGame.push(game, GameScreen.CMD_NPC_TALK, w);
        assertEquals(2, gs.vMob.size());
        assertEquals(12, ((Mob) gs.vMob.lastElement()).id);
        assertEquals(620, ((ItemMap) gs.vItemMap.lastElement()).posX);
    }

    @Test
    public void aCharacterWhoEntersAfterYouIsOnTheMapAndNearbyUntilItLeaves() throws Exception {
        Writer w = new Writer();
        // The newcomer is written as World.enter writes other characters: id, player data and
        // position.
        w.writeByte(GoiRong_TalkHandler.CHAR_APPEARS);
        w.writeInt(32);
        InGame.writePlayer(w, "Newcomer");
        w.writeShort(600);
        w.writeShort(200);
        InGame.push(game, GameScreen.CMD_NPC_TALK, w);
        GoiRong_Player newcomer = gs.findCharacter(32);
        assertEquals("Newcomer", newcomer.name);
        w = new Writer();
        // SLOT_SOCIAL sent as command 60 opens the social panel, whose nearby list must include
        // the newcomer.
        w.writeByte(GoiRong_SocialHandler.SLOT_SOCIAL);
        w.writeByte(0);
        InGame.push(game, 60, w);
        assertTrue("listed nearby", ((GoiRong_SocialPanel) TestApp.top()).party.contains(newcomer));
        w = new Writer();
        // CHAR_LEAVES with id 32 removes the newcomer from vCharInMap.
        w.writeByte(GoiRong_TalkHandler.CHAR_LEAVES);
        w.writeInt(32);
        InGame.push(game, GameScreen.CMD_NPC_TALK, w);
        assertFalse(gs.vCharInMap.contains(newcomer));
    }

    @Test
    public void soundsLoadWhereFilesExistAreSkippedWhereNotAndFollowTheSetting() {
        // src/test/resources/sound/16 is the only sound file here (the click)
        TestApp.onRender(() -> {
            mSound s = mSound.gI();
            s.setSoundEnabled(true);
            try {
                assertNotNull(s.sounds[16]);
                assertNull(s.sounds[15]);
                assertTrue(mConfig.gI().readBoolean(0));
                int[] played = new int[1];
                // A proxy stands in for sound 16 and counts play calls. It returns 0L for methods
                // returning long, because returning null where a primitive is expected would throw
                // a NullPointerException.
                s.sounds[16] = (com.badlogic.gdx.audio.Sound) java.lang.reflect.Proxy.newProxyInstance(
                        getClass().getClassLoader(), new Class[] {com.badlogic.gdx.audio.Sound.class},
                        (proxy, m, args) -> {
                            if (m.getName().equals("play")) {
                                played[0]++;
                            }
                            return m.getReturnType() == long.class ? 0L : null;
                        });
                s.playClick();
                assertEquals(1, played[0]);
                // While muted, a click must not play.
                s.muted = true;
                s.playClick();
                assertEquals(1, played[0]);
                s.muted = false;
            } finally {
                // Sound is switched off in finally. That must empty sounds[16] and store false in
                // config slot 0, even when an assertion fails.
                s.setSoundEnabled(false);
            }
            assertNull(s.sounds[16]);
            assertFalse(mConfig.gI().readBoolean(0));
        });
    }
}
