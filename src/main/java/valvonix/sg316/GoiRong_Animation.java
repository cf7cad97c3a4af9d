package valvonix.sg316;

/**
 * Animation entity
 */
public final class GoiRong_Animation {

    /**
     * Animation frames and specs
     */
    public int frameCount;
    /**
     * frameCount is kept apart from frames; nothing here ties it to frames.length.
     */
    public GoiRong_AnimationFrame[] frames;
    /** Among camera particles on one tier, higher priority draws first. */
    public int priority;
}
