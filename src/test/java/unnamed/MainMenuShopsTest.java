package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.GameData;
import standin.GameServer;

/**
 * The screens behind the main menu's rows, each opened from its row by the menu itself, against the
 * in-process stand-in server: characters, item shop, card shop, equipment and inventory, special
 * offers, missions and the lucky wheel.
 */
class MainMenuShopsTest {
    /**
     * One server serves every test in the class. Each test registers its own name, so balances
     * start fresh: 5000 gold in levelData.width and 50 gems in levelData.height, as the asserts
     * read them.
     */
    static GameServer server;

    @BeforeAll
    static void start() throws Exception {
        EmulatorSetup.start();
        new coreLG.TerrainMidlet();
        server = LoginTest.standInServer();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * Waits up to ten seconds, then asserts. A condition that never came true fails here, not at a
     * later assert with a less telling message.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        SocketClientTest.waitFor(10000, done);
        assertTrue(done.getAsBoolean());
    }

    private static GameScreen logIn(String name) throws InterruptedException {
        server.register(name, "pw");
        return LoginTest.logInToMenu(name, "pw");
    }

    /** Runs main-menu row `group`, then row `row` of its sub-menu, as the keys and fire do. */
    static void openRow(GameScreen g, int group, int row) {
        MainMenuScreen menu = g.mainMenuScreen;
        // Level 0 moves down `group` rows of the main menu and fires. Level 1 does the same with
        // `row` in the sub-menu that opened.
        for (int level = 0; level < 2; level++) {
            // Twenty frames before each level's keys, and after the last fire, give the menu panel
            // time to open.
            for (int i = 0; i < 20; i++) {
                menu.update();
            }
            // Zero presses keep the first row, so row indexes count from 0.
            for (int i = 0; i < (level == 0 ? group : row); i++) {
                press(g, menu, 8);
            }
            menu.handleCommand(1, null);
        }
        for (int i = 0; i < 20; i++) {
            menu.update();
        }
    }

    /** One frame of the pane loop with the key pressed: the screen ticks, then reads its input. */
    static void press(GameScreen g, BaseScreen screen, int key) {
        // The flag is set before the tick so that lateUpdate, which reads input, sees it in this
        // frame.
        g.keyDown[key] = true;
        screen.update();
        screen.lateUpdate();
    }

    private static void yes(GameScreen g) {
        // The dialog's left command is its confirm.
        g.dialogHandler.leftCommand.execute();
    }

    /**
     * Entry 0 of a currency menu is gold and entry 1 is gems, as the shop tests use them.
     */
    static void pickFromMenu(GameScreen g, int index) {
        ((Command) g.touchHandler.items.elementAt(index)).execute();
    }

    @Test
    void charactersAreChosenOrBoughtWithEitherCurrency() throws Exception {
        GameScreen g = logIn("chooser");
        openRow(g, 0, 2);
        GunChooserView view = g.gunChooser;
        assertSame(view, g.currentScreen);
        // the first locked character; its options: gold, confirmed
        moveTo(g, view, 3);
        view.handleCommand(6, null);
        pickFromMenu(g, 0);
        yes(g);
        until(() -> GunChooserView.gunLocked[3] == 1);
        // The character's gold price leaves the 5000 start; e.g. a price of 1000 leaves 4000.
        assertEquals(5000 - GameData.GUN_PRICE_COIN[3], g.levelData.width);
        assertEquals(7, view.centerCommand.action, "now it is chosen, not bought");
        // the next for gems
        moveTo(g, view, 4);
        view.handleCommand(6, null);
        pickFromMenu(g, 1);
        yes(g);
        until(() -> GunChooserView.gunLocked[4] == 1);
        int gems = 50 - GameData.GUN_PRICE_GOLD[4];
        assertEquals(gems, g.levelData.height);
        // too few gems left for the one after
        moveTo(g, view, 6);
        // This only proves the refusal if the gems left really fall short, so it is checked first.
        assertTrue(gems < GameData.GUN_PRICE_GOLD[6]);
        view.handleCommand(6, null);
        pickFromMenu(g, 1);
        yes(g);
        // Asserted without waiting: the refusal comes before any reply from the server.
        assertEquals(Strings.notEnoughMoney(), g.dialogHandler.text);
        assertEquals(0, GunChooserView.gunLocked[6]);

        // choosing an owned one: the server agrees and the menu comes back
        moveTo(g, view, 4);
        view.centerCommand.execute();
        until(() -> g.currentScreen == g.mainMenuScreen);
        assertEquals(4, g.levelData.kind);
    }

    /** Moves the carousel right to the slot, as the right key does. */
    private static void moveTo(GameScreen g, GunChooserView view, int slot) throws ReflectiveOperationException {
        // getInt(null): the selection is static. The slot must be one the right key reaches, since
        // the loop has no other exit.
        Field selected = GunChooserView.class.getDeclaredField("selectedGun");
        selected.setAccessible(true);
        while (selected.getInt(null) != slot) {
            press(g, view, 6);
        }
    }

    @Test
    void theItemShopBuysInTheChosenCurrencyAndTheRoomCountsFollow() throws Exception {
        GameScreen g = logIn("shopper");
        openRow(g, 1, 0);
        ShopScreen shop = g.effectLayer;
        assertSame(shop, g.currentScreen);
        // the fourth item (gold only), two of them
        for (int i = 0; i < 3; i++) {
            press(g, shop, 6);
        }
        // The first command opens the amount, the right key raises it to 2, and the second command
        // buys. A gold-only item shows no currency menu.
        shop.handleCommand(1, null);
        press(g, shop, 6);
        shop.handleCommand(1, null);
        until(() -> shop.getItem(3).count == 2);
        int gold = 5000 - 2 * shop.getItem(3).goldCost;
        assertEquals(gold, g.levelData.width);
        assertEquals(2, shop.getQuantities()[3], "the room's item grid shows the new count");

        // the second item sells for both: one, its currency menu, gems
        press(g, shop, 4);
        press(g, shop, 4);
        int owned = shop.getItem(1).count;
        shop.handleCommand(1, null);
        // For an item with both prices, the second command opens the currency menu instead of
        // buying.
        shop.handleCommand(1, null);
        pickFromMenu(g, 1);
        until(() -> shop.getItem(1).count == owned + 1);
        // Gold stays where the first purchase left it: only gems pay here.
        assertEquals(gold, g.levelData.width);
        assertEquals(50 - shop.getItem(1).gemCost, g.levelData.height);
    }

    @Test
    void aGemOnlyItemIsBoughtSeveralAtATimeAndOnlyTheChosenCurrencyMustSuffice() throws Exception {
        GameScreen g = logIn("jeweller");
        openRow(g, 1, 0);
        ShopScreen shop = g.effectLayer;
        // Poison (14) sells for gems only: two of them
        for (int i = 0; i < 14; i++) {
            press(g, shop, 6);
        }
        // A gold cost of -1 marks gems only, so the second command buys with no currency menu.
        assertEquals(-1, shop.getItem(14).goldCost);
        shop.handleCommand(1, null);
        press(g, shop, 6);
        shop.handleCommand(1, null);
        until(() -> shop.getItem(14).count == 2);
        int gems = 50 - 2 * shop.getItem(14).gemCost;
        assertEquals(gems, g.levelData.height);

        // 24 double shots (1) for gold, which the gems left would not pay for
        for (int i = 0; i < 13; i++) {
            press(g, shop, 4);
        }
        int owned = shop.getItem(1).count;
        shop.handleCommand(1, null);
        // Twenty-three rights raise the amount from 1 to 24.
        for (int i = 0; i < 23; i++) {
            press(g, shop, 6);
        }
        // The gems left cannot pay for 24, so the purchase going through shows only gold is
        // checked.
        assertTrue(24 * shop.getItem(1).gemCost > gems);
        shop.handleCommand(1, null);
        pickFromMenu(g, 0);
        until(() -> shop.getItem(1).count == owned + 24);
        assertEquals(5000 - 24 * shop.getItem(1).goldCost, g.levelData.width);
    }

    @Test
    void aCharacterWithNoCardsOfItsTypeOpensAnEmptyCardShop() throws Exception {
        // blaze plays the last character, for which the stand-in sells no card
        GameScreen g = LoginTest.logInToMenu("blaze", "-");
        openRow(g, 1, 1);
        until(() -> g.currentScreen == g.shopPanel);
        CardListScreen shop = g.shopPanel;
        assertEquals(0, ((Vector) field(shop, "cards")).size());
        // Moving on an empty list must not fail.
        press(g, shop, 6);
        press(g, shop, 4);
        assertNull(shop.centerCommand, "nothing to buy");
    }

    @Test
    void theCardShopListsTheCharactersCardsAndBuysOne() throws Exception {
        GameScreen g = logIn("collector");
        openRow(g, 1, 1);
        until(() -> g.currentScreen == g.shopPanel);
        CardListScreen shop = g.shopPanel;
        Vector cards = (Vector) field(shop, "cards");
        // Only the cards of the current character's type are listed.
        assertEquals(2, cards.size());
        for (int i = 0; i < cards.size(); i++) {
            assertEquals(g.levelData.kind, ((Card) cards.elementAt(i)).characterType);
        }
        // both prices: the menu, the first price, confirmed
        shop.centerCommand.execute();
        pickFromMenu(g, 0);
        yes(g);
        until(() -> g.dialogHandler.text.startsWith("You bought"));
        assertEquals(5000 - ((Card) cards.elementAt(0)).primaryPrice, g.levelData.width);
    }

    @Test
    void theInventoryCombinesAfterTheServersQuestionAndTradesSpecialItems() throws Exception {
        GameScreen g = logIn("crafter");
        openRow(g, 0, 4);
        EquipmentScreen equipment = g.equipmentScreen;
        assertSame(equipment, g.currentScreen);
        assertEquals(2, EquipmentScreen.entries.size());
        equipment.handleCommand(1, null);
        assertTrue(g.dialogHandler.text.startsWith("Iron helmet"), g.dialogHandler.text);

        equipment.handleCommand(2, null);
        InventoryScreen inventory = g.inventoryScreen;
        assertSame(inventory, g.currentScreen);
        // two of the first material (choose opens the amount picker), one of the second
        inventory.handleAction(1, null);
        press(g, inventory, 6);
        inventory.handleAction(1, null);
        assertEquals(2, ((InventoryItem) EquipmentScreen.inventory.elementAt(0)).quantity);
        press(g, inventory, 6);
        inventory.handleAction(1, null);
        inventory.handleAction(1, null);
        // Action 8 submits the selection; the server's question comes back as a dialog.
        inventory.handleAction(8, null);
        until(() -> g.dialogHandler.text.startsWith("Combine Iron + Copper"));
        yes(g);
        until(() -> g.dialogHandler.text.startsWith("You made"));
        // The combine costs 100 gold: 5000 becomes 4900.
        assertEquals(4900, g.levelData.width);
        assertEquals(2, ((InventoryItem) EquipmentScreen.inventory.elementAt(0)).amount);

        // the chest (fourth) is special: submitting it offers a trade
        for (int i = 0; i < 3; i++) {
            press(g, inventory, 6);
        }
        inventory.handleAction(1, null);
        inventory.handleAction(8, null);
        until(() -> g.dialogHandler.text.startsWith("Trade 1 item(s)"));
        yes(g);
        until(() -> g.dialogHandler.text.startsWith("Traded for"));
        // The trade pays 300: 4900 becomes 5200.
        assertEquals(5200, g.levelData.width);
    }

    @Test
    void anInventoryTradedEmptyOffersNoMenu() throws Exception {
        GameScreen g = logIn("seller");
        openRow(g, 0, 4);
        g.equipmentScreen.handleCommand(2, null);
        InventoryScreen inventory = g.inventoryScreen;
        // every item marked whole: the 3 and the 2 through the amount picker, the two single ones by choose
        for (int item = 0; item < 4; item++) {
            int amount = ((InventoryItem) EquipmentScreen.inventory.elementAt(item)).amount;
            inventory.handleAction(1, null);
            // amount - 1 rights raise the picker from 1 to the whole amount. The loop is empty for
            // single items.
            for (int i = 1; i < amount; i++) {
                press(g, inventory, 6);
            }
            if (amount > 1) {
                inventory.handleAction(1, null);
            }
            // Moves to the next item.
            press(g, inventory, 6);
        }
        inventory.handleAction(8, null);
        until(() -> g.dialogHandler.text.startsWith("Trade 7 item(s)"));
        yes(g);
        until(() -> g.dialogHandler.text.startsWith("Traded for"));
        assertEquals(0, EquipmentScreen.inventory.size());
        // One tick after the list empties drops the menu command.
        inventory.update();
        assertNull(inventory.centerCommand, "no menu, whose details would read the missing item");
        // logging out (both soft keys) empties the equipment list, which the combine test counts
        g.dataStore.channel.send(new Packet((byte) -4));
        until(() -> g.currentScreen == g.loginScreen && EquipmentScreen.entries.isEmpty());
    }

    @Test
    void aChestIsOpenedByItsDetailsAndTheSelectionStartsAgain() throws Exception {
        GameScreen g = logIn("opener");
        openRow(g, 0, 4);
        g.equipmentScreen.handleCommand(2, null);
        InventoryScreen inventory = g.inventoryScreen;
        // the chest is the last item
        for (int i = 0; i < 3; i++) {
            press(g, inventory, 6);
        }
        // Action 7 opens the details; for a chest they open it.
        inventory.handleAction(7, null);
        until(() -> g.dialogHandler.text.startsWith("The chest held"));
        assertTrue(g.levelData.width > 5000);
        // the new inventory may be shorter: choose now marks its first item
        inventory.handleAction(1, null);
        assertTrue(((InventoryItem) EquipmentScreen.inventory.elementAt(0)).selected);
    }

    @Test
    void specialOffersArePagedAndTheActionAsksTheServer() throws Exception {
        GameScreen g = logIn("offers");
        openRow(g, 1, 2);
        until(() -> g.currentScreen == g.offerList);
        OfferScreen offers = g.offerList;
        // One right moves to the next offer, whose action asks the server. A new account has 0
        // points against the 150 needed.
        press(g, offers, 6);
        assertEquals(4, offers.centerCommand.action);
        offers.centerCommand.execute();
        until(() -> ("You need " + 150 + " points; you have 0.").equals(g.dialogHandler.text));
    }

    @Test
    void aMissionIsAttachedAndDetached() throws Exception {
        GameScreen g = logIn("pilot");
        openRow(g, 1, 3);
        until(() -> g.currentScreen == g.missionList);
        MissionListScreen missions = g.missionList;
        // Action 1 attaches and action 3 detaches, and each confirmed step swaps them.
        assertEquals(1, missions.leftCommand.action, "level 1 and up: attach");
        missions.leftCommand.execute();
        yes(g);
        until(() -> missions.leftCommand.action == 3);
        missions.leftCommand.execute();
        yes(g);
        until(() -> missions.leftCommand.action == 1);
    }

    @Test
    void theWheelStopsWithTheServersPrizeAtTheNeedleAndARefusedSpinLeavesItUsable() throws Exception {
        // 733 gold is below the 1000-gold bet, so the first spin is refused.
        server.register("spinner", "pw").gold = 733;
        GameScreen g = LoginTest.logInToMenu("spinner", "pw");
        openRow(g, 0, 6);
        WheelScreen wheel = g.wheel;
        assertSame(wheel, g.currentScreen);
        // hold (fire on a keypad, the pointer on a touch screen) and let go
        Runnable spin = () -> {
            // The touch point is the pane's centre, on the wheel.
            g.touchX = g.width / 2;
            g.touchY = g.height / 2;
            for (int i = 0; i < 10; i++) {
                // The key slot and the pointer are held together, so the same spin works in either
                // input mode.
                g.keyLast[5] = g.pointerDown = true;
                wheel.handleInput();
            }
            g.keyLast[5] = g.pointerDown = false;
            wheel.handleInput();
        };
        // the 1000-gold bet with 733 gold is refused; its OK frees the wheel
        spin.run();
        until(() -> "Not enough money to spin.".equals(g.dialogHandler.text));
        g.dialogHandler.centerCommand.execute();
        // then one gem
        wheel.handleCommand(1, null);
        pickFromMenu(g, 1);
        // The server's answer replaces the prize vector, so a new reference signals the spin was
        // accepted.
        Vector prizes = (Vector) field(wheel, "wheelItems");
        spin.run();
        until(() -> prizes != field(wheel, "wheelItems"));
        // the pane loop's frames until the prize is shown
        Graphics frame = Image.createImage(g.width, g.height).getGraphics();
        // Up to 3000 frames; the loop stops as soon as the prize dialog shows. frameCount advances
        // as the canvas loop would advance it.
        for (int i = 0; i < 3000 && g.activeDialog == null; i++) {
            GameCanvas.frameCount++;
            wheel.update();
            wheel.paint(frame);
        }
        int target = (Integer) field(wheel, "targetIndex");
        ItemEntry prize = (ItemEntry) ((Vector) field(wheel, "wheelItems")).elementAt(target);
        assertEquals(prize.description, g.dialogHandler.text);
        // the middle of the prize's slice at the bottom of the wheel (270 degrees), where the
        // needle points
        int middle = ((Integer) field(wheel, "angle") + target * 36 + 18) % 360;
        assertTrue(Math.abs(middle - 270) <= 13, "slice middle at " + middle);
        // One gem is spent: 50 becomes 49. Gold never drops below the 733 set here.
        until(() -> g.levelData.height == 49);
        assertFalse(g.levelData.width < 733);
    }

    static Object field(Object o, String name) {
        try {
            // getDeclaredField sees only the object's own class. A field declared in a superclass
            // fails here with IllegalStateException.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
