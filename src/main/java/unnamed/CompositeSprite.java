/*
 * Builds a five-slot layered sprite by copying Part entries out of a static tree: glassList holds
 * Groups, each Group's children are Categories, and each Category's children are Parts.
 * setGlassList must run before the selection constructor or any lookup, because findGroup reads
 * glassList directly. The constructor turns one (group, category, part) triple per slot into a
 * copied Part, and paint later draws those slots in a fixed back-to-front order with a body strip
 * from Gunner.spriteImages placed between them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CompositeSprite {
    private static final int PART_UNDER_TANK = 0;
    private static final int PART_TANK_INNER = 1;
    private static final int PART_TRACKS = 2;
    private static final int PART_TANK_CORE = 3;
    private static final int PART_TOP_WEAPON = 4;

    /**
     * Indexed by the PART_ constants; a slot stays null when its lookup fails, and paint skips
     * null slots.
     */
    public Part[] parts = new Part[5];
    public static Vector glassList;
    public static Image[] frames = new Image[10];
    public static Image[] icons = new Image[10];

    public CompositeSprite() {
    }

    /**
     * Each of the first five rows must hold at least three values: group id, category id and part
     * id, with the first two cast to byte, so values above 127 wrap negative. For example, the row
     * {3, 1, 12} selects group 3, category 1, part 12.
     */
    public CompositeSprite(short[][] selection) {
        parts[PART_UNDER_TANK] = copyPart((byte) selection[PART_UNDER_TANK][0], (byte) selection[PART_UNDER_TANK][1], selection[PART_UNDER_TANK][2]);
        parts[PART_TANK_INNER] = copyPart((byte) selection[PART_TANK_INNER][0], (byte) selection[PART_TANK_INNER][1], selection[PART_TANK_INNER][2]);
        parts[PART_TRACKS] = copyPart((byte) selection[PART_TRACKS][0], (byte) selection[PART_TRACKS][1], selection[PART_TRACKS][2]);
        parts[PART_TANK_CORE] = copyPart((byte) selection[PART_TANK_CORE][0], (byte) selection[PART_TANK_CORE][1], selection[PART_TANK_CORE][2]);
        parts[PART_TOP_WEAPON] = copyPart((byte) selection[PART_TOP_WEAPON][0], (byte) selection[PART_TOP_WEAPON][1], selection[PART_TOP_WEAPON][2]);
    }

    public static void setGlassList(Vector vGlassList) {
        glassList = vGlassList;
        new StringBuffer("GLASS SIZE= ").append(glassList.size());
    }

    /**
     * Linear scan that returns the first non-null Group with a matching typeId, or null when none
     * matches.
     */
    public static Group findGroup(byte groupId) {
        for (int i = 0; i < glassList.size(); i++) {
            Group group;
            if ((group = (Group) glassList.elementAt(i)) != null
                    && group.typeId == groupId) {
                return group;
            }
        }
        return null;
    }

    /**
     * Searches in two levels, taking the first Category with the id and then the first Part with
     * the id inside it; a miss at any level returns null.
     */
    public static Part findPart(byte groupId, byte categoryId, short partId) {
        Group group;
        if ((group = findGroup(groupId)) == null) {
            return null;
        }
        int i = 0;
        Category category;
        while (true) {
            if (i >= group.children.size()) {
                category = null;
                break;
            }
            Category c;
            if ((c = (Category) group.children.elementAt(i)) != null
                    && c.typeId == categoryId) {
                category = c;
                break;
            }
            ++i;
        }
        if (category != null) {
            int j = 0;
            Part p;
            Part part;
            while (true) {
                if (j >= category.children.size()) {
                    part = null;
                    break;
                }
                if ((p = (Part) category.children.elementAt(j)) != null && p.partId == partId) {
                    part = p;
                    break;
                }
                j++;
            }
            if (part != null) {
                // Writes onto the Part stored in the tree itself, not a copy, so the shared entry
                // keeps the last group id it was found under.
                part.groupId = groupId;
                return part;
            }
            return null;
        }
        return null;
    }

    /**
     * Returns a new Part carrying the source's field values, or null when the lookup misses;
     * fields are assigned one by one, so any that hold arrays or objects stay shared with the
     * tree's Part.
     */
    public static Part copyPart(byte groupId, byte categoryId, short partId) {
        Part target = new Part();
        Part source = findPart(groupId, categoryId, partId);

        if (source != null) {
            target.groupId = source.groupId;
            target.offsetX = source.offsetX;
            target.partId = source.partId;
            target.visible = source.visible;
            target.duration = source.duration;
            target.frameIndexes = source.frameIndexes;
            target.offsetY = source.offsetY;
            target.width = source.width;
            target.height = source.height;
            target.images = source.images;
            target.delay = source.delay;
            target.layer = source.layer;
            target.flip = source.flip;
            target.zOrder = source.zOrder;
            target.pivotX = source.pivotX;
            target.pivotY = source.pivotY;
            target.hidden = source.hidden;
            target.mirror = source.mirror;

            return target;
        } else {
            return null;
        }
    }

    /**
     * Draw order is under-tank, top weapon, body strip, tank inner, tracks, then tank core, so
     * later layers cover earlier ones. Any exception stops the remaining layers and is swallowed,
     * leaving the frame partly drawn.
     */
    public final void paint(Graphics g, int facing, int frameIndex, int x, int y) {
        try {
            Part part;
            if ((part = parts[PART_UNDER_TANK]) != null) {
                part.draw(g, facing, frameIndex, x, y);
            }
            if ((part = parts[PART_TOP_WEAPON]) != null) {
                part.draw(g, facing, frameIndex, x, y);
            }
            // The body image is treated as 10 stacked frames of equal height. It is anchored at
            // bottom and hcenter (33). Its group comes from the under-tank part, so without that
            // part there is no body strip.
            if (parts[PART_UNDER_TANK] != null) {
                // The strip image is chosen by the under-tank part's group id used as an array
                // index.
                Image img = Gunner.spriteImages[parts[PART_UNDER_TANK].groupId];
                int width = img.getWidth();
                // For example, a 400-pixel-tall image gives 40-pixel frames, and frameIndex 3
                // reads rows 120 to 159.
                int height = img.getHeight() / 10;
                // facing is passed as the drawRegion transform, so it must be a valid Sprite
                // transform constant; otherwise the exception ends painting through the catch.
                g.drawRegion(img, 0, frameIndex * height, width, height, facing, x, y, 33);
            }

            if ((part = parts[PART_TANK_INNER]) != null) {
                part.draw(g, facing, frameIndex, x, y);
            }
            if ((part = parts[PART_TRACKS]) != null) {
                part.draw(g, facing, frameIndex, x, y);
            }
            if ((part = parts[PART_TANK_CORE]) != null) {
                part.draw(g, facing, frameIndex, x, y);
            }
        } catch (Exception e) {
        }
    }
}
