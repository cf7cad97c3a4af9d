/*
 * Shows an amount with a fixed 1% rate and takes a number in a text box. Its confirm button (event
 * 100) sends that number as an int under message -94, and shows a failure message if the send
 * throws.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_RateAmountDialog extends UIScreen {
	private TextBox amountBox; // Input field for the amount
	private int amount; // Amount shown in the dialog

	// Constructor: builds the amount dialog
	public GoiRong_RateAmountDialog(MainScreen ms, int amount) {
	
		this.amount = amount;
		direction = 2;
		screen = ms;
		hasHeader = false;
		show(220, 125);

		// The box at x 95 sits in the same column as the amount and rate values drawn in paint,
		// and its length is capped at 12 characters.
		amountBox = new TextBox(95, 50, 100, "", this, 0, 2, 0);
		amountBox.maxLength = 12;
		addWidget(amountBox);

		addButton(Caption.confirm, 100);
	}

	@Override
	public final void handleCommandFrom(int cmd, Object arg, mScreen sc) {
	}

	@Override
	public final void handleResult(int x, Object y) {
	}

	@Override
	public final void paint(Graphics g) {
		paintBackground(g);
		mFont.drawStringz(mFont.primary, g, Caption.amountLabel, 90, 20, 1, -1, -16777216);
		mFont.drawStringz(mFont.primary, g, Utils.formatNumber(amount) + Caption.amountSuffix, 95, 20, 0, -1, -16777216);
		mFont.drawStringz(mFont.primary, g, Caption.rateLabel, 90, 38, 1, -1, -16777216);
		// The rate is fixed text, drawn once in colour and then again through drawTextEffect at
		// the same point.
		mFont.drawStringz(mFont.primary, g, "1%", 95, 38, 0, -3089954, -16777216);
		drawTextEffect(g, 95, 38, "1%", (byte) 0);
		mFont.drawStringz(mFont.primary, g, Caption.inputLabel, 90, 60, 1, -1, -16777216);
	}

	@Override
	public final void update() {
	}

	@Override
	public final Vector createEvents() {
		Vector events = super.createEvents();
		// A type-0 region spanning the whole dialog is appended after the inherited regions.
		events.addElement(new GoiRong_TouchRegion(0, 0, 0, width, height, background, this));
		return events;
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion grActor, int test1, int test2) {
		super.handleEvent(grActor, test1, test2);
		// The inner catch reports a failed send; the outer one drops anything else, so a touch
		// never throws out of this handler.
		try {
			switch (grActor.type) {
			case 100:
				try {
					Message dataTmp = null;
					dataTmp = Message.create((byte) -94);
					dataTmp.writeInt(amountBox.getValue());
					dataTmp.sendMessage();
				} catch (Exception e) {
					DataCenter.gI().currentScreen.showMessage(Caption.sendFailedText, -1);
				}
				break;
			}
		} catch (Exception e) {
		}
	}

}
