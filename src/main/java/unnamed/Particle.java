package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One particle of a ParticleSystem, plus the images the particles draw. A particle takes itself
 * out of its system when its time is up.
 * - (x, y, type): a short animation in place; types 4, 5 and 18 are a small cloud of puffs.
 * - (x, y, vx, vy, type): a piece thrown with that speed that falls under gravity.
 * - (x1, y1, x2, y2, variant): a beam (type 16) from the first point to the second; the system's
 *   render narrows it and removes it.
 * Sprite types use the shared sheet /effect/particle.png: 16x16 frames, four a row, row = type.
 */
public final class Particle {
    public static Image flakeImage;
    public static Image sparkImage;
    public static Image dropImage;
    private static Sprite sheet;

    public byte type;
    public Sprite sprite;
    public int frameIndex;
    public int posX;
    public int posY;
    public int count;
    public int baseBrightness;
    public int[] xs;
    public int[] ys;
    public int[] sizes;
    public boolean active;
    public int length;
    public int variant;
    public int startX;
    public int startY;
    public ParticleSystem system;
    private int speedX;
    private int speedY;
    private boolean moving;
    private int age;
    private int life;

    static {
        flakeImage = load("/effect/flake.png");
        sparkImage = load("/effect/fire.png");
        dropImage = load("/effect/drop.png");
        sheet = new Sprite(load("/effect/particle.png"), 16, 16);
    }

    /**
     * Reads an image resource; a missing one gives null, which the drawing code skips.
     */
    static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    public Particle(int x, int y, byte type, ParticleSystem system) {
        init(x, y, type, system);
        // A plain animation lasts eight updates, and a puff cloud gets 16 below.
        this.life = 8;
        if (type == 4 || type == 5 || type == 18) {
            this.count = type == 18 ? 3 : 4;
            this.baseBrightness = type == 5 ? 90 : 220;
            this.xs = new int[this.count];
            this.ys = new int[this.count];
            this.sizes = new int[this.count];
            for (int i = 0; i < this.count; i++) {
                this.sizes[i] = MathUtil.randomBetween(6, 12);
                // xs and ys hold each puff's top-left corner, so half its size is taken off to
                // keep the puff near (x, y).
                this.xs[i] = x + MathUtil.randomBetween(-8, 8) - this.sizes[i] / 2;
                this.ys[i] = y + MathUtil.randomBetween(-6, 6) - this.sizes[i] / 2;
            }
            this.life = 16;
        }
    }

    public Particle(int x, int y, int speedX, int speedY, byte type, ParticleSystem system) {
        init(x, y, type, system);
        this.speedX = speedX;
        this.speedY = speedY;
        this.moving = true;
        this.life = 40;
    }

    public Particle(int x1, int y1, int x2, int y2, int variant, ParticleSystem system) {
        init(x2, y2, (byte) 16, system);
        // init set the start to the end point, and the beam's first point replaces it here.
        this.startX = x1;
        this.startY = y1;
        this.variant = variant;
        this.length = 10;
        this.active = true;
    }

    private void init(int x, int y, byte type, ParticleSystem system) {
        this.posX = x;
        this.posY = y;
        this.startX = x;
        this.startY = y;
        this.type = type;
        this.system = system;
        this.sprite = sheet;
        this.frameIndex = type * 4;
    }

    public final void update() {
        // Beams never age or leave through update.
        if (this.type == 16) {
            return;
        }
        this.age++;
        if (this.count > 0) {
            // the puffs drift up and swell, and the smoke pales
            for (int i = 0; i < this.count; i++) {
                this.ys[i]--;
                if ((this.age & 1) == 0) {
                    this.sizes[i]++;
                    this.xs[i]--;
                }
            }
            // Brightness climbs 2 per update, up to 250. From 220 it gets there after 15 updates;
            // from 90 it only reaches about 120 in the cloud's 16.
            if (this.baseBrightness < 250) {
                this.baseBrightness += 2;
            }
        } else if (this.moving) {
            this.posX += this.speedX;
            this.posY += this.speedY;
            // This is gravity. A piece thrown with speedY -5 climbs for five updates, then falls.
            this.speedY++;
            // a thrown piece is done once it falls back 60 px below where it started
            if (this.speedY > 0 && this.posY > this.startY + 60) {
                this.age = this.life;
            }
        }
        // Four frames are spread over the life. With life 8 the frame steps at ages 2, 4 and 6,
        // and a piece cut short shows the last frame.
        this.frameIndex = this.type * 4 + Math.min(3, this.age * 4 / this.life);
        if (this.age >= this.life) {
            this.system.remove(this);
        }
    }

    /**
     * The direction quadrant of the step from (x1, y1) to (x2, y2), y growing downward: 0 right
     * and up, 1 left and up, 2 left and down, 3 right and down.
     */
    public static int quadrant(int x1, int y1, int x2, int y2) {
        // A step straight up or down counts as right, and a level step counts as up.
        boolean right = x2 >= x1;
        if (y2 <= y1) {
            return right ? 0 : 1;
        }
        return right ? 3 : 2;
    }
}
