/*
 * Queues short text hints in one shared instance and shows them one at a time. addHint appends to
 * hints, update promotes the head of the queue to current and times it out, and paint draws
 * current faded in a dark box. update must run once per frame, because tick counts frames and
 * drives both expiry and fade.
 */
package valvonix.sg316;

import java.util.Vector;

/**
 * Hints shown over the game screen, one at a time: each fades in near the top of the screen,
 * stays for a while that grows with its length, and fades out.
 */
public final class GoiRong_Overlay {
    private static GoiRong_Overlay instance;

    public Vector hints = new Vector();
    public GoiRong_Notice current;
    private int tick;

    public static GoiRong_Overlay getInstance() {
        if (instance == null) {
            instance = new GoiRong_Overlay();
        }
        return instance;
    }

    public void addHint(String text, mFont font, int color) {
        if (text == null || text.length() == 0) {
            return;
        }
        // the same hint twice in a row is shown once
        GoiRong_Notice last = hints.size() > 0 ? (GoiRong_Notice) hints.lastElement() : current;
        // Compared against the last queued hint, or against the one on screen when the queue is
        // empty.
        if (last != null && text.equals(last.text)) {
            return;
        }
        hints.addElement(new GoiRong_Notice(text, font == null ? mFont.normal : font, color));
    }

    public void clear() {
        hints.removeAllElements();
        current = null;
    }

    public void update() {
        try {
            if (current == null && hints.size() > 0) {
                current = (GoiRong_Notice) hints.firstElement();
                hints.removeElementAt(0);
                // A 20-character hint lasts 60 + 40 = 100 ticks.
                current.duration = 60 + current.text.length() * 2;
                tick = 0;
            }
            // Promotion and this first increment happen in the same call, so a new hint starts at
            // tick 1.
            if (current != null && ++tick >= current.duration) {
                current = null;
            }
        } catch (Exception e) {
            Utils.printlnException(e);
        }
    }

    public void paint(Graphics g) {
        if (current == null) {
            return;
        }
        try {
            int savedX = g.translateX;
            int savedY = g.translateY;
            g.translate(-savedX, -savedY);
            // 10 ticks to fade in, 10 to fade out
            int alpha = Math.min(100, Math.min(tick, current.duration - tick) * 10);
            int w = DataCenter.gI().width - 120;
            String[] lines = mFont.splitLines(current.font, current.text, w - 16);
            int lh = mFont.getHeight(current.font);
            int h = lines.length * lh + 8;
            int x = (DataCenter.gI().width - w) / 2;
            int y = DataCenter.gI().height / 5;
            // The box is three quarters as opaque as the text, e.g. 75 when the text is at 100.
            g.setAlpha(alpha * 3 / 4);
            g.setImage(0xFF000000);
            g.drawImage(x, y, w, h);
            g.setAlpha(alpha);
            for (int i = 0; i < lines.length; i++) {
                mFont.drawString(current.font, g, lines[i], DataCenter.gI().width / 2, y + 4 + i * lh, 2, current.color,
                        0xFF000000);
            }
            // Resets opacity so later drawing is not faded.
            g.colorA = 1f;
            g.translate(savedX, savedY);
        } catch (Exception e) {
            Utils.printlnException(e);
        }
    }
}
