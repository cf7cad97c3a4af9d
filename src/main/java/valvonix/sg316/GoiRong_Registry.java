package valvonix.sg316;

/**
 * What the player is registered with that the wide windows' nav button 5654 looks at (UIScreen):
 * with nothing it asks for panel 56, with something for panel 111. The tree shows neither what
 * is registered nor who registers it, so nothing sets it yet and the button asks for 56.
 */
public final class GoiRong_Registry {
    public static Object current;
}
