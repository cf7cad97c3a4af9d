/*
 * Small record of a kind byte, a text and a value cast to short, which keeps only its low 16 bits.
 */
package valvonix.sg316;

public final class GoiRong_TextValue {
	public GoiRong_TextValue(byte type, String path, int val) {
		this.kind = type;
		this.text = path;
		this.value = (short) val;
	}

	public String text;
	public byte kind;
	public short value;
}
