/*
 * Shows entries sorted into groups, with a header row ahead of each group's rows, and lets the
 * user move a selection by keys or touch and open the selected entry. setEntries must run before
 * paint or handleInput: it sorts the input by group, adds the headers (id -1), orders rows inside
 * a group by id, and resets the selection and scroll bounds. handleInput turns key presses, drags
 * and taps into selectedIndex and scrollTarget. tick eases scrollOffset toward scrollTarget
 * through updateScroll, and paint draws the list shifted up by scrollOffset. The three commands
 * come back through onAction as 1 (open), 2 (refresh) and 3 (back).
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GroupedListScreen - Grouped list with section headers, separators, bullet icons, and scrolling.
 * Extends BaseScreen, adds grouped entry list.
 */
public final class GroupedListScreen extends BaseScreen implements ActionHandler {
    // scrollTarget: target scroll position
    // scrollOffset: current scroll position
    // scrollVelocity: scroll animation velocity
    // scrollDelta: scroll animation delta
    // maxScroll: maximum scroll offset
    // selectedIndex: currently selected entry index
    private int scrollTarget;
    private int scrollOffset;
    private int scrollVelocity;
    private int scrollDelta;
    private int maxScroll;
    private int selectedIndex;
    /**
     * Indexed by a header's group number in paint, so it needs an element for every group that
     * gets a header.
     */
    public String[] labels = null;

    // Rendering: separatorTile for dividers, bullet icon sheet, entry list
    private static Image iconSheet;
    private static Image separatorTile;
    private static Image bulletSheet;
    private Vector entries;
    private int dragStartOffset;
    private boolean dragStarted;

    static {
        // iconSheet: icon sprite sheet image
        // separatorTile: tile image for separator line
        // bulletSheet: bullet icon sprite sheet
        GroupedListScreen.iconSheet = BattleCanvas.iconImage;
        GroupedListScreen.separatorTile = BattleCanvas.transitionImage;
        GroupedListScreen.bulletSheet = BattleCanvas.bulletImage;
    }

    public GroupedListScreen(final GameScreen gameScreen) {
        super(gameScreen);
        // dragStartOffset: initial drag scroll offset snapshot
        // dragStarted: whether touch-drag has initialized
        this.dragStartOffset = 0;
        this.dragStarted = false;
        // The ids 1, 2 and 3 are the action codes that onAction switches on.
        this.leftCommand = new Command(Labels.openLabel(), this, 1, null);
        this.centerCommand = new Command(Labels.refreshLabel(), this, 2, null);
        this.rightCommand = new Command(Labels.backLabel(), this, 3, null);
    }

    public final void layoutItems() {
        super.layoutItems();
    }

    public final void paint(final Graphics g) {
        // Background and floor tiles
        BackgroundRenderer.drawBackground(g, this.gameScreen);
        this.gameScreen.renderer.paint(g);
        // The loop runs up to and including width, so the last 32 px tile reaches the right edge.
        for (int i = 0; i <= this.gameScreen.width; i += 32) {
            g.drawImage(BattleRoomScreen.floorTile, i, this.gameScreen.height - 62, 0);
        }
        // Clip the list above the bottom bar; narrow screens get 10 extra pixels
        g.setClip(0, 0, this.gameScreen.width, this.gameScreen.height - 15 - BaseScreen.lineHeight + (this.gameScreen.width < 150 ? 10 : 0));
        if (GameCanvas.hasPointer) {
            g.translate(0, 6);
        }
        // From here on, n is a row's y in list coordinates, and this translation scrolls every row
        // at once.
        g.translate(0, -this.scrollOffset);
        int n = 0;
        // With a pointer, the highlight reaches 10 px above and below the row's text.
        final int n2 = (GameCanvas.hasPointer ? 10 : 0);
        // Entries with id -1 are group headers, the rest are rows with bullet icons
        for (int i = 0; i < this.entries.size(); ++i) {
            final GroupEntry entry = (GroupEntry) this.entries.elementAt(i);
            // A header is never highlighted, even when a tap has put selectedIndex on it.
            if (i == this.selectedIndex && entry.id != -1) {
                g.setColor(16767817);
                g.fillRect(1, n + 3 - n2, this.gameScreen.width - 2, BaseScreen.lineHeight + (n2 << 1));
            }
            if (entry.id == -1) {
                if (!GameCanvas.hasPointer) {
                    // There are width / tileWidth + 1 tiles, so a partial tile covers the right
                    // edge; for example, width 176 and tile 32 give j = 0..5, six tiles spanning
                    // 192 px.
                    for (int j = 0; j <= this.gameScreen.width / GroupedListScreen.separatorTile.getWidth(); ++j) {
                        g.drawImage(GroupedListScreen.separatorTile, j * GroupedListScreen.separatorTile.getWidth(), n + 2, 0);
                    }
                } else {
                    for (int k = 0; k <= this.gameScreen.width / GroupedListScreen.separatorTile.getWidth(); ++k) {
                        g.drawImage(GroupedListScreen.separatorTile, k * GroupedListScreen.separatorTile.getWidth(), n - 9, 0);
                    }
                    for (int l = 0; l <= this.gameScreen.width / GroupedListScreen.separatorTile.getWidth(); ++l) {
                        g.drawImage(GroupedListScreen.separatorTile, l * GroupedListScreen.separatorTile.getWidth(), n + 13, 0);
                    }
                }
                FontSet.titleFont.draw(g, this.labels[entry.group], 10, n + 3, 0);
                n += (GameCanvas.hasPointer ? 43 : (BaseScreen.lineHeight + 3));
            } else {
                try {
                    // Bullet frames are 12x14 and stacked down the sheet, one per group. A group
                    // past the sheet's end makes drawRegion throw, and the first frame is drawn
                    // instead.
                    g.drawRegion(GroupedListScreen.bulletSheet, 0, 14 * entry.group, 12, 14, 0, 10, n + 6, 0);
                }
                catch (Exception ex) {
                    g.drawRegion(GroupedListScreen.bulletSheet, 0, 0, 12, 14, 0, 10, n + 6, 0);
                }
                // A null or empty note falls back to the numbered label.
                if (entry.note != null && entry.note.length() != 0) {
                    FontSet.itemFont.draw(g, entry.note, 30, n + 5, 0);
                } else {
                    FontSet.itemFont.draw(g, new StringBuffer(String.valueOf(Labels.numberLabel())).append(" ").append(entry.id).toString(), 30, n + 5, 0);
                }
                // Levels 0 to 2 pick one of three stacked 7x7 icons; any other level draws no
                // icon.
                if (entry.level >= 0 && entry.level <= 2) {
                    g.drawRegion(GroupedListScreen.iconSheet, 0, entry.level * 7, 7, 7, 0, this.gameScreen.width - 20, n + 9, 0);
                }
                n += (GameCanvas.hasPointer ? 40 : BaseScreen.lineHeight);
            }
        }
        super.paint(g);
    }

    /**
     * index counts the built list, headers included, not the vector passed to setEntries.
     */
    public final void setEntryNote(final int index, final String note) {
        ((GroupEntry) this.entries.elementAt(index)).note = note;
    }

    public final void handleInput() {
        super.handleInput();
        if (this.entries.size() == 0) {
            return;
        }
        boolean b = false;
        // The flag is cleared so that one press moves one step. A header is skipped by one extra
        // step: with [H0, a, b, H1, c] and b selected, down goes to H1 and then on to c.
        if (this.gameScreen.keyDown[8]) {
            this.gameScreen.keyDown[8] = false;
            ++this.selectedIndex;
            b = true;
            // Wraps to 1 rather than 0, because setEntries puts the first group's header at index
            // 0.
            if (this.selectedIndex >= this.entries.size()) {
                this.selectedIndex = 1;
            }
            if (((GroupEntry) this.entries.elementAt(this.selectedIndex)).id == -1) {
                ++this.selectedIndex;
            }
            if (this.selectedIndex >= this.entries.size()) {
                this.selectedIndex = 1;
            }
        } else if (this.gameScreen.keyDown[2]) {
            this.gameScreen.keyDown[2] = false;
            --this.selectedIndex;
            b = true;
            // Up from index 1 reaches the header at 0, then -1, and so wraps to the last entry.
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.entries.size() - 1;
            }
            if (((GroupEntry) this.entries.elementAt(this.selectedIndex)).id == -1) {
                --this.selectedIndex;
            }
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.entries.size() - 1;
            }
        }
        if (this.gameScreen.pointerDown) {
            if (!this.dragStarted) {
                // The offset is captured on the first pointerDown of a drag, and the finger's
                // travel is added to it.
                this.dragStartOffset = this.scrollOffset;
                this.dragStarted = true;
            }
            // For example, start offset 40, downY 200 and touchY 150 give 90, before clamping to
            // 0..maxScroll.
            this.scrollTarget = this.dragStartOffset + (this.gameScreen.downY - this.gameScreen.touchY);
            if (this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }
            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }
        }
        final int n = GameCanvas.hasPointer ? 40 : BaseScreen.lineHeight;
        if (this.gameScreen.pointerHeld) {
            // Clearing this lets the next pointerDown take a fresh snapshot.
            this.dragStarted = false;
            if (Math.abs(this.gameScreen.downY - this.gameScreen.touchY) < 10) {
                final int selectedIndex;
                // tap: map the touch position to a row
                if ((selectedIndex = (this.scrollTarget + this.gameScreen.touchY - 5) / n) == this.selectedIndex) {
                    // Tapping the row that is already selected opens it (centerCommand if there is
                    // no leftCommand). A tap on any other row only selects it, and unlike the keys
                    // it can land on a header.
                    if (this.leftCommand != null) {
                        this.leftCommand.execute();
                    } else if (this.centerCommand != null) {
                        this.centerCommand.execute();
                    }
                }
                this.selectedIndex = selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }
                if (this.selectedIndex >= this.entries.size()) {
                    this.selectedIndex = this.entries.size() - 1;
                }
            }
        }
        if (b) {
            // Centres the selection. For example, index 6, n 20, height 240 and lineHeight 20 give
            // 120 - 185/2 = 28.
            this.scrollTarget = this.selectedIndex * n - (this.gameScreen.height - (BaseScreen.lineHeight + 35)) / 2;
            if (this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }
            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }
            // At the first or last entry the scroll jumps straight there, so a wrap does not
            // animate across the whole list.
            if (this.selectedIndex == this.entries.size() - 1 || this.selectedIndex == 0) {
                this.scrollOffset = this.scrollTarget;
            }
        }
    }

    /**
     * Moves a quarter of the remaining distance per tick and keeps the low 4 bits of velocity as a
     * remainder. From 0 toward 100: delta 400 moves 25 and leaves 0; then delta 300 moves 18 and
     * leaves 12.
     */
    public final void updateScroll() {
        if (this.scrollOffset != this.scrollTarget) {
            this.scrollDelta = this.scrollTarget - this.scrollOffset << 2;
            this.scrollVelocity += this.scrollDelta;
            this.scrollOffset += this.scrollVelocity >> 4;
            this.scrollVelocity &= 0xF;
        }
    }

    public final void tick() {
        super.tick();
        this.gameScreen.renderer.update();
        this.updateScroll();
        // Once the animation is close, an offset above the top or below maxScroll makes its nearer
        // bound the new target.
        if (Math.abs(this.scrollTarget - this.scrollOffset) < 15 && this.scrollOffset < 0) {
            this.scrollTarget = 0;
        }
        if (Math.abs(this.scrollTarget - this.scrollOffset) < 10 && this.scrollOffset > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
        }
    }

    /**
     * The caller's vector is sorted in place, so its order changes. Its GroupEntry objects are
     * reused, not copied.
     */
    public final void setEntries(final Vector vector) {
        this.entries = new Vector();
        byte b;
        byte b2 = -1;
        // quickSort orders by group only; the order inside a group comes from the insertion below.
        quickSort(vector, 0, vector.size() - 1);
        for (int i = 0; i < vector.size(); ++i) {
            final GroupEntry entry = (GroupEntry) vector.elementAt(i);
            // new group: add a header entry before its rows
            if (b2 < (b = entry.group)) {
                this.entries.addElement(new GroupEntry(b));
                b2 = b;
            }
            int n;
            // Steps back over rows with a larger id, stopping at a header or index 0, then inserts
            // after. Ids [H, 5, 9] plus 7: n goes 2 to 1, so the result is [H, 5, 7, 9].
            for (n = this.entries.size() - 1; n > 0 && ((GroupEntry) this.entries.elementAt(n)).id != -1 && ((GroupEntry) this.entries.elementAt(n)).id > entry.id; --n) {
            }
            this.entries.insertElementAt(entry, n + 1);
        }
        this.scrollTarget = 0;
        this.scrollOffset = 0;
        // Index 1 is the first row after the leading header. With an empty input this index does
        // not exist, so the keys, taps and Open do nothing then.
        this.selectedIndex = 1;
        // entryHeight: row height for computing scroll bounds
        final int entryHeight = GameCanvas.hasPointer ? 40 : BaseScreen.lineHeight;
        // For example, 12 entries of 20 px on a 240 px screen give 240 - 170 = 70.
        this.maxScroll = this.entries.size() * entryHeight - (this.gameScreen.height - 70);
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }

    /**
     * Uses a Lomuto partition with the last element's group as pivot. It recurses on the left part
     * and loops on the right part. Equal groups keep no particular order.
     */
    private static void quickSort(final Vector vector, int n, int i) {
        while (i - n > 0) {
            final int pivot = ((GroupEntry) vector.elementAt(i)).group;
            int j = n;
            // Moves every entry of a smaller group in front of j, then puts the pivot at j.
            for (int k = n; k < i; ++k) {
                if (((GroupEntry) vector.elementAt(k)).group < pivot) {
                    swap(vector, j++, k);
                }
            }
            swap(vector, j, i);
            quickSort(vector, n, j - 1);
            n = j + 1;
        }
    }

    /**
     * Exchanges the elements at n and n2 in place.
     */
    private static void swap(final Vector vector, final int n, final int n2) {
        final Object elementAt = vector.elementAt(n2);
        vector.setElementAt(vector.elementAt(n), n2);
        vector.setElementAt(elementAt, n);
    }

    public final void onAction(final int n, final Object o) {
        switch (n) {
            case 3: {
                // Back clears the current screen and halts the main menu screen.
                this.gameScreen.currentScreen = null;
                this.gameScreen.mainMenuScreen.halt();
                break;
            }
            case 2: {
                // Refresh resets the data store and shows a cancelable wait message.
                this.gameScreen.dataStore.reset();
                this.gameScreen.showCancelable(Labels.waitText());
                return;
            }
            case 1: {
                final byte id;
                // Selecting a header (id -1), or Open on an empty list, does nothing.
                if (this.entries.size() != 0 && (id = ((GroupEntry) this.entries.elementAt(this.selectedIndex)).id) != -1) {
                    this.gameScreen.dataStore.select(id);
                    this.gameScreen.showCancelable(Labels.waitText());
                    // Opening resets the minimap's selection and scroll, and records the entry's
                    // group as iconBank.rank.
                    this.gameScreen.minimap.selectedIndex = 0;
                    this.gameScreen.minimap.scrollTarget = 0;
                    this.gameScreen.minimap.scrollOffset = 0;
                    this.gameScreen.iconBank.rank = ((GroupEntry) this.entries.elementAt(this.selectedIndex)).group;
                }
                return;
            }
            default: {}
        }
    }
}
