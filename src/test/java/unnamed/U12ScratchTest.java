package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.Test;
import standin.GameServer;

class U12ScratchTest {
    private static void until(BooleanSupplier done) throws InterruptedException {
        SocketClientTest.waitFor(10000, done);
        if (!done.getAsBoolean()) throw new AssertionError("timeout");
    }
    @Test
    void chat() throws Exception {
        EmulatorSetup.start();
        new coreLG.TerrainMidlet();
        GameServer server = LoginTest.standInServer();
        GameCanvas canvas = new GameCanvas();
        Field field = GameCanvas.class.getDeclaredField("panes");
        field.setAccessible(true);
        GameScreen[] panes = (GameScreen[]) field.get(null);
        GameScreen a = panes[0];
        GameScreen b = panes[1];
        server.register("annie", "pw");
        server.register("benny", "pw");
        LoginTest.logIn(a, "annie", "pw");
        LoginTest.logIn(b, "benny", "pw");
        until(() -> a.mainMenu == a.musicPlayer && b.mainMenu == b.musicPlayer && b.musicPlayer != null);
        a.dataStore.select((byte) 1, (byte) 3, "");
        until(() -> a.mainMenu == a.iconBank);
        b.dataStore.select((byte) 1, (byte) 3, "");
        until(() -> b.mainMenu == b.iconBank && "benny".equals(a.iconBank.getPlayerName(b.levelData.iddb)));
        b.iconBank.menuPanel.setText("hi");
        Thread.sleep(200);
        System.out.println("center " + b.iconBank.centerCommand + " " + (b.iconBank.centerCommand == null ? "" : b.iconBank.centerCommand.label + b.iconBank.centerCommand.action));
        b.iconBank.centerCommand.invoke();
        for (int i = 0; i < 10; i++) {
            System.out.println("views b " + b.viewList + " a " + a.viewList);
            Thread.sleep(100);
        }
        canvas.running = false;
        server.stop();
    }
}
