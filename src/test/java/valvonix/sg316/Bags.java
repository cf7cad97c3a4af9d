package valvonix.sg316;

import valvonix.sg316.support.LoopbackServer;
import valvonix.sg316.support.TestApp;

/** The item lists and item answers a server sends (stubs/PROTOCOL.md, Items and Upgrades), for the item tests. */
final class Bags {

    static final int BAG_SIZE = 48;

    private Bags() {
    }

    /** An unbound item of template id at index of place, no expiry. */
    static Item item(int id, int place, int index, int quantity, int level, String options) {
        Item it = new Item(id, false, quantity);
        it.indexTemp = place;
        it.index = index;
        it.level = (byte) level;
        it.strData = options;
        return it;
    }

    static Item bag(int id, int index, int quantity) {
        return item(id, 0, index, quantity, 0, "");
    }

    static void write(Writer w, Item it) throws Exception {
        w.writeShort(it.id);
        w.writeShort(it.index);
        w.writeByte(it.indexTemp);
        w.writeInt(it.quantity);
        w.writeByte(it.level);
        w.writeBoolean(it.lock);
        w.writeLong(it.expiry);
        w.writeUTF(it.strData);
    }

    /** Item lists: the bag (48 slots) and equipment set 2 (16), items standing at their index and place. */
    static void writeLists(Writer w, Item... items) throws Exception {
        w.writeByte(2);
        int[][] places = {{0, BAG_SIZE}, {2, 16}};
        for (int[] p : places) {
            w.writeByte(p[0]);
            w.writeShort(p[1]);
            for (int i = 0; i < p[1]; i++) {
                Item at = null;
                for (Item it : items) {
                    if (it.indexTemp == p[0] && it.index == i) {
                        at = it;
                    }
                }
                if (at == null) {
                    w.writeShort(-1);
                } else {
                    write(w, at);
                }
            }
        }
    }

    /** [L coin][L gold][L lockedGold][L silver][L lockedSilver][L gems]. */
    static void writeMoney(Writer w, long coins, long gold, long gems) throws Exception {
        w.writeLong(coins);
        w.writeLong(gold);
        w.writeLong(0);
        w.writeLong(0);
        w.writeLong(0);
        w.writeLong(gems);
    }

    /** The answer to 65 / 66 / 67 / 68 / 118: [U notice] + lists + balances. */
    static void sendLists(LoopbackServer server, int cmd, String notice, Item... items) throws Exception {
        Writer w = new Writer();
        w.writeUTF(notice);
        writeLists(w, items);
        writeMoney(w, 5_000_000, 5_000_000, 5_000_000);
        server.sendAndWait(cmd, w);
    }

    /** A panel's result: [B status][U text] + lists + balances (stubs/PROTOCOL.md, Upgrades). */
    static Writer result(int status, String text, Item... items) throws Exception {
        Writer w = new Writer();
        w.writeByte(status);
        w.writeUTF(text);
        writeLists(w, items);
        writeMoney(w, 5_000_000, 5_000_000, 5_000_000);
        return w;
    }

    /** Talk part 9: the server opens item panel n (+ what the panel reads after it). */
    static void openPanel(LoopbackServer server, int panel, Item place) throws Exception {
        Writer w = new Writer();
        w.writeByte(GoiRong_UpgradeHandler.OPEN_PANEL);
        w.writeByte(panel);
        if (place != null) {
            w.writeByte(place.indexTemp);
            w.writeShort(place.index);
        }
        server.sendAndWait(53, w);
    }

    /** A tap on the i-th listed item of the panel's bag tab (the item popup opens). */
    static GoiRong_ItemInfo tapBagItem(GoiRong_TabPanel panel, int i) {
        return TestApp.onRender(() -> {
            panel.selectPanelTab(panel.getTabCount());
            panel.bagGrid.pressedIndex = i;
            panel.handleEvent(new GoiRong_TouchRegion(GoiRong_TabPanel.BAG_GRID_ID, 0, 0, 1, 1, panel.bagGrid, panel), 0, 0);
            return ((GoiRong_ItemPopup) panel.popupMenu).content;
        });
    }

    /** The actions the info box offers, by id. */
    static int[] actions(GoiRong_ItemInfo info) {
        int[] ids = new int[info.buttons.length - 1];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = info.buttons[i].actionId;
        }
        return ids;
    }

    /** Runs the info box's action id, as a tap on its button does. */
    static void run(GoiRong_ItemInfo info, int id) {
        TestApp.onRender(() -> info.handleEvent(new GoiRong_TouchRegion(id, 0, 0, 1, 1, null, info.host), 0, 0));
    }

    /** Puts the i-th listed bag item into the panel (its popup's "Put in"), then shows the panel's first tab. */
    static void putIn(GoiRong_TabPanel panel, int i) {
        run(tapBagItem(panel, i), GoiRong_ItemInfo.PUT_IN);
        TestApp.onRender(() -> panel.selectPanelTab(0));
        TestApp.frames(1);
    }

    /** Before each test: no panel open, this bag, and the frames a previous test left unread dropped. */
    static void reset(LoopbackServer server, Item... items) throws Exception {
        closeAll();
        sendLists(server, 68, "", items);
        while (server.poll(50) != null) {
            // frames of the previous test
        }
    }

    /** Where the bag item at bag slot index stands in the panel's bag list. */
    static int listed(GoiRong_TabPanel panel, int index) {
        return TestApp.onRender(() -> {
            for (int i = 0; i < panel.itemList.size(); i++) {
                if (((Item) panel.itemList.elementAt(i)).index == index) {
                    return i;
                }
            }
            throw new AssertionError("bag slot " + index + " is not listed");
        });
    }

    /** The Accept of the confirm a panel showed (it answers with id). */
    static void accept(int id) {
        TestApp.tap(TestApp.button((AlertScreen) TestApp.top(), id));
    }

    /** The open screen of that class over the game screen. */
    @SuppressWarnings("unchecked")
    static <T> T open(Class<T> type) {
        return TestApp.onRender(() -> (T) GoiRong_UpgradeHandler.find(type));
    }

    /** A tap on one of the panel's own event regions (button id, slot region...). */
    static void press(mScreen2 panel, int type) {
        TestApp.onRender(() -> panel.handleEvent(new GoiRong_TouchRegion(type, 0, 0, 1, 1, null, panel), 0, 0));
    }

    /** Closes the panels; the next popup is not "the same item again" (GoiRong_ItemPopup's last item is forgotten). */
    static void closeAll() {
        TestApp.onRender(() -> GameScreen.getInstance().removeAllScreens());
        TestApp.frames(2);
        try {
            java.lang.reflect.Field f = GoiRong_ItemPopup.class.getDeclaredField("lastItem");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
