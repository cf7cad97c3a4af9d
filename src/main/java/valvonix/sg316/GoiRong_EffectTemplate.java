package valvonix.sg316;

/**
 * How a skill projectile (GoiRong_FlyEffect) flies and looks. cols is its flight kind, type the
 * way it lands (20 sends the attack on arrival, 15 and 23 need no target). tileData holds the
 * image ids of its frames (row 1 the beam origin of tracking kinds), collisionData the images of
 * its trail rows.
 */
public final class GoiRong_EffectTemplate {
    public int id;
    public int type;
    public int cols;
    public int rows;
    public int sizeX;
    public int offsetX;
    public int offsetY;
    public int startX;
    public int startY;
    public int nextEffectId;
    public boolean spinImage;
    public int trailDelay;
    public boolean isPvp;
    public short[][] tileData = new short[0][];
    public short[][] collisionData = new short[0][];
}
