/*
 * Turns network and dialog callbacks into changes on the shared GameScreen: it shows messages,
 * opens list and dialog screens, and sets or clears game.activeDialog as screens change.
 * fetchServerAddress asks an HTTP service for a "host:port" text, saves it in a record store and
 * opens the game socket with it. The static ipLoaded flag stops further fetches once a connect
 * call has returned. Dialog buttons are Command objects that point back at this class with an
 * action code and a payload, such as a URL or an Object array of URL and protocol byte, and
 * onCommand dispatches on that code. loadRecord and closeStore read and close the "vt"-prefixed
 * record stores, including the one fetchServerAddress writes.
 */
package unnamed;

import coreLG.TerrainMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCommands implements ActionHandler, ConnectionListener {
    private GameScreen game;
    /**
     * Static, so it is shared by every instance. It is set only after socket.connect returns, so a
     * failed attempt leaves it false and the next call fetches again.
     */
    private static boolean ipLoaded;

    public GameCommands(GameScreen system) {
        this.game = system;
    }

    /**
     * Opens the store "vt" + name without creating it and returns record 1. A missing store, a
     * missing record or any other exception yields null. The finally block closes the store on
     * both the return path and the error path.
     */
    public static byte[] loadRecord(String name) {
        RecordStore lib = null;
        try {
            lib = RecordStore.openRecordStore("vt" + name,
                    false);
            return lib.getRecord(1);
        } catch (Exception e) {
            return null;
        } finally {
            closeStore(lib);
        }
    }

    /**
     * A null store is skipped, and close errors are swallowed so a finally block that calls this
     * never throws over its caller's result.
     */
    private static void closeStore(RecordStore lib) {
        try {
            if (lib != null)
                lib.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Every path that does not reach the return after connect ends at the connectionFailed
     * message, including a non-200 status and any exception.
     */
    public final void fetchServerAddress() {
        HttpConnection link = null;
        DataInputStream stream = null;
        if (!ipLoaded)
            try {
                link = (HttpConnection) Connector
                        .open("http://" + addressService() + "/srvip/army2.txt");
                link.setRequestMethod("GET");
                link.setRequestProperty("Content-Type",
                        "//text plain");
                link.setRequestProperty("Connection", "close");
                // Only status 200 reads the body. Any other status goes straight to the finally
                // block and then to the failure message.
                int status = link.getResponseCode();
                if (status == 200) {
                    stream = link.openDataInputStream();
                    // getLength is -1 when the response gives no length. Otherwise exactly that
                    // many bytes are read, and readFully throws EOFException if the stream ends
                    // early, which lands in the catch below.
                    int size = (int) link.getLength();
                    String content = "";
                    if (size != -1) {
                        byte[] buffer = new byte[size];
                        stream.readFully(buffer);
                        // Decoded with the platform's default encoding, and turned back into bytes
                        // with the same default before saving.
                        content = new String(buffer);
                    } else {
                        // no length header: the body runs to the end of the stream
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        int c;
                        while ((c = stream.read()) != -1)
                            body.write(c);
                        content = new String(body.toByteArray());
                    }

                    // Save response into the "vtARMY2" record store
                    byte[] data = content.getBytes();
                    String recordName = "ARMY2";
                    RecordStore lib = null;
                    try {
                        lib = RecordStore.openRecordStore("vt"
                                + recordName, true);
                        // The store keeps a single record: record 1 is overwritten if any record
                        // exists, else the data is added as the first record. A failed save is
                        // ignored, so the connection still goes ahead.
                        if (lib.getNumRecords() > 0)
                            lib.setRecord(1, data, 0, data.length);
                        else
                            lib.addRecord(data, 0, data.length);
                    } catch (Exception e) {
                    } finally {
                        closeStore(lib);
                    }

                    // Extract host and port from response
                    int sep = content.indexOf(":");
                    String host = content.substring(0, sep);
                    String port = content.substring(sep + 1).trim();

                    // Open server connection
                    this.game.socket.connect("socket://" + host + ":"
                            + Integer.parseInt(port));
                    // The flag is set only once connect has returned, and the return skips the
                    // failure message at the end.
                    ipLoaded = true;
                    return;
                }
            } catch (Exception ioErr) {
                // also a body with no colon or no number after it
                ioErr.printStackTrace();
            } finally {
                // Also runs on the success path. The stream is closed before the connection, and
                // close errors are ignored.
                try {
                    if (stream != null)
                        stream.close();
                    if (link != null)
                        link.close();
                } catch (IOException e) {
                }
            }

        this.game.showMessage(Strings.connectionFailed());
    }

    /**
     * The HTTP service that hands out the game server's address: the system property "server"
     * ("host:port") when it is set, else the built-in address.
     */
    private static String addressService() {
        String server = System.getProperty("server");
        return server == null || server.length() == 0 ? "203.0.113.19" : server;
    }

    public final void showConnectFailed() {
        this.game.showCancelable(Strings.reconnectPrompt());
    }

    /**
     * The static EquipmentScreen.entries list and the instance's pendingList are cleared only when
     * an equipment screen exists. The login form is cleared before the logout text is shown.
     */
    public final void returnToLogin() {
        if (this.game.equipmentScreen != null) {
            EquipmentScreen.entries.removeAllElements();
            this.game.equipmentScreen.pendingList.removeAllElements();
        }
        this.game.loginScreen.clear();
        this.game.showMessage(Strings.logoutText());
    }

    public final void showMessage(String text) {
        this.game.showMessage(text);
    }

    /**
     * Both branches set username. A rememberFlag of 1 stores the user and password under keys
     * suffixed with accountSlot, and any other value overwrites them with empty strings. A fresh
     * main menu then replaces the old one.
     */
    public final void saveCredentials() {
        if (this.game.loginScreen.rememberFlag == 1) {
            this.game.levelData.username = this.game.loginScreen.userField.text;
            MathUtil.saveString("caroun" + this.game.accountSlot,
                    this.game.loginScreen.userField.text);
            MathUtil.saveString("caropass" + this.game.accountSlot,
                    this.game.loginScreen.passField.text);
        } else {
            this.game.levelData.username = this.game.loginScreen.userField.text;
            MathUtil.saveString("caroun" + this.game.accountSlot, "");
            MathUtil.saveString("caropass" + this.game.accountSlot, "");
        }
        // Clearing the dialog before the new menu opens keeps an earlier login dialog from being
        // drawn over it.
        this.game.activeDialog = null;
        this.game.mainMenuScreen = new MainMenuScreen(this.game);
        this.game.mainMenuScreen.open();
        // When the private-message router already holds entries, it is shown on top of the new
        // menu.
        if (this.game.actionRouter.entries.size() != 0)
            this.game.actionRouter.show(this.game.mainMenuScreen);
    }

    public final void setPlayerReady(int playerId, boolean isActive) {
        // Only a ready change for the local player (levelData.iddb) closes the active dialog.
        // Every id still updates its row flag.
        if (playerId == this.game.levelData.iddb) {
            this.game.activeDialog = null;
        }
        this.game.iconBank.setRowFlag(isActive, playerId);
    }

    /**
     * When iconBank is open in mode 7 the chat is dropped rather than logged. The map log gets it
     * only when iconBank is not open and the map layer is active.
     */
    public final void showChat(String msg, int fromId) {
        if (this.game.iconBank.isOpen()) {
            if (this.game.iconBank.mode != 7)
                this.game.iconBank.showMessage(fromId, msg);
        } else if (this.game.mapLayer.isActive()) {
            this.game.mapLayer.addLog(fromId, msg);
        }
    }

    /**
     * The row is removed first in every case. Outside mode 7, the local player gets a dialog whose
     * OK runs action 1, and others get their name blanked and networked set to -1. In mode 7 the
     * local player only resets the minimap.
     */
    public final void playerLeft(int someID, String content) {

        this.game.iconBank.removePlayer(someID);
        if (this.game.iconBank.mode != 7) {
            if (someID == this.game.levelData.iddb) {

                this.game.dialogHandler.open(content, null, new Command("OK",
                        this, 1, null), null);
                this.game.activeDialog = this.game.dialogHandler;
            } else {
                this.game.mapLayer.unitManager.findPlayerByIddb(someID).name = "";
                this.game.mapLayer.unitManager.findPlayerByIddb(someID).networked = -1;
            }
            return;
        }
        if (someID == this.game.levelData.iddb) {
            this.game.minimap.reset();
        } else {
            this.game.mapLayer.unitManager.findPlayerByIddb(someID).name = "";
            this.game.mapLayer.unitManager.findPlayerByIddb(someID).networked = -1;
        }
    }

    /**
     * The status bar is built on first use. The page becomes cursorIndex before configure runs,
     * and the main menu is the screen it returns to.
     */
    public final void openPageList(byte mode, byte page,
                                   Vector players, String title) {
        if (this.game.statusBar == null)
            this.game.statusBar = new PlayerListScreen(this.game);
        this.game.activeDialog = null;
        this.game.statusBar.title = title;
        this.game.statusBar.cursorIndex = page;
        this.game.statusBar.configure(mode, players, false);
        this.game.statusBar.enter(this.game.mainMenuScreen);
    }

    /**
     * With canSend false, only the unavailable message is shown. Of the two callback commands,
     * onCommand case 2 shows the send-failed text and case 3 the sent text.
     */
    public final void sendSms(String msg, boolean canSend, String port) {
        if (!canSend) {
            this.game.showMessage(Strings.smsUnavailable());
            return;
        }

        // Prepare SMS sending
        String url = "sms://" + port;
        TerrainMidlet.sendSms(msg, url, new Command(null, this, 2,
                null), new Command(null, this, 3,
                null));
    }

    /**
     * Same send as sendSms but without the canSend check.
     */
    public final void sendSmsTo(String msg, String port) {
        String url = "sms://" + port;
        TerrainMidlet.sendSms(msg, url, new Command(null, this, 2, null),
                new Command(null, this, 3, null));
    }

    /**
     * When the list is already on screen, it is reconfigured in place, keeping its canInvite
     * value, and woken with the screen width. Otherwise inviting is allowed only when arriving
     * from iconBank, and the current screen becomes the return target.
     */
    public final void openList(Vector list) {
        if (this.game.statusBar == null)
            this.game.statusBar = new PlayerListScreen(this.game);
        this.game.activeDialog = null;
        if (this.game.currentScreen == this.game.statusBar) {
            this.game.statusBar.configure(2, list,
                    this.game.statusBar.canInvite);
            this.game.statusBar.wake(this.game.width);
        } else {
            this.game.statusBar.configure(2, list,
                    (this.game.currentScreen == this.game.iconBank));
            this.game.statusBar.enter(this.game.currentScreen);
        }
    }

    /**
     * Details use mode 3. The list is entered only from iconBank or the main menu. From any other
     * screen it is configured but not shown.
     */
    public final void openDetail(Vector details) {
        if (this.game.statusBar == null)
            this.game.statusBar = new PlayerListScreen(this.game);
        this.game.activeDialog = null;
        this.game.statusBar.configure(3, details);
        if (this.game.currentScreen == this.game.iconBank) {
            this.game.statusBar.enter(this.game.iconBank);
        } else if (this.game.currentScreen == this.game.mainMenuScreen) {
            this.game.statusBar.enter(this.game.mainMenuScreen);
        }
    }

    /**
     * Each entry whose label equals the toolbarA input text gets a message and is removed from
     * dataStore by iddb, so duplicate labels each produce a message. An empty list shows the
     * no-items text.
     */
    public final void addFoundFriend(Vector someList) {
        if (someList.size() > 0)
            for (int loopIter = 0; loopIter < someList.size(); loopIter++) {
                PlayerRecord entry = (PlayerRecord) someList
                        .elementAt(loopIter);
                if (entry.label.equals(this.game.toolbarA.inputField.text)) {
                    this.game.showCancelable(Strings.addingFriendPrefix() + " "
                            + entry.label + " " + Strings.addingFriendSuffix());
                    this.game.dataStore.remove(entry.iddb);
                }
            }
        else
            this.game.showMessage(Strings.noItemsText());
    }

    /**
     * Code 0 is success, 2 is not found and any other value is an error. On success dataStore is
     * cleared only while the status bar is showing the mode 2 list that openList sets up.
     */
    public final void showFriendRemoved(byte actionCode) {
        if (this.game.statusBar == null)
            this.game.statusBar = new PlayerListScreen(this.game);
        if (actionCode == 0) {
            this.game.showMessage(Strings.resultOk());
            if ((this.game.currentScreen == this.game.statusBar)
                    && (this.game.statusBar.mode == 2)) this.game.dataStore
                    .clear();
        } else if (actionCode == 2)
            this.game.showMessage(Strings.resultNotFound());
        else
            this.game.showMessage(Strings.resultError());
    }

    /**
     * Only code 0 counts as success and clears dataStore. Every other code shows the failure text.
     */
    public final void showFriendAdded(byte actionCode) {
        if (actionCode == 0) {
            this.game.showMessage(Strings.successText());
            this.game.dataStore.clear();
        } else
            this.game.showMessage(Strings.failureText());
    }

    public final void addPrivateMessage(PrivateMessage entry) {

        // The unread count and its animation are bumped only when the router is not the current
        // screen. The entry is added in every case.
        if (this.game.currentScreen != this.game.actionRouter) {
            this.game.animator.count++;
            this.game.animator.restart();
        }
        this.game.actionRouter.addEntry(entry);
    }

    public final void showItems(Vector items) {
        this.game.activeDialog = null;

        // Create help list if needed
        if (this.game.helpList == null)
            this.game.helpList = new HelpListScreen(this.game);

        // Set items
        this.game.helpList.setItems(items);

        // Reset cursor and scroll
        this.game.helpList.scrollY = 0;
        this.game.helpList.cursorIndex = 0;
        this.game.helpList.scrollDelta = 0;

        // Calculate max scroll
        this.game.helpList.maxScroll = (this.game.helpList.entries.size() * 20)
                - (this.game.halfHeight - 40);
        if (this.game.helpList.maxScroll < 0)
            this.game.helpList.maxScroll = 0;

        // Open help list
        this.game.helpList.open();
    }

    public final void showStatus(String statusMsg) {
        this.game.listenerA.show(statusMsg);
        this.game.listenerA.refresh();
    }

    public final void showWarning(String text) {
        this.game.showMessage(text);
    }

    public final void confirmDownload(String text, String url) {

        // The first two commands both carry action 4 with the URL, so either one opens it through
        // platformRequest and then ends the MIDlet. Close goes to the game with action 0.
        this.game.dialogHandler.open(text, new Command("Download", this, 4,
                url), new Command("", this, 4, url), new Command(Strings
                .closeLabel(), this.game, 0, null));
        this.game.activeDialog = this.game.dialogHandler;
    }

    public final void confirmOpen(String text, String url, byte protocol) {

        // The "@username" placeholder is filled in only when a username is known. Otherwise the
        // URL is passed on unchanged.
        if ((this.game.levelData != null)
                && (this.game.levelData.username != null))
            url = FontSet.replace(url, "@username", this.game.levelData.username);

        // Command carries a single payload, so the URL and the boxed protocol byte travel together
        // in an Object array that case 6 unpacks.
        Command okCmd = new Command("OK", this, 6, new Object[] { url,
                new Byte(protocol) });

        Command secCmd = new Command("", this, 6, new Object[] { url,
                new Byte(protocol) });

        Command cancelCmd = new Command(Strings.closeLabel(), this.game, 0,
                null);

        this.game.dialogHandler.open(text, okCmd, secCmd, cancelCmd);
        this.game.activeDialog = this.game.dialogHandler;
    }

    public final void showAlert(String msg) {
        this.game.showMessage(msg);
    }

    public final void updateRow(int playerId, byte newState) {

        // The dialog is cleared before the row update, so a pending dialog does not stay over the
        // changed row.
        this.game.activeDialog = null;
        this.game.iconBank.updateRow(playerId, newState);
    }

    public final void openTaskList(byte page, Vector tasks) {
        if (this.game.statusBar == null)
            this.game.statusBar = new PlayerListScreen(this.game);
        this.game.activeDialog = null;
        this.game.statusBar.cursorIndex = page;
        // Tasks use mode 5, and spriteSheet is the screen the list returns to.
        this.game.statusBar.configure(5, tasks, false);
        this.game.statusBar.enter(this.game.spriteSheet);
    }

    /**
     * Only the screen currently shown receives the icon, and an icon that arrives for any other
     * screen is dropped. On backSheet, an id with no matching item is ignored.
     */
    public final void setIcon(short iconId, Image icon) {
        if (this.game.currentScreen == this.game.backSheet) {
            ItemInfo itemInfo = (ItemInfo) this.game.backSheet
                    .findById(iconId);
            if (itemInfo != null)
                itemInfo.icon = icon;
        }
        if (this.game.currentScreen == this.game.spriteSheet) {
            this.game.spriteSheet.detail.icon = icon;
        }
        if (this.game.currentScreen == this.game.statusBar) {
            this.game.statusBar.setIcon(iconId, icon);
        }
        if (this.game.currentScreen == this.game.iconBank) {
            this.game.iconBank.setIcon(iconId, icon);
        }
        if (this.game.currentScreen == this.game.explosionPool) {
            this.game.explosionPool.image = icon;
        }
    }

    public final void selectItem(short iconId, Image icon) {
        setIcon(iconId, icon);
    }

    public final void handleCommand(int action, Object data) {
        onCommand(action, data);
    }

    /**
     * Codes 1 to 7 match the Commands created in this class. Any other code, including 5, does
     * nothing.
     */
    public final void onCommand(int action, Object data) {
        switch (action) {
            case 1:
                this.game.activeDialog = null;
                // Action 1 comes from the playerLeft dialog. With no minimap items it opens the
                // main menu, else it resets the minimap.
                if (this.game.minimap.items == null) {
                    this.game.mainMenuScreen.open();
                    return;
                }
                this.game.minimap.reset();
                return;

            case 2:
                this.game.showMessage(Strings.sendFailed());
                return;
            case 3:
                this.game.showMessage(Strings.sendDone());
                return;

            case 4:
                try {
                    // notifyDestroyed runs only if platformRequest did not throw. On failure the
                    // MIDlet keeps running and shows the failure text.
                    TerrainMidlet.instance.platformRequest((String) data);
                    TerrainMidlet.instance.notifyDestroyed();
                } catch (ConnectionNotFoundException errConn) {
                    this.game.showMessage(Strings.failureText());
                }
                break;
            case 6:
                String url = (String) ((Object[]) data)[0];
                byte dialogType = ((Byte) ((Object[]) data)[1]).byteValue();
                // Protocol 0 asks for confirmation, and its close button carries action 7 with the
                // URL. Protocol 1 opens the URL and exits. Protocol 2 opens it and stays running.
                // Any other value does nothing.
                if (dialogType == 0) {
                    // On RIM devices the first button slot is left null and OK moves into the
                    // second slot.
                    if (GameCanvas.isRimDevice) {
                        this.game.dialogHandler.open(Strings.confirmText(),
                                null, new Command(Strings.okLabel(), this.game,
                                        0, null), new Command(Strings
                                        .closeLabel(), this, 7,
                                        url));
                    } else {
                        this.game.dialogHandler.open(Strings.confirmText(),
                                new Command(Strings.okLabel(), this.game, 0,
                                        null), new Command("", this.game, 0,
                                null), new Command(Strings.closeLabel(),
                                this, 7, url));
                    }
                } else if (dialogType == 1) {
                    try {
                        TerrainMidlet.instance.platformRequest(url);
                        TerrainMidlet.instance.notifyDestroyed();
                    } catch (ConnectionNotFoundException errConn) {
                        errConn.printStackTrace();
                        this.game.showMessage(Strings.failureText());
                    }
                } else if (dialogType == 2) {
                    try {
                        TerrainMidlet.instance.platformRequest(url);
                    } catch (ConnectionNotFoundException errConn) {
                        errConn.printStackTrace();
                        this.game.showMessage(Strings.failureText());
                        return;
                    }
                    // The dialog is cleared only after a successful request. A failed one returns
                    // early and leaves the dialog open.
                    this.game.activeDialog = null;
                }
                break;

            case 7:
                // The dialog is cleared before the request, so it stays closed even if the request
                // fails. The MIDlet keeps running in both cases.
                this.game.activeDialog = null;
                try {
                    TerrainMidlet.instance.platformRequest((String) data);
                } catch (ConnectionNotFoundException errConn) {
                    errConn.printStackTrace();
                    this.game.showMessage(Strings.failureText());
                }
        }
    }
}
