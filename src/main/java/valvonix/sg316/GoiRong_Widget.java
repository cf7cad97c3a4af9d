package valvonix.sg316;

// man hinh con cua man hinh chinh
public abstract class GoiRong_Widget extends mScreen {

    @Override
    public void onEnter() {
    }

    /**
     * Offsets add the parent's position, so this screen is placed relative to parent.
     */
    @Override
    public final int getOffsetX() {
        return parent.posX + posX;
    }

    @Override
    public final int getOffsetY() {
        return parent.posY + posY;
    }    
    public mScreen2 parent;
    public boolean isFocus;
    public boolean visible;
    public boolean enabled;
    public GoiRong_FocusHandler focusHandler;
    protected int lastX;
    protected int lastY;
    protected int clipX;
    protected int clipY;
    protected int clipW;
    protected int clipH;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Restores the translation and clip saved by the last paintObject, then reapplies this
     * screen's offset.
     */
    @Override
    public final void resetClip(Graphics g) {
        this.applyOffset(g, this.lastX, this.lastY);
        g.setClip(this.clipX, this.clipY, this.clipW, this.clipH);
        g.translate(this.getOffsetX(), this.getOffsetY());
    }

    /**
     * Saves translation and clip for resetClip and limits the drawn size to the clip; errors are
     * ignored.
     */
    @Override
    public final void paintObject(Graphics g, GoiRong_ScrollView r) {
        try {
            this.lastX = g.translateX;
            this.lastY = g.translateY;
            this.clipX = g.getClipX();
            this.clipY = g.getClipY();
            this.clipW = g.clipWidth;
            this.clipH = g.clipHeight;
            int realW = r.width;
            int realH = r.height;
            if (realW > this.clipW) {
                realW = this.clipW;
            }
            if (realH > this.clipH) {
                realH = this.clipH;
            }
            r.paintClipped(g, this.getOffsetX(), this.getOffsetY(), realW, realH);
        } catch (Exception e) {
        }
    }

    // the scroll view or group that paints this widget instead of the screen
    public ImageManager container;

    /** One scroll view per button, over the button, to carry its touch area. */
    public final GoiRong_ScrollView[] createButtonLayouts(GoiRong_Button[] buttons) {
        GoiRong_ScrollView[] layouts = new GoiRong_ScrollView[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) {
                layouts[i] = new GoiRong_ScrollView((byte) 0, buttons[i].posX, buttons[i].posY, buttons[i].width,
                        buttons[i].height, buttons[i].width, 1);
            }
        }
        return layouts;
    }

    /** Keeps each button's scroll view on the button and runs the buttons. */
    public final void updateButtons(GoiRong_Button[] buttons, GoiRong_ScrollView[] layouts) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] == null || layouts[i] == null) {
                continue;
            }
            layouts[i].setPosition(buttons[i].posX, buttons[i].posY);
            layouts[i].setSize(buttons[i].width, buttons[i].height);
            buttons[i].highlighted = layouts[i].hoverIndex >= 0;
            buttons[i].update();
        }
    }

    /** Paints buttons held by this widget (not in the screen's list) at origin (x, y). */
    public final void paintButtons(Graphics g, GoiRong_Button[] buttons, int x, int y) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) {
                this.applyOffset(g, x + buttons[i].posX, y + buttons[i].posY);
                buttons[i].paint(g);
            }
        }
        this.applyOffset(g, x, y);
    }

    /** The widget's backdrop: a dark box over its whole area. */
    public final void paintEffects(Graphics g) {
        this.drawFrame(g, 0, 0, this.width, this.height, -1, 0, 4, 1, 1);
    }

    // Other callers set the same state under the opposite names. The project's widgets start
    // visible and enabled, and are shown and take taps only while neither pair says otherwise.
    public boolean hidden;
    public boolean disabled;

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public final boolean isShown() {
        return this.visible && !this.hidden;
    }

    public final boolean isActive() {
        return this.enabled && !this.disabled && this.isShown();
    }
}
