package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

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

    static void waitFor(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    void theKeyArrivesAndMessagesCrossTheFramingBothWays() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            GameScreen game = pane();
            game.layoutB.connect("socket://127.0.0.1:" + server.getLocalPort());
            // queued before the key exists: it must wait for it and leave keyed
            game.dataStore.sendPing();
            try (Socket peer = server.accept()) {
                peer.setSoTimeout(5000);
                DataInputStream in = new DataInputStream(peer.getInputStream());
                DataOutputStream out = new DataOutputStream(peer.getOutputStream());
                assertEquals(0xE5, in.read(), "-27 comes first, plain");
                assertEquals(0, in.readShort());
                byte[] key = {5, 77, -3};
                out.write(0xE5);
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
}
