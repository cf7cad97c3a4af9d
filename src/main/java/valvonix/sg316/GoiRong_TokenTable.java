package valvonix.sg316;

/**
 * The colour tags that chat lines and labels may hold: a tag such as "c#red" switches the text
 * after it to its colour. Tags are lower case; mFont.drawColored and drawTaggedString draw them.
 */
public final class GoiRong_TokenTable {
    public String text;
    public int color;

    public static final GoiRong_TokenTable[] tokens = {
        new GoiRong_TokenTable("c#white", -1),
        new GoiRong_TokenTable("c#red", -65536),
        new GoiRong_TokenTable("c#green", -16711936),
        new GoiRong_TokenTable("c#blue", -16744193),
        new GoiRong_TokenTable("c#yellow", -256),
        new GoiRong_TokenTable("c#item", -2560),
        new GoiRong_TokenTable("c#grey", -5592406)
    };

    public GoiRong_TokenTable(String text, int color) {
        this.text = text;
        this.color = color;
    }

    /** The index of the tag that starts at position i of s (any case), or -1. */
    public static int tagAt(String s, int i) {
        for (int t = 0; t < tokens.length; t++) {
            if (s.regionMatches(true, i, tokens[t].text, 0, tokens[t].text.length())) {
                return t;
            }
        }
        return -1;
    }

    /** s without its tags. */
    public static String strip(String s) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < s.length()) {
            int t = tagAt(s, i);
            if (t >= 0) {
                i += tokens[t].text.length();
            } else {
                sb.append(s.charAt(i));
                i++;
            }
        }
        return sb.toString();
    }
}
