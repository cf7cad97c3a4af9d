package valvonix.sg316;

/**
 * The board a GoiRong_BoardLine belongs to (its owner). The tree names no class in this role and
 * no job builds a board yet, so it has no members.
 */
final class GoiRong_TextBoard {
}
