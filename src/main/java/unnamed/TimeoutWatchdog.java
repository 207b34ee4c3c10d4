/*
 * Waits 20 seconds; if the attempt is still marked connecting, it closes the socket, sets the
 * shared timedOut flag and reports a failed connection to the handler.
 */
package unnamed;

final class TimeoutWatchdog implements Runnable {

    private ConnectTask connectTask;

    TimeoutWatchdog(ConnectTask connectTask) {
        this.connectTask = connectTask;
    }

    public final void run() {
        try {
            Thread.sleep(20000L);
        } catch (InterruptedException e) {
        }

        // ConnectTask clears connecting on success and disconnect clears it on failure, so a
        // finished attempt is left alone.
        if (this.connectTask.client.connecting) {
            try {
                this.connectTask.client.socket.close();
            } catch (Exception e) {
            }

            System.out.println("TIMEOUT");
            SocketClient.timedOut = true;
            this.connectTask.client.connecting = false;
            this.connectTask.client.connected = false;
            this.connectTask.client.handler.onConnectFailed();
        }

    }

}
