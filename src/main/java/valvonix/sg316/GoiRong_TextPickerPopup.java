package valvonix.sg316;

import com.tgame.model.Caption;

/**
 * The chat window's picker of ready-made texts (emoticons): the line tapped is sent to the owner
 * with its command id, as the text itself.
 */
public final class GoiRong_TextPickerPopup extends GoiRong_PopupMenu {
    public int commandId;

    public GoiRong_TextPickerPopup(int x, int y, int commandId, mScreen2 owner) {
        super(owner, x, y, new GoiRong_MenuData(commandId, Caption.chatEmoticons));
        this.commandId = commandId;
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion area, int x, int y) {
        if (area == null || area.type < 0 || area.type >= this.data.lines.length) {
            return;
        }
        this.close();
        mSound.gI().playClick();
        this.parent.handleEvent(this.commandId, this.data.lines[area.type], this);
    }
}
