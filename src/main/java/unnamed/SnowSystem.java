/*
 * Simulates snow as parallel per-particle arrays spread over the map. init picks mode 0 or 1,
 * sizes the arrays and scatters the particles, and it must run before update or any draw method.
 * Each frame, update moves every particle by its fall speed plus a drift taken from game.windX,
 * and respawns particles that leave the bounds. The draw methods render in layers: mode 0 uses
 * dots and an image, and mode 1 uses short lines slanted by the wind.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SnowSystem {
    private BattleCanvas game;
    /**
     * All of these arrays have length count and are replaced on every init.
     */
    private int[] xs, ys, drifts, fallSpeeds;
    /**
     * It is static, so the image loads once and every instance shares it.
     */
    private static Image snowImage;
    private int[] kinds;
    private int count, mode;

    /**
     * Only init reads it, where it lowers the bottom of the starting y range, so it must be set
     * before init.
     */
    public int yOffset = 0;
    private boolean[] behindFlags;
    /**
     * Only mode 1 uses these count and fall bounds; maxDrift is mode 1's sideways speed whenever
     * there is wind.
     */
    public int minCount = 99, maxCount = 100, minFall = 15, maxFall = 20,
            maxDrift = 7;

    public SnowSystem(BattleCanvas game) {
        this.game = game;
    }

    public final void init(int mode) {
        this.mode = mode;
        // Any mode other than 0 or 1 keeps the previous count and leaves every fall speed at 0.
        if (mode == 0)
            count = MathUtil.randomBetween(150, 200);
        if (mode == 1)
            count = MathUtil.randomBetween(minCount, maxCount);
        if (snowImage == null) {
            try {
                snowImage = Image.createImage("/tuyet.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        xs = new int[count];
        ys = new int[count];
        drifts = new int[count];
        fallSpeeds = new int[count];
        kinds = new int[count];
        behindFlags = new boolean[count];
        for (int i = 0; i < count; i++) {
            xs[i] = MathUtil.randomBetween(-10, game.mapView.width);
            ys[i] = MathUtil.randomBetween(-100, game.mapView.height - yOffset);
            drifts[i] = 0;
            if (mode == 0)
                fallSpeeds[i] = MathUtil.randomBetween(1, 3);
            if (mode == 1)
                fallSpeeds[i] = MathUtil.randomBetween(minFall, maxFall);
            // Kind 2 is drawn by drawFront and kinds 1 and 3 by drawBack, so each particle appears
            // in exactly one of those two layers.
            kinds[i] = MathUtil.randomBetween(1, 3);
            if (kinds[i] == 2 && i % 2 == 0)
                behindFlags[i] = true;
        }
    }

    public final void update() {
        int aim = game.windX;
        for (int i = 0; i < count; i++) {
            ys[i] = ys[i] + fallSpeeds[i];
            // Mode 0 drift follows windX scaled down by 16, e.g. windX 48 gives 3 pixels per frame;
            // the arithmetic shift rounds negatives toward minus infinity.
            if (mode == 0)
                drifts[i] = aim >> 4;
            if (mode == 1) {
                // Mode 1 ignores wind strength. Still air gives a drift of 1 px to the right, and
                // any wind gives a full maxDrift in its direction, so windX -5 gives -7 with the
                // defaults.
                if (aim == 0)
                    drifts[i] = 1;
                else
                    drifts[i] = aim > 0 ? maxDrift : -maxDrift;
            }

            xs[i] = xs[i] + drifts[i];
            // A particle respawns when it rises past -200, falls 40 px below screenHeight, or
            // leaves either side. An Effect is created only at exits through the bottom. Respawned
            // y values use screenHeight, whereas init uses the map height.
            if (ys[i] < -200
                    || ys[i] > BackgroundRenderer.screenHeight + 40
                    || xs[i] > game.mapView.width
                    || xs[i] < -10) {
                if (ys[i] > BackgroundRenderer.screenHeight + 40)
                    new Effect(xs[i], ys[i], (byte) 6,
                            game.effectImages,
                            game.gameScreen);
                xs[i] = MathUtil.randomBetween(-10,
                        game.mapView.width);
                ys[i] = MathUtil.randomBetween(-100,
                        BackgroundRenderer.screenHeight + 40);
            }
        }
    }

    public final void drawFront(Graphics g) {
        int aim = game.windX;
        for (int i = 0; i < count; i++) {
            if (kinds[i] == 2) {
                if (mode == 0)
                    g.drawImage(snowImage, xs[i], ys[i], 0);
                if (mode == 1) {
                    // Draws two 4 px tall lines leaning 4 and 3 px toward the wind, or a single
                    // near-vertical line when windX is 0.
                    g.setColor(15987699);
                    int magnitude = Math.abs(aim);
                    if (magnitude == 0)
                        g.drawLine(xs[i], ys[i], xs[i] + 1, ys[i] + 4);
                    if (magnitude > 0) {
                        g.drawLine(xs[i], ys[i],
                                xs[i] + (aim > 0 ? 4 : -4),
                                ys[i] + 4);
                        g.drawLine(xs[i], ys[i],
                                xs[i] + (aim > 0 ? 3 : -3),
                                ys[i] + 4);
                    }
                }
            }
        }
    }

    /**
     * In mode 1, draws every particle whatever its kind as a 2 px tall line leaning with the wind;
     * in mode 0 it draws nothing.
     */
    public final void drawStreaks(Graphics g) {
        int aim = game.windX;
        for (int i = 0; i < count; i++) {
            if (mode == 1) {
                g.setColor(10921638);
                int magnitude = Math.abs(aim);
                if (magnitude == 0)
                    g.drawLine(xs[i], ys[i], xs[i] + 1, ys[i] + 2);
                if (magnitude > 0)
                    g.drawLine(xs[i], ys[i],
                            xs[i] + (aim > 0 ? 2 : -2),
                            ys[i] + 2);
            }
        }
    }

    public final void drawBack(Graphics g) {
        // This colour serves mode 0 only, since mode 1 sets its own colour on every iteration.
        g.setColor(10742731);
        int aim = game.windX;
        for (int i = 0; i < count; i++) {
            if (kinds[i] != 2) {
                if (mode == 0)
                    g.fillRect(xs[i], ys[i], 2, 2);
                if (mode == 1) {
                    g.setColor(11908790);
                    int magnitude = Math.abs(aim);
                    if (magnitude == 0) {
                        g.drawLine(xs[i], ys[i], xs[i] + 1, ys[i] + 2);
                    }
                    if (magnitude > 0) {
                        g.drawLine(xs[i], ys[i],
                                xs[i] + (aim > 0 ? 2 : -2),
                                ys[i] + 2);
                    }
                }
            }
        }
    }
}
