package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A one-shot animation at a point. It adds itself to the list it is given, so callers keep no
 * reference, and leaves that list when its last frame has shown; the list's owner calls update()
 * each tick and draw(g) each frame.
 * Kinds 0..15 are rows of the sheet /effect/effect.png (40x40 frames, eight a row, row = kind),
 * two ticks a frame. Kinds 3 and 5 come with a unit and an item: 5 shows the item's icon rising
 * over the unit, 3 is a ring spreading from it.
 */
public class Effect {
    public static Image cursorSheet;
    public static Image cursorImage;
    private static Sprite sheet;
    // frames of each kind
    private static final byte[] FRAMES = { 8, 6, 6, 5, 8, 10, 4, 8, 6, 6, 6, 6, 8, 6, 8, 8 };

    public int posX;
    public int posY;
    public byte kind;
    public byte ownerId;
    public byte item;
    public int frame;
    public int ticks;
    public Vector list;
    public GameScreen screen;

    static {
        cursorSheet = Particle.load("/effect/cursor.png");
        cursorImage = Particle.load("/effect/select.png");
        sheet = new Sprite(Particle.load("/effect/effect.png"), 40, 40);
    }

    public Effect(int x, int y, byte kind, Vector list, GameScreen screen) {
        this.posX = x;
        this.posY = y;
        this.kind = kind;
        this.list = list;
        this.screen = screen;
        this.item = -1;
        // The effect joins the list here. The seven-argument constructor sets ownerId and item
        // after it is already listed.
        list.addElement(this);
    }

    public Effect(int x, int y, byte kind, byte ownerId, byte item, Vector list, GameScreen screen) {
        this(x, y, kind, list, screen);
        this.ownerId = ownerId;
        this.item = item;
    }

    public final void update() {
        this.ticks++;
        if (this.kind == 5) {
            // the item icon floats up 1 px a tick
            this.posY--;
        }
        // There are two ticks per frame: tick 1 is frame 0, and ticks 2 and 3 are frame 1.
        this.frame = this.ticks >> 1;
        // Kinds are masked to 0..15 so a larger byte never reads past FRAMES. For example, an
        // 8-frame kind is removed at tick 16.
        if (this.frame >= FRAMES[this.kind & 15]) {
            // The effect removes itself during update(), so a loop over this list must read its
            // size on every step.
            this.list.removeElement(this);
        }
    }

    public final void draw(Graphics g) {
        if (this.kind == 5) {
            BattleRoomScreen.drawSlotIcon(this.item, this.posX, this.posY, 3, g);
        } else if (this.kind == 3) {
            // The radius grows 3 px a tick from 6. With five frames the ring is removed at tick
            // 10, so the last radius drawn is 33, at tick 9.
            int r = 6 + this.ticks * 3;
            g.setColor(16777215);
            g.drawArc(this.posX - r, this.posY - r, r << 1, r << 1, 0, 360);
        } else {
            // The sheet index is row * 8 + frame. Only kind 5 has more than eight frames, and it
            // never takes this path, so the frame stays in its row.
            sheet.draw((this.kind & 15) * 8 + this.frame, this.posX, this.posY, 0, 3, g);
        }
    }
}
