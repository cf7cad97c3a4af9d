package valvonix.sg316;

/**
 * One row of the shop list (GoiRong_ShopListPanel): its place in the list (1-based), title, value
 * with the bonus (bonusPercent already holds the "%"), count against limit, and the id its row
 * button sends back (-92).
 */
public class GoiRong_ShopEntry {
    public int order;
    public String title;
    public int value;
    public String bonusPercent;
    public int count;
    public int limit;
    public String entryId;
}
