/*
 * Read-only popup that wraps a string into lines of width 106 and sizes itself to show up to eight
 * 13-high rows, with the rest reached through a scroll view. update only animates the scroll; the
 * popup creates no events and ignores touches.
 */
package valvonix.sg316;

import java.util.Vector;

public final class GoiRong_TextPopup extends GoiRong_PopupMenu {
	public String[] lines = null;
	private GoiRong_ScrollView scroller = null;

	public GoiRong_TextPopup(int x, int y, mScreen2 screen, String str) {
		this.parent = screen;
		this.setPosition(x, y);
		this.lines = mFont.splitLines(mFont.defaultFont, str, 106);
		// at most 8 lines are visible, the rest scrolls
		int lim = this.lines.length > 8 ? 8 : this.lines.length;
		// Height is 10 plus 13 per visible line: 3 lines give 10 + 39 = 49, and 20 lines are
		// capped at 10 + 104 = 114.
		this.setSize(120, 10 + 13 * (this.lines.length > 8 ? 8 : this.lines.length));
		this.scroller = new GoiRong_ScrollView((byte) 1, 0, 5, width, lim * 13, 13, this.lines.length);
	}

	@Override
	public final void update() {
		this.scroller.animateScroll();
	}

	@Override
	public final Vector createEvents() {
		return new Vector();
	}

	@Override
	public final void paint(Graphics g) {
		g.setColor(0xffcd2f41);
		drawFrame(g, 0, 0, width, height, -12, 380, -12, 1, 1);
		g.cleanColor();
		this.paintObject(g, scroller);
		// Every line is drawn, not only the visible ones, at y = 5 + i * itemSize.
		for (int i = 0; i < this.lines.length; i++) {
			mFont.drawString(mFont.defaultFont, g, this.lines[i], 8, i * this.scroller.itemSize + 5, 0, 0xffd0d9de, 0);
		}
		resetClip(g);
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion own, int x, int y) {

	}
}
