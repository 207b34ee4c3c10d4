/*
 * Runs one battle screen. The constructor creates the map and unit managers, and setupBattle
 * resets the per-battle flags and rebuilds the unit arrays, camera, bullet tracker, effect lists,
 * turn timer and weather before it places the units; until then tick and paint return at once
 * because bulletTracker is null. After setup, tick advances the simulation, handleInput sends keys
 * and touches to the free camera, the chat panel, the item grid or the active unit, and paint
 * draws the world and then the HUD. Commands from showMenu and the settings submenu come back
 * through onMenuAction as numeric codes, and those codes also advance the practice tutorial that
 * tick drives. Several state-change methods end in markDirty, which pauses the game screen.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle screen. It owns the per-battle state (units, camera, effects, chat queue, HUD) and is
 * driven by handleInput() for input, tick() for per-tick simulation and paint() for drawing.
 */
public final class BattleCanvas extends BaseScreen implements ActionHandler {

    /**
     * Only the map and unit managers are built here. Every per-battle collection (camera, tracker,
     * effect lists, timers) is created by setupBattle, so a new battle never sees the previous
     * one's effects.
     */
    public BattleCanvas(GameScreen gameScreen) {
        super(gameScreen);
        // The login screen already reads the map view, so both managers live as long as the pane.
        mapView = new MapObjectManager(this);
        unitManager = new PlayerManager(this);
        tickCounter = 0;
        showingPath = false;
        // statusText starts as an empty string, not null, because handleInput and paint test it
        // with equals("") to decide whether a result banner is showing.
        statusText = "";
    }

    /**
     * Empties the map view's object list and requests a collection. The tick loop that rebuilds
     * dirty object images then has nothing to walk until new objects are added.
     */
    public final void clearCache() {
        mapView.objects.removeAllElements();
        System.gc();
    }

    /**
     * selectedSlot becomes the turn timer's seconds, and xs, ys and ids go to initPlayers to place
     * the units. The steps are ordered: the unit arrays and the camera must exist before
     * initPlayers and followIndex run at the end.
     */
    public final void setupBattle(byte selectedSlot, short[] xs, short[] ys, short[] ids, int bonus) {
        this.showingPath = false;
        this.announceActive = false;
        this.statusText = "";
        // Allows three skip-turn actions per battle. showMenu offers the skip entry only while
        // actionsLeft is above 0, and code 16 in onMenuAction decrements it.
        this.actionsLeft = 3;
        this.menuOpen = true;
        // Mode 2 has no backdrop panel; in that mode paint fills the view with a solid colour
        // instead of calling drawPanel.
        if (this.mode != 2) {
            this.mapView.showPanel();
        }
        // Modes 0 and 1 load the shared background only once, guarded by the static loaded flag,
        // which is set before load is called. Mode 2 unloads it. Any other mode value leaves the
        // background as it is.
        switch (this.mode) {
            case 0: {
                if (!BackgroundRenderer.loaded) {
                    BackgroundRenderer.loaded = true;
                    BackgroundRenderer.load();
                    break;
                }
                break;
            }
            case 2: {
                BackgroundRenderer.unload();
                break;
            }
            case 1: {
                if (!BackgroundRenderer.loaded) {
                    BackgroundRenderer.loaded = true;
                    BackgroundRenderer.load();
                }
                break;
            }
        }
        // Fresh arrays of MAX_PLAYERS entries drop every unit of the previous battle. tick later
        // reuses order, slotToPlayer and playerToSlot to record the index, posX and posY of each
        // unit that has just landed.
        this.unitManager.players = new Gunner[PlayerManager.MAX_PLAYERS];
        this.unitManager.slotToPlayer = new int[PlayerManager.MAX_PLAYERS];
        this.unitManager.playerToSlot = new int[PlayerManager.MAX_PLAYERS];
        this.unitManager.order = new int[PlayerManager.MAX_PLAYERS];
        this.unitManager.xPositions = new short[PlayerManager.MAX_PLAYERS];
        this.unitManager.yPositions = new short[PlayerManager.MAX_PLAYERS];
        this.paused = false;
        // The camera is built before initPlayers and followIndex need it. effectImages and effects
        // are replaced, not cleared, so Effect objects still holding the old vector no longer
        // reach this battle's lists.
        this.camera = new Camera(this);
        this.bulletTracker = new BulletTracker(this);
        this.effectImages = new Vector();
        this.particles = new ParticleSystem(this);
        this.effects = new Vector();
        this.turnController = new TurnTimer(this.gameScreen);
        if (bonus != 0) {
            StringBuffer stringBuffer = new StringBuffer("+").append(bonus).append(Strings.bonusSuffix());
        }
        this.turnController.seconds = selectedSlot;
        // Snow stays null unless the battle is outside mode 2 and the map kind is 2 or 10; tick
        // and paint skip every snow call while it is null.
        this.snowSystem = null;
        if (this.mode != 2) {
            if (BackgroundRenderer.mapKind == 2) {
                this.snowSystem = new SnowSystem(this);
                this.snowSystem.init(0);
            }
            // Map kind 10 gets its own snow setup: map ids 34, 35, 38 and 39 each set a vertical
            // offset before init(1), and any other id keeps the SnowSystem default offset.
            if (BackgroundRenderer.mapKind == 10) {
                this.snowSystem = new SnowSystem(this);
                if (this.mapView.currentId == 34) {
                    this.snowSystem.yOffset = 35;
                }
                if (this.mapView.currentId == 35) {
                    this.snowSystem.yOffset = 30;
                }
                if (this.mapView.currentId == 38) {
                    this.snowSystem.yOffset = 80;
                }
                if (this.mapView.currentId == 39) {
                    this.snowSystem.yOffset = 0;
                }
                this.snowSystem.init(1);
            }
        }
        // initPlayers fills the arrays replaced above. The camera then starts on the unit at
        // activeUnit, so activeUnit must already hold a valid index here.
        this.unitManager.initPlayers(xs, ys, ids);
        this.camera.followIndex(this.activeUnit);
        this.hidingOthers = false;
        // The bullet object-id counter restarts at 200 for every battle.
        Bullet.nextObjectId = 200;
    }

    /**
     * Handles the input in three layers. In free-camera mode (camera.mode 0) it handles scrolling
     * and re-targeting, then returns. Otherwise, non-empty chat text takes the confirm keys.
     * Without chat text, input goes to the result banner, then to the normal controls or the open
     * item grid.
     */
    public final void handleInput() {
        // A held touch in the top-left 50x50 box while the item grid is open closes the grid and
        // opens the battle menu. Processing then continues with the new state.
        if (this.gameScreen.pointerHeld && this.menuOpen2 && this.gameScreen.isPointerInside(0, 0, 50, 50)) {
            this.menuOpen2 = false;
            this.showMenu();
        }
        // Each key or edge touch sets a velocity of 20 on one camera axis. When opposite
        // directions arrive in the same call, the later check wins; for example, key slots 2 and 8
        // together end with velY at 20.
        if (this.camera.mode == 0) {
            if (!BaseScreen.isTouch) {
                if (this.gameScreen.keyLast[2]) {
                    this.camera.velY = -20;
                }
                if (this.gameScreen.keyLast[8]) {
                    this.camera.velY = 20;
                }
                if (this.gameScreen.keyLast[4]) {
                    this.camera.velX = -20;
                }
                if (this.gameScreen.keyLast[6]) {
                    this.camera.velX = 20;
                }
            }
            // Touch scroll zones: 50x50 boxes centred vertically on the left and right edges, and
            // 60x60 boxes centred horizontally at the top and bottom.
            if (GameCanvas.hasPointer && this.gameScreen.pointerDown) {
                if (this.gameScreen.isPointerInside(0, this.gameScreen.height / 2 - 25, 50, 50)) {
                    this.camera.velX = -20;
                }
                if (this.gameScreen.isPointerInside(this.gameScreen.width - 50, this.gameScreen.height / 2 - 25, 50, 50)) {
                    this.camera.velX = 20;
                }
                if (this.gameScreen.isPointerInside(this.gameScreen.width / 2 - 30, 0, 60, 60)) {
                    this.camera.velY = -20;
                }
                if (this.gameScreen.isPointerInside(this.gameScreen.width / 2 - 30, this.gameScreen.height - 60, 60, 60)) {
                    this.camera.velY = 20;
                }
            }
            // Key slots 5, 12 or 13 point the camera at the first tracked bullet while a shot is
            // in flight, and at the current player otherwise.
            if (this.gameScreen.keyDown[5] || this.gameScreen.keyDown[12] || this.gameScreen.keyDown[13]) {
                if (this.bulletTracker.active && this.bulletTracker.bullets.size() > 0) {
                    this.camera.followTarget((Bullet) this.bulletTracker.bullets.elementAt(0));
                } else {
                    this.camera.followIndex(this.unitManager.currentPlayer);
                }
                this.consumeInput();
            }
            // The top-right 50x50 touch box does the same re-targeting for pointer devices.
            if (GameCanvas.hasPointer && this.gameScreen.pointerHeld && this.gameScreen.isPointerInside(this.gameScreen.width - 50, 0, 50, 50)) {
                if (this.camera.mode == 0) {
                    if (this.bulletTracker.active && this.bulletTracker.bullets.size() > 0) {
                        this.camera.followTarget((Bullet) this.bulletTracker.bullets.elementAt(0));
                    } else {
                        this.camera.followIndex(this.unitManager.currentPlayer);
                    }
                }
                this.consumeInput();
                return;
            }
            return;
        }
        // Chat text is pending, so the confirm keys, or a confirmPending set by the chat touch
        // box, send it. If inputCooldown is still running, the text is only cleared and nothing is
        // sent.
        if (!this.gameScreen.iconBank.menuPanel.text.equals("")) {
            if (this.gameScreen.keyDown[5] || this.gameScreen.keyDown[12] || this.confirmPending) {
                this.confirmPending = false;
                if (this.inputCooldown == 0) {
                    String string = this.gameScreen.iconBank.menuPanel.text;
                    this.gameScreen.dataStore.sendName(string);
                    this.gameScreen.iconBank.menuPanel.setText("");
                    // addLog runs before the cooldown is set, so messageTimer already includes the
                    // new line. When the queue was idle, addLog sets it to messageDelay (40), and
                    // the next send is possible 40 ticks later.
                    this.addLog(this.gameScreen.levelData.iddb, string);
                    this.inputCooldown = this.messageTimer;
                } else {
                    this.gameScreen.iconBank.menuPanel.setText("");
                }
                this.consumeInput();
            }
            // Key slot 13 hands the text to the panel's own submit and returns without the send
            // path above.
            if (this.gameScreen.keyDown[13]) {
                this.gameScreen.iconBank.menuPanel.submit();
                this.consumeInput();
                return;
            }
        } else {
            // A result banner is showing. A touch anywhere above the bottom bar sends byte -3 and
            // dismisses it. Key slots 5, 12 or 13 (next check) dismiss it without sending
            // anything. resetItems then empties the unit slots and refreshes the icon bank's
            // items.
            if (GameCanvas.hasPointer && !this.statusText.equals("") && this.gameScreen.isPointerInside(0, 0, this.gameScreen.width, this.gameScreen.height - BaseScreen.barHeight)) {
                this.gameScreen.dataStore.sendGByte((byte) -3);
                this.resetItems();
                this.consumeInput();
                return;
            }
            if (!this.statusText.equals("") && (this.gameScreen.keyDown[5] || this.gameScreen.keyDown[12] || this.gameScreen.keyDown[13])) {
                this.resetItems();
                this.consumeInput();
                return;
            }
            // Normal controls with the item grid closed. Key slot 12 or the top-left touch box
            // opens the menu. The next 50x50 box arms confirmPending and activates the chat panel,
            // so a later call in the chat branch sends the text without a key press.
            if (!this.menuOpen2) {
                if (this.gameScreen.keyDown[12]) {
                    this.showMenu();
                    this.consumeInput();
                    return;
                }
                if (this.gameScreen.pointerHeld) {
                    if (this.gameScreen.isPointerInside(0, 0, 50, 50)) {
                        this.showMenu();
                        return;
                    }
                    if (this.gameScreen.isPointerInside(50, 0, 50, 50)) {
                        this.confirmPending = true;
                        this.gameScreen.iconBank.menuPanel.activate();
                        return;
                    }
                }
                // Key slot 13 or the top-right touch box switches to free-camera mode for the next
                // call.
                if (this.gameScreen.keyDown[13]) {
                    this.camera.mode = 0;
                    this.consumeInput();
                }
                if (GameCanvas.hasPointer && this.gameScreen.pointerHeld && this.gameScreen.isPointerInside(this.gameScreen.width - 50, 0, 50, 50)) {
                    this.camera.mode = 0;
                    this.consumeInput();
                }
                // Movement and aiming reach the active unit's processInput only in camera mode 1;
                // in any other mode this branch ends without passing input on.
                if (this.camera.mode == 1) {
                    this.unitManager.players[this.activeUnit].processInput();
                    return;
                }
            } else {
                // Navigation in the item grid, with n items laid out in rows of 4. Up and down
                // move by a row and clamp to the ends; left and right wrap around. With 8 items,
                // index 6 moved down gives 10, clamped to 7, and index 0 moved left wraps to 7.
                int n = this.unitManager.players[this.activeUnit].itemCooldowns.length;
                if (this.gameScreen.keyDown[2]) {
                    this.selectedIndex -= 4;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = 0;
                    }
                    this.consumeInput();
                }
                if (this.gameScreen.keyDown[8]) {
                    this.selectedIndex += 4;
                    if (this.selectedIndex > n - 1) {
                        this.selectedIndex = n - 1;
                    }
                    this.consumeInput();
                }
                if (this.gameScreen.keyDown[4]) {
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = n - 1;
                    }
                    this.consumeInput();
                }
                if (this.gameScreen.keyDown[6]) {
                    ++this.selectedIndex;
                    if (this.selectedIndex > n - 1) {
                        this.selectedIndex = 0;
                    }
                    this.consumeInput();
                }
                if (this.gameScreen.keyDown[5] || this.gameScreen.keyDown[12]) {
                    int[] itemList = this.unitManager.players[this.activeUnit].itemCooldowns;
                    int i = 0;
                    while (i < itemList.length) {
                        StringBuffer stringBuffer = new StringBuffer("item list= ").append(itemList[i]);
                        ++i;
                    }
                    // In practice mode any slot is used at once with the practice flag set to
                    // true. Item id 0 also adds 30 hp to players[0].
                    if (this.practiceMode) {
                        this.consumeInput();
                        this.unitManager.players[this.activeUnit].useItem(itemList[this.selectedIndex], true, this.selectedIndex);
                        if (itemList[this.selectedIndex] == 0) {
                            Gunner[] gunnerArray = this.unitManager.players;
                            gunnerArray[0].hp += 30;
                        }
                        this.menuOpen2 = false;
                        return;
                    }
                    // In a live battle an item is used only if the unit has no item chosen this
                    // turn (selectedItem is -1), the slot holds a non-negative id, the turn is
                    // local, and, in room mode 7, the slot's itemFlags entry is non-zero.
                    if (this.unitManager.players[this.activeUnit].selectedItem == -1 && itemList[this.selectedIndex] >= 0 && itemList[this.selectedIndex] != this.unitManager.players[this.activeUnit].selectedItem && this.unitManager.isLocalTurn() && (this.gameScreen.iconBank.mode != 7 || itemFlags[this.selectedIndex] != 0)) {
                        this.unitManager.players[this.activeUnit].useItem(itemList[this.selectedIndex], false, this.selectedIndex);
                        this.menuOpen2 = false;
                    }
                    this.consumeInput();
                }
                // The touch grid starts at (halfWidth - 80, halfHeight - 33). The index is row * 4
                // + column, with 40-pixel cells. For example, a touch 85 right and 45 down gives
                // row 1, column 2, which is index 6.
                if (this.gameScreen.pointerHeld) {
                    int n2 = this.gameScreen.halfWidth - 80;
                    int n3 = this.gameScreen.halfHeight - 33;
                    if (this.gameScreen.isPointerInside(n2, n3, 170, 90)) {
                        // item grid is 4 columns of 40px cells
                        int n4 = ((this.gameScreen.touchY - n3) / 40 << 2) + (this.gameScreen.touchX - n2) / 40;
                        // Touching the already-selected cell sets keyDown[5] instead. The confirm
                        // check above has already run in this call, so only a later call can see
                        // the simulated press.
                        if (n4 != this.selectedIndex) {
                            this.selectedIndex = n4;
                        } else {
                            this.gameScreen.keyDown[5] = true;
                        }
                        // The 170x90 area allows column 4 and row 2, so raw indices up to 12 are
                        // possible; for example, row 1 and column 4 gives 8. The clamp keeps the
                        // index in 0..7, the size of itemFlags.
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = 0;
                        }
                        if (this.selectedIndex > 7) {
                            this.selectedIndex = 7;
                        }
                    }
                }
                if (this.gameScreen.keyDown[13]) {
                    this.menuOpen2 = false;
                    this.consumeInput();
                }
            }
        }
    }

    /**
     * Builds the battle menu for dragHandler. The back entry has no handler. Entries whose handler
     * is this return to onMenuAction with the shown code, and the friends and messages entries go
     * to the game screen with codes 3 and 4. Items, shield and skip-turn appear only when the
     * conditions tested below hold at the moment the menu opens.
     */
    private void showMenu() {
        Vector<Command> vector = new Vector<Command>();
        vector.addElement(new Command(Strings.getBackLabel(), null, 0, null));
        vector.addElement(new Command("L\u1ef0C MAX", this, 1, null));
        vector.addElement(new Command("V9 MENU", this, 4, null));
        if (this.unitManager.isLocalTurn()) {
            vector.addElement(new Command(Strings.itemsLabel(), this, 13, null));
        }
        // The shield entry (code 14) needs a local turn, a full power bar and no shot fired yet by
        // the current player.
        if (this.unitManager.isLocalTurn() && this.unitManager.getCurrentPlayer().powerFull && !this.unitManager.getCurrentPlayer().hasShot) {
            vector.addElement(new Command(Strings.getShieldLabel(), this, 14, null));
        }
        vector.addElement(new Command(Strings.getIconsLabel(), this, 15, null));
        // Skip turn (code 16) also needs no bullet in flight, a unit that can still move, and at
        // least one of the actionsLeft set by setupBattle.
        if (this.unitManager.isLocalTurn() && !this.practiceMode && !this.bulletTracker.active && this.unitManager.players[this.activeUnit].canMove && this.actionsLeft > 0) {
            vector.addElement(new Command(Strings.skipTurnLabel(), this, 16, null));
        }
        vector.addElement(new Command(Strings.friendsLabel(), this.gameScreen, 3, null));
        vector.addElement(new Command(Strings.messagesLabel(), this.gameScreen, 4, null));
        vector.addElement(new Command(Strings.leaveBattleLabel(), this, 17, null));
        this.gameScreen.dragHandler.setMenu(vector);
    }

    /**
     * Queues a falling unit slot. tick moves it and spawns its burst once it is made visible, and
     * paint draws a blinking cursor at its position.
     */
    public final void addEffect(UnitSlot unitSlot) {
        this.effects.addElement(unitSlot);
        this.markDirty();
    }

    /**
     * Looks for the first queued slot whose column equals n. That slot is made visible, and the
     * map view gets action 57 at its row and depth, so the next tick spawns its seven-point burst.
     * The method returns right after the match, so the markDirty at the end runs only when no slot
     * matched.
     */
    public final void onEffectDone(int n) {
        int n2 = 0;
        while (n2 < this.effects.size()) {
            UnitSlot unitSlot;
            if ((unitSlot = (UnitSlot)this.effects.elementAt(n2)).column == n) {
                unitSlot.visible = true;
                this.mapView.applyAction(unitSlot.row, unitSlot.depth, (byte) 57);
                return;
            }
            ++n2;
        }
        this.markDirty();
    }

    /**
     * Adds 2 to stepCount, clears the last key, pauses the game screen and, if this screen
     * is active, blocks in await().
     */
    public final void markDirty() {
        stepCount += 2;
        this.gameScreen.lastKey = 0;
        this.gameScreen.paused = true;
        if (this.isActive()) {
            // await is called only while this screen is active; while another screen is current,
            // the call just sets the counters and flags above.
            this.gameScreen.await();
        }
    }

    /**
     * The local unit has fired: its input stays off until the next turn (PlayerManager.setNextPlayer
     * clears hasFired).
     */
    public final void onFire() {
        this.hasFired = true;
    }

    /**
     * Nulls every unit slot but keeps the array, so loops over players.length still run and paint
     * skips every unit. The icon bank's items are then refreshed and the game screen is woken.
     */
    private void resetItems() {
        int n = 0;
        while (n < PlayerManager.MAX_PLAYERS) {
            if (this.unitManager.players[n] != null) {
                this.unitManager.players[n] = null;
            }
            ++n;
        }
        this.gameScreen.iconBank.refreshItems();
        this.gameScreen.wake();
    }

    /**
     * The order of steps within a tick matters: tutorial checks and timers come first, then the
     * chat queue, camera, bullets, parallax, map-object images, unit updates, the end-of-shot
     * packet, particles, snow, falling slots, effects, turn timer, the result line and the
     * floating markers. Parallax needs this tick's camera update, and the end-of-shot check needs
     * this tick's unit states.
     */
    public final void tick() {
        // Once the result banner is dismissed (resetItems), the room's refreshItems has dropped the
        // tracker and the turn timer; the battle stays current only until the server's next screen
        // arrives, and nothing is left to move or draw.
        if (this.bulletTracker == null) {
            return;
        }
        // The practice tutorial is a step machine. Each step waits for its condition, sets
        // trainingStep to -1 so it cannot fire again while the message is open, and the message's
        // callback code leads onMenuAction to the next step. For example, step 0 fires once
        // players[0] stops moving; code 19 shows a second message, and code 20 sets step 1.
        if (this.practiceMode) {
            switch (this.trainingStep) {
                case 0: {
                    if (!this.unitManager.players[0].moving) {
                        this.trainingStep = -1;
                        this.gameScreen.showMessageWithCallback(Strings.getPromptA(), new Command("", this, 19, null));
                    }
                    break;
                }
                case 1: {
                    // Step 1 fires once climbCount exceeds 20. Step 2 fires once players[1].posY
                    // exceeds 514.
                    if (this.unitManager.players[0].climbCount <= 20) break;
                    this.trainingStep = -1;
                    this.gameScreen.showMessageWithCallback(Strings.getPromptB(), new Command("", this, 21, null));
                    break;
                }
                case 2: {
                    if (this.unitManager.players[1].posY <= 514) break;
                    this.trainingStep = -1;
                    this.gameScreen.showMessageWithCallback(Strings.getPromptC(), new Command("", this, 24, null));
                    break;
                }
                case 3: {
                    // Step 3 fires when the active unit's hp equals 100, or when either players[1]
                    // or the active unit has fallen below the map height.
                    if (this.unitManager.players[this.activeUnit].hp != 100 && this.unitManager.players[1].posY <= this.mapView.height && this.unitManager.players[this.activeUnit].posY <= this.mapView.height) break;
                    this.trainingStep = -1;
                    this.gameScreen.showMessageWithCallback(Strings.getPromptD(), new Command("", this, 25, null));
                    break;
                }
            }
        }
        if (this.inputCooldown > 0) {
            --this.inputCooldown;
        }
        this.gameScreen.iconBank.menuPanel.update();
        // The chat line at the head of the queue shows for messageDelay ticks; when the timer
        // reaches 0 the head is dropped and the timer restarts if more lines wait. For example,
        // two lines queued together show for 40 ticks each, after which the timer stays at 0.
        if (this.messageTimer > 0) {
            --this.messageTimer;
            if (this.messageTimer == 0) {
                if (this.messageQueue.size() > 0) {
                    this.messageQueue.removeElementAt(0);
                }
                if (this.messageQueue.size() > 0) {
                    this.messageTimer = this.messageDelay;
                }
            }
        }
        // The camera must update before the parallax step, which reads posX - prevX and posY -
        // prevY from this tick's move.
        this.camera.update();
        this.bulletTracker.update();
        MapObjectManager mapObjectManager;
        if ((mapObjectManager = this.mapView).panel != null) {
            BackgroundRenderer backgroundRenderer;
            if ((backgroundRenderer = mapObjectManager.panel).battle.mode != 2 && BackgroundRenderer.mapKind != 3) {
                Camera camera = backgroundRenderer.battle.camera;
                // parallax: shift each layer by the camera movement scaled by its speed
                int n = 0;
                // Each layer moves by the camera delta times layerSpeed / 100, with integer
                // division. For example, a 10-pixel move at speed 50 shifts the layer 5 pixels the
                // other way, while a 5-pixel move at speed 15 gives 75 / 100 = 0, so the layer
                // does not move.
                while (n < backgroundRenderer.layerX.length) {
                    int n2 = n++;
                    backgroundRenderer.layerX[n2] = backgroundRenderer.layerX[n2] - (camera.posX - camera.prevX) * backgroundRenderer.layerSpeed[n2] / 100;
                    backgroundRenderer.layerY[n2] = backgroundRenderer.layerY[n2] - (camera.posY - camera.prevY) * backgroundRenderer.layerSpeed[n2] / 100;
                    backgroundRenderer.layerX2[n2] = backgroundRenderer.layerX2[n2] - (camera.posX - camera.prevX) * backgroundRenderer.layerSpeed[n2] / 100;
                    backgroundRenderer.layerY2[n2] = backgroundRenderer.layerY2[n2] - (camera.posY - camera.prevY) * backgroundRenderer.layerSpeed[n2] / 100;
                }
            }
            if (backgroundRenderer.snow != null) {
                backgroundRenderer.snow.update();
            }
        }
        int n = 0;
        while (n < mapObjectManager.objects.size()) {
            MapObject object;
            // A dirty object gets a new image from its RGB data unless MapObject.drawRgb is set. The
            // flag is cleared either way, so a skipped rebuild is not retried.
            if ((object = (MapObject) mapObjectManager.objects.elementAt(n)) != null && object.dirty) {
                if (!MapObject.drawRgb) {
                    object.image = Image.createRGBImage(object.rgbData, object.width, object.height, true);
                }
                object.dirty = false;
            }
            ++n;
        }
        // n6 counts units that landed this tick; their index, posX and posY go to order,
        // slotToPlayer and playerToSlot from slot 0 upward. n7 becomes 1 if any unit is moving
        // outside state 5.
        int n6 = 0;
        int n7 = 0;
        int n8 = 0;
        while (n8 < this.unitManager.players.length) {
            if (this.unitManager.players[n8] != null) {
                this.unitManager.players[n8].updateState();
                if (this.unitManager.players[n8].justLanded) {
                    this.unitManager.order[n6] = n8;
                    this.unitManager.slotToPlayer[n6] = this.unitManager.players[n8].posX;
                    this.unitManager.playerToSlot[n6] = this.unitManager.players[n8].posY;
                    ++n6;
                }
                if (this.unitManager.players[n8].moving && this.unitManager.players[n8].state != 5) {
                    n7 = 1;
                }
            }
            ++n8;
        }
        // A bobbing counter that steps every second frame. Starting from 0, lastSlot follows the
        // sequence 1, 2, 3, 4, 5, 4, 3, 2, 1. When lastIndex reaches 10 both values reset to 0,
        // and lastSlot immediately climbs to 1 again.
        if (GameCanvas.frameCount % 2 == 0) {
            ++this.unitManager.lastIndex;
            if (this.unitManager.lastIndex == 10) {
                this.unitManager.lastSlot = 0;
                this.unitManager.lastIndex = 0;
            }
            if (this.unitManager.lastIndex <= 5) {
                ++this.unitManager.lastSlot;
            } else {
                --this.unitManager.lastSlot;
            }
        }
        // Runs once per cleanup: it clears cleanupDone, so it waits for the next cleanup. Packet
        // 23 is sent only outside practice mode.
        if (this.bulletTracker.cleanupDone && n7 == 0) {
            MessageSender messageSender;
            if (!(messageSender = this.gameScreen.dataStore).game.mapLayer.practiceMode) {
                Packet packet = new Packet((byte) 23);
                messageSender.channel.send(packet);
                packet.finish();
            }
            ((Gunner)this.unitManager.getCurrentPlayer()).actionDone = false;
            ((Gunner)this.unitManager.getCurrentPlayer()).readyToEnd = false;
            this.bulletTracker.cleanupDone = false;
        }
        this.particles.update();
        if (this.snowSystem != null) {
            this.snowSystem.update();
        }
        // Handles the falling unit slots. A visible slot turns on camera shake type 2, spawns
        // seven type-7 effects at the buildPath points and leaves the list. On its first tick, an
        // active slot checks the 14 columns from row - 7 to row + 6 at its depth: any hit means it
        // is resting, and no hit means it starts falling.
        int n10 = 0;
        while (n10 < this.effects.size()) {
            UnitSlot unitSlot;
            if ((unitSlot = (UnitSlot)this.effects.elementAt(n10)) != null) {
                if (unitSlot.visible) {
                    unitSlot.parentLayer.camera.shakeType = 2;
                    int[][] nArray = BattleCanvas.buildPath(unitSlot.row, unitSlot.depth);
                    int n11 = 0;
                    while (n11 < 7) {
                        new Effect(nArray[0][n11], nArray[1][n11], (byte) 7, unitSlot.parentLayer.effectImages, unitSlot.parentLayer.gameScreen);
                        ++n11;
                    }
                    unitSlot.parentLayer.effects.removeElement(unitSlot);
                }
                if (unitSlot.active) {
                    unitSlot.dirty = true;
                    n = 0;
                    while (n < 14) {
                        if (unitSlot.parentLayer.mapView.hitsObject(unitSlot.row - 7 + n, unitSlot.depth)) {
                            unitSlot.dirty = false;
                            unitSlot.sortIndex = 0;
                            break;
                        }
                        ++n;
                    }
                    unitSlot.active = false;
                }
                // A falling slot's speed grows by 1 each tick, so after k ticks it has dropped
                // k(k+1)/2 pixels; after 4 ticks, for example, it has dropped 10. When the
                // 14-column check hits, the slot stops and is snapped up to the first hit in its
                // own column between the old and new depth. If none is found, it keeps the new
                // depth.
                if (unitSlot.dirty) {
                    int n12 = unitSlot.depth;
                    ++unitSlot.sortIndex;
                    unitSlot.depth += unitSlot.sortIndex;
                    n = 0;
                    while (n < 14) {
                        if (unitSlot.parentLayer.mapView.hitsObject(unitSlot.row - 7 + n, unitSlot.depth)) {
                            unitSlot.dirty = false;
                            unitSlot.sortIndex = 0;
                            int n13 = n12 < unitSlot.depth ? n12 : unitSlot.depth;
                            int n14 = n12 < unitSlot.depth ? unitSlot.depth : n12;
                            while (n13 < n14) {
                                if (unitSlot.parentLayer.mapView.hitsObject(unitSlot.row, n13)) {
                                    unitSlot.depth = n13;
                                    break;
                                }
                                ++n13;
                            }
                            break;
                        }
                        ++n;
                    }
                }
            }
            ++n10;
        }
        // Effects advance here in tick but are drawn in paint; paint also creates effects, which
        // join this list.
        n10 = 0;
        while (n10 < this.effectImages.size()) {
            ((Effect)this.effectImages.elementAt(n10)).update();
            ++n10;
        }
        this.turnController.update();
        // tickCounter wraps to 0 after 10000. paint uses tickCounter / 2 % 2 to blink the red
        // border, on for two ticks and off for two.
        if (++this.tickCounter > 10000) {
            this.tickCounter = 0;
        }
        // The result line rises 1 pixel per tick from the height / 2 that showStatus sets. Once it
        // passes above 50 it stops and resets to height / 2 - 15. For a 320-pixel screen it runs
        // 111 ticks, from 160 to 49.
        if (this.announceActive) {
            --this.announceY;
            if (this.announceY < 50) {
                this.announceActive = false;
                this.announceY = this.gameScreen.height / 2 - 15;
            }
        }
        // Markers are revealed one at a time: every 10 ticks the first hidden marker becomes
        // visible.
        if (this.markers.size() != 0) {
            ++this.floatTimer;
            if (this.floatTimer == 10) {
                n10 = 0;
                while (n10 < this.markers.size()) {
                    if (!((FloatingText)this.markers.elementAt(n10)).visible) {
                        ((FloatingText)this.markers.elementAt(n10)).visible = true;
                        break;
                    }
                    ++n10;
                }
                this.floatTimer = 0;
            }
        }
        n10 = 0;
        // Each visible marker rises 2 pixels per tick and is removed at age 80, so it travels 160
        // pixels before it disappears.
        while (n10 < this.markers.size()) {
            FloatingText floatingText;
            if ((floatingText = (FloatingText)this.markers.elementAt(n10)).visible) {
                ++floatingText.age;
                floatingText.offsetY -= 2;
                if (floatingText.age == 80) {
                    floatingText.age = 0;
                    floatingText.battle.markers.removeElement(floatingText);
                }
            }
            ++n10;
        }
    }

    /**
     * Finds the slot of player n2 by scanning icon-bank records 0 to 7 for a matching iddb. If
     * found and that unit exists, the amount is written to the chat line: positive values get "
     * +", others get a space before their own sign. For example, 15 gives " +15" and -15 gives "
     * -15", each followed by the unit suffix.
     */
    public final void showDamage(int n, int n2) {
        int n3 = 0;
        int n5;
        while (true) {
            if (n3 >= 8) {
                n5 = -1;
                break;
            }
            if (((PlayerRecord)this.gameScreen.iconBank.players.elementAt(n3)).iddb == n2) {
                n5 = n3;
                break;
            }
            ++n3;
        }
        if (n5 >= 0 && this.unitManager.players[n5] != null && this.unitManager.players != null) {
            if (n > 0) {
                this.addLog(n2, new StringBuffer(" +").append(n).append(Strings.getUnitSuffix()).toString());
                return;
            }
            this.addLog(n2, new StringBuffer(" ").append(n).append(Strings.getUnitSuffix()).toString());
        }
    }

    /**
     * Ends the battle. Code 0 is a draw, 1 a victory, and any other value a defeat. The chat queue
     * is cleared, the result line starts at mid-screen with value n, stepCount resets, and every
     * unit is frozen.
     */
    public final void showStatus(byte by, int n) {
        this.messageQueue.removeAllElements();
        this.announceValue = n;
        this.announceY = this.gameScreen.height / 2;
        this.announceActive = true;
        stepCount = 0;
        if (by == 0) {
            this.statusText = Strings.drawGameText();
            int n2 = 0;
            while (n2 < this.unitManager.players.length) {
                if (this.unitManager.players[n2] != null) {
                    this.unitManager.players[n2].canMove = false;
                }
                ++n2;
            }
        } else {
            if (this.unitManager.players[this.activeUnit] == null) return;
            boolean bl = false;
            // The winning side is found by facing. On victory it is the active unit's facingRight,
            // and on defeat the opposite. Living units whose facingRight matches that value take
            // the win pose.
            if (by == 1) {
                this.statusText = Strings.victoryText();
                bl = this.unitManager.players[this.activeUnit].facingRight;
            } else {
                this.statusText = Strings.defeatText();
                bl = !this.unitManager.players[this.activeUnit].facingRight;
            }
            int n3 = 0;
            while (n3 < this.unitManager.players.length) {
                if (this.unitManager.players[n3] != null) {
                    this.unitManager.players[n3].canMove = false;
                    if (this.unitManager.players[n3].hp > 0) {
                        if (this.unitManager.players[n3].facingRight && bl) {
                            this.unitManager.players[n3].setWinPose();
                        } else if (!this.unitManager.players[n3].facingRight && !bl) {
                            this.unitManager.players[n3].setWinPose();
                        }
                    }
                }
                ++n3;
            }
        }
    }

    /**
     * Returns seven points as {xs, ys} around a base point: two at the base 10 pixels to either
     * side, one 35 above, three 70 above (centre and 30 to each side) and one 85 above. For
     * example, (100, 200) gives the points (100,115), (130,130), (70,130), (100,130), (100,165),
     * (110,200) and (90,200).
     */
    public static int[][] buildPath(int n, int n2) {
        int[] nArray4 = new int[7];
        int[] nArray5 = new int[7];
        nArray4[6] = n - 10;
        nArray5[6] = n2;
        nArray4[5] = n + 10;
        nArray5[5] = n2;
        nArray4[4] = n;
        nArray5[4] = n2 - 35;
        nArray4[3] = n;
        nArray5[3] = n2 - 70;
        nArray4[2] = n - 30;
        nArray5[2] = n2 - 70;
        nArray4[1] = n + 30;
        nArray5[1] = n2 - 70;
        nArray4[0] = n;
        nArray5[0] = n2 - 85;
        return new int[][]{nArray4, nArray5};
    }

    /**
     * Code 1 clears hidingOthers and any other code sets it, but only when the unit is the active
     * one; other units' calls change nothing. While hidingOthers is set, paint covers the map in
     * white and draws only the active unit.
     */
    public final void setVisible(byte by, byte by2) {
        if (by2 == 1) {
            if (by == this.activeUnit) {
                this.hidingOthers = false;
            }
        } else {
            StringBuffer stringBuffer = new StringBuffer(String.valueOf(this.unitManager.players[by].name)).append(" CAN NOT SEE");
            if (by == this.activeUnit) {
                this.hidingOthers = true;
            }
        }
        this.markDirty();
    }

    /**
     * Makes the unit visible again and moves the camera onto it.
     */
    public final void activate(byte by) {
        this.unitManager.players[by].invisible = false;
        this.camera.followIndex(by);
        this.markDirty();
    }

    public final void selectTurn(byte by) {
        this.camera.followIndex(by);
        this.markDirty();
    }

    /**
     * Code 1 deselects the unit and any other code selects it. paint draws the cursor image 12
     * pixels above each selected unit.
     */
    public final void setEnabled(byte by, byte by2) {
        if (by2 == 1) {
            this.unitManager.players[by].selected = false;
        } else {
            this.unitManager.players[by].selected = true;
        }
        this.markDirty();
    }

    public final void markReady(byte by) {
        this.unitManager.players[by].burning = true;
        this.markDirty();
    }

    /**
     * Draws in two passes. The world is drawn first under the camera transform, from the backdrop
     * or fill through snow, map objects, markers, overlays, falling slots, units, cursors,
     * particles, bullets and effects to the front snow. After that the translation is undone and
     * the HUD is drawn in screen coordinates.
     */
    public final void paint(Graphics graphics) {
        if (this.bulletTracker == null) {
            return;
        }
        this.camera.applyTransform(graphics);
        // In mode 2 the fill uses the camera position because the camera transform is already
        // applied, so it covers exactly the visible view.
        if (this.mode != 2) {
            this.mapView.drawPanel(graphics);
        } else {
            graphics.setColor(6483442);
            graphics.fillRect(this.camera.posX, this.camera.posY, this.gameScreen.width, this.gameScreen.height);
        }
        if (this.snowSystem != null) {
            this.snowSystem.drawBack(graphics);
        }
        this.mapView.drawObjects(graphics);
        int n3 = 0;
        while (n3 < this.markers.size()) {
            ((FloatingText)this.markers.elementAt(n3)).draw(graphics);
            ++n3;
        }
        if (this.showingPath) {
            PathOverlay.draw(graphics, this.camera.posX, this.camera.posY, this.gameScreen.width, this.gameScreen.height);
        }
        // The white fill covers the map and markers; the unit loop below then skips every unit
        // except the active one.
        if (this.hidingOthers) {
            graphics.setColor(16777215);
            graphics.fillRect(this.camera.posX, this.camera.posY, this.gameScreen.width, this.gameScreen.height);
        }
        int n4 = 0;
        while (n4 < this.effects.size()) {
            UnitSlot unitSlot;
            if ((unitSlot = (UnitSlot)this.effects.elementAt(n4)) != null) {
                // The cursor sheet holds two 28x15 frames; frame 0 is shown on every third frame
                // and frame 1 otherwise.
                int n2 = GameCanvas.frameCount % 3 == 0 ? 0 : 1;
                graphics.drawRegion(Effect.cursorSheet, 0, n2 * 15, 28, 15, 0, unitSlot.row, unitSlot.depth, 33);
            }
            ++n4;
        }
        int n5 = 0;
        while (n5 < this.unitManager.players.length) {
            if (this.unitManager.players[n5] != null && (!this.hidingOthers || n5 == this.activeUnit)) {
                this.unitManager.players[n5].paint(graphics);
            }
            ++n5;
        }
        int n6 = 0;
        while (n6 < this.unitManager.players.length) {
            if (this.unitManager.players[n6] != null && this.unitManager.players[n6].selected) {
                graphics.drawImage(Effect.cursorImage, this.unitManager.players[n6].posX, this.unitManager.players[n6].posY - 12, 3);
            }
            ++n6;
        }
        this.particles.render(graphics);
        this.bulletTracker.draw(graphics);
        if (this.mapView.hasPendingAction) {
            this.mapView.drawOverlay(graphics);
        }
        int n7 = 0;
        while (n7 < this.effectImages.size()) {
            ((Effect)this.effectImages.elementAt(n7)).draw(graphics);
            ++n7;
        }
        if (this.snowSystem != null) {
            this.snowSystem.drawFront(graphics);
        }
        // Undoes the camera translation so every HUD call below uses screen coordinates.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        // The white circle wipe grows by 60 pixels a frame while its offset grows by 30. Once the
        // offset passes width + 100 it spawns the seven-point burst at targetX and targetY and
        // stops. On a 240-pixel screen that takes 12 frames.
        if (this.shaking) {
            graphics.setColor(16777215);
            graphics.fillArc(this.gameScreen.width / 2 - this.wipeOffset, this.gameScreen.width / 2 - this.wipeOffset, this.wipeSize, this.wipeSize, 0, 360);
            this.wipeOffset += 30;
            this.wipeSize += 60;
            if (this.wipeOffset > this.gameScreen.width + 100) {
                this.wipeOffset = 0;
                this.wipeSize = 0;
                int[][] nArray = BattleCanvas.buildPath(this.targetX, this.targetY);
                int n8 = 0;
                while (n8 < 7) {
                    new Effect(nArray[0][n8], nArray[1][n8], (byte) 7, this.effectImages, this.gameScreen);
                    ++n8;
                }
                this.shaking = false;
            }
        }
        // The flash, burst, explosion and blast runs share effectTimer. Each spawns an effect of
        // its own type every second frame and ends when the timer reaches 10, 30, 60 or 60.
        // Because this runs in paint, the spawn rate follows frames, not ticks.
        if (this.flashing) {
            ++this.effectTimer;
            if (this.effectTimer % 2 == 0) {
                new Effect(this.hitX + MathUtil.randomBetween(-20, 20), this.hitY + MathUtil.randomBetween(-20, 20), (byte) 8, this.effectImages, this.gameScreen);
            }
            if (this.effectTimer == 10) {
                this.effectTimer = 0;
                this.flashing = false;
            }
        }
        if (this.bursting) {
            ++this.effectTimer;
            if (this.effectTimer % 2 == 0) {
                new Effect(this.burstX + MathUtil.randomBetween(-50, 50), this.burstY + MathUtil.randomBetween(-50, 50), (byte) 14, this.effectImages, this.gameScreen);
            }
            if (this.effectTimer == 30) {
                this.effectTimer = 0;
                this.bursting = false;
            }
        }
        if (this.explosionFlag) {
            ++this.effectTimer;
            if (this.effectTimer % 2 == 0) {
                new Effect(this.explosionX + MathUtil.randomBetween(-50, 50), this.explosionY + MathUtil.randomBetween(-50, 50), (byte) 0, this.effectImages, this.gameScreen);
            }
            if (this.effectTimer == 60) {
                this.effectTimer = 0;
                this.explosionFlag = false;
            }
        }
        if (this.blastFlag) {
            ++this.effectTimer;
            if (this.effectTimer % 2 == 0) {
                new Effect(this.blastX + MathUtil.randomBetween(-50, 50), this.blastY + MathUtil.randomBetween(-50, 50), (byte) 15, this.effectImages, this.gameScreen);
            }
            if (this.effectTimer == 60) {
                this.effectTimer = 0;
                this.blastFlag = false;
            }
        }
        if (this.camera.shakeType == 2 && this.tickCounter / 2 % 2 == 0) {
            graphics.setColor(16711680);
            graphics.fillRect(0, 0, this.gameScreen.width, 10);
            graphics.fillRect(0, this.gameScreen.height - 10, this.gameScreen.width, 10);
            graphics.fillRect(0, 0, 10, this.gameScreen.height);
            graphics.fillRect(this.gameScreen.width - 10, 0, 10, this.gameScreen.height);
        }
        if (!this.practiceMode) {
            this.turnController.draw(graphics);
        }
        // The wind dial: the coloured arc shows only when windPower is non-zero, spans windAngle ±
        // 20 degrees and shrinks by pulsePhase. pulsePhase bounces between -1 and 6, since it
        // reverses only after passing 5 or dropping below 0.
        graphics.drawImage(windImage, this.gameScreen.width / 2, 20, 3);
        if (this.windPower != 0) {
            graphics.setColor(1403067);
            graphics.fillArc(this.gameScreen.width / 2 - 15 + this.pulsePhase, 5 + this.pulsePhase, 30 - 2 * this.pulsePhase, 30 - 2 * this.pulsePhase, this.windAngle - 20, 40);
        }
        if (!this.pulseDown) {
            ++this.pulsePhase;
        } else {
            --this.pulsePhase;
        }
        if (this.pulsePhase > 5) {
            this.pulseDown = true;
        }
        if (this.pulsePhase < 0) {
            this.pulseDown = false;
        }
        graphics.drawImage(windImage2, this.gameScreen.width / 2, 20, 3);
        FontSet.normalFont.drawString(graphics, String.valueOf(this.windPower), this.gameScreen.width / 2, 12, 3);
        FontSet.normalFont.drawString(graphics, new StringBuffer("G\u00f3c: ").append(this.windAngle).toString(), this.gameScreen.width / 2, 35, 3);
        FontSet.normalFont.drawString(graphics, new StringBuffer("Camera ").append(Gunner.cameraSpeed).append("x").toString(), 5, FontSet.normalFont.getHeight() + 20, 0);
        if (this.menuOpen2) {
            if (GameCanvas.hasPointer) {
                BaseScreen.drawBox(graphics, this.gameScreen.halfHeight - 65, 4, 130, Strings.getMenuTitle(), this.gameScreen);
                this.drawActionBar(graphics, this.gameScreen.halfWidth - 67, this.gameScreen.halfHeight - 20);
                graphics.drawImage(MathUtil.iconBack, 25, 5, 0);
            } else {
                this.drawActionBar(graphics, this.gameScreen.halfWidth - 27, this.gameScreen.halfHeight);
            }
        }
        if (!this.gameScreen.dragHandler.active && this.gameScreen.activeDialog == null && !this.menuOpen2) {
            if (!GameCanvas.hasPointer) {
                graphics.drawImage(MathUtil.iconBack, 2, this.gameScreen.height - 10, 0);
                if (this.camera.mode == 0) {
                    if (GameCanvas.frameCount % 10 > 5) {
                        graphics.drawImage(MathUtil.iconNext, this.gameScreen.width - 20, this.gameScreen.height - 18, 0);
                    }
                } else {
                    graphics.drawImage(MathUtil.iconNext, this.gameScreen.width - 20, this.gameScreen.height - 18, 0);
                }
            } else {
                graphics.drawImage(MathUtil.iconBack, 25, 5, 0);
                graphics.drawImage(BattleRoomScreen.chatIcon, 65, 5, 0);
                if (this.camera.mode != 0 || GameCanvas.frameCount % 10 > 5) {
                    graphics.drawImage(MathUtil.iconNext, this.gameScreen.width - 20, 5, 0);
                }
            }
        }
        // HUD bars for the local turn. Each bar draws its empty frame, then clips the filled frame
        // to a width on a 49-pixel scale. The climb bar shows what is left: climbCount 30 of 60
        // gives 24 pixels. Charge uses chargeTicks * 49 / 30 (15 gives 24), and power uses
        // powerLevel * 49 / 100 (50 gives 24).
        if (this.unitManager.isLocalTurn() && this.unitManager.getCurrentPlayer() != null) {
            int climbCount = this.unitManager.players[this.activeUnit].climbCount;
            int savedCharge = this.unitManager.players[this.activeUnit].savedCharge;
            // Charge and force ticks show only while the unit is in state 3; in any other state
            // those bars draw empty.
            byte chargeTicks = this.unitManager.players[this.activeUnit].state == 3 ? this.unitManager.players[this.activeUnit].chargeTicks : (byte)0;
            int barY = this.gameScreen.height - 25 + 5;
            int centerX = this.gameScreen.width >> 1;
            healthBar.paintFrame(1, centerX - 53 - 10, barY + 5, 0, 0, graphics);
            healthBar.paintFrame(3, centerX + 10, barY + 5, 0, 0, graphics);
            graphics.setClip(centerX + 2 - 53 - 10, barY + 5, (60 - climbCount) * 49 / 60, 13);
            healthBar.paintFrame(0, centerX - 53 - 10, barY + 5, 0, 0, graphics);
            graphics.setClip(centerX + 2 + 10, barY + 5, chargeTicks * 49 / 30, 13);
            healthBar.paintFrame(2, centerX + 10, barY + 5, 0, 0, graphics);
            graphics.setClip(0, 0, this.gameScreen.width, this.gameScreen.height);
            healthBar.paintFrame(5, centerX - 53 - 10, barY - 7, 0, 0, graphics);
            graphics.setClip(centerX + 2 - 53 - 10, barY - 7, this.unitManager.players[this.activeUnit].powerLevel * 49 / 100, 13);
            healthBar.paintFrame(4, centerX - 53 - 10, barY - 7, 0, 0, graphics);
            graphics.setClip(0, 0, this.gameScreen.width, this.gameScreen.height);
            // The saved charge is marked by a short vertical line at the same 49-pixel scale, so
            // the previous shot's charge stays visible.
            if (savedCharge > 0) {
                graphics.setColor(16482175);
                graphics.drawLine(centerX + 2 + savedCharge * 49 / 30 + 10, barY + 7, centerX + 2 + savedCharge * 49 / 30 + 10, barY + 7 + 7);
            }
            // Units ready to fire get a second force bar 15 pixels higher, built the same way from
            // forceTicks and savedForce.
            if (this.unitManager.players[this.activeUnit].readyToFire) {
                int savedForce = this.unitManager.players[this.activeUnit].savedForce;
                byte forceTicks = this.unitManager.players[this.activeUnit].state == 3 ? this.unitManager.players[this.activeUnit].forceTicks : (byte)0;
                int forceY = this.gameScreen.height - 25 - 15 + 5;
                int forceX = this.gameScreen.width >> 1;
                healthBar.paintFrame(3, forceX + 10, forceY + 8, 0, 0, graphics);
                graphics.setClip(forceX + 2 + 10, forceY + 8, forceTicks * 49 / 30, 13);
                healthBar.paintFrame(2, forceX + 10, forceY + 8, 0, 0, graphics);
                graphics.setClip(0, 0, this.gameScreen.width, this.gameScreen.height);
                if (savedForce > 0) {
                    graphics.setColor(16482175);
                    graphics.drawLine(forceX + 2 + savedForce * 49 / 30 + 10, forceY + 10, forceX + 2 + savedForce * 49 / 30 + 10, forceY + 8 + 9);
                }
            }
            int angle = this.unitManager.players[this.activeUnit].angle;
            int angleY = this.gameScreen.height - 25 + 8;
            int angleX = this.gameScreen.width >> 1;
            graphics.drawImage(angleImage, angleX, angleY + 2, 17);
            // The angle is folded into 0..90 for display: 120 is shown as 60, and 45 as 45.
            FontSet.teamBFont.drawString(graphics, new StringBuffer().append(angle >= 90 ? 180 - angle : angle).toString(), angleX, angleY + 4, 2);
            graphics.setClip(0, 0, this.gameScreen.width, this.gameScreen.height);
            // On pointer devices the three button positions are recomputed from the screen size
            // every frame and kept in the buttonX and buttonY fields.
            if (GameCanvas.hasPointer) {
                this.buttonX3 = this.gameScreen.width - nutImage3.getWidth() - 20;
                this.buttonY3 = this.gameScreen.height - 75;
                this.buttonX2 = this.gameScreen.width - 40;
                this.buttonY2 = this.gameScreen.height - 24;
                this.buttonX1 = 20;
                this.buttonY1 = this.gameScreen.height - 24;
                graphics.drawImage(nutImage2, this.buttonX1, this.buttonY1, 0);
                graphics.drawImage(nutImage1, this.buttonX2, this.buttonY2, 0);
                graphics.drawImage(nutImage3, this.buttonX3, this.buttonY3, 0);
            }
        }
        // The result banner is drawn at a fixed height; the gain line below it follows announceY,
        // which tick moves upward.
        if (!this.statusText.equals("")) {
            FontSet.titleFont.drawString(graphics, this.statusText, this.gameScreen.width / 2, 80, 3);
            FontSet.normalFont.drawString(graphics, new StringBuffer(String.valueOf(Strings.getGainPrefix())).append(": ").append(this.announceValue).append(Strings.getUnitSuffix()).toString(), this.gameScreen.width / 2, this.announceY, 3);
        }
        if (this.unitManager.getCurrentPlayer() != null) {
            String string = this.unitManager.getCurrentPlayer().name;
            int nameOffset = GameCanvas.hasPointer ? 25 : 0;
            // The current player's name is drawn at the top right in the team font chosen by
            // facing. EnemySprite units and nameless units get no label.
            if (string != null && !(this.unitManager.getCurrentPlayer() instanceof EnemySprite)) {
                (this.unitManager.getCurrentPlayer().facingRight ? FontSet.teamAFont : FontSet.teamBFont).drawString(graphics, string, this.gameScreen.width - 16, nameOffset + 22, 2);
            }
        }
        graphics.setClip(0, 0, this.gameScreen.width, this.gameScreen.height);
        // Free-camera mode shows the help text and four edge arrows that shift 2 pixels on half of
        // every 10-frame cycle.
        if (this.camera.mode == 0) {
            FontSet.normalFont.drawString(graphics, Strings.getHelpText(), this.gameScreen.halfWidth, this.gameScreen.halfHeight - 15, 2);
            int n2 = 0;
            if (GameCanvas.frameCount % 10 > 4) {
                n2 = 2;
            }
            graphics.drawImage(arrowImage, n2, this.gameScreen.halfHeight, 6);
            graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, this.gameScreen.width - n2, this.gameScreen.halfHeight, 10);
            graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 5, this.gameScreen.halfWidth, n2 + 25, 17);
            graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 6, this.gameScreen.halfWidth, this.gameScreen.height - 30 - n2, 33);
        }
        if (!this.gameScreen.iconBank.menuPanel.getText().equals("")) {
            this.gameScreen.iconBank.menuPanel.paint(graphics);
        }
        graphics.setClip(0, 0, this.gameScreen.width, this.gameScreen.height);
        // The chat line and any active dialog are drawn last so they sit above everything else.
        this.drawMessageLine(graphics);
        if (this.gameScreen.activeDialog != null) {
            this.drawDialog(graphics);
        }
    }

    /**
     * Typed keys go to the chat panel only when no dialog is open, the camera is not in free mode
     * and the device has no pointer. The base screen always handles the key afterwards.
     */
    public final void onKey(int n) {
        if (this.gameScreen.activeDialog == null && this.camera.mode != 0 && !GameCanvas.hasPointer) {
            this.gameScreen.iconBank.menuPanel.keyPressed(n);
        }
        super.onKey(n);
    }

    /**
     * windAngle comes from atan2(windX, -windY) converted to degrees. windPower comes from the
     * squared length windX² + windY²; e.g. (3, -4) gives 25 before the root.
     */
    public final void setWind(int x, int y) {
        this.windX = x;
        this.windY = y;
        this.windAngle = MathUtil.toIndex(MathUtil.angleOf(this.windX, -this.windY));
        this.windPower = MathUtil.sqrt(this.windX * this.windX + this.windY * this.windY);
    }

    /**
     * Stores the screen that the game screen should return to, then runs the base resume.
     */
    public final void setNextScreen(BaseScreen baseScreen) {
        this.gameScreen.returnScreen = baseScreen;
        super.resume();
    }

    public final void resume() {
        super.resume();
    }

    private void drawActionBar(Graphics graphics, int n, int n2) {
        if (!GameCanvas.hasPointer) {
            graphics.setColor(16767817);
            graphics.fillRect(0, n2 - 1, this.gameScreen.width, GameCanvas.hasPointer ? 43 : 36);
        }
        // Item flags are passed only in room mode 7; everywhere else the item grid gets null.
        BattleItem.draw(graphics, this.unitManager.players[this.activeUnit].itemCooldowns, this.selectedIndex, n, n2, GameCanvas.hasPointer, this.gameScreen.iconBank.mode == 7 ? itemFlags : null);
        FontSet.normalFont.drawString(graphics, Strings.useLabel(), 5, this.gameScreen.height - FontSet.smallFont.lineHeight - 4, 0);
        FontSet.normalFont.drawString(graphics, Strings.backLabel(), this.gameScreen.width - 5, this.gameScreen.height - FontSet.smallFont.lineHeight - 4, 1);
    }

    /**
     * A chat line from the player with id iddb.
     * Prefixes the line with the player's name. Kind 7 rooms take the name from the unit manager,
     * others from the icon bank. The timer starts only if no line is currently showing, so a new
     * line never cuts the current one short.
     */
    public final void addLog(int iddb, String text) {
        if (this.gameScreen.iconBank.mode != 7) {
            this.messageQueue.addElement(new StringBuffer(String.valueOf(this.gameScreen.iconBank.getPlayerName(iddb))).append(": ").append(text).toString());
        } else {
            this.messageQueue.addElement(new StringBuffer(String.valueOf(this.unitManager.getPlayerName(iddb))).append(": ").append(text).toString());
        }
        if (this.messageTimer == 0) {
            this.messageTimer = this.messageDelay;
        }
    }

    private void drawMessageLine(Graphics graphics) {
        if (this.messageQueue.size() != 0) {
            String string = (String)this.messageQueue.elementAt(0);
            // Ticks since the line appeared, capped at 10. The x position is the screen width
            // halved once per tick: on a 240-pixel screen, tick 1 gives 120, tick 3 gives 30, and
            // tick 10 reaches 0, where the line stays.
            int n = this.messageDelay - this.messageTimer;
            if (n > 10) {
                n = 10;
            }
            // slide the line in from the right edge
            int n2 = this.gameScreen.width;
            int n3 = 0;
            while (n3 < n) {
                n2 >>= 1;
                ++n3;
            }
            FontSet.normalFont.drawString(graphics, string, n2 + 3, this.gameScreen.height - 14, 0);
        }
    }

    /**
     * Handles every code from showMenu, the settings submenu, dialogs and tutorial callbacks.
     * Input dialogs come in pairs: one code opens toolbarA with a callback code, and that code
     * parses the typed text. The pairs are 1 → 2 (charge max, chained to 3 for force max on unit
     * types 6 and 8), 8 → 9 (trail length) and 10 → 11 (label step).
     */
    public final void onMenuAction(int n, Object object) {
        Gunner gunner = this.unitManager.players[this.activeUnit];
        switch (n) {
            default: {
                return;
            }
            case 18: {
                // Leaving a live battle: once the player confirms, ready and ping are sent and a
                // notice is shown, provided the active unit still exists. The dialog is closed
                // either way.
                if (this.unitManager != null && this.unitManager.players != null && this.unitManager.players[this.activeUnit] != null) {
                    this.gameScreen.dataStore.sendReady();
                    this.gameScreen.showPlain(Strings.leavingBattleNotice());
                    this.gameScreen.dataStore.sendPing();
                }
                this.gameScreen.activeDialog = null;
                return;
            }
            case 1: {
                this.gameScreen.toolbarA.open("L\u1ef1c b\u1eafn", this, 2, null, this.gameScreen, 0, null, 1);
                this.gameScreen.toolbarA.inputField.setText(String.valueOf(gunner.chargeMax));
                this.gameScreen.activeDialog = this.gameScreen.toolbarA;
                return;
            }
            case 2: {
                int n2 = 0;
                // Any text that does not parse, such as an empty field or "abc", falls back to 30.
                // Negative numbers like "-5" are accepted as typed.
                try {
                    TextInput player;
                    String string = (player = this.gameScreen.toolbarA.inputField).text;
                    n2 = Integer.parseInt(string);
                }
                catch (Exception exception) {
                    n2 = 30;
                }
                gunner.chargeMax = n2;
                if (gunner.type == 6 || gunner.type == 8) {
                    this.gameScreen.toolbarA.open("L\u1ef1c b\u1eafn 2", this, 3, null, this.gameScreen, 0, null, 1);
                    this.gameScreen.toolbarA.inputField.setText(String.valueOf(gunner.forceMax));
                    this.gameScreen.activeDialog = this.gameScreen.toolbarA;
                    return;
                }
                this.gameScreen.activeDialog = null;
                return;
            }
            case 3: {
                int n4 = 0;
                try {
                    TextInput player;
                    String string = (player = this.gameScreen.toolbarA.inputField).text;
                    n4 = Integer.parseInt(string);
                }
                catch (Exception exception) {
                    n4 = 30;
                }
                gunner.forceMax = n4;
                this.gameScreen.activeDialog = null;
                return;
            }
            // The settings submenu. The first three entries show a label chosen by the current
            // value of their Gunner flag and toggle it through codes 5 to 7. The second frame
            // setting (code 10) is offered only to unit types 6 and 8.
            case 4: {
                Vector<Command> vector = new Vector<Command>();
                vector.addElement(new Command(new StringBuffer(String.valueOf(Gunner.showTrajectory ? "T\u1eaeT" : "B\u1eacT")).append(" V\u1ebc C\u0102N G\u00d3C").toString(), this, 5, null));
                vector.addElement(new Command(new StringBuffer(String.valueOf(Gunner.showHpText ? "T\u1eaeT" : "B\u1eacT")).append(" V\u1ebc HP").toString(), this, 6, null));
                vector.addElement(new Command(new StringBuffer(String.valueOf(Gunner.showHint ? "T\u1eaeT" : "B\u1eacT")).append(" NH\u1eacN LOA L\u1edaN").toString(), this, 7, null));
                vector.addElement(new Command("C\u00c0I S\u1ed0 FRAME", this, 8, null));
                if (gunner.type == 6 || gunner.type == 8) {
                    vector.addElement(new Command("C\u00c0I FRAME 2", this, 10, null));
                }
                vector.addElement(new Command("T\u0102NG CAM SPEED", this, 26, null));
                vector.addElement(new Command("GI\u1ea2M CAM SPEED", this, 27, null));
                vector.addElement(new Command("XEM GI\u1edc", this, 12, null));
                vector.addElement(new Command("TR\u1ede L\u1ea0I", null, 0, null));
                this.gameScreen.dragHandler.setMenu(vector);
                return;
            }
            case 5: {
                Gunner.showTrajectory = !Gunner.showTrajectory;
                Gunner.saveSettings();
                return;
            }
            case 6: {
                Gunner.showHpText = !Gunner.showHpText;
                Gunner.saveSettings();
                return;
            }
            case 7: {
                Gunner.showHint = !Gunner.showHint;
                Gunner.saveSettings();
                return;
            }
            case 8: {
                this.gameScreen.toolbarA.open("S\u1ed1 frame max(-1 \u0111\u1ec3 v\u1ebd full map)", this, 9, null, this.gameScreen, 0, null, 1);
                this.gameScreen.toolbarA.inputField.setText(String.valueOf(Gunner.trailLength));
                this.gameScreen.activeDialog = this.gameScreen.toolbarA;
                return;
            }
            case 9: {
                short s = 0;
                // Short.parseShort also rejects values outside the short range, so "70000" falls
                // back to 100, like non-numeric text.
                try {
                    TextInput player;
                    String string = (player = this.gameScreen.toolbarA.inputField).text;
                    s = Short.parseShort(string);
                }
                catch (Exception exception) {
                    s = 100;
                }
                Gunner.trailLength = s;
                this.gameScreen.activeDialog = null;
                Gunner.saveSettings();
                return;
            }
            case 10: {
                this.gameScreen.toolbarA.open("S\u1ed1 frame 2(s\u1ed1 frame \u0111\u1ec3 v\u1ebd s\u1ed1)", this, 11, null, this.gameScreen, 0, null, 1);
                this.gameScreen.toolbarA.inputField.setText(String.valueOf(Gunner.labelStep));
                this.gameScreen.activeDialog = this.gameScreen.toolbarA;
                return;
            }
            case 11: {
                short s = 0;
                try {
                    TextInput player;
                    String string = (player = this.gameScreen.toolbarA.inputField).text;
                    s = Short.parseShort(string);
                }
                catch (Exception exception) {
                    s = 100;
                }
                Gunner.labelStep = s;
                this.gameScreen.activeDialog = null;
                break;
            }
            case 12: {
                // shift the clock by 7 hours (UTC+7)
                Date date = new Date();
                date.setTime(date.getTime() + 25200000L);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // The Calendar fields read are hour of day, minute, second, day of month, month
                // and year. The month is zero-based, hence the + 1, and no field is zero-padded,
                // so a time prints as 9:5:3.
                this.gameScreen.showMessage(new StringBuffer("B\u00e2y gi\u1edd l\u00e0: ").append(calendar.get(11)).append(":").append(calendar.get(12)).append(":").append(calendar.get(13)).append("\nNg\u00e0y: ").append(calendar.get(5)).append(" th\u00e1ng ").append(calendar.get(2) + 1).append(" n\u0103m ").append(calendar.get(1)).append(".").toString());
                return;
            }
            case 13: {
                if (!this.unitManager.isLocalTurn()) return;
                this.menuOpen2 = true;
                return;
            }
            case 14: {
                // The shield sends item 100 and marks the current player as having shot with
                // selectedItem 100. Because the item grid requires selectedItem to be -1, no other
                // item can be used for the rest of the turn; the power bar is also emptied.
                this.gameScreen.dataStore.useItem((byte)100);
                Gunner gunner2;
                (gunner2 = this.unitManager.getCurrentPlayer()).hasShot = true;
                gunner2.selectedItem = 100;
                gunner2.powerLevel = 0;
                gunner2.powerTarget = 0;
                gunner2.heavyShot = true;
                return;
            }
            case 15: {
                this.menuOpen = !this.menuOpen;
                return;
            }
            // Skip turn: on a local turn the unit is frozen, packet 49 is sent unless in practice
            // mode, and the turn timer stops. actionsLeft drops even when the turn is not local.
            case 16: {
                TurnTimer turnTimer;
                if ((turnTimer = this.turnController).battle.unitManager.isLocalTurn()) {
                    turnTimer.battle.unitManager.players[turnTimer.battle.activeUnit].canMove = false;
                    MessageSender messageSender;
                    if (!(messageSender = turnTimer.battle.gameScreen.dataStore).game.mapLayer.practiceMode) {
                        Packet packet = new Packet((byte) 49);
                        messageSender.channel.send(packet);
                        packet.finish();
                    }
                    turnTimer.active = false;
                }
                --this.actionsLeft;
                return;
            }
            case 17: {
                // In practice mode, leave sends byte code 1 at once without asking. Otherwise a
                // confirm dialog opens, with a different text when the active unit is in state 5,
                // and routes back to code 18.
                if (this.practiceMode) {
                    this.gameScreen.dataStore.sendByteCode((byte) 1);
                    this.practiceMode = false;
                    return;
                }
                if (this.unitManager.players[this.activeUnit].state == 5) {
                    this.gameScreen.showConfirm(Strings.getConfirmA(), this, 18, null);
                    return;
                }
                this.gameScreen.showConfirm(Strings.getConfirmB(), this, 18, null);
                return;
            }
            case 19: {
                this.gameScreen.showMessageWithCallback(Strings.getMsgA(), new Command("", this, 20, null));
                return;
            }
            // Codes 19 to 25 chain the tutorial messages and set the next trainingStep. Code 25
            // ends practice, sends byte code 1 and stops the main menu music.
            case 20: {
                this.trainingStep = 1;
                return;
            }
            case 21: {
                this.gameScreen.showMessageWithCallback(Strings.getMsgB(), new Command("", this, 22, null));
                return;
            }
            case 22: {
                this.gameScreen.showMessageWithCallback(Strings.getMsgC(), new Command("", this, 23, null));
                return;
            }
            case 23: {
                this.trainingStep = 2;
                return;
            }
            case 24: {
                this.trainingStep = 3;
                return;
            }
            case 25: {
                this.trainingStep = 0;
                this.practiceMode = false;
                this.gameScreen.dataStore.sendByteCode((byte) 1);
                this.gameScreen.mainMenuScreen.stopMusic();
                return;
            }
            // cameraSpeed is kept in 0..10 and shown on the HUD as "Camera Nx".
            case 26: {
                if (Gunner.cameraSpeed < 10) {
                    ++Gunner.cameraSpeed;
                }
                Gunner.saveSettings();
                return;
            }
            case 27: {
                if (Gunner.cameraSpeed > 0) {
                    --Gunner.cameraSpeed;
                }
                break;
            }
        }
        // Only cases that break out of the switch (11 and 27) reach this save; every other case
        // either saves itself or returns without saving.
        Gunner.saveSettings();
    }

    public static Image[] buttonImages = new Image[9];
    public static Image[] messageImages = new Image[2];

    static {
        ImageLoader imageLoader = new ImageLoader("/gui/gui");
        fighterImage = imageLoader.load("fighter.png");
        modeImage = imageLoader.load("mode.png");
        lockImage = imageLoader.load("lock2.png");
        lockSmallImage = imageLoader.load("lock.png");
        heartImage = imageLoader.load("hongTam.png");
        Image image = imageLoader.load("popupRound.png");
        itemImage = imageLoader.load("item.png");
        bulletImage = imageLoader.load("team.png");
        logoImage = imageLoader.load("logoGame.png");
        buttonImages[0] = imageLoader.load("on.png");
        buttonImages[1] = imageLoader.load("off.png");
        buttonImages[2] = imageLoader.load("r2.png");
        buttonImages[3] = imageLoader.load("arrowup.png");
        buttonImages[4] = imageLoader.load("tile.png");
        ringImage = imageLoader.load("quanham.png");
        menuBackgroundImage = imageLoader.load("menubg.png");
        Image image3 = imageLoader.load("curMapPos.png");
        Image image4 = BattleRoomScreen.roomImage;
        Image image5 = imageLoader.load("arrowRed.png");
        statImage = imageLoader.load("stat.png");
        transitionImage = imageLoader.load("trs.png");
        iconImage = imageLoader.load("icon.png");
        angleImage = imageLoader.load("angle.png");
        healthBar = new Sprite(imageLoader.load("bar.png"), 53, 12);
        chatImage = imageLoader.load("chat.png");
        transparentImage = imageLoader.load("transparent.png");
        messageImages[0] = imageLoader.load("msg0.png");
        messageImages[1] = imageLoader.load("msg1.png");
        logoImage2 = imageLoader.load("logo_2.png");
        arrowMenuImage = imageLoader.load("arrowMenu.png");
        nutImage2 = imageLoader.load("nut2.png");
        nutImage1 = imageLoader.load("nut1.png");
        nutImage3 = imageLoader.load("nut3.png");
        try {
            windImage = Image.createImage("/wind.png");
            windImage2 = Image.createImage("/wind2.png");
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        try {
            arrowImage = Image.createImage("/arrow.png");
        }
        catch (IOException iOException) {
        }
        // Eight zeroed entries, matching the 0..7 clamp of the item grid.
        itemFlags = new byte[8];
    }

    public static Image fighterImage;
    public static Image modeImage;
    public static Image lockImage;
    public static Image lockSmallImage;
    public static Image heartImage;
    public static Image itemImage;
    public static Image logoImage;
    public static Image logoImage2;
    public static Image ringImage;
    public static Image menuBackgroundImage;
    public static Image statImage;
    public static Image transitionImage;
    public static Image iconImage;
    public static Image chatImage;
    public static Image transparentImage;
    public static Image arrowMenuImage;
    private static Image windImage;
    private static Image windImage2;
    private static Image nutImage2;
    private static Image nutImage1;
    private static Image nutImage3;
    /**
     * Background mode: 0 and 1 draw the map's backdrop panel, and 2 uses a plain colour fill with
     * no panel or snow.
     */
    public byte mode = 0;
    /**
     * Falling unit slots, queued by addEffect, moved by tick and drawn by paint.
     */
    public Vector effects = new Vector();
    public MapObjectManager mapView;
    public PlayerManager unitManager;
    public Camera camera;
    public BulletTracker bulletTracker;
    public Vector effectImages;
    public ParticleSystem particles;
    /**
     * FloatingText markers, revealed every 10 ticks and removed by tick at age 80.
     */
    public Vector markers = new Vector();
    /**
     * The circle wipe in paint runs while shaking is set and spawns its final burst at targetX and
     * targetY.
     */
    public boolean shaking;
    private int wipeSize;
    private int wipeOffset;
    public int targetX;
    public int targetY;
    public boolean flashing;
    public int hitY;
    public int hitX;
    public boolean bursting;
    public int burstX;
    public int burstY;
    public boolean explosionFlag;
    public int explosionX;
    public int explosionY;
    public boolean blastFlag;
    public int blastX;
    public int blastY;
    /**
     * One timer shared by the flash, burst, explosion and blast runs in paint; each run resets it
     * to 0 when it ends.
     */
    private int effectTimer = 0;
    public TurnTimer turnController;
    public int windX;
    public int windY;
    public boolean practiceMode;
    public int tickCounter;
    private static Image angleImage;
    public static Sprite healthBar;
    public boolean showingPath;
    private int announceValue;
    /**
     * Starts off-screen at -100 until showStatus places the result line at mid-height.
     */
    private int announceY = -100;
    public String statusText;
    private boolean announceActive;
    private int actionsLeft;
    /**
     * True while the item grid is open. handleInput then navigates the grid instead of the normal
     * controls, and paint draws the action bar.
     */
    private boolean menuOpen2;
    /**
     * Current cell in the item grid, kept within the unit's item count by key navigation and
     * within 0..7 by touch.
     */
    private int selectedIndex;
    /**
     * Index of the unit whose input, bars and hiding state this screen controls.
     */
    public byte activeUnit;
    /**
     * Chat lines waiting to show; only the head is drawn.
     */
    private Vector messageQueue = new Vector();
    private int messageTimer;
    /**
     * Ticks each chat line stays on screen, and the value addLog restarts the timer with.
     */
    private int messageDelay = 40;
    public SnowSystem snowSystem;
    /**
     * Blocks a new chat send until it counts down to 0; it is set from messageTimer right after a
     * send.
     */
    private int inputCooldown = 0;
    /**
     * Set by the chat touch box, so the next chat-branch call sends the text without a key press.
     */
    private boolean confirmPending;
    private int floatTimer;
    /**
     * Toggled by menu code 15 and set by setupBattle.
     */
    public boolean menuOpen;
    /**
     * Practice tutorial step: 0 to 3 wait for a condition in tick, and -1 means a tutorial message
     * is open and no step is checked.
     */
    public int trainingStep;
    public boolean hidingOthers;
    public int buttonX1;
    public int buttonY1;
    public int buttonX2;
    public int buttonY2;
    public int buttonX3;
    public int buttonY3;
    private static Image arrowImage;
    /**
     * Wind direction in degrees and wind strength, both set by setWind and drawn on the HUD dial.
     */
    private int windAngle;
    private int windPower;
    /**
     * Pulse offset of the wind arc, moving between -1 and 6 with pulseDown giving the direction.
     */
    private int pulsePhase;
    private boolean pulseDown;
    public static byte[] itemFlags;
    public boolean paused;
    // the local unit has fired this turn
    public boolean hasFired;
    // the menu backdrop that LoginScreen builds
    public BackgroundRenderer backdrop;
    // grows by 2 with every pause of markDirty; showStatus clears it
    public static int stepCount;
    public static Image bulletImage;
}
