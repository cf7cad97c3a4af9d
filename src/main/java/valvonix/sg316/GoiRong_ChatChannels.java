package valvonix.sg316;

/**
 * The chat channels the player shows: slot i holds i while channel i is shown and -1 while it is
 * hidden. Set by GoiRong_SettingsDialog and kept in the record "chanels".
 */
public final class GoiRong_ChatChannels {
    public static byte[] channels = { 0, 1, 2, -1, -1, -1, -1, -1 };
    private static boolean loaded;

    /**
     * Whether a chat line of this channel is shown. The stored choice is read on the first call;
     * channels beyond the eight slots are always shown.
     */
    public static boolean isShown(int channel) {
        if (!loaded) {
            loaded = true;
            GoiRong_SettingsDialog.loadChannels();
        }
        return channel < 0 || channel >= channels.length || channels[channel] >= 0;
    }
}
