/*
 * Runs a prize wheel panel. A tap on the spin button sends message -10 with one byte; readState
 * stores the reply as pending values and, while the wheel spins, takes the target sector from it.
 * update turns the wheel each frame and slows it once a target is known, stopping inside that
 * sector. While the wheel stands still, update copies the pending values into the shown ones and
 * rebuilds the eight reward cells of the two side grids. paint draws both the wheel and the reward
 * cells.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

// Spinning wheel panel with two reward grids
public final class GoiRong_SpinWheel extends UIScreen {

	/**
	 * Angle ranges in degrees, indexed by the sector byte of the reply; readState rejects indexes
	 * outside 0 to 4.
	 */
	private GoiRong_WheelSector[] sectors = {
		new GoiRong_WheelSector(this, 0, 72),
		new GoiRong_WheelSector(this, 73, 144),
		new GoiRong_WheelSector(this, 145, 216),
		new GoiRong_WheelSector(this, 217, 288),
		new GoiRong_WheelSector(this, 289, 360)
	};
	
	private int wheelX;
	private int wheelY;
	
	public int wheelAngle = 0;
	public int spinSpeed = 50;
	public int targetIndex;
	public int frameCount = 0;
	public int stopAngle = 0;
	
	private boolean spinning;
	
	/**
	 * Shown values lag the pending ones until the wheel stops, so the prize is not revealed
	 * mid-spin.
	 */
	public int shownState;
	public int shownIndex;	
	public int shownCount;
	
	public int pendingState;
	public int pendingIndex;	
	public int pendingCount;
	
	public int ticketCount;
	
	public int cellSize = 32;
	private GoiRong_SlotGrid[] grids;
	/**
	 * Cells 0 to 3 fill the left grid and cells 4 to 7 the right grid.
	 */
	private Item[] rewards;
	private GoiRong_Button spinButton;

	public GoiRong_SpinWheel(MainScreen screen) {
		this.grids = new GoiRong_SlotGrid[2];
		this.rewards = new Item[8];
		this.direction = 1;
		this.screen = screen;
		this.hasHeader = false;
		this.show(250, 230);
		this.wheelX = 84;
		this.wheelY = this.getHeaderHeight() + 75;
		
		this.spinButton = createButton(this.width / 2 - 30, this.height - 36, Caption.luckyWheelTexts[1], this, 1001, -8);
		this.grids[0] = new GoiRong_SlotGrid((byte) 1, 14, this.getHeaderHeight() + 22, this.cellSize, this.cellSize * 4, this.cellSize, 4, 1);
		this.grids[1] = new GoiRong_SlotGrid((byte) 1, this.width - 8 - 7 - this.cellSize, this.getHeaderHeight() + 22, this.cellSize, this.cellSize * 4, this.cellSize, 4, 1);
		// A -10 message with no payload, sent once at construction; its reply fills the pending
		// state and the ticket count.
		new Message ((byte) -10).sendMessage();
	}
	
	@Override
	public final Vector createEvents() {
		Vector regions;
		(regions = super.createEvents()).addElement(this.grids[0].createRegion(5001, this));
		regions.addElement(this.grids[1].createRegion(5002, this));
		return regions;
	}
	
	@Override
	public final void handleCommandFrom(int request, Object response, mScreen source) {
		
	}
	
	@Override
	public final void handleResult(int command, Object content) {
		
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion event, int pointX, int pointY) {	
		super.handleEvent(event, pointX, pointY);
		int index = 0;
		
		switch (event.type) {
		
		case 1001:
			// State 2 or above ignores the button.
			if (this.shownState < 2) {
				this.spinning = true;
				this.spinSpeed = 50;
				this.wheelAngle = 0;
				this.targetIndex = -1;
				// A random offset that shifts where inside the target sector the wheel halts.
				this.stopAngle = Utils.nextInt(5, 50);
				this.grids[0].pressedIndex = -1;
				this.grids[1].pressedIndex = -1;
				// asks the server to spin: its answer (-10) gives the sector to stop on
				try {
					Message spin = new Message((byte) -10);
					spin.writeByte(1);
					spin.sendMessage();
				} catch (Exception e) {
					Utils.printlnException(e);
				}
			}
			return;
			
		case 5001:
			this.grids[1].pressedIndex = -1;
			index = this.grids[0].pressedIndex;
			
			if (event.owner.pressedIndex >= 0) {
				this.popupMenu = createItemPopup(event, this, this.rewards[index]);
			}
			break;
		
		case 5002:
			this.grids[0].pressedIndex = -1;
			index = this.grids[1].pressedIndex;
			
			if (event.owner.pressedIndex >= 0) {
				this.popupMenu = createItemPopup(event, this, this.rewards[4 + index]);
			}
			break;
		}
		
	}

	@Override
	public final void update() {
		if (this.spinning) {
			this.spinButton.setDisabled(true);
			this.frameCount++;
			this.wheelAngle += this.spinSpeed;
			
			// The wrap resets to 0 instead of subtracting 360: at 350 with speed 50 the angle
			// becomes 0, not 40.
			if (this.wheelAngle >= 360) {
				this.wheelAngle = 0;
			}
			
			// slow down every 4 frames once the target is known, stop inside the target sector
			if (this.frameCount % 4 == 0 && this.targetIndex >= 0) {
				// From 50 the speed needs nine drops to reach 5. frameCount is never reset, so the
				// drops fall on every fourth frame overall, not counted from the start of the
				// spin.
				this.spinSpeed -= 5;
				if (this.spinSpeed < 5) {
					this.spinSpeed = 5;
					GoiRong_WheelSector sector = this.sectors[this.targetIndex];
					// At speed 5 a check runs every 20 degrees, and each window is at least 22
					// wide. Example: target 1 with stopAngle 20 stops at the first checked angle
					// from 93 to 144.
					if (this.wheelAngle - this.stopAngle >= sector.startAngle && this.wheelAngle <= sector.endAngle) {
						this.spinning = false;
					}
				}
			}
		}
		else {
			// Copies run every idle frame, so a reply that arrives after the stop shows on the
			// next frame.
			this.shownIndex = this.pendingIndex;
			this.shownCount = this.pendingCount;
			this.shownState = this.pendingState;
			this.spinButton.setDisabled(false);
			String spinText;
			if (this.shownState == 1) {
				spinText = Caption.wheelButtonState1;
				this.spinButton.text = spinText;
			}
			else if (this.shownState == 0) {
				spinText = Caption.wheelButtonState0;
				this.spinButton.text = spinText;
				
				// A spin from state 0 also needs a ticket.
				if (this.ticketCount == 0) {
					this.spinButton.setDisabled(true);
				}
			}
			else if (this.shownState == 2) {
				spinText = Caption.wheelButtonState2;
				this.spinButton.text = spinText;
			}
			
			// Each threshold adds items, for at most 1+3+4 = 8, one per cell. Example: count 3
			// gives 164 (with count 3), 364, 265, 4 and 217. Those fill cells 0 to 4, and cells 5
			// to 7 become null.
			Vector items = new Vector();
			if (this.shownCount > 0) {
				items.add(new Item(164, true, this.shownCount));
			}
			
			if (this.shownCount > 1) {
				Item opt_book = new Item(364, true);
				items.add(opt_book);
				Item opt_dan = new Item(265, true);
				items.add(opt_dan);
				Item opt_dbt = new Item(4, true);
				items.add(opt_dbt);
			}
			
			if (this.shownCount > 2) {
				Item bong = new Item(217, false);
				items.add(bong);
			}
			
			if (this.shownCount > 3) {
				Item tiens = new Item(218, false);
				items.add(tiens);
			}
			
			if (this.shownCount > 4) {
				Item thos = new Item(219, false);
				items.add(thos);
			}
			
			if (this.shownCount > 5) {
				Item dop = new Item(7, false);
				items.add(dop);
			}
			
			for (int i = 0; i < this.rewards.length; i++) {
				if (i >= items.size()) {
					this.rewards[i] = null;
				}
				else {
					this.rewards[i] = (Item) items.elementAt(i);
				}
			}
		}
	}

	@Override
	public final void paint(Graphics g) {
		paintFrame(g, this.posX, this.posY, this.width, this.height, Caption.luckyWheelTexts[0], (byte) 2, this.hasHeader);
		applyOffset(g, this.posX, this.posY);
			
		g.rotateImages = true;
		// Image 306 is drawn rotated by wheelAngle; image 301 is drawn after it, unrotated, at
		// almost the same point.
		ImageCenter.drawImage(g, 306, this.wheelAngle, 4 + (this.width - 8) / 2, this.getHeaderHeight() + 85, 3);
		g.rotateImages = false;
		ImageCenter.drawImage(g, 301, 0, 4 + (this.width - 8) / 2, this.getHeaderHeight() + 88, 33);
		mFont.drawString(mFont.fontNormal, g, Caption.ticketCountPrefix + this.ticketCount, 15, this.height - 40, 0, -1);
		
		// State 0 shows no prize line, so shownIndex is not looked up then.
		if (this.shownState > 0) {
			mFont.drawString(mFont.fontNormal, g, Caption.rewardNamePrefix + DataCenter.gI().itemTemplates[this.shownIndex].name, 15, this.height - 28, 0, -1);
			mFont.drawString(mFont.fontNormal, g, Caption.rewardCountPrefix + this.shownCount, 15, this.height - 16, 0, -1);
		}
		
		this.paintObject(g, this.grids[0]);
		
		for (int i = 0; i < this.grids[0].itemCount; i++) {
			paintGridCell(g, 2, 1 + i * this.grids[0].itemSize, this.rewards[i], i == this.grids[0].pressedIndex, Caption.itemCellLabel);
		}
		
		this.resetClip(g);
		this.paintObject(g, this.grids[1]);
		
		for (int i = 0; i < this.grids[1].itemCount; i++) {
			paintGridCell(g, 2, 1 + i * this.grids[1].itemSize, this.rewards[i + 4], i == this.grids[1].pressedIndex, Caption.itemCellLabel);
		}
		
		this.resetClip(g);
		this.applyOffset(g, this.posX + 4, this.posY + this.getHeaderHeight());
	}

	/**
	 * The answer to -10: [B state][S prize template][I count][I tickets][B sector to stop on, -1
	 * none]. The values are shown once the wheel stops; a sector is taken only while spinning.
	 */
	public final void readState(Message msg) throws java.io.IOException {
		// The ticket count is applied at once, while the other three values wait in pending
		// fields.
		this.pendingState = msg.readByte();
		this.pendingIndex = msg.readShort();
		this.pendingCount = msg.readInt();
		this.ticketCount = msg.readInt();
		int sector = msg.readByte();
		// Without an accepted sector, targetIndex stays -1 from the button press, and the wheel
		// keeps turning at speed 50 without slowing.
		if (this.spinning && sector >= 0 && sector < this.sectors.length) {
			this.targetIndex = sector;
		}
	}
}
