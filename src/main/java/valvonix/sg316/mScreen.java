/*
 * Base screen: subclasses supply touch areas through createEvents, and stop rebuilds the hit-test
 * array from them on every call. Painting goes through applyOffset, which sets an absolute origin,
 * so paintWithOffset can draw a screen at its own position and then restore the caller's origin.
 * sortByLayer orders screens by their direction field, lowest first.
 */
package valvonix.sg316;

import java.util.Vector;

public abstract class mScreen extends ImageManager {
    public GoiRong_KeyInput inputState = new GoiRong_KeyInput();
    public GoiRong_TouchHandler eventList;

    public int getOffsetX() {
        return this.posX;
    }

    public int getOffsetY() {
        return this.posY;
    }

    public abstract void onEnter();

    public void onResume() {
    }

    public abstract Vector createEvents();

    public abstract void handleEvent(GoiRong_TouchRegion event, int x, int y);

    public abstract void paint(Graphics graphics);

    public abstract void update();

    public final void refreshEvents() {
        int i;
        Vector events;
        try {
            // The handler is created lazily, so isEventReady reports false until the first
            // refresh.
            if (this.eventList == null) {
                this.eventList = new GoiRong_TouchHandler();
            }
            // A null list still replaces items with an empty array, so areas from the previous
            // frame stop responding.
            if ((events = this.createEvents()) == null) {
                this.eventList.items = new GoiRong_TouchRegion[0];
                return;
            }
            this.eventList.items = new GoiRong_TouchRegion[events.size()];
            // A widget's areas are relative to its parent screen. With the parent at posX 40, a
            // left edge of 10 becomes 50.
            if (this instanceof GoiRong_Widget) {
                GoiRong_Widget widget = (GoiRong_Widget)this;
                // Geser area sentuh widget ke koordinat layar induknya
                for (i = 0; i < events.size(); ++i) {
                    this.eventList.items[i] = (GoiRong_TouchRegion)events.elementAt(i);
                    GoiRong_TouchRegion area = this.eventList.items[i];
                    area.left += widget.parent.posX;
                    area = this.eventList.items[i];
                    area.right += widget.parent.posX;
                    area = this.eventList.items[i];
                    area.top += widget.parent.posY;
                    area = this.eventList.items[i];
                    area.bottom += widget.parent.posY;
                }
            } else {
                for (i = 0; i < events.size(); ++i) {
                    this.eventList.items[i] = (GoiRong_TouchRegion)events.elementAt(i);
                }
            }
        }
        catch (Exception ex) {
            Utils.printlnException(ex);
        }
    }

    public final boolean isEventReady(int index) {
        // Guarding against a null eventList lets this be called before any refresh has run.
        return this.eventList != null && this.eventList.isLongPressed(index);
    }

    public final void paintWithOffset(Graphics graphics) {
        // The current origin is saved so that nested painting can restore it after paint returns.
        int oldX = graphics.offsetX;
        int oldY = graphics.offsetY;
        this.applyOffset(graphics, this.getOffsetX(), this.getOffsetY());
        this.paint(graphics);
        this.applyOffset(graphics, oldX, oldY);
    }

    @Override
    public final void applyOffset(Graphics graphics, int x, int y) {
        // Translating back by the current offset makes x, y the new origin instead of adding to
        // it. From offset (5,7), applyOffset(20,30) gives (20,30), not (25,37).
        graphics.translate(-graphics.offsetX, -graphics.offsetY);
        graphics.translate(x, y);
    }

    public void resetClip(Graphics graphics) {
        this.applyOffset(graphics, 0, 0);
        // The clip is widened to the whole display before the origin moves back to this screen.
        graphics.setClip(0, 0, DataCenter.gI().width, DataCenter.gI().height);
        graphics.translate(this.getOffsetX(), this.getOffsetY());
    }

    public void paintObject(Graphics graphics, GoiRong_ScrollView component) {
        component.paintClipped(graphics, this.getOffsetX(), this.getOffsetY(), component.width, component.height);
    }

    public final void paintItem(Graphics graphics, GoiRong_ScrollView component) {
        component.paintClippedAt(graphics, this.getOffsetX(), this.getOffsetY(), component.width, component.height);
    }

    public static void sortByLayer(Vector vector) {
        try {
            // Exchange sort, ascending by direction. For keys [4,1,2], i=0 swaps to [1,4,2], then
            // i=1 swaps to [1,2,4]. Any exception, such as an element that is not an mScreen2,
            // ends the sort early.
            for (int i = 0; i < vector.size() - 1; ++i) {
                mScreen2 a = (mScreen2)vector.elementAt(i);
                for (int j = i + 1; j < vector.size(); ++j) {
                    mScreen2 b = (mScreen2)vector.elementAt(j);
                    if (b.direction < a.direction) {
                        // Swapping the locals keeps a as the smallest key found so far for slot i.
                        mScreen2 t = b;
                        b = a;
                        a = t;
                        vector.setElementAt(a, i);
                        vector.setElementAt(b, j);
                    }
                }
            }
        }
        catch (Exception ignored) {
            return;
        }
    }

    /** Runs every frame after update: rebuilds the hit areas from createEvents. */
    @Override
    public void stop() {
        this.refreshEvents();
    }

    /** paintObject and resetClip under the names several screens call them by. */
    public final void beginClip(Graphics graphics, GoiRong_ScrollView component) {
        this.paintObject(graphics, component);
    }

    public final void endClip(Graphics graphics) {
        this.resetClip(graphics);
    }
}
