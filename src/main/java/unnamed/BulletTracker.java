/*
 * Runs one player's shots in a battle. Each frame, update moves every live Bullet, starts the next
 * shot from shotsLeft once the field is clear, fires repeat bullets on a timer or when a path
 * lines up with a gunner, and runs the timed follow-ups: the boss sweep, the charge column,
 * pending spawns, droplets and sparks. spawnBullet turns a bullet type into one or more Bullet
 * objects built from rows of xPaths/yPaths, and pathIndex marks the next unused row. Bullets leave
 * through onBulletRemoved, which counts activeCount down and records landings in the slot arrays.
 * When the last bullet of the last shot is gone, it ends the turn with reset and sends message 79.
 * The public trigger methods only set pending flags, and update acts on those flags.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BulletTracker {
    /**
     * Static and shared by all trackers, so it holds whatever BattleCanvas.fighterImage was when
     * this class was initialised; draw uses it as the sweeping boss.
     */
    private static Image bossImage = BattleCanvas.fighterImage;
    /**
     * Live Bullet objects of the current shot, in spawn order; camera code below often takes
     * element 0 as the bullet to follow.
     */
    public Vector bullets = new Vector();
    /**
     * Shots still to start; update counts it down as each shot starts, and onBulletRemoved ends
     * the turn only when it is 0.
     */
    public byte shotsLeft = 0;
    /**
     * Reference point set by launchAt (500 px above the given y), by a charge bullet that hits,
     * and from lastX/lastY for type 19; the boss sweep drops its bomb once bossX reaches anchorX -
     * 165.
     */
    public int anchorX;
    public int anchorY;
    public int speed;
    public byte bulletType;
    public byte patternKind;
    /**
     * Frames until the next repeat bullet; update counts it down while not idle and reloads it
     * from fireInterval after each spawn.
     */
    private byte fireTimer = -1;
    private byte fireInterval = -1;
    /**
     * Bullets the shot may still spawn, loaded from activeCount at shot start; the repeat loop
     * stops once this falls to 1 or less, because the shot start already made the first bullet.
     */
    private int repeatsLeft = 1;
    private int chargeTicks = 0;
    private int spiralTicks = 0;
    /**
     * True when no repeat firing is running; update can start a new shot only while it is true.
     */
    private boolean idle = true;
    public boolean active = false;
    /**
     * Boss sweep in progress (set by onBombAt); bossDropped lets the sweep drop its type 3 bomb
     * just once.
     */
    private boolean sweeping;
    private boolean bossDropped;
    /**
     * Charge countdown started by startCharge; update spawns type 15 after 20 frames.
     */
    private boolean charging;
    public boolean hasSubBullets;
    /**
     * Follow-up spawns queued by the trigger methods at the bottom; update clears each flag as it
     * acts on it.
     */
    private boolean flickPending;
    private boolean swipePending;
    private boolean spiralPending;
    private boolean burstPending;
    private boolean homingPending;
    /**
     * Bullets of the current shot not yet removed. It is set per type when a shot starts, raised
     * by type 20 spawns and lowered in onBulletRemoved. A new shot waits until it is 0 or less.
     */
    public int activeCount;
    private int maxSlots = 20;
    /**
     * Slots filled this shot; zeroed at each shot start and sent as the count of message 79.
     */
    public int boomCount = 0;
    /**
     * Landing data per recorded removal, indexed by boomCount; -1 in all four marks a miss or a
     * cleared slot. The arrays hold maxSlots (20) entries, so one shot can record at most 20
     * removals.
     */
    private int[] slotX = new int[this.maxSlots];
    private int[] slotY = new int[this.maxSlots];
    private int[] slotVx = new int[this.maxSlots];
    private int[] slotVy = new int[this.maxSlots];
    /**
     * Pixels the boss moves right per frame during a sweep, and its y when a type 4 shot starts.
     */
    private int stepSize = 20;
    public int bossX;
    public int bossY;
    private int chargeX;
    private int chargeY;
    public Vector subBullets = new Vector();
    /**
     * Set when the active unit's last bullet of the turn is removed; while true, update starts no
     * further shots.
     */
    public boolean cleanupDone = false;
    private int swipeX;
    private int swipeY;
    public int shotIndex;
    public int lastX;
    public int lastY;
    public int spare;
    public boolean sparking;
    /**
     * ScrollState segments queued for the spark effect; update uses one every third frame while
     * sparking.
     */
    public Vector sparks = new Vector();
    /**
     * Path rows, one per bullet: row r holds the x points of one flight, and yPaths holds the
     * matching y points. spawnBullet reads rows from pathIndex onward or from fixed rows 0 to 13,
     * so the arrays need enough rows for the type fired.
     */
    public short[][] xPaths;
    public short[][] yPaths;
    public short[][] xCurves;
    public short[][] yCurves;
    /**
     * Next unused row for the types that consume rows; each such spawn advances it by the number
     * of bullets made.
     */
    public int pathIndex = 0;
    public byte mode;
    /**
     * When true, repeat bullets fire when they line up with a gunner instead of on the timer.
     */
    public boolean targetLocked;
    /**
     * Picks the bullet counts for types 1, 2 and 10 and the beam colour of type 49.
     */
    public byte difficulty;
    /**
     * Passed to some Bullet constructors; draw also uses it as the frame row for types 0–8 and 49
     * and as the cell for types 2 and 11.
     */
    public int bulletId;
    /**
     * Set by reset; while true, type 18 spawns nothing.
     */
    public boolean finished;
    /**
     * Per-frame growth in x and y of a finished type 49 beam, read in draw.
     */
    public int stepDx;
    public int stepDy;
    /**
     * Set by the handler of the shot message before startShot: the tick of flight at which a
     * type 17 or 19 bullet splits (the second force), how many repeats the shot has (more than 1
     * lets 17/19 split, other than 1 makes a type 26 burst), and whether both sides are held for a
     * type 49 beam (both non-zero park it before its last point, and stepDx/stepDy grow it).
     */
    public int triggerTick;
    public int repeats = 1;
    public int leftActive;
    public int rightActive;
    /** Aim of the shot in degrees, taken from the shooter as each shot starts; sprays spread across it. */
    public int angleDeg;
    public byte shooterIndex;
    public boolean hasExploded;
    protected BattleCanvas game;
    private Camera camera;

    /**
     * The camera reference is copied from the game once, here.
     */
    public BulletTracker(BattleCanvas game) {
        this.game = game;
        this.camera = game.camera;
        this.active = false;
        this.activeCount = 0;
        this.shotsLeft = 0;
    }

    /**
     * Adds the bullets for one type. Some types take rows starting at pathIndex and advance it, so
     * successive shots or repeats fly different paths. Others always use row 0 or 1, and the
     * spreads 6, 12, 24, 27 and 29 take fixed rows (0–2, 1–6, 1–7, 1–4, 1–13) without moving
     * pathIndex. Types not listed spawn nothing.
     */
    private void spawnBullet(byte type) {
        switch (type) {
        case 9:
            for (int i = 0; i < 4; i++)
                this.bullets.addElement(new Bullet(type, this.xPaths[i + this.pathIndex], this.yPaths[i + this.pathIndex], this.patternKind, this.bulletId, this));
            // Four bullets per call from consecutive rows: pathIndex 0 uses rows 0–3, and the next
            // call uses rows 4–7.
            this.pathIndex += 4;
            return;
        case 56:
            for (int i = 0; i < 3; i++)
                this.bullets.addElement(new Bullet(type, this.xPaths[i + this.pathIndex], this.yPaths[i + this.pathIndex], this.patternKind, this));
            this.pathIndex += 3;
            return;
        case 6:
            for (int i = 0; i < 3; i++)
                this.bullets.addElement(new Bullet(type, this.xPaths[i], this.yPaths[i], this.patternKind, this.bulletId, this));
            return;
        case 8:
            this.bullets.addElement(new Bullet(type, this.xPaths[0], this.yPaths[0], this.patternKind, this));
            return;
        case 27:
            for (int i = 1; i <= 4; i++)
                this.bullets.addElement(new Bullet(type, this.xPaths[i], this.yPaths[i], this.patternKind, this));
            return;
        case 24:
            for (int i = 1; i <= 7; i++)
                this.bullets.addElement(new Bullet(type, this.xPaths[i], this.yPaths[i], this.patternKind, this));
            return;
        case 1:
        case 11:
            this.bullets.addElement(new Bullet(type, this.xPaths[this.pathIndex], this.yPaths[this.pathIndex], this.patternKind, this.bulletId, this));
            this.pathIndex++;
            return;
        case 33:
        case 47:
        case 44:
            this.bullets.addElement(new Bullet(type, this.xPaths[this.pathIndex], this.yPaths[this.pathIndex], this.patternKind, this));
            this.pathIndex++;
            return;
        case 19:
        case 21:
            this.bullets.addElement(new Bullet(type, this.xPaths[this.pathIndex], this.yPaths[this.pathIndex], this.patternKind, this.bulletId, this));
            this.pathIndex++;
            return;
        case 12:
            for (int i = 1; i <= 6; i++)
                this.bullets.addElement(new Bullet(type, this.xPaths[i], this.yPaths[i], this.patternKind, this));
            return;
        case 40:
        case 14:
            this.bullets.addElement(new Bullet(type, this.xPaths[0], this.yPaths[0], this.patternKind, this));
            return;
        case 35:
        case 34:
        case 45:
        case 54:
        case 37:
        case 57:
        case 52:
        case 50:
        case 42:
        case 41:
        case 32:
            this.bullets.addElement(new Bullet(type, this.xPaths[this.pathIndex], this.yPaths[this.pathIndex], this.patternKind, this));
            this.pathIndex++;
            return;
        case 36:
        case 5:
            this.bullets.addElement(new Bullet(type, this.xPaths[0], this.yPaths[0], this.patternKind, this));
            return;
        case 23:
            this.bullets.addElement(new Bullet(type, this.xPaths[0], this.yPaths[0], this.patternKind, this));
            return;
        case 7:
        case 31:
            this.bullets.addElement(new Bullet(type, this.xPaths[0], this.yPaths[0], this.patternKind, this));
            return;
        case 55:
            this.bullets.addElement(new Bullet(type, this.xPaths[this.pathIndex], this.yPaths[this.pathIndex], this.patternKind, this));
            this.pathIndex++;
            return;
        case 29:
            for (int i = 1; i <= 13; i++)
                this.bullets.addElement(new Bullet(type, this.xPaths[i], this.yPaths[i], this.patternKind, this));
            return;
        case 28:
            this.bullets.addElement(new Bullet(type, this.xPaths[0], this.yPaths[0], this.patternKind, this));
            return;
        case 22:
            this.bullets.addElement(new Bullet(type, this.xPaths[this.pathIndex], this.yPaths[this.pathIndex], this.patternKind, this));
            // Unlike the other pathIndex types, this one does not advance, so every type 22 spawn
            // reuses the same row.
            return;
        case 13:
        case 17:
            this.bullets.addElement(new Bullet(type, this.xPaths[this.pathIndex], this.yPaths[this.pathIndex], this.patternKind, this.bulletId, this));
            this.pathIndex++;
            return;
        case 30:
            this.bullets.addElement(new Bullet(type, this.xPaths[0], this.yPaths[0], this.patternKind, this));
            return;
        case 51:
            this.bullets.addElement(new Bullet(type, this.xPaths[this.pathIndex], this.yPaths[this.pathIndex], this.patternKind, this));
            this.pathIndex++;
            return;
        case 43:
            this.bullets.addElement(new Bullet(type, this.xPaths[this.pathIndex], this.yPaths[this.pathIndex], this.patternKind, this));
            this.pathIndex++;
            return;
        case 25:
            this.bullets.addElement(new Bullet(type, this.xPaths[0], this.yPaths[0], this.patternKind, this));
            return;
        case 18:
            // Once reset has run, type 18 follow-ups are dropped.
            if (!this.finished) {
                for (int i = 0; i < 3; i++) {
                    this.bullets.addElement(new Bullet(type, this.xPaths[this.pathIndex], this.yPaths[this.pathIndex], this.patternKind, this.bulletId, this));
                    this.pathIndex++;
                }
                return;
            }
            return;
        case 20:
            this.bullets.addElement(new Bullet(type, this.xPaths[this.pathIndex], this.yPaths[this.pathIndex], this.patternKind, this));
            // The only type whose spawn adds to activeCount. It appears mid-shot through the swipe
            // follow-up, after the count was set, so this keeps the later decrement in
            // onBulletRemoved balanced.
            this.activeCount++;
            this.pathIndex++;
            return;
        case 49:
        case 0:
            Bullet r = new Bullet(type, this.xPaths[this.pathIndex], this.yPaths[this.pathIndex], this.patternKind, this.bulletId, this);
            this.bullets.addElement(r);
            this.pathIndex++;
            return;
        case 3:
            this.bullets.addElement(new Bullet(type, this.xPaths[1], this.yPaths[1], this.patternKind, this));
            // Type 3 is the bomb dropped by the boss sweep; spawning it hides the aiming path.
            this.game.showingPath = false;
            return;
        case 15:
            this.bullets.addElement(new Bullet(type, this.xPaths[1], this.yPaths[1], this.patternKind, this));
            return;
        case 4:
            this.bullets.addElement(new Bullet(type, this.xPaths[0], this.yPaths[0], this.patternKind, this));
            return;
        case 10:
            this.bullets.addElement(new Bullet(type, this.xPaths[this.pathIndex], this.yPaths[this.pathIndex], this.patternKind, this.bulletId, this));
            this.pathIndex++;
            return;
        case 2:
            // pathCount rows are read starting at pathIndex, and the next shot starts past them.
            int pathCount = (this.difficulty == 0) ? 3 : 7;
            for (int i = 0; i < pathCount; i++)
                this.bullets.addElement(new Bullet(type, this.xPaths[i + this.pathIndex], this.yPaths[i + this.pathIndex], this.patternKind, this.bulletId, this));
            this.pathIndex += pathCount;
            return;
        case 26:
            this.bullets.addElement(new Bullet(type, this.xPaths[0], this.yPaths[0], this.patternKind, this));
            return;
        case 16:
            this.bullets.addElement(new Bullet((byte) 16, this.xPaths[0], this.yPaths[0], this.patternKind, this));
            return;
        case 48:
            // Type 48 also takes the curve rows at the same index, so xCurves/yCurves need a row
            // at pathIndex too.
            this.bullets.addElement(new Bullet(type, this.xPaths[this.pathIndex], this.yPaths[this.pathIndex], this.patternKind, this.xCurves[this.pathIndex], this.yCurves[this.pathIndex], this));
            this.pathIndex++;
            return;
        }
    }

    /**
     * Runs once per frame. Bullets move first, then repeat firing or a new shot start, then the
     * follow-up effects, so flags raised during the bullet loop are handled later in the same
     * call. Any exception is printed and ends the turn through reset.
     */
    public final void update() {
        try {
            // size() is read on each pass, so elements added during the loop are also updated this
            // frame. If one is removed, the element that slides into its index waits until the
            // next frame.
            for (int i = 0; i < this.bullets.size(); i++) {
                Bullet r = (Bullet) this.bullets.elementAt(i);
                r.update();
            }
            if (!this.idle) {
                if (!this.targetLocked) {
                    // Example for type 11: activeCount 5 gives repeatsLeft 5 and fireInterval 5.
                    // The shot start makes bullet 1, then bullets 2–5 appear every 5 frames as
                    // repeatsLeft goes 5→4→3→2→1, and reaching 1 stops the loop, for 5 bullets in
                    // all.
                    this.fireTimer = (byte) (this.fireTimer - 1);
                    if ((this.fireTimer == 0) && (this.repeatsLeft > 0)) {
                        spawnBullet(this.bulletType);
                        this.fireTimer = this.fireInterval;
                        this.repeatsLeft -= 1;
                        if (this.repeatsLeft <= 1) {
                            this.idle = true;
                        }
                    }
                } else {
                    // The gunner is chosen by patternKind. The next bullet fires on any frame
                    // where the first x of its row lies within 10 px of the gunner's posX. There
                    // is no timer delay here, so for types that advance pathIndex, consecutive
                    // frames can fire consecutive rows.
                    Gunner gunner = this.game.unitManager.players[this.patternKind];
                    if ((this.xPaths[this.pathIndex][0] <= gunner.posX + 10) && (this.xPaths[this.pathIndex][0] >= gunner.posX - 10)) {
                        spawnBullet(this.bulletType);
                        this.repeatsLeft -= 1;
                        if (this.repeatsLeft <= 1)
                            this.idle = true;
                    }
                }
            } else if ((this.bullets.size() == 0) && (this.activeCount <= 0) && (this.shotsLeft > 0) && (!this.cleanupDone)) {
                System.out.println(new StringBuffer().append("CReateBullet nShoot: ").append(this.shotsLeft).toString());
                this.idle = true;
                this.boomCount = 0;
                // Clears the landing slots so misses and unused slots read -1.
                for (int i = 0; i < this.maxSlots; i++) {
                    this.slotX[i] = -1;
                    this.slotY[i] = -1;
                    this.slotVx[i] = -1;
                    this.slotVy[i] = -1;
                }
                // The aim is refreshed from the current player before spawning, so the new bullets
                // see this shot's aim.
                this.angleDeg = this.game.unitManager.getCurrentPlayer().angle;
                spawnBullet(this.bulletType);
                // Index in bullets for the camera to follow. bullets was empty before this spawn,
                // so 0 is the first new bullet; types 2 and 6 follow the second.
                int trackIdx = 0;
                // Per type: how many bullets the shot has in all, and for repeat types the frame
                // gap between them. Types not listed keep the old activeCount, which is 0 or less
                // here.
                switch (this.bulletType) {
                case 0:
                case 32:
                case 40:
                case 41:
                case 48:
                case 49:
                    this.activeCount = 1;
                    break;
                case 1:
                    this.fireInterval = 5;
                    this.idle = false;
                    // Difficulty 0 gives 2 bullets and any other gives 6; type 1 spawns one per
                    // call, so the rest come from the repeat loop.
                    this.activeCount = ((this.difficulty == 0) ? 2 : 6);
                    break;
                case 2:
                    // Type 2 spawns its whole spread at once, so the count matches the bullets
                    // made: 3 at difficulty 0, 7 at difficulty 1.
                    trackIdx = 1;
                    if (this.difficulty == 0)
                        this.activeCount = 3;
                    if (this.difficulty == 1)
                        this.activeCount = 7;
                    break;
                case 3:
                    break;
                case 4:
                    this.sweeping = false;
                    this.bossDropped = false;
                    // The boss waits at x 400 until onBombAt places it and starts the sweep; a
                    // count of 2 covers the type 4 bullet and the one type 3 bomb the sweep drops.
                    this.bossX = 400;
                    this.bossY = this.stepSize;
                    this.activeCount = 2;
                    break;
                case 5:
                case 36:
                    this.activeCount = 1;
                    break;
                case 6:
                    trackIdx = 1;
                    this.activeCount = 3;
                    break;
                case 7:
                case 31:
                case 8:
                    this.activeCount = 1;
                    break;
                case 9:
                    this.activeCount = 4;
                    break;
                case 10:
                    if ((this.difficulty == 0) || (this.difficulty == 1)) {
                        this.fireInterval = 3;
                        this.idle = false;
                        this.activeCount = 3;
                    }
                    break;
                case 11:
                    this.fireInterval = 5;
                    this.idle = false;
                    this.activeCount = 5;
                    break;
                case 13:
                case 17:
                case 19:
                case 21:
                case 22:
                case 25:
                case 30:
                    this.activeCount = 1;
                    break;
                case 14:
                    this.activeCount = 2;
                    break;
                case 16:
                    this.activeCount = 7;
                    break;
                case 23:
                    this.activeCount = 8;
                    break;
                case 26:
                    this.activeCount = 5;
                    break;
                case 28:
                    this.activeCount = 14;
                    break;
                case 33:
                    this.fireInterval = 5;
                    this.idle = false;
                    this.activeCount = 5;
                    break;
                case 34:
                case 35:
                case 37:
                case 42:
                case 45:
                case 50:
                case 51:
                case 52:
                case 54:
                case 55:
                case 57:
                    this.activeCount = 1;
                    break;
                case 43:
                    this.fireInterval = 11;
                    this.idle = false;
                    this.activeCount = 10;
                    break;
                case 44:
                    this.fireInterval = 3;
                    this.idle = false;
                    this.activeCount = 15;
                    break;
                case 47:
                    this.fireInterval = 2;
                    this.idle = false;
                    this.activeCount = 5;
                    break;
                case 56:
                    this.activeCount = 3;
                    break;
                }

                // Type 43 leaves the camera where it is.
                if (this.bulletType != 43) {
                    this.camera.followTarget((Bullet) this.bullets.elementAt(trackIdx));
                }

                // The repeat budget and timer start from the values set above; types that set no
                // fireInterval keep the old one, which matters only when idle is false.
                this.repeatsLeft = this.activeCount;
                this.fireTimer = this.fireInterval;
                // The shot is counted off as it starts, so shotsLeft is already 0 while the last
                // shot is still flying, which onBulletRemoved relies on.
                this.shotsLeft = (byte) (this.shotsLeft - 1);
                this.shotIndex += 1;
                // Wraps when it meets the remaining count: with shotsLeft 2 and shotIndex 0, the
                // first start leaves shotsLeft 1 and shotIndex 1, which resets it to 0.
                if (this.shotIndex == this.shotsLeft)
                    this.shotIndex = 0;
            }

            // Boss sweep: the boss moves 20 px right per frame, drops one type 3 bomb once it
            // reaches 165 px left of anchorX, and stops at the map width.
            if (this.sweeping) {
                this.bossX += this.stepSize;
                if ((!this.bossDropped) && (this.bossX >= this.anchorX - 165)) {
                    spawnBullet((byte) 3);
                    this.camera.followTarget((Bullet) this.bullets.elementAt(0));
                    this.bossDropped = true;
                }
                if (this.bossX >= this.game.mapView.width) {
                    this.sweeping = false;
                }
            }

            if (this.charging) {
                this.chargeTicks += 1;
                if (this.chargeTicks == 10) {
                    // Charge: at frame 10 the camera moves to the target column at y 100; at frame
                    // 20 the type 15 bullet spawns and the camera switches to mode 6 on the first
                    // bullet.
                    this.camera.centerAt(this.chargeX, 100);
                }

                if (this.chargeTicks == 20) {
                    this.chargeTicks = 0;
                    this.charging = false;
                    spawnBullet((byte) 15);
                    Bullet first = (Bullet) this.bullets.elementAt(0);
                    this.camera.mode = 6;
                    this.camera.target = first;
                }

            }

            // hasSubBullets mirrors whether droplets exist, for draw and reset.
            if (this.subBullets.size() != 0) {
                this.hasSubBullets = true;
                for (int i = 0; i < this.subBullets.size(); i++) {
                    Droplet s = (Droplet) this.subBullets.elementAt(i);
                    s.update();
                }

            } else {
                this.hasSubBullets = false;
            }

            if (this.flickPending) {
                this.flickPending = false;
                // Flick follow-up: three type 18 bullets from the next rows, with the camera on
                // the first bullet in the list.
                spawnBullet((byte) 18);
                this.camera.followTarget((Bullet) this.bullets.elementAt(0));
            }

            if (this.swipePending) {
                this.swipePending = false;
                spawnBullet((byte) 20);
                // Swipe points at -500 or below on either axis leave the camera alone.
                if ((this.swipeX > -500) && (this.swipeY > -500)) {
                    this.camera.followTarget((Bullet) this.bullets.elementAt(this.bullets.size() - 1));
                }
            }

            if (this.spiralPending) {
                this.spiralTicks += 1;
                // The spiral waits 20 frames before its seven type 24 bullets appear, then puts
                // the camera in mode 7.
                if (this.spiralTicks == 20) {
                    this.spiralTicks = 0;
                    this.spiralPending = false;
                    spawnBullet((byte) 24);
                    Bullet first = (Bullet) this.bullets.elementAt(0);
                    this.camera.mode = 7;
                    this.camera.target = first;
                }

            }

            if (this.burstPending) {
                this.burstPending = false;
                spawnBullet((byte) 27);
                this.camera.followTarget((Bullet) this.bullets.elementAt(0));
            }

            if (this.homingPending) {
                this.homingPending = false;
                spawnBullet((byte) 29);
                // Homing rockets use the locked follow, as onBulletRemoved also does for type 29.
                this.camera.followTargetLocked((Bullet) this.bullets.elementAt(0));
            }

            // Every third frame one spark is used up: one segment in particles and three effects.
            // The effects sit at the end point, at a point within ±35 x and ±10 y of it, and at a
            // further ±30 x and ±10 y from that. Sparking stops once the list is empty.
            if ((this.sparking) && (GameCanvas.frameCount % 3 == 0)) {
                if (this.sparks.size() != 0) {
                    ScrollState spark = (ScrollState) this.sparks.elementAt(0);
                    this.game.particles.addLinkedEffect(spark.startX, spark.startY, spark.endX, spark.endY, 1);

                    int x2 = spark.endX + MathUtil.randomBetween(-35, 35);
                    int y2 = spark.endY + MathUtil.randomBetween(-10, 10);
                    Effect effect = new Effect(spark.endX, spark.endY, (byte) 9, this.game.effectImages, this.game.gameScreen);
                    effect = new Effect(x2, y2, (byte) 9, this.game.effectImages, this.game.gameScreen);
                    effect = new Effect(x2 + MathUtil.randomBetween(-30, 30), y2 + MathUtil.randomBetween(-10, 10), (byte) 9, this.game.effectImages, this.game.gameScreen);
                    // Dropping the used spark lets the next third frame take the following one.
                    this.sparks.removeElement(spark);
                } else {
                    this.sparking = false;
                }
            }

        } catch (Exception e) {
            // Any failure in the frame ends the turn instead of leaving the shot half-run.
            e.printStackTrace();
            reset();
        }
    }

    /**
     * Paints each bullet from the first source it has: a rotated bulletImage, a sprite, or a frame
     * of currentImage. A bullet with none of these that is not visible gets a strike column
     * instead. The type 49 beam, the boss, the charge column and the droplets are drawn after
     * that.
     */
    public final void draw(Graphics g) {
        for (int i = 0; i < this.bullets.size(); i++) {
            Bullet bullet = (Bullet) this.bullets.elementAt(i);
            // Returned bullets and type 31 are not painted.
            if ((bullet.returned) || (bullet.type == 31))
                continue;
            // The start marker cycles frames 0–4, one per draw, from 32×32 cells stacked down
            // Bullet.no.
            if (bullet.atStart) {
                bullet.animFrame += 1;
                if (bullet.animFrame == 5)
                    bullet.animFrame = 0;
                g.drawRegion(Bullet.no, 0, 32 * bullet.animFrame, 32, 32, 0, bullet.posX, bullet.posY, 3);
            }

            if (bullet.bulletImage != null) {
                GameCanvas.rotateImage(bullet.bulletImage, bullet.angleRaw, g, bullet.posX, bullet.posY, true);
            } else if (bullet.sprite != null) {
                // Types 2 and 11 pick their cell by bulletId, passing 2 and 4 to drawCell; other
                // types draw with animState.
                if ((bullet.type != 2) && (bullet.type != 11))
                    bullet.sprite.draw(bullet.frameIndex, bullet.posX, bullet.posY, bullet.animState, 3, g);
                else if (bullet.type == 2)
                    bullet.sprite.drawCell(bullet.frameIndex, bullet.posX, bullet.posY, g, bullet.bulletId, 2);
                else if (bullet.type == 11)
                    bullet.sprite.drawCell(bullet.frameIndex, bullet.posX, bullet.posY, g, bullet.bulletId, 4);
            } else if (bullet.currentImage != null) {
                if (((bullet.type >= 0) && (bullet.type <= 8)) || (bullet.type == 49)) {
                    // The frame is a square as wide as the image, taken at row bulletId: a 24 px
                    // wide image with bulletId 2 starts at y 48.
                    g.drawRegion(bullet.currentImage, 0, bullet.bulletId * bullet.currentImage.getWidth(), bullet.currentImage.getWidth(), bullet.currentImage.getWidth(), 0, bullet.posX, bullet.posY, 3);
                } else {
                    g.drawImage(bullet.currentImage, bullet.posX, bullet.posY, 3);
                }
            } else if (!bullet.visible) {
                // A strike column runs from y -500 down to 20 px below posY, centred on posX, and
                // thins as waitTimer rises. Below 15 it has four nested bands (20, 16, 10 and 4
                // px), then three up to 16, two up to 19 and one up to 22, and nothing after that.
                if (bullet.waitTimer < 15) {
                    g.setColor(16771821);
                    g.fillRect(bullet.posX - 10, -500, 20, bullet.posY + 20 - -500);
                    g.setColor(16756407);
                    g.fillRect(bullet.posX - 10 + 2, -500, 16, bullet.posY + 20 - -500);
                    g.setColor(16737907);
                    g.fillRect(bullet.posX - 10 + 5, -500, 10, bullet.posY + 20 - -500);
                    g.setColor(15745615);
                    g.fillRect(bullet.posX - 10 + 8, -500, 4, bullet.posY + 20 - -500);
                }
                if ((bullet.waitTimer >= 15) && (bullet.waitTimer < 17)) {
                    g.setColor(16771821);
                    g.fillRect(bullet.posX - 10 + 3, -500, 14, bullet.posY + 20 - -500);
                    g.setColor(16737907);
                    g.fillRect(bullet.posX - 10 + 5, -500, 10, bullet.posY + 20 - -500);
                    g.setColor(15745615);
                    g.fillRect(bullet.posX - 10 + 8, -500, 4, bullet.posY + 20 - -500);
                }
                if ((bullet.waitTimer >= 17) && (bullet.waitTimer < 20)) {
                    g.setColor(16771821);
                    g.fillRect(bullet.posX - 10 + 6, -500, 8, bullet.posY + 20 - -500);
                    g.setColor(15745615);
                    g.fillRect(bullet.posX - 10 + 8, -500, 4, bullet.posY + 20 - -500);
                }
                if ((bullet.waitTimer >= 20) && (bullet.waitTimer < 23)) {
                    g.setColor(16771821);
                    g.fillRect(bullet.posX - 10 + 8, -500, 4, bullet.posY + 20 - -500);
                }
            }
            // Once its path ends, a type 49 beam is drawn as two growing segments: first from its
            // start point toward the target, then from the target onward.
            if ((bullet.type == 49) && (bullet.pathFinished)) {
                int hitDiffIn;
                // The colour comes from bullet.damage, or the fixed 718162 at difficulty 1; both
                // segments use the same value.
                int hitDiff = hitDiffIn = bullet.damage;
                if (bullet.owner.difficulty == 1) {
                    hitDiffIn = (hitDiff = 718162);
                }

                if (!bullet.hitOnce) {
                    // The first segment grows by stepDx/stepDy each frame, with the camera on its
                    // tip. When the tip passes above targetY, it is snapped to end exactly at the
                    // target and the second phase begins.
                    bullet.shotCount += bullet.owner.stepDx;
                    bullet.burstCount += bullet.owner.stepDy;
                    bullet.camera.centerAt(bullet.xs[0] + bullet.shotCount, bullet.ys[0] + bullet.burstCount);
                    if (bullet.ys[0] + bullet.burstCount < bullet.targetY) {
                        bullet.burstCount = (bullet.targetY - bullet.ys[0]);
                        bullet.shotCount = (bullet.targetX - bullet.xs[0]);
                        bullet.hitOnce = true;
                    }
                } else {
                    // The second segment grows from the target with its y growth subtracted. Once
                    // the tip reaches the last path point's y or below, the bullet is put on that
                    // point and destroyed.
                    bullet.spreadStep += bullet.owner.stepDx;
                    bullet.bulletGroup += bullet.owner.stepDy;
                    bullet.camera.centerAt(bullet.targetX + bullet.spreadStep, bullet.targetY - bullet.bulletGroup);
                    if (bullet.targetY - bullet.bulletGroup >= bullet.ys[(bullet.ys.length - 1)]) {
                        bullet.posX = bullet.xs[(bullet.xs.length - 1)];
                        bullet.posY = bullet.ys[(bullet.ys.length - 1)];
                        bullet.destroy();
                    }
                }
                if (bullet.gameState.mode != 2) {
                    for (int t = 0; t < bullet.speed; t++) {
                        if ((t < bullet.speed / 2 + bullet.speed / 4) && (t > bullet.speed / 2 - bullet.speed / 4))
                            g.setColor(16777215);
                        else
                            g.setColor(hitDiffIn);
                        g.drawLine(bullet.xs[0] - bullet.speed / 2 + t, bullet.ys[0], bullet.xs[0] - bullet.speed / 2 + t + bullet.shotCount, bullet.ys[0] + bullet.burstCount);
                    }

                    for (int t = 0; t < bullet.speed; t++) {
                        if ((t < bullet.speed / 2 + bullet.speed / 4) && (t > bullet.speed / 2 - bullet.speed / 4))
                            g.setColor(16777215);
                        else
                            g.setColor(hitDiff);
                        g.drawLine(bullet.targetX - bullet.speed / 2 + t, bullet.targetY, bullet.targetX - bullet.speed / 2 + t + bullet.spreadStep, bullet.targetY - bullet.bulletGroup);
                    }

                } else {
                    // In mode 2, each segment is a single line.
                    g.setColor(hitDiffIn);
                    g.drawLine(bullet.xs[0], bullet.ys[0], bullet.xs[0] + bullet.shotCount, bullet.ys[0] + bullet.burstCount);
                    g.setColor(hitDiff);
                    g.drawLine(bullet.targetX, bullet.targetY, bullet.targetX + bullet.spreadStep, bullet.targetY - bullet.bulletGroup);
                }
            }
        }
        if (this.sweeping) {
            // The boss bobs 0–2 px with frameCount % 3.
            g.drawImage(bossImage, this.bossX, this.bossY + GameCanvas.frameCount % 3, 3);
        }
        // The charge column runs 4 px wide from y -100 down to chargeY and shows on charge frames
        // 6 to 19.
        if ((this.charging) && (this.chargeTicks > 5) && (this.chargeTicks < 20)) {
            g.setColor(16771821);
            g.fillRect(this.chargeX - 2, -100, 4, this.chargeY + 100);
        }
        if (this.hasSubBullets)
            for (int i = 0; i < this.subBullets.size(); i++) {
                Droplet drop = (Droplet) this.subBullets.elementAt(i);
                if (drop.sprite != null) {
                    for (int t2 = 0; t2 < drop.frameCount; t2++) {
                        // A droplet draws frameCount frames stacked upward in steps of period,
                        // starting at the bottom of the view (the pane height plus the camera y).
                        drop.sprite.draw(drop.frames[t2], drop.posX, drop.owner.gameScreen.height + drop.owner.camera.posY - t2 * drop.period, 0, 3, g);
                    }
                }
            }
    }

    /**
     * Takes a bullet out of the shot, along with its landing point, its velocity and the unit it
     * came from. It retargets the camera, records the landing and updates the anchor. It then
     * counts activeCount down; at 0 with no shots left, the turn ends and message 79 is sent.
     */
    public final void onBulletRemoved(Bullet b, boolean hitTarget, int x, int y, int vx, int vy, byte fromUnit) {
        this.bullets.removeElement(b);
        // Type 45 ends the turn at once, skipping the count and the message.
        if (b.type == 45) {
            reset();
            return;
        }

        Bullet br2;
        // The camera moves to the oldest remaining bullet unless that bullet is type 19 or 43.
        if ((this.bullets.size() > 0) && ((br2 = (Bullet) this.bullets.elementAt(0)).type != 19) && (br2.type != 43)) {
            if (br2.type == 29)
                this.camera.followTargetLocked(br2);
            else
                this.camera.followTarget(br2);
        }
        // Landings are recorded for non-charge bullets, and for every bullet when the shot type is
        // 14; a miss stores -1 in all four slots.
        if ((!Bullet.isChargeType(b.type)) || (this.bulletType == 14)) {
            int idx = this.boomCount++;
            if (hitTarget) {
                this.slotX[idx] = x;
                this.slotY[idx] = y;
                this.slotVx[idx] = vx;
                this.slotVy[idx] = vy;
            } else {
                this.slotX[idx] = -1;
                this.slotY[idx] = -1;
                this.slotVx[idx] = -1;
                this.slotVy[idx] = -1;
            }
        }
        // A charge bullet that hits becomes the new anchor. One that misses forces activeCount to
        // 1, so the decrement below takes it to 0 and the shot ends.
        if (Bullet.isChargeType(b.type)) {
            if (hitTarget) {
                this.anchorX = x;
                this.anchorY = y;
            } else {
                this.activeCount = 1;
            }
        }
        // For type 19 shots, the anchor is lastX/lastY, overriding any charge hit above.
        if (this.bulletType == 19) {
            this.anchorX = this.lastX;
            this.anchorY = this.lastY;
        }

        this.activeCount -= 1;
        if ((this.activeCount == 0) && (this.shotsLeft == 0)) {
            // Only removals from the active unit close the turn to further shot starts.
            if (fromUnit == this.game.activeUnit) {
                this.cleanupDone = true;
            }
            if (this.shotsLeft == 0)
                reset();
            // Message 79: slot count, then each slot's vx and vy
            MessageSender store = this.game.gameScreen.dataStore;
            // Only vx and vy go out for each slot, in slot order.
            byte count = (byte) this.boomCount;
            Message msg = new Message((byte) 79);
            try {
                msg.writer.writeByte(count);
                for (int i = 0; i < count; i++) {
                    msg.writer.writeInt(this.slotVx[i]);
                    msg.writer.writeInt(this.slotVy[i]);
                }
            } catch (Exception e) {
                // A write failure is printed, and the message is still sent.
                e.printStackTrace();
            }
            store.channel.send(msg);
            msg.cleanup();
        }
    }

    public final void clearSubBullets() {
        // hasSubBullets turns false on the next update, once the list is seen empty.
        this.subBullets.removeAllElements();
    }

    /**
     * Ends the turn. It zeroes the counters, sets finished (which blocks type 18 spawns), unpauses
     * the battle, pauses the pane with its last key cleared and flags the current gunner. Any
     * droplets move up 1 px.
     */
    private void reset() {
        this.active = false;
        this.activeCount = 0;
        this.shotsLeft = 0;
        this.finished = true;
        this.game.paused = false;
        if (this.hasSubBullets) {
            for (int i = 0; i < this.subBullets.size(); i++) {
                Droplet d = (Droplet) this.subBullets.elementAt(i);
                d.posY -= 1;
            }
        }
        this.game.gameScreen.paused = true;
        this.game.gameScreen.lastKey = 0;
        this.game.unitManager.getCurrentPlayer().hitFlash = true;
    }

    /**
     * Type 4 landed: starts the boss sweep 400 px left of and 320 px above (px, py), with the
     * camera 180 px left of it.
     */
    public final void onBombAt(int px, int py) {
        this.sweeping = true;
        this.bossX = (px - 400);
        this.bossY = (py - 320);
        this.camera.centerAt(px - 180, py - 320);
        this.game.showingPath = false;
    }

    /**
     * Starts the 20-frame charge that ends in a type 15 bullet; the column painted in draw reaches
     * down to toY.
     */
    public final void startCharge(int toX, int toY) {
        this.charging = true;
        this.chargeX = toX;
        this.chargeY = toY;
        this.camera.centerAt(toX, toY);
    }

    /** Type 13 landed: a waterspout column at x. */
    public final void addSubBullet(int x, int y) {
        this.subBullets.addElement(new Droplet(x, this.game));
    }

    public final void onFlick(int x, int y) {
        // Queues three type 18 bullets, which update spawns on its next pass.
        this.flickPending = true;
        MathUtil.angleOf(this.anchorX - x, this.anchorY - y);
    }

    /** Type 19 split: a type 20 bullet. */
    public final void setSwipe(int x, int y) {
        this.swipePending = true;
        // Kept so update can skip the camera follow for points at -500 or below.
        this.swipeX = x;
        this.swipeY = y;
    }

    /**
     * Spawns type 12 at once rather than through a pending flag: six bullets from rows 1–6, with
     * the anchor 500 px above y.
     */
    public final void launchAt(int x, int y) {
        this.anchorX = x;
        this.anchorY = (y - 500);
        spawnBullet((byte) 12);
    }

    /** Type 26 at its path's end: four type 27 rockets. */
    public final void triggerBurst() {
        this.burstPending = true;
    }

    /** Type 23 landed: seven type 24 meteors. */
    public final void triggerSpiral() {
        this.spiralPending = true;
    }

    /** Type 28 exploded: thirteen type 29 homing rockets. */
    public final void triggerHoming() {
        this.homingPending = true;
    }
}
