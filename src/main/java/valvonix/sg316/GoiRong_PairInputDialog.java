/*
 * Shows a 200×120 dialog with two text boxes of at most 12 and 3 characters; command 100 sends
 * both texts in message -106.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_PairInputDialog extends UIScreen {

	private TextBox nameBox, valueBox;
	
	public GoiRong_PairInputDialog(MainScreen screen) {
		direction = 2;
		this.screen = screen;
		hasHeader = false;
		show(200, 120);
		this.nameBox = createTextBox(60, 40, 100, "", this, 0, 0);
		byte length = 12;
		this.nameBox.maxLength = length;
		this.valueBox = createTextBox(60, 65, 100, "", this, 0, 0);
		length = 3;
		this.valueBox.maxLength = length;
		// The value box can't be edited here; whatever text it holds is sent as it is.
		this.valueBox.setEnabled(false);
		addCommand(Caption.confirmLabel, 100);
	}

	@Override
	public void handleCommandFrom(int cmdId, Object data, mScreen sender) {
	}

	@Override
	public void handleResult(int result, Object cmd) {
	}

	@Override
	public void paint(Graphics g) {
		paintFrame(g, posX, posY, width, height, Caption.pairInputTitle, (byte)2, true);
		mFont.drawString(mFont.regular, g, Caption.pairInputPrompt, 10, getContentY() + 20, 0, -1, -16777216);
	}

	@Override
	public void update() {
	}

	@Override
	public Vector createEvents() {
		Vector widgets;
		(widgets = super.createEvents()).addElement(new GoiRong_TouchRegion(0, 0, 0, width, height, background, this));
		return widgets;
	}

	@Override
	public void handleEvent(GoiRong_TouchRegion event, int x, int y) {
		super.handleEvent(event, x, y);
		// Any exception while building or sending is ignored, and the dialog stays open.
		try {
			Message m;
			switch (event.type) {
			case 100:
				m = Message.create((byte)-106);
				m.writeUTF(nameBox.getString());
				m.writeUTF(valueBox.getString());
				m.sendMessage();
				break;
			}
		} catch (Exception e) {
		}
	}
}
