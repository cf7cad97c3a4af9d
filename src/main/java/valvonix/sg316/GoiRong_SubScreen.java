package valvonix.sg316;

// man hinh con cua man hinh chinh
public abstract class GoiRong_SubScreen extends mScreen {

    @Override
    public void onEnter() {
    }

    /**
     * Offsets add the parent's position, so this screen is placed relative to parent.
     */
    @Override
    public final int getOffsetX() {
        return parent.x + x;
    }

    @Override
    public final int getOffsetY() {
        return parent.y + y;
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
    public final void paintObject(Graphics g, GoiRong_Component r) {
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
}
