package unnamed;

/**
 * The router side of the socket (PacketRouter): the connect callbacks of ConnectTask and
 * TimeoutWatchdog, and what the receive thread hands on.
 */
public interface GameHandler {

    void onConnected();

    void onConnectFailed();

    /**
     * Runs on the receive thread, once for each packet it hands on.
     */
    void onMessage(Packet packet);

    void onDisconnected();
}
