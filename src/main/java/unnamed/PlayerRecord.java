/*
 * Holds one player's or boss's room data: its network iddb, which stays -1 until assigned, display
 * text, score and image. It also holds per-part frame state in five-entry arrays. kind selects a
 * row of frameTable or bossFrameTable. buildPathA and buildPathB turn that row into a five-part
 * CompositeSprite. PlayerManager reads isBoss, label, stage, pathA, startX and rowIndex from these
 * records to build units.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PlayerRecord {
   public static String[] names;
   public static int counter = 0;
   public static int[] thresholds;
   public byte rowIndex;
   public int iddb;
   public String tag;
   public short speed;
   public byte stage;
   public CompositeSprite pathA;
   public int x;
   public int delay;
   public String subtitle;
   public int lives;
   public byte kind;
   public String label;
   public boolean isBoss;
   public int width;
   public int height;
   public int timer;
   public int level;
   public short[] frames;
   public byte[] frameTypes;
   public byte[] frameFlags;
   public short[] baseFrames;
   public int[] frameTimes;
   public int[] frameCounts;
   public boolean active;
   public short[][] frameTable;
   public short[][] bossFrameTable;
   public int[] hitCounts;
   public int score;
   public int startX;
   public short angle;
   public Image image;
   public CompositeSprite pathB;
   public String title;
   // the account name the player logged in with (GameCommands.saveCredentials)
   public String username;

   /**
    * Restores each frame from baseFrames and zeroes its timer and count, keeping types and flags.
    */
   public final void resetFrames() {
      for(int i = 0; i < this.baseFrames.length; ++i) {
         this.frames[i] = this.baseFrames[i];
         this.frameTimes[i] = 0;
         this.frameCounts[i] = 0;
      }

   }

   /**
    * kind must be 0 to 9, because frameTable has ten rows. Any other value throws
    * ArrayIndexOutOfBoundsException.
    */
   public final void buildPathA() {
      // Each part: {kind, part index, frame}
      short[] part0 = new short[]{this.kind, 0, this.frameTable[this.kind][0]};
      short[] part1 = new short[]{this.kind, 1, this.frameTable[this.kind][1]};
      short[] part2 = new short[]{this.kind, 2, this.frameTable[this.kind][2]};
      short[] part3 = new short[]{this.kind, 3, this.frameTable[this.kind][3]};
      short[] part4 = new short[]{this.kind, 4, this.frameTable[this.kind][4]};
      short[][] parts = new short[5][];
      parts[0] = part0;
      parts[1] = part1;
      parts[2] = part2;
      parts[3] = part3;
      parts[4] = part4;
      this.pathA = new CompositeSprite(parts);
   }

   /**
    * Same layout as buildPathA, but the frames come from bossFrameTable and the result is stored
    * in pathB.
    */
   public final void buildPathB() {
      short[] part0 = new short[]{this.kind, 0, this.bossFrameTable[this.kind][0]};
      short[] part1 = new short[]{this.kind, 1, this.bossFrameTable[this.kind][1]};
      short[] part2 = new short[]{this.kind, 2, this.bossFrameTable[this.kind][2]};
      short[] part3 = new short[]{this.kind, 3, this.bossFrameTable[this.kind][3]};
      short[] part4 = new short[]{this.kind, 4, this.bossFrameTable[this.kind][4]};
      short[][] parts = new short[5][];
      parts[0] = part0;
      parts[1] = part1;
      parts[2] = part2;
      parts[3] = part3;
      parts[4] = part4;
      this.pathB = new CompositeSprite(parts);
   }

   /**
    * Zeroes only the timers and counts, leaving frames, types and flags as they are.
    */
   public final void clearTimers() {
      for(int i = 0; i < 5; ++i) {
         this.frameTimes[i] = 0;
         this.frameCounts[i] = 0;
      }

   }

   /**
    * Zeroes timers, counts, types and flags, but not frames.
    */
   public final void clearAll() {
      for(int i = 0; i < 5; ++i) {
         this.frameTimes[i] = 0;
         this.frameCounts[i] = 0;
         this.frameTypes[i] = 0;
         this.frameFlags[i] = 0;
      }

   }

   /**
    * The first threshold the score reaches sets the stage. With thresholds {1000, 500, 0} and a
    * score of 600, the stage is 1. If no threshold is reached, stage keeps its old value.
    */
   public final void computeStage() {
      for(int i = 0; i < thresholds.length; ++i) {
         if (this.score >= thresholds[i]) {
            this.stage = (byte)i;
            return;
         }
      }

   }

   /**
    * Allocates every five-part array. Both frame tables get ten kinds of five parts.
    */
   public PlayerRecord() {
      this.iddb = -1;
      this.active = false;
      this.frameTable = new short[10][5];
      this.bossFrameTable = new short[10][5];
      this.frames = new short[5];
      this.frameTypes = new byte[5];
      this.frameFlags = new byte[5];
      this.frameTimes = new int[5];
      this.frameCounts = new int[5];
      this.baseFrames = new short[5];
      this.hitCounts = new int[5];
   }
}
