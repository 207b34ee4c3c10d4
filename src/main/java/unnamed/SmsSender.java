/*
 * Sends one text message on whichever thread runs it, then reports the outcome by executing one of
 * two Commands. The address both opens the connection and addresses the message, and the
 * connection is closed whenever one was opened.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender
        implements Runnable {

    private final String address;
    private final String text;
    private final Command onSuccess;
    private final Command onFailure;

    public SmsSender(String address, String text, Command onSuccess,
            Command onFailure) {
        this.address = address;

        this.text = text;

        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    public final void run() {
        MessageConnection msgconn = null;
        TextMessage txtmsg;
        try {
            (txtmsg = (TextMessage) (msgconn = (MessageConnection) Connector.open(address)).newMessage("text")).setAddress(address);
            txtmsg.setPayloadText(text);
            msgconn.send(txtmsg);
            onSuccess.execute();
        } catch (Exception e) {
            onFailure.execute();
        } finally {
            try {
                if (msgconn != null)
                    msgconn.close();
            } catch (Exception e) {
            }
        }
    }
}
