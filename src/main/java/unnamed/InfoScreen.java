package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen that shows one thing the server describes (GameScreen.explosionPool): a title, a text
 * and an icon. The icon is asked for separately and arrives later through GameCommands.setIcon,
 * which puts it into image while this screen is current. Back returns to the screen it was opened
 * from.
 */
public class InfoScreen extends BaseScreen {
    public Image image;
    public String title = "";
    public String text = "";

    public InfoScreen(GameScreen game) {
        super(game);
        this.rightCommand = new Command(Strings.backLabel(), this, 0, null);
    }

    public void tick() {
        // Keeps the shared background renderer advancing while this screen is shown.
        this.game.renderer.update();
        super.tick();
    }

    public void paint(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, this.game.width, this.game.height);
        BackgroundRenderer.drawBackground(g, this.game);
        this.game.renderer.paint(g);
        FontSet.titleFont.drawText(g, this.title, this.game.halfWidth, 5, 2);
        int y = 30;
        if (this.image != null) {
            g.drawImage(this.image, this.game.halfWidth, y, Graphics.TOP | Graphics.HCENTER);
            // The text starts 6 px below the icon, or at y 30 without one. An icon that arrives
            // later pushes the text down.
            y += this.image.getHeight() + 6;
        }
        // Wrapping at width - 20 leaves a 10 px margin on each side.
        String[] lines = FontSet.smallFont.wrapText(this.text, this.game.width - 20);
        for (int i = 0; i < lines.length; i++) {
            FontSet.smallFont.drawText(g, lines[i], this.game.halfWidth, y + i * FontSet.smallFont.lineHeight, 2);
        }
        super.paint(g);
    }

    public void handleCommand(int action, Object payload) {
        // The return screen is read from the pane, not stored on this screen.
        BaseScreen previous = this.game.returnScreen;
        // Checking against this keeps Back from reshowing this screen when it is its own return
        // screen.
        if (action == 0 && previous != null && previous != this) {
            previous.show();
        }
    }
}
