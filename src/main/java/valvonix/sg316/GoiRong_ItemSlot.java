package valvonix.sg316;

public final class GoiRong_ItemSlot {

    public Item item;
    public int index;
    public String label;
    public int quantity;
    public int state;

    /**
     * Only state 1 counts as active; every other value is inactive.
     */
    public boolean isActive() {
        return state == 1;
    }

    // the group a reward belongs to (GoiRong_RewardPanel shows each group on its own sub-tab)
    public int group;
}
