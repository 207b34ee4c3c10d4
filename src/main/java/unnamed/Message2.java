package unnamed;

/**
 * One private chat line that reaches the inbox (GameCommands.addEntry): who sent it and what.
 */
public final class Message2 {

    public int fromId;
    public String fromName;
    public String text;

    public Message2(int fromId, String fromName, String text) {
        this.fromId = fromId;
        this.fromName = fromName;
        this.text = text;
    }
}
