package valvonix.sg316;

/**
 * Something that runs until a moment the server names: an event shown on the HUD, or a job an
 * NPC works on. type is its end, in Utils.currentSeconds() seconds.
 */
public final class GoiRong_TimedEvent {
    public String name;
    public int type;

    public GoiRong_TimedEvent(String name, int endSeconds) {
        this.name = name;
        this.type = endSeconds;
    }

    /** True once the end has come. */
    public final boolean isCompleted() {
        return Utils.remainingSeconds(this.type) <= 0;
    }
}
