package valvonix.sg316;

/**
 * Zone entity
 */
public final class GoiRong_Zone extends GoiRong_Polygon {

    /**
     * Zone closed state
     */
    public boolean closed;
}
