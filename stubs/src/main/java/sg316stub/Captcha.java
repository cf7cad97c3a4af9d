package sg316stub;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import javax.imageio.ImageIO;

/**
 * A small captcha: a 4-digit code drawn with java.awt into a PNG.
 */
final class Captcha {

    private static final SecureRandom RANDOM = new SecureRandom();

    final String code;
    final byte[] png;

    private Captcha(String code, byte[] png) {
        this.code = code;
        this.png = png;
    }

    static Captcha create() {
        // Tests may fix the code with -Dsg316.captchaCode=NNNN.
        String code = System.getProperty("sg316.captchaCode");
        if (code == null || code.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                sb.append((char) ('0' + RANDOM.nextInt(10)));
            }
            code = sb.toString();
        }
        BufferedImage img = new BufferedImage(64, 24, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(235, 225, 200));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setStroke(new BasicStroke(1f));
        for (int i = 0; i < 5; i++) {
            g.setColor(new Color(120 + RANDOM.nextInt(100), 120 + RANDOM.nextInt(100), 120 + RANDOM.nextInt(100)));
            g.drawLine(RANDOM.nextInt(64), RANDOM.nextInt(24), RANDOM.nextInt(64), RANDOM.nextInt(24));
        }
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 18));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(RANDOM.nextInt(90), RANDOM.nextInt(90), 60 + RANDOM.nextInt(90)));
            g.drawString(String.valueOf(code.charAt(i)), 5 + i * 14, 18 + RANDOM.nextInt(4) - 2);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Captcha(code, out.toByteArray());
    }
}
