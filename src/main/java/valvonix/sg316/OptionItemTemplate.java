package valvonix.sg316;

/** The item an option line of the given name turns into when it is inscribed (the inscribe panel). */
public final class OptionItemTemplate {
    public String name;
    public int itemId;
}
