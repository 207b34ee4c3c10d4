package unnamed;

/** MathUtil under the names the battle units use. */
public final class Utils extends MathUtil {

    /**
     * Same as toIndex(degrees), under the name the battle units call.
     */
    public static int normalizeAngle(int degrees) {
        return toIndex(degrees);
    }

    /** A random int from 0 to n - 1. */
    public static int random(int n) {
        return randomBelow(n);
    }

    /**
     * Same as storeRecord(data, name).
     */
    public static void saveRecord(byte[] data, String name) {
        storeRecord(data, name);
    }
}
