package valvonix.sg316;

import java.util.Comparator;

/**
 * Orders item options for showing: by their template's type, then by option id.
 */
final class GoiRong_OptionComparator implements Comparator {
    public int compare(Object a, Object b) {
        ItemOption o1 = (ItemOption) a;
        ItemOption o2 = (ItemOption) b;
        int t1 = o1.isDisplayed() ? o1.getTemplate().type : Integer.MAX_VALUE;
        int t2 = o2.isDisplayed() ? o2.getTemplate().type : Integer.MAX_VALUE;
        if (t1 != t2) {
            return t1 < t2 ? -1 : 1;
        }
        return o1.getId() - o2.getId();
    }
}
