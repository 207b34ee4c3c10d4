package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A falling drop column holds frameCount animation frames, each cycling 0, 1, 2.
 */
public final class Droplet {
    public int posX;
    public int posY;
    public int[] frames;
    public int frameCount;
    public int period = 20;
    public Sprite sprite = null;
    private static Image dropImage;
    public BattleCanvas owner;

    static {
        dropImage = Particle.dropImage;
    }

    public Droplet(int x, BattleCanvas owner) {
        this.owner = owner;

        posX = x - 10;
        posY = 3;
        // One frame per period pixels of the view's height plus two. For example, a height of 100
        // gives 7 frames.
        frameCount = owner.gameScreen.height / period + 2;
        frames = new int[frameCount];
        sprite = new Sprite(dropImage, 40, 32);

        for (int i = 0; i < frameCount; i++) {
            frames[i] = i % 3;
        }
    }

    public final void update() {
        // Once posY goes negative the droplet takes itself out of the owner's list.
        if (posY < 0) {
            owner.bulletTracker.subBullets.removeElement(this);
        }

        // advance the frame cycle every second tick
        if (GameCanvas.frameCount % 2 == 0) {
            for (int i = 0; i < frameCount; i++) {
                frames[i]++;
                if (frames[i] > 2) {
                    frames[i] = 0;
                }
            }
        }
    }
}
