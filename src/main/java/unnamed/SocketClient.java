/*
 * Holds one socket connection, its streams and its XOR cipher state. connect starts a ConnectTask
 * unless an attempt is running or a connection is up. queuePacket only appends to the queue's item
 * list, while sendPacket writes one frame straight to the output stream. readPacket reads a
 * length-prefixed body from the input, and disconnect clears the key, both key positions, the
 * queue and the streams.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

public final class SocketClient implements PacketChannel {

    public void connect(String url) {
        if (connected || connecting)
            return;
        encrypted = false;
        socket = null;
        thread = new Thread(new ConnectTask(this, url));
        thread.start();
    }

    public void queuePacket(Packet pkt) {
        queue.items.addElement(pkt);
    }

    public void send(Packet pkt) {
        queuePacket(pkt);
    }

    /**
     * Frame: type byte, then the body length as two big-endian bytes, then the body; when
     * encrypted, every byte, the type included, is XORed with the next key byte. An unencrypted
     * 3-byte body goes out as type, 0x00, 0x03, body. The method is synchronized so frames from
     * different threads don't interleave and keyPos advances in frame order.
     */
    synchronized void sendPacket(Packet packet) {
        byte[] data = packet.buffer.toByteArray();

        try {
            if (encrypted) {
                output.writeByte(encryptByte(packet.type));
            } else {
                output.writeByte(packet.type);
            }

            if (data != null) {
                int size = data.length;
                if (encrypted) {
                    output.writeByte(encryptByte((byte) (size >> 8)));
                    output.writeByte(encryptByte((byte) (size)));
                } else {
                    output.writeShort(size);
                }
                if (encrypted) {
                    for (int i = 0; i < data.length; i++) {
                        data[i] = encryptByte(data[i]);
                    }
                }
                output.write(data);
            } else {
                output.writeShort(0);
            }
            output.flush();

        } catch (Exception e) {
            e.printStackTrace();
            // A failed write loses the connection: told as ReceiveLoop tells a failed read.
            if (connected && !connecting) {
                disconnect();
                handler.onDisconnected();
            }
        }
    }

    private byte encryptByte(byte b) {
        // XORs with cipherKey[keyPos] and advances keyPos, wrapping at the key length: a 4-byte
        // key is used at positions 0, 1, 2, 3, 0 and so on.
        byte ret = (byte) ((b &0xFF ^ (cipherKey[keyPos++]&0xFF)) );
        if (keyPos >= cipherKey.length) keyPos %= cipherKey.length;
        return ret;
    }

    /**
     * Used internally for closing connection and cleaning up
     */
    void disconnect() {
        // Clearing the key and both positions makes the next connection start its keystreams from
        // position 0.
        cipherKey = null; // reset in-memory key.
        keyIndex = 0;
        keyPos = 0;
        queue.items.removeAllElements(); // what was queued for this connection dies with it
        try {
            connected = false;
            connecting = false;

            if (socket != null) {
                socket.close();
                socket = null;
            }

            if (output != null) {
                output.close();
                output = null;
            }

            if (input != null) {
                input.close();
                input = null;
            }

            receiveThread = null;

            System.gc();

        } catch (Exception disconnectException) {
            disconnectException.printStackTrace();
        }

    }

    public byte[] cipherKey = null;

    private byte keyIndex;

    DataOutputStream output;
    public DataInputStream input;
    public GameHandler handler;
    public boolean connected;
    public boolean connecting;
    SocketConnection socket;
    final PacketQueue queue = new PacketQueue(this);
    private Thread thread;
    public Thread receiveThread;
    public int bytesRead;
    boolean encrypted;
    private byte keyPos;
    long lastActivity;
    public static boolean timedOut;

    public SocketClient() {
    }

    static byte nextKeyByte(SocketClient sc, byte b) {
        // The same XOR keystream for incoming bytes, but with its own position keyIndex, so the
        // send and receive streams advance independently.
        byte ret =(byte) ((b & 0xFF ^ (sc.cipherKey[sc.keyIndex++]&0xFF)) );

        if (sc.keyIndex >= sc.cipherKey.length) sc.keyIndex %= sc.cipherKey.length;
        return ret;
    }

    static Packet readPacket(SocketClient client, byte type) throws IOException {
        // The type byte has already been read by the caller; incoming sizes are 4-byte ints, while
        // outgoing sizes are 2 bytes.
        int size = client.input.readInt();

        System.out.println("SIZE INT =  "+size );
        byte [] buffer = new byte[size];
        int read = 0;
        int totalRead = 0;
        // Loops until size bytes have arrived or read returns -1; a body cut short throws
        // EOFException.
        while (!(read == -1 || totalRead >= size)) {
            if ((read = client.input.read(buffer, totalRead, size - totalRead)) > 0) {
                totalRead += read;
            }
        }
        if (totalRead < size) {
            throw new EOFException();
        }

        // The extra 5 counts the type byte and the 4-byte size.
        client.bytesRead += totalRead + 5;

        return new Packet(type,buffer);
    }
}
