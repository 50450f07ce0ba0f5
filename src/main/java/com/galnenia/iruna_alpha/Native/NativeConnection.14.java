/*
 * Decodes byte buffers into client-side models and chat output, and declares native entry points
 * that take game actions. Each parsing method follows the same pattern: fetch a byte array, wrap
 * it in a DataInputStream, read an int record count, then read every field of each record in a
 * fixed order with the readInt/readShort/readString/readByte helpers, so the stream stays aligned
 * even for records that are skipped. The decoded data lands in shared singletons: GuildSkillState
 * party and friend lists, CharacterMap flags, ChatManager invites, DebugLog and MessageLog lines,
 * and PlayerData inventory. Small nested holder types carry timers, triples, short lists and
 * target slots for other code.
 */
package com.galnenia.iruna_alpha.Native;

import android.util.Log;

import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.DebugFlags;
import com.galnenia.iruna_alpha.TimeUtil;
import com.galnenia.iruna_alpha.c.BuffManager;
import com.galnenia.iruna_alpha.c.CharacterDef;
import com.galnenia.iruna_alpha.c.ChatFilter;
import com.galnenia.iruna_alpha.c.GuildSkillState;
import com.galnenia.iruna_alpha.c.ItemInfo;
import com.galnenia.iruna_alpha.c.ItemInstance;
import com.galnenia.iruna_alpha.c.PartyList;
import com.galnenia.iruna_alpha.c.PartyMemberEntry;
import com.galnenia.iruna_alpha.c.PlayerData;
import com.galnenia.iruna_alpha.c.ServerEntry;
import com.galnenia.iruna_alpha.d.DebugLog;
import com.galnenia.iruna_alpha.d.HateLogger;
import com.galnenia.iruna_alpha.d.MessageLog;
import com.galnenia.iruna_alpha.d.SkillEffectManager;
import com.galnenia.iruna_alpha.m.ConnectionState;
import com.galnenia.iruna_alpha.m.MailTitle;
import com.galnenia.iruna_alpha.n.Character;
import com.galnenia.iruna_alpha.n.ClientConfig;
import com.galnenia.iruna_alpha.n.NetworkHandler;
import com.galnenia.iruna_alpha.p.PartyUpdater;
import com.galnenia.iruna_alpha.s.PlayerManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class NativeConnection {
    private static String pendingMessage = "";

    /**
     * Plain holder for three public ints, all set by the constructor and freely writable
     * afterwards.
     */
    public static class IntTriple {
        public IntTriple(int first, int second, int third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }

        public int first;
        public int second;
        public int third;
    }

    /**
     * Counts down whole seconds from frame deltas, with millis keeping the sub-second remainder
     * between calls.
     */
    public static class CountdownTimer {

        private int seconds;
        private int millis;

        public int getSeconds() {
            return seconds;
        }

        public void setSeconds(int seconds) {
            this.seconds = seconds;
        }

        /**
         * Whole seconds are taken out of the accumulated millis and the rest is kept. For example,
         * millis 900 plus a delta of 250 gives 1150, so seconds drops by 1 and millis becomes 150.
         * A delta of 2300 from zero drops seconds by 2 and leaves 300. Seconds is not clamped, so
         * a large delta can take it below zero.
         */
        public void advance() {
            millis += TimeUtil.getDelta();
            if (millis >= 1000) {
                seconds -= millis / 1000;
                millis %= 1000;
            }
        }

        /**
         * Clears only the millisecond remainder; seconds keeps its value and is set separately
         * through setSeconds.
         */
        public void reset() {
            millis = 0;
        }
    }

    /**
     * Returns whatever loadSkill gives for this id when its second argument is false.
     */
    public static CharacterDef lookupById(int id) {
        return loadSkill(id, false);
    }

    /**
     * Boxes a short array into a List<Short>.
     */
    public static class ShortList {
        private List<Short> values;

        public List<Short> getValues() {
            return values;
        }

        /**
         * A null array leaves the current list untouched, so values stays null until the first
         * non-null call. A non-null array replaces the list with a new one, so an empty array
         * gives an empty list.
         */
        public void setValues(short values[]) {
            if (values != null) {
                this.values = new ArrayList<>();
                for (short value : values) {
                    this.values.add(value);
                }
            }
        }
    }

    /**
     * Pairs a character with a slot number that stays at -1 until a caller assigns one.
     */
    public static class TargetSlot {

        public Character target;
        public short slot;

        public TargetSlot(Character target) {
            this.target = target;
            slot = -1;
        }
    }

    /**
     * Same as calling applyUserStatus with false.
     */
    public static void reloadData() {
        applyUserStatus(false);
    }

    /**
     * Reads an item id, looks up its ItemInfo, and shows that record's name in MessageLog. An
     * unknown id shows nothing. A record whose name equals the fixed placeholder string is not
     * shown; it is logged with the id and the player id instead. Any exception from that name
     * check is logged and also stops the message.
     */
    private static void handleServerError(DataInputStream dis) throws IOException {
        int errId = readInt(dis);
        ItemInfo info = loadItem(errId);
        if (info != null) {
            try {
                if (info.name.equals("未実装")) {
                    ErrorLogger.log(new Exception(), "ierrrare:" + errId + ","
                            + PlayerData.getInstance().getId());
                    return;
                }
            } catch (Exception e) {
                ErrorLogger.log(e, "ierrrare exception");
                return;
            }
            MessageLog.getInstance().addMessage(info.name);
        }
    }

    /**
     * Returns the first server entry whose name fits the lang code: prefix "1-:island" for 1,
     * prefix "2-:island" for 2, suffix "iphone_island" for 3. Any other lang matches nothing and
     * gives null, as do null data and a read error.
     */
    public static ServerEntry findIslandServer(int lang) {
        try {
            byte[] data = getServerList();

            if (data == null) {
                return null;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            int count = readInt(dis);
            // Every field of a record is read before the name test, so that non-matching records
            // leave the stream at the start of the next one.
            for (int i = 0; i < count; ++i) {
                short id = readShort(dis);
                String name = readString(dis);
                String host = readString(dis);
                short port = readShort(dis);
                short status = readShort(dis);
                short capacity = readShort(dis);

                ServerEntry entry = new ServerEntry(id, name, host, port);
                // The status short goes into load and the capacity short into loadEnd on the
                // entry.
                entry.load = status;
                entry.loadEnd = capacity;
                switch (lang) {
                    case 1:
                        if (name.startsWith("1-:island"))
                            return entry;
                        break;
                    case 2:
                        if (name.startsWith("2-:island"))
                            return entry;
                        break;
                    case 3:
                        if (name.endsWith("iphone_island"))
                            return entry;
                        break;
                }
            }

            dis.close();
            bais.close();
        } catch (IOException e) {
            Log.v("ISLAND", "getIslandServerFromNative");
            ErrorLogger.log(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * partyInviteVersion decides both where the data comes from and whether each record ends with
     * an extra color int. Each record holds an int type, an int sender id, an int party id and a
     * name. Color keeps 0xffffff unless version 1 supplies one.
     */
    public static void processPartyInvites() {
        byte[] v;
        try {
            if (GameConfig.partyInviteVersion == 1) {
                v = getPartyInviteNew();
            } else {
                v = getPartyInvite();
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(v);
            DataInputStream dis = new DataInputStream(bais);

            int count = readInt(dis);
            for (int i = 0; i < count; ++i) {
                int type = readInt(dis);
                int from = readInt(dis);
                int party = readInt(dis);
                String name = readString(dis);
                int color = 0xffffff;
                if (GameConfig.partyInviteVersion == 1) {
                    color = readInt(dis);
                }

                // invites that cannot be shown right now are answered at once
                if (((com.galnenia.iruna_alpha.o.MobManager.getInstance().isLoading())
                        || (com.galnenia.iruna_alpha.m.GameStateCode.getCurrentState() == 73) || (ConnectionState.state == ConnectionState.idle))) {
                    // While mobs are loading, the game state is 73, or the connection is idle,
                    // each invite is answered at once instead of being queued. Type 0 goes to the
                    // party calls, 1 to the friend calls and 2 to the guild calls. With
                    // laterJoinMode 1 each of these defers, and otherwise it declines. The guild
                    // decline is given the party field rather than the sender. Type 3 cancels a
                    // trade whatever the mode, and any other type is dropped.
                    if (type == 0) {
                        if (GameConfig.laterJoinMode == 1) {
                            partyLaterJoin(from);
                        } else {
                            partyNotJoin(from);
                        }
                    } else if (type == 1) {
                        if (GameConfig.laterJoinMode == 1) {
                            friendLaterJoin(from);
                        } else {
                            friendNotJoin(from);
                        }
                    } else if (type == 3) {
                        tradeCancel();
                    } else if (type == 2) {
                        if (GameConfig.laterJoinMode == 1) {
                            guildLaterJoin(from);
                        } else {
                            guildNotJoin(party);
                        }
                    }
                    // Skips the queueing below, so an invite that was answered at once is never
                    // also listed in ChatManager.
                    continue;
                }

                // Only version 1 passes the color, through the five-argument overload.
                if (GameConfig.partyInviteVersion == 1) {
                    com.galnenia.iruna_alpha.v.ChatManager.getInstance().addPartyInvite(type, from, party, name, color);
                } else {
                    com.galnenia.iruna_alpha.v.ChatManager.getInstance().addPartyInvite(type, from, party, name);
                }
            }

            dis.close();
            bais.close();
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Declared native, so the body comes from the native library bound to this class; calling one
     * before that library is loaded throws UnsatisfiedLinkError.
     */
    public static native void loginRequest(int status);

    public static native void ping();

    public static native void playerMove(float x, float z);

    public static native void monsterToAttack(int a, int b);

    public static native void partyOnlyAreaChange(int a, int b, int c, int d);

    /**
     * Reads an item id and shows the use message on chat channel 11 with the item name in angle
     * brackets. Unknown and hidden items show nothing.
     */
    private static void showUseMessage(DataInputStream dis) throws IOException {
        int id = readInt(dis);
        ItemInfo item = loadItem(id);
        if (item == null) {
            return;
        }

        if (item.isHidden())
            return;

        String fmt = ISFramework.getString("format_native_use");
        String name = "<" + item.name + ">";
        String message = String.format(fmt, name);
        DebugLog.getInstance().show(11, 0, message);
    }

    /**
     * Rebuilds the party list. The old members' on-screen characters lose flag '\001' before the
     * list is cleared, so anyone who has left the party is unmarked. Each new record (int id,
     * name, short level, short job, byte, int extra info) is added, and its character is marked
     * again if it is present in CharacterMap.
     */
    public static void refreshPartyList() {
        try {
            PartyList list = GuildSkillState.getInstance().getPartyList();
            ConcurrentHashMap<Integer, Character> map = com.galnenia.iruna_alpha.v.CharacterMap.getInstance().getMap();
            synchronized (map) {
                for (int i = 0; i < list.getMembers().size(); i++) {
                    Character character = map.get(((PartyMemberEntry) list.getMembers().elementAt(i)).getId());
                    if (character != null) {
                        character.removeFlag('\001');
                    }
                }

            }
            list.clear();
            byte[] data = getPartyList();

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            int count = readInt(dis);
            for (int i = 0; i < count; ++i) {
                int id = readInt(dis);
                String name = readString(dis);
                short level = readShort(dis);
                short job = readShort(dis);
                char advanced = (char) readByte(dis);

                int extraInfo = readInt(dis);

                list.add(id, name, level, job, advanced, extraInfo);
                synchronized (map) {
                    Character character = map.get(id);
                    if (character != null) {
                        character.addFlag('\001');
                    }
                }

            }

            // PartyUpdater is only told to update when at least one member was read, so an empty
            // party does not trigger it.
            if (count > 0) {
                PartyUpdater.getInstance().update(true);
            }

            dis.close();
            bais.close();
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Loop and continuous emotions first send a continuous flag (0 for continuous, 1 for loop, and
     * continuous wins when both apply), then a loop id of 0, then the emotion itself. For other
     * ids, a ready emotion is sent only as a loop id, while one that is not ready clears the loop
     * id to 0 and plays through emotion.
     */
    public static void sendEmotion(int id) {
        boolean isLoop = NetworkHandler.getInstance().isLoopEmotion(id);
        boolean isContinuous = NetworkHandler.getInstance().isContinuous(id);

        if (isLoop || isContinuous) {
            if (isContinuous)
                continuousEmotion(0);
            else
                continuousEmotion(1);

            SendLoopEmotionIDToServer(0);
            emotion(id);
            return;
        }
        if (NetworkHandler.getInstance().isEmotionReady(id)) {
            SendLoopEmotionIDToServer(id);
        } else {
            SendLoopEmotionIDToServer(0);
            emotion(id);
        }
    }

    /**
     * Reads an item id, shows a destroy or throw message depending on PlayerData's destroy mode,
     * and then removes that item id from the player's inventory. An unknown id does nothing.
     */
    private static void handleItemThrown(DataInputStream dis) throws IOException {
        int id = readInt(dis);
        ItemInfo item = loadItem(id);
        if (item == null)
            return;

        String fmt;
        if (PlayerData.getInstance().isDestroyMode()) {
            fmt = ISFramework.getString("format_native_destroy");
        } else {
            fmt = ISFramework.getString("format_native_throw");
        }
        String name = "<" + item.name + ">";
        String message = String.format(fmt, name);

        DebugLog.getInstance().show(11, 0, message);

        PlayerData.getInstance().removeItem(item.id);
    }

    /**
     * Each storage record holds an int id, an int quantity, a byte grade, a short refine, two int
     * options, a short limit, a short durability, a byte option grade and a short option refine.
     * The whole record is read before an item without ItemInfo is skipped, which keeps the stream
     * aligned. Any exception ends parsing and returns the items collected so far.
     */
    public static Vector<ItemInstance> getStorageItems(int option) {
        Vector<ItemInstance> items = new Vector<>();
        try {
            byte[] data = getStorageItemData(option);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            int itemCount = readInt(dis);
            for (int i = 0; i < itemCount; ++i) {
                int itemId = readInt(dis);
                int quantity = readInt(dis);
                byte grade = readByte(dis);
                short refine = readShort(dis);
                int options[] = new int[2];
                for (int j = 0; j < options.length; ++j) {
                    options[j] = readInt(dis);
                }
                short limit = readShort(dis);
                short durability = readShort(dis);
                byte optionGrade = readByte(dis);
                short optionRefine = readShort(dis);

                // The constructor receives refine, and setRefine is then called with optionRefine.
                ItemInstance item = new ItemInstance(itemId, quantity, grade, refine);
                item.setRefine(optionRefine);
                ItemInfo info = loadItem(itemId);
                if (info == null)
                    continue;
                item.setName(info.name);
                item.setKind(info.kind);
                item.setSellPrice(info.sellPrice);
                item.setWeight(info.weight);
                item.setMaxStack(info.maxStack);
                // Only non-stackable items take the options, limit, durability and option grade. A
                // locked item takes the limit whether or not it stacks.
                if (!item.isStackable()) {
                    item.setOptions(options);
                    item.setLimit(limit);
                    item.setDurability(durability);
                    item.setGrade(optionGrade);
                }
                if (item.isLocked()) {
                    item.setLimit(limit);
                }
                // split stacks larger than 99 into several entries
                if ((item.isStackable()) && (item.getQuantity() > 99)) {
                    // Each pass moves a copy holding 99 out of the original. For example, 250
                    // gives entries of 99 and 99, and the original is added last with 52. A stack
                    // of exactly 99 stays a single entry.
                    while (item.getQuantity() > 99) {
                        ItemInstance temp = item.copy();
                        temp.setQuantity((short) 99);
                        item.setQuantity((short) (item.getQuantity() - 99));
                        items.add(temp);
                    }
                }
                items.add(item);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return items;
    }

    /**
     * Works like refreshPartyList but uses friend flag '\004'. Each record holds an int id, a
     * name, a short level, a short sex, a byte and an int guild base. It makes no PartyUpdater
     * call.
     */
    public static void refreshFriendList() {
        try {
            PartyList friendList = GuildSkillState.getInstance().getFriendList();
            ConcurrentHashMap<Integer, Character> map = com.galnenia.iruna_alpha.v.CharacterMap.getInstance().getMap();
            synchronized (map) {
                for (int i = 0; i < friendList.getMembers().size(); i++) {
                    Character character = map.get(((PartyMemberEntry) friendList.getMembers().elementAt(i)).getId());
                    if (character != null) {
                        character.removeFlag('\004');
                    }
                }

            }
            friendList.clear();
            byte[] data = getFriendList();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            int count = readInt(dis);
            int playerIds[] = new int[count];
            for (int i = 0; i < count; ++i) {
                int id = readInt(dis);
                playerIds[i] = id;

                String name = readString(dis);

                short level = readShort(dis);
                short sex = readShort(dis);
                // The signed byte is cast to char, so negative values are sign-extended.
                char job = (char) readByte(dis);
                int guildBase = readInt(dis);

                GuildSkillState.getInstance().getFriendList().add(id, name, level, sex, job, guildBase);
                synchronized (map) {
                    Character character = map.get(id);
                    if (character != null) {
                        character.addFlag('\004');
                    }
                }
            }
            dis.close();
            bais.close();
        } catch (IOException e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    /**
     * The result byte is masked to 0..255, so -1 arrives as 255, and only 0 counts as success.
     * Success marks the item checked in ClientConfig and shows the message on channel 11 instead
     * of 8. The message category is chosen in priority order weapon, armor, additional gear. An
     * item in none of these still gets an empty line shown. Nothing happens if the player does not
     * hold the item.
     */
    private static void handleUpgradeResult(DataInputStream dis) throws IOException {
        int result = readByte(dis);
        result &= 255;
        ItemInstance item = readItem(dis);

        ItemInstance heldItem = PlayerData.getInstance().findItem(item.getItemId());

        if (heldItem == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        boolean weapon = false;
        boolean armor = false;
        boolean additional = false;

        if (heldItem.isWeapon())
            weapon = true;
        else if (heldItem.isArmor())
            armor = true;
        else if (heldItem.isAdditionalGear())
            additional = true;

        boolean success = false;
        int chatCode = 8;
        if (result == 0) {
            ClientConfig.getInstance().markItemChecked(item.getItemId());
            success = true;
            chatCode = 11;
        }

        if (weapon) {
            String fmt;
            if (success) {
                fmt = ISFramework.getString("format_native_upgrade_weapon_success");
            } else {
                fmt = ISFramework.getString("format_native_upgrade_weapon_failed");
            }
            sb.append(fmt);
        }

        if (armor) {
            String fmt;
            if (success) {
                fmt = ISFramework.getString("format_native_upgrade_armor_success");
            } else {
                fmt = ISFramework.getString("format_native_upgrade_armor_failed");
            }
            sb.append(fmt);
        }

        if (additional) {
            String fmt;
            if (success) {
                fmt = ISFramework.getString("format_native_upgrade_additional_gear_success");
            } else {
                fmt = ISFramework.getString("format_native_upgrade_additional_gear_failed");
            }
            sb.append(fmt);
        }

        DebugLog.getInstance().show(chatCode, 0, sb.toString());

        // useDisplayName 1 picks the display name, and any other value picks the plain name.
        String name = GameConfig.useDisplayName == 1 ? heldItem.getDisplayName() : heldItem.getName();
        String getFormat = ISFramework.getString("format_native_get");
        String itemName = "<" + name + ">";
        DebugLog.getInstance().show(11, 0, String.format(getFormat, itemName));
    }

    /**
     * Each record holds a sender name, a text, an int kind and an int type. When the hate-log
     * debug flag is 1, texts starting with "HateLog," are also sent to HateLogger and still shown
     * in chat as usual.
     */
    public static void processChatInfo() {
        try {
            byte[] dataArray = getChatInfo();

            ByteArrayInputStream bais = new ByteArrayInputStream(dataArray);
            DataInputStream dis = new DataInputStream(bais);

            int count = readInt(dis);
            for (int i = 0; i < count; ++i) {
                String name = readString(dis);
                String text = readString(dis);
                int kind = readInt(dis);
                int type = readInt(dis);

                if (DebugFlags.getHateLogFlag() == 1) {
                    if (text.length() > 0 && text.startsWith("HateLog,")) {
                        HateLogger.getInstance().log(text);
                    }
                }

                boolean isSpecial = false;
                int specialKind = 0;
                // system messages of the form "#<type>,<text>" carry their own chat type
                if (type == 1 && kind == 0 &&
                        name.length() <= 0 && text.startsWith("#")) {

                    try {
                        // For example, "#12,hello" gives a comma at index 3, so the type becomes
                        // 12 and the text "hello", and the line is shown through showSpecial. Text
                        // without a comma, or with a non-number before the comma such as "#ab,x",
                        // keeps its type and text and is shown normally, but still with
                        // specialKind 10.
                        int pos = text.indexOf(",");
                        if (pos != -1) {
                            String rest = text.substring(pos + 1);
                            type = Integer.parseInt(text.substring(1, pos));
                            text = rest;
                            isSpecial = true;
                        }
                    } catch (Exception e) {
                        // not a numbered type; the message is shown as it is
                    }
                    specialKind = 10;
                }
                if (isSpecial) {
                    DebugLog.getInstance().showSpecial(type, kind, text, name, specialKind);
                } else {
                    // The chat filter runs only on the sender name and only on the normal path;
                    // special lines skip it.
                    if (GameConfig.useChatFilter == 1) {
                        name = ChatFilter.getInstance().filter(name, kind);
                    }
                    DebugLog.getInstance().show(type, kind, text, name, specialKind);
                }
            }

            dis.close();
            bais.close();
        } catch (IOException e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    /**
     * Sends the native invite only when the id is not already in the party list; otherwise it
     * shows the party-invite notice on channel 8.
     */
    public static void inviteToParty(int id) {
        if (GuildSkillState.getInstance().getPartyList().getMember(id) == null) {
            partyInvite(id);
        } else {
            DebugLog.getInstance().show(8, 0, ISFramework.getString("targetmenu_party_invite"));
        }
    }

    /**
     * Ignores the stream and always shows two lines on channel 8: one for the failed pickup and
     * one for the full bag.
     */
    private static void handleItemGetFailure(DataInputStream dis) {
        DebugLog.getInstance().show(8, 0, ISFramework.getString("native_cant_get_item"));
        DebugLog.getInstance().show(8, 0, ISFramework.getString("native_bag_full"));
    }

    /**
     * Reads at most max titles and leaves any further records unread, and a max of zero or less
     * reads none. Null data gives an empty vector, and a read error returns the titles collected
     * so far.
     */
    public static Vector<MailTitle> getMiniMailTitles(int max) {
        Vector<MailTitle> titles = new Vector<>();

        try {
            byte[] data = getMiniMailTitleList();
            if (data == null) {
                return titles;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            int totalMails = readInt(dis);
            if (totalMails > max)
                totalMails = max;

            String errorMessage = "mailErr ";
            boolean hasError = false;

            for (int i = 0; i < totalMails; ++i) {
                MailTitle title = new MailTitle();
                title.id = readInt(dis);
                title.title = readString(dis);
                title.body = readString(dis);
                title.sender = readString(dis);
                // Masking to 255 and then casting to byte makes values 128..255 negative. For
                // example, 200 becomes -56 and is then caught by the range check below.
                title.type = (byte) (readInt(dis) & 255);
                title.flag = (byte) (readInt(dis) & 255);

                // A type outside 0..15 is reset to 0 with the title "DATA ERROR". The bad pairs
                // build up into one message, such as "mailErr 5:20,7:-56,", which is logged once
                // after the loop.
                if (title.type < 0 || title.type >= 16) {
                    errorMessage = errorMessage + title.id + ":" + title.type + ",";
                    title.type = 0;
                    title.title = "DATA ERROR";
                    hasError = true;
                }

                if (GameConfig.useChatFilter == 1) {
                    // The mail id is passed as the filter's second argument.
                    title.body = ChatFilter.getInstance().filter(title.body, title.id);
                }
                title.applyFlags(true, false);
                titles.add(title);
            }

            if (hasError) {
                ErrorLogger.log(new Exception(), errorMessage);
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
            e.printStackTrace();
        }

        return titles;
    }

    /**
     * All records are read first and then shown in reverse order, so the last record read is shown
     * first.
     */
    public static void processChatHistory() {
        try {
            byte[] data = getChatHistory();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            int count = readInt(dis);
            ArrayList<Info> list = new ArrayList<>();
            for (int i = 0; i < count; ++i) {
                Info info = new Info();
                info.name = readString(dis);
                info.label = readString(dis);
                info.count = readInt(dis);
                // OR-ing with 65536 sets bit 16 on the value passed as the show type; for example,
                // 11 becomes 65547.
                info.level = readInt(dis) | 65536;
                list.add(info);
            }

            for (int i = list.size() - 1; i >= 0; --i) {
                Info info = list.get(i);
                String name = info.name;
                if (GameConfig.useChatFilter == 1) {
                    name = ChatFilter.getInstance().filter(name, info.count);
                }
                DebugLog.getInstance().show(info.level, info.count, info.label, name, 0);
            }

            dis.close();
            bais.close();
        } catch (IOException e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        }
    }

    /**
     * Each bit is tested on its own, so one state can produce several lines. For example, 40
     * (8|32) shows the stun line, ends an active bunshin, shows the burned line and plays effect
     * 7026. Bits 128 and 256 show their text without the player name, and 256 goes to channel 8.
     * Bits 4, 512, 1024 and 2048 are not tested. The checks run in source order, so burned and
     * freeze come after terror even though their bits are lower.
     */
    private static void handleStatusEffects(DataInputStream dis) throws IOException {
        int state = readInt(dis);
        String name = ClientConfig.getInstance().getPlayerName();

        String message;
        if ((state & 1) != 0) {
            message = name + ISFramework.getString("native_state_poizen");
            DebugLog.getInstance().show(10, 0, message);
        }
        if ((state & 2) != 0) {
            message = name + ISFramework.getString("native_state_paralysis");
            DebugLog.getInstance().show(10, 0, message);
        }
        if ((state & 8) != 0) {
            message = name + ISFramework.getString("native_state_stan");
            DebugLog.getInstance().show(10, 0, message);
            if (BuffManager.getInstance().bunshinActive) {
                DebugLog.getInstance().show(8, 0, ISFramework.getString("format_skill_bunshin_eliminated"));
                BuffManager.getInstance().bunshinActive = false;
            }
        }
        if ((state & 16) != 0) {
            message = name + ISFramework.getString("native_state_dark");
            DebugLog.getInstance().show(10, 0, message);
            if (PlayerManager.getInstance().getPlayer().getDarkness() > 0) {
                DebugLog.getInstance().show(8, 0, ISFramework.getString("format_skill_too_dark_to_use_bunshin"));
            }
        }
        if ((state & 128) != 0) {
            message = ISFramework.getString("native_absorb_tiredness");
            DebugLog.getInstance().show(10, 0, message);
        }
        if ((state & 256) != 0) {
            message = ISFramework.getString("native_tiredness");
            DebugLog.getInstance().show(8, 0, message);
        }
        if ((state & 4096) != 0) {
            message = name + ISFramework.getString("native_state_enervation");
            DebugLog.getInstance().show(10, 0, message);
        }
        if ((state & 8192) != 0) {
            message = name + ISFramework.getString("native_state_dizziness");
            DebugLog.getInstance().show(10, 0, message);
        }
        if ((state & 16384) != 0) {
            message = name + ISFramework.getString("native_state_bleed");
            DebugLog.getInstance().show(10, 0, message);
        }
        if ((state & 32768) != 0) {
            message = name + ISFramework.getString("native_state_terror");
            DebugLog.getInstance().show(10, 0, message);
        }
        if ((state & 32) != 0) {
            message = name + ISFramework.getString("native_state_burned");
            DebugLog.getInstance().show(10, 0, message);

            // Source and target are both the local player's id.
            SkillEffectManager.getInstance().play(7026, 9, 1,
                    ClientConfig.getInstance().getPlayerId(),
                    ClientConfig.getInstance().getPlayerId(), 0.0F);
        }
        if ((state & 64) != 0) {
            message = name + ISFramework.getString("native_state_freeze");
            DebugLog.getInstance().show(10, 0, message);

            SkillEffectManager.getInstance().play(7015, 9, 1,
                    ClientConfig.getInstance().getPlayerId(),
                    ClientConfig.getInstance().getPlayerId(), 0.0F);
        }
    }

    public static native void partyJoin(int id);

    public static native void partyLaterJoin(int id);

    public static native void partyNotJoin(int id);

    public static native void partyKick(int id);

    public static native void partyDissolution();

    public static native void partyRemove();

    public static native void loadAutoItemData();

    /**
     * Private, so outside code reaches it only through inviteToParty and its membership check.
     */
    private static native void partyInvite(int id);

    /**
     * Holds one decoded chat-history record until the list is shown in reverse order.
     */
    private static class Info {
        public String name;
        public String label;
        public int count;
        public int level;
    }
}
