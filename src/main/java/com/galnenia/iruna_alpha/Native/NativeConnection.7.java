/*
 * Pulls binary replies from native code and turns them into client state, messages and effects.
 * Most methods share one shape: fetch a byte array from a native getter, wrap it in a
 * DataInputStream, read fields in a fixed order with the shared readInt/readShort/readString
 * helpers, and then push the values into singletons such as MessageBoard, PlayerManager,
 * GuildSkillState, AggroTable and StallManager. The read order is the wire layout, so a field must
 * never be reordered on one side only. Most parsers catch every exception, so a short or malformed
 * buffer leaves the target partly updated or returns a default object rather than throwing to the
 * caller.
 */
package com.galnenia.iruna_alpha.Native;

import android.util.SparseArray;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.c.ItemInstance;
import com.galnenia.iruna_alpha.c.ItemInfo;
import com.galnenia.iruna_alpha.c.MessageTable;
import com.galnenia.iruna_alpha.c.CharacterDef;
import com.galnenia.iruna_alpha.c.ChatFilter;
import com.galnenia.iruna_alpha.c.GroupMembers;
import com.galnenia.iruna_alpha.c.GuildSkillState;
import com.galnenia.iruna_alpha.d.AggroTable;
import com.galnenia.iruna_alpha.d.DamageDisplay;
import com.galnenia.iruna_alpha.d.DebugLog;
import com.galnenia.iruna_alpha.d.SkillEffectManager;
import com.galnenia.iruna_alpha.m.MessageBoard;
import com.galnenia.iruna_alpha.m.ZoneState;
import com.galnenia.iruna_alpha.n.ClientConfig;
import com.galnenia.iruna_alpha.n.Character;
import com.galnenia.iruna_alpha.s.PlayerManager;
import com.galnenia.iruna_alpha.v.ChatManager;
import com.galnenia.iruna_alpha.k.StallManager;
import com.galnenia.iruna_alpha.k.StallData;
import com.galnenia.iruna_alpha.q.RelicCrystaInfo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class NativeConnection {

    /**
     * Java-side error lines collected between reports; fetchErrorLog creates it lazily and empties
     * it after each fetch.
     */
    private static Vector<String> errorLog = null;
    private static String pendingMessage = "";

    /**
     * Plain holder for three ints with public, mutable fields.
     */
    public static class Triple {
        public int first;
        public int second;
        public int third;

        public Triple(int first, int second, int third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }

    /**
     * Wraps a short array as a boxed list; values stays null until setValues gets a non-null
     * array.
     */
    public static class ShortList {
        private List<Short> values;

        public List<Short> getValues() {
            return values;
        }

        /**
         * A null source is ignored and keeps the previous list, while a non-null one replaces it
         * with a fresh copy, so an empty array yields an empty list rather than null.
         */
        public void setValues(short[] source) {
            if (source != null) {
                values = new ArrayList<>();
                for (short value : source) {
                    values.add(Short.valueOf(value));
                }
            }
        }
    }

    /**
     * Pairs a Character with an index that starts at -1 until a caller assigns a real position.
     */
    public static class CharacterEntry {
        public Character character;
        public short index;

        public CharacterEntry(Character character) {
            this.character = character;
            index = -1;
        }
    }

    private static class Info {
        public String label;
        public String name;
        public int count;
        public int level;
    }

    // True if any of the listed items exists and lacks flag 0x8
    public static boolean hasUnflaggedItem(ArrayList<Integer> list) {
        // An empty list returns false. A null element would throw when it is unboxed, because
        // nothing guards against it.
        for (Integer itemId : list) {
            ItemInfo info = getItemInfo(itemId.intValue());
            // Items with no info record are skipped as well as flagged ones, so unknown ids never
            // count.
            if (info == null || (info.flags & 8) != 0) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Builds one report string: the native entries each end with a newline, then, if the Java log
     * has anything, a separator heading followed by those lines. For example, two native lines "a"
     * and "b" plus one Java line "c" give "a\nb\n\n------javaErrLog-----\nc\n".
     */
    public static String fetchErrorLog() {
        try {
            String str = "";
            byte[] data = GetErrorLogFromNative();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(in);
            int num = readInt(din);
            if (0 < num) {
                str = "";
                for(int i = 0; i < num; ++i) {
                    str = str + readString(din) + "\n";
                }
            }
            // On the first call the vector is only created, so the Java section can appear only
            // from the second call on.
            if (errorLog == null) {
                errorLog = new Vector<>();
            } else if (errorLog.size() > 0) {
                str = str + "\n------javaErrLog-----\n";
                for(int i = 0; i < errorLog.size(); ++i) {
                    str = str + errorLog.get(i) + "\n";
                }
            }
            // Clearing here means each entry is returned at most once.
            errorLog.clear();
            return str;
        } catch (Exception e) {
            // Any failure replaces the log with a new empty vector, so Java entries gathered so
            // far are dropped together with the native ones.
            errorLog = new Vector<>();
            return "";
        }
    }

    public static void reportErrorLog() {
        // Reporting happens only when there is text. The fresh Exception supplies the stack trace
        // of this call site, not the source of any logged error.
        String log = fetchErrorLog();
        if (log.length() > 0) {
            ErrorLogger.report(new Exception(), log, true);
        }
    }

    public static void applyDisplayMessage() {
        try {
            byte[] data = GetDisplayMessageFromServer();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(byteArrayInputStream);
            // An empty reply is skipped before reading, so the common no-message case is not
            // reported as an error.
            if (data.length > 0) {
                // Layout: message count, then per message a short id, an int parameter count and
                // that many int parameters, which are handed to MessageTable.show together.
                int count = readInt(din);
                for(int i = 0; i < count; ++i) {
                    short messageId = readShort(din);
                    int paramCount = readInt(din);
                    int[] params = new int[paramCount];
                    for(int j = 0; j < params.length; ++j) {
                        params[j] = readInt(din);
                    }
                    MessageTable.show(messageId, params);
                }
            }
        } catch (Exception e) {
            ErrorLogger.report(e, "err DMFS:");
        }
    }

    public static MessageBoard.ExtraStatus loadExtraStatus() {
        MessageBoard.ExtraStatus extraStatus = MessageBoard.getInstance().new ExtraStatus();
        try {
            byte[] data = getExtraStatusData();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(in);
            int count = readInt(din);
            int extraType;
            // A count of zero resets every type from 1 up to EXTRA_MAX minus one to level 0. Type
            // 0 is never touched, and a non-zero count sets only the listed types.
            if (count == 0) {
                for (extraType = 1; extraType < MessageBoard.ExtraType.EXTRA_MAX.ordinal(); ++extraType) {
                    extraStatus.set((short) extraType, (short) 0);
                }
            }
            // Each entry is a short type followed by a short level.
            for(int i = 0; i < count; ++i) {
                extraType = readShort(din);
                int extraLevel = readShort(din);
                extraStatus.set((short) extraType, (short) extraLevel);
            }
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
        return extraStatus;
    }

    public static void applyReleaseExp() {
        try {
            byte[] data = getReleaseExpData();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(in);
            int count = readInt(din);
            // The server index is one-based into this table: 1 maps to STR and 6 to CRT.
            String[] stats = {"STR", "INT", "VIT", "AGI", "DEX", "CRT"};
            for(int i = 0; i < count; ++i) {
                int paramIdx = readShort(din);
                int expValue = readInt(din);
                // The exp is stored before the message is built, so an index outside 1..6 still
                // records the value. The message lookup then throws when messages are enabled, and
                // the remaining entries are skipped.
                MessageBoard.getInstance().getReleaseExp().setExp((short) paramIdx, expValue);
                if (GameConfig.releaseExpMessageEnabled == 1) {
                    DebugLog.getInstance().addTimedMessage(22, 0, String.format(
                            ISFramework.getString("format_native_normal_receive_reexp"),
                            stats[paramIdx - 1], expValue), 500);
                    // The popup is drawn at the player's current position with the same exp value
                    // that the text message shows.
                    DamageDisplay.show(ClientConfig.getInstance().getPosition(), -3276851, expValue, 480, true);
                }
            }
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    public static MessageBoard.ReleaseStatus loadReleaseStatus() {
        MessageBoard.ReleaseStatus releaseStatus = MessageBoard.getInstance().new ReleaseStatus();
        try {
            byte[] data = getReleaseStatusData();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(in);
            // Layout: a short level, then one short per parameter from PARAM_STR up to PARAM_MAX,
            // then one int of exp for each of the same parameters. Both loops must use the same
            // range, or the exp values would start mid-stream.
            releaseStatus.level = readShort(din);
            for(int i = MessageBoard.ParamType.PARAM_STR.ordinal(); i < MessageBoard.ParamType.PARAM_MAX.ordinal(); ++i) {
                releaseStatus.setParam(i, readShort(din));
            }
            for(int i = MessageBoard.ParamType.PARAM_STR.ordinal(); i < MessageBoard.ParamType.PARAM_MAX.ordinal(); ++i) {
                releaseStatus.exp[i] = readInt(din);
            }
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
        return releaseStatus;
    }

    public static MessageBoard.IgniteStatus loadIgniteStatus() {
        MessageBoard.IgniteStatus igniteStatus = MessageBoard.getInstance().new IgniteStatus();
        try {
            byte[] data = getIgniteStatusData();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(in);
            // Level and state are one byte each, and remaining and value are ints. Any read
            // failure is reported and leaves the defaults that the new object was built with.
            igniteStatus.level = readByte(din);
            igniteStatus.state = readByte(din);
            igniteStatus.remaining = readInt(din);
            igniteStatus.value = readInt(din);
            // The local receive time is stamped before the refresh calls, so that any time-based
            // refresh sees the moment this reply was parsed.
            igniteStatus.receivedTime = System.currentTimeMillis();
            igniteStatus.refreshStatus();
            igniteStatus.refreshEffect();
            igniteStatus.refreshTime();
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
        return igniteStatus;
    }

    public static int[] loadArucristaChangeNew() {
        // Returns three values, the last of which is sent as a short and widened to int. If
        // reading fails, the slots not yet read stay 0.
        int[] result = new int[3];
        try {
            byte[] data = getArucristaChangeDataNew();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(in);
            result[0] = readInt(din);
            result[1] = readInt(din);
            result[2] = readShort(din);
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
        return result;
    }

    public static int[] loadArucristaChange() {
        // Same as the newer variant but with only two int fields. The caller must pick the variant
        // that matches the reply it requested.
        int[] result = new int[2];
        try {
            byte[] data = getArucristaChangeData();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(in);
            result[0] = readInt(din);
            result[1] = readInt(din);
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
        return result;
    }

    public static Vector<MessageBoard.ArucristaEntry> loadArucristaStatus() {
        Vector<MessageBoard.ArucristaEntry> entries = new Vector<>();
        try {
            byte[] data = getArucristaStatusData();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(in);
            int count = readInt(din);
            // Each entry holds, for every position up to POS_NUM, an int value followed by a byte
            // flag, read in that order.
            for(int i = 0; i < count; ++i) {
                MessageBoard.ArucristaEntry entry = MessageBoard.getInstance().new ArucristaEntry();
                for(int j = 0; j < MessageBoard.PosType.POS_NUM.ordinal(); ++j) {
                    int value = readInt(din);
                    byte flag = readByte(din);
                    entry.set(j, value, flag);
                }
                entries.add(entry);
            }
            // Pad with empty entries up to the maximum slot index
            for(int i = 0; i < MessageBoard.getInstance().getArucristaInfo().maxSlot + 1 - count; ++i) {
                entries.add(MessageBoard.getInstance().new ArucristaEntry());
            }
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
        return entries;
    }

    public static void applyHateLogical() {
        try {
            byte[] data = GetHateLogicalFromNative();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(in);
            AggroTable table = AggroTable.getInstance();
            // The table is cleared before parsing, so a failing read leaves only the sources read
            // so far. Exceptions here are dropped without any report.
            table.clear();
            int groupCount = readInt(din);
            for(int i = 0; i < groupCount; ++i) {
                // Per group the target count comes before the source id, and then each target is
                // an int id followed by an int hate value.
                int targetCount = readInt(din);
                int hateSrcId = readInt(din);
                table.addSource(hateSrcId);
                for(int j = 0; j < targetCount; ++j) {
                    int targetId = readInt(din);
                    int hateValue = readInt(din);
                    table.setHate(hateSrcId, targetId, hateValue);
                }
            }
        } catch (Exception e) {
        }
    }

    public static void applySkillChangeFlag() {
        final int GAME_FLAG_SKILL_CHANGE_CADARERECIO = 0x01;
        final int GAME_FLAG_SKILL_CHANGE_HATE_LOGICAL = 0x02;

        // The two bits are tested separately, so one call can do both the overheat handling and
        // the hate refresh.
        int flags = GetSkillChangeFlagFromNative();
        if ((flags & GAME_FLAG_SKILL_CHANGE_CADARERECIO) != 0) {
            DebugLog.getInstance().addMessage(8, 0, ISFramework.getString("skill_cadarerecio_overheat"));
            // The overheat message, the added player state and the skill effect all fire together
            // whenever bit 0x01 is set.
            PlayerManager.getInstance().getStateController().addState((byte) 2, 64, (byte) 10);

            CharacterDef def = lookupById(3002);
            ClientConfig cc = ClientConfig.getInstance();
            // The effect both starts and ends at the player's own position and uses the player's
            // facing.
            SkillEffectManager.getInstance().play(def, cc.getPosition(), cc.getPosition(), cc.getDirection(), 0.0f);
        }

        // The hate table is rebuilt only when the server flag and the client config switch are
        // both on.
        if (((flags & GAME_FLAG_SKILL_CHANGE_HATE_LOGICAL) != 0) && (GameConfig.hateLogicalEnabled != 0)) {
            applyHateLogical();
        }
    }

    public static void applyServerBonusStatus() {
        try {
            byte[] data = GetServerBonusStatusFromNative();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(in);
            int count = readInt(din);

            // Old bonuses are cleared before the new ones are read, so the reply always replaces
            // the full set rather than adding to it.
            PlayerManager.getInstance().getStatus().clearServerBonus();

            // Outside zone 33 the bonus effect is cleared first. Inside zone 33 it is shown again
            // after the new values are set.
            if (ZoneState.getCurrent() != 33) {
                ClientConfig.getInstance().clearBonusEffect();
            }

            for(int i = 0; i < count; ++i) {
                int bonusId = readInt(din);
                int bonusValue = readInt(din);
                PlayerManager.getInstance().getStatus().setServerBonus(bonusId, bonusValue);
            }

            if (ZoneState.getCurrent() == 33) {
                ClientConfig.getInstance().showBonusEffect();
            }

            // reloadData runs only after every bonus has been applied. On an exception it is
            // skipped, and the exception is dropped without a report.
            reloadData();
        } catch (Exception e) {
        }
    }

    public static void applyDebugStatus() {
        // The clear sits outside the try, so even a failed fetch leaves the debug status empty
        // rather than stale.
        PlayerManager.getInstance().getStatus().clearDebugStatus();
        try {
            byte[] data = GetDebugStatusData();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(in);
            int count = readInt(din);
            for(int i = 0; i < count; ++i) {
                int statusId = readInt(din);
                int statusValue = readInt(din);
                PlayerManager.getInstance().getStatus().setDebugStatus(statusId, statusValue);
            }
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    public static void applyGroupRespondNotJoin() {
        try {
            byte[] data = getGroupRespondNotJoinData();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(in);
            // The leading int is read only to advance to the name and is not used.
            readInt(din);
            String destName = readString(din);
            DebugLog.getInstance().addMessage(8, 0, String.format(ISFramework.getString("group_respond_not"), destName));
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    public static void applyGroupRequest() {
        try {
            byte[] data = getGroupRequestData();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(in);
            int destId = readInt(din);
            String destName = readString(din);
            int msgIndex = readInt(din);
            String msg = readString(din);
            // With no current group id the request opens a dialog for the player. Otherwise it is
            // answered at once, without a dialog, through returnGroupNotJoinNew or
            // returnGroupNotJoin, chosen by groupNotJoinNewEnabled.
            if (GuildSkillState.getInstance().getGroupId() == 0) {
                ChatManager.getInstance().openDialog(5, msgIndex, destId, destName, msg);
                return;
            }
            if (GameConfig.groupNotJoinNewEnabled == 1) {
                returnGroupNotJoinNew(destId, msgIndex);
            } else {
                returnGroupNotJoin(destId, msgIndex);
            }
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    public static void applyGroupChangeMaster() {
        try {
            byte[] data = getGroupChangeMasterData();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(in);
            int count = readInt(din);
            GroupMembers members = GuildSkillState.getInstance().getGroupMembers();
            // The first int is the number of ids that follow. Each id read is passed to
            // changeMaster in order.
            for(int i = 0; i < count; ++i) {
                members.changeMaster(readInt(din));
            }
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    public static void applyGroupEraseMember() {
        try {
            byte[] data = getGroupEraseMemberData();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(in);
            int count = readInt(din);
            GroupMembers members = GuildSkillState.getInstance().getGroupMembers();
            // Each id read is passed to removeMember in the order received.
            for(int i = 0; i < count; ++i) {
                members.removeMember(readInt(din));
            }
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    public static void applyGroupAddMember() {
        try {
            byte[] data = getGroupAddMemberData();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(in);
            int count = readInt(din);
            GroupMembers members = GuildSkillState.getInstance().getGroupMembers();
            for(int i = 0; i < count; ++i) {
                // Per member the layout is an int entity id, a string name and a short job id.
                int entityId = readInt(din);
                String memberName = readString(din);
                short jobId = readShort(din);
                // The member is stored under the raw name; only the copy used in the join message
                // passes through the chat filter.
                members.addMember(entityId, memberName, jobId);
                memberName = ChatFilter.getInstance().filterName(memberName, entityId);
                DebugLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("group_group_in"), memberName));
            }
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    public static void readStallDialog() {
        StallData data = StallManager.getInstance().getStallData();
        try {
            byte[] stallDialogData = getStallDialogData();
            ByteArrayInputStream in = new ByteArrayInputStream(stallDialogData);
            DataInputStream din = new DataInputStream(in);
            // The three strings arrive as name, title and a third value, and are passed to setInfo
            // in that order.
            String name = readString(din);
            String title = readString(din);
            String ss = readString(din);

            data.setInfo(name, title, ss);
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    public static StallManager.MarketData loadMarketData() {
        // Fields are read in the fixed order below; a failure returns the object filled up to that
        // point.
        StallManager.MarketData market = new StallManager.MarketData();
        try {
            byte[] data = replyMarketData();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(in);
            market.id = readInt(din);
            market.price = readDouble(din);
            market.lowPrice = readDouble(din);
            market.highPrice = readDouble(din);
            market.averagePrice = readDouble(din);
            market.count = readInt(din);
            market.sellCount = readInt(din);
            market.buyCount = readInt(din);
            market.stock = readInt(din);
            market.limit = readInt(din);
            // The type is sent as a single byte and widened to a char.
            market.type = (char)(readByte(din));
        } catch (Exception e) {
            ErrorLogger.report(e);
        }

        return market;
    }

    public static void readStallShelfInfoLongLong() {
        StallData data = StallManager.getInstance().getStallData();
        try {
            byte[] stallShelfInfoDataLongLong = getStallShelfInfoDataLongLong();
            ByteArrayInputStream in = new ByteArrayInputStream(stallShelfInfoDataLongLong);
            DataInputStream din = new DataInputStream(in);
            // Layout: a short slot count, a long receiver, three info strings, an int item count,
            // then per item an int index and a short number. It differs from readStallShelfInfo
            // only in the width of the receiver.
            data.slots = readShort(din);

            data.receiver = readLong(din);
            String name = readString(din);
            String title = readString(din);
            String ss = readString(din);

            data.setInfo(name, title, ss);

            int size = readInt(din);
            // If an index repeats, SparseArray keeps the later number.
            SparseArray<Short> shelfItems = new SparseArray<Short>();

            for(int i = 0; i < size; ++i) {
                int itemIndex = readInt(din);
                short number = readShort(din);
                shelfItems.put(itemIndex, number);
            }

            // The shelf is replaced only after the whole list has been read, but slots, receiver
            // and info are already written by then, so a failure mid-list leaves new header values
            // beside the old shelf.
            data.setShelfItems(shelfItems);
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    public static void readStallShelfInfo() {
        StallData data = StallManager.getInstance().getStallData();
        try {
            byte[] stallShelfInfoData = getStallShelfInfoData();
            ByteArrayInputStream in = new ByteArrayInputStream(stallShelfInfoData);
            DataInputStream din = new DataInputStream(in);
            data.slots = readShort(din);

            // The receiver is read as a 4-byte int here; the LongLong variant reads a long for the
            // same field.
            data.receiver = readInt(din);

            String name = readString(din);
            String title = readString(din);
            String ss = readString(din);

            data.setInfo(name, title, ss);

            int size = readInt(din);
            SparseArray<Short> shelfItems = new SparseArray<Short>();

            for(int i = 0; i < size; ++i) {
                int itemIndex = readInt(din);
                short number = readShort(din);
                shelfItems.put(itemIndex, number);
            }

            data.setShelfItems(shelfItems);
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    }

    public static byte[] readFixedBinary(byte[] nameString) {
        // Delegates directly to readBinFixLen with the same array.
        return readBinFixLen(nameString);
    }

    public static boolean applyRelicCrystaInfo(RelicCrystaInfo crystaInfo) {
        byte[] bytes = getComResultRelicCrysta();
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        DataInputStream din = new DataInputStream(in);
        try {
            // All three fields are read before any setter runs, so a short buffer returns false
            // and leaves crystaInfo unchanged.
            int id = readInt(din);
            short mix = readShort(din);
            short noBreakUnder = readShort(din);

            crystaInfo.setId(id);
            crystaInfo.setMix(mix);
            crystaInfo.setNoBreakUnder(noBreakUnder);
        } catch (IOException e) {
            if (ClientConfig.getInstance().isDebugMode()) {
                ISFramework.debugLog("Exception setResultRelicCrystaInfo " + e);
            }
            return false;
        } finally {
            // Both streams are closed even when reading fails; errors on close are ignored.
            try {
                din.close();
            } catch (IOException e) {
            }
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return true;
    }

    public static boolean applyRelicCrystaItemInfo(ItemInstance itemInstance) {
        byte[] bytes = getComResultRelicCrystaItem();

        // An empty reply returns false before any stream is built.
        if (bytes.length == 0) {
            if (ClientConfig.getInstance().isDebugMode()) {
                ISFramework.debugLog("Exception setResultRelicCrystaItemInfo ret is length 0");
            }
            return false;
        }

        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        DataInputStream din = new DataInputStream(in);
        try {
            int id = readInt(din);
            short boost = readShort(din);
            byte purificationCount = readByte(din);
            int crystaId = readInt(din);

            // Values are applied only when the id in the reply matches the given item. A mismatch
            // changes nothing but still returns true, because only a read failure or an empty
            // reply returns false.
            if (id == itemInstance.getId()) {
                itemInstance.setBoost(boost);
                itemInstance.setPurificationCount(purificationCount);
                itemInstance.setCrystaId(crystaId);
            } else if (ClientConfig.getInstance().isDebugMode()) {
                ISFramework.debugLog("Exception setResultRelicCrystaItemInfo id\u304c\u9055\u3044\u307e\u3059\u3002");
            }
        } catch (IOException e) {
            if (ClientConfig.getInstance().isDebugMode()) {
                ISFramework.debugLog("Exception setResultRelicCrystaItemInfo " + e);
            }
            // As in applyRelicCrystaInfo, fields are set only after all four reads succeed, so a
            // failure leaves the item untouched.
            return false;
        } finally {
            try {
                din.close();
            } catch (IOException e) {
            }
            try {
                in.close();
            } catch (IOException e) {
            }
        }

        return true;
    }

}
