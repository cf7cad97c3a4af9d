package valvonix.sg316;

/** Draws a beam image stretched along an angle. */
public final class GoiRong_Beam {
    /**
     * Repeats image id along the angle (degrees, 0 pointing right, y down) from (x, y) for length
     * pixels and returns where the beam ends.
     */
    public static int[] drawBeam(Graphics g, int imageId, int angle, int x, int y, int length) {
        Image img = ImageCenter.getImage(imageId);
        int step = img != null && img.width > 1 ? img.width : 8;
        double rad = Math.toRadians(angle);
        double dx = Math.cos(rad);
        double dy = Math.sin(rad);
        for (int d = 0; d < length; d += step) {
            ImageCenter.drawRotated(g, imageId, angle, x + (int) (dx * d), y + (int) (dy * d), 3);
        }
        return new int[] {x + (int) (dx * length), y + (int) (dy * length)};
    }
}
