package valvonix.sg316;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Vector;

/**
 * A font style: the libGDX bundled font drawn at a logical line height, a default colour and an
 * optional bold stroke. Measuring reads only the glyph table, so it works without GL; the texture
 * is made on the first draw (render thread).
 */
public final class mFont {
    /** Character table of Writer.writeUTF / Reader.readUTF; index 0 stands for unknown characters. */
    public static final String str = "? abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,:;!-_()[]{}<>/\\'\"@#$%^&*+=~`|";

    private static final String FONT_FILE = "com/badlogic/gdx/utils/lsans-15.fnt";
    private static BitmapFont.BitmapFontData data;
    private static BitmapFont font;
    // line height of the glyph table at scale 1 (setScale changes data.lineHeight)
    private static float baseLineHeight = 1f;

    public static mFont normal = new mFont(12, -1, false);
    public static mFont small = new mFont(10, -1, false);
    public static mFont bold = new mFont(12, -1, true);
    public static mFont large = new mFont(14, -1, true);

    public static mFont normalFont = normal;
    public static mFont regular = normal;
    public static mFont defaultFont = normal;
    public static mFont textFont = normal;
    public static mFont fontNormal = normal;
    public static mFont fontDefault = normal;
    public static mFont primary = normal;
    public static mFont wrapFont = normal;
    public static mFont bubbleFont = normal;
    public static mFont measureFont = normal;
    public static mFont smallFont = small;
    public static mFont fontSmall = small;
    public static mFont secondary = small;
    public static mFont tertiary = small;
    public static mFont boldFont = bold;
    public static mFont fontBold = bold;
    public static mFont titleFont = bold;
    public static mFont fontTitle = bold;
    public static mFont fontHeader = bold;
    public static mFont hud = bold;
    public static mFont highlight = bold;
    public static mFont popupFont = bold;
    public static mFont captionFont = bold;
    public static mFont outlineFont = bold;
    public static mFont fontLarge = large;

    /** Line height in logical units. */
    public float lineHeight;
    public int color;
    public boolean isBold;

    // left edge of the last drawStringCentered, for getCenteredCaretX
    private static int centeredLeft;

    public mFont(float lineHeight, int color, boolean bold) {
        this.lineHeight = lineHeight;
        this.color = color;
        this.isBold = bold;
    }

    /** (Re)reads the glyph table; the texture is rebuilt on the next draw. */
    public static void createFont() {
        try {
            BitmapFont.BitmapFontData d = new BitmapFont.BitmapFontData(fontFile(), true);
            synchronized (mFont.class) {
                baseLineHeight = d.lineHeight;
                data = d;
                font = null;
            }
        } catch (Exception e) {
            Utils.printlnException(e);
        }
    }

    private static FileHandle fontFile() {
        return Gdx.files.classpath(FONT_FILE);
    }

    private static BitmapFont.BitmapFontData data() {
        if (data == null && Gdx.files != null) {
            createFont();
        }
        return data;
    }

    private static BitmapFont font() {
        synchronized (mFont.class) {
            if (font == null && data() != null) {
                font = new BitmapFont(data, (TextureRegion) null, false);
                font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
            return font;
        }
    }

    /** Logical units per unit of the glyph table. */
    private float unit() {
        return data() == null ? 1f : lineHeight / baseLineHeight;
    }

    private float rawWidth(String s) {
        BitmapFont.BitmapFontData d = data();
        if (d == null) {
            return s.length() * lineHeight / 2f;
        }
        float w = 0;
        BitmapFont.Glyph last = null;
        for (int i = 0; i < s.length(); i++) {
            BitmapFont.Glyph g = d.getGlyph(s.charAt(i));
            if (g == null) {
                g = d.missingGlyph;
            }
            if (g == null) {
                continue;
            }
            if (last != null) {
                w += last.getKerning(s.charAt(i));
            }
            w += g.xadvance;
            last = g;
        }
        return w;
    }

    public static int getWidth(mFont f, String s) {
        if (s == null || s.length() == 0) {
            return 0;
        }
        return Math.round(f.rawWidth(s) * f.unit()) + (f.isBold ? 1 : 0);
    }

    public static int getHeight(mFont f) {
        return Math.round(f.lineHeight);
    }

    public static int getCaretX(mFont f, String prefix) {
        return getWidth(f, prefix);
    }

    /** Caret position inside the text last drawn with drawStringCentered. */
    public static int getCenteredCaretX(mFont f, String prefix) {
        return centeredLeft - 1 + getWidth(f, prefix);
    }

    // ---- drawing ----

    public static void drawString(Graphics g, String s, int x, int y, int align, int color) {
        drawString(defaultFont, g, s, x, y, align, color, 0);
    }

    public static void drawString(mFont f, Graphics g, String s, int x, int y, int align, int color) {
        drawString(f, g, s, x, y, align, color, 0);
    }

    /**
     * Draws s with its top at y; align 0 puts x at the left, 1 at the right, 2 in the centre.
     * Colours are ARGB (no alpha byte means opaque); a border of 0 draws no outline.
     */
    public static void drawString(mFont f, Graphics g, String s, int x, int y, int align, int color, int border) {
        if (s == null || s.length() == 0 || g == null) {
            return;
        }
        // a leading tag (DataFont) is not shown: a colour tag colours the text, an icon tag's
        // picture is a blank placeholder here
        DataFont tag = DataFont.lookup(s);
        if (tag != null) {
            boolean colour = s.startsWith(DataFont.PREFIX);
            s = s.substring((colour ? DataFont.PREFIX : DataFont.ICON_PREFIX).length() + tag.name.length());
            if (colour) {
                color = tag.color;
            }
        }
        int w = getWidth(f, s);
        int left = align == 1 ? x - w : align == 2 ? x - w / 2 : x;
        f.paint(g, s, left, y, color, border, 0, 0);
    }

    /** The same with a black drop shadow shifted by (dx, dy). */
    public static void drawString(mFont f, Graphics g, String s, int x, int y, int align, int color, int dx, int dy) {
        if (s == null || s.length() == 0 || g == null) {
            return;
        }
        int w = getWidth(f, s);
        int left = align == 1 ? x - w : align == 2 ? x - w / 2 : x;
        f.paint(g, s, left, y, color, 0, dx, dy);
    }

    /** Shadow (dx, dy), then an outline when border is not 0; gap is the extra space between glyphs. */
    public static void drawString(mFont f, Graphics g, String s, int x, int y, int align, int color, int dx, int dy, int gap, int border) {
        if (s == null || s.length() == 0 || g == null) {
            return;
        }
        int w = getWidth(f, s) + gap * (s.length() - 1);
        int left = align == 1 ? x - w : align == 2 ? x - w / 2 : x;
        if (gap == 0) {
            f.paint(g, s, left, y, color, border, dx, dy);
            return;
        }
        for (int i = 0; i < s.length(); i++) {
            String c = s.substring(i, i + 1);
            f.paint(g, c, left, y, color, border, dx, dy);
            left += getWidth(f, c) + gap;
        }
    }

    public static void drawStringz(mFont f, Graphics g, String s, int x, int y, int align, int color, int border) {
        drawString(f, g, s, x, y, align, color, border);
    }

    public static void drawStringz(mFont f, Graphics g, String s, int x, int y, int align, int color, int dx, int dy) {
        drawString(f, g, s, x, y, align, color, dx, dy);
    }

    public static void drawStringBorder(mFont f, Graphics g, String s, int x, int y, int align, int color, int border) {
        drawString(f, g, s, x, y, align, color, border);
    }

    public static void drawBorderedString(mFont f, Graphics g, String s, int x, int y, int align, int color, int border) {
        drawString(f, g, s, x, y, align, color, border);
    }

    public static void drawStringOutline(mFont f, Graphics g, String s, int x, int y, int align, int color, int border) {
        drawString(f, g, s, x, y, align, color, border);
    }

    /** Centres s inside the current clip, but never left of x. */
    public static void drawStringCentered(mFont f, Graphics g, String s, int x, int y, int align, int color, int border) {
        if (s == null || g == null) {
            return;
        }
        int left = g.getClipX() + (g.clipWidth - getWidth(f, s)) / 2;
        if (left < x) {
            left = x;
        }
        centeredLeft = left;
        if (s.length() > 0) {
            f.paint(g, s, left, y, color, border, 0, 0);
        }
    }

    private void paint(Graphics g, String s, int left, int top, int color, int border, int dx, int dy) {
        try {
            if (g.spriteBatch == null || !g.spriteBatch.isDrawing()) {
                return;
            }
            BitmapFont bf = font();
            if (bf == null) {
                return;
            }
            int z = DataCenter.gI().zoomLevelGame;
            if (z <= 0) {
                z = 1;
            }
            float scale = unit() * z;
            bf.getData().setScale(scale);
            float px = (g.translateX + left) * z;
            float py = (g.translateY + top) * z;
            if (dx != 0 || dy != 0) {
                glyphs(g, bf, s, px + dx * z, py + dy * z, 0xff000000);
            }
            if (border != 0) {
                for (int ox = -1; ox <= 1; ox++) {
                    for (int oy = -1; oy <= 1; oy++) {
                        if (ox != 0 || oy != 0) {
                            glyphs(g, bf, s, px + ox * z / 2f, py + oy * z / 2f, border);
                        }
                    }
                }
            }
            glyphs(g, bf, s, px, py, color);
            if (isBold) {
                glyphs(g, bf, s, px + z / 2f, py, color);
            }
        } catch (Exception e) {
            Utils.printlnException(e);
        }
    }

    private static void glyphs(Graphics g, BitmapFont bf, String s, float px, float py, int argb) {
        float[] c = Graphics.toRgba(argb);
        bf.setColor(c[0], c[1], c[2], c[3] * g.colorA);
        bf.draw(g.spriteBatch, s, px, py);
    }

    // ---- wrapping ----

    /** Breaks s into lines no wider than maxWidth, at spaces where it can, and at every '\n'. */
    public static String[] splitLines(mFont f, String s, int maxWidth) {
        Vector v = splitToVector(f, s, maxWidth);
        String[] lines = new String[v.size()];
        v.copyInto(lines);
        return lines;
    }

    public static String[] splitToArray(mFont f, String s, int maxWidth) {
        return splitLines(f, s, maxWidth);
    }

    public static String[] splitText(mFont f, String s, int maxWidth) {
        return splitLines(f, s, maxWidth);
    }

    public static Vector splitToVector(mFont f, String s, int maxWidth) {
        Vector lines = new Vector();
        if (s == null) {
            return lines;
        }
        int start = 0;
        while (start <= s.length()) {
            int nl = s.indexOf('\n', start);
            String para = nl < 0 ? s.substring(start) : s.substring(start, nl);
            wrap(f, para, maxWidth, lines);
            if (nl < 0) {
                break;
            }
            start = nl + 1;
        }
        return lines;
    }

    private static void wrap(mFont f, String para, int maxWidth, Vector out) {
        String rest = para;
        while (getWidth(f, rest) > maxWidth && rest.length() > 1) {
            // longest prefix that fits, cut back to its last space when there is one
            int fit = 1;
            while (fit < rest.length() && getWidth(f, rest.substring(0, fit + 1)) <= maxWidth) {
                fit++;
            }
            int cut = rest.lastIndexOf(' ', fit);
            if (cut <= 0) {
                cut = fit;
                out.addElement(rest.substring(0, cut));
                rest = rest.substring(cut);
            } else {
                out.addElement(rest.substring(0, cut));
                rest = rest.substring(cut + 1);
            }
        }
        out.addElement(rest);
    }

    /** The width of the widest of the lines (tags not counted). */
    public static int maxLineWidth(mFont f, String[] lines) {
        int max = 0;
        for (int i = 0; lines != null && i < lines.length; i++) {
            int w = getWidth(f, GoiRong_TokenTable.strip(lines[i]));
            if (w > max) {
                max = w;
            }
        }
        return max;
    }

    /**
     * Draws a line that may hold colour tags (GoiRong_TokenTable): each tag switches the colour of
     * the text after it. colorIndex is the tag in force at the start (-1: the font's colour); the
     * one in force at the end is returned, so a wrapped text keeps its colour on the next line.
     */
    public static int drawColored(mFont f, Graphics g, String s, int x, int y, int align, int colorIndex, int border) {
        if (s == null || g == null) {
            return colorIndex;
        }
        int w = getWidth(f, GoiRong_TokenTable.strip(s));
        int left = align == 1 ? x - w : align == 2 ? x - w / 2 : x;
        int i = 0;
        while (i < s.length()) {
            int t = GoiRong_TokenTable.tagAt(s, i);
            if (t >= 0) {
                colorIndex = t;
                i += GoiRong_TokenTable.tokens[t].text.length();
                continue;
            }
            int end = i + 1;
            while (end < s.length() && GoiRong_TokenTable.tagAt(s, end) < 0) {
                end++;
            }
            String run = s.substring(i, end);
            int color = colorIndex < 0 ? f.color : GoiRong_TokenTable.tokens[colorIndex].color;
            drawString(f, g, run, left, y, 0, color, border);
            left += getWidth(f, run);
            i = end;
        }
        return colorIndex;
    }

    /** A string that may hold colour tags, drawn with color until the first tag. */
    public static void drawTaggedString(mFont f, Graphics g, String s, int x, int y, int align, int color, int border) {
        mFont start = new mFont(f.lineHeight, color, f.isBold);
        drawColored(start, g, s, x, y, align, -1, border);
    }

    /**
     * A label text in at most n lines, broken at the spaces nearest to equal parts: "Old Town
     * Market" in 2 gives "Old Town", "Market".
     */
    public static String[] splitLines(String s, int n) {
        Vector lines = new Vector();
        String rest = s == null ? "" : s.trim();
        while (n > 1 && rest.length() > 0) {
            int want = rest.length() / n;
            int cut = -1;
            for (int d = 0; d <= rest.length(); d++) {
                if (want - d > 0 && rest.charAt(want - d) == ' ') {
                    cut = want - d;
                    break;
                }
                if (want + d < rest.length() && rest.charAt(want + d) == ' ') {
                    cut = want + d;
                    break;
                }
                if (want - d <= 0 && want + d >= rest.length()) {
                    break;
                }
            }
            if (cut <= 0) {
                break;
            }
            lines.addElement(rest.substring(0, cut).trim());
            rest = rest.substring(cut + 1).trim();
            n--;
        }
        lines.addElement(rest);
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    /** drawStringz under the name the item panels call it by (their result and warning lines). */
    public static void drawMessage(mFont f, Graphics g, String s, int x, int y, int align, int color, int border) {
        drawStringz(f, g, s, x, y, align, color, border);
    }

    public static void drawStringLine(mFont f, Graphics g, String s, int x, int y, int align, int color, int border) {
        drawString(f, g, s, x, y, align, color, border);
    }
}
