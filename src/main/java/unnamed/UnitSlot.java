/*
 * Holds a grid column, row, depth and display flags for a battle canvas; the constructor also
 * builds an Effect from the row and depth, which the slot does not keep.
 */
package unnamed;

public final class UnitSlot {
    public int column;
    public int row;
    public int depth;
    public boolean visible;
    public boolean active;
    public boolean dirty;
    public int sortIndex;
    public BattleCanvas parentLayer;

    public UnitSlot(int column, int row, int depth, BattleCanvas parentLayer) {
       this.parentLayer = parentLayer;
       this.column = column;
       this.row = row;
       this.depth = depth;
       new Effect(row, depth, (byte)1, parentLayer.effectImages, parentLayer.gameScreen);
    }
}
