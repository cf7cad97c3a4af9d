package valvonix.sg316;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Read-side twin of Writer: network payloads and local records.
 */
public final class Reader {

    public DataInputStream dis;

    public Reader(byte[] data) {
        dis = new DataInputStream(new ByteArrayInputStream(data));
    }

    public Reader(DataInputStream dis) {
        this.dis = dis;
    }

    public final short readUnsignedByte() throws IOException {
        return (short) dis.readUnsignedByte();
    }

    /**
     * Reverse of Writer.writeUTF: a length byte 1..255 followed by that many indexes into
     * mFont.str, or a 0 byte followed by a standard DataInputStream UTF string.
     */
    public final String readUTF() throws IOException {
        int len = dis.readUnsignedByte();
        if (len == 0) {
            return dis.readUTF();
        }
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            int index = dis.readUnsignedByte();
            chars[i] = index < mFont.str.length() ? mFont.str.charAt(index) : mFont.str.charAt(0);
        }
        return new String(chars);
    }

    public final void close() {
        try {
            if (dis != null) {
                dis.close();
            }
        } catch (Exception e) {
            Utils.printlnException(e);
        }
    }
}
