/*
 * Stand-in for the game server (not part of the MIDlet): one player's account, kept in memory
 * while the stand-in server runs.
 */
package standin;

import java.util.Vector;

public final class Account {
    public final int iddb;
    final String name;
    String password;
    byte kind;
    public int gold = 5000;
    int gems = 50;
    int score;
    int clan;
    final short[][] frames = new short[10][5];
    final byte[] gunLocked = GameData.GUN_OWNED.clone();
    final int[] items = new int[GameServer.SHOP_NAMES.length];
    final Vector<Integer> friends = new Vector<Integer>();
    /** Private messages that came while the player was away: {from iddb, from name, text}. */
    final Vector<Object[]> inbox = new Vector<Object[]>();
    /** Crafting materials {key, amount}; key indexes GameServer.MATERIALS. */
    final Vector<int[]> materials = new Vector<int[]>();
    final boolean[] missions = new boolean[GameServer.MISSIONS.length];
    final Vector<Integer> cards = new Vector<Integer>();
    /** Equipment pieces {key, level}; key indexes GameServer.EQUIPMENT. */
    final Vector<int[]> equipment = new Vector<int[]>();
    Client online;

    Account(int iddb, String name, String password) {
        this.iddb = iddb;
        this.name = name;
        this.password = password;
        for (int k = 0; k < 10; k++) {
            for (int p = 0; p < 5; p++) {
                frames[k][p] = (short) ((k + p) % GameData.PARTS);
            }
        }
        items[0] = 3;
        items[1] = 2;
        materials.add(new int[] {0, 3});
        materials.add(new int[] {1, 2});
        materials.add(new int[] {2, 1});
        materials.add(new int[] {GameServer.CHEST_KEY, 1});
        equipment.add(new int[] {0, 1});
        equipment.add(new int[] {1, 2});
    }

    /** Takes the price from the gold (currency 0) or the gems; false, with nothing taken, when that is too little or the item has no price in it (-1). */
    boolean pay(int currency, int price) {
        if (price < 0 || (currency == 0 ? gold : gems) < price) {
            return false;
        }
        if (currency == 0) {
            gold -= price;
        } else {
            gems -= price;
        }
        return true;
    }

    int material(int key) {
        for (int[] m : materials) {
            if (m[0] == key) {
                return m[1];
            }
        }
        return 0;
    }

    void addMaterial(int key, int amount) {
        for (int[] m : materials) {
            if (m[0] == key) {
                m[1] += amount;
                if (m[1] <= 0) {
                    materials.remove(m);
                }
                return;
            }
        }
        if (amount > 0) {
            materials.add(new int[] {key, amount});
        }
    }

    /** The level the client shows: one per 100 points. */
    int level() {
        return score / 100 + 1;
    }
}
