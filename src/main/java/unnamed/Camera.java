/*
 * Keeps the view's top-left corner in world pixels for the battle screen and offsets drawing by
 * it. Callers choose a follow mode with the follow and centre methods, or by writing mode
 * directly, and then call update once per frame. update saves the previous position, eases toward
 * a destination that depends on the mode through smoothMove, adds any active shake, and then
 * clamps the result to the map. applyTransform then shifts a Graphics by the final position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Camera {
    private BattleCanvas game;
    /**
     * Selects the branch in update: 0 free, 1 player, 2 and 8 bullet, 3 boss, 4 and 5 anchor, 6
     * and 7 bullet at one third of the height; any other value leaves only shake and clamping.
     */
    public byte mode;
    /**
     * In shakeType, 0 means no shake, 1 a small jitter, 2 a large jitter and 3 a decaying vertical
     * bounce; update resets it to 0 when the shake ends.
     */
    public int shakeType = 0, posX = 0, posY = 0, prevX = 0, prevY = 0;
    private int targetIndex, shakeTimer = 0, diffX, diffY;
    public int velX, velY;
    private int destX, destY, anchorX, anchorY;
    /**
     * Modes 2, 6, 7 and 8 read this bullet's current path point, so it must be non-null in those
     * modes.
     */
    public Bullet target;
    /**
     * Amplitude of shake type 3; it counts down during the shake and is set back to 20 whenever
     * any shake ends.
     */
    private int shakeAmount = 20;

    public Camera(BattleCanvas game) {
        prevY = prevX = posY = posX = 0;
        shakeType = 0;
        this.game = game;
    }

    /**
     * A null slot at this index in game.unitManager.players makes update leave the camera where it
     * is.
     */
    public final void followIndex(int index) {
        mode = 1;
        targetIndex = index;
    }

    public final void followTarget(Bullet target) {
        mode = 2;
        this.target = target;
    }

    /**
     * Mode 8 tracks the current player horizontally and the bullet vertically.
     */
    public final void followTargetLocked(Bullet target) {
        mode = 8;
        this.target = target;
    }

    /**
     * Converts a point to a top-left corner using the pane size as the view size.
     */
    public final void centerAt(int x, int y) {
        mode = 4;
        anchorX = x - game.screen.width / 2;
        anchorY = y - game.screen.height / 2;
    }

    public final void update() {
        prevX = posX;
        prevY = posY;
        // Destinations are reset every frame, so a case that sets no destination on an axis eases
        // toward 0 on it; mode 1 does this for x when the player faces neither 0 nor 2.
        destX = destY = 0;
        switch (mode) {
            case 0:
                // Free mode applies the velocity once, scaled by Gunner.cameraSpeed, then clears
                // it so it acts as a one-frame nudge.
                posX += velX
                        * Gunner.cameraSpeed;
                if (velX != 0)
                    velX = 0;
                posY += velY
                        * Gunner.cameraSpeed;
                if (velY != 0)
                    velY = 0;
                break;
            case 1:
                Gunner[] players = game.unitManager.players;
                if (players[targetIndex] != null) {
                    // Leads the view ahead of the player. With direction 0 the player sits 40 px
                    // right of centre, with direction 2 it sits 40 px left, and in both cases 12
                    // px below centre. For example, width 240, posX 500 and direction 0 give destX
                    // 500-40-120 = 340.
                    if (players[targetIndex].direction == 0) {
                        destX = players[targetIndex].posX
                                - 40
                                - game.screen.width / 2;
                    } else if (players[targetIndex].direction == 2) {
                        destX = players[targetIndex].posX
                                + 40
                                - game.screen.width / 2;
                    }
                    destY = players[targetIndex].posY
                            - game.screen.height / 2 - 12;
                    smoothMove(3);
                }
                break;
            case 2:
                // An upward-pointing type 37 bullet at y -300 or higher makes the camera hold
                // still for that frame.
                if (target.type == 37
                        && (target.rotation == -90 || target.rotation == 270)
                        && target.ys[target.pathIndex] <= -300)
                    break;
                destX = target.xs[target.pathIndex]
                        - game.screen.width / 2;
                destY = target.ys[target.pathIndex]
                        - game.screen.height / 2;
                if (target.type != 37)
                    smoothMove(2);
                else
                    smoothMove(1);
                break;
            case 3:
                // Places the boss a quarter of the screen width from the left edge, centred
                // vertically.
                destX = game.bulletTracker.bossX
                        - game.screen.width / 4;
                destY = game.bulletTracker.bossY
                        - game.screen.height / 2;
                smoothMove(2);
                break;
            case 4:
                destX = anchorX;
                destY = anchorY;
                smoothMove(2);
                break;
            // Uses the same anchor as mode 4 but eases more slowly, and the map clamp below skips
            // this mode.
            case 5:
                destX = anchorX;
                destY = anchorY;
                smoothMove(3);
                break;
            case 6:
                // Places the bullet one third of the way down the screen; case 7 does the same.
                destX = target.xs[target.pathIndex]
                        - game.screen.width / 2;
                destY = target.ys[target.pathIndex]
                        - game.screen.height / 3;
                smoothMove(1);
                break;
            case 7:
                destX = target.xs[target.pathIndex]
                        - game.screen.width / 2;
                destY = target.ys[target.pathIndex]
                        - game.screen.height / 3;
                smoothMove(1);
                break;
            case 8:
                destX = game.unitManager.getCurrentPlayer().posX
                        - game.screen.width / 2;
                destY = target.ys[target.pathIndex]
                        - game.screen.height / 2;
                smoothMove(2);
                break;
        }
        // Shake offsets go straight into posX/posY after easing, so in the easing modes the next
        // smoothMove pulls them back.
        if (shakeType != 0) {
            if (shakeType == 1) {
                posX += MathUtil.randomBetween(-5, 5);
                posY += MathUtil.randomBetween(-5, 5);
            } else if (shakeType == 2) {
                posX += MathUtil.randomBetween(-20, 20);
                posY += MathUtil.randomBetween(-20, 20);
            } else if (shakeType == 3) {
                // Pushes down on one frame in three and up on the other two. The amplitude drops
                // by 1 on every even tick, so over 31 frames it falls from 20 to 4.
                if (GameCanvas.frameCount % 3 == 0)
                    posY += shakeAmount;
                else
                    posY -= shakeAmount;
                if (shakeTimer % 2 == 0)
                    shakeAmount--;
                if (shakeAmount < 0)
                    shakeAmount = 0;
            }
            shakeTimer++;
            // Types 1 and 2 last 11 updates and type 3 lasts 31.
            if (shakeTimer > (shakeType != 3 ? 10 : 30)) {
                shakeAmount = 20;
                shakeType = 0;
                shakeTimer = 0;
            }
        }
        // Lets y rise up to 1000 px above the map top but never past its bottom edge. If the map
        // is narrower than the screen, the right-edge check runs last and wins, which leaves posX
        // negative.
        if (mode != 5) {
            int mapHeight = game.mapView.height;
            int mapWidth = game.mapView.width;
            if (posY < -1000)
                posY = -1000;
            if (posY > mapHeight - game.screen.height)
                prevY = posY = mapHeight - game.screen.height;
            if (posX < 0)
                posX = 0;
            if (posX > mapWidth - game.screen.width)
                posX = mapWidth - game.screen.width;
        }
    }

    /**
     * Closes 1/2^smooth of each gap: posX 100, destX 0 and smooth 2 give 75. Because the shift is
     * arithmetic, a positive gap under 2^smooth leaves the position unmoved, while a small
     * negative gap still moves it by 1.
     */
    private void smoothMove(int smooth) {
        if (posX != destX) {
            diffX = posX - destX;
            posX -= diffX >> smooth;
        }
        if (posY != destY) {
            diffY = posY - destY;
            posY -= diffY >> smooth;
        }
    }

    public final void applyTransform(Graphics graphics) {
        // translate adds to the current origin, so calling this twice on one Graphics doubles the
        // offset.
        graphics.translate(-posX, -posY);
    }
}
