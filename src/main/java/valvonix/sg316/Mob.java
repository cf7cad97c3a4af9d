package valvonix.sg316;

/** A monster on the map. templateId picks its MobTemplate; id is the server's mob id. */
public class Mob extends Entity {
    public int id;
    public int templateId;
    public int hp;
    public int hpFull;
    public int behavior;
    public int direction = 2;
    public boolean interactive = true;
    public int rangeMove;
    public int knockbackX;
    public int knockbackY;
    public int effectHit;
    public int attackDelay;
    public int frame;
    private int homeX;
    private int homeY;
    private boolean homeSet;

    public Mob(int templateId) {
        this.templateId = templateId;
        MobTemplate t = getMobTemplate();
        setSize(t.width, t.height);
    }

    /** The template, or a default one when the table has no entry for templateId. */
    public MobTemplate getMobTemplate() {
        MobTemplate[] all = DataCenter.gI().mobTemplates;
        if (all != null && templateId >= 0 && templateId < all.length && all[templateId] != null) {
            return all[templateId];
        }
        MobTemplate t = new MobTemplate();
        t.id = templateId;
        return t;
    }

    public String name() {
        return getMobTemplate().name;
    }

    public String hpStr() {
        return hp + "/" + hpFull;
    }

    public boolean isDead() {
        return hp <= 0 && hpFull > 0;
    }

    /** Type 1 mobs stand still: no push and no wandering. */
    public boolean isImmovable() {
        return getMobTemplate().type == 1;
    }

    public void focusEntity(Entity e) {
        super.focusEntity(e);
        if (e != null && e.posX != posX) {
            direction = e.posX < posX ? 3 : 2;
        }
    }

    public void playHurt() {
        frame = 2;
    }

    /** One tick: knockback, attack delay, and wandering within rangeMove of where it stood. */
    public void updateState() {
        if (!homeSet) {
            homeX = posX;
            homeY = posY;
            homeSet = true;
        }
        if (knockbackX != 0 || knockbackY != 0) {
            setPosition(posX + knockbackX, posY + knockbackY);
            knockbackX = knockbackX * 2 / 3;
            knockbackY = 0;
        }
        if (attackDelay > 0) {
            attackDelay--;
        }
        if (frame > 0) {
            frame--;
        }
        if (status == 2 && rangeMove > 0 && !isImmovable()) {
            int step = direction == 3 ? -getMobTemplate().speedMoveByte : getMobTemplate().speedMoveByte;
            if (Math.abs(posX + step - homeX) > rangeMove * 10) {
                direction = direction == 3 ? 2 : 3;
            } else {
                setPosition(posX + step, homeY);
            }
        }
        frameTick++;
    }

    public void paint(Graphics g) {
        paint2(g);
    }

    public void paint2(Graphics g) {
        MobTemplate t = getMobTemplate();
        Image img = t.imageId < 0 ? null : ImageCenter.getImage(t.imageId);
        if (img == null || img == ImageCenter.imgClean) {
            // no picture: a plain block of the mob's size
            g.setImage(frame > 0 ? 0xFFE74C3C : 0xFF8E44AD);
            g.drawImage(posX - width / 2, posY - height, width, height);
            return;
        }
        ImageCenter.drawImage(g, t.imageId, direction == 3 ? 2 : 0, posX, posY, 33);
    }

    /** Puts the mob at (x, y); the spot it wanders around moves with it (the login backdrop scrolls it). */
    public void moveTo(int x, int y) {
        homeX += x - posX;
        homeY += y - posY;
        setPosition(x, y);
    }

    /** Boss rank (0 a plain mob); the HUD tints the target icon by it. */
    public int levelBoss;
    public boolean invisible;

    public boolean isInvisible() {
        return invisible;
    }

    /** The part of a bar w wide that the hp fill. */
    public int hpWidth(int w) {
        if (hpFull <= 0 || hp <= 0) {
            return 0;
        }
        return hp >= hpFull ? w : (int) ((long) hp * w / hpFull);
    }

    /** The head icon of the HUD's target panel: the template's icon picture; null when it has none. */
    public GoiRong_Node getIconFrame() {
        MobTemplate t = getMobTemplate();
        if (t.idIconChar < 0) {
            return null;
        }
        GoiRong_Node icon = new GoiRong_Node();
        icon.left = t.idIconChar;
        return icon;
    }
}
