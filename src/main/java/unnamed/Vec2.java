package unnamed;

/**
 * A point or a step in pixels.
 */
public final class Vec2 {
    /**
     * The fields are public and mutable, so a shared Vec2 changes for every holder.
     */
    public int x;
    public int y;

    public Vec2(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
