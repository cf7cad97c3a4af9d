/*
 * A map decoration whose template is battleGroups[templateId] on the game screen. The template's
 * monsterId picks a looping effect (0 or more), a non-interactive mob (below -1) or a static image
 * (-1). tick creates the effect or mob on first use, keeps the object's position and size in step
 * with it, and can pause type-11 effects for a random time. paint2 draws whichever is present,
 * tinting it while expireTime is in the future or shading it by levelExtra on maps of type 15.
 */
package valvonix.sg316;

public final class GoiRong_MapObject extends Entity {
    public byte translate;
    public short templateId;
    public short slotIndex;
    public short group;

    public GoiRong_Effect spawnedEffect;
    public Mob monster;
    public int level;
    /**
     * Ticks left in a pause. While it is positive, tick does not advance the effect and paint2
     * draws nothing.
     */
    private int respawnTimer;

    /**
     * Returns null if battleGroups is null or the index is out of range. The constructor and the
     * bound methods use the result directly, so templateId must resolve.
     */
    public final GoiRong_ObjectTemplate getTemplate() {
        try {
            return GameScreen.getInstance().battleGroups == null ? null
                    : GameScreen.getInstance().battleGroups[templateId];
        } catch (Exception e) {
            return null;
        }
    }

    public GoiRong_MapObject(int id) {
        templateId = (short) id;
        // The level is copied once at construction and returned by getTier.
        this.level = getTemplate().level;
    }

    @Override
    public final int getLeft() {
        // Bounds are centred on posX, and posY is the bottom edge. For example, width 40 at posX
        // 100 spans 80 to 120.
        return posX - getTemplate().width / 2;
    }

    @Override
    public final int getRight() {
        return posX + getTemplate().width / 2;
    }

    @Override
    public final int getTop() {
        return posY - getTemplate().height;
    }

    @Override
    public final int getBottom() {
        return posY;
    }

    @Override
    public final void paint(Graphics g) {
    }

    public final void tick() {
        try {
            // A non-negative value is an effect id, a value below -1 is a negated mob id
            if (getTemplate().monsterId >= 0) {
                if (spawnedEffect == null) {
                    spawnedEffect = new GoiRong_Effect(getTemplate().monsterId, posX, posY, -1);
                    // Translate value 7 draws the effect mirrored.
                    spawnedEffect.flipped = this.translate == 7;
                    spawnedEffect.looping = true;
                }
            } else if (getTemplate().monsterId < -1) {
                if (monster == null) {
                    // The mob id is the negated monsterId. The mob gets 1 HP, cannot be interacted
                    // with, takes the mob template's size, and faces a random direction, 2 or 3.
                    monster = new Mob(-getTemplate().monsterId);
                    monster.hp = 1;
                    monster.interactive = false;
                    monster.setPosition(posX, posY);
                    int w = monster.getMobTemplate().width;
                    int h = monster.getMobTemplate().height;
                    this.setSize(w, h);
                    monster.rangeMove = monster.getMobTemplate().speedMoveByte;
                    monster.direction = (byte) (Utils.nextBoolean() ? 2 : 3);
                } else {
                    // After creation, the object follows the mob's position on each tick.
                    setPosition(monster.posX, monster.posY);
                }
            }
            if (spawnedEffect == null) {
                return;
            }
            if (this.respawnTimer > 0) {
                this.respawnTimer--;
                return;
            }
            this.spawnedEffect.advance();
            if (this.spawnedEffect.tick == 0) {
                // Each time the effect's tick returns to 0, a type-11 object has a 9-in-10 chance
                // to pause for Utils.nextInt(10, 250) ticks.
                if (getTemplate().type == 11 && this.respawnTimer == 0 && Utils.nextInt(10) != 0) {
                    this.respawnTimer = Utils.nextInt(10, 250);
                }
            }
            // The object's size follows the effect's current frame.
            this.width = this.spawnedEffect.width;
            this.height = this.spawnedEffect.height;
            if (this.spawnedEffect.isFinished()) {
                // A finished effect is dropped; the next tick creates it again, since monsterId is
                // unchanged.
                this.spawnedEffect = null;
            }
        } catch (Exception e2) {
        }
    }

    @Override
    public final void paint2(Graphics g) {
        long time = System.currentTimeMillis();
        // While expireTime is in the future and the game screen is showing, objects above level 5
        // are hidden and the rest are tinted.
        if (GameScreen.getInstance().expireTime > time && DataCenter.gI().currentScreen instanceof GameScreen) {
            if (getTemplate().level > 5) {
                return;
            }
            g.setTint(0.3f, 0.0f);
        } else if (GameScreen.getInstance().getCurrentMap().type == 15) {
            // On maps of type 15, template 328 is drawn only when levelExtra is above 80.
            if (this.templateId == 328) {
                if (GameScreen.getInstance().levelExtra > 80) {
                    ImageCenter.drawObjectImage(g, this.templateId, Utils.getTranslate(translate), this.posX, this.posY, getTemplate().width, getTemplate().height, 33);
                }
                return;
            }
            if (GameScreen.getInstance().levelExtra > 20) {
                // The shade rises in steps of 30 for each full 20 of levelExtra. For example, 65
                // gives 3 * 30 = 90.
                g.setShade(GameScreen.getInstance().levelExtra / 20 * 30);
            }
        }
        if (this.respawnTimer > 0) {
            return;
        }
        // Drawing priority is the mob, then the effect, then the template image.
        if (this.monster != null) {
            monster.paint2(g);
        } else if (this.spawnedEffect != null) {
            this.spawnedEffect.paint2(g);
        } else {
            ImageCenter.drawObjectImage(g, this.templateId, Utils.getTranslate(translate), this.posX, this.posY, getTemplate().width, getTemplate().height, 33);
        }
        // The colour is reset only when a tint or shade may have been applied.
        if (GameScreen.getInstance().expireTime > time || (GameScreen.getInstance().getCurrentMap().type == 15 && GameScreen.getInstance().levelExtra > 20)) {
            g.resetColor();
        }
    }

    @Override
    public final String hpStr() {
        return null;
    }

    @Override
    public final String name() {
        return null;
    }

    @Override
    public final int getTier() {
        return this.level;
    }
}
