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
        LoopbackServer server = new LoopbackServer();
        LoginPCScreen login = TestApp.onRender(() -> (LoginPCScreen) DataCenter.gI().currentScreen);
        TestApp.onRender(() -> {
            login.tbUser.setString(name);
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
        server.sendAndWait(-127, w);
        for (int i = 0; i < 200 && !TestApp.onRender(() -> GameScreen.getInstance().isReady()); i++) {
            TestApp.frames(1);
        }
        TestApp.await("the game screen", () -> GameScreen.getInstance().isReady());
        return server;
    }
}
