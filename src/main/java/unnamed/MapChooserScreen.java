/*
 * Shows a scrollable grid of map pictures that the room owner picks from with keys or touch, and
 * sends the chosen map's index to the server. init works out the column count, row count and
 * scroll limit. handleInput moves the selection and sets a target scroll. Each update eases
 * scrollY towards that target, and paint draws the grid shifted by scrollY. The reversed flag
 * decides whether the grid covers the first mode minus sequenceData.length maps or the last
 * sequenceData.length maps, and paint and handleCommand both add the same startIndex to turn a
 * grid position into a map index.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The owner's map chooser of a room: the map pictures in a grid, the chosen map's number and name
 * in the bar above; Select sends the map to the server.
 */
public final class MapChooserScreen extends BaseScreen implements ActionHandler {
    /**
     * Scroll position the grid eases towards; handleInput and updateTarget always clamp it to
     * 0..maxScroll.
     */
    private int targetY;
    private int scrollY;
    /**
     * Keeps only the remainder below one pixel (times 16) from one update to the next.
     */
    private int scrollVel;
    private int accel;
    private int maxScroll;
    private int cols;
    private int startX;
    private int rows;
    private int offset;
    private int slotCount;
    private int selected;
    private int[] slotX;
    private int centerX;
    private static int slotWidth;
    private static int cellWidth;
    private static int cellHeight;
    private static int[] offsets;
    private int itemCount;
    /**
     * Read by init to size the grid, so it has to be set before init runs.
     */
    public boolean reversed;
    private int savedScroll;
    private boolean dragging;

    public MapChooserScreen(GameScreen screen) {
        super(screen);
        this.slotCount = MapObjectManager.mode;
        this.selected = 0;
        this.savedScroll = 0;
        this.dragging = false;
        this.slotX = new int[MapObjectManager.mode];
    }

    @Override
    public final void updateScroll() {
        // eases the scroll position towards the target, keeping the sub-step remainder
        if (scrollY != targetY) {
            // Each step moves a quarter of the remaining distance plus the carried remainder: with
            // target 100, scroll 0 and no carry, accel is 400, scroll moves 400 >> 4 = 25 and the
            // carry becomes 0.
            accel = targetY - scrollY << 2;
            scrollVel += accel;
            scrollY += scrollVel >> 4;
            scrollVel &= 0xF;
        }
    }

    @Override
    public final void init() {
        // With reversed, the grid shows the last sequenceData.length maps; otherwise it shows all
        // the maps before them.
        itemCount = !reversed ? MapObjectManager.mode - BattleRoomScreen.sequenceData.length : BattleRoomScreen.sequenceData.length;
        slotCount = itemCount;
        cols = screen.width / 90;
        // Centres the columns: a 240 px screen gives 2 columns, and (240 - 180) / 2 + 40 = 70, so
        // the cell centres sit at x 70 and 160.
        startX = (screen.width - cols * 90 >> 1) + 40;
        screen.mapLayer.camera = new Camera(screen.mapLayer);
        int i = 0;
        while (i < slotCount) {
            slotX[i] = i * slotWidth;
            ++i;
        }
        centerX = screen.width >> 1;
        // The selection starts on the middle item.
        selected = slotCount / 2;
        offset = (centerX - slotX[selected]) / 2;
        if (offsets == null) {
            offsets = new int[]{-50, 100, 190};
        }
        leftCommand = new Command(Strings.getSelectLabel(), this, 1, null);
        rightCommand = new Command(Strings.getBackLabel(), this, 2, null);
        // offset is reused here as the visible height below the header.
        offset = screen.height - (5 + BaseScreen.headerOffset);
        rows = itemCount / cols;
        if (itemCount % cols != 0) {
            ++rows;
        }
        // Content height minus visible height: 5 items in 2 columns make 3 rows, so the limit is 3
        // * 57 + 40 - offset, floored at 0.
        maxScroll = rows * 57 + 40 - offset;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        updateTarget();
        super.init();
    }

    @Override
    public final void paint(Graphics graphics) {
        BackgroundRenderer.drawBackground(graphics, screen);
        // Keeps the grid out of the 20 px header bar, and shifts it up by scrollY.
        graphics.setClip(0, 20, screen.width, screen.height - 20);
        graphics.translate(0, -scrollY);
        int startIndex = reversed ? MapObjectManager.mode - BattleRoomScreen.sequenceData.length : 0;
        for (int i = 0; i < itemCount; ++i) {
            int col = i % cols;
            int row = i / cols;
            int x = col * 90 + startX;
            int y = row * 57 + 60;
            // The selected cell gets a dark frame 5 px wider than the cell on every side.
            if (i == selected) {
                graphics.setColor(3684546);
                graphics.fillRect(x - (cellWidth >> 1) - 5, y - (cellHeight >> 1) - 5, cellWidth + 10, cellHeight + 10);
            }
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(x - (cellWidth >> 1) + 1, y - (cellHeight >> 1) + 1, cellWidth - 2, cellHeight - 2);
            // Any exception while drawing one picture is swallowed, so the other cells still draw.
            try {
                if (BattleRoomScreen.mapImages[i + startIndex] != null) {
                    graphics.drawImage(BattleRoomScreen.mapImages[i + startIndex], x, y, 3);
                    graphics.drawImage(BattleRoomScreen.frameImage, x, y, 3);
                }
            } catch (Exception ignored) {
            }
        }
        // Resets the clip and undoes the translation so the header is drawn in screen coordinates.
        graphics.setClip(0, 0, 1000, 1000);
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setColor(1133755);
        graphics.fillRect(0, 0, screen.width, 20);
        // The number is the 1-based grid position, while the label is looked up by map index.
        FontSet.defaultFont.drawText(graphics, new StringBuffer(String.valueOf(selected + 1)).append(". ").append(MapObjectManager.labels[selected + startIndex]).toString(), screen.width >> 1, 2, 2);
        super.paint(graphics);
    }

    private void updateTarget() {
        // Aims to bring the selected row's centre to mid-screen: row 2 lies at y 174, so with
        // height 320 the target is 174 - (160 - headerOffset).
        targetY = selected / cols * 57 + 60 - (screen.height / 2 - BaseScreen.headerOffset);
        if (targetY > maxScroll) {
            targetY = maxScroll;
        }
        if (targetY < 0) {
            targetY = 0;
        }
        // After a wrap to the first or last item, the view jumps there instead of easing.
        if (selected == itemCount - 1 || selected == 0) {
            scrollY = targetY;
        }
    }

    @Override
    public final void handleInput() {
        try {
            super.handleInput();
            if (screen.keyDown[2]) {
                // Moves a whole row back, wrapping to the last item.
                if ((selected -= cols) < 0) {
                    selected = itemCount - 1;
                }
                updateTarget();
            }
            if (screen.keyDown[8]) {
                // Moves a whole row forward, wrapping to the first item.
                if ((selected += cols) > itemCount - 1) {
                    selected = 0;
                }
                updateTarget();
            }
            if (screen.keyDown[4]) {
                // Moves one item; slotCount equals itemCount after init.
                if (--selected < 0) {
                    selected = slotCount - 1;
                }
                offset = (centerX - slotX[selected]) / 2;
                updateTarget();
            }
            if (screen.keyDown[6]) {
                if (++selected >= slotCount) {
                    selected = 0;
                }
                offset = (centerX - slotX[selected]) / 2;
                updateTarget();
            }
            // updateState drops this frame's keys and also its pointer release, so the release is
            // read before it
            boolean released = screen.pointerHeld;
            updateState();
            // While the pointer is down, the target follows the finger's travel from the scroll
            // position saved when the drag began.
            if (screen.pointerDown) {
                if (!dragging) {
                    savedScroll = scrollY;
                    dragging = true;
                }
                targetY = savedScroll + (screen.downY - screen.touchY);
                if (targetY < 0) {
                    targetY = 0;
                }
                if (targetY > maxScroll) {
                    targetY = maxScroll;
                }
            }
            if (!released) {
                return;
            }
            dragging = false;
            // A movement of 10 px or more counts as a drag, not a tap.
            if (Math.abs(screen.downY - screen.touchY) >= 10) {
                return;
            }
            // a tap on the already selected cell confirms it
            // cells are 90 px wide around col * 90 + startX; a tap right of the last column counts
            // for the last column, and one below the last map or on the header bar picks nothing
            int col = (screen.touchX - startX + 45) / 90;
            // The row comes from the tap's position in content coordinates (targetY plus touchY,
            // minus the top offset) divided by the 57 px row height.
            int sel = (targetY + screen.touchY - (5 + BaseScreen.inputOffset)) / 57 * cols + (col < cols ? col : cols - 1);
            if (sel > itemCount - 1 || screen.touchY < 20) {
                return;
            }
            if (sel == selected) {
                if (leftCommand != null) {
                    leftCommand.execute();
                } else if (centerCommand != null) {
                    centerCommand.execute();
                }
            }
            selected = sel;
            // A negative result falls back to the first item.
            if (selected >= 0) {
                return;
            }
            selected = 0;
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void update() {
        updateScroll();
    }

    @Override
    public final void handleCommand(int action, Object obj) {
        switch (action) {
            case 1:
                // Select converts the grid position to a map index and sends it as the single byte
                // of a type-75 packet, then closes the packet.
                screen.showCancelable(Strings.getPromptText());
                int startIndex = reversed ? MapObjectManager.mode - BattleRoomScreen.sequenceData.length : 0;
                if (selected < itemCount) {
                    byte mapId = (byte) (selected + startIndex);
                    if (mapId != -1) {
                        Packet packet = new Packet((byte) 75);
                        try {
                            packet.out.writeByte(mapId);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                        screen.dataStore.channel.send(packet);
                        packet.close();
                        screen.showPlain(Strings.getDoneText());
                    }
                }
                return;
            case 2:
                // Back shows the icon bank.
                screen.iconBank.show();
                break;
        }
    }

    static {
        // slotWidth spaces slotX; the 80x50 cell size sets the white fill and the highlight frame
        // in paint.
        slotWidth = 100;
        cellWidth = 80;
        cellHeight = 50;
    }
}
