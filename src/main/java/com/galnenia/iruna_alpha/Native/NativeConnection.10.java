/*
 * Turns byte buffers returned by NativeConnection's static accessors into game objects, then
 * either pushes them into singleton managers (StatusManager, BuffManager, TransformItemManager,
 * VicinageMascotManager, GuildSkillState) or returns them to the caller. Most loaders follow one
 * pattern: fetch a byte array, wrap it in a DataInputStream, read a count and then that many
 * records field by field through the read helpers, and close the streams. The fields must be read
 * in exactly the order the buffer was written, or every later field shifts. Failure handling
 * varies by loader: some log and keep the previous manager state, some return null, and some
 * return what was read before the error.
 */
package com.galnenia.iruna_alpha.Native;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.data.ItemInstance;
import com.galnenia.iruna_alpha.data.ItemInfo;
import com.galnenia.iruna_alpha.data.Mascot;
import com.galnenia.iruna_alpha.data.StatusManager;
import com.galnenia.iruna_alpha.data.CustomerMission;
import com.galnenia.iruna_alpha.data.VicinageMascotManager;
import com.galnenia.iruna_alpha.data.BuffManager;
import com.galnenia.iruna_alpha.data.TransformItem;
import com.galnenia.iruna_alpha.data.FormData;
import com.galnenia.iruna_alpha.data.TransformItemManager;
import com.galnenia.iruna_alpha.data.ChatFilter;
import com.galnenia.iruna_alpha.data.CharaProfile;
import com.galnenia.iruna_alpha.data.GroupInfo;
import com.galnenia.iruna_alpha.data.GuildSkillState;
import com.galnenia.iruna_alpha.message.DebugLog;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ui.InventoryUi;
import com.galnenia.iruna_alpha.ui.QuestMarkManager;
import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.system.ClientConfig;
import com.galnenia.iruna_alpha.DebugFlags;
import com.galnenia.iruna_alpha.relic.RelicCrystal;
import com.galnenia.iruna_alpha.view.ChatManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * ネイティブ側を呼び出すクラス
 */
public class NativeConnection {

    private static String pendingMessage = "";

    /**
     * Mutable holder for three ints with public fields and no validation.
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
         * A null array leaves the current list untouched, which is still null if nothing was ever
         * set. A non-null array replaces the list with a new boxed copy, so an empty array gives
         * an empty list.
         */
        public void setValues(short[] shortValues) {
            if (shortValues != null) {
                values = new ArrayList<Short>();
                for (short value : shortValues) {
                    values.add(Short.valueOf(value));
                }
            }
        }
    }

    private static class Info {
        public String label;
        public String name;
        public int count;
        public int level;
    }

    /**
     * 所持マスコット情報のロード
     */
    public static void loadMascotList() {
        try {
            // 所持マスコット情報のロード
            byte[] data = NativeConnection.getMascotList();
            // A null buffer changes nothing, so StatusManager keeps whatever mascot list it
            // already had.
            if (data != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);

                Vector<Mascot> listMascot = new Vector<Mascot>();
                // Buffer layout: an int entry count, then two ints per mascot (master ID, owned
                // count). For example, a count of 2 is followed by four ints.
                int entries = readInt(dis);
                Mascot mascot;
                for (int index = 0; index < entries; index++) {
                    int masterID = readInt(dis);
                    int num = readInt(dis);

                    mascot = new Mascot(masterID);
                    mascot.getInfo().setMasterId(masterID);
                    mascot.setCount(num);
                    listMascot.add(mascot);
                }
                // The list is handed over only after every entry has been read, so a truncated
                // buffer throws before this call and the previous list survives.
                StatusManager.getInstance().setMascotList(listMascot);
                
                dis.close();
                bais.close();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            if( ClientConfig.getInstance().isDebugMode() ){
            	Log.d("mascot","\u30de\u30b9\u30b3\u30c3\u30c8\u6240\u6301\u30ea\u30b9\u30c8\u53d6\u5f97:ERROR");
            }
        }
    }
    
    /**
     * 装備中のマスコット情報ロード
     */
    public static void loadEquipMascotList() {
        try {
            // 装備中のマスコット情報ロード
			byte[] data = NativeConnection.getEquipMascotList();
			if (data != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				// Each equipped record holds three ints (master ID, count, level), and its
				// position in the buffer is used as the equip slot index.
				int entries = readInt(dis);
				for (int index = 0; index < entries; index++) {
					int masterID = readInt(dis);
					int num = readInt(dis);
					int level = readInt(dis);

                    // Each slot is reset just before it is set. Slots at or beyond the entry count
                    // are left as they were, and if reading fails midway, the slots already
                    // processed keep their new values.
                    StatusManager.getInstance().resetEquipMascot( index );

                    // ステータスマネージャーへ値をセットする
                    StatusManager.getInstance().setEquipMascot(index, masterID, num, level);
                }
				dis.close();
				bais.close();
			}
        } catch (Exception e) {
            ErrorLogger.log(e);
            if( ClientConfig.getInstance().isDebugMode() ){
            	Log.d("mascot","\u30de\u30b9\u30b3\u30c3\u30c8\u88c5\u5099\u30ea\u30b9\u30c8\u53d6\u5f97:ERROR");
            }
        }
    }

    /**
     * 使い魔アンサモン情報をロードする
     */
    public static void loadFamiliarUnsummonInfo(){
        byte[] data = null;

        DataInputStream dis = null;
        ByteArrayInputStream bais = null;

        try{
            data = NativeConnection.getFamiliarUnsummonInfo();
            if( data != null ){
                bais= new ByteArrayInputStream( data );
                dis = new DataInputStream( bais );

                //  件数を取得
                int entries = readInt(dis);

                for( int cnt= 0; cnt < entries; cnt++ ){
                    int slotNo   = readInt( dis );  //  スロットNO
                    readInt( dis );                 //  読み飛ばし
                    int   remain = readInt( dis );  //  解除までの残り時間
                    
                    // Slot numbers in the buffer are one-based while BuffManager is indexed from
                    // zero, so slot 1 maps to index 0.
                    BuffManager.getInstance().setUnsummonTime( (slotNo - 1) , remain);
                }
            }
        }
        catch( Exception e ){
            //  読み込み失敗時は何もしない
        }
        finally{
            // Both streams are closed whether or not parsing succeeded, and errors from close are
            // ignored.
            if(dis != null){
                try{
                    dis.close();
                }
                catch( IOException e ){}
            }
            if(bais != null){
                try{
                    bais.close();
                }
                catch( IOException e ){}
            }
        }
    }

    /**
     * 変身アイテム
     */
    public static void loadTransformItemList(){
        byte[] byData = null;

        try{
            // A null buffer returns at once, without touching TransformItemManager or refreshing
            // the inventory.
            byData= NativeConnection.getTransformItemListFromNative();
            //  変身アイテムのデータではない場合は処理終了
            if( byData == null ){
                return ;
            }

            SparseArray< SparseArray<Integer> > arrayTransform= new SparseArray< SparseArray<Integer> >();
            Vector<TransformItem> vecTransformItemList= new Vector<TransformItem>();
            ByteArrayInputStream bais = new ByteArrayInputStream(byData);
            DataInputStream dais = new DataInputStream(bais);
                
            // Each record is read as item ID (short), slot index (byte), total quantity (short)
            // and usable quantity (short), in that order.
            int itemCount= readInt( dais );   //  アイテムの個数
            
            // Starting at -1 forces the first record to trigger a form lookup, unless that
            // record's ID is itself -1.
            int formItemId= -1;
            FormData cdbForm= null;
            String[] formEffect= { "", "", "", "" };
            int    formImageID= 0;
            
            //  データの抽出
            TransformItem transformItemInfo= null;
            
            for( int index= 0; index < itemCount; index++ ){
                transformItemInfo= new TransformItem();
                transformItemInfo.itemId= readShort( dais ); //  アイテムID
                transformItemInfo.slot= readByte( dais );  //  スロットインデックス
                transformItemInfo.quantity= readShort( dais ); //  合計数
                transformItemInfo.usable= readShort( dais ); //  使用可能数
                                
                // Form data, image ID and effects are looked up only when the item ID differs from
                // the previous record. Consecutive records for one item share the cached values,
                // but an item that reappears after a different one is looked up again.
                if( transformItemInfo.itemId != formItemId ){
                    //  変身アイテムのアイテムIDを取得する
                    formItemId= transformItemInfo.itemId;
                    //  キャラ変身データの取得
                    cdbForm= loadTransformData( formItemId );
     
                    formImageID= TransformItemManager.getInstance().getImageId( formItemId );
                    formEffect= TransformItemManager.getInstance().getEffects( formImageID );
                }

                //変身情報設定
                transformItemInfo.setForm( cdbForm );
                transformItemInfo.setEffects( formEffect );
                transformItemInfo.setImageId( formImageID );

                // One record is expanded into quantity single-unit copies, and the first usable
                // copies are flagged usable. For example, quantity 3 with usable 1 yields copies
                // flagged 1, 0, 0. A zero or negative quantity adds no copies.
                for( int loop= 0; loop < transformItemInfo.quantity; loop++ ){
                    TransformItem transformItem= transformItemInfo.copy();
                    if( loop < transformItemInfo.usable ){
                        //  使用可能フラグ >= 有効化
                        transformItem.usable= 1;
                    }
                    else{
                        //  使用可能フラグ >= 無効化
                        transformItem.usable= 0;
                    }
                    //  1個ずつ登録する
                    transformItem.quantity= 1;
                    
                    vecTransformItemList.add( transformItem );
                }

                //  アイテムID・スロットごとの合計数を更新
                if( arrayTransform.get( transformItemInfo.itemId ) == null ){
                    arrayTransform.put( transformItemInfo.itemId, new SparseArray<Integer>() );
                }
                else if( arrayTransform.get( transformItemInfo.itemId ).get( transformItemInfo.slot ) != null ){
                    arrayTransform.get( transformItemInfo.itemId ).remove( transformItemInfo.slot );
                }
                
                arrayTransform.get( transformItemInfo.itemId ).put( transformItemInfo.slot, transformItemInfo.quantity );
            }
            
            //  変身アイテムデータリストの更新
            TransformItemManager.getInstance().setCountMap( arrayTransform );
            TransformItemManager.getInstance().setItemList( vecTransformItemList );
            TransformItemManager.getInstance().update();
            
            dais.close();
            bais.close();
            
            //  アイテム情報更新
            InventoryUi.getInstance().refresh();
        }
        catch( Exception e ){
            // After a failure the manager keeps its previous data, but the inventory is still
            // refreshed, the same as on success.
            ErrorLogger.log(e);
            if( ClientConfig.getInstance().isDebugMode() ){
            	Log.d("mascot","\u5909\u8eab\u30a2\u30a4\u30c6\u30e0\u30ea\u30b9\u30c8\u53d6\u5f97:ERROR");
            }
            //  アイテム情報更新
            InventoryUi.getInstance().refresh();
        }
    }
    
    /**
     * 合成アイテム情報ロード
     */
    public static TransformItem loadSynthesisItemInfo(){
        byte[] byData= null;
        // The result is null when there is no buffer. Because the object is created before its
        // fields are read, a failure partway returns an item with only some fields filled.
        TransformItem transformItem= null;
        ByteArrayInputStream bais = null;
        DataInputStream dais = null;
        
        try{
            byData= NativeConnection.getSynthesisItemInfo();
            if( byData != null ){
                //  アイテム情報データの生成
                bais= new ByteArrayInputStream( byData );
                dais= new DataInputStream( bais );
                
                transformItem= new TransformItem();
                // Same record layout as in loadTransformItemList, but no form, effects or image
                // are attached here.
                transformItem.itemId= readShort( dais ); //  アイテムID
                transformItem.slot= readByte( dais );  //  スロットインデックス
                transformItem.quantity= readShort( dais ); //  合計数
                transformItem.usable= readShort( dais ); //  使用可能数
                
                dais.close();
                bais.close();
            }
        }
        catch( Exception e ){
            ErrorLogger.log(e);
            if( ClientConfig.getInstance().isDebugMode() ){
            	Log.d("mascot","\u5909\u8eab\u30a2\u30a4\u30c6\u30e0\u30ea\u30b9\u30c8\u53d6\u5f97:ERROR");
            }
        }
        return transformItem;
    }
    
    /**
     * お隣さんのマスコット情報ロード
     */
    public static void loadVicinageMascots(){
        try{
            byte[] byData= NativeConnection.getVicinageMascot();
            //  存在するお隣さんが居ない場合
            if( byData == null ){
                return;
            }
            ByteArrayInputStream bais= new ByteArrayInputStream( byData );
            DataInputStream dais= new DataInputStream( bais );
                
            // Per character: an int character ID, then exactly 31 pairs of ints (master ID,
            // quantity), one pair per equip position, where the loop index is the position.
            int entries= readInt( dais );
            for( int index= 0; index < entries; index++ ){
                //  キャラID取得
                int charaID= readInt( dais );
                //  装備枠ごとにマスターIDを取得
                for(int count= 0; count< 31; count++ ){
                    //  マスターID
                    int masterID = readInt(dais);
                    //  数量
                    int quantity = readInt(dais);
                    // A position is filled only when both values are nonzero. Otherwise it is
                    // removed, so empty positions clear any mascot recorded earlier for that
                    // character.
                    if( masterID != 0 && quantity != 0 ){
                        VicinageMascotManager.getInstance().setMascot(charaID, count, masterID);
                    } else {
                        VicinageMascotManager.getInstance().removeMascot(charaID, count, masterID);
                    }
                }
            }
            dais.close();
            bais.close();
        }
        catch( Exception e ){
            ErrorLogger.log(e);
            if( ClientConfig.getInstance().isDebugMode() ){
                Log.d("mascot","\u4ed6\u4eba\u306e\u30de\u30b9\u30b3\u30c3\u30c8\u60c5\u5831\u53d6\u5f97\u5931\u6557");
            }
            //  アイテム情報更新
            InventoryUi.getInstance().refresh();
        }
    }

    /**
     * 遺物ケースCSVテーブル所持一覧ロード
     * @return
     */
    public static SparseArray<RelicCrystal> loadRelicCrystalDb() {
        SparseArray<RelicCrystal> arrayRelicCrystal= new SparseArray<RelicCrystal>();
        
        byte[] byData = NativeConnection.getDBRelicCrystalAll();
        // An empty buffer returns null, whereas a buffer with a zero entry count returns an empty
        // array.
        if( byData.length == 0 ){
        	return null;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream( byData );
        DataInputStream dais = new DataInputStream( bais );
        try {
            //  個数の取得
			int entries = readInt(dais);
            
			RelicCrystal rcData = null;
            int crystalId= 0;
            String name= "";
            String imageName= "";
            String infos= "";
			int minLv = 0;
			int maxLv = 0;
			int exp = 0;
            // Each record is an int crystal ID, three strings (name, image name, description) and
            // three ints (minimum level, maximum level, EXP).
            for( int count= 0; count< entries; count++ ){
                //  クリスタルID
				crystalId = readInt(dais);
                //  クリスタル名
				name = readString(dais);
                //  ラベル名
				imageName = readString(dais);
                infos= readString(dais);
                //  解説文
                infos= infos.substring( 1, ( infos.length() - 1 ) ); //  クォーテーションの削除
                //  最低レベル
				minLv = readInt(dais);
                //  最大レベル
                maxLv= readInt( dais );
                //  EXP
				exp = readInt(dais);
				rcData = new RelicCrystal(crystalId,name,imageName,
						infos,minLv,maxLv,exp);
                
                // A repeated crystal ID overwrites the earlier entry.
                arrayRelicCrystal.put( crystalId, rcData );
            }
            
		} catch (IOException e) {
            if( ClientConfig.getInstance().isDebugMode() ){
                ISFramework.log("Exception getDBRelicCrystalAllFromNative " + e);
            }
		} finally{
            try{
				dais.close();
            }
            catch( IOException e ){
            }
            try{
                bais.close();
            }
            catch( IOException e ){
            }
        }
        
        return arrayRelicCrystal;
    }

	/**
	 * 顧客固有の情報取得
	 * 
	 * @return null:顧客クエストデータのネイティブからの取得に失敗
	 */
	public static SparseArray<CustomerMission> loadCustomerMissions() {
		// Stays null if the buffer is missing or any read fails, so callers never receive a
		// half-built table.
		SparseArray<CustomerMission> arrayCustomerMissions = null;

		ByteArrayInputStream bais = null;
		DataInputStream dais = null;

		byte[] data = null;
		data = NativeConnection.getCustomerMissionList();
		if (data == null) {
			return null;
		}
		bais = new ByteArrayInputStream(data);
		dais = new DataInputStream(bais);
		try {
			int entries = readInt(dais);
			arrayCustomerMissions = new SparseArray<CustomerMission>();

			int missionID;
			int count;
			CustomerMission mission;

			// Each top-level entry is an int mission ID and an int sub-record count. Each
			// sub-record is applied to the same CustomerMission object through its setters.
			for (int index = 0; index < entries; index++) {
				missionID = readInt(dais);
				count = readInt(dais);
				mission = new CustomerMission();
				for(int index_mission=0;index_mission<count;index_mission++) {
					//ミッション番号
					mission.setMissionNo(readInt(dais));
					// Exactly ten short rates follow the mission number, with no count prefix.
					short[] rates = new short[10];
					for( int loop = 0; loop < 10; loop++ ){
						rates[loop] = readShort(dais);
					}
					mission.setRates(rates);
					//	アイテムでの抽選
					int itemRateCount = readInt(dais);
					List<CustomerMission.ItemRate> itemRates = new ArrayList<CustomerMission.ItemRate>();
					for (int i = 0; i < itemRateCount; i++) {								
						CustomerMission.ItemRate rateData = new CustomerMission.ItemRate();
						//アイテム番号
						rateData.setItemId(readInt(dais));
						//確率
						rateData.setRate(readShort(dais));
						itemRates.add(rateData);
					}						
					mission.setItemRates(itemRates);
					//報酬
					int rewardCount = readInt(dais);
					ArrayList<CustomerMission.Reward> rewards = new ArrayList<CustomerMission.Reward>();
					for (int i = 0; i < rewardCount; i++) {								
						CustomerMission.Reward rewardData = new CustomerMission.Reward();
						rewardData.setRequiredCount(readShort(dais));	//	アイテムの要求数
						rewardData.setRewardLevel(readShort(dais));	//	報酬レベル
						rewards.add(rewardData);
					}						
					mission.setRewards(rewards);
				}		 
				// SparseArray.append is fast when IDs arrive in ascending order and still works
				// for out-of-order keys.
				arrayCustomerMissions.append(missionID, mission);
			}
		} catch (Exception e) {
			// The error is logged only when the debug level is exactly 1, but the result is
			// discarded in every case.
			if (DebugFlags.getDebugLevel() == 1) {
				ISFramework.log("getCustomerMissionListFromNative " + e);
			}
			arrayCustomerMissions = null;
		} finally {
			if (dais != null) {
				try {
					dais.close();
				} catch (IOException e) {
				}
			}
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
				}
			}
		}
		return arrayCustomerMissions;
	}
	
	/**
	 * 転職カタログ情報
	 * @return
	 */
	public static HashMap<Integer, Short> loadJobCatalog() {
		HashMap<Integer, Short> map = null;
		byte[] data = getJobCatalog();
		if (data == null) {
			return null;
		}
		ByteArrayInputStream bais = null;
		DataInputStream dais = null;
			
		bais = new ByteArrayInputStream(data);
		dais = new DataInputStream(bais);
		try {		
			map = new HashMap<Integer, Short>();						
			int entries = readInt(dais);
			// Each entry is an int slot index and a short value. A repeated slot index overwrites
			// the earlier entry, and any read failure returns null instead of a partial map.
			for (int index = 0; index < entries; index++) {
				int slotIndex = readInt(dais);
				short change = readShort(dais);
				map.put(slotIndex, change);
			}
		} catch (Exception e) {
			map = null;
		} finally {
			if (dais != null) {
				try {
					dais.close();
				} catch (IOException e) {
				}
			}
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
				}
			}
		}		
		return map;
	}
	
	/** ブラックリストに登録 */
	public static native int blacklistAdd( int userId, String nickName );
	/** ブラックリストに登録から削除 */
	public static native void blacklistErase( int index );
	/** ブラックリスト一覧取得 */
	public static native void blacklistList();
	/** ブラックリスト満杯チェック */
	public static native void blacklistFull();
	
	/**
	 * 現在のデータを取得
	 */
        public static Pair<Integer, Long> loadDepositMoneyResult() {
            byte[] data = GetResultDepositMoneyInfo();
            // Null or empty data returns null. Otherwise the buffer holds an int count followed by
            // a long remaining amount, and any read failure also returns null.
            if (data == null || data.length == 0) {
                return null;
            }
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dais = new DataInputStream(bais);
		try {

			int count = readInt(dais);
			long remain = readLong(dais);

                    return new Pair<Integer, Long>(count, remain);
		} catch (Exception e) {
                    return null;
		}

	}
	
    /** ギルド情報 */
    public static void loadGroupInfo(){
		try {
			byte[] bytes;
			// The same flag is checked again below to decide whether the extended guild section is
			// read, so the buffer chosen here must match that longer layout.
			if( GameConfig.newGuildFlag == 1 ){
				//  新ギルド情報
	    		bytes = getGroupInfoDataNew();
			}
			else{
				//  既存ギルド情報
	    		bytes = getGroupInfoData();
			}
    		// A null buffer throws here and ends in the catch, which leaves the stored GroupInfo
    		// unchanged.
    		ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(bytes);
    		DataInputStream dataInputStream = new DataInputStream(arrayInputStream);
    		GroupInfo groupInfo = new GroupInfo();
    		groupInfo.id = readInt(dataInputStream);
    		groupInfo.name = readString(dataInputStream);
    		groupInfo.level = readShort(dataInputStream);
    		groupInfo.memberLimit = readShort(dataInputStream);
    		// The member count is read as an int but stored as a short. Each member record is an
    		// int account ID, a string name and a short level.
    		int count = readInt(dataInputStream);
    		groupInfo.memberCount = (short) count;
    		for (int i = 0; i < count; i++) {
    			int accountId = readInt(dataInputStream);
    			String userName = readString(dataInputStream);
    			short level = readShort(dataInputStream);
    			groupInfo.addMember(accountId, userName, level);
    		}
    		
			if( GameConfig.newGuildFlag == 1 ){
				// The extended section is read in this order: rank, storage size, facility level,
				// EXP, money, emblem, skill points and quest mark, followed by two items read with
				// readItem2.
				groupInfo.rank = readShort(dataInputStream);
				groupInfo.storageSize = readShort(dataInputStream);
				groupInfo.facilityLevel = readShort(dataInputStream);
				groupInfo.exp = readInt(dataInputStream);
				groupInfo.money = readInt(dataInputStream);
				groupInfo.emblemId = readShort(dataInputStream);
				groupInfo.skillPoint = readShort(dataInputStream);
				groupInfo.questMark = readShort(dataInputStream);
				
				groupInfo.mainItem = new ItemInstance();
				groupInfo.subItem = new ItemInstance();
				groupInfo.mainItem = readItem2(dataInputStream);
				groupInfo.subItem = readItem2(dataInputStream);
				
				//	倉庫
				count = readInt(dataInputStream);
				ItemInstance instance;
				// Storage record: int ID, int quantity, byte state, short quality, two int card
				// IDs, short socket count, short proficiency, byte temper type, short level, and
				// one int that is skipped.
				for(int i=0;i<count;i++){
					int itemId = readInt(dataInputStream);
					int quantity = readInt(dataInputStream);
					byte state = readByte(dataInputStream);
					short quality = readShort(dataInputStream);
                    int[] cards = {0, 0};
					for(int j=0;j<cards.length;j++){
						cards[j] = readInt(dataInputStream);
					}
					short socket = readShort(dataInputStream);
					short prof = readShort(dataInputStream);
                    byte temperType = readByte(dataInputStream);
					short level = readShort(dataInputStream);
                    // 読み飛ばし
                    readInt(dataInputStream);
                    instance = new ItemInstance(itemId, quantity, state, quality);
					// The image, category, type, subtype and rarity come from loadItem for the
					// item ID, not from the buffer.
					ItemInfo infoData = loadItem(itemId);
                    instance.setImageId(infoData.imageId);
                    instance.setCategory(infoData.category);
                    instance.setType(infoData.type);
                    instance.setSubType(infoData.subType);
                    instance.setRarity(infoData.rarity);
                    // Non-consumables receive cards, sockets, proficiency, temper type and level,
                    // with a stack of 1. Consumables use the quality field as their stack count,
                    // so a consumable with quality 5 shows a stack of 5.
                    if (!instance.isConsumable()) {
                        instance.setCards(cards);
                        instance.setSocketCount(socket);
                        instance.setProficiency(prof);
                        instance.setTemperType(temperType);
                        instance.setStack(1);
                        instance.setLevel(level);
                    } else {
                        instance.setStack(quality);
                    }
					// Any item that reports sockets gets the socket count, whichever branch ran
					// above.
					if( instance.hasSockets() ){
						instance.setSocketCount(socket);
					}
					// Storage and display items are placed by buffer position i rather than
					// appended.
					groupInfo.storageItems.set(i, instance);
				}
				count = readInt(dataInputStream);
				for (int i = 0; i < count; i++) {
					ItemInstance itemInstance = readItem2(dataInputStream);
					groupInfo.displayItems.set(i, itemInstance);
				}
				// Learned guild skills are nested: a group count, then for each group its own
				// count of int icon IDs, each group collected into a separate list.
				int groupTechCount = readInt(dataInputStream);
				for (int i = 0; i < groupTechCount; i++) {
					// 学習済みのギルドスキルIDを取得
					List<Integer> learnedTechList= new ArrayList<Integer>();
					int learnedIconCount = readInt(dataInputStream);
					for (int j = 0; j < learnedIconCount; j++) {
						int iconId = readInt(dataInputStream);
						learnedTechList.add(Integer.valueOf(iconId));
					}
					groupInfo.learnedSkills.add(learnedTechList);
				}
				int medalCount = readInt(dataInputStream);
				for (int i = 0; i < medalCount; i++) {
					int medalId = readInt(dataInputStream);
					groupInfo.medals.set(i, medalId);
				}
				//	クエストマークを設定
				QuestMarkManager.getInstance().setMark(47,groupInfo.questMark);
			}
			//  ギルドIDが変わった場合はメッセージログをクリアして入室メッセージを出す
			if( GuildSkillState.getInstance().getGroupInfo().id != groupInfo.id ){
				DebugLog.getInstance().getMessages().clear();
				DebugLog.getInstance().addMessage(7, 0, String.format(ISFramework.getString("group_group_in_room"), groupInfo.name));
			}
			GuildSkillState.getInstance().setGroupInfo( groupInfo );
		} catch (Exception e) {
			// A failure anywhere leaves the previous GroupInfo in GuildSkillState, because the new
			// object is stored only as the last step.
			ErrorLogger.log(e);
		}
    }
    
    /**
     * シール検索アイテム情報
     * @return
     */
    public static List<Integer> loadSealSearchItems(){
    	// The list is returned even after a failure: a read error yields the IDs read so far, and
    	// a null buffer yields an empty list after logging.
    	List<Integer> entries = new ArrayList<Integer>();
    	try{
    		byte[] bytes = getSealSearchItemData();
    		ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(bytes);
    		DataInputStream dataInputStream = new DataInputStream(arrayInputStream);
    		
    		int count = readInt(dataInputStream);
    		for(int i=0;i<count;i++){
    			entries.add(readInt(dataInputStream));
    		}
    	}catch(Exception e){
    		ErrorLogger.log(e);
    	}
    	return entries;
    }

    /**
     * プロフィール情報ロード
     * @return
     */
    public static CharaProfile loadCharaProfile() {
        byte[] data = NativeConnection.getCharaProfile();
        if (data == null) {
            return null;
        }
        ByteArrayInputStream bais = null;
        DataInputStream dais = null;
        bais = new ByteArrayInputStream(data);
        dais = new DataInputStream(bais);

        CharaProfile charaProfile = null;
        try {
            charaProfile = new CharaProfile();

            //キャラ基本情報
            int userID = readInt(dais);
            String name = readString(dais);

            // The name is passed through ChatFilter together with the user ID before it is stored.
            name = ChatFilter.getInstance().filter( name, userID );
            
            int iconID = readShort(dais);
            // An icon index outside ChatManager.icons is replaced with 0, so the lookup in
            // setBasicInfo stays in bounds. For example, with 10 icons an index of 12 becomes 0.
            if( (ChatManager.icons.length <= iconID) || (0 > iconID) ){
            	iconID = 0;
            }
            String groupName = readString(dais);
            // The sentinel guild name is replaced with the localized no-guild string.
            if (groupName.equals("_GM_NOAFFI"))  {
                // 無所属
                groupName = ISFramework.getString("chara_profile_no_guild");
            }
            long lastLoginSec = readLong(dais);
            // Positive values are divided by 1000 and then by 60, rounding down and raising 0 to
            // 1. For example, 150000 becomes 2 and 30000 becomes 1, while zero or negative values
            // pass through unchanged.
            if (lastLoginSec > 0) {
                lastLoginSec /= 1000;
                lastLoginSec /= 60;
                if (lastLoginSec == 0) {
                    lastLoginSec = 1;
                }
            }
            String comment = readString(dais);
            int charm = readInt(dais);
            int charaLevel = readInt(dais);
            int day = readInt(dais);
            int footCutOut = readInt(dais);
            int mileage = readInt(dais);
            int homFooCutOut = readInt(dais);
            int contribCutOut = readInt(dais);
            int courseCutOut = readInt(dais);
            int drawCutOut = readInt(dais);
            int eventCutOut = readInt(dais);

            //装備リスト
            for (int i = 0; i < 4; i++) {
                int eSlot = readInt(dais);
                float[] scale = new float[3];
                scale[0] = (float) readDouble(dais);
                scale[1] = (float) readDouble(dais);
                scale[2] = (float) readDouble(dais);
                int position = readInt(dais);
                int cardcount = readInt(dais);
                float gRate = (float) readDouble(dais);
                int refineLevel = readInt(dais); //精錬値
                
                charaProfile.setEquipment(i, eSlot, scale, position, cardcount, gRate, refineLevel);
                
            }
            // Basic info and status are set only after every field has been read. Any failure
            // makes the method return null rather than a partly filled profile.
            charaProfile.setBasicInfo(userID, name,
                    ChatManager.icons[iconID], groupName,
                    (int) lastLoginSec, comment, charm);
            charaProfile.setStatus(charaLevel, day, footCutOut, mileage, homFooCutOut,
                    contribCutOut, courseCutOut, drawCutOut, eventCutOut);
        } catch (Exception e) {
            charaProfile = null;
        } finally {
            try {
                dais.close();
            } catch (IOException e) {
            }
            try {
                bais.close();
            } catch (IOException e) {
            }
        }
        return charaProfile;
    }
}
