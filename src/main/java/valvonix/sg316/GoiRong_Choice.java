package valvonix.sg316;

/**
 * The value an option bar shows (the chat window's send channel).
 */
public final class GoiRong_Choice {
    public int value;
}
