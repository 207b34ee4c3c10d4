package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The rooms of one mode, to join one: each row shows the mode icon, the room's name, its stake, the
 * players in it and a lock when joining asks for a password; the rows slide in from the right.
 */
public final class RoomListScreen extends BaseScreen implements ActionHandler {
    // title: screen title
    // items: vector of list items
    // selectedIndex: selected item index
    // scrollTarget: target scroll position
    // scrollOffset: current scroll position
    // mode: current mode number
    public String title;
    public Vector items;
    public int selectedIndex;
    public int scrollTarget;
    public int scrollOffset;
    private int scrollVelocity;
    private int scrollDelta;
    /**
     * Set only by setItems, and negative when the rows fit on screen; every use clamps to 0 after
     * it.
     */
    private int maxScroll;
    public byte mode;

    // slideOffset: item panel slide-in position
    // panelActive: whether the item panel slide-in is active
    private int slideOffset;
    /**
     * Static, so it is shared by every instance.
     */
    private static boolean panelActive;

    /**
     * The images are copied once at class initialisation; later changes to the BattleCanvas fields
     * do not reach them.
     */
    private static Image modeIcons;
    private static Image lockIcon;

    // showPanel: whether to render the item panel
    private boolean showPanel;

    private int dragStartOffset;
    private boolean dragStarted;

    static {
        // modeIcons: the mode icons, one under the other
        // lockIcon: the lock of a room with a password
        modeIcons = BattleCanvas.modeImage;
        lockIcon = BattleCanvas.lockImage;
        panelActive = false;
    }

    /**
     * Eases scrollOffset toward scrollTarget with 4-bit fixed-point velocity: each tick adds four
     * times the remaining distance, moves by velocity/16 and keeps only the low 4 bits as carry.
     * Example: distance 40 gives 160, a step of 10, and carry 0.
     */
    public final void updateScroll() {
        if (this.scrollOffset != this.scrollTarget) {
            // The shift binds looser than the minus, so this is (target - offset) * 4, not target
            // - (offset << 2).
            this.scrollDelta = this.scrollTarget - this.scrollOffset << 2;
            this.scrollVelocity += this.scrollDelta;
            // Small gaps still close through the carry. A gap of 3 adds 12 and moves nothing; the
            // next tick makes 24, a step of 1, with 8 kept.
            this.scrollOffset += this.scrollVelocity >> 4;
            // Only the sub-pixel remainder survives, so motion never builds momentum past the
            // target and each tick moves a quarter of the remaining gap.
            this.scrollVelocity &= 15;
        }
    }

    public RoomListScreen(final GameScreen gameScreen) {
        super(gameScreen);
        // showPanel: default true, show item panel
        // dragStartOffset: initial drag scroll offset snapshot
        // dragStarted: whether touch-drag has initialized
        this.showPanel = true;
        this.dragStartOffset = 0;
        this.dragStarted = false;
        this.leftCommand = new Command(Labels.joinLabel(), this, 1, null);
        this.centerCommand = new Command(Labels.refreshLabel(), this, 2, null);
        this.rightCommand = new Command(Labels.backLabel(), this, 3, null);
    }

    /**
     * Sets the screen title/label.
     * @param roomId  room number, used when no note is given
     * @param note  room note
     */
    public final void setTitle(final int roomId, final String note) {
        // A null note and an empty note both fall back to the room number.
        if (note != null && !note.equals("")) {
            this.title = new StringBuffer(String.valueOf(Labels.titlePrefix())).append(": ").append(note).toString();
        } else {
            this.title = new StringBuffer(String.valueOf(Labels.titlePrefix())).append(": ").append(roomId).toString();
        }
    }

    public final void layoutItems() {
        super.layoutItems();
        // panelActive: activate item panel slide-in
        // slideOffset: full screen width = hidden
        this.slideOffset = this.gameScreen.width;
        RoomListScreen.panelActive = true;
        this.selectedIndex = 0;
        // scrollTarget: compute scroll position for the selected item
        this.scrollTarget = this.selectedIndex * BaseScreen.lineHeight - (this.gameScreen.halfHeight - 2 * BaseScreen.lineHeight);
        if (this.scrollTarget > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
        }
        if (this.scrollTarget < 0) {
            this.scrollTarget = 0;
        }
        // scrollOffset: skip smooth scroll at boundaries
        if (this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
            // With selectedIndex just set to 0, this always snaps. setItems must run first, as
            // items.size() is read here.
            this.scrollOffset = this.scrollTarget;
        }
    }

    public final void tick() {
        this.gameScreen.renderer.update();
        this.updateScroll();
        // slideOffset: animate item panel sliding into view
        if (RoomListScreen.panelActive && this.slideOffset > 0) {
            // Halves the offset each tick, with a minimum step of 1 so it reaches exactly 0.
            // Example: 240, 120, 60, ... 1, 0.
            this.slideOffset -= Math.max(this.slideOffset / 2, 1);
        }
    }

    public final void paint(final Graphics g) {
        // Background and floor tiles
        BackgroundRenderer.drawBackground(g, this.gameScreen);
        this.gameScreen.renderer.paint(g);
        for (int i = 0; i <= this.gameScreen.width; i += 32) {
            g.drawImage(BattleRoomScreen.floorTile, i, this.gameScreen.height - 62, 0);
        }
        g.setClip(0, 0, this.gameScreen.width, this.gameScreen.height);
        // Title: mode label at y=3
        FontSet.titleFont.draw(g, new StringBuffer(String.valueOf(Labels.modeLabel())).append(" ").append(this.mode).toString(), 10, 3, 0);
        // Description: hint bar at y=25
        g.setColor(2378093);
        g.fillRect(0, 25, this.gameScreen.width, BaseScreen.lineHeight);
        FontSet.headerFont.draw(g, Labels.hintText(), 10, 28, 0);
        // Item panel: paints item list with animated slide-in
        if (this.showPanel) {
            this.paintItems(this.slideOffset, g);
        }
        super.paint(g);
    }


    private void paintItems(final int xOffset, final Graphics g) {
        // Row pitch is 40 px on touch devices and lineHeight otherwise; handleInput and setItems
        // must use the same value.
        final int n = GameCanvas.hasPointer ? 40 : BaseScreen.lineHeight;
        // Layout: offset panel vertically and clip
        g.translate(xOffset, n + (GameCanvas.hasPointer ? 14 : 25));
        g.setClip(xOffset, 0 + (GameCanvas.hasPointer ? -10 : 1), this.gameScreen.width, this.gameScreen.height);
        // Second translate builds on the first, so the panel is shifted by xOffset twice
        // horizontally and scrolled up by scrollOffset.
        g.translate(xOffset, 0 - this.scrollOffset);
        // n2 starts one row above 0, so the first increment puts row 0 at 0.
        int n2 = 0 - n;
        // Rows: only those in the visible range are drawn, the selected one highlighted
        for (int i = 0; i < this.items.size(); ++i) {
            n2 += n;
            // Culls rows outside the window from one row above the scroll offset to a screen
            // height below it.
            if (n2 >= this.scrollOffset - n && n2 <= this.scrollOffset + this.gameScreen.height) {
                if (i == this.selectedIndex) {
                    g.setColor(16767817);
                    // On touch devices the 40 px highlight starts 10 px above the text line.
                    g.fillRect(xOffset, n2 - (GameCanvas.hasPointer ? 10 : 0), this.gameScreen.width, n);
                }
                // The mode icon is cut from a stack of 18 x 17 images, so iconIndex 2 reads from y
                // 34.
                final RoomEntry room = (RoomEntry) this.items.elementAt(i);
                String string = new StringBuffer(String.valueOf(Labels.titlePrefix())).append(" ").append(room.id).toString();
                if (!room.note.equals("")) {
                    string = room.note;
                }
                // the mode icon
                g.drawRegion(RoomListScreen.modeIcons, 0, room.iconIndex * 17, 18, 17, 0, xOffset + 8, n2 + 1, 0);
                // the room's note, or "Room" and its number
                FontSet.itemFont.draw(g, string, xOffset + 30, n2 + 2, 0);
                // players in the room, and the stake
                FontSet.itemFont.draw(g, new StringBuffer(String.valueOf(room.current)).append("/").append(room.max).toString(), xOffset + this.gameScreen.width - 3, n2 + 2, 1);
                FontSet.itemFont.draw(g, new StringBuffer(String.valueOf(room.stake)).append(Labels.unitSuffix()).toString(), xOffset + this.gameScreen.width - 30, n2 + 2, 1);
                // Status markers: lock icon
                if (((RoomEntry) this.items.elementAt(i)).hasPassword) {
                    // The lock sits 5 px left of the stake text, whose right edge is 30 px from
                    // the screen edge.
                    g.drawImage(RoomListScreen.lockIcon, xOffset + this.gameScreen.width - 30 - FontSet.itemFont.width(new StringBuffer(String.valueOf(room.stake)).append(Labels.unitSuffix()).toString()) - 5, n2 + 1, 24);
                }
            }
        }
        // Resets the accumulated translation to the origin so that super.paint draws unshifted.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    public final void handleInput() {
        super.handleInput();
        // With no rows, keys and touch do nothing, after super.handleInput has run.
        if (this.items == null || this.items.size() == 0) {
            return;
        }
        // b marks a key move, and only a key move recomputes the scroll target below.
        boolean b = false;
        if (this.gameScreen.keyDown[8]) {
            this.gameScreen.keyDown[8] = false;
            ++this.selectedIndex;
            b = true;
            if (this.selectedIndex >= this.items.size()) {
                this.selectedIndex = 0;
            }
        } else if (this.gameScreen.keyDown[2]) {
            this.gameScreen.keyDown[2] = false;
            --this.selectedIndex;
            b = true;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.items.size() - 1;
            }
        }
        if (this.gameScreen.pointerDown) {
            if (!this.dragStarted) {
                this.dragStartOffset = this.scrollOffset;
                this.dragStarted = true;
            }
            // Dragging up (touchY less than downY) scrolls down; offsets are relative to the
            // scroll position when the drag began.
            // maxScroll first, as it is negative for a list that fits on screen.
            this.scrollTarget = this.dragStartOffset + (this.gameScreen.downY - this.gameScreen.touchY);
            if (this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }
            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }
        }
        // This is the same pitch paintItems uses, so taps and key scrolling match the drawn rows.
        final int n = GameCanvas.hasPointer ? 40 : BaseScreen.lineHeight;
        if (this.gameScreen.pointerHeld) {
            // pointerHeld ends the drag, so the next pointerDown takes a fresh snapshot.
            this.dragStarted = false;
            // A movement under 10 px counts as a tap, not a drag; a tap above the rows (the title
            // or the hint bar) is on no row.
            if (Math.abs(this.gameScreen.downY - this.gameScreen.touchY) < 10 && this.gameScreen.touchY >= 25 + BaseScreen.lineHeight) {
                // tap: map the touch position to a row below the header bar
                final int n2;
                // Tapping the row that is already selected runs its command; any other row just
                // becomes the selection. The index is clamped after the command runs.
                if ((n2 = (this.scrollTarget + this.gameScreen.touchY - (25 + BaseScreen.lineHeight)) / n) == this.selectedIndex) {
                    if (this.leftCommand != null) {
                        // leftCommand runs action 1, so a second tap on a row joins that room.
                        this.leftCommand.execute();
                    } else if (this.centerCommand != null) {
                        this.centerCommand.execute();
                    }
                }
                // Example on a touch screen with lineHeight 20: scrollTarget 0 and touchY 105 give
                // (105 - 45) / 40 = 1.
                this.selectedIndex = n2;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }
                if (this.selectedIndex >= this.items.size()) {
                    this.selectedIndex = this.items.size() - 1;
                }
            }
        }
        if (b) {
            this.scrollTarget = this.selectedIndex * n - (this.gameScreen.halfHeight - (n << 1));
            // Example: row 6 with n 40 and halfHeight 160 gives 240 - 80 = 160.
            if (this.scrollTarget > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }
            if (this.scrollTarget < 0) {
                this.scrollTarget = 0;
            }
            // Snaps at both ends, as in layoutItems.
            if (this.selectedIndex == this.items.size() - 1 || this.selectedIndex == 0) {
                this.scrollOffset = this.scrollTarget;
            }
        }
    }

    public final void setItems(final Vector items) {
        this.items = items;
        // Content height minus visible height. Example: 10 rows × 40 on a 320-high touch screen
        // with lineHeight 20 gives 400 - (320 - 80 - 5) = 165. This value is not clamped at zero.
        this.maxScroll = this.items.size() * (GameCanvas.hasPointer ? 40 : BaseScreen.lineHeight) - (this.gameScreen.height - (BaseScreen.lineHeight << 2) - (GameCanvas.hasPointer ? 5 : 0));
    }

    public final void onAction(final int action, final Object payload) {
        switch (action) {
            case 3: {
                this.gameScreen.dataStore.reset();
                this.gameScreen.showCancelable(Labels.waitText());
                // Clears the static flag, so the slide stops on every instance until layoutItems
                // runs again.
                RoomListScreen.panelActive = false;
                return;
            }
            case 2: {
                this.gameScreen.showPlain(Labels.waitText());
                this.gameScreen.dataStore.select(this.mode);
                return;
            }
            case 1: {
                // On an empty list, join does nothing.
                if (this.items.size() != 0) {
                    final RoomEntry room = (RoomEntry) this.items.elementAt(this.selectedIndex);
                    this.setTitle(room.id, room.note);
                    if (room.hasPassword) {
                        // A room with a password asks for it. The password comes back as action 4,
                        // with the room passed as payload.
                        this.gameScreen.toolbarA.open(new StringBuffer(String.valueOf(Labels.password())).append(":").toString(), this, 4, room, this.gameScreen, 0, null, 0);
                        this.gameScreen.activeDialog = this.gameScreen.toolbarA;
                        // break and return end the switch the same way here.
                        break;
                    }
                    // iconBank.mode is set before the join request in both paths.
                    this.gameScreen.iconBank.mode = this.mode;
                    this.gameScreen.dataStore.select(this.mode, room.id, "");
                    this.gameScreen.showPlain(Labels.waitText());
                    return;
                }
                break;
            }
            case 4: {
                final TextInput player = this.gameScreen.toolbarA.inputField;
                this.gameScreen.iconBank.mode = this.mode;
                // payload is the RoomEntry handed to toolbarA.open in action 1.
                this.gameScreen.dataStore.select(this.mode, ((RoomEntry) payload).id, player.text);
                // Joining with a password shows a cancelable wait; joining without one shows a
                // plain wait.
                this.gameScreen.showCancelable(Labels.waitText());
                break;
            }
            default: {}
        }
    }
}
