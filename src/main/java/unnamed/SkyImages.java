package unnamed;

import javax.microedition.lcdui.Image;

/** The two cloud images of the login sky. */
public final class SkyImages {

    public static Image[] clouds;

    static {
        // Both clouds load once, when the class is first used.
        ImageLoader gui = new ImageLoader("/gui/gui");
        clouds = new Image[] { gui.load("cloud0.png"), gui.load("cloud1.png") };
    }
}
