package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Grid picker of item icons (the shop's picker and the room's item chooser). `columns` x `rows`
 * cells are shown, 40 px with a pointer and 20 px without; longer lists scroll by rows. Keys 4
 * and 6 move and wrap, 2 and 8 move a row and clamp. A tap selects a cell, a tap on the selected
 * cell runs the command, and a vertical drag scrolls.
 */
public final class ItemPanel {

    public int[] ids;
    public int columns;
    public int rows;
    public int cellSize;
    public int width;
    public int selectedIndex;
    /**
     * -1 matches no index, so the first update() always scrolls to the selection.
     */
    private int shownIndex = -1;
    private int topRow;
    private Command command;
    private GameScreen game;
    private int left;
    private int top;

    public ItemPanel(int[] ids, int columns, int rows, Command command, GameScreen game) {
        this.ids = ids;
        this.columns = columns;
        this.rows = rows;
        this.command = command;
        this.game = game;
        this.cellSize = GameCanvas.hasPointer ? 40 : 20;
        this.width = columns * this.cellSize;
    }

    /**
     * Rounds up, so a partly filled last row counts. Example: 7 ids in 3 columns give 3 rows, and
     * no ids give 0.
     */
    private int rowCount() {
        return (this.ids.length + this.columns - 1) / this.columns;
    }

    /**
     * Clamps to the last full page, then to 0 for lists shorter than the grid. Example: 10 rows
     * with 4 shown and row 9 give 6.
     */
    private void scrollTo(int row) {
        int last = rowCount() - this.rows;
        this.topRow = row > last ? last : row;
        if (this.topRow < 0) {
            this.topRow = 0;
        }
    }

    public final void handleInput() {
        int n = this.ids.length;
        // An empty list ignores keys and taps, so no index into ids is formed from it.
        if (n == 0) {
            return;
        }
        if (this.game.keyDown[4]) {
            this.game.keyDown[4] = false;
            if (--this.selectedIndex < 0) {
                this.selectedIndex = n - 1;
            }
        }
        if (this.game.keyDown[6]) {
            this.game.keyDown[6] = false;
            if (++this.selectedIndex > n - 1) {
                this.selectedIndex = 0;
            }
        }
        if (this.game.keyDown[2]) {
            this.game.keyDown[2] = false;
            this.selectedIndex -= this.columns;
            if (this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }
        }
        if (this.game.keyDown[8]) {
            this.game.keyDown[8] = false;
            this.selectedIndex += this.columns;
            if (this.selectedIndex > n - 1) {
                this.selectedIndex = n - 1;
            }
        }
        // A move by key shows its row at once, not only on the next tick.
        update();
        if (this.game.pointerHeld && this.game.isPointerInside(this.left, this.top, this.width, this.rows * this.cellSize)) {
            // Positive when the finger moved up, which scrolls toward later rows.
            int moved = this.game.downY - this.game.touchY;
            if (Math.abs(moved) >= 10) {
                // A drag of less than a cell still moves one row in its direction.
                int step = moved / this.cellSize;
                // Division truncates toward zero. Example: 50 px on 40 px cells gives 1 row, and
                // 15 px gives 0, so one row is used.
                scrollTo(this.topRow + (step != 0 ? step : (moved > 0 ? 1 : -1)));
                return;
            }
            // left and top come from the last drawItems call. Example: topRow 2, 4 columns, 40 px
            // cells and a tap 45 px down and 90 px right give 3 * 4 + 2 = 14.
            int index = (this.topRow + (this.game.touchY - this.top) / this.cellSize) * this.columns
                    + (this.game.touchX - this.left) / this.cellSize;
            if (index >= 0 && index < n) {
                if (index == this.selectedIndex) {
                    if (this.command != null) {
                        this.command.execute();
                    }
                } else {
                    this.selectedIndex = index;
                }
            }
        }
    }

    /**
     * Keeps the selection in range and, when it has changed, scrolls so that its row is shown.
     */
    public final void update() {
        // The upper bound is applied first, so an empty list ends at 0 rather than -1.
        if (this.selectedIndex > this.ids.length - 1) {
            this.selectedIndex = this.ids.length - 1;
        }
        if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        // Scrolling only on a changed selection keeps a drag scroll from being undone on the next
        // tick.
        if (this.selectedIndex != this.shownIndex) {
            this.shownIndex = this.selectedIndex;
            int row = this.selectedIndex / this.columns;
            if (row < this.topRow) {
                scrollTo(row);
            } else if (row >= this.topRow + this.rows) {
                // Puts the row at the bottom. Example: 3 rows shown and row 5 give topRow 3.
                scrollTo(row - this.rows + 1);
            }
        }
    }

    /**
     * Draws the shown rows with their top-left cell at (x, y). qty gives the number printed under
     * each icon; a negative number prints nothing. Arrows mark rows scrolled out of view.
     */
    public final void drawItems(int x, int y, Graphics graphics, int[] qty, GameScreen game) {
        this.left = x;
        this.top = y;
        // Centres the 16 px icon: 12 px in a 40 px cell and 2 px in a 20 px cell.
        int pad = (this.cellSize - 16) / 2;
        for (int r = 0; r < this.rows; ++r) {
            for (int c = 0; c < this.columns; ++c) {
                int i = (this.topRow + r) * this.columns + c;
                if (i >= this.ids.length) {
                    break;
                }
                int cx = x + c * this.cellSize;
                int cy = y + r * this.cellSize;
                graphics.setColor(i == this.selectedIndex ? 16767817 : 2378093);
                graphics.fillRect(cx + 1, cy + 1, this.cellSize - 2, this.cellSize - 2);
                // With a pointer the icon sits 4 px higher to leave room for the number below it.
                BattleItem.drawIcon(graphics, this.ids[i], cx + pad, cy + (GameCanvas.hasPointer ? pad - 4 : pad));
                if (qty != null && i < qty.length && qty[i] >= 0) {
                    FontSet.smallFont.drawText(graphics, String.valueOf(qty[i]), cx + this.cellSize - 2,
                            cy + this.cellSize - (GameCanvas.hasPointer ? 14 : 10), 1);
                }
            }
        }
        graphics.setColor(2378093);
        int mid = x + this.width / 2;
        if (this.topRow > 0) {
            graphics.fillTriangle(mid - 4, y - 2, mid + 4, y - 2, mid, y - 6);
        }
        if (this.topRow + this.rows < rowCount()) {
            int bottom = y + this.rows * this.cellSize;
            graphics.fillTriangle(mid - 4, bottom + 2, mid + 4, bottom + 2, mid, bottom + 6);
        }
    }
}
