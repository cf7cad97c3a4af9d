package valvonix.sg316;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.listener.AppEventListener;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * The application: opens the desktop window, builds the canvas and starts at
 * CheckVersionScreen. The platform hooks answer as a desktop, which has no phone login, no
 * screen insets and no pending intents. The setting sg316.phone (a phone number) stands in for a
 * phone: with it the login screen is the phone's and the phone login gives that number.
 */
public class AppListener extends Game {
    private static AppListener instance;

    /** Large pictures drawn at a quarter of their size (1 char-select background, 3-6 decorations). */
    public static Hashtable hashImage = new Hashtable();

    public Canvas canvas;
    public int countOutSession;
    public int sideInset;
    public int sideGap;
    public int bottomBarHeight;
    public int rightPanelWidth;
    public int lastLoginTime;
    public Object listener;
    public Object bindService;
    private String pending;
    private String phone;

    public AppListener() {
        instance = this;
    }

    public static AppListener gI() {
        if (instance == null) {
            instance = new AppListener();
        }
        return instance;
    }

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("sg316");
        config.setWindowedMode(960, 640);
        config.setResizable(false);
        config.useVsync(true);
        new Lwjgl3Application(new AppListener(), config);
    }

    @Override
    public void create() {
        try {
            mConfig.gI();
            DataCenter.gI();
            ImageCenter.initImages();
            initHashImage();
            InputCanvas c = new InputCanvas();
            this.canvas = c;
            DataCenter.gI().width = c.getWidth();
            DataCenter.gI().height = c.getHeight();
            setScreen(c);
            DataCenter.gI().currentScreen = new CheckVersionScreen();
        } catch (Exception e) {
            Utils.printlnException(e);
        }
    }

    /** Blank stand-ins, at four times the logical size, for the pictures drawn without a null check. */
    private static void initHashImage() {
        if (hashImage.get(new Integer(1)) == null) {
            hashImage.put(new Integer(1), Image.createBlank(64, 64));
        }
        for (int i = 3; i <= 6; i++) {
            if (hashImage.get(new Integer(i)) == null) {
                hashImage.put(new Integer(i), Image.createBlank(64, 64));
            }
        }
    }

    public static void exitApp() {
        if (Gdx.app != null) {
            Gdx.app.exit();
        }
    }

    /** Forgets the phone login and stops its retries (Log in starts them again). */
    public static void logout() {
        gI().phone = null;
        DataCenter.gI().autoLoginStopped = true;
        DataCenter.autoLoginRetries = 0;
    }

    /** The login screen was built; phones show their own login UI here, a desktop has none. */
    public static void onLoginScreen() {
    }

    /** Back was confirmed on the login screen: the desktop client closes. */
    public static void onLoginBack() {
        exitApp();
    }

    public String getPending() {
        return pending;
    }

    public void setPending(String value) {
        pending = value;
    }

    /** Opens what a pending request asked for; a desktop gets none, so it only clears it. */
    public void handlePending() {
        pending = null;
    }

    /** Loading finished with nothing pending. */
    public void onLoaded() {
    }

    /** Phone number of a phone login; a desktop has none. */
    public String getPhone() {
        return phone;
    }

    /** The number of the setting sg316.phone, standing in for a phone; null on a desktop. */
    public static String phoneSetting() {
        return System.getProperty("sg316.phone");
    }

    /** The stand-in phone logs in with the setting's number and goes on to the game's login. */
    public void requestPhoneLogin() {
        phone = phoneSetting();
        if (phone != null) {
            LoginPhoneScreen.getInstance().handleCommandFrom(1001, null, null);
        }
    }

    public int getOffset() {
        return 0;
    }

    public int getOffsetX() {
        return 0;
    }

    public int getLeftInset() {
        return 0;
    }

    public int getRightInset() {
        return 0;
    }

    public int getSoftKeyHeight() {
        return 0;
    }

    public int getCursorWidth() {
        return 0;
    }

    /** The file of the last screenshot saved (null before the first). */
    public String lastScreenShot;

    /** F12 or Print Screen saves the frame just drawn (saveScreenShot). */
    @Override
    public void render() {
        super.render();
        if (Gdx.input != null && (Gdx.input.isKeyJustPressed(Input.Keys.F12)
                || Gdx.input.isKeyJustPressed(Input.Keys.PRINT_SCREEN))) {
            saveScreenShot(new GoiRong_ScreenshotListener(this));
        }
    }

    /**
     * Saves the frame on screen as a PNG under the records folder (~/.sg316/screenshots) and tells
     * the listener whether that worked.
     */
    public void saveScreenShot(AppEventListener.SaveScreenShotListener listener) {
        Pixmap pixmap = null;
        try {
            int w = Gdx.graphics.getBackBufferWidth();
            int h = Gdx.graphics.getBackBufferHeight();
            byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, w, h, true);
            // the picture is opaque whatever alpha the frame buffer holds
            for (int i = 3; i < pixels.length; i += 4) {
                pixels[i] = (byte) 255;
            }
            pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
            BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
            String name = Binary.path + "screenshots/screenshot_"
                    + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".png";
            PixmapIO.writePNG(Utils.external(name), pixmap);
            lastScreenShot = name;
            listener.onSaveSuccess();
        } catch (Exception e) {
            Utils.printlnException(e);
            listener.onSaveFailure();
        } finally {
            if (pixmap != null) {
                pixmap.dispose();
            }
        }
    }
}
