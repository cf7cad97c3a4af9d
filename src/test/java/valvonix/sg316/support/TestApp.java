package valvonix.sg316.support;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import valvonix.sg316.AppListener;
import valvonix.sg316.CheckVersionScreen;
import valvonix.sg316.DataCenter;
import valvonix.sg316.GoiRong_Button;
import valvonix.sg316.GoiRong_Widget;
import valvonix.sg316.IMessageHandler;
import valvonix.sg316.InputHander;
import valvonix.sg316.LoginScreen;
import valvonix.sg316.Message;
import valvonix.sg316.Session;
import valvonix.sg316.TextBox;
import valvonix.sg316.mScreen2;

/**
 * The client, started once per JVM under the headless backend.
 *
 * Usage: call {@code TestApp.start()} first (in @BeforeClass or at the top of a test); it returns once
 * the start chain (AppListener.create -> CheckVersionScreen -> data loaded -> LoadingScreen) has made
 * the login screen current. Then:
 * - {@code onRender(() -> ...)} / {@code onRender(callable)} runs code on the render thread and waits
 *   (use it for everything that touches screens; failures are rethrown in the test);
 * - {@code frames(n)} runs n frames of game logic (InputCanvas.update, no painting); {@code render(n)}
 *   runs n whole frames, paint too (only for what the program does in paint, e.g. countOutSession);
 * - {@code click(x, y)} taps at logical coordinates, {@code type("text")} types into the focused
 *   box, {@code key(Input.Keys.ENTER)} presses a key: all through InputHander, with frames between;
 *   {@code tap(widget)} taps a widget, {@code tap(button(screen, actionId))} the button sending that id;
 *   {@code boxes(screen)} its text boxes (take them before tapping one); {@code top()} is the topmost screen (DataCenter's current screen's top overlay);
 * - {@code sync()} waits until the work already posted to the render thread has run;
 * - {@code await("what", () -> cond)} polls cond on the render thread until true (5 s, else fails);
 * - {@code get(object, "field")} reads a field, private ones too (what a screen keeps to itself);
 * - {@code messagesHandled()} counts the server messages the client's handler has handled
 *   (LoopbackServer.sendAndWait waits on it);
 * - {@code backToLogin()} logs out the program's way (DataCenter.outLogin) to start a test afresh.
 * user.home is a temporary folder (Binary's records, mConfig), deleted at exit. sg316.server and
 * sg316.data point at closed local ports until a test points the client elsewhere.
 * Gdx.app reports ApplicationType.Desktop, so the code takes the desktop window's branches.
 * There is no GL: Gdx.gl is a stand-in that does nothing (Canvas builds its SpriteBatch at once),
 * and Gdx.graphics reports the desktop window (960x640, logical 480x320). Nothing painted can be
 * seen: assert on the screens' state, and paint (render) only where the program acts in paint.
 */
public final class TestApp {

    public static File home;
    public static Thread renderThread;
    /** The window's input path (InputHander over the canvas). */
    public static InputHander input;

    private static final AtomicInteger handled = new AtomicInteger();
    private static final int TIMEOUT_MS = 5000;

    private TestApp() {
    }

    public static synchronized void start() {
        if (renderThread != null) {
            return;
        }
        try {
            home = Files.createTempDirectory("sg316test").toFile();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(home)));
            System.setProperty("user.home", home.getAbsolutePath());
            System.setProperty("sg316.server", "127.0.0.1:" + closedPort());
            System.setProperty("sg316.data", "http://127.0.0.1:" + closedPort() + "/");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        CountDownLatch created = new CountDownLatch(1);
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = 200;
        // it reports Desktop: the code takes the branches of the desktop window it stands in for
        new HeadlessApplication(new ApplicationAdapter() {
            @Override
            public void create() {
                renderThread = Thread.currentThread();
                Gdx.gl = Gdx.gl20 = noGl();
                Gdx.graphics = new MockGraphics() {
                    public int getWidth() { return 960; }
                    public int getHeight() { return 640; }
                    public int getBackBufferWidth() { return 960; }
                    public int getBackBufferHeight() { return 640; }
                    public GL20 getGL20() { return Gdx.gl20; }
                };
                new AppListener().create();
                input = new InputHander(AppListener.gI().canvas, 0, 0);
                final IMessageHandler program = Session.gI().handler;
                Session.gI().setHandler(new IMessageHandler() {
                    public void onConnectionFail() { program.onConnectionFail(); }
                    public void onDisconnected() { program.onDisconnected(); }
                    public void onConnectOK() { program.onConnectOK(); }
                    public void onMessage(Message m) {
                        try {
                            program.onMessage(m);
                        } finally {
                            handled.incrementAndGet();
                        }
                    }
                });
                created.countDown();
            }
        }, config) {
            @Override
            public ApplicationType getType() {
                return ApplicationType.Desktop;
            }
        };
        try {
            if (!created.await(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                throw new AssertionError("the headless application did not start");
            }
            long end = System.currentTimeMillis() + 20000;
            while (CheckVersionScreen.state != CheckVersionScreen.loginState) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the data did not load");
                }
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        for (int i = 0; i < 100 && !onRender(() -> DataCenter.gI().currentScreen instanceof LoginScreen); i++) {
            frames(1);
        }
        await("the login screen", () -> DataCenter.gI().currentScreen instanceof LoginScreen);
    }

    /** Runs r on the render thread and waits for it; what it throws is thrown here. */
    public static void onRender(Runnable r) {
        onRender(() -> {
            r.run();
            return null;
        });
    }

    public static <T> T onRender(Callable<T> c) {
        if (Thread.currentThread() == renderThread) {
            try {
                return c.call();
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        final Object[] result = new Object[1];
        final Throwable[] failure = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                result[0] = c.call();
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                throw new AssertionError("the render thread did not run the work");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (failure[0] instanceof RuntimeException) {
            throw (RuntimeException) failure[0];
        }
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        }
        if (failure[0] != null) {
            throw new RuntimeException(failure[0]);
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** Waits until the work posted to the render thread so far has run. */
    public static void sync() {
        onRender(() -> { });
    }

    /** n frames of game logic, as Canvas runs them, without painting. */
    public static void frames(int n) {
        onRender(() -> {
            for (int i = 0; i < n; i++) {
                DataCenter.gI().tick1++;
                DataCenter.gI().tick2++;
                AppListener.gI().canvas.update();
            }
        });
    }

    /** A tap at logical (x, y), through InputHander as the window sends it, between frames. */
    public static void click(int x, int y) {
        int z = DataCenter.gI().zoomLevelCanvas;
        frames(1);
        onRender(() -> input.touchDown(x * z, y * z, 0, 0));
        frames(1);
        onRender(() -> input.touchUp(x * z, y * z, 0, 0));
        frames(1);
    }

    /** A tap on the middle of a widget (a button, a text box...). */
    public static void tap(GoiRong_Widget w) {
        click(w.getOffsetX() + w.width / 2, w.getOffsetY() + w.height / 2);
    }

    /** The button of the screen that sends actionId (AssertionError when there is none). */
    public static GoiRong_Button button(mScreen2 screen, int actionId) {
        return onRender(() -> {
            for (int i = 0; i < screen.widgets.size(); i++) {
                Object w = screen.widgets.elementAt(i);
                if (w instanceof GoiRong_Button && ((GoiRong_Button) w).actionId == actionId) {
                    return (GoiRong_Button) w;
                }
            }
            throw new AssertionError("no button " + actionId + " on " + screen);
        });
    }

    /**
     * The screen's text boxes in widget order. Take them before tapping: a tapped widget moves to
     * the end of the order (mScreen2.focusWidget).
     */
    public static TextBox[] boxes(mScreen2 screen) {
        return onRender(() -> {
            java.util.ArrayList<TextBox> list = new java.util.ArrayList<>();
            for (int i = 0; i < screen.widgets.size(); i++) {
                if (screen.widgets.elementAt(i) instanceof TextBox) {
                    list.add((TextBox) screen.widgets.elementAt(i));
                }
            }
            return list.toArray(new TextBox[0]);
        });
    }

    /** The topmost screen: the current MainScreen's top overlay (or the MainScreen itself). */
    public static mScreen2 top() {
        return onRender(() -> DataCenter.gI().currentScreen.currentScreen);
    }

    /** Types the text into whatever has the focus, one character per frame. */
    public static void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            onRender(() -> input.keyTyped(c));
            frames(1);
        }
    }

    /** Presses and releases a key (com.badlogic.gdx.Input.Keys code). */
    public static void key(int gdxKey) {
        onRender(() -> input.keyDown(gdxKey));
        frames(1);
        onRender(() -> input.keyUp(gdxKey));
        frames(1);
    }

    /**
     * n whole frames as the window runs them (Canvas.render: update, then paint into the GL that
     * does nothing), for what the program does while painting (the logout countdown
     * countOutSession runs in the screens' paint).
     */
    public static void render(int n) {
        onRender(() -> {
            for (int i = 0; i < n; i++) {
                AppListener.gI().canvas.render(1 / 30f);
            }
        });
    }

    /** Polls cond on the render thread until it holds; fails after 5 s. */
    public static void await(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!onRender(() -> cond.getAsBoolean())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A field's value, private ones too (what a screen shows that it keeps to itself). */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object o, String field) {
        try {
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    java.lang.reflect.Field f = c.getDeclaredField(field);
                    f.setAccessible(true);
                    return (T) f.get(o);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            throw new AssertionError("no field " + field + " in " + o.getClass());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Server messages handled so far. */
    public static int messagesHandled() {
        return handled.get();
    }

    /** Ends the session and makes the login screen current, as logout does. */
    public static void backToLogin() {
        onRender(() -> DataCenter.gI().outLogin());
        sync();
    }

    private static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A GL that does nothing; shaders "compile" so the SpriteBatch can be built. */
    private static GL20 noGl() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] { GL20.class }, (p, m, args) -> {
            String name = m.getName();
            if (name.equals("glCreateShader") || name.equals("glCreateProgram")) {
                return 1;
            }
            if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
                    && ((Integer) args[1] == GL20.GL_COMPILE_STATUS || (Integer) args[1] == GL20.GL_LINK_STATUS)) {
                ((IntBuffer) args[2]).put(0, 1);
            }
            Class<?> r = m.getReturnType();
            if (r == String.class) {
                return "";
            }
            return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
        });
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
