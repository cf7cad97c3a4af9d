package valvonix.sg316;

/**
 * What a GoiRong_MessageBlock was written from (its source). The tree names no class in this
 * role and no job builds a message block yet, so the role has no members.
 */
public interface GoiRong_MessageSource {
}
