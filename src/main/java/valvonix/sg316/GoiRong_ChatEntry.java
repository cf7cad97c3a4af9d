package valvonix.sg316;

/**
 * One line of a chat log: who said it, the text, the channel (send rank) it came on and, for a
 * voice message, the name its clip is stored under ("" when none).
 */
public final class GoiRong_ChatEntry {
    public String name;
    public String text;
    public int rank;
    public String voiceName = "";

    public GoiRong_ChatEntry(String name, String text, int rank) {
        this.name = name;
        this.text = text;
        this.rank = rank;
    }

    public final boolean hasVoice() {
        return this.voiceName != null && this.voiceName.length() > 0;
    }
}
