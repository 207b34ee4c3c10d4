package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text style: a MIDP font with a colour and an optional one-pixel shadow. The named
 * fonts the screens use are the static fields below; FontSet reaches the same
 * fields under its own name.
 *
 * Alignment as the callers pass it: 0 = left edge at x, 1 = right edge at x, 2 and 3 = centred on
 * x, all with y at the top of the text. Any other value is a Graphics anchor (e.g. 17 =
 * TOP|HCENTER).
 */
public class BitmapFont {

    private static final int WHITE = 0xFFFFFF;
    private static final int BLACK = 0x000000;
    private static final int YELLOW = 0xFFDB49;
    private static final int BLUE = 0x66CCFF;
    private static final int RED = 0xFF6060;

    /**
     * These fonts are created during class initialisation, so any screen that reads them gets a
     * ready Font and line height.
     */
    public static BitmapFont defaultFont = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, WHITE, BLACK);
    public static BitmapFont smallFont = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, WHITE, BLACK);
    public static BitmapFont largeFont = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_LARGE, WHITE, BLACK);
    public static BitmapFont titleFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM, YELLOW, BLACK);
    public static BitmapFont headerFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_SMALL, WHITE, BLACK);

    /** Side colours: even seats / units facing right are team A, the others team B. */
    public static BitmapFont teamAFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_SMALL, BLUE, BLACK);
    public static BitmapFont teamBFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_SMALL, RED, BLACK);

    /** Floating battle numbers. */
    public static BitmapFont damageFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xFF3030, BLACK);
    public static BitmapFont expFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFFF40, BLACK);
    public static BitmapFont hpFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_SMALL, 0x40FF40, BLACK);

    /**
     * Each alias copies the reference once, during class initialisation. Assigning a new font to
     * defaultFont or smallFont later leaves the aliases on the old object.
     */
    public static BitmapFont main = defaultFont;
    public static BitmapFont mainFont = defaultFont;
    public static BitmapFont normalFont = defaultFont;
    public static BitmapFont menuFont = defaultFont;
    public static BitmapFont listFont = defaultFont;
    public static BitmapFont textFont = defaultFont;
    public static BitmapFont bodyFont = defaultFont;
    public static BitmapFont labelFont = defaultFont;
    public static BitmapFont infoFont = defaultFont;
    public static BitmapFont tinyFont = smallFont;
    public static BitmapFont detailFont = smallFont;
    public static BitmapFont itemFont = smallFont;
    public static BitmapFont valueFont = smallFont;

    public Font face;
    public int color;
    /** Shadow colour, or -1 for none. */
    public int shadow;
    public int lineHeight;
    public int height;

    /**
     * Every font uses the proportional face. style and size are MIDP Font constants. lineHeight
     * and height both start as the face's height.
     */
    public BitmapFont(int style, int size, int color, int shadow) {
        this.face = Font.getFont(Font.FACE_PROPORTIONAL, style, size);
        this.color = color;
        this.shadow = shadow;
        this.lineHeight = this.face.getHeight();
        this.height = this.lineHeight;
    }

    public final int getHeight() {
        return this.lineHeight;
    }

    public final void drawString(Graphics g, String text, int x, int y, int align) {
        if (text == null) {
            return;
        }
        int anchor;
        switch (align) {
            case 0:
                anchor = Graphics.TOP | Graphics.LEFT;
                break;
            case 1:
                anchor = Graphics.TOP | Graphics.RIGHT;
                break;
            case 2:
            case 3:
                anchor = Graphics.TOP | Graphics.HCENTER;
                break;
            default:
                anchor = align;
                // An anchor with no vertical bit gets TOP, and one with no horizontal bit gets
                // LEFT. This way an anchor that names one axis, e.g. HCENTER alone, still has one
                // bit per axis.
                if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
                    anchor |= Graphics.TOP;
                }
                if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
                    anchor |= Graphics.LEFT;
                }
        }
        // The colour and font of g are restored at the end, so the caller's drawing state is the
        // same afterwards.
        int oldColor = g.getColor();
        Font oldFont = g.getFont();
        g.setFont(this.face);
        // Any shadow of 0 or more is drawn first, 1 px right and down, so the text is painted over
        // it. A shadow of -1 skips this.
        if (this.shadow >= 0) {
            g.setColor(this.shadow);
            g.drawString(text, x + 1, y + 1, anchor);
        }
        g.setColor(this.color);
        g.drawString(text, x, y, anchor);
        g.setColor(oldColor);
        g.setFont(oldFont);
    }

    public final void drawText(Graphics g, String text, int x, int y, int align) {
        drawString(g, text, x, y, align);
    }

    public final void draw(Graphics g, String text, int x, int y, int align) {
        drawString(g, text, x, y, align);
    }

    public final int textWidth(String text) {
        return text == null ? 0 : this.face.stringWidth(text);
    }

    public final int stringWidth(String text) {
        return textWidth(text);
    }

    public final int width(String text) {
        return textWidth(text);
    }

    /**
     * Breaks text into lines no wider than maxWidth: at '\n', else at the last space that fits,
     * else inside a word that is wider than the line on its own.
     */
    public final String[] wrapText(String text, int maxWidth) {
        Vector lines = new Vector();
        if (text == null) {
            text = "";
        }
        int start = 0;
        while (true) {
            int newline = text.indexOf('\n', start);
            int end = newline < 0 ? text.length() : newline;
            // An empty paragraph still adds one empty line. So null or "" gives [""], and "a\n\nb"
            // gives ["a", "", "b"].
            if (start == end) {
                lines.addElement("");
            }
            while (start < end) {
                int cut = end;
                // cut never drops below start + 1, so each pass takes at least one character. The
                // loop ends even if a single character is wider than maxWidth, or maxWidth is 0 or
                // less.
                while (cut > start + 1 && this.face.substringWidth(text, start, cut - start) > maxWidth) {
                    // Only a space after start counts as a break. Without one, the cut backs off
                    // one character at a time.
                    int space = text.lastIndexOf(' ', cut - 1);
                    cut = space > start ? space : cut - 1;
                }
                lines.addElement(text.substring(start, cut));
                start = cut;
                // Spaces at a break are dropped, so the next line never starts with one.
                while (start < end && text.charAt(start) == ' ') {
                    start++;
                }
            }
            if (newline < 0) {
                break;
            }
            // A trailing '\n' leaves one more empty line, e.g. "a\n" gives ["a", ""].
            start = newline + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
