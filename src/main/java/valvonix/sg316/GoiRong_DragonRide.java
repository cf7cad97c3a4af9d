/*
 * Runs a summoned dragon mount that drops from above the screen to a ground line under its owner,
 * waits there, then climbs back off the top and marks itself expired. The constructor fixes the
 * landing line, speed cap and three effects from the kind. update is called once per tick and
 * drives a state machine on the Entity fields status and clickLocked: status 2 moves down while
 * clickLocked is 0 and up while it is 1, and status 0 is the wait on the ground. While waiting,
 * mode 0 clears the owner's onDragon flag, and any other mode walks the owner to the seat and sets
 * that flag. Sound and effect are then chosen from the current height each tick.
 */
package valvonix.sg316;

public final class GoiRong_DragonRide extends Entity {

    /**
     * Ticks the dragon waits on the ground; the mount and dismount steps in update are timed as
     * offsets from it (maxDelay - 10, - 11 and - 30).
     */
    private int maxDelay = 40;
    public int mode;
    private int kind;
    public GoiRong_Player owner;
    private int speed;
    /**
     * Line the dragon moves toward: homeY on the way down, then -100 once it has landed.
     */
    private int targetY;
    /**
     * Ground line; update treats posY equal to this value as landed.
     */
    private int homeY;
    private GoiRong_Effect headEffect;
    private GoiRong_Effect tailEffect;
    private GoiRong_Effect bodyEffect;
    /**
     * Landing effect, made once when posY reaches homeY and dropped again while the dragon is off
     * the ground.
     */
    private GoiRong_Effect marker;
    public boolean expired;
    private int delay;
    private int maxSpeed;
    /**
     * Each of the three clips plays at most once per ride; these flags guard them.
     */
    private boolean startSoundPlayed;
    private boolean flySoundPlayed;
    private boolean landSoundPlayed;
    /**
     * Hard cap in ticks: after 201 update calls expired is set whatever the phase.
     */
    private int lifetime = 200;

    /**
     * Starts the fall at y -50 above the owner's x with status 2 and clickLocked 0; dir is kept as
     * kind.
     */
    public GoiRong_DragonRide(int mode, GoiRong_Player owner, int dir) {
        owner.isSummoning = true;
        this.mode = mode;
        this.kind = dir;
        this.owner = owner;
        owner.stopAction();
        setPosition(owner.posX, -50);
        status = 2;
        clickLocked = 0;
        MyXY pos = GoiRong_Player.findGround(owner.posX, owner.posY);
        // Only mode 1 lands on the ground found below the owner; other modes, or no ground found,
        // use the owner's own y. Both end one pixel above that y.
        if (pos == null || mode != 1) {
            targetY = homeY = owner.posY - 1;
        } else {
            targetY = homeY = pos.posY - 1;
        }
        delay = maxDelay;
        // Only kinds 1 to 7 set maxSpeed and the effects, and the lines below use all three
        // effects, so dir is expected in that range.
        switch (dir) {
            case 1:
                maxSpeed = 22;
                headEffect = new GoiRong_Effect(369, 0, 0, -1);
                tailEffect = new GoiRong_Effect(369, 0, 0, -1);
                bodyEffect = new GoiRong_Effect(370, 0, 0, -1);
                break;
            case 2:
                maxSpeed = 26;
                headEffect = new GoiRong_Effect(367, 0, 0, -1);
                tailEffect = new GoiRong_Effect(367, 0, 0, -1);
                bodyEffect = new GoiRong_Effect(368, 0, 0, -1);
                break;
            case 3:
                maxSpeed = 28;
                headEffect = new GoiRong_Effect(363, 0, 0, -1);
                tailEffect = new GoiRong_Effect(373, 0, 0, -1);
                bodyEffect = new GoiRong_Effect(364, 0, 0, -1);
                break;
            case 4:
                maxSpeed = 20;
                headEffect = new GoiRong_Effect(361, 0, 0, -1);
                tailEffect = new GoiRong_Effect(361, 0, 0, -1);
                bodyEffect = new GoiRong_Effect(362, 0, 0, -1);
                break;
            case 5:
                maxSpeed = 24;
                headEffect = new GoiRong_Effect(371, 0, 0, -1);
                tailEffect = new GoiRong_Effect(371, 0, 0, -1);
                bodyEffect = new GoiRong_Effect(372, 0, 0, -1);
                break;
            case 6:
                maxSpeed = 18;
                headEffect = new GoiRong_Effect(365, 0, 0, -1);
                tailEffect = new GoiRong_Effect(365, 0, 0, -1);
                bodyEffect = new GoiRong_Effect(366, 0, 0, -1);
                break;
            case 7:
                maxSpeed = 26;
                headEffect = new GoiRong_Effect(359, 0, 0, -1);
                tailEffect = new GoiRong_Effect(359, 0, 0, -1);
                bodyEffect = new GoiRong_Effect(360, 0, 0, -1);
                break;
        }
        GoiRong_Effect headTemp = headEffect;
        GoiRong_Effect tailTemp = tailEffect;
        bodyEffect.additive = true;
        tailTemp.additive = true;
        headTemp.additive = true;
        // For the local player, hides the main panel and sets a GameScreen delay of 500.
        if (owner.isMyChar()) {
            GameScreen.getInstance().mainPanel.setShown(false);
            GameScreen.getInstance().setDelay(500);
        }
    }

    /**
     * Bounds are a box of width by height centred on posX, posY.
     */
    @Override
    public int getLeft() {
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

    /**
     * Counts lifetime, advances the state machine, then picks sound and effect from the new
     * height.
     */
    public void update() {
        lifetime--;
        if (lifetime < 0) {
            expired = true;
        }
        switch (status) {
            // On the ground. Setting clickLocked to 1 makes the next status 2 phase climb instead
            // of fall.
            case 0:
                clickLocked = 1;
                // Mode 0: delay counts down from 40; at 30 the owner leaves the dragon and, for
                // the local player, the screen state is reset; at 0 the climb starts.
                if (mode == 0) {
                    delay--;
                    if (delay == maxDelay - 10) {
                        owner.onDragon = false;
                        if (owner.isMyChar()) {
                            GameScreen.getInstance().resetState();
                        }
                    }
                    if (delay == 0) {
                        status = 2;
                    }
                } else if (owner.posX == posX - 25 && owner.posY == posY + 1) {
                    delay--;
                    if (delay == maxDelay - 30) {
                        owner.onDragon = true;
                    }
                    if (delay == 0) {
                        status = 2;
                    }
                } else {
                    // Owner not on the seat yet: delay falls from 40 only while above 29, so the
                    // move order below goes out once, on the tick delay reaches 30, and delay then
                    // waits at 29 until the owner arrives.
                    if (delay > maxDelay - 11) {
                        delay--;
                    }
                    if (delay == maxDelay - 10) {
                        owner.moveTo((short) (posX - 25), (short) (posY + 1), true);
                    }
                }
                break;
            case 2:
                switch (clickLocked) {
                    case 0:
                        // Subtraction binds tighter than the shift, so speed is a quarter of the
                        // remaining distance, rounded down. From -50 to 150 that is 50, capped at
                        // maxSpeed (22 for kind 1); within 3 pixels it is 0.
                        speed = targetY - posY >> 2;
                        if (speed > maxSpeed) {
                            speed = maxSpeed;
                        }
                        posY += speed;
                        if (posY > targetY) {
                            posY = (short) targetY;
                        }
                        if (mode == 0) {
                            owner.onDragon = true;
                        }
                        // Speed 0 means the dragon is within 3 pixels of the line; it snaps onto
                        // it, waits with a full delay, and -100 becomes the climb target.
                        if (speed == 0) {
                            if (owner.isMyChar()) {
                                // Sets a pageCount per kind for the local player; kind 6 and
                                // unknown kinds leave it unchanged.
                                switch (kind) {
                                    case 1:
                                        GameScreen.getInstance().pageCount = 25;
                                        break;
                                    case 2:
                                        GameScreen.getInstance().pageCount = 15;
                                        break;
                                    case 3:
                                        GameScreen.getInstance().pageCount = 20;
                                        break;
                                    case 4:
                                        GameScreen.getInstance().pageCount = 25;
                                        break;
                                    case 5:
                                        GameScreen.getInstance().pageCount = 35;
                                        break;
                                    case 6:
                                        break;
                                    case 7:
                                        GameScreen.getInstance().pageCount = 15;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            status = 0;
                            setPosition(posX, targetY);
                            delay = maxDelay;
                            targetY = -100;
                        }
                        break;
                    case 1:
                        // Going up, the distance is negative and the shift rounds toward minus
                        // infinity, so speed stays at or below -1 until posY equals -100 exactly,
                        // without overshooting. Status 6 and expired then end the ride.
                        speed = targetY - posY >> 2;
                        if (speed < -maxSpeed) {
                            speed = -maxSpeed;
                        }
                        posY += speed;
                        if (speed == 0) {
                            status = 6;
                            expired = true;
                        }
                        break;
                }
                break;
        }
        // posY equals homeY only while landed, after the snap; the landing clip plays once and the
        // marker advances until it finishes.
        if (posY == homeY) {
            // bay xong
            if (!landSoundPlayed) {
                landSoundPlayed = true;
                // neu la nhan vat ban than
                if (owner.isMyChar()) {
                    // Own rider at full volume; another player's dragon is heard at half volume
                    // only if it is first in the followers list.
                    mSound.gI().playClip40(1);
                } 
                else if (isFrontmost()) {
                    mSound.gI().playClip40(0.5f);
                }
            }
            bodyEffect.attachTo(this);
            if (marker == null) {
                marker = new GoiRong_Effect(358, posX, homeY, 1);
            }
            if (!marker.isFinished()) {
                marker.advance();
            }
        } else {
            // Off the ground with clickLocked 1 is the climb (head effect, clip 39); otherwise it
            // is the fall (tail effect, clip 38).
            if (clickLocked == 1) {
                // neu chua play sound 
                if (!startSoundPlayed) {
                    startSoundPlayed = true;
                    if (owner.isMyChar()) {
                        mSound.gI().playClip39(1);
                    } else if (isFrontmost()) {
                        mSound.gI().playClip39(0.5f);
                    }
                }
                headEffect.attachTo(this);
            } else {
                if (!flySoundPlayed) {
                    flySoundPlayed = true;
                    if (owner.isMyChar()) {
                        mSound.gI().playClip38(1);
                    } else if (isFrontmost()) {
                        mSound.gI().playClip38(0.5f);
                    }
                }
                tailEffect.attachTo(this);
            }
            // Cleared so a fresh marker is made at the current x if posY comes back to homeY.
            marker = null;
        }
    }

    /**
     * True when this dragon is the first element of the GameScreen followers list; an empty list
     * gives false.
     */
    private boolean isFrontmost() {
        return GameScreen.getInstance().followers.size() > 0 && ((GoiRong_DragonRide) GameScreen.getInstance().followers.firstElement()).equals(this);
    }

    @Override
    public void paint(Graphics c) {
    }

    @Override
    public void paint2(Graphics c) {
    }

    @Override
    public int getTier() {
        return 6;
    }

    @Override
    public String hpStr() {
        return null;
    }

    @Override
    public String name() {
        return null;
    }
}
