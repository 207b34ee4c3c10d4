package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Client-side cache of item icons by item id. An icon the server has sent once is kept here, so
 * asking for it again (message 115) is answered locally.
 */
public final class IconCache {
    private Hashtable icons = new Hashtable();

    public final boolean isKnown(short id) {
        // Hashtable matches keys by equals, so a fresh Short finds the stored entry.
        return icons.containsKey(new Short(id));
    }

    public final Image iconOf(short id) {
        return (Image) icons.get(new Short(id));
    }

    /**
     * Keeps an icon the server sent; a null image is not kept.
     */
    public final void put(short id, Image icon) {
        // Because a null image is dropped, isKnown stays false for that id.
        if (icon != null) {
            icons.put(new Short(id), icon);
        }
    }
}
