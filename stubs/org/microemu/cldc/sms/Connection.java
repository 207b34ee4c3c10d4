/*
 * Stand-in for the SMS service behind Connector.open("sms://..."): MicroEmulator looks up this
 * class by name for the sms protocol. Sending an SMS here is a purchase, so the stand-in answers
 * unpaid: send() fails, and the game runs its failure command. Only a test's own call to
 * setPaid(true) makes a send go through. Not part of the MIDlet's jar.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private static boolean paid;

    private String address;

    /** For tests only: whether the next sends are paid for. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        if (!"text".equals(type)) {
            throw new IllegalArgumentException("unsupported message type: " + type);
        }
        Text message = new Text();
        message.address = address;
        return message;
    }

    public void send(Message msg) throws IOException {
        if (msg == null) {
            throw new NullPointerException();
        }
        if (!paid) {
            throw new IOException("SMS not sent: unpaid");
        }
    }

    /**
     * Does nothing, so a later send still works. JSR-120 throws IOException on a send over a
     * closed connection.
     */
    public void close() {
    }

    private static final class Text implements TextMessage {
        String address;
        String text;

        public void setAddress(String addr) {
            address = addr;
        }

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
