package unnamed;

import javax.microedition.lcdui.Graphics;

public class StatusPanel extends BaseScreen {
   public int panelWidth;
   public int panelTop;
   public int panelHeight;
   public String caption;
   public int widthUnits = 4;
   public int gridLeft;
   public boolean closing;
   private int closeStep;

   public final void updateLayout() {
      // The width taps count as inside: 32 pixels a width unit plus 56; the default four give 184.
      this.panelWidth = (this.widthUnits << 5) + 56;
   }

   /**
    * The underlying screen is painted first, then the panel is drawn on top shifted by slideX.
    */
   public void paint(Graphics graphics) {
      this.host.returnScreen.paint(graphics);
      graphics.translate(this.slideX, 0);
      BaseScreen.drawStatus(graphics, this.panelTop, this.widthUnits, this.panelHeight, this.caption, this.host);
   }

   public final void paintBase(Graphics graphics) {
      super.paint(graphics);
   }

   public void update() {
      this.updateBase();
      this.host.returnScreen.update();
      // While closing, the slide offset tracks the host offset; after five updates the panel
      // detaches itself and the host screen resets its layout.
      if (this.closing) {
         this.slideOffset = -this.host.screenOffset;
         ++this.closeStep;
         if (this.closeStep == 5) {
            this.closeStep = 0;
            this.closing = false;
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
