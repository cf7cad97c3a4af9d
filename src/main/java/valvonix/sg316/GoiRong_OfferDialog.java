/*
 * Sizes an offer dialog to the amounts it carries (230 px wide; 160 px plus extra rows with
 * content, 165 px without), builds its buttons, wraps the note into lines and sets up the
 * scrolling list and item slot. `paint` draws the tag, label, amounts with currency icons, item
 * and clipped note lines. `createEvents` maps buttons and areas to region types for `handleEvent`:
 * 1000 replies through the mailbox, 1001 closes, 1002 asks to delete, 1003 sends message 95, 1011
 * opens an item popup, and 2002 is the confirm callback that performs the delete. Deletion is
 * refused while the offer has content.
 */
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
public final class GoiRong_OfferDialog extends GoiRong_PopupMenu {

    /** Mode given by the caller. */
    private int mode;
    /** The offer shown. */
    private GoiRong_RewardEntry offer;
    /** Dialog buttons. */
    private GoiRong_Button[] labels;
    /** Hit areas built from the buttons. */
    private GoiRong_ScrollView[] hotspots;
    /** Scrollable area for the description lines. */
    private GoiRong_ScrollView listArea;
    /** Hit area of the offer's item slot. */
    private GoiRong_ScrollView actionArea;
    /** Wrapped text lines of the offer description. */
    private String[] lines;
    /** The mailbox the dialog shows over (its parent). */
    private mScreen2 screen;

    /* ------------------------------------------------------------------ */
    /*  Constructor                                                         */
    /* ------------------------------------------------------------------ */

    public GoiRong_OfferDialog(final int x, final int y, final int mode, final mScreen2 parentScreen, final GoiRong_RewardEntry offer) {
        this.mode = mode;
        this.screen = parentScreen;
        this.parent = parentScreen;
        this.offer = offer;
        this.setPosition(x, y);
        // Each positive amount adds a 15 px row. Example: count and value set give 30, so the
        // height is 190; content with every amount zero still gets 15, so 175.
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
        (this.labels = new GoiRong_Button[4])[0] = new GoiRong_Button(this.width - 53, this.height - 26, 0, 0, Caption.replyAction, parentScreen, 1000, 7);
        this.labels[0].setSize(49, 22);
        this.labels[1] = new GoiRong_Button(this.width - 17, 3, 0, 0, "", parentScreen, 1001, 52);
        this.labels[2] = new GoiRong_Button(this.width - 104, this.height - 26, 0, 0, Caption.deleteAction, parentScreen, 1002, 7);
        this.labels[2].setSize(49, 22);
        if (this.offer.hasContent()) {
            // The receive button uses a fixed y of 148 whatever the height.
            this.labels[3] = new GoiRong_Button(8, 148, 0, 0, Caption.receiveAction, parentScreen, 1003, 7);
            this.labels[3].setSize(41, 18);
        }
        this.hotspots = createButtonLayouts(this.labels);
        // The note is wrapped to width − 18, which is 212 px.
        this.lines = mFont.splitLines(mFont.textFont, offer.note, this.width - 18);
        // The list starts at y 40, is 84 px tall, and has 14 px rows, one per wrapped line.
        this.listArea = new GoiRong_ScrollView((byte) 1, 2, 40, this.width - 4, 84, 14, this.lines.length);
        // The item slot is a single 28 × 28 entry at (54, 137), which `createEvents` exposes as
        // region 1011.
        this.actionArea = new GoiRong_ScrollView((byte) 1, 54, 137, 28, 28, 28, 1);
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
            // `rowY` is raised before each row is drawn, so rows land at 140, 155, and so on, only
            // for positive amounts. Limit, rank and timeout icons are drawn 2 px higher than their
            // text.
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
                this.drawCurrency(g, 90, rowY - 2, Utils.formatNumber(this.offer.limit), (byte)2);
            }
            if (this.offer.rank > 0) {
                mFont.drawString(mFont.textFont, g, Utils.formatNumber(this.offer.rank), 90, rowY += 15, 0, -1, 0);
                this.drawCurrency(g, 90, rowY - 2, Utils.formatNumber(this.offer.rank), (byte)3);
            }
            if (this.offer.timeout > 0L) {
                // The timeout is shown divided by 10, and the same string sets the icon's x
                // offset.
                mFont.drawString(mFont.textFont, g, Utils.formatNumber(this.offer.timeout / 10L), 90, rowY += 15, 0, -1, 0);
                this.drawCurrency(g, 90, rowY - 2, Utils.formatNumber(this.offer.timeout / 10L), (byte)6);
            }
            this.screen.drawItem(g, this.actionArea.posX, this.actionArea.posY, this.offer.item, false);
        }
        g.setColor(-8492991);
        // The frame around the note list starts 5 px above it and is 10 px taller.
        this.drawFrame(g, 2, this.listArea.posY - 5, this.width - 4, this.listArea.height + 10, -12, 380, -12, 1, 1);
        g.cleanColor();
        this.beginClip(g, this.listArea);
        for (int i = 0; i < this.lines.length; ++i) {
            // Only rows the list area reports as visible are drawn inside the clip.
            if (this.listArea.isIndexVisible(i)) {
                mFont.drawString(mFont.textFont, g, this.lines[i], 10, 7 + i * this.listArea.itemSize, 0, -3089954, 0);
            }
        }
        this.endClip(g);
        // The translation is restored before buttons are painted.
        this.applyOffset(g, translateX, translateY);
        this.paintButtons(g, this.labels, translateX, translateY);
    }

    @Override
    public final void update() {
        this.listArea.animateScroll();
        this.actionArea.animateScroll();
        if (!this.offer.hasContent()) {
            // This keeps slot 3 empty when the offer has no content, so no receive button is
            // updated or hit-tested.
            this.labels[3] = null;
        }
        this.updateButtons(this.labels, this.hotspots);
    }

    @Override
    public final Vector createEvents() {
        Vector<Object> regions = new Vector<Object>();
        for (int i = 0; i < this.hotspots.length; ++i) {
            // Null checks cover slot 3, which exists only for offers with content.
            if (this.hotspots[i] != null && this.labels[i] != null) {
                regions.addElement(this.hotspots[i].createRegion(this.labels[i].actionId, this));
            }
        }
        regions.addElement(this.listArea.createRegion(1010, this));
        regions.addElement(this.actionArea.createRegion(1011, this));
        // Region 1500 covers the whole dialog; `handleEvent` has no case for it.
        regions.addElement(new GoiRong_TouchRegion(1500, 0, 0, this.width, this.height, (GoiRong_ScrollView) null, this));
        return regions;
    }

    @Override
    public final void handleEvent(final GoiRong_TouchRegion region, final int touchX, final int touchY) {
        switch (region.type) {
            case 1000: {
                this.close();
                ((GoiRong_MailBox)this.screen).replyTo(this.offer);
                return;
            }
            case 1001: {
                this.close();
                return;
            }
            case 1002: {
                this.close();
                // `askFirst` shows a confirm box tied to id 2002 and this dialog. Region 2002
                // later calls `submitOffer(false)`.
                this.submitOffer(true);
                return;
            }
            case 1003: {
                this.close();
                // Any exception while building or sending the message is swallowed; the dialog is
                // already closed.
                try {
                    if (this.offer.hasContent()) {
                        final Message message = new Message((byte)95);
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
                // The item popup opens 137 px left of and 15 px below the dialog and becomes the
                // screen's `popupMenu`.
                this.screen.popupMenu = this.screen.createItemPopup(this.screen, this.posX - 137, this.posY + 15, this.offer.item);
                return;
            }
            case 2002: {
                this.submitOffer(false);
                break;
            }
        }
    }

    /**
     * For an offer with content, this shows the blocked message and stops. Otherwise it either
     * asks for confirmation or sends a one-entry delete request. Exceptions are swallowed.
     */
    private void submitOffer(boolean askFirst) {
        try {
            if (this.offer.hasContent()) {
                DataCenter.gI().currentScreen.showMessage(Caption.deleteBlockedMessage, -65536);
                return;
            }
            if (askFirst) {
                DataCenter.gI().currentScreen.showConfirm(Caption.deleteConfirmMessage, 2002, this);
            } else {
                final Vector<GoiRong_RewardEntry> vector = new Vector<GoiRong_RewardEntry>();
                vector.add(this.offer);
                GoiRong_MailBox.sendDelete(vector);
            }
        }
        catch (Exception ex) {}
    }

    public final void close() {
        this.screen.removeWidget(this);
    }

    /** The dialog's frame, the origin being its corner. */
    private void paintBackground(final Graphics g) {
        this.drawFrame(g, 0, 0, this.width, this.height, -1, 0, 4, 1, 1);
    }

    /** The currency icon (600 + type: 0 gold, 1 bound gold, 2 silver...) after an amount drawn at (x, y). */
    private void drawCurrency(final Graphics g, final int x, final int y, final String amount, final byte type) {
        // The icon is drawn 8 px after the amount's text width and 6 px below `y`.
        ImageCenter.paintIcon(g, 600 + type, 0, x + mFont.getWidth(mFont.textFont, amount) + 8, y + 6, 3);
    }
}
