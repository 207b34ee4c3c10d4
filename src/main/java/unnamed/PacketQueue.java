package unnamed;

import java.util.Vector;

import javax.microedition.io.SocketConnection;

/**
 * The send thread ConnectTask starts: writes the queued packets in order through sendPacket. It
 * holds them back until the server's key has arrived, so the only plain frame is -27 and every
 * later one is XORed; it ends when its socket is closed.
 */
final class PacketQueue implements Runnable {

    final Vector items = new Vector();
    private final SocketClient client;

    PacketQueue(SocketClient client) {
        this.client = client;
    }

    public final void run() {
        // The socket is read only once. When the client moves to another socket or drops the
        // connection, this thread ends.
        SocketConnection socket = this.client.socket;
        while (this.client.connected && this.client.socket == socket) {
            // Nothing leaves before the key has set encrypted. Until then, and while the queue is
            // empty, the thread polls every 20 ms.
            if (this.client.encrypted && this.items.size() > 0) {
                // Packets are taken oldest first, so they go out in the order they were queued.
                Packet packet = (Packet) this.items.elementAt(0);
                this.items.removeElementAt(0);
                this.client.sendPacket(packet);
            } else {
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
