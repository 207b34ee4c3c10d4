package unnamed;

/**
 * The menu backdrop under the name two screens use; it is a BackgroundRenderer.
 */
public final class Backdrop extends BackgroundRenderer {

    private Backdrop() {
    }
}
