package valvonix.sg316;

/**
 * One match of the match list: the two players and the result (1 the first won, 2 the second,
 * anything else still running).
 */
public final class GoiRong_MatchEntry {
    public String firstPlayer = "";
    public String secondPlayer = "";
    public byte result;
}
