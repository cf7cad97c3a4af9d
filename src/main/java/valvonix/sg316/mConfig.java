package valvonix.sg316;

/**
 * Player settings by small int key, kept in the record store between runs. An unset key reads
 * as -1 (false for readBoolean).
 */
public final class mConfig {

    private static final String RECORD = "arr_config";
    private static final int SIZE = 64;

    private static mConfig instance;

    private byte[] values;

    private mConfig() {
        values = new byte[SIZE];
        for (int i = 0; i < SIZE; i++) {
            values[i] = -1;
        }
        byte[] stored = Binary.read(RECORD);
        if (stored != null) {
            System.arraycopy(stored, 0, values, 0, Math.min(stored.length, SIZE));
        } else {
            // first run: sound and music on
            values[0] = 1;
            values[1] = 1;
        }
    }

    public static mConfig gI() {
        if (instance == null) {
            instance = new mConfig();
        }
        return instance;
    }

    public final byte readByte(int key) {
        return key >= 0 && key < SIZE ? values[key] : -1;
    }

    public final boolean readBoolean(int key) {
        return readByte(key) == 1;
    }

    public final void writeByte(int key, int value) {
        if (key < 0 || key >= SIZE) {
            return;
        }
        values[key] = (byte) value;
        save();
    }

    public final void writeBoolean(int key, boolean value) {
        writeByte(key, value ? 1 : 0);
    }

    private void save() {
        Binary.write(RECORD, values);
    }
}
