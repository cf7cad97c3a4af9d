package valvonix.sg316;

import com.tgame.model.Caption;

import java.io.IOException;
import java.util.Vector;

/**
 * The timer: the hour and minute the server keeps for the player (-9), with a button that opens
 * GoiRong_TimePickerDialog to change them. Opened from the function menu ("Timer").
 */
public final class GoiRong_TimerScreen extends UIScreen {
    private static final int SET_TIME = 1001;

    // the time the server last reported; -1 while none is set
    public static int lastHour = -1;
    public static int lastMinute = -1;
    // the open timer, which a reply to -9 updates
    private static GoiRong_TimerScreen open;

    public int hour;
    public int minute;

    public GoiRong_TimerScreen(MainScreen screen) {
        // the default layer, so the picker (layer 2) opens over it
        this.screen = screen;
        this.hour = lastHour;
        this.minute = lastMinute;
        show(200, 110);
        addButton(Caption.setTime, SET_TIME);
        open = this;
    }

    /** Reply to -9: [B hour][B minute], the time now set (hour -1: none). */
    public static void read(Message msg) throws IOException {
        lastHour = msg.readByte();
        lastMinute = msg.readByte();
        if (open != null) {
            open.hour = lastHour;
            open.minute = lastMinute;
        }
    }

    /** "hh:mm" of the time set, or the no-time text. */
    public final String getTimeText() {
        if (hour < 0) {
            return Caption.timerNotSet;
        }
        return Utils.replaceAll(Caption.timerSetFormat, (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute);
    }

    @Override
    public void paint(Graphics g) {
        paintBackground(g);
        mFont.drawString(mFont.defaultFont, g, Caption.timerTitle, width / 2, 8, 2, -2560);
        mFont.drawString(mFont.defaultFont, g, getTimeText(), width / 2, 42, 2, -1);
    }

    @Override
    public void update() {
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion event, int x, int y) {
        super.handleEvent(event, x, y);
        if (event.type == SET_TIME) {
            // the picker reads this timer as the current screen
            screen.setScreen(new GoiRong_TimePickerDialog(screen));
        }
    }

    @Override
    public Vector createEvents() {
        Vector v = super.createEvents();
        v.addElement(new GoiRong_TouchRegion(0, 0, 0, width, height, background, this));
        return v;
    }

    @Override
    public void handleCommandFrom(int id, Object data, mScreen from) {
    }

    @Override
    public void handleResult(int id, Object result) {
    }

    @Override
    public void onClose() {
        super.onClose();
        if (open == this) {
            open = null;
        }
    }
}
