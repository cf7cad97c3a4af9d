/*
 * Record of a sort key, an id, a label, vertical start and end values and a speed, with a shared
 * comparator that orders entries by ascending sortKey.
 */
package valvonix.sg316;

import java.util.Comparator;

public final class GoiRong_SortedEntry {

	public int sortKey;
	public int id;
	public String label;
	public int startY;
	public int endY;
	public int speed;
	public static Comparator sortKeyComparator = new Comparator() {

		@Override
		public final int compare(Object a, Object b) {
			return ((GoiRong_SortedEntry) a).sortKey - ((GoiRong_SortedEntry) b).sortKey;
		}

	};

}
