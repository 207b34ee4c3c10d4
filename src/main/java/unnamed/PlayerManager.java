/*
 * Holds the battle's units in the players array, indexed by slot, along with the turn state shared
 * with BattleCanvas. initPlayers fills the first slots from the room's player records and must run
 * first, because addBosses appends boss sprites starting at totalCount. game.activeUnit marks the
 * local unit's slot, and currentPlayer marks whose turn it is. setNextPlayer hands the turn over,
 * and the position setters apply moves to a slot. The lookups scan the array by networked id or by
 * ownerId.
 */
package unnamed;

public final class PlayerManager {
   public int[] slotToPlayer;
   public int[] playerToSlot;
   public int[] order;
   public int lastIndex;
   public short[] xPositions;
   public Gunner[] players;
   public short[] yPositions;
   protected BattleCanvas game;
   public static int altSlotCount;
   public static int slotCount;
   // Slots for the players (8, or altSlotCount in mode-7 rooms) and the bosses after them.
   public static final int MAX_PLAYERS = 30;
   public int lastSlot;
   public byte currentPlayer;
   private int playerCount;
   private GameScreen session;
   private int totalCount;

   /**
    * xs, ys and healths are indexed by slot, and an x of -1 marks an empty slot.
    */
   public final void initPlayers(short[] xs, short[] ys, short[] healths) {
      this.playerCount = 0;
      this.totalCount = 0;
      // With a room mode of 7 the slot count comes from altSlotCount, otherwise eight slots are
      // scanned.
      int limit = this.session.iconBank.mode == 7 ? altSlotCount : 8;

      for(int i = 0; i < limit; ++i) {
         this.players[i] = null;
         if (xs[i] != -1) {
            PlayerRecord record = (PlayerRecord)this.session.iconBank.players.elementAt(i);
            // Debug text is built but never printed
            (new StringBuffer("IDDB= ")).append(record.iddb).append(" my IDDB= ").append(this.session.levelData.iddb).append(" i=").append(i);
            // Only the record whose iddb equals the session's own iddb is treated as local.
            boolean isRemote = this.session.levelData.iddb != record.iddb;
            if (!record.isBoss) {
               // Even slots pass 2 and odd slots pass 0 here, so slot 3 gets 0. These are the same
               // values beginMove stores in direction.
               this.players[i] = new Gunner(record.iddb, (byte)i, xs[i], ys[i], isRemote, i % 2 == 0 ? 2 : 0, record.kind, record.pathA, healths[i], this);
               this.players[i].overlayImage = record.image;
            } else {
               this.players[i] = new EnemySprite(record.iddb, (byte)i, xs[i], ys[i], isRemote, i % 2 == 0 ? 2 : 0, record.kind, healths[i], this);
            }

            this.players[i].name = record.label;
            this.players[i].iconId = record.stage;
            if (!isRemote) {
               // The local unit gets its own copy of the item slots, and its slot becomes
               // game.activeUnit.
               this.players[i].itemCooldowns = this.session.iconBank.copyItemSlots();
               this.game.activeUnit = (byte)i;
            }
         }

         // This count runs for every scanned slot, empty or not. With 8 slots and 3 occupied,
         // playerCount is 8, so bosses start at slot 8.
         ++this.playerCount;
      }

      StringBuffer countText = (new StringBuffer("PLAYER COUNT= ")).append(this.playerCount);
      this.totalCount = this.playerCount;

      // Only the first limit entries of the slot maps are reset, and order starts as the identity
      // mapping.
      for(int slot = 0; slot < limit; ++slot) {
         this.slotToPlayer[slot] = -1;
         this.playerToSlot[slot] = -1;
         this.order[slot] = slot;
      }

   }

   /**
    * Returns the name of the first unit in slot order whose networked id matches, or "" if none
    * does.
    */
   public final String getPlayerName(int id) {
      for(int i = 0; i < this.players.length; ++i) {
         if (this.players[i] != null && this.players[i].networked == id) {
            return this.players[i].name;
         }
      }

      return "";
   }

   /**
    * Boss i goes into slot totalCount+i. With totalCount 8 and two bosses, the bosses fill slots 8
    * and 9 and totalCount becomes 10. The boss records are emptied afterwards, so a later call
    * appends after them. startX serves as the boss's health, hp and maxHp. ownerId takes rowIndex,
    * which is the value findPlayerByTag matches.
    */
   public final void addBosses(short[] xs, short[] ys) {
      StringBuffer debugText = (new StringBuffer("BOSS NUMBER SEND= ")).append(xs.length);
      debugText = (new StringBuffer("ALL COUNT = ")).append(this.totalCount);

      int i;
      for(i = 0; i < xs.length; ++i) {
         this.players[i + this.totalCount] = null;
         if (xs[i] != -1) {
            PlayerRecord record = (PlayerRecord)this.session.iconBank.bossRecords.elementAt(i);
            boolean isRemote = this.session.levelData.iddb != record.iddb;
            this.players[i + this.totalCount] = new EnemySprite(record.iddb, (byte)1, xs[i], ys[i], isRemote, 2, record.kind, record.startX, this);
            this.players[i + this.totalCount].name = record.label;
            this.players[i + this.totalCount].hp = record.startX;
            this.players[i + this.totalCount].maxHp = record.startX;
            this.players[i + this.totalCount].canMove = false;
            this.players[i + this.totalCount].ownerId = record.rowIndex;
         }
      }

      this.totalCount += this.session.iconBank.bossRecords.size();
      this.session.iconBank.bossRecords.removeAllElements();

      for(i = 0; i < this.players.length; ++i) {
         if (this.players[i] != null) {
            StringBuffer indexText = (new StringBuffer("i player= ")).append(i);
         }
      }

   }

   /**
    * Empty slots get -1, the same marker initPlayers reads. Positions are narrowed to short.
    */
   public final void syncPositions() {
      for(int i = 0; i < this.players.length; ++i) {
         if (this.players[i] != null) {
            this.xPositions[i] = (short)this.players[i].posX;
            this.yPositions[i] = (short)this.players[i].posY;
         } else {
            this.xPositions[i] = -1;
            this.yPositions[i] = -1;
         }
      }

   }

   public final Gunner getCurrentPlayer() {
      // Returns null for an empty slot.
      return this.players[this.currentPlayer] != null ? this.players[this.currentPlayer] : null;
   }

   public final Gunner findPlayerByIddb(int targetIddb) {
      for(int i = 0; i < this.players.length; ++i) {
         if (this.players[i] != null && this.players[i].networked == targetIddb) {
            return this.players[i];
         }
      }

      return null;
   }

   /**
    * ownerId is set from the boss record's rowIndex in addBosses.
    */
   public final Gunner findPlayerByTag(int tag) {
      for(int i = 0; i < this.players.length; ++i) {
         if (this.players[i] != null && this.players[i].ownerId == tag) {
            return this.players[i];
         }
      }

      return null;
   }

   public final boolean isLocalTurn() {
      // It is the local turn when the current slot is the local unit's slot.
      if (this.currentPlayer == this.game.activeUnit) {
         return true;
      } else {
         return false;
      }
   }

   public final void setNextPlayer(byte next) {
      StringBuffer debugText = (new StringBuffer("SET NEXT PLAYER ")).append(next);
      // The whole handoff runs only while game.statusText is the "" literal.
      if (this.game.statusText == "") {
         this.players[next].turnStarted = true;
         // A unit in state 8 keeps that state. Any other state resets to 0 and the aim frame is
         // recomputed.
         if (this.players[next].state != 8) {
            this.players[next].state = 0;
            this.players[next].updateAimFrame();
         }

         // The unit whose turn it is may act again, and the local fire lock opens.
         this.players[next].canMove = true;
         this.game.hasFired = false;
         this.players[next].climbCount = 0;
         this.players[next].selectedItem = -1;
         if (this.players[next].hasShot) {
            this.players[next].hasShot = false;
         }

         // Units of type 15 are not set moving.
         if (this.players[next].type != 15) {
            this.players[next].moving = true;
         }

         int i;
         // Every unit gets readyToEnd cleared, and units not in state 5 also lose justLanded. The
         // local unit snaps back to its sent position. If canSendPosition is false, as
         // onTeleportLanded leaves it, the position is saved through dataStore and the flag is
         // re-armed so it is sent only once.
         for(i = 0; i < this.players.length; ++i) {
            if (this.players[i] != null) {
               ((Gunner)this.players[i]).readyToEnd = false;
               if (this.players[i].state != 5) {
                  this.players[i].justLanded = false;
               }

               this.game.bulletTracker.shotIndex = 0;
               if (i == this.game.activeUnit) {
                  Gunner sprite;
                  if ((sprite = this.players[i]).posX != sprite.sentX) {
                     sprite.posX = sprite.sentX;
                  }

                  if (sprite.posY != sprite.sentY) {
                     sprite.posY = sprite.sentY;
                  }

                  if (!this.players[i].canSendPosition) {
                     this.session.dataStore.savePosition((short)this.players[i].posX, (short)this.players[i].posY);
                     this.players[i].canSendPosition = true;
                  }
               }
            }
         }

         // currentPlayer changes only after every unit has been reset and the turn controller
         // refreshed. The camera then follows the new slot.
         this.game.turnController.refresh();
         this.currentPlayer = next;
         this.game.camera.followIndex(next);
      }

   }

   /**
    * Stores where the unit should move and flags it for syncing. For the local unit the target
    * also becomes the sent position.
    */
   public final void setPlayerTarget(int index, short x, short y) {
      StringBuffer debugText = (new StringBuffer("LAST X= ")).append(this.players[index].posX).append("nexx=  ").append(x).append(" Last y= ").append(this.players[index].posY).append("next y= ").append(y);
      this.players[index].targetX = x;
      this.players[index].targetY = y;
      this.players[index].pendingSync = true;
      if (index == this.game.activeUnit) {
         this.players[index].setSentPosition(x, y);
      }

   }

   /**
    * The start point is recorded as the base, and the facing comes from comparing the target with
    * it. For base 100 and target 120 this gives aimState 1 and direction 2. A target at or left of
    * the base gives 0 for both.
    */
   public final void beginMove(int index, short targetX, short targetY) {
      Gunner p = this.players[index];
      p.aimed = true;
      p.targetCenterX = targetX;
      p.targetCenterY = targetY;
      p.baseX = p.posX;
      p.baseY = p.posY;
      if (p.targetCenterX > p.baseX) {
         p.aimState = 1;
         p.direction = 2;
      } else {
         p.aimState = 0;
         p.direction = 0;
      }
   }

   /**
    * Setting the target equal to the new position leaves no pending movement.
    */
   public final void setPlayerPosition(int index, short posX, short posY) {
      this.players[index].posX = posX;
      this.players[index].posY = posY;
      this.players[index].targetX = posX;
      this.players[index].lastSentX = posX;
      this.players[index].targetY = posY;
      if (index == this.game.activeUnit) {
         this.players[index].setSentPosition(posX, posY);
      }

   }

   /**
    * A teleport landing of the local unit (its landing is already its sent position): marked
    * pending, so setNextPlayer sends it (message 53) once at the next turn change.
    */
   public final void onTeleportLanded(byte index, short posX, short posY) {
      this.players[index].canSendPosition = false;
   }

   /**
    * Only links the canvas and its screen. The players, position and slot arrays are not allocated
    * here and must be set before initPlayers writes to them.
    */
   public PlayerManager(BattleCanvas gameCanvas) {
      this.game = gameCanvas;
      this.session = this.game.screen;
   }
}
