/*
 * Bridges the Java game code and three native libraries, which are loaded when the class
 * initializes. It decodes byte buffers returned by native calls into server and trade-item lists,
 * and applies item-use and damage results from a stream to shared client singletons such as
 * ClientConfig, CharacterMap, HateLogger and DebugLog. The decoders read every field of a record
 * in a fixed order through the readInt, readShort, readByte and readString helpers, even for
 * records they then drop, so later records stay aligned. Small nested holder types carry values
 * between these steps, and waitForHttpState polls the native HTTP state with a time limit.
 */
package com.galnenia.iruna_alpha.Native;

import android.os.SystemClock;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.TimeUtil;
import com.galnenia.iruna_alpha.DebugFlags;
import com.galnenia.iruna_alpha.data.ItemInstance;
import com.galnenia.iruna_alpha.data.ItemInfo;
import com.galnenia.iruna_alpha.data.ServerEntry;
import com.galnenia.iruna_alpha.data.CharacterDef;
import com.galnenia.iruna_alpha.data.TradeItemList;
import com.galnenia.iruna_alpha.data.PartyList;
import com.galnenia.iruna_alpha.data.GuildSkillState;
import com.galnenia.iruna_alpha.view.DamageDisplay;
import com.galnenia.iruna_alpha.view.DebugLog;
import com.galnenia.iruna_alpha.view.HateLogger;
import com.galnenia.iruna_alpha.view.HateLogger.DamageType;
import com.galnenia.iruna_alpha.view.SkillEffectManager;
import com.galnenia.iruna_alpha.game.ClientConfig;
import com.galnenia.iruna_alpha.game.Character;
import com.galnenia.iruna_alpha.mob.Mob;
import com.galnenia.iruna_alpha.mob.MobManager;
import com.galnenia.iruna_alpha.world.CharacterMap;
import com.galnenia.iruna_alpha.skill.SkillCastManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class NativeConnection {
	static {
		System.loadLibrary("sqlite");
		System.loadLibrary("unzip");
		System.loadLibrary("nativeSocket");
	}
	
	public static class IntTriple {
		public int first;
		public int second;
		public int third;
		
		public IntTriple(int _first, int _second, int _third) {
			first = _first;
			second = _second;
			third = _third;
		}
	}
	
	public static class CountdownTimer {
		/**
		 * The seconds field holds the whole seconds left and millis holds the fraction carried
		 * between advance calls, which stays below 1000 after each carry.
		 */
		private int seconds, millis;
		
		public int getSeconds()
		{
			return seconds;
		}
		
		public void setSeconds(int value)
		{
			seconds = value;
		}
		
		/**
		 * Adds the elapsed fraction to millis and subtracts only whole seconds. For example,
		 * millis 950 plus a fraction of 120 gives 1070, so seconds drops by 1 and millis keeps 70.
		 * Nothing here stops seconds from going below zero.
		 */
		public void advance()
		{
			millis += TimeUtil.getFraction();
			
			if (millis >= 1000) {
				seconds -= millis / 1000;
				millis %= 1000;
			}
		}
		
		/**
		 * Clears only the carried milliseconds and leaves seconds unchanged, so setSeconds is
		 * needed to restart the count.
		 */
		public void reset()
		{
			millis = 0;
		}
		
	}
	
	public static class ShortValueList {
		private List<Short> values;
		
		public List<Short> getValues()
		{
			return values;
		}
		
		/**
		 * A null source leaves the current list as it is. getValues therefore returns null until a
		 * non-null array has been set. A non-null array always gets a fresh list with each element
		 * boxed.
		 */
		public void setValues(short[] source)
		{
			if (source != null) {
				values = new ArrayList<Short>();
				for (short value : source) {
					values.add(Short.valueOf(value));
				}
			}
		}
	}
	
	public static class TargetSlot {
		public Character target;
		public short slot;
		
		public TargetSlot(Character t)
		{
			target = t;
			// The slot starts at -1 and keeps that value until a caller assigns one.
			slot = -1;
		}
	}
	
	private static class TextRecord {
		public String primary;
		public String secondary;
		public int first;
		public int second;
	}
	
		
	private static SparseBooleanArray 	visitedAreas = new SparseBooleanArray();
	private static int              	connectionState = 0;
	public static int 					avatarCatalogVersion = 1;
	public static int					pendingLoginId = 0;
	private static String           	pendingMessage = "";
	private static int 					chatRepeatCount = 0;
	private static Vector<String> 		errorLog = new Vector<String>();
	
	/**
	 * Builds the list sorted by ascending id. Each entry is inserted after every entry whose id is
	 * less than or equal to its own, so equal ids keep the order in which they arrive. For
	 * example, with ids [1,3,3] and an incoming 3, insertPos reaches 3 and the entry is appended.
	 */
	public static Vector<ServerEntry> loadServerEntries() {
	    Vector<ServerEntry> result = new Vector<ServerEntry>();
	
	    try {
	        byte[] data = getServerList();
	        // If there is no native buffer, the result is an empty vector, not null.
	        if (data == null) return result;
	
	        ByteArrayInputStream bais = new ByteArrayInputStream(data);
	        DataInputStream dis = new DataInputStream(bais);
	
	        int serverCount = readInt(dis);
	
	        for (int i = 0; i < serverCount; i++) {
	            short worldId = readShort(dis);
	            String worldName = readString(dis);
	            String worldIp = readString(dis);
	            short worldPort = readShort(dis);
	            short load = readShort(dis);
	            // All six fields are read before any filtering, so the stream stays aligned for
	            // the next record.
	            short load_end = readShort(dis);
	
	            ServerEntry entry = new ServerEntry(worldId, worldName, worldIp, worldPort);
	            entry.load = load;
	            entry.loadEnd = load_end;
	
	            int insertPos = 0;
	            while (insertPos < result.size() &&
	                   result.get(insertPos).id <= worldId) {
	                insertPos++;
	            }
	
	            // Names ending in "island" are left out of the result, but their fields have
	            // already been consumed.
	            if (!worldName.endsWith("island")) {
	                result.insertElementAt(entry, insertPos);
	            }
	        }
	
	        dis.close();
	        bais.close();
	
	    } catch (IOException e) {
	        // If the read fails, the method still returns the entries parsed before the failure,
	        // so callers may receive a partial list.
	        ErrorLogger.log(e);
	        e.printStackTrace();
	    }
	
	    return result;
	}
	
	/**
	 * Reads gold, deposit and a record count, then one fixed-layout record per item. Each item's
	 * static data comes from loadItem. On IOException, the items read so far are kept and
	 * returned.
	 */
	public static TradeItemList loadTradeOtherItems() {
		
		TradeItemList result = new TradeItemList();
		
		byte[] data;
		try {
			data = NativeConnection.getTradeOtherItemList();
			if (data == null) {
				return result;
			}

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);

			ItemInstance item;
		
			result.setGold(readInt(dis));
			result.setDeposit(readInt(dis));
				
			int count = readInt(dis);
			
			for (int i = 0; i < count; i++) {
				int itemId = readInt(dis);
				
				int instanceId = readInt(dis);
				byte type = readByte(dis);
				short gNum = readShort(dis);
				
				// Both crust values are read for every record, even when the item is empty, to
				// keep the stream aligned.
				int[] crusts = new int[2];
				for (int j = 0; j < crusts.length; j++) {
					crusts[j] = readInt(dis);
				}
				short hp = readShort(dis);
				short mp = readShort(dis);
				byte refining = readByte(dis);
				short element = readShort(dis);

				item = new ItemInstance(itemId, instanceId, type, gNum);
				
				// The catalog fields are applied before isEmpty and isUsable are consulted below.
				// setValue(maxStack) is only a starting value and may be replaced by hp.
				ItemInfo info = NativeConnection.loadItem(itemId);
				item.setTypeId(info.typeId);
				item.setValue(info.maxStack);
				item.setCategory(info.category);
				item.setGrade(info.grade);
				// A non-empty item takes its per-instance stats and state 1. An empty one instead
				// reuses gNum as its state.
				if (!item.isEmpty()) {
					item.setCrusts(crusts);
					item.setValue(hp);
					item.setMp(mp);
					item.setRefining(refining);
					item.setState(1);
					item.setElement(element);
				} else {
					item.setState(gNum);
				}
				
				// This runs after the branch above, so a usable item ends with hp as its value
				// even when it is empty.
				if (item.isUsable()) {
					item.setValue(hp);
				}
				
				result.add(item);
			}

			dis.close();
			bais.close();
		} catch (IOException e) {
		    ErrorLogger.log(e);
		    e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads a single result code and updates ClientConfig, whose state becomes 2 on success and 3
	 * on a reported failure, then shows the matching localized message.
	 */
	private static void showItemUseResult(DataInputStream dis) throws IOException {
		// Masking with 0xFF makes the code unsigned, so bytes 0x80 and above do not become
		// negative and miss every case.
		int reason = readByte(dis) & 0xFF;
		Log.i("mytest", "itemUse result: " + reason);
		// Java matches case labels by value, not by position, so the default placed mid-switch
		// does not catch the cases written after it.
		switch (reason) {
		case 0x00:
			// Success sets state 2. The item list is reloaded only when gameMode is 1.
			ClientConfig.getInstance().setState(2);
			if (GameConfig.gameMode == 1) {
				ClientConfig.getInstance().reloadItems();
			}
			return;
		case 0x05:
		case 0x06:
		case 0x07:
		case 0x08:
		case 0x0F:
		case 0x16:
		case 0x17:
		case 0x18:
		case 0x1F:
		case 0x20:
		case 0x21:
		// The listed codes and any unknown code return without changing state or showing a
		// message.
		default:
			return;
		case 0x01:
			ClientConfig.getInstance().setState(3);
			// Failures that block item use are shown on message channel 8. The slot-addition
			// results below use channel 10.
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_max_hp"));
			return;
		case 0x02:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_max_mp"));
			return;
		case 0x03:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_max_hp_mp"));
			return;
		case 0x04:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_cant_use_full_item"));
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_need_space"));
			return;
		case 0x09:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_cant_learn_level"));
			return;
		case 0x0a:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_cant_use_poizen"));
			return;
		case 0x0b:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_cant_use_paralysys"));
			return;
		case 0x0c:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_cant_use_dark"));
			return;
		case 0x0d:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_cant_use_battle"));
			return;
		case 0x0e:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_cant_use_map"));
			return;
		case 0x10:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_no_ribaita"));
			return;
		case 0x11:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_no_arrow"));
			return;
		case 0x12:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_cant_use_max"));
			return;
		case 0x13:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_cant_use_maintenace"));
			return;
		case 0x14:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_cant_use_conditions"));
			return;
		case 0x15:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_destroy_tubo"));
			return;
		case 0x19:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_cant_use_seald"));
			return;
		case 0x1a:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_cant_use_no_use"));
			return;
		case 0x22:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_cant_use_ignition"));
			return;
		case 0x23:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_cant_use_frozen"));
			return;
		case 0x24:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_cant_use_enervation"));
			return;
		case 0x25:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_cant_use_dizziness"));
			return;
		case 0x26:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_cant_use_bleed"));
			return;
		case 0x27:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(8, 0,
					ISFramework.getString("native_cant_use_terror"));
			return;
		case 0x1b:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(10, 0,
					ISFramework.getString("native_weapon_add_slot1"));
			return;
		case 0x1c:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(10, 0,
					ISFramework.getString("native_weapon_add_slot2"));
			return;
		case 0x1d:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(10, 0,
					ISFramework.getString("native_armor_add_slot1"));
			return;
		case 0x1E:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(10, 0,
					ISFramework.getString("native_accessory_add_slot1"));
			return;
		case 0x2C:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(10, 0,
					ISFramework.getString("native_special_add_slot1"));
			return;
		case 0x2d:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(10, 0,
					ISFramework.getString("native_armor_add_slot2"));
			return;
		case 0x2E:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(10, 0,
					ISFramework.getString("native_accessory_add_slot2"));
			return;
		case 0x2F:
			ClientConfig.getInstance().setState(3);
			DebugLog.getInstance().showMessage(10, 0,
					ISFramework.getString("native_special_add_slot2"));
			return;
		// Codes 0x28 to 0x2B count as success and pass a variant number to onSpecialItemUsed. The
		// mapping is not sequential: 0x2B passes 5, not 3.
		case 0x28:
			ClientConfig.getInstance().setState(2);
			onSpecialItemUsed(0);
			return;
		case 0x29:
			ClientConfig.getInstance().setState(2);
			onSpecialItemUsed(1);
			return;
		case 0x2A:
			ClientConfig.getInstance().setState(2);
			onSpecialItemUsed(2);
			return;
		case 0x2B:
			ClientConfig.getInstance().setState(2);
			onSpecialItemUsed(5);
			return;
		}
		
	}
	
	/**
	 * Reads one damage event, which holds the instigator, target, damage, skill and a flag byte.
	 * It updates targeting, then shows a damage number, effects, hate entries and a combat-log
	 * line. The flag bits used are 0x40 for the targeting path, 0x2 for a critical hit and 0x4 for
	 * an extra skill effect.
	 */
	private static void applyDamageResult(DataInputStream dis) throws IOException {
		int myId = ClientConfig.getInstance().getPlayerId();
		CharacterMap characterMap = CharacterMap.getInstance();
		PartyList pl = GuildSkillState.getInstance().getCurrentSkill();
		int instigatorId = readInt(dis);
		int targetId = readInt(dis);
		int damage = readInt(dis);
		int skillId = readInt(dis);
		int hitDamageType = (readByte(dis) & 0xFF);
		Mob target = MobManager.getInstance().getMob(targetId);

		// The target is looked up among mobs first, then through loadItemStatus. If neither finds
		// it, the event is dropped after all fields have been read.
		if (target == null) {
			target = NativeConnection.loadItemStatus(targetId);
			if (target == null) {
				return;
			}
		}
		Character instigator = CharacterMap.getInstance().get(instigatorId);
		
		boolean isApply = false;
		int relationShip = -1;
		boolean isParty = false;
		
		relationShip = getPlayerRelation(instigatorId);
		
		// When another player's summon deals the hit, the owner's id decides party membership, so
		// summon hits count as the party's.
		int partyUid = instigatorId;
		
		if (myId != instigatorId) {
			if (instigator == null) {
				return;
			}

			// Only events from the local player may come from an instigator missing from
			// CharacterMap. Any other missing instigator returns above, so the code below can
			// dereference instigator.
			if (instigator.isSummon()) {
				partyUid = instigator.getOwnerId();
			}
		}
		
		isParty = (pl.getMember(partyUid) != null);
		
		// With flag 0x40, the local player auto-locks the target. Another instigator has its
		// target set only when it is in the party or the map is not locked. Either case sets
		// isApply, which later selects the skill-damage messages and hate entries.
		if ((hitDamageType & 0x40) != 0) {
			if (myId == instigatorId) {
				ClientConfig.getInstance().setAutoLock(target);
				isApply = true;
			} else if ((isParty) || (!characterMap.isLocked())) {
				instigator.setTarget(target.getUniqueId());
				isApply = true;
			}
		} else {
			// Relationship 1 updates the partner target. Relationships 2, 4 and 5 always apply the
			// attack, while 3 and 6 apply it only when the map is unlocked. Case 3/6 falls into
			// the empty case 0, and any other value does nothing.
			switch (relationShip) {
			case 1:
				ClientConfig.getInstance().setPartnerTarget(instigatorId, damage, hitDamageType, skillId);
				break;
			case 2:
			case 4:
			case 5:
				characterMap.applyAttack(instigatorId, targetId, damage, hitDamageType, skillId);
				break;
			case 3:
			case 6:
				if (!characterMap.isLocked()) {
					characterMap.applyAttack(instigatorId, targetId, damage, hitDamageType, skillId);
				}
			case 0:
			}

		}

		StringBuilder combatMsg = new StringBuilder();
		
		if (damage == 0) {
			// For a miss, the display style byte is 2 for party members and 15 for others while
			// unlocked. It is 1 when the instigator is absent or relationship is 4. Nothing is
			// shown for a non-party instigator while the map is locked.
			if (instigator != null && relationShip != 4) {
				if (isParty) {
					DamageDisplay.showDamage(target.getUniqueId(), -1, "MISS", (byte) 2);
				} else if (!characterMap.isLocked()) {
					DamageDisplay.showDamage(target.getUniqueId(), -1, "MISS", (byte) 15);
				}
			} else {
				DamageDisplay.showDamage(target.getUniqueId(), -1, "MISS", (byte) 1);
			}
			// A miss is still recorded as normal damage, with the critical flag true and damage 0.
			HateLogger.getInstance().addHate(target.getId(), DamageType.NORMAL_DAMAGE, skillId, true, damage);
		} else {
			boolean isMe = true;
			if (myId != instigatorId) {
				if (instigator != null) {
					// An instigator with an empty name ends processing here, so nothing is
					// displayed or logged for its hit.
					if (instigator.getName().length() > 0) {
						isMe = false;
					} else {
						return;
					}
				} else {
					return;
				}
			}

			// A critical hit is marked by -32768 as the damage-text marker, and other hits use -1.
			boolean isCritical = (hitDamageType & 0x2) != 0;
			int damageText = isCritical ? -32768 : -1;

			// For another player's hit, the style order is relationship 4 first, then party, then
			// unlocked others. The local player's own damage goes through applyDamageToMob
			// instead.
			if (myId != instigatorId) {
				if (relationShip == 4) {
					DamageDisplay.showDamage(target.getUniqueId(), damageText, damage, (byte) 1);
				} else if (isParty) {
					DamageDisplay.showDamage(target.getUniqueId(), damageText, damage, (byte) 2);
				} else if (!characterMap.isLocked()) {
					DamageDisplay.showDamage(target.getUniqueId(), damageText, damage, (byte) 15);
				}
			} else {
				ClientConfig.getInstance().applyDamageToMob(
						skillId, target, damage, damageText);
			}

			if ((hitDamageType & 0x4) != 0) {
				CharacterDef skill = loadSkill(7056);
				// From here on, skillId holds the cast time of skill 7056, which is then passed to
				// the hate entries below. loadSkill is called twice for the same id.
				skillId = loadSkill(7056).getCastTime();

				// Only the local player's hits add the skill name message to the log.
				if (isMe == true) {
					DebugLog.getInstance().showMessage(
							10,
							0,
							skill.getName()
									+ ISFramework.getString("skill_bikkuri"));
				}

				// Another player's hit outside the party is not shown while locked
				if ((myId != instigatorId) && !(isParty || (relationShip == 4) ||
						(relationShip == 5)) && characterMap.isLocked()) {
					return;
				}

				// This runs only when the check above did not return. That return also skips the
				// combat-log line and the hate entries below.
				SkillEffectManager.getInstance().playEffect(skill,
						target.getUniqueId(), target.getUniqueId(), 0.0f);

				SkillCastManager.getInstance().play(skill, 0);
			}

			if ((isMe == true) && (isCritical == true)) {
				// With isApply set, hate is logged as skill damage with the fixed skill 7332 and
				// the target id read from the stream. Otherwise it is logged as normal damage
				// keyed by target.getId().
				if (isApply == true) {
					combatMsg
							.append(String
									.format(ISFramework
											.getString("skill_cemeterio_damage_critical"),
											target.getName(), damage));
					HateLogger.getInstance().addHate(targetId,
							DamageType.SKILL_DAMAGE, 7332, false, damage);
				} else {
					combatMsg
							.append(String
									.format(ISFramework
											.getString("format_native_me_critical_damage"),
											target.getName(), damage));
					HateLogger.getInstance().addHate(target.getId(),
							DamageType.NORMAL_DAMAGE, skillId, true, damage);
				}
			}

			// This is the non-critical case of the same split, with the hate critical flag false
			// in both branches.
			if ((isMe == true) && (isCritical == false)) {
				if (isApply == true) {
					combatMsg.append(String.format(
							ISFramework.getString("skill_cemeterio_damage"),
							target.getName(), damage));
					HateLogger.getInstance().addHate(targetId,
							DamageType.SKILL_DAMAGE, 7332, false, damage);
				} else {
					combatMsg.append(String.format(
							ISFramework
									.getString("format_native_me_normal_damage"),
							target.getName(), damage));
					HateLogger.getInstance().addHate(target.getId(),
							DamageType.NORMAL_DAMAGE, skillId, false, damage);
				}
			}

			// Lines for other players' hits are always built, but they reach the log only if the
			// relationship check below allows it.
			if ((isMe == false) && (isCritical == true)) {
				combatMsg
						.append(String
								.format(ISFramework
										.getString("format_native_other_critical_damage"),
										instigator.getName(),
										target.getName(), damage));
			}

			boolean showDamage = false;
			if ((isMe == false) && (isCritical == false)) {
				combatMsg
						.append(String.format(
								ISFramework
										.getString("format_native_other_normal_damage"),
								instigator.getName(), target.getName(), damage));
			}

			// A separate summon-damage hate entry is added only in debug mode 1 and only for
			// relationship 4.
			if ((DebugFlags.getMode() == 1)
					&& (relationShip == 4)) {
				HateLogger.getInstance().addHate(targetId,
						DamageType.SUMMONS_NORMAL_DAMAGE, 0, isCritical,
						damage);
			}

			// Only relationships 1, 2 and 4 make another player's combat line visible.
			switch (relationShip) {
			case 1:
			case 2:
			case 4:
				showDamage = true;
				break;
			}

			// The local player's own hits are always logged, on channel 10 with the extra argument
			// 200.
			if ((instigatorId == myId) || (showDamage)) {
				DebugLog.getInstance().showMessage(10, 0,
						combatMsg.toString(), 200);
			}
		}

	}
	
	// Polls the native HTTP state for up to 60 seconds
	public static int waitForHttpState() {
	    // Any state other than 1 returns at once. While the state stays 1, the loop keeps calling
	    // checkHttpState until 60000 ms of SystemClock.uptimeMillis have passed, then returns 2.
	    // uptimeMillis is monotonic, so changing the wall clock does not shorten or extend the
	    // wait.
	    long startTime = SystemClock.uptimeMillis();
	    int s;

	    do {
	        s = checkHttpState();

	        if (s != 1)
	            return s;

	        if (s == 0)
	            return 0;

	    } while (s != 2 && SystemClock.uptimeMillis() - startTime <= 60_000L);

	    return 2;
	}

	
	/**
	 * These native entry points are resolved in the libraries loaded by the static block. A
	 * missing symbol shows up as UnsatisfiedLinkError on the first call, not at class load.
	 */
	public static native void AdvanceTime(int workspaceVersion);

	
	public static native void AddMissionKillMonster(String dataFolder,
			int monsterId);

	public static native void BanAccept();

}
