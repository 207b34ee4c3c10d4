package unnamed;

import java.util.Vector;

/**
 * The list popup of a pane (GameScreen.dragHandler), used as the in-battle menu. setMenu fills
 * and places it; GameCanvas runs its keys and taps and draws its rows, centred in the pane under
 * a title band.
 */
public class ScrollMenu {
   public GameScreen owner;
   public boolean active;
   public Vector items = new Vector();
   public int selected;
   // y of the first row, the height of all rows, and the y the list slides in from
   public int originPos;
   public int length;
   public int scrollPos;

   public ScrollMenu(GameScreen owner) {
      this.owner = owner;
   }

   /**
    * Opens the list with the given commands, the first one selected. Rows are 30 pixels apart on
    * touch screens and 24 on keypads, as GameCanvas draws them.
    */
   public final void setMenu(Vector items) {
      this.items = items;
      this.selected = 0;
      // The spacing has to match the rows GameCanvas draws, or the selection drifts from the rows
      // on screen.
      this.length = items.size() * (GameCanvas.hasPointer ? 30 : 24);
      // Example: keypad, 5 rows, pane 320 high. Then length is 120 and originPos is (320 - 120) /
      // 2 + 12 = 112. A long list is held at 30.
      this.originPos = (this.owner.height - this.length) / 2 + 12;
      if (this.originPos < 30) {
         this.originPos = 30;
      }
      this.scrollPos = this.owner.height;
      this.active = true;
   }
}
