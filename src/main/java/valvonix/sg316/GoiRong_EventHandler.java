package valvonix.sg316;

import java.io.IOException;

/**
 * Reads what the server sends for the rankings, events, rewards and the wheels, and gives it to
 * the panel that asked for it, or opens that panel. Layouts: stubs/PROTOCOL.md, Rankings and events.
 */
public final class GoiRong_EventHandler {

    /** Panels an answer to a numbered menu request opens (60/61 kind SLOT_PANEL, [B panel]). */
    public static final int SLOT_PANEL = 3;
    public static final int PANEL_RANKING = 0;
    public static final int PANEL_RANKING_TABS = 1;
    public static final int PANEL_EVENTS = 2;
    public static final int PANEL_LUCKY_WHEEL = 3;
    public static final int PANEL_SPIN_WHEEL = 4;
    public static final int PANEL_TOP_RANKING = 5;
    /** The count byte of a -57 that is no event list but the event alert. */
    public static final int EVENT_ALERT = -1;

    public static void read(Message msg) throws IOException {
        MainScreen cur = DataCenter.gI().currentScreen;
        switch (msg.command) {
            case -22: { // ranking rows
                GoiRongTabScreen tabs = (GoiRongTabScreen) find(GoiRongTabScreen.class);
                GoiRong_RankingPanel panel = (GoiRong_RankingPanel) find(GoiRong_RankingPanel.class);
                if (tabs != null) {
                    tabs.readEntries(msg);
                } else if (panel != null) {
                    panel.readEntries(msg);
                }
                break;
            }
            case -53: { // top ranking rows
                GoiRong_TopRankingPanel panel = (GoiRong_TopRankingPanel) find(GoiRong_TopRankingPanel.class);
                if (panel != null) {
                    panel.readEntries(msg);
                }
                break;
            }
            case -57: { // the event list; opens the event tab when no ranking panel is open
                msg.reader.dis.mark(1);
                if (msg.readByte() == EVENT_ALERT) {
                    // [B -1][U text]: the event alert, whose button (10011) opens the event tab
                    cur.showAlertWithButtons(msg.readUTF(), 10011, 10001, null);
                    break;
                }
                msg.reader.dis.reset();
                GoiRongTabScreen tabs = (GoiRongTabScreen) find(GoiRongTabScreen.class);
                if (tabs == null) {
                    tabs = openEvents(cur);
                }
                tabs.readGroups(msg);
                break;
            }
            case -87: { // the server ranking list
                GoiRong_RankingDialog dialog = (GoiRong_RankingDialog) find(GoiRong_RankingDialog.class);
                if (dialog != null) {
                    dialog.loadEntries(msg);
                } else {
                    cur.setScreen(new GoiRong_RankingDialog(cur, msg));
                }
                break;
            }
            case -7: { // the match list, again after a watch request
                GameScreen.loading = false;
                UIScreen old = find(GoiRong_MatchListDialog.class);
                if (old != null) {
                    old.closeImmediately();
                }
                cur.setScreen(new GoiRong_MatchListDialog(cur, msg));
                // then the row the player watches (-1 none): the list sends no second watch of it
                GameScreen.getInstance().cellHeight = msg.readByte();
                break;
            }
            case -70: // the rewards, again after a claim (-70) or a pack opened (-63)
            case -63: {
                GoiRong_RewardPanel panel = (GoiRong_RewardPanel) find(GoiRong_RewardPanel.class);
                if (panel != null) {
                    panel.readData(msg);
                } else {
                    cur.setScreen(new GoiRong_RewardPanel(cur, msg));
                }
                break;
            }
            case 72: // the lucky wheel after a bet (the wheel spins to the position)
            case 74: { // and after a claim, confirm or cancel
                if (msg.readByte() != 0) {
                    cur.showAlert(msg.readUTF());
                    break;
                }
                GameScreen gs = GameScreen.getInstance();
                gs.fullSetState = msg.readByte();
                gs.avatarStyle.read(msg);
                GoiRong_LuckyWheel wheel = (GoiRong_LuckyWheel) find(GoiRong_LuckyWheel.class);
                if (wheel == null) {
                    cur.setScreen(new GoiRong_LuckyWheel(cur));
                } else if (msg.command == 72) {
                    wheel.startRound(gs.avatarStyle.position);
                }
                break;
            }
            case -21: { // the roll tab's ring
                GameScreen.getInstance().fullSetState = msg.readByte();
                GoiRong_LuckyWheel wheel = (GoiRong_LuckyWheel) find(GoiRong_LuckyWheel.class);
                if (wheel != null) {
                    wheel.readRollItems(msg);
                }
                break;
            }
            case -35: { // a roll or summon result; with neither panel open, the summon ring opens
                GoiRong_SummonPanel summon = (GoiRong_SummonPanel) find(GoiRong_SummonPanel.class);
                GoiRong_LuckyWheel wheel = (GoiRong_LuckyWheel) find(GoiRong_LuckyWheel.class);
                if (summon != null) {
                    summon.readResult(msg);
                } else if (wheel != null) {
                    wheel.readRoll(msg);
                } else {
                    cur.setScreen(new GoiRong_SummonPanel(cur, msg));
                }
                break;
            }
            case -10: { // the five-sector wheel's state (its panel asks on opening and on spinning)
                GoiRong_SpinWheel wheel = (GoiRong_SpinWheel) find(GoiRong_SpinWheel.class);
                if (wheel == null) {
                    cur.setScreen(wheel = new GoiRong_SpinWheel(cur));
                }
                wheel.readState(msg);
                break;
            }
        }
    }

    /** An answer to a numbered menu request that opens a panel: [B panel]. */
    public static void openPanel(Message msg) throws IOException {
        MainScreen cur = DataCenter.gI().currentScreen;
        switch (msg.readByte()) {
            case PANEL_RANKING:
                cur.setScreen(new GoiRong_RankingPanel(cur));
                break;
            case PANEL_RANKING_TABS:
                cur.setScreen(new GoiRongTabScreen(cur));
                break;
            case PANEL_EVENTS:
                openEvents(cur);
                break;
            case PANEL_LUCKY_WHEEL:
                cur.setScreen(new GoiRong_LuckyWheel(cur));
                break;
            case PANEL_SPIN_WHEEL:
                cur.setScreen(new GoiRong_SpinWheel(cur));
                break;
            case PANEL_TOP_RANKING:
                cur.setScreen(new GoiRong_TopRankingPanel(cur));
                break;
        }
    }

    /** The ranking panel on its event tab, as the event alert opens it (AlertScreen 10011). */
    private static GoiRongTabScreen openEvents(MainScreen cur) {
        GoiRongTabScreen tabs = new GoiRongTabScreen(cur);
        cur.setScreen(tabs);
        tabs.selectPanelTab(3);
        return tabs;
    }

    /** The open panel of the given class on the current screen's stack (the topmost), or null. */
    static UIScreen find(Class type) {
        MainScreen cur = DataCenter.gI().currentScreen;
        if (cur == null) {
            return null;
        }
        for (int i = cur.vecScreen.size() - 1; i >= 0; i--) {
            Object o = cur.vecScreen.elementAt(i);
            if (type.isInstance(o)) {
                return (UIScreen) o;
            }
        }
        return null;
    }
}
