package unnamed;

/** Image drawing switches. */
public final class ImageEffects {

    /**
     * Set at login from the "drawRGB" setting: true when the stored value is 0, which the options
     * screen writes when its RGB-effects switch is on.
     */
    public static boolean noDrawRgb;
}
