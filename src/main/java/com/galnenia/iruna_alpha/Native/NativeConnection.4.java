/*
 * Decodes byte buffers from native getters into guild, item, mob and combat state. Each reader
 * consumes fields in a fixed order through the shared readInt, readShort, readByte and readString
 * helpers, then pushes the results into singletons such as GuildSkillState, MobManager,
 * DamageDisplay and MessageLog. Public loaders fetch their own buffer from a native getter, while
 * private readers take a stream positioned by the caller and leave it advanced past their record.
 * applyGuildSkillChanges reads a change-flag bitmask and dispatches to the guild loaders; the
 * native declarations are entry points implemented outside Java.
 */
package com.galnenia.iruna_alpha.Native;
import android.util.Log;
import android.util.Pair;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.data.ItemInstance;
import com.galnenia.iruna_alpha.data.ItemInfo;
import com.galnenia.iruna_alpha.data.PlayerData;
import com.galnenia.iruna_alpha.data.GuildQuestInfo;
import com.galnenia.iruna_alpha.data.GuildSkillState;
import com.galnenia.iruna_alpha.data.CombatPattern;
import com.galnenia.iruna_alpha.display.DamageDisplay;
import com.galnenia.iruna_alpha.display.MessageLog;
import com.galnenia.iruna_alpha.display.DebugLog;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.net.ClientConfig;
import com.galnenia.iruna_alpha.DebugFlags;
import com.galnenia.iruna_alpha.mob.Mob;
import com.galnenia.iruna_alpha.mob.MobManager;
import com.galnenia.iruna_alpha.geom.Coordinate;
import com.galnenia.iruna_alpha.area.AreaManager;
import com.galnenia.iruna_alpha.player.PlayerManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class NativeConnection
{
  private static String pendingMessage = "";

  /**
   * Plain mutable holder of three ints with no validation or equality semantics.
   */
  public static class IntTriple { public int first; public int second; public int third;

    public IntTriple(int first, int second, int third) { this.first = first; this.second = second; this.third = third;
    }
  }
  public static class ShortList
  {
    private List<Short> value;

    public List<Short> getValue() {
      return this.value;
    }

    /**
     * A null argument leaves any earlier list in place, so getValue stays null until the first
     * non-null array is set; each call with a non-null array replaces the list with a fresh boxed
     * copy of its elements.
     */
    public void setValue(short[] value) {
      if (value != null) {
        this.value = new ArrayList<>();
        for (short element : value)
          this.value.add(Short.valueOf(element));
      }
    }
  }

  private static class Info
  {
    public String label;
    public int count;
    public int level;
    public String name;
  }

  /**
   * Consumes three ints even when nothing is changed, so a caller reading further records from the
   * same stream stays aligned.
   */
  private static void eraseAbnormalClient(DataInputStream stream)
  {
    try {
      Mob mob;
      int summonerGroup = readInt(stream);
      int mobId = readInt(stream);
      // Third field is read only to advance the stream; its value is discarded.
      readInt(stream);
      // The owner is cleared only when the mob exists, has a positive summoner id and its summoner
      // group equals the one received; any other combination returns without effect.
      if (((mob = MobManager.getInstance().getMob(mobId)) == null) || (mob.getSummonerId() <= 0) || (summonerGroup != mob.getSummonerGroup())) {
        return;
      }
      mob.setOwner(0, 0);
      return;
    } catch (IOException e) {
      if (ClientConfig.getInstance().isLogEnabled())
        DebugLog.getInstance().log(8, 0, "eraseClientAbnormal IOException");
    }
  }

  /**
   * Native method; its body is supplied through JNI by a loaded native library.
   */
  public static native void LoadJNIStuff();

  /**
   * Field order must match the buffer exactly: two ints, a string, sixteen ints, then a closing
   * string; reading one field out of order shifts every later value.
   */
  private static GuildQuestInfo readGuildQuestEntry(DataInputStream stream)
    throws IOException
  {
    GuildQuestInfo info = new GuildQuestInfo();
    info.questId = readInt(stream);
    info.questType = readInt(stream);
    info.title = readString(stream);
    info.param1 = readInt(stream);
    info.param2 = readInt(stream);
    info.param3 = readInt(stream);
    info.param4 = readInt(stream);
    info.param5 = readInt(stream);
    info.param6 = readInt(stream);
    info.param7 = readInt(stream);
    info.param8 = readInt(stream);
    info.param9 = readInt(stream);
    info.param10 = readInt(stream);
    info.param11 = readInt(stream);
    info.param12 = readInt(stream);
    info.param13 = readInt(stream);
    info.param14 = readInt(stream);
    info.param15 = readInt(stream);
    info.param16 = readInt(stream);

    info.description = readString(stream);
    return info;
  }

  /**
   * Returns an empty vector when the native log is null, and keeps only pairs whose key and value
   * are both positive. If a read fails partway, the pairs gathered so far are still returned.
   */
  public static Vector<Pair<Integer, Integer>> readGuildQuestUpdateLog() {
    Vector<Pair<Integer, Integer>> updates = new Vector<>();
    byte[] data;
    if ((data = getGuildQuestUpdateLog()) == null) {
      return updates;
    }
    ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
    DataInputStream dataStream = new DataInputStream(byteStream);
    try
    {
      // The leading int is the record count; a non-positive count yields an empty result.
      int count = readInt(dataStream);
      for (int index = 0; index < count; index++) {
        int key = readInt(dataStream);
        int value = readInt(dataStream);
        if ((key > 0) && (value > 0)) {
          updates.add(new Pair<>(key, value));
        }
      }
    } catch (Exception e) { if (1 == DebugFlags.getLevel()) {
        ISFramework.debugPrint(e.toString());
      }
    } finally {
      try {
        dataStream.close();
      }
      catch (IOException closeError)
      {
      }
      try {
        byteStream.close();
      }
      catch (IOException closeError)
      {
      }
    }return updates;
  }

  /**
   * Each bit of the change flag triggers a separate update, so several can apply in one call.
   */
  public static void applyGuildSkillChanges() {
    int flags = guildSkillGetChangeFlag();
    if ((flags & 0x8) != 0) {
      if (ClientConfig.getInstance().isLogEnabled()) {
        DebugLog.getInstance().log(8, 0, "Received Guild Skill Information");
      }
      // Must run before the ratio below, which reads the level and exp this call stores.
      loadGuildSkillInfo();
      int level = GuildSkillState.getInstance().getLevel();
      // experience needed for the next guild level
      int nextLevelExp = level * 25 * 2 + 100 + level * level * level * level - 51;
      double currentExpRatio;
      // Level 100 skips the formula and pins the ratio at 1.0.
      if (GuildSkillState.getInstance().getLevel() == 100) {
        currentExpRatio = 1.0D;
      } else {
        currentExpRatio = (double) GuildSkillState.getInstance().getExp() / (double) nextLevelExp;
      }
      GuildSkillState.getInstance().setExpRatio(currentExpRatio);
      PlayerManager.getInstance().refreshStatus();
    }
    if ((flags & 0x10) != 0) {
      GuildSkillState.getInstance().setChanged(true);
    }
    if ((flags & 0x4) != 0) {
      loadGuildSkillPortalInformation();
    }
    // Bit 0x20 takes precedence over 0x40; if neither is set the left slot is not touched.
    if ((flags & 0x20) != 0) {
      GuildSkillState.getInstance().setLeftSlot(1);
    }
    else if ((flags & 0x40) != 0) {
      GuildSkillState.getInstance().setLeftSlot(2);
    }

    // Likewise 0x80 wins over 0x100 for the right slot, independently of the left-slot bits.
    if ((flags & 0x80) != 0) {
      GuildSkillState.getInstance().setRightSlot(1);
    }
    else if ((flags & 0x100) != 0) {
      GuildSkillState.getInstance().setRightSlot(2);
    }

    if ((flags & 0x200) != 0) {
      loadGuildLevelInformation();
    }
  }

  /**
   * Every field is read before the mode check, so the stream advances past the whole record even
   * when the pattern is ignored.
   */
  private static void receiveAttackPattern(DataInputStream stream) throws IOException
  {
    int attackerId = readInt(stream);
    int targetId = readInt(stream);
    int attackId = readInt(stream);
    byte pattern = readByte(stream);
    int timing = readInt(stream);
    int x = readInt(stream);
    int y = readInt(stream);
    int z = readInt(stream);
    Coordinate position = new Coordinate(x, y, z);

    // Only game mode 1 stores the pattern; other modes drop it after reading.
    if (GameConfig.gameMode == 1) {
      if (ClientConfig.getInstance().isLogEnabled()) {
        DebugLog.getInstance().log(0, 0, "新攻撃受信　パターン：" + pattern);
      }
      CombatPattern.getInstance().setPattern(attackerId, targetId, attackId, pattern, timing, position);

      return;
    }
  }

  public static native void NativeMailInit();

  public static native void NoticeGuildHomeMiniGameLeaderReady(int id);

  /**
   * Reads a count followed by that many fixed-layout item records; an exception stops parsing and
   * returns the items built so far.
   */
  public static Vector<ItemInstance> readGuildStorageItems()
  {
    Vector<ItemInstance> items = new Vector<ItemInstance>();
    Log.i("guildSkill", "try の前 データひっぱってみる？");
    try {
      Log.i("guildSkill", "データひっぱってみる？");
      byte[] data = getGuildStorageItemData();
      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
      DataInputStream dataStream = new DataInputStream(byteStream);
      int itemCount = readInt(dataStream);
      for (int index = 0; index < itemCount; index++) {
        int itemId = readInt(dataStream);
        int uniqueId = readInt(dataStream);
        byte kind = readByte(dataStream);
        short count = readShort(dataStream);
        // The two stat ints, enhance level, remaining, grade and use count are read for every
        // record, stackable or not, so the next record starts at the right offset.
        int[] stats = new int[2];
        for (int statIndex = 0; statIndex < stats.length; statIndex++) {
          stats[statIndex] = readInt(dataStream);
        }
        short enhanceLevel = readShort(dataStream);
        short remaining = readShort(dataStream);
        byte grade = readByte(dataStream);
        short useCount = readShort(dataStream);
        ItemInstance item = new ItemInstance(itemId, uniqueId, kind, count);
        item.setUseCount(useCount);
        // Display fields come from the item table looked up by id, not from the buffer.
        ItemInfo info = loadItem(itemId);
        item.setName(info.name);
        item.setWeight(info.weight);
        item.setIcon(info.icon);
        item.setPrice(info.price);
        item.setCategory(info.category);

        // Per-instance attributes are applied only to non-stackable items; time-limited items also
        // receive the enhance level.
        if (!item.isStackable()) {
          item.setStats(stats);
          item.setEnhanceLevel(enhanceLevel);
          item.setRemaining(remaining);
          item.setGrade(grade);
        }
        if (item.isTimeLimited()) {
          item.setEnhanceLevel(enhanceLevel);
        }
        // split stacks larger than 99 into separate entries
        if ((item.isStackable()) && (item.getCount() > 99)) {
          // A stack of 250 yields two split-off entries of 99 each, added first, then the original
          // item with 52 left.
          while (item.getCount() > 99) {
            ItemInstance part = item.splitOff();
            part.setCount((short)99);
            item.setCount((short)(item.getCount() - 99));
            items.add(part);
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
   * Reads all five ints before looking up the mobs; if either mob is missing, the event is dropped
   * without any display or record.
   */
  private static void readDamageEvent(DataInputStream stream) throws IOException {
    int attackerId = readInt(stream);
    int targetId = readInt(stream);
    int damage = readInt(stream);
    int attackType = readInt(stream);
    int flags = readInt(stream);
    Mob attacker = MobManager.getInstance().getMob(attackerId);
    Mob target = MobManager.getInstance().getMob(targetId);
    if ((attacker == null) || (target == null)) {
      return;
    }
    int color = -1;
    String message = null;
    // Bit 0x1 takes precedence over 0x2; with neither set the method returns before showing
    // anything, recording damage or killing.
    if ((flags & 0x1) != 0)
      message = String.format(ISFramework.getString("format_native_other_normal_damage"), attacker.getName(), target.getName(), damage);
    else if ((flags & 0x2) != 0) {
      message = String.format(ISFramework.getString("format_native_other_critical_damage"), attacker.getName(), target.getName(), damage);
      // A critical hit switches the damage text from the default colour value to this one.
      color = -32768;
    }
    if (message == null) {
      return;
    }
    DebugLog.getInstance().log(15, 0, message);

    // Flags 0x6 produce the critical message, show MISS text instead of the number, and still
    // record the damage because 0x8 is clear.
    if ((flags & 0x4) != 0) {
      DamageDisplay.showText(target.getPosition(), -8388480, "MISS", (byte)1);
    } else {
      DamageDisplay.showDamage(target.getPosition(), color, damage, (byte)1);
    }
    // When 0x8 is set the attacker is killed and the damage is not recorded.
    if ((flags & 0x8) != 0) {
      attacker.kill();
    } else
      MobManager.getInstance().recordDamage(targetId, attackerId, damage, attackType, flags);
  }

  /**
   * Reads level then exp, stores both, and recomputes the experience ratio with the same formula
   * as applyGuildSkillChanges.
   */
  public static void loadGuildLevelInformation()
  {
    byte[] data = getGuildLevelInformation();
    ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
    DataInputStream dataStream = null;
    try
    {
      dataStream = new DataInputStream(byteStream);
      int level = readInt(dataStream);
      int exp = readInt(dataStream);
      GuildSkillState.getInstance().setLevel(level, exp);

      // experience needed for the next guild level
      int nextLevelExp = level * 25 * 2 + 100 + level * level * level * level - 51;
      double levelRatio;
      if (GuildSkillState.getInstance().getLevel() == 100) {
        levelRatio = 1.0D;
      } else {
        levelRatio = (double) GuildSkillState.getInstance().getExp() / (double) nextLevelExp;
      }
      GuildSkillState.getInstance().setExpRatio(levelRatio);
    } catch (IOException e) { e.printStackTrace();
      ErrorLogger.log(e);
    } finally { try {
        dataStream.close();
        byteStream.close();
      } catch (IOException closeError) {
        closeError.printStackTrace();
        ErrorLogger.log(closeError);
      }
    }
  }

  /**
   * The wire order is the fourth, second, then first time value, followed by the state; this order
   * differs from the setter's parameter order.
   */
  private static void readSkillDelay(DataInputStream stream) throws IOException
  {
    int mobId = readInt(stream);
    int fourthTime = readInt(stream);
    int secondTime = readInt(stream);
    int firstTime = readInt(stream);
    int state = readInt(stream);

    Mob mob = MobManager.getInstance().getMob(mobId);
    // The times are each scaled by 1000, with the second reduced by one first: secondTime 3
    // becomes 2000. Unknown mob ids are ignored after the record is consumed.
    if (mob != null)
      mob.setSpawnState(firstTime * 1000, (secondTime - 1) * 1000, state, fourthTime * 1000);
  }

  public static native void PetAccompany(int petId);

  public static native void PetAttack(int targetId);

  public static native void PetHeal(int petId);

  public static native void PetRelease(int petId);

  public static native void PetReturn();

  public static native void PetSkillEgg(int petId, int skillId);

  public static native void PetSkillForget(int skillId);

  public static native void PickUpStragePetToHut(int storageSlot, int hutSlot);

  public static native void PickupMoney(long dropId);

  public static native void ProductInitialize();

  /**
   * Reads three ints and passes them to setPortal in the order received.
   */
  public static void loadGuildSkillPortalInformation()
  {
    ByteArrayInputStream byteStream = new ByteArrayInputStream(getGuildSkillPortalInformation());
    DataInputStream dataStream = null;
    try
    {
      dataStream = new DataInputStream(byteStream);
      int first = readInt(dataStream);
      int second = readInt(dataStream);
      int third = readInt(dataStream);
      GuildSkillState.getInstance().setPortal(first, second, third);
    } catch (IOException e) { e.printStackTrace();
      ErrorLogger.log(e);
    } finally { try {
        dataStream.close();
        byteStream.close();
      } catch (IOException closeError) {
        closeError.printStackTrace();
        ErrorLogger.log(closeError);
      }
    }
  }

  /**
   * Only applies when the current area id equals the one received; otherwise, when logging is
   * enabled, it shows a message and returns.
   */
  private static void readFriendMobSetting(DataInputStream stream) throws IOException
  {
    int areaId = readInt(stream);
    int mobId = readInt(stream);

    if (AreaManager.getInstance().getAreaId() != areaId) {
      if (ClientConfig.getInstance().isLogEnabled())
        ISFramework.showMessage("友好mobの設定に失敗しました。");
      return;
    }

    // Marks the mob both friendly and visible as friendly; both calls are needed for the same id.
    MobManager.getInstance().setFriendly(mobId, true);
    MobManager.getInstance().setFriendlyVisible(mobId, true);
  }

  /**
   * Buffer layout is level, exp, then four skill values.
   */
  public static void loadGuildSkillInfo() {
    ByteArrayInputStream byteStream = new ByteArrayInputStream(getGuildSkillInformation());
    DataInputStream dataStream = null;
    try
    {
      dataStream = new DataInputStream(byteStream);
      int level = readInt(dataStream);
      int exp = readInt(dataStream);

      int first = readInt(dataStream);
      int second = readInt(dataStream);
      int third = readInt(dataStream);
      int fourth = readInt(dataStream);

      GuildSkillState.getInstance().setLevel(level, exp);

      // The setter receives the third value read before the second, so swapping these arguments
      // would change which skill value each parameter holds.
      GuildSkillState.getInstance().setSkillValues(first, third, second, fourth);
    } catch (IOException e) { e.printStackTrace();
      ErrorLogger.log(e);
    } finally { try {
        dataStream.close();
        byteStream.close();
      } catch (IOException closeError) {
        closeError.printStackTrace();
        ErrorLogger.log(closeError);
      }
    }
  }

  /**
   * Builds a log line from the item name, appending one mark per markCount and a star when star is
   * non-zero; a negative markCount appends no marks.
   */
  private static void showItemMarks(DataInputStream stream) throws IOException {
    int itemId = readInt(stream);
    byte markCount = readByte(stream);
    byte star = readByte(stream);
    ItemInfo info = loadItem(itemId);
    if (info == null) return;
    try {
      // An item whose name matches this fixed string is logged as an error with the item and
      // player ids, and nothing is added to the message log.
      if (info.name.equals("未実装")) {
        ErrorLogger.logWithMessage(new Exception(), "ierrrare:" + itemId + "," + PlayerData.getInstance().getId());
        return;
      }
    } catch (Exception e) {
      ErrorLogger.logWithMessage(e, "ierrrare exception");
      return;
    }
    String text = info.name;
    int count = 0;
    // An item with markCount 2 and star 1 is logged as its name followed by two diamonds and one
    // star.
    for (; count < markCount; count++) {
      text = text + "◇";
    }
    if (star != 0) {
      text = text + "☆";
    }
    MessageLog.getInstance().add(text);
  }

  public static native void ReleaseGuildHomeData();

  public static native void RequestAvatarCatalog();

  public static native void RequestBillingItemCount(int itemId);

  public static native void RequestBonusStatusFromServer();

  public static native void RequestGuildHomeMiniGameParentList();

  public static native void RequestMultiPlayerOnlineStatus(int[] playerIds, int count);

  public static native void RequestVicinagePlayerOnlineStatus();

  public static native void ResetEquipMascotChangeData();

  public static native void ResetGuildHomeMiniGameData();

  public static native void ResetGuildHomeMiniGameRunaData();
}
