/*
 * Item record with an id, name, order and type; BY_ORDER compares items by their order field.
 */
package valvonix.sg316;

import java.util.Comparator;

public final class GoiRong_OrderedItem {
	public GoiRong_OrderedItem() {
	}

	public GoiRong_OrderedItem(int id, String name, int order, int type, int count, int maxStack) {
		this.id = id;
		this.order = order;
		this.type = type;
		this.name = name;
		this.count = -1;
		this.maxStack = 32;
	}

	public final boolean isValid() {
		// Validity depends only on order and type, as judged by Utils.isValid.
		return Utils.isValid(this.order, this.type);
	}

	public int id;
	public int order;
	public int count;
	public int maxStack;
	public String name;
	public String[] names;
	public int type;
	public static Comparator BY_ORDER = new Comparator() {
		@Override
		public final int compare(Object first, Object second) {
			// Subtracting gives ascending order: orders 3 and 7 give -4, so the item with order 3
			// sorts first. The result is correct only while the difference fits in an int.
			return ((GoiRong_OrderedItem) first).order - ((GoiRong_OrderedItem) second).order;
		}
	};

}
