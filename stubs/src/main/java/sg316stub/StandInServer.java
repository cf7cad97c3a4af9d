/*
 * STAND-IN SERVER. This is a small stand-in for the sg316 game's server, written so the client
 * can be run and tested on this machine. It is NOT the real game server and knows nothing of it:
 * it speaks the client's own framing and answers the client's commands from a little state of
 * its own (accounts, characters). See stubs/PROTOCOL.md (README: "The stand-in server").
 *
 * Start (from the repository root):  mvn -q -f stubs/pom.xml compile exec:java
 * Options (system properties or arguments): --port 19128 (game, TCP), --http-port 19129 (data
 * files over HTTP), --data DIR (files served over HTTP), --state FILE (accounts and characters,
 * default ~/.sg316-server/state.txt), --min-version N (oldest client ver1 accepted, default 0),
 * --host 127.0.0.1, --captcha-code NNNN (a fixed captcha code, for tests), --item-seed N (the item
 * panels' chances repeat).
 */
package sg316stub;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class StandInServer {

    static final int START_MAP_ID = 1;
    static final int START_X = 240;
    static final int START_Y = 200;

    final Store store;
    final int minVersion;
    private final String host;
    private final int port;
    private final List<Connection> connections = new ArrayList<>();
    /** The areas of the game, asked in turn for each command Connection does not answer itself. */
    final List<Service> services = new ArrayList<>();
    private ServerSocket serverSocket;
    private DataHttpServer http;

    StandInServer(String host, int port, Store store, int minVersion) {
        this.host = host;
        this.port = port;
        this.store = store;
        this.minVersion = minVersion;
        // the areas of the game (one Service each) are registered here
        // (social first: it takes -92 only while its prompt waits, -50 only without a payload)
        services.add(new ItemService(this));
        services.add(new SocialService(this));
        services.add(new WorldService(this));
        services.add(new ShopService(this));
        services.add(new EventService(this));
    }

    static String mapName(int mapId) {
        switch (mapId) {
            case 1:
                return "Starting Village";
            default:
                return "Map " + mapId;
        }
    }

    /** Opens the game port and accepts connections on a daemon thread. */
    void start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        Thread t = new Thread(this::acceptLoop, "standin-accept");
        t.setDaemon(true);
        t.start();
        System.out.println("[game] stand-in game server listening on " + host + ":" + port);
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                s.setTcpNoDelay(true);
                Connection c = new Connection(this, s);
                synchronized (connections) {
                    connections.add(c);
                }
                Thread t = new Thread(c, "standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    System.err.println("[game] accept failed: " + e);
                }
            }
        }
    }

    void remove(Connection c) {
        synchronized (connections) {
            connections.remove(c);
        }
        for (Service s : services) {
            s.left(c);
        }
    }

    /** The registered service of that class, or null. */
    <T extends Service> T service(Class<T> type) {
        for (Service s : services) {
            if (type.isInstance(s)) {
                return type.cast(s);
            }
        }
        return null;
    }

    /** The open connections (a copy). */
    List<Connection> connections() {
        synchronized (connections) {
            return new ArrayList<>(connections);
        }
    }

    boolean onlineElsewhere(Store.Account a, Connection self) {
        synchronized (connections) {
            for (Connection c : connections) {
                if (c != self && c.account == a) {
                    return true;
                }
            }
        }
        return false;
    }

    int kickOthers(Store.Account a, Connection self) {
        List<Connection> others = new ArrayList<>();
        synchronized (connections) {
            for (Connection c : connections) {
                if (c != self && c.account == a) {
                    others.add(c);
                }
            }
        }
        for (Connection c : others) {
            c.kick();
        }
        return others.size();
    }

    void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // ignore
        }
        synchronized (connections) {
            for (Connection c : connections) {
                c.close();
            }
        }
        if (http != null) {
            http.stop();
        }
    }

    private static String opt(String[] args, String name, String prop, String def) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--" + name)) {
                return args[i + 1];
            }
        }
        return System.getProperty(prop, def);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        String host = opt(args, "host", "sg316.host", "127.0.0.1");
        int port = Integer.parseInt(opt(args, "port", "sg316.port", "19128"));
        int httpPort = Integer.parseInt(opt(args, "http-port", "sg316.httpPort", "19129"));
        String data = opt(args, "data", "sg316.dataDir", "stubs/data");
        System.setProperty("sg316.dataDir", data);
        String state = opt(args, "state", "sg316.stateFile",
                System.getProperty("user.home") + File.separator + ".sg316-server" + File.separator + "state.txt");
        int minVersion = Integer.parseInt(opt(args, "min-version", "sg316.minVersion", "0"));
        // a fixed seed makes the item panels' chances repeat (ItemService)
        String itemSeed = opt(args, "item-seed", "sg316.itemSeed", "");
        if (!itemSeed.isEmpty()) {
            System.setProperty("sg316.itemSeed", itemSeed);
        }
        String captchaCode = opt(args, "captcha-code", "sg316.captchaCode", "");
        if (!captchaCode.isEmpty()) {
            System.setProperty("sg316.captchaCode", captchaCode);
        }

        System.out.println("== sg316 STAND-IN server (not the real game server) ==");
        StandInServer server = new StandInServer(host, port, new Store(new File(state)), minVersion);
        server.start();
        server.http = new DataHttpServer(host, httpPort, new File(data));
        server.http.start();
        System.out.println("[store] accounts and characters are kept in " + new File(state).getAbsolutePath());
        System.out.println("Press Ctrl+C to stop.");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
