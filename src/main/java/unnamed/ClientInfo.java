package unnamed;

/**
 * The client's agent text, read from /agent.txt when connecting and sent to the server as
 * message 127.
 */
public final class ClientInfo {
    /**
     * Starts as an empty string rather than null.
     */
    public static String agent = "";
}
