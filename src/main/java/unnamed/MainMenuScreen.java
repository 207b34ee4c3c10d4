/*
 * Runs the main menu as a panel that grows open, takes a choice, and shrinks shut before acting on
 * it. There are three list levels: the main list, a sub-menu picked by main row, and a level-2
 * list opened from sub-menu groups 0 and 5. menuLevel, menuGroup and itemX (whose length is the
 * row count) tell input, update and paint which list is shown. handleInput moves the selection or
 * calls startClosing, and onAction turns command and dialog callbacks into the same close or into
 * further dialog steps. update animates the panel each frame and, once the panel is shut,
 * dispatches the choice to setMenu, another screen or a server request. Scrolling is split between
 * scrollTarget, set by key moves and drags, and scrollY, eased toward it each frame.
 */
package unnamed;

import coreLG.TerrainMidlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

/**
 * Main menu and sub-menu system with scrolling list support.
 * Supports both keyboard and touch navigation.
 */
public final class MainMenuScreen extends BaseScreen implements ActionHandler {
   /**
    * Index of the highlighted row in the current list, kept within 0 to itemX.length - 1 by the
    * wrap and clamp code in handleInput.
    */
   private int selectedIndex = 0;
   public static String eventTitle = "S\u1ef0 KI\u1ec6N";
   public static String firstLinkUrl;
   public static String secondLinkUrl;
   private int panelTop;
   private int panelHeight;
   private int panelTargetHeight;
   /**
    * Indexed by main-menu row for the level-1 lists (0, 1 and 5) and by the fixed slots 6 and 7
    * for the level-2 lists.
    */
   public static String[][] subMenus;
   /**
    * 0 is the main list, 1 a sub-menu, and 2 a list opened from a sub-menu.
    */
   private int menuLevel;
   /**
    * Set only by setMenu at level 1, so at level 2 it still names the sub-menu the list came from,
    * and going back to level 0 uses it to reselect that main row.
    */
   private int menuGroup;
   public static boolean listRequestPending;
   public static String[] mainMenu;
   private int[] itemX;
   private Command backCommand;
   private Command exitCommand;
   private int rowHeight;
   private int listTop;
   private int visibleRows;
   /**
    * While either animation flag is set, handleInput ignores all input.
    */
   private boolean closing = false;
   private boolean opening = false;
   /**
    * Set by startClosing: true runs the selection once the panel has shrunk, and false steps back
    * one level.
    */
   private boolean confirmSelection;
   /**
    * True when a selection hands control to another screen, dialog or server reply; the panel is
    * then neither painted nor reopened until show or startOpening clears it.
    */
   private boolean hidden;
   public static boolean pendingLoad;
   /**
    * scrollTarget is where the list should be and scrollY is where it is drawn; updateScroll moves
    * the second toward the first each frame.
    */
   private int scrollTarget;
   private int scrollY;
   /**
    * Holds the sixteenths of a pixel not yet applied to scrollY, always 0 to 15 between frames.
    */
   private int scrollAccumulator;
   private int scrollStep;
   /**
    * Largest scrollTarget a drag may reach; it is negative when the whole list fits, and drags
    * then stay at 0.
    */
   private int maxScroll;
   /**
    * Height of the visible list area, which grows and shrinks with the panel animation.
    */
   private int clipHeight;
   private int highlightWidth;
   /**
    * scrollY at the start of the current drag, so the drag offset is measured from where the
    * finger went down.
    */
   private int dragStartScroll = 0;
   private boolean dragging = false;

   static {
      // Slots 2, 3 and 4 stay empty: main rows 2, 3 and 4 run an action directly in update and
      // never call setMenu with their index.
      subMenus = new String[8][];
      subMenus[0] = new String[]{
         Strings.chooseModeLabel(), Strings.roomListLabel(), Strings.charactersLabel(), Strings.listRequestLabel(), Strings.equipmentLabel(), Strings.practiceLabel(), Strings.luckyWheelLabel()
      };
      subMenus[5] = new String[]{
         Strings.pageListLabel(),
         Strings.friendsLabel(),
         Strings.memberItemsLabel(),
         Strings.giftsLabel(),
         "B\u1ea2N TH\u00c2N",
         Strings.messagesLabel(),
         Strings.changePasswordLabel()
      };
      // Row i of this level-2 list sends mode i - 1 when chosen.
      subMenus[6] = new String[]{Strings.firstModeLabel(), Strings.secondModeLabel(), "1 VS 1", "2 VS 2", "3 VS 3", "4 VS 4", Strings.lastModeLabel()};
      // Slot 7 holds the level-2 page list for group 5: row i asks for page category i, and
      // PlayerListScreen titles the list of category i with entry i.
      subMenus[7] = new String[]{"DANH D\u1ef0", Strings.levelPageLabel(), Strings.moneyPageLabel(), Strings.clanPageLabel()};
      subMenus[1] = new String[]{Strings.itemShopLabel(), Strings.cardShopLabel(), Strings.specialOffersLabel(), Strings.missionsLabel()};
      // update's level-0 switch and the header title in paint both index this array by row number,
      // so the order matters.
      mainMenu = new String[]{Strings.gameMenuLabel(), Strings.shopLabel(), Strings.linkLabel(), Strings.tasksLabel(), Strings.clanLabel(), Strings.accountMenuLabel(), Strings.optionsLabel()};
      new Vector<>();
      pendingLoad = false;
   }

   public MainMenuScreen(GameScreen gameScreen) {
      super(gameScreen);
      menuLevel = 0;
      menuGroup = 0;
      // Starts on main row 0. rowHeight is still unset here, so startOpening recomputes maxScroll
      // after show has run layout.
      this.setMenu(menuLevel, menuGroup);
      // Each Command carries an action id handled by onAction: 1 selects, 2 goes back, and 3 asks
      // to exit.
      this.backCommand = new Command(Strings.backLabel(), this, 2, null);
      this.exitCommand = new Command(Strings.exitLabel(), this, 3, null);
      this.leftCommand = new Command(Strings.selectLabel(), this, 1, null);
      this.centerCommand = new Command("", this, 1, null);
      // setMenu later swaps the right soft key between exit and back as the level changes.
      this.rightCommand = this.exitCommand;
      PlayerRecord player = gameScreen.levelData;
      player.buildPathA();
      // pathB is built only when the flag for the player's kind is set; paint checks the same flag
      // to choose pathB over pathA.
      if (gameScreen.menuFlags[player.kind]) {
         player.buildPathB();
      }

      this.active = true;
      // Row height drives every row position, hit test and scroll bound in this class.
      if (GameCanvas.hasPointer) {
         this.rowHeight = 32;
      } else {
         this.rowHeight = 20;
      }
   }

   /**
    * Places the list and sizes the panel from the screen and the current row count, so it must run
    * after setMenu whenever the list changes. Keypad example, screen 320 high with halfHeight 160:
    * listTop is 150, panelTop 125, visibleRows (160 - 20) / 20 = 7, and panelTargetHeight 7 * 20 +
    * 35 = 175, capped to 154.
    */
   private void layout() {
      if (!GameCanvas.hasPointer) {
         this.listTop = (this.screen.height >> 1) - 10;
      } else {
         this.listTop = 80;
      }

      this.panelTop = this.listTop - 25;
      this.visibleRows = (this.screen.halfHeight - 20) / this.rowHeight;
      if (GameCanvas.hasPointer) {
         this.visibleRows = (this.screen.height - this.listTop - BaseScreen.footerHeight - 10) / this.rowHeight;
      }

      // A list never reserves more rows than it has, so a short list gets a short panel.
      if (this.visibleRows >= itemX.length) {
         this.visibleRows = itemX.length;
      }

      this.panelTargetHeight = this.visibleRows * this.rowHeight + 35;
      // Pointer screens cap the panel at the space above the footer; keypad screens cap it at a
      // fixed 154.
      if (this.panelTargetHeight > (!GameCanvas.hasPointer ? 154 : this.screen.height - BaseScreen.footerHeight + 15 - this.listTop)) {
         this.panelTargetHeight = !GameCanvas.hasPointer ? 154 : this.screen.height - BaseScreen.footerHeight + 15 - this.listTop;
      }
   }

   /**
    * layout runs before startOpening so that the opening animation grows toward the targets for
    * the current list.
    */
   public final void show() {
      this.screen.loginScreen.refresh = true;
      this.hidden = false;
      this.layout();
      this.startOpening();
      super.show();
   }

   /**
    * Swaps in a list. level picks the array whose length sizes itemX. index is the row to select
    * at level 0, the group at level 1, or the subMenus slot at level 2. Level 2 leaves
    * selectedIndex, menuGroup, scrolling and the right command at their level-1 values.
    */
   private void setMenu(int level, int index) {
      if (level == 0) {
         itemX = new int[mainMenu.length];
      } else if (level == 1) {
         itemX = new int[subMenus[index].length];
      } else if (level == 2) {
         itemX = new int[subMenus[index].length];
      }

      menuLevel = level;

      for (int i = 0; i < itemX.length; i++) {
         // Every row is centred on the screen and drawn with a centred anchor. itemX is one per pane,
         // and its length is the row count for input, paint and scrolling.
         itemX[i] = this.screen.width >> 1;
      }

      // Going back to level 0 passes the group as index, so the main row that opened the sub-menu
      // is highlighted again.
      if (level == 0) {
         this.selectedIndex = index;
         this.scrollTo(index, itemX.length);
         this.rightCommand = this.exitCommand;
      } else if (level == 1) {
         menuGroup = index;
         this.selectedIndex = 0;
         // With index 0 the target is 0 - clipHeight / 2, which scrollTo raises to 0, so a new
         // sub-menu starts at the top.
         this.scrollTo(0, itemX.length + 2);
         this.rightCommand = this.backCommand;
      }

      int offset = GameCanvas.hasPointer ? 5 : 0;
      // The bottom of the last row minus the bottom of the usable area. Example: with listTop 80,
      // seven 32-pixel rows end at 304. On a pointer screen 400 high with a 30-pixel footer, the
      // area ends at 400 - 30 - 30 - 5 = 335. maxScroll is then -31, so drags stay at 0.
      this.maxScroll = this.listTop + itemX.length * this.rowHeight - (this.screen.height - BaseScreen.footerHeight - 30 - offset);
   }

   /**
    * Restarts the panel at height 50 and flags it to grow in update. maxScroll is recomputed
    * because layout may have moved listTop since the last setMenu.
    */
   public final void startOpening() {
      this.hidden = false;
      this.opening = true;
      this.panelHeight = 50;
      int offset = GameCanvas.hasPointer ? 5 : 0;
      this.maxScroll = this.listTop + itemX.length * this.rowHeight - (this.screen.height - BaseScreen.footerHeight - 30 - offset);
   }

   /**
    * hidden is cleared so that paint shows the panel shrinking.
    */
   private void startClosing(boolean confirm) {
      this.hidden = false;
      this.closing = true;
      this.confirmSelection = confirm;
   }

   /**
    * Runs once per frame: it advances the backdrop and the scroll easing, then steps the panel
    * animation. When closing finishes, it either runs the selection or steps back a level, then
    * reopens the panel unless the selection hid it.
    */
   public final void update() {
      this.screen.mapLayer.backdrop.scrollX += 3;
      this.updateScroll();
      this.screen.renderer.update();
      this.screen.renderer.animate();
      if (this.opening) {
         // Capping visibleRows here also narrows the tap area and the scroll bound until the next
         // layout.
         if (this.visibleRows > 6) {
            this.visibleRows = 6;
         }

         int maxClip = this.visibleRows * this.rowHeight;
         // The panel grows by a quarter of the target per frame. With target 154 it goes 50, 88,
         // 126, then 164, which is clamped to 154, so opening ends on the third frame.
         this.panelHeight = this.panelHeight + this.panelTargetHeight / 4;
         this.clipHeight = this.panelHeight - 30;
         if (this.clipHeight > maxClip) {
            this.clipHeight = maxClip;
         }

         if (this.panelHeight > this.panelTargetHeight) {
            this.panelHeight = this.panelTargetHeight;
            this.clipHeight = maxClip;
            this.opening = false;
         }
      }

      if (this.closing) {
         // The panel shrinks by the same quarter: from 154 it goes 116, 78, 40, 2. The last value
         // is below 38, so the selection runs on the fourth frame.
         this.panelHeight -= this.panelTargetHeight / 4;
         this.clipHeight = this.panelHeight - 30;
         // The list is blanked entirely once fewer than 40 pixels of it would show.
         if (this.clipHeight < 40) {
            this.clipHeight = 0;
         }

         if (this.panelHeight < 38) {
            this.panelHeight = 38;
            this.clipHeight = 0;
            // Dispatch is on level, then group, then row. Rows that hand over to another screen,
            // dialog or server reply set hidden so the panel stays shut. Rows that open a deeper
            // list leave hidden clear so the panel reopens.
            if (this.confirmSelection) {
               if (menuLevel == 0) {
                  switch (this.selectedIndex) {
                     case 0:
                        this.hidden = false;
                        // Rows 0, 1 and 5 open the sub-menu stored in subMenus at the same index.
                        this.setMenu(1, this.selectedIndex);
                        break;
                     case 1:
                        this.hidden = false;
                        this.setMenu(1, this.selectedIndex);
                        break;
                     case 2:
                        this.hidden = true;
                        // The confirm dialog carries action 5 back to onAction, which opens
                        // firstLinkUrl.
                        this.screen.showConfirm(Strings.linkConfirmText(), this, 5, null);
                        break;
                     case 3:
                        this.hidden = true;
                        this.screen.dataStore.sendOptionalText((byte)0, "");
                        this.screen.showCancelable(Strings.waitText());
                        break;
                     case 4: {
                        this.hidden = true;
                        PlayerRecord player = this.screen.levelData;
                        // When angle is positive it is passed to kickPlayer as it stands;
                        // otherwise a confirmation leads to onAction 6 and secondLinkUrl.
                        if (this.screen.levelData.angle > 0) {
                           this.screen.dataStore.kickPlayer(player.angle);
                           ItemListScreen.fromMenu = true;
                           break;
                        }

                        this.screen.showConfirm(Strings.secondLinkConfirmText(), this, 6, null);
                        break;
                     }
                     case 5:
                        this.setMenu(1, this.selectedIndex);
                        break;
                     case 6:
                        this.hidden = true;
                        // The options screen is created on first use and reused afterwards.
                        if (this.screen.itemPanel == null) {
                           this.screen.itemPanel = new OptionsScreen(this.screen);
                        }

                        this.screen.itemPanel.show();
                        break;
                     default:
                        break;
                  }
               } else if (menuLevel == 1) {
                  if (menuGroup == 0) {
                     // hidden defaults to true for this group; row 0 clears it because it opens
                     // the level-2 mode list.
                     this.hidden = true;
                     switch (this.selectedIndex) {
                        case 0:
                           this.hidden = false;
                           // Slot 6 only sizes itemX. menuGroup stays 0, and that is what paint
                           // uses to draw subMenus[6].
                           this.setMenu(2, 6);
                           break;
                        case 1:
                           this.screen.dataStore.sendPing();
                           this.screen.showCancelable(Strings.waitText());
                           break;
                        case 2:
                           if (this.screen.gunChooser == null) {
                              this.screen.gunChooser = new GunChooserView(this.screen);
                           }

                           this.screen.gunChooser.open(this);
                           break;
                        case 3: {
                           this.hidden = true;
                           listRequestPending = true;
                           MessageSender service = this.screen.dataStore;
                           Message message = new Message((byte)99);
                           service.channel.send(message);
                           this.screen.showMessage(Strings.waitText());
                           break;
                        }
                        case 4:
                           this.hidden = true;
                           this.screen.equipmentScreen.reset();
                           this.screen.equipmentScreen.open(this);
                           break;
                        case 5: {
                           this.screen.mapLayer.practiceMode = true;
                           pendingLoad = true;
                           MessageSender service = this.screen.dataStore;
                           Message message = new Message((byte)-6);
                           service.channel.send(message);
                           message.cleanup();
                           this.screen.showMessage(Strings.waitText());
                           break;
                        }
                        case 6:
                           if (this.screen.wheel == null) {
                              this.screen.wheel = new WheelScreen(this.screen);
                           }

                           this.screen.wheel.open(this.screen.mainMenuScreen);
                           break;
                        default:
                           break;
                     }
                  } else if (menuGroup == 5) {
                     this.hidden = true;
                     switch (this.selectedIndex) {
                        case 0:
                           this.hidden = false;
                           // Opens the page list in slot 7. menuGroup stays 5, so paint draws
                           // subMenus[7].
                           this.setMenu(2, 7);
                           break;
                        case 1:
                           this.screen.dataStore.sendRefresh();
                           this.screen.showCancelable(Strings.waitText());
                           break;
                        case 2:
                           ItemListScreen.fromMenu = false;
                           this.screen.showMessage(Strings.waitText());
                           this.screen.dataStore.sendByte116((byte)0);
                           break;
                        case 3:
                           if (this.screen.giftList == null) {
                              this.screen.giftList = new ScrollListScreen(this.screen);
                           }

                           this.screen.dataStore.sendOptionalByte((byte)0, (byte)-1);
                           this.screen.showMessage(Strings.waitText());
                           break;
                        case 4:
                           this.screen.dataStore.sendSetting(this.screen.levelData.iddb);
                           this.screen.showMessage(Strings.waitText());
                           break;
                        case 5:
                           this.screen.actionRouter.open(this);
                           break;
                        case 6: {
                           // Starts the three-step password dialog. values collects the answers
                           // and prompts holds the texts. Both travel as one data array through
                           // onAction 7, 9 and 10, and 11 is the cancel action.
                           String[] values = new String[3];
                           String[] prompts = new String[]{Strings.oldPasswordPrompt(), Strings.newPasswordPrompt(), Strings.confirmPasswordPrompt()};
                           this.screen.toolbarA.open(prompts[0], this, 7, new Object[]{values, prompts}, this, 11, null, 2);
                           this.screen.activeDialog = this.screen.toolbarA;
                           break;
                        }
                        default:
                           break;
                     }
                  } else if (menuGroup == 1) {
                     this.hidden = true;
                     switch (this.selectedIndex) {
                        case 0:
                           this.hidden = true;
                           this.screen.effectLayer.reset();
                           this.screen.effectLayer.open(this);
                           break;
                        case 1: {
                           this.hidden = true;
                           MessageSender service = this.screen.dataStore;
                           Message message = new Message((byte)103);
                           service.channel.send(message);
                           this.screen.showMessage(Strings.waitText());
                           break;
                        }
                        case 2:
                           this.hidden = true;
                           this.screen.dataStore.sendFourBytes((byte)0, (byte)-1, (byte)-1, (byte)-1);
                           this.screen.showMessage(Strings.waitText());
                           break;
                        case 3:
                           this.hidden = true;
                           this.screen.dataStore.sendBytePair((byte)0, (byte)-1, (byte)-1);
                           this.screen.showMessage(Strings.waitText());
                           break;
                        default:
                           break;
                     }
                  }
               } else if (menuLevel == 2) {
                  // Every level-2 choice sends a request, so the panel stays closed.
                  this.hidden = true;
                  if (menuGroup == 0) {
                     // Row 0 sends -1, row 1 sends 0, and row 6 sends 5.
                     byte mode = (byte)(this.selectedIndex - 1);
                     MessageSender service = this.screen.dataStore;
                     Message message = new Message((byte)28);
                     try {
                        message.writer.writeByte(mode);
                     } catch (IOException e) {
                     }

                     service.channel.send(message);
                     message.cleanup();
                     this.screen.showCancelable(Strings.waitText());
                  } else if (menuGroup == 5) {
                     this.screen.dataStore.requestPage((byte)this.selectedIndex, 0);
                  }
               }

               // The list may have changed length, so the panel size and row counts are
               // recomputed.
               this.layout();
            } else {
               int level;
               // Back goes one level up and never below 0. From level 2 it returns to menuGroup's
               // sub-menu with row 0 selected. From level 1 it returns to the main list with that
               // group's row selected.
               if ((level = menuLevel - 1) < 0) {
                  level = 0;
               }

               this.setMenu(level, menuGroup);
               this.layout();
            }

            this.closing = false;
            // Only lists that stayed visible reopen; hidden panels wait for show or onAction 11.
            if (!this.hidden) {
               this.opening = true;
            }
         }
      }

      super.update();
   }

   /**
    * Builds a two-player practice battle: the local record and one labelled Enemy. Both take the
    * local player's kind at score 1 and the same frames. The method then starts the map and gives
    * the first turn to player 0. frames needs at least five entries.
    */
   public final void startPractice(byte mapId, short[] mapX, short[] mapY, short[] mapKinds, short[] frames) {
      // Old records are removed so the list holds exactly these two, with the local record first.
      this.screen.iconBank.players.removeAllElements();
      PlayerRecord self;
      (self = new PlayerRecord()).label = "";
      self.kind = this.screen.levelData.kind;
      self.score = 1;
      self.computeStage();

      for (int i = 0; i < 5; i++) {
         // Only the row of frameTable for the player's kind is written.
         self.frameTable[self.kind][i] = frames[i];
      }

      self.buildPathA();
      this.screen.iconBank.players.addElement(self);
      PlayerRecord enemy;
      (enemy = new PlayerRecord()).label = "Enemy";
      enemy.kind = this.screen.levelData.kind;
      enemy.score = 1;
      enemy.computeStage();

      for (int i = 0; i < 5; i++) {
         enemy.frameTable[enemy.kind][i] = frames[i];
      }

      enemy.buildPathA();
      this.screen.iconBank.players.addElement(enemy);
      this.screen.mapLayer.setupBattle(mapId, mapX, mapY, mapKinds, 0);
      this.screen.mapLayer.start();
      this.screen.mapLayer.practiceMode = true;
      this.screen.mapLayer.backdrop.setPosition(0);
      PlayerManager manager;
      (manager = this.screen.mapLayer.unitManager).setNextPlayer((byte)0);
      // The first player is made the local unit with 70 hp, and it takes turn 0.
      manager.players[0].remote = false;
      manager.players[0].itemCooldowns = BattleRoomScreen.newItemSlots();
      this.screen.mapLayer.unitManager.currentPlayer = 0;
      manager.players[0].hp = 70;
      this.screen.mapLayer.activeUnit = 0;
   }

   /**
    * Creates the card list panel on first use, reuses it after that, and passes this screen to
    * open.
    */
   public final void openCardList() {
      if (this.screen.shopPanel == null) {
         this.screen.shopPanel = new CardListScreen(this.screen);
      }

      this.screen.shopPanel.open(this);
   }

   // Eases scrollY toward scrollTarget using a fixed-point accumulator.
   public final void updateScroll() {
      if (this.scrollY != this.scrollTarget) {
         // Each frame adds a quarter of the remaining gap, in sixteenths of a pixel. From 0 toward
         // 100: step 400, scrollY moves +25, remainder 0. Next frame the gap is 75: step 300,
         // scrollY moves +18, and remainder 12 is carried.
         this.scrollStep = this.scrollTarget - this.scrollY << 2;
         this.scrollAccumulator += this.scrollStep;
         this.scrollY += this.scrollAccumulator >> 4;
         // Keeping the low four bits carries fractions to later frames, so a gap of 1 still closes
         // after four frames. For negative gaps the shift floors and the mask stays 0 to 15, so
         // the running sum stays exact.
         this.scrollAccumulator &= 15;
      }
   }

   /**
    * Draws the scenery, then the panel unless hidden. The panel includes a header for sub-menus,
    * the clipped and scrolled list with its highlight, and an alert icon when levelData.speed is
    * nonzero.
    */
   public final void paint(Graphics graphics) {
      BackgroundRenderer.drawBackground(graphics, this.screen);
      BackgroundRenderer.drawScenery(graphics, this.screen);
      this.screen.renderer.paint(graphics);
      super.paint(graphics);
      if (!this.hidden) {
         BaseScreen.drawPanel(graphics, this.panelTop, 3, this.panelHeight, null, this.screen);
         BitmapFont.tinyFont.drawString(graphics, "2.2.0", this.screen.width - 2, 2, 1);
         if (menuLevel == 1 || menuLevel == 2) {
            int y;
            int x;
            if (!GameCanvas.hasPointer) {
               y = this.screen.height / 2 - 80;
               x = this.screen.width >> 1;
            } else {
               x = this.screen.width >> 1;
               y = 10;
            }

            // The player card needs a screen at least 200 pixels wide and is shown only under
            // group 0, including its level-2 mode list.
            if (menuGroup == 0 && this.screen.width >= 200) {
               BattleRoomScreen.drawSlotIcon(this.screen.levelData.stage, x - 60, y + 5, 17, graphics);
               PlayerRecord player = this.screen.levelData;
               CompositeSprite sprite;
               if (this.screen.menuFlags[player.kind]) {
                  sprite = player.pathB;
               } else {
                  sprite = player.pathA;
               }

               // Frame 5 shows for two of every five frames and frame 4 for the other three.
               Gunner.drawItem(player.kind, GameCanvas.frameCount % 5 > 2 ? 5 : 4, x - 60, y + 40, 0, sprite, graphics);
               x -= 30;
               BitmapFont.infoFont.drawString(graphics, String.valueOf(Strings.nameLabel()) + ": " + this.screen.levelData.label, x - 10, y - 20, 0);
               graphics.drawImage(BaseScreen.statIcon, x - 10, y - 2, 0);
               BitmapFont.infoFont.drawString(graphics, String.valueOf(player.delay), x + 10, y, 0);
               BitmapFont.infoFont.drawString(
                  graphics,
                  "Level: " + this.screen.levelData.score,
                  x - 10,
                  y + 14,
                  0
               );
               BitmapFont.infoFont.drawString(
                  graphics,
                  String.valueOf(this.screen.levelData.width) + Strings.firstStatSuffix() + " - " + this.screen.levelData.height + " " + Strings.secondStatSuffix(),
                  x - 10,
                  y + 28,
                  0
               );
            }

            // Keypad screens title the panel with the main row that opened it.
            if (!GameCanvas.hasPointer) {
               BitmapFont.menuFont.drawString(graphics, mainMenu[menuGroup], this.screen.width >> 1, 5, 2);
            }
         }

         // Rows are clipped to the animated list height and shifted up by scrollY, so they are
         // laid out in list coordinates starting from listTop.
         graphics.setClip(0, this.listTop, this.screen.width, this.clipHeight);
         graphics.translate(0, -this.scrollY);
         this.highlightWidth = 152;
         int left = this.screen.width / 2 - this.highlightWidth / 2;
         int offset = GameCanvas.hasPointer ? 5 : 0;
         // The highlight is left out while the panel is closing.
         if (!this.closing) {
            graphics.setColor(3374591);
            // A 152-pixel bar centred on the screen, at the selected row plus the same pointer
            // offset the rows use.
            graphics.fillRect(left, this.listTop + this.selectedIndex * this.rowHeight + offset, this.highlightWidth, 22);
            int rowY = this.listTop + this.selectedIndex * this.rowHeight + offset;
            graphics.drawImage(ImageCache.highlightCap, left, rowY, 0);
            // The same cap image is drawn rotated 180 degrees (transform 3) with a right-top
            // anchor (24), so it closes the bar's right end.
            graphics.drawRegion(ImageCache.highlightCap, 0, 0, 14, 21, 3, left + this.highlightWidth, rowY, 24);
         }

         for (int i = 0; i < itemX.length; i++) {
            if (menuLevel == 0) {
               BitmapFont.menuFont.drawString(graphics, mainMenu[i], itemX[i], this.listTop + i * this.rowHeight + offset, 2);
            } else if (menuLevel == 1) {
               BitmapFont.menuFont.drawString(graphics, subMenus[menuGroup][i], itemX[i], this.listTop + i * this.rowHeight + offset, 2);
            } else if (menuLevel == 2) {
               // Level 2 is reached only from groups 0 and 5, so these two cases cover it.
               if (menuGroup == 0) {
                  BitmapFont.menuFont.drawString(
                     graphics,
                     subMenus[6][i],
                     itemX[i],
                     this.listTop + i * this.rowHeight + offset,
                     2
                  );
               }

               if (menuGroup == 5) {
                  BitmapFont.menuFont.drawString(
                     graphics,
                     subMenus[7][i],
                     itemX[i],
                     this.listTop + i * this.rowHeight + offset,
                     2
                  );
               }
            }
         }

         if (this.screen.levelData.speed != 0) {
            // Clip and translation are reset so the alert icon is placed in screen coordinates,
            // outside the list area.
            graphics.setClip(0, 0, 1000, 1000);
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            // The offset flips sign every fifth paint, which makes the icon bob up and down.
            if (++BaseScreen.blinkCounter == 5) {
               BaseScreen.blinkCounter = 0;
               BaseScreen.blinkOffset = -BaseScreen.blinkOffset;
            }

            graphics.drawImage(BaseScreen.alertIcon, 5, 5 + BaseScreen.blinkOffset, 0);
         }
      }
   }

   /**
    * Reads keys and pointer only while the panel is at rest. Up and down keys move the selection
    * with wraparound, drags set scrollTarget, and a short tap inside the list selects or confirms
    * a row.
    */
   public final void handleInput() {
      if (!this.opening && !this.closing) {
         boolean moved = false;
         if (this.screen.keyDown[2]) {
            // The key flag is cleared so that one press moves exactly one row.
            this.screen.keyDown[2] = false;
            moved = true;
            // Up from row 0 wraps to the last row.
            this.selectedIndex = this.selectedIndex - 1 < 0 ? itemX.length - 1 : this.selectedIndex - 1;
         } else if (this.screen.keyDown[8]) {
            moved = true;
            this.screen.keyDown[8] = false;
            // Down from the last row wraps to row 0.
            this.selectedIndex = this.selectedIndex + 1 > itemX.length - 1 ? 0 : this.selectedIndex + 1;
         }

         if (this.screen.pointerDown) {
            if (!this.dragging) {
               this.dragStartScroll = this.scrollY;
               this.dragging = true;
            }

            // The content follows the finger: dragging up 40 pixels from downY raises scrollTarget
            // by 40.
            this.scrollTarget = this.dragStartScroll + (this.screen.downY - this.screen.touchY);
            if (this.scrollTarget > this.maxScroll) {
               this.scrollTarget = this.maxScroll;
            }

            // The 0 check comes last, so the result is 0 when maxScroll is negative.
            if (this.scrollTarget < 0) {
               this.scrollTarget = 0;
            }
         }

         if (this.screen.pointerHeld) {
            this.dragging = false;
            // Movement under 10 pixels counts as a tap rather than a drag.
            if (Math.abs(this.screen.downY - this.screen.touchY) < 10
               && this.screen.isPointerInside(0, this.listTop, this.screen.width, this.visibleRows * this.rowHeight)) {
               int row;
               // The row is found in list coordinates. With listTop 80, rowHeight 32, scrollY 40
               // and touchY 130, row is (130 - 80 + 40) / 32 = 2.
               if ((row = (this.screen.touchY - this.listTop + this.scrollY) / this.rowHeight) < 0) {
                  row = 0;
               }

               if (row > itemX.length - 1) {
                  row = itemX.length - 1;
               }

               // A tap on the highlighted row confirms it; a tap elsewhere only moves the highlight.
               if (this.selectedIndex != row) {
                  this.selectedIndex = row;
               } else {
                  this.startClosing(true);
               }
            }
         }

         if (moved) {
            // Only key moves rescroll; a tap changes to a row that is already on screen.
            this.scrollTo(this.selectedIndex, itemX.length);
         }

         super.handleInput();
         this.updateInput();
      }
   }

   /**
    * Sets scrollTarget so that row index sits about halfway down the visible area, bounded by the
    * last full page of count rows and by 0. Keypad example with rowHeight 20, clipHeight 120,
    * visibleRows 6 and count 7: index 5 gives 100 - 60 = 40, capped to (7 - 6) * 20 = 20. Index 1
    * gives 20 - 60, which is raised to 0.
    */
   private void scrollTo(int index, int count) {
      this.scrollTarget = index * this.rowHeight - this.clipHeight / 2;
      if (GameCanvas.hasPointer && index != 0) {
         this.scrollTarget += 10;
      }

      if (this.scrollTarget > count * this.rowHeight - this.visibleRows * this.rowHeight) {
         this.scrollTarget = count * this.rowHeight - this.visibleRows * this.rowHeight;
      }

      if (this.scrollTarget < 0) {
         this.scrollTarget = 0;
      }
   }

   /**
    * Receives the action ids given to Commands and dialogs in this class. Ids 7 to 11 form the
    * password chain opened from account row 6, and data carries its shared values and prompts
    * arrays.
    */
   public final void onAction(int action, Object data) {
      switch (action) {
         case 1:
            this.startClosing(true);
            break;
         case 2:
            this.hidden = false;
            this.startClosing(false);
            break;
         case 3:
            // Yes gives action 4 back to this class; No passes action 0 to the screen.
            this.screen.dialogHandler.open(Strings.exitConfirmText(), new Command(Strings.yesLabel(), this, 4, null), new Command("", this, 4, null), new Command(Strings.noLabel(), this.screen, 0, null));
            this.screen.activeDialog = this.screen.dialogHandler;
            break;
         case 4: {
            MessageSender service = this.screen.dataStore;
            Message message = new Message((byte)-4);
            service.channel.send(message);
            break;
         }
         case 5:
            try {
               // If the platform cannot open the URL, notifyDestroyed is skipped and the app keeps
               // running.
               TerrainMidlet.instance.platformRequest(firstLinkUrl);
               TerrainMidlet.instance.notifyDestroyed();
            } catch (ConnectionNotFoundException e) {
            }
            break;
         case 6:
            try {
               TerrainMidlet.instance.platformRequest(secondLinkUrl);
               TerrainMidlet.instance.notifyDestroyed();
            } catch (ConnectionNotFoundException e) {
            }
            break;
         case 7: {
            String[] values = (String[])((Object[])data)[0];
            String[] prompts = (String[])((Object[])data)[1];
            // An empty answer shows a message whose callback, action 8, reactivates the same
            // prompt so the user can retry.
            if (this.screen.toolbarA.inputField.text.equals("")) {
               this.screen.showMessageWithCallback(Strings.emptyOldPasswordText(), new Command("", this, 8, null));
               break;
            }

            values[0] = this.screen.toolbarA.inputField.text;
            // The same data array is passed on, so values[0] survives into step 9.
            this.screen.toolbarA.open(prompts[1], this, 9, data, this, 11, null, 2);
            this.screen.activeDialog = this.screen.toolbarA;
            break;
         }
         case 8:
            this.screen.activeDialog = this.screen.toolbarA;
            break;
         case 9: {
            String[] values = (String[])((Object[])data)[0];
            String[] prompts = (String[])((Object[])data)[1];
            if (this.screen.toolbarA.inputField.text.equals("")) {
               this.screen.showMessageWithCallback(Strings.emptyNewPasswordText(), new Command("", this, 8, null));
               break;
            }

            values[1] = this.screen.toolbarA.inputField.text;
            this.screen.toolbarA.open(prompts[2], this, 10, data, this, 11, null, 2);
            break;
         }
         case 10: {
            String[] values = (String[])((Object[])data)[0];
            if (this.screen.toolbarA.inputField.text.equals("")) {
               this.screen.showMessageWithCallback(Strings.emptyConfirmPasswordText(), new Command("", this, 8, null));
               break;
            }

            values[2] = this.screen.toolbarA.inputField.text;
            // Only the old and new passwords are sent; the confirmation is only compared with the
            // new one.
            if (values[2].equals(values[1])) {
               MessageSender service = this.screen.dataStore;
               Message message = new Message((byte)81);
               try {
                  message.writer.writeUTF(values[0]);
                  message.writer.writeUTF(values[1]);
               } catch (Exception e) {
               }

               service.channel.send(message);
               this.screen.activeDialog = null;
               this.screen.showMessage(Strings.waitText());
            } else {
               // On a mismatch the chain ends, and the user must pick the menu row again.
               this.screen.showMessage(Strings.passwordMismatchText());
            }
            break;
         }
         case 11:
            // Cancel reopens the panel that the selection hid and drops the dialog.
            this.startOpening();
            this.screen.activeDialog = null;
            break;
         default:
            break;
      }
   }
}
