package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Dialog for one offer: shows its tag, label and wrapped description in a
 * scrollable list and, when the offer has content, its item and amounts.
 * Buttons reply to the offer, delete it, close the dialog and, for an offer
 * with content, send its id to the server.
 *
 * The dialog grows by 15 px for every non-zero amount, at least 15 px.
 */
public final class GoiRong_OfferDialog extends GoiRong_Panel {

    /** Mode given by the caller. */
    private int mode;
    /** The offer shown. */
    private GoiRong_Offer offer;
    /** Dialog buttons. */
    private GoiRong_Button[] labels;
    /** Hit areas built from the buttons. */
    private GoiRong_HitArea[] hotspots;
    /** Scrollable area for the description lines. */
    private GoiRong_HitArea listArea;
    /** Hit area of the offer's item slot. */
    private GoiRong_HitArea actionArea;
    /** Wrapped text lines of the offer description. */
    private String[] lines;

    /* ------------------------------------------------------------------ */
    /*  Constructor                                                         */
    /* ------------------------------------------------------------------ */

    public GoiRong_OfferDialog(final int x, final int y, final int mode, final mScreen2 parentScreen, final GoiRong_Offer offer) {
        this.mode = mode;
        this.screen = parentScreen;
        this.offer = offer;
        this.setPosition(x, y);
        // For example, a positive count and value give 30 px extra, for a height of 190. With no
        // content the height is a fixed 165.
        if (this.offer.hasContent()) {
            int extraHeight = 0;
            if (this.offer.count > 0) {
                extraHeight += 15;
            }
            if (this.offer.value > 0) {
                extraHeight += 15;
            }
            if (this.offer.limit > 0) {
                extraHeight += 15;
            }
            if (this.offer.rank > 0) {
                extraHeight += 15;
            }
            if (this.offer.timeout > 0L) {
                extraHeight += 15;
            }
            if (extraHeight < 15) {
                extraHeight = 15;
            }
            this.setSize(230, 160 + extraHeight);
        } else {
            this.setSize(230, 165);
        }
        (this.labels = new GoiRong_Button[4])[0] = new GoiRong_Button(this.w - 53, this.h - 26, 0, 0, Caption.replyAction, parentScreen, 1000, 7);
        this.labels[0].setSize(49, 22);
        this.labels[1] = new GoiRong_Button(this.w - 17, 3, 0, 0, "", parentScreen, 1001, 52);
        this.labels[2] = new GoiRong_Button(this.w - 104, this.h - 26, 0, 0, Caption.deleteAction, parentScreen, 1002, 7);
        this.labels[2].setSize(49, 22);
        if (this.offer.hasContent()) {
            // The receive button sits at a fixed y of 148 and exists only for an offer with
            // content.
            this.labels[3] = new GoiRong_Button(8, 148, 0, 0, Caption.receiveAction, parentScreen, 1003, 7);
            this.labels[3].setSize(41, 18);
        }
        // Hit areas are built once, after all four button slots are set.
        this.hotspots = createHitAreas(this.labels);
        // Description lines wrap at w - 18, which is 212 px for the fixed width of 230.
        this.lines = mFont.splitLines(mFont.textFont, offer.description, this.w - 18);
        this.listArea = new GoiRong_HitArea((byte) 1, 2, 40, this.w - 4, 84, 14, this.lines.length);
        this.actionArea = new GoiRong_HitArea((byte) 1, 54, 137, 28, 28, 28, 1);
    }

    /* ------------------------------------------------------------------ */
    /*  Drawing                                                             */
    /* ------------------------------------------------------------------ */

    @Override
    public final void paint(final Graphics g) {
        final int translateX = g.translateX;
        final int translateY = g.translateY;
        this.paintBackground(g);
        mFont.drawString(mFont.textFont, g, Caption.tagCaption, 50, 12, 1, -6488, -10275328);
        mFont.drawString(mFont.textFont, g, this.offer.tag, 55, 12, 0, -1, -10275328);
        mFont.drawString(mFont.textFont, g, Caption.labelCaption, 50, 26, 1, -6488, -10275328);
        mFont.drawString(mFont.textFont, g, this.offer.label, 55, 26, 0, -22360, -10275328);
        if (this.offer.hasContent()) {
            mFont.drawString(mFont.textFont, g, Caption.attachmentCaption, 8, 140, 0, -10831436, 0);
            // Each row pre-increments by 15, so the first amount is drawn at y 140, level with the
            // attachment caption. The row order must match the height added in the constructor.
            int rowY = 125;
            if (this.offer.count > 0) {
                mFont.drawString(mFont.textFont, g, Utils.formatNumber(this.offer.count), 90, rowY += 15, 0, -1, 0);
                this.drawCurrency(g, 90, rowY, Utils.formatNumber(this.offer.count), (byte)0);
            }
            if (this.offer.value > 0) {
                mFont.drawString(mFont.textFont, g, Utils.formatNumber(this.offer.value), 90, rowY += 15, 0, -1, 0);
                this.drawCurrency(g, 90, rowY, Utils.formatNumber(this.offer.value), (byte)1);
            }
            if (this.offer.limit > 0) {
                mFont.drawString(mFont.textFont, g, Utils.formatNumber(this.offer.limit), 90, rowY += 15, 0, -1, 0);
                // The limit, rank and timeout icons are drawn 2 px higher than the count and value
                // icons.
                this.drawCurrency(g, 90, rowY - 2, Utils.formatNumber(this.offer.limit), (byte)2);
            }
            if (this.offer.rank > 0) {
                mFont.drawString(mFont.textFont, g, Utils.formatNumber(this.offer.rank), 90, rowY += 15, 0, -1, 0);
                this.drawCurrency(g, 90, rowY - 2, Utils.formatNumber(this.offer.rank), (byte)3);
            }
            if (this.offer.timeout > 0L) {
                // The timeout is shown divided by 10. For example, 600 is displayed as 60.
                mFont.drawString(mFont.textFont, g, Utils.formatNumber(this.offer.timeout / 10L), 90, rowY += 15, 0, -1, 0);
                this.drawCurrency(g, 90, rowY - 2, Utils.formatNumber(this.offer.timeout / 10L), (byte)6);
            }
            this.drawItem(g, this.actionArea.x, this.actionArea.y, this.offer.item, false);
        }
        g.setColor(-8492991);
        this.drawListFrame(g, 2, this.listArea.y - 5, this.w - 4, this.listArea.h + 10, -12, 380, -12);
        g.cleanColor();
        this.beginClip(g, this.listArea);
        for (int i = 0; i < this.lines.length; ++i) {
            if (this.listArea.isIndexVisible(i)) {
                mFont.drawString(mFont.textFont, g, this.lines[i], 10, 7 + i * this.listArea.lineHeight, 0, -3089954, 0);
            }
        }
        this.endClip(g);
        // The saved translation is restored after clipping so the buttons are placed relative to
        // the dialog origin.
        this.restoreTranslate(g, translateX, translateY);
        this.paintButtons(g, this.labels, translateX, translateY);
    }

    @Override
    public final void update() {
        this.listArea.animateScroll();
        this.actionArea.animateScroll();
        // Clears the receive button every frame once hasContent() is false, so it disappears if
        // the content goes away while the dialog is open.
        if (!this.offer.hasContent()) {
            this.labels[3] = null;
        }
        this.updateButtons(this.labels, this.hotspots);
    }

    @Override
    public final Vector buildChildren() {
        Vector<Object> regions = new Vector<Object>();
        for (int i = 0; i < this.hotspots.length; ++i) {
            if (this.hotspots[i] != null && this.labels[i] != null) {
                regions.addElement(this.hotspots[i].createRegion(this.labels[i].actionId, this));
            }
        }
        // Region 1010 scrolls the description list. Region 1011 opens the item info for the item
        // slot.
        regions.addElement(this.listArea.createRegion(1010, this));
        regions.addElement(this.actionArea.createRegion(1011, this));
        // The whole-dialog region 1500 has no case in handleEvent, so taps elsewhere do nothing.
        regions.addElement(new GoiRong_Region(1500, 0, 0, this.w, this.h, (GoiRong_HitArea) null, this));
        return regions;
    }

    @Override
    public final void handleEvent(final GoiRong_Region region, final int touchX, final int touchY) {
        switch (region.type) {
            case 1000: {
                this.close();
                ((GoiRong_OfferScreen)this.screen).replyTo(this.offer);
                return;
            }
            case 1001: {
                this.close();
                return;
            }
            case 1002: {
                this.close();
                // The dialog closes before the confirmation appears. The confirmation's answer
                // comes back to this object as event 2002.
                this.submitOffer(true);
                return;
            }
            case 1003: {
                this.close();
                try {
                    if (this.offer.hasContent()) {
                        final Message message = new Message((byte)95);
                        // The value is written as a short, so only its low 16 bits are sent.
                        message.writeShort(this.offer.level);
                        message.sendMessage();
                    }
                    return;
                }
                catch (Exception ex) {
                    return;
                }
            }
            case 1011: {
                // The item info popup opens 137 px to the left of the dialog and 15 px down.
                this.screen.popupMenu = showItemInfo(this.screen, this.x - 137, this.y + 15, 28, this.offer.item);
                return;
            }
            case 2002: {
                this.submitOffer(false);
                break;
            }
        }
    }

    private void submitOffer(boolean askFirst) {
        try {
            // An offer with content cannot be deleted; a message is shown instead, with or without
            // confirmation.
            if (this.offer.hasContent()) {
                DataCenter.gI().currentScreen.showMessage(Caption.deleteBlockedMessage, -65536);
                return;
            }
            if (askFirst) {
                DataCenter.gI().currentScreen.showConfirm(Caption.deleteConfirmMessage, 2002, this);
            } else {
                // Deletion is sent as a one-element batch.
                final Vector<GoiRong_Offer> vector = new Vector<GoiRong_Offer>();
                vector.add(this.offer);
                GoiRong_OfferScreen.sendDelete(vector);
            }
        }
        catch (Exception ex) {}
    }

    public final void close() {
        this.screen.removeWidget(this);
    }
}
