package unnamed;

/**
 * The message inbox of a pane (GameScreen.actionRouter): the private messages (PrivateMessage) that came
 * in, newest first, one row each as "sender: text". Fire (or a second tap) shows the whole
 * message; Back returns to the screen it was opened from. Opening it marks every message read, so
 * the unread badge (GameScreen.animator) goes.
 */
public class InboxScreen extends ScrollListScreen {

    public InboxScreen(GameScreen game) {
        super(game);
        this.title = Strings.messagesLabel();
        this.centerCommand = new Command(Strings.select(), this, 1, null);
    }

    public final void addEntry(PrivateMessage entry) {
        // Inserting at index 0 keeps the list newest first.
        this.entries.insertElementAt(entry, 0);
        if (this.game.currentScreen == this) {
            // the rows move down by one; the cursor stays on its message
            ++this.cursorIndex;
        }
        setRange();
    }

    private void setRange() {
        // This is the content height less the visible height. It drops to 0 when all rows fit.
        this.maxScroll = this.entries.size() * ROW - visibleHeight();
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
        // The order matters. On an empty list the cursor becomes -1 here and then 0 below.
        if (this.cursorIndex >= this.entries.size()) {
            this.cursorIndex = this.entries.size() - 1;
        }
        if (this.cursorIndex < 0) {
            this.cursorIndex = 0;
        }
    }

    /**
     * Becomes the current screen: every message counts as read.
     */
    public void resetBase() {
        setRange();
        // The badge may not exist, so it is only reset when present.
        if (this.game.animator != null) {
            this.game.animator.count = 0;
        }
        super.resetBase();
    }

    protected String rowText(int index) {
        PrivateMessage entry = (PrivateMessage) this.entries.elementAt(index);
        return entry.fromName + ": " + entry.text;
    }

    public void handleCommand(int action, Object payload) {
        // The size check guards elementAt, because the cursor is 0 even when the list is empty.
        if (action == 1 && this.entries.size() > 0) {
            PrivateMessage entry = (PrivateMessage) this.entries.elementAt(this.cursorIndex);
            this.game.showMessage(entry.fromName + ":\n" + entry.text);
            return;
        }
        super.handleCommand(action, payload);
    }
}
