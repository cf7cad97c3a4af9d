/*
 * Empty marker type; GoiRong_CharSlot's second constructor accepts and ignores it.
 */
package valvonix.sg316;

final class GoiRong_Access {

}
