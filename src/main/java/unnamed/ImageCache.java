package unnamed;

import javax.microedition.lcdui.Image;

/** Images shared by the menus. */
public final class ImageCache {

    /** The rounded end of the main menu's selection bar, 14 x 21 (drawn plain and mirrored). */
    public static Image highlightCap = new ImageLoader("/gui/gui").load("highlightCap.png");
}
