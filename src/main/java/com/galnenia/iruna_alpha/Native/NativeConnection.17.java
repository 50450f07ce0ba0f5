/*
 * Bridges native code and the Java game state. Private handlers each read one packet's fields from
 * a DataInputStream in a fixed order, look up the mob or character concerned, and then drive
 * effects, sounds, battle log lines, damage numbers and hate records. Public loaders fetch a byte
 * array from a native getter and parse it the same way, then either return a value object or push
 * the result into a singleton such as PlayerManager, BuffManager or GuildSkillState. Each read
 * advances the stream, so fields must be read in exactly the order the byte layout holds them.
 * Small nested classes carry timer, triple, short-list and target-slot values.
 */
package com.galnenia.iruna_alpha.Native;
import android.util.Log;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.data.PartyMemberEntry;
import com.galnenia.iruna_alpha.data.ItemInstance;
import com.galnenia.iruna_alpha.data.PlayerData;
import com.galnenia.iruna_alpha.data.CharacterDef;
import com.galnenia.iruna_alpha.data.SkillExercise;
import com.galnenia.iruna_alpha.data.BuffManager;
import com.galnenia.iruna_alpha.data.TransformData;
import com.galnenia.iruna_alpha.data.GuildSkillState;
import com.galnenia.iruna_alpha.battle.DamageDisplay;
import com.galnenia.iruna_alpha.battle.DebugLog;
import com.galnenia.iruna_alpha.battle.HateLogger;
import com.galnenia.iruna_alpha.battle.SkillEffectManager;
import com.galnenia.iruna_alpha.math.Vector3;
import com.galnenia.iruna_alpha.TimeUtil;
import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.actor.ClientConfig;
import com.galnenia.iruna_alpha.actor.Character;
import com.galnenia.iruna_alpha.DebugFlags;
import com.galnenia.iruna_alpha.world.PlayerManager;
import com.galnenia.iruna_alpha.sound.SoundManager;
import com.galnenia.iruna_alpha.players.CharacterMap;
import com.galnenia.iruna_alpha.mob.Mob;
import com.galnenia.iruna_alpha.mob.MobManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class NativeConnection {

	public static native void updatePetInstruct(short pet, short attack,
			short heal, short guard);

	// Packet: target id, damage type, damage value
	private static void applyDamageNotice(DataInputStream dataStream) throws IOException {

		// The three reads must stay in this order: target id as int, damage type as short, value
		// as int; reordering them would misalign every field after the first.
		int targetId = readInt(dataStream);
		short damageType = readShort(dataStream);
		int value = readInt(dataStream);

		// Live mobs are searched first, and loadItemStatus is tried with the same id only when
		// none matches; if both give null the packet is dropped with no log line, damage number or
		// hate record.
		Mob target = MobManager.getInstance().findMob(targetId);
		if (target == null) {
			target = loadItemStatus(targetId);
		}

		if (target != null) {
			String name = target.getName();
			Vector3 damageColor = new Vector3(1F, 1F, 1F);
			boolean critical = false;
			// lastSkillId and hateType start with these defaults and each handled case overwrites
			// them before they reach HateLogger.record after the switch, so a case that returns
			// early records nothing.
			int lastSkillId = 0;
			HateLogger.Type hateType = HateLogger.Type.SKILL_DAMAGE;
			
			CharacterDef effectData;
			// Types 3, 9, 10, 13 to 16, 0, negatives and anything above 17 return before the hate
			// record; for example type 9 falls to default and leaves no trace at all.
			switch (damageType) {
			case 1:
				String bleedMsg = String.format(
						ISFramework.getString("format_native_bleed_damage"), name,
						Integer.valueOf(value));
				DebugLog.getInstance().addMessage(10, 0, bleedMsg);

				DamageDisplay.show(target.getPosition(), -0x710000, value, 0, (byte) 1);
				
				// Bleed damage is recorded under skill id 16384 with the status-ailment hate type.
				lastSkillId = 16384;
				hateType = HateLogger.Type.STATUS_AILMENT_DAMAGE;
				break;
			case 2:
				// Area-rain damage records id 512 for hate, but its effect and sound come from
				// definition 7082, played from the own character's position toward the target.
				lastSkillId = 512;

				effectData = lookupById(7082);

				ClientConfig clientConfig = ClientConfig.getInstance();
				SkillEffectManager.getInstance().playSkill(effectData, clientConfig.getPosition(),
						target.getPosition(), clientConfig.getId(), 0.0F);

				SoundManager.getInstance().playSkillSound(effectData, 0);

				String areaRainMsg = String.format(
						ISFramework.getString("format_skill_give_arearaindamage"),
						Integer.valueOf(value), name);
				DebugLog.getInstance().addMessage(10, 0, areaRainMsg);

				DamageDisplay.show(target.getPosition(), -0x8000, value, 0, (byte) 1);
				hateType = HateLogger.Type.STATUS_AILMENT_DAMAGE;
				break;
			// Type 3 returns at once, so it shows no damage and never reaches the hate record.
			case 3:
				return;
			case 4:
				lastSkillId = 7229;

				// Types 4 and 5 share definition 7229 and differ only in message key, the second
				// DamageDisplay.show argument and the critical flag; a missing definition ends
				// handling before any output.
				CharacterDef skill = lookupById(lastSkillId);
				if (skill == null) {
					return;
				}

				// Start and end positions are both the target's, so the effect plays on the target
				// rather than travelling from the player.
				SkillEffectManager.getInstance().playEffect(skill.getEffectId(),
						2, 1, target.getPosition(),
						target.getPosition(), 0.0F);

				String makibishiMsg = String.format(
						ISFramework.getString("skill_makibishi_damage"),
						target.getName(), Integer.valueOf(value));

				DebugLog.getInstance().addMessage(10, 0, makibishiMsg);

				DamageDisplay.show(target.getPosition(), -1, value, 0, (byte) 1);
				
				hateType = HateLogger.Type.SKILL_DAMAGE;
				break;
			case 5:
				lastSkillId = 7229;

				CharacterDef mutumutuSkill = lookupById(lastSkillId);
				if (mutumutuSkill == null) {
					return;
				}
				SkillEffectManager.getInstance().playEffect(mutumutuSkill.getEffectId(),
						2, 1, target.getPosition(),
						target.getPosition(), 0.0F);

				String makibishiCriticalMsg = String
						.format(ISFramework
								.getString("skill_makibishi_critical_damage"),
								target.getName(), Integer.valueOf(value));
				DebugLog.getInstance().addMessage(10, 0, makibishiCriticalMsg);

				DamageDisplay.show(target.getPosition(), -0x8000, value, 0, (byte) 1);
				
				hateType = HateLogger.Type.SKILL_DAMAGE;
				critical = true;
				break;
			case 6:
				lastSkillId = 7314;

				CharacterDef mahouSkill = lookupById(lastSkillId);
				if (mahouSkill == null) {
					return;
				}

				// Type 6 starts a quake, plays the definition's effect at the target and effect
				// 7003 at the own position, both with the same 2x scale vector, and then plays
				// sound 36.
				SkillEffectManager.getInstance().startQuake(10, 20F);
				Vector3 tokkyoSize = new Vector3(2.0F, 2.0F, 2.0F);

				SkillEffectManager.getInstance()
						.playScaledEffect(mahouSkill.getEffectId(),
								2, 1, target.getPosition(),
								target.getPosition(), 0.0F, -1F, 0, tokkyoSize);

				SkillEffectManager.getInstance()
						.playScaledEffect(7003, 1, 1,
								ClientConfig.getInstance().getPosition(),
								ClientConfig.getInstance().getPosition(),
								0.0F, -1F, 0, tokkyoSize);

				String tokkyoMsg = String.format(ISFramework
						.getString("format_skill_give_damage"), Integer
						.valueOf(value), target.getName());
				DebugLog.getInstance().addMessage(10, 0, tokkyoMsg);

				SoundManager.getInstance().playSound(36, 0);

				DamageDisplay.show(target.getPosition(), -1, value, 0, (byte) 1);
				
				hateType = HateLogger.Type.SKILL_DAMAGE;
				critical = true;
				break;
			case 7:
				lastSkillId = 7332;

				CharacterDef graveSkill = lookupById(lastSkillId);
				// Motion 17332 and two loops are set on the returned definition before it is
				// played.
				graveSkill.setMotionId(17332);
				graveSkill.setLoopCount(2);

				int selfId = ClientConfig.getInstance().getId();
				// The skill is launched from the position of the own character's existing 7332
				// effect; when none is found, only the message, damage number and hate record are
				// produced.
				Vector3 targetPosition = SkillEffectManager.getInstance()
						.findEffectPosition(selfId, 7332, 0);

				if (targetPosition != null) {
					SkillEffectManager.getInstance().playSkill(graveSkill, targetPosition,
							target.getPosition(), selfId, 0.0F);
				}

				String graveMsg = String
						.format(ISFramework.getString("skill_cemeterio_damage"),
								target.getName(), Integer.valueOf(value));
				DebugLog.getInstance().addMessage(10, 0, graveMsg);

				DamageDisplay.show(target.getPosition(), -1, value, 0, (byte) 1);
				
				hateType = HateLogger.Type.SKILL_DAMAGE;
				break;
			case 8:
				lastSkillId = 7332;

				// Same steps as type 7, but with the critical message key, a different second
				// DamageDisplay.show argument and critical set for the hate record.
				CharacterDef graveCritSkill = lookupById(lastSkillId);
				graveCritSkill.setMotionId(17332);
				graveCritSkill.setLoopCount(2);

				int graveSelfId = ClientConfig.getInstance().getId();
				Vector3 graveTargetPosition = SkillEffectManager.getInstance()
						.findEffectPosition(graveSelfId, 7332, 0);

				if (graveTargetPosition != null) {
					SkillEffectManager.getInstance().playSkill(graveCritSkill,
							graveTargetPosition, target.getPosition(), graveSelfId,
							0.0F);
				}

				String graveCriticalMsg = String.format(ISFramework
						.getString("skill_cemeterio_damage_critical"), target
						.getName(), Integer.valueOf(value));
				DebugLog.getInstance().addMessage(10, 0, graveCriticalMsg);

				DamageDisplay.show(target.getPosition(), -0x8000, value, 0, (byte) 1);

				hateType = HateLogger.Type.SKILL_DAMAGE;
				critical = true;
				break;
			case 12:
				// Type 12 logs a skill-use line and then falls through into type 11, so both share
				// the 7356 effect, sound, damage message and hate values.
				String cursedRainMsg = String.format(ISFramework
						.getString("format_skill_use_skill_exclamation"), ISFramework
						.getString("skill_spellburst"));
				DebugLog.getInstance().addMessage(10, 0, cursedRainMsg);
				// continues with the damage shared with type 11
			case 11:
				lastSkillId = 7356;

				effectData = lookupById(lastSkillId);
				effectData.setMotionId(17356);

				SkillEffectManager.getInstance().playSkill(effectData,
						ClientConfig.getInstance().getPosition(),
						target.getPosition(), ClientConfig.getInstance().getId(),
						0.0F);

				SoundManager.getInstance().playSkillSound(effectData, 0);

				String skillShotMsg = String.format(ISFramework
						.getString("format_skill_give_curseraindamage"), Integer
						.valueOf(value), name);
				DebugLog.getInstance().addMessage(10, 0, skillShotMsg);

				DamageDisplay.show(target.getPosition(), -0x8000, value, 0, (byte) 1);

				hateType = HateLogger.Type.SKILL_DAMAGE;
				break;
			case 17:
				// Type 17 records 7436 for hate but plays it with motion 7020 and effect scale 82
				// set on the definition.
				lastSkillId = 7436;

				effectData = lookupById(lastSkillId);
				effectData.setMotionId(7020);
				effectData.setEffectScale(82);

				SkillEffectManager.getInstance()
						.playSkill(effectData,
								ClientConfig.getInstance().getPosition(),
								target.getPosition(), ClientConfig.getInstance().getId(),
								0.0F);

				SoundManager.getInstance().playSkillSound(effectData, 0);

				String critMsg = String.format(ISFramework
						.getString("format_native_me_critical_damage"), name,
						Integer.valueOf(value));
				DebugLog.getInstance().addMessage(10, 0, critMsg);

				DamageDisplay.show(target.getPosition(), -0x8000, value, 0, (byte) 1);

				hateType = HateLogger.Type.SKILL_DAMAGE;
				break;
			default:
				return;
			}

			// Reached only by cases that break; value is recorded as received, and critical is
			// true only for types 5, 6 and 8.
			HateLogger hateLog = HateLogger.getInstance();
			hateLog.record(targetId, hateType, lastSkillId, critical, value);
		}
	}

	private static String pendingMessage = "";

	// Packet: target id, bit flags of the cured status ailments
	private static void showAilmentMessages(DataInputStream dataStream) throws IOException {

		int targetId = readInt(dataStream);
		int ailmentFlags = readInt(dataStream);

		// Same lookup as for damage: mobs first, then loadItemStatus, and nothing is logged when
		// neither finds the id.
		Mob target = MobManager.getInstance().findMob(targetId);
		if (target == null) {
			target = loadItemStatus(targetId);
		}

		if (target != null) {
			String name = target.getName();

			// Each set bit adds one battle log line, so a mask of 0x03 gives the poison line and
			// then the paralysis line; bits are tested in this fixed order, not in bit order, and
			// bits 0x80 to 0x800 or above 0x8000 are ignored.
			if ((ailmentFlags & 0x01) != 0) {
				String msg = name
						+ ISFramework.getString("native_medicine_poizen");
				DebugLog.getInstance().addMessage(10, 0, msg);
			}
			if ((ailmentFlags & 0x02) != 0) {
				String msg = name
						+ ISFramework.getString("native_medicine_paralysis");
				DebugLog.getInstance().addMessage(10, 0, msg);
			}
			if ((ailmentFlags & 0x20) != 0) {
				String msg = name
						+ ISFramework.getString("native_medicine_burn");
				DebugLog.getInstance().addMessage(10, 0, msg);
			}
			if ((ailmentFlags & 0x08) != 0) {
				String msg = name
						+ ISFramework.getString("native_medicine_stan");
				DebugLog.getInstance().addMessage(10, 0, msg);
			}
			if ((ailmentFlags & 0x10) != 0) {
				String msg = name
						+ ISFramework.getString("native_medicine_dark");
				DebugLog.getInstance().addMessage(10, 0, msg);
			}
			// Bit 0x04 is the only one logged without the target name and with 8 instead of 10 as
			// the first addMessage argument.
			if ((ailmentFlags & 0x04) != 0) {
				String msg = ISFramework
						.getString("native_medicine_drain");
				DebugLog.getInstance().addMessage(8, 0, msg);
			}
			if ((ailmentFlags & 0x40) != 0) {
				String msg = name
						+ ISFramework.getString("native_medicine_freeze");
				DebugLog.getInstance().addMessage(10, 0, msg);
			}
			if ((ailmentFlags & 0x1000) != 0) {
				String msg = name
						+ ISFramework
								.getString("native_medicine_enervation");
				DebugLog.getInstance().addMessage(10, 0, msg);
			}
			if ((ailmentFlags & 0x2000) != 0) {
				String msg = name
						+ ISFramework
								.getString("native_medicine_dizziness");
				DebugLog.getInstance().addMessage(10, 0, msg);
			}
			if ((ailmentFlags & 0x4000) != 0) {
				String msg = name
						+ ISFramework.getString("native_medicine_bleed");
				DebugLog.getInstance().addMessage(10, 0, msg);

			}
			if ((ailmentFlags & 0x8000) != 0) {
				String msg = name
						+ ISFramework.getString("native_medicine_terror");
				DebugLog.getInstance().addMessage(10, 0, msg);
			}
		}
	}

	/**
	 * Reads five ints in order into a new TransformData; returns null when the native record is
	 * null, or when any read throws, after reporting the exception.
	 */
	public static TransformData loadTransformData(int itemId) {
		try {
			byte[] data = getDBTransform(itemId);

			if (data == null) {
				return null;
			}

			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);

			TransformData transformData = new TransformData();
			transformData.itemId = readInt(dis);
			transformData.transformId = readInt(dis);
			transformData.modelId = readInt(dis);
			transformData.effectId = readInt(dis);
			transformData.duration = readInt(dis);

			dis.close();
			bis.close();

			return transformData;

		} catch (Exception e) {
			ErrorLogger.report(e);

			if (ClientConfig.getInstance().isDebug()) {
				Log.d("mascot", "変身アイテムDB取得:ERROR");
			}

			return null;
		}
	}

	// Plays the level-up style effect on the own character or a visible character
	private static void showEffectForPlayer(DataInputStream dataStream) throws IOException {

		int characterId = readInt(dataStream);
		int myId = ClientConfig.getInstance().getId();

		Character target = CharacterMap.getInstance().findCharacter(characterId);
		// The party lookup is done for every id but is consulted only for characters other than
		// the own one.
		PartyMemberEntry partyMember = GuildSkillState.getInstance().getParty().findMember(characterId);

		// The own character always gets effect 7027 at its own position; another character gets it
		// only when found in CharacterMap and either in the party or while all characters are
		// shown.
		if (myId == characterId || target != null) {
			SkillEffectManager effectManager;
			Vector3 position;

			if (myId == characterId) {
				effectManager = SkillEffectManager.getInstance();
				position = ClientConfig.getInstance().getPosition();
			} else {
				if (partyMember != null || CharacterMap.getInstance().isShowingAll()) {
					effectManager = SkillEffectManager.getInstance();
					position = target.getPosition();
				} else {
					return;
				}
			}

			effectManager.playEffectAt(7027, 1, position,
					Vector3.DEFAULT_SCALE);
		}
	}

	// Packet: mob id, state id, duration in seconds
	private static void applyMobTimedState(DataInputStream dataStream) throws IOException {
		int mobId = readInt(dataStream);
		int stateId = readInt(dataStream);
		int seconds = readInt(dataStream);

		Mob mob = MobManager.getInstance().findMob(mobId);
		if (mob == null) {
			return;
		}
		// Durations arrive in seconds and are stored in milliseconds, so 5 becomes 5000; values
		// above 2147483 wrap around in int arithmetic, and an unknown mob id is ignored.
		mob.addTimedState(stateId, seconds * 1000);
	}

	// Packet: character id, state id, duration in seconds
	private static void applyCharacterTimedState(DataInputStream dataStream) throws IOException {
		int characterId = readInt(dataStream);
		int stateId = readInt(dataStream);
		int millis = readInt(dataStream) * 1000;

		// Timed states for the own character are applied through ClientConfig, and those for
		// others on their Character entry; ids found in neither are dropped.
		if (ClientConfig.getInstance().getId() == characterId) {
			ClientConfig.getInstance().applyTimedState(stateId, millis);
		} else {
			Character character = CharacterMap.getInstance().findCharacter(characterId);
			if (character == null) {
				return;
			}
			character.addTimedState(stateId, millis);
		}
	}

	// Packet: recovered hp, recovered mp
	private static void applyRecovery(DataInputStream dataStream) throws IOException {
		int hp = readInt(dataStream);
		int mp = readInt(dataStream);

		// Only positive amounts are applied; HP recovery is also recorded for hate with skill id
		// -1, MP recovery is not.
		if (hp > 0) {
			ClientConfig.getInstance().recoverHp(hp);
			HateLogger.getInstance().recordAmount(HateLogger.Type.STATUS_AILMENT_RECOVERY, -1, hp);
		}
		if (mp > 0) {
			ClientConfig.getInstance().recoverMp(mp);
		}
	}

	/**
	 * Logs the item name and star sign of whatever is equipped in the given slot; nothing is
	 * logged when no item instance matches the equipped id.
	 */
	private static void showStarChangeMessage(int slot) {
		int itemId = ClientConfig.getInstance().getEquippedItemId(slot);
		ItemInstance item = PlayerData.getInstance().findItem(itemId);

		if (item != null) {
			String itemName = item.getName();
			String starName = PlayerManager.getInstance().getStarSigns().getName(item.getStarSign());
			String msg = String.format(ISFramework.getString("native_item_use_starchange"),
					itemName, starName);
			DebugLog.getInstance().addMessage(10, 0, msg);
		}
	}

	private static native void vendorItemBuyRemote(int[] itemIds);

		private static native void vendorItemBuyPayDepositRemote(
			int[] itemIds, long deposits);

	public static native void updateGuildBoardMyMessage(String message);

	public static native int useSQL(String sqlQuery);

	/**
	 * Starts at 1 and is replaced by the first int of each catalog that loadAvatarList parses.
	 */
	public static int avatarCatalogVersion = 1;

	public static int getAvatarCatalogVersion() {
		return avatarCatalogVersion;
	}

	/**
	 * Each entry is read as id, name, four equipment ints and five shorts; on IOException the
	 * characters parsed so far are returned, and a count of zero yields an empty vector.
	 */
	public static Vector<Character> loadAvatarList() {
		Vector<Character> characters = new Vector<Character>();
		try {
			byte[] catalogData = getAvatarCatalog();

			ByteArrayInputStream bis = new ByteArrayInputStream(catalogData);
			DataInputStream dis = new DataInputStream(bis);

			avatarCatalogVersion = readInt(dis);
			int count = readInt(dis);

			for (int i = 0; i < count; i++) {
				int id = readInt(dis);
				String name = readString(dis);

				int headId = readInt(dis);
				int bodyId = readInt(dis);
				int legId = readInt(dis);
				int weaponId = readInt(dis);

				short level = readShort(dis);
				short job = readShort(dis);
				short attack = readShort(dis);
				short defense = readShort(dis);
				short rebirthType = readShort(dis);

				// Fields are set after reset(); the shorts read as attack and defense go to
				// setAppearance's first argument and to setPose, and rebirthType is used both as
				// kind and in the appearance.
				Character character = new Character();
				character.reset();
				character.setId(id);
				character.setKind(rebirthType);
				character.setState(1, 0);
				character.setAppearance(attack, level, job, headId, bodyId,
						legId, weaponId, rebirthType);
				character.setName(name);
				character.setPose(defense);

				characters.add(character);
			}

			dis.close();
			bis.close();
		} catch (IOException e) {
			ErrorLogger.report(e);
		}
		return characters;
	}

	/**
	 * Returns the notice as a single string read from the native buffer, or null when there is no
	 * buffer or the read throws.
	 */
	public static String loadServerNotice() {
		try {
			byte[] noticeData = getServerNotice();

			if (noticeData == null) {
				return null;
			}

			ByteArrayInputStream bis = new ByteArrayInputStream(noticeData);
			DataInputStream dis = new DataInputStream(bis);

			return readString(dis);

		} catch (IOException e) {
			ErrorLogger.report(e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads level as short, kind as byte and marker count as int, then node_count nodes of byte,
	 * int and int; any exception, including a short buffer, is swallowed and setSkillExercise is
	 * then not called.
	 */
	public static void loadSkillExercise() {
		ByteArrayInputStream bis;
		DataInputStream dis;
		try {
			byte[] skillExerciseNew = getSkillExerciseNew();

			if (skillExerciseNew == null) {
				return;
			}

			bis = new ByteArrayInputStream(skillExerciseNew);
			dis = new DataInputStream(bis);

			short skill_lv = readShort(dis);
			byte skill_kind = readByte(dis);
			int marker_num = readInt(dis);

			SkillExercise exercise = new SkillExercise(skill_lv,
					skill_kind, marker_num);

			int node_count = readInt(dis);
			for (int i = 0; i < node_count; i++) {
				byte idx = readByte(dis);
				int l_add = readInt(dis);
				int l_kaku = readInt(dis);

				exercise.addNode(idx, l_add, l_kaku);
			}

			BuffManager.getInstance().setSkillExercise(
					exercise);

			dis.close();
			bis.close();
		} catch (Exception e) {
			if (DebugFlags.getLevel() == 1) {
				ISFramework
						.printDebug("getSkillExerciseFromNativeNew Exception " + e);
			}
		}
	}

	/**
	 * Reads map id, x and y and hands them to PlayerManager; a null buffer leaves the warp
	 * position untouched.
	 */
	public static void loadWarpPosition() {
		try {
			byte[] warpData = getWarpPosition();

			if (warpData == null) {
				return;
			}

			ByteArrayInputStream bis = new ByteArrayInputStream(warpData);
			DataInputStream dis = new DataInputStream(bis);

			int mapId = readInt(dis);
			int x = readInt(dis);
			int y = readInt(dis);

			PlayerManager
					.getInstance().setWarpPosition(mapId, x, y);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the record's member id matches the requested one, in which case the
	 * authority is stored on the guild member list; a mismatch, a null buffer or an exception
	 * returns false.
	 */
	public static boolean loadGuildMemberAuthority(int memberId) {
		boolean res = false;
		try {
			byte[] dataMembers = getGuildMemberAuthority(memberId);

			if (dataMembers == null) {
				return res;
			}

			ByteArrayInputStream bais = new ByteArrayInputStream(dataMembers);
			DataInputStream dais = new DataInputStream(bais);

			int nativeMemberId = readInt(dais);
			int authority = readInt(dais);

			if (nativeMemberId == memberId) {
				GuildSkillState guildInstance = GuildSkillState
						.getInstance();

				guildInstance.getMemberList().setAuthority(nativeMemberId, authority);

				dais.close();
				bais.close();
				res = true;
			}
		} catch (Exception e) {
			if (ClientConfig.getInstance().isDebug()) {
				Log.d("guild", "詳細権限情報取得失敗");
			}
		}
		return res;
	}

	public static native void warpSavePoint();

		/**
		 * Counts seconds down as frame time accumulates, with millis keeping the sub-second
		 * remainder between calls to advance.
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

		// Adds the elapsed frame time and counts whole seconds down
		public void advance() {
			// Example: millis 900 plus a 250 ms frame gives 1150, so seconds drops by 1 and 150 is
			// kept; a 2300 ms frame from 0 drops 2 seconds, and seconds can go below zero.
			int elapsed = (int) (millis + TimeUtil.getFrameMillis());
			if (elapsed >= 1000) {
				seconds -= elapsed / 1000;
				elapsed = elapsed % 1000;
			}
			millis = elapsed;
		}

		/**
		 * Clears only the remainder, not the seconds count.
		 */
		public void reset() {
			millis = 0;
		}
	}

	private static class Info 	{
		public String label;
		public String name;
		public int count;
		public int level;

		}

	public static class IntTriple 	{
		public int first;
		public int second;
		public int third;

				public IntTriple(int first, int second, int third) {
			this.first = first;
			this.second = second;
			this.third = third;
		}
	}

		public static class ShortList 	{
		private List<Short> values;
		public List<Short> getValues() {
			return values;
		}
		/**
		 * Copies the array into a new boxed list; a null array leaves the current list, which is
		 * null until the first non-null call.
		 */
		public void setValues(short[] values) {
			if (values != null) 			{
				this.values = new ArrayList<Short>();
				for (short s : values) 				{
					this.values.add(s);
				}
			}
		}
	}

	public static class TargetSlot 	{
		public Character target;
		public short slot;

		public TargetSlot(Character target) 		{
			this.target = target;
			// slot starts at -1 until a caller assigns one.
			this.slot = -1;
		}
	}

}
