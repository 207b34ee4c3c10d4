/*
 * Loads the first and last images of the /gui/gui pack by file name and checks their pixel sizes,
 * so a mistake at either end of the pack shows up as a wrong width or height.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The image pack in the jar, read as the screens read it. */
class ImageLoaderTest {
    @BeforeAll
    static void setUp() {
        EmulatorSetup.start();
        new coreLG.TerrainMidlet();
    }

    @Test
    void theGuiPackGivesItsFirstAndLastImageByName() {
        ImageLoader pack = new ImageLoader("/gui/gui");
        Image first = pack.load("fighter.png");
        assertEquals(40, first.getWidth());
        assertEquals(30, first.getHeight());
        Image last = pack.load("cloud1.png");
        assertEquals(48, last.getWidth());
        assertEquals(20, last.getHeight());
    }
}
