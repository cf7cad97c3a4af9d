package valvonix.sg316;

/**
 * One entry of the data server's version list: a single data file (stored as the record named
 * detail) or a data pack (fetched from dataPath + version + "/" + name).
 */
public final class DataVersion {

    public int index;
    public String name;
    public String detail;
    public boolean pack;
    public int size;
    public int version;
    public boolean isSkipUpdate;

    /**
     * Reads one line of the list: index, "file" or "pack", name, detail, size, version; null for
     * a blank or comment line.
     */
    public static DataVersion parse(String line) {
        line = line.trim();
        if (line.length() == 0 || line.startsWith("#")) {
            return null;
        }
        String[] p = line.split("\\s+");
        DataVersion v = new DataVersion();
        v.index = Integer.parseInt(p[0]);
        v.pack = p[1].equalsIgnoreCase("pack");
        v.name = p[2];
        v.detail = p.length > 3 ? p[3] : p[2];
        v.size = p.length > 4 ? Integer.parseInt(p[4]) : -1;
        v.version = p.length > 5 ? Integer.parseInt(p[5]) : 1;
        return v;
    }

    /** True when the stored copy differs from the listed one. */
    public final boolean isNewer() {
        if (pack) {
            return DataCenter.getVersion(name) < version;
        }
        return Binary.readInt("arr_check_" + index) != size;
    }
}
