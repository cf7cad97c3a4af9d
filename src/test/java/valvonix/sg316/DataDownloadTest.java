/*
 * Runs the check screen's data download against an HttpServer on the loopback. The server answers
 * each path with its bytes from `files`, or with a 404, and records every path asked in `asked`.
 * Before each test, setup starts the server on a free port, points DataCenter's serverUrl at it
 * and returns to the login screen. After each test, teardown stops the server, restores the URL
 * and deletes the stored entries whose names start with the test prefixes. runCheck waits for the
 * check to end and for the login screen to come back.
 */
package valvonix.sg316;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.tgame.model.Caption;

import valvonix.sg316.support.TestApp;

/**
 * The data download of CheckVersionScreen (GoiRong_FileDownload, GoiRong_PackDownload), here
 * started as the update alert's button 20000 starts it again, from a data server on the loopback.
 */
public class DataDownloadTest {

    private HttpServer http;
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * The handler appends from the server's own thread while the test thread reads, so the list
     * must allow concurrent use.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private String serverUrl;

    @BeforeClass
    public static void start() {
        TestApp.start();
    }

    @Before
    public void open() throws Exception {
        // Port 0 takes any free port and backlog 0 the system default, so tests never depend on a
        // fixed port.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            asked.add(path);
            byte[] body = files.get(path);
            // A length of -1 means no response body, which is what the 404 of an unknown path
            // sends.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(body);
                }
            }
            // Closing the exchange here also ends the 404 answers, which never open the body
            // stream.
            ex.close();
        });
        http.start();
        serverUrl = DataCenter.gI().serverUrl;
        DataCenter.gI().serverUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        TestApp.backToLogin();
    }

    @After
    public void stop() {
        http.stop(0);
        DataCenter.gI().serverUrl = serverUrl;
        // Removes whatever a test downloaded or recorded, so the next test finds none of it.
        Binary.deleteWithNameStart("dl_");
        Binary.deleteWithNameStart("ver_dl");
        Binary.deleteWithNameStart("arr_check_");
    }

    /** A pack: [S n] n x ([UTF name][I len][bytes]). */
    private static byte[] pack(String name, byte[] data) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        // One record: pack("dl_pack_record", "abc") is 2 + (2 + 14) + 4 + 3 = 25 bytes, the count
        // that the list line then announces.
        out.writeShort(1);
        out.writeUTF(name);
        out.writeInt(data.length);
        out.write(data);
        return b.toByteArray();
    }

    /** The check runs (its loading bar up) until the login screen is current again. */
    private static void runCheck() {
        TestApp.await("the check", () -> CheckVersionScreen.state == CheckVersionScreen.loginState);
        TestApp.await("the login screen", () -> {
            // Each poll runs one canvas update, so the screen change that follows the check can
            // advance while it is awaited.
            AppListener.gI().canvas.update();
            return DataCenter.gI().currentScreen instanceof LoginScreen;
        });
    }

    @Test
    public void updateButtonFetchesTheNewerFileAndPackAndStoresThem() throws Exception {
        byte[] pack = pack("dl_pack_record", "abc".getBytes("UTF-8"));
        // Each list line gives an index, a kind, two names, the byte count served (5 for "hello")
        // and a version; the pack's version 1 also appears in its path below.
        files.put("/versions.txt", ("# list\n0 file dl_file dl_file 5 1\n1 pack dl_pack dl_pack " + pack.length + " 1\n")
                .getBytes("UTF-8"));
        files.put("/dl_file", "hello".getBytes("UTF-8"));
        files.put("/pack/1/dl_pack", pack);
        MainScreen login = TestApp.onRender(() -> DataCenter.gI().currentScreen);
        TestApp.onRender(() -> login.showAlertWithButtons("New data is out.", 20000, 10001, null));
        TestApp.tap(TestApp.button(TestApp.top(), 20000));
        assertEquals(Caption.updating, ((AlertScreen) TestApp.top()).text);
        // the notice shows for 50 frames, then the session ends and the check starts again
        TestApp.render(50);
        assertTrue(TestApp.onRender(() -> DataCenter.gI().currentScreen instanceof CheckVersionScreen));
        runCheck();

        assertTrue(asked.contains("/versions.txt"));
        assertArrayEquals("hello".getBytes("UTF-8"), Binary.read("dl_file"));
        assertArrayEquals("abc".getBytes("UTF-8"), Binary.read("dl_pack_record"));
        assertEquals(1, DataCenter.getVersion("dl_pack"));

        // stored now: the next check fetches only the list
        asked.clear();
        // A new check screen runs the check again without the alert.
        TestApp.onRender(() -> DataCenter.gI().currentScreen = new CheckVersionScreen());
        runCheck();
        assertEquals(List.of("/versions.txt"), asked);
    }

    @Test
    public void aFailedDownloadSkipsTheRestAndStartsWithTheStoredData() throws Exception {
        // dl_gone has no entry in files, so the server answers it with 404.
        files.put("/versions.txt", "0 file dl_gone dl_gone 3 1\n1 file dl_next dl_next 4 1\n".getBytes("UTF-8"));
        files.put("/dl_next", "next".getBytes("UTF-8"));
        TestApp.onRender(() -> DataCenter.gI().currentScreen = new CheckVersionScreen());
        runCheck();
        assertTrue(asked.contains("/dl_gone"));
        // After the failed download, the next line of the list is never requested.
        assertTrue(!asked.contains("/dl_next"));
        assertNull(Binary.read("dl_gone"));
        // Loading still counts as done, using the data already stored.
        assertTrue(DataCenter.loadDone());
    }
}
