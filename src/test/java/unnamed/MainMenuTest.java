package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static unnamed.MainMenuShopsTest.until;


import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import coreLG.TerrainMidlet;
import standin.GameServer;

/** The main menu of a logged-in pane, driven by its keys and frames as the canvas loop runs them. */
class MainMenuTest {
    static GameServer server;

    @BeforeAll
    static void start() throws Exception {
        EmulatorSetup.start();
        new TerrainMidlet();
        server = LoginTest.standInServer();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * Frames after login let the menu panel finish opening before any key.
     */
    private static GameScreen loggedIn(String name, String password) throws InterruptedException {
        server.register(name, password);
        GameScreen game = LoginTest.logInToMenu(name, password);
        frames(game);
        return game;
    }

    /** Enough frames for the menu panel to close or open. */
    private static void frames(GameScreen game) {
        for (int i = 0; i < 10; i++) {
            game.currentScreen.update();
        }
    }

    /** A key (slot) as the canvas loop hands it to the current screen, then the frames after it. */
    private static void key(GameScreen game, int slot) {
        // Unlike the shop tests' press, there is no update before lateUpdate; the frames follow
        // the key instead.
        game.keyDown[slot] = true;
        game.currentScreen.lateUpdate();
        frames(game);
    }

    @Test
    void aRowOpensItsScreenAndASubRowItsServerList() throws Exception {
        GameScreen game = loggedIn("roamer", "pw");
        MainMenuScreen menu = game.mainMenuScreen;
        // up from the first row wraps to the last, the options
        key(game, 2);
        key(game, 5);
        assertSame(game.itemPanel, game.currentScreen);
        key(game, 12); // its OK
        assertSame(menu, game.currentScreen);

        // down wraps to "play"; its second row asks the server for the room groups
        key(game, 8);
        key(game, 5);
        key(game, 8);
        key(game, 5);
        until(() -> game.currentScreen == game.groupList);
        assertSame(game.groupList, game.currentScreen);
    }

    @Test
    void theRankingsRowListsItsKindsAndOneOpensItsPage() throws Exception {
        GameScreen game = loggedIn("ranked", "pw");
        // the account rows' first one, the rankings: its kinds, then the second, top levels
        MainMenuShopsTest.openRow(game, 5, 0);
        key(game, 8);
        key(game, 5);
        until(() -> game.currentScreen == game.statusBar);
        assertEquals(-1, game.statusBar.mode);
        // titled with its row of the kinds
        game.statusBar.paint(Image.createImage(game.width, game.height).getGraphics());
    }

    @Test
    void thePasswordIsChangedThenTheNewOneLogsInAndExitEndsTheGame() throws Exception {
        GameScreen game = loggedIn("changer", "old");
        // the account rows (two up from the first row), then up to their last one: change password
        key(game, 2);
        key(game, 2);
        key(game, 5);
        key(game, 2);
        key(game, 5);
        assertSame(game.toolbarA, game.activeDialog);
        // One dialog asks three times: the old password, the new one, then the new one again.
        String[] answers = {"old", "new", "new"};
        for (int i = 0; i < answers.length; i++) {
            game.toolbarA.inputField.setText(answers[i]);
            game.toolbarA.okCommand.execute();
        }
        until(() -> "The password is changed.".equals(game.dialogHandler.text));
        game.dialogHandler.centerCommand.execute();
        frames(game);

        // back to the first level, where the right soft key is exit: confirmed, it logs out
        key(game, 13);
        key(game, 13);
        game.dialogHandler.leftCommand.execute();
        until(() -> game.currentScreen == game.loginScreen && Strings.logoutText().equals(game.dialogHandler.text));
        LoginTest.logIn(game, "changer", "new");
        until(() -> game.currentScreen == game.mainMenuScreen && game.levelData.label.equals("changer"));
        assertEquals("changer", game.levelData.label);

        // the login menu's exit stops the loop of both panes, then ends the MIDlet
        GameCanvas canvas = new GameCanvas();
        TerrainMidlet.canvas = canvas;
        try {
            // Command 12 is the login menu's exit.
            game.loginScreen.perform(12, null);
        } finally {
            TerrainMidlet.canvas = null;
        }
        assertFalse(canvas.running);
    }
}
