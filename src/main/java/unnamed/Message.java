package unnamed;

/**
 * A packet under the name most screens use. Message() is the login message, which the caller
 * builds without a command id: it goes out as PacketRouter.LOGIN.
 */
public class Message extends Packet {

    public Message() {
        super(PacketRouter.LOGIN);
    }

    /**
     * Every other message names its command id here.
     */
    public Message(byte type) {
        super(type);
    }
}
