/*
 * Orders GoiRong_SortedEntry objects by ascending sortKey, comparing by subtracting the two keys.
 */
package valvonix.sg316;

import java.util.Comparator;

final class GoiRong_SortKeyComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return ((GoiRong_SortedEntry) a).sortKey - ((GoiRong_SortedEntry) b).sortKey;
    }
}
