/*
 * Point that holds start coordinates, a speed, a target and counters for a staged move. startMove
 * records the current y, advances the stage by one and resets both tick counters before setting
 * the target. isStage1 and isStage2 test the stage count.
 */
package valvonix.sg316;

public final class GoiRong_MovingPoint extends MyXY {

    public short startX;
    public short startY;
    public byte speed = 1;

    public int targetX;
    public int targetY;

    public int moveTicks;
    public int pauseTicks;
    public int lastY;
    public int stage;

    public boolean reversed;
    public boolean finished;

    public GoiRong_MovingPoint(short x, short y, short baseX, short baseY) {
        posX = x;
        posY = y;
        startX = baseX;
        startY = baseY;
        // The speed comes from the moveSpeed setting, narrowed to a byte.
        speed = (byte) GoiRong_Settings.getInstance().moveSpeed;
    }

    /**
     * This constructor uses the one value as start x, start y and speed.
     */
    public GoiRong_MovingPoint(short x, short y, int stageFlag) {
        posX = x;
        posY = y;
        startX = (short) stageFlag;
        startY = (short) stageFlag;
        speed = (byte) stageFlag;
    }

    public final void startMove(int destX, int destY) {
        lastY = posY;
        stage++;
        pauseTicks = 0;
        moveTicks = 0;
        pauseTicks = 0;
        targetY = destY;
        targetX = destX;
    }

    public final boolean isStage1() {
        return stage == 1;
    }

    public final boolean isStage2() {
        return stage == 2;
    }
}
