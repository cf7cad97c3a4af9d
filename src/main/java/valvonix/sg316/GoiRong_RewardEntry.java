/*
 * Holds one reward row read from a Message; hasContent reports whether the row carries an item or
 * any positive amount.
 */
package valvonix.sg316;

import java.io.IOException;

public final class GoiRong_RewardEntry
{
	public int level;
	public boolean enabled;
	public String label = "";
	public String tag = "";
	public String note = "";
	public int count;
	public int value;
	public int limit;
	public int rank;
	public long timeout;
	public int quality;
	public Item item;

	/**
	 * Fields are read in a fixed order that must match the message layout; the item is read last
	 * and kept only when its id is not negative.
	 */
	public final void readFrom(Message msg) throws IOException {
		this.level = msg.readShort();
		this.enabled = msg.readBoolean();
		this.label = msg.reader.readUTF();
		this.tag = msg.reader.readUTF();
		this.note = msg.reader.readUTF();
		this.count = msg.readInt();
		this.value = msg.readInt();
		this.limit = msg.readInt();
		this.rank = msg.readInt();
		this.timeout = msg.readLong();
		this.quality = msg.readInt();
		// A timeout equal to a positive limit is treated as no timeout.
		if (this.limit > 0 && this.timeout == this.limit) {
			this.timeout = 0L;
		}

		Item current = new Item();
		current.read(msg);
		if (current.id >= 0) {
			this.item = current;
		}
	}

	/**
	 * Returns the first positive value among count, value, limit, rank and timeout, or 0 when none
	 * is positive.
	 */
	private long computeValue() {
		if (this.count > 0) {
			return this.count;
		} else if (this.value > 0) {
			return this.value;
		} else if (this.limit > 0) {
			return this.limit;
		} else if (this.rank > 0) {
			return this.rank;
		} else {
			return this.timeout > 0L ? this.timeout : 0L;
		}
	}

	public final boolean hasContent() {
		return this.item != null || this.computeValue() > 0L;
	}
}
