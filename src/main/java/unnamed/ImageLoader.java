package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Reads an image pack and hands out its images by file name.
 *
 * Pack format (big-endian, as DataInputStream reads it): int count, then count times { UTF name,
 * int length, length bytes of a PNG file }. The same format serves the packs in the jar
 * (/gui/gui, /item/item) and the packs the server sends (stored in RMS).
 */
public final class ImageLoader {

    private Hashtable entries = new Hashtable();

    /** Reads the pack stored as a resource in the jar, e.g. "/gui/gui". */
    public ImageLoader(String resourcePath) {
        InputStream in = null;
        try {
            in = ImageLoader.class.getResourceAsStream(resourcePath);
            // A missing resource leaves the pack empty, so every load returns null.
            if (in != null) {
                read(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /** Reads a pack held in memory; null reads as an empty pack. */
    public ImageLoader(byte[] pack) {
        if (pack == null) {
            return;
        }
        try {
            read(new ByteArrayInputStream(pack));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void read(InputStream in) throws Exception {
        DataInputStream data = new DataInputStream(in);
        int count = data.readInt();
        for (int i = 0; i < count; i++) {
            String name = data.readUTF();
            // The bytes are kept undecoded. A negative length throws here and ends the read,
            // leaving the earlier entries in place.
            byte[] png = new byte[data.readInt()];
            data.readFully(png);
            // A repeated name replaces the earlier entry.
            this.entries.put(name, png);
        }
    }

    /** The image stored under file name, or null when the pack has no such entry. */
    public final Image load(String file) {
        byte[] png = (byte[]) this.entries.get(file);
        if (png == null) {
            return null;
        }
        try {
            // Each call decodes again and returns a new Image.
            return Image.createImage(png, 0, png.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final Image loadImage(String file) {
        return load(file);
    }
}
