/*
 * Checks the client's socket protocol against a loopback ServerSocket that plays the server. Each
 * test builds a pane, makes it connect, and answers its opening -27 frame with a key. After that
 * the client XORs every byte it sends with the key bytes in turn, while only the command byte of a
 * server frame is keyed. Client frames are read as [cmd][2-byte length][payload] and server frames
 * are written as [cmd][4-byte length][payload]. The pane handles server frames asynchronously, so
 * results are polled with waitFor before asserting. The last test also serves the server address
 * from a local HttpServer.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import coreLG.TerrainMidlet;

class SocketClientTest {
    @BeforeAll
    static void startEmulator() {
        EmulatorSetup.start();
        new TerrainMidlet();
    }

    /** A pane as GameCanvas.initPanes builds it. */
    static GameScreen pane() {
        GameScreen game = new GameScreen(0, 0, 0, 240, 320, null);
        game.dialogPanel = new PaneController(game);
        game.dialogPanel.setup();
        return game;
    }

    /**
     * Returns quietly when the time runs out; the assertion that follows reports the failure. The
     * condition is checked every 10 ms.
     */
    static void waitFor(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    void theKeyArrivesAndMessagesCrossTheFramingBothWays() throws Exception {
        // Port 0 takes any free port, and the backlog of 1 is enough for the single client
        // connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            GameScreen game = pane();
            game.socket.connect("socket://127.0.0.1:" + server.getLocalPort());
            // queued before the key exists: it must wait for it and leave keyed
            game.dataStore.sendPing();
            try (Socket peer = server.accept()) {
                peer.setSoTimeout(5000);
                DataInputStream in = new DataInputStream(peer.getInputStream());
                DataOutputStream out = new DataOutputStream(peer.getOutputStream());
                // read() gives the byte unsigned, so -27 arrives as 0xE5; the short that follows
                // is the empty payload's length.
                assertEquals(0xE5, in.read(), "-27 comes first, plain");
                assertEquals(0, in.readShort());
                byte[] key = {5, 77, -3};
                out.write(0xE5);
                // The payload length 4 is one count byte plus the three key bytes.
                out.writeInt(1 + key.length);
                out.write(key.length);
                out.write(key);
                out.flush();
                // client -> server: every byte of the frame XORed with the running key
                assertEquals(6, in.read() ^ 5, "the ping's command");
                assertEquals(0, in.read() ^ 77, "length high");
                assertEquals(0, in.read() ^ 0xFD, "length low");
                // server -> client: only the command byte is keyed, the length and payload are plain
                out.write(PacketRouter.TEXT ^ key[0]);
                out.writeInt(7);
                out.writeUTF("Hello");
                out.flush();
                waitFor(5000, () -> game.activeDialog == game.dialogHandler && "Hello".equals(game.dialogHandler.text));
                assertEquals("Hello", game.dialogHandler.text);
                assertEquals(game.dialogHandler, game.activeDialog);
            }
        }
    }

    /** Accepts the pane's connection and answers its -27 with the key {0}: every frame then reads plain. */
    static Socket keyed(ServerSocket server, GameScreen game) throws Exception {
        game.socket.connect("socket://127.0.0.1:" + server.getLocalPort());
        Socket peer = server.accept();
        peer.setSoTimeout(5000);
        DataInputStream in = new DataInputStream(peer.getInputStream());
        assertEquals(0xE5, in.read());
        assertEquals(0, in.readShort());
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());
        out.write(0xE5);
        out.writeInt(2);
        // Count 1, then the single key byte 0. XOR with 0 leaves every byte unchanged, so later
        // frames read plain in both directions.
        out.write(new byte[] {1, 0});
        out.flush();
        return peer;
    }

    /** Skips the client's frames up to the first one of command cmd; returns its payload. */
    static DataInputStream frame(Socket peer, int cmd) throws Exception {
        DataInputStream in = new DataInputStream(peer.getInputStream());
        for (;;) {
            int type = in.read();
            // The type from read() is 0..255, so cmd must be given unsigned. Frames of other
            // commands are read and dropped. If no matching frame comes, the 5 s socket timeout
            // ends the loop with an exception.
            byte[] payload = new byte[in.readUnsignedShort()];
            in.readFully(payload);
            if (type == cmd) {
                return new DataInputStream(new ByteArrayInputStream(payload));
            }
        }
    }

    static void send(Socket peer, int type, ByteArrayOutputStream payload) throws Exception {
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());
        out.write(type);
        out.writeInt(payload.size());
        payload.writeTo(out);
        out.flush();
    }

    @Test
    void theFoundPlayerIsAddedByHisIdAndALinkCarriesTheUserName() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            GameScreen game = pane();
            game.toolbarA.inputField.setText("found1");
            // This name is what must replace @username in the offered link.
            game.levelData.username = "hunter";
            try (Socket peer = keyed(server, game)) {
                // the players found (36), one of them the name typed: the client asks to add him by his id (42)
                PlayerRecord found = new PlayerRecord();
                // frame 42 must carry exactly this id.
                found.iddb = 4321;
                found.label = "found1";
                Vector<PlayerRecord> list = new Vector<>();
                list.addElement(found);
                game.commands.addFoundFriend(list);
                assertEquals(4321, frame(peer, 42).readInt());
                // 44: the link offered has the user's name in place of @username
                ByteArrayOutputStream link = new ByteArrayOutputStream();
                DataOutputStream l = new DataOutputStream(link);
                l.writeUTF("Top up?");
                l.writeUTF("http://127.0.0.1/topup?user=@username");
                l.writeByte(2);
                send(peer, PacketRouter.OPEN_LINK, link);
                waitFor(5000, () -> "Top up?".equals(game.dialogHandler.text));
                // The dialog's left command holds an Object[] whose first element is the link
                // after substitution.
                assertEquals("http://127.0.0.1/topup?user=hunter",
                        ((Object[]) game.dialogHandler.leftCommand.payload)[0]);
            }
        }
    }

    @Test
    void theServersAddressIsReadWithOrWithoutALengthAndABadOneIsAFailure() throws Exception {
        // A one-element array lets the handler lambda see the body swapped in later. The first
        // body starts with "no" and is sent with a fixed length. The address body is sent with
        // length 0, which HttpServer sends chunked.
        String[] body = {"no address\n"};
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/srvip/army2.txt", exchange -> {
            byte[] bytes = body[0].getBytes("UTF-8");
            boolean sized = body[0].startsWith("no");
            exchange.sendResponseHeaders(200, sized ? bytes.length : 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // unsized: chunked, in two pieces
                out.write(bytes, 0, 5);
                out.flush();
                out.write(bytes, 5, bytes.length - 5);
            }
        });
        http.start();
        // Points the client's address lookup at the local HTTP server; the finally block clears it
        // so other tests are unaffected.
        System.setProperty("server", "127.0.0.1:" + http.getAddress().getPort());
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // accept() gives up after 5 s instead of hanging if the client never connects.
            server.setSoTimeout(5000);
            GameScreen game = pane();
            game.commands.fetchServerAddress();
            // The assertion follows at once, so the failure dialog must be shown before
            // fetchServerAddress returns; "no address" is not a host:port.
            assertEquals(Strings.connectionFailed(), game.dialogHandler.text);
            body[0] = "127.0.0.1:" + server.getLocalPort() + "\n";
            game.commands.fetchServerAddress();
            try (Socket peer = server.accept()) {
                peer.setSoTimeout(5000);
                // The -27 handshake byte on this socket shows that the client connected to the
                // port it read from the body.
                assertEquals(0xE5, peer.getInputStream().read(), "connected to the address read");
            }
        } finally {
            System.clearProperty("server");
            http.stop(0);
        }
    }
}
