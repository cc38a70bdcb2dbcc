/*
 * Fetches one station's subway timetable from a public web API as two GET requests, first the up
 * direction and then the down direction, on an AsyncTask worker thread. Each JSON item becomes a
 * TimeTableItem through createTimeTable, whose times pass through normalizeTime so that trains
 * after midnight read as hours 24 to 26. With filterByNow set, only the next two departures after
 * the current time are kept for each direction. Otherwise the whole day is kept, with
 * after-midnight trains moved to the end. On the UI thread, deliverResult splits every item by its
 * direction tag, sorts each group and hands [up, down] to the listener, so setListener and
 * setFilterByNow must be called before execute.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import app.dialog.Logger;
import app.history.SubwayRepository;
import app.sollaria.DateFormatter;
import app.model.StationLineData;
import app.model.TimeTableItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result type is a raw ArrayList holding one ArrayList of TimeTableItem for each direction
 * whose request returned 200 and parsed, so it may hold zero, one or two lists.
 */
public class SubwayTimeTableTask extends AsyncTask<Void,Void, ArrayList> {

    public final String logTag = getClass().getSimpleName();

    /**
     * Receives onResult or onError; it stays null until setListener is called, and deliverResult
     * then only logs.
     */
    public TimeTableListener listener;
    public SubwayRepository database;
    public StationLineData station;
    public String stationId = "";
    /**
     * Day-type code sent as dailyTypeCode; the constructor sets it from weekday and keeps "01" for
     * any weekday other than 1, 2 or 3.
     */
    public String dailyTypeCode = "01";
    /**
     * Rebuilt as 21 rows by 2 columns of empty strings on each load, the same count as the
     * hourIndex values 0 to 20 that hours 05 to 25 produce.
     */
    public String[][] timeGrid;
    /**
     * Read by loadTimeTables on the worker thread, so it must be set before execute; true keeps
     * only the next two departures per direction.
     */
    public boolean filterByNow = false;

    /**
     * Recreated at the start of each load; results collects upTimeTables and downTimeTables, each
     * added only when its request returned 200 and its JSON parsed.
     */
    public ArrayList upTimeTables,downTimeTables,results;
    public boolean busy = false, finished = false;

    /**
     * Incremented once for the up direction after a full parse, and once for the down direction
     * whenever its response code is 200.
     */
    public int requestCount = 0;

    public SubwayTimeTableTask(Context context, StationLineData station, int weekday){
        this.station = station;

        // Weekday 1, 2 and 3 map to codes "01", "02" and "03"; for example weekday 5 leaves the
        // default "01".
        if(weekday==1){
            dailyTypeCode = "01";
        }else if(weekday==2){
            dailyTypeCode = "02";
        }else if(weekday==3){
            dailyTypeCode = "03";
        }

        // The line code at the station's current index drives the override below: for lines GG, I,
        // I2 and SR, weekday 2 asks for code "01" instead of "02".
        String stationLine = station.copyStationLine()[station.getStationIndex()];
        if((stationLine.equals("GG") || stationLine.equals("I") || stationLine.equals("I2") || stationLine.equals("SR")) && weekday == 2 ){
            dailyTypeCode = "01";
        }
        database = new SubwayRepository(context);
    }

    // "HHmmss" 또는 "HH:mm:ss" 를 "HH:mm:ss" 로 바꾸고 00~02시는 24~26시로 표시한다
    public final String normalizeTime(String departTime){
        String convertedTime = "";
        // Null or empty input returns an empty string without parsing.
        if(departTime==null||departTime.equals("")){
            return "";
        }else{
            // If the catch cuts parsing short, the input is returned as given.
            convertedTime = departTime;
            // Colons are removed so that both "HHmmss" and "HH:mm:ss" become six digits; the
            // substrings below need at least six characters after this.
            departTime = replaceAll(departTime,":","");
            try{
                String hh = departTime.substring(0, 2);
                // Only hours 00, 01 and 02 are shifted: "013005" gives "25:30:05", while
                // "23:10:00" stays "23:10:00".
                if (hh.equals("00")) {
                    hh = "24";
                } else if (hh.equals("01")) {
                    hh = "25";
                } else if (hh.equals("02")) {
                    hh = "26";
                }
                String nn = departTime.substring(2, 4);
                String ss = departTime.substring(4, 6);
                convertedTime = hh+":"+nn+":"+ss;
            }catch (NullPointerException e){
                Logger.error(logTag,"error 690 "+e);
            }
        }
        return convertedTime;
    }

    /**
     * 시간표 항목(JSON)으로 시간표 정보를 만든다.
     */
    public final TimeTableItem createTimeTable(JSONObject tt){
        try{
            Logger.debug(logTag,"행시간 >> createTimeTableVo : "+tt);

            // getString throws JSONException for any missing key, and the catch turns that into a
            // null return, which every caller skips.
            String arrTime = tt.getString("arrTime");
            String depTime = tt.getString("depTime");
            // 라인정보
            String endSubwayStationId = tt.getString("endSubwayStationId");
            String endSubwayStationNm = tt.getString("endSubwayStationNm");
            String subwayRouteId = tt.getString("subwayRouteId");
            String subwayStationId = tt.getString("subwayStationId");
            String subwayStationNm = tt.getString("subwayStationNm");

            String upDownTypeCode = tt.getString("upDownTypeCode");
            // A value of "0" means that time is absent, so arrTime and depTime each fall back to
            // the other.
            if(arrTime.equals("0")){
                arrTime = depTime;
            }
            if(depTime.equals("0")){
                depTime = arrTime;
            }

            // For the routes checked here, the direction comes from the terminus name instead of
            // the API's upDownTypeCode; any other terminus keeps the API value.
            if(subwayRouteId.equals("MTRICI2")){
                if(endSubwayStationNm.equals("검단오류")){
                    upDownTypeCode = "U";
                }else if(endSubwayStationNm.equals("운연")) {
                    upDownTypeCode = "D";
                }
            }else if(subwayRouteId.equals("MTRGMG1")){

            }else if(subwayRouteId.equals("MTRSLL1")){
                if(endSubwayStationNm.equals("샛강") ){
                    upDownTypeCode = "U";
                }else if(endSubwayStationNm.equals("관악산") || endSubwayStationNm.equals("관악산(서울대)")) {
                    upDownTypeCode = "D";
                }
            }


            // The item's leftTime holds the normalized depTime, and arriveTime holds the
            // normalized arrTime.
            String arrivalTime = normalizeTime(depTime);
            // The hour of the normalized departure sets hourIndex as hour minus 5; for example
            // "05:32:00" gives 0 and "25:10:00" gives 20.
            String t = arrivalTime.split(":")[0];

            TimeTableItem timetableVo = new TimeTableItem();
            timetableVo.hourIndex = Integer.parseInt(t)-5;
            timetableVo.leftTime = arrivalTime;
            timetableVo.arriveTime = normalizeTime(arrTime);
            timetableVo.stationName = subwayStationNm;
            timetableVo.endName = endSubwayStationNm;
            timetableVo.subwayStationId = subwayStationId;
            timetableVo.endSubwayStationId = endSubwayStationId;
            // Only "U" maps to tag "1" (up), and every other code becomes "2"; the filtered loops
            // and deliverResult split items on this tag.
            timetableVo.inOutTag = upDownTypeCode.equals("U") ? "1": "2";
            timetableVo.status = "N";
            timetableVo.subwayLine = subwayRouteId;
            timetableVo.specialUpDown = "";
            return timetableVo;

        }catch (JSONException e){
            Logger.error(logTag,"error createTimeTable "+e);
        }
        return null;
    }

    public final StringBuilder readResponse(HttpURLConnection connection) throws IOException {
        BufferedReader reader = null;
        StringBuilder sb = null;
        try{
            // Status 200 through 300 reads the body stream and any other status reads the error
            // stream; loadTimeTables calls this only after a 200.
            if (connection.getResponseCode() >= 200 && connection.getResponseCode() <= 300) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            } else {
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));

            }

            sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                Logger.info(logTag,"국토부ID line :: "+line);
                // Lines are appended without their line breaks.
                sb.append(line);
            }
            reader.close();
            connection.disconnect();
        }finally {
            // The finally block closes the reader and disconnects even when reading throws; the
            // IOException still reaches the caller.
            if(reader!=null){
                reader.close();
            }
            connection.disconnect();
        }
        return sb;
    }

    public ArrayList loadTimeTables(Void... voids){

        busy = false;
        finished = false;

        try{
            // Fresh lists on each call, so a rerun never mixes with an earlier result.
            results = new ArrayList();
            upTimeTables = new ArrayList();
            downTimeTables = new ArrayList();

            // The ID sent to the API is the code at the station's current index, the same index
            // the constructor used for the line code.
            stationId = station.getGugtobuCode()[station.getStationIndex()];
            timeGrid = new String[21][2];
            for(int i=0; i<timeGrid.length; i++){
                for(int j=0; j<timeGrid[i].length; j++){
                    timeGrid[i][j] = "";
                }
            }

            String iokey = "YOUR_SERVICE_KEY";
            String dailyTypeCode = this.dailyTypeCode;
            String url = "https://apis.data.go.kr/1613000/SubwayInfoService/getSubwaySttnAcctoSchdulList";
            String _type = "json";
            String pageNo = "1";
            // Only page 1 is requested, with up to 500 rows, so a direction with more rows is cut
            // at 500.
            String numOfRows = "500";
            String upDownTypeCode = "U";

            StringBuilder urlBuilder = new StringBuilder(url); /*URL*/
            urlBuilder.append("?" + URLEncoder.encode("ServiceKey", "UTF-8") + "=" + iokey); /*Service Key*/
            urlBuilder.append("&" + URLEncoder.encode("pageNo", "UTF-8") + "=" + URLEncoder.encode(pageNo, "UTF-8")); /*페이지번호*/
            urlBuilder.append("&" + URLEncoder.encode("numOfRows", "UTF-8") + "=" + URLEncoder.encode(numOfRows, "UTF-8")); /*한 페이지 결과 수*/
            urlBuilder.append("&" + URLEncoder.encode("_type", "UTF-8") + "=" + _type); /*파라미터 타입 *:xml, json */
            urlBuilder.append("&" + URLEncoder.encode("subwayStationId", "UTF-8") + "=" + URLEncoder.encode(stationId, "UTF-8")); /*지하철역ID*/
            urlBuilder.append("&" + URLEncoder.encode("dailyTypeCode", "UTF-8") + "=" + URLEncoder.encode(dailyTypeCode, "UTF-8")); /*요일 구분코드*/
            urlBuilder.append("&" + URLEncoder.encode("upDownTypeCode", "UTF-8") + "=" + URLEncoder.encode(upDownTypeCode, "UTF-8")); /*상행 하행 구분코드*/
            URL upUrl = new URL(urlBuilder.toString());

            HttpURLConnection urlConnection = (HttpURLConnection) upUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-type", "application/xml");
            // The first getResponseCode call sends the request, and later calls return the cached
            // status.
            Logger.info(logTag,"행시간 >>국토부 상행 시간표 조회 여부 : "+urlConnection.getResponseCode()+" , 상행 시간표 호출 "+upUrl.toString().replace(iokey, "****"));

            // Any other status skips parsing, so results gets no up list for this run.
            if (urlConnection.getResponseCode() == 200) {
                StringBuilder sb = readResponse(urlConnection);

                ArrayList tempTimeTable = new ArrayList();

                try {
                    String responseBody = sb.toString();
                    JSONObject jsonObj = new JSONObject(responseBody);
                    // The expected shape is response.body.items.item as an array; if any level is
                    // missing, a JSONException is thrown and the up direction adds nothing to
                    // results.
                    JSONObject response = jsonObj.getJSONObject("response");

                    JSONObject header = response.getJSONObject("header");
                    // 결과 코드는 읽기만 하고 확인하지 않는다
                    header.getString("resultCode").equals("00");

                    JSONObject body = response.getJSONObject("body");
                    JSONObject items = body.getJSONObject("items");
                    JSONArray itemList = items.getJSONArray("item");


                    if (filterByNow) {

                        int keptCount = 0;
                        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                        long now = System.currentTimeMillis();
                        Date date = new Date(now);
                        // After midnight the clock reads as hours 24 to 26, like the timetable's
                        // after-midnight trains, so the service day's last trains still follow now.
                        String nowDate = normalizeTime(timeFormat.format(date));
                        // 00:00:00 형식을 초로 변환
                        int nowValue = DateFormatter.toMinutes(nowDate);
                        // Items are taken in the order the API returns them, and the loop stops
                        // after the second kept item.
                        for (int k = 0; k < itemList.length(); k++) {
                            TimeTableItem timetableVo = createTimeTable((JSONObject)itemList.get(k));
                            if(timetableVo == null){
                                continue;
                            }
                            String departTime = timetableVo.leftTime;

                            // createTimeTable recomputes the tag, so an item from the up response
                            // that a route override turned into "2" is dropped here.
                            if(timetableVo.inOutTag.equals("2")){
                                continue;
                            }
                            // normalizeTime("000000") is "24:00:00", so departures at exactly
                            // midnight are skipped.
                            if(departTime.equals(normalizeTime("000000"))){
                                continue;
                            }

                            // Hours 24 to 26 are after-midnight trains, compared with now as they are.
                            // 현재 시간값보다 큰 시간만 표시 >>>
                            int departValue = DateFormatter.toMinutes(departTime);
                            long diff = departValue - nowValue;

                            // The comparison is strict, so a train at the current value is not
                            // kept; for example, at 23:50 the departures 23:45, 23:55, 24:05 and
                            // 24:20 keep 23:55 and 24:05.
                            if (nowValue < departValue) {
                                Logger.info(logTag, "행시간 >> " + departValue + " >> " + nowValue + " >> " + diff + " ** "+timetableVo.leftTime);
                                timetableVo.inOutTag = "1";
                                timetableVo.diff = diff;
                                // destination
                                String endTypeName = timetableVo.endName;
                                // The display name becomes the terminus, or the route ID when the
                                // terminus is empty.
                                endTypeName = !endTypeName.equals("") ? endTypeName : timetableVo.subwayLine;
                                timetableVo.stationName = endTypeName;
                                timetableVo.status = "";

                                upTimeTables.add(timetableVo);
                                keptCount++;
                                if (keptCount == 2) {
                                    break;
                                }

                            }
                        }

                        // The list is added even when empty, so an up request with no later trains
                        // still gives an empty up list.
                        results.add(upTimeTables);

                    }else{
                        for (int k = 0; k < itemList.length(); k++) {
                            TimeTableItem timetableVo = createTimeTable((JSONObject) itemList.get(k));
                            if(timetableVo == null){
                                continue;
                            }
                            String departTime = timetableVo.leftTime;

                            // In the unfiltered loop every item is kept except those at exactly
                            // midnight, and the direction tag is not checked.
                            if(departTime.equals(normalizeTime("000000"))){
                                continue;
                            }
                            String hour = departTime.substring(0,2);
                            // Hours 24 to 26 are held back in tempTimeTable and appended after the
                            // loop, so after-midnight trains follow the rest of the day wherever
                            // they appear in the response; other items keep response order.
                            if(hour.equals("24")||hour.equals("25")||hour.equals("26")){
                                tempTimeTable.add(timetableVo);
                                continue;
                            }

                            upTimeTables.add(timetableVo);
                        }

                        if(tempTimeTable.size()>0){
                            upTimeTables.addAll(tempTimeTable);
                        }

                        results.add(upTimeTables);
                    }

                    requestCount++;
                } catch (JSONException e) {
                    Logger.error(logTag,"error 248 >>>상행 "+e);
                }
            }else{
                urlConnection.disconnect();
            }



            // The down request repeats the up query with upDownTypeCode "D", building the same
            // parameters in another order.
            String str = "?"+URLEncoder.encode("ServiceKey","UTF-8")+"=YOUR_SERVICE_KEY";
            String str2 = "&"+URLEncoder.encode("subwayStationId","UTF-8")+"="+ URLEncoder.encode(stationId, "UTF-8");
            String str3 = "&"+URLEncoder.encode("dailyTypeCode","UTF-8")+"="+ URLEncoder.encode(dailyTypeCode, "UTF-8");
            String str7 = "&"+URLEncoder.encode("_type","UTF-8")+"="+ "json";
            String str8 = "&"+URLEncoder.encode("upDownTypeCode","UTF-8")+"="+ URLEncoder.encode("D", "UTF-8");
            String str4 = "&"+URLEncoder.encode("numOfRows","UTF-8")+"="+ URLEncoder.encode("500", "UTF-8");
            String str5 = "&"+URLEncoder.encode("pageNo","UTF-8")+"="+ URLEncoder.encode("1", "UTF-8");

            URL downUrl = new URL(url+str+str2+str3+str7+str8+str4+str5);
            urlConnection = (HttpURLConnection) downUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-type", "application/xml");
            Logger.info(logTag,"행시간 >>국토부 하행 시간표 조회 여부 : "+urlConnection.getResponseCode()+" , 하행 시간표 호출 "+downUrl.toString().replace(iokey, "****"));

            if (urlConnection.getResponseCode() == 200) {
                StringBuilder sb = readResponse(urlConnection);
                ArrayList tempTimeTable = new ArrayList();

                try{

                    String responseBody = sb.toString();
                    JSONObject jsonObj = new JSONObject(responseBody);
                    JSONObject response = jsonObj.getJSONObject("response");

                    JSONObject header = response.getJSONObject("header");
                    // 결과 코드는 읽기만 하고 확인하지 않는다
                    header.getString("resultCode").equals("00");

                    JSONObject body = response.getJSONObject("body");
                    JSONObject items = body.getJSONObject("items");
                    JSONArray itemList = items.getJSONArray("item");

                    if (filterByNow){
                        int keptCount = 0;
                        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                        long now = System.currentTimeMillis();
                        Date date = new Date(now);
                        String nowDate = normalizeTime(timeFormat.format(date));
                        int nowValue = DateFormatter.toMinutes(nowDate);

                        for (int k = 0; k < itemList.length(); k++) {

                            TimeTableItem timetableVo = createTimeTable((JSONObject) itemList.get(k));
                            if(timetableVo == null){
                                continue;
                            }
                            String departTime = timetableVo.leftTime;

                            // This mirrors the up filter: items tagged "1" are dropped, and
                            // inOutTag stays as createTimeTable set it.
                            if(timetableVo.inOutTag.equals("1")){
                                continue;
                            }
                            if(departTime.equals(normalizeTime("000000"))){
                                continue;
                            }
                            // 현재 시간값보다 큰 시간만 표시 >>>
                            int departValue = DateFormatter.toMinutes(departTime);
                            long diff = departValue - nowValue;

                            if (nowValue < departValue) {
                                Logger.info(logTag, "행시간 >> " + nowValue + " >> " + departValue +" >> " + diff + " ** "+timetableVo.leftTime);
                                timetableVo.diff = diff;
                                // 종착역 및 출발 방면 설정
                                String endTypeStationName = timetableVo.endName;
                                endTypeStationName = !endTypeStationName.equals("") ? endTypeStationName : timetableVo.subwayLine;
                                timetableVo.stationName = endTypeStationName;
                                timetableVo.status = "";
                                downTimeTables.add(timetableVo);

                                keptCount++;
                                if (keptCount == 2) {
                                    break;
                                }
                            }
                        }
                        results.add(downTimeTables);
                    }else{
                        for (int k = 0; k < itemList.length(); k++) {

                            TimeTableItem timetableVo = createTimeTable((JSONObject) itemList.get(k));
                            if(timetableVo == null){
                                continue;
                            }
                            String departTime = timetableVo.leftTime;

                            if(departTime.equals(normalizeTime("000000"))){
                                continue;
                            }
                            String hour = departTime.substring(0,2);
                            if(hour.equals("24")||hour.equals("25")||hour.equals("26")){
                                tempTimeTable.add(timetableVo);
                                continue;
                            }

                            downTimeTables.add(timetableVo);
                        }

                        if(tempTimeTable.size()>0){
                            downTimeTables.addAll(tempTimeTable);
                        }

                        results.add(downTimeTables);
                    }

                }catch (JSONException e){
                    Logger.error(logTag,"하행 시간표 errro 384 "+e);
                }

                // For the down direction this count rises on any 200 response, even when parsing
                // failed.
                requestCount++;

            }else{
                urlConnection.disconnect();
            }

        }catch (IOException e){
            listener.onError(e.toString());
        }

        return results;
    }

    @Override
    public ArrayList doInBackground(Void... voids) {
        return loadTimeTables(voids);
    }

    /**
     * Runs on the UI thread through onPostExecute.
     */
    public void deliverResult(ArrayList result){
        super.onPostExecute(result);
        Logger.info(logTag,"result :: "+result);

        if(listener != null){

            // An empty result means neither direction produced a list, and only onError is called.
            if(result.size()==0){
                listener.onError("정보가 없습니다.");
            }else{

                ArrayList groupedResult = new ArrayList();
                ArrayList upResult = new ArrayList();
                ArrayList downResult = new ArrayList();

                // Every item from every list is split again on inOutTag, so an item lands by its
                // tag, not by the request that returned it; for example, an unfiltered up list can
                // hold items tagged "2", which go to downResult.
                for(int i=0;i<result.size();i++){
                    ArrayList tt = (ArrayList) result.get(i);
                    for(int j=0;j<tt.size();j++){
                        TimeTableItem timetableVo = (TimeTableItem) tt.get(j);
                        if(timetableVo.inOutTag.equals("1")){
                            upResult.add(timetableVo);
                        }else{
                            downResult.add(timetableVo);
                        }
                    }
                }

                // The up list is sorted on every API level.
                    Collections.sort(upResult, new Comparator<TimeTableItem>() {
                        @Override
                        public int compare(TimeTableItem o1, TimeTableItem o2) {
                            return compareByKey(o1,o2);
                        }
                        private int compareByKey(TimeTableItem a, TimeTableItem b) {
                            if(a.timeKey() > b.timeKey()){
                                return 1;
                            }else if(a.timeKey() < b.timeKey()){
                                return -1;
                            }else{
                                return 0;
                            }
                        }
                    });


                // Both lists are sorted in ascending timeKey() order. Equal keys keep their
                // relative order.
                Collections.sort(downResult, new Comparator<TimeTableItem>() {
                    @Override
                    public int compare(TimeTableItem o1, TimeTableItem o2) {
                        return compareByKey(o1,o2);
                    }
                    private int compareByKey(TimeTableItem a, TimeTableItem b) {
                        if(a.timeKey() > b.timeKey()){
                            return 1;
                        }else if(a.timeKey() < b.timeKey()){
                            return -1;
                        }else{
                            return 0;
                        }
                    }
                });

                // The listener always gets exactly two lists, index 0 up and index 1 down, even
                // when one is empty.
                groupedResult.add(upResult);
                groupedResult.add(downResult);
                listener.onResult(groupedResult);
            }

        }else{
            Logger.error(logTag,"listener null");
        }


    }

    public void reportProgress(Void... voids){
        // Forwards to AsyncTask's own onProgressUpdate; the overridden onProgressUpdate below
        // calls this.
        super.onProgressUpdate(voids);
    }

    /**
     * Replaces every literal occurrence of pattern, with no regular expressions, by scanning
     * source from its end with lastIndexOf. Working right to left keeps each found index valid in
     * the buffer, because only text after it has changed length. A null source returns null, a
     * null or empty pattern returns source unchanged, and a null replacement deletes matches; for
     * example "12:30:45" with ":" and "" gives "123045".
     */
    public final String replaceAll(String source, String pattern, String replacement) {
        if (source == null) { return null; }
        if (pattern == null || pattern.length() == 0) { return source; }
        // Prepare replacement String
        if (replacement == null) { replacement = ""; }
        StringBuffer result = new StringBuffer(source);
        int rIndex = source.lastIndexOf(pattern);

        // Shortcut if no match
        if (rIndex < 0) { return source; }

        // Replace all occurrences
        do {
            result.replace(rIndex, rIndex + pattern.length(), replacement);
            rIndex = source.lastIndexOf(pattern, --rIndex);
        } while (rIndex >= 0);

        return result.toString();
    }

    public void setListener(TimeTableListener listener) {
        this.listener = listener;
    }

    public void setFilterByNow(boolean filterByNow) {
        this.filterByNow = filterByNow;
    }

    @Override
    public void onPostExecute(ArrayList result) {
        deliverResult(result);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public void onProgressUpdate(Void... values) {
        reportProgress(values);
    }

    /**
     * onResult receives the [up, down] list built in deliverResult; onError receives an
     * IOException's text or the no-information message.
     */
    public interface TimeTableListener{
        void onResult(Object result);
        void onError(String message);
    }
}
