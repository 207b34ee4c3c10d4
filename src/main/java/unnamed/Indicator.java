package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The unread-message badge (GameScreen.animator): it counts the messages that came in while the
 * inbox was not open and bobs for a short while after each one. It puts itself into the pane's
 * viewList, and again on restart() if a screen cleared the list.
 */
public class Indicator extends Widget {
   public int count;
   public int frameIndex;

   public Indicator(GameScreen game) {
      super(game);
      // The badge registers itself for drawing as soon as it is built.
      game.viewList.addElement(this);
   }

   /**
    * Starts the bob again, for a message that just came in.
    */
   public final void restart() {
      this.frameIndex = 0;
      if (!this.game.viewList.contains(this)) {
         this.game.viewList.addElement(this);
      }
   }

   public final void update() {
      // The counter stops at 40, which ends the bob and keeps the value from growing.
      if (this.frameIndex < 40) {
         ++this.frameIndex;
      }
   }

   public final void draw(Graphics g) {
      // A zero count draws nothing, although the badge stays in viewList.
      if (this.count <= 0) {
         return;
      }
      // The badge sits in the top right corner; during the first 40 frames it bobs 2 pixels.
      int bob = this.frameIndex < 40 && this.frameIndex % 10 < 5 ? 2 : 0;
      String text = String.valueOf(this.count);
      // the screen drawn before may leave a translation (a scrolled list): the badge is at the pane's corner
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      // The badge is the text width plus 8, but never narrower than its 16 px height.
      int w = FontSet.smallFont.textWidth(text) + 8;
      if (w < 16) {
         w = 16;
      }
      int x = this.game.width - w - 2;
      int y = 2 + bob;
      g.setColor(0xd01010);
      g.fillRoundRect(x, y, w, 16, 8, 8);
      g.setColor(0xffffff);
      // w - 1 and 15 keep the outline inside the filled 16 px box.
      g.drawRoundRect(x, y, w - 1, 15, 8, 8);
      FontSet.smallFont.drawText(g, text, x + w / 2, y + 1, 2);
   }
}
