package valvonix.sg316;

import com.tgame.model.Caption;

/**
 * What can be done with the chat line last picked (GoiRong_ChatLog.selectedEntry): see the
 * player's information (6007) or ask them to be friends (6008). The title is their name.
 */
public final class GoiRong_OptionPopup extends GoiRong_PopupMenu {
    public static final short[] IDS = {6007, 6008};

    public GoiRong_OptionPopup(int x, int y, int menuId, mScreen2 owner) {
        super(owner, x, y, new GoiRong_MenuData(menuId, IDS,
                GoiRong_ChatLog.selectedEntry != null ? Caption.chatEntryOptions : new String[0],
                GoiRong_ChatLog.selectedName));
    }
}
