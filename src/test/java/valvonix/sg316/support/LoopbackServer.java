package valvonix.sg316.support;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import valvonix.sg316.DataCenter;
import valvonix.sg316.LoginPCScreen;
import valvonix.sg316.Message;
import valvonix.sg316.Reader;
import valvonix.sg316.Writer;

/**
 * The server end of the client's connection, on a free loopback port.
 *
 * Usage (after TestApp.start()):
 *   LoopbackServer server = new LoopbackServer();   // listening; client pointed at it (setting + DataCenter)
 *   ... make the client send (e.g. a login) ...
 *   LoopbackServer.Frame f = server.expect(-124);    // next frame the client sent, with that command
 *   Message m = f.message();                         // read its payload with the client's Message/Reader
 *   Writer w = new Writer(); w.writeByte(0); ...
 *   server.sendAndWait(-124, w);                     // frame to the client; waits until it was handled
 *   server.logIn("name", w);                         // log in from the login screen, answered with w
 *   server.dropClient();                             // a broken connection
 *   server.close();                                  // in @After; also ends the client's session
 * Frames are [B cmd][I len][payload] both ways; every connection the client makes is accepted and
 * its frames recorded in order (frames() lists all received so far).
 */
public final class LoopbackServer {

    private static final int TIMEOUT_MS = 5000;

    /** One frame the client sent. */
    public static final class Frame {
        public final byte cmd;
        public final byte[] payload;

        Frame(byte cmd, byte[] payload) {
            this.cmd = cmd;
            this.payload = payload;
        }

        public Reader reader() {
            return new Reader(payload);
        }

        public Message message() {
            return new Message(cmd, payload);
        }
    }

    public final int port;
    private final ServerSocket server;
    private final LinkedBlockingQueue<Frame> queue = new LinkedBlockingQueue<>();
    private final List<Frame> all = new ArrayList<>();
    private final List<Socket> open = new ArrayList<>();

    public LoopbackServer() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        port = server.getLocalPort();
        pointClient();
        Thread t = new Thread(this::acceptLoop, "loopback-accept");
        t.setDaemon(true);
        t.start();
    }

    /** The setting and DataCenter's connection target name this server. */
    public void pointClient() {
        System.setProperty("sg316.server", "127.0.0.1:" + port);
        TestApp.onRender(() -> DataCenter.gI().loadArrServer());
    }

    private void acceptLoop() {
        try {
            while (true) {
                Socket s = server.accept();
                synchronized (this) {
                    open.add(s);
                    notifyAll();
                }
                Thread r = new Thread(() -> readLoop(s), "loopback-read");
                r.setDaemon(true);
                r.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void readLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte cmd = in.readByte();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                Frame f = new Frame(cmd, data);
                synchronized (all) {
                    all.add(f);
                }
                queue.add(f);
            }
        } catch (IOException e) {
            // the client closed (a status probe closes at once)
        }
        synchronized (this) {
            open.remove(s);
        }
    }

    /** The newest connection still open (the client's session), or null. */
    private synchronized Socket client() {
        return open.isEmpty() ? null : open.get(open.size() - 1);
    }

    /** The next frame the client sends (waits up to 5 s). */
    public Frame next() {
        try {
            Frame f = queue.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (f == null) {
                throw new AssertionError("the client sent nothing");
            }
            return f;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The next frame, which must carry cmd. */
    public Frame expect(int cmd) {
        Frame f = next();
        if (f.cmd != (byte) cmd) {
            throw new AssertionError("expected command " + cmd + " but the client sent " + f.cmd);
        }
        return f;
    }

    /** The next frame if one comes within ms, else null. */
    public Frame poll(int ms) throws InterruptedException {
        return queue.poll(ms, TimeUnit.MILLISECONDS);
    }

    /** Every frame received so far. */
    public List<Frame> frames() {
        synchronized (all) {
            return new ArrayList<>(all);
        }
    }

    public void send(int cmd, Writer w) throws IOException {
        send(cmd, w.ba.toByteArray());
    }

    public void send(int cmd, byte[] payload) throws IOException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        Socket s;
        while ((s = client()) == null && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        if (s == null) {
            throw new AssertionError("the client has not connected");
        }
        synchronized (s) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeByte(cmd);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }
    }

    /** Sends the frame and waits until the client's handler has handled it. */
    public void sendAndWait(int cmd, Writer w) throws IOException {
        int before = TestApp.messagesHandled();
        send(cmd, w);
        TestApp.await("the client to handle " + cmd, () -> TestApp.messagesHandled() > before);
    }

    /**
     * Logs in as a player does on the desktop login screen (its two boxes, then "Log in"), takes
     * the client's -124 and answers it with reply (e.g. a character list); returns the -124.
     */
    public Frame logIn(String user, Writer reply) throws IOException {
        LoginPCScreen login = TestApp.onRender(() -> (LoginPCScreen) DataCenter.gI().currentScreen);
        TestApp.onRender(() -> {
            login.tbUser.setString(user);
            login.tbPass.setString("pw");
        });
        TestApp.tap(TestApp.button(login, 1001));
        Frame f = expect(-124);
        sendAndWait(-124, reply);
        return f;
    }

    /** Closes the client's connection from the server side (a broken connection). */
    public void dropClient() throws IOException {
        Socket s = client();
        if (s != null) {
            s.close();
        }
    }

    /** Stops listening and ends the client's session the way logout does. */
    public void close() throws IOException {
        server.close();
        TestApp.backToLogin();
        synchronized (this) {
            for (Socket s : open) {
                s.close();
            }
        }
    }
}
