package unnamed;

/** MathUtil's random numbers under the names EnemySprite uses. */
public final class Random extends MathUtil {

    /** A random int from min to max, both included. */
    public static int between(int min, int max) {
        return randomBetween(min, max);
    }

    /** A random int from 0 to n - 1. */
    public static int next(int n) {
        return randomBelow(n);
    }
}
