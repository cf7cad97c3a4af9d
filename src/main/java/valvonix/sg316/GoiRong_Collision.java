package valvonix.sg316;

import java.util.Vector;

/**
 * Collision data
 */
public final class GoiRong_Collision {

    /**
     * Collision data
     */
    public GoiRong_Polygon[] polygons;

    /**
     * Constructor
     * @param var1 polygons
     */
    public GoiRong_Collision(GoiRong_Polygon[] var1) {
        this.polygons = var1;
    }

    /**
     * Checks if point is blocked by collision
     * @param var1 position
     * @param var2 position
     * @return is blocked
     */
    public final boolean isBlocked(int var1, int var2) {
        // With no polygons, nothing is blocked.
        if (this.polygons != null) {
            for (int var3 = 0; var3 < this.polygons.length; ++var3) {
                if (this.polygons[var3].contains(var1, var2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds a free spot near point
     * @param var1 position
     * @param var2 position
     * @return free spot
     */
    public final MyXY findFreeSpot(int var1, int var2) {
        if (!this.isBlocked(var1, var2)) {
            return MyXY.of(var1, var2);
        }
        // Searches outward up to 999 pixels. At each distance it checks right, down, left, up,
        // then the four diagonals, and the first free point wins: from (10,10), (11,10) is tried
        // before (10,11). If none is free, the original point is returned.
        for (int var3 = 1; var3 < 1000; ++var3) {
            if (!this.isBlocked(var1 + var3, var2)) {
                return MyXY.of(var1 + var3, var2);
            }
            if (!this.isBlocked(var1, var2 + var3)) {
                return MyXY.of(var1, var2 + var3);
            }
            if (!this.isBlocked(var1 - var3, var2)) {
                return MyXY.of(var1 - var3, var2);
            }
            if (!this.isBlocked(var1, var2 - var3)) {
                return MyXY.of(var1, var2 - var3);
            }
            if (!this.isBlocked(var1 + var3, var2 + var3)) {
                return MyXY.of(var1 + var3, var2 + var3);
            }
            if (!this.isBlocked(var1 - var3, var2 + var3)) {
                return MyXY.of(var1 - var3, var2 + var3);
            }
            if (!this.isBlocked(var1 + var3, var2 - var3)) {
                return MyXY.of(var1 + var3, var2 - var3);
            }
            if (!this.isBlocked(var1 - var3, var2 - var3)) {
                return MyXY.of(var1 - var3, var2 - var3);
            }
        }
        return MyXY.of(var1, var2);
    }

    /**
     * Finds nearest collision intersection
     * @param var1 source
     * @param var2 source
     * @return intersection
     */
    public final MyXY findNearestHit(int var1, int var2) {
        try {
            MyXY[] var3;
            (var3 = new MyXY[2])[0] = MyXY.of(var1, var2);
            var3[1] = MyXY.of(var3[0].posX, GameScreen.getInstance().mapHeight + 10);
            Vector var4 = new Vector();
            int var5;
            if (this.polygons != null) {
                for (var5 = 0; var5 < this.polygons.length; ++var5) {
                    var4.addAll(this.polygons[var5].intersections(var3[0], var3[1]));
                }
            }
            // Attack target polygons are tested edge by edge too, between consecutive points only.
            for (var5 = 0; var5 < GameScreen.getInstance().attackTargets.size(); ++var5) {
                for (int var8 = 0; var8 < ((GoiRong_Polygon) GameScreen.getInstance().attackTargets.get(var5)).points.length - 1; ++var8) {
                    MyXY var6;
                    if ((var6 = Utils.segmentIntersection(var3[0], var3[1], ((GoiRong_Polygon) GameScreen.getInstance().attackTargets.get(var5)).points[var8],
                            ((GoiRong_Polygon) GameScreen.getInstance().attackTargets.get(var5)).points[var8 + 1])) != null) {
                        var4.add(var6);
                    }
                }
            }
            // No hits gives null, and any exception during the search also gives null.
            if (var4.size() <= 0) {
                return null;
            }
            int var9 = 0;
            MyXY var7 = null;
            var5 = 0;
            while (true) {
                if (var5 >= var4.size()) {
                    return var7;
                }
                var3[1] = (MyXY) var4.get(var5);
                // Keeps the hit with the smallest positiveNumber of the vertical distance. On
                // ties, the earlier hit stays.
                if (var5 == 0 || Utils.positiveNumber(var3[1].posY - var3[0].posY) < var9) {
                    var7 = var3[1];
                    var9 = Utils.positiveNumber(var3[1].posY - var3[0].posY);
                }
                ++var5;
            }
        } catch (Exception var10) {
            return null;
        }
    }
}
