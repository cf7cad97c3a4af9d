/*
 * Shows a dialog with an option combo box and two text fields, and sends their values as message
 * -111 when the send button is pressed.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

/**
 * Dialog that sends a request with a chosen option and two text fields.
 */
public final class GoiRong_RequestDialog extends UIScreen
{
	private TextBox firstField;
	private TextBox contentField;
	private GoiRong_ComboBox combo;
	private GoiRong_MenuData options;
	private int index_x;
	private int index_y;
	private String[] data1;
	private int[] data2;

	public GoiRong_RequestDialog(MainScreen screen, String[] id, int[] content)
	{
		this.screen = screen;
		show(210, 190);
		// Both arrays get a leading default entry, and content must have at least as many entries
		// as id. With id {A, B} and content {5, 9}, data2 becomes {-1, 5, 9}. Choosing the third
		// combo line then sends 9, and the default line sends -1.
		data2 = new int[content.length + 1];
		data1 = new String[id.length + 1];

		data2[0] = -1;
		data1[0] = Caption.defaultOption;
		for (int i = 0; i < id.length; i++)
		{
			data2[i + 1] = content[i];
			data1[i + 1] = (Caption.optionPrefix + id[i]);
		}
		
		index_x = 68;
		index_y = 35;
		
		options = new GoiRong_MenuData(2000, data1);
		combo = addSpriteWidget(66, index_y, 130, options.lines.length, options, this, 0);
		firstField = createTextBox(66, index_y + 25, 130, "", this, 0);
		contentField = addTextBox(66, index_y + 25 + 25, 130, "", this, 4);
		firstField.setString("");
		contentField.setString("");
		addButton(Caption.sendLabel, 1002);
	}

	@Override
	public final void handleResult(int type, Object obj)
	{

	}

	@Override
	public final void handleCommandFrom(int zero, Object obj, mScreen guiScreen)
	{

	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion button, int x, int y)
	{
		super.handleEvent(button, x, y);
		switch (button.type)
		{
		case 1002:
			Message msg;
			try
			{
				(msg = Message.create((byte) -111)).writeShort(data2[combo.getSelectedIndex()]);
				msg.writeUTF(firstField.getString());
				msg.writeUTF(contentField.getString());
				msg.sendMessage();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			break;
		}
	}

	@Override
	public final void paint(Graphics g)
	{
		paintFrame(g, posX, posY, width, height, Caption.requestTitle, (byte) 2, true);

		mFont.drawString(mFont.normalFont, g, Caption.optionLabel, 15, index_y + 10, 0, -1);
		mFont.drawString(mFont.normalFont, g, Caption.contentLabel, 15, index_y + 35 + 20, 0, -1);
		// The label beside the first field changes once an option other than the default is
		// chosen.
		if (combo.getSelectedIndex() == 0)
			mFont.drawString(mFont.normalFont, g, Caption.defaultFieldLabel, 15, index_y + 35, 0, -1);
		else
			mFont.drawString(mFont.normalFont, g, Caption.fieldLabels[2], 15, index_y + 35, 0, -1);
	}

	@Override
	public final void update()
	{

	}

}
