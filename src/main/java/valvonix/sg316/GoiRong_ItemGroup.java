/*
 * Keeps a list of item template ids and turns it into item entries. Each filter method looks up
 * every id in DataCenter's itemTemplates and gathers the kept ids while walking from last to
 * first. It then replaces ids with a new array, so every filter reverses the order: {a, b, c} kept
 * whole becomes {c, b, a}. Errors are swallowed, and because ids is assigned only after the loop,
 * a failing filter leaves ids as it was. Types 1 and 7 count as equipment throughout.
 */
package valvonix.sg316;

import java.util.Vector;

public final class GoiRong_ItemGroup {

    /**
     * Each value indexes itemTemplates; an id outside that array makes a method stop silently
     * through its catch.
     */
    public short[] ids;
    public short[] altIds;
    /**
     * Written into the index of every entry collectItems adds.
     */
    public int slot = 0;

    public GoiRong_ItemGroup() {

    }

    /**
     * The copy shares both arrays with this group; the filters replace ids rather than edit it, so
     * filtering either group leaves the other's list intact.
     */
    public GoiRong_ItemGroup withSlot(int value) {
        GoiRong_ItemGroup gt = new GoiRong_ItemGroup();
        gt.ids = ids;
        gt.altIds = altIds;
        gt.slot = value;
        return gt;
    }

    /**
     * Appends a copy of each template in reverse id order, skipping ids 325-330 and 335-337 when
     * excludeSpecial is set. If a lookup fails, the entries already appended stay in the vector.
     */
    public void collectItems(Vector into, boolean excludeSpecial) {
        try {
            for (int i = ids.length - 1; i >= 0; i--) {
                GoiRong_ItemEntry item = DataCenter.gI().itemTemplates[ids[i]].copy();
                if (excludeSpecial && (item.templateId >= 325 && item.templateId <= 330 || item.templateId >= 335 && item.templateId <= 337)) {
                    continue;
                }
                item.index = slot;
                into.add(item);
            }
        } catch (Exception e) {
        }
    }

    /**
     * pickerCount is 1-based: 1 picks altIds[0]. Nothing is added if an entry with that template
     * id is already in the vector, if altIds is empty, or if the index is out of range. The index
     * field is not set here.
     */
    public void collectAt(Vector into, int pickerCount) {
        try {
            if (altIds.length > 0) {
                GoiRong_ItemEntry item = DataCenter.gI().itemTemplates[altIds[pickerCount - 1]].copy();
                for (int i = 0; i < into.size(); i++) {
                    if (((GoiRong_ItemEntry) into.get(i)).templateId == item.templateId) {
                        return;
                    }
                }
                into.add(item);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Non-equipment ids are always kept. An equipment id is kept only if its first option's id is
     * in GoiRong_Player.tradableOptionIds, so equipment with no options is dropped.
     */
    public void retainTradable() {
        try {
            Vector keep = new Vector();
            for (int i = ids.length - 1; i >= 0; i--) {
                GoiRong_ItemEntry item;
                if ((item = DataCenter.gI().itemTemplates[ids[i]]).type == 1 || item.type == 7) {
                    if (item.options != null && item.options.length > 0) {
                        short optionId = item.options[0].optionId;
                        if (GoiRong_Player.tradableOptionIds.contains(optionId)) {
                            keep.add(Short.valueOf(ids[i]));
                        }
                    }
                    continue;
                }
                keep.add(Short.valueOf(ids[i]));
            }
            ids = new short[keep.size()];
            for (int i = 0; i < keep.size(); i++) {
                ids[i] = (Short) keep.get(i);
            }
        } catch (Exception e) {
        }
    }

    public void removeEquipment() {
        try {
            Vector keep = new Vector();
            GoiRong_ItemEntry item;
            for (int i = ids.length - 1; i >= 0; i--) {
                if ((item = DataCenter.gI().itemTemplates[ids[i]]).type != 1 && item.type != 7) {
                    keep.add(Short.valueOf(ids[i]));
                }
            }
            ids = new short[keep.size()];
            for (int i = 0; i < keep.size(); i++) {
                ids[i] = (Short) keep.get(i);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops ids 325-330 and 335-337, and every type 8 item.
     */
    public void removeSpecial() {
        try {
            Vector keep = new Vector();
            GoiRong_ItemEntry item;
            for (int i = ids.length - 1; i >= 0; i--) {
                if ((item = DataCenter.gI().itemTemplates[ids[i]]).templateId < 325 || item.templateId > 330) {
                    if (item.templateId < 335 || item.templateId > 337) {
                        if (item.type != 8) {
                            keep.add(Short.valueOf(ids[i]));
                        }
                    }
                }
            }
            ids = new short[keep.size()];
            for (int i = 0; i < keep.size(); i++) {
                ids[i] = (Short) keep.get(i);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops at the first equipment id; a failing lookup before one is found gives false.
     */
    public boolean hasEquipment() {
        try {
            Vector keep = new Vector();
            GoiRong_ItemEntry item;
            for (int i = ids.length - 1; i >= 0; i--) {
                if ((item = DataCenter.gI().itemTemplates[ids[i]]).type == 1 || item.type == 7) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void retainEquipment() {
        try {
            Vector keep = new Vector();
            GoiRong_ItemEntry item;
            for (int i = ids.length - 1; i >= 0; i--) {
                if ((item = DataCenter.gI().itemTemplates[ids[i]]).type == 1 || item.type == 7) {
                    keep.add(Short.valueOf(ids[i]));
                }
            }
            ids = new short[keep.size()];
            for (int i = 0; i < keep.size(); i++) {
                ids[i] = (Short) keep.get(i);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same as retainEquipment, but if no equipment is left, ids becomes a single id from
     * GoiRong_ItemUtil.findItemId for type 7 and the player's charClass.
     */
    public void refreshEquipment(GoiRong_Player player) {
        try {
            Vector keep = new Vector();
            GoiRong_ItemEntry item;
            for (int i = ids.length - 1; i >= 0; i--) {
                if ((item = DataCenter.gI().itemTemplates[ids[i]]).type == 1 || item.type == 7) {
                    keep.add(Short.valueOf(ids[i]));
                }
            }
            if (keep.size() == 0) {
                ids = new short[]{GoiRong_ItemUtil.findItemId(7, player.charClass, false)};
            } else {
                ids = new short[keep.size()];
                for (int i = 0; i < keep.size(); i++) {
                    ids[i] = (Short) keep.get(i);
                }
            }
        } catch (Exception e) {
        }
    }

    public void retainWeaponsPlus() {
        try {
            Vector keep = new Vector();
            for (int i = ids.length - 1; i >= 0; i--) {
                if (DataCenter.gI().itemTemplates[ids[i]].type == 1) {
                    keep.add(Short.valueOf(ids[i]));
                }
            }
            // The four fixed ids are appended after the weapons with no type or duplicate check,
            // so an empty group ends with exactly these four.
            keep.add(Short.valueOf((short) 238));
            keep.add(Short.valueOf((short) 239));
            keep.add(Short.valueOf((short) 241));
            keep.add(Short.valueOf((short) 242));
            ids = new short[keep.size()];
            for (int i = 0; i < keep.size(); i++) {
                ids[i] = (Short) keep.get(i);
            }
        } catch (Exception e) {
        }
    }
}
