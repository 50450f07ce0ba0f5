/*
 * Declares the Java side of a native bridge: JNI methods that start game actions, and parsers that
 * decode byte buffers returned by native code. Every parser wraps the buffer in a DataInputStream
 * and reads it with the readInt, readShort, readByte and readString helpers. Most buffers are an
 * int count followed by that many fixed-layout records. Parsed values go either into the game
 * singletons (PlayerManager, ClientConfig, DebugLog and others) or into returned lists and maps.
 * When native code returns no buffer, the guild readers return an empty collection or null. When a
 * parse fails partway, they keep whatever records were read before the failure.
 */
package com.galnenia.iruna_alpha.Native;
import android.util.Log;
import android.util.Pair;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.data.GuildHomeInfo;
import com.galnenia.iruna_alpha.data.GuildQuest;
import com.galnenia.iruna_alpha.data.GuildShopItem;
import com.galnenia.iruna_alpha.data.PlayerData;
import com.galnenia.iruna_alpha.data.StatusManager;
import com.galnenia.iruna_alpha.data.ServerEntry;
import com.galnenia.iruna_alpha.display.DamageDisplay;
import com.galnenia.iruna_alpha.display.DebugLog;
import com.galnenia.iruna_alpha.display.HateLogger;
import com.galnenia.iruna_alpha.TimeUtil;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.menu.ResultManager;
import com.galnenia.iruna_alpha.menu.MessageBoard;
import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.game.NetworkHandler;
import com.galnenia.iruna_alpha.game.ClientConfig;
import com.galnenia.iruna_alpha.game.Character;
import com.galnenia.iruna_alpha.party.PartyUpdater;
import com.galnenia.iruna_alpha.DebugFlags;
import com.galnenia.iruna_alpha.event.PlayerManager;
import com.galnenia.iruna_alpha.mob.Mob;
import com.galnenia.iruna_alpha.mob.MobManager;
import com.galnenia.iruna_alpha.area.AreaManager;
import com.galnenia.iruna_alpha.vicinage.CharacterMap;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class NativeConnection {
	/**
	 * Counts down whole seconds from accumulated elapsed milliseconds, so advance has to be called
	 * repeatedly (for example once per frame) for the count to move.
	 */
	public static class CountdownTimer {
		private int  mSecond;
		private int  mMillisecond;

		public int getSeconds() {
			return this.mSecond;
		}

		public void setSeconds(int secs) {
			this.mSecond = secs;
		}

		/**
		 * Adds TimeUtil.elapsedMillis() to the leftover milliseconds and converts each full 1000
		 * into one second off mSecond. Example: mSecond 10, mMillisecond 800, elapsed 450 gives
		 * 1250, so mSecond becomes 9 and mMillisecond 250.
		 */
		public void advance() {
			this.mMillisecond = (int)(this.mMillisecond + TimeUtil.elapsedMillis());
			if (this.mMillisecond >= 1000) {
				this.mSecond -= this.mMillisecond / 1000;
				this.mMillisecond %= 1000;
			}
		}

		/**
		 * Clears only the fractional milliseconds; the seconds count is left as it was.
		 */
		public void reset() {
			this.mMillisecond = 0;
		}
	}

	public static class HprShortList {
		private List<Short> mHprs;

		public List<Short> getValues() {
			return this.mHprs;
		}

		/**
		 * A null array leaves the current list unchanged, so getValues returns null until a
		 * non-null array has been set. Each non-null call builds a new list with every short
		 * boxed, replacing the previous list.
		 */
		public void setValues( short[] hprs ) {
			if (hprs != null) {
				this.mHprs = new ArrayList<>();

				for(int i = 0; i < hprs.length; ++i) {
					this.mHprs.add(Short.valueOf(hprs[i]));
				}
			}

		}
	}

	public static class TargetSlot {
		public Character mChara;
		public short slotNo;

		/**
		 * slotNo starts at -1 until a slot number is stored in it.
		 */
		public TargetSlot(Character c) {
			this.mChara = c;
			this.slotNo = -1;
		}
	}

	private static class Info {
		public String name;
		public String name_jp;
		public int num;
		public int lv;
	}

	private static String pendingMessage = "";

	public static class IntTriple {
		public int n1;
		public int n2;
		public int n3;

		public IntTriple(int n1, int n2, int n3) {
			this.n1 = n1;
			this.n2 = n2;
			this.n3 = n3;
		}
	}

	private static native int GetDBAreaMode(int areaId);

	private static native byte[] GetDBAreaName(int areaId);

	/**
	 * The buffer holds an int count followed by (short type, short value) pairs. Event state is
	 * reset before the loop, so each buffer replaces what the previous one set rather than adding
	 * to it. Type 2004 goes to MessageBoard instead of PlayerManager. Type 2000 is also copied to
	 * ClientConfig when eventValueSync is 1. If a read throws IOException, pairs already applied
	 * stay in place, refresh is skipped and the error is reported.
	 */
	public static void applyEventFlags() {
		try {
			byte[] data = getEventFlag();
			if (data == null) {
				return;
			}

			ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
			DataInputStream dataIn = new DataInputStream(byteIn);

			int count = readInt(dataIn);
			PlayerManager.get().resetEvents();
			PlayerData.get().reset(50);
			StatusManager.get().reset(10);

			for(int i = 0; i < count; ++i) {
				short type = readShort(dataIn);
				short value = readShort(dataIn);
				if (type == 2004) {
					MessageBoard.get().show(value);
				} else {
					if (GameConfig.eventValueSync == 1 && type == 2000) {
						ClientConfig.setEventValue(value);
					}

					PlayerManager.get().applyEvent(type, value);
				}
			}

			NetworkHandler.get().refresh();
		} catch (IOException e) {
			ErrorLogger.report(e);
			e.printStackTrace();
		}

	}

	/**
	 * Record layout: int area, int player, int monster, int exp, byte expType. The defeat line is
	 * shown only when the player is the local one and the monster id is nonzero; hate, result, map
	 * id and party updates run for every record.
	 */
	private static void handleDefeatReward(DataInputStream input) throws IOException {
		int areaId = readInt(input);
		int playerId = readInt(input);
		int monsterId = readInt(input);
		int exp = readInt(input);
		byte expType = readByte(input);
		StringBuilder sb = new StringBuilder();
		if (playerId == ClientConfig.get().getPlayerId() && monsterId != 0) {
			Mob mob = MobManager.get().getMob(monsterId);
			// Falls back to loadItemStatus when MobManager has no entry; if both return null, a
			// generic defeated-enemy text is used instead of a name.
			if (mob == null) {
				mob = loadItemStatus(monsterId);
			}

			String mobName;
			if (mob != null) {
				// the monster number holds the DB table as (no % 100, no / 100)
				int monsterNo = mob.getMonsterId();
				// Example: monster number 1234 calls loadDBMonster(34, 12); the info string is
				// split on '#' and its first field is used as the name.
				String[] parsed = loadDBMonster(monsterNo % 100, monsterNo / 100).info.split("#");
				mobName = parsed[0];
				mobName = String.format(ISFramework.getString("format_native_defeated"), mobName);
			} else {
				mobName = ISFramework.getString("format_native_defeated_enemy");
			}

			sb.append(mobName);
			DebugLog.get().showLog(6, playerId, sb.toString(), 500);
		}

		HateLogger.get().recordHate(monsterId);
		// With expNotice 1, all exp display is handed to showReceivedExp; otherwise the branch
		// depends on whether exp is positive.
		if (GameConfig.expNotice == 1) {
			showReceivedExp(exp, expType);
		} else if (exp > 0) {
			String text = "";
			boolean showDamage = true;
			int mutation = 0;
			// expType picks the label appended to the exp message, and any type not listed leaves
			// the label empty. Type 3 suppresses the floating number, and type 6 passes 1500 as
			// the mutation argument to DamageDisplay.showNumber.
			switch(expType) {
			case 1:
				text = ISFramework.getString("quest");
				break;
			case 2:
				text = ISFramework.getString("native_scenario");
				break;
			case 3:
				text = ISFramework.getString("add_type_every_day_login_bonus");
				showDamage = false;
				break;
			case 6:
				text = ISFramework.getString("add_type_additional_exp");
				mutation = 1500;
				break;
			case 99:
				text = ISFramework.getString("native_cheat");
			}

			// In spacing mode 1, a space separates a non-empty label from the text after it; an
			// empty label gets no space.
			if (DebugFlags.getSpacingMode() == 1 && text.length() > 0) {
				text = text + " ";
			}

			DebugLog.get().showLog(10, 0, String.format(ISFramework.getString("format_native_receive_exp"), exp, text), 500);
			if (showDamage) {
				DamageDisplay.showNumber(ClientConfig.get().getLevel(), -3966, exp, mutation, true);
			}
		} else if (expType == 1 || expType == 2 || expType == 3 || expType == 6) {
			DebugLog.get().showLog(8, 0, ISFramework.getString("native_receive_exp_lvmax"), 500);
		}

		ResultManager.get().addResult(monsterId);
		ClientConfig.get().setMapId(areaId);
		PartyUpdater.get().update();
	}

	/**
	 * The buffer holds an int count followed by (int areaNo, int scId) pairs. Only pairs whose
	 * area matches the current area start a scenario; the rest are only logged in debug mode.
	 */
	public static void applyServerEventRequest() {
		try {
			byte[] data = getServerEventRequest();
			if (data == null) {
				return;
			}

			ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
			DataInputStream dataIn = new DataInputStream(byteIn);

			int count = readInt(dataIn);

			for(int i = 0; i < count; ++i) {
				int areaNo = readInt(dataIn);
				int scId = readInt(dataIn);
				// The current area is read again for every pair rather than once before the loop.
				int areaid = AreaManager.get().getCurrentArea();
				if (areaNo != areaid) {
					if (DebugFlags.getDebugMode() == 1) {
						ISFramework.logMessage("getServerEventRequestFromNative areano:" + areaNo + " areaID:" + areaid);
					}
				} else {
					PlayerManager.get().setAreaScenario(scId, areaNo);
					if (DebugFlags.getDebugMode() == 1) {
						Log.i("mytest", "getServerEventRequestFromNative areano:" + areaNo + " scid: " + scId);
					}
				}
			}
		} catch (IOException e) {
			ErrorLogger.report(e);
			e.printStackTrace();
		}

	}

	/**
	 * Layout is a short key followed by a string; both go to DebugLog with 0 as the middle
	 * argument.
	 */
	private static void showServerMessage(DataInputStream input) throws IOException {
		short keyId = readShort(input);
		String message = readString(input);
		DebugLog.get().showMessage(keyId, 0, message);
	}

	public static native void FamiliarChangeSupportSkillTarget(int familiarId, int targetId);

	public static native void FamiliarChangeTarget(int familiarId, int targetId);

	public static native void FamiliarMove(int familiarId, int x, int y);

	public static native void FamiliarUseSkill(int familiarId, int skillId);

	public static native void FamiliarWait(int familiarId, int state);

	public static native void FishMenuSell(int itemId, int count);

	public static native void FishSetBox(int boxId);

	public static native void FishSetCram(int cramId);

	public static native int FishingModeCheatCheck();

	public static native void FishingModeFightStart();

	public static native byte[] FishingModeGetFishInformation();

	public static native int FishingModeGetFishingEnd();

	public static native void FishingModeInterruption();

	public static native byte[] FishingModeNewRecordCheck();

	public static native void FishingModeResultAdd();

	public static native void FishingModeResultCram();

	public static native void FishingModeResultSell();

	public static native void FishingModeSendFightingInformatino(int tension, int distance, int elapsed);

	public static native void FishingModeStart(int pointId);

	public static native void FortuneStateReset();

	public static native byte[] GetPositionBuffUpdateListFromNative();

	public static native byte[] GetPetStorageStatusFromNative();

	public static native byte[] GetMidwayParticipantData();

	public static native byte[] GetRecievedDataFromServerListFromNative();

	public static native byte[] GetPetStorageListFromNative();

	public static native void GetPetStorageListRequest();

	public static native void GetPetStorageStatus(int petId);

	public static native void GetDepositMoneyInfo();

	/**
	 * Builds a map from player id to comment out of (int id, string comment) records. A comment
	 * that is empty after removing whitespace, ideographic spaces and newlines is dropped, except
	 * the local player's, which is kept even when blank. A repeated id overwrites the earlier
	 * entry. A parse failure returns the entries read so far.
	 */
	public static HashMap<Integer, String> readGuildBoard() {
		HashMap<Integer, String> commentList = new HashMap<>();
		byte[] data = getGuildBoard();
		if (data == null) {
			return commentList;
		}

		ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
		DataInputStream dataIn = new DataInputStream(byteIn);

		try {
			int count = readInt(dataIn);

			for(int i = 0; i < count; ++i) {
				int playerId = readInt(dataIn);
				String comment = readString(dataIn);
				// Example: another player's comment consisting of an ideographic space and a space
				// strips to length 0 and is skipped.
				if (playerId == ClientConfig.get().getPlayerId() || comment.replaceAll("\\s|\u3000|\\n", "").length() != 0) {
					commentList.put(playerId, comment);
				}
			}
		} catch (Exception e) {
			if (DebugFlags.getDebugMode() == 1) {
				Log.e("guildboard", e.toString());
			}
		}

		return commentList;
	}

	/**
	 * Reads a short type and a string of parameters, and the type selects the parser. Exceptions
	 * from parsing, such as a bad number or a missing token, are logged through addErrorLog with
	 * the type and the parameters. An IOException from reading the two header fields propagates to
	 * the caller.
	 */
	private static void applyGeneralUpdate(DataInputStream input) throws IOException {
		short type = readShort(input);
		String params = readString(input);

		try {
			String[] tokens;
			switch(type) {
			case 0:
				// Type 0 expects "uuid_<n>/angle_<n>". Example: "uuid_17/angle_90" sets angle 90
				// on the mob with uuid 17, and nothing happens if no such mob exists.
				tokens = params.split("/");
				if (tokens.length > 1 && tokens[0].startsWith("uuid_") && tokens[1].startsWith("angle_")) {
					int uuid = Integer.parseInt(tokens[0].split("_")[1]);
					int angle = Integer.parseInt(tokens[1].split("_")[1]);
					Mob mob = MobManager.get().getMobByUuid(uuid);
					if (mob != null) {
						mob.getStatus().angle = angle;
					}
				}
				break;
			case 1:
				tokens = params.split("/");
				int alpha;
				int add;
				int color;
				// Type 1 expects "alpha_<n>/add_<n>/color_<n>". The color and alpha go to
				// PlayerManager, followed by a counter value of 9266.
				if (tokens.length > 1 && tokens[0].startsWith("alpha_") && tokens[1].startsWith("add_") && tokens[2].startsWith("color_")) {
					alpha = Integer.parseInt(tokens[0].split("_")[1]);
					add = Integer.parseInt(tokens[1].split("_")[1]);
					color = Integer.parseInt(tokens[2].split("_")[1]);
					PlayerManager.get().setColor(color);
					PlayerManager.get().setAlpha(alpha);
					PlayerManager.get().setCounter(9266);
				}
				break;
			case 3:
				// Type 3 expects exactly two '_' parts. Example: "3_5" calls setValues(3, 5). Any
				// other type falls through the switch and does nothing.
				tokens = params.split("_");
				if (tokens.length == 2) {
					add = Integer.valueOf(tokens[0]);
					color = Integer.valueOf(tokens[1]);
					PlayerManager.get().setValues(add, color);
				}
			}
		} catch (Exception e) {
			addErrorLog("general :" + type + ", " + params + ", E:" + e);
		}

	}

	public static native int GetGameStartState();

	public static native byte[] GetServerBonusStatusFromNative();

	public static native int GuildRename(String name, String message, int type);

	/**
	 * Same record layout as readGuildBoard, but every entry is kept with no blank filtering; a
	 * repeated id overwrites, and a failure returns the entries read so far.
	 */
	public static HashMap<Integer, String> readGuildBoardTimeStamps() {
		HashMap<Integer, String> timeStampList = new HashMap<>();
		byte[] data = getGuildBoardTimeStamp();
		if (data == null) {
			return timeStampList;
		}

		ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
		DataInputStream dataIn = new DataInputStream(byteIn);

		try {
			int count = readInt(dataIn);

			for(int i = 0; i < count; ++i) {
				int playerId = readInt(dataIn);
				String timeStamp = readString(dataIn);
				timeStampList.put(playerId, timeStamp);
			}
		} catch (Exception e) {
			if (DebugFlags.getDebugMode() == 1) {
				Log.e("guildboard", e.toString());
			}
		}

		return timeStampList;
	}

	public static native byte[] GetServerEventListFromNative();

	public static native byte[] GetErrorLogFromNative();

	public static native int GetMidwayTotalRuna();

	private static native byte[] GetServerFlagListFromNative();

	public static native short GetImportPerNum();

	private static native byte[] GetResultDepositMoneyInfo();

	public static native short GetImportedPerNum();

	public static native byte[] GetDisplayMessageFromServer();

	public static native void GetPetStorageCompressionListRequest();

	public static native int GetGuildNameColor();

	public static native byte[] GetHateLogicalFromNative();

	public static native int GetIsPutAwayHouseComState();

	public static native int GetMoneyComState();

	public static native byte[] GetPetStorageCompressionListFromNative();

	public static native byte[] GetDebugStatusData();

	public static native void GetislandList(int page);

	public static native byte[] GetPetStatusData(int petId);

	public static native byte[] GetFishingResultMsgList();

	public static native int GetSkillChangeFlagFromNative();

	public static native byte[] GetGuildHomeMiniGameRunaData();

	public static native int GetGuildHomeMiniGameGlanceCount();

	public static native int GetGuildHomeMiniGameLastParent();

	public static native int GetGuildHomeMiniGameLeader();

	public static native int GetGuildHomeMiniGameMidwayState();

	public static native byte[] GetGuildHomeMiniGameParentList();

	public static native int GetIslandOwnerUUID();

	public static native int GetChangeWildPet();

	public static native int GetChangeGuildHomeMiniGameLeaderState();

	public static native boolean IsGuildBoardTimeStampUpdate();

	public static native boolean IsGuildBoardUpdate();

	public static native void InitGuildBoardState();

	public static native void InitializeGroupChat();

	public static native int InitializeStall();

	public static native void InitializeMigrationCharacter();

	public static native void InitializeMigrationStorage();

	public static native void ItemCramChange(int itemId, int fromCram, int toCram, int count);

	public static native void ItemDispose(int itemId, short count);

	public static native void ItemLock(int itemId, byte locked);

	public static native void ItemSetInOrder();

	public static native void ItemStateInit();

	public static native void IsPutAwayHouse(int houseId);

	public static native void IslCheckImportPetStorage();

	public static native void IslImportPetStorage();

	public static native void IslandPetChangeTraining(int petId, char training);

	public static native void IslandPetDeposit(int petId, int slot);

	public static native void IslandPetPickup(int petId);

	/**
	 * Reads (int id, string name) records into a list in buffer order. A parse failure silently
	 * ends the loop and returns the partial list, and the finally block closes both streams either
	 * way.
	 */
	public static List<Pair<Integer, String>> readGuildHomeAreas() {
		List<Pair<Integer, String>> areaList = new ArrayList<>();
		byte[] data = getGuildHomeAreaList();
		if (data == null) {
			return areaList;
		}

		ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
		DataInputStream dataIn = new DataInputStream(byteIn);

		try {
			int count = readInt(dataIn);

			for(int i = 0; i < count; ++i) {
				int id = readInt(dataIn);
				String name = readString(dataIn);
				areaList.add(new Pair<>(id, name));
			}
		} catch (Exception e) {
		} finally {
			try {
				dataIn.close();
			} catch (IOException ignored) {
			}

			try {
				byteIn.close();
			} catch (IOException ignored) {
			}

		}

		return areaList;
	}

	/**
	 * Layout: int area, int server number, int point. Returns null when there is no buffer or any
	 * read fails. A nonzero server number takes the name of the first matching entry in
	 * getServerList, or an empty name when none matches. Server number 0 gets a fixed name that
	 * depends on debug mode.
	 */
	public static GuildHomeInfo readGuildHomeInfo() {
		byte[] data = getGuildHomeData();
		if (data == null) {
			return null;
		}

		ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
		DataInputStream dataIn = new DataInputStream(byteIn);
		GuildHomeInfo info = null;

		try {
			int areaNo = readInt(dataIn);
			int serverNo = readInt(dataIn);
			int point = readInt(dataIn);
			String serverName = "";
			if (serverNo != 0) {
				List<ServerEntry> serverList = getServerList();
				Iterator<ServerEntry> iterator = serverList.iterator();

				while(iterator.hasNext()) {
					ServerEntry entry = iterator.next();
					if (entry.serverId == serverNo) {
						serverName = entry.name;
						break;
					}
				}
			} else if (DebugFlags.getDebugMode() == 1) {
				serverName = "debug";
			} else {
				serverName = "1:Ulmas";
			}

			// A missing server name is only logged; the info object is still built with the empty
			// name.
			if (serverName.length() == 0 && DebugFlags.getDebugMode() == 1) {
				ISFramework.logDebug("server name not found.");
			}

			info = new GuildHomeInfo(areaNo, serverName, point);
		} catch (Exception e) {
		} finally {
			try {
				dataIn.close();
			} catch (IOException ignored) {
			}

			try {
				byteIn.close();
			} catch (IOException ignored) {
			}

		}

		return info;
	}

	/**
	 * Reads (int itemId, int cost) records; as in the other guild readers, a failure keeps the
	 * items read so far.
	 */
	public static List<GuildShopItem> readGuildShopItems() {
		List<GuildShopItem> shopItemList = new ArrayList<>();
		byte[] data = getGuildShopData();
		if (data == null) {
			if (DebugFlags.getDebugMode() == 1) {
				ISFramework.logDebug("guild shop data is null");
			}

			return shopItemList;
		} else {
			ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
			DataInputStream dataIn = new DataInputStream(byteIn);

			try {
				int count = readInt(dataIn);

				for(int i = 0; i < count; ++i) {
					int itemId = readInt(dataIn);
					int cost = readInt(dataIn);
					GuildShopItem item = new GuildShopItem(itemId, cost);
					shopItemList.add(item);
				}
			} catch (Exception e) {
			} finally {
				try {
					dataIn.close();
				} catch (IOException ignored) {
				}

				try {
					byteIn.close();
				} catch (IOException ignored) {
				}

			}

			return shopItemList;
		}
	}

	/**
	 * Each quest is one ';'-separated string: id;start progress;clear progress;start request;end
	 * request;quest;award;stock warning. Fields 3 to 7 are passed to the constructor in a
	 * different order from the one they are stored in. A string with fewer than eight fields
	 * throws, which ends the loop, and the earlier quests are returned.
	 */
	public static List<GuildQuest> readGuildQuests() {
		List<GuildQuest> questList = new ArrayList<>();
		byte[] data = getGuildQuestData();
		if (data == null) {
			return questList;
		}

		ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
		DataInputStream dataIn = new DataInputStream(byteIn);

		try {
			int count = readInt(dataIn);

			for(int i = 0; i < count; ++i) {
				String line = readString(dataIn);
				String[] tokens = line.split(";");
				int questId = Integer.parseInt(tokens[0]);
				int progressStart = Integer.parseInt(tokens[1]);
				int progressClear = Integer.parseInt(tokens[2]);
				String quest = tokens[5];
				String award = tokens[6];
				String startRequest = tokens[3];
				String endRequest = tokens[4];
				String stockWarning = tokens[7];
				questList.add(new GuildQuest(questId, quest, award, startRequest, endRequest, stockWarning, progressStart, progressClear));
			}
		} catch (Exception e) {
			if (DebugFlags.getDebugMode() == 1) {
				ISFramework.logDebug(e.toString());
			}
		} finally {
			try {
				dataIn.close();
			} catch (IOException ignored) {
			}

			try {
				byteIn.close();
			} catch (IOException ignored) {
			}

		}

		return questList;
	}

	/**
	 * Reads int vicinage number then int pet uuid, and records the uuid-to-number pair in
	 * CharacterMap. A read failure is logged only in debug mode.
	 */
	private static void readVicinageCustomer(DataInputStream dataIn) {
		try {
			int vicinageNo = readInt(dataIn);
			int petUUID = readInt(dataIn);
			CharacterMap.get().set(petUUID, vicinageNo);
		} catch (IOException e) {
			if (DebugFlags.getDebugMode() == 1) {
				ISFramework.logMessage("Vicinage\u306eCustomerUuid\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
			}
		}

	}

	/**
	 * The skill levels are cleared before reading, so a failure partway leaves only the (skillNo,
	 * skillLevel) pairs read up to that point.
	 */
	private static void readSkillLevelBoosts(DataInputStream dataIn) {
		try {
			ClientConfig.get().clearSkillLevels();
			int count = readInt(dataIn);

			for(int i = 0; i < count; ++i) {
				int skillNo = readInt(dataIn);
				int skillLevel = readInt(dataIn);
				ClientConfig.get().setSkillLevel(skillNo, skillLevel);
			}
		} catch (IOException e) {
			if (DebugFlags.getDebugMode() == 1) {
				ISFramework.logMessage("readSkillLevelBoost取得に失敗しました。");
			}
		}

	}

	// Nothing is read for this section.
	private static void readUnusedSection(DataInputStream dataIn) {
	}

	/**
	 * Reads int player id then byte type, and applies the type only to the local player. The
	 * byte-to-char cast sign-extends, so byte -1 becomes char 0xFFFF.
	 */
	private static void readPlayerType(DataInputStream dataIn) {
		try {
			int playerId = readInt(dataIn);
			byte playerType = readByte(dataIn);
			if (playerId == ClientConfig.get().getPlayerId()) {
				ClientConfig.get().setPlayerType((char)playerType);
			}
		} catch (IOException e) {
			if (DebugFlags.getDebugMode() == 1) {
				ISFramework.logMessage("レリックグラスのタイプ取得に失敗しました。");
			}
		}

	}
}
