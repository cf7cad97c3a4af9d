package valvonix.sg316;

import java.util.Vector;

/** The timed events the server announced (GoiRong_TimedEvent); the HUD shows the running one. */
public final class GoiRong_EventList {
    public static Vector events = new Vector();

    /** The first event that has not ended yet; ended ones are dropped. */
    public static GoiRong_TimedEvent getCurrent() {
        while (events.size() > 0) {
            GoiRong_TimedEvent e = (GoiRong_TimedEvent) events.firstElement();
            if (!e.isCompleted()) {
                return e;
            }
            events.removeElementAt(0);
        }
        return null;
    }
}
