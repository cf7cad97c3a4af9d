package valvonix.sg316;

import java.io.IOException;
import java.util.Vector;

/**
 * A task (quest): its NPC and its steps (DataTemplateStep) in order. The player is on step
 * GameScreen.mouseY of task GameScreen.mouseX. A multi-step task asks for all its item steps at
 * once, so they are handed in together.
 */
public class DataTemplateTask {
    public int id = -1;
    public String name = "";
    public int idNpc = -1;
    public boolean multiStep;
    public Vector vStep = new Vector();

    public boolean isMultiStep() {
        return this.multiStep;
    }

    /** The step at index, or null past the last one. */
    public DataTemplateStep getStep(int index) {
        if (index < 0 || index >= this.vStep.size()) {
            return null;
        }
        return (DataTemplateStep) this.vStep.elementAt(index);
    }

    /** [S id][U name][S idNpc][Z multiStep][B n] n x step (DataTemplateStep.read). */
    public static DataTemplateTask read(Message msg) throws IOException {
        DataTemplateTask task = new DataTemplateTask();
        task.id = msg.readShort();
        task.name = msg.readUTF();
        task.idNpc = msg.readShort();
        task.multiStep = msg.readBoolean();
        int n = msg.readByte();
        for (int i = 0; i < n; i++) {
            task.vStep.addElement(DataTemplateStep.read(msg));
        }
        return task;
    }
}
