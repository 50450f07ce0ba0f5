/*
 * Turns byte buffers fetched through this class (monster records, a stream of typed server
 * messages, inventory lists, the player's status) into game objects by reading fields in a fixed
 * order with DataInputStream. It also packs outgoing requests such as pet feeding, product
 * queries, vendor purchases and stat allocations into int arrays before handing them on. Reads
 * must follow the producer's field layout exactly, because every later field is taken from
 * wherever the previous read stopped. Shared static state throttles repeated chat lines,
 * optionally collects error strings, and holds a login id used for automatic login.
 */
package com.galnenia.iruna_alpha.Native;

import android.util.Log;

import com.galnenia.iruna_alpha.DebugFlags;
import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.TimeUtil;
import com.galnenia.iruna_alpha.area.AreaManager;
import com.galnenia.iruna_alpha.character.Character;
import com.galnenia.iruna_alpha.character.ClientConfig;
import com.galnenia.iruna_alpha.data.BuffManager;
import com.galnenia.iruna_alpha.data.CharacterDef;
import com.galnenia.iruna_alpha.data.GuildSkillState;
import com.galnenia.iruna_alpha.data.ItemInfo;
import com.galnenia.iruna_alpha.data.ItemInstance;
import com.galnenia.iruna_alpha.data.ServerResponseHandler;
import com.galnenia.iruna_alpha.event.EventState;
import com.galnenia.iruna_alpha.geom.Vector3;
import com.galnenia.iruna_alpha.monster.Mob;
import com.galnenia.iruna_alpha.monster.MobManager;
import com.galnenia.iruna_alpha.platform.ChinaAccount;
import com.galnenia.iruna_alpha.platform.KoreaAccount;
import com.galnenia.iruna_alpha.screen.AvatarData;
import com.galnenia.iruna_alpha.screen.AvatarOverride;
import com.galnenia.iruna_alpha.screen.MessageBoard;
import com.galnenia.iruna_alpha.session.ChatManager;
import com.galnenia.iruna_alpha.state.PlayerManager;
import com.galnenia.iruna_alpha.storage.ItemContainer;
import com.galnenia.iruna_alpha.ui.DebugLog;
import com.galnenia.iruna_alpha.ui.HateLogger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class NativeConnection {
    /**
     * When this is non-zero and GameConfig.autoLoginEnabled is 1, customerLogin sends loginRequest
     * with this id instead of the sid/token pair.
     */
    public static int pendingLoginId = 0;
    /**
     * Last chat text sent by a non-GM player; sendChatByType compares each new message with it to
     * count repeats.
     */
    private static String pendingMessage = "";
    /**
     * Number of consecutive repeats of pendingMessage after the first send; sending is refused
     * once it reaches 3.
     */
    private static int chatRepeatCount = 0;

    /**
     * addErrorLog appends here only while this is non-null; otherwise messages go only to logcat,
     * and only at debug level 1.
     */
    private static Vector<String> errorLog;

    private static class Info {
        public int level;
        public int count;
        public String label;
        public String name;
    }

    /**
     * Counts whole seconds down from frame time, keeping the leftover milliseconds between calls
     * so partial seconds are not lost.
     */
    public static class CountdownTimer {
        private int seconds;
        private int millis;

        public int getSeconds() {
            return this.seconds;
        }

        public void setSeconds(int seconds) {
            this.seconds = seconds;
        }

        /**
         * Adds the delta from TimeUtil.getDeltaMillis and moves each full second into seconds.
         * Example: millis 900 plus delta 2350 gives 3250, so seconds drops by 3 and millis becomes
         * 250. Nothing stops seconds from going below zero.
         */
        public void advance() {
            this.millis += TimeUtil.getDeltaMillis();
            if(this.millis >= 1000) {
                this.seconds -= this.millis / 1000;
                this.millis %= 1000;
            }
        }

        /**
         * Clears only the partial-second remainder; seconds keeps its value until setSeconds is
         * called.
         */
        public void reset() {
            this.millis = 0;
        }
    }

    /**
     * Boxed copy of a short array; the list stays null until setValues gets a non-null array.
     */
    public static class ShortList {
        private List<Short> values;

        public List<Short> getValues() {
            return this.values;
        }

        /**
         * A null argument leaves the previous list untouched, while a non-null one replaces it
         * with a fresh list.
         */
        public void setValues(short[] values) {
            if(values != null) {
                this.values = new ArrayList<>();
                for(short s : values) {
                    this.values.add(Short.valueOf(s));
                }
            }
        }
    }

    /**
     * Pairs a character with a slot index; slot starts at -1 until a caller assigns one.
     */
    public static class TargetSlot {
        public Character target;
        public short slot;

        public TargetSlot(Character target) {
            this.target = target;
            this.slot = -1;
        }
    }

    public static class IntTriple {
        public int first;
        public int second;
        public int third;

        public IntTriple(int first, int second, int third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    /**
     * Keeps, in input order, only items whose ItemInfo has bit 0x800000 set in flags; items for
     * which loadItem returns null are dropped. The list itself must not be null.
     */
    public static List<ItemInstance> filterFlaggedItems(List<ItemInstance> items) {
        List<ItemInstance> filtered = new ArrayList<>();
        for (ItemInstance item : items) {
            ItemInfo info = NativeConnection.loadItem(item.getItemId());
            if (info != null && (info.flags & 0x800000) != 0) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * Reads a monster record (monsterId, id, hp, level as a short, posX, posY, direction, speed)
     * and spawns it through MobManager. The result always comes from MobManager.find(mobId), so it
     * reflects whatever spawn stored. An IOException is only printed at debug level 1 before that
     * lookup runs, and a null buffer returns null without any lookup.
     */
    public static Mob getMonsterData2(int mobId, boolean findOnly) {
        try {
            byte[] data = NativeConnection.getMonster(mobId);
            if (data == null) {
                return null;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            int monsterId = NativeConnection.readInt(dis);
            int id = NativeConnection.readInt(dis);
            int hp = NativeConnection.readInt(dis);
            short level = NativeConnection.readShort(dis);
            int posX = NativeConnection.readInt(dis);
            int posY = NativeConnection.readInt(dis);
            int direction = NativeConnection.readInt(dis);
            int speed = NativeConnection.readInt(dis);

            Mob mob = MobManager.getInstance().spawn(id, hp, direction, speed, monsterId);
            // Position and movement are applied only when findOnly is true. The map's y becomes
            // the vector's z, with the vector's y taken from the terrain height at (x, y). The
            // third movement value is level * 100, so level 3 gives 300.0.
            if (findOnly && mob != null) {
                float mx = posX;
                float my = posY;
                mob.setPosition(new Vector3(mx, AreaManager.getInstance().getHeight(mx, my), my));
                mob.setMovement((float) direction, (float) speed, (float) (level * 100));
            }

            dis.close();
            bais.close();
        } catch (IOException e) {
            if (DebugFlags.getLevel() == 1) {
                ISFramework.debugPrint("err: getMonsterFromNative " + e);
            }
        }

        return MobManager.getInstance().find(mobId);
    }

    /**
     * Reads message-type ints from one shared stream until a 0 terminator and dispatches each type
     * to the handler that consumes its payload. Every handler must read exactly its own payload,
     * or the next type int is read from the wrong offset. Any exception ends the whole batch and
     * is logged with the type being handled, which is -1 when it happened before the first read. A
     * null buffer makes the ByteArrayInputStream constructor throw NullPointerException, which
     * ends up on this same path.
     */
    public static void processServerMessage() {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        int msgType = -1;
        try {
            byte[] data = NativeConnection.getServerMessage();
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);

            while (true) {
                msgType = NativeConnection.readInt(dis);
                if (msgType == 0) {
                    break;
                }

                switch (msgType) {
                    case 2:
                        NativeConnection.showUseMessage(dis);
                        break;
                    case 3:
                        NativeConnection.handleItemThrown(dis);
                        break;
                    case 4:
                        NativeConnection.handleUpgradeResult(dis);
                        break;
                    case 5:
                        NativeConnection.handleItemGetFailure(dis);
                        break;
                    case 6:
                        NativeConnection.handleStatusEffects(dis);
                        break;
                    case 7:
                        NativeConnection.applyAilmentDamage(dis);
                        break;
                    case 8:
                        NativeConnection.applyMedicineCure(dis);
                        break;
                    case 9:
                        NativeConnection.showSkillLearnMessage(dis);
                        break;
                    case 10:
                        NativeConnection.showStatusAilments(dis);
                        break;
                    case 11:
                        NativeConnection.showAilmentDamage(dis);
                        break;
                    case 12:
                        NativeConnection.showAilmentMessages(dis);
                        break;
                    case 13:
                        NativeConnection.applyAilmentRecovery(dis);
                        break;
                    case 14:
                        NativeConnection.applyServerUpdate(dis);
                        break;
                    case 15:
                        NativeConnection.applyServerNotice(dis);
                        break;
                    case 16:
                        NativeConnection.readServerEvent(dis);
                        break;
                    case 17:
                        NativeConnection.handleDefeatReward(dis);
                        break;
                    // Types 18 and 36 carry no payload, so they read nothing from the stream.
                    case 18:
                        NativeConnection.loadSkillExercise();
                        break;
                    case 19:
                        NativeConnection.showServerMessage(dis);
                        break;
                    case 20:
                        NativeConnection.handleServerError(dis);
                        break;
                    case 21:
                        NativeConnection.applyGeneralUpdate(dis);
                        break;
                    case 22:
                        NativeConnection.applyDamageNotice(dis);
                        break;
                    case 23:
                        NativeConnection.showEffectForPlayer(dis);
                        break;
                    case 24:
                        NativeConnection.applyStatusDuration(dis);
                        break;
                    case 25:
                        NativeConnection.applyTimedValue(dis);
                        break;
                    case 26:
                        NativeConnection.receiveAttackPattern(dis);
                        break;
                    case 27:
                        NativeConnection.readDamageEvent(dis);
                        break;
                    case 28:
                        NativeConnection.readSkillDelay(dis);
                        break;
                    case 29:
                        NativeConnection.readFriendMobSetting(dis);
                        break;
                    case 30:
                        NativeConnection.readServerState(dis);
                        break;
                    case 31:
                        NativeConnection.showItemGetMessage(dis);
                        break;
                    case 32:
                        NativeConnection.readServerData(dis);
                        break;
                    // Type 33 carries a request id followed by a string result, passed on to
                    // ServerResponseHandler for that request.
                    case 33:
                        int requestId = NativeConnection.readInt(dis);
                        String result = NativeConnection.readString(dis);
                        ServerResponseHandler.getInstance().handle(requestId, result);
                        break;
                    case 34:
                        NativeConnection.readServerResult(dis);
                        break;
                    case 35:
                        NativeConnection.eraseAbnormalClient(dis);
                        break;
                    case 36:
                        ClientConfig.getInstance().reload();
                        break;
                    case 37:
                        NativeConnection.readPlayerType(dis);
                        break;
                    case 38:
                        NativeConnection.readVicinageCustomer(dis);
                        break;
                    case 39:
                        NativeConnection.readSkillLevelBoosts(dis);
                        break;
                    case 1:
                        NativeConnection.reportUnknownItem(dis);
                        break;
                    // An unrecognised type is only logged and the loop goes on to read the next
                    // int.
                    default:
                        NativeConnection.addErrorLog("err gsmfn def: " + msgType);
                }
            }
        }
        catch (Exception e) {
            if (DebugFlags.getLevel() == 1) {
                Log.i("ServerMessage", "err gsmfn: " + msgType + " ," + e);
            }
            // Logged to addErrorLog at every debug level; the logcat line above appears only at
            // level 1.
            NativeConnection.addErrorLog("err gsmfn: " + msgType + " ," + e);
        }
        finally {
            // Both streams are closed here whether the loop ended at the terminator or through an
            // exception.
            if (dis != null) {
                try {
                    dis.close();
                }
                catch (IOException ignored) {}
            }
            if (bais != null) {
                try {
                    bais.close();
                }
                catch (IOException ignored) {}
            }
        }
    }

    /**
     * Sends the three values as one array, then sets the event status to 1 once the send call has
     * returned.
     */
    public static void sendSeedInfoAndRefresh(int param_0, int param_1, int param_2) {
        NativeConnection.sendSeedsInfo(new int[]{param_0, param_1, param_2});
        EventState.getInstance().setStatus((short) 1);
    }

    /**
     * Registers a HateLogger entry for the skill that BuffManager finds for targetId at a clamped
     * level, then sends the preparation request. Example: a current level of 4 for targetId and
     * param 2 give clampLevel(6). targetId serves both as the skill key for level lookup and as
     * the id passed on.
     */
    public static void prepareSkill(int skillId, int charId, int targetId, int param) {
        HateLogger.getInstance().register(skillId, BuffManager.getInstance().findSkill(targetId, CharacterDef.clampLevel(ClientConfig.getInstance().getSkillLevel(targetId) + param)), targetId);
        NativeConnection.skillPreparation(skillId, charId, targetId, param);
    }

    /**
     * Without materials the array is [category, itemId, slot, 0, 0]. With n materials it is
     * [category, itemId, slot, n, keys..., n, values...], of length 2n + 5. Example: two entries
     * with keys 10, 20 and values 1, 3 give [c, i, s, 2, 10, 20, 2, 1, 3], with keys in HashMap
     * iteration order.
     */
    public static void sendPetFeed(int slot, int category, int itemId, HashMap<Integer, Integer> materials) {
        int[] data;
        if (materials == null) {
            data = new int[]{category, itemId, slot, 0, 0};
            NativeConnection.SendPetFeed(data);
        } else {
            int size = materials.size();
            data = new int[size + 5 + size];
            data[0] = category;
            data[1] = itemId;
            data[2] = slot;
            data[3] = size;
            int idx = 4;
            for (Map.Entry<Integer, Integer> entry : materials.entrySet()) {
                data[idx] = entry.getKey().intValue();
                idx++;
            }
            // valIdx is taken before data[idx] receives the second size copy, so values begin
            // right after it. Both loops walk the same unmodified map, so the key at position k
            // and the value at position k belong to the same entry.
            int valIdx = idx + 1;
            data[idx] = size;
            for (Map.Entry<Integer, Integer> entry : materials.entrySet()) {
                data[valIdx] = entry.getValue().intValue();
                valIdx++;
            }
            NativeConnection.SendPetFeed(data);
        }
    }

    /**
     * Packs [shopId, category, size, values...]; the TreeMap keys are not sent and only fix the
     * order, which is ascending by key. GameConfig.useSlotAndStarRequest == 1 picks the
     * slot-and-star variant of the request.
     */
    public static void requestProducts(int shopId, int category, TreeMap<Integer, Integer> items) {
        int size = items.size();
        int[] data = new int[3 + size];
        data[0] = shopId;
        data[1] = category;
        data[2] = size;
        int idx = 3;
        for (Map.Entry<Integer, Integer> entry : items.entrySet()) {
            data[idx] = entry.getValue().intValue();
            idx++;
        }
        if (GameConfig.useSlotAndStarRequest == 1) {
            NativeConnection.requestProductDataSlotAndStar(data);
        } else {
            NativeConnection.requestProductData(data);
        }
    }

    /**
     * Packs 15 ints: card id, slot, quantity, price, the item's id, its first two cards, count,
     * upgrade, health, four options, then payId last. The shorts widen to int, and item.getCards()
     * must hold at least two entries.
     */
    public static void buyVendorItemRemote(int cardId, int slot, short quantity, short price, ItemInstance item, int payId) {
        int[] data = new int[15];
        data[0] = cardId;
        data[1] = slot;
        data[2] = quantity;
        data[3] = price;
        data[4] = item.getItemId();
        data[5] = item.getCards()[0];
        data[6] = item.getCards()[1];
        data[7] = item.getCount();
        data[8] = item.getUpgrade();
        data[9] = item.getHealth();
        data[10] = item.getOption1();
        data[11] = item.getOption2();
        data[12] = item.getOption3();
        data[13] = item.getOption4();
        data[14] = payId;
        NativeConnection.vendorItemBuyRemote(data);
    }

    /**
     * Same 15-int layout as buyVendorItemRemote, except that the first two ints are shopId and
     * cardId and index 14 stays 0. The deposit travels separately as a long.
     */
    public static void buyVendorItemWithDeposit(int shopId, int cardId, short quantity, short price, ItemInstance item, long deposit) {
        int[] data = new int[15];
        data[0] = shopId;
        data[1] = cardId;
        data[2] = quantity;
        data[3] = price;
        data[4] = item.getItemId();
        data[5] = item.getCards()[0];
        data[6] = item.getCards()[1];
        data[7] = item.getCount();
        data[8] = item.getUpgrade();
        data[9] = item.getHealth();
        data[10] = item.getOption1();
        data[11] = item.getOption2();
        data[12] = item.getOption3();
        data[13] = item.getOption4();
        NativeConnection.vendorItemBuyPayDepositRemote(data, deposit);
    }

    /**
     * Shortcut for sendChatByType with target id 0, which only the tell type (3) uses.
     */
    public static void sendChat(int type, String text) {
        NativeConnection.sendChatByType(type, text, 0);
    }

    /**
     * Non-GM senders first update the repeat counter and are stopped if chat-banned, or if
     * shouting is disabled for types 2 and 12. Types 2 and 12 then need a premium course, and any
     * type is refused once chatRepeatCount reaches 3. Example: sending "hi" four times in a row
     * yields counts 0, 1, 2 and 3, so the fourth send is refused. For game masters the counter is
     * not updated, but its current value is still checked.
     */
    public static void sendChatByType(int type, String text, int targetId) {
        if (!ClientConfig.getInstance().isGameMaster()) {
            if (pendingMessage.equals(text)) {
                ++chatRepeatCount;
            } else {
                chatRepeatCount = 0;
                pendingMessage = text;
            }
            // Parsed as banned OR (cannot shout AND type is 2 or 12), so a ban blocks every type.
            if (ChatManager.getInstance().isBanned() || !ChatManager.getInstance().canShout() && (type == 2 || type == 12)) {
                DebugLog.getInstance().addMessage(8, 0, ISFramework.getText("ban_mes"));
                return;
            }
        }
        if (ChatManager.getInstance().hasPremiumCourse() || type != 12 && type != 2) {
            if (chatRepeatCount < 3) {
                // Types missing from this switch pass every check and then send nothing.
                switch (type) {
                    case 1: {
                        NativeConnection.chatSay(text);
                        break;
                    }
                    case 2: {
                        NativeConnection.chatShout(text);
                        break;
                    }
                    case 3: {
                        NativeConnection.chatTell(text, targetId);
                        break;
                    }
                    case 4: {
                        NativeConnection.chatParty(text);
                        break;
                    }
                    case 5: {
                        NativeConnection.chatGuild(text);
                        break;
                    }
                    case 12: {
                        NativeConnection.chatTrade(text);
                        break;
                    }
                    case 18: {
                        NativeConnection.chatGroup(text);
                        break;
                    }
                }
            } else {
                // Fills the refusal text with 3, the same limit checked above.
                DebugLog.getInstance().addMessage(8, 0, String.format(ISFramework.getText("format_native_cant_say"), 3));
            }
        } else {
            DebugLog.getInstance().addMessage(8, 0, ISFramework.getText("charged_unavailable_for_free_course"));
        }
    }

    /**
     * Expects a short capacity and an int count, then for each item: short pos, int itemId, int
     * count, byte upgrade, short health, two int cards, short option1, short option2, byte
     * option3, short option4, and finally an int of flags. The first exception, such as loadItem
     * returning null, stops parsing, and entries already put into dest stay there.
     */
    private static void parseItemList(ItemContainer dest, byte[] data) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            dest.capacity = NativeConnection.readShort(dis);
            int size = NativeConnection.readInt(dis);
            for (int i = 0; i < size; ++i) {
                short pos = NativeConnection.readShort(dis);
                int itemId = NativeConnection.readInt(dis);
                int count = NativeConnection.readInt(dis);
                byte upgrade = NativeConnection.readByte(dis);
                short health = NativeConnection.readShort(dis);
                int[] cards = new int[2];
                for (int j = 0; j < cards.length; ++j) {
                    cards[j] = NativeConnection.readInt(dis);
                }
                short options1 = NativeConnection.readShort(dis);
                short options2 = NativeConnection.readShort(dis);
                byte options3 = NativeConnection.readByte(dis);
                short options4 = NativeConnection.readShort(dis);
                ItemInstance item = new ItemInstance(itemId, count, upgrade, health);
                ItemInfo info = NativeConnection.loadItem(itemId);
                // ItemInfo defaults are set first so that the stream values below override them
                // only where they apply.
                item.setOption3(info.option3);
                item.setOption1(info.option1);
                item.setOption4(info.option4);
                item.setElement(info.element);
                item.setFlags(info.flags);
                item.setType(info.type);
                item.setWeight(info.weight);
                item.setIconId(info.iconId);
                // Non-stackable items take cards and options from the stream and a stack count of
                // 1. Stackable items reuse the health field as their stack count.
                if (!item.isStackable()) {
                    item.setCards(cards);
                    item.setOption1(options1);
                    item.setOption2(options2);
                    item.setOption3(options3);
                    item.setStackCount(1);
                    item.setOption4(options4);
                } else {
                    item.setStackCount(health);
                }
                // Items that use option1 take the stream value even when stackable, replacing the
                // ItemInfo default.
                if (item.usesOption1()) {
                    item.setOption1(options1);
                }
                // The flags int comes after all option fields in each record, so it is read only
                // once the item has been built.
                int flags = NativeConnection.readInt(dis);
                dest.put(pos, item, flags);
            }
        }
        catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    /**
     * Packs [size, id0, value0, id1, value1, ...], so two entries give an array of length 5.
     */
    public static void requestExtraAllocation(MessageBoard.AllocationRequest packet) {
        int size = packet.entries.size();
        int[] data = new int[1 + size * 2];
        data[0] = size;
        int idx = 1;
        for (MessageBoard.AllocationEntry entry : packet.entries) {
            data[idx] = entry.id;
            data[idx + 1] = entry.value;
            idx += 2;
        }
        NativeConnection.requestExtraAllocationData(data);
    }

    /**
     * Reads a card id, an unsigned level byte and an unsigned result byte. The & 0xFF turns a raw
     * byte of 0xFF into 255 rather than -1. All three are consumed even when the card lookup
     * fails, which keeps the shared message stream aligned; in that case nothing is shown.
     */
    public static void showSkillLearnMessage(DataInputStream dis) throws IOException {
        String message = "";
        int channelType = 8;
        int cardId = NativeConnection.readInt(dis);
        int level = NativeConnection.readByte(dis) & 0xFF;
        int result = NativeConnection.readByte(dis) & 0xFF;
        CharacterDef card = NativeConnection.lookupById(cardId);
        if (card != null) {
            // Result 0 reports learning at level 1 and a level-up otherwise, on channel 6; results
            // 1 to 5 use channel 8. Any other result leaves the message empty, so nothing is
            // posted.
            switch (result) {
                case 0: {
                    message = level == 1 ? String.format(ISFramework.getText("format_native_learn"), "<" + card.getName() + ">") : String.format(ISFramework.getText("format_native_level_up"), "<" + card.getName() + ">");
                    channelType = 6;
                    break;
                }
                case 1: {
                    message = ISFramework.getText("native_cant_skill");
                    break;
                }
                case 2: {
                    message = "<" + card.getName() + ">" + ISFramework.getText("native_not_enough_level");
                    break;
                }
                case 3: {
                    message = String.format(ISFramework.getText("format_native_already_learn"), "<" + card.getName() + " Lv" + level + ">");
                    break;
                }
                case 4: {
                    message = String.format(ISFramework.getText("format_native_not_learn"), "<" + card.getName() + ">");
                    break;
                }
                case 5: {
                    message = ISFramework.getText("native_cant_learn_level");
                }
            }
            if (message.length() > 0) {
                DebugLog.getInstance().addMessage(channelType, 0, message);
            }
        }
    }

    public static void addErrorLog(String msg) {
        if (errorLog != null) {
            errorLog.add(msg);
        }
        if (DebugFlags.getLevel() == 1) {
            Log.e("AddErrorLog", msg);
        }
    }

    /**
     * Target 0 means host and port both match ChatManager's configured server, and 1 means any
     * other endpoint. host must not be null.
     */
    public static void connectToServer(String host, int port) {
        int connectionTarget = host.equals(ChatManager.getServerHost()) && port == ChatManager.getServerPort() ? 0 : 1;
        NativeConnection.startConnectServer(host, port, connectionTarget);
    }

    public static void customerLogin(String sid, String token) {
        switch (0) {
            case 2: {
                String loginToken = ISFramework.getLoginToken();
                NativeConnection.customerLoginRequestChina(ISFramework.getLoginId(), loginToken, 1, '1');
                return;
            }
            case 4: {
                NativeConnection.customerLoginRequestChina(ChinaAccount.getUserId(), ChinaAccount.getToken(), 0, '1');
                return;
            }
            case 3: {
                NativeConnection.customerLoginRequestKorea(KoreaAccount.getUserId(), KoreaAccount.getToken(), 0, '1');
                return;
            }
            default: {
                // Auto-login with the stored pendingLoginId takes priority over the sid/token
                // login.
                if (GameConfig.autoLoginEnabled == 1 && pendingLoginId != 0) {
                    NativeConnection.loginRequest(pendingLoginId);
                    return;
                }
                NativeConnection.customerLoginRequest(sid, token);
                return;
            }
        }
    }

    /**
     * Refreshes the job, applies guild skill changes when AvatarData.guildSkillMode is 1,
     * refreshes the player and resets the status, and only then reads the status buffer. Reading
     * it afterwards keeps the setters from being overwritten by the reset. Any exception is
     * reported and leaves the values set so far in place.
     */
    public static void applyUserStatus(boolean reset) {
        try {
            ClientConfig cc = ClientConfig.getInstance();
            cc.job = NativeConnection.getUserJob();
            if (AvatarData.guildSkillMode == 1) {
                NativeConnection.applyGuildSkillChanges();
            }
            PlayerManager.getInstance().refresh(reset);
            GuildSkillState.getInstance().updated = true;
            cc.resetStatus();
            NativeConnection.getUserJob();
            byte[] packed = NativeConnection.getUserStatus();
            ByteArrayInputStream bais = new ByteArrayInputStream(packed);
            DataInputStream dis = new DataInputStream(bais);
            // Layout: four ints (hp, sp, max hp, max sp), nine shorts and two ints, one more short
            // for the last base stat, eight bonus shorts, then an avatar int, two ints and a short
            // for appearance.
            int user_hp = NativeConnection.readInt(dis);
            int user_sp = NativeConnection.readInt(dis);
            int maxHP = NativeConnection.readInt(dis);
            int maxSP = NativeConnection.readInt(dis);
            cc.setHp(user_hp);
            cc.setSp(user_sp);
            cc.setMaxHp(maxHP);
            cc.setMaxSp(maxSP);
            short str = NativeConnection.readShort(dis);
            short dex = NativeConnection.readShort(dis);
            short attack = NativeConnection.readShort(dis);
            short intel = NativeConnection.readShort(dis);
            short agi = NativeConnection.readShort(dis);
            short wis = NativeConnection.readShort(dis);
            short luk = NativeConnection.readShort(dis);
            short hp = NativeConnection.readShort(dis);
            short sp = NativeConnection.readShort(dis);
            int job_cost_level = NativeConnection.readInt(dis);
            int jp = NativeConnection.readInt(dis);
            // Java evaluates arguments left to right, so reads placed inside a call's argument
            // list consume the stream in parameter order. Moving them would shift every later
            // field.
            cc.setBaseStats(str, dex, attack, intel, agi, wis, luk, hp, sp, NativeConnection.readShort(dis));
            cc.setJobCostLevel(job_cost_level);
            cc.setJobPoints(jp);
            cc.setBonusStats(NativeConnection.readShort(dis), NativeConnection.readShort(dis), NativeConnection.readShort(dis), NativeConnection.readShort(dis), NativeConnection.readShort(dis), NativeConnection.readShort(dis), NativeConnection.readShort(dis), NativeConnection.readShort(dis));
            int avatarId = NativeConnection.readInt(dis);
            // avatarId is read even when the override replaces it, so the following appearance
            // fields still line up.
            cc.setAppearance(AvatarOverride.isEnabled() ? NativeConnection.getOverrideAvatar() : avatarId, NativeConnection.readInt(dis), NativeConnection.readInt(dis), NativeConnection.readShort(dis));
            dis.close();
            bais.close();
        }
        catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    /**
     * Same request as sendRequestWithExtra, with no extra array.
     */
    public static void sendRequest(int[] data) {
        NativeConnection.calcEquipStatus(data, null);
    }

    public static void sendRequestWithExtra(int[] data, int[] extra) {
        NativeConnection.calcEquipStatus(data, extra);
    }

    /**
     * Rejects non-positive area ids and areas that are not login areas. For a login area it loads
     * the area before querying ground type and height. A ground type above 1 keeps the given
     * point; otherwise the nearest flat point from the collision map is used and reported. Only an
     * accepted point updates the player's position.
     */
    public static boolean isValidLoginPoint(int areaId, float x, float y) {
        if (areaId <= 0) {
            ErrorLogger.reportWithMessage(new Exception(), "LoginPoint:" + areaId + ":" + x + "," + y);
            return false;
        }
        if (ChatManager.isLoginArea(areaId)) {
            AreaManager.getInstance().load(areaId, 0);
            if (AreaManager.getInstance().getGroundType(x, y) > 1) {
                ClientConfig.getInstance().setPosition(new Vector3(x, AreaManager.getInstance().getHeight(x, y), y));
                return true;
            }
            // findFlatPoint returns a vector whose z is the map y, so the height is looked up at
            // (x, z) and z is written back as the position's z.
            Vector3 flatPoint = AreaManager.getInstance().getCollisionMap().findFlatPoint(x, y);
            if (flatPoint != null) {
                ClientConfig.getInstance().setPosition(new Vector3(flatPoint.x, AreaManager.getInstance().getHeight(flatPoint.x, flatPoint.z), flatPoint.z));
                ErrorLogger.reportWithMessage(new Exception(), "revisedPoint:" + areaId + ":" + x + "," + y + "_" + flatPoint.x + "," + flatPoint.z);
                return true;
            }
            ErrorLogger.reportWithMessage(new Exception(), "revisedFalse:" + areaId + ":" + x + "," + y);
            return false;
        }
        ErrorLogger.reportWithMessage(new Exception(), "LoginPoint:" + areaId + ":" + x + "," + y);
        return false;
    }
}
