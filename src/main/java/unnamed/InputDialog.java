package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The text-input dialog of a pane (GameScreen.toolbarA): a title over one text field. Fire or the
 * left soft key runs the OK command; the right soft key deletes the last character, or runs the
 * cancel command once the field is empty. The OK handler reads the field and closes the dialog
 * itself, so it can keep it open on a bad entry or open the next prompt. On a touch screen a tap
 * on the field opens the phone's editor.
 */
public class InputDialog extends Dialog {
    public TextInput inputField;
    public String title = "";
    public Command okCommand;
    public Command cancelCommand;

    public InputDialog(GameScreen game) {
        super(game);
        this.inputField = new TextInput();
        this.inputField.bordered = true;
        this.inputField.focused = true;
    }

    /**
     * Opens the dialog with an empty field. inputMode: 0 text, 1 number, 2 password, 3 user name.
     */
    public final void open(String title, ActionHandler okHandler, int okAction, Object okPayload,
            ActionHandler cancelHandler, int cancelAction, Object cancelPayload, int inputMode) {
        // A null title becomes "", so wrapText and the field title never see null.
        this.title = title == null ? "" : title;
        this.okCommand = new Command(Strings.okLabel(), okHandler, okAction, okPayload);
        this.cancelCommand = new Command(Strings.backLabel(), cancelHandler, cancelAction, cancelPayload);
        // Each open starts from an empty field, so text from the previous prompt is not carried
        // over.
        this.inputField.setText("");
        this.inputField.inputMode = inputMode;
        this.inputField.title = this.title;
        this.inputField.focused = true;
    }

    public final void handleKey(int keyCode) {
        this.inputField.keyPressed(keyCode);
    }

    public final void update() {
        this.inputField.update();
        GameScreen s = this.game;
        // Clearing pointerHeld consumes the tap, so the editor opens once and not on every frame
        // the pointer stays down.
        if (s.pointerHeld && s.isPointerInside(this.inputField.x, this.inputField.y, this.inputField.width, this.inputField.height)) {
            s.pointerHeld = false;
            this.inputField.activate();
        }
        int slot = readSlot();
        // Slots 0 and 2 both confirm, and the OK handler decides whether the dialog closes.
        if (slot == 0 || slot == 2) {
            if (this.okCommand != null) {
                this.okCommand.execute();
            }
        } else if (slot == 1) {
            // While the field holds text the right key goes to the field. Cancel runs only once
            // the field is empty.
            if (this.inputField.text.length() > 0) {
                this.inputField.submit();
            } else if (this.cancelCommand != null) {
                this.cancelCommand.execute();
            }
        }
    }

    public final void draw(Graphics g) {
        int w = this.game.width - 20;
        // The width is capped at 220 px. A 240 px pane gives 220, and a 200 px pane gives 180.
        if (w > 220) {
            w = 220;
        }
        String[] lines = textFont.wrapText(this.title, w - 16);
        int lineH = textFont.lineHeight;
        int fieldH = FontSet.defaultFont.lineHeight + 6;
        // Two title lines of 12 px and an 18 px field give 24 + 18 + 28 = 70.
        int h = lines.length * lineH + fieldH + 28;
        int top = drawPanel(g, w, h);
        for (int i = 0; i < lines.length; i++) {
            textFont.drawText(g, lines[i], this.game.halfWidth, top + 10 + i * lineH, 2);
        }
        // The field is placed here, so a tap can be matched against it.
        this.inputField.x = (this.game.width - w) / 2 + 8;
        // The field sits 4 px below the last title line, since the title starts at top + 10.
        this.inputField.y = top + 14 + lines.length * lineH;
        this.inputField.width = w - 16;
        this.inputField.height = fieldH;
        this.inputField.paint(g);
        // The right label follows the same rule as update: the field's own label while there is
        // text, otherwise cancel.
        String right = this.inputField.text.length() > 0 ? this.inputField.command.label
                : (this.cancelCommand == null ? null : this.cancelCommand.label);
        drawSoftKeys(g, this.okCommand == null ? null : this.okCommand.label, null, right);
    }
}
