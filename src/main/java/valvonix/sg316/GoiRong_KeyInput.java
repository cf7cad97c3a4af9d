/*
 * Tracks key state for a polled input loop. markKeyDown maps each key code onto one of 25 slots
 * and sets both pressed and justPressed; markKeyUp clears only justPressed. update, called each
 * frame, clears pressed and presses the remembered key again once it has been held 500 ms. As a
 * result, pressed lasts only until the next update, while justPressed stays set until release or
 * reset. Typed characters go through a separate FIFO queue that pollChar reads one entry at a
 * time.
 */
package valvonix.sg316;

import java.util.Vector;

public final class GoiRong_KeyInput {
	/**
	 * Both arrays are indexed by slot (0 to 24), not by raw key code; the mapping below never sets
	 * slot 0.
	 */
	public boolean pressed[], justPressed[];
	public boolean repeating = false;
	public long pressTime;
	public int lastKey;

	public GoiRong_KeyInput() {
		this.pressed = new boolean[25];
		this.justPressed = new boolean[25];
		this.keyQueue = new Vector();
		this.reset();
	}

	public final void press(int keycode) {
		this.pressTime = Utils.currentTimeMillis();
		this.markKeyDown(keycode);
	}

	public final void addChar(char paramChar) {
		// Characters are queued in arrival order and handed out one at a time by pollChar.
		this.keyQueue.add(new Integer(paramChar));
	}

	/**
	 * Several codes share a slot: for example -2, -12, -39 and 56 all land in slot 8. Codes 15 to
	 * 24 map to the slot of the same number, and an unlisted code changes only lastKey and
	 * repeatKey.
	 */
	private void markKeyDown(int keycode) {
		this.lastKey = keycode;
		this.repeatKey = keycode;
		switch (keycode) {
		case -39:
		case -12:
		case -2:
		case 56:
			this.justPressed[8] = true;
			this.pressed[8] = true;
			return;
		case -38:
		case -11:
		case -1:
		case 50:
			this.justPressed[2] = true;
			this.pressed[2] = true;
			return;
		case -22:
		case -7:
			this.justPressed[13] = true;
			this.pressed[13] = true;
			return;
		case -21:
		case -6:
			this.justPressed[12] = true;
			this.pressed[12] = true;
			return;
		case -16:
		case -5:
		case 0:
		case 10:
		case 53:
			this.justPressed[5] = true;
			this.pressed[5] = true;
			return;
		case -15:
			this.justPressed[14] = true;
			this.pressed[14] = true;
			return;
		case -14:
		case -4:
		case 54:
			this.justPressed[6] = true;
			this.pressed[6] = true;
			return;
		case -13:
		case -3:
		case 52:
			this.justPressed[4] = true;
			this.pressed[4] = true;
			return;
		case 15:
			this.justPressed[15] = true;
			this.pressed[15] = true;
			return;
		case 16:
			this.justPressed[16] = true;
			this.pressed[16] = true;
			return;
		case 17:
			this.justPressed[17] = true;
			this.pressed[17] = true;
			return;
		case 18:
			this.justPressed[18] = true;
			this.pressed[18] = true;
			return;
		case 19:
			this.justPressed[19] = true;
			this.pressed[19] = true;
			return;
		case 20:
			this.justPressed[20] = true;
			this.pressed[20] = true;
			return;
		case 21:
			this.justPressed[21] = true;
			this.pressed[21] = true;
			return;
		case 22:
			this.justPressed[22] = true;
			this.pressed[22] = true;
			return;
		case 23:
			this.justPressed[23] = true;
			this.pressed[23] = true;
			return;
		case 24:
			this.justPressed[24] = true;
			this.pressed[24] = true;
			return;
		case 35:
			this.justPressed[11] = true;
			this.pressed[11] = true;
			return;
		case 42:
			this.justPressed[10] = true;
			this.pressed[10] = true;
			return;
		case 49:
			this.justPressed[1] = true;
			this.pressed[1] = true;
			return;
		case 51:
			this.justPressed[3] = true;
			this.pressed[3] = true;
			return;
		case 55:
			this.justPressed[7] = true;
			this.pressed[7] = true;
			return;
		case 57:
			this.justPressed[9] = true;
			this.pressed[9] = true;
			return;
		default:
			return;
		}
	}

	public final void markKeyUp(int keycode) {
		// Any release, even of a different key, stops the hold-to-repeat timer that update checks.
		this.pressTime = 0L;
		this.repeating = false;
		// Codes 15 to 24 index the array directly; every other code, including negatives, goes
		// through the same mapping as markKeyDown.
		if ((keycode < 15) || (keycode >= this.justPressed.length)) {
			switch (keycode) {
			case -39:
			case -12:
			case -2:
			case 56:
				this.justPressed[8] = false;
				return;
			case -38:
			case -11:
			case -1:
			case 50:
				this.justPressed[2] = false;
				return;
			case -22:
			case -7:
				this.justPressed[13] = false;
				return;
			case -21:
			case -6:
				this.justPressed[12] = false;
				return;
			case -16:
			case -5:
			case 10:
			case 53:
				this.justPressed[5] = false;
				break;
			case -15:
				this.justPressed[14] = false;
				return;
			case -14:
			case -4:
			case 54:
				this.justPressed[6] = false;
				return;
			case -13:
			case -3:
			case 52:
				this.justPressed[4] = false;
				return;
			case 15:
				this.justPressed[15] = false;
				return;
			case 16:
				this.justPressed[16] = false;
				return;
			case 17:
				this.justPressed[17] = false;
				return;
			case 18:
				this.justPressed[18] = false;
				return;
			case 19:
				this.justPressed[19] = false;
				return;
			case 20:
				this.justPressed[20] = false;
				return;
			case 21:
				this.justPressed[21] = false;
				return;
			case 22:
				this.justPressed[22] = false;
				return;
			case 23:
				this.justPressed[23] = false;
				return;
			case 24:
				this.justPressed[24] = false;
				return;
			case 35:
				this.justPressed[11] = false;
				return;
			case 42:
				this.justPressed[10] = false;
				return;
			case 49:
				this.justPressed[1] = false;
				return;
			case 51:
				this.justPressed[3] = false;
				return;
			case 55:
				this.justPressed[7] = false;
				return;
			case 57:
				this.justPressed[9] = false;
				return;
			default:
				break;
			}
		} else {
			this.justPressed[keycode] = false;
		}
	}

	public final void update() {
		try {
			// Clearing pressed also resets lastKey to Integer.MIN_VALUE, so lastKey names a key
			// only between the press or repeat and the next update.
			this.clearPressed();
			// a key held for 500 ms is pressed again
			if ((this.pressTime != 0L) && (Utils.currentTimeMillis() - this.pressTime >= 500L)) {
				// pressTime is not refreshed here, so after the first 500 ms every update call
				// presses the key again until a release or reset.
				this.markKeyDown(this.repeatKey);
			}
		} catch (Exception e) {
			Utils.printlnException(e);
		}
	}

	public final void reset() {
		this.clearPressed();
		this.clearJustPressed();
		// Integer.MIN_VALUE means no key; pollChar treats a pendingKey with this value as empty.
		this.pendingKey = Integer.MIN_VALUE;
		this.lastKey = this.repeatKey = Integer.MIN_VALUE;
		this.pressTime = 0L;
	}

	private void clearPressed() {
		for (int i = 0; i < this.pressed.length; i++) {
			this.pressed[i] = false;
		}
		this.lastKey = Integer.MIN_VALUE;
	}

	private void clearJustPressed() {
		for (int i = 0; i < this.justPressed.length; i++) {
			this.justPressed[i] = false;
		}
	}

	/**
	 * Moves the oldest queued character into pendingKey only when pendingKey is empty, then
	 * returns it. Only reset empties pendingKey again, so the same character keeps being returned
	 * until reset runs.
	 */
	public final int pollChar() {
		if ((this.pendingKey == Integer.MIN_VALUE) && (this.keyQueue.size() > 0)) {
			this.pendingKey = ((Integer) this.keyQueue.remove(0)).intValue();
		}
		return this.pendingKey;
	}

	/**
	 * repeatKey is the code that update presses again after 500 ms; pendingKey holds the character
	 * that pollChar returns.
	 */
	private int repeatKey, pendingKey;
	private Vector keyQueue;
}
