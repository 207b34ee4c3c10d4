package unnamed;

/**
 * The screen side of the connection (GameCommands): what the router shows when the socket
 * cannot be opened or is lost.
 */
public interface ConnectionListener {

    /**
     * The router calls this when the socket cannot be opened.
     */
    void showConnectFailed();

    void returnToLogin();
}
