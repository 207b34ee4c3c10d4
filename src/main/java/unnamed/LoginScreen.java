/*
 * Runs the game client's start-up flow on one screen: a graphic-quality picker, a volume picker, a
 * scripted intro animation, a login and register form, and a server picker, chosen by the byte
 * state (0, 1, 2 and 3). update, handleInput and paint each switch on state. Soft-key Commands
 * carry an action number back into perform, where most state changes happen. The constructor
 * restores stored settings and starts in state 0 with the quality Select key; action 16 leads to
 * state 1, and actions 14 or 15 start the intro in state 2, which hands over to the form once
 * lineY reaches limitY. Logging in moves to state 3, and choosing a server there returns to state
 * 2, opens the socket through connect if needed and sends the credentials; registering and the
 * support request follow the same connect-then-send path.
 */
package unnamed;

import coreLG.TerrainMidlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen is its own ActionHandler: every Command built here passes this screen and an action
 * number, and perform dispatches on that number.
 */
public final class LoginScreen extends BaseScreen implements ActionHandler {
    public TextInput userField;
    public TextInput passField;
    /**
     * 0 is the user field, 1 the password field and 2 the remember toggle; handleInput wraps it
     * within 0..2 and updateFocus applies it to the fields and soft keys.
     */
    private int focusIndex;
    /**
     * Distance that resetFieldPositions uses to park the fields off screen: the user field at x =
     * -fieldOffset, the password field at width + fieldOffset.
     */
    private int fieldOffset;
    /**
     * Width shared by both text fields, fixed in the constructor within 70..99.
     */
    private int fieldWidth;
    private static Image hangarImage;
    private static Image bgImage;
    private static Image wheelImage;
    /**
     * Position of bgImage during the intro; sceneX grows each frame and decides when the two
     * moving sprites start and when they count as hit.
     */
    private int sceneX;
    private int sceneY;
    /**
     * Vertical position of hangarImage and of the image under bgImage; it falls during the descent
     * and then bounces on limitY.
     */
    private int lineY;
    private int spriteX;
    /**
     * Resting y for lineY after the intro; the descent ends as soon as lineY passes limitY + 10.
     */
    private int limitY;
    /**
     * End point shared by the two lines that paint draws from under bgImage.
     */
    private int targetX;
    private int targetY;
    /**
     * While set, update raises progress and paint shows it in a dialog on every frame.
     */
    public boolean loading;
    // set when the main menu is shown, that is once a login has gone through
    public boolean refresh;
    /**
     * Advanced by 2 per frame while loading and capped at maxProgress (15), so it runs 0, 2, ...,
     * 14, 15.
     */
    public int progress;
    public int maxProgress;
    /**
     * 0 picks the graphic mode, 1 the volume, 2 holds the intro and then the form, and 3 shows the
     * server list over the form.
     */
    private byte state;
    /**
     * True while the intro runs; update and paint take their intro branches only while it is set.
     */
    private boolean introPlaying;
    /**
     * Set by action 13 or keyDown[13] during the intro. Through speedBoost it adds 15 to most
     * intro motions and suppresses most particle bursts.
     */
    private boolean fastForward;
    /**
     * Set when the intro ends. It turns on the bounce of lineY and the focus keys in handleInput.
     */
    private boolean menuVisible;
    public boolean mirrored = false;
    private static Image rememberIcon;
    private String phoneNumber;
    private int panelX;
    private int panelY;
    /**
     * Vertical camera offset for states 2 and 3. It starts at -1500 and is clamped at 0; paint
     * translates by its negation, so world y equal to scrollOffset sits at the top of the screen.
     */
    private int scrollOffset;
    private Command loginCommand;
    private Command menuCommand;
    private Command skipCommand;
    private Command acceptCommand;
    private Command qualityCommand;
    private Command rememberCommand;
    private Command muteCommand;
    /**
     * Fall speed during the descent, growing by 1 + speedBoost per frame; lineY moves by half of
     * it plus speedBoost.
     */
    private int speed;
    /**
     * Velocity of the post-intro bounce, raised by 3 per frame and reversed when lineY hits
     * limitY.
     */
    private int jumpVelocity;
    /**
     * Upward kick given on each bounce, shrinking by 4 after each one.
     */
    private int jumpGravity;
    /**
     * Sway added to sceneX for spriteX while sprite 0 has not hit; animFrame counts 0..29 to pick
     * the sway direction.
     */
    private int offsetX;
    private int animFrame;
    /**
     * Each flag is set once its sprite reaches bgImage; from then on that sprite is not drawn and
     * its trail stops.
     */
    private boolean leftHit;
    private boolean rightHit;
    /**
     * Raised at the end of the intro; update counts timer to 20 and then fires a one-off burst of
     * effects.
     */
    private boolean spawnPending;
    /**
     * Two moving sprites: index 0 starts at lineY - 39, index 1 higher up at world y -1450; both
     * start 15 px past the right edge.
     */
    private int[] spritePositionsX;
    private int[] spritePositionsY;
    /**
     * 15 while fastForward is set, otherwise 0; it is added to the speed of the intro motions.
     */
    private int speedBoost;
    private int timer;
    /**
     * Horizontal positions of images drawn at fixed world rows; paint advances each one only while
     * its row is on screen.
     */
    private int[] cloudX;
    private int[] treeX;
    private int[] bushX;
    /**
     * 0 or 1. It is toggled and saved per account slot and picks the row of rememberIcon that
     * paint draws.
     */
    public int rememberFlag;
    /**
     * Cleared by the post-intro burst; until then paint draws three cloudPuff images beside the
     * logo.
     */
    private boolean showArrows;
    /**
     * Four parallax layers: bgX and bgY position them, bgSpeed is the horizontal step per frame
     * and bgScroll the vertical one.
     */
    private int[] bgX;
    private int[] bgY;
    private int[] bgSpeed;
    private int[] bgScroll;
    /**
     * Static, so every instance shares it; it is kept in percent, handleInput steps it by 10, and
     * actions 14 and 15 save it.
     */
    private static int soundVolume;
    /**
     * Selected row of the server list; action 4 saves it under mcntn_data and the constructor
     * restores it.
     */
    private int serverIndex;
    private ParticleSystem effects;
    /**
     * Effect objects. Each Effect built here is handed this vector, and update and paint walk it
     * every frame.
     */
    public Vector sprites;

    static {
        // If any step below throws, the exception is printed and the statics not yet set stay
        // null, so later draws can meet null images.
        LoginScreen.rememberIcon = null;
        // Placeholder value until the constructor reads the stored volume.
        LoginScreen.soundVolume = 50;
        try {
            LoginScreen.rememberIcon = new ImageLoader("/gui/gui").load("remember.png");
            LoginScreen.bgImage = BackgroundRenderer.balloon;
            LoginScreen.wheelImage = Bullet.rocketImage;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closing the screen drops any open dialog and parks both fields off screen before the base
     * class hides it.
     */
    public final void hide() {
        screen.activeDialog = null;
        this.resetFieldPositions();
        super.hide();
    }

    /**
     * Restores stored settings, builds the intro scene high above the panel, sizes the two fields
     * and creates every Command; the only soft key it arms is the quality Select.
     */
    public LoginScreen(final GameScreen game) {
        super(game);
        this.progress = 0;
        this.maxProgress = 15;
        this.phoneNumber = "";
        this.scrollOffset = -1500;
        this.jumpVelocity = 0;
        this.jumpGravity = 17;
        // Both moving sprites start 15 px beyond the right edge and travel left during the intro.
        this.spritePositionsX = new int[] { game.width + 15, game.width + 15 };
        this.spritePositionsY = new int[2];
        // Fixed starting x values for the images drawn at the world rows in paint; some are
        // relative to the screen width.
        this.cloudX = new int[] { -50, 0, 30, game.width / 2, game.width - 10, game.width + 20, 100 };
        this.treeX = new int[] { game.width / 2 - 20, 50, game.width / 2 + 40, 100, game.width - 40, game.width - 10, 100 };
        this.bushX = new int[] { game.width - 80, game.width / 2, game.width / 2 - 50, 30 };
        this.showArrows = true;
        this.bgX = new int[] { game.width, game.width + 100, game.width - 10, game.width + 50 };
        this.bgY = new int[] { 40, 70, 90, 160 };
        this.bgSpeed = new int[] { -5, -3, -4, -3 };
        this.bgScroll = new int[4];
        LoginScreen.soundVolume = MathUtil.loadInt("sound");
        // A stored value of 0 or less falls back to 50, so a volume of 0 saved by action 15 is
        // read back as 50.
        if (LoginScreen.soundVolume <= 0) {
            LoginScreen.soundVolume = 50;
        }
        Sound.setVolume(LoginScreen.soundVolume);
        this.serverIndex = MathUtil.loadInt("mcntn_data");
        // A negative stored index is reset to the first row.
        if (this.serverIndex < 0) {
            this.serverIndex = 0;
        }
        this.state = 0;
        this.introPlaying = true;
        game.mapLayer.backdrop = new BackgroundRenderer((byte) 0, game.mapLayer);
        LoginScreen.hangarImage = BattleCanvas.logoImage;
        this.effects = new ParticleSystem(game.mapLayer);
        // The first effects are placed at (-100, -100), off screen.
        this.effects.addEffect(-100, -100, (byte) 19);
        this.sprites = new Vector();
        new Effect(-100, -100, (byte) 0, this.sprites, game);
        // The stored graphic mode is used as is; -1 is mapped to 0 because paint indexes
        // OptionsScreen.graphicNames with it.
        game.mapLayer.mode = (byte) MathUtil.loadInt("graphic");
        if (game.mapLayer.mode == -1) {
            game.mapLayer.mode = 0;
        }
        // drawRgb is true only when the stored value is 0.
        MapObject.drawRgb = (MathUtil.loadInt("drawRGB") == 0);
        // The form panel sits 125 px above the bottom, and also above the command bar on screens
        // at least 200 px wide.
        this.panelY = ((game.width >= 200) ? (game.height - BaseScreen.commandBarHeight - 125) : (game.height - 125));
        // The scene is laid out near world y -1500, where the camera starts: sceneY = -1440, lineY
        // = -1320, sprite 0 at -1359, so the descent later brings lineY down to the panel.
        this.sceneX = -100;
        this.sceneY = this.scrollOffset + 60;
        this.spriteX = -100;
        this.lineY = this.sceneY + 120;
        this.spritePositionsY[0] = this.lineY - 39;
        this.spritePositionsY[1] = -1450;
        game.mapLayer.mapView.height = game.height;
        // Width minus 30, clamped to 70..99, then forced to 70 below 200 px. Example: width 240
        // gives 210, clamped to 99; width 176 ends at 70.
        this.fieldWidth = game.width - 30;
        if (this.fieldWidth < 70) {
            this.fieldWidth = 70;
        }
        if (this.fieldWidth > 99) {
            this.fieldWidth = 99;
        }
        if (game.width < 200) {
            this.fieldWidth = 70;
        }
        // Subtraction binds before the shift, so this is ((width - fieldWidth) >> 1) + 29.
        // Example: width 240 and fieldWidth 99 give 70 + 29 = 99.
        this.fieldOffset = (game.width - this.fieldWidth >> 1) + 29;
        (this.userField = new TextInput()).y = game.halfHeight - BaseScreen.lineHeight - 9;
        this.userField.width = this.fieldWidth;
        this.userField.height = BaseScreen.lineHeight + 2;
        this.userField.focused = true;
        this.userField.bordered = true;
        this.userField.inputMode = 3;
        (this.passField = new TextInput()).y = game.halfHeight - 4;
        this.passField.width = this.fieldWidth;
        this.passField.height = BaseScreen.lineHeight + 2;
        this.passField.focused = false;
        this.passField.bordered = true;
        this.passField.inputMode = 2;
        // Name and password are read from keys suffixed with the account slot, so each slot keeps
        // its own saved login.
        this.userField.setText(MathUtil.loadString("caroun" + game.accountSlot));
        this.passField.setText(MathUtil.loadString("caropass" + game.accountSlot));
        this.rememberFlag = MathUtil.loadInt("remember" + game.accountSlot);
        if (this.rememberFlag == -1) {
            this.rememberFlag = 0;
        }
        this.resetFieldPositions();
        // On wide screens lineY rests 40 px above the panel; otherwise 40 px above the user
        // field's constructor-time y.
        this.limitY = ((game.width >= 200) ? (this.panelY - 40) : (this.userField.y - 40));
        this.focusIndex = 0;
        this.loginCommand = new Command(Strings.login(), this, 1, null);
        this.menuCommand = new Command("Menu", this, 6, null);
        this.skipCommand = new Command(Strings.skip(), this, 13, null);
        this.acceptCommand = new Command(Strings.accept(), this, 14, null);
        this.muteCommand = new Command(Strings.mute(), this, 15, null);
        this.qualityCommand = new Command(Strings.select(), this, 16, null);
        this.rememberCommand = new Command(Strings.remember(), this, 17, null);
        // In state 0 only the centre key is armed; its action 16 saves the mode and moves on to
        // the volume picker.
        this.centerCommand = this.qualityCommand;
    }

    /**
     * Opens the socket to the chosen server and sends the client type and the
     * agent string read from /agent.txt.
     */
    private void connect() {
        // Shows a waiting message, opens the socket to the host and port that action 4 set, and
        // sends message type 58 then type 127 before flushing; login and register send their own
        // message after this returns.
        screen.showWaiting(Strings.connecting());
        screen.socket.connect("socket://" + TerrainMidlet.host + ":" + TerrainMidlet.port);
        final Message typeMessage = new Message((byte) 58);
        // A failed write is swallowed and the message is still sent.
        try {
            typeMessage.writer.writeByte(TerrainMidlet.clientType);
        } catch (IOException e) {
        }
        screen.dataStore.channel.send(typeMessage);
        // Any failure here, including a missing /agent.txt where the stream is null, leaves the
        // agent empty; in that case the close in finally fails too and is swallowed.
        InputStream resourceAsStream = "".getClass().getResourceAsStream("/agent.txt");
        try {
            // The buffer is sized by available(), so the agent holds what the stream reports as
            // readable at that moment.
            final byte[] data = new byte[resourceAsStream.available()];
            resourceAsStream.read(data);
            ClientInfo.agent = new String(data, "UTF-8");
        } catch (Exception e) {
            ClientInfo.agent = "";
        } finally {
            try {
                resourceAsStream.close();
            } catch (Exception e) {
            }
        }
        new StringBuffer("DATA= ").append(ClientInfo.agent);
        final String agent = ClientInfo.agent;
        final Message agentMessage = new Message((byte) 127);
        try {
            new StringBuffer("STRING = ").append(agent);
            agentMessage.writer.writeUTF(agent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        screen.dataStore.channel.send(agentMessage);
        // Both messages are flushed together after queueing.
        screen.dataStore.flush();
    }

    /**
     * Per-frame update: the intro animation (background layers, cloud/tree/bush
     * scrolling, sprite motion), the bounce after the intro, the delayed effect
     * burst and the loading progress.
     */
    public final void update() {
        // The clamp keeps a frame from starting with the camera past the bottom of the scene.
        if (this.scrollOffset > 0) {
            this.scrollOffset = 0;
        }
        // Example: with fast forward, sceneX moves 17 px per frame instead of 2 and sprite 0 moves
        // 25 instead of 10.
        this.speedBoost = ((this.fastForward ? 15 : 0));

        switch (this.state) {
            // In states 0 and 1 the switch only advances screen.renderer; effects and sprites
            // still update after the switch.
            case 0:
            case 1:
                this.screen.renderer.update();
                break;
            case 2:
            case 3: {
                final ParticleSystem effects = this.effects;
                if (this.introPlaying) {
                    for (int i = 0; i < 4; ++i) {
                        // Even layers move twice their speed: layer 0 moves -5 * 2 = -10 px per
                        // frame, layer 1 moves -3 * 1 = -3, and each loses speedBoost more.
                        this.bgX[i] += this.bgSpeed[i] * (2 - i % 2) - this.speedBoost;
                        this.bgY[i] += this.bgScroll[i] * (2 - i % 2);
                        // A layer that has left entirely on the left re-enters 50 px past the
                        // right edge.
                        if (this.bgX[i] + SkyImages.clouds[i % 2].getWidth() < 0) {
                            this.bgX[i] = this.screen.width + 50;
                        }
                    }
                    this.sceneX += 2 + this.speedBoost;
                    // Sprite 0 only starts moving once bgImage nears the middle, and it leaves a
                    // trail of type-19 effects until it hits.
                    if (this.sceneX >= this.screen.width / 2 - 10) {
                        this.spritePositionsX[0] -= 10 + this.speedBoost;
                        if (!this.leftHit) {
                            effects.addEffect(this.spritePositionsX[0] + 20, this.spritePositionsY[0] + 5, (byte) 19);
                        }
                    }
                    // Sprite 1 moves once bgImage passes a third of the width and stops at x =
                    // -15; its trail is skipped during fast forward.
                    if (this.spritePositionsX[1] > -15 && this.sceneX > this.screen.width / 3) {
                        this.spritePositionsX[1] -= 12 + this.speedBoost;
                        if (!this.rightHit && this.speedBoost == 0) {
                            effects.addEffect(this.spritePositionsX[1] + 20, this.spritePositionsY[1] + 5, (byte) 19);
                        }
                    }
                    // Until sprite 0 hits, spriteX follows sceneX plus a sway: animFrame cycles
                    // through 30 values, and on even frames offsetX drops during values 0..15 and
                    // rises during 16..29.
                    if (!this.leftHit) {
                        this.spriteX = this.sceneX + this.offsetX;
                        this.targetX = this.spriteX - 1;
                        this.targetY = this.lineY - 40;
                        ++this.animFrame;
                        if (this.animFrame == 30) {
                            this.animFrame = 0;
                        }
                        if (GameCanvas.frameCount % 2 == 0) {
                            if (this.animFrame <= 15) {
                                --this.offsetX;
                            } else {
                                ++this.offsetX;
                            }
                        }
                    }
                    // Sprite 1 hits once it is on screen and within 80 px right of sceneX. The hit
                    // spawns one Effect at the right side of bgImage and, without fast forward,
                    // six upward particles.
                    if (this.spritePositionsX[1] <= this.screen.width && this.sceneX >= 0 && this.spritePositionsX[1] <= this.sceneX + 80 && !this.rightHit) {
                        this.rightHit = true;
                        new Effect(this.sceneX + 80, this.sceneY, (byte) 0, this.sprites, this.screen);
                        if (this.speedBoost == 0) {
                            for (int j = 0; j < 6; ++j) {
                                effects.addBoundedEffect(this.sceneX + 80, this.sceneY, MathUtil.randomBelow(j + 1), MathUtil.randomBetween(-8, -5), (byte) 3);
                            }
                        }
                    }
                    // From the frame sprite 0 comes within 12 px left of sceneX, this block runs
                    // every frame: the first time it spawns the hit effects, and every time it
                    // advances the descent.
                    if (this.spritePositionsX[0] <= this.screen.width && this.sceneX >= 0 && this.spritePositionsX[0] <= this.sceneX - 12) {
                        if (!this.leftHit) {
                            this.leftHit = true;
                            new Effect(this.targetX, this.targetY, (byte) 0, this.sprites, this.screen);
                            if (this.speedBoost == 0) {
                                for (int k = 0; k < 6; ++k) {
                                    effects.addBoundedEffect(this.targetX, this.targetY, MathUtil.randomBelow(k + 1), MathUtil.randomBetween(-8, -5), (byte) 3);
                                }
                            }
                        }
                        if (this.leftHit) {
                            // After the hit, spriteX drifts left by 2 + speedBoost / 3 per frame
                            // but never past width / 2 - 10.
                            this.spriteX -= 2 + this.speedBoost / 3;
                        }
                        if (this.spriteX <= this.screen.width / 2 - 10) {
                            this.spriteX = this.screen.width / 2 - 10;
                        }
                        // Example without fast forward: speed goes 1, 2, 3, 4, so lineY drops by
                        // 0, 1, 1, 2 px in those frames.
                        this.speed += 1 + this.speedBoost;
                        this.lineY += this.speed / 2 + this.speedBoost;
                        // The parallax layers rise as the scene falls.
                        for (int l = 0; l < this.bgY.length; ++l) {
                            this.bgY[l] -= 2 + this.speedBoost;
                        }
                        // The camera only follows while no Effect remains in sprites, or at once
                        // under fast forward.
                        if (this.sprites.size() == 0 || this.speedBoost != 0) {
                            this.scrollOffset += this.speed / 2 + 2 + this.speedBoost;
                        }
                        if (this.scrollOffset > 0) {
                            this.scrollOffset = 0;
                        }
                        this.targetX = this.sceneX + this.offsetX - 1;
                        // Passing limitY + 10 ends the intro: lineY is pinned, the camera is
                        // pinned at 0, the bounce and delayed burst are armed, and the soft keys
                        // switch to the form.
                        if (this.lineY > this.limitY + 10) {
                            this.lineY = this.limitY + 10;
                            this.introPlaying = false;
                            this.menuVisible = true;
                            this.fastForward = false;
                            this.spawnPending = true;
                            this.scrollOffset = 0;
                            super.rightCommand = this.userField.command;
                            super.leftCommand = this.menuCommand;
                            this.centerCommand = this.loginCommand;
                        }
                    }
                    // This break skips the delayed burst, the bounce and the field updates for as
                    // long as the intro runs.
                    break;
                }
                if (this.spawnPending) {
                    ++this.timer;
                    // The burst fires 20 frames after the intro ends.
                    if (this.timer == 20) {
                        this.timer = 0;
                        this.spawnPending = false;
                        this.effects.addLinkedEffect(this.screen.width, 0, this.screen.width / 2 + 45, this.userField.y - 50, 0);
                        if (!this.fastForward) {
                            // The three stacked Effects are skipped under fast forward; the
                            // particles below are not.
                            new Effect(this.screen.width / 2 + 40, this.userField.y - 80, (byte) 0, this.sprites, this.screen);
                            new Effect(this.screen.width / 2 + 40, this.userField.y - 50, (byte) 0, this.sprites, this.screen);
                            new Effect(this.screen.width / 2 + 40, this.userField.y - 20, (byte) 0, this.sprites, this.screen);
                        }
                        // Two sets of six particles with mirrored horizontal speeds, one of type 3
                        // and one of type 2, spread from beside the logo.
                        for (int m = 0; m < 6; ++m) {
                            effects.addBoundedEffect(this.screen.width / 2 + 40, this.userField.y - 50, MathUtil.randomBelow(m + 1), MathUtil.randomBetween(-8, -5), (byte) 3);
                        }
                        for (int m = 0; m < 6; ++m) {
                            effects.addBoundedEffect(this.screen.width / 2 + 40, this.userField.y - 50, -MathUtil.randomBelow(m + 1), MathUtil.randomBetween(-8, -5), (byte) 2);
                        }
                        this.showArrows = false;
                    }
                }
                // Example: velocity grows 3, 6, 9; on hitting limitY it becomes -17, later -13,
                // -9, -5, -1. Once jumpGravity is negative the reversed velocity points down, so
                // each frame re-clamps lineY to limitY and the sprite stays put.
                if (this.menuVisible) {
                    this.jumpVelocity += 3;
                    this.lineY += this.jumpVelocity;
                    if (this.lineY > this.limitY) {
                        this.lineY = this.limitY;
                        this.jumpVelocity = -this.jumpGravity;
                        this.jumpGravity -= 4;
                    }
                }
                this.screen.renderer.update();
                this.screen.renderer.animate();
                this.userField.update();
                this.passField.update();
                // The cap keeps the percentage shown by paint at 15 at most.
                if (this.loading) {
                    this.progress += 2;
                    if (this.progress > this.maxProgress) {
                        this.progress = this.maxProgress;
                    }
                    break;
                }
                break;
            }
        }
        // Particles and Effects advance in every state, including the pickers.
        this.effects.update();
        for (int n = 0; n < this.sprites.size(); ++n) {
            ((Effect) this.sprites.elementAt(n)).update();
        }
        super.update();
    }

    /**
     * Keys go to the focused field only while no dialog is open; with focus on the remember toggle
     * no field gets them, and the base class always sees the key.
     */
    public final void keyPressed(final int key) {
        if (this.screen.activeDialog == null) {
            if (this.focusIndex == 0) {
                this.userField.keyPressed(key);
            }
            else if (this.focusIndex == 1) {
                this.passField.keyPressed(key);
            }
        }
        super.keyPressed(key);
    }

    /**
     * Flips 0 and 1 and saves the result at once under the current account slot.
     */
    private void toggleRemember() {
        if (this.rememberFlag == 0) {
            this.rememberFlag = 1;
        }
        else {
            this.rememberFlag = 0;
        }
        MathUtil.saveInt("remember" + screen.accountSlot, this.rememberFlag);
    }

    public final void paint(final Graphics graphics) {
        // The panel is 184 px wide, or 152 px when the screen is no wider than 184. Example: width
        // 176 gives panelX = 88 - 76 = 12 and field x = 82.
        int panelWidth = 184;
        if (panelWidth >= this.screen.width) {
            panelWidth = 152;
        }
        this.panelX = this.screen.width / 2 - panelWidth / 2;
        // Both fields are placed relative to the panel on every frame; in the large layout the
        // password field sits 10 px lower.
        this.userField.x = this.panelX + 70;
        this.userField.y = this.panelY + 25;
        this.passField.x = this.panelX + 70;
        this.passField.y = this.panelY + 50;
        if (GameCanvas.largeLayout) {
            this.passField.y = this.panelY + 60;
        }

        switch (this.state) {
            case 0: {
                // the sky under the scenery, as the main menu has it: nothing of an earlier frame stays
                BackgroundRenderer.drawBackground(graphics, this.screen);
                BackgroundRenderer.drawScenery(graphics, this.screen);
                this.drawCommon(graphics);
                final int textY = this.screen.halfHeight - 38;
                FontSet.main.drawString(graphics, Strings.graphicQuality(), this.screen.halfWidth, textY, 2);
                FontSet.main.drawString(graphics, OptionsScreen.graphicNames[this.screen.mapLayer.mode], this.screen.halfWidth, textY + 18, 2);
                // The same 13x11 region is drawn with two transforms on either side of the value,
                // each moving back and forth by frameCount % 3 px.
                graphics.drawRegion(BattleRoomScreen.cardImages[3], 0, 0, 13, 11, 4, this.screen.halfWidth - 30 + GameCanvas.frameCount % 3, textY + 27, 3);
                graphics.drawRegion(BattleRoomScreen.cardImages[3], 0, 0, 13, 11, 7, this.screen.halfWidth + 30 - GameCanvas.frameCount % 3, textY + 27, 3);
                break;
            }
            case 1: {
                BackgroundRenderer.drawBackground(graphics, this.screen);
                BackgroundRenderer.drawScenery(graphics, this.screen);
                this.drawCommon(graphics);
                final int textY = this.screen.halfHeight - 38;
                FontSet.main.drawString(graphics, Strings.volume(), this.screen.halfWidth, textY, 2);
                // The volume is shown as a number followed by a percent sign.
                FontSet.main.drawString(graphics, new StringBuffer().append(LoginScreen.soundVolume).append("%").toString(), this.screen.halfWidth, textY + 18, 2);
                graphics.drawRegion(BattleRoomScreen.cardImages[3], 0, 0, 13, 11, 4, this.screen.halfWidth - 30 + GameCanvas.frameCount % 3, textY + 27, 3);
                graphics.drawRegion(BattleRoomScreen.cardImages[3], 0, 0, 13, 11, 7, this.screen.halfWidth + 30 - GameCanvas.frameCount % 3, textY + 27, 3);
                break;
            }
            case 2:
            case 3: {
                // All scene drawing in states 2 and 3 uses world coordinates shifted by the
                // camera; state 3 undoes this shift before drawing its list.
                graphics.translate(0, -this.scrollOffset);
                if (this.introPlaying) {
                    // During the intro a plain fill starting at world y = scrollOffset covers the
                    // whole screen, so nothing of earlier frames stays.
                    graphics.setColor(6606845);
                    graphics.fillRect(0, this.scrollOffset, this.screen.width, this.screen.height);
                    graphics.setColor(7612928);
                    for (int i = 0; i < 4; ++i) {
                        // Layers are stored relative to the top of the scene, so 1500 is
                        // subtracted to place them in world coordinates.
                        graphics.drawImage(SkyImages.clouds[i % 2], this.bgX[i], this.bgY[i] - 1500, 0);
                    }
                    // Rows sit at world y -1200 + j * 120. A row is drawn, and its x advanced,
                    // only while it lies between 50 px above the top of the view and the bottom of
                    // the view.
                    for (int j = 0; j < 7; ++j) {
                        final int cloudY = -1200 + j * 120;
                        if (cloudY >= this.scrollOffset - 50 && cloudY <= this.scrollOffset + this.screen.height) {
                            graphics.drawImage(SkyImages.clouds[0], this.cloudX[j], cloudY, 0);
                            this.cloudX[j] += 1 + this.speedBoost;
                        }
                    }
                    for (int k = 0; k < 7; ++k) {
                        final int treeY = -1100 + k * 200;
                        if (treeY >= this.scrollOffset - 50 && treeY <= this.scrollOffset + this.screen.height) {
                            // Rows here are 200 px apart from -1100; each row is shifted by 4 * k
                            // - 90 and moves only on even frames.
                            graphics.drawImage(SkyImages.clouds[1], this.treeX[k] + (k << 2) - 90, treeY, 0);
                            if (GameCanvas.frameCount % 2 == 0) {
                                this.treeX[k] += 1 + this.speedBoost;
                            }
                        }
                    }
                    for (int l = 0; l < 4; ++l) {
                        final int bushY = -700 + l * 300;
                        if (bushY >= this.scrollOffset - 50 && bushY <= this.scrollOffset + this.screen.height) {
                            graphics.drawImage(BackgroundRenderer.island, this.bushX[l] - 50, bushY, 0);
                        }
                    }
                    // Two lines join points 5 px left and right of bgImage's bottom to (targetX,
                    // targetY); anchor 3 centres bgImage on (sceneX, sceneY).
                    graphics.drawLine(this.sceneX - 5, this.sceneY + 48, this.targetX, this.targetY);
                    graphics.drawLine(this.sceneX + 5, this.sceneY + 48, this.targetX, this.targetY);
                    graphics.drawImage(LoginScreen.bgImage, this.sceneX, this.sceneY, 3);
                    // The two moving sprites are drawn mirrored from a 15x15 region until they
                    // hit.
                    if (!this.leftHit) {
                        graphics.drawImage(BackgroundRenderer.basket, this.spriteX, this.lineY - 39, 17);
                        graphics.drawRegion(LoginScreen.wheelImage, 0, 0, 15, 15, 2, this.spritePositionsX[0], this.spritePositionsY[0], 0);
                    }
                    if (!this.rightHit) {
                        graphics.drawRegion(LoginScreen.wheelImage, 0, 0, 15, 15, 2, this.spritePositionsX[1], this.spritePositionsY[1], 0);
                    }
                }
                // After the intro the regular background replaces the intro fill.
                if (!this.introPlaying) {
                    BackgroundRenderer.drawBackground(graphics, this.screen);
                }
                BackgroundRenderer.drawScenery(graphics, this.screen);
                this.screen.renderer.paint(graphics);
                BackgroundRenderer.drawFrame(graphics, this.screen);
                // This literal is the same one sent with each login by action 4.
                FontSet.smallFont.drawString(graphics, "2.2.0", this.screen.width - 2, 2, 1);
                // The panel has 4 columns on screens at least 200 px wide and 3 otherwise, and is
                // 120 px tall in the large layout.
                final int columns = (this.screen.width >= 200) ? 4 : 3;
                final int panelHeight = GameCanvas.largeLayout ? 120 : 100;
                BaseScreen.drawPanel(graphics, this.panelY, columns, panelHeight, "", this.screen);
                // hangarImage is centred on (spriteX, lineY), so it follows the descent and the
                // bounce.
                graphics.drawImage(LoginScreen.hangarImage, this.spriteX, this.lineY, 3);
                graphics.drawImage(BattleCanvas.logoImage2, this.screen.width / 2 + 50, this.userField.y - 50, 3);
                if (this.showArrows) {
                    graphics.drawImage(BackgroundRenderer.cloudPuff, this.screen.width / 2 + 20, this.userField.y - 95, 0);
                    graphics.drawImage(BackgroundRenderer.cloudPuff, this.screen.width / 2 + 25, this.userField.y - 70, 0);
                    graphics.drawImage(BackgroundRenderer.cloudPuff, this.screen.width / 2 + 17, this.userField.y - 63, 0);
                }
                for (int rows = (this.screen.height - this.panelY - this.screen.height - BaseScreen.commandBarHeight) / 21, row = 0; row < rows + 1; ++row) {
                    graphics.drawImage(BackgroundRenderer.ropeSegment, this.userField.x + 65, this.panelY + this.screen.height + row * 21, 0);
                }
                this.effects.render(graphics);
                for (int n = 0; n < this.sprites.size(); ++n) {
                    final Effect effect = (Effect) this.sprites.elementAt(n);
                    effect.draw(graphics);
                }
                FontSet.main.drawString(graphics, new StringBuffer().append(Strings.userName()).append(":").toString(), this.userField.x - 59, this.userField.y + 4, 0);
                this.userField.paint(graphics);
                // A full-screen clip is restored so the label drawn next is not cut by any clip
                // left from painting the user field.
                graphics.setClip(0, 0, this.screen.width, this.screen.height);
                FontSet.main.drawString(graphics, new StringBuffer().append(Strings.password()).append(":").toString(), this.passField.x - 59, this.passField.y + 4, 0);
                // On narrow screens the remember label and icon shift 30 px left, and outside the
                // large layout they move 10 px up; handleInput uses the same 30 px shift for the
                // tap area.
                final int narrowShift = (this.screen.width >= 200) ? 0 : 30;
                final int layoutShift = GameCanvas.largeLayout ? 0 : 10;
                FontSet.main.drawString(graphics, Strings.remember(), this.panelX + 120 - narrowShift, this.passField.y + 35 - layoutShift, 0);
                // The icon sheet holds two 18x16 frames stacked; rememberFlag << 4 selects row 0
                // or 16.
                graphics.drawRegion(LoginScreen.rememberIcon, 0, this.rememberFlag << 4, 18, 16, 0, this.panelX + 150 - narrowShift, this.passField.y + 36 - layoutShift, 0);
                this.passField.paint(graphics);
                if (this.loading) {
                    // The loading dialog is reopened on each frame so the shown percentage follows
                    // progress.
                    this.screen.dialogHandler.open(new StringBuffer().append(Strings.loading()).append(" ").append(this.progress).append("%").toString(), null, null, null);
                }
                if (this.state == 3) {
                    // Subtracting the current translation resets it to zero, so the list is drawn
                    // in screen coordinates whatever scrollOffset is.
                    graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                    graphics.setClip(0, 0, this.screen.width, this.screen.height);
                    graphics.setColor(56064);
                    graphics.fillRect(0, this.screen.height / 2 - 3, this.screen.width, (GameScreen.serverNames == null) ? BaseScreen.lineHeight : (BaseScreen.lineHeight * GameScreen.serverNames.length));
                    graphics.setColor(16767817);
                    // Rows are 20 px apart from mid-screen, the same spacing that handleInput uses
                    // to map a tap to a row.
                    graphics.fillRect(0, this.screen.height / 2 + this.serverIndex * 20 - 3, this.screen.width, BaseScreen.lineHeight);
                    if (GameScreen.serverNames != null) {
                        // Without a server list only a heading and a fixed line of text are drawn.
                        FontSet.main.drawString(graphics, "Ch\u1ecdn m\u00e1y ch\u1ee7", this.screen.width / 2, this.screen.height / 2 - GameScreen.serverNames.length * 20 / 2 - 10, 3);
                        for (int n = 0; n < GameScreen.serverNames.length; ++n) {
                            FontSet.smallFont.drawString(graphics, GameScreen.serverNames[n], this.screen.width / 2, this.screen.height / 2 + n * 20, 3);
                        }
                    }
                    else {
                        FontSet.main.drawString(graphics, "Ch\u1ecdn m\u00e1y ch\u1ee7", this.screen.width / 2, this.screen.height / 2 - 10 - 10, 3);
                        FontSet.smallFont.drawString(graphics, "<Ch\u01b0a c\u00f3 th\u00f4ng tin>", this.screen.width / 2, this.screen.height / 2, 3);
                    }
                    break;
                }
                break;
            }
        }
        super.paint(graphics);
    }

    /**
     * Sets each field's focus and the right and centre soft keys from focusIndex; focus 2 clears
     * the right key and makes the centre key toggle remember.
     */
    private void updateFocus() {
        if (this.focusIndex == 0) {
            this.userField.focused = true;
            this.passField.focused = false;
            super.rightCommand = this.userField.command;
            this.centerCommand = this.loginCommand;
        }
        if (this.focusIndex == 1) {
            this.userField.focused = false;
            this.passField.focused = true;
            super.rightCommand = this.passField.command;
            this.centerCommand = this.loginCommand;
        }
        if (this.focusIndex == 2) {
            this.userField.focused = false;
            this.passField.focused = false;
            super.rightCommand = null;
            this.centerCommand = this.rememberCommand;
        }
    }

    /**
     * Reads keyDown and pointer state per state; in state 2 after the intro it returns early while
     * fastForward is set, which also skips the base class.
     */
    public final void handleInput() {
        switch (this.state) {
            case 0: {
                if (this.screen.keyDown[4]) {
                    // The graphic mode wraps within 0..2 in both directions.
                    if (++this.screen.mapLayer.mode > 2) {
                        this.screen.mapLayer.mode = 0;
                    }
                    this.refresh();
                }
                if (this.screen.keyDown[6]) {
                    if (--this.screen.mapLayer.mode < 0) {
                        this.screen.mapLayer.mode = 2;
                    }
                    this.refresh();
                }
                // A held pointer in the 50x50 box left of centre sets keyDown[4], and in the box
                // right of centre keyDown[6], as if those keys were down.
                if (this.screen.pointerHeld) {
                    if (this.screen.isPointerIn(this.screen.halfWidth - 50, this.screen.halfHeight - 25, 50, 50)) {
                        this.screen.keyDown[4] = true;
                    }
                    if (this.screen.isPointerIn(this.screen.halfWidth, this.screen.halfHeight - 25, 50, 50)) {
                        this.screen.keyDown[6] = true;
                    }
                    break;
                }
                break;
            }
            case 1: {
                if (this.screen.keyDown[4]) {
                    // Volume moves in steps of 10, guarded by > 0 and < 100.
                    if (LoginScreen.soundVolume > 0) {
                        LoginScreen.soundVolume -= 10;
                    }
                    this.refresh();
                }
                if (this.screen.keyDown[6]) {
                    if (LoginScreen.soundVolume < 100) {
                        LoginScreen.soundVolume += 10;
                    }
                    this.refresh();
                }
                break;
            }
            case 2: {
                if (this.introPlaying) {
                    // During the intro the only input is the skip key, which starts fast forward.
                    if (this.screen.keyDown[13]) {
                        this.fastForward = true;
                        this.refresh();
                        break;
                    }
                    break;
                }
                else {
                    if (this.fastForward) {
                        return;
                    }
                    if (this.menuVisible) {
                        // Focus moves through 0, 1 and 2 and wraps at both ends.
                        if (this.screen.keyDown[2]) {
                            --this.focusIndex;
                            if (this.focusIndex < 0) {
                                this.focusIndex = 2;
                            }
                            this.updateFocus();
                            this.refresh();
                        }
                        if (this.screen.keyDown[8]) {
                            ++this.focusIndex;
                            if (this.focusIndex > 2) {
                                this.focusIndex = 0;
                            }
                            this.refresh();
                            this.updateFocus();
                        }
                        if (this.screen.pointerHeld) {
                            // The 30x30 tap area matches the remember icon drawn by paint,
                            // including the 30 px shift on narrow screens.
                            if (this.screen.isPointerIn(this.panelX + 140 - ((this.screen.width >= 200) ? 0 : 30), this.passField.y + 28, 30, 30)) {
                                this.toggleRemember();
                            }
                            // Tapping an unfocused field focuses it; tapping the focused field
                            // activates it.
                            if (this.screen.isPointerIn(this.userField.x, this.userField.y, this.userField.width, this.userField.height)) {
                                if (this.focusIndex == 0) {
                                    this.userField.activate();
                                }
                                else {
                                    this.focusIndex = 0;
                                }
                                this.updateFocus();
                            }
                            if (this.screen.isPointerIn(this.passField.x, this.passField.y, this.passField.width, this.passField.height)) {
                                if (this.focusIndex == 1) {
                                    this.passField.activate();
                                }
                                else {
                                    this.focusIndex = 1;
                                }
                                this.updateFocus();
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
            case 3: {
                if (GameScreen.serverNames != null) {
                    // The selection wraps at both ends of the list.
                    if (this.screen.keyDown[8]) {
                        this.refresh();
                        ++this.serverIndex;
                        if (this.serverIndex > GameScreen.serverNames.length - 1) {
                            this.serverIndex = 0;
                        }
                    }
                    else if (this.screen.keyDown[2]) {
                        this.refresh();
                        --this.serverIndex;
                        if (this.serverIndex < 0) {
                            this.serverIndex = GameScreen.serverNames.length - 1;
                        }
                    }
                    // A tap counts only when the pointer has moved less than 10 px since it went
                    // down, so drags do not select.
                    if (this.screen.pointerHeld && Math.abs(this.screen.downY - this.screen.touchY) < 10) {
                        // Java division truncates toward zero. Example with height 320: touchY 205
                        // gives (205 - 160) / 20 = 2; touchY 150 gives 0, and touchY 100 gives -3,
                        // clamped to 0 below.
                        final int serverIndex = (this.screen.touchY - this.screen.height / 2) / 20;
                        // A tap on the row that is already selected runs the centre command
                        // (Select, action 4) before the index is updated and clamped.
                        if (serverIndex == this.serverIndex && this.centerCommand != null) {
                            this.centerCommand.execute();
                        }
                        this.serverIndex = serverIndex;
                        if (this.serverIndex < 0) {
                            this.serverIndex = 0;
                        }
                        if (this.serverIndex > GameScreen.serverNames.length - 1) {
                            this.serverIndex = GameScreen.serverNames.length - 1;
                        }
                        break;
                    }
                }
                break;
            }
        }
        super.handleInput();
    }

    /**
     * Parks the user field left of the screen and the password field right of it.
     */
    private void resetFieldPositions() {
        this.userField.x = -this.fieldOffset;
        this.passField.x = this.screen.width + this.fieldOffset;
    }

    /**
     * Carries out the action number of the Command that fired; o is only read by action 18, which
     * casts it to String.
     */
    @Override
    public final void perform(final int action, final Object o) {
        switch (action) {
            case 1: {
                // The user name is lower-cased and trimmed before checking; the password is taken
                // as typed.
                final String lowerCase = this.userField.text.toLowerCase().trim();
                final String password = this.passField.text;
                if (lowerCase.equals("")) {
                    this.screen.showMessage(Strings.enterUserName());
                    return;
                }
                if (password.equals("")) {
                    // The dialog's OK runs action 2, which moves focus to the password field.
                    this.screen.dialogHandler.open(Strings.enterPassword(), null, new Command("OK", this, 2, null), null);
                    this.screen.activeDialog = this.screen.dialogHandler;
                    return;
                }
                // With no server list yet, one is requested and the selection goes back to the
                // first row.
                if (GameScreen.serverNames == null || GameScreen.serverNames.length == 0) {
                    TerrainMidlet.loadServerList(this.screen);
                    this.serverIndex = 0;
                }
                // State 3 shows the list, with Reload (3), Select (4) and Back (5) on the soft
                // keys.
                this.state = 3;
                super.leftCommand = new Command(Strings.reload(), this, 3, null);
                this.centerCommand = new Command(Strings.select(), this, 4, null);
                super.rightCommand = new Command(Strings.back(), this, 5, null);
                return;
            }
            case 2: {
                this.screen.activeDialog = null;
                this.focusIndex = 1;
                this.userField.focused = false;
                this.passField.focused = true;
                super.rightCommand = this.passField.command;
                return;
            }
            case 4: {
                // Select does nothing until a server list exists.
                if (GameScreen.serverNames == null || GameScreen.serverNames.length == 0) {
                    return;
                }
                // serverHosts and serverPorts are read at the same index as the names, so the
                // three arrays are used as parallel lists.
                TerrainMidlet.host = GameScreen.serverHosts[this.serverIndex];
                TerrainMidlet.port = GameScreen.serverPorts[this.serverIndex];
                System.out.println(new StringBuffer().append("IP= ").append(TerrainMidlet.host).append(" PORT= ").append(TerrainMidlet.port).toString());
                this.state = 2;
                super.rightCommand = this.userField.command;
                super.leftCommand = this.menuCommand;
                this.centerCommand = this.loginCommand;
                // the right and centre soft keys of the field that has the focus
                this.updateFocus();
                if (!this.screen.socket.connected) {
                    this.connect();
                }
                else {
                    this.screen.showWaiting(Strings.pleaseWait());
                }
                final String userName = this.userField.text.toLowerCase().trim();
                final String password = this.passField.text;
                // The login message holds the user name, the password and the same literal that
                // paint shows in the corner.
                final Message loginMessage = new Message();
                try {
                    loginMessage.writer.writeUTF(userName);
                    loginMessage.writer.writeUTF(password);
                    loginMessage.writer.writeUTF("2.2.0");
                    this.screen.dataStore.channel.send(loginMessage);
                    loginMessage.cleanup();
                } catch (IOException e) {
                }
                // Saving the index lets the constructor preselect this server next time.
                MathUtil.saveInt("mcntn_data", this.serverIndex);
                return;
            }
            case 6: {
                // The menu offers register (7), recent user (8), support (10), clear data (11) and
                // exit (12).
                final Vector<Command> list = new Vector<Command>();
                list.addElement(new Command(Strings.register(), this, 7, null));
                list.addElement(new Command(Strings.recentUser(), this, 8, null));
                list.addElement(new Command(Strings.support(), this, 10, null));
                list.addElement(new Command(Strings.clearData(), this, 11, null));
                list.addElement(new Command(Strings.exit(), this, 12, null));
                this.screen.touchHandler.showMenu(list, 0);
                return;
            }
            case 7: {
                final String lowerCase = this.userField.text.toLowerCase().trim();
                final String password = this.passField.text;
                if (lowerCase.equals("")) {
                    this.screen.showMessage(Strings.registerEnterUserName());
                    return;
                }
                if (password.equals("")) {
                    this.screen.dialogHandler.open(Strings.registerEnterPassword(), null, new Command("OK", this, 20, null), null);
                    this.screen.activeDialog = this.screen.dialogHandler;
                    return;
                }
                // The confirm prompt reports back through action 21.
                this.screen.toolbarA.open(Strings.confirmPassword(), this, 21, null, this.screen, 0, null, 2);
                this.screen.activeDialog = this.screen.toolbarA;
                return;
            }
            case 10: {
                // With no phone number known, a type-5 request is sent instead; otherwise the
                // platform is asked to dial it.
                if (this.phoneNumber.equals("")) {
                    if (!this.screen.socket.connected) {
                        this.screen.showWaiting(Strings.connecting());
                        this.connect();
                    }
                    else {
                        this.screen.showWaiting(Strings.processing());
                    }
                    this.screen.dataStore.request((byte) 5, null);
                    return;
                }
                try {
                    TerrainMidlet.instance.platformRequest(new StringBuffer().append("tel:").append(this.phoneNumber).toString());
                    return;
                }
                catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
            }
            case 20: {
                this.focusIndex = 1;
                this.userField.focused = false;
                this.passField.focused = true;
                super.rightCommand = this.passField.command;
                this.screen.activeDialog = null;
                return;
            }
            case 8: {
                // On the login screen a name prompt opens and reports through action 9; anywhere
                // else the stored user name is filled in directly.
                if (this.screen.currentScreen == this.screen.loginScreen) {
                    this.screen.toolbarA.open(Strings.userName(), this, 9, null, this.screen, 0, null, 3);
                    this.screen.activeDialog = this.screen.toolbarA;
                    return;
                }
                this.userField.setText(this.screen.levelData.username);
                return;
            }
            case 9: {
                final String name = this.screen.toolbarA.inputField.text;
                if (!name.equals("")) {
                    // the name is taken: the prompt closes (an empty one stays open)
                    this.screen.activeDialog = null;
                    this.userField.setText(name);
                    return;
                }
                break;
            }
            case 13: {
                this.fastForward = true;
                return;
            }
            case 11: {
                MathUtil.clearData();
                return;
            }
            case 21: {
                final TextInput input = this.screen.toolbarA.inputField;
                // The typed confirmation is compared with the password field of the screen's
                // loginScreen.
                final TextInput storedPassField = this.screen.loginScreen.passField;
                if (input.text.equals(storedPassField.text)) {
                    if (!this.screen.socket.connected) {
                        this.connect();
                    }
                    else {
                        this.screen.showWaiting(Strings.processing());
                    }
                    final String userName = this.userField.text.toLowerCase().trim();
                    final String password = this.passField.text;
                    // Register message 121 holds the lower-cased, trimmed name and the password.
                    final Message registerMessage = new Message((byte) 121);
                    try {
                        registerMessage.writer.writeUTF(userName);
                        registerMessage.writer.writeUTF(password);
                    } catch (IOException e) {
                    }
                    this.screen.dataStore.channel.send(registerMessage);
                    registerMessage.cleanup();
                    return;
                }
                // On a mismatch the OK of the dialog runs action 22, which empties the password
                // and focuses it.
                this.screen.dialogHandler.open(Strings.passwordMismatch(), null, new Command("OK", this, 22, null), null);
                this.screen.activeDialog = this.screen.dialogHandler;
                return;
            }
            case 22: {
                this.screen.activeDialog = null;
                this.focusIndex = 1;
                this.passField.setText("");
                this.userField.focused = false;
                this.passField.focused = true;
                super.rightCommand = this.passField.command;
                break;
            }
            case 5: {
                this.state = 2;
                super.rightCommand = this.userField.command;
                super.leftCommand = this.menuCommand;
                this.centerCommand = this.loginCommand;
                // the right and centre soft keys of the field that has the focus
                this.updateFocus();
                return;
            }
            case 12: {
                TerrainMidlet.exitApp();
                return;
            }
            case 14: {
                // Accept starts the intro and restarts the music at the chosen volume unless it is
                // 0; the volume is saved either way.
                this.introPlaying = true;
                this.state = 2;
                if (LoginScreen.soundVolume > 0) {
                    TerrainMidlet.stopMusic();
                    TerrainMidlet.setMusicVolume(LoginScreen.soundVolume);
                    TerrainMidlet.playMusic();
                }
                Sound.setVolume(LoginScreen.soundVolume);
                MathUtil.saveInt("sound", LoginScreen.soundVolume);
                super.leftCommand = null;
                this.centerCommand = null;
                // During the intro the only soft key is Skip (action 13).
                super.rightCommand = this.skipCommand;
                this.refresh();
                return;
            }
            case 15: {
                this.introPlaying = true;
                this.state = 2;
                // Mute starts the intro with volume 0 and saves that 0.
                Sound.setVolume(LoginScreen.soundVolume = 0);
                MathUtil.saveInt("sound", LoginScreen.soundVolume);
                super.leftCommand = null;
                this.centerCommand = null;
                super.rightCommand = this.skipCommand;
                this.refresh();
                return;
            }
            case 16: {
                // The chosen mode is saved; for any mode other than 2 the map view's panel is
                // shown.
                MathUtil.saveInt("graphic", this.screen.mapLayer.mode);
                if (this.screen.mapLayer.mode != 2) {
                    this.screen.mapLayer.mapView.showPanel();
                }
                // The volume picker follows, with Accept on the left key and Mute on the right.
                this.state = 1;
                super.leftCommand = this.acceptCommand;
                this.centerCommand = null;
                super.rightCommand = this.muteCommand;
                return;
            }
            case 17: {
                this.toggleRemember();
                return;
            }
            case 3: {
                TerrainMidlet.loadServerList(this.screen);
                return;
            }
            case 18: {
                if (!this.screen.socket.connected) {
                    this.connect();
                }
                else {
                    this.screen.showWaiting(Strings.processing());
                }
                // Connects if needed, then sends a type-4 request carrying o as its text.
                this.screen.dataStore.request((byte) 4, (String) o);
                return;
            }
            case 19: {
                this.screen.showMessage(Strings.info());
                return;
            }
        }
    }

}
