/*
 * Shows a shop grid of cards inside a StatusPanel and lets the player buy the selected card.
 * setCards keeps only the cards that match the player's character type and sizes the grid and its
 * scroll limit from them. Keys and pointer taps move selectedIndex, and refreshSelection then
 * rebuilds the title, price and description lines and picks the center command. paint draws the
 * grid, clipped and scrolled, with three text rows below it, while update eases scrollY toward
 * scrollTarget. handleCommand turns command codes into confirm dialogs, and accepted ones into
 * dataStore.sendBuy requests.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CardListScreen extends StatusPanel implements CommandHandler {

    /**
     * Indexes the filtered cards vector, not items, and must stay in range for selectedCardItem
     * and refreshSelection.
     */
    public int selectedIndex;
    private Vector items = new Vector();
    private int screenWidth;
    private int columns;
    private int gridRows;
    private int cellSize;
    public static int offsetX2;
    public static int offsetY;
    public int scrollTarget;
    private int scrollY;
    private int scrollVelocity;
    private int scrollAccel;
    private int maxScroll;
    private Vector cards;
    /**
     * Starts as the item image height in 16-pixel rows; setCards replaces it with the filtered
     * card count, which drives the wrap and clamp bounds in handleInput.
     */
    private int itemCount;
    private ScrollState detailScroll;
    private ScrollState infoScroll;
    private Card selectedCard;
    private String detailText;
    private String cardTitle;
    private String infoText;
    private int dragStartY;
    private boolean dragging;

    public CardListScreen(GameScreen gameScreen) {
        super(gameScreen);
        columns = 8;
        dragStartY = 0;
        dragging = false;
        screenWidth = gameScreen.width;
        cards = new Vector();
        itemCount = BattleCanvas.itemImage.getHeight() / 16;
        detailScroll = new ScrollState(0, 1);
        infoScroll = new ScrollState(0, 1);
        detailText = "";
        cardTitle = "";
        infoText = "";
        // Code 1 reaches handleCommand, which sets closing.
        super.rightCommand = new MenuCommand(Texts.backLabel(), this, 1, null);

        // Centers the 170-pixel-wide panel; for example, a 320-pixel-tall screen with 20-pixel
        // soft keys gives panelTop (300 / 2) - 85 = 65.
        gridLeft = gameScreen.width / 2 - 85;
        super.panelTop = (gameScreen.height - BaseScreen.softKeyHeight) / 2 - 85;
        panelHeight = 180;
        widthUnits = 4;
        caption = Texts.cardShopLabel();
        updateLayout();

        // Both layouts span 160 pixels (4 x 40 or 8 x 20), which fits the 170-pixel grid box;
        // pointer devices get bigger cells plus an inset.
        if (GameCanvas.hasPointer) {
            columns = 4;
            offsetX2 = 9;
            offsetY = 5;
            cellSize = 40;
        } else {
            columns = 8;
            offsetX2 = 0;
            offsetY = 0;
            cellSize = 20;
        }
    }

    /**
     * A price of -1 means that currency is not offered: both prices lead to code 6, a menu with
     * both choices; only the secondary price leads to code 4; any other case falls back to the
     * primary buy, code 2.
     */
    private void updateCommand() {
        if (selectedCard == null) {
            centerCommand = new MenuCommand(Texts.buyPrimaryLabel(), this, 2, null);
        } else {
            if (selectedCard.secondaryPrice != -1 && selectedCard.primaryPrice != -1) {
                centerCommand = new MenuCommand("Menu", this, 6, null);
            } else if (selectedCard.primaryPrice == -1 && selectedCard.secondaryPrice != -1) {
                centerCommand = new MenuCommand(Texts.buySecondaryLabel(), this, 4, null);
            } else {
                centerCommand = new MenuCommand(Texts.buyPrimaryLabel(), this, 2, null);
            }
        }
    }

    /**
     * Read again when a purchase is confirmed, so the id sent is the card selected at that moment.
     */
    private Card selectedCardItem() {
        return (Card) cards.elementAt(selectedIndex);
    }

    public final void setCards(Vector vector) {
        selectedIndex = 0;
        // Empties the previously supplied vector in place before the reference is replaced.
        items.removeAllElements();
        items = vector;
        cards.removeAllElements();

        // keep only the cards of the player's character type
        for (int i = 0; i < items.size(); i++) {
            Card card;
            if ((card = (Card) items.elementAt(i)).characterType == game.levelData.kind) {
                cards.addElement(card);
            }
        }

        itemCount = cards.size();
        // Ceiling division: 10 cards in 4 columns gives 2 full rows plus 1, so 3 rows.
        gridRows = cards.size() / columns;
        if (cards.size() % columns != 0) {
            gridRows++;
        }

        // Keeps 70 pixels of rows in view; with 3 rows of 40 the limit is 50, and a single row
        // gives -30, which update then raises to 0.
        maxScroll = gridRows * cellSize - 70;
        // no card of the player's type: attach's refreshSelection shows none
        if (cards.size() == 0) {
            return;
        }
        selectedCard = (Card) cards.elementAt(selectedIndex);
        detailText = selectedCard.getInfo();
        cardTitle = selectedCard.name;
        // A first price line with the primary price only; refreshSelection replaces it with the
        // full format.
        infoText = "Giá: " + selectedCard.primaryPrice + Texts.primaryCurrency() + "(" + selectedCard.durationDays + "ngày)";
    }

    public final void paint(Graphics g) {
        super.paint(g);
        g.setColor(3832504);
        g.fillRoundRect(screenWidth / 2 - 85, super.panelTop + 23, 170, 78, 6, 6);

        int startX = screenWidth / 2 - 78;
        int startY = super.panelTop + 29;
        int selected = selectedIndex;

        Vector vector = cards;
        int column = 0;
        int row = 0;
        // Clips to the 72-pixel grid window and shifts everything up by scrollY, so rows above the
        // window scroll out of view.
        g.setClip(startX - 2, startY - 2, 170, 72);
        g.translate(0, -scrollY);

        g.setColor(16767817);
        int k = 0;
        int k1 = vector.size();
        while (k < k1) {
            Card card = (Card) vector.elementAt(k);
            int cellX = startX + column * cellSize + offsetX2;
            int cellY = startY + row * cellSize + offsetY;
            if (k == selected) {
                // The selection square sits behind the card icon and is sized to the cell.
                g.fillRect(cellX - (GameCanvas.hasPointer ? 12 : 2), cellY - (GameCanvas.hasPointer ? 12 : 2), (GameCanvas.hasPointer ? 40 : 20), (GameCanvas.hasPointer ? 40 : 20));
                if (!GameCanvas.hasPointer) {
                    // On key devices the view follows the selection: with 20-pixel cells, row 3
                    // has cellY = startY + 60, so the target is 40 and the row stays 20 pixels
                    // below the top.
                    scrollTarget = cellY - (startY + 20);
                }
            }
            if (card.highlighted) {
                g.setColor(5612786);
                g.fillRect(cellX, cellY, 16, 16);
            }
            card.draw(g, cellX, cellY);
            column++;
            if (column == columns) {
                column = 0;
                row++;
            }
            k++;
        }
        g.setClip(0, 0, 1000, 1000);
        // Translating by minus the current y translation undoes the scroll shift, whatever its
        // size.
        g.translate(0, -g.getTranslateY());

        int panelX = screenWidth / 2 - 85;
        int panelY = super.panelTop + 103;
        PlayerRecord record = game.levelData;
        // The balance line is built from levelData.width and height, each followed by its currency
        // label.
        String s = (new StringBuffer(String.valueOf(Texts.balanceLabel()))).append(": ").append(record.width).append(Texts.primaryCurrency()).append("-").append(record.height).append(Texts.secondaryCurrency()).toString();
        int detailWidth = BitmapFont.labelFont.stringWidth(detailText);
        int infoWidth = BitmapFont.labelFont.stringWidth(infoText);
        // Only text wider than 155 pixels scrolls, over a range equal to its overflow past 150;
        // refreshSelection zeroes detailScroll's offset whenever the selection changes.
        if (detailWidth > 155) {
            MathUtil.scrollMarquee(detailScroll, detailWidth - 150);
        }
        if (infoWidth > 155) {
            MathUtil.scrollMarquee(infoScroll, infoWidth - 150);
        }
        int detailOffset = detailScroll.offset;
        int infoOffset = infoScroll.offset;
        BitmapFont.labelFont.drawString(g, s, screenWidth / 2, panelY - 1, 3);
        g.setColor(2378093);
        g.fillRoundRect(panelX, panelY + 14, 170, 16, 6, 6);
        g.fillRoundRect(panelX, panelY + 34, 170, 16, 6, 6);
        g.fillRoundRect(panelX, panelY + 54, 170, 16, 6, 6);
        // Clips to the text panel so that scrolled rows are cut at its edges.
        g.setClip(panelX, panelY, 170, panelHeight);
        BitmapFont.titleFont.drawString(g, cardTitle, panelX + 6, panelY + 15, 0);
        BitmapFont.detailFont.drawString(g, infoText, panelX + 6 + infoOffset, panelY + 35, 0);
        BitmapFont.detailFont.drawString(g, detailText, panelX + 6 + detailOffset, panelY + 55, 0);
        paintBase(g);
    }

    public final void update() {
        super.update();
        // eased scrolling towards the target, 4-bit fixed point
        if (scrollY != scrollTarget) {
            // Each step adds four times the remaining gap to the velocity, moves by velocity / 16
            // and keeps the low 4 bits as a remainder; from 0 toward 40 the moves are 10, then 7,
            // about a quarter of the gap each frame.
            scrollAccel = scrollTarget - scrollY << 2;
            scrollVelocity += scrollAccel;
            scrollY += scrollVelocity >> 4;
            scrollVelocity &= 0xf;
        }
        // The maximum is applied before 0, so a negative maxScroll from a short grid still settles
        // at 0.
        if (scrollY > maxScroll) {
            scrollY = maxScroll;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
    }

    private void refreshSelection() {
        // no card of the player's character type: nothing to show or buy
        if (cards.size() == 0) {
            selectedCard = null;
            detailText = cardTitle = infoText = "";
            centerCommand = null;
            return;
        }
        selectedCard = (Card) cards.elementAt(selectedIndex);
        detailText = selectedCard.getInfo();
        cardTitle = selectedCard.name + " (lvl " + selectedCard.level + ")";
        // The secondary amount gets a leading dash only when a primary price is also shown, so a
        // card with both reads as primary-dash-secondary; an amount of -1 is blanked.
        String s = (selectedCard.primaryPrice != -1 ? "-" : "") + selectedCard.secondaryPrice + Texts.secondaryCurrency();
        if (selectedCard.secondaryPrice == -1) {
            s = "";
        }
        String s1 = selectedCard.primaryPrice + Texts.primaryCurrency();
        if (selectedCard.primaryPrice == -1) {
            s1 = "";
        }
        String s2 = "";
        // The duration is shown only when it is zero or more.
        if (selectedCard.durationDays >= 0) {
            s2 = "(" + selectedCard.durationDays + Texts.daysLabel() + ")";
        }
        infoText = (Texts.priceLabel() + ": " + s1 + s) + s2;
        updateCommand();
        // Restarts the description scroll for the new card.
        detailScroll.offset = 0;
    }

    public final void handleInput() {
        // Each key flag is cleared once handled, so one press moves one step: flags 4 and 6 step
        // back and forward with wraparound, while 8 and 2 jump a whole row and are clamped to the
        // ends.
        super.handleInput();
        if (game.keyDown[4]) {
            game.keyDown[4] = false;
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = itemCount - 1;
            }
            refreshSelection();
        }
        if (game.keyDown[6]) {
            game.keyDown[6] = false;
            selectedIndex++;
            if (selectedIndex > itemCount - 1) {
                selectedIndex = 0;
            }
            refreshSelection();
        }
        if (game.keyDown[8]) {
            game.keyDown[8] = false;
            selectedIndex += columns;
            if (selectedIndex > itemCount - 1) {
                selectedIndex = itemCount - 1;
            }
            refreshSelection();
        }
        if (game.keyDown[2]) {
            game.keyDown[2] = false;
            selectedIndex -= columns;
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            refreshSelection();
        }

        int close;
        if (game.pointerDown) {
            // The drag target is the scroll position at press time plus the upward drag distance,
            // clamped to fixed 40-pixel rows, which matches the pointer layout's cellSize.
            close = gridRows;
            if (!dragging) {
                dragStartY = scrollY;
                dragging = true;
            }
            scrollTarget = dragStartY + (game.downY - game.touchY);
            if (scrollTarget < 0) {
                scrollTarget = 0;
            }
            if (scrollTarget > close * 40 - 40) {
                scrollTarget = close * 40 - 40;
            }
        }
        if (game.pointerHeld) {
            // When pointerHeld is set the drag ends; gridLeft and panelTop locate the tappable
            // grid.
            close = super.panelTop;
            int x = gridLeft;
            dragging = false;
            int index = -1;
            // a tap (not a drag) inside the grid selects the cell under the pointer
            if (Math.abs(game.downY - game.touchY) < 10 && game.isPointerInside(x, close + 20, 160, 80)) {
                // Row times columns plus column: with 40-pixel cells and no scroll, a tap 50
                // pixels down and 90 across (past the 20 and 8 pixel margins) gives row 1, column
                // 2, so index 6.
                index = (scrollTarget + game.touchY - close - 20) / cellSize * columns + (game.touchX - x - 8) / cellSize;
            }
            if (index != -1) {
                // Tapping the cell that is already selected runs its center command, a buy or the
                // buy menu.
                if (index == selectedIndex && centerCommand != null) {
                    centerCommand.execute();
                }
                selectedIndex = index;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                if (selectedIndex > itemCount - 1) {
                    selectedIndex = itemCount - 1;
                }
                refreshSelection();
            }
        }
    }

    /**
     * Scrolls back to the top and rebuilds the selection; when no card matches, refreshSelection
     * clears the center command.
     */
    public final void attach(BaseScreen parent) {
        super.attach(parent);
        scrollTarget = 0;
        updateCommand();
        refreshSelection();
    }

    public final void handleCommand(int command, Object arg) {
        switch (command) {
            case 1: // '\001'
                closing = true;
                return;

            case 2: // '\002'
                // When accepted, the confirm dialog sends back code 3.
                game.showConfirm(Texts.confirmBuyPrompt() + selectedCard.primaryPrice + Texts.primaryCurrency(), this, 3, null);
                return;

            case 3: // '\003'
                game.showMessage(Texts.waitingText());
                // The last argument is 0 for a primary-price purchase and 1 for a secondary one;
                // the card id is narrowed to a short.
                game.dataStore.sendBuy((byte) 0, null, (short) selectedCardItem().id, (byte) 0);
                return;

            case 4: // '\004'
                game.showConfirm(Texts.confirmBuyPrompt() + selectedCard.secondaryPrice + Texts.secondaryCurrency(), this, 5, null);
                return;

            case 5: // '\005'
                game.showMessage(Texts.waitingText());
                game.dataStore.sendBuy((byte) 0, null, (short) selectedCardItem().id, (byte) 1);
                return;

            case 6: // '\006'
                Vector vector;
                (vector = new Vector()).addElement(new MenuCommand(Texts.buyPrimaryLabel(), this, 2, null));
                vector.addElement(new MenuCommand(Texts.buySecondaryLabel(), this, 4, null));
                game.touchHandler.showMenu(vector, 0);
                return;
        }
    }
}
