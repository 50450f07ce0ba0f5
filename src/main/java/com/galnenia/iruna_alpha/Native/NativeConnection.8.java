/*
 * Turns byte and int buffers fetched from native code into game state: position buffs, server
 * update notifications, fish lists, migration characters and storage, production results, stamps
 * and charge island shop items. Most methods follow one pattern: fetch a native buffer, wrap it in
 * a DataInputStream, read a count and then that many fixed-layout records in order, and hand each
 * record to a manager singleton or a returned collection. Because records have no length prefixes,
 * every field must be read in the exact order the producer wrote it, even for records that are
 * then discarded. Errors are caught inside each method, so callers get empty or partly filled
 * results instead of exceptions.
 */
package com.galnenia.iruna_alpha.Native;

import android.util.Log;
import android.util.SparseArray;

import com.galnenia.iruna_alpha.DebugFlags;
import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.world.AreaManager;
import com.galnenia.iruna_alpha.data.CharacterDef;
import com.galnenia.iruna_alpha.data.FishItem;
import com.galnenia.iruna_alpha.data.FishManager;
import com.galnenia.iruna_alpha.data.GuildSkillData;
import com.galnenia.iruna_alpha.data.ItemInfo;
import com.galnenia.iruna_alpha.data.ItemInstance;
import com.galnenia.iruna_alpha.data.MigrationCharacter;
import com.galnenia.iruna_alpha.data.MigrationStorage;
import com.galnenia.iruna_alpha.data.ProductResult;
import com.galnenia.iruna_alpha.game.DebugLog;
import com.galnenia.iruna_alpha.game.SkillEffectManager;
import com.galnenia.iruna_alpha.game.StampManager;
import com.galnenia.iruna_alpha.text.TextUtil;
import com.galnenia.iruna_alpha.shop.FieldMap;
import com.galnenia.iruna_alpha.shop.RegisteredItem;
import com.galnenia.iruna_alpha.geometry.Vec3;
import com.galnenia.iruna_alpha.player.Character;
import com.galnenia.iruna_alpha.player.ClientConfig;
import com.galnenia.iruna_alpha.scene.PlayerManager;
import com.galnenia.iruna_alpha.ui.ChatManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class NativeConnection {
    private static String pendingMessage = "";

    /**
     * Applies a batch of position buff changes. Each record starts with a mode: 0 places a buff, 1
     * removes one, and 2 clears effects for a fixed id list. A mode other than 0, 1 or 2 reads no
     * further fields. Any exception ends the rest of the batch and is logged only when the debug
     * mode is 1.
     */
    public static void applyPositionBuffUpdates() {
        try {
            byte[] bytes = GetPositionBuffUpdateListFromNative();
            // A null buffer means there is nothing to apply this call.
            if (bytes == null) {
                return;
            }
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            DataInputStream data = new DataInputStream(byteStream);
            int count = readInt(data);
            for (int i = 0; i < count; i++) {
                int mode = readInt(data);
                if (mode == 0) {
                    int avatarUUID = readInt(data);
                    short skillID = readShort(data);
                    // The byte is masked so that values 128 to 255 stay positive instead of
                    // sign-extending. For example, byte 0xC8 becomes 200, not -56. The level is
                    // only used in the debug log.
                    int skillLv = readByte(data) & 0xFF;
                    int serial = readByte(data) & 0xFF;
                    int remainTime = readInt(data);
                    // positions arrive as fixed point values scaled by 256
                    float posX = readInt(data) / 256.0f;
                    float posZ = readInt(data) / 256.0f;
                    
                    // Any existing buff with the same avatar, skill and serial is removed before
                    // the add, so a repeated add record does not leave two copies at that key.
                    SkillEffectManager.getInstance().removePositionBuff(avatarUUID, skillID, serial, false);
                    // The height comes from the area's terrain at the decoded X and Z, because the
                    // record carries no Y.
                    Vec3 pos = new Vec3(posX, AreaManager.getInstance().getHeight(posX, posZ), posZ);
                    Vec3 size = new Vec3(1.0f, 1.0f, 1.0f);
                    // The effect id is offset from the skill id, for example skill 120 becomes
                    // effect 10120. The original skill id and serial are also passed so that later
                    // removals can match this buff.
                    SkillEffectManager.getInstance().addPositionBuff(skillID + 10000, 1, 1, pos, size, avatarUUID, skillID, serial, remainTime);
                    
                    if (DebugFlags.getMode() == 1) {
                        Log.i("PosBuff", "PositionBuffAdd: avatarUUID = " + avatarUUID
                             + ", skillID = " + skillID + ", skillLv = " + skillLv + ", serial = " + serial
                             + ", remainTime = " + remainTime + ", posX = " + posX + ", posZ = " + posZ);
                    }
                } else if (mode == 1) {
                    int avatarUUID = readInt(data);
                    short skillID = readShort(data);
                    // Removal records carry no level, time or position, so only these three fields
                    // are read before the next record.
                    int serial = readByte(data) & 0xFF;
                    
                    SkillEffectManager.getInstance().removePositionBuff(avatarUUID, skillID, serial, false);
                    if (DebugFlags.getMode() == 1) {
                        Log.i("PosBuff", "PositionBuffDeplete: avatarUUID = " + avatarUUID
                             + ", skillID = " + skillID + ", serial = " + serial);
                    }
                    
                    CharacterDef charDef = lookupById(skillID);
                    // The depletion chat message is shown only for the local player's own avatar,
                    // only when the skill id resolves to a definition, and never for skill id
                    // 7383.
                    if (charDef != null && avatarUUID == ClientConfig.getInstance().getAvatarUuid() && skillID != 7383) {
                        String msg = String.format(ISFramework.getString("skill_position_buff_deplete"), charDef.getName());
                        DebugLog.getInstance().addMessage(8, 0, msg);
                    }
                } else if (mode == 2) {
                    int[] skillIDs = new int[]{4};
                    SkillEffectManager.getInstance().clearEffects(skillIDs, -1);
                }
            }
        }
        catch (Exception e) {
            if (DebugFlags.getMode() == 1) {
                Log.e("PosBuff", "Err at PosBuff: " + e);
            }
        }
    }

    /**
     * Dispatches server update notifications. Every key is read into an array first, and the
     * handlers run afterwards in the order received, so a handler that reads other native data
     * cannot disturb this stream. Duplicate keys run their handler each time, and unknown keys are
     * ignored. One try block covers the whole loop, so an exception in any handler skips all keys
     * after it.
     */
    public static void applyReceivedDataEvents() {
        try {
            byte[] bytes = GetRecievedDataFromServerListFromNative();
            if (bytes == null) {
                return;
            }
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            DataInputStream data = new DataInputStream(byteStream);
            int count = readInt(data);
            int[] keys = new int[count];
            for (int i = 0; i < count; i++) {
                keys[i] = readInt(data);
            }
            
            for (int k = 0; k < keys.length; k++) {
                int key = keys[k];
                switch (key) {
                    case 0:
                        updateServerStatus();
                        break;
                    case 1:
                        // The fish, event, option, extra, character and mission keys do nothing
                        // unless the matching GameConfig switch is exactly 1.
                        if (GameConfig.fishingEnabled == 1) {
                            loadFishList();
                            if (ClientConfig.getInstance().isDebugMode()) {
                                DebugLog.getInstance().addMessage(8, 0, ISFramework.getString("server_up_fish_box"));
                            }
                        }
                        break;
                    case 2:
                        if (GameConfig.fishingEnabled == 1) {
                            // When history is enabled it is loaded before the current records.
                            if (GameConfig.fishRecordHistoryEnabled == 1) {
                                loadFishRecordHistory();
                            }
                            loadFishRecords();
                            if (ClientConfig.getInstance().isDebugMode()) {
                                DebugLog.getInstance().addMessage(8, 0, ISFramework.getString("server_up_fish_record"));
                            }
                        }
                        break;
                    case 3:
                        if (GameConfig.fishingEnabled == 1) {
                            loadFishTable();
                        }
                        break;
                    case 4:
                        if (GameConfig.eventEnabled == 1) {
                            loadEventData();
                        }
                        break;
                    case 5:
                    case 6:
                        if (GameConfig.eventEnabled == 1) {
                            updateEventData();
                        }
                        break;
                    case 7:
                        updateNotices();
                        break;
                    case 8:
                        if (GameConfig.optionDataEnabled == 1) {
                            loadOptionData();
                        }
                        break;
                    case 9:
                        if (GameConfig.extraDataEnabled == 1) {
                            loadExtraData();
                        }
                        break;
                    case 10:
                        if (GameConfig.characterDataEnabled == 1) {
                            updateCharacterData(ClientConfig.getInstance().getAvatarUuid());
                        }
                        break;
                    case 11:
                        if (GameConfig.missionEnabled == 1) {
                            ClientConfig.setMissionMaxNumber(getMissionMaxNumber());
                        }
                        break;
                    case 12:
                        // The stop message is added after the server message is processed,
                        // whatever that processing does.
                        processServerMessage();
                        DebugLog.getInstance().addMessage(15, 0, ISFramework.getString("familiar_stop"));
                        break;
                    case 13:
                        IntTriple changePos = getForceChangeArea();
                        // A null result means there is no forced move, and the triple is passed in
                        // field order to the area change.
                        if (changePos != null) {
                            PlayerManager.getInstance().changeArea(changePos.first, changePos.second, changePos.third);
                        }
                        break;
                    case 14:
                        loadBigMobUuid();
                        break;
                    case 15:
                        processQueuedData();
                        break;
                    case 16:
                        processPendingData();
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception e) {
            addErrorLog("Err GRDFSL: " + e);
            if (ClientConfig.getInstance().isDebugMode()) {
                Log.e("mytest", "Error at GRDFSL: " + e);
            }
        }
    }

    /**
     * Rebuilds the fish list in FishManager from scratch. The manager is emptied before the buffer
     * is read, so a failure partway leaves only the fish added up to that point. Each record has
     * three ints: fish id, list id and length. Fish whose list id has no item definition are left
     * out, but their fields have already been read, so the stream stays aligned.
     */
    public static void loadFishList() {
        try {
            FishManager.getInstance().clear();
            FishManager.getInstance().reset();
            byte[] bytes = getFishList();
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            DataInputStream data = new DataInputStream(byteStream);
            int count = readInt(data);
            for (int i = 0; i < count; i++) {
                int fishID = readInt(data);
                int fishListID = readInt(data);
                int length = readInt(data);
                
                // The constructor takes the list id first and the fish id second, which is the
                // reverse of their order in the stream.
                GuildSkillData fishListItem = new GuildSkillData(fishListID, fishID, length);
                FishItem fishItem = loadFishItem(fishListID);
                if (fishItem != null) {
                    fishListItem.setIconId(fishItem.iconId);
                    fishListItem.setName(fishItem.name);
                    fishListItem.setType(fishItem.type);
                    fishListItem.setMinSize(fishItem.minSize);
                    fishListItem.setMaxSize(fishItem.maxSize);
                    fishListItem.setPrice(fishItem.price);
                    fishListItem.setDescription(fishItem.description);
                    FishManager.getInstance().addFish(fishListItem);
                }
            }
            data.close();
            byteStream.close();
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Enters the showing state and opens dialog 4 with empty arguments.
     */
    public static void beginShowingState() {
        ChatManager.getInstance().setState(ChatManager.State.STATE_SHOWING);
        ChatManager.getInstance().showDialog(4, 0, 0, "");
    }

    /**
     * Advances the chat state machine. While showing, dialog 4 is reopened if it has been closed,
     * so the dialog keeps coming back until some other code moves the state on. A checked state
     * becomes the end state. Other states are left alone.
     */
    public static void updateShowingState() {
        if (ChatManager.getInstance().getState() == ChatManager.State.STATE_SHOWING) {
            if (!ChatManager.getInstance().isDialogShowing(4)) {
                beginShowingState();
            }
        } else if (ChatManager.getInstance().getState() == ChatManager.State.STATE_CHECKED) {
            ChatManager.getInstance().setState(ChatManager.State.STATE_END);
        }
    }

    /**
     * Starts the logout countdown from a single int of seconds. prepareLogout runs before the
     * timer is set. The first chat line puts the number in front of a localized suffix, for
     * example 30 followed by the text. Only IOException is caught here.
     */
    public static void applyLogoutTimer() {
        try {
            byte[] bytes = getLogoutTimer();
            if (bytes == null) {
                return;
            }
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            DataInputStream data = new DataInputStream(byteStream);
            int timerSeconds = readInt(data);
            
            ChatManager.prepareLogout();
            ChatManager.getInstance().setLogoutTimer(timerSeconds);
            
            DebugLog.getInstance().addMessage(8, 0, timerSeconds + ISFramework.getString("native_logout_line_one"));
            DebugLog.getInstance().addMessage(8, 0, ISFramework.getString("native_logout_line_two"));
        }
        catch (IOException e) {
            ErrorLogger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns migration candidates, each with an int id, a string name, and short level and job
     * level. A null buffer gives an empty vector. A read error returns the characters read before
     * it.
     */
    public static Vector<MigrationCharacter> loadMigrationCharacters() {
        Vector<MigrationCharacter> vector = new Vector<>();
        try {
            byte[] bytes = getMigrationCharacterList();
            if (bytes == null) {
                return vector;
            }
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            DataInputStream data = new DataInputStream(byteStream);
            int count = readInt(data);
            for (int i = 0; i < count; i++) {
                int id = readInt(data);
                // Names pass through TextUtil.convert with mode 0. The storage names below are not
                // converted.
                String name = TextUtil.convert(readString(data), 0);
                short level = readShort(data);
                short jobLevel = readShort(data);
                vector.add(new MigrationCharacter(id, name, level, jobLevel));
            }
        }
        catch (IOException e) {
            ErrorLogger.log(e);
            e.printStackTrace();
        }
        return vector;
    }

    /**
     * Builds a Character from one migration status record. initialize and the setters run only
     * after every field has been read, so a read error returns a Character that was constructed
     * but never initialized.
     */
    public static Character loadMigrationCharacterStatus() {
        Character character = new Character();
        try {
            byte[] bytes = getMigrationCharacterStatusData();
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            DataInputStream data = new DataInputStream(byteStream);
            
            int level = readInt(data);
            String name = TextUtil.convert(readString(data), 0);
            int exp = readInt(data);
            int maxHp = readInt(data);
            int maxSp = readInt(data);
            int hp = readInt(data);
            short str = readShort(data);
            short vit = readShort(data);
            short dex = readShort(data);
            short intelligence = readShort(data);
            short luck = readShort(data);
            
            character.initialize();
            character.setLevel(level);
            character.setType(1, 0);
            // setStatus takes its arguments in a different order from the stream, with dex first,
            // then str and vit, then the int fields, and luck last. Intelligence is set
            // separately.
            character.setStatus(dex, str, vit, exp, maxHp, maxSp, hp, luck);
            character.setName(name);
            character.setIntelligence(intelligence);
            
            data.close();
            byteStream.close();
        }
        catch (IOException e) {
            ErrorLogger.log(e);
        }
        return character;
    }

    /**
     * Returns storage entries of int id, raw string name and int slot count. A null buffer gives
     * an empty vector. A read error keeps the entries read before it.
     */
    public static Vector<MigrationStorage> loadMigrationStorageList() {
        Vector<MigrationStorage> vector = new Vector<>();
        try {
            byte[] bytes = getMigrationStorageListData();
            if (bytes == null) {
                return vector;
            }
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            DataInputStream data = new DataInputStream(byteStream);
            int count = readInt(data);
            for (int i = 0; i < count; i++) {
                int id = readInt(data);
                String name = readString(data);
                int slots = readInt(data);
                vector.add(new MigrationStorage(id, name, slots));
            }
        }
        catch (IOException e) {
            ErrorLogger.log(e);
            e.printStackTrace();
        }
        return vector;
    }

    /**
     * Reads migration storage items. Each record has int item id, int instance id, byte location,
     * short slot, two int inlay ids, short added value, short refine, byte unidentified flag and
     * short extra value. All of them are read before the definition check, so a skipped item does
     * not shift later records. Any exception returns the items collected so far.
     */
    public static Vector<ItemInstance> loadMigrationStorageItems() {
        Vector<ItemInstance> vector = new Vector<>();
        try {
            byte[] bytes = getMigrationStorageItemData();
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            DataInputStream data = new DataInputStream(byteStream);
            int count = readInt(data);
            
            for (int i = 0; i < count; i++) {
                int itemID = readInt(data);
                int instanceID = readInt(data);
                byte locationID = readByte(data);
                short slot = readShort(data);
                int[] inlayIDs = new int[2];
                for (int j = 0; j < inlayIDs.length; j++) {
                    inlayIDs[j] = readInt(data);
                }
                short added = readShort(data);
                short refineValue = readShort(data);
                byte isUnidentifiedFlag = readByte(data);
                short extraValue = readShort(data);
                
                ItemInstance item = new ItemInstance(itemID, instanceID, locationID, slot);
                item.setExtraValue(extraValue);
                ItemInfo itemDef = loadItem(itemID);
                if (itemDef == null) {
                    continue;
                }
                item.setName(itemDef.name);
                item.setIconId(itemDef.iconId);
                item.setBillingType(itemDef.billingType);
                item.setRarity(itemDef.rarity);
                
                // Inlays, refine and the unidentified flag apply only to items that do not stack.
                // The added value can also be set on stackable items when the item reports one.
                if (!item.isStackable()) {
                    item.setInlays(inlayIDs);
                    item.setAddedValue(added);
                    item.setRefineValue(refineValue);
                    item.setUnidentified(isUnidentifiedFlag);
                }
                if (item.hasAddedValue()) {
                    item.setAddedValue(added);
                }
                
                // stacks above 99 are split into several entries
                if (!item.isStackable() || item.getCount() <= 99) {
                    vector.add(item);
                } else {
                    // The original item keeps the remainder. For example, a count of 250 produces
                    // entries of 99 and 99, followed by the original with 52.
                    while (item.getCount() > 99) {
                        ItemInstance clone = item.copy();
                        clone.setCount((short)99);
                        item.setCount((short)(item.getCount() - 99));
                        vector.add(clone);
                    }
                    vector.add(item);
                }
            }
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
        return vector;
    }

    /**
     * Reads exactly six shorts as production skill values. The shorts are sign-extended when
     * widened, so 0xFFFF becomes -1. A failure returns whatever was read before it, which can be
     * fewer than six.
     */
    public static Vector<Integer> loadProductSkills() {
        Vector<Integer> vector = new Vector<>();
        try {
            byte[] bytes = getProductSkillData();
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            DataInputStream data = new DataInputStream(byteStream);
            for (int i = 0; i < 6; i++) {
                vector.add((int)readShort(data));
            }
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
        return vector;
    }

    /**
     * Reads a production result as three header ints followed by three counted sections: produced
     * items (id, amount), queue entries (id, queue) and smelt entries (id, flag, amount). The
     * sections must be read in this order. An exception returns the partly filled result.
     */
    public static ProductResult loadProductResult() {
        ProductResult productResult = new ProductResult();
        try {
            byte[] bytes = getProductResultData();
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            DataInputStream data = new DataInputStream(byteStream);
            
            productResult.resultType = readInt(data);
            productResult.gainedExp = readInt(data);
            productResult.skillLevel = readInt(data);
            
            int itemCount = readInt(data);
            for (int i = 0; i < itemCount; i++) {
                int itemID = readInt(data);
                int amount = readInt(data);
                productResult.addItem(itemID, amount);
            }
            
            itemCount = readInt(data);
            for (int i = 0; i < itemCount; i++) {
                int itemID = readInt(data);
                int queue = readInt(data);
                productResult.addQueue(itemID, queue);
            }
            
            itemCount = readInt(data);
            for (int i = 0; i < itemCount; i++) {
                int itemID = readInt(data);
                int isSmelt = readInt(data);
                int amount = readInt(data);
                productResult.addSmelt(itemID, isSmelt, amount);
            }
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
        return productResult;
    }

    /**
     * Same layout as loadProductResult, except that produced items also carry a slot byte and a
     * star byte and are merged by item id. Exceptions are not logged here and are shown only in
     * debug mode.
     */
    public static ProductResult loadProductResultSlotAndStar() {
        ProductResult productResult = new ProductResult();
        try {
            byte[] bytes = getProductResultDataSlotAndStar();
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            DataInputStream data = new DataInputStream(byteStream);
            
            productResult.resultType = readInt(data);
            productResult.gainedExp = readInt(data);
            productResult.skillLevel = readInt(data);
            
            int slotCount = readInt(data);
            SparseArray<ProductResult.Slot> slots = new SparseArray<>();
            for (int i = 0; i < slotCount; i++) {
                int itemID = readInt(data);
                int amount = readInt(data);
                byte slot = readByte(data);
                byte star = readByte(data);
                
                // For a repeated item id only the amount is added, and the first record's slot and
                // star are kept. For example, (10, 2) then (10, 3) yields one slot for item 10
                // with amount 5.
                int index = slots.indexOfKey(itemID);
                if (index < 0) {
                    ProductResult.Slot newSlot = productResult.createSlot(itemID, amount, slot, star);
                    slots.append(itemID, newSlot);
                } else {
                    ProductResult.Slot existingSlot = slots.valueAt(index);
                    existingSlot.amount += amount;
                    slots.append(itemID, existingSlot);
                }
            }
            
            // SparseArray keeps its keys sorted, so slots are added in ascending item id order,
            // not in stream order.
            for (int i = 0; i < slots.size(); i++) {
                productResult.addSlot(slots.valueAt(i));
            }
            
            slotCount = readInt(data);
            for (int i = 0; i < slotCount; i++) {
                int itemID = readInt(data);
                int queue = readInt(data);
                productResult.addQueue(itemID, queue);
            }
            
            slotCount = readInt(data);
            for (int i = 0; i < slotCount; i++) {
                int itemID = readInt(data);
                int isSmelt = readInt(data);
                int amount = readInt(data);
                productResult.addSmelt(itemID, isSmelt, amount);
            }
        }
        catch (Exception e) {
            if (ClientConfig.getInstance().isDebugMode()) {
                ISFramework.showDebugMessage("ProductionResultData Exception@" + e.getMessage());
            }
        }
        return productResult;
    }

    /**
     * Returns true only when the record's flag byte is 1, after storing both stamp values. Any
     * other flag, and any exception, falls through to mark StampManager as loaded and return
     * false, so the manager counts as loaded even when no stamps were set.
     */
    public static Boolean loadStampData() {
        try {
            byte[] bytes = getStampData();
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            DataInputStream data = new DataInputStream(byteStream);
            
            short stamp1 = readShort(data);
            short stamp2 = readShort(data);
            byte validFlag = readByte(data);
            
            if (validFlag == 1) {
                StampManager.getInstance().setStamps(new int[]{stamp1, stamp2});
                return true;
            }
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
        
        if (!StampManager.getInstance().isLoaded()) {
            StampManager.getInstance().setLoaded(true);
        }
        return false;
    }

    /**
     * Replaces the charge island shop contents. The native int array holds a count at index 0,
     * followed by pairs of item id and price. For example, {2, 50010, 300, 120, 50} yields item
     * 50010 at 300 as a special item and item 120 at 50 as a stall item. The item lists are
     * cleared before the array is fetched.
     */
    public static void loadChargeIslandItems() {
        FieldMap.getInstance().clearItems();
        Vector<RegisteredItem> stallItems = new Vector<>();
        Vector<RegisteredItem> shopItems = new Vector<>();
        
        int[] chargeIslandData = getChargeIslandItemList();
        int count = chargeIslandData[0];
        int dataIndex = 1;
        
        for (int i = 0; i < count; i++) {
            int itemID = chargeIslandData[dataIndex];
            // The cast keeps only the low 16 bits, so a price of 40000 becomes -25536.
            short price = (short)chargeIslandData[dataIndex + 1];
            ItemInfo itemDef = loadIslandItem(itemID);
            RegisteredItem registeredItem = new RegisteredItem(itemID, 0, (byte)64, price);
            // The index moves past the pair before the definition check, so a skipped item does
            // not shift later pairs.
            dataIndex += 2;
            if (itemDef == null) {
                continue;
            }
            
            registeredItem.setItemId(itemID);
            registeredItem.setName(itemDef.name);
            registeredItem.setIconId(itemDef.iconId);
            registeredItem.setBuyPrice(itemDef.buyPrice);
            registeredItem.setSellPrice(itemDef.sellPrice);
            registeredItem.setBillingType(itemDef.billingType);
            registeredItem.setRarity(itemDef.rarity);
            registeredItem.setDescription(itemDef.description);
            registeredItem.setBaseItemId(itemDef.baseItemId);
            
            // Only in debug mode 1, an item whose base definition has billing type 2 and a name
            // other than the given string is reported with its name and base id, then left out of
            // both lists.
            if (DebugFlags.getMode() == 1) {
                ItemInfo realItemDef = loadItem(registeredItem.getBaseItemId());
                if (realItemDef != null && !realItemDef.name.equals("\u672a\u5b9f\u88c5") && realItemDef.billingType == 2) {
                    DebugLog.getInstance().addMessage(7, 0, "\u7121\u8ab2\u91d1\u30a2\u30a4\u30c6\u30e0\u304c\u8ab2\u91d1\u30a2\u30a4\u30c6\u30e0\u3068\u3057\u3066\u767b\u9332\u3055\u308c\u3066\u3044\u307e\u3059");
                    DebugLog.getInstance().addMessage(7, 0, realItemDef.name + "(" + registeredItem.getBaseItemId() + ")");
                    continue;
                }
            }
            
            // Items are listed only with a positive price. Ids from 50001 to 50100 inclusive go to
            // the special list, and all other ids go to the stall list.
            if (registeredItem.getPrice() > 0) {
                if (itemID > 50000 && itemID <= 50100) {
                    shopItems.add(registeredItem);
                } else {
                    stallItems.add(registeredItem);
                }
            }
        }
        
        FieldMap.getInstance().setItems(stallItems);
        FieldMap.getInstance().setSpecialItems(shopItems);
    }

    /**
     * Logs the island item count together with two native debug values. A new Exception is passed
     * so that the log records the caller's stack trace.
     */
    public static void logChargeIslandDebug() {
        int[] data = getChargeIslandItemList();
        int count = data[0];
        int comState = getDebugComState();
        int itemLen = getDebugChItemLen();
        
        ErrorLogger.logWithMessage(new Exception(), "IslChargeItem num = " + count + "  ComState = " + comState + "  itemLen = " + itemLen);
    }

    /**
     * Native methods are implemented in native code, and the meaning of their parameters is set on
     * the native side.
     */
    public static native void addBuyItem(int p0, int p1);

    public static native void addBuyItem2(int p0, int p1);

    public static native void addDesiredClientItem(int p0);

    public static native int addItemBag(int p0, int p1, int p2, short p3, short p4, short p5, byte p6, short p7, byte p8, int p9);

    public static native void addSellItem(int p0, int p1);

    /**
     * Holds three ints. The forced area change handler passes them to changeArea as first, second
     * and third.
     */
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

        /**
         * Returns null until setValues has been called with a non-null array.
         */
        public List<Short> getValues() {
            return this.values;
        }

        /**
         * A null array leaves the current list unchanged. Otherwise a new boxed list replaces it,
         * so the caller's array is not kept.
         */
        public void setValues(final short[] values) {
            if (values != null) {
                this.values = new ArrayList<Short>();
                for (final short value : values) {
                    this.values.add(value);
                }
            }
        }
    }

    public static class TargetSlot {
        public Character target;
        public short slot;

        /**
         * The slot starts at -1, meaning no slot has been chosen for the target yet.
         */
        public TargetSlot(final Character target) {
            this.target = target;
            this.slot = -1;
        }
    }

    private static class Info {
        public String name;
        public String label;
        public int count;
        public int level;
    }
}
