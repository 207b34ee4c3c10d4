/*
 * Stand-in game data (part of the stand-in game server, not of the MIDlet's jar): the tables and
 * image packs the client downloads and caches, made here from blank placeholder art (plain colour
 * PNGs of the sizes and frame counts the client cuts them into) in the layouts the client parses.
 * Each method says which message carries its blob and which client code reads it.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class GameData {
    /** The version of every blob; the client stores it and reports it back in 90 [2, version]. */
    public static final byte VERSION = 2;

    // ---- maps: the map's id is its index in the table (75 and the room's map cursor send the index,
    // MapObjectManager.loadLevel looks the id up); the owner's pick of RANDOM starts one of the maps
    // before it ----
    static final String[] MAP_LABELS = {"Grassland", "Canyon", "Random", "Lair"};
    static final int RANDOM = 2;
    /** Map descriptions; "<description>.png" is the map's picture in the map pack. */
    static final String[] MAP_FILES = {"map0", "map1", "random", "map2"};
    /** {width, height} of each map. */
    static final int[][] MAP_SIZES = {{800, 480}, {800, 480}, {800, 480}, {800, 480}};
    /** MapEntry values {kind, panelValue, panelOffset, extraY, placement}; -1 keeps the default. */
    static final short[][] MAP_VALUES = {{0, -1, -1, -1, 0}, {1, -1, -1, -1, 1}, {0, -1, -1, -1, 0}, {3, -1, -1, -1, -1}};
    /** Objects {objectId, x, y} (top-left corner) of each map. */
    static final int[][][] MAP_OBJECTS = {
        {{1, 0, 380}, {1, 200, 380}, {1, 400, 380}, {1, 600, 380}, {2, 340, 260}},
        {{1, 0, 380}, {1, 600, 380}, {3, 200, 320}, {3, 500, 320}, {2, 340, 300}},
        {{1, 0, 380}},
        {{1, 0, 380}, {1, 200, 380}, {1, 400, 380}, {1, 600, 380}}};
    /** {width, height} of each map object image, by object id; id 0 is unused. */
    static final int[][] OBJECT_SIZES = {{40, 40}, {200, 100}, {120, 30}, {100, 160}};

    // ---- static tables no client parser fills (GameData.tables) ----
    /** GunChooserView.gunDamageBase, gunRangeBase (bar scaled to 35), Bullet.dataBuffer (to 100). */
    public static final byte[] GUN_DAMAGE = {20, 18, 22, 25, 24, 21, 16, 19, 23, 26};
    public static final byte[] GUN_RANGE = {30, 28, 25, 32, 35, 27, 24, 29, 31, 33};
    public static final byte[] GUN_SPEED = {60, 70, 55, 50, 80, 65, 75, 60, 70, 0};
    /** gunLocked for a new account: 0 locked; slots 0..2 are free (buyGun sends slot - 3). */
    public static final byte[] GUN_OWNED = {1, 1, 1, 0, 0, 0, 0, 0, 0, 0};
    /** gunRequiredA (coins) and gunRequiredB (gold, -1: not for gold). */
    public static final int[] GUN_PRICE_COIN = {0, 0, 0, 2000, 3000, 3000, 4000, 5000, 6000, 8000};
    public static final int[] GUN_PRICE_GOLD = {-1, -1, -1, 20, 30, -1, 40, 50, -1, 80};
    /** Gunner.angleLimits / defaultAngleLimits by unit type: the lowest aim angle facing right. */
    public static final short[] ANGLE_LIMITS = {-10, -10, 0, -10, -20, -10, 0, -10, -20, -10, -10, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /** BattleRoomScreen.sequenceData: the last maps of the table form the boss-map block. */
    public static final byte[] SEQUENCE = {3};
    /** BattleRoomScreen.bonusTable: the boss type previewed for each map of that block. */
    public static final byte[] BONUS = {12};

    // ---- equipment: groups = unit types, categories = the five part slots, parts per category ----
    static final int GROUPS = 11;
    /** Part ids 0..PARTS-1 exist in every category; PlayerRecord.frameTable values must be in it. */
    public static final int PARTS = 2;
    /** Rows of the bullet icon strips: category 0 part ids (Gunner.bulletId) pick a row. */
    static final int ROWS = 10;
    /** Per category {width, height, dx, dy} of the part's frame, from the unit's foot. */
    static final int[][] PART_FRAMES = {{10, 4, 9, -8}, {8, 6, 0, -18}, {12, 4, 0, 0}, {6, 6, -2, -10}, {10, 3, 8, -13}};

    static final String[] LEVEL_NAMES = {"General", "Captain", "Sergeant", "Corporal", "Recruit"};
    static final byte[] LEVEL_THRESHOLDS = {100, 60, 30, 10, 0};

    /** Unit pack entries: name, width, height (every frame strip whole). */
    static final Object[][] UNIT_IMAGES = {
        {"yellowP.png", 24, 240}, {"cuteGirl.png", 24, 240}, {"greenP.png", 24, 240}, {"conKhiP.png", 30, 320},
        {"rocketer.png", 24, 240}, {"robot.png", 24, 240}, {"ga.png", 29, 240}, {"tazz.png", 32, 320},
        {"apache.png", 24, 240}, {"cowg.png", 24, 240}, {"magenta.png", 32, 320},
        {"bosssmall.png", 18, 190}, {"bossbig.png", 30, 280}, {"bossrobot.png", 24, 300},
        {"bug_gun.png", 15, 150}, {"bug_body.png", 42, 60}, {"bug_leg.png", 44, 75}, {"fire.png", 5, 20},
        {"arm.png", 35, 400}, {"leg.png", 30, 20}, {"body.png", 30, 24}, {"body_injured.png", 40, 30},
        {"UFO.png", 51, 138}, {"UFOFire.png", 16, 22}, {"khicau.png", 60, 40}, {"gun.png", 22, 22},
        {"bomb.png", 12, 12}, {"fan1.png", 4, 46}, {"fan2.png", 20, 6}, {"gunbig.png", 40, 30},
        {"mainGun.png", 21, 200}, {"eye.png", 12, 120}, {"ma.png", 35, 128}, {"ma2.png", 35, 128},
        {"back_fan.png", 30, 30}, {"front_fan.png", 30, 6}, {"injured.png", 14, 36}, {"spider.png", 41, 88},
        {"diamond.png", 12, 12}};

    private static final int[] COLOURS = {0xFF8B5A2B, 0xFF4F8F3F, 0xFF3F6FAF, 0xFFAF3F3F, 0xFFAFAF3F, 0xFF7F3FAF,
            0xFF3FAFAF, 0xFF8F8F8F};

    private GameData() {
    }

    /** valuesdata2, GameScreen.parseData type 0: the map table. */
    public static byte[] mapTable() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(MAP_LABELS.length);
            for (int m = 0; m < MAP_LABELS.length; m++) {
                byte[] data = mapData(m);
                out.writeByte(m);
                out.writeShort(data.length);
                out.write(data);
                for (int v = 0; v < 5; v++) {
                    out.writeShort(MAP_VALUES[m][v]);
                }
                out.writeUTF(MAP_LABELS[m]);
                out.writeUTF(MAP_FILES[m]);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** One map's data as MapObjectManager.loadLevel reads it: s width, s height, b n, n x {b id, s x, s y}. */
    static byte[] mapData(int map) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(MAP_SIZES[map][0]);
        out.writeShort(MAP_SIZES[map][1]);
        out.writeByte(MAP_OBJECTS[map].length);
        for (int i = 0; i < MAP_OBJECTS[map].length; i++) {
            out.writeByte(MAP_OBJECTS[map][i][0]);
            out.writeShort(MAP_OBJECTS[map][i][1]);
            out.writeShort(MAP_OBJECTS[map][i][2]);
        }
        return bytes.toByteArray();
    }

    public static int mapCount() {
        return MAP_LABELS.length;
    }

    public static int mapWidth(int map) {
        return MAP_SIZES[map][0];
    }

    public static int mapHeight(int map) {
        return MAP_SIZES[map][1];
    }

    /** The top of the highest object over column x of the uncarved map, or the map height if none. */
    public static int groundY(int map, int x) {
        int y = MAP_SIZES[map][1];
        for (int i = 0; i < MAP_OBJECTS[map].length; i++) {
            int[] o = MAP_OBJECTS[map][i];
            if (x >= o[1] && x < o[1] + OBJECT_SIZES[o[0]][0] && o[2] < y) {
                y = o[2];
            }
        }
        return y;
    }

    /** Answer to 126 [2, id]: the map object's image, opaque (all solid ground); unknown ids get id 0's size. */
    public static byte[] mapObjectImage(int id) {
        int[] size = id > 0 && id < OBJECT_SIZES.length ? OBJECT_SIZES[id] : OBJECT_SIZES[0];
        return png(size[0], size[1], COLOURS[0], 0);
    }

    /** equipdata2, GameScreen.parseData type 1: groups, categories, parts, the part sheet, 10 bullet strips. */
    public static byte[] equipment() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(GROUPS);
            for (int g = 0; g < GROUPS; g++) {
                out.writeByte(g);
                out.writeShort(0);
                out.writeByte(PART_FRAMES.length);
                for (int c = 0; c < PART_FRAMES.length; c++) {
                    out.writeByte(c);
                    out.writeByte(PARTS);
                    for (int p = 0; p < PARTS; p++) {
                        out.writeShort(p);
                        if (c == 0) {
                            out.writeByte(0);
                        }
                        out.writeShort(0);
                        out.writeByte(0);
                        // six frames {s srcX, s srcY, b w, b h, b dx, b dy}, all the same region
                        for (int f = 0; f < 6; f++) {
                            out.writeShort(c * 12);
                            out.writeShort(p * 8);
                            out.writeByte(PART_FRAMES[c][0]);
                            out.writeByte(PART_FRAMES[c][1]);
                            out.writeByte(PART_FRAMES[c][2]);
                            out.writeByte(PART_FRAMES[c][3]);
                        }
                        // the part frame shown on each of the ten body frames
                        out.write(new byte[10]);
                    }
                }
            }
            writeShortPng(out, png(PART_FRAMES.length * 12, PARTS * 8, COLOURS[5], 0));
            // CompositeSprite.icons: 0,1,4,9 square rows (cropRow / row by bulletId), 2 a 2x16 px grid,
            // 5 a 4x20 px grid, 3,6,7,8 square rows cut again into 4 or 8 frames
            int[] widths = {12, 12, 32, 16, 12, 80, 16, 16, 16, 12};
            int[] rowHeights = {12, 12, 16, 16, 12, 20, 16, 16, 16, 12};
            for (int i = 0; i < 10; i++) {
                writeShortPng(out, png(widths[i], rowHeights[i] * ROWS, COLOURS[6], 0));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** levelCData2, GameScreen.parseData type 2: b n, n x {U name, b threshold}, highest first. */
    public static byte[] levels() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(LEVEL_NAMES.length);
            for (int i = 0; i < LEVEL_NAMES.length; i++) {
                out.writeUTF(LEVEL_NAMES[i]);
                out.writeByte(LEVEL_THRESHOLDS[i]);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** icondata2 (BattleRoomScreen.archiveData): "<description>.png" per map and the frame "khungmap.png". */
    public static byte[] mapPack() {
        String[] names = new String[MAP_FILES.length + 1];
        byte[][] images = new byte[names.length][];
        for (int m = 0; m < MAP_FILES.length; m++) {
            names[m] = MAP_FILES[m] + ".png";
            images[m] = png(72, 42, COLOURS[(m + 1) % COLOURS.length], 0);
        }
        names[MAP_FILES.length] = "khungmap.png";
        // the frame is drawn over the map picture: a border round a clear middle
        images[MAP_FILES.length] = png(76, 46, COLOURS[7], 2);
        return pack(names, images);
    }

    /** playerdata2 (Gunner.spriteData): every image Gunner.loadSprites loads. */
    public static byte[] unitPack() {
        String[] names = new String[UNIT_IMAGES.length];
        byte[][] images = new byte[names.length][];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) UNIT_IMAGES[i][0];
            images[i] = png(((Integer) UNIT_IMAGES[i][1]).intValue(), ((Integer) UNIT_IMAGES[i][2]).intValue(),
                    COLOURS[(i + 2) % COLOURS.length], 0);
        }
        return pack(names, images);
    }

    /** Answer to 115 [s id]: the item's 16x16 icon. */
    public static byte[] itemIcon(int id) {
        return png(16, 16, COLOURS[(id & 0x7FFF) % COLOURS.length], 0);
    }

    /** Answer to 120 [b clan]: the clan's 12x12 icon. */
    public static byte[] clanIcon(int clan) {
        return png(12, 12, COLOURS[(clan & 0x7F) % COLOURS.length], 0);
    }

    /**
     * The client's static tables that no parser of its own fills, for the login reply:
     * b n, n x b damage, n x b range, n x b speed, n x b locked, n x i coin price, n x i gold price,
     * b m, m x s angle limit, b k, k x b sequence, b k, k x b bonus, b j, j x s special object id.
     */
    public static byte[] tables(byte[] gunLocked) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(GUN_DAMAGE.length);
            out.write(GUN_DAMAGE);
            out.write(GUN_RANGE);
            out.write(GUN_SPEED);
            out.write(gunLocked, 0, GUN_DAMAGE.length);
            for (int i = 0; i < GUN_DAMAGE.length; i++) {
                out.writeInt(GUN_PRICE_COIN[i]);
            }
            for (int i = 0; i < GUN_DAMAGE.length; i++) {
                out.writeInt(GUN_PRICE_GOLD[i]);
            }
            out.writeByte(ANGLE_LIMITS.length);
            for (int i = 0; i < ANGLE_LIMITS.length; i++) {
                out.writeShort(ANGLE_LIMITS[i]);
            }
            out.writeByte(SEQUENCE.length);
            out.write(SEQUENCE);
            out.writeByte(BONUS.length);
            out.write(BONUS);
            out.writeByte(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** The image pack format of ImageLoader: int count, count x {UTF name, int length, PNG}. */
    static byte[] pack(String[] names, byte[][] images) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(names.length);
            for (int i = 0; i < names.length; i++) {
                out.writeUTF(names[i]);
                out.writeInt(images[i].length);
                out.write(images[i]);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void writeShortPng(DataOutputStream out, byte[] png) throws IOException {
        out.writeShort(png.length);
        out.write(png);
    }

    /** A plain PNG of one colour; with border > 0 only a border that wide is coloured, the middle clear. */
    static byte[] png(int width, int height, int argb, int border) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean edge = x < border || y < border || x >= width - border || y >= height - border;
                image.setRGB(x, y, border == 0 || edge ? argb : 0);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
