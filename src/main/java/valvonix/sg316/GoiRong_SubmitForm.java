/*
 * Sends a chosen server id together with a code and a name as command -114. The form also draws
 * three underlined text links: a help alert (1001), a slot-clear request (1004) and a screen
 * listing every server (1003). The constructor flattens the server groups in DataCenter into
 * parallel label and id arrays, which both the picker and the list screen use. createEvents places
 * the link touch regions over the text that paint draws.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_SubmitForm extends UIScreen {
	
	private TextBox codeBox, nameBox;
		
	private GoiRong_ComboBox selector; // Picks the entry whose id is sent
	/**
	 * These are parallel arrays: labels[i] is the name shown and ids[i] is the id sent for entry
	 * i. Entries follow the order of the groups, and of the servers within each group, in
	 * DataCenter.
	 */
	private String[] labels;
	private int[] ids;
	private int panelX, panelY; // Drawing position of the texts

	/**
	 * The entries are the game servers (their names, and their ids as the id sent). The picker and
	 * the two boxes sit on the rows paint labels, 25 px apart.
	 */
	public GoiRong_SubmitForm(MainScreen screen) {
		this.screen = screen;
		show(220, 185);
		// Servers are first gathered into one vector so both arrays can be sized to the total
		// count. With no servers, both arrays are empty.
		Vector servers = new Vector();
		for (int i = 0; i < DataCenter.gI().arrayServer.length; i++) {
			for (int j = 0; j < DataCenter.gI().arrayServer[i].server.length; j++) {
				servers.addElement(DataCenter.gI().arrayServer[i].server[j]);
			}
		}
		this.labels = new String[servers.size()];
		this.ids = new int[servers.size()];
		for (int i = 0; i < servers.size(); i++) {
			this.labels[i] = ((Server) servers.elementAt(i)).getName();
			this.ids[i] = ((Server) servers.elementAt(i)).id;
		}
		this.selector = addSpriteWidget(74, 64, 124, 4, new GoiRong_MenuData(1005, this.labels), this, 1005);
		this.codeBox = addTextBox(74, 89, 124, "", this, 0);
		this.nameBox = addTextBox(74, 114, 124, "", this, 0);
		addButton(Caption.ok, 1002);
	}

    public final void clearInputs() {
        codeBox.setString("");
        nameBox.setString("");
    }

    @Override
    public final void handleResult(int res, Object data) {
    }

    @Override
    public final void handleCommandFrom(int npcId, Object data, mScreen screen) {
    }

	@Override
	public final void handleEvent(GoiRong_TouchRegion botton, int code, int arg2) {
		super.handleEvent(botton, code, arg2);
		switch (botton.type) {
		case 1001:
			this.screen.showAlert(Caption.formHelpText).title = Caption.formHelpTitle;
			break;
		case 1003:
			this.screen.setScreen(new GoiRong_ListScreen(this.screen, labels, ids));
			break;
		case 1002:
			// This method removes the wait screen only when building or sending fails.
			screen.showWaitScreen();
			Message messOpenShop = null;
			try {
				messOpenShop = Message.create((byte) -114);
				// The selector's index must lie inside ids. Any failure while building or sending
				// closes the wait screen and shows sendFailed. close still runs whenever create succeeded.
				messOpenShop.writeShort(ids[selector.getSelectedIndex()]);
				messOpenShop.writeUTF(codeBox.getString());
				messOpenShop.writeUTF(nameBox.getString());
				messOpenShop.sendLogin();
			} catch (Exception e) {
				Utils.printlnException(e);
				this.screen.removeWaitScreen();
				this.screen.showMessage(Caption.sendFailed, -1);
			} finally {
				if (messOpenShop != null) {
					messOpenShop.close();
				}
			}
			break;
		case 1004:
			// The returned instance is not used; the request goes through the static sendSlotClear
			// call with 58.
			GameScreen.getInstance();
			GameScreen.sendSlotClear(58);
			break;
		}
	}

    @Override
    public final void paint(Graphics g) {
		paintFrame(g, this.posX, this.posY, this.width, this.height, Caption.formTitle, (byte) 2, false);
		panelX = 68;
		panelY = 35;
		mFont.drawString(mFont.primary, g, Caption.formLabels[0], 15, panelY + 10, 0, -1);
		mFont.drawString(mFont.primary, g, Caption.formLabels[4], 15, panelY + 40, 0, -1);
		mFont.drawString(mFont.primary, g, Caption.formLabels[1], 15, panelY + 65, 0, -1);
		mFont.drawString(mFont.primary, g, Caption.formLabels[2], 15, panelY + 90, 0, -1);
		panelX = 10;
		panelY = 130;
		// panelY += 14 moves the first line to y 144 before it is drawn. The second line then
		// lands at 158, with underlines at 148 and 162, inside the 1001 rectangle (y 140 to 150)
		// and the 1004 rectangle (y 154 to 164).
		mFont.drawString(mFont.secondary, g, Caption.formLabels[3], panelX + 7, panelY += 14, 0, -2560, -16777216);
		mFont.drawString(mFont.secondary, g, Caption.formLinkText, panelX + 7, panelY + 14, 0, -2560, -16777216);
		g.setImage(-2560);
		g.drawImagezz(panelX + 7, panelY + 4, panelX + 7 + mFont.getWidth(mFont.secondary, Caption.formLabels[3]), panelY + 4);
		g.drawImagezz(panelX + 7, panelY + 18, panelX + 7 + mFont.getWidth(mFont.secondary, Caption.formLinkText), panelY + 18);
		// The list link starts 31 px from the right edge, inside region 1003, which spans width-38
		// to width-10.
		panelX = this.width - 38;
		panelY = 130;
		mFont.drawString(mFont.secondary, g, Caption.formListText, panelX + 7, panelY += 14, 0, -2560, -16777216);
		g.setImage(-2560);
		g.drawImagezz(panelX + 7, panelY + 4, panelX + 7 + mFont.getWidth(mFont.secondary, Caption.formListText), panelY + 4);
	}

    @Override
    public final Vector createEvents() {
		Vector botton = super.createEvents();
		// The base screen's last region is removed before the three link regions are added.
		botton.remove(botton.size() - 1);
		botton.addElement(new GoiRong_TouchRegion(1001, 10, 140, 60, 150, (GoiRong_ScrollView) null, this));
		botton.addElement(new GoiRong_TouchRegion(1004, 10, 154, 60, 164, (GoiRong_ScrollView) null, this));

		botton.addElement(new GoiRong_TouchRegion(1003, this.width - 38, 140, this.width - 10, 150, (GoiRong_ScrollView) null, this));
		return botton;
	}

    @Override
    public final void update() {
    	
    }
    
}
