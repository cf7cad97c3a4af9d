package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * One chat log of the chat window: the lines of one log, newest last, in a scrolling list. The
 * lines live in channelFlags (one per log), so they outlive the window. Tapping a line selects
 * it (selectedEntry, also by name in selectedName), plays its voice clip if it has one, and sends
 * the log's command id to the owner. A paused log neither paints nor takes taps.
 */
public final class GoiRong_ChatLog extends GoiRong_Widget {
    {
        this.visible = this.enabled = true;
    }

    public static final int LOGS = 6;
    public static GoiRong_ChatChannel[] channelFlags = new GoiRong_ChatChannel[LOGS];
    // the line last picked, kept across windows
    public static String selectedName = "";
    public static GoiRong_ChatEntry selectedEntry;

    static {
        for (int i = 0; i < LOGS; i++) {
            channelFlags[i] = new GoiRong_ChatChannel();
        }
    }

    public Vector entries;
    public boolean paused = true;
    public byte channel;
    public int commandId;
    public int rowHeight;
    public GoiRong_ScrollView list;

    public GoiRong_ChatLog(int x, int y, int w, int h, mScreen2 owner, byte channel, int commandId, int rowHeight) {
        this.parent = owner;
        this.setPosition(x, y);
        this.setSize(w, h);
        this.channel = channel;
        this.commandId = commandId;
        this.rowHeight = rowHeight;
        this.entries = channelFlags[channel].entries;
        this.list = new GoiRong_ScrollView((byte) 1, 0, 0, w, h, rowHeight, this.entries.size());
    }

    /**
     * The log a send rank shows in besides the first (all) log: rank 5 private, 3, 4 (party) and 2
     * have a log of their own (the chat window's selectRankForSlot goes the other way), rank -1 is
     * the system log; -1 when none.
     */
    public static int logOfRank(int rank) {
        switch (rank) {
            case 5:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 2:
                return 4;
            case -1:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * A line that came: it goes into the log of its rank, and into the first log unless the
     * player hid that channel (GoiRong_ChatChannels, the settings dialog).
     */
    public static void addMessage(GoiRong_ChatEntry entry) {
        if (GoiRong_ChatChannels.isShown(entry.rank)) {
            channelFlags[0].add(entry);
        }
        int log = logOfRank(entry.rank);
        if (log > 0) {
            channelFlags[log].add(entry);
        }
    }

    public final void scrollToEnd() {
        this.list.configure(1, this.rowHeight, this.entries.size());
        this.list.index = this.list.maxOffset / this.rowHeight;
        channelFlags[this.channel].hasNew = false;
    }

    public final void markRead() {
        channelFlags[this.channel].readCount = this.entries.size();
    }

    public final short getUnreadCount() {
        return (short) Math.max(0, this.entries.size() - channelFlags[this.channel].readCount);
    }

    /** Selects the newest line of name (none: the selection stays). */
    public final void selectEntry(String name) {
        for (int i = this.entries.size() - 1; i >= 0; i--) {
            GoiRong_ChatEntry e = (GoiRong_ChatEntry) this.entries.elementAt(i);
            if (e.name.equals(name)) {
                selectedEntry = e;
                selectedName = name;
                return;
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        if (this.paused || !this.isShown()) {
            return;
        }
        this.drawFrame(g, 0, 0, this.width, this.height, -1, 0, 4, 1, 1);
        if (this.entries.size() == 0) {
            mFont.drawString(mFont.smallFont, g, Caption.emptyList, this.width / 2, this.height / 2 - 5, 2, -1);
            return;
        }
        this.paintObject(g, this.list);
        for (int i = 0; i < this.entries.size(); i++) {
            if (!this.list.isIndexVisible(i)) {
                continue;
            }
            GoiRong_ChatEntry e = (GoiRong_ChatEntry) this.entries.elementAt(i);
            int y = i * this.rowHeight;
            if (e == selectedEntry) {
                g.setImage(0x50FFFFFF);
                g.drawImage(0, y, this.width, this.rowHeight);
            }
            String line = e.name.length() > 0 ? e.name + ": " + e.text : e.text;
            if (e.hasVoice()) {
                line = line + " " + Caption.voiceMessageLabel;
            }
            mFont.drawString(mFont.smallFont, g, line, 3, y + 2, 0, e.rank == 5 ? -2560 : -1);
        }
        this.resetClip(g);
    }

    @Override
    public void update() {
        if (this.list.itemCount != this.entries.size()) {
            boolean atEnd = this.list.index >= this.list.maxOffset / this.rowHeight;
            this.list.configure(1, this.rowHeight, this.entries.size());
            if (atEnd) {
                this.list.index = this.list.maxOffset / this.rowHeight;
            }
        }
        this.list.animateScroll();
    }

    @Override
    public Vector createEvents() {
        if (this.paused || !this.isShown()) {
            return null;
        }
        Vector events = new Vector();
        events.addElement(new GoiRong_TouchRegion(this.commandId, 0, 0, this.width, this.height, this.list, this));
        return events;
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion area, int x, int y) {
        int i = this.list.pressedIndex;
        if (area == null || i < 0 || i >= this.entries.size()) {
            return;
        }
        GoiRong_ChatEntry e = (GoiRong_ChatEntry) this.entries.elementAt(i);
        selectedEntry = e;
        selectedName = e.name;
        if (e.hasVoice()) {
            new Thread(new GoiRong_VoicePlayback(GameScreen.getInstance(), e.voiceName)).start();
        }
        this.parent.handleEvent(this.commandId, null, this);
    }
}
