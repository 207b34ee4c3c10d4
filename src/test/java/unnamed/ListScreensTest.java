package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static unnamed.MainMenuShopsTest.openRow;
import static unnamed.MainMenuShopsTest.pickFromMenu;
import static unnamed.MainMenuShopsTest.press;
import static unnamed.MainMenuShopsTest.until;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.GameServer;

/**
 * The player lists, the item list and detail, the gift list, the inbox and its badge, the help list
 * and the top-up pages, each opened from its menu row, against the in-process stand-in server.
 */
class ListScreensTest {
    static GameServer server;

    @BeforeAll
    static void start() throws Exception {
        EmulatorSetup.start();
        new coreLG.TerrainMidlet();
        server = LoginTest.standInServer();
        if (GameCanvas.engine == null) {
            // the icon cache the canvas makes at the start
            GameCanvas.engine = new Engine();
        }
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static GameScreen logIn(String name) throws InterruptedException {
        server.register(name, "pw");
        return LoginTest.logInToMenu(name, "pw");
    }

    /** Types the text into the open input and runs its OK. */
    private static void type(GameScreen g, String text) {
        g.toolbarA.input.setText(text);
        g.toolbarA.okCommand.execute();
    }

    private static int indexOf(Vector rows, String name) {
        for (int i = 0; i < rows.size(); i++) {
            if (((PlayerRecord) rows.elementAt(i)).label.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    void aFriendIsFoundByNameAddedAndRemoved() throws Exception {
        GameScreen a = logIn("finder");
        logIn("found1");
        openRow(a, 5, 1);
        until(() -> a.mainMenu == a.statusBar);
        ItemListView list = a.statusBar;
        assertEquals(2, list.mode);
        // Menu -> Add friend: a name shorter than 4 is refused before anything is sent
        list.rightCommand.execute();
        pickFromMenu(a, 0);
        type(a, "fou");
        assertEquals(Strings.nameTooShort(), a.dialogHandler.text);
        // a part of a name is no player's name
        list.rightCommand.execute();
        pickFromMenu(a, 0);
        type(a, "found");
        until(() -> Strings.noItemsText().equals(a.dialogHandler.text));
        list.rightCommand.execute();
        pickFromMenu(a, 0);
        type(a, "found1");
        until(() -> list.items.size() == 1);
        assertEquals("found1", ((PlayerRecord) list.items.elementAt(0)).label);
        // Menu -> Remove friend
        list.rightCommand.execute();
        pickFromMenu(a, 1);
        until(() -> list.items.size() == 0);
    }

    @Test
    void aTextFromTheOtherPaneIsCountedOnTheBadgeAndReadInTheInbox() throws Exception {
        GameScreen a = logIn("writer");
        GameScreen b = logIn("reader");
        // the online players (Play -> Online players, then Reload), the other pane's player: Send message
        openRow(a, 0, 3);
        until(() -> a.mainMenu == a.statusBar);
        ItemListView players = a.statusBar;
        players.rightCommand.execute();
        until(() -> players.items != null && indexOf(players.items, "reader") >= 0);
        players.selectedIndex = indexOf(players.items, "reader");
        players.centerCommand.execute();
        type(a, "see you");
        until(() -> b.animator.count == 1);
        // the badge sits at the pane's corner even under a scrolled screen's translation
        Image image = Image.createImage(b.width, b.height);
        Graphics g = image.getGraphics();
        g.translate(0, -80);
        b.animator.draw(g);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, b.width - 8, 10, 1, 1);
        assertEquals(0xd01010, pixel[0] & 0xffffff);
        // Account -> Messages: read
        openRow(b, 5, 5);
        assertSame(b.actionRouter, b.mainMenu);
        assertEquals(0, b.animator.count);
        b.actionRouter.centerCommand.execute();
        assertEquals("writer:\nsee you", b.dialogHandler.text);
    }

    @Test
    void myItemsOpenADetailThatCountsDownAndListsTheOwners() throws Exception {
        GameScreen g = logIn("owner");
        openRow(g, 5, 2);
        until(() -> g.mainMenu == g.backSheet && g.backSheet.items.size() > 0);
        ItemListScreen list = g.backSheet;
        // Menu -> Equip: the server's list comes back and the device's "Done." stays up
        Vector before = list.items;
        list.centerCommand.execute();
        pickFromMenu(g, 0);
        until(() -> list.items != before);
        assertSame(g.dialogHandler, g.activeDialog);
        assertEquals(Strings.equippedText(), g.dialogHandler.text);
        // Select: the record's detail with its option counting down from an hour
        list.leftCommand.execute();
        until(() -> g.mainMenu == g.spriteSheet);
        ItemListScreen detail = g.spriteSheet;
        assertEquals(((ItemInfo) list.items.elementAt(0)).name, detail.detail.name);
        detail.paintScreen(Image.createImage(g.width, g.height).getGraphics());
        Field times = ItemListScreen.class.getDeclaredField("timeTexts");
        times.setAccessible(true);
        String left = ((String[]) times.get(detail))[0];
        assertSame(true, left.equals("1:00:00") || left.equals("0:59:59"), left);
        // Menu -> Count: the owners of this record (ItemListView mode 5); Back returns to it
        detail.centerCommand.execute();
        pickFromMenu(g, 1);
        until(() -> g.mainMenu == g.statusBar);
        assertEquals(5, g.statusBar.mode);
        g.statusBar.leftCommand.execute();
        assertSame(detail, g.mainMenu);
        // Menu -> Use: the list again, with the icons it found cached
        Vector shown = list.items;
        detail.centerCommand.execute();
        pickFromMenu(g, 0);
        until(() -> g.mainMenu == g.backSheet && list.items != shown);
        until(() -> list.findById(detail.detail.typeId).icon != null);
    }

    @Test
    void theGiftListMovesItsCursorAndGoesBack() throws Exception {
        GameScreen g = logIn("gifted");
        openRow(g, 5, 3);
        until(() -> g.mainMenu == g.scrollPanel);
        ScrollListScreen gifts = g.scrollPanel;
        assertEquals("Gifts", gifts.title);
        assertEquals(3, gifts.entries.size());
        press(g, gifts, 8);
        assertEquals(1, gifts.cursorIndex);
        press(g, gifts, 2);
        press(g, gifts, 2);
        assertEquals(2, gifts.cursorIndex, "up from the first row wraps to the last");
        gifts.rightCommand.execute();
        assertSame(g.musicPlayer, g.mainMenu);
    }

    @Test
    void theTasksRowShowsTheServersRowsInTheHelpList() throws Exception {
        GameScreen g = logIn("tasker");
        LoginScreen2 menu = g.musicPlayer;
        // the main menu's own row 3, as openRow runs a row: frames, keys, select, frames
        for (int i = 0; i < 20; i++) {
            menu.update();
        }
        for (int i = 0; i < 3; i++) {
            press(g, menu, 8);
        }
        menu.handleCommand(1, null);
        for (int i = 0; i < 20; i++) {
            menu.update();
        }
        until(() -> g.mainMenu == g.helpList);
        assertEquals(3, g.helpList.entries.size());
        g.helpList.rightCommand.execute();
        assertSame(menu, g.mainMenu);
    }

    @Test
    void theTopUpPagesSendAnUnpaidSmsAndOfferTheLinks() throws Exception {
        GameScreen g = logIn("payer");
        openRow(g, 1, 2);
        until(() -> g.mainMenu == g.enemyPool);
        MenuScreen offers = g.enemyPool;
        // after the three offers: by SMS, on the website, the download
        for (int i = 0; i < 3; i++) {
            press(g, offers, 6);
        }
        offers.centerCommand.execute();
        until(() -> Strings.sendFailed().equals(g.dialogHandler.text));
        press(g, offers, 6);
        offers.centerCommand.execute();
        until(() -> "Top up gems on the website?".equals(g.dialogHandler.text));
        press(g, offers, 6);
        offers.centerCommand.execute();
        until(() -> "Download the game for another phone?".equals(g.dialogHandler.text));
        assertEquals(Strings.closeLabel(), g.dialogHandler.rightCommand.label);
    }
}
