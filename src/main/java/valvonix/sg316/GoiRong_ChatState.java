package valvonix.sg316;

/**
 * Chat state shared by the chat windows: the name private messages go to ("" when none).
 */
public final class GoiRong_ChatState {
    public static String targetName = "";
}
