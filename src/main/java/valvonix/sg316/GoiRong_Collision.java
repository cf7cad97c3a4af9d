/*
 * Answers geometry queries against a set of polygons: whether a point lies inside any of them, the
 * nearest unblocked point around a blocked one, and the closest surface straight below a point.
 * findFreeSpot probes candidate points through isBlocked. findNearestHit casts a vertical segment
 * from the point to just past the map height. It gathers crossings from these polygons and from
 * GameScreen's attack-target polygons, then keeps the crossing with the smallest vertical
 * distance.
 */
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
     * @param polygons polygons
     */
    public GoiRong_Collision(GoiRong_Polygon[] polygons) {
        // The array is kept as given and may be null; isBlocked and findNearestHit then treat it
        // as holding no polygons.
        this.polygons = polygons;
    }

    /**
     * Checks if point is blocked by collision
     * @param x position
     * @param y position
     * @return is blocked
     */
    public final boolean isBlocked(int x, int y) {
        if (this.polygons != null) {
            for (int index = 0; index < this.polygons.length; ++index) {
                // The first polygon that contains the point ends the search, so overlapping
                // polygons do not change the answer.
                if (this.polygons[index].contains(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds a free spot near point
     * @param x position
     * @param y position
     * @return free spot
     */
    public final MyXY findFreeSpot(int x, int y) {
        if (!this.isBlocked(x, y)) {
            return MyXY.of(x, y);
        }
        // Probes rings at distances 1 to 999, with eight points per ring: right, down, left, up,
        // then the four diagonals. The first free point is returned, so a blocked (10, 10) with
        // (11, 10) free gives (11, 10). Points between these eight directions are never tried.
        for (int distance = 1; distance < 1000; ++distance) {
            if (!this.isBlocked(x + distance, y)) {
                return MyXY.of(x + distance, y);
            }
            if (!this.isBlocked(x, y + distance)) {
                return MyXY.of(x, y + distance);
            }
            if (!this.isBlocked(x - distance, y)) {
                return MyXY.of(x - distance, y);
            }
            if (!this.isBlocked(x, y - distance)) {
                return MyXY.of(x, y - distance);
            }
            if (!this.isBlocked(x + distance, y + distance)) {
                return MyXY.of(x + distance, y + distance);
            }
            if (!this.isBlocked(x - distance, y + distance)) {
                return MyXY.of(x - distance, y + distance);
            }
            if (!this.isBlocked(x + distance, y - distance)) {
                return MyXY.of(x + distance, y - distance);
            }
            if (!this.isBlocked(x - distance, y - distance)) {
                return MyXY.of(x - distance, y - distance);
            }
        }
        // When every probe is blocked, the original point comes back. A caller cannot tell this
        // from a free spot without calling isBlocked.
        return MyXY.of(x, y);
    }

    /**
     * Finds nearest collision intersection
     * @param x source
     * @param y source
     * @return intersection
     */
    public final MyXY findNearestHit(int x, int y) {
        try {
            MyXY[] line;
            (line = new MyXY[2])[0] = MyXY.of(x, y);
            // The segment keeps the same x and ends ten units past the map height, so it crosses
            // every edge at or beyond y in that column.
            line[1] = MyXY.of(line[0].posX, GameScreen.getInstance().mapHeight + 10);
            Vector hits = new Vector();
            int index;
            if (this.polygons != null) {
                for (index = 0; index < this.polygons.length; ++index) {
                    hits.addAll(this.polygons[index].intersections(line[0], line[1]));
                }
            }
            // Each attack target is tested edge by edge between consecutive points, the same way
            // GoiRong_Polygon.intersections does.
            for (index = 0; index < GameScreen.getInstance().attackTargets.size(); ++index) {
                for (int pointIndex = 0; pointIndex < ((GoiRong_Polygon) GameScreen.getInstance().attackTargets.get(index)).points.length - 1; ++pointIndex) {
                    MyXY point;
                    if ((point = Utils.segmentIntersection(line[0], line[1], ((GoiRong_Polygon) GameScreen.getInstance().attackTargets.get(index)).points[pointIndex],
                            ((GoiRong_Polygon) GameScreen.getInstance().attackTargets.get(index)).points[pointIndex + 1])) != null) {
                        hits.add(point);
                    }
                }
            }
            if (hits.size() <= 0) {
                return null;
            }
            int bestDistance = 0;
            MyXY nearest = null;
            index = 0;
            while (true) {
                if (index >= hits.size()) {
                    return nearest;
                }
                line[1] = (MyXY) hits.get(index);
                // The first hit seeds the best, and later hits replace it only when strictly
                // nearer, so ties keep the earlier one. Every hit shares x, so the vertical gap is
                // the full distance: from y 100, hits at 180 and 140 give 140.
                if (index == 0 || Utils.positiveNumber(line[1].posY - line[0].posY) < bestDistance) {
                    nearest = line[1];
                    bestDistance = Utils.positiveNumber(line[1].posY - line[0].posY);
                }
                ++index;
            }
        } catch (Exception e) {
            // Any exception during the search yields null, the same result as finding no hit.
            return null;
        }
    }
}
