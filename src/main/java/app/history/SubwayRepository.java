/*
 * Loads subway station, line, beacon and call-centre reference data from a local SQLite database
 * through RenbevanDbAdapter, and turns the rows into StationLineData, SavedLine and LineData
 * objects or into lookup maps. Each public query method opens the adapter, runs parameterized SQL
 * through queryWithBlobs or query, and closes the adapter in a finally block, so no connection is
 * held between calls. Station lookups run in two passes: one query returns ordered node rows with
 * a translated name, then, for each new node, all SUBWAY_DATA2 rows for that node are folded into
 * one object by buildStationInfoWithName. Translated names use the language from
 * LocaleUtil.getLanguage2, and several methods fall back to the JVM default locale when it is
 * blank. Row maps are read with lower-case keys, while the SQL names its columns in upper case.
 */
package app.history;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.Log;

import app.dialog.Logger;
import app.sollaria.LocaleUtil;
import app.model.LineData;
import app.model.SavedLine;
import app.model.StationLineData;
import app.util.PatternMatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;

public class SubwayRepository {

    /**
     * Log tag used by every Logger and Log call here; it holds the simple class name of the
     * runtime class.
     */
    public final String tag = getClass().getSimpleName() + "";

    /**
     * Used by getLineStations, getLineName and getStationInfo to find the display language;
     * getLineList, getLineNamesByLanguage and selectLineInfoList take their own Context parameter
     * instead.
     */
    public Context context;
    /**
     * Created once in the constructor and shared by every method, each of which opens and closes
     * it around its own queries.
     */
    public RenbevanDbAdapter dbManager = null;
    /**
     * Holds the SQL text most recently run by the methods that assign it; getLineStations,
     * searchStations, getBeaconByTrainCode and the colour lookups leave it unchanged.
     */
    public String lastQuery = "";

    /**
     * Builds the adapter at once, so the repository can run queries as soon as it is constructed.
     */
    public SubwayRepository(Context context) {
        this.context = context;
        dbManager = new RenbevanDbAdapter(context);
    }

    /**
     * Turns a keyword into a prefix pattern for SQL LIKE, for example "강" becomes "강%"; any % or _
     * already in the name keeps its LIKE meaning.
     */
    public String toLikePattern(String name) {
        return name + "%";
    }

    /**
     * Returns StationLineData objects, one for each distinct node in the ordered result; a null
     * areaCode means every area is included.
     */
    public ArrayList getLineStations(String areaCode) {
        ArrayList stationList = new ArrayList();
        try {
            dbManager.open();

            String languageCode = LocaleUtil.getLanguage2(context);

            // The two statements differ only in the extra WHERE AREA_CODE = ? filter. NODE * 1
            // makes SQLite sort node text numerically, so "10" comes after "9", and NAME_NUM = 1
            // keeps a single translated name for each node and language.
            final String sql = areaCode == null?
                    "WITH A AS (SELECT sd.NODE, sd.STATION_CODE, sd.STATION_CODE_EX, sd.STATION_NAME, sd.LINE_CODE, " +
                            "sd.GPX_X, sd.GPX_Y, sd.RAIL_COMPANY_CODE, sd.PREV_NODE, sd.NEXT_NODE, sd.DOWN_DOOR, " +
                            "sd.RAILPOTAL_CODE, sd.RAIL_LINE_CODE, sd.LINE_SEQ, sd.GUGTOBU_CODE, sd.AREA_CODE, " +
                            "b.CONGESTION_SUPPORT_YN FROM SUBWAY_DATA2 sd " +
                            "JOIN LINE_DATA b ON b.LINE_CODE = sd.LINE_CODE AND b.AREA_CD = sd.AREA_CODE " +
                            "ORDER BY sd.LINE_CODE, sd.NODE * 1) " +
                            "SELECT sn.NAME, sn.LANG_CODE, a.* FROM A a " +
                            "JOIN SUBWAY_NAME_TRANSLATIONS sn ON sn.NODE = a.NODE AND sn.LANG_CODE = ? AND sn.NAME_NUM = 1" :
                    "WITH A AS ( SELECT sd.NODE, sd.STATION_CODE, sd.STATION_CODE_EX, sd.STATION_NAME, sd.LINE_CODE, " +
                            "sd.GPX_X, sd.GPX_Y, sd.RAIL_COMPANY_CODE, sd.PREV_NODE, sd.NEXT_NODE, sd.DOWN_DOOR, " +
                            "sd.RAILPOTAL_CODE, sd.RAIL_LINE_CODE, sd.LINE_SEQ, sd.GUGTOBU_CODE, sd.AREA_CODE, " +
                            "b.CONGESTION_SUPPORT_YN FROM SUBWAY_DATA2 sd " +
                            "JOIN LINE_DATA b ON b.LINE_CODE = sd.LINE_CODE AND b.AREA_CD = sd.AREA_CODE WHERE AREA_CODE = ? " +
                            "ORDER BY sd.LINE_CODE, sd.NODE * 1) " +
                            "SELECT sn.NAME, sn.LANG_CODE, a.* FROM A a " +
                            "JOIN SUBWAY_NAME_TRANSLATIONS sn ON sn.NODE = a.NODE AND sn.LANG_CODE = ? AND sn.NAME_NUM = 1";
            // Argument order must match the placeholders: the area code comes first when present,
            // then the language code. String.valueOf turns a null language into the literal text
            // "null".
            final String[] args = areaCode == null ?
                    new String[] { String.valueOf(languageCode) } :
                    new String[] { areaCode, String.valueOf(languageCode) };

            // Rows are ordered by line and node, so duplicate rows for the same node sit next to
            // each other, which the skip logic below relies on.
            LinkedList<LinkedHashMap> subwayLineDataRowset  = dbManager.queryWithBlobs(sql, args);

            // Remembers the last node turned into a station; the starting value of "-1" lets the
            // first row through.
            String pNode = "-1";

            for(int i = 0; i< subwayLineDataRowset.size(); i++){
                LinkedHashMap<String, String> row = subwayLineDataRowset.get(i);
                String node = row.get("node");
                String name = row.get("name");
                String congestionSupportYn = row.get("congestion_support_yn");
                // Only a node that differs from the one just before it gets a station. For nodes
                // 101, 101, 102 this builds two stations, but a node that shows up again later,
                // after other nodes, is built a second time.
                if(node != null && !pNode.equals(node)){
                    // A second query fetches every SUBWAY_DATA2 row for the node, because one node
                    // can span several rows whose per-row fields become arrays.
                    String selectQuery = "SELECT * FROM SUBWAY_DATA2 WHERE NODE = ? ";
                    LinkedList<LinkedHashMap> stationRowset = dbManager.queryWithBlobs(selectQuery, new String[] { node });
                    StationLineData stationLineData = buildStationInfoWithName(stationRowset, name, congestionSupportYn);
                    stationList.add(stationLineData);
                    pNode = node;
                }
            }
        }finally{
            dbManager.close();
        }
        return stationList;
    }


    /**
     * 노선 데이터를 가져오는 메서드
     * @return 노선 데이터
     */
    public ArrayList getLineList(Context context, String areaCode){
        // Each row becomes a SavedLine, and line_code fills both lineCode and id. The containsKey
        // checks matter because the fallback query in selectLineInfoList has no
        // CONGESTION_SUPPORT_YN column, and in that case active is left unset.
        LinkedList<LinkedHashMap> rows = selectLineInfoList(context, areaCode);
        ArrayList arrayList=new ArrayList<>();
        for(int i=0; i<rows.size(); i++){
            LinkedHashMap<String, String> row = rows.get(i);

            SavedLine line = new SavedLine();
            if(row.containsKey("line_name"))
                line.lineName = row.get("line_name").toString();
            if(row.containsKey("line_code"))
                line.lineCode = row.get("line_code").toString();
            if(row.containsKey("line_code"))
                line.id = row.get("line_code").toString();
            if(row.containsKey("line_color_code"))
                line.lineColorCode = row.get("line_color_code").toString();
            if(row.containsKey("area_cd"))
                line.areaCode = row.get("area_cd").toString();
            if(row.containsKey("congestion_support_yn"))
                line.active = row.get("congestion_support_yn").toString();
            arrayList.add(line);
        }
        return arrayList;
    }

    /**
     * 역코드 데이터를 가져오는 메서드. 9호선만 조회한다.
     * @param lineName 호선명
     * @param stationName 역명
     * @return 역코드
     */
    public String getStationCodeEx(String lineName, String stationName){
        // Any other line name returns null without touching the database; for the matching line,
        // the area "CA" and line code "9" are fixed in the query.
        if("9호선".equals(lineName)){
            String stationCodeEx = null;
            try{
                dbManager.open();
                String param = "SELECT STATION_CODE_EX FROM SUBWAY_DATA2 WHERE AREA_CODE = ? AND LINE_CODE = ? AND STATION_NAME = ?";
                // Only the first matching row is used, and if no row matches, stationCodeEx stays
                // null.
                LinkedList<LinkedHashMap> lRs = dbManager.queryWithBlobs(param, new String[] { "CA", "9", stationName });
                if ( lRs.size() > 0 )
                    stationCodeEx = (String) lRs.get(0).get("station_code_ex");

            } catch( NullPointerException e ) {
                // A NullPointerException during the lookup is logged and the method returns null.
                Logger.error( tag, "error 307 ==========================================\n" + e );
            } finally {
                dbManager.close();
            }
            return stationCodeEx;
        }
        return null;
    }

    /**
     * Merges every row for one node into one StationLineData. The scalar fields (node, name, area,
     * image point) are overwritten on each row, so the last row wins. The per-row fields are added
     * to parallel lists, where index i of each array comes from row i. Any exception in a row is
     * swallowed without a log. A failure partway through a row leaves the lists filled before that
     * point one entry longer than the rest, so the arrays stay aligned only when each row
     * completes.
     */
    public final StationLineData buildStationInfo(LinkedList<LinkedHashMap> stationRowset) {
        ArrayList<String> preNode = new ArrayList<>();
        ArrayList<String> nextNode = new ArrayList<>();
        ArrayList<String> stationCd = new ArrayList<>();
        ArrayList<String> stationLine = new ArrayList<>();
        ArrayList<String> exitStationCode = new ArrayList<>();
        ArrayList<String> gpxX = new ArrayList<>();
        ArrayList<String> gpxY = new ArrayList<>();
        ArrayList<String> railCd = new ArrayList<>();
        ArrayList<String> railLineCd = new ArrayList<>();
        ArrayList<String> downDoorInfo = new ArrayList<>();
        ArrayList<String> railPortalCode = new ArrayList<>();
        ArrayList<String> gugtobuCode = new ArrayList<>();

        StationLineData stationLineData = new StationLineData();
        for (int i=0; i<stationRowset.size(); i++){
            LinkedHashMap row = stationRowset.get(i);
            try {
                stationLineData.setNode(row.get("node").toString());
                stationLineData.setStationName(row.get("station_name").toString());
                // The "name" column is optional here. getStationInfo supplies the translated name
                // as station_name instead, so that path never sets the language name.
                if(row.containsKey("name")){
                    stationLineData.setStationNameLanguage(row.get("name").toString());
                }
                stationLineData.setCountry(row.get("area_code").toString());
                // img_x and img_y must parse as floats, or the rest of the row is skipped,
                // including every list entry.
                stationLineData.setPointF(new PointF(Float.parseFloat(row.get("img_x").toString()), Float.parseFloat(row.get("img_y").toString())));

                preNode.add(row.get("prev_node").toString().trim());
                nextNode.add(row.get("next_node").toString().trim());
                stationCd.add(row.get("station_code").toString().trim());
                stationLine.add(row.get("line_code").toString().trim());
                exitStationCode.add(row.get("station_code_ex").toString().trim());
                gpxX.add(row.get("gpx_x").toString().trim());
                gpxY.add(row.get("gpx_y").toString().trim());
                railCd.add(row.get("rail_company_code").toString().trim());
                railLineCd.add(row.get("rail_line_code").toString().trim());
                downDoorInfo.add(row.get("down_door").toString().trim());
                railPortalCode.add(row.get("railpotal_code").toString().trim());
                gugtobuCode.add(row.get("gugtobu_code").toString().trim());

            } catch (Exception e){
            }
        }

        // Once all rows are read, the lists become arrays. With an empty rowset, every array is
        // empty and the scalar fields keep their defaults.
        stationLineData.setPreNode(preNode.toArray(new String[preNode.size()]));
        stationLineData.setNextNode(nextNode.toArray(new String[nextNode.size()]));
        stationLineData.setStationCodes(stationCd.toArray(new String[stationCd.size()]));
        stationLineData.setStationLine(stationLine.toArray(new String[stationLine.size()]));
        stationLineData.setExitStationCode(exitStationCode.toArray(new String[exitStationCode.size()]));
        stationLineData.setGpsX(gpxX.toArray(new String[gpxX.size()]));
        stationLineData.setGpsY(gpxY.toArray(new String[gpxY.size()]));
        stationLineData.setRailCd(railCd.toArray(new String[railCd.size()]));
        stationLineData.setRailLineCd(railLineCd.toArray(new String[railLineCd.size()]));
        stationLineData.setDownDoorInfo(downDoorInfo.toArray(new String[downDoorInfo.size()]));
        stationLineData.setRailPortalCode(railPortalCode.toArray(new String[railPortalCode.size()]));
        stationLineData.setGugtobuCode(gugtobuCode.toArray(new String[gugtobuCode.size()]));
        return stationLineData;
    }

    /**
     * Does the same as buildStationInfo, but the translated name and congestion flag come from the
     * caller and are applied to every row, and each failure is logged instead of ignored.
     * searchStations passes "" as the congestion flag.
     */
    public final StationLineData buildStationInfoWithName(LinkedList<LinkedHashMap> stationRowset, String name, String congestionSupportYn) {
        ArrayList<String> preNode = new ArrayList<>();
        ArrayList<String> nextNode = new ArrayList<>();
        ArrayList<String> stationCd = new ArrayList<>();
        ArrayList<String> stationLine = new ArrayList<>();
        ArrayList<String> exitStationCode = new ArrayList<>();
        ArrayList<String> gpxX = new ArrayList<>();
        ArrayList<String> gpxY = new ArrayList<>();
        ArrayList<String> railCd = new ArrayList<>();
        ArrayList<String> railLineCd = new ArrayList<>();
        ArrayList<String> downDoorInfo = new ArrayList<>();
        ArrayList<String> railPortalCode = new ArrayList<>();
        ArrayList<String> gugtobuCode = new ArrayList<>();

        StationLineData stationLineData = new StationLineData();
        for (int i=0; i<stationRowset.size(); i++){
            try {

                LinkedHashMap row = stationRowset.get(i);
                stationLineData.setNode(row.get("node").toString());
                stationLineData.setCountry(row.get("area_code").toString());

                stationLineData.setStationName(row.get("station_name").toString());
                stationLineData.setStationNameLanguage(name);
                stationLineData.setCongestionSupportYn(congestionSupportYn);

                // If parsing fails here, that row adds nothing to the lists, because every add
                // comes after this point.
                float imgX = Float.parseFloat(row.get("img_x").toString());
                float imgY = Float.parseFloat(row.get("img_y").toString());
                stationLineData.setPointF(new PointF(imgX, imgY));

                preNode.add(row.get("prev_node").toString().trim());
                nextNode.add(row.get("next_node").toString().trim());
                stationCd.add(row.get("station_code").toString().trim());
                stationLine.add(row.get("line_code").toString().trim());
                exitStationCode.add(row.get("station_code_ex").toString().trim());
                gpxX.add(row.get("gpx_x").toString().trim());
                gpxY.add(row.get("gpx_y").toString().trim());
                railCd.add(row.get("rail_company_code").toString().trim());
                railLineCd.add(row.get("rail_line_code").toString().trim());
                downDoorInfo.add(row.get("down_door").toString().trim());
                railPortalCode.add(row.get("railpotal_code").toString().trim());
                gugtobuCode.add(row.get("gugtobu_code").toString().trim());

            } catch (Exception e){
                Logger.error(tag,"getStationLineData - exception 1 : "+e);
            }
        }

        // Array conversion is wrapped separately so that an error here is logged and the partly
        // filled object is still returned.
        try{
            stationLineData.setPreNode(preNode.toArray(new String[preNode.size()]));
            stationLineData.setNextNode(nextNode.toArray(new String[nextNode.size()]));
            stationLineData.setStationCodes(stationCd.toArray(new String[stationCd.size()]));
            stationLineData.setStationLine(stationLine.toArray(new String[stationLine.size()]));
            stationLineData.setExitStationCode(exitStationCode.toArray(new String[exitStationCode.size()]));
            stationLineData.setGpsX(gpxX.toArray(new String[gpxX.size()]));
            stationLineData.setGpsY(gpxY.toArray(new String[gpxY.size()]));
            stationLineData.setRailCd(railCd.toArray(new String[railCd.size()]));
            stationLineData.setRailLineCd(railLineCd.toArray(new String[railLineCd.size()]));
            stationLineData.setDownDoorInfo(downDoorInfo.toArray(new String[downDoorInfo.size()]));
            stationLineData.setRailPortalCode(railPortalCode.toArray(new String[railPortalCode.size()]));
            stationLineData.setGugtobuCode(gugtobuCode.toArray(new String[gugtobuCode.size()]));
        } catch (Exception e){
            Logger.error(tag,"getStationLineData - exception 2 : "+e);
        }
        return stationLineData;
    }

    /**
     * Builds SELECT * FROM tableName, with one "key= ?" test for each entry in wheres joined by
     * "and", then appends each suffixSQL entry as "key value". Only the where values are bound.
     * The table name, the keys and the suffix text go straight into the SQL string. Every key and
     * value must be a String, or the casts throw ClassCastException.
     */
    public LinkedList queryTable(String tableName, Hashtable wheres, Hashtable suffixSQL ) {
        LinkedList lRs = new LinkedList();

        String sql = "SELECT * FROM " + tableName;
        ArrayList<String> whereArgs = new ArrayList<>();
        int whereCount = 0;
        if( wheres != null ){
            // Hashtable iteration order is unspecified, so the order of the conditions can vary.
            // The SQL and whereArgs are still built in the same loop, so each ? always matches its
            // own value. For example, {area_cd:"CA", line_code:"2"} gives "where area_cd= ? and
            // line_code= ?" or the reverse, with matching arguments.
            Iterator i = wheres.keySet().iterator();
            while (i.hasNext()) {
                String key = (String)i.next();
                String value = (String)wheres.get(key);
                if(whereCount==0){
                    sql +=" where ";
                }else{
                    sql +=" and ";
                }
                whereCount++;
                sql += key + "= ?";
                whereArgs.add(value);
            }
        }

        sql +=" ";
        // Suffix entries are joined with no separator between them, so in practice one entry such
        // as {"order by", "LINE_CODE"} is used, giving "order by LINE_CODE".
        if( suffixSQL != null ){
            Iterator i = suffixSQL.keySet().iterator();
            while (i.hasNext()) {
                String key = (String)i.next();
                String value = (String)suffixSQL.get(key);
                sql += key + " " + value;
            }
        }

        try {
            dbManager.open();

            // When there are no conditions, null is passed instead of an empty array. A
            // NullPointerException leaves the empty list from the start as the result.
            lRs = dbManager.queryWithBlobs( sql, whereArgs.isEmpty() ? null : whereArgs.toArray(new String[0]) );
        } catch( NullPointerException e ) {
            Log.e( tag, "data null [SQL 623]" );
        } finally {
            dbManager.close();
        }
        return lRs;
    }

    /**
     * Searches translated station names by prefix through the full-text table in area "CA". The
     * Korean translations are joined back to SUBWAY_DATA2, and there is one result row for each
     * node and line. GROUP_CONCAT joins every matching name for a group into REQ_NAME, separated
     * by ", ".
     */
    public ArrayList searchStations(String keyword){

        ArrayList stationList = new ArrayList();
        try {
            dbManager.open();

            String sql = "SELECT GROUP_CONCAT(f.name, ', ') AS REQ_NAME, sd.* " +
                    "FROM SUBWAY_NAME_TRANSLATIONS_FTS f " +
                    "JOIN SUBWAY_NAME_TRANSLATIONS t ON t.rowid = f.rowid " +
                    "JOIN SUBWAY_DATA2 sd ON sd.NODE = t.NODE " +
                    "WHERE t.AREA_CODE = 'CA' AND f.name LIKE ? " +
                    "AND t.LANG_CODE = 'ko' GROUP BY sd.NODE, sd.LINE_CODE";

            LinkedList<LinkedHashMap> subwayLineDataRowset  = dbManager.queryWithBlobs(sql, new String[] { toLikePattern(keyword) });

            // isKr1 is true when the keyword contains a Hangul compatibility letter in the range
            // U+3131 to U+314E. isKr2 is true when the whole keyword is complete Hangul syllables,
            // which also holds for an empty keyword, because * allows zero characters.
            PatternMatcher matcher = new PatternMatcher( "[\u3131-\u314e]" );
            boolean isKr1 = matcher.containsMatch(keyword);
            boolean isKr2 = keyword.matches("^[가-힣]*$");
            String preNode = "-1";
            // name and node carry over from the previous row when a row lacks those keys, so a
            // missing column reuses the earlier value.
            String name = "";
            String node = "";
            boolean isKorean = isKr1 || isKr2;

            for(int i=0; i<subwayLineDataRowset.size(); i++){

                LinkedHashMap subwayMap = subwayLineDataRowset.get(i);
                if(subwayMap.containsKey("node")){
                    node = (String) subwayMap.get("node");
                }

                // A Korean keyword shows the station's own station_name. Any other keyword shows
                // the first matched name from REQ_NAME, cut at the first comma, so "A, B" gives
                // "A".
                if(isKorean){
                    if(subwayMap.containsKey("station_name")){
                        name = subwayMap.get("station_name").toString();
                    }
                }else{
                    if(subwayMap.containsKey("req_name")){
                        String requstStr = subwayMap.get("req_name").toString();
                        String[] split = requstStr.split(",");
                        if(split.length > 0){
                            name = split[0];
                        }
                    }
                }
                // As in getLineStations, only a node that differs from the one just before it is
                // expanded with a second query into one StationLineData.
                if(!preNode.equals(node)){

                    String selectQuery = "SELECT * FROM SUBWAY_DATA2 WHERE NODE = ? ";

                    LinkedList<LinkedHashMap> stationRowset = dbManager.queryWithBlobs(selectQuery, new String[] { node });
                    StationLineData stationLineData = buildStationInfoWithName(stationRowset, name, "");

                    stationList.add(stationLineData );
                    preNode = node;
                }
            }
        } finally{
            dbManager.close();
        }

        return stationList;
    }

    /**
     *  비콘 데이터를 가져오는 메서드
     * @param macAdd 맥주소
     * @return 조회 결과, 없으면 null
     */
    public LinkedList getBeaconByMac(String macAdd) {
        // A return inside the try still runs the finally block, so the adapter is closed on both
        // the found and the not-found paths; an empty result is turned into null.
        try {
            dbManager.open();
            lastQuery = "select * from RENBEVAN_BEACON_DATA where MAC= ? ";

            LinkedList lRs = dbManager.query( lastQuery, new String[] { macAdd } );
            if( lRs.size() != 0 )
                return lRs;
            else
                return null;
        }
        finally{
            dbManager.close();
        }
    }

    /**
     *  비콘 데이터를 가져오는 메서드.
     * @param nMajor 아이비콘 major
     * @param nMinor 아이비콘 minor
     * @return 조회 결과, 없으면 null
     */
    public LinkedList getBeaconByMajorMinor(int nMajor, int nMinor){
        // Both ints are bound as decimal strings, so major 1 and minor 23 are matched as "1" and
        // "23".
        try {
            dbManager.open();
            lastQuery = "select * from RENBEVAN_BEACON_DATA where MAJOR = ? and MINOR = ? ";

            LinkedList lRs = dbManager.query( lastQuery, new String[] { String.valueOf(nMajor), String.valueOf(nMinor) } );
            if( lRs.size() != 0 )
                return lRs;
            else
                return null;
        } finally{
            dbManager.close();
        }
    }

    /**
     *  비콘 데이터를 가져오는 메서드
     * @param sTrainC 차량번호
     * @return 조회 결과, 없으면 null
     */
    public LinkedList getBeaconByTrainCode(String sTrainC){
        // This lookup does not record its SQL in lastQuery, unlike the other beacon lookups.
        try {
            dbManager.open();
            String sql = "select * from RENBEVAN_BEACON_DATA where train_c= ? ";

            LinkedList lRs = dbManager.query( sql, new String[] { sTrainC } );

            if( lRs.size() != 0 ) {
                return lRs;
            }
            else {
                return null;
            }
        } finally{
            dbManager.close();
        }
    }

    /**
     *  고객센터 데이터를 가져오는 메서드.
     *
     * @return 고객센터 데이터, 없으면 null
     */
    public LinkedList getCallCenters() {
        // lastQuery is assigned the same statement that is then passed as a literal, so the two
        // must be kept identical if either one changes.
        try {
            dbManager.open();
            lastQuery = "select * from CALL_CENTER_MST";

            LinkedList lRs = dbManager.query( "select * from CALL_CENTER_MST", null );
            if( lRs.size() != 0 )
                return lRs;
            else
                return null;
        } finally{
            dbManager.close();
        }
    }

    /**
     *  고객센터 이미지를 가져오는 메서드.
     * @return HashMap<회사명, 이미지>
     */
    public HashMap getCallCenterImages(){
        // Each company name maps to a Bitmap decoded from the IMAGE_PATH blob. A repeated company
        // name overwrites the earlier entry, and BitmapFactory gives null for bytes it cannot
        // decode.
        HashMap ret;
        try {
            ret = new HashMap<>();
            dbManager.open();
            lastQuery = " SELECT COMPANY_NAME, IMAGE_PATH FROM CALL_CENTER_MST";

            LinkedList rows = dbManager.queryWithBlobs( " SELECT COMPANY_NAME, IMAGE_PATH FROM CALL_CENTER_MST", null );
            for( int i=0; i<rows.size(); i++ ) {
                String name = ((LinkedHashMap) rows.get(i)).get("company_name").toString();
                byte[] img = (byte[]) ((LinkedHashMap) rows.get(i)).get("image_path");
                ret.put( name, BitmapFactory.decodeByteArray( img, 0, img.length ));
            }

        } finally{
            dbManager.close();
        }
        return ret;
    }

    /**
     * 호선 인덱스와 호선 색상코드 반환하는 메서드.
     * @param country 지역코드
     * @return HashMap<호선코드, 호선색상>
     */
    public HashMap getLineColors( String country )
    {
        // The keys are line codes and the values are colour ints. An empty LINE_COLOR_CODE maps to
        // Color.BLACK, and any other text must be in a format Color.parseColor accepts, such as
        // "#RRGGBB", or it throws IllegalArgumentException.
        HashMap subwayLineMap = new HashMap();
        try
        {
            dbManager.open();
            String sql = "select LINE_CODE, LINE_COLOR_CODE from LINE_DATA where area_cd = ? ";

            LinkedList<LinkedHashMap> rs = dbManager.queryWithBlobs( sql, new String[] { country } );

            for( int i = 0; i < rs.size() ; i++ )
            {
                LinkedHashMap<String, String> row = rs.get(i);
                String colorCode = String.valueOf(row.get("line_code"));
                String colorString = String.valueOf(row.get("line_color_code"));
                subwayLineMap.put( colorCode, colorString.equals("") ? Color.BLACK : Color.parseColor(colorString));
            }

        }
        finally
        {
            dbManager.close();
        }
        return subwayLineMap;
    }

    /**
     * Uses the same query and the same empty-string-to-black rule as getLineColors and builds the
     * same map.
     */
    public HashMap getLineColorMap(String country) {
        HashMap map = new HashMap();
        try {
            dbManager.open();
            String sql = "select LINE_CODE, LINE_COLOR_CODE from LINE_DATA where area_cd = ? ";
            LinkedList rows = dbManager.queryWithBlobs(sql, new String[] { country });


            for(int i=0; i<rows.size(); i++){
                LinkedHashMap<String, String> row = (LinkedHashMap<String, String>) rows.get(i);
                String key = String.valueOf(row.get("line_code"));
                String value = String.valueOf(row.get("line_color_code"));

                map.put(key, value.equals("")?Color.BLACK:Color.parseColor(value));
            }
        } finally{
            dbManager.close();
        }
        return map;
    }

    /**
     * 해당 언어로 번역된 호선 리스트 반환
     * @return HashMap<노선코드, 노선명>
     */
    public HashMap getLineNamesByLanguage(Context context, String areaCode) {
        // The LEFT JOIN keeps every line of the area even without a translation in the chosen
        // language. A null or blank language from LocaleUtil falls back to
        // Locale.getDefault().getLanguage().
        HashMap map = new HashMap();
        try {
            dbManager.open();

            String language = LocaleUtil.getLanguage2(context);

            String sql = "select ld.*, t.value from LINE_DATA ld LEFT JOIN TRANSLATION t ON t.ref_id = ld.LINE_CODE AND t.table_name = 'LINE_DATA' AND t.column_name = 'LINE_NAME' AND t.lang = ? WHERE AREA_CD = ?";
            Logger.info(tag, "selectLineInfoAll2 : "+sql);
            LinkedList<LinkedHashMap> rows = dbManager.queryWithBlobs(sql, new String[] { (language==null||language.trim().isEmpty()? Locale.getDefault().getLanguage():language), areaCode });


            for ( int i = 0; i < rows.size() ; i++ ) {
                LinkedHashMap<String, String> row = rows.get(i);

                String lineCode = String.valueOf(row.get("line_code"));
                String lineName = String.valueOf(row.get("line_name"));
                String value = String.valueOf(row.get("value"));
                Logger.info(tag, "selectLineInfoAll2 : "+lineCode+", "+lineName+", "+value);
                map.put( lineCode, value);
            }

        } finally{
            dbManager.close();
        }
        return map;
    }

    /**
     * 호선 정보를 가져오는 메서드.<br>
     * @param nLineCode 호선코드
     * @param country 지역코드
     * @return 호선 데이터
     */
    public LineData getLineInfo(String nLineCode, String country ){
        // Fetches the line row through queryTable and the translated name through getLineName, and
        // each of them opens and closes the adapter itself. The name lookup matches only on the
        // line code and is not limited to this area.
        LineData ret;
        try {
            dbManager.open();
            Hashtable whereTable = new Hashtable();
            whereTable.put("area_cd", country );
            whereTable.put("line_code", nLineCode );

            LinkedList lRs = queryTable( "LINE_DATA", whereTable, null );

            String lineNm = getLineName( nLineCode );
            Logger.debug(tag, "getLineIconLong - name : "+lineNm+", "+lRs);

            ret  = new LineData();
            // When no row matches, an empty LineData with default fields is returned and an error
            // is logged, instead of null.
            if( !lRs.isEmpty() ) {
                LinkedHashMap row = (LinkedHashMap) lRs.getFirst();
                ret.lineName = lineNm;
                ret.lineCode = (String) row.get("line_code");
                String color = (String) row.get("line_color_code");
                ret.lineColorCodeStr = color;
                // An empty colour string becomes Color.BLACK, and any other value goes through
                // Color.parseColor, the same rule as getLineColors. lineColorCodeStr keeps the raw
                // text in both cases.
                if ( color.equals("") )
                    ret.lineColorCode = Color.BLACK;
                else
                    ret.lineColorCode = Color.parseColor(color);

                ret.areaCd = (String)row.get("area_cd");

                ret.seoulApiName = (String) row.get("seoul_api_name");
                ret.seoulRouteName = (String) row.get("seoul_route_name");
                ret.gugtobuLineName = (String) row.get("gugtobu_line_name");
                // The row may lack congestion_support_yn, so active is set only when that column
                // is present.
                if (row.containsKey("congestion_support_yn")) {
                    ret.active = (String) row.get("congestion_support_yn");
                }

            }
            else{
                Logger.error( tag, "error sql --> not line data" );
            }

        } finally{
            dbManager.close();
        }
        return ret;
    }

    /**
     * 호선 데이터 가져오는 메서드.
     * @param country 지역코드
     * @return 지정된 지역의 호선 데이터 리스트
     */
    public LinkedList selectLineInfoList(Context context, String country ){
        // A null or blank language code falls back to the JVM default language before the query is
        // bound.
        String langCode = LocaleUtil.getLanguage2(context);
        if(langCode == null || langCode.trim().isEmpty()){
            langCode = Locale.getDefault().getLanguage();
        }
        Logger.debug(tag, "selectLineInfoSelect - language: "+ langCode+", areaCd: "+country);
        LinkedList rows;
        try {
            dbManager.open();
            this
                    .lastQuery = "select t.value AS LINE_NAME, ld.LINE_CODE, ld.LINE_COLOR_CODE, ld.AREA_CD, ld.LINE_BAR_IMG, ld.LINE_ICON_IMG_N, ld.LINE_ICON_IMG, ld.GUGTOBU_LINE_NAME, ld.SEOUL_ROUTE_NAME, ld.SEOUL_API_NAME, ld.SEOUL_REALTIME_NAME, ld.CONGESTION_SUPPORT_YN from LINE_DATA ld LEFT JOIN TRANSLATION t ON t.ref_id = ld.LINE_CODE AND t.table_name = 'LINE_DATA' AND t.column_name = 'LINE_NAME' AND t.lang = ? WHERE ld.AREA_CD = ? AND ld.LINE_CODE NOT IN ";
            // The excluded line codes depend on the area. "CA" drops seven codes and every other
            // area drops two, so the same table yields different line lists for each area.
            this
                    .lastQuery = country.equals("CA")?this
                    .lastQuery +"('I', 'E', 'U', 'I2', 'GG', 'SR', 'B')":this
                    .lastQuery +"('D', 'G')";
            rows = dbManager.queryWithBlobs( this
                    .lastQuery, new String[] { langCode, country } );

        } catch(Exception e){
            // If the first query throws anything, the same query is retried without
            // CONGESTION_SUPPORT_YN, so it also runs against a LINE_DATA table that lacks that
            // column. An exception from this retry propagates to the caller after the adapter is
            // closed.
            this
                    .lastQuery = "select t.value AS LINE_NAME, ld.LINE_CODE, ld.LINE_COLOR_CODE, ld.AREA_CD, ld.LINE_BAR_IMG, ld.LINE_ICON_IMG_N, ld.LINE_ICON_IMG, ld.GUGTOBU_LINE_NAME, ld.SEOUL_ROUTE_NAME, ld.SEOUL_API_NAME, ld.SEOUL_REALTIME_NAME from LINE_DATA ld LEFT JOIN TRANSLATION t ON t.ref_id = ld.LINE_CODE AND t.table_name = 'LINE_DATA' AND t.column_name = 'LINE_NAME' AND t.lang = ? WHERE ld.AREA_CD = ? AND ld.LINE_CODE NOT IN ";
            this
                    .lastQuery = country.equals("CA")?this
                    .lastQuery +"('I', 'E', 'U', 'I2', 'GG', 'SR', 'B')":this
                    .lastQuery +"('D', 'G')";

            rows = dbManager.queryWithBlobs( this
                    .lastQuery, new String[] { langCode, country } );
        } finally{
            dbManager.close();
        }
        return rows;
    }

    /**
     * 호선 명을 가져오는 메서드.<br>
     * 호선 인덱스로 호선명을 가져옴.<br>
     * @param lineCd 호선코드
     * @return 호선명
     */
    public String getLineName( String lineCd ){
        // Returns "" when no row matches. Only an empty language string falls back to the default
        // locale, so a null language fails at isEmpty before any query runs.
        String lineNm = "";

        String language = LocaleUtil.getLanguage2(context);
        if(language.isEmpty()){
            language = Locale.getDefault().getLanguage();
        }

        try {
            dbManager.open();
            lastQuery = "select t.value AS LINE_NAME, ld.LINE_CODE, ld.LINE_COLOR_CODE, ld.AREA_CD, ld.LINE_BAR_IMG, ld.LINE_ICON_IMG_N, ld.LINE_ICON_IMG, ld.GUGTOBU_LINE_NAME, ld.SEOUL_ROUTE_NAME, ld.SEOUL_API_NAME, ld.SEOUL_REALTIME_NAME, ld.CONGESTION_SUPPORT_YN from LINE_DATA ld LEFT JOIN TRANSLATION t ON t.ref_id = ld.LINE_CODE AND t.table_name = 'LINE_DATA' AND t.column_name = 'LINE_NAME' AND t.lang = ? WHERE ld.LINE_CODE = ?";

            LinkedList lRs = dbManager.queryWithBlobs( lastQuery, new String[] { language, lineCd } );
            Logger.debug(tag, "selectLineName - lineCd : "+lineCd+", "+lRs);

            if( !lRs.isEmpty() ) {
                lineNm = ((LinkedHashMap) lRs.get(0)).get("line_name").toString();
            }
        } catch( SQLiteException e ) {
            Logger.error( tag, "sql error :: " + e.toString() + ">>>> 대체 line_name" );
            lastQuery = "select t.value AS LINE_NAME, ld.LINE_CODE, ld.LINE_COLOR_CODE, ld.AREA_CD, ld.LINE_BAR_IMG, ld.LINE_ICON_IMG_N, ld.LINE_ICON_IMG, ld.GUGTOBU_LINE_NAME, ld.SEOUL_ROUTE_NAME, ld.SEOUL_API_NAME, ld.SEOUL_REALTIME_NAME from LINE_DATA ld LEFT JOIN TRANSLATION t ON t.ref_id = ld.LINE_CODE AND t.table_name = 'LINE_DATA' AND t.column_name = 'LINE_NAME' AND t.lang = ? WHERE ld.LINE_CODE = ?";
            LinkedList lRs = dbManager.queryWithBlobs( lastQuery, new String[] { language, lineCd } );
            Logger.debug(tag, "selectLineName 2 - lineCd : "+lineCd+", "+lRs);

            if( !lRs.isEmpty() ) {
                lineNm = ((LinkedHashMap) lRs.get(0)).get("line_name").toString();
            }
        }finally{
            dbManager.close();
        }
        return lineNm;
    }


    /**
     * 서울시 실시간 API용 호선명 가져오는 메서드.
     * @param nLineCode 호선코드
     * @param country 지역코드
     * @return 실시간 API용 호선명
     */
    public String getSeoulRealtimeName( String nLineCode, String country ){
        // Expects at least one matching row, because get(0) on an empty result throws
        // IndexOutOfBoundsException; the adapter is still closed by the finally block.
        try {
            dbManager.open();
            lastQuery = "select SEOUL_REALTIME_NAME from LINE_DATA where LINE_CODE= ? AND AREA_CD = ? ";

            LinkedList lRs = dbManager.queryWithBlobs( lastQuery, new String[] { nLineCode, country } );
            return ((LinkedHashMap) lRs.get(0)).get("seoul_realtime_name").toString();
        } finally{
            dbManager.close();
        }
    }

    /**
     * 호선 데이터 가져오는 메서드.
     * @param route 서울시공공API의 route 필드명
     * @return 호선코드
     */
    public String getLineCodeByRouteName( String route ){
        // Bare digits 1 to 9 are rewritten to the "N호선" form stored in SEOUL_ROUTE_NAME, for
        // example "2" becomes "2호선". "공덕지선" maps to "경의선", and any other value is looked up as
        // given.
        try {
            dbManager.open();
            if(route.equals("1")){
                route = "1호선";
            }else if(route.equals("2")){
                route = "2호선";
            }else if(route.equals("3")){
                route = "3호선";
            }else if(route.equals("4")){
                route = "4호선";
            }else if(route.equals("5")){
                route = "5호선";
            }else if(route.equals("6")){
                route = "6호선";
            }else if(route.equals("7")){
                route = "7호선";
            }else if(route.equals("8")){
                route = "8호선";
            }else if(route.equals("9")){
                route = "9호선";
            }else if(route.equals("공덕지선")){
                route = "경의선";
            }
            lastQuery = "select LINE_CODE from LINE_DATA where SEOUL_ROUTE_NAME = ? ";

            // Returns the first match as text through String.valueOf, and an empty result throws
            // from get(0), as in getSeoulRealtimeName.
            LinkedList lRs = dbManager.queryWithBlobs( lastQuery, new String[] { route } );
            return String.valueOf(((LinkedHashMap) lRs.get(0)).get("line_code"));
        } finally{
            dbManager.close();
        }
    }

    /**
     * 역 데이터 가져오는 메서드.
     * @param stationNode 역 노드
     * @return 역 데이터, 없으면 null
     */
    public StationLineData getStationInfo( String stationNode ){
        // The translated name is aliased as STATION_NAME, so buildStationInfo stores it as the
        // station name, and the CTE leaves out the original STATION_NAME column. An empty language
        // code falls back to the default locale.
        StationLineData ret = null;
        try {
            dbManager.open();


            String languageCode = LocaleUtil.getLanguage2(context);

            String sql = "WITH A AS (SELECT NODE, PREV_NODE, NEXT_NODE, IMG_X, IMG_Y, STATION_CODE, LINE_CODE, " +
                    "STATION_CODE_EX, GPX_X, GPX_Y, RAIL_COMPANY_CODE, RAIL_LINE_CODE, AREA_CODE, DOWN_DOOR, " +
                    "RAILPOTAL_CODE, LINE_SEQ, GUGTOBU_CODE FROM SUBWAY_DATA2 sd " +
                    "WHERE NODE = ? ) " +
                    "SELECT sn.NAME AS STATION_NAME, sn.LANG_CODE, a.* FROM A a " +
                    "JOIN SUBWAY_NAME_TRANSLATIONS sn ON sn.NODE = a.NODE AND sn.LANG_CODE = ? AND sn.NAME_NUM = 1";

            LinkedList<LinkedHashMap> rs = dbManager.queryWithBlobs( sql, new String[] { stationNode, (languageCode.isEmpty()? Locale.getDefault().getLanguage():languageCode) } );

            Logger.debug(tag, "selectStationInfo - sql : "+sql);
            Logger.info(tag, "selectStationInfo - rowset : "+rs.size());

            // No translated row for the node gives null; the adapter is closed here and again by
            // the finally block.
            if( rs.isEmpty() ) {
                dbManager.close();
                return null;
            }

            ret = buildStationInfo(rs);
        } catch( Exception e ) {
            ret = null;
        } finally{
            dbManager.close();
        }
        return ret;
    }

}
