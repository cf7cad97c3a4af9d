package valvonix.sg316;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

/**
 * Static helpers: logging, time, files, text formatting, random numbers and geometry.
 */
public final class Utils {

    private static final Random random = new Random();

    private static final String UTF_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /** The placeholder that format strings (Caption, option names) carry. */
    public static final String PLACEHOLDER = "#";

    private Utils() {
    }

    /*------------------------------------ logging and time ------------------------------------*/

    public static void printlnException(Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }
    }

    public static void printlnError(String s) {
        System.err.println(s);
    }

    public static void sleep(int ms) {
        try {
            if (ms > 0) {
                Thread.sleep(ms);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    // Second name of currentTimeMillis, kept for its many callers.
    public static long currentTime() {
        return currentTimeMillis();
    }

    public static int currentSeconds() {
        return (int) (currentTimeMillis() / 1000L);
    }

    /** Seconds left until the given time in seconds; never below 0. */
    public static int remainingSeconds(int endSeconds) {
        int left = endSeconds - currentSeconds();
        return left > 0 ? left : 0;
    }

    /*------------------------------------ files and codecs ------------------------------------*/

    /** A file shipped with the game: the working folder first, then the classpath. */
    public static FileHandle internal(String name) {
        if (Gdx.files != null) {
            return Gdx.files.internal(name);
        }
        return new FileHandle(new File(name));
    }

    /** A file under the user's home folder. */
    public static FileHandle external(String name) {
        if (Gdx.files != null) {
            return Gdx.files.external(name);
        }
        return new FileHandle(new File(System.getProperty("user.home"), name));
    }

    /** Asset bytes as stored; the assets that ship are plain. */
    public static byte[] b(byte[] data) {
        return data;
    }

    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return Base64.getEncoder().encodeToString(s.getBytes("UTF-8"));
        } catch (Exception e) {
            printlnException(e);
            return s;
        }
    }

    public static String decode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return new String(Base64.getDecoder().decode(s), "UTF-8");
        } catch (Exception e) {
            // not encoded: an old plain entry
            return s;
        }
    }

    /** A stored voice clip (16-bit mono PCM), or null. */
    public static byte[] getVoice(String name) {
        return Binary.read("voice_" + name);
    }

    /** True when the chosen game server accepts a connection. */
    public static boolean isConnectedServer() {
        return isConnectedServer(DataCenter.gI().ipServer, DataCenter.gI().portServer);
    }

    public static boolean isConnectedServer(String host, int port) {
        if (host == null || port <= 0) {
            return false;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), 3000);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    /*---------------------------------------- formatting ----------------------------------------*/

    /** 1234567 gives "1,234,567". */
    public static String formatNumber(long n) {
        boolean negative = n < 0;
        String digits = Long.toString(negative ? -n : n);
        if (digits.startsWith("-")) {
            digits = digits.substring(1);
        }
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (int i = digits.length() - 1; i >= 0; i--) {
            sb.append(digits.charAt(i));
            if (++count % 3 == 0 && i > 0) {
                sb.append(',');
            }
        }
        if (negative) {
            sb.append('-');
        }
        return sb.reverse().toString();
    }

    /** A version number with a dot between its digits: 123 gives "1.2.3". */
    public static String addDot(int n) {
        String s = Integer.toString(n);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (i > 0 && s.charAt(i - 1) != '-') {
                sb.append('.');
            }
            sb.append(s.charAt(i));
        }
        return sb.toString();
    }

    /** Date of a time in milliseconds, "dd/MM/yyyy". */
    public static String formatDate(long ms) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(ms));
    }

    /** Date and time of a time in milliseconds, "HH:mm dd/MM/yyyy". */
    public static String formatDateTime(long ms) {
        return new SimpleDateFormat("HH:mm dd/MM/yyyy").format(new Date(ms));
    }

    /** A span of seconds in its two largest units: "2d 3h", "4h 5m", "6m 7s", "8s". */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long d = seconds / 86400;
        long h = seconds % 86400 / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (d > 0) {
            return d + "d " + h + "h";
        }
        if (h > 0) {
            return h + "h " + m + "m";
        }
        if (m > 0) {
            return m + "m " + s + "s";
        }
        return s + "s";
    }

    /** Seconds as a countdown clock, "mm:ss". */
    public static String formatSeconds(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return two(seconds / 60) + ":" + two(seconds % 60);
    }

    /** Seconds as a clock, "h:mm:ss", or "mm:ss" under an hour. */
    public static String formatTime(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        String ms = two((int) (seconds % 3600 / 60)) + ":" + two((int) (seconds % 60));
        return h > 0 ? h + ":" + ms : ms;
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : Integer.toString(n);
    }

    /** Fills the placeholder of a format string with the value. */
    public static String replaceAll(String text, Object value) {
        if (text == null) {
            return "";
        }
        String v = String.valueOf(value);
        int i = text.indexOf(PLACEHOLDER);
        if (i < 0) {
            return text;
        }
        return text.substring(0, i) + v + text.substring(i + PLACEHOLDER.length());
    }

    /** Splits on a literal separator; empty parts are kept. */
    public static String[] spilt(String text, String separator) {
        Vector parts = new Vector();
        if (text == null) {
            return new String[0];
        }
        if (separator == null || separator.length() == 0) {
            return new String[] { text };
        }
        int start = 0;
        int i;
        while ((i = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, i));
            start = i + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** Cuts text longer than max characters and ends it with "...". */
    public static String truncate(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        if (max <= 3) {
            return text.substring(0, Math.max(0, max));
        }
        return text.substring(0, max - 3) + "...";
    }

    /** A random string of letters and digits, as a client id. */
    public static String nextUTF(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(UTF_CHARS.charAt(random.nextInt(UTF_CHARS.length())));
        }
        return sb.toString();
    }

    /*-------------------------------------- random numbers --------------------------------------*/

    /** 0 to n - 1; 0 when n is not positive. */
    public static int nextInt(int n) {
        return n > 0 ? random.nextInt(n) : 0;
    }

    /** lo to hi - 1; lo when the range is empty. */
    public static int nextInt(int lo, int hi) {
        return hi > lo ? lo + random.nextInt(hi - lo) : lo;
    }

    /** One of the given values. */
    public static int nextInt(int[] pick) {
        return pick == null || pick.length == 0 ? 0 : pick[random.nextInt(pick.length)];
    }

    // Second name of nextInt(int), kept for its many callers.
    public static int randomInt(int n) {
        return nextInt(n);
    }

    public static boolean nextBoolean() {
        return random.nextBoolean();
    }

    /*--------------------------------------- small numbers ---------------------------------------*/

    /** Screen units for a size given in logical units; the desktop draws at logical size. */
    public static int scale(int n) {
        return n;
    }

    public static int ceilDiv(int a, int b) {
        return b == 0 ? 0 : (a + b - 1) / b;
    }

    public static int positiveNumber(int n) {
        return n < 0 ? -n : n;
    }

    /** The value with its sign turned when negate is true. */
    public static int cleanInt(boolean negate, int value) {
        return negate ? -value : value;
    }

    public static boolean isValid(int order, int type) {
        return order >= 0 && type >= 0;
    }

    /** Image transform for a map object's translate code (7 is the mirror the map data uses). */
    public static int getTranslate(byte translate) {
        switch (translate) {
            case 1:
                return -180;
            case 2:
            case 7:
                return -360;
            case 3:
                return 180;
            case 4:
                return -270;
            case 5:
                return 90;
            case 6:
                return 270;
            default:
                return 0;
        }
    }

    /*------------------------------------------ flags ------------------------------------------*/

    public static boolean hideEffects() {
        return false;
    }

    public static boolean isLowGraphics() {
        return mConfig.gI().readBoolean(15);
    }

    public static boolean isPaintDisabled() {
        return false;
    }

    /*----------------------------------------- geometry -----------------------------------------*/

    /** Point (px, py) inside the rectangle from (x1, y1) to (x2, y2), edges included. */
    public static boolean inRect(int x1, int y1, int x2, int y2, int px, int py) {
        return px >= x1 && px <= x2 && py >= y1 && py <= y2;
    }

    // Second name of inRect, kept for its many callers.
    public static boolean isPointInRect(int x1, int y1, int x2, int y2, int px, int py) {
        return inRect(x1, y1, x2, y2, px, py);
    }

    /** Two rectangles, each given by its corners, overlap. */
    public static boolean isTouch(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) {
        return l1 <= r2 && l2 <= r1 && t1 <= b2 && t2 <= b1;
    }

    public static int getRange(int a, int b) {
        return positiveNumber(a - b);
    }

    /** Distance between two points, rounded down. */
    public static int getRange(int x1, int y1, int x2, int y2) {
        long dx = x1 - x2;
        long dy = y1 - y2;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    // Distance under the name most callers use for sorting by distance.
    public static int getRangePositive(int x1, int y1, int x2, int y2) {
        return getRange(x1, y1, x2, y2);
    }

    /** p turned by deg degrees around center. */
    public static GoiRong_Point rotatePoint(MyXY center, MyXY p, int deg) {
        double a = Math.toRadians(deg);
        double dx = p.posX - center.posX;
        double dy = p.posY - center.posY;
        int x = (int) Math.round(center.posX + dx * Math.cos(a) - dy * Math.sin(a));
        int y = (int) Math.round(center.posY + dx * Math.sin(a) + dy * Math.cos(a));
        return new GoiRong_Point(x, y);
    }

    /** Crossing point of segments ab and cd, or null. */
    public static MyXY segmentIntersection(MyXY a, MyXY b, MyXY c, MyXY d) {
        double rx = b.posX - a.posX, ry = b.posY - a.posY;
        double sx = d.posX - c.posX, sy = d.posY - c.posY;
        double den = rx * sy - ry * sx;
        if (den == 0) {
            return null;
        }
        double qx = c.posX - a.posX, qy = c.posY - a.posY;
        double t = (qx * sy - qy * sx) / den;
        double u = (qx * ry - qy * rx) / den;
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return null;
        }
        return MyXY.of((int) Math.round(a.posX + t * rx), (int) Math.round(a.posY + t * ry));
    }

    /** Where the segment from-to enters the box min-max, or null when it misses it. */
    public static MyXY intersectBox(MyXY from, MyXY to, MyXY min, MyXY max) {
        double t0 = 0, t1 = 1;
        double dx = to.posX - from.posX, dy = to.posY - from.posY;
        double[] p = { -dx, dx, -dy, dy };
        double[] q = { from.posX - min.posX, max.posX - from.posX, from.posY - min.posY, max.posY - from.posY };
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0) {
                if (q[i] < 0) {
                    return null;
                }
            } else {
                double r = q[i] / p[i];
                if (p[i] < 0) {
                    if (r > t1) {
                        return null;
                    }
                    if (r > t0) {
                        t0 = r;
                    }
                } else {
                    if (r < t0) {
                        return null;
                    }
                    if (r < t1) {
                        t1 = r;
                    }
                }
            }
        }
        return MyXY.of((int) Math.round(from.posX + t0 * dx), (int) Math.round(from.posY + t0 * dy));
    }

    /** The point of segment ab nearest to p. */
    public static MyXY nearestOnSegment(MyXY p, MyXY a, MyXY b) {
        double dx = b.posX - a.posX, dy = b.posY - a.posY;
        double len = dx * dx + dy * dy;
        double t = len == 0 ? 0 : ((p.posX - a.posX) * dx + (p.posY - a.posY) * dy) / len;
        if (t < 0) {
            t = 0;
        } else if (t > 1) {
            t = 1;
        }
        return MyXY.of((int) Math.round(a.posX + t * dx), (int) Math.round(a.posY + t * dy));
    }

    /** The point of segment ab nearest to p, as a path shortcut; null when p is on it already. */
    public static MyXY shortcutOnSegment(MyXY p, MyXY a, MyXY b) {
        MyXY near = nearestOnSegment(p, a, b);
        if (near.posX == p.posX && near.posY == p.posY) {
            return null;
        }
        return near;
    }

    /** The point at the given distance from a towards b, or null when a and b coincide. */
    public static MyXY pointAtDistance(MyXY a, MyXY b, double distance) {
        double dx = b.posX - a.posX, dy = b.posY - a.posY;
        double len = Math.sqrt(dx * dx + dy * dy);
        if (len == 0) {
            return null;
        }
        return MyXY.of((int) Math.round(a.posX + dx * distance / len), (int) Math.round(a.posY + dy * distance / len));
    }

    /** The points mirrored left to right, in reverse order so the outline keeps its turn. */
    public static MyXY[] transformPoints(MyXY[] points) {
        MyXY[] result = new MyXY[points.length];
        for (int i = 0; i < points.length; i++) {
            MyXY p = points[points.length - 1 - i];
            result[i] = MyXY.of(-p.posX, p.posY);
        }
        return result;
    }

    /** A number given as text (digits, maybe already grouped) grouped by three; other text unchanged. */
    public static String formatNumber(String text) {
        try {
            return formatNumber(Long.parseLong(text.replace(",", "").trim()));
        } catch (Exception e) {
            return text;
        }
    }
}
