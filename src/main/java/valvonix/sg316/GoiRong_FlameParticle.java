package valvonix.sg316;

/**
 * Particle entity
 */
final class GoiRong_FlameParticle {

    /**
     * Particle position and target
     */
    double posX, posY, targetX, targetY;
    /**
     * First position set
     */
    private double originX, originY;
    /**
     * Angle around the parent
     */
    double angle;
    /**
     * Rotation speed and progress of one turn
     */
    private double turnSpeed, turn;
    /**
     * State 0 moves toward the target, 1 has arrived, 2 orbits the owner.
     */
    int state;
    boolean flip;
    int image;
    /**
     * Parent particle collection
     */
    final GoiRong_FlameEffect owner;

    /**
     * Particle constructor
     * @param var0 parent
     * @param var1 angle
     */
    public GoiRong_FlameParticle(final GoiRong_FlameEffect var0, double var1) {
        // turn is the angle as a fraction of a full turn, e.g. 180 gives 0.5. The start point is a
        // random spot on a screen edge, pushed out by edgeMargin.
        this.owner = var0;
        this.turnSpeed = 2.0;
        this.angle = Math.toRadians(var1);
        this.turn = var1 / 360.0;
        if (Utils.nextBoolean()) {
            this.setPosition(Utils.nextInt(DataCenter.gI().width), Utils.nextBoolean() ? -GoiRong_FlameEffect.getEdgeMargin(var0)
                    : DataCenter.gI().height + GoiRong_FlameEffect.getEdgeMargin(var0));
        } else {
            this.setPosition(Utils.nextBoolean() ? -GoiRong_FlameEffect.getEdgeMargin(var0) : DataCenter.gI().width
                    + GoiRong_FlameEffect.getEdgeMargin(var0), Utils.nextInt(DataCenter.gI().height));
        }
    }

    /**
     * Sets particle destination
     * @param var1 x
     * @param var2 y
     */
    public final void setTarget(int var1, int var2) {
        this.targetX = var1;
        this.targetY = var2;
    }

    /**
     * Sets particle position
     * @param var1 x
     * @param var2 y
     */
    public final void setPosition(int var1, int var2) {
        this.posX = var1;
        this.posY = var2;
        // The origin is recorded on the first call. If that call set x to 0, the next call records
        // it again.
        if (this.originX == 0.0) {
            this.originX = var1;
            this.originY = var2;
        }

    }

    /**
     * Checks if particle is moving to target
     * @return moving
     */
    public final boolean isMoving() {
        // The int casts drop fractions, so a gap under one pixel on both axes counts as arrived.
        if (Utils.positiveNumber((int)(this.targetX - this.posX)) <= 0 && Utils.positiveNumber((int)(this.targetY - this.posY)) <= 0) {
            this.state = 1;
        }
        return this.state == 0;
    }

    public final void step() {
        if (this.isMoving()) {
            // Each frame covers a third of the remaining gap, e.g. 90, then 60, then 40.
            this.posX += (this.targetX - this.posX) / 3.0;
            this.posY += (this.targetY - this.posY) / 3.0;
        } else if (this.state == 2) {
            // A turn step of 0.05 completes a circle in 20 frames; 0.02 takes 50.
            if (GoiRong_FlameEffect.getRadius(this.owner) > 50) {
                this.turnSpeed = 0.05000000074505806;
            } else {
                this.turnSpeed = 0.019999999552965164;
            }
            // Position uses the previous frame's angle. The new angle applies on the next step.
            this.posX = this.owner.posX + GoiRong_FlameEffect.getRadius(this.owner) * Math.cos(this.angle);
            this.posY = this.owner.posY + GoiRong_FlameEffect.getRadius(this.owner) * Math.sin(this.angle);
            this.turn += this.turnSpeed;
            if (this.turn > 1.0) {
                this.turn = 0.0;
            }
            this.angle = this.turn * 2.0 * Math.PI;
        }
    }
}
