/*
 * Hit-tests touches against an array of rectangular regions and forwards press, drag and release
 * to each region's owner. findHitIndex starts a gesture by recording the press point and storing
 * the first region containing it in hitIndex. dragAt, dragScroll, releaseAt and isLongPressed then
 * act on that stored index, so findHitIndex must run first. releaseAt, and dragAt once the finger
 * leaves the region, reset hitIndex to -1. A later access with -1 then throws inside their try
 * blocks, and the empty catch blocks absorb it.
 */
package valvonix.sg316;

public final class GoiRong_TouchHandler {
	public GoiRong_TouchRegion[] items;
	public MyXY pressPoint, currentPoint;
	public int pressX, pressY;
	private int dragThreshold = 5;
	public short hitIndex = -1;

	/**
	 * Regions are tried in array order and the first hit wins. Each non-null region checked before
	 * it has its time cleared, while later regions keep theirs.
	 */
	public final short findHitIndex(int x, int y) {
		this.hitIndex = -1;
		this.pressX = x;
		this.pressY = y;
		for (short i = 0; i < this.items.length; i++) {
			if (this.items[i] != null) {
				if (Utils.inRect(this.items[i].left, this.items[i].top, this.items[i].right, this.items[i].bottom, x, y)) {
					this.hitIndex = i;
					this.items[i].time = Utils.currentTimeMillis();
					if (this.items[i].owner != null) {
						// A region the same size as its owner passes press coordinates relative to
						// its top-left corner and marks the press as not dragged. Otherwise the
						// offset is added back: left 100, offsetX 20 and x 130 give 130 - 80 = 50,
						// and the press is marked dragged.
						if ((this.items[i].width() == this.items[i].owner.width)
								&& (this.items[i].height() == this.items[i].owner.height)) {
							this.items[i].owner.onPress(x - this.items[i].left, y - this.items[i].top);
							this.items[i].owner.dragged = false;
						} else {
							this.items[i].owner.onPress(x - (this.items[i].left - this.items[i].offsetX),
									y - (this.items[i].top - this.items[i].offsetY));
							this.items[i].owner.dragged = true;
						}
					}
					break;
				}
				this.items[i].time = 0L;
			}
		}
		return this.hitIndex;
	}

	/**
	 * The owner is told of the release either way. The region is returned only if the release
	 * point is still inside it, which tells a tap apart from a slide-off.
	 */
	public final GoiRong_TouchRegion releaseAt(int x, int y) {
		GoiRong_TouchRegion item = null;
		try {
			if (this.items[this.hitIndex] != null) {
				if (this.items[this.hitIndex].owner != null) {
					if ((this.items[this.hitIndex].width() == this.items[this.hitIndex].owner.width)
							&& (this.items[this.hitIndex].height() == this.items[this.hitIndex].owner.height)) {
						this.items[this.hitIndex].owner.onRelease(x - this.items[this.hitIndex].left, y - this.items[this.hitIndex].top);
					} else {
						this.items[this.hitIndex].owner.onRelease(x - (this.items[this.hitIndex].left - this.items[this.hitIndex].offsetX),
								y - (this.items[this.hitIndex].top - this.items[this.hitIndex].offsetY));
					}
				}
				if (Utils.inRect(this.items[this.hitIndex].left, this.items[this.hitIndex].top,
						this.items[this.hitIndex].right, this.items[this.hitIndex].bottom, x, y)) {
					item = this.items[this.hitIndex];
				}
				this.items[this.hitIndex].time = 0L;
			}
			this.hitIndex = -1;
		} catch (Exception ex) {
		}
		return item;
	}

	/**
	 * Reports a drag only after the finger moves at least 5 units on either axis from the press
	 * point, so a move of (3, 4) returns null. Leaving the region releases the owner with
	 * coordinates relative to the region and ends the gesture.
	 */
	public final GoiRong_TouchRegion dragAt(int x, int y) {
		GoiRong_TouchRegion item = null;
		try {
			if (this.items[this.hitIndex] != null) {
				if (Utils.inRect(this.items[this.hitIndex].left, this.items[this.hitIndex].top,
						this.items[this.hitIndex].right, this.items[this.hitIndex].bottom, x, y)) {
					if ((Utils.positiveNumber(x - this.pressX) >= this.dragThreshold)
							|| (Utils.positiveNumber(y - this.pressY) >= this.dragThreshold)) {
						item = this.items[this.hitIndex];
						if (this.items[this.hitIndex].owner != null) {
							this.items[this.hitIndex].owner.onDrag(x - this.pressX, y - this.pressY);
						}
					}
				} else {
					if (this.items[this.hitIndex].owner != null) {
						this.items[this.hitIndex].owner.onRelease(x - this.items[this.hitIndex].left, y - this.items[this.hitIndex].top);
					}
					this.items[this.hitIndex].time = 0L;
					this.hitIndex = -1;
				}
			}
		} catch (Exception e) {
		}
		return item;
	}

	/**
	 * When a scroller is given, the drag deltas, measured from the press point rather than the
	 * previous move, go to it instead of the pressed region's owner.
	 */
	public final void dragScroll(GoiRong_ScrollView scroller, int x, int y) {
		try {
			if (scroller == null) {
				if ((this.items[this.hitIndex] != null) && (this.items[this.hitIndex].owner != null)) {
					this.items[this.hitIndex].owner.onDrag(x - this.pressX, y - this.pressY);
				}
			} else {
				scroller.onDrag(x - this.pressX, y - this.pressY);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * True once the current gesture's region has been held for at least 100 ms since findHitIndex
	 * stamped its time.
	 */
	public final boolean isLongPressed(int index) {
		return (this.hitIndex == index) && (Utils.currentTimeMillis() - this.items[index].time >= 100L);
	}
}
