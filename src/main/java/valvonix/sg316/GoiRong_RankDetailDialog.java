package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * The detail of one row of the server ranking list (GoiRong_RankingDialog): the row's name in its
 * colour and its two amounts under the list's column titles.
 */
public final class GoiRong_RankDetailDialog extends UIScreen {

    private GoiRong_RankEntry entry;

    public GoiRong_RankDetailDialog(MainScreen screen, GoiRong_RankEntry entry) {
        this.direction = 2;
        this.screen = screen;
        this.entry = entry;
        this.hasHeader = false;
        this.show(220, 110);
        this.addButton(Caption.okLabel, -7);
    }

    @Override
    public final void paint(Graphics g) {
        paintFrame(g, posX, posY, width, height, Caption.rankTitle, (byte) 2, hasHeader);
        applyOffset(g, posX, posY);
        int y = getContentY() + 6;
        // a colour of 0 (not set) draws the name in white
        mFont.drawStringBorder(mFont.boldFont, g, entry.text, width / 2, y, 2, entry.color == 0 ? -1 : entry.color,
                -16777216);
        mFont.drawString(mFont.normalFont, g, Caption.rankColumn3 + ": " + Utils.formatNumber(entry.startIndex), 14,
                y + 20, 0, -1);
        mFont.drawString(mFont.normalFont, g, Caption.rankColumn4 + ": " + Utils.formatNumber(entry.endIndex)
                + Caption.currencySuffix, 14, y + 34, 0, -1);
    }

    @Override
    public final void update() {
    }

    @Override
    public final void handleCommandFrom(int id, Object data, mScreen from) {
    }

    @Override
    public final void handleResult(int id, Object result) {
    }
}
