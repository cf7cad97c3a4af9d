package valvonix.sg316;

import java.util.Vector;

/**
 * One item: its template id, where it lies (indexTemp: 0 bag, 1 chest, 2 and 3 the two equipment
 * sets; index: the slot), how many, its enhancement level, whether it is bound (lock), when it
 * expires (expiry, ms since the epoch, -1 never) and its options (strData: "id,value,max[,extra]"
 * per option, options separated by ";").
 */
public class Item {
    public int id = -1;
    public int index;
    public int indexTemp;
    public int quantity = 1;
    public byte level;
    public boolean lock;
    public long expiry = -1L;
    public String strData = "";
    // the animation drawn over the item's slot (lucky wheel highlight)
    public GoiRong_Effect effect;
    // shop entries: the shop's id of the entry, its stock, and the price in each currency
    public int idBuy;
    public int quantityBuy;
    public int buyVang;
    public int buyVangKhoa;
    public int buyBac;
    public int buyBacKhoa;
    public int buyTienClan;
    public int buyKimCuong;
    public int buyGoc;

    private ItemOption[] options;
    private String optionsData;

    public Item() {
    }

    public Item(int id) {
        this.id = id;
    }

    public Item(int id, boolean lock) {
        this.id = id;
        this.lock = lock;
    }

    public Item(int id, boolean lock, int quantity) {
        this.id = id;
        this.lock = lock;
        this.quantity = quantity;
    }

    /**
     * Reads one item: [S id]; an id below 0 is an empty slot and nothing follows. Else
     * [S index][B indexTemp][I quantity][B level][Z lock][L expiry][U strData].
     */
    public void read(Message msg) throws java.io.IOException {
        this.id = msg.readShort();
        if (this.id < 0) {
            return;
        }
        this.index = msg.readShort();
        this.indexTemp = msg.readByte();
        this.quantity = msg.readInt();
        this.level = msg.readByte();
        this.lock = msg.readBoolean();
        this.expiry = msg.readLong();
        this.strData = msg.readUTF();
        this.options = null;
    }

    /** Writes the layout read reads. */
    public void write(Message msg) throws java.io.IOException {
        msg.writeShort(this.id);
        if (this.id < 0) {
            return;
        }
        msg.writeShort(this.index);
        msg.writeByte(this.indexTemp);
        msg.writeInt(this.quantity);
        msg.writeByte(this.level);
        msg.writeBoolean(this.lock);
        msg.writeLong(this.expiry);
        msg.writeUTF(this.strData == null ? "" : this.strData);
    }

    /** The template; ids outside the table get a blank template of that id. */
    public GoiRong_ItemEntry getItemTemplate() {
        GoiRong_ItemEntry[] templates = DataCenter.gI().itemTemplates;
        if (this.id >= 0 && this.id < templates.length && templates[this.id] != null) {
            return templates[this.id];
        }
        GoiRong_ItemEntry blank = new GoiRong_ItemEntry();
        blank.templateId = (short) this.id;
        blank.type = -1;
        blank.name = "#" + this.id;
        return blank;
    }

    public Item copy() {
        Item item = new Item(this.id, this.lock, this.quantity);
        item.index = this.index;
        item.indexTemp = this.indexTemp;
        item.level = this.level;
        item.expiry = this.expiry;
        item.strData = this.strData;
        item.effect = this.effect;
        item.idBuy = this.idBuy;
        item.quantityBuy = this.quantityBuy;
        item.buyVang = this.buyVang;
        item.buyVangKhoa = this.buyVangKhoa;
        item.buyBac = this.buyBac;
        item.buyBacKhoa = this.buyBacKhoa;
        item.buyTienClan = this.buyTienClan;
        item.buyKimCuong = this.buyKimCuong;
        item.buyGoc = this.buyGoc;
        return item;
    }

    /** The options of strData, parsed again whenever strData changes; null when it holds none. */
    public ItemOption[] getOptions() {
        if (this.strData == null || this.strData.trim().length() == 0) {
            return null;
        }
        if (this.options == null || !this.strData.equals(this.optionsData)) {
            this.options = parseOptions(this.strData);
            this.optionsData = this.strData;
        }
        return this.options;
    }

    /**
     * Parses strData again and sets each option's value, from the option at start on, to what
     * the item's enhancement level adds to it: a tenth of the value per level.
     */
    public void loadOptions(int start) {
        this.options = parseOptions(this.strData == null ? "" : this.strData);
        this.optionsData = this.strData;
        for (int i = start; i < this.options.length; i++) {
            this.options[i].data[1] = this.options[i].data[1] * this.level / 10;
        }
    }

    private static ItemOption[] parseOptions(String data) {
        Vector list = new Vector();
        String[] parts = Utils.spilt(data, ";");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].trim().length() == 0) {
                continue;
            }
            try {
                list.addElement(new ItemOption(parts[i].trim()));
            } catch (Exception e) {
                Utils.printlnException(e);
            }
        }
        ItemOption[] result = new ItemOption[list.size()];
        list.copyInto(result);
        return result;
    }

    /** strData of a list of ItemOption. */
    public static String encodeOptions(Vector options) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < options.size(); i++) {
            if (i > 0) {
                sb.append(';');
            }
            sb.append(((ItemOption) options.elementAt(i)).toDataString());
        }
        return sb.toString();
    }

    /**
     * The item's first option with the given option id, or null. The item's lines that option 298
     * counts (its type-8 options) are added to lines on the way.
     */
    public ItemOption findOption(Vector lines, int optionId) {
        ItemOption found = null;
        ItemOption[] o = this.getOptions();
        for (int i = 0; o != null && i < o.length; i++) {
            if (o[i].getTemplate().type == 8) {
                lines.addElement(o[i]);
            }
            if (found == null && o[i].getId() == optionId) {
                found = o[i];
            }
        }
        return found;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public int getIconId() {
        GoiRong_ItemEntry t = this.getItemTemplate();
        return t.idIcon >= 0 ? t.idIcon : this.id;
    }

    /** The id of the item's first option (its variant), 0 without options. */
    public int getVariant() {
        ItemOption[] o = this.getOptions();
        return o == null || o.length == 0 ? 0 : o[0].getId();
    }

    public void setLevel(int level) {
        this.level = (byte) level;
    }

    public String getLevelText() {
        return "+" + this.level;
    }

    /** Equipment: template types 0 to 15, the equipment slots (the slot index is the type). */
    public boolean isGear() {
        int type = this.getItemTemplate().type;
        return type >= 0 && type <= 15;
    }

    public boolean isLocked() {
        return this.lock;
    }

    /** An item with an expiry time. */
    public boolean isTemporary() {
        return this.expiry != -1L;
    }

    public boolean isExpired() {
        return this.expiry != -1L && this.expiry < System.currentTimeMillis();
    }

    /** What the enhance tab takes: equipment that has not expired, and the Enhance Stone (23) that enhances it. */
    public boolean isUsable() {
        return this.id >= 0 && !this.isExpired() && (this.isGear() || this.id == 23);
    }

    /** Bound items cannot be given away or sold. */
    public boolean isTradable() {
        return !this.lock;
    }

    /** An item that the current task step asks for. */
    public boolean isTaskMaterial() {
        DataTemplateStep step = GameScreen.getInstance().getCurrentStep();
        return step != null && step.getItemId() == this.id;
    }

    /** A use that takes the last unit away. */
    public boolean isSingleUse() {
        return this.id >= 0 && !this.isGear() && this.quantity <= 1;
    }

    /** The price of a shop entry in the currency it is sold for. */
    public int getPrice() {
        if (this.buyVang > 0) {
            return this.buyVang;
        }
        if (this.buyVangKhoa > 0) {
            return this.buyVangKhoa;
        }
        if (this.buyBac > 0) {
            return this.buyBac;
        }
        if (this.buyBacKhoa > 0) {
            return this.buyBacKhoa;
        }
        if (this.buyKimCuong > 0) {
            return this.buyKimCuong;
        }
        if (this.buyTienClan > 0) {
            return this.buyTienClan;
        }
        return this.buyGoc;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Item)) {
            return false;
        }
        Item other = (Item) o;
        return other.id == this.id && other.index == this.index && other.indexTemp == this.indexTemp;
    }

    public int hashCode() {
        return this.id * 31 * 31 + this.index * 31 + this.indexTemp;
    }

    // ---- upgrading (enhance, refine, option upgrades, fuse, fusion: the item panels) ----

    /** The option of strData with the given option id, or null. */
    private ItemOption getOption(int optionId) {
        ItemOption[] o = this.getOptions();
        for (int i = 0; o != null && i < o.length; i++) {
            if (o[i].getId() == optionId) {
                return o[i];
            }
        }
        return null;
    }

    /** Refine tiers: weapons (A, type 2) cost most, jewellery (C) least, the other equipment is B. */
    public boolean isTypeA() {
        int type = this.getItemTemplate().type;
        return this.isGear() && type == 2;
    }

    public boolean isTypeC() {
        int type = this.getItemTemplate().type;
        return this.isGear() && (type == 5 || type == 9);
    }

    public boolean isTypeB() {
        return this.isGear() && !this.isTypeA() && !this.isTypeC();
    }

    /** Equipment below the refine cap (+14) goes into the refine panel's item slot. */
    public boolean isRefinable() {
        return this.isGear() && this.level < 14;
    }

    /** A refine material: an item with a refine weight (DataCenter.itemWeights). */
    public boolean isSelectable() {
        int[] w = DataCenter.gI().itemWeights;
        return this.id >= 0 && this.id < w.length && w[this.id] > 0;
    }

    /** What the refine panel lists: refinable items, its charm (template 823) and materials. */
    public boolean isRefineCandidate() {
        return this.isRefinable() || this.id == 823 || this.isSelectable();
    }

    /** A fused item (option 370) lets its options go one level higher. */
    public boolean hasExtendedCap() {
        ItemOption o = this.getOption(370);
        return o != null && o.getValue() > 0;
    }

    /** The highest level an option of this item can be upgraded to. */
    public int getLevelCap() {
        return this.hasExtendedCap() ? 17 : 16;
    }

    /** Fusion level: the value of option 349 (fusion slots used). */
    public int getFusionLevel() {
        ItemOption o = this.getOption(349);
        return o == null ? 0 : o.getValue();
    }

    /** Fuse level: the value of option 370 (how often the item was fused). */
    public int getFuseLevel() {
        ItemOption o = this.getOption(370);
        return o == null ? 0 : o.getValue();
    }

    /** Upgrade level: the value of option 350 (upgrade slots used). */
    public int getUpgradeLevel() {
        ItemOption o = this.getOption(350);
        return o == null ? 0 : o.getValue();
    }

    /** Upgrade slots left: the max of option 350 less its value. */
    public int getUpgradeSlots() {
        ItemOption o = this.getOption(350);
        return o == null ? 0 : Math.max(0, o.getMaxValue() - o.getValue());
    }

    /** Enhance slots left: the max of option 298 less its value. */
    public int getEnhanceSlots() {
        ItemOption o = this.getOption(298);
        return o == null ? 0 : Math.max(0, o.getMaxValue() - o.getValue());
    }

    /**
     * What count materials do to option optionId: {optionId, its level now, the level they reach,
     * the materials that takes}. Level n+1 takes DataCenter.upgradeCosts[n+1] materials; the
     * level stops at getLevelCap().
     */
    public int[] getUpgradeInfo(int count, int optionId) {
        ItemOption o = this.getOption(optionId);
        int now = o == null ? 0 : o.getValue();
        int[] costs = DataCenter.gI().upgradeCosts;
        int level = now;
        int spent = 0;
        while (level < this.getLevelCap() && level + 1 < costs.length && spent + costs[level + 1] <= count) {
            spent += costs[level + 1];
            level++;
        }
        return new int[] {optionId, now, level, level == now ? 0 : spent};
    }

    /** What the option upgrade panels take: equipment, and the upgrade materials (types 31, 32, 35, 36). */
    public boolean isUpgradable() {
        int type = this.getItemTemplate().type;
        return this.isGear() || type == 31 || type == 32 || type == 35 || type == 36;
    }

    /** Equipment that is not temporary can take one more option. */
    public boolean canAddOption() {
        return this.isGear() && !this.isTemporary();
    }

    /** What the fusion panels take: equipment that is not temporary, and fusion stones (type 34). */
    public boolean isFusable() {
        return (this.isGear() && !this.isTemporary()) || this.getItemTemplate().type == 34;
    }

    /** The name of the currency a shop entry is priced in (the first price set, as getPrice). */
    public String getCurrencyName() {
        if (this.buyVang > 0) {
            return com.tgame.model.Caption.currencyNames[0];
        }
        if (this.buyVangKhoa > 0) {
            return com.tgame.model.Caption.currencyNames[1];
        }
        if (this.buyBac > 0) {
            return com.tgame.model.Caption.currencyNames[2];
        }
        if (this.buyBacKhoa > 0) {
            return com.tgame.model.Caption.currencyNames[3];
        }
        if (this.buyKimCuong > 0) {
            return com.tgame.model.Caption.currencyNames[4];
        }
        if (this.buyTienClan > 0) {
            return com.tgame.model.Caption.currencyNames[5];
        }
        return com.tgame.model.Caption.currencyNames[2];
    }

    /** An item that may be put up for sale on the market: a bag item that is not bound. */
    public boolean isListable() {
        return this.indexTemp == 0 && !this.lock;
    }

    /** An option line of one of the kinds the option-removing panel takes off (types 8, 17, stats). */
    public boolean canCombine() {
        ItemOption[] o = this.getOptions();
        for (int i = 0; o != null && i < o.length; i++) {
            if (optionTemplate(o[i]) != null && o[i].isSpecialKind()) {
                return true;
            }
        }
        return false;
    }

    /** Has an option line of type 14, the lines the inscribe panel turns into items. */
    public boolean canInscribe() {
        ItemOption[] o = this.getOptions();
        for (int i = 0; o != null && i < o.length; i++) {
            if (optionTemplate(o[i]) != null && o[i].getTemplate().type == 14) {
                return true;
            }
        }
        return false;
    }

    /** The option's template, or null for an id the option table does not hold. */
    private static ItemOptionTemplate optionTemplate(ItemOption o) {
        ItemOptionTemplate[] t = DataCenter.gI().itemOptionTemplates;
        return o.data.length > 0 && o.data[0] >= 0 && o.data[0] < t.length ? t[o.data[0]] : null;
    }

    /** Gives merge experience (DataCenter.expTable by template id), so the merge panel takes it. */
    public boolean canMerge() {
        long[] exp = DataCenter.gI().expTable;
        return this.id >= 0 && this.id < exp.length && exp[this.id] > 0;
    }

    // template types of the items the exchange panel turns into currencies (mode 78)
    public static final int TYPE_GOLD = 40;
    public static final int TYPE_GEM = 41;
    public static final int TYPE_RUBY = 42;
    public static final int TYPE_BUFF = 43;

    public boolean isGoldItem() {
        return this.getItemTemplate().type == TYPE_GOLD;
    }

    public boolean isGemItem() {
        return this.getItemTemplate().type == TYPE_GEM;
    }

    public boolean isRubyItem() {
        return this.getItemTemplate().type == TYPE_RUBY;
    }

    public boolean isBuffItem() {
        return this.getItemTemplate().type == TYPE_BUFF;
    }
}
