package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A destructible object of the battle map: its image, placed with its top-left corner at
 * (posX, posY), is the terrain. A pixel whose alpha is not 0 is solid (MathUtil.isSolidPixel);
 * hit() carves an elliptic crater out of the pixels and marks the object dirty, so the battle
 * rebuilds its image from rgbData, or draws rgbData directly when drawRgb is on.
 */
public final class MapObject {
    /** The web that bullet types 8 and 56 leave on the map (42x40). */
    public static Image webImage;
    /** On: draw the terrain with Graphics.drawRGB and skip rebuilding the image after a hit. */
    public static boolean drawRgb;

    public int id;
    public int posX;
    public int posY;
    public int width;
    public int height;
    public Image image;
    public int[] rgbData;
    public boolean dirty;
    public boolean solid;
    public MapObjectManager manager;

    static {
        webImage = Particle.load("/effect/web.png");
    }

    public MapObject(int id, int x, int y, Image image, boolean solid, MapObjectManager manager) {
        this.id = id;
        this.posX = x;
        this.posY = y;
        this.solid = solid;
        this.manager = manager;
        setImage(image);
    }

    public final void setImage(Image image) {
        // A null image leaves width, height and rgbData as they were.
        this.image = image;
        if (image == null) {
            return;
        }
        this.width = image.getWidth();
        this.height = image.getHeight();
        // The buffer is row-major with the width as scan length, so pixel (x, y) sits at y * width
        // + x.
        this.rgbData = new int[this.width * this.height];
        image.getRGB(this.rgbData, 0, this.width, 0, 0, this.width, this.height);
    }

    /**
     * The ARGB pixel at (x, y) inside the object; 0 (empty) outside it or before its image came.
     */
    public final int pixelAt(int x, int y) {
        if (this.rgbData == null || x < 0 || y < 0 || x >= this.width || y >= this.height) {
            return 0;
        }
        return this.rgbData[y * this.width + x];
    }

    /**
     * Carves the crater of this bullet type centred on the map point (x, y), and darkens the
     * solid pixels of a 2 px rim round it.
     */
    public final void hit(int x, int y, byte bulletType) {
        if (this.rgbData == null) {
            return;
        }
        // These are half the crater size. The default 36x30 gives rx 18 and ry 15, and the rim
        // reaches 20 and 17.
        int rx = craterWidth(bulletType) >> 1;
        int ry = craterHeight(bulletType) >> 1;
        int cx = x - this.posX;
        int cy = y - this.posY;
        int ox = rx + 2;
        int oy = ry + 2;
        // The box is cut to the image, so a hit outside it runs no loop yet still marks the object
        // dirty.
        int top = Math.max(0, cy - oy);
        int bottom = Math.min(this.height - 1, cy + oy);
        int left = Math.max(0, cx - ox);
        int right = Math.min(this.width - 1, cx + ox);
        // (dx/r)^2 + (dy/r)^2 <= 1, scaled by r^2 products to stay in ints
        long in = (long) rx * rx * ry * ry;
        long out = (long) ox * ox * oy * oy;
        for (int py = top; py <= bottom; py++) {
            int dy = py - cy;
            for (int px = left; px <= right; px++) {
                int dx = px - cx;
                int i = py * this.width + px;
                if ((long) dx * dx * ry * ry + (long) dy * dy * rx * rx <= in) {
                    this.rgbData[i] = 0;
                } else if (this.rgbData[i] != 0 && (long) dx * dx * oy * oy + (long) dy * dy * ox * ox <= out) {
                    // This keeps alpha and halves each colour channel. The mask drops the bits
                    // that >> shifts in from alpha and the neighbouring channel: 0xFF80C040
                    // becomes 0xFF406020. Crater pixels already cleared stay 0.
                    this.rgbData[i] = (this.rgbData[i] & 0xFF000000) | ((this.rgbData[i] >> 1) & 0x7F7F7F);
                }
            }
        }
        this.dirty = true;
    }

    public final void draw(Graphics g) {
        if (drawRgb && this.rgbData != null) {
            // drawn with no translation and cut to the clip by hand, as some hosts (MicroEmulator)
            // neither translate nor clip drawRGB
            int tx = g.getTranslateX();
            int ty = g.getTranslateY();
            g.translate(-tx, -ty);
            // This is the object's corner in device coordinates, matching the clip, which now has
            // no translation either.
            int x = this.posX + tx;
            int y = this.posY + ty;
            int left = Math.max(x, g.getClipX());
            int top = Math.max(y, g.getClipY());
            int right = Math.min(x + this.width, g.getClipX() + g.getClipWidth());
            int bottom = Math.min(y + this.height, g.getClipY() + g.getClipHeight());
            if (right > left && bottom > top) {
                // The offset skips the clipped rows and columns. Alpha is processed, so cleared
                // crater pixels show what lies behind.
                g.drawRGB(this.rgbData, (top - y) * this.width + left - x, this.width, left, top, right - left, bottom - top, true);
            }
            // The caller's translation is put back.
            g.translate(tx, ty);
        } else if (this.image != null) {
            g.drawImage(this.image, this.posX, this.posY, 0);
        }
    }

    /**
     * Width of the crater a bullet type digs; craterHeight is its height.
     */
    public static int craterWidth(byte bulletType) {
        switch (bulletType) {
            case 25:
            case 52:
                return 16;
            case 9:
            case 12:
            case 24:
            case 27:
            case 29:
            case 44:
                return 24;
            case 30:
                return 30;
            case 3:
            case 55:
                return 50;
            case 50:
                return 70;
            case 37:
                return 90;
            default:
                return 36;
        }
    }

    public static int craterHeight(byte bulletType) {
        switch (bulletType) {
            case 25:
            case 52:
                return 16;
            case 30:
                return 14;
            case 9:
            case 12:
            case 24:
            case 27:
            case 29:
            case 44:
                return 20;
            case 3:
            case 55:
                return 40;
            case 50:
                return 60;
            case 37:
                return 70;
            default:
                return 30;
        }
    }
}
