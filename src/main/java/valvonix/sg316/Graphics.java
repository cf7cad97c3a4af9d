package valvonix.sg316;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Drawing context of the canvas. Callers work in logical units (the screen is
 * DataCenter.width x height); everything is multiplied by zoomLevelGame before it reaches the
 * SpriteBatch, whose camera has y pointing down. Translation and clip follow J2ME: translate adds
 * to the origin, setClip replaces the clip and is relative to the current origin.
 */
public final class Graphics {
    public SpriteBatch spriteBatch;
    public Canvas canvas;
    public boolean flushLayer;
    public float colorA = 1f;
    public boolean smooth;
    public boolean useCamera;
    public boolean spriteMode;
    public boolean rotateImages;
    public boolean drawingParts;

    // current translation, kept in step under every name callers read it by
    public int translateX;
    public int translateY;
    public int offsetX;
    public int offsetY;
    public int posX;
    public int posY;
    public int d;
    public int e;

    // clip in logical units, absolute (translation included)
    private int clipX;
    private int clipY;
    public int clipWidth;
    public int clipHeight;
    private Rectangle pushedClip;
    private boolean clipEmpty;

    // fill colour chosen with setImage
    private float fillR, fillG, fillB, fillA = 1f;
    // tint applied to images (setColor, setShade, setTint)
    private float tintR = 1f, tintG = 1f, tintB = 1f, tintA = 1f;
    private float hue;
    private float saturation = 1f;
    private float scaleX = 1f, scaleY = 1f;
    private Vector states = new Vector();

    private static Texture white;
    private static ShaderProgram hueShader;
    private static Hashtable fonts = new Hashtable();
    private static final Vector3 tmp = new Vector3();
    private final float[] verts = new float[20];

    public Graphics(Canvas canvas) {
        this.canvas = canvas;
    }

    public SpriteBatch getSpriteBatch() {
        if (spriteBatch == null) {
            spriteBatch = new SpriteBatch();
        }
        return spriteBatch;
    }

    private static int zoom() {
        int z = DataCenter.gI().zoomLevelGame;
        return z <= 0 ? 1 : z;
    }

    /** A window with no area (minimised) is not painted. */
    public static boolean isCanvasSleep() {
        try {
            return Gdx.graphics == null || Gdx.graphics.getWidth() <= 0 || Gdx.graphics.getHeight() <= 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A font of the given pixel size (at the current zoom); fonts are made once per size. 80 is the
     * id of the HUD's name font: the normal one.
     */
    public static mFont getFont(float size) {
        return size == 80 ? mFont.normal : fontOf(size, false);
    }

    public static mFont getBoldFont(float size) {
        return fontOf(size, true);
    }

    private static mFont fontOf(float size, boolean bold) {
        String key = (bold ? "b" : "n") + (int) size;
        mFont f = (mFont) fonts.get(key);
        if (f == null) {
            f = new mFont(size / zoom(), -1, bold);
            fonts.put(key, f);
        }
        return f;
    }

    /** Transform and draw mode used for shadows and icons: none and normal. */
    public static int getTransform() {
        return 0;
    }

    public static int getDrawMode() {
        return 0;
    }

    /** Start of a frame or of an independent paint: origin 0, full opacity, no tint. */
    public void reset() {
        translate(-translateX, -translateY);
        colorA = 1f;
        fillR = fillG = fillB = 0f;
        fillA = 1f;
        cleanColor();
        resetScale();
        smooth = false;
        spriteMode = false;
        rotateImages = false;
        drawingParts = false;
        states.clear();
    }

    /** Nothing of ours sits on the scissor stack, so there is nothing to flush or pop. */
    public boolean isStopPaint() {
        return pushedClip == null || ScissorStack.peekScissors() != pushedClip;
    }

    public void translate(int dx, int dy) {
        translateX += dx;
        translateY += dy;
        offsetX = posX = d = translateX;
        offsetY = posY = e = translateY;
    }

    public void setClip(int x, int y, int w, int h) {
        clipX = translateX + x;
        clipY = translateY + y;
        clipWidth = w;
        clipHeight = h;
        applyClip();
    }

    public int getClipX() {
        return clipX - translateX;
    }

    public int getClipY() {
        return clipY - translateY;
    }

    private void applyClip() {
        try {
            if (spriteBatch != null && spriteBatch.isDrawing()) {
                spriteBatch.flush();
            }
            if (pushedClip != null && ScissorStack.peekScissors() == pushedClip) {
                ScissorStack.popScissors();
            }
            pushedClip = null;
            clipEmpty = clipWidth <= 0 || clipHeight <= 0;
            // scissors are only set while a frame is being drawn
            if (clipEmpty || spriteBatch == null || !spriteBatch.isDrawing() || canvas == null || canvas.camera == null) {
                return;
            }
            int z = zoom();
            Rectangle area = new Rectangle(clipX * z, clipY * z, clipWidth * z, clipHeight * z);
            Rectangle rect = new Rectangle();
            if (canvas.viewport != null) {
                ScissorStack.calculateScissors(canvas.camera, canvas.viewport.getScreenX(), canvas.viewport.getScreenY(),
                        canvas.viewport.getScreenWidth(), canvas.viewport.getScreenHeight(),
                        getSpriteBatch().getTransformMatrix(), area, rect);
            } else {
                ScissorStack.calculateScissors(canvas.camera, getSpriteBatch().getTransformMatrix(), area, rect);
            }
            if (ScissorStack.pushScissors(rect)) {
                pushedClip = rect;
            } else {
                clipEmpty = true;
            }
        } catch (Exception e) {
            Utils.printlnException(e);
        }
    }

    // ---- colour state ----

    /** Alpha on a 0-100 scale for everything drawn next. */
    public void setAlpha(int percent) {
        colorA = Math.max(0, Math.min(100, percent)) / 100f;
    }

    public void setAlphaPercent(int percent) {
        setAlpha(percent);
    }

    public void resetAlpha() {
        colorA = 1f;
    }

    /** Tints the images drawn next with an ARGB colour (no alpha byte means opaque). */
    public void setColor(int argb) {
        float[] c = toRgba(argb);
        tintR = c[0];
        tintG = c[1];
        tintB = c[2];
        tintA = c[3];
    }

    public void cleanColor() {
        tintR = tintG = tintB = tintA = 1f;
        hue = 0f;
        saturation = 1f;
    }

    public void resetColor() {
        cleanColor();
    }

    /** Turns the hue of the images drawn next by the given degrees. */
    public void setTint(float degrees) {
        hue = degrees;
    }

    /** Brightness and saturation (both 0..1) for the images drawn next. */
    public void setTint(float brightness, float saturation) {
        tintR = tintG = tintB = Math.max(0f, Math.min(1f, brightness));
        this.saturation = Math.max(0f, saturation);
    }

    public void clearTint() {
        hue = 0f;
        saturation = 1f;
        tintR = tintG = tintB = 1f;
    }

    public void setHue(float degrees) {
        hue = degrees;
    }

    public void resetHue() {
        hue = 0f;
    }

    /** Darkens the images drawn next; 255 is black. */
    public void setShade(int amount) {
        float v = 1f - Math.max(0, Math.min(255, amount)) / 255f;
        tintR = tintG = tintB = v;
    }

    /** Selects the colour of the rectangles and lines drawn next. */
    public void setImage(int argb) {
        float[] c = toRgba(argb);
        fillR = c[0];
        fillG = c[1];
        fillB = c[2];
        fillA = c[3];
    }

    public void scale(float sx, float sy) {
        scaleX = sx;
        scaleY = sy;
    }

    public void resetScale() {
        scaleX = scaleY = 1f;
    }

    public void pushState() {
        states.addElement(new int[] { translateX, translateY, clipX, clipY, clipWidth, clipHeight,
                Float.floatToIntBits(colorA), Float.floatToIntBits(tintR), Float.floatToIntBits(tintG),
                Float.floatToIntBits(tintB), Float.floatToIntBits(tintA), Float.floatToIntBits(hue),
                Float.floatToIntBits(saturation), Float.floatToIntBits(scaleX), Float.floatToIntBits(scaleY) });
    }

    public void popState() {
        if (states.size() == 0) {
            return;
        }
        int[] s = (int[]) states.lastElement();
        states.removeElementAt(states.size() - 1);
        translate(s[0] - translateX, s[1] - translateY);
        colorA = Float.intBitsToFloat(s[6]);
        tintR = Float.intBitsToFloat(s[7]);
        tintG = Float.intBitsToFloat(s[8]);
        tintB = Float.intBitsToFloat(s[9]);
        tintA = Float.intBitsToFloat(s[10]);
        hue = Float.intBitsToFloat(s[11]);
        saturation = Float.intBitsToFloat(s[12]);
        scaleX = Float.intBitsToFloat(s[13]);
        scaleY = Float.intBitsToFloat(s[14]);
        if (s[2] != clipX || s[3] != clipY || s[4] != clipWidth || s[5] != clipHeight) {
            clipX = s[2];
            clipY = s[3];
            clipWidth = s[4];
            clipHeight = s[5];
            applyClip();
        }
    }

    static float[] toRgba(int argb) {
        int a = (argb >>> 24) & 0xff;
        if (a == 0) {
            a = 255;
        }
        return new float[] { ((argb >> 16) & 0xff) / 255f, ((argb >> 8) & 0xff) / 255f, (argb & 0xff) / 255f, a / 255f };
    }

    // ---- rectangles and lines ----

    private static Texture white() {
        if (white == null) {
            Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            p.setColor(Color.WHITE);
            p.fill();
            white = new Texture(p);
            p.dispose();
        }
        return white;
    }

    private boolean ready() {
        return !clipEmpty && spriteBatch != null && spriteBatch.isDrawing();
    }

    /** Fills a rectangle in the setImage colour. */
    public void drawImage(int x, int y, int w, int h) {
        if (!ready() || w <= 0 || h <= 0) {
            return;
        }
        int z = zoom();
        fillPhysical((translateX + x) * z, (translateY + y) * z, w * z, h * z);
    }

    /** Outlines a rectangle, one logical pixel wide, in the setImage colour. */
    public void drawImagez(int x, int y, int w, int h) {
        if (!ready()) {
            return;
        }
        int z = zoom();
        float px = (translateX + x) * z;
        float py = (translateY + y) * z;
        fillPhysical(px, py, w * z + z, z);
        fillPhysical(px, py + h * z, w * z + z, z);
        fillPhysical(px, py, z, h * z);
        fillPhysical(px + w * z, py, z, h * z);
    }

    /** A line from (x1, y1) to (x2, y2), one logical pixel thick, in the setImage colour. */
    public void drawImagezz(int x1, int y1, int x2, int y2) {
        if (!ready()) {
            return;
        }
        int z = zoom();
        float ax = (translateX + x1) * z + z / 2f;
        float ay = (translateY + y1) * z + z / 2f;
        float bx = (translateX + x2) * z + z / 2f;
        float by = (translateY + y2) * z + z / 2f;
        float dx = bx - ax;
        float dy = by - ay;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        if (len < 0.001f) {
            fillPhysical(ax - z / 2f, ay - z / 2f, z, z);
            return;
        }
        // half-thickness normal, and the ends stretched by half a pixel so joints close
        float nx = -dy / len * z / 2f;
        float ny = dx / len * z / 2f;
        float ex = dx / len * z / 2f;
        float ey = dy / len * z / 2f;
        float c = Color.toFloatBits(fillR, fillG, fillB, fillA * colorA);
        quad(white(), ax - ex + nx, ay - ey + ny, bx + ex + nx, by + ey + ny, bx + ex - nx, by + ey - ny,
                ax - ex - nx, ay - ey - ny, 0, 0, 1, 0, 1, 1, 0, 1, c);
    }

    private void fillPhysical(float x, float y, float w, float h) {
        float c = Color.toFloatBits(fillR, fillG, fillB, fillA * colorA);
        quad(white(), x, y, x + w, y, x + w, y + h, x, y + h, 0, 0, 1, 0, 1, 1, 0, 1, c);
    }

    private void quad(Texture t, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4,
            float u1, float v1, float u2, float v2, float u3, float v3, float u4, float v4, float color) {
        float[] v = verts;
        v[0] = x1; v[1] = y1; v[2] = color; v[3] = u1; v[4] = v1;
        v[5] = x2; v[6] = y2; v[7] = color; v[8] = u2; v[9] = v2;
        v[10] = x3; v[11] = y3; v[12] = color; v[13] = u3; v[14] = v3;
        v[15] = x4; v[16] = y4; v[17] = color; v[18] = u4; v[19] = v4;
        spriteBatch.draw(t, v, 0, 20);
    }

    // ---- images ----

    /** Draws the region (sx, sy, sw, sh) of an image at its own pixel size, transformed and anchored. */
    public void drawImagez(Image img, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
        boolean turned = transform == 90 || transform == -90 || transform == 270 || transform == -270
                || (transform >= 4 && transform <= 7);
        drawImagez(img, sx, sy, sw, sh, transform, x, y, turned ? sh : sw, turned ? sw : sh, anchor);
    }

    /**
     * Draws the region (sx, sy, sw, sh) of an image into a box of dw x dh screen pixels placed at
     * logical (x, y) by the J2ME anchor. The transform is one of 0, -360 (mirror), -180 (flip),
     * 180, 90, -90, 270, -270, as in Image.rotate.
     */
    public void drawImagez(Image img, int sx, int sy, int sw, int sh, int transform, int x, int y, int dw, int dh, int anchor) {
        drawImagePhysical(img, sx, sy, sw, sh, transform, 0f, x, y, dw, dh, anchor);
    }

    /** The same, turned freely by angle degrees (clockwise on screen) around the anchor point. */
    public void drawImageRotated(Image img, int sx, int sy, int sw, int sh, float angle, int x, int y, int dw, int dh, int anchor) {
        drawImagePhysical(img, sx, sy, sw, sh, 0, angle, x, y, dw, dh, anchor);
    }

    private void drawImagePhysical(Image img, int sx, int sy, int sw, int sh, int transform, float angle, int x, int y,
            float dw, float dh, int anchor) {
        if (img == null || !ready() || sw <= 0 || sh <= 0) {
            return;
        }
        Texture tex = img.getTexture();
        if (tex == null) {
            return;
        }
        Texture.TextureFilter f = smooth ? Texture.TextureFilter.Linear : Texture.TextureFilter.Nearest;
        if (tex.getMinFilter() != f) {
            tex.setFilter(f, f);
        }
        int z = zoom();
        dw *= scaleX;
        dh *= scaleY;
        float ax = (translateX + x) * z;
        float ay = (translateY + y) * z;
        float left = ax;
        float top = ay;
        if ((anchor & 1) != 0) {
            left -= dw / 2f;
        } else if ((anchor & 8) != 0) {
            left -= dw;
        }
        if ((anchor & 2) != 0) {
            top -= dh / 2f;
        } else if ((anchor & 32) != 0) {
            top -= dh;
        }
        float u0 = (float) sx / tex.getWidth();
        float v0 = (float) sy / tex.getHeight();
        float u1 = (float) (sx + sw) / tex.getWidth();
        float v1 = (float) (sy + sh) / tex.getHeight();
        // texture corners for the top-left, top-right, bottom-right, bottom-left of the box
        float[] uv;
        switch (transform) {
        case -360:
        case 2:
            uv = new float[] { u1, v0, u0, v0, u0, v1, u1, v1 };
            break;
        case -180:
        case 1:
            uv = new float[] { u0, v1, u1, v1, u1, v0, u0, v0 };
            break;
        case 180:
        case 3:
            uv = new float[] { u1, v1, u0, v1, u0, v0, u1, v0 };
            break;
        case 90:
        case 5:
            uv = new float[] { u0, v1, u0, v0, u1, v0, u1, v1 };
            break;
        case 270:
        case 6:
            uv = new float[] { u1, v0, u1, v1, u0, v1, u0, v0 };
            break;
        case -270:
        case 7:
            uv = new float[] { u1, v1, u1, v0, u0, v0, u0, v1 };
            break;
        case -90:
        case 4:
            uv = new float[] { u0, v0, u0, v1, u1, v1, u1, v0 };
            break;
        default:
            uv = new float[] { u0, v0, u1, v0, u1, v1, u0, v1 };
            break;
        }
        float[] px = { left, left + dw, left + dw, left };
        float[] py = { top, top, top + dh, top + dh };
        if (angle != 0f) {
            double r = Math.toRadians(angle);
            float cos = (float) Math.cos(r);
            float sin = (float) Math.sin(r);
            for (int i = 0; i < 4; i++) {
                float rx = px[i] - ax;
                float ry = py[i] - ay;
                px[i] = ax + rx * cos - ry * sin;
                py[i] = ay + rx * sin + ry * cos;
            }
        }
        float c = Color.toFloatBits(tintR, tintG, tintB, tintA * colorA);
        boolean shaded = hue != 0f || saturation != 1f;
        if (shaded) {
            useHueShader();
        }
        quad(tex, px[0], py[0], px[1], py[1], px[2], py[2], px[3], py[3], uv[0], uv[1], uv[2], uv[3], uv[4], uv[5],
                uv[6], uv[7], c);
        if (shaded) {
            spriteBatch.setShader(null);
        }
    }

    private void useHueShader() {
        try {
            if (hueShader == null) {
                String vert = "attribute vec4 " + ShaderProgram.POSITION_ATTRIBUTE + ";\n"
                        + "attribute vec4 " + ShaderProgram.COLOR_ATTRIBUTE + ";\n"
                        + "attribute vec2 " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
                        + "uniform mat4 u_projTrans;\n varying vec4 v_color;\n varying vec2 v_texCoords;\n"
                        + "void main() {\n v_color = " + ShaderProgram.COLOR_ATTRIBUTE + ";\n v_color.a = v_color.a * (255.0/254.0);\n"
                        + " v_texCoords = " + ShaderProgram.TEXCOORD_ATTRIBUTE + "0;\n"
                        + " gl_Position = u_projTrans * " + ShaderProgram.POSITION_ATTRIBUTE + ";\n}\n";
                String frag = "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
                        + "varying vec4 v_color;\n varying vec2 v_texCoords;\n uniform sampler2D u_texture;\n"
                        + "uniform float u_hue;\n uniform float u_sat;\n"
                        + "void main() {\n vec4 c = texture2D(u_texture, v_texCoords);\n"
                        + " float l = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
                        + " float s = sin(u_hue); float k = cos(u_hue);\n"
                        + " vec3 w = vec3(0.57735);\n"
                        + " vec3 rgb = c.rgb * k + cross(w, c.rgb) * s + w * dot(w, c.rgb) * (1.0 - k);\n"
                        + " rgb = mix(vec3(l), rgb, u_sat);\n"
                        + " gl_FragColor = v_color * vec4(clamp(rgb, 0.0, 1.0), c.a);\n}\n";
                hueShader = new ShaderProgram(vert, frag);
                if (!hueShader.isCompiled()) {
                    Utils.printlnError(hueShader.getLog());
                }
            }
            if (hueShader.isCompiled()) {
                spriteBatch.setShader(hueShader);
                hueShader.setUniformf("u_hue", (float) Math.toRadians(hue));
                hueShader.setUniformf("u_sat", saturation);
            }
        } catch (Exception e) {
            Utils.printlnException(e);
        }
    }
}
