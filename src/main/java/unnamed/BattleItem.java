package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One battle item as the shop sells it and the room equips it. The item id is also its index in
 * the shop list and its row in the item icon strip (BattleCanvas.itemImage, 16 px rows starting
 * two rows down). A cost of -1 means that currency is not offered.
 */
public final class BattleItem {

    /** Item names by item id, filled from the shop list (ShopScreen.setItems). */
    public static String[] names = new String[0];
    /** Columns of the item slot grid in the room and in battle. */
    public static int columns = 4;

    public int itemId;
    public String name;
    public int quantity;
    public int step = 1;
    public int goldCost;
    public int gemCost;
    /** How many the player owns: the stock the shop shows and a battle uses up. */
    public int count;
    public boolean locked;
    public boolean passive;
    public boolean unlocked;
    /** How many of the room's item slots hold it (ShopScreen.setCounts), at most maxLevel. */
    public int level;
    public int maxLevel;

    /**
     * Draws the 16 px icon of item id at (x, y); an id outside the strip draws a white square.
     */
    public static void drawIcon(Graphics graphics, int id, int x, int y) {
        try {
            // id + 2 << 4 is (id + 2) * 16, since + binds before <<, so id 3 starts at y 80. A
            // region outside the image throws and lands in the catch.
            graphics.drawRegion(BattleCanvas.itemImage, 0, id + 2 << 4, 16, 16, 0, x, y, 0);
        } catch (Exception e) {
            graphics.setColor(16777215);
            graphics.fillRect(x, y, 16, 16);
        }
    }

    /**
     * Draws the item slots in rows of `columns`: 40 px cells when big, else 18 px. A slot holds an
     * item id, or a negative value for an empty slot. With flags, a slot whose flag is 0 cannot be
     * used and is crossed out. The selected cell (-1 for none) is highlighted.
     */
    public static void draw(Graphics graphics, int[] slots, int selected, int x, int y, boolean big, byte[] flags) {
        int cell = big ? 40 : 18;
        int box = big ? 36 : 17;
        int inset = big ? 10 : 1;
        for (int i = 0; i < slots.length; ++i) {
            // Example: with 4 columns, slot 5 is column 1, row 1, at (x + 40, y + 40) when big.
            int cx = x + i % columns * cell;
            int cy = y + i / columns * cell;
            graphics.setColor(i == selected ? 16767817 : 2378093);
            // Each cell's box starts inset pixels up and left of its icon.
            graphics.fillRect(cx - inset, cy - inset, box, box);
            if (slots[i] >= 0) {
                drawIcon(graphics, slots[i], cx, cy);
                // Slots past the end of flags are never crossed out.
                if (flags != null && i < flags.length && flags[i] == 0) {
                    graphics.setColor(16711680);
                    graphics.drawLine(cx, cy, cx + 15, cy + 15);
                    graphics.drawLine(cx + 15, cy, cx, cy + 15);
                }
            }
        }
    }
}
