package valvonix.sg316;

/**
 * Mail item entity
 */
public final class GoiRong_MailItem {

    /**
     * Mail item data
     */
    public String name;
    /**
     * Mail quality
     */
    public int quality;
    /**
     * Expiration time
     */
    public long expireTime;
    /**
     * Stack item count
     */
    public int count;
    /**
     * Item entity
     */
    public Item item;
}
