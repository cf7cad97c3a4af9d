package valvonix.sg316;

import java.io.IOException;

/**
 * One row of a ranking list: a ranked player (or group) with its value. The ranking panels read
 * name, value and the columns of their tab; the server ranking list (GoiRong_RankingDialog) reads
 * its rows as text, two amounts and a colour.
 */
public final class GoiRong_RankEntry {
    public String name = "";
    public long value;
    public String detail = "";
    // 6 and 7 are the two kinds the top ranking filter keeps
    public int kind;
    // index into DataCenter.classes (0-based); on group rankings a second count
    public int classId;
    public String groupName = "";
    public long secondaryValue;

    // a row of the server ranking list
    public String text = "";
    public int startIndex;
    public int endIndex;
    public int color;

    /**
     * One ranking row: [U name][L value][U detail][B kind][B classId][U groupName][L secondaryValue]
     * (the same layout in the answers to -22 and -53).
     */
    public final void read(Message msg) throws IOException {
        this.name = msg.readUTF();
        this.value = msg.readLong();
        this.detail = msg.readUTF();
        this.kind = msg.readByte();
        this.classId = msg.readByte();
        this.groupName = msg.readUTF();
        this.secondaryValue = msg.readLong();
    }

    /** A ranking answer: [B n] then n rows. */
    public static GoiRong_RankEntry[] readList(Message msg) throws IOException {
        GoiRong_RankEntry[] entries = new GoiRong_RankEntry[msg.reader.readUnsignedByte()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new GoiRong_RankEntry();
            entries[i].read(msg);
        }
        return entries;
    }

    /** The value as the power rankings show it (short form, e.g. 1.2M). */
    public final String getValueText() {
        return GoiRong_Player.formatPower(this.value);
    }
}
