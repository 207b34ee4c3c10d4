/*
 * Shows a player's items either as a scrolling list (mode 0) or as a detail page for one item
 * (mode 1), and turns key presses, pointer drags and taps into scrolling, selection and command
 * actions. setItems or the detail field supplies the data, enter builds the soft-key commands for
 * the current mode and prepares countdown state, handleKeys moves targetScroll and the selection,
 * and update eases scrollY toward targetScroll before paintScreen draws. Menu choices come back
 * through performAction by numeric id, which calls the data store, opens amount dialogs or leaves
 * the screen. The static pendingUse and fromMenu flags are shared by every instance and decide
 * what the back commands do.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen extends BaseScreen implements ActionHandler {
    /**
     * ItemInfo rows in display order; each row is 50 px tall, which the scroll limits and
     * tap-to-row arithmetic rely on.
     */
    public Vector items = new Vector();
    /**
     * Index into items of the highlighted row; kept within 0..size-1 by wrapping on keys and
     * clamping on taps.
     */
    private int selected;
    /**
     * Scroll offset the view is easing toward; scrollY is the offset actually drawn, and
     * smoothScroll closes the gap between them.
     */
    private int targetScroll;
    private int scrollY;
    /**
     * Carry of sixteenths of a pixel left over between smoothScroll steps, always 0..15 after a
     * step.
     */
    private int scrollVelocity;
    private int scrollDelta;
    /**
     * Largest allowed targetScroll; for mode 0 it can be negative when all rows fit, for mode 1 it
     * is clamped to 0 or more in enter.
     */
    private int maxScroll;
    /**
     * 0 selects the list layout and commands, 1 the single-item detail page built from the detail
     * field.
     */
    private int mode;
    public ItemInfo detail;
    public static boolean fromMenu;
    /**
     * Set when an item is used from the list and cleared by the list back command while fromMenu
     * is set; the detail back command reads it to choose between leaving and closing backSheet.
     */
    private static boolean pendingUse;
    /**
     * Per-option arrays for the detail countdowns, sized from detail.durations in enter; endTimes
     * holds absolute end times in seconds, and 0 means finished.
     */
    private int[] durations;
    private long[] endTimes;
    private long[] lastTimes;
    private String[] timeTexts;
    private ScrollState nameScroll = new ScrollState(0, 1);
    private ScrollState levelScroll = new ScrollState(0, 1);
    private ScrollState valueScroll = new ScrollState(0, 1);
    private ScrollState detailScroll = new ScrollState(0, 1);
    /**
     * Slot number handed to the data store by the equip commands; the unequip command sends slot +
     * 1.
     */
    private byte slot;
    /**
     * scrollY taken when a drag starts; each drag frame adds the finger travel to it rather than
     * to the changing scrollY.
     */
    private int scrollAnchor = 0;
    private boolean anchorSet = false;

    /**
     * Moves a marquee offset by one pixel per call and reverses at either end, so it swings
     * between just past -limit and 6. For example, with position 0, step 1 and limit 3 the
     * positions run 1 to 6, turn, run down to -4 (whose absolute value first exceeds 3), then turn
     * again. Callers add the position to a text's x so that overlong text slides left to show its
     * tail.
     */
    private static ScrollState advanceScroll(ScrollState state, int limit) {
        state.position += state.step;
        if (state.step == -1 && Math.abs(state.position) > limit) {
            state.step = -state.step;
        }
        if (state.step == 1 && state.position > 5) {
            state.step = -state.step;
        }
        return state;
    }

    public final void smoothScroll() {
        // Eases scrollY toward targetScroll using 4-bit fixed-point accumulation
        if (this.scrollY != this.targetScroll) {
            // The gap is multiplied by 4 and the whole pixels are taken by >> 4, which moves a
            // quarter of the gap per frame. For example, a gap of 10 gives 40 sixteenths, so
            // scrollY moves 2 and 8 carry over. A gap of -10 gives -40, and >> 4 floors this to -3
            // with 8 kept by & 15, which is -2.5 px in all.
            this.scrollDelta = this.targetScroll - this.scrollY << 2;
            this.scrollVelocity += this.scrollDelta;
            this.scrollY += this.scrollVelocity >> 4;
            this.scrollVelocity &= 15;
        }
    }

    public ItemListScreen(int mode, GameScreen game) {
        super(game);
        this.mode = mode;
    }

    /**
     * Replaces the list and slot, asks the data store to load a record for every item, and
     * recomputes the scroll limit. The limit is 50 px per row minus the usable height below the
     * bars less 12 px. For example, 10 items with height 320 and bar plus footer 60 give 500 - 248
     * = 252.
     */
    public final void setItems(byte slot, Vector items) {
        this.items = items;
        this.slot = slot;
        for (int i = 0; i < this.items.size(); i++) {
            ItemInfo itemInfo = (ItemInfo) this.items.elementAt(i);
            this.game.dataStore.loadRecord(itemInfo.typeId);
        }
        this.maxScroll = this.items.size() * 50 - (this.game.height - (barHeight + footerHeight) - 12);
    }

    /**
     * The listed item with this typeId, or null; its icon arrives later through GameCommands.setIcon.
     */
    public final ItemInfo findById(short typeId) {
        // With duplicate typeIds, the first match in list order is returned.
        for (int i = 0; i < this.items.size(); i++) {
            ItemInfo itemInfo = (ItemInfo) this.items.elementAt(i);
            if (itemInfo.typeId == typeId) {
                return itemInfo;
            }
        }
        return null;
    }

    public final void paintScreen(Graphics graphics) {
        graphics.setClip(0, 0, this.game.width, this.game.height);
        BackgroundRenderer.drawBackground(graphics, game);
        this.game.renderer.paint(graphics);
        // List layout: a title, then rows under the top bar shifted up by scrollY, each row
        // holding the icon, name, level line, description and cost.
        if (this.mode == 0) {
            FontSet.titleFont.drawText(graphics, Strings.itemsTitle(), this.game.width / 2, 3, 3);
            graphics.translate(0, barHeight + 5);
            graphics.translate(0, -this.scrollY);
            int rowY = 0;
            for (int row = 0; row < this.items.size(); row++) {
                // The clip top is scrollY in the translated space, which keeps drawing below the
                // title area however far the list has scrolled.
                graphics.setClip(0, this.scrollY, this.game.width, this.game.height - 2 * barHeight - 5 + this.scrollY);
                if (row == this.selected) {
                    graphics.setColor(16765440);
                    graphics.fillRect(0, rowY, this.game.width, 49);
                }
                ItemInfo item;
                if ((item = (ItemInfo) this.items.elementAt(row)).icon != null) {
                    graphics.drawImage(item.icon, 4, rowY + 1, 0);
                }
                int nameShift = 0;
                int nameWidth = FontSet.smallFont.textWidth(item.name);
                int descShift = 0;
                int descWidth = FontSet.smallFont.textWidth(
                        new StringBuffer(String.valueOf(Strings.descriptionLabel())).append(": ").append(item.description).toString());
                // Only the selected row animates its overlong name (wider than width-30) and
                // description (wider than width-20); other rows draw at shift 0 and are cut at the
                // clip edge.
                if (row == this.selected) {
                    if (nameWidth > this.game.width - 30) {
                        advanceScroll(this.levelScroll, nameWidth - (this.game.width - 30));
                    }
                    nameShift = this.levelScroll.position;
                    if (descWidth > this.game.width - 20) {
                        advanceScroll(this.valueScroll, descWidth - (this.game.width - 20));
                    }
                    descShift = this.valueScroll.position;
                }
                String itemName = item.name;
                String levelText = new StringBuffer("Level: ").append(item.rarity).append("+").append(item.category).append("%")
                        .toString();
                String descText = new StringBuffer(String.valueOf(Strings.descriptionLabel())).append(": ").append(item.description).toString();
                // The name is clipped from x 20, so a name sliding left does not run over the icon
                // drawn at x 4.
                graphics.setClip(20, this.scrollY, this.game.width, this.game.height - 2 * barHeight - 5 + this.scrollY);
                FontSet.largeFont.drawText(graphics, itemName, nameShift + 20, rowY, 0);
                graphics.setClip(5, this.scrollY, this.game.width, this.game.height - 2 * barHeight - 5 + this.scrollY);
                FontSet.smallFont.drawText(graphics, levelText, 7, rowY + 34, 0);
                graphics.setClip(0, this.scrollY, this.game.width, this.game.height - 2 * barHeight - 5 + this.scrollY);
                FontSet.smallFont.drawText(graphics, descText, descShift + 7, rowY + 17, 0);
                graphics.drawImage(coinImage, this.game.width - 25, rowY + 16, 0);
                FontSet.largeFont.drawText(graphics, String.valueOf(item.cost), this.game.width - 30, rowY + 17, 1);
                rowY += 50;
            }
        }
        // Detail layout for the detail item: the name and icon name, each centred or as a marquee,
        // the cost, stat lines, a percentage bar, and either the option countdowns or a wrapped
        // empty message.
        if (this.mode == 1) {
            graphics.translate(0, -this.scrollY);
            int nameWidth = FontSet.smallFont.textWidth(this.detail.name);
            int subWidth = FontSet.smallFont.textWidth(
                    new StringBuffer("( ").append(this.detail.iconName).append(" )").toString());
            // The marquee starts when text is wider than width-20, but its travel is measured
            // against width-40, so it slides 20 px further than the overflow.
            if (nameWidth > this.game.width - 20) {
                advanceScroll(this.nameScroll, nameWidth - (this.game.width - 40));
            }
            if (subWidth > this.game.width - 20) {
                advanceScroll(this.detailScroll, subWidth - (this.game.width - 40));
            }
            int nameShift = this.nameScroll.position;
            int subShift = this.detailScroll.position;
            if (nameWidth > this.game.width - 20) {
                FontSet.largeFont.drawText(graphics, this.detail.name, nameShift + 20, 15, 0);
            } else {
                FontSet.largeFont.drawText(graphics, this.detail.name, this.game.width / 2 + 5, 15, 3);
            }
            if (subWidth > this.game.width - 20) {
                FontSet.largeFont.drawText(graphics, new StringBuffer("( ").append(this.detail.iconName).append(" )").toString(), subShift + 20, 35, 0);
            } else {
                FontSet.largeFont.drawText(graphics, new StringBuffer("( ").append(this.detail.iconName).append(" )").toString(), this.game.width / 2, 35, 3);
            }
            // The icon follows the sliding name while the name scrolls; otherwise it sits left of
            // the centred name, placed using the name's width in largeFont.
            if (this.detail.icon != null) {
                int iconNameWidth = FontSet.largeFont.textWidth(this.detail.name);
                if (nameWidth > this.game.width - 20) {
                    graphics.drawImage(this.detail.icon, nameShift + 5, 17, 0);
                } else {
                    graphics.drawImage(this.detail.icon, this.game.width / 2 - iconNameWidth / 2 - 10, 17, 0);
                }
            }
            graphics.drawImage(coinImage, this.game.width / 2 - 20, 55, 0);
            FontSet.largeFont.drawText(graphics, String.valueOf(this.detail.cost), this.game.width / 2 + 2, 56, 0);
            String countLine = new StringBuffer(String.valueOf(Strings.countLabel())).append(": ").append(this.detail.width).append("/").append(this.detail.height)
                    .toString();
            String powerLine = new StringBuffer(String.valueOf(Strings.powerLabel())).append(": ").append(this.detail.power).append(Strings.rangeStart())
                    .append(" - ").append(this.detail.defense).append(Strings.rangeEnd()).toString();
            String levelLine = new StringBuffer("Level: ").append(this.detail.rarity).append("+").append(this.detail.category).append("%").toString();
            String categoryLine = new StringBuffer(String.valueOf(Strings.categoryLabel())).append(": ").append(this.detail.spriteName).toString();
            FontSet.smallFont.drawText(graphics, countLine, this.game.width / 2, 75, 3);
            FontSet.smallFont.drawText(graphics, powerLine, this.game.width / 2, 90, 3);
            FontSet.smallFont.drawText(graphics, levelLine, this.game.width / 2, 105, 3);
            graphics.setColor(1521982);
            graphics.fillRect(this.game.width / 2 - 54, 120, 110, 17);
            graphics.setColor(2378093);
            graphics.fillRect(this.game.width / 2 - 54 + 1, 121, 108, 15);
            // category is read as a percentage of the 108 px inner bar; for example, 50 gives 54
            // px of fill.
            int fillWidth = this.detail.category * 108 / 100;
            graphics.setColor(16767817);
            graphics.fillRect(this.game.width / 2 - 54 + 1, 121, fillWidth, 15);
            FontSet.largeFont.drawText(graphics, new StringBuffer(String.valueOf(this.detail.level)).append("/").append(this.detail.count).toString(),
                    this.game.width / 2 - 54 + 55, 120, 2);
            FontSet.smallFont.drawText(graphics, categoryLine, this.game.width / 2, 140, 3);
            if (this.detail.options.length == 0) {
                String emptyText = Strings.emptyText();
                String[] lines = FontSet.smallFont.wrapText(emptyText, this.game.width - 50);
                for (int index = 0; index < lines.length; index++) {
                    FontSet.largeFont.drawText(graphics, lines[index], this.game.width / 2, 185 + index * 15, 3);
                }
            } else {
                // remaining starts at 0 for each frame, so subtracting elapsed (now minus end,
                // negative before the end) gives the seconds left. For example, an end time of
                // 1000 at now 940 gives elapsed -60 and a remaining value of 60.
                int[] remaining = new int[this.detail.options.length];
                for (int index = 0; index < this.detail.options.length; index++) {
                    // Countdown in seconds until the stored end time
                    if (this.endTimes[index] != 0L) {
                        this.lastTimes[index] = System.currentTimeMillis() / 1000L;
                        long elapsed = this.lastTimes[index] - this.endTimes[index];
                        // Once the end time has passed the countdown shows 0 and its end time is
                        // set to 0, so the text for that option stops updating on later frames.
                        if (this.lastTimes[index] > this.endTimes[index]) {
                            this.endTimes[index] = 0L;
                            elapsed = 0L;
                        }
                        remaining[index] = (int) (remaining[index] - elapsed);
                        this.timeTexts[index] = TimeUtil.formatTime(remaining[index]);
                    }
                    FontSet.largeFont.drawText(graphics, this.detail.options[index], this.game.width / 2, 165 + index * 30, 3);
                    FontSet.smallFont.drawText(graphics,
                            new StringBuffer(String.valueOf(Strings.timeLabel())).append(": ").append(this.timeTexts[index]).toString(),
                            this.game.width / 2, 180 + index * 30, 3);
                }
            }
        }
        // Undoes every translate above so that super.paintScreen draws its bars in screen
        // coordinates.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        super.paintScreen(graphics);
    }

    /**
     * Builds the soft-key commands whose ids route back to performAction for the current mode. In
     * mode 1 it also loads the item's record and starts one countdown per duration, ending at now
     * plus that many seconds. For example, a duration of 90 entered at second 1000 ends at 1090.
     */
    public final void enter(BaseScreen screen) {
        super.enter(screen);
        if (this.mode == 0) {
            this.leftCommand = new Command(Strings.selectLabel(), this, 1, null);
            super.rightCommand = new Command(Strings.backLabel(), this, 2, null);
            this.centerCommand = new Command("Menu", this, 3, null);
        }
        if (this.mode == 1) {
            this.game.dataStore.loadRecord(this.detail.typeId);
            this.centerCommand = new Command("Menu", this, 6, null);
            super.rightCommand = new Command(Strings.backLabel(), this, 13, null);
        }
        if (this.mode == 1) {
            this.durations = new int[this.detail.durations.length];
            this.lastTimes = new long[this.detail.durations.length];
            this.endTimes = new long[this.detail.durations.length];
            this.timeTexts = new String[this.detail.durations.length];
            for (int i = 0; i < this.detail.durations.length; i++) {
                this.durations[i] = this.detail.durations[i];
                this.lastTimes[i] = System.currentTimeMillis();
                this.endTimes[i] = System.currentTimeMillis() / 1000L + this.durations[i];
            }
            // Content height is 165 plus 30 per option; for example, 4 options at height 320 with
            // a 20 px footer give 285 - 275 = 10 px of scroll.
            this.maxScroll = 165 + this.detail.options.length * 30 - (this.game.height - footerHeight - 25);
            if (this.maxScroll < 0) {
                this.maxScroll = 0;
                return;
            }
        } else {
            // Returning to the list resets the selection and target to the top; scrollY then eases
            // back there through smoothScroll.
            this.selected = 0;
            this.targetScroll = 0;
        }
    }

    public final void handleKeys() {
        super.handleKeys();
        if (this.mode == 1) {
            // In mode 1, keyLast index 8 scrolls 20 px forward and index 2 scrolls 20 px back,
            // within 0..maxScroll.
            if (this.game.keyLast[8]) {
                this.targetScroll += 20;
                if (this.targetScroll > this.maxScroll) {
                    this.targetScroll = this.maxScroll;
                }
            }
            if (this.game.keyLast[2]) {
                this.targetScroll -= 20;
                if (this.targetScroll < 0) {
                    this.targetScroll = 0;
                }
            }
            if (this.game.pointerDown) {
                if (!this.anchorSet) {
                    this.scrollAnchor = this.scrollY;
                    this.anchorSet = true;
                }
                // The target is the anchor plus the finger travel from downY to touchY; for
                // example, anchor 40 with downY 200 and touchY 170 gives 70.
                this.targetScroll = this.scrollAnchor + (this.game.downY - this.game.touchY);
                if (this.targetScroll < 0) {
                    this.targetScroll = 0;
                }
                if (this.targetScroll > this.maxScroll) {
                    this.targetScroll = this.maxScroll;
                }
            }
            // On release, the anchor is cleared so the next press takes a fresh one.
            if (this.game.pointerHeld) {
                this.anchorSet = false;
            }
        }
        if (this.mode == 0 && this.items.size() > 0) {
            int moved = 0;
            // keyDown entries are cleared here so that one press moves the selection one row,
            // wrapping at both ends; the marquee offsets restart for the new row.
            if (this.game.keyDown[8]) {
                this.game.keyDown[8] = false;
                this.selected++;
                if (this.selected == this.items.size()) {
                    this.selected = 0;
                }
                moved = 1;
                this.levelScroll.position = 0;
                this.valueScroll.position = 0;
            } else if (this.game.keyDown[2]) {
                this.game.keyDown[2] = false;
                this.selected--;
                if (this.selected < 0) {
                    this.selected = this.items.size() - 1;
                }
                moved = 1;
                this.levelScroll.position = 0;
                this.valueScroll.position = 0;
            }
            if (moved != 0) {
                // Puts the selected row about half a screen below the top bar. For example, with
                // halfHeight 160 and barHeight 20, row 5 gives 250 - 120 = 130, which is then
                // clamped to 0..maxScroll.
                this.targetScroll = this.selected * 50 - (this.game.halfHeight - 2 * barHeight);
                if (this.targetScroll > this.maxScroll) {
                    this.targetScroll = this.maxScroll;
                }
                if (this.targetScroll < 0) {
                    this.targetScroll = 0;
                }
                // Landing on the first or last row (including by wrapping) jumps scrollY straight
                // to the target instead of easing across the whole list.
                if (this.selected == this.items.size() - 1 || this.selected == 0) {
                    this.scrollY = this.targetScroll;
                }
            }
            if (this.game.pointerDown) {
                if (!this.anchorSet) {
                    this.scrollAnchor = this.scrollY;
                    this.anchorSet = true;
                }
                this.targetScroll = this.scrollAnchor + (this.game.downY - this.game.touchY);
                // maxScroll first: it is negative for a list that fits on screen, and the list
                // then stays at 0.
                if (this.targetScroll > this.maxScroll) {
                    this.targetScroll = this.maxScroll;
                }
                if (this.targetScroll < 0) {
                    this.targetScroll = 0;
                }
            }
            if (this.game.pointerHeld) {
                this.anchorSet = false;
                // A release with under 10 px of travel inside the list area counts as a tap on a
                // row.
                int dragDelta = this.game.downY - this.game.touchY;
                if (this.game.isPointerInside(0, barHeight, this.game.width, this.game.height - 2 * barHeight)
                        && Math.abs(dragDelta) < 10) {
                    int newIndex;
                    // Maps the tap to a row through the scroll offset; for example, targetScroll
                    // 100, touchY 170 and barHeight 20 give 250 / 50 = row 5. Tapping the row that
                    // is already selected runs its left command (or the center one), and the index
                    // is then clamped into the list.
                    if ((newIndex = (this.targetScroll + this.game.touchY - barHeight) / 50) == this.selected) {
                        if (this.leftCommand != null) {
                            this.leftCommand.execute();
                        } else if (this.centerCommand != null) {
                            this.centerCommand.execute();
                        }
                    }
                    this.selected = newIndex;
                    if (this.selected < 0) {
                        this.selected = 0;
                    }
                    if (this.selected >= this.items.size()) {
                        this.selected = this.items.size() - 1;
                    }
                }
            }
        }
    }

    /**
     * Runs once per frame: the base update, the renderer's update, then one easing step of the
     * scroll.
     */
    public final void update() {
        super.update();
        this.game.renderer.update();
        this.smoothScroll();
    }

    /**
     * Handles command ids: 1-5 come from the list commands and menu, 6-13 from the detail page and
     * its menu, and 10 and 12 are called back by the amount dialog.
     */
    @Override
    public final void performAction(int id, Object o) {
        switch (id) {
            case 1:
                // Use on the list assigns the selected item and sets pendingUse, which changes
                // what the detail back command (13) does.
                this.game.dataStore.assignItem(((ItemInfo) this.items.elementAt(this.selected)).typeId);
                this.game.showMessage(Strings.useDoneText());
                pendingUse = true;
                return;
            case 2:
                // When fromMenu is set, back assigns levelData.iddb and stays on this screen;
                // otherwise it returns through the main menu.
                if (fromMenu) {
                    this.game.showMessage(Strings.useDoneText());
                    this.game.dataStore.assignItem(this.game.levelData.iddb);
                    pendingUse = false;
                    return;
                }
                this.game.mainMenuScreen.back();
                return;
            case 3:
                Vector commands;
                (commands = new Vector()).addElement(new Command(Strings.equipLabel(), this, 4, null));
                commands.addElement(new Command(Strings.unequipLabel(), this, 5, null));
                this.game.touchHandler.showMenu(commands, 0);
                return;
            case 4:
                this.game.dataStore.setSlot(this.slot);
                this.game.showMessage(Strings.equippedText());
                return;
            case 5:
                this.game.dataStore.setSlot((byte) (this.slot + 1));
                this.game.showMessage(Strings.equippedText());
                return;
            case 6:
                (commands = new Vector()).addElement(new Command(Strings.useLabel(), this, 7, null));
                commands.addElement(new Command(Strings.countLabel(), this, 8, null));
                // Sell and drop are offered only when the shown item's typeId equals
                // levelData.iddb.
                if (this.detail.typeId == this.game.levelData.iddb) {
                    commands.addElement(new Command(Strings.sellLabel(), this, 9, null));
                    commands.addElement(new Command(Strings.dropLabel(), this, 11, null));
                }
                this.game.touchHandler.showMenu(commands, 0);
                return;
            case 7:
                this.game.dataStore.setSlot((byte) 0);
                return;
            case 8:
                this.game.dataStore.equipItem(this.slot, this.detail.typeId);
                return;
            case 9:
                // Opens toolbarA as the active dialog; confirming it calls back with id 10, where
                // the entered amount is read.
                this.game.toolbarA.open(Strings.sellAmountTitle(), this, 10, null, this.game, 0,
                        null, 1);
                this.game.activeDialog = this.game.toolbarA;
                return;
            case 10:
                TextInput input = this.game.toolbarA.inputField;
                // Null or empty text leaves the dialog open; otherwise the text is parsed as a
                // decimal int and passed with selector 0 (sell) to setItemAmount, and the dialog
                // is dismissed.
                if (input.text != null && input.text.length() != 0) {
                    int amount = Integer.parseInt(input.text);
                    this.game.dataStore.setItemAmount((byte) 0, amount);
                    this.game.activeDialog = null;
                }
                return;
            case 11:
                this.game.toolbarA.open(Strings.dropAmountTitle(), this, 12, null, this.game, 0,
                        null, 1);
                this.game.activeDialog = this.game.toolbarA;
                return;
            case 12:
                input = this.game.toolbarA.inputField;
                // Same as the sell callback, but setItemAmount receives selector 1.
                if (input.text != null && input.text.length() != 0) {
                    int amount = Integer.parseInt(input.text);
                    this.game.dataStore.setItemAmount((byte) 1, amount);
                    this.game.activeDialog = null;
                }
                return;
            case 13:
                // Without a pending use the detail page returns through the main menu; with one,
                // only backSheet is closed.
                if (!pendingUse) {
                    this.game.mainMenuScreen.back();
                    return;
                }
                this.game.backSheet.close();
                break;
            default:
                break;
        }
    }
}
