package unnamed;

/**
 * One row of the mission list (MissionListScreen). A level bound of -1 is absent.
 */
public final class MissionEntry {

    /**
     * The id is one byte on the wire; the level bounds and timeLeft are ints.
     */
    public byte id;
    public String title = "";
    public int level;
    public int minLevel = -1;
    public int maxLevel = -1;
    public int timeLeft;
}
