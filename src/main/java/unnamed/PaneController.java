package unnamed;

/**
 * Builds one pane (GameScreen.dialogPanel): setup() creates the screens and objects that the pane's
 * code reads from GameScreen fields before anything else sets them, then shows the first screen,
 * the login screen. The connection does not exist yet here, so nothing is sent.
 */
public final class PaneController {
    private GameScreen game;

    public PaneController(GameScreen game) {
        this.game = game;
    }

    public final void setup() {
        GameScreen g = this.game;
        // The battle view goes first: the login screen's constructor reads it, and GameCanvas
        // refreshes it every frame a menu is open.
        g.mapLayer = new BattleCanvas(g);
        g.levelData = new PlayerRecord();
        g.toolbarA = new InputDialog(g);
        // The unread-message badge puts itself into viewList, where GameCanvas draws it.
        g.animator = new Indicator(g);
        g.listenerA = new StatusNote(g);
        g.actionRouter = new InboxScreen(g);
        g.equipmentScreen = new EquipmentScreen(g);
        g.explosionPool = new InfoScreen(g);
        g.iconBank = new BattleRoomScreen(g);
        g.minimap = new RoomListScreen(g);
        g.groupList = new GroupedListScreen(g);
        g.effectLayer = new ShopScreen(g);
        // the item list (mode 0) and the item detail (mode 1)
        g.backSheet = new ItemListScreen(0, g);
        g.spriteSheet = new ItemListScreen(1, g);
        g.loginScreen = new LoginScreen(g);
        // show() runs after every assignment above, so the login screen and whatever it opens find
        // these fields already set instead of null.
        g.loginScreen.show();
    }
}
