/*
 * Holds an array of GoiRong_Node points as one group.
 */
package valvonix.sg316;

public final class GoiRong_NodeGroup
{
    public GoiRong_Node[] points;
}
