package valvonix.sg316;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The game's shared state: screen size and zoom, the current screen, the server list and the
 * connection target, the data server address, and the template tables read by loadData.
 */
public final class DataCenter {

    private static DataCenter instance;

    /** Name of the template data record (shipped as a resource, replaced by downloads). */
    public static final String DATA_RECORD = "arr_data";

    public static boolean loaded;
    public static boolean liteMode;
    public static int autoLoginRetries;
    public static int autoSelectState;
    public static boolean hideNames;
    public static int resourceVersion;

    private static volatile boolean dataLoaded;

    // frame and screen
    public MainScreen currentScreen;
    public int width = 480;
    public int height = 320;
    public int zoomLevelGame = 1;
    public int zoomLevelCanvas = 1;
    public int tick1;
    public int tick2;
    public TaskHelperPoint taskHelper = new TaskHelperPoint();
    public int xScreen;
    public int yScreen;

    // client and version
    public int ver1 = 1;
    public int ver2 = 100;
    public byte typeOS = 0;
    public String abcdefg = "sg316";
    public boolean altClient;
    public String clientInfo = "desktop";
    public String deviceInfo = System.getProperty("os.name", "desktop");

    // servers
    public String serverUrl;
    public String dataPath = "pack/";
    public String ipServer;
    public int portServer;
    public Server currentServer;
    public ArrayServer[] arrayServer = new ArrayServer[0];
    public Server uiButton3;
    public boolean changingServer;
    public boolean autoLoginStopped;
    public boolean disconnectRequested;
    public boolean needImageDownload;
    public boolean currentTask;

    // template tables (loadData)
    public GoiRong_CharTemplate[] classes = new GoiRong_CharTemplate[0];
    public Skill[] allSkills = new Skill[0];
    public Vector skillArray = new Vector();
    public GoiRong_EffectTemplate[] effectTemplates = new GoiRong_EffectTemplate[0];
    public GoiRong_AnimTemplate[] animTemplates = new GoiRong_AnimTemplate[0];
    public GoiRong_Animation[] animations = new GoiRong_Animation[0];
    public MobTemplate[] mobTemplates = new MobTemplate[0];
    public ItemOptionTemplate[] itemOptionTemplates = new ItemOptionTemplate[0];
    public RankTemplate[] rankTemplates = new RankTemplate[0];
    public GoiRong_ItemEntry[] itemTemplates = new GoiRong_ItemEntry[0];
    public NpcTemplate[] cooldown = new NpcTemplate[0];
    public MapTemplate[] templates = new MapTemplate[0];
    /** Experience needed for each level. */
    public long[] expLevels = new long[0];
    /** Icon image infos by image id. */
    public Hashtable uiButton1 = new Hashtable();
    /** Buff templates (Effect), by id. */
    public EffectTemplate[] buffTemplates = new EffectTemplate[0];

    private DataCenter() {
        serverUrl = System.getProperty("sg316.data", "http://127.0.0.1:19129/");
        if (!serverUrl.endsWith("/")) {
            serverUrl += "/";
        }
    }

    public static DataCenter gI() {
        if (instance == null) {
            synchronized (DataCenter.class) {
                if (instance == null) {
                    instance = new DataCenter();
                }
            }
        }
        return instance;
    }

    /*------------------------------------------ flags ------------------------------------------*/

    /** True once the template data has been read. */
    public static boolean loadDone() {
        return dataLoaded;
    }

    /** The simple (phone) character select layout; the desktop uses the full one. */
    public static boolean isSimpleMode() {
        return false;
    }

    public static boolean isLowEnd() {
        return false;
    }

    /** The item popup's name for isHelperDisabled: it places the task helper only while the helper is on. */
    public static boolean isLocked() {
        return isHelperDisabled();
    }

    /** Npc icons are left out when there is no icon info to place them with. */
    public static boolean shouldSkipIcons() {
        return gI().uiButton1.isEmpty();
    }

    /** True while sound must stay silent (the app in the background); never on the desktop. */
    public static boolean l() {
        return false;
    }

    /** The stored version of a data pack, 0 when none is stored. */
    public static int getVersion(String name) {
        int v = Binary.readInt("ver_" + name);
        return v < 0 ? 0 : v;
    }

    /** The level a power (experience) amount reaches, by expLevels: "Lv 5". */
    public String getStrPowerWithLevel(long power) {
        int level = 1;
        for (int i = 0; i < expLevels.length && power >= expLevels[i]; i++) {
            power -= expLevels[i];
            level++;
        }
        return "Lv " + level;
    }

    /** A power amount in short form after a space: " (12.3K)". */
    public static String getStrPower(long power) {
        String s;
        if (power >= 1000000000L) {
            s = shortForm(power, 1000000000L) + "B";
        } else if (power >= 1000000L) {
            s = shortForm(power, 1000000L) + "M";
        } else if (power >= 1000L) {
            s = shortForm(power, 1000L) + "K";
        } else {
            s = Long.toString(power);
        }
        return " (" + s + ")";
    }

    private static String shortForm(long value, long unit) {
        long tenths = value * 10 / unit;
        return tenths % 10 == 0 ? Long.toString(tenths / 10) : (tenths / 10) + "." + (tenths % 10);
    }

    /*----------------------------------------- servers -----------------------------------------*/

    /**
     * Builds the server list from the setting sg316.server ("host:port", several separated by
     * commas; default this machine, port 19128) and picks the last used server, else the first.
     */
    public void loadArrServer() {
        String setting = System.getProperty("sg316.server", "127.0.0.1:19128");
        String[] entries = setting.split(",");
        Vector list = new Vector();
        for (int i = 0; i < entries.length; i++) {
            String e = entries[i].trim();
            if (e.length() == 0) {
                continue;
            }
            String host = e;
            int port = 19128;
            int colon = e.lastIndexOf(':');
            if (colon > 0) {
                host = e.substring(0, colon);
                try {
                    port = Integer.parseInt(e.substring(colon + 1).trim());
                } catch (Exception ex) {
                    Utils.printlnException(ex);
                }
            }
            Server s = new Server(list.size(), "Server " + (list.size() + 1), host, port);
            s.message = "NEW";
            list.addElement(s);
        }
        if (list.isEmpty()) {
            list.addElement(new Server(0, "Server 1", "127.0.0.1", 19128));
        }
        ArrayServer group = new ArrayServer();
        group.name = "Servers";
        group.server = new Server[list.size()];
        list.copyInto(group.server);
        arrayServer = new ArrayServer[] { group };

        Server chosen = group.server[0];
        String last = Binary.readUTF("arr_server");
        if (last != null) {
            for (int i = 0; i < group.server.length; i++) {
                if ((group.server[i].ipServer + ":" + group.server[i].portServer).equalsIgnoreCase(last)) {
                    chosen = group.server[i];
                    break;
                }
            }
        }
        currentServer = chosen;
        ipServer = chosen.ipServer;
        portServer = chosen.portServer;
    }

    /** Makes the server the one to connect to and remembers it as the last server. */
    public void setServer(Server server) {
        if (server == null) {
            return;
        }
        currentServer = server;
        ipServer = server.ipServer;
        portServer = server.portServer;
        Binary.writeUTF("arr_server", server.ipServer + ":" + server.portServer);
    }

    /**
     * Ends the session and goes back to the login screen, or to the update check when an update
     * was asked for.
     */
    public void outLogin() {
        try {
            if (Session.gI().isConnected()) {
                // the handler then knows the close was asked for
                disconnectRequested = true;
                Session.gI().clean();
            }
        } catch (Exception e) {
            Utils.printlnException(e);
        }
        boolean update = CheckVersionScreen.startUpdate;
        CheckVersionScreen.startUpdate = false;
        CheckVersionScreen.logoutRequested = false;
        CheckVersionScreen.restartRequested = false;
        CheckVersionScreen.backFromCharScreen = false;
        CheckVersionScreen.charScreenOpened = false;
        CheckVersionScreen.state = CheckVersionScreen.loginState;
        if (update) {
            currentScreen = new CheckVersionScreen();
            return;
        }
        LoginScreen login = LoginPCScreen.getLoginScreen();
        login.removeAllScreens();
        currentScreen = login;
    }

    /*------------------------------------------ data ------------------------------------------*/

    /**
     * Reads the template tables from the arr_data record, a text file: "[name]" starts a section,
     * each other line is one record with its fields separated by "|", and "#" starts a comment.
     * Sections and records this client does not know are skipped.
     */
    public synchronized void loadData(boolean force) {
        if (dataLoaded && !force) {
            return;
        }
        byte[] data = Binary.read(DATA_RECORD);
        if (data == null) {
            Utils.printlnError("no template data (" + DATA_RECORD + ")");
            dataLoaded = true;
            return;
        }
        String section = "";
        String[] lines;
        try {
            lines = new String(data, "UTF-8").split("\n");
        } catch (Exception e) {
            Utils.printlnException(e);
            lines = new String[0];
        }
        Vector classList = new Vector();
        Vector skillList = new Vector();
        Vector animList = new Vector();
        Vector effectList = new Vector();
        Vector animTemplateList = new Vector();
        Vector animationList = new Vector();
        Vector mobList = new Vector();
        Vector optionList = new Vector();
        Vector rankList = new Vector();
        Vector itemList = new Vector();
        Vector npcList = new Vector();
        Vector mapList = new Vector();
        Vector expList = new Vector();
        Vector names = new Vector();
        Vector exp = new Vector();
        Vector cost = new Vector();
        Vector gold = new Vector();
        itemWeights = new int[0];
        int skillCount = 0;
        GoiRong_SkillAnimation anim = null;
        Vector variants = null;
        for (int n = 0; n < lines.length; n++) {
            String line = lines[n].trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).trim();
                continue;
            }
            String[] f = Utils.spilt(line, "|");
            try {
                if (section.equals("classes")) {
                    GoiRong_CharTemplate t = new GoiRong_CharTemplate();
                    t.id = num(f[0]);
                    t.name = f[1];
                    t.layer = (short) num(f[2]);
                    put(classList, t.id, t);
                } else if (section.equals("skills")) {
                    if (f[0].equals("size")) {
                        skillCount = num(f[1]);
                        continue;
                    }
                    Skill s = new Skill();
                    s.index = num(f[0]);
                    s.name = f[1];
                    s.level = num(f[2]);
                    s.levelNeed = num(f[3]);
                    s.rangeDoc = num(f[4]);
                    s.isSkillTemplate = num(f[5]);
                    s.type = num(f[6]);
                    s.coolDown = num(f[7]);
                    s.iconId = (short) num(f[8]);
                    put(skillList, s.index, s);
                } else if (section.equals("skillAnimations")) {
                    if (f[0].equals("anim")) {
                        anim = new GoiRong_SkillAnimation();
                        anim.id = (short) num(f[1]);
                        anim.hitAnimId = num(f[2]);
                        anim.hitEffectId = num(f[3]);
                        anim.mode = num(f[4]);
                        anim.frames = new GoiRong_SkillFrame[0][];
                        variants = new Vector();
                        put(animList, anim.id, anim);
                    } else if (f[0].equals("frame") && anim != null) {
                        int v = num(f[1]);
                        while (variants.size() <= v) {
                            variants.addElement(new Vector());
                        }
                        GoiRong_SkillFrame fr = new GoiRong_SkillFrame();
                        fr.charFrame = (short) num(f[2]);
                        fr.animId = (short) num(f[3]);
                        fr.animX = (short) num(f[4]);
                        fr.animY = (short) num(f[5]);
                        fr.effectId = (short) num(f[6]);
                        fr.effectX = (short) num(f[7]);
                        fr.effectY = (short) num(f[8]);
                        ((Vector) variants.elementAt(v)).addElement(fr);
                        anim.frames = new GoiRong_SkillFrame[variants.size()][];
                        for (int i = 0; i < anim.frames.length; i++) {
                            Vector frames = (Vector) variants.elementAt(i);
                            anim.frames[i] = new GoiRong_SkillFrame[frames.size()];
                            frames.copyInto(anim.frames[i]);
                        }
                    }
                } else if (section.equals("effects")) {
                    GoiRong_EffectTemplate t = new GoiRong_EffectTemplate();
                    t.id = num(f[0]);
                    t.type = num(f[1]);
                    t.cols = num(f[2]);
                    t.rows = num(f[3]);
                    t.sizeX = num(f[4]);
                    t.offsetX = num(f[5]);
                    t.offsetY = num(f[6]);
                    t.startX = num(f[7]);
                    t.startY = num(f[8]);
                    t.nextEffectId = num(f[9]);
                    t.spinImage = num(f[10]) != 0;
                    t.trailDelay = num(f[11]);
                    t.isPvp = num(f[12]) != 0;
                    t.tileData = shortRows(f.length > 13 ? f[13] : "");
                    t.collisionData = shortRows(f.length > 14 ? f[14] : "");
                    put(effectList, t.id, t);
                } else if (section.equals("animTemplates")) {
                    GoiRong_AnimTemplate t = new GoiRong_AnimTemplate();
                    t.id = num(f[0]);
                    t.type = num(f[1]);
                    short[][] parts = shortRows(f.length > 2 ? f[2] : "");
                    t.items = new GoiRong_EffectPart[parts.length];
                    for (int i = 0; i < parts.length; i++) {
                        t.items[i] = new GoiRong_EffectPart();
                        t.items[i].spriteId = parts[i][0];
                        t.items[i].priority = (byte) parts[i][1];
                        t.items[i].offsetX = parts[i][2];
                        t.items[i].offsetY = parts[i][3];
                    }
                    put(animTemplateList, t.id, t);
                } else if (section.equals("animations")) {
                    GoiRong_Animation a = new GoiRong_Animation();
                    a.priority = num(f[1]);
                    short[][] frames = shortRows(f.length > 2 ? f[2] : "");
                    a.frames = new GoiRong_AnimationFrame[frames.length];
                    a.frameCount = frames.length;
                    for (int i = 0; i < frames.length; i++) {
                        a.frames[i] = new GoiRong_AnimationFrame();
                        a.frames[i].imageId = frames[i][0];
                        a.frames[i].offsetX = frames[i][1];
                        a.frames[i].offsetY = frames[i][2];
                        a.frames[i].duration = (byte) frames[i][3];
                    }
                    put(animationList, num(f[0]), a);
                } else if (section.equals("mobs")) {
                    MobTemplate t = new MobTemplate();
                    t.id = num(f[0]);
                    t.name = f[1];
                    t.type = num(f[2]);
                    t.width = num(f[3]);
                    t.height = num(f[4]);
                    t.speedMoveByte = num(f[5]);
                    t.imageId = (short) num(f[6]);
                    t.idIconChar = (short) num(f[7]);
                    t.sizeIcon = num(f[8]);
                    put(mobList, t.id, t);
                } else if (section.equals("itemOptions")) {
                    ItemOptionTemplate t = new ItemOptionTemplate(num(f[0]));
                    t.type = (byte) num(f[1]);
                    t.level = (byte) num(f[2]);
                    t.name = f[3];
                    t.strData = f.length > 4 ? f[4] : "";
                    put(optionList, t.id, t);
                } else if (section.equals("items")) {
                    // id|type|name|level|icon|effect|class|detail|options ("optionId,value;...")
                    GoiRong_ItemEntry t = new GoiRong_ItemEntry();
                    t.templateId = (short) num(f[0]);
                    t.type = num(f[1]);
                    t.name = f[2];
                    t.level = num(f[3]);
                    t.idIcon = (short) num(f[4]);
                    t.effectId = (short) num(f[5]);
                    t.charClass = num(f[6]);
                    t.detail = f.length > 7 ? f[7] : "";
                    short[][] opts = shortRows(f.length > 8 ? f[8] : "");
                    t.options = new GoiRong_ItemOption[opts.length];
                    for (int i = 0; i < opts.length; i++) {
                        t.options[i] = new GoiRong_ItemOption(opts[i][0]);
                        t.options[i].optionValue = opts[i].length > 1 ? opts[i][1] : 0;
                    }
                    put(itemList, t.templateId, t);
                } else if (section.equals("upgrade")) {
                    readUpgradeRecord(f);
                } else if (section.equals("ranks")) {
                    RankTemplate t = new RankTemplate();
                    t.id = num(f[0]);
                    t.name = f[1];
                    t.rank = num(f[2]);
                    t.levelNeed = num(f[3]);
                    put(rankList, t.id, t);
                } else if (section.equals("npcs")) {
                    NpcTemplate t = new NpcTemplate(num(f[0]));
                    t.name = f[1];
                    t.width = (short) num(f[2]);
                    t.height = (short) num(f[3]);
                    t.numOfHP = num(f[4]);
                    t.numOfExp = num(f[5]);
                    t.detail = f[6];
                    t.idIconChar = (short) num(f[7]);
                    t.sizeIcon = (short) num(f[8]);
                    t.iconCount = (short) num(f[9]);
                    t.frameIndexes = shortRows(f.length > 10 ? f[10] : "");
                    put(npcList, t.id, t);
                } else if (section.equals("maps")) {
                    MapTemplate t = new MapTemplate(num(f[0]));
                    t.name = f[1];
                    t.type = (byte) num(f[2]);
                    t.typePlanet = (byte) num(f[3]);
                    t.typeArrMap = (short) num(f[4]);
                    put(mapList, t.id, t);
                } else if (section.equals("optionItems")) {
                    OptionItemTemplate t = new OptionItemTemplate();
                    t.name = f[0];
                    t.itemId = num(f[1]);
                    names.addElement(t);
                } else if (section.equals("expLevels") || section.equals("expTable") || section.equals("costTable")
                        || section.equals("levelCosts")) {
                    Vector list = section.equals("expLevels") ? expList : section.equals("expTable") ? exp
                            : section.equals("costTable") ? cost : gold;
                    for (int i = 0; i < f.length; i++) {
                        list.addElement(Long.valueOf(f[i].trim()));
                    }
                }
            } catch (Exception e) {
                Utils.printlnError(DATA_RECORD + " line " + (n + 1) + ": " + e);
            }
        }

        classes = new GoiRong_CharTemplate[classList.size()];
        classList.copyInto(classes);
        // every skill index up to the table size is a skill, blank where the data has none
        while (skillList.size() < skillCount) {
            skillList.addElement(null);
        }
        allSkills = new Skill[skillList.size()];
        skillList.copyInto(allSkills);
        for (int i = 0; i < allSkills.length; i++) {
            if (allSkills[i] == null) {
                allSkills[i] = new Skill();
                allSkills[i].index = i;
            }
        }
        skillArray = animList;
        // effect 0 is read before its id is checked, so every slot holds a template
        effectTemplates = new GoiRong_EffectTemplate[Math.max(1, effectList.size())];
        effectList.copyInto(effectTemplates);
        for (int i = 0; i < effectTemplates.length; i++) {
            if (effectTemplates[i] == null) {
                effectTemplates[i] = new GoiRong_EffectTemplate();
                effectTemplates[i].id = i;
            }
        }
        animTemplates = new GoiRong_AnimTemplate[animTemplateList.size()];
        animTemplateList.copyInto(animTemplates);
        animations = new GoiRong_Animation[animationList.size()];
        animationList.copyInto(animations);
        mobTemplates = new MobTemplate[mobList.size()];
        mobList.copyInto(mobTemplates);
        itemOptionTemplates = new ItemOptionTemplate[optionList.size()];
        optionList.copyInto(itemOptionTemplates);
        // every option id up to the largest is a template (the fusion panel reads every name), blank where none
        for (int i = 0; i < itemOptionTemplates.length; i++) {
            if (itemOptionTemplates[i] == null) {
                itemOptionTemplates[i] = new ItemOptionTemplate(i);
                itemOptionTemplates[i].name = "";
                itemOptionTemplates[i].strData = "";
            }
        }
        rankTemplates = new RankTemplate[rankList.size()];
        rankList.copyInto(rankTemplates);
        // every id up to the largest is a template, blank where the data has none
        itemTemplates = new GoiRong_ItemEntry[itemList.size()];
        itemList.copyInto(itemTemplates);
        for (int i = 0; i < itemTemplates.length; i++) {
            if (itemTemplates[i] == null) {
                itemTemplates[i] = new GoiRong_ItemEntry();
                itemTemplates[i].templateId = (short) i;
            }
        }
        cooldown = new NpcTemplate[npcList.size()];
        npcList.copyInto(cooldown);
        templates = new MapTemplate[mapList.size()];
        mapList.copyInto(templates);
        expLevels = longs(expList);
        optionItems = new OptionItemTemplate[names.size()];
        names.copyInto(optionItems);
        expTable = longs(exp);
        costTable = longs(cost);
        long[] levels = longs(gold);
        levelCosts = new int[levels.length];
        for (int i = 0; i < levels.length; i++) {
            levelCosts[i] = (int) levels[i];
        }
        dataLoaded = true;
    }

    /** The Long values of list. */
    private static long[] longs(Vector list) {
        long[] result = new long[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Long) list.elementAt(i)).longValue();
        }
        return result;
    }

    private static int num(String s) {
        return Integer.parseInt(s.trim());
    }

    /** Puts the record at its id, growing the list with empty slots. */
    private static void put(Vector list, int id, Object record) {
        while (list.size() <= id) {
            list.addElement(null);
        }
        list.setElementAt(record, id);
    }

    /** "1,2;3,4" gives {{1,2},{3,4}}; an empty field gives no rows. */
    private static short[][] shortRows(String field) {
        field = field.trim();
        if (field.length() == 0) {
            return new short[0][];
        }
        String[] rows = Utils.spilt(field, ";");
        short[][] result = new short[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            String[] values = Utils.spilt(rows[i], ",");
            result[i] = new short[values.length];
            for (int j = 0; j < values.length; j++) {
                result[i][j] = (short) num(values[j]);
            }
        }
        return result;
    }

    /**
     * The player turned the task helper off: config 34 is the guide window's "show guide" box
     * (unset counts as on).
     */
    public static boolean isHelperDisabled() {
        return mConfig.gI().readByte(34) == 0;
    }

    /** The game waits for the server or a map: a wait screen is up, or the map is loading. */
    public boolean isBusy() {
        if (currentScreen == null) {
            return false;
        }
        if (currentScreen.currentScreen instanceof WaitLoadingScreen) {
            return true;
        }
        return currentScreen instanceof GameScreen && ((GameScreen) currentScreen).isLoadingMap;
    }

    /**
     * The lucky wheel's prizes: rows 0-3 the amount of each reward type for the won row (0 the
     * best, 6 the last), row 4 the bet multiplier of that row.
     */
    public int[][] rewardTable = {
        {1000000, 500000, 200000, 100000, 50000, 20000, 10000},
        {100, 50, 20, 10, 5, 2, 1},
        {5000000, 2000000, 1000000, 500000, 200000, 100000, 50000},
        {50, 20, 10, 5, 3, 2, 1},
        {100, 50, 20, 10, 5, 2, 1}
    };

    // ---- the item panels' rules (section [upgrade] of arr_data) ----

    // refine weight of each item template id (0: not a refine material)
    public int[] itemWeights = new int[0];
    // refine, per level reached (0..14): what it costs (power) and the material weight of a 100% rate;
    // A weapons, B other equipment, C jewellery (Item.isTypeA/B/C)
    public int[] powerTierA = new int[15];
    public int[] powerTierB = new int[15];
    public int[] powerTierC = new int[15];
    public int[] costTierA = new int[15];
    public int[] costTierB = new int[15];
    public int[] costTierC = new int[15];
    // option upgrade: materials option level n takes (index n, 1..17)
    public int[] upgradeCosts = new int[18];

    /** A record of [upgrade]: "weight|itemId|value", or "tableName|v0,v1,..." for the tables above. */
    private void readUpgradeRecord(String[] f) {
        if (f[0].equals("weight")) {
            int id = num(f[1]);
            if (itemWeights.length <= id) {
                int[] grown = new int[id + 1];
                System.arraycopy(itemWeights, 0, grown, 0, itemWeights.length);
                itemWeights = grown;
            }
            itemWeights[id] = num(f[2]);
            return;
        }
        String[] v = Utils.spilt(f[1], ",");
        int[] table = new int[v.length];
        for (int i = 0; i < v.length; i++) {
            table[i] = num(v[i]);
        }
        if (f[0].equals("powerTierA")) {
            powerTierA = table;
        } else if (f[0].equals("powerTierB")) {
            powerTierB = table;
        } else if (f[0].equals("powerTierC")) {
            powerTierC = table;
        } else if (f[0].equals("costTierA")) {
            costTierA = table;
        } else if (f[0].equals("costTierB")) {
            costTierB = table;
        } else if (f[0].equals("costTierC")) {
            costTierC = table;
        } else if (f[0].equals("upgradeCosts")) {
            upgradeCosts = table;
        }
    }

    /** The item template of that name (case ignored), or null. */
    public GoiRong_ItemEntry findItemTemplate(String name) {
        for (int i = 0; name != null && i < itemTemplates.length; i++) {
            if (itemTemplates[i] != null && name.equalsIgnoreCase(itemTemplates[i].name)) {
                return itemTemplates[i];
            }
        }
        return null;
    }

    /** The guide (task helper) has nothing left to point for: the player is on no task. */
    public boolean isTutorialDone() {
        return GameScreen.getInstance().currentQuestTask == null;
    }

    /** Lists of choices for drop-downs; optionListIndex picks the one the market searches by (item kinds). */
    public String[][] optionLists = {com.tgame.model.Caption.marketKinds};
    public int optionListIndex;

    // the upgrade panels' tables (arr_data sections of the same names): the item each inscribed
    // option line gives; the merge experience by item template id, also the threshold of each
    // level; the merge cost by level; the gold each level of a removed option line is worth
    public OptionItemTemplate[] optionItems = new OptionItemTemplate[0];
    public long[] expTable = new long[0];
    public long[] costTable = new long[0];
    public int[] levelCosts = new int[0];
}
