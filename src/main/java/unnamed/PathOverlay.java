package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Darkens the visible part of the map while the air-strike marker (bullet type 4) flies. It blends
 * a translucent layer with drawRGB, so it is shown only at the high graphics level.
 */
public final class PathOverlay {
    private static int[] shade;

    public static void draw(Graphics graphics, int x, int y, int width, int height) {
        if (shade == null || shade.length < width * height) {
            shade = new int[width * height];
            for (int i = 0; i < shade.length; i++) {
                shade[i] = 0x60000000;
            }
        }
        graphics.drawRGB(shade, 0, width, x, y, width, height, true);
    }
}
