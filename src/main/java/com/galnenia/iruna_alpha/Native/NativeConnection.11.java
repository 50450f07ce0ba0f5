/*
 * Turns byte buffers returned by native calls into Java objects and pushes the decoded values into
 * game singletons such as PlayerManager, ServerFlags, MobManager, CharacterMap and ClientConfig,
 * and declares the native entry points the rest of the game calls directly. Each loader follows
 * one pattern: fetch a byte array from native code, wrap it in a DataInputStream, read a count,
 * then read that many fixed-layout records. The buffers carry no field tags, so every read must
 * match, in order and width, the layout the native side writes; reading one field too many or too
 * few shifts every later value. Most loaders catch failures and either report them through
 * ErrorReporter or drop them, leaving null, an empty result or whatever was decoded before the
 * failure.
 */
package com.galnenia.iruna_alpha.Native;

import android.util.Log;

import com.galnenia.iruna_alpha.DebugSetting;
import com.galnenia.iruna_alpha.ErrorReporter;
import com.galnenia.iruna_alpha.GameSettings;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.area.AreaArchive;
import com.galnenia.iruna_alpha.chara.Character;
import com.galnenia.iruna_alpha.chara.ClientConfig;
import com.galnenia.iruna_alpha.data.CharaProfile;
import com.galnenia.iruna_alpha.data.ChatFilter;
import com.galnenia.iruna_alpha.data.FishItem;
import com.galnenia.iruna_alpha.data.GameStateCode;
import com.galnenia.iruna_alpha.data.ItemInfo;
import com.galnenia.iruna_alpha.data.ItemInstance;
import com.galnenia.iruna_alpha.data.OnlineStatusManager;
import com.galnenia.iruna_alpha.data.ProductRecipe;
import com.galnenia.iruna_alpha.game.MissionData;
import com.galnenia.iruna_alpha.game.PlayerManager;
import com.galnenia.iruna_alpha.game.SceneInfo;
import com.galnenia.iruna_alpha.master.CharacterMap;
import com.galnenia.iruna_alpha.master.ChatManager;
import com.galnenia.iruna_alpha.master.ServerFlags;
import com.galnenia.iruna_alpha.menu.StorageDeposit;
import com.galnenia.iruna_alpha.monster.MobManager;
import com.galnenia.iruna_alpha.option.Options;
import com.galnenia.iruna_alpha.ui.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Holds only static members: decoding helpers that sit on top of the native methods declared at
 * the end.
 */
public class NativeConnection {

    private static String pendingMessage = "";

    /**
     * Reads charaId, name, classId, guild, logout time, last logout date, spouse id and class, ten
     * ints, then four slot records. Returns null when native code gives no data or when any read
     * or setter throws, so callers never receive a half-filled profile.
     */
    public static CharaProfile loadCharaProfile() {
        byte[] raw = getCharaProfileAppend();
        if (raw == null) {
            return null;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(raw);
        DataInputStream dis = new DataInputStream(in);
        CharaProfile chara;
        try {
            chara = new CharaProfile();
            int charaId = readInt(dis);
            String name = readString(dis);
            // The name is passed through the chat filter together with the character id before it
            // is stored.
            name = ChatFilter.getInstance().filter(name, charaId);
            short classId = readShort(dis);
            // Out-of-range class ids fall back to 0 so the classNames lookup below cannot
            // overflow: with five names, ids 5 and -1 both become 0.
            if (ChatManager.classNames.length <= classId || classId < 0) {
                classId = 0;
            }
            String guild = readString(dis);
            // This sentinel guild value is shown to the player as the localized "no guild" text.
            if (guild.equals("_GM_NOAFFI")) {
                guild = ISFramework.getString("chara_profile_no_guild");
            }

            // milliseconds to minutes, at least one minute when positive
            long logoutTimeMs = readLong(dis);
            // Example: 90000 becomes 90 seconds, then 1 minute; 30000 becomes 0 and is raised to
            // 1; zero or negative values pass through unchanged.
            if (logoutTimeMs > 0) {
                logoutTimeMs /= 1000;
                logoutTimeMs /= 60;
                if (logoutTimeMs == 0) {
                    logoutTimeMs = 1;
                }
            }
            String lastLogoutDate = readString(dis);
            int spouseId = readInt(dis);
            int spouseClass = readInt(dis);

            int str = readInt(dis);
            int dex = readInt(dis);
            int vit = readInt(dis);
            int intel = readInt(dis);
            int agi = readInt(dis);
            int luk = readInt(dis);
            int glove = readInt(dis);
            int headgear = readInt(dis);
            int armor = readInt(dis);
            int shoes = readInt(dis);
            // Each of the four slots holds a mob id, three doubles narrowed to a float position,
            // two card ids, a double direction and an area id.
            for (int index = 0; index < 4; index++) {
                int mobId = readInt(dis);
                float posX, posY, posZ;
                posX = (float)readDouble(dis);
                posY = (float)readDouble(dis);
                posZ = (float)readDouble(dis);
                int cardId1 = readInt(dis);
                int cardId2 = readInt(dis);
                float dirY = (float)readDouble(dis);
                int areaId = readInt(dis);
                chara.setSlot(index, mobId, new float[]{posX, posY, posZ}, cardId1, cardId2, dirY, areaId);
            }
            // Profile, status and shoes are set only after all four slots decode, because any
            // earlier read failure jumps to the catch.
            chara.setProfile(charaId, name, ChatManager.classNames[classId], guild, (int)logoutTimeMs, lastLogoutDate, spouseId, spouseClass);
            chara.setStatus(str, dex, vit, intel, agi, luk, glove, headgear, armor);
            chara.setShoes(shoes);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                dis.close();
            } catch (IOException e) {
            }
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return chara;
    }

    /**
     * The buffer holds a friend count followed by one (int id, short status) pair per friend; only
     * IOException is reported.
     */
    public static void refreshOnlineStatus() {
        try {
            byte[] raw = getChangePlayerOnlineStatus();
            ByteArrayInputStream in = new ByteArrayInputStream(raw);
            DataInputStream dis = new DataInputStream(in);
            int friendNum = readInt(dis);
            for (int index = 0; index < friendNum; index++) {
                // Java evaluates arguments left to right, so the id is read before the status,
                // matching the buffer order.
                OnlineStatusManager.getInstance().setStatus(readInt(dis), readShort(dis));
            }
        } catch (IOException e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Returns an empty list when native code has no data; after an IOException the ids read so far
     * are still returned.
     */
    public static List<Integer> loadPortalAreas() {
        List<Integer> result = new ArrayList<Integer>();
        try {
            byte[] raw = getAllPortalArea();
            if (raw == null) {
                return result;
            }
            ByteArrayInputStream in = new ByteArrayInputStream(raw);
            DataInputStream dis = new DataInputStream(in);
            int count = readInt(dis);
            for (int index = 0; index < count; index++) {
                result.add(Integer.valueOf(readInt(dis)));
            }
        } catch (IOException e) {
            ErrorReporter.report(e);
        }
        return result;
    }
    /**
     * Same layout and error handling as loadPortalAreas, a count followed by that many ints.
     */
    public static ArrayList<Integer> loadSealProductions() {
        ArrayList<Integer> result = new ArrayList<Integer>();
        try {
            byte[] raw = getSealProduction();
            if (raw == null) {
                return result;
            }
            ByteArrayInputStream in = new ByteArrayInputStream(raw);
            DataInputStream dis = new DataInputStream(in);
            int count = readInt(dis);
            for (int index = 0; index < count; index++) {
                result.add(Integer.valueOf(readInt(dis)));
            }
        } catch (IOException e) {
            ErrorReporter.report(e);
        }
        return result;
    }

    /**
     * Maps the configured job to a group number: 19 and 115 share group 12, 131 gives 13, 99 gives
     * 14, 83 gives 16, and any other job gives 0.
     */
    private static int getJobCodeGroup() {
        switch (ClientConfig.getInstance().getJob()) {
            case 19:
            case 115:
                return 12;
            case 131:
                return 13;
            case 99:
                return 14;
            case 83:
            	return 16;
        }
        return 0;
    }

    /**
     * A null or empty array does nothing; codes 1 through 4 each add one localized message of type
     * 7, while 0 and unknown codes are skipped.
     */
    private static void showPartyAreaNotices() {
        short[] notices = getPartyAreaNotices();
        if (notices != null && notices.length != 0) {
            int i = 0, n = notices.length;
            for (; i < n; i++) {
                switch (notices[i]) {
                case 0: // none
                    break;
                case 1:
                    DebugLog.getInstance().addMessage(7, 0, ISFramework.getString("party_only_area_notice_create")); // create party only area
                    break;
                case 2:
                    DebugLog.getInstance().addMessage(7, 0, ISFramework.getString("party_only_area_notice_disable")); // disabled
                    break;
                case 3:
                    DebugLog.getInstance().addMessage(7, 0, ISFramework.getString("party_only_area_notice_kick")); // kick party for party only area
                    break;
                case 4:
                    DebugLog.getInstance().addMessage(7, 0, ISFramework.getString("party_only_area_notice_overwrite")); // overwrite party only area
                    break;
                }
            }
        }
    }

    /**
     * The native result is read as area id, x and y; a null result only logs an error and the
     * player stays where they are.
     */
    private static void changeArea() {
        int[] res = getClientOnlyChangeArea2();
        if (res == null) {
            DebugLog.getInstance().addMessage(8, 0, "getClientOnlyChangeAreaNative error");
            return;
        }
        int areaId = res[0];
        int x = res[1];
        int y = res[2];

        String[] customData = NativeUnzip.checkZipVersion(AreaArchive.getArchiveName(areaId));
        boolean download = false;
        // The loop stops at the first non-null entry; an empty array or one with only nulls means
        // no download is needed.
        for (int i = 0; i < customData.length; i++) {
            if (customData[i] != null) {
                download = true;
                break;
            }
        }
        int code;
        if (download) {
            prepareDownload(customData, true);
            code = getMoveResult();
            // Only result code 2 cancels the move, so the player moves on every other code.
            if (code == 2) {
                if (DebugSetting.getMode() == 1) {
                    ISFramework.showDebugMessage("エリア移動に失敗しました。" + areaId+","+x+","+y);
                }
                return;
            }
        }
        
        // The target point is passed to isValidLoginPoint, and the player is then moved with the
        // same area id and coordinates.
        isValidLoginPoint(areaId, x, y);
        PlayerManager.getInstance().moveArea(areaId, x, y);
    }

    /**
     * A count followed by that many event ids. Any exception is silently dropped, and since
     * setEventList runs only after the whole buffer is read, a failed read keeps the previous
     * event list.
     */
    private static void loadServerEvents() {
        try {
            byte[] raw = GetServerEventListFromNative();
            if (raw == null) {
                return;
            }
            ByteArrayInputStream in = new ByteArrayInputStream(raw);
            DataInputStream dis = new DataInputStream(in);
            int count = readInt(dis);
            // A negative count throws here and is swallowed by the catch, which leaves the event
            // list untouched.
            int[] events = new int[count];
            for (int index = 0; index < count; index++) {
                events[index] = readInt(dis);
            }
            PlayerManager.getInstance().setEventList(events);

            if (DebugSetting.getMode() == 1) {
                for (int index = 0; index < events.length; index++) {
                    Log.i("mytest", "EventList: " + events[index]);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same layout and failure behaviour as loadServerEvents, except that the decoded ids replace
     * the ServerFlags set.
     */
    private static void loadServerFlags() {
        try {
            byte[] raw = GetServerFlagListFromNative();
            if (raw == null) {
                return;
            }
            ByteArrayInputStream in = new ByteArrayInputStream(raw);
            DataInputStream dis = new DataInputStream(in);
            int count = readInt(dis);
            int[] flags = new int[count];
            for (int index = 0; index < count; index++) {
                flags[index] = readInt(dis);
            }
            ServerFlags.getInstance().setFlags(flags);
            if (DebugSetting.getMode() == 1) {
                for (int index = 0; index < flags.length; index++) {
                    Log.i("mytest", "FlagList: " + flags[index]);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns without reading when there is no data or when fishing notices are not set to mode 1.
     * Each record is a player name, a catch count repeated twice, then one (item id, size rate)
     * pair per catch.
     */
    private static void showFishingResults() {
        try {
            byte[] raw = GetFishingResultMsgList();
            if (raw == null)
                return;

            if (Options.getInstance().getFishingNoticeMode() != 1)
                return;

            ByteArrayInputStream in = new ByteArrayInputStream(raw);
            DataInputStream dis = new DataInputStream(in);
            FishItem item = new FishItem();

            String name, format;
            int count = readInt(dis);
            int sum, sizeRate, id;
            for (int index = 0; index < count; index++) {
                name = readString(dis);
                sum = readInt(dis);
                // The repeated count serves as a consistency check; a mismatch stops all remaining
                // records, and only debug users see the message.
                if (sum != readInt(dis)) {
                    if (ClientConfig.getInstance().isDebugUser()) {
                        DebugLog.getInstance().addMessage(8, 0, "\u91e3\u679c\u901a\u77e5\u5931\u6557");
                    }
                    break;
                }
                for (int s = 0; s < sum; s++) {
                    id = readInt(dis);
                    // The item is looked up again only when its id changes, so consecutive catches
                    // of the same fish reuse the loaded FishItem.
                    if (item.id != id) {
                        item = loadFishItem(id);
                    }
                    sizeRate = readInt(dis);
                    format = ISFramework.getString("fishing_otherplayer_result");
                    // The size rate is in tenths: 153 is passed as 15 and 3, the whole and the
                    // tenth part.
                    DebugLog.getInstance().addMessage(7, 0, String.format(format, name, item.name, (sizeRate / 10), (sizeRate % 10)));
                }
            }

            // The streams are closed only on normal completion; any exception goes straight to the
            // report.
            dis.close();
            in.close();

        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public static byte readByte(DataInputStream dis) throws IOException {
        return dis.readByte();
    }

    /**
     * Each record is an item id, an int, a byte and a short for the constructor, then two option
     * ints, refine level, slot count, attribute and bind state. All of these are read even when
     * they are unused, which keeps the stream aligned for the next record. Returns null on any
     * exception or when no items were read, and otherwise returns only the first element of the
     * collected list.
     */
    public static ItemInstance loadMailItem(int subTypeMail, String textMail) {
        ItemInstance item = null;
        Vector<ItemInstance> result = new Vector<ItemInstance>();
        try {
            byte[] mail = getMailItem(subTypeMail, textMail);
            if (mail == null) {
                return null;
            }
            ByteArrayInputStream in = new ByteArrayInputStream(mail);
            DataInputStream dis = new DataInputStream(in);
            int itemNum = readInt(dis);
            for (int i = 0; i < itemNum; i++) {
                int itemId = readInt(dis);
                // The constructor arguments are read left to right, matching the buffer order
                // after the item id.
                item = new ItemInstance(itemId, readInt(dis), readByte(dis), readShort(dis));

                int[] options = new int[2];
                for (int j = 0; j < options.length; j++) {
                    options[j] = readInt(dis);
                }
                short refineLevel = readShort(dis);
                short slotCount = readShort(dis);
                byte attribute = readByte(dis);
                short bindState = readShort(dis);
                item.setBindState(bindState);

                // Name, category, icon, weight and description come from the item master data, not
                // from the mail buffer.
                ItemInfo itemInfo = loadItem(itemId);
                item.setName(itemInfo.name);
                item.setCategory(itemInfo.category);
                item.setIconId(itemInfo.iconId);
                item.setWeight(itemInfo.weight);
                item.setDescription(itemInfo.description);

                // Options, slots and attribute apply only to non-stackable items; refine level is
                // also applied to any item that reports hasRefine.
                if (!item.isStackable()) {
                    item.setOptions(options);
                    item.setRefineLevel(refineLevel);
                    item.setSlotCount(slotCount);
                    item.setAttribute(attribute);
                }
                if (item.hasRefine()) {
                    item.setRefineLevel(refineLevel);
                }
                // split stacks above 99 into separate items
                if (item.isStackable()) {
                    // Example: a count of 250 yields two copies of 99 and leaves the original with
                    // 52, added in that order, so the first element returned is a 99 copy.
                    while (item.getCount() > 99) {
                        ItemInstance tempItem = item.copy();
                        tempItem.setCount((short) 99);
                        item.setCount((short) (item.getCount() - 99));
                        result.add(tempItem);
                    }
                }

                result.add(item);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            return null;
        }
        if (result.size() == 0) {
            return null;
        } else {
            return result.firstElement();
        }
    }

    /**
     * Each record is an id and then a name. The name is read before the filter check so that
     * skipped recipes still consume their bytes; on an exception the recipes collected so far are
     * returned.
     */
    public static Vector<ProductRecipe> loadProductRecipes(int request, int reqID) {
        Vector<ProductRecipe> recipes = new Vector<ProductRecipe>();
        try {
            byte[] raw = getProductRecipeData(request, reqID, GameSettings.recipeFilter);
            ByteArrayInputStream in = new ByteArrayInputStream(raw);
            DataInputStream dis = new DataInputStream(in);
            int size = readInt(dis);
            for (int index = 0; index < size; index++) {
                int id = readInt(dis);
                String name = readString(dis);
                if (GameSettings.recipeFilterMode == 1 && ChatManager.isHiddenRecipe(id)) {
                    continue;
                }
                recipes.add(new ProductRecipe(id, name));
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return recipes;
    }

    /**
     * Each record has a fixed layout, from character id to the three position ints. The decoded
     * fields update either the client's own character config or the matching entry in
     * CharacterMap.
     */
    public static void loadPlayerFigures() {
        int currentCharaId = -1;
        try {
            boolean flgMyChara = PlayerManager.getInstance().isSimpleMode();
            byte[] raw = getPlayerFigure();
            ByteArrayInputStream in = new ByteArrayInputStream(raw);
            DataInputStream dis = new DataInputStream(in);
            int num = readInt(dis);
            int[] currentAvatars = new int[num];

            for (int i = 0; i < num; i++) {
                int charaId = readInt(dis);
                // Remembers the id of the record being decoded so that an IOException report can
                // name the character whose record failed.
                currentCharaId = charaId;
                currentAvatars[i] = charaId;

                String charaName = readString(dis);
                int mapRdgID = readInt(dis);
                int tmpMapRdgId = readInt(dis);
                int mapRdgType = readInt(dis);
                int psDir = readInt(dis);
                int level = readShort(dis);
                int jobId = readShort(dis);
                int figure = readShort(dis);
                short bodySize = readShort(dis);
                int motionId = readInt(dis);
                int iMaxHP = readInt(dis);
                short visualFlg = readShort(dis);
                int psXSet = readInt(dis);
                int psYSet = readInt(dis);
                int psZSet = readInt(dis);

                // For the client's own character, motion is set only when max HP is nonzero and
                // position only when z is nonzero; only x and y are passed on.
                if (ClientConfig.getInstance().getCharaId() == charaId) {
                    ClientConfig.getInstance().setName(charaName);
                    ClientConfig.getInstance().setLevelAndJob((short)level, (short)jobId);
                    ClientConfig.getInstance().setVisualFlag(visualFlg);
                    if (iMaxHP != 0) {
                        ClientConfig.getInstance().setMotion(motionId);
                    }
                    if (psZSet != 0) {
                        ClientConfig.getInstance().setPosition(psXSet, psYSet);
                    }
                } else {
                    Character ch = CharacterMap.getInstance().find(charaId);
                    // Characters missing from the map are skipped, but their bytes have already
                    // been read, so the next record stays aligned.
                    if (ch != null) {
                        // In name mode 1, a player who already has a display name is left entirely
                        // unchanged, not only their name.
                        if (GameSettings.characterNameMode == 1 && Character.isPlayerId(charaId) && ch.getDisplayName().length() > 0) {
                            // left unchanged
                        } else {
                            ch.setName(charaName);
                            ch.setBodySize(bodySize);
                            ch.setFigure((short)figure);
                            // The figure index is one above the figure value, so figure 0 becomes
                            // index 1.
                            ch.setFigureIndex(figure+1);
                            ch.setAppearance(mapRdgID, tmpMapRdgId, mapRdgType, psDir);
                            ch.setLevelAndJob((short)level, (short)jobId);
                            ch.setVisualFlag(visualFlg);
                            ch.setFigureLoaded(true);

                            // For a transformed character, job and level are stored one lower and
                            // the appearance uses a card id in place of the map id. For example,
                            // jobId 3 gives transform job 2 and card 6001, while any other job
                            // keeps 1001.
                            if (ch.isTransformed()) {
                                ch.setTransformState(0);
                                // The simple-mode flag is passed inverted.
                                ch.setTransformJob(jobId - 1, !flgMyChara);
                                int cardId = 1001;
                                switch (jobId - 1) {
                                case 2:
                                    cardId = 6001;
                                    break;
                                case 6:
                                    cardId = 1001;
                                    break;
                                }

                                ch.setAppearance(cardId, tmpMapRdgId, mapRdgType, psDir);
                                ch.setTransformLevel((short)(level - 1));
                                ch.setVisible(true);
                                ch.setActive(true);
                            } else if (iMaxHP != 0) {
                                ch.setMotion(motionId);
                            } else if (psZSet != 0) {
                                ch.setPosition(psXSet, psYSet);
                            }
                        }
                    }
                }
            }
            dis.close();
            in.close();
        } catch (IOException e) {
            if (currentCharaId != -1) {
                ErrorReporter.report(e, "roar " + currentCharaId);
            } else {
                ErrorReporter.report(e);
            }
        }
    }

    /**
     * The first int sets the monster id on MobManager, followed by a count and records of fifteen
     * ints each in fixed field order. Attacks added before a failure stay in MobManager, and both
     * catch branches print and report the error.
     */
    public static void loadDBMonsterAttacks(int id) {
        try {
            byte[] raw = getDBMonsterAttack(id);
            if (raw == null) {
                return;
            }
            ByteArrayInputStream in = new ByteArrayInputStream(raw);
            DataInputStream dis = new DataInputStream(in);
            MobManager mobManager = MobManager.getInstance();
            mobManager.setMonsterId(readInt(dis));

            int attackNum = readInt(dis);
            GameStateCode attack;
            for (int index = 0; index < attackNum; index++) {
                attack = new GameStateCode();
                attack.attackId = readInt(dis);
                attack.monsterId = readInt(dis);
                attack.skillId = readInt(dis);
                attack.attackType = readInt(dis);
                attack.power = readInt(dis);
                attack.range = readInt(dis);
                attack.element = readInt(dis);
                attack.hitRate = readInt(dis);
                attack.castTime = readInt(dis);
                attack.motionId = readInt(dis);
                attack.effectId = readInt(dis);
                attack.targetType = readInt(dis);
                attack.areaType = readInt(dis);
                attack.delay = readInt(dis);
                attack.cooldown = readInt(dis);
                mobManager.addAttack(attack);
            }
            dis.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * The native deposit list is started first, then filled with the slot index, item id and
     * weight of each entry, and finally sent; an empty list still sends a packet.
     */
    public static void depositToStorage(List<StorageDeposit.Entry> list) {
        initStorageDepositList();
        for (StorageDeposit.Entry entry : list) {
            int weight = entry.getItem().getWeight();
            setStorageDepositItem(entry.getSlotIndex(), entry.getItem().getItemId(), weight);
        }
        sendNewStorageDepositPacket();
    }
    
    /**
     * Each mission is an int, three strings and ten shorts, then clear conditions as (string, int,
     * short) and options as (string, short, short), each group preceded by its own count. Returns
     * null on IOException, so a partly read MissionData never escapes.
     */
    public static MissionData loadMissionData() {
        try {
            byte[] raw = getMissionData();
            ByteArrayInputStream in = new ByteArrayInputStream(raw);
            DataInputStream dis = new DataInputStream(in);
            int missionNum = readInt(dis);

            MissionData result = new MissionData();
            for (int i = 0; i < missionNum; i++) {
                // Constructor arguments and array initializers are evaluated left to right, so the
                // reads consume the buffer in order.
                SceneInfo mission = new SceneInfo(readInt(dis), readString(dis), readString(dis), readString(dis), new short[]{
                    readShort(dis),
                    readShort(dis),
                    readShort(dis),
                    readShort(dis),
                    readShort(dis),
                    readShort(dis),
                    readShort(dis),
                    readShort(dis),
                    readShort(dis),
                    readShort(dis)
                });
                int clearconditionnum = readInt(dis);
                for (int j = 0; j < clearconditionnum; j++) {
                    mission.addClearCondition(readString(dis), readInt(dis), readShort(dis));
                }
                int optionnum = readInt(dis);
                for (int j = 0; j < optionnum; j++) {
                    mission.addOption(readString(dis), readShort(dis), readShort(dis));
                }
                result.add(mission);
            }
            dis.close();
            in.close();
            return result;
        } catch (IOException e) {
            ErrorReporter.report(e);
            return null;
        }
    }

    /**
     * Keeps a boxed copy of a short array for callers that want a List.
     */
    public static class ShortList {

        private List<Short> values;

        /**
         * Returns null until setValues has been called with a non-null array.
         */
        public List<Short> getValues() {
            return values;
        }

        /**
         * A null argument leaves the current list unchanged; otherwise the list is replaced with a
         * fresh copy.
         */
        public void setValues(short values[]) {
            if (values == null) {
                return;
            }
            this.values = new ArrayList<Short>();
            for (short value : values) {
                this.values.add(value);
            }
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
     * Pairs a character with a slot number that starts at -1 rather than 0.
     */
    public static class TargetSlot {

        public Character target;
        public short slot;

        public TargetSlot(Character target) {
            this.target = target;
            this.slot = -1;
        }
    }

    private static class TextRecord {

        public String name;
        public String text;
        public int type;
        public int value;
    }

    /**
     * The methods below are declared native, so each call crosses into native code through JNI;
     * the Java side holds only the signatures.
     */
    public native static void calcTmpStatus(int[] baseStatus, int[] equipStatus, int count, int[] result);
    public native static void calsStatusWithItemUUID(int[] baseStatus, int[] itemUuids, int count);
    public native static void changeGuildHomeMiniGameReady(boolean ready);
    public native static void changeLoginState(int id);
    public native static void changeStorageName(int slotIndex, String name);
    public native static void characterSelectRequest(int index);

    /**
     * Private, so it can be reached only from inside this class.
     */
    private native static int checkExternalFiles(String[] files);
    public native static int checkHttpState();
    public native static int checkIslandChargeItem(int itemId);
    public native static int checkMiniMailStatus();
    public native static int checkResourceVersion();
    public native static int checkStorageStatus();
    public native static void clearCramItemList();
    public native static int clientDataBinChecknet();
    public native static void clientDataBinInitialize();
    public native static void clientDataBinLoad();
    public native static void clientDataBinSave();
    public native static void closeConnectServer();
    public native static void closeDB();
    public native static byte[] convertCharaID(int uuid);
    public native static int convertUuidFromCharaID(String charaId);
    public native static void createPartyOnlyArea(int areaId);
    public native static void crystaAttach(int itemIndex, int crystaIndex, int slot);
    public native static int crystaCheck();
    public native static void crystaExtract(int itemIndex, int crystaIndex, int slot);

    public native static void customerBlackListErase(int targetid);
    public native static int customerBlackListAdd(int id, String charName);
    
    public native static void customerLoginRequest(String strId, String strPW);
    /**
     * These login variants take the id and password plus an extra int and char flag.
     */
    public native static void customerLoginRequestChina(String strId, String strPW, int i, char flag);
    public native static void customerLoginRequestKorea(String strId, String strPW, int i, char flag);

    public native static void chatSay(String message);
    public native static void chatShout(String message);
    public native static void chatTrade(String message);
    public native static void chatGuild(String message);
    public native static void chatParty(String message);
    public native static void chatBuff(int buff);
    public native static void chatGroup(String message);
    public native static void continuousEmotion(int emotion);
    public native static void chatTell(String message, int toId);
    
	public native static void clearVicinage();
    
    public static native void createAvatar(String charName, int charType, int charPos, int charPower, short charPer, short charVit, short charDex, short charInt, short charAgi, short charLuk);
    /**
     * Takes the same arguments as createAvatar, plus two face-related ints at the end.
     */
    public static native void createAvatarAddFacetype(String charName, int charType, int charPos, int charPower, short charPer, short charVit, short charDex, short charInt, short charAgi, short charLuk, int facetype, int faceway2);
}
