/*
 * Flies one skill projectile from an origin toward a target entity, then lands its hit and draws
 * it as a sprite, a trail of images or a beam. The constructor reads the template's cols to pick a
 * flight kind (random for cols 1 and 8) and lays out start points, preset paths and waypoints; a
 * top-level projectile also spawns child pieces into the owner's shared childList. Each tick, tick
 * re-aims tracking beams and calls moveStep, which uses up preset path points first, then steps
 * toward goal or target and appends each position to trail. The owner then calls isFinished, which
 * runs checkTarget and queues hit effects on a player's hits list or in the shared effects vector.
 * paint2 draws from trail, frame, spin and the caster's pose.
 */
package valvonix.sg316;

import java.util.Vector;

/**
 * Extends Entity for posX, posY, width and height; the box getters below centre on posX/posY, and
 * paint2 sets width and height from the size of the sprite it last drew.
 */
public final class GoiRong_FlyEffect extends Entity {
   /**
    * Index into DataCenter.gI().effectTemplates. config() resets an out-of-range value to 0, so
    * every later config() call reads the same shared template, including the defaults some
    * branches write into it.
    */
   public short effectId;
   /**
    * Column of the tileData and collisionData rows to draw. It starts at -1 and tick raises it
    * before it is read, so the first frame drawn is 0; it wraps to 0 at the length of tileData[0].
    * Kind 13 never advances it and keeps the random frame its parent gives it.
    */
   private byte frame = -1;
   /**
    * Counts paint2 calls while the template has collisionData. For cols 24 it indexes the row's
    * beam image, which is drawn only while the count is below that row's length, so that animation
    * runs once.
    */
   private byte drawFrame = -1;
   /**
    * Rotation for spinImage sprites and isPvp trail rows. tick adds the template's startY and sets
    * it to 0, not modulo, once it reaches 360: 350 + 20 gives 0.
    */
   private int spin = 0;
   /**
    * The entity flown to once goal is null, and where hits land. Several kinds replace it with a
    * GoiRong_Point; checkTarget then puts the hit into effects rather than a player's hits list.
    */
   public Entity target;
   /**
    * A waypoint that overrides target while set: moveStep steers to it and checkTarget tests
    * arrival against it. On reaching it, checkTarget clears it and resets finished, so the flight
    * goes on to target. Kind 10, for example, flies to the real target as its goal, then back to a
    * dummy at the origin.
    */
   private Entity goal;
   /**
    * The target entity given to the constructor, kept even when target is replaced; the cols 17
    * burst sends its pieces at it.
    */
   private Entity source;
   /**
    * Heading of homing kinds -1 and -2, in angleOf's convention; turnToward changes it by at most
    * 15 degrees per step.
    */
   private int turnAngle;
   /**
    * Position before the latest moveStep, set in tick. paint2 rotates the sprite along the last
    * step with it, and cols 19/20 poses face the way of travel; kind 3 and cols 12 set it to their
    * launch point instead of the origin.
    */
   private int startX;
   private int startY;
   /**
    * Damage value. A hit effect is only queued while it is above 0, so pieces built with -1 are
    * only drawn.
    */
   private int power;
   /**
    * A value of 1 places the hit effect at the aim's centre and makes it follow the body; any
    * other value places it at the aim's posX/posY.
    */
   private int hitMode;
   /**
    * Flight kind: the template's cols, except that cols 1 draws one of 0, -1 and -2, and cols 8
    * one of 0, 6 and 7.
    */
   public int kind;
   /**
    * Direction used for beams. lastAngle keeps the one reached in the tracking pre-run, and paint2
    * restores it whenever the beam origin has a vertical offset.
    */
   public int angle;
   public int lastAngle;
   /**
    * Set when the current leg is reached or the aim is lost. The early return in checkTarget keeps
    * it true only after the last leg, because reaching a goal resets it.
    */
   private boolean finished;
   /**
    * Marks pieces spawned by a parent. In every hit path of this class a child's hit is dropped
    * unless the template's cols is 11. A child also spawns nothing in init, nor on arrival for
    * cols 4 and 17.
    */
   private boolean isChild;
   /**
    * Points passed so far, oldest first: the origin and any preset path, then one point per
    * free-flight moveStep. paint2 draws trail rows from its end backwards, and tracking beams end
    * at trail.get(age).
    */
   private Vector trail = new Vector();
   /**
    * Points that moveStep takes one per call, placing the projectile on each instead of moving it.
    * Points built with visible false make isInactive true, so a projectile waiting on them is
    * hidden and lands no hit.
    */
   private Vector path = new Vector();
   /**
    * Used only by cols 11: copies of the goal point that replace path when the goal is reached,
    * holding the piece there before it flies on to target.
    */
   private Vector pathBackup = new Vector();
   private GoiRong_Point currentPoint;
   /**
    * Added to speed in each free-flight step. Kinds 2 and 3 gain 1 per tick and tracking kinds
    * gain the template's sizeX; both are capped at 50.
    */
   private int idleTicks;
   /**
    * Horizontal shift of the aim point, used for movement, arrival and the hit position; kind 3
    * rain pieces get a random shift.
    */
   private int offsetX;
   /**
    * The owner's list that spawned pieces are appended to; effects, below, is the owner's list of
    * hit effects for aims that are not players.
    */
   private Vector children;
   private Vector effects;
   /**
    * Pixels per step, taken from the template's startX. Spawn branches add to it, and cols 11 and
    * 21 restore the template value on reaching their goal. Kinds 6 and 7 also use it as the degree
    * step of their arc paths.
    */
   public int speed;
   /**
    * Ticks since launch. A standing player cannot be reached before 20, kinds 6 and 7 are not
    * drawn before 2, and tracking beams read trail.get(age).
    */
   public int age;
   /**
    * Ticks to wait. While it is above 0 (for cols 21 only after its goal is cleared), checkTarget
    * counts it down and reports arrival when it reaches 0 instead of testing position.
    */
   public int delay;
   /**
    * Set to 1 when a tracking beam of effect 79, 81 or 82 lands its hit.
    */
   public int hitFlag;
   /**
    * Launch point; tracking beams are drawn from it plus computeOffset's offset. aimPos starts out
    * equal to it. Cols 21 moves aimPos to its ring point, where the caster's pose is drawn once
    * the goal is gone, and cols 19/20 switch poses by whether the projectile sits on aimPos.
    */
   public MyXY startPos;
   public MyXY aimPos;
   /**
    * caster supplies the pose and parts for cols 19, 20, 21 and 24; player is turned to face a
    * tracking beam and anchors kind 25. The shorter constructor leaves both null.
    */
   public GoiRong_Player caster;
   public GoiRong_Player player;
   /**
    * Set when a hit effect is queued, so the hit paths in checkTarget and updateHit add at most
    * one hit for this projectile.
    */
   private boolean hitDone;
   public static byte[] framePattern = new byte[]{0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1};
   public static int[] angleSteps = new int[]{0, 15, 37, 52, 75, 105, 127, 142, 165, 195, 217, 232, 255, 285, 307, 322, 345, 370};
   public static int[] angleOffsets = new int[]{0, 0, 0, 7, 6, 6, 6, 2, 2, 3, 3, 4, 5, 5, 5, 1};
   /**
    * Read by tableLookup as the y factor of a homing step: 91 entries rising from 0 to 1000 over
    * indices 0 to 90.
    */
   public static int[] cosTable = new int[]{0, 17, 34, 52, 69, 87, 104, 121, 139, 156, 173, 190, 207, 224, 241, 258, 275, 292, 309, 325, 342, 358, 374, 390, 406, 422, 438, 453, 469, 484, 499, 515, 529, 544, 559, 573, 587, 601, 615, 629, 642, 656, 669, 681, 694, 707, 719, 731, 743, 754, 766, 777, 788, 798, 809, 819, 829, 838, 848, 857, 866, 874, 882, 891, 898, 906, 913, 920, 927, 933, 939, 945, 951, 956, 961, 965, 970, 974, 978, 981, 984, 987, 990, 992, 994, 996, 997, 998, 999, 999, 1000};
   /**
    * Read by tableLookup as the x factor: 91 entries falling from 1000 to 0, so heading 0 moves
    * along +x and heading 90 along +y.
    */
   public static int[] sinTable = new int[]{1000, 999, 999, 998, 997, 996, 994, 992, 990, 987, 984, 981, 978, 974, 970, 965, 961, 956, 951, 945, 939, 933, 927, 920, 913, 906, 898, 891, 882, 874, 866, 857, 848, 838, 829, 819, 809, 798, 788, 777, 766, 754, 743, 731, 719, 707, 694, 681, 669, 656, 642, 629, 615, 601, 587, 573, 559, 544, 529, 515, 500, 484, 469, 453, 438, 422, 406, 390, 374, 358, 342, 325, 309, 292, 275, 258, 241, 224, 207, 190, 173, 156, 139, 121, 104, 87, 69, 52, 34, 17, 0};
   /**
    * Ascending thresholds, one per degree from 0 to 90, compared with |dy * 1024 / dx|.
    * lookupAtanIndex returns the first index whose value reaches that ratio; the last entry is
    * Integer.MAX_VALUE, so the scan always stops by 90.
    */
   public static int[] atanTable = new int[]{0, 17, 34, 52, 69, 87, 105, 122, 140, 158, 176, 194, 212, 230, 249, 267, 286, 305, 324, 344, 363, 383, 404, 424, 445, 466, 487, 509, 531, 554, 577, 600, 624, 649, 674, 700, 726, 753, 781, 809, 839, 869, 900, 932, 965, 999, 1035, 1072, 1110, 1150, 1191, 1234, 1279, 1327, 1376, 1428, 1482, 1539, 1600, 1664, 1732, 1804, 1880, 1962, 2050, 2144, 2246, 2355, 2475, 2605, 2747, 2904, 3077, 3270, 3487, 3732, 4010, 4331, 4704, 5144, 5671, 6313, 7115, 8144, 9514, 11430, 14300, 19081, 28636, 57289, Integer.MAX_VALUE};

   public final GoiRong_EffectTemplate config() {
      if (this.effectId < 0 || this.effectId >= DataCenter.gI().effectTemplates.length) {
         this.effectId = 0;
      }

      return DataCenter.gI().effectTemplates[this.effectId];
   }

   /**
    * Builds a top-level projectile whatever child says, so it spawns pieces. caster and player are
    * set before init because the tracking pre-run, the cols 21 pieces and kind 25 read them.
    * excludedKind is the kind the random draw for cols 1 and 8 must avoid.
    */
   public GoiRong_FlyEffect(int id, int originX, int originY, Entity targetEntity, int damage, int mode, boolean child, Vector childList, Vector effectList, GoiRong_Player caster, GoiRong_Player player, int excludedKind) {
      this.caster = caster;
      this.player = player;
      this.init(id, originX, originY, targetEntity, damage, mode, false, childList, effectList, excludedKind);
   }

   /**
    * Leaves caster and player null and passes excludedKind 0, so here cols 1 draws only -1 or -2,
    * and cols 8 only 6 or 7.
    */
   public GoiRong_FlyEffect(int id, int originX, int originY, Entity targetEntity, int damage, int mode, boolean child, Vector childList, Vector effectList) {
      this.init(id, originX, originY, targetEntity, damage, mode, child, childList, effectList, 0);
   }

   /**
    * The steps run in order. speed and kind come from the template first, then the start geometry
    * and paths for the kind, then the spawned pieces of a top-level projectile. The trail is
    * seeded next, and the tracking pre-run comes last because it moves the projectile and then
    * resets it.
    */
   private void init(int id, int originX, int originY, Entity targetEntity, int damage, int mode, boolean child, Vector childList, Vector effectList, int excludedKind) {
      this.startPos = MyXY.of(originX, originY);
      this.aimPos = MyXY.of(originX, originY);
      this.children = childList;
      this.effects = effectList;
      this.isChild = child;
      this.effectId = (short)id;
      this.target = targetEntity;
      this.source = targetEntity;
      this.power = damage;
      this.hitMode = mode;
      this.startX = originX;
      this.startY = originY;
      this.speed = this.config().startX;
      if (this.config().cols == 1) {
         int picked;
         // The draw repeats until it differs from excludedKind.
         do {
            picked = Utils.nextInt(new int[]{0, -1, -2});
         } while(picked == excludedKind);

         this.kind = picked;
      } else if (this.config().cols == 8) {
         int picked;
         do {
            picked = Utils.nextInt(new int[]{0, 6, 7});
         } while(picked == excludedKind);

         this.kind = picked;
      } else {
         this.kind = this.config().cols;
      }

      this.setPosition(originX, originY);
      int dx = targetEntity.posX - originX;
      int dy = targetEntity.posY - originY;
      // targetAngle follows angleOf: 0 along +x and 90 along +y, so values from 90 up to 270 point
      // toward the left half.
      int targetAngle = angleOf(dx, dy);
      // Kind 25 queues 20 copies of the origin; moveStep ignores their coordinates and pins the
      // projectile 80 pixels above player for those 20 steps.
      if (this.kind == 25) {
         for(int i = 0; i < 20; ++i) {
            this.path.add(new GoiRong_Point(originX, originY, true));
         }
      } else if (this.kind == 3 && !child) {
         if (targetEntity.posX > originX) {
            this.startX = targetEntity.posX - this.config().sizeX;
         } else {
            this.startX = targetEntity.posX + this.config().sizeX;
         }

         this.startY = targetEntity.posY - 200 - Utils.nextInt(200);
         this.setPosition(this.startX, this.startY);
      } else if (this.kind == 10) {
         // Kind 10 flies to the real target as its goal, then back to a dummy player standing at
         // the origin; checkTarget lands the hit only on the goal leg.
         this.goal = targetEntity;
         this.target = new GoiRong_Player();
         this.target.setPosition(originX, originY);
      } else if (this.kind != -1 && this.kind != -2) {
         // Kind 7 path: a half circle through the origin around a centre half way to the loop's
         // first point, then points every speed degrees around a circle of radius offsetY about
         // the origin. The loop runs from 305 down to 45, or from 225 up to 485 when the target is
         // not to the right. The half circle is built separately, and path is appended to it so
         // that it comes first.
         if (this.kind == 7) {
            int radius = this.config().offsetY;
            Vector arc = new Vector();
            if (targetEntity.posX > originX) {
               for(int deg = 305; deg > 45; deg -= this.speed) {
                  GoiRong_Point point = Utils.rotatePoint(new GoiRong_Point(originX, originY), new GoiRong_Point(originX + radius, originY), deg);
                  this.path.addElement(point);
               }

               GoiRong_Point first = (GoiRong_Point)this.path.firstElement();
               GoiRong_Point center = new GoiRong_Point(originX + Utils.positiveNumber(first.posX - originX) / 2, originY + Utils.positiveNumber(first.posY - originY) / 2);

               for(int deg = 360; deg > 180; deg -= this.speed) {
                  arc.add(Utils.rotatePoint(center, new GoiRong_Point(originX, originY), deg));
               }
            } else {
               for(int deg = 225; deg < 485; deg += this.speed) {
                  GoiRong_Point point = Utils.rotatePoint(new GoiRong_Point(originX, originY), new GoiRong_Point(originX + radius, originY), deg);
                  this.path.addElement(point);
               }

               GoiRong_Point first = (GoiRong_Point)this.path.firstElement();
               GoiRong_Point center = new GoiRong_Point(originX - Utils.positiveNumber(first.posX - originX) / 2, originY + Utils.positiveNumber(first.posY - originY) / 2);

               for(int deg = 0; deg < 180; deg += this.speed) {
                  arc.add(Utils.rotatePoint(center, new GoiRong_Point(originX, originY), deg));
               }
            }

            arc.addAll(this.path);
            this.path = arc;
         } else if (this.kind == 6) {
            int radius = this.config().offsetY;
            Vector arc = new Vector();
            if (targetEntity.posX > originX) {
               for(int deg = 45; deg < 305; deg += this.speed) {
                  GoiRong_Point point = Utils.rotatePoint(new GoiRong_Point(originX, originY), new GoiRong_Point(originX + radius, originY), deg);
                  this.path.addElement(point);
               }

               GoiRong_Point first = (GoiRong_Point)this.path.firstElement();
               GoiRong_Point center = new GoiRong_Point(originX + Utils.positiveNumber(first.posX - originX) / 2, originY - Utils.positiveNumber(first.posY - originY) / 2);

               for(int deg = 180; deg < 360; deg += this.speed) {
                  arc.add(Utils.rotatePoint(center, first, deg));
               }
            } else {
               for(int deg = 135; deg > -135; deg -= this.speed) {
                  GoiRong_Point point = Utils.rotatePoint(new GoiRong_Point(originX, originY), new GoiRong_Point(originX + radius, originY), deg);
                  this.path.addElement(point);
               }

               GoiRong_Point first = (GoiRong_Point)this.path.firstElement();
               GoiRong_Point center = new GoiRong_Point(originX - Utils.positiveNumber(first.posX - originX) / 2, originY - Utils.positiveNumber(first.posY - originY) / 2);

               for(int deg = 180; deg > 0; deg -= this.speed) {
                  arc.add(Utils.rotatePoint(center, first, deg));
               }
            }

            arc.addAll(this.path);
            this.path = arc;
         } else if (this.kind == 2) {
            // Kind 2 rises to a goal offsetY above the origin. When checkTarget clears that goal
            // it moves posX straight to the target's x, so the second leg drops vertically.
            this.goal = new GoiRong_Point(originX, originY - this.config().offsetY);
         }
      } else {
         // Kinds -1 and -2 start with the direction to the target mirrored in one axis. A dummy
         // goal at the target's x, 100 pixels above the origin for -1 or below it for -2, makes
         // them swing out first; both choices flip when targetAngle points left. Once the goal is
         // reached they home on target through turnToward.
         if (dx > dy) {
            this.turnAngle = angleOf(dx, -dy);
         } else {
            this.turnAngle = angleOf(-dx, dy);
         }

         this.goal = new GoiRong_Player();
         if (this.kind == -1) {
            this.goal.setPosition(targetEntity.posX, originY - 100);
            if (targetAngle >= 90 && targetAngle < 270) {
               if (dx > dy) {
                  this.turnAngle = angleOf(-dx, dy);
               } else {
                  this.turnAngle = angleOf(dx, -dy);
               }

               this.goal.setPosition(targetEntity.posX, originY + 100);
            }
         } else if (this.kind == -2) {
            this.goal.setPosition(targetEntity.posX, originY + 100);
            if (targetAngle >= 90 && targetAngle < 270) {
               if (dx > dy) {
                  this.turnAngle = angleOf(-dx, dy);
               } else {
                  this.turnAngle = angleOf(dx, -dy);
               }

               this.goal.setPosition(targetEntity.posX, originY - 100);
            }
         }
      }

      // Pieces spawned below. Every piece made in init is built as a child, so init spawns one
      // level only.
      Vector created = new Vector();
      if (!child) {
         // Kind 13 debris: offsetY pieces start on the target with power -1 and a random frame.
         // Even ones rise up and right, then fall further right; odd ones mirror that. The parent
         // is inactive (isInactive), so it neither draws nor hits, and the burst is only visual.
         if (this.kind == 13) {
            for(int i = 0; i < this.config().offsetY; ++i) {
               GoiRong_Point spawn = new GoiRong_Point(targetEntity.posX, targetEntity.posY);
               GoiRong_FlyEffect piece;
               (piece = new GoiRong_FlyEffect(id, spawn.posX, spawn.posY, targetEntity, -1, 0, true, childList, effectList)).frame = (byte)Utils.nextInt(this.config().tileData[0].length);
               if (i % 2 == 0) {
                  piece.goal = new GoiRong_Point(spawn.posX + Utils.nextInt(30, 70), spawn.posY - Utils.nextInt(30, 70));
                  piece.target = new GoiRong_Point(piece.goal.posX + Utils.nextInt(40, 80), piece.goal.posY + Utils.nextInt(50, 150));
               } else {
                  piece.goal = new GoiRong_Point(spawn.posX - Utils.nextInt(30, 70), spawn.posY - Utils.nextInt(30, 70));
                  piece.target = new GoiRong_Point(piece.goal.posX - Utils.nextInt(40, 80), piece.goal.posY + Utils.nextInt(50, 150));
               }

               created.add(piece);
            }

            childList.addAll(created);
         } else if (this.kind == 3) {
            // Kind 3 rain: offsetY child pieces, each high above the target with a random
            // horizontal shift copied into its offsetX, so it lands beside the target. They start
            // sizeX toward the caster's side, and as children they queue no hit.
            for(int i = 0; i < this.config().offsetY; ++i) {
               int shift = Utils.nextInt(100) - 50;
               GoiRong_Point drop = new GoiRong_Point(targetEntity.posX + shift, targetEntity.posY - 200 - Utils.nextInt(200));
               GoiRong_FlyEffect piece;
               (piece = new GoiRong_FlyEffect(id, drop.posX + (targetEntity.posX > originX ? -this.config().sizeX : this.config().sizeX), drop.posY, targetEntity, damage, mode, true, childList, effectList)).offsetX = shift;
               childList.add(piece);
            }
         } else if (this.kind == 16) {
            // Kind 16 sends child pieces from the origin to points offsetY away, one every sizeX
            // degrees; a sizeX of 0 is written into the shared template as 30, giving 12 pieces.
            // The parent and each piece then get a random number of hidden copies of their start
            // point, so they appear one by one.
            if (this.config().sizeX == 0) {
               this.config().sizeX = 30;
            }

            for(int deg = 0; deg < 360; deg += this.config().sizeX) {
               GoiRong_Point center = new GoiRong_Point(originX, originY);
               GoiRong_Point end = Utils.rotatePoint(center, new GoiRong_Point(center.posX + this.config().offsetY, center.posY), deg);
               GoiRong_FlyEffect piece;
               (piece = new GoiRong_FlyEffect(id, center.posX, center.posY, end, damage, mode, true, childList, effectList)).isChild = true;
               piece.speed += Utils.nextInt(5);
               childList.add(piece);
               created.add(piece);
            }

            int count = Utils.nextInt(10, 50);
            this.speed += Utils.nextInt(5);

            for(int i = 0; i < count; ++i) {
               this.path.add(new GoiRong_Point(originX, originY, false));
            }

            for(int i = 0; i < created.size(); ++i) {
               count = Utils.nextInt(10, 40);

               for(int j = 0; j < count; ++j) {
                  GoiRong_FlyEffect piece;
                  (piece = (GoiRong_FlyEffect)created.get(i)).path.add(new GoiRong_Point(piece.posX, piece.posY, false));
               }
            }
         } else if (this.config().cols == 11) {
            // Cols 11 builds a ring of points around the target, one every sizeX degrees, skipping
            // the fourth. The parent takes the first point as its goal, and children launched from
            // the origin take the rest; each is 3 faster. With sizeX 90 the angles 0, 90 and 180
            // are used, giving three projectiles.
            int count = 0;

            for(int deg = 0; deg < 360; deg += this.config().sizeX) {
               if (++count != 4) {
                  GoiRong_Point center = new GoiRong_Point(targetEntity.posX, targetEntity.posY);
                  GoiRong_Point end = Utils.rotatePoint(center, new GoiRong_Point(center.posX + this.config().offsetY + Utils.nextInt(100), center.posY), deg);
                  if (deg == 0) {
                     this.goal = new GoiRong_Point(end.posX, end.posY);
                     this.speed += 3;
                     created.add(this);
                  } else {
                     GoiRong_FlyEffect piece;
                     (piece = new GoiRong_FlyEffect(id, originX, originY, targetEntity, damage, mode, true, childList, effectList)).goal = new GoiRong_Point(end.posX, end.posY);
                     piece.speed += 3;
                     created.add(piece);
                     childList.add(piece);
                  }
               }
            }

            // Piece j of created gets 5 hidden copies of its position for each outer pass from 0
            // to j, so 5 * (j + 1) in all. With three pieces they wait 5, 10 and 15 ticks and
            // launch in turn. All of them take the parent's player.
            for(int i = 0; i < created.size(); ++i) {
               for(int j = i; j < created.size(); ++j) {
                  GoiRong_FlyEffect piece;
                  (piece = (GoiRong_FlyEffect)created.get(j)).player = this.player;
                  piece.path.add(new GoiRong_Point(piece.posX, piece.posY, false));
                  piece.path.add(new GoiRong_Point(piece.posX, piece.posY, false));
                  piece.path.add(new GoiRong_Point(piece.posX, piece.posY, false));
                  piece.path.add(new GoiRong_Point(piece.posX, piece.posY, false));
                  piece.path.add(new GoiRong_Point(piece.posX, piece.posY, false));
               }
            }

            // Each piece gets 8 copies of its goal for every projectile in created, 24 with three.
            // These become path when the goal is reached, so the piece hovers there before flying
            // at target.
            for(int i = 0; i < created.size(); ++i) {
               for(int j = 0; j < created.size(); ++j) {
                  GoiRong_FlyEffect piece = (GoiRong_FlyEffect)created.get(j);

                  for(int step = 0; step < 8; ++step) {
                     piece.pathBackup.add(new GoiRong_Point(piece.goal.posX, piece.goal.posY));
                  }
               }
            }
         } else if (this.config().cols == 12) {
            // Cols 12 sets points on a ring around the target. Each projectile, with the parent at
            // angle 0, starts on its point with the target as goal and its point as target. It
            // strikes inward, lands the hit on that leg, then returns outward.
            GoiRong_Point center = new GoiRong_Point(targetEntity.posX, targetEntity.posY);

            for(int deg = 0; deg < 360; deg += this.config().sizeX) {
               GoiRong_Point end = Utils.rotatePoint(center, new GoiRong_Point(center.posX + this.config().offsetY, center.posY), deg);
               if (deg == 0) {
                  this.startX = end.posX;
                  this.startY = end.posY;
                  this.setPosition(end.posX, end.posY);
                  this.goal = targetEntity;
                  this.target = end;
               } else {
                  GoiRong_FlyEffect piece;
                  (piece = new GoiRong_FlyEffect(id, end.posX, end.posY, targetEntity, damage, mode, true, childList, effectList)).goal = targetEntity;
                  piece.target = end;
                  created.add(piece);
               }
            }

            childList.addAll(created);
         } else if (this.config().cols == 5) {
            // Cols 5 children start on a ring around the target and fly straight to it; the parent
            // flies from the origin and is the one whose hit lands.
            for(int deg = 0; deg < 360; deg += this.config().sizeX) {
               GoiRong_Point center = new GoiRong_Point(targetEntity.posX, targetEntity.posY);
               GoiRong_Point end = Utils.rotatePoint(center, new GoiRong_Point(center.posX + this.config().offsetY, center.posY), deg);
               childList.add(new GoiRong_FlyEffect(id, end.posX, end.posY, targetEntity, damage, mode, true, childList, effectList));
            }
         } else if (this.config().cols == 15) {
            // Cols 15 children start on a ring around the origin and converge on it, and the
            // parent's target becomes the origin point; checkTarget excludes cols 15 from its hit.
            GoiRong_Point center = new GoiRong_Point(originX, originY);

            for(int deg = 0; deg < 360; deg += this.config().sizeX) {
               GoiRong_Point end = Utils.rotatePoint(center, new GoiRong_Point(center.posX + this.config().offsetY, center.posY), deg);
               childList.add(new GoiRong_FlyEffect(id, end.posX, end.posY, center, damage, mode, true, childList, effectList));
            }

            this.target = center;
         } else if (this.config().cols == 23) {
            // Cols 23 targets a point offsetY above the origin with delay set to sizeX, so
            // checkTarget reports arrival after sizeX ticks rather than by position.
            GoiRong_Point above = new GoiRong_Point(originX, originY - this.config().offsetY);
            this.target = above;
            this.delay = this.config().sizeX;
         } else if (this.config().cols == 20) {
            // Cols 20 queues 40 copies of the origin, so it stays put for 40 steps while paint2
            // draws the caster's pose there.
            for(int i = 0; i < 40; ++i) {
               this.path.add(new GoiRong_Point(originX, originY));
            }
         } else if (this.config().cols == 22) {
            // Cols 22 writes 50 into the template for an offsetY of 0 and 72 for a sizeX of 0.
            // Children start on a ring of that radius round the origin, beginning on its left, and
            // all fly at the target: with 72 that is five children besides the parent.
            if (this.config().offsetY == 0) {
               this.config().offsetY = 50;
            }

            if (this.config().sizeX == 0) {
               this.config().sizeX = 72;
            }

            GoiRong_Point center = new GoiRong_Point(originX, originY);

            for(int deg = 0; deg < 360; deg += this.config().sizeX) {
               GoiRong_Point end = Utils.rotatePoint(center, new GoiRong_Point(center.posX - this.config().offsetY, center.posY), deg);
               GoiRong_FlyEffect piece = new GoiRong_FlyEffect(id, end.posX, end.posY, targetEntity, damage, mode, true, childList, effectList);
               childList.add(piece);
            }
         } else if (this.config().cols == 21) {
            // Cols 21 uses the same defaults, but it sends itself and its children from the origin
            // to the ring points as goals, copying caster and a delay of 50. On reaching a goal
            // the speed is restored and the delay counts down. paint2 draws the caster's pose,
            // faint while moving and solid at aimPos. No hit is queued for cols 21.
            if (this.config().offsetY == 0) {
               this.config().offsetY = 50;
            }

            if (this.config().sizeX == 0) {
               this.config().sizeX = 72;
            }

            this.delay = 50;

            for(int deg = 0; deg < 360; deg += this.config().sizeX) {
               GoiRong_Point center = new GoiRong_Point(originX, originY);
               GoiRong_Point end = Utils.rotatePoint(center, new GoiRong_Point(center.posX - this.config().offsetY, center.posY), deg);
               if (deg == 0) {
                  this.goal = end;
                  this.aimPos = end;
               } else {
                  GoiRong_FlyEffect piece;
                  (piece = new GoiRong_FlyEffect(id, originX, originY, targetEntity, damage, mode, true, childList, effectList)).goal = end;
                  piece.caster = this.caster;
                  piece.delay = this.delay;
                  piece.aimPos = end;
                  childList.add(piece);
               }
            }
         } else if (this.config().cols == 9) {
            // Cols 9 makes a fan. The parent goes to the target's position as its goal, then on to
            // the target. For each i below offsetY, two children head for that point turned by
            // plus and minus sizeX * (i + 1) degrees about the origin. With offsetY 2 and sizeX 10
            // the pieces aim at -20, -10, 0, 10 and 20 degrees; only the parent's hit lands.
            GoiRong_Point center = new GoiRong_Point(originX, originY);
            GoiRong_Point end = Utils.rotatePoint(center, targetEntity, 0);
            this.goal = end;
            this.target = targetEntity;

            for(int i = 0; i < this.config().offsetY; ++i) {
               end = Utils.rotatePoint(center, this.goal, this.config().sizeX * (i + 1));
               GoiRong_FlyEffect piece;
               (piece = new GoiRong_FlyEffect(id, originX, originY, end, damage, mode, true, childList, effectList)).goal = end;
               piece.target = this.target;
               childList.add(piece);
               end = Utils.rotatePoint(center, this.goal, -this.config().sizeX * (i + 1));
               (piece = new GoiRong_FlyEffect(id, originX, originY, end, damage, mode, true, childList, effectList)).goal = end;
               piece.target = this.target;
               childList.add(piece);
            }
         } else if (this.config().cols == 17) {
            // Cols 17 rises to a point offsetY above the origin (200 when offsetY is 0); its burst
            // is spawned in checkTarget on arrival.
            if (this.config().offsetY == 0) {
               this.config().offsetY = 200;
            }

            this.target = new GoiRong_Point(originX, originY - this.config().offsetY);
         }
      }

      // The trail starts with the origin and every preset path point, so trail rows can be drawn
      // along a path before free flight adds to it.
      if (this.path.size() > 0) {
         this.trail.add(new GoiRong_Point(originX, originY));
         this.trail.addAll(this.path);
      }

      // Tracking beams with a player run 40 ticks ahead to fill trail with the beam's course. They
      // keep its last point as goal and the angle reached as lastAngle, then reset position, age
      // and motion to the origin. Effect 81 starts at age 8, further along that trail.
      if (this.isTracking() && this.player != null) {
         for(int i = 0; i < 40; ++i) {
            this.tick();
         }

         this.goal = (Entity)this.trail.get(this.trail.size() - 1);
         this.lastAngle = this.angle;
         this.idleTicks = 0;
         this.angle = 0;
         this.age = 0;
         this.startX = this.posX = (short)originX;
         this.startY = this.posY = (short)originY;
         if (id == 81) {
            this.age = 8;
         }
      }
   }

   /**
    * The box is centred on posX/posY; width and height come from the last sprite paint2 drew.
    */
   @Override
   public final int getLeft() {
      return this.posX - this.width / 2;
   }

   @Override
   public final int getRight() {
      return this.posX + this.width / 2;
   }

   @Override
   public final int getTop() {
      return this.posY - this.height / 2;
   }

   @Override
   public final int getBottom() {
      return this.posY + this.height / 2;
   }

   /**
    * Called once per tick by the owner through isFinished. When checkTarget reports arrival, it
    * resets a Mob target's attack delay and queues the hit on target if none is queued yet: into a
    * player's hits list, or into effects for a Mob. Other targets and cols 21 get no hit here.
    */
   public final boolean updateHit() {
      boolean reached;
      if (reached = this.checkTarget()) {
         this.resetMobAttackDelay();
         if (!this.hitDone && this.power > 0 && !this.isInactive() && !this.isChild && !this.hitDone) {
            this.hitDone = true;
            GoiRong_Effect hit = new GoiRong_Effect(this.power, this.target.posX + this.offsetX, this.target.posY);
            if (this.hitMode == 1) {
               hit = new GoiRong_Effect(this.power, this.target.centerX() + this.offsetX, this.target.centerY());
               hit.followsBody = true;
            }

            hit.offsetX = this.offsetX;
            if (this.config().cols != 21) {
               if (this.target instanceof GoiRong_Player) {
                  ((GoiRong_Player)this.target).hits.add(hit);
               } else if (this.target instanceof Mob) {
                  this.effects.add(hit);
               }
            }
         }
      }

      return reached;
   }

   /**
    * Tests arrival against goal, or against target when there is none, and carries out what
    * arrival means for the kind: hits, cols 11's hover path, the cols 4 splash and the cols 17
    * burst. Reaching a goal clears it and returns false, so the flight continues. True comes only
    * at the end of the last leg, or on any reach for tracking kinds.
    */
   private boolean checkTarget() {
      if (this.finished) {
         return this.finished;
      }

      Entity aim;
      GoiRong_Player character;
      // A target player who is standing still cannot be reached in the first 20 ticks.
      if ((aim = this.target) instanceof GoiRong_Player && (character = (GoiRong_Player)aim).velocityX == 0 && character.velocityY == 0 && this.age < 20) {
         return false;
      }

      if (this.goal != null) {
         aim = this.goal;
      }

      if (aim == null) {
         this.finished = true;
         return this.finished;
      }

      boolean reached = false;
      // Cols 21 reaches its goal only on exact coordinates, where the snap in moveStep places it.
      if (this.config().cols == 21 && this.goal != null) {
         if (reached = this.posX == this.goal.posX && this.posY == this.goal.posY) {
            this.speed = this.config().startX;
         }
      } else if (this.delay > 0) {
         --this.delay;
         if (this.delay == 0) {
            reached = true;
         }
      } else if (this.config().cols != 2 && this.config().cols != 3) {
         // Arrival is a touch between a box of half-size offsetX around the projectile and a 10 by
         // 10 box around the aim's centre, shifted by offsetX; with offsetX 8 at (100, 50) it
         // touches an aim centred at (110, 50). A tracking beam also counts as arrived when its
         // player is within 70 of the target and offsetY is under 120.
         if (!(reached = Utils.isTouch(this.posX - this.config().offsetX, this.posY - this.config().offsetX, this.posX + this.config().offsetX, this.posY + this.config().offsetX, aim.centerX() + this.offsetX - 5, aim.centerY() - 5, aim.centerX() + this.offsetX + 5, aim.centerY() + 5)) && this.isTracking() && this.player != null && this.target != null && Utils.getRangePositive(this.player.centerX(), this.player.centerY(), this.target.centerX(), this.target.centerY()) < 70 && this.config().offsetY < 120) {
            reached = true;
         }
      } else {
         // Cols 2 and 3 test against the aim's posY instead of its centre.
         reached = Utils.isTouch(this.posX - this.config().offsetX, this.posY - this.config().offsetX, this.posX + this.config().offsetX, this.posY + this.config().offsetX, aim.centerX() + this.offsetX - 5, aim.posY - 5, aim.centerX() + this.offsetX + 5, aim.posY + 5);
      }

      if (reached) {
         // Cols 11 hovers on reaching its goal: path becomes the goal copies and the added speed
         // is dropped.
         if (this.config().cols == 11 && this.goal != null) {
            this.speed = this.config().startX;
            this.path = this.pathBackup;
         } else if (this.power > 0 && !this.isInactive() && (!this.isChild || this.config().cols == 11) && ((this.config().cols == 10 || this.config().cols == 12) && this.goal != null || this.config().cols != 10 && this.config().cols != 12 && this.config().cols != 17 && this.config().cols != 15 && this.config().cols != 21 && this.goal == null) && !this.hitDone) {
            GoiRong_Effect damage = new GoiRong_Effect(this.power, aim.posX + this.offsetX, aim.posY);
            if (this.hitMode == 1) {
               damage = new GoiRong_Effect(this.power, aim.centerX() + this.offsetX, aim.centerY());
               damage.followsBody = true;
            }

            damage.offsetX = this.offsetX;
            if (aim instanceof GoiRong_Player) {
               ((GoiRong_Player)aim).hits.add(damage);
            } else {
               this.effects.add(damage);
            }

            this.hitDone = true;
         }

         this.finished = true;
         // Cols 4 splash: on arrival a top-level projectile spawns damage-free children that go
         // from the aim out to a ring of radius offsetY, one every sizeX degrees.
         if (this.config().cols == 4 && !this.isChild) {
            for(int deg = 0; deg < 360; deg += this.config().sizeX) {
               GoiRong_Point center = new GoiRong_Point(aim.posX + this.offsetX, aim.posY);
               GoiRong_Point end = Utils.rotatePoint(center, new GoiRong_Point(center.posX + this.config().offsetY, center.posY), deg);
               GoiRong_FlyEffect piece = new GoiRong_FlyEffect(this.effectId, aim.posX, aim.posY, end, -1, 0, true, this.children, this.effects);
               this.children.add(piece);
            }
         }

         // Cols 17 burst: pieces of the template's nextEffectId start at the apex and go out to a
         // ring of radius 180, one every sizeX degrees (30 when 0, giving 12), then on to source.
         // The piece at angle 0 is a child with power -1; the rest carry power and are built as
         // top-level projectiles.
         if (this.config().cols == 17 && !this.isChild) {
            if (this.config().offsetY == 0) {
               this.config().offsetY = 200;
            }

            if (this.config().sizeX == 0) {
               this.config().sizeX = 30;
            }

            for(int deg = 0; deg < 360; deg += this.config().sizeX) {
               GoiRong_Point center = new GoiRong_Point(aim.posX + this.offsetX, aim.posY);
               GoiRong_Point end = Utils.rotatePoint(center, new GoiRong_Point(center.posX + 180, center.posY), deg);
               int piecePower = deg == 0 ? -1 : this.power;
               GoiRong_FlyEffect piece;
               (piece = new GoiRong_FlyEffect(this.config().nextEffectId, aim.posX, aim.posY, this.source, piecePower, 0, deg == 0, this.children, this.effects)).goal = new GoiRong_Point(end.posX, end.posY);
               this.children.add(piece);
            }
         }

         if (this.isTracking()) {
            return true;
         }
      } else if (Utils.getRangePositive(this.posX, this.posY, aim.centerX(), aim.centerY()) > 1000) {
         if (this.isTracking()) {
            return true;
         }

         this.finished = true;
      }

      // Tracking kinds land their hit on touching the target itself, even while heading for goal.
      if (this.isTracking() && Utils.isTouch(this.posX - this.config().offsetX, this.posY - this.config().offsetX, this.posX + this.config().offsetX, this.posY + this.config().offsetX, this.target.centerX() + this.offsetX - 5, this.target.centerY() - 5, this.target.centerX() + this.offsetX + 5, this.target.centerY() + 5) && this.power > 0 && !this.isInactive() && !this.isChild && !this.hitDone) {
         this.hitDone = true;
         GoiRong_Effect damage = new GoiRong_Effect(this.power, this.target.posX + this.offsetX, this.target.posY);
         if (this.hitMode == 1) {
            damage = new GoiRong_Effect(this.power, this.target.centerX() + this.offsetX, this.target.centerY());
            damage.followsBody = true;
         }

         damage.offsetX = this.offsetX;
         if (this.target instanceof GoiRong_Player) {
            ((GoiRong_Player)this.target).hits.add(damage);
         } else {
            this.effects.add(damage);
         }

         if (this.effectId == 79 || this.effectId == 81 || this.effectId == 82) {
            this.hitFlag = 1;
         }
      }

      // Reaching a goal starts the next leg instead of ending the flight: goal is cleared,
      // finished is reset, and kind 2 jumps to the target's x.
      if (this.finished && this.goal != null) {
         this.goal = null;
         this.finished = false;
         if (this.kind == 2) {
            this.posX = this.target.posX;
         }
      }

      return this.finished;
   }

   public final void tick() {
      ++this.age;
      int distance;
      // A tracking beam re-aims while its origin is at least 120 from the target, or while it has
      // no goal. The goal becomes Utils.pointAtDistance from startPos toward the aim, with the
      // distance raised to offsetY, and to 250 against a standing player. With startPos (0,0), the
      // target centre at (100,0) and offsetY 200, the distance grows from 100 to 200.
      if (this.isTracking() && ((distance = Utils.getRangePositive(this.startPos.posX, this.startPos.posY, this.target.centerX(), this.target.centerY())) >= 120 || this.goal == null)) {
         if (distance < this.config().offsetY) {
            distance = this.config().offsetY;
         }

         GoiRong_Player character;
         if (distance < 250 && this.target instanceof GoiRong_Player && (character = (GoiRong_Player)this.target).velocityX == 0 && character.velocityY == 0) {
            distance = 250;
         }

         int aimX = this.target.centerX();
         int aimY = this.target.centerY();
         // When offsetY is above 120, the aim x is kept at least gap from the player on the
         // player's own side, with gap 120 when player and target are within 3 pixels vertically
         // and 50 otherwise. With the player at x 100, the target at 80 and gap 50, aimX becomes
         // 50.
         if (this.config().offsetY > 120) {
            byte gap = 50;
            if (Utils.getRange(this.player.posY, this.target.posY) < 3) {
               gap = 120;
            }

            if (this.player.posX > this.target.posX && this.player.posX - this.target.posX < gap) {
               aimX = (short)(this.player.posX - gap);
            } else if (this.player.posX < this.target.posX && this.target.posX - this.player.posX < gap) {
               aimX = (short)(this.player.posX + gap);
            }
         }

         MyXY point;
         if ((point = Utils.pointAtDistance(this.startPos, MyXY.of(aimX, aimY), (double)distance)) != null) {
            this.goal = new GoiRong_Point(point.posX, point.posY);
            this.goal.setSize(this.target.width, this.target.height);
         }
      }

      // The position before this step is what paint2 and the cols 19/20 poses compare against.
      this.startX = this.posX;
      this.startY = this.posY;
      this.moveStep();
      this.spin += this.config().startY;
      if (this.spin >= 360) {
         this.spin = 0;
      }

      if (this.kind == 2 || this.kind == 3) {
         ++this.idleTicks;
         if (this.idleTicks > 50) {
            this.idleTicks = 50;
         }
      }

      if (this.isTracking()) {
         this.idleTicks += this.config().sizeX;
         if (this.idleTicks > 50) {
            this.idleTicks = 50;
         }
      }

      // Frames wrap at the length of tileData[0]; without tileData the frame stays where it is.
      if (this.config().tileData != null && this.config().tileData.length > 0 && this.config().tileData[0] != null) {
         int frameCount = this.config().tileData[0].length;
         if (this.kind != 13) {
            ++this.frame;
         }

         if (this.frame >= frameCount) {
            this.frame = 0;
         }
      }
   }

   private boolean isInactive() {
      // A cols 13 parent, or any projectile waiting on a hidden path point, is neither drawn nor
      // able to hit.
      return this.config().cols == 13 && !this.isChild || this.currentPoint != null && !this.currentPoint.visible;
   }

   // Offset of the beam origin from the caster for the angle towards (aimX, aimY)
   private int[] computeOffset(int aimX, int aimY, int previousAngle) {
      // dx and dy point from the aim to startPos, so angle 0 means the aim lies toward -x of the
      // origin; the angle is also stored in angle.
      int dx = this.startPos.posX - aimX;
      int dy = this.startPos.posY - aimY;
      // The direction is forced horizontal when startPos is within 5 pixels of the target's centre
      // vertically and within 30 of its posX horizontally.
      if (Utils.getRange(this.startPos.posY, this.target.centerY()) < 5 && Utils.getRange(this.startPos.posX, this.target.posX) < 30) {
         dy = 0;
      }

      int dir = angleOf(dx, dy);
      this.angle = dir;
      int offX = 0;
      int offY = 0;
      // Cols 14 maps the angle, in 10-degree bands centred on multiples of 10, to the beam
      // origin's offset from the caster; angles within 5 of 0 take a fixed offset. For example,
      // 200 falls in 195 to 204 and gives (57, 22). Exactly 90 or 270 is nudged one degree toward
      // previousAngle's side, so the returned angle is never straight vertical.
      if (this.config().cols == 14) {
         byte ox = 0;
         byte oy = 0;
         if (dir < 355 && dir >= 5) {
            if (dir >= 175 && dir < 185) {
               ox = 58;
               oy = 0;
            } else if (dir >= 185 && dir < 195) {
               ox = 59;
               oy = 10;
            } else if (dir >= 195 && dir < 205) {
               ox = 57;
               oy = 22;
            } else if (dir >= 205 && dir < 215) {
               ox = 53;
               oy = 32;
            } else if (dir >= 215 && dir < 225) {
               ox = 50;
               oy = 38;
            } else if (dir >= 225 && dir < 235) {
               ox = 46;
               oy = 43;
            } else if (dir >= 235 && dir < 245) {
               ox = 41;
               oy = 46;
            } else if (dir >= 245 && dir < 255) {
               ox = 37;
               oy = 49;
            } else if (dir >= 255 && dir < 265) {
               ox = 30;
               oy = 52;
            } else if (dir >= 265 && dir < 270) {
               ox = 25;
               oy = 52;
            } else if (dir >= 345 && dir < 355) {
               ox = -59;
               oy = 10;
            } else if (dir >= 335 && dir < 345) {
               ox = -57;
               oy = 22;
            } else if (dir >= 325 && dir < 335) {
               ox = -53;
               oy = 32;
            } else if (dir >= 315 && dir < 325) {
               ox = -50;
               oy = 38;
            } else if (dir >= 305 && dir < 315) {
               ox = -46;
               oy = 43;
            } else if (dir >= 295 && dir < 305) {
               ox = -41;
               oy = 46;
            } else if (dir >= 285 && dir < 295) {
               ox = -37;
               oy = 49;
            } else if (dir >= 275 && dir < 285) {
               ox = -30;
               oy = 52;
            } else if (dir > 270 && dir < 275) {
               ox = -25;
               oy = 52;
            } else if (dir >= 5 && dir < 15) {
               ox = -57;
               oy = -7;
            } else if (dir >= 15 && dir < 25) {
               ox = -54;
               oy = -16;
            } else if (dir >= 25 && dir < 35) {
               ox = -50;
               oy = -25;
            } else if (dir >= 35 && dir < 45) {
               ox = -48;
               oy = -28;
            } else if (dir >= 45 && dir < 55) {
               ox = -46;
               oy = -34;
            } else if (dir >= 55 && dir < 65) {
               ox = -41;
               oy = -38;
            } else if (dir >= 65 && dir < 75) {
               ox = -38;
               oy = -40;
            } else if (dir >= 75 && dir < 85) {
               ox = -36;
               oy = -42;
            } else if (dir >= 85 && dir < 90) {
               ox = -30;
               oy = -44;
            } else if (dir >= 165 && dir < 175) {
               ox = 57;
               oy = -7;
            } else if (dir >= 155 && dir < 165) {
               ox = 54;
               oy = -16;
            } else if (dir >= 145 && dir < 155) {
               ox = 50;
               oy = -25;
            } else if (dir >= 135 && dir < 145) {
               ox = 48;
               oy = -28;
            } else if (dir >= 125 && dir < 135) {
               ox = 46;
               oy = -34;
            } else if (dir >= 115 && dir < 125) {
               ox = 41;
               oy = -38;
            } else if (dir >= 105 && dir < 115) {
               ox = 38;
               oy = -40;
            } else if (dir >= 95 && dir < 105) {
               ox = 36;
               oy = -42;
            } else if (dir > 90 && dir < 95) {
               ox = 30;
               oy = -44;
            } else if (dir == 90) {
               if (previousAngle < 90) {
                  ox = -30;
                  oy = -44;
                  --dir;
               } else {
                  ox = 30;
                  oy = -44;
                  ++dir;
               }
            } else if (dir == 270) {
               if (previousAngle < 270) {
                  ox = -25;
                  oy = 52;
                  --dir;
               } else {
                  ox = 25;
                  oy = 52;
                  ++dir;
               }
            }
         } else {
            ox = -58;
            oy = 5;
         }

         int[] result = new int[]{ox, oy, dir};
         offX = result[0];
         offY = result[1];
         this.angle = result[2];
      } else if (this.config().cols == 18) {
         byte ox = 0;
         byte oy = 0;
         if (dir < 355 && dir >= 5) {
            if (dir >= 175 && dir < 185) {
               ox = 58;
               oy = -3;
            } else if (dir >= 185 && dir < 195) {
               ox = 59;
               oy = 9;
            } else if (dir >= 195 && dir < 205) {
               ox = 57;
               oy = 22;
            } else if (dir >= 205 && dir < 215) {
               ox = 55;
               oy = 30;
            } else if (dir >= 215 && dir < 225) {
               ox = 51;
               oy = 35;
            } else if (dir >= 225 && dir < 235) {
               ox = 48;
               oy = 39;
            } else if (dir >= 235 && dir < 245) {
               ox = 43;
               oy = 43;
            } else if (dir >= 245 && dir < 255) {
               ox = 39;
               oy = 46;
            } else if (dir >= 255 && dir < 265) {
               ox = 31;
               oy = 49;
            } else if (dir >= 265 && dir < 270) {
               ox = 25;
               oy = 51;
            } else if (dir >= 345 && dir < 355) {
               ox = -59;
               oy = 9;
            } else if (dir >= 335 && dir < 345) {
               ox = -57;
               oy = 22;
            } else if (dir >= 325 && dir < 335) {
               ox = -55;
               oy = 30;
            } else if (dir >= 315 && dir < 325) {
               ox = -51;
               oy = 35;
            } else if (dir >= 305 && dir < 315) {
               ox = -48;
               oy = 39;
            } else if (dir >= 295 && dir < 305) {
               ox = -43;
               oy = 43;
            } else if (dir >= 285 && dir < 295) {
               ox = -39;
               oy = 46;
            } else if (dir >= 275 && dir < 285) {
               ox = -31;
               oy = 49;
            } else if (dir > 270 && dir < 275) {
               ox = -25;
               oy = 51;
            } else if (dir >= 5 && dir < 15) {
               ox = -54;
               oy = -16;
            } else if (dir >= 15 && dir < 25) {
               ox = -54;
               oy = -18;
            } else if (dir >= 25 && dir < 35) {
               ox = -48;
               oy = -30;
            } else if (dir >= 35 && dir < 45) {
               ox = -44;
               oy = -34;
            } else if (dir >= 45 && dir < 55) {
               ox = -40;
               oy = -40;
            } else if (dir >= 55 && dir < 65) {
               ox = -36;
               oy = -43;
            } else if (dir >= 65 && dir < 75) {
               ox = -31;
               oy = -46;
            } else if (dir >= 75 && dir < 85) {
               ox = -24;
               oy = -49;
            } else if (dir >= 85 && dir < 90) {
               ox = -20;
               oy = -50;
            } else if (dir >= 165 && dir < 175) {
               ox = 54;
               oy = -13;
            } else if (dir >= 155 && dir < 165) {
               ox = 54;
               oy = -18;
            } else if (dir >= 145 && dir < 155) {
               ox = 48;
               oy = -30;
            } else if (dir >= 135 && dir < 145) {
               ox = 44;
               oy = -34;
            } else if (dir >= 125 && dir < 135) {
               ox = 40;
               oy = -40;
            } else if (dir >= 115 && dir < 125) {
               ox = 36;
               oy = -43;
            } else if (dir >= 105 && dir < 115) {
               ox = 31;
               oy = -46;
            } else if (dir >= 95 && dir < 105) {
               ox = 24;
               oy = -49;
            } else if (dir > 90 && dir < 95) {
               ox = 20;
               oy = -50;
            } else if (dir == 90) {
               if (previousAngle < 90) {
                  ox = -20;
                  oy = -50;
                  --dir;
               } else {
                  ox = 20;
                  oy = -50;
                  ++dir;
               }
            } else if (dir == 270) {
               if (previousAngle < 270) {
                  ox = -25;
                  oy = 52;
                  --dir;
               } else {
                  ox = 25;
                  oy = 52;
                  ++dir;
               }
            }
         } else {
            ox = -60;
            oy = -2;
         }

         int[] result = new int[]{ox, oy, dir};
         offX = result[0];
         offY = result[1];
         this.angle = result[2];
      } else if (this.config().cols == 24) {
         offX = 0;
         offY = 0;
         this.angle = dir;
         if (this.caster != null) {
            int partIndex = 66;
            if (this.angle < 25 || this.angle >= 155) {
               if (this.angle >= 205 && this.angle < 335) {
                  partIndex += 6;
               } else if (this.angle >= 165 && this.angle < 175 || this.angle >= 15 && this.angle < 25) {
                  partIndex += 2;
               } else if (this.angle >= 155 && this.angle < 165 || this.angle >= 5 && this.angle < 15) {
                  ++partIndex;
               } else if (this.angle >= 345 && this.angle < 355 || this.angle >= 185 && this.angle < 195) {
                  partIndex += 4;
               } else if (this.angle >= 335 && this.angle < 345 || this.angle >= 195 && this.angle < 205) {
                  partIndex += 5;
               } else {
                  partIndex += 3;
               }
            }

            Vector parts = this.caster.parts;

            for(int i = 0; i < parts.size(); ++i) {
               GoiRong_Part part;
               if ((part = (GoiRong_Part)parts.get(i)).type == 3) {
                  offX = part.options[partIndex].dx;
                  offY = part.options[partIndex].dy + 17;
                  if (this.caster.mount != null) {
                     offY = part.options[partIndex].dy + 20;
                  }

                  if (dir < 90 || dir >= 270) {
                     offX = -offX;
                  }
               }
            }
         }
      }

      // A horizontal direction keeps the beam origin at the caster's height.
      if (dy == 0) {
         offY = 0;
      }

      return new int[]{offX, offY};
   }

   @Override
   public final void paint2(Graphics g) {
      // Nothing is drawn when Utils.hideEffects or config option 11 is set, while inactive, or for
      // kinds 6 and 7 before age 2.
      if (!Utils.hideEffects() && !mConfig.gI().readBoolean(11) && !this.isInactive() && (this.age >= 2 || this.kind != 6 && this.kind != 7)) {
         int offX = 0;
         int offY = 0;
         boolean trailOnly = true;
         int[] beamEnd = null;
         // Effects 63, 65 and 66 are drawn with the hue set to 179, and the hue is reset at the
         // end of paint2.
         if (this.effectId == 63 || this.effectId == 65 || this.effectId == 66) {
            g.setHue(179.0F);
         }

         // Trail rows are drawn from the newest point back. The first rows + trailDelay worth is
         // skipped at speed per point, then each row of collisionData is drawn once at a point,
         // with rows skipped between. With rows 10, trailDelay 5 and speed 5, three points are
         // skipped, one is drawn, then every third point after it.
         if (this.config().collisionData != null && this.config().collisionData.length > 0) {
            ++this.drawFrame;
            int row = 0;
            int wait = this.config().rows + this.config().trailDelay;
            short prevX = this.posX;
            short prevY = this.posY;

            for(int idx = this.trail.size() - 1; idx >= 0; --idx) {
               if (wait > 0) {
                  wait -= this.speed;
               } else {
                  if (row >= this.config().collisionData.length) {
                     break;
                  }

                  GoiRong_Point point = (GoiRong_Point)this.trail.get(idx);
                  int segDx = prevX - point.posX;
                  int segDy = prevY - point.posY;
                  prevX = point.posX;
                  prevY = point.posY;
                  int segAngle = angleOf(segDx, segDy);
                  if (this.config().isPvp) {
                     segAngle = this.spin;
                  }

                  g.smooth = true;
                  short image = this.config().collisionData[row][0];

                  try {
                     // A frame beyond the row's length leaves column 0, as the exception is
                     // swallowed.
                     image = this.config().collisionData[row][this.frame];
                  } catch (Exception e) {
                  }

                  // Tracking kinds and cols 17 draw a beam instead of trail rows: they compute the
                  // origin offset, draw once, and leave the loop.
                  if (this.isTracking() || this.config().cols == 17) {
                     trailOnly = false;
                     int[] offset = this.computeOffset(this.goal.posX, this.goal.posY, this.lastAngle);
                     offX = offset[0];
                     if ((offY = offset[1]) != 0) {
                        this.angle = this.lastAngle;
                     }

                     if (this.config().cols == 24) {
                        if (this.drawFrame < this.config().collisionData[row].length) {
                           ImageCenter.drawRotated(g, this.config().collisionData[row][this.drawFrame], 0, this.startPos.posX + offX, this.startPos.posY + offY, 3);
                        }
                        break;
                     }

                     // The beam runs from the offset origin to trail.get(age), at least 70 long
                     // for effect 81; drawBeam returns its end point for the tip image below.
                     int length = Utils.getRangePositive(this.startPos.posX + offX, this.startPos.posY + offY, ((GoiRong_Point)this.trail.get(this.age)).posX, ((GoiRong_Point)this.trail.get(this.age)).posY);
                     if (this.effectId == 81 && length < 70) {
                        length = 70;
                     }

                     if (length > 0) {
                        beamEnd = GoiRong_Beam.drawBeam(g, image, this.angle, this.startPos.posX + offX, this.startPos.posY + offY, length);
                     }
                     break;
                  }

                  // toSignedAngle turns rotations between 91 and 269 half a turn before drawing.
                  ImageCenter.drawRotated(g, image, toSignedAngle(segAngle), point.posX, point.posY, 3);
                  g.smooth = false;
                  ++row;
                  if (wait <= 0) {
                     wait = this.config().rows;
                  }
               }
            }
         }

         // Cols 21 draws the caster's current pose: at alpha 50 at its own position while heading
         // for goal, then solid at aimPos.
         if (this.config().cols == 21) {
            Vector parts = this.caster.getPartList();
            short poseFrame = this.caster.frame;
            if (this.goal != null) {
               g.setAlpha(50);
               this.caster.drawPose(g, this.posX, this.posY, parts, poseFrame, poseFrame, this.caster.direction == 3);
               g.colorA = 1.0F;
            } else {
               this.caster.drawPose(g, this.aimPos.posX, this.aimPos.posY, parts, poseFrame, poseFrame, this.caster.direction == 3);
            }
         } else if (this.config().cols != 19 && this.config().cols != 20) {
            // The sprite rotates along the last step plus the template's startY. Cols 11 on its
            // path faces its target instead, and spinImage uses spin.
            if (this.config().tileData != null && this.config().tileData.length > 0 && this.config().tileData[0] != null && this.config().tileData[0].length > 0 && this.frame >= 0 && this.frame < this.config().tileData[0].length) {
               short image = this.config().tileData[0][this.frame];
               int moveDx = this.posX - this.startX;
               int moveDy = this.posY - this.startY;
               g.smooth = true;
               int rotation = angleOf(moveDx, moveDy) + this.config().startY;
               if (this.config().cols == 11 && this.currentPoint != null) {
                  moveDx = this.target.posX - this.posX;
                  moveDy = this.target.posY - this.posY;
                  rotation = angleOf(moveDx, moveDy) + this.config().startY;
               }

               if (this.config().spinImage) {
                  rotation = this.spin;
               }

               short[] size = null;
               if (!this.isTracking() && this.config().cols != 17) {
                  size = ImageCenter.drawRotated(g, image, toSignedAngle(rotation), this.posX, this.posY, 3);
               } else if (!trailOnly) {
                  if (this.player.posX < this.startPos.posX + offX) {
                     this.player.lookDir = 2;
                  } else {
                     this.player.lookDir = 3;
                  }

                  this.player.direction = this.player.lookDir;
                  if (this.config().cols == 24) {
                     GoiRong_Beam.drawBeam(g, image, this.angle, this.startPos.posX + offX, this.startPos.posY + offY, Utils.getRangePositive(this.startPos.posX, this.startPos.posY, this.posX, this.posY));
                  } else {
                     if (beamEnd != null) {
                        ImageCenter.drawRotated(g, image, this.angle + 180, beamEnd[0], beamEnd[1], 3);
                     }

                     image = this.config().tileData[1][this.frame];
                     size = ImageCenter.drawRotated(g, image, this.angle, this.startPos.posX + offX, this.startPos.posY + offY, 3);
                  }
               }

               g.smooth = false;
               if (size != null) {
                  this.setSize(size[0], size[1]);
               }
            }
         } else {
            // Cols 19 and 20 draw the caster, alternating between two pose frames every 4 ticks of
            // tick1. One pair is used while sitting on aimPos and another pair while moving,
            // facing by the sign of the last horizontal step.
            Vector parts = this.caster.getPartList();
            if (this.posX == this.aimPos.posX && this.posY == this.aimPos.posY) {
               int poseFrame = DataCenter.gI().tick1 / 4 % 2 + 150;
               this.caster.drawPoseEx(g, this.posX, this.posY, parts, poseFrame, poseFrame, this.caster.direction == 3, true);
            } else {
               int poseFrame = DataCenter.gI().tick1 / 4 % 2 + 152;
               this.caster.drawPoseEx(g, this.posX, this.posY, parts, poseFrame, poseFrame, this.posX - this.startX < 0, true);
            }
         }

         if (this.effectId == 63 || this.effectId == 65 || this.effectId == 66) {
            g.resetHue();
         }
      }
   }

   private void moveStep() {
      // The step grows with idleTicks. The path branch ignores it and places the projectile
      // directly on the next point.
      int step = this.speed + this.idleTicks;
      this.currentPoint = null;
      if (this.path.size() > 0) {
         this.currentPoint = (GoiRong_Point)this.path.remove(0);
         if (this.kind == 25) {
            this.posX = this.player.posX;
            this.posY = (short)(this.player.posY - 80);
         } else {
            this.posX = this.currentPoint.posX;
            this.posY = this.currentPoint.posY;
         }
      } else {
         // When kind 25's queued points run out, it marks the player's attached effect done.
         if (this.kind == 25 && this.player.attachedEffect != null) {
            this.player.attachedEffect.done = true;
         }

         Entity aim = this.target;
         if (this.goal != null) {
            aim = this.goal;
         }

         if (aim != null) {
            // The axis with the larger gap moves a full step and the other moves in proportion,
            // with a minimum of 1 each. With distX 100, distY 40 and step 10, the move is (10, 4).
            // When the larger gap is below one step, the smaller axis takes that gap, and the snap
            // below catches any overshoot.
            if (this.kind != -1 && this.kind != -2) {
               int distX = Utils.positiveNumber(aim.centerX() + this.offsetX - this.posX);
               int distY = Utils.positiveNumber(aim.centerY() - this.posY);
               int stepX = step;
               int stepY = step;
               if (distY > distX) {
                  if (distY / step == 0) {
                     stepX = distY;
                  } else {
                     stepX = distX / (distY / step);
                  }
               } else if (distX / step == 0) {
                  stepY = distX;
               } else {
                  stepY = distY / (distX / step);
               }

               if (stepX <= 0) {
                  stepX = 1;
               }

               if (stepY <= 0) {
                  stepY = 1;
               }

               if (this.posX > aim.centerX() + this.offsetX) {
                  this.posX -= stepX;
               } else if (this.posX < aim.centerX() + this.offsetX) {
                  this.posX += stepX;
               }

               if (this.posY > aim.centerY()) {
                  this.posY -= stepY;
               } else if (this.posY < aim.centerY()) {
                  this.posY += stepY;
               }
            } else {
               // Homing kinds turn their heading toward the aim, then move step * table / 1024
               // along it: at heading 45 with step 10, both x and y move 10 * 707 >> 10 = 6.
               int diffX = aim.centerX() + this.offsetX - this.posX;
               int diffY = aim.centerY() - this.posY;
               this.turnAngle = this.turnToward(diffX, diffY, this.turnAngle);
               int moveX = step * this.tableLookup(sinTable, this.turnAngle, -1) >> 10;
               int moveY = step * this.tableLookup(cosTable, this.turnAngle, 1) >> 10;
               this.posX += moveX;
               this.posY += moveY;
            }
         }

         // If the segment from the previous position to the new one crosses the aim's 10 by 10
         // box, the projectile snaps onto the aim's posX + offsetX and posY. A kind 2 on its last
         // leg snaps offsetX above it instead.
         MyXY from = MyXY.of(this.startX, this.startY);
         MyXY to = MyXY.of(this.posX, this.posY);
         MyXY boxMin = MyXY.of(aim.centerX() + this.offsetX - 5, aim.centerY() - 5);
         MyXY boxMax = MyXY.of(aim.centerX() + this.offsetX + 5, aim.centerY() + 5);
         if (Utils.intersectBox(from, to, boxMin, boxMax) != null) {
            this.posX = (short)(aim.posX + this.offsetX);
            this.posY = aim.posY;
            if (this.kind == 2 && this.goal == null) {
               this.posY = (short)(aim.posY - this.config().offsetX);
            }
         }

         // Tracking kinds point their angle from the aim to startPos, and in their first tick they
         // sit at the beam origin offset.
         if (this.isTracking()) {
            int fromX = this.startPos.posX - aim.centerX();
            int fromY = this.startPos.posY - aim.centerY();
            this.angle = angleOf(fromX, fromY);
            if (this.age <= 1) {
               int dirAngle = angleOf(fromX, fromY);
               int[] offset = this.computeOffset(this.posX, this.posY, dirAngle);
               this.posX = (short)(this.startPos.posX + offset[0]);
               this.posY = (short)(this.startPos.posY + offset[1]);
            }
         }

         this.trail.add(new GoiRong_Point(this.posX, this.posY, true));
      }
   }

   /**
    * Returns whole degrees from 0 to 359 with +y as 90. (10, 10) gives ratio 1024 and index 46,
    * (-10, 10) gives 134, (0, -5) gives 270 and (0, 0) gives 0.
    */
   public static int angleOf(int dx, int dy) {
      if (dx == 0 && dy == 0) {
         return 0;
      } else {
         int deg;
         if (dx != 0) {
            deg = lookupAtanIndex(Math.abs((dy << 10) / dx));
            if (dy >= 0 && dx < 0) {
               deg = 180 - deg;
            }

            if (dy < 0 && dx < 0) {
               deg += 180;
            }

            if (dy < 0 && dx >= 0) {
               deg = 360 - deg;
            }
         } else {
            deg = dy > 0 ? 90 : 270;
         }

         return deg;
      }
   }

   /**
    * A linear scan; the Integer.MAX_VALUE entry at 90 ends it for any ratio, so the fallback 0 is
    * reached only through the loop ending.
    */
   private static int lookupAtanIndex(int ratio) {
      for(int deg = 0; deg <= 90; ++deg) {
         if (atanTable[deg] >= ratio) {
            return deg;
         }
      }

      return 0;
   }

   /**
    * Wraps once only, so results stay in range only for inputs from -360 to 719.
    */
   private static int normalizeAngle(int deg) {
      if (deg >= 360) {
         deg -= 360;
      }

      if (deg < 0) {
         deg += 360;
      }

      return deg;
   }

   /**
    * Folds any angle into the first quadrant and applies the quadrant's sign, with sign choosing
    * how the second and fourth quadrants are signed. With sinTable and sign -1, 120 gives -500 and
    * 300 gives 500; with cosTable and sign 1, 270 gives -1000.
    */
   private int tableLookup(int[] table, int deg, int sign) {
      deg = normalizeAngle(deg);
      if (deg >= 0 && deg < 90) {
         return table[deg];
      } else if (deg >= 90 && deg < 180) {
         return sign * table[180 - deg];
      } else if (deg >= 180 && deg < 270) {
         return -table[deg - 180];
      } else {
         return sign * -table[360 - deg];
      }
   }

   // Turns the current heading at most 15 degrees towards the direction (dx, dy)
   private int turnToward(int dx, int dy, int current) {
      // Works out the wanted direction as angleOf does. It jumps straight to it when the raw
      // difference is under 15, or at least 90 with the aim within 64 pixels (4096 squared);
      // otherwise it turns 15 degrees the shorter way. From 350 toward 10, the difference -340 is
      // below -180, so far from the aim the heading becomes 5.
      int wanted;
      if (dx != 0) {
         wanted = lookupAtanIndex(Math.abs((dy << 10) / dx));
         if (dy >= 0 && dx < 0) {
            wanted = 180 - wanted;
         }

         if (dy < 0 && dx < 0) {
            wanted += 180;
         }

         if (dy < 0 && dx >= 0) {
            wanted = 360 - wanted;
         }
      } else {
         wanted = dy > 0 ? 90 : 270;
      }

      if (Math.abs(wanted - current) >= 90 && dx * dx + dy * dy <= 4096) {
         return wanted;
      } else if (Math.abs(wanted - current) < 15) {
         return wanted;
      } else {
         return wanted - current >= 0 && wanted - current < 180 || wanted - current < -180 ? normalizeAngle(current + 15) : normalizeAngle(current - 15);
      }
   }

   @Override
   public final String hpStr() {
      return null;
   }

   @Override
   public final String name() {
      return null;
   }

   /**
    * Drawing is done in paint2; this leaves paint empty.
    */
   @Override
   public final void paint(Graphics g) {
   }

   @Override
   public final int getTier() {
      // Effect 78 returns 7 and every other effect 1.
      return this.effectId == 78 ? 7 : 1;
   }

   /**
    * Angles from 91 to 179 become deg - 180, and 180 to 269 become deg - 540: 120 maps to -60 and
    * 200 to -340. All others pass unchanged.
    */
   private static int toSignedAngle(int deg) {
      if (deg >= 91 && deg < 180) {
         deg = -(180 - deg);
      } else if (deg >= 180 && deg < 270) {
         deg = -(540 - deg);
      }

      return deg;
   }

   /**
    * Cols 14, 18 and 24 are the beam kinds: pre-run in init, re-aimed in tick, drawn from
    * startPos.
    */
   public final boolean isTracking() {
      return this.config().cols == 14 || this.config().cols == 18 || this.config().cols == 24;
   }

   /**
    * Runs on every arrival that updateHit sees, setting a Mob target's attackDelay back to 20.
    */
   private void resetMobAttackDelay() {
      if (this.target instanceof Mob) {
         ((Mob)this.target).attackDelay = 20;
      }
   }

   /**
    * The per-tick arrival check of a list owner: true once the flight is over (landing its hit
    * on the way).
    */
   public final boolean isFinished() {
      return this.updateHit();
   }

   /** Kinds -1 and -2 steer toward their target from a turning heading. */
   public final boolean isHoming() {
      return this.kind == -1 || this.kind == -2;
   }

   public final boolean hasArrived() {
      // A cleared goal resets this flag, so a true value can turn false again while later legs are
      // still flown.
      return this.finished;
   }
}
