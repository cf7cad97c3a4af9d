package valvonix.sg316;

import java.util.Vector;

/**
 * Geometric object
 */
public class GoiRong_Polygon {

    /**
     * Object bounds
     */
    public short left, top, right, bottom;
    /**
     * Object points
     */
    public MyXY[] points;

    /**
     * Returns object copy
     * @return object
     */
    public final GoiRong_Polygon copy() {
        GoiRong_Polygon var1;
        (var1 = new GoiRong_Polygon()).left = this.left;
        var1.top = this.top;
        var1.right = this.right;
        var1.bottom = this.bottom;
        // Points are copied into new MyXY objects. The result is always a plain GoiRong_Polygon,
        // so copying a Zone drops closed.
        var1.points = new MyXY[this.points.length];
        for (int var2 = 0; var2 < this.points.length; ++var2) {
            var1.points[var2] = new MyXY();
            var1.points[var2].setPosition(this.points[var2].posX, this.points[var2].posY);
        }
        return var1;
    }

    /**
     * @param var1 line start
     * @param var2 line end
     * @return Returns a list of object intersections
     */
    public final Vector intersections(MyXY var1, MyXY var2) {
        Vector var3 = new Vector();
        // Only edges between consecutive points are tested; there is no edge from the last point
        // back to the first.
        for (int var4 = 0; var4 < this.points.length - 1; ++var4) {
            MyXY var5;
            if ((var5 = Utils.segmentIntersection(var1, var2, this.points[var4], this.points[var4 + 1])) != null) {
                var3.add(var5);
            }
        }
        return var3;
    }

    /**
     * @param var1 line start
     * @param var2 line end
     * @return first intersection point
     */
    public final MyXY firstIntersection(MyXY var1, MyXY var2) {
        for (int var3 = 0; var3 < this.points.length - 1; ++var3) {
            MyXY var4;
            if ((var4 = Utils.segmentIntersection(var1, var2, this.points[var3], this.points[var3 + 1])) != null) {
                return var4;
            }
        }
        return null;
    }

    /**
     * @param var1 position
     * @param var2 position
     * @return If object contains point
     */
    public final boolean contains(int var1, int var2) {
        return containsPoint(var1, var2, this.points);
    }

    /**
     * Checks if point is within a valid zone
     * @param var0 position
     * @param var1 position
     * @param var2 points
     * @return is within zone
     */
    private static boolean containsPoint(int var0, int var1, MyXY[] var2) {
        // A point is inside when every edge's cross product is zero or negative, so all edges must
        // turn the same way around a convex shape. E.g. edge (0,0)-(10,0) with point (5,5) gives
        // -50. Fewer than two points skip the loop and return true; any exception returns false.
        for (int var3 = 0; var3 < var2.length - 1; ++var3) {
            try {
                int[] var7 = new int[] { var2[var3].posX, var2[var3].posY };
                int[] var9 = new int[] { var2[var3 + 1].posX, var2[var3 + 1].posY };
                int[] var10 = new int[] { var9[0] - var7[0], var9[1] - var7[1] };
                var9 = new int[] { var9[0] - var0, var9[1] - var1 };
                int var8 = var10[0] * var9[1] - var10[1] * var9[0];
                if (var8 <= 0) {
                    continue;
                }
                return false;
            } catch (Exception var6) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Object clone() {
        return this.copy();
    }
}
