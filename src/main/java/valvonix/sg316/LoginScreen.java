/*
 * Builds and animates the moving map scene shown behind the login screen. The constructor makes a
 * particle array and, while the static item list is empty, reads a binary map resource in a fixed
 * order: object templates, zones with collision polygons, map size, border polygons, paths, and
 * placed objects. All scene state is static, so every instance shares one map, one player and one
 * scroll position. Each update() bounces the player and the view horizontally, picks the items
 * near the view and sorts them, and shifts layered items for parallax; paint() then draws only
 * those picked items, offset by the scroll.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Collections;
import java.util.Vector;

public class LoginScreen extends MainScreen {

	/**
	 * Set once in the constructor from DataCenter ver2, passed through Utils.addDot.
	 */
	private final String version;
	/**
	 * One hundred particles, each given its own index and the total count when built.
	 */
	private GoiRong_LoginParticle[] particles;

	/**
	 * Rebuilt on every update() as the subset of items near the view, then sorted; paint() draws
	 * only this list.
	 */
	private static Vector visibleItems = new Vector();
	/**
	 * Background objects parsed from the map resource; while it is empty, each new LoginScreen
	 * reads the resource again.
	 */
	static public Vector items = new Vector();
	/**
	 * Map size in map units, read from the resource; it sets the border rectangles, the player's
	 * turning points and the lowest vertical scroll.
	 */
	private static int mapWidth;
	private static int mapHeight;
	/**
	 * Top-left corner of the view in map coordinates; paint() translates by their negatives.
	 */
	private static int scrollX;
	private static int scrollY;
	/**
	 * Always scroll plus screen size, set together with the scroll in update().
	 */
	private static int viewRight;
	private static int viewBottom;

	/**
	 * Created at most once, at half the screen width and at mapHeight; its position decides the
	 * vertical scroll.
	 */
	private static Entity player;

	/**
	 * Both flags start false, so the player first moves left and scrollX first grows.
	 */
	private static boolean playerMovingRight;
	private static boolean scrollingRight;

	public LoginScreen() {
		AppListener.onLoginScreen();
		this.particles = new GoiRong_LoginParticle[100];

		for (int index = 0; index < this.particles.length; ++index) {
			// Sprite ids cycle over three values by index modulo 3. The height passed adds height
			// modulo zoomLevelGame, so a height of 481 with zoom 2 gives 482.
			int spriteId = (index % 3 == 0 ? 443 : (index % 3 == 1 ? 444 : 445));
			this.particles[index] = new GoiRong_LoginParticle(spriteId, Utils.nextInt(1, 3), 0, 9, index, this.particles.length,
					DataCenter.gI().width,
					DataCenter.gI().height + DataCenter.gI().height % DataCenter.gI().zoomLevelGame, false);
		}

		this.version = Utils.addDot(DataCenter.gI().ver2);
		// the background map is read only once and shared by all login screens
		if (LoginScreen.items.size() <= 0) {
			Reader reader = null;
			try {
				// Without a reader the constructor returns with items still empty, so the next
				// LoginScreen tries the read again; the finally block only closes a reader that
				// exists.
				if ((reader = Binary.createReader("arr_map_30")) == null) {
					return;
				}
				// Fields are read strictly in stream order, so one misread field shifts every read
				// that follows it.
				GoiRong_ObjectTemplate[] monsters = new GoiRong_ObjectTemplate[reader.dis.readUnsignedShort()];
				Vector shapeList = new Vector();
				for (short monsterIndex = 0; monsterIndex < monsters.length; ++monsterIndex) {
					// The one list is reused for every template, so it is cleared first to keep
					// each template's parts separate.
					shapeList.removeAllElements();
					monsters[monsterIndex] = new GoiRong_ObjectTemplate();
					monsters[monsterIndex].width = reader.dis.readShort();
					monsters[monsterIndex].height = reader.dis.readShort();
					monsters[monsterIndex].level = reader.dis.readByte();
					monsters[monsterIndex].type = reader.dis.readShort();
					monsters[monsterIndex].monsterId = reader.dis.readShort();
					// Each shape holds several parts, and all parts of all shapes end up in one
					// flat list.
					short shapeCount = reader.readUnsignedByte();
					int shapeIdx;
					for (shapeIdx = 0; shapeIdx < shapeCount; ++shapeIdx) {
						short partCount = reader.readUnsignedByte();
						for (int partIdx = 0; partIdx < partCount; ++partIdx) {
							GoiRong_Polygon part = new GoiRong_Polygon();
							// The byte counts coordinates, so it is halved to get points: 8 gives
							// 4 points, and 7 also gives 3.
							part.points = new MyXY[reader.dis.readByte() / 2];
							for (int pointIdx = 0; pointIdx < part.points.length; ++pointIdx) {
								part.points[pointIdx] = new MyXY();
								part.points[pointIdx].setPosition(reader.dis.readShort(), reader.dis.readShort());
								// The first point seeds the bounding box and later points only
								// widen it.
								if (pointIdx == 0) {
									part.left = (part.right = part.points[pointIdx].posX);
									part.top = (part.bottom = part.points[pointIdx].posY);
								} else {
									if (part.points[pointIdx].posX < part.left) {
										part.left = part.points[pointIdx].posX;
									}
									if (part.points[pointIdx].posX > part.right) {
										part.right = part.points[pointIdx].posX;
									}
									if (part.points[pointIdx].posY < part.top) {
										part.top = part.points[pointIdx].posY;
									}
									if (part.points[pointIdx].posY > part.bottom) {
										part.bottom = part.points[pointIdx].posY;
									}
								}
							}
							shapeList.addElement(part);
						}
					}
					// A template with no parts gets no new GoiRong_Collision here; the zone loop
					// below checks image for null before using it.
					if (shapeList.size() > 0) {
						GoiRong_Polygon[] shapes = new GoiRong_Polygon[shapeList.size()];
						for (shapeIdx = 0; shapeIdx < shapeList.size(); ++shapeIdx) {
							shapes[shapeIdx] = (GoiRong_Polygon) shapeList.elementAt(shapeIdx);
						}
						monsters[monsterIndex].image = new GoiRong_Collision(shapes);
					}

				}
				// Stored before zones and items are parsed, since the getTemplate() calls below
				// run only after this assignment.
				GameScreen.getInstance().battleGroups = monsters;

				GoiRong_TileMap[] zones = new GoiRong_TileMap[reader.dis.readUnsignedShort()];
				for (int zoneIdx = 0; zoneIdx < zones.length; ++zoneIdx) {
					shapeList.removeAllElements();
					zones[zoneIdx] = new GoiRong_TileMap();
					zones[zoneIdx].width = reader.dis.readShort();
					zones[zoneIdx].height = reader.dis.readShort();
					zones[zoneIdx].waypoints = new GoiRong_MapObject[reader.readUnsignedByte()];
					int entryIdx;
					for (entryIdx = 0; entryIdx < zones[zoneIdx].waypoints.length; ++entryIdx) {
						// The constructor takes the template id. posX and slotIndex receive the
						// same x, and posY and group the same y.
						zones[zoneIdx].waypoints[entryIdx] = new GoiRong_MapObject(reader.dis.readShort());
						zones[zoneIdx].waypoints[entryIdx].posX = (zones[zoneIdx].waypoints[entryIdx].slotIndex = reader
								.dis.readShort());
						zones[zoneIdx].waypoints[entryIdx].posY = (zones[zoneIdx].waypoints[entryIdx].group = reader.dis
								.readShort());
						zones[zoneIdx].waypoints[entryIdx].translate = reader.dis.readByte();
						// The template's parts are copied and mirrored by Utils.transformPoints
						// when translate is 7, then shifted by the waypoint position. A template
						// point (10,5) on a waypoint at (100,200) becomes (110,205).
						if (zones[zoneIdx].waypoints[entryIdx].getTemplate().image != null) {
							for (int polyIdx = 0; polyIdx < zones[zoneIdx].waypoints[entryIdx].getTemplate().image.polygons.length; ++polyIdx) {
								GoiRong_Polygon part = zones[zoneIdx].waypoints[entryIdx].getTemplate().image.polygons[polyIdx]
										.copy();
								if (zones[zoneIdx].waypoints[entryIdx].translate == 7) {
									part.points = Utils.transformPoints(part.points);
								}
								for (int pointIdx = 0; pointIdx < part.points.length; ++pointIdx) {
									MyXY pointRef = part.points[pointIdx];
									pointRef.posX += zones[zoneIdx].waypoints[entryIdx].posX;
									pointRef = part.points[pointIdx];
									pointRef.posY += zones[zoneIdx].waypoints[entryIdx].posY;
									if (pointIdx == 0) {
										part.left = (part.right = part.points[pointIdx].posX);
										part.top = (part.bottom = part.points[pointIdx].posY);
									} else {
										if (part.points[pointIdx].posX < part.left) {
											part.left = part.points[pointIdx].posX;
										}
										if (part.points[pointIdx].posX > part.right) {
											part.right = part.points[pointIdx].posX;
										}
										if (part.points[pointIdx].posY < part.top) {
											part.top = part.points[pointIdx].posY;
										}
										if (part.points[pointIdx].posY > part.bottom) {
											part.bottom = part.points[pointIdx].posY;
										}
									}
								}
								shapeList.addElement(part);
							}
						}
					}
					// The zone's own parts are read next and added after those taken from its
					// waypoints.
					short shapeCount = reader.readUnsignedByte();
					for (entryIdx = 0; entryIdx < shapeCount; ++entryIdx) {
						short partCount = reader.readUnsignedByte();
						for (int partIdx = 0; partIdx < partCount; ++partIdx) {
							GoiRong_Polygon part = new GoiRong_Polygon();
							part.points = new MyXY[reader.dis.readByte() / 2];
							for (int pointIdx = 0; pointIdx < part.points.length; ++pointIdx) {
								part.points[pointIdx] = new MyXY();
								part.points[pointIdx].setPosition(reader.dis.readShort(), reader.dis.readShort());
								if (pointIdx == 0) {
									part.left = (part.right = part.points[pointIdx].posX);
									part.top = (part.bottom = part.points[pointIdx].posY);
								} else {
									if (part.points[pointIdx].posX < part.left) {
										part.left = part.points[pointIdx].posX;
									}
									if (part.points[pointIdx].posX > part.right) {
										part.right = part.points[pointIdx].posX;
									}
									if (part.points[pointIdx].posY < part.top) {
										part.top = part.points[pointIdx].posY;
									}
									if (part.points[pointIdx].posY > part.bottom) {
										part.bottom = part.points[pointIdx].posY;
									}
								}
							}
							shapeList.addElement(part);
						}
					}
					if (shapeList.size() > 0) {
						GoiRong_Polygon[] shapes = new GoiRong_Polygon[shapeList.size()];
						for (entryIdx = 0; entryIdx < shapeList.size(); ++entryIdx) {
							shapes[entryIdx] = (GoiRong_Polygon) shapeList.elementAt(entryIdx);
						}
						zones[zoneIdx].collision = new GoiRong_Collision(shapes);
					}
				}
				new Vector();
				// The map size must be read before the border rectangles below are built from it.
				mapWidth = reader.dis.readShort();
				mapHeight = reader.dis.readShort();
				// the last six slots hold fixed rectangles around the map edges
				GoiRong_Polygon[] borders = new GoiRong_Polygon[reader.readUnsignedByte() + 6];
				borders[borders.length - 1] = createRect(-50, -50, 120, 65);

				borders[borders.length - 2] = createRect(mapWidth - 100, -50, mapWidth + 50, 100);

				// For a 1000 by 600 map these strips span y -50..15 at the top, x -50..15 at the
				// left, y 585..650 at the bottom and x 985..1050 at the right.
				borders[borders.length - 3] = createRect(-50, -50, mapWidth + 50, 15);
				borders[borders.length - 4] = createRect(-50, -50, 15, mapHeight + 50);
				borders[borders.length - 5] = createRect(-50, mapHeight - 15, mapWidth + 50, mapHeight + 50);
				borders[borders.length - 6] = createRect(mapWidth - 15, -50, mapWidth + 50, mapHeight + 50);

				int idx;
				// Parsed border polygons fill the first slots; here the byte is the point count
				// itself, not halved as above.
				for (idx = 0; idx < borders.length - 6; ++idx) {
					borders[idx] = new GoiRong_Polygon();
					borders[idx].points = new MyXY[reader.readUnsignedByte()];
					for (int pointIdx = 0; pointIdx < borders[idx].points.length; ++pointIdx) {
						borders[idx].points[pointIdx] = new MyXY();
						borders[idx].points[pointIdx].setPosition(reader.dis.readShort(), reader.dis.readShort());
						if (pointIdx == 0) {
							borders[idx].left = (borders[idx].right = borders[idx].points[pointIdx].posX);
							borders[idx].top = (borders[idx].bottom = borders[idx].points[pointIdx].posY);
						} else {
							if (borders[idx].points[pointIdx].posX < borders[idx].left) {
								borders[idx].left = borders[idx].points[pointIdx].posX;
							}
							if (borders[idx].points[pointIdx].posX > borders[idx].right) {
								borders[idx].right = borders[idx].points[pointIdx].posX;
							}
							if (borders[idx].points[pointIdx].posY < borders[idx].top) {
								borders[idx].top = borders[idx].points[pointIdx].posY;
							}
							if (borders[idx].points[pointIdx].posY > borders[idx].bottom) {
								borders[idx].bottom = borders[idx].points[pointIdx].posY;
							}
						}
					}
				}
				GoiRong_Collision border = new GoiRong_Collision(borders);
				// Each path is sorted into the closed or open list by its flag before its points
				// are read.
				GoiRong_Zone[] paths = new GoiRong_Zone[reader.dis.readShort()];
				Vector closedPaths = new Vector();
				Vector openPaths = new Vector();
				for (int pathIdx = 0; pathIdx < paths.length; ++pathIdx) {
					paths[pathIdx] = new GoiRong_Zone();
					paths[pathIdx].closed = reader.dis.readBoolean();
					if (paths[pathIdx].closed) {
						closedPaths.add(paths[pathIdx]);
					} else {
						openPaths.add(paths[pathIdx]);
					}
					paths[pathIdx].points = new MyXY[reader.dis.readShort()];
					for (int ptIdx = 0; ptIdx < paths[pathIdx].points.length; ++ptIdx) {
						paths[pathIdx].points[ptIdx] = new MyXY();
						paths[pathIdx].points[ptIdx].setPosition(reader.dis.readShort(), reader.dis.readShort());
					}
				}
				// These shorts are read and dropped only to move the stream on to the placed
				// objects.
				short skipCount = reader.dis.readShort();
				for (int skipIdx = 0; skipIdx < skipCount; ++skipIdx) {
					reader.dis.readShort();
				}
				// Cleared so the list holds only objects from this read.
				LoginScreen.items.clear();
				// skipCount now holds the total number of placed objects.
				skipCount = reader.dis.readShort();
				Short templateId = null;
				idx = 0;
				Vector otherItems = new Vector();
				// items come in runs: a template id and a count, followed by that many entries
				for (int itemIdx = 0; itemIdx < skipCount; ++itemIdx) {
					// idx counts what is left of the current run. A header of template 5 and count
					// 2 gives two objects of template 5; a count of 0 still yields one object
					// before the next header is read.
					if (idx == 0) {
						templateId = new Short(reader.dis.readShort());
						idx = reader.dis.readShort();
					}
					GoiRong_MapObject item = new GoiRong_MapObject(templateId.shortValue());
					item.posX = (item.slotIndex = reader.dis.readShort());
					item.posY = (item.group = reader.dis.readShort());
					item.translate = reader.dis.readByte();
					// Objects whose template has monsterId of 0 or more and type 6 or above, other
					// than 11, go to otherItems; all others join items.
					if (item.getTemplate().monsterId >= 0 && item.getTemplate().type >= 6
							&& item.getTemplate().type != 11) {
						otherItems.add(item);
						if (item.getTemplate().type != 9 && item.getTemplate().type == 10) {
						}
					} else {
						LoginScreen.items.add(item);
					}
					if (idx > 0) {
						--idx;
					}
				}
				// Reached only when the whole read succeeds; an exception before this point leaves
				// player null.
				if (LoginScreen.player == null) {
					LoginScreen.player = new GoiRong_Player(DataCenter.gI().width / 2, mapHeight);
				}
			} catch (Exception e) {

			} finally {
				if (reader != null) {
					reader.close();
				}

			}

		}
	}

	/**
	 * Runs once per frame: moves the player, culls and ticks items, scrolls the view and
	 * repositions layered items. Failures in the scroll block are dropped there, so the sort still
	 * runs.
	 */
	@Override
	public void update() {
		try {
			if (LoginScreen.player != null) {
				if (LoginScreen.playerMovingRight) {
					LoginScreen.player.posX++;
					// The player turns between half a screen from either map edge, so a width of
					// 800 and a map of 3000 give 400 to 2600.
					if (LoginScreen.player.posX >= LoginScreen.mapWidth - DataCenter.gI().width / 2) {
						LoginScreen.playerMovingRight = false;
					}
				} else {
					LoginScreen.player.posX--;
					if (LoginScreen.player.posX <= DataCenter.gI().width / 2) {
						LoginScreen.playerMovingRight = true;
					}
				}
			}
			// Culling uses the view rectangle left by the previous update, because the scroll is
			// computed further down.
			LoginScreen.visibleItems.clear();
			int idx;
			for (idx = 0; idx < LoginScreen.items.size(); ++idx) {
				GoiRong_MapObject entity = (GoiRong_MapObject) LoginScreen.items.get(idx);
				entity.tick();
				// The item box is widened by 50 on the left, top and right; its lower edge is posY
				// plus 50.
				if (Utils.isTouch(entity.getLeft() - 50, entity.getTop() - 50, entity.getRight() + 50,
						entity.posY + 50, LoginScreen.scrollX, LoginScreen.scrollY, LoginScreen.viewRight,
						LoginScreen.viewBottom)) {
					LoginScreen.visibleItems.addElement(entity);
				}
			}
			try {
				int leftEdge = LoginScreen.player.posX - DataCenter.gI().width / 2;
				// idx is reused as the view top: centred on the player, raised by half offsetY and
				// an eighth of the screen. With height 480, posY 600 and offsetY 40 this gives
				// 600-240-20-60 = 280.
				idx = LoginScreen.player.posY - DataCenter.gI().height / 2 - LoginScreen.player.offsetY / 2
						- DataCenter.gI().height / 8;
				int rightEdge = LoginScreen.player.posX + DataCenter.gI().width / 2;
				int bottomEdge = LoginScreen.player.posY + DataCenter.gI().height / 2 - LoginScreen.player.offsetY / 2
						- DataCenter.gI().height / 8;
				if (leftEdge < 0) {
					rightEdge = DataCenter.gI().width;
				}
				// Above the map the view is pinned at the top edge.
				if (idx < 0) {
					idx = 0;
					bottomEdge = DataCenter.gI().height;
				}
				if (rightEdge > LoginScreen.mapWidth) {
					DataCenter.gI();
				}
				// Below the map the top is set so the view's lower edge meets the map's lower
				// edge.
				if (bottomEdge > LoginScreen.mapHeight) {
					idx = (short) (LoginScreen.mapHeight - DataCenter.gI().height);
				}
				// the view scrolls back and forth horizontally on its own
				if (LoginScreen.scrollingRight) {
					// In steps of 6 from 0, scrollX reaches exactly 2400 after 400 updates before
					// it turns back.
					LoginScreen.scrollX -= 6;
					if (LoginScreen.scrollX <= 0) {
						LoginScreen.scrollX = 0;
						LoginScreen.scrollingRight = false;
					}
				} else {
					LoginScreen.scrollX += 6;
					if (LoginScreen.scrollX >= 2400) {
						LoginScreen.scrollingRight = true;
					}
				}
				// Only the vertical scroll follows the player; the horizontal scroll runs on its
				// own.
				LoginScreen.scrollY = idx;
				LoginScreen.viewRight = LoginScreen.scrollX + DataCenter.gI().width;
				LoginScreen.viewBottom = LoginScreen.scrollY + DataCenter.gI().height;
				// background layers move at different rates for a parallax effect
				for (idx = 0; idx < LoginScreen.items.size(); ++idx) {
					GoiRong_MapObject item = (GoiRong_MapObject) LoginScreen.items.get(idx);
					// rightEdge is reused to hold the current scrollX.
					rightEdge = LoginScreen.scrollX;
					GoiRong_MapObject entity = item;
					// Despite its name drawY is a horizontal position. It starts at the fixed base
					// x in slotIndex, and layered levels add a fraction of the scroll: at scrollX
					// 230, level 7 adds 230*20/23 = 200, so the layer lags the view by 30.
					// Multiplying first keeps integer precision.
					short drawY = item.slotIndex;
					if (entity.getTemplate().level == 7 || (entity.getTemplate().level == 6 && entity.getTemplate().type == -1)) {
						drawY = (short) (entity.slotIndex + rightEdge * 20 / 23);
					} else if (entity.getTemplate().level == 8) {
						drawY = (short) (entity.slotIndex + rightEdge * 10 / 13);
					} else if (entity.getTemplate().level == 9) {
						drawY = (short) (entity.slotIndex + rightEdge * 20 / 22);
					} else if (entity.getTemplate().level == 10) {
						drawY = (short) (entity.slotIndex + rightEdge * 10 / 12);
					}
					// An attached effect is moved by the same fractions, picked by the item's
					// template type or by the effect's own type 11.
					if (entity.spawnedEffect != null) {
						if (entity.getTemplate().type == 2) {
							drawY = (short) (entity.slotIndex + rightEdge * 20 / 23);
						} else if (entity.getTemplate().type == 3) {
							drawY = (short) (entity.slotIndex + rightEdge * 10 / 13);
						} else if (entity.getTemplate().type == 4) {
							drawY = (short) (entity.slotIndex + rightEdge * 20 / 22);
						} else if (entity.getTemplate().type == 5 || entity.spawnedEffect.getTemplate().type == 11) {
							drawY = (short) (entity.slotIndex + rightEdge * 10 / 12);
						}
						entity.spawnedEffect.moveTo(drawY, entity.posY);
					}
					// The monster is moved, then updateState() runs, and the item copies the
					// monster's offsets and position.
					if (entity.monster != null) {
						if (entity.getTemplate().type == 2) {
							drawY = (short) (entity.slotIndex + rightEdge * 20 / 23);
							entity.monster.moveTo(drawY, entity.posY);
						} else if (entity.getTemplate().type == 3) {
							drawY = (short) (entity.slotIndex + rightEdge * 10 / 13);
							entity.monster.moveTo(drawY, entity.posY);
						} else if (entity.getTemplate().type == 4) {
							drawY = (short) (entity.slotIndex + rightEdge * 20 / 22);
							entity.monster.moveTo(drawY, entity.posY);
						} else if (entity.getTemplate().type == 5) {
							drawY = (short) (entity.slotIndex + rightEdge * 10 / 12);
							entity.monster.moveTo(drawY, entity.posY);
						}
						entity.monster.updateState();
						entity.offsetX = entity.monster.offsetX;
						entity.offsetY = entity.monster.offsetY;
						entity.setPosition(entity.monster.posX, entity.monster.posY);
					}
					// Assigned after any setPosition call, so the horizontal position always ends
					// as drawY; slotIndex is untouched, so offsets never add up over frames.
					item.posX = drawY;
				}
			} catch (Exception ex2) {
			}
			// Orders the visible items with MyXY.entityOrderAsc, which sets the order paint()
			// draws them in.
			Collections.sort((Vector) LoginScreen.visibleItems, MyXY.entityOrderAsc);
		} catch (Exception exception) {
			Utils.printlnException(exception);
		}
	}

	@Override
	public void onEnter() {
	}

	public void paint(final Graphics g) {
		try {

			// A positive countOutSession counts down once per paint; on reaching zero it calls
			// outLogin and skips drawing that frame.
			if (AppListener.gI().countOutSession > 0) {
				AppListener.gI().countOutSession--;
				if (AppListener.gI().countOutSession == 0) {
					DataCenter.gI().outLogin();
					return;
				}
			}

			// Items are drawn in map coordinates, so the view offset is applied first and reset to
			// 0,0 afterward.
			translate(g, -scrollX, -scrollY);

			for (int idx = 0; idx < visibleItems.size(); idx++) {
				((GoiRong_MapObject) visibleItems.get(idx)).paint2(g);
			}

			translate(g, 0, 0);

		} catch (Exception e) {
		}
	}

	@Override
	public Vector createEvents() {

		// Returns a new empty Vector on every call.
		Vector vector_new = new Vector();

		return vector_new;
	}

	@Override
	public void handleResult(int cmdId, Object arg1) {

	}

	@Override
	public void handleEvent(GoiRong_TouchRegion event, int count, int index) {
		switch (event.type) {
		// 2002 is the id that onBackPressed passes to the alert, so choosing it there leads to
		// onLoginBack.
		case 2002:
			AppListener.gI();
			AppListener.onLoginBack();
			break;
		}
	}

	@Override
	public void handleCommandFrom(int commandId, Object Coms, mScreen screen) {
	}

	/**
	 * Builds a rectangle outline of five points, corners in order top-left, top-right,
	 * bottom-right, bottom-left, with the fifth repeating the first to close it.
	 */
	private static GoiRong_Polygon createRect(int left, int top, int right, int bottom) {
		GoiRong_Polygon rect = new GoiRong_Polygon();
		rect.points = new MyXY[5];
		rect.points[0] = MyXY.of(left, top);
		rect.points[1] = MyXY.of(right, top);
		rect.points[2] = MyXY.of(right, bottom);
		rect.points[3] = MyXY.of(left, bottom);
		rect.points[4] = MyXY.of(left, top);
		return rect;
	}

	@Override
	public void clearFinishedTransition() {
	}

	@Override
	public void onBackPressed() {
		// The alert carries id 2002 and this screen, so its choice comes back through handleEvent.
		showAlertWithScreen(Caption.backLabel, 2002, this);
	}

	/**
	 * Wall-clock deadline in milliseconds; it starts at 0, so nothing is delayed until setDelay is
	 * called.
	 */
	private long delayUntil;

	/**
	 * Login requests are ignored for the next ms milliseconds, e.g. right after returning here.
	 */
	public final void setDelay(int ms) {
		// setDelay(1500) at time T makes isDelayed true until T plus 1500; zero or a negative ms
		// ends the delay at once.
		delayUntil = System.currentTimeMillis() + ms;
	}

	/**
	 * Compares against the current clock on each call, so the delay ends on its own without any
	 * reset.
	 */
	public final boolean isDelayed() {
		return System.currentTimeMillis() < delayUntil;
	}

}
