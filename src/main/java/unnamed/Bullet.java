/*
 * A projectile that walks a precomputed path of (xs, ys) points, one point per update call, and
 * reacts to what it meets. The constructors run init, which takes the particle system, map, camera
 * and unit manager from the owning BulletTracker's game, then picks art and behaviour flags from
 * the bullet type and the owner's difficulty. Each update reads the point at pathIndex, emits
 * particles according to those flags, runs type-specific logic, then either advances pathIndex or
 * ends the bullet. A bullet ends through destroy, which hurts a nearby player, changes terrain,
 * spawns impact effects or owner callbacks, and reports to the owner through onBulletRemoved; a
 * bullet that leaves the map bounds reports to the owner without impact effects.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Bullet {
  private static Image bombImage;
  boolean atStart;
  int speed = 10;
  boolean visible = true;
  int angle;
  Sprite sprite = null;
  int bulletGroup;
  int frame;
  private static Image boomerangImage;
  Image currentImage = null;
  private static Image eggImage;
  /**
   * Corner of the player box tested in destroy, taken from a player's position minus (12, 24).
   */
  private int hitBoxX, hitBoxY;
  private static Image meteorImage;
  int bulletId;
  private boolean sparkLit;
  private static ImageLoader itemAtlas;
  public static Image gunIconImage;
  /**
   * Particle positions worked out by spray on either side of the bullet along the owner's firing
   * angle.
   */
  private int sprayX1, sprayX2, sprayY1, sprayY2;
  private boolean sprayFlip;
  private static Image bigMissileImage;
  /**
   * Signed distance from the bullet used by spray; it swings back and forth by sprayStep, changing
   * direction every third call.
   */
  private int sprayAngle;
  private int sprayTick;
  /**
   * Starts at 4 so the first spray step is larger; spray sets it to 2 after that.
   */
  private int sprayStep = 4;
  private int sprayX3, sprayY3;
  private int sprayX4, sprayY4;
  /**
   * Counter shared by checkHitWall, tickExplode, updateFall and the timed types 17 and 19, so a
   * bullet should use only one of these timers.
   */
  private int tickCount;
  private static Image missileImage;
  /**
   * Index of the next waypoint in points that a type 48 bullet has not yet reached.
   */
  private int pointIndex;
  /**
   * Base frame for type 48; it grows by 4 at each waypoint reached.
   */
  private int pointOffset;
  private int frameTick;
  private int selectedFrame;
  private int frameOffset;
  /**
   * Set after a type 49 bullet has held its second-last point for 10 updates.
   */
  boolean pathFinished;
  /**
   * Waypoints built by initPath; only type 48 fills it, so for other types it is empty or null.
   */
  private Vector points;
  private static Image daodatImage;
  private boolean frameSwitching;
  private static Image laserImage;
  private static Image webImage;
  private static Image acidImage;
  private static Image chuotBulletImage;
  private static Image daodat2Image;
  private static Image goldEggImage;
  private static Image acidBlobImage;
  private static Image specialBulletImage;
  public static Image rocketImage;
  private static Image cannonImage;
  /**
   * Direction angle of a type 37 bullet, from MathUtil.angleOf on its last step.
   */
  public int rotation;
  private static Image chainImage;
  /**
   * Counts the updates of an invisible type 15 bullet; it ends at 26.
   */
  int waitTimer;
  private static Image gaBullImage;

  private static Image pitImage;
  /**
   * Index of the player in playerHolder.players that the bullet belongs to; types 5, 36 and 45
   * read that player.
   */
  private byte slot;
  private static Image danImage;
  /**
   * 0 when the bullet is to the right of the current player, otherwise 2; type 37 uses 0 and 3 by
   * direction.
   */
  int animState;
  /**
   * Last position, set only when the bullet leaves the bounds in update and passed to the owner.
   */
  private int lastX, lastY;
  private boolean emitsTrail;
  boolean hitOnce;
  public byte type;
  private static Image starImage;
  BattleCanvas gameState;
  private boolean fading;
  private boolean noDamage;
  private int loopCount;
  private boolean rotates;
  int targetX, targetY;
  boolean returned;
  private boolean emitsDust;
  private boolean explodeAfter;
  private boolean triggered;
  int damage;
  public static byte[] dataBuffer;
  int spareCounter;
  private PlayerManager playerHolder;
  private ParticleSystem effects;
  public short[] xs;
  public short[] ys;
  /**
   * Index of the current path point; update reads it and then advances it by one per call.
   */
  public int pathIndex;
  Camera camera;
  private boolean drawSprite;
  private boolean isSweep;
  private boolean burstOnDestroy;
  private boolean armed;
  private static Image grenadeImage;
  Image bulletImage;
  private boolean exploding;
  int shotCount;
  BulletTracker owner;
  /**
   * Movement angle of the last step, kept for rotating bullets.
   */
  int angleRaw;
  private boolean emitsFx1;
  private boolean faces;
  static Image no;
  int posX;
  int frameIndex;
  private int animCounter;
  int posY;
  private boolean emitsSpark;
  private MapObjectManager map;
  /**
   * Counter for new map object ids; it starts at 200 and is incremented before use, so the first
   * web gets 201.
   */
  public static int nextObjectId;
  // frame of the five-frame "no" strip drawn while atStart
  int animFrame;
  // how far the two halves of a type 49 beam have grown: the first from the first path point by
  // (shotCount, burstCount), the second from the target by (spreadStep, bulletGroup)
  int burstCount;
  int spreadStep;

  static {
    // Every item image is loaded once, when the class loads, and shared by all bullets.
    itemAtlas = new ImageLoader("/item/item");
    bombImage = itemAtlas.load("bomb.png");
    specialBulletImage = itemAtlas.load("specialbullet.png");
    grenadeImage = itemAtlas.load("grenade.png");
    webImage = itemAtlas.load("web.png");
    chainImage = itemAtlas.load("chuoi2.png");
    rocketImage = itemAtlas.load("rocket2.png");
    gaBullImage = itemAtlas.load("gaBull2.png");
    goldEggImage = itemAtlas.load("trungvang.png");
    eggImage = itemAtlas.load("trung2.png");
    chuotBulletImage = itemAtlas.load("chuotBull.png");
    meteorImage = itemAtlas.load("thienthach.png");
    missileImage = itemAtlas.load("13Missile.png");
    pitImage = itemAtlas.load("khoang.png");
    daodatImage = itemAtlas.load("daodat.png");
    daodat2Image = itemAtlas.load("daodat2.png");
    starImage = itemAtlas.load("saobang.png");
    acidBlobImage = itemAtlas.load("chatlong.png");
    danImage = itemAtlas.load("dan.png");
    boomerangImage = itemAtlas.load("boomerang-big.png");
    gunIconImage = itemAtlas.load("gunIcon.png");
    bigMissileImage = itemAtlas.load("bigMissile.png");
    laserImage = itemAtlas.load("laser.png");
    cannonImage = itemAtlas.load("cannon.png");
    // These two images are read directly from resources; on IOException the trace is printed and
    // the images stay null.
    try {
      no = Image.createImage("/effect/no.png");
      acidImage = Image.createImage("/item/axit.png");
    } catch (IOException e) {
      e.printStackTrace();
    }
    dataBuffer = null;
    nextObjectId = 200;
  }

  // Returns the highest point of the path (smallest y).
  private static int[] calculateEndPoint(short[] xs, short[] ys) {
    // Two passes: the first finds the smallest y and the second returns the first index holding
    // it, so the earliest point wins ties. For ys {300, 250, 250, 280} the result is (xs[1], 250).
    // An empty ys array throws at ys[0].
    short minY = ys[0];
    for (int i = 1; i < ys.length; i++) {
      if (ys[i] < minY) {
        minY = ys[i];
      }
    }
    for (int i = 0; i < ys.length; i++) {
      if (ys[i] == minY) {
        return new int[]{xs[i], ys[i]};
      }
    }
    return null;
  }

  public Bullet(byte type, short[] xs, short[] ys, byte slot, BulletTracker owner) {
    init(type, xs, ys, slot, owner);
  }

  /**
   * bulletId is set before init because init uses it to crop the row of an icon sheet for several
   * types.
   */
  public Bullet(byte type, short[] xs, short[] ys, byte slot, int bulletId, BulletTracker owner) {
    this.bulletId = bulletId;
    init(type, xs, ys, slot, owner);
  }

  /**
   * initPath runs after init because it tests the type that init stores.
   */
  public Bullet(byte type, short[] xs, short[] ys, byte slot, short[] pointXs, short[] pointYs, BulletTracker owner) {
    init(type, xs, ys, slot, owner);
    initPath(pointXs, pointYs);
  }

  /**
   * With forward false, types 3, 4 and 20 alternate frames 0 and 1 every two game ticks, type 55
   * steps only on even frames, and the others step by one and wrap at sprite.frameCount. With
   * forward true the frame counts down, type 4 still alternates, and a negative index wraps to the
   * last frame on the next call: with 4 frames the sequence is 0, -1, 3, 2. sprite must be
   * non-null.
   */
  private void animate(boolean forward) {
    if (!forward) {
      if (type == 3) {
        frameIndex = (gameState.tickCounter / 2) % 2;
      } else if (type == 4) {
        frameIndex = (gameState.tickCounter / 2) % 2;
      } else if (type == 20) {
        frameIndex = (gameState.tickCounter / 2) % 2;
      } else if (type != 55 || GameCanvas.frameCount % 2 == 0) {
        frameIndex += 1;
      }
      if (frameIndex == sprite.frameCount) {
        frameIndex = 0;
        return;
      }
      return;
    }
    if (frameIndex < 0) {
      frameIndex = sprite.frameCount - 1;
      return;
    }
    if (type == 4) {
      frameIndex = (gameState.tickCounter / 2) % 2;
      return;
    }
    frameIndex -= 1;
  }

  private void checkHitWall() {
    // Type 25 keeps flying through objects: each hit only spawns debris and applies the map action
    // at the point.
    tickCount += 1;
    if (map.hitsObject(this.posX, this.posY)) {
      effects.addBoundedEffect(this.posX, this.posY, MathUtil.randomSpread(4), MathUtil
         .randomRange(-8, -5), (byte) 2);
      this.map.applyAction(this.posX, this.posY, this.type);
    }
    // The bullet ends beyond either side of the map, below its height, or above y 100.
    if (this.posX < 0 || this.posX > this.map.width || this.posY > this.map.height || this.posY < 100) {
      destroy();
    }
  }

  void destroy() {
    // Read before the type branches because types 31 and 32 hide this player, and the shotFired
    // sync at the end uses it.
    Gunner currentPlayer = playerHolder.getCurrentPlayer();
    // Types 5, 6, 22 and 30 never hurt players on impact.
    if (this.type != 6 && this.type != 5 && this.type != 22 && this.type != 30) {
      Gunner[] players = this.playerHolder.players;
      for (int i = 0; i < players.length; i++) {
        if (players[i] != null) {
          // The impact point is checked against a 34 by 34 box whose corner is at the player's
          // position minus (17, 29); a player at (200, 300) gives a box starting at (183, 271).
          // The loop breaks after the first player hit, so one impact hurts at most one player.
          this.hitBoxX = players[i].posX - 12;
          this.hitBoxY = players[i].posY - 24;
          if (MathUtil.rectsOverlap(this.posX, this.posY, this.hitBoxX - 5, this.hitBoxY - 5, 34, 34)) {

            players[i].hurt(players[i].direction == 0 ? 0 : 2);
            break;
          }
        }
      }
    }
    // Types 4, 13, 14, 16, 23 and 28 hand their impact to owner callbacks instead of the generic
    // explosion below.
    if (this.type == 34) {
      new Effect(this.posX, this.posY, (byte) 1, this.gameState.effectImages, this.gameState.screen);
    } else if (this.type == 4) {
      this.owner.onBombAt(this.posX, this.posY);
    } else if (this.type == 14) {
      this.owner.startCharge(this.posX, this.posY);
    } else if (this.type == 13) {
      this.owner.addSubBullet(this.posX, this.posY);
    } else if (this.type == 23) {
      this.owner.triggerSpiral();
    } else if (this.type == 16) {
      new Effect(this.posX, this.posY, (byte) 0, this.gameState.effectImages, this.gameState.screen);
      this.owner.launchAt(this.posX, this.posY);
    } else if (this.type == 17) {
      // armed is set only by the timed trigger in update, so a type 17 bullet that simply lands
      // makes no onFlick call.
      if (this.armed) {
        this.owner.onFlick(this.posX, this.posY);
      }
      new Effect(this.posX, this.posY, (byte) 0, this.gameState.effectImages, this.gameState.screen);
      this.map.applyAction(this.posX, this.posY, this.type);
    } else if (this.type == 26) {
      System.out.println("VY= 0");
      if (this.burstOnDestroy) {
        this.owner.triggerBurst();
      }
      new Effect(this.posX, this.posY, (byte) 0, this.gameState.effectImages, this.gameState.screen);
      this.map.applyAction(this.posX, this.posY, this.type);
    } else if (this.type == 28) {
      this.owner.triggerHoming();
      new Effect(this.posX, this.posY, (byte) 0, this.gameState.effectImages, this.gameState.screen);
    } else if (this.type == 30) {
      new Effect(this.posX, this.posY, (byte) 1, this.gameState.effectImages, this.gameState.screen);
    } else if (this.type == 5 || this.type == 36) {
      this.playerHolder.setPlayerPosition(this.slot, (short) this.posX, (short) this.posY);
      this.playerHolder.players[this.slot].moving = true;
      this.playerHolder.players[this.slot].canMove = false;
      if (!currentPlayer.blocked) {
        new Effect(this.posX, this.posY, (byte) 1, this.gameState.effectImages, this.gameState.screen);
      } else {
        if (currentPlayer.type == 13) {
          currentPlayer.turnCounter = 0;
          currentPlayer.lockY = 8;
          this.effects.addBoundedEffect(this.posX, this.posY, MathUtil.randomSpread(4), MathUtil
             .randomRange(-8, -5), (byte) 3);
          this.effects.addBoundedEffect(this.posX, this.posY, MathUtil.randomSpread(3), MathUtil
             .randomRange(-8, -4), (byte) 3);
          this.effects.addBoundedEffect(this.posX, this.posY, MathUtil.randomSpread(2), MathUtil
             .randomRange(-8, -4), (byte) 3);
        }
        if (currentPlayer.type == 14) {
          currentPlayer.specialFlag = false;
          currentPlayer.usingItem = false;
        }
      }
    } else if (this.type == 8 || this.type == 56) {
      // Types 8 and 56 leave a web object with a fresh id, drawn 21 px left of and 20 px above the
      // impact point.
      nextObjectId += 1;
      this.map.addObject(new MapObject(nextObjectId, this.posX - 21, this.posY - 20, MapObject.webImage, true, this.map));
      new Effect(this.posX, this.posY, (byte) 1, this.gameState.effectImages, this.gameState.screen);
    } else if (this.type == 57) {
      new Effect(this.posX, this.posY, (byte) 1, this.gameState.effectImages, this.gameState.screen);
    } else if (this.type == 47) {
      new Effect(this.posX, this.posY, (byte) 10, this.gameState.effectImages, this.gameState.screen);
      this.map.applyAction(this.posX, this.posY, this.type);
    } else if (this.type != 53) {
      new StringBuffer("x Last= ").append(this.posX).append(" y Last= ").append(this.posY);
      this.map.applyAction(this.posX, this.posY, this.type);
      // One spark type in count is type 3, the rest are type 2: a 1 in 3 chance by default, and 1
      // in 2 for types 0, 3, 7, 31 and 32.
      int count = 3;
      if (this.type == 0 || this.type == 7 || this.type == 3 || this.type == 31 || this.type == 32) {
        if (this.type == 31 || this.type == 32) {
          this.playerHolder.getCurrentPlayer().visible = false;
        }
        count = 2;
      }
      if (this.type == 31) {
        new Effect(this.posX - 30, this.posY + 5, (byte) 0, this.gameState.effectImages, this.gameState.screen);
        new Effect(this.posX, this.posY, (byte) 0, this.gameState.effectImages, this.gameState.screen);
        new Effect(this.posX + 30, this.posY + 5, (byte) 0, this.gameState.effectImages, this.gameState.screen);
        this.effects.addEffect(this.posX - 30, this.posY + 5, (byte) 4);
        this.effects.addEffect(this.posX, this.posY, (byte) 4);
        this.effects.addEffect(this.posX + 30, this.posY + 5, (byte) 4);
        this.effects.addBoundedEffect(this.posX, this.posY, MathUtil.randomSpread(4),
           MathUtil.randomRange(-8, -5), (byte) 3);
        this.effects.addBoundedEffect(this.posX, this.posY, MathUtil.randomSpread(3),
           MathUtil.randomRange(-8, -4), (byte) 3);
        this.effects.addBoundedEffect(this.posX, this.posY, MathUtil.randomSpread(2),
           MathUtil.randomRange(-8, -4), (byte) 3);
      }
      // Two rounds, each adding one spark to the right and one to the left, so four sparks rise
      // from the impact point.
      for (int sparkCount = 0; sparkCount < 2; sparkCount++) {
        int sparkType = MathUtil.rng.nextInt(count) <= 0 ? 3 : 2;
        if (this.type == 19) {
          sparkType = 8;
        }
        this.effects.addBoundedEffect(this.posX, this.posY, Math.abs(MathUtil
           .randomSpread(4)), -MathUtil.randomRange(8, 10), (byte) sparkType);
        this.effects.addBoundedEffect(this.posX, this.posY, -Math.abs(MathUtil
           .randomSpread(4)), -MathUtil.randomRange(8, 10), (byte) sparkType);
      }
      if (this.type == 3) {
        new Effect(this.posX - 30, this.posY + 5, (byte) 0, this.gameState.effectImages, this.gameState.screen);
        new Effect(this.posX, this.posY, (byte) 0, this.gameState.effectImages, this.gameState.screen);
        new Effect(this.posX + 30, this.posY + 5, (byte) 0, this.gameState.effectImages, this.gameState.screen);
        this.effects.addEffect(this.posX - 30, this.posY + 5, (byte) 4);
        this.effects.addEffect(this.posX, this.posY, (byte) 4);
        this.effects.addEffect(this.posX + 30, this.posY + 5, (byte) 4);
      } else if (this.type == 15) {
        new Effect(this.posX, this.posY + 20, (byte) 0, this.gameState.effectImages, this.gameState.screen);
        this.effects.addEffect(this.posX, this.posY, (byte) 4);
      } else if (this.type != 13) {
        if (this.type == 19) {
          this.effects.addBoundedEffect(this.posX, this.posY, MathUtil.randomSpread(4),
             MathUtil.randomRange(-8, -5), (byte) 10);
        } else if (this.type == 22) {
          new Effect(this.posX - 30, this.posY + 5, (byte) 0, this.gameState.effectImages, this.gameState.screen);
          new Effect(this.posX, this.posY, (byte) 0, this.gameState.effectImages, this.gameState.screen);
          new Effect(this.posX + 30, this.posY + 5, (byte) 0, this.gameState.effectImages, this.gameState.screen);
          this.effects.addBoundedEffect(this.posX, this.posY, MathUtil.randomSpread(4),
             MathUtil.randomRange(-8, -5), (byte) 9);
        } else if (this.type == 35) {
          if (this.playerHolder.getCurrentPlayer().type != 15) {
            new Effect(this.posX - 15, this.posY + 15, (byte) 0, this.gameState.effectImages, this.gameState.screen);
            new Effect(this.posX + 15, this.posY + 15, (byte) 0, this.gameState.effectImages, this.gameState.screen);
          }
        } else if (this.type == 37) {
          // Types 37, 40, 50, 54 and 55 only raise a flag on the game state with the impact
          // position, leaving the visual to the game canvas.
          this.gameState.shaking = true;
          this.gameState.targetX = this.posX;
          this.gameState.targetY = this.posY;
        } else if (this.type == 40) {
          this.gameState.flashing = true;
          this.gameState.hitX = this.posX;
          this.gameState.hitY = this.posY;

        } else if (this.type == 54) {
          this.gameState.bursting = true;
          this.gameState.burstX = this.posX;
          this.gameState.burstY = this.posY;
        } else if (this.type == 50) {
          this.gameState.explosionFlag = true;
          this.gameState.explosionX = this.posX;
          this.gameState.explosionY = this.posY;
          this.camera.shakeType = 2;
        } else if (this.type == 55) {
          this.gameState.blastFlag = true;
          this.gameState.blastX = this.posX;
          this.gameState.blastY = this.posY;
        } else if (this.type == 55) {
          new Effect(this.posX, this.posY, (byte) 15, this.gameState.effectImages, this.gameState.screen);
        } else if (this.type == 54) {
          new Effect(this.posX, this.posY, (byte) 14, this.gameState.effectImages, this.gameState.screen);
        } else if (this.type == 42) {
          // Type 42 queues a spark from each live type 16 gunner not in state 5 to the impact
          // point, then turns on the owner's spark drawing.
          Gunner[] players2 = this.playerHolder.players;
          for (int i2 = 0; i2 < players2.length; i2++) {
            Gunner gunner = players2[i2];
            if (gunner != null && gunner.type == 16 && gunner.state != 5) {
              this.owner.sparks.addElement(new ScrollState(gunner.posX, gunner.posY, this.posX, this.posY));
            }
          }
          this.owner.sparking = true;
        } else if (this.type == 45) {
          // Type 45 draws a linked effect from its own player to the impact point, plus the same
          // flash that type 40 uses.
          this.effects.addLinkedEffect(this.playerHolder.players[this.slot].posX, this.playerHolder.players[this.slot].posY, this.posX, this.posY, 0);
          this.gameState.flashing = true;
          this.gameState.hitX = this.posX;
          this.gameState.hitY = this.posY;
        } else if (this.type == 43) {
          new Effect(this.posX, this.posY, (byte) 7, this.gameState.effectImages, this.gameState.screen);
        } else if (this.type == 44) {
          new Effect(this.posX, this.posY, (byte) 9, this.gameState.effectImages, this.gameState.screen);
        } else if (this.type == 48) {
          new Effect(this.posX, this.posY, (byte) 7, this.gameState.effectImages, this.gameState.screen);
        } else if (this.type == 51) {
          new Effect(this.posX, this.posY, (byte) 12, this.gameState.effectImages, this.gameState.screen);
        } else if (this.type != 53) {
          // At difficulty 0 one explosion is shown (effect 9 for type 49). At other difficulties
          // each type has its own effect and the camera shakes with shake type 2.
          if (this.owner.difficulty == 0) {
            if (this.type == 49) {
              new Effect(this.posX, this.posY, (byte) 9, this.gameState.effectImages, this.gameState.screen);
            } else {
              new Effect(this.posX, this.posY, (byte) 0, this.gameState.effectImages, this.gameState.screen);
              this.effects.addEffect(this.posX, this.posY, (byte) 4);
            }
          } else {
            if (this.type == 0) {
              new Effect(this.posX, this.posY, (byte) 0, this.gameState.effectImages, this.gameState.screen);
              new Effect(this.posX - 35, this.posY, (byte) 0, this.gameState.effectImages, this.gameState.screen);
              new Effect(this.posX + 35, this.posY, (byte) 0, this.gameState.effectImages, this.gameState.screen);
            } else if (this.type == 10) {
              new Effect(this.posX, this.posY, (byte) 7, this.gameState.effectImages, this.gameState.screen);
            } else if (this.type == 49) {
              int k = 0;
              while (k < 3) {
                // Three sparks fall on the impact point from random x positions across the visible
                // screen width, starting at y 0.
                this.owner.sparks.addElement(new ScrollState(MathUtil.randomRange(this.camera.posX, this.gameState.screen.width + this.camera.posX), 0, this.posX, this.posY));
                k++;
              }
              this.owner.sparking = true;
              new Effect(this.posX, this.posY, (byte) 0, this.gameState.effectImages, this.gameState.screen);
            } else if (this.type != 20 && this.type != 9) {
              new Effect(this.posX, this.posY, (byte) 0, this.gameState.effectImages, this.gameState.screen);
              this.effects.addEffect(this.posX, this.posY, (byte) 4);
            } else {
              new Effect(this.posX, this.posY, (byte) 7, this.gameState.effectImages, this.gameState.screen);
            }
            this.camera.shakeType = 2;
          }
        }
      }
      if (this.owner.hasSubBullets) {
        System.out.println("voi rong ");
        Vector tornadoes = this.owner.subBullets;
        for (int i2 = 0; i2 < tornadoes.size(); i2++) {
          Droplet tornado = (Droplet) tornadoes.elementAt(i2);
          if (this.posX < tornado.posX + 10) {
            tornado.getClass();
          }
        }
      }
      Sound.play(0);
    }
    // Type 15 is excluded because update reports its removal itself once waitTimer reaches 26.
    if (this.type != 15) {
      // The second argument is true here, whereas the out-of-bounds exit in update passes false.
      this.owner.onBulletRemoved(this, true, this.posX, this.posY, this.lastX, this.lastY, this.slot);
    }
    // Only the first bullet to end after a shot syncs player positions, because the flag is
    // cleared here.
    if (currentPlayer.shotFired) {
      this.playerHolder.syncPositions();
      currentPlayer.shotFired = false;
    }
  }

  private void spray(int flag) {
    // Starting from 0 with flip false, sprayAngle goes -4, -6, -8, then -6, -4, -2, then -4, ...,
    // swinging between -8 and -2.
    if (this.sprayFlip) {
      this.sprayAngle += this.sprayStep;
    } else {
      this.sprayAngle -= this.sprayStep;
    }
    this.sprayStep = 2;
    // Cos and sin of the owner's firing angle are multiplied by sprayAngle and shifted right by
    // 10. The second point mirrors the first through the bullet, with x subtracted and y added.
    this.sprayX1 = this.posX + ((MathUtil.cos(MathUtil.toIndex(this.owner.angleDeg)) * this.sprayAngle) >> 10);
    this.sprayY1 = this.posY - ((MathUtil.sin(MathUtil.toIndex(this.owner.angleDeg)) * this.sprayAngle) >> 10);
    this.sprayX2 = this.posX - ((MathUtil.cos(MathUtil.toIndex(this.owner.angleDeg)) * this.sprayAngle) >> 10);
    this.sprayY2 = this.posY - (-((MathUtil.sin(MathUtil.toIndex(this.owner.angleDeg)) * this.sprayAngle) >> 10));
    this.effects.addEffect(this.sprayX1, this.sprayY1, (byte) (flag == 0 ? 7 : 13));
    this.effects.addEffect(this.sprayX2, this.sprayY2, (byte) (flag == 0 ? 7 : 13));
    if (flag == 1) {
      // Flag 1 (type 40) adds a second pair at twice the distance, using a shift of 9 instead of
      // 10.
      this.sprayX3 = this.posX + ((MathUtil.cos(MathUtil.toIndex(this.owner.angleDeg)) * this.sprayAngle) >> 9);
      this.sprayY3 = this.posY - ((MathUtil.sin(MathUtil.toIndex(this.owner.angleDeg)) * this.sprayAngle) >> 9);
      this.sprayX4 = this.posX - ((MathUtil.cos(MathUtil.toIndex(this.owner.angleDeg)) * this.sprayAngle) >> 9);
      this.sprayY4 = this.posY - (-((MathUtil.sin(MathUtil.toIndex(this.owner.angleDeg)) * this.sprayAngle) >> 9));
      this.effects.addEffect(this.sprayX3, this.sprayY3, (byte) 7);
      this.effects.addEffect(this.sprayX4, this.sprayY4, (byte) 7);
    }
    // The direction of the swing flips after every third call.
    this.sprayTick += 1;
    if (this.sprayTick == 3) {
      this.sprayTick = 0;
      this.sprayFlip = !this.sprayFlip;
    }
  }

  private void tickExplode() {
    if (this.exploding) {
      this.tickCount += 1;
      // The bullet is destroyed 20 updates after exploding is set, while it sits at its last
      // point.
      if (this.tickCount == 20) {
        this.tickCount = 0;
        destroy();
      }
    }
  }

  private void tickSmoke(byte smokeType) {
    // An effect appears on every fourth call, when the counter goes from 3 to 4, and the counter
    // then restarts at 0.
    this.animCounter += 1;
    if (this.animCounter > 3) {
      this.effects.addEffect(this.posX, this.posY, smokeType);
      this.animCounter = 0;
    }
  }

  private void updateAnimState() {
    if (this.posX > this.playerHolder.getCurrentPlayer().posX) {
      this.animState = 0;
    } else {
      this.animState = 2;
    }
  }

  private void updateFall() {
    // Type 30 sinks 2 px per update. Each update that finds an object applies the map action 5 px
    // above the bullet and throws two debris particles.
    this.posY += 2;
    if (this.map.hitsObject(this.posX, this.posY)) {
      this.map.applyAction(this.posX, this.posY - 5, this.type);
      this.effects.addBoundedEffect(this.posX, this.posY, MathUtil.randomSpread(5),
         MathUtil.randomSpread(5), (byte) 2);
      this.effects.addBoundedEffect(this.posX, this.posY, -MathUtil.randomSpread(5), MathUtil
         .randomSpread(5), (byte) 2);
    }
    this.tickCount += 1;
    if (this.tickCount == 0) {
      destroy();
    }
  }

  /**
   * Takes every game reference from the owner, so owner.game must already be set. xs and ys must
   * hold at least one point, because the bullet starts at index 0.
   */
  private void init(byte type, short[] xs, short[] ys, byte slot, BulletTracker owner) {
    this.owner = owner;
    this.gameState = owner.game;
    this.effects = this.gameState.particles;
    this.map = this.gameState.mapView;
    this.camera = this.gameState.camera;
    this.playerHolder = this.gameState.unitManager;
    this.type = type;
    this.slot = slot;
    this.xs = xs;
    this.ys = ys;
    this.posX = this.xs[0];
    this.posY = this.ys[0];
    this.bulletImage = null;
    // Difficulty 0 and 1 choose different art for many types. A type with no case keeps no sprite,
    // no image and no flags.
    byte variant = owner.difficulty;
    switch (type) {
      case 0: {
        if (variant == 0) {
          currentImage = CompositeSprite.icons[0];
          emitsSpark = true;
          sprite = null;
        }
        if (variant == 1) {
          emitsTrail = true;
          sprite = new Sprite(cannonImage, 14, 14);
          drawSprite = true;
          currentImage = null;
        }
        break;
      }
      case 1: {
        // bulletId chooses which row of the icon sheet is used, so it must be set before init.
        this.bulletImage = GameCanvas.cropRow(CompositeSprite.icons[1], bulletId);
        this.rotates = true;
        this.emitsFx1 = true;
        break;
      }
      case 2: {
        if (variant == 0) {
          this.sprite = new Sprite(CompositeSprite.icons[2], 16, 16);
          this.sprite.frameCount = 2;
          this.drawSprite = true;
        }
        if (variant == 1) {
          this.sprite = new Sprite(CompositeSprite.icons[2], 16, 16);
          this.sprite.frameCount = 2;
          this.drawSprite = true;
        }
        break;
      }
      case 3: {
        this.sprite = new Sprite(bombImage, 24, 24);
        this.drawSprite = true;
        this.emitsDust = true;
        break;
      }
      case 4:
      case 16: {
        this.sprite = new Sprite(specialBulletImage, 32, 32);
        this.emitsFx1 = true;
        this.drawSprite = true;
        break;
      }
      case 5:
      case 36: {
        this.sprite = new Sprite(specialBulletImage, 32, 32);
        if (!this.playerHolder.getCurrentPlayer().blocked) {
          this.emitsFx1 = true;
        }
        break;
      }
      case 6: {
        this.sprite = new Sprite(CompositeSprite.icons[5], 20, 20);
        this.sprite.frameCount = 4;
        this.drawSprite = true;
        break;
      }
      case 7:
      case 31: {
        this.sprite = new Sprite(grenadeImage, 8);
        // Types 7, 31, 8 and 56 animate forward when they start right of the current player, and
        // backward (explodeAfter) otherwise.
        setFlagByDistance();
        this.emitsFx1 = true;
        break;
      }
      case 8:
      case 56: {
        this.sprite = new Sprite(webImage, 12, 12);
        setFlagByDistance();
        this.emitsFx1 = true;
        break;
      }
      case 9: {
        if (variant == 0) {
          Image image = GameCanvas.cropRow(CompositeSprite.icons[3], bulletId);
          this.sprite = new Sprite(image, 4);
        }
        if (variant == 1) {
          this.sprite = new Sprite(chainImage, 4);
        }
        updateAnimState();
        this.drawSprite = true;
        break;
      }
      case 10: {
        if (variant == 0) {
          this.bulletImage = GameCanvas.cropRow(CompositeSprite.icons[4], bulletId);
          this.rotates = true;
        }
        if (variant == 1) {
          this.bulletImage = GameCanvas.cropRow(CompositeSprite.icons[4], bulletId);
          this.rotates = true;
          this.emitsTrail = true;
        }
        break;
      }
      case 11: {
        if (variant == 0) {
          this.sprite = new Sprite(CompositeSprite.icons[5], 20, 20);
          this.sprite.frameCount = 4;
          this.emitsDust = true;
          this.drawSprite = true;
        }
        if (variant == 1) {
          // Variant 1 of type 11 ignores the given id and uses 0.
          this.bulletId = 0;
          this.sprite = new Sprite(danImage, 18, 18);
          this.emitsFx1 = true;
          this.drawSprite = true;
        }
        break;
      }
      case 12: {
        this.sprite = new Sprite(CompositeSprite.icons[5], 20, 20);
        this.sprite.frameCount = 4;
        this.emitsDust = true;
        this.drawSprite = true;
        break;
      }
      case 13: {
        this.noDamage = true;
        break;
      }
      case 14:
      case 40: {
        this.isSweep = true;
        break;
      }
      case 15: {
        this.fading = true;
        this.visible = false;
        break;
      }
      case 17:
      case 18: {
        if (variant == 0) {
          Image image = GameCanvas.cropRow(CompositeSprite.icons[8], bulletId);
          this.sprite = new Sprite(image, 8);
        }
        if (variant == 1) {
          Image image = GameCanvas.cropRow(CompositeSprite.icons[8], bulletId);
          this.sprite = new Sprite(image, 8);
          this.emitsTrail = true;
        }
        this.drawSprite = true;
        this.faces = true;
        break;
      }
      case 19: {
        if (variant == 0) {
          this.bulletImage = GameCanvas.cropRow(CompositeSprite.icons[6], bulletId);
        }
        if (variant == 1) {
          this.bulletImage = gaBullImage;
          this.sparkLit = true;
          this.emitsSpark = true;
        }
        this.rotates = true;
        break;
      }
      case 20: {
        if (variant == 0) {
          this.sprite = new Sprite(goldEggImage, 12, 11);
        }
        if (variant == 1) {
          this.sprite = new Sprite(eggImage, 20, 20);
        }
        this.drawSprite = true;
        break;
      }
      case 21: {
        if (variant == 0) {
          Image image = GameCanvas.cropRow(CompositeSprite.icons[7], bulletId);
          this.sprite = new Sprite(image, 4);
          this.drawSprite = true;
        }
        if (variant == 1) {
          this.sprite = new Sprite(boomerangImage, 4);
          this.drawSprite = true;
          this.emitsTrail = true;
        }
        break;
      }
      case 22: {
        this.sprite = new Sprite(chuotBulletImage, 25, 13);
        this.drawSprite = true;
        this.faces = true;
        break;
      }
      case 23: {
        this.sprite = new Sprite(starImage, 15, 15);
        this.drawSprite = true;
        this.rotates = true;
        break;
      }
      case 24: {
        this.sprite = new Sprite(meteorImage, 27, 28);
        this.drawSprite = true;
        break;
      }
      case 25: {
        this.sprite = new Sprite(daodatImage, 16, 16);
        this.drawSprite = true;
        break;
      }
      case 26:
      case 27:
      case 33: {
        this.bulletImage = rocketImage;
        this.rotates = true;
        this.emitsFx1 = true;
        break;
      }
      case 28: {
        this.sprite = new Sprite(missileImage, 23, 23);
        this.drawSprite = false;
        break;
      }
      case 29: {
        this.bulletImage = rocketImage;
        this.rotates = true;
        break;
      }
      case 30: {
        this.sprite = new Sprite(pitImage, 32, 32);
        this.drawSprite = true;
        break;
      }
      case 32:
      case 41: {
        this.currentImage = null;
        this.emitsFx1 = true;
        break;
      }
      case 34: {
        this.noDamage = true;
        break;
      }
      case 37: {
        this.sprite = new Sprite(bigMissileImage, 18, 39);
        this.drawSprite = true;
        break;
      }
      case 43: {
        this.currentImage = Gunner.bombImage;
        break;
      }
      case 44: {
        this.sprite = new Sprite(laserImage, 19, 19);
        this.rotates = true;
        break;
      }
      case 47: {
        this.sprite = new Sprite(acidImage, 15, 15);
        this.rotates = true;
        break;
      }
      case 48: {
        this.sprite = new Sprite(null, 14, 14);
        break;
      }
      case 49: {
        new StringBuffer("ID BULLET= ").append(bulletId);
        this.currentImage = CompositeSprite.icons[9];
        if (this.gameState.mode == 0) {
          this.emitsSpark = true;
        }
        // Stores the colour sampled from this bullet's row of the icon sheet, or the fallback
        // value from sampleColor.
        this.damage = sampleColor(GameCanvas.cropRow(this.currentImage, bulletId));
        break;
      }
      case 51:
      case 53: {
        this.emitsSpark = true;
        break;
      }
      case 52: {
        this.sprite = new Sprite(daodat2Image, 24, 24);
        this.drawSprite = true;
        break;
      }
      case 54: {
        this.sprite = new Sprite(starImage, 15, 15);
        this.drawSprite = true;
        this.rotates = true;
        break;
      }
      case 55: {
        this.sprite = new Sprite(acidBlobImage, 20, 20);
        this.drawSprite = true;
        this.currentImage = null;
        break;
      }
      case 57: {
        this.noDamage = true;
        break;
      }
      default:
        break;
    }
    if (this.sprite == null && this.currentImage != null) {
      currentImage.getWidth();
      currentImage.getHeight();
    }
    if (type == 49) {
      // Type 49 aims at the highest point of its path; see calculateEndPoint.
      this.targetX = calculateEndPoint(xs, ys)[0];
      this.targetY = calculateEndPoint(xs, ys)[1];
    }
    // Each new bullet first clears camera shake. Types 31, 32 and 35 then explode at once at their
    // start point, and the camera shakes unless the current gunner is type 15.
    this.gameState.camera.shakeType = 0;
    Gunner gunner = this.playerHolder.getCurrentPlayer();
    if (this.type == 31 || this.type == 32 || this.type == 35) {
      destroy();
      if (gunner.type != 15) {
        this.gameState.camera.shakeType = 2;
      }
    }
    // For gunner types 13 and 14, a type 36 bullet copies its last path x into the gunner's
    // shotCount and is marked returned.
    if (gunner.type == 13) {
      gunner.lockX = -5;
      gunner.lockY = 5;
      if (this.type == 36) {
        gunner.turnCounter = 1;
        gunner.shotCount = this.xs[this.xs.length - 1];
        this.returned = true;
      }
    }
    if (gunner.type == 14 && this.type == 36) {
      gunner.shotCount = this.xs[this.xs.length - 1];
      gunner.usingItem = true;
      this.returned = true;
    }
    // Launch effect at the start point: at difficulty 1 an Effect (except types 11 and 18),
    // otherwise a particle (except types 42 and 47).
    if (owner.difficulty == 1) {
      if (!(this.type == 11 || this.type == 18)) {
        new Effect(this.xs[0], this.ys[0], (byte) 0, this.gameState.effectImages, this.gameState.screen);
      }
    } else if (!(this.type == 42 || this.type == 47)) {
      this.effects.addEffect(this.xs[0], this.ys[0], (byte) 0);
    }
    if (this.type == 45) {
      // Type 45 pauses the screen and clears its last key.
      this.gameState.screen.paused = true;
      this.gameState.screen.lastKey = 0;
    }
    // Sound 1 plays on launch; destroy plays sound 0 on a generic impact.
    Sound.play(1);
  }

  private void initPath(short[] xs, short[] ys) {
    // The list is created for every bullet, but only type 48 gets waypoints; they are compared
    // with path points in update to switch frames.
    this.points = new Vector();
    if (this.type == 48) {
      for (int i = 0; i < xs.length; i++) {
        this.points.addElement(new ScrollState(xs[i], ys[i]));
      }
    }
    new StringBuffer("POSTION LENGHT= ").append(this.points.size());
  }

  /**
   * The types listed here are the ones whose impact destroy hands to an owner callback (4, 14, 16,
   * 23, 28).
   */
  public static boolean isChargeType(int type) {
    switch (type) {
      case 4:
      case 14:
      case 16:
      case 23:
      case 28:
        return true;
      default:
        return false;
    }
  }

  /**
   * Types 17 and 19 count updates in tickCount and act when it equals the owner's triggerTick.
   */
  public static boolean isTimedType(int type) {
    if (type == 17 || type == 19) {
      return true;
    }
    return false;
  }

  /**
   * Turns a byte code into a bullet type; 9 gives 49, 4 gives 10, and any code not listed gives 0.
   */
  public static byte mapType(byte b) {
    if (b == 6) {
      return (byte) 19;
    } else if (b == 1) {
      return (byte) 1;
    } else if (b == 2) {
      return (byte) 2;
    } else if (b == 0) {
      return (byte) 0;
    } else if (b == 4) {
      return (byte) 10;
    } else if (b == 7) {
      return (byte) 21;
    } else if (b == 5) {
      return (byte) 11;
    } else if (b == 9) {
      return (byte) 49;
    } else if (b == 10) {
      return (byte) 48;
    } else if (b == 8) {
      return (byte) 17;
    } else if (b == 14) {
      return (byte) 33;
    } else if (b == 3) {
      return (byte) 9;
    } else if (b == 15) {
      return (byte) 37;
    } else {
      return (byte) 0;
    }
  }

  public final void update() {
    int oldX = this.posX;
    int oldY = this.posY;
    // The position comes from pathIndex before any check; pathIndex moves on only at the end of
    // this method.
    this.posX = this.xs[this.pathIndex];
    this.posY = this.ys[this.pathIndex];
    if (this.type == 49) {
      // When both of the owner's sides are active, a type 49 bullet stops at its second-last point
      // and returns early on every update, so pathIndex stops advancing. After 10 such updates it
      // sets pathFinished and restarts the count. Otherwise it is destroyed on reaching its last
      // point.
      if (this.owner.leftActive != 0 && this.owner.rightActive != 0) {
        if (this.pathIndex == this.xs.length - 2) {
          this.targetX = this.xs[this.pathIndex];
          this.targetY = this.ys[this.pathIndex];
          if (this.targetX < 0 || this.targetX > this.map.width) {
            destroy();
          }
          this.loopCount += 1;
          if (this.loopCount == 10) {
            this.loopCount = 0;
            this.pathFinished = true;
          }
          return;
        }
      } else if (this.pathIndex == this.xs.length - 1) {
        destroy();
        return;
      }
    }
    // No spark particles are shown in game mode 2.
    if (this.gameState.mode != 2 && this.emitsSpark) {
      this.effects.addEffect(this.posX + MathUtil.randomRange(-3, 3), this.posY + MathUtil
         .randomRange(-3, 3), (byte) 19);
    }
    // pathIndex is raised to at least 1 so index - 1 is valid; a blocked current player is dragged
    // one point behind the bullet.
    if (this.type == 36) {
      if (this.pathIndex <= 0) {
        this.pathIndex = 1;
      }
      Gunner chainLocked = this.playerHolder.getCurrentPlayer();
      if (chainLocked.blocked) {
        chainLocked.posX = this.xs[this.pathIndex - 1];
        chainLocked.posY = this.ys[this.pathIndex - 1];
      }
    }
    // An index beyond the path is clamped to the last point; the bullet then ends there, except
    // type 28, which stays and starts its explosion timer.
    if (this.pathIndex > this.xs.length - 1) {
      this.pathIndex = this.xs.length - 1;
      if (this.type == 27) {
        new Effect(this.posX, this.posY, (byte) 0, this.gameState.effectImages, this.gameState.screen);
      }
      resetFlags();
      this.posX = this.xs[this.pathIndex];
      this.posY = this.ys[this.pathIndex];
      if (this.type != 28) {
        destroy();
      }
      if (this.type == 28) {
        this.exploding = true;
        this.drawSprite = true;
      }
    }
    if (this.emitsFx1) {
      tickSmoke((byte) 0);
    }
    if (this.emitsDust) {
      tickSmoke((byte) 1);
    }
    if (this.emitsTrail) {
      // A trail particle at a random offset of up to 7 px in each direction.
      int ox = MathUtil.randomRange(-7, 7);
      int oy = MathUtil.randomRange(-7, 7);
      this.effects.addEffect(this.posX + ox, this.posY + oy, (byte) 21);
    }
    // atStart is set when the bullet passes exactly through the current player's start point.
    if (this.posX == this.playerHolder.getCurrentPlayer().startX && this.posY == this.playerHolder.getCurrentPlayer().startY) {
      new Effect(this.posX, this.posY, (byte) 0, this.gameState.effectImages, this.gameState.screen);
      this.atStart = true;
    }
    if (this.type == 48 && this.pointIndex < this.points.size()) {
      ScrollState entry = (ScrollState) this.points.elementAt(this.pointIndex);
      int nextX = entry.x;
      int nextY = entry.y;
      int frameOffset;
      // Ends of path segments where the quadrant is 0 or 1 use frame offset 3; any other
      // result uses 1. Each waypoint reached moves the base frame on by 4.
      int flip = Particle.quadrant(oldX, oldY, this.posX, this.posY);
      if (flip != 0 && flip != 1) {
        frameOffset = 1;
      } else {
        frameOffset = 3;
      }
      // On reaching a waypoint the frame is 0 + frameOffset + pointOffset for two updates, then
      // drops to pointOffset. At the second waypoint with quadrant 2, pointOffset becomes 8 and
      // the frame is 9, 9, then 8.
      if (this.posX == nextX && this.posY == nextY) {
        this.selectedFrame = 0;
        this.frameOffset = frameOffset;
        this.frameSwitching = true;
        this.pointIndex += 1;
        this.pointOffset += 4;
      }
    }
    if (this.frameSwitching) {
      this.frameIndex = this.selectedFrame + this.frameOffset + this.pointOffset;
      this.frameTick += 1;
      if (this.frameTick == 3) {
        this.frameTick = 0;
        this.frameSwitching = false;
        this.frameIndex = this.pointOffset;
      }
      new StringBuffer("CURR FRAME= ").append(this.frameIndex);
    }
    // A bullet that jumps 10 px or more on an axis gets an extra spark halfway along the jump, so
    // the spark trail has no gaps.
    if (this.emitsSpark && (Math.abs(this.posX - oldX) >= 10 || Math.abs(this.posY - oldY) >= 10)) {
      this.effects.addEffect(((this.posX + oldX) / 2) + MathUtil.randomRange(-3, 3), ((this.posY + oldY) / 2) + MathUtil
         .randomRange(-3, 3), (byte) 19);
    }
    // Type 19 at difficulty 1 throws a spark on every tenth game frame.
    if (this.sparkLit && GameCanvas.frameCount % 10 == 0) {
      this.effects.addBoundedEffect(this.posX, this.posY, MathUtil.randomSpread(4), MathUtil
         .randomRange(-8, -5), (byte) 8);
    }
    if (this.emitsTrail) {
      int ox = MathUtil.randomRange(-7, 7);
      int oy = MathUtil.randomRange(-7, 7);
      if (Math.abs(this.posX - oldX) >= 10 || Math.abs(this.posY - oldY) >= 10) {
        this.effects.addEffect(((this.posX + oldX) / 2) + ox, ((this.posY + oldY) / 2) + oy, (byte) 21);
      }
    }
    if (isTimedType(this.type)) {
      this.tickCount += 1;
      new StringBuffer("TIME COUNT= ").append(this.tickCount).append(" FORCE2= ").append(this.owner.triggerTick);
      // Triggers fire only when the owner repeats. Type 17 arms, adds 3 to the owner's active
      // count and ends, and destroy then calls onFlick. Type 19 hands its position to setSwipe and
      // flies on.
      if (this.owner.repeats > 1) {
        if (this.tickCount == this.owner.triggerTick && this.type == 17) {
          this.armed = true;
          this.owner.activeCount += 3;
          destroy();
        }
        if (this.tickCount == this.owner.triggerTick && this.type == 19) {
          this.owner.setSwipe(this.posX, this.posY);
        }
      }
    }
    if (this.isSweep) {
      if (this.type == 14) {
        spray(0);
      }
      if (this.type == 40) {
        spray(1);
      }
    }
    // Type 25 checks walls on every update; type 52 hits objects without ending.
    if (this.type == 25) {
      checkHitWall();
    }
    if (this.type == 52 && this.map.hitsObject(this.posX, this.posY)) {
      this.effects.addBoundedEffect(this.posX, this.posY, MathUtil.randomSpread(4),
         MathUtil.randomRange(-8, -5), (byte) 2);
      new Effect(this.posX, this.posY, (byte) 0, this.gameState.effectImages, this.gameState.screen);
      this.map.applyAction(this.posX, this.posY, this.type);
    }
    if (this.type == 28) {
      tickExplode();
    }
    if (this.type == 30) {
      updateFall();
    }
    // Types 13, 34 and 57 leave an effect of kind 1 at each point.
    if (this.noDamage) {
      this.effects.addEffect(this.posX, this.posY, (byte) 1);
    }
    if (this.rotates) {
      // The movement angle becomes one of 16 frames: angle 90 gives (90 * 2) / 45 = 4. Type 44
      // folds frames 8 to 15 back onto 7 to 0.
      int angle = MathUtil.angleOf(this.posX - oldX, this.posY - oldY);
      this.frameIndex = (angle << 1) / 45;
      this.angleRaw = angle;
      if (this.type == 44 && this.frameIndex > 7) {
        this.frameIndex = 15 - this.frameIndex;
      }
    }
    if (this.faces) {
      updateAnimState();
    }
    if (this.drawSprite) {
      // Type 37 sets animState and an exhaust particle, 15 px below or above the bullet on every
      // other frame, from whether it moves at -90/270 or at 90.
      if (this.type == 37) {
        this.rotation = MathUtil.angleOf(this.posX - oldX, this.posY - oldY);
        if (this.rotation == -90 || this.rotation == 270) {
          this.animState = 0;
          if (GameCanvas.frameCount % 2 == 0) {
            this.effects.addEffect(this.posX, this.posY + 15, (byte) 15);
          }
        }
        if (this.rotation == 90) {
          this.animState = 3;
          if (GameCanvas.frameCount % 2 == 0) {
            this.effects.addEffect(this.posX, this.posY - 15, (byte) 15);
          }
        }
      }
      // Sprites whose drawSprite is set animate forward; explodeAfter grenades and webs animate
      // backward.
      animate(false);
    } else if (this.explodeAfter) {
      animate(true);
    }
    // Type 4 shows the path in mode 0; the out-of-bounds exit below clears the flag.
    if (this.type == 4 && this.gameState.mode == 0) {
      this.gameState.showingPath = true;
    }
    if (this.type == 23 || this.type == 54) {
      this.effects.addEffect(this.posX - MathUtil.randomSpread(5), this.posY - MathUtil
         .randomSpread(5), (byte) 11);
      this.effects.addEffect(this.posX + MathUtil.randomSpread(5), this.posY + MathUtil
         .randomSpread(5), (byte) 11);
      this.effects.addEffect(this.posX + MathUtil.randomSpread(5), this.posY - MathUtil
         .randomSpread(5), (byte) 11);
    }
    if (this.type == 15) {
      // An invisible type 15 bullet runs destroy at waitTimer 5 and 8, so its impact repeats
      // twice, and reports its own removal at 26.
      if (!this.visible) {
        this.waitTimer += 1;
        if (this.waitTimer == 26) {
          this.owner.onBulletRemoved(this, true, this.posX, this.posY, this.lastX, this.lastY, this.slot);
          return;
        }
        if (this.waitTimer == 5 || this.waitTimer == 8) {
          this.fading = true;
        }
      }
      if (this.fading) {
        this.fading = false;
        destroy();
      }
    }
    // A pending map action is tried once per bullet at its current point; type 0 uses kind 1,
    // others kind 0.
    if (this.map.hasPendingAction && !this.triggered) {
      int placeKind = 0;
      if (this.type == 0) {
        placeKind = 1;
      }
      if (this.map.tryPlace(this.posX, this.posY, (byte) placeKind)) {
        this.triggered = true;
      }
    }
    // Horizontal margin beyond the map: 100 px, or 500 for type 19. On a 1000 px map a type 19
    // bullet stays in play up to x 1500. Below the map the margin is always 100 px, and there is
    // no upper bound.
    int range = this.type != 19 ? 100 : 500;
    if (this.posX >= (-range) && this.posX <= this.map.width + range && this.posY <= this.map.height + 100) {
      // While points remain, the only thing left to do is advance the index for the next update.
      if (this.pathIndex < this.xs.length - 1) {
        this.pathIndex += 1;
        return;
      }
      // Type 28 stays at its last point and explodes on a timer (tickExplode).
      if (this.type == 28) {
        this.exploding = true;
        this.drawSprite = true;
        return;
      }
      // A type 26 bullet that finishes its path sets burstOnDestroy before destroy when the owner
      // repeats, so destroy calls triggerBurst.
      if (this.type == 26) {
        if (this.owner.repeats != 1) {
          this.burstOnDestroy = true;
          this.owner.activeCount = 5;
        } else {
          this.owner.activeCount = 1;
        }
      }
      // Any other type ends with its impact at its last point.
      destroy();
      return;
    }
    if (this.gameState.showingPath) {
      this.gameState.showingPath = false;
    }
    // A bullet that leaves the bounds ends without destroy: no damage and no impact effects, only
    // arming reset and removal reported with false.
    this.lastX = this.posX;
    this.lastY = this.posY;
    resetFlags();
    this.owner.onBulletRemoved(this, false, this.posX, this.posY, this.lastX, this.lastY, this.slot);
  }

  /**
   * Clears the arming of types 26 and 17 and sets the owner's active count back to 1, so a clamped
   * or out-of-bounds end does not burst or flick.
   */
  private void resetFlags() {
    if (this.type == 26) {
      this.burstOnDestroy = false;
      this.owner.activeCount = 1;
    }
    if (this.type == 17) {
      this.armed = false;
      this.owner.activeCount = 1;
    }
  }

  private static int sampleColor(Image img) {
    // Reads every pixel and returns the one at index 5, which is column 5 of the first row when
    // the image is wider than 5. Any exception, such as an image with fewer than 6 pixels, returns
    // a fixed fallback value.
    try {
      int w = img.getWidth();
      int h = img.getHeight();
      int[] pixels = new int[(w * h)];
      img.getRGB(pixels, 0, w, 0, 0, w, h);
      return pixels[5];
    } catch (Exception e) {
      return 16722988;
    }
  }

  private void setFlagByDistance() {
    // Starting right of the current player gives forward animation; starting at or left of it
    // gives backward animation through explodeAfter.
    if (this.posX > this.playerHolder.getCurrentPlayer().posX) {
      this.drawSprite = true;
    } else {
      this.explodeAfter = true;
    }
  }
}
