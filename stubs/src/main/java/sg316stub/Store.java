package sg316stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Accounts and characters, kept in memory and written to a small text file after each change.
 * Account names and character names are unique ignoring case.
 */
final class Store {

    static final int MAX_CHARS = 3;
    static final int MAX_NAME = 12;

    static final class Account {
        String name;
        String password;
        int failures;          // wrong passwords since the last good login
        boolean welcomed;      // the welcome notice (-125) was confirmed
        final List<Char> chars = new ArrayList<>();
    }

    static final class Char {
        int id;
        String name;
        int charClass;         // 1..4
        int level;
        long power;
        long exp;              // experience gathered within the level
        int head, body, leg;
        int hp, maxHp;
        int mapId;
        int x, y;
        Inventory inv;         // bag, chest, equipment and purse

        /** The character's items and money (a starting bag for a character saved without them). */
        synchronized Inventory inventory() {
            if (inv == null) {
                inv = Inventory.starting();
            }
            return inv;
        }
    }

    static final class Form {
        int id;
        String code;
        String name;
        String account;
    }

    private final File file;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Form> forms = new ArrayList<>();
    private int nextCharId = 1;
    private int nextGuest = 1;

    Store(File file) {
        this.file = file;
        load();
    }

    static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    synchronized Account find(String name) {
        return accounts.get(key(name));
    }

    synchronized Account create(String name, String password) {
        Account a = new Account();
        a.name = name;
        a.password = password;
        accounts.put(key(name), a);
        save();
        return a;
    }

    synchronized String nextGuestName() {
        String n;
        do {
            n = "guest" + (nextGuest++);
        } while (accounts.containsKey(key(n)));
        save();
        return n;
    }

    synchronized boolean charNameTaken(String name) {
        for (Account a : accounts.values()) {
            for (Char c : a.chars) {
                if (c.name.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** New character with the class's starting values; classIndex is 0-based as the client sends it. */
    synchronized Char createChar(Account a, int classIndex, String name) {
        Char c = new Char();
        c.id = nextCharId++;
        c.name = name;
        c.charClass = classIndex + 1;
        c.level = 1;
        c.maxHp = 100 + 20 * c.charClass;
        c.hp = c.maxHp;
        c.power = 1000L + 250L * c.charClass;
        c.head = c.charClass;
        c.body = c.charClass;
        c.leg = c.charClass;
        c.mapId = StandInServer.START_MAP_ID;
        c.x = StandInServer.START_X;
        c.y = StandInServer.START_Y;
        c.inv = Inventory.starting();
        a.chars.add(c);
        save();
        return c;
    }

    synchronized Form findForm(String code) {
        for (Form f : forms) {
            if (f.code.equalsIgnoreCase(code)) {
                return f;
            }
        }
        return null;
    }

    synchronized Form addForm(int id, String code, String name, String account) {
        Form f = new Form();
        f.id = id;
        f.code = code;
        f.name = name;
        f.account = account == null ? "" : account;
        forms.add(f);
        save();
        return f;
    }

    synchronized void save() {
        if (file == null) {
            return;
        }
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            File tmp = new File(file.getPath() + ".tmp");
            try (PrintWriter w = new PrintWriter(tmp, StandardCharsets.UTF_8)) {
                w.println("# sg316 stand-in server state (not the real game server's data)");
                w.println("N\t" + nextCharId + "\t" + nextGuest);
                for (Account a : accounts.values()) {
                    w.println("A\t" + a.name + "\t" + a.password + "\t" + a.failures + "\t" + (a.welcomed ? 1 : 0));
                    for (Char c : a.chars) {
                        w.println("C\t" + a.name + "\t" + c.id + "\t" + c.name + "\t" + c.charClass + "\t" + c.level + "\t"
                                + c.power + "\t" + c.head + "\t" + c.body + "\t" + c.leg + "\t" + c.hp + "\t" + c.maxHp + "\t"
                                + c.mapId + "\t" + c.x + "\t" + c.y + "\t" + c.exp);
                        if (c.inv != null) {
                            c.inv.save(w, c.id);
                        }
                    }
                }
                for (Form f : forms) {
                    w.println("F\t" + f.id + "\t" + f.code + "\t" + f.name + "\t" + f.account);
                }
            }
            Files.move(tmp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            System.err.println("[store] cannot save " + file + ": " + e);
        }
    }

    private void load() {
        if (file == null || !file.exists()) {
            return;
        }
        try (BufferedReader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Map<String, Char> byId = new java.util.HashMap<>();
            String line;
            while ((line = r.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] p = line.split("\t", -1);
                switch (p[0]) {
                    case "N":
                        nextCharId = Integer.parseInt(p[1]);
                        nextGuest = Integer.parseInt(p[2]);
                        break;
                    case "A": {
                        Account a = new Account();
                        a.name = p[1];
                        a.password = p[2];
                        a.failures = Integer.parseInt(p[3]);
                        a.welcomed = "1".equals(p[4]);
                        accounts.put(key(a.name), a);
                        break;
                    }
                    case "C": {
                        Account a = accounts.get(key(p[1]));
                        if (a == null) {
                            break;
                        }
                        Char c = new Char();
                        c.id = Integer.parseInt(p[2]);
                        c.name = p[3];
                        c.charClass = Integer.parseInt(p[4]);
                        c.level = Integer.parseInt(p[5]);
                        c.power = Long.parseLong(p[6]);
                        c.head = Integer.parseInt(p[7]);
                        c.body = Integer.parseInt(p[8]);
                        c.leg = Integer.parseInt(p[9]);
                        c.hp = Integer.parseInt(p[10]);
                        c.maxHp = Integer.parseInt(p[11]);
                        c.mapId = Integer.parseInt(p[12]);
                        c.x = Integer.parseInt(p[13]);
                        c.y = Integer.parseInt(p[14]);
                        c.exp = p.length > 15 ? Long.parseLong(p[15]) : 0;
                        a.chars.add(c);
                        byId.put(p[2], c);
                        nextCharId = Math.max(nextCharId, c.id + 1);
                        break;
                    }
                    case "M":
                    case "I": {
                        Char c = byId.get(p[1]);
                        if (c != null) {
                            if (c.inv == null) {
                                c.inv = new Inventory();
                            }
                            c.inv.load(p);
                        }
                        break;
                    }
                    case "F": {
                        Form f = new Form();
                        f.id = Integer.parseInt(p[1]);
                        f.code = p[2];
                        f.name = p[3];
                        f.account = p[4];
                        forms.add(f);
                        break;
                    }
                    default:
                        break;
                }
            }
            System.out.println("[store] loaded " + accounts.size() + " account(s) from " + file);
        } catch (Exception e) {
            System.err.println("[store] cannot read " + file + " (starting empty): " + e);
        }
    }

    /** The state file (null: kept in memory only). */
    File file() {
        return file;
    }

    /** The character of that name (ignoring case), or null. */
    synchronized Char findChar(String name) {
        for (Account a : accounts.values()) {
            for (Char c : a.chars) {
                if (c.name.equalsIgnoreCase(name)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The character of that id, or null. */
    synchronized Char findChar(int id) {
        for (Account a : accounts.values()) {
            for (Char c : a.chars) {
                if (c.id == id) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Every character of every account. */
    synchronized List<Char> allChars() {
        List<Char> l = new ArrayList<>();
        for (Account a : accounts.values()) {
            l.addAll(a.chars);
        }
        return l;
    }

    /** Writes text to file through a temporary file, so a stop halfway leaves the old file whole. */
    static void replace(File file, String text) throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        Files.write(tmp.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** replace, a failure only reported (null file: nothing is kept). */
    static void write(File file, String text) {
        if (file == null) {
            return;
        }
        try {
            replace(file, text);
        } catch (IOException e) {
            System.err.println("[store] cannot save " + file + ": " + e);
        }
    }

    /** The lines of file split at tabs, comments left out; none when it is missing or unreadable. */
    static List<String[]> read(File file) {
        List<String[]> l = new ArrayList<>();
        if (file == null || !file.isFile()) {
            return l;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    l.add(line.split("\t", -1));
                }
            }
        } catch (IOException e) {
            System.err.println("[store] cannot read " + file + ": " + e);
        }
        return l;
    }
}
