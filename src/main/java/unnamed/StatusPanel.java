package unnamed;

import javax.microedition.lcdui.Graphics;

public class StatusPanel extends BaseScreen {
   public int panelY;
   public int gridHeight;
   public int offsetX;
   public String caption;
   public int rowCount = 4;
   public int gridWidth;
   public boolean scrolling;
   private int scrollStep;

   public final void updateLayout() {
      // Each row takes 32 pixels below a 56-pixel header; the default four rows give 184.
      this.panelY = (this.rowCount << 5) + 56;
   }

   /**
    * The underlying screen is painted first, then the panel is drawn on top shifted by slideX.
    */
   public void paint(Graphics graphics) {
      this.host.returnScreen.paint(graphics);
      graphics.translate(this.slideX, 0);
      BaseScreen.drawStatus(graphics, this.gridHeight, this.rowCount, this.offsetX, this.caption, this.host);
   }

   public final void paintBase(Graphics graphics) {
      super.paint(graphics);
   }

   public void update() {
      this.updateBase();
      this.host.returnScreen.update();
      // While scrolling, the slide offset tracks the host offset; after five updates the panel
      // detaches itself and the host screen resets its layout.
      if (this.scrolling) {
         this.slideOffset = -this.host.screenOffset;
         ++this.scrollStep;
         if (this.scrollStep == 5) {
            this.scrollStep = 0;
            this.scrolling = false;
            this.host.currentScreen = null;
            this.host.returnScreen.resetLayout();
         }
      }

   }

   public void resetBase() {
      super.resetBase();
   }

   /**
    * Puts the given screen underneath this panel and starts the slide from the host's current
    * offset.
    */
   public void attach(BaseScreen base) {
      this.host.returnScreen = base;
      this.slideX = -this.host.screenOffset;
      this.slideOffset = 0;
      super.resetLayout();
   }

   public StatusPanel(GameScreen game) {
      super(game);
   }
}
