package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Darkens the visible part of the map while the air-strike marker (bullet type 4) flies, with a
 * dark line on every second row. BattleCanvas shows it only at the high graphics level.
 */
public final class PathOverlay {

    public static void draw(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(0x202040);
        // The row steps by 2, so lines fall on y, y + 2 and so on, and the rows between keep the
        // map.
        for (int row = y; row < y + height; row += 2) {
            graphics.drawLine(x, row, x + width, row);
        }
    }
}
