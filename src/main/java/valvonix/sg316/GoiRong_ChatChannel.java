package valvonix.sg316;

import java.util.Vector;

/**
 * What one chat log keeps while no chat window is open: its lines, how many of them were read,
 * and whether a line came since the log was last scrolled to its end.
 */
public final class GoiRong_ChatChannel {
    public static final int MAX_LINES = 60;
    public Vector entries = new Vector();
    public int readCount;
    public boolean hasNew;

    public final void add(GoiRong_ChatEntry entry) {
        this.entries.addElement(entry);
        while (this.entries.size() > MAX_LINES) {
            this.entries.removeElementAt(0);
            if (this.readCount > 0) {
                this.readCount--;
            }
        }
        this.hasNew = true;
    }
}
