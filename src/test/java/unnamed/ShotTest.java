package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.GameData;

/** A shot as the server sends it, flown by the battle's own tick, carves the ground where it ends. */
class ShotTest {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private GameScreen pane;

    @BeforeAll
    static void setUp() {
        EmulatorSetup.start();
        new coreLG.TerrainMidlet();
    }

    /** The map images stay cached across battles; the next test's battle starts with none. */
    @AfterAll
    static void dropCachedImages() throws ReflectiveOperationException {
        Field cache = MapObjectManager.class.getDeclaredField("imageCache");
        cache.setAccessible(true);
        ((Vector) cache.get(null)).removeAllElements();
    }

    /** Hands what was written to the pane's router as a message from the server. */
    private void send(byte type) {
        pane.layoutA.onMessage(new Packet(type, bytes.toByteArray()));
        bytes.reset();
    }

    private void data(int kind, byte[] blob) throws IOException {
        out.writeByte(kind);
        out.writeByte(1);
        out.writeInt(blob.length);
        out.write(blob);
        send(PacketRouter.DATA);
    }

    @Test
    void aBulletFollowsItsPathAndCarvesTheGroundWhereItEnds() throws IOException {
        pane = new GameScreen(0, 0, 0, 240, 320, null);
        pane.dialogPanel = new PaneController(pane);
        pane.dialogPanel.setup();
        out.write(GameData.tables(GameData.GUN_OWNED));
        send(PacketRouter.TABLES);
        data(0, GameData.mapTable());
        data(1, GameData.equipment());
        data(2, GameData.levels());
        data(4, GameData.unitPack());
        pane.menuState.saveCredentials();

        // a practice battle on map 0: the player on seat 0, the enemy on seat 1
        out.writeByte(0);
        out.writeByte(8);
        for (int seat = 0; seat < 8; seat++) {
            int x = seat == 0 ? 100 : seat == 1 ? 600 : -1;
            out.writeShort(x);
            out.writeShort(x < 0 ? 0 : GameData.groundY(0, x));
            out.writeShort(100);
        }
        for (int i = 0; i < 5; i++) {
            out.writeShort(0);
        }
        send(PacketRouter.PRACTICE);
        MapObjectManager map = pane.mapLayer.mapView;
        for (int i = 0; i < map.objects.size(); i++) {
            int id = ((Boss) map.objects.elementAt(i)).id;
            byte[] png = GameData.mapObjectImage(id);
            out.writeByte(2);
            out.writeByte(id);
            out.writeInt(png.length);
            out.write(png);
            send(PacketRouter.MAP_ICON);
        }
        assertSame(pane.mapLayer, pane.mainMenu);

        // seat 0 fires a plain shell (type 0) along ten points, the last one just inside the ground
        int endX = 300;
        int endY = GameData.groundY(0, endX) + 4;
        short[] xs = new short[10];
        short[] ys = new short[10];
        out.write(new byte[] {0, 0});
        out.writeShort(100);
        out.writeShort(GameData.groundY(0, 100));
        out.writeShort(45);
        out.write(new byte[] {1, 0, 0, 1});
        out.writeShort(10);
        for (int i = 0; i < 10; i++) {
            xs[i] = (short) (100 + (endX - 100) * (i + 1) / 10);
            ys[i] = (short) (endY - 60 + 6 * (i + 1));
            out.writeShort(xs[i]);
            out.writeShort(ys[i]);
        }
        send(PacketRouter.PRACTICE_FIRE);
        assertTrue(map.hitsObject(endX, endY), "solid before the shot");

        pane.mainMenu.update();
        // the tracker has spawned the shot's bullet; each tick moves it to the next point
        Bullet bullet = (Bullet) pane.mapLayer.menuView.bullets.elementAt(0);
        for (int i = 0; i < 10; i++) {
            pane.mainMenu.update();
            assertEquals(xs[i], bullet.posX);
            assertEquals(ys[i], bullet.posY);
        }
        pane.mainMenu.update();
        assertFalse(map.hitsObject(endX, endY), "carved where the bullet ended");
        assertTrue(map.hitsObject(endX, endY + 30), "solid below the crater");
    }
}
