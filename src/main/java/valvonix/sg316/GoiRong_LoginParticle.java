package valvonix.sg316;

/**
 * One drifting particle of the login backdrop (image 443, 444 or 445). Particles are spread over
 * the area by index, fall (or rise) at their speed, sway sideways and wrap around the area.
 */
public final class GoiRong_LoginParticle extends Entity {
    public int imageId;
    public int speed;
    public int drift;
    public int swing;
    public int areaWidth;
    public int areaHeight;
    public boolean rising;
    private int phase;

    public GoiRong_LoginParticle(int imageId, int speed, int drift, int swing, int index, int count, int areaWidth,
            int areaHeight, boolean rising) {
        this.imageId = imageId;
        this.speed = speed;
        this.drift = drift;
        this.swing = swing;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
        this.rising = rising;
        this.width = 8;
        this.height = 8;
        // spread evenly over the width, at a random height
        int x = count > 0 ? areaWidth * index / count : 0;
        setPosition(x, Utils.nextInt(0, areaHeight > 0 ? areaHeight : 1));
        this.phase = index * 7;
    }

    public final void update() {
        phase++;
        int y = posY + (rising ? -speed : speed);
        // sways left and right by up to swing pixels around its track
        int x = posX + drift + (swing > 0 && phase % swing == 0 ? ((phase / swing) % 2 == 0 ? 1 : -1) : 0);
        if (y > areaHeight + height) {
            y = -height;
        } else if (y < -height) {
            y = areaHeight + height;
        }
        if (x > areaWidth + width) {
            x = -width;
        } else if (x < -width) {
            x = areaWidth + width;
        }
        setPosition(x, y);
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
        return posY - height / 2;
    }

    @Override
    public final int getBottom() {
        return posY + height / 2;
    }

    @Override
    public final void paint(Graphics g) {
        ImageCenter.drawImage(g, imageId, 0, posX, posY, 3);
    }

    @Override
    public final void paint2(Graphics g) {
        paint(g);
    }
}
