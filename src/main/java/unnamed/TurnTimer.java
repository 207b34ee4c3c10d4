package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The turn timer. setupBattle gives it the length of a turn in seconds, and refresh() restarts it
 * at every turn change. timer counts the whole seconds left and drops below 0 once the time is up.
 * When the time of the local turn runs out before the unit began to charge, the turn is given up
 * as the battle menu's entry 16 does it (message 49, not in practice). The gift grid uses it as a
 * plain countdown through tick() and draw().
 */
public final class TurnTimer {
    public BattleCanvas battle;
    private GameScreen screen;
    public byte seconds;
    public int timer;
    // false once the turn is given up or the time is up; the timer stops there
    public boolean active;
    // false once the unit starts charging a shot
    public boolean visible;
    private long startTime;

    public TurnTimer(GameScreen screen) {
        this.screen = screen;
        this.battle = screen.mapLayer;
        this.refresh();
    }

    public final void refresh() {
        this.startTime = System.currentTimeMillis();
        this.timer = this.seconds;
        this.active = true;
        this.visible = true;
    }

    public final void tick() {
        if (this.active) {
            // The time left comes from the clock since refresh(), not from counted frames.
            // Example: seconds 30 with 12.5 s passed gives 18.
            this.timer = this.seconds - (int) ((System.currentTimeMillis() - this.startTime) / 1000L);
        }
    }

    /**
     * seconds 0 sets no time limit.
     */
    public final void update() {
        this.tick();
        // Setting active to false makes this run once per turn, so the packet goes out once.
        if (this.active && this.seconds > 0 && this.timer < 0) {
            this.active = false;
            // The turn is only given up on the local player's own turn, outside practice, when no
            // shot has been fired and charging hasn't begun. The unit also loses its move.
            if (this.visible && !this.battle.practiceMode && !this.battle.hasFired && this.battle.unitManager.isLocalTurn()) {
                this.battle.unitManager.players[this.battle.activeUnit].canMove = false;
                Packet packet = new Packet((byte) 49);
                this.screen.dataStore.channel.queuePacket(packet);
                packet.close();
            }
        }
    }

    /**
     * The seconds left in a red disc at the left edge, below the camera speed line.
     */
    public final void draw(Graphics graphics) {
        if (this.active && this.visible && this.seconds > 0 && this.timer >= 0) {
            // Blue while more than 5 seconds remain, red from 5 down to 0.
            graphics.setColor(this.timer > 5 ? 0x1e5fa0 : 0xd01010);
            graphics.fillArc(8, 58, 24, 24, 0, 360);
            FontSet.normalFont.drawString(graphics, String.valueOf(this.timer), 20, 70, 3);
        }
    }
}
