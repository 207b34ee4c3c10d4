/*
 * Draws a scrolling scenery backdrop of a fixed mountain image, three layer images, a sun and two
 * clouds. Images and cloud positions are static and shared by every instance; each instance keeps
 * only its own layer offsets, read from the canvas width. update and animate advance the offsets
 * at different speeds and wrap each item back to just past the left edge once it passes the right
 * edge, while drawBackground and paint draw at the current offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SceneryBackground {

    public static Image backgroundImage;
    public static Image[] layerImages;
    private static int[] layerYs;
    private int[] layerOffsets;
    private static int[] layerSpeeds;
    private static int cloudX;
    private static int cloudOffsetX;
    private GameScreen canvas;

    static {
        // Y positions for layers 0 to 2; drawBackground reads these, while paint uses fixed rows
        // for layer 2.
        SceneryBackground.layerYs = new int[] { 30, 80, 40, 0 };
        SceneryBackground.layerSpeeds = new int[] { 2, 1, 1, 1 };
        SceneryBackground.cloudX = 60;
        SceneryBackground.cloudOffsetX = 170;
        SceneryBackground.backgroundImage = Particle.load("/bg/mountain.png");
        SceneryBackground.layerImages = new Image[] { Particle.load("/bg/layer0.png"), Particle.load("/bg/layer1.png"), Particle.load("/bg/layer2.png") };
    }

    public SceneryBackground(final GameScreen canvas) {
        this.canvas = canvas;
        // Slot 3 is a second copy of layer image 2 and starts at half the width plus 10.
        this.layerOffsets = new int[4];
        this.layerOffsets[1] = canvas.halfWidth;
        this.layerOffsets[2] = 20;
        this.layerOffsets[3] = canvas.width / 2 + 10;
    }

    /**
     * Moves the image layers one step.
     */
    public final void update() {
        // Layers 0 and 1 move on every call; layer 0 moves 2 pixels, twice as fast as the rest.
        for (int i = 0; i < 2; ++i) {
            this.layerOffsets[i] += SceneryBackground.layerSpeeds[i];
            if (this.layerOffsets[i] > this.canvas.width) {
                this.layerOffsets[i] = -SceneryBackground.layerImages[i].getWidth();
            }
        }
        this.layerOffsets[3] += SceneryBackground.layerSpeeds[3];
        // Layer 2 is checked here but advances only on even frames below, making it half speed.
        if (this.layerOffsets[2] > this.canvas.width) {
            this.layerOffsets[2] = -SceneryBackground.layerImages[2].getWidth();
        }
        if (this.layerOffsets[3] > this.canvas.width) {
            // Uses the width of image 2 because slot 3 draws that image.
            this.layerOffsets[3] = -SceneryBackground.layerImages[2].getWidth();
        }
        if (GameCanvas.frameCount % 2 == 0) {
            this.layerOffsets[2] += SceneryBackground.layerSpeeds[2];
        }
    }

    /**
     * Moves the two clouds one step.
     */
    public final void animate() {
        // cloudOffsetX moves every second frame and cloudX every third, so the two clouds drift at
        // different speeds.
        if (GameCanvas.frameCount % 2 == 0) {
            ++SceneryBackground.cloudOffsetX;
        }
        if (GameCanvas.frameCount % 3 == 0) {
            ++SceneryBackground.cloudX;
        }
        if (SceneryBackground.cloudX > this.canvas.width) {
            SceneryBackground.cloudX = -BackgroundRenderer.cloudImage.getWidth();
        }
        if (SceneryBackground.cloudOffsetX > this.canvas.width) {
            SceneryBackground.cloudOffsetX = -BackgroundRenderer.cloudImage.getWidth();
        }
    }

    public final void drawBackground(final Graphics graphics) {
        graphics.drawImage(SceneryBackground.backgroundImage, 30, 40, 0);
        // Draws layer 2 first and layer 0 last, so layer 0 ends up on top.
        for (int i = 2; i >= 0; --i) {
            graphics.drawImage(SceneryBackground.layerImages[i], this.layerOffsets[i], SceneryBackground.layerYs[i], 0);
        }
    }

    /**
     * Draws the sun, the moving layers and the clouds.
     */
    public final void paint(final Graphics graphics) {
        // Anchor 24 is Graphics.TOP | Graphics.RIGHT, so the sun's right edge sits 20 pixels from
        // the canvas edge.
        graphics.drawImage(BackgroundRenderer.sunImage, this.canvas.width - 20, 20, 24);
        graphics.drawImage(SceneryBackground.layerImages[2], this.layerOffsets[2], 100, 0);
        graphics.drawImage(SceneryBackground.layerImages[2], this.layerOffsets[3], 20, 0);
        graphics.drawImage(SceneryBackground.layerImages[1], this.layerOffsets[1], SceneryBackground.layerYs[1], 0);
        graphics.drawImage(BackgroundRenderer.cloudImage, SceneryBackground.cloudX, 20, 0);
        graphics.drawImage(BackgroundRenderer.cloudImage, SceneryBackground.cloudOffsetX, 50, 0);
        graphics.drawImage(SceneryBackground.layerImages[0], this.layerOffsets[0], SceneryBackground.layerYs[0], 0);
    }
}
