package unnamed;

/**
 * A small mutable record with two uses.
 *
 * As a text marquee (new ScrollState(0, 1)): position and offset are the current shift in pixels
 * and step is the signed pixels per frame; ItemListScreen moves position, MathUtil.scrollMarquee
 * moves offset.
 *
 * As a battle point: (x, y) for a waypoint, or startX/startY/endX/endY for a segment.
 */
public final class ScrollState {

    public int position;
    public int offset;
    public int step;

    public int x;
    public int y;
    public int startX;
    public int startY;
    public int endX;
    public int endY;

    /** A marquee at position a moving by step b, or the point (a, b). */
    public ScrollState(int a, int b) {
        // Every field is filled, so one object built this way serves either use.
        this.position = a;
        this.offset = a;
        this.step = b;
        this.x = a;
        this.y = b;
    }

    /** The segment from (startX, startY) to (endX, endY). */
    public ScrollState(int startX, int startY, int endX, int endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        // A segment's current point starts at its start.
        this.x = startX;
        this.y = startY;
    }
}
