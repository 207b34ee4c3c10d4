package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One map-object image kept in the shared cache, found by the object id.
 */
public final class ImageEntry {
    public Image image;
    /**
     * The object id that the shared cache looks this image up by.
     */
    public int id;

    public ImageEntry(Image image, int id) {
        this.image = image;
        this.id = id;
    }
}
