package valvonix.sg316;

/**
 * Nine-part frame: tiled inner fill, four tiled edges and four corner images.
 */
public final class GoiRong_FramePanel extends ImageManager {
    int cornerWidth = 16;
	int cornerHeight = 16;
	int insetX = 16;
	int insetY = 16;

	// Vẽ bảng với hình nền và các cạnh
    public final void drawFrame(Graphics g) {
		// Chốt tọa độ ban đầu
		int saveX = g.translateX;
		// The origin is saved so it can be restored at the end; otherwise later drawing would stay
		// shifted by left and top.
		int saveY = g.translateY;
		// Chuyển tọa độ vẽ theo panel offset
		g.translate(this.posX, this.posY);
		// Vẽ phần nền bên trong panel (cắt bỏ viền ngoài)
		GoiRong_GdxUtils.drawImageRect(g, -30, 0, this.insetX, this.insetY, this.width - this.insetX * 2, this.height - this.insetY * 2);
		// Vẽ các cạnh trên, dưới, trái, phải
		GoiRong_GdxUtils.drawImageRect(g, 108, 0, this.cornerWidth, 0, this.width - this.cornerWidth * 2, this.cornerHeight);
		GoiRong_GdxUtils.drawImageRect(g, 108, 180, this.cornerWidth, this.height - this.cornerHeight, this.width - this.cornerWidth * 2, this.cornerHeight);
		// Side edges take their length from cornerWidth and their thickness from cornerHeight.
		// They only line up while both are 16.
		GoiRong_GdxUtils.drawImageRect(g, 108, -90, 0, this.cornerWidth, this.cornerHeight, this.height - this.cornerWidth * 2);
		GoiRong_GdxUtils.drawImageRect(g, 108, 90, this.width - this.cornerHeight, this.cornerWidth, this.cornerHeight, this.height - this.cornerWidth * 2);
		// Vẽ 4 góc
		ImageCenter.drawImage(g, 106, 0, 0, 0, 20);
		// Anchors 20, 24, 36 and 40 pin each corner image to its matching panel corner.
		ImageCenter.drawImage(g, 107, -90, this.width, 0, 24);
		ImageCenter.drawImage(g, 107, 0, 0, this.height, 36);
		ImageCenter.drawImage(g, 106, 180, this.width, this.height, 40);
		// Khôi phục tọa độ
		this.applyOffset(g, saveX, saveY);
	}

}
