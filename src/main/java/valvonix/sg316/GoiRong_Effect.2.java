package valvonix.sg316;

import java.util.Vector;

/**
 * loopsLeft -1 repeats forever, a positive value counts down once per cycle, and 0 marks the
 * effect finished.
 */
public final class GoiRong_Effect extends Entity {

    public short templateId;
    public byte loopsLeft = -1;
    public byte tick = -1;
    public Vector particles = new Vector();
    public int totalDuration = 0;
    public boolean flipped;
    public boolean looping;
    public boolean followsBody;
    public boolean additive;
    public int offsetX;
    public int layer;

    public GoiRong_EffectTemplate getTemplate() {
        return DataCenter.gI().effectTemplates[templateId];
    }

    /**
     * Plays once; template 114 also switches music to sounds[65] unless muted.
     */
    public GoiRong_Effect(int id, int posX, int posY) {
        setup(id, posX, posY, 1);
        if (id == 114) {
            mSound s = mSound.gI();
            if (!s.muted) {
                s.selectMusic(s.sounds[65]);
            }
        }
    }

    public GoiRong_Effect(int id, int posX, int posY, int times) {
        setup(id, posX, posY, times);
    }

    private void setup(int id, int posX, int posY, int times) {
        loopsLeft = (byte) times;
        templateId = (short) id;
        setPosition(posX, posY);
    }

    @Override
    public int getLeft() {
        return x - width / 2;
    }

    @Override
    public int getRight() {
        return x + width / 2;
    }

    @Override
    public int getTop() {
        return y - height / 2;
    }

    @Override
    public int getBottom() {
        return y + height / 2;
    }

    /**
     * Shifts particles by the same delta so they keep their place relative to the effect. Moving
     * from (100, 50) to (120, 40) takes a particle at (105, 60) to (125, 50).
     */
    public void moveTo(short newX, short newY) {
        for (int i = 0; i < particles.size(); i++) {
            GoiRong_Particle ep = (GoiRong_Particle) particles.get(i);
            ep.x = (short) (ep.x - x + newX);
            ep.y = (short) (ep.y - y + newY);
        }
        x = newX;
        y = newY;
    }

    /**
     * Each template item spawns a particle when tick equals its priority. totalDuration grows to
     * the largest priority plus particle frame count, e.g. priority 3 with 10 frames gives 13,
     * after which tick wraps to 0.
     */
    public void advance() {
        tick++;
        if (totalDuration > 0 && tick >= totalDuration) {
            tick = (byte) 0;
            if (loopsLeft > 0) {
                loopsLeft--;
            }
        }
        int i;
        for (i = 0; i < getTemplate().items.length; i++) {
            GoiRong_Particle newEp;
            if (flipped) {
                newEp = new GoiRong_Particle(getTemplate().items[i].spriteId, x - getTemplate().items[i].offsetX, y + getTemplate().items[i].offsetY);
            } else {
                newEp = new GoiRong_Particle(getTemplate().items[i].spriteId, x + getTemplate().items[i].offsetX, y + getTemplate().items[i].offsetY);
            }
            newEp.useCamera = additive;
            newEp.flipped = flipped;
            if (layer > 0) {
                newEp.alpha = layer;
            }
            if (tick == getTemplate().items[i].priority) {
                particles.addElement(newEp);
            }
            if (getTemplate().items[i].priority + newEp.getTemplate().items.length > totalDuration) {
                totalDuration = getTemplate().items[i].priority + newEp.getTemplate().items.length;
            }
        }
        // Looping effects keep and animate their particles. Otherwise the new particles go to
        // mapEntities unless the effect is finished, and the list is cleared on every call.
        if (looping) {
            for (i = particles.size() - 1; i >= 0; i--) {
                GoiRong_Particle ep = (GoiRong_Particle) particles.elementAt(i);
                ep.nextFrame();
                if (layer > 0) {
                    ep.alpha = layer;
                }
                if (ep.isFinished()) {
                    particles.removeElement(ep);
                }
            }
            return;
        }
        if (loopsLeft != 0) {
            GameScreen.getInstance().mapEntities.addAll(particles);
        }
        particles.clear();
    }

    /**
     * Only loopsLeft -1 wraps tick to 0 at totalDuration. Other values reset tick to -1 at the
     * end, so the next call starts again at 0, and count loopsLeft down.
     */
    public void advanceOnce() {
        tick++;
        if (totalDuration > 0 && loopsLeft == -1 && tick >= totalDuration) {
            tick = (byte) 0;
        }
        int i;
        for (i = 0; i < getTemplate().items.length; i++) {
            GoiRong_Particle newEp;
            if (flipped) {
                newEp = new GoiRong_Particle(getTemplate().items[i].spriteId, x - getTemplate().items[i].offsetX, y + getTemplate().items[i].offsetY);
            } else {
                newEp = new GoiRong_Particle(getTemplate().items[i].spriteId, x + getTemplate().items[i].offsetX, y + getTemplate().items[i].offsetY);
            }
            newEp.useCamera = additive;
            newEp.flipped = flipped;
            if (tick == getTemplate().items[i].priority) {
                particles.addElement(newEp);
            }
            if (getTemplate().items[i].priority + newEp.getTemplate().items.length > totalDuration) {
                totalDuration = getTemplate().items[i].priority + newEp.getTemplate().items.length;
            }
        }
        for (i = particles.size() - 1; i >= 0; i--) {
            GoiRong_Particle ep = (GoiRong_Particle) particles.elementAt(i);
            ep.nextFrame();
            if (ep.isFinished()) {
                particles.removeElement(ep);
            }
        }
        if (tick >= totalDuration) {
            tick = (byte) -1;
            if (loopsLeft > 0) {
                loopsLeft--;
            }
        }
    }

    // attach 1 gameEntity --> tinh toan toa do anh di theo
    public void attachTo(Entity entity) {
        // Position follows the entity, or its body point when followsBody is set. Template 442
        // mirrors to the side given by clickLocked 3. Template 453 bobs 1 px on a still character.
        // Templates 112 and 113 sit height + 14 above, and 10 more for an Npc with detail text.
        short px = (short) (entity.x + offsetX);
        short py = entity.y;
        if (followsBody) {
            px = (short) (entity.getBodyX() + offsetX);
            py = (short) entity.getBodyY();
            if (templateId == 442) {
                if (entity.clickLocked == 3) {
                    px -= (short) 5;
                    flipped = false;
                } else {
                    px += (short) 5;
                    flipped = true;
                }
            }
        }
        if (templateId == 453 && (entity instanceof GoiRong_Character) && !entity.isMoving()) {
            py += (short) (DataCenter.gI().tick1 / 5 % 2);
        }
        if (templateId == 112 || templateId == 113) {
            py -= (short) (entity.height + 14);
            if (entity instanceof Npc) {
                Npc n = (Npc) entity;
                if (n.getTemplate().detail.length() > 0) {
                    py -= (short) 10;
                }
            }
        }
        int dx = px - x;
        int dy = py - y;
        x = px;
        y = py;
        tick++;
        if (totalDuration > 0 && loopsLeft == -1 && tick >= totalDuration) {
            tick = (byte) 0;
        }
        int i;
        // Existing particles move with the entity and advance before new ones spawn, so a new
        // particle shows its first frame.
        for (i = particles.size() - 1; i >= 0; i--) {
            GoiRong_Particle ep = (GoiRong_Particle) particles.elementAt(i);
            ep.x += dx;
            ep.y += dy;
            ep.nextFrame();
            if (ep.isFinished()) {
                particles.removeElement(ep);
            }
        }
        for (i = 0; i < getTemplate().items.length; i++) {
            GoiRong_Particle newEp;
            if (flipped) {
                newEp = new GoiRong_Particle(getTemplate().items[i].spriteId, x - getTemplate().items[i].offsetX, y + getTemplate().items[i].offsetY);
            } else {
                newEp = new GoiRong_Particle(getTemplate().items[i].spriteId, x + getTemplate().items[i].offsetX, y + getTemplate().items[i].offsetY);
            }
            newEp.useCamera = additive;
            newEp.flipped = flipped;
            if (getTemplate().items[i].spriteId == 167) {
                // Opacity tracks entity height: 85 gives 115, 34 gives 55.
                newEp.opacity = ((entity.height * 100) / 85) + 15;
                newEp.flipped = flipped;
            }
            if (tick == getTemplate().items[i].priority) {
                particles.addElement(newEp);
            }
            if (getTemplate().items[i].priority + newEp.getTemplate().items.length > totalDuration) {
                totalDuration = getTemplate().items[i].priority + newEp.getTemplate().items.length;
            }
        }
        // Every particle is handed to the screen on each call, then the entities are re-sorted.
        for (i = particles.size() - 1; i >= 0; i--) {
            particles.elementAt(i);
            GameScreen.getInstance().addEntity((Entity) particles.elementAt(i));
        }
        GameScreen.getInstance().sortEntities();
        if (tick >= totalDuration) {
            tick = (byte) -1;
            if (loopsLeft > 0) {
                loopsLeft--;
            }
        }
    }

    /**
     * Only 0 counts as finished; -1 never finishes.
     */
    public boolean isFinished() {
        return loopsLeft == (byte) 0;
    }

    @Override
    public void paint2(Graphics g) {
        if (!isFinished()) {
            for (int i = 0; i < particles.size(); i++) {
                ((GoiRong_Particle) particles.elementAt(i)).paint2(g);
            }
        }
    }

    public void paintAt(Graphics g, int px, int py) {
        if (!isFinished()) {
            for (int i = 0; i < particles.size(); i++) {
                ((GoiRong_Particle) particles.elementAt(i)).drawFrame(g, px, py);
            }
        }
    }

    @Override
    public String hpStr() {
        return null;
    }

    @Override
    public String name() {
        return null;
    }

    @Override
    public void paint(Graphics g) {
    }

    @Override
    public int getTier() {
        return getTemplate().type;
    }
}
