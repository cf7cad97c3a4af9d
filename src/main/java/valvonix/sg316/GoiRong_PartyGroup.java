package valvonix.sg316;

import java.io.IOException;
import java.util.Vector;

/**
 * The player's party (GameScreen.party): its members (GoiRong_Player), the leader first; empty
 * when the player is in none.
 */
public final class GoiRong_PartyGroup {
    public Vector items = new Vector();

    public final boolean isEmpty() {
        return this.items.isEmpty();
    }

    /** True when the player's own character leads the party. */
    public final boolean isLeader() {
        return !this.items.isEmpty()
                && ((GoiRong_Player) this.items.firstElement()).name.equals(GoiRong_Player.getInstance().name);
    }

    public final boolean hasMember(String name) {
        for (int i = 0; i < this.items.size(); i++) {
            if (((GoiRong_Player) this.items.elementAt(i)).name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** [B n] n x member; member = [I charId][U name][I level][L power][S headId] (its icon). */
    public final void read(Message msg) throws IOException {
        this.items.removeAllElements();
        int n = msg.readByte();
        for (int i = 0; i < n; i++) {
            GoiRong_Player p = new GoiRong_Player(msg.readInt());
            p.name = msg.readUTF();
            p.level = msg.readInt();
            p.power = msg.readLong();
            p.headId = msg.readShort();
            this.items.addElement(p);
        }
    }

    // a closed party takes no one who asks to join (the leader's toggle, 42); its leader's row
    // shows a lock
    public boolean isBound;
    // members and room of a party listed on the party panel's groups tab (answer to 45)
    public int stackCount;
    public int maxCount;

    /** isLeader under the name the party panel calls it by: only a leader invites or promotes. */
    public final boolean isAwaitingTarget() {
        return this.isLeader();
    }

    /** hasMember under the name the party panel calls it by. */
    public final boolean canTarget(String name) {
        return this.hasMember(name);
    }

    /** A listed party with no room left. */
    public final boolean isRare() {
        return this.stackCount >= this.maxCount;
    }

    /** A party of the groups list: [Z closed][B members][B room], then its party (read). */
    public final void readGroup(Message msg) throws IOException {
        this.isBound = msg.readBoolean();
        this.stackCount = msg.readByte();
        this.maxCount = msg.readByte();
        this.read(msg);
    }
}
