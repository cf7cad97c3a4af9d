/*
 * Lays out a set of ImageManager images in a row or column and slides them into place one at a
 * time, each starting from a point offset from the group position. The constructor creates the
 * images and calls layout, which puts every image at its start point according to direction. Each
 * update call moves only the image at index, with a step that grows by speed, snaps it into its
 * slot and moves on to the next image. moving clears when the last image lands, or after 100
 * calls, when every image jumps to the group position.
 */
package valvonix.sg316;

import java.util.Vector;

/**
 * Animated image group.
 * This allows you to see a controlled entrance/exit of several images.
 */
public final class GoiRong_ImageGroup extends MyXY {

    /**
     * Image collection
     */
    public Vector images = new Vector();
    /**
     * Animation speed, progress index, direction, amount, offset
     */
    private  int speed, progress, direction, index, offset;
    /**
     * Valid state
     */
    public boolean moving;
    /**
     * Image gap
     */
    private int gap = 5;
    /**
     * Valid time count
     */
    private int counter;

    /**
     * Animation constructor
     * @param var1 position
     * @param var2 position
     * @param var3 from position
     * @param var4 animation speed
     * @param var5 animation direction
     * @param var6 image amount
     */
    public GoiRong_ImageGroup(int var1, int var2, int var3, int var4, byte var5, int var6) {
        // The first two arguments give the group position.
        for (int var7 = 0; var7 < var6; ++var7) {
            // The count must be at least one: on an empty group, update would call elementAt on
            // index 0 and throw.
            this.images.addElement(new ImageManager());
        }
        this.setPosition(var1, var2);
        this.offset = var3;
        this.direction = var5;
        this.speed = var4;
        // layout reads the position, offset and direction, so it runs last.
        this.layout();
    }

    /**
     * Update image positions to target position
     */
    private void layout() {
        // Resets the run so that the first image moves next and its step starts from zero.
        this.progress = 0;
        this.index = 0;
        this.moving = true;
        this.counter = 0;
        for (int var1 = 0; var1 < this.images.size(); ++var1) {
            ImageManager var2 = (ImageManager) this.images.elementAt(var1);
            // Directions 0 and 1 stack images in a column, one height plus gap apart below the
            // position, starting offset to the left or right. Directions 7 and 8 spread them in a
            // row, one width plus gap apart, starting offset above or below. Directions 2 to 5
            // start every image at one point offset left or right, and other values leave
            // positions untouched.
            switch (this.direction) {
                case 0:
                    var2.setPosition(this.posX - this.offset, this.posY + var1 * (var2.height + this.gap));
                    break;
                case 1:
                    var2.setPosition(this.posX + this.offset, this.posY + var1 * (var2.height + this.gap));
                    break;
                case 2:
                case 4:
                    var2.setPosition(this.posX - this.offset, this.posY);
                    break;
                case 3:
                case 5:
                    var2.setPosition(this.posX + this.offset, this.posY);
                    break;
                case 7:
                    var2.setPosition(this.posX + var1 * (var2.width + this.gap), this.posY - this.offset);
                    break;
                case 8:
                    var2.setPosition(this.posX + var1 * (var2.width + this.gap), this.posY + this.offset);
                    break;
            }
        }

    }

    /**
     * Returns image x position in group given index
     * @param var1 image index
     * @return x position
     */
    public final int getImageX(int var1) {
        // Vector.elementAt throws when the index is outside the group.
        return ((ImageManager) this.images.elementAt(var1)).posX;
    }

    /**
     * Returns image y position in group given index
     * @param var1 image index
     * @return y position
     */
    public final int getImageY(int var1) {
        return ((ImageManager) this.images.elementAt(var1)).posY;
    }

    /**
     * Image update transition
     */
    public final void update() {
        if (this.moving) {
            // progress is the distance moved in this call and grows by speed each call, so the
            // image accelerates. With speed 2 and offset 30, it moves 2, 4, 6, 8 and 10 and lands
            // on the fifth call.
            this.progress += this.speed;
            ++this.counter;
            int var1;
            ImageManager var2;
            int var3;
            // After 100 calls the run ends regardless: every image is put on the group position
            // itself, not on its slot.
            if (this.counter > 100) {
                for (var1 = 0; var1 < this.images.size(); ++var1) {
                    (var2 = (ImageManager)this.images.elementAt(var1)).posX = this.posX;
                    var2.posY = this.posY;
                }
                this.progress = 0;
                this.index = this.images.size();
                this.moving = false;
                return;
            }
            ImageManager var4;
            switch (this.direction) {
                case 0:
                    (var2 = (ImageManager)this.images.elementAt(this.index)).posX += this.progress;
                    if (var2.posX >= this.posX) {
                        var2.posX = this.posX;
                        this.progress = 0;
                        ++this.index;
                        if (this.index >= this.images.size()) {
                            this.moving = false;
                        }
                    }
                    break;
                case 1:
                    (var2 = (ImageManager)this.images.elementAt(this.index)).posX -= this.progress;
                    if (var2.posX <= this.posX) {
                        var2.posX = this.posX;
                        this.progress = 0;
                        ++this.index;
                        if (this.index >= this.images.size()) {
                            this.moving = false;
                        }
                    }
                    break;
                case 2:
                case 5:
                    // For 2 and 5, the first slot is the group x, and each later slot sits one
                    // width plus gap left of the previous image, which has already landed.
                    // Directions 3 and 4 build the same chain to the right.
                    var2 = (ImageManager)this.images.elementAt(this.index);
                    var3 = this.posX;
                    if (this.index > 0) {
                        var3 = (var4 = (ImageManager)this.images.elementAt(this.index - 1)).posX - var4.width - this.gap;
                    }
                    var2.posX += this.progress;
                    if (var2.posX >= var3) {
                        // Overshoot is clamped to the slot, and progress resets so the next image
                        // starts slowly.
                        var2.posX = (short)var3;
                        this.progress = 0;
                        ++this.index;
                        if (this.index >= this.images.size()) {
                            this.moving = false;
                        }
                    }
                    break;
                case 3:
                case 4:
                    var2 = (ImageManager)this.images.elementAt(this.index);
                    var3 = this.posX;
                    if (this.index > 0) {
                        var3 = (var4 = (ImageManager)this.images.elementAt(this.index - 1)).posX + var4.width + this.gap;
                    }
                    var2.posX -= this.progress;
                    if (var2.posX <= var3) {
                        var2.posX = (short)var3;
                        this.progress = 0;
                        ++this.index;
                        if (this.index >= this.images.size()) {
                            this.moving = false;
                        }
                    }
                    break;
                // Direction 6 and unknown values move nothing, and the run ends only through the
                // 100-call timeout.
                case 6:
                default:
                    break;
                case 7:
                    (var2 = (ImageManager)this.images.elementAt(this.index)).posY += this.progress;
                    if (var2.posY >= this.posY) {
                        var2.posY = this.posY;
                        this.progress = 0;
                        ++this.index;
                        if (this.index >= this.images.size()) {
                            this.moving = false;
                        }
                    }
                    break;
                case 8:
                    (var2 = (ImageManager)this.images.elementAt(this.index)).posY -= this.progress;
                    if (var2.posY <= this.posY) {
                        var2.posY = this.posY;
                        this.progress = 0;
                        ++this.index;
                        if (this.index >= this.images.size()) {
                            this.moving = false;
                        }
                    }
            }
        }

    }
}
