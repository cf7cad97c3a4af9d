/*
 * Compares entities for sorting. A Mob whose id equals the game screen's selectedIndex sorts ahead
 * of everything else. All other pairs, including two such mobs, are ordered by ascending distance
 * from the player as measured by Utils.getRangePositive.
 */
package valvonix.sg316;

import java.util.Comparator;

final class GoiRong_DistanceComparator implements Comparator {
    
    @Override
    public final int compare(Object obj1, Object obj2) {
        Entity e1 = (Entity) obj1;
        Entity e2 = (Entity) obj2;
        
        Entity entity1 = e1;
        if (entity1 instanceof Mob && ((Mob) entity1).id == GameScreen.getInstance().selectedIndex) {
            if (!(e2 instanceof Mob) || ((Mob) e2).id != GameScreen.getInstance().selectedIndex) {
                return -1;
            }
        }
        
        if (e2 instanceof Mob && ((Mob) e2).id == GameScreen.getInstance().selectedIndex) {
            if (!(entity1 instanceof Mob) || ((Mob) entity1).id != GameScreen.getInstance().selectedIndex) {
                return 1;
            }
        }
        
        int d1 = Utils.getRangePositive(GoiRong_Player.getInstance().posX, GoiRong_Player.getInstance().posY, entity1.posX, entity1.posY);
        int d2 = Utils.getRangePositive(GoiRong_Player.getInstance().posX, GoiRong_Player.getInstance().posY, e2.posX, e2.posY);
        
        // A negative result means e1 is nearer the player.
        return d1 - d2;
    }
}
