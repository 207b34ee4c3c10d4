package unnamed;

/**
 * Control settings of the battle HUD that every gunner reads. With altControls the arrow keys walk
 * even while another key is held and the up and down keys do not aim. buttonSize is the height of
 * a row of touch buttons: the two rows at the bottom of the pane are left out of touch aiming.
 */
public final class Hud {
    public static boolean altControls;
    public static boolean leftPressed;
    public static boolean rightPressed;
    /**
     * At 40 px, the bottom 80 px of the pane are left out of touch aiming.
     */
    public static int buttonSize = 40;
}
