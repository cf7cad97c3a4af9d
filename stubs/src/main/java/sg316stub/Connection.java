package sg316stub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;

/**
 * One client connection: reads its commands and answers each with a message that carries the
 * same command id (see stubs/PROTOCOL.md). State: the logged-in account, a pending login
 * waiting for a captcha or a re-login, the chosen character.
 */
final class Connection implements Runnable {

    // Reply status bytes (the client's GameMessageHandler uses the same values).
    static final int OK = 0, ALERT = 1, CAPTCHA = 2, RELOGIN = 3;

    static final int WRONG_PASSWORDS_BEFORE_CAPTCHA = 3;

    private final StandInServer server;
    private final Socket socket;
    private final String peer;
    private DataOutputStream out;

    Store.Account account;           // logged in
    Store.Char character;            // in game
    private boolean kicked;          // another login took this account over
    private String pendingUser, pendingPass;   // login waiting for the captcha answer
    private Captcha captcha;
    private boolean captchaPassed;
    private Store.Account pendingRelogin;      // password ok, but the account is online elsewhere

    Connection(StandInServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
        this.peer = socket.getRemoteSocketAddress().toString();
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            log("connected");
            Wire.Frame f;
            while ((f = Wire.readFrame(in)) != null) {
                log("<- " + f.cmd + " (" + f.data.length + " bytes)");
                try {
                    handle(f);
                } catch (IOException e) {
                    // A payload shorter than its command needs.
                    log("bad payload for " + f.cmd + ": " + e);
                    if (f.cmd == -128 || f.cmd == -124 || f.cmd == -127 || f.cmd == -76) {
                        send(f.cmd, new Wire.Out().writeByte(ALERT).writeUTF("The server could not read this request."));
                    }
                }
            }
        } catch (IOException e) {
            // connection reset
        } finally {
            server.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // ignore
            }
            log("disconnected");
        }
    }

    synchronized void send(byte cmd, Wire.Out payload) {
        try {
            byte[] data = payload.toByteArray();
            Wire.writeFrame(out, cmd, data);
            log("-> " + cmd + " (" + data.length + " bytes)");
        } catch (IOException e) {
            log("send failed: " + e);
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // ignore
        }
    }

    private void log(String s) {
        System.out.println("[game " + peer + "] " + s);
    }

    private void handle(Wire.Frame f) throws IOException {
        Wire.In in = f.in();
        if (kicked) {
            send((byte) -123, new Wire.Out().writeUTF(kickText()));
            return;
        }
        switch (f.cmd) {
            case -124: { // login dialog: U user, U pass, U code, I ver1, I ver2
                String user = in.readUTF();
                String pass = in.readUTF();
                String code = in.readUTF();
                int ver1 = in.readInt();
                in.readInt();
                login(f.cmd, user, pass, code, ver1);
                break;
            }
            case -128:
                if (account != null) {
                    createChar(in);
                } else if (isLoginForm(f.data)) {
                    // login form: U user, U pass, U captcha, U abcdefg, B os, I ver1, I ver2
                    String user = in.readUTF();
                    String pass = in.readUTF();
                    String code = in.readUTF();
                    in.readUTF();
                    in.readByte();
                    int ver1 = in.readInt();
                    in.readInt();
                    login(f.cmd, user, pass, code, ver1);
                } else {
                    // the captcha alert's confirm (10004): U answer
                    answerCaptcha(in.readUTF());
                }
                break;
            case -127:
                if (account != null) {
                    chooseChar(in.readByte());
                } else if (captcha != null) {
                    // the captcha alert's second button (10005): a new code
                    captcha = Captcha.create();
                    send((byte) -127, new Wire.Out().writeByte(CAPTCHA).writeInt(captcha.png.length).writeBytes(captcha.png));
                } else {
                    send((byte) -127, new Wire.Out().writeByte(ALERT).writeUTF("Log in before choosing a character."));
                }
                break;
            case -76: { // phone login: U phone, I ver1, I ver2
                String phone = in.readUTF();
                int ver1 = in.readInt();
                in.readInt();
                phoneLogin(phone, ver1);
                break;
            }
            case -121: // quick login: a new guest account
                if (account != null) {
                    send(f.cmd, new Wire.Out().writeByte(ALERT).writeUTF("You are already logged in as " + account.name + "."));
                } else {
                    String name = server.store.nextGuestName();
                    Store.Account a = server.store.create(name, "");
                    loginOk((byte) -121, a);
                }
                break;
            case -122: // re-login: close the other session of the pending account
                relogin();
                break;
            case -125: // welcome notice confirmed
                if (account != null) {
                    account.welcomed = true;
                    server.store.save();
                }
                send(f.cmd, new Wire.Out().writeUTF(""));
                break;
            case -114: { // submit form: S id, U code, U name
                int id = in.readShort();
                String code = in.readUTF().trim();
                String name = in.readUTF().trim();
                submitForm(id, code, name);
                break;
            }
            default:
                for (Service s : server.services) {
                    s.heard(this, f);
                }
                for (Service s : server.services) {
                    if (s.handle(this, f)) {
                        return;
                    }
                }
                log("command " + f.cmd + " is not handled by the stand-in server yet");
                break;
        }
    }

    /** The login form (4 strings, a byte, 2 ints) versus a lone captcha answer (1 string). */
    private static boolean isLoginForm(byte[] data) {
        try {
            Wire.In in = new Wire.In(data);
            for (int i = 0; i < 4; i++) {
                in.readUTF();
            }
            in.readByte();
            in.readInt();
            in.readInt();
            return in.remaining() == 0;
        } catch (IOException e) {
            return false;
        }
    }

    private void login(byte cmd, String user, String pass, String code, int ver1) {
        if (ver1 < server.minVersion) {
            send((byte) -126, new Wire.Out().writeUTF("This client (version " + ver1 + ") is too old. Version "
                    + server.minVersion + " or newer is needed."));
            return;
        }
        user = user == null ? "" : user.trim();
        if (user.isEmpty()) {
            send(cmd, new Wire.Out().writeByte(ALERT).writeUTF("Enter an account name."));
            return;
        }
        if (pass == null || pass.isEmpty()) {
            send(cmd, new Wire.Out().writeByte(ALERT).writeUTF("Enter a password."));
            return;
        }
        if (user.length() > 30 || user.indexOf('\t') >= 0 || pass.indexOf('\t') >= 0) {
            send(cmd, new Wire.Out().writeByte(ALERT).writeUTF("This account name cannot be used."));
            return;
        }
        Store.Account a = server.store.find(user);
        if (a == null) {
            a = server.store.create(user, pass);
            log("new account " + user);
        } else if (a.failures >= WRONG_PASSWORDS_BEFORE_CAPTCHA && !captchaPassed) {
            // A code typed into the form's own captcha box counts when it matches.
            if (captcha != null && code != null && captcha.code.equals(code.trim())) {
                captchaPassed = true;
            } else {
                pendingUser = user;
                pendingPass = pass;
                captcha = Captcha.create();
                send(cmd, new Wire.Out().writeByte(CAPTCHA).writeInt(captcha.png.length).writeBytes(captcha.png));
                return;
            }
        }
        checkPassword(cmd, a, pass);
    }

    private void checkPassword(byte cmd, Store.Account a, String pass) {
        if (!a.password.equals(pass)) {
            a.failures++;
            captchaPassed = false;
            server.store.save();
            String text = "Wrong password for account " + a.name + ".";
            if (a.failures >= WRONG_PASSWORDS_BEFORE_CAPTCHA) {
                text += " The next login needs a captcha code.";
            }
            send(cmd, new Wire.Out().writeByte(ALERT).writeUTF(text));
            return;
        }
        captcha = null;
        captchaPassed = false;
        pendingUser = null;
        pendingPass = null;
        if (a.failures != 0) {
            a.failures = 0;
            server.store.save();
        }
        if (server.onlineElsewhere(a, this)) {
            pendingRelogin = a;
            send(cmd, new Wire.Out().writeByte(RELOGIN).writeUTF("Account " + a.name
                    + " is already playing on another connection. Log in here and close the other one?"));
            return;
        }
        loginOk(cmd, a);
    }

    private void answerCaptcha(String answer) {
        if (captcha == null || pendingUser == null) {
            send((byte) -128, new Wire.Out().writeByte(ALERT).writeUTF("No captcha was asked for."));
            return;
        }
        if (!captcha.code.equals(answer.trim())) {
            captcha = Captcha.create();
            send((byte) -128, new Wire.Out().writeByte(CAPTCHA).writeInt(captcha.png.length).writeBytes(captcha.png));
            return;
        }
        captchaPassed = true;
        Store.Account a = server.store.find(pendingUser);
        String pass = pendingPass;
        pendingUser = null;
        pendingPass = null;
        captcha = null;
        checkPassword((byte) -128, a, pass);
    }

    private void phoneLogin(String phone, int ver1) {
        if (ver1 < server.minVersion) {
            send((byte) -126, new Wire.Out().writeUTF("This client is too old. Version " + server.minVersion + " or newer is needed."));
            return;
        }
        phone = phone == null ? "" : phone.trim();
        if (phone.isEmpty()) {
            send((byte) -76, new Wire.Out().writeByte(ALERT).writeUTF("No phone number was given."));
            return;
        }
        String name = "tel" + phone;
        Store.Account a = server.store.find(name);
        if (a == null) {
            a = server.store.create(name, "");
        }
        if (server.onlineElsewhere(a, this)) {
            pendingRelogin = a;
            send((byte) -76, new Wire.Out().writeByte(RELOGIN).writeUTF("This phone's account is already playing on another connection. Log in here and close the other one?"));
            return;
        }
        loginOk((byte) -76, a);
    }

    private void loginOk(byte cmd, Store.Account a) {
        account = a;
        character = null;
        pendingRelogin = null;
        log("logged in as " + a.name);
        send(cmd, charList(a));
        if (!a.welcomed) {
            send((byte) -125, new Wire.Out().writeUTF("Welcome, " + a.name + "! Your account was created on this server."));
        }
    }

    private void relogin() {
        Store.Account a = pendingRelogin;
        if (a == null) {
            send((byte) -122, new Wire.Out().writeUTF(""));
            return;
        }
        int n = server.kickOthers(a, this);
        send((byte) -122, new Wire.Out().writeUTF(n > 0 ? "The other session of " + a.name + " was closed." : ""));
    }

    /** Called by the server when another connection logs into this account. */
    void kick() {
        kicked = true;
        send((byte) -123, new Wire.Out().writeUTF(kickText()));
        account = null;
        character = null;
    }

    private String kickText() {
        return "Your account was logged in from another place.";
    }

    private void createChar(Wire.In in) throws IOException {
        int classIndex = in.readByte();
        String name = in.readUTF().trim();
        String error = null;
        if (name.isEmpty()) {
            error = "Enter a name for the character.";
        } else if (name.length() > Store.MAX_NAME) {
            error = "A name has at most " + Store.MAX_NAME + " characters.";
        } else if (classIndex < 0 || classIndex > 3) {
            error = "Unknown class.";
        } else if (account.chars.size() >= Store.MAX_CHARS) {
            error = "You already have " + Store.MAX_CHARS + " characters.";
        } else if (name.indexOf('\t') >= 0 || name.indexOf('?') >= 0) {
            error = "This name cannot be used.";
        } else {
            synchronized (server.store) {
                if (server.store.charNameTaken(name)) {
                    error = "The name " + name + " is already taken.";
                } else {
                    Store.Char c = server.store.createChar(account, classIndex, name);
                    log("created character " + c.name + " (id " + c.id + ", class " + c.charClass + ")");
                }
            }
        }
        if (error != null) {
            send((byte) -128, new Wire.Out().writeByte(ALERT).writeUTF(error));
        } else {
            send((byte) -128, charList(account));
        }
    }

    private void chooseChar(int slot) {
        List<Store.Char> chars = account.chars;
        if (slot < 0 || slot >= chars.size()) {
            send((byte) -127, new Wire.Out().writeByte(ALERT).writeUTF("There is no character in slot " + (slot + 1) + "."));
            return;
        }
        character = chars.get(slot);
        log("entered the game with " + character.name);
        Wire.Out o = new Wire.Out().writeByte(OK).writeInt(character.id);
        writePlayer(o, character);
        o.writeShort(character.mapId).writeUTF(StandInServer.mapName(character.mapId)).writeShort(character.x).writeShort(character.y);
        for (Service s : server.services) {
            s.enterGame(this, o);
        }
        send((byte) -127, o);
        for (Service s : server.services) {
            s.entered(this);
        }
    }

    private void submitForm(int id, String code, String name) {
        Store.Form f;
        String text;
        int status;
        if (code.isEmpty() || name.isEmpty()) {
            status = ALERT;
            text = "Fill in both fields.";
        } else if ((f = server.store.findForm(code)) != null) {
            status = ALERT;
            text = "The code " + code + " was already sent by " + f.name + ".";
        } else {
            server.store.addForm(id, code, name, account == null ? null : account.name);
            status = OK;
            text = "Form " + id + " was sent for " + name + ".";
        }
        send((byte) -114, new Wire.Out().writeByte(status).writeUTF(text));
    }

    /** [B 0][B n] n x ([I charId] + player). */
    private static Wire.Out charList(Store.Account a) {
        Wire.Out o = new Wire.Out().writeByte(OK).writeByte(a.chars.size());
        for (Store.Char c : a.chars) {
            o.writeInt(c.id);
            writePlayer(o, c);
        }
        return o;
    }

    /** [U name][B charClass 1-based][I level][L power][S head][S body][S leg][I hp][I maxHp]. */
    static void writePlayer(Wire.Out o, Store.Char c) {
        o.writeUTF(c.name).writeByte(c.charClass).writeInt(c.level).writeLong(c.power)
                .writeShort(c.head).writeShort(c.body).writeShort(c.leg).writeInt(c.hp).writeInt(c.maxHp);
    }
}
