package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.MainMenuShopsTest.field;
import static unnamed.MainMenuShopsTest.until;

import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.GameServer;

/**
 * The two panes of the canvas, its loop running, meet in a room of the stand-in server and fight:
 * an item loaded, ready, start (the unit carries the room's item slots), the first turn on the
 * owner's side, and a win when the other side leaves.
 */
class RoomBattleTest {
    static GameServer server;
    /**
     * One canvas, its loop running, drives both panes for every test here.
     */
    static GameCanvas canvas;

    @BeforeAll
    static void start() throws Exception {
        EmulatorSetup.start();
        new coreLG.TerrainMidlet();
        server = LoginTest.standInServer();
        canvas = new GameCanvas();
    }

    /** The map images stay cached across battles (a static of the client): the next test starts with none. */
    @AfterAll
    static void stop() throws ReflectiveOperationException {
        // Stops the loop the canvas in start began.
        canvas.running = false;
        server.stop();
        Field cache = MapObjectManager.class.getDeclaredField("imageCache");
        cache.setAccessible(true);
        ((java.util.Vector) cache.get(null)).removeAllElements();
    }

    @Test
    void twoPanesReadyStartAndTheLeaverLoses() throws Exception {
        // The panes are a private static of GameCanvas, made with the canvas in start.
        Field field = GameCanvas.class.getDeclaredField("panes");
        field.setAccessible(true);
        GameScreen[] panes = (GameScreen[]) field.get(null);
        GameScreen a = panes[0];
        GameScreen b = panes[1];
        server.register("annie", "pw");
        server.register("benny", "pw");
        LoginTest.logIn(a, "annie", "pw");
        LoginTest.logIn(b, "benny", "pw");
        // The null check matters because both sides of the compare being null would pass before
        // login finishes.
        until(() -> a.currentScreen == a.mainMenuScreen && b.currentScreen == b.mainMenuScreen && b.mainMenuScreen != null);

        // both join room 3 of the regular rooms; the first in owns it
        a.dataStore.select((byte) 1, (byte) 3, "");
        until(() -> a.currentScreen == a.iconBank);
        b.dataStore.select((byte) 1, (byte) 3, "");
        // Waits until the owner sees the guest by its id, so both sides know of the join.
        until(() -> b.currentScreen == b.iconBank && "benny".equals(a.iconBank.getPlayerName(b.levelData.iddb)));

        // the guest loads item 1, which it owns, into its first item slot: a select opens the items,
        // the next loads the highlighted one; the slot keeps it while the room runs
        b.iconBank.handleMenuAction(23, null);
        b.iconBank.itemPanel.selectedIndex = 1;
        b.iconBank.handleMenuAction(23, null);
        // A fixed pause gives the server's reply time to arrive before the slot is read.
        Thread.sleep(300);
        assertEquals(1, b.iconBank.itemSlots[0]);
        // one it does not own is refused
        b.iconBank.handleMenuAction(23, null);
        b.iconBank.itemPanel.selectedIndex = 2;
        b.iconBank.handleMenuAction(23, null);
        // Asserted without waiting: the refusal comes from the client.
        assertEquals(Strings.itemNotOwnedMessage(), b.dialogHandler.text);

        // the guest is ready (the room's own command), the owner starts
        b.iconBank.handleMenuAction(17, null);
        // Element 1 of the owner's player list is the guest; active marks it ready.
        until(() -> ((PlayerRecord) a.iconBank.players.elementAt(1)).active);
        a.iconBank.handleMenuAction(18, null);
        until(() -> a.currentScreen == a.mapLayer && b.currentScreen == b.mapLayer);
        until(() -> a.mapLayer.unitManager.players[0] != null && a.mapLayer.unitManager.players[0].canMove);
        // The guest's first item slot carries item 1 into the battle.
        assertEquals(1, b.mapLayer.unitManager.players[1].itemCooldowns[0]);
        // Each pane's active unit is its own seat: 0 for the owner, 1 for the guest.
        assertEquals(0, a.mapLayer.activeUnit);
        assertEquals(1, b.mapLayer.activeUnit);
        assertTrue(a.mapLayer.unitManager.isLocalTurn());
        assertFalse(b.mapLayer.unitManager.isLocalTurn());

        // the guest leaves the battle (battle menu: leave, confirmed): the owner's side wins
        b.mapLayer.onMenuAction(18, null);
        // statusText stays empty until the result arrives.
        until(() -> !a.mapLayer.statusText.equals(""));
        assertEquals(Strings.victoryText(), a.mapLayer.statusText);
        assertEquals(0, a.mapLayer.unitManager.players[1].hp);
        until(() -> b.currentScreen == b.groupList);
        assertSame(b.groupList, b.currentScreen);

        // fire dismisses the banner; the winner gets the gift boxes: one picked and revealed,
        // done, then closed back to the room
        a.keyDown[5] = true;
        until(() -> a.currentScreen == a.giftBoxes);
        GiftGridScreen gifts = a.giftBoxes;
        // two taps just right of the first row's last box pick none (not the next row's first)
        int cell = (Integer) field(gifts, "cellSize");
        int x = (Integer) field(gifts, "gridLeft") + 3 * cell + cell / 2 + 2;
        int y = (Integer) field(gifts, "gridTop");
        for (int i = 0; i < 2; i++) {
            // Pointer events arrive in canvas coordinates, so the pane's origin is added.
            canvas.pointerPressed(a.originX + x, a.originY + y);
            canvas.pointerReleased(a.originX + x, a.originY + y);
            // Waiting for the release makes the second tap a new press rather than part of the
            // first.
            until(() -> !a.pointerHeld);
        }
        assertEquals(0, field(gifts, "cursor"));
        // Slot 4 is the next row's first box, which a wrapping tap would have picked.
        assertNull(gifts.slots[4]);
        // Command 2 picks a box, command 3 is done, and command 1 closes back to the room.
        gifts.handleCommand(2, null);
        until(() -> gifts.slots[0].label != null);
        gifts.handleCommand(3, null);
        until(() -> gifts.done);
        gifts.handleCommand(1, null);
        assertSame(a.iconBank, a.currentScreen);
    }

    @Test
    void aLockedBoardAsksForItsPasswordAndRefusesAWrongOne() throws Exception {
        server.register("olive", "pw");
        server.register("perry", "pw");
        GameScreen owner = LoginTest.logIn("olive", "pw");
        GameScreen guest = LoginTest.logIn("perry", "pw");
        until(() -> owner.currentScreen == owner.mainMenuScreen && guest.currentScreen == guest.mainMenuScreen && guest.mainMenuScreen != null);
        owner.dataStore.select((byte) 1, (byte) 5, "");
        until(() -> owner.currentScreen == owner.iconBank);
        // the owner's room settings: the password row, then its dialog's OK
        owner.iconBank.handleMenuAction(5, null);
        owner.toolbarA.inputField.setText("secret");
        owner.iconBank.handleMenuAction(6, null);
        Thread.sleep(300);

        // the guest's board list of the mode marks board 5; joining it asks for the password
        guest.dataStore.select((byte) 1);
        until(() -> guest.currentScreen == guest.minimap);
        RoomListScreen boards = guest.minimap;
        boards.selectedIndex = 0;
        // Board 5 must be in the list, or the index runs past its end.
        while (((RoomEntry) boards.items.elementAt(boards.selectedIndex)).id != 5) {
            boards.selectedIndex++;
        }
        assertTrue(((RoomEntry) boards.items.elementAt(boards.selectedIndex)).hasPassword);
        boards.onAction(1, null);
        assertSame(guest.toolbarA, guest.activeDialog);
        guest.toolbarA.inputField.setText("wrong");
        guest.toolbarA.okCommand.execute();
        until(() -> "Wrong room password.".equals(guest.dialogHandler.text));
        // A wrong password leaves the guest on the board list, so the same board can be tried
        // again.
        assertSame(guest.minimap, guest.currentScreen);
        boards.onAction(1, null);
        guest.toolbarA.inputField.setText("secret");
        guest.toolbarA.okCommand.execute();
        until(() -> guest.currentScreen == guest.iconBank && "perry".equals(owner.iconBank.getPlayerName(guest.levelData.iddb)));
    }

    @Test
    void practiceFromThePlayRowsFightsTheStandInsOpponentAndEndsFromItsMenu() throws Exception {
        server.register("trainee", "pw");
        GameScreen game = LoginTest.logInToMenu("trainee", "pw");
        // play, then its sixth row: practice
        MainMenuShopsTest.openRow(game, 0, 5);
        until(() -> game.currentScreen == game.mapLayer && game.mapLayer.unitManager.players[1] != null);
        assertTrue(game.mapLayer.practiceMode);
        assertEquals(70, game.mapLayer.unitManager.players[0].hp);
        assertEquals("Enemy", game.mapLayer.unitManager.players[1].name);

        // the battle menu's last row leaves practice: the server's groups list follows
        game.mapLayer.onMenuAction(17, null);
        until(() -> game.currentScreen == game.groupList);
        assertFalse(game.mapLayer.practiceMode);
    }
}
