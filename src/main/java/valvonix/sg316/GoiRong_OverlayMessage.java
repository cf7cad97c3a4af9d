/*
 * One floating message for the overlay: its text, font and colour, a y position, a lifetime
 * starting at 20, and x, which drawMessages uses as the alpha.
 */
package valvonix.sg316;

public final class GoiRong_OverlayMessage {

    public mFont font;
    public int y;
    public String text;
    public int color;
    public int lifetime;
    public int x;
    public final GoiRong_MessageOverlay owner;

    public GoiRong_OverlayMessage(GoiRong_MessageOverlay parent, String textStr, mFont fontRef, int colorVal) {
        owner = parent;
        lifetime = 20;
        font = fontRef;
        text = textStr;
        color = colorVal;
        // Without an explicit y, the message starts at the owner's height, which is the overlay's
        // bottom edge.
        y = parent.height;
    }

    public GoiRong_OverlayMessage(GoiRong_MessageOverlay parent, String textStr, mFont fontRef, int colorVal, int yPos) {
        owner = parent;
        lifetime = 20;
        font = fontRef;
        text = textStr;
        color = colorVal;
        y = yPos;
    }
}
