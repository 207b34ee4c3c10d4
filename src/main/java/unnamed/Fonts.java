package unnamed;

/** The named fonts under the name the battle units use; they are BitmapFont's static fields. */
public final class Fonts extends BitmapFont {

    private Fonts() {
        super(0, 0, 0, -1);
    }
}
