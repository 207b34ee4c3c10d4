package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One message of the socket protocol: a command byte and its payload. An outgoing packet is
 * written through out (also called writer) into buffer; an incoming one is read through stream.
 */
public class Packet {

    public byte type;
    public ByteArrayOutputStream buffer;
    public DataOutputStream out;
    /**
     * writer and out are one stream under two names.
     */
    public DataOutputStream writer;
    public byte[] data;
    public DataInputStream stream;

    public Packet(byte type) {
        this.type = type;
        // The buffer grows as the payload is written; nothing is sent from here.
        this.buffer = new ByteArrayOutputStream();
        this.out = new DataOutputStream(this.buffer);
        this.writer = this.out;
    }

    /**
     * An incoming packet has no buffer and no out, so close only closes stream.
     */
    public Packet(byte type, byte[] data) {
        this.type = type;
        this.data = data;
        this.stream = new DataInputStream(new ByteArrayInputStream(data));
    }

    public final DataOutputStream writer() {
        return this.out;
    }

    /**
     * The sender is done with the packet. It may still wait in the send queue, so the buffer is
     * kept: only the written bytes are flushed into it and the read side is closed.
     */
    public final void close() {
        // A failed flush or close is not passed to the caller.
        try {
            if (this.out != null) {
                this.out.flush();
            }
            if (this.stream != null) {
                this.stream.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * finish, cleanup and release are all close.
     */
    public final void finish() {
        close();
    }

    public final void cleanup() {
        close();
    }

    public final void release() {
        close();
    }
}
