/*
 * Decodes byte arrays returned by native methods into game state, and declares the native entry
 * points those arrays come from. Each loader wraps the bytes in a DataInputStream and reads
 * big-endian fields in a fixed order that must match the native layout, then pushes the results
 * into ItemInfo, ClientConfig or MobManager. showReceivedExp turns an experience amount and a
 * source type into a log line and a floating number. sendStorageWithdraw batches withdraw entries
 * into one native packet. The static connectionState, set through setIslandEnabled, gates island
 * item lookups.
 */
package com.galnenia.iruna_alpha.Native;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.data.ItemInfo;
import com.galnenia.iruna_alpha.data.GuildSkillState;
import com.galnenia.iruna_alpha.display.DamageDisplay;
import com.galnenia.iruna_alpha.display.DebugLog;
import com.galnenia.iruna_alpha.TimeUtil;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.menu.MessageBoard;
import com.galnenia.iruna_alpha.menu.StorageMenu;
import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.character.ClientConfig;
import com.galnenia.iruna_alpha.character.NetworkEvent;
import com.galnenia.iruna_alpha.character.Character;
import com.galnenia.iruna_alpha.DebugFlags;
import com.galnenia.iruna_alpha.common.ChatManager;
import com.galnenia.iruna_alpha.monster.Mob;
import com.galnenia.iruna_alpha.monster.MobManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NativeConnection {
    /**
     * Zero disables loadIslandItem lookups and any other value enables them; only setIslandEnabled
     * writes it.
     */
    private static int connectionState = 0;
    private static String pendingMessage = "";

    /**
     * Plain mutable holder for three ints with no validation or behaviour.
     */
    public static class IntTriple {
        public int first;
        public int second;
        public int third;

        public IntTriple(int firstValue, int secondValue, int thirdValue) {
            first = firstValue;
            second = secondValue;
            third = thirdValue;
        }
    }

    /**
     * Counts a whole-second value down by real elapsed time, keeping the sub-second remainder in
     * millis between calls.
     */
    public static class CountdownTimer {
        private int seconds;
        private int millis;

        public int getSeconds() {
            return seconds;
        }

        public void setSeconds(int value) {
            seconds = value;
        }

        /**
         * The remainder carries over between calls: millis 700 plus 2450 elapsed gives 3150, so
         * seconds drops by 3 and millis keeps 150. Seconds is not clamped and can go below zero.
         */
        public void advance() {
            // add the elapsed time and carry whole seconds into the countdown
            millis = (int) ((double) millis + TimeUtil.getElapsedMillis());
            if (millis >= 1000) {
                seconds -= millis / 1000;
                millis %= 1000;
            }
        }

        /**
         * Clears only the sub-second remainder; seconds is left as it is, so callers set it
         * separately with setSeconds.
         */
        public void reset() {
            millis = 0;
        }
    }

    public static class ShortList {
        private List<Short> values;

        public List<Short> getValues() {
            return values;
        }

        /**
         * A null array keeps the previous list, which is null if nothing was ever set. A non-null
         * array replaces it with a fresh list of boxed copies, and an empty array gives an empty
         * list.
         */
        public void setValues(short[] shorts) {
            if (shorts != null) {
                values = new ArrayList<>();
                for (short value : shorts) {
                    values.add(value);
                }
            }
        }
    }

    /**
     * slot starts at -1 until a caller assigns one.
     */
    public static class TargetSlot {
        public Character target;
        public short slot;

        public TargetSlot(Character character) {
            target = character;
            slot = -1;
        }
    }

    private static class Info {
        public String name;
        public String label;
        public int count;
        public int level;
    }

    /**
     * Reads two bytes big-endian. Like the other read helpers, it throws EOFException when the
     * stream runs short, which the loaders treat as a failed decode.
     */
    public static short readShort(DataInputStream stream) throws IOException {
        return stream.readShort();
    }

    /**
     * Sets the flag that loadIslandItem checks; passing 0 turns island item loading off.
     */
    public static void setIslandEnabled(int state) {
        connectionState = state;
    }

    /**
     * Shows feedback for an experience gain from the given source type. When either flag is set,
     * it writes a log line and shows a floating number; otherwise it shows only the floating
     * number in its other style. capFlag starts as 1 only while the character's level is below the
     * environment level cap.
     */
    private static void showReceivedExp(int amount, int type) {
        if (amount > 0) {
            String message = "";
            int capFlag;
            if (ClientConfig.getInstance().getLevel() >= getEnviromentValue(ChatManager.EnvironmentKey.ENV_LEVELCAP.ordinal())) {
                capFlag = 0;
            } else {
                capFlag = 1;
            }
            int bonusExp;
            int extraFlag;
            outerBlock: {
                if (type != 99) {
                    branchBlock: {
                        caseBlock: {
                            bonusBlock: {
                                String key;
                                switch (type) {
                                    case 0:
                                        message = "";
                                        // Types 0 and 1 leave through branchBlock, so bonusExp
                                        // becomes 0 and control falls to extraFlag = 1, keeping
                                        // the level-based capFlag.
                                        break branchBlock;
                                    case 1:
                                        message = ISFramework.getString("quest");
                                        break branchBlock;
                                    case 2:
                                        key = "native_scenario";
                                        message = ISFramework.getString(key);
                                        // A plain break leaves only the switch, so types 2 and 3
                                        // reach the bonusExp reset, then capFlag = 1 and extraFlag
                                        // = 0.
                                        break;
                                    case 3:
                                        key = "add_type_every_day_login_bonus";
                                        message = ISFramework.getString(key);
                                        break;
                                    default:
                                        switch (type) {
                                            case 5:
                                                // Type 5 breaks the inner switch and then the outer
                                                // one, taking the same path as types 2 and 3 but
                                                // with an empty label.
                                                break;
                                            case 6:
                                                message = ISFramework.getString("add_type_additional_exp");
                                                bonusExp = 1500;
                                                // Type 6 jumps past the bonusExp reset so its 1500
                                                // survives, and still gets capFlag 1 and extraFlag
                                                // 0.
                                                break bonusBlock;
                                            default:
                                                message = "";
                                                bonusExp = 0;
                                                // Any other type jumps past capFlag = 1, keeping the
                                                // level-based value, and ends with extraFlag 0.
                                                break caseBlock;
                                        }
                                        break;
                                }
                                bonusExp = 0;
                            }
                            capFlag = 1;
                        }
                        extraFlag = 0;
                        break outerBlock;
                    }
                    bonusExp = 0;
                } else {
                    // Type 99 gets capFlag 1 here and extraFlag 1 after the if, so it always takes
                    // the logging branch.
                    message = ISFramework.getString("native_cheat");
                    bonusExp = 0;
                    capFlag = 1;
                }
                extraFlag = 1;
            }
            MessageBoard.BoardStatus boardStatus = MessageBoard.getInstance().getStatus();
            int halfLimit = ClientConfig.getInstance().getLevelLimit() / 2;
            // A positive board value whose evaluated result is below half the level limit forces
            // extraFlag. halfLimit uses integer division, so a limit of 75 gives 37.
            if (boardStatus.value > 0 && boardStatus.evaluate(boardStatus.value) < halfLimit) {
                extraFlag = 1;
            }
            // Under language type 1, a non-empty source label gets a trailing space before it is
            // formatted; empty labels stay empty.
            if (DebugFlags.getLanguageType() == 1 && message.length() > 0) {
                message = message + " ";
            }
            // Given the flags above, only types other than 0, 1, 2, 3, 5, 6 and 99 can reach the
            // else branch. They reach it only when the level is at or above the cap and the board
            // condition fails, for example type 4 at the cap.
            if ((capFlag | extraFlag) != 0) {
                DebugLog.getInstance().showMessage(10, 0, String.format(ISFramework.getString("format_native_receive_exp"), amount, message), 500);
                DamageDisplay.show(ClientConfig.getInstance().getCharacterId(), -3966, amount, bonusExp, true);
            } else {
                if (type == 1) {
                    DebugLog.getInstance().showMessage(8, 0, ISFramework.getString("native_receive_exp_lvmax"), 500);
                }
                // Same floating number as above, but passed false instead of true and with no log
                // line.
                DamageDisplay.show(ClientConfig.getInstance().getCharacterId(), -3966, amount, bonusExp, false);
            }
        } else if (type == 1 || type == 2 || type == 3 || type == 6) {
            DebugLog.getInstance().showMessage(8, 0, ISFramework.getString("native_receive_exp_lvmax"), 500);
        }
    }

    /**
     * Builds the withdraw packet in three steps that must stay in this order: reset, add every
     * entry, send. An empty list still sends a packet with no entries.
     */
    public static void sendStorageWithdraw(List<StorageMenu.WithdrawItem> list) {
        initStorageWithdrawList();
        for (StorageMenu.WithdrawItem withdraw : list) {
            int count = withdraw.getItem().getCount();
            setStorageWithdrawItem(withdraw.getSlot(), withdraw.getItem().getItemId(), count);
        }
        sendNewStorageWithdrawPacket();
    }

    public static native void deleteAvatar(int avatarId);

    public static native void deleteMiniMail(int mailId, String title);

    /**
     * Four bytes, big-endian; every int field and every section count in the loaders goes through
     * here.
     */
    public static int readInt(DataInputStream stream) throws IOException {
        return stream.readInt();
    }

    /**
     * Returns null when the native lookup has no record or when decoding throws; failures are
     * printed and reported. Fields are read in the record's order: id, name, category, nine int
     * columns, flags, text. Adding or reordering a read shifts every later field.
     */
    public static ItemInfo loadItem(int id) {
        try {
            byte[] dbItem = getDBItem(id);
            if (dbItem == null) {
                return null;
            }
            ByteArrayInputStream byteStream = new ByteArrayInputStream(dbItem);
            DataInputStream dataStream = new DataInputStream(byteStream);
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.id = readInt(dataStream);
            itemInfo.name = readString(dataStream);
            itemInfo.category = readInt(dataStream);
            itemInfo.column3 = readInt(dataStream);
            itemInfo.column4 = readInt(dataStream);
            itemInfo.column5 = readInt(dataStream);
            itemInfo.column6 = readInt(dataStream);
            itemInfo.column7 = readInt(dataStream);
            itemInfo.column8 = readInt(dataStream);
            itemInfo.column9 = readInt(dataStream);
            itemInfo.column10 = readInt(dataStream);
            itemInfo.column11 = readInt(dataStream);
            itemInfo.flags = readInt(dataStream);
            itemInfo.text = readString(dataStream);
            // When the config flag is 1, categories 0, 1, 2, 5, 6, 7, 118 and 128 gain bit 64, and
            // 118 also gains bit 128. For example, category 118 with flags 0 ends at 192, while
            // category 3 is left alone.
            if (GameConfig.itemCategoryFlagsEnabled == 1) {
                int category = itemInfo.category;
                categoryBlock: {
                    // 118 and 128 skip the switch and go straight to the flag line; break
                    // categoryBlock is the only way past that line.
                    if (category != 118 && category != 128) {
                        switch (category) {
                            case 0:
                            case 1:
                            case 2:
                                break;
                            default:
                                switch (category) {
                                    case 5:
                                    case 6:
                                    case 7:
                                        break;
                                    default:
                                        break categoryBlock;
                                }
                                break;
                        }
                    }
                    itemInfo.flags |= 64;
                }
                if (itemInfo.category == 118) {
                    itemInfo.flags |= 128;
                }
            }
            dataStream.close();
            byteStream.close();
            return itemInfo;
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.report(ex);
            return null;
        }
    }

    /**
     * The record is a count followed by that many ints. Indices 0 to 7 fill the eight equipment
     * slots, and later values are read but dropped so the stream position stays correct. An
     * IOException, such as a count larger than the data, is reported and leaves slots already set
     * in place.
     */
    public static void loadEquipList() {
        try {
            byte[] equipList = getEquipList();
            ByteArrayInputStream byteStream = new ByteArrayInputStream(equipList);
            DataInputStream dataStream = new DataInputStream(byteStream);
            ClientConfig config = ClientConfig.getInstance();
            int itemCount = readInt(dataStream);
            for (int index = 0; index < itemCount; index++) {
                int value = readInt(dataStream);
                switch (index) {
                    case 0: {
                        config.setEquipSlot0(value);
                        break;
                    }
                    case 1: {
                        config.setEquipSlot1(value);
                        break;
                    }
                    case 2: {
                        config.setEquipSlot2(value);
                        break;
                    }
                    case 3: {
                        config.setEquipSlot3(value);
                        break;
                    }
                    case 4: {
                        config.setEquipSlot4(value);
                        break;
                    }
                    case 5: {
                        config.setEquipSlot5(value);
                        break;
                    }
                    case 6: {
                        config.setEquipSlot6(value);
                        break;
                    }
                    case 7: {
                        config.setEquipSlot7(value);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            dataStream.close();
            byteStream.close();
        } catch (IOException ex) {
            ErrorLogger.report(ex);
        }
    }

    public static native void editExhibitStallItem(short slot, int itemId, int price, int count);

    public static native void editStall(short slot, int itemId, int price, int count);

    private static native void emotion(int emotionId);

    public static native void equipChange(int slot, int itemId, int level, int option1, int option2, int option3, int option4, int option5);

    public static native void eventStart(int eventId, int eventType, byte[] data, int flags);

    public static long readLong(DataInputStream stream) throws IOException {
        return stream.readLong();
    }

    /**
     * Returns the single string in the native script record, or null when there is no record or
     * decoding fails. Failures are logged only with debug enabled and are not reported.
     */
    public static String loadItemScript(int id) {
        String script = null;
        try {
            byte[] dbItemScriptData = getDBItemScriptData(id);
            if (dbItemScriptData == null) {
                return null;
            }
            ByteArrayInputStream byteStream = new ByteArrayInputStream(dbItemScriptData);
            DataInputStream dataStream = new DataInputStream(byteStream);
            script = readString(dataStream);
            dataStream.close();
            byteStream.close();
        } catch (Exception ex) {
            if (ClientConfig.getInstance().isDebugEnabled()) {
                DebugLog.getInstance().addMessage(8, 0, "getDBScriptFromNative script\u306e\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
            }
        }
        return script;
    }

    /**
     * Each record is five ints in the order id, x, y, layer, lane, while setPosition takes the id
     * last. A truncated stream stops at the failing record, keeps earlier positions, and logs only
     * in debug mode.
     */
    public static void loadMonsterPositions() {
        try {
            byte[] monsterPosition = getMonsterPosition();
            ByteArrayInputStream byteStream = new ByteArrayInputStream(monsterPosition);
            DataInputStream dataStream = new DataInputStream(byteStream);
            int count = readInt(dataStream);
            for (int index = 0; index < count; index++) {
                int mobId = readInt(dataStream);
                int posX = readInt(dataStream);
                int posY = readInt(dataStream);
                int layer = readInt(dataStream);
                int lane = readInt(dataStream);
                MobManager.getInstance().setPosition(posX, posY, layer, lane, mobId);
            }
            dataStream.close();
            byteStream.close();
        } catch (IOException ex) {
            if (DebugFlags.getDebugMode() == 1) {
                ISFramework.log("err: getMonsterPositionFromNative " + ex);
            }
        }
    }

    public static native void friendInvite(int friendId);

    public static native void friendJoin(int friendId);

    public static native void friendLaterJoin(int friendId);

    public static native void friendNotJoin(int friendId);

    public static native void friendRemove(int friendId);

    public static double readDouble(DataInputStream stream) throws IOException {
        return stream.readDouble();
    }

    /**
     * Island items are fetched only for ids strictly between 50000 and 150000 and only while
     * connectionState is nonzero. An id of exactly 50000, or a zero state, returns null without
     * calling native code. The layout matches loadItem, but no category flag bits are added, and
     * errors are reported with the id.
     */
    public static ItemInfo loadIslandItem(int id) {
        try {
            if (id > 50000 && id < 150000 && connectionState != 0) {
                byte[] dbIslandItem = getDBIslandItem(id);
                if (dbIslandItem == null) {
                    return null;
                }
                ByteArrayInputStream byteStream = new ByteArrayInputStream(dbIslandItem);
                DataInputStream dataStream = new DataInputStream(byteStream);
                ItemInfo itemInfo = new ItemInfo();
                itemInfo.id = readInt(dataStream);
                itemInfo.name = readString(dataStream);
                itemInfo.category = readInt(dataStream);
                itemInfo.column3 = readInt(dataStream);
                itemInfo.column4 = readInt(dataStream);
                itemInfo.column5 = readInt(dataStream);
                itemInfo.column6 = readInt(dataStream);
                itemInfo.column7 = readInt(dataStream);
                itemInfo.column8 = readInt(dataStream);
                itemInfo.column9 = readInt(dataStream);
                itemInfo.column10 = readInt(dataStream);
                itemInfo.column11 = readInt(dataStream);
                itemInfo.flags = readInt(dataStream);
                itemInfo.text = readString(dataStream);
                dataStream.close();
                byteStream.close();
                return itemInfo;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger.reportWithMessage(ex, "island item id = " + id);
        }
        return null;
    }

    /**
     * Decodes one monster update made of five sections read back to back: id changes, status
     * bytes, movement, abnormal states and removals. Each section starts with a count, and every
     * record is read in full even when its monster is unknown, so later records stay aligned. An
     * exception abandons the remaining sections, keeps what was already applied, and logs only in
     * debug mode.
     */
    public static void loadMonsterData() {
        try {
            byte[] monsterData = getMonsterData();
            ByteArrayInputStream byteStream = new ByteArrayInputStream(monsterData);
            DataInputStream dataStream = new DataInputStream(byteStream);
            MobManager mobManager = MobManager.getInstance();
            NetworkEvent networkEvent = NetworkEvent.getInstance();
            // The current area id and both tracked target ids are captured once. A record later in
            // the same batch is therefore compared with the ids as they were before the loop.
            int currentAreaId = GuildSkillState.getInstance().getCurrentArea().getId();
            int trackedA = ClientConfig.getInstance().getTargetId();
            int trackedB = ClientConfig.getInstance().getSubTargetId();
            int count = readInt(dataStream);
            // id and state changes
            for (int index = 0; index < count; index++) {
                int mobId = readInt(dataStream);
                int targetId = readInt(dataStream);
                int stateValue = readInt(dataStream);
                // mob is loaded from native data when missing, but other is only looked up, so an
                // absent target is not loaded at this point.
                Mob mob = mobManager.get(mobId);
                Mob other = mobManager.get(targetId);
                if (mob == null) {
                    mob = loadMonster(mobId);
                }
                if (mob != null) {
                    // If the active network event (state 1) is on this monster, the id changes at
                    // once only when the state value equals the current area; otherwise the new id
                    // is parked on the mob. Outside an event, the id changes when the mob allows
                    // it; if it does not, the target monster is loaded separately.
                    if (other == null) {
                        if (networkEvent.getState() == 1 && networkEvent.getMonsterId() == mobId) {
                            if (stateValue == currentAreaId) {
                                mobManager.changeId(mobId, targetId, stateValue);
                                networkEvent.setMonster(targetId, 1);
                                networkEvent.setPending(false);
                            } else {
                                mob.setPendingId(targetId);
                            }
                        } else if (mob.canChangeId()) {
                            mobManager.changeId(mobId, targetId, stateValue);
                        } else {
                            loadMonster(targetId);
                        }
                        // The tracked target and sub-target follow the new id only when the state
                        // value is the current area id.
                        if (stateValue == currentAreaId) {
                            if (trackedA == mobId) {
                                ClientConfig.getInstance().setTargetId(targetId);
                            }
                            if (trackedB == mobId) {
                                ClientConfig.getInstance().setSubTargetId(targetId);
                            }
                        }
                    } else if (targetId == mobId) {
                        if (stateValue == 0) {
                            mobManager.deactivate(targetId);
                        } else if (networkEvent.getState() == 1 && networkEvent.getMonsterId() == targetId && stateValue != currentAreaId) {
                            networkEvent.cancel();
                        }
                        mob.setAreaState(stateValue);
                    } else {
                        mobManager.remove(mobId);
                    }
                } else if (other != null) {
                    other.setAreaState(stateValue);
                } else if (GameConfig.monsterFallbackEnabled == 1) {
                    Mob found = MobManager.getInstance().find(mobId);
                    if (found != null) {
                        found.setPendingId(targetId);
                    }
                } else {
                    fetchMonster(targetId, true);
                }
            }
            int hitCount = readInt(dataStream);
            for (int index = 0; index < hitCount; index++) {
                int mobId = readInt(dataStream);
                // The three status values are unsigned bytes; masking with 255 turns a raw -1 into
                // 255 instead of keeping the sign.
                int valueA = readByte(dataStream) & 255;
                int valueB = readByte(dataStream) & 255;
                int valueC = readByte(dataStream) & 255;
                Mob mob = mobManager.get(mobId);
                if (mob == null) {
                    mob = loadMonster(mobId);
                }
                if (mob != null) {
                    mob.setStatusValues(valueA, valueB, valueC);
                }
            }
            // positions arrive as fixed-point values scaled by 256
            int moveCount = readInt(dataStream);
            for (int index = 0; index < moveCount; index++) {
                int mobId = readInt(dataStream);
                Mob mob = mobManager.get(mobId);
                if (mob == null) {
                    mob = loadMonster(mobId);
                }
                // The scale is read before the coordinates and multiplied by 100 when passed on,
                // so 3 becomes 300.
                short scale = readShort(dataStream);
                // The division is on floats, so a raw 640 gives 2.5.
                float x = readInt(dataStream) / 256.0f;
                float y = readInt(dataStream) / 256.0f;
                // Negative raw values divide the same way, so -256 gives -1.0.
                float dx = readInt(dataStream) / 256.0f;
                float dy = readInt(dataStream) / 256.0f;
                if (mob != null) {
                    mob.moveTo(x, y, dx, dy, scale * 100);
                }
            }
            // abnormal state bits; request remaining times for bits without a known time
            int abnormalCount = readInt(dataStream);
            for (int index = 0; index < abnormalCount; index++) {
                int mobId = readInt(dataStream);
                int abnormalBits = readInt(dataStream);
                Mob mob = mobManager.get(mobId);
                if (mob == null) {
                    mob = loadMonster(mobId);
                }
                if (mob != null) {
                    mob.setAbnormalFlags(abnormalBits);
                    if (GameConfig.abnormalTimeEnabled == 1) {
                        // Only the low 16 bits are checked. At the first set bit whose stored time
                        // is 0, one request is sent for the monster and the scan stops, so each
                        // monster triggers at most one request per update. For bits 0b101, where
                        // bit 0 has a time and bit 2 has none, the request fires at bit 2.
                        for (int bit = 0; bit < 16; bit++) {
                            int bitValue = 1 << bit;
                            if ((bitValue & abnormalBits) != 0 && mob.getAbnormalTime(bitValue) == 0) {
                                getMonsterAbnormalTime(mobId);
                                break;
                            }
                        }
                    }
                }
            }
            // monsters to remove
            int removeCount = readInt(dataStream);
            for (int removeIndex = 0; removeIndex < removeCount; removeIndex++) {
                // Removal runs last, after the same monster may have been loaded or updated by
                // earlier sections of this batch.
                int removedId = readInt(dataStream);
                MobManager.getInstance().remove(removedId);
            }
            dataStream.close();
            byteStream.close();
        } catch (Exception ex) {
            if (DebugFlags.getDebugMode() == 1) {
                ISFramework.log("err: getMonsterDataFromNative " + ex);
            }
        }
    }

    /**
     * Every member from here on is a native method with no Java body; the byte[] getters return
     * records that callers must parse in the layout the native side writes.
     */
    public static native byte[] getAESKey();

    public static native int getAccompanyPet();

    public static native byte[] getAllFishID();

    private static native byte[] getAllPortalArea();

    private static native byte[] getAllStorageItemList();

    public static native int getAllStorageItemListConnect();

    public static native int getApostoriaState(int apostoriaId);

    public static native byte[] getApplyUserList();

    public static native int getAreaChangeState();

    public static native int getAreaResurrectionLimite(int areaId);

    public static native void getAroundCookie();

    public static native void getAroundTransform();

    public static native int getArucristaAttachRes();

    private static native byte[] getArucristaChangeData();

    private static native byte[] getArucristaChangeDataNew();

    public static native int getArucristaExtract();

    public static native int getArucristaExtractNew();

    public static native int getArucristaPage();

    private static native byte[] getArucristaStatusData();

    public static native byte[] getAutoItemData();

    public static native byte[] getAvatarCatalog();

    public static native int getAvatarUUID();

    public static native byte[] getBanData();

    public static native byte[] getBigMobUuid();

    public static native int getBillingItemCount(int itemId);

    public static native int getBlackListComState();

    public static native int getBonusJobRemainingTime();

    public static native byte[] getBuffList();

    public static native long getChangeFlag();

    public static native long getChangeFlagNotFlagReset();

    public static native byte[] getChangePlayerOnlineStatus();

    public static native int getChannelRaidRankingConnectionState();

    public static native byte[] getChannelRaidRankingData();

    public static native byte[] getChannelRaidRankingDataTargetArea();

    public static native byte[] getChannelRaidRankingDataWithUuid();

    public static native byte[] getChannelRaidRankingJobList();

    public static native int getChannelRaidRankingJobListConnectState();

    private static native byte[] getCharaProfile();

    private static native byte[] getCharaProfileAppend();

    public static native int getCharacterRenameConnectState();

    public static native int[] getChargeIslandItemList();

    public static native byte[] getChargeItemList();

    public static native int getChargeItemNetStatus();

    public static native byte[] getChatHistory();

    public static native int getChatHistoryComState();

    public static native byte[] getChatInfo();

    public static native void getChatLogHistory(int channel);

    public static native byte[] getClientOnlyChangeArea();

    public static native byte[] getComResultRelicCrysta();

    public static native byte[] getComResultRelicCrystaItem();

    public static native int getConnectionTransformItemInfo();

    public static native int getConnectionTransformSynthesis();

    public static native int getCreatePartyOnlyAreaResult();

    public static native byte[] getCultivationData();

    public static native byte[] getCultivationHarvestItemData();

    public static native byte[] getCultivationInitDataList();

    public static native int getCultivationNetState(int cultivationId);

    public static native int getCustomerMissionComState();

    public static native byte[] getCustomerMissionList();

    public static native byte[] getDBCreateItemAll(int itemId, boolean flag);

    private static native byte[] getDBFishItem(int fishId);

    /**
     * loadIslandItem calls this only inside its id range and while connectionState is nonzero.
     */
    private static native byte[] getDBIslandItem(int islandItemId);

    /**
     * loadItem parses this; a null return means no record exists for the id.
     */
    private static native byte[] getDBItem(int itemId);

    /**
     * loadItemScript reads this as a single string.
     */
    private static native byte[] getDBItemScriptData(int itemId);

    private static native byte[] getDBMascot(int mascotId);

    private static native byte[] getDBMonster(int monsterId, int level);

    private static native byte[] getDBMonsterAttack(int monsterId);

    public static native byte[] getDBRelicCrystalAll();

    private static native byte[] getDBScriptObject(int objectId, int level);

    private static native byte[] getDBSkill(int skillId);

    private static native byte[] getDBSkillByOldID(int oldSkillId);

    public static native byte[] getDBStrengthItemAll(int itemId, boolean flag);

    private static native byte[] getDBTransform(int transformId);

    public static native int getDebugChItemLen();

    public static native int getDebugComState();

    public static native int getDownloadFileNum();

    public static native int getDownloadedFileNum();

    /**
     * showReceivedExp passes the ordinal of ENV_LEVELCAP as the key, so reordering that enum
     * changes which value is read.
     */
    public static native int getEnviromentValue(int key);

    public static native byte getEquipAppendResult();

    /**
     * loadEquipList parses this as a count followed by that many ints.
     */
    public static native byte[] getEquipList();

    public static native byte[] getEquipMascotList();

    public static native byte getEquipStrengthResult();

    public static native int getEventExeState();

    private static native byte[] getEventFlag();

    public static native int getExtraAllocation();

    private static native byte[] getExtraStatusData();

    public static native byte[] getFamiliarUnsummonInfo();

    public static native byte[] getFishList();

    public static native byte[] getFishRecordList();

    public static native int getFishRecordMaxNum();

    public static native int getFishState();

    public static native byte[] getForceChangeAreaData();

    public static native byte[] getFortuneInfo();

    public static native int getFortuneState();

    public static native byte[] getFriendList();

    private static native byte[] getGroupAddMemberData();

    private static native byte[] getGroupChangeMasterData();

    public static native int getGroupChatState(int groupId);

    public static native int getGroupCreateResult();

    private static native byte[] getGroupEraseMemberData();

    public static native byte[] getGroupInfoData();

    public static native byte[] getGroupInfoDataNew();

    public static native int getGroupInviteResult();

    public static native int getGroupJoinResult();

    public static native byte[] getGroupListData();

    public static native byte[] getGroupListDataNew();

    public static native int getGroupRemoveResult();

    private static native byte[] getGroupRequestData();

    private static native byte[] getGroupRespondNotJoinData();

    public static native int getGuildAcceptApply();

    private static native byte[] getGuildBoard();

    public static native byte[] getGuildBoardTimeStamp();

    public static native char getGuildCreateState();

    private static native byte[] getGuildHomeAreaList();

    public static native int getGuildHomeConState();

    private static native byte[] getGuildHomeData();

    public static native int getGuildHomeMiniGameState();

    private static native byte[] getGuildInfomation();

    public static native byte[] getGuildLevelInformation();

    private static native byte[] getGuildMemberAuthority(int memberId);

    private static native byte[] getGuildMemberListRevise();

    public static native byte[] getGuildProfile();

    public static native int getGuildProfileLock();

    private static native byte[] getGuildQuestData();

    private static native byte[] getGuildQuestUpdateLog();

    public static native byte[] getGuildRenameDataList();

    private static native byte[] getGuildShopData();

    public static native byte[] getGuildSkillInformation();

    public static native byte[] getGuildSkillPortalInformation();

    public static native byte[] getGuildStorageHistory();

    public static native byte[] getGuildStorageItemData();

    public static native int getGuildboardState();

    public static native byte[] getHarvestList();

    public static native int getHouseComState();

    private static native byte[] getIgniteStatusData();

    public static native int getIslandComSettingState();

    private static native byte[] getIslandMonsterData(int islandId);

    public static native int getIslandObjectSaveState();

    public static native byte[] getIslandPetListNative();

    public static native int[] getIslandPoint();

    public static native byte[] getItemList();

    public static native void getItemListinIsland();
}
