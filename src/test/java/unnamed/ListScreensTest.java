package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static unnamed.MainMenuShopsTest.field;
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
        // Set only when no earlier test made one, so an existing cache is kept.
        if (GameCanvas.engine == null) {
            // the icon cache the canvas makes at the start
            GameCanvas.engine = new IconCache();
        }
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static GameScreen logIn(String name) throws InterruptedException {
        // All tests share one server, so each registers its own name; the password is always pw.
        server.register(name, "pw");
        return LoginTest.logInToMenu(name, "pw");
    }

    /** Types the text into the open input and runs its OK. */
    private static void type(GameScreen g, String text) {
        g.toolbarA.inputField.setText(text);
        g.toolbarA.okCommand.execute();
    }

    /** A press at (x, y) moved to y2 and released, as the canvas hands them to the screen, then frames. */
    private static void drag(GameScreen g, BaseScreen screen, int x, int y, int y2) {
        // The press, one frame to take it, the move to y2 and a frame, then a release seen for one
        // frame.
        g.setPointer(x, y);
        screen.lateUpdate();
        g.touchY = y2;
        screen.lateUpdate();
        g.pointerDown = false;
        g.pointerHeld = true;
        screen.lateUpdate();
        g.pointerHeld = false;
        // Sixty frames let any scroll settle toward its target before the caller checks it.
        for (int i = 0; i < 60; i++) {
            screen.update();
        }
    }

    /**
     * Returns -1 when the name is absent; callers wait until it is 0 or more.
     */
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
        until(() -> a.currentScreen == a.statusBar);
        PlayerListScreen list = a.statusBar;
        // The friend list opens in mode 2; an item's owners use mode 5 further down.
        assertEquals(2, list.mode);
        // Menu -> Add friend: a name shorter than 4 is refused before anything is sent
        list.rightCommand.execute();
        pickFromMenu(a, 0);
        type(a, "fou");
        // Checked at once with no wait: a short name is refused on the device.
        assertEquals(Strings.nameTooShort(), a.dialogHandler.text);
        // a part of a name is no player's name
        list.rightCommand.execute();
        pickFromMenu(a, 0);
        type(a, "found");
        until(() -> Strings.noItemsText().equals(a.dialogHandler.text));
        // nor is the name in other letter case
        list.rightCommand.execute();
        pickFromMenu(a, 0);
        type(a, "Found1");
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
        until(() -> a.currentScreen == a.statusBar);
        PlayerListScreen players = a.statusBar;
        players.rightCommand.execute();
        // Reload is answered asynchronously; wait until the other player is listed before picking
        // them.
        until(() -> players.items != null && indexOf(players.items, "reader") >= 0);
        players.selectedIndex = indexOf(players.items, "reader");
        players.centerCommand.execute();
        type(a, "see you");
        // One unread message is counted on the receiving pane's badge.
        until(() -> b.animator.count == 1);
        // the badge sits at the pane's corner even under a scrolled screen's translation
        Image image = Image.createImage(b.width, b.height);
        Graphics g = image.getGraphics();
        g.translate(0, -80);
        b.animator.draw(g);
        int[] pixel = new int[1];
        // 8 px in from the right edge and 10 px down the badge shows its red.
        image.getRGB(pixel, 0, 1, b.width - 8, 10, 1, 1);
        assertEquals(0xd01010, pixel[0] & 0xffffff);
        // Account -> Messages: read
        openRow(b, 5, 5);
        assertSame(b.actionRouter, b.currentScreen);
        // Opening the inbox clears the count.
        assertEquals(0, b.animator.count);
        b.actionRouter.centerCommand.execute();
        // A message reads as the sender, a colon, a newline, then the text.
        assertEquals("writer:\nsee you", b.dialogHandler.text);
    }

    @Test
    void myItemsOpenADetailThatCountsDownAndListsTheOwners() throws Exception {
        GameScreen g = logIn("owner");
        openRow(g, 5, 2);
        until(() -> g.currentScreen == g.backSheet && g.backSheet.items.size() > 0);
        ItemListScreen list = g.backSheet;
        // Menu -> Equip: the server's list comes back and the device's "Done." stays up
        Vector before = list.items;
        list.centerCommand.execute();
        pickFromMenu(g, 0);
        // The server's answer replaces the Vector, so a new identity shows the reply arrived.
        until(() -> list.items != before);
        assertSame(g.dialogHandler, g.activeDialog);
        assertEquals(Strings.equippedText(), g.dialogHandler.text);
        // Select: the record's detail with its option counting down from an hour
        list.leftCommand.execute();
        until(() -> g.currentScreen == g.spriteSheet);
        ItemListScreen detail = g.spriteSheet;
        assertEquals(((ItemInfo) list.items.elementAt(0)).name, detail.detail.name);
        detail.paintScreen(Image.createImage(g.width, g.height).getGraphics());
        Field times = ItemListScreen.class.getDeclaredField("timeTexts");
        times.setAccessible(true);
        // timeTexts is private and filled by paintScreen, so it is read after painting.
        String left = ((String[]) times.get(detail))[0];
        // A second may pass between the answer and the paint, so either text is accepted.
        assertSame(true, left.equals("1:00:00") || left.equals("0:59:59"), left);
        // Menu -> Count: the owners of this record (PlayerListScreen mode 5); Back returns to it
        detail.centerCommand.execute();
        pickFromMenu(g, 1);
        until(() -> g.currentScreen == g.statusBar);
        assertEquals(5, g.statusBar.mode);
        // Back from the owners list returns to the detail, not to the item list.
        g.statusBar.leftCommand.execute();
        assertSame(detail, g.currentScreen);
        // Menu -> Use: the list again, with the icons it found cached
        Vector shown = list.items;
        detail.centerCommand.execute();
        pickFromMenu(g, 0);
        until(() -> g.currentScreen == g.backSheet && list.items != shown);
        // Icons arrive after the list; wait until this record's type has one.
        until(() -> list.findById(detail.detail.typeId).icon != null);
    }

    @Test
    void theGiftListMovesItsCursorAndGoesBack() throws Exception {
        GameScreen g = logIn("gifted");
        openRow(g, 5, 3);
        until(() -> g.currentScreen == g.giftList);
        ScrollListScreen gifts = g.giftList;
        assertEquals("Gifts", gifts.title);
        assertEquals(3, gifts.entries.size());
        // Keypad 8 moves down and 2 moves up: 0 to 1, back to 0, then a wrap to the last of three.
        press(g, gifts, 8);
        assertEquals(1, gifts.cursorIndex);
        press(g, gifts, 2);
        press(g, gifts, 2);
        assertEquals(2, gifts.cursorIndex, "up from the first row wraps to the last");
        gifts.rightCommand.execute();
        // The right command closes the list and returns to the main menu.
        assertSame(g.mainMenuScreen, g.currentScreen);
    }

    @Test
    void theTasksRowShowsTheServersRowsInTheHelpList() throws Exception {
        GameScreen g = logIn("tasker");
        MainMenuScreen menu = g.mainMenuScreen;
        // the main menu's own row 3, as openRow runs a row: frames, keys, select, frames
        for (int i = 0; i < 20; i++) {
            menu.update();
        }
        for (int i = 0; i < 3; i++) {
            press(g, menu, 8);
        }
        // Command 1 selects the highlighted row.
        menu.handleCommand(1, null);
        for (int i = 0; i < 20; i++) {
            menu.update();
        }
        until(() -> g.currentScreen == g.helpList);
        assertEquals(3, g.helpList.entries.size());
        g.helpList.rightCommand.execute();
        assertSame(menu, g.currentScreen);
    }

    @Test
    void theTopUpPagesSendAnUnpaidSmsAndOfferTheLinks() throws Exception {
        GameScreen g = logIn("payer");
        openRow(g, 1, 2);
        until(() -> g.currentScreen == g.offerList);
        OfferScreen offers = g.offerList;
        // after the three offers: by SMS, on the website, the download
        for (int i = 0; i < 3; i++) {
            // Keypad 6 steps one entry; three steps pass the three offers.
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

    @Test
    void theRoomGroupsAreSortedByGroupAndAnEmptyListStaysUsable() throws Exception {
        GameScreen g = logIn("grouper");
        GroupedListScreen groups = g.groupList;
        // the rows as the server may send them: group 1 first
        int[][] rows = {{1, 4}, {1, 3}, {0, 2}, {0, 1}};
        Vector list = new Vector();
        for (int i = 0; i < rows.length; i++) {
            GroupEntry entry = new GroupEntry((byte) rows[i][0]);
            entry.id = (byte) rows[i][1];
            entry.note = "";
            list.addElement(entry);
        }
        // setEntries orders rows by group and then by id, and puts a header before each group.
        groups.setEntries(list);
        // each group's header (id -1), then its rows by id
        int[][] shown = {{0, -1}, {0, 1}, {0, 2}, {1, -1}, {1, 3}, {1, 4}};
        // entries is private, so it is read through reflection.
        Vector entries = (Vector) field(groups, "entries");
        assertEquals(shown.length, entries.size());
        for (int i = 0; i < shown.length; i++) {
            GroupEntry entry = (GroupEntry) entries.elementAt(i);
            assertEquals(shown[i][0], entry.group, "group of entry " + i);
            assertEquals(shown[i][1], entry.id, "id of entry " + i);
        }
        // no rows at all: down and Open do nothing
        groups.setEntries(new Vector());
        press(g, groups, 8);
        groups.leftCommand.execute();
        // With no rows, Open shows no dialog.
        assertNull(g.activeDialog);
    }

    @Test
    void aDragStartsFromWhereTheListStandsAndAShortListStaysAtItsTop() throws Exception {
        GameScreen g = logIn("dragger");
        // My items: two rows, fewer than the screen holds
        openRow(g, 5, 2);
        until(() -> g.currentScreen == g.backSheet && g.backSheet.items.size() == 2);
        drag(g, g.backSheet, 120, 200, 150);
        // Two rows fit on the screen, so dragging up leaves scrollY at 0.
        assertEquals(0, field(g.backSheet, "scrollY"));
        // the room list, two rooms
        Vector rooms = new Vector();
        rooms.addElement(new RoomEntry());
        rooms.addElement(new RoomEntry());
        g.minimap.setItems(rooms);
        drag(g, g.minimap, 120, 200, 150);
        assertEquals(0, g.minimap.scrollTarget);
        // an item's detail with six options, taller than the screen: two drags of 30 each
        ItemInfo item = new ItemInfo();
        item.name = item.iconName = item.spriteName = "Long";
        item.options = new String[] {"a", "b", "c", "d", "e", "f"};
        item.durations = new int[6];
        ItemListScreen detail = g.spriteSheet;
        detail.detail = item;
        detail.enter(g.backSheet);
        drag(g, detail, 120, 200, 170);
        // The first 30 px drag scrolls 30; the second starts from there, so its target is 60 and
        // not 30.
        assertEquals(30, field(detail, "scrollY"));
        drag(g, detail, 120, 200, 170);
        assertEquals(60, field(detail, "targetScroll"));
        // the offers page (another pane) scrolls 10 px: two drags of 4
        GameScreen h = logIn("dragger2");
        openRow(h, 1, 2);
        until(() -> h.currentScreen == h.offerList);
        OfferScreen offers = h.offerList;
        offers.update();
        drag(h, offers, 120, 200, 196);
        // The page scrolls at most 10 px: the first 4 px drag gives 4, the second a target of 8,
        // both inside it.
        assertEquals(4, field(offers, "scrollY"));
        drag(h, offers, 120, 200, 196);
        assertEquals(8, field(offers, "targetScroll"));
    }

    @Test
    void aTapAboveTheRoomsOrBelowTheLastMapPicksNothingAndATapOnAMapPicksIt() throws Exception {
        GameScreen g = logIn("tapper");
        // Play -> Room list -> the first group (rookie rooms), its first room selected
        openRow(g, 0, 1);
        until(() -> g.currentScreen == g.groupList);
        g.groupList.leftCommand.execute();
        until(() -> g.currentScreen == g.minimap);
        RoomListScreen rooms = g.minimap;
        assertEquals(0, rooms.selectedIndex);
        // a tap on the hint bar over the rows
        drag(g, rooms, 120, 30, 30);
        assertNull(rooms.title);
        assertSame(rooms, g.currentScreen);
        // a tap on the first room joins it
        drag(g, rooms, 120, 25 + BaseScreen.lineHeight + 5, 25 + BaseScreen.lineHeight + 5);
        assertNotNull(rooms.title);
        until(() -> g.currentScreen == g.iconBank);
        // the owner's Choose map: three maps in two columns, the middle one selected
        g.iconBank.handleMenuAction(15, null);
        MapChooserScreen maps = g.inputHandler;
        assertSame(maps, g.currentScreen);
        assertEquals(1, field(maps, "selected"));
        // below the last map, then the first map, then the header bar over it
        drag(g, maps, 160, 117, 117);
        // A tap below the last map keeps the selection at 1.
        assertEquals(1, field(maps, "selected"));
        drag(g, maps, 70, 60, 60);
        assertEquals(0, field(maps, "selected"));
        drag(g, maps, 70, 10, 10);
        // The header bar picks nothing and opens no dialog.
        assertNull(g.activeDialog);
        // a second tap on the first map chooses it
        drag(g, maps, 70, 60, 60);
        // A second tap on the selected map chooses it, and the done text shows.
        assertEquals(Strings.getDoneText(), g.dialogHandler.text);
    }
}
