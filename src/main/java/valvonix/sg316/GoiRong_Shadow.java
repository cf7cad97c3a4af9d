/*
 * A ground shadow drawn under an owner entity. It has zero bounds and an empty paint, and it draws
 * only in paint2. There it skips low graphics and some owner states, snaps to the ground unless
 * fixedY is set, fades as the owner rises, and picks its icon from the owner's type.
 */
package valvonix.sg316;

public final class GoiRong_Shadow extends Entity
{
    public boolean visible;
    public boolean fixedY;
    private Entity owner;
    
    /**
     * Reports zero bounds on every side and tier 4.
     */
    @Override
    public final int getLeft() {
        return 0;
    }
    
    @Override
    public final int getRight() {
        return 0;
    }
    
    @Override
    public final int getTop() {
        return 0;
    }
    
    @Override
    public final int getBottom() {
        return 0;
    }
    
    @Override
    public final int getTier() {
        return 4;
    }
    
    @Override
    public final void paint(final Graphics graphics) {
    }
    
    public GoiRong_Shadow(final boolean visible, final int x, final int y, final Entity owner) {
        this.setPosition(x, y);
        this.visible = visible;
        this.owner = owner;
    }
    
    @Override
    public final void paint2(final Graphics graphics) {
        if (Utils.isLowGraphics()) {
            return;
        }
        if (this.owner instanceof GoiRong_Player) {
            final GoiRong_Player ownerChar = (GoiRong_Player)this.owner;
            // No shadow is drawn for another player's invisible character, or for players who are
            // flying or swimming.
            if ((!ownerChar.isMyChar() && ownerChar.invisible) || ownerChar.isFlying() || ownerChar.isSwimming()) {
                return;
            }
        }
        // Unless fixedY is set, posY follows any ground found under the shadow. The alpha then
        // uses the owner's height above it: 60 px gives (1 - 60/120) × 100 = 50.
        if (!this.fixedY) {
            final MyXY ground = GoiRong_Player.findGround(this.posX, this.posY);
            if (ground != null) {
                this.posY = ground.posY;
            }
        }
        // fades out as the owner rises above the shadow
        graphics.setAlpha((int)((1.0f - ((float)this.posY - this.owner.posY) / 120.0f) * 100.0f));
        int iconId = GoiRong_ShadowConfig.iconId;
        int iconSize = GoiRong_ShadowConfig.iconSize;
        // Npc owners use their template icon, except immovable ones and templateId 48, which draw
        // nothing. Mob owners use their template icon. Disguised players draw nothing, and
        // transformed or enlarged players use fixed icons.
        if (this.owner instanceof Npc) {
            final Npc npc;
            if ((npc = (Npc)this.owner).isImmovable()) {
                return;
            }
            iconId = npc.getTemplate().idIconChar;
            iconSize = npc.getTemplate().sizeIcon;
            if (npc.templateId == 48) {
                return;
            }
        }
        else if (this.owner instanceof Mob) {
            final Mob mob;
            iconId = (mob = (Mob)this.owner).getMobTemplate().idIconChar;
            iconSize = mob.getMobTemplate().sizeIcon;
        }
        else if (this.owner instanceof GoiRong_Player) {
            final GoiRong_Player character;
            if ((character = (GoiRong_Player)this.owner).isDisguised()) {
                return;
            }
            if (character.transformForm != null) {
                iconId = 207;
                iconSize = 79;
            }
            else if (character.isEnlarged()) {
                iconId = 208;
                iconSize = 92;
            }
        }
        GoiRong_Sprites.drawScaled(graphics, iconId, 0, this.posX, this.posY + 0, iconSize, Graphics.getTransform(), 3);
        // colorA is set back to 1.0f after drawing.
        graphics.colorA = 1.0f;
    }
    
    @Override
    public final String hpStr() {
        return null;
    }
    
    @Override
    public final String name() {
        return null;
    }
}
