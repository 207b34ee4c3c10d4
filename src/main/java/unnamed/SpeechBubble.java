package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The speech bubble of a player in the room chat. show() puts it into the pane's viewList; it
 * takes itself out again when its ticks have run down.
 */
public class SpeechBubble extends Widget {
   public int ticks;
   public int x;
   public int y;
   public String text;

   public SpeechBubble(GameScreen game) {
      super(game);
   }

   /**
    * Shows text for the given number of frames in a bubble whose tail points at (x, y).
    */
   public final void show(int ticks, int x, int y, String text) {
      this.ticks = ticks;
      this.x = x;
      this.y = y;
      this.text = text;
      this.game.viewList.addElement(this);
   }

   public final void update() {
      // The count drops before the test, so ticks of 1 or less is gone after one update.
      if (--this.ticks <= 0) {
         this.game.removeView(this);
      }
   }

   public final void draw(Graphics g) {
      if (this.text == null) {
         return;
      }
      BitmapFont font = FontSet.smallFont;
      // Lines wrap at 100 px. The bubble adds 5 px on each side and 3 px above and below.
      String[] lines = font.wrapText(this.text, 100);
      int lineH = font.lineHeight;
      int w = 0;
      for (int i = 0; i < lines.length; i++) {
         int lw = font.textWidth(lines[i]);
         if (lw > w) {
            w = lw;
         }
      }
      w += 10;
      int h = lines.length * lineH + 6;
      // The bubble stays inside the pane; its tail keeps pointing at x.
      int left = this.x - w / 2;
      if (left < 2) {
         left = 2;
      }
      if (left + w > this.game.width - 2) {
         // A bubble wider than the pane ends up against the right margin, even if left goes below
         // 2.
         left = this.game.width - 2 - w;
      }
      // The bubble's bottom sits 6 px above the point, and the tail spans that gap.
      int top = this.y - 6 - h;
      g.setColor(0xffffff);
      g.fillRoundRect(left, top, w, h, 8, 8);
      g.fillTriangle(this.x - 4, top + h - 1, this.x + 4, top + h - 1, this.x, this.y);
      g.setColor(0);
      // Uses w - 1 and h - 1 because drawRoundRect covers one pixel more than its size.
      g.drawRoundRect(left, top, w - 1, h - 1, 8, 8);
      for (int i = 0; i < lines.length; i++) {
         font.drawText(g, lines[i], left + 5, top + 3 + i * lineH, 0);
      }
   }
}
