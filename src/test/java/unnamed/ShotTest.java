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

/**
 * A shot as the server sends it, flown by the battle's own tick: it carves the ground where it ends, a
 * many-bullet shot takes its own rows, a type 28 missile waits at its end before its rockets; and the
 * battle's end banner after a loss.
 */
class ShotTest {
    /**
     * One buffer builds every message. send resets it, so each packet holds only what was written
     * since the last one.
     */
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
        pane.router.onMessage(new Packet(type, bytes.toByteArray()));
        bytes.reset();
    }

    private void data(int kind, byte[] blob) throws IOException {
        out.writeByte(kind);
        out.writeByte(1);
        out.writeInt(blob.length);
        out.write(blob);
        send(PacketRouter.DATA);
    }

    /** A practice battle on map 0, built from the server's messages: the player on seat 0, the enemy on seat 1. */
    private MapObjectManager practiceBattle() throws IOException {
        pane = new GameScreen(0, 0, 0, 240, 320, null);
        pane.dialogPanel = new PaneController(pane);
        pane.dialogPanel.setup();
        // The tables and data blocks come first; the practice message then builds the battle on
        // them.
        out.write(GameData.tables(GameData.GUN_OWNED));
        send(PacketRouter.TABLES);
        data(0, GameData.mapTable());
        data(1, GameData.equipment());
        data(2, GameData.levels());
        data(4, GameData.unitPack());
        pane.commands.saveCredentials();

        // a practice battle on map 0: the player on seat 0, the enemy on seat 1
        out.writeByte(0);
        // Eight seats. x -1 marks an empty seat, with y 0; seats 0 and 1 stand on the ground at
        // 100 and 600.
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
        // One image per map object. They are sent after the practice message, which creates the
        // objects.
        for (int i = 0; i < map.objects.size(); i++) {
            int id = ((MapObject) map.objects.elementAt(i)).id;
            byte[] png = GameData.mapObjectImage(id);
            out.writeByte(2);
            out.writeByte(id);
            out.writeInt(png.length);
            out.write(png);
            send(PacketRouter.MAP_ICON);
        }
        assertSame(pane.mapLayer, pane.currentScreen);
        return map;
    }

    /** Seat 0 fires: the bullet type, its shots and variant, then one path per row. */
    private void fire(int bullet, int shots, int variant, short[][] xs, short[][] ys) throws IOException {
        // Seat 0 and the bullet type, then the shot's start at seat 0's spot and a value of 45.
        out.write(new byte[] {0, (byte) bullet});
        out.writeShort(100);
        out.writeShort(GameData.groundY(0, 100));
        out.writeShort(45);
        // The last byte is the row count; each row then brings its point count and points.
        out.write(new byte[] {(byte) shots, (byte) variant, 0, (byte) xs.length});
        for (int r = 0; r < xs.length; r++) {
            out.writeShort(xs[r].length);
            for (int i = 0; i < xs[r].length; i++) {
                out.writeShort(xs[r][i]);
                out.writeShort(ys[r][i]);
            }
        }
        send(PacketRouter.PRACTICE_FIRE);
    }

    @Test
    void aBulletFollowsItsPathAndCarvesTheGroundWhereItEnds() throws IOException {
        MapObjectManager map = practiceBattle();

        // seat 0 fires a plain shell (type 0) along ten points, the last one just inside the ground
        int endX = 300;
        // Four pixels below the ground line. x runs 120, 140, … 300; y climbs in steps of 6 from
        // endY - 54 to endY.
        int endY = GameData.groundY(0, endX) + 4;
        short[] xs = new short[10];
        short[] ys = new short[10];
        for (int i = 0; i < 10; i++) {
            xs[i] = (short) (100 + (endX - 100) * (i + 1) / 10);
            ys[i] = (short) (endY - 60 + 6 * (i + 1));
        }
        fire(0, 1, 0, new short[][] {xs}, new short[][] {ys});
        assertTrue(map.hitsObject(endX, endY), "solid before the shot");

        // The first tick spawns the bullet without moving it.
        pane.currentScreen.update();
        // the tracker has spawned the shot's bullet; each tick moves it to the next point
        Bullet bullet = (Bullet) pane.mapLayer.bulletTracker.bullets.elementAt(0);
        for (int i = 0; i < 10; i++) {
            pane.currentScreen.update();
            assertEquals(xs[i], bullet.posX);
            assertEquals(ys[i], bullet.posY);
        }
        // One tick past the last point makes the impact.
        pane.currentScreen.update();
        assertFalse(map.hitsObject(endX, endY), "carved where the bullet ended");
        assertTrue(map.hitsObject(endX, endY + 30), "solid below the crater");
    }

    /** Paths of three points in the air, one per row; row r starts at x 150 + 10 r. */
    private static short[][][] rows(int rows) {
        // path[0] holds xs and path[1] ys; e.g. row 3 is x 180, 185, 190 at y 100, 105, 110.
        short[][][] path = new short[2][rows][3];
        for (int r = 0; r < rows; r++) {
            for (int i = 0; i < 3; i++) {
                path[0][r][i] = (short) (150 + 10 * r + 5 * i);
                path[1][r][i] = (short) (100 + 5 * i);
            }
        }
        return path;
    }

    @Test
    void twoSevenBulletShotsOfType2ReadFourteenDifferentRows() throws IOException {
        practiceBattle();
        // type 2, two shots, variant 1: seven bullets a shot, each on its own row
        short[][][] path = rows(14);
        fire(2, 2, 1, path[0], path[1]);
        BulletTracker tracker = pane.mapLayer.bulletTracker;
        pane.currentScreen.update();
        for (int shot = 0; shot < 2; shot++) {
            // the second shot starts on the tick the first one's last bullet lands
            for (int ticks = 0; tracker.shotsLeft > 1 - shot && ticks < 20; ticks++) {
                pane.currentScreen.update();
            }
            assertEquals(7, tracker.bullets.size());
            for (int i = 0; i < 7; i++) {
                // Row 7 * shot + i, e.g. shot 1 bullet 0 reads row 7 at x 220.
                assertEquals(150 + 10 * (7 * shot + i), ((Bullet) tracker.bullets.elementAt(i)).xs[0], "shot " + shot + " bullet " + i);
            }
        }
    }

    @Test
    void aType28MissileWaitsAtItsPathsEndThenLetsOutThirteenRockets() throws IOException {
        practiceBattle();
        short[][][] path = rows(14);
        fire(28, 1, 0, path[0], path[1]);
        Vector bullets = pane.mapLayer.bulletTracker.bullets;
        pane.currentScreen.update();
        Bullet missile = (Bullet) bullets.elementAt(0);
        assertEquals(28, missile.type);
        // three ticks to its last point, then it waits there 20 ticks before it explodes
        for (int i = 0; i < 3 + 19; i++) {
            pane.currentScreen.update();
        }
        assertTrue(bullets.contains(missile), "still waiting at the end of its path");
        // The last point of row 0: x 160.
        assertEquals(path[0][0][2], missile.posX);
        pane.currentScreen.update();
        pane.currentScreen.update();
        assertEquals(13, bullets.size());
        for (int i = 0; i < 13; i++) {
            assertEquals(29, ((Bullet) bullets.elementAt(i)).type);
        }
    }

    @Test
    void aLossFreezesEveryUnitAndTheOtherSidesUnitsCelebrate() throws IOException {
        practiceBattle();
        // the result the server's end message carries for a loss (PacketRouter END): 2
        pane.mapLayer.showStatus((byte) 2, 0);
        Gunner[] units = pane.mapLayer.unitManager.players;
        assertEquals(Strings.defeatText(), pane.mapLayer.statusText);
        assertFalse(units[0].canMove);
        assertFalse(units[1].canMove);
        assertEquals(7, units[1].state, "the winner's pose");
        assertFalse(units[0].state == 7);
    }
}
