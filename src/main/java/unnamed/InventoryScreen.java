/*
 * Shows the shared inventory as a scrolling grid of item cells and lets the player move a
 * selection with keys or taps, mark items and pick quantities, then sends the marked items through
 * game.dataStore. On each frame, update() re-reads EquipmentScreen.inventory and eases scrollY
 * toward targetScroll. handleInput() either moves selectedIndex or, while seq is set, edits
 * quantity. paint() draws the cells, level dots, balance line and quantity picker. Commands and
 * choice dialogs call back into handleAction() with the CMD_ ids, and show() and attach() reset
 * the selection and rebuild the commands through resetMenu().
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class InventoryScreen extends StatusPanel implements ActionHandler {

    /**
     * Pixel pitch of one grid cell, set once in the constructor; cell positions, the upper scroll
     * limit in update() and tap hit-testing all multiply or divide by it.
     */
    private int cellSize;
    /**
     * Scroll position the view eases toward: set from the selected row in key mode and from the
     * drag distance in pointer mode.
     */
    private int targetScroll;
    private int scrollY;
    /**
     * Sixteenths of a pixel left over from each easing step in update(), carried forward so that
     * slow movement still adds up.
     */
    private int scrollRemainder;
    private int itemCount = 0;
    private int columns = 8;
    private Vector items = new Vector();
    private Command menuCommand;
    private Command submitCommand;
    private int selectedCount;
    private boolean hasSpecial = false;
    private ScrollState selec = new ScrollState(0, 1);
    private int selectedIndex;
    private InventoryItem currentItem;
    private String itemName;
    private String itemDescription;
    private int quantity = 1;
    // true while the quantity picker is open
    private boolean seq;
    /**
     * Number of grid rows, the item count divided by columns and rounded up in resetMenu(); it
     * bounds scrolling.
     */
    private int pageCount;
    private int dragStartScroll = 0;
    private boolean dragging = false;
    private Command cancelButton;
    private boolean dirty;

    public InventoryScreen(GameScreen game) {
        super(game);
        // Centres the 170-pixel grid panel horizontally and places the 180-pixel panel in the
        // height left under the title bar.
        gridLeft = game.width / 2 - 85;
        super.panelTop = (game.height - BaseScreen.titleHeight) / 2 - 85;
        panelHeight = 180;
        updateLayout();
        caption = Strings.inventoryTitle();
        // Pointer devices get 4 columns of 40-pixel cells (160 px) and key devices 6 columns of 28
        // (168 px); both fit the 170-pixel panel.
        if (GameCanvas.hasPointer) {
            columns = 4;
            this.cellSize = 40;
        } else {
            columns = 6;
            this.cellSize = 28;
        }
        cancelButton = new Command(Strings.chooseLabel(), this, CMD_CANCEL, null);
    }

    /**
     * Returns null for an empty list; otherwise selectedIndex must lie within the list.
     */
    private InventoryItem selectedItem() {
        if (items.size() != 0) {
            return (InventoryItem) items.elementAt(selectedIndex);
        }
        return null;
    }

    /**
     * Resets every item's mark and chosen quantity and the marked count; both answers of the
     * confirm dialog call it.
     */
    public final void clearMarks() {
        for (int i = 0; i < items.size(); i++) {
            ((InventoryItem) items.elementAt(i)).selected = false;
            ((InventoryItem) items.elementAt(i)).quantity = 0;
        }
        selectedCount = 0;
    }

    public final void showConfirm(String message) {
        game.showChoice(message, this, CMD_CONFIRM_OK, null, this, CMD_CONFIRM_CANCEL, null);
    }
    /**
     * Action ids that the Commands and choice dialogs built here pass back into handleAction().
     */
    private static final int CMD_CANCEL = 1;
    private static final int CMD_CONFIRM_OK = 2;
    private static final int CMD_CONFIRM_CANCEL = 3;
    private static final int CMD_PROMPT_OK = 4;
    private static final int CMD_PROMPT_CANCEL = 5;
    private static final int CMD_MENU = 6;
    private static final int CMD_DETAILS = 7;
    private static final int CMD_SELECT = 8;
    private static final int CMD_BACK = 9;

    public final void paint(Graphics g) {
        String s;
        super.paint(g);
        g.setColor(0x3A7AB8);
        // Grid background. Items are clipped to a 170 by 105 window inside it and shifted up by
        // scrollY.
        g.fillRoundRect(game.width / 2 - 85, super.panelTop + 23, 170, 115, 6, 6);
        int i = (game.width / 2) - 78;
        int k = super.panelTop + 29;
        int iY = k;
        int iX = i;
        // iIdx counts the column and iCol the row of the current cell; iCol moves to the next row
        // when iIdx reaches columns.
        int iIdx = 0;
        int iCol = 0;
        g.setClip(iX - 2, iY - 2, 170, 105);
        g.translate(0, -scrollY);


        g.setColor(0xFFDB49);
        for (int idx = 0; idx < items.size(); idx++) {
            InventoryItem item = (InventoryItem) items.elementAt(idx);

            int x = iX + iIdx * this.cellSize + GridOffset.x;
            int y = iY + iCol * this.cellSize + GridOffset.y;
            // The highlight box is 40 pixels with a 12-pixel margin on pointer devices, and 20
            // pixels with a 2-pixel margin on key devices.
            if (idx == selectedIndex) {
                g.fillRect(x - (GameCanvas.hasPointer ? 12 : 2), y - (GameCanvas.hasPointer ? 12 : 2), GameCanvas.hasPointer ? 40 : 20, GameCanvas.hasPointer ? 40 : 20);

                // In key mode the view follows the selection: targetScroll puts the selected row
                // 55 pixels below the grid top, about the middle of the 105-pixel window.
                if (!GameCanvas.hasPointer) {
                    targetScroll = y - (iY + 55);
                }
            }
            if (item.selected) {
                g.setColor(0x55A4F2);
                g.fillRect(x, y, 16, 16);
            }
            item.drawAt(g, x, y);
            // Non-special items show 3 minus level small dots, 4 pixels apart; for example, level
            // 1 draws two dots, at x and x+4, and level 3 or higher draws none. The dots are black
            // on the highlight so they stay visible.
            if (!item.special) {
                for (int i7 = 0; i7 < 3 - item.level; i7++) {
                    if (idx != selectedIndex) {
                        g.setColor(0xF9E82D);
                        g.fillRect(x + (i7 << 2), y, 2, 2);
                    } else {
                        g.setColor(0);
                        g.fillRect(x + (i7 << 2), y, 2, 2);
                    }
                }
            }
            iIdx++;
            if (iIdx == columns) {
                iIdx = 0;
                iCol++;
            }
        }

        // Undoes the grid clip and the scroll translation so the text below is drawn in screen
        // coordinates.
        g.setClip(0, 0, 1000, 1000);
        g.translate(0, -g.getTranslateY());
        PlayerRecord record = game.levelData;
        // Balance line built from the two values held in game.levelData, each followed by its own
        // money unit.
        String s1 = (new StringBuffer()).append(Strings.balanceLabel()).append(": ").append(record.width).append(Strings.moneyUnit()).append("-").append(record.height).append(Strings.secondMoneyUnit()).toString();


        s = itemDescription;
        FontSet.textFont.drawString(g, s1, game.width / 2, super.panelTop + 160, 3);
        FontSet.textFont.drawString(g, s, game.width / 2, super.panelTop + 142, 3);
        // Quantity picker overlay: a 150 by 60 box centred on screen showing the current quantity,
        // with two arrows that shift by frameCount % 3 pixels toward the number.
        if (seq) {
            int halfW = game.width / 2;
            int halfH = game.height / 2;
            int cx = halfW;
            BaseScreen.drawBox(halfW - 75, halfH - 30, 150, 60, g);
            FontSet.textFont.drawString(g, Strings.quantityTitle(), game.halfWidth, halfH - 15, 2);
            FontSet.textFont.drawString(g, (new StringBuffer()).append(quantity).append(" ").append(Strings.quantityUnit()).toString(), cx, halfH + 18 - 15, 2);


            g.drawRegion(BattleRoomScreen.cardImages[3], 0, 0, 13, 11, 4, cx - 40 + GameCanvas.frameCount % 3, halfH + 20 - 15, 0);
            g.drawRegion(BattleRoomScreen.cardImages[3], 0, 0, 13, 11, 7, cx + 30 - GameCanvas.frameCount % 3, halfH + 20 - 15, 0);
        }

        paintBase(g);
    }

    public final void showPrompt(String message) {
        game.showChoice(message, this, CMD_PROMPT_OK, null, this, CMD_PROMPT_CANCEL, null);
    }

    /**
     * Caches the selected item, its name and its description for paint(); callers must keep
     * selectedIndex in range, because elementAt throws otherwise.
     */
    public final void loadSelectedItem() {
        currentItem = (InventoryItem) items.elementAt(selectedIndex);
        itemName = currentItem.getName();

        itemDescription = currentItem.description;


        selec.position = 0;
    }

    /**
     * Re-reads the shared EquipmentScreen.inventory on every frame, so itemCount follows outside changes to
     * the list.
     */
    public final void update() {
        super.update();
        items = EquipmentScreen.inventory;
        itemCount = items.size();
        // an empty inventory offers no menu (its rows act on the selected item)
        centerCommand = null;

        if (itemCount != 0) {


            // 110 is the visible grid height, so j is the largest scroll that still shows the last
            // row; for example, 3 rows of 40 give j = 10.
            byte visibleHeight = 110;
            int j = pageCount * this.cellSize - visibleHeight;

            // ease the view toward the target, keeping the fractional remainder
            if (scrollY != targetScroll) {
                // Moves a quarter of the remaining distance per frame, counted in sixteenths.
                // Easing from 0 toward 100, the step is 400, scrollY gains 400 >> 4 = 25 and 400 &
                // 15 = 0 is carried. Toward a lower target, the arithmetic shift rounds down and
                // the mask keeps the remainder in 0..15.
                int step = targetScroll - scrollY << 2;
                scrollRemainder += step;
                scrollY += scrollRemainder >> 4;

                scrollRemainder &= 15;
            }

            if (scrollY > j) {
                scrollY = j;
            }

            // The lower clamp runs after the upper one, so a list shorter than the window, where j
            // is negative, rests at 0.
            if (scrollY < 0) {
                scrollY = 0;
            }



            // While the picker is open no centre command is offered; otherwise the centre command
            // is the Menu command built in resetMenu().
            if (seq) {
                centerCommand = null;

                return;
            }
            centerCommand = menuCommand;
        }
    }

    /**
     * Subtracts `quantity` from the first item whose key matches: specialKey for special items,
     * key for the rest. The item is removed from the list once its amount reaches 0 or less, and a
     * selection past the shortened list's end moves to its last item. Only one item is affected.
     */
    public final void consumeItem(int keyVal, int quantity) {
        for (int i = 0; i < items.size(); i++) {
            InventoryItem item;
            if (!(item = (InventoryItem) items.elementAt(i)).special) {
                if (item.key != keyVal) {
                    continue;
                }

                item.amount -= quantity;
                if (item.amount <= 0) {
                    item.amount = 0;

                    items.removeElement(item);
                    // Removing the last item leaves selectedIndex at -1; selectedItem() then
                    // returns null through its size check.
                    selectedIndex = Math.min(selectedIndex, items.size() - 1);
                }
                return;
            }

            if (item.specialKey != keyVal) {
                continue;
            }

            item.amount -= quantity;
            if (item.amount <= 0) {
                item.amount = 0;

                items.removeElement(item);
                selectedIndex = Math.min(selectedIndex, items.size() - 1);
            }
            return;

        }
    }

    /**
     * Compares only key, so a special item is found here only if its key field matches; returns
     * the first hit, or null.
     */
    public final InventoryItem findItemByKey(int keyVal) {
        for (int i = 0; i < items.size(); i++) {

            InventoryItem item = (InventoryItem) items.elementAt(i);
            if (item.key == keyVal) {
                return item;
            }
        }

        return null;
    }

    public final void show() {
        super.show();
        resetMenu();
    }

    public final void attach(BaseScreen menu) {
        super.attach(menu);
        resetMenu();
    }

    /**
     * Commands are created anew on each call, so the Menu command that update() sets as
     * centerCommand is always the latest one.
     */
    private void resetMenu() {
        int start = 0;
        selectedIndex = start;
        dirty = false;



        if (items.size() == 0 && game.shopPanel != null) {
            game.shopPanel.selectedIndex = 0;
        }
        items = EquipmentScreen.inventory;

        // The row count rounds up: 9 items in 4 columns give 2 full rows plus 1.
        pageCount = items.size() / columns;
        if (items.size() % columns != 0) {

            pageCount++;
        }
        // The left soft key is cancelButton; its CMD_CANCEL action marks the selected item or
        // opens the quantity picker.
        leftCommand = cancelButton;

        menuCommand = new Command("Menu", this, CMD_MENU, null);
        submitCommand = new Command(Strings.submitLabel(), this, CMD_SELECT, null);
        super.rightCommand = new Command(Strings.backLabel(), this, CMD_BACK, null);

        if (items.size() != 0) {
            loadSelectedItem();
        }
    }

    public final void handleInput() {
        super.handleInput();


        if (items.size() != 0) {

            if (!seq) {
                // Keys 4 and 6 step one cell and wrap around the ends of the list. Keys 8 and 2
                // jump a whole row and stop at the first or last item; for example, with 6 columns
                // and 10 items, index 7 plus 6 gives 13, which is clamped to 9. Each key flag is
                // cleared so that one press moves the selection only once.
                if (game.keyDown[4]) {



                    game.keyDown[4] = false;
                    selectedIndex--;

                    if (selectedIndex < 0) {

                        selectedIndex = itemCount - 1;
                    }

                    loadSelectedItem();
                }

                if (game.keyDown[6]) {

                    game.keyDown[6] = false;
                    selectedIndex++;
                    if (selectedIndex > itemCount - 1) {

                        selectedIndex = 0;
                    }

                    loadSelectedItem();
                }

                if (game.keyDown[8]) {

                    game.keyDown[8] = false;
                    selectedIndex += columns;

                    if (selectedIndex > itemCount - 1) {

                        selectedIndex = itemCount - 1;
                    }

                    loadSelectedItem();
                }

                if (game.keyDown[2]) {

                    game.keyDown[2] = false;
                    selectedIndex -= columns;

                    if (selectedIndex < 0) {

                        selectedIndex = 0;
                    }

                    loadSelectedItem();
                }

                // While the pointer is down the grid scrolls with the finger: moving 50 pixels up
                // from where it went down sets targetScroll 50 above the scroll saved when the
                // drag started.
                if (game.pointerDown) {


                    if (!dragging) {

                        dragStartScroll = scrollY;
                        dragging = true;

                    }

                    targetScroll = dragStartScroll + (game.downY - game.touchY);


                    if (targetScroll < 0) {

                        targetScroll = 0;
                    }
                    if (targetScroll > pageCount * 40 - 40) {

                        targetScroll = pageCount * 40 - 40;
                    }

                }
                // a release anywhere ends the drag
                if (game.pointerHeld) {
                    dragging = false;
                }
                // A release inside the panel that moved less than 10 pixels counts as a tap on a
                // cell.
                if (game.pointerHeld && (game.isPointerInside(gridLeft, super.panelTop, super.panelWidth, panelHeight))) {


                    int dY = game.downY - game.touchY;


                    dragging = false;
                    if (Math.abs(dY) < 10) {

                        int iIdx = -1;

                        if (game.isPointerInside(gridLeft, super.panelTop + 20, 160, 80)) {



                            // The cell index is row times columns plus column, with the row taken
                            // in scrolled coordinates. With 40-pixel cells, 4 columns,
                            // targetScroll 0, and a tap 85 pixels below the grid top and 50 pixels
                            // right of its inner edge, row 2 and column 1 give index 9.
                            iIdx = (targetScroll + game.touchY - super.panelTop - 20) / cellSize * columns + (game.touchX - gridLeft - 8) / cellSize;

                        }

                        if (iIdx == -1) {
                            return;
                        }
                        // Tapping the cell that is already selected runs the left command, the
                        // same action as pressing its soft key.
                        if (iIdx == selectedIndex && leftCommand != null) {
                            leftCommand.execute();
                        }

                        selectedIndex = iIdx;



                        // Taps past the last item select the last item instead.
                        if (selectedIndex < 0) {

                            selectedIndex = 0;
                        }
                        if (selectedIndex > items.size() - 1) {

                            selectedIndex = items.size() - 1;
                        }
                        loadSelectedItem();

                    }
                }
            } else {
                InventoryItem inventoryItem = selectedItem();

                // The left key, or a release in the 100 pixels left of the screen centre, lowers
                // the quantity by 5 when the item's amount is over 5, otherwise by 1. Reaching 0
                // or below unmarks the item.
                boolean flag6 = game.keyDown[4] || game.pointerHeld && (game.isPointerInside(game.width / 2 - 100, game.height / 2 - 100, 100, 200));

                if (flag6) {





                    game.keyDown[4] = false;
                    if (inventoryItem.amount > 5) {

                        quantity -= 5;
                    } else {

                        quantity--;
                    }

                    if (quantity <= 0) {
                        inventoryItem.selected = false;

                        quantity = 0;
                    }

                    inventoryItem.quantity = quantity;
                }

                flag6 = game.keyDown[6] || game.pointerHeld && (game.isPointerInside(game.width / 2, game.height / 2 - 100, 100, 200));

                if (flag6) {



                    game.keyDown[6] = false;
                    if (inventoryItem.amount > 5) {


                        // Raising by 4 from 1 lands on 5, keeping the steps at multiples of 5, and
                        // a step past the held amount is taken back. For example, with amount 12
                        // the quantity runs 1, 5, 10 and then stays at 10. Small stacks step by
                        // one up to amount, and any raise marks the item.
                        quantity += quantity == 1 ? 4 : 5;
                        if (quantity > inventoryItem.amount) {
                            quantity -= 5;
                        }
                    } else if (quantity >= inventoryItem.amount) {


                        quantity = inventoryItem.amount;
                    } else {

                        quantity++;
                    }

                    inventoryItem.quantity = quantity;

                    inventoryItem.selected = true;
                }
            }
        }
    }

    /**
     * Dispatches the CMD_ ids; ids without a case are ignored.
     */
    public final void handleAction(int id, Object source) {



        switch (id) {
            case CMD_CANCEL:

                // With the picker closed, a stack of more than one opens the picker at quantity 1
                // and marks the item, while a single item just flips its mark. With the picker
                // open, this action closes the picker and keeps the chosen quantity.
                if (!seq) {
                    InventoryItem chosen;


                    if (items.size() == 0 || (chosen = selectedItem()) == null) {




                        return;
                    }

                    boolean select;

                    if (chosen.amount > 1) {


                        chosen.quantity = 1;
                        select = true;
                        seq = true;
                        quantity = 1;
                    } else {

                        chosen.quantity = 1;



                        select = !chosen.selected;
                    }

                    chosen.selected = select;
                    break;
                }
                seq = false;
                break;



            case CMD_MENU:

                Vector choices = new Vector();
                choices.addElement(submitCommand);
                choices.addElement(new Command(Strings.detailsLabel(), this, CMD_DETAILS, null));


                game.touchHandler.showMenu(choices, 0);
                break;

            // Answers to showConfirm(): OK calls sendItemList with type 1 and no items. Both
            // answers clear all marks and close the dialog.
            case CMD_CONFIRM_OK:

                game.dataStore.sendItemList((byte) 1, (byte) -1, null, null);




                clearMarks();
                game.activeDialog = null;
                break;

            case CMD_CONFIRM_CANCEL:

                game.activeDialog = null;



                clearMarks();
                break;

            // Answers to showPrompt(): OK calls sendItemIds with type 2 and no keys, shows the
            // wait message, and resets the selection and the marked count.
            case CMD_PROMPT_OK:

                game.dataStore.sendItemIds((byte) 2, null, (short) -1, (byte) -1);




                game.showPlain(Strings.waitMessage());
                selectedIndex = 0;
                selectedCount = 0;
                break;

            case CMD_PROMPT_CANCEL:

                game.activeDialog = null;
                selectedIndex = 0;
                break;



            // Non-special items show their own message. Special items whose actionLabel starts
            // with specialPrefix show the wait message and are passed to sendItemCommand by
            // specialKey. Other special items show their actionLabel.
            case CMD_DETAILS:

                if (!selectedItem().special) {


                    game.showMessage(selectedItem().getMessage());
                    return;
                }

                if (selectedItem().actionLabel.startsWith(Strings.specialPrefix())) {


                    game.showMessage(Strings.waitMessage());
                    game.dataStore.sendItemCommand((byte) selectedItem().specialKey, (byte) 1, (byte) -1);

                } else {




                    game.showMessage(selectedItem().actionLabel);
                }
                break;

            case CMD_SELECT:

                // Two passes: the first counts the marked items to size the arrays, and the second
                // fills keys and quantities in list order and unmarks each item.
                if (items.size() != 0) {



                    hasSpecial = false;
                    int pos = 0;
                    int idx = 0;

                    for (idx = 0; idx < items.size(); idx++) {

                        if (((InventoryItem) items.elementAt(idx)).selected) {
                            selectedCount++;


                        }

                    }
                    int[] keys = new int[selectedCount];

                    byte[] counts = new byte[selectedCount];
                    for (idx = 0; idx < items.size(); idx++) {

                        InventoryItem entry;
                        if (((entry = (InventoryItem) items.elementAt(idx)).selected)) {





                            if (entry.special) {

                                hasSpecial = true;
                                keys[pos] = entry.specialKey;
                            } else {


                                keys[pos] = entry.key;
                            }

                            // The byte cast keeps only the low 8 bits, so a quantity above 127 is
                            // stored as a negative value.
                            counts[pos] = (byte) (entry.quantity);

                            pos++;
                            entry.selected = false;
                        }
                    }

                    // If only normal items are marked, only keys are sent, through sendItemIds. If
                    // any special item is marked, keys and quantities go through sendItemList,
                    // with special items keyed by specialKey.
                    if (!hasSpecial) {


                        // Sends the full key array once.
                        game.dataStore.sendItemIds((byte) 1, keys, (short) -1, (byte) -1);
                    } else {


                        game.dataStore.sendItemList((byte) 0, (byte) selectedCount, keys, counts);

                    }

                    selectedCount = 0;
                }
                break;



            case CMD_BACK:

                // Back closes the picker when it is open; otherwise it deactivates the equipment
                // screen and switches it to the main menu.
                if (!seq) {


                    game.equipmentScreen.active = false;

                    game.equipmentScreen.switchTo(game.mainMenuScreen);
                    return;
                }
                seq = false;
                break;
        }



    }


}
