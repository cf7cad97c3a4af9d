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
        GoiRong_Polygon copy;
        (copy = new GoiRong_Polygon()).left = this.left;
        copy.top = this.top;
        copy.right = this.right;
        copy.bottom = this.bottom;
        // Points are copied into new MyXY objects. The result is always a plain GoiRong_Polygon,
        // so copying a Zone drops closed.
        copy.points = new MyXY[this.points.length];
        for (int index = 0; index < this.points.length; ++index) {
            copy.points[index] = new MyXY();
            copy.points[index].setPosition(this.points[index].posX, this.points[index].posY);
        }
        return copy;
    }

    /**
     * @param start line start
     * @param end line end
     * @return Returns a list of object intersections
     */
    public final Vector intersections(MyXY start, MyXY end) {
        Vector hits = new Vector();
        // Only edges between consecutive points are tested; there is no edge from the last point
        // back to the first.
        for (int index = 0; index < this.points.length - 1; ++index) {
            MyXY point;
            if ((point = Utils.segmentIntersection(start, end, this.points[index], this.points[index + 1])) != null) {
                hits.add(point);
            }
        }
        return hits;
    }

    /**
     * @param start line start
     * @param end line end
     * @return first intersection point
     */
    public final MyXY firstIntersection(MyXY start, MyXY end) {
        for (int index = 0; index < this.points.length - 1; ++index) {
            MyXY point;
            if ((point = Utils.segmentIntersection(start, end, this.points[index], this.points[index + 1])) != null) {
                return point;
            }
        }
        return null;
    }

    /**
     * @param x position
     * @param y position
     * @return If object contains point
     */
    public final boolean contains(int x, int y) {
        return containsPoint(x, y, this.points);
    }

    /**
     * Checks if point is within a valid zone
     * @param x position
     * @param y position
     * @param points points
     * @return is within zone
     */
    private static boolean containsPoint(int x, int y, MyXY[] points) {
        // A point is inside when every edge's cross product is zero or negative, so all edges must
        // turn the same way around a convex shape. E.g. edge (0,0)-(10,0) with point (5,5) gives
        // -50. Fewer than two points skip the loop and return true; any exception returns false.
        for (int index = 0; index < points.length - 1; ++index) {
            try {
                int[] current = new int[] { points[index].posX, points[index].posY };
                int[] next = new int[] { points[index + 1].posX, points[index + 1].posY };
                int[] edge = new int[] { next[0] - current[0], next[1] - current[1] };
                next = new int[] { next[0] - x, next[1] - y };
                int cross = edge[0] * next[1] - edge[1] * next[0];
                if (cross <= 0) {
                    continue;
                }
                return false;
            } catch (Exception e) {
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
