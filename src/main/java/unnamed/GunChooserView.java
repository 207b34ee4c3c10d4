/*
 * Shows ten gun slots as a wrap-around carousel, lets the player move between them, and buys or
 * picks the selected one. The constructor builds the stat table and the first slot positions, and
 * enter builds each slot's sprite and the center command. After that, handleInput changes
 * selectedGun and moves its two neighbours on the side it moved toward, tick slides every slot
 * until the selected one sits at centerX, and paint draws the result. Commands from the soft keys
 * or a center tap come back through handleCommand. The selection and the per-gun lock and price
 * arrays are static, so they are shared by every instance and kept between visits.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// GunChooserView - scrollable gun chooser with lock and selection logic.
public final class GunChooserView extends BaseScreen implements ActionHandler {

    // -----------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------

    // The screen to return to when the user presses Back.
    private BaseScreen returnScreen;

    // Labels for the three stat rows.
    private static String[] statLabels = {
        Strings.labelDamage() + "        ",
        Strings.labelRange()  + "   ",
        Strings.labelSpeed()  + "  "
    };

    // Raw stat values for each gun.
    private static int[][] gunStats = new int[10][];

    // The image drawn over guns that are not yet owned.
    private static Image gunImage = BattleCanvas.lockSmallImage;

    // The currently highlighted gun index.
    private static int selectedGun = 2;

    // Horizontal spacing between gun slots.
    private int gunSpacing;

    // X positions of each gun slot on screen.
    private int[] gunX;

    // Target X for the selected gun (centered).
    private int centerX;

    // Total number of guns.
    private int gunCount;

    // Subtracted from the slot index in purchase requests.
    public static int gunIdOffset = 3;

    // Per-gun state: lock flag (0 while locked) and required prices.
    public static byte[] gunLocked = new byte[10];
    /**
     * Coin price: case 3 checks the player's coins against it, and paint shows it before the dash.
     */
    public static int[] gunRequiredA = new int[10];
    /**
     * A value of -1 means there is no second price: paint leaves it out, and updateButtons sends a
     * locked gun straight to the coin offer.
     */
    public static int[] gunRequiredB = new int[10];

    // Base stats per gun type (shared across all instances).
    public static byte[] gunRangeBase;
    /**
     * The constructor reads this and gunRangeBase for all ten slots, so both must be filled before
     * any instance is built.
     */
    public static byte[] gunDamageBase;

    // Composite sprites for each gun.
    private CompositeSprite[] gunItems;

    // Whether to show the stat bars (true when selected gun is centered).
    private boolean showStats;

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------

    public GunChooserView(GameScreen screen) {
        super(screen);
        // With a 240 px screen this gives 70 px between slots.
        gunSpacing = screen.width / 2 - 50;
        gunCount = 10;
        gunItems = new CompositeSprite[gunCount];

        // Populate gun stats; the last gun has no third value.
        gunStats[0] = new int[]{ gunDamageBase[0], gunRangeBase[0], Bullet.dataBuffer[0] };
        gunStats[1] = new int[]{ gunDamageBase[1], gunRangeBase[1], Bullet.dataBuffer[1] };
        gunStats[2] = new int[]{ gunDamageBase[2], gunRangeBase[2], Bullet.dataBuffer[2] };
        gunStats[3] = new int[]{ gunDamageBase[3], gunRangeBase[3], Bullet.dataBuffer[3] };
        gunStats[4] = new int[]{ gunDamageBase[4], gunRangeBase[4], Bullet.dataBuffer[4] };
        gunStats[5] = new int[]{ gunDamageBase[5], gunRangeBase[5], Bullet.dataBuffer[5] };
        gunStats[6] = new int[]{ gunDamageBase[6], gunRangeBase[6], Bullet.dataBuffer[6] };
        gunStats[7] = new int[]{ gunDamageBase[7], gunRangeBase[7], Bullet.dataBuffer[7] };
        gunStats[8] = new int[]{ gunDamageBase[8], gunRangeBase[8], Bullet.dataBuffer[8] };
        gunStats[9] = new int[]{ gunDamageBase[9], gunRangeBase[9], 0 };

        super.leftCommand = new Command(Strings.backLabel(), this, 1, null);

        // With a 240 px screen, startX = 120 - 10 * 94 / 2 = -350, so the slots start at -350,
        // -280, and so on. tick then slides the row until the selected slot reaches centerX.
        int startX = (screen.width >> 1) - gunCount * (24 + gunSpacing) / 2;
        gunX = new int[gunCount];
        for (int i = 0; i < gunCount; i++) {
            gunX[i] = startX + gunSpacing * i;
        }
        centerX = screen.width >> 1;
    }

    // -----------------------------------------------------------------------
    // Button state helper
    // -----------------------------------------------------------------------

    // updateButtons - assigns the right center command based on lock state.
    public final void updateButtons() {
        // Zero means locked. A locked gun with a second price gets command 6, the two-way unlock
        // menu. One with only a coin price gets command 2, the coin offer. An owned gun gets
        // command 7, which sends the choice.
        if (gunLocked[selectedGun] == 0) {
            if (gunRequiredB[selectedGun] != -1) {
                super.centerCommand = new Command(Strings.chooseLabel(), this, 6, null);
            } else {
                super.centerCommand = new Command(Strings.buyWithGoldLabel(), this, 2, null);
            }
        } else {
            super.centerCommand = new Command(Strings.chooseLabel(), this, 7, null);
        }
    }

    // -----------------------------------------------------------------------
    // BaseScreen overrides
    // -----------------------------------------------------------------------

    // enter - loads gun sprites for all 10 slots then shows the screen.
    public final void enter(BaseScreen screen) {
        this.returnScreen = screen;
        // Clears the shared view list and restarts the animator before the new sprites are built.
        game.viewList.removeAllElements();
        game.animator.frameIndex = 0;
        PlayerRecord p = game.levelData;

        for (int i = 0; i < 10; i++) {
            // For each slot, its menu flag picks between the boss frame table and the normal frame
            // table. Each sprite is built from five rows of slot, part and frame.
            boolean mode = game.menuFlags[i];
            gunItems[i] = new CompositeSprite(new short[][] {
                {(short) i, 0, mode ? p.bossFrameTable[i][0] : p.frameTable[i][0]},
                {(short) i, 1, mode ? p.bossFrameTable[i][1] : p.frameTable[i][1]},
                {(short) i, 2, mode ? p.bossFrameTable[i][2] : p.frameTable[i][2]},
                {(short) i, 3, mode ? p.bossFrameTable[i][3] : p.frameTable[i][3]},
                {(short) i, 4, mode ? p.bossFrameTable[i][4] : p.frameTable[i][4]}
            });
        }

        // Must run after selectedGun is settled, because handleInput's center tap calls
        // centerCommand without a null check.
        updateButtons();
        super.show();
    }

    // handleInput - handles input, navigation, selection, and carousel scrolling.
    public final void handleInput() {
        if (game.keyDown[4]) {
            // Moves back one slot, wrapping from 0 to 9. The two slots before the new selection
            // are then placed one and two spacings to its left, so the ring shows no gap after
            // wrapping.
            selectedGun = previousIndex(selectedGun);
            int prev = previousIndex(selectedGun);
            int prevPrev = previousIndex(prev);
            gunX[prev] = gunX[selectedGun] - gunSpacing;
            gunX[prevPrev] = gunX[selectedGun] - (gunSpacing << 1);
            updateButtons();
        }
        if (game.keyDown[6]) {
            // Mirror of the left key: wraps from 9 to 0 and places the next two slots to the
            // right.
            selectedGun = nextIndex(selectedGun);
            int next = nextIndex(selectedGun);
            int nextNext = nextIndex(next);
            gunX[next] = gunX[selectedGun] + gunSpacing;
            gunX[nextNext] = gunX[selectedGun] + (gunSpacing << 1);
            updateButtons();
        }
        if (game.pointerHeld) {
            // Left side of screen = previous gun
            if (game.isPointerInside(0, 0, game.width / 2 - 30, game.height - bottomBarHeight)) {
                selectedGun = previousIndex(selectedGun);
                int prev = previousIndex(selectedGun);
                int prevPrev = previousIndex(prev);
                gunX[prev] = gunX[selectedGun] - gunSpacing;
                gunX[prevPrev] = gunX[selectedGun] - (gunSpacing << 1);
                updateButtons();
            }
            // Right side = next gun
            if (game.isPointerInside(game.width / 2 + 30, 0, game.width / 2 - 30, game.height - bottomBarHeight)) {
                selectedGun = nextIndex(selectedGun);
                int next = nextIndex(selectedGun);
                int nextNext = nextIndex(next);
                gunX[next] = gunX[selectedGun] + gunSpacing;
                gunX[nextNext] = gunX[selectedGun] + (gunSpacing << 1);
                updateButtons();
            }
            // Center = confirm
            if (game.isPointerInside(game.width / 2 - 30, 0, 60, game.height - bottomBarHeight)) {
                centerCommand.execute();
            }
        }
        super.handleInput();
        // Runs after the selection changes, so the soft keys show the command just set by
        // updateButtons.
        updateSoftKeys();
    }

    // tick - animates the carousel scroll toward the selected gun.
    public final void tick() {
        game.renderer.update();
        // Cleared every tick and set again only once the selected slot is exactly centered, so
        // stats never show while the row is moving.
        showStats = false;
        // Half the gap, but at least 1 px. A 40 px gap closes as 20, 10, 5, 2, 1, 1, 1 and then
        // lands exactly on centerX.
        int speed = Math.max(Math.abs(centerX - gunX[selectedGun] >> 1), 1);
        if (gunX[selectedGun] < centerX) {
            for (int i = 0; i < gunCount; i++) {
                gunX[i] += speed;
            }
        } else if (gunX[selectedGun] <= centerX) {
            showStats = true;
        } else {
            for (int i = 0; i < gunCount; i++) {
                gunX[i] -= speed;
            }
        }
    }

    // paint - draws the gun carousel, selected gun name, price, and stat bars.
    public final void paint(Graphics g) {
        BackgroundRenderer.drawBackground(g, this.game);
        this.game.renderer.paint(g);
        int midY = this.game.height >> 1;
        // The name shown above the carousel is taken from characterNames by the selected index.
        FontSet.titleFont.drawText(g, BattleRoomScreen.characterNames[selectedGun], this.game.width / 2, midY - 62, 2);

        for (int i = 0; i < gunCount; i++) {
            gunItems[i].paint(g, 0, 0, gunX[i], midY - 11);
            if (gunLocked[i] == 0) {
                // A locked slot gets the lock image on top. If it is also the selected one, its
                // price is drawn under it and the stats are hidden for this frame.
                g.drawImage(gunImage, gunX[i], midY + 5 - 11, 17);
                if (selectedGun == i) {
                    String costA = gunRequiredA[selectedGun] + Strings.coinSuffix();
                    String costB = gunRequiredB[selectedGun] + Strings.gemUnit();
                    if (gunRequiredB[selectedGun] == -1) {
                        // For a coin-only gun the text ends in a bare dash, for example "500" plus
                        // the coin suffix and then "-".
                        costB = "";
                    }
                    FontSet.bodyFont.drawText(g, costA + "-" + costB, gunX[i], midY + 30 - 11, 2);
                    showStats = false;
                }
            }
        }

        if (showStats) {
            // Lifts the stat block 4 px. midY is not read again after this block.
            midY -= 4;
            int statX = this.game.width / 2 - 60;
            // Only the first stat prints a number. The other two are drawn as bars after their
            // labels.
            FontSet.bodyFont.drawText(g, statLabels[0] + gunStats[selectedGun][0], statX, midY + 20, 0);
            FontSet.bodyFont.drawText(g, statLabels[1], statX, midY + 20 + 14, 0);
            FontSet.bodyFont.drawText(g, statLabels[2], statX, midY + 20 + 28, 0);
            g.setColor(0);
            // Black outlines, then grey tracks inset by 2 px, then filled parts that are 46 px
            // wide at most.
            g.fillRect(statX + 70, midY + 20 + 18, 50, 10);
            g.fillRect(statX + 70, midY + 20 + 32, 50, 10);
            g.setColor(4868682);
            g.fillRect(statX + 72, midY + 20 + 20, 46, 6);
            g.fillRect(statX + 72, midY + 20 + 34, 46, 6);
            g.setColor(16741888);
            // Range is scaled so that 35 fills the bar: a range of 35 gives 46 px. Speed is scaled
            // so that 100 fills it: a speed of 50 gives 23 px.
            g.fillRect(statX + 72, midY + 20 + 20, gunStats[selectedGun][1] * 46 / 35, 6);
            g.fillRect(statX + 72, midY + 20 + 34, gunStats[selectedGun][2] * 46 / 100, 6);
        }

        g.setColor(16777215);
        super.paint(g);
    }

    // -----------------------------------------------------------------------
    // Selection
    // -----------------------------------------------------------------------

    // confirmSelection - assigns the chosen gun to pathA or pathB based on mode.
    public final void confirmSelection() {
        // The menu flag for the record's kind decides whether the chosen sprite becomes pathA or
        // pathB. The screen then goes back to the one that opened it.
        if (!game.menuFlags[game.levelData.kind]) {
            game.levelData.pathA = gunItems[selectedGun];
        } else {
            game.levelData.pathB = gunItems[selectedGun];
        }
        returnScreen.show();
    }

    // -----------------------------------------------------------------------
    // Index helpers
    // -----------------------------------------------------------------------

    private int nextIndex(int i) {
        // Wraps 9 to 0. Its mirror below wraps 0 to 9, keeping every index inside the ten slots.
        return (i + 1 > gunCount - 1) ? 0 : i + 1;
    }

    private int previousIndex(int i) {
        return (i - 1 < 0) ? gunCount - 1 : i - 1;
    }

    // -----------------------------------------------------------------------
    // ActionHandler
    // -----------------------------------------------------------------------

    // handleCommand - processes unlock / purchase / choose commands.
    public final void handleCommand(int cmd, Object src) {
        switch (cmd) {
            case 2: {
                // Offer to unlock with coins
                PlayerRecord p = game.levelData;
                game.showConfirm(
                    Strings.purchasePrefix() + p.width + Strings.coinSuffix(),
                    this, 3, null);
                return;
            }
            case 3: {
                // Confirm coin purchase
                PlayerRecord p = game.levelData;
                // Compares the record's width field, used as the coin balance, with the coin
                // price. buyGun receives the slot minus gunIdOffset, so slot 5 is sent as 2. The
                // trailing 0 selects coins; case 5 sends 1 for the second currency.
                if (p.width >= gunRequiredA[selectedGun]) {
                    game.dataStore.buyGun((byte)(selectedGun - gunIdOffset), (byte)0);
                    game.showPlain(Strings.buyingGunMessage());
                } else {
                    game.showMessage(Strings.notEnoughMoney());
                }
                return;
            }
            case 4: {
                // Offer to unlock with gold
                PlayerRecord p = game.levelData;
                game.showConfirm(
                    Strings.purchasePrefix() + p.height + Strings.gemUnit(),
                    this, 5, null);
                return;
            }
            case 5: {
                // Confirm gold purchase
                PlayerRecord p = game.levelData;
                // Same check as case 3, but against the height field and the second price.
                if (p.height >= gunRequiredB[selectedGun]) {
                    game.dataStore.buyGun((byte)(selectedGun - gunIdOffset), (byte)1);
                    game.showPlain(Strings.buyingGunMessage());
                } else {
                    game.showMessage(Strings.notEnoughMoney());
                }
                return;
            }
            case 6: {
                // Locked gun - show unlock options dialog
                Vector opts = new Vector();
                opts.addElement(new Command(Strings.buyWithGoldLabel(), this, 2, null));
                opts.addElement(new Command(Strings.buyWithGemsLabel(), this, 4, null));
                // Offers both currencies. Choosing one goes through the matching confirm dialog in
                // case 2 or case 4.
                game.touchHandler.showMenu(opts, 2);
                return;
            }
            case 7: {
                // Owned gun - send the choice to the server
                game.showCancelable(Strings.chooseGunMessage());
                byte gunIndex = (byte) selectedGun;
                // Request 69 carries only the slot index as a byte. The message is cleaned up once
                // it has been handed to the channel.
                Message message = new Message((byte) 69);
                try {
                    message.writer.writeByte(gunIndex);
                } catch (Exception e) {}
                game.dataStore.channel.send(message);
                message.cleanup();
                return;
            }
            case 1: {
                // Back returns without changing the selection, which stays in the static
                // selectedGun for the next visit.
                returnScreen.show();
                return;
            }
        }
    }
}
