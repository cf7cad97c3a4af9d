package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * The full info box of an item popup: the item's name, its description, options, quantity,
 * level, expiry, and the buttons of what can be done with it where it lies: use (one or
 * several), split a stack, equip, take off, or, in a panel that takes items, put it in and take
 * it out. Close (100) sits in the corner.
 */
public final class GoiRong_ItemInfo extends GoiRong_Widget {
    public static final int CLOSE = 100;
    public static final int USE = 201;
    public static final int EQUIP = 202;
    public static final int TAKE_OFF = 203;
    public static final int SPLIT = 204;
    public static final int USE_MANY = 205;
    public static final int PUT_IN = 206;
    public static final int TAKE_OUT = 207;

    private static final int LINE = 14;

    public Item item;
    // the screen the popup is on
    public mScreen2 screen;
    // the popup showing this box
    public GoiRong_ItemPopup host;
    public int x;
    public int y;
    public int w = 180;
    public int h;
    // the action buttons, then the close button; buttonAreas[i] carries the touches of buttons[i]
    public GoiRong_Button[] buttons;
    public GoiRong_ScrollView[] buttonAreas;
    private String[] lines;
    private int[] lineColors;

    public GoiRong_ItemInfo(mScreen2 screen, Item item) {
        this.screen = screen;
        this.parent = screen;
        this.item = item;
        this.buildLines();
        this.h = 36 + this.lines.length * LINE + 34;
        Vector actions = this.getActions();
        this.buttons = new GoiRong_Button[actions.size() + 1];
        int bw = 50;
        int startX = (this.w - (actions.size() * (bw + 4) - 4)) / 2;
        for (int i = 0; i < actions.size(); i++) {
            Object[] a = (Object[]) actions.elementAt(i);
            this.buttons[i] = new GoiRong_Button(startX + i * (bw + 4), this.h - 27, bw, 20, (String) a[0], screen,
                    ((Integer) a[1]).intValue(), 15);
            this.buttons[i].setSize(bw, 20);
        }
        this.buttons[actions.size()] = new GoiRong_Button(this.w - 17, 3, 0, 0, Caption.closeLabel, screen, CLOSE, 52);
        this.buttonAreas = this.createButtonLayouts(this.buttons);
        // the box stands in the middle of the display, in the screen's coordinates
        this.x = (DataCenter.gI().width - this.w) / 2 - screen.posX;
        this.y = (DataCenter.gI().height - this.h) / 2 - screen.posY;
        this.setPosition(this.x, this.y);
        this.setSize(this.w, this.h);
    }

    /** The actions of the item where it lies, as {caption, id}. */
    private Vector getActions() {
        Vector v = new Vector();
        GoiRong_TabPanel panel = this.screen instanceof GoiRong_TabPanel ? (GoiRong_TabPanel) this.screen : null;
        if (panel != null && panel.isHeld(this.item)) {
            v.addElement(new Object[] {Caption.takeOutAction, new Integer(TAKE_OUT)});
        } else if (panel != null && panel.getMode() != 0 && panel.itemList.contains(this.item)) {
            v.addElement(new Object[] {Caption.putInAction, new Integer(PUT_IN)});
        } else if (this.item.indexTemp == 2 || this.item.indexTemp == 3) {
            if (this.isOwn()) {
                v.addElement(new Object[] {Caption.takeOffAction, new Integer(TAKE_OFF)});
            }
        } else if (this.item.indexTemp == 0 && this.isOwn()) {
            if (this.item.isGear()) {
                v.addElement(new Object[] {Caption.equipAction, new Integer(EQUIP)});
            } else if (!this.item.isExpired()) {
                v.addElement(new Object[] {Caption.useAction, new Integer(USE)});
                if (this.item.getQuantity() > 1) {
                    v.addElement(new Object[] {Caption.useManyAction, new Integer(USE_MANY)});
                    v.addElement(new Object[] {Caption.splitAction, new Integer(SPLIT)});
                }
            }
        }
        return v;
    }

    /** The item is the one in the player's own bag or equipment (not a shop's or a list's). */
    private boolean isOwn() {
        Item[] place = GoiRong_Player.getInstance().getBag(this.item.indexTemp);
        return place != null && this.item.index >= 0 && this.item.index < place.length
                && place[this.item.index] == this.item;
    }

    private void buildLines() {
        Vector text = new Vector();
        Vector colors = new Vector();
        GoiRong_ItemEntry t = this.item.getItemTemplate();
        if (t.detail != null && t.detail.length() > 0) {
            String[] d = mFont.splitLines(mFont.smallFont, t.detail, this.w - 16);
            for (int i = 0; i < d.length; i++) {
                this.addLine(text, colors, d[i], -3355444);
            }
        }
        ItemOption[] options = this.item.getOptions();
        for (int i = 0; options != null && i < options.length; i++) {
            if (options[i].isDisplayed()) {
                this.addLine(text, colors, options[i].getRangeTextWithBonus(this.item.level), -16711936);
            }
        }
        if (this.item.getQuantity() > 1) {
            this.addLine(text, colors, Caption.quantityPrefix + Utils.formatNumber(this.item.getQuantity()), -1);
        }
        if (t.level > 0) {
            this.addLine(text, colors, Utils.replaceAll(Caption.itemLevelFormat, "" + t.level), -1);
        }
        if (this.item.expiry != -1L) {
            this.addLine(text, colors, this.getExpiryText(), -6488);
        }
        if (this.item.lock) {
            this.addLine(text, colors, Caption.boundLabel, -6488);
        }
        this.lines = new String[text.size()];
        text.copyInto(this.lines);
        this.lineColors = new int[colors.size()];
        for (int i = 0; i < this.lineColors.length; i++) {
            this.lineColors[i] = ((Integer) colors.elementAt(i)).intValue();
        }
    }

    private void addLine(Vector text, Vector colors, String line, int color) {
        if (line != null && line.length() > 0) {
            text.addElement(line);
            colors.addElement(new Integer(color));
        }
    }

    private String getExpiryText() {
        long left = (this.item.expiry - System.currentTimeMillis()) / 1000L;
        if (left <= 0) {
            return Caption.expiredLabel;
        }
        String time = left >= 86400L ? left / 86400L + "d" : left >= 3600L ? left / 3600L + "h" : Math.max(1L, left / 60L) + "m";
        return Utils.replaceAll(Caption.expiresInFormat, time);
    }

    /** The first action, run when the same item is chosen twice within a second. */
    public GoiRong_Button getPrimaryButton() {
        return this.buttons.length > 1 ? this.buttons[0] : null;
    }

    /** The extra action of a stack (split), shown in the compact box's third place. */
    public GoiRong_Button getDetailButton() {
        return this.findButton(SPLIT);
    }

    /** The equip or take-off button. */
    public GoiRong_Button getEquipButton() {
        GoiRong_Button b = this.findButton(EQUIP);
        return b != null ? b : this.findButton(TAKE_OFF);
    }

    private GoiRong_Button findButton(int id) {
        for (int i = 0; i < this.buttons.length; i++) {
            if (this.buttons[i] != null && this.buttons[i].actionId == id) {
                return this.buttons[i];
            }
        }
        return null;
    }

    /** The item's name and level at (x, y). */
    public void drawItemName(Graphics g, int x, int y) {
        String name = this.item.getItemTemplate().name;
        if (this.item.level > 0) {
            name = name + " (+" + this.item.level + ")";
        }
        mFont.drawString(mFont.titleFont, g, name, x, y, 0, this.item.lock ? -6488 : -2560);
    }

    /**
     * The compact box's lines under the name: the options text of an item that is not
     * equipment, the expiry, then the displayed options (hasOptions).
     */
    public void drawTextLines(Graphics g, int lineCount, boolean hasOptions) {
        int y = 28;
        int drawn = 0;
        if (!this.item.isGear() && this.item.strData.length() > 0 && drawn < lineCount) {
            ItemOption[] o = this.item.getOptions();
            String s = o != null && o.length > 0 ? o[0].getRangeText() : this.item.strData;
            mFont.drawString(mFont.smallFont, g, s, 8, y, 0, -16711936);
            y += 18;
            drawn++;
        }
        if (this.item.expiry != -1L && drawn < lineCount) {
            mFont.drawString(mFont.smallFont, g, this.getExpiryText(), 8, y, 0, -6488);
            y += 15;
            drawn++;
        }
        ItemOption[] options = this.item.getOptions();
        for (int i = 0; hasOptions && options != null && i < options.length && drawn < lineCount; i++) {
            if (options[i].isDisplayed()) {
                mFont.drawString(mFont.smallFont, g, options[i].getRangeTextWithBonus(this.item.level), 8, y, 0, -16711936);
                y += 16;
                drawn++;
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        int ox = g.translateX;
        int oy = g.translateY;
        this.drawFrame(g, 0, 0, this.w, this.h, 61, 22, 23, 1, 1);
        this.drawItemName(g, 8, 10);
        for (int i = 0; i < this.lines.length; i++) {
            mFont.drawString(mFont.smallFont, g, this.lines[i], 8, 30 + i * LINE, 0, this.lineColors[i]);
        }
        this.paintButtons(g, this.buttons, ox, oy);
    }

    @Override
    public void update() {
        this.updateButtons(this.buttons, this.buttonAreas);
    }

    /** The touch areas: one per button, and the box itself (1011, nothing happens). */
    public Vector buildChildren() {
        Vector regions = new Vector();
        for (int i = 0; i < this.buttons.length; i++) {
            if (this.buttons[i] != null) {
                regions.addElement(this.buttonAreas[i].createRegion(this.buttons[i].actionId, this.host));
            }
        }
        regions.addElement(new GoiRong_TouchRegion(1011, 0, 0, this.w, this.h, (GoiRong_ScrollView) null, this.host));
        return regions;
    }

    @Override
    public Vector createEvents() {
        return this.buildChildren();
    }

    /** Runs the chosen action; the popup is closed first. */
    @Override
    public void handleEvent(GoiRong_TouchRegion region, int x, int y) {
        if (region == null || region.type == 1011) {
            return;
        }
        if (this.host != null) {
            this.host.close();
        }
        if (this.screen.popupMenu == this.host) {
            this.screen.popupMenu = null;
        }
        try {
            MainScreen main = DataCenter.gI().currentScreen;
            switch (region.type) {
                case USE:
                    GameScreen.getInstance().sendUseItem(this.item);
                    break;
                case USE_MANY:
                    main.setScreen(new GoiRong_UseItemDialog(main, this.item));
                    break;
                case SPLIT:
                    main.setScreen(new GoiRong_QuantityDialog(main, this.item));
                    break;
                case EQUIP:
                    sendItemCommand(66, this.item);
                    break;
                case TAKE_OFF:
                    sendItemCommand(67, this.item);
                    break;
                case PUT_IN:
                case TAKE_OUT:
                    this.screen.handleCommandFrom(region.type, this.item, this);
                    break;
            }
        } catch (Exception e) {
            Utils.printlnException(e);
        }
    }

    /** Sends command id with the item's place: [B indexTemp][S index]. */
    public static void sendItemCommand(int id, Item item) {
        try {
            Message msg = Message.create((byte) id);
            msg.writeByte(item.indexTemp);
            msg.writeShort(item.index);
            msg.sendMessage();
        } catch (Exception e) {
            Utils.printlnException(e);
        }
    }
}
