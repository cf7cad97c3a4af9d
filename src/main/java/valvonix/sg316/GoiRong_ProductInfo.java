package valvonix.sg316;

/**
 * A product the player can sell for money (the sell dialog): its name, the price of one unit and
 * the total the buyer takes at most (totalValue / unitPrice is the most units sold at once).
 */
public class GoiRong_ProductInfo {
    public String name;
    public int unitPrice;
    public int totalValue;

    public GoiRong_ProductInfo(String name, int unitPrice, int totalValue) {
        this.name = name;
        this.unitPrice = unitPrice;
        this.totalValue = totalValue;
    }
}
