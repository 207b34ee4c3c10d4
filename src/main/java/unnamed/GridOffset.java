package unnamed;

/**
 * Offset of the 16 px icon inside a grid cell: the same values CardListScreen sets in offsetX2 and
 * offsetY (9, 5 for the 40 px pointer cells, 0 for the 20 px keypad cells).
 */
public final class GridOffset {

    /**
     * Set once at class load, so hasPointer must already be known when this class is first used.
     */
    public static int x = GameCanvas.hasPointer ? 9 : 0;
    public static int y = GameCanvas.hasPointer ? 5 : 0;
}
