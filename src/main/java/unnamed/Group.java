package unnamed;

/**
 * A group of the equipment catalogue: one unit type, whose children are the Categories of its
 * parts.
 */
public final class Group extends Category {
    public short flags;

    /**
     * The id is a byte, so group ids range from -128 to 127.
     */
    public Group(byte id) {
        super(id);
    }
}
