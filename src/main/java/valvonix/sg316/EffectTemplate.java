package valvonix.sg316;

/** What a kind of buff (Effect) is called and the icon the HUD shows for it. */
public final class EffectTemplate {
    public int id;
    public String name = "";
    public short idIcon = -1;

    public EffectTemplate(int id) {
        this.id = id;
    }
}
