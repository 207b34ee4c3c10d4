package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A picked gift box of GiftGridScreen: it shakes through the x offsets of frames while active
 * and shows its reward once revealed. type 0 and 1 show the label, 2 the image (once it has
 * arrived), 3 the item icon.
 */
public final class GiftSlot {

    public GiftGridScreen grid;
    public int id;
    public int posX;
    public int posY;
    /**
     * Pixel x offsets cycled by frameIndex while active: 0, 2, 0, -2 shakes the box two pixels to
     * either side and back.
     */
    public int[] frames = new int[]{0, 2, 0, -2};
    public int frameIndex;
    public int timer;
    public boolean active;
    public boolean spawning = true;
    public boolean revealed;
    public byte type;
    public String label = "";
    public int icon;
    public Image image;

    public GiftSlot(GiftGridScreen grid) {
        this.grid = grid;
    }
}
