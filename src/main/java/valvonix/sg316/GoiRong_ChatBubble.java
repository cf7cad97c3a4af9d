/*
 * Builds a chat bubble. The constructor strips matches from the token table out of the text, wraps
 * what is left and sizes the box from the wrapped lines. isExpired centers the bubble 7 px above a
 * point and reports whether more than 10000 has passed on Utils.currentTime since construction.
 * paint draws the frame, a tail image and the lines. isExpired writes posX and posY, so it has to
 * run before paint each frame.
 */
package valvonix.sg316;

public final class GoiRong_ChatBubble extends valvonix.sg316.ImageManager {
    private String[] lines;
    private long startTime;
    private boolean hasKeyword = false;
    private int lineHeight = 8;

    public GoiRong_ChatBubble(String text) {
        this.setSize(80, 20);
        // tokens found more than four times are stripped from the text, one per pass
rebuild:
        while (true) {
            try {
                String lowerText = text.toLowerCase();
                boolean forceRebuild = false;
                int hitCount = 0;
                int i = 0;

                scan:
                while (i < GoiRong_TokenTable.tokens.length) {
                    // Each hit is cut out of lowerText and the scan restarts at token 0 (i = -1,
                    // then ++). Repeated occurrences of one token are therefore counted
                    // separately, and hitCount totals every occurrence across all tokens.
                    int idx = lowerText.indexOf(GoiRong_TokenTable.tokens[i].text);
                    if (idx >= 0) {
                        this.hasKeyword = true;
                        ++hitCount;
                        if (hitCount > 4) {
                            // Once earlier hits have been cut, indices in lowerText no longer
                            // match text, so the fifth hit is looked up again in text itself. Its
                            // first occurrence is removed and the outer loop rescans from a zero
                            // count.
                            idx = text.toLowerCase().indexOf(GoiRong_TokenTable.tokens[i].text);
                            text = text.substring(0, idx)
                                + text.substring(idx + GoiRong_TokenTable.tokens[i].text.length(), text.length());
                            forceRebuild = true;
                            break scan;
                        }
                        lowerText = lowerText.substring(0, idx)
                            + lowerText.substring(idx + GoiRong_TokenTable.tokens[i].text.length(), lowerText.length());
                        i = -1;
                    }
                    ++i;
                }

                if (!forceRebuild) {
                    break rebuild;
                }
            } catch (Exception ex) {
                break rebuild;
            }
        }

        this.startTime = Utils.currentTime();
        this.lines = mFont.splitLines(mFont.wrapFont, text, this.width - 10);
        int lineWidth = mFont.maxLineWidth(mFont.measureFont, this.lines);
        if (lineWidth + 10 < this.width) {
            this.width = (short)(lineWidth + 10);
        }

        if (this.width < 0) {
            this.width = 0;
        }

        this.height = (short)(this.lines.length * this.lineHeight + this.lineHeight);
        if (this.lines.length * this.lineHeight + this.lineHeight > 20) {
            this.height = (short)(this.lines.length * this.lineHeight + this.lineHeight);
        }

        // Example: one 30 px line and no keyword gives a width of 40 + 20 = 60 and a height of 8 +
        // 8 = 16, which is raised to the 20 minimum.
        if (this.hasKeyword) {
            this.height += 5;
            this.width += 30;
        } else {
            this.width += 20;
        }

        if (this.width < 40) {
            this.width = 40;
        }

        if (this.height < 20) {
            this.height = 20;
        }

    }

    public final boolean isExpired(int x, int y) {
        this.posX = (short)(x - this.width / 2);
        this.posY = (short)(y - this.height - 7);
        return Utils.currentTime() - this.startTime > 10000L;
    }

    public final void paint(Graphics g) {
        g.setColor(-8492991);
        this.drawFrame(g, this.posX, this.posY, this.width, this.height, -12, 380,
            -12, 1, 1);
        ImageCenter.drawImageFrame(g, 381, 0, this.posX + this.width / 2 + 1, this.posY + this.height + 5,
            33);
        g.cleanColor();
        int y = this.posY;
        if (this.hasKeyword) {
            y += 2;
        }

        // The value each drawColored call returns is passed into the next line's call, starting
        // from -1.
        int colorIndex = -1;

        for (int i = 0; i < this.lines.length; ++i) {
            colorIndex = mFont.drawColored(mFont.bubbleFont, g, this.lines[i], this.posX + this.width / 2, y + this.lineHeight
                + i * this.lineHeight, 2, colorIndex, 0);
        }

    }
}
