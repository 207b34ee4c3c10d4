package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A titled list of text rows, 20 px each, over the menu backdrop (GameScreen.giftList; also the
 * base of the help list, the inbox and the equipment screen). Up and down move the cursor and the
 * list eases after it; a drag scrolls, a tap picks a row and a second tap on it runs the centre
 * command. The right soft key goes back to the screen it was opened from (GameScreen.returnScreen).
 * Fill it with setItems(rows) and open it with open(returnScreen).
 */
public class ScrollListScreen extends BaseScreen {
    /**
     * Row pitch in pixels. Scrolling, tap hit-testing and the highlight all use it, so changing it
     * moves all three together.
     */
    public static final int ROW = 20;

    public Vector entries = new Vector();
    public String title = "";
    public int cursorIndex;
    /**
     * scrollY is what is drawn. scrollTarget is where keys and drags want the list, and tick()
     * eases scrollY toward it.
     */
    public int scrollY;
    public int scrollTarget;
    // this frame's easing step
    public int scrollDelta;
    /**
     * The largest scrollTarget, 0 when all rows fit. This class sets it only in setItems, so call
     * setItems again after the rows or the pane height change.
     */
    public int maxScroll;
    // y of the first row in the pane
    protected int listTop = 30;
    private int dragStart;
    private boolean dragging;

    public ScrollListScreen(GameScreen game) {
        super(game);
        this.title = Strings.giftsLabel();
        this.rightCommand = new Command(Strings.backLabel(), this, 0, null);
    }

    public void setItems(Vector items) {
        this.entries = items == null ? new Vector() : items;
        this.cursorIndex = 0;
        this.scrollY = 0;
        this.scrollTarget = 0;
        this.scrollDelta = 0;
        // Example: 15 rows in a 200 px pane give 300 - 200 = 100.
        this.maxScroll = this.entries.size() * ROW - visibleHeight();
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
    }

    /**
     * Height of the list area.
     */
    protected int visibleHeight() {
        return this.game.height - this.listTop - BaseScreen.softKeyHeight;
    }

    /**
     * The text of one row.
     */
    protected String rowText(int index) {
        return String.valueOf(this.entries.elementAt(index));
    }

    public void tick() {
        if (this.scrollY != this.scrollTarget) {
            // Each frame covers half the remaining gap. Example: from 0 to 40 the steps are 20,
            // 10, 5, 2, 1, 1, then the last pixel.
            this.scrollDelta = (this.scrollTarget - this.scrollY) >> 1;
            // Only a gap of +1 halves to 0, because a negative gap shifts to at least -1. Without
            // this the list would stop one pixel short.
            if (this.scrollDelta == 0) {
                this.scrollDelta = this.scrollTarget > this.scrollY ? 1 : -1;
            }
            this.scrollY += this.scrollDelta;
        } else {
            this.scrollDelta = 0;
        }
        this.game.renderer.update();
        super.tick();
    }

    public void handleKeys() {
        GameScreen s = this.game;
        int count = this.entries.size();
        if (count > 0 && (s.keyDown[2] || s.keyDown[8])) {
            // Index 8 moves down and 2 moves up. The cursor wraps at both ends.
            this.cursorIndex += s.keyDown[8] ? 1 : -1;
            if (this.cursorIndex < 0) {
                this.cursorIndex = count - 1;
            }
            if (this.cursorIndex >= count) {
                this.cursorIndex = 0;
            }
            // Cleared so the same press is not read again on the next frame.
            s.keyDown[2] = false;
            s.keyDown[8] = false;
            // keeps the cursor row in view
            if (this.cursorIndex * ROW < this.scrollTarget) {
                this.scrollTarget = this.cursorIndex * ROW;
            }
            if ((this.cursorIndex + 1) * ROW > this.scrollTarget + visibleHeight()) {
                this.scrollTarget = (this.cursorIndex + 1) * ROW - visibleHeight();
            }
            clampScroll();
        }
        if (s.pointerDown) {
            if (!this.dragging) {
                // The first frame of a press records the start. After that the list follows the
                // finger's distance from downY.
                this.dragStart = this.scrollTarget;
                this.dragging = true;
            }
            // Moving the finger up (touchY below downY) scrolls the list down.
            this.scrollTarget = this.dragStart + (s.downY - s.touchY);
            clampScroll();
        }
        if (s.pointerHeld) {
            this.dragging = false;
            // Under 10 px of travel counts as a tap, and only inside the list pane.
            if (Math.abs(s.downY - s.touchY) < 10 && s.isPointerInside(0, this.listTop, s.width, visibleHeight())) {
                // Example: touchY 75, listTop 30, scrollY 20 give 65 / 20 = row 3.
                int index = (s.touchY - this.listTop + this.scrollY) / ROW;
                if (index >= 0 && index < count) {
                    // Cleared so this release is handled only once.
                    s.pointerHeld = false;
                    // A second tap on the selected row runs the centre command. A first tap only
                    // moves the cursor.
                    if (index == this.cursorIndex && this.centerCommand != null) {
                        this.centerCommand.execute();
                    }
                    this.cursorIndex = index;
                }
            }
        }
        super.handleKeys();
    }

    private void clampScroll() {
        if (this.scrollTarget > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
        }
        if (this.scrollTarget < 0) {
            this.scrollTarget = 0;
        }
    }

    public void paint(Graphics g) {
        // Undoes any translation left by earlier painting, so the backdrop and title land in
        // screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, this.game.width, this.game.height);
        BackgroundRenderer.drawBackground(g, this.game);
        this.game.renderer.paint(g);
        FontSet.titleFont.drawText(g, this.title, 10, 5, 0);
        paintRows(g, 0, this.game.width);
        super.paint(g);
    }

    /**
     * Draws the visible rows between x and x + w, from listTop down.
     */
    protected final void paintRows(Graphics g, int x, int w) {
        int count = this.entries.size();
        g.setClip(x, this.listTop, w, visibleHeight());
        if (count == 0) {
            FontSet.smallFont.drawText(g, Strings.emptyText(), x + w / 2, this.listTop + 4, 2);
        }
        // Rows wholly above the pane are skipped.
        int first = this.scrollY / ROW;
        if (first < 0) {
            first = 0;
        }
        for (int i = first; i < count; i++) {
            int y = this.listTop + i * ROW - this.scrollY;
            // Stops at the first row that starts below the pane.
            if (y > this.listTop + visibleHeight()) {
                break;
            }
            if (i == this.cursorIndex) {
                g.setColor(0xffdb49);
                // ROW - 1 leaves a one-pixel gap between highlighted rows.
                g.fillRect(x + 2, y, w - 4, ROW - 1);
            }
            paintRow(g, i, x + 6, y + 2);
        }
        // Clips back to the whole screen so later drawing is not limited to the pane.
        g.setClip(0, 0, this.game.width, this.game.height);
    }

    protected void paintRow(Graphics g, int index, int x, int y) {
        FontSet.smallFont.drawText(g, rowText(index), x, y, 0);
    }

    /**
     * Action 0 (the right soft key): back to the screen this list was opened from.
     */
    public void handleCommand(int action, Object payload) {
        if (action == 0) {
            leave();
        }
    }

    protected final void leave() {
        BaseScreen previous = this.game.returnScreen;
        // Does nothing without a return screen, and never re-shows this list itself.
        if (previous != null && previous != this) {
            previous.show();
        }
    }
}
