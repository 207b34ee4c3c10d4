/*
 * Holds one reward (kind, index, amount) and builds its display text once in the constructor. Kind
 * 0 names a BattleItem by index, kind 1 is money, kind 2 is XP and kind 3 uses a fixed text.
 */
package unnamed;

public final class ItemEntry {

    byte kind;
    byte index;
    int amount;
    public String description;

    public ItemEntry(byte kind, byte index, int amount) {
        this.kind = kind;
        this.index = index;
        this.amount = amount;

        // Any other kind leaves description null.
        if (kind == 0) {
            this.description = (new StringBuffer()).append(Strings.rewardPrefix()).append(amount).append(" item ").append(BattleItem.names[index]).append(".").toString();
        }


        if (kind == 1) {
            this.description = (new StringBuffer()).append(Strings.rewardPrefix()).append(amount).append(Strings.moneyUnit()).append(".").toString();

        }


        if (kind == 2) {


            this.description = (new StringBuffer()).append(Strings.rewardPrefix()).append(amount).append("XP.").toString();


        }

        if (kind == 3) {


            this.description = Strings.specialRewardText();


        }
    }
}
