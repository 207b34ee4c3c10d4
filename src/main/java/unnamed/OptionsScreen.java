/*
 * Options menu with four rows: sound level, vibrate level, graphic level and drawRGB. show() loads
 * the stored settings into fields, handleInput() changes the row under the cursor and applies and
 * saves the change at once, and paint() draws the rows over the menu background. A pointer tap
 * first moves the cursor to a row, and a further tap on that row injects key 4 or key 6.
 */
package unnamed;

import coreLG.TerrainMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OptionsScreen extends BaseScreen implements ActionHandler {

    /**
     * Selected row: 0 is sound, 1 vibrate, 2 graphic level and 3 drawRGB.
     */
    private int cursorRow;
    private static Image[] tickImages;
    /**
     * Sound and vibrate levels on a 0 to 10 scale, drawn as one tick image per step.
     */
    private int[] levels;
    private byte graphicLevel;
    private boolean drawRgbEnabled;
    public static String[] graphicNames;
    private BattleCanvas battle;

    static {
        // A failed image load prints the stack trace and leaves that array entry null.
        try {
            tickImages = new Image[2];
            tickImages[0] = Image.createImage("/tick0.png");
            tickImages[1] = Image.createImage("/tick1.png");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        graphicNames = Strings.graphicLevelNames();
    }

    public OptionsScreen(GameScreen game) {
        super(game);
        battle = game.mapLayer;
        graphicLevel = battle.mode;
        drawRgbEnabled = MapObject.drawRgb;
        levels = new int[2];
        this.leftCommand = new Command("OK", this, 1, null);
    }

    public final void show() {
        // Sound is stored as 0 to 100 and shown in tenths; for example, a stored 70 lights 7
        // ticks. drawRGB is stored inverted, with 0 meaning on.
        levels[0] = MathUtil.getSetting("sound") / 10;
        levels[1] = MathUtil.getSetting("vibrate");
        // A graphic level of -1 taken from the map layer's mode is shown as level 1.
        if (graphicLevel == -1) {
            graphicLevel = 1;
        }
        (new StringBuffer()).append("curr Graphic level = ").append(graphicLevel);
        drawRgbEnabled = MathUtil.getSetting("drawRGB") == 0 ? true : false;
        super.show();
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, game.width, game.height);
        GameScreen screen = game;
        BackgroundRenderer.drawBackground(g, screen);
        game.renderer.paint(g);
        int x = 0;
        while (x <= game.width) {
            g.drawImage(BattleRoomScreen.floorTile, x, game.height - 62, 0);

            x += 32;
        }
        FontSet.titleFont.drawString(g, Strings.optionsTitle(), game.width >> 1, 5, 2);
        int x1 = game.halfWidth - 50;
        int y = game.halfHeight - 60;
        // The cursor marks blink, visible in 7 of every 10 frames, and move 33 pixels per row.
        if (GameCanvas.frameCount % 10 > 2) {
                FontSet.menuFont.drawString(g, "$", x1 - 15, y + 14 + 33 * cursorRow, 0);
                FontSet.menuFont.drawString(g, "#", x1 + 103, y + 14 + 33 * cursorRow, 0);
        }
        FontSet.menuFont.drawString(g, (new StringBuffer()).append(Strings.soundLabel()).append(":").toString(), x1, y, 0);
        y += BaseScreen.lineGap;
        // Ticks below the level use image 0 and the rest use image 1, spaced 10 pixels apart.
        for (int i = 0; i < 10; i++) {
            g.drawImage(tickImages[i < levels[0] ? 0 : 1], x1 + i * 10, y, 0);
        }
        y += 14;
        FontSet.menuFont.drawString(g, (new StringBuffer()).append(Strings.vibrateLabel()).append(":").toString(), x1, y, 0);
        y += BaseScreen.lineGap;
        for (int i = 0; i < 10; i++) {

            g.drawImage(tickImages[i < levels[1] ? 0 : 1], x1 + i * 10, y, 0);
        }

        FontSet.menuFont.drawString(g, (new StringBuffer()).append(Strings.graphicLabel()).append(":").toString(), x1, y + 13, 0);
        FontSet.menuFont.drawString(g, graphicNames[graphicLevel], game.halfWidth, y + 29, 2);
        FontSet.menuFont.drawString(g, (new StringBuffer()).append(Strings.drawRgbLabel()).append(":").toString(), x1, y + 48, 0);
        FontSet.menuFont.drawString(g, drawRgbEnabled ? Strings.onText() : Strings.offText(), game.halfWidth, y + 62, 2);
        super.paint(g);
    }

    public final void handleInput() {

        boolean dirty = false;


        if (game.keyDown[8]) {
            game.keyDown[8] = false;
            cursorRow++;
            if (cursorRow > 3) {
                cursorRow = 0;
            }
        } else if (game.keyDown[2]) {
            game.keyDown[2] = false;
            cursorRow--;
            if (cursorRow < 0) {
                cursorRow = 3;
            }
        } else if (game.keyDown[4]) {
            dirty = true;
            game.keyDown[4] = false;
            // Key 4 steps the graphic level up and key 6 steps it down, both wrapping within 0..2.
            // On row 3 either key flips drawRGB, and on rows 0 and 1 they lower or raise the level
            // within 0..10.
            if (cursorRow == 2) {
                graphicLevel++;
                if (graphicLevel > 2) {
                    graphicLevel = 0;
                }
            } else if (cursorRow == 3) {
                drawRgbEnabled = !drawRgbEnabled;
            } else {
                levels[cursorRow]--;
                if (levels[cursorRow] < 0) {
                    levels[cursorRow] = 0;
                }
            }
        } else if (game.keyDown[6]) {
            dirty = true;
            game.keyDown[6] = false;
            if (cursorRow == 2) {
                graphicLevel--;
                if (graphicLevel < 0) {
                    graphicLevel = 2;
                }
            } else if (cursorRow == 3) {
                drawRgbEnabled = !drawRgbEnabled;
            } else {
                levels[cursorRow]++;
                if (levels[cursorRow] > 10) {
                    levels[cursorRow] = 10;
                }
            }
        }

        // Rows 2 and 3 share one branch, so changing either one stores both the graphic level and
        // drawRGB. Mode 2 clears the MapObjectManager entries, and any other mode shows the map
        // panel.
        if (dirty) {
            if (cursorRow == 0) {
                TerrainMidlet.setMusicVolume(levels[cursorRow] * 10);
                Sound.setVolume(levels[cursorRow] * 10);
                MathUtil.putSetting("sound", levels[cursorRow] * 10);
            } else if (cursorRow == 1) {
                MathUtil.putSetting("vibrate", levels[cursorRow]);
            } else {
                battle.mode = graphicLevel;
                MathUtil.putSetting("graphic", graphicLevel);

                MapObject.drawRgb = drawRgbEnabled;
                MathUtil.putSetting("drawRGB", drawRgbEnabled ? 0 : 1);
                if (battle.mode != 2) {
                    battle.mapView.showPanel();
                } else {
                    MapObjectManager.clearEntries();
                }
            }
            consumeInput();
        }
        if (game.pointerHeld) {
            // Row from the touch height with 33-pixel rows. Integer division truncates toward
            // zero, so a touch up to 32 pixels above the first row still gives row 0.
            int row = (game.touchY - BaseScreen.listTop - 14 - 33) / 33;
            // only the four option rows can be picked
            if (row >= 0 && row <= 3) {
                // A tap on a different row only moves the cursor there. A tap on the row already
                // selected sets key 4 or key 6 by screen half, and the key checks above act on it
                // in the next call.
                if(cursorRow == row) {

                    if (game.isPointerInside(game.width/2-100, 0, 100, game.height)) game.keyDown[4] = true;
                    if (game.isPointerInside(game.width/2, 0, 100, game.height)) game.keyDown[6] = true;
                } else {
                    cursorRow = row;
                }
            }
        }
        super.handleInput();
    }

    public final void update() {
        game.renderer.update();
    }

    public final void handleAction(int id, Object source) {
        switch (id) {
            // The OK soft key returns to the main menu.
            case 1:
                game.mainMenuScreen.show();
                break;
        }
    }

}
