/*
 * Lists mission entries as 50 px rows that the player moves through with keys, drags or taps, and
 * attaches or detaches the selected mission after a confirmation. Whenever the selection changes,
 * buildCommands picks the left soft key from the entry's minLevel and maxLevel, each of which is
 * -1 when absent. setEntries must run before enter, because buildCommands reads the entry at
 * selectedIndex. update eases scrollY toward targetScroll, and paintScreen draws only the rows
 * that fall inside the visible span.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MissionListScreen extends BaseScreen implements ActionHandler {
    private Vector entries;
    private int targetScroll;
    private int scrollY;
    private int scrollStep;
    private int maxScroll;
    private int selectedIndex;
    private int anchorY = 0;
    private boolean anchorSet = false;

    public MissionListScreen(GameScreen game) {
        super(game);
    }

    private MissionEntry currentEntry() {
        return (MissionEntry) entries.elementAt(selectedIndex);
    }

    /**
     * With both bounds present, the left key opens a menu of both actions (id 5); with one bound,
     * it attaches (id 1) for minLevel or detaches (id 3) for maxLevel. Back is always id 6.
     */
    private void buildCommands() {
        if (currentEntry().minLevel != -1 && currentEntry().maxLevel != -1) {
            leftCommand = new Command("Menu", this, 5, null);
        } else {
            if (currentEntry().minLevel != -1) {
                leftCommand = new Command(Strings.attachLabel(), this, 1, null);
            }
            if (currentEntry().maxLevel != -1) {
                leftCommand = new Command(Strings.detachLabel(), this, 3, null);
            }
        }
        rightCommand = new Command(Strings.backLabel(), this, 6, null);
    }

    /**
     * The scroll limit is 50 px per row minus the height between the bars, plus 10 px, and never
     * below 0. For example, 6 entries at height 320 with 40 px of bars give 300 - 280 + 10 = 30.
     */
    public final void setEntries(Vector entries) {
        this.entries = entries;
        maxScroll = entries.size() * 50 - (game.height - (barHeight + footerHeight)) + 10;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
    }

    public final void enter() {
        super.enter();
        buildCommands();
        game.activeDialog = null;
    }

    public final void paintScreen(Graphics graphics) {
        graphics.setClip(0, 0, game.width, game.height);
        BackgroundRenderer.drawBackground(graphics, game);
        game.renderer.paint(graphics);
        // Tiles the floor image every 32 px across the full width, 62 px above the bottom.
        for (int tileX = 0; tileX <= game.width; tileX += 32) {
            graphics.drawImage(BattleRoomScreen.floorTile, tileX, game.height - 62, 0);
        }
        FontSet.titleFont.drawText(graphics, Strings.missionTitle(), 10, 3, 0);
        graphics.translate(0, 30);
        graphics.setClip(0, 1, game.width, game.height - 25 - barHeight);
        graphics.translate(0, -scrollY);
        int rowY = 0;
        for (int index = 0; index < entries.size(); index++) {
            if (index == selectedIndex) {
                graphics.setColor(16765440);
                graphics.fillRect(0, rowY, game.width, 49);
            }
            // Only draw rows inside the visible area
            if (index * 50 > -graphics.getTranslateY() && index * 50 < -graphics.getTranslateY() + game.height) {
                MissionEntry entry = (MissionEntry) entries.elementAt(index);
                FontSet.largeFont.drawText(graphics, new StringBuffer("Level: ").append(entry.level).append(": ").append(entry.title).toString(), 5, rowY, 0);
                String rangeText = new StringBuffer(String.valueOf(Strings.levelLabel())).append(": ").toString();
                // The level text shows "min - max" when both bounds exist, otherwise just the
                // bound that is not -1.
                if (entry.minLevel != -1 && entry.maxLevel != -1) {
                    rangeText = new StringBuffer(String.valueOf(rangeText)).append(entry.minLevel).append(Strings.rangeStart()).append(" - ").append(entry.maxLevel)
                            .append(" ").append(Strings.rangeEnd()).toString();
                } else {
                    if (entry.minLevel != -1) {
                        rangeText = new StringBuffer(String.valueOf(rangeText)).append(entry.minLevel).append(Strings.rangeStart()).toString();
                    }
                    if (entry.maxLevel != -1) {
                        rangeText = new StringBuffer(String.valueOf(rangeText)).append(entry.maxLevel).append(Strings.rangeEnd()).toString();
                    }
                }
                FontSet.smallFont.drawText(graphics, rangeText, 5,
                        rowY + 18, 0);
                FontSet.smallFont.drawText(graphics,
                        new StringBuffer(String.valueOf(Strings.timeLabel())).append(": ").append(entry.timeLeft).append(" ").append(Strings.timeUnit())
                                .toString(), 5, rowY + 34, 0);
            }
            rowY += 50;
        }
        super.paintScreen(graphics);
    }

    public final void smoothScroll() {
        if (scrollY != targetScroll) {
            // Moves a quarter of the remaining gap each frame using integer shifts; a gap of 1 to
            // 3 px, whose quarter is 0, moves by 1 (a negative gap always moves by -1 or more).
            scrollStep = (targetScroll - scrollY) >> 2;
            if (scrollStep == 0) {
                scrollStep = 1;
            }
            scrollY += scrollStep;
        }
    }

    public final void update() {
        game.renderer.update();
        smoothScroll();
    }

    public final void handleKeys() {
        super.handleKeys();
        int moved = 0;
        // Key presses are consumed so that each press moves one entry, with wrapping; the target
        // centring and jump at the ends work as in the item list, and the left command is rebuilt
        // for the new entry.
        if (game.keyDown[8]) {
            game.keyDown[8] = false;
            selectedIndex++;
            if (selectedIndex == entries.size()) {
                selectedIndex = 0;
            }
            moved = 1;
        } else if (game.keyDown[2]) {
            game.keyDown[2] = false;
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = entries.size() - 1;
            }
            moved = 1;
        }
        if (moved != 0) {
            targetScroll = selectedIndex * 50 - (game.halfHeight - 2 * barHeight);
            if (targetScroll < 0) {
                targetScroll = 0;
            }
            if (targetScroll > maxScroll) {
                targetScroll = maxScroll;
            }
            if (selectedIndex == entries.size() - 1 || selectedIndex == 0) {
                scrollY = targetScroll;
            }
            buildCommands();
        }
        if (game.pointerDown) {
            if (!anchorSet) {
                anchorY = scrollY;
                anchorSet = true;
            }
            // Dragging sets the target to the scrollY at press time plus the finger travel,
            // clamped to 0..maxScroll.
            targetScroll = anchorY + (game.downY - game.touchY);
            if (targetScroll > maxScroll) {
                targetScroll = maxScroll;
            }
            if (targetScroll < 0) {
                targetScroll = 0;
            }
        }
        if (game.pointerHeld) {
            anchorSet = false;
            int dragDelta = game.downY - game.touchY;
            // Only a tap below the title is on a row.
            if (game.isPointerInside(0, barHeight, game.width, game.height - footerHeight - barHeight) && Math.abs(dragDelta) < 10) {
                int newIndex;
                // Row from tap position: for example, targetScroll 50, touchY 120 and barHeight 20
                // give 150 / 50 = row 3. A tap on the already selected row runs its left command,
                // which starts the confirm flow.
                if ((newIndex = (targetScroll + game.touchY - barHeight) / 50) == selectedIndex) {
                    if (leftCommand != null) {
                        leftCommand.execute();
                    } else if (centerCommand != null) {
                        centerCommand.execute();
                    }
                }
                selectedIndex = newIndex;
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }
                if (selectedIndex >= entries.size()) {
                    selectedIndex = entries.size() - 1;
                }
                buildCommands();
            }
        }
    }

    @Override
    public final void performAction(int id, Object o) {
        // Odd ids ask for confirmation and name the following even id, which performs
        // assignMission for the selected entry with 0 for attach or 1 for detach.
        switch (id) {
            case 1:
                game.showConfirm(Strings.confirmText(), this, 2, null);
                return;
            case 2:
                game.dataStore.assignMission((byte) 1, (byte) 0, currentEntry().id);
                return;
            case 3:
                game.showConfirm(Strings.confirmText(), this, 4, null);
                return;
            case 4:
                game.dataStore.assignMission((byte) 1, (byte) 1, currentEntry().id);
                return;
            case 5:
                Vector commands;
                (commands = new Vector()).addElement(new Command(Strings.attachLabel(), this, 1, null));
                commands.addElement(new Command(Strings.detachLabel(), this, 3, null));
                // The menu offers both attach and detach and routes them to ids 1 and 3, each of
                // which asks for confirmation first.
                game.touchHandler.showMenu(commands, 2);
                return;
            case 6:
                game.mainMenuScreen.back();
                break;
            default:
                break;
        }
    }
}
