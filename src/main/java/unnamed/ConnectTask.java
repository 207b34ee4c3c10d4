/*
 * Opens a socket connection on its own thread and wires it into the client. It resets the shared
 * timeout flag, starts a watchdog, opens the data streams, starts the queue's thread and a receive
 * loop, sends a first packet of type -27, then tells the handler it is connected. If any step
 * throws, it waits half a second and then, unless the watchdog already reported a timeout,
 * disconnects and reports the failed connection.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

final class ConnectTask implements Runnable {
    ConnectTask(SocketClient client, String address) {
        this.client = client;
        this.address = address;
    }

    public final void run() {
        SocketClient.timedOut = false;

        (new Thread(new TimeoutWatchdog(this))).start();
        this.client.connecting = true;
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        // connected goes true before the socket is even opened, so a second connect call returns
        // early while this attempt is still running.
        this.client.connected = true;

        try {
            String url = this.address;
            System.out.println(">" + url + "<");

            this.client.socket = (SocketConnection) Connector.open(url);
            this.client.output = ((OutputConnection) this.client.socket).openDataOutputStream();
            this.client.input = ((InputConnection) this.client.socket).openDataInputStream();
            new Thread(this.client.queue).start();
            this.client.receiveThread = new Thread(new ReceiveLoop(this.client));
            this.client.receiveThread.start();
            this.client.lastActivity = System.currentTimeMillis();
            this.client.sendPacket(new Packet((byte) -27));
            // connecting is cleared only after the first packet is written; the watchdog checks
            // this flag, so clearing it here marks the attempt as finished.
            this.client.connecting = false;
            this.client.handler.onConnected();
        } catch (Exception e) {
            try {
                // When the watchdog times out it closes the socket before it sets timedOut, so the
                // failure can land here first; the pause lets the flag be set before it is
                // checked, so the failure is reported only once.
                Thread.sleep(500L);
            } catch (InterruptedException e1) {
            }

            if (!SocketClient.timedOut) {
                System.out.println("cannot connect to " + this.address);

                if (this.client.handler != null) {
                    this.client.disconnect();
                    this.client.handler.onConnectFailed();
                }
            }

        }
    }

    private final String address;
    final SocketClient client;

}
