package valvonix.sg316;

/**
 * The item panels that change items (enhance, refine, option upgrades, option convert, fuse,
 * fusion): opens them when the server names one (talk part OPEN_PANEL) and reads the server's
 * answers to their commands into the open panel. Layouts: stubs/PROTOCOL.md, Upgrades.
 */
public final class GoiRong_UpgradeHandler {
    // talk part kind: [B panel] (+ [B indexTemp][S index] of the item for OPTION_CONVERT)
    public static final byte OPEN_PANEL = 9;
    public static final int ENHANCE = 0;
    public static final int REFINE = 1;
    public static final int UPGRADE = 2;
    public static final int OPTION_UPGRADE = 3;
    public static final int OPTION_CONVERT = 4;
    public static final int FUSE = 5;
    public static final int FUSION = 6;
    public static final int FUSION_DIALOG = 7;
    public static final int UPGRADE_DIALOG = 8;

    // the two items and the material of GoiRong_UpgradeDialog, after its confirm
    public static final byte CMD_UPGRADE_TWO = 70;

    // result status: 0 refused (nothing changed), 1 success, 2 failure, 3 severe failure (refine),
    // 4 asks to confirm (-46: OK sends -69)
    public static final int REFUSED = 0;
    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;
    public static final int SEVERE_FAILURE = 3;
    public static final int CONFIRM = 4;

    // the animation played over the result slot
    public static final int RESULT_EFFECT = 502;

    /** Opens panel over the game screen; the option converter reads the place of its item. */
    public static void openPanel(int panel, Message msg) throws java.io.IOException {
        GameScreen gs = GameScreen.getInstance();
        switch (panel) {
            case ENHANCE:
                gs.setScreen(new GoiRong_EnhanceTab(gs));
                break;
            case REFINE:
                gs.setScreen(new GoiRong_RefineTab(gs));
                break;
            case UPGRADE:
                gs.setScreen(new GoiRong_UpgradePanel(gs));
                break;
            case OPTION_UPGRADE:
                gs.setScreen(new GoiRong_OptionUpgradePanel(gs));
                break;
            case OPTION_CONVERT: {
                Item item = findItem(msg.readByte(), msg.readShort());
                if (item != null) {
                    gs.setScreen(new GoiRong_OptionConvertDialog(gs, item));
                }
                break;
            }
            case FUSE:
                gs.setScreen(new GoiRong_FusePanel(gs));
                break;
            case FUSION:
                gs.setScreen(new GoiRong_FusionPanel(gs));
                break;
            case FUSION_DIALOG:
                gs.setScreen(new GoiRong_FusionDialog(gs));
                break;
            case UPGRADE_DIALOG:
                gs.setScreen(new GoiRong_UpgradeDialog(gs));
                break;
            case GoiRong_ItemPanelHandler.COMBINE: // combine, remove lines, inscribe, merge, renew (GoiRong_ItemPanelHandler)
            case GoiRong_ItemPanelHandler.OPTION_REMOVE:
            case GoiRong_ItemPanelHandler.INSCRIBE:
            case GoiRong_ItemPanelHandler.MERGE:
            case GoiRong_ItemPanelHandler.RENEW:
            case GoiRong_ItemPanelHandler.RENEW_TAB:
                GoiRong_ItemPanelHandler.openPanel(panel, msg);
                break;
            default:
                break;
        }
    }

    /** The player's item at a place, or null. */
    public static Item findItem(int indexTemp, int index) {
        Item[] place = GoiRong_Player.getInstance().getBag(indexTemp);
        return place != null && index >= 0 && index < place.length ? place[index] : null;
    }

    /** The open screen of that class over the current screen, or null. */
    public static mScreen2 find(Class type) {
        MainScreen cur = DataCenter.gI().currentScreen;
        for (int i = 0; cur != null && i < cur.vecScreen.size(); i++) {
            Object o = cur.vecScreen.elementAt(i);
            if (type.isInstance(o)) {
                return (mScreen2) o;
            }
        }
        return null;
    }

    /**
     * An answer to an item panel's command (it carries the command's id). False when it is not
     * for a panel that is open (-25 then is a talk answer: the bag item menu sends -25 too).
     */
    public static boolean read(Message msg) throws java.io.IOException {
        switch (msg.command) {
            case -44: {
                GoiRong_EnhanceTab p = (GoiRong_EnhanceTab) find(GoiRong_EnhanceTab.class);
                int status = readResult(msg);
                if (p != null) {
                    p.onResult(status);
                }
                break;
            }
            case 107: {
                GoiRong_RefineTab p = (GoiRong_RefineTab) find(GoiRong_RefineTab.class);
                int status = msg.readByte();
                String text = msg.readUTF();
                if (status != REFUSED) {
                    readItems(msg);
                    GoiRong_Player.getInstance().power = msg.readLong();
                }
                if (p != null) {
                    p.onResult(status);
                }
                showText(text);
                break;
            }
            case -46:
            case -69: {
                GoiRong_UpgradePanel p = (GoiRong_UpgradePanel) find(GoiRong_UpgradePanel.class);
                int status = msg.readByte();
                String text = msg.readUTF();
                if (status == CONFIRM) {
                    if (p != null) {
                        DataCenter.gI().currentScreen.showConfirm(text, 2001, p);
                    }
                    break;
                }
                if (status != REFUSED) {
                    readItems(msg);
                }
                if (p != null) {
                    p.onResult(status);
                }
                showText(text);
                break;
            }
            case -42: {
                GoiRong_OptionUpgradePanel p = (GoiRong_OptionUpgradePanel) find(GoiRong_OptionUpgradePanel.class);
                int status = readResult(msg);
                if (p != null) {
                    p.onResult(status);
                }
                break;
            }
            case 13: {
                GoiRong_OptionConvertDialog p = (GoiRong_OptionConvertDialog) find(GoiRong_OptionConvertDialog.class);
                if (msg.readByte() == REFUSED) {
                    showText(msg.readUTF());
                    break;
                }
                Item preview = new Item();
                preview.read(msg);
                if (p != null) {
                    p.showPreview(preview);
                }
                break;
            }
            case 14: {
                GoiRong_OptionConvertDialog p = (GoiRong_OptionConvertDialog) find(GoiRong_OptionConvertDialog.class);
                int status = readResult(msg);
                if (p != null) {
                    p.onResult(status);
                }
                break;
            }
            case -24: {
                int status = msg.readByte();
                String text = msg.readUTF();
                if (status != REFUSED) {
                    GameScreen.getInstance().guildId = msg.readInt();
                    GameScreen.getInstance().guildRank = msg.readInt();
                    GoiRong_Player.getInstance().readMoney(msg);
                }
                showText(text);
                break;
            }
            case -25: {
                GoiRong_FusePanel p = (GoiRong_FusePanel) find(GoiRong_FusePanel.class);
                if (p == null) {
                    return false;
                }
                int status = readResult(msg);
                if (status != REFUSED) {
                    p.onResult(status, msg.readByte(), msg.readByte());
                }
                break;
            }
            case -47: {
                GoiRong_FusionPanel p = (GoiRong_FusionPanel) find(GoiRong_FusionPanel.class);
                if (p == null) {
                    return false;
                }
                if (msg.readByte() == REFUSED) {
                    p.onPrice(0, null);
                    showText(msg.readUTF());
                    break;
                }
                int cost = msg.readInt();
                int indexTemp = msg.readByte();
                int index = msg.readShort();
                p.onPrice(cost, p.findFodder(indexTemp, index));
                break;
            }
            case -50: {
                GoiRong_FusionPanel p = (GoiRong_FusionPanel) find(GoiRong_FusionPanel.class);
                if (p == null) {
                    return false;
                }
                int status = readResult(msg);
                p.onResult(status);
                break;
            }
            case -43: {
                GoiRong_FusionDialog p = (GoiRong_FusionDialog) find(GoiRong_FusionDialog.class);
                int status = readResult(msg);
                if (p != null) {
                    p.onResult(status);
                }
                break;
            }
            case CMD_UPGRADE_TWO: {
                GoiRong_UpgradeDialog p = (GoiRong_UpgradeDialog) find(GoiRong_UpgradeDialog.class);
                int status = readResult(msg);
                if (p != null) {
                    p.onResult(status);
                }
                break;
            }
            default:
                return false;
        }
        relist();
        return true;
    }

    /**
     * The common answer: [B status][U text], and unless refused the item lists and the balances
     * (GoiRong_Player.readItems, readMoney). The text shows as a message; returns the status.
     */
    static int readResult(Message msg) throws java.io.IOException {
        int status = msg.readByte();
        String text = msg.readUTF();
        if (status != REFUSED) {
            readItems(msg);
        }
        showText(text);
        return status;
    }

    /** Item lists and then the balances; the open panels list the bag again afterwards. */
    static void readItems(Message msg) throws java.io.IOException {
        GoiRong_Player.getInstance().readItems(msg);
        GoiRong_Player.getInstance().readMoney(msg);
    }

    /** Shows text as a message over the current screen (nothing when it is empty). */
    static void showText(String text) {
        MainScreen cur = DataCenter.gI().currentScreen;
        if (cur != null && text != null && text.length() > 0) {
            cur.showMessage(text, -1);
        }
    }

    /** Lists the bag of every open tab panel again (after the held items were refreshed). */
    public static void relist() {
        MainScreen cur = DataCenter.gI().currentScreen;
        for (int i = 0; cur != null && i < cur.vecScreen.size(); i++) {
            Object o = cur.vecScreen.elementAt(i);
            if (o instanceof GoiRong_TabPanel) {
                ((GoiRong_TabPanel) o).loadItems();
            }
        }
    }

    private GoiRong_UpgradeHandler() {
    }
}
