package unnamed;

/**
 * Where the senders put their packets (SocketClient). queuePacket and send are one job: the
 * packet waits in the send queue until the queue thread writes it.
 */
public interface PacketChannel {

    /**
     * This returns once the packet is queued; the queue thread writes it later.
     */
    void queuePacket(Packet pkt);

    void send(Packet pkt);
}
