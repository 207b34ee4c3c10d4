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
        b.iconBank.handleMenuAction(17, null);
        until(() -> ((PlayerRecord) a.iconBank.players.elementAt(1)).active);
        a.iconBank.handleMenuAction(18, null);
        until(() -> a.mainMenu == a.mapLayer && b.mainMenu == b.mapLayer);
        until(() -> a.mapLayer.unitManager.players[0] != null && a.mapLayer.unitManager.players[0].canMove);
        Thread.sleep(1000);
        Gunner g = a.mapLayer.unitManager.players[0];
        System.out.println("angle " + g.angle + " moving " + g.moving + " state " + g.state + " cam " + a.mapLayer.camera.mode + " hasFired " + a.mapLayer.hasFired + " dlg " + a.activeDialog + " remote " + g.remote + " canMove " + g.canMove + " pos " + g.posX + "," + g.posY + " dir " + g.direction);
        canvas.pointerPressed(120, 150); Thread.sleep(120); canvas.pointerReleased(120, 150); Thread.sleep(300);
        System.out.println("after tap angle " + g.angle + " pd " + a.pointerDown + " ph " + a.pointerHeld + " menuOpen " + a.mapLayer.menuOpen);
        for (int i = 0; i < 3; i++) { canvas.keyPressed(-1); Thread.sleep(150); canvas.keyReleased(-1); Thread.sleep(200); }
        System.out.println("after keys angle " + g.angle + " kd2 " + a.keyDown[2] + " chat[" + a.iconBank.menuPanel.text + "] cam " + a.mapLayer.camera.mode + " hp " + GameCanvas.hasPointer);
        java.lang.reflect.Field m2 = BattleCanvas.class.getDeclaredField("menuOpen2"); m2.setAccessible(true);
        System.out.println("menuOpen2 " + m2.get(a.mapLayer) + " status[" + a.mapLayer.statusText + "] dlg " + a.activeDialog + " drag " + a.dragHandler.active + " touch " + a.touchHandler.active);
        canvas.running = false; Thread.sleep(200);
        a.keyDown[2] = true; a.mapLayer.handleInput(); System.out.println("direct handleInput angle " + g.angle + " kd2 " + a.keyDown[2]);
        a.keyDown[2] = true; a.mapLayer.update(); System.out.println("after update kd2 " + a.keyDown[2]);

        canvas.running = false;
        server.stop();
    }
}
