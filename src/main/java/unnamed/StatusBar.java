package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player's rank line: the rank name from the level table (PlayerRecord.names, by
 * levelData.stage) and a bar of the way from this rank's threshold to the next one.
 */
public final class StatusBar {
    private static final int BAR_WIDTH = 60;

    public static void drawStatus(Graphics g, int x, int y, GameScreen game) {
        PlayerRecord rec = game.levelData;
        String[] names = PlayerRecord.names;
        int[] thresholds = PlayerRecord.thresholds;
        // Draws nothing without the level tables or with a stage outside the names.
        if (rec == null || names == null || thresholds == null || rec.stage < 0 || rec.stage >= names.length) {
            return;
        }
        BitmapFont font = FontSet.smallFont;
        font.drawText(g, names[rec.stage], x, y, 0);
        int barX = x + font.textWidth(names[rec.stage]) + 6;
        // Centres the 5 px bar on the text line.
        int barY = y + font.lineHeight / 2 - 2;
        // thresholds run from the highest rank down, so the next rank is the one before
        int filled = BAR_WIDTH;
        // Stage 0 has no higher rank, so the bar stays full. The bar is also full when no next
        // threshold exists.
        if (rec.stage > 0 && rec.stage < thresholds.length) {
            int from = thresholds[rec.stage];
            int to = thresholds[rec.stage - 1];
            if (to > from) {
                // Example: from 100, to 300, score 200 gives 100 * 60 / 200 = 30 px.
                filled = (rec.score - from) * BAR_WIDTH / (to - from);
                if (filled < 0) {
                    filled = 0;
                }
                if (filled > BAR_WIDTH) {
                    filled = BAR_WIDTH;
                }
            }
        }
        g.setColor(0x2a1a08);
        g.fillRect(barX, barY, BAR_WIDTH, 5);
        g.setColor(0x40d040);
        g.fillRect(barX, barY, filled, 5);
        g.setColor(0xffffff);
        // The outline covers 61 x 6 pixels around the fill.
        g.drawRect(barX, barY, BAR_WIDTH, 5);
    }
}
