/*
 * Shows a 320×185 window that pages through three images (ImageCenter ids 41 to 43) with two arrow
 * buttons that wrap around. A check box saves its state in config key 34 and sets changed. Closing
 * after a change rebuilds the game screen's UI.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_GuideDialog extends UIScreen {

	private int imageIndex;
	private Image preview;
	private GoiRong_Button prevArrow, nextArrow;
	private int prevArrowX, nextArrowX;
	private final GoiRong_CheckBox toggle;
	boolean changed;
	
	public GoiRong_GuideDialog(MainScreen screen) {
		direction = 2;
		this.screen = screen;
		hasHeader = false;
		show(320, 185);
		loadImage();
		prevArrowX = 170;
		prevArrow = createButton(prevArrowX, height - 21, "",
				this, 2006, -92);
		prevArrow.transform = -360;
		addWidget(prevArrow);
		nextArrowX = 255;
		nextArrow = createButton(nextArrowX, height - 21, "",
				this, 2007, -92);
		addWidget(nextArrow);
		toggle = createCheckBox(4, height - 20, Caption.guideToggleLabel,
				this, 2008);
		// the box shows the stored choice (unset counts as shown)
		toggle.checked = mConfig.gI().readByte(34) != 0;
		// First time shown: store the option as enabled.
		if(mConfig.gI().readByte(34) == -1) {
			mConfig.gI().writeBoolean(34, true);
			boolean checked = true;
			toggle.checked = checked;
			changed = true;
		}
		// Moves the close button 10 pixels to the right and puts it at y -9.
		closeButton.setPosition(closeButton.posX + 10, -9);
	}

	@Override
	public void handleCommandFrom(int command, Object data, mScreen sender) {
		switch(command) {
		case 2008:
			mConfig.gI().writeBoolean(34, toggle.checked);
			changed = true;
			break;
		}
	}

	@Override
	public void handleResult(int result, Object cmd) {
	}

	@Override
	public void paint(Graphics g) {
		// The current translation is saved so the whole-screen dim can be drawn from the origin,
		// and then restored.
		int clipX = g.translateX;
		int clipY = g.translateY;
		applyOffset(g, 0, 0);
		g.setImage(0);
		g.setAlpha(30);
		g.drawImage(0, 0, DataCenter.gI().width, DataCenter.gI().height);
		g.colorA = 1;
		applyOffset(g, clipX, clipY);
		// the page and its button strip are drawn from the window's corner
		applyOffset(g, posX, posY);
		// An image that is missing or has a width of 1 or less is requested again on every frame
		// until it loads.
		if (preview != null
				&& preview.width > 1) {
			// The image is scaled by zoomLevelGame to fill the window above the 25-pixel strip at
			// the bottom.
			g.drawImagez(preview,
					0, 0, preview.width, preview.height,
					0, 0, 0, width * DataCenter.gI().zoomLevelGame,
					(height - 25) * DataCenter.gI().zoomLevelGame, 20);
		} else loadImage();
		g.setImage(-8492991);
		g.drawImage(0, height - 25, width, 25);
	}
	
	private void loadImage() {
		try {
			preview = ImageCenter.getImage(41 + imageIndex);
		} catch (Exception e) {
		}
	}

	@Override
	public void update() {
		// The arrows move outward by 0 to 2 pixels as tick1 advances.
		prevArrow.setPosition(prevArrowX - DataCenter.gI().tick1 / 3
				% 3, prevArrow.posY);
		nextArrow.setPosition(nextArrowX + DataCenter.gI().tick1 / 3
				% 3, nextArrow.posY);
	}

	@Override
	public Vector createEvents() {
		return super.createEvents();
	}

	@Override
	public void handleEvent(GoiRong_TouchRegion e, int x, int y) {
		super.handleEvent(e, x, y);
		switch (e.type) {
		case 2006:
			imageIndex--;
			// Indices wrap within 0 to 2, so going back from 0 gives 2.
			if (imageIndex < 0) imageIndex = 2;
			loadImage();
			break;
		case 2007:
			imageIndex++;
			if (imageIndex > 2) imageIndex = 0;
			loadImage();
			break;
		}
	}
	
	@Override
	public void onClose() {
		super.onClose();
		preview = null;
		// The UI is rebuilt only when the toggle was stored or changed while the dialog was open.
		if(changed) {
			GameScreen.getInstance().initUi();
			DataCenter.gI().currentTask = false;
		}
	}
}
