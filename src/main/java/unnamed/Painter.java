package unnamed;

/**
 * The menu backdrop under the name one screen uses; it is a BackgroundRenderer.
 */
public final class Painter extends BackgroundRenderer {

    private Painter() {
    }
}
