package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A modal box over the current screen (GameScreen.activeDialog). While it is open GameCanvas runs
 * its update() instead of the screen's input, draws it over the screen and hands it every raw key
 * code first. Its three command slots sit on the soft keys: left soft key, fire and right soft key
 * (or a tap on the left, middle or right of the soft-key bar).
 */
public abstract class Dialog {
    public GameScreen game;

    // dark text for the light dialog panel
    public static BitmapFont textFont = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, 0x3a2408, -1);

    public Dialog(GameScreen game) {
        this.game = game;
    }

    public abstract void update();

    public abstract void draw(Graphics g);

    public void handleKey(int keyCode) {
    }

    /**
     * The command slot pressed this frame: 0 left, 2 centre, 1 right, -1 none. The dialog is modal,
     * so every key press of the frame is used up here and none reaches the screen later.
     */
    protected final int readSlot() {
        GameScreen s = this.game;
        int slot = -1;
        // The checks run left, centre, right. If several slots are pressed in one frame, the left
        // one wins.
        if (s.keyDown[12] || BaseScreen.isActionHeld((byte) 0, s)) {
            slot = 0;
        } else if (s.keyDown[5] || BaseScreen.isActionHeld((byte) 2, s)) {
            slot = 2;
        } else if (s.keyDown[13] || BaseScreen.isActionHeld((byte) 1, s)) {
            slot = 1;
        }
        // Every key slot is cleared, even when no slot was chosen. Direction keys pressed while
        // the dialog is open are dropped too.
        for (int i = 0; i < s.keyDown.length; i++) {
            s.keyDown[i] = false;
            s.keyPrev[i] = false;
        }
        if (slot != -1) {
            // Only a tap that chose a slot is used up here. Any other tap stays pending for the
            // rest of the frame.
            s.pointerHeld = false;
        }
        return slot;
    }

    /**
     * A panel centred in the pane above the soft-key bar, for the given height; returns its top.
     */
    protected final int drawPanel(Graphics g, int w, int h) {
        // Translation and clip are reset because the screen's draw may leave them changed. The
        // panel coordinates are relative to the pane.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, this.game.width, this.game.height);
        // For example, a pane 320 high with a 40 px soft-key bar and h = 200 gives top = (320 - 40
        // - 200) / 2 = 40.
        int top = (this.game.height - BaseScreen.softKeyHeight - h) / 2;
        BaseScreen.fillPanel((this.game.width - w) / 2, top, w, h, g);
        return top;
    }

    /**
     * The soft-key bar with the dialog's labels, drawn over the screen's own.
     */
    protected final void drawSoftKeys(Graphics g, String left, String centre, String right) {
        int barTop = this.game.height - BaseScreen.softKeyHeight;
        g.setColor(0x2a1a08);
        g.fillRect(0, barTop, this.game.width, BaseScreen.softKeyHeight);
        // The margins match the touch menu's soft-key labels in GameCanvas.paint: 12 px with a
        // pointer, 3 px without.
        int margin = GameCanvas.hasPointer ? 12 : 3;
        int y = this.game.height - FontSet.defaultFont.lineHeight - margin;
        if (left != null) {
            FontSet.defaultFont.drawText(g, left, 5, y, 0);
        }
        if (centre != null) {
            FontSet.defaultFont.drawText(g, centre, this.game.halfWidth, y, 2);
        }
        if (right != null) {
            FontSet.defaultFont.drawText(g, right, this.game.width - 5, y, 1);
        }
    }
}
