/*
 * Shows a small bar near the bottom of the screen that fills as real time passes, treating total
 * as a duration in milliseconds counted from construction. update measures the elapsed time and
 * clamps it to total, and paint turns it into a percentage for both the fill width and the title
 * label. One touch region covers the whole screen, so any tap stops the task manager and sends
 * message 7.
 */
package valvonix.sg316;

import java.util.Vector;

public final class GoiRong_ProgressBar extends UIScreen {
    public mScreen2 parentScreen;
    public String title;
    
    public int total;
    
    public int elapsed;
    
    public int barPadding;
    public long startTime;
    
    public GoiRong_ProgressBar(final MainScreen screen, final int total, final String title, final int barPadding) {
        this.screen = screen;
        this.title = title;
        this.barPadding = barPadding;
        this.parentScreen = this.screen.currentScreen;
        this.setSize(160, 14);
        this.setPosition(DataCenter.gI().width / 2 - 75, DataCenter.gI().height - 30);
        this.hasHeader = false;
        this.total = total;
        this.startTime = Utils.currentTimeMillis();
    }
    
    @Override
    public final void handleCommandFrom(final int id, final Object data, final mScreen mscreen) {
    }
    
    @Override
    public final void handleResult(final int id, final Object data) {
    }
    
    @Override
    public final void paint(final Graphics g) {
        this.applyOffset(g, this.posX, this.posY);
        // Integer percent: total 5000 and elapsed 2500 give 50; total must be non-zero for this
        // division.
        final int percent = this.elapsed * 100 / this.total;
        final int innerWidth = this.width - 2;
        final int innerHeight = this.height - 2;
        // With the width of 160 set in the constructor, innerWidth is 158, so 50 percent fills 79
        // pixels.
        final int fillWidth = percent * innerWidth / 100;
        g.setImage(-16777216);
        g.drawImage(1, 1, innerWidth + 2, innerHeight + 2);
        g.setColor(-16711681);
        this.drawFrame(g, 0, 0, innerWidth + 4, innerHeight + 4, -3, 3, 4, 1, 1);
        g.cleanColor();
        GoiRong_GdxUtils.drawImageRect(g, 93, 0, 2, 2, fillWidth, innerHeight);
        mFont.drawStringz(mFont.titleFont, g, this.title + ": " + percent + "%", this.width / 2, this.height / 2, 2, -6488, -10275328);
    }
    
    @Override
    public final void update() {
        this.elapsed = (int)(Utils.currentTimeMillis() - this.startTime);
        // Clamping keeps the label and fill at 100 percent once the duration has passed.
        if (this.elapsed > this.total) {
            this.elapsed = this.total;
        }
    }
    
    @Override
    public final Vector createEvents() {
        final Vector<GoiRong_TouchRegion> vector = new Vector<GoiRong_TouchRegion>();
        // The coordinates are relative to the bar's position, so this rectangle spans the whole
        // screen and catches a tap anywhere.
        vector.add(new GoiRong_TouchRegion(1000, -this.posX, -this.posY, DataCenter.gI().width - this.posX, DataCenter.gI().height - this.posY, (GoiRong_ScrollView) null, this));
        return vector;
    }
    
    @Override
    public final void handleEvent(final GoiRong_TouchRegion hitArea, final int touchX, final int touchY) {
        super.handleEvent(hitArea, touchX, touchY);
        try {
            // A failure here is only printed; the bar itself is not closed by this handler.
            GoiRong_TaskManager.getInstance().setRunning(false);
            new Message((byte)7).sendMessage();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
