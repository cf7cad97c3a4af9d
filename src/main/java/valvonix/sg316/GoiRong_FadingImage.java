/*
 * An entity that only draws an image. paint2 draws image imageId at the entity's position with
 * alpha taken from color, then resets alpha. It has zero bounds, no name or HP text, a fixed tier
 * of 4, and an empty paint.
 */
package valvonix.sg316;

public final class GoiRong_FadingImage extends Entity {
    public int color;
    public int imageId;

    @Override
    public final void paint2(Graphics g) {
        g.setAlpha(color);
        ImageCenter.drawImage(g, imageId, 0, posX, posY, 3);
        // The alpha is reset so that anything drawn afterwards is opaque again.
        g.colorA = 1.0F;
    }

    @Override
    public final int getLeft() {
        return 0;
    }

    @Override
    public final int getRight() {
        return 0;
    }

    @Override
    public final int getTop() {
        return 0;
    }

    @Override
    public final int getBottom() {
        return 0;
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
    public final int getTier() {
        return 4;
    }

    @Override
    public final void paint(Graphics g) {
    }
}
