package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Two backdrops.
 * The menus' backdrop is static: drawBackground fills the sky and floats islands that
 * scroll with the pane's backdrop instance (its scrollX), drawScenery draws the pane's
 * SceneryBackground scenery, drawFrame edges the pane; the pane's SceneryBackground paints its
 * moving layers over them. These images are read when the class is first used.
 * A battle's backdrop is an instance made for the map (MapObjectManager.showPanel): the sky of the
 * map's kind, the pane's scenery, and three layers that BattleCanvas shifts by layerSpeed percent
 * of the camera's motion. layerX/layerY are screen offsets from (scrollOffset, headerValue); a
 * layer is two tiles, at layerX and at layerX2 one tile further, repeated every two tiles. The
 * layers are read by load() and freed by unload() (graphics level 2 draws no map).
 * The static panelY and minDrawY place the liquid at the map's bottom that drawBar draws.
 */
public class BackgroundRenderer {
    public static Image balloon;
    public static Image basket;
    public static Image island;
    public static Image cloudPuff;
    public static Image ropeSegment;
    public static Image cloudImage;
    public static Image sunImage;
    public static Image topBarImage;
    public static Image bottomBarImage;
    public static Image[] layerImages = new Image[3];
    public static boolean loaded;
    /**
     * Static: each constructor overwrites it, so the newest battle backdrop's kind holds for every
     * instance.
     */
    public static byte mapKind;
    public static int panelY;
    public static int minDrawY;
    public static int screenHeight;
    // the sky of each map kind
    private static final int[] SKY = { 6606845, 9164543, 13430015, 2108488, 16758341, 7911401, 14074076, 4360181, 11915483, 16115356, 12508671 };
    // water, lava, acid: the liquid of each placement kind
    private static final int[] LIQUID = { 2781142, 14700574, 6013494 };
    // screen y of each layer's top under the horizon
    private static final int[] LAYER_TOP = { 0, 30, 60 };

    public BattleCanvas battle;
    public int[] layerX = new int[3];
    public int[] layerY = new int[3];
    public int[] layerX2 = new int[3];
    public int[] layerY2 = new int[3];
    /**
     * The percent of the camera's motion each layer follows, far to near.
     */
    public int[] layerSpeed = { 20, 45, 70 };
    public SceneryBackground snow;
    public int headerValue = 40;
    public int scrollOffset;
    /** How far the menu backdrop (the one LoginScreen keeps as BattleCanvas.backdrop) has scrolled. */
    public int scrollX;

    static {
        balloon = Particle.load("/bg/balloon.png");
        basket = Particle.load("/bg/basket.png");
        island = Particle.load("/bg/island.png");
        cloudPuff = Particle.load("/bg/cloudpuff.png");
        ropeSegment = Particle.load("/bg/rope.png");
        cloudImage = Particle.load("/bg/cloud.png");
        sunImage = Particle.load("/bg/sun.png");
        topBarImage = Particle.load("/bg/bartop.png");
        bottomBarImage = Particle.load("/bg/barbottom.png");
    }

    protected BackgroundRenderer() {
    }

    /**
     * Sets the map's kind; a kind with an open sky (all but 3) also shows the pane's scenery,
     * which BattleCanvas ticks as snow.
     */
    public BackgroundRenderer(byte kind, BattleCanvas battle) {
        mapKind = kind;
        this.battle = battle;
        // Also static: the map view's height when there is one, otherwise the pane's.
        screenHeight = battle.mapView != null ? battle.mapView.height : battle.gameScreen.height;
        if (kind != 3) {
            this.snow = new SceneryBackground(battle.gameScreen);
        }
    }

    public static void load() {
        layerImages[0] = Particle.load("/bg/far.png");
        layerImages[1] = Particle.load("/bg/mid.png");
        layerImages[2] = Particle.load("/bg/near.png");
    }

    public static void unload() {
        // A new empty array, so draw skips every layer until load() runs again.
        layerImages = new Image[3];
        loaded = false;
    }

    /**
     * Drawn under the camera's translation, so every position is moved by the camera's.
     */
    public final void draw(Graphics g) {
        Camera camera = this.battle.camera;
        int w = this.battle.gameScreen.width;
        // A negative kind takes the first sky, and kinds past the table wrap around it.
        g.setColor(SKY[mapKind < 0 ? 0 : mapKind % SKY.length]);
        g.fillRect(camera.posX, camera.posY, w, this.battle.gameScreen.height);
        if (this.snow != null) {
            // The scenery paints in pane coordinates, so the camera translation is undone around
            // it and put back after.
            g.translate(camera.posX, camera.posY);
            this.snow.paint(g);
            g.translate(-camera.posX, -camera.posY);
        }
        // Kind 3 shows only the sky and the scenery, with no layers.
        if (mapKind == 3) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            Image image = layerImages[i];
            if (image == null) {
                continue;
            }
            int iw = image.getWidth();
            int period = iw << 1;
            // each tile is brought into [-iw, iw); the two stay one tile apart
            int x1 = ((this.scrollOffset + this.layerX[i] + iw) % period + period) % period - iw;
            int x2 = ((this.scrollOffset + this.layerX2[i] + period) % period + period) % period - iw;
            int y = camera.posY + this.headerValue + LAYER_TOP[i];
            // Tiles repeat every period until the pane's right edge.
            for (int x = x1; x < w; x += period) {
                g.drawImage(image, camera.posX + x, y + this.layerY[i], 0);
            }
            for (int x = x2; x < w; x += period) {
                g.drawImage(image, camera.posX + x, y + this.layerY2[i], 0);
            }
        }
    }

    /**
     * The liquid of placement kind 0..2 from panelY to the bottom of the view: the wave strip
     * (topBarImage, rolling with the frame count), the strip under it, and the liquid's colour.
     * The surface, half-way down the wave strip, is minDrawY.
     */
    public static void drawBar(byte placement, Graphics g, GameScreen screen) {
        if (placement < 0 || placement >= LIQUID.length) {
            return;
        }
        Camera camera = screen.mapLayer.camera;
        int topHeight = topBarImage == null ? 0 : topBarImage.getHeight();
        // Example: panelY 200 with a 16 px wave strip puts the surface at 208.
        minDrawY = panelY + topHeight / 2;
        int bottom = camera.posY + screen.height;
        // The liquid colour is filled only when the surface is above the view's bottom.
        if (bottom > minDrawY) {
            g.setColor(LIQUID[placement]);
            g.fillRect(camera.posX, minDrawY, screen.width, bottom - minDrawY);
        }
        // The wave strip shifts one pixel every two frames.
        tile(g, topBarImage, camera.posX, screen.width, panelY, GameCanvas.frameCount >> 1);
        tile(g, bottomBarImage, camera.posX, screen.width, panelY + topHeight, 0);
    }

    private static void tile(Graphics g, Image image, int left, int width, int y, int shift) {
        if (image == null) {
            return;
        }
        int iw = image.getWidth();
        // The first tile starts at or left of left, so the strip has no gap. Example: left 10,
        // shift 25, iw 32 starts at 7.
        for (int x = left - ((left + shift) % iw + iw) % iw; x < left + width; x += iw) {
            g.drawImage(image, x, y, 0);
        }
    }

    public final void setPosition(int x) {
        this.scrollX = x;
    }

    /**
     * The sky, with a row of floating islands that drifts by a quarter of the pane's backdrop
     * scroll.
     */
    public static void drawBackground(Graphics g, GameScreen screen) {
        g.setColor(6606845);
        g.fillRect(0, 0, screen.width, screen.height);
        BackgroundRenderer backdrop = screen.mapLayer == null ? null : screen.mapLayer.backdrop;
        if (backdrop != null && island != null) {
            int step = island.getWidth() + 80;
            // Example: an island 40 wide gives step 120, and scrollX 400 starts the row at -100.
            for (int x = -((backdrop.scrollX >> 2) % step); x < screen.width; x += step) {
                g.drawImage(island, x, screen.height >> 2, 0);
            }
        }
    }

    /**
     * The pane's scenery behind its moving layers (SceneryBackground.drawBackground).
     */
    public static void drawScenery(Graphics g, GameScreen screen) {
        screen.renderer.drawBackground(g);
    }

    public static void drawFrame(Graphics g, GameScreen screen) {
        g.setColor(1784412);
        g.drawRect(0, 0, screen.width - 1, screen.height - 1);
        g.drawRect(1, 1, screen.width - 3, screen.height - 3);
    }
}
