/*
 * Keeps a scrollable row or column of equal-sized items. configure or setLayout derive offset
 * bounds from the item size and count. Touch callbacks map presses to item indices and drags to a
 * target index, and animateScroll eases the pixel offset toward that index each frame. The paint
 * methods draw a fading scrollbar in several coordinate frames. Orientation 1 is vertical and 0
 * horizontal. A gesture runs onPress, onDrag, onRelease; onPress records startIndex and
 * hoverIndex, which are later compared to tell a tap from a scroll.
 */
package valvonix.sg316;

public class GoiRong_ScrollView extends ImageManager {
    /**
     * Index at the moment of the last press; -1 when no press is pending.
     */
    public int startIndex = -1;
    public int lastX;
    public int lastY;
    public int soundMode = 1;
    public int barLength;
    public byte orientation;
    public boolean moving;
    public int itemSize;
    public int index;
    public int maxOffset;
    public int minOffset;
    private int offsetX;
    private int offsetY;
    public int barImage = 1343692834;
    private long startTime;
    /**
     * Current pixel scroll position, moved toward target by animateScroll.
     */
    public int offset;
    public int pressedIndex = -1;
    public int hoverIndex = -1;
    /**
     * Number of extra items of overscroll allowed past each end when the content exceeds the view.
     */
    public int direction;
    public int itemCount;
    public int target;
    public boolean dragged;
    public int scrollSpeed;
    public int scrollDelta;

    public GoiRong_ScrollView(byte orientation, int x, int y, int width, int height, int itemSize, int itemCount) {
        this.orientation = orientation;
        this.setPosition(x, y);
        this.setSize(width, height);
        this.configure(1, itemSize, itemCount);
        this.barLength = height - 20;
    }

    /**
     * Ignores all its arguments and builds a fixed compact vertical view: 110 x 33 at (0, 2), 11
     * px items, no items, a 27 px bar and the small scrollbar inset.
     */
    public GoiRong_ScrollView(byte orientation, int x, int y, int width, int height, int itemSize, int itemCount, boolean compact) {
        this.orientation = 1;
        this.setPosition(0, 2);
        this.setSize(110, 33);
        this.configure(1, 11, 0);
        this.compact = true;
        this.barLength = 27;
    }

    public void configure(int dir, int itemSize, int itemCount) {
        this.direction = dir;
        if (this.orientation == 1) {
            this.itemSize = itemSize;
            this.itemCount = itemCount;
            // Example: height 100, 30 px items, 5 items, direction 1. The content (150) exceeds
            // 100, so minOffset is -30, and maxOffset 50 rounds up to 60, plus 30 gives 90.
            if (this.height < itemCount * itemSize) {
                this.minOffset = -(itemSize * this.direction);
                this.maxOffset = itemCount * itemSize - this.height;
                if (this.maxOffset % itemSize != 0) {
                    this.maxOffset = this.maxOffset / itemSize * itemSize + itemSize;
                }

                this.maxOffset += itemSize * this.direction;
            } else {
                this.minOffset = 0;
                this.maxOffset = itemCount * itemSize - this.height;
            }

            if (this.maxOffset < 0) {
                this.maxOffset = 0;
            }
        } else if (this.orientation == 0) {
            this.setLayout(itemSize, itemCount);
        }

    }

    /**
     * Plays a clip chosen by soundMode, and only after a selection; modes other than -2, -1 and 1
     * stay silent.
     */
    protected final void playSelectSound() {
        if (this.pressedIndex >= 0) {
            switch(this.soundMode) {
                case -2:
                    mSound.gI().playClip0();
                    break;
                case -1:
                    mSound.gI().playClip19();
                    break;
                case  1:
                    mSound.gI().playClip16();
            }
        }

    }

    public void animateScroll() {
        try {
            // A zero item size is replaced by 1 in the field itself so the divisions below cannot
            // throw.
            if (this.itemSize == 0) {
                this.itemSize = 1;
            }

            if (this.index < this.minOffset / this.itemSize) {
                this.index = this.minOffset / this.itemSize;
            }

            if (this.index > this.maxOffset / this.itemSize) {
                this.index = this.maxOffset / this.itemSize;
            }

            this.target = this.index * this.itemSize;
            if (this.target < this.minOffset) {
                this.target = this.minOffset;
            }

            if (this.target > this.maxOffset) {
                this.target = this.maxOffset;
            }

            if (this.offset != this.target) {
                // Easing works in 1/16 px units. Four times the gap is added to scrollSpeed, whole
                // pixels are applied, and the low 4 bits carry over, so each frame covers about a
                // quarter of the remaining distance. Example: offset 0 and target 60 give speed
                // 240, offset 15, remainder 0; the next frame gives 180, offset 26, remainder 4.
                this.scrollDelta = this.target - this.offset << 2;
                this.scrollSpeed += this.scrollDelta;
                this.offset += this.scrollSpeed >> 4;
                this.scrollSpeed &= 15;
                // Each step restarts the scrollbar fade used by the paint methods.
                this.startTime = System.currentTimeMillis();
            }
        } catch (Exception ex) {
            Utils.printlnException(ex);
        }

    }

    public void onPress(int x, int y) {
        this.pressedIndex = -1;
        this.clampIndex();
        this.startIndex = this.index;
        if (this.orientation == 1 && this.itemSize != 0) {
            // Finds the item under the touch in content coordinates: offset 60, y 25 and 30 px
            // items give index 2.
            this.hoverIndex = (this.offset + y) / this.itemSize;
        } else if (this.orientation == 0 && this.itemSize != 0) {
            this.hoverIndex = (this.offset + x) / this.itemSize;
        }

    }

    public void onDrag(int dx, int dy) {
        this.moving = true;
        // Items taller than 30 px scale the drag up. The size is capped at 55 and divided by steps
        // = 30 - (size - 30) / 2. Example: 40 px items give 25 steps, so a 50 px drag becomes 80.
        int itemSize = this.itemSize;
        if (itemSize > 30) {
            if ((itemSize = this.itemSize) > 55) {
                itemSize = 55;
            }

            int steps = 30 - (itemSize - 30) / 2;
            if (steps <= 0) {
                steps = 1;
            }

            dx = dx * itemSize / steps;
            dy = dy * itemSize / steps;
        }

        if (this.orientation == 1 && this.itemSize != 0) {
            // dx and dy must be the total displacement since the press, because the index is
            // recomputed from startIndex; dragging down or right lowers the index.
            this.index = this.startIndex - dy / this.itemSize;
        } else if (this.orientation == 0 && this.itemSize != 0) {
            this.index = this.startIndex - dx / this.itemSize;
        }

    }

    public void onRelease(int x, int y) {
        this.moving = false;
        this.clampIndex();
        // A changed index means the gesture scrolled, so nothing is selected. Otherwise an item is
        // selected only if the release lands on the same in-range item as the press.
        if (this.startIndex != this.index) {
            this.pressedIndex = -1;
        } else if ((this.orientation != 1 || this.itemSize == 0 || this.hoverIndex >= this.itemCount
            || this.hoverIndex != (this.offset + y) / this.itemSize)
            && (this.orientation != 0 || this.itemSize == 0 || this.hoverIndex >= this.itemCount
            || this.hoverIndex != (this.offset + x) / this.itemSize)) {
            ;
        } else {
            this.pressedIndex = this.hoverIndex;
        }

        this.playSelectSound();
    }

    public boolean commitSelection() {
        // Reports whether the index moved since the press and ends the gesture either way.
        if (this.startIndex != this.index) {
            this.hoverIndex = this.startIndex = -1;
            return true;
        } else {
            this.hoverIndex = this.startIndex = -1;
            return false;
        }
    }

    public final void clearSelection() {
        this.clampIndex();
        this.hoverIndex = this.pressedIndex = -1;
    }

    public final void setIndex(int newIndex) {
        try {
            this.index = newIndex;
            this.clampIndex();
        } catch (Exception ex) {
            Utils.printlnException(ex);
        }

    }

    public void clampIndex() {
        try {
            if (this.index < 0) {
                this.index = 0;
            }

            // The upper bound is one below maxOffset / itemSize, e.g. 2 for maxOffset 90 and 30 px
            // items. A zero item size throws ArithmeticException here, which is caught and
            // printed, so only the lower clamp is applied.
            if (this.index > this.maxOffset / this.itemSize - 1) {
                this.index = this.maxOffset / this.itemSize - 1;
            }
        } catch (Exception ex) {
            Utils.printlnException(ex);
        }

    }

    /**
     * Horizontal counterpart of configure's vertical bounds, measured against width and using the
     * current direction field.
     */
    public final void setLayout(int size, int count) {
        this.itemSize = size;
        this.itemCount = count;
        if (this.width < count * size) {
            this.minOffset = -(size * this.direction);
            this.maxOffset = count * size - this.width;
            if (this.maxOffset % size != 0) {
                this.maxOffset = this.maxOffset / size * size + size;
            }

            this.maxOffset += size * this.direction;
        } else {
            this.minOffset = 0;
            this.maxOffset = count * size - this.width;
        }

        if (this.maxOffset < 0) {
            this.maxOffset = 0;
        }

    }

    /**
     * Moves the origin to the view's corner, clips to the given size and shifts by -offset along
     * the scroll axis, so content drawn afterward at fixed item positions appears scrolled.
     */
    public void paintClipped(Graphics g, int x, int y, int clipWidth, int clipHeight) {
        this.setTranslate(g, x + this.posX, y + this.posY);
        g.setClip(0, 0, clipWidth, clipHeight);
        if (this.orientation == 1) {
            g.translate(0, -this.offset);
        } else if (this.orientation == 0) {
            g.translate(-this.offset, 0);
        }

    }

    public final void paintClippedAt(Graphics g, int x, int y, int clipWidth, int clipHeight) {
        this.setTranslate(g, x + this.posX, y + this.posY);
    }

    /**
     * Regions span the view's own bounds. With this view as owner their offsets come out as 0,
     * while createRegionAt's come out as x and y.
     */
    public final GoiRong_TouchRegion createRegion(int type, mScreen screen) {
        return new GoiRong_TouchRegion(type, this.posX, this.posY, this.posX + this.width,
            this.posY + this.height, this, screen);
    }

    public final GoiRong_TouchRegion createRegionTagged(int type, mScreen screen, Object tag) {
        return new GoiRong_TouchRegion(type, this.posX, this.posY, this.posX + this.width,
            this.posY + this.height, this, screen, tag);
    }

    public final GoiRong_TouchRegion createRegionAt(int type, int x, int y, mScreen screen) {
        return new GoiRong_TouchRegion(type, this.posX + x, this.posY + y, this.posX + x + this.width,
            this.posY + y + this.height, this, screen);
    }

    /**
     * Allows one item of margin on each side. Height 100, 30 px items and index 2 give 3 visible
     * items and a range of 1 to 6. A zero item size throws here.
     */
    public final boolean isIndexVisible(int index) {
        int visible;
        if (this.orientation == 1) {
            visible = this.height / this.itemSize;
        } else {
            visible = this.width / this.itemSize;
        }

        return this.index + -1 <= index && index <= this.index + 1 + visible;
    }

    public final boolean isOffsetVisible(int offset) {
        return this.offset - this.itemSize <= offset && offset <= this.offset + this.itemSize + this.height;
    }

    public final void paint(Graphics g) {
        // Drawn only for vertical views whose content is taller than the view.
        if (this.orientation == 1 && this.itemCount * this.itemSize > this.height) {
            float ratio;
            // The ratio is capped at 1 - itemSize/barLength so the thumb, itemSize long, stays on
            // the track. Example: offset 30, maxOffset 90, 30 px items and an 80 px bar give a
            // ratio of 0.5, under the 0.625 cap, so the thumb sits 40 px down.
            if ((ratio = (float)this.offset / (float)(this.maxOffset - this.itemSize)) < 0.0F) {
                ratio = 0.0F;
            }

            if (ratio > 1.0F - (float)this.itemSize / (float)this.barLength) {
                ratio = 1.0F - (float)this.itemSize / (float)this.barLength;
            }

            int thumbPos;
            if ((thumbPos = (int)(ratio * (float)this.barLength)) < 0) {
                thumbPos = 0;
            }

            int alpha;
            // Alpha falls from 100 by 100 per second after the last scroll step and stops at 30,
            // which it reaches after 700 ms.
            if ((alpha = (int)(100.0F - (float)(System.currentTimeMillis() - this.startTime) / 1000.0F * 100.0F)) < 30) {
                alpha = 30;
            }

            g.setAlpha(alpha);
            g.setImage(this.barImage);
            // offsetX and offsetY are set by paintAt or paintForFull and keep their last values
            // between calls.
            g.drawImage(this.posX + this.width + 10 + this.offsetX, this.posY + 20
                + this.offsetY, 2, this.barLength);
            g.colorA = 1.0F;
            g.setImage(16418833);
            g.drawImage(this.posX + this.width + 10 + this.offsetX, this.posY + thumbPos
                + 20 + this.offsetY, 2, this.itemSize);
        }

    }

    public final void paintWithScreen(Graphics g, UIScreen screen) {
        int oldX = g.translateX;
        int oldY = g.translateY;
        short screenX = screen.posX;
        short screenY = screen.posY;
        screen.setTranslate(g, 0, 0);
        // The highlight row is placed in screen coordinates: screen top plus view top plus the
        // item's position minus the scroll offset, inset 7 px on each side.
        if (this.pressedIndex >= 0) {
            ImageCenter.drawSelection(g, screenX
                + 7, screenY + this.pressedIndex * this.itemSize + this.posY
                - this.offset, screen.width - 14, this.itemSize);
        }

        this.paintScrollbarWith(g, screen);
        this.setTranslate(g, oldX, oldY);
    }

    public final void paintScrollbarWith(Graphics g, UIScreen screen) {
        int oldX = g.translateX;
        int oldY = g.translateY;
        // Uses the same thumb and fade math as paint, but the track sits 5 px inside the screen's
        // right edge, and translation is restored only when something was drawn.
        if (this.orientation == 1 && this.itemCount * this.itemSize > this.height) {
            short screenX = screen.posX;
            short screenY = screen.posY;
            screen.setTranslate(g, 0, 0);
            float ratio;
            if ((ratio = (float)this.offset / (float)(this.maxOffset - this.itemSize)) < 0.0F) {
                ratio = 0.0F;
            }

            if (ratio > 1.0F - (float)this.itemSize / (float)this.barLength) {
                ratio = 1.0F - (float)this.itemSize / (float)this.barLength;
            }

            int thumbPos;
            if ((thumbPos = (int)(ratio * (float)this.barLength)) < 0) {
                thumbPos = 0;
            }

            int alpha;
            if ((alpha = (int)(100.0F - (float)(System.currentTimeMillis() - this.startTime) / 1000.0F * 100.0F)) < 30) {
                alpha = 30;
            }

            g.setAlpha(alpha);
            g.setImage(this.barImage);
            g.drawImage(screenX
                + screen.width - 5, screenY + this.posY
                + this.getScrollbarInset() + this.offsetY, 2, this.barLength);
            g.setImage(16418833);
            g.colorA = 1.0F;
            g.drawImage(screenX
                + screen.width - 5, screenY + this.posY + thumbPos
                + this.getScrollbarInset() + this.offsetY, 2, this.itemSize);
            this.setTranslate(g, oldX, oldY);
        }

    }

    private int getScrollbarInset() {
        // Compact views leave 3 px above the track, others 10.
        return this.compact ? 3 : 10;
    }

    public final void paintFor(Graphics g, ImageManager host, int shiftX) {
        this.paintForFull(g, host, shiftX, true);
    }

    public final void paintForFull(Graphics g, ImageManager host, int shiftX, boolean drawTrack) {
        // When the host is a widget inside a UIScreen, the parent's position becomes the stored
        // offset used by this call and later paint calls.
        if (host instanceof GoiRong_Widget && ((GoiRong_Widget)host).parent instanceof UIScreen) {
            this.offsetX = ((GoiRong_Widget)host).parent.posX;
            this.offsetY = ((GoiRong_Widget)host).parent.posY;
        }

        if (this.orientation == 1 && this.itemCount * this.itemSize > this.height) {
            int oldX = g.translateX;
            int oldY = g.translateY;
            short hostX = host.posX;
            short hostY = host.posY;
            host.setTranslate(g, 0, 0);
            float ratio;
            if ((ratio = (float)this.offset / (float)(this.maxOffset - this.itemSize)) < 0.0F) {
                ratio = 0.0F;
            }

            if (ratio > 1.0F - (float)this.itemSize / (float)this.barLength) {
                ratio = 1.0F - (float)this.itemSize / (float)this.barLength;
            }

            int thumbPos;
            if ((thumbPos = (int)(ratio * (float)this.barLength)) < 0) {
                thumbPos = 0;
            }

            int alpha;
            if ((alpha = (int)(100.0F - (float)(System.currentTimeMillis() - this.startTime) / 1000.0F * 100.0F)) < 30) {
                alpha = 30;
            }

            // lastX and lastY record the track's position without the host's position added.
            this.lastX = this.posX + this.width - 5 + shiftX + this.offsetX;
            this.lastY = this.posY + this.getScrollbarInset() + this.offsetY;
            // With drawTrack false only the thumb is drawn.
            if (drawTrack) {
                g.setAlpha(alpha);
                g.setImage(this.barImage);
                g.drawImage(hostX + this.posX + this.width - 5 + shiftX + this.offsetX, hostY
                    + this.posY + this.getScrollbarInset() + this.offsetY, 2, this.barLength);
                g.colorA = 1.0F;
            }

            g.setImage(16418833);
            g.drawImage(hostX + this.posX + this.width - 5 + shiftX + this.offsetX, hostY + this.posY
                + thumbPos + this.getScrollbarInset() + this.offsetY, 2, this.itemSize);
            this.setTranslate(g, oldX, oldY);
        }

    }

    public final void paintAt(Graphics g, int x, int y, int imageId) {
        this.offsetX = x;
        this.offsetY = y;
        this.barImage = imageId;
        this.paint(g);
    }

    /** paintScrollbarWith under the name several screens call it by. */
    public final void paintScrollBar(Graphics g, UIScreen screen) {
        this.paintScrollbarWith(g, screen);
    }

    /** animateScroll under the name the item panels call it by for their slot grids. */
    public final void update() {
        this.animateScroll();
    }
}
