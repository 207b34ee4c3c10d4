package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// PlayerListScreen - a page of players (rankings, friends, online players, item owners) by mode.
public final class PlayerListScreen extends BaseScreen implements ActionHandler {

    // -----------------------------------------------------------------------
    // Mode
    // -----------------------------------------------------------------------

    // List mode; zero and negative values pick a title from MainMenuScreen.subMenus[7].
    public int mode = 0;

    // -----------------------------------------------------------------------
    // Data
    // -----------------------------------------------------------------------

    // Items to display in the list.
    public Vector items;

    // Currently selected item index.
    public int selectedIndex;

    // Page index sent with the navigation requests.
    public int cursorIndex;

    // Scroll state: target, current, and delta.
    public int scrollY;
    public int scrollPos;
    private int scrollStep;
    /**
     * configure leaves maxScroll at 0 or above, so the drag and key clamps against it never meet a
     * negative bound.
     */
    public int maxScroll;

    // -----------------------------------------------------------------------
    // Commands
    // -----------------------------------------------------------------------

    private Command primaryButton  = new Command(Strings.addFriendLabel(), this, 1, null);
    /**
     * Each Command id is the case it runs in handleCommand: 1 asks for a name, 3 removes the
     * selected player, 4 reloads, 5 pages forward, 6 opens a message input.
     */
    private Command secondaryButton = new Command(Strings.removeFriendLabel(), this, 3, null);
    public Command reloadCommand = new Command(Strings.reload(), this, 4, null);
    private Command nextPageCommand = new Command(Strings.nextPageLabel(), this, 5, null);
    private Command extraButton  = new Command(Strings.sendMessageLabel(), this, 6, null);

    // Title strings per mode.
    private String[] titles;

    // Row height in pixels (varies by mode).
    private int rowHeight;

    // Whether entering the screen resets scroll and selection.
    private boolean needsRefresh;

    // Text shown at the right of the header when the mode is zero or below.
    public String title;

    // Whether the extra command is offered in mode 2.
    public boolean canInvite;

    // Drag gesture state.
    private int dragStartScroll;
    /**
     * dragging is true from the first frame the pointer is seen down until pointerHeld, and
     * dragStartX is the x where that drag began.
     */
    private boolean dragging;
    private int dragStartX;

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------

    public PlayerListScreen(GameScreen screen) {
        super(screen);
        dragStartScroll = 0;
        dragging = false;
        canInvite = false;
        // titles is indexed by the positive mode in paint, so every positive mode other than 5
        // needs an entry.
        titles = Strings.menuTitles();
    }

    // -----------------------------------------------------------------------
    // Scroll animation
    // -----------------------------------------------------------------------

    public final void animateScroll() {
        if (scrollPos != scrollY) {
            // Eases by a quarter of the gap each call. A gap of 1 to 3 px moves by 1, as its
            // quarter is 0; with a negative gap, the arithmetic shift keeps moving by -1.
            scrollStep = scrollY - scrollPos >> 2;
            if (scrollStep == 0) {
                scrollStep = 1;
            }
            // No step overshoots: a gap of 9 moves 2, and a gap of -9 moves -3 (the floor of
            // -9/4), so scrollPos lands exactly on scrollY.
            scrollPos += scrollStep;
        }
    }

    // -----------------------------------------------------------------------
    // Item navigation
    // -----------------------------------------------------------------------

    // requestNextPage - requests the next page depending on current mode.
    private void requestNextPage() {
        needsRefresh = true;
        // Modes 2 and 3 have no paging, but needsRefresh is still set, so the next enter() resets
        // the list.
        if (mode == 2 || mode == 3) {
            return;
        }
        if (mode > 0) {
            if (mode == 5) {
                // The page goes out as a byte, so only page numbers up to 127 arrive unchanged.
                game.dataStore.sendOptionalText((byte)(cursorIndex + 1), game.spriteSheet.detail.name);
                // Only the positive modes show the cancelable loading message; modes zero and
                // below send their request without one.
                game.showCancelable(Strings.loadingMessage());
            } else {
                game.dataStore.requestPageList(cursorIndex + 1);
                game.showCancelable(Strings.loadingMessage());
            }
        } else {
            // In modes zero and below, the negated mode is sent as the page category. Mode -3
            // requests category 3.
            game.dataStore.requestPage((byte)(-mode), cursorIndex + 1);
        }
    }

    // requestPreviousPage - requests the previous page depending on current mode.
    private void requestPreviousPage() {
        needsRefresh = true;
        // Page indexes are not clamped here, so cursorIndex 0 still requests page -1. Only a
        // negative cursor is refused.
        if (mode == 2 || mode == 3 || cursorIndex < 0) {
            return;
        }
        if (mode > 0) {
            if (mode == 5) {
                game.dataStore.sendOptionalText((byte)(cursorIndex - 1), game.spriteSheet.detail.name);
                game.showCancelable(Strings.loadingMessage());
            } else {
                game.dataStore.requestPageList(cursorIndex - 1);
                game.showCancelable(Strings.loadingMessage());
            }
        } else {
            game.dataStore.requestPage((byte)(-mode), cursorIndex - 1);
        }
    }

    // -----------------------------------------------------------------------
    // Drawing
    // -----------------------------------------------------------------------

    // paint - draws the list header and selection highlight.
    public final void paint(Graphics g) {
        g.setClip(0, 0, game.width, game.height);
        BackgroundRenderer.drawBackground(g, this.game);
        this.game.renderer.paint(g);

        // Floor strip
        for (int x = 0; x <= game.width; x += 32) {
            // Tiles step 32 px and include x == width, so the strip reaches the right edge for any
            // width.
            g.drawImage(BattleRoomScreen.floorTile, x, game.height - 62, 0);
        }

        // Header bar
        g.setColor(1407674);
        // The bar sits under the 25 px title row, and paintItems starts the list right below it,
        // at barHeight + 25.
        g.fillRect(0, 25, game.width, barHeight);

        if (mode != 5) {
            // Positive modes index titles, and modes zero and below index subMenus[7] with -mode;
            // either index must exist.
            if (mode > 0) {
                FontSet.titleFont.drawText(g, titles[mode], game.width / 2, 3, 17);
                FontSet.smallFont.drawText(g, Strings.listHeader(), 10, 28, 0);
            } else {
                // Mode zero or below: label table title and the extra header text.
                FontSet.titleFont.drawText(g, MainMenuScreen.subMenus[7][-mode], game.width / 2, 3, 17);
                // A title equal to this exact string gets the marker image next to it.
                if (MainMenuScreen.subMenus[7][-mode].equals("DANH D\u1ef0")) {
                    g.drawImage(BaseScreen.markerImage, game.width / 2 - 60, 4, 0);
                }
                FontSet.smallFont.drawText(g, Strings.listHeader(), 10, 28, 0);
                FontSet.smallFont.drawText(g, title, game.width - 10, 28, 1);
            }
        } else {
            // Mode 5: show the pending title, shortened to fit.
            String itemTitle = game.spriteSheet.detail.name;
            FontSet.titleFont.drawText(g, Strings.itemOwnersTitle(), 10, 3, 0);
            // Text that is too long keeps only the first wrapped line, plus "...", so the header
            // stays on one row.
            if (FontSet.smallFont.textWidth(itemTitle) > game.width - 20) {
                itemTitle = FontSet.smallFont.wrapText(itemTitle, game.width - 20)[0] + "...";
            }
            FontSet.smallFont.drawText(g, itemTitle, 10, 28, 0);
        }

        // Empty-hint text when the list is empty in mode 2.
        if (items.size() == 0 && mode == 2) {
            FontSet.bodyFont.drawText(g, Strings.emptyHint1(), game.halfWidth, 50, 2);
            FontSet.bodyFont.drawText(g, Strings.emptyHint2(), game.halfWidth, 75, 2);
            FontSet.bodyFont.drawText(g, Strings.emptyHint3(), game.halfWidth, 90, 2);
        }

        paintItems(g);
        super.paint(g);
    }

    // paintItems - iterates all items and draws each one if it is visible in the scroll window.
    private void paintItems(Graphics g) {
        // The list begins below the 25 px title row and the header bar. The clip leaves out the 21
        // px bottom area, so rows cannot draw over the soft keys.
        g.translate(0, barHeight + 25);
        // With a height of 320 and barHeight 30 the clip is 244 px tall; starting it at y 1 leaves
        // the first line under the bar undrawn.
        g.setClip(0, 1, game.width, game.height - 25 - 21 - barHeight);
        // The scroll is applied through the translation, so the visibility test below reads
        // -getTranslateY() as the offset in list space.
        g.translate(0, -scrollPos);
        int rowY = 0;

        for (int i = 0; i < items.size(); i++) {
            // The highlight is drawn before the visibility test, so the selected row is painted
            // even when off screen; the clip hides it.
            if (i == selectedIndex) {
                g.setColor(16765440);
                g.fillRect(0, rowY, game.width, rowHeight);
            }

            // Only draw items that are within the visible scroll window.
            if (i * rowHeight + rowHeight > -g.getTranslateY()
                    && i * rowHeight < -g.getTranslateY() + game.height) {
                PlayerRecord item = (PlayerRecord)items.elementAt(i);
                String name = item.label;
                int labelX = (mode == 2 || mode == 5) ? 9 : 0;

                // First line: number and stage name, with optional score.
                String sub = item.timer + "." + PlayerRecord.names[item.stage];
                // item.stage indexes PlayerRecord.names here and also picks the slot icon below,
                // so it must be a valid names index.
                if (item.score != 0) {
                    // The level is shown with an explicit "+" when it is zero or above; negative
                    // values carry their own minus sign.
                    sub = sub + " (" + item.score + (item.level >= 0 ? "+" : "") + item.level + "%)";
                }
                FontSet.bodyFont.drawText(g, sub, 30 + labelX, rowY + 3, 0);

                // Right-side tag.
                if (item.tag != null && item.tag != "") {
                    FontSet.bodyFont.drawText(g, item.tag, game.width - 5, rowY + 19, 1);
                }

                // Optional icon image.
                int iconOffset = 0;
                if (item.image != null) {
                    g.drawImage(item.image, 30, rowY + 20, 0);
                    iconOffset = 15;
                }
                FontSet.bodyFont.drawText(g, name, 30 + iconOffset, rowY + 19, 0);

                // Sprite and badge.
                Gunner.drawItem(item.kind, 0, 15, rowY + (mode == 5 ? 30 : 35), 2, item.pathA, g);
                // Mode 5 draws the sprite above and this slot icon 5 px higher, which leaves room
                // for the lines at +35 and +51.
                BattleRoomScreen.drawSlotIcon(item.stage, 15, rowY + (mode == 5 ? 5 : 10), 3, g);

                // Status image for modes 2 and 5.
                if (mode == 2 || mode == 5) {
                    int cardIdx = item.active ? 0 : 1;
                    g.drawImage(BattleRoomScreen.cardImages[cardIdx], 33, rowY + 12, 3);
                }

                // Extra fields in mode 5.
                if (mode == 5) {
                    FontSet.bodyFont.drawText(g, item.title, 5, rowY + 35, 0);
                    FontSet.bodyFont.drawText(g, item.subtitle, 5, rowY + 51, 0);
                    g.drawImage(BaseScreen.markerImage, game.width - 5, rowY + 20, 24);
                    FontSet.bodyFont.drawText(g,
                        String.valueOf(item.delay),
                        game.width - 10, rowY + 40, 1);
                }
            }
            // rowY grows for every row, drawn or not, so row i always sits at i * rowHeight.
            rowY += rowHeight;
        }
    }

    // -----------------------------------------------------------------------
    // BaseScreen overrides
    // -----------------------------------------------------------------------

    // handleInput - handles keyboard up/down, touch drag, tap selection, and smooth scrolling.
    public final void handleInput() {
        super.handleInput();
        boolean changed = false;

        // Each key flag is cleared after use, so a held key moves one step per press, not one per
        // frame.
        if (game.keyDown[8]) {
            game.keyDown[8] = false;
            selectedIndex++;
            // Only reaching size exactly wraps to 0. With an empty list the index becomes 1, and
            // the up key below gives -1.
            if (selectedIndex == items.size()) {
                selectedIndex = 0;
            }
            changed = true;
        } else if (game.keyDown[2]) {
            game.keyDown[2] = false;
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = items.size() - 1;
            }
            changed = true;
        } else if (game.keyDown[4]) {
            // The left and right keys page instead of moving, leaving changed false, so the scroll
            // target stays.
            game.keyDown[4] = false;
            requestPreviousPage();
        } else if (game.keyDown[6]) {
            game.keyDown[6] = false;
            requestNextPage();
        }

        if (changed) {
            // Keeps the selected row about half a screen down. The result is clamped to the range
            // 0 to maxScroll.
            scrollY = selectedIndex * rowHeight - (game.halfHeight - 3 * barHeight);
            // For example, row 10 with 40 px rows, halfHeight 160 and barHeight 30 gives 400 - 70
            // = 330 before clamping.
            if (scrollY < 0) {
                scrollY = 0;
            }
            if (scrollY > maxScroll) {
                scrollY = maxScroll;
            }
            // On a wrap to the first or last row, the scroll jumps instead of easing, so it does
            // not sweep across the whole list.
            if (selectedIndex == items.size() - 1 || selectedIndex == 0) {
                scrollPos = scrollY;
            }
        }

        if (game.pointerDown) {
            if (!dragging) {
                // The scroll at the first down frame is the base; each later frame adds the total
                // vertical travel since the press.
                dragStartScroll = scrollPos;
                dragging = true;
                // the horizontal swipe test below measures against it
                dragStartX = game.touchX;
            }
            // Dragging sets only the target; tick() eases the view toward it.
            scrollY = dragStartScroll + (game.downY - game.touchY);
            if (scrollY > maxScroll) {
                scrollY = maxScroll;
            }
            if (scrollY < 0) {
                scrollY = 0;
            }
        }

        if (game.pointerHeld) {
            // A press released before any frame saw it down set no drag start: it is a tap.
            boolean dragged = dragging;
            // Clearing dragging here makes the next press take a new snapshot of scroll and x.
            dragging = false;

            // Horizontal swipe moves to the next or previous page.
            if (dragged && Math.abs(game.touchX - dragStartX) > 50) {
                if (game.touchX > dragStartX) {
                    requestNextPage();
                } else {
                    requestPreviousPage();
                }
                return;
            }

            int dragDistance = game.downY - game.touchY;
            // Only a tap below the title and the header bar is on a row.
            if (game.isPointerInside(0, barHeight + 25, game.width, game.height - bottomBarHeight - (barHeight + 25))
                    && Math.abs(dragDistance) < 10) {
                // Example: scrollY 80, touchY 150, barHeight 30 and rowHeight 40 give (80 + 150 -
                // 60) / 40 = 4. Division truncates toward zero, so -30 / 40 is row 0, not -1.
                int itemSlotY = 2 * barHeight;
                // Maps the tap to a row using the target scroll. The result can be out of range,
                // so it is clamped below, after the fire check.
                int clickedIndex = (scrollY + game.touchY - itemSlotY) / rowHeight;

                // Tapping the already-selected item fires the center command.
                if (clickedIndex == selectedIndex) {
                    // A second tap on the same row acts like the centre soft key, or the right
                    // soft key if there is no centre command.
                    if (centerCommand != null) {
                        centerCommand.execute();
                    } else if (rightCommand != null) {
                        rightCommand.execute();
                    }
                }
                // The compare above uses the unclamped index, so a tap below the last row never
                // fires a command, even with that row selected; it only selects it.
                selectedIndex = clickedIndex;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                if (selectedIndex >= items.size()) {
                    selectedIndex = items.size() - 1;
                }
            }
        }
    }

    // tick - animates smooth scrolling each tick.
    public final void tick() {
        game.renderer.update();
        animateScroll();
    }

    // enter - optionally resets scroll and selection, then passes each item's value to the data store.
    public final void enter(BaseScreen returnScreen) {
        // needsRefresh is false only after command 4, so refreshing the current page keeps the
        // scroll and the selection.
        if (needsRefresh) {
            // Both the target and the drawn position go to 0, so the list starts at the top
            // without easing.
            scrollY = 0;
            scrollPos = 0;
            selectedIndex = 0;
        }
        super.enter(returnScreen);

        // Sends each item's angle to the data store every time the screen is entered.
        for (int i = 0; i < items.size(); i++) {
            PlayerRecord r = (PlayerRecord)items.elementAt(i);
            // The angle goes out as a byte; setIcon later matches the returned id against this
            // same field.
            game.dataStore.requestBidImage((byte) r.angle);
        }
    }

    // configure - sets up the list for the given mode, item set, and extra-command flag.
    public final void configure(int listMode, Vector listItems, boolean invite) {
        mode = listMode;
        items = listItems;
        canInvite = invite;
        // configure resets only the selection; enter resets the scroll when needsRefresh is set.
        selectedIndex = 0;

        if (maxScroll < 0) {
            maxScroll = 0;
        }

        // Mode 2 with invite puts command 10 on the centre key; every other case gets the
        // send-message command, id 6.
        if (listMode == 2 && invite) {
            centerCommand = new Command(Strings.inviteLabel(), this, 10, null);
        } else {
            centerCommand = extraButton;
        }

        if (listMode == 2) {
            // Mode 2 opens the context menu (8) on the right key, and the other modes reload (4).
            rightCommand = new Command(Strings.menuLabel(), this, 8, null);
        } else {
            rightCommand = reloadCommand;
        }
        // The left key always runs command 9, which leaves the list.
        leftCommand = new Command(Strings.backLabel(), this, 9, null);

        // Mode 5 rows are 70 px to fit the title, subtitle and delay lines; all other modes use 40
        // px.
        rowHeight = 40 + (listMode == 5 ? 30 : 0);
        // The overflow height is the list height minus the visible area, plus 10 px of margin. For
        // example, 10 rows of 40 px on a 320 px screen with 30 px bars and a 20 px bottom bar
        // gives 400 - 240 + 10 = 170.
        maxScroll = items.size() * rowHeight
                - (game.height - (2 * barHeight + bottomBarHeight))
                + 10;
        // A list that fits on screen gives a negative value; 0 keeps dragging and key scrolling at
        // the top.
        if (maxScroll < 0) {
            maxScroll = 0;
        }
    }

    // wake - new rows arrived while this list is on screen: enters again with the same return
    // screen, so the rows' icons are requested as on the first enter.
    public final void wake(int width) {
        // width is not used.
        enter(game.returnScreen);
    }

    public final void configure(int listMode, Vector listItems) {
        configure(listMode, listItems, false);
    }

    // setIcon - gives the icon that arrived for id to every row whose angle (the icon id sent by
    // enter) matches.
    public final void setIcon(short id, Image icon) {
        // Every matching row gets the image, not only the first.
        for (int i = 0; i < items.size(); i++) {
            PlayerRecord r = (PlayerRecord)items.elementAt(i);
            if (r.angle == id) {
                r.image = icon;
            }
        }
    }

    // -----------------------------------------------------------------------
    // ActionHandler
    // -----------------------------------------------------------------------

    // handleCommand - processes the list's commands.
    public final void handleCommand(int cmd, Object src) {
        switch (cmd) {
            case 1: {
                // Open a text input.
                game.toolbarA.open(Strings.nameInputTitle(), this, 2, null, game, 0, null, 3);
                game.activeDialog = game.toolbarA;
                return;
            }
            case 2: {
                // Names shorter than 4 characters are refused on the device before anything is
                // sent.
                if (game.toolbarA.inputField.text.length() < 4) {
                    game.showMessage(Strings.nameTooShort());
                } else {
                    game.showCancelable(Strings.addingFriendMessage());
                    String text = game.toolbarA.inputField.text;
                    Message message = new Message((byte) 36);
                    try {
                        message.writer.writeUTF(text);
                    } catch (IOException e) {}
                    game.dataStore.channel.send(message);
                    message.cleanup();
                }
                return;
            }
            case 3: {
                // Send the selected item's id.
                int itemId = ((PlayerRecord)items.elementAt(selectedIndex)).iddb;
                Message message = new Message((byte) 33);
                try {
                    message.writer.writeInt(itemId);
                } catch (IOException e) {}
                game.dataStore.channel.send(message);
                message.cleanup();
                game.showCancelable(Strings.removingFriendMessage());
                return;
            }
            case 4: {
                // Confirm selection - request the current page based on mode.
                needsRefresh = false;
                if (mode > 0) {
                    if (mode == 3) {
                        // Mode 3 reloads with a flag and -1 instead of a page index.
                        game.dataStore.sendFlagAndInt(true, -1);
                        game.showCancelable(Strings.loadingMessage());
                    } else if (mode == 5) {
                        game.dataStore.sendOptionalText((byte) cursorIndex, game.spriteSheet.detail.name);
                        game.showCancelable(Strings.loadingMessage());
                    } else {
                        game.dataStore.requestPageList(cursorIndex);
                        game.showCancelable(Strings.loadingMessage());
                    }
                } else {
                    // Modes zero and below send the current page again without a loading message.
                    game.dataStore.requestPage((byte)(-mode), cursorIndex);
                }
                return;
            }
            case 5:
                requestNextPage();
                return;
            case 6: {
                // Open a text input addressed to the selected item.
                if (selectedIndex >= 0 && selectedIndex < items.size()) {
                    // A positive stateIndex blocks the input and shows the cooldown message
                    // instead.
                    if (game.stateIndex > 0) {
                        game.showMessage(Strings.cooldownMessage());
                    } else {
                        PlayerRecord item = (PlayerRecord)items.elementAt(selectedIndex);
                        game.toolbarA.open(
                            Strings.inviteQuestionPrefix() + item.label + ":",
                            this, 7, null, game, 0, null, 0);
                        game.activeDialog = game.toolbarA;
                    }
                }
                return;
            }
            case 7: {
                // Send the entered text for the selected item.
                PlayerRecord item = (PlayerRecord)items.elementAt(selectedIndex);
                String message = game.toolbarA.inputField.text;
                // An empty entry is dropped silently, with no message.
                if (message.length() == 0) {
                    return;
                }
                game.dataStore.sendIdAndName(item.iddb, message);
                game.showMessage(Strings.inviteSent());
                return;
            }
            case 8: {
                // Show the item context menu.
                Vector menuItems = new Vector();
                if (mode == 2) {
                    menuItems.addElement(primaryButton);
                    // Commands that act on an item are added only when the selection is valid, so
                    // an empty list offers only the primary command.
                    if (selectedIndex >= 0 && selectedIndex < items.size()) {
                        if (canInvite) {
                            menuItems.addElement(extraButton);
                        }
                        menuItems.addElement(secondaryButton);
                    }
                } else {
                    menuItems.addElement(reloadCommand);
                    menuItems.addElement(nextPageCommand);
                }
                game.touchHandler.showMenu(menuItems, 0);
                return;
            }
            case 9:
                // Leaving drops the current screen and clears the return screen's dialog; no
                // request is sent.
                game.currentScreen = null;
                game.returnScreen.clearDialog();
                return;
            case 10: {
                // Send the selected player's id.
                if (items == null || selectedIndex < 0 || selectedIndex >= items.size()) {
                    return;
                }
                PlayerRecord item = (PlayerRecord)items.elementAt(selectedIndex);
                game.dataStore.sendFlagAndInt(false, item.iddb);
                game.showMessage(Strings.inviteSentNotice());
                return;
            }
        }
    }
}
