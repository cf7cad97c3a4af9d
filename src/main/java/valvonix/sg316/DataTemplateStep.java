package valvonix.sg316;

/**
 * One step of a task: what it asks (type; item steps ask for requiredCount of item itemId), the
 * NPC it is reported to, and the map and zone where it takes place.
 */
public class DataTemplateStep {
    // step types: 0 talk to an NPC, 1 bring items
    public static final int TYPE_ITEM = 1;

    public int id;
    public int type;
    public int idNpc = -1;
    public int mapId = -1;
    public int zoneId = -1;
    public int requiredCount;
    public int itemId = -1;

    public int getItemId() {
        return this.itemId;
    }

    public boolean isItemStep() {
        return this.type == TYPE_ITEM && this.itemId >= 0;
    }

    /** [S id][B type][S idNpc][S mapId][S zoneId][S itemId][S requiredCount] */
    public static DataTemplateStep read(Message msg) throws java.io.IOException {
        DataTemplateStep step = new DataTemplateStep();
        step.id = msg.readShort();
        step.type = msg.readByte();
        step.idNpc = msg.readShort();
        step.mapId = msg.readShort();
        step.zoneId = msg.readShort();
        step.itemId = msg.readShort();
        step.requiredCount = msg.readShort();
        return step;
    }
}
