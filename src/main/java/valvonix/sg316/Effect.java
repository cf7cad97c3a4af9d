package valvonix.sg316;

/** A buff a character carries, by template id. */
public final class Effect {
    public int templateId;
    public long endTime;

    public Effect(int templateId) {
        this.templateId = templateId;
    }

    /** Where the HUD last drew the icon (setIconPosition). */
    public int iconX;
    public int iconY;

    /** The template by templateId, or a blank one when the table has none. */
    public EffectTemplate getTemplate() {
        EffectTemplate[] all = DataCenter.gI().buffTemplates;
        if (templateId >= 0 && templateId < all.length && all[templateId] != null) {
            return all[templateId];
        }
        return new EffectTemplate(templateId);
    }

    /**
     * The icon in column col (1 is the leftmost, 18 px wide) at row y, with the seconds left
     * under it while the buff has an end; selected frames it.
     */
    public void drawIcon(Graphics g, int y, int col, int iconId, boolean selected) {
        int x = 4 + (col - 1) * 18;
        GoiRong_Sprites.drawScaled(g, iconId, 0, x, y, 100);
        if (ImageCenter.getImage(iconId) == ImageCenter.imgClean) {
            // no picture for the icon: a plain box
            g.setImage(0xFF3A6EA5);
            g.drawImage(x, y, 16, 16);
        }
        if (selected) {
            g.setImage(-2560);
            g.drawImagez(x - 1, y - 1, 17, 17);
        }
        if (endTime > 0) {
            int left = (int) ((endTime - Utils.currentTimeMillis()) / 1000L);
            if (left > 0) {
                mFont.drawStringz(mFont.smallFont, g, String.valueOf(left), x + 8, y + 10, 2, -1, -16777216);
            }
        }
    }

    public void setIconPosition(int y, int col) {
        iconX = 4 + (col - 1) * 18;
        iconY = y;
    }
}
