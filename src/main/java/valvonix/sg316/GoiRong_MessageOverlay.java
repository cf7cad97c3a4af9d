/*
 * Singleton overlay of short floating messages, drawn centred near the bottom of the display.
 * addMessage throttles input: any message arriving within 100 ms of the last one put on screen
 * goes into a capped history list instead. Otherwise the message is appended to messages, 15
 * pixels above the previous one when that one has not yet risen above the overlay's bottom edge.
 * drawMessages paints each on-screen message at its own y, using the message's x field as its
 * alpha.
 */
package valvonix.sg316;

import java.util.Vector;

public final class GoiRong_MessageOverlay extends ImageManager {

    private static GoiRong_MessageOverlay instance;

    public Vector messages;
    public Vector pendingMessages;
    public Vector history;
    public long lastTime;

    public int messageCount;

    public GoiRong_MessageOverlay() {
        setSize(DataCenter.gI().width - 200, 70);
        // The overlay is sized before it is positioned, because the centring uses the new width.
        // It is 200 pixels narrower than the display, 70 tall, and sits 120 pixels above the
        // bottom.
        setPosition(DataCenter.gI().width / 2 - width / 2, DataCenter.gI().height - 120);

        messages = new Vector();
        pendingMessages = new Vector();
        history = new Vector();
    }

    public final void clearAll() {
        messages.clear();
        pendingMessages.clear();
        history.clear();
    }

    public static GoiRong_MessageOverlay getInstance() {
        if (instance == null) {
            instance = new GoiRong_MessageOverlay();
        }

        return instance;
    }

    public final void drawMessages(Graphics g) {
        try {
            int savedX = g.translateX;
            int savedY = g.translateY;

            translate(g, posX, posY);

            GoiRong_OverlayMessage msg;

            for (int i = 0; i < messages.size(); i++) {
                msg = (GoiRong_OverlayMessage) messages.elementAt(i);
                g.setAlpha(msg.x);

                if (msg.text.length() > 100) {
                    int splitIdx;
                    for (splitIdx = msg.text.length() / 2; splitIdx > 0; splitIdx--) {
                        if (msg.text.substring(splitIdx - 1, splitIdx).equals(" ")) {
                            mFont.drawString(msg.font, g, msg.text.substring(0, splitIdx), width / 2, msg.y, 2, msg.color);
                            mFont.drawString(msg.font, g,
                                    msg.text.substring(splitIdx, msg.text.length()),
                                    width / 2, msg.y + 10, 2, msg.color);
                            break;
                        }
                    }

                } else {
                    mFont.drawString(msg.font, g, msg.text, width / 2, msg.y, 2, msg.color);
                }

                // The alpha is reset after each message so that later painting stays opaque.
                g.colorA = 1.0F;
            }

            translate(g, savedX, savedY);
        } catch (Exception exc) {
            ;
        }
    }

    /**
     * Uses exact equality, and checks only the on-screen list, not the history.
     */
    public final boolean containsMessage(String query) {
        for (int i = 0; i < messages.size(); i++) {
            GoiRong_OverlayMessage msg = (GoiRong_OverlayMessage) messages.get(i);
            if (msg.text.equals(query)) {
                return true;
            }
        }

        return false;
    }

    public final void addMessage(String msgText, mFont font, int style) {
        if (System.currentTimeMillis() - lastTime < 100L) {
            // The oldest entry is dropped when the size is over 100 before adding, so the history
            // holds at most 101 entries.
            if (history.size() > 100) {
                history.remove(0);
            }

            history.add(new GoiRong_OverlayMessage(this, msgText, font, style));
        } else {
            lastTime = System.currentTimeMillis();
            GoiRong_OverlayMessage msg;

            if (messages.size() == 0) {
                messages.add(new GoiRong_OverlayMessage(this, msgText, font, style));
            } else {
                msg = (GoiRong_OverlayMessage) messages.lastElement();
                // A new message starts at the overlay's bottom edge by default. If the last one
                // has not yet moved above that edge, the new one is placed 15 pixels higher so the
                // two do not overlap.
                if (msg.y >= height) {
                    messages.add(new GoiRong_OverlayMessage(this, msgText, font, style, msg.y - 15));
                } else {
                    messages.add(new GoiRong_OverlayMessage(this, msgText, font, style));
                }
            }

        }
    }

    public static Vector messagesOf(GoiRong_MessageOverlay overlay) {
        return overlay.messages;
    }

}
