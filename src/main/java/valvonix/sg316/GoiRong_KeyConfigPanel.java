package valvonix.sg316;

import com.badlogic.gdx.Input;
import com.tgame.model.Caption;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The keyboard keys of the PC client, one button per slot of Binary.getArrKeys (the four moves,
 * then the shortcut keys). A tapped slot gets a one-letter box; when the box closes (a letter was
 * typed, or the panel was tapped elsewhere) GoiRong_KeyInputListener makes the letter the slot's
 * key, keeps it in the record "arr_keys" and reloads InputHander's key map, so it acts at once.
 */
public final class GoiRong_KeyConfigPanel extends UIScreen {
    private static final String RECORD = "arr_keys";
    private static final int ROWS = 7;
    private static final int DEFAULT_KEYS = 100;
    private static final int OUTSIDE = 101;

    private short[] keyCodes;
    private GoiRong_Button[] keyButtons;
    private int editingIndex = -1;
    private TextBox input;
    private GoiRong_KeyInputListener listener;

    public GoiRong_KeyConfigPanel(MainScreen screen) {
        this.screen = screen;
        this.hasHeader = false;
        show(300, 236);
        keyCodes = Binary.getArrKeys();
        keyButtons = new GoiRong_Button[keyCodes.length];
        for (int i = 0; i < keyCodes.length; i++) {
            // the button's id is its slot: the listener finds the slot by the tapped area's type
            keyButtons[i] = new GoiRong_Button(slotX(i) + 82, slotY(i), 55, 20, "", this, i, 15);
            addWidget(keyButtons[i]);
        }
        refreshKeyButtons(this);
        addButton(Caption.defaultKeysLabel, DEFAULT_KEYS);
    }

    private static int slotX(int i) {
        return 10 + i / ROWS * 145;
    }

    private static int slotY(int i) {
        return 34 + i % ROWS * 24;
    }

    static short[] getKeyCodes(GoiRong_KeyConfigPanel p) {
        return p.keyCodes;
    }

    static GoiRong_Button[] getKeyButtons(GoiRong_KeyConfigPanel p) {
        return p.keyButtons;
    }

    static void setEditingIndex(GoiRong_KeyConfigPanel p, int index) {
        p.editingIndex = index;
    }

    /** Writes the keys to "arr_keys": [S n] n x [S libGDX key code] (read by Binary.getArrKeys). */
    static void saveKeyCodes(GoiRong_KeyConfigPanel p) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(p.keyCodes.length);
            for (int i = 0; i < p.keyCodes.length; i++) {
                out.writeShort(p.keyCodes[i]);
            }
            out.flush();
            Binary.write(RECORD, bytes.toByteArray());
        } catch (Exception e) {
            Utils.printlnException(e);
        }
    }

    /** Each button shows its key's name; the slot being edited is hidden under its box. */
    static void refreshKeyButtons(GoiRong_KeyConfigPanel p) {
        for (int i = 0; i < p.keyButtons.length; i++) {
            String name = Input.Keys.toString(p.keyCodes[i]);
            p.keyButtons[i].text = name == null ? "?" : name;
            p.keyButtons[i].setHidden(i == p.editingIndex && p.input != null);
        }
    }

    private void startEdit(GoiRong_TouchRegion slot) {
        editingIndex = slot.type;
        input = new TextBox(keyButtons[editingIndex].posX, keyButtons[editingIndex].posY - 1, 55, "", this, OUTSIDE, 0);
        input.maxLength = 1;
        input.replaceOnType = true;
        listener = new GoiRong_KeyInputListener(this, slot);
        addWidget(input);
        focusWidget(input);
        refreshKeyButtons(this);
    }

    /** Closes the open box; the listener then applies what was typed into it. */
    private void finishEdit() {
        if (input == null) {
            return;
        }
        TextBox box = input;
        GoiRong_KeyInputListener l = listener;
        input = null;
        listener = null;
        removeWidget(box);
        l.onTextCancelled(box);
        editingIndex = -1;
        refreshKeyButtons(this);
    }

    @Override
    public void paint(Graphics g) {
        paintBackground(g);
        mFont.drawString(mFont.defaultFont, g, Caption.keyConfigTitle, width / 2, 8, 2, -2560);
        mFont.drawString(mFont.defaultFont, g, Caption.keyEditHint, width / 2, 20, 2, -6488);
        for (int i = 0; i < keyCodes.length && i < Caption.keyActionNames.length; i++) {
            mFont.drawString(mFont.defaultFont, g, Caption.keyActionNames[i], slotX(i), slotY(i) + 5, 0,
                    i == editingIndex ? -2560 : -1);
        }
    }

    @Override
    public void update() {
        // one typed letter ends the edit
        if (input != null && input.getString().length() > 0) {
            finishEdit();
        }
    }

    @Override
    public Vector createEvents() {
        Vector v = super.createEvents();
        v.addElement(new GoiRong_TouchRegion(OUTSIDE, 0, 0, width, height, background, this));
        return v;
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion event, int x, int y) {
        super.handleEvent(event, x, y);
        if (event.type >= 0 && event.type < keyCodes.length) {
            finishEdit();
            startEdit(event);
        } else if (event.type == DEFAULT_KEYS) {
            finishEdit();
            Binary.deleteWithNameStart(RECORD);
            keyCodes = Binary.getArrKeys();
            refreshKeyButtons(this);
            InputHander.reloadKeys();
        } else if (event.type == OUTSIDE) {
            finishEdit();
        }
    }

    @Override
    public void handleCommandFrom(int id, Object data, mScreen from) {
    }

    @Override
    public void handleResult(int id, Object result) {
    }

    @Override
    public void onClose() {
        finishEdit();
        super.onClose();
    }
}
