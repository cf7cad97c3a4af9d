package valvonix.sg316;

/**
 * Colour tags in text: a line that starts with "c#" and a tag name ("c#yellow", "c#item"...) is
 * drawn in that tag's colour.
 */
public final class DataFont {
    public static final String PREFIX = "c#";
    private static final DataFont[] TAGS = {
            new DataFont("white", 0xFFFFFFFF), new DataFont("yellow", 0xFFFFF600), new DataFont("red", 0xFFFF3030),
            new DataFont("green", 0xFF40FF40), new DataFont("blue", 0xFF4FA8FF), new DataFont("cyan", 0xFF40FFFF),
            new DataFont("orange", 0xFFFF9A1F), new DataFont("purple", 0xFFD070FF), new DataFont("gray", 0xFFA0A0A0),
            new DataFont("item", 0xFFFFD24A) };

    public String name;
    public int color;

    public DataFont(String name, int color) {
        this.name = name;
        this.color = color;
    }

    /** The tag the text starts with, or null. */
    public static DataFont find(String text) {
        if (text == null || !text.startsWith(PREFIX)) {
            return null;
        }
        for (int i = 0; i < TAGS.length; i++) {
            if (text.startsWith(TAGS[i].name, PREFIX.length())) {
                return TAGS[i];
            }
        }
        return null;
    }

    /** Icon tags: ":-" and an icon name, drawn as that icon in front of the text after it. */
    public static final String ICON_PREFIX = ":-";
    private static final DataFont[] ICONS = { new DataFont("chat", 0), new DataFont("quest", 1), new DataFont("shop", 2),
            new DataFont("item", 3) };

    /** The tag (colour or icon) the text starts with, or null when it starts with plain text. */
    public static DataFont lookup(String text) {
        DataFont tag = find(text);
        if (tag != null || text == null || !text.startsWith(ICON_PREFIX)) {
            return tag;
        }
        for (int i = 0; i < ICONS.length; i++) {
            if (text.startsWith(ICONS[i].name, ICON_PREFIX.length())) {
                return ICONS[i];
            }
        }
        return null;
    }

    /**
     * The first tag in text at or after index from, as {start, length}; null when there is none.
     * Text that types out letter by letter skips a whole tag at once.
     */
    public static int[] findTag(String text, int from) {
        if (text == null) {
            return null;
        }
        for (int i = Math.max(0, from); i < text.length(); i++) {
            DataFont tag = lookup(text.substring(i));
            if (tag != null) {
                String prefix = text.startsWith(PREFIX, i) ? PREFIX : ICON_PREFIX;
                return new int[] {i, prefix.length() + tag.name.length()};
            }
        }
        return null;
    }
}
