package valvonix.sg316;

import java.io.IOException;
import java.util.Vector;

/**
 * One page of a task dialogue (TaskScreen): the speaker's name and portrait, and the lines typed
 * out. side 0 puts the portrait at the left, 1 at the right; side 2 has none and centres the text.
 * The portrait is a character's part list (drawn with GoiRong_Player.drawPose) or a sprite.
 */
public class GoiRong_TaskPage {
    public Vector lines = new Vector();
    public int side;
    public String speakerName = "";
    public Vector avatar;
    public GoiRong_NodeGroup sprite;

    public GoiRong_TaskPage() {
    }

    public GoiRong_TaskPage(String speakerName, int side, String text, int width) {
        this.speakerName = speakerName;
        this.side = side;
        this.lines = mFont.splitToVector(mFont.normalFont, text, width);
    }

    /**
     * [U speaker][B side][S headId][S bodyId][S legId][U text]: a head id of -1 gives no portrait.
     * The text is wrapped to width.
     */
    public static GoiRong_TaskPage read(Message msg, int width) throws IOException {
        GoiRong_TaskPage page = new GoiRong_TaskPage();
        page.speakerName = msg.readUTF();
        page.side = msg.readByte();
        short headId = msg.readShort();
        short bodyId = msg.readShort();
        short legId = msg.readShort();
        if (headId >= 0 && page.side != 2) {
            GoiRong_Player look = new GoiRong_Player();
            look.headId = headId;
            look.bodyId = bodyId;
            look.legId = legId;
            page.avatar = look.getPartList();
        }
        page.lines = mFont.splitToVector(mFont.normalFont, msg.readUTF(), width);
        return page;
    }
}
