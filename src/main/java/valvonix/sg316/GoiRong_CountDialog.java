/*
 * Shows a count received from the server inside a scrollable block of text, with a receive button.
 * The constructor reads an int from the message and word-wraps Caption.countInfo to the dialog
 * width. paint draws only the rows the scroll view reports as visible, and the first row passes
 * through Utils.replaceAll with the formatted count. Pressing the receive button sends message
 * -83.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_CountDialog extends UIScreen {
	private GoiRong_ScrollView lineList;
	public String[] lines;
	public int count = 0;

	public GoiRong_CountDialog(MainScreen mainScreen, Message msg) {
		try {
			direction = 2;
			screen = mainScreen;
			show(280, 160);
			addButton(Caption.receive, 1000);
			count = msg.readInt();
			lines = mFont.splitLines(mFont.normalFont, Caption.countInfo, width - 35);
			// Row height 14 here matches the 14-pixel row step used in paint.
			lineList = new GoiRong_ScrollView((byte) 1, 15, 14, width - 35, 112, 14, lines.length);
		} catch (Exception ex) {
		}
	}

	@Override
	public final void handleCommandFrom(int id, Object data, mScreen source) {
	}

	@Override
	public final void handleResult(int id, Object data) {
	}

	@Override
	public final void paint(Graphics graphics) {
		paintBackground(graphics);
		paintObject(graphics, lineList);
		for (int i = 0; i < lines.length; i++) {
			if (lineList.isIndexVisible(i))
				if (i == 0) {
					// Row i is drawn at y = 5 + i * 14, so row 2 lands at y = 33.
					mFont.drawString(mFont.normalFont, graphics,
							Utils.replaceAll(lines[i], Utils.formatNumber(count)), 0, 5 + i * 14, 0, -1);
				} else {
					mFont.drawString(mFont.normalFont, graphics, lines[i], 0, 5 + i * 14, 0, -1);
				}
		}
		resetClip(graphics);
	}

	@Override
	public final void update() {
		lineList.animateScroll();
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion action, int x, int y) {
		super.handleEvent(action, x, y);
		switch (action.type) {
		// 1000 is the id given to addButton in the constructor.
		case 1000:
			try {
				Message.create((byte) -83).sendMessage();
			} catch (Exception ex) {
				Utils.printlnException(ex);
			}
			break;
		}
	}

	@Override
	public final Vector createEvents() {
		Vector commands;
		(commands = new Vector()).addElement(lineList.createRegion(1010, this));
		return commands;
	}
}
