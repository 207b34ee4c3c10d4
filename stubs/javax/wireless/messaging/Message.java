/*
 * Stand-in for the JSR-120 (Wireless Messaging API) interface javax.wireless.messaging.Message,
 * which no package registry serves; written from the specification, with only the member the
 * game calls. Not part of the MIDlet's jar.
 */
package javax.wireless.messaging;

public interface Message {

    void setAddress(String addr);
}
