package valvonix.sg316;

/**
 * Something the player puts coins into before it is settled (a pot, a stake): its name and the
 * pool the transfer dialog adds to (effectList). The dialog moves coins locally, from the
 * player's visibleChars into this pool.
 */
public class GoiRong_TransferTarget {
    public String name;
    public int effectList;

    public GoiRong_TransferTarget(String name, int pool) {
        this.name = name;
        this.effectList = pool;
    }
}
