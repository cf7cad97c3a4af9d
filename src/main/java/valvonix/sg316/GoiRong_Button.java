package valvonix.sg316;

import java.util.Vector;

/**
 * Push button: a framed caption, or an icon when style is an image id (100 and up). A tap sends
 * actionId to the handler screen (parent) through handleEvent(int,Object,mScreen). A width or
 * height of 0 takes the style's default size.
 */
public class GoiRong_Button extends GoiRong_Widget {
    {
        this.visible = this.enabled = true;
    }

    public String text;
    public int actionId;
    public int style;
    // image transform of the icon (-360 mirrors it)
    public int transform;
    public boolean highlighted;
    public int keyCode = Integer.MIN_VALUE;
    private int iconWidth;
    private int iconHeight;

    public GoiRong_Button(int x, int y, int w, int h, String text, mScreen2 handler, int actionId, int style) {
        this.parent = handler;
        this.text = text == null ? "" : text;
        this.actionId = actionId;
        this.style = style;
        this.setPosition(x, y);
        this.setSize(w, h);
    }

    /** An icon button of the given icon size. */
    public GoiRong_Button(int x, int y, int w, int h, String text, mScreen2 handler, int actionId, int iconWidth,
            int iconHeight) {
        this(x, y, w, h, text, handler, actionId, 0);
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.setSize(w, h);
    }

    @Override
    public void setSize(int w, int h) {
        if (w <= 0) {
            w = this.defaultWidth();
        }
        if (h <= 0) {
            h = this.defaultHeight();
        }
        super.setSize(w, h);
    }

    private int defaultWidth() {
        if (this.iconWidth > 0) {
            return this.iconWidth;
        }
        // framed buttons keep their style's width unless the caption needs more
        int textWidth = mFont.getWidth(mFont.defaultFont, this.text) + 10;
        switch (this.style) {
            case 7:
                return Math.max(74, textWidth);
            case -8:
                return Math.max(60, textWidth);
            case 15:
                return Math.max(50, textWidth);
        }
        if (this.isSmallSquare()) {
            return 18;
        }
        if (this.style >= 100) {
            return 32;
        }
        return Math.max(24, textWidth + 6);
    }

    private int defaultHeight() {
        if (this.iconHeight > 0) {
            return this.iconHeight;
        }
        if (this.isSmallSquare()) {
            return 18;
        }
        return this.style >= 100 ? 32 : 24;
    }

    /** The styles drawn as an 18 px square (small icon buttons), whatever their caption. */
    private boolean isSmallSquare() {
        switch (this.style) {
            case 52:
            case 49:
            case -26:
            case -27:
            case 6:
                return true;
            default:
                return false;
        }
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public final void setFrame(int style) {
        this.setStyle(style);
    }

    public final void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public final boolean isPressed() {
        return this.isEventReady(0);
    }

    @Override
    public void paint(Graphics g) {
        if (!this.isShown()) {
            return;
        }
        boolean down = this.isActive() && (this.isPressed() || this.highlighted);
        if ((this.style >= 100 || this.iconWidth > 0) && this.text.length() > 0 && this.iconIsMissing()) {
            // no picture for the icon: the button shows as a framed caption in its own box
            this.drawFrame(g, 0, 0, this.width, this.height, down ? 9 : 3, 0, 4, 1, 1);
            mFont.drawString(mFont.small, g, this.text, this.width / 2, this.height / 2 - 5, 2,
                    !this.isActive() ? 0xFF808080 : -1);
            return;
        }
        if (this.style >= 100 || this.iconWidth > 0) {
            if (down) {
                g.setTint(30);
            }
            ImageCenter.drawImage(g, this.style >= 100 ? this.style : this.actionId, this.transform, this.width / 2,
                    this.height / 2, 3);
            g.clearTint();
            if (this.text.length() > 0) {
                mFont.drawString(mFont.defaultFont, g, this.text, this.width / 2, this.height + 1, 2,
                        !this.isActive() ? 0xFF808080 : -1);
            }
            return;
        }
        if (this.text.length() == 0 && this.width <= 20) {
            // close and arrow buttons: a small cross or arrow box
            this.drawFrame(g, 0, 0, this.width, this.height, down ? 9 : 3, 0, 4, 1, 1);
            g.setImage(!this.isActive() ? 0xFF808080 : 0xFFFFFFFF);
            g.drawImagezz(4, 4, this.width - 5, this.height - 5);
            g.drawImagezz(this.width - 5, 4, 4, this.height - 5);
            return;
        }
        this.drawFrame(g, 0, 0, this.width, this.height, down ? 9 : (!this.isActive() ? -1 : 3), 0, 4, 1, 1);
        mFont.drawString(mFont.defaultFont, g, this.text, this.width / 2, this.height / 2 - 5 + (down ? 1 : 0), 2,
                !this.isActive() ? 0xFF808080 : -1);
    }

    @Override
    public void update() {
    }

    @Override
    public Vector createEvents() {
        // a disabled button takes no taps: they reach what lies under it (the option converter
        // keeps Convert and Activate on one spot, one of them enabled)
        return tapRegion(this, this.actionId);
    }

    /** One tap region of id over the whole widget; none while it is hidden or disabled. */
    static Vector tapRegion(GoiRong_Widget w, int id) {
        if (!w.isActive()) {
            return null;
        }
        Vector events = new Vector();
        events.addElement(new GoiRong_TouchRegion(id, 0, 0, w.width, w.height, null, w));
        return events;
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion area, int x, int y) {
        if (!this.isActive() || this.parent == null) {
            return;
        }
        mSound.gI().playClick();
        this.parent.handleEvent(this.actionId, null, this);
    }

    /** True when ImageCenter has no picture for the button's icon (its blank placeholder). */
    private boolean iconIsMissing() {
        return ImageCenter.getImage(this.style >= 100 ? this.style : this.actionId) == ImageCenter.imgClean;
    }
}
