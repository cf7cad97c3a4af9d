/*
 * Acts as the knob of an on-screen joystick. It reuses the scroll view's position and touch
 * callbacks, moves within the screen relative to its owning pad, and turns the vector from base to
 * knob into an angle. Config byte 12 selects the behavior. Value 2 moves the pad under the first
 * touch while the pad is not yet activated and sends a world click there. Value 1 drags the base
 * along when the knob goes past 33 px. Other values hold the knob on that 33 px circle.
 */
package valvonix.sg316;

public final class GoiRong_Joystick extends GoiRong_ScrollView {
    public int angle;
    private GoiRong_JoystickPad owner;
    /**
     * Resting position, captured from what the scroll view constructor set; resetPosition restores
     * it and onDrag adds drag offsets to it.
     */
    private short originX;
    private short originY;

    public GoiRong_Joystick(byte orientation, int x, int y, int width, int height, int itemSize, int itemCount, GoiRong_JoystickPad owner) {
        // A horizontal view with a single item is passed up, so this constructor's orientation,
        // itemSize and itemCount arguments are not used.
        super((byte)0, x, y, width, height, 1, 1);
        this.originX = this.posX;
        this.originY = this.posY;
        this.owner = owner;
    }

    public final void resetPosition() {
        this.posX = this.originX;
        this.posY = this.originY;
    }

    @Override
    public final void onPress(int x, int y) {
        // in mode 2 the pad is moved under the first touch
        if (mConfig.gI().readByte(12) == 2 && !this.owner.activated) {
            this.owner.activated = true;
            int centerX = this.owner.posX + this.owner.baseWidth / 2;
            int centerY = this.owner.posY + this.owner.baseHeight / 2;
            this.owner.reset();
            this.owner.setPosition(centerX + x - this.owner.width / 2, centerY + y
                - this.owner.height / 2);
            // The owner's event list gets the pad's own center as its press point, so the drags
            // that follow are measured from that center; y is reused here to carry the x value.
            GoiRong_TouchHandler pointerEvent = this.owner.eventList;
            int centerX_dh = this.owner.width / 2;
            int centerY_dh = this.owner.height / 2;
            y = centerX_dh;
            GoiRong_TouchHandler eventListRef = pointerEvent;
            pointerEvent.pressX = y;
            eventListRef.pressY = centerY_dh;
            // Snaps the knob to its origin and sets angle from there before the world click is
            // sent.
            this.onDrag(0, 0);
            GameScreen.getInstance()
                .handleWorldClick(
                this.owner.posX + this.owner.width / 2 + DataCenter.gI().xScreen,
                this.owner.posY + this.owner.height / 2 + DataCenter.gI().yScreen,
                false);
        } else {
            // Otherwise the touch is turned into an offset from the pad center.
            this.onDrag(x - this.owner.width / 2, y - this.owner.height
                / 2);
        }

    }

    @Override
    public final void onDrag(int dragX, int dragY) {
        this.posX = (short)(this.originX + dragX);
        this.posY = (short)(this.originY + dragY);
        // posX is relative to the owner, so the 10 px screen margin subtracts owner.posX. With the
        // owner at 50, posX stays between -40 and the screen width minus 60.
        if (this.posX < 10 - this.owner.posX) {
            this.posX = (short)(10 - this.owner.posX);
        }

        if (this.posX > DataCenter.gI().width - this.owner.posX - 10) {
            this.posX = (short)(DataCenter.gI().width - this.owner.posX - 10);
        }

        if (this.posY < 10 - this.owner.posY) {
            this.posY = (short)(10 - this.owner.posY);
        }

        if (this.posY > DataCenter.gI().height - this.owner.posY - 10) {
            this.posY = (short)(DataCenter.gI().height - this.owner.posY - 10);
        }

        int radius = GoiRong_JoystickPad.range / 2;
        if (this.posX > this.originX + radius) {
            this.posX = (short)(this.originX + radius);
        }

        if (this.posY < this.originY - radius) {
            this.posY = (short)(this.originY - radius);
        }

        MyXY ownerCenter = MyXY.of(this.owner.baseX + this.owner.width / 2,
            this.owner.baseY + this.owner.height / 2);
        // This is the vector from the base center to the knob, with y flipped so that a knob above
        // the center gives a positive dragY.
        dragX = this.posX - ownerCenter.posX;
        dragY = ownerCenter.posY - this.posY;
        int r = Utils.getRangePositive(this.posX, this.posY, ownerCenter.posX, ownerCenter.posY);
        // outside the 33px radius: either the base follows the knob or the knob is held on the circle
        if (r > 33) {
            int angle;
            // The angle is reduced by its quadrant start (270, 180 or 90) to index the table
            // within 0..90, and each branch's signs put the knob back in its quadrant. Entries are
            // read as thousandths, so an entry of 500 gives 500 * 33 / 1000 = 16 px.
            if ((angle = GoiRong_Trig.angleOf(dragX, dragY)) > 270) {
                angle -= 270;
                dragX = GoiRong_Trig.sinTable[90 - angle] * 33 / 1000;
                dragY = GoiRong_Trig.sinTable[angle] * 33 / 1000;
                // Mode 1 moves the base so it sits 33 px behind the knob; other modes pull the
                // knob back onto the 33 px circle around the unmoved base.
                if (mConfig.gI().readByte(12) == 1) {
                    this.owner.baseX = (short)(this.posX - dragX
                        - this.owner.width / 2);
                    this.owner.baseY = (short)(this.posY - dragY
                        - this.owner.height / 2);
                } else {
                    this.posX = (short)(this.owner.baseX + dragX + this.owner.width / 2);
                    this.posY = (short)(this.owner.baseY + dragY + this.owner.height / 2);
                }
            } else if (angle > 180) {
                angle -= 180;
                dragX = GoiRong_Trig.sinTable[angle] * 33 / 1000;
                dragY = GoiRong_Trig.sinTable[90 - angle] * 33 / 1000;
                if (mConfig.gI().readByte(12) == 1) {
                    this.owner.baseX = (short)(this.posX + dragX - this.owner.width / 2);
                    this.owner.baseY = (short)(this.posY - dragY - this.owner.height / 2);
                } else {
                    this.posX = (short)(this.owner.baseX - dragX + this.owner.width / 2);
                    this.posY = (short)(this.owner.baseY + dragY + this.owner.height / 2);
                }
            } else if (angle > 90) {
                angle -= 90;
                dragX = GoiRong_Trig.sinTable[90 - angle] * 33 / 1000;
                dragY = GoiRong_Trig.sinTable[angle] * 33 / 1000;
                if (mConfig.gI().readByte(12) == 1) {
                    this.owner.baseX = (short)(this.posX + dragX - this.owner.width / 2);
                    this.owner.baseY = (short)(this.posY + dragY - this.owner.height / 2);
                } else {
                    this.posX = (short)(this.owner.baseX - dragX + this.owner.width / 2);
                    this.posY = (short)(this.owner.baseY - dragY + this.owner.height / 2);
                }
            } else {
                dragX = GoiRong_Trig.sinTable[angle] * 33 / 1000;
                dragY = GoiRong_Trig.sinTable[90 - angle] * 33 / 1000;
                if (mConfig.gI().readByte(12) == 1) {
                    this.owner.baseX = (short)(this.posX - dragX - this.owner.width / 2);
                    this.owner.baseY = (short)(this.posY + dragY - this.owner.height / 2);
                } else {
                    this.posX = (short)(this.owner.baseX + dragX + this.owner.width / 2);
                    this.posY = (short)(this.owner.baseY - dragY + this.owner.height / 2);
                }
            }

            this.owner.baseView.setPosition(this.owner.baseX, this.owner.baseY);
        }

        // The angle is taken from the final base and knob positions, after any pull-back or base
        // move.
        ownerCenter = MyXY.of(this.owner.baseX + this.owner.width / 2,
            this.owner.baseY + this.owner.height / 2);
        dragX = this.posX - ownerCenter.posX;
        dragY = ownerCenter.posY - this.posY;
        this.angle = GoiRong_Trig.angleOf(dragX, dragY);
    }

    @Override
    public final void onRelease(int x, int y) {
        // The superclass already clamps the index, resolves pressedIndex and plays the select
        // sound. The checks are repeated here so that a release outside the view clears both the
        // pressed and hover indices.
        super.onRelease(x, y);
        this.clampIndex();
        if (!Utils.inRect(0, 0, this.width, this.height, x, y)) {
            this.pressedIndex = -1;
            this.hoverIndex = -1;
        } else if (this.startIndex != this.index) {
            this.pressedIndex = -1;
        } else if ((this.orientation != 1 || this.itemSize == 0 || this.hoverIndex >= this.itemCount
            || this.hoverIndex != (this.offset + y) / this.itemSize)
            && (this.orientation != 0 || this.itemSize == 0 || this.hoverIndex >= this.itemCount
            || this.hoverIndex != (this.offset + x) / this.itemSize)) {
            ;
        } else {
            this.pressedIndex = this.hoverIndex;
        }

        if (this.pressedIndex >= 0) {
            mSound.gI().playClip16();
        }

    }
}
