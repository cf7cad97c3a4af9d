package valvonix.sg316;

import java.util.Vector;

/**
 * The on-screen joystick of the map: a base with a knob (GoiRong_Joystick) that the player drags.
 * While the pad is held and the knob is off its centre, the character walks in the knob's
 * direction. Settings byte 12 picks the mode: 2 moves the pad under the first touch, 1 lets the
 * base follow the knob, anything else keeps both in place.
 */
public final class GoiRong_JoystickPad extends GoiRong_Widget {
    /** Twice how far the knob may leave its rest point, in pixels. */
    public static int range = 66;
    /** Knob offsets below this many pixels do not walk. */
    private static final int DEAD_ZONE = 8;

    public boolean activated;
    /** The base's offset inside the pad (it moves in mode 1). */
    public short baseX;
    public short baseY;
    public int baseWidth;
    public int baseHeight;
    /** The base picture's box; it follows baseX/baseY. */
    public ImageManager baseView = new ImageManager();
    public GoiRong_Joystick knob;
    private short homeX;
    private short homeY;

    public GoiRong_JoystickPad(mScreen2 parent) {
        this.parent = parent;
        this.setSize(90, 90);
        this.homeX = 10;
        this.homeY = (short) (DataCenter.gI().height - this.height - 40);
        this.setPosition(this.homeX, this.homeY);
        this.baseWidth = this.width;
        this.baseHeight = this.height;
        this.baseView.setSize(this.baseWidth, this.baseHeight);
        this.knob = new GoiRong_Joystick((byte) 0, this.width / 2, this.height / 2, 24, 24, 1, 1, this);
    }

    /** Run before every update: while the pad is not held the base goes back under the pad. */
    public void reset() {
        if (!this.isHeld()) {
            this.baseX = 0;
            this.baseY = 0;
            this.baseView.setPosition(0, 0);
        }
    }

    /** Held: pressed on the pad and not yet released (nor slid off it). */
    public boolean isHeld() {
        return this.eventList != null && this.eventList.hitIndex >= 0;
    }

    public void update() {
        if (this.isHeld()) {
            int dx = this.knob.posX - (this.baseX + this.width / 2);
            int dy = this.baseY + this.height / 2 - this.knob.posY;
            if (dx * dx + dy * dy >= DEAD_ZONE * DEAD_ZONE) {
                GameScreen.getInstance().walkToward(this.knob.angle);
            }
        } else {
            this.knob.resetPosition();
            if (this.activated) {
                this.activated = false;
                this.setPosition(this.homeX, this.homeY);
            }
        }
    }

    public Vector createEvents() {
        Vector events = new Vector();
        events.addElement(new GoiRong_TouchRegion(1, 0, 0, this.width, this.height, this.knob, this));
        return events;
    }

    public void handleEvent(GoiRong_TouchRegion event, int x, int y) {
    }

    /** The base as a dim square, the knob as a lighter one on it. */
    public void paint(Graphics g) {
        g.setImage(0x40FFFFFF);
        g.drawImage(this.baseX, this.baseY, this.baseWidth, this.baseHeight);
        g.setImage(0x80FFFFFF);
        g.drawImagez(this.baseX, this.baseY, this.baseWidth - 1, this.baseHeight - 1);
        g.setImage(0xA0FFFFFF);
        g.drawImage(this.knob.posX - this.knob.width / 2, this.knob.posY - this.knob.height / 2, this.knob.width,
                this.knob.height);
    }
}
