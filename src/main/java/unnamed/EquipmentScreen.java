package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The equipment screen of a pane (GameScreen.equipmentScreen, main menu group 0 row 4), and the
 * client's stores of equipment data:
 * - image: the equipment icon sheet from the cached catalogue (GameScreen.parseData type 1);
 * - entries: the player's equipment, InventoryItems the server sent, one row each;
 * - inventory: the InventoryItems of the inventory grid (InventoryScreen);
 * - pendingList: equipment that came in while this screen was closed; it joins entries when the
 *   screen opens.
 * Fire (or a second tap) shows the selected piece's details, the left soft key opens the inventory,
 * Back returns to the screen it was opened from. Logging out empties the stores.
 */
public class EquipmentScreen extends ScrollListScreen {
    public static Image image;
    /**
     * entries and inventory are static, so every EquipmentScreen, in either pane, shares the same
     * lists.
     */
    public static Vector entries = new Vector();
    public static Vector inventory = new Vector();
    /**
     * pendingList belongs to this instance. Its pieces reach the shared entries only when this
     * screen's reset() runs.
     */
    public Vector pendingList = new Vector();

    public EquipmentScreen(GameScreen game) {
        super(game);
        this.title = Strings.equipmentLabel();
        this.leftCommand = new Command(Strings.inventoryTitle(), this, 2, null);
        this.centerCommand = new Command(Strings.detailsLabel(), this, 1, null);
    }

    /**
     * Takes in the equipment that waited and starts at the top of the list.
     */
    public void reset() {
        // Waiting pieces are appended after the existing rows, in arrival order. Nothing removes
        // duplicates, so a piece added twice shows twice.
        for (int i = 0; i < this.pendingList.size(); i++) {
            entries.addElement(this.pendingList.elementAt(i));
        }
        this.pendingList.removeAllElements();
        setItems(entries);
        super.reset();
    }

    protected void paintRow(Graphics g, int index, int x, int y) {
        // Rows are read straight from the static entries, so an index must be below
        // entries.size().
        InventoryItem item = (InventoryItem) entries.elementAt(index);
        item.drawAt(g, x, y);
        FontSet.smallFont.drawText(g, item.getName(), x + 22, y, 0);
        // A level of 0 or less shows no label. The label is right-aligned 8 px from the pane's
        // right edge.
        if (item.level > 0) {
            FontSet.smallFont.drawText(g, "Lv " + item.level, this.game.width - 8, y, 1);
        }
    }

    public void handleCommand(int action, Object payload) {
        switch (action) {
            case 1:
                if (entries.size() > 0) {
                    // Only the empty case is guarded; cursorIndex itself is used as it stands.
                    InventoryItem item = (InventoryItem) entries.elementAt(this.cursorIndex);
                    String text = item.getMessage();
                    // A null or empty message falls back to the name and the description on two
                    // lines.
                    if (text == null || text.length() == 0) {
                        text = item.getName() + "\n" + item.description;
                    }
                    this.game.showMessage(text);
                }
                return;
            case 2:
                // The inventory screen is created on first use and kept on the game, so later
                // opens reuse it.
                if (this.game.inventoryScreen == null) {
                    this.game.inventoryScreen = new InventoryScreen(this.game);
                }
                this.game.inventoryScreen.attach(this);
                return;
            default:
                // Every other action, e.g. Back, goes to ScrollListScreen.
                super.handleCommand(action, payload);
        }
    }
}
