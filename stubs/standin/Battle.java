/*
 * Stand-in for the game server (not part of the MIDlet): the state of one battle. The terrain is
 * the map's objects (GameData: solid rectangles); a shot's path is integrated here from the angle,
 * power and wind the way the client's aim line previews it, ends on the ground, a unit or off the
 * map, and carves the ground where it lands. The client only follows the points it is given.
 */
package standin;

import java.util.Random;

final class Battle {
    static final int SEATS = 8;
    /** Per unit type {wind percent, gravity} as the client's aim line uses them (Gunner.drawTrajectory). */
    private static final int[][] FLIGHT = {{80, 100}, {50, 50}, {80, 60}, {40, 90}, {50, 80}, {30, 90}, {20, 50},
            {10, 50}, {30, 100}, {40, 70}};
    private static final int RADIUS = 40;

    final int map;
    final int width;
    final int height;
    private final boolean[] solid;
    final int[] x = new int[SEATS];
    final int[] y = new int[SEATS];
    final int[] hp = new int[SEATS];
    final int[] kind = new int[SEATS];
    final boolean[] present = new boolean[SEATS];
    int turn = -1;
    int windX;
    int windY;
    /** The impacts of the shot in flight, {x, y} each, and who fired it (-1: none). */
    int[][] impacts = new int[0][];
    int shooter = -1;
    int shotNumber;

    Battle(int map) {
        this.map = map;
        width = GameData.mapWidth(map);
        height = GameData.mapHeight(map);
        solid = new boolean[width * height];
        for (int[] o : GameData.MAP_OBJECTS[map]) {
            int[] size = GameData.OBJECT_SIZES[o[0]];
            for (int j = Math.max(0, o[2]); j < Math.min(height, o[2] + size[1]); j++) {
                for (int i = Math.max(0, o[1]); i < Math.min(width, o[1] + size[0]); i++) {
                    solid[j * width + i] = true;
                }
            }
        }
    }

    boolean solid(int px, int py) {
        return px >= 0 && py >= 0 && px < width && py < height && solid[py * width + px];
    }

    /** Puts a unit on the ground at about column px; columns with no ground move it inwards. */
    void place(int seat, int px, int unitKind, int health) {
        present[seat] = true;
        kind[seat] = unitKind;
        hp[seat] = health;
        int step = px < width / 2 ? 10 : -10;
        while (GameData.groundY(map, px) >= height && px > 0 && px < width) {
            px += step;
        }
        x[seat] = px;
        y[seat] = GameData.groundY(map, px);
    }

    boolean alive(int seat) {
        return present[seat] && hp[seat] > 0;
    }

    /** The next living unit after the current one, or -1. */
    int nextTurn() {
        for (int k = 1; k <= SEATS; k++) {
            int s = (turn + k) % SEATS;
            if (alive(s)) {
                return s;
            }
        }
        return -1;
    }

    /** Living units of a team (even or odd seats). */
    int living(int team) {
        int n = 0;
        for (int s = team; s < SEATS; s += 2) {
            n += alive(s) ? 1 : 0;
        }
        return n;
    }

    void newWind(Random random) {
        windX = random.nextInt(61) - 30;
        windY = random.nextInt(11) - 5;
    }

    /**
     * The path of a bullet fired from (fromX, fromY) at angle degrees with power force, as points
     * one frame apart; it ends where it hits the ground or a unit, or where it leaves the map.
     */
    int[][] path(int seat, int fromX, int fromY, int angle, int force) {
        int[] flight = FLIGHT[kind[seat] % FLIGHT.length];
        double a = Math.toRadians(angle);
        int px = fromX + (int) Math.round(20 * Math.cos(a));
        int py = fromY - 12 - (int) Math.round(20 * Math.sin(a));
        int dx = (int) Math.round(force * Math.cos(a));
        int dy = -(int) Math.round(force * Math.sin(a));
        int windStepX = windX * flight[0] / 100;
        int windStepY = windY * flight[0] / 100;
        int windAccX = 0;
        int windAccY = 0;
        int gravityAcc = 0;
        int[] xs = new int[1000];
        int[] ys = new int[1000];
        int n = 0;
        xs[n] = px;
        ys[n++] = py;
        while (n < xs.length) {
            int nx = px + dx;
            int ny = py + dy;
            // the segment is looked along in small steps, so thin ground and units are not skipped
            int steps = Math.max(1, Math.max(Math.abs(dx), Math.abs(dy)) / 3);
            boolean hit = false;
            for (int k = 1; k <= steps && !hit; k++) {
                int sx = px + dx * k / steps;
                int sy = py + dy * k / steps;
                if (solid(sx, sy) || hitsUnit(seat, sx, sy, n)) {
                    nx = sx;
                    ny = sy;
                    hit = true;
                }
            }
            xs[n] = nx;
            ys[n++] = ny;
            if (hit || nx < -100 || nx > width + 100 || ny > height + 100) {
                break;
            }
            windAccX += windStepX;
            windAccY += windStepY;
            gravityAcc += flight[1];
            if (Math.abs(windAccX) >= 100) {
                dx += windAccX / 100;
                windAccX %= 100;
            }
            if (Math.abs(windAccY) >= 100) {
                dy += windAccY / 100;
                windAccY %= 100;
            }
            if (Math.abs(gravityAcc) >= 100) {
                dy += gravityAcc / 100;
                gravityAcc %= 100;
            }
            px = nx;
            py = ny;
        }
        int[][] points = new int[2][n];
        System.arraycopy(xs, 0, points[0], 0, n);
        System.arraycopy(ys, 0, points[1], 0, n);
        return points;
    }

    private boolean hitsUnit(int seat, int px, int py, int step) {
        for (int s = 0; s < SEATS; s++) {
            // the shooter's own body is left behind in the first frames
            if (alive(s) && (s != seat || step > 8) && Math.abs(px - x[s]) <= 10 && py <= y[s] && py >= y[s] - 24) {
                return true;
            }
        }
        return false;
    }

    /** True when the path ends inside the map (the client explodes the bullet there). */
    boolean landed(int[][] points) {
        int n = points[0].length;
        int lx = points[0][n - 1];
        int ly = points[1][n - 1];
        return lx >= -100 && lx <= width + 100 && ly <= height + 100;
    }

    /**
     * One explosion: each unit near it loses hp by its distance, and the ground is carved. Returns
     * which seats changed.
     */
    boolean[] explode(int ex, int ey, int damage) {
        boolean[] changed = new boolean[SEATS];
        for (int s = 0; s < SEATS; s++) {
            if (alive(s)) {
                double d = Math.hypot(ex - x[s], ey - (y[s] - 12));
                if (d < RADIUS) {
                    hp[s] = Math.max(0, hp[s] - (int) (damage * (RADIUS - d) / RADIUS) - 5);
                    changed[s] = true;
                }
            }
        }
        for (int j = ey - 15; j <= ey + 15; j++) {
            for (int i = ex - 18; i <= ex + 18; i++) {
                double fx = (i - ex) / 18.0;
                double fy = (j - ey) / 15.0;
                if (fx * fx + fy * fy <= 1 && i >= 0 && j >= 0 && i < width && j < height) {
                    solid[j * width + i] = false;
                }
            }
        }
        return changed;
    }

    /** Units with no ground under them fall; one that falls off the map is dead. */
    boolean[] settle() {
        boolean[] changed = new boolean[SEATS];
        for (int s = 0; s < SEATS; s++) {
            if (alive(s) && !solid(x[s], y[s]) && !solid(x[s], y[s] + 1)) {
                int ny = y[s];
                while (ny < height && !solid(x[s], ny)) {
                    ny++;
                }
                if (ny >= height) {
                    hp[s] = 0;
                    changed[s] = true;
                }
                y[s] = ny;
            }
        }
        return changed;
    }
}
