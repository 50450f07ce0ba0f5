package com.galnenia.iruna_alpha.Native;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.game.PartyMemberEntry;
import com.galnenia.iruna_alpha.game.ItemInstance;
import com.galnenia.iruna_alpha.game.ItemInfo;
import com.galnenia.iruna_alpha.game.PlayerData;
import com.galnenia.iruna_alpha.game.GuildQuestInfo;
import com.galnenia.iruna_alpha.game.PartyList;
import com.galnenia.iruna_alpha.game.GuildSkillState;
import com.galnenia.iruna_alpha.ui.DebugLog;
import com.galnenia.iruna_alpha.ui.UiLayout;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.menu.StorageMenu;
import com.galnenia.iruna_alpha.menu.FileLoader;
import com.galnenia.iruna_alpha.menu.MenuScene;
import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.player.ClientConfig;
import com.galnenia.iruna_alpha.player.Character;
import com.galnenia.iruna_alpha.DebugFlags;
import com.galnenia.iruna_alpha.state.PlayerManager;
import com.galnenia.iruna_alpha.control.CharacterMap;
import com.galnenia.iruna_alpha.control.ChatManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class NativeConnection {
    private static String pendingMessage = "";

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

    public static class ShortList {
        private List<Short> values;

        public List<Short> getValues() {
            return this.values;
        }

        public void setValues(short[] source) {
            if (source != null) {
                this.values = new ArrayList<>();
                for (short value : source) {
                    this.values.add(Short.valueOf(value));
                }
            }
        }
    }

    public static class TargetSlot {
        public Character character;
        public short slot;

        public TargetSlot(Character character) {
            this.character = character;
            this.slot = -1;
        }
    }

    private static class Info {
        public String title;
        public String message;
        public int type;
        public int value;
    }

    public static void refreshGuildMembers() {
        DataInputStream dataInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            PartyList partyList = GuildSkillState.getInstance().getMemberList();
            HashMap<Integer, Integer> memberStates = new HashMap<>();
            ConcurrentHashMap<Integer, Character> characters = CharacterMap.getInstance().getCharacters();
            synchronized (characters) {
                for (int i = 0; i < partyList.getEntries().size(); i++) {
                    PartyMemberEntry member = (PartyMemberEntry) partyList.getEntries().elementAt(i);
                    Character character = characters.get(member.getId());
                    if (character != null) {
                        character.removeFlag('\u0002');
                    }
                    // remember the member state so it can be restored after the list is rebuilt
                    if (GameConfig.guildMemberStateFlag == 1) {
                        memberStates.put(member.getId(), member.getState());
                    }
                }
            }
            partyList.clear();
            byte[] guildMemberListRevise = getGuildMemberListRevise();
            byteArrayInputStream = new ByteArrayInputStream(guildMemberListRevise);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            int count = readInt(dataInputStream);
            for (int i2 = 0; i2 < count; i2++) {
                int memberId = readInt(dataInputStream);
                String name = readString(dataInputStream);
                short firstValue = readShort(dataInputStream);
                short secondValue = readShort(dataInputStream);
                byte flags = readByte(dataInputStream);
                partyList.addMember(memberId, name, firstValue, secondValue, readInt(dataInputStream), flags);
                synchronized (characters) {
                    if (characters.get(memberId) != null) {
                        characters.get(memberId).addFlag('\u0002');
                    }
                }
                if (GameConfig.guildMemberStateFlag == 1 && memberStates.containsKey(memberId)) {
                    partyList.setMemberState(memberId, memberStates.get(memberId));
                }
            }
            if (partyList.getEntries().size() == 0) {
                GuildSkillState.getInstance().clear();
                PlayerManager.getInstance().resetGuild();
            }
        } catch (IOException e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        } finally {
            try {
                dataInputStream.close();
                byteArrayInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                ErrorLogger.log(e);
            }
        }
        if (MenuScene.getCurrentMenu() == 42) {
            GuildSkillState.getInstance().onMemberListUpdated();
        }
    }

    private static void showItemGetMessage(DataInputStream dataInputStream) throws IOException {
        int itemId = readInt(dataInputStream);
        readByte(dataInputStream);
        byte diamondCount = readByte(dataInputStream);
        byte starFlag = readByte(dataInputStream);
        ItemInfo itemInfo = loadItem(itemId);
        if (itemInfo != null) {
            try {
                if (itemInfo.name.equals("未実装")) {
                    ErrorLogger.logWithDetail(new Exception(), "ierr:" + itemId + "," + PlayerData.getInstance().getPlayerName());
                    return;
                }
            } catch (Exception e) {
                ErrorLogger.logWithDetail(e, "ierr exception");
                return;
            }
            String itemName = itemInfo.name;
            for (int i = 0; i < diamondCount; i++) {
                itemName = itemName + "◇";
            }
            String itemText = starFlag != 0 ? itemName + "☆" : itemName;
            DebugLog.getInstance().addMessage(11, 0, String.format(ISFramework.getText("format_native_get"), "<" + itemText + ">"));
        }
    }

    public static native void SellCramFishList();

    public static native void SendExchangeDepositSupinaToMoneyTicket(char type, int amount);

    public static native void SendExchangeMoneyTicketToDepositSupina(char type, int amount);

    public static native void SendExchangeMoneyTicketToSupina(char type, int amount);

    public static native void SendExchangeSupinaToMoneyTicket(char type, int amount);

    public static native void SendGuildNotice(String notice);

    public static native void SendLoopEmotionIDToServer(int emotionId);

    public static native void SendMonsterExtendRangeAttackHit(int monsterId, int targetId, int attackId, int value, byte flags);

    public static native void SendPetFeed(int[] itemIds);

    public static native void SendPetHatchOut(int eggId);

    public static native void SetClientScriptState(int state);

    public static native void SetDebugFlag(int flag, int value, int option);

    public static native void SetFixCramItemUseFlag(int flag);

    public static native void SetGuildHomeMiniGameState(int state);

    public static native void ShiftPetHouse(int from, int to);

    public static native int StatusReset();

    public static void loadGuildInfo() {
        DataInputStream dataInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            byte[] guildInfomation = getGuildInfomation();
            byteArrayInputStream = new ByteArrayInputStream(guildInfomation);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            String name = readString(dataInputStream);
            String comment = readString(dataInputStream);
            GuildSkillState.getInstance().setName(name);
            GuildSkillState.getInstance().setComment(comment);
            GuildSkillState.getInstance().setLevel(readByte(dataInputStream));
            GuildSkillState.getInstance().setPoint(readInt(dataInputStream));
        } catch (IOException e) {
            e.printStackTrace();
            ErrorLogger.log(e);
        } finally {
            try {
                dataInputStream.close();
                byteArrayInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                ErrorLogger.log(e);
            }
        }
    }

    public static List<StorageMenu.StorageEntry> loadStorageItems() {
        List<StorageMenu.StorageEntry> list = new ArrayList<>();
        try {
            byte[] allStorageItemList = getAllStorageItemList();
            if (allStorageItemList == null) {
                return list;
            }
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(allStorageItemList);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            int count = readInt(dataInputStream);
            for (int i = 0; i < count; i++) {
                short slot = readShort(dataInputStream);
                int itemId = readInt(dataInputStream);
                int serial = readInt(dataInputStream);
                byte flags = readByte(dataInputStream);
                short quantity = readShort(dataInputStream);
                int[] stats = new int[2];
                for (int j = 0; j < stats.length; j++) {
                    stats[j] = readInt(dataInputStream);
                }
                short refine = readShort(dataInputStream);
                short slots = readShort(dataInputStream);
                byte grade = readByte(dataInputStream);
                short extra = readShort(dataInputStream);
                ItemInstance item = new ItemInstance(itemId, serial, flags, quantity);
                item.setExtra(extra);
                ItemInfo itemInfo = loadItem(itemId);
                if (itemInfo == null) {
                    continue;
                }
                item.setName(itemInfo.name);
                item.setComment(itemInfo.comment);
                item.setCategory(itemInfo.category);
                item.setIcon(itemInfo.icon);
                item.setRarity(itemInfo.rarity);
                if (!item.isStackable()) {
                    item.setStats(stats);
                    item.setRefine(refine);
                    item.setSlots(slots);
                    item.setGrade(grade);
                }
                if (item.hasRefine()) {
                    item.setRefine(refine);
                }
                list.add(new StorageMenu.StorageEntry(slot, item));
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
            e.printStackTrace();
        }
        return list;
    }

    public static native void UnloadJNIStuff();

    public static List<StorageMenu.StorageEntry> loadStorageItemsFromDB() {
        List<StorageMenu.StorageEntry> list = new ArrayList<>();
        try {
            byte[] allStorageItemList = getAllStorageItemList();
            if (allStorageItemList == null) {
                return list;
            }
            storageItemDBInit();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(allStorageItemList);
            int count = readInt(new DataInputStream(byteArrayInputStream));
            if (count <= 0) {
                return list;
            }
            for (int i = 0; i < count; i++) {
                // the native iterator hands out one storage record per step as a flat int array
                int[] storageItemDB = getStorageItemDB();
                short slot = (short) storageItemDB[0];
                int itemId = storageItemDB[1];
                int serial = storageItemDB[2];
                byte flags = (byte) storageItemDB[3];
                short quantity = (short) storageItemDB[4];
                int[] stats = new int[2];
                for (int j = 0; j < stats.length; j++) {
                    stats[j] = storageItemDB[j + 5];
                }
                short refine = (short) storageItemDB[7];
                short slots = (short) storageItemDB[8];
                byte grade = (byte) storageItemDB[9];
                short extra = (short) storageItemDB[10];
                ItemInstance item = new ItemInstance(itemId, serial, flags, quantity);
                item.setExtra(extra);
                item.setCategory(storageItemDB[11]);
                item.setIcon(storageItemDB[12]);
                item.setRarity(storageItemDB[13]);
                item.setName(getStorageItemDBName());
                item.setComment(getStorageItemDBComment());
                if (!item.isStackable()) {
                    item.setStats(stats);
                    item.setRefine(refine);
                    item.setSlots(slots);
                    item.setGrade(grade);
                }
                if (item.hasRefine()) {
                    item.setRefine(refine);
                }
                list.add(new StorageMenu.StorageEntry(slot, item));
                storageItemDBNextIterator();
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
            e.printStackTrace();
        }
        return list;
    }

    public static void loadChargeItems() {
        try {
            PlayerData.getInstance().resetChargeItems();
            Vector<ItemInstance> vector = new Vector<>();
            byte[] chargeItemList = getChargeItemList();
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(chargeItemList);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            int count = readInt(dataInputStream);
            for (int i = 0; i < count; i++) {
                readLong(dataInputStream);
                int itemId = readInt(dataInputStream);
                short quantity = readShort(dataInputStream);
                ItemInfo itemInfo = loadItem(itemId);
                ItemInstance item = new ItemInstance(itemId, 0, (byte) 64, quantity);
                if (itemInfo != null) {
                    item.setName(itemInfo.name);
                    item.setComment(itemInfo.comment);
                    item.setAttack(itemInfo.attack);
                    item.setDefense(itemInfo.defense);
                    item.setCategory(itemInfo.category);
                    item.setRarity(itemInfo.rarity);
                    item.setEffect(itemInfo.effect);
                    if (item.getKind() == 10) {
                        vector.add(item);
                    }
                }
            }
            dataInputStream.close();
            byteArrayInputStream.close();
            for (ItemInstance item : PlayerData.getInstance().getExtraChargeItems()) {
                vector.add(item);
            }
            PlayerData.getInstance().setChargeItems(vector);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public static native void WildPetKeep();

    public static List<FileLoader> loadBlacklist() {
        List<FileLoader> arrayList = new ArrayList<>();
        try {
            byte[] data = getblacklistList();
            if (data == null) {
                return arrayList;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int length = readInt(dis);
            for (int i = 0; i < length; i++) {
                FileLoader blacklistInfo = new FileLoader();
                int characterId = readInt(dis);
                blacklistInfo.setEntry(characterId, readString(dis));
                arrayList.add(blacklistInfo);
                ConcurrentHashMap<Integer, Character> characters = CharacterMap.getInstance().getCharacters();
                synchronized (characters) {
                    if (characters.get(Integer.valueOf(characterId)) != null) {
                        characters.get(Integer.valueOf(characterId)).addFlag('\b');
                    }
                }
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
            e.printStackTrace();
        }
        return arrayList;
    }

    public static native byte[] XORConversion(byte[] data);

    public static List<FileLoader> loadFullBlacklist() {
        List<FileLoader> arrayList = new ArrayList<>();
        try {
            byte[] data = getblacklistFull();
            if (data == null) {
                return arrayList;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            int length = readInt(dis);
            for (int i = 0; i < length; i++) {
                FileLoader blacklistInfo = new FileLoader();
                int characterId = readInt(dis);
                blacklistInfo.setEntry(characterId, "");
                arrayList.add(blacklistInfo);
                ConcurrentHashMap<Integer, Character> characters = CharacterMap.getInstance().getCharacters();
                synchronized (characters) {
                    if (characters.get(Integer.valueOf(characterId)) != null) {
                        characters.get(Integer.valueOf(characterId)).addFlag('\b');
                    }
                }
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
            e.printStackTrace();
        }
        return arrayList;
    }

    public static void loadBanData() {
        try {
            byte[] banData = getBanData();
            if (banData == null) {
                return;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(banData);
            DataInputStream dis = new DataInputStream(bais);
            short banFlags = readShort(dis);
            short banValue = readShort(dis);

            ChatManager.getInstance().setBanState(banFlags, banValue);
            if ((banFlags & 1) != 0) {
                ChatManager.onChatBanned();
            }
            if (ChatManager.getInstance().needsStandby()) {
                ChatManager.getInstance().setState(ChatManager.State.STATE_STANDBY);
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    public static int getPlayerRelation(int id) {
        int relation = 0;
        if (id == ClientConfig.getInstance().getPlayerId()) {
            return 1;
        }
        Character npcChar = CharacterMap.getInstance().findCharacter(id);
        if (npcChar == null) {
            return 0;
        }
        if (npcChar.hasOwner()) {
            int ownerId = npcChar.getOwnerId();
            if (ownerId == ClientConfig.getInstance().getPlayerId()) {
                relation = 4;
            } else if (GuildSkillState.getInstance().getMemberTable().findMember(ownerId) != null) {
                relation = 5;
            } else {
                relation = 6;
            }
        } else if (GuildSkillState.getInstance().getMemberTable().findMember(id) != null) {
            relation = 2;
        } else {
            relation = 3;
        }
        return relation;
    }

    public static int loadStartPoint(int playerPlace, byte[] xDayBinary) {
        try {
            byte[] startPointList = getStartPoint();
            if (startPointList == null) {
                // 200 is the fallback start point
                return ClientConfig.getInstance().getLoginType() == 1 ? playerPlace : 200;
            }
            for (int i = 0; i < startPointList.length; i++) {
                xDayBinary[i] = startPointList[i];
            }
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(startPointList);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            int homeId = readInt(dataInputStream);
            if (!ChatManager.isValidHome(homeId)) {
                dataInputStream.close();
                byteArrayInputStream.close();
                return 200;
            }
            dataInputStream.close();
            byteArrayInputStream.close();
            return homeId;
        } catch (Exception e) {
            ErrorLogger.logWithDetail(e, "LoginError");
            return playerPlace;
        }
    }

    public static int queryProductRecipe(int productID, int[] productMainData, TreeMap<Integer, Integer> materialDataTree) {
        int materialCount = materialDataTree.size();
        // product id, six main values, material count, then a code/count pair per material
        int[] intArray = new int[materialCount * 2 + 8];
        int arrayIndex = 0;
        intArray[arrayIndex++] = productID;
        for (int i = 0; i < 6; i++) {
            intArray[arrayIndex++] = productMainData[i];
        }
        intArray[arrayIndex++] = materialCount;
        for (Map.Entry<Integer, Integer> next : materialDataTree.entrySet()) {
            int materialTempCode = next.getKey().intValue();
            int materialNum = next.getValue().intValue();
            intArray[arrayIndex++] = materialTempCode;
            intArray[arrayIndex++] = materialNum;
        }
        int code = getProductRecipe(intArray);
        if (GameConfig.recipeCheckFlag == 1 && ChatManager.isRecipeRestricted(code)) {
            return -1;
        }
        return code;
    }

    public static int prepareDownload(String[] infoStrArray, boolean pushDL) {
        String strRoot;
        final int dlSize = ChatManager.getInstance().calcDownloadSize(infoStrArray);
        try {
            if (Build.VERSION.SDK_INT >= 30) {
                strRoot = ISFramework.getInstance().getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
            } else {
                strRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            StatFs statFs = new StatFs(strRoot);
            long sdSize = ((long) statFs.getBlockSize()) * statFs.getAvailableBlocks();
            if (dlSize > sdSize) {
                // free space by removing the downloaded bgm files
                File[] list = new File(DebugFlags.rootPath + "/bgm").listFiles();
                if (list != null) {
                    for (int i = 0; i < list.length; i++) {
                        list[i].delete();
                    }
                }
                statFs.restat(strRoot);
                long newSize = ((long) statFs.getBlockSize()) * statFs.getAvailableBlocks();
                ErrorLogger.logWithDetail(new Exception("dlSize = " + dlSize), "sdSize = " + sdSize + ", " + newSize);
                if (newSize < 2000000L) {
                    ISFramework.showMessage(ISFramework.getText("native_SDCapacity_decreases"));
                }
            }
        } catch (Exception e) {
            ErrorLogger.logWithDetail(e, "sdSize Exception");
        }
        checkExternalFiles(infoStrArray);
        if (getDownloadFileNum() > 0) {
            ISFramework.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new UiLayout(ISFramework.getInstance(), dlSize, pushDL).execute(new String[]{""});
                }
            });
        }
        return dlSize;
    }

    public static GuildQuestInfo loadDBMonster(int mobCode, int mode) {
        try {
            byte[] dbMonster = getDBMonster(mobCode, mode);
            if (dbMonster == null) {
                return null;
            }
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(dbMonster);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            GuildQuestInfo monsterEntry = readGuildQuestEntry(dataInputStream);
            dataInputStream.close();
            byteArrayInputStream.close();
            return monsterEntry;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e);
            return null;
        }
    }
}
