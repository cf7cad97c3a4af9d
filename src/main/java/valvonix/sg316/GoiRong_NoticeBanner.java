/*
 * Singleton banner that shows queued notices one at a time, in a box whose position depends on the
 * current screen. advanceScroll is called per tick. It loads the head of the queue through
 * prepareNext and widens the box 40 pixels per tick until it reaches the banner width. It then
 * scrolls the wrapped lines upward and removes the notice once its duration has run out. When
 * nothing is queued, the box shrinks back instead. paintPanel draws the box at its current
 * slideHeight and draws text only once the box is fully open.
 */
package valvonix.sg316;

import java.util.Vector;

public final class GoiRong_NoticeBanner extends ImageManager {

    public int slideHeight;
    public Vector lines = new Vector();
    private String[] wrappedLines;
    private boolean[] lineFound;
    public GoiRong_Notice currentLine;
    private int scrollCounter;
    private int scrollOffset;

    private static GoiRong_NoticeBanner instance;

    public static GoiRong_NoticeBanner getInstance() {
        if (instance == null) {
            instance = new GoiRong_NoticeBanner();
        }

        return instance;
    }

    public final void clear() {
        currentLine = null;
        lines.clear();
    }

    public final void paintPanel(Graphics g) {
        int savedX = g.translateX;
        int savedY = g.translateY;

        // On the game screen or the menu bar, the banner is drawn 10 pixels above its own
        // position. On any other screen it is pinned to the bottom of the display.
        if (GameScreen.getInstance().currentScreen instanceof GameScreen || GameScreen.getInstance().currentScreen instanceof GoiRong_MenuBar) {
            translate(g, posX, posY - 10);
        } else {
            translate(g, posX, DataCenter.gI().height - height);
        }

        if (slideHeight != 0) {
            GoiRong_PanelPainter.drawBox(g, 18, 0, -2, -2, slideHeight, height + 6);
        }

        if (currentLine != null && slideHeight == width) {
            g.setClip(0, 0, width, height);

            for (int idx = 0; idx < wrappedLines.length; idx++) {
                int yPos = idx * (mFont.getHeight(currentLine.font) + 2) + mFont.getHeight(currentLine.font) / 2 - scrollOffset + 2;

                if (-20 <= yPos && yPos <= 20 + height) {
                    mFont.drawStringBorder(currentLine.font, g, wrappedLines[idx], width / 2, yPos, 2, currentLine.color, -16777216);
                }
            }

            translate(g, 0, 0);
            g.setClip(0, 0, DataCenter.gI().width, DataCenter.gI().height);
        }

        translate(g, savedX, savedY);
    }

    /**
     * Requires a non-empty queue. It wraps the head notice to the banner width minus 20 and gives
     * it 150 ticks per wrapped line. The 80-tick minimum applies only when wrapping yields no
     * lines. The height is the font height plus 3, and the banner is centred horizontally at y 55.
     */
    public void prepareNext() {
        scrollOffset = 0;
        scrollCounter = 0;
        currentLine = (GoiRong_Notice) lines.firstElement();
        width = (short) (DataCenter.gI().width - 230);
        Vector wrapped = mFont.splitToVector(currentLine.font, currentLine.text, width - 20);
        wrappedLines = new String[wrapped.size()];
        lineFound = new boolean[wrapped.size()];

        for (int idx = 0; idx < wrapped.size(); idx++) {
            wrappedLines[idx] = (String) wrapped.elementAt(idx);

            if (DataFont.find(wrappedLines[idx]) != null) {
                lineFound[idx] = true;
            }
        }

        currentLine.duration = wrappedLines.length * 150;

        if (currentLine.duration < 80) {
            currentLine.duration = 80;
        }

        height = (short) mFont.getHeight(currentLine.font);

        height += 3;

        setPosition((DataCenter.gI().width - width) / 2, 55);
    }

    public final void advanceScroll() {
        try {
            if (currentLine == null && lines.size() > 0) {
                prepareNext();
            }

            if (currentLine != null && lines.size() != 0) {
                // The method returns until the box is fully open, so no scrolling happens while it
                // grows.
                slideHeight += 40;

                if (slideHeight >= width) {
                    slideHeight = width;
                } else {
                    return;
                }
            } else {
                slideHeight -= 40;

                if (slideHeight <= 0) {
                    slideHeight = 0;
                }
            }

            if (currentLine != null) {
                scrollCounter++;

                // Every duration/lines ticks the offset moves by one pixel, and it keeps moving on
                // each tick until it reaches the next multiple of h+2. With 3 lines, a duration of
                // 450 and h = 12, a 14-pixel scroll starts every 150 ticks. The offset is clamped
                // at the last line, which is 28 in that example.
                if (scrollCounter % (currentLine.duration / wrappedLines.length) == 0) {
                    scrollOffset++;
                } else if (scrollOffset % (mFont.getHeight(currentLine.font) + 2) != 0) {
                    scrollOffset++;
                }

                if (scrollOffset >= (wrappedLines.length - 1) * (mFont.getHeight(currentLine.font) + 2)) {
                    scrollOffset = (wrappedLines.length - 1) * (mFont.getHeight(currentLine.font) + 2);
                }

                // Once duration ticks have passed, the notice is dropped from the queue. The next
                // tick loads the following notice.
                if (scrollCounter == currentLine.duration) {
                    currentLine = null;
                    lines.removeElementAt(0);
                }
            }
        } catch (Exception exc) {
            ;
        }
    }

    /**
     * Replaces every non-overlapping match, scanning left to right. For example,
     * replaceAll("a-b-c", "-", "+") gives "a+b+c".
     */
    public static String replaceAll(String text, String search, String replacement) {
        StringBuffer sb = new StringBuffer();
        int idx;

        for (; (idx = text.indexOf(search)) != -1; text = text.substring(idx + search.length())) {
            sb.append(text.substring(0, idx) + replacement);
        }

        sb.append(text);
        return sb.toString();
    }

}
