/*
 * Represents an item lying on the map that flies from a start point to a resting point (xFrist,
 * yFrist), moving about one sixth of each axis's distance per update. When collecting, it fades up
 * to alpha 100 and removes itself from GameScreen's vItemMap on arrival; a positive lifetime
 * removes it once the countdown ends. paint2 draws the icon, plus extra animated frames for one
 * effect id, and paint shows the name only while the item is the focused entity.
 */
package valvonix.sg316;

public final class ItemMap extends Entity {
	public Item item;
	public short xFrist;
	public short yFrist;
	public short stepX;
	public short stepY;
	public boolean collecting;

	private byte alpha = 70;

	private int[] frames = { 41, 42, 43 };
	private int frameIndex = 0;

	public int lifetime = 0;
	public int playerId;

	public ItemMap() {
		setSize(25, 25);
		// The height is then set to 17, so the bounds are 25 wide and 17 tall, centred on posX
		// with the bottom at posY.
		height = 17;
	}

	/**
	 * Starting at (0,0) with target (30,4) gives stepX = 5 and stepY = 4/6 = 0, raised to 1, so x
	 * arrives in 6 updates and y in 4.
	 */
	public final void setFlight(int xFrist, int yFrist, int xStart, int yStart) {
		this.xFrist = (short) xFrist;
		this.yFrist = (short) yFrist;
		setPosition(xStart, yStart);

		int stepX = Utils.positiveNumber(xFrist - xStart);
		int stepY = Utils.positiveNumber(yFrist - yStart);

		this.stepX = (short) (stepX / 6);
		this.stepY = (short) (stepY / 6);

		if (this.stepX <= 0)
			this.stepX = 1;
		if (this.stepY <= 0)
			this.stepY = 1;
	}

	@Override
	public final int getLeft() {
		return posX - width / 2;
	}

	@Override
	public final int getRight() {
		return posX + width / 2;
	}

	@Override
	public final int getTop() {
		return posY - height;
	}

	@Override
	public final int getBottom() {
		return posY;
	}

	public final void update() {
		// A lifetime of 0 means no expiry; starting from N, the item is removed on the call where
		// it reaches 1, which is after N-1 updates.
		if (lifetime > 0) {
			--lifetime;
			if (lifetime == 1) {
				GameScreen.getInstance().vItemMap.remove(this);
			}
		}

		if (posX != xFrist) {
			// When less than one step remains, the position snaps to the target, so it never
			// overshoots: posX 3 with target 0 and step 5 becomes 0.
			if (Utils.positiveNumber(posX - xFrist) < stepX) {
				posX = xFrist;
			} else if (posX > xFrist) {
				posX -= stepX;
			} else {
				posX += stepX;
			}
		}
		if (posY != yFrist) {
			if (Utils.positiveNumber(posY - yFrist) < stepY) {
				posY = yFrist;
			} else if (posY > yFrist) {
				posY -= stepY;
			} else {
				posY += stepY;
			}
		}
		if (collecting) {
			if (posX == xFrist && posY == yFrist) {
				GameScreen.getInstance().vItemMap.remove(this);
			} else {
				// alpha is a byte, and the clamp at 100 keeps it from passing 127 and wrapping.
				alpha += 5;
				if (alpha > 100)
					alpha = 100;
			}
		}

		if (item != null) {
			if (item.getItemTemplate().effectId == 224) {
				// The extra frames advance when tick1 is a multiple of 3, cycling through all
				// three frames.
				if (DataCenter.gI().tick1 % 3 == 0) {
					frameIndex++;
					if (frameIndex >= frames.length)
						frameIndex = 0;
				}
			}
		}
	}

	@Override
	public final void paint2(Graphics g) {
		// For these two item ids, alpha is forced to 80 on every paint, overriding any fade.
		if (item.id == 725 || item.id == 726)
			alpha = 80;
		GoiRong_ItemIcon.drawIcon(g, item.getItemTemplate().idIcon, 0, posX, posY, alpha, (byte) 33);
		if (item.getItemTemplate().effectId == 224) {
			ImageCenter.drawImage(g, frames[frameIndex], 0, posX, posY, 33);
		}
	}

	@Override
	public final String hpStr() {
		return null;
	}

	@Override
	public final String name() {
		return null;
	}

	@Override
	public final void paint(Graphics g) {
		// The name is drawn 8 above the top and the highlight 20 above it.
		if (GameScreen.getInstance().focusEntity != null && GameScreen.getInstance().focusEntity.equals(this)) {
			mFont.drawStringz(mFont.defaultFont, g, item.getItemTemplate().name, posX, posY - height - 8, 2, -271475, -10275328);
			GameScreen.getInstance().highlightColor.setPosition(posX, (posY - height) - 20);
			GameScreen.getInstance().highlightColor.paint2(g);
		}
	}

	@Override
	public final int getTier() {
		return 3;
	}
}
