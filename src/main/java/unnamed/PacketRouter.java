/*
 * Decodes each server message by its command byte and applies it to the pane's screens and to
 * static tables that both panes share. onMessage gets a Packet from the receive thread, and
 * dispatch reads its payload field by field, in wire order, with helpers such as readRecord,
 * readItem, readOffer, readInventory, readShot and readImage that each consume a fixed layout. KEY
 * has to arrive before anything can be sent: it installs the socket's key and sets encrypted,
 * which frees the send queue, then takes in the cached versioned data. The key handling, the login
 * record and the data blobs are parsed while holding the SHARED lock. Exceptions from dispatch are
 * printed and dropped, and the packet is closed in every case.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Hands each server message to the screens (GameScreen.router). Runs on the receive thread, so
 * handlers that wait in GameScreen.await() hold back the next message until they are woken.
 * Server -> client ids: an answer carries the id of the request it answers, a push an id no
 * client message uses; each case below reads its payload.
 */
public final class PacketRouter implements GameHandler {

    // session
    public static final byte KEY = -27;
    /**
     * Message() uses this id, so a Message built without a type goes out as a login request.
     */
    public static final byte LOGIN = 1;
    public static final byte TABLES = 2;
    public static final byte MONEY = 3;
    public static final byte TEXT = 4;
    public static final byte REGISTER = 121;
    public static final byte PASSWORD = 81;
    public static final byte DATA = 90;
    public static final byte HELP = 85;
    public static final byte TICKER = 41;
    public static final byte LINK = 43;
    public static final byte OPEN_LINK = 44;
    public static final byte SMS = 45;
    public static final byte PRIVATE = 31;
    // lists and menus
    public static final byte GROUPS = 6;
    public static final byte ROOMS = 7;
    public static final byte QUICK_ROOMS = 28;
    public static final byte FRIENDS = 29;
    public static final byte FIND_PLAYER = 36;
    public static final byte FRIEND = 33;
    public static final byte FRIEND_ADDED = 42;
    public static final byte PLAYERS = 78;
    public static final byte TOP_PLAYERS = 99;
    public static final byte PAGE = 30;
    /**
     * Negative ids are ordinary signed byte values; the switch compares them against the signed
     * type byte as they stand.
     */
    public static final byte RANKING = -14;
    public static final byte TASKS = 122;
    public static final byte ITEMS = 116;
    public static final byte CLAN_MEMBERS = 11;
    public static final byte DETAIL = 117;
    public static final byte ICON = 115;
    public static final byte MAP_ICON = 126;
    public static final byte CLAN_ICON = 120;
    public static final byte MISSIONS = -12;
    public static final byte OFFERS = -3;
    public static final byte CARDS = 103;
    public static final byte GIFT_LIST = -23;
    public static final byte INFO = 34;
    public static final byte PLAYER_INFO = 32;
    public static final byte PURCHASE = 72;
    public static final byte WHEEL = 110;
    public static final byte GIFT = -17;
    public static final byte GIFT_OPEN = 40;
    public static final byte CHOOSE_GUN = 69;
    public static final byte BUY_GUN = 74;
    public static final byte INVENTORY = 35;
    public static final byte EQUIPMENT = 37;
    public static final byte CONFIRM = 38;
    public static final byte PROMPT = 39;
    public static final byte SHOP = 46;
    // room
    public static final byte ROOM = 8;
    public static final byte CHAT = 9;
    public static final byte SEAT = 10;
    public static final byte OWNER = 12;
    public static final byte LEFT = 13;
    public static final byte READY = 16;
    public static final byte ENTRY_AMOUNT = 19;
    public static final byte MAP = 75;
    // battle
    public static final byte PRACTICE = -6;
    public static final byte START = 20;
    public static final byte WALK = 21;
    public static final byte FIRE = 22;
    public static final byte PRACTICE_FIRE = 84;
    public static final byte USE_ITEM = 26;
    public static final byte POSITION = 53;
    public static final byte TURN = 24;
    public static final byte HP = 25;
    public static final byte END = 27;

    /**
     * The downloaded tables and images live in statics both panes share (the equipment groups, the
     * level names, the unit sprites ...): one pane at a time parses them or builds on them.
     */
    private static final Object SHARED = new Object();

    /**
     * Must be assigned before the connection reports anything: onConnectFailed and onDisconnected
     * call it outside any catch, and most dispatch cases call it too.
     */
    public GameCommands commands;
    // The key has arrived: the session is set up and the send queue runs.
    public boolean ready;
    /**
     * The pane whose screens and data every case below reads and writes.
     */
    private final GameScreen game;

    public PacketRouter(GameScreen game) {
        this.game = game;
    }

    public final void onConnected() {
        // Nothing to show yet: what the screens queued goes out once the key has arrived.
    }

    /**
     * The session counts as unkeyed again until a new KEY arrives.
     */
    public final void onConnectFailed() {
        this.ready = false;
        this.commands.showConnectFailed();
    }

    public final void onDisconnected() {
        // Cleared before going back to login, so nothing treats the closed session as keyed.
        this.ready = false;
        this.commands.returnToLogin();
    }

    /**
     * A truncated or malformed payload throws inside dispatch; it is printed and dropped here, so
     * one bad message does not end the receive thread.
     */
    public final void onMessage(Packet packet) {
        try {
            dispatch(packet.type, packet.stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The close runs after the catch, so the packet's stream is closed whether or not dispatch
        // succeeded.
        packet.close();
    }

    /**
     * Every read must match the server's field order exactly: skipping, adding or reordering a
     * read shifts every field after it and corrupts the rest of the message.
     */
    private void dispatch(byte type, DataInputStream in) throws IOException {
        GameScreen g = this.game;
        Vector list;
        switch (type) {
            case KEY:
                // A length byte comes first, then that many key bytes; a negative length makes the
                // array allocation throw, which onMessage catches.
                byte[] key = new byte[in.readByte()];
                in.readFully(key);
                // The key is set before encrypted, because the send queue starts writing as soon
                // as encrypted turns true, and every frame it writes must already use this key.
                g.socket.cipherKey = key;
                g.socket.encrypted = true;
                this.ready = true;
                // The cached tables are read and their version is sent now that the key runs.
                synchronized (SHARED) {
                    g.loadVersionedData();
                }
                break;
            case LOGIN:
                // A status byte of 0 is a refusal followed by its text; any other value is
                // followed by the player record that readLogin parses.
                if (in.readByte() == 0) {
                    // The answer ends the wait: no loading count over the refusal.
                    g.loginScreen.loading = false;
                    this.commands.showMessage(in.readUTF());
                } else {
                    synchronized (SHARED) {
                        readLogin(in);
                        // Credentials are saved only after readLogin finished; if it throws, this
                        // line is skipped.
                        this.commands.saveCredentials();
                    }
                }
                break;
            case TABLES:
                readTables(in);
                break;
            case MONEY:
                // MONEY overwrites levelData.width and levelData.height with two ints, the same
                // pair that BUY_GUN and WHEEL also write.
                g.levelData.width = in.readInt();
                g.levelData.height = in.readInt();
                break;
            case TEXT:
            case REGISTER:
            case PASSWORD:
                // An answer ends the wait (a register answer comes before the data the login
                // screen counts): the loading count must not write over it.
                g.loginScreen.loading = false;
                // On the wheel a text answers its spin (a refusal): its OK frees the wheel as the
                // prize's OK does (WheelScreen command 5).
                g.showMessageWithCallback(in.readUTF(), new Command("", g.currentScreen == g.wheel ? g.wheel : null, 5, null));
                break;
            case DATA:
                synchronized (SHARED) {
                    readData(in);
                }
                break;
            case HELP:
                list = new Vector();
                // The count byte is read once before the loop; a negative count gives an empty
                // list rather than an error.
                for (int n = in.readByte(), i = 0; i < n; i++) {
                    list.addElement(in.readUTF());
                }
                this.commands.showItems(list);
                break;
            case TICKER:
                this.commands.showStatus(in.readUTF());
                break;
            case LINK:
                this.commands.confirmDownload(in.readUTF(), in.readUTF());
                break;
            case OPEN_LINK:
                this.commands.confirmOpen(in.readUTF(), in.readUTF(), in.readByte());
                break;
            case SMS:
                this.commands.sendSms(in.readUTF(), in.readBoolean(), in.readUTF());
                break;
            case PRIVATE:
                this.commands.addPrivateMessage(new PrivateMessage(in.readInt(), in.readUTF(), in.readUTF()));
                break;
            case GROUPS:
                // The message starts with the group labels, counted by their own byte, and then
                // the entries, counted by a second byte.
                g.groupList.labels = new String[in.readByte()];
                for (int i = 0; i < g.groupList.labels.length; i++) {
                    g.groupList.labels[i] = in.readUTF();
                }
                list = new Vector();
                for (int n = in.readByte(), i = 0; i < n; i++) {
                    // The entry's first byte goes to its constructor; id, note and level follow in
                    // that order.
                    GroupEntry entry = new GroupEntry(in.readByte());
                    entry.id = in.readByte();
                    entry.note = in.readUTF();
                    entry.level = in.readByte();
                    list.addElement(entry);
                }
                // Clearing activeDialog removes any wait box before the list is shown.
                g.activeDialog = null;
                g.groupList.setEntries(list);
                g.groupList.show();
                break;
            case ROOMS:
            case QUICK_ROOMS:
                // ROOMS and QUICK_ROOMS share one layout: a mode byte, then for each room its id,
                // note, icon index, current and max players, stake and password flag.
                g.minimap.mode = in.readByte();
                list = new Vector();
                for (int n = in.readByte(), i = 0; i < n; i++) {
                    RoomEntry item = new RoomEntry();
                    item.id = in.readByte();
                    item.note = in.readUTF();
                    item.iconIndex = in.readByte();
                    item.current = in.readByte();
                    item.max = in.readByte();
                    item.stake = in.readInt();
                    item.hasPassword = in.readBoolean();
                    list.addElement(item);
                }
                g.activeDialog = null;
                g.minimap.setItems(list);
                g.minimap.show();
                break;
            case ROOM:
                g.iconBank.mode = in.readByte();
                // owner and amount are held in locals because the cursor index and title come
                // between them on the wire, while setRoomState needs them together with the
                // records read last.
                int owner = in.readInt();
                int amount = in.readInt();
                g.iconBank.cursorIndex = in.readByte();
                g.minimap.title = in.readUTF();
                g.iconBank.setRoomState(owner, amount, readRecords(in));
                g.activeDialog = null;
                g.iconBank.show();
                // Runs after show, so the room screen is already current when the updates go out.
                g.iconBank.sendPlayerUpdates();
                break;
            case CHAT:
                // The sender id comes before the text on the wire, but showChat takes the text
                // first, so the id has to be read into a local beforehand.
                int from = in.readInt();
                this.commands.showChat(in.readUTF(), from);
                break;
            case SEAT:
                g.iconBank.setPlayer(in.readByte(), readRecord(in));
                break;
            case OWNER:
                g.iconBank.setOwner(in.readInt());
                break;
            case LEFT:
                this.commands.playerLeft(in.readInt(), in.readUTF());
                break;
            case READY:
                this.commands.setPlayerReady(in.readInt(), in.readBoolean());
                break;
            case ENTRY_AMOUNT:
                g.iconBank.resetReady(in.readInt());
                break;
            case MAP:
                this.commands.updateRow(in.readInt(), in.readByte());
                break;
            case FRIENDS:
                this.commands.openList(readRecords(in));
                break;
            case FIND_PLAYER:
                this.commands.addFoundFriend(readRecords(in));
                break;
            case FRIEND:
                this.commands.showFriendRemoved(in.readByte());
                break;
            case FRIEND_ADDED:
                this.commands.showFriendAdded(in.readByte());
                break;
            case PLAYERS:
                this.commands.openDetail(readRecords(in));
                break;
            case TOP_PLAYERS:
                // The pending flag is cleared first, so another top-players request can be made
                // while this list is open.
                MainMenuScreen.listRequestPending = false;
                this.commands.openDetail(readRecords(in));
                break;
            case PAGE:
            case RANKING:
                // Mode, page and title are read into locals before the records, in wire order,
                // because openPageList takes the records ahead of the title.
                byte mode = in.readByte();
                byte page = in.readByte();
                String title = in.readUTF();
                this.commands.openPageList(mode, page, readRecords(in), title);
                break;
            case TASKS:
                byte taskPage = in.readByte();
                this.commands.openTaskList(taskPage, readRecords(in));
                break;
            case ITEMS:
            case CLAN_MEMBERS:
                // The slot byte is followed by a count byte and that many items in the readItem
                // layout; ITEMS and CLAN_MEMBERS share this layout.
                byte slot = in.readByte();
                list = new Vector();
                for (int n = in.readByte(), i = 0; i < n; i++) {
                    list.addElement(readItem(in));
                }
                // an answer to equip / unequip on the open list leaves its "Done." up; the list is
                // current before setItems, so the icons it finds cached (setIcon) reach its rows
                if (g.currentScreen != g.backSheet) {
                    g.activeDialog = null;
                    g.backSheet.enter(g.mainMenuScreen);
                }
                // setItems runs in both cases, so an already-open list is refreshed in place.
                g.backSheet.setItems(slot, list);
                break;
            case DETAIL:
                g.activeDialog = null;
                g.spriteSheet.detail = readItem(in);
                g.spriteSheet.enter(g.backSheet);
                break;
            case ICON:
                short iconId = in.readShort();
                Image icon = readImage(in);
                // The icon is cached in GameCanvas.engine under its id and also handed to the
                // screens through setIcon; CLAN_ICON skips the cache.
                GameCanvas.engine.put(iconId, icon);
                this.commands.setIcon(iconId, icon);
                break;
            case CLAN_ICON:
                short clan = in.readShort();
                this.commands.setIcon(clan, readImage(in));
                break;
            case MAP_ICON:
                byte kind = in.readByte();
                byte objectId = in.readByte();
                Image image = readImage(in);
                // Only kind 2 is used, but the image is read for every kind so that the stream
                // stays aligned.
                if (kind == 2) {
                    g.mapLayer.mapView.onImageLoaded(objectId, image);
                }
                break;
            case MISSIONS:
                list = new Vector();
                for (int n = in.readByte(), i = 0; i < n; i++) {
                    MissionEntry entry = new MissionEntry();
                    entry.id = in.readByte();
                    entry.title = in.readUTF();
                    entry.level = in.readInt();
                    // A level bound of -1 means the bound is absent.
                    entry.minLevel = in.readInt();
                    entry.maxLevel = in.readInt();
                    entry.timeLeft = in.readInt();
                    list.addElement(entry);
                }
                // This screen and the others below that are built on first use are created when
                // their first message arrives and reused afterwards.
                if (g.missionList == null) {
                    g.missionList = new MissionListScreen(g);
                }
                g.missionList.setEntries(list);
                g.missionList.enter();
                break;
            case OFFERS:
                if (g.offerList == null) {
                    g.offerList = new OfferScreen(g);
                }
                // The old offers are removed first, so the screen shows only the pages of this
                // message.
                g.offerList.items.removeAllElements();
                for (int n = in.readByte(), i = 0; i < n; i++) {
                    g.offerList.addItem(readOffer(in));
                }
                g.activeDialog = null;
                g.offerList.enter(g.mainMenuScreen);
                break;
            case CARDS:
                list = new Vector();
                for (int n = in.readByte(), i = 0; i < n; i++) {
                    // The card layout is id, character type, name, level, two prices, duration in
                    // days and info text.
                    Card card = new Card();
                    card.id = in.readInt();
                    card.characterType = in.readByte();
                    card.name = in.readUTF();
                    card.level = in.readInt();
                    card.primaryPrice = in.readInt();
                    card.secondaryPrice = in.readInt();
                    card.durationDays = in.readInt();
                    card.info = in.readUTF();
                    list.addElement(card);
                }
                if (g.shopPanel == null) {
                    g.shopPanel = new CardListScreen(g);
                }
                g.activeDialog = null;
                g.shopPanel.setCards(list);
                g.mainMenuScreen.openCardList();
                break;
            case GIFT_LIST:
                String listTitle = in.readUTF();
                list = new Vector();
                for (int n = in.readByte(), i = 0; i < n; i++) {
                    list.addElement(in.readUTF());
                }
                if (g.giftList == null) {
                    g.giftList = new ScrollListScreen(g);
                }
                g.activeDialog = null;
                g.giftList.title = listTitle;
                g.giftList.setItems(list);
                g.giftList.open(g.mainMenuScreen);
                break;
            case INFO:
            case PLAYER_INFO:
                g.activeDialog = null;
                g.explosionPool.title = in.readUTF();
                g.explosionPool.text = in.readUTF();
                g.explosionPool.image = null;
                // The icon id is read here but only requested after open, as the comment below
                // explains.
                short infoIcon = in.readShort();
                g.explosionPool.open(g.currentScreen);
                // The icon is asked for once the screen is current, so the answer finds it.
                g.dataStore.loadRecord(infoIcon);
                break;
            case SHOP:
                list = new Vector();
                for (int n = in.readByte(), i = 0; i < n; i++) {
                    BattleItem item = new BattleItem();
                    // itemId is the item's position in this list, not a value from the stream: the
                    // third item gets 2.
                    item.itemId = i;
                    item.name = in.readUTF();
                    item.goldCost = in.readInt();
                    item.gemCost = in.readInt();
                    item.count = in.readByte();
                    item.passive = in.readBoolean();
                    item.unlocked = in.readBoolean();
                    item.maxLevel = in.readByte();
                    list.addElement(item);
                }
                // The room's item grid is built from this list, so it comes before any room.
                g.effectLayer.setItems(list);
                break;
            case PURCHASE:
                byte count = in.readByte();
                // The ids and the amounts arrive as two separate blocks of count bytes each, not
                // interleaved; a negative count throws when the arrays are allocated.
                byte[] ids = new byte[count];
                byte[] amounts = new byte[count];
                in.readFully(ids);
                in.readFully(amounts);
                g.effectLayer.restoreState(count, ids, amounts, in.readInt(), in.readInt());
                break;
            case WHEEL:
                list = new Vector();
                // The wheel message carries exactly 10 entries with no count byte, each made of
                // two bytes and an int.
                for (int i = 0; i < 10; i++) {
                    list.addElement(new ItemEntry(in.readByte(), in.readByte(), in.readInt()));
                }
                // The byte after the 10 entries is passed to setItems along with the list.
                g.wheel.setItems(list, in.readByte());
                // The balance changes once the wheel has stopped (WheelScreen wakes this thread).
                if (g.currentScreen == g.wheel) {
                    // await blocks the receive thread, so the balance below and every later
                    // message wait until the wheel has stopped.
                    g.await();
                }
                // The balance pair is read only after the wheel wakes this thread, or straight
                // away when the wheel is not current.
                g.levelData.width = in.readInt();
                g.levelData.height = in.readInt();
                break;
            case GIFT_OPEN:
                String[] labels = new String[in.readByte()];
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = in.readUTF();
                }
                GiftGridScreen.labels = labels;
                // Each gift round gets a new timer; seconds must be set before refresh.
                GiftGridScreen.countdown = new TurnTimer(g);
                GiftGridScreen.countdown.seconds = in.readByte();
                GiftGridScreen.countdown.refresh();
                if (g.giftBoxes == null) {
                    g.giftBoxes = new GiftGridScreen(g);
                }
                g.activeDialog = null;
                g.giftBoxes.open(g.currentScreen);
                break;
            case GIFT:
                byte box = in.readByte();
                // A negative box index ends the round: the screen is marked done and its buttons
                // are rebuilt, and no gift fields follow.
                if (box < 0) {
                    g.giftBoxes.done = true;
                    g.giftBoxes.rebuildButtons();
                } else {
                    GiftSlot gift = g.giftBoxes.getSlot(box);
                    byte giftType = in.readByte();
                    String label = in.readUTF();
                    short giftIcon = in.readShort();
                    // The gift's fields and image are read even when getSlot finds no slot, so the
                    // stream stays aligned; they are dropped in that case.
                    Image giftImage = readImage(in);
                    if (gift != null) {
                        gift.type = giftType;
                        gift.label = label;
                        gift.icon = giftIcon;
                        gift.image = giftImage;
                    }
                }
                break;
            case CHOOSE_GUN:
                g.activeDialog = null;
                // The chosen gun's kind is stored before confirmSelection runs, so that call
                // already sees it.
                g.levelData.kind = in.readByte();
                g.gunChooser.confirmSelection();
                break;
            case BUY_GUN:
                // Sets the gunLocked entry at the sent index to 1; an index outside the array
                // throws, and onMessage catches it.
                GunChooserView.gunLocked[in.readByte()] = 1;
                g.levelData.width = in.readInt();
                g.levelData.height = in.readInt();
                g.activeDialog = null;
                g.gunChooser.updateButtons();
                break;
            case INVENTORY:
                list = readInventory(in);
                // The shared inventory Vector is refilled in place rather than replaced, so any
                // screen holding a reference to it sees the new contents.
                EquipmentScreen.inventory.removeAllElements();
                for (int i = 0; i < list.size(); i++) {
                    EquipmentScreen.inventory.addElement(list.elementAt(i));
                }
                // an open inventory starts again at the first item of the new list
                if (g.inventoryScreen != null && g.currentScreen == g.inventoryScreen) {
                    g.inventoryScreen.show();
                }
                break;
            case EQUIPMENT:
                list = readInventory(in);
                for (int i = 0; i < list.size(); i++) {
                    // EQUIPMENT appends to pendingList without clearing it, so successive messages
                    // add up.
                    g.equipmentScreen.pendingList.addElement(list.elementAt(i));
                }
                if (g.currentScreen == g.equipmentScreen) {
                    g.equipmentScreen.reset();
                }
                break;
            case CONFIRM:
                g.inventoryScreen.showConfirm(in.readUTF());
                break;
            case PROMPT:
                g.inventoryScreen.showPrompt(in.readUTF());
                break;
            case PRACTICE:
                byte practiceMap = in.readByte();
                // Seats come first, then five frame shorts, and both are read in full before the
                // map loads.
                short[][] seats = readSeats(in);
                short[] frames = new short[5];
                for (int i = 0; i < 5; i++) {
                    frames[i] = in.readShort();
                }
                g.activeDialog = null;
                // The map is loaded before startPractice, so the practice battle starts on the new
                // map.
                loadMap(practiceMap);
                g.mainMenuScreen.startPractice(practiceMap, seats[0], seats[1], seats[2], frames);
                break;
            case START:
                byte seconds = in.readByte();
                byte map = in.readByte();
                int bonus = in.readInt();
                short[][] units = readSeats(in);
                // A server battle clears the practice flag that a previous PRACTICE may have left
                // set.
                g.mapLayer.practiceMode = false;
                loadMap(map);
                // The room, while current with no dialog up, clears the battle's tracker and timer
                // every frame (BattleRoomScreen.refreshItems): the start message stays up until the
                // battle is current.
                g.showCancelable(Strings.getStartMessage());
                g.mapLayer.setupBattle(seconds, units[0], units[1], units[2], bonus);
                // setupBattle has to run before start, since it hands over the time limit, the
                // seats and the bonus.
                g.mapLayer.start();
                g.activeDialog = null;
                break;
            case TURN:
                byte next = in.readByte();
                // The next player's byte comes first on the wire but is applied only after the
                // wind ints that follow it.
                g.mapLayer.setWind(in.readInt(), in.readInt());
                g.mapLayer.unitManager.setNextPlayer(next);
                break;
            case WALK:
                // Java evaluates arguments from left to right, so seat, x and y are read in wire
                // order.
                g.mapLayer.unitManager.setPlayerTarget(in.readByte(), in.readShort(), in.readShort());
                break;
            case POSITION:
                g.mapLayer.unitManager.setPlayerPosition(in.readByte(), in.readShort(), in.readShort());
                break;
            case USE_ITEM:
                byte user = in.readByte();
                // The user byte indexes players directly; an index out of range throws inside
                // dispatch.
                g.mapLayer.unitManager.players[user].useItem(in.readByte(), true, 0);
                break;
            case FIRE:
            case PRACTICE_FIRE:
                readShot(in);
                break;
            case HP:
                for (int n = in.readByte(), i = 0; i < n; i++) {
                    Gunner unit = g.mapLayer.unitManager.players[in.readByte()];
                    short hp = in.readShort();
                    // The bar is hp scaled to 25 steps of maxHp: hp 300 of maxHp 1200 gives
                    // 300*25/1200 = 6. A negative result is clamped to 0, and maxHp 0 gives 0 with
                    // no division.
                    int bar = unit.maxHp > 0 ? hp * 25 / unit.maxHp : 0;
                    unit.updateHp(hp, (byte) (bar < 0 ? 0 : bar));
                }
                break;
            case END:
                // The result byte and the int after it go to the battle's status banner.
                g.mapLayer.showStatus(in.readByte(), in.readInt());
                // The next message (the room, or the gift boxes) waits until the banner is
                // dismissed: BattleCanvas.resetItems wakes this thread.
                if (g.mapLayer.isActive()) {
                    g.await();
                }
                break;
            default:
                System.out.println("unhandled message " + type);
        }
    }

    /**
     * The login answer: the player's own record, then the main menu is built from it. The
     * equipment catalogue and the level table have been parsed by then (DATA comes first).
     */
    private void readLogin(DataInputStream in) throws IOException {
        // The player's own record is filled in place, so every screen that already holds levelData
        // sees the new values.
        PlayerRecord p = this.game.levelData;
        p.iddb = in.readInt();
        p.label = in.readUTF();
        p.kind = in.readByte();
        p.width = in.readInt();
        p.height = in.readInt();
        p.score = in.readInt();
        p.angle = in.readShort();
        // The boolean is stored in speed as 1 or 0.
        p.speed = (short) (in.readBoolean() ? 1 : 0);
        MainMenuScreen.firstLinkUrl = in.readUTF();
        MainMenuScreen.secondLinkUrl = in.readUTF();
        // Ten rows, each made of 5 frameTable shorts, then 5 bossFrameTable shorts, then one menu
        // flag, interleaved row by row on the wire.
        for (int k = 0; k < 10; k++) {
            for (int i = 0; i < 5; i++) {
                p.frameTable[k][i] = in.readShort();
            }
            for (int i = 0; i < 5; i++) {
                p.bossFrameTable[k][i] = in.readShort();
            }
            this.game.menuFlags[k] = in.readBoolean();
        }
        // computeStage runs after every field has been read, since the values it works from are
        // all set by then.
        p.computeStage();
    }

    /** The static tables no parser of the client fills (gun stats and prices, angle limits ...). */
    private void readTables(DataInputStream in) throws IOException {
        // n sizes the three byte tables; gunLocked, gunRequiredA and gunRequiredB are filled in
        // place and must already hold at least n entries.
        byte n = in.readByte();
        GunChooserView.gunDamageBase = new byte[n];
        GunChooserView.gunRangeBase = new byte[n];
        Bullet.dataBuffer = new byte[n];
        in.readFully(GunChooserView.gunDamageBase);
        in.readFully(GunChooserView.gunRangeBase);
        in.readFully(Bullet.dataBuffer);
        in.readFully(GunChooserView.gunLocked, 0, n);
        for (int i = 0; i < n; i++) {
            GunChooserView.gunRequiredA[i] = in.readInt();
        }
        for (int i = 0; i < n; i++) {
            GunChooserView.gunRequiredB[i] = in.readInt();
        }
        Gunner.angleLimits = readShorts(in);
        // Both names refer to the same array, not to a copy.
        Gunner.defaultAngleLimits = Gunner.angleLimits;
        BattleRoomScreen.sequenceData = new byte[in.readByte()];
        in.readFully(BattleRoomScreen.sequenceData);
        BattleRoomScreen.bonusTable = new byte[in.readByte()];
        in.readFully(BattleRoomScreen.bonusTable);
        // The two blocks before this line are each a count byte followed by that many bytes; the
        // special ids use the unsigned count of readShorts.
        MapObjectManager.specialIds = readShorts(in);
    }

    /**
     * A downloadable blob: b kind, b version, i length, bytes. It is cached with its version and
     * taken in as loadVersionedData takes in the cached one. Length 0: the cached one is current.
     */
    private void readData(DataInputStream in) throws IOException {
        GameScreen g = this.game;
        byte kind = in.readByte();
        byte version = in.readByte();
        // The length is an int; 0 means the cached copy is current, and a negative length throws
        // on allocation.
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        // Length 0 skips only the storing and parsing; kind 0 still ends the loading below.
        if (data.length > 0) {
            switch (kind) {
                case 0:
                    store("valuesdata2", "valuesversion2", data, version);
                    g.parseData(data, (byte) 0);
                    // The icon images are reloaded after the values table only when the archive of
                    // kind 3 is already in memory; when the archive arrives later, kind 3 loads
                    // them itself.
                    if (BattleRoomScreen.archiveData != null) {
                        g.iconBank.loadImages();
                    }
                    break;
                case 1:
                    store("equipdata2", "equipVersion2", data, version);
                    g.parseData(data, (byte) 1);
                    break;
                case 2:
                    store("levelCData2", "levelCVersion2", data, version);
                    g.parseData(data, (byte) 2);
                    break;
                case 3:
                    store("icondata2", "iconversion2", data, version);
                    BattleRoomScreen.archiveData = data;
                    g.iconBank.loadImages();
                    break;
                case 4:
                    store("playerdata2", "playerVersion2", data, version);
                    // The sprite bytes are assigned before loadSprites, which builds the sprites
                    // from them.
                    Gunner.spriteData = data;
                    Gunner.loadSprites();
                    break;
                default:
                    break;
            }
        }
        // Kind 0 ends the login screen's loading whether or not its bytes were new.
        if (kind == 0) {
            g.loginScreen.loading = false;
        }
    }

    /**
     * The blob and its version byte go into two separate record stores, the pair that
     * loadVersionedData reads back.
     */
    private static void store(String record, String versionRecord, byte[] data, byte version) {
        GameScreen.storeRecord(record, data);
        GameScreen.storeByte(versionRecord, version);
    }

    /** The map of a battle: the objects of the last one go first (BattleCanvas.clearCache). */
    private void loadMap(byte map) {
        // The previous battle's cached objects are cleared before the new level loads.
        this.game.mapLayer.clearCache();
        this.game.mapLayer.mapView.loadLevel(map);
    }

    /** b n, n x {s x, s y, s hp}: the seats of a battle, x -1 for an empty seat. */
    private static short[][] readSeats(DataInputStream in) throws IOException {
        // Returns three parallel rows of x, y and hp, so seats[0][i] is seat i's x; n = 2 gives
        // three arrays of length 2.
        int n = in.readByte();
        short[][] seats = new short[3][n];
        for (int i = 0; i < n; i++) {
            seats[0][i] = in.readShort();
            seats[1][i] = in.readShort();
            seats[2][i] = in.readShort();
        }
        return seats;
    }

    /**
     * A shot as the server computed it: the shooter's seat, bullet, position, angle, shots, variant,
     * second force, origin and the rows of points each bullet follows. What startShot does not carry
     * goes to the tracker first.
     */
    private void readShot(DataInputStream in) throws IOException {
        // The fixed header is seat, bullet, x, y, angle, shots, variant and the second force, in
        // that order.
        byte seat = in.readByte();
        byte bullet = in.readByte();
        short x = in.readShort();
        short y = in.readShort();
        short angle = in.readShort();
        byte shots = in.readByte();
        byte variant = in.readByte();
        byte force2 = in.readByte();
        // rows is a byte count of paths; each path starts with a short count of points, followed
        // by that many x,y short pairs.
        int rows = in.readByte();
        short[][] xs = new short[rows][];
        short[][] ys = new short[rows][];
        for (int r = 0; r < rows; r++) {
            int n = in.readShort();
            xs[r] = new short[n];
            ys[r] = new short[n];
            for (int i = 0; i < n; i++) {
                xs[r][i] = in.readShort();
                ys[r][i] = in.readShort();
            }
        }
        BulletTracker tracker = this.game.mapLayer.bulletTracker;
        // The second force goes to triggerTick, and the step and active fields are zeroed, so none
        // of the tracker's previous values reach this shot.
        tracker.triggerTick = force2;
        tracker.repeats = 1;
        tracker.angleDeg = angle;
        tracker.stepDx = 0;
        tracker.stepDy = 0;
        tracker.leftActive = 0;
        tracker.rightActive = 0;
        // The seat fills both shooter arguments, and the same point rows and start point fill both
        // pairs of parameters.
        this.game.mapLayer.unitManager.players[seat].startShot(seat, seat, x, y, bullet, xs, ys, shots, variant,
                angle, xs, ys, x, y);
    }

    /** A player record, the same layout for the room's seats and every list of players. */
    private PlayerRecord readRecord(DataInputStream in) throws IOException {
        // A fresh record each time, so lists never share entries with the player's own levelData.
        PlayerRecord r = new PlayerRecord();
        r.iddb = in.readInt();
        r.label = in.readUTF();
        r.kind = in.readByte();
        for (int i = 0; i < 5; i++) {
            // Only the frameTable row for this record's own kind is filled; a kind outside the
            // table's rows throws here.
            r.frameTable[r.kind][i] = in.readShort();
        }
        r.score = in.readInt();
        r.level = in.readByte();
        r.angle = in.readShort();
        r.active = in.readBoolean();
        r.tag = in.readUTF();
        r.timer = in.readInt();
        r.title = in.readUTF();
        r.subtitle = in.readUTF();
        r.delay = in.readInt();
        // computeStage and buildPathA run only after every field has been read.
        r.computeStage();
        r.buildPathA();
        return r;
    }

    private Vector readRecords(DataInputStream in) throws IOException {
        Vector list = new Vector();
        // A signed count byte, so at most 127 records; a negative count gives an empty list.
        for (int n = in.readByte(), i = 0; i < n; i++) {
            list.addElement(readRecord(in));
        }
        return list;
    }

    private static ItemInfo readItem(DataInputStream in) throws IOException {
        ItemInfo item = new ItemInfo();
        item.typeId = in.readShort();
        item.name = in.readUTF();
        item.description = in.readUTF();
        item.width = in.readInt();
        item.height = in.readInt();
        item.power = in.readInt();
        item.defense = in.readInt();
        item.rarity = in.readByte();
        item.category = in.readByte();
        item.iconName = in.readUTF();
        item.spriteName = in.readUTF();
        // options and durations are paired by index, with one string and one int per option on the
        // wire.
        int n = in.readByte();
        item.options = new String[n];
        item.durations = new int[n];
        for (int i = 0; i < n; i++) {
            item.options[i] = in.readUTF();
            item.durations[i] = in.readInt();
        }
        // cost, level and count come after the options, so the option count has to be read
        // correctly for these to line up.
        item.cost = in.readInt();
        item.level = in.readInt();
        item.count = in.readInt();
        return item;
    }

    private static Offer readOffer(DataInputStream in) throws IOException {
        Offer item = new Offer();
        item.actionEnabled = in.readBoolean();
        item.actionCode = in.readByte();
        item.thumbnail = new Card();
        item.thumbnail.name = in.readUTF();
        item.rows = new String[in.readByte()];
        for (int i = 0; i < item.rows.length; i++) {
            item.rows[i] = in.readUTF();
        }
        // baseY allows 18 px per text row: 3 rows give 54.
        item.baseY = item.rows.length * 18;
        item.maxCount = in.readInt();
        item.preview = new Card();
        item.preview.name = in.readUTF();
        item.owned = in.readBoolean();
        int n = in.readByte();
        // icons is sized to match the labels but left null, since the offer carries no images,
        // only a label and a value per requirement.
        item.icons = new Image[n];
        item.subLabels = new String[n];
        item.values = new String[n];
        for (int i = 0; i < n; i++) {
            item.subLabels[i] = in.readUTF();
            item.values[i] = in.readUTF();
        }
        return item;
    }

    private static Vector readInventory(DataInputStream in) throws IOException {
        Vector list = new Vector();
        for (int n = in.readByte(), i = 0; i < n; i++) {
            // Each inventory entry is two ints, a flag, four strings and two ints; INVENTORY and
            // EQUIPMENT share this layout.
            InventoryItem item = new InventoryItem();
            item.key = in.readInt();
            item.specialKey = in.readInt();
            item.special = in.readBoolean();
            item.name = in.readUTF();
            item.description = in.readUTF();
            item.message = in.readUTF();
            item.actionLabel = in.readUTF();
            item.level = in.readInt();
            item.amount = in.readInt();
            list.addElement(item);
        }
        return list;
    }

    private static short[] readShorts(DataInputStream in) throws IOException {
        // The count byte is read unsigned, so up to 255 values fit: a byte 0xC8 gives 200, where a
        // signed read would give a negative size.
        short[] values = new short[in.readByte() & 0xFF];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    /** i length, then a PNG of that length; length 0: no image. */
    private static Image readImage(DataInputStream in) throws IOException {
        // An int length, then that many PNG bytes; length 0 returns null, and bytes that do not
        // decode make createImage throw.
        byte[] png = new byte[in.readInt()];
        in.readFully(png);
        return png.length == 0 ? null : Image.createImage(png, 0, png.length);
    }
}
