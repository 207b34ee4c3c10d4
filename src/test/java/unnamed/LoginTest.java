package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Random;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import coreLG.TerrainMidlet;
import standin.Account;
import standin.GameServer;

/**
 * Logging in, registering and a refused password against an in-process server, each on a new pane.
 */
class LoginTest {
    static GameServer server;

    @BeforeAll
    static void startServer() throws IOException {
        EmulatorSetup.start();
        new TerrainMidlet();
        server = standInServer();
    }

    /** An in-process stand-in server, made the login screen's only server. */
    static GameServer standInServer() throws IOException {
        // the client keeps ports in a short: stay below 32768
        Random random = new Random();
        for (int tries = 0;; tries++) {
            // 20000 plus at most 11999 gives a port of at most 31999, which fits a signed short.
            GameServer s = new GameServer(20000 + random.nextInt(12000));
            try {
                // Starting fails if the port is taken; the loop then tries another random port.
                s.start(0);
                // The lists are set only after the server started, so they always name a listening
                // port.
                GameScreen.serverNames = new String[] {"local"};
                GameScreen.serverHosts = new String[] {"127.0.0.1"};
                GameScreen.serverPorts = new short[] {(short) s.port()};
                return s;
            } catch (IOException e) {
                // The error is rethrown on the 22nd failed try (tries 0 to 21).
                if (tries > 20) {
                    throw e;
                }
            }
        }
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /** Logs a registered user into a new pane and waits for its main menu. */
    static GameScreen logInToMenu(String user, String password) throws InterruptedException {
        GameScreen game = logIn(user, password);
        MainMenuShopsTest.until(() -> game.mainMenuScreen != null && game.currentScreen == game.mainMenuScreen);
        return game;
    }

    static GameScreen logIn(String user, String password) {
        return logIn(SocketClientTest.pane(), user, password);
    }

    static GameScreen logIn(GameScreen game, String user, String password) {
        game.loginScreen.userField.setText(user);
        game.loginScreen.passField.setText(password);
        // the login screen's "select" on the server list: connect, then the login message
        game.loginScreen.perform(4, null);
        return game;
    }

    @Test
    void aPaneLogsInAndTheMainMenuShowsTheAccount() throws Exception {
        Account account = server.register("tester", "secret");
        GameScreen game = SocketClientTest.pane();
        game.loginScreen.perform(17, null); // "remember" on
        logIn(game, "tester", "secret");
        SocketClientTest.waitFor(10000, () -> game.currentScreen == game.mainMenuScreen && game.mainMenuScreen != null);
        assertSame(game.mainMenuScreen, game.currentScreen);
        assertEquals(account.iddb, game.levelData.iddb);
        assertEquals("tester", game.levelData.label);
        assertEquals(account.gold, game.levelData.width);
        assertEquals(16, BattleItem.names.length, "the shop list came before the menu");
        // with "remember" on, the login form of the next start is filled
        LoginScreen next = SocketClientTest.pane().loginScreen;
        assertEquals("tester", next.userField.text);
        assertEquals("secret", next.passField.text);
        next.perform(17, null); // off again: the other tests start with an empty form

        // logging out as both soft keys held do it (-4): the server closes, the pane goes back to
        // the login screen, which says so
        game.dataStore.channel.send(new Packet((byte) -4));
        SocketClientTest.waitFor(10000, () -> game.currentScreen == game.loginScreen && game.activeDialog != null);
        assertSame(game.loginScreen, game.currentScreen);
        assertSame(game.dialogHandler, game.activeDialog);
        assertEquals(Strings.logoutText(), game.dialogHandler.text);
    }

    @Test
    void aNewAccountIsRegisteredFromTheLoginMenuBeforeAServerIsChosen() throws Exception {
        // no server chosen yet: the list the setting points at gives the one to connect to
        TerrainMidlet.host = null;
        // The HTTP server is private to GameServer, so its port is read through reflection.
        int http = ((HttpServer) field(GameServer.class, "http").get(server)).getAddress().getPort();
        System.setProperty("server", "127.0.0.1:" + http);
        try {
            TerrainMidlet.loadServerList(null);
            SocketClientTest.waitFor(10000, () -> TerrainMidlet.host != null);
        } finally {
            // Cleared in finally so later tests never see the property.
            System.clearProperty("server");
        }
        GameScreen game = SocketClientTest.pane();
        LoginScreen login = game.loginScreen;
        // With both fields empty, register first asks for the user name.
        login.userField.setText("");
        login.passField.setText("");
        login.perform(7, null); // the menu's "register"
        assertEquals(Strings.registerEnterUserName(), game.dialogHandler.text);
        login.userField.setText("Newcomer");
        login.passField.setText("pw");
        login.perform(7, null);
        // With a name and a password filled in, register asks for the password a second time.
        assertSame(game.toolbarA, game.activeDialog, "the password is asked again");
        game.toolbarA.inputField.setText("px");
        game.toolbarA.okCommand.execute();
        assertEquals(Strings.passwordMismatch(), game.dialogHandler.text);
        game.dialogHandler.centerCommand.execute();
        assertEquals("", login.passField.text, "a mismatch clears the password");

        // a password with capitals logs in as typed
        login.passField.setText("Pw");
        login.perform(7, null);
        game.toolbarA.inputField.setText("Pw");
        game.toolbarA.okCommand.execute();
        // The name is stored in lower case; the password keeps its capitals.
        String done = "Account newcomer is registered. You can log in now.";
        SocketClientTest.waitFor(10000, () -> done.equals(game.dialogHandler.text));
        assertEquals(done, game.dialogHandler.text);
        logIn(game, "newcomer", "Pw");
        SocketClientTest.waitFor(10000, () -> game.currentScreen == game.mainMenuScreen && game.mainMenuScreen != null);
        assertEquals("newcomer", game.levelData.label);
    }

    /**
     * Returns the declared field of the type with access enabled; it may be private.
     */
    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    void aWrongPasswordIsRefusedWithTheServersText() throws Exception {
        server.register("guard", "right");
        GameScreen game = SocketClientTest.pane();
        game.loginScreen.perform(2, null); // the focus on the password, as its prompt's OK leaves it
        logIn(game, "guard", "wrong");
        SocketClientTest.waitFor(10000, () -> "Wrong password.".equals(game.dialogHandler.text));
        assertSame(game.dialogHandler, game.activeDialog);
        assertSame(game.loginScreen, game.currentScreen);
        // After the refusal the right soft key still runs the password field's command.
        assertSame(game.loginScreen.passField.command, game.loginScreen.rightCommand, "the right soft key edits the password still");
    }
}
