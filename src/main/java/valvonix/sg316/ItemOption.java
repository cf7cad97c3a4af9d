/*
 * Holds one item option as a row of ints parsed from a comma-separated string. data[0] indexes
 * DataCenter's option templates, data[1] is the value, and the optional data[2] and data[3] are a
 * max and an extra field. Each text method picks a format from the template's id or type. It
 * passes the template name and that formatted value to Utils.replaceAll. toDataString writes the
 * row back in the same comma form the constructor reads.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Comparator;

public final class ItemOption {
	/**
	 * Length is fixed by the source string. getMaxValue gives -1 when there is no third entry, and
	 * getExtra gives 0 when there is no fourth.
	 */
	public int[] data;
	public ItemOption(String dataString) {
		// Each comma piece goes through Integer.parseInt, so a non-numeric piece throws
		// NumberFormatException. For example, "98,250,-1" becomes {98, 250, -1}.
		String[] s = Utils.spilt(dataString, ",");		
		data = new int[s.length];
		for (int i = 0; i < data.length; i++)
			data[i] = Integer.parseInt(s[i]);
	}
	
	public final ItemOptionTemplate getTemplate() {
		// data[0] indexes the template array directly, so an id outside it throws.
		return DataCenter.gI().itemOptionTemplates[data[0]];
	}
	
	// Options stored in tenths; whole values are shown without a fraction
	private String[] getPercentValues() {
		// Only these seven ids use tenths. For example, value 25 gives "2.5" and value 30 gives
		// "3". s[1] is built the same way from getMaxValue. Any other id returns null, and callers
		// then fall back to the raw value.
		if (getTemplate().id == 344 || getTemplate().id == 369 || getTemplate().id == 375 || getTemplate().id == 267 || getTemplate().id == 343 || getTemplate().id == 368 || getTemplate().id == 412)
			return new String[] { data[1] % 10 == 0 ? "" + data[1] / 10 : "" + (float)data[1] / 10f, getMaxValue() % 10 == 0 ? "" + getMaxValue() / 10 : "" + (float)getMaxValue() / 10f };
		return null;
	}
	
	public final String getDescriptionForRank(int rank) {
		// The checks run in order and the first match wins. For option 310, data[1] is used as an
		// index into the rank templates.
		if (data[0] == 310)
			return Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, DataCenter.gI().rankTemplates[data[1]].name);
		if (getTemplate().type == 54)
			return Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, Utils.formatNumber(data[1]));
		// Type 52 uses the first rank template whose rank equals the argument and whose levelNeed
		// equals this template's level, and puts its name in place of "@". If none matches, the
		// method returns null.
		if (getTemplate().type == 52) {
			String text = Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, "" + data[1]);
			for (int i = 0; i < DataCenter.gI().rankTemplates.length; i++) {
				if (DataCenter.gI().rankTemplates[i].rank == rank && DataCenter.gI().rankTemplates[i].levelNeed == getTemplate().level) {
					text = text.replaceAll("@", DataCenter.gI().rankTemplates[i].name);
					return text;
				}
			}
			return null;
		}
		// Option 98 is stored in hundredths, so 250 shows as "2.5".
		if (getTemplate().id == 98)
			return Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, "" + (float)data[1] / 100f);
		String[] s = getPercentValues();
		if (s != null)
			return Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, s[0]);
		return Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, "" + data[1]);
	}
	
	public final String getNameWithLevel() { 
		// A value of -1 marks an empty option. Otherwise data[1] is used as a rank template index.
		if (data[1] == -1)
			return Caption.emptyValueText;
		if (getMaxValue() == -1)
			return Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, DataCenter.gI().rankTemplates[data[1]].name + Caption.noLimitSuffix);
		return Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, DataCenter.gI().rankTemplates[data[1]].name + Caption.limitSeparator + getMaxValue());
	}
	
	public final int getId() {
		return data[0];
	}
	
	public final int getValue() {
		return data[1];
	}
	
	/**
	 * The new value is returned.
	 */
	public final int setValue(int newValue) {
		return data[1] = newValue;
	}
	
	public final int addValue(int newValue) {
		return data[1] += newValue;
	}
	
	/**
	 * This throws if the row was built with fewer than three entries, since the array never grows.
	 */
	public final int setMaxValue(int maxValue) {
		return data[2] = maxValue;
	}
	
	public final int getMaxValue() {
		if (data.length < 3)
			return -1;
		return data[2];
	}
	
	/**
	 * The entries are joined with commas, with no trailing comma, so the result can be fed back to
	 * the constructor.
	 */
	public final String toDataString() {
		String s = "";
		for (int i = 0; i < data.length; i++) {
			s += data[i];
			if (i < data.length - 1)
				s += (",");
		}
		return s;
	}
	
	public final String getRangeText() {
		String[] s;
		
		if ((s = getPercentValues()) != null) {
			// Among the tenths options, only option 412 shows a range, and only when value and max
			// are both non-negative and differ. For example, 25 and 40 give "(2.5-4)".
			if (data[1] >= 0 && getMaxValue() >= 0 && data[1] != getMaxValue() && data[0] == 412)
				return Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, "(" + s[0] + "-" + s[1] + ")");
			return Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, s[0]);
		}
		// For option 436, data[1] is an item template index. Caption.nameStripText is applied as a
		// regex to that item's name before trimming.
		if (data[0] == 436 && data[1] > 0)
			return Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, DataCenter.gI().itemTemplates[data[1]].name.replaceAll(Caption.nameStripText, "").trim());
		if (data[0] == 427 && data[1] > 0)
			return Caption.itemNamePrefix + " " + DataCenter.gI().itemTemplates[data[1]].name;
		
		if (getTemplate().type == 55)
			return Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, DataCenter.gI().rankTemplates[data[1]].name);
		
		// For example, value 5 with max 9 gives "(5-9)". Equal values skip to the single-value
		// case below.
		if (data[1] >= 0 && getMaxValue() >= 0 && data[1] != getMaxValue())
			return Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, "(" + data[1] + "-" + getMaxValue() + ")");
		if (data[1] >= 0)
			return Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, "" + data[1]);
		if (getMaxValue() >= 0)
			return Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, "" + getMaxValue());
		
		return "";
	}
	
	/**
	 * The range case comes first and ignores enhanceLvl. The bonus is added only for a single
	 * non-negative value.
	 */
	public final String getRangeTextWithBonus(byte enhanceLvl) {
		if (data[1] >= 0 && getMaxValue() >= 0 && data[1] != getMaxValue()) {
			String[] s = getPercentValues(); 
			if (s != null)
				return Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, "(" + s[0] + "-" + s[1] + ")");
			return Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, "(" + data[1] + "-" + getMaxValue() + ")");
		}
		
		if (data[1] >= 0) {
			String text = "";
			String[] s = getPercentValues();
			if (s != null) {
				text = Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, s[0]);
				if (enhanceLvl > 0) {
					// Temporary item used to compute the option value at the given enhancement level
					Item bT = new Item(314);
					// The temporary item gets this option's data string and the requested level.
					// The first option it loads back supplies the bonus value.
					bT.level = enhanceLvl;
					bT.strData = toDataString();
					bT.loadOptions(0);
					ItemOption o = bT.getOptions()[0];
					// The bonus is also in tenths, so 35 shows as "+3.5%".
					if (o.data[1] % 10 == 0) 
						text += " (" + Caption.bonusLabel + " +" + (o.data[1] / 10) + "%)";
					else text += " (" + Caption.bonusLabel + " +" + ((float)o.data[1] / 10f) + "%)";
				}
			} else {
				text = Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, "" + data[1]);
				if (enhanceLvl > 0) {
					// This is the same temporary-item trick, but the bonus is shown as a raw
					// integer.
					Item bT = new Item(314);
					bT.level = enhanceLvl;
					bT.strData = toDataString();
					bT.loadOptions(0);
					ItemOption o = bT.getOptions()[0];
					text += " (" + Caption.bonusLabel + " +" + o.data[1] + ")";
				}
			}
			
			return text;
		}
			
		if (getMaxValue() >= 0)
			return Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, "" + getMaxValue());
		
		return "";
	}
	
	public final String getPowerText() {
		// The value is formatted as a number, and the max goes through getStrPowerWithLevel.
		return Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, Utils.formatNumber(data[1]) + " / " + DataCenter.gI().getStrPowerWithLevel(getMaxValue()));
	}
	
	public final String getFormattedText() {
		// The value fills the template first. "@" is then replaced by the formatted max, even when
		// the max is -1.
		return Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, Utils.formatNumber(data[1])).replaceAll("@", Utils.formatNumber(getMaxValue()));
	}
	
	/**
	 * The fourth entry, when present, is added to enhanceLevel. Each 10 levels add 1 to the value,
	 * capped at the max unless the max is -1. For example, data {x,5,8,12} with enhanceLevel 30
	 * gives 5+42/10=9, which is capped to 8.
	 */
	public final String getCappedText(int enhanceLevel) {
		if (data.length > 3)
			enhanceLevel += data[3];
		int val = data[1] + (enhanceLevel) / 10;
		if (getMaxValue() != -1 && val > getMaxValue())
			val = getMaxValue();
		return Utils.replaceAll(DataCenter.gI().itemOptionTemplates[data[0]].name, "" + val).replaceAll("@", "" + getMaxValue());
	}
	
	/**
	 * This maps ids 406–413 to 199–206 and anything else to -1. getRelatedId's default branch maps
	 * 199–206 back.
	 */
	public static int toLegacyId(int id) {
		switch (id) {
		case 406:
			return 199;
		case 407:
			return 200;
		case 408:
			return 201;
		case 409:
			return 202;
		case 410:
			return 203;
		case 411:
			return 204;
		case 412:
			return 205;
		case 413:
			return 206;
		default:
			return -1;
		}
	}
	
	
	public final boolean isHighTier(boolean qx) {
		try {
			// When there is no fourth entry, the index exception is caught and false is returned.
			return data[3] >= (qx ? 17 : 16);
		} catch (Exception e) { }
		
		return false;
	}
	
	public final int getRelatedId() {
		// The type is checked before the id, so an option of one of these types never reaches the
		// id mapping below.
		switch (getTemplate().type) {
		case 17:
			return 791;
			
		case 3:
			return 793;
		case 11:
			return 794;
		
		case 19:
			return 792;
			
		case 4:
			return 795;
		case 12:
			return 796;
			
		case 5:
			return 797;
		case 6:
			return 798;
		default:
			switch (data[0]) { 
			case 199:
				return 406;
			case 200:
				return 407;
			case 201:
				return 408;
			case 202:
				return 409;
			case 203:
				return 410;
			case 204:
				return 411;
			case 205:
				return 412;
			case 206:
				return 413;		
			default:
				return -1;
			}
		}
	}
	
	public final int getExtra() {
		try {
			return data[3];
		} catch (Exception e) {
			
		}
		
		return 0;
	}
	
	public static ItemOption create(int typeId) {
		// The result has four entries: value 0, max -1 and extra 0.
		return new ItemOption(toLegacyId(typeId) + ",0,-1,0");
	}
	
	/**
	 * This is a raw Comparator, so its element type is not checked at compile time.
	 */
	public static final Comparator comparator = new GoiRong_OptionComparator();

	public final boolean isStatType() {
		// Nine template types count as stat types.
		return getTemplate().type == 19 || getTemplate().type == 3 || getTemplate().type == 11 || getTemplate().type == 4 || getTemplate().type == 12 || getTemplate().type == 5 || getTemplate().type == 6 || getTemplate().type == 7 || getTemplate().type == 10;
	}
	
	public final boolean isSpecialItem() {
		return getTemplate().id == 349 || getTemplate().id == 350 || getTemplate().id == 298;
	}

	public final boolean isSpecialKind() {
		// This is true for type 8, type 17, or any isStatType type.
		return getTemplate().type == 8 || isStatType() || getTemplate().type == 17;
	}

	/** Shown in the item's info: an option with a known template and a name to show. */
	public final boolean isDisplayed() {
		ItemOptionTemplate[] t = DataCenter.gI().itemOptionTemplates;
		// && short-circuits, so the template is read only after the bounds and null checks pass.
		return data.length > 1 && data[0] >= 0 && data[0] < t.length && t[data[0]] != null && t[data[0]].name != null
				&& t[data[0]].name.length() > 0;
	}

	/** A new option of id optionId: value 0, max -1 (no limit). */
	public static ItemOption fromId(int optionId) {
		// Only three entries are created, so getExtra returns 0 and isHighTier returns false for
		// this option.
		return new ItemOption(optionId + ",0,-1");
	}

	/** True when the option's level (its value) has reached cap. */
	public final boolean isAtLimit(int cap) {
		return data[1] >= cap;
	}

	/** An option set into a socket of an upgraded item: its extra field (data[3]) is set. */
	public final boolean isSocketed() {
		// A missing or zero fourth entry counts as not socketed.
		return getExtra() > 0;
	}
}
