package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_CountDialog extends GoiRong_Dialog {
	private GoiRong_ScrollList lineList;
	public String[] lines;
	public int count = 0;

	/**
	 * The message supplies only count. Any exception here is swallowed.
	 */
	public GoiRong_CountDialog(MainScreen mainScreen, Message msg) {
		try {
			dialogType = 2;
			screen = mainScreen;
			setSize(280, 160);
			addCommand(Caption.receive, 1000);
			count = msg.readInt();
			// Wrapped to width - 35, the same width as the scroll list.
			lines = mFont.wrapText(mFont.normalFont, Caption.countInfo, width - 35);
			lineList = new GoiRong_ScrollList((byte) 1, 15, 14, width - 35, 112, 14, lines.length);
		} catch (Exception ex) {
		}
	}

	@Override
	public final void onEvent(int id, Object data, mScreen source) {
	}

	@Override
	public final void onNotify(int id, Object data) {
	}

	@Override
	public final void paint(Graphics graphics) {
		paintBackground(graphics);
		paintObject(graphics, lineList);
		for (int i = 0; i < lines.length; i++) {
			if (lineList.isIndexVisible(i))
				if (i == 0) {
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
	public final void onAction(GoiRong_Region action, int x, int y) {
		super.onAction(action, x, y);
		switch (action.type) {
		case 1000:
			try {
				// Receiving sends a message with no payload.
				Message.create((byte) -83).sendMessage();
			} catch (Exception ex) {
				Utils.printlnException(ex);
			}
			break;
		}
	}

	@Override
	public final Vector getCommands() {
		Vector commands;
		(commands = new Vector()).addElement(lineList.createRegion(1010, this));
		return commands;
	}
}
