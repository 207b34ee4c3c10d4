package unnamed;

import javax.microedition.lcdui.Image;

/** Images shared by the battle units. */
public final class Images {

    /** The float a type-17 unit bobs on, drawn bottom-centred under it. */
    public static Image floatImage = new ImageLoader("/gui/gui").load("float.png");
}
