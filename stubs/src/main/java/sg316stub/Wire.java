package sg316stub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * The client's wire format: frames [B command][I length][payload] both ways; strings as the
 * client's Writer.writeUTF writes them (1..255 chars: length byte + one index per char into
 * TABLE; otherwise a 0 byte + DataOutputStream.writeUTF).
 */
final class Wire {

    /** The client's character table (mFont.str); index 0 is what unknown characters become. */
    static final String TABLE =
            "? abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,:;!-_()[]{}<>/\\'\"@#$%^&*+=~`|";

    static final int MAX_FRAME = 1 << 20;

    private Wire() {
    }

    /** Reads one frame; null at a clean end of stream. */
    static Frame readFrame(DataInputStream in) throws IOException {
        int cmd = in.read();
        if (cmd < 0) {
            return null;
        }
        int len = in.readInt();
        if (len < 0 || len > MAX_FRAME) {
            throw new IOException("bad frame length " + len);
        }
        byte[] data = new byte[len];
        in.readFully(data);
        return new Frame((byte) cmd, data);
    }

    static void writeFrame(DataOutputStream out, byte cmd, byte[] payload) throws IOException {
        out.writeByte(cmd);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    static final class Frame {
        final byte cmd;
        final byte[] data;

        Frame(byte cmd, byte[] data) {
            this.cmd = cmd;
            this.data = data;
        }

        In in() {
            return new In(data);
        }
    }

    /** Payload reader. */
    static final class In {
        private final DataInputStream dis;

        In(byte[] data) {
            dis = new DataInputStream(new ByteArrayInputStream(data));
        }

        int remaining() throws IOException {
            return dis.available();
        }

        byte readByte() throws IOException {
            return dis.readByte();
        }

        short readShort() throws IOException {
            return dis.readShort();
        }

        int readInt() throws IOException {
            return dis.readInt();
        }

        long readLong() throws IOException {
            return dis.readLong();
        }

        boolean readBoolean() throws IOException {
            return dis.readBoolean();
        }

        String readUTF() throws IOException {
            int len = dis.readUnsignedByte();
            if (len == 0) {
                return dis.readUTF();
            }
            StringBuilder sb = new StringBuilder(len);
            for (int i = 0; i < len; i++) {
                int idx = dis.read();
                if (idx < 0) {
                    throw new EOFException();
                }
                sb.append(idx < TABLE.length() ? TABLE.charAt(idx) : TABLE.charAt(0));
            }
            return sb.toString();
        }
    }

    /** Payload writer. */
    static final class Out {
        private final ByteArrayOutputStream ba = new ByteArrayOutputStream();
        private final DataOutputStream dos = new DataOutputStream(ba);

        Out writeByte(int v) {
            try {
                dos.writeByte(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out writeShort(int v) {
            try {
                dos.writeShort(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out writeInt(int v) {
            try {
                dos.writeInt(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out writeLong(long v) {
            try {
                dos.writeLong(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out writeBoolean(boolean v) {
            try {
                dos.writeBoolean(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out writeBytes(byte[] b) {
            try {
                dos.write(b);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out writeUTF(String s) {
            try {
                if (s.length() <= 0 || s.length() > 255) {
                    dos.writeByte(0);
                    dos.writeUTF(s);
                } else {
                    dos.writeByte(s.length());
                    for (int i = 0; i < s.length(); i++) {
                        int idx = TABLE.indexOf(s.charAt(i));
                        dos.writeByte(idx < 0 ? 0 : idx);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        byte[] toByteArray() {
            return ba.toByteArray();
        }
    }
}
