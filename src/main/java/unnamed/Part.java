package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One equipment part of the catalogue (group = unit type, category = part slot 0..4, partId).
 * A part has six frames; frame k is the region (pivotX[k], pivotY[k], width[k], height[k]) of the
 * equipment sheet (EquipmentScreen.image), drawn offsetX[k], offsetY[k] from the unit's foot. frameIndexes
 * names the part frame shown with each of the unit's ten body frames; a negative or out-of-range
 * entry shows nothing on that body frame.
 */
public class Part {
    public short partId;
    public byte groupId;
    public byte layer;
    public byte variant;
    public boolean visible;
    public boolean hidden;
    public boolean flip;
    public boolean mirror;
    public short duration;
    public byte delay;
    public int zOrder;
    public short[] pivotX;
    public short[] pivotY;
    public byte[] width;
    public byte[] height;
    public byte[] offsetX;
    public byte[] offsetY;
    public byte[] frameIndexes;
    public Image images;

    public Part() {
    }

    public Part(short id, byte category, short[] srcX, short[] srcY, byte[] frameW, byte[] frameH, byte[] dx,
            byte[] dy, short value, byte extra) {
        this.partId = id;
        this.layer = category;
        this.zOrder = category;
        this.pivotX = srcX;
        this.pivotY = srcY;
        this.width = frameW;
        this.height = frameH;
        this.offsetX = dx;
        this.offsetY = dy;
        this.duration = value;
        this.delay = extra;
        // Parts built this way follow the unit's facing; a part from the empty constructor keeps
        // mirror false and always draws unflipped.
        this.mirror = true;
    }

    /**
     * Marks the part as belonging to a loaded catalogue of this pane, so it is drawn.
     */
    public final void attach(GameScreen screen) {
        this.visible = true;
    }

    /**
     * A part whose frame table names no frame at all is hidden.
     */
    public final void load(byte[] table, GameScreen screen) {
        // Starts hidden and is shown only if some entry names a frame 0..5, so an empty table
        // keeps it hidden. The table is only checked here; draw uses the one given to setExtra.
        this.hidden = true;
        for (int i = 0; i < table.length; i++) {
            if (table[i] >= 0 && table[i] < 6) {
                this.hidden = false;
            }
        }
    }

    public final void setExtra(byte[] table) {
        this.frameIndexes = table;
    }

    /**
     * facing is the unit's transform (0 faces left, 2 mirrored to face right), anchored at the
     * unit's foot like the body strip (bottom | hcenter).
     */
    public final void draw(Graphics g, int facing, int frameIndex, int x, int y) {
        if (!this.visible || this.hidden || this.frameIndexes == null || frameIndex < 0
                || frameIndex >= this.frameIndexes.length) {
            return;
        }
        int k = this.frameIndexes[frameIndex];
        if (k < 0 || k >= 6) {
            return;
        }
        // Taken from the shared sheet on the first draw and kept. Until that sheet exists, the
        // part draws nothing.
        if (this.images == null) {
            this.images = EquipmentScreen.image;
        }
        Image sheet = this.images;
        // Sizes are unsigned, 0..255, so a stored byte of -1 means 255.
        int w = this.width[k] & 0xFF;
        int h = this.height[k] & 0xFF;
        // A region past the sheet's edge would make drawRegion throw IllegalArgumentException, so
        // such frames are skipped.
        if (sheet == null || w == 0 || h == 0 || this.pivotX[k] + w > sheet.getWidth()
                || this.pivotY[k] + h > sheet.getHeight()) {
            return;
        }
        int dx = this.offsetX[k];
        // Mirroring flips the sheet region, so the sideways offset flips too: offsetX 5 becomes
        // -5.
        if (this.mirror && facing == 2) {
            dx = -dx;
        }
        g.drawRegion(sheet, this.pivotX[k], this.pivotY[k], w, h, this.mirror ? facing : 0, x + dx, y + this.offsetY[k], 33);
    }
}
