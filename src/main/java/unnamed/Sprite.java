package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A strip of equal frames cut from one image. Frames run left to right, then row by row, so a
 * one-column image is a strip stacked downward. frameCount may be lowered by the owner to use
 * only the first frames.
 */
public final class Sprite {
    public Image image;
    public int frameWidth;
    public int frameHeight;
    public int columns;
    public int frameCount;

    public Sprite(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        if (image != null && frameWidth > 0 && frameHeight > 0) {
            // Example: a 96 x 64 image cut into 32 x 32 frames gives 3 columns, 2 rows and 6
            // frames.
            this.columns = image.getWidth() / frameWidth;
            // Partial frames at the right or bottom edge are not counted.
            this.frameCount = this.columns * (image.getHeight() / frameHeight);
        }
    }

    /**
     * The whole image is one column of frameCount frames.
     */
    public Sprite(Image image, int frameCount) {
        this.image = image;
        this.frameCount = frameCount;
        this.columns = 1;
        if (image != null && frameCount > 0) {
            this.frameWidth = image.getWidth();
            // Leftover pixel rows, when the height does not divide evenly, are never drawn.
            this.frameHeight = image.getHeight() / frameCount;
        }
    }

    /**
     * transform is a javax.microedition.lcdui.game.Sprite transform (0 none, 2 mirror, 3 turned
     * half round); anchor a Graphics anchor. A frame outside the image draws nothing.
     */
    public final void draw(int frame, int x, int y, int transform, int anchor, Graphics g) {
        if (this.image == null || frame < 0 || this.columns <= 0 || this.frameHeight <= 0) {
            return;
        }
        // Example with 3 columns of 32 x 32: frame 4 is at sx 32, sy 32.
        int sx = (frame % this.columns) * this.frameWidth;
        int sy = (frame / this.columns) * this.frameHeight;
        // Also catches frames past the end when frameCount was set by hand.
        if (sx + this.frameWidth > this.image.getWidth() || sy + this.frameHeight > this.image.getHeight()) {
            return;
        }
        g.drawRegion(this.image, sx, sy, this.frameWidth, this.frameHeight, transform, x, y, anchor);
    }

    public final void paintFrame(int frame, int x, int y, int transform, int anchor, Graphics g) {
        draw(frame, x, y, transform, anchor, g);
    }

    /**
     * Draws frame of row, where every row holds cols frames (a sheet with one row per bullet id),
     * centred on the point.
     */
    public final void drawCell(int frame, int x, int y, Graphics g, int row, int cols) {
        // Anchor 3 is HCENTER | VCENTER. Example: cols 4, row 2, frame 1 draws frame 9.
        draw(row * cols + frame, x, y, 0, 3, g);
    }
}
