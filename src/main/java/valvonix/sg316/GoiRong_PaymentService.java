package valvonix.sg316;

import com.tgame.model.Caption;

/**
 * The store that takes payments for diamonds (the purchase page, the shop's purchase popup). The
 * desktop build has no store: the service in use is this stand-in, which takes no payment and
 * answers every order unpaid.
 */
public class GoiRong_PaymentService {
    public static GoiRong_PaymentService current = new GoiRong_PaymentService();

    /** Asks for order to be paid; true once it is. The stand-in never takes a payment. */
    public boolean pay(String order) {
        return false;
    }

    /**
     * Orders pack (a line of Caption.purchasePacks, -1 the page's default) and tells the player
     * how it went. The order names a fresh id, the client and the device.
     */
    public static void purchase(int pack) {
        String order = Utils.nextUTF(20) + "," + DataCenter.gI().clientInfo + "," + DataCenter.gI().deviceInfo + ","
                + pack;
        boolean paid = false;
        try {
            paid = current.pay(order);
        } catch (Exception e) {
            Utils.printlnException(e);
        }
        MainScreen screen = DataCenter.gI().currentScreen;
        if (screen != null) {
            screen.showMessage(paid ? Caption.purchasePaid : Caption.purchaseUnpaid, paid ? -1 : -65536);
        }
    }
}
