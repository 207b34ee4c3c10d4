/*
 * Every text comes from a fixed literal, so nothing is loaded or translated at run time and an
 * edit here changes what every caller shows. All methods are static: a subclass that declares a
 * method with the same name hides it rather than overriding it, so a call written against Strings
 * keeps getting the text below. Many texts are fragments meant to be joined with numbers or names,
 * and their leading or trailing spaces supply that spacing. Several methods return identical words
 * from separate literals, so each has to be edited on its own.
 */
package unnamed;

/**
 * The user-facing texts, one static method per text. Texts and Labels extend this class with the
 * texts of their own screens.
 */
public class Strings {

    /** Names of graphic levels 0..2 (0 loads the battle backdrop, 2 drops it). */
    public static String[] graphicLevelNames() {
        // A new array is built on every call, so a caller may change its copy without affecting
        // later callers; the index is the level itself, so level 1 reads "Medium".
        return new String[] { "High", "Medium", "Low" };
    }

    /** List titles by PlayerListScreen mode (1..5). */
    public static String[] menuTitles() {
        // Indexed by mode directly, so element 0 is a general title outside the 1..5 range; mode 3
        // gives "Online players" and mode 5 gives "Item owners", the same words itemOwnersTitle
        // returns. Like graphicLevelNames, a fresh array comes back on each call.
        return new String[] { "List", "Players", "Friends", "Online players", "Clan members", "Item owners" };
    }

    /**
     * accept and okLabel both return "OK" from separate literals.
     */
    public static String accept() {
        return "OK";
    }

    public static String accountMenuLabel() {
        return "Account";
    }

    public static String claimLabel() {
        return "Claim";
    }

    public static String messagesLabel() {
        return "Messages";
    }

    public static String addFriendLabel() {
        return "Add friend";
    }

    public static String attachLabel() {
        return "Accept";
    }

    /**
     * back, backLabel and getBackLabel all return "Back" on their own, so renaming the label in
     * one of them leaves the other two unchanged.
     */
    public static String back() {
        return "Back";
    }

    public static String backLabel() {
        return "Back";
    }

    public static String balanceLabel() {
        return "Balance";
    }

    public static String buyLabel() {
        return "Buy";
    }

    public static String missionsLabel() {
        return "Missions";
    }

    public static String charactersLabel() {
        return "Characters";
    }

    public static String buyWithGemsLabel() {
        return "Buy with gems";
    }

    public static String categoryLabel() {
        return "Type";
    }

    public static String changePasswordLabel() {
        return "Change password";
    }

    public static String chooseGunMessage() {
        return "Selecting the gun...";
    }

    public static String chooseLabel() {
        return "Choose";
    }

    public static String chooseModeLabel() {
        return "Choose mode";
    }

    public static String clanPageLabel() {
        return "Top clans";
    }

    public static String clearData() {
        return "Clear data";
    }

    public static String closeLabel() {
        return "Close";
    }

    /**
     * The leading space lets the unit follow an amount directly: 250 joined with this gives "250
     * gold". firstStatSuffix, getUnitSuffix, goldUnit and moneyUnit return the same text
     * separately.
     */
    public static String coinSuffix() {
        return " gold";
    }

    public static String confirmPassword() {
        return "Confirm password";
    }

    public static String confirmPasswordPrompt() {
        return "Confirm the new password";
    }

    public static String confirmQuestion() {
        return "Do you want to buy this item?";
    }

    public static String confirmText() {
        return "Are you sure?";
    }

    public static String connecting() {
        return "Connecting...";
    }

    public static String connectionFailed() {
        return "Could not connect to the server.";
    }

    public static String cooldownMessage() {
        return "Please wait a moment before sending again.";
    }

    public static String countLabel() {
        return "Count";
    }

    /**
     * Neither this text nor addingFriendSuffix has a space at its edge, so anything placed between
     * them, such as a name, needs spaces added by whoever joins them.
     */
    public static String addingFriendPrefix() {
        return "Adding";
    }

    public static String addingFriendSuffix() {
        return "to your friends...";
    }

    public static String descriptionLabel() {
        return "Description";
    }

    /**
     * detachLabel and dropLabel return the same word, each from its own literal.
     */
    public static String detachLabel() {
        return "Drop";
    }

    public static String detailsLabel() {
        return "Details";
    }

    public static String dialogTitle() {
        return "How many?";
    }

    public static String loadingMessage() {
        return "Loading...";
    }

    public static String drawRgbLabel() {
        return "Transparency effects";
    }

    public static String dropLabel() {
        return "Drop";
    }

    public static String itemShopLabel() {
        return "Item shop";
    }

    public static String emptyConfirmPasswordText() {
        return "Please confirm the new password.";
    }

    /**
     * emptyHint1, emptyHint2 and emptyHint3 read as three lines of one message; the name quoted in
     * emptyHint3 repeats the text of addFriendLabel, so renaming that command means editing both.
     */
    public static String emptyHint1() {
        return "Your friend list is empty.";
    }

    public static String emptyHint2() {
        return "Open the menu and choose";
    }

    public static String emptyHint3() {
        // The escaped quotes appear on screen as quote marks around the command name.
        return "\"Add friend\" to add one.";
    }

    public static String emptyNewPasswordText() {
        return "Please enter a new password.";
    }

    public static String emptyOldPasswordText() {
        return "Please enter your old password.";
    }

    /**
     * emptyText and noItemsText are different wordings for the same kind of empty list; each is a
     * separate literal.
     */
    public static String emptyText() {
        return "There is nothing here yet.";
    }

    public static String enterPassword() {
        return "Please enter your password.";
    }

    public static String enterUserName() {
        return "Please enter your user name.";
    }

    public static String equipLabel() {
        return "Equip";
    }

    /**
     * equippedText, resultOk, successText and useDoneText each return "Done." independently.
     */
    public static String equippedText() {
        return "Done.";
    }

    /**
     * exit and exitLabel both return "Exit".
     */
    public static String exit() {
        return "Exit";
    }

    public static String exitConfirmText() {
        return "Do you want to log out?";
    }

    public static String exitLabel() {
        return "Exit";
    }

    public static String shopLabel() {
        return "Shop";
    }

    public static String failureText() {
        return "The request failed.";
    }

    public static String firstModeLabel() {
        return "Quick join";
    }

    public static String firstStatSuffix() {
        return " gold";
    }

    public static String specialOffersLabel() {
        return "Special offers";
    }

    public static String gameMenuLabel() {
        return "Play";
    }

    public static String gemOption() {
        return "Pay with gems";
    }

    public static String gemUnit() {
        return " gems";
    }

    public static String getAlreadyReadyMessage() {
        return "This player is ready and cannot be kicked.";
    }

    public static String readyLabel() {
        return "Ready";
    }

    public static String getBackLabel() {
        return "Back";
    }

    public static String friendsLabel() {
        return "Friends";
    }

    public static String notReadyLabel() {
        return "Not ready";
    }

    public static String leaveRoomLabel() {
        return "Leave room";
    }

    public static String getConfirmA() {
        return "Leave the battle?";
    }

    /**
     * The question at the end repeats getConfirmA word for word, with the sentence about the loss
     * put in front.
     */
    public static String getConfirmB() {
        return "Leaving now counts as a loss. Leave the battle?";
    }

    /**
     * The prefix ends and the suffix begins with a space, so a count between them reads correctly:
     * "You can carry at most " + 5 + " of this item." gives "You can carry at most 5 of this
     * item."
     */
    public static String getCostPrefix() {
        return "You can carry at most ";
    }

    public static String getCostSuffix() {
        return " of this item.";
    }

    public static String getDoneText() {
        return "Map changed.";
    }

    public static String drawGameText() {
        return "DRAW";
    }

    /**
     * No trailing space here, unlike rewardPrefix, so whatever follows needs its own separator.
     */
    public static String getGainPrefix() {
        return "Reward";
    }

    public static String getHelpText() {
        return "Move the view with the arrow keys";
    }

    public static String getHostLabel() {
        return "Host";
    }

    public static String getIconsLabel() {
        return "Icons on/off";
    }

    public static String getInviteLabel() {
        return "Invite";
    }

    public static String skipTurnLabel() {
        return "Skip turn";
    }

    public static String startLabel() {
        return "Start";
    }

    public static String viewPlayerLabel() {
        return "View player";
    }

    public static String chooseMapLabel() {
        return "Choose map";
    }

    public static String notEnoughForBetMessage() {
        return "You do not have enough money for this bet.";
    }

    public static String leaveBattleLabel() {
        return "Leave battle";
    }

    public static String setBetLabel() {
        return "Set bet";
    }

    /**
     * Ends in a colon and a space, so an amount can be appended as is: 500 gives "The bet cannot
     * be more than your money: 500".
     */
    public static String maxBetPrefix() {
        return "The bet cannot be more than your money: ";
    }

    public static String getMenuTitle() {
        return "Items";
    }

    /**
     * getMsgA, getMsgB and getMsgC are each a full sentence that stands on its own, covering
     * moving, aiming and shooting.
     */
    public static String getMsgA() {
        return "Use Left and Right to move.";
    }

    public static String getMsgB() {
        return "Use Up and Down to aim.";
    }

    public static String getMsgC() {
        return "Hold Fire to charge the shot and release it to shoot.";
    }

    /**
     * The battle results victoryText, defeatText and drawGameText are written in capitals, unlike
     * the other texts.
     */
    public static String defeatText() {
        return "DEFEAT";
    }

    public static String victoryText() {
        return "VICTORY";
    }

    public static String roomPasswordTitle() {
        return "Room password";
    }

    public static String getNoItemMessage() {
        return "There is no item in this slot.";
    }

    public static String itemNotOwnedMessage() {
        return "You do not have this item. Buy it in the shop first.";
    }

    public static String getNotReadyMessage() {
        return "Cancel ready before leaving the room.";
    }

    public static String getPanelTitle() {
        return "Items";
    }

    public static String getPasswordSetMessage() {
        return "The room password is set.";
    }

    public static String teamSizeTitle() {
        return "Team size";
    }

    public static String getPlayersLabel() {
        return "Players";
    }

    /**
     * getPromptA to getPromptD read as practice messages from welcome to finish.
     */
    public static String getPromptA() {
        return "Welcome to practice!";
    }

    public static String getPromptB() {
        return "Well done. Now let us shoot.";
    }

    public static String getPromptC() {
        return "Good shot!";
    }

    public static String getPromptD() {
        return "Practice complete. Well done!";
    }

    public static String getPromptText() {
        return "Changing the map...";
    }

    public static String findPlayersLabel() {
        return "Find players";
    }

    public static String itemsLabel() {
        return "Items";
    }

    public static String getRoomNameSetMessage() {
        return "The room name is changed.";
    }

    public static String getRoomNameTitle() {
        return "Room name";
    }

    public static String leavingBattleNotice() {
        return "Leaving the battle...";
    }

    public static String getSelectLabel() {
        return "Select";
    }

    public static String betAmountTitle() {
        return "Bet amount";
    }

    public static String getSettingsLabel() {
        return "Settings";
    }

    public static String getShieldLabel() {
        return "Use shield";
    }

    public static String getStartMessage() {
        return "Starting the battle...";
    }

    public static String getStatusLabel() {
        return "Group";
    }

    /**
     * No leading space, so the percent sign sits against the number: 15 followed by this gives
     * "15% bonus".
     */
    public static String bonusSuffix() {
        return "% bonus";
    }

    /**
     * No trailing space; a name joined after it needs one added.
     */
    public static String getTargetPrefix() {
        return "Loading info for";
    }

    public static String getUnitSuffix() {
        return " gold";
    }

    /**
     * The same "Please wait..." also comes from pleaseWait, waitMessage and waitText, each from
     * its own literal.
     */
    public static String getWaitMessage() {
        return "Please wait...";
    }

    public static String goldOption() {
        return "Pay with gold";
    }

    public static String goldUnit() {
        return " gold";
    }

    public static String graphicLabel() {
        return "Graphics";
    }

    public static String graphicQuality() {
        return "Graphics quality";
    }

    /**
     * The version number is part of the literal, so it changes only by editing this text.
     */
    public static String info() {
        return "Artillery battle online, version 2.2.0.";
    }

    public static String cardShopLabel() {
        return "Card shop";
    }

    public static String insufficientFunds() {
        return "You do not have enough money.";
    }

    public static String inventoryTitle() {
        return "Inventory";
    }

    /**
     * The trailing space separates the recipient's name: "Message to " followed by a name.
     */
    public static String inviteQuestionPrefix() {
        return "Message to ";
    }

    public static String inviteSent() {
        return "Message sent.";
    }

    public static String inviteSentNotice() {
        return "Invitation sent.";
    }

    public static String itemLabel() {
        return "Item";
    }

    public static String inviteLabel() {
        return "Invite";
    }

    public static String labelDamage() {
        return "Damage";
    }

    public static String labelRange() {
        return "Range";
    }

    public static String labelSpeed() {
        return "Speed";
    }

    public static String lastModeLabel() {
        return "Boss mode";
    }

    public static String levelLabel() {
        return "Level";
    }

    public static String levelPageLabel() {
        return "Top levels";
    }

    /**
     * linkConfirmText and secondLinkConfirmText say that the game will close; in this class that
     * is only wording, and nothing here closes anything.
     */
    public static String linkConfirmText() {
        return "Open the game website? The game will close.";
    }

    public static String linkLabel() {
        return "Website";
    }

    public static String listHeader() {
        return "Name";
    }

    public static String listRequestLabel() {
        return "Online players";
    }

    public static String loading() {
        return "Loading";
    }

    public static String login() {
        return "Login";
    }

    public static String logoutText() {
        return "You have been logged out.";
    }

    /**
     * The 99 is typed into the text rather than read from a constant, so if the limit it describes
     * changes, this literal has to change with it.
     */
    public static String maxCountReached() {
        return "You already have the most you can carry (99).";
    }

    public static String memberItemsLabel() {
        return "My items";
    }

    public static String clanLabel() {
        return "Clan";
    }

    public static String menuLabel() {
        return "Menu";
    }

    public static String missionTitle() {
        return "Missions";
    }

    public static String moneyPageLabel() {
        return "Top money";
    }

    public static String moneyUnit() {
        return " gold";
    }

    public static String luckyWheelLabel() {
        return "Lucky wheel";
    }

    public static String mute() {
        return "Mute";
    }

    public static String nameInputTitle() {
        return "Friend's name";
    }

    public static String nameLabel() {
        return "Name";
    }

    /**
     * The 4 in this message is likewise literal text.
     */
    public static String nameTooShort() {
        return "The name must have at least 4 characters.";
    }

    public static String newPasswordPrompt() {
        return "New password";
    }

    public static String noItemsText() {
        return "There is nothing to show.";
    }

    public static String noLabel() {
        return "No";
    }

    public static String notEnoughMoney() {
        return "You do not have enough money.";
    }

    public static String offText() {
        return "Off";
    }

    public static String okLabel() {
        return "OK";
    }

    public static String oldPasswordPrompt() {
        return "Old password";
    }

    public static String onText() {
        return "On";
    }

    public static String optionsLabel() {
        return "Options";
    }

    public static String optionsTitle() {
        return "Options";
    }

    public static String pageListLabel() {
        return "Rankings";
    }

    public static String password() {
        return "Password";
    }

    /**
     * passwordMismatch and passwordMismatchText differ only by the word "new"; each is a separate
     * literal.
     */
    public static String passwordMismatch() {
        return "The passwords do not match.";
    }

    public static String passwordMismatchText() {
        return "The new passwords do not match.";
    }

    public static String roomListLabel() {
        return "Room list";
    }

    public static String pleaseWait() {
        return "Please wait...";
    }

    public static String powerLabel() {
        return "Power";
    }

    public static String practiceLabel() {
        return "Practice";
    }

    public static String priceFallback() {
        return "not for sale";
    }

    public static String priceLabel() {
        return "Price";
    }

    public static String processing() {
        return "Processing...";
    }

    public static String buyingGunMessage() {
        return "Buying the gun...";
    }

    /**
     * The trailing space lets an amount follow: "Unlock this gun? You have " then the balance.
     */
    public static String purchasePrefix() {
        return "Unlock this gun? You have ";
    }

    public static String quantityLabel() {
        return "Owned";
    }

    public static String quantityTitle() {
        return "Quantity";
    }

    public static String quantityUnit() {
        return "pcs";
    }

    /**
     * rangeEnd and rangeStart begin with a space so they can be appended to a value: 40 gives "40
     * (max)".
     */
    public static String rangeEnd() {
        return " (max)";
    }

    public static String rangeStart() {
        return " (min)";
    }

    public static String recentUser() {
        return "Enter user name";
    }

    public static String reconnectPrompt() {
        return "The connection was lost.";
    }

    public static String register() {
        return "Register";
    }

    public static String registerEnterPassword() {
        return "Enter a password for the new account.";
    }

    public static String registerEnterUserName() {
        return "Enter a user name for the new account.";
    }

    public static String reload() {
        return "Reload";
    }

    public static String remember() {
        return "Remember";
    }

    public static String removeFriendLabel() {
        return "Remove friend";
    }

    public static String nextPageLabel() {
        return "Next page";
    }

    public static String sellAmountTitle() {
        return "Amount to sell";
    }

    public static String resultError() {
        return "The request failed.";
    }

    public static String resultNotFound() {
        return "No such player.";
    }

    public static String resultOk() {
        return "Done.";
    }

    /**
     * The trailing space lets a prize follow: 300 appended gives "You won 300".
     */
    public static String rewardPrefix() {
        return "You won ";
    }

    public static String addingFriendMessage() {
        return "Adding friend...";
    }

    public static String giftsLabel() {
        return "Gifts";
    }

    public static String secondLinkConfirmText() {
        return "Open the clan page? The game will close.";
    }

    public static String secondModeLabel() {
        return "All modes";
    }

    /**
     * Matches gemUnit, leading space included, while secondStatSuffix returns the same word
     * without the space.
     */
    public static String secondMoneyUnit() {
        return " gems";
    }

    public static String secondStatSuffix() {
        return "gems";
    }

    /**
     * select, selectLabel and getSelectLabel each return "Select".
     */
    public static String select() {
        return "Select";
    }

    public static String selectLabel() {
        return "Select";
    }

    public static String sellLabel() {
        return "Sell";
    }

    public static String sendDone() {
        return "The message was sent.";
    }

    public static String sendFailed() {
        return "The message could not be sent.";
    }

    public static String sendMessageLabel() {
        return "Send message";
    }

    public static String dropAmountTitle() {
        return "Amount to drop";
    }

    public static String removingFriendMessage() {
        return "Removing friend...";
    }

    public static String shopTitle() {
        return "Item shop";
    }

    public static String skip() {
        return "Skip";
    }

    public static String smsUnavailable() {
        return "SMS is not available on this phone.";
    }

    public static String soundLabel() {
        return "Sound";
    }

    /**
     * "Use" with no trailing space, the same word useLabel returns.
     */
    public static String specialPrefix() {
        return "Use";
    }

    public static String specialRewardText() {
        return "You won a special prize!";
    }

    public static String equipmentLabel() {
        return "Equipment";
    }

    public static String stockUnit() {
        return "pcs";
    }

    public static String submitLabel() {
        return "Submit";
    }

    public static String successText() {
        return "Done.";
    }

    public static String support() {
        return "Support";
    }

    public static String tasksLabel() {
        return "Tasks";
    }

    public static String timeLabel() {
        return "Time";
    }

    public static String timeUnit() {
        return "min";
    }

    public static String rewardsTitle() {
        return "Rewards";
    }

    public static String itemOwnersTitle() {
        return "Item owners";
    }

    public static String itemsTitle() {
        return "Items";
    }

    public static String unequipLabel() {
        return "Unequip";
    }

    public static String buyWithGoldLabel() {
        return "Buy with gold";
    }

    public static String useDoneText() {
        return "Done.";
    }

    public static String useLabel() {
        return "Use";
    }

    public static String userName() {
        return "User name";
    }

    public static String vibrateLabel() {
        return "Vibration";
    }

    public static String volume() {
        return "Volume";
    }

    public static String waitMessage() {
        return "Please wait...";
    }

    public static String waitText() {
        return "Please wait...";
    }

    public static String yesLabel() {
        return "Yes";
    }
}
