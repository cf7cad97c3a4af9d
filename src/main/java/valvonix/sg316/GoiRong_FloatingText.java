/*
 * Keeps a shared static list of short-lived texts that either float up from a map position or sit
 * near the bottom of the screen. Callers queue text through add or addWithColors, which ignore
 * positions more than 300 from the player and trim the list. update is meant to run once per tick:
 * it ages each entry and drops it when it expires. draw renders what is left, shrinking the font
 * and lifting the text as age grows. The type byte picks the text suffix built in the constructor,
 * the aging rule, and the font, color and anchor used in draw.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_FloatingText
{
    public String text;
    public MyXY position;
    public int baseOffset;
    public byte type;
    /**
     * Distance the text has risen so far: draw subtracts it from both the y coordinate and the
     * font size, and update removes the entry once it passes 40 or 20, depending on type.
     */
    public int age;
    
    /**
     * Amount added to age on each update for the rising types; it starts at 3 in the constructor
     * and is lowered by one on every fifth tick, never going below 1.
     */
    private int velocity;
    /**
     * Only type 14 reads colorA and colorB, switching between them in draw.
     */
    private int colorA;
    private int colorB;

    /**
     * Shared by every static method; an entry lives here from the moment it is added until update
     * removes it.
     */
    private static Vector entries = new Vector();

    public static void clearAll() {
        entries.clear();
    }

    public static void add(String text, MyXY position, int baseOffset, int type) {
        // Supplies two fixed colors as colorA and colorB, which only matter for type 14 entries.
        addWithColors(text, position, baseOffset, type, 0xFFFFF600, 0xFFFF4400);
    }

    public static void addWithColors(String text, MyXY position, int baseOffset, int type, int colorA, int colorB) {
        // Text farther than 300 from the player is dropped without being queued.
        if (Utils.getRange(position.posX, position.posY, GoiRong_Player.getInstance().posX, GoiRong_Player.getInstance().posY) <= 300) {
            // Types 0 and 3 have their own cap; they are gathered in list order, which is also
            // insertion order, so the oldest come first.
            Vector regular = new Vector();
            for (int i = 0; i < entries.size(); i++) {
                GoiRong_FloatingText entry = (GoiRong_FloatingText)entries.elementAt(i);
                if (entry.type == 0 || entry.type == 3) {
                    regular.add(entry);
                }
            }

            int excess;
            // Example: with 13 entries of type 0 or 3, excess is 3 and the three oldest are
            // removed, leaving 10, so a new entry of these types brings the count to 11.
            if ((excess = regular.size() - 10) > 0) {
                for (int i = 0; i < excess; i++) {
                    GoiRong_FloatingText entry = (GoiRong_FloatingText)regular.elementAt(i);
                    entries.remove(entry);
                }
            }

            // Only the single oldest entry is dropped here, so repeated adds hold the list at 81
            // entries.
            if (entries.size() > 80) {
                entries.remove(0);
            }

            entries.addElement(new GoiRong_FloatingText(text, position, baseOffset, type, colorA, colorB));
        }
    }

    public static void update() {
        for (int i = 0; i < entries.size(); i++) {
            GoiRong_FloatingText entry = (GoiRong_FloatingText)entries.elementAt(i);
            // These types rise at a slowing speed and live until age 40; every other type goes to
            // the else branch.
            if (entry.type == 0 || entry.type == 1 || entry.type == 2 || entry.type == 3
             || entry.type == 4 || entry.type == 5 || entry.type == 6 || entry.type == 14) {
                entry.age += entry.velocity;
                // Speed drops on ticks where tick1 is a multiple of 5. Example: velocity 3 gives
                // ages 3, 6, 9 and so on until such a tick cuts it to 2, then to 1, where the
                // check below holds it.
                if (DataCenter.gI().tick1 % 5 == 0) {
                    entry.velocity -= 1;
                }
                if (entry.velocity <= 0) {
                    entry.velocity = 1;
                }
                if (entry.age > 40) {
                    entries.removeElement(entry);
                    // Stepping the index back keeps the loop on the element that shifted into the
                    // removed slot; without it that entry would miss this update.
                    --i;
                }
            } else {
                // Other types grow by one each tick and vanish once age passes 20.
                entry.age++;
                if (entry.age > 20) {
                    entries.removeElement(entry);
                    --i;
                }
            }
        }
    }

    public static void draw(Graphics graphics) {
        for (int i = 0; i < entries.size(); i++) {
            GoiRong_FloatingText entry = (GoiRong_FloatingText)entries.elementAt(i);
            int size;
            // size falls from 40 to 0 as the entry ages, so regular text shrinks from 65 to 25 and
            // bold text from 68 to 28, then stays at that minimum after age 40.
            if ((size = 40 - entry.age) < 0) {
                size = 0;
            }

            int originX;
            int originY;
            switch (entry.type) {
                case 0:
                case 2:
                    // Drawn at the entry's map position, lifted by baseOffset and by age, so the
                    // text climbs as it ages.
                    mFont.drawString(Graphics.getFont((float)(25 + size)), graphics, entry.text, entry.position.posX,
                                     entry.position.posY - entry.baseOffset - entry.age, 2, -337404, 0);
                    break;

                case 1:
                    mFont.drawString(Graphics.getBoldFont((float)(28 + size)), graphics, entry.text, entry.position.posX,
                                     entry.position.posY - entry.baseOffset - entry.age, 2, 0xFFFFFFFF, 0);
                    break;

                case 3:
                    mFont.drawString(Graphics.getFont((float)(25 + size)), graphics, entry.text, entry.position.posX,
                                     entry.position.posY - entry.baseOffset - entry.age, 2, -246724, 0);
                    break;

                case 4:
                    mFont.drawString(Graphics.getBoldFont((float)(28 + size)), graphics, entry.text, entry.position.posX,
                                     entry.position.posY - entry.baseOffset - entry.age, 2, -337404, 0);
                    break;

                // Types 6, 13 and 14 are drawn 5 lower than the other map-anchored types.
                case 6:
                    mFont.drawString(Graphics.getFont((float)(25 + size)), graphics, entry.text, entry.position.posX,
                                     entry.position.posY - entry.baseOffset - entry.age + 5, 2, -16647031, 0);
                    break;

                case 11:
                    mFont.drawString(Graphics.getFont((float)(25 + size)), graphics, entry.text, entry.position.posX,
                                     entry.position.posY - entry.baseOffset - entry.age, 2, -337404, 0);
                    break;

                case 7:
                case 8:
                case 9:
                case 10:
                case 12:
                    // Screen-anchored text: drawn without the camera translation.
                    originX = graphics.translateX;
                    originY = graphics.translateY;
                    // originX and originY keep the current translation so that the call after the
                    // inner switch can put it back.
                    applyOffset(graphics, 0, 0);
                    switch (entry.type) {
                        case 7:
                            // Only type 7 is wrapped in pushState and popState.
                            graphics.pushState();
                            mFont.drawString(Graphics.getFont((float)(25 + size)), graphics, entry.text,
                                             DataCenter.gI().width / 2, DataCenter.gI().height - 90 - entry.age, 2, 0, 0);
                            graphics.popState();
                            break;

                        case 8:
                            mFont.drawString(Graphics.getFont((float)(25 + size)), graphics, entry.text,
                                             DataCenter.gI().width / 2, DataCenter.gI().height - 90 - entry.age, 2, 0xFFFFFFFF, 0);
                            break;

                        case 9:
                        case 10:
                            mFont.drawString(Graphics.getFont((float)(25 + size)), graphics, entry.text,
                                             DataCenter.gI().width / 2, DataCenter.gI().height - 90 - entry.age, 2, -76032, 0);
                            break;
                    }
                    // Restores the saved translation, so later entries in the loop are drawn
                    // relative to the map again.
                    applyOffset(graphics, originX, originY);
                    break;

                case 13:
                    mFont.drawString(Graphics.getFont((float)(25 + size)), graphics, entry.text, entry.position.posX,
                                     entry.position.posY - entry.baseOffset - entry.age + 5, 2, -16742145, 0);
                    break;

                case 14:
                    // tick1 % 10 is 6 to 9 on four ticks out of ten, which shows colorA, and 0 to
                    // 5 on the other six, which shows colorB.
                    if (DataCenter.gI().tick1 % 10 > 5) {
                        mFont.drawString(Graphics.getFont((float)(25 + size)), graphics, entry.text, entry.position.posX,
                                         entry.position.posY - entry.baseOffset - entry.age + 5, 2, entry.colorA, 0);
                    } else {
                        mFont.drawString(Graphics.getFont((float)(25 + size)), graphics, entry.text, entry.position.posX,
                                         entry.position.posY - entry.baseOffset - entry.age + 5, 2, entry.colorB, 0);
                    }
                    break;
            }
        }
    }

    /**
     * Builds the shown text from the type: types 2 and 5 ignore base and use a fixed caption, the
     * notice types append a caption suffix to base, and every other type shows base unchanged.
     */
    private GoiRong_FloatingText(String base, MyXY position, int baseOffset, int type, int colorA, int colorB) {
        switch (type) {
            case 2:
            case 5:
                text = Caption.floatFixedText;
                break;

            case 6:
                text = (new StringBuffer()).append(base).append(Caption.greenTextSuffix).toString();
                break;

            case 7:
                text = (new StringBuffer()).append(base).append(Caption.outlinedNoticeSuffix).toString();
                break;

            case 8:
                text = (new StringBuffer()).append(base).append(Caption.whiteNoticeSuffix).toString();
                break;

            case 9:
                text = (new StringBuffer()).append(base).append(Caption.goldNoticeSuffix).toString();
                break;

            case 10:
                text = (new StringBuffer()).append(base).append(Caption.altGoldNoticeSuffix).toString();
                break;

            case 12:
                text = (new StringBuffer()).append(base).append(Caption.hiddenNoticeSuffix).toString();
                break;

            default:
                text = base;
                break;
        }

        this.position = position;
        this.baseOffset = baseOffset;
        this.type = (byte)type;
        this.colorA = colorA;
        this.colorB = colorB;
        // Every entry starts rising at 3 per update, and age starts at its default of 0.
        velocity = 3;
    }

    /**
     * Translating by the negative of the current offset resets it to zero, so the second call sets
     * an absolute offset of (x, y) instead of adding to the old one.
     */
    private static void applyOffset(Graphics graphics, int x, int y) {
        graphics.translate(-graphics.translateX, -graphics.translateY);
        graphics.translate(x, y);
    }
}
