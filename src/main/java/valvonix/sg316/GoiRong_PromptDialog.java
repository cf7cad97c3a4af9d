/*
 * Shows a wrapped message above one text box and sends the box's contents to the server when a
 * touch region of type 100, 101, 102 or 300 fires. Type 100 sends it as text under -93, 101 as an
 * int under -92, 102 as text under -92, and 300 as text plus the slot under -33. The first three
 * close the dialog after sending.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_PromptDialog extends UIScreen {

	private String[] lines;
	private TextBox input;
	public int slot;
	
	public GoiRong_PromptDialog(MainScreen screen, String message, int maxLength, int closeId) {
		this.direction = 2;
		this.screen = screen;
		this.hasHeader = false;
		show(180, 120);
		this.input = createTextBox(20, 52, 120, "", this, 0, 
				maxLength);
		this.addWidget(input);
		// Lines wrap 20 pixels narrower than the dialog.
		this.lines = mFont.splitLines(mFont.regular, message, this.width - 20);
		addCommand(Caption.confirmLabel, closeId);
	}

	@Override
	public void handleCommandFrom(int command, Object data, mScreen sender) {
	}

	@Override
	public void handleResult(int result, Object cmd) {
	}

	@Override
	public void paint(Graphics g) {
		paintBackground(g);
		for (int i = 0; i < lines.length; i++) {
			// Lines sit 12 pixels apart, with the block centred on half the content height: three
			// lines at content height 100 land at 32, 44 and 56.
			mFont.drawString(mFont.regular, g, this.lines[i],
					(this.width - 8) / 2,
					getContentHeight() / 2 + i * 12 - this.lines.length * 6,
					2, 0xFFFFFFFF, 0xFF000000);
		}
	}

	@Override
	public void update() {
		
	}

	@Override
	public Vector createEvents() {
		Vector v;
		(v = super.createEvents()).addElement(new GoiRong_TouchRegion(0, 0, 0,
				this.width, this.height, background, this));
		return v;
	}

	@Override
	public void handleEvent(GoiRong_TouchRegion e, int x, int y) {
		super.handleEvent(e, x, y);
		GoiRong_PromptDialog o;
		Message m;
		switch (e.type) {
		case 100:
			o = this;
			// close runs only after sendMessage returns, so a throwing send leaves the dialog open
			// and the exception is dropped.
			try {
				m = new Message((byte)-93);
				m.writeUTF(o.input.getString());
				m.sendMessage();
				o.close();
			} catch (Exception e1) {
			}
			break;
		case 101:
			o = this;
			try {
				m = new Message((byte)-92);
				m.writeInt(o.input.getInt());
				m.sendMessage();
				o.close();
			} catch (Exception e1) {
			}
			break;
		case 102:
			o = this;
			try {
				m = Message.create((byte)-92);
				m.writeUTF(o.input.getString());
				m.sendMessage();
				o.close();
			} catch (Exception e1) {
			}
			break;
		case 300:
			o = this;
			try {
				m = new Message((byte)-33);
				m.writeUTF(o.input.getString());
				// The slot follows the text as a short; nothing in this class assigns it, so it
				// stays 0 unless it is set from outside.
				m.writeShort(o.slot);
				m.sendMessage();
			} catch (Exception e1) {
			}
			break;
		}
	}
}
