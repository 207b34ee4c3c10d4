package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A status note over the top of a pane (GameScreen.listenerA): show(text) sets the text and
 * refresh() puts it up for three seconds, on top of whatever screen is current.
 */
public class StatusNote extends Widget {
    private static final long SHOWN_MS = 3000;

    public String text = "";
    private long until;

    public StatusNote(GameScreen game) {
        super(game);
    }

    public final void show(String text) {
        // null becomes empty so draw can always wrap the text.
        this.text = text == null ? "" : text;
    }

    public final void refresh() {
        // Each refresh restarts the three seconds. The view is added only once.
        this.until = System.currentTimeMillis() + SHOWN_MS;
        if (!this.game.viewList.contains(this)) {
            this.game.viewList.addElement(this);
        }
    }

    public final void update() {
        // Removed on the first update after the deadline.
        if (System.currentTimeMillis() > this.until) {
            this.game.removeView(this);
        }
    }

    public final void draw(Graphics g) {
        BitmapFont font = FontSet.smallFont;
        String[] lines = font.wrapText(this.text, this.game.width - 20);
        int h = lines.length * font.lineHeight + 6;
        // Resets translation and clip, since the note draws over whatever screen is current.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, this.game.width, this.game.height);
        g.setColor(0x2a1a08);
        g.fillRect(4, 4, this.game.width - 8, h);
        for (int i = 0; i < lines.length; i++) {
            font.drawText(g, lines[i], this.game.halfWidth, 7 + i * font.lineHeight, 2);
        }
    }
}
