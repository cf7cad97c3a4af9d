/*
 * Holds a message's text with a label and either a source or a vector of items. The text is
 * wrapped to the screen width, capped at 400, minus 72 px. The source form always stores style 0.
 */
package valvonix.sg316;

import java.util.Vector;

public final class GoiRong_MessageBlock {
    public Vector items;
    public Vector wrappedLines;
    public byte style;
    public String label;
    public GoiRong_MessageSource source;

    public GoiRong_MessageBlock(GoiRong_MessageSource source, String text, byte style, String title) {
        this.source = source;
        this.label = title;
        // Example: a 480 px screen is capped to 400 and wraps at 328; a 320 px screen wraps at
        // 248.
        int screenW = DataCenter.gI().width;
        if (screenW > 400) {
            screenW = 400;
        }
        this.wrappedLines = mFont.splitToVector(mFont.wrapFont, text, screenW - 72);
        this.style = 0;
    }

    public GoiRong_MessageBlock(Vector items, String text, byte style, String title) {
        this.label = title;
        this.items = items;
        int screenW = DataCenter.gI().width;
        if (screenW > 400) {
            screenW = 400;
        }
        this.wrappedLines = mFont.splitToVector(mFont.wrapFont, text, screenW - 72);
        this.style = style;
    }
}
