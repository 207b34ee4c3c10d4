package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The two-pane canvas as the MIDlet builds it, its loop thread running: which pane takes the keys,
 * and the soft keys and the pop-up menu of a pane's screen as the loop runs them.
 */
class GameCanvasTest {
    private GameCanvas canvas;
    private GameScreen[] panes;

    @BeforeAll
    static void setUp() {
        EmulatorSetup.start();
        new coreLG.TerrainMidlet();
    }

    @BeforeEach
    void build() throws Exception {
        canvas = new GameCanvas();
        // the two panes its constructor built (private to it)
        Field field = GameCanvas.class.getDeclaredField("panes");
        field.setAccessible(true);
        // The field is static, hence get(null); it is read after the constructor so it holds the
        // panes this canvas built.
        panes = (GameScreen[]) field.get(null);
    }

    /** The loop runs through each test; the next test's canvas starts its own. */
    @AfterEach
    void stopLoop() {
        // Clearing the flag lets this canvas's loop end, so the next test's loop does not share
        // the panes with it.
        canvas.running = false;
    }

    /** Repeats the input until the loop has acted on it (an input can land just as a frame drops it). */
    private static void until(BooleanSupplier done, Runnable input) throws InterruptedException {
        // Up to 100 inputs, each followed by up to ten 5 ms waits: about 5 s before the final
        // assert fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            input.run();
            for (int j = 0; j < 10 && !done.getAsBoolean(); j++) {
                Thread.sleep(5);
            }
        }
        // Fails here if the loop never acted on the input within those tries.
        assertTrue(done.getAsBoolean());
    }

    private void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
    }

    private void tap(GameScreen pane, int x, int y) {
        canvas.pointerPressed(pane.originX + x, pane.originY + y);
        canvas.pointerReleased(pane.originX + x, pane.originY + y);
    }

    @Test
    void aTapInTheOtherPaneOrAHeldStarMovesTheKeysThere() {
        GameScreen first = panes[0];
        GameScreen second = panes[1];
        // Only the active pane records a key: the left soft key (-6) is keyLast[12], -7 is [13]
        // and fire (-5) is [5].
        canvas.keyPressed(-6);
        assertTrue(first.keyLast[12]);
        assertFalse(second.keyLast[12]);
        canvas.keyReleased(-6);

        // A tap at (10, 10) from the second pane's origin falls inside that pane and makes it
        // active.
        tap(second, 10, 10);
        canvas.keyPressed(-7);
        assertTrue(second.keyLast[13], "the tapped pane is active");
        assertFalse(first.keyLast[13]);
        canvas.keyReleased(-7);

        // one hold of * switches once, however often it repeats
        canvas.keyPressed('*');
        canvas.keyRepeated('*');
        canvas.keyRepeated('*');
        canvas.keyReleased('*');
        canvas.keyPressed(-5);
        assertTrue(first.keyLast[5], "a held * went back to the first pane");
        assertFalse(second.keyLast[5]);
    }

    @Test
    void theSoftKeysAndTheSoftKeyBarRunTheScreensCommands() throws InterruptedException {
        GameScreen pane = panes[0];
        LoginScreen login = pane.loginScreen;
        assertSame(login, pane.currentScreen);
        // fire runs the centre command: the graphics level is chosen, the sound choice comes up
        until(() -> login.leftCommand != null && login.leftCommand.action == 14, () -> key(-5));
        // a tap on the left of the soft-key bar runs the left command: the sound is taken
        until(() -> login.rightCommand != null && login.rightCommand.action == 13,
                () -> tap(pane, 5, pane.height - 5));
        // the right soft key runs the right command: the intro is skipped to the login form
        until(() -> login.leftCommand != null && login.leftCommand.action == 6, () -> key(-7));
        // the left soft key runs the left command: the menu opens
        until(() -> pane.touchHandler.active, () -> key(-6));
    }

    @Test
    void theMenuRunsTheItemChosenByKeys() throws InterruptedException {
        GameScreen pane = panes[0];
        Menu menu = pane.touchHandler;
        // Action 6 is what the left soft key runs on the login form; it opens the menu without the
        // intro steps.
        pane.loginScreen.handleCommand(6, null);
        assertTrue(menu.active);
        // Key -2 moves the selection from the first item to the second.
        until(() -> menu.selected == 1, () -> key(-2));
        until(() -> !menu.active, () -> key(-5));
        assertSame(pane.toolbarA, pane.activeDialog, "the second item, recent user, asks for the name");
    }

    @Test
    void theMenuRunsTheItemTappedTwice() throws InterruptedException {
        GameScreen pane = panes[0];
        Menu menu = pane.touchHandler;
        pane.loginScreen.handleCommand(6, null);
        // The second row: one row height and one item gap below the menu's top, plus 3 px to land
        // inside it.
        int y = menu.targetY + BaseScreen.rowHeight + menu.itemGap + 3;
        // The first tap on a row only selects it; a second tap on the same row runs it.
        until(() -> menu.selected == 1, () -> tap(pane, menu.originX + 10, y));
        until(() -> !menu.active, () -> tap(pane, menu.originX + 10, y));
        assertSame(pane.toolbarA, pane.activeDialog);
    }
}
