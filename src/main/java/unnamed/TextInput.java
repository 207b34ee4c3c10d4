package unnamed;

import coreLG.TerrainMidlet;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * An editable line of text (the login fields, the room and battle chat line, the InputDialog's field).
 * Keys come in as raw key codes: the keypad digits type letters by multi-tap (2 = a b c 2 ...),
 * any other printable code (a typed character on a computer keyboard) is added as it is, and
 * backspace/clear or the field's command deletes the last character. activate() opens the
 * phone's own text editor, which is how a touch device without a keypad types.
 * inputMode: 0 text, 1 number, 2 password (shown masked), 3 user name.
 */
public class TextInput implements ActionHandler, CommandListener {

    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible = true;
    public boolean focused;
    public boolean bordered;
    public int inputMode;
    public String text = "";
    // the title of the phone's editor, set by the dialog that owns the field
    public String title;
    // the field's soft-key command: delete the last character
    public Command command;

    /**
     * Index i holds the characters of keypad key i, with the digit last, so tapping cycles back
     * round. Example: key 2 tapped three times gives c, a fourth time gives 2, a fifth gives a
     * again.
     */
    private static final String[] KEY_CHARS = {
        " 0", ".,?!-_@'1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"
    };
    // a second press of the same key within this time changes the last character
    private static final int TAP_DELAY = 1000;

    /**
     * -1 means no multi-tap is in progress, so the next digit key starts a new character.
     */
    private int lastKey = -1;
    private int tapIndex;
    private long tapTime;

    private TextBox editor;
    // true while the phone's text editor is up over the game
    public boolean open;
    private Displayable previous;
    private javax.microedition.lcdui.Command editorOk;
    private javax.microedition.lcdui.Command editorCancel;

    public TextInput() {
        this.command = new Command("Delete", this, 0, null);
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String value) {
        this.text = value == null ? "" : value;
        // Clearing lastKey keeps the next key press from replacing the last character of the new
        // text.
        this.lastKey = -1;
    }

    /**
     * Once the multi-tap delay has passed the last character is fixed.
     */
    public final void update() {
        // Clearing lastKey after the delay also makes a password mask its last character again.
        if (this.lastKey != -1 && System.currentTimeMillis() - this.tapTime > TAP_DELAY) {
            this.lastKey = -1;
        }
    }

    public final void keyPressed(int code) {
        // Backspace (8), delete (127) and key code -8 each remove the last character.
        if (code == 8 || code == 127 || code == -8) {
            deleteLast();
            return;
        }
        if (code >= '0' && code <= '9') {
            // A number field types digits as they are, without multi-tap.
            if (this.inputMode == 1) {
                append((char) code);
                return;
            }
            String chars = KEY_CHARS[code - '0'];
            long now = System.currentTimeMillis();
            // Only a repeat of the same key within TAP_DELAY replaces the last character. The
            // length check keeps substring from being called with -1 on empty text.
            if (code == this.lastKey && now - this.tapTime <= TAP_DELAY && this.text.length() > 0) {
                this.tapIndex = (this.tapIndex + 1) % chars.length();
                this.text = this.text.substring(0, this.text.length() - 1) + chars.charAt(this.tapIndex);
            } else {
                this.tapIndex = 0;
                append(chars.charAt(0));
            }
            // This press starts the window for the next tap.
            this.lastKey = code;
            this.tapTime = now;
            return;
        }
        // '*' and '#' stay keypad keys (pane switch and the like); a number may start with '-'.
        if (code == '*' || code == '#') {
            // A '*' on an empty number field types the minus sign. Otherwise '*' and '#' add
            // nothing.
            if (this.inputMode == 1 && code == '*' && this.text.length() == 0) {
                append('-');
            }
            return;
        }
        // Negative codes and control codes below 32 add nothing.
        if (code >= 32 && code != 127) {
            // A number field takes only a leading '-' here, because its digits came in above.
            if (this.inputMode == 1 && !(code == '-' && this.text.length() == 0)) {
                return;
            }
            // A user name takes no spaces.
            if (this.inputMode == 3 && code == ' ') {
                return;
            }
            append((char) code);
        }
    }

    private void append(char c) {
        this.text = this.text + c;
        // Any character typed another way ends the multi-tap, so the next digit starts a new
        // character.
        this.lastKey = -1;
    }

    private void deleteLast() {
        if (this.text.length() > 0) {
            this.text = this.text.substring(0, this.text.length() - 1);
        }
        this.lastKey = -1;
    }

    /**
     * The field's command: deletes the last character.
     */
    public final void handleCommand(int action, Object payload) {
        deleteLast();
    }

    /**
     * Runs the field's command (the right soft key while the field holds text).
     */
    public final void submit() {
        this.command.execute();
    }

    /**
     * Gives the field the focus and opens the phone's text editor on its text; OK there copies
     * the edited text back.
     */
    public final void activate() {
        // The focus is set even without a running MIDlet, so keyPressed still edits the field.
        this.focused = true;
        if (TerrainMidlet.instance == null) {
            return;
        }
        int constraints = TextField.ANY;
        if (this.inputMode == 1) {
            constraints = TextField.NUMERIC;
        } else if (this.inputMode == 2) {
            constraints = TextField.PASSWORD;
        }
        // If the editor cannot be made, the field stays focused and the game screen stays up.
        try {
            Display display = Display.getDisplay(TerrainMidlet.instance);
            // The current screen is kept so it can be put back when the editor closes.
            this.previous = display.getCurrent();
            // The capacity is 100, or the text length if that is larger, because a TextBox refuses
            // initial text longer than its maximum size.
            int size = this.text.length() > 100 ? this.text.length() : 100;
            this.editor = new TextBox(this.title, this.text, size, constraints);
            this.editorOk = new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 1);
            this.editorCancel = new javax.microedition.lcdui.Command("Cancel", javax.microedition.lcdui.Command.CANCEL, 1);
            this.editor.addCommand(this.editorOk);
            this.editor.addCommand(this.editorCancel);
            this.editor.setCommandListener(this);
            display.setCurrent(this.editor);
            this.open = true;
        } catch (Exception e) {
            e.printStackTrace();
            this.editor = null;
        }
    }

    public final void commandAction(javax.microedition.lcdui.Command c, Displayable d) {
        // Cancel leaves the text unchanged. Both commands close the editor and restore the
        // previous screen.
        if (c == this.editorOk) {
            setText(this.editor.getString());
        }
        this.editor = null;
        this.open = false;
        Display.getDisplay(TerrainMidlet.instance).setCurrent(this.previous);
    }

    public final void paint(Graphics g) {
        if (!this.visible) {
            return;
        }
        BitmapFont font = Dialog.textFont;
        g.setColor(0xffffff);
        g.fillRect(this.x, this.y, this.width, this.height);
        if (this.bordered || this.focused) {
            g.setColor(this.focused ? 0xff8a00 : 0x808080);
            g.drawRect(this.x, this.y, this.width, this.height);
        }
        String shown = this.text;
        if (this.inputMode == 2) {
            // A password shows a star per character; the character being tapped stays visible.
            StringBuffer masked = new StringBuffer();
            int len = this.text.length();
            for (int i = 0; i < len; i++) {
                // While a tap is live, the last character shows in clear so the user sees which
                // letter the key reached.
                masked.append(i == len - 1 && this.lastKey != -1 ? this.text.charAt(i) : '*');
            }
            shown = masked.toString();
        }
        int textX = this.x + 3;
        int textWidth = font.textWidth(shown);
        // Text longer than the field is moved left so its end stays in view.
        if (textWidth > this.width - 8) {
            // Example: width 100 leaves 92 pixels for text, so a text 120 wide starts 28 pixels
            // left of x + 3.
            textX -= textWidth - (this.width - 8);
        }
        int textY = this.y + (this.height - font.lineHeight) / 2;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // Drawing is clipped to the inside of the border so shifted text stays within the field.
        // The caller's clip is restored afterwards.
        g.clipRect(this.x + 1, this.y + 1, this.width - 1, this.height - 1);
        font.drawString(g, shown, textX, textY, 0);
        // The caret blinks, shown in alternate half-second periods.
        if (this.focused && System.currentTimeMillis() / 500 % 2 == 0) {
            g.setColor(0);
            g.drawLine(textX + textWidth + 1, this.y + 2, textX + textWidth + 1, this.y + this.height - 2);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
