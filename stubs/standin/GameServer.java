/*
 * Stand-in for the game server (not part of the MIDlet): a small server for local runs and tests.
 * It listens on 127.0.0.1 (system property "port", default 8888), takes several clients at once,
 * speaks the framing and XOR of SocketClient and ReceiveLoop and answers each message from the
 * request and its own state in memory. It also serves the address service over HTTP on
 * "http.port" (default 8889): GET /srvip/army2.txt -> "127.0.0.1:<port>".
 * Start: java -cp target/classes standin.GameServer
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import com.sun.net.httpserver.HttpServer;

public final class GameServer {
    // ---- catalogues ----
    /**
     * The shop's battle items; the index is the item id (BattleItem.itemId). A price of -1: not sold
     * for that currency (Poison for gems only).
     */
    static final String[] SHOP_NAMES = {"Health pack", "Double shot", "Teleport", "Shield", "Power up", "Wind stop",
            "Triple shot", "Big bomb", "Mine", "Drill", "Rocket", "Freeze", "Hook", "Spy", "Poison", "Laser"};
    static final int[] SHOP_GOLD = {100, 150, 300, 200, 250, 120, 400, 500, 180, 220, 350, 260, 140, 90, -1, 600};
    static final int[] SHOP_GEMS = {-1, 2, 3, -1, 3, -1, 4, 5, -1, 2, 4, 3, -1, -1, 2, 6};
    /** Inventory materials by key; keys from 100 are special items (a chest). */
    static final String[] MATERIALS = {"Iron", "Copper", "Crystal", "Steel plate", "Gem shard"};
    static final String CHEST = "Treasure chest";
    static final int CHEST_KEY = 100;
    static final String[] EQUIPMENT = {"Iron helmet", "Leather vest", "Swift boots", "Lucky ring"};
    static final String[] MISSIONS = {"First blood", "Sharpshooter", "Survivor", "Rich player"};
    static final int[] MISSION_LEVELS = {1, 2, 3, 5};
    static final String[] CLANS = {"", "Red Hawks", "Iron Wolves"};
    static final String[] TASKS = {"Win a battle", "Fire ten shots", "Buy an item"};
    static final String[] CARD_NAMES = {"Bronze card", "Silver card"};
    static final int[] CARD_GOLD = {800, 2000};
    static final int[] CARD_GEMS = {8, 20};
    static final int[] OFFER_POINTS = {50, 150, 400};
    /** Top-up pages after the offers: by SMS, on the website, the download. */
    static final String[][] TOP_UPS = {{"Top up 10 gems by SMS", "One message to 8085", "10 gems"},
        {"Top up gems on the website", "The page opens in the browser", "Gems"},
        {"Download the game", "For another phone", "Game"}};
    static final int ROOMS_PER_MODE = 8;
    static final int[] ROOM_MODES = {0, 1, 2, 5};
    static final String[] MODE_NAMES = {"Rookie rooms", "Regular rooms", "Bet rooms", "", "", "Boss rooms"};

    final int port;
    final Random random = new Random();
    final Timer timer = new Timer(true);
    final Hashtable<String, Account> accounts = new Hashtable<String, Account>();
    final Vector<Room> rooms = new Vector<Room>();
    private int nextIddb = 1001;
    private ServerSocket socket;
    private HttpServer http;

    public GameServer(int port) {
        this.port = port;
        for (int m : ROOM_MODES) {
            for (int i = 0; i < ROOMS_PER_MODE; i++) {
                rooms.add(new Room(this, m, i, 2 + 2 * (i % 4)));
            }
        }
        // A few players who are not online, so the rankings, searches and clan lists have rows.
        String[] names = {"hunter", "cannon", "rocky", "blaze"};
        for (int i = 0; i < names.length; i++) {
            Account a = register(names[i], "-");
            a.score = 40 + 70 * i;
            a.gold = 1000 * (i + 1);
            a.clan = 1 + i % 2;
            a.kind = (byte) (i * 3 % 10);
        }
    }

    public synchronized Account register(String name, String password) {
        Account a = new Account(nextIddb++, name, password);
        accounts.put(name, a);
        return a;
    }

    synchronized Account account(int iddb) {
        for (Account a : accounts.values()) {
            if (a.iddb == iddb) {
                return a;
            }
        }
        return null;
    }

    synchronized Vector<Account> allAccounts() {
        Vector<Account> all = new Vector<Account>(accounts.values());
        all.sort((x, y) -> x.iddb - y.iddb);
        return all;
    }

    Room room(int mode, int id) {
        for (Room r : rooms) {
            if (r.mode == mode && r.id == id) {
                return r;
            }
        }
        return null;
    }

    /** Opens the game port and the address service, and accepts clients on a thread of its own. */
    public void start(int httpPort) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        socket = new ServerSocket(port, 50, local);
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/srvip/army2.txt", exchange -> {
            byte[] body = ("127.0.0.1:" + port()).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    new Thread(new Client(this, s)).start();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        http.stop(0);
        timer.cancel();
    }

    public static void main(String[] args) throws Exception {
        GameServer server = new GameServer(Integer.getInteger("port", 8888));
        server.start(Integer.getInteger("http.port", 8889));
        System.out.println("stand-in game server on 127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }
}
