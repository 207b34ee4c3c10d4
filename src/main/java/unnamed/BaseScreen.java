package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of every screen of a pane. GameCanvas runs the current screen (GameScreen.currentScreen) each
 * frame: update() ticks it, lateUpdate() reads its input and draw(g) paints it. The screen's three
 * soft-key commands are run by the soft keys or a tap on the soft-key bar and drawn in that bar.
 *
 * The subclasses name each part in their own way, so each part is a chain of methods here; a
 * subclass overrides one name of a chain and calls super on the same name to go on with the rest:
 * - tick: update -> tick -> updateMenus -> updateBase
 * - input: lateUpdate -> handleInput -> handleKeys -> updateInput (soft-key commands)
 * - paint: draw -> paint -> paintScreen (soft-key bar)
 * - raw key code: handleKey -> keyPressed -> onKey
 * - become current: clearDialog -> resetLayout -> activate -> reset -> show -> enter -> init ->
 *   hide -> resume -> layoutItems -> resetBase (sets game.currentScreen and clears the input); open,
 *   back, halt, clear, close, start, stop and stopMusic enter the chain at its top
 * - open with a return screen: open -> switchTo -> show -> setHandler -> attach -> enter (sets
 *   game.returnScreen, then becomes current)
 * - command callback: handleCommand -> onAction -> performAction -> handleAction -> perform ->
 *   onMenuAction -> handleMenuAction
 * - clear input: consumeInput, also named refresh, updateState, updateSoftKeys, postUpdate and
 *   refreshItems
 */
public abstract class BaseScreen implements ActionHandler {
   // the pane, under the names the subclasses use
   public GameScreen game;
   public GameScreen screen;
   public GameScreen gameScreen;
   public GameScreen host;
   public Command leftCommand;
   public Command centerCommand;
   public Command rightCommand;
   public boolean active;
   public int slideX;
   public int slideOffset;
   // row pitch of the touch menu on touch screens; 0 on keypad screens
   public static int touchGap;
   public static boolean isTouch = GameCanvas.hasPointer;
   // height of a list row and of a text line
   public static int rowHeight = 20;
   public static int lineHeight = 20;
   public static int lineGap = 19;
   public static int titleHeight = 20;
   public static int barHeight = 30;
   public static int headerOffset = 20;
   public static int inputOffset = 26;
   public static int listTop;
   // the soft-key bar at the bottom of the pane, under its four names
   public static int softKeyHeight = GameCanvas.hasPointer ? 40 : 20;
   public static int footerHeight = softKeyHeight;
   public static int bottomBarHeight = softKeyHeight;
   public static int commandBarHeight = softKeyHeight;
   public static int blinkCounter;
   public static int blinkOffset = 2;
   public static Image alertIcon;
   public static Image statIcon;
   public static Image coinImage;
   public static Image markerImage;
   private static int[] shade;

   static {
      try {
         ImageLoader loader = new ImageLoader("/gui/gui");
         alertIcon = loader.load("alert.png");
         statIcon = loader.load("stat.png");
         coinImage = loader.load("coin.png");
         markerImage = loader.load("marker.png");
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public BaseScreen(GameScreen game) {
      this.game = game;
      this.screen = game;
      this.gameScreen = game;
      this.host = game;
      // OptionsScreen's rows start 93 pixels above the pane's middle.
      listTop = game.halfHeight - 93;
   }

   // ---- tick ----

   public void update() {
      this.tick();
   }

   public void tick() {
      this.updateMenus();
   }

   public void updateMenus() {
      this.updateBase();
   }

   public void updateBase() {
   }

   /**
    * Eases a screen's list scroll towards its target; the screens with a scrolling list fill it
    * and call it from their tick.
    */
   public void updateScroll() {
   }

   // ---- input ----

   public void lateUpdate() {
      this.handleInput();
   }

   public void handleInput() {
      this.handleKeys();
   }

   public void handleKeys() {
      this.updateInput();
   }

   /**
    * The base input: the left soft key (or a tap on the left of the soft-key bar) runs leftCommand,
    * fire or the middle of the bar runs centerCommand, the right soft key runs rightCommand. The
    * key or tap is used up even when its slot holds no command.
    */
   public void updateInput() {
      Command command = null;
      // Left beats center beats right. At most one command runs per frame, and only that slot's
      // key is cleared.
      if (this.game.keyDown[12] || isActionHeld((byte) 0, this.game)) {
         this.game.keyDown[12] = false;
         command = this.leftCommand;
      } else if (this.game.keyDown[5] || isActionHeld((byte) 2, this.game)) {
         this.game.keyDown[5] = false;
         command = this.centerCommand;
      } else if (this.game.keyDown[13] || isActionHeld((byte) 1, this.game)) {
         this.game.keyDown[13] = false;
         command = this.rightCommand;
      } else {
         return;
      }
      // Cleared before the command runs, so a screen it opens does not see the same tap.
      this.game.pointerHeld = false;
      if (command != null) {
         command.execute();
      }
   }

   // ---- clear input ----

   /**
    * Drops every key press and the pointer release of this frame, so nothing that was already
    * handled reaches a later reader. A pointer that is still down stays down, so a drag goes on.
    */
   public void consumeInput() {
      // keyPrev is cleared together with keyDown for every key.
      for (int i = 0; i < this.game.keyDown.length; i++) {
         this.game.keyDown[i] = false;
         this.game.keyPrev[i] = false;
      }
      this.game.pointerHeld = false;
   }

   public void refresh() {
      this.consumeInput();
   }

   public void updateState() {
      this.consumeInput();
   }

   public void updateSoftKeys() {
      this.consumeInput();
   }

   public void postUpdate() {
      this.consumeInput();
   }

   public void refreshItems() {
      this.consumeInput();
   }

   // ---- paint ----

   public void draw(Graphics g) {
      this.paint(g);
   }

   public void paint(Graphics g) {
      this.paintScreen(g);
   }

   /**
    * The base paint: the soft-key bar with the labels of the three commands.
    */
   public void paintScreen(Graphics g) {
      // Drops any translation left by the map's camera, so the bar lands at the pane's bottom.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(0, 0, this.game.width, this.game.height);
      if (this.game.touchHandler.active || this.game.currentScreen != this) {
         // the open menu's own labels (GameCanvas) take the bar; a screen painted under a side
         // panel (StatusPanel) leaves the bar to the panel's commands
         return;
      }
      int margin = GameCanvas.hasPointer ? 12 : 3;
      // The labels sit one line height plus the margin above the bottom: left at 5, middle at
      // halfWidth, right at width - 5.
      int y = this.game.height - FontSet.defaultFont.lineHeight - margin;
      if (this.leftCommand != null && this.leftCommand.label != null) {
         FontSet.defaultFont.drawText(g, this.leftCommand.label, 5, y, 0);
      }
      if (this.centerCommand != null && this.centerCommand.label != null) {
         FontSet.defaultFont.drawText(g, this.centerCommand.label, this.game.halfWidth, y, 2);
      }
      if (this.rightCommand != null && this.rightCommand.label != null) {
         FontSet.defaultFont.drawText(g, this.rightCommand.label, this.game.width - 5, y, 1);
      }
   }

   /**
    * A centred panel behind the prompt in the middle of the pane.
    */
   public void drawCommon(Graphics g) {
      // A panel 50 px above the middle, 3 units (144 px) wide, 60 high, with no title.
      drawPanel(g, this.game.halfHeight - 50, 3, 60, null, this.game);
   }

   /**
    * Shades the pane under an open dialog.
    */
   public void drawDialog(Graphics g) {
      int w = this.game.width;
      int h = this.game.height;
      // The buffer is kept between calls and regrown only when a pane needs more pixels. A 240x320
      // pane takes 76800 ints. 0x80000000 is black at half alpha.
      if (shade == null || shade.length < w * h) {
         shade = new int[w * h];
         for (int i = 0; i < shade.length; i++) {
            shade[i] = 0x80000000;
         }
      }
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(0, 0, w, h);
      // processAlpha true blends the shade over what is drawn. With scanlength w, only the first
      // w*h entries of a larger buffer are read.
      g.drawRGB(shade, 0, w, 0, 0, w, h, true);
   }

   // ---- raw key code ----

   public void handleKey(int keyCode) {
      this.keyPressed(keyCode);
   }

   public void keyPressed(int keyCode) {
      this.onKey(keyCode);
   }

   public void onKey(int keyCode) {
   }

   // ---- become current ----

   public void clearDialog() {
      this.resetLayout();
   }

   public void resetLayout() {
      this.activate();
   }

   public void activate() {
      this.reset();
   }

   public void reset() {
      this.show();
   }

   public void show() {
      this.enter();
   }

   public void enter() {
      this.init();
   }

   public void init() {
      this.hide();
   }

   public void hide() {
      this.resume();
   }

   public void resume() {
      this.layoutItems();
   }

   public void layoutItems() {
      this.resetBase();
   }

   /**
    * The end of the become-current chain: this screen is now the pane's current screen, and input
    * left from the screen before is dropped.
    */
   public void resetBase() {
      // The screen becomes current first, then the input that led here is dropped so it does not
      // act again on this screen.
      this.game.currentScreen = this;
      this.consumeInput();
   }

   public void open() {
      this.clearDialog();
   }

   public void back() {
      this.clearDialog();
   }

   public void halt() {
      this.clearDialog();
   }

   public void clear() {
      this.clearDialog();
   }

   public void close() {
      this.clearDialog();
   }

   public void start() {
      this.clearDialog();
   }

   public void stop() {
      this.clearDialog();
   }

   public void stopMusic() {
      this.clearDialog();
   }

   public final boolean isActive() {
      return this.game.currentScreen == this;
   }

   // ---- open with a return screen ----

   public void open(BaseScreen returnScreen) {
      this.switchTo(returnScreen);
   }

   public void switchTo(BaseScreen returnScreen) {
      this.show(returnScreen);
   }

   public void show(BaseScreen returnScreen) {
      this.setHandler(returnScreen);
   }

   public void setHandler(BaseScreen returnScreen) {
      this.attach(returnScreen);
   }

   public void attach(BaseScreen returnScreen) {
      this.enter(returnScreen);
   }

   /**
    * Remembers the screen to go back to, then makes this screen current.
    */
   public void enter(BaseScreen returnScreen) {
      // Set before the become-current chain runs, so every step of that chain can read it.
      this.game.returnScreen = returnScreen;
      this.clearDialog();
   }

   // ---- command callback ----

   public void handleCommand(int action, Object payload) {
      this.onAction(action, payload);
   }

   public void onAction(int action, Object payload) {
      this.performAction(action, payload);
   }

   public void performAction(int action, Object payload) {
      this.handleAction(action, payload);
   }

   public void handleAction(int action, Object payload) {
      this.perform(action, payload);
   }

   public void perform(int action, Object payload) {
      this.onMenuAction(action, payload);
   }

   public void onMenuAction(int action, Object payload) {
      this.handleMenuAction(action, payload);
   }

   public void handleMenuAction(int action, Object payload) {
   }

   // ---- statics ----

   /**
    * True when this frame's pointer release lies on one part of the soft-key bar: 0 the left
    * third, 1 the right third, 2 the middle.
    */
   public static boolean isActionHeld(byte which, GameScreen game) {
      if (!game.pointerHeld) {
         return false;
      }
      // Example: width 240 gives thirds 0-79, 80-159 and 160-239 on a band softKeyHeight tall at
      // the bottom. Any value but 0 or 1 tests the middle.
      int third = game.width / 3;
      int x = which == 0 ? 0 : (which == 1 ? game.width - third : third);
      return game.isPointerInside(x, game.height - softKeyHeight, third, softKeyHeight);
   }

   /**
    * A panel widthUnits x 48 pixels wide, centred across the pane, from y down height pixels;
    * with a title, a band at its top carries it.
    */
   public static void drawTitle(Graphics g, int y, int widthUnits, int height, String title, GameScreen game) {
      // Example: 3 units is 144 px, so on a 240 px pane the panel starts at x 48.
      int w = widthUnits * 48;
      int x = (game.width - w) / 2;
      fillPanel(x, y, w, height, g);
      if (title != null && title.length() > 0) {
         g.setColor(0x7a4a12);
         // The title band sits inside the two-pixel border.
         g.fillRect(x + 2, y + 2, w - 4, 20);
         FontSet.defaultFont.drawText(g, title, game.width / 2, y + 4, 2);
      }
   }

   public static void drawPanel(Graphics g, int y, int widthUnits, int height, String title, GameScreen game) {
      drawTitle(g, y, widthUnits, height, title, game);
   }

   public static void drawBox(Graphics g, int y, int widthUnits, int height, String title, GameScreen game) {
      drawTitle(g, y, widthUnits, height, title, game);
   }

   public static void drawFrame(Graphics g, int y, int widthUnits, int height, String title, GameScreen game) {
      drawTitle(g, y, widthUnits, height, title, game);
   }

   public static void drawStatus(Graphics g, int y, int widthUnits, int height, String title, GameScreen game) {
      drawTitle(g, y, widthUnits, height, title, game);
   }

   /**
    * A plain box: light body with a dark two-pixel border.
    */
   public static void fillPanel(int x, int y, int w, int h, Graphics g) {
      g.setColor(0xfff3c4);
      g.fillRect(x, y, w, h);
      g.setColor(0x7a4a12);
      // drawRect covers w+1 by h+1 pixels, hence w - 1 and h - 1 to stay on the fill.
      g.drawRect(x, y, w - 1, h - 1);
      g.drawRect(x + 1, y + 1, w - 3, h - 3);
   }

   public static void drawPanel(int x, int y, int w, int h, Graphics g) {
      fillPanel(x, y, w, h, g);
   }

   public static void drawBox(int x, int y, int w, int h, Graphics g) {
      fillPanel(x, y, w, h, g);
   }

   /**
    * The menu backdrop of the pane (it covers the whole pane, so nothing earlier stays), framed.
    */
   public static void drawFrame(Graphics g, GameScreen game) {
      BackgroundRenderer.drawBackground(g, game);
      BackgroundRenderer.drawFrame(g, game);
   }
}
