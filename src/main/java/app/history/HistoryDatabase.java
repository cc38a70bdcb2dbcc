/*
 * Stores the app's recent stations, recent routes and favorites in a local SQL database reached
 * through SubwayDbAdapter. HISTORY_MST2 holds all three kinds side by side, told apart by
 * SAVE_TYPE and FAVORITE_YN. The constructor creates the tables. Most methods open the adapter
 * first, and each method closes it in a finally block. Reads and writes go through the generic
 * helpers queryRows, insertOrUpdate, updateRows and deleteRows, which build SQL text from
 * Hashtable key/value pairs joined with AND. migrateLegacyHistory copies rows from the older
 * HISTORY_MST into HISTORY_MST2 and then empties the old tables.
 */
package app.history;

import android.content.Context;
import android.util.Log;

import com.renbevan.safetykeeper.R;

import app.dialog.DisplayStrings;
import app.dialog.Logger;
import app.sollaria.DateFormatter;
import app.sollaria.StationUtil;
import app.model.StationHistoryVo;
import app.model.StationLineData;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;

/**
 * Holds one SubwayDbAdapter for its whole life; every method shares it and reopens it per call, so
 * an instance needs only a Context.
 */
public class HistoryDatabase {
	/**
	 * Tag for Logger and Log output, taken from the runtime simple class name.
	 */
	public final String logTag = "" + this.getClass().getSimpleName();
	/**
	 * Set only by createTables and getLegacyHistory; insertOrUpdate and updateRows print this
	 * value when they catch a NullPointerException.
	 */
	public String lastSql = "";
	public final Context context;
	public SubwayDbAdapter dbHelper = null;
	
	public HistoryDatabase(final Context context) {
		this.context = context;
		// The adapter must exist before createTables runs, since createTables opens and closes it.
		dbHelper = new SubwayDbAdapter(context);
		// CREATE TABLE IF NOT EXISTS lets every new instance run this without touching rows
		// already stored.
		createTables();
	}
	
	
	/** --------------------------------------------------------
	 * 
	 * 히스토리 정리 
	 * 
	 * 즐겨찾기O  => FAVORITE_YN 'Y'
	 * 즐겨찾기X => 최근검색 = FAVORITE_YN 'N'
	 * 
	 * ---------------------------------------------------------*/

	public void createTables() {
		//SAVE_TYPE 
		//- path : 구간
		//- stn : 역
		//- favorite : 즐겨찾기 
		
		try{
			// The adapter stays open across all four statements and is closed in finally, even
			// when one of them throws.
			dbHelper.open();
			String sql = "" ; 
			//즐겨 찾기
			sql = "CREATE TABLE IF NOT EXISTS "
					+" FAVORITE_MST ( IDX INTEGER PRIMARY KEY AUTOINCREMENT" 
					+" ,START_STATION TEXT"
					+", END_STATION TEXT" 
					+", STATION_NAME TEXT"
					+", LINE_CODE TEXT "
					+", FAVORITE_YN TEXT "
					+", UPDATE_DT TEXT "
					+", IS_PUSH TEXT "
					+", AREA TEXT"
					+" ) ";
			// Updated before each execute, so after a failure it holds the statement that was
			// being run.
			lastSql = sql ;
			dbHelper.execute(sql,null);
			
			
			
			//최근검색
			sql = "CREATE TABLE IF NOT EXISTS "
					+" HISTORY_MST ( IDX INTEGER PRIMARY KEY AUTOINCREMENT" 
					+" ,START_STATION TEXT"
					+", END_STATION TEXT" 
					+", STATION_NAME TEXT"
					+", LINE_CODE TEXT "
					+", FAVORITE_YN TEXT "
					+", UPDATE_DT TEXT "
					+", AREA TEXT"
					+" ) ";
			
			lastSql = sql ;
			// HISTORY_MST is the older layout read by getLegacyHistory; migrateLegacyHistory
			// treats its rows with an empty STATION_NAME as routes.
			dbHelper.execute(sql,null);
			
	
			 
			
			// 즐겨 찾기 + 최근 검색 통합 
			sql = "CREATE TABLE IF NOT EXISTS "
					+" HISTORY_MST2 ( IDX INTEGER PRIMARY KEY AUTOINCREMENT" 
					
					+" ,NODE TEXT"
					
					+", START_STATION_CD TEXT"
					+", START_STATION_NAME TEXT"
					+", VIA_STATION_CD TEXT"
					+", VIA_STATION_NAME TEXT"
					+", END_STATION_CD TEXT" 
					+", END_STATION_NAME TEXT" 
					
					
								
					+", STATION_CD TEXT"
					+", STATION_NAME TEXT"
					
					+", LINE_CODE TEXT "
					+", LINE_IDX TEXT "
					+", FAVORITE_YN TEXT "
					
					//TYPE(즐겨찾기/구간/최근사용역)
					+", SAVE_TYPE TEXT "
					+", IS_PUSH TEXT "
					+", UPDATE_DT TEXT "
					+", AREA TEXT"
					+" ) ";
			
			
			lastSql = sql ;
			// In HISTORY_MST2, 'path' rows use the START/END columns and 'stn' or 'favorite' rows
			// use STATION_CD/STATION_NAME; migrateLegacyHistory fills the unused group with empty
			// strings.
			dbHelper.execute(sql,null);
			
			//위젯
			sql = "CREATE TABLE IF NOT EXISTS "
					+ " WIDJET_STATION_DATA ( IDX INTEGER PRIMARY KEY AUTOINCREMENT" 
					+ " ,WIDJET_ID TEXT"
					+ ", STATION_CD TEXT"
					+ ", STATION_IDX TEXT"
					+ ", STATION_NM TEXT"
					+ ", WIDJET_TYPE TEXT"
					+ ", LINE TEXT"
					+ " ) ";
			
			lastSql = sql ;
			dbHelper.execute(sql,null);
			
			Logger.warn(logTag,"@@ create table");
			
		}finally{
			dbHelper.close();
		}
		
	}
	/**
	 * Finds the favorite routes saved between two stations.
	 * @param sc start station code
	 * @param ec end station code
	 */
	public LinkedList findRoute(String sc,String ec){
		try{
			dbHelper.open();
			LinkedList rowSet = null;
			Hashtable findBy =  new Hashtable();
			findBy.put("start_station_cd",sc);
			findBy.put("end_station_cd",ec);
			findBy.put("favorite_yn", "Y");
			// Matches exact codes and favorite_yn 'Y' only, so a route saved as recent ('N') is
			// not returned; the list is empty when nothing matches.
			rowSet = queryRows("HISTORY_MST2", findBy, null);
			Logger.debug(logTag,"rowset :: "+rowSet);
			return rowSet;
		}finally{
			dbHelper.close();
		}
		
		
	}
		
	
	
	/**
	 * 즐겨찾기 Station에 대해서 
	 * 즐겨찾기 여부(favorite_yn)를 가져오는것.
	 */
	public String getFavoriteYn(StationLineData station){
		try{
			dbHelper.open();
			String result ="" ; 
			Hashtable findBy = new Hashtable();
			// The key is the code at the station's current index in its code array, and area
			// narrows the match to the station's country.
			findBy.put("station_cd", station.copyStationCodes()[station.getStationIndex()]);
			findBy.put("area", station.getCountry());
			LinkedList result2 = queryRows("HISTORY_MST2", findBy, null);
			Logger.debug(logTag, "쿼리 : 즐겨찾기  : "+result2);
			// When several rows match, the loop keeps the last row's value; with no match the
			// result stays the empty string.
			for(int i=0;i<result2.size();i++){
				LinkedHashMap aRow = (LinkedHashMap)result2.get(i);
				result =  (String) aRow.get("favorite_yn");
			}
			return result;
		}finally{
			dbHelper.close();
		}
	}
	
	/**
	 * 히스토리 저장 (이미 있으면 업데이트) 
	 * 
	 * @param vo
	 */
	public int saveHistory(StationHistoryVo vo){
		try{
			dbHelper.open();
			
			Hashtable params = new Hashtable();
			params.put("node",vo.label);
			
			params.put("station_cd",vo.stnCd);
			params.put("station_name",vo.stnName);
			
			params.put("start_station_cd",vo.startStnCd);
			params.put("start_station_name",vo.startStnName);
			params.put("via_station_cd","");
			params.put("via_station_name","");
			params.put("end_station_cd",vo.endStnCd);
			params.put("end_station_name",vo.endStnName);
			
			
			
			
			
			params.put("line_code",vo.lineName);
			// line_idx is stored as text; for example, lineIdx 2 is stored as "2".
			params.put("line_idx",String.valueOf(vo.lineIdx));
			params.put("favorite_yn", vo.favoriteYn);
			params.put("save_type", vo.saveType);
			params.put("is_push", vo.isPush);
			
			//저장된 시간으로 업데이트 함.
			params.put("update_dt", DateFormatter.format(new Date()));
			
			
			
			
			// The lists sort update_dt as text, so newest-first order holds only as far as
			// DateFormatter's output sorts in time order.
			params.put("area", vo.area);

			//구분값 설정 
			Hashtable findBy = new Hashtable();
			
			
			// A route is keyed by its start and end codes, and a station or favorite by station
			// code alone, so a 'favorite' save can match an existing 'stn' row.
			if(vo.saveType.equals("path")){
				findBy.put("start_station_cd",vo.startStnCd);
				findBy.put("end_station_cd",vo.endStnCd);	
			}else if(vo.saveType.equals("stn") || vo.saveType.equals("favorite") ){	
				findBy.put("station_cd",vo.stnCd);	
			}
			
			
			// Example: saving saveType 'favorite', favoriteYn 'Y' for a station already kept as
			// 'stn' sets that row's favorite_yn to 'Y' and returns 0, while save_type stays 'stn'.
			// Saving the same route twice returns 2 and leaves the first row's update_dt
			// unchanged.
			return insertOrUpdate("HISTORY_MST2", params, findBy);
		}finally{
			dbHelper.close();
		}
	}
	
	
	/**
	 * 이전 최근 검색(HISTORY_MST) ==> HISTORY_MST2 이동하기 . 
	 * 이동 후 이전 테이블은 비운다.
	 */
	public void migrateLegacyHistory(){
		
		try{
			
			// Returns only rows of DisplayStrings.defaultAreaCode, newest first.
			LinkedList resultSet = getLegacyHistory();
			
			// With no legacy rows, nothing is written and the old tables are not cleared.
			if(resultSet.size()>0){
			
							
				for(int i=0;i<resultSet.size();i++){
					
					LinkedHashMap aRow =  (LinkedHashMap)resultSet.get(i);
					Logger.debug(logTag, "[백업]히스토리 원본 row : "+aRow);
				
					
					String stationName = (String)aRow.get("station_name");
					String startStn = (String)aRow.get("start_station");;
					String endStn =  (String)aRow.get("end_station");

					
					Hashtable params = new Hashtable();
					

					//구간
					if(stationName.equals("")){

						// Both ends of a route are looked up by name among the default area's
						// lines. A null stationName throws NullPointerException before this line.
						// If findStation returns null, the copyStationCodes call below throws it
						// too.
						StationLineData start = StationUtil.findStation(context,StationUtil.getLineList(DisplayStrings.defaultAreaCode),0,startStn);

						StationLineData end = StationUtil.findStation(context,StationUtil.getLineList(DisplayStrings.defaultAreaCode),0,endStn);
									
						params.put("node","");
						
						// Only the first code of each end station is kept.
						params.put("start_station_cd",start.copyStationCodes()[0]);
						params.put("start_station_name",start.getStationName());
						
						params.put("via_station_cd","");
						params.put("via_station_name","");
						params.put("end_station_cd",end.copyStationCodes()[0]);		
						params.put("end_station_name",end.getStationName());
						
						params.put("station_cd","");
						params.put("station_name","");
						
						params.put("line_code","");
						params.put("line_idx","0");
						params.put("favorite_yn","N");
						params.put("save_type","path");
						params.put("is_push","N");
						// update_dt and area come from the legacy row, so migrated entries keep
						// their original timestamps.
						params.put("update_dt",aRow.get("update_dt"));
						params.put("area",aRow.get("area"));
						
						
						//입력 구분자 .. 
						Hashtable findBy = new Hashtable();
						
						// The duplicate check compares start_station_name and end_station_name
						// with the legacy names, not with the codes stored above.
						findBy.put("start_station_name",startStn);
						findBy.put("end_station_name",endStn);
						
						
						int result = insertOrUpdate("HISTORY_MST2", params, findBy);
						Logger.warn(logTag, "[백업] 히스토리 경로 :: " +result+" >>> "+params);
						
					}
					//역 (노선별로 한 건씩)
					else{
						
						
					
						// A legacy station row becomes one HISTORY_MST2 row per line listed in its
						// comma-separated line_code.
						StationLineData station = StationUtil.findStation(context,StationUtil.getLineList(DisplayStrings.defaultAreaCode),0,stationName);
						
						// Example: line_code "1,4" gives two rows, line_idx 0 with code index 0
						// and line_idx 1 with code index 1. The station's code array needs at
						// least that many entries, since ArrayIndexOutOfBoundsException is not
						// caught.
						String[] lineArr = ((String)aRow.get("line_code")).split(",");
						
						for(int j=0;j<lineArr.length;j++){
							// params is shared across the loop, but every key is reassigned on
							// each pass, so no value carries over from the previous line.
							String lineCode = lineArr[j];
							
							// Legacy favorite_yn 'Y' becomes save_type 'favorite' and anything
							// else becomes 'stn'; favorite_yn itself is copied unchanged below.
							params.put("save_type",((String)aRow.get("favorite_yn")).equals("Y") ? "favorite" : "stn");
							
							params.put("node",station.getNode());
							
							params.put("start_station_cd","");
							params.put("start_station_name","");
							
							params.put("via_station_cd","");
							params.put("via_station_name","");
							params.put("end_station_cd","");
							params.put("end_station_name","");
							
							// Only the text before the first '%' is stored; for example, "A%B"
							// stores "A". The same value is the duplicate key below.
							params.put("station_cd",station.copyStationCodes()[j].split("%")[0]);
							params.put("station_name",station.getStationName());
							
							params.put("line_code",lineCode);
							// line_idx is passed here as an Integer bound as a parameter, while
							// saveHistory passes a String.
							params.put("line_idx",j);
							params.put("favorite_yn",aRow.get("favorite_yn"));
							
							
							params.put("is_push","N");
							
							
							params.put("update_dt",aRow.get("update_dt"));
							params.put("area",aRow.get("area"));
							
							
							
							Hashtable findBy = new Hashtable();
							findBy.put("station_cd",station.copyStationCodes()[j].split("%")[0]);
							
							int r2 = insertOrUpdate("HISTORY_MST2", params, findBy);
							Logger.warn(logTag, "[백업] 히스토리 역 :: " +r2+" >>> "+params);
							
							
						}
						
					}
					
					
				}
				
				//이전 테이블 비우기
				deleteRows("FAVORITE_MST", null);
				// Both old tables are emptied entirely, FAVORITE_MST included, once the loop has
				// finished.
				deleteRows("HISTORY_MST", null);
				
				
			}

			
			
			
			
			
			
		}catch (NullPointerException e){
			// A NullPointerException from a missing field or lookup ends the migration here,
			// before the old tables are cleared, so they keep their rows. Other exceptions
			// propagate after the adapter is closed.
			Logger.error(logTag,"error 317 >> "+e.toString());	
		}finally{
			dbHelper.close();
		}
	}

	/**
	 * A null ht deletes every row of the table. Otherwise each pair adds key= 'value', joined by
	 * AND, with single quotes doubled. The method always returns null.
	 */
	public LinkedList deleteRows(String tableName, Hashtable ht) {
		String sql= null ;
		try{
			
			sql = "DELETE FROM "+tableName ;
		
			if (ht != null) {

				Set set = ht.keySet();
				Iterator i = set.iterator();
				int k = 0;
				while (i.hasNext()) {
					String ht_key = (String) i.next();
					String ht_value = (String) ht.get(ht_key);

					if (k == 0) {
						sql = sql + " where ";
					} else {
						sql = sql + " and ";
					}
					k++;

					// Example: {name: it's} gives DELETE FROM T where name= 'it''s'.
					sql = sql + ht_key + "= '" + ht_value.replace("'", "''") + "'";
				}
			}
			dbHelper.open();
			dbHelper.execute(sql, null);
			return null;
		}catch (NullPointerException e){
			// A null value in ht throws on replace; the partial SQL is logged and nothing is
			// deleted.
			Log.e(logTag, "null data [sql 235] >> "+sql);	
			return null;
		}finally{
			dbHelper.close();
		}

	}

	/**
	 * Returns 0 when a row was inserted, or when an existing stn/favorite row was set to
	 * favorite_yn 'Y' because the new values carry favorite_yn 'Y'. Returns 2 when a matching row
	 * is left untouched. Returns 1 when a NullPointerException is caught before either branch sets a
	 * result.
	 */
	public int insertOrUpdate(String tableName, Hashtable contentValue, Hashtable findBy) {
		int result = 1;
		String sql ="";
		try{
			// 2. 먼저 비교를 해서 있는지 없는지 비교함.
			LinkedList list = queryRows(tableName, findBy, null);
	
	
			// 3. 리스트가 있을 경우에는 자기 자신과 동일한 값이 있음.
			if (list.size() != 0) {
				//업데이트 필요 ...
				
				//역/즐겨찾기로 저장된 값이면 즐겨찾기 Y처리 
				LinkedHashMap lhm = (LinkedHashMap) list.getFirst();
				
				// Only the first matching row's save_type decides the branch.
				String originType = (String) lhm.get("save_type");
				
				// && binds tighter than ||, so the test reads (HISTORY_MST2 and 'favorite', or
				// HISTORY_MST2 and 'stn') and new favorite_yn 'Y'. A null save_type on that row
				// throws, and the catch below leaves result at 1.
				if((tableName.equals("HISTORY_MST2") && originType.equals("favorite") || tableName.equals("HISTORY_MST2") && originType.equals("stn"))
						&& "Y".equals(contentValue.get("favorite_yn"))){
					result = 0;
			
					Hashtable ht = new Hashtable ();
					ht.put("favorite_yn","Y");
					// findBy is reused, so every row matching the key gets favorite_yn 'Y'. None
					// of the other new values, update_dt included, is written.
					updateRows(tableName, ht,findBy);
					
				}else{
					//그냥 업데이트 없음.
					result = 2;
				}
				
				Logger.info(logTag, "[히스토리] 저장데이터 있음 >>>>>>>> 업데이트 필요: "+result +" , "+list);
				
				
				
			}else{
		
				//===========================================================
				// INSERT
				//4. 기존 데이터가 없을 경우에는 insert를 해줌.
		
				String insertSql = "INSERT INTO " + tableName + " (";
		
				String sql2 = "values (";
				// Column names and values come from one pass over the keys, so param[k] lines up
				// with the k-th column and the k-th '?'.
				Object[] param = new Object[contentValue.size()];
		
				Set set = contentValue.keySet();
				Iterator i = set.iterator();
				int k = 0;
				while (i.hasNext()) {
					String ht_key = (String) i.next();
					insertSql += ht_key + ",";
					sql2 += "?,";
					param[k] = contentValue.get(ht_key);
					k++;
					// 마지막이면
					if (k == contentValue.size()) {
						// On the last key, the trailing commas are cut and both lists are closed.
						// Example: keys node then area give INSERT INTO T (node,area) values
						// (?,?).
						insertSql = insertSql.substring(0, insertSql.length() - 1) + ")";
						sql2 = sql2.substring(0, sql2.length() - 1) + ")";
					}
				}
				sql = insertSql + " " + sql2;
				dbHelper.open();
				// Values are bound as parameters, so quotes in them need no doubling here, unlike
				// the WHERE text built by queryRows.
				dbHelper.execute(sql,param);
				result = 0;
				Logger.debug(logTag, "[히스토리] 저장완료 : "+contentValue);
				
			}
	
		}catch (NullPointerException e){
			Log.e(logTag, "[히스토리] null data sql[361] >> "+lastSql);	
		}finally{
			dbHelper.close();
		}
		Logger.debug(logTag, "[queryInsert]]sql>>>>>>>>>>>>>>>>>>>>>>" + sql + "\n" + result);
		return result;
	}
	
	
	/**
	 * Builds SELECT * with an AND-joined equality WHERE from ht and appends each option as "key
	 * value"; callers here pass a single 'order by' entry. A null or empty ht selects all rows.
	 */
	public LinkedList queryRows(String tableName, Hashtable ht, Hashtable option){
		
		LinkedList rowlist = new LinkedList ();
		
		try{
			// 1.Sql 문자열을 만드는 코드명.
			String sql = "SELECT * FROM " + tableName;

			if (ht != null) {

				Set set = ht.keySet();
				Iterator i = set.iterator();
				int k = 0;

				while (i.hasNext()) {
					String ht_key = (String) i.next();
					String ht_value = (String) ht.get(ht_key);

					if (k == 0) {
						sql = sql + " where ";
					} else {
						sql = sql + " and ";
					}
					k++;

					// Example: {favorite_yn: Y, area: X} gives SELECT * FROM HISTORY_MST2 where
					// favorite_yn= 'Y' and area= 'X', with pairs in Hashtable iteration order.
					sql = sql + ht_key + "= '" + ht_value.replace("'", "''") + "'";
				}
			}

			// The trailing space separates the WHERE text from an appended option such as "order
			// by update_dt desc".
			sql = sql + " ";

			if (option != null) {
				Set set = option.keySet();
				Iterator i = set.iterator();

				while (i.hasNext()) {
					String ht_key = (String) i.next();
					sql = sql + ht_key + " " + option.get(ht_key);
				}
			}
			

			dbHelper.open();
	
			rowlist = dbHelper.query(sql, null);
			
			
			
			Logger.debug(logTag, "[쿼리]select >> "+sql +"\n"+rowlist);
			return rowlist;
		}catch (NullPointerException e){
			// A null value in ht throws on replace; the exception is logged and the empty list
			// made at the start is returned.
			Logger.info(logTag, "data null [SQL 1178]");
		}finally{
			dbHelper.close();
		}
		return rowlist;
	}
	
	/**
	 * ht needs at least one pair to form the SET clause. findBy adds an AND-joined WHERE; an empty
	 * findBy adds none, so every row is updated.
	 */
	public void updateRows(String tableName, Hashtable ht, Hashtable findBy ) {
		try{
			String sql = "update " + tableName;
			Set set = ht.keySet();
			Iterator i = set.iterator();
			int k = 0;
			String ht_key = "";
			String ht_value = "";
			while (i.hasNext()) {
				ht_key = (String) i.next();
				if (k == 0) {
					ht_value = (String) ht.get(ht_key);
					sql += " set " + ht_key + " = '" + ht_value.replace("'", "''") + "'";
					k++;
				} else {
					ht_value = (String) ht.get(ht_key);
					sql += "," + ht_key + " = '" + ht_value.replace("'", "''") + "'";
				}
			}
			
			// k is reset so the first findBy pair opens with "where" rather than "and".
			k = 0;
			set = findBy.keySet();
			i = set.iterator();
			while (i.hasNext()) {
				ht_key = (String) i.next();
				ht_value = (String) findBy.get(ht_key);
				if (k == 0) {
					sql += " where ";
				} else {
					sql += " and ";
				}
				k++;
				sql += ht_key + "= '" + ht_value.replace("'", "''") + "'";
			}
			
			
			dbHelper.open();
			dbHelper.execute(sql,null);
		}catch (NullPointerException e){
			// A null value in either map throws on replace; the update is skipped, and lastSql,
			// not this statement, is logged.
			Log.e(logTag, "null data sql[302] >> "+lastSql);	
		}finally{
			dbHelper.close();
		}
		
	}
	
	public LinkedList getFavorites(){
		try{
			dbHelper.open();
			LinkedList resultSet = null;
	
			Hashtable findBy = new Hashtable();
			// Limits the result to default-area rows marked 'Y' with save_type 'favorite'.
			// getAllFavorites drops the save_type filter and also returns 'stn' or 'path' rows
			// marked 'Y'.
			findBy.put("area", DisplayStrings.defaultAreaCode);
			findBy.put("favorite_yn", "Y");
			findBy.put("save_type","favorite");
			
			Hashtable option = new Hashtable();
			option.put("order by", "update_dt desc");
			
			resultSet = queryRows("HISTORY_MST2", findBy, option);
			return resultSet;
		}finally{
			dbHelper.close();
		}
	}
	
	public LinkedList getAllFavorites(){
		try{
			dbHelper.open();
			LinkedList resultSet = null;
	
			Hashtable findBy = new Hashtable();
			findBy.put("area", DisplayStrings.defaultAreaCode);
			findBy.put("favorite_yn", "Y");
			
			Hashtable option = new Hashtable();
			option.put("order by", "update_dt desc");
			
			resultSet = queryRows("HISTORY_MST2", findBy, option);
			return resultSet;
		}finally{
			dbHelper.close();
		}
	}
	
	
	/* ArrayList로 변환하고 결과 Set을 반환 한다. */
	public ArrayList getRecentHistory(Context context,String selectedHeader) {
		try{
			dbHelper.open();
			LinkedList resultSet = null;
	
			Hashtable findBy = new Hashtable();
			// 상단 분류 : 구간/즐겨찾기/역
			
			findBy.put("area", DisplayStrings.defaultAreaCode);
			// Recent history is every row with favorite_yn 'N', so a row that insertOrUpdate
			// turned into a favorite drops out of this list.
			findBy.put("favorite_yn", "N");
			// A null selectedHeader leaves save_type open, so all kinds are returned.
			if(selectedHeader!=null){
				findBy.put("save_type", selectedHeader);
			}
		
			Hashtable option = new Hashtable();
			
			// Each comparison yields 1 or 0, so descending order puts path rows first, then
			// favorite rows, then the rest by type name, with the newest update_dt first within
			// each group.
			option.put("order by", "SAVE_TYPE= 'path' desc,"
					+ " SAVE_TYPE= 'favorite' desc,"
					+ " SAVE_TYPE asc ,"
					+ " UPDATE_DT desc");
			resultSet = queryRows("HISTORY_MST2", findBy, option);
	
			ArrayList aList = new ArrayList();
			for (int i = 0; i < resultSet.size(); i++) {
	
				LinkedHashMap aRow = (LinkedHashMap) resultSet.get(i);
				
				StationHistoryVo vo = new StationHistoryVo();
				
				// idx is read as a String and parsed; a null or non-numeric value throws, and
				// nothing here catches it.
				vo.idx = Integer.parseInt((String)aRow.get("idx"));
				
				
				vo.stnCd = (String) aRow.get("station_cd");
				vo.stnName = (String) aRow.get("station_name");
				vo.lineCd = (String) aRow.get("line_code");
				
				
				
				vo.area = (String) aRow.get("area");
				vo.saveType = (String) aRow.get("save_type");
				vo.isPush = (String) aRow.get("is_push");
				vo.startStnCd = (String) aRow.get("start_station_cd");
				vo.startStnName = (String) aRow.get("start_station_name");
				vo.endStnCd = (String) aRow.get("end_station_cd");
				vo.endStnName = (String) aRow.get("end_station_name");
				vo.favoriteYn = (String) aRow.get("favorite_yn");
				vo.updateDt = (String) aRow.get("update_dt");
				vo.label = (String) aRow.get("node");
				
			
					//전체를 선택했을때
					if(selectedHeader==null){
						// With no header, every row is labelled section_all. Otherwise the label
						// follows save_type, and a type outside the three kinds leaves extra
						// unset.
						vo.extra = context.getString(R.string.section_all);
	
					}else{
						if(vo.saveType.equals("stn")){
							vo.extra =context.getString(R.string.search_recent) ;
							
						}else if(vo.saveType.equals("favorite")){
							vo.extra =context.getString(R.string.main_search_fav) ;
							
						}else if(vo.saveType.equals("path")){
							vo.extra =context.getString(R.string.search_recent_path) ;	
						}
					}
					aList.add(vo);
					
			}
			
			return aList;
		}finally{
			dbHelper.close();
		}
	}
	
	
	
	
	
	
	/**
	 * 이전 최근 검색(HISTORY_MST) 데이터 가져오기.
	 */
	public LinkedList getLegacyHistory(){
		try{
			
			dbHelper.open();
			LinkedList resultSet = null;

			

			// Reads the old table directly for the default area only, newest first; lastSql keeps
			// this text for the error logs.
			String sql = "SELECT * FROM HISTORY_MST"+" WHERE AREA = '"+DisplayStrings.defaultAreaCode+"'"+" ORDER BY UPDATE_DT DESC";
			lastSql = sql;
			
			resultSet = dbHelper.query(sql, null);
									
			return resultSet;
		}finally{
			dbHelper.close();
		}
	}

	
	
	/* ArrayList로 변환하고 결과 Set을 반환 한다. */
	public ArrayList getFavoriteHistory(Context context) {
		try{
		dbHelper.open();
		LinkedList resultSet = null;

		Hashtable findBy = new Hashtable();
		findBy.put("area", DisplayStrings.defaultAreaCode);
		// Uses the same filter and order as getAllFavorites, so 'path' and 'stn' rows marked 'Y'
		// appear here too.
		findBy.put("favorite_yn", "Y");
		
		Hashtable option = new Hashtable();
		option.put("order by", "UPDATE_DT desc");
		resultSet = queryRows("HISTORY_MST2", findBy, option);

		ArrayList aList = new ArrayList();
		for (int i = 0; i < resultSet.size(); i++) {

			LinkedHashMap aRow = (LinkedHashMap) resultSet.get(i);
			
			Logger.debug(logTag,"[즐겨찾기] selectFavoriteData :333:"+aRow);

			
			// Each row is mapped as in getRecentHistory, but extra is always main_search_fav,
			// whatever the row's save_type.
			StationHistoryVo vo = new StationHistoryVo();
			
			vo.idx = Integer.parseInt((String)aRow.get("idx"));
			
			
			vo.stnCd = (String) aRow.get("station_cd");
			vo.stnName = (String) aRow.get("station_name");
			vo.lineCd = (String) aRow.get("line_code");
			
			
			
			vo.area = (String) aRow.get("area");
			vo.saveType = (String) aRow.get("save_type");
			vo.isPush = (String) aRow.get("is_push");
			vo.startStnCd = (String) aRow.get("start_station_cd");
			vo.startStnName = (String) aRow.get("start_station_name");
			vo.endStnCd = (String) aRow.get("end_station_cd");
			vo.endStnName = (String) aRow.get("end_station_name");
			vo.favoriteYn = (String) aRow.get("favorite_yn");
			vo.updateDt = (String) aRow.get("update_dt");
			vo.label = (String) aRow.get("node");
			//즐겨찾기 이므로 , 즐겨찾기로 고정 
			vo.extra = context.getString(R.string.main_search_fav);
			aList.add(vo);
			
		}
		return aList;
		}finally{
			dbHelper.close();
		}
	}
}
