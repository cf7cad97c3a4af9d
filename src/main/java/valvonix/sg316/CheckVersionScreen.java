package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * The first screen. It asks the data server for its version list, downloads the files and packs
 * that are newer than the stored ones, then loads fonts, data and images behind the loading bar.
 * When the data server cannot be reached it goes on with what is stored.
 */
public final class CheckVersionScreen extends MainScreen {

    /** Name of the version list on the data server. */
    public static final String VERSION_LIST = "versions.txt";

    public static final int STATE_CHECK = 0;
    public static final int STATE_DOWNLOAD = 1;
    public static final int STATE_LOAD = 2;

    /** Where the start-up is: STATE_CHECK, STATE_DOWNLOAD, STATE_LOAD, or loginState once done. */
    public static int state;
    public static int loginState = 3;

    // set by the screens that end a session; outLogin reads and clears them
    public static boolean startUpdate;
    public static boolean logoutRequested;
    public static boolean restartRequested;
    public static boolean charScreenOpened;
    public static boolean backFromCharScreen;

    public LoadingScreen loadingScreen;
    public Vector versions = new Vector();
    public DataVersion current;
    public int downloaded;

    public CheckVersionScreen() {
        state = STATE_CHECK;
        loadingScreen = new LoadingScreen(this);
        setScreen(loadingScreen);
        new Thread(new Runnable() {
            public void run() {
                checkVersions();
            }
        }).start();
    }

    /** Reads the version list; without one the stored data is used as it is. */
    private void checkVersions() {
        try {
            byte[] list = Binary.readUrlNotDie(DataCenter.gI().serverUrl + VERSION_LIST);
            if (list != null) {
                String[] lines = new String(list, "UTF-8").split("\n");
                for (int i = 0; i < lines.length; i++) {
                    try {
                        DataVersion v = DataVersion.parse(lines[i]);
                        if (v != null && v.isNewer()) {
                            versions.addElement(v);
                        }
                    } catch (Exception e) {
                        Utils.printlnException(e);
                    }
                }
            }
        } catch (Exception e) {
            Utils.printlnException(e);
        }
        downloadNext();
    }

    /** Starts the download of the next newer entry, or the loading when none is left. */
    private void downloadNext() {
        for (int i = 0; i < versions.size(); i++) {
            DataVersion v = (DataVersion) versions.elementAt(i);
            if (!v.isSkipUpdate) {
                current = v;
                state = STATE_DOWNLOAD;
                new Thread(v.pack ? (Runnable) new GoiRong_PackDownload(this, v) : new GoiRong_FileDownload(this, v)).start();
                return;
            }
        }
        startLoad();
    }

    /** Loads fonts, data and images on a worker thread; the loading bar then runs to its end. */
    private void startLoad() {
        state = STATE_LOAD;
        final boolean force = downloaded > 0;
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread loader = new Thread(new GoiRong_ResourceLoader(DataCenter.gI(), force));
                    loader.start();
                    loader.join();
                } catch (Exception e) {
                    Utils.printlnException(e);
                }
                state = loginState;
                loadingScreen.setLoading(true);
            }
        }).start();
    }

    public static void onDownloadComplete(CheckVersionScreen screen) {
        screen.downloaded++;
        DataVersion v = screen.current;
        if (v != null && v.pack) {
            // packs come one version at a time
            Binary.writeInt("ver_" + v.name, DataCenter.getVersion(v.name) + 1);
            if (v.isNewer()) {
                v.isSkipUpdate = false;
            }
        }
        screen.downloadNext();
    }

    /** The data server failed: the rest is skipped and the stored data is used. */
    public static void onDownloadFailed(CheckVersionScreen screen) {
        for (int i = 0; i < screen.versions.size(); i++) {
            ((DataVersion) screen.versions.elementAt(i)).isSkipUpdate = true;
        }
        screen.startLoad();
    }

    @Override
    public void paint(Graphics g) {
        g.setImage(0xff000000);
        g.drawImage(0, 0, DataCenter.gI().width, DataCenter.gI().height);
        if (state == STATE_DOWNLOAD) {
            mFont.drawString(g, Caption.downloadingText, DataCenter.gI().width / 2, DataCenter.gI().height / 2 + 30, 2, -1);
        }
    }

    @Override
    public void update() {
    }

    @Override
    public void onEnter() {
    }

    @Override
    public Vector createEvents() {
        return new Vector();
    }

    @Override
    public void handleEvent(GoiRong_TouchRegion event, int x, int y) {
    }

    @Override
    public void handleCommandFrom(int id, Object data, mScreen from) {
    }

    @Override
    public void handleResult(int id, Object result) {
    }

    @Override
    public void clearFinishedTransition() {
    }

    @Override
    public void onBackPressed() {
        AppListener.gI().exitApp();
    }
}
