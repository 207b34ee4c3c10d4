package unnamed;

/**
 * Texts of the card shop (CardListScreen) and the prize wheel (WheelScreen). The common ones come
 * from Strings.
 */
public final class Texts extends Strings {

    public static String buyPrimaryLabel() {
        return "Buy with gold";
    }

    public static String buySecondaryLabel() {
        return "Buy with gems";
    }

    /**
     * The leading space lets these strings follow a number directly, as in "500 gold".
     */
    public static String primaryCurrency() {
        return " gold";
    }

    public static String secondaryCurrency() {
        return " gems";
    }

    public static String daysLabel() {
        return " days";
    }

    /**
     * The trailing space lets the price follow directly.
     */
    public static String confirmBuyPrompt() {
        return "Buy this card for ";
    }

    public static String waitingText() {
        return "Please wait...";
    }

    public static String spinLabel() {
        return "Spin";
    }

    public static String betLabel() {
        return "Bet";
    }
}
