package valvonix.sg316;

/**
 * Lookups in the item templates.
 */
public final class GoiRong_ItemUtil {
    private GoiRong_ItemUtil() {
    }

    /**
     * The id of the first item template of the given type that the class (1-based) may use:
     * with onlyClass, a template made for exactly that class, else also one for every class
     * (charClass 0). -1 when there is none.
     */
    public static short findItemId(int type, int charClass, boolean onlyClass) {
        GoiRong_ItemEntry[] templates = DataCenter.gI().itemTemplates;
        for (int i = 0; i < templates.length; i++) {
            GoiRong_ItemEntry t = templates[i];
            if (t != null && t.type == type && (t.charClass == charClass || (!onlyClass && t.charClass == 0))) {
                return t.templateId;
            }
        }
        return -1;
    }
}
