package unnamed;

/**
 * One private chat line that reaches the inbox (GameCommands.addPrivateMessage): who sent it and
 * what.
 */
public final class PrivateMessage {

    public int fromId;
    public String fromName;
    public String text;

    /**
     * The constructor stores the three values as given, with no checks.
     */
    public PrivateMessage(int fromId, String fromName, String text) {
        this.fromId = fromId;
        this.fromName = fromName;
        this.text = text;
    }
}
