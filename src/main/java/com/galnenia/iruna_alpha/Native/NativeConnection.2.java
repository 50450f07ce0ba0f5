/*
 * Part of the Java side of a native bridge. It declares native entry points for cultivation
 * fields, daily raids, deposits and guild-home data, plus small holder types. It also parses
 * server byte buffers into integer lists and attack-result packets. Both attack parsers read the
 * same record layout. The header is an attacker id int, an attack number byte and a target count
 * int. Each target record then holds an id, damage, HP and flag ints plus a reflect-damage short.
 * Each record becomes damage or MISS popups, hate-log entries and combat-log lines that are queued
 * after the loop with one shared delay.
 */
package com.galnenia.iruna_alpha.Native;
import android.util.Log;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.data.GameStateCode;
import com.galnenia.iruna_alpha.data.GuildQuestInfo;
import com.galnenia.iruna_alpha.data.CharacterDef;
import com.galnenia.iruna_alpha.data.PartyList;
import com.galnenia.iruna_alpha.data.GuildSkillState;
import com.galnenia.iruna_alpha.effect.DamageDisplay;
import com.galnenia.iruna_alpha.effect.DebugLog;
import com.galnenia.iruna_alpha.effect.HateLogger;
import com.galnenia.iruna_alpha.effect.SkillEffectManager;
import com.galnenia.iruna_alpha.monster.Mob;
import com.galnenia.iruna_alpha.monster.MobManager;
import com.galnenia.iruna_alpha.skill.SkillQueue;
import com.galnenia.iruna_alpha.status.PlayerManager;
import com.galnenia.iruna_alpha.world.CharacterMap;
import com.galnenia.iruna_alpha.TimeUtil;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.character.ClientConfig;
import com.galnenia.iruna_alpha.character.Character;
import com.galnenia.iruna_alpha.DebugFlags;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class NativeConnection {
    /**
     * Static, so one value is shared by every caller; the static block below sets it to an empty
     * string, so it starts as "" rather than null.
     */
    private static String pendingMessage;

    static {
        pendingMessage = "";
    }

    private static class Info {
        public int level;
        public int count;
        public String name;
        public String label;
    }

    /**
     * Mutable three-int holder; the constructor sets all three, and the public fields can be
     * overwritten afterwards.
     */
    public static class IntTriple {
        public int first;
        public int second;
        public int third;

        public IntTriple(final int first, final int second, final int third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }
    /**
     * values stays null until setValues receives a non-null array, so getValues can return null.
     */
    public static class ShortList {
        private List<Short> values;

        public List<Short> getValues() {
            return values;
        }

        /**
         * Each non-null call builds a fresh list, boxing every element in array order; for example
         * {3, -1} gives [3, -1]. A null source leaves the previous list in place rather than
         * clearing it.
         */
        public void setValues(final short[] source) {
            if (source != null) {
                this.values = new ArrayList<Short>();

                for (short s : source) {
                    this.values.add(s);
                }
            }
        }
    }

    /**
     * Wraps a character with a slot index that starts at -1 until a caller assigns one.
     */
    public static class TargetSlot {
        public short slot;
        public Character target;

        public TargetSlot(final Character target) {
            this.target = target;
            this.slot = -1;
        }
    }

    /**
     * Counts seconds down by elapsed time from TimeUtil; millis carries the sub-second remainder
     * between calls so partial seconds are not lost.
     */
    public static class CountdownTimer {
        private int seconds;
        private int millis;

        public int getSeconds() {
            return this.seconds;
        }

        public void setSeconds(final int value) {
            this.seconds = value;
        }

        /**
         * Elapsed milliseconds accumulate until they reach 1000; then whole seconds are subtracted
         * and only the remainder kept. For example, millis 700 plus 850 elapsed gives 1550, so
         * seconds drops by 1 and millis becomes 550. seconds is not clamped and can go below zero.
         */
        public void advance() {
            millis += TimeUtil.getElapsedMillis();
            if (millis >= 1000) {
                seconds -= (millis / 1000);
                millis %= 1000;
            }
        }

        /**
         * Clears only the millisecond accumulator; seconds is left for setSeconds to change.
         */
        public void reset() {
            millis = 0;
        }
    }

    /**
     * Each native declaration binds to a function in the loaded native library; calling one before
     * that library is loaded throws UnsatisfiedLinkError.
     */
    public static native void DisplayIslandEquip(final boolean display);

    public static native void DepositMoney(final long amount);

    /**
     * The three cultivation calls take only a field id and return nothing to the Java side.
     */
    public static native void CultivationHarvest(final int fieldId);

    public static native void CultivationWatering( final int fieldId );

    public static native void CultivationDestruction(final int fieldId);

    public static native boolean CheckEmergencyParentList();

    /**
     * The daily-raid calls open the UI, toggle a setting, fetch an int, and fetch UI data as raw
     * bytes that callers must parse themselves.
     */
    public static native void DailyRaidOpenUI();

    public static native void DailyRaidChangeSetting( final boolean enabled );

    public static native int DailyRaidGetNewInformation();

    public static native byte[] DailyRaidGetUIInformation();

    public static native void DeleteGuildHomeMiniGameData();

    /**
     * Reads an int count from the server buffer, then that many ints. For example, a buffer
     * holding count 2 followed by 5 and 9 yields [5, 9]. A count of zero or below yields an empty
     * vector, while null means either no buffer or a read failure.
     */
    public static Vector<Integer> getServerIntegers() {
        try {
            final Vector<Integer> vector = new Vector<Integer>();
            final byte[] serverValue = getServerValue();
            if (serverValue != null) {
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(serverValue);
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                // length is read once in the loop initialiser, so the count is consumed before any
                // element.
                for (int i = 0, length = readInt(dataInputStream); i < length; ++i) {
                    vector.add(readInt(dataInputStream));
                }
            } else {
                // A missing buffer returns null, not an empty vector, so callers can tell "no
                // data" from "zero entries".
                return null;
            }
            return vector;
        } catch (IOException ex) {
            // Any IOException from the reads is logged and printed, and the caller gets null
            // instead of a partly filled vector.
            ErrorLogger.log(ex);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Full attack-result handler. It computes the display delay from the first target and plays
     * hit, parry and skill effects. It adds area-attack and continuous-attack notices at most once
     * per packet. Every log line is queued after the loop with the final delay.
     */
    private static void applyAttackResults(final DataInputStream dataInputStream) throws IOException {
        final int selfId = ClientConfig.getInstance().getCharacterId();
        final PartyList partyList = GuildSkillState.getInstance().getPartyList();
        final int attackerId = readInt(dataInputStream);
        // Masking with 0xFF turns the signed byte into 0 to 255; for example a raw byte of -1
        // becomes 255.
        final int attackNo = readByte(dataInputStream) & 0xFF;
        Mob mob = MobManager.getInstance().findMob(attackerId);
        if (mob == null) {
            // Falls back to loadItemStatus when the mob manager does not know the attacker; mob
            // may still be null, which leaves attackInfo null and the name from "unknown_enemy".
            mob = loadItemStatus(attackerId);
        }
        GameStateCode attackInfo;
        if (mob != null) {
            // Attack info is keyed by the last two decimal digits of the type code plus the attack
            // number; for example type code 1203 with attack 2 looks up (3, 2).
            attackInfo = MobManager.getInstance().getAttackInfo(mob.getTypeCode() % 100, attackNo);
        } else {
            attackInfo = null;
        }
        final int targetCount = readInt(dataInputStream);
        String attackerName;
        if (mob != null) {
            attackerName = mob.getName();
        } else {
            attackerName = ISFramework.getString("unknown_enemy");
        }
        // Default delay of 200 used for popups, hit effects and log lines unless the first target
        // supplies another.
        int delay = 200;
        // Used as once-only flags, so the area notice and the continuous-attack notice are each
        // added at most once per packet.
        int areaNoticeDone = 0;
        int continuousNoticeDone = 0;
        // Lines are gathered here and posted only after the loop, so all of them share the delay
        // as it stands at the end.
        final Vector<String> logLines = new Vector<String>();
        // Each target record is four ints and a short, all read before any skip, so skipping a
        // target keeps the stream aligned for the next record.
        for (int i = 0; i < targetCount; ++i) {
            final int targetId = readInt(dataInputStream);
            final int damage = readInt(dataInputStream);
            final int hp = readInt(dataInputStream);
            final int flags = readInt(dataInputStream);
            final short reflectDamage = readShort(dataInputStream);
            // Only the first target sets the delay, and only when bit 0x200 is clear: the mob
            // manager's hit delay minus 500. For example, a hit delay of 900 gives 400; values
            // under 500 go negative.
            if (i == 0 && (flags & 0x200) == 0x0) {
                delay = MobManager.getInstance().getHitDelay(targetId, attackerId, damage, attackNo, flags) - 500;
            }
            final int playerRelation = getPlayerRelation(targetId);
            // The player's last attacker and HP are updated from the packet even when the hit is a
            // miss.
            if (targetId == selfId) {
                ClientConfig.getInstance().setLastAttacker(mob);
                ClientConfig.getInstance().setCurrentHp(hp);
            }
            // The area notice applies only to relation 1 or 4 targets after the first one. It is
            // inserted at index 0 so it heads the log. The flag is set even when the attack is
            // neither ranged nor girth, so no later target retries it.
            if ((playerRelation == 1 || playerRelation == 4) && attackInfo != null && i != 0) {
                if (areaNoticeDone == 0) {
                    if (attackInfo.isRangeAttack()) {
                        logLines.insertElementAt(String.format(ISFramework.getString("format_native_range_attack_from"), attackerName), 0);
                    } else if (attackInfo.isGirthAttack()) {
                        logLines.insertElementAt(String.format(ISFramework.getString("format_native_girth_attack_from"), attackerName), 0);
                    }
                    areaNoticeDone = 1;
                }
            }
            final StringBuilder sb = new StringBuilder();
            final Character target = CharacterMap.getInstance().findCharacter(targetId);
            int memberId = targetId;
            // an owned character is looked up in the party by its owner's id
            resolveMember:
            {
                // The player's own record keeps its own id and is never skipped here.
                if (selfId != targetId) {
                    if (target == null) {
                        // A target absent from the character map is dropped entirely: no popup,
                        // effect or log line.
                        continue;
                    }
                    if (!target.hasOwner()) {
                        memberId = targetId ;
                        break resolveMember;
                    }
                    memberId = target.getOwnerId();
                }
            }
            final boolean inParty = partyList.findMember(memberId) != null;
            // Zero damage with bit 0x20 clear is a miss. With 0x20 set, zero damage goes through
            // the hit path below, where other characters still get MISS text.
            if (damage == 0 && (flags & 0x20) == 0x0) {
                if (selfId != targetId) {
                    // Party members (by owner id for owned characters) and relation 4 targets get
                    // display type 1 or 2. Anyone else gets type 15, and only when other players'
                    // damage is not hidden.
                    if (inParty || playerRelation == 4) {
                        byte displayType;
                        if (playerRelation == 4) {
                            displayType = 1;
                        } else {
                            displayType = 2;
                        }
                        int color;
                        // Bit 0x40 picks the alternate colour; both branches record a miss in the
                        // hate logger.
                        if ((flags & 0x40) != 0x0) {
                            color = -8388480;
                            HateLogger.getInstance().recordMiss();
                        } else {
                            color = -65536;
                            HateLogger.getInstance().recordMiss();
                        }
                        DamageDisplay.showText(target.getPosition(), color, "MISS", displayType);
                    } else if (!CharacterMap.getInstance().isOtherDamageHidden()) {
                        DamageDisplay.showText(target.getPosition(), -65536, "MISS", (byte)15);
                    }
                    if ((flags & 0x10) != 0x0) {
                        SkillEffectManager.getInstance().playHitEffect(targetId, delay);
                    }
                } else {
                    // With bit 0x4 the player's miss adds the devotion line; because of the
                    // else-if, the 0x10 hit effect then does not play.
                    if ((flags & 0x4) != 0x0) {
                        logLines.add(ISFramework.getString("native_devotion"));
                    } else if ((flags & 0x10) != 0x0) {
                        SkillEffectManager.getInstance().playHitEffect(targetId, delay);
                    }
                    int color;
                    if ((flags & 0x40) != 0x0) {
                        color = -8388480;
                    } else {
                        color = -65536;
                    }
                    DamageDisplay.showText(ClientConfig.getInstance().getPosition(), color, "MISS", (byte)1);
                    // The player's miss is still hate-logged as a non-critical normal hit with
                    // zero damage.
                    HateLogger.getInstance().logDamage(attackerId, HateLogger.DamageType.NORMAL_DAMAGE, attackNo, false, 0);
                }
            } else {
                // Checked on the first record that reaches the hit path, not necessarily the first
                // record.
                if (continuousNoticeDone == 0) {
                    continuousNoticeDone = 1;
                    if (attackInfo != null) {
                        // The continuous notice needs mode 1 and a continuous attack. It also
                        // needs the monster entry keyed (typeCode % 100, typeCode / 100) with flag
                        // 0x40, and then the entry one higher for the hit count. For type code
                        // 1203 that is (3, 12) then (4, 12), and only a hit count above 1 is
                        // logged.
                        if (GameConfig.continuousAttackMode == 1 && attackInfo.isContinuousAttack()) {
                            final GuildQuestInfo monsterData = loadDBMonster(mob.getTypeCode() % 100, mob.getTypeCode() / 100);
                            if (monsterData != null && (monsterData.flags & 0x40) != 0x0) {
                                final GuildQuestInfo nextData = loadDBMonster(mob.getTypeCode() % 100 + 1, mob.getTypeCode() / 100);
                                if (nextData != null) {
                                    final int hitCount = nextData.getHitCount(attackNo);
                                    if (hitCount > 1) {
                                        logLines.insertElementAt(String.format(ISFramework.getString("format_native_Continuous_attack_from"), mob.getName(), hitCount), 0);
                                    }
                                }
                            }
                        }
                    }
                }
                // Other targets missing from the map or with an empty name are skipped after the
                // continuous-notice check, so that notice can still be added for them.
                if (selfId != targetId && (target == null || target.getName().length() <= 0)) {
                    continue;
                }
                final boolean isSelf = selfId == targetId;
                boolean critical;
                // Bit 0x2 marks a critical hit and picks the critical log formats below.
                if ((flags & 0x2) != 0x0) {
                    critical = true;
                } else {
                    critical = false;
                }
                byte displayType;
                if (selfId != targetId) {
                    boolean isAllyTarget;
                    // Relations 2 and 4 get parry effects, hit effects and interrupts. Any other
                    // relation only gets a type 15 popup when other damage is shown.
                    if (playerRelation == 2 || playerRelation == 4) {
                        isAllyTarget = true;
                    } else {
                        isAllyTarget = false;
                    }
                    if (isAllyTarget) {
                        // Bit 0x8 logs a parry for the target and fetches definition 7043 at level
                        // 1. It plays its effect at the target's position and rotation and queues
                        // it.
                        if ((flags & 0x8) != 0x0 && target != null) {
                            logLines.add(String.format(ISFramework.getString("skill_pali"), target.getName()));
                            final CharacterDef parrySkill = lookupById(7043);
                            parrySkill.setLevel(1);
                            SkillEffectManager.getInstance().playSkillEffect(parrySkill.getLevel(), parrySkill.getKind(), 1, target.getPosition(), target.getPosition(), target.getTransform().getRotation(), 0.0f, -1.0f);
                            SkillQueue.getInstance().add(parrySkill, 0);
                        }
                        // Bit 0x100 follows the same steps as 0x8 with the magic-parry text and
                        // the same definition 7043.
                        if ((flags & 0x100) != 0x0 && target != null) {
                            logLines.add(String.format(ISFramework.getString("skill_magic_parry"), target.getName()));
                            final CharacterDef magicParrySkill = lookupById(7043);
                            magicParrySkill.setLevel(1);
                            SkillEffectManager.getInstance().playSkillEffect(magicParrySkill.getLevel(), magicParrySkill.getKind(), 1, target.getPosition(), target.getPosition(), target.getTransform().getRotation(), 0.0f, -1.0f);
                            SkillQueue.getInstance().add(magicParrySkill, 0);
                        }
                        // In the hit path the hit effect is driven by bit 0x80, while in the miss
                        // path it is driven by 0x10.
                        if ((flags & 0x80) != 0x0) {
                            SkillEffectManager.getInstance().playHitEffect(targetId, delay);
                        }
                        // Bit 0x200 makes the attacking mob interrupt its current action.
                        if ((flags & 0x200) != 0x0 && mob != null) {
                            mob.interruptAction();
                        }
                        if (playerRelation == 4) {
                            displayType = 1;
                        } else {
                            displayType = 2;
                        }
                        // A zero-damage hit reaching here (bit 0x20 set) shows MISS text instead
                        // of a number.
                        if (damage == 0) {
                            DamageDisplay.showText(target.getPosition(), -65536, "MISS", displayType);
                        } else {
                            DamageDisplay.showDamage(target.getPosition(), -65536, damage, delay, displayType);
                        }
                    } else if (!CharacterMap.getInstance().isOtherDamageHidden()) {
                        if (damage == 0) {
                            DamageDisplay.showText(target.getPosition(), -65536, "MISS", (byte)15);
                        } else {
                            DamageDisplay.showDamage(target.getPosition(), -65536, damage, delay, (byte)15);
                        }
                    }
                } else {
                    if ((flags & 0x8) != 0x0) {
                        logLines.add(ISFramework.getString("native_parry"));
                        final CharacterDef selfParrySkill = lookupById(7043);
                        selfParrySkill.setLevel(1);
                        SkillEffectManager.getInstance().playSkillEffect(selfParrySkill.getLevel(), selfParrySkill.getKind(), 1, ClientConfig.getInstance().getPosition(), ClientConfig.getInstance().getPosition(), ClientConfig.getInstance().getTransform().getRotation(), 0.0f, -1.0f);
                        SkillQueue.getInstance().add(selfParrySkill, 0);
                    }
                    if ((flags & 0x100) != 0x0) {
                        logLines.add(ISFramework.getString("native_magic_parry"));
                        final CharacterDef selfMagicParrySkill = lookupById(7043);
                        selfMagicParrySkill.setLevel(1);
                        SkillEffectManager.getInstance().playSkillEffect(selfMagicParrySkill.getLevel(), selfMagicParrySkill.getKind(), 1, ClientConfig.getInstance().getPosition(), ClientConfig.getInstance().getPosition(), ClientConfig.getInstance().getTransform().getRotation(), 0.0f, -1.0f);
                        SkillQueue.getInstance().add(selfMagicParrySkill, 0);
                    }
                    // The reflect notice needs notice mode 0, bit 0x1 and a positive level for
                    // player skill 107. Its two messages are posted at once, not delayed with the
                    // rest.
                    if (GameConfig.reflectNoticeMode == 0 && (flags & 0x1) != 0x0 && PlayerManager.getInstance().getSkillLevel(107) > 0) {
                        final CharacterDef reflectSkill = lookupById(7103);
                        DebugLog.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_reflect")) + ISFramework.getString("skill_end_effect"));
                        DebugLog.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_skill_end"), reflectSkill.getName()));
                    }
                    // With bit 0x40 and zero damage the player sees MISS text in another colour,
                    // and the damage popup below still shows too.
                    if ((flags & 0x40) != 0x0 && damage == 0) {
                        DamageDisplay.showText(ClientConfig.getInstance().getPosition(), -32768, "MISS", (byte)1);
                    }
                    if ((flags & 0x80) != 0x0) {
                        SkillEffectManager.getInstance().playHitEffect(targetId, delay);
                    }
                    if ((flags & 0x200) != 0x0 && mob != null) {
                        mob.interruptAction();
                    }
                    // The player always gets a damage popup of type 1 in this branch, even for
                    // zero damage.
                    DamageDisplay.showDamage(ClientConfig.getInstance().getPosition(), -65536, damage, delay, (byte)1);
                }
                // The four conditions below are mutually exclusive, so exactly one format is
                // appended. Only the player's own hits are also hate-logged, with the critical
                // flag and damage.
                if (isSelf && critical) {
                    sb.append(String.format(ISFramework.getString("format_native_me_receive_critical_damage"), attackerName, damage));
                    HateLogger.getInstance().logDamage(attackerId, HateLogger.DamageType.NORMAL_DAMAGE, attackNo, true, damage);
                }
                if (isSelf && !critical) {
                    sb.append(String.format(ISFramework.getString("format_native_me_receive_normal_damage"), attackerName, damage));
                    HateLogger.getInstance().logDamage(attackerId, HateLogger.DamageType.NORMAL_DAMAGE, attackNo, false, damage);
                }
                if (!isSelf && critical) {
                    sb.append(String.format(ISFramework.getString("format_native_other_receive_critical_damage"), target.getName(), attackerName, damage));
                }
                if (!isSelf && !critical) {
                    sb.append(String.format(ISFramework.getString("format_native_other_receive_normal_damage"), target.getName(), attackerName, damage));
                }
                // In debug mode 1, damage to relation 4 targets is also logged as summon damage.
                if (DebugFlags.getMode() == 1 && playerRelation == 4) {
                    HateLogger.getInstance().logDamage(attackerId, HateLogger.DamageType.SUMMONS_NORMAL_DAMAGE, attackNo, critical, damage);
                }
                // This reassignment decides only whether the line is logged: relations 1, 2 and 4
                // map to 1, and anything else maps to 0.
                switch (playerRelation) {
                    case 1:
                    case 2:
                    case 4: {
                        displayType = 1;
                        break;
                    }
                    default: {
                        displayType = 0;
                        break;
                    }
                }
                // The player's own hits are always logged; for example a relation 3 target maps to
                // 0 and its line is dropped.
                byte showLog = displayType;
                if (selfId == targetId) {
                    showLog = 1;
                }
                if (selfId == targetId || showLog != 0) {
                    logLines.add(sb.toString());
                }
                // Reflected damage is reported only for the player, with a popup at the mob's
                // position when the mob is known.
                if (reflectDamage > 0 && selfId == targetId) {
                    logLines.add(String.format(ISFramework.getString("format_native_reflect_damage"), attackerName, reflectDamage));
                    if (mob != null) {
                        DamageDisplay.showDamage(mob.getPosition(), -1, reflectDamage, delay, (byte)1);
                    }
                }
            }
        }
        if (DebugFlags.getMode() == 1) {
            Log.i("Summon", "--------");
        }
        // Every collected line is queued with the same final delay, so area and continuous notices
        // inserted at the front appear first.
        for (int j = 0; j < logLines.size(); ++j) {
            DebugLog.getInstance().addDelayedMessage(10, 0, logLines.get(j), delay);
        }
    }

    /**
     * Reads the same record layout as applyAttackResults and makes the same miss, parry, reflect
     * and log decisions. Popups and log lines use a fixed delay of 200. There are no hit effects
     * and no area or continuous notices. Parry flags only set definition 7043 to level 1, without
     * playing or queuing it.
     */
    private static void applyAttackResultsBrief(final DataInputStream dataInputStream) throws IOException {
        final int selfId = ClientConfig.getInstance().getCharacterId();
        final PartyList partyList = GuildSkillState.getInstance().getPartyList();
        final int attackerId = readInt(dataInputStream);
        final int attackNo = readByte(dataInputStream) & 0xFF;
        Mob mob = MobManager.getInstance().findMob(attackerId);
        if (mob == null) {
            mob = loadItemStatus(attackerId);
        }
        if (mob != null) {
            MobManager.getInstance().getAttackInfo(mob.getTypeCode() % 100, attackNo);
        }
        // delay is never reassigned here, so every log line is queued at 200, matching the literal
        // 200 passed to the popups.
        int delay = 200;
        final int targetCount = readInt(dataInputStream);
        String attackerName = ISFramework.getString("unknown_enemy");
        if (mob != null) {
            attackerName = mob.getName();
        }
        final Vector<String> logLines = new Vector<String>();
        // Same five-field record as the full handler, read in full before any skip so the stream
        // stays aligned.
        for (int i = 0; i < targetCount; ++i) {
            final int targetId = readInt(dataInputStream);
            final int damage = readInt(dataInputStream);
            final int hp = readInt(dataInputStream);
            final int flags = readInt(dataInputStream);
            final short reflectDamage = readShort(dataInputStream);
            // The relation decides display type, ally handling and whether the line is logged, as
            // in the full handler.
            final int playerRelation = getPlayerRelation(targetId);
            if (targetId == selfId) {
                ClientConfig.getInstance().setLastAttacker(mob);
                ClientConfig.getInstance().setCurrentHp(hp);
            }
            final StringBuilder sb = new StringBuilder();
            final Character target = CharacterMap.getInstance().findCharacter(targetId);
            int memberId = targetId;
            // an owned character is looked up in the party by its owner's id
            resolveMember:
            {
                if (selfId != targetId) {
                    if (target == null) {
                        // A target absent from the character map is dropped with no popup or log
                        // line.
                        continue;
                    }
                    if (!target.hasOwner()) {
                        memberId = targetId;
                        break resolveMember;
                    }
                    memberId = target.getOwnerId();
                }
            }
            final boolean inParty = partyList.findMember(memberId) != null;
            // Miss path as in the full handler, without hit effects.
            if (damage == 0 && (flags & 0x20) == 0x0) {
                if (selfId != targetId) {
                    if (inParty || playerRelation == 4) {
                        byte displayType;
                        if (playerRelation == 4) {
                            displayType = 1;
                        } else {
                            displayType = 2;
                        }
                        int color;
                        if ((flags & 0x40) != 0x0) {
                            color = -8388480;
                            HateLogger.getInstance().recordMiss();
                        } else {
                            color = -65536;
                            HateLogger.getInstance().recordMiss();
                        }
                        DamageDisplay.showText(target.getPosition(), color, "MISS", displayType);
                    } else if (!CharacterMap.getInstance().isOtherDamageHidden()) {
                        DamageDisplay.showText(target.getPosition(), -65536, "MISS", (byte)15);
                    }
                } else {
                    // The devotion line is added on bit 0x4, but no hit effect follows either way.
                    if ((flags & 0x4) != 0x0) {
                        logLines.add(ISFramework.getString("native_devotion"));
                    }
                    int color;
                    if ((flags & 0x40) != 0x0) {
                        color = -8388480;
                    } else {
                        color = -65536;
                    }
                    DamageDisplay.showText(ClientConfig.getInstance().getPosition(), color, "MISS", (byte)1);
                    HateLogger.getInstance().logDamage(attackerId, HateLogger.DamageType.NORMAL_DAMAGE, attackNo, false, 0);
                }
            } else {
                // Other targets missing from the map or with an empty name are skipped.
                if (selfId != targetId && (target == null || target.getName().length() <= 0)) {
                    continue;
                }
                if (selfId != targetId) {
                    boolean isAllyTarget;
                    if (playerRelation == 2 || playerRelation == 4) {
                        isAllyTarget = true;
                    } else {
                        isAllyTarget = false;
                    }
                    if (isAllyTarget) {
                        if ((flags & 0x8) != 0x0 && target != null) {
                            logLines.add(String.format(ISFramework.getString("skill_pali"), target.getName()));
                            // Only sets the level on definition 7043; no effect is played and
                            // nothing is queued.
                            lookupById(7043).setLevel(1);
                        }
                        if ((flags & 0x100) != 0x0 && target != null) {
                            logLines.add(String.format(ISFramework.getString("skill_magic_parry"), target.getName()));
                            lookupById(7043).setLevel(1);
                        }
                        if ((flags & 0x200) != 0x0 && mob != null) {
                            mob.interruptAction();
                        }
                        // An int here, cast to byte at each popup call; 1 for relation 4 and 2 for
                        // relation 2.
                        int displayType;
                        if (playerRelation == 4) {
                            displayType = 1;
                        } else {
                            displayType = 2;
                        }
                        if (damage == 0) {
                            DamageDisplay.showText(target.getPosition(), -65536, "MISS", (byte)displayType);
                        } else {
                            DamageDisplay.showDamage(target.getPosition(), -65536, damage, 200, (byte)displayType);
                        }
                    } else if (!CharacterMap.getInstance().isOtherDamageHidden()) {
                        if (damage == 0) {
                            DamageDisplay.showText(target.getPosition(), -65536, "MISS", (byte)15);
                        } else {
                            DamageDisplay.showDamage(target.getPosition(), -65536, damage, 200, (byte)15);
                        }
                    }
                } else {
                    if ((flags & 0x8) != 0x0) {
                        logLines.add(ISFramework.getString("native_parry"));
                        lookupById(7043).setLevel(1);
                    }
                    if ((flags & 0x100) != 0x0) {
                        logLines.add(ISFramework.getString("native_magic_parry"));
                        lookupById(7043).setLevel(1);
                    }
                    // Same reflect-notice conditions as the full handler, posted immediately
                    // rather than delayed.
                    if (GameConfig.reflectNoticeMode == 0 && (flags & 0x1) != 0x0 && PlayerManager.getInstance().getSkillLevel(107) > 0) {
                        final CharacterDef reflectSkill = lookupById(7103);
                        DebugLog.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_reflect")) + ISFramework.getString("skill_end_effect"));
                        DebugLog.getInstance().addMessage(10, 0, String.format(ISFramework.getString("format_skill_end"), reflectSkill.getName()));
                    }
                    if ((flags & 0x40) != 0x0 && damage == 0) {
                        DamageDisplay.showText(ClientConfig.getInstance().getPosition(), -32768, "MISS", (byte)1);
                    }
                    if ((flags & 0x200) != 0x0 && mob != null) {
                        mob.interruptAction();
                    }
                    // The player always gets a damage popup of type 1 in this branch, even for
                    // zero damage.
                    DamageDisplay.showDamage(ClientConfig.getInstance().getPosition(), -65536, damage, 200, (byte)1);
                }
                final boolean isSelf = selfId == targetId;
                // Bit 0x2 marks a critical hit and selects the critical log formats below.
                final boolean critical = (flags & 0x2) != 0x0;
                if (isSelf && critical) {
                    sb.append(String.format(ISFramework.getString("format_native_me_receive_critical_damage"), attackerName, damage));
                    HateLogger.getInstance().logDamage(attackerId, HateLogger.DamageType.NORMAL_DAMAGE, attackNo, true, damage);
                }
                if (isSelf && !critical) {
                    sb.append(String.format(ISFramework.getString("format_native_me_receive_normal_damage"), attackerName, damage));
                    HateLogger.getInstance().logDamage(attackerId, HateLogger.DamageType.NORMAL_DAMAGE, attackNo, false, damage);
                }
                if (!isSelf && critical) {
                    sb.append(String.format(ISFramework.getString("format_native_other_receive_critical_damage"), target.getName(), attackerName, damage));
                }
                if (!isSelf && !critical) {
                    sb.append(String.format(ISFramework.getString("format_native_other_receive_normal_damage"), target.getName(), attackerName, damage));
                }
                if (DebugFlags.getMode() == 1 && playerRelation == 4) {
                    HateLogger.getInstance().logDamage(attackerId, HateLogger.DamageType.SUMMONS_NORMAL_DAMAGE, attackNo, critical, damage);
                }
                // Relations 1, 2 and 4 are logged and any other is not, unless the target is the
                // player.
                byte displayType;
                switch (playerRelation) {
                    case 1:
                    case 2:
                    case 4: {
                        displayType = 1;
                        break;
                    }
                    default: {
                        displayType = 0;
                        break;
                    }
                }
                byte showLog = displayType;
                if (selfId == targetId) {
                    showLog = 1;
                }
                if (selfId == targetId || showLog != 0) {
                    logLines.add(sb.toString());
                }
                // Reflected damage is reported only for the player, with a popup at the mob's
                // position when the mob is known.
                if (reflectDamage > 0 && selfId == targetId) {
                    logLines.add(String.format(ISFramework.getString("format_native_reflect_damage"), attackerName, reflectDamage));
                    if (mob != null) {
                        DamageDisplay.showDamage(mob.getPosition(), -1, reflectDamage, 200, (byte)1);
                    }
                }
            }
        }
        if (DebugFlags.getMode() == 1) {
            Log.i("Summon", "--------");
        }
        // All collected lines are queued with the unchanged delay of 200.
        for (int j = 0; j < logLines.size(); ++j) {
            DebugLog.getInstance().addDelayedMessage(10, 0, logLines.get(j), delay);
        }
    }

}
