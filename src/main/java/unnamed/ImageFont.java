package unnamed;

/** The named fonts under the name EnemySprite uses; they are BitmapFont's static fields. */
public final class ImageFont extends BitmapFont {

    private ImageFont() {
        super(0, 0, 0, -1);
    }
}
