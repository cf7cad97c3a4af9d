/*
 * A map entity that shows a labelled marker on tier 4. Either setter stores a type, an image id
 * and a box. setBoundsCentered places the entity at the box centre, and setBounds places it at the
 * middle of the bottom edge and also loads text from the template at that image id. paint2 drops
 * the entity onto the ground below it and draws the text in a form picked by type. paint draws
 * nothing.
 */
package valvonix.sg316;

/**
 * Map label entity
 */
public final class GoiRong_MapLabel extends Entity {

    /**
     * Message type
     */
    public short type;
    /**
     * Tooltip image
     */
    public short image;
    /**
     * Message boundaries
     */
    public short left, top, right, bottom;
    /**
     * Text lines
     */
    private String[] lines = null;
    /**
     * Maximum line width
     */
    public int lineWidth = 0;
    /**
     * Line padding
     */
    public int lineHeight = 0;
    /**
     * Place setting
     */
    public int tag;

    @Override
    public String name() {
        return null;
    }

    @Override
    public String hpStr() {
        return null;
    }

    @Override
    public int getTier() {
        return 4;
    }

    /**
     * Message constructor
     * @param var1 position
     * @param var2 position
     */
    public GoiRong_MapLabel(int var1, int var2) {
        // Position starts at (0, 0); the setters below move it.
        this.setPosition(0, 0);
    }

    /**
     * Sets message boundaries centered point
     * @param var1 boundary
     * @param var2 boundary
     * @param var3 boundary
     * @param var4 boundary
     * @param var5 boundary
     * @param var6 boundary
     */
    public final void setBoundsCentered(short var1, short var2, short var3, short var4, short var5, short var6) {
        this.type = var1;
        this.image = var2;
        this.left = var3;
        this.top = var4;
        this.right = var5;
        this.bottom = var6;
        // The position is the box centre: left 10, top 0, right 30 and bottom 40 give (20, 20).
        this.setPosition(var3 + (var5 - var3) / 2, var4 + (var6 - var4) / 2);
    }

    /**
     * Sets message boundaries
     * @param var1 boundary
     * @param var2 boundary
     * @param var3 boundary
     * @param var4 boundary
     * @param var5 boundary
     * @param var6 boundary
     * @param var7 line width
     * @param var8 line padding
     */
    public final void setBounds(short var1, short var2, short var3, short var4, short var5, short var6, short var7, short var8) {
        this.type = var1;
        this.image = var2;
        // The stored box is the given one grown by 5 on every side. The position uses the ungrown
        // box instead, its horizontal middle and its bottom, so left 10, right 30 and bottom 40
        // give (20, 40).
        this.left = (short)(var3 - 5);
        this.top = (short)(var4 - 5);
        this.right = (short)(var5 + 5);
        this.bottom = (short)(var6 + 5);
        this.setPosition(var3 + (var5 - var3) / 2, var6);
        String var9;
        // The image id indexes DataCenter's templates for the text. Names of up to 11 characters
        // stay on one line, and longer ones go through mFont.splitLines.
        if ((var9 = DataCenter.gI().templates[var2].name).length() <= 11) {
            this.lines = new String[] {var9};
        } else {
            this.lines = mFont.splitLines(var9, 2);
        }
        this.lineWidth = var7;
        this.lineHeight = var8;
    }

    /**
     * The hit box is fixed relative to the position, whatever the stored bounds are. It is 60 wide
     * and 23 tall and sits from 54 to 31 above the position.
     */
    @Override
    public int getLeft() {
        return this.posX - 28;
    }

    @Override
    public int getRight() {
        return this.posX + 32;
    }

    @Override
    public int getTop() {
        return this.posY - 54;
    }

    @Override
    public int getBottom() {
        return this.posY - 31;
    }

    @Override
    public void paint(Graphics var1) {
    }

    @Override
    public void paint2(Graphics var1) {
        MyXY var8;
        // When a ground point is found, posY is overwritten with it, so the label stays on the
        // ground from this paint on.
        if ((var8 = GoiRong_Player.findGround(this.posX, this.posY)) != null) {
            this.posY = var8.posY;
        }
        int var2 = this.posX - 3;
        String var7;
        int var9;
        // Types 48 and 50 draw nothing.
        if (this.type != 48 && this.type != 50) {
            if (this.type == 56) {
                var2 = this.posX - 30;
                var9 = this.posY - 78;
                var7 = "";
                // The lines are joined back together with single spaces into one string for the
                // one-line box above the marker.
                for (int var3 = 0; var3 < this.lines.length; ++var3) {
                    var7 = var7 + this.lines[var3];
                    if (var3 < this.lines.length - 1) {
                        var7 = var7 + " ";
                    }
                }
                GoiRong_PanelPainter.drawBox(var1, -5, 0, var2 - 45, var9, 85, 20);
                mFont.drawStringz(mFont.defaultFont, var1, var7, var2, var9 + 10, 2, -6488, -11184811);
            } else if (this.type == 58 && this.posY < 80) {
                var2 = this.posX - 5;
                var9 = this.posY - 5;
                var7 = "";
                for (int var4 = 0; var4 < this.lines.length; ++var4) {
                    var7 = var7 + this.lines[var4];
                    if (var4 < this.lines.length - 1) {
                        var7 = var7 + " ";
                    }
                }
                GoiRong_PanelPainter.drawBox(var1, -5, 0, var2 - 40, 0, 80, 20);
                mFont.drawStringz(mFont.defaultFont, var1, var7, var2, var9 - 1, 2, -6488, -11184811);
            } else {
                int var10;
                // Otherwise, image 29 is drawn as the marker. Left of x 300 it shifts 5 to the
                // right with a different second argument, and the text moves with it. Two lines of
                // text go 48 and 38 above the position; a single line goes 43 above.
                if (this.posX < 300) {
                    var2 = this.posX + 4;
                    var10 = -360;
                    ImageCenter.drawImage(var1, 29, var10, this.posX + 5, this.posY, 33);
                } else {
                    ImageCenter.drawImage(var1, 29, 0, this.posX, this.posY, 33);
                }
                if (this.lines.length > 1) {
                    mFont.drawStringz(mFont.defaultFont, var1, this.lines[0], var2 + 2, this.posY - 48, 2, -6488, -11184811);
                    mFont.drawStringz(mFont.defaultFont, var1, this.lines[1], var2 + 2, this.posY - 38, 2, -6488, -11184811);
                } else {
                    mFont.drawStringz(mFont.defaultFont, var1, this.lines[0], var2 + 2, this.posY - 43, 2, -6488, -11184811);
                }
            }
        }
    }
}
