/*
 * Holds a 2D point as two shorts and supplies comparators that order points and entities. of
 * builds a point through setPosition, which narrows each int to a short. The two entity
 * comparators rank by tier first. After tier they use camera particles, particle priority or
 * player layer, and then vertical and horizontal position. They differ only in how two players at
 * different Y are ordered.
 */
package valvonix.sg316;

import java.util.Comparator;

public class MyXY
{
    public short posX;
    public short posY;

    public static MyXY of(int i, int j)
    {
        MyXY position = new MyXY();
        position.setPosition(i, j);
        return position;
    }

    /**
     * Each int is narrowed by a cast, so out-of-range values wrap: 40000 is stored as -25536.
     */
    public final void setPosition(int i, int j)
    {
        posX = (short)i;
        posY = (short)j;
    }

    
	/**
	 * Raw comparator: both arguments must be MyXY or the cast throws. It sorts by Y ascending, and
	 * on equal Y the larger X comes first, so (10,5) precedes (3,5) because 3 - 10 is negative.
	 */
	public static final Comparator byYThenX = new Comparator()
	{
		public final int compare(Object obj, Object obj0) {
			MyXY position = (MyXY)obj;
			MyXY position0 = (MyXY)obj0;
			if(position.posY == position0.posY)
			{
				return position0.posX -position.posX;
			} else
			{
				return position.posY -position0.posY;
			}
		}

	};    
	  
    /**
     * Both arguments must be Entity. Tier sorts descending because the difference is taken as j -
     * i. With tiers 6 and 3 the result is 3 - 6 = -3, so the tier-6 entity comes first.
     */
    public static final Comparator entityOrderAsc = new Comparator()
    {
        public final int compare(Object obj, Object obj0)
        {
            Entity entity = (Entity)obj;
            Entity entity0 = (Entity)obj0;
            int i = entity.getTier();
            int j = entity0.getTier();
            if(j != i)
            {
                return j - i;
            }
            // Within one tier, a particle with useCamera set sorts before any non-particle, in
            // either argument order.
            if((entity instanceof GoiRong_Particle) && ((GoiRong_Particle)entity).useCamera && !(entity0 instanceof GoiRong_Particle))
            {
                return -1;
            }
            if((entity0 instanceof GoiRong_Particle) && ((GoiRong_Particle)entity0).useCamera && !(entity instanceof GoiRong_Particle))
            {
                return 1;
            }
            // Two particles are decided by template priority, higher first, only when both use the
            // camera. Otherwise they fall through to the position rule at the end.
            if((entity instanceof GoiRong_Particle) && (entity0 instanceof GoiRong_Particle))
            {
                GoiRong_Particle entityinfoslot = (GoiRong_Particle)entity;
                GoiRong_Particle entityinfoslot0 = (GoiRong_Particle)entity0;
                if(entityinfoslot.useCamera && entityinfoslot0.useCamera)
                {
                    return entityinfoslot0.getTemplate().priority - entityinfoslot.getTemplate().priority;
                }
            } else
            if((entity instanceof GoiRong_Player) && (entity0 instanceof GoiRong_Player))
            {
                GoiRong_Player playerinfo = (GoiRong_Player)entity;
                GoiRong_Player playerinfo0 = (GoiRong_Player)entity0;
                // Player layers sort ascending after remapping 0 to 20, so layer 5 precedes layer
                // 0.
                if(playerinfo.getTemplate().layer != playerinfo0.getTemplate().layer)
                {
                    // layer 0 sorts as 20
                    short word0 = playerinfo.getTemplate().layer;
                    short word1 = playerinfo0.getTemplate().layer;
                    if(word0 == 0)
                    {
                        word0 = 20;
                    }
                    if(word1 == 0)
                    {
                        word1 = 20;
                    }
                    return word0 - word1;
                }
                if(entity.posY == entity0.posY)
                {
                    return entity0.posX - entity.posX;
                }
                // In this comparator the player with the larger Y comes first.
                return entity.posY < entity0.posY ? 1 : -1;
            }
            // Fallback for all other pairs: Y ascending, and on equal Y the larger X first.
            if(entity.posY == entity0.posY)
            {
                return (int)entity0.posX - (int)entity.posX;
            } else
            {
                return (int)entity.posY - (int)entity0.posY;
            }
        }
        
    };

    /**
     * Same rules as entityOrderAsc except for players on the same layer at different Y, handled
     * below.
     */
    public static final Comparator entityOrderDesc = new Comparator()
    {
        public final int compare(Object obj, Object obj0)
        {
            Entity entity = (Entity)obj;
            Entity entity0 = (Entity)obj0;
            int i = entity.getTier();
            int j = entity0.getTier();
            if(j != i)
            {
                return j - i;
            }
            if((entity instanceof GoiRong_Particle) && ((GoiRong_Particle)entity).useCamera && !(entity0 instanceof GoiRong_Particle))
            {
                return -1;
            }
            if((entity0 instanceof GoiRong_Particle) && ((GoiRong_Particle)entity0).useCamera && !(entity instanceof GoiRong_Particle))
            {
                return 1;
            }
            if((entity instanceof GoiRong_Particle) && (entity0 instanceof GoiRong_Particle))
            {
                GoiRong_Particle entityinfoslot = (GoiRong_Particle)entity;
                GoiRong_Particle entityinfoslot0 = (GoiRong_Particle)entity0;
                if(entityinfoslot.useCamera && entityinfoslot0.useCamera)
                {
                    return entityinfoslot0.getTemplate().priority - entityinfoslot.getTemplate().priority;
                }
            } else
            if((entity instanceof GoiRong_Player) && (entity0 instanceof GoiRong_Player))
            {
                GoiRong_Player playerinfo = (GoiRong_Player)entity;
                GoiRong_Player playerinfo0 = (GoiRong_Player)entity0;
                if(playerinfo.getTemplate().layer != playerinfo0.getTemplate().layer)
                {
                    // layer 0 sorts as 20
                    short word0 = playerinfo.getTemplate().layer;
                    short word1 = playerinfo0.getTemplate().layer;
                    if(word0 == 0)
                    {
                        word0 = 20;
                    }
                    if(word1 == 0)
                    {
                        word1 = 20;
                    }
                    return word0 - word1;
                }
                if(entity.posY == entity0.posY)
                {
                    return entity0.posX - entity.posX;
                }
                // Here the player with the smaller Y comes first, the reverse of entityOrderAsc.
                return entity.posY < entity0.posY ? -1 : 1;
            }
            if(entity.posY == entity0.posY)
            {
                return (int)entity0.posX - (int)entity.posX;
            } else
            {
                return (int)entity.posY - (int)entity0.posY;
            }
        }
        
    };
    
}
