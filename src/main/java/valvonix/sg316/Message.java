package valvonix.sg316;

import java.io.IOException;

/**
 * One command to or from the server. Outgoing messages collect their payload in a Writer;
 * incoming ones read theirs through reader. On the wire: [B command][I length][payload].
 */
public final class Message {

    public byte command;
    public Reader reader;
    private Writer writer;

    public Message(byte command) {
        this.command = command;
        this.writer = new Writer();
    }

    public Message(byte command, byte[] data) {
        this.command = command;
        this.reader = new Reader(data);
    }

    // Every factory builds the same plain message; the names come from the different callers.
    public static Message create(byte command) {
        return new Message(command);
    }

    public static Message createDirect(byte command) {
        return new Message(command);
    }

    public static Message createMessage(byte command) {
        return new Message(command);
    }

    public static Message createSubMessage(byte command) {
        return new Message(command);
    }

    public static Message newMessage(byte command) {
        return new Message(command);
    }

    public static Message newSubMessage(byte command) {
        return new Message(command);
    }

    /**
     * The payload written so far (empty for an incoming message).
     */
    public final byte[] getData() {
        if (writer == null || writer.ba == null) {
            return new byte[0];
        }
        return writer.ba.toByteArray();
    }

    public final void writeByte(int value) throws IOException {
        writer.writeByte(value);
    }

    public final void writeShort(int value) throws IOException {
        writer.writeShort(value);
    }

    public final void writeInt(int value) throws IOException {
        writer.writeInt(value);
    }

    public final void writeLong(long value) throws IOException {
        writer.writeLong(value);
    }

    public final void writeBoolean(boolean value) throws IOException {
        writer.writeBoolean(value);
    }

    public final void writeUTF(String value) throws IOException {
        writer.writeUTF(value);
    }

    public final byte readByte() throws IOException {
        return reader.dis.readByte();
    }

    public final short readShort() throws IOException {
        return reader.dis.readShort();
    }

    public final int readInt() throws IOException {
        return reader.dis.readInt();
    }

    public final long readLong() throws IOException {
        return reader.dis.readLong();
    }

    public final boolean readBoolean() throws IOException {
        return reader.dis.readBoolean();
    }

    public final String readUTF() throws IOException {
        return reader.readUTF();
    }

    /**
     * Bytes left to read in an incoming message.
     */
    public final int available() {
        try {
            return reader == null ? 0 : reader.dis.available();
        } catch (Exception e) {
            return 0;
        }
    }

    public final void sendMessage() {
        Session.gI().sendMessage(this);
    }

    /**
     * Login commands connect first when the session is not open yet.
     */
    public final void sendLogin() {
        if (!Session.gI().isConnected()) {
            Session.gI().connect();
        }
        Session.gI().sendMessage(this);
    }

    public final void close() {
        if (writer != null) {
            writer.close();
        }
        if (reader != null) {
            reader.close();
        }
    }
}
