package unnamed;

import java.util.Vector;

/**
 * The pop-up command list of a pane (GameScreen.touchHandler), opened by a screen's "Menu"
 * command. showMenu fills and places it; GameCanvas runs its keys, drag scrolling and taps, eases
 * it and draws it. Its items are Commands.
 */
public class Menu {
   public GameScreen owner;
   public boolean active;
   public Vector items = new Vector();
   public int selected;
   public int itemGap;
   public int originX;
   public int targetY;
   public int currentY;
   public int width;
   public int height;
   public int scrollVel;
   public int scrollDelta;
   public int savedScroll;
   public boolean scrollSaved;
   public static int scrollPos;
   public static int scrollTarget;
   public static int scrollMax;

   public Menu(GameScreen owner) {
      this.owner = owner;
   }

   /**
    * Opens the menu with the given commands, the first one selected. Placement 0 puts it at the
    * left, just above the soft-key bar (under the left soft key that opens it); 2 centres it in
    * the pane. It is as wide as its longest label and at most as tall as the space above the bar;
    * the rest scrolls.
    */
   public final void showMenu(Vector items, int placement) {
      this.items = items;
      this.selected = 0;
      // The gap tops a row up to the touch pitch when touchGap is the larger, else it is 2. With
      // touchGap 30 and rowHeight 20 the gap is 10 and the pitch 30.
      this.itemGap = BaseScreen.touchGap > BaseScreen.rowHeight ? BaseScreen.touchGap - BaseScreen.rowHeight : 2;
      int pitch = BaseScreen.rowHeight + this.itemGap;
      int w = 0;
      for (int i = 0; i < items.size(); i++) {
         String label = ((Command) items.elementAt(i)).label;
         if (label != null && FontSet.defaultFont.textWidth(label) > w) {
            w = FontSet.defaultFont.textWidth(label);
         }
      }
      // The menu is 24 pixels wider than the widest label, then held between 100 and the pane
      // width less 10. On a pane narrower than 110 the upper bound wins.
      this.width = w + 24;
      if (this.width < 100) {
         this.width = 100;
      }
      if (this.width > this.owner.width - 10) {
         this.width = this.owner.width - 10;
      }
      // A pointer device gets 5 spare pixels under the last item.
      int full = items.size() * pitch + (GameCanvas.hasPointer ? 5 : 0);
      int room = this.owner.height - BaseScreen.softKeyHeight - 30;
      this.height = full < room ? full : room;
      // scrollMax is 0 when every item fits. The scroll state is static, so every Menu shares it
      // and each open resets it.
      scrollMax = full - this.height;
      scrollPos = 0;
      scrollTarget = 0;
      this.scrollVel = 0;
      this.scrollSaved = false;
      if (placement == 2) {
         this.originX = (this.owner.width - this.width) / 2;
         this.targetY = (this.owner.height - this.height) / 2;
      } else {
         // Any placement but 2 takes the left-hand spot.
         this.originX = 5;
         this.targetY = this.owner.height - BaseScreen.softKeyHeight - this.height - 8;
      }
      // It comes up from the bottom edge of the pane.
      this.currentY = this.owner.height;
      this.active = true;
   }
}
