package unnamed;

/**
 * Hands each server message to the screens (GameScreen.layoutA). Runs on the receive thread, so
 * handlers that wait in GameScreen.await() hold back the next message until they are woken.
 * Server -> client ids: an answer carries the id of the request it answers; the table with the
 * payloads is /work/plan/protocol-ids.md.
 */
public final class PacketRouter implements GameHandler {

    // session
    public static final byte KEY = -27;
    public static final byte LOGIN = 1;
    public static final byte REGISTER = 121;
    public static final byte PASSWORD = 81;
    public static final byte DATA = 90;
    // lists and menus
    public static final byte GROUPS = 6;
    public static final byte ROOMS = 7;
    public static final byte QUICK_ROOMS = 28;
    public static final byte FRIENDS = 29;
    public static final byte FIND_PLAYER = 36;
    public static final byte FRIEND = 33;
    public static final byte PLAYERS = 78;
    public static final byte PAGE = 30;
    public static final byte RANKING = -14;
    public static final byte TASKS = 122;
    public static final byte ITEMS = 116;
    public static final byte CLAN_MEMBERS = 11;
    public static final byte ICON = 115;
    public static final byte MAP_ICON = 126;
    public static final byte CLAN_ICON = 120;
    public static final byte MISSIONS = -12;
    public static final byte MENU_ITEMS = -18;
    public static final byte CARDS = 103;
    public static final byte SCROLL_LIST = -23;
    public static final byte PURCHASE = 72;
    public static final byte WHEEL = 110;
    public static final byte GIFT = -17;
    // room
    public static final byte JOIN = 8;
    public static final byte CHAT = 9;
    public static final byte READY = 16;
    public static final byte ENTRY_AMOUNT = 19;
    public static final byte MAP = 75;
    // battle
    public static final byte PRACTICE = -6;
    public static final byte START = 20;
    public static final byte WALK = 21;
    public static final byte FIRE = 22;
    public static final byte PRACTICE_FIRE = 84;
    public static final byte USE_ITEM = 26;
    public static final byte POSITION = 53;

    public GameCommands commands;
    // The key has arrived: the session is set up and the send queue runs.
    public boolean ready;
    private final GameScreen game;

    public PacketRouter(GameScreen game) {
        this.game = game;
    }

    public final void onConnected() {
        // Nothing to show yet: what the screens queued goes out once the key has arrived.
    }

    public final void onConnectFailed() {
        this.ready = false;
        this.commands.showHelp();
    }

    public final void onDisconnected() {
        this.ready = false;
        this.commands.returnToMenu();
    }

    public final void onMessage(Packet packet) {
        try {
            switch (packet.type) {
                case KEY:
                    byte[] key = new byte[packet.stream.readByte()];
                    packet.stream.readFully(key);
                    this.game.layoutB.cipherKey = key;
                    this.game.layoutB.encrypted = true;
                    this.ready = true;
                    break;
                default:
                    System.out.println("unhandled message " + packet.type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        packet.close();
    }
}
