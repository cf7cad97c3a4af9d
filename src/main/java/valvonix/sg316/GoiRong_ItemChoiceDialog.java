/*
 * Shows a two-slot item picker built from a server message, plus a button that leads to the
 * purchase page. The constructor reads both items in slot order and lays out the slots.
 * createEvents turns each slot into a touch region tagged with its index. handleEvent uses that
 * tag to open an item popup, and paint highlights the chosen slot.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_ItemChoiceDialog extends UIScreen {
    private GoiRong_ScrollView[] slots = new GoiRong_ScrollView[2];
    private Item[] items = new Item[2];
    private int selectedIndex = -1;

    public GoiRong_ItemChoiceDialog(MainScreen mainScreen, Message message) {
        this.direction = 2;
        this.screen = mainScreen;
        this.hasHeader = false;
        this.show(200, 125);
        // the purchase page (1000, handled below)
        this.addButton(Caption.buy, 1000);
        this.background = new GoiRong_ScreenDragPanel((byte) 0, 0, 0, this.width, this.height, 1, 1);
        this.background.screen = this;
        int i;
        for (i = 0; i < this.slots.length; ++i) {
            // Slots are 30 wide with a 34 step, centred near the middle: for a width of 200, slot
            // 0 sits at x=70 and slot 1 at x=104.
            this.slots[i] = new GoiRong_ScrollView((byte) 1, this.width / 2 - 30 + i * 34, 48, 30, 30, 1, 1);
        }
        try {
            // Both items are read from the same message in slot order. Index 0 is given level 10
            // and index 1 level 12. A read error is swallowed, so later slots keep whatever they
            // held when it happened.
            for (i = 0; i < this.items.length; ++i) {
                this.items[i] = new Item();
                this.items[i].read(message);
                switch (i) {
                    case 0:
                        this.items[i].level = 10;
                        break;
                    case 1:
                        this.items[i].level = 12;
                        break;
                    case 2:
                        this.items[i].level = 14;
                        break;
                    case 3:
                        this.items[i].level = 16;
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public final void handleEvent(GoiRong_TouchRegion event, int x, int y) {
        // The selection is cleared on every event, so the highlight survives only while the latest
        // touch was on a slot.
        this.selectedIndex = -1;
        super.handleEvent(event, x, y);
        switch (event.type) {
            case 300:
                // The tag is the slot index attached in createEvents.
                this.selectedIndex = (Integer) event.tag;
                Item item;
                (item = this.items[this.selectedIndex].copy()).level = 0;
                this.popupMenu = createItemPopup(event, this, item);
                mSound.gI().playClip16();
                break;
            case 1000:
                // The dialog closes before the purchase page opens.
                this.close();
                GameScreen.getInstance();
                GameScreen.openPurchasePage();
        }

    }

    @Override
    public final Vector createEvents() {
        Vector buttons = super.createEvents();

        for (int i = 0; i < this.slots.length; ++i) {
            // Each slot gets a type 300 region whose tag is its index, which handleEvent reads
            // back.
            buttons.addElement(this.slots[i].createRegionTagged(300, this, i));
        }

        // The background region is added after the slots.
        buttons.addElement(this.background.createRegion(-9999, this));
        return buttons;
    }

    @Override
    public final void handleCommandFrom(int buttonId, Object param, mScreen screen) {
    }

    @Override
    public final void handleResult(int buttonId, Object param) {
    }

    @Override
    public final void paint(Graphics graphics) {
        this.paintBackground(graphics);
        mFont.drawString(mFont.normalFont, graphics, Caption.titleChooseItem, this.width / 2, 25, 2, -2560, -10275328);

        for (int i = 0; i < this.slots.length; ++i) {
            this.paintItemSlot(graphics, this.slots[i].posX, this.slots[i].posY, this.items[i], this.selectedIndex == i);
        }

    }

    @Override
    public final void update() {
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i].animateScroll();
        }
    }
}
