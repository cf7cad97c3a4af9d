/*
 * Plays one skill use of a player, frame by frame. The constructor picks the animation template
 * and frame variant, redirects a linked target, issues some skills early for the local character
 * and plays the sound. Each tick advances frameIndex through template.frames[variant], sets the
 * caster's frame, adds animations and flying effects to the two vectors it receives, and sends
 * attacks at set points. After the last frame, it hands the caster its next queued cast or an idle
 * status, shows the hit visuals and calls applyHit, which knocks back and hurts the target at most
 * once per cast.
 */
package valvonix.sg316;

import java.util.Vector;

public final class GoiRong_SkillCast
{
    public GoiRong_Player caster;
    public Entity target;
    /**
     * Set once a frame launches a flying effect. It stops the end-of-cast hit animation and lets
     * applyHit mark a mob's effectHit.
     */
    public boolean effectSpawned;
    public Skill skill;
    /**
     * When set, each frame taken from the template is raised by one before the angle mapping.
     */
    public boolean boosted;
    public GoiRong_SkillAnimation template;
    /**
     * Starts at -1 because tick increments before reading, so the first tick shows frame 0.
     */
    public int frameIndex;
    /**
     * Selects the row of template.frames: 1 when the caster has a skill skin, otherwise 0.
     */
    public int variant;
    /**
     * Holds the last launched effect that is homing or of type 20. tick holds the final frame
     * until it arrives and reads its angle and hitFlag.
     */
    public GoiRong_FlyEffect activeEffect;
    /**
     * Passed to each new FlyEffect and then replaced by that effect's kind, so each effect of this
     * cast receives the previous one's value.
     */
    private int chainIndex;
    /**
     * Keeps knockback and hurt to one application per cast, whether a homing arrival or the end of
     * the frames triggers them.
     */
    private boolean hitApplied;
    
    public GoiRong_SkillCast(final Skill skill, final GoiRong_Player caster, Entity target) {
        this.frameIndex = -1;
        this.effectSpawned = false;
        this.chainIndex = 0;
        this.hitApplied = false;
        this.skill = skill;
        this.template = (GoiRong_SkillAnimation)DataCenter.gI().skillArray.get(skill.isSkillTemplate);
        this.caster = caster;
        final GoiRong_Player targetChar;
        // A player target with a linkedChar is replaced by that entity, so all later hits, facing
        // and requests go to it.
        if (target instanceof GoiRong_Player && (targetChar = (GoiRong_Player)target).linkedChar != null) {
            target = targetChar.linkedChar;
        }
        this.target = target;
        if (caster.getSkillSkin() != null) {
            this.variant = 1;
        }
        else {
            this.variant = 0;
        }
        try {
            // Only the local character issues the skill through Session at cast start, and only
            // for buffs or for skills with rangeDoc of 100 or more. sendAttack calls come later
            // from tick.
            if (caster.isMyChar() && (skill.isBuff() || skill.rangeDoc >= 100)) {
                final Skill usedSkill = skill;
                final Object targetObject = target;
                final GoiRong_Player owner = caster;
                try {
                    if (owner.isMyChar()) {
                        if (targetObject != null) {
                            // Player targets go to useSkillOnChar and any other entity to
                            // useSkillOnMob. With no target, only a buff is issued, with -1 as the
                            // id.
                            if (targetObject instanceof GoiRong_Player) {
                                Session.gI().useSkillOnChar(usedSkill.index, ((Entity)targetObject).idEntity);
                            }
                            else {
                                Session.gI().useSkillOnMob(usedSkill.index, ((Entity)targetObject).idEntity);
                            }
                        }
                        else if (usedSkill.isBuff()) {
                            Session.gI().useSkillOnMob(usedSkill.index, -1);
                        }
                    }
                }
                catch (Exception ex) {
                    Utils.printlnException(ex);
                }
            }
        }
        catch (Exception ex2) {}
        // When the local player is the target, the sound uses the target's charClass and false.
        // Otherwise, if the local player cast the skill, it uses the caster's charClass and true.
        // Casts between other entities play no sound.
        if (target != null && target.equals(GoiRong_Player.getInstance())) {
            mSound.gI().playEvent(((GoiRong_Player)target).charClass, skill.isSkillTemplate, false);
        }
        else if (caster.equals(GoiRong_Player.getInstance())) {
            mSound.gI().playEvent(GoiRong_Player.getInstance().charClass, skill.isSkillTemplate, true);
        }
    }
    
    /**
     * Advances the cast by one frame. effects receives flying effects and animations receives
     * one-shot animations.
     */
    public final void tick(final Vector effects, final Vector animations) {
        boolean arrivalAttackSent = false;
        try {
            // A dead target moves frameIndex to the row length, so the increment below passes the
            // end. Example: a length of 20 sets 20, the increment gives 21, and the cast ends this
            // tick unless an effect is still in flight.
            if (this.target != null && this.target.isDead()) {
                this.frameIndex = this.template.frames[this.variant].length;
            }
            // While a homing effect flies, the hit waits for it to arrive; without one, the caster
            // turns toward the target every tick.
            if (this.activeEffect != null && this.activeEffect.isHoming()) {
                if (this.activeEffect.hasArrived()) {
                    this.applyHit();
                }
            }
            else {
                this.caster.focusEntity(this.target);
            }
            // Past the last frame, an effect that has not arrived pins frameIndex to the last
            // frame, so the pose holds. On arrival, a type 20 effect makes the local character
            // attack, and arrivalAttackSent stops a second send in this tick.
            if (++this.frameIndex >= this.template.frames[this.variant].length && this.activeEffect != null) {
                if (this.activeEffect.hasArrived()) {
                    if (this.caster.isMyChar() && this.activeEffect.config().type == 20) {
                        arrivalAttackSent = true;
                        this.caster.sendAttack(this.target, this.skill);
                    }
                }
                else {
                    this.frameIndex = this.template.frames[this.variant].length - 1;
                }
            }
            // hitFlag is raised to 2 before sending, so a homing effect causes this attack at most
            // once across all later ticks.
            if (this.caster.isMyChar() && !arrivalAttackSent && this.activeEffect != null && this.activeEffect.isHoming() && this.activeEffect.hasArrived() && this.activeEffect.hitFlag < 2) {
                this.activeEffect.hitFlag = 2;
                this.caster.sendAttack(this.target, this.skill);
            }
            // While inside the row, this frame is played and tick returns before the end-of-cast
            // code.
            if (this.frameIndex < this.template.frames[this.variant].length) {
                this.caster.frame = this.template.frames[this.variant][this.frameIndex].charFrame;
                if (this.boosted) {
                    final GoiRong_Player character = this.caster;
                    ++character.frame;
                }
                try {
                    // Extra sends happen at fixed frames: frame 16 for template 11, frame 30 for
                    // template 9, and frame 10 for early-hit skills, which the final send
                    // excludes.
                    if (this.caster.isMyChar() && ((this.frameIndex == 16 && this.skill.isSkillTemplate == 11) || (this.frameIndex == 30 && this.skill.isSkillTemplate == 9))) {
                        this.caster.sendAttack(this.target, this.skill);
                    }
                }
                catch (Exception ex) {}
                try {
                    if (this.caster.isMyChar() && this.frameIndex == 10 && this.skill.isEarlyHit()) {
                        this.caster.sendAttack(this.target, this.skill);
                    }
                }
                catch (Exception ex2) {}
                // Template 11 moves the caster to the target on frame 15, one frame before its
                // attack send.
                if (this.skill.isSkillTemplate == 11 && this.frameIndex == 15) {
                    this.caster.jumpTo(this.target);
                }
                // On frame 30, template 9 with the caster's posY greater than the target's
                // attaches a tether to the target, except for a Mob whose id is 213.
                if (this.skill.isSkillTemplate == 9 && this.frameIndex == 30 && this.caster.posY > this.target.posY) {
                    final Entity tetherTarget = this.target;
                    final GoiRong_Player tetherOwner = this.caster;
                    if (!(tetherTarget instanceof Mob) || ((Mob)tetherTarget).id != 213) {
                        tetherOwner.tether = new GoiRong_Tether(tetherOwner.tetherType, tetherTarget);
                        GameScreen.getInstance().activeSkills.add(new GoiRong_Effect(337, tetherOwner.posX, tetherOwner.posY, 1));
                        if (tetherOwner.isMyChar()) {
                            GameScreen.getInstance().hoverEntity = tetherTarget;
                            GameScreen.getInstance().mobCount = 100;
                        }
                    }
                }
                // picks the directional variant of the character frame from the effect angle
                final short[] array = { 59, 66, 74, 83, 114, 121, 129, 138 };
                // Each array entry starts a block of seven frames, and a frame inside a block
                // becomes the block's pose for the effect angle. Example: frame 70 lies in 66..72,
                // and angle 200 gives 66 + 5 = 71. Angles 25 to 154 give the block start, and 205
                // to 334 give start + 6. Unmatched angles such as 180 give start + 3. Type 20
                // effects are left out here.
                if (this.activeEffect != null && this.activeEffect.config().type != 20) {
                    for (int i = 0; i < 8; ++i) {
                        if (this.caster.frame >= array[i] && this.caster.frame < array[i] + 7) {
                            if (this.activeEffect.angle >= 25 && this.activeEffect.angle < 155) {
                                this.caster.frame = array[i];
                                break;
                            }
                            if (this.activeEffect.angle >= 205 && this.activeEffect.angle < 335) {
                                this.caster.frame = (short)(array[i] + 6);
                                break;
                            }
                            if ((this.activeEffect.angle >= 165 && this.activeEffect.angle < 175) || (this.activeEffect.angle >= 15 && this.activeEffect.angle < 25)) {
                                this.caster.frame = (short)(array[i] + 2);
                                break;
                            }
                            if ((this.activeEffect.angle >= 155 && this.activeEffect.angle < 165) || (this.activeEffect.angle >= 5 && this.activeEffect.angle < 15)) {
                                this.caster.frame = (short)(array[i] + 1);
                                break;
                            }
                            if ((this.activeEffect.angle >= 345 && this.activeEffect.angle < 355) || (this.activeEffect.angle >= 185 && this.activeEffect.angle < 195)) {
                                this.caster.frame = (short)(array[i] + 4);
                                break;
                            }
                            if ((this.activeEffect.angle >= 335 && this.activeEffect.angle < 345) || (this.activeEffect.angle >= 195 && this.activeEffect.angle < 205)) {
                                this.caster.frame = (short)(array[i] + 5);
                                break;
                            }
                            this.caster.frame = (short)(array[i] + 3);
                            break;
                        }
                    }
                }
                if (this.skill.isSkillTemplate == 11 && this.frameIndex == 15) {
                    this.caster.jumpTo(this.target);
                }
                // The same angle mapping runs again, this time for type 20 effects too.
                final short[] array2 = { 59, 66, 74, 83, 114, 121, 129, 138 };
                if (this.activeEffect != null) {
                    for (int j = 0; j < 8; ++j) {
                        if (this.caster.frame >= array2[j] && this.caster.frame < array2[j] + 7) {
                            if (this.activeEffect.angle >= 25 && this.activeEffect.angle < 155) {
                                this.caster.frame = array2[j];
                                break;
                            }
                            if (this.activeEffect.angle >= 205 && this.activeEffect.angle < 335) {
                                this.caster.frame = (short)(array2[j] + 6);
                                break;
                            }
                            if ((this.activeEffect.angle >= 165 && this.activeEffect.angle < 175) || (this.activeEffect.angle >= 15 && this.activeEffect.angle < 25)) {
                                this.caster.frame = (short)(array2[j] + 2);
                                break;
                            }
                            if ((this.activeEffect.angle >= 155 && this.activeEffect.angle < 165) || (this.activeEffect.angle >= 5 && this.activeEffect.angle < 15)) {
                                this.caster.frame = (short)(array2[j] + 1);
                                break;
                            }
                            if ((this.activeEffect.angle >= 345 && this.activeEffect.angle < 355) || (this.activeEffect.angle >= 185 && this.activeEffect.angle < 195)) {
                                this.caster.frame = (short)(array2[j] + 4);
                                break;
                            }
                            if ((this.activeEffect.angle >= 335 && this.activeEffect.angle < 345) || (this.activeEffect.angle >= 195 && this.activeEffect.angle < 205)) {
                                this.caster.frame = (short)(array2[j] + 5);
                                break;
                            }
                            this.caster.frame = (short)(array2[j] + 3);
                            break;
                        }
                    }
                }
                if (this.template.frames[this.variant][this.frameIndex].animId > 0) {
                    // The local character, outside autoMode and on the GameScreen, sets comboCount
                    // to 15 for template 11 or 5.
                    if (this.caster.isMyChar() && !this.caster.autoMode && (this.skill.isSkillTemplate == 11 || this.skill.isSkillTemplate == 5) && GameScreen.getInstance().currentScreen instanceof GameScreen) {
                        GameScreen.getInstance().comboCount = 15;
                    }
                    int offsetX = this.template.frames[this.variant][this.frameIndex].animX;
                    int offsetY = this.template.frames[this.variant][this.frameIndex].animY;
                    int animId = this.template.frames[this.variant][this.frameIndex].animId;
                    // For these templates, the animation depends on skill level and charClass.
                    // Otherwise the level shifts animId, so a base id of 300 at level 3 becomes
                    // 302. With charClass 4, levels outside 1-6 keep the base id.
                    if (this.skill.isSkillTemplate == 8 || this.skill.isSkillTemplate == 3 || this.skill.isSkillTemplate == 15 || this.skill.isSkillTemplate == 21) {
                        if (this.caster.charClass == 4) {
                            switch (this.skill.level) {
                                case 1: {
                                    animId = 402;
                                    break;
                                }
                                case 2:
                                case 3: {
                                    animId = 400;
                                    break;
                                }
                                case 4: {
                                    animId = 397;
                                    break;
                                }
                                case 5: {
                                    animId = 403;
                                    break;
                                }
                                case 6: {
                                    animId = 404;
                                    break;
                                }
                            }
                        }
                        else if (this.skill.level == 3 && this.caster.charClass == 3) {
                            animId = 400;
                        }
                        else if (this.skill.level == 6 && this.caster.charClass == 2) {
                            animId = 401;
                        }
                        else {
                            animId += this.skill.level - 1;
                        }
                    }
                    // A transformed caster swaps animIds 427, 430 and 428 for 431, 436 and 437.
                    // Other ids have their offsets scaled by 1.54 for form 86 with template 18,
                    // and by 1.46 otherwise. Example: offsetX 20 becomes (int)(20 + 9.2) = 29.
                    if (this.caster.transformForm != null) {
                        if (animId == 427) {
                            animId = 431;
                        }
                        else if (animId == 430) {
                            animId = 436;
                        }
                        else if (animId == 428) {
                            animId = 437;
                        }
                        else if (this.caster.transformForm.formId == 86 && this.skill.isSkillTemplate == 18) {
                            offsetX = (int)(offsetX + offsetX * 5.4f / 10.0f);
                            offsetY = (int)(offsetY + offsetY * 5.4f / 10.0f);
                        }
                        else {
                            offsetX = (int)(offsetX + offsetX * 4.6f / 10.0f);
                            offsetY = (int)(offsetY + offsetY * 4.6f / 10.0f);
                        }
                    }
                    else if (this.caster.isEnlarged()) {
                        offsetX = (int)(offsetX + offsetX * 1.8f / 10.0f);
                        offsetY = (int)(offsetY + offsetY * 1.8f / 10.0f);
                        if (animId == 427) {
                            offsetX += 2;
                            offsetY -= 4;
                        }
                    }
                    GoiRong_Effect animation;
                    // Direction 3 mirrors the X offset to the caster's other side and flips the
                    // animation.
                    if (this.caster.direction == 3) {
                        animation = new GoiRong_Effect(animId, this.caster.posX - offsetX, this.caster.posY + offsetY);
                        animation.flipped = true;
                    }
                    else {
                        animation = new GoiRong_Effect(animId, this.caster.posX + offsetX, this.caster.posY + offsetY);
                    }
                    // Templates 30 through 36, on a caster carrying effect 136, draw on layer 95.
                    if (this.skill.isSkillTemplate >= 30 && this.skill.isSkillTemplate <= 36 && this.caster.findEffect(136) != null) {
                        animation.layer = 95;
                    }
                    animations.add(animation);
                }
                // The effect template is read even when effectId is 0. A launch needs an effectId
                // above 0 and a target, unless the effect type is 15 or 23.
                final short effectId = this.template.frames[this.variant][this.frameIndex].effectId;
                final GoiRong_EffectTemplate effectTemplate = DataCenter.gI().effectTemplates[effectId];
                if (this.template.frames[this.variant][this.frameIndex].effectId > 0 && (this.target != null || effectTemplate.type == 15 || effectTemplate.type == 23)) {
                    this.effectSpawned = true;
                    int localX = this.template.frames[this.variant][this.frameIndex].effectX;
                    int localY = this.template.frames[this.variant][this.frameIndex].effectY;
                    // A transformed caster pushes the launch point out by 1.35, so 20 becomes 27.
                    // Direction 3 mirrors X as it does for animations.
                    if (this.caster.transformForm != null) {
                        localX = (int)(localX + localX * 3.5f / 10.0f);
                        localY = (int)(localY + localY * 3.5f / 10.0f);
                    }
                    int effectX;
                    int effectY;
                    if (this.caster.direction == 3) {
                        effectX = this.caster.posX - localX;
                        effectY = this.caster.posY + localY;
                    }
                    else {
                        effectX = this.caster.posX + localX;
                        effectY = this.caster.posY + localY;
                    }
                    final int mode = this.template.mode;
                    // Without a target, a point at the launch position becomes the target for the
                    // rest of the cast, including the end-of-cast hit visuals.
                    if (this.target == null) {
                        this.target = new GoiRong_Point(effectX, effectY);
                    }
                    // a stand-in copy of the caster that launches the effect
                    GoiRong_Player source;
                    (source = new GoiRong_Player()).headId = this.caster.headId;
                    source.transformForm = this.caster.transformForm;
                    source.bodyId = this.caster.bodyId;
                    source.legId = this.caster.legId;
                    source.charClass = this.caster.charClass;
                    source.hairId = this.caster.hairId;
                    source.hp = 1;
                    source.maxHp = 1;
                    source.equips = this.caster.equips.clone();
                    source.auraId = this.caster.auraId;
                    source.direction = this.caster.direction;
                    source.status = 7;
                    // Effect types 21 and 24 launch from the caster itself instead of the copy.
                    if (DataCenter.gI().effectTemplates[this.template.frames[this.variant][this.frameIndex].effectId].type != 21) {
                        if (DataCenter.gI().effectTemplates[this.template.frames[this.variant][this.frameIndex].effectId].type == 24) {
                            source = this.caster;
                        }
                    }
                    else {
                        source = this.caster;
                    }
                    GoiRong_FlyEffect effect;
                    // Modes 2 and 3 pass mode - 2 to the effect and, by coin toss, either no hit
                    // animation (-1) or the template's hitAnimId. Other modes pass mode and
                    // hitAnimId unchanged.
                    if (mode == 2 || mode == 3) {
                        final int subMode = mode - 2;
                        if (Utils.nextBoolean()) {
                            effect = new GoiRong_FlyEffect(this.template.frames[this.variant][this.frameIndex].effectId, effectX, effectY, this.target, -1, subMode, false, effects, animations, source, this.caster, this.chainIndex);
                            this.chainIndex = effect.kind;
                            effects.add(effect);
                        }
                        else {
                            effect = new GoiRong_FlyEffect(this.template.frames[this.variant][this.frameIndex].effectId, effectX, effectY, this.target, this.template.hitAnimId, subMode, false, effects, animations, source, this.caster, this.chainIndex);
                            this.chainIndex = effect.kind;
                            effects.add(effect);
                        }
                    }
                    else {
                        effect = new GoiRong_FlyEffect(this.template.frames[this.variant][this.frameIndex].effectId, effectX, effectY, this.target, this.template.hitAnimId, mode, false, effects, animations, source, this.caster, this.chainIndex);
                        this.chainIndex = effect.kind;
                        effects.add(effect);
                    }
                    // Only homing or type 20 effects are tracked. For any other effect, tick
                    // returns and activeEffect keeps what it held before.
                    if (!effect.isHoming() && effect.config().type != 20) {
                        return;
                    }
                    this.activeEffect = effect;
                }
                return;
            }
            // The frames are done. The next cast in skillQueue, if any, takes over with status 3.
            // Otherwise the local character runs beginSkill when skillCast is not null, and every
            // other case returns to status 0.
            this.caster.skillCast = null;
            if (this.caster.skillQueue.size() > 0) {
                this.caster.skillCast = (GoiRong_SkillCast)this.caster.skillQueue.remove(0);
                this.caster.status = 3;
            }
            else if (this.caster.isMyChar()) {
                final GoiRong_Player myChar;
                if ((myChar = this.caster).skillCast != null) {
                    myChar.status = 3;
                    myChar.beginSkill();
                }
                else {
                    myChar.status = 0;
                }
            }
            else {
                this.caster.status = 0;
            }
            if (this.target != null) {
                // The hit animation appears at the target only when no flying effect was launched.
                // Mode 1 places it at the target's center instead of its position.
                if (this.template.hitAnimId > 0 && !this.effectSpawned) {
                    GoiRong_Effect hitAnimation = new GoiRong_Effect(this.template.hitAnimId, this.target.posX, this.target.posY);
                    if (this.template.mode == 1) {
                        hitAnimation = new GoiRong_Effect(this.template.hitAnimId, this.target.centerX(), this.target.centerY());
                    }
                    if (this.skill.isSkillTemplate >= 30 && this.skill.isSkillTemplate <= 36 && this.caster.findEffect(136) != null) {
                        hitAnimation.layer = 95;
                    }
                    animations.add(hitAnimation);
                }
                // A template hitEffectId adds a flying effect that both starts at and aims at the
                // target.
                if (this.template.hitEffectId > 0) {
                    GoiRong_FlyEffect hitEffect = new GoiRong_FlyEffect(this.template.hitEffectId, this.target.posX, this.target.posY, this.target, -1, 0, false, effects, animations);
                    effects.add(hitEffect);
                }
            }
            // applyHit returns at once if a homing arrival already applied it.
            this.applyHit();
            try {
                // The final send is for the local character only. It is skipped after an arrival
                // attack in this tick, for charged or early-hit skills, for template 58, and while
                // a tracked homing effect's hitFlag is not 1.
                if (this.caster.isMyChar() && !arrivalAttackSent && !this.skill.isCharged() && !this.skill.isEarlyHit() && this.skill.isSkillTemplate != 58 && (this.activeEffect == null || !this.activeEffect.isHoming() || this.activeEffect.hitFlag == 1)) {
                    if (this.activeEffect != null) {
                        this.activeEffect.hitFlag = 2;
                    }
                    this.caster.sendAttack(this.target, this.skill);
                }
            }
            catch (Exception ex3) {}
        }
        catch (Exception ex4) {
            // Any exception during the tick ends the cast and resets the caster.
            this.caster.skillCast = null;
            this.caster.resetState();
        }
    }
    
    /**
     * Mob targets are turned, or given an effect, and knocked back. Then the target plays its hurt
     * reaction unless it has status 3 or the skill is a buff.
     */
    private void applyHit() {
        if (this.hitApplied || this.target == null) {
            return;
        }
        this.hitApplied = true;
        Mob mob = null;
        if (this.target instanceof Mob) {
            // A type 7 mob gets effect 13 at its center, built with GameScreen's lists, instead of
            // turning toward the caster.
            if ((mob = (Mob)this.target).getMobTemplate().type == 7) {
                new GoiRong_FlyEffect(13, mob.centerX(), mob.centerY(), mob, -1, 0, false, GameScreen.getInstance().effects, GameScreen.getInstance().activeSkills);
            }
            else {
                this.target.focusEntity(this.caster);
            }
            if (mob.getMobTemplate().type == 7 || !mob.isImmovable()) {
                // knock the mob away from the caster
                int knockback = 2;
                // Type 7 mobs get a random push: one draw in ten uses nextInt(5, 15) and the rest
                // use nextInt(1, 5). Other mobs move 2.
                if (mob.getMobTemplate().type == 7) {
                    if (Utils.nextInt(10) == 0) {
                        knockback = Utils.nextInt(5, 15);
                    }
                    else {
                        knockback = Utils.nextInt(1, 5);
                    }
                }
                // The push points away from the caster: a target with a smaller posX gets
                // -knockback. The Y push is -1 or 1.
                if (this.target.posX < this.caster.posX) {
                    mob.knockbackX = -knockback;
                }
                else {
                    mob.knockbackX = knockback;
                }
                if (this.target.posY < this.caster.posY) {
                    mob.knockbackY = -1;
                }
                else {
                    mob.knockbackY = 1;
                }
            }
        }
        if (this.target.status == 3 || this.skill.isBuff()) {
            return;
        }
        this.target.playHurt();
        // When this cast launched an effect, a mob's effectHit goes from 0 to 1; any other value
        // is kept.
        if (this.effectSpawned && mob != null && mob.effectHit == 0) {
            mob.effectHit = 1;
        }
    }
}
