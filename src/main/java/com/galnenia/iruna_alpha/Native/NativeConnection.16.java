/*
 * Connects the Java game code to a native layer. Most members are native declarations that send
 * requests to the server or set per-feature state, and a few Java methods decode byte arrays from
 * native calls into game objects, buff lists and combat log messages. Each decoder wraps the bytes
 * in a DataInputStream and reads fields in a fixed order, so that order must match the order in
 * which the native side writes them. Decoders log failures through ErrorLogger instead of
 * throwing. The static connectionState is read by getConnectionState and isConnected. Three small
 * nested helpers sit at the end: a three-int holder, a countdown timer driven by frame deltas, and
 * a list of boxed shorts.
 */
package com.galnenia.iruna_alpha.Native;

import android.util.Log;

import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.TimeUtil;
import com.galnenia.iruna_alpha.data.BuffEntry;
import com.galnenia.iruna_alpha.data.BuffManager;
import com.galnenia.iruna_alpha.data.IslandMonster;
import com.galnenia.iruna_alpha.data.Mascot;
import com.galnenia.iruna_alpha.game.ClientConfig;
import com.galnenia.iruna_alpha.mob.Mob;
import com.galnenia.iruna_alpha.mob.MobManager;
import com.galnenia.iruna_alpha.ui.DamageDisplay;
import com.galnenia.iruna_alpha.ui.DebugLog;
import com.galnenia.iruna_alpha.ui.HateLogger;
import com.galnenia.iruna_alpha.ui.SkillEffectManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NativeConnection {
	/**
	 * isConnected reports true only while this holds 0, which is also its starting value.
	 */
	private static int connectionState = 0;
	private static String pendingMessage = "";

	public static int getConnectionState() {
		return connectionState;
	}

	/**
	 * The monster is created before the try block, so the caller always gets a non-null object. If
	 * decoding fails partway, the fields read so far keep their values and the rest keep whatever
	 * IslandMonster starts them with.
	 */
	public static IslandMonster loadIslandMonster(int zoneId) {
		IslandMonster monster = new IslandMonster();
		try {
			// No null check is made here. A null array makes the ByteArrayInputStream constructor
			// throw NullPointerException, which is caught below, so an untouched monster is
			// returned.
			byte[] data = getIslandMonsterData(zoneId);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			// The name comes first, followed by fourteen ints in exactly this sequence. Each read
			// is positional, so reordering or dropping one shifts every value after it.
			monster.name = readString(dis);
			monster.level = readInt(dis);
			monster.hp = readInt(dis);
			monster.attack = readInt(dis);
			monster.defense = readInt(dis);
			monster.magicAttack = readInt(dis);
			monster.magicDefense = readInt(dis);
			monster.hit = readInt(dis);
			monster.flee = readInt(dis);
			monster.critical = readInt(dis);
			monster.attackSpeed = readInt(dis);
			monster.castSpeed = readInt(dis);
			monster.exp = readInt(dis);
			monster.money = readInt(dis);
			monster.dropGroup = readInt(dis);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return monster;
	}

	/**
	 * Unlike loadIslandMonster, this returns null both when no data comes back and when any read
	 * fails, so callers must handle null.
	 */
	public static Mascot loadMascotData(int mascotId) {
		try {
			byte[] data = getDBMascot(mascotId);
			if (data == null) {
				return null;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			// The Mascot is built only after the data is known to be present, so a null result
			// never carries partly filled fields.
			Mascot mascot = new Mascot();
			mascot.id = readInt(dis);
			mascot.imageId = readInt(dis);
			mascot.rarity = readInt(dis);
			dis.close();
			bais.close();
			return mascot;
		} catch (Exception e) {
			ErrorLogger.log(e);
			// The debug log is written in addition to ErrorLogger, and only when debug mode is on.
			if (ClientConfig.getInstance().isDebugMode()) {
				Log.d("mascot", "マスコットDB取得:ERROR");
			}
		}
		return null;
	}

	/**
	 * The data holds two sections, each led by an int count. The first has one record per timed
	 * buff: a short id, an int packed level and stage, an int duration in seconds, and an int
	 * infinity flag. The second has one short skill id per entry. BuffManager is refreshed once,
	 * after both sections are added.
	 */
	public static void loadBuffList() {
		try {
			byte[] data = getBuffList();
			if (data == null) {
				return;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			BuffManager buffMgr = BuffManager.getInstance();
			int buffCount = readInt(dis);
			// A zero or negative count skips the loop, and reading continues with the next
			// section.
			for (int i = 0; i < buffCount; ++i) {
				short ruid = readShort(dis);
				int levelStage = readInt(dis);
				// The seconds from the stream become milliseconds, and the 1000L makes the
				// multiplication long so a large second count cannot overflow int. For example, 90
				// becomes 90000.
				long leftTime = 1000L * readInt(dis);
				// Only the exact value 1 marks the buff as infinite in addDuffs's second argument
				// below. Any other value, including 2, is treated as finite.
				int infinity = readInt(dis);
				// level and stage are packed as level * 100 + stage
				int level = levelStage / 100;
				int stage = levelStage % 100;
				BuffEntry buff = new BuffEntry(ruid, level, stage, leftTime);
				buffMgr.addBuff(buff, infinity == 1);
			}
			// buffCount is reused for the second section's count, which begins directly after the
			// last timed record.
			buffCount = readInt(dis);
			for (int i = 0; i < buffCount; ++i) {
				short skillId = readShort(dis);
				// Skill buffs carry no level, stage or remaining time, so all three are passed as
				// zero.
				BuffEntry buff = new BuffEntry(skillId, 0, 0, 0);
				buffMgr.addSkillBuff(buff);
			}
			// If an exception interrupts either loop, refresh is skipped, but the buffs already
			// added stay in BuffManager.
			buffMgr.refresh();
			dis.close();
			bais.close();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLogger.log(e);
		}
	}

	/**
	 * Reads a mob id and an ailment bitmask, looks the mob up in MobManager, and falls back to
	 * loadMob. If neither finds it, the method returns after consuming both ints, so the caller's
	 * stream position is the same either way. Each set bit that is tested logs its own message, so
	 * a mask of 0x3 logs the poison message and then the paralysis message. Bits not tested here,
	 * such as 0x80 through 0x800, produce nothing.
	 */
	private static void showStatusAilments(DataInputStream dis) throws IOException {
		int mobReuid = readInt(dis);
		int detail = readInt(dis);
		Mob mob = MobManager.getInstance().findMob(mobReuid);
		if (mob == null) {
			mob = loadMob(mobReuid);
		}
		if (mob == null) {
			return;
		}
		String mobName = mob.getName();
		// message only ever holds the most recent text. Each branch logs its message immediately,
		// so nothing depends on its final value.
		String message = null;
		if ((detail & 0x1) != 0) {
			message = mobName + ISFramework.getString("native_state_poizen");
			DebugLog.getInstance().addMessage(10, 0, message);
		}
		if ((detail & 0x2) != 0) {
			message = mobName + ISFramework.getString("native_state_paralysis");
			DebugLog.getInstance().addMessage(10, 0, message);
		}
		// Burn (0x20) is tested before stun (0x8), darkness (0x10) and drain (0x4), so messages
		// appear in this code order, not in bit-value order.
		if ((detail & 0x20) != 0) {
			message = mobName + ISFramework.getString("native_state_burned");
			DebugLog.getInstance().addMessage(10, 0, message);
		}
		if ((detail & 0x8) != 0) {
			message = mobName + ISFramework.getString("native_state_stan");
			DebugLog.getInstance().addMessage(10, 0, message);
		}
		if ((detail & 0x10) != 0) {
			message = mobName + ISFramework.getString("native_state_dark");
			DebugLog.getInstance().addMessage(10, 0, message);
		}
		if ((detail & 0x4) != 0) {
			message = mobName + ISFramework.getString("native_state_drain");
			DebugLog.getInstance().addMessage(10, 0, message);
		}
		if ((detail & 0x40) != 0) {
			message = mobName + ISFramework.getString("native_state_freeze");
			DebugLog.getInstance().addMessage(10, 0, message);
		}
		if ((detail & 0x1000) != 0) {
			message = mobName + ISFramework.getString("native_state_enervation");
			DebugLog.getInstance().addMessage(10, 0, message);
		}
		if ((detail & 0x2000) != 0) {
			message = mobName + ISFramework.getString("native_state_dizziness");
			DebugLog.getInstance().addMessage(10, 0, message);
		}
		if ((detail & 0x4000) != 0) {
			message = mobName + ISFramework.getString("native_state_bleed");
			DebugLog.getInstance().addMessage(10, 0, message);
		}
		if ((detail & 0x8000) != 0) {
			message = mobName + ISFramework.getString("native_state_terror");
			DebugLog.getInstance().addMessage(10, 0, message);
		}
	}

	/**
	 * Always reads all five ints (mob id, bitmask, poison, burn and drain amounts) before looking
	 * at any bit, so the stream advances by the same amount whatever the mask holds or whether the
	 * mob is found. Poison and burn are shown on the mob and drain is shown on the player. Stun,
	 * paralysis and darkness only log text, and freeze also plays an effect.
	 */
	private static void showAilmentDamage(DataInputStream dis) throws IOException {
		int mobReuid = readInt(dis);
		int detail = readInt(dis);
		// The three amounts are read unconditionally, even when the matching bit is clear, because
		// each has a fixed slot in the data.
		int poison = readInt(dis);
		int burned = readInt(dis);
		int drain = readInt(dis);
		Mob mob = MobManager.getInstance().findMob(mobReuid);
		if (mob == null) {
			mob = loadMob(mobReuid);
		}
		if (mob == null) {
			return;
		}
		String mobName = mob.getName();
		String message = null;
		if ((detail & 0x1) != 0) {
			message = String.format(ISFramework.getString("format_native_poison_damage"), mobName, poison);
			DebugLog.getInstance().addMessage(10, 0, message);
			DamageDisplay.show(mob.getEntityId(), -1022846, poison, 0, (byte) 1);
			// The integer passed after the event type equals the ailment's bit value here and in
			// the burn and drain branches: 1, 32 and 4.
			HateLogger.getInstance().record(mobReuid, HateLogger.EventType.STATUS_AILMENT_DAMAGE, 1, false, poison);
		}
		if ((detail & 0x20) != 0) {
			message = String.format(ISFramework.getString("format_native_burning_damage"), mobName, burned);
			DebugLog.getInstance().addMessage(10, 0, message);
			DamageDisplay.show(mob.getEntityId(), -52686, burned, 0, (byte) 1);
			HateLogger.getInstance().record(mobReuid, HateLogger.EventType.STATUS_AILMENT_DAMAGE, 32, false, burned);
		}
		if ((detail & 0x8) != 0) {
			message = mobName + ISFramework.getString("native_in_stan");
			DebugLog.getInstance().addMessage(10, 0, message);
		}
		if ((detail & 0x4) != 0) {
			// The drain message is built before the number is displayed but is logged after it.
			// The display uses the player's own entity id, because drained HP goes to the player
			// and not to the mob.
			message = String.format(ISFramework.getString("format_native_drain_hp"), mobName, drain);
			DamageDisplay.show(ClientConfig.getInstance().getEntityId(), -16711936, drain, 0, (byte) 1);
			DebugLog.getInstance().addMessage(10, 0, message);
			HateLogger.getInstance().record(mobReuid, HateLogger.EventType.STATUS_AILMENT_DAMAGE, 4, false, drain);
		}
		if ((detail & 0x2) != 0) {
			message = mobName + ISFramework.getString("native_in_paralysis");
			DebugLog.getInstance().addMessage(10, 0, message);
		}
		if ((detail & 0x10) != 0) {
			message = mobName + ISFramework.getString("native_in_dark");
			DebugLog.getInstance().addMessage(10, 0, message);
		}
		if ((detail & 0x40) != 0) {
			message = mobName + ISFramework.getString("native_in_freeze");
			DebugLog.getInstance().addMessage(10, 0, message);
			// The player's entity id is passed as both the source and the target of the effect, so
			// the effect plays on the player even though the message names the mob.
			SkillEffectManager.getInstance().play(7015, 9, 1, ClientConfig.getInstance().getEntityId(), ClientConfig.getInstance().getEntityId(), 0.0f);
		}
	}

	public static native int setclientDataBin(byte[] data);

	/**
	 * Compares against 0 only. Callers that need to tell apart other states must use
	 * getConnectionState.
	 */
	public static boolean isConnected() {
		return connectionState == 0;
	}

	/**
	 * The native send happens only when GameConfig.networkMode is 1. In every other mode the call
	 * does nothing and the settings are not stored.
	 */
	public static void sendDrawPartySettings(int settings) {
		if (GameConfig.networkMode == 1) {
			sendDrawPartySettingsToServer(settings);
		}
	}

	public static native void startConnectServer(String address, int port, int mode);

	public static native void requestPartyOnlyAreaOriginalID();

	public static native int requestPartyOnlyAreaInfo();

	public static native int requestPartyOnlyAreaBonusJob();

	public static native void requestPartyOnlyAreaReturnAreaID();

	public static native void requestTargetAreaChannelRaidRanking(int areaId, int channel, char rankingType, int page);

	public static native void requestNoticeChatLog();

	public static native void sendInquiryNewMail();

	public static native void sendRequestApplyUserList();

	public static native void sendRequestWaitApplyList();

	public static native void sendRequestWaitScoutList();

	public static native void sendUserToGuildApply(int guildId);

	public static native void sendRecruitGuildAcceptApply(int avatarId);

	public static native void sendRecruitGuildRejectApply(int avatarId);

	public static native void sendScoutCancel(int avatarId);

	public static native void sendGetMailItem(int mailId, String sender);

	public static native void setGroupChatState(int group, int state);

	public static native void sendRequestSearchUserList(char searchType, char sortType, short minLevel, short maxLevel, short page);

	public static native void sendRequestSearchGuildList(char searchType, char sortType, short start, short count);

	public static native void sendRecruitUserAcceptScout(int guildId);

	public static native void sendRecruitUserRejectScout(int guildId);

	public static native void sendMigrationComplete(String code, String password);

	public static native void sendRequestGuildProfile(int guildId);

	public static native void sendChangePlayerProfile(char category, char flag, String comment, char visibility);

	public static native void sendChangeGuildProfile(char category, char flag, String comment, char visibility);

	public static native void sendRequestAvatarName(int avatarId);

	public static native void sendApplyCancel(int guildId);

	public static native void sendChargeItemList();

	public static native void sendChargeItemUse(int itemId);

	public static native void sendMailTitleList();

	public static native void sendRequestPlayerProfile(int avatarId);

	public static native void sendGuildProfileLock(int lock);

	public static native void sendNextGuildHomeMiniGameRoomLeader(int avatarId);

	public static native void sendGetVicinageCustomerUuid(int customerId);

	public static native void sendSeedsInfo(int[] seeds);

	public static native void sendRequestAvatarNameIgnoreDeleteAvatar(int avatarId);

	public static native int sendTransformSynthesis(int baseId, int[] materialIds, int[] materialCounts);

	public static native void sendInviteDenial(int avatarId, String name);

	public static native void sendRequestGuildMemberAuthority(int guildId);

	public static native void sendMigrationUpdate(String code, String password);

	public static native void sendMigrationUseCode(String code, String password);

	public static native void sendRequestPetStorageMax();

	public static native void sendPlayerOnlineStatus(int avatarId, short status);

	public static native void sendCharaProfileMessage(String message);

	public static native void sendCharaProfileConfig(int config);

	public static native void sendGuildHomeMiniGameSurvive();

	/**
	 * This is private, so outside code reaches it only through sendDrawPartySettings and its
	 * networkMode check.
	 */
	private static native void sendDrawPartySettingsToServer(int settings);

	public static native void sendRequestScoutGuildList();

	public static native void sendCreateItem(int recipeId, int materialId, int count);

	public static native void sendCharaProfileAvatar(int avatarId, int motion, int expression, int direction, int frame);

	public static native void sendChangeExtendAuthority(int guildId, int avatarId, int authority);

	public static native void sendChangeAutoItemData(byte slot, int itemId, short threshold, int hpRate, int mpRate, int interval, int target, byte enabled, byte mode);

	public static native void sendCreateAvatarStart();

	private static native void storageItemDBInit();

	public static native void skillList();

	public static native void sendEquipStrengthMaterialData(int itemId, int materialId, int count);

	public static native void sendStrengthItem(int itemId, int materialId, int count);

	public static native void sendEquipAppendMaterialData(int itemId, int materialId, int count);

	public static native void sendRelicCrystalNewType(int relicId, short crystalId, short slot);

	public static native void sendRelicCrystalNewColor(int relicId, short crystalId, short slot);

	public static native void sendRelicCrystalDestroy(int relicId, short crystalId, short slot, int count);

	public static native void sendRequestJobCatalog();

	public static native int sendRequestGuildStorageHistory();

	public static native int setOrderEquipCrystaItem(int itemId, int crystaId, int slot);

	public static native void sendRelicCrystaAllPickup();

	public static native void setGroupTradeSettings(short minLevel, short maxLevel, short minMembers, short maxMembers, short job, short rule, int money, int itemId, int itemCount, int flags);

	public static native void resetGroupTrade(int groupId);

	public static native void resetGroupTradeCancel(int groupId);

	public static native void resetGroupDataNew();

	public static native void returnGroupNotJoin(int groupId, int avatarId);

	public static native void returnGroupNotJoinNew(int groupId, int avatarId);

	private static native void storageItemDBNextIterator();

	public static native void requestOtherShelfList(int avatarId);

	public static native void requestReleaseStatus();

	public static native void requestStamp();

	public static native void requestQuotaExperience(short quota);

	private static native void requestProductDataSlotAndStar(int[] itemIds);

	public static native void requestStallInfo();

	public static native void requestStallAllocation(int stallId, short slot);

	public static native void requestStallUpdate(short state);

	public static native void requestStallItemList(int stallId, int page);

	public static native void requestStallShelfItemList();

	private static native void requestProductData(int[] itemIds);

	public static native void requestStallItemBuy(int stallId, int itemId, short slot, short count);

	public static native void requestStallItemBuyPayDeposit(int stallId, int itemId, short slot, short count);

	public static native void sendStorageItem(int itemId, int count, int mode);

	public static native void requestStallDialog(int stallId);

	public static native void requestStallMoney();

	public static native void requestRecycle(int itemId, int count, int mode);

	private static native void setStorageDepositItem(int itemId, int count, int slot);

	private static native void setStorageWithdrawItem(int itemId, int count, int slot);

	private static native void sendNewStorageWithdrawPacket();

	private static native void sendNewStorageDepositPacket();

	public static native void setMigrationStorageConnect(int state);

	public static native void sendDesiredClientItem();

	public static native void resetDesiredClientItem();

	public static native byte[] searchItemName(String name);

	public static native void setFigureStateReset(int state);

	public static native void setPetState(int petId, int state);

	public static native void sendPetSynthesize(int basePetId, int materialPetId, short itemId);

	public static native void sendGuildToUserApply(int avatarId);

	public static native void sendBuyGuildShop(int[] itemIds);

	public static native void sendBotReport(int[] avatarIds);

	public static native void sendCustomerMissonList();

	public static native void setRelicGlassComState(int state);

	public static native void setCultivationNetState(int fieldId, int state);

	public static native void setCharacterRenameConnectState(int state);

	public static native void sendRelicInfo();

	public static native void sendRelicCrystalSet(int relicId, short crystalId, short slot, char x, char y, char rotation);

	public static native void sendRelicCrystalToItem(int relicId, short crystalId, short slot);

	public static native void sendRelicGlassType(char type);

	public static native void sendRelicCrystalUnset(int relicId, short crystalId, short slot, char x, char y, char rotation);

	public static native void setEquipMascotChangeData(int slot, int mascotId, int type, int state);

	public static native void setProductState(int state);

	public static native void sendRelicCrystalMove(int relicId, short crystalId, short slot, char fromX, char fromY, char fromRotation, char toX, char toY, char toRotation);

	public static native void resetResurrectionTicketUseResult();

	public static native void sendRequestSearchGuildListAppend(char searchType, char sortType, short start, short count, String keyword, int tag, char joinCondition);

	public static native void sendWaitApplyGuildNameColorList();

	public static native void sendScoutGuildNameColorList();

	public static native void sendSearchGuildNameColorList();

	public static native void setStateScoutCancel(int state);

	public static native void setStateGuildProfile(int state);

	public static native void setStatePlayerProfile(int state);

	public static native void setStateSearchUserList(int state);

	public static native void setStateSearchGuildList(int state);

	public static native void setStateGuildRenameDataList(int state);

	public static native void setStateGuildProfileLock(int state);

	public static native void setStateUserRejectScout(int state);

	public static native void setStateUserAcceptScout(int state);

	public static native void setStateWaitApplyList(int state);

	public static native void sendRelicGlassUnlock(int glassId);

	public static native void setStateWaitScoutList(int state);

	public static native void setStateApplyUserList(int state);

	public static native void setStateGuildRejectApply(int state);

	public static native void setStateGuildAcceptApply(int state);

	public static native boolean sendAvatarNameChange(String name, int itemId);

	public static native void setStateApplyCancel(int state);

	public static native void setStateScoutGuildList(int state);

	public static native void sendMissionMaxNumber();

	public static native void sendMailBody(int mailId, String sender);

	public static native void serverEnviromentValue();

	public static native void sendEditGuildHomeArea(int areaId, int objectId, int position);

	public static native void sendTransformOffPackete();

	public static native void sendTransformOnPackete(int transformId, int slot);

	public static native void sendTransformFavoritePackete(int transformId, int slot, boolean favorite);

	public static native void settingPacketLengthByte(int length);

	public static native void setMigrationCharacterConnect(int state);

	public static native boolean sendResurrectionTicket();

	public static native void sendResurrectionTicketUseCount();

	public static native void sendguildHomeMiniGameChoiceRuna(int roomId, int runaId, int slot);

	public static native void resetislandPointState();

	public static native void sendIslandPointRequest();

	public static native void resetislandState();

	public static native void resetislandChargeItemState();

	public static native void sendClientValToServer(int key, int value);

	public static native void setStrengthAndCreateItemConnectState(int state);

	public static native void sendVicinageMascotSetting(int mascotId);

	public static native void setStallState(int stallId, int state);

	public static native void suspensionPassiveSkill(int skillId);

	public static native void requestVicinageMascotInfo(int avatarId);

	public static native void sendEquipMascotList();

	public static native void sendMail(int receiverId, String title, char type, int itemId, int itemCount, String body);

	public static native void shopInit();

	public static native void shopBuy();

	public static native void shopBuy2();

	public static native void shopSell();

	public static native void tradeInit();

	public static native void setBuyMoney(int money);

	/**
	 * The parameters come in four groups of eight (x, y, scale, part, color, rotation, flip,
	 * order), one group per layer, numbered 1 to 4. sendCharaProfileLayerAppend takes the same
	 * groups plus a background id and a frame id.
	 */
	@Deprecated
	public static native void sendCharaProfileLayer(int avatarId, float x1, float y1, float scale1, int part1, int color1, float rotation1, int flip1, int order1, float x2, float y2, float scale2, int part2, int color2, float rotation2, int flip2, int order2, float x3, float y3, float scale3, int part3, int color3, float rotation3, int flip3, int order3, float x4, float y4, float scale4, int part4, int color4, float rotation4, int flip4, int order4);

	public static native void setSellMoney(int money);

	public static native void setApostoriaState(int stage, int state);

	/**
	 * The parameter layout matches sendCharaProfileLayer, with backgroundId and frameId appended
	 * after the fourth layer.
	 */
	public static native void sendCharaProfileLayerAppend(int avatarId, float x1, float y1, float scale1, int part1, int color1, float rotation1, int flip1, int order1, float x2, float y2, float scale2, int part2, int color2, float rotation2, int flip2, int order2, float x3, float y3, float scale3, int part3, int color3, float rotation3, int flip3, int order3, float x4, float y4, float scale4, int part4, int color4, float rotation4, int flip4, int order4, int backgroundId, int frameId);

	public static native void resetPetHouseComState();

	public static native void respawn();

	public static native void skillStateInit();

	private static native void skillPreparation(int skillId, int level, int targetId, int targetType);

	public static native void skillUse(int skillId, int level, int targetId, int targetType);

	public static native void tradeItemList();

	public static native void tradeAccept(int avatarId);

	public static native void tradeSetItem(int itemId, int count);

	public static native void tradeSetMoney(int money);

	public static native void tradeFinalDecide();

	public static native void tradeDecide();

	public static native void tradeCancel();

	/**
	 * The six values are passed in the order str, intel, vit, agi, dex, special, and the native
	 * side receives them positionally.
	 */
	public static native void statusAllocation(int str, int intel, int vit, int agi, int dex, int special);

	public static native void tradeResetTerm();

	public static native void tradeTimeOut();

	public static native void setDomainPort(String domain, int port);

	public static native void tradeInvite(int avatarId);

	public static native void serverList();

	public static native void setBuildVersion(int version);

	public static native void setRootPath(String rootPath, String cachePath);

	public static native void setHarvestListUpdate(int fieldId, int slot, byte state);

	/**
	 * This is a mutable holder of three ints with public fields. It does not override equals or
	 * hashCode, so two instances with equal values are still different keys in a collection.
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

	/**
	 * Counts down whole seconds from frame deltas. millis keeps the leftover below one second
	 * between calls, so short frames add up until a full second has passed.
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

		public void advance() {
			// The delta is added as a double and the sum is truncated to int, so any fractional
			// milliseconds in each call are dropped. For example, with millis at 800 and a delta
			// of 450, the sum is 1250, seconds drops by 1 and millis becomes 250.
			this.millis = (int) ((double) this.millis + TimeUtil.getDeltaMillis());
			// A delta of 2000 or more takes several seconds off at once. seconds is not clamped,
			// so it can fall below zero.
			if (this.millis >= 1000) {
				this.seconds -= this.millis / 1000;
				this.millis %= 1000;
			}
		}

		/**
		 * Only the sub-second remainder is cleared and seconds is left as is. Because setSeconds
		 * does not touch millis, calling reset after setSeconds stops an old remainder from
		 * shortening the new countdown.
		 */
		public void reset() {
			this.millis = 0;
		}
	}

	/**
	 * Holds a boxed copy of a short array. getValues returns null until setValues has received a
	 * non-null array.
	 */
	public static class ShortList {
		private List<Short> values;

		/**
		 * The internal list itself is returned, so changes a caller makes to it are visible to
		 * later callers.
		 */
		public List<Short> getValues() {
			return this.values;
		}

		public void setValues(short[] values) {
			// A null argument is ignored, so the previously stored list, or null, stays in place.
			if (values != null) {
				// A fresh list is built on each call, so a list handed out earlier by getValues is
				// not changed by a later setValues.
				this.values = new ArrayList<>();
				for (short v : values) {
					this.values.add(v);
				}
			}
		}
	}

}
