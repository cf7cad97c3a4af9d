package valvonix.sg316;

/**
 * TileMap data
 */
public final class GoiRong_TileMap {

    /**
     * Map dimensions
     */
    public short width, height;
    /**
     * Valid waypoints
     */
    public GoiRong_MapObject[] waypoints;
    /**
     * Collision data
     */
    public GoiRong_Collision collision;
}
