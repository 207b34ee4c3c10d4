/*
 * Starts the emulator and the game midlet once. Before each test it builds a fresh 240×320 pane
 * with its dialog controller, asks the pane's commands to send an SMS, and polls until a dialog
 * opens. It then checks that the dialog is the pane's dialog handler and reads its text. The stub
 * connection's static paid flag decides which text appears.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.microemu.cldc.sms.Connection;

/** The SMS the server asks for (GameCommands.sendSms), sent on its own thread, reports back in a dialog. */
class SmsSenderTest {
    private GameScreen pane;

    @BeforeAll
    static void setUp() {
        EmulatorSetup.start();
        new coreLG.TerrainMidlet();
    }

    @BeforeEach
    void build() {
        pane = new GameScreen(0, 0, 0, 240, 320, null);
        pane.dialogPanel = new PaneController(pane);
        pane.dialogPanel.setup();
    }

    @AfterEach
    void unpaid() {
        // paid is static in the stub Connection, so it is reset after every test; otherwise a paid
        // send would carry over into the next test.
        Connection.setPaid(false);
    }

    private String sendAndWait() throws InterruptedException {
        pane.commands.sendSms("TOPUP 1", true, "8100");
        // Polls up to 200 times at 10 ms, about two seconds. On timeout activeDialog stays null
        // and assertSame fails.
        for (int i = 0; i < 200 && pane.activeDialog == null; i++) {
            Thread.sleep(10);
        }
        assertSame(pane.dialogHandler, pane.activeDialog);
        return pane.dialogHandler.text;
    }

    @Test
    void anUnpaidSendRunsTheFailureCommand() throws InterruptedException {
        assertEquals(Strings.sendFailed(), sendAndWait());
    }

    @Test
    void aPaidSendRunsTheSuccessCommand() throws InterruptedException {
        Connection.setPaid(true);
        assertEquals(Strings.sendDone(), sendAndWait());
    }
}
