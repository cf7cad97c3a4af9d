package sg316stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Friends, enemies, the party, chat, mail, gifts, requests and the server-prompted text dialogs,
 * plus the timer (-9) and the two-option choice (-58) (stubs/PROTOCOL.md, Social and mail, and
 * Settings). Friends, enemies, mail, gifts and the timer are kept per character in a file
 * beside the store's state file ("state.txt.social"); parties live while their members play.
 */
final class SocialService implements Service {

    // the numbered requests (60 [S n]) that open the panels, and the panels (kind 5 answers)
    static final int REQ_PARTY = 50, REQ_REQUESTS = 56, REQ_FRIENDS = 90, REQ_MAIL = 94;
    static final int KIND_SOCIAL = 5;
    static final int PANEL_FRIENDS = 0, PANEL_MAIL = 1, PANEL_REQUEST = 2, PANEL_CHAT = 3, PANEL_PARTY = 4;
    // status byte of the dialog answers
    static final int OPEN = 0, DONE = 1, KEEP = 2;
    // chat ranks (Caption.chatRankLabels): 2 guild, 3 map, 4 party, 5 private; -1 a system line
    static final int RANK_GUILD = 2, RANK_MAP = 3, RANK_PARTY = 4, RANK_PRIVATE = 5, RANK_SYSTEM = -1;

    static final int MAX_FRIENDS = 50, MAX_ENEMIES = 50, PARTY_ROOM = 5;
    static final int MAX_MAILS = 50, MAIL_FEE = 10, MAIL_DAYS = 30;
    static final int MAX_CHAT = 120, MAX_VOICE_BYTES = 8000 * 2 * 10;
    static final int MAX_NAME = Store.MAX_NAME;
    static final int GIFT_SECONDS = 3600, GIFT_COINS = 100;

    // the request dialog's options (value sent back with -111; -1 the default one)
    // (the dialog itself adds the default one, Caption.defaultOption "Question")
    static final String[] REQUEST_OPTIONS = {"Report a player", "Change name", "Gift code", "Lucky number",
            "Status message", "My gift box", "Friends' gift boxes", "Pick-up rule"};
    static final int[] REQUEST_VALUES = {1, 2, 3, 4, 5, 6, 7, 8};
    static final String[] GIFT_CODES = {"WELCOME", "SG316"};
    // the prompt of "Lucky number": closeId 101 answers with -92 [I n]
    static final int PROMPT_NUMBER = 101;
    static final int PICKUP_COST = 10000;

    static final class Mail {
        int id;
        boolean read;
        String from = "", subject = "", content = "";
        int money;
        long expiry;             // seconds since the epoch
        Inventory.Item item;     // null: none
    }

    /** What the service keeps for one character. */
    static final class Person {
        final Set<Integer> friends = new LinkedHashSet<>();
        final Set<Integer> asked = new LinkedHashSet<>();    // friend requests sent, not answered yet
        final Set<Integer> enemies = new LinkedHashSet<>();
        final List<Mail> mails = new ArrayList<>();          // newest first
        final Set<String> codes = new LinkedHashSet<>();     // gift codes used
        String status = "";
        int hour = -1, minute = -1;
        String giftNote;          // a gift waiting in the box, null: none
        long giftUntil;           // ms
        int pickup = -1;          // option + 2 x box of the pick-up rule, -1 never chosen
    }

    static final class Party {
        final List<Store.Char> members = new ArrayList<>();   // the leader first
        boolean closed;
    }

    private final StandInServer server;
    private final File file;
    private final Map<Integer, Person> people = new HashMap<>();
    private final List<Party> parties = new ArrayList<>();
    // a prompt waiting for its answer, per connection (the -92 of a prompt versus the shop's)
    private final Map<Connection, Integer> prompts = new HashMap<>();
    private int nextMailId = 1;
    private int nextRequestId = 1;

    SocialService(StandInServer server) {
        this.server = server;
        File state = server.store.file();
        this.file = state == null ? null : new File(state.getPath() + ".social");
        load();
    }

    // ------------------------------------------------------------------ dispatch

    public boolean handle(Connection c, Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        if (f.cmd == 60) {
            return c.character != null && openPanel(c, in.readShort());
        }
        if (f.cmd == -92 && !prompts.containsKey(c)) {
            return false;   // the shop's list
        }
        if (f.cmd == -50 && f.data.length > 0) {
            return false;   // a fusion panel's fuse
        }
        if (c.character == null) {
            switch (f.cmd) {
                case 76: case -18: case 34: case 63: case 62: case 43: case 41: case 42: case 44: case 45: case 46: case 47:
                case 40: case 15: case 64: case 17: case 96: case 88: case -50: case 87: case 95: case -111:
                case -110: case -93: case -106: case -33: case 16: case -49: case -9: case -58:
                    c.send((byte) 69, new Wire.Out().writeUTF("Enter the game first."));
                    return true;
                default:
                    return false;
            }
        }
        synchronized (server.store) {
            switch (f.cmd) {
                case 76: removeFriend(c, in.readUTF().trim()); return true;
                case -18: removeEnemy(c, in.readUTF().trim()); return true;
                case 34: addFriendOrInvite(c, in.readUTF().trim()); return true;
                case 63: askFriend(c, in.readUTF().trim()); return true;
                case 62: playerInfo(c, in.readUTF().trim()); return true;
                case 43: sendParty(c); sendLists(c); return true;
                case 41: createOrLeaveParty(c); return true;
                case 44: quickJoin(c); return true;
                case 42: toggleClosed(c); return true;
                case 45: sendGroups(c); return true;
                case 46: promote(c, in.readUTF().trim()); return true;
                case 47: kick(c, in.readUTF().trim()); return true;
                case 40: join(c, in.readUTF().trim()); return true;
                case 15: openPrivateChat(c, in.readUTF().trim()); return true;
                case 64: chat(c, in.readUTF(), in.readByte(), in.readUTF().trim(), null); return true;
                case 17: voice(c, in); return true;
                case 96: readMail(c, in.readShort()); return true;
                case 88: deleteMails(c, in); return true;
                case -50: takeAll(c); return true;
                case 87: sendMail(c, in.readUTF().trim(), in.readUTF().trim(), in.readUTF().trim(), in.readInt(), in.readShort()); return true;
                case 95: takeAttachment(c, in.readShort()); return true;
                case -111: request(c, in.readShort(), in.readUTF().trim(), in.readUTF().trim()); return true;
                case -110: giftCode(c, in.readUTF().trim()); return true;
                case -93: rename(c, in.readUTF().trim()); return true;
                case -106: report(c, in.readUTF().trim(), in.readUTF().trim()); return true;
                case -92: luckyNumber(c, in); return true;
                case -33: answerStatus(c, (byte) -33, in.readUTF()); return true;
                case 16: answerStatus(c, (byte) 16, in.readUTF()); return true;
                case -49: gift(c, in.readByte(), in.readUTF().trim()); return true;
                case -9: setTimer(c, in.readByte(), in.readByte()); return true;
                case -58: pickupRule(c, in.readByte()); return true;
                default: return false;
            }
        }
    }

    public void entered(Connection c) {
        synchronized (server.store) {
            enter(c);
        }
    }

    private void enter(Connection c) {
        sendLists(c);
        sendParty(c);
        Person p = person(c.character);
        c.send((byte) -9, new Wire.Out().writeByte(p.hour).writeByte(p.minute));
        sendMails(c, (byte) 96);
        int unread = 0;
        for (Mail m : p.mails) {
            if (!m.read) {
                unread++;
            }
        }
        if (unread > 0) {
            systemLine(c, "You have " + unread + " unread mail" + (unread == 1 ? "." : "s."));
        }
        pushListsToFriendsOf(c.character);
    }

    public void left(Connection c) {
        synchronized (server.store) {
            leaveGame(c);
        }
    }

    private void leaveGame(Connection c) {
        prompts.remove(c);
        Store.Char ch = c.character;
        if (ch == null || online(ch) != null) {
            return;
        }
        Party party = partyOf(ch);
        if (party != null) {
            leave(party, ch, ch.name + " left the game and the party.");
        }
        pushListsToFriendsOf(ch);
    }

    // ------------------------------------------------------------------ panels (60 kind 5)

    private boolean openPanel(Connection c, int request) {
        switch (request) {
            case REQ_FRIENDS:
                synchronized (server.store) {
                    sendLists(c);
                }
                c.send((byte) 60, new Wire.Out().writeByte(KIND_SOCIAL).writeByte(PANEL_FRIENDS));
                return true;
            case REQ_MAIL: {
                Wire.Out o = new Wire.Out().writeByte(KIND_SOCIAL).writeByte(PANEL_MAIL);
                synchronized (server.store) {
                    writeMails(o, person(c.character));
                }
                c.send((byte) 60, o);
                return true;
            }
            case REQ_REQUESTS: {
                Wire.Out o = new Wire.Out().writeByte(KIND_SOCIAL).writeByte(PANEL_REQUEST).writeByte(REQUEST_OPTIONS.length);
                for (int i = 0; i < REQUEST_OPTIONS.length; i++) {
                    o.writeUTF(REQUEST_OPTIONS[i]).writeInt(REQUEST_VALUES[i]);
                }
                c.send((byte) 60, o);
                return true;
            }
            case REQ_PARTY:
                c.send((byte) 60, new Wire.Out().writeByte(KIND_SOCIAL).writeByte(PANEL_PARTY));
                return true;
            default:
                return false;
        }
    }

    // ------------------------------------------------------------------ friends and enemies

    /** 76 / -18 [B n] n x ([U name][B priority][Z online]) [B m] m x ([U name][Z online]). */
    void sendLists(Connection c) {
        Store.Char me = c.character;
        Person p = person(me);
        List<Store.Char> rows = new ArrayList<>();
        List<Integer> prio = new ArrayList<>();
        for (int id : p.friends) {
            addRow(rows, prio, id, 0);
        }
        for (int id : p.asked) {
            addRow(rows, prio, id, 1);
        }
        for (Map.Entry<Integer, Person> e : people.entrySet()) {
            if (e.getValue().asked.contains(me.id) && !p.friends.contains(e.getKey())) {
                addRow(rows, prio, e.getKey(), 2);
            }
        }
        Wire.Out o = new Wire.Out().writeByte(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            o.writeUTF(rows.get(i).name).writeByte(prio.get(i)).writeBoolean(online(rows.get(i)) != null);
        }
        List<Store.Char> enemies = chars(p.enemies);
        o.writeByte(enemies.size());
        for (Store.Char e : enemies) {
            o.writeUTF(e.name).writeBoolean(online(e) != null);
        }
        c.send((byte) 76, o);
    }

    private void addRow(List<Store.Char> rows, List<Integer> prio, int id, int priority) {
        Store.Char ch = server.store.findChar(id);
        if (ch != null && !rows.contains(ch)) {
            rows.add(ch);
            prio.add(priority);
        }
    }

    private void sendListsTo(Store.Char ch) {
        Connection o = online(ch);
        if (o != null) {
            sendLists(o);
        }
    }

    private void pushListsToFriendsOf(Store.Char ch) {
        Person p = person(ch);
        Set<Integer> ids = new LinkedHashSet<>(p.friends);
        ids.addAll(p.asked);
        for (int id : ids) {
            Store.Char f = server.store.findChar(id);
            if (f != null) {
                sendListsTo(f);
            }
        }
    }

    /** 76 [U name]: remove a friend, cancel a request sent, or decline one received. */
    private void removeFriend(Connection c, String name) {
        Store.Char me = c.character;
        Store.Char other = server.store.findChar(name);
        Person p = person(me);
        if (other != null) {
            Person q = person(other);
            boolean was = p.friends.remove(other.id) | p.asked.remove(other.id);
            q.friends.remove(me.id);
            boolean declined = q.asked.remove(me.id);
            if (was || declined) {
                save();
                systemLine(c, (declined && !was ? "You declined " : "You removed ") + other.name + ".");
                sendListsTo(other);
            }
        }
        sendLists(c);
    }

    /** -18 [U name]: remove an enemy. */
    private void removeEnemy(Connection c, String name) {
        Store.Char other = server.store.findChar(name);
        if (other != null && person(c.character).enemies.remove(other.id)) {
            save();
            systemLine(c, other.name + " is no longer your enemy.");
        }
        sendLists(c);
    }

    /** The reason a friend request to name cannot be made, or null (other is that character). */
    private String friendRefusal(Store.Char me, Store.Char other, String name) {
        if (name.isEmpty()) {
            return "Enter a name.";
        }
        if (other == null) {
            return "There is no character named " + name + ".";
        }
        if (other.id == me.id) {
            return "You cannot be your own friend.";
        }
        Person p = person(me);
        if (p.friends.size() + p.asked.size() >= MAX_FRIENDS) {
            return "Your friend list is full (" + MAX_FRIENDS + ").";
        }
        return null;
    }

    /**
     * A friend request (the "Add friend" rows): accepts one the other sent, else asks them.
     * Returns the text to show.
     */
    private String befriend(Store.Char me, Store.Char other) {
        Person p = person(me);
        Person q = person(other);
        if (p.friends.contains(other.id)) {
            return other.name + " is already your friend.";
        }
        if (q.asked.remove(me.id)) {
            q.friends.add(me.id);
            p.friends.add(other.id);
            p.asked.remove(other.id);
            save();
            Connection oc = online(other);
            if (oc != null) {
                systemLine(oc, me.name + " accepted your friend request.");
            }
            sendListsTo(other);
            return "You and " + other.name + " are friends now.";
        }
        if (p.asked.contains(other.id)) {
            return "You already asked " + other.name + ". Wait for the answer.";
        }
        p.asked.add(other.id);
        save();
        Connection oc = online(other);
        if (oc != null) {
            systemLine(oc, me.name + " wants to be your friend (see Friends).");
        }
        sendListsTo(other);
        return "You asked " + other.name + " to be friends.";
    }

    /** 63 [U name] ("Add friend" of a name's menu): answered 63 [U text] + the lists (76). */
    private void askFriend(Connection c, String name) {
        Store.Char other = server.store.findChar(name);
        String refusal = friendRefusal(c.character, other, name);
        c.send((byte) 63, new Wire.Out().writeUTF(refusal != null ? refusal : befriend(c.character, other)));
        sendLists(c);
    }

    /** 62 [U name] ("Info" of a player): [B 0][I charId] + player, or [B 1][U text] when there is no such character. */
    private void playerInfo(Connection c, String name) {
        Store.Char other = server.store.findChar(name);
        Wire.Out o = new Wire.Out();
        if (other == null) {
            o.writeByte(1).writeUTF("There is no character named " + name + ".");
        } else {
            Connection.writePlayer(o.writeByte(0).writeInt(other.id), other);
        }
        c.send((byte) 62, o);
    }

    /**
     * 34 [U name] (a talk answer: [B 2][U text]): with a friend, an invitation to the party
     * (the menus' 2005 rows); with anyone else a friend request, or the acceptance of theirs.
     */
    private void addFriendOrInvite(Connection c, String name) {
        Store.Char me = c.character;
        Store.Char other = server.store.findChar(name);
        String text = friendRefusal(me, other, name);
        if (text == null) {
            if (person(me).friends.contains(other.id)) {
                text = invite(me, other);
            } else {
                text = befriend(me, other);
            }
        }
        c.send((byte) 34, new Wire.Out().writeByte(2).writeUTF(text));
        sendLists(c);
    }

    private static boolean sameMap(Store.Char a, Store.Char b) {
        return a.mapId == b.mapId;
    }

    // ------------------------------------------------------------------ the party

    Party partyOf(Store.Char ch) {
        for (Party p : parties) {
            for (Store.Char m : p.members) {
                if (m.id == ch.id) {
                    return p;
                }
            }
        }
        return null;
    }

    /** 43 [B n] n x ([I charId][U name][I level][L power][S headId]), the leader first. */
    private void sendParty(Connection c) {
        Party party = partyOf(c.character);
        c.send((byte) 43, writeMembers(new Wire.Out(), party == null ? new ArrayList<>() : party.members));
    }

    private static Wire.Out writeMembers(Wire.Out o, List<Store.Char> members) {
        o.writeByte(members.size());
        for (Store.Char m : members) {
            o.writeInt(m.id).writeUTF(m.name).writeInt(m.level).writeLong(m.power).writeShort(m.head);
        }
        return o;
    }

    /** Each member gets the party as it now is (43); text, if any, as a party line. */
    private void pushParty(Party party, String text) {
        for (Store.Char m : party.members) {
            Connection mc = online(m);
            if (mc != null) {
                sendParty(mc);
                mc.send((byte) 42, new Wire.Out().writeBoolean(party.closed));
                if (text != null) {
                    line(mc, RANK_PARTY, "", text);
                }
            }
        }
    }

    private void createOrLeaveParty(Connection c) {
        Store.Char me = c.character;
        Party party = partyOf(me);
        if (party != null) {
            leave(party, me, me.name + " left the party.");
            sendParty(c);
            systemLine(c, "You left the party.");
            return;
        }
        party = new Party();
        party.members.add(me);
        parties.add(party);
        pushParty(party, me.name + " made a party.");
    }

    private void leave(Party party, Store.Char ch, String text) {
        for (int i = 0; i < party.members.size(); i++) {
            if (party.members.get(i).id == ch.id) {
                party.members.remove(i);
                break;
            }
        }
        if (party.members.isEmpty()) {
            parties.remove(party);
        } else {
            pushParty(party, text);
        }
    }

    /** 44: join the first party that is open and has room. */
    private void quickJoin(Connection c) {
        Store.Char me = c.character;
        if (partyOf(me) != null) {
            systemLine(c, "You are in a party already.");
            return;
        }
        for (Party p : parties) {
            if (!p.closed && p.members.size() < PARTY_ROOM) {
                p.members.add(me);
                pushParty(p, me.name + " joined the party.");
                return;
            }
        }
        systemLine(c, "No party takes members now. Make one with Create party.");
        sendParty(c);
    }

    /** 42: the leader closes or opens the party to joiners; answered 42 [Z closed]. */
    private void toggleClosed(Connection c) {
        Party party = partyOf(c.character);
        if (party == null || party.members.get(0).id != c.character.id) {
            systemLine(c, "Only a party's leader may close it.");
            c.send((byte) 42, new Wire.Out().writeBoolean(party != null && party.closed));
            return;
        }
        party.closed = !party.closed;
        pushParty(party, party.closed ? "The party is closed to joiners." : "The party is open to joiners.");
    }

    /** 45 [B n] n x ([Z closed][B members][B room] + members): the parties that take members. */
    private void sendGroups(Connection c) {
        List<Party> open = new ArrayList<>();
        for (Party p : parties) {
            if (!p.closed && p.members.size() < PARTY_ROOM && partyOf(c.character) != p) {
                open.add(p);
            }
        }
        Wire.Out o = new Wire.Out().writeByte(open.size());
        for (Party p : open) {
            o.writeBoolean(p.closed).writeByte(p.members.size()).writeByte(PARTY_ROOM);
            writeMembers(o, p.members);
        }
        c.send((byte) 45, o);
    }

    private String invite(Store.Char me, Store.Char other) {
        Party party = partyOf(me);
        if (online(other) == null) {
            return other.name + " is not online.";
        }
        if (party != null && party.members.get(0).id != me.id) {
            return "Only the party's leader may invite.";
        }
        Party theirs = partyOf(other);
        if (theirs != null) {
            return other.name + (theirs == party ? " is in your party already." : " is in another party.");
        }
        if (party == null) {
            party = new Party();
            party.members.add(me);
            parties.add(party);
        }
        if (party.members.size() >= PARTY_ROOM) {
            return "Your party is full (" + PARTY_ROOM + ").";
        }
        party.members.add(other);
        pushParty(party, other.name + " joined the party.");
        return other.name + " joined your party.";
    }

    /** 40 [U leader]: join that leader's party. */
    private void join(Connection c, String leader) {
        Store.Char me = c.character;
        Store.Char l = server.store.findChar(leader);
        Party party = l == null ? null : partyOf(l);
        String text = null;
        if (partyOf(me) != null) {
            text = "Leave your party first.";
        } else if (party == null || party.members.get(0).id != l.id) {
            text = "That group is gone.";
        } else if (party.closed) {
            text = "That party is closed.";
        } else if (party.members.size() >= PARTY_ROOM) {
            text = "That party is full.";
        }
        if (text != null) {
            systemLine(c, text);
            sendGroups(c);
            return;
        }
        party.members.add(me);
        pushParty(party, me.name + " joined the party.");
    }

    /** 46 [U name]: the leader hands the lead over. */
    private void promote(Connection c, String name) {
        Party party = leaderParty(c);
        Store.Char m = party == null ? null : member(party, name);
        if (m == null) {
            if (party != null) {
                systemLine(c, name + " is not in your party.");
            }
            return;
        }
        party.members.remove(m);
        party.members.add(0, m);
        pushParty(party, m.name + " leads the party now.");
    }

    /** 47 [U name]: the leader sends a member away. */
    private void kick(Connection c, String name) {
        Party party = leaderParty(c);
        Store.Char m = party == null ? null : member(party, name);
        if (party != null && (m == null || m.id == c.character.id)) {
            systemLine(c, name + " is not another member of your party.");
        }
        if (m == null || m.id == c.character.id) {
            return;
        }
        leave(party, m, m.name + " was sent away from the party.");
        Connection mc = online(m);
        if (mc != null) {
            sendParty(mc);
            systemLine(mc, "You were sent away from the party.");
        }
    }

    private Party leaderParty(Connection c) {
        Party party = partyOf(c.character);
        if (party == null || party.members.get(0).id != c.character.id) {
            systemLine(c, "Only the party's leader may do that.");
            return null;
        }
        return party;
    }

    private static Store.Char member(Party party, String name) {
        for (Store.Char m : party.members) {
            if (m.name.equalsIgnoreCase(name)) {
                return m;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ chat

    /**
     * 64 [U text][B rank][U to]: relayed as 64 [B rank][U from][U text][I n][n bytes] to the
     * partner (5), the party (4), the map (3) or everyone in the game; the sender gets it too.
     */
    private void chat(Connection c, String text, int rank, String to, byte[] voice) {
        text = text.trim();
        if (text.length() > MAX_CHAT) {
            text = text.substring(0, MAX_CHAT);
        }
        if (text.isEmpty() && voice == null) {
            return;
        }
        Store.Char me = c.character;
        List<Connection> to_ = new ArrayList<>();
        if (rank == RANK_PRIVATE) {
            Store.Char other = to.isEmpty() ? null : server.store.findChar(to);
            Connection oc = other == null ? null : online(other);
            if (oc == null) {
                systemLine(c, to.isEmpty() ? "Pick whom to talk to first." : to + " is not online.");
                return;
            }
            if (person(other).enemies.contains(me.id)) {
                systemLine(c, other.name + " does not take your messages.");
                return;
            }
            to_.add(oc);
            if (oc != c) {
                to_.add(c);
            }
        } else if (rank == RANK_PARTY) {
            Party party = partyOf(me);
            if (party == null) {
                systemLine(c, "You are in no party.");
                return;
            }
            for (Store.Char m : party.members) {
                Connection mc = online(m);
                if (mc != null) {
                    to_.add(mc);
                }
            }
        } else if (rank == RANK_GUILD) {
            systemLine(c, "You are in no guild.");
            return;
        } else {
            for (Connection o : server.connections()) {
                if (o.character != null && (rank != RANK_MAP || sameMap(o.character, me))) {
                    to_.add(o);
                }
            }
        }
        for (Connection o : to_) {
            Wire.Out out = new Wire.Out().writeByte(rank).writeUTF(me.name).writeUTF(text);
            if (voice == null) {
                out.writeInt(0);
            } else {
                out.writeInt(voice.length).writeBytes(voice);
            }
            o.send((byte) 64, out);
        }
    }

    /** 17 [B rank][I n][n bytes]: a voice clip (16-bit PCM at 8 kHz), relayed like a line. */
    private void voice(Connection c, Wire.In in) throws IOException {
        int rank = in.readByte();
        int n = in.readInt();
        if (n <= 0 || n > MAX_VOICE_BYTES) {
            systemLine(c, "A voice message is 1 to 10 seconds long.");
            return;
        }
        byte[] clip = new byte[n];
        for (int i = 0; i < n; i++) {
            clip[i] = in.readByte();
        }
        String to = rank == RANK_PRIVATE ? privatePartner(c) : "";
        chat(c, "", rank, to, clip);
    }

    // the last partner each connection chatted with privately (for voice clips)
    private final Map<Connection, String> partners = new HashMap<>();

    private String privatePartner(Connection c) {
        String p = partners.get(c);
        return p == null ? "" : p;
    }

    /** 15 [U name]: a private chat with that player: 15 [B 0][U name] opens it, else [B 1][U text]. */
    private void openPrivateChat(Connection c, String name) {
        Store.Char other = server.store.findChar(name);
        if (other == null || online(other) == null) {
            c.send((byte) 15, new Wire.Out().writeByte(1).writeUTF(name + " is not online."));
            return;
        }
        partners.put(c, other.name);
        c.send((byte) 15, new Wire.Out().writeByte(0).writeUTF(other.name));
    }

    private void line(Connection c, int rank, String from, String text) {
        c.send((byte) 64, new Wire.Out().writeByte(rank).writeUTF(from).writeUTF(text).writeInt(0));
    }

    private void systemLine(Connection c, String text) {
        line(c, RANK_SYSTEM, "", text);
    }

    // ------------------------------------------------------------------ mail

    /** [B n] n x mail, newest first. */
    private void writeMails(Wire.Out o, Person p) {
        long now = System.currentTimeMillis() / 1000L;
        p.mails.removeIf(m -> m.expiry < now && m.money == 0 && m.item == null);
        int n = Math.min(p.mails.size(), 127);
        o.writeByte(n);
        for (int i = 0; i < n; i++) {
            Mail m = p.mails.get(i);
            o.writeShort(m.id).writeBoolean(m.read).writeUTF(m.from).writeUTF(m.subject).writeUTF(m.content)
                    .writeInt(m.money).writeInt(0).writeInt(0).writeInt(0).writeLong(0).writeInt((int) m.expiry);
            if (m.item == null) {
                o.writeShort(-1);
            } else {
                m.item.write(o);
            }
        }
    }

    private void sendMails(Connection c, byte cmd) {
        Wire.Out o = new Wire.Out();
        writeMails(o, person(c.character));
        c.send(cmd, o);
    }

    private static Mail mail(Person p, int id) {
        for (Mail m : p.mails) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    private void readMail(Connection c, int id) {
        Mail m = mail(person(c.character), id);
        if (m != null && !m.read) {
            m.read = true;
            save();
        }
        sendMails(c, (byte) 96);
    }

    /** 88 [S n] n x [S id]: a mail still holding money or an item is not deleted. */
    private void deleteMails(Connection c, Wire.In in) throws IOException {
        Person p = person(c.character);
        int n = in.readShort();
        int deleted = 0, kept = 0;
        for (int i = 0; i < n; i++) {
            Mail m = mail(p, in.readShort());
            if (m == null) {
                continue;
            }
            if (m.money > 0 || m.item != null) {
                kept++;
            } else {
                p.mails.remove(m);
                deleted++;
            }
        }
        save();
        if (kept > 0) {
            systemLine(c, kept + " mail(s) still hold an attachment and were kept.");
        }
        sendMails(c, (byte) 88);
    }

    /**
     * Money and item of one mail go to the character (the money into the coins, GoiRong_Player
     * visibleChars); the text to show, or null when the mail holds nothing.
     */
    private String take(Connection c, Mail m) {
        Inventory inv = c.character.inventory();
        if (m.item != null && inv.add(m.item) == null) {
            return "Your bag is full.";
        }
        StringBuilder sb = new StringBuilder();
        if (m.money > 0) {
            inv.coins += m.money;
            sb.append(m.money).append(" coins");
        }
        if (m.item != null) {
            sb.append(sb.length() > 0 ? " and " : "").append(m.item.name());
        }
        m.money = 0;
        m.item = null;
        m.read = true;
        return sb.length() == 0 ? null : "You took " + sb + ".";
    }

    /** 95 [S id]: the attachment of one mail. */
    private void takeAttachment(Connection c, int id) {
        Mail m = mail(person(c.character), id);
        String text = m == null ? "That mail is gone." : take(c, m);
        if (text == null) {
            text = "That mail holds nothing.";
        }
        save();
        Wire.Out o = new Wire.Out().writeUTF(text);
        writeMails(o, person(c.character));
        c.send((byte) 95, writePurse(o, c.character));
    }

    /** -50: the attachments of every mail. */
    private void takeAll(Connection c) {
        int n = 0;
        String full = null;
        for (Mail m : person(c.character).mails) {
            if (m.money > 0 || m.item != null) {
                String t = take(c, m);
                if (t != null && t.startsWith("You took")) {
                    n++;
                } else {
                    full = t;
                }
            }
        }
        save();
        String text = n == 0 ? (full != null ? full : "No mail holds anything.")
                : "You took the attachments of " + n + " mail(s)." + (full != null ? " " + full : "");
        Wire.Out o = new Wire.Out().writeUTF(text);
        writeMails(o, person(c.character));
        c.send((byte) -50, writePurse(o, c.character));
    }

    /** 87 [U to][U subject][U content][I money][S bag index or -1]: answered 87 [B status][U text]. */
    private void sendMail(Connection c, String to, String subject, String content, int money, int bagIndex) {
        Store.Char me = c.character;
        Store.Char other = to.isEmpty() ? null : server.store.findChar(to);
        Inventory inv = me.inventory();
        Inventory.Item item = bagIndex >= 0 ? inv.get(Inventory.BAG, bagIndex) : null;
        String error = null;
        if (to.isEmpty()) {
            error = "Enter a recipient.";
        } else if (other == null) {
            error = "There is no character named " + to + ".";
        } else if (other.id == me.id) {
            error = "You cannot mail yourself.";
        } else if (money < 0) {
            error = "The amount cannot be negative.";
        } else if (inv.coins < (long) money + fee(money)) {
            error = "Not enough coins: the mail needs " + (money + fee(money)) + " with the fee.";
        } else if (bagIndex >= 0 && item == null) {
            error = "That item is no longer in your bag.";
        } else if (item != null && item.lock) {
            error = "A locked item cannot be mailed.";
        } else if (person(other).mails.size() >= MAX_MAILS) {
            error = other.name + "'s mail box is full.";
        } else if (person(other).enemies.contains(me.id)) {
            error = other.name + " does not take your mail.";
        }
        if (error != null) {
            c.send((byte) 87, new Wire.Out().writeByte(1).writeUTF(error));
            return;
        }
        Mail m = new Mail();
        m.id = nextMailId++;
        m.from = me.name;
        m.subject = subject.isEmpty() ? "(no subject)" : subject;
        m.content = content;
        m.money = money;
        m.expiry = System.currentTimeMillis() / 1000L + MAIL_DAYS * 24L * 3600L;
        inv.coins -= money + fee(money);
        if (item != null) {
            m.item = inv.remove(Inventory.BAG, bagIndex);
        }
        person(other).mails.add(0, m);
        save();
        c.send((byte) 87, writePurse(new Wire.Out().writeByte(0).writeUTF("Mail sent to " + other.name + "."), me));
        Connection oc = online(other);
        if (oc != null) {
            sendMails(oc, (byte) 96);
            systemLine(oc, "New mail from " + me.name + ".");
        }
    }

    /** The fee of a mail: MAIL_FEE, plus 1% of the money it carries. */
    static int fee(int money) {
        return MAIL_FEE + money / 100;
    }

    // ------------------------------------------------------------------ requests and prompts

    /** -111 [S value][U title][U content]: a request; some open a dialog that asks for more. */
    private void request(Connection c, int value, String title, String content) {
        Store.Char me = c.character;
        int n = nextRequestId++;
        String text;
        switch (value) {
            case 1: text = "Name the player and a reason code."; break;
            case 2: text = "Enter the new name."; break;
            case 3: text = "Enter the gift code."; break;
            case 4: text = "Pick a number."; break;
            case 5: text = "Enter your status message."; break;
            case 6: case 7: case 8: text = ""; break;
            default:
                if (title.isEmpty() && content.isEmpty()) {
                    c.send((byte) -111, new Wire.Out().writeByte(KEEP).writeUTF("Write a title or a text."));
                    return;
                }
                text = "Request #" + n + " (" + (title.isEmpty() ? "no title" : title) + ") was received.";
                break;
        }
        c.send((byte) -111, new Wire.Out().writeByte(DONE).writeUTF(text));
        Person p = person(me);
        switch (value) {
            case 1: c.send((byte) -106, new Wire.Out().writeByte(OPEN)); break;
            case 2: c.send((byte) -93, new Wire.Out().writeByte(OPEN)); break;
            case 3: c.send((byte) -110, new Wire.Out().writeByte(OPEN)); break;
            case 4:
                prompts.put(c, PROMPT_NUMBER);
                c.send((byte) -33, new Wire.Out().writeByte(OPEN).writeUTF("Pick a number from 1 to 99.")
                        .writeByte(2).writeShort(PROMPT_NUMBER).writeShort(0));
                break;
            case 5:
                c.send((byte) 16, new Wire.Out().writeByte(OPEN).writeInt(me.id));
                break;
            case 6: {
                boolean pending = p.giftNote != null && p.giftUntil > System.currentTimeMillis();
                c.send((byte) -49, new Wire.Out().writeByte(OPEN).writeBoolean(true).writeBoolean(pending)
                        .writeInt(pending ? (int) ((p.giftUntil - System.currentTimeMillis()) / 1000L) : 0));
                break;
            }
            case 7: {
                Store.Char giver = friendWithGift(me);
                int seconds = giver == null ? 0 : (int) ((person(giver).giftUntil - System.currentTimeMillis()) / 1000L);
                c.send((byte) -49, new Wire.Out().writeByte(OPEN).writeBoolean(false).writeBoolean(giver != null)
                        .writeInt(seconds));
                break;
            }
            case 8:
                c.send((byte) -58, new Wire.Out().writeByte(Math.max(0, p.pickup)).writeInt(PICKUP_COST));
                break;
            default:
                break;
        }
    }

    /** -110 [U code]: a gift code; 1000 coins once per code and character. */
    private void giftCode(Connection c, String code) {
        Person p = person(c.character);
        String known = null;
        for (String k : GIFT_CODES) {
            if (k.equalsIgnoreCase(code)) {
                known = k;
            }
        }
        if (known == null) {
            c.send((byte) -110, new Wire.Out().writeByte(KEEP).writeUTF("The code " + code + " is not known."));
        } else if (!p.codes.add(known)) {
            c.send((byte) -110, new Wire.Out().writeByte(KEEP).writeUTF("You used the code " + known + " already."));
        } else {
            c.character.inventory().coins += 1000;
            save();
            c.send((byte) -110, writePurse(new Wire.Out().writeByte(DONE).writeUTF("Code " + known + ": you got 1000 coins."),
                    c.character));
        }
    }

    /** -93 [U name]: a new name for the character (unique, at most 12 characters). */
    private void rename(Connection c, String name) {
        Store.Char me = c.character;
        String error = null;
        if (name.isEmpty()) {
            error = "Enter a name.";
        } else if (name.length() > MAX_NAME) {
            error = "A name has at most " + MAX_NAME + " characters.";
        } else if (name.indexOf('?') >= 0 || name.indexOf(' ') >= 0) {
            error = "A name has no spaces and no unknown characters.";
        } else if (!name.equalsIgnoreCase(me.name) && server.store.charNameTaken(name)) {
            error = "The name " + name + " is already taken.";
        }
        if (error != null) {
            c.send((byte) -93, new Wire.Out().writeByte(KEEP).writeUTF(error));
            return;
        }
        String old = me.name;
        synchronized (server.store) {
            me.name = name;
            server.store.save();
        }
        c.send((byte) -93, new Wire.Out().writeByte(DONE).writeUTF(old + " is now called " + name + ". It shows after the next login."));
        pushListsToFriendsOf(me);
    }

    /** -106 [U name][U reason]: the player reported goes on the enemy list. */
    private void report(Connection c, String name, String reason) {
        Store.Char me = c.character;
        Store.Char other = server.store.findChar(name);
        Person p = person(me);
        String error = null;
        if (other == null) {
            error = "There is no character named " + name + ".";
        } else if (other.id == me.id) {
            error = "You cannot report yourself.";
        } else if (p.enemies.size() >= MAX_ENEMIES && !p.enemies.contains(other.id)) {
            error = "Your enemy list is full.";
        }
        if (error != null) {
            c.send((byte) -106, new Wire.Out().writeByte(KEEP).writeUTF(error));
            return;
        }
        p.enemies.add(other.id);
        save();
        c.send((byte) -106, new Wire.Out().writeByte(DONE).writeUTF("Report about " + other.name
                + (reason.isEmpty() ? "" : " (reason " + reason + ")") + " sent; " + other.name + " is on your enemy list."));
        sendLists(c);
    }

    /** -92 [I n] to the "Lucky number" prompt (closeId 101). */
    private void luckyNumber(Connection c, Wire.In in) throws IOException {
        prompts.remove(c);
        int n = in.readInt();
        if (n < 1 || n > 99) {
            c.send((byte) 69, new Wire.Out().writeUTF("The number must be from 1 to 99."));
            return;
        }
        int drawn = 1 + (int) ((System.nanoTime() / 1000L) % 99);
        c.send((byte) 69, new Wire.Out().writeUTF("You picked " + n + ", the draw is " + drawn + "."
                + (n == drawn ? " You win!" : " Better luck next time.")));
    }

    /** 16 / -33 [U text]: the status message (16 the input dialog; -33 a prompt with closeId 300). */
    private void answerStatus(Connection c, byte cmd, String text) {
        text = text.trim();
        if (text.isEmpty()) {
            c.send(cmd, new Wire.Out().writeByte(KEEP).writeUTF("Enter a text."));
            return;
        }
        if (text.length() > 40) {
            text = text.substring(0, 40);
        }
        person(c.character).status = text;
        save();
        c.send(cmd, new Wire.Out().writeByte(DONE).writeUTF("Your status: " + text));
    }

    // ------------------------------------------------------------------ gifts (-49)

    private Store.Char friendWithGift(Store.Char me) {
        long now = System.currentTimeMillis();
        for (int id : person(me).friends) {
            Person q = people.get(id);
            if (q != null && q.giftNote != null && q.giftUntil > now) {
                return server.store.findChar(id);
            }
        }
        return null;
    }

    /**
     * -49 [B choice][U note]: 0 the owner leaves a gift (GIFT_COINS) for a friend to take; 1 a guest
     * takes a friend's gift (it arrives as mail); 2 the owner asks the online friends for a gift;
     * 3 the owner takes the gift back.
     */
    private void gift(Connection c, int choice, String note) {
        Store.Char me = c.character;
        Person p = person(me);
        Inventory inv = me.inventory();
        long now = System.currentTimeMillis();
        boolean pending = p.giftNote != null && p.giftUntil > now;
        int status = DONE;
        String text;
        switch (choice) {
            case 0:
                if (pending) {
                    status = KEEP;
                    text = "A gift of yours is waiting already.";
                } else if (inv.coins < GIFT_COINS) {
                    status = KEEP;
                    text = "A gift needs " + GIFT_COINS + " coins.";
                } else {
                    inv.coins -= GIFT_COINS;
                    p.giftNote = note.isEmpty() ? "A gift for you!" : note;
                    p.giftUntil = now + GIFT_SECONDS * 1000L;
                    text = "Your gift of " + GIFT_COINS + " coins waits one hour for a friend.";
                }
                break;
            case 1: {
                Store.Char giver = friendWithGift(me);
                if (giver == null) {
                    status = KEEP;
                    text = "No friend has a gift waiting.";
                    break;
                }
                Person q = person(giver);
                Mail m = new Mail();
                m.id = nextMailId++;
                m.from = giver.name;
                m.subject = "A gift";
                m.content = q.giftNote;
                m.money = GIFT_COINS;
                m.expiry = now / 1000L + MAIL_DAYS * 24L * 3600L;
                p.mails.add(0, m);
                q.giftNote = null;
                if (!note.isEmpty()) {
                    Mail thanks = new Mail();
                    thanks.id = nextMailId++;
                    thanks.from = me.name;
                    thanks.subject = "Thanks for the gift";
                    thanks.content = note;
                    thanks.expiry = m.expiry;
                    q.mails.add(0, thanks);
                }
                text = "You took " + giver.name + "'s gift: see your mail.";
                sendMails(c, (byte) 96);
                Connection gc = online(giver);
                if (gc != null) {
                    systemLine(gc, me.name + " took your gift.");
                    sendMails(gc, (byte) 96);
                }
                break;
            }
            case 2: {
                int n = 0;
                for (int id : p.friends) {
                    Store.Char f = server.store.findChar(id);
                    Connection fc = f == null ? null : online(f);
                    if (fc != null) {
                        line(fc, RANK_SYSTEM, "", me.name + " asks for a gift" + (note.isEmpty() ? "." : ": " + note));
                        n++;
                    }
                }
                status = KEEP;
                text = n == 0 ? "None of your friends is online." : n + " friend(s) were asked.";
                break;
            }
            case 3:
                if (!pending) {
                    status = KEEP;
                    text = "You have no gift waiting.";
                } else {
                    p.giftNote = null;
                    inv.coins += GIFT_COINS;
                    text = "You took your gift back.";
                }
                break;
            default:
                status = KEEP;
                text = "Unknown choice.";
                break;
        }
        save();
        Wire.Out o = new Wire.Out().writeByte(status).writeUTF(text);
        c.send((byte) -49, status == DONE ? writePurse(o, me) : o);
    }

    // ------------------------------------------------------------------ timer and the pick-up rule

    /** -9 [B hour][B minute]: kept and answered with the time now set. */
    private void setTimer(Connection c, int hour, int minute) {
        Person p = person(c.character);
        if (hour >= 0 && hour < 24 && minute >= 0 && minute < 60 && minute % 5 == 0) {
            p.hour = hour;
            p.minute = minute;
            save();
        } else {
            systemLine(c, "The time " + hour + ":" + minute + " cannot be set.");
        }
        c.send((byte) -9, new Wire.Out().writeByte(p.hour).writeByte(p.minute));
    }

    /** -58 [B option + 2 x box]: the pick-up rule; the box (party too) costs PICKUP_COST gold. */
    private void pickupRule(Connection c, int state) {
        Person p = person(c.character);
        Inventory inv = c.character.inventory();
        if (state < 0 || state > 3) {
            return;
        }
        boolean box = state >= 2;
        boolean hadBox = p.pickup >= 2;
        if (box && !hadBox && inv.gold < PICKUP_COST) {
            c.send((byte) 69, new Wire.Out().writeUTF("Picking up for the party costs " + PICKUP_COST + " gold."));
            return;
        }
        if (box && !hadBox) {
            inv.gold -= PICKUP_COST;
        }
        p.pickup = state;
        save();
        c.send((byte) 69, new Wire.Out().writeUTF("Pick-up: " + (state % 2 == 0 ? "gold only" : "everything")
                + (box ? ", for the party too." : ".")));
    }

    // ------------------------------------------------------------------ helpers

    /** After a change of the purse: the bag (its item lists) and the balances (GoiRong_Player.readMoney). */
    private static Wire.Out writePurse(Wire.Out o, Store.Char ch) {
        Inventory inv = ch.inventory();
        inv.writeLists(o, Inventory.BAG);
        inv.writeMoney(o);
        return o;
    }

    Person person(Store.Char ch) {
        Person p = people.get(ch.id);
        if (p == null) {
            p = new Person();
            people.put(ch.id, p);
        }
        return p;
    }

    /** The connection playing that character, or null. */
    Connection online(Store.Char ch) {
        for (Connection o : server.connections()) {
            if (o.character != null && o.character.id == ch.id) {
                return o;
            }
        }
        return null;
    }

    private List<Store.Char> chars(Set<Integer> ids) {
        List<Store.Char> list = new ArrayList<>();
        for (int id : ids) {
            Store.Char ch = server.store.findChar(id);
            if (ch != null) {
                list.add(ch);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ the file

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n");
    }

    private static String unesc(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    private static String ids(Set<Integer> set) {
        StringBuilder sb = new StringBuilder();
        for (int id : set) {
            sb.append(sb.length() > 0 ? "," : "").append(id);
        }
        return sb.toString();
    }

    private static void readIds(String s, Set<Integer> into) {
        for (String part : s.split(",")) {
            if (!part.isEmpty()) {
                into.add(Integer.parseInt(part));
            }
        }
    }

    /** Writes the service's file and the store (whose characters hold the purses). Under the store's lock. */
    void save() {
        server.store.save();
        if (file == null) {
            return;
        }
        try {
            File tmp = new File(file.getPath() + ".tmp");
            try (PrintWriter w = new PrintWriter(tmp, StandardCharsets.UTF_8)) {
                w.println("# sg316 stand-in server: friends, mail, gifts, timers (not the real game server's data)");
                w.println("N\t" + nextMailId + "\t" + nextRequestId);
                for (Map.Entry<Integer, Person> e : people.entrySet()) {
                    Person p = e.getValue();
                    w.println("P\t" + e.getKey() + "\t" + ids(p.friends) + "\t" + ids(p.asked) + "\t" + ids(p.enemies) + "\t"
                            + esc(p.status) + "\t" + p.hour + "\t" + p.minute + "\t" + (p.giftNote == null ? "" : esc(p.giftNote))
                            + "\t" + p.giftUntil + "\t" + p.pickup + "\t" + esc(String.join(",", p.codes)));
                    for (int i = p.mails.size() - 1; i >= 0; i--) {
                        Mail m = p.mails.get(i);
                        w.println("M\t" + e.getKey() + "\t" + m.id + "\t" + (m.read ? 1 : 0) + "\t" + esc(m.from) + "\t"
                                + esc(m.subject) + "\t" + esc(m.content) + "\t" + m.money + "\t" + m.expiry + "\t"
                                + (m.item == null ? "" : esc(m.item.save())));
                    }
                }
            }
            Files.move(tmp.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            System.err.println("[social] cannot save " + file + ": " + e);
        }
    }

    private void load() {
        if (file == null || !file.exists()) {
            return;
        }
        try (BufferedReader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t", -1);
                switch (f[0]) {
                    case "N":
                        nextMailId = Integer.parseInt(f[1]);
                        nextRequestId = Integer.parseInt(f[2]);
                        break;
                    case "P": {
                        Person p = new Person();
                        readIds(f[2], p.friends);
                        readIds(f[3], p.asked);
                        readIds(f[4], p.enemies);
                        p.status = unesc(f[5]);
                        p.hour = Integer.parseInt(f[6]);
                        p.minute = Integer.parseInt(f[7]);
                        p.giftNote = f[8].isEmpty() ? null : unesc(f[8]);
                        p.giftUntil = Long.parseLong(f[9]);
                        p.pickup = Integer.parseInt(f[10]);
                        for (String code : unesc(f[11]).split(",")) {
                            if (!code.isEmpty()) {
                                p.codes.add(code);
                            }
                        }
                        people.put(Integer.parseInt(f[1]), p);
                        break;
                    }
                    case "M": {
                        Person p = people.get(Integer.parseInt(f[1]));
                        if (p == null) {
                            break;
                        }
                        Mail m = new Mail();
                        m.id = Integer.parseInt(f[2]);
                        m.read = "1".equals(f[3]);
                        m.from = unesc(f[4]);
                        m.subject = unesc(f[5]);
                        m.content = unesc(f[6]);
                        m.money = Integer.parseInt(f[7]);
                        m.expiry = Long.parseLong(f[8]);
                        m.item = f[9].isEmpty() ? null : Inventory.Item.parse(unesc(f[9]).split("\t", -1), 0);
                        p.mails.add(0, m);
                        nextMailId = Math.max(nextMailId, m.id + 1);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            System.err.println("[social] cannot read " + file + " (starting empty): " + e);
        }
    }
}
