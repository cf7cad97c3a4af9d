/*
 * Walks a player up to a target and then starts a skill cast; approach returns true while still
 * walking, so it can be repeated until it returns false.
 */
package valvonix.sg316;

public final class GoiRong_SkillApproach
{
    public GoiRong_Player character;
    public Entity target;
    public Skill battleSkillTemplate;
    
    // Walks toward the target until within 50 px, then starts the cast; returns true while still moving.
    public final boolean approach() {
        if (Utils.getRange(this.character.posX, this.character.posY, this.target.posX, this.target.posY) > 50) {
            this.character.status = 2;
            // The move is created once, then retargeted on every call so it follows a moving
            // target.
            if (this.character.pendingAction == null) {
                this.character.pendingAction = new GoiRong_MovingPoint(this.target.posX, this.target.posY, 1);
            }
            this.character.pendingAction.posX = this.target.posX;
            this.character.pendingAction.posY = this.target.posY;
            Utils.getRange(this.character.posX, this.target.posX);
            Utils.getRange(this.character.posY, this.target.posY);
            return true;
        }
        // Once in range, the player is reset, set to status 3, turned to the target and handed a
        // new GoiRong_SkillCast.
        this.character.resetState();
        this.character.status = 3;
        this.character.focusEntity(this.target);
        this.character.skillCast = new GoiRong_SkillCast(this.battleSkillTemplate, this.character, this.target);
        this.character.idleTimer = -1;
        return false;
    }
}
