package unnamed;

/** Texts of the GameScreen dialogs. */
public final class Lang extends Strings {

    /** Shown while the friend list requested by GameScreen action 3 is on its way. */
    public static String exitMessage() {
        return "Please wait...";
    }
}
