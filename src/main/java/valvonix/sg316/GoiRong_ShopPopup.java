package valvonix.sg316;

import com.tgame.model.Caption;

/**
 * The shop's purchase popup: the packs of diamonds on offer, over the shop. Picking one orders it
 * from the payment service (GoiRong_PaymentService), which tells how it went.
 */
public class GoiRong_ShopPopup extends GoiRong_PopupMenu {

    public GoiRong_ShopPopup(GoiRong_ShopScreen shop) {
        super(shop, shop.width / 2 - 60, shop.getPanelOffset() + 10, new GoiRong_MenuData(0, null, Caption.purchasePacks,
                Caption.purchaseTitle));
        shop.addWidget(this);
        shop.popupMenu = this;
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion area, int x, int y) {
        if (area == null || area.type < 0 || area.type >= this.data.lines.length) {
            return;
        }
        this.close();
        mSound.gI().playClick();
        GoiRong_PaymentService.purchase(area.type);
    }
}
