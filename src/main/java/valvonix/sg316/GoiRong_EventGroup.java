package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * One event of the event tab: its title (texts[0]) and description (texts[1]), its start and end
 * time in milliseconds (-1 when not set), and its reward items grouped by category.
 */
public final class GoiRong_EventGroup {
    public String[] texts = new String[2];
    public long startTime = -1L;
    public long endTime = -1L;
    // the category of each item as read, in order
    public String[] itemCategories = new String[0];
    // the distinct categories in order of first appearance, and one Vector of Item per category
    public Vector categories = new Vector();
    public Vector itemLists = new Vector();

    /** The event's time span, "" when neither end is set. */
    public final String getTimeText() {
        if (this.startTime == -1L && this.endTime == -1L) {
            return "";
        }
        String from = this.startTime == -1L ? "" : Utils.formatDateTime(this.startTime);
        String to = this.endTime == -1L ? "" : Utils.formatDateTime(this.endTime);
        return Caption.timeRangeLabel + ": " + from + " - " + to;
    }
}
