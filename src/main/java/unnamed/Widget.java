package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An overlay object of a pane (GameScreen.viewList): GameCanvas updates and draws every widget
 * each frame, on top of the screen, the dialog and the menus.
 */
public abstract class Widget {
   /**
    * The pane this widget belongs to, set once in the constructor.
    */
   public GameScreen game;

   public Widget(GameScreen game) {
      this.game = game;
   }

   public abstract void update();

   public abstract void draw(Graphics g);
}
