/*
 * Holds a map template's name, id, type and planet fields; the constructor narrows id to short,
 * and isSpecialMap tests only type.
 */
package valvonix.sg316;

public final class MapTemplate {

    public String name;
    public short id;
    public byte type;
    public byte typePlanet;
    public short typeArrMap;

    public MapTemplate(int id) {
        this.id = (short) id;
    }

    public final boolean isSpecialMap() {
        try {
            // Sixteen type values count as special. Types 11 and 18, and any type below 4 or above
            // 21, return false.
            return this.type == 4 || this.type == 14 || this.type == 15 || this.type == 5 || this.type == 7 || this.type == 8 || this.type == 6 || this.type == 9 || this.type == 10 || this.type == 12 || this.type == 13 || this.type == 16 || this.type == 17 || this.type == 19 || this.type == 20 || this.type == 21;
        } catch (Exception ex) {
        }
        return false;
    }
}
