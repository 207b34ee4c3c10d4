/*
 * Holds the state of one display pane of the game: its area on the canvas, key and pointer input,
 * the screens and dialogs it can show, and its network chain. The constructor allocates an
 * off-screen image of the pane's size and links a packet router, a socket client and a message
 * sender, so that incoming packets reach the command handler and outgoing messages leave through
 * the socket. loadVersionedData reads cached data versions and blobs from record storage, sends
 * the values version, and passes the cached tables to parseData. parseData decodes each table into
 * static fields shared with other classes. The show methods open the one message box with up to
 * three commands and record it as the active dialog. Its OK and Cancel buttons, and No in
 * showConfirm, send action 1 back to handleCommand, which closes the box and runs any follow-up
 * command.
 */
package unnamed;

import coreLG.TerrainMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class GameScreen implements ActionHandler {
    public boolean[] keyDown = new boolean[14];
    boolean[] keyPrev = new boolean[14];
    public boolean[] keyLast = new boolean[14];
    /**
     * Position of the last press, written only by setPointer; wasPointerInside tests against it
     * rather than against touchX and touchY.
     */
    private int downX;
    public int downY;
    public boolean pointerDown;
    public boolean pointerHeld;
    /**
     * Cached data versions, filled by loadVersionedData from record storage; valuesVersion is the
     * one sent through dataStore.
     */
    public byte tileVersion;
    public byte iconVersion;
    public byte valuesVersion;
    public byte playerVersion;
    public byte equipVersion;
    public byte levelVersion;
    /**
     * Number of equipment groups in the last type 1 table decoded by parseData.
     */
    public int bigImageCount;
    public boolean[] menuFlags = new boolean[10];
    public static String[] serverNames;
    public static String[] serverHosts;
    public static short[] serverPorts;
    public BaseScreen currentScreen;
    public BaseScreen returnScreen;
    public PaneController dialogPanel;
    public MainMenuScreen mainMenuScreen;
    public BattleCanvas mapLayer;
    public LoginScreen loginScreen;
    public MapChooserScreen inputHandler;
    public GroupedListScreen groupList;
    public RoomListScreen minimap;
    public PlayerListScreen statusBar;
    public BattleRoomScreen iconBank;
    public InboxScreen actionRouter;
    public ShopScreen effectLayer;
    public CardListScreen shopPanel;
    public SnowSystem weatherLayer;
    public GunChooserView gunChooser;
    public WheelScreen wheel;
    public ScrollListScreen giftList;
    public MissionListScreen missionList;
    public InputDialog toolbarA;
    public Menu touchHandler;
    public ScrollMenu dragHandler;
    public MessageBox dialogHandler;
    public Dialog activeDialog;
    public Vector viewList;
    public Indicator animator;
    public StatusNote listenerA;
    public StatusBar progressBar;
    public EquipmentScreen equipmentScreen;
    public InventoryScreen inventoryScreen;
    public ItemListScreen spriteSheet;
    public ItemListScreen backSheet;
    public GiftGridScreen giftBoxes;
    public OfferScreen offerList;
    public InfoScreen explosionPool;
    public boolean paused;
    public int lastKey;
    public GameCanvas canvas;
    public int originX;
    public int originY;
    public int scale;
    // the login slot of this pane (0 or 1): saved user name, password and remember flag
    public int accountSlot;
    // horizontal offset of the pane's screens; a StatusPanel starts its slide from it
    public int screenOffset;
    public int width;
    public int height;
    public int halfWidth;
    public int halfHeight;
    public int touchX;
    public int touchY;
    public int stateIndex;
    public HelpListScreen helpList;
    public OptionsScreen itemPanel;
    public GameCommands commands;
    public MessageSender dataStore;
    public PacketRouter router;
    public SocketClient socket;
    public SceneryBackground renderer;
    /**
     * Monitor used only by await, wake and wakeAll.
     */
    private Object lock = new Object();
    public PlayerRecord levelData;
    /**
     * Off-screen image exactly the pane's width by height, created once in the constructor.
     */
    public Image screenBuffer;

    /**
     * Origin and size are fixed here. halfWidth and halfHeight round down, so a 175 by 208 pane
     * gets 87 and 104. Every helper created below is handed this pane.
     */
    public GameScreen(int accountSlot, int originX, int originY, int width, int height, GameCanvas canvasHost) {
       this.canvas = canvasHost;
       this.screenBuffer = Image.createImage(width, height);
       this.originX = originX;
       this.originY = originY;
       this.accountSlot = accountSlot;
       this.width = width;
       this.height = height;
       this.halfWidth = width / 2;
       this.halfHeight = height / 2;
       this.touchHandler = new Menu(this);
       this.dragHandler = new ScrollMenu(this);
       this.dialogHandler = new MessageBox(this);
       this.viewList = new Vector();
       this.renderer = new SceneryBackground(this);
       this.commands = new GameCommands(this);
       this.dataStore = new MessageSender(this);
       this.router = new PacketRouter(this);
       this.socket = new SocketClient();
       // Chain: router -> commands, socket -> router, sender -> socket
       this.router.commands = this.commands;
       this.socket.handler = this.router;
       this.dataStore.channel = this.socket;
    }

    /**
     * Vector.removeElement drops only the first matching entry; a view not in the list is ignored.
     */
    public final void removeView(Widget view) {
       this.viewList.removeElement(view);
    }

    /**
     * Blocks the calling thread until wake or wakeAll is called on this pane. A wake made before
     * the thread is waiting is not remembered, so the waiter must already be in await. An
     * interrupt is printed and ends the wait early.
     */
    public final void await() {
       synchronized (this.lock) {
          try {
             this.lock.wait();
          } catch (InterruptedException e) {
             e.printStackTrace();
          }

       }
    }

    /**
     * Releases one thread blocked in await, if there is one; wakeAll releases every waiting
     * thread.
     */
    public final void wake() {
       synchronized (this.lock) {
          this.lock.notify();
       }
    }

    public final void wakeAll() {
       synchronized (this.lock) {
          this.lock.notifyAll();
       }
    }

    /**
     * Starts a new press: pointerDown is set, pointerHeld is cleared, and both the current
     * position and the press position become (x, y).
     */
    protected final void setPointer(int x, int y) {
       this.pointerDown = true;
       this.pointerHeld = false;
       this.touchX = x;
       this.touchY = y;
       this.downX = x;
       this.downY = y;
    }

    /**
     * True only while the pointer is down or held and touchX, touchY lie in the box with both
     * edges included. For x 10 and w 20, touchX from 10 to 30 passes, so the tested span is one
     * pixel wider than w.
     */
    public final boolean isPointerInside(int x, int y, int w, int h) {
    	return !this.pointerDown && !this.pointerHeld || this.touchX < x || this.touchX > x + w || this.touchY < y || this.touchY > y + h ? false : true;
    }

    public final boolean isPointerIn(int x, int y, int w, int h) {
       return this.isPointerInside(x, y, w, h);
    }

    /**
     * Same test as isPointerInside, but against the press position, so it matches where the press
     * began whatever touchX and touchY later hold.
     */
    public final boolean wasPointerInside(int x, int y, int w, int h) {
    	return !this.pointerDown && !this.pointerHeld || this.downX < x || this.downX > x + w || this.downY < y || this.downY > y + h ? false : true;
    }

    /**
     * loginScreen, iconBank and levelData must already be set, since the values, icon and level
     * branches below use them.
     */
    public final void loadVersionedData() {
       // A value read as -1 after the byte cast is replaced by 0. For example, loadInt giving -1
       // yields version 0, while 5 stays 5. The same rule applies to all six versions.
       if ((this.tileVersion = (byte)MathUtil.loadInt("tileversion2")) == -1) {
          this.tileVersion = 0;
       }

       if ((this.iconVersion = (byte)MathUtil.loadInt("iconversion2")) == -1) {
          this.iconVersion = 0;
       }

       if ((this.valuesVersion = (byte)MathUtil.loadInt("valuesversion2")) == -1) {
          this.valuesVersion = 0;
       }

       if ((this.playerVersion = (byte)MathUtil.loadInt("playerVersion2")) == -1) {
          this.playerVersion = 0;
       }

       if ((this.equipVersion = (byte)MathUtil.loadInt("equipVersion2")) == -1) {
          this.equipVersion = 0;
       }

       if ((this.levelVersion = (byte)MathUtil.loadInt("levelCVersion2")) == -1) {
          this.levelVersion = 0;
       }

       // The values version goes out as a two-byte message of type 2 before any cached table is
       // decoded.
       this.dataStore.sendTwoBytes((byte)2, this.valuesVersion);
       if (MathUtil.loadRecord("valuesdata2") != null) {
          this.parseData(MathUtil.loadRecord("valuesdata2"), (byte)0);
       } else {
          this.loginScreen.loading = true;
       }

       if (MathUtil.loadRecord("icondata2") != null) {
          // The cached icon and player blobs are handed over through static fields, then the
          // matching load methods are called with no arguments.
          BattleRoomScreen.archiveData = MathUtil.loadRecord("icondata2");
          this.iconBank.loadImages();
       }

       if (MathUtil.loadRecord("tiledata2") != null) {
          MathUtil.loadRecord("tiledata2");
       }

       if (MathUtil.loadRecord("playerdata2") != null) {
          Gunner.spriteData = MathUtil.loadRecord("playerdata2");
          Gunner.loadSprites();
       }

       if (MathUtil.loadRecord("equipdata2") != null) {
          this.parseData(MathUtil.loadRecord("equipdata2"), (byte)1);
       }

       if (MathUtil.loadRecord("levelCData2") != null) {
          this.parseData(MathUtil.loadRecord("levelCData2"), (byte)2);
       }

    }

    // type 0: map objects, 1: equipment groups and icons, 2: level thresholds
    public final void parseData(byte[] data, byte type) {
       // Every case reads packet.stream in a fixed order. The packet is closed after the switch
       // for any type, including types that have no case.
       Packet packet = new Packet(type, data);
       Group group;
       int i;
       byte count;
       byte[] iconBytes;
       int j;
       Vector categories;
       Vector stages;
       switch(type) {
       case 0:
          try {
             // Each entry is a type byte, a length-prefixed byte block, five shorts and two UTF
             // strings. The count is a signed byte, so at most 127 entries fit, and it is also
             // stored as MapObjectManager.mode.
             MapObjectManager.mode = count = packet.stream.readByte();
             MapObjectManager.labels = new String[count];
             MapObjectManager.descriptions = new String[count];
             // a table read again (the cached one, then a newer one or another pane's) replaces the entries
             MapObjectManager.clearEntries();

             // A read failure leaves through the empty catch, keeping the entries added so far and
             // leaving later labels and descriptions null.
             for(i = 0; i < count; ++i) {
                byte entryType = packet.stream.readByte();
                short length = packet.stream.readShort();
                byte[] entryData = new byte[length];
                packet.stream.read(entryData, 0, length);
                short[] values = new short[5];

                for(j = 0; j < 5; ++j) {
                   values[j] = packet.stream.readShort();
                }

                MapObjectManager.labels[i] = packet.stream.readUTF();
                MapObjectManager.descriptions[i] = packet.stream.readUTF();
                MapEntry entry = new MapEntry(entryData, entryType, values);
                MapObjectManager.entries.addElement(entry);
             }
          } catch (Exception e) {
          }
          break;
       case 1:
          StringBuffer lengthLog = new StringBuffer();
          lengthLog.append("dataLent= ").append(data.length);
          // glassList is replaced by an empty Vector before the try, so a read that fails still
          // leaves no earlier list in place.
          CompositeSprite.glassList = new Vector();

          try {
             Vector groups = new Vector();
             // Layout: a group count, then for each group an id byte, a flags short and a category
             // count; for each category, an id byte and a stage count.
             this.bigImageCount = count = packet.stream.readByte();
             StringBuffer countLog = new StringBuffer();
             countLog.append("NBIG IMAGE======== = ").append(this.bigImageCount);
             byte[] groupIds = new byte[count];

             for(i = 0; i < count; ++i) {
                groupIds[i] = packet.stream.readByte();
                short flags = packet.stream.readShort();
                group = new Group(groupIds[i]);
                group.flags = flags;
                byte categoryCount = packet.stream.readByte();
                byte[] categoryIds = new byte[categoryCount];
                categories = new Vector();

                for(j = 0; j < categoryCount; ++j) {
                   categoryIds[j] = packet.stream.readByte();
                   Category category = new Category(categoryIds[j]);
                   stages = new Vector();
                   byte stageCount = packet.stream.readByte();
                   short[] stageIds = new short[stageCount];
                   short[] stageValues = new short[stageCount];
                   byte[] variants = new byte[stageCount];
                   byte[] stageExtras = new byte[stageCount];

                   for(int s = 0; s < stageCount; ++s) {
                      // A stage record is an id short, an extra byte only in category 0, a value
                      // short, a variant byte, six blocks of two shorts and four bytes, then ten
                      // extra bytes. That is 63 bytes, or 64 in category 0.
                      stageIds[s] = packet.stream.readShort();
                      // Outside category 0, stageExtras keeps Java's default of 0.
                      if (categoryIds[j] == 0) {
                         stageExtras[s] = packet.stream.readByte();
                      }

                      stageValues[s] = packet.stream.readShort();
                      variants[s] = packet.stream.readByte();
                      short[] firstShorts = new short[6];
                      short[] secondShorts = new short[6];
                      byte[] firstBytes = new byte[6];
                      byte[] secondBytes = new byte[6];
                      byte[] thirdBytes = new byte[6];
                      byte[] fourthBytes = new byte[6];

                      for(int p = 0; p < 6; ++p) {
                         firstShorts[p] = packet.stream.readShort();
                         secondShorts[p] = packet.stream.readShort();
                         firstBytes[p] = packet.stream.readByte();
                         secondBytes[p] = packet.stream.readByte();
                         thirdBytes[p] = packet.stream.readByte();
                         fourthBytes[p] = packet.stream.readByte();
                      }

                      byte[] extra = new byte[10];

                      for(int e = 0; e < 10; ++e) {
                         extra[e] = packet.stream.readByte();
                      }

                      // Each Part gets its variant and this pane, then is loaded from and given
                      // the same ten extra bytes, before it joins its category.
                      Part stage = new Part(stageIds[s], categoryIds[j], firstShorts, secondShorts, firstBytes, secondBytes, thirdBytes, fourthBytes, stageValues[s], stageExtras[s]);
                      stage.variant = variants[s];
                      stage.attach(this);
                      stage.load(extra, this);
                      stage.setExtra(extra);
                      stages.addElement(stage);
                   }

                   category.children = stages;
                   categories.addElement(category);
                }

                group.children = categories;
                groups.addElement(group);
             }

             // Groups reach CompositeSprite only if every group decoded; a failure inside the
             // loops skips this call and leaves glassList as the empty Vector set above.
             CompositeSprite.setGlassList(groups);
             // After the groups come one length-prefixed equipment image and ten length-prefixed
             // icons for CompositeSprite.icons slots 0 to 9.
             short iconLength = packet.stream.readShort();
             StringBuffer iconLog = new StringBuffer();
             iconLog.append("Lent Icon= ").append(iconLength);
             iconBytes = new byte[iconLength];
             packet.stream.read(iconBytes, 0, iconLength);
             EquipmentScreen.image = Image.createImage(iconBytes, 0, iconLength);

             for(i = 0; i < 10; ++i) {
                short imageLength = packet.stream.readShort();
                byte[] imageBytes = new byte[imageLength];
                packet.stream.read(imageBytes, 0, imageLength);
                CompositeSprite.icons[i] = Image.createImage(imageBytes, 0, imageLength);
             }
          } catch (Exception e) {
             e.printStackTrace();
          }
          break;
       case 2:
          try {
             // Level table: a count byte, then for each level a UTF name and a threshold byte. The
             // threshold is read as signed, so it ranges from -128 to 127 before it is stored as
             // an int.
             PlayerRecord.names = new String[count = packet.stream.readByte()];
             PlayerRecord.thresholds = new int[count];

             for(i = 0; i < count; ++i) {
                String name = packet.stream.readUTF();
                byte threshold = packet.stream.readByte();
                PlayerRecord.names[i] = name;
                PlayerRecord.thresholds[i] = threshold;
             }

             // computeStage runs only once both arrays are filled and no read has failed;
             // levelData must not be null here.
             this.levelData.computeStage();
          } catch (IOException e) {
             e.printStackTrace();
          }
       }

       packet.close();
    }

    public static void storeRecord(String name, byte[] data) {
       MathUtil.storeRecord(data, name);
    }

    public static byte[] loadRecord(String name) {
    	return MathUtil.loadRecord(name);
    }

    public static void storeByte(String name, byte value) {
       MathUtil.storeByte(name, value);
    }

    /**
     * OK sends action 1 to this pane with no payload, so it only closes the box.
     */
    public final void showMessage(String message) {
       this.dialogHandler.open(message, null, new Command("OK", this, 1, null), null);
       this.activeDialog = this.dialogHandler;
    }

    /**
     * OK sends action 1 with callback as payload, so handleCommand closes the box and then runs
     * callback.execute().
     */
    public final void showMessageWithCallback(String message, Command callback) {
       this.dialogHandler.open(message, null, new Command("OK", this, 1, callback), null);
       this.activeDialog = this.dialogHandler;
    }

    /**
     * Yes and the blank middle button both send action with payload to handler. No sends action 1
     * to this pane and only closes the box.
     */
    public final void showConfirm(String message, ActionHandler handler, int action, Object payload) {
       this.dialogHandler.open(message, new Command(Strings.yesLabel(), handler, action, payload), new Command("", handler, action, payload), new Command(Strings.noLabel(), this, 1, null));
       this.activeDialog = this.dialogHandler;
    }

    public final void showChoice(String message, ActionHandler handler, int action, Object payload, ActionHandler cancelHandler, int cancelAction, Object cancelPayload) {
       // Unlike showConfirm, the no button goes to its own handler, with its own payload.
       this.dialogHandler.open(message, new Command(Strings.yesLabel(), handler, action, payload), new Command("", handler, action, payload), new Command(Strings.noLabel(), cancelHandler, cancelAction, cancelPayload));
       this.activeDialog = this.dialogHandler;
    }

    /**
     * Works like showMessage, except that the one button reads Cancel.
     */
    public final void showCancelable(String message) {
       this.dialogHandler.open(message, null, new Command("Cancel", this, 1, null), null);
       this.activeDialog = this.dialogHandler;
    }

    /**
     * A wait message; its Cancel only closes it.
     */
    public final void showWaiting(String message) {
       this.showCancelable(message);
    }

    public final void showPlain(String message) {
       // No commands are attached, so nothing on the box reaches handleCommand. activeDialog
       // changes only through clearDialog, handleCommand or another show call.
       this.dialogHandler.open(message, null, null, null);
       this.activeDialog = this.dialogHandler;
    }

    public final void clearDialog() {
       this.activeDialog = null;
    }

    /**
     * Action 0 closes the dialog without touching the main menu. Action 1 also closes it and runs
     * a Command payload. Action 2 exits the application. Action 3 sends a refresh request and
     * shows a wait box. Action 4 enters the inbox screen with the current screen. Other values do
     * nothing.
     */
    public final void handleCommand(int action, Object payload) {
       switch(action) {
       case 0:
          this.activeDialog = null;
          return;
       case 1:
          this.activeDialog = null;
          // The main menu is made current again (stop) only when the current screen is active.
          if (this.currentScreen.active) {
             this.mainMenuScreen.stop();
          }

          // Payloads that are not Commands, null included, are ignored. The callback runs after
          // activeDialog is cleared, so a dialog it opens stays active.
          if (payload != null && payload instanceof Command) {
             Command command = (Command)payload;
             command.execute();
          }
          break;
       case 2:
          TerrainMidlet.exitApp();
          break;
       case 3:
          this.dataStore.sendRefresh();
          this.showCancelable(Strings.pleaseWait());
          break;
       case 4:
          this.actionRouter.enter(this.currentScreen);
       }

    }

}
