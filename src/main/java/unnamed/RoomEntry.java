package unnamed;

/**
 * One row of the room list (RoomListScreen): the room id, its note (empty shows the number), the
 * mode icon, the players current/max, the stake, and whether joining asks for a password.
 */
public final class RoomEntry {

    public byte id;
    /**
     * note starts as "", so a row without a note shows the prefix and id.
     */
    public String note = "";
    public int iconIndex;
    public int current;
    public int max;
    public int stake;
    public boolean hasPassword;
}
