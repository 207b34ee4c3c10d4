/*
 * Builds a level's scenery objects from a byte record picked by id out of the shared static
 * entries list, and tracks the images they need. loadLevel makes one MapObject per record, reuses
 * images already in the bounded static cache and requests each missing id once from the screen's
 * data store; onImageLoaded later fills those images in and dismisses the active dialog once every
 * requested id has arrived. showPanel must run after loadLevel, because it looks up the same
 * currentId to build the panel and to set placementKind, which tryPlace reads. hitsObject,
 * applyAction and the draw methods then work on the loaded objects.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapObjectManager {

    /**
     * Map size in pixels, read from the first four bytes of the level data; height also bounds the
     * ground search in applyAction.
     */
    public int width;
    public int height;
    public Vector objects;
    /**
     * Shared by all instances; loadLevel and showPanel both look up their record here by id.
     */
    public static Vector entries;
    public boolean hasPendingAction;
    private byte placementKind;
    public int currentId;
    public BackgroundRenderer panel;
    /**
     * Scratch reference overwritten by hitsObject and applyAction; after a call it holds the last
     * object examined.
     */
    private MapObject hitObject;
    public static byte mode;
    public static String[] labels;
    public static String[] descriptions;
    /**
     * Number of distinct uncached image ids requested by the last loadLevel; onImageLoaded
     * compares loadedImageCount against it.
     */
    private int pendingImageCount;
    private int loadedImageCount;
    /**
     * ImageEntry items in arrival order, oldest at index 0, so trimming from the front drops the
     * oldest images.
     */
    private static Vector imageCache;
    public static short[] specialIds;
    protected BattleCanvas game;
    private LoginScreen level;

    public MapObjectManager(BattleCanvas game) {
        this.objects = new Vector();
        this.pendingImageCount = 0;
        this.loadedImageCount = 0;
        this.game = game;
        this.level = game.screen.loginScreen;
    }

    /**
     * Scans the whole list without stopping, so if several entries share the id the last one
     * supplies the data.
     */
    public final void loadLevel(final int levelId) {
        this.hasPendingAction = false;
        this.currentId = levelId;
        int n = levelId;
        byte[] data = null;
        for (int i = 0; i < MapObjectManager.entries.size(); ++i) {
            final MapEntry mapEntry = (MapEntry)MapObjectManager.entries.elementAt(i);
            if (mapEntry.id == n) {
                data = mapEntry.data;
            }
        }
        final byte[] array = data;
        this.pendingImageCount = 0;
        this.loadedImageCount = 0;
        // Layout: bytes 0-1 width, 2-3 height, byte 4 object count, then the records from offset 5
        // onward, e.g. a count of 2 puts records at offsets 5 and 10.
        this.width = MathUtil.readShort(0, array);
        this.height = MathUtil.readShort(2, array);
        int n2 = 4;
        final int[] array2 = new int[array[n2++]];
        // Keys are ids as strings; the table ensures each missing id is requested only once per
        // load, even if many objects use it.
        final Hashtable hashtable = new Hashtable();
        // each object record is 5 bytes: id, x (short), y (short)
        for (int j = 0; j < array2.length; ++j) {
            // array[n2] is a Java byte, so ids read here range from -128 to 127.
            array2[j] = array[n2];
            if (hasCachedImage(array2[j])) {
                this.objects.addElement(new MapObject(array2[j], MathUtil.readShort(n2 + 1, array), MathUtil.readShort(n2 + 3, array), getCachedImage(array2[j]), !isSpecialId(array2[j]), this));
            }
            else {
                // The object starts without an image; onImageLoaded gives it one when the
                // requested image arrives.
                this.objects.addElement(new MapObject(array2[j], MathUtil.readShort(n2 + 1, array), MathUtil.readShort(n2 + 3, array), null, !isSpecialId(array2[j]), this));
                if (!hashtable.containsKey(String.valueOf(array2[j]))) {
                    this.game.screen.dataStore.request((byte)2, array2[j], -1);
                }
                hashtable.put(String.valueOf(array2[j]), new ImageEntry(null, array2[j]));
            }
            n2 += 5;
        }
        // Counts distinct ids, not objects: ids 3, 3 and 7, all uncached, make two requests and a
        // pending count of 2.
        this.pendingImageCount = hashtable.size();
        // When every image came from the cache, no onImageLoaded call will follow, so the deferred
        // flush is done here instead.
        if (hashtable.size() == 0 && MainMenuScreen.pendingLoad) {
            MainMenuScreen.pendingLoad = false;
            this.game.screen.dataStore.flush((byte)0);
        }
        if (this.pendingImageCount == 0) {
            this.game.screen.activeDialog = null;
        }
    }

    public final void showPanel() {
        // Places the panel from the map height minus both bar image heights plus 37; an entry's
        // extraY may add to it below.
        BackgroundRenderer.panelY = this.height - (BackgroundRenderer.topBarImage.getHeight() + BackgroundRenderer.bottomBarImage.getHeight()) + 37;
        // In game mode 2 no panel is built and placementKind keeps its earlier value.
        if (this.game.mode != 2) {
            for (int i = 0; i < MapObjectManager.entries.size(); ++i) {
                final MapEntry mapEntry = (MapEntry)MapObjectManager.entries.elementAt(i);
                if (this.currentId == mapEntry.id) {
                    this.panel = new BackgroundRenderer((byte)mapEntry.kind, this.game);
                    // A value of -1 in any of these entry fields means "leave the renderer's
                    // default".
                    if (mapEntry.panelValue != -1) {
                        this.panel.headerValue = mapEntry.panelValue;
                    }
                    if (mapEntry.panelOffset != -1) {
                        this.panel.scrollOffset = mapEntry.panelOffset - 100;
                    }
                    if (mapEntry.extraY != -1) {
                        BackgroundRenderer.panelY += mapEntry.extraY;
                    }
                    // Only entries with a placement set the kind and raise hasPendingAction;
                    // otherwise both keep their previous values.
                    if (mapEntry.placement != -1) {
                        this.placementKind = (byte)mapEntry.placement;
                        this.hasPendingAction = true;
                        break;
                    }
                    break;
                }
            }
        }
    }

    public static void clearEntries() {
        MapObjectManager.entries.removeAllElements();
    }

    /**
     * Linear scan of specialIds; objects with these ids are built with the MapObject flag set to
     * false.
     */
    private static boolean isSpecialId(final int n) {
        for (int i = 0; i < MapObjectManager.specialIds.length; ++i) {
            if (n == MapObjectManager.specialIds[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every object sharing the id gets the image, so one arrival serves all copies of that object.
     */
    public final void onImageLoaded(final int n, final Image image) {
        for (int i = 0; i < this.objects.size(); ++i) {
            final MapObject boss;
            if ((boss = (MapObject)this.objects.elementAt(i)).id == n) {
                boss.setImage(image);
            }
        }
        // One call is counted per arrival, so the dialog closes when the number of arrivals
        // reaches the number of distinct ids requested.
        ++this.loadedImageCount;
        if (this.loadedImageCount == this.pendingImageCount) {
            this.game.screen.activeDialog = null;
            if (MainMenuScreen.pendingLoad) {
                MainMenuScreen.pendingLoad = false;
                this.game.screen.dataStore.flush((byte)0);
            }
        }
        // The image is added even if that id is already cached, so the cache can hold duplicates.
        MapObjectManager.imageCache.addElement(new ImageEntry(image, n));
        // keep only the most recent images in the cache
        int n2 = 30;
        if (this.game.mode == 2) {
            n2 = 5;
        }
        if (MapObjectManager.imageCache.size() >= n2) {
            while (MapObjectManager.imageCache.size() > n2) {
                MapObjectManager.imageCache.removeElementAt(0);
            }
        }
        new StringBuffer("Image map size= ").append(MapObjectManager.imageCache.size());
    }

    /**
     * Linear scan by id; getCachedImage below repeats it to fetch the first matching image.
     */
    private static boolean hasCachedImage(final int n) {
        for (int i = 0; i < MapObjectManager.imageCache.size(); ++i) {
            if (((ImageEntry)MapObjectManager.imageCache.elementAt(i)).id == n) {
                return true;
            }
        }
        return false;
    }

    private static Image getCachedImage(final int n) {
        for (int i = 0; i < MapObjectManager.imageCache.size(); ++i) {
            final ImageEntry imageEntry;
            if ((imageEntry = (ImageEntry)MapObjectManager.imageCache.elementAt(i)).id == n) {
                return imageEntry.image;
            }
        }
        return null;
    }

    /**
     * Returns the pixel data of the first object with this id, or null if none has it.
     */
    public final int[] getObjectFrames(final int n) {
        for (int i = 0; i < this.objects.size(); ++i) {
            final MapObject boss;
            if ((boss = (MapObject)this.objects.elementAt(i)).id == n) {
                return boss.rgbData;
            }
        }
        return null;
    }

    public final void addObject(final MapObject boss) {
        this.objects.addElement(boss);
    }

    /**
     * The cheap rectangle test on the object's box runs first; the pixel test then reads local
     * coordinates relative to the object's top-left corner.
     */
    public final boolean hitsObject(final int n, final int n2) {
        for (int i = 0; i < this.objects.size(); ++i) {
            this.hitObject = (MapObject)this.objects.elementAt(i);
            if (MathUtil.rectsOverlap(n, n2, this.hitObject.posX, this.hitObject.posY, this.hitObject.width, this.hitObject.height) && MathUtil.isSolidPixel(this.hitObject.pixelAt(n - this.hitObject.posX, n2 - this.hitObject.posY))) {
                return true;
            }
        }
        return false;
    }

    public final boolean tryPlace(final int n, final int n2, final byte b) {
        final ParticleSystem chatView = this.game.particles;
        // In game mode 2, more than three entries in effectImages make the call report success
        // without adding anything.
        if (this.game.mode == 2) {
            if (this.game.effectImages.size() > 3) {
                return true;
            }
            if (this.game.mode == 1 && this.game.effectImages.size() > 6) {
                return true;
            }
        }
        if (this.placementKind == 0) {
            // The new effects go to the game's own list on the local turn, otherwise to the login
            // screen's sprite list.
            final Vector vector = this.game.unitManager.isLocalTurn() ? this.game.effectImages : this.game.screen.loginScreen.sprites;
            if (n2 >= BackgroundRenderer.panelY + 48) {
                // b selects how many effects to spawn: with b = 2 at (50, 200) they appear at (50,
                // 190), (62, 200) and (38, 200).
                switch (b) {
                    case 0: {
                        new Effect(n, n2, (byte)2, vector, this.game.screen);
                        return true;
                    }
                    case 1: {
                        new Effect(n, n2 - 5, (byte)2, vector, this.game.screen);
                        new Effect(n, n2 + 6, (byte)2, vector, this.game.screen);
                        return true;
                    }
                    case 2: {
                        new Effect(n, n2 - 10, (byte)2, vector, this.game.screen);
                        new Effect(n + 12, n2, (byte)2, vector, this.game.screen);
                        new Effect(n - 12, n2, (byte)2, vector, this.game.screen);
                        return true;
                    }
                }
            }
        }
        else if (this.placementKind == 1) {
            // Kinds 1 and 2 spawn one to three particles with random upward velocities, the larger
            // values of b adding faster ones; they differ only in particle type, 6 or 14.
            if (n2 >= BackgroundRenderer.minDrawY) {
                switch (b) {
                    case 0: {
                        chatView.addBoundedEffect(n, n2, MathUtil.randomBetween(-4, 4), MathUtil.randomBetween(-11, -9), (byte)6);
                        return true;
                    }
                    case 1: {
                        chatView.addBoundedEffect(n, n2, MathUtil.randomBetween(-4, 4), MathUtil.randomBetween(-14, -12), (byte)6);
                        chatView.addBoundedEffect(n, n2, MathUtil.randomBetween(-6, 6), MathUtil.randomBetween(-11, -9), (byte)6);
                        return true;
                    }
                    case 2: {
                        chatView.addBoundedEffect(n, n2, MathUtil.randomBetween(-4, 4), MathUtil.randomBetween(-13, -11), (byte)6);
                        chatView.addBoundedEffect(n, n2, MathUtil.randomBetween(-6, 6), MathUtil.randomBetween(-11, -9), (byte)6);
                        chatView.addBoundedEffect(n, n2, MathUtil.randomBetween(-2, 2), MathUtil.randomBetween(-17, -15), (byte)6);
                        return true;
                    }
                }
            }
        }
        else if (this.placementKind == 2 && n2 >= BackgroundRenderer.minDrawY) {
            switch (b) {
                case 0: {
                    chatView.addBoundedEffect(n, n2, MathUtil.randomBetween(-4, 4), MathUtil.randomBetween(-11, -9), (byte)14);
                    return true;
                }
                case 1: {
                    chatView.addBoundedEffect(n, n2, MathUtil.randomBetween(-4, 4), MathUtil.randomBetween(-14, -12), (byte)14);
                    chatView.addBoundedEffect(n, n2, MathUtil.randomBetween(-6, 6), MathUtil.randomBetween(-11, -9), (byte)14);
                    return true;
                }
                case 2: {
                    chatView.addBoundedEffect(n, n2, MathUtil.randomBetween(-4, 4), MathUtil.randomBetween(-13, -11), (byte)14);
                    chatView.addBoundedEffect(n, n2, MathUtil.randomBetween(-6, 6), MathUtil.randomBetween(-11, -9), (byte)14);
                    chatView.addBoundedEffect(n, n2, MathUtil.randomBetween(-2, 2), MathUtil.randomBetween(-17, -15), (byte)14);
                    return true;
                }
            }
        }
        // Reached for an unknown kind, an unknown b, or a point above the allowed line.
        return false;
    }

    public final void applyAction(final int n, final int n2, final byte b) {
        new StringBuffer("x= ").append(n).append(" y=").append(n2);
        // The crater box is centred on (n, n2): for a width of 20 its left edge is n - 10.
        final int spriteWidth = MapObject.craterWidth(b);
        final int spriteHeight = MapObject.craterHeight(b);
        for (int i = 0; i < this.objects.size(); ++i) {
            // Only objects whose solid flag is set and whose box overlaps the crater are hit.
            if ((this.hitObject = (MapObject)this.objects.elementAt(i)).solid && MathUtil.boxesOverlap(n - spriteWidth / 2, n2 - spriteHeight / 2, spriteWidth, spriteHeight, this.hitObject.posX, this.hitObject.posY, this.hitObject.width, this.hitObject.height)) {
                ((MapObject)this.objects.elementAt(i)).hit(n, n2, b);
            }
        }
        Gunner[] units;
        for (int j = 0; j < (units = this.game.unitManager.players).length; ++j) {
            if (units[j] != null) {
                if (MathUtil.rectsOverlap(units[j].posX, units[j].posY, n - spriteWidth / 2, n2 - spriteHeight / 2, spriteWidth, spriteHeight)) {
                    if (units[j].state != 5 && units[j].bulletType != 30) {
                        // Direction 2 when the impact lies to the unit's right, else 0; units in
                        // state 5 or using bullet type 30 take no damage but still have their
                        // motion flags reset.
                        units[j].hurt(((n > units[j].posX) ? 2 : 0));
                    }
                    units[j].wasFalling = false;
                    units[j].stopRequested = true;
                    units[j].canSendPosition = true;
                }
                // drop the unit down until it rests on solid ground
                if (units[j].type == 16) {
                    // The search stops once groundY passes the map height, so it ends even when no
                    // object lies beneath.
                    while (!this.hitsObject(units[j].posX, units[j].groundY)) {
                        ++units[j].groundY;
                        if (units[j].groundY > this.height) {
                            break;
                        }
                    }
                }
            }
        }
        // After each impact every inactive effect slot is switched back on.
        for (int k = 0; k < this.game.effects.size(); ++k) {
            final UnitSlot unitSlot;
            if ((unitSlot = (UnitSlot)this.game.effects.elementAt(k)) != null && !unitSlot.active) {
                unitSlot.active = true;
            }
        }
    }

    public final void drawObjects(final Graphics graphics) {
        // All three draw methods draw nothing while the game is hiding others.
        if (!this.game.hidingOthers) {
            for (int i = 0; i < this.objects.size(); ++i) {
                if ((MapObject)this.objects.elementAt(i) != null) {
                    ((MapObject)this.objects.elementAt(i)).draw(graphics);
                }
            }
        }
    }

    public final void drawPanel(final Graphics graphics) {
        if (!this.game.hidingOthers && this.panel != null) {
            this.panel.draw(graphics);
        }
    }

    public final void drawOverlay(final Graphics graphics) {
        if (!this.game.hidingOthers) {
            BackgroundRenderer.drawBar(this.placementKind, graphics, this.game.screen);
        }
    }

    static {
        MapObjectManager.entries = new Vector();
        MapObjectManager.imageCache = new Vector();
        // Starts empty, so no id counts as special until an array is assigned.
        MapObjectManager.specialIds = new short[0];
    }
}
