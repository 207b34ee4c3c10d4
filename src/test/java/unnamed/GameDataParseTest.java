package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.GameData;

/** The data the server sends, cached as the router stores it, loads through the client's own parsers. */
class GameDataParseTest {
    @BeforeAll
    static void setUp() {
        EmulatorSetup.start();
        new coreLG.TerrainMidlet();
    }

    @Test
    void cachedServerDataLoadsIntoAPaneAndItsBattleMap() {
        GameScreen pane = new GameScreen(0, 0, 0, 240, 320, null);
        pane.dialogPanel = new PaneController(pane);
        pane.dialogPanel.setup();
        GameScreen.storeRecord("valuesdata2", GameData.mapTable());
        GameScreen.storeRecord("icondata2", GameData.mapPack());
        GameScreen.storeRecord("playerdata2", GameData.unitPack());
        GameScreen.storeRecord("equipdata2", GameData.equipment());
        GameScreen.storeRecord("levelCData2", GameData.levels());
        // The score is set before loading, so the level thresholds that arrive with the data map
        // 40 to stage index 2.
        pane.levelData.score = 40;
        pane.loadVersionedData();

        assertEquals(GameData.mapCount(), MapObjectManager.mode);
        for (int i = 0; i < MapObjectManager.mode; i++) {
            assertNotNull(BattleRoomScreen.mapImages[i], MapObjectManager.descriptions[i]);
        }
        assertNotNull(BattleRoomScreen.frameImage);
        assertEquals(2, pane.levelData.stage, "40 reaches the third threshold");
        // Unit types 0 to 12 inclusive make 13 sprite slots.
        for (int type = 0; type <= 12; type++) {
            assertNotNull(Gunner.spriteImages[type], "unit type " + type);
        }

        // the catalogue parses to its last bullet strip; its parts and the body strip draw the unit
        assertNotNull(CompositeSprite.icons[9]);
        pane.levelData.buildPathA();
        for (int part = 0; part < 5; part++) {
            assertNotNull(pane.levelData.pathA.parts[part], "part " + part);
        }
        // A mutable MIDP image starts filled with white, so any pixel that is not white at (30,
        // 40) was drawn by paint. The mask drops the alpha byte.
        Image canvas = Image.createImage(60, 60);
        pane.levelData.pathA.paint(canvas.getGraphics(), 2, 5, 30, 50);
        int[] pixel = new int[1];
        canvas.getRGB(pixel, 0, 1, 30, 40, 1, 1);
        assertFalse((pixel[0] & 0xFFFFFF) == 0xFFFFFF, "the unit is drawn");

        // the battle map asks for each object image once (126 [2, id]); the answers make the ground
        pane.socket.queue.items.removeAllElements();
        MapObjectManager map = pane.mapLayer.mapView;
        map.loadLevel(0);
        assertEquals(GameData.mapWidth(0), map.width);
        int asked = pane.socket.queue.items.size();
        // Byte 1 of each queued request is the object id. The matching image goes back through
        // onImageLoaded, as the reply would.
        for (int i = 0; i < asked; i++) {
            byte[] request = ((Packet) pane.socket.queue.items.elementAt(i)).buffer.toByteArray();
            byte[] png = GameData.mapObjectImage(request[1]);
            map.onImageLoaded(request[1], Image.createImage(png, 0, png.length));
        }
        // Fewer requests than objects shows that objects sharing an id caused only one request.
        assertTrue(asked > 0 && asked < map.objects.size(), "one request per distinct object id");
        // The ground row counts as a hit and the row just above it does not, so the edge falls
        // exactly on groundY.
        int ground = GameData.groundY(0, 100);
        assertTrue(map.hitsObject(100, ground));
        assertFalse(map.hitsObject(100, ground - 1));
    }
}
