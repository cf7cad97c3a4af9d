package valvonix.sg316;

/**
 * One item of a GoiRong_TypedItemGroup. Nothing in the tree fills a typed group yet, so it has
 * no members.
 */
public final class GoiRong_GroupItem {
}
