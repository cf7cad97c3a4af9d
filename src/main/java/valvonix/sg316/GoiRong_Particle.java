package valvonix.sg316;

/**
 * One sprite animation a template animation (GoiRong_Effect) spawns: it shows one frame of its
 * GoiRong_Animation per tick and is finished after the last. useCamera draws it in the
 * Graphics' camera mode; alpha and opacity (percent, 0 = unset) fade it.
 */
public final class GoiRong_Particle extends Entity {
    public short templateId;
    public int frame;
    public boolean useCamera;
    public boolean flipped;
    public int alpha;
    public int opacity;

    public GoiRong_Particle(int templateId, int x, int y) {
        this.templateId = (short) templateId;
        setPosition(x, y);
    }

    /** The sprite animation, or an empty one when the table has no entry. */
    public GoiRong_Animation getTemplate() {
        GoiRong_Animation[] all = DataCenter.gI().animations;
        if (all != null && templateId >= 0 && templateId < all.length && all[templateId] != null) {
            return all[templateId];
        }
        GoiRong_Animation empty = new GoiRong_Animation();
        empty.frames = new GoiRong_AnimationFrame[0];
        return empty;
    }

    public void nextFrame() {
        frame++;
    }

    public boolean isFinished() {
        return frame >= getTemplate().frames.length;
    }

    public int getLeft() {
        return posX - width / 2;
    }

    public int getRight() {
        return posX + width / 2;
    }

    public int getTop() {
        return posY - height / 2;
    }

    public int getBottom() {
        return posY + height / 2;
    }

    public void paint(Graphics g) {
        paint2(g);
    }

    public void paint2(Graphics g) {
        drawFrame(g, posX, posY);
    }

    /** Draws the current frame with (x, y) as the particle's position. */
    public void drawFrame(Graphics g, int x, int y) {
        GoiRong_AnimationFrame[] frames = getTemplate().frames;
        if (frame < 0 || frame >= frames.length || frames[frame] == null) {
            return;
        }
        GoiRong_AnimationFrame f = frames[frame];
        int a = alpha > 0 ? alpha : 100;
        if (opacity > 0 && opacity < a) {
            a = opacity;
        }
        if (a < 100) {
            g.setAlpha(a);
        }
        g.useCamera = useCamera;
        ImageCenter.drawImage(g, f.imageId, flipped ? 2 : 0, flipped ? x - f.offsetX : x + f.offsetX, y + f.offsetY, 3);
        g.useCamera = false;
        g.colorA = 1f;
    }
}
