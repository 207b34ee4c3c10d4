package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A text marker in the battle's markers list. It starts hidden; BattleCanvas reveals one marker
 * every 10 ticks, then lets it rise 2 px a tick and drops it at age 80.
 */
public final class FloatingText {
    public BattleCanvas battle;
    public boolean visible;
    public int age;
    public int offsetY;
    public int posX;
    public int posY;
    public String text;

    public FloatingText(BattleCanvas battle, int posX, int posY, String text) {
        this.battle = battle;
        this.posX = posX;
        this.posY = posY;
        this.text = text;
        // The marker joins battle.markers as it is built, so callers need no reference. It stays
        // hidden until BattleCanvas sets visible.
        battle.markers.addElement(this);
    }

    /**
     * Drawn in map coordinates, under the camera translation.
     */
    public final void draw(Graphics graphics) {
        if (this.visible) {
            // offsetY is added only when drawing, so posY keeps the spawn point. Alignment 2
            // centres the text on posX.
            FontSet.normalFont.drawString(graphics, this.text, this.posX, this.posY + this.offsetY, 2);
        }
    }
}
