/*
 * Shows a dialog where the player enters an amount to move from the player's visibleChars to the
 * owner's effectList. OK checks the amount and, when it is valid, moves it and closes; Cancel just
 * closes.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_TransferDialog extends UIScreen {

	private GoiRong_TransferTarget owner;
	private TextBox amountBox;
	
	public GoiRong_TransferDialog(MainScreen screen, GoiRong_TransferTarget owner) {
		this.direction = 2;
		this.screen = screen;
		this.owner = owner;
		this.hasHeader = false;
		show(180, 137);
		
		// Nine characters keep any all-digit entry below the int maximum, at 999,999,999 at most.
		this.amountBox = new TextBox(10, 45, 100, "", this, 0, 2, 0);
		byte value = 9;
		this.amountBox.maxLength = value;
		this.addWidget(amountBox);
		
		createButton(26, this.height - 35, Caption.okLabel, this, 1001, -8);
		createButton(width - 86, this.height - 35, Caption.cancelLabel, this, 1002, -8);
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
		mFont.drawStringz(mFont.regular, g, Caption.transferPrompt, 10, 30, 0, -1, -16777216);
	}

	@Override
	public void update() {
		
	}

	@Override
	public Vector createEvents() {
		Vector widgets;
		(widgets = super.createEvents()).addElement(new GoiRong_TouchRegion(0, 0, 0, this.width, this.height, 
				background, this));
		return widgets;
	}

	@Override
	public void handleEvent(GoiRong_TouchRegion action, int x, int y) {
		super.handleEvent(action, x, y);
		switch (action.type) {
		case 1001:
			boolean ok = false;
			// Zero or a negative amount is refused; an amount above the player's count is also
			// refused, for example 500 against 300.
			if (amountBox.getInt() <= 0) {
				DataCenter.gI().currentScreen.showMessage(Caption.invalidAmount, 0xFFFF0000);
			} else if (amountBox.getInt() > GoiRong_Player.getInstance().visibleChars) {
				DataCenter.gI().currentScreen.showMessage(Caption.notEnoughAmount, 0xFFFF0000);
			} else {
				ok = true;
				GoiRong_Player.getInstance().visibleChars -= amountBox.getInt();
				owner.effectList += amountBox.getInt();
			}
			// Only a valid transfer falls through to the close case; on an error the dialog stays
			// open.
			if (!ok) break;
		case 1002:
			close();
			break;
		}
	}
}
