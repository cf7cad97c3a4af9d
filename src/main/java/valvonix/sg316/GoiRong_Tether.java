package valvonix.sg316;

/** A link a character casts onto a target (skill template 9). */
public final class GoiRong_Tether {
    public int type;
    public Entity target;

    public GoiRong_Tether(int type, Entity target) {
        this.type = type;
        this.target = target;
    }
}
