/*
 * Declares the native entry points into the game's native library, plus Java helpers that turn the
 * byte arrays those calls return into game objects. Each loader takes a byte array from a native
 * call, wraps it in a DataInputStream, and reads fields in a fixed order with readInt, readShort,
 * readByte and readString. The results go into shared singletons such as PlayerData, FieldMap,
 * MobManager, CramManager and DebugLog. The read order must match the native layout exactly,
 * because one misread field shifts every field after it.
 */
package com.galnenia.iruna_alpha.Native;
import android.util.Log;

import com.galnenia.iruna_alpha.DebugFlags;
import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.Globals;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.entity.Target;
import com.galnenia.iruna_alpha.field.FieldMap;
import com.galnenia.iruna_alpha.field.RegisteredItem;
import com.galnenia.iruna_alpha.item.CramManager;
import com.galnenia.iruna_alpha.item.FishItem;
import com.galnenia.iruna_alpha.item.Item;
import com.galnenia.iruna_alpha.item.ItemInfo;
import com.galnenia.iruna_alpha.item.PlayerData;
import com.galnenia.iruna_alpha.log.DebugLog;
import com.galnenia.iruna_alpha.mob.Mob;
import com.galnenia.iruna_alpha.mob.MobManager;
import com.galnenia.iruna_alpha.ui.InventoryUi;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 接続用クラス
 * 
 */
public class NativeConnection {
	private static String pendingMessage = "";

	/**
	 * Plain mutable holder for three ints, with public fields and no validation.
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

		public List<Short> getValues() {
			return values;
		}

		/**
		 * A null argument leaves the current list unchanged, so getValues returns null until the
		 * first non-null call. Each non-null call replaces the list with a fresh boxed copy; for
		 * example {3, 7} gives [3, 7].
		 */
		public void setValues(short[] shorts) {
			if (shorts != null) {
				values = new ArrayList<Short>();
				for (short value : shorts) {
					values.add(Short.valueOf(value));
				}
			}
		}
	}

	/**
	 * Pairs a Target with a slot number that stays -1 from construction until a caller assigns
	 * one.
	 */
	public static class TargetSlot {
		public Target target;
		public short slot;

		public TargetSlot(Target target) {
			this.target = target;
			this.slot = -1;
		}
	}

	/**
	 * Private record of name, label, count and level, with public fields and no behaviour.
	 */
	private static class Info {
		public String name;
		public String label;
		public int count;
		public int level;
	}

	/**
	 * Native declarations follow. Calls returning byte[] hand back packed records that Java code
	 * reads field by field, as the loaders further down do with getItemList and getBigMobUuid.
	 */
	public static native int getItemListinIslandState();

	public static native int getItemUseComState();

	public static native byte[] getJobCatalog();

	public static native int getLoginState();

	public static native byte[] getLogoutTimer();

	private static native byte[] getMailBody(int mailId, String mailKey);

	public static native byte[] getMailItem(int mailId, String mailKey);

	public static native short getMailItemColor(int mailId, String mailKey);

	public static native byte[] getMascotList();

	public static native int getMigrationCharacterConnect();

	private static native byte[] getMigrationCharacterList();

	public static native int getMigrationCharacterPoint();

	private static native byte[] getMigrationCharacterStatusData();

	public static native String getMigrationError();

	public static native int getMigrationState();

	public static native int getMigrationStorageConnect();

	private static native byte[] getMigrationStorageItemData();

	private static native byte[] getMigrationStorageListData();

	public static native int getMiniMailError();

	public static native int getMiniMailMax();

	private static native byte[] getMiniMailTitleList();

	public static native byte[] getMissionData();

	public static native int getMissionMaxNumber();

	public static native byte[] getMonster(int index);

	public static native void getMonsterAbnormalTime(int uuid);

	public static native byte[] getMonsterData();

	private static native byte[] getMonsterHyperMode();

	public static native byte[] getMonsterPosition();

	public static native byte[] getNoticeChatLog();

	public static native byte[] getOtherShelfItemListData();

	public static native byte[] getPartyInvite();

	public static native byte[] getPartyInviteNew();

	public static native byte[] getPartyList();

	public static native byte[] getPartyOnlyAreaBonusJob();

	public static native int getPartyOnlyAreaComState();

	public static native byte[] getPartyOnlyAreaInfo();

	public static native byte[] getPartyOnlyAreaNotice();

	public static native int getPartyOnlyOriginalAreaID();

	public static native byte[] getPartyOnlyReturnAreaInfo();

	private static native byte[] getPetAttackDamageData();

	private static native byte[] getPetDamageData();

	public static native byte[] getPetDropItem2();

	private static native byte[] getPetHealData();

	public static native int getPetHouseComState();

	private static native byte[] getPetHpMpChangeData();

	public static native int getPetHungryTime();

	public static native byte[] getPetListData();

	public static native int getPetNetState();

	public static native int getPetNewSkill();

	public static native byte[] getPetSkillName(int skillId);

	public static native int getPetState(int index);

	public static native int getPetStorageMax();

	public static native byte[] getPetTrainingResult();

	public static native int[] getPlanterObjDataList();

	public static native byte[] getPlayerFigure();

	public static native byte[] getPlayerProfile();

	public static native int getPrivateGuildPoint();

	private static native byte[] getProductDrawMaterialData(int recipeId);

	private static native byte[] getProductDrawSkillData(int recipeId);

	public static native int getProductGoodsID(int recipeId);

	public static native boolean getProductPlural(int recipeId);

	public static native int[] getProductProbability(int recipeId);

	private static native int getProductRecipe(int[] materials);

	private static native byte[] getProductRecipeData(int category, int level, int index);

	private static native byte[] getProductResultData();

	private static native byte[] getProductResultDataSlotAndStar();

	private static native byte[] getProductSkillData();

	public static native int getProductState();

	public static native boolean getProductType(int recipeId);

	public static native int getRecipeLevel(int recipeId);

	public static native int getRecycleResult();

	private static native byte[] getReleaseExpData();

	public static native int getReleaseQuotaRes();

	private static native byte[] getReleaseStatusData();

	public static native boolean getRelicCrystaDestoryGreatSuccessFlg();

	public static native byte[] getRelicCrystaItemList();

	public static native byte[] getRelicCrystaPuzzleData();

	public static native int getRelicCrystalDestoryPoint();

	public static native int getRelicGlassComState();

	public static native byte[] getRelicGlassInfo();

	public static native int getResurrectionTicketState();

	public static native int getResurrectionTicketUseCount(int ticketType);

	public static native int getResurrectionTicketUseResult();

	public static native int getSaveObjResult();

	public static native void getSavePoint();

	public static native byte[] getScoutGuildList();

	private static native byte[] getSealProduction();

	public static native byte[] getSealSearchItemData();

	public static native byte[] getSearchGuildList();

	public static native byte[] getSearchUserList();

	private static native byte[] getServerEventRequest();

	public static native byte[] getServerList();

	public static native byte[] getServerMessage();

	public static native byte[] getServerNotice();

	public static native byte[] getServerValue();

	public static native int getShopResult();

	public static native int getShopState();

	public static native byte[] getSkillExerciseNew();

	public static native byte[] getSkillList();

	public static native int getSkillState();

	public static native int getStallAllocation();

	public static native byte[] getStallDialogData();

	public static native int getStallDialogUpdateResult();

	public static native int getStallItemBuy();

	public static native int getStallMoneyResult();

	public static native byte[] getStallShelfInfoData();

	public static native byte[] getStallShelfInfoDataLongLong();

	public static native byte[] getStallShelfItemListData();

	public static native int getStallState(int type);

	public static native int getStallUpdateResult();

	public static native byte[] getStallVendorCompressSearchResult();

	public static native void getStallVendorSearchData(String keyword);

	public static native void getStallVendorSearchDataLimit(String keyword);

	public static native void getStallVendorSearchDataLimitWithItemID(int[] itemIds);

	public static native void getStallVendorSearchDataLimitWithStarAbility(int abilityId, int abilityLevel);

	public static native void getStallVendorSearchDataLimitWithStarAbilityAssignType(int abilityId, int abilityLevel, int assignType);

	public static native void getStallVendorSearchDataWithItemID(int[] itemIds);

	public static native void getStallVendorSearchDataWithStarAbility(int abilityId, int abilityLevel);

	public static native void getStallVendorSearchDataWithStarAbilityAssignType(int abilityId, int abilityLevel, int assignType);

	public static native byte[] getStallVendorSearchResult();

	public static native int getStallVendorSearchState();

	private static native byte[] getStampData();

	public static native byte[] getStartPoint();

	public static native int getStateApplyCancel();

	public static native int getStateApplyUserList();

	public static native int getStateCharaProfile();

	public static native int getStateGuildAcceptApply();

	public static native int getStateGuildProfile();

	public static native int getStateGuildProfileLock();

	public static native int getStateGuildRejectApply();

	public static native int getStateGuildRenameDataList();

	public static native int getStatePlayerProfile();

	public static native int getStateScoutCancel();

	public static native int getStateScoutGuildList();

	public static native int getStateSearchGuildList();

	public static native int getStateSearchUserList();

	public static native int getStateUserAcceptScout();

	public static native int getStateUserRejectScout();

	public static native int getStateWaitApplyList();

	public static native int getStateWaitScoutList();

	public static native int getStorageAllSize();

	public static native void getStorageItem(int storageId, int uuid, int count);

	private static native int[] getStorageItemDB();

	private static native String getStorageItemDBComment();

	private static native String getStorageItemDBName();

	public static native byte[] getStorageItemData(int storageId);

	public static native void getStorageItemList(int storageId);

	public static native void getStorageList();

	public static native int getStorageMaxNum();

	public static native String getStorageName(int storageId);

	public static native float getStorageProgress();

	public static native int getStorageSize(int storageId);

	public static native int getStrengthAndCreateItemConnectState();

	public static native int getStrengthAndCreateItemResult();

	public static native byte[] getStrengthAndCreateItemResultItem();

	public static native int getSuspensionPassiveSkillComState();

	public static native byte[] getSynthesisItemInfo();

	private static native byte[] getTradeOtherItemList();

	public static native int[] getTradeState();

	public static native byte[] getTransformItemListFromNative();

	public static native void getTreasure(int treasureId);

	public static native int[] getTreasurePos();

	public static native int[] getTreasureRes();

	public static native int getTreasureState();

	public static native void getTreasureStateReset();

	public static native int getUserAcceptScout();

	public static native short getUserJob();

	public static native byte[] getUserStatus();

	public static native int[] getUserTmpStatus();

	public static native void getUserTransform(int transformId);

	public static native int getVendorItemBuyState();

	public static native void getVicinageAbnormalTime(int uuid);

	public static native byte[] getVicinageMascot();

	public static native byte[] getVicinagePosition();

	public static native byte[] getWaitApplyList();

	public static native byte[] getWaitApplyUuidList();

	public static native byte[] getWaitScoutList();

	public static native byte[] getWaitScoutUuidList();

	public static native int[] getWarpArea();

	public static native byte[] getWarpPosition();

	public static native byte[] getblacklistFull();

	public static native byte[] getblacklistList();

	public static native byte[] getclientDataBin(int dataId);

	public static native boolean getguildHomeMiniGameJudge();

	public static native byte[] getguildHomeMiniGameParticipant();

	public static native short getguildHomeMiniGamePlayerChoiceRuna();

	public static native int getguildHomeMiniGamePlayerParentChoiceRuna();

	public static native int getguildHomeMiniGameRank();

	public static native int getguildHomeMiniGameRoomNextParent();

	public static native int getguildHomeMiniGameRoomParent();

	public static native int getislandChargeItemState();

	public static native int getislandError();

	public static native byte[] getislandListfromNative();

	public static native int[] getislandObj();

	public static native int getislandPointState();

	public static native int getislandState();

	public static native int groupAgencyClientItem(int groupId, int itemId);

	public static native void groupDesiredSetItem(int groupId, int itemId, int uuid, short amount, short durability,
			short enchant, byte grade, short charge, byte flag, int slot1, int slot2);

	public static native int groupRewardSetItem(int groupId, int itemId);

	public static native int groupSetItemFlagList(int groupId);

	public static native void guildAssignment(int charaId);

	public static native void guildChangeAuthority(int charaId, char authority);

	public static native void guildCreate(String guildName);

	public static native void guildDissolution();

	public static native void guildDissolutionNew(String input);

	public static native int guildHomeMiniGameGetChangeFlag();

	public static native void guildInvite(int charaId);

	public static native void guildInviteNew(int charaId);

	public static native void guildJoin(int guildId);

	public static native void guildKick(int charaId);

	public static native void guildLaterJoin(int guildId);

	public static native void guildList();

	public static native void guildNotJoin(int guildId);

	public static native void guildPromote();

	public static native void guildRemove();

	public static native int guildSkillCheckGuildStorageStatus();

	public static native void guildSkillCloseGuildStorage();

	public static native void guildSkillDepositGuildStorageItem(int uuid, int count);

	public static native int guildSkillGetChangeFlag();

	public static native void guildSkillGetGuildStorageList();

	public static native void guildSkillLevelUpSkill(int skillId, int level, int points, int money);

	public static native void guildSkillResetSkill();

	public static native void guildSkillSetPortal();

	public static native void guildSkillUsePortal();

	public static native void guildSkillUseRationing();

	public static native void guildSkillWithdrawGuildStorageItem(int uuid, int count);

	/** アイテム詳細取得
	 * @param item アイテムID
	 * @return 詳細情報
	 */
	public static FishItem loadFishItem(int item) {
		ByteArrayInputStream in = null;
		DataInputStream dis = null;
		byte[] bs = null;
		FishItem info = null;

		try {
			// A null array from the native side means no record for this id, so the method returns
			// null before any stream is built.
			bs = NativeConnection.getDBFishItem(item);
			if (bs == null) {
				return null;
			}
			in = new ByteArrayInputStream(bs);
			dis = new DataInputStream(in);
			info = new FishItem();

			// The native record is read in the order id, name, category, rank, minSize, maxSize,
			// price, exp, rarity, description. Any change on the native side must be mirrored
			// here, or later fields pick up the wrong bytes.
			info.id = NativeConnection.readInt(dis);
			info.name = NativeConnection.readString(dis);
			info.category = NativeConnection.readInt(dis);
			info.rank = NativeConnection.readInt(dis);
			info.minSize = NativeConnection.readInt(dis);
			info.maxSize = NativeConnection.readInt(dis);
			info.price = NativeConnection.readInt(dis);
			info.exp = NativeConnection.readInt(dis);
			info.rarity = NativeConnection.readInt(dis);
			info.description = NativeConnection.readString(dis);


			dis.close();
			in.close();
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.log(e);
			return null;
		}

	}

	public static String readString(DataInputStream dis) throws IOException {
		// The string is prefixed with its length in bytes, read through the same readInt helper as
		// other numeric fields.
		int len = readInt(dis);
		// A length of zero or less returns an empty string, and only the length field is consumed.
		if (len < 1) {
			return "";
		}
		byte[] buf = new byte[len];
		dis.read(buf);
		// The bytes are decoded as UTF-8, so the length counts bytes, not characters; a two-byte
		// character needs a length of 2.
		return new String(buf, "utf8");
	}


	public static void loadBigMobUuid() {
		try {
			// A null result makes the ByteArrayInputStream constructor throw, and that exception
			// lands in the catch below, so nothing is removed.
			byte[] bs = NativeConnection.getBigMobUuid();
			ByteArrayInputStream in = new ByteArrayInputStream(bs);
			DataInputStream dis = new DataInputStream(in);
			Mob mob = null;

			// Unlike the other loaders, this one uses DataInputStream's own readInt, which reads 4
			// bytes big-endian, for both the count and each uuid.
			int len = dis.readInt();
			for (int i = 0; i < len; i++) {
				int uuid = dis.readInt();
				// For each uuid, removeMob runs first. updateStatus runs only if getMob still
				// returns a mob for that uuid afterwards.
				MobManager.getInstance().removeMob(uuid);
				mob = MobManager.getInstance().getMob(uuid);
				if (mob != null) {
					mob.updateStatus();
				}
			}
		} catch (Exception e) {
			// Failures are reported only at debug level 1; at any other level they are dropped
			// silently.
			if (DebugFlags.getLevel() == 1) {
				ISFramework.log("getBigMobUuidFromNative " + e);
			}
		}
	}


	public static native void houseAdd(int objectId, short x, short y);


	public static native void houseIn(int islandId, int houseId);


	public static native void houseOut(int islandId);


	/**
	 * Reads one item record with the same layout as the getItemList entries: itemId, uuid,
	 * category, count, two slot ints, durability, enchant, grade, charge. Every field is consumed
	 * even when it is not applied, so the stream stays aligned for the next record.
	 */
	public static Item readItem2(DataInputStream dis) throws IOException {
		int itemId = NativeConnection.readInt(dis);
		int uuid = NativeConnection.readInt(dis);
		byte category = NativeConnection.readByte(dis);
		short count = NativeConnection.readShort(dis);
		int[] slots = new int[2];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = NativeConnection.readInt(dis);
		}
		short durability = NativeConnection.readShort(dis);
		short enchant = NativeConnection.readShort(dis);
		byte grade = NativeConnection.readByte(dis);
		short charge = NativeConnection.readShort(dis);
		// The raw category from the record is used at construction, and the catalog category from
		// loadItem replaces it when catalog data exists.
		Item item = new Item(itemId, uuid, category, count);


		ItemInfo info = loadItem(itemId);
		if (info != null) {
			item.setName(info.name);
			item.setWeight(info.weight);
			item.setCategory(info.category);
			item.setPrice(info.price);
			item.setLevel(info.level);
		}
		// Unbound items take slots, durability, enchant, grade and charge from the record, and
		// their count is forced to 1 whatever the record says. Bound items keep the record's count
		// instead.
		if (!item.isBound()) {
			item.setSlots(slots);
			item.setDurability(durability);
			item.setEnchant(enchant);
			item.setGrade(grade);
			item.setCount(1);
			item.setCharge(charge);
		} else {
			item.setCount(count);
		}
		// Equipped items get durability again, which covers a bound item that is also equipped,
		// since the branch above skipped durability for bound items.
		if (item.isEquipped()) {
			item.setDurability(durability);
		}
		return item;

	}

	public static String getAreaName(int areaId) {
		ByteArrayInputStream in = null;
		DataInputStream dis = null;
		byte[] bs = null;
		// The result starts as an empty string, so a read failure returns "" while a null native
		// array returns null. Callers see two different values for a missing name.
		String areaName = "";
		try {
			// The area record holds only a length-prefixed name, read by readString.
			bs = NativeConnection.GetDBAreaName(areaId);
			if (bs == null) {
				return null;
			}
			in = new ByteArrayInputStream(bs);
			dis = new DataInputStream(in);

			areaName = readString(dis);
			dis.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.log(e);

		}

		return areaName;
	}


	/**
	 * Rebuilds the player's inventory from the native item list. It keeps per-uuid counts from the
	 * previous list, logs lock and unlock changes, then checks the second section of the payload
	 * against PlayerData.
	 */
	public static void loadItemList() {
		try {
			// This snapshot of type-6 items must be taken before clear(), because it is the only
			// copy of the old state used below for lock comparison and count carry-over.
			Vector<Item> cramList = PlayerData.getInstance().getItemsByType(6);
			PlayerData.getInstance().clear();
			byte[] bs = NativeConnection.getItemList();
			ByteArrayInputStream in = new ByteArrayInputStream(bs);
			DataInputStream dis = new DataInputStream(in);

			int count = NativeConnection.readInt(dis);
			// Each entry has the same layout as readItem2, but it is parsed inline so catalog
			// values come from loadItem rather than from the record.
			for (int i = 0; i < count; i++) {
				int itemId = NativeConnection.readInt(dis);
				int uuid = NativeConnection.readInt(dis);
				byte category = NativeConnection.readByte(dis);
				short amount = NativeConnection.readShort(dis);
				int[] slots = new int[2];
				for (int j = 0; j < slots.length; j++) {
					slots[j] = NativeConnection.readInt(dis);
				}
				short durability = NativeConnection.readShort(dis);
				short enchant = NativeConnection.readShort(dis);
				byte grade = NativeConnection.readByte(dis);
				short charge = NativeConnection.readShort(dis);
				Item item = new Item(itemId, uuid, category, amount);

				// Items with no catalog entry are still read in full to keep the stream aligned,
				// but they are never added to PlayerData.
				ItemInfo info = loadItem(itemId);
				if (info != null) {
					item.setPrimaryValue(info.primaryValue);
					item.setSecondaryValue(info.secondaryValue);
					item.setCategory(info.category);
					item.setCharge(charge);
					// The slot, durability, enchant and grade values from the record apply only to
					// unbound items; bound items keep whatever the Item constructor set.
					if (!item.isBound()) {
						item.setSlots(slots);
						item.setDurability(durability);
						item.setEnchant(enchant);
						item.setGrade(grade);
					}

					if (item.isEquipped()) {
						item.setDurability(durability);
					}

					// Carry the lock state and count over from the previous list
					Iterator<Item> iterator = cramList.iterator();
					while (iterator.hasNext()) {
						Item temp = iterator.next();
						// Serials are matched against the snapshot, and only the first match is
						// used. A newly locked item logs the lock message, a newly unlocked one
						// logs the unlock message, and an unchanged item logs nothing.
						if (temp.getSerial() == uuid) {
							if ((!temp.isLocked()) && (item.isLocked() == true)) {
								String message = String.format(ISFramework.getString("format_native_lock"), info.name);
								DebugLog.getInstance().addMessage(7, 0, message);
							} else if ((temp.isLocked()) && (item.isLocked() == false)) {
								String message = String.format(ISFramework.getString("format_native_unlock"), info.name);
								DebugLog.getInstance().addMessage(7, 0, message);
							}
							// The count from the old list overrides the amount just read for any
							// uuid already present. A new uuid keeps the amount from the record.
							item.setCount(temp.getCount());
							break;
						}
					}

					PlayerData.getInstance().addItem(item);
				}
			}

			// After the items comes a second section: a count, then a pair of ints (uuid, number)
			// for each entry.
			int cramCount = NativeConnection.readInt(dis);

			// CramManager is switched on or off only in island mode 1; in other modes its enabled
			// state is left as it was.
			if (Globals.islandMode == 1) {
				if (cramCount > 0) {
					CramManager.getInstance().setEnabled(true);
				} else {
					CramManager.getInstance().setEnabled(false);
				}
			}

			for (int i = 0; i < cramCount; i++) {
				int uuid = NativeConnection.readInt(dis);
				int cramNum = NativeConnection.readInt(dis);
				// Entries whose uuid and number no longer match an item in PlayerData are dropped
				// through removeItemFromCramList. For example, a pair (42, 3) is removed unless
				// hasItem(42, 3) holds.
				if (!PlayerData.getInstance().hasItem(uuid, cramNum)) {
					NativeConnection.removeItemFromCramList(uuid);
				}
			}

			// If the second section has entries but no item matches findItems(6, 26), the player
			// is told, items are reset and reloaded, and the cram list is emptied.
			if (cramCount > 0) {
				if (PlayerData.getInstance().findItems(6, 26).size() == 0) {
					DebugLog.getInstance().addMessage(8, 0, ISFramework.getString("native_cant_get_item_exchange"));
					PlayerData.getInstance().resetItems();
					PlayerData.getInstance().reload();
					PlayerData.getInstance().getCramList().clear();
				}
			}

			dis.close();
			in.close();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		// The inventory UI is refreshed outside the try, so it runs even after a parse failure,
		// showing whatever PlayerData holds at that point.
		InventoryUi.getInstance().refresh();
	}


	public static native void importMigrationCharacter(String characterKey, short str, short vit, short agi, short intl, short dex, short mnd);


	public static native void importMigrationStorage(int storageId);


	private static native void initStorageDepositList();


	private static native void initStorageWithdrawList();


	public static native void initializePet();


	public static native boolean isInvalidPassiveSkill(int skillId);


	public static native int isRequestGuildMemberAuthorityConnection();


	public static native void islandAddIsland(short islandNo, int itemId);


	public static native void islandDestruct(short islandNo);


	public static native void islandFirstLoginSave(short islandNo);


	public static native int islandGetChargeIslandItemServer();


	public static native int islandGetOtherList(char sortType, short page);


	public static native byte[] islandGetOtherListfromCus();


	public static native int islandGetSetting();


	public static native byte[] islandGetSettingData();


	public static native void islandHouseSaveObj(int[] objects);


	public static native int islandLogin(int islandId, int ownerId, String ownerName);


	public static native void islandMove(int islandId);


	public static native int islandSaveObj(int[] objects);


	public static native int islandSaveSetting(short[] settings, String name, String comment);


	public static native void itemUse(int uuid);


	public static int getAreaMode(int areaId) {
		int areamode;
		try {
			// Any exception from the native lookup gives -1, and the error is logged both to the
			// debug log and through addLog.
			areamode = GetDBAreaMode(areaId);
		} catch (Exception e) {
			if (DebugFlags.getLevel() == 1) {
				Log.i("mytest", "Err GetAreaTypeFromDB: " + e);
			}
			addLog("Err: " + e);
			areamode = -1;
		}
		return areamode;
	}


	/**
	 * Rebuilds FieldMap from the same native item list, keeping only items that have island data
	 * and whose regular catalog category is 2.
	 */
	public static void loadFilteredItemList() {
		try {
			// The map is cleared first, so a parse failure partway through leaves only the entries
			// added before it.
			FieldMap.getInstance().clear();
			byte[] bs = NativeConnection.getItemList();
			ByteArrayInputStream in = new ByteArrayInputStream(bs);
			DataInputStream dis = new DataInputStream(in);

			int count = NativeConnection.readInt(dis);
			for (int i = 0; i < count; i++) {
				int itemId = NativeConnection.readInt(dis);
				int uuid = NativeConnection.readInt(dis);
				byte category = NativeConnection.readByte(dis);
				short amount = NativeConnection.readShort(dis);
				int[] slots = new int[2];
				for (int j = 0; j < slots.length; j++) {
					slots[j] = NativeConnection.readInt(dis);
				}
				// Durability, enchant and grade are read only to keep the stream aligned; a
				// registered item does not store them.
				NativeConnection.readShort(dis);
				NativeConnection.readShort(dis);
				NativeConnection.readByte(dis);
				short charge = NativeConnection.readShort(dis);
				RegisteredItem item = new RegisteredItem(itemId, uuid, category, amount);
				// Two lookups are needed. The island entry supplies the values stored on the item,
				// while the regular entry decides whether the item is kept at all.
				ItemInfo info = loadIslandItem(itemId);
				if (info != null) {
					ItemInfo itemInfo = loadItem(itemId);
					if (itemInfo != null && itemInfo.category == 2) {
						item.setPrimaryValue(info.primaryValue);
						item.setSecondaryValue(info.secondaryValue);
						item.setCategory(info.category);
						item.setCharge(charge);
						// Each kept item is added with the second argument 1.
						FieldMap.getInstance().addItem(item, 1);
					}
				}
			}

			dis.close();
			in.close();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Reads an item id and one following byte, the byte being skipped, then reports the item
	 * through DebugLog.
	 */
	private static void reportUnknownItem(DataInputStream dis) throws IOException {
		String message;
		int itemID = NativeConnection.readInt(dis);
		NativeConnection.readByte(dis);
		ItemInfo info = loadItem(itemID);
		// Items with no catalog entry produce no message at all.
		if (info != null) {
			try {
				// A catalog name equal to this literal is logged as an error along with
				// PlayerData's debug info, and the player sees no message.
				if (info.name.equals("未実装")) {
					ErrorLogger.log(new Exception(), "ierr:" + itemID + "," + PlayerData.getInstance().getDebugInfo());
					return;
				}
			} catch (Exception e) {
				ErrorLogger.log(e, "ierr exception");
				return;
			}
			// In the normal case the name is wrapped in angle brackets and inserted into the
			// localized format string.
			message = String.format(ISFramework.getString("format_native_get"), "<" + info.name + ">");
			DebugLog.getInstance().addMessage(11, 0, message);
		}
	}

	public static native void joinguildHomeMiniGame(int roomId, int seat);

}
