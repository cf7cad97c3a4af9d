package valvonix.sg316;

import java.io.IOException;
import java.util.Vector;

/**
 * A character on the map: the player's own (getInstance()) and every other one. idEntity is the
 * character id the server knows it by.
 */
public class GoiRong_Player extends Entity {
    private static GoiRong_Player instance;

    public String name = "";
    /** 1-based class. */
    public int charClass;
    /** 0-based class, the value sent when creating a character. */
    public int typeIndex;
    public int level;
    public long power;
    public short headId = -1;
    public short bodyId = -1;
    public short legId = -1;
    public short hairId = -1;
    public short auraId = -1;
    public short[] equips = new short[0];
    public Vector items = new Vector();
    public int hp;
    public int maxHp;
    public int mapId;
    public short frame;
    public byte moveState;
    /** 2 faces right, 3 faces left (flipped). */
    public int direction = 2;
    public int lookDir = 2;
    public Vector parts = new Vector();
    public GoiRong_SkillCast skillCast;
    public Vector skillQueue = new Vector();
    public Skill skillSkin;
    public Entity linkedChar;
    public boolean autoMode;
    public int idleTimer;
    public GoiRong_MovingPoint pendingAction;
    public GoiRong_Tether tether;
    public int tetherType;
    public GoiRong_Transform transformForm;
    public boolean enlarged;
    public Vector hits = new Vector();
    public int velocityX;
    public int velocityY;
    public Entity mount;
    public GoiRong_Effect attachedEffect;
    public Vector effects = new Vector();
    public int speed = 4;

    public GoiRong_Player() {
        setSize(24, 60);
    }

    public GoiRong_Player(int id) {
        this();
        idEntity = id;
    }

    public GoiRong_Player(int x, int y) {
        this();
        setPosition(x, y);
    }

    public static GoiRong_Player getInstance() {
        if (instance == null) {
            instance = new GoiRong_Player();
        }
        return instance;
    }

    public static void setInstance(GoiRong_Player player) {
        instance = player;
    }

    /** [U name][B charClass][I level][L power][S headId][S bodyId][S legId][I hp][I maxHp] */
    public void read(Message msg) throws IOException {
        name = msg.readUTF();
        charClass = msg.readByte();
        typeIndex = charClass - 1;
        level = msg.readInt();
        power = msg.readLong();
        headId = msg.readShort();
        bodyId = msg.readShort();
        legId = msg.readShort();
        hp = msg.readInt();
        maxHp = msg.readInt();
        parts = getPartList();
    }

    /** Digits grouped by three: 1234567 gives "1,234,567". */
    public static String formatPower(long value) {
        String s = String.valueOf(Math.abs(value));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (i > 0 && (s.length() - i) % 3 == 0) {
                sb.append(',');
            }
            sb.append(s.charAt(i));
        }
        return (value < 0 ? "-" : "") + sb.toString();
    }

    /** The class record, or a blank one when the table has no entry. */
    public GoiRong_CharTemplate getTemplate() {
        GoiRong_CharTemplate[] all = DataCenter.gI().classes;
        if (all != null && charClass >= 0 && charClass < all.length && all[charClass] != null) {
            return all[charClass];
        }
        GoiRong_CharTemplate t = new GoiRong_CharTemplate();
        t.id = charClass;
        return t;
    }

    public Skill getSkillSkin() {
        return skillSkin;
    }

    public boolean isMyChar() {
        return this == instance;
    }

    public int getBoundX() {
        return getLeft();
    }

    public int getBoundY() {
        return getTop();
    }

    public int getBoundWidth() {
        return width;
    }

    public int getBodyX() {
        return posX;
    }

    public int getBodyY() {
        return posY - height / 2;
    }

    public String name() {
        return name;
    }

    public String hpStr() {
        return hp + "/" + maxHp;
    }

    public boolean isDead() {
        return hp <= 0 && maxHp > 0;
    }

    public boolean isMoving() {
        return status == 2;
    }

    public boolean isEnlarged() {
        return enlarged;
    }

    /** Buff lookup by template id; null when the character does not carry it. */
    public Effect findEffect(int templateId) {
        for (int i = 0; i < effects.size(); i++) {
            Effect e = (Effect) effects.get(i);
            if (e.templateId == templateId) {
                return e;
            }
        }
        return null;
    }

    public void focusEntity(Entity e) {
        super.focusEntity(e);
        if (e != null && e.posX != posX) {
            direction = e.posX < posX ? 3 : 2;
        }
    }

    /** A turn asked for by moveState (2 right, 3 left) is applied once. */
    public void updateFrame() {
        if (moveState == 2 || moveState == 3) {
            direction = moveState;
            moveState = 0;
        }
        frameTick++;
    }

    /**
     * The drawn parts (leg, body, head, and the hand point of type 3), one GoiRong_Part each,
     * built from the current part ids.
     */
    public Vector getPartList() {
        Vector list = new Vector();
        list.add(new GoiRong_Part(2, legId));
        list.add(new GoiRong_Part(1, bodyId));
        list.add(new GoiRong_Part(0, headId));
        list.add(new GoiRong_Part(3, (short) -1));
        return list;
    }

    /** One tick of movement, the hit animations and the idle pose. */
    public void updateState() {
        frameTick++;
        if (status == 2 && pendingAction != null) {
            int dx = pendingAction.posX - posX;
            int dy = pendingAction.posY - posY;
            if (Math.abs(dx) <= speed && Math.abs(dy) <= speed) {
                setPosition(pendingAction.posX, pendingAction.posY);
                pendingAction = null;
                status = 0;
            } else {
                if (dx != 0) {
                    direction = dx < 0 ? 3 : 2;
                }
                setPosition(posX + Math.max(-speed, Math.min(speed, dx)), posY + Math.max(-speed, Math.min(speed, dy)));
                frame = (short) (6 + frameTick / 3 % 6);
            }
        } else if (status == 0 && skillCast == null) {
            frame = (short) (frameTick / 5 % 6);
        }
        for (int i = hits.size() - 1; i >= 0; i--) {
            GoiRong_Effect hit = (GoiRong_Effect) hits.get(i);
            if (hit.followsBody) {
                hit.setPosition(getBodyX() + hit.offsetX, getBodyY());
            }
            hit.advanceOnce();
            if (hit.isFinished()) {
                hits.remove(i);
            }
        }
        if (attachedEffect != null && attachedEffect.done) {
            attachedEffect = null;
        }
        // a buff with an end goes at its end
        for (int i = effects.size() - 1; i >= 0; i--) {
            Effect e = (Effect) effects.get(i);
            if (e.endTime > 0 && e.endTime < Utils.currentTimeMillis()) {
                effects.remove(i);
            }
        }
    }

    /** Buff templateId lasts ms from now (a buff carried already starts again). */
    public void addEffect(int templateId, int ms) {
        Effect e = findEffect(templateId);
        if (e == null) {
            e = new Effect(templateId);
            effects.addElement(e);
        }
        e.endTime = Utils.currentTimeMillis() + ms;
    }

    /** Back to standing: no walk target, no queued casts. */
    public void resetState() {
        pendingAction = null;
        skillQueue.clear();
        status = 0;
        velocityX = 0;
        velocityY = 0;
    }

    /** Starts the current cast from its first frame. */
    public void beginSkill() {
        if (skillCast != null) {
            skillCast.frameIndex = -1;
            status = 3;
        }
    }

    /**
     * The attack a cast lands: sent to the server for the player's own character. Buffs and
     * long-range skills went when their cast began (GoiRong_SkillCast), so a cast sends them once.
     */
    public void sendAttack(Entity target, Skill skill) {
        if (!isMyChar() || skill == null || skill.isBuff() || skill.rangeDoc >= 100) {
            return;
        }
        if (target instanceof GoiRong_Player) {
            Session.gI().useSkillOnChar(skill.index, target.idEntity);
        } else if (target != null) {
            Session.gI().useSkillOnMob(skill.index, target.idEntity);
        }
    }

    /** Lands beside the target, on the side the character comes from. */
    public void jumpTo(Entity target) {
        if (target == null) {
            return;
        }
        setPosition(target.posX + (posX < target.posX ? -30 : 30), target.posY);
        focusEntity(target);
    }

    public void paint(Graphics g) {
        paint2(g);
    }

    public void paint2(Graphics g) {
        drawPose(g, posX, posY, parts.isEmpty() ? getPartList() : parts, frame, frame, direction == 3);
        for (int i = 0; i < hits.size(); i++) {
            ((GoiRong_Effect) hits.get(i)).paint2(g);
        }
    }

    public void drawPose(Graphics g, int x, int y, Vector partList, int bodyFrame, int headFrame, boolean flip) {
        drawPoseEx(g, x, y, partList, bodyFrame, headFrame, flip, false);
    }

    /**
     * Draws each part image at its offset for the frame; head parts use headFrame. With shadow set
     * a ground shadow is drawn first.
     */
    public void drawPoseEx(Graphics g, int x, int y, Vector partList, int bodyFrame, int headFrame, boolean flip, boolean shadow) {
        if (shadow) {
            ImageCenter.drawImage(g, 1000, 0, x, y, 3);
        }
        for (int i = 0; i < partList.size(); i++) {
            GoiRong_Part part = (GoiRong_Part) partList.get(i);
            if (part.type == 3) {
                continue;
            }
            Image img = part.imageId < 0 ? null : ImageCenter.getImage(part.imageId);
            if (img == null || img == ImageCenter.imgClean) {
                drawMissingPart(g, part.type, x, y);
                continue;
            }
            GoiRong_PartFrame f = part.getFrame(part.type == 0 ? headFrame : bodyFrame);
            int dx = flip ? -f.dx : f.dx;
            ImageCenter.drawImage(g, part.imageId, flip ? 2 : 0, x + dx, y + f.dy, 33);
        }
    }

    /** Colours of the stand-in figure drawn for parts that have no picture, by class. */
    private static final int[] CLASS_COLORS = {0xFF9E9E9E, 0xFFB03A2E, 0xFF2E86C1, 0xFF28B463, 0xFFD4AC0D};

    /** A part with no picture: a plain block (leg, body or head) above the feet at (x, y). */
    private void drawMissingPart(Graphics g, int type, int x, int y) {
        int color = CLASS_COLORS[charClass >= 0 && charClass < CLASS_COLORS.length ? charClass : 0];
        if (type == 2) {
            g.setImage(0xFF3B3B3B);
            g.drawImage(x - 6, y - 16, 12, 16);
        } else if (type == 1) {
            g.setImage(color);
            g.drawImage(x - 8, y - 36, 16, 20);
        } else if (type == 0) {
            g.setImage(0xFFF0C8A0);
            g.drawImage(x - 7, y - 50, 14, 14);
        }
    }

    // the items: the bag (indexTemp 0), the chest (1) and the two equipment sets (2 and 3), whose
    // slot index is the item template's type
    public Item[] bagItems = new Item[0];
    public Item[] chestItems = new Item[0];
    public Item[] autoMoving = new Item[16];
    public Item[] hasAliveBoss = new Item[16];

    /** The item array of a place: 0 bag, 1 chest, 2 and 3 the equipment sets; null for others. */
    public Item[] getBag(int indexTemp) {
        switch (indexTemp) {
            case 0:
                return bagItems;
            case 1:
                return chestItems;
            case 2:
                return autoMoving;
            case 3:
                return hasAliveBoss;
        }
        return null;
    }

    /**
     * Reads item lists: [B n] n x ([B indexTemp][S size] size x Item.read); each list replaces the
     * array of its place, items standing at their index.
     */
    public void readItems(Message msg) throws IOException {
        int n = msg.readByte();
        for (int k = 0; k < n; k++) {
            int indexTemp = msg.readByte();
            Item[] items = new Item[msg.readShort()];
            for (int i = 0; i < items.length; i++) {
                Item item = new Item();
                item.read(msg);
                if (item.id >= 0) {
                    item.indexTemp = indexTemp;
                    if (item.index < 0 || item.index >= items.length) {
                        item.index = i;
                    }
                    items[item.index] = item;
                }
            }
            switch (indexTemp) {
                case 0:
                    bagItems = items;
                    break;
                case 1:
                    chestItems = items;
                    break;
                case 2:
                    autoMoving = items;
                    break;
                case 3:
                    hasAliveBoss = items;
                    break;
            }
        }
    }

    // the zone of the map the player is in
    public int zoneId;

    /** The bag item the current task step asks for, or null. */
    public Item getTaskItem() {
        DataTemplateStep step = GameScreen.getInstance().getCurrentStep();
        if (step == null || step.getItemId() < 0) {
            return null;
        }
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i] != null && bagItems[i].id == step.getItemId()) {
                return bagItems[i];
            }
        }
        return null;
    }

    // option ids of the equipment that may be traded (filled by the server's data)
    public static Vector tradableOptionIds = new Vector();

    // ---- on the map (the HUD, the path finder, rides and shadows) ----

    /** Experience gathered, counted across levels (DataCenter.expLevels). */
    public long exp;
    public int mp;
    public int maxMp;
    /** How far across (px) a jump onto a higher point may reach. */
    public short lastSaveTime = 60;
    public boolean isSummoning;
    public boolean onDragon;
    public boolean flying;
    public boolean swimming;
    public boolean disguised;
    public boolean invisible;

    /** Another name of getInstance(), kept for the HUD's many callers. */
    public static GoiRong_Player getMyPlayer() {
        return getInstance();
    }

    public int getLevel() {
        return level;
    }

    /** The icon of the character: its head picture. */
    public int getAvatar() {
        return headId;
    }

    /** The part of a bar w wide that the hp fill. */
    public int getHpWidth(int w) {
        return barPart(hp, maxHp, w);
    }

    public int getMpWidth(int w) {
        return barPart(mp, maxMp, w);
    }

    private static int barPart(long value, long max, int w) {
        if (max <= 0 || value <= 0) {
            return 0;
        }
        return value >= max ? w : (int) (value * w / max);
    }

    /** The part of a bar h high that the own character's experience within its level fills. */
    public static int getExpBarHeight(int h) {
        long e = getInstance().exp;
        long[] levels = DataCenter.gI().expLevels;
        for (int i = 0; i < levels.length; i++) {
            if (e < levels[i]) {
                return barPart(e, levels[i], h);
            }
            e -= levels[i];
        }
        return levels.length == 0 ? 0 : h;
    }

    public boolean isFlying() {
        return flying || onDragon;
    }

    public boolean isSwimming() {
        return swimming;
    }

    public boolean isDisguised() {
        return disguised;
    }

    /** The entity the character is after (the one it turned to). */
    public Entity getTarget() {
        return focus;
    }

    /** Starts walking to the move's point. */
    public void applyAction(GoiRong_MovingPoint move) {
        pendingAction = move;
        status = 2;
    }

    /** Walks to (x, y), or with walk false stands there at once. */
    public void moveTo(short x, short y, boolean walk) {
        if (walk) {
            applyAction(new GoiRong_MovingPoint(x, y, lastSaveTime, lastSaveTime));
        } else {
            resetState();
            setPosition(x, y);
        }
    }

    /** Stops what the character does: walking, queued casts, and the own character's route. */
    public void stopAction() {
        resetState();
        if (isMyChar()) {
            GoiRong_PathFinder.stop();
        }
    }

    /** The ground under (x, y): the first surface of the map straight below, or null. */
    public static MyXY findGround(int x, int y) {
        GoiRong_Collision c = GameScreen.getInstance().mapCollision;
        return c == null ? null : c.findNearestHit(x, y);
    }

    /** (x, y) itself when it lies inside something of the map that blocks walking, else null. */
    public static MyXY blockAt(short x, short y) {
        GoiRong_Collision c = GameScreen.getInstance().mapCollision;
        return c != null && c.isBlocked(x, y) ? MyXY.of(x, y) : null;
    }

    /** A height a character may stand at: inside the map. */
    public boolean isValidY(int y) {
        return y > 0 && y < GameScreen.getInstance().mapHeight;
    }

    /** (x, y) is inside the map and not blocked. */
    public boolean canMoveNext(int x, int y) {
        GameScreen gs = GameScreen.getInstance();
        return x >= 0 && x <= gs.mapWidth && isValidY(y) && blockAt((short) x, (short) y) == null;
    }

    /**
     * The nearest point a character may stand at, searched in rings step px apart around p (with
     * the diagonals when diagonal is set); null when none is within 1000 px.
     */
    public MyXY findFreeSpot(MyXY p, int step, boolean diagonal) {
        if (canMoveNext(p.posX, p.posY)) {
            return p;
        }
        int[][] dirs = diagonal ? new int[][] {{1, 0}, {0, 1}, {-1, 0}, {0, -1}, {1, 1}, {-1, 1}, {1, -1}, {-1, -1}}
                : new int[][] {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
        for (int r = Math.max(1, step); r < 1000; r += Math.max(1, step)) {
            for (int i = 0; i < dirs.length; i++) {
                int x = p.posX + dirs[i][0] * r;
                int y = p.posY + dirs[i][1] * r;
                if (canMoveNext(x, y)) {
                    return MyXY.of(x, y);
                }
            }
        }
        return null;
    }

    /** How many of item template templateId the bag holds (quantities added up). */
    public int getItemCount(int templateId) {
        int count = 0;
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i] != null && bagItems[i].id == templateId) {
                count += bagItems[i].quantity;
            }
        }
        return count;
    }

    /** Free slots of the bag. */
    public int getEmptySlotCount() {
        int count = 0;
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i] == null) {
                count++;
            }
        }
        return count;
    }

    // the head's frame of the idle animation shown in the equipment view
    public int frameCounter;

    /**
     * The parts to draw wearing the given equipment: the body and leg parts of the equipment's
     * templates where the set holds armour (slots 6 and 8 by the equipment's types), else the
     * character's own.
     */
    public Vector getAppearance(Item[] equipment) {
        Vector list = getPartList();
        for (int i = 0; equipment != null && i < equipment.length; i++) {
            if (equipment[i] == null) {
                continue;
            }
            GoiRong_ItemEntry t = equipment[i].getItemTemplate();
            if (t.effectId < 0) {
                continue;
            }
            // armour templates name the body or leg part they put on in effectId
            if (t.type == 6) {
                ((GoiRong_Part) list.elementAt(1)).imageId = t.effectId;
            } else if (t.type == 8) {
                ((GoiRong_Part) list.elementAt(0)).imageId = t.effectId;
            }
        }
        return list;
    }

    /** The character standing at (x, y) (its feet), in the given parts and frames. */
    public void paintCharacter(Graphics g, int x, int y, Vector parts, int bodyFrame, int headFrame, boolean flip,
            boolean shadow) {
        drawPoseEx(g, x, y, parts, bodyFrame, headFrame, flip, shadow);
    }

    /** The name and level centred at (x, y). */
    public void paintTitle(Graphics g, int x, int y) {
        mFont.drawString(mFont.boldFont, g, name, x, y, 2, -2560, 1);
        mFont.drawString(mFont.smallFont, g, com.tgame.model.Caption.levelLabel + " " + level, x, y + 14, 2, -1, 1);
    }

    /** Asks the server for the bag again (68, as the item panels do); its answer refills bagItems. */
    public void updateBag() {
        try {
            Message.create((byte) 68).sendMessage();
        } catch (Exception e) {
            Utils.printlnException(e);
        }
    }

    // ---- money (the shop, the market and transfers) ----

    /** The main coin (the balance the transfer and amount dialogs show). */
    public long visibleChars;
    public long gold;
    public long lockedGold;
    public long silver;
    public long lockedSilver;
    public long gems;
    /** How many units of the product on sale the player holds (the sell dialog). */
    public long itemBalance;
    // set by the server when the shop list's event starts: the open list closes and asks again
    public Object pendingEvent;

    /** Reads the balances: [L coin][L gold][L lockedGold][L silver][L lockedSilver][L gems]. */
    public void readMoney(Message msg) throws IOException {
        visibleChars = msg.readLong();
        gold = msg.readLong();
        lockedGold = msg.readLong();
        silver = msg.readLong();
        lockedSilver = msg.readLong();
        gems = msg.readLong();
    }

    /** The first bag item of template templateId, or null. */
    public Item findItem(int templateId) {
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i] != null && bagItems[i].id == templateId) {
                return bagItems[i];
            }
        }
        return null;
    }

    /**
     * Where the first bag item of templateId stands in a bag grid of 32-pixel cells, 8 to a row,
     * the bag's items listed in order: {x, y} of its cell; null when the bag has none.
     */
    public int[] getItemPosition(int templateId) {
        int k = 0;
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i] == null) {
                continue;
            }
            if (bagItems[i].id == templateId) {
                return new int[] {k % 8 * 32, k / 8 * 32};
            }
            k++;
        }
        return null;
    }

    /** getAvatar under the name the party panel calls it by (the row icon). */
    public int getIconChar() {
        return getAvatar();
    }

    public long getPower() {
        return power;
    }
}
