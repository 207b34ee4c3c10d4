package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One entry of the inventory (EquipmentScreen.inventory). amount is the stack held, quantity the part of it
 * picked for submitting. A special item is addressed by specialKey and carries an action label;
 * the others by key.
 */
public final class InventoryItem {

    public int key;
    public int specialKey;
    public boolean special;
    public String name = "";
    public String description = "";
    public String message = "";
    public String actionLabel = "";
    public int level;
    public int count;
    public int amount;
    public int quantity;
    public boolean selected;
    public Image icon;

    public final String getName() {
        return this.name;
    }

    public final String getMessage() {
        return this.message;
    }

    /**
     * Draws the 16 px icon at (x, y); an item without an icon gets an outlined square.
     */
    public final void drawAt(Graphics graphics, int x, int y) {
        if (this.icon != null) {
            graphics.drawImage(this.icon, x, y, 0);
        } else {
            // 16777215 is 0xFFFFFF, which is white.
            graphics.setColor(16777215);
            // A width and height of 15 outline a 16 x 16 square, the size of an icon.
            graphics.drawRect(x, y, 15, 15);
        }
        // A stack of one shows no number. The count is drawn just right of the 16 px icon.
        if (this.amount > 1) {
            FontSet.smallFont.drawText(graphics, String.valueOf(this.amount), x + 16, y + 6, 1);
        }
    }
}
