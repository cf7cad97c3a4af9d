package valvonix.sg316;

/**
 * A character class (DataCenter.classes, by 1-based class): its name and the layer its
 * characters draw on among characters (0 draws as 20, after layers 1 to 19).
 */
public final class GoiRong_CharTemplate {
    public int id;
    public String name = "";
    public short layer;
}
