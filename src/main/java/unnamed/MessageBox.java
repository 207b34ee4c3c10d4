package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The message box of a pane (GameScreen.dialogHandler): a text and up to three commands, left,
 * centre (fire) and right. A box with no command at all is a wait note that only a new dialog or
 * clearing GameScreen.activeDialog takes away.
 */
public class MessageBox extends Dialog {
    public String text = "";
    public Command leftCommand;
    public Command centerCommand;
    public Command rightCommand;
    private String[] lines;
    private int wrapWidth;

    public MessageBox(GameScreen game) {
        super(game);
    }

    public final void open(String text, Command left, Command centre, Command right) {
        // A null text is stored as "" so the wrap in draw always has a string.
        this.text = text == null ? "" : text;
        this.leftCommand = left;
        this.centerCommand = centre;
        this.rightCommand = right;
        // Dropping the wrapped lines makes the next draw wrap the new text.
        this.lines = null;
    }

    /**
     * Runs the command of the soft key pressed. The command itself closes the box (or opens the
     * next one).
     */
    public final void update() {
        int slot = readSlot();
        // Slot 0 is the left key, 1 the right and 2 fire. Any other value, or a slot with no
        // command, does nothing.
        Command command = slot == 0 ? this.leftCommand : slot == 2 ? this.centerCommand : slot == 1 ? this.rightCommand : null;
        if (command != null) {
            command.execute();
        }
    }

    public final void draw(Graphics g) {
        // The box is the pane width less 20, at most 220, and the text wraps 16 narrower. A 176
        // wide pane gives w 156 and a 140 pixel wrap.
        int w = this.game.width - 20;
        if (w > 220) {
            w = 220;
        }
        // Lines are wrapped again only when the width changes or open has cleared them.
        if (this.lines == null || this.wrapWidth != w) {
            this.lines = textFont.wrapText(this.text, w - 16);
            this.wrapWidth = w;
        }
        int lineH = textFont.lineHeight;
        // This leaves 10 pixels of padding above and below the lines.
        int h = this.lines.length * lineH + 20;
        int top = drawPanel(g, w, h);
        for (int i = 0; i < this.lines.length; i++) {
            textFont.drawText(g, this.lines[i], this.game.halfWidth, top + 10 + i * lineH, 2);
        }
        drawSoftKeys(g, label(this.leftCommand), label(this.centerCommand), label(this.rightCommand));
    }

    private static String label(Command command) {
        return command == null ? null : command.label;
    }
}
