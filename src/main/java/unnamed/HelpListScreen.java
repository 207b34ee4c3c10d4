package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The help list of a pane (GameScreen.helpList): rows of text the server sends, in a panel whose
 * list area is half the pane less 40 px (GameCommands.showItems sizes maxScroll for it). open()
 * shows it over the current screen, and Back returns to that screen.
 */
public class HelpListScreen extends ScrollListScreen {
    private BaseScreen returnScreen;

    public HelpListScreen(GameScreen game) {
        super(game);
        // With a 320 px pane the list starts at 80 + 20 = 100.
        this.listTop = game.height / 4 + 20;
    }

    protected int visibleHeight() {
        return this.game.halfHeight - 40;
    }

    public void open() {
        // The previous screen is kept only when coming from another screen, so reopening over
        // itself cannot make Back return to this list.
        if (this.game.currentScreen != this) {
            this.returnScreen = this.game.currentScreen;
        }
        super.open();
    }

    public void paint(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, this.game.width, this.game.height);
        BackgroundRenderer.drawBackground(g, this.game);
        this.game.renderer.paint(g);
        // The panel reaches 10 px above and below the list area.
        BaseScreen.fillPanel(4, this.listTop - 10, this.game.width - 8, visibleHeight() + 20, g);
        paintRows(g, 6, this.game.width - 12);
        paintScreen(g);
    }

    protected void paintRow(Graphics g, int index, int x, int y) {
        Dialog.textFont.drawText(g, rowText(index), x, y, 0);
    }

    public void handleCommand(int action, Object payload) {
        // With no remembered screen, Back does nothing.
        if (action == 0 && this.returnScreen != null) {
            this.returnScreen.show();
        }
    }
}
