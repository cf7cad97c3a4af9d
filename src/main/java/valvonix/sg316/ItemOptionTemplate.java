/*
 * Holds one option template's id, type, level, name and a semicolon-separated strData list that
 * getStrDataInts parses to ints. An empty string gives an empty array.
 */
package valvonix.sg316;

public final class ItemOptionTemplate {
	public short id;
	public byte type;
	public byte level;
	public String name;
	public String strData;
	
	public ItemOptionTemplate(int is) {
		id = (short)is;
	}
	
	public final int[] getStrDataInts() {
		if (strData.length() == 0)
			return new int[0];
		
		int[] itemIds = new int[strData.split(";").length];
		
		for (int i = 0; i < itemIds.length; i++)
			itemIds[i] = Integer.parseInt(strData.split(";")[i]);
		
		return itemIds;
	}
}
