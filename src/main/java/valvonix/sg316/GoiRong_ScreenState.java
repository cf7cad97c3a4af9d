package valvonix.sg316;

/** Flags that tell a screen, when it opens, what its opener asked for. */
public final class GoiRong_ScreenState {
    // the merge panel fills its grid from the bag once as it opens (set by the message that opens it)
    public static boolean pendingMergeFill;
}
