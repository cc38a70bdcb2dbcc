/*
 * Sends asynchronous HTTP requests, through one shared OkHttpClient, to the app's own server and
 * to public transit APIs: nearby bus stations, real-time train positions, station timetables and
 * congestion. Each request method builds a URL or body, stores the new Call in activeCall,
 * enqueues it, and logs through Logger and LogManager inside the callbacks. Each outcome goes to
 * the single ResponseListener, either through onResponse with a path string such as "2000",
 * "11000", "15000", "18000", "19000" or the API name, or through onError. The two converted
 * timetable sources, Rail Portal JSON and the server's XML rows, are reshaped into one structure
 * rooted at SearchSTNTimeTableByIDService, with formatTime and readElementText as helpers. Only
 * postMobileApi and requestCongestion hop to the main looper; the other callbacks call the
 * listener on OkHttp's background thread.
 */
package app.network;

import android.content.Context;
import android.util.Log;

import app.dialog.Logger;
import app.sollaria.LogManager;
import app.sollaria.StationUtil;
import app.model.StationLineData;
import app.net.HttpFetcher;
import app.net.NetManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

// 서버 및 공공 API를 호출하고 결과를 리스너로 전달한다.
public class TransitApiClient {

    // 시간표 XML 파싱에 사용할 XSD 파일 목록
    public static final String[] SCHEMA_FILES = {
            "employeeDatabase.xsd",
            "w2TaxForm.xsd",
            "hiringForm.xsd"
    };

    /**
     * Holds only the most recently enqueued call. Every request method overwrites it, so cancel()
     * stops the latest request only, and earlier requests still finish and reach the listener.
     */
    public Call activeCall;

    /**
     * Built from the runtime class, so a subclass logs under its own simple name. It is the tag
     * for every Logger call in the callbacks.
     */
    public final String logTag = "" + getClass().getSimpleName();

    /**
     * Both flags are reset to false at the start of fetchRailPortalTimetable; no method in this
     * class sets them to true.
     */
    public boolean isBusy = false;
    public boolean isCancelled = false;

    public HttpFetcher httpFetcher = new HttpFetcher();

    /**
     * Final and shared by every request method. Both constructors build it with 10-second connect,
     * read and write timeouts, so a stalled server ends in onFailure after about 10 seconds per
     * phase.
     */
    public final OkHttpClient httpClient;
    /**
     * Read when each callback runs, not when the request starts. Most callbacks call it without a
     * null check, so it must be non-null by the time a response or failure arrives.
     */
    public ResponseListener listener;

    // 응답값을 전달하는 리스너
    public interface ResponseListener {
        /**
         * @param path : 요청 구분값 (API 이름 또는 응답 코드).
         * @param requestTag : 요청시 태그값.
         * @param data : 응답값. 예> JSONObject
         */
        public void onResponse(String path, int requestTag, Object data);

        /**
         * @param code : 오류 구분값. 예> ON_ERROR
         * @param message : 오류 메시지.
         */
        public void onError(String code, String message);
    }


    /**
     * Because callbacks read the field when they fire, a listener set while a request is in flight
     * receives that request's result.
     */
    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves listener null, so setListener must be called before the first response comes back.
     */
    public TransitApiClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        this.httpClient = builder
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Same 10-second timeouts as the no-argument constructor; the only difference is that the
     * listener is set at once.
     */
    public TransitApiClient(ResponseListener listener) {
        this.listener = listener;

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        int connTimeout = 10;
        int readTimeout = 10;
        int writeTimeout = 10;

        this.httpClient = builder
                .connectTimeout(connTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 시간 문자열을 HH:mm:ss 형식으로 변환한다. 00~02시는 24~26시로 바꾼다.
     *
     * @param _time 변환할 시간 문자열
     * @return 변환된 시간 문자열
     */
    public final String formatTime(String _time) {
        // An empty or null input returns "" without touching substrings. Any other input must give
        // at least six characters after colons are removed, or substring throws
        // StringIndexOutOfBoundsException; the Rail Portal callers catch that and use "00:00:00".
        String time = "";
        if (_time == null || _time.equals("")) {
            return time;
        }
        time = _time;
        String strHead;
        // Removing every colon lets both "HH:mm:ss" and "HHmmss" inputs work: "00:15:30" and
        // "001530" both become "001530". Characters after the sixth are dropped.
        String tempStrHead = replaceAllOccurrences(time, ":", "");
        String hour = "";
        String min = "";
        String sec = "";
        strHead = tempStrHead.substring(0, 2);
        min = tempStrHead.substring(2, 4);
        sec = tempStrHead.substring(4, 6);

        // Trace: "00:15:30" gives head "00", hour "24", result "24:15:30"; "02:05:00" gives
        // "26:05:00"; "23:59:00" is unchanged. Hours past midnight then sort after 23 as plain
        // strings, consistent with the late-row ordering in fetchRailPortalTimetable.
        if (strHead.equals("00")) {
            hour = "24";
        } else if (strHead.equals("01")) {
            hour = "25";
        } else if (strHead.equals("02")) {
            hour = "26";
        } else {
            hour = strHead;
        }

        time = hour + ":" + min + ":" + sec;
        return time;
    }

    /**
     * 주변 버스정류장을 검색하는 메소드
     *
     * @param context 안드로이드 시스템에 대한 현재 상태 정보
     * @param myLat   내 위치의 위도
     * @param myLon   내 위치의 경도
     */
    public void searchNearbyStations(final Context context, double myLat, double myLon) {
        // Fires a GET for stations around a position and delivers the parsed JSON unchanged under
        // path "2000". No field is checked, so any well-formed JSON object counts as success.
        LogManager logManager = LogManager.getInstance(context);
        // Longitude goes into tmX and latitude into tmY; the search radius is fixed at 500.
        String getreqUrl = "http://m.bus.go.kr/mBus/bus/getStationByPos.bms?tmX=" + myLon + "&tmY=" + myLat + "&radius=500";
        Logger.debug(logTag, "apiCXMetro :: 주변버스 조회 requset :: " + getreqUrl);

        Request request = new Request.Builder()
                .url(getreqUrl)
                .build();

        // The call is stored before enqueue so that cancel() can reach it as soon as this method
        // returns.
        activeCall = httpClient.newCall(request);
        activeCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cancelling a call that has already failed only marks it cancelled; the error is
                // still reported to the listener on the next lines.
                call.cancel();
                Logger.error(logTag, "apiCXMetro :: 주변버스 조회 error :: " + getreqUrl);
                logManager.logWithTag("apiBusPosExcute", "주변버스 조회 error :: " + getreqUrl);
                listener.onError("ON_ERROR", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so it is turned into a string here and
                // that string is used for both logging and parsing. An IOException while reading
                // leaves this method and never reaches the listener.
                String resBody = response.body().string();
                try {
                    Logger.debug(logTag, "apiCXMetro :: 주변버스 조회 reponse :: " + resBody);
                    logManager.logWithTag("apiBusPosExcute", "주변버스 조회 reponse :: " + resBody);
                    JSONObject json = new JSONObject(resBody);

                    // Only a JSON object body reaches this line; a JSON array or plain text throws
                    // JSONException and is reported as ON_ERROR.
                    listener.onResponse("2000", -1, json);
                } catch (JSONException e) {
                    listener.onError("ON_ERROR", e.toString());
                }
            }
        });
    }

    /**
     * /mobile/{apiName}.do 호출.
     * 1040은 JSON 본문, 그 외는 폼 본문으로 보낸다.
     */
    public void postMobileApi(final Context context, final String apiName, Hashtable pParam) {
        // Posts to the server under the given API name. It delivers the JSON object under the API
        // name only when its "isValid" flag is true, otherwise the server's "invalidMsg" goes to
        // onError. Both outcomes are posted to the main thread.
        LogManager logManager = LogManager.getInstance(context);
        // Example: apiName "1040" gives base URL + "/mobile/1040.do".
        String url = NetManager.getBaseUrl() + "/mobile/" + apiName + ".do";
        Logger.debug(logTag, "request [" + apiName + "] --->  " + url + " , " + pParam);
        Request request = null;

        // Only API "1040" sends a JSON body, copying each Hashtable entry as a key with its
        // original value type. Every other API sends a form body, where each value is cast to
        // String, so a non-String value there throws ClassCastException before any request is
        // made.
        if (apiName.equals("1040")) {
            MediaType MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
            JSONObject postData = new JSONObject();
            try {
                // Hashtable iteration order is unspecified, so the order of keys in the JSON body
                // is not fixed.
                Set set = pParam.keySet();
                for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    Object value = pParam.get(key);
                    postData.put(key, value);
                }

                // OkHttp's create(String, MediaType) encodes the body with the charset in the
                // media type, here utf-8.
                RequestBody body = RequestBody.create(postData.toString(), MEDIA_TYPE);
                request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
            } catch (JSONException e) {
                // JSONObject.put rejects NaN or infinite numbers with JSONException; the failure
                // is only logged here.
                Log.e(logTag, "error 1234 " + e);
            }
        } else {
            final FormBody.Builder formBuilder = new FormBody.Builder();
            Set set = pParam.keySet();
            for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                // A form value that is not a String throws ClassCastException at this cast.
                String value = (String) pParam.get(key);
                formBuilder.add(key, value);
            }

            request = new Request.Builder()
                    .url(url)
                    .post(formBuilder.build())
                    .build();
        }

        // Shared with every other request method; a later request replaces this reference.
        activeCall = httpClient.newCall(request);
        activeCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error(logTag, "error 1256 " + e);
                call.cancel();
                logManager.logWithTag("apiCXMetro", "onFailure - error 1256 : " + e.toString());

                // The failure is moved onto the main thread, and the listener gets a fixed
                // user-facing message instead of the exception text, which goes only to the logs.
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError("ON_ERROR", "데이터 조회에 실패하였습니다. 잠시 후 다시 시도해주세요.");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's background thread; only the finished string is
                // handed to the main thread, so the main thread does no network I/O.
                final String responseText = response.body().string();
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(logTag, "[apiCXMetro]response [" + apiName + "] onResponse -->  " + responseText);
                        logManager.logWithTag("apiCXMetro", "response [" + apiName + "] onResponse -->  " + responseText);

                        // Unlike most other callbacks, this one checks the listener for null, so a
                        // result that arrives after the listener is cleared is only logged.
                        if (listener != null) {
                            try {
                                JSONObject json = new JSONObject(responseText);
                                // A missing "isValid" key throws JSONException, handled below. A
                                // value that is not a JSON boolean fails this cast with
                                // ClassCastException, which is not caught here.
                                Boolean isValid = (Boolean) json.get("isValid");
                                // Unboxes the Boolean. A true value delivers the whole JSON object
                                // under the API name with requestTag -1.
                                if (isValid == true) {
                                    listener.onResponse(apiName, -1, json);
                                } else {
                                    // The error text comes from the response field "invalidMsg",
                                    // which must be present and a string.
                                    String error_msg = (String) json.get("invalidMsg");
                                    listener.onError("ON_ERROR", error_msg);
                                    Logger.error(logTag, "response error [+" + apiName + "] == > " + error_msg);
                                }

                            } catch (JSONException e) {
                                // Covers a body that is not a JSON object, as well as a missing
                                // isValid or invalidMsg key; the listener gets a fixed message.
                                Logger.error(logTag, "error 1297 " + e);
                                listener.onError("ON_ERROR", "데이터가 오류가 발생하였습니다.");
                            }
                        } else {
                            // With no listener the response is dropped after logging.
                            Logger.error(logTag, "response [+" + apiName + "] not listener");
                        }
                    }
                });
            }
        });
    }

    /**
     * 혼잡도 호출
     */
    public void requestCongestion(final Context context, Hashtable pParam) {
        // Posts form parameters to the fixed congestion endpoint. On success it hands over the raw
        // response text, not parsed JSON, under path "18000".
        LogManager logManager = LogManager.getInstance(context);
        String url = NetManager.getBaseUrl() + "/mobile/train/congestion.do";
        Logger.debug(logTag, "apiCXMetro :: 혼잡도 request [" + url + "] >>> " + pParam);

        // Each value is cast to String, so every value in pParam must be a String.
        final FormBody.Builder formBuilder = new FormBody.Builder();
        Set set = pParam.keySet();
        for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            String value = (String) pParam.get(key);
            formBuilder.add(key, value);
        }

        Request request = new Request.Builder()
                .url(url)
                .post(formBuilder.build())
                .build();

        activeCall = httpClient.newCall(request);
        activeCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The error is logged and delivered on the main thread, where the listener is
                // checked for null first.
                call.cancel();
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.error(logTag, "apiCXMetro :: 혼잡도 error " + e.toString());
                        logManager.logWithTag("apiCallCongestion", "혼잡도 error : " + e.toString());

                        if (listener != null) {
                            listener.onError("ON_ERROR", e.toString());
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and logged on the background thread, and only the string
                // crosses to the main thread.
                final String responseText = response.body().string();
                Logger.debug(logTag, "apiCXMetro :: 혼잡도 reponse " + responseText);
                logManager.logWithTag("apiCallCongestion", "혼잡도 reponse : " + responseText);

                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // The listener receives a String here, not a JSONObject, so it must
                            // parse the text itself.
                            listener.onResponse("18000", -1, responseText);
                        }
                    }
                });
            }
        });
    }

    /**
     * /mobile/{apiName}.do 를 쿼리 문자열로 호출
     */
    public void getMobileApi(final Context context, final String apiName, Hashtable pParam) {
        // Sends a GET with the parameters in the query string and delivers the parsed JSON under
        // the API name. There is no isValid check here, unlike postMobileApi.
        LogManager logManager = LogManager.getInstance(context);
        // The URL always ends with "?" even when pParam is empty, for example base +
        // "/mobile/x.do?".
        String url = NetManager.getBaseUrl() + "/mobile/" + apiName + ".do" + "?";

        Set set = pParam.keySet();
        for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            String value = (String) pParam.get(key);
            // Values are joined as they are, without URL encoding, so they must already be
            // URL-safe. Example: {a=1, b=2} gives "...x.do?a=1&b=2&" (order not fixed), with a
            // trailing "&".
            url += key + "=" + value + "&";
        }

        Logger.debug(logTag, "request get [" + apiName + "] --->  " + url + " , " + pParam);

        Request request = new Request.Builder().url(url).build();

        activeCall = httpClient.newCall(request);
        activeCall.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Logger.debug(logTag, "[apiCXMetro]response get [" + apiName + "] onResponse -->  " + json);
                logManager.logWithTag("apiCxMetroGet", "response get [" + apiName + "] onResponse -->  " + json);
                try {
                    JSONObject res_json = new JSONObject(json);
                    // The result goes out on OkHttp's thread with requestTag -1; the listener must
                    // handle switching threads itself.
                    listener.onResponse(apiName, -1, res_json);
                } catch (JSONException e) {
                    listener.onError("ON_ERROR", e.toString());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error(logTag, "error 1199 " + e.toString());
                logManager.logWithTag("apiCxMetroGet", "onFailure - error 1199 : " + e.toString());
                call.cancel();
                // The listener is called without a null check and gets the exception text.
                listener.onError("ON_ERROR", e.toString());
            }
        });
    }

    /**
     * 레일포탈 역 시간표 조회
     *
     * @param context   Context
     * @param dayCd     요일
     * @param lnCd      호선
     * @param stinCd    railOprIsttCd 값
     * @param exitCode  stinCd 값
     */
    public void fetchRailPortalTimetable(final Context context, String dayCd, String lnCd, String stinCd, String exitCode) {
        // Requests a Rail Portal station timetable and converts each usable row into the server
        // timetable row format. Trains whose terminus is this station are left out, and rows
        // departing from 00 to 02 o'clock are placed last. The result goes out under path "19000",
        // or under "ON_ERROR" when there are no rows or conversion fails.
        LogManager logManager = LogManager.getInstance(context);

        isBusy = false;
        isCancelled = false;

        String serviceKey = "YOUR_RAIL_PORTAL_SERVICE_KEY";

        String getreqUrl = "https://openapi.kric.go.kr/openapi/renbevan/stationTimetable?format=json";
        getreqUrl += "&dayCd=" + dayCd;         // 요일
        getreqUrl += "&lnCd=" + lnCd;           // 호선
        // The stinCd argument fills railOprIsttCd and exitCode fills stinCd, as the parameter docs
        // describe.
        getreqUrl += "&railOprIsttCd=" + stinCd;
        getreqUrl += "&stinCd=" + exitCode;
        getreqUrl += "&serviceKey=" + serviceKey;
        // The key is replaced with "****" only in the log text; the request itself carries the
        // full key.
        Logger.debug(logTag, "apiCXMetro ::레일포탈 시간표 호출 " + getreqUrl.replace(serviceKey, "****"));
        Logger.debug(logTag, "apiCXMetro ::레일포탈 시간표 호출 dayCd " + dayCd);
        Logger.debug(logTag, "apiCXMetro ::레일포탈 시간표 호출 lnCd " + lnCd);
        Logger.debug(logTag, "apiCXMetro ::레일포탈 시간표 호출 railOprIsttCd " + stinCd);
        Logger.debug(logTag, "apiCXMetro ::레일포탈 시간표 호출 curExitCode " + exitCode);

        Request request = new Request.Builder()
                .url(getreqUrl)
                .build();

        activeCall = httpClient.newCall(request);
        activeCall.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {       // 실패

                call.cancel();
                Logger.error(logTag, "apiCXMetro ::레일포탈 시간표 호출 error " + e.toString());
                logManager.logWithTag("apiRailPortalTimeExcute", "레일포탈 시간표 호출 error : " + e.toString());

                // The exception text goes only to the logs; the listener gets a fixed message
                // tagged "[R]".
                listener.onError("ON_ERROR", "데이타 오류가 발생했습니다.[R]");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {  // 성공

                // Collects converted rows. It is only delivered when every row converts without an
                // exception.
                JSONArray jsonArray = new JSONArray();
                String resultMsg = "";
                String resultCode = "";

                try {
                    jsonArray = new JSONArray();

                    String req = response.body().string();
                    Logger.debug(logTag, "apiCXMetro ::레일포탈 시간표 호출 reponse " + req);
                    logManager.logWithTag("apiRailPortalTimeExcute", "레일포탈 시간표 호출 reponse : " + req);

                    JSONObject jsonCon = new JSONObject(req);
                    // A missing "header", "resultCode" or "resultMsg" throws JSONException, which
                    // the outer catch reports as R4.
                    JSONObject jsonHead = jsonCon.getJSONObject("header");

                    resultCode = jsonHead.getString("resultCode");
                    resultMsg = jsonHead.getString("resultMsg");

                    // Any code other than "00" goes to onError as resultMsg + "[" + resultCode +
                    // "]", for example "msg[03]".
                    if (resultCode.equals("00")) {

                        JSONArray jArr = jsonCon.getJSONArray("body");

                        List<JSONObject> jsonEarlyDayCd = new ArrayList<JSONObject>(); // 새벽운행 이외시간대 시간표
                        List<JSONObject> jsonLateDayCd = new ArrayList<JSONObject>(); // 새벽운행 시간표

                        // Each row is sorted into one of two lists by the first two characters of
                        // its "dptTm" value; order within each list follows the response.
                        for (int i = 0; jArr.length() > i; i++) {
                            JSONObject tmpObj = jArr.getJSONObject(i);
                            String dptTmStr = tmpObj.getString("dptTm");

                            if (dptTmStr.substring(0, 2).equals("00") || dptTmStr.substring(0, 2).equals("01") || dptTmStr.substring(0, 2).equals("02")) { // 새벽시간대 00시와 01,02시는 뒤로 솔팅

                                jsonLateDayCd.add(tmpObj);
                                continue;
                            }

                            jsonEarlyDayCd.add(tmpObj);
                        }

                        // The late rows are appended after the others. Example: departures 05:30,
                        // 00:10, 23:50 become 05:30, 23:50, 00:10.
                        if (jsonLateDayCd.size() > 0) {
                            jsonEarlyDayCd.addAll(jsonLateDayCd);
                        }

                        for (int i = 0; jsonEarlyDayCd.size() > i; i++) {

                            Logger.debug(logTag, "레일포탈 시간표 데이터: " + jsonEarlyDayCd.get(i));
                        }

                        // These two values decide which branch builds the result below; an empty
                        // statusCode means failure.
                        String statusCode = "";
                        String statusMsg = "";

                        try {

                            // An empty body array skips conversion and yields INFO-111.
                            if (jsonEarlyDayCd.size() > 0) {
                                statusMsg = "정상 처리되었습니다";
                                statusCode = "INFO-000";

                                for (int i = 0; jsonEarlyDayCd.size() > i; i++) {
                                    JSONObject iJson = jsonEarlyDayCd.get(i);

                                    // Each field is cast to String, so these keys must hold JSON
                                    // strings; a missing key throws JSONException and fails the
                                    // whole conversion.
                                    String LINE_NUM = (String) iJson.get("lnCd");            // 호선
                                    String FR_CODE = (String) iJson.get("stinCd");           // 역코드
                                    String STATION_CD = (String) iJson.get("stinCd");        // 역코드 STATION_CD
                                    String STATION_NM = (String) iJson.get("stinCd");        // 역코드를 그대로 사용
                                    String TRAIN_NO = (String) iJson.get("trnNo");           // 열차번호
                                    String ORIGINSTATION = (String) iJson.get("orgStinCd");  // 시발역코드
                                    String DESTSTATION = (String) iJson.get("tmnStinCd");    // 종착역코드
                                    String SUBWAYSNAME = ""; // 시발역명

                                    // 열차번호가 4자리를 넘으면 앞 한 글자를 떼고 숫자로 쓴다
                                    String trainNoDigits = TRAIN_NO;
                                    // Example: "12345" becomes "2345", while "1234" stays as it
                                    // is. Only trainNoDigits is trimmed; TRAIN_NO keeps the full
                                    // text for output.
                                    if (TRAIN_NO.length() > 4) {
                                        trainNoDigits = TRAIN_NO.substring(1);
                                    }

                                    String INOUT_TAG = "";
                                    // The remaining text must parse as an int. A
                                    // NumberFormatException is reported like a row-level JSON
                                    // error below. The parse runs before the terminus check below, so
                                    // rows that are later skipped must still have numeric train
                                    // numbers.
                                    int trainNum = Integer.parseInt(trainNoDigits);

                                    // 해당역이 종착역인 열차는 제외
                                    if (FR_CODE.equals(DESTSTATION)) {
                                        // Skipped rows never reach jsonArray, so list_total_count
                                        // counts only trains that continue past this station.
                                        continue;
                                    }

                                    String ARRIVETIME = "";      // 도착시간    ARRIVETIME
                                    try {
                                        // A JSON null arrival becomes "". A value too short for
                                        // formatTime is replaced by "00:00:00" and the row is
                                        // kept.
                                        ARRIVETIME = (iJson.isNull("arvTm") ? "" : formatTime(iJson.get("arvTm").toString()));
                                    } catch (Exception e) {
                                        Logger.error(logTag, "error 424 :" + e.toString());
                                        ARRIVETIME = "00:00:00";
                                    }
                                    String LEFTTIME = "";          // 출발시간LEFTTIME dptTm

                                    try {
                                        // Same handling as the arrival time; departure also ends
                                        // up in the 24-26 hour form for times after midnight.
                                        LEFTTIME = (iJson.isNull("dptTm") ? "" : formatTime(iJson.get("dptTm").toString()));
                                    } catch (Exception e) {
                                        Logger.error(logTag, "error 431 :" + e.toString());
                                        LEFTTIME = "00:00:00";
                                    }

                                    ORIGINSTATION = (String) iJson.get("orgStinCd");
                                    DESTSTATION = (String) iJson.get("tmnStinCd");
                                    // Origin and terminus names are looked up from the station
                                    // code within the line; SUBWAYSNAME holds the origin name and
                                    // SUBWAYENAME the terminus name.
                                    SUBWAYSNAME = StationLineData.findNameByLineAndCode(ORIGINSTATION, LINE_NUM);
                                    String SUBWAYENAME = StationLineData.findNameByLineAndCode(DESTSTATION, LINE_NUM);
                                    String WEEK_TAG = (String) iJson.get("dayCd");

                                    // 열차번호 짝수는 1, 홀수는 2
                                    if (trainNum % 2 == 0) {
                                        INOUT_TAG = "1";
                                    } else {
                                        INOUT_TAG = "2";
                                    }

                                    // JSONObject
                                    JSONObject stationJson = new JSONObject();

                                    // The keys match the XML element names read by
                                    // fetchRenbevanTimetable, so rows from both sources have the
                                    // same fields.
                                    stationJson.put("LINE_NUM", LINE_NUM);
                                    stationJson.put("FR_CODE", FR_CODE);
                                    stationJson.put("STATION_CD", STATION_CD);
                                    stationJson.put("STATION_NM", STATION_NM);
                                    stationJson.put("TRAIN_NO", TRAIN_NO);
                                    stationJson.put("ARRIVETIME", ARRIVETIME);
                                    stationJson.put("LEFTTIME", LEFTTIME);
                                    stationJson.put("ORIGINSTATION", ORIGINSTATION);
                                    stationJson.put("DESTSTATION", DESTSTATION);
                                    stationJson.put("SUBWAYSNAME", SUBWAYSNAME);
                                    stationJson.put("SUBWAYENAME", SUBWAYENAME);
                                    stationJson.put("WEEK_TAG", WEEK_TAG);
                                    stationJson.put("INOUT_TAG", INOUT_TAG);
                                    // This source is always marked "N", unlike
                                    // fetchRenbevanTimetable, which copies EXPRESS_YN from each row.
                                    stationJson.put("EXPRESS_YN", "N");

                                    Logger.debug(logTag, "시간표 : " + stationJson);

                                    // Rows are added in the merged order built above, with
                                    // late-night departures last.
                                    jsonArray.put(stationJson);
                                }
                            } else {
                                // Reached only when the body array has no rows.
                                statusMsg = "해당 기관에서 준비중입니다.code3";
                                statusCode = "INFO-111";
                            }

                        } catch (JSONException | NumberFormatException e) {
                            // One bad row discards the whole result: statusCode is cleared, so the
                            // rows already converted are not delivered.
                            Logger.error(logTag, "error 471 :" + e.toString());
                            statusCode = "";
                            statusMsg = "데이터 오류가 발생했습니다.R2";
                        }

                        try {

                            JSONObject root = new JSONObject();
                            JSONObject resultJson = new JSONObject();

                            resultJson.put("MESSAGE", statusMsg);

                            // Only a successful conversion builds the full structure; every other
                            // state sends back just RESULT with MESSAGE.
                            if (statusCode.equals("INFO-000")) {
                                resultJson.put("CODE", statusCode);

                                root.put("list_total_count", jsonArray.length());
                                root.put("RESULT", resultJson);
                                root.put("row", jsonArray);

                                JSONObject timetableJson = new JSONObject();
                                timetableJson.put("SearchSTNTimeTableByIDService", root);

                                // The output has the same shape as fetchRenbevanTimetable:
                                // SearchSTNTimeTableByIDService wrapping list_total_count, RESULT
                                // with MESSAGE and CODE, and row. Listeners can read both sources
                                // the same way, but this one is delivered with path "19000".
                                listener.onResponse("19000", -1, timetableJson);
                            } else {
                                root.put("RESULT", resultJson);

                                // Failure is delivered through onResponse rather than onError,
                                // with path "ON_ERROR". Example for an empty body:
                                // {"RESULT":{"MESSAGE":"해당 기관에서 준비중입니다.code3"}}, with no CODE key.
                                listener.onResponse("ON_ERROR", -1, root);
                            }

                        } catch (JSONException e) {
                            Logger.error(logTag, "error 497 :" + e.toString());
                            listener.onError("ON_ERROR", "데이터 오류가 발생했습니다.R3");
                        } catch (NullPointerException e) {
                            // Reports a null that turns up while building the result, under a
                            // separate N1 message.
                            Logger.error(logTag, "error 516 :" + e.toString());
                            listener.onError("ON_ERROR", "데이터 오류가 발생했습니다.N1");
                        }
                    } else {
                        // Reached when the header reports a code other than "00"; no rows are
                        // parsed.
                        listener.onError("ON_ERROR", resultMsg + "[" + resultCode + "]");
                    }
                } catch (JSONException e) {
                    // Covers a body that is not JSON, or a missing "body" array, after the header
                    // has been read.
                    Logger.error(logTag, "error 603 :" + e.toString());
                    listener.onError("ON_ERROR", "데이터 오류가 발생했습니다.R4");
                } catch (NullPointerException e) {
                    Logger.error(logTag, "error 626 :" + e.toString());
                    listener.onError("ON_ERROR", "데이터 오류가 발생했습니다.N2");
                }
            }
        });
    }

    /**
     * 서울시 실시간 열차위치 조회
     */
    public void fetchRealtimePosition(final Context context, String stationCode) {
        // Requests real-time train positions for a station and delivers the parsed JSON unchanged
        // under path "11000".
        LogManager logManager = LogManager.getInstance(context);
        String apiKey = "YOUR_SEOUL_REALTIME_API_KEY";
        // The path holds the key, the json format, the fixed segments 0 and 80, and the station
        // code in that order.
        String getreqUrl = "http://swopenapi.seoul.go.kr/api/subway/" + apiKey + "/json/realtimePosition/0/80/" + stationCode;
        // Only the logged URL hides the key.
        Logger.debug(logTag, "apiCXMetro :: 실시간열차 TOPIA 조회 " + getreqUrl.replace(apiKey, "****"));

        Request request = new Request.Builder().url(getreqUrl).build();

        activeCall = httpClient.newCall(request);
        activeCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                Logger.error(logTag, "apiCXMetro :: 실시간 실시간열차 조회 error :: " + e.toString());
                logManager.logWithTag("apiRealtimeTrainExcute", "실시간 실시간열차 조회 error :: " + e.toString());
                listener.onError("ON_ERROR", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resBody = response.body().string();
                Logger.debug(logTag, "apiCXMetro :: 실시간 실시간열차 TOPIA reponse :: " + resBody);
                logManager.logWithTag("apiRealtimeTrainExcute", "실시간 실시간열차 TOPIA reponse :: " + resBody);

                try {
                    JSONObject json = new JSONObject(resBody);
                    // Any well-formed JSON object counts as success; the listener must inspect its
                    // contents.
                    listener.onResponse("11000", -1, json);
                } catch (JSONException e) {
                    Log.e(this.getClass().getSimpleName(), "JSONException" + e);
                    // A parse failure here is reported with code "ON_NET_RETRY"; the other methods
                    // use "ON_ERROR".
                    listener.onError("ON_NET_RETRY", e.toString());
                }

            }
        });
    }

    /**
     * 서울시 역별 시간표 조회
     */
    public void fetchSubwayTimetable(final Context context, String stationCode, int rgtrNo, int stinNumber) {
        // Requests the Seoul station timetable and passes the server's JSON through unchanged
        // under path "15000".
        LogManager logManager = LogManager.getInstance(context);
        String apiKey = "YOUR_SEOUL_OPEN_API_KEY";
        // The station code goes through StationUtil.normalizeStationCode before it is placed in
        // the path. The fixed "1/999" segments are followed by rgtrNo and stinNumber.
        String getreqUrl = "http://openAPI.seoul.go.kr:8088/" + apiKey + "/json/SearchSTNTimeTableByIDService/1/999/"
                + StationUtil.normalizeStationCode(stationCode) + "/" + rgtrNo + "/" + stinNumber + "/";
        Logger.debug(logTag, "apiCXMetro :: 시간표 호출 " + getreqUrl.replace(apiKey, "****"));

        Request request = new Request.Builder().url(getreqUrl).build();

        activeCall = httpClient.newCall(request);
        activeCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                Logger.error(logTag, "apiCXMetro :: 시간표 호출 " + e.toString());
                logManager.logWithTag("apiTimeTableExcute", "시간표 호출 : " + e.toString());
                listener.onError("ON_ERROR", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resBody = response.body().string();
                Logger.debug(logTag, "apiCXMetro :: 시간표 호출 reponse " + resBody);
                logManager.logWithTag("apiTimeTableExcute", "시간표 호출 reponse : " + resBody);

                try {
                    JSONObject json = new JSONObject(resBody);
                    // This result uses the same path "15000" as fetchRenbevanTimetable, but it is
                    // the raw JSON returned by the server.
                    listener.onResponse("15000", -1, json);
                } catch (JSONException e) {
                    // The listener gets the JSON exception text.
                    listener.onError("ON_ERROR", e.toString());
                }
            }
        });
    }

    /**
     * /mobile/stationTimeSchedule.do 시간표 조회 (XML 응답)
     */
    public void fetchRenbevanTimetable(final Context context, String stationCode, int rgtrNo, int stinNumber) {

        // Fetches the server's XML timetable, turns each "row" element into a JSON object with the
        // same keys, and always delivers under path "15000": the full
        // SearchSTNTimeTableByIDService structure on success, or a bare RESULT object otherwise.
        LogManager logManager = LogManager.getInstance(context);
        String getreqUrl = NetManager.getBaseUrl() + "/mobile/stationTimeSchedule.do" + "?";

        // rgtrNo is sent as schType and stinNumber as direction; values are joined without URL
        // encoding.
        getreqUrl += "stationCd=" + stationCode + "&";
        getreqUrl += "schType=" + rgtrNo + "&";
        getreqUrl += "direction=" + stinNumber + "&";
        getreqUrl += "appId=YOUR_APP_ID";

        Logger.debug(logTag, "apiCXMetro ::시간표 호출 request " + getreqUrl);

        Request request = new Request.Builder().url(getreqUrl).build();

        activeCall = httpClient.newCall(request);
        activeCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                Logger.error(logTag, "apiCXMetro ::시간표 호출 error " + e.toString());
                logManager.logWithTag("apiTimeTableRenbevanExcute", "시간표 호출 error : " + e.toString());
                listener.onError("ON_ERROR", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Filled row by row. It is delivered only when statusCode reaches INFO-000, so any
                // exception discards the partial list.
                JSONArray jsonArray = new JSONArray();

                String req = response.body().string();
                Logger.debug(logTag, "apiCXMetro ::시간표 호출 reponse " + req);
                logManager.logWithTag("apiTimeTableRenbevanExcute", "시간표 호출 reponse : " + req);

                // On success this becomes the inner object; otherwise it carries RESULT alone.
                JSONObject root = new JSONObject();
                String statusCode = "";
                String statusMsg = "";

                try {
                    DocumentBuilderFactory dbFactoty = DocumentBuilderFactory.newInstance();

                    try {
                        // Hands the schema list to the JAXP parser through this property. A parser
                        // that does not recognise the property throws IllegalArgumentException,
                        // which is logged as a warning, and parsing goes on without it.
                        dbFactoty.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", SCHEMA_FILES);
                    } catch (IllegalArgumentException e) {

                        Logger.warn(logTag, "error >> 860 " + e.toString());
                    }

                    // DOCTYPE 및 외부 엔티티 처리 차단
                    dbFactoty.setExpandEntityReferences(false);
                    try {
                        // Parsers that lack this feature throw ParserConfigurationException, which
                        // is ignored so that parsing still goes ahead.
                        dbFactoty.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException e) {
                        // 지원하지 않는 파서는 기본 설정 사용
                    }

                    DocumentBuilder dBuilder = dbFactoty.newDocumentBuilder();
                    // getBytes() uses the platform default charset, which is UTF-8 on Android.
                    // Malformed XML throws SAXException, handled below.
                    Document doc = dBuilder.parse(new ByteArrayInputStream(req.getBytes()));

                    // Finds "row" elements at any depth, in document order.
                    NodeList nodeList = doc.getElementsByTagName("row");

                    // A document with no row elements yields INFO-111 instead of an empty
                    // successful list.
                    if (nodeList.getLength() > 0) {
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Node node = nodeList.item(i);
                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                Element elem = (Element) node;

                                // readElementText throws NullPointerException when an element is
                                // missing or empty, and that ends the whole loop, leaving
                                // statusCode "".
                                String LINE_NUM = readElementText("LINE_NUM", elem);
                                String FR_CODE = readElementText("FR_CODE", elem);
                                String STATION_CD = readElementText("STATION_CD", elem);
                                String STATION_NM = readElementText("STATION_NM", elem);
                                String TRAIN_NO = readElementText("TRAIN_NO", elem);
                                String ARRIVETIME = readElementText("ARRIVETIME", elem);
                                String LEFTTIME = readElementText("LEFTTIME", elem);
                                String ORIGINSTATION = readElementText("ORIGINSTATION", elem);
                                String DESTSTATION = readElementText("DESTSTATION", elem);
                                String SUBWAYSNAME = readElementText("SUBWAYSNAME", elem);
                                String SUBWAYENAME = readElementText("SUBWAYENAME", elem);
                                String WEEK_TAG = readElementText("WEEK_TAG", elem);
                                String INOUT_TAG = readElementText("INOUT_TAG", elem);
                                String EXPRESS_YN = readElementText("EXPRESS_YN", elem);

                                // JSONObject
                                JSONObject stationJson = new JSONObject();

                                stationJson.put("LINE_NUM", LINE_NUM);
                                stationJson.put("FR_CODE", FR_CODE);
                                stationJson.put("STATION_CD", STATION_CD);
                                stationJson.put("STATION_NM", STATION_NM);
                                stationJson.put("TRAIN_NO", TRAIN_NO);
                                stationJson.put("ARRIVETIME", ARRIVETIME);
                                stationJson.put("LEFTTIME", LEFTTIME);
                                stationJson.put("ORIGINSTATION", ORIGINSTATION);
                                stationJson.put("DESTSTATION", DESTSTATION);
                                stationJson.put("SUBWAYSNAME", SUBWAYSNAME);
                                stationJson.put("SUBWAYENAME", SUBWAYENAME);
                                stationJson.put("WEEK_TAG", WEEK_TAG);
                                stationJson.put("INOUT_TAG", INOUT_TAG);
                                stationJson.put("EXPRESS_YN", EXPRESS_YN);

                                jsonArray.put(stationJson);

                            }
                        }
                        // Success is set only after every row converted without an exception.
                        statusMsg = "정상 처리되었습니다";
                        statusCode = "INFO-000";

                    } else {
                        statusMsg = "해당 기관에서 준비중입니다.code3";
                        statusCode = "INFO-111";
                    }

                } catch (JSONException e) {
                    Logger.error(logTag, "error 915 " + e.toString());
                    // A JSON failure puts the exception text into MESSAGE; parser and null
                    // failures below leave MESSAGE empty.
                    statusMsg = e.toString();
                } catch (ParserConfigurationException e) {
                    Logger.error(logTag, "error 922 " + e.toString());
                    statusMsg = "";
                } catch (SAXException | NullPointerException e) {
                    Logger.error(logTag, "error 924 " + e.toString());
                    statusMsg = "";
                }

                try {
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("MESSAGE", statusMsg);

                    // Without INFO-000 the listener still gets path "15000", but with no
                    // SearchSTNTimeTableByIDService key, so it must check for that key to tell
                    // success from failure.
                    if (statusCode.equals("INFO-000")) {
                        resultJson.put("CODE", statusCode);

                        root.put("list_total_count", jsonArray.length());
                        root.put("RESULT", resultJson);
                        root.put("row", jsonArray);

                        JSONObject timetableJson = new JSONObject();

                        timetableJson.put("SearchSTNTimeTableByIDService", root);
                        listener.onResponse("15000", -1, timetableJson);

                    } else {
                        root.put("RESULT", resultJson);

                        listener.onResponse("15000", -1, root);
                    }

                } catch (JSONException e) {
                    Logger.error(logTag, "apiCXMetro ::error 941 " + e.toString());
                    // Reached only if building the result objects fails; the listener gets the
                    // exception text.
                    listener.onError("ON_ERROR", e.toString());
                }
            }
        });
    }

    /**
     * 진행중인 통신요청 중단
     */
    public void cancel() {
        // Cancels only the latest call. OkHttp reports a cancelled enqueued call through
        // onFailure, so the listener normally receives onError for it.
        if (activeCall != null) activeCall.cancel();
    }


    /**
     * 특정 엘리먼트에서 문자열 추출
     *
     * @param name    엘리먼트 이름
     * @param itemEle 문자열을 가지는 엘리먼트
     * @return 추출한 문자열
     */
    public final String readElementText(String name, Element itemEle) {
        // The named tag must exist under itemEle and have a child node. Otherwise item(0) returns
        // null and a NullPointerException is thrown, which fetchRenbevanTimetable reports as an
        // error result.
        return itemEle.getElementsByTagName(name).item(0).getChildNodes().item(0).getNodeValue();
    } // end readElementText

    /**
     * Works from the end of the string backwards: each lastIndexOf search runs on the original
     * str, and because replacements go right to left, earlier match positions in the buffer stay
     * valid even when replace has a different length. A null str returns null, an empty pattern
     * returns str, and a null replace counts as "". Trace: "12:34:56" with ":" finds 5, then 2,
     * giving "123456".
     */
    public final String replaceAllOccurrences(String str, String pattern, String replace) {
        int s = 0;
        int e = 0;

        if (str == null) {
            return null;
        }
        if (pattern == null || pattern.length() == 0) {
            return str;
        }
        if (replace == null) {
            replace = "";
        }
        if ((e = str.lastIndexOf(pattern)) < 0) {
            return str;
        }
        // The buffer is edited while the untouched original string is searched, so replaced text
        // is never searched again.
        StringBuffer result = new StringBuffer(str);
        while (e >= 0) {
            result.replace(e, (e + pattern.length()), replace);
            // Steps back one position so that the next search finds the match that ends before
            // this one; the loop stops when lastIndexOf returns -1.
            s = e - 1;
            e = str.lastIndexOf(pattern, s);
        }
        return result.toString();
    }

}
