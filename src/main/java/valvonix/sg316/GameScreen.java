package valvonix.sg316;

import com.badlogic.gdx.Gdx;
import com.tgame.model.Caption;

import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

/**
 * The in-game screen: the map the server names, the player's own character and what else is on
 * the map, with the panels and menus opened over it. One instance (getInstance()).
 */
public class GameScreen extends MainScreen {
    private static GameScreen instance;

    /** Numbered requests of the in-game menus and lists (see stubs/PROTOCOL.md). */
    public static final byte CMD_SLOT_CLEAR = 60;
    public static final byte CMD_SLOT_PAIR = 61;
    public static final byte CMD_PLAYER_INFO = 62;
    /** Ask a player to be friends (the "Add friend" row 4001 of a name's menu). */
    public static final byte CMD_FRIEND_REQUEST = 63;
    public static final byte CMD_CHAT = 64;
    private static final int TAP_MAP = 1;

    /** Template animations playing on the map (GoiRong_Effect). */
    public Vector activeSkills = new Vector();
    /** Skill projectiles in flight (GoiRong_FlyEffect). */
    public Vector effects = new Vector();
    /** Particles the animations hand over to the map (GoiRong_Particle). */
    public Vector mapEntities = new Vector();
    /** What the map draws this frame, sorted by MyXY.entityOrderAsc. */
    public Vector entities = new Vector();
    /** The map's collision lines (GoiRong_Polygon). */
    public Vector attackTargets = new Vector();
    public Vector cachedItems = new Vector();
    public Vector friendList = new Vector();
    public GoiRong_ObjectTemplate[] battleGroups;
    public Entity hoverEntity;
    public int mobCount;
    public int comboCount;
    /** Tutorial step and sub-step the task helper points for. */
    public int mouseX;
    public int mouseY;
    public long expireTime;
    public int levelExtra;
    public int mapId = -1;
    public String currentMapName = "";
    public MapTemplate currentMap = new MapTemplate(-1);
    public int mapWidth;
    public int mapHeight;
    public TextBox chatInput;
    public boolean isLoadingMap;
    public LoadingMapScreen loadingScreen;
    public GoiRong_MenuBar menuBar;
    private boolean entered;
    private LoadingMapScreen loadingBar;
    private int viewX;
    private int viewY;

    public static GameScreen getInstance() {
        if (instance == null) {
            instance = new GameScreen();
        }
        return instance;
    }

    /** Sizes the map view to the screen. */
    public void initView() {
        if (mapWidth < width) {
            mapWidth = width * 3;
        }
        if (mapHeight < height) {
            mapHeight = height;
        }
        viewX = 0;
        viewY = 0;
    }

    /**
     * Reply to -127 after its status byte: [I charId] + player + [S mapId][U mapName][S x][S y].
     * The character becomes the player's own and stands at (x, y) on that map; the loading bar
     * shows until the map is ready.
     */
    public void enterGame(Message msg) throws IOException {
        GoiRong_Player me = new GoiRong_Player(msg.readInt());
        me.read(msg);
        mapId = msg.readShort();
        currentMapName = msg.readUTF();
        int x = msg.readShort();
        int y = msg.readShort();

        currentMap = new MapTemplate(mapId);
        currentMap.name = currentMapName;
        frameCount = 0;
        activeSkills.clear();
        effects.clear();
        mapEntities.clear();
        entities.clear();
        hoverEntity = null;
        mapWidth = 0;
        mapHeight = 0;
        initView();
        me.setPosition(x, y);
        me.status = 0;
        GoiRong_Player.setInstance(me);
        readWorld(msg);
        centerView();

        removeAllScreens();
        loadingScreen = new LoadingMapScreen(this);
        loadingScreen.loading = true;
        isLoadingMap = true;
        loadingBar = loadingScreen;
        setScreen(loadingScreen);
        entered = true;
    }

    public boolean isReady() {
        return entered && !isLoadingMap;
    }

    public MapTemplate getCurrentMap() {
        return currentMap;
    }

    /** Before a panel opens: the character stops walking. */
    public void refreshInput() {
        GoiRong_Player me = GoiRong_Player.getInstance();
        if (me.status == 2) {
            me.resetState();
        }
    }

    public boolean isFriend(String name) {
        for (int i = 0; i < friendList.size(); i++) {
            if (((GoiRong_MenuItem) friendList.get(i)).name.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public void addEntity(Entity e) {
        if (!entities.contains(e)) {
            entities.add(e);
        }
    }

    public void sortEntities() {
        Collections.sort(entities, MyXY.entityOrderAsc);
    }

    /** The backdrop behind the map and the loading bar: sky over a ground band. */
    public static void drawBackground(Graphics g) {
        int w = DataCenter.gI().width;
        int h = DataCenter.gI().height;
        g.setImage(0xFF24384F);
        g.drawImage(0, 0, w, h);
        g.setImage(0xFF3C5A3A);
        g.drawImage(0, h * 2 / 3, w, h - h * 2 / 3);
    }

    /** Asks the server for panel n of the in-game menus: [S n]. */
    public static void sendSlotClear(int n) {
        sendShorts(CMD_SLOT_CLEAR, new int[] {n});
    }

    /** Asks the server for page p of list t: [S t][S p]. */
    public static void sendSlotPair(int t, int p) {
        sendShorts(CMD_SLOT_PAIR, new int[] {t, p});
    }

    /** Sends command with the values as its payload, one short each (none: an empty message). */
    private static void sendShorts(byte command, int[] values) {
        Message m = null;
        try {
            m = new Message(command);
            for (int i = 0; i < values.length; i++) {
                m.writeShort(values[i]);
            }
            m.sendMessage();
        } catch (Exception e) {
            Utils.printlnException(e);
        } finally {
            if (m != null) {
                m.close();
            }
        }
    }

    /** [U name] */
    public void requestPlayerInfo(String name) {
        sendName(CMD_PLAYER_INFO, name);
    }

    /** Asks the player to be friends: the "Add friend" rows (4001 of a name's menu, 2003 of the match list) call it. [U name] */
    public static void sendRemoveFriend(String name) {
        sendName(CMD_FRIEND_REQUEST, name);
    }

    private static void sendName(byte command, String name) {
        Message m = null;
        try {
            m = new Message(command);
            m.writeUTF(name);
            m.sendMessage();
        } catch (Exception e) {
            Utils.printlnException(e);
        } finally {
            if (m != null) {
                m.close();
            }
        }
    }

    /** Sends the box's text as a chat line [U text] + writeChatRank and empties the box. */
    public void sendChatInput(TextBox box) {
        String text = box.getString().trim();
        if (text.length() == 0) {
            return;
        }
        if (sendChatLine(text)) {
            box.setString("");
        }
    }

    /** [U text] + writeChatRank; false when it could not be sent. */
    private boolean sendChatLine(String text) {
        Message m = null;
        try {
            m = new Message(CMD_CHAT);
            m.writeUTF(text);
            writeChatRank(m);
            m.sendMessage();
            return true;
        } catch (Exception e) {
            Utils.printlnException(e);
        } finally {
            if (m != null) {
                m.close();
            }
        }
        return false;
    }

    /** The chat window, on its first tab. */
    public void openMainScreen() {
        openChat();
    }

    private GoiRong_ChatPanel openChat() {
        GoiRong_ChatPanel chat = GoiRong_ChatPanel.getInstance();
        chat.selectedTab = 0;
        setScreen(chat);
        cachedItems.clear();
        return chat;
    }

    /** The chat window with its input addressed to the named player. */
    public static void showTextInput(String name) {
        getInstance().openChat().setTarget(name);
    }

    public void openMapScreen() {
        setScreen(new GoiRong_MapScreen(this));
    }

    /** The private chat with a player named in a list of the given window (its name menu's 4003). */
    public void openCommandScreen(String name, UIScreen from) {
        showChatScreen(name, new GoiRong_SingleChatPanel(this, 5));
    }

    private void centerView() {
        GoiRong_Player me = GoiRong_Player.getInstance();
        viewX = me.posX - width / 2;
        viewY = me.posY - height * 2 / 3;
        if (viewX > mapWidth - width) {
            viewX = mapWidth - width;
        }
        if (viewX < 0) {
            viewX = 0;
        }
        if (viewY > mapHeight - height) {
            viewY = mapHeight - height;
        }
        if (viewY < 0) {
            viewY = 0;
        }
    }

    public void onEnter() {
    }

    public void update() {
        if (!entered) {
            return;
        }
        if (isLoadingMap && loadingScreen == null) {
            // LoadingMapScreen clears loadingScreen once its bar is full.
            isLoadingMap = false;
            if (loadingBar != null) {
                removeScreenType(loadingBar.direction);
                loadingBar = null;
            }
            menuBar = new GoiRong_MenuBar(this);
            setScreen(menuBar);
        }
        // the tutorial pointer is off unless an open window places it again this frame (they
        // update after this screen), which each does only for the quest step it points for
        DataCenter.gI().taskHelper.show = false;
        GoiRong_Player me = GoiRong_Player.getInstance();
        me.updateState();
        if (me.skillCast != null) {
            me.skillCast.tick(effects, activeSkills);
        }
        for (int i = effects.size() - 1; i >= 0; i--) {
            GoiRong_FlyEffect fly = (GoiRong_FlyEffect) effects.get(i);
            fly.tick();
            if (fly.isFinished()) {
                effects.remove(i);
            }
        }
        for (int i = activeSkills.size() - 1; i >= 0; i--) {
            GoiRong_Effect anim = (GoiRong_Effect) activeSkills.get(i);
            anim.advance();
            if (anim.isFinished()) {
                activeSkills.remove(i);
            }
        }
        for (int i = mapEntities.size() - 1; i >= 0; i--) {
            GoiRong_Particle p = (GoiRong_Particle) mapEntities.get(i);
            p.nextFrame();
            if (p.isFinished()) {
                mapEntities.remove(i);
            }
        }
        centerView();
        entities.clear();
        entities.add(me);
        entities.addAll(mapEntities);
        entities.addAll(effects);
        updateWorld();
        updateFight();
        sortEntities();
    }

    public void paint(Graphics graphics) {
        // A logout asked for (countOutSession set to 50) runs after 50 painted frames, so its
        // alert shows first, as on the other screens.
        if (AppListener.gI().countOutSession > 0) {
            AppListener.gI().countOutSession--;
            if (AppListener.gI().countOutSession == 0) {
                DataCenter.gI().outLogin();
                return;
            }
        }
        drawBackground(graphics);
        if (!entered) {
            return;
        }
        int tx = graphics.translateX;
        int ty = graphics.translateY;
        graphics.translate(-viewX, -viewY);
        GoiRong_Player me = GoiRong_Player.getInstance();
        // markers every 60 px along the ground the player stands on, so walking shows
        graphics.setImage(0xFF4F7449);
        for (int x = 0; x <= mapWidth; x += 60) {
            graphics.drawImage(x, me.posY, 2, 6);
        }
        paintMap(graphics);
        for (int i = 0; i < entities.size(); i++) {
            ((Entity) entities.get(i)).paint2(graphics);
        }
        for (int i = 0; i < activeSkills.size(); i++) {
            ((GoiRong_Effect) activeSkills.get(i)).paint2(graphics);
        }
        paintWorld(graphics);
        paintFight(graphics);
        mFont.drawStringz(mFont.normalFont, graphics, me.name, me.posX, me.getTop() - 14, 2, -1, -16777216);
        graphics.translate(tx - graphics.translateX, ty - graphics.translateY);
        paintHud(graphics);
    }

    /** The whole map is one tap area: it brings the bottom bar back once it has slid away. */
    public Vector createEvents() {
        Vector events = new Vector();
        events.addElement(new GoiRong_TouchRegion(TAP_MAP, 0, 0, width, height, (GoiRong_ScrollView) null, this));
        return events;
    }

    public void handleEvent(GoiRong_TouchRegion event, int x, int y) {
        // a tap on the map walks there (the HUD's Menu button brings the bottom bar back)
        if (event.type == TAP_MAP && isReady()) {
            tapMap(x, y);
            return;
        }
        // Quit's confirm (function menu, System) accepted
        if (event.type == 2991) {
            AppListener.exitApp();
        }
        if (event.type == TAP_MAP && isReady() && !vecScreen.contains(menuBar)) {
            menuBar = new GoiRong_MenuBar(this);
            setScreen(menuBar);
        }
    }

    /**
     * Menu ids the bottom bar routes to this screen (1001-1099): the same panels as the nav
     * buttons of wide windows with the same icons.
     */
    public void handleCommandFrom(int id, Object data, mScreen from) {
        if (id >= HUD_MENU && id <= HUD_CLOSE) {
            handleHudCommand(id);
            return;
        }
        switch (id) {
            case 1035:
                GoiRong_EquipmentPanel.openInventory(this);
                break;
            case 1036:
                openMapScreen();
                break;
            case 1067:
                sendSlotClear(86);
                break;
            case 1033:
                sendSlotClear(88);
                break;
            case 1032:
                setScreen(new GoiRong_AltThirdTabScreen(this));
                break;
            case 1063:
                sendSlotClear(56);
                break;
        }
    }

    public void handleResult(int id, Object result) {
    }

    public void clearFinishedTransition() {
    }

    /** Back asks the logout question of the bottom bar. */
    public void onBackPressed() {
        if (menuBar != null) {
            showAlertWithScreen(Caption.logoutConfirm, 2003, menuBar);
        }
    }

    // the task step the player is on (set by the task messages), null when there is none
    public DataTemplateStep currentStep;
    // id of the item the task helper last pointed at
    public long lastHitTime = -1;

    public DataTemplateStep getCurrentStep() {
        return currentStep;
    }

    /** Uses one unit of a bag item: command 65 [B indexTemp][S index]. */
    public void sendUseItem(Item item) {
        if (item == null) {
            return;
        }
        GoiRong_ItemInfo.sendItemCommand(65, item);
    }

    /**
     * The page where the game's currency is bought: an order of the default pack to the payment
     * service (on the desktop a stand-in that answers unpaid), whose answer is shown.
     */
    public static void openPurchasePage() {
        GoiRong_PaymentService.purchase(-1);
    }

    // ---- the map world: what stands on the map, the HUD, moving and picking up ----

    /** Move: [S x][S y], the own character's position when it stops walking and before a pick-up. */
    public static final byte CMD_MOVE = 1;
    /** Pick up: [I itemId] of an item on the ground the own character touches. */
    public static final byte CMD_PICK_UP = 2;
    /** Ids of the HUD's buttons (captionButtons): bottom bar, next target, chat, act on the target. */
    public static final int HUD_MENU = 1110;
    public static final int HUD_TARGET = 1111;
    public static final int HUD_CHAT = 1112;
    public static final int HUD_GO = 1113;
    /** Ids of the HUD's buffIcon (shows or hides the buff icons) and buttonClose (drops the target). */
    public static final int HUD_BUFFS = 1114;
    public static final int HUD_CLOSE = 1115;
    /** Distance (px) at which the own character touches an item on the ground. */
    private static final int PICK_RANGE = 24;
    /** Length (px) of one step of the joystick or a movement key. */
    private static final int STEP = 30;
    /** The movement keys' KeyInput slots (up, down, left, right) and the way each walks (degrees). */
    private static final int[] MOVE_SLOTS = {2, 8, 4, 6};
    private static final int[] MOVE_ANGLES = {90, 270, 180, 0};
    /** The movement key held down (an index of MOVE_SLOTS), -1 when none. */
    private int heldMove = -1;
    private int heldKey;

    /** The entity the player has selected: the HUD shows it, its label lights up. */
    public Entity focusEntity;
    /** Id of the selected mob, -1 when none (GoiRong_DistanceComparator puts it first). */
    public int selectedIndex = -1;
    /** Other characters, NPCs, mobs and items lying on the ground (ItemMap) of the map. */
    public Vector vCharInMap = new Vector();
    public Vector vNpc = new Vector();
    public Vector vMob = new Vector();
    public Vector vItemMap = new Vector();
    /** Dragon rides on the map (GoiRong_DragonRide). */
    public Vector followers = new Vector();
    /** What blocks walking on the map (closed outlines). */
    public GoiRong_Collision mapCollision = new GoiRong_Collision(new GoiRong_Polygon[0]);
    /** Walk lines a route may follow round what blocks (GoiRong_Zone). */
    public Vector effectList2 = new Vector();
    /** How routes move: 0 on foot (heights are kept valid), other values in free flight. */
    public int barProgress;
    /** Speed a landed dragon ride gives the own character. */
    public int pageCount;
    /** The mark drawn over the selected entity (picture MARK_IMAGE). */
    public GoiRong_FadingImage highlightColor = new GoiRong_FadingImage();
    private static final int MARK_IMAGE = 10;
    /** Timed NPCs (templates 49-52): the level band, and the second their count started. */
    public int partyLeaderId;
    public int partySize;
    /** The row of the match list the player watches (the -7 answer's last byte), -1 none. */
    public int cellHeight = -1;
    /** Jobs the NPCs 38, 36, 23 and 60 run for the player; null when none runs. */
    public GoiRong_TimedEvent buttonB;
    public GoiRong_TimedEvent bootSlot;
    public GoiRong_TimedEvent amuletSlot;
    public GoiRong_TimedEvent buttonD;
    /** The own character's skills (Skill), and the skill template on each shortcut key. */
    public Vector skillList = new Vector();
    public int[] keyCodes = new int[10];
    /**
     * The HUD: status, target and timers (mode 4), the buff icons (mode 6; anchor 4 lays out
     * buffIcon, buttonClose and extraButtons down the right edge) and the skill bar (mode 5).
     */
    public GoiRong_WidgetGroup mainPanel;
    public GoiRong_WidgetGroup effectPanel;
    public GoiRong_WidgetGroup skillBar;
    public GoiRong_Button[] captionButtons;
    public GoiRong_Button buffIcon;
    public GoiRong_Button buttonClose;
    /** More HUD buttons, stacked down the right edge (GoiRong_Button). */
    public Vector extraButtons = new Vector();
    public GoiRong_JoystickPad joystick;
    /** Stage timer of event maps: it runs frameCount ms from lastEventTime (showElapsed: counts up). */
    public int frameCount;
    public long lastEventTime;
    public boolean showElapsed;
    /** Points and counters of event maps. */
    public int countB;
    public int countD;
    private long inputLockedUntil;
    private boolean walking;
    private long routeAskedAt;
    private Vector pickRequested = new Vector();
    private static boolean pathWorkerStarted;

    /**
     * What the -127 reply brings after [S x][S y] (stubs/PROTOCOL.md, World): the map's blocks and
     * walk lines, NPCs, mobs, items on the ground and other characters. Each part is read only
     * while the message has bytes left.
     */
    public void readWorld(Message msg) throws IOException {
        vCharInMap.clear();
        vNpc.clear();
        vMob.clear();
        vItemMap.clear();
        followers.clear();
        effectList2.clear();
        attackTargets.clear();
        pickRequested.clear();
        mapCollision = new GoiRong_Collision(new GoiRong_Polygon[0]);
        focusEntity = null;
        selectedIndex = -1;
        if (msg.available() > 0) {
            mapWidth = msg.readShort();
            mapHeight = msg.readShort();
            GoiRong_Polygon[] blocks = new GoiRong_Polygon[msg.readByte() & 0xFF];
            for (int i = 0; i < blocks.length; i++) {
                blocks[i] = readShape(msg, true);
            }
            mapCollision = new GoiRong_Collision(blocks);
            int n = msg.readByte() & 0xFF;
            for (int i = 0; i < n; i++) {
                GoiRong_Zone line = new GoiRong_Zone();
                GoiRong_Polygon shape = readShape(msg, false);
                line.points = shape.points;
                line.left = shape.left;
                line.top = shape.top;
                line.right = shape.right;
                line.bottom = shape.bottom;
                effectList2.addElement(line);
            }
        }
        if (msg.available() > 0) {
            int n = msg.readByte() & 0xFF;
            for (int i = 0; i < n; i++) {
                byte status = msg.readByte();
                int templateId = msg.readShort();
                int x = msg.readShort();
                int y = msg.readShort();
                vNpc.addElement(new Npc(status, templateId, x, y));
            }
        }
        if (msg.available() > 0) {
            int n = msg.readByte() & 0xFF;
            for (int i = 0; i < n; i++) {
                readMob(msg);
            }
        }
        if (msg.available() > 0) {
            int n = msg.readByte() & 0xFF;
            for (int i = 0; i < n; i++) {
                readItemMap(msg);
            }
        }
        if (msg.available() > 0) {
            int n = msg.readByte() & 0xFF;
            for (int i = 0; i < n; i++) {
                readCharacter(msg);
            }
        }
        if (msg.available() > 0) {
            // the own character's skills, so the shortcut keys cast before Skills is opened
            GoiRong_TalkHandler.readSkills(msg);
        }
        if (!pathWorkerStarted) {
            pathWorkerStarted = true;
            GoiRong_PathFinder.start2();
        }
        GoiRong_PathFinder.stop();
        initHud();
    }

    /** Another character on the map: [I charId] + player + [S x][S y]; it replaces one of that id. */
    public void readCharacter(Message msg) throws IOException {
        GoiRong_Player c = new GoiRong_Player(msg.readInt());
        c.read(msg);
        c.setPosition(msg.readShort(), msg.readShort());
        vCharInMap.removeElement(findCharacter(c.idEntity));
        vCharInMap.addElement(c);
    }

    /** A mob on the map: [I mobId][S templateId][I hp][I hpFull][S x][S y][B levelBoss]. */
    public Mob readMob(Message msg) throws IOException {
        int id = msg.readInt();
        Mob mob = new Mob(msg.readShort());
        mob.id = id;
        mob.idEntity = id;
        mob.hp = msg.readInt();
        mob.hpFull = msg.readInt();
        mob.setPosition(msg.readShort(), msg.readShort());
        mob.levelBoss = msg.readByte();
        vMob.addElement(mob);
        return mob;
    }

    /** An item lying on the map: [I itemId][S itemTemplateId][S x][S y]. */
    public ItemMap readItemMap(Message msg) throws IOException {
        ItemMap item = new ItemMap();
        item.idEntity = msg.readInt();
        item.item = new Item(msg.readShort());
        int x = msg.readShort();
        int y = msg.readShort();
        item.setFlight(x, y, x, y);
        vItemMap.addElement(item);
        return item;
    }

    /**
     * [B nPoints] nPoints x ([S x][S y]) with its bounds. A closed outline gets its first point
     * again at the end and runs clockwise on screen, as GoiRong_Polygon.contains expects.
     */
    private static GoiRong_Polygon readShape(Message msg, boolean closed) throws IOException {
        int n = msg.readByte() & 0xFF;
        MyXY[] pts = new MyXY[n];
        for (int i = 0; i < n; i++) {
            pts[i] = MyXY.of(msg.readShort(), msg.readShort());
        }
        if (closed && n > 2) {
            long area = 0;
            for (int i = 0; i < n; i++) {
                MyXY a = pts[i];
                MyXY b = pts[(i + 1) % n];
                area += (long) a.posX * b.posY - (long) b.posX * a.posY;
            }
            if (area < 0) {
                for (int i = 0; i < n / 2; i++) {
                    MyXY t = pts[i];
                    pts[i] = pts[n - 1 - i];
                    pts[n - 1 - i] = t;
                }
            }
            MyXY[] ring = new MyXY[n + 1];
            System.arraycopy(pts, 0, ring, 0, n);
            ring[n] = MyXY.of(pts[0].posX, pts[0].posY);
            pts = ring;
        }
        GoiRong_Polygon shape = new GoiRong_Polygon();
        shape.points = pts;
        for (int i = 0; i < pts.length; i++) {
            if (i == 0) {
                shape.left = shape.right = pts[0].posX;
                shape.top = shape.bottom = pts[0].posY;
            } else {
                shape.left = (short) Math.min(shape.left, pts[i].posX);
                shape.right = (short) Math.max(shape.right, pts[i].posX);
                shape.top = (short) Math.min(shape.top, pts[i].posY);
                shape.bottom = (short) Math.max(shape.bottom, pts[i].posY);
            }
        }
        return shape;
    }

    /** The HUD groups and buttons, the joystick; made once per map. */
    private void initHud() {
        mainPanel = new GoiRong_WidgetGroup(this, (byte) 0, 4);
        effectPanel = new GoiRong_WidgetGroup(this, (byte) 4, 6);
        captionButtons = new GoiRong_Button[4];
        int x = width - 66;
        int y = height - 110;
        // the HUD paints them; taps reach them through tapMap
        for (int i = 0; i < captionButtons.length; i++) {
            captionButtons[i] = new GoiRong_Button(x + i % 2 * 32, y + i / 2 * 26, 28, 22, Caption.hudButtonLabels[i],
                    this, HUD_MENU + i, 0);
        }
        removeWidget(joystick);
        joystick = new GoiRong_JoystickPad(this);
        addWidget(joystick);
        if (buffIcon == null) {
            buffIcon = new GoiRong_Button(0, 0, 24, 22, Caption.hudBuffLabel, this, HUD_BUFFS, 0);
            buttonClose = new GoiRong_Button(0, 0, 20, 20, "", this, HUD_CLOSE, 0);
            addWidget(buffIcon);
            addWidget(buttonClose);
        }
        // the bar's slots stand by key (slot 0 for key 0, which holds no skill); slots 1-5 in a row
        // left of the buttons
        for (int k = 0; skillBar != null && k < skillBar.skills.size(); k++) {
            removeWidget((GoiRong_Widget) skillBar.skills.elementAt(k));
        }
        skillBar = new GoiRong_WidgetGroup(this, (byte) 5, 5);
        skillBar.skills = new Vector();
        for (int k = 0; k <= 5; k++) {
            skillBar.skills.addElement(new GoiRong_SkillSlot(this, k, x - 162 + k * 26, y + 26));
        }
        Vector slots = new Vector(skillBar.skills.subList(1, 6));
        skillBar.addWidgets(slots);
        for (int k = 0; k < slots.size(); k++) {
            addWidget((GoiRong_Widget) slots.elementAt(k));
        }
    }

    /** True when the segment a-b crosses an edge of something that blocks walking. */
    public boolean hasEdge(MyXY a, MyXY b) {
        GoiRong_Polygon[] blocks = mapCollision == null ? null : mapCollision.polygons;
        for (int i = 0; blocks != null && i < blocks.length; i++) {
            GoiRong_Polygon p = blocks[i];
            if (Math.max(a.posX, b.posX) < p.left || Math.min(a.posX, b.posX) > p.right
                    || Math.max(a.posY, b.posY) < p.top || Math.min(a.posY, b.posY) > p.bottom) {
                continue;
            }
            if (p.firstIntersection(a, b) != null) {
                return true;
            }
        }
        return false;
    }

    /** The entity whose box holds world point (x, y): NPCs, then mobs, items and characters. */
    public Entity findEntityAt(int x, int y) {
        Vector[] lists = {vNpc, vMob, vItemMap, vCharInMap};
        for (int k = 0; k < lists.length; k++) {
            for (int i = 0; i < lists[k].size(); i++) {
                Entity e = (Entity) lists[k].elementAt(i);
                int top = e.getTop();
                int bottom = e.getBottom();
                if (e instanceof ItemMap) {
                    bottom = e.posY;
                }
                if (Utils.inRect(e.getLeft() - 4, top - 4, e.getRight() + 4, bottom + 4, x, y)) {
                    return e;
                }
            }
        }
        return null;
    }

    /** A tap on the map at screen point (x, y): a HUD button there, else a world click. */
    public void tapMap(int x, int y) {
        for (int i = 0; captionButtons != null && i < captionButtons.length; i++) {
            GoiRong_Button b = captionButtons[i];
            if (b.isShown() && Utils.inRect(b.posX, b.posY, b.posX + b.width, b.posY + b.height, x, y)) {
                if (b.isActive()) {
                    mSound.gI().playClick();
                    handleHudCommand(b.actionId);
                }
                return;
            }
        }
        handleWorldClick(x + viewX, y + viewY, true);
    }

    /**
     * A tap on the map at world point (x, y). With select set, an entity there becomes the
     * focus and the character walks up to it (a second tap on the focus acts on it:
     * interactWithFocus); otherwise, or with nothing there, it walks to the point along a found
     * route.
     */
    public void handleWorldClick(int x, int y, boolean select) {
        if (!isReady() || Utils.currentTimeMillis() < inputLockedUntil) {
            return;
        }
        if (select) {
            Entity e = findEntityAt(x, y);
            if (e != null && e == focusEntity && !(e instanceof ItemMap)) {
                interactWithFocus();
                return;
            }
            if (e != null) {
                setFocus(e);
                x = e.posX;
                y = e.posY;
            }
        }
        GoiRong_Player me = GoiRong_Player.getInstance();
        me.resetState();
        walking = true;
        routeAskedAt = Utils.currentTimeMillis();
        GoiRong_PathFinder.setTarget(mapId, x, y);
    }

    public void setFocus(Entity e) {
        focusEntity = e;
        selectedIndex = e instanceof Mob ? ((Mob) e).id : -1;
        GoiRong_Player.getInstance().focusEntity(e);
    }

    /**
     * One step (STEP px) in the given direction (degrees, counter-clockwise from the right, y up),
     * unless something blocks it: the joystick and the movement keys.
     */
    public void walkToward(int angle) {
        if (!isReady() || Utils.currentTimeMillis() < inputLockedUntil) {
            return;
        }
        GoiRong_Player me = GoiRong_Player.getInstance();
        int x = me.posX + (int) Math.round(Math.cos(Math.toRadians(angle)) * STEP);
        int y = me.posY - (int) Math.round(Math.sin(Math.toRadians(angle)) * STEP);
        x = Math.max(0, Math.min(mapWidth, x));
        y = Math.max(1, Math.min(mapHeight - 1, y));
        MyXY to = MyXY.of(x, y);
        if (hasEdge(me, to) || !me.canMoveNext(x, y)) {
            return;
        }
        GoiRong_PathFinder.stop();
        walking = true;
        me.applyAction(new GoiRong_MovingPoint(to.posX, to.posY, me.lastSaveTime, me.lastSaveTime));
    }

    /** The next entity near the own character becomes the focus, nearest first. */
    public void focusNext() {
        Vector near = new Vector();
        near.addAll(vMob);
        near.addAll(vNpc);
        near.addAll(vItemMap);
        near.addAll(vCharInMap);
        if (near.isEmpty()) {
            return;
        }
        Collections.sort(near, new GoiRong_DistanceComparator());
        int i = near.indexOf(focusEntity);
        setFocus((Entity) near.elementAt((i + 1) % near.size()));
    }

    /** One tick of the map: routes, the movement keys, what stands on the map, picking up, the HUD. */
    public void updateWorld() {
        GoiRong_Player me = GoiRong_Player.getInstance();
        DataCenter.gI().xScreen = viewX;
        DataCenter.gI().yScreen = viewY;
        // keys reach the top screen: the map itself or the bottom bar over it
        if (currentScreen == this || (currentScreen != null && currentScreen == menuBar)) {
            GoiRong_KeyInput keys = currentScreen.inputState;
            // a press walks one step; while that key is held (its stored binding,
            // Binary.getArrKeys: up, down, left, right) a step follows each finished one
            for (int d = 0; d < MOVE_SLOTS.length; d++) {
                if (keys.justPressed[MOVE_SLOTS[d]]) {
                    heldMove = d;
                    heldKey = Binary.getArrKeys()[d];
                    walkToward(MOVE_ANGLES[d]);
                }
            }
            if (heldMove >= 0 && me.pendingAction == null && me.status != 2) {
                if (Gdx.input != null && Gdx.input.isKeyPressed(heldKey)) {
                    walkToward(MOVE_ANGLES[heldMove]);
                } else {
                    heldMove = -1;
                }
            }
            // the skill keys 1-5 (KeyInput slots 15-19) cast the skill on that shortcut
            for (int k = 1; k <= 5; k++) {
                if (keys.justPressed[14 + k]) {
                    useShortcut(k);
                }
            }
        }
        if (me.pendingAction == null && GoiRong_PathFinder.hasPath()) {
            GoiRong_PathFinder.advancePath();
        }
        // the route comes from the worker thread, so a fresh request is given time to arrive
        if (walking && me.pendingAction == null && !GoiRong_PathFinder.hasPath() && me.status != 2
                && Utils.currentTimeMillis() - routeAskedAt > 500) {
            walking = false;
            sendShorts(CMD_MOVE, new int[] {me.posX, me.posY});
        }
        for (int i = 0; i < vNpc.size(); i++) {
            ((Npc) vNpc.elementAt(i)).update();
        }
        for (int i = 0; i < vMob.size(); i++) {
            ((Mob) vMob.elementAt(i)).updateState();
        }
        for (int i = 0; i < vCharInMap.size(); i++) {
            ((GoiRong_Player) vCharInMap.elementAt(i)).updateState();
        }
        for (int i = vItemMap.size() - 1; i >= 0; i--) {
            ItemMap item = (ItemMap) vItemMap.elementAt(i);
            item.update();
            if (item.collecting) {
                continue;
            }
            // asked once per touch: walking off the item lets the next touch ask again
            Integer id = new Integer(item.idEntity);
            if (Utils.getRangePositive(me.posX, me.posY, item.posX, item.posY) <= PICK_RANGE) {
                if (!pickRequested.contains(id)) {
                    pickRequested.addElement(id);
                    // the server checks the distance from the position it last heard of
                    sendShorts(CMD_MOVE, new int[] {me.posX, me.posY});
                    sendPickUp(item.idEntity);
                }
            } else {
                pickRequested.removeElement(id);
            }
        }
        for (int i = followers.size() - 1; i >= 0; i--) {
            GoiRong_DragonRide ride = (GoiRong_DragonRide) followers.elementAt(i);
            ride.update();
            if (ride.expired) {
                followers.removeElementAt(i);
            }
        }
        if (focusEntity != null && !vNpc.contains(focusEntity) && !vMob.contains(focusEntity)
                && !vItemMap.contains(focusEntity) && !vCharInMap.contains(focusEntity)) {
            focusEntity = null;
            selectedIndex = -1;
        }
        highlightColor.imageId = MARK_IMAGE;
        highlightColor.color = 60 + DataCenter.gI().tick1 % 20 * 2;
        entities.addAll(vNpc);
        entities.addAll(vMob);
        entities.addAll(vItemMap);
        entities.addAll(vCharInMap);
        if (mainPanel != null) {
            mainPanel.update();
            effectPanel.update();
            skillBar.update();
            buttonClose.setHidden(focusEntity == null);
        }
    }

    /** Under everything (world coordinates): the map's blocks and walk lines. */
    public void paintMap(Graphics g) {
        GoiRong_Polygon[] blocks = mapCollision == null ? null : mapCollision.polygons;
        for (int i = 0; blocks != null && i < blocks.length; i++) {
            GoiRong_Polygon p = blocks[i];
            g.setImage(0x80303030);
            g.drawImage(p.left, p.top, p.right - p.left, p.bottom - p.top);
            g.setImage(0xFF202020);
            for (int k = 0; k < p.points.length - 1; k++) {
                g.drawImagezz(p.points[k].posX, p.points[k].posY, p.points[k + 1].posX, p.points[k + 1].posY);
            }
        }
        g.setImage(0x60E0E0C0);
        for (int i = 0; i < effectList2.size(); i++) {
            MyXY[] pts = ((GoiRong_Zone) effectList2.elementAt(i)).points;
            for (int k = 0; k < pts.length - 1; k++) {
                g.drawImagezz(pts[k].posX, pts[k].posY, pts[k + 1].posX, pts[k + 1].posY);
            }
        }
    }

    /**
     * Over the map (world coordinates): NPCs and items whose pictures are missing as plain
     * blocks, then the labels of NPCs, items and characters.
     */
    public void paintWorld(Graphics g) {
        for (int i = 0; i < vNpc.size(); i++) {
            Npc npc = (Npc) vNpc.elementAt(i);
            try {
                NpcTemplate t = npc.getTemplate();
                if (t.frames == null || t.frames.length == 0) {
                    g.setImage(0xFF8E6E3A);
                    g.drawImage(npc.getLeft(), npc.getTop(), npc.width, npc.height);
                }
                npc.paint(g);
            } catch (Exception e) {
                Utils.printlnException(e);
            }
        }
        for (int i = 0; i < vItemMap.size(); i++) {
            ItemMap item = (ItemMap) vItemMap.elementAt(i);
            if (ImageCenter.getImage(item.item.getItemTemplate().idIcon) == ImageCenter.imgClean) {
                g.setImage(0xFFE0B020);
                g.drawImage(item.posX - 5, item.posY - 10, 10, 10);
            }
            item.paint(g);
        }
        for (int i = 0; i < vCharInMap.size(); i++) {
            GoiRong_Player c = (GoiRong_Player) vCharInMap.elementAt(i);
            mFont.drawStringz(mFont.normalFont, g, c.name, c.posX, c.getTop() - 14, 2,
                    c == focusEntity ? -6488 : -1, -16777216);
        }
        // rides whose pictures are missing: a long body under the rider
        g.setImage(0xFF6A4FB0);
        for (int i = 0; i < followers.size(); i++) {
            GoiRong_DragonRide ride = (GoiRong_DragonRide) followers.elementAt(i);
            g.drawImage(ride.posX - 28, ride.posY - 10, 56, 12);
        }
    }

    /** The HUD over everything, in screen coordinates. */
    public void paintHud(Graphics g) {
        if (mainPanel != null) {
            effectPanel.paint2(g);
            skillBar.paint2(g);
            mainPanel.paint2(g);
        }
    }

    /** Taps of the HUD's buttons. */
    public void handleHudCommand(int id) {
        switch (id) {
            case HUD_MENU:
                if (!vecScreen.contains(menuBar)) {
                    menuBar = new GoiRong_MenuBar(this);
                    setScreen(menuBar);
                }
                break;
            case HUD_TARGET:
                focusNext();
                break;
            case HUD_CHAT:
                openMainScreen();
                break;
            case HUD_GO:
                // acts on the focus as a second tap on it does; an item is walked to
                if (focusEntity instanceof ItemMap) {
                    handleWorldClick(focusEntity.posX, focusEntity.posY, false);
                } else if (focusEntity != null) {
                    interactWithFocus();
                }
                break;
            case HUD_BUFFS:
                effectPanel.setShown(!effectPanel.isExpanded());
                break;
            case HUD_CLOSE:
                setFocus(null);
                break;
        }
    }

    /** The own character or another one on the map with that id, or null. */
    public GoiRong_Player findCharacter(int charId) {
        GoiRong_Player me = GoiRong_Player.getInstance();
        if (me.idEntity == charId) {
            return me;
        }
        for (int i = 0; i < vCharInMap.size(); i++) {
            if (((GoiRong_Player) vCharInMap.elementAt(i)).idEntity == charId) {
                return (GoiRong_Player) vCharInMap.elementAt(i);
            }
        }
        return null;
    }

    /** Push 1 [I charId][S x][S y]: another character walks to (x, y). */
    public void readMove(Message msg) throws IOException {
        int charId = msg.readInt();
        short x = msg.readShort();
        short y = msg.readShort();
        for (int i = 0; i < vCharInMap.size(); i++) {
            GoiRong_Player c = (GoiRong_Player) vCharInMap.elementAt(i);
            if (c.idEntity == charId) {
                c.moveTo(x, y, true);
                return;
            }
        }
    }

    /**
     * Reply 2 [B status] 0 -> [I itemId][I charId]: the item flies to that character and then
     * leaves the map; 1 -> [I itemId][U text]: it stays, and the text shows.
     */
    public void readPickUp(Message msg) throws IOException {
        byte status = msg.readByte();
        int itemId = msg.readInt();
        ItemMap item = null;
        for (int i = 0; i < vItemMap.size(); i++) {
            if (((ItemMap) vItemMap.elementAt(i)).idEntity == itemId) {
                item = (ItemMap) vItemMap.elementAt(i);
            }
        }
        if (status != 0) {
            showMessage(msg.readUTF(), -1);
            return;
        }
        int charId = msg.readInt();
        if (item == null) {
            return;
        }
        Entity to = GoiRong_Player.getInstance();
        for (int i = 0; i < vCharInMap.size(); i++) {
            if (((GoiRong_Player) vCharInMap.elementAt(i)).idEntity == charId) {
                to = (Entity) vCharInMap.elementAt(i);
            }
        }
        item.playerId = charId;
        item.setFlight(to.posX, to.posY - 20, item.posX, item.posY);
        item.collecting = true;
        if (focusEntity == item) {
            focusEntity = null;
        }
    }

    private static void sendPickUp(int itemId) {
        Message m = null;
        try {
            m = new Message(CMD_PICK_UP);
            m.writeInt(itemId);
            m.sendMessage();
        } catch (Exception e) {
            Utils.printlnException(e);
        } finally {
            if (m != null) {
                m.close();
            }
        }
    }

    /** Whether the own character may fight the other one: on event and arena maps. */
    public boolean canAttackPlayer(GoiRong_Player p) {
        return p != null && !p.isMyChar() && getCurrentMap().isSpecialMap();
    }

    /** The HUD's warning blinks while the own character is below a fifth of its hp. */
    public static boolean isAlertShown() {
        GoiRong_Player me = GoiRong_Player.getInstance();
        return me.maxHp > 0 && me.hp > 0 && me.hp < me.maxHp / 5;
    }

    /** The own character's skill of the given index, or null. */
    public Skill findSkillById(int index) {
        for (int i = 0; i < skillList.size(); i++) {
            Skill s = (Skill) skillList.elementAt(i);
            if (s.index == index) {
                return s;
            }
        }
        return null;
    }

    /** Height of the bottom bar while it is shown, else 0. */
    public int getBottomHeight() {
        return menuBar != null && vecScreen.contains(menuBar) ? menuBar.height : 0;
    }

    /** Taps on the map are ignored for the next ms milliseconds (a ride mounting). */
    public void setDelay(int ms) {
        inputLockedUntil = Utils.currentTimeMillis() + ms;
    }

    /** After a ride: taps work again and the HUD shows. */
    public void resetState() {
        inputLockedUntil = 0;
        if (mainPanel != null) {
            mainPanel.setShown(true);
        }
    }

    // the items of the last list the server sent for an item catalogue (GoiRong_ItemCatalog)
    public Vector buffs = new Vector();

    // ---- rankings, events, rewards and the wheels ----

    /** The lucky wheel's state (server answers to 72 and 74). */
    public GoiRong_WheelState avatarStyle = new GoiRong_WheelState();
    /** The lucky wheel's last tab, reopened next time. */
    public int minPending;
    /** Badges of the lucky wheel's tabs (server answers to 72, 74, -21): bit 1 the wheel, bit 2 the roll tab. */
    public int fullSetState;
    /** Set while some event or achievement reward can be claimed (GoiRong_RewardPanel). */
    public boolean isDead;
    /** Set while a watched match's map is on its way (answer to -7). */
    public static boolean loading;

    public static int getFullSetState() {
        return getInstance().fullSetState;
    }

    /** Opens a private chat panel with name. */
    public void showChatScreen(String name, mScreen2 panel) {
        GoiRong_ChatState.targetName = name;
        setScreen(panel);
    }

    // ---- fighting, NPC talk, quests and the function menu (stubs/PROTOCOL.md, Fighting and NPCs) ----

    /** Talk to an NPC: [S templateId]; the answer (GoiRong_TalkHandler) opens its menu or dialogue. */
    public static final byte CMD_NPC_TALK = 20;
    /** Ask a player to be friends: [U name]. */
    public static final byte CMD_ADD_FRIEND = 34;
    /** The chat command of the player menu (id 54): [U name]. */
    public static final byte CMD_CHAT_COMMAND = 35;
    /** The two answers of the event notice (GoiRong_ChoiceDialog), no payload. */
    public static final byte CMD_ACTION_48 = 48;
    public static final byte CMD_ACTION_49 = 49;
    /** The ids (OptionMenu's actions) of each group of the function menu (Caption.functionMenuGroups). */
    public static final int[][] FUNCTION_MENU_IDS = {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 16},
            {200, 201, 202, 203, 204, 205, 206, 207, 208, 209},
            {9, 301, 302, 303},
            {401, 402},
            {601, 602, 603},
            {900, 901, 902, 903, 904, 905, 906}};
    /** The ids of the menu of another player, one per Caption.playerMenuOptions row. */
    public static final int[] PLAYER_MENU_IDS = {50, 52, 54, 58, 60, 61, 63, 4002, 4003, 4004};
    /** Distance (px) within which the own character talks to an NPC. */
    private static final int TALK_RANGE = 40;
    /** Frames a killed mob stays on the map before it goes. */
    private static final int DEATH_FRAMES = 15;
    /** The record the shortcut keys' skills are kept in, one per character (its id follows). */
    private static final String SKILL_SLOTS_RECORD = "skill_slots";

    /** The event the two-choice notice asks about ("" when none). */
    public static String pendingMessage = "";
    /** The task the player is on (mouseX is its id, mouseY the step), null when none. */
    public DataTemplateTask currentQuestTask;
    /** The bag slot the item menu (OptionMenu actionCode 30000) acts on. */
    public int selectedItemIndex = -1;
    /** The box of the selected bag item; dropped when that item is used up. */
    public mScreen healthBar;
    /** The walk up to a target before a cast (one tick per frame in updateFight). */
    public GoiRong_SkillApproach pendingApproach;
    private Vector dyingMobs = new Vector();
    private boolean skillSlotsLoaded;

    public DataTemplateTask getCurrentQuestTask() {
        return currentQuestTask;
    }

    /** The player is on step stepIndex of task (null: no task); the task helper follows it. */
    public void setQuest(DataTemplateTask task, int stepIndex) {
        currentQuestTask = task;
        if (task == null) {
            mouseX = -1;
            mouseY = -1;
            currentStep = null;
        } else {
            mouseX = task.id;
            mouseY = stepIndex;
            currentStep = task.getStep(stepIndex);
        }
        // the hand-in panel belongs to a step that asks for items: it closes once there is none
        if (currentStep == null || !currentStep.isItemStep()) {
            closeScreens(GoiRong_QuestItemPanel.class);
        }
    }

    /** Closes the open windows of that kind. */
    public void closeScreens(Class kind) {
        for (int i = vecScreen.size() - 1; i >= 0; i--) {
            if (kind.isInstance(vecScreen.elementAt(i))) {
                ((UIScreen) vecScreen.elementAt(i)).close();
            }
        }
    }

    /** The NPC of that template on this map, or null. */
    public Npc getNpcById(int templateId) {
        for (int i = 0; i < vNpc.size(); i++) {
            Npc npc = (Npc) vNpc.elementAt(i);
            if (npc.templateId == templateId) {
                return npc;
            }
        }
        return null;
    }

    public int getSelectedItemIndex() {
        return selectedItemIndex;
    }

    /** Talk to an NPC: [S templateId]. */
    public static void requestNpcInteract(Npc npc) {
        if (npc == null) {
            return;
        }
        sendShorts(CMD_NPC_TALK, new int[] {npc.templateId});
    }

    /** [U name] */
    public static void sendAddFriend(String name) {
        sendName(CMD_ADD_FRIEND, name);
    }

    /** [U name] */
    public void sendChatCommand(String name) {
        sendName(CMD_CHAT_COMMAND, name);
    }

    /** A private chat window with the named player: it shows the private log (its lines go to rank 5). */
    public void showChatScreen(String name, UIScreen chat) {
        GoiRong_ChatState.targetName = name;
        if (chat instanceof GoiRong_ChatPanel) {
            ((GoiRong_ChatPanel) chat).selectedTab = 1;
        }
        setScreen(chat);
    }

    public void sendAction48() {
        sendShorts(CMD_ACTION_48, new int[0]);
    }

    public void sendAction49() {
        sendShorts(CMD_ACTION_49, new int[0]);
    }

    /**
     * The skill template on each shortcut key (keyCodes), read once from the own character's record
     * "skill_slots" + its id ("a,b,c..."); with no record, key i (1-5) gets skillList's element i, as the shortcut
     * dialog keeps them; element 0 (the basic attack) is on no key.
     */
    public int[] loadSkillSlots() {
        if (!skillSlotsLoaded) {
            skillSlotsLoaded = true;
            for (int i = 0; i < keyCodes.length; i++) {
                keyCodes[i] = -1;
            }
            String saved = Binary.readUTF(SKILL_SLOTS_RECORD + GoiRong_Player.getInstance().idEntity);
            if (saved != null && saved.length() > 0) {
                String[] parts = Utils.spilt(saved, ",");
                for (int i = 0; i < parts.length && i < keyCodes.length; i++) {
                    try {
                        keyCodes[i] = Integer.parseInt(parts[i].trim());
                    } catch (Exception e) {
                        Utils.printlnException(e);
                    }
                }
            } else {
                for (int i = 1; i <= 5 && i < skillList.size(); i++) {
                    keyCodes[i] = ((Skill) skillList.elementAt(i)).isSkillTemplate;
                }
            }
        }
        return keyCodes;
    }

    /** The skill list changed (the server's list): shortcuts that were never saved follow it. */
    public void reloadSkillSlots() {
        skillSlotsLoaded = false;
    }

    /** After the shortcuts changed: they are saved, and the panels over the map close. */
    public void resetAndClose() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < keyCodes.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(keyCodes[i]);
        }
        Binary.writeUTF(SKILL_SLOTS_RECORD + GoiRong_Player.getInstance().idEntity, sb.toString());
        removeAllScreens();
    }

    /** The top of the function menu (its groups). */
    public void openFunctionMenu() {
        setScreen(new GoiRong_FunctionMenu(this));
    }

    /** One group of the function menu: OptionMenu with the group's ids. */
    public void openFunctionMenu(int group) {
        String[][] rows = {Caption.functionMenuMain, Caption.functionMenuCommunity, Caption.functionMenuLists,
                Caption.functionMenuBoards, Caption.functionMenuExchange, Caption.functionMenuSystem};
        if (group < 0 || group >= rows.length) {
            return;
        }
        setScreen(new OptionMenu(this, Caption.functionMenuGroups[group], rows[group], FUNCTION_MENU_IDS[group]));
    }

    /** The menu of another player (add friend, chat, info...): OptionMenu with that player as target. */
    public void openPlayerMenu(GoiRong_Player player) {
        if (player == null || player.isMyChar()) {
            return;
        }
        setScreen(new OptionMenu(this, player.name, Caption.playerMenuOptions, PLAYER_MENU_IDS, player));
    }

    /**
     * Acts on the selected entity: talks to an NPC (within TALK_RANGE), attacks a mob, or opens
     * the menu of another player.
     */
    public void interactWithFocus() {
        Entity e = focusEntity;
        GoiRong_Player me = GoiRong_Player.getInstance();
        if (e instanceof Npc) {
            if (Utils.getRangePositive(me.posX, me.posY, e.posX, e.posY) < TALK_RANGE) {
                requestNpcInteract((Npc) e);
            } else {
                handleWorldClick(e.posX, e.posY, false);
            }
        } else if (e instanceof Mob) {
            attack(e);
        } else if (e instanceof GoiRong_Player) {
            if (canAttackPlayer((GoiRong_Player) e)) {
                attack(e);
            } else {
                openPlayerMenu((GoiRong_Player) e);
            }
        }
    }

    /**
     * The skill an attack uses: the one on shortcut key 1, else the first attack skill the
     * character has, else the first attack skill of the skill table; null when there is none.
     */
    public Skill getAttackSkill() {
        int[] slots = loadSkillSlots();
        for (int i = 0; i < skillList.size(); i++) {
            Skill s = (Skill) skillList.elementAt(i);
            if (s.isSkillTemplate == slots[1] && !s.isBuff()) {
                return s;
            }
        }
        for (int i = 0; i < skillList.size(); i++) {
            Skill s = (Skill) skillList.elementAt(i);
            if (!s.isBuff()) {
                return s;
            }
        }
        Skill[] all = DataCenter.gI().allSkills;
        for (int i = 0; all != null && i < all.length; i++) {
            if (all[i] != null && all[i].type == 0 && all[i].name.length() > 0) {
                return all[i];
            }
        }
        return null;
    }

    /**
     * The own character attacks target with its attack skill once the skill is ready: it walks
     * up to the target first (GoiRong_SkillApproach), then casts (GoiRong_SkillCast sends the
     * attack, command 22).
     */
    public void attack(Entity target) {
        cast(target, getAttackSkill());
    }

    /** The own character's skill on shortcut key (keyCodes), or null. */
    public Skill getShortcutSkill(int key) {
        int[] slots = loadSkillSlots();
        for (int i = 0; key >= 0 && key < slots.length && i < skillList.size(); i++) {
            Skill s = (Skill) skillList.elementAt(i);
            if (s.isSkillTemplate == slots[key]) {
                return s;
            }
        }
        return null;
    }

    /**
     * The skill on shortcut key (1-5, keyCodes): a buff on the own character, another skill on
     * the selected mob or character.
     */
    public void useShortcut(int key) {
        Skill s = getShortcutSkill(key);
        if (s != null) {
            cast(s.isBuff() ? GoiRong_Player.getInstance() : focusEntity, s);
        }
    }

    private void cast(Entity target, Skill skill) {
        GoiRong_Player me = GoiRong_Player.getInstance();
        if (target == null || skill == null || target.isDead() || me.skillCast != null || skill.getRemainingTime() > 0) {
            return;
        }
        try {
            skill.time = Utils.currentTimeMillis() + skill.coolDown;
            GoiRong_SkillApproach approach = new GoiRong_SkillApproach();
            approach.character = me;
            approach.target = target;
            approach.battleSkillTemplate = skill;
            pendingApproach = approach.approach() ? approach : null;
        } catch (Exception e) {
            me.skillCast = null;
            me.resetState();
            Utils.printlnException(e);
        }
    }

    /**
     * Reply 22 with status 0, after [S skillIndex][B kind][I targetId]: [I damage][I hp], the
     * target's hp after the hit, and for a buff [I ms] it lasts (a buff icon of the HUD). The
     * damage floats up; a mob at 0 hp dies.
     */
    public void readSkillResult(Message msg) throws IOException {
        int skillIndex = msg.readShort();
        byte kind = msg.readByte();
        int targetId = msg.readInt();
        int damage = msg.readInt();
        int hp = msg.readInt();
        Entity target = null;
        if (kind == 1) {
            for (int i = 0; i < vMob.size(); i++) {
                Mob mob = (Mob) vMob.elementAt(i);
                if (mob.id == targetId) {
                    mob.hp = hp;
                    target = mob;
                }
            }
        } else {
            GoiRong_Player me = GoiRong_Player.getInstance();
            if (me.idEntity == targetId) {
                me.hp = hp;
                target = me;
            }
            for (int i = 0; i < vCharInMap.size(); i++) {
                GoiRong_Player c = (GoiRong_Player) vCharInMap.elementAt(i);
                if (c.idEntity == targetId) {
                    c.hp = hp;
                    target = c;
                }
            }
        }
        if (target == null) {
            return;
        }
        if (msg.available() > 0) {
            ((GoiRong_Player) target).addEffect(skillIndex, msg.readInt());
        }
        target.playHurt();
        GoiRong_FloatingText.add("-" + damage, target, target.height, 0);
        if (target instanceof Mob && hp <= 0 && !dyingMobs.contains(target)) {
            target.frameTick = 0;
            dyingMobs.addElement(target);
            if (focusEntity == target) {
                focusEntity = null;
                selectedIndex = -1;
            }
        }
    }

    /** One frame of fighting: the walk up to a target, the floating damage, dying mobs. */
    public void updateFight() {
        if (pendingApproach != null) {
            try {
                if (!pendingApproach.approach()) {
                    pendingApproach = null;
                }
            } catch (Exception e) {
                pendingApproach = null;
                GoiRong_Player.getInstance().resetState();
                Utils.printlnException(e);
            }
        }
        GoiRong_FloatingText.update();
        for (int i = dyingMobs.size() - 1; i >= 0; i--) {
            Mob mob = (Mob) dyingMobs.elementAt(i);
            if (mob.frameTick >= DEATH_FRAMES || !vMob.contains(mob)) {
                vMob.removeElement(mob);
                dyingMobs.removeElementAt(i);
            }
        }
    }

    /** The floating damage, in map coordinates. */
    public void paintFight(Graphics g) {
        GoiRong_FloatingText.draw(g);
    }

    // ---- the shop and the market ----

    /** The market's listings of the page shown (answer to 101) and the player's own (answer to 100). */
    public GoiRong_MailItem[] effectSprites = new GoiRong_MailItem[0];
    public GoiRong_MailItem[] bossSprites = new GoiRong_MailItem[0];
    /** The shop's tab shown last, so a new shop opens on it. */
    public int maxPending;
    /** The market's filter (radio choice) sent with each page request. */
    public int cursorY;
    /** The clan coin and the diamonds (shop prices buyTienClan / buyKimCuong are paid in them). */
    public long pendingLevel;
    public long pendingWidth;

    // the option converter (GoiRong_OptionConvertDialog): converting is active until guildId and
    // may not be activated again before guildRank (both seconds since the epoch; the answer to -24)
    public int guildId;
    public int guildRank;

    /**
     * After the "show guide" box changed (GoiRong_GuideDialog): the tutorial pointer is taken off
     * the screen; with the guide on, the next step that needs it shows it again.
     */
    public void initUi() {
        DataCenter.gI().taskHelper.show = false;
        DataCenter.gI().taskHelper.animating = false;
    }

    // ---- friends, party, chat and mail (stubs/PROTOCOL.md, Social and mail) ----

    /** The text of the input dialog (GoiRong_InputDialog): [U text]. */
    public static final byte CMD_TEXT = 16;
    /** The private chat with a player ([U name]; the party panel's friend row "Chat"). */
    public static final byte CMD_PRIVATE_CHAT = 15;

    /** The open chat window (it registers itself), null when none is open. */
    public GoiRong_ChatPanel chatScreen;
    /** The channel (send rank) chat goes to while no chat window is open (the window's first log sets it). */
    public byte actionId;
    /** The chat window keeps its logs scrolled to the newest line (config 6). */
    public boolean autoSkill = mConfig.gI().readBoolean(6);
    /**
     * Until when (ms) the chat window's extras (ready-made texts, a line's options) may be used;
     * after it the chosen prefix and its request are dropped. The server may shorten it (64).
     */
    public long cameraY = Long.MAX_VALUE;
    public int pendingRequestId = -1;
    public String chatPrefix = "";
    /** Enemies (GoiRong_NameEntry: selected = online); friendList holds the friends (GoiRong_MenuItem). */
    public Vector enemies = new Vector();
    /** The player's party (empty when in none). */
    public GoiRong_PartyGroup party = new GoiRong_PartyGroup();
    /** The mailbox (GoiRong_RewardEntry), newest first. */
    public Vector friendList2 = new Vector();
    /** The names mail was last sent to (kept per character by GoiRong_MailCompose). */
    public Vector chatMessages = new Vector();

    /** A chat line typed in the platform's text dialog: as the chat window's Send (64). */
    public static void sendChatMessage(String text) {
        getInstance().sendChatLine(text);
    }

    /**
     * [B rank][U to] after a chat line's text: the open chat window's channel (its option bar),
     * else actionId; to is the private chat's partner (rank 5), else "".
     */
    public void writeChatRank(Message m) throws IOException {
        int rank = chatScreen != null ? chatScreen.rankBar.selection.value : actionId;
        m.writeByte(rank);
        m.writeUTF(rank == 5 ? GoiRong_ChatState.targetName : "");
    }

    /** [U text] */
    public static void sendText(String text) {
        sendName(CMD_TEXT, text);
    }

    // ---- the party panel (GoiRong_PartyPanel) ----
    /** Ask to join the party led by a player: [U leader's name]. */
    public static final byte CMD_JOIN_PARTY = 40;
    /** The party panel's "auto fight" box (client side only, kept while the game runs). */
    public boolean flagC;

    /** [U name] */
    public static void joinParty(String name) {
        sendName(CMD_JOIN_PARTY, name);
    }
}
