/*
 * Pairs a name with a selected flag; ORDER sorts selected entries before unselected ones and,
 * within each group, sorts names in reverse lexicographic order.
 */
package valvonix.sg316;

import java.util.Comparator;

public final class GoiRong_NameEntry
{
    public String name;
    public boolean selected;

    public static final Comparator ORDER = new Comparator() {
        @Override
        public final int compare(Object o1, Object o2) {
            GoiRong_NameEntry a = (GoiRong_NameEntry)o1;
            GoiRong_NameEntry b = (GoiRong_NameEntry)o2;
            return b.selected == a.selected ? b.name.compareTo(a.name) : (b.selected ? 1 : -1);
        }
    };
}
