package valvonix.sg316;

/** Player settings kept in mConfig that the map code reads. One instance. */
public final class GoiRong_Settings {
    /** mConfig key of the walking speed (pixels per step); unset means 4. */
    public static final int KEY_MOVE_SPEED = 40;

    private static GoiRong_Settings instance;

    public int moveSpeed;

    public static GoiRong_Settings getInstance() {
        if (instance == null) {
            instance = new GoiRong_Settings();
        }
        return instance;
    }

    private GoiRong_Settings() {
        moveSpeed = mConfig.gI().readByte(KEY_MOVE_SPEED);
        if (moveSpeed <= 0) {
            moveSpeed = 4;
        }
    }

    /** mConfig key of direct moves (1: routes keep the character's height); unset means off. */
    public static final int KEY_DIRECT_MOVE = 41;

    public boolean directMove = mConfig.gI().readByte(KEY_DIRECT_MOVE) == 1;
}
