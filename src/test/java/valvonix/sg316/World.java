package valvonix.sg316;

import valvonix.sg316.support.LoopbackServer;
import valvonix.sg316.support.TestApp;

/**
 * Enters the game on a small map, as the stand-in's world sends it (stubs/PROTOCOL.md, World): the
 * player at (240, 200); a rock (330-370, 170-250) with a walk line over it; the Elder (template
 * 3) at (140, 200), the Merchant (4) at (560, 190), the Guide (59) at (80, 230); a Slime (mob
 * MOB) at (300, 200); a Healing Herb (item HERB_ITEM) behind the rock at (420, 200); another
 * character OTHER at (200, 200). Talk parts are written with the helpers below.
 */
final class World {

    static final int CHAR_ID = 7;
    static final int MOB = 11;
    static final int HERB_ITEM = 21;
    static final int OTHER = 31;
    static final int HERB = 50;

    private World() {
    }

    static LoopbackServer enter(int... skills) throws Exception {
        Writer w = new Writer();
        // map: size, one block, one walk line
        w.writeShort(1440);
        w.writeShort(320);
        w.writeByte(1);
        shape(w, 330, 170, 370, 170, 370, 250, 330, 250);
        w.writeByte(1);
        shape(w, 300, 150, 400, 150);
        // NPCs
        w.writeByte(3);
        npc(w, 3, 140, 200);
        npc(w, 4, 560, 190);
        npc(w, 59, 80, 230);
        // mobs
        w.writeByte(1);
        mob(w, MOB, 0, 80, 300, 200);
        // items on the ground
        w.writeByte(1);
        item(w, HERB_ITEM, HERB, 420, 200);
        // other characters
        w.writeByte(1);
        w.writeInt(OTHER);
        InGame.writePlayer(w, "Other");
        w.writeShort(200);
        w.writeShort(200);
        if (skills.length > 0) {
            w.writeByte(skills.length);
            for (int s : skills) {
                w.writeShort(s);
            }
        }
        LoopbackServer server = InGame.enter("b2test", "Hero", w);
        TestApp.onRender(() -> GameScreen.getInstance().removeAllScreens());
        return server;
    }

    static void shape(Writer w, int... xy) throws Exception {
        w.writeByte(xy.length / 2);
        for (int v : xy) {
            w.writeShort(v);
        }
    }

    static void npc(Writer w, int template, int x, int y) throws Exception {
        w.writeByte(0);
        w.writeShort(template);
        w.writeShort(x);
        w.writeShort(y);
    }

    static void mob(Writer w, int id, int template, int hp, int x, int y) throws Exception {
        w.writeInt(id);
        w.writeShort(template);
        w.writeInt(hp);
        w.writeInt(80);
        w.writeShort(x);
        w.writeShort(y);
        w.writeByte(0);
    }

    static void item(Writer w, int id, int template, int x, int y) throws Exception {
        w.writeInt(id);
        w.writeShort(template);
        w.writeShort(x);
        w.writeShort(y);
    }

    /** Part 0: a menu with its action code (bag index -1). */
    static void menu(Writer w, String title, int actionCode, String... rows) throws Exception {
        w.writeByte(0);
        w.writeUTF(title);
        w.writeByte(rows.length);
        for (String r : rows) {
            w.writeUTF(r);
        }
        w.writeShort(actionCode);
        w.writeShort(-1);
    }

    /** Part 1: a dialogue of one page. */
    static void dialogue(Writer w, int stage, boolean claimable, int claimType, String text) throws Exception {
        w.writeByte(1);
        w.writeByte(stage);
        w.writeBoolean(claimable);
        w.writeShort(claimType);
        w.writeByte(4);
        w.writeByte(5);
        w.writeByte(1);
        w.writeUTF("Elder");
        w.writeByte(0);
        w.writeShort(-1);
        w.writeShort(-1);
        w.writeShort(-1);
        w.writeUTF(text);
    }

    /** Part 3: task 1 (item step, talk step, read step) on step, or none with step -1. */
    static void quest(Writer w, int step) throws Exception {
        w.writeByte(3);
        w.writeBoolean(step >= 0);
        if (step < 0) {
            return;
        }
        w.writeShort(1);
        w.writeUTF("Herbs");
        w.writeShort(3);
        w.writeBoolean(false);
        w.writeByte(3);
        step(w, 1, 1, 3, HERB, 2);
        step(w, 2, 0, 4, -1, 0);
        step(w, 3, 5, 3, -1, 0);
        w.writeByte(step);
    }

    private static void step(Writer w, int id, int type, int npc, int itemId, int count) throws Exception {
        w.writeShort(id);
        w.writeByte(type);
        w.writeShort(npc);
        w.writeShort(1);
        w.writeShort(0);
        w.writeShort(itemId);
        w.writeShort(count);
    }

    /** Part 2: a text. */
    static void text(Writer w, String text) throws Exception {
        w.writeByte(2);
        w.writeUTF(text);
    }

    /** A tap on the map at world point (x, y), through the program's input. */
    static void tapWorld(int x, int y) {
        GameScreen gs = TestApp.onRender(() -> GameScreen.getInstance());
        int vx = TestApp.get(gs, "viewX");
        int vy = TestApp.get(gs, "viewY");
        TestApp.click(x - vx, y - vy);
    }

    /** Frames until cond holds (at most n). */
    static void run(int n, java.util.function.BooleanSupplier cond) {
        for (int i = 0; i < n && !TestApp.onRender(() -> cond.getAsBoolean()); i++) {
            TestApp.frames(1);
        }
    }
}
