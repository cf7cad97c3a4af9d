package valvonix.sg316;

/** Whole-degree trigonometry for the joystick: sines of 0-90 degrees times 1000, and angles. */
public final class GoiRong_Trig {
    public static final int[] sinTable = new int[91];

    static {
        for (int i = 0; i <= 90; i++) {
            sinTable[i] = (int) Math.round(Math.sin(Math.toRadians(i)) * 1000.0);
        }
    }

    /**
     * The direction of (dx, dy) in degrees 0-359, counter-clockwise from the right with y up:
     * (0, 10) gives 90. (0, 0) gives 0.
     */
    public static int angleOf(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        int a = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
        if (a < 0) {
            a += 360;
        }
        return a % 360;
    }
}
