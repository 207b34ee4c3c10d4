/*
 * Runs the battle-room lobby. It draws up to eight seated players, a header with status, room
 * title, map preview and bet, an item loadout grid and popup, and a chat input line. Every soft
 * key and menu entry is a Command that carries an integer code, and handleMenuAction switches on
 * that code; most actions send a Message or call game.dataStore. updateInput and updateMenus run
 * each frame before paint. They share players, ownerId, selectedIndex, itemSlots and the
 * popup/inventory flags. setRoomState must fill players and selectedIndex, and itemPanel must be
 * assigned, before those per-frame methods run.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The codes given to the Command constructors below match the cases of handleMenuAction, so the
 * code is the only link between a button and its action.
 */
public final class BattleRoomScreen extends BaseScreen implements ActionHandler {

  /**
   * Twelve display names, indexed 0 to 11.
   */
  public static final String[] characterNames = new String[]{
    "GUNNER", "MISS 6", "ELECTICIAN", "KING KONG", "ROCKETER", "GRANOS", "CHICKY", "TARZAN", "APACHE", "MAGENTA", "LASER GIRL", "COW GIRL"
  };

  /**
   * Sizes slotX and slotY; paint outside mode 7 reads exactly this many seats from players.
   */
  private byte slotCount = 8;
  /**
   * Shown in the header after the status label.
   */
  public byte rank;
  /**
   * Mode 5 sets the reversed flag on the input handler and draws the bonus sprite; mode 7 gives a
   * non-owner the start key and draws every record on seat 0.
   */
  public byte mode;
  /**
   * One PlayerRecord per seat. A seat with iddb -1 is empty and is skipped by the menus and by
   * paint. setRoomState replaces the whole Vector; setPlayer overwrites one entry.
   */
  public Vector players = new Vector();
  public Vector bossRecords = new Vector();

  /**
   * Filled by loadImages with one preview per map and indexed by cursorIndex; a null or short
   * array falls into paint's catch blocks, which draw randomMapImage instead.
   */
  public static Image[] mapImages;
  private static Image headerImage;
  private static Image slotSpriteSheet;
  public static Image floorTile;
  public static Image frameImage;
  private static Image lineImage;
  public static Image chatIcon;
  /**
   * Read with bonusTable only in mode 5 on screens taller than 220px.
   */
  public static byte[] sequenceData;
  public static byte[] bonusTable;
  /**
   * Seat anchor points set in the constructor; indexed by seat number in paint and by
   * indexOfPlayer in showMessage.
   */
  private int[] slotX;
  private int[] slotY;
  /**
   * Entry bet from setRoomState or resetReady. Zero hides the bet text, and any value above
   * levelData.width blocks joining and starting.
   */
  private int betAmount;
  /**
   * The host's id. When it equals the local levelData.iddb, the start key and the host-only menu
   * entries are shown.
   */
  private int ownerId;
  /**
   * The local player's seat, found by setRoomState. Until then it is -1, and updateMenus and the
   * menu cases would fail on elementAt(-1).
   */
  public int selectedIndex = -1;
  /**
   * Current map index, shown as "n. label" and used to pick the preview. Cases 24 and 25 step it
   * within slotLimit, and updateRow overwrites it.
   */
  public byte cursorIndex = 0;
  private byte slotLimit = (byte) 3;
  /**
   * Static, so it sizes the itemSlots of every instance and the arrays from newItemSlots.
   */
  public static byte itemCount = (byte) 8;
  /**
   * Loadout per cell. A value of 0 or more is an item id in the shop, -1 is rejected by select as
   * "no item", and -2 is what refreshItems writes into a cell whose item is used up.
   */
  public int[] itemSlots = new int[BattleRoomScreen.itemCount];
  public ItemPanel itemPanel;
  private boolean inventoryOpen = false;
  private boolean ready = false;
  /**
   * Highlighted loadout cell, kept in 0..itemCount-1 by the key handling in updateInput.
   */
  private int itemCursor;
  /**
   * Top-left corner of the compact loadout grid at the bottom right of the screen.
   */
  private int itemGridX = 0;
  private int itemGridY = 0;
  /**
   * Top-left corner of the enlarged item popup.
   */
  private int popupX = 0;
  private int popupY = 0;
  /**
   * Chat line. While its text is not empty, updateMenus swaps the soft keys to send-chat and the
   * panel's own command.
   */
  public TextInput menuPanel;
  private Command chatButton;
  private Command leaveButton;
  private Command startButton;
  private Command readyButton;
  private Command menuButton;
  private Command inviteButton;
  private Command viewPlayerButton;
  public Command selectButton;
  private Command closeItemsButton;
  private Command closePopupButton;
  private Command friendsButton;
  private Command messagesButton;
  private Command chooseMapButton;
  private Command findPlayersButton;
  /**
   * Nine cells, but the static block fills only 0 to 4.
   */
  public static Image[] cardImages = new Image[9];
  public static Image logoImage;
  public static Image roomImage;
  private static Image randomMapImage;
  /**
   * Held only while loadImages runs and set back to null at its end.
   */
  private static ImageLoader imageLoader;
  /**
   * Archive that loadImages reads the map previews from, so it must be set before that call.
   */
  public static byte[] archiveData;
  /**
   * Frames left before another chat line may be sent; sendChat sets it to 30 and updateMenus
   * counts it down.
   */
  private int cooldown;
  /**
   * Set to 30 when joining; while it is above zero, case 17 does nothing and the ready key is not
   * put in the center.
   */
  public int joinCooldown;
  /**
   * Set by touching the compact grid and cleared only by case 20; while it is set, the popup is
   * painted and owns all three soft keys.
   */
  private boolean popupVisible;

  public BattleRoomScreen(GameScreen canvas) {
    super(canvas);
    new SpeechBubble(canvas);
    cooldown = 0;
    slotX = new int[slotCount];
    slotY = new int[slotCount];
    // seat positions: outer and inner columns on both sides, two rows
    slotX[0] = 24;
    slotY[0] = canvas.height - 128;
    slotX[1] = canvas.width - 24;
    slotY[1] = canvas.height - 128;
    slotX[2] = 62;
    slotY[2] = canvas.height - 80;
    slotX[3] = canvas.width - 62;
    slotY[3] = canvas.height - 80;
    slotX[4] = 62;
    slotY[4] = canvas.height - 128;
    slotX[5] = canvas.width - 62;
    slotY[5] = canvas.height - 128;
    slotX[6] = 24;
    slotY[6] = canvas.height - 80;
    slotX[7] = canvas.width - 24;
    slotY[7] = canvas.height - 80;
    // Starts from the default loadout, then the position fields below are derived from the screen
    // size.
    resetItemSlots();
    // Right-aligns the compact grid with 18px cells and a 5px margin; with 4 columns it starts
    // 77px from the right edge.
    itemGridX = canvas.width - (BattleItem.columns * 18 + 5);
    itemGridY = canvas.height - (BaseScreen.lineHeight + 42) + 5;
    // Centers a 160px-wide box and shifts it 12px right: on a 240px screen this gives 120 - 80 +
    // 12 = 52.
    popupX = canvas.width / 2 - 80 + 12;
    popupY = canvas.height / 2 - 40;
    (menuPanel = new TextInput()).x = 2;
    menuPanel.y = canvas.height - BaseScreen.commandBarHeight - 25;
    if (GameCanvas.hasPointer) {
      menuPanel.y = canvas.height - BaseScreen.commandBarHeight - 45;
    }
    menuPanel.width = canvas.width - 4;
    menuPanel.height = BaseScreen.commandBarHeight + 2;
    menuPanel.visible = true;
    menuButton = new Command("Menu", this, 2, null);
    chatButton = new Command("Chat", this, 12, null);
    inviteButton = new Command(Strings.getInviteLabel(), this, 13, null);
    viewPlayerButton = new Command(Strings.viewPlayerLabel(), this, 14, null);
    chooseMapButton = new Command(Strings.chooseMapLabel(), this, 15, null);
    findPlayersButton = new Command(Strings.findPlayersLabel(), this, 16, null);
    readyButton = new Command(Strings.readyLabel(), this, 17, null);
    startButton = new Command(Strings.startLabel(), this, 18, null);
    leaveButton = new Command(Strings.leaveRoomLabel(), this, 19, null);
    closePopupButton = new Command(Strings.getBackLabel(), this, 20, null);
    friendsButton = new Command(Strings.friendsLabel(), this, 21, null);
    messagesButton = new Command(Strings.messagesLabel(), this, 22, null);
    selectButton = new Command(Strings.getSelectLabel(), this, 23, null);
    closeItemsButton = new Command(Strings.getBackLabel(), this, 25, null);
    // Defaults only; updateMenus reassigns leftCommand, rightCommand and centerCommand every
    // frame.
    leftCommand = menuButton;
    super.rightCommand = leaveButton;
  }

  static {
    // Reuses images already held by BattleCanvas and Bullet, so those must be loaded before this
    // class initializes. An IOException from one createImage leaves the images after it null.
    try {
      cardImages[0] = BattleCanvas.buttonImages[0];
      cardImages[1] = BattleCanvas.buttonImages[1];
      cardImages[2] = BattleCanvas.buttonImages[2];
      cardImages[3] = BattleCanvas.buttonImages[3];
      cardImages[4] = BattleCanvas.buttonImages[4];
      slotSpriteSheet = BattleCanvas.ringImage;
      floorTile = BattleCanvas.menuBackgroundImage;
      headerImage = Bullet.gunIconImage;
      randomMapImage = Image.createImage("/randomMap.png");
      lineImage = Image.createImage("/map/line.png");
      chatIcon = Image.createImage("/iconChat.png");
    } catch (IOException e) {
      IOException error = e;
      e.printStackTrace();
    }

  }

  /**
   * Installs a new MapChooserScreen as game.inputHandler first. It then loads one preview per map,
   * named after that map's description plus ".png", and then the frame. With three maps it loads
   * three previews and the frame.
   */
  public final void loadImages() {
    game.inputHandler = new MapChooserScreen(game);
    mapImages = new Image[MapObjectManager.mode];
    imageLoader = new ImageLoader(archiveData);

    for (int index = 0; index < MapObjectManager.mode; ++index) {
      mapImages[index] = imageLoader.load((new StringBuffer(String.valueOf(MapObjectManager.descriptions[index]))).append(".png").toString());
    }

    frameImage = imageLoader.load("khungmap.png");
    imageLoader = null;
  }

  /**
   * With 8 cells this leaves [0, 0, 1, 1, -2, -2, -2, -2]; refreshItems later rewrites the last
   * four cells from the shop counts.
   */
  private void resetItemSlots() {
    for (int i = 0; i < itemSlots.length; ++i) {
      itemSlots[i] = -2;
    }

    itemSlots[0] = 0;
    itemSlots[1] = 0;
    itemSlots[2] = 1;
    itemSlots[3] = 1;
  }

  /**
   * The new array is zero-filled by Java, so every one of the itemCount entries is 0.
   */
  public static int[] newItemSlots() {
    int[] result = new int[itemCount];
    result[0] = 0;
    result[1] = 0;
    result[2] = 0;
    result[3] = 0;
    result[4] = 0;
    result[5] = 0;
    return result;
  }

  /**
   * Element-by-element copy, so a caller that changes the result does not change the live loadout.
   */
  public final int[] copyItemSlots() {
    int[] copy = new int[itemSlots.length];

    for (int i = 0; i < copy.length; ++i) {
      copy[i] = itemSlots[i];
    }

    return copy;
  }

  /**
   * The index must already exist in players, because setElementAt does not grow the Vector.
   */
  public final void setPlayer(int index, PlayerRecord record) {
    players.setElementAt(record, index);
  }

  /**
   * Lists every occupied seat except the local one. Choosing an entry runs case 1, which sends
   * that player's id.
   */
  private void showInviteMenu() {
    Vector commands = new Vector();

    for (int index = 0; index < players.size(); ++index) {
      PlayerRecord rec = (PlayerRecord) players.elementAt(index);
      if (rec.iddb != game.levelData.iddb && rec.iddb != -1) {
        commands.addElement(new Command(rec.label, this, 1, rec));
      }
    }

    game.touchHandler.showMenu(commands, 0);
  }

  /**
   * Message 71 has no payload; cleanup runs after send, and a cancelable wait message covers the
   * reply.
   */
  private void sendReadyRequest() {
    MessageSender sender = game.dataStore;
    Message message = new Message((byte) 71);
    sender.channel.send(message);
    message.cleanup();
    game.showCancelable(Strings.getWaitMessage());
  }

  /**
   * Same filtering as showInviteMenu, but the entries run case 26, which asks for the chosen
   * player's pages.
   */
  private void showPlayerMenu() {
    Vector commands = new Vector();

    for (int index = 0; index < players.size(); ++index) {
      PlayerRecord rec = (PlayerRecord) players.elementAt(index);
      if (rec.iddb != game.levelData.iddb && rec.iddb != -1) {
        commands.addElement(new Command(rec.label, this, 26, rec));
      }
    }

    game.touchHandler.showMenu(commands, 0);
  }

  /**
   * Entries run case 27, which refuses to kick a player who is ready.
   */
  private void showKickMenu() {
    Vector commands = new Vector();

    for (int index = 0; index < players.size(); ++index) {
      PlayerRecord rec = (PlayerRecord) players.elementAt(index);
      if (rec.iddb != game.levelData.iddb && rec.iddb != -1) {
        commands.addElement(new Command(rec.label, this, 27, rec));
      }
    }

    game.touchHandler.showMenu(commands, 0);
  }

  private void startBattle() {
    for (int index = 0; index < players.size(); ++index) {
      players.elementAt(index);
    }

    // With less gold than the bet the start is refused with a message and nothing is sent.
    if (betAmount > game.levelData.width) {
      game.showMessage(Strings.notEnoughForBetMessage());
      return;
    }

    game.showCancelable(Strings.getStartMessage());
    // The current loadout goes out before start message 20, so the battle starts with the cells
    // now shown.
    game.dataStore.changeGun(itemSlots);
    MessageSender sender = game.dataStore;
    Message message = new Message((byte) 20);
    sender.channel.send(message);
    message.cleanup();
  }

  /**
   * Sends only when the cooldown has run out and the text is not blank. It then clears the input,
   * shows the line in a bubble at the local seat, and blocks further sends for 30 updateMenus
   * calls.
   */
  private void sendChat() {
    TextInput panel = menuPanel;
    String text = panel.text;
    if (cooldown == 0 && !text.trim().equals("")) {
      menuPanel.setText("");
      game.dataStore.sendName(text);
      showMessage(game.levelData.iddb, text);
      cooldown = 30;
    }
  }

  /**
   * Mode 5 turns on the reversed flag of the current input handler before showing it; any other
   * mode turns it off.
   */
  private void applyRoomSettings() {
    if (mode == 5) {
      game.inputHandler.reversed = true;
    } else {
      game.inputHandler.reversed = false;
    }

    game.inputHandler.show();
  }

  /**
   * After telling the data store, it returns to the minimap when that has items, and otherwise to
   * the main menu.
   */
  private void leaveRoom() {
    game.dataStore.sendReady();
    if (game.minimap.items == null) {
      game.mainMenuScreen.show();
    } else {
      game.minimap.show();
    }
  }

  /**
   * Returns the first seat with that id, or -1; showMessage uses the result without checking it.
   */
  public int indexOfPlayer(int iddb) {
    for (int index = 0; index < players.size(); ++index) {
      PlayerRecord record = (PlayerRecord) players.elementAt(index);
      if (record.iddb == iddb) {
        return index;
      }
    }

    return -1;
  }

  /**
   * A held pointer anywhere in the 300x50 area around the compact grid opens the popup. Inside the
   * popup, a touch at (85, 45) from its corner selects row 1, column 2, which is cell 6. Touching
   * the already highlighted cell runs the center command, which updateMenus makes the select
   * button while the popup is shown.
   */
  public final void updateInput() {
    if (game.pointerHeld) {
      if (game.isPointerInside(itemGridX - 10, itemGridY - 10, 300, 50)) {
        popupVisible = true;
      }

      if (popupVisible && !inventoryOpen && game.isPointerInside(popupX - 10, popupY - 10, 159, 79)) {
        // 4 columns of 40px cells
        int index = (game.touchY - (popupY - 10)) / 40 * 4 + (game.touchX - (popupX - 10)) / 40;
        if (itemCursor != index) {
          itemCursor = index;
        } else {
          centerCommand.execute();
        }
      }
    }

    if (inventoryOpen) {
      itemPanel.handleInput();
    }

    // Vertical keys move by half of itemCount (4 with 8 cells), that is by one row, and clamp at
    // the ends. Horizontal keys step by one and wrap.
    if (game.keyDown[2]) {
      if (!inventoryOpen) {
        itemCursor -= itemCount / 2;
        if (itemCursor < 0) {
          itemCursor = 0;
        }
      }
    } else if (game.keyDown[8]) {
      if (!inventoryOpen) {
        itemCursor += itemCount / 2;
        if (itemCursor > itemCount - 1) {
          itemCursor = itemCount - 1;
        }
      }
    } else if (game.keyDown[4]) {
      if (!inventoryOpen) {
        --itemCursor;
        if (itemCursor < 0) {
          itemCursor = itemCount - 1;
        }
      }
    } else if (game.keyDown[6] && !inventoryOpen) {
      ++itemCursor;
      // Right walks on into the next row and wraps from the last cell to 0, mirroring left.
      if (itemCursor > itemCount - 1) {
        itemCursor = 0;
      }
    }

    // This square covers the chat icon that paint draws at (30, 10) on pointer devices.
    if (game.pointerHeld && game.isPointerInside(30, 0, 50, 50)) {
      menuPanel.activate();
    }

    // refreshItems runs after the base input on every frame, so the loadout is rebuilt from the
    // shop counts each time.
    super.updateInput();
    refreshItems();
  }

  public final void updateMenus() {
    // Both cooldowns count frames by being decremented once per call here.
    if (joinCooldown > 0) {
      --joinCooldown;
    }

    if (cooldown > 0) {
      --cooldown;
    }

    TextInput panel = menuPanel;
    // An empty chat line means the lobby keys; the else branch gives the keys to the chat line.
    if (panel.text.equals("")) {
      leftCommand = menuButton;
      super.rightCommand = leaveButton;
      // Guests get ready, or start in mode 7; the label reads not-ready while their own record is
      // active.
      if (ownerId != game.levelData.iddb) {
        if (mode != 7) {
          super.rightCommand = readyButton;
        } else {
          super.rightCommand = startButton;
        }

        readyButton.label = Strings.readyLabel();

        for (int index = 0; index < players.size(); ++index) {
          PlayerRecord record = (PlayerRecord) players.elementAt(index);
          if (record.iddb == game.levelData.iddb && record.active) {
            readyButton.label = Strings.notReadyLabel();
            if (joinCooldown == 0) {
              centerCommand = readyButton;
            } else {
              centerCommand = null;
            }
          }
        }
      } else {
        super.rightCommand = startButton;
        startButton.label = Strings.startLabel();
      }

      // This runs after the owner branch above and overrides the center command chosen there, so a
      // non-owner whose own record is active gets no center command and everyone else gets the
      // select button. It relies on selectedIndex already pointing at a valid roster entry.
      if (ownerId != game.levelData.iddb && ((PlayerRecord) players.elementAt(selectedIndex)).active) {
        centerCommand = null;
      } else {
        centerCommand = selectButton;
      }

      // The open inventory first clears both soft keys, then puts its back button on the right.
      // The item popup, checked last, has the final say over both.
      if (inventoryOpen) {
        super.rightCommand = null;
        leftCommand = null;
      }

      if (inventoryOpen) {
        super.rightCommand = closeItemsButton;
      }

      if (popupVisible) {
        centerCommand = selectButton;
        super.rightCommand = closePopupButton;
        leftCommand = null;
      }
    } else {
      // The center sends the typed line (code 12), and the right key is whatever command the text
      // panel exposes.
      centerCommand = chatButton;
      super.rightCommand = menuPanel.command;
    }

    // itemPanel.update is called unconditionally, so itemPanel has to be assigned before the first
    // frame.
    menuPanel.update();
    itemPanel.update();
    game.renderer.update();
  }

  public final void paint(Graphics g) {
    BaseScreen.drawFrame(g, game);

    // Tiles the floor in 32px steps across the full width, 111px above the bottom.
    for (int x = 0; x < game.width; x += 32) {
      g.drawImage(floorTile, x, game.height - 96 - 15, 0);
    }

    game.renderer.paint(g);
    int index;
    // On pointer devices the seat area is drawn 20px higher; it is translated back after the
    // decorations.
    if (GameCanvas.hasPointer) {
      g.translate(0, -15);
      g.translate(0, -5);
    }

    g.setColor(12965614);
    g.fillRect(0, game.height - 96, game.width, 45);

    // Tiles the 33x8 strip taken from row 16 of lineImage along the top edge of the seat panel.
    for (index = 0; index < game.width / lineImage.getWidth(); ++index) {
      g.drawRegion(lineImage, 0, 16, 33, 8, 0, (index + 1) * 33, game.height - 96, 0);
    }

    g.fillRect(0, game.height - 68, game.width, 68);
    g.fillRect(0, game.height - 96 - 12, 75, 45);
    g.fillRect(game.width - 75, game.height - 96 - 12, 75, 45);
    g.setColor(6985149);
    g.drawRect(-1, game.height - 96 - 12, 76, 45);
    g.drawRect(game.width - 76, game.height - 96 - 12, 76, 45);
    g.setColor(9289);
    g.drawLine(76, game.height - 96 - 12, 76, game.height - 96 + 33);
    g.drawLine(game.width - 77, game.height - 96 - 12, game.width - 77, game.height - 96 + 33);

    for (index = 0; index < game.width; ++index) {
      g.drawRegion(lineImage, 0, 16, 33, 8, 0, index * 33, game.height - 68, 0);
    }

    g.setColor(6985149);
    g.drawLine(0, game.height - 60, game.width, game.height - 60);

    for (index = 0; index < 2; ++index) {
      g.drawRegion(lineImage, 0, 16, 33, 8, 0, index * 33, game.height - 96 - 20, 0);
      g.drawRegion(lineImage, 0, 16, 33, 8, 0, game.width - index * 33, game.height - 96 - 20, 24);
    }

    g.drawRegion(lineImage, 0, 0, 33, 8, 0, 66, game.height - 96 - 20, 0);
    g.drawRegion(lineImage, 0, 8, 33, 8, 0, game.width - 66, game.height - 96 - 20, 24);
    // Clears the vertical translation so the seat positions are measured from the real screen top
    // again.
    g.translate(0, -g.getTranslateY());
    if (GameCanvas.hasPointer) {
      g.translate(0, -15);
    }

    PlayerRecord rec;
    // Reads seats 0 to 7 directly, so players must hold at least eight records here. Odd seats are
    // on the right and use the flipped pose, and even seats use the team A font.
    if (mode != 7) {
      for (index = 0; index < 8; ++index) {
        rec = (PlayerRecord) players.elementAt(index);
        if (rec.iddb != -1) {
          boolean flip = index % 2 != 0;
          Gunner.drawItem(rec.kind, 5, slotX[index] + (flip ? -2 : 2), slotY[index] + (GameCanvas.hasPointer ? 8 : 13), flip ? 0 : 2, rec.pathA, g);
          if (rec.image != null) {
            g.drawImage(rec.image, slotX[index] - 18, slotY[index] - (BaseScreen.lineHeight - 4), 0);
          }

          drawSlotIcon(rec.stage, slotX[index], slotY[index] - 15, 3, g);
          (index % 2 == 0 ? FontSet.teamAFont : FontSet.teamBFont).drawString(g, rec.label, slotX[index], slotY[index] + 15, 2);
          // A ready guest shows "ok" above the seat; the host shows the host label in the same
          // place instead.
          if (rec.active && rec.iddb != ownerId) {
            FontSet.mainFont.drawString(g, "ok", slotX[index], slotY[index] - 32, 2);
          }

          if (rec.iddb == ownerId) {
            FontSet.mainFont.drawString(g, Strings.getHostLabel(), slotX[index], slotY[index] - 32, 2);
          }
        }
      }
    } else {
      for (index = 0; index < players.size(); ++index) {
        rec = (PlayerRecord) players.elementAt(index);
        if (rec.iddb != -1) {
          boolean flip = index % 2 != 0;
          Gunner.drawItem(rec.kind, 5, slotX[0] + (flip ? -2 : 2), slotY[0] + (GameCanvas.hasPointer ? 8 : 13), flip ? 0 : 2, rec.pathA, g);
          if (rec.image != null) {
            g.drawImage(rec.image, slotX[0] - 18, slotY[0] - (BaseScreen.lineHeight - 4), 0);
          }

          drawSlotIcon(rec.stage, slotX[0], slotY[0] - 15, 3, g);
          (index % 2 == 0 ? FontSet.teamAFont : FontSet.teamBFont).drawString(g, rec.label, slotX[0], slotY[0] + 15, 2);
          if (rec.active && rec.iddb != ownerId) {
            FontSet.mainFont.drawString(g, "ok", slotX[0], slotY[0] - 32, 2);
          }

          if (rec.iddb == ownerId) {
            FontSet.mainFont.drawString(g, Strings.getHostLabel(), slotX[0], slotY[0] - 32, 2);
          }
        }
      }
    }

    // The bonus index counts back from the end of sequenceData. For example, length 10, 3 maps and
    // map 1 give 10 - (3 - 1) = 8. The sprite shows frame 0 when frameCount % 10 is 6 to 9 and
    // frame 1 otherwise, and any failure just skips it.
    if (game.height > 220) {
      try {
        if (mode == 5) {
          index = sequenceData.length - (MapObjectManager.mode - cursorIndex);
          Gunner.drawItem(bonusTable[index], GameCanvas.frameCount % 10 > 5 ? 0 : 1, game.width / 2, game.height - 95 - (GameCanvas.hasPointer ? 4 : 0), 2, null, g);
        }
      } catch (Exception e) {}
    }

    g.translate(0, -g.getTranslateY());

    try {
      // Header layouts. On short, narrow screens it shows three centered text lines. On short,
      // wide screens it shows text beside a framed preview. On tall screens the text moves lower
      // and the preview is drawn further down, after the loadout.
      if (game.height < 300) {
        if (game.width <= 300) {
          FontSet.mainFont.drawString(g, (new StringBuffer(String.valueOf(Strings.getStatusLabel()))).append(": ").append(rank).toString(), game.halfWidth, 10, 2);
          FontSet.mainFont.drawString(g, game.minimap.title, game.halfWidth, 25, 2);
          FontSet.mainFont.drawString(g, (new StringBuffer(String.valueOf(cursorIndex + 1))).append(". ").append(MapObjectManager.labels[cursorIndex]).toString(), game.halfWidth, 40, 2);
        } else {
          g.setColor(16777215);
          g.fillRect(game.halfWidth - 88, 13, 76, 46);

          try {
            FontSet.mainFont.drawString(g, (new StringBuffer(String.valueOf(Strings.getStatusLabel()))).append(": ").append(rank).toString(), game.halfWidth, 12, 0);
            FontSet.mainFont.drawString(g, game.minimap.title, game.halfWidth, 27, 0);
            FontSet.mainFont.drawString(g, (new StringBuffer(String.valueOf(cursorIndex + 1))).append(". ").append(MapObjectManager.labels[cursorIndex]).toString(), game.halfWidth, 42, 0);
            // An exception from a missing array or an index out of range drops to the catch, which
            // draws randomMapImage in place of the preview.
            if (mapImages[cursorIndex] != null) {
              g.drawImage(mapImages[cursorIndex], game.halfWidth - 50, 36, 3);
            }
          } catch (Exception e) {
            g.drawImage(randomMapImage, game.halfWidth - 50, 36, 3);
          }

          g.drawImage(frameImage, game.halfWidth - 50, 36, 3);
          if (betAmount != 0) {
            FontSet.mainFont.drawString(g, (new StringBuffer(String.valueOf(betAmount))).append(Strings.getUnitSuffix()).toString(), game.width / 2, 65, 3);
          }
        }

        // On very narrow screens the bet is drawn separately at y 60, because the narrow branch
        // above has no bet line.
        if (game.width < 200 && betAmount != 0) {
          FontSet.mainFont.drawString(g, (new StringBuffer(String.valueOf(betAmount))).append(Strings.getUnitSuffix()).toString(), game.width / 2, 60, 3);
        }
      } else {
        FontSet.mainFont.drawString(g, (new StringBuffer(String.valueOf(Strings.getStatusLabel()))).append(": ").append(rank).toString(), game.halfWidth, 85, 2);
        FontSet.mainFont.drawString(g, game.minimap.title, game.halfWidth, 100, 2);
        if (betAmount != 0) {
          FontSet.mainFont.drawString(g, (new StringBuffer(String.valueOf(betAmount))).append(Strings.getUnitSuffix()).toString(), game.width / 2, 120, 3);
        }
      }

      // Local player stats: score after "Lvl", width with the unit suffix (both arms of the choice
      // build the same text), and delay beside the coin.
      rec = game.levelData;
      String levelText = game.width >= 200 ? (new StringBuffer(String.valueOf(rec.width))).append(Strings.getUnitSuffix()).toString() : (new StringBuffer(String.valueOf(rec.width))).append(Strings.getUnitSuffix()).toString();
      FontSet.titleFont.drawString(g, (new StringBuffer("Lvl ")).append(rec.score).append("  ").append(levelText).toString(), 6, game.height - BaseScreen.lineHeight - 35, 0);
      StatusBar.drawStatus(g, 5, game.height - BaseScreen.lineHeight - 20, game);
      if (game.width > 200) {
        // Centers the coin between x 105 and the grid; with itemGridX at 163 it sits at 105 + 29 =
        // 134.
        int coinX = 105 + (itemGridX - 105) / 2;
        g.drawImage(BaseScreen.coinImage, coinX, game.height - BaseScreen.lineHeight - 26, 3);
        FontSet.mainFont.drawString(g, String.valueOf(rec.delay), coinX, game.height - BaseScreen.lineHeight - 17, 3);
      }
    } catch (Exception e) {
      Exception err = e;
      e.printStackTrace();
    }

    paintBottomSlots(g, itemGridX, itemGridY);
    // Tall screens draw the preview here and show "Unknow" when it cannot be read.
    if (game.height > 300) {
      g.setColor(16777215);
      g.fillRect(game.halfWidth - 38, 13, 76, 46);

      try {
        if (mapImages[cursorIndex] != null) {
          g.drawImage(mapImages[cursorIndex], game.halfWidth, 36, 3);
          FontSet.mainFont.drawString(g, (new StringBuffer(String.valueOf(cursorIndex + 1))).append(". ").append(MapObjectManager.labels[cursorIndex]).toString(), game.halfWidth, 70, 2);
        }
      } catch (Exception e) {
        g.drawImage(randomMapImage, game.halfWidth, 36, 3);
        FontSet.mainFont.drawString(g, "Unknow", game.halfWidth, 70, 2);
      }

      g.drawImage(frameImage, game.halfWidth, 36, 3);
    }

    if (popupVisible) {
      paintTopSlots(g, popupX, popupY);
    }

    int panelX;
    int panelY;
    // The shift binds more loosely than the subtraction, so panelX is (width - itemPanel.width) /
    // 2, which centers the panel.
    if (inventoryOpen) {
      panelX = game.width - itemPanel.width >> 1;
      panelY = (game.height - BaseScreen.lineHeight) / 2 - 80;
      BaseScreen.drawFrame(g, panelY, GameCanvas.hasPointer ? 4 : 3, GameCanvas.hasPointer ? 138 : 118, Strings.getPanelTitle(), game);
      itemPanel.drawItems(panelX, panelY + 25, g, game.effectLayer.getQuantities(), game);
      FontSet.titleFont.drawString(g, game.effectLayer.getItem(itemPanel.selectedIndex).name, game.width / 2, panelY + (GameCanvas.hasPointer ? 115 : 95), 3);
    }

    // Translation and clip are reset before the overlays, so the chat line, the icon and the base
    // screen's drawing land in screen coordinates on top of everything above.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(0, 0, game.width, game.height);
    if (!menuPanel.getText().equals("")) {
      menuPanel.paint(g);
    }

    if (GameCanvas.hasPointer) {
      g.drawImage(chatIcon, 30, 10, 0);
    }

    super.paint(g);
  }

  /**
   * Each icon is a 12x12 cell in one column of the sheet, so kind 3 reads from y 36. Any
   * exception, such as a kind beyond the sheet, is swallowed and nothing is drawn.
   */
  public static void drawSlotIcon(byte kind, int x, int y, int frame, Graphics g) {
    try {
      g.drawRegion(slotSpriteSheet, 0, kind * 12, 12, 12, 0, x, y, frame);
    } catch (Exception e) {
    }

  }

  /**
   * Sends one request per record, with no filtering of empty seats or repeated clans. The angle
   * value is cast to a byte before it is sent; setIcon fills in the replies.
   */
  public final void sendPlayerUpdates() {
    for (int index = 0; index < players.size(); ++index) {
      PlayerRecord rec = (PlayerRecord) players.elementAt(index);
      game.dataStore.requestBidImage((byte) rec.angle);
    }

  }

  /**
   * The last four cells belong to shop items 12 to 15; with 8 cells, cell 4 is item 12 and cell 7
   * is item 15. Each of these cells becomes -2 when the item is owned and -1 when it is not. Other
   * cells whose item count is zero become -2. The method then clears the battle's per-turn state.
   */
  public final void refreshItems() {
    super.refreshItems();
    ShopScreen shop = game.effectLayer;
    int[] items = itemSlots;
    ShopScreen shopRef = shop;
    if (shop.getItem(12).count > 0) {
      items[items.length - 4] = -2;
    } else {
      items[items.length - 4] = -1;
    }

    if (shopRef.getItem(13).count > 0) {
      items[items.length - 3] = -2;
    } else {
      items[items.length - 3] = -1;
    }

    if (shopRef.getItem(14).count > 0) {
      items[items.length - 2] = -2;
    } else {
      items[items.length - 2] = -1;
    }

    if (shopRef.getItem(15).count > 0) {
      items[items.length - 1] = -2;
    } else {
      items[items.length - 1] = -1;
    }

    for (int index = 0; index < items.length; ++index) {
      if (items[index] >= 0 && shopRef.getItem(items[index]).count <= 0) {
        items[index] = -2;
      }

      if (index == items.length - 1 && shopRef.getItem(15).count <= 0) {
        items[index] = -1;
      } else if (index == items.length - 2 && shopRef.getItem(14).count <= 0) {
        items[index] = -1;
      } else if (index == items.length - 3 && shopRef.getItem(13).count <= 0) {
        items[index] = -1;
      } else if (index == items.length - 4 && shopRef.getItem(12).count <= 0) {
        items[index] = -1;
      }
    }

    itemSlots = items;
    // Clears the done flag of the active unit only when the unit array and that entry exist.
    if (game.mapLayer.unitManager.players != null && game.mapLayer.unitManager.players[game.mapLayer.activeUnit] != null) {
      ((Gunner) game.mapLayer.unitManager.players[game.mapLayer.activeUnit]).actionDone = false;
    }

    BattleCanvas battle;
    if ((battle = game.mapLayer).bulletTracker != null) {
      battle.bulletTracker = null;
    }

    if (battle.snowSystem != null) {
      battle.snowSystem = null;
    }

    if (battle.turnController != null) {
      battle.turnController = null;
    }

  }

  /**
   * The popup grid uses 40px cells; counts for items 12 to 15 are drawn 52px down at x offsets 9,
   * 49, 89 and 129.
   */
  private void paintTopSlots(Graphics g, int x, int y) {
    BaseScreen.drawFrame(g, popupY - 40, 4, 120, Strings.getPanelTitle(), game);
    int select = !inventoryOpen ? itemCursor : -1;
    BattleItem.draw(g, itemSlots, select, x, y, true, null);

    for (int index = 0; index < itemSlots.length; ++index) {
      if (index == itemSlots.length - 1) {
        drawCount(game.effectLayer.getItem(15).count, x + 120 + 9, y + 52, g);
      }

      if (index == itemSlots.length - 2) {
        drawCount(game.effectLayer.getItem(14).count, x + 80 + 9, y + 52, g);
      }

      if (index == itemSlots.length - 3) {
        drawCount(game.effectLayer.getItem(13).count, x + 40 + 9, y + 52, g);
      }

      if (index == itemSlots.length - 4) {
        drawCount(game.effectLayer.getItem(12).count, x + 9, y + 52, g);
      }
    }

  }

  private void paintBottomSlots(Graphics g, int x, int y) {
    int select = !inventoryOpen ? itemCursor : -1;
    BattleItem.draw(g, itemSlots, select, x, y, false, null);

    // The compact grid uses 18px cells, matching the width reserved for itemGridX.
    for (int index = 0; index < itemSlots.length; ++index) {
      if (index == itemSlots.length - 1) {
        drawCount(game.effectLayer.getItem(15).count, x + 54 + 9, y + 28, g);
      }

      if (index == itemSlots.length - 2) {
        drawCount(game.effectLayer.getItem(14).count, x + 36 + 9, y + 28, g);
      }

      if (index == itemSlots.length - 3) {
        drawCount(game.effectLayer.getItem(13).count, x + 18 + 9, y + 28, g);
      }

      if (index == itemSlots.length - 4) {
        drawCount(game.effectLayer.getItem(12).count, x + 9, y + 28, g);
      }
    }

  }

  /**
   * All counts use the team B font, left-anchored.
   */
  private static void drawCount(int value, int x, int y, Graphics g) {
    FontSet.teamBFont.drawString(g, String.valueOf(value), x, y, 0);
  }

  /**
   * Returns an empty string when no seat has that id.
   */
  public final String getPlayerName(int iddb) {
    for (int index = 0; index < players.size(); ++index) {
      PlayerRecord record = (PlayerRecord) players.elementAt(index);
      if (record.iddb == iddb) {
        return record.label;
      }
    }

    return "";
  }

  /**
   * Keeps the caller's Vector as the roster. selectedIndex changes only when the local id is
   * found; otherwise it keeps its old value.
   */
  public final void setRoomState(int owner, int entry, Vector roster) {
    betAmount = entry;
    players = roster;
    setOwner(owner);

    for (int index = 0; index < roster.size(); ++index) {
      PlayerRecord record = (PlayerRecord) roster.elementAt(index);
      if (record.iddb == game.levelData.iddb) {
        selectedIndex = index;
        break;
      }
    }

  }

  /**
   * Marks the new owner active but leaves the previous owner's flag as it was.
   */
  public final void setOwner(int owner) {
    ownerId = owner;

    for (int index = 0; index < players.size(); ++index) {
      PlayerRecord rec = (PlayerRecord) players.elementAt(index);
      if (rec.iddb == ownerId) {
        rec.active = true;
      }
    }

  }

  /**
   * The speaker must be seated; with an unknown id, indexOfPlayer returns -1 and slotX[-1] throws.
   */
  public final void showMessage(int owner, String text) {
    int slot = indexOfPlayer(owner);
    SpeechBubble popup = new SpeechBubble(game);
    popup.show(90, slotX[slot], slotY[slot] - 10, text);
  }

  /**
   * Clears the seat in place instead of removing it, so the other seats keep their indices and
   * positions and paint still finds eight records.
   */
  public final void removePlayer(int iddb) {
    for (int index = 0; index < players.size(); ++index) {
      PlayerRecord rec = (PlayerRecord) players.elementAt(index);
      if (rec.iddb == iddb) {
        rec.iddb = -1;
        rec.label = "";
        rec.active = false;
      }
    }

  }

  /**
   * Afterwards only the owner's records are active; every other seat is cleared.
   */
  public final void markReady() {
    for (int index = 0; index < players.size(); ++index) {
      PlayerRecord rec = (PlayerRecord) players.elementAt(index);
      if (rec.iddb == ownerId) {
        rec.active = true;
      } else {
        rec.active = false;
      }
    }

  }

  /**
   * A new bet clears every ready flag, the owner's included.
   */
  public final void resetReady(int amount) {
    betAmount = amount;

    for (int index = 0; index < players.size(); ++index) {
      ((PlayerRecord) players.elementAt(index)).active = false;
    }

  }

  /**
   * Typed keys feed the chat line only while no dialog is open; cases 4, 5 and 8 set activeDialog
   * to stop this.
   */
  public final void handleKey(int key) {
    if (game.activeDialog == null) {
      menuPanel.keyPressed(key);
    }

    super.handleKey(key);
  }

  public final void handleMenuAction(int command, Object data) {
    int index;
    Vector commands;
    PlayerRecord rec;
    MessageSender sender;
    Message message;
    String name;
    switch (command) {
      case 1:
        game.dataStore.sendTargetId(((PlayerRecord) data).iddb);
        game.showCancelable(Strings.getWaitMessage());
        break;
      // The main menu. The host gets map, find-players and settings entries. Invite appears for
      // the host or a guest who is not ready. index serves as a flag that another seat is
      // occupied, which gates the view, kick and players entries.
      case 2:
        commands = new Vector();
        if (ownerId == game.levelData.iddb) {
          commands.addElement(chooseMapButton);
          commands.addElement(findPlayersButton);
        }

        Command settings = new Command(Strings.getSettingsLabel(), this, 3, null);
        if (!((PlayerRecord) players.elementAt(selectedIndex)).active || ownerId == game.levelData.iddb) {
          commands.addElement(inviteButton);
        }

        if (ownerId == game.levelData.iddb) {
          commands.addElement(settings);
        }
        index = 0;

        for (int i = 0; i < players.size(); ++i) {
          PlayerRecord player = (PlayerRecord) players.elementAt(i);
          if (player.iddb != game.levelData.iddb && player.iddb != -1) {
            index = 1;
            break;
          }
        }

        if (index != 0) {
          commands.addElement(viewPlayerButton);
        }

        if (index != 0 && ownerId == game.levelData.iddb) {
          commands.addElement(new Command("Kick..", this, 10, null));
        }

        if (index != 0) {
          commands.addElement(new Command(Strings.getPlayersLabel(), this, 11, null));
        }

        commands.addElement(friendsButton);
        commands.addElement(messagesButton);
        // These two use game as their handler with its codes 3 and 4, unlike friendsButton and
        // messagesButton, which come back here as 21 and 22.
        commands.addElement(new Command(Strings.friendsLabel(), game, 3, null));
        commands.addElement(new Command(Strings.messagesLabel(), game, 4, null));
        commands.addElement(leaveButton);
        game.touchHandler.showMenu(commands, 0);
        break;
      case 3:
        commands = new Vector();
        commands.addElement(new Command(Strings.setBetLabel(), this, 4, null));
        commands.addElement(new Command(Strings.roomPasswordTitle(), this, 5, null));
        commands.addElement(new Command(Strings.teamSizeTitle(), this, 7, null));
        commands.addElement(new Command(Strings.getRoomNameTitle(), this, 8, null));
        game.touchHandler.showMenu(commands, 0);
        break;
      // Opens the shared input dialog, whose confirmation comes back as case 28.
      case 4:
        BattleRoomScreen self = this;
        self.game.toolbarA.open(Strings.betAmountTitle(), self, 28, null, self.game, 0, null, 1);
        self.game.activeDialog = self.game.toolbarA;
        break;
      case 5:
        game.toolbarA.open(Strings.roomPasswordTitle(), this, 6, null, game, 0, null, 3);
        game.activeDialog = game.toolbarA;
        break;
      // Message 18 carries the entered password as UTF. A failure while writing is ignored, and
      // the message is sent anyway.
      case 6:
        sender = game.dataStore;
        name = game.toolbarA.inputField.getText();
        message = new Message((byte) 18);
        try {
          message.writer().writeUTF(name);
        } catch (IOException e) {
        }
        sender.channel.send(message);
        message.cleanup();
        game.showMessage(Strings.getPasswordSetMessage());
        break;
      // Each choice returns as case 29 with the team size as an Integer.
      case 7:
        self = this;
        Vector cmds;
        (cmds = new Vector()).addElement(new Command("4 vs 4", self, 29, new Integer(4)));
        cmds.addElement(new Command("3 vs 3", self, 29, new Integer(3)));
        cmds.addElement(new Command("2 vs 2", self, 29, new Integer(2)));
        cmds.addElement(new Command("1 vs 1", self, 29, new Integer(1)));
        self.game.touchHandler.showMenu(cmds, 0);
        break;
      case 8:
        game.toolbarA.open(Strings.getRoomNameTitle(), this, 9, null, game, 0, null, 0);
        game.activeDialog = game.toolbarA;
        break;
      // A blank room name is ignored. Otherwise it sends message 54 and changes the local title at
      // once.
      case 9:
        if (!game.toolbarA.inputField.getText().equals("")) {
          String text = game.toolbarA.inputField.getText();
          sender = game.dataStore;
          name = text;
          message = new Message((byte) 54);
          try {
            message.writer().writeUTF(name);
          } catch (IOException e) {
          }
          sender.channel.send(message);
          message.cleanup();
          game.minimap.title = text;
          game.showMessage(Strings.getRoomNameSetMessage());
          break;
        }
        break;
      case 10:
        showKickMenu();
        break;
      case 11:
        showInviteMenu();
        break;
      case 12:
        sendChat();
        break;
      case 13:
        sendReadyRequest();
        break;
      case 14:
        showPlayerMenu();
        break;
      case 15:
        applyRoomSettings();
        break;
      case 16:
        game.dataStore.sendFlagAndInt(true, -1);
        game.showMessage(Strings.getWaitMessage());
        break;
      // Joining means the local record is not active yet. Only a join checks the bet against
      // levelData.width, starts the 30-frame cooldown and sends the loadout before the new state.
      // Un-readying skips all three.
      case 17:
        if (joinCooldown == 0) {
          boolean joining;
          if (joining = !((PlayerRecord) players.elementAt(selectedIndex)).active) {
            if (game.levelData.width < betAmount) {
              game.showMessage(Strings.notEnoughForBetMessage());
              break;
            }

            joinCooldown = 30;
          }

          game.showCancelable(Strings.getWaitMessage());
          if (joining) {
            game.dataStore.changeGun(itemSlots);
          }

          game.dataStore.sendReadyState(joining);
        }
        break;
      case 18:
        startBattle();
        break;
      // A guest who is ready must un-ready before leaving; the host can always leave.
      case 19:
        rec = (PlayerRecord) players.elementAt(selectedIndex);
        if (rec.active && rec.iddb != ownerId) {
          game.showMessage(Strings.getNotReadyMessage());
          break;
        }

        leaveRoom();
        break;
      case 20:
        popupVisible = false;
        break;
      case 21:
        game.dataStore.sendRefresh();
        game.showCancelable(Strings.getWaitMessage());
        break;
      case 22:
        game.actionRouter.setHandler(this);
        break;
      // A -1 cell is refused. The first press opens the inventory. With the inventory open, an
      // active item that is owned or unlocked and below maxLevel is placed in the cursor's cell
      // and closes the panel. An active item at maxLevel shows the cost text, and an item not
      // owned shows a message.
      case 23:
        if (itemSlots[itemCursor] == -1) {
          game.showMessage(Strings.getNoItemMessage());
          break;
        }

        game.effectLayer.setCounts(itemSlots);
        BattleItem item = game.effectLayer.getItem(itemPanel.selectedIndex);
        if (inventoryOpen && !item.passive) {
          if (item.count > 0 || item.unlocked) {
            if (item.level < item.maxLevel) {
              itemSlots[itemCursor] = item.itemId;
              inventoryOpen = false;
            } else {
              game.showMessage((new StringBuffer(String.valueOf(Strings.getCostPrefix()))).append(item.maxLevel).append(Strings.getCostSuffix()).toString());
            }
            break;
          }

          game.showMessage(Strings.itemNotOwnedMessage());
          break;
        }

        inventoryOpen = true;
        break;
      // Wraps within slotLimit: with the default 3, map 0 steps back to 2.
      case 24:
        if (cursorIndex > 0) {
          --cursorIndex;
        } else {
          cursorIndex = (byte) (slotLimit - 1);
        }
        break;
      // The inventory's back button shares this code, so when the inventory is open this press
      // only closes it instead of advancing the map. With the default limit of 3, map 2 advances
      // to 0.
      case 25:
        if (inventoryOpen) {
          inventoryOpen = false;
        } else {
          if (cursorIndex < slotLimit - 1) {
            ++cursorIndex;
          } else {
            cursorIndex = (byte) 0;
          }
        }
        break;
      case 26:
        rec = (PlayerRecord) data;
        game.dataStore.requestPageList(rec.iddb);
        game.showCancelable((new StringBuffer(String.valueOf(Strings.getTargetPrefix()))).append(" ").append(rec.label).toString());
        break;
      case 27:
        if (((PlayerRecord) data).active) {
          game.showMessage(Strings.getAlreadyReadyMessage());
        } else {
          game.dataStore.kickPlayer(((PlayerRecord) data).iddb);
        }
        break;
      // A negative number leaves the dialog open, and text that is not a number is caught and
      // ignored. A bet above levelData.width is refused after the dialog closes. Otherwise the bet
      // is sent and every local ready flag is cleared. The return statements leave the whole
      // method.
      case 28:
        try {
          int levelValue;
          if ((levelValue = Integer.parseInt(game.toolbarA.inputField.getText())) >= 0) {
            game.clearDialog();
            if (levelValue > game.levelData.width) {
              game.showMessage((new StringBuffer(String.valueOf(Strings.maxBetPrefix()))).append(game.levelData.width).toString());
              return;
            }

            game.dataStore.sendValue(levelValue);

            for (index = 0; index < players.size(); ++index) {
              ((PlayerRecord) players.elementAt(index)).active = false;
            }

            return;
          }
          break;
        } catch (Exception e) {
          break;
        }
      // Sends the total number of players, twice the team size: "3 vs 3" sends 6.
      case 29:
        sender = game.dataStore;
        int totalPlayers = ((Integer) data).intValue() << 1;
        message = new Message((byte) 56);
        try {
          message.writer().writeByte(totalPlayers);
        } catch (Exception e) {
        }
        sender.channel.send(message);
        message.cleanup();
        break;
    }

  }

  /**
   * True only while this screen is the game's current screen.
   */
  public final boolean isOpen() {
    return game.currentScreen == this;
  }

  /**
   * Updates every seat with that id, so a duplicate id would be updated at each of its seats.
   */
  public final void setRowFlag(boolean isActive, int iddb) {
    for (int index = 0; index < players.size(); ++index) {
      PlayerRecord rec = (PlayerRecord) players.elementAt(index);
      if (rec.iddb == iddb) {
        rec.active = isActive;
      }
    }

  }

  /**
   * The owner's map choice from the map chooser (message 75) as the server passes it on to the
   * room: the map index shown in the header and the preview.
   */
  public final void updateRow(int iddb, byte mapIndex) {
    cursorIndex = mapIndex;
  }

  /**
   * The clan icon asked for by sendPlayerUpdates: every seat of that clan shows it.
   */
  public final void setIcon(short clanId, Image icon) {
    // Matches by the same angle field that sendPlayerUpdates sent.
    for (int index = 0; index < players.size(); ++index) {
      PlayerRecord rec = (PlayerRecord) players.elementAt(index);
      if (rec.angle == clanId) {
        rec.image = icon;
      }
    }

  }
}
