package unnamed;

/**
 * One row of the room list (ItemListScreen2): the room id, its note (empty shows the number), the
 * mode icon, the players current/max, the stake, and whether joining asks for a password.
 */
public final class ListItem {

    public byte id;
    public String note = "";
    public int iconIndex;
    public int current;
    public int max;
    public int amount;
    public boolean hasOptions;
}
