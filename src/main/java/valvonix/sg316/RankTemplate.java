package valvonix.sg316;

/**
 * A rank (DataCenter.rankTemplates): its name, the rank number and the option level it goes with.
 */
public final class RankTemplate {
    public int id;
    public String name = "";
    public int rank;
    public int levelNeed;
}
