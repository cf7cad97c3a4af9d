package valvonix.sg316;

/**
 * Where a part picture's anchor lies (DataCenter.uiButton1, by image id): the HUD cuts a
 * 20 x 20 head icon around it. maxY is twice the anchor's x, layer the anchor's y.
 */
public final class GoiRong_ImageInfo {
    public int maxY;
    public int layer;
}
