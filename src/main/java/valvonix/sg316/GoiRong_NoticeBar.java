/*
 * Shows queued text notices one at a time in a framed box. update takes the first queued notice
 * and calls layoutCurrent, which sizes and places the box and sets how long it stays. After that
 * many updates the notice is removed and the next one starts. paint draws the current notice.
 */
package valvonix.sg316;

import java.util.Vector;

public final class GoiRong_NoticeBar extends ImageManager {

    /**
     * Lazily makes the single instance and moves it to y 10 on every call, overriding the y that
     * layoutCurrent set.
     */
    public static GoiRong_NoticeBar getInstance() {
        if (instance == null) {
            instance = new GoiRong_NoticeBar();
        }
        int y_offset = 10;
        instance.setPosition(instance.posX, y_offset);
        return instance;
    }

    public void reset() {
        this.current = null;
        this.notices.clear();
    }

    public Vector notices = new Vector();//hien thi noi dung quang bo
    public GoiRong_Notice current;
    private int delay_cur;
    private static GoiRong_NoticeBar instance;
    private String[] info;

    public GoiRong_NoticeBar() {
    }

    public void paint(Graphics g) {
        try {
            int tempd = g.translateX;
            int tempe = g.translateY;
            applyOffset(g, posX, posY);
            if (current != null) {
                drawFrame(g, -10, -8, width + 20, height + 16, -11, 55, 56, 1, 1);
                for (int i = 0; i < info.length; i++) {
                    mFont.drawString(current.font, g, info[i], width / 2, -1 + height / 2 + mFont.getHeight(current.font) / 2 + i * mFont.getHeight(current.font) - info.length * mFont.getHeight(current.font) / 2, 2, current.color);
                }
            }
            applyOffset(g, tempd, tempe);
        } catch (Exception e) {
            Utils.printlnException(e);
        }
    }

    /**
     * Box width is the text width, capped at screen width minus 200. Duration is 50 ticks per line
     * with a minimum of 80, so 1 line gives 80 and 3 lines give 150. The box is centred across the
     * screen, 24 above the bottom. Needs a non-empty queue.
     */
    public void layoutCurrent() {
        this.delay_cur = 0;
        this.current = (GoiRong_Notice) this.notices.firstElement();
        width = (short) mFont.getWidth(this.current.font, this.current.text);
        if (width > DataCenter.gI().width - 200) {
            width = (short) (DataCenter.gI().width - 200);
        }
        this.info = mFont.splitLines(this.current.font, this.current.text, this.width);
        this.current.duration = this.info.length * 50;
        if (this.current.duration < 80) {
            this.current.duration = 80;
        }
        height = (short) (this.info.length * mFont.getHeight(this.current.font));
        this.setPosition(DataCenter.gI().width / 2 - width / 2, DataCenter.gI().height - this.height - 24);
    }

    public void update() {
        try {
            if (current == null && notices.size() > 0) {
                layoutCurrent();
            }
            if (current != null) {
                delay_cur++;
                // delay_cur restarts at 0 in layoutCurrent, so a notice lasts exactly duration
                // updates; the removed element is the one that was laid out.
                if (delay_cur == current.duration) {
                    current = null;
                    notices.removeElementAt(0);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces every occurrence of s1, left to right. Replaced text is not searched again, so
     * replaceText("a-b-c", "-", "+") gives "a+b+c".
     */
    public static String replaceText(String content, String s1, String s2) {
        StringBuffer sb = new StringBuffer();
        int i = 0;

        while (i != -1) {
            i = content.indexOf(s1);
            if (i != -1) {
                sb.append(content.substring(0, i) + s2);
                content = content.substring(i + s1.length());
            }
        }

        sb.append(content);
        return sb.toString();
    }
}
