package valvonix.sg316;

import valvonix.sg316.support.LoopbackServer;
import valvonix.sg316.support.TestApp;

/** Logs in through the login screen and enters the game with one character (the social and settings tests). */
final class InGame {

    static final int CHAR_ID = 7;

    private InGame() {
    }

    /** The player record of GoiRong_Player.read. */
    static void writePlayer(Writer w, String name) throws Exception {
        w.writeUTF(name);
        w.writeByte(1);
        w.writeInt(10);
        w.writeLong(1000);
        w.writeShort(1);
        w.writeShort(1);
        w.writeShort(1);
        w.writeInt(100);
        w.writeInt(100);
    }

    /** A new LoopbackServer, logged in as name and in the game (map 1) once the loading bar is gone. */
    static LoopbackServer enter(String name) throws Exception {
        return enter(name, null);
    }

    /** The same, the -127 answer carrying world (the map and what stands on it, as stubs/PROTOCOL.md's World gives it) when not null. */
    static LoopbackServer enter(String name, Writer world) throws Exception {
        return enter(name, name, world);
    }

    /** The same, logging in as user. */
    static LoopbackServer enter(String user, String name, Writer world) throws Exception {
        LoopbackServer server = new LoopbackServer();
        LoginPCScreen login = TestApp.onRender(() -> (LoginPCScreen) DataCenter.gI().currentScreen);
        TestApp.onRender(() -> {
            login.tbUser.setString(user);
            login.tbPass.setString("pw");
        });
        TestApp.tap(TestApp.button(login, 1001));
        server.expect(-124);
        Writer w = new Writer();
        w.writeByte(0);
        w.writeByte(1);
        w.writeInt(CHAR_ID);
        writePlayer(w, name);
        server.sendAndWait(-124, w);
        w = new Writer();
        w.writeByte(0);
        w.writeInt(CHAR_ID);
        writePlayer(w, name);
        w.writeShort(1);
        w.writeUTF("Village");
        w.writeShort(240);
        w.writeShort(200);
        if (world != null) {
            byte[] b = world.ba.toByteArray();
            for (int i = 0; i < b.length; i++) {
                w.writeByte(b[i]);
            }
        }
        server.sendAndWait(-127, w);
        for (int i = 0; i < 200 && !TestApp.onRender(() -> GameScreen.getInstance().isReady()); i++) {
            TestApp.frames(1);
        }
        TestApp.await("the game screen", () -> GameScreen.getInstance().isReady());
        return server;
    }

    /** Taps the line of the open popup menu whose caption is text (the menu's own tap path). */
    static void pick(GoiRong_PopupMenu menu, String text) {
        int line = TestApp.onRender(() -> java.util.Arrays.asList(menu.data.lines).indexOf(text));
        if (line < 0) {
            throw new AssertionError("no line " + text + " in " + java.util.Arrays.toString(menu.data.lines));
        }
        boolean titled = menu.data.title != null && menu.data.title.length() > 0;
        TestApp.click(menu.getOffsetX() + 10, menu.getOffsetY() + (titled ? GoiRong_PopupMenu.ROW + 2 : 2)
                + line * GoiRong_PopupMenu.ROW + GoiRong_PopupMenu.ROW / 2);
    }

    /** Sends the server message cmd with what w holds and waits until the client handled it. */
    static void push(LoopbackServer server, int cmd, Writer w) throws Exception {
        server.sendAndWait(cmd, w);
        TestApp.frames(2);
    }

    /** Whether the message overlay shows text (or holds it back for the next free moment). */
    static boolean shown(String text) {
        return TestApp.onRender(() -> {
            GoiRong_MessageOverlay overlay = GoiRong_MessageOverlay.getInstance();
            for (Object o : overlay.history) {
                if (((GoiRong_OverlayMessage) o).text.equals(text)) {
                    return true;
                }
            }
            return overlay.containsMessage(text);
        });
    }

    /** Accepts the confirm alert on top (MainScreen.showConfirm): its button id goes to the asking screen. */
    static void confirm(int id) {
        TestApp.tap(TestApp.button(TestApp.top(), id));
    }
}
