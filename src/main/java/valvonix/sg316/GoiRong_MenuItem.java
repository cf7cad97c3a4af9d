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
        public final int compare(Object arg0, Object arg1) {
            // Arguments are read swapped, so higher priority sorts first, then enabled before
            // disabled, then names in reverse alphabetical order.
            GoiRong_MenuItem var1 = (GoiRong_MenuItem) arg1;
            GoiRong_MenuItem var2 = (GoiRong_MenuItem) arg0;
            if (var1.priority == var2.priority) {
                return var1.enabled == var2.enabled ? var1.name.compareTo(var2.name) : var1.enabled ? 1 : -1;
            }
            return var1.priority - var2.priority;
        }
    };

}
