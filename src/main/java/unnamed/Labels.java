package unnamed;

/**
 * Texts of the room lists (GroupedListScreen, RoomListScreen). The common ones come from Strings.
 */
public final class Labels extends Strings {

    /** First command of the room list: joins the selected room. */
    public static String joinLabel() {
        return "Join";
    }

    /** Sends the list request again. */
    public static String refreshLabel() {
        return "Refresh";
    }

    public static String openLabel() {
        return "Open";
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
        // The leading space lets the suffix follow a number directly.
        return " gold";
    }
}
