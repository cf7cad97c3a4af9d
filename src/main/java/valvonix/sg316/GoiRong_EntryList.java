package valvonix.sg316;

import java.util.Vector;

public final class GoiRong_EntryList {
    public Vector entries;
    public int kind;
    public int extra;

    public GoiRong_EntryList(int kind, int extra) {
        this.entries = new Vector();
        this.kind = kind;
        this.extra = extra;
    }

    public GoiRong_EntryList(int kind) {
        this.entries = new Vector();
        this.kind = kind;
    }

    /**
     * Returns the index of the first entry whose selected flag is set. Returns -1 when no entry is
     * selected or the list is empty. Every element must be a GoiRong_RadioButton, or the cast
     * throws.
     */
    public final int indexOfSelected() {
        for (int i = 0; i < this.entries.size(); ++i) {
            if (((GoiRong_RadioButton) this.entries.elementAt(i)).selected) {
                return i;
            }
        }
        return -1;
    }
}
