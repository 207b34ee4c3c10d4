package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers: fixed-point trigonometry, random numbers, box tests, big-endian reads, the
 * marquee step and the settings/record storage.
 *
 * Angles are whole degrees; an angle index is the degree folded into 0..359, which is also the
 * index into the sine table. sin and cos return the value scaled by 1024, so callers shift the
 * product right by 10.
 *
 * Storage: every name is its own RecordStore holding one record (record 1). A missing store reads
 * as -1 (ints) or null (strings, byte arrays).
 */
public class MathUtil {

    public static java.util.Random rng = new java.util.Random();

    /** Soft-key arrows drawn by the battle screen (back on the left, next on the right). */
    public static Image iconBack;
    public static Image iconNext;

    private static final int[] SIN = new int[360];

    static {
        for (int i = 0; i < 360; i++) {
            // This rounds half up, so sin(90) = 1024 and sin(30) = 512.
            SIN[i] = (int) Math.floor(Math.sin(Math.toRadians(i)) * 1024 + 0.5);
        }
        ImageLoader gui = new ImageLoader("/gui/gui");
        iconBack = gui.load("iconBack.png");
        iconNext = gui.load("iconNext.png");
    }

    // ---------------------------------------------------------------- angles and trigonometry

    /** Folds any degree value into the table index 0..359. */
    public static int toIndex(int degrees) {
        // Java's % keeps the dividend's sign: -90 % 360 = -90, which becomes 270.
        degrees %= 360;
        return degrees < 0 ? degrees + 360 : degrees;
    }

    /** sin(degrees) * 1024. */
    public static int sin(int degrees) {
        return SIN[toIndex(degrees)];
    }

    /** cos(degrees) * 1024. */
    public static int cos(int degrees) {
        // The cosine comes from the sine of 90 - degrees. cos(180): 90 - 180 = -90, folded to 270,
        // gives -1024.
        return SIN[toIndex(90 - degrees)];
    }

    /**
     * The direction of the vector (dx, dy) in degrees 0..359, counter-clockwise from the positive
     * x axis with dy pointing up, so that cos(angle) has the sign of dx and sin(angle) that of dy.
     * (0, 0) gives 0.
     */
    public static int angleOf(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return 0;
        }
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        // First quadrant: the smallest a in 0..90 with ax*sin(a) >= ay*cos(a).
        int low = 0;
        int high = 90;
        while (low < high) {
            int mid = (low + high) >> 1;
            // This compares tan(mid) with ay/ax cross-multiplied, so there is no division, and in
            // long because ax times 1024 can leave the int range. The left side only grows with
            // mid, so the search is valid.
            if ((long) ax * SIN[mid] >= (long) ay * SIN[90 - mid]) {
                high = mid;
            } else {
                low = mid + 1;
            }
        }
        int a = low;
        // The degree before is taken when it lies closer to the true angle.
        if (a > 0 && Math.abs((long) ax * SIN[a - 1] - (long) ay * SIN[91 - a])
                < Math.abs((long) ax * SIN[a] - (long) ay * SIN[90 - a])) {
            a--;
        }
        if (dx >= 0) {
            // toIndex turns 360 - 0 into 0, never 360. Example: (0, -5) gives a = 90, so 270; (-1,
            // 1) gives 135.
            return dy >= 0 ? a : toIndex(360 - a);
        }
        return dy >= 0 ? 180 - a : 180 + a;
    }

    /** Integer square root, rounded down; 0 for n <= 0. */
    public static int sqrt(int n) {
        if (n <= 0) {
            return 0;
        }
        // The double root can be off by one for large n, and the loops correct it. long keeps (r +
        // 1)^2 from wrapping near Integer.MAX_VALUE: 46341^2 > 2^31 - 1.
        int r = (int) Math.sqrt(n);
        while ((long) r * r > n) {
            r--;
        }
        while ((long) (r + 1) * (r + 1) <= n) {
            r++;
        }
        return r;
    }

    // ---------------------------------------------------------------- random numbers

    /** A random int from min to max, both included; min when max < min. */
    public static int randomBetween(int min, int max) {
        if (max <= min) {
            return min;
        }
        // nextInt's bound is exclusive, so +1 lets max be drawn.
        return min + rng.nextInt(max - min + 1);
    }

    public static int randomRange(int min, int max) {
        return randomBetween(min, max);
    }

    /** A random int from 0 to n - 1; 0 when n <= 0. */
    public static int randomBelow(int n) {
        return n <= 0 ? 0 : rng.nextInt(n);
    }

    /** A random magnitude from 0 to n - 1; the caller gives it its sign. */
    public static int randomSpread(int n) {
        return randomBelow(n);
    }

    // ---------------------------------------------------------------- geometry

    /** True when the point (px, py) lies inside the box at (x, y) of size w x h. */
    public static boolean rectsOverlap(int px, int py, int x, int y, int w, int h) {
        // The right and bottom edges lie outside the box.
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /** True when the two boxes share at least one pixel. */
    public static boolean boxesOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Boxes that only touch edge to edge do not overlap.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** An ARGB pixel is solid when it is not fully transparent. */
    public static boolean isSolidPixel(int argb) {
        return (argb & 0xFF000000) != 0;
    }

    // ---------------------------------------------------------------- bytes and text

    /** The signed big-endian short at data[offset], data[offset + 1]. */
    public static int readShort(int offset, byte[] data) {
        // The high byte is sign-extended and the low byte masked. The cast keeps the 16-bit sign:
        // 0xFF, 0xFE gives -2.
        return (short) ((data[offset] << 8) | (data[offset + 1] & 0xFF));
    }

    /**
     * One marquee step on state.offset: it moves by step, turns forward once it is more than limit
     * to the left, and turns back once it is more than 5 to the right.
     */
    public static ScrollState scrollMarquee(ScrollState state, int limit) {
        state.offset += state.step;
        // step is expected to be 1 or -1, and at 0 it never turns. With limit 20 the offset runs
        // left to -21 before turning.
        if (state.step < 0 && -state.offset > limit) {
            state.step = 1;
        } else if (state.step > 0 && state.offset > 5) {
            state.step = -1;
        }
        return state;
    }

    // ---------------------------------------------------------------- storage

    /** The bytes stored under name, or null when nothing is stored. */
    public static byte[] loadRecord(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            // Record IDs start at 1, so the first record added is record 1.
            return store.getNumRecords() > 0 ? store.getRecord(1) : null;
        } catch (Exception e) {
            return null;
        } finally {
            // The store is closed on every path, the return included.
            close(store);
        }
    }

    /** Stores data under name, replacing what was there. */
    public static void storeRecord(byte[] data, String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                // A new store gets its record added, and an existing one has record 1 overwritten.
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    public static void storeByte(String name, byte value) {
        storeRecord(new byte[] { value }, name);
    }

    /** The int stored under name (a one-byte record reads as that byte), or -1. */
    public static int loadInt(String name) {
        byte[] data = loadRecord(name);
        if (data == null || data.length == 0) {
            return -1;
        }
        if (data.length < 4) {
            // A short record reads its first byte sign-extended, so a stored byte 0xFF reads as
            // -1, the same as a missing store.
            return data[0];
        }
        // This reads big-endian, and bytes past the fourth are ignored.
        return (data[0] << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
    }

    public static void saveInt(String name, int value) {
        storeRecord(new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value },
                name);
    }

    public static int getSetting(String name) {
        return loadInt(name);
    }

    public static void putSetting(String name, int value) {
        saveInt(name, value);
    }

    /** The string stored under name, or null. */
    public static String loadString(String name) {
        byte[] data = loadRecord(name);
        if (data == null) {
            return null;
        }
        try {
            return new DataInputStream(new ByteArrayInputStream(data)).readUTF();
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveString(String name, String value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // null is stored as "", so it reads back as an empty string, not null.
            new DataOutputStream(bytes).writeUTF(value == null ? "" : value);
            storeRecord(bytes.toByteArray(), name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Deletes every record store of the game: settings, saved logins and cached server data. */
    public static void clearData() {
        // listRecordStores gives null when the suite has no stores.
        String[] names = RecordStore.listRecordStores();
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            try {
                // A store that fails to delete is printed, and the loop goes on with the rest.
                RecordStore.deleteRecordStore(names[i]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
