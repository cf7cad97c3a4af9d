package valvonix.sg316;

/**
 * Party list entry
 */
public final class GoiRong_PartyEntry {

    /**
     * Party data
     */
    public String title;
    /**
     * Party text
     */
    public String text;
    /**
     * Party requirements
     */
    public int level, price;
    /**
     * Party ID
     */
    public int id;
}
