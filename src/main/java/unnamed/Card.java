package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One card of the card shop (CardListScreen). A price of -1 means the card is not sold in that
 * currency, and a negative durationDays means the card does not expire.
 */
public final class Card {

    public int id;
    public byte characterType;
    public String name = "";
    public int level;
    public int primaryPrice;
    public int secondaryPrice;
    public int durationDays;
    public String info = "";
    public boolean highlighted;
    public Image icon;

    public final String getInfo() {
        return this.info;
    }

    /**
     * Draws the 16 px icon at (x, y); a card without an icon gets an outlined square.
     */
    public final void draw(Graphics graphics, int x, int y) {
        // Anchor 0 is treated as TOP|LEFT.
        if (this.icon != null) {
            graphics.drawImage(this.icon, x, y, 0);
        } else {
            // 16777215 is 0xFFFFFF. drawRect spans width + 1, so 15 gives the 16 px outline.
            graphics.setColor(16777215);
            graphics.drawRect(x, y, 15, 15);
        }
    }
}
