package unnamed;

/**
 * One entry of the map table (GameScreen.parseData, type 0): the map's data and the five values
 * that dress it. In each value -1 means "keep the default".
 * values: {kind, panelValue, panelOffset, extraY, placement}
 * - kind: the backdrop kind (BackgroundRenderer.mapKind; 2 and 10 snow, 3 no parallax)
 * - panelValue: the backdrop's horizon, screen y of the farthest layer (headerValue)
 * - panelOffset: the layers' start x plus 100 (scrollOffset)
 * - extraY: shifts the liquid bar (BackgroundRenderer.panelY) down
 * - placement: the liquid at the bottom, 0 water, 1 lava, 2 acid; -1 none
 */
public final class MapEntry {
    public byte id;
    public byte[] data;
    public int kind;
    public int panelValue;
    public int panelOffset;
    public int extraY;
    public int placement;

    /**
     * values must hold at least five entries, read in the order of the class comment. Entries past
     * the fifth are ignored, and data is kept as the same array.
     */
    public MapEntry(byte[] data, byte id, short[] values) {
        this.data = data;
        this.id = id;
        this.kind = values[0];
        this.panelValue = values[1];
        this.panelOffset = values[2];
        this.extraY = values[3];
        this.placement = values[4];
    }
}
