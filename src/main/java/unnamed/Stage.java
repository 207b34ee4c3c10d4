package unnamed;

/**
 * The equipment part as the catalogue parser (GameScreen.parseData) builds it; it is a Part.
 */
public final class Stage extends Part {

    public Stage(short id, byte category, short[] srcX, short[] srcY, byte[] frameW, byte[] frameH, byte[] dx,
            byte[] dy, short value, byte extra) {
        super(id, category, srcX, srcY, frameW, frameH, dx, dy, value, extra);
    }
}
