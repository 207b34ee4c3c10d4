/*
 * Stand-in for the game server (not part of the MIDlet): one room, its eight seats and its
 * battle; also the practice battle against a stand-in opponent (mode -1, seat 1, no client).
 * Seats of one team are the even ones, of the other the odd ones.
 */
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.TimerTask;

final class Room {
    final GameServer server;
    final int mode;
    final int id;
    int max;
    String name = "";
    String password = "";
    int bet;
    int map;
    final Client[] seats = new Client[Battle.SEATS];
    final boolean[] ready = new boolean[Battle.SEATS];
    final byte[][] items = new byte[Battle.SEATS][];
    Client owner;
    Battle battle;
    private boolean practice;

    Room(GameServer server, int mode, int id, int max) {
        this.server = server;
        this.mode = mode;
        this.id = id;
        this.max = max;
    }

    synchronized int count() {
        int n = 0;
        for (Client c : seats) {
            n += c != null ? 1 : 0;
        }
        return n;
    }

    private int seatOf(Client c) {
        for (int s = 0; s < Battle.SEATS; s++) {
            if (seats[s] == c) {
                return s;
            }
        }
        return -1;
    }

    private void toAll(Msg m, Client except) {
        for (Client c : seats) {
            if (c != null && c != except) {
                c.send(m);
            }
        }
    }

    synchronized void join(Client c, String pass) {
        if (battle != null) {
            c.send(new Msg(4).u("A battle is going on in this room."));
            return;
        }
        if (password.length() > 0 && !password.equals(pass)) {
            c.send(new Msg(4).u("Wrong room password."));
            return;
        }
        int seat = -1;
        for (int s = 0; s < max && seat < 0; s++) {
            seat = seats[s] == null ? s : -1;
        }
        if (seat < 0) {
            c.send(new Msg(4).u("The room is full."));
            return;
        }
        if (c.room != null) {
            c.room.leave(c);
        }
        seats[seat] = c;
        ready[seat] = false;
        c.room = this;
        if (owner == null) {
            owner = c;
        }
        c.send(state());
        toAll(new Msg(10).b(seat).record(c.account, false, "", 0, "", "", 0), c);
    }

    /** The room as the joiner's client reads it (ROOM): mode, owner, bet, map, name, eight seats. */
    private Msg state() {
        Msg m = new Msg(8).b(mode).i(owner.account.iddb).i(bet).b(map).u(name).b(Battle.SEATS);
        for (int s = 0; s < Battle.SEATS; s++) {
            m.record(seats[s] == null ? null : seats[s].account, ready[s], "", 0, "", "", 0);
        }
        return m;
    }

    synchronized void leave(Client c) {
        int seat = seatOf(c);
        c.room = null;
        if (practice) {
            battle = null;
            return;
        }
        if (seat < 0) {
            return;
        }
        seats[seat] = null;
        ready[seat] = false;
        if (battle != null && battle.present[seat]) {
            battle.hp[seat] = 0;
            toAll(new Msg(13).i(c.account.iddb).u(""), null);
            toAll(new Msg(25).b(1).b(seat).s(0), null);
            if (battle.turn == seat || battle.shooter == seat) {
                battle.shooter = -1;
                nextTurnOrEnd();
            } else {
                checkEnd();
            }
        } else {
            toAll(new Msg(10).b(seat).record(null), null);
        }
        if (owner == c) {
            owner = null;
            for (Client o : seats) {
                if (o != null && owner == null) {
                    owner = o;
                }
            }
            if (owner != null) {
                toAll(new Msg(12).i(owner.account.iddb), null);
            } else {
                name = "";
                password = "";
                bet = 0;
                battle = null;
            }
        }
    }

    /** Room and battle messages; false for a message this room does not take. */
    synchronized boolean handle(Client c, int cmd, DataInputStream in, int len) throws IOException {
        int seat = seatOf(c);
        if (practice) {
            return practiceMessage(c, cmd, in, len);
        }
        switch (cmd) {
            case 15:
                leave(c);
                return true;
            case 9:
                toAll(new Msg(9).i(c.account.iddb).u(in.readUTF()), c);
                return true;
            case 68:
                items[seat] = new byte[len];
                in.readFully(items[seat]);
                return true;
            case 16:
                ready[seat] = in.readBoolean();
                toAll(new Msg(16).i(c.account.iddb).z(ready[seat]), null);
                return true;
            case 19:
            case 75:
            case 54:
            case 18:
            case 56:
            case 20:
                if (c != owner) {
                    c.send(new Msg(4).u("Only the room owner can do that."));
                    return true;
                }
                ownerMessage(c, cmd, in);
                return true;
            case 11: {
                int target = in.readInt();
                for (int s = 0; s < Battle.SEATS; s++) {
                    if (seats[s] != null && seats[s].account.iddb == target && c == owner && battle == null) {
                        Client kicked = seats[s];
                        seats[s] = null;
                        ready[s] = false;
                        kicked.room = null;
                        kicked.send(new Msg(13).i(target).u("You were removed from the room."));
                        toAll(new Msg(10).b(s).record(null), null);
                    }
                }
                return true;
            }
            default:
                break;
        }
        if (battle == null) {
            return false;
        }
        switch (cmd) {
            case 21:
            case 53: {
                int nx = in.readShort();
                int ny = in.readShort();
                if (battle.present[seat]) {
                    battle.x[seat] = nx;
                    battle.y[seat] = ny;
                    toAll(new Msg(cmd).b(seat).s(nx).s(ny), c);
                }
                return true;
            }
            case 26: {
                byte item = in.readByte();
                if (item >= 0 && item < c.account.items.length && c.account.items[item] > 0) {
                    c.account.items[item]--;
                }
                toAll(new Msg(26).b(seat).b(item), null);
                if (item == 0) {
                    // the health pack (item 0) gives 30 hp, as the client's practice applies it
                    battle.hp[seat] = Math.min(100, battle.hp[seat] + 30);
                    toAll(new Msg(25).b(1).b(seat).s(battle.hp[seat]), null);
                }
                return true;
            }
            case 22:
                if (battle.turn == seat && battle.shooter < 0) {
                    fire(seat, in, len, 22);
                }
                return true;
            case 23:
                if (battle.shooter == seat) {
                    resolve();
                }
                return true;
            case 49:
                if (battle.turn == seat && battle.shooter < 0) {
                    nextTurnOrEnd();
                }
                return true;
            case 79:
            case 83:
                return true;
            default:
                return false;
        }
    }

    private void ownerMessage(Client c, int cmd, DataInputStream in) throws IOException {
        switch (cmd) {
            case 19:
                bet = Math.max(0, in.readInt());
                for (int s = 0; s < Battle.SEATS; s++) {
                    ready[s] = false;
                }
                toAll(new Msg(19).i(bet), null);
                break;
            case 75:
                map = in.readByte();
                toAll(new Msg(75).i(c.account.iddb).b(map), null);
                break;
            case 54:
                name = in.readUTF();
                break;
            case 18:
                password = in.readUTF();
                break;
            case 56:
                max = Math.max(2, Math.min(Battle.SEATS, in.readByte()));
                break;
            default:
                start(c);
                break;
        }
    }

    private void start(Client c) {
        int[] team = new int[2];
        for (int s = 0; s < Battle.SEATS; s++) {
            if (seats[s] != null) {
                team[s % 2]++;
                if (!ready[s] && seats[s] != owner) {
                    c.send(new Msg(4).u(seats[s].account.name + " is not ready."));
                    return;
                }
            }
        }
        if (team[0] == 0 || team[1] == 0) {
            c.send(new Msg(4).u("Both teams need a player."));
            return;
        }
        if (battle != null) {
            return;
        }
        int m = map >= 0 && map < GameData.mapCount() && map != GameData.RANDOM ? map : server.random.nextInt(GameData.RANDOM);
        battle = new Battle(m);
        int[] placed = new int[2];
        for (int s = 0; s < Battle.SEATS; s++) {
            if (seats[s] != null) {
                int k = placed[s % 2]++;
                int px = s % 2 == 0 ? 80 + 90 * k : battle.width - 80 - 90 * k;
                battle.place(s, px, seats[s].account.kind, 100);
            }
        }
        for (Client member : seats) {
            if (member != null) {
                sendMapImages(member, m);
            }
        }
        Msg start = new Msg(20).b(30).b(m).i(bet).b(Battle.SEATS);
        for (int s = 0; s < Battle.SEATS; s++) {
            start.s(battle.present[s] ? battle.x[s] : -1).s(battle.y[s]).s(battle.hp[s]);
        }
        toAll(start, null);
        battle.turn = -1;
        nextTurnOrEnd();
    }

    /**
     * The pictures of the map's objects go before the battle: the client keeps them (its map image
     * cache), so the ground is there when the units are placed and start to fall onto it.
     */
    private static void sendMapImages(Client c, int map) {
        java.util.HashSet<Integer> sent = new java.util.HashSet<Integer>();
        for (int[] o : GameData.MAP_OBJECTS[map]) {
            if (sent.add(o[0])) {
                c.send(new Msg(126).b(2).b(o[0]).blob(GameData.mapObjectImage(o[0])));
            }
        }
    }

    /** 22 / 84: b bullet, s x, s y, s angle, b force, [b force2 when the frame is 10 long], b shots. */
    private void fire(int seat, DataInputStream in, int len, int id) throws IOException {
        byte bullet = in.readByte();
        int fx = in.readShort();
        int fy = in.readShort();
        int angle = in.readShort();
        int force = in.readByte();
        int force2 = len >= 10 ? in.readByte() : 0;
        int shots = Math.max(1, in.readByte());
        shoot(seat, bullet, fx, fy, angle, force, force2, shots, id);
    }

    private void shoot(int seat, int bullet, int fx, int fy, int angle, int force, int force2, int shots, int id) {
        battle.x[seat] = fx;
        battle.y[seat] = fy;
        int[][] path = battle.path(seat, fx, fy, angle, force);
        battle.impacts = new int[battle.landed(path) ? shots : 0][];
        for (int i = 0; i < battle.impacts.length; i++) {
            battle.impacts[i] = new int[] {path[0][path[0].length - 1], path[1][path[1].length - 1]};
        }
        battle.shooter = seat;
        // every row the bullet types read gets the path (multi-bullet types read up to row 13)
        int rows = Math.min(40, 14 + 4 * shots);
        Msg m = new Msg(id).b(seat).b(bullet).s(fx).s(fy).s(angle).b(shots).b(0).b(force2).b(rows);
        for (int r = 0; r < rows; r++) {
            m.s(path[0].length);
            for (int i = 0; i < path[0].length; i++) {
                m.s(path[0][i]).s(path[1][i]);
            }
        }
        toAll(m, null);
        final int shot = ++battle.shotNumber;
        final Battle b = battle;
        // a shooter that never reports the end of its shot (23) does not hold up the battle
        server.timer.schedule(new TimerTask() {
            public void run() {
                synchronized (Room.this) {
                    if (battle == b && b.shotNumber == shot && b.shooter >= 0) {
                        resolve();
                    }
                }
            }
        }, 20000);
    }

    /** The shot has landed: damage, carving, falls, then the next turn or the end. */
    private void resolve() {
        boolean[] changed = new boolean[Battle.SEATS];
        int damage = GameData.GUN_DAMAGE[battle.kind[battle.shooter] % GameData.GUN_DAMAGE.length] + 10;
        for (int[] hit : battle.impacts) {
            or(changed, battle.explode(hit[0], hit[1], damage));
        }
        or(changed, battle.settle());
        battle.impacts = new int[0][];
        battle.shooter = -1;
        int n = 0;
        for (boolean b : changed) {
            n += b ? 1 : 0;
        }
        if (n > 0) {
            Msg hp = new Msg(25).b(n);
            for (int s = 0; s < Battle.SEATS; s++) {
                if (changed[s]) {
                    hp.b(s).s(battle.hp[s]);
                }
            }
            toAll(hp, null);
        }
        if (practice) {
            practiceTurn();
        } else {
            nextTurnOrEnd();
        }
    }

    private static void or(boolean[] into, boolean[] more) {
        for (int i = 0; i < into.length; i++) {
            into[i] |= more[i];
        }
    }

    private void nextTurnOrEnd() {
        if (checkEnd()) {
            return;
        }
        battle.turn = battle.nextTurn();
        battle.newWind(server.random);
        toAll(new Msg(24).b(battle.turn).i(battle.windX).i(battle.windY), null);
    }

    /** Ends the battle when a team has no living unit: result, money, the room, the gift boxes. */
    private boolean checkEnd() {
        if (battle == null) {
            return true;
        }
        int left = battle.living(0);
        int right = battle.living(1);
        if (left > 0 && right > 0) {
            return false;
        }
        int winner = left > 0 ? 0 : right > 0 ? 1 : -1;
        battle = null;
        for (int s = 0; s < Battle.SEATS; s++) {
            Client c = seats[s];
            if (c == null) {
                continue;
            }
            boolean won = s % 2 == winner;
            int gain = winner < 0 ? 20 : won ? 200 + bet : 20 - bet;
            c.account.gold = Math.max(0, c.account.gold + gain);
            c.account.score += won ? 10 : 2;
            ready[s] = false;
            c.send(new Msg(3).i(c.account.gold).i(c.account.gems));
            c.send(new Msg(27).b(winner < 0 ? 0 : won ? 1 : 2).i(gain));
        }
        for (int s = 0; s < Battle.SEATS; s++) {
            Client c = seats[s];
            if (c != null) {
                c.send(state());
                if (s % 2 == winner) {
                    c.giftPicks = 2;
                    c.send(new Msg(40).b(2).u("You won! Open two boxes.").u("Pick a box").b(20));
                }
            }
        }
        return true;
    }

    // ---- practice against a stand-in opponent ----

    synchronized void practice(Client c) {
        practice = true;
        seats[0] = c;
        c.room = this;
        battle = new Battle(0);
        battle.place(0, 120, c.account.kind, 100);
        battle.place(1, battle.width - 160, c.account.kind, 100);
        // the client gives its own unit 70 hp (MainMenuScreen.startPractice)
        battle.hp[0] = 70;
        sendMapImages(c, battle.map);
        Msg m = new Msg(-6).b(battle.map).b(Battle.SEATS);
        for (int s = 0; s < Battle.SEATS; s++) {
            m.s(battle.present[s] ? battle.x[s] : -1).s(battle.y[s]).s(100);
        }
        for (int p = 0; p < 5; p++) {
            m.s(c.account.frames[c.account.kind][p]);
        }
        c.send(m);
    }

    private boolean practiceMessage(Client c, int cmd, DataInputStream in, int len) throws IOException {
        switch (cmd) {
            case 83:
                if (in.readByte() == 0) {
                    battle.turn = 0;
                    battle.newWind(server.random);
                    c.send(new Msg(24).b(0).i(battle.windX).i(battle.windY));
                } else {
                    leave(c);
                    c.groups();
                }
                return true;
            case 84:
                if (battle != null && battle.turn == 0 && battle.shooter < 0) {
                    fire(0, in, len, 84);
                }
                return true;
            case 79:
                if (battle != null && battle.shooter >= 0) {
                    resolve();
                }
                return true;
            case 21:
            case 53:
                if (battle != null) {
                    battle.x[0] = in.readShort();
                    battle.y[0] = in.readShort();
                }
                return true;
            case 15:
            case 9:
            case 26:
                return true;
            default:
                return false;
        }
    }

    /** After a practice shot: the end when a unit is down, else the other side's turn. */
    private void practiceTurn() {
        Client c = seats[0];
        if (!battle.alive(0) || !battle.alive(1)) {
            c.send(new Msg(27).b(battle.alive(0) ? 1 : 2).i(0));
            leave(c);
            c.groups();
            return;
        }
        battle.turn = battle.turn == 0 ? 1 : 0;
        battle.newWind(server.random);
        c.send(new Msg(24).b(battle.turn).i(battle.windX).i(battle.windY));
        if (battle.turn == 1) {
            aim();
        }
    }

    /** The stand-in opponent tries angles and powers and fires the one landing nearest the player. */
    private void aim() {
        int best = Integer.MAX_VALUE;
        int bestAngle = 135;
        int bestForce = 20;
        for (int angle = 100; angle <= 170; angle += 5) {
            for (int force = 8; force <= 30; force += 2) {
                int[][] p = battle.path(1, battle.x[1], battle.y[1], angle, force);
                int n = p[0].length - 1;
                int d = Math.abs(p[0][n] - battle.x[0]) + Math.abs(p[1][n] - battle.y[0]);
                if (d < best) {
                    best = d;
                    bestAngle = angle;
                    bestForce = force;
                }
            }
        }
        shoot(1, 0, battle.x[1], battle.y[1], bestAngle, bestForce + server.random.nextInt(3) - 1, 0, 1, 84);
    }
}
