/*
 * Holds one NPC type's size, frame tables indexed by status then tick, name, HP, experience and
 * icon data; the constructor sets only id.
 */
package valvonix.sg316;

public final class NpcTemplate {

	public short id;
	public short width;
	public short height;
	public short[][] frameIndexes;
	public GoiRong_NodeGroup[] frames;
	public String name;
	public int numOfHP;
	public int numOfExp;
	public String detail;
	public short indexData;
	public short idIconChar;
	public short sizeIcon;
	public short iconCount;

	public NpcTemplate(int id) {
		this.id = (short)id;
	}
}
