package valvonix.sg316;

/**
 * One game server of the server list.
 */
public final class Server {

    public int id;
    public String name;
    public String ipServer;
    public int portServer;
    // Status text from the list, matched upper-cased against Caption.serverMessages.
    public String message = "";
    // Online/offline, set by GoiRong_ServerStatusTask; null until probed.
    public String status;

    public Server() {
    }

    public Server(int id, String name, String ipServer, int portServer) {
        this.id = id;
        this.name = name;
        this.ipServer = ipServer;
        this.portServer = portServer;
    }

    /**
     * The name shown in the list, with the probed status once there is one.
     */
    public final String getName() {
        if (status == null || status.length() == 0) {
            return name;
        }
        return name + " (" + status + ")";
    }

    public final Server clonez() {
        Server s = new Server(id, name, ipServer, portServer);
        s.message = message;
        s.status = status;
        return s;
    }
}
