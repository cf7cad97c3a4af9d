/*
 * Holds a menu entry's priority, name and enabled flag, plus a comparator that sorts entries.
 */
package valvonix.sg316;

import java.util.Comparator;

/**
 * Menu item entity.
 */
public final class GoiRong_MenuItem {

    /**
     * Order priority
     */
    public byte priority;
    /**
     * Item name
     */
    public String name;
    /**
     * Enabled state
     */
    public boolean enabled;
    /**
     * Compare menu items
     */
    public static final Comparator ORDER = new Comparator() {
        @Override
        public final int compare(Object first, Object second) {
            GoiRong_MenuItem secondItem = (GoiRong_MenuItem) second;
            GoiRong_MenuItem firstItem = (GoiRong_MenuItem) first;
            // Sorts higher priority first, then enabled before disabled, then names in descending
            // order, so "B" comes before "A". Names must be non-null wherever the first two keys
            // tie.
            if (secondItem.priority == firstItem.priority) {
                return secondItem.enabled == firstItem.enabled ? secondItem.name.compareTo(firstItem.name) : secondItem.enabled ? 1 : -1;
            }
            // Byte values subtract without overflow: priority 5 against 2 gives -3, so the
            // priority-5 item sorts first.
            return secondItem.priority - firstItem.priority;
        }
    };

}
