/*
 * Plans and replays a movement path for the player, using shared static state and a background
 * GoiRong_PathWorker thread. setTarget records the target and a snapshot of the player's position,
 * then wakes the worker, which fills path. advancePath consumes path one point at a time by
 * turning the next point into the player's pendingAction. wakeWorker and the worker coordinate
 * through lock and state: 1 means the worker is waiting on lock, 0 means it is computing, and 2
 * asks a computing worker to drop the current run and start again. stop clears the path and marks
 * the finder inactive.
 */
package valvonix.sg316;

import java.util.Vector;

public final class GoiRong_PathFinder
{
	private static Vector path = new Vector();
	private static boolean active;
	/**
	 * As setTarget fills them, playerX holds the map id, while playerY and mapIndex hold the
	 * player's x and y.
	 */
	private static int playerX;
	private static int playerY;
	private static int targetX;
	private static int targetY;
	private static int state;
	private static Object lock = new Object();

	private static int targetMapKey;
	private static int mapIndex;
	private static int stepCount = 0;

	public static void start2()
	{
		active = true;
		path.removeAllElements();
		try
		{
			Thread worker = new Thread(new GoiRong_PathWorker());
			// the worker never ends, so it must not keep the program alive after the window closes
			worker.setDaemon(true);
			worker.start();
		}
		catch (Exception e)
		{
		    Utils.printlnException(e);
		}
	}

	/**
	 * Searches segments from the end backwards for the last one that offers a shortcut point with
	 * no edge between it and start, then replaces every point before that segment's end with the
	 * shortcut. Example: [S, A, B, C, D] with a shortcut X on C–D becomes [S, X, D].
	 */
	public static void shortenStart(Vector path)
	{
		MyXY start = (MyXY)path.firstElement();
		int i = path.size() - 1;
		while (i > 0)
		{
			MyXY p = (MyXY)path.get(i);
			MyXY p_pre = (MyXY)path.get(i - 1);
			p = Utils.shortcutOnSegment(start, p_pre, p);
			if (p != null && !GameScreen.getInstance().hasEdge(start, p))
			{
				i--;
				while (i > 0)
				{
					path.remove(i);
					i--;
				}
				path.insertElementAt(p, 1);
				break;
			}
			i--;
		}
	}

	/**
	 * Mirror of shortenStart: walks segments from the front and, at the first segment whose
	 * shortcut point has no edge between it and end, drops everything after the segment's first
	 * point, then appends the shortcut and end. Example: [S, A, B, C, E] with a shortcut X on S–A
	 * becomes [S, X, E].
	 */
	public static void shortenEnd(Vector path)
	{
		MyXY end = (MyXY)path.lastElement();
		for (int i = 0; i < path.size() - 2; i++)
		{
			MyXY p = (MyXY)path.get(i);
			MyXY p_next = (MyXY)path.get(i + 1);
			p = Utils.shortcutOnSegment(end, p, p_next);
			if (p != null && !GameScreen.getInstance().hasEdge(end, p))
			{
				for (int j = path.size() - 1; j > i; j--)
				{
					path.remove(j);
				}
				path.add(p);
				path.add(end);
				break;
			}
		}
	}

	public static void stop()
	{
		active = false;
		path.removeAllElements();
		wakeWorker();
	}

	/**
	 * A notify only reaches the worker while it is waiting (state 1); if the worker is busy,
	 * setting state 2 makes it abandon the current search and rerun without waiting.
	 */
	private static void wakeWorker()
	{
		if (state == 1)
		{
			synchronized (lock)
			{
				lock.notify();
			}
		}
		else
		{
			state = 2;
		}
	}

	/**
	 * Returns a direct, corner or detour route when one avoids the edges it checks. It returns
	 * null when a vertical leg of the detour is blocked, and an empty list when the detour search
	 * runs out; the worker treats null as a request to route through zones.
	 */
	public static Vector findPath(MyXY from, MyXY to, boolean intersectMe)
	{
		Vector list = new Vector();
		// The straight two-point route is returned unchecked when the player has a target,
		// directMove is on, or intersectMe is true, unless hasEdge reports an edge on the straight
		// segment itself.
		if (GoiRong_Player.getInstance().getTarget() == null && !GoiRong_Settings.getInstance().directMove && !intersectMe || GameScreen.getInstance().hasEdge(from, to))
		{
			if (from.posX != to.posX && from.posY != to.posY || GameScreen.getInstance().hasEdge(from, to))
			{
				// Tries the corner reached by moving horizontally first, then the corner reached
				// by moving vertically first.
				MyXY p = MyXY.of(to.posX, from.posY);
				if (!GameScreen.getInstance().hasEdge(from, p) && !GameScreen.getInstance().hasEdge(to, p))
				{
					list.add(from);
					list.add(p);
					list.add(to);
					return list;
				}
				p = MyXY.of(from.posX, to.posY);
				if (!GameScreen.getInstance().hasEdge(from, p) && !GameScreen.getInstance().hasEdge(to, p))
				{
					list.add(from);
					list.add(p);
					list.add(to);
					return list;
				}
				// If neither corner works, searches for a horizontal detour row above the higher
				// of the two points (the smaller y).
				int max = from.posY;
				if (to.posY < max)
				{
					max = to.posY;
				}
				for (int i = 1; i < 200; i++)
				{
					// The step grows on every pass, so starting from y = 500 the rows tried are
					// 490, 470, 440, 400 and so on.
					max -= i * 10;
					MyXY p_from = MyXY.of(from.posX, max);
					MyXY p_to = MyXY.of(to.posX, max);
					// If either vertical leg is blocked, the search stops and returns null.
					if (GameScreen.getInstance().hasEdge(from, p_from) || GameScreen.getInstance().hasEdge(to, p_to))
					{
						return null;
					}
					if (!GameScreen.getInstance().hasEdge(p_from, p_to))
					{
						list.add(from);
						list.add(p_from);
						list.add(p_to);
						list.add(to);
						return list;
					}
				}
				return list;
			}
			list.add(from);
			list.add(to);
			return list;
		}
		list.add(from);
		list.add(to);
		return list;
	}

	public static void setTarget(int map, int x, int y)
	{
		// Replanning is skipped only when the worker is not waiting and the target, map and player
		// position all match the last request.
		if (state == 1 || map != targetMapKey || x != targetX || y != targetY || playerX != GameScreen.getInstance().mapId || playerY != GoiRong_Player.getInstance().posX || mapIndex != GoiRong_Player.getInstance().posY)
		{
			targetMapKey = map;
			targetX = x;
			targetY = y;
			path.removeAllElements();
			playerX = GameScreen.getInstance().mapId;
			playerY = GoiRong_Player.getInstance().posX;
			mapIndex = GoiRong_Player.getInstance().posY;
			active = true;
			stepCount = 0;
			wakeWorker();
		}
	}

	public static Vector getPath()
	{
		return path;
	}

	/**
	 * Does nothing while the player still has a pendingAction, so each point is handed over only
	 * after the previous move has been cleared.
	 */
	public static void advancePath()
	{
		if (!active)
		{
			path.clear();
			return;
		}
		if (path.size() <= 0 || GoiRong_Player.getInstance().pendingAction != null)
		{
			return;
		}
		// The first element is the point just reached, so it is dropped and the new first element
		// becomes the next move.
		path.removeElementAt(0);
		if (path.size() > 0)
		{
			MyXY next = (MyXY)path.firstElement();
			GoiRong_Player.getInstance().pendingAction = new GoiRong_MovingPoint(next.posX, next.posY, GoiRong_Player.getInstance().lastSaveTime, GoiRong_Player.getInstance().lastSaveTime);
			GoiRong_Player.getInstance().applyAction(GoiRong_Player.getInstance().pendingAction);
			MyXY mob = GoiRong_Player.blockAt(next.posX, next.posY);
			// With barProgress at 0, the move's y is kept at the player's y under directMove, or
			// set to 80 less than the player's y when isValidY rejects it.
			if (GameScreen.getInstance().barProgress == 0)
			{
				if (GoiRong_Settings.getInstance().directMove)
				{
					GoiRong_Player.getInstance().pendingAction.posY = GoiRong_Player.getInstance().posY;
				}
				else if (!GoiRong_Player.getInstance().isValidY(GoiRong_Player.getInstance().pendingAction.posY))
				{
					GoiRong_Player.getInstance().pendingAction.posY = (short)(GoiRong_Player.getInstance().posY - 80);
				}
			}
			// When next has a smaller y and blockAt finds nothing at the player's position,
			// startMove(posY, 40) is called, reversed is set and a clip is played. This needs
			// three things: blockAt is empty at next's x and the player's y, next has a block or
			// an invalid y, and the horizontal gap is at most lastSaveTime.
			if (next.posY < GoiRong_Player.getInstance().posY && GoiRong_Player.blockAt(GoiRong_Player.getInstance().posX, GoiRong_Player.getInstance().posY) == null)
			{
				if (GoiRong_Player.blockAt(next.posX, GoiRong_Player.getInstance().posY) == null && (mob != null || !GoiRong_Player.getInstance().isValidY(next.posY)) && Utils.positiveNumber(GoiRong_Player.getInstance().posX - GoiRong_Player.getInstance().pendingAction.posX) <= GoiRong_Player.getInstance().lastSaveTime)
				{
					GoiRong_Player.getInstance().pendingAction.startMove(GoiRong_Player.getInstance().posY, 40);
					GoiRong_Player.getInstance().pendingAction.reversed = true;
					mSound.gI().playClip67();
				}
			}
			// With barProgress at 0, a block at the next point ends the path.
			if (GameScreen.getInstance().barProgress == 0 && mob != null)
			{
				path.clear();
			}
		}
	}

	public static boolean hasPath()
	{
		return path.size() > 0;
	}

	// Accessors used by the worker thread in GoiRong_PathWorker.

	static Object getLock() { return lock; }

	static int setState(int s) { return state = s; }

	static boolean isActive() { return active; }

	/**
	 * Returns the field playerY, which setTarget fills with the player's x; getPlayerY likewise
	 * returns mapIndex, the player's y.
	 */
	static int getPlayerX() { return playerY; }

	static int getPlayerY() { return mapIndex; }

	static int getTargetX() { return targetX; }

	static int getTargetY() { return targetY; }

	static int setPlayerX(int v) { return playerY = v; }

	static int setPlayerY(int v) { return mapIndex = v; }

	static int setTargetX(int v) { return targetX = v; }

	static int setTargetY(int v) { return targetY = v; }

	static int getState() { return state; }

	static Vector getPathList() { return path; }
}
