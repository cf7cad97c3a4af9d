/*
 * Plays a composite animation whose template lists items, each spawning a particle at a set tick
 * and offset from the effect's position. Three drivers share the tick, loop count and particle
 * list: advance either steps its own particles or hands them to the map's entity list, advanceOnce
 * spawns and steps them, and attachTo first moves the effect onto an entity, shifts the existing
 * particles, spawns, then re-adds every particle to the game screen and resorts it. totalDuration
 * grows to cover the latest item's start plus its particle's frame count, and tick wraps there.
 */
package valvonix.sg316;

import java.util.Vector;

public class GoiRong_Effect extends Entity {

    public short templateId;
    /**
     * Remaining plays. It counts down only while positive, so -1 or any negative value never
     * reaches 0 and the effect never finishes.
     */
    public byte loopsLeft = -1;
    /**
     * Starts at -1 so the first increment gives 0, which matches items whose priority is 0.
     */
    public byte tick = -1;
    public Vector particles = new Vector();
    /**
     * Stays 0 until the first drive call measures the items, so the wrap checks are skipped on
     * that first call.
     */
    public int totalDuration = 0;
    public boolean flipped;
    public boolean looping;
    public boolean followsBody;
    public boolean additive;
    public boolean done;
    public int layer;

    public GoiRong_AnimTemplate getTemplate() {
        GoiRong_AnimTemplate[] all = DataCenter.gI().animTemplates;
        // Bounds-checked lookup: a null table, an out-of-range id or an empty slot all fall back
        // to one shared default template.
        if (all != null && templateId >= 0 && templateId < all.length && all[templateId] != null) {
            return all[templateId];
        }
        // a template the data lacks spawns nothing
        return NO_TEMPLATE;
    }

    private static final GoiRong_AnimTemplate NO_TEMPLATE = new GoiRong_AnimTemplate();

    /**
     * Plays once; template 114 also switches music to track 65 unless muted.
     */
    public GoiRong_Effect(int id, int posX, int posY) {
        setup(id, posX, posY, 1);
        if (id == 114) {
            mSound s = mSound.gI();
            if (!s.muted) {
                s.selectMusic(65);
            }
        }
    }

    public GoiRong_Effect(int id, int posX, int posY, int times) {
        setup(id, posX, posY, times);
    }

    private void setup(int id, int posX, int posY, int times) {
        // times is cast to byte, so 200 becomes -56, which then never counts down.
        loopsLeft = (byte) times;
        templateId = (short) id;
        setPosition(posX, posY);
    }

    @Override
    public int getLeft() {
        // The bounds are centred on the position with integer halves: width 15 at posX 100 gives
        // left 93 and right 107.
        return posX - width / 2;
    }

    @Override
    public int getRight() {
        return posX + width / 2;
    }

    @Override
    public int getTop() {
        return posY - height / 2;
    }

    @Override
    public int getBottom() {
        return posY + height / 2;
    }

    public void moveTo(short newX, short newY) {
        for (int i = 0; i < particles.size(); i++) {
            GoiRong_Particle ep = (GoiRong_Particle) particles.get(i);
            // Each particle keeps its offset from the effect: with the effect moving from 100 to
            // 120, a particle at 110 goes to 130. posX is updated only after the loop because the
            // loop needs the old value.
            ep.posX = (short) (ep.posX - posX + newX);
            ep.posY = (short) (ep.posY - posY + newY);
        }
        posX = newX;
        posY = newY;
    }

    public void advance() {
        tick++;
        // Example: items with priorities 0 and 3 and frame counts 5 and 4 give totalDuration 7, so
        // tick wraps from 7 back to 0 and one loop is used.
        if (totalDuration > 0 && tick >= totalDuration) {
            tick = (byte) 0;
            if (loopsLeft > 0) {
                loopsLeft--;
            }
        }
        int i;
        // A particle is built for every item on every call, but it is kept only on the tick equal
        // to the item's priority. The others serve only to measure frame length for totalDuration.
        for (i = 0; i < getTemplate().items.length; i++) {
            GoiRong_Particle newEp;
            // Flipping mirrors only the x offset, and the y offset is kept.
            if (flipped) {
                newEp = new GoiRong_Particle(getTemplate().items[i].spriteId, posX - getTemplate().items[i].offsetX, posY + getTemplate().items[i].offsetY);
            } else {
                newEp = new GoiRong_Particle(getTemplate().items[i].spriteId, posX + getTemplate().items[i].offsetX, posY + getTemplate().items[i].offsetY);
            }
            newEp.useCamera = additive;
            newEp.flipped = flipped;
            // A positive layer overrides each particle's alpha.
            if (layer > 0) {
                newEp.alpha = layer;
            }
            if (tick == getTemplate().items[i].priority) {
                particles.addElement(newEp);
            }
            if (getTemplate().items[i].priority + newEp.getTemplate().frames.length > totalDuration) {
                totalDuration = getTemplate().items[i].priority + newEp.getTemplate().frames.length;
            }
        }
        if (looping) {
            // Looping effects keep their particles and step them here. The walk runs backwards so
            // that a removal does not skip the next element.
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
        // Otherwise the particles just spawned are handed to the map's entity list, unless no
        // loops are left, and the list is cleared. Each one is therefore handed over only on its
        // spawn tick.
        if (loopsLeft != 0) {
            GameScreen.getInstance().mapEntities.addAll(particles);
        }
        particles.clear();
    }

    public void advanceOnce() {
        tick++;
        // tick wraps to 0 here only for loopsLeft -1. Other counts restart through the reset to -1
        // at the end of the method.
        if (totalDuration > 0 && loopsLeft == -1 && tick >= totalDuration) {
            tick = (byte) 0;
        }
        int i;
        for (i = 0; i < getTemplate().items.length; i++) {
            GoiRong_Particle newEp;
            if (flipped) {
                newEp = new GoiRong_Particle(getTemplate().items[i].spriteId, posX - getTemplate().items[i].offsetX, posY + getTemplate().items[i].offsetY);
            } else {
                newEp = new GoiRong_Particle(getTemplate().items[i].spriteId, posX + getTemplate().items[i].offsetX, posY + getTemplate().items[i].offsetY);
            }
            newEp.useCamera = additive;
            newEp.flipped = flipped;
            if (tick == getTemplate().items[i].priority) {
                particles.addElement(newEp);
            }
            if (getTemplate().items[i].priority + newEp.getTemplate().frames.length > totalDuration) {
                totalDuration = getTemplate().items[i].priority + newEp.getTemplate().frames.length;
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
            // Set to -1 so the next increment lands on 0, the first spawn tick.
            tick = (byte) -1;
            if (loopsLeft > 0) {
                loopsLeft--;
            }
        }
    }

    // attach 1 gameEntity --> tinh toan toa do anh di theo
    public void attachTo(Entity entity) {
        // The anchor is the entity position plus this effect's offsetX. followsBody switches to
        // the body coordinates.
        short px = (short) (entity.posX + offsetX);
        short py = entity.posY;
        if (followsBody) {
            px = (short) (entity.getBodyX() + offsetX);
            py = (short) entity.getBodyY();
            // Template 442 sits 5 px to the left, unflipped, when clickLocked is 3, and otherwise
            // 5 px to the right, flipped.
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
        if (templateId == 453 && (entity instanceof GoiRong_Player) && !entity.isMoving()) {
            // Adds 0 or 1, alternating every 5 values of tick1 (0–4 give 0, 5–9 give 1), so an
            // idle player's effect bobs.
            py += (short) (DataCenter.gI().tick1 / 5 % 2);
        }
        if (templateId == 112 || templateId == 113) {
            // Raised above the entity by its height plus 14, and by 10 more for an Npc whose
            // template detail is non-empty.
            py -= (short) (entity.height + 14);
            if (entity instanceof Npc) {
                Npc n = (Npc) entity;
                if (n.getTemplate().detail.length() > 0) {
                    py -= (short) 10;
                }
            }
        }
        // The delta is taken before the position is overwritten, so existing particles move by the
        // same amount as the anchor.
        int dx = px - posX;
        int dy = py - posY;
        posX = px;
        posY = py;
        tick++;
        if (totalDuration > 0 && loopsLeft == -1 && tick >= totalDuration) {
            tick = (byte) 0;
        }
        int i;
        // Existing particles are shifted and stepped before new ones spawn, so particles added on
        // this call are not stepped until the next.
        for (i = particles.size() - 1; i >= 0; i--) {
            GoiRong_Particle ep = (GoiRong_Particle) particles.elementAt(i);
            ep.posX += dx;
            ep.posY += dy;
            ep.nextFrame();
            if (ep.isFinished()) {
                particles.removeElement(ep);
            }
        }
        for (i = 0; i < getTemplate().items.length; i++) {
            GoiRong_Particle newEp;
            if (flipped) {
                newEp = new GoiRong_Particle(getTemplate().items[i].spriteId, posX - getTemplate().items[i].offsetX, posY + getTemplate().items[i].offsetY);
            } else {
                newEp = new GoiRong_Particle(getTemplate().items[i].spriteId, posX + getTemplate().items[i].offsetX, posY + getTemplate().items[i].offsetY);
            }
            newEp.useCamera = additive;
            newEp.flipped = flipped;
            if (getTemplate().items[i].spriteId == 167) {
                // Opacity scales with entity height: height 85 gives 115, and height 0 gives 15.
                newEp.opacity = ((entity.height * 100) / 85) + 15;
                newEp.flipped = flipped;
            }
            if (tick == getTemplate().items[i].priority) {
                particles.addElement(newEp);
            }
            if (getTemplate().items[i].priority + newEp.getTemplate().frames.length > totalDuration) {
                totalDuration = getTemplate().items[i].priority + newEp.getTemplate().frames.length;
            }
        }
        // Every live particle is passed to addEntity on each call, and the screen's entities are
        // then resorted.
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

    public boolean isFinished() {
        // True only at exactly 0, so negative counts never finish.
        return loopsLeft == (byte) 0;
    }

    @Override
    public void paint2(Graphics g) {
        // Once finished, the particles are kept but no longer drawn.
        if (!isFinished()) {
            for (int i = 0; i < particles.size(); i++) {
                ((GoiRong_Particle) particles.elementAt(i)).paint2(g);
            }
        }
    }

    public void paintAt(Graphics g, int px, int py) {
        if (!isFinished()) {
            // The given point goes to each particle's drawFrame, and the particles' stored
            // positions are not passed.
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
        // Reports the template's type, which is the default template's when the id is missing.
        return getTemplate().type;
    }

    /** A fresh copy: same template, place and settings, with no particles yet. */
    public GoiRong_Effect copy() {
        // loopsLeft is the current remaining count, not the count it started with. tick and
        // totalDuration restart at -1 and 0.
        GoiRong_Effect e = new GoiRong_Effect(templateId, posX, posY, loopsLeft);
        e.flipped = flipped;
        e.looping = looping;
        e.followsBody = followsBody;
        e.additive = additive;
        e.offsetX = offsetX;
        e.layer = layer;
        return e;
    }
}
