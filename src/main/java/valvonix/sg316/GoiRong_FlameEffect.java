/*
 * Drives seven flame particles through a fixed sequence centred on the screen. They fly in from
 * the edges, flicker near the centre, gather onto a ring, orbit while the ring shrinks to nothing,
 * wait to be released, then fly back out past the edges. Each advanceOnce call runs one step of a
 * phase counter that goes from 0 to 4, and the effect reports finished at 4. The particles read
 * radius and edgeMargin back through the static accessors, so shrinking radius here tightens their
 * orbit directly. released is public and never set in this class; phase 3 waits on it.
 */
package valvonix.sg316;

/**
 * Colored flame effect
 */
public final class GoiRong_FlameEffect extends GoiRong_Effect {

    /**
     * Elapsed time and animation phase
     */
    private int timer = 0, phase;
    /**
     * Animation ratio
     */
    private float ratio;
    /**
     * Flame particles
     */
    private GoiRong_FlameParticle[] particles;
    /**
     * Flame radius distance
     */
    private int radius = 100;
    /**
     * Particle margin
     */
    private int edgeMargin = 20;
    /**
     * When flames are ready to be released
     */
    public boolean released;

    /**
     * Colored flame trail setup
     */
    public GoiRong_FlameEffect() {
        // The effect sits at the screen centre; the ring slots and the first targets are measured
        // from this point.
        super(0, DataCenter.gI().width / 2, DataCenter.gI().height / 2);
        DataCenter.gI();
        DataCenter.gI();
        this.particles = new GoiRong_FlameParticle[7];
        this.radius = 100;
        // Base image id. It becomes 573 or 235 when an active skill or a map entity has one of the
        // listed template ids. The first match in each list wins, and a map-entity match overrides
        // a skill match because that loop runs second.
        short var1 = 663;
        int var2;
        for (var2 = 0; var2 < GameScreen.getInstance().activeSkills.size(); ++var2) {
            GoiRong_Effect var3 = (GoiRong_Effect)GameScreen.getInstance().activeSkills.get(var2);
            if (var3.templateId == 449) {
                var1 = 573;
                break;
            }
            if (var3.templateId == 450) {
                var1 = 235;
                break;
            }
        }
        for (var2 = 0; var2 < GameScreen.getInstance().mapEntities.size(); ++var2) {
            GoiRong_Particle var5 = (GoiRong_Particle)GameScreen.getInstance().mapEntities.get(var2);
            if (var5.templateId == 591) {
                var1 = 573;
                break;
            }
            if (var5.templateId == 592) {
                var1 = 235;
                break;
            }
        }
        for (var2 = 0; var2 < this.particles.length; ++var2) {
            // Particles are spaced evenly, 360/7 degrees apart (particle 2 sits near 102.9
            // degrees), and use consecutive image ids, base plus index. Each starts just off a
            // random screen edge and heads for a random point within 70 of the centre.
            this.particles[var2] = new GoiRong_FlameParticle(this, var2 * (360.0 / this.particles.length));
            this.particles[var2].setTarget(Utils.nextInt(this.posX - 70, this.posX + 70), Utils.nextInt(this.posY - 70, this.posY + 70));
            GoiRong_FlameParticle var10000 = this.particles[var2];
            int var10001 = var1 + var2;
            var10000.image = var10001;
        }
    }

    /**
     * All four bounds collapse to the centre point.
     */
    @Override
    public int getLeft() {
        return this.posX;
    }

    @Override
    public int getRight() {
        return this.posX;
    }

    @Override
    public int getTop() {
        return this.posY;
    }

    @Override
    public int getBottom() {
        return this.posY;
    }

    @Override
    public boolean isFinished() {
        // Phase 4 is set only in phase 3, once every particle has reached its exit target.
        return this.phase == 4;
    }

    @Override
    public final void advanceOnce() {
        this.ratio = this.timer * 2.0F / 30.0F;
        int var2;
        boolean var6;
        int var7;
        // In phases 0 and 1, the next phase starts only when no particle reports having stopped
        // after its step, because any particle that is not moving clears var6.
        switch (this.phase) {
            case 0:
                var6 = true;
                for (var2 = 0; var2 < this.particles.length; ++var2) {
                    this.particles[var2].step();
                    if (!this.particles[var2].isMoving()) {
                        var6 = false;
                    }
                }
                if (var6) {
                    this.phase = 1;
                    this.timer = 0;
                }
                break;
            case 1:
                for (var2 = 0; var2 < this.particles.length; ++var2) {
                    this.particles[var2].step();
                    GoiRong_FlameParticle var10000 = this.particles[var2];
                    boolean var8;
                    // timer grows by 2, so timer % 5 runs 0, 2, 4, 1, 3, 0. flip is therefore set
                    // on the third and fifth of every five frames, which gives the flicker.
                    var8 = this.timer % 5 > 2;
                    var10000.flip = var8;
                    // Each particle is nudged by up to 3 units on each axis per frame, around
                    // where it already is.
                    this.particles[var2].setPosition((int)this.particles[var2].posX + Utils.nextInt(-3, 3), (int)this.particles[var2].posY + Utils.nextInt(-3, 3));
                }
                this.timer += 2;
                // After 20 frames, each particle is retargeted to its ring slot at the current
                // radius. Resetting its state to 0 makes it move again.
                if (this.timer >= 40) {
                    var6 = true;
                    for (var2 = 0; var2 < this.particles.length; ++var2) {
                        this.particles[var2].step();
                        GoiRong_FlameParticle var11 = this.particles[var2];
                        boolean var9;
                        var9 = false;
                        var11.flip = var9;
                        GoiRong_FlameParticle var10;
                        (var10 = this.particles[var2]).targetX = var10.owner.posX + getRadius(var10.owner) * Math.cos(var10.angle);
                        var10.targetY = var10.owner.posY + getRadius(var10.owner) * Math.sin(var10.angle);
                        var10.state = 0;
                        if (!this.particles[var2].isMoving()) {
                            var6 = false;
                        }
                    }
                    if (var6) {
                        this.phase = 2;
                        this.timer = 0;
                    }
                }
                break;
            case 2:
                for (var2 = 0; var2 < this.particles.length; ++var2) {
                    this.particles[var2].step();
                    GoiRong_FlameParticle var12 = this.particles[var2];
                    var7 = 2;
                    // State 2 makes step orbit the particle around the centre at the shared
                    // radius, instead of moving it toward a target.
                    var12.state = (byte)var7;
                }
                // The ring shrinks by 4 per frame from 100 to 48, then the timer runs. After 21
                // more frames it passes 40, and the ring shrinks by 2 per frame from 48 to exactly
                // 0, at which point phase 3 begins.
                if (this.radius > 50) {
                    this.radius -= 4;
                }
                if (this.radius <= 50) {
                    this.timer += 2;
                }
                if (this.timer > 40) {
                    if (this.radius > 0) {
                        this.radius -= 2;
                    } else {
                        this.timer = 0;
                        this.phase = 3;
                    }
                }
                break;
            case 3:
                // A 15-frame flicker comes first, then the effect waits until released is set;
                // canRelease is true during that wait.
                if (this.timer < 30) {
                    this.timer += 2;
                    for (var2 = 0; var2 < this.particles.length; ++var2) {
                        GoiRong_FlameParticle var13 = this.particles[var2];
                        boolean var10;
                        var10 = this.timer % 5 > 2;
                        var13.flip = var10;
                    }
                } else if (this.released) {
                    var6 = true;
                    for (var2 = 0; var2 < this.particles.length; ++var2) {
                        GoiRong_FlameParticle var3 = this.particles[var2];
                        boolean var5;
                        var5 = false;
                        var3.flip = var5;
                        // Only orbiting particles are sent out. Each index gets its own fixed
                        // target with at least one coordinate edgeMargin past a screen edge.
                        // Setting state back to 0 makes step move the particle straight toward
                        // that target.
                        if (this.particles[var2].state == 2) {
                            var3 = this.particles[var2];
                            var7 = 0;
                            var3.state = (byte)var7;
                            switch (var2) {
                                case 0:
                                    this.particles[var2].setTarget(-this.edgeMargin, -this.edgeMargin);
                                    break;
                                case 1:
                                    this.particles[var2].setTarget(DataCenter.gI().width + this.edgeMargin, DataCenter.gI().height + this.edgeMargin);
                                    break;
                                case 2:
                                    this.particles[var2].setTarget(DataCenter.gI().width + this.edgeMargin, -this.edgeMargin);
                                    break;
                                case 3:
                                    this.particles[var2].setTarget(-this.edgeMargin, DataCenter.gI().height / 2);
                                    break;
                                case 4:
                                    this.particles[var2].setTarget(this.edgeMargin, DataCenter.gI().height + this.edgeMargin);
                                    break;
                                case 5:
                                    this.particles[var2].setTarget(DataCenter.gI().width / 2, -this.edgeMargin);
                                    break;
                                case 6:
                                    this.particles[var2].setTarget(DataCenter.gI().width / 2, DataCenter.gI().height + this.edgeMargin);
                                    break;
                                default:
                                    break;
                            }
                        }
                        this.particles[var2].step();
                        var3 = this.particles[var2];
                        // All particles switch to image 662 for the exit.
                        var3.image = 662;
                        // Phase 4 waits until isMoving has set every one of the seven particles to
                        // state 1.
                        if (this.particles[var2].state != 1) {
                            var6 = false;
                        }
                    }
                    if (var6) {
                        this.phase = 4;
                    }
                }
        }
    }

    /**
     * Checks if fires can be released
     * @return releasable
     */
    public final boolean canRelease() {
        // True only in the window after phase 3's flicker and before released is set.
        return this.phase == 3 && this.timer >= 30 && !this.released;
    }

    @Override
    public void paint2(Graphics var1) {
        for (int var2 = 0; var2 < this.particles.length; ++var2) {
            GoiRong_FlameParticle var3;
            // Particles are not drawn while the effect waits for release.
            if (!(var3 = this.particles[var2]).owner.canRelease()) {
                // Translation and clip are saved first because reset discards them. Drawing then
                // uses screen coordinates with a full-screen clip, and both are put back
                // afterwards.
                int var5 = var1.translateX;
                int var9 = var1.translateY;
                int var10 = var1.getClipX();
                int var6 = var1.getClipY();
                int var7 = var1.clipWidth;
                int var8 = var1.clipHeight;
                var1.reset();
                var1.setClip(0, 0, DataCenter.gI().width, DataCenter.gI().height);
                if (var3.flip) {
                    // flip squashes the image to 1.2 times its width and 0.5 times its height for
                    // the flicker frame. The scale is undone right after drawing so it does not
                    // carry over to the next particle.
                    var1.scale(1.2F, 0.5F);
                }
                ImageCenter.drawImage(var1, var3.image, 0, (int)var3.posX, (int)var3.posY, 3);
                if (var3.flip) {
                    var1.resetScale();
                }
                var3.owner.restoreTranslate(var1, var5, var9);
                var1.setClip(var10, var6, var7, var8);
            }
        }
    }

    /**
     * These static accessors let GoiRong_FlameParticle read the private margin and radius.
     */
    static int getEdgeMargin(GoiRong_FlameEffect var0) {
        return var0.edgeMargin;
    }

    static int getRadius(GoiRong_FlameEffect var0) {
        return var0.radius;
    }

    /** Puts the translation back to (x, y), saved before drawing in screen coordinates. */
    public final void restoreTranslate(Graphics g, int x, int y) {
        // translate is relative, so the difference is applied: with a current translation of (0,
        // 0) and a saved one of (12, -4), the call is translate(12, -4).
        g.translate(x - g.translateX, y - g.translateY);
    }
}
