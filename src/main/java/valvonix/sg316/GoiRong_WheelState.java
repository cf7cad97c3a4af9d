package valvonix.sg316;

import java.io.IOException;

/**
 * The lucky wheel's state as the server last sent it (GameScreen.avatarStyle): the ring cell the
 * wheel stopped on, the won row (-1 none; 6 and above ask the player to confirm or cancel) and
 * its reward type, and whether a won reward waits to be claimed.
 */
public final class GoiRong_WheelState {
    public int position;
    public int resultSlot = -1;
    public int resultType = -1;
    public boolean rewardPending;

    /** [B position][B resultSlot][B resultType][Z rewardPending] */
    public final void read(Message msg) throws IOException {
        this.position = msg.readByte();
        this.resultSlot = msg.readByte();
        this.resultType = msg.readByte();
        this.rewardPending = msg.readBoolean();
    }
}
