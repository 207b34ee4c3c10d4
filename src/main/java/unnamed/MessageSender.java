/*
 * Builds each outgoing message as a Packet with a one-byte type, writes its fields through the
 * packet's out stream, and hands it to channel.queuePacket. Field order and the conditional fields
 * must match what the receiving side reads, so any change to a layout changes the protocol. A few
 * senders check game state first and send nothing in practice mode. The methods after the mid-file
 * comment only forward to the senders above under other names.
 */
package unnamed;

import java.io.IOException;

/**
 * Provides all send message to server
 */
public final class MessageSender {



    /**
     * The constructor does not set channel; it must be assigned before any send, or queuePacket
     * throws NullPointerException.
     */
    public PacketChannel channel;
    public GameScreen game;
    public MessageSender(GameScreen game) {
        this.game = game;
    }


    public final void sendPing() {
        // A packet with no fields written goes out with an empty body, which carries meaning only
        // through its type.
        Packet send = new Packet((byte) 6);
        channel.queuePacket(send);
        send.close();
    }

    public final void requestBoardList(byte bid) {
        Packet send = new Packet((byte) 7);
        try {
            // writeByte keeps only the low 8 bits of its argument.
            send.out.writeByte(bid);
        } catch (IOException e) {
        }
        channel.queuePacket(send);
        send.close();
    }

    public final void sendBoardEntry(byte gc, byte sname, String str) {
        // Layout: byte gc, byte sname, then str as writeUTF (a 2-byte length followed by modified
        // UTF-8 bytes).
        Packet send = new Packet((byte) 8);
        try {
            send.out.writeByte(gc);
            send.out.writeByte(sname);
            send.out.writeUTF(str);
        } catch (IOException e) {
        }
        channel.queuePacket(send);
        send.close();
    }

    public final void sendReady() {
        Packet send = new Packet((byte) 15);
        channel.queuePacket(send);
        send.close();
    }

    public final void sendFlag(boolean b) {
        Packet send = new Packet((byte) 16);
        try {
            // A boolean is written as a single byte, 1 or 0.
            send.out.writeBoolean(b);
        } catch (IOException e) {
        }
        channel.queuePacket(send);
        send.close();
    }

    public final void sendValue(int i) {
        Packet send = new Packet((byte) 19);
        try {
            send.out.writeInt(i);
        } catch (IOException e) {
        }
        channel.queuePacket(send);
        send.close();
    }

    public final void sendName(String str) {
        Packet send = new Packet((byte) 9);
        try {
            send.out.writeUTF(str);
        } catch (IOException e) {
        }
        channel.queuePacket(send);
        send.close();
    }

    public final void kickPlayer(int kick) {
        Packet send = new Packet((byte) 11);
        try {
            send.out.writeInt(kick);
        } catch (IOException e) {
        }
        channel.queuePacket(send);
        send.close();
    }

    public final void requestPageList(int page) {
        Packet send = new Packet((byte) 30);
        try {
            // page is an int but only its low byte is sent, so page 300 arrives as 44.
            send.out.writeByte(page);
        } catch (IOException e) {
        }
        channel.queuePacket(send);
        send.close();
    }

    public final void sendRefresh() {
        Packet send = new Packet((byte) 29);
        channel.queuePacket(send);
        send.close();
    }

    public final void sendTargetId(int i) {
        Packet send = new Packet((byte) 32);
        try {
            send.out.writeInt(i);
        } catch (IOException e) {
        }
        channel.queuePacket(send);
        send.close();
    }

    /**
     * Send unique player id and name
     */
    public final void sendIdAndName(int id, String name) {
        // Layout: a 4-byte id followed by the name as writeUTF.
        Packet idnname = new Packet((byte) 5);
        try {
            idnname.out.writeInt(id);
            idnname.out.writeUTF(name);
        } catch (IOException e) {
        }
        channel.queuePacket(idnname);
        idnname.close();
    }

    public final void sendAck(int i) {
        Packet send = new Packet((byte) 42);
        try {
            send.out.writeInt(i);
        } catch (IOException e) {
        }
        channel.queuePacket(send);
        send.close();
    }

    public final void sendOptionalText(byte flag, String text) {
        Packet buy = new Packet((byte) 122);
        try {
            buy.out.writeByte(flag);
            // The text is written only when flag is 1; any other flag sends the flag byte alone,
            // so text may be null in that case.
            if (flag == 1) {
                buy.out.writeUTF(text);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        channel.queuePacket(buy);
        buy.close();
    }

    public final void sendByteCode(byte saveByte) {
        Packet packet = new Packet((byte) 83);
        try {
            packet.out.writeByte(saveByte);
        } catch (IOException e) {
            e.printStackTrace();
        }
        channel.queuePacket(packet);
        packet.close();
    }

    public final void sendThreeStrings(String first, String second, String third) {
        Packet packet = new Packet((byte) 77);
        try {
            packet.out.writeUTF(first);
            packet.out.writeUTF(second);
            packet.out.writeUTF(third);
        } catch (IOException e) {
            e.printStackTrace();
        }
        channel.queuePacket(packet);
        packet.close();
    }

    public final void sendPosition(short dx, short dy) {
        // Nothing is queued in practice mode or once the current player's actionDone is set, so
        // repeated moves after the action add no traffic.
        if (!game.mapLayer.practiceMode && !game.mapLayer.unitManager.getCurrentPlayer().actionDone) {
            Packet packet = new Packet((byte) 53);
            try {
                packet.out.writeShort(dx);
                packet.out.writeShort(dy);
            } catch (Exception e) {
                e.printStackTrace();
            }
            channel.queuePacket(packet);
            packet.close();
        }
    }

    public final void sendFlagAndInt(boolean b, int i) {
        Packet send = new Packet((byte) 78);
        try {
            send.out.writeBoolean(b);
            send.out.writeInt(i);
        } catch (Exception e) {
        }
        channel.queuePacket(send);
        send.close();
    }

    public final void useItem(byte useItem) {
        // Same practice-mode rule as sendPosition: a practice game sends no item use.
        if (!game.mapLayer.practiceMode) {
            Packet rq = new Packet((byte) 26);
            try {
                rq.out.writeByte(useItem);
            } catch (Exception e) {
            }
            channel.queuePacket(rq);
            rq.close();
        }
    }

    public final void changeGun(int[] changeGun) {
        Packet send = new Packet((byte) 68);
        try {
            // Each int is cut to one byte, so the body is exactly changeGun.length bytes; an empty
            // array sends an empty body.
            for (int i = 0; i < changeGun.length; i++) {
                send.out.writeByte(changeGun[i]);
            }
        } catch (Exception e) {
        }
        channel.queuePacket(send);
        send.close();
    }

    public final void sendSetting(int i) {
        Packet send = new Packet((byte) 34);
        try {
            send.out.writeInt(i);
        } catch (Exception e) {
        }
        channel.queuePacket(send);
    }

    public final void buyGun(byte bG, byte bGun) {
        Packet buy = new Packet((byte) 74);
        try {
            buy.out.writeByte(bG);
            buy.out.writeByte(bGun);
        } catch (Exception e) {
        }
        channel.queuePacket(buy);
    }

    public final void sendByteAndText(byte flag, String data) {
        // A null text becomes an empty string, so the string field is always present; writeUTF on
        // null would throw, and the packet would go out with the flag only.
        if (data == null) {
            data = "";
        }
        Packet packet = new Packet((byte) 85);
        try {
            packet.out.writeByte(flag);
            packet.out.writeUTF(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        channel.queuePacket(packet);
    }

    public final void sendTwoBytes(byte first, byte second) {
        Packet packet = new Packet((byte) 90);
        try {
            packet.out.writeByte(first);
            packet.out.writeByte(second);
        } catch (Exception e) {
            e.printStackTrace();
        }
        channel.queuePacket(packet);
    }

    /**
     * The layout depends on flag: 1 sends a count byte and then every int; 0 sends a short and a
     * byte; any other value sends the flag alone. For flag 1 with data {7, 9} the body is 1, 2,
     * then two 4-byte ints, 10 bytes in all.
     */
    public final void sendMultiPayload(byte flag, int[] data, short value, byte extra) {
        Packet packet = new Packet((byte) 104);
        try {
            packet.out.writeByte(flag);
            if (flag == 1) {
                // The count is the low byte of the length, so an array of more than 255 entries
                // sends a count that does not match the ints that follow.
                packet.out.writeByte(data.length);
                for (int i = 0; i < data.length; i++) {
                    packet.out.writeInt(data[i]);
                }
            }
            if (flag == 0) {
                packet.out.writeShort(value);
                packet.out.writeByte(extra);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        channel.queuePacket(packet);
    }

    public final void sendSingleByte(byte keyByte) {
        Packet packet = new Packet((byte) 110);
        try {
            packet.out.writeByte(keyByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        channel.queuePacket(packet);
    }

    public final void sendPlatform() {
        Packet packet = new Packet((byte) 114);
        try {
            // If the platform property is null, writeUTF throws, the exception is caught, and the
            // packet is queued with an empty body.
            packet.out.writeUTF(System.getProperty("microedition.platform"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        channel.queuePacket(packet);
    }

    public final void sendGuiEvent(byte eventId, int value) {
        Packet packet = new Packet((byte) -2);
        try {
            packet.out.writeByte(eventId);
            packet.out.writeInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        channel.queuePacket(packet);
    }

    public final void sendByte116(byte flag) {
        Packet packet = new Packet((byte) 116);
        try {
            packet.out.writeByte(flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        channel.queuePacket(packet);
    }

    public final void sendShortOrUse(short itemId) {
        // 0 and -1 mean no item, so nothing happens for them.
        if (itemId == 0 || itemId == -1) return;

        // If the engine already knows this id, the item is selected locally with its icon and no
        // request goes to the server; only unknown ids are sent as type 115.
        if (GameCanvas.engine.isKnown(itemId)) {
            game.commands.selectItem(itemId, GameCanvas.engine.iconOf(itemId));
        } else {
            Packet packet = new Packet((byte) 115);
            try {
                packet.out.writeShort(itemId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            channel.queuePacket(packet);
        }
    }

    public final void sendShort117(short data) {
        Packet packet = new Packet((byte) 117);
        try {
            packet.out.writeShort(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        channel.queuePacket(packet);
    }

    public final void sendByteShort(byte command, short sendId) {
        Packet packet = new Packet((byte) 118);
        try {
            packet.out.writeByte(command);
            packet.out.writeShort(sendId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        channel.queuePacket(packet);
    }

    public final void requestBidImage(byte bid) {
        Packet packet = new Packet((byte) 120);
        try {
            packet.out.writeByte(bid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        channel.queuePacket(packet);
    }

    public final void requestMaterialIcon(byte type, int itemId, int image) {
        Packet packet = new Packet((byte) 126);
        try {
            packet.out.writeByte(type);
            // itemId is an int but only its low byte is written.
            packet.out.writeByte(itemId);
            // The image byte follows only for types 3 and 4; every other type sends two bytes.
            if(type == 3){
                packet.out.writeByte(image);
            }
            if(type == 4){
                packet.out.writeByte(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        channel.queuePacket(packet);
    }

    public final void sendThreeBytes(byte first, byte second, byte third) {
        Packet packet = new Packet((byte) -18);
        try {
            packet.out.writeByte(first);
            packet.out.writeByte(second);
            // The third byte is sent only when second is 2.
            if (second == 2)
                packet.out.writeByte(third);
        } catch (Exception e) {
            e.printStackTrace();
        }
        channel.queuePacket(packet);
    }

    public final void sendNumbered(byte gop, byte saveSlot, int[] ids,byte[] lv) {
        Packet packet = new Packet((byte) 17);
        try {
            // For gop 0 the body is gop, the count, then count pairs of a 4-byte id and a level
            // byte; ids and lv must each hold at least saveSlot entries, or the index error is
            // caught and the packet goes out cut short. With saveSlot 2 the body is 2 + 2 × 5 = 12
            // bytes.
            if (gop == 0) {
                packet.out.writeByte(gop);
                packet.out.writeByte(saveSlot);
                for (int i = 0; i < saveSlot; i++) {
                    packet.out.writeInt(ids[i]);
                    packet.out.writeByte(lv[i]);
                }
            }
            // For gop 1 only the gop byte goes out; any gop other than 0 or 1 sends an empty body.
            if (gop == 1) {
                packet.out.writeByte(gop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        channel.queuePacket(packet);
    }

    public final void sendFourBytes(byte b1, byte b2,byte b3, byte b4) {
        Packet packet = new Packet((byte) -3);
        try {
            packet.out.writeByte(b1);
            // b2 to b4 follow only when b1 is 1; otherwise the body is a single byte.
            if (b1 == 1){
                packet.out.writeByte(b2);
                packet.out.writeByte(b3);
                packet.out.writeByte(b4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        channel.queuePacket(packet);
    }
    public final void sendEmpty() {
        Packet packet = new Packet((byte) -19);
        // This packet carries no body, only its type.
        channel.queuePacket(packet);
    }
    public final void sendBytePair(byte gop, byte type, byte amount) {
        Packet packet = new Packet((byte) -12);
        try {
            packet.out.writeByte(gop);
            // type and amount follow only when gop is 1.
            if (gop == 1){
                packet.out.writeByte(type);
                packet.out.writeByte(amount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        channel.queuePacket(packet);
    }
    public final void requestPage(byte type,int page) {
        Packet send = new Packet((byte)-14);
        try {
            send.out.writeByte(type);
            // page is cut to its low byte, as in requestPageList.
            send.out.writeByte(page);
        } catch (IOException e) {
        }
        channel.queuePacket(send);
        send.close();
    }
    public final void sendGByte(byte page) {
        Packet send = new Packet((byte)-17);
        try {
            send.out.writeByte(page);
        } catch (IOException e) {
        }
        channel.queuePacket(send);
        send.close();
    }
    public final void sendOptionalByte(byte b1, byte b2) {
        Packet send = new Packet((byte)-23);
        try {
            send.out.writeByte(b1);
            // b2 is sent only when b1 is 1.
            if (b1 == 1) {
                send.out.writeByte(b2);
            }
        } catch (IOException e) {
        }
        channel.queuePacket(send);
        send.close();
    }
    public final void sendMoney(byte b1, int b2) {
        Packet send = new Packet((byte)-21);
        try {
            // Layout: one byte followed by a 4-byte int; sendByteInt uses the same layout under
            // type -25.
            send.out.writeByte(b1);
            send.out.writeInt(b2);
        } catch (IOException e) {
        }
        channel.queuePacket(send);
        send.close();
    }
    public final void sendByteInt(byte b1, int b2) {
        Packet send = new Packet((byte)-25);
        try {
            send.out.writeByte(b1);
            send.out.writeInt(b2);
        } catch (IOException e) {
        }
        channel.queuePacket(send);
        send.close();
    }

    /**
     * Shop purchase: b currency (0 gold, 1 gems), b item index, b count. No sender above writes
     * three bytes unconditionally, so this message has its own id.
     */
    public final void sendPurchase(byte type, byte index, byte count) {
        // The type comes from the PacketRouter.PURCHASE constant and not from a literal; the body
        // is always three bytes.
        Packet send = new Packet(PacketRouter.PURCHASE);
        try {
            send.out.writeByte(type);
            send.out.writeByte(index);
            send.out.writeByte(count);
        } catch (IOException e) {
        }
        channel.queuePacket(send);
        send.close();
    }

    // The screens call some of the senders above by other names.

    public final void reset() {
        // Only sends the type 6 packet; no state in this class is cleared.
        sendPing();
    }

    public final void select(byte group) {
        // Forwards to requestBoardList, so the group is sent as one byte.
        requestBoardList(group);
    }

    public final void select(byte mode, byte room, String password) {
        sendBoardEntry(mode, room, password);
    }

    public final void sendReadyState(boolean ready) {
        sendFlag(ready);
    }

    public final void remove(int iddb) {
        sendAck(iddb);
    }

    public final void clear() {
        // Sends the type 29 packet with no body; nothing is cleared locally.
        sendRefresh();
    }

    public final void flush() {
        // Sends the platform string as type 114; it does not flush the channel.
        sendPlatform();
    }

    public final void flush(byte code) {
        // flush(byte) and sendTurnEnd send the same type 83 packet with one byte.
        sendByteCode(code);
    }

    public final void sendTurnEnd(byte code) {
        sendByteCode(code);
    }

    public final void savePosition(short x, short y) {
        // Keeps the practice-mode and actionDone guard of sendPosition.
        sendPosition(x, y);
    }

    public final void sendUseItem(byte item) {
        useItem(item);
    }

    public final void request(byte flag, String text) {
        // Forwards to sendByteAndText, so a null text is sent as an empty string.
        sendByteAndText(flag, text);
    }

    public final void request(byte type, int id, int image) {
        requestMaterialIcon(type, id, image);
    }

    public final void sendBuy(byte flag, int[] ids, short id, byte currency) {
        // sendBuy and sendItemIds both build the type 104 packet, so the flag picks the layout in
        // both.
        sendMultiPayload(flag, ids, id, currency);
    }

    public final void sendItemIds(byte flag, int[] keys, short value, byte extra) {
        sendMultiPayload(flag, keys, value, extra);
    }

    public final void sendItemList(byte op, byte count, int[] keys, byte[] counts) {
        // The count doubles as the loop bound, so keys and counts must be at least that long.
        sendNumbered(op, count, keys, counts);
    }

    public final void sendItemCommand(byte key, byte op, byte index) {
        sendThreeBytes(key, op, index);
    }

    public final void loadRecord(short typeId) {
        // May select the item locally instead of sending anything, as sendShortOrUse decides.
        sendShortOrUse(typeId);
    }

    public final void assignItem(int id) {
        // The int is cast to short, keeping its low 16 bits: 70000 becomes 4464.
        sendShort117((short) id);
    }

    public final void equipItem(byte slot, short typeId) {
        // Sends the slot byte and then the type id as a short under type 118.
        sendByteShort(slot, typeId);
    }

    public final void setSlot(byte slot) {
        sendByte116(slot);
    }

    public final void setItemAmount(byte op, int amount) {
        // Forwards to sendMoney: an op byte and then a 4-byte amount.
        sendMoney(op, amount);
    }

    public final void sendSpin(byte bet) {
        sendSingleByte(bet);
    }

    public final void assignMission(byte op, byte type, byte id) {
        // type and id are sent only when op is 1.
        sendBytePair(op, type, id);
    }
}
