package sg316stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Serves the game's data files over HTTP: GET /a/b.dat answers the file DIR/a/b.dat, or 404.
 * The client's download jobs fetch from DataCenter.serverUrl (http://127.0.0.1:19129/).
 * GET /versions.txt (the list CheckVersionScreen reads) answers DIR/versions.txt when there is
 * one, else a list made from the folder: one line "index file name name size 1" per file at the
 * top (sorted by name), then "index pack name name size version" per pack DIR/pack/VERSION/name
 * (its highest version).
 */
final class DataHttpServer {

    private final String host;
    private final int port;
    private final File root;
    private HttpServer server;

    DataHttpServer(String host, int port, File root) {
        this.host = host;
        this.port = port;
        this.root = root.getAbsoluteFile();
    }

    void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(null);
        server.start();
        System.out.println("[http] serving " + root + " on http://" + host + ":" + port() + "/");
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            // ".." is resolved by name (links inside the folder are served as files)
            java.nio.file.Path base = root.toPath().normalize();
            java.nio.file.Path p = base.resolve(path.replaceFirst("^/+", "")).normalize();
            File f = p.toFile();
            boolean inside = p.startsWith(base) && !p.equals(base);
            if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
                reply(ex, 405, "method not allowed\n".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/" + VERSION_LIST) && !f.isFile()) {
                byte[] data = versionList().getBytes(StandardCharsets.UTF_8);
                System.out.println("[http] 200 " + path + " (made from " + root + ")");
                reply(ex, 200, data);
            } else if (!inside || !f.isFile()) {
                System.out.println("[http] 404 " + path);
                reply(ex, 404, ("not found: " + path + "\n").getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] data = Files.readAllBytes(f.toPath());
                System.out.println("[http] 200 " + path + " (" + data.length + " bytes)");
                reply(ex, 200, data);
            }
        } finally {
            ex.close();
        }
    }

    static final String VERSION_LIST = "versions.txt";

    /** The version list made from the folder's files (see the class comment). */
    String versionList() throws IOException {
        StringBuilder sb = new StringBuilder("# index kind name record size version (stand-in server)\n");
        int index = 0;
        File[] files = root.listFiles();
        if (files == null) {
            return sb.toString();
        }
        java.util.Arrays.sort(files);
        for (File f : files) {
            String n = f.getName();
            if (f.isFile() && !n.startsWith(".") && !n.startsWith("README") && !n.equals(VERSION_LIST)) {
                sb.append(index++).append(" file ").append(n).append(' ').append(n).append(' ')
                        .append(Files.size(f.toPath())).append(" 1\n");
            }
        }
        File[] versions = new File(root, "pack").listFiles(File::isDirectory);
        if (versions != null) {
            java.util.Map<String, Integer> latest = new java.util.TreeMap<>();
            java.util.Map<String, Long> sizes = new java.util.HashMap<>();
            for (File v : versions) {
                int ver;
                try {
                    ver = Integer.parseInt(v.getName());
                } catch (NumberFormatException e) {
                    continue;
                }
                File[] packs = v.listFiles(File::isFile);
                for (int i = 0; packs != null && i < packs.length; i++) {
                    String n = packs[i].getName();
                    if (!latest.containsKey(n) || latest.get(n) < ver) {
                        latest.put(n, ver);
                        sizes.put(n, Files.size(packs[i].toPath()));
                    }
                }
            }
            for (java.util.Map.Entry<String, Integer> e : latest.entrySet()) {
                sb.append(index++).append(" pack ").append(e.getKey()).append(' ').append(e.getKey()).append(' ')
                        .append(sizes.get(e.getKey())).append(' ').append(e.getValue()).append('\n');
            }
        }
        return sb.toString();
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
