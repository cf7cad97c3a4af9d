package valvonix.sg316;

/**
 * Animation frame
 */
public final class GoiRong_AnimationFrame {

    /**
     * Frame image, visual offset, duration
     */
    public short imageId, offsetX, offsetY;
    /**
     * duration is a byte, so it holds -128 to 127.
     */
    public byte duration;
}
