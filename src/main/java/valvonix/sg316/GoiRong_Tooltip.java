package valvonix.sg316;

/**
 * Tooltip entity
 */
public final class GoiRong_Tooltip {

    /**
     * Tooltip text
     */
    public String text;
    /**
     * Tooltip position
     */
    public int x, y;
    /**
     * Whether tooltip is visible
     */
    public boolean visible;

    /**
     * Tooltip constructor
     * @param var1 text
     * @param var2 position
     * @param var3 position
     */
    public GoiRong_Tooltip(String var1, int var2, int var3) {
        // visible is not set here, so a new tooltip starts hidden.
        this.text = var1;
        this.x = var2;
        this.y = var3;
    }
}
