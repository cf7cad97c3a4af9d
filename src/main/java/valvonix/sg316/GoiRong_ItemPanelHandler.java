package valvonix.sg316;

import java.io.IOException;

/**
 * The item panels that combine, take option lines off, inscribe, merge, renew, trade in, submit
 * and exchange items: opens them when the server names one (the talk part
 * GoiRong_UpgradeHandler.OPEN_PANEL with the panel numbers below) and reads the server's answers
 * to their commands into the open panel. Layouts: stubs/PROTOCOL.md, More upgrades.
 */
public final class GoiRong_ItemPanelHandler {
    // panels of the talk part OPEN_PANEL (after the ones of GoiRong_UpgradeHandler)
    public static final int COMBINE = 9;
    public static final int OPTION_REMOVE = 10;
    public static final int INSCRIBE = 11;
    // + [Z fill the grid from the bag at once]
    public static final int MERGE = 12;
    // + [B indexTemp][S index] of the item put in its slot
    public static final int RENEW = 13;
    public static final int RENEW_TAB = 14;

    // the commands answered here
    public static final byte CMD_COMBINE = -45;
    public static final byte CMD_OPTION_REMOVE = -47;
    public static final byte CMD_INSCRIBE_PREVIEW = -52;
    public static final byte CMD_INSCRIBE = -51;
    public static final byte CMD_MERGE = 108;
    public static final byte CMD_RENEW = -40;
    public static final byte CMD_RENEW_TAB = -41;
    public static final byte CMD_TRADE_IN = -86;
    public static final byte CMD_SUBMIT = -53;
    public static final byte CMD_EXCHANGE = -20;
    public static final byte CMD_EXCHANGE_COMBINE = -34;

    /** Opens panel over the game screen; the merge panel reads its fill flag, the renew panel its item. */
    public static void openPanel(int panel, Message msg) throws IOException {
        GameScreen gs = GameScreen.getInstance();
        switch (panel) {
            case COMBINE:
                gs.setScreen(new GoiRong_CombinePanel(gs));
                break;
            case OPTION_REMOVE:
                gs.setScreen(new GoiRong_OptionRemovePanel(gs));
                break;
            case INSCRIBE:
                gs.setScreen(new GoiRong_InscribePanel(gs));
                break;
            case MERGE:
                GoiRong_ScreenState.pendingMergeFill = msg.readBoolean();
                gs.setScreen(new GoiRong_MergeScreen(gs));
                break;
            case RENEW: {
                Item item = GoiRong_UpgradeHandler.findItem(msg.readByte(), msg.readShort());
                GoiRong_RenewPanel p = new GoiRong_RenewPanel(gs);
                gs.setScreen(p);
                if (item != null) {
                    p.hold(p.skillArray, 0, item);
                }
                break;
            }
            case RENEW_TAB:
                gs.setScreen(new GoiRong_RenewTab(gs));
                break;
            default:
                break;
        }
    }

    /**
     * The answer to one of these panels' commands (it carries the command's id), given to the
     * open panel. False when no panel that sends that id is open (-47, -53 and -34 are other
     * panels' ids too).
     */
    public static boolean read(Message msg) throws IOException {
        switch (msg.command) {
            case CMD_COMBINE: {
                GoiRong_CombinePanel p = (GoiRong_CombinePanel) GoiRong_UpgradeHandler.find(GoiRong_CombinePanel.class);
                int status = GoiRong_UpgradeHandler.readResult(msg);
                if (p == null || status == GoiRong_UpgradeHandler.REFUSED) {
                    break;
                }
                // the prize slot (0: nothing won) and the item won
                p.selectedIndex = 0;
                p.selectedItem = null;
                if (status == GoiRong_UpgradeHandler.SUCCESS) {
                    p.selectedIndex = msg.readByte();
                    p.selectedItem = readItem(msg);
                }
                // the grid is the bag's shards (a panel of one tab): relisting below fills it again
                p.effect = new GoiRong_Effect(GoiRong_UpgradeHandler.RESULT_EFFECT, 0, 0);
                break;
            }
            case CMD_OPTION_REMOVE: {
                GoiRong_OptionRemovePanel p = (GoiRong_OptionRemovePanel) GoiRong_UpgradeHandler.find(GoiRong_OptionRemovePanel.class);
                if (p == null) {
                    return false;
                }
                if (GoiRong_UpgradeHandler.readResult(msg) == GoiRong_UpgradeHandler.REFUSED) {
                    break;
                }
                // the source went back to the bag changed; the result slot keeps the preview
                p.busy = true;
                p.lastActionTime[0] = null;
                p.effectAnim = new GoiRong_Effect(GoiRong_UpgradeHandler.RESULT_EFFECT, 0, 0);
                break;
            }
            case CMD_INSCRIBE_PREVIEW: {
                GoiRong_InscribePanel p = (GoiRong_InscribePanel) GoiRong_UpgradeHandler.find(GoiRong_InscribePanel.class);
                Item[] items = null;
                if (msg.readByte() == GoiRong_UpgradeHandler.REFUSED) {
                    GoiRong_UpgradeHandler.showText(msg.readUTF());
                } else {
                    items = new Item[msg.readByte()];
                    for (int i = 0; i < items.length; i++) {
                        items[i] = readItem(msg);
                    }
                }
                if (p != null) {
                    p.lockedResult = items == null || items.length == 0 ? null : items;
                }
                return true;
            }
            case CMD_INSCRIBE: {
                GoiRong_InscribePanel p = (GoiRong_InscribePanel) GoiRong_UpgradeHandler.find(GoiRong_InscribePanel.class);
                if (GoiRong_UpgradeHandler.readResult(msg) == GoiRong_UpgradeHandler.REFUSED || p == null) {
                    break;
                }
                // the source is in the bag again, changed: the panel lets go of it on the next tab change
                p.waitingConfirm = true;
                p.lockedResult = null;
                p.effectAnim = new GoiRong_Effect(GoiRong_UpgradeHandler.RESULT_EFFECT, 0, 0);
                break;
            }
            case CMD_MERGE: {
                GoiRong_MergeScreen p = (GoiRong_MergeScreen) GoiRong_UpgradeHandler.find(GoiRong_MergeScreen.class);
                int status = GoiRong_UpgradeHandler.readResult(msg);
                if (p == null || status == GoiRong_UpgradeHandler.REFUSED) {
                    break;
                }
                // the merged items are used up; success names the item they became
                for (int i = 0; i < p.mergeItems.length; i++) {
                    p.mergeItems[i] = null;
                }
                p.selectedItem = status == GoiRong_UpgradeHandler.SUCCESS ? readItem(msg) : null;
                p.effect = new GoiRong_Effect(GoiRong_UpgradeHandler.RESULT_EFFECT, 0, 0);
                break;
            }
            case CMD_RENEW: {
                GoiRong_RenewPanel p = (GoiRong_RenewPanel) GoiRong_UpgradeHandler.find(GoiRong_RenewPanel.class);
                if (GoiRong_UpgradeHandler.readResult(msg) == GoiRong_UpgradeHandler.REFUSED || p == null) {
                    break;
                }
                // the renewed item: in the bag again, shown in the result slot
                p.waiting = true;
                p.item = readItem(msg);
                p.skillArray[0] = null;
                p.effect = new GoiRong_Effect(GoiRong_UpgradeHandler.RESULT_EFFECT, 0, 0);
                break;
            }
            case CMD_RENEW_TAB: {
                GoiRong_RenewTab p = (GoiRong_RenewTab) GoiRong_UpgradeHandler.find(GoiRong_RenewTab.class);
                if (GoiRong_UpgradeHandler.readResult(msg) == GoiRong_UpgradeHandler.REFUSED || p == null) {
                    break;
                }
                p.locked = true;
                p.selectedItem = readItem(msg);
                p.skillArray[0] = null;
                p.effect = new GoiRong_Effect(GoiRong_UpgradeHandler.RESULT_EFFECT, 0, 0);
                break;
            }
            case CMD_TRADE_IN: {
                GoiRong_TradeInPanel p = (GoiRong_TradeInPanel) GoiRong_UpgradeHandler.find(GoiRong_TradeInPanel.class);
                int status = GoiRong_UpgradeHandler.readResult(msg);
                if (p == null || status == GoiRong_UpgradeHandler.REFUSED) {
                    break;
                }
                // the traded items are used up; success names the item received
                p.refreshHeld(p.skillArray);
                if (status == GoiRong_UpgradeHandler.SUCCESS) {
                    p.selectedItem = readItem(msg);
                    p.selectedIndex = 0;
                }
                p.effect = new GoiRong_Effect(GoiRong_UpgradeHandler.RESULT_EFFECT, 0, 0);
                break;
            }
            case CMD_SUBMIT: {
                // with a top ranking panel open, -53 is its rows (GoiRong_EventHandler)
                GoiRong_MaterialSubmit p = (GoiRong_MaterialSubmit) GoiRong_UpgradeHandler.find(GoiRong_MaterialSubmit.class);
                if (p == null || GoiRong_UpgradeHandler.find(GoiRong_TopRankingPanel.class) != null) {
                    return false;
                }
                if (GoiRong_UpgradeHandler.readResult(msg) != GoiRong_UpgradeHandler.REFUSED) {
                    p.refreshHeld(p.items);
                }
                break;
            }
            case CMD_EXCHANGE:
            case CMD_EXCHANGE_COMBINE: {
                GoiRong_ItemExchangePanel p = (GoiRong_ItemExchangePanel) GoiRong_UpgradeHandler.find(GoiRong_ItemExchangePanel.class);
                if (p == null || (msg.command == CMD_EXCHANGE ? p.mode != 78 : p.mode != 106)) {
                    return false;
                }
                if (GoiRong_UpgradeHandler.readResult(msg) != GoiRong_UpgradeHandler.REFUSED) {
                    p.refreshHeld(p.slots);
                }
                break;
            }
            default:
                return false;
        }
        GoiRong_UpgradeHandler.relist();
        return true;
    }

    private static Item readItem(Message msg) throws IOException {
        Item item = new Item();
        item.read(msg);
        return item.id < 0 ? null : item;
    }

    private GoiRong_ItemPanelHandler() {
    }
}
