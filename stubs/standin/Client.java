/*
 * Stand-in for the game server (not part of the MIDlet): one client connection. Reads the
 * client's frames ([cmd][len: 2][payload], every byte XORed once the key is out), answers each
 * message from the request and the server's state, and writes [cmd][len: 4][payload] with only
 * the command byte XORed (as SocketClient and ReceiveLoop do). Room and battle messages go to Room.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

final class Client implements Runnable {
    final GameServer server;
    private final Socket socket;
    private DataOutputStream out;
    private byte[] key;
    private int readPos;
    private int writePos;
    Account account;
    Room room;
    String agent = "";
    String platform = "";
    /** The player found by the last search (36), whom 42 adds as a friend. */
    private Account found;
    /** The item whose owners the item screens list (the detail's "Count"), else null. */
    private Integer taskItem;
    /** Gift boxes left to open after a won battle. */
    int giftPicks;

    Client(GameServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                int cmd = (byte) next(in);
                int len = (next(in) & 0xFF) << 8 | next(in) & 0xFF;
                byte[] data = new byte[len];
                for (int i = 0; i < len; i++) {
                    data[i] = (byte) next(in);
                }
                try {
                    handle(cmd, new DataInputStream(new ByteArrayInputStream(data)), len);
                } catch (IOException e) {
                    System.out.println("bad message " + cmd + ": " + e);
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            logout();
        }
    }

    /** One byte of the client's stream, un-XORed once the key is out. */
    private int next(DataInputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        if (key != null) {
            b ^= key[readPos] & 0xFF;
            readPos = (readPos + 1) % key.length;
        }
        return b;
    }

    synchronized void send(Msg m) {
        if (out == null) {
            return;
        }
        byte[] body = m.bytes();
        try {
            int cmd = m.id;
            if (key != null && m.id != -27) {
                cmd ^= key[writePos];
                writePos = (writePos + 1) % key.length;
            }
            out.writeByte(cmd);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void logout() {
        if (room != null) {
            room.leave(this);
        }
        if (account != null && account.online == this) {
            account.online = null;
        }
        close();
    }

    private void text(String s) {
        send(new Msg(4).u(s));
    }

    private void money() {
        send(new Msg(3).i(account.gold).i(account.gems));
    }

    private void handle(int cmd, DataInputStream in, int len) throws IOException {
        if (cmd == -27) {
            key = new byte[8 + server.random.nextInt(8)];
            server.random.nextBytes(key);
            send(new Msg(-27).b(key.length).raw(key));
            return;
        }
        if (cmd == 58 || cmd == 114) {
            platform = cmd == 114 ? in.readUTF() : platform;
            return;
        }
        if (cmd == 127) {
            agent = in.readUTF();
            return;
        }
        if (cmd == 1) {
            login(in.readUTF(), in.readUTF(), in.readUTF());
            return;
        }
        if (cmd == 121) {
            String name = in.readUTF().trim();
            String password = in.readUTF();
            if (name.length() < 3) {
                send(new Msg(121).u("The name must have at least 3 letters."));
            } else if (server.accounts.containsKey(name)) {
                send(new Msg(121).u("The name " + name + " is taken."));
            } else {
                server.register(name, password);
                send(new Msg(121).u("Account " + name + " is registered. You can log in now."));
            }
            return;
        }
        if (cmd == 85) {
            byte kind = in.readByte();
            String text = in.readUTF();
            Vector<String> rows = new Vector<String>();
            rows.add("Support for " + (account == null ? "guests" : account.name));
            rows.add(kind == 5 ? "Write to the server operator." : "Your request: " + text);
            rows.add("Server players: " + server.accounts.size());
            Msg m = new Msg(85).b(rows.size());
            for (String r : rows) {
                m.u(r);
            }
            send(m);
            return;
        }
        if (cmd == 90) {
            in.readByte();
            byte version = in.readByte();
            // The map table when the cached one is older, else an empty blob; then the map pack.
            send(new Msg(90).b(0).b(GameData.VERSION).blob(version == GameData.VERSION ? new byte[0] : GameData.mapTable()));
            send(new Msg(90).b(3).b(GameData.VERSION).blob(GameData.mapPack()));
            return;
        }
        if (account == null) {
            return;
        }
        if (cmd != 122 && cmd != 118 && cmd != 115 && cmd != 120) {
            // the owners list is left: a bare 122 is the main menu's again
            taskItem = null;
        }
        if (room != null && room.handle(this, cmd, in, len)) {
            return;
        }
        switch (cmd) {
            case -4:
                close();
                break;
            case 81: {
                String old = in.readUTF();
                String fresh = in.readUTF();
                if (!old.equals(account.password)) {
                    send(new Msg(81).u("The old password is wrong."));
                } else {
                    account.password = fresh;
                    send(new Msg(81).u("The password is changed."));
                }
                break;
            }
            case 6:
                groups();
                break;
            case 7:
                rooms(in.readByte(), -1);
                break;
            case 28: {
                byte mode = in.readByte();
                if (mode == -1) {
                    quickJoin();
                } else if (mode == 0) {
                    groups();
                } else if (mode <= 4) {
                    rooms(1, mode * 2);
                } else {
                    rooms(5, -1);
                }
                break;
            }
            case 8: {
                byte mode = in.readByte();
                byte id = in.readByte();
                String password = in.readUTF();
                Room r = server.room(mode, id);
                if (r == null) {
                    text("There is no such room.");
                } else {
                    r.join(this, password);
                }
                break;
            }
            case -6:
                room = new Room(server, -1, 0, 2);
                room.practice(this);
                break;
            case 29:
            case 71:
                friends(cmd == 71);
                break;
            case 36: {
                String name = in.readUTF();
                Vector<Account> hits = new Vector<Account>();
                found = null;
                for (Account a : server.allAccounts()) {
                    if (a.name.equals(name) && a != account) {
                        hits.add(found = a);
                    }
                }
                send(records(new Msg(36), hits));
                break;
            }
            case 42:
                if (found == null || account.friends.contains(found.iddb)) {
                    send(new Msg(42).b(1));
                } else {
                    account.friends.add(found.iddb);
                    send(new Msg(42).b(0));
                }
                break;
            case 33: {
                Integer id = in.readInt();
                send(new Msg(33).b(account.friends.remove(id) ? 0 : 2));
                break;
            }
            case 78: {
                boolean list = in.readBoolean();
                int iddb = in.readInt();
                if (list) {
                    send(records(new Msg(78), onlinePlayers()));
                } else {
                    invite(iddb);
                }
                break;
            }
            case 99:
                send(records(new Msg(99), onlinePlayers()));
                break;
            case 5: {
                int to = in.readInt();
                String text = in.readUTF();
                Account a = server.account(to);
                if (a == null) {
                    text("There is no such player.");
                } else {
                    deliver(a, account, text);
                }
                break;
            }
            case 30:
                page(in.readByte(), null);
                break;
            case -14:
                ranking(in.readByte(), in.readByte());
                break;
            case 122: {
                byte flag = in.readByte();
                if (taskItem != null) {
                    itemOwners(taskItem, flag);
                } else {
                    Msg m = new Msg(85).b(GameServer.TASKS.length);
                    for (int i = 0; i < GameServer.TASKS.length; i++) {
                        int progress = i == 0 ? account.score / 10 : i == 1 ? account.score / 2 : account.items[0];
                        m.u(GameServer.TASKS[i] + ": " + progress + " done, " + 100 * (i + 1) + " gold");
                    }
                    send(m);
                }
                break;
            }
            case 11:
                clanMembers(in.readInt());
                break;
            case 116:
                items(in.readByte());
                break;
            case 117:
                detail(in.readShort());
                break;
            case 118:
                in.readByte();
                itemOwners(in.readShort(), 0);
                break;
            case -21: {
                // the own record's detail: 0 sells pieces of equipment (100 gold each), 1 drops them
                byte op = in.readByte();
                int amount = Math.min(in.readInt(), account.equipment.size());
                if (amount <= 0) {
                    text("Nothing to sell.");
                    break;
                }
                for (int i = 0; i < amount; i++) {
                    account.equipment.remove(0);
                }
                if (op == 0) {
                    account.gold += 100 * amount;
                    money();
                }
                text(amount + " piece(s) of equipment " + (op == 0 ? "sold for " + 100 * amount + " gold." : "dropped."));
                break;
            }
            case 126: {
                byte type = in.readByte();
                byte id = in.readByte();
                send(new Msg(126).b(type).b(id).blob(GameData.mapObjectImage(id)));
                break;
            }
            case 115: {
                short id = in.readShort();
                send(new Msg(115).s(id).blob(GameData.itemIcon(id)));
                break;
            }
            case 120: {
                int clan = in.readByte();
                if (clan > 0) {
                    send(new Msg(120).s(clan).blob(GameData.clanIcon(clan)));
                }
                break;
            }
            case -12:
                missions(in, len);
                break;
            case -3:
                offers();
                break;
            case -18: {
                byte code = in.readByte();
                byte op = in.readByte();
                if (op == 2) {
                    takeOffer(code);
                } else {
                    openChest(code);
                }
                break;
            }
            case 103:
                cards();
                break;
            case 104:
                request104(in);
                break;
            case 17:
                request17(in);
                break;
            case -23: {
                Msg m = new Msg(-23).u("Gifts").b(3);
                m.u("Welcome gift: 5000 gold");
                m.u("Battles won so far: " + account.score / 10);
                m.u(giftPicks > 0 ? "Gift boxes to open: " + giftPicks : "No gift box waiting");
                send(m);
                break;
            }
            case 34:
            case 32: {
                Account a = server.account(in.readInt());
                if (a == null) {
                    text("There is no such player.");
                } else {
                    send(new Msg(cmd).u(a.name).u("Level " + a.level() + ", " + a.score + " points, "
                            + a.gold + " gold" + (a.clan > 0 ? ", clan " + GameServer.CLANS[a.clan] : "")
                            + (a.online != null ? ", online" : ", offline")).s(a.kind + 1));
                }
                break;
            }
            case 72:
                purchase(in.readByte(), in.readByte(), in.readByte());
                break;
            case 110:
                wheel(in.readByte());
                break;
            case -17:
                gift(in.readByte());
                break;
            case 69: {
                byte kind = in.readByte();
                if (kind < 0 || kind >= 10 || account.gunLocked[kind] == 0) {
                    text("This character is locked.");
                } else {
                    account.kind = kind;
                    send(new Msg(69).b(kind));
                }
                break;
            }
            case 74: {
                int slot = in.readByte() + 3;
                byte currency = in.readByte();
                int price = currency == 0 ? GameData.GUN_PRICE_COIN[slot] : GameData.GUN_PRICE_GOLD[slot];
                if (!account.pay(currency, price)) {
                    text("Not enough money.");
                } else {
                    account.gunLocked[slot] = 1;
                    send(new Msg(74).b(slot).i(account.gold).i(account.gems));
                }
                break;
            }
            default:
                break;
        }
    }

    private void login(String name, String password, String version) {
        Account a = server.accounts.get(name);
        if (a == null) {
            send(new Msg(1).b(0).u("There is no account named " + name + "."));
            return;
        }
        if (!a.password.equals(password)) {
            send(new Msg(1).b(0).u("Wrong password."));
            return;
        }
        if (a.online != null) {
            send(new Msg(1).b(0).u(name + " is already logged in."));
            return;
        }
        account = a;
        a.online = this;
        // the data the main menu is built from: catalogue, level table, unit sprites, static tables
        send(new Msg(90).b(1).b(GameData.VERSION).blob(GameData.equipment()));
        send(new Msg(90).b(2).b(GameData.VERSION).blob(GameData.levels()));
        send(new Msg(90).b(4).b(GameData.VERSION).blob(GameData.unitPack()));
        send(new Msg(2).raw(GameData.tables(a.gunLocked)));
        send(shop());
        send(inventory());
        Msg eq = new Msg(37).b(a.equipment.size());
        for (int[] e : a.equipment) {
            eq.i(e[0]).i(-1).z(false).u(equipmentName(e[0])).u("Equipment, level " + e[1]).u("").u("").i(e[1]).i(1);
        }
        send(eq);
        boolean mail = !a.inbox.isEmpty();
        for (Object[] m : a.inbox) {
            send(new Msg(31).i((Integer) m[0]).u((String) m[1]).u((String) m[2]));
        }
        a.inbox.clear();
        Msg ok = new Msg(1).b(1).i(a.iddb).u(a.name).b(a.kind).i(a.gold).i(a.gems).i(a.score).s(a.clan).z(mail)
                .u("http://127.0.0.1/" + a.name).u("http://127.0.0.1/clan/" + a.clan);
        for (int k = 0; k < 10; k++) {
            for (int p = 0; p < 5; p++) {
                ok.s(a.frames[k][p]);
            }
            for (int p = 0; p < 5; p++) {
                ok.s(a.frames[k][p]);
            }
            ok.z(false);
        }
        send(ok);
        send(new Msg(41).u("Welcome, " + a.name + "! " + online() + " players online."));
    }

    private int online() {
        int n = 0;
        for (Account a : server.allAccounts()) {
            n += a.online != null ? 1 : 0;
        }
        return n;
    }

    static String equipmentName(int key) {
        return GameServer.EQUIPMENT[key % GameServer.EQUIPMENT.length];
    }

    Msg shop() {
        Msg m = new Msg(46).b(GameServer.SHOP_NAMES.length);
        for (int i = 0; i < GameServer.SHOP_NAMES.length; i++) {
            m.u(GameServer.SHOP_NAMES[i]).i(GameServer.SHOP_GOLD[i]).i(GameServer.SHOP_GEMS[i]).b(account.items[i])
                    .z(false).z(false).b(99);
        }
        return m;
    }

    private Msg inventory() {
        Msg m = new Msg(35).b(account.materials.size());
        for (int[] e : account.materials) {
            boolean special = e[0] >= GameServer.CHEST_KEY;
            String name = special ? GameServer.CHEST : GameServer.MATERIALS[e[0]];
            m.i(special ? -1 : e[0]).i(special ? e[0] : -1).z(special).u(name)
                    .u(special ? "Opens into gold and a material." : "A crafting material.")
                    .u(special ? "" : name + ": combine two or more materials into a better one.")
                    .u(special ? "Use: open the chest" : "").i(0).i(e[1]);
        }
        return m;
    }

    void groups() {
        Msg m = new Msg(6).b(2).u("Battle rooms").u("Boss rooms").b(GameServer.ROOM_MODES.length);
        for (int mode : GameServer.ROOM_MODES) {
            int players = 0;
            for (Room r : server.rooms) {
                players += r.mode == mode ? r.count() : 0;
            }
            m.b(mode == 5 ? 1 : 0).b(mode).u(GameServer.MODE_NAMES[mode] + " (" + players + ")").b(Math.min(2, players / 2));
        }
        send(m);
    }

    /** The rooms of one mode (or all normal rooms of a size, when size >= 0). */
    private void rooms(int mode, int size) {
        Vector<Room> list = new Vector<Room>();
        for (Room r : server.rooms) {
            if (r.mode == mode && (size < 0 || r.max == size)) {
                list.add(r);
            }
        }
        Msg m = new Msg(7).b(mode).b(list.size());
        for (Room r : list) {
            m.b(r.id).u(r.name).b(r.mode).b(r.count()).b(r.max).i(r.bet).z(r.password.length() > 0);
        }
        send(m);
    }

    private void quickJoin() {
        Room best = null;
        for (Room r : server.rooms) {
            if (r.battle == null && r.password.length() == 0 && r.count() < r.max
                    && (best == null || r.count() > best.count())) {
                best = r;
            }
        }
        if (best == null) {
            text("Every room is full.");
        } else {
            best.join(this, "");
        }
    }

    private void friends(boolean inviteList) {
        Vector<Account> list = new Vector<Account>();
        for (Account a : server.allAccounts()) {
            if (inviteList ? a.online != null && a != account && a.online.room == null : account.friends.contains(a.iddb)) {
                list.add(a);
            }
        }
        send(records(new Msg(29), list));
    }

    /** The other players online: the list of 78, and of 99 (the main menu's row of it). */
    private Vector<Account> onlinePlayers() {
        Vector<Account> online = new Vector<Account>();
        for (Account a : server.allAccounts()) {
            if (a.online != null && a != account) {
                online.add(a);
            }
        }
        return online;
    }

    private void invite(int iddb) {
        Account a = server.account(iddb);
        if (a == null || a.online == null) {
            text("That player is not online.");
        } else if (room == null) {
            text("You are not in a room.");
        } else {
            deliver(a, account, "Join me in " + GameServer.MODE_NAMES[room.mode] + ", room " + room.id
                    + (room.password.length() > 0 ? ", password " + room.password : "") + ".");
        }
    }

    /** A private message: straight to the player when online, else it waits for the next login. */
    static void deliver(Account to, Account from, String text) {
        if (to.online != null) {
            to.online.send(new Msg(31).i(from.iddb).u(from.name).u(text));
        } else {
            to.inbox.add(new Object[] {from.iddb, from.name, text});
        }
    }

    Msg records(Msg m, Vector<Account> list) {
        m.b(list.size());
        for (int i = 0; i < list.size(); i++) {
            m.record(list.get(i));
        }
        return m;
    }

    /** 30 [b]: a room seat's player (the byte of its iddb), else page b of the friends list. */
    private void page(byte b, Account shown) {
        if (room != null) {
            for (int i = 0; i < 8; i++) {
                Client c = room.seats[i];
                if (c != null && (byte) c.account.iddb == b) {
                    Vector<Account> one = new Vector<Account>();
                    one.add(c.account);
                    send(records(new Msg(30).b(3).b(0).u(c.account.name), one));
                    return;
                }
            }
        }
        Vector<Account> list = new Vector<Account>();
        for (Account a : server.allAccounts()) {
            if (account.friends.contains(a.iddb)) {
                list.add(a);
            }
        }
        send(records(new Msg(30).b(2).b(b).u("Page " + (b + 1)), pageOf(list, b)));
    }

    private static Vector<Account> pageOf(Vector<Account> all, int page) {
        Vector<Account> list = new Vector<Account>();
        for (int i = page * 5; i >= 0 && i < all.size() && i < page * 5 + 5; i++) {
            list.add(all.get(i));
        }
        return list;
    }

    private void ranking(byte category, byte page) {
        Vector<Account> all = server.allAccounts();
        if (category == 2) {
            all.sort((x, y) -> y.gold - x.gold);
        } else if (category == 3) {
            all.sort((x, y) -> x.clan != y.clan ? y.clan - x.clan : y.score - x.score);
        } else {
            all.sort((x, y) -> y.score - x.score);
        }
        Vector<Account> list = pageOf(all, page);
        Msg m = new Msg(-14).b(-category).b(page).u("Page " + (page + 1)).b(list.size());
        for (int i = 0; i < list.size(); i++) {
            Account a = list.get(i);
            String tag = category == 2 ? a.gold + " gold" : category == 3 ? GameServer.CLANS[a.clan] : a.score + " pts";
            m.record(a, false, tag, page * 5 + i + 1, "", "", 0);
        }
        send(m);
    }

    /**
     * The players who own an item (the item detail's "Count", 118), five a page: the list the next
     * pages (122 [page]) come from.
     */
    private void itemOwners(int typeId, int page) {
        taskItem = typeId;
        int index = Math.max(0, typeId - 1) % GameServer.SHOP_NAMES.length;
        Vector<Account> owners = new Vector<Account>();
        for (Account a : server.allAccounts()) {
            if (a.items[index] > 0) {
                owners.add(a);
            }
        }
        Vector<Account> list = pageOf(owners, page);
        Msg m = new Msg(122).b(page).b(list.size());
        for (int i = 0; i < list.size(); i++) {
            Account a = list.get(i);
            m.record(a, a.online != null, "", page * 5 + i + 1, GameServer.SHOP_NAMES[index], "Owns " + a.items[index],
                    a.items[index]);
        }
        send(m);
    }

    private void clanMembers(int clan) {
        Msg m = new Msg(11).b(0);
        Vector<Account> members = new Vector<Account>();
        for (Account a : server.allAccounts()) {
            if (clan > 0 && a.clan == clan) {
                members.add(a);
            }
        }
        m.b(members.size());
        for (Account a : members) {
            item(m, (short) a.iddb, a.name, "Level " + a.level() + ", " + a.score + " points", a.score, a.level());
        }
        send(m);
    }

    /** The player's battle items of one slot page (116 [slot]). */
    private void items(byte slot) {
        Vector<Integer> owned = new Vector<Integer>();
        for (int i = 0; i < account.items.length; i++) {
            if (account.items[i] > 0) {
                owned.add(i);
            }
        }
        Msg m = new Msg(116).b(slot).b(owned.size());
        for (int i : owned) {
            item(m, (short) (i + 1), GameServer.SHOP_NAMES[i], "A battle item.", GameServer.SHOP_GOLD[i], account.items[i]);
        }
        send(m);
    }

    private void detail(short id) {
        Msg m = new Msg(117);
        if (id == (short) account.iddb) {
            item(m, id, account.name, "Level " + account.level() + ", " + account.gold + " gold", account.score, account.level());
        } else {
            Account a = id > 1000 ? server.account(id) : null;
            if (a != null) {
                item(m, id, a.name, "Level " + a.level(), a.score, a.level());
            } else {
                int i = Math.max(0, id - 1) % GameServer.SHOP_NAMES.length;
                item(m, id, GameServer.SHOP_NAMES[i], "A battle item you own " + account.items[i] + " of.",
                        GameServer.SHOP_GOLD[i], account.items[i]);
            }
        }
        send(m);
    }

    private String itemName(short id) {
        return GameServer.SHOP_NAMES[Math.max(0, id - 1) % GameServer.SHOP_NAMES.length];
    }

    /** An item (ItemInfo) as the item screens read it. */
    private static void item(Msg m, short id, String name, String text, int cost, int count) {
        m.s(id).u(name).u(text).i(count).i(99).i(cost / 10).i(cost / 5).b(count % 10).b(count * 7 % 100)
                .u(name.toLowerCase()).u("Item").b(1).u("Expires").i(3600).i(cost).i(count).i(99);
    }

    private void missions(DataInputStream in, int len) throws IOException {
        byte op = in.readByte();
        if (op == 1 && len >= 3) {
            byte detach = in.readByte();
            byte id = in.readByte();
            if (id >= 0 && id < account.missions.length) {
                account.missions[id] = detach == 0;
            }
        }
        Msg m = new Msg(-12).b(GameServer.MISSIONS.length);
        for (int i = 0; i < GameServer.MISSIONS.length; i++) {
            int level = GameServer.MISSION_LEVELS[i];
            boolean taken = account.missions[i];
            m.b(i).u(GameServer.MISSIONS[i] + (taken ? " (taken)" : "")).i(level).i(taken ? -1 : level)
                    .i(taken ? level : -1).i(3600 * (i + 1));
        }
        send(m);
    }

    private void offers() {
        Msg m = new Msg(-3).b(GameServer.OFFER_POINTS.length + GameServer.TOP_UPS.length);
        for (int i = 0; i < GameServer.OFFER_POINTS.length; i++) {
            int card = account.kind * 10 + i % 2;
            boolean owned = account.cards.contains(card);
            m.z(!owned).b(i).u("Offer " + (i + 1)).b(2).u("Collect " + GameServer.OFFER_POINTS[i] + " points")
                    .u("and take a card for free").i(GameServer.OFFER_POINTS[i]).u(GameServer.CARD_NAMES[i % 2])
                    .z(owned).b(1).u("Points").u(String.valueOf(account.score));
        }
        // the top-up pages: their action answers with an SMS to send (45) or a link (44, 43)
        for (int i = 0; i < GameServer.TOP_UPS.length; i++) {
            m.z(true).b(GameServer.OFFER_POINTS.length + i).u("Top up").b(2).u(GameServer.TOP_UPS[i][0])
                    .u(GameServer.TOP_UPS[i][1]).i(0).u(GameServer.TOP_UPS[i][2]).z(false).b(1).u("Gems").u(String.valueOf(account.gems));
        }
        send(m);
    }

    private void takeOffer(int code) {
        int topUp = code - GameServer.OFFER_POINTS.length;
        if (topUp == 0) {
            send(new Msg(45).u("GEMS " + account.name).z(true).u("8085"));
        } else if (topUp == 1) {
            send(new Msg(44).u("Top up gems on the website?").u("http://127.0.0.1/topup?user=@username").b(2));
        } else if (topUp == 2) {
            send(new Msg(43).u("Download the game for another phone?").u("http://127.0.0.1/download"));
        } else if (code < 0 || code >= GameServer.OFFER_POINTS.length) {
            text("There is no such offer.");
        } else if (account.score < GameServer.OFFER_POINTS[code]) {
            text("You need " + GameServer.OFFER_POINTS[code] + " points; you have " + account.score + ".");
        } else {
            account.cards.add(account.kind * 10 + code % 2);
            text("You took the " + GameServer.CARD_NAMES[code % 2] + ".");
        }
    }

    private void openChest(int key) {
        if (account.material(key) <= 0 || key < GameServer.CHEST_KEY) {
            text("You have no such item.");
            return;
        }
        account.addMaterial(key, -1);
        int gold = 100 + server.random.nextInt(400);
        int material = server.random.nextInt(GameServer.MATERIALS.length);
        account.gold += gold;
        account.addMaterial(material, 1);
        send(inventory());
        money();
        text("The chest held " + gold + " gold and 1 " + GameServer.MATERIALS[material] + ".");
    }

    /** Two cards for each character but the last (blaze's): its card shop has none of its type. */
    private void cards() {
        Msg m = new Msg(103).b(18);
        for (int kind = 0; kind < 9; kind++) {
            for (int j = 0; j < 2; j++) {
                int id = kind * 10 + j;
                m.i(id).b(kind).u(GameServer.CARD_NAMES[j]).i(j + 1).i(GameServer.CARD_GOLD[j]).i(GameServer.CARD_GEMS[j])
                        .i(j == 0 ? 7 : 30).u(GameServer.CARD_NAMES[j] + (account.cards.contains(id) ? " (owned)" : ""));
            }
        }
        send(m);
    }

    /** What 104 [1] or 17 [0] offered, {key, count} each, until it is confirmed. */
    private Vector<int[]> pending = new Vector<int[]>();

    /** 104: 0 buys a card, 1 asks to combine materials, 2 confirms the trade of special items. */
    private void request104(DataInputStream in) throws IOException {
        byte flag = in.readByte();
        if (flag == 0) {
            int id = in.readShort();
            byte currency = in.readByte();
            int price = currency == 0 ? GameServer.CARD_GOLD[id % 10 % 2] : GameServer.CARD_GEMS[id % 10 % 2];
            if (account.cards.contains(id)) {
                text("You have this card already.");
            } else if (!account.pay(currency, price)) {
                text("Not enough money.");
            } else {
                account.cards.add(id);
                money();
                text("You bought the " + GameServer.CARD_NAMES[id % 10 % 2] + ".");
            }
        } else if (flag == 1) {
            int n = in.readByte();
            pending.clear();
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < n; i++) {
                int key = in.readInt();
                pending.add(new int[] {key, 1});
                names.append(i > 0 ? " + " : "").append(GameServer.MATERIALS[key % GameServer.MATERIALS.length]);
            }
            if (n < 2) {
                text("Pick two or more materials to combine.");
            } else {
                send(new Msg(38).u("Combine " + names + " into " + GameServer.MATERIALS[craftResult()] + " for 100 gold?"));
            }
        } else if (flag == 2) {
            int gold = 0;
            for (int[] p : pending) {
                int amount = Math.min(p[1], account.material(p[0]));
                account.addMaterial(p[0], -amount);
                gold += 300 * amount;
            }
            pending.clear();
            account.gold += gold;
            send(inventory());
            money();
            text("Traded for " + gold + " gold.");
        }
    }

    private int craftResult() {
        int sum = 0;
        for (int[] p : pending) {
            sum += p[0];
        }
        return 3 + sum % 2;
    }

    /** 17: 0 offers special items for trade (with counts), 1 confirms the combination asked by 104. */
    private void request17(DataInputStream in) throws IOException {
        byte op = in.readByte();
        if (op == 0) {
            int n = in.readByte();
            pending.clear();
            int total = 0;
            for (int i = 0; i < n; i++) {
                int key = in.readInt();
                int count = in.readByte();
                pending.add(new int[] {key, Math.max(1, count)});
                total += Math.max(1, count);
            }
            send(new Msg(39).u("Trade " + total + " item(s) for " + 300 * total + " gold?"));
        } else if (op == 1) {
            for (int[] p : pending) {
                if (account.material(p[0]) <= 0) {
                    text("You no longer have every material.");
                    return;
                }
            }
            if (pending.size() < 2 || account.gold < 100) {
                text("Nothing to combine, or not enough gold.");
                return;
            }
            int result = craftResult();
            for (int[] p : pending) {
                account.addMaterial(p[0], -1);
            }
            pending.clear();
            account.gold -= 100;
            account.addMaterial(result, 1);
            send(inventory());
            money();
            text("You made 1 " + GameServer.MATERIALS[result] + ".");
        }
    }

    private void purchase(byte currency, byte index, byte count) {
        if (index < 0 || index >= GameServer.SHOP_NAMES.length || count <= 0) {
            text("There is no such item.");
            return;
        }
        int price = (currency == 0 ? GameServer.SHOP_GOLD[index] : GameServer.SHOP_GEMS[index]) * count;
        if (!account.pay(currency, price)) {
            text("Not enough money.");
            return;
        }
        account.items[index] += count;
        sendPurchase();
    }

    void sendPurchase() {
        int n = GameServer.SHOP_NAMES.length;
        Msg m = new Msg(72).b(n);
        for (int i = 0; i < n; i++) {
            m.b(i);
        }
        for (int i = 0; i < n; i++) {
            m.b(Math.min(99, account.items[i]));
        }
        send(m.i(account.gold).i(account.gems));
    }

    private void wheel(byte bet) {
        if (!account.pay(bet, bet == 0 ? 1000 : 1)) {
            text("Not enough money to spin.");
            return;
        }
        int[][] slices = new int[10][];
        for (int i = 0; i < 10; i++) {
            int kind = i % 3;
            slices[i] = new int[] {kind, kind == 0 ? i % GameServer.SHOP_NAMES.length : 0,
                    kind == 0 ? 1 + i % 3 : kind == 1 ? 200 * (i + 1) : 10 * (i + 1)};
        }
        int target = server.random.nextInt(10);
        int[] prize = slices[target];
        if (prize[0] == 0) {
            account.items[prize[1]] += prize[2];
        } else if (prize[0] == 1) {
            account.gold += prize[2];
        } else {
            account.score += prize[2];
        }
        Msg m = new Msg(110);
        for (int[] s : slices) {
            m.b(s[0]).b(s[1]).i(s[2]);
        }
        send(m.b(target).i(account.gold).i(account.gems));
        if (prize[0] == 0) {
            sendPurchase();
        }
    }

    /** -17: a box picked (0..11), -2 done, -3 the battle's result banner tapped away. */
    private void gift(byte box) {
        if (box == -3) {
            return;
        }
        if (box < 0) {
            giftPicks = 0;
            send(new Msg(-17).b(-1));
            money();
            return;
        }
        if (giftPicks <= 0) {
            send(new Msg(-17).b(box).b(0).u("Empty").s(0).i(0));
            return;
        }
        giftPicks--;
        int gold = 50 * (1 + server.random.nextInt(6));
        account.gold += gold;
        send(new Msg(-17).b(box).b(1).u("+" + gold).s(0).i(0));
    }
}
