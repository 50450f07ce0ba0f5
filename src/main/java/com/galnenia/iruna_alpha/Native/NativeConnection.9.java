/*
 * Bridges game data delivered as byte buffers into Java objects, with a few helpers that push
 * values back out (adding an item to the bag, equipment status calculation). Most methods follow
 * one pattern: fetch a buffer, wrap it in a DataInputStream, read fields in a fixed order through
 * readInt/readShort/readByte/readString, then build a result or update a singleton such as
 * CharacterMap, FishBook, ClientConfig or the stall shelf. The field order in each method is the
 * buffer layout, so reads must not be reordered. The only state kept here is visitedAreas, which
 * persists between loadVicinagePositions calls to find map entries that stopped appearing.
 */
package com.galnenia.iruna_alpha.Native;

import android.util.SparseBooleanArray;

import com.galnenia.iruna_alpha.DebugFlags;
import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.TimeUtil;
import com.galnenia.iruna_alpha.data.BuffManager;
import com.galnenia.iruna_alpha.data.CharacterDef;
import com.galnenia.iruna_alpha.data.GuildQuestInfo;
import com.galnenia.iruna_alpha.data.IslandMonster;
import com.galnenia.iruna_alpha.data.ItemInfo2;
import com.galnenia.iruna_alpha.data.ItemInstance;
import com.galnenia.iruna_alpha.data.PlayerData;
import com.galnenia.iruna_alpha.map.CharacterMap;
import com.galnenia.iruna_alpha.monster.Mob;
import com.galnenia.iruna_alpha.pet.PartyUpdater;
import com.galnenia.iruna_alpha.pet.PetList;
import com.galnenia.iruna_alpha.player.Character;
import com.galnenia.iruna_alpha.player.ClientConfig;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class NativeConnection
{
	public static class IntTriple
	{
		public int first;
		public int second;
		public int third;

		public IntTriple(int first, int second, int third)
		{
			this.first = first;
			this.second = second;
			this.third = third;
		}
	}

	/**
	 * Turns frame deltas into whole-second countdown steps, carrying leftover milliseconds; e.g.
	 * millis 700 plus a delta of 650 gives 1350, so seconds drops by 1 and millis becomes 350.
	 */
	public static class CountdownTimer
	{
		private int seconds;
		private int millis;

		public int getSeconds()
		{
			return seconds;
		}

		public void setSeconds(int seconds)
		{
			this.seconds = seconds;
		}

		public void advance()
		{
			millis += TimeUtil.getDeltaMillis();
			if (millis >= 1000)
			{
				seconds -= (millis / 1000);
				millis = (millis % 1000);
			}
		}

		/**
		 * Clears only the millisecond carry; seconds keeps whatever was last set.
		 */
		public void reset()
		{
			millis = 0;
		}
	}

	public static class ShortList
	{
		private List<Short> values;

		public List<Short> getValues()
		{
			return values;
		}

		/**
		 * A null array leaves the current list untouched; otherwise the values are boxed into a
		 * fresh list that replaces the old one.
		 */
		public void setValues(short[] values)
		{
			if (values != null)
			{
				this.values = new ArrayList<>();
				for (short value : values)
				{
					this.values.add(value);
				}
			}
		}
	}

	public static class TargetSlot
	{
		public Character target;
		public short slot;

		/**
		 * slot starts at -1 for every new target.
		 */
		public TargetSlot(Character target)
		{
			this.target = target;
			slot = -1;
		}
	}

	/**
	 * If parsing fails partway, the error is logged and the list is returned holding only the pets
	 * read before the failure.
	 */
	public static PetList getPetList()
	{
		PetList petList = new PetList();
		try
		{
			byte[] data = getPetListData();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			petList.setHeader(readShort(dis), readShort(dis), readShort(dis), readShort(dis));
			int count = readInt(dis);
			for (int i = 0; i < count; i++)
			{
				int petId = readInt(dis);
				short petMonsterId = readShort(dis);
				String petName = readString(dis);
				short level = readShort(dis);
				short exp = readShort(dis);
				// Durability is clamped to zero or more before it feeds the growth calculation
				// below.
				short dur = (short) Math.max(readShort(dis), 0);
				short hp = readShort(dis);
				short mp = readShort(dis);
				short atk = readShort(dis);
				short def = readShort(dis);
				short matk = readShort(dis);
				short mdef = readShort(dis);
				short salary = readShort(dis);
				short isFree = readShort(dis);

				IslandMonster monster = loadIslandMonster(petMonsterId);
				// Each stat is the stored base plus growth from the monster's growth value, level
				// and durability, narrowed to short; a sum above 32767 wraps negative before the
				// clamp below raises it to 1.
				hp = (short) (hp + com.galnenia.iruna_alpha.calc.StatGrowth.calculate(monster.hpGrowth, level, dur));
				mp = (short) (mp + com.galnenia.iruna_alpha.calc.StatGrowth.calculate(monster.mpGrowth, level, dur));
				atk = (short) (atk + com.galnenia.iruna_alpha.calc.StatGrowth.calculate(monster.atkGrowth, level, dur));
				def = (short) (def + com.galnenia.iruna_alpha.calc.StatGrowth.calculate(monster.defGrowth, level, dur));
				matk = (short) (matk + com.galnenia.iruna_alpha.calc.StatGrowth.calculate(monster.matkGrowth, level, dur));
				mdef = (short) (mdef + com.galnenia.iruna_alpha.calc.StatGrowth.calculate(monster.mdefGrowth, level, dur));

				// Every final stat is kept at 1 or more.
				hp = (short) Math.max(hp, 1);
				mp = (short) Math.max(mp, 1);
				atk = (short) Math.max(atk, 1);
				def = (short) Math.max(def, 1);
				matk = (short) Math.max(matk, 1);
				mdef = (short) Math.max(mdef, 1);

				petList.addPet(petId, petMonsterId, petName, level, exp, dur, hp, mp, atk, def, matk, mdef, salary, isFree);
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
		return petList;
	}

	/**
	 * PetDamage is an inner class, so it is created through the PartyUpdater instance; on a read
	 * failure the object is returned with only the fields read so far set.
	 */
	public static PartyUpdater.PetDamage getPetAttackDamage()
	{
		PartyUpdater.PetDamage attack = PartyUpdater.getInstance().new PetDamage();
		try
		{
			byte[] data = getPetAttackDamageData();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			attack.petId = readInt(dis);
			attack.targetId = readInt(dis);
			attack.effectType = readShort(dis);
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
		return attack;
	}

	public static PartyUpdater.PetDamage getPetDamage()
	{
		PartyUpdater.PetDamage attack = PartyUpdater.getInstance().new PetDamage();
		try
		{
			byte[] data = getPetDamageData();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			attack.petId = readInt(dis);
			attack.targetId = readInt(dis);
			attack.damage = readInt(dis);
			attack.effectType = readShort(dis);
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
		return attack;
	}

	public static PartyUpdater.PetHeal getPetHeal()
	{
		PartyUpdater.PetHeal heal = PartyUpdater.getInstance().new PetHeal();
		try
		{
			byte[] data = getPetHealData();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			heal.petId = readInt(dis);
			heal.healType = readByte(dis);
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
		return heal;
	}

	/**
	 * Layout is an int count followed by count records of three ints each; a failure returns the
	 * changes parsed up to that point.
	 */
	public static Vector<PartyUpdater.PetHpMpChange> getPetHpMpChanges()
	{
		Vector<PartyUpdater.PetHpMpChange> changes = new Vector<>();
		try
		{
			byte[] data = getPetHpMpChangeData();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			int count = readInt(dis);
			for (int i = 0; i < count; i++)
			{
				PartyUpdater.PetHpMpChange change = PartyUpdater.getInstance().new PetHpMpChange();
				change.petId = readInt(dis);
				change.hp = readInt(dis);
				change.mp = readInt(dis);
				changes.add(change);
			}
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
		return changes;
	}

	/**
	 * Maps area id to a flag used by loadVicinagePositions: false means refreshed in the current
	 * update, true means not seen since the previous one.
	 */
	private static SparseBooleanArray visitedAreas = new SparseBooleanArray();

	public static native void areaChange(int toChangeAreaId, int x, int y);

	/**
	 * Returns null both when no buffer is available and when reading fails, since the exception is
	 * swallowed and returnArea stays null.
	 */
	public static int[] getPartyReturnArea()
	{
		byte[] buf = getPartyOnlyReturnAreaInfo();
		if (buf == null)
		{
			return null;
		}
		int[] returnArea = null;
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			// Java evaluates array initializer elements left to right, so the three ints land in
			// buffer order.
			returnArea = new int[]{readInt(dis), readInt(dis), readInt(dis)};
		}
		catch (Exception ex)
		{
		}
		return returnArea;
	}

	public static com.galnenia.iruna_alpha.area.PartyAreaInfo getPartyAreaInfo()
	{
		byte[] buf = getPartyOnlyAreaInfo();
		if (buf == null)
		{
			if (DebugFlags.getMode() == 1)
			{
				ISFramework.log("getPartyOnlyAreaInfoFromNative data is NULL");
			}
			return null;
		}
		com.galnenia.iruna_alpha.area.PartyAreaInfo areaInfo = null;
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			// Arguments are evaluated left to right, so the second int is the one divided by 10
			// (integer division, e.g. 125 becomes 12).
			areaInfo = new com.galnenia.iruna_alpha.area.PartyAreaInfo(readInt(dis), (readInt(dis) / 10), readInt(dis), readInt(dis),
					readInt(dis), readInt(dis));
		}
		catch (Exception ex)
		{
		}
		return areaInfo;
	}

	public static short[] getPartyAreaNotices()
	{
		byte[] buf = getPartyOnlyAreaNotice();
		if (buf == null)
		{
			return null;
		}
		short[] noticesFlag = null;
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			// The leading int sets the array length; a negative count throws, which is caught and
			// yields null.
			noticesFlag = new short[readInt(dis)];
			for (int i = 0; i < noticesFlag.length; i++)
			{
				noticesFlag[i] = readShort(dis);
			}
		}
		catch (Exception ex)
		{
		}
		return noticesFlag;
	}

	public static native int autoItemDataCheckNet();

	/**
	 * Same three-int layout as getPartyReturnArea, wrapped in an IntTriple; null on a missing
	 * buffer or a read failure.
	 */
	public static IntTriple getForceChangeArea()
	{
		byte[] buf = getForceChangeAreaData();
		if (buf == null)
		{
			return null;
		}
		IntTriple forceChangeArea = null;
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			forceChangeArea = new IntTriple(readInt(dis), readInt(dis), readInt(dis));
		}
		catch (Exception ex)
		{
		}
		return forceChangeArea;
	}

	public static ShortList getPartyAreaBonusJobs()
	{
		byte[] buf = getPartyOnlyAreaBonusJob();
		if (buf == null)
		{
			return null;
		}
		ShortList bonusJobs = null;
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			// The count is a short here, unlike the int counts elsewhere, and the values are
			// copied into a ShortList.
			short count = readShort(dis);
			short[] bonusJobsFlag = new short[count];
			for (short i = 0; i < count; i++)
			{
				bonusJobsFlag[i] = readShort(dis);
			}
			bonusJobs = new ShortList();
			bonusJobs.setValues(bonusJobsFlag);
		}
		catch (Exception ex)
		{
		}
		return bonusJobs;
	}

	public static int[] getClientOnlyChangeArea2()
	{
		byte[] buf = getClientOnlyChangeArea();
		if (buf == null)
		{
			return null;
		}
		int[] clientOnlyChangeArea = null;
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			int toChangeAreaId = readInt(dis);
			int x = readInt(dis);
			int y = readInt(dis);
			clientOnlyChangeArea = new int[3];
			clientOnlyChangeArea[0] = toChangeAreaId;
			clientOnlyChangeArea[1] = x;
			clientOnlyChangeArea[2] = y;
		}
		catch (Exception ex)
		{
		}
		return clientOnlyChangeArea;
	}

	/**
	 * Clears the shared stall shelf before refilling it, so the shelf holds only the items in the
	 * latest buffer.
	 */
	public static void loadStallShelf()
	{
		com.galnenia.iruna_alpha.stall.ItemShelf shelf = com.galnenia.iruna_alpha.stall.StallManager.getInstance().getShelf();
		shelf.clear();

		byte[] shelfData = getStallShelfItemListData();

		parseItemList(shelf, shelfData);
	}

	/**
	 * Fills a new shelf each call and leaves the shared stall shelf alone.
	 */
	public static com.galnenia.iruna_alpha.stall.ItemShelf getOtherShelf()
	{
		com.galnenia.iruna_alpha.stall.ItemShelf shelf = new com.galnenia.iruna_alpha.stall.ItemShelf();

		byte[] shelfData = getOtherShelfItemListData();

		parseItemList(shelf, shelfData);

		return shelf;
	}

	/**
	 * Only the first two equipped item ids are sent; when fewer exist the missing ids are passed
	 * as 0. Returns whatever addItemBag returns.
	 */
	public static int addItemToBag(ItemInstance item)
	{
		int id1 = 0;
		int id2 = 0;
		final int[] itemIds = item.getEquippedItemIds();
		if (itemIds != null)
		{
			if (itemIds.length >= 1)
			{
				id1 = itemIds[0];
			}
			if (itemIds.length >= 2)
			{
				id2 = itemIds[1];
			}
		}
		return addItemBag(item.getItemId(), id1, id2, item.getEnhancement1(), item.getEnhancement2(), item.getEnhancement3(),
				item.getEquipBonus(), item.getFlags(), item.getDurability(), item.getRefineAmount());
	}

	/**
	 * Reads one fixed-size item record: item id, uuid, location byte, shared slot, two equipped
	 * ids, two enhancement shorts, bonus byte and durability byte.
	 */
	public static ItemInstance readItem(DataInputStream dis) throws IOException
	{
		int itemId = readInt(dis);
		final int uuid = readInt(dis);
		final byte locationType = readByte(dis);
		final short sharedSlot = readShort(dis);
		final int equippedItemIdsLength = 2;
		final int[] equippedItemIds = new int[equippedItemIdsLength];
		// Both equipped ids are always read, even for stackable items, so the stream stays aligned
		// for the next record.
		for (int i = 0; i < equippedItemIdsLength; i++)
		{
			equippedItemIds[i] = readInt(dis);
		}
		final short enhancement1 = readShort(dis);
		final short enhancement2 = readShort(dis);
		final byte equipBonus = readByte(dis);
		final byte durability = readByte(dis);
		final ItemInstance equipment = new ItemInstance(itemId, uuid, locationType, sharedSlot);
		// The durability byte is sign-extended into a short.
		equipment.setDurability((short) durability);
		// Stackable items keep only the basic fields and durability; equipped ids, enhancements
		// and bonus are dropped.
		if (!equipment.isStackable())
		{
			equipment.setEquippedItemIds(equippedItemIds);
			equipment.setEnhancement1(enhancement1);
			equipment.setEnhancement2(enhancement2);
			equipment.setEquipBonus(equipBonus);
		}
		return equipment;
	}

	/**
	 * Returns null when no buffer exists or when any exception occurs during parsing, after
	 * logging it.
	 */
	public static GuildQuestInfo loadScriptObject(int id, int scope)
	{
		try
		{
			byte[] buf = getDBScriptObject(id, scope);
			if (buf == null)
			{
				return null;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			GuildQuestInfo quests = readGuildQuestEntry(dis);
			dis.close();
			bais.close();
			return quests;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			ErrorLogger.log(ex);
		}
		return null;
	}

	/**
	 * isOldId chooses which lookup supplies the buffer. Only IOException is caught, and that case
	 * returns null.
	 */
	public static CharacterDef loadSkill(int id, boolean isOldId)
	{
		try
		{
			byte[] buf;
			if (isOldId)
			{
				buf = getDBSkillByOldID(id);
			}
			else
			{
				buf = getDBSkill(id);
			}
			if (buf == null)
			{
				return null;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			CharacterDef skillInfo = new CharacterDef();
			skillInfo.setId(readInt(dis));
			skillInfo.setName(readString(dis));
			skillInfo.setType(readInt(dis));
			skillInfo.setMpCost(readInt(dis));
			skillInfo.setElement(readInt(dis));

			// Some skills take their element from the equipped weapon
			if (BuffManager.getInstance().hasElementOverride(id))
			{
				// Uses the id argument, not the id read from the buffer, and keeps the element
				// from the buffer when no weapon is found for the configured uuid.
				ItemInstance equip = PlayerData.getInstance().findItem(ClientConfig.getInstance().getWeaponUuid());
				if (equip != null)
					skillInfo.setElement(BuffManager.getInstance().getOverrideElement(id, equip.getWeaponType()));
			}

			// The override is applied between reading element and range, so the remaining reads
			// still follow the buffer order.
			skillInfo.setRange(readInt(dis));
			skillInfo.setCastTime(readInt(dis));
			skillInfo.setCoolTime(readInt(dis));
			skillInfo.setPower(readInt(dis));
			skillInfo.setTargetType(readInt(dis));
			skillInfo.setEffectId(readInt(dis));
			skillInfo.setAreaType(readInt(dis));
			skillInfo.setHitCount(readInt(dis));
			skillInfo.setDescription(readString(dis));

			dis.close();
			bais.close();

			// The display text is derived from the raw description after all fields are read.
			skillInfo.setDisplayDescription(BuffManager.getInstance().formatDescription(skillInfo.getDescription(), 1));

			return skillInfo;
		}
		catch (IOException ex)
		{
			ErrorLogger.log(ex);
			ex.printStackTrace();
		}
		return null;
	}

	private static String pendingMessage = "";
	/**
	 * A missing buffer yields an empty MailTitle rather than null; setFlags(true, true) runs only
	 * after a complete, successful read.
	 */
	public static com.galnenia.iruna_alpha.mail.MailTitle loadMailBody(int gotoScriptLabel, String message)
	{
		com.galnenia.iruna_alpha.mail.MailTitle scriptMessage = new com.galnenia.iruna_alpha.mail.MailTitle();
		try
		{
			byte[] buf = getMailBody(gotoScriptLabel, message);
			if (buf == null)
			{
				return scriptMessage;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			scriptMessage.id = readInt(dis);
			scriptMessage.title = readString(dis);
			scriptMessage.sender = readString(dis);
			scriptMessage.date = readString(dis);
			scriptMessage.body = readString(dis);
			// Masking with 255 and then casting to byte maps 128 to 255 onto negative values; e.g.
			// 200 becomes -56.
			scriptMessage.iconType = (byte) (readInt(dis) & 255);
			scriptMessage.status = (byte) (readInt(dis) & 255);
			scriptMessage.attachmentId = readInt(dis);
			// Only icon types 0 to 15 are accepted; anything else, including values that became
			// negative above, resets the icon and replaces title and body with the error text.
			if (scriptMessage.iconType < 0 || scriptMessage.iconType >= 16)
			{
				scriptMessage.iconType = 0;
				scriptMessage.title = "DATA ERROR";
				scriptMessage.body = "DATA ERROR";
			}
			scriptMessage.setFlags(true, true);
		}
		catch (IOException ex)
		{
			ErrorLogger.log(ex);
			ex.printStackTrace();
		}
		return scriptMessage;
	}

	/**
	 * Delegates to getMonsterData2 with false and returns its result.
	 */
	public static Mob loadItemStatus(int id)
	{
		return getMonsterData2(id, false);
	}

	/**
	 * Each record is int area id, short index, int mapX, short mapY, two fixed-point ints, font
	 * and color bytes, an int text time and two shorts.
	 */
	public static void loadVicinagePositions()
	{
		CharacterMap charMap = CharacterMap.getInstance();
		try
		{
			byte[] buf = getVicinagePosition();
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			int size = readInt(dis);
			for (int i = 0; i < size; i++)
			{
				int areaId = readInt(dis);
				short idx = readShort(dis);
				int mapX = readInt(dis);
				short mapY = readShort(dis);
				// Positions arrive as fixed-point values with 8 fractional bits; e.g. 640 becomes
				// 2.5.
				float dstX = readInt(dis) / 256.0f;
				float dstY = readInt(dis) / 256.0f;
				// Masking reads font and color as unsigned 0 to 255.
				int font = readByte(dis) & 255;
				int color = readByte(dis) & 255;
				int textTime = readInt(dis);
				short charLength = readShort(dis);
				short targetType = readShort(dis);

				// Marks this area as refreshed in the current update.
				visitedAreas.put(areaId, false);
				charMap.update(areaId, idx, mapX, mapY, dstX, dstY, font, color, textTime, charLength, targetType);
			}
			dis.close();
			bais.close();
		}
		catch (IOException ex)
		{
			ErrorLogger.log(ex);
		}

		// Entries not refreshed by this update are removed; the rest are marked for the next check
		int total = visitedAreas.size();
		List<Integer> delayDeleteKeys = new ArrayList<Integer>();
		for (int i = 0; i < total; i++)
		{
			int areaId = visitedAreas.keyAt(i);
			if (visitedAreas.get(areaId))
			{
				charMap.remove(areaId);
				delayDeleteKeys.add(areaId);
			}
			else
			{
				visitedAreas.put(areaId, true);
			}
		}
		// Deletion happens after the scan because deleting from a SparseBooleanArray while walking
		// it by index would shift later entries and skip them.
		for (int i = 0; i < delayDeleteKeys.size(); i++)
		{
			visitedAreas.delete(delayDeleteKeys.get(i));
		}
	}

	/**
	 * Clears destination first, then fills it in custom order only when partyOrderMode is 1 and a
	 * custom order exists for this party size; otherwise members keep their loaded order.
	 */
	public static void loadPartyMembers(List<TargetSlot> destination)
	{
		Vector<Character> partyMembers = loadAvatarList();
		destination.clear();
		if (GameConfig.partyOrderMode == 1)
		{
			if (ItemInfo2.hasCustomOrder(partyMembers.size()))
			{
				// Each index from the custom order is used directly with partyMembers.get, so it
				// must lie within the party size.
				for (Integer index : ItemInfo2.getCustomOrder())
				{
					Character partyMember = partyMembers.get(index);
					destination.add(new TargetSlot(partyMember));
				}
			}
			else
			{
				for (Character partyMember : partyMembers)
				{
					destination.add(new TargetSlot(partyMember));
				}
			}
		}
		else
		{
			for (Character partyMember : partyMembers)
			{
				destination.add(new TargetSlot(partyMember));
			}
		}
	}

	/**
	 * Gathers the four equipment uuids, derives status flags from the weapon, then picks one of
	 * the two calculations depending on whether tmpStatusRacePower is given.
	 */
	public static void calcEquipStatus(int[] information, int[] tmpStatusRacePower)
	{
		final ClientConfig clientConfig = ClientConfig.getInstance();
		final PlayerData playerData = PlayerData.getInstance();
		final int[] itemUUIDs = new int[4];
		itemUUIDs[0] = clientConfig.getWeaponUuid();
		itemUUIDs[1] = clientConfig.getSubWeaponUuid();
		itemUUIDs[2] = clientConfig.getArmorUuid();
		itemUUIDs[3] = clientConfig.getAdditionalUuid();
		// When a loadout is set it replaces all four uuids, taking entries 2, 0, 1 and 5 in that
		// order, so that array needs at least six entries.
		if (ClientConfig.getInstance().getLoadoutUuids() != null)
		{
			itemUUIDs[0] = ClientConfig.getInstance().getLoadoutUuids()[2];
			itemUUIDs[1] = ClientConfig.getInstance().getLoadoutUuids()[0];
			itemUUIDs[2] = ClientConfig.getInstance().getLoadoutUuids()[1];
			itemUUIDs[3] = ClientConfig.getInstance().getLoadoutUuids()[5];
		}
		ItemInstance equipment1 = playerData.findItem(itemUUIDs[0]);
		if (equipment1 == null)
		{
			// With no weapon found, a default item built from loadItem(4001) stands in so the flag
			// checks below still have an item.
			equipment1 = new ItemInstance(loadItem(4001));
		}
		int statusFlags = equipment1.getStatusFlags();
		// Attribute bits 14, 15, 16 and 19 are copied into the status flags only when the weapon
		// is not sealed; a sealed weapon keeps just its own status flags.
		if (!equipment1.isSealed())
		{
			if ((equipment1.getAttributeFlags() & (1 << 14)) != 0)
			{
				statusFlags |= (1 << 14);
			}
			if ((equipment1.getAttributeFlags() & (1 << 15)) != 0)
			{
				statusFlags |= (1 << 15);
			}
			if ((equipment1.getAttributeFlags() & (1 << 16)) != 0)
			{
				statusFlags |= (1 << 16);
			}
			if ((equipment1.getAttributeFlags() & (1 << 19)) != 0)
			{
				statusFlags |= (1 << 19);
			}
		}
		if (tmpStatusRacePower == null)
		{
			calsStatusWithItemUUID(itemUUIDs, information, statusFlags);
		}
		else
		{
			calcTmpStatus(itemUUIDs, information, statusFlags, tmpStatusRacePower);
		}
	}

	/**
	 * Each record is three ints added to the FishBook singleton; the book is not cleared first, so
	 * records are appended to what it already holds.
	 */
	public static void loadFishRecords()
	{
		try
		{
			byte[] buf = getFishRecordList();
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			com.galnenia.iruna_alpha.data.FishRecord fishRecord;
			int length = readInt(dis);
			for (int i = 0; i < length; i++)
			{
				int fishFlag = readInt(dis);
				int fishFlag2 = readInt(dis);
				int fishFlag3 = readInt(dis);
				fishRecord = new com.galnenia.iruna_alpha.data.FishRecord(fishFlag, fishFlag2, fishFlag3);
				com.galnenia.iruna_alpha.data.FishBook.getInstance().add(fishRecord);
			}
			dis.close();
			bais.close();
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Each entry is a single fish id, stored as a record with its other two values set to 0.
	 */
	public static void loadAllFish()
	{
		try
		{
			byte[] buf = getAllFishID();
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(bais);
			com.galnenia.iruna_alpha.data.FishRecord fishRecord;
			int length = readInt(dis);
			for (int i = 0; i < length; i++)
			{
				int fishFlag = readInt(dis);

				fishRecord = new com.galnenia.iruna_alpha.data.FishRecord(fishFlag, 0, 0);
				com.galnenia.iruna_alpha.data.FishBook.getInstance().add(fishRecord);
			}
			dis.close();
			bais.close();
		}
		catch (Exception ex)
		{
			ErrorLogger.log(ex);
		}
	}

	/**
	 * State 0 copies the two point values into ClientConfig, state 1 changes nothing, and any
	 * other state resets the point state; the state read at the start is always returned.
	 */
	public static int updateIslandPoint()
	{
		int state = getislandPointState();
		if (state == 0)
		{
			int[] pointData = getIslandPoint();
			ClientConfig.getInstance().setIslandPoint(pointData[0]);
			ClientConfig.getInstance().setIslandTotalPoint(pointData[1]);
		}
		else
		{
			if (state == 1)
			{
				// do nothing
			}
			else
			{
				resetislandPointState();
			}
		}
		return state;
	}

	private static class Info
	{
		public int level;
		public int count;
		public String name;
		public String label;
	}
}
