package valvonix.sg316;

/** The ground shadow characters get by default (GoiRong_Shadow): its picture and its size in percent. */
public final class GoiRong_ShadowConfig {
    public static int iconId = 206;
    public static int iconSize = 100;
}
