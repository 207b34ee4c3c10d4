/*
 * Node with a byte id whose children vector holds Part entries, searched by id.
 */
package unnamed;

import java.util.Vector;

public class Category {
    public byte typeId;
    public Vector children;
    public static String label;

    public Category(byte id) {
        this.typeId = id;
    }
}
