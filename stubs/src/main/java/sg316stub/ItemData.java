package sg316stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parts of the client's template data (arr_data, the file the stand-in serves) that the
 * server's item rules need: item templates, option templates, the upgrade tables. Read once from
 * the data folder (system property sg316.dataDir, else stubs/data, data, src/main/resources).
 */
final class ItemData {

    static final class ItemTemplate {
        int id;
        int type;
        String name;
        int level;
        int charClass;          // 1-based, 0 every class
        String options = "";    // the template's own options, "id,value;..."
    }

    static final class OptionTemplate {
        int id;
        int type;
        String name;
    }

    final Map<Integer, ItemTemplate> items = new HashMap<>();
    final Map<Integer, OptionTemplate> options = new HashMap<>();
    /** [upgrade]: weight|itemId|value, powerTierA..C, costTierA..C, upgradeCosts. */
    final Map<Integer, Integer> weights = new HashMap<>();
    final Map<String, int[]> tables = new HashMap<>();
    final Map<String, Integer> optionItems = new HashMap<>();
    long[] expTable = new long[0];
    long[] costTable = new long[0];
    long[] levelCosts = new long[0];
    /** [expLevels]: the experience each level needs to reach the next (level 1 the first). */
    long[] expLevels = new long[0];

    private static ItemData instance;

    static synchronized ItemData get() {
        if (instance == null) {
            instance = new ItemData();
            File f = find();
            if (f == null) {
                System.err.println("[items] arr_data not found: item templates are unknown");
            } else {
                try {
                    instance.read(f);
                } catch (IOException e) {
                    System.err.println("[items] cannot read " + f + ": " + e);
                }
            }
        }
        return instance;
    }

    /** arr_data in the data folder (sg316.dataDir, which --data sets) or the usual places; null when none. */
    static File find() {
        String[] dirs = {System.getProperty("sg316.dataDir", "stubs/data"), "stubs/data", "data", "src/main/resources",
                "../src/main/resources"};
        for (String d : dirs) {
            File f = new File(d, "arr_data");
            if (f.isFile()) {
                return f;
            }
        }
        return null;
    }

    void read(File f) throws IOException {
        String section = "";
        try (BufferedReader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[")) {
                    section = line.substring(1, line.indexOf(']'));
                    continue;
                }
                String[] p = line.split("\\|", -1);
                try {
                    readRecord(section, p);
                } catch (RuntimeException e) {
                    System.err.println("[items] bad record in [" + section + "]: " + line);
                }
            }
        }
    }

    private void readRecord(String section, String[] p) {
        switch (section) {
            case "items": {
                ItemTemplate t = new ItemTemplate();
                t.id = Integer.parseInt(p[0]);
                t.type = Integer.parseInt(p[1]);
                t.name = p[2];
                t.level = Integer.parseInt(p[3]);
                t.charClass = Integer.parseInt(p[6]);
                t.options = p.length > 8 ? p[8] : "";
                items.put(t.id, t);
                break;
            }
            case "itemOptions": {
                OptionTemplate t = new OptionTemplate();
                t.id = Integer.parseInt(p[0]);
                t.type = Integer.parseInt(p[1]);
                t.name = p[3];
                options.put(t.id, t);
                break;
            }
            case "upgrade":
                if (p[0].equals("weight")) {
                    weights.put(Integer.parseInt(p[1]), Integer.parseInt(p[2]));
                } else {
                    String[] v = p[1].split(",");
                    int[] a = new int[v.length];
                    for (int i = 0; i < v.length; i++) {
                        a[i] = Integer.parseInt(v[i].trim());
                    }
                    tables.put(p[0], a);
                }
                break;
            case "optionItems":
                optionItems.put(p[0], Integer.parseInt(p[1]));
                break;
            case "expTable":
                expTable = longs(p);
                break;
            case "costTable":
                costTable = longs(p);
                break;
            case "levelCosts":
                levelCosts = longs(p);
                break;
            case "expLevels":
                expLevels = longs(p);
                break;
            default:
                break;
        }
    }

    private static long[] longs(String[] p) {
        List<Long> l = new ArrayList<>();
        for (String s : p) {
            if (!s.trim().isEmpty()) {
                l.add(Long.parseLong(s.trim()));
            }
        }
        long[] a = new long[l.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = l.get(i);
        }
        return a;
    }

    /** The template's type, -1 for an unknown id. */
    int type(int id) {
        ItemTemplate t = items.get(id);
        return t == null ? -1 : t.type;
    }

    String name(int id) {
        ItemTemplate t = items.get(id);
        return t == null ? "#" + id : t.name;
    }

    /** Equipment: template types 0..15 (the equipment slot is the type). */
    boolean isEquipment(int id) {
        int type = type(id);
        return type >= 0 && type <= 15;
    }

    int optionType(int optionId) {
        OptionTemplate t = options.get(optionId);
        return t == null ? -1 : t.type;
    }

    int[] table(String name) {
        int[] t = tables.get(name);
        return t == null ? new int[0] : t;
    }
}
