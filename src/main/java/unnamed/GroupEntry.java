package unnamed;

/**
 * One row of the grouped list (GroupedListScreen). A header row has id -1 and only its group.
 */
public final class GroupEntry {

    public byte id;
    public byte group;
    public String note;
    /**
     * Every row starts at -1, header rows included, until a level is set.
     */
    public int level = -1;

    public GroupEntry(byte group) {
        this.id = -1;
        this.group = group;
    }
}
