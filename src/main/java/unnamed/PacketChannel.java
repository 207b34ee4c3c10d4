package unnamed;

/**
 * Where the senders put their packets (SocketClient). queuePacket, send and sendMessage are one
 * job: the packet waits in the send queue until the queue thread writes it.
 */
public interface PacketChannel {

    void queuePacket(Packet pkt);

    void send(Packet pkt);

    void sendMessage(Message msg);
}
