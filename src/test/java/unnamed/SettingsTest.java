package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A setting changed on a screen is stored and read back by the next start. */
class SettingsTest {
    @BeforeAll
    static void setUp() {
        EmulatorSetup.start();
        new coreLG.TerrainMidlet();
    }

    private static GameScreen pane() {
        GameScreen pane = new GameScreen(0, 0, 0, 240, 320, null);
        // Setting up the controller shows the login screen, which reads the stored graphics level.
        pane.dialogPanel = new PaneController(pane);
        pane.dialogPanel.setup();
        return pane;
    }

    private static void press(GameScreen pane, int slot) {
        pane.keyDown[slot] = true;
        pane.currentScreen.lateUpdate();
    }

    @Test
    void theGraphicsLevelAndTheSoundChosenInTheOptionsAreKeptForTheNextStart() {
        GameScreen pane = pane();
        pane.itemPanel = new OptionsScreen(pane);
        pane.itemPanel.show();
        // Levels cycle 0, 1, 2; e.g. from 2 the next is 0.
        int level = (pane.mapLayer.mode + 1) % 3;
        // Two downs reach the graphics row; 4 steps it forward, and 6 at the end steps it back.
        press(pane, 8);
        press(pane, 8);
        press(pane, 4);
        assertEquals(level, pane.mapLayer.mode);
        assertEquals(level, MathUtil.loadInt("graphic"));
        assertEquals(level, pane().mapLayer.mode, "the login screen of a new pane reads it back");
        press(pane, 6); // back to the level the other tests start with

        // the sound row: a step of ten, stored for the next start
        int sound = MathUtil.getSetting("sound") / 10 * 10;
        // Two ups go from the graphics row to the sound row.
        press(pane, 2);
        press(pane, 2);
        press(pane, sound < 100 ? 6 : 4);
        assertEquals(sound < 100 ? sound + 10 : sound - 10, MathUtil.getSetting("sound"));
    }
}
