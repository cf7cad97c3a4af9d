/*
 * Previews one skill: a copy of a source player casts it at a dummy mob inside a full-screen
 * dialog, with buttons to replay it or close. Each update advances the cast, which feeds the beams
 * and floatingTexts lists; beam groups spawn particles that move into bullets. All live entities
 * are then rebuilt into drawList and sorted, and paint only draws that list. On a SelectCharScreen
 * parent no buttons are painted, some skills replay on their own and a shared hint effect can
 * stand in for the mob.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Collections;
import java.util.Vector;

public final class GoiRong_SkillPreview extends GoiRong_Widget {
    /**
     * Active GoiRong_Effect groups fed by the skill cast; update walks them from the end so
     * finished groups can be removed in place.
     */
    public Vector beams;
    /**
     * Particles handed over by non-looping beam groups, reached through the static instance; each
     * is advanced once per update and dropped when finished.
     */
    public Vector bullets;
    public Vector floatingTexts;
    /**
     * Cleared and refilled on every update, then sorted by MyXY.entityOrderDesc; paint draws
     * whatever the last update left here.
     */
    public Vector drawList;
    /**
     * Indexes 0 and 2 both carry action 2001 (close) and index 1 carries 2002 (replay);
     * buttonLayouts is paired with this array by index.
     */
    private GoiRong_Button[] buttons;
    private GoiRong_ScrollView[] buttonLayouts;
    public GoiRong_Player player;
    /**
     * Set by the constructor and cleared by the close action.
     */
    public static GoiRong_SkillPreview instance;
    private Mob dummyMob;
    private Skill skill;
    /**
     * Automatic replays done on the character select screen; it stops them at 2.
     */
    private int _castCount;
    /**
     * Updates counted since construction; automatic replays wait until it passes 20.
     */
    private int _ticks;
    /**
     * Static, so the constructor only creates it when it is null and its progress carries over
     * between previews.
     */
    public static GoiRong_Effect hintEffect;

    public GoiRong_SkillPreview(final int x, final int y, int width, int height, final mScreen2 screen, final Skill skill, final GoiRong_Player source) {
        super();
        this.beams = new Vector();
        this.bullets = new Vector();
        this.floatingTexts = new Vector();
        this.drawList = new Vector();
        this.buttons = new GoiRong_Button[3];
        GoiRong_SkillPreview.instance = this;
        // The position is the parent's offset negated; the x and y arguments are not used.
        this.setPosition(-(this.parent = screen).posX, -this.parent.posY);
        // The width and height arguments are overwritten: the preview spans the full screen height
        // and the width left of the right panel.
        width = DataCenter.gI().width - AppListener.gI().rightPanelWidth;
        height = DataCenter.gI().height;
        this.setSize(width, height);
        (this.player = new GoiRong_Player(Integer.MIN_VALUE)).headId = source.headId;
        this.player.bodyId = source.bodyId;
        this.player.charClass = source.charClass;
        this.player.legId = source.legId;
        this.player.hp = (this.player.maxHp = 1);
        this.player.items.addAll(source.items);
        (this.dummyMob = new Mob(213)).behavior = 3;
        this.dummyMob.hp = (this.dummyMob.hpFull = 1);
        // Player sits 100 left of centre and 50 below it, mob 200 to its right; a width of 800 and
        // height of 480 put the player at (300, 290) and the mob at (500, 290).
        this.player.setPosition(width / 2 - 100, height / 2 + 50);
        this.dummyMob.setPosition(this.player.posX + 200, this.player.posY);
        this.skill = skill;
        this.buttons[0] = new GoiRong_Button(width - 17 - AppListener.gI().rightPanelWidth / 2, 3, 0, 0, "", screen, 2001, 52);
        (this.buttons[1] = new GoiRong_Button(width / 2 - 38, height - 28, 0, 0, Caption.replay, screen, 2002, 7)).setSize(40, 23);
        (this.buttons[2] = new GoiRong_Button(width / 2 + 8, height - 28, 0, 0, Caption.close, screen, 2001, 7)).setSize(40, 23);
        // Built from the filled array; updateButtons and createEvents match layouts to buttons by
        // index.
        this.buttonLayouts = super.createButtonLayouts(this.buttons);
        this.startSkill(skill);
        // The hint is created only under SelectCharScreen, when none exists and the device is not
        // low-end.
        if (this.parent instanceof SelectCharScreen && GoiRong_SkillPreview.hintEffect == null && !DataCenter.isLowEnd()) {
            GoiRong_SkillPreview.hintEffect = new GoiRong_Effect(460, 0, 0, 2);
        }
    }

    /**
     * Keeps the mob 200 to the right of the player on the same row, as the constructor does, and
     * sets the mob's id to 1.
     */
    public final void moveTo(final int x, final int y) {
        this.player.setPosition(x, y);
        this.dummyMob.setPosition(this.player.posX + 200, this.player.posY);
        this.dummyMob.id = 1;
    }

    /**
     * Each call replaces the player's skillCast with a new cast against the dummy mob and plays
     * the sound event for the player's class and the skill's template.
     */
    private void startSkill(final Skill skill) {
        this.player.skillCast = new GoiRong_SkillCast(skill, this.player, this.dummyMob);
        mSound.gI().playEvent(this.player.charClass, skill.isSkillTemplate, true);
    }

    @Override
    public final void paint(final Graphics g) {
        // Captured on entry and passed to paintButtons after the entities are drawn.
        final int translateX = g.translateX;
        final int translateY = g.translateY;
        // Under SelectCharScreen only entities are drawn, with no effects or buttons, and low-end
        // devices skip the mob.
        if (this.parent instanceof SelectCharScreen) {
            for (int i = 0; i < this.drawList.size(); ++i) {
                if (!DataCenter.isLowEnd() || !(this.drawList.get(i) instanceof Mob)) {
                    ((Entity)this.drawList.get(i)).paint2(g);
                }
            }
        }
        else {
            super.paintEffects(g);
            for (int j = 0; j < this.drawList.size(); ++j) {
                ((Entity)this.drawList.get(j)).paint2(g);
            }
            super.paintButtons(g, this.buttons, translateX, translateY);
        }
    }

    @Override
    public final void update() {
        ++this._ticks;
        super.updateButtons(this.buttons, this.buttonLayouts);
        this.drawList.clear();
        this.player.updateState();
        if (this.parent instanceof SelectCharScreen) {
            // Under SelectCharScreen the mob's status is reset to 0 on every update before its
            // state advances.
            this.dummyMob.status = 0;
        }
        this.dummyMob.updateState();
        if (this.player.skillCast != null) {
            this.player.skillCast.tick(this.floatingTexts, this.beams);
        }
        // On the character select screen some skills are replayed a couple of times
        else if (this.parent instanceof SelectCharScreen && this._castCount < 2 && this._ticks > 20 && (this.skill.isSkillTemplate == 3 || this.skill.isSkillTemplate == 8 || this.skill.isSkillTemplate == 15 || this.skill.isSkillTemplate == 21)) {
            // Runs only once the previous cast is gone, after 20 updates and for templates 3, 8,
            // 15 or 21; the new cast starts at frame 8 and ticks at once, and the cap gives at
            // most two replays.
            ++this._castCount;
            this.startSkill(this.skill);
            this.player.skillCast.frameIndex = 8;
            this.player.skillCast.tick(this.floatingTexts, this.beams);
        }
        // Walked from the end so removing a finished group does not skip the next one.
        for (int i = this.beams.size() - 1; i >= 0; --i) {
            final GoiRong_Effect group;
            if ((group = (GoiRong_Effect)this.beams.elementAt(i)) != null) {
                final GoiRong_Effect current = group;
                ++group.tick;
                // When tick reaches totalDuration it wraps to 0 and a positive loopsLeft drops by
                // one; a totalDuration of 0 never wraps.
                if (group.totalDuration > 0 && group.tick >= group.totalDuration) {
                    group.tick = 0;
                    if (group.loopsLeft > 0) {
                        --group.loopsLeft;
                    }
                }
                // Each template item yields a particle mirrored on x when flipped, but it is kept
                // only on the tick equal to the item's priority.
                for (int j = 0; j < current.getTemplate().items.length; ++j) {
                    GoiRong_Particle particle;
                    if (current.flipped) {
                        particle = new GoiRong_Particle(current.getTemplate().items[j].spriteId, current.posX - current.getTemplate().items[j].offsetX, current.posY + current.getTemplate().items[j].offsetY);
                    }
                    else {
                        particle = new GoiRong_Particle(current.getTemplate().items[j].spriteId, current.posX + current.getTemplate().items[j].offsetX, current.posY + current.getTemplate().items[j].offsetY);
                    }
                    particle.useCamera = current.additive;
                    particle.flipped = current.flipped;
                    if (current.tick == current.getTemplate().items[j].priority) {
                        current.particles.addElement(particle);
                    }
                    // totalDuration grows to cover the latest-ending item; priority 4 with a
                    // 10-frame sprite makes it at least 14.
                    if (current.getTemplate().items[j].priority + particle.getTemplate().frames.length > current.totalDuration) {
                        current.totalDuration = current.getTemplate().items[j].priority + particle.getTemplate().frames.length;
                    }
                }
                // Looping groups animate their own particles; others pass new particles to bullets
                // unless loopsLeft is 0, then empty their list so each particle is handed over
                // once.
                if (current.looping) {
                    for (int k = current.particles.size() - 1; k >= 0; --k) {
                        final GoiRong_Particle activeParticle;
                        (activeParticle = (GoiRong_Particle)current.particles.elementAt(k)).nextFrame();
                        if (activeParticle.isFinished()) {
                            current.particles.removeElement(activeParticle);
                        }
                    }
                }
                else {
                    if (current.loopsLeft != 0) {
                        GoiRong_SkillPreview.instance.bullets.addAll(current.particles);
                    }
                    current.particles.clear();
                }
                // Outside SelectCharScreen, templates 30 to 36 while the current player has effect
                // 136 set the layer to 95; the bullets loop below applies the same test to alpha.
                if (!(this.parent instanceof SelectCharScreen) && this.skill.isSkillTemplate >= 30 && this.skill.isSkillTemplate <= 36 && GoiRong_Player.getInstance().findEffect(136) != null) {
                    group.layer = 95;
                }
                if (group.isFinished()) {
                    this.beams.removeElement(group);
                }
            }
        }
        // Walked forward; after a removal the index steps back so the following particle is not
        // skipped.
        for (int l = 0; l < this.bullets.size(); ++l) {
            final GoiRong_Particle effect = (GoiRong_Particle)this.bullets.get(l);
            if (!(this.parent instanceof SelectCharScreen) && this.skill.isSkillTemplate >= 30 && this.skill.isSkillTemplate <= 36 && GoiRong_Player.getInstance().findEffect(136) != null) {
                effect.alpha = 95;
            }
            if (effect != null) {
                effect.nextFrame();
            }
            if (effect.isFinished()) {
                this.bullets.remove(effect);
                --l;
            }
        }
        // Walked from the end so finished texts can be removed in place.
        for (int n = this.floatingTexts.size() - 1; n >= 0; --n) {
            final GoiRong_FlyEffect text;
            (text = (GoiRong_FlyEffect)this.floatingTexts.elementAt(n)).tick();
            if (text.isFinished()) {
                this.floatingTexts.removeElement(text);
            }
        }
        this.drawList.add(this.player);
        // While the hint runs it is drawn instead of the mob, 40 above the mob's spot; once
        // finished the mob is drawn again, and the hint advances once per update either way.
        if (this.parent instanceof SelectCharScreen && GoiRong_SkillPreview.hintEffect != null) {
            if (GoiRong_SkillPreview.hintEffect.isFinished()) {
                this.drawList.add(this.dummyMob);
            }
            else {
                GoiRong_SkillPreview.hintEffect.setPosition(this.player.posX + 200, this.player.posY - 40);
                this.drawList.add(GoiRong_SkillPreview.hintEffect);
            }
            GoiRong_SkillPreview.hintEffect.advanceOnce();
        }
        else {
            this.drawList.add(this.dummyMob);
        }
        this.drawList.addAll(this.bullets);
        this.drawList.addAll(this.beams);
        this.drawList.addAll(this.floatingTexts);
        Collections.sort(this.drawList, MyXY.entityOrderDesc);
    }

    @Override
    public final Vector createEvents() {
        // Only shown and active buttons get regions, then a full-screen region of type 3000 is
        // added last; handleEvent has no case for 3000, so touches there do nothing.
        final Vector<GoiRong_TouchRegion> vector = new Vector<GoiRong_TouchRegion>();
        for (int i = 0; i < this.buttons.length; ++i) {
            if (this.buttons[i] != null && this.buttons[i].isShown()) {
                if (this.buttons[i].isActive()) {
                    vector.addElement(this.buttonLayouts[i].createRegion(this.buttons[i].actionId, this));
                }
            }
        }
        vector.addElement(new GoiRong_TouchRegion(3000, 0, 0, DataCenter.gI().width, DataCenter.gI().height, (GoiRong_ScrollView) null, this));
        return vector;
    }

    @Override
    public final void handleEvent(final GoiRong_TouchRegion area, final int x, final int y) {
        // 2000 is ignored, 2001 removes the dialog and clears instance, and 2002 restarts the
        // skill only when no cast is running.
        switch (area.type) {
            case 2000: {
                return;
            }
            case 2001: {
                this.parent.removeDialog(this);
                GoiRong_SkillPreview.instance = null;
                return;
            }
            case 2002: {
                if (this.player.skillCast == null) {
                    this.startSkill(this.skill);
                    break;
                }
                break;
            }
        }
    }
}
