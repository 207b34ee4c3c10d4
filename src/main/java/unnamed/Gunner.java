/*
 * Models one unit in a turn-based shooting battle, either a player's gunner or another map actor
 * chosen by its type number. The unit walks and falls on the terrain, aims with keys or touch, and
 * charges a shot in one or two power stages. It sends each shot as a network Message, and it
 * replays shots reported back by loading them into the shared BulletTracker. processInput turns
 * input into aiming, walking and charging; updateState advances power, animation, gravity and
 * remote catch-up; paint draws the unit and its aim preview. All three read and write the shared
 * state field and position. The static part holds the sprite images that loadSprites must fill
 * before any unit is built, along with display settings kept in the record store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each instance copies the map view, particles, camera, turn controller, bullet tracker and screen
 * from PlayerManager.game at construction. A unit must therefore be built after the battle canvas
 * holds all of these.
 */
public class Gunner {
    public boolean facingRight;
    private boolean reachedGoal;
    private static Image indicatorImage;
    public boolean actionDone;
    public boolean readyToEnd;
    public boolean shotFired;
    public boolean selected;
    /**
     * Has 25 slots indexed by unit type. loadSprites fills slots 0 to 15, 18 and 21. The
     * constructor builds a Sprite only for types whose slot is filled, which also keeps types 25
     * and 26 from indexing past the end.
     */
    public static Image[] spriteImages = new Image[25];
    public boolean visible = true;
    public boolean usingItem = false;
    public boolean specialFlag = false;
    private static ImageLoader spriteLoader;
    /**
     * Raw archive bytes that loadSprites hands to ImageLoader; they must be set before that call.
     */
    public static byte[] spriteData;
    public boolean airborne;
    public boolean hitByBullet;
    public int shotCount;
    private static Image armImage;
    public static Image legImage;
    public static Image bodyImage;
    public static Image bodyInjuredImage;
    public static Image khicauImage;
    public static Image gunImage;
    public static Image bombImage;
    public static Image fan1Image;
    public static Image fan2Image;
    public static Image gunBigImage;
    private static Image eyeImage;
    public static Image backFanImage;
    public static Image frontFanImage;
    public static Image injuredImage;
    public static Image maImage;
    public static Image ma2Image;
    public static Image fireImage;
    public static Image ufoImage;
    public static Image ufoFireImage;
    public static Image spiderImage;
    public static Image extraImage;
    private int bulletId;
    public boolean hasAimAngle;
    public Image overlayImage;
    /**
     * Frame strip for the body, drawn by paint when weaponSprite is null. It stays null for the
     * types the constructor skips.
     */
    Sprite sprite;
    public boolean blocked;
    int idleTicks = 0;
    public int turnCounter = 0;
    public int posX;
    public int posY;
    public boolean moving;
    // Per-slot item state; -1 marks a used slot
    public int[] itemCooldowns;
    public int selectedItem = -1;
    public boolean hasShot;
    public boolean heavyShot;
    public int savedCharge = 0;
    public int savedForce = 0;
    /**
     * Counts the walking steps of a local unit. move stops advancing once the count exceeds 60,
     * and gives a step back when a wall blocks it.
     */
    public int climbCount = 0;
    public int networked;
    byte ownerId;
    public byte type = 0;
    public boolean justLanded;
    public boolean wasFalling;
    public boolean stopRequested;
    public boolean canSendPosition;
    private boolean overheated = false;
    public boolean readyToFire = false;
    public byte chargeTicks = 0;
    public byte forceTicks = 0;
    /**
     * Tick limits for the two power stages: charging stops at chargeMax and the second stage at
     * forceMax. Both also set the preview's step velocity and the aim indicator's distance.
     */
    public int chargeMax = 30;
    public int forceMax = 30;
    /**
     * Aim in degrees from the right-hand horizontal, with up positive because sines are subtracted
     * from screen y. Right-facing aims may be negative, for example -45 for item 20.
     */
    public int angle = 0;
    private int angleStep = 0;
    private int fireOffsetX;
    private int fireOffsetY;
    /**
     * Row of the body strip: 0 to 3 are aim poses, 4 and 5 walking, 6 hurt, 7 dead, and 8 and 9
     * the win pose.
     */
    int frame = 5;
    private int animTimer;
    /**
     * 0 faces and walks left, where x decreases; 2 faces and walks right.
     */
    public int direction = 2;
    /**
     * Facing stored by hurt; paint uses it instead of direction while state is 8.
     */
    private int cachedDirection;
    /**
     * Phase as the code uses it: 0 aiming, 1 walking, 2 shot released, 3 charging, 4 replaying a
     * reported shot, 5 dead, 7 win pose, 8 hurt.
     */
    public byte state;
    int prevPosX;
    public int aimState;
    public boolean canMove;
    // set when the unit's turn begins (PlayerManager.setNextPlayer)
    public boolean turnStarted;
    private boolean positionSent;
    public int hp;
    public int maxHp;
    private String damageText;
    private String expText;
    private String moneyText;
    public byte bulletType;
    private byte shotsPerFire;
    /**
     * updateState raises powerLevel toward powerTarget by 2 per tick, but only while the battle's
     * current player equals the active unit. Any overshoot is clamped back to the target.
     */
    public byte powerTarget;
    public byte powerLevel;
    public boolean powerFull;
    public boolean invisible;
    public boolean fastMove;
    public boolean smoking;
    public boolean burning;
    private int burnTicks;
    public boolean remote;
    /**
     * X at the last report after walking. A new position message goes out only when posX differs
     * from it.
     */
    short lastSentX;
    int sentX;
    int sentY;
    public String name;
    /**
     * Grows by explodeStep on each gravity tick, so each tick checks more pixels than the last
     * until the unit lands and this resets to 0.
     */
    private int fallAccum;
    private int explodeStep;
    /**
     * Reported destination. Remote units walk toward targetX and snap to targetY, and gravity
     * copies posY here on landing.
     */
    int targetX;
    int targetY;
    boolean pendingSync;
    private static Image flashImage = Particle.sparkImage;
    /**
     * Lowest aim elevation for each type. The clamps allow limit to 89 facing right and 91 to 180
     * minus limit facing left, and fire restores the entry from defaultAngleLimits. Both arrays
     * start null and must hold an entry for every type before a unit is built.
     */
    public static short[] angleLimits = null;
    public static short[] defaultAngleLimits = null;
    private static Image bugGunImage;
    public static Image bugBodyImage;
    public static Image bugLegImage;
    private CompositeSprite weaponSprite;
    /**
     * Ticks left until a dead unit emits its next smoke effect; see updateState.
     */
    private int cooldown;
    /**
     * Lift state used by startLift and updateLift; homeX and homeY mark where the lift returns.
     */
    boolean returning;
    private byte returnDir;
    private boolean goingUp;
    private boolean goingDown;
    int homeX;
    int homeY;
    int aimAngle;
    /**
     * Point that moveToward flies to. baseX and baseY are the point it heads for after wrapping
     * past the right map edge.
     */
    int targetCenterX;
    int targetCenterY;
    int baseX;
    int baseY;
    boolean aimed;
    private int stepDx;
    private int stepDy;
    boolean landing;
    public int groundY;
    private boolean targetHovered;
    private boolean hudHovered;
    private int hoverCount;
    public int lockX;
    public int lockY;
    /**
     * Paths stored from a bullet 43 shot and read by a later bullet 47 shot in startShot.
     */
    private short[][] pathPointsX;
    private short[][] pathPointsY;
    public int startX;
    public int startY;
    private int flipCounter;
    public boolean hitFlash;
    private int hitFlashTimer;
    private int flameTimer;
    private int flameFrame;
    /**
     * Width in pixels of the filled health bar, out of 25; paint caps it at 25 before drawing.
     */
    public int hpBar;
    private boolean showDamage;
    private boolean showExp;
    private boolean showMoney;
    private int damageValue;
    private int damageTimer;
    private int expTimer;
    private int moneyTimer;
    public byte iconId;
    byte moveStep;
    /**
     * Animation counters shared by every drawItem call, so all units of one kind drawn in a frame
     * advance the same counter.
     */
    private static int flickerOffset;
    private static int flickerTicks;
    private static int offsetX;
    private static int bobTicks;
    private static int bobOffset;
    protected BattleCanvas world;
    protected PlayerManager battleState;
    protected MapObjectManager terrain;
    protected ParticleSystem effects;
    protected Camera camera;
    protected TurnTimer turnTimer;
    private BulletTracker bulletTracker;
    protected GameScreen inputState;
    /**
     * Display settings saved under the record name V9Data. A trailLength below 0 lets the preview
     * line run until it leaves the view, and labelStep spaces the step numbers on the preview.
     */
    public static boolean showHpText;
    public static boolean showTrajectory;
    public static boolean showHint;
    public static short trailLength;
    public static short labelStep;
    public static byte cameraSpeed;

    // Defaults, then the saved display settings if present
    static {
        showHpText = true;
        showTrajectory = true;
        showHint = true;
        trailLength = -1;
        labelStep = 1;
        cameraSpeed = 2;
        try {
            byte[] data;
            // A missing record keeps the defaults above. Fields are read in exactly the order
            // saveSettings writes them: three booleans, two shorts and one byte, 8 bytes in all. A
            // read that fails partway keeps the values already read, and the exception is only
            // printed.
            if ((data = Utils.loadRecord("V9Data")) != null) {
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(stream);
                showHpText = in.readBoolean();
                showTrajectory = in.readBoolean();
                showHint = in.readBoolean();
                trailLength = in.readShort();
                labelStep = in.readShort();
                cameraSpeed = in.readByte();
                in.close();
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the six settings in the order the static initializer reads them. Reordering one side
     * without the other would shift every later field. Errors are only printed.
     */
    public static void saveSettings() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            out.writeBoolean(showHpText);
            out.writeBoolean(showTrajectory);
            out.writeBoolean(showHint);
            out.writeShort(trailLength);
            out.writeShort(labelStep);
            out.writeByte(cameraSpeed);
            out.flush();
            Utils.saveRecord(stream.toByteArray(), "V9Data");
            out.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after spriteData and BattleCanvas.heartImage are set, and before any Gunner is
     * built. Several images go both into named fields and into spriteImages slots, so drawItem and
     * the constructor can reach them by type number. The loader reference is cleared at the end.
     */
    public static void loadSprites() {
        spriteLoader = new ImageLoader(spriteData);
        indicatorImage = BattleCanvas.heartImage;
        spriteImages[0] = spriteLoader.loadImage("yellowP.png");
        spriteImages[1] = spriteLoader.loadImage("cuteGirl.png");
        spriteImages[2] = spriteLoader.loadImage("greenP.png");
        spriteImages[3] = spriteLoader.loadImage("conKhiP.png");
        spriteImages[4] = spriteLoader.loadImage("rocketer.png");
        spriteImages[5] = spriteLoader.loadImage("robot.png");
        spriteImages[6] = spriteLoader.loadImage("ga.png");
        spriteImages[7] = spriteLoader.loadImage("tazz.png");
        spriteImages[8] = spriteLoader.loadImage("apache.png");
        spriteImages[9] = spriteLoader.loadImage("cowg.png");
        spriteImages[10] = spriteLoader.loadImage("magenta.png");
        spriteImages[11] = spriteLoader.loadImage("bosssmall.png");
        spriteImages[12] = spriteLoader.loadImage("bossbig.png");
        bugGunImage = spriteLoader.loadImage("bug_gun.png");
        bugBodyImage = spriteLoader.loadImage("bug_body.png");
        bugLegImage = spriteLoader.loadImage("bug_leg.png");
        fireImage = spriteLoader.loadImage("fire.png");
        armImage = spriteLoader.loadImage("arm.png");
        legImage = spriteLoader.loadImage("leg.png");
        bodyImage = spriteLoader.loadImage("body.png");
        bodyInjuredImage = spriteLoader.loadImage("body_injured.png");
        spriteImages[14] = spriteLoader.loadImage("bossrobot.png");
        ufoImage = spriteLoader.loadImage("UFO.png");
        ufoFireImage = spriteLoader.loadImage("UFOFire.png");
        khicauImage = spriteLoader.loadImage("khicau.png");
        gunImage = spriteLoader.loadImage("gun.png");
        bombImage = spriteLoader.loadImage("bomb.png");
        fan1Image = spriteLoader.loadImage("fan1.png");
        fan2Image = spriteLoader.loadImage("fan2.png");
        gunBigImage = spriteLoader.loadImage("gunbig.png");
        spriteLoader.loadImage("mainGun.png");
        eyeImage = spriteLoader.loadImage("eye.png");
        maImage = spriteLoader.loadImage("ma.png");
        ma2Image = spriteLoader.loadImage("ma2.png");
        backFanImage = spriteLoader.loadImage("back_fan.png");
        frontFanImage = spriteLoader.loadImage("front_fan.png");
        injuredImage = spriteLoader.loadImage("injured.png");
        spiderImage = spriteLoader.loadImage("spider.png");
        spriteLoader.loadImage("diamond.png");
        // Slots 13, 15, 18 and 21 reuse images also held in named fields, which gives those types
        // a strip for the constructor and for drawItem's default path.
        spriteImages[18] = spriteLoader.loadImage("mainGun.png");
        spriteImages[21] = eyeImage;
        spriteImages[13] = bugGunImage;
        spriteImages[15] = armImage;
        spriteLoader = null;
    }

    /**
     * Builds a unit at (posX, posY) with full hp. The starting aim mirrors the type's limit: a
     * limit of 30 gives 30 facing right and 150 facing left. A negative limit gives 0 facing
     * right, and types 11 and up always start at 0.
     */
    public Gunner(int networked, byte ownerId, int posX, int posY, boolean remote, int direction, byte type,
            CompositeSprite weaponSprite, int maxHp, PlayerManager battleState) {
        this.battleState = battleState;
        world = battleState.game;
        terrain = world.mapView;
        effects = world.particles;
        camera = world.camera;
        turnTimer = world.turnController;
        bulletTracker = world.bulletTracker;
        inputState = world.screen;
        // Runs before this.direction is assigned, so it takes the field's initial value 2, not the
        // argument.
        cachedDirection = this.direction;
        state = 0;
        aimState = 1;
        canMove = false;
        positionSent = false;
        bulletType = 0;
        fallAccum = 0;
        explodeStep = 1;
        pendingSync = false;
        cooldown = 100;
        returning = false;
        returnDir = -1;
        aimed = false;
        hpBar = 25;
        showDamage = false;
        showExp = false;
        showMoney = false;
        damageValue = 0;
        moveStep = 1;
        this.networked = networked;
        this.ownerId = ownerId;
        this.remote = remote;
        this.direction = direction;
        this.type = type;
        this.weaponSprite = weaponSprite;
        pendingSync = false;
        angle = type >= 11 ? 0
                : direction == 2 ? angleLimits[this.type] < 0 ? 0 : (int) angleLimits[this.type]
                        : 180 - angleLimits[this.type];
        // Even owner ids get facingRight true. paint uses it to pick the team font and to decide
        // who may see an invisible unit.
        facingRight = this.ownerId % 2 == 0;
        if (weaponSprite != null) {
            // startShot passes this id to the tracker. Without a custom sprite it stays 0.
            bulletId = weaponSprite.parts[0].partId;
        }
        new StringBuffer("ID BULLET = ").append(bulletId);
        // Frame width and height per type; frames are rows stacked down the strip. Types 16, 17,
        // 19, 20 and 22 to 26 get no Sprite, which matches the slots loadSprites leaves empty and
        // the two types beyond the array's end.
        if (this.type == 3) {
            sprite = new Sprite(spriteImages[this.type], 30, 32);
        } else if (this.type == 6) {
            sprite = new Sprite(spriteImages[this.type], 29, 24);
        } else if (this.type == 7) {
            sprite = new Sprite(spriteImages[this.type], 32, 32);
        } else if (this.type == 11) {
            sprite = new Sprite(spriteImages[this.type], 18, 19);
        } else if (this.type == 12) {
            sprite = new Sprite(spriteImages[this.type], 30, 28);
        } else if (this.type == 14) {
            sprite = new Sprite(spriteImages[this.type], 24, 30);
        } else if (this.type == 13) {
            sprite = new Sprite(spriteImages[this.type], 15, 15);
        } else if (this.type == 15) {
            sprite = new Sprite(spriteImages[this.type], 35, 40);
        } else if (this.type == 9) {
            sprite = new Sprite(spriteImages[this.type], 24, 24);
        } else if (this.type == 10) {
            sprite = new Sprite(spriteImages[this.type], 32, 32);
        } else if (this.type != 16) {
            if (this.type == 18) {
                sprite = new Sprite(spriteImages[this.type], 21, 20);
            } else if (this.type != 17 && this.type != 19) {
                if (this.type == 21) {
                    sprite = new Sprite(spriteImages[this.type], 12, 12);
                } else if (this.type != 20 && this.type != 22 && this.type != 23 && this.type != 24
                        && this.type != 25 && this.type != 26) {
                    sprite = new Sprite(spriteImages[this.type], 24, 24);
                }
            }
        }
        // The unit starts in the falling state, so the first updateState calls applyGravity and
        // settles it onto the ground.
        moving = true;
        stopRequested = false;
        canSendPosition = true;
        this.posX = posX;
        this.posY = posY;
        homeX = posX;
        homeY = posY;
        sentX = posX;
        sentY = posY;
        targetX = this.posX;
        targetY = this.posY;
        lastSentX = (short) this.posX;
        selectedItem = -1;
        // One entry per item slot, so BattleRoomScreen.itemCount must be set before construction.
        itemCooldowns = new int[BattleRoomScreen.itemCount];
        this.maxHp = maxHp;
        hp = this.maxHp;
        smoking = false;
    }

    /**
     * The current position becomes home, so updateLift brings the lift back to exactly where it
     * started after fetching players[returnDir].
     */
    public final void startLift(byte returnDir) {
        returning = true;
        this.returnDir = returnDir;
        goingDown = true;
        homeX = posX;
        homeY = posY;
    }

    public final void setAimAngle(int value) {
        hasAimAngle = true;
        aimAngle = value;
    }

    // Descends to the player at returnDir, then carries it back up to the start height
    public final void updateLift() {
        if (returning) {
            moving = false;
            aimState = 3;
            if (goingDown) {
                posY += 6;
                // Stops 24 pixels above the target player, which is the spacing kept while
                // carrying it up.
                if (posY >= battleState.players[returnDir].posY - 24) {
                    posY = battleState.players[returnDir].posY - 24;
                    goingDown = false;
                    goingUp = true;
                }
            }
            if (goingUp) {
                posY -= 6;
                // Moves the carried player along with the lift and sets its targetY too. Without
                // that, the remote catch-up in the player's updateState would snap it back to its
                // old targetY.
                battleState.players[returnDir].posY = posY + 24;
                battleState.players[returnDir].targetY = posY + 24;
                // Example: with home at 100 and the player at 250, the lift stops at 226 on the
                // way down. It then rises 6 per tick, reaches 100 after 21 ticks and pauses the
                // screen.
                if (posY <= homeY) {
                    posY = homeY;
                    targetY = homeY;
                    goingUp = false;
                    returning = false;
                    world.screen.paused = true;
                }
            }
        }
    }

    // True if any of the 60 pixels below the current position is free
    private boolean hasGapBelow() {
        int y = this.posY;
        int x = this.posX;
        for (int i = 0; i < 60; i++) {
            if (!terrain.hitsObject(x, y)) {
                return true;
            }
            y++;
        }
        return false;
    }

    // Fixed-point (10 bit) step of the given length along the angle
    private static Vec2 velocity(int angle, int speed) {
        // With cosines scaled so that 1024 means 1, speed 8 at angle 0 gives (8, 0). dy is negated
        // because screen y grows downward, so 90 degrees gives a negative dy, which moves up.
        int dx = speed * Utils.cos(Utils.normalizeAngle(angle)) >> 10;
        int dy = -(speed * Utils.sin(Utils.normalizeAngle(angle))) >> 10;
        return new Vec2(dx, dy);
    }

    public final void moveToward(int speed) {
        // Once past the right edge of the terrain, the mover restarts off-screen at x = -100 and
        // heads for (baseX, baseY), and EnemySprite.sinkOffset is reset.
        if (posX >= terrain.width) {
            posX = -100;
            targetCenterX = baseX;
            targetCenterY = baseY;
            EnemySprite.sinkOffset = 0;
        }
        // The heading is measured with y flipped to point up, which matches the sign convention of
        // velocity.
        int heading = Utils.angleOf(targetCenterX - posX, posY - targetCenterY);
        stepDx = velocity(heading, speed).x;
        stepDy = velocity(heading, speed).y;
        posX += stepDx;
        posY += stepDy;
        // Snaps to the target once within half a step on both axes. With speed 8 the x window runs
        // from target minus 4 to target plus 3.
        if (posX < targetCenterX + speed / 2 && posX >= targetCenterX - speed / 2
                && posY < targetCenterY + speed / 2 && posY >= targetCenterY - speed / 2) {
            posX = targetCenterX;
            posY = targetCenterY;
            groundY = targetCenterY;
            // Scans down from the landing point to the first pixel where hitsObject is true, or to
            // the map bottom, to find groundY.
            while (!terrain.hitsObject(posX, groundY) && groundY < terrain.height) {
                groundY++;
            }
            // bulletType -1 together with landing true marks the arrival, and the screen is
            // paused.
            bulletType = -1;
            landing = true;
            aimed = false;
            world.screen.paused = true;
        }
    }

    /**
     * Per-frame upkeep in this order: power gauge, state animation, aim indicator offset, remote
     * catch-up, deferred fall, gravity, elevation floor, burning and the sync wake-up. Gravity
     * runs after remote movement, so a remote step off a ledge starts falling in the same tick.
     */
    public void updateState() {
        if (battleState.currentPlayer == world.activeUnit) {
            // Example: a target of 5 reached from 0 goes 2, 4, 6, then the clamp sets 5.
            if (powerLevel < powerTarget) {
                powerLevel += 2;
            }
            if (powerLevel > powerTarget) {
                powerLevel = powerTarget;
            }
        }
        switch (state) {
            case 5:
                // Dead units other than types 23 to 26 puff an effect 8 above the feet. cooldown
                // counts down from 100 to 0, so one effect appears every 101 ticks.
                if (type != 23 && type != 24 && type != 25 && type != 26) {
                    if (cooldown <= 0) {
                        effects.addEffect(posX, posY - 8, (byte) 5);
                        cooldown = 100;
                        break;
                    }
                    cooldown--;
                }
                break;
            case 7:
                // The win pose cycles frames 8 and 9, advancing on every fifth tick.
                animTimer++;
                if (animTimer > 4) {
                    frame++;
                    if (frame == 10) {
                        frame = 8;
                    }
                    animTimer = 0;
                }
                break;
            case 8:
                animTimer++;
                // The hurt pose lasts 26 ticks. After that a unit at 0 hp or less dies; otherwise
                // it returns to aiming with the frame that matches its angle.
                if (animTimer > 25) {
                    if (hp <= 0) {
                        die();
                        break;
                    }
                    state = 0;
                    updateAimFrame();
                    animTimer = 0;
                }
                break;
            default:
                break;
        }
        // Point forceMax pixels along the aim with y up; paint draws the aim indicator there.
        fireOffsetX = forceMax * Utils.cos(angle) >> 10;
        fireOffsetY = forceMax * Utils.sin(angle) >> 10;
        // A remote unit replays reported movement with one move call per tick toward targetX. The
        // vertical snap waits until x matches and the unit is idle and no longer falling.
        if (remote && !airborne && !blocked) {
            if (targetX < posX && !moving) {
                new StringBuffer("x= ").append(posX).append(" nextx= ").append(targetX);
                move(0);
            } else if (targetX > posX && !moving) {
                move(2);
            }
            if (targetX == posX && targetY != posY && state == 0 && !moving) {
                posY = targetY;
            }
        }
        // A fall requested while a bullet is in flight starts only once the tracker goes inactive.
        // wasFalling makes the landing raise justLanded.
        if (stopRequested && !bulletTracker.active) {
            moving = true;
            stopRequested = false;
            wasFalling = true;
        }
        if (moving) {
            applyGravity();
        }
        // Before an item is used, keeps the elevation at or above the type's limit on either side.
        // The upper bounds at 89 and 91 are applied only by clampAngle during key aiming.
        if (!hasShot && type <= 9 && type != 15 && type != 17) {
            if (direction == 0 && angle > 180 - angleLimits[type]) {
                angle = 180 - angleLimits[type];
            }
            if (direction == 2 && angle < angleLimits[type]) {
                angle = angleLimits[type];
            }
        }
        // Burning lasts 20 ticks and then pauses the screen. Meanwhile a smoke Effect appears
        // every second frame, within 10 pixels to either side and up to 20 above the feet.
        if (burning) {
            burnTicks++;
            if (burnTicks == 20) {
                burnTicks = 0;
                burning = false;
                world.screen.paused = true;
            }
            if (GameCanvas.frameCount % 2 == 0) {
                new Effect(Utils.randomRange(posX - 10, posX + 10), Utils.randomRange(posY - 20, posY + 2),
                        (byte) 10, world.effectImages, world.screen);
            }
        }
        // A walking unit that has reached its reported target wakes the screen. Clearing
        // pendingSync makes this happen once per request.
        if (state == 1 && posX == targetX && posY == targetY && pendingSync) {
            pendingSync = false;
            world.screen.wake();
        }
    }

    /**
     * Example with a limit of 20: facing right allows 20 to 89 and facing left 91 to 160. Exactly
     * 90 is never kept.
     */
    private void clampAngle() {
        if (direction == 0) {
            if (angle > 180 - angleLimits[type]) {
                angle = 180 - angleLimits[type];
            }
            if (angle < 91) {
                angle = 91;
            }
        }
        if (direction == 2) {
            if (angle < angleLimits[type]) {
                angle = angleLimits[type];
            }
            if (angle > 89) {
                angle = 89;
            }
        }
    }

    /**
     * Item aims replace the normal range only once an item is in use (hasShot). Item 20 aims low:
     * 180 to 225 facing left, -45 to 0 facing right. Item 22 is fixed at 91 or 89, and item 23 at
     * -269 facing left or -89 facing right. For left-facing units, other items are clamped inside
     * the left branch, after which the direction test returns.
     */
    private void clampItemAngle() {
        if (hasShot) {
            if (direction == 0) {
                if (selectedItem == 20) {
                    if (angle > 225) {
                        angle = 225;
                    }
                    if (angle < 180) {
                        angle = 180;
                    }
                } else if (selectedItem == 22) {
                    if (angle != 91) {
                        angle = 91;
                        // Snapping to the fixed aim also sets frame 3, the pose updateAimFrame
                        // gives to near-vertical angles.
                        frame = 3;
                    }
                } else if (selectedItem == 23) {
                    angle = -269;
                } else {
                    clampAngle();
                }
            }
            if (direction != 2) {
                return;
            }
            if (selectedItem == 20) {
                if (angle > 0) {
                    angle = 0;
                }
                if (angle < -45) {
                    angle = -45;
                }
                return;
            }
            if (selectedItem == 22) {
                if (angle != 89) {
                    angle = 89;
                    frame = 3;
                }
                return;
            }
            if (selectedItem == 23) {
                angle = -89;
                return;
            }
        }
        clampAngle();
    }

    private void applyGravity() {
        // Airborne and lifted units do not fall while alive. Dead airborne units do fall, except
        // types 25 and 26, which stop where they are and, when dead, vanish behind an effect.
        if (this.airborne || returning) {
            if (type == 25 || type == 26) {
                moving = false;
                wasFalling = false;
                if (state == 5) {
                    new Effect(posX, posY, (byte) 1, world.effectImages, world.screen);
                    visible = false;
                }
                return;
            }
            if (state != 5) {
                moving = false;
                wasFalling = false;
                return;
            }
        }
        // A unit may fall up to 200 pixels past the map height. Beyond that, the else branch
        // treats it as lost below the map.
        if (posY <= terrain.height + 200) {
            fallAccum += explodeStep;
            // This distance equals fallAccum, and the loop checks one pixel more than that. With
            // explodeStep 1, the first tick checks 2 pixels, the next 3, then 4, so the fall
            // speeds up.
            int distance = Math.abs(posY + fallAccum - posY);
            for (int i = 0; i <= distance; i++) {
                if (terrain.hitsObject(posX, posY)) {
                    fallAccum = 0;
                    moving = false;
                    // A landing after a fall raises justLanded once. When the current player is
                    // type 15, it also sets hitByBullet.
                    if (wasFalling) {
                        justLanded = true;
                        wasFalling = false;
                        if (battleState.getCurrentPlayer().type == 15) {
                            hitByBullet = true;
                        }
                    }
                    targetY = posY;
                    // The sent position is recorded here only outside walking.
                    if (state != 1) {
                        setSentPosition(posX, posY);
                    }
                    // The locally active unit reports a teleport landing to battleState only while
                    // item 23 is still selected and no bullet is flying.
                    if (ownerId == world.activeUnit && state != 1 && !bulletTracker.active && canSendPosition
                            && selectedItem == 23) {
                        battleState.onTeleportLanded(ownerId, (short) posX, (short) posY);
                    }
                    return;
                }
                posY++;
            }
        } else {
            // Below the map the fall ends. The active unit's position is sent at most once
            // (positionSent), and in practice mode a turn-end message goes out and practice mode
            // is switched off.
            actionDone = false;
            if (wasFalling) {
                justLanded = true;
                wasFalling = false;
                if (state != 5 && world.activeUnit == ownerId && !positionSent) {
                    world.screen.dataStore.sendPosition((short) posX, (short) posY);
                    positionSent = true;
                }
                moving = false;
                if (world.practiceMode) {
                    world.screen.dataStore.sendTurnEnd((byte) 1);
                    world.practiceMode = false;
                }
            }
            targetY = posY;
            if (state != 1) {
                setSentPosition(posX, posY);
            }
        }
        // While the terrain has a pending action, the position is offered with code 2. reachedGoal
        // stops further tries after the first success.
        if (terrain.hasPendingAction && !reachedGoal && terrain.tryPlace(posX, posY, (byte) 2)) {
            reachedGoal = true;
        }
    }

    /**
     * Called on each frame the fire control is held. The first calls only count chargeTicks; once
     * it passes 1, the next call enters state 3 and decides between one stage and two. A one-stage
     * shot fires by itself when chargeTicks reaches chargeMax. A two-stage (timed) shot counts
     * chargeTicks until release or chargeMax, which sets overheated; holding again then counts
     * forceTicks and fires at forceMax.
     */
    private void charge() {
        // Key slots 12 and 13 are cleared on every charging frame.
        inputState.keyDown[12] = false;
        inputState.keyDown[13] = false;
        if (state != 3 && chargeTicks > 1) {
            state = 3;
            bulletType = Bullet.mapType(type);
            // A timed bullet gets two stages when no item is in use. After an item, heavyShot
            // decides, and a non-heavy item forces a single stage.
            if (Bullet.isTimedType(bulletType) && !hasShot) {
                readyToFire = true;
            } else if (heavyShot) {
                readyToFire = Bullet.isTimedType(bulletType);
            } else {
                readyToFire = false;
            }
            this.turnTimer.visible = false;
            System.out.println("READY SHOOT");
            return;
        }
        if (!readyToFire) {
            chargeTicks++;
            if (chargeTicks >= chargeMax) {
                // world.hasFired blocks processInput for the rest of the turn once the shot is
                // out.
                fire();
                if (Bullet.isTimedType(bulletType)) {
                    readyToFire = true;
                }
                world.onFire();
                world.hasFired = true;
                return;
            }
        } else if (!overheated) {
            chargeTicks++;
            if (chargeTicks >= chargeMax) {
                overheated = true;
                return;
            }
        } else {
            forceTicks++;
            if (forceTicks >= forceMax) {
                fire();
                overheated = false;
                world.onFire();
                world.hasFired = true;
            }
        }
    }

    /**
     * Runs on every frame the fire control is not held, so when nothing was charged it only resets
     * the counters. For one stage, a release in state 3 fires. For two stages, the first release
     * locks the charge by setting overheated, and a later release with forceTicks above 1 fires.
     */
    private void releaseCharge() {
        if (!readyToFire) {
            if (chargeTicks > 1 && state == 3) {
                // State 2 marks the shot as released, so later releases fall through to the reset
                // branch.
                state = 2;
                fire();
                world.onFire();
                return;
            }
            chargeTicks = 0;
            return;
        }
        if (state == 3) {
            if (!overheated) {
                overheated = true;
                return;
            }
            if (forceTicks > 1) {
                state = 2;
                fire();
                overheated = false;
                world.onFire();
            }
        } else {
            chargeTicks = 0;
            forceTicks = 0;
        }
    }

    /**
     * Local control for the unit whose turn it is, or any unit in practice mode. It is skipped
     * once the turn's shot is fired or a dialog is open. Keys 2 and 8 turn the aim, 4 and 6 walk,
     * and 5 charges; touch aims at the touch point, walks with two buttons and fires with a third.
     */
    public void processInput() {
        if (!world.hasFired && world.screen.activeDialog == null && (!remote && canMove || world.practiceMode)) {
            if (state != 5) {
                if (!Hud.altControls) {
                    // Key 2 raises the aim on screen. It increases the angle when facing right and
                    // decreases it when facing left, because left-facing aims count from 180.
                    if (inputState.keyLast[2] && !moving) {
                        if (direction == 2) {
                            increaseAngle();
                        } else {
                            decreaseAngle();
                        }
                    } else if (!inputState.keyLast[8]) {
                        // angleStep goes back to 1 only when neither aim key is held. Holding a
                        // key therefore speeds up the turn: 1, 3, 5 and so on, up to 15 degrees
                        // per frame.
                        angleStep = 1;
                    }
                } else if (!inputState.keyLast[8]) {
                    angleStep = 1;
                }
                if (!Hud.altControls) {
                    if (inputState.keyLast[8] && !moving) {
                        if (direction == 0) {
                            increaseAngle();
                        } else {
                            decreaseAngle();
                        }
                    } else if (!inputState.keyLast[2]) {
                        angleStep = 1;
                    }
                } else if (!inputState.keyLast[2]) {
                    angleStep = 1;
                }
                if (!Hud.altControls) {
                    // Walking needs exactly one of keys 4, 5 and 6 held, so walking and charging
                    // never mix on keys.
                    if (inputState.keyLast[4] && !moving && !inputState.keyLast[6] && !inputState.keyLast[5]) {
                        move(0);
                    }
                } else if (inputState.keyLast[4] && !moving) {
                    Hud.leftPressed = false;
                    move(0);
                }
                if (!Hud.altControls) {
                    if (inputState.keyLast[6] && !moving && !inputState.keyLast[4] && !inputState.keyLast[5]) {
                        move(2);
                    }
                } else if (inputState.keyLast[6] && !moving) {
                    Hud.rightPressed = false;
                    move(2);
                }
                // Without a pointer, key 5 drives charging; with one, the fire button below drives
                // it instead.
                if (!GameCanvas.hasPointer) {
                    if (inputState.keyLast[5] && !moving && !inputState.keyLast[4] && !inputState.keyLast[6]) {
                        charge();
                    } else {
                        releaseCharge();
                    }
                }
                // Walking ends when the key for the current facing is released. If the unit moved
                // since the last report and no touch is down, a type 21 message with the new x and
                // y goes out, except in practice mode.
                if (state == 1 && (!inputState.keyLast[4] && direction == 0 || !inputState.keyLast[6] && direction == 2)) {
                    state = 0;
                    updateAimFrame();
                    if (lastSentX != posX && !inputState.pointerDown) {
                        new StringBuffer("INPUT x= ").append((short) posX).append(" y= ").append((short) posY);
                        MessageSender network = world.screen.dataStore;
                        short x = (short) posX;
                        short y = (short) posY;
                        if (!network.game.mapLayer.practiceMode) {
                            Message message = new Message((byte) 21);
                            try {
                                message.out.writeShort(x);
                                message.out.writeShort(y);
                            } catch (Exception e) {
                            }
                            network.channel.send(message);
                            message.release();
                        }
                        new StringBuffer("change location= ").append(hasGapBelow());
                    }
                    // lastSentX is updated even when no message was sent. A walk that ends during
                    // a touch is therefore reported only if a later stop differs from it.
                    lastSentX = (short) posX;
                }
            }
            // A new touch clears the hover flags so the next press is classified afresh.
            if (inputState.pointerHeld) {
                hudHovered = false;
                targetHovered = false;
                hoverCount = 0;
            }
            if (!world.screen.iconBank.menuPanel.open) {
                if (!GameCanvas.hasPointer) {
                    return;
                }
                if (inputState.pointerDown) {
                    hoverCount++;
                    // Only the first frame of a press decides where it began: the play area sets
                    // hudHovered and the fire button sets targetHovered. A press that starts on
                    // the fire button never re-aims, and one that starts in the play area never
                    // fires.
                    if (hoverCount == 1) {
                        if (inputState.isPointerIn(0, 0, world.screen.width, world.screen.height - 80)) {
                            hudHovered = true;
                        }
                        if (inputState.isPointerIn(world.buttonX3 - 15, world.buttonY3 - 15, 50, 50)) {
                            targetHovered = true;
                        }
                    }
                    // The aiming area leaves out the bottom two button rows (2 * Hud.buttonSize).
                    if (inputState.isPointerIn(0, 0, world.screen.width, world.screen.height - 2 * Hud.buttonSize)
                            && !targetHovered) {
                        // Facing follows which side of the unit the touch lies on, using the
                        // unit's screen x, which is posX minus the camera x.
                        if (inputState.touchX <= posX - camera.posX) {
                            direction = 0;
                        } else {
                            direction = 2;
                        }
                        // The angle runs from the unit to the touch with y flipped up. Facing
                        // right, values above 270 are made negative, so a touch just below the
                        // right horizon gives about -10 before the limit raises it.
                        angle = Utils.angleOf(-(posX - inputState.touchX - camera.posX),
                                posY - inputState.touchY - camera.posY);
                        if (direction == 2) {
                            if (angle > 270) {
                                angle -= 360;
                            }
                            if (angle < angleLimits[type]) {
                                angle = angleLimits[type];
                            }
                        }
                        if (direction == 0 && angle > 180 - angleLimits[type]) {
                            angle = 180 - angleLimits[type];
                        }
                        updateAimFrame();
                    }
                    // The walk buttons count only inside the bottom 50-pixel strip of the screen.
                    if (inputState.isPointerIn(0, world.screen.height - 50, world.screen.width, 50)) {
                        if (inputState.isPointerIn(world.buttonX1 - 10, world.buttonY1 - 15, 80, 80)) {
                            move(0);
                        }
                        if (inputState.isPointerIn(world.buttonX2 - 10, world.buttonY2 - 15, 80, 80)) {
                            move(2);
                        }
                    }
                }
                if (inputState.pointerDown) {
                    if (!hudHovered && inputState.isPointerIn(world.buttonX3 - 15, world.buttonY3 - 15, 50, 50)
                            && !moving) {
                        charge();
                        return;
                    }
                } else {
                    // Lifting the touch clears key 5 and calls releaseCharge, which fires or locks
                    // a charge just as the key path does.
                    inputState.keyDown[5] = false;
                    if (GameCanvas.hasPointer) {
                        releaseCharge();
                    }
                }
            }
        }
    }

    /**
     * Ends aiming for the turn and sends the shot. A selected item replaces the type's bullet with
     * a fixed bullet id, while item 2 instead doubles the shot count of the normal bullet; each
     * used item clears selectedItem. Afterwards the type's angle limit is restored from
     * defaultAngleLimits.
     */
    private void fire() {
        canMove = false;
        actionDone = true;
        readyToEnd = true;
        shotsPerFire = 1;
        shotFired = true;
        new StringBuffer("GUN= ").append(type);
        bulletType = Bullet.mapType(type);
        if (selectedItem == 2) {
            shotsPerFire <<= 1;
            selectedItem = -1;
            sendFire(bulletType, shotsPerFire);
        } else if (selectedItem == 1) {
            selectedItem = -1;
            sendFire((byte) 5, (byte) 1);
        } else if (selectedItem == 8) {
            selectedItem = -1;
            sendFire((byte) 4, (byte) 1);
        } else if (selectedItem == 11) {
            selectedItem = -1;
            sendFire((byte) 16, (byte) 1);
        } else if (selectedItem == 6) {
            selectedItem = -1;
            sendFire((byte) 6, (byte) 1);
        } else if (selectedItem == 7) {
            selectedItem = -1;
            sendFire((byte) 7, (byte) 1);
        } else if (selectedItem == 8) {
            selectedItem = -1;
            sendFire((byte) 4, (byte) 1);
        } else if (selectedItem == 9) {
            selectedItem = -1;
            sendFire((byte) 8, (byte) 1);
        } else if (selectedItem == 30) {
            selectedItem = -1;
            sendFire((byte) 56, (byte) 1);
        } else if (selectedItem == 16) {
            selectedItem = -1;
            sendFire((byte) 14, (byte) 1);
        } else if (selectedItem == 17) {
            selectedItem = -1;
            sendFire((byte) 13, (byte) 1);
        } else if (selectedItem == 18) {
            selectedItem = -1;
            sendFire((byte) 22, (byte) 1);
        } else if (selectedItem == 19) {
            selectedItem = -1;
            sendFire((byte) 26, (byte) 1);
        } else if (selectedItem == 20) {
            selectedItem = -1;
            sendFire((byte) 25, (byte) 1);
        } else if (selectedItem == 21) {
            selectedItem = -1;
            sendFire((byte) 23, (byte) 1);
        } else if (selectedItem == 22) {
            selectedItem = -1;
            sendFire((byte) 28, (byte) 1);
        } else if (selectedItem == 23) {
            selectedItem = -1;
            sendFire((byte) 30, (byte) 1);
        } else if (selectedItem == 24) {
            selectedItem = -1;
            sendFire((byte) 50, (byte) 1);
        } else if (selectedItem == 25) {
            selectedItem = -1;
            sendFire((byte) 51, (byte) 1);
        } else if (selectedItem == 26) {
            selectedItem = -1;
            sendFire((byte) 52, (byte) 1);
        } else if (selectedItem == 27) {
            selectedItem = -1;
            sendFire((byte) 53, (byte) 1);
        } else if (selectedItem == 28) {
            selectedItem = -1;
            sendFire((byte) 54, (byte) 1);
        } else if (selectedItem == 29) {
            selectedItem = -1;
            sendFire((byte) 55, (byte) 1);
        } else if (selectedItem == 31) {
            selectedItem = -1;
            sendFire((byte) 57, (byte) 1);
        } else {
            sendFire(bulletType, shotsPerFire);
        }
        angleLimits[type] = defaultAngleLimits[type];
    }

    /**
     * Replays a shot reported for this unit. It moves the unit to the shot position and, except
     * for bullet 36, faces it toward the first path point. It then loads the paths and settings
     * into the shared BulletTracker and enters state 4.
     */
    public final void startShot(byte shooterIndex, byte playerIndex, short shotX, short shotY, byte bulletType,
            short[][] pathX, short[][] pathY, byte segmentCount, byte variant, short shotAngle, short[][] pathX2,
            short[][] pathY2, int originX, int originY) {
        readyToEnd = true;
        actionDone = true;
        landing = false;
        // Only the local player's own active unit loses movement here.
        if (battleState.isLocalTurn() && ownerId == world.activeUnit) {
            canMove = false;
        }
        this.lastSentX = shotX;
        targetX = shotX;
        posX = shotX;
        this.targetY = shotY;
        posY = shotY;
        startX = originX;
        startY = originY;
        new StringBuffer("ASDASDASD=").append(pathX.length);
        setSentPosition(posX, posY);
        if (bulletType != 36) {
            // A first path point to the right of the shot position means the shot goes right.
            if (pathX[0][0] > shotX) {
                direction = 2;
            } else {
                direction = 0;
            }
        }
        this.bulletType = bulletType;
        this.angle = shotAngle;
        updateAimFrame();
        BulletTracker tracker = this.bulletTracker;
        int id = this.bulletId;
        tracker.bulletType = bulletType;
        tracker.xPaths = pathX;
        tracker.yPaths = pathY;
        tracker.xCurves = pathX2;
        tracker.yCurves = pathY2;
        tracker.shooterIndex = shooterIndex;
        tracker.bulletId = id;
        // The tracker's last point starts at its anchor, so the new trail begins there.
        tracker.lastX = tracker.anchorX;
        tracker.lastY = tracker.anchorY;
        tracker.patternKind = playerIndex;
        tracker.difficulty = variant;
        tracker.active = true;
        tracker.shotsLeft = segmentCount;
        tracker.speed = 1;
        tracker.pathIndex = 0;
        tracker.finished = false;
        tracker.hasExploded = false;
        tracker.targetLocked = false;
        // Bullet 43 starts with its target already locked.
        if (bulletType == 43) {
            tracker.targetLocked = true;
        }
        state = 4;
        if (bulletType == 35) {
            specialFlag = true;
        }
        if (bulletType == 43) {
            this.pathPointsX = pathX;
            this.pathPointsY = pathY;
            // Bullet 43 stores its paths for a later bullet 47. It also moves player playerIndex
            // 100 pixels past the right map edge, at the path's first y.
            battleState.setPlayerPosition(playerIndex, (short) (terrain.width + 100), pathY[0][0]);
        }
        if (bulletType == 44) {
            // Bullet 44 sets EnemySprite.playerX to the last x of the first path.
            EnemySprite.playerX = pathX[0][pathX[0].length - 1];
        }
        if (bulletType == 47) {
            try {
                // Reads the fourth point of the third path stored by an earlier bullet 43. Any
                // exception, such as having no stored paths, leaves aimState unchanged.
                short endX = this.pathPointsX[2][3];
                short endY = this.pathPointsY[2][3];
                // Quadrant 0 gives aimState 0 and quadrant 3 gives 3. Quadrants 1 and 2 both end
                // at 2, because the break after setting 1 falls to the assignment below the
                // switch. Any other result leaves aimState as it was.
                switch (Particle.quadrant(posX, posY, endX, endY)) {
                    case 0:
                        aimState = 0;
                        return;
                    case 1:
                        aimState = 1;
                        break;
                    case 2:
                        break;
                    case 3:
                        aimState = 3;
                        return;
                    default:
                        return;
                }
                aimState = 2;
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Throws four bounded particles from 12 above the feet, two leaning left and two right, all
     * with negative (upward) y speeds. It then clears the last key and pauses the screen.
     */
    public final void burstParticles() {
        effects.addBoundedEffect(posX, posY - 12, Utils.random(4), Utils.randomRange(-8, -5), (byte) 20);
        effects.addBoundedEffect(posX, posY - 12, Utils.random(3), Utils.randomRange(-8, -4), (byte) 20);
        effects.addBoundedEffect(posX, posY - 12, -Utils.random(4), Utils.randomRange(-8, -5), (byte) 20);
        effects.addBoundedEffect(posX, posY - 12, -Utils.random(3), Utils.randomRange(-8, -4), (byte) 20);
        world.screen.lastKey = 0;
        world.screen.paused = true;
    }

    /**
     * Packs one fire message: bullet id, x, y and angle as shorts, chargeTicks, then forceTicks
     * only for timed bullets, then the shot count. Practice mode uses message type 84 and
     * otherwise type 22, with the same layout. The values sent are kept in savedCharge and
     * savedForce.
     */
    private void sendFire(byte bullet, byte shots) {
        if (world.practiceMode) {
            MessageSender network = world.screen.dataStore;
            short x = (short) posX;
            short y = (short) posY;
            short fireAngle = (short) angle;
            byte force = this.chargeTicks;
            byte force2 = this.forceTicks;
            Message message = new Message((byte) 84);
            try {
                message.out.writeByte(bullet);
                message.out.writeShort(x);
                message.out.writeShort(y);
                message.out.writeShort(fireAngle);
                message.out.writeByte(force);
                // The reader must expect this byte only for timed bullets, or every later field
                // shifts.
                if (Bullet.isTimedType(bullet)) {
                    message.out.writeByte(force2);
                }
                message.out.writeByte(shots);
            } catch (Exception e) {
            }
            network.channel.send(message);
            message.release();
            new StringBuffer("SendWait_Fire bull: ").append(bullet).append(" nShoot: ").append(shots)
                    .append(" force2= ").append(force2);
        } else {
            MessageSender network = world.screen.dataStore;
            short x = (short) posX;
            short y = (short) posY;
            short fireAngle = (short) angle;
            byte force = this.chargeTicks;
            byte force2 = this.forceTicks;
            Message message = new Message((byte) 22);
            try {
                message.out.writeByte(bullet);
                message.out.writeShort(x);
                message.out.writeShort(y);
                message.out.writeShort(fireAngle);
                message.out.writeByte(force);
                if (Bullet.isTimedType(bullet)) {
                    message.out.writeByte(force2);
                }
                message.out.writeByte(shots);
            } catch (Exception e) {
            }
            network.channel.send(message);
            message.release();
            new StringBuffer("SendWait_Fire bull: ").append(bullet).append(" nShoot: ").append(shots)
                    .append(" force2= ").append(force2).append(" X= ").append(x).append(" Y= ").append(y);
        }
        savedCharge = this.chargeTicks;
        savedForce = this.forceTicks;
    }

    /**
     * Works in two phases. With apply false it requests the item: it sends the item once per turn,
     * since hasShot guards repeats, and marks the slot used except in mode 7. With apply true it
     * performs the item: it sets flags and aims, spawns effects, records selectedItem, takes one
     * from the inventory and clears both power counters.
     */
    public final void useItem(int item, boolean apply, int slot) {
        if (!apply) {
            if (!hasShot) {
                world.screen.dataStore.sendUseItem((byte) item);
                if (world.screen.iconBank.mode != 7) {
                    itemCooldowns[slot] = -1;
                }
                hasShot = true;
                return;
            }
        } else {
            // heavyShot later tells charge whether a timed bullet keeps its two stages. Each group
            // of items sets it true or false.
            switch (item) {
                case 0:
                case 2:
                case 32:
                case 33:
                    heavyShot = true;
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) item, world.effectImages, world.screen);
                    break;
                case 1:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                case 16:
                case 17:
                case 18:
                case 19:
                case 21:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                    heavyShot = false;
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) item, world.effectImages, world.screen);
                    break;
                case 3:
                    heavyShot = true;
                    fastMove = true;
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) item, world.effectImages, world.screen);
                    if (!invisible) {
                        new Effect(posX, posY, (byte) 4, ownerId, (byte) item, world.effectImages, world.screen);
                    }
                    break;
                case 4:
                case 34:
                    heavyShot = true;
                    invisible = true;
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) item, world.effectImages, world.screen);
                    new Effect(posX, posY, (byte) 4, ownerId, (byte) item, world.effectImages, world.screen);
                    break;
                case 5:
                    heavyShot = true;
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) item, world.effectImages, world.screen);
                    break;
                case 10:
                    heavyShot = true;
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) item, world.effectImages, world.screen);
                    break;
                case 20:
                    // Item 20 starts level in the facing direction, at 0 or 180, and
                    // clampItemAngle then keeps it inside its low range.
                    if (direction == 2) {
                        angle = 0;
                    }
                    if (direction == 0) {
                        angle = 180;
                    }
                    heavyShot = false;
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) item, world.effectImages, world.screen);
                    break;
                case 22:
                    angle = 89;
                    heavyShot = false;
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) item, world.effectImages, world.screen);
                    break;
                case 23:
                    angle = -89;
                    heavyShot = false;
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) item, world.effectImages, world.screen);
                    break;
                case 35:
                    heavyShot = true;
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) item, world.effectImages, world.screen);
                    new Effect(posX, posY, (byte) 4, ownerId, (byte) item, world.effectImages, world.screen);
                    break;
                case 100:
                    // Item 100 shows effect 38 and is not taken from the inventory.
                    new Effect(posX, posY - 12, (byte) 5, ownerId, (byte) 38, world.effectImages, world.screen);
                    break;
                default:
                    break;
            }
            this.selectedItem = item;
            new StringBuffer("ITEM USE= ").append(this.selectedItem);
            // State 0 returns the unit to aiming, and the cleared counters keep an item from
            // reusing a partial charge.
            state = 0;
            if (!invisible) {
                new Effect(posX, posY - 12, (byte) 3, ownerId, (byte) item, world.effectImages, world.screen);
            }
            if (ownerId == world.activeUnit && item != 100) {
                world.screen.effectLayer.getItem(item).count--;
            }
            Sound.play(2);
            chargeTicks = 0;
            forceTicks = 0;
            // Any item other than 100 also ends a locked first stage.
            if (this.selectedItem != 100 && overheated) {
                overheated = false;
            }
        }
    }

    /**
     * Draws the unit with its health bar, name, slot icon, floating texts and aim indicator.
     * During the local player's own turn it also draws the trajectory preview. In mode 7, dead
     * units and units at 0 hp are hidden.
     */
    public void paint(Graphics graphics) {
        if (visible && (world.screen.iconBank.mode != 7 || world.screen.iconBank.mode == 7 && state != 5 && hp != 0)) {
            // An invisible unit is still drawn while a status text shows, when it is the active
            // unit, or when it is on the active unit's side (same facingRight).
            if (!world.statusText.equals("") || !invisible || ownerId == world.activeUnit
                    || facingRight == battleState.players[world.activeUnit].facingRight) {
                // At full power, living units of types below 11 show a flame. Its four 41 by 47
                // frames are stacked in flashImage and advance every second call.
                if (state != 5 && type < 11 && powerFull) {
                    flameTimer++;
                    if (flameTimer == 2) {
                        flameTimer = 0;
                        flameFrame++;
                        if (flameFrame > 3) {
                            flameFrame = 0;
                        }
                    }
                    // Anchor 33 is HCENTER|BOTTOM, so images stand on the unit's foot point.
                    graphics.drawRegion(flashImage, 0, flameFrame * 47, 41, 47, 0, posX, posY, 33);
                }
                int facing = direction;
                if (state == 8) {
                    facing = cachedDirection;
                }
                if (type != 15 && type != 16 && type != 17 && type != 19 && type != 21 && type != 22 && type != 23
                        && type != 24) {
                    if (world.screen.iconBank.mode != 7 || world.screen.iconBank.mode == 7 && state != 5 && hp != 0) {
                        if (weaponSprite != null) {
                            weaponSprite.paint(graphics, facing, frame, posX, posY);
                        } else {
                            sprite.draw(frame, posX, posY, facing, 33, graphics);
                        }
                        if (overlayImage != null && world.menuOpen) {
                            graphics.drawImage(overlayImage, posX, posY - 47, 33);
                        }
                    }
                    // hitFlash clears after 10 painted frames.
                    if (hitFlash && ++hitFlashTimer == 10) {
                        hitFlashTimer = 0;
                        hitFlash = false;
                    }
                    if (smoking && GameCanvas.frameCount % 5 == 0) {
                        new Effect(Utils.randomRange(posX - 10, posX + 10), Utils.randomRange(posY - 20, posY + 2),
                                (byte) 10, world.effectImages, world.screen);
                    }
                    if (bulletTracker.shooterIndex == 0 && ownerId == world.activeUnit && GameCanvas.frameCount % 2 == 0) {
                        flipCounter++;
                        if (flipCounter == 2) {
                            flipCounter = 0;
                        }
                    }
                }
                // The health bar is 25 wide and sits 40 above the feet, or 46 for type 10. It is
                // green above 16 filled pixels, orange above 8 and red otherwise.
                if (world.statusText.equals("") && type != 15 && state != 5 && hp > 0) {
                    int barOffset = type != 10 ? 40 : 46;
                    graphics.setColor(16777215);
                    graphics.fillRect(posX - 15, posY + 5 - barOffset, 25, 4);
                    if (hpBar > 16) {
                        graphics.setColor(65280);
                    } else if (hpBar > 8) {
                        graphics.setColor(16744512);
                    } else {
                        graphics.setColor(16711680);
                    }
                    // hpBar is capped before drawing so the fill never passes the 25-pixel frame.
                    if (hpBar > 25) {
                        hpBar = 25;
                    }
                    graphics.fillRect(posX - 15, posY + 5 - barOffset, hpBar, 4);
                    graphics.setColor(0);
                    graphics.drawRect(posX - 15, posY + 5 - barOffset, 25, 4);
                    if (showHpText) {
                        BitmapFont.hpFont.draw(graphics,
                                new StringBuffer("HP: ").append(hp).append("/").append(maxHp).toString(),
                                posX, posY + 5 - barOffset - 23, 2);
                    }
                }
                if (world.statusText.equals("") && !(this instanceof EnemySprite)) {
                    if (battleState.currentPlayer == ownerId) {
                        // The current player's name blinks: it shows when frameCount mod 10 is 6
                        // to 9, four of every ten frames.
                        if (GameCanvas.frameCount % 10 > 5) {
                            (facingRight ? BitmapFont.teamAFont : BitmapFont.teamBFont).draw(graphics, name, posX, posY - 44, 2);
                        }
                    } else {
                        (facingRight ? BitmapFont.teamAFont : BitmapFont.teamBFont).draw(graphics, name, posX, posY - 44, 2);
                    }
                    // The slot icon sits 27 above the feet, or 35 for type 10.
                    int iconOffset = type != 10 ? 27 : 35;
                    BattleRoomScreen.drawSlotIcon(iconId, posX, posY - iconOffset, 3, graphics);
                }
            }
            drawDamageText(graphics);
            // Floating texts rise one pixel per frame. Experience starts 30 above the feet and
            // money 35, and both vanish after passing 200, about 170 frames.
            if (showExp) {
                graphics.setColor(16711680);
                BitmapFont.expFont.draw(graphics, expText, posX, posY - expTimer, 3);
                expTimer++;
                if (expTimer > 200) {
                    showExp = false;
                    expText = "";
                }
            }
            if (showMoney) {
                BitmapFont.expFont.draw(graphics, moneyText, posX, posY - moneyTimer, 3);
                graphics.drawImage(BaseScreen.coinImage, posX + 20, posY - moneyTimer + 10, 3);
                moneyTimer++;
                if (moneyTimer > 200) {
                    showMoney = false;
                    moneyText = "";
                }
            }
            // The aim indicator is drawn at the fireOffset point, 11 pixels higher, only for the
            // local active unit outside the hurt state.
            if (battleState.isLocalTurn() && world.activeUnit == ownerId && state != 8 && !(this instanceof EnemySprite)) {
                graphics.drawImage(indicatorImage, posX + fireOffsetX, posY - fireOffsetY - 11, 3);
            }
            graphics.setColor(0);
        }
        // The preview is drawn even when the unit itself is hidden, as long as it is the local
        // current player.
        if (battleState.isLocalTurn() && battleState.currentPlayer == ownerId) {
            drawTrajectory(graphics);
        }
    }

    /**
     * The preview starts 20 pixels along the aim from 12 above the feet, with a per-step velocity
     * of chargeMax along the aim. A selected item replaces the type's preview; items 18 and 23
     * show none, and items without a case fall back to the type. Each call passes wind percent and
     * gravity in hundredths per step.
     */
    private void drawTrajectory(Graphics graphics) {
        if (type <= 9 && showTrajectory) {
            int lineX = posX + (20 * Utils.cos(angle) >> 10);
            int lineY = posY - 12 - (20 * Utils.sin(angle) >> 10);
            int stepX = chargeMax * Utils.cos(angle) >> 10;
            int stepY = -(chargeMax * Utils.sin(angle) >> 10);
            if (hasShot) {
                switch (selectedItem) {
                    case 1:
                        drawAimLine(graphics, 0, lineX, lineY, stepX, stepY, 0, 80, 65280);
                        return;
                    case 6:
                        drawAimLine(graphics, 0, lineX, lineY, stepX, stepY, 70, 90, 16711680);
                        return;
                    case 7:
                        drawAimLine(graphics, 0, lineX, lineY, stepX, stepY, 70, 80, 16711680);
                        return;
                    case 8:
                        drawAimLine(graphics, 0, lineX, lineY, stepX, stepY, 0, 80, 16711680);
                        return;
                    case 9:
                        drawAimLine(graphics, 0, lineX, lineY, stepX, stepY, 70, 70, 16776960);
                        return;
                    case 11:
                        drawAimLine(graphics, 0, lineX, lineY, stepX, stepY, 0, 100, 16711680);
                        return;
                    case 16:
                        drawAimLine(graphics, 0, lineX, lineY, stepX, stepY, 10, 50, 16711680);
                        return;
                    case 17:
                        drawAimLine(graphics, 0, lineX, lineY, stepX, stepY, 50, 120, 16776960);
                        return;
                    case 18:
                        return;
                    case 19:
                        drawAimLine(graphics, 0, lineX, lineY, stepX, stepY, 30, 60, 16776960);
                        return;
                    case 20:
                        // Item 20 takes its y step from the sine of the negated angle, and gravity
                        // -50 bends its line upward.
                        drawAimLine(graphics, 0, lineX, lineY, stepX, chargeMax * Utils.sin(-angle) >> 10, 0, -50,
                                16711680);
                        return;
                    case 21:
                        drawAimLine(graphics, 0, lineX, lineY, stepX, stepY, 20, 100, 16776960);
                        return;
                    case 22:
                        drawAimLine(graphics, 0, lineX, lineY, stepX, stepY, 0, 20, 16776960);
                        return;
                    case 23:
                        return;
                    case 25:
                        drawAimLine(graphics, 0, lineX, lineY, stepX, stepY, 5, 60, 16776960);
                        return;
                    case 26:
                        drawAimLine(graphics, 0, lineX, lineY, stepX, stepY, 10, 100, 16711680);
                        return;
                    case 28:
                        drawAimLine(graphics, 0, lineX, lineY, stepX, stepY, 0, 80, 16776960);
                        return;
                    case 29:
                        drawAimLine(graphics, 0, lineX, lineY, stepX, stepY, 6, 60, 16776960);
                        return;
                    case 30: {
                        int spread = angle - 5;
                        for (int k = 0; k < 3; k++) {
                            drawAimLine(graphics, 0, posX + (20 * Utils.cos(spread) >> 10),
                                    posY - 12 - (20 * Utils.sin(spread) >> 10), chargeMax * Utils.cos(spread) >> 10,
                                    -(chargeMax * Utils.sin(spread) >> 10), 70, 70, 16776960);
                            spread += 5;
                        }
                        return;
                    }
                    case 31:
                        drawAimLine(graphics, 0, lineX, lineY, stepX, stepY, 0, 120, 16776960);
                        return;
                    default:
                        break;
                }
            }
            switch (type) {
                case 0:
                    drawAimLine(graphics, 0, lineX, lineY, stepX, stepY, 80, 100, 255);
                    return;
                case 1:
                    drawAimLine(graphics, 1, lineX, lineY, stepX, stepY, 50, 50, 255);
                    return;
                case 2: {
                    int spread = angle - 5;
                    for (int k = 0; k < 3; k++) {
                        drawAimLine(graphics, 2, posX + (20 * Utils.cos(spread) >> 10),
                                posY - 12 - (20 * Utils.sin(spread) >> 10), chargeMax * Utils.cos(spread) >> 10,
                                -(chargeMax * Utils.sin(spread) >> 10), 80, 60, 255);
                        spread += 5;
                    }
                    return;
                }
                case 3: {
                    int spread = angle - 6;
                    for (int k = 0; k < 4; k++) {
                        drawAimLine(graphics, 3, posX + (20 * Utils.cos(spread) >> 10),
                                posY - 12 - (20 * Utils.sin(spread) >> 10), chargeMax * Utils.cos(spread) >> 10,
                                -(chargeMax * Utils.sin(spread) >> 10), 40, 90, 255);
                        spread += 4;
                    }
                    return;
                }
                case 4:
                    drawAimLine(graphics, 4, lineX, lineY, stepX, stepY, 50, 80, 255);
                    return;
                case 5:
                    drawAimLine(graphics, 5, lineX, lineY, stepX, stepY, 30, 90, 255);
                    return;
                case 6:
                    drawAimLine(graphics, 6, lineX, lineY, stepX, stepY, 20, 50, 255);
                    return;
                case 7:
                    drawAimLine(graphics, 7, lineX, lineY, stepX, stepY, 10, 50, 255);
                    return;
                case 8:
                    drawAimLine(graphics, 8, lineX, lineY, stepX, stepY, 30, 100, 255);
                    return;
                case 9:
                    // Outside practice mode, type 9 previews with a velocity 5 above chargeMax.
                    if (!world.practiceMode) {
                        stepX = (chargeMax + 5) * Utils.cos(angle) >> 10;
                        stepY = -((chargeMax + 5) * Utils.sin(angle) >> 10);
                    }
                    drawAimLine(graphics, 9, lineX, lineY, stepX, stepY, 40, 70, 255);
                    break;
                default:
                    break;
            }
        }
    }

    // Simulates the shot step by step, applying wind (percent of the world's wind) and gravity
    private void drawAimLine(Graphics graphics, int mode, int fromX, int fromY, int dx, int dy, int windPercent,
            int gravity, int color) {
        int x = fromX;
        int y = fromY;
        // Wind and gravity build up in hundredths and are applied in whole pixels. With windX 30
        // and windPercent 50 the step is 15, so after 7 steps the total of 105 adds 1 to dx and
        // leaves 5.
        int windStepX = world.windX * windPercent / 100;
        int windStepY = world.windY * windPercent / 100;
        graphics.setColor(color);
        boolean leftward = dx <= 0;
        byte phase = -1;
        int windAccX = 0;
        int windAccY = 0;
        int gravityAcc = 0;
        int step = 1;
        // A trailLength below 0 sets no step limit, and the loop then ends only through the
        // off-view tests below.
        while (trailLength < 0 || step < trailLength) {
            int nextX = x + dx;
            int nextY = y + dy;
            graphics.drawLine(x, y, nextX, nextY);
            // Modes 6 and 8 label steps 2 to 31 that are multiples of labelStep with the step
            // number minus one. The label equal to forceMax gets its own colour, marking where the
            // drop or split happens.
            if ((mode == 6 || mode == 8) && step > 1 && step <= 31 && step % labelStep == 0) {
                if (step - 1 == forceMax) {
                    graphics.setColor(5592343);
                } else {
                    graphics.setColor(16711680);
                }
                // Anchor 65 is HCENTER|BASELINE, so the number is centred under the point.
                graphics.drawString(String.valueOf(step - 1), x, y + 5, 65);
                graphics.setColor(color);
            }
            windAccX += windStepX;
            windAccY += windStepY;
            gravityAcc += gravity;
            if (Math.abs(windAccX) >= 100) {
                dx += windAccX / 100;
                windAccX %= 100;
            }
            if (Math.abs(windAccY) >= 100) {
                dy += windAccY / 100;
                windAccY %= 100;
            }
            if (Math.abs(gravityAcc) >= 100) {
                dy += gravityAcc / 100;
                gravityAcc %= 100;
            }
            // Stops once the line is falling below the bottom of the view, or is more than 100
            // pixels beyond either map edge.
            if (dy > 0 && nextY > camera.posY + world.screen.height || nextX < -100 || nextX > terrain.width + 100) {
                break;
            }
            if (mode == 6) {
                if (step == forceMax) {
                    drawAimLine(graphics, 0, nextX, nextY + 8, 0, 0, 10, 30, 16776960);
                }
                graphics.setColor(color);
            } else if (mode == 7) {
                // Mode 7 bends the path back once it starts to descend. On the next step dx shifts
                // by 1 against the direction of travel, and then by 2 on every step after that.
                if (phase == 0) {
                    if (leftward) {
                        dx++;
                    } else {
                        dx--;
                    }
                    phase++;
                } else if (phase > 0) {
                    if (leftward) {
                        dx += 2;
                    } else {
                        dx -= 2;
                    }
                } else if (dy > 0) {
                    phase++;
                }
            } else if (mode == 8) {
                if (step == forceMax) {
                    int spread = angle + Utils.normalizeAngle(Utils.angleOf(posX - x, posY - y));
                    if (angle < 90) {
                        spread = 180 - spread;
                    }
                    spread -= 15;
                    for (int k = 0; k < 3; k++) {
                        drawAimLine(graphics, 0, x + (20 * Utils.cos(spread) >> 10),
                                y - 12 - (20 * Utils.sin(spread) >> 10), chargeMax * Utils.cos(spread) >> 11,
                                -(chargeMax * Utils.sin(spread) >> 11), 30, 100, 16776960);
                        spread += 15;
                    }
                    return;
                }
            } else if (mode == 9 && phase < 0 && dy >= 0) {
                // At the first step where the line stops rising, mode 9 re-aims along the straight
                // line from the start to the next point at chargeMax speed. It drops wind and
                // gravity and switches colour, and phase 0 keeps this from repeating. The dx != 0
                // test keeps the doubling loop from running forever on a vertical heading.
                int heading = Utils.angleOf(nextX - fromX, fromY - nextY);
                dx = chargeMax * Utils.cos(heading) >> 10;
                dy = chargeMax * Utils.sin(heading) >> 10;
                if (dx != 0) {
                    while (Math.abs(dx) < 15) {
                        dx += dx;
                        dy += dy;
                    }
                }
                windStepX = 0;
                windStepY = 0;
                gravity = 0;
                windAccX = 0;
                windAccY = 0;
                gravityAcc = 0;
                graphics.setColor(-65536);
                phase = 0;
            }
            step++;
            x = nextX;
            y = nextY;
        }
    }

    /**
     * powerFull is true exactly when the target is 100, which is when paint shows the flame.
     */
    public final void setPowerTarget(byte powerTarget) {
        this.powerTarget = powerTarget;
        if (this.powerTarget == 100) {
            powerFull = true;
        }
        if (this.powerTarget != 100) {
            powerFull = false;
        }
    }

    /**
     * Applies a new hp value, with bar as the new bar width. A drop shows "- n" and centres the
     * camera on the unit; a rise or no change shows "+ n". For example, hp going from 120 to 85
     * shows "- 35". Only drops mark the world dirty.
     */
    public final void updateHp(int newHp, byte bar) {
        new StringBuffer("UPDATE HP nexHP= ").append(newHp);
        boolean healed = false;
        showDamage = true;
        hpBar = bar;
        if (newHp < this.hp) {
            damageValue = Math.abs(this.hp - newHp);
            damageText = new StringBuffer("- ").append(damageValue).toString();
            camera.centerAt(posX, posY);
        } else {
            damageValue = Math.abs(newHp - this.hp);
            damageText = new StringBuffer("+ ").append(damageValue).toString();
            healed = true;
        }
        // The damage text starts 25 above the feet and rises until it passes 50.
        damageTimer = 25;
        this.hp = newHp;
        // die() runs before the pause, so the pause already shows state 5.
        if (newHp <= 0) {
            die();
        }
        if (!healed) {
            world.markDirty();
        }
    }

    /**
     * A negative amount keeps its own minus sign: -5 reads "exp: -5" and 12 reads "exp: +12".
     */
    public final void showExp(int amount) {
        showExp = true;
        expTimer = 30;
        if (amount >= 0) {
            expText = new StringBuffer("exp: +").append(amount).toString();
        } else {
            expText = new StringBuffer("exp: ").append(amount).toString();
        }
        camera.centerAt(posX, posY);
        world.markDirty();
    }

    /**
     * Zero counts as a gain and shows " +0" beside the coin image.
     */
    public final void showMoney(int amount) {
        showMoney = true;
        moneyTimer = 35;
        if (amount >= 0) {
            moneyText = new StringBuffer(" +").append(amount).toString();
        } else {
            moneyText = String.valueOf(amount);
        }
        camera.centerAt(posX, posY);
        world.markDirty();
    }

    /**
     * Enters the dead state with frame 7 and clears invisibility and fast movement. An airborne
     * unit is set to fall, since applyGravity lets dead units fall. Types 21 and 17 instead return
     * without waking the screen.
     */
    private void die() {
        state = 5;
        hp = 0;
        frame = 7;
        if (invisible) {
            invisible = false;
        }
        if (fastMove) {
            fastMove = false;
        }
        if (airborne) {
            if (type == 21) {
                return;
            }
            if (type == 17) {
                return;
            }
            moving = true;
        }
        world.screen.wake();
    }

    /**
     * paint calls this every frame, and the text rises one pixel per frame.
     */
    final void drawDamageText(Graphics graphics) {
        if (showDamage) {
            graphics.setColor(16711680);
            BitmapFont.damageFont.draw(graphics, damageText, posX, posY - damageTimer, 3);
            damageTimer++;
            if (damageTimer > 50) {
                showDamage = false;
                damageText = "";
            }
        }
    }

    /**
     * Takes one walking step toward dir, 0 for left and 2 for right. Idle, released or hurt units
     * switch to walking, and a turn mirrors the aim, so 30 becomes 150. Unless selected is set,
     * the unit then moves moveStep pixels, or 2 with fastMove, and settles on the terrain.
     */
    public final void move(int dir) {
        if (state == 0 || state == 2 || state == 8) {
            state = 1;
            frame = 4;
        }
        // While charging, the facing stays fixed so the charged aim is kept.
        if (state != 3) {
            if (dir == 0) {
                if (direction != 0) {
                    angle = 180 - angle;
                }
                direction = 0;
            } else if (dir == 2) {
                if (direction != 2) {
                    angle = 180 - angle;
                }
                direction = 2;
            }
        }
        if (!selected && state == 1) {
            if (!wasFalling) {
                wasFalling = true;
            }
            // With a pending terrain action and no effects running, the position is offered with
            // code 0.
            if (terrain.hasPendingAction && world.effectImages.size() == 0) {
                terrain.tryPlace(posX, posY, (byte) 0);
            }
            byte step = this.moveStep;
            if (fastMove) {
                step = 2;
            }
            if (!remote) {
                // A local unit stops advancing once more than 60 steps are counted; remote units
                // replay without this limit.
                if (climbCount > 60) {
                    return;
                }
                climbCount++;
            }
            animTimer++;
            // The walk frames alternate between 4 and 5, changing every third step.
            if (animTimer > 2) {
                frame++;
                if (frame == 6) {
                    frame = 4;
                }
                animTimer = 0;
            }
            if (dir == 0) {
                posX -= step;
            } else if (dir == 2) {
                posX += step;
            }
            moving = true;
            // Nothing solid 5 pixels above the feet means the unit can pass. On flat ground rise 0
            // matches and y stays the same, while a 3-pixel ledge matches at rise 3 and lifts the
            // unit by 3. If no rise matches, moving stays true and gravity takes over.
            if (!terrain.hitsObject(posX, posY - 5)) {
                // Step up onto ground at most 4 pixels higher
                for (int rise = 4; rise >= 0; rise--) {
                    if (terrain.hitsObject(posX, posY - rise)) {
                        posY -= rise;
                        targetY = posY;
                        moving = false;
                        if (remote && posX == targetX && posY != targetY) {
                            posY = targetY;
                        }
                        return;
                    }
                }
                return;
            }
            // Solid ground 5 above the feet counts as a wall: the step is undone, the counted step
            // is given back and the unit stops.
            if (!remote) {
                climbCount--;
            }
            if (dir == 0) {
                posX += step;
            } else if (dir == 2) {
                posX -= step;
            }
            moving = false;
            if (remote && posX == targetX && posY != targetY) {
                posY = targetY;
                return;
            }
        }
    }

    /**
     * Ignored while walking. Each call turns by angleStep, grows it by 2 up to 15, then re-clamps
     * the angle and updates the pose.
     */
    private void increaseAngle() {
        if (state != 1) {
            angle += angleStep;
            if (angleStep < 15) {
                angleStep += 2;
            }
            clampItemAngle();
            updateAimFrame();
        }
    }

    private void decreaseAngle() {
        if (state != 1) {
            angle -= angleStep;
            if (angleStep < 15) {
                angleStep += 2;
            }
            clampItemAngle();
            updateAimFrame();
        }
    }

    /**
     * Sets facing and pose from the angle. Angles 91 to 254 face left: above 165 up to 195 give
     * frame 1, above 115 frame 2, 91 to 115 frame 3, and 196 or more frame 0. All other angles
     * face right: above 65 give frame 3, above 15 frame 2, above -15 frame 1, and anything else
     * frame 0. For example, 45 faces right with frame 2 and 150 faces left with frame 2.
     */
    public final void updateAimFrame() {
        if (angle < 255 && angle > 90) {
            direction = 0;
            if (angle <= 195) {
                if (angle > 165) {
                    frame = 1;
                    return;
                }
                if (angle > 115) {
                    frame = 2;
                    return;
                }
                frame = 3;
                return;
            }
        } else {
            direction = 2;
            if (angle > 65) {
                frame = 3;
                return;
            }
            if (angle > 15) {
                frame = 2;
                return;
            }
            if (angle > -15) {
                frame = 1;
                return;
            }
        }
        frame = 0;
    }

    /**
     * Starts the 26-tick hurt pose unless the unit is already hurt or dead. The facing is stored
     * so paint keeps it even if direction changes.
     */
    public final void hurt(int facing) {
        if (state != 8 && state != 5) {
            state = 8;
            animTimer = 0;
            frame = 6;
            cachedDirection = facing;
        }
    }

    /**
     * Faces right only when otherX is strictly greater; equal positions face left.
     */
    public final void faceToward(int otherX, int ownX) {
        if (otherX > ownX) {
            direction = 2;
            return;
        }
        direction = 0;
    }

    /**
     * updateState then cycles frames 8 and 9.
     */
    public final void setWinPose() {
        frame = 8;
        state = 7;
    }

    /**
     * Draws a unit type without an instance. Types 13, 15, 16, 17, 22, 25 and 26 are built from
     * their own images. Other types use customSprite if given, or else one frame row of
     * spriteImages[type]. The row is 24 high by default, 32 for types 3 and 7, 28 for 12, 22 for
     * 10, and 30 for 14, which always uses frame 0.
     */
    public static void drawItem(int type, int frame, int x, int y, int transform, CompositeSprite customSprite,
            Graphics graphics) {
        int frameHeight = type == 3 ? 32 : 24;
        if (type == 7) {
            frameHeight = 32;
        }
        if (type == 12) {
            frameHeight = 28;
        }
        if (type == 14) {
            frameHeight = 30;
            frame = 0;
        }
        if (type == 10) {
            frameHeight = 22;
        }
        // The shared counter runs 1 to 9 and then 0. The offset becomes 1 at count 5 and 0 at
        // count 0, so the drawing is shifted down one pixel for five of every ten calls.
        if (type == 13) {
            if (++flickerTicks == 10) {
                flickerTicks = 0;
            }
            if (flickerTicks == 5) {
                flickerOffset = 1;
            }
            if (flickerTicks == 0) {
                flickerOffset = 0;
            }
            int bodyX = x + 4;
            int bodyY = y - 10 + flickerOffset;
            int gunX = x - 15;
            int gunY = y - 15 + flickerOffset;
            // Transform 2 is Sprite.TRANS_MIRROR, which flips the body and legs horizontally.
            graphics.drawRegion(bugBodyImage, 0, 0, 42, 30, 2, bodyX, bodyY, 33);
            graphics.drawRegion(bugLegImage, 0, 0, 44, 25, 2, x, y, 33);
            graphics.drawRegion(bugGunImage, 0, 15, 15, 15, 0, gunX, gunY, 33);
            return;
        }
        if (type == 15) {
            if (++flickerTicks == 10) {
                flickerTicks = 0;
            }
            if (flickerTicks == 5) {
                flickerOffset = 1;
            }
            if (flickerTicks == 0) {
                flickerOffset = 0;
            }
            graphics.drawImage(legImage, x, y, 33);
            offsetX = -20;
            // Two copies of the arm. One, offset 20 left and 22 up, is drawn before the body so it
            // sits behind it; the other, 20 up, is drawn after the body.
            graphics.drawRegion(armImage, 0, 0, 35, 40, 0, x + offsetX, y - 22 + flickerOffset, 3);
            graphics.drawImage(bodyImage, x - 1, y - 10 + flickerOffset, 33);
            graphics.drawRegion(armImage, 0, 0, 35, 40, 0, x, y - 20 + flickerOffset, 3);
            return;
        }
        if (type == 16) {
            graphics.drawRegion(ufoImage, 0, 0, 51, 46, 0, x, y, 33);
            // The exhaust uses the top 11-pixel row on every third frame and the lower row
            // otherwise, hung below y-5 with anchor HCENTER|TOP.
            if (GameCanvas.frameCount % 3 == 0) {
                graphics.drawRegion(ufoFireImage, 0, 0, 16, 11, 0, x, y - 5, 17);
                return;
            }
            graphics.drawRegion(ufoFireImage, 0, 11, 16, 11, 0, x, y - 5, 17);
            return;
        }
        if (type == 17) {
            // The counter runs 1 to 19 and then 0, so the image is raised one pixel for counts 0
            // to 10, 11 of every 20 calls.
            if (++bobTicks == 20) {
                bobTicks = 0;
            }
            if (bobTicks <= 10) {
                bobOffset = -1;
            } else {
                bobOffset = 0;
            }
            graphics.drawImage(Images.floatImage, x, y + bobOffset, 33);
            return;
        }
        if (type == 22) {
            graphics.setColor(8026746);
            // Transform 1 is Sprite.TRANS_MIRROR_ROT180, a vertical flip. It draws a reflected
            // copy under the upright spider, which sits 22 pixels higher.
            graphics.drawRegion(spiderImage, 0, 0, 41, 22, 1, x + 1, y, 33);
            graphics.drawRegion(spiderImage, 0, 0, 41, 22, 0, x, y - 22, 33);
            return;
        }
        if (type == 25) {
            drawMount(graphics, 0, x, y);
            return;
        }
        if (type == 26) {
            drawMount(graphics, 1, x, y);
            return;
        }
        if (customSprite != null) {
            customSprite.paint(graphics, transform, frame, x, y);
            return;
        }
        // Rows are stacked vertically, so frame 2 with height 24 is read from y 48.
        graphics.drawRegion(spriteImages[type], 0, frame * frameHeight, spriteImages[type].getWidth(), frameHeight,
                transform, x, y, 33);
    }

    private static void drawMount(Graphics graphics, int variant, int x, int y) {
        // Variant 0 draws ma and any other variant draws ma2, both as a 35 by 32 region standing
        // on (x, y).
        graphics.drawRegion(variant == 0 ? maImage : ma2Image, 0, 0, 35, 32, 0, x, y, 33);
    }

    /**
     * Only the locally active unit records its sent position; for other units the call does
     * nothing.
     */
    public final void setSentPosition(int sentX, int sentY) {
        if (ownerId == world.activeUnit) {
            this.sentX = sentX;
            this.sentY = sentY;
        }
    }
}
