package unnamed;

import java.io.DataInputStream;

/**
 * The read thread ConnectTask starts. Each server frame is [cmd: 1 byte][len: 4 bytes][payload];
 * once the key has arrived only the command byte is XORed (nextKeyByte), the rest is plain, as
 * readPacket reads it. Every message goes to the router on this thread, in order.
 */
final class ReceiveLoop implements Runnable {

    private final SocketClient client;

    ReceiveLoop(SocketClient client) {
        this.client = client;
    }

    public final void run() {
        DataInputStream input = this.client.input;
        try {
            // Comparing client.input with the local copy also ends the loop once another
            // connection replaces the stream, so two loops never read one stream.
            while (this.client.connected && this.client.input == input) {
                byte type = input.readByte();
                if (this.client.encrypted) {
                    type = SocketClient.nextKeyByte(this.client, type);
                }
                Packet packet = SocketClient.readPacket(this.client, type);
                // lastActivity is stamped only after a whole frame has been read.
                this.client.lastActivity = System.currentTimeMillis();
                this.client.handler.onMessage(packet);
            }
        } catch (Exception e) {
            // A stream closed by disconnect() ends the loop quietly; a lost connection is told.
            if (this.client.connected && this.client.input == input) {
                System.out.println("connection lost");
                this.client.disconnect();
                this.client.handler.onDisconnected();
            }
        }
    }
}
