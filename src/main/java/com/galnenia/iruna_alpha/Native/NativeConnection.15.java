/*
 * Decodes binary payloads returned by native calls and applies them to game state. It also
 * declares the native entry points the game uses to send requests. Each loader wraps a byte array
 * in a DataInputStream and reads a count followed by fixed-size records. It then feeds the results
 * into singletons such as SkillManager, MessageLog, EffectManager and AreaManager. The records
 * must be read in exactly the order the payload was written. A failure part way through a loader
 * is caught, logged through ErrorLog, and leaves whatever was already applied in place.
 */
package com.galnenia.iruna_alpha.Native;
import android.util.Log;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.data.AreaObjectInfo;
import com.galnenia.iruna_alpha.data.ProductDrawEntry;
import com.galnenia.iruna_alpha.data.SkillInfo;
import com.galnenia.iruna_alpha.data.SkillManager;
import com.galnenia.iruna_alpha.game.AreaObjectManager;
import com.galnenia.iruna_alpha.game.BattleStats;
import com.galnenia.iruna_alpha.game.DamageDisplay;
import com.galnenia.iruna_alpha.game.EffectManager;
import com.galnenia.iruna_alpha.game.EnvironmentRenderer;
import com.galnenia.iruna_alpha.game.MessageLog;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ui.SkillWindow;
import com.galnenia.iruna_alpha.ErrorLog;
import com.galnenia.iruna_alpha.player.Player;
import com.galnenia.iruna_alpha.area.AreaManager;
import com.galnenia.iruna_alpha.math.Vector3;
import com.galnenia.iruna_alpha.object.GameObject;
import com.galnenia.iruna_alpha.object.ObjectManager;
import com.galnenia.iruna_alpha.stage.StageManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class NativeConnection {
	public static class CountdownTimer {
		private int seconds;
		private int millis;

		public int getSeconds() { return seconds; }

		public void setSeconds(int seconds) { this.seconds = seconds; }

		// Accumulates elapsed milliseconds and counts down one second per full 1000 ms
		public void advance() {
			millis = (int) ((double) millis + FrameClock.getElapsed());
			if (millis >= 1000) {
				seconds -= millis / 1000;
				millis = millis % 1000;
			}
		}

		/**
		 * Only the millisecond remainder is cleared; seconds keeps its value until setSeconds is
		 * called.
		 */
		public void reset() { millis = 0; }
	}
	public static class ShortList {
		private List<Short> values;

		/**
		 * Returns null until setValues has been given a non-null array.
		 */
		public List<Short> getValues() { return values; }

		/**
		 * A null array leaves the current list as it is. Any other array replaces the list with a
		 * new ArrayList that holds a boxed copy of every element, in order.
		 */
		public void setValues(short[] values) {
			if (values != null) {
				this.values = new ArrayList<Short>();
				for (short v : values) {
					this.values.add(v);
				}
			}
		}
	}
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
	private static String pendingMessage = "";
	/**
	 * The payload is one int count followed by that many pairs of ints. Java evaluates arguments
	 * left to right, so the first int of each pair becomes the first ProductDrawEntry argument.
	 * Any exception, including a short payload, is logged and the entries read so far are
	 * returned. A count of zero or less gives an empty list.
	 */
	public static Vector<ProductDrawEntry> loadProductDrawMaterials(int skillid) {
		Vector<ProductDrawEntry> materialList = new Vector<ProductDrawEntry>();
		try {
			byte[] byteData = getProductDrawMaterialData(skillid);
			ByteArrayInputStream bs = new ByteArrayInputStream(byteData);
			DataInputStream ds = new DataInputStream(bs);
			int itemNum = readInt(ds);
			for (int i = 0; i < itemNum; i++) {
				ProductDrawEntry potionData = new ProductDrawEntry(readInt(ds),
						readInt(ds));
				materialList.add(potionData);
			}
		} catch (Exception e) {
			ErrorLog.logException(e);
		}
		return materialList;
	}

	/**
	 * Uses the same count-then-pairs layout as loadProductDrawMaterials. Here each pair is read as
	 * an id and then a level. On failure the entries decoded before the error are returned.
	 */
	public static Vector<ProductDrawEntry> loadProductDrawSkills(int skillid) {
		Vector<ProductDrawEntry> materialList = new Vector<ProductDrawEntry>();
		try {
			byte[] byteData = getProductDrawSkillData(skillid);
			ByteArrayInputStream bs = new ByteArrayInputStream(byteData);
			DataInputStream ds = new DataInputStream(bs);
			int itemNum = readInt(ds);
			for (int i = 0; i < itemNum; i++) {
				int id = readInt(ds);
				int lv  = readInt(ds);
				ProductDrawEntry skillData = new ProductDrawEntry(id, lv);
				materialList.add(skillData);
			}
		} catch (Exception e) {
			ErrorLog.logException(e);
		}
		return materialList;
	}

	private static class Info {
		public String name;
		public String label;
		public int level;
		public int count;
	}

	/**
	 * The payload is an ailment bit mask followed by one damage value, and that same value is used
	 * for every damage bit that is set. Each bit is tested on its own, so several effects can fire
	 * in one call. For example, a mask of 0x21 posts both the poison message and the burn message,
	 * and shows the damage twice. Bit 2 only posts a message. The third argument to record is
	 * always the bit being handled: 1, 32 or 16384.
	 */
	private static void applyAilmentDamage(DataInputStream ds) throws IOException {
		int ailment = readInt(ds);
		int damage = readInt(ds);
		String name = Player.getCurrent().getName();
		String message;
		if ((ailment & 1) != 0) {
			message = String.format(ISFramework.getString("format_native_poison_damage"), name, damage);
			MessageLog.getInstance().addMessage(10, 0, message);
			// The second argument is a per-ailment constant passed straight through to
			// DamageDisplay. Each damage branch passes a different one.
			DamageDisplay.showDamage(Player.getCurrent().getId(), -1022846, damage, 0, (byte)1);
			BattleStats.getInstance().record(-1, BattleStats.Category.STATUS_AILMENT_DAMAGE, 1, false, damage);
		}
		if ((ailment & 2) != 0) {
			message = name + ISFramework.getString("native_in_paralysis");
			MessageLog.getInstance().addMessage(10, 0, message);
		}
		if ((ailment & 0x20) != 0) {
			message = String.format(ISFramework.getString("format_native_burning_damage"), name, damage);
			MessageLog.getInstance().addMessage(10, 0, message);
			DamageDisplay.showDamage(Player.getCurrent().getId(), -52686, damage, 0, (byte)1);
			EffectManager.getInstance().playEffect(7026, 9, 1, Player.getCurrent().getId(), Player.getCurrent().getId(), 0.0F);
			BattleStats.getInstance().record(-1, BattleStats.Category.STATUS_AILMENT_DAMAGE, 32, false, damage);
		}
		if ((ailment & 0x4000) != 0) {
			message = String.format(ISFramework.getString("format_native_bleed_damage"), name, damage);
			MessageLog.getInstance().addMessage(10, 0, message);
			DamageDisplay.showDamage(Player.getCurrent().getId(), -7405568, damage, 0, (byte)1);
			BattleStats.getInstance().record(-1, BattleStats.Category.STATUS_AILMENT_DAMAGE, 16384, false, damage);
		}
	}

	/**
	 * The payload is an ailment bit mask followed by one byte. The byte is masked with 0xFF, so it
	 * reads as 0 to 255 and is never negative. A non-zero byte selects the native_no_* message for
	 * each set bit, and zero selects the native_medicine_* message. Messages are posted in the
	 * fixed order these checks appear, not in bit order.
	 */
	private static void applyMedicineCure(DataInputStream ds) throws IOException {
		int ailment = readInt(ds);
		int medicineType = 0xFF & readByte(ds);
		final byte POTION_NONE = 0;
		String name = Player.getCurrent().getName();
		String message;
		if ((ailment & 1) != 0) {
			if (medicineType != POTION_NONE) {
				message = name + ISFramework.getString("native_no_poizen");
			} else {
				message = name + ISFramework.getString("native_medicine_poizen");
			}
			MessageLog.getInstance().addMessage(10, 0, message);
		}
		if ((ailment & 2) != 0) {
			if (medicineType != POTION_NONE) {
				message = name + ISFramework.getString("native_no_paralysis");
			} else {
				message = name + ISFramework.getString("native_medicine_paralysis");
			}
			MessageLog.getInstance().addMessage(10, 0, message);
		}
		if ((ailment & 8) != 0) {
			if (medicineType != POTION_NONE) {
				message = name + ISFramework.getString("native_no_stan");
			} else {
				message = name + ISFramework.getString("native_medicine_stan");
			}
			MessageLog.getInstance().addMessage(10, 0, message);
		}
		if ((ailment & 0x10) != 0) {
			if (medicineType != POTION_NONE) {
				message = name + ISFramework.getString("native_no_dark");
			} else {
				message = name + ISFramework.getString("native_medicine_dark");
			}
			MessageLog.getInstance().addMessage(10, 0, message);
		}
		if ((ailment & 0x1000) != 0) {
			if (medicineType != POTION_NONE) {
				message = name + ISFramework.getString("native_no_enervation");
			} else {
				message = name + ISFramework.getString("native_medicine_enervation");
			}
			MessageLog.getInstance().addMessage(10, 0, message);
		}
		if ((ailment & 0x2000) != 0) {
			if (medicineType != POTION_NONE) {
				message = name + ISFramework.getString("native_no_dizziness");
			} else {
				message = name + ISFramework.getString("native_medicine_dizziness");
			}
			MessageLog.getInstance().addMessage(10, 0, message);
		}
		if ((ailment & 0x4000) != 0) {
			if (medicineType != POTION_NONE) {
				message = name + ISFramework.getString("native_no_bleed");
			} else {
				message = name + ISFramework.getString("native_medicine_bleed");
			}
			MessageLog.getInstance().addMessage(10, 0, message);
		}
		if ((ailment & 0x8000) != 0) {
			if (medicineType != POTION_NONE) {
				message = name + ISFramework.getString("native_no_terror");
			} else {
				message = name + ISFramework.getString("native_medicine_terror");
			}
			MessageLog.getInstance().addMessage(10, 0, message);
		}
		if ((ailment & 0x20) != 0) {
			if (medicineType != POTION_NONE) {
				message = name + ISFramework.getString("native_no_burn");
			} else {
				message = name + ISFramework.getString("native_medicine_burn");
			}
			MessageLog.getInstance().addMessage(10, 0, message);
		}
		if ((ailment & 0x40) != 0) {
			if (medicineType != POTION_NONE) {
				message = name + ISFramework.getString("native_no_freeze");
			} else {
				message = name + ISFramework.getString("native_medicine_freeze");
			}
			MessageLog.getInstance().addMessage(10, 0, message);
		}
		// Unlike the bits above, bit 0x100 posts a message only when the byte is non-zero; when it
		// is zero nothing is posted for this bit.
		if (((ailment & 0x100) != 0) && medicineType != POTION_NONE) {
			message = String.format(ISFramework.getString("native_immune_exhaustion"), name);
			MessageLog.getInstance().addMessage(10, 0, message);
		}
	}

	/**
	 * クエストギブアップを呼ぶ
	 */
	public static native void questGiveUp(final int questid);

	/**
	 * The payload layout is one int, four shorts and one byte, then five strings. The int is the
	 * mob node index; the shorts are the effect, model, area-change and a skipped field; the byte
	 * is the animation. The strings are particle parameters, colour parameters, two skipped
	 * strings and area-change objects. The blocks below run in a fixed order and each is optional.
	 * An exception in any of them skips the remaining blocks but keeps the changes already made.
	 */
	public static void applyMonsterHyperMode() {
		try {
			byte[] data = getMonsterHyperMode();
			if (data == null) {
				return;
			}
			ByteArrayInputStream bs = new ByteArrayInputStream(data);
			DataInputStream ds = new DataInputStream(bs);
			final int NODE_INDEX = readInt(ds);
			final int EFFECTID = readShort(ds);
			final int OBJID = readShort(ds);
			final int AREACHANGE = readShort(ds);
			// The value is still read, so that the stream stays aligned with the fields that
			// follow.
			readShort(ds); // unused field
			final byte ANIMID = readByte(ds);
			String particleParamList = readString(ds);
			String objectParam = readString(ds);
			readString(ds); // unused field
			readString(ds); // unused field
			String areaChangeObj = readString(ds);
			final float STOP = 2.0F;
			GameObject monster;
			monster = ObjectManager.getInstance().getMob(NODE_INDEX);
			// With no mob at that node index nothing is applied, and the decoded fields are
			// dropped.
			if (monster == null) {
				return;
			}
			int areaId = AreaManager.getInstance().getCurrentArea();
			// A model id of -1 means the mob keeps its current model.
			if (OBJID != -1) {
				monster.loadAnimation(AreaManager.getAreaFolder(areaId), "mob_" + OBJID + ".d4d", 0, STOP);
				monster.setMotionState(GameObject.MotionState.STOP.ordinal());
			}
			{
		    	// ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
		    	// [イベント]パーティクル
		    	// ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
				if (-1 < EFFECTID) {
					String filepath;
					String filename;
					AreaObjectInfo localCache = loadScriptObject(EFFECTID, areaId);
					if (localCache != null) {
						filepath = AreaManager.getAreaFolder(areaId);
						filename = "mob_" + localCache.modelNo + ".d4d";
					} else {
						filepath = "effect.zip";
						int effectId;
						// Ids of 1000 and above are rebased onto the table's base id using the
						// last three digits. For example, with a base id of B, an id of 1005 maps
						// to B + 5. The sum is cast to short before lookup.
						if (EFFECTID >= 1000) {
							effectId = (short) (StageManager.getInstance().getEffectTable().getBaseId() + (EFFECTID % 1000));
						} else {
							effectId = EFFECTID;
						}
						filename = StageManager.getInstance().getEffectTable().getFileName(effectId);
					}
					// A null file name means the table has no entry, and the attachment is
					// skipped.
					if (filename != null) {
						AreaObjectManager.getInstance().attachObject(filepath, filename, monster, 19);
					}
				}
			}
			{
				if (ANIMID != 0) {
					monster.playAnimation(ANIMID);
				}
			}
			{
				// Expects five underscore-separated integers: red_green_blue_rangeStart_rangeEnd,
				// such as "255_128_0_10_200". The base colour is stored with alpha 0 and the
				// active colour with alpha 0xFF. Both colour and range are pushed to
				// EnvironmentRenderer straight away. Fewer than five fields throws, and the outer
				// catch reports it.
				if (0 < objectParam.length()) {
					String[] colorParams = objectParam.split("_");
					final int red = Integer.valueOf(colorParams[0]);
					final int green = Integer.valueOf(colorParams[1]);
					final int blue = Integer.valueOf(colorParams[2]);
					final int rangeStart = Integer.valueOf(colorParams[3]);
					final int rangeEnd = Integer.valueOf(colorParams[4]);
					AreaManager.getInstance().setBaseColor(red, green, blue, 0);
					AreaManager.getInstance().setColor(red, green, blue, 0xFF);
					EnvironmentRenderer.applyColor(AreaManager.getInstance().getColor());
					AreaManager.getInstance().setRange(rangeStart, rangeEnd);
					EnvironmentRenderer.applyRange((float)AreaManager.getInstance().getRangeStart(), (float)AreaManager.getInstance().getRangeEnd());
				}
			}
			{
				// ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
				// パーティクル発生パラメータ
				// ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
				if (0 < particleParamList.length()) {
					String[] objectArray = particleParamList.split("_");
					final int effectId = Integer.valueOf(objectArray[0]);
					final int circleNum = Integer.valueOf(objectArray[1]);
					final int circleInterval = Integer.valueOf(objectArray[2]);
					final int offsetY = Integer.valueOf(objectArray[3]);
					final String FILE_PATH = StageManager.getInstance().getEffectTable().getFileName(effectId);
					if (FILE_PATH != null) {
						// The numeric id is parsed from the table file name by stripping "effect_"
						// and ".d4d", so "effect_7026.d4d" gives 7026. Any other extra text in the
						// name makes parsing throw.
						if (FILE_PATH.indexOf("effect") != -1) {
					        final int effectId2 = Integer.valueOf(FILE_PATH.replace("effect_", "").replace(".d4d", ""));
					        Vector3 basePos = new Vector3(circleInterval, offsetY, circleInterval);
					        final float interval = EffectManager.getInstance().startEffect(effectId2, 9, monster.getPosition(), basePos);
							// startEffect returns the spacing, and circleNum minus one more
							// effects are queued at multiples of it. For example, a circleNum of 3
							// queues two effects, at delays of 0 and the interval. A circleNum of
							// 1 or less queues none.
							final int NUM = circleNum - 1;
							for (int ii = 0; ii < NUM; ++ii) {
								EffectManager.getInstance().queueEffect(effectId2, basePos, NODE_INDEX, ii * interval);
							}
						}
						// This check is independent of the "effect" check above, so a file name
						// that contains both substrings runs both branches. The model variant
						// loads the model from the current area's folder.
						if (FILE_PATH.indexOf("mob") != -1) {
					        final int effectId2 = Integer.valueOf(FILE_PATH.replace("mob_", "").replace(".d4d", ""));
							String filepath = AreaManager.getAreaFolder(areaId);
					        Vector3 basePos = new Vector3(circleInterval, offsetY, circleInterval);
					        final float interval = EffectManager.getInstance().startModelEffect(filepath, FILE_PATH, effectId2, 9, monster.getPosition(), basePos);
							final int NUM = circleNum - 1;
							for (int num = 0; num < NUM; ++num) {
								EffectManager.getInstance().queueEffect(effectId2, basePos, NODE_INDEX, num * interval);
							}
						}
					}
				}
			}
			{
				// The value is narrowed to byte, which keeps only its low 8 bits.
				if (0 <= AREACHANGE) {
					StageManager.getInstance().applyAreaChange((byte)AREACHANGE);
				}
			}
			{
				// The entries are separated by "/". Each entry is tested against all three markers
				// with indexOf, so one entry can match more than one block.
				if (0 < areaChangeObj.length()) {
					String[] modelIdList = areaChangeObj.split("/");
					for (String str : modelIdList) {
						{
					    	// ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
					    	// [イベント_地形変更]動的OBJ
					    	// ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
							if (str.indexOf("objEX") != -1) {
								String[] objParam = str.split("_");
								int modelId = Integer.valueOf(objParam[1]);
								int animId = Integer.valueOf(objParam[2]);
								String filename;
								String filepath;
								AreaObjectInfo localCache = loadScriptObject(modelId, areaId);
								if (localCache != null) {
									filepath = AreaManager.getAreaFolder(areaId);
									filename = "mob_" + localCache.modelNo + ".d4d";
								} else {
									filepath = "effect.zip";
									filename = StageManager.getInstance().getEffectTable().getFileName(modelId);
								}
								if (filename != null) {
									AreaObjectManager.getInstance().attachObject(filepath, filename, monster, animId);
								}
							}
					    	// ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
					    	// [イベント_地形変更]動的OBJのオブジェクトスケール変更
					    	// ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
							if (str.indexOf("objscale") != -1) {
								String[] objParam = str.split("_");
								int objID = Integer.valueOf(objParam[1]);
								float scaleX = (float)Integer.valueOf(objParam[2]) / 1000;
								float scaleY = (float)Integer.valueOf(objParam[3]) / 1000;
								float scaleZ = (float)Integer.valueOf(objParam[4]) / 1000;
								AreaObjectManager.Entry areaObject = AreaObjectManager.getInstance().findObject(objID);
								if (areaObject != null) {
									areaObject.getModel().setScale(new Vector3(scaleX, scaleY, scaleZ));
								}
							}
					    	// ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
					    	// [イベント_地形変更]動的OBJを特定のmobに設置する
					    	// ーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーーー
							if (str.indexOf("setObjectMob") != -1) {
								String[] mobParam = str.split("_");
								int objId = Integer.valueOf(mobParam[1]);
								final int MOB_NO = Integer.valueOf(mobParam[2]);
								final int MODEL_ID = Integer.valueOf(mobParam[3]);
								final int ANIME_ID = Integer.valueOf(mobParam[4]);
								final int NODE_INDEX2 = Integer.valueOf(mobParam[5]);
								if (GameConfig.debugFlag != 1) {
									continue;
								}
								String filename;
								int effectId = MODEL_ID;
								// A negative model id names an effect file directly by its
								// absolute value: -12 becomes "effect_12.d4d". Zero or a positive
								// id is looked up in the effect table instead.
								if (effectId < 0) {
									effectId *= -1;
									filename = "effect_" + effectId + ".d4d";
								} else {
							        filename = StageManager.getInstance().getEffectTable().getFileName(effectId);
								}
								if (filename != null) {
									AreaObjectManager.getInstance().attachObject("effect.zip", filename, monster, MOB_NO);
									// Success is read back from AreaObjectManager after the
									// attach. The animation is set only when the attach took, and
									// otherwise a type-8 error message is posted.
									if (AreaObjectManager.getInstance().isAttached()) {
										AreaObjectManager.getInstance().setObjectAnimation(MOB_NO, ANIME_ID, NODE_INDEX2);
								        Log.i("taro", "hypermode_setobjectmodelID:" + effectId);
								    } else {
								        Log.i("taro", "hypermode_setobject_error modelID:" + effectId);
								        MessageLog.getInstance().addMessage(8, 0, "modelIDの設定ミスでエフェクト作成出来ません。 modelID:" + effectId);
								    }
								} else {
									Log.i("taro", "error" + effectId);
									MessageLog.getInstance().addMessage(8, 0, "ファイルパスが不備。エフェクト作成出来ません。 filePath:" + filename);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLog.logException(e);
			Log.i("taro", "hypermode_error ");
			MessageLog.getInstance().addMessage(8, 0, "ハイパーモードの命令で不備があります。　" + e);
		}
	}
	/**
	 * リネームするリクエスト
	 */
	public static native void renamePet(final int petId, final String newName);

	public static native void requestBonusJobRemainingTime();

	/**
	 * CRAMの魚リストをリセットします
	 */
	public static native void removeCramFishList();

	/**
	 * CRAMの魚リストから指定されたアイテムを外す
	 * @param itemId
	 */
	public static native void removeItemFromCramList(int itemId);
	/**
	 * 店を消す
	 *
	 * @param stallId
	 */
	public static native void removeStall(final short stallId);

	/* 読み込み関数 */

	public static native int readBinDB(String path, String name);

	/**
	 * Takes and returns raw bytes, with the conversion done on the native side.
	 */
	public static native byte[] readBinFixLen(byte[] b);

	public static native int readDB(String path);

	/**
	 * Unlike the public request methods, this one is private. Only code inside this class can send
	 * this request.
	 */
	private static native void requestExtraAllocationData(int[] data);

	public static native void requestGuildHomeData();

	/**
	 * ギルドホームゲーム終了
	 */
	public static native void quitguildHomeMiniGame(final int gameType);

	public static native void requestCharaProfile(final int charaId);

	public static native void requestCharaProfileAppend(final int charaId);

	public static native void requestExtraStatus();
	/**
	 * Buffs and debuffs are cleared before decoding, even if decoding later fails. The payload is
	 * an int count of active skills, each a short id and a byte level, followed by an int count of
	 * passive skills in the same record format. The SkillInfo returned by lookupById has its level
	 * set in place and is then added to the manager.
	 */
	public static void loadSkillList() {
		SkillManager.getInstance().getSkillBuffs().clear();
		SkillManager.getInstance().getDebuffs().clear();
		try {
			byte[] byteData = getSkillList();
			ByteArrayInputStream bs = new ByteArrayInputStream(byteData);
			DataInputStream ds = new DataInputStream(bs);
			int skillNum = readInt(ds);
			for (int i = 0; i < skillNum; i++) {
				int skillID = readShort(ds);
				byte skillLv = readByte(ds);
				SkillInfo skillInfo = lookupById(skillID);
				skillInfo.setLevel(skillLv);
				SkillManager.getInstance().addSkill(skillInfo);
			}
			int passiveSkillNum = readInt(ds);
			for (int i = 0; i < passiveSkillNum; i++) {
				int skillID = readShort(ds);
				byte skillLv = readByte(ds);
				SkillInfo skillInfo = lookupById(skillID);
				skillInfo.setLevel(skillLv);
				SkillManager.getInstance().addPassiveSkill(skillInfo);
			}
			// Closing here is skipped when an exception occurs. Closing a ByteArrayInputStream has
			// no effect, so nothing is held open either way.
			ds.close();
			bs.close();
		} catch (IOException e) {
			e.printStackTrace();
			ErrorLog.logException(e);
		}
		// Runs after both lists are filled, so the window shows the freshly decoded skills.
		SkillWindow.getInstance().refresh();
	}

	public static native void requestMigrationCharacter();

	public static native void requestMigrationStorageData(int id);

	public static native void requestMigrationStorageList();

	/**
	 * This declaration returns data, unlike the surrounding request* methods, which return
	 * nothing.
	 */
	public static native byte[] replyMarketData();

	public static native void requestMarketData(int id, short page);

	public static native void requestActiveIgnite();

	public static native void requestAllStorageItemList();

	public static native void requestAllStorageItemListCompress();

	public static native void requestArucristaAttach(int itemId, short crystaId);

	public static native void requestArucristaChange(int itemId, short crystaId);

	public static native void requestArucristaExtract(int itemId, short crystaId);

	public static native void requestArucristaPage(short page);

	public static native void requestArucristaStatus();

	/**
	 * The type is passed as a Java char, which is a 16-bit value.
	 */
	public static native void requestChannelRaidRanking(int raidId, char type);

	public static native void requestChannelRaidRankingJobList(int raidId);

	public static native void requestChannelRaidRankingWithUuid(int raidId, char type);

	public static native void requestCultivationData();

	public static native void requestCurrentGuildQuestVersion();

	public static native void requestDialogUpdate(String key, String text, String option);

	public static native void requestGroupAssignment(int memberId);

	public static native void requestGroupAssignmentNew(int memberId);

	/**
	 * The page, limit and type arguments are shorts, so callers must keep them within the short
	 * range.
	 */
	public static native void requestGroupCreate(short type, String name, String password, short limit);

	public static native void requestGroupCreateNew(short type, String name, String password, short limit);

	public static native void requestGroupInfoNew();

	public static native void requestGroupInvite(int charaId);

	public static native void requestGroupInviteNew(int charaId);

	public static native void requestGroupJoin(int groupId, String password);

	public static native void requestGroupJoinNew(int groupId, String password);

	public static native void requestGroupKick(int charaId);

	public static native void requestGroupKickNew(int charaId);

	public static native void requestGroupList(short page, short count);

	public static native void requestGroupListNew(short page, short count);

	public static native void requestGroupRemove();

	public static native void requestGroupRemoveNew();

	public static native void requestGroupTradeInit(int targetId);

	public static native void requestGuildBoard();

	public static native void requestGuildBoardTimeStamp();

	public static native void requestIgnite();

	/**
	 * Like every native method here, its body lives in a native library that must be loaded before
	 * the first call. Calling it before then throws UnsatisfiedLinkError.
	 */
	public static native void requestMigrationCharacterStatus(int charaId);
}
