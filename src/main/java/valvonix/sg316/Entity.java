package valvonix.sg316;

/**
 * A thing on the map: characters, mobs, NPCs, items, effects. posX/posY (MyXY) are its feet (or
 * centre, for effects): the tree's ".x"/".y" on entities mean these, there are no other fields.
 * width/height are its box (callers' boxWidth/boxHeight).
 */
public abstract class Entity extends MyXY {
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public int idEntity;
    public int status;
    public int clickLocked;
    public int frameTick;
    public boolean showHud = true;
    public Entity focus;

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    /** Puts the entity at (x, y); subclasses move what hangs on it too. */
    public void moveTo(short x, short y) {
        setPosition(x, y);
    }

    // the box stands on the feet, centred on posX (characters and mobs); other things override it
    public int getLeft() {
        return posX - width / 2;
    }

    public int getRight() {
        return posX + width / 2;
    }

    public int getTop() {
        return posY - height;
    }

    public int getBottom() {
        return posY;
    }

    public abstract void paint(Graphics g);

    public abstract void paint2(Graphics g);

    public String hpStr() {
        return "";
    }

    public String name() {
        return "";
    }

    /** Draw layer: higher tiers are sorted first. */
    public int getTier() {
        return 0;
    }

    public int centerX() {
        return (getLeft() + getRight()) / 2;
    }

    public int centerY() {
        return (getTop() + getBottom()) / 2;
    }

    /** The body point effects attach to: the middle of the box. */
    public int getBodyX() {
        return centerX();
    }

    public int getBodyY() {
        return centerY();
    }

    public boolean isDead() {
        return false;
    }

    public boolean isMoving() {
        return false;
    }

    public boolean isImmovable() {
        return false;
    }

    /** Reaction to a hit; things that show none keep this empty. */
    public void playHurt() {
    }

    /** Turns toward the given entity and remembers it. */
    public void focusEntity(Entity e) {
        focus = e;
    }

    /** The x that chat bubbles and labels over the entity centre on. */
    public int getAnchorX() {
        return posX;
    }
}
