package unnamed;

import java.util.Vector;

/**
 * The effect as the boss code names it; it is an Effect.
 */
public final class Explosion extends Effect {

    public Explosion(int x, int y, byte kind, Vector list, GameScreen screen) {
        super(x, y, kind, list, screen);
    }
}
