package unnamed;

/**
 * Texts of the room lists (GroupedListScreen, RoomListScreen). Where these screens use a Strings
 * name for another meaning, the text is redeclared here.
 */
public final class Labels extends Strings {

    /** First command of the room list: joins the selected room. */
    public static String selectLabel() {
        return "Join";
    }

    /** Sends the list request again. */
    public static String confirmLabel() {
        return "Refresh";
    }

    public static String openLabel() {
        return "Open";
    }

    /** Shown while a list request is waiting for its answer. */
    public static String closeLabel() {
        return "Please wait...";
    }

    /** Title of the password input of a locked room. */
    public static String chooseLabel() {
        return "Password";
    }

    public static String titlePrefix() {
        return "Room";
    }

    public static String modeLabel() {
        return "Mode";
    }

    public static String hintText() {
        return "Choose a room to join";
    }

    public static String numberLabel() {
        return "No.";
    }

    public static String unitSuffix() {
        return " gold";
    }
}
