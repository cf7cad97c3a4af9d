package valvonix.sg316;

import com.badlogic.gdx.Gdx;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The one connection to the game server. Frames both ways are [B command][I length][payload].
 * A reader thread reads frames and hands each Message to the handler on the render thread.
 */
public final class Session {

    // Skill use: [S skillIndex][B target kind: 0 char, 1 mob][I target id (-1: none)].
    public static final byte CMD_USE_SKILL = 22;

    // Frames left to show Caption.tickSpeedNotice; Canvas counts it down.
    public static int tickSpeed;

    private static Session instance;

    public IMessageHandler handler;
    private mSocket sc;
    private DataOutputStream dos;
    private Thread readerThread;
    private volatile boolean connected;
    // While onDisconnected runs: true when clean() closed the connection (logout, server change).
    public boolean closedByClient;
    private final Object sendLock = new Object();

    public static Session gI() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public Session() {
        handler = GameMessageHandler.gI();
    }

    public final void setHandler(IMessageHandler handler) {
        this.handler = handler;
    }

    public final boolean isConnected() {
        return connected;
    }

    /**
     * Connects to DataCenter.gI().ipServer/portServer unless already connected. Blocks until the
     * socket is open or has failed; a failure is reported to the handler.
     */
    public final synchronized boolean connect() {
        if (connected) {
            return true;
        }
        String host = DataCenter.gI().ipServer;
        int port = DataCenter.gI().portServer;
        mSocket s = new mSocket(host, port);
        if (s.socket == null) {
            post(new Runnable() {
                public void run() {
                    handler.onConnectionFail();
                }
            });
            return false;
        }
        try {
            s.is = s.socket.getInputStream();
            dos = new DataOutputStream(s.socket.getOutputStream());
        } catch (Exception e) {
            Utils.printlnException(e);
            s.close();
            post(new Runnable() {
                public void run() {
                    handler.onConnectionFail();
                }
            });
            return false;
        }
        sc = s;
        connected = true;
        final mSocket current = s;
        readerThread = new Thread(new Runnable() {
            public void run() {
                readLoop(current);
            }
        }, "session-reader");
        readerThread.setDaemon(true);
        readerThread.start();
        post(new Runnable() {
            public void run() {
                handler.onConnectOK();
            }
        });
        return true;
    }

    private void readLoop(mSocket s) {
        DataInputStream dis = new DataInputStream(s.is);
        try {
            while (true) {
                byte command = dis.readByte();
                int length = dis.readInt();
                if (length < 0) {
                    throw new IOException("bad frame length " + length);
                }
                byte[] data = new byte[length];
                dis.readFully(data);
                final Message msg = new Message(command, data);
                post(new Runnable() {
                    public void run() {
                        try {
                            handler.onMessage(msg);
                        } catch (Exception e) {
                            Utils.printlnException(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // End of stream or a closed socket: the session is over.
        }
        // Only the socket this thread was started for is closed; clean() may have opened a new one.
        boolean wasCurrent;
        synchronized (this) {
            wasCurrent = (sc == s);
            if (wasCurrent) {
                closeSocket();
            }
        }
        s.close();
        final boolean byClient = !wasCurrent;
        post(new Runnable() {
            public void run() {
                closedByClient = byClient;
                handler.onDisconnected();
            }
        });
    }

    public final void sendMessage(Message m) {
        if (m == null) {
            return;
        }
        synchronized (sendLock) {
            DataOutputStream out = dos;
            if (!connected || out == null) {
                return;
            }
            try {
                byte[] data = m.getData();
                out.writeByte(m.command);
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            } catch (Exception e) {
                Utils.printlnException(e);
                clean();
            }
        }
    }

    /**
     * Closes the connection. The reader thread then ends and reports onDisconnected; the handler
     * looks at DataCenter.changingServer / disconnectRequested to decide what to show.
     */
    public final synchronized void clean() {
        closeSocket();
    }

    private void closeSocket() {
        connected = false;
        dos = null;
        if (sc != null) {
            sc.close();
            sc = null;
        }
    }

    public final void useSkillOnChar(int skillIndex, int charId) {
        sendUseSkill(skillIndex, 0, charId);
    }

    public final void useSkillOnMob(int skillIndex, int mobId) {
        sendUseSkill(skillIndex, 1, mobId);
    }

    private void sendUseSkill(int skillIndex, int kind, int targetId) {
        Message m = null;
        try {
            m = new Message(CMD_USE_SKILL);
            m.writeShort(skillIndex);
            m.writeByte(kind);
            m.writeInt(targetId);
            m.sendMessage();
        } catch (Exception e) {
            Utils.printlnException(e);
        } finally {
            if (m != null) {
                m.close();
            }
        }
    }

    private static void post(Runnable r) {
        if (Gdx.app != null) {
            Gdx.app.postRunnable(r);
        } else {
            r.run();
        }
    }
}
